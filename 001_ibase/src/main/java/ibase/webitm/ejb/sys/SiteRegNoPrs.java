/*
 * Checks and adjusts siteregno validity periods before a record is saved. The public preSaveRec
 * parses the XML and passes the DOM to executepreSaveRec. That method reads fin_entity, site_code,
 * ref_code, eff_from and valid_upto from the DOM and queries siteregno over the caller's
 * connection. In add mode ("A") it rejects a new period that collides with existing rows, or
 * shortens an earlier period so it ends the day before the new eff_from. In edit mode ("E") it
 * rejects an end date that would swallow a later period, or moves the next period's start to the
 * day after the new valid_upto. The method returns an empty string when nothing is wrong;
 * otherwise it returns a message fetched with getErrorString.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ITMDBAccessLocal;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class SiteRegNoPrs extends ValidatorEJB implements SiteRegNoPrsLocal,	SiteRegNoPrsRemote 
{
	/**
	 * The no-argument form does no checking and returns an empty string, which callers read as "no
	 * error".
	 */
	public String preSaveRec() throws RemoteException, ITMException
	{
		return "";
	}
	
/**
 * Returns "" without touching the database when xmlString1 is null or blank. Any parse or database
 * exception is logged and rethrown wrapped in ITMException.
 */
public String preSaveRec(String xmlString1, String domId, String objContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException 
{
	System.out.println("@@@@@@@@********* SiteRegNoPrs Called *******@@@@@@@@");

	Document dom = null;
	String errString = "";

	try 
	{
		System.out.println("SiteRegNoPrs xmlString1 [" + xmlString1 + "]");
	System.out.println("SiteRegNoPrs domId ["+ domId + "]");
	 
	if (xmlString1 != null && xmlString1.trim().length() > 0) 
	{
		E12GenericUtility genericUtility = new E12GenericUtility();
		dom = genericUtility.parseString(xmlString1);
		errString = executepreSaveRec(dom, domId, objContext, editFlag, xtraParams, conn);
	}
			
	return errString;
} catch (Exception e) 
		{
			System.out.println("Exception :SiteRegNoPrs :preSaveRec(): "+ e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
	}

	
/**
 * Only the children of the first Detail1 element are scanned. A child named fin_entity
 * (case-insensitive) triggers the add or edit branch, chosen by editFlag. Each branch reads its
 * values from the whole DOM with getColumnValue. For any other editFlag, nothing runs and the
 * method returns "".
 */
private String executepreSaveRec(Document dom, String domID, String ObjContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException 
{
	
	String siteCode = "";
	String tranId = "";
	String sql = "";
	String errString = "";
	Date tranDate = null;
	NodeList hdrDom = null;
	Node currDetail = null;
	Statement stmt = null;
	ResultSet rs = null;
	PreparedStatement pstmt = null;
	String effStr = "";
	String custCode = "";
	String effStr2 = "";
	String validstr = "";
	String retString = "";
	java.sql.Timestamp effFrom = null;
	java.sql.Timestamp upeffFrom = null;
	java.sql.Timestamp effFrom2 = null;
	java.sql.Timestamp validUpto = null;
	java.sql.Timestamp effFromNext = null;
	java.sql.Timestamp validUptoNext = null;
	java.sql.Timestamp effFromNew2 = null;
	int cnt = 0;
	int ctr = 0;
	int cnt1 = 0;
	NodeList parentNodeList = null;
	NodeList childNodeList = null;
	Node parentNode = null;
	Node childNode = null;
	int cnt2 = 0;
	String childNodeName = null;
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	String finEntity = "";
	String refCode = "";
	
	try {
	// tranDate is built from the current time and is only logged.
	tranDate = new java.sql.Date((System.currentTimeMillis())); 	
	System.out.println("\n tranDate :" + tranDate);

	hdrDom = dom.getElementsByTagName("Detail1");
	E12GenericUtility genericUtility = new E12GenericUtility();
	currDetail = getCurrentDetailFromDom(dom, domID);

	// A null conn is only logged here. The first prepareStatement call then throws, and the catch
	// below wraps that in ITMException.
	if (conn == null) 
	{
	System.out.println("<-----------Connection is null----------------------->");
	}
			
	  parentNodeList = dom.getElementsByTagName("Detail1");
	  // If the DOM has no Detail1 element, parentNode is null and getChildNodes throws.
	  parentNode = parentNodeList.item(0);
	  childNodeList = parentNode.getChildNodes();
	  int childNodeListLength = childNodeList.getLength();

	  for (ctr = 0; ctr < childNodeListLength; ctr++) 
	  {
	   childNode = childNodeList.item(ctr);
	   childNodeName = childNode.getNodeName();
				
	   if(childNodeName.equalsIgnoreCase("fin_entity") && "A".equalsIgnoreCase(editFlag))
	   {   
				
	    effStr = genericUtility.getColumnValue("eff_from", dom);
	    validstr = genericUtility.getColumnValue("valid_upto", dom);
	    finEntity = genericUtility.getColumnValue("fin_entity", dom);
	    siteCode = genericUtility.getColumnValue("site_code", dom);
	    refCode = genericUtility.getColumnValue("ref_code", dom);
	    // The application-format date is converted to DB format, then midnight is appended so that
	    // Timestamp.valueOf gets its required yyyy-mm-dd hh:mm:ss.f shape.
	    effFrom = java.sql.Timestamp.valueOf(genericUtility.getValidDateString(effStr, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");
	    validUpto = java.sql.Timestamp.valueOf(genericUtility.getValidDateString(validstr, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");
			
	    System.out.println("finEntity:::[" + finEntity + "]");
	    System.out.println("siteCode:::[" + siteCode + "]");
	    System.out.println("refCode:::[" + refCode + "]");
	    System.out.println("effFromStr:::[" + effFrom + "]");
	    System.out.println("validUptoStr:::[" + validUpto + "]");

	    System.out.println("@@@@@@@ validate querry executed ::::");
	      
	    //STEP :1
	    
	    sql = "select count(1) from siteregno "
	     + " where fin_entity = ? "
	     + " and site_code = ? "
	     + " and ref_code = ? "
	     + " and ( ( eff_from <= ? and valid_upto > ? ) or"
	     + " (  eff_from >= ? and valid_upto < ? )"
	     + " or (  eff_from >= ? and eff_from <= ? and valid_upto > ? ) "
	     + " or (  eff_from >= ? and valid_upto >= ? and valid_upto = ? )"
	     + " ) "; 
	    
	    // STEP 1 counts rows whose period collides with the new one [effFrom, validUpto]. The four
	    // clauses are: (1) the row starts on or before the new start and ends after the new end;
	    // (2) the row lies strictly inside; (3) the row starts inside and ends after the new end;
	    // (4) the row starts on or after the new start and ends on the same day. Any match gives
	    // INVDATA5.
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setString(1, finEntity);
	    pstmt.setString(2, siteCode);
	    pstmt.setString(3, refCode);
	    pstmt.setTimestamp(4, effFrom);
	    pstmt.setTimestamp(5, validUpto);
	    pstmt.setTimestamp(6, effFrom);
	    pstmt.setTimestamp(7, validUpto);
	    pstmt.setTimestamp(8, effFrom);
	    pstmt.setTimestamp(9, validUpto);
	    pstmt.setTimestamp(10, validUpto);
	    pstmt.setTimestamp(11, effFrom);
	    pstmt.setTimestamp(12, effFrom);
	    pstmt.setTimestamp(13, validUpto);
	    
				
	    rs = pstmt.executeQuery();
	    if (rs.next()) 
	    {
	     cnt2 = rs.getInt(1);
	    }
				
	    rs.close();
	    rs = null;
	    pstmt.close();
	    pstmt = null;
				
	    System.out.println("@@@@@ cnt2:["+cnt2+"]");
				
	    // No collision was found, so the code next looks for an earlier period that runs into the
	    // new one and can be shortened.
	    if(cnt2 == 0)
	    {
					
	     //STEP :2
	     
	     sql = " select count(1) from  siteregno "
	      + " where fin_entity = ? "
	      + " and site_code = ? "
	      + " and ref_code = ? "
	      + " and (eff_from <= ? and valid_upto >= ? ) " ;

	     // STEP 2 counts any overlap at all: the row starts on or before the new end and ends on
	     // or after the new start. Zero means nothing needs adjusting, and errString stays "".
	     pstmt = conn.prepareStatement(sql);
	     pstmt.setString(1, finEntity);
	     pstmt.setString(2, siteCode);
	     pstmt.setString(3, refCode);
	     pstmt.setTimestamp(4, validUpto);
	     pstmt.setTimestamp(5, effFrom);
				
	     rs = pstmt.executeQuery();
	     if (rs.next()) 
	     {
	      cnt = rs.getInt(1);
	     }
				
	     rs.close();
	     rs = null;
	     pstmt.close();
	     pstmt = null;
				
	     if(cnt == 0)
	     {
	      System.out.println("No record found against ");
	     } 
	     else 
	     {
	      System.out.println("record found against ");
	      
	      //STEP :3
	      
	      sql = " select eff_from from siteregno "
	       + " where fin_entity = ? "
	       + " and site_code = ? "
	       + " and ref_code = ? "
	       + " and ( eff_from <= ? and valid_upto >= ? and valid_upto <= ? ) " ;
					
	      // STEP 3 looks for a row that starts on or before the new eff_from and ends between the
	      // new eff_from and the new valid_upto. Only the first row is read, so cnt1 is at most 1.
	      pstmt = conn.prepareStatement(sql);
	      pstmt.setString(1, finEntity);
	      pstmt.setString(2, siteCode);
	      pstmt.setString(3, refCode);
	      pstmt.setTimestamp(4, effFrom);
	      pstmt.setTimestamp(5, effFrom);
	      pstmt.setTimestamp(6, validUpto);
				 
	      rs = pstmt.executeQuery();
	      if (rs.next()) 
	      {
	       cnt1++;
	       upeffFrom = rs.getTimestamp(1);
	      }
				            
	      rs.close();
	      rs = null;
	      pstmt.close();
	      pstmt = null;
	      
	      System.out.println("@@@@@cnt1:[" + cnt1+"]finEntity:[" + finEntity + "]::up_effFrom["+ upeffFrom+"]");
	      System.out.println("@@@@@finEntity::["+ finEntity+"]::siteCode["+ siteCode+"]::refCode["+ refCode+"]");
	      
	      if(cnt1 != 0)
	      {
					
	       // Shortens the earlier row to end the day before the new eff_from. Example with day
	       // numbers: existing row 1–20, new row 10–30. Step 1 finds nothing, step 2 counts 1,
	       // step 3 matches, and the existing row becomes 1–9.
	       sql = " UPDATE siteregno SET valid_upto= ? "
	        + " where fin_entity = ? "
	        + " and site_code = ? "
	        + " and ref_code = ? "
	        + " and eff_from = ? ";
	 
	       pstmt = conn.prepareStatement(sql);
					
	       effFrom = java.sql.Timestamp.valueOf(genericUtility.getValidDateString(effStr, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");
	       // Uses this bean's getApplDateFormat to parse effStr. Calendar.add with -1 day rolls
	       // back across month and year boundaries.
	       SimpleDateFormat sdf = new SimpleDateFormat(getApplDateFormat());
	       Calendar c = Calendar.getInstance();
	       c.setTime(sdf.parse(effStr));
	       c.add(Calendar.DATE, -1);  // number of days to add
				 
	       effStr2 = sdf.format(c.getTime()); // the day before eff_from
	      				
	       effFrom2 = java.sql.Timestamp.valueOf(genericUtility.getValidDateString(effStr2, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");
	       System.out.println("@@@@@@@@@@@@ new date into validUpto2: [" + effFrom2 + "]");
	       pstmt.setTimestamp(1, effFrom2);
	       pstmt.setString(2, finEntity);
	       pstmt.setString(3, siteCode);
	       pstmt.setString(4, refCode);
	       // The row to shorten is identified by the eff_from read in step 3.
	       pstmt.setTimestamp(5, upeffFrom);
	       cnt = pstmt.executeUpdate();
				
	       pstmt.close();
	       pstmt = null;
					
	       System.out.println("@@@@@@@@@@ update querry executed ....["+ cnt+"]");
	       ITMDBAccessLocal itmDBAccessLocal = new ITMDBAccessEJB();
	       // The PRVDATUPDT message goes into retString. The method returns errString, which stays
	       // "" on this path.
	       retString = itmDBAccessLocal.getErrorString("","PRVDATUPDT", "", "", conn);
	       
	       
	      }
	      else
	      {
	    	  
	       // An overlap exists, but no earlier period ends inside the new one, so the record is
	       // refused with INVDATA5.
	       System.out.println("@@@@@@@@@ invalid details @@@@@@@@@@@@");
	       errString = itmDBAccessEJB.getErrorString("","INVDATA5", "", "", conn);
	       
	      }
	     } //end of cnt else 
	    }
	    else 
	    {
	     System.out.println("@@@@@@@ INVALID DATA : DATA FOUND ");
	     // Step 1 found a colliding period.
	     errString = itmDBAccessEJB.getErrorString("", "INVDATA5","", "", conn);
	    } 
	   }/////if end of validity create//////////
	   else if(childNodeName.equalsIgnoreCase("fin_entity") && "E".equalsIgnoreCase(editFlag))
	   {///else if modify scenario///
	    // Edit branch. The edited record keeps its eff_from, and its new valid_upto is checked
	    // against the periods that follow it.
	    System.out.println("@@@@ in edit mode...........");
	    
	    //get column value 
	    
	    effStr = genericUtility.getColumnValue("eff_from", dom);
	    validstr = genericUtility.getColumnValue("valid_upto", dom);
	    finEntity = genericUtility.getColumnValue("fin_entity", dom);
	    siteCode = genericUtility.getColumnValue("site_code", dom);
	    refCode = genericUtility.getColumnValue("ref_code", dom);
	    
	    //change the date formate
	    
	    effFrom = java.sql.Timestamp.valueOf(genericUtility.getValidDateString(effStr, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");
	    validUpto = java.sql.Timestamp.valueOf(genericUtility.getValidDateString(validstr, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");
			
	    System.out.println("finEntity:::[" + finEntity + "]");
	    System.out.println("siteCode:::[" + siteCode + "]");
	    System.out.println("refCode:::[" + refCode + "]");
	    System.out.println("effFromStr:::[" + effFrom + "]");
	    System.out.println("validUptoStr:::[" + validUpto + "]");
			
	    // check condition for updation
	    
	    sql = " select count(1) from siteregno "
	     + " where fin_entity = ? "
	     + " and site_code = ? "
	     + " and ref_code = ? "
	     + " and eff_from > ? and"
	     + "  valid_upto <= ? " ;
					
	    // Counts later periods that start after the edited eff_from and end on or before the new
	    // valid_upto. Such periods would be wholly covered, so any match returns VMSTRGEXIS at
	    // once.
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setString(1, finEntity);
	    pstmt.setString(2, siteCode);
	    pstmt.setString(3, refCode);
	    pstmt.setTimestamp(4, effFrom);
	    pstmt.setTimestamp(5, validUpto);
			
	    rs = pstmt.executeQuery();
	    if (rs.next()) 
	    {
	     cnt = rs.getInt(1);
	    }
				
	    rs.close();
	    rs = null;
	    pstmt.close();
	    pstmt = null;
				
	    if (cnt > 0) 
	    {
	     errString = itmDBAccessEJB.getErrorString("", "VMSTRGEXIS", "", "", conn);
	     return errString;
	    }
	    else
	    {
			 System.out.println("@@@@@@@ for next validity modify");	
			 sql = " select eff_from, valid_upto from siteregno "
		      + " where fin_entity = ? "
		      + " and site_code = ? "
		      + " and ref_code = ?"
		      + " and eff_from > ? "
		      + " and ( eff_from <= ? and valid_upto >= ? )"  ;
					
	      // Finds the following period that the new end date runs into: it starts after effFrom,
	      // on or before validUpto, and ends on or after validUpto. Only the first row is used.
	      pstmt = conn.prepareStatement(sql);
	      pstmt.setString(1, finEntity);
	      pstmt.setString(2, siteCode);
	      pstmt.setString(3, refCode);
	      pstmt.setTimestamp(4, effFrom);
	      pstmt.setTimestamp(5, validUpto);
	      pstmt.setTimestamp(6, validUpto);
				
	      rs = pstmt.executeQuery();
	      if (rs.next()) 
	      {
	       effFromNext = rs.getTimestamp(1);
	       validUptoNext = rs.getTimestamp(2);
	      }
	      
	      rs.close();
	      rs = null;
	      pstmt.close();
	      pstmt = null;
					
	      System.out.println("@@@@@ effFromNext[" + effFromNext+ "]:::::validUptoNext[" + validUptoNext+ "]");
					
	      // If no such period exists, nothing is changed and "" is returned.
	      if(effFromNext != null && validUptoNext != null)
	      {//if next validity exist
	       validUpto = java.sql.Timestamp.valueOf(genericUtility.getValidDateString(validstr, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");	
	       // The next period's new start is the day after the edited valid_upto. Example: edited
	       // row 1–15, next row 10–20, so the next row's start becomes 16.
	       SimpleDateFormat sdf = new SimpleDateFormat(getApplDateFormat());
				 Calendar c = Calendar.getInstance();
         c.setTime(sdf.parse(validstr));
         c.add(Calendar.DATE, 1);  // number of days to add
				 
				 String effFromNew = sdf.format(c.getTime()); // added date
	       effFromNew2 =  java.sql.Timestamp.valueOf(genericUtility.getValidDateString(effFromNew, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) + " 00:00:00.0");
	       System.out.println("@@@@@@@@@@@@ new date into effFromNew2: [" + effFromNew2 + "]");
	      
	       // The query guarantees validUptoNext >= validUpto, so this test is true only when both
	       // end on the same day. The moved start would then fall after the next period's end, and
	       // INVDATE9 is returned.
	       if(effFromNew2.after(validUptoNext))
	       {
	        errString = itmDBAccessEJB.getErrorString("", "INVDATE9", "", "", conn);
	        return errString;      	
	       }
	       else
	       {
	        // The next row is matched by its valid_upto rather than its eff_from. Every row with
	        // this key and that end date gets the new start.
	        sql = " UPDATE siteregno SET eff_from= ? "
	         + " where fin_entity = ? "
	         + " and site_code = ? "
	         + " and ref_code = ? "
	         + " and valid_upto = ? ";
							
	        pstmt = conn.prepareStatement(sql);
							
	        pstmt.setTimestamp(1,effFromNew2);
	        pstmt.setString(2, finEntity);
	        pstmt.setString(3, siteCode);
	        pstmt.setString(4, refCode);
	        pstmt.setTimestamp(5, validUptoNext);
	        cnt = pstmt.executeUpdate();
					
	        pstmt.close();
	        pstmt = null;
					
	        System.out.println("@@@@ for next record cnt["+ cnt+"]");
	       }//end if date exist
	      }//end if next validity exist
	     }
	  	} //childNodeName condition
	  }////////end of for loop child node

	} // try end
	catch (SQLException sqe) 
	{
	 System.out.println("The SQLException occurs in SiteRegNoPrs :"+ sqe);
	 sqe.printStackTrace();
	 throw new ITMException(sqe);
	} catch (Exception e) 
	{
	 System.out.println("The Exception occurs in SiteRegNoPrs :" + e);
	 e.printStackTrace();
	 throw new ITMException(e);
	} finally
	{
	 try 
	 {
	  if (stmt != null) 
	  {
	   stmt.close();
	   stmt = null;
	  }
	         
	  
	 } catch (Exception e) 
	 {
	  System.err.println("Exception :SiteRegNoPrs :\n" + e.getMessage());
	  e.printStackTrace();
	  throw new ITMException(e);
	 }
	}
	return errString;
	}
	
	/**
	 * Returns the first Detail2 node whose domID attribute equals domId, or null if none matches.
	 * A Detail2 node without a domID attribute makes getNamedItem return null, and getNodeValue
	 * then throws.
	 */
	private Node getCurrentDetailFromDom(Document dom, String domId)
	{
		NodeList detailList = null;
		Node currDetail = null;
		Node reqDetail = null;
		String currDomId = "";
		int detailListLength = 0;
		detailList		= dom.getElementsByTagName("Detail2");
		detailListLength = detailList.getLength();
		
		//Find the Detail2 node whose domID matches
		for(int ctr=0; ctr<detailListLength;ctr++)
		{
		   currDetail = detailList.item(ctr);
		   currDomId = currDetail.getAttributes().getNamedItem("domID").getNodeValue();
		   if(currDomId.equals(domId))
		   {
			   reqDetail = currDetail;
			   break;
		   }
		}
		return reqDetail;
	}
	
}
