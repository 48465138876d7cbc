/*
 * Lists rows of the wf_prc_status table that match a reference series, a reference id range, a
 * status date range and optionally an error flag, as datawindow-style XML, and sets err_status and
 * retry_counter back to zero for the rows sent back. Each string overload parses its XML arguments
 * into DOMs and hands them to the matching Document overload. getData reads the filters from the
 * header DOM and builds one Detail2 element per row. process reads the Detail2 nodes from the
 * detail DOM and runs one update per node. Each Document overload opens its own connection from
 * getConnection and closes it in its finally block.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inherits getConnection and getUserInfo, which both Document overloads use for the database and
 * for every log call.
 */
public class EnableRetryCounterPrc extends ProcessEJB {

	E12GenericUtility genericUtility = new E12GenericUtility();

	/**
	 * Supplies the message strings returned for missing input, no data and update results; process
	 * replaces it with a new instance on each call.
	 */
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();

	/**
	 * A null or blank argument leaves its DOM null rather than failing here. Any exception,
	 * including one from parsing, is logged and rethrown wrapped in ITMException.
	 */
	public String getData(String xmlString, String xmlString2, String windowName, String xtraParams) throws RemoteException, ITMException {
		BaseLogger.log("3", getUserInfo(), null, "Calling getData(string, string).....xtraParams["+xtraParams+"]");
		Document headerDom = null;
		Document detailDom = null;
		String retString = "";
		try {
			BaseLogger.log("3",getUserInfo(),null,">>>>>xmlString:getData" + xmlString + ">>>>" + "xmlString2:" + xmlString2);
			if (xmlString != null && xmlString.trim().length() != 0) {
				headerDom = genericUtility.parseString(xmlString);
			}
			if (xmlString2 != null && xmlString2.trim().length() != 0) {
				detailDom = genericUtility.parseString(xmlString2);
			}
			 retString = getData(headerDom, detailDom, windowName, xtraParams);
		} catch (Exception e) {
			BaseLogger.log("3", getUserInfo(), null,"Exception : EnableRetryCounterPrc :Process (String xmlString)::" + e.getMessage() + ":");
            e.printStackTrace();
            throw new ITMException(e);
		}
		BaseLogger.log("3",getUserInfo(),null,"Returning from Process :: " + retString);		
		return retString;		
	}

	public String getData(Document headerDom, Document detailDom, String windowName, String xtraParams) throws RemoteException, ITMException {
		String refSer = "", refIdFrom = "", refIdTo = "", procStatus = "", sql1 = "", fromDate = "", toDate = "";
		String xmlRetString = "";
		int cnt = 0;
		Timestamp fromDatePS = null, toDatePS=null, statDate= null ;
		// The opening tags are written before the query runs, but the matching closing tags are
		// only added once at least one row has been found.
		StringBuffer xmlBuff = new StringBuffer("<?xml version = \"1.0\"?>");
		xmlBuff.append("<DocumentRoot>");
		xmlBuff.append("<description>").append("Datawindow Root").append("</description>");
		xmlBuff.append("<group0>");
		xmlBuff.append("<description>").append("Group0 description").append("</description>");
		xmlBuff.append("<Header0>");
		Connection conn = null;
    	PreparedStatement pstmt = null, pstmt1=null;    
		ResultSet  rs= null,rs1=null;
		
		try {
			// Status dates are written back in the application date format, so process can parse
			// the same text with getApplDateFormat.
			SimpleDateFormat sdf = new SimpleDateFormat(
					genericUtility.getApplDateFormat());
			genericUtility = new E12GenericUtility();
			conn = getConnection();
			fromDate = genericUtility.getColumnValue("from_date", headerDom);
			toDate = genericUtility.getColumnValue("to_date", headerDom);
			refSer = genericUtility.getColumnValue("ref_ser", headerDom);
			refSer=checkNullAndTrim(refSer);
			refIdFrom = genericUtility.getColumnValue("ref_id__from", headerDom);
			refIdFrom=checkNullAndTrim(refIdFrom);
			refIdTo = genericUtility.getColumnValue("ref_id__to", headerDom);
			refIdTo=checkNullAndTrim(refIdTo);
			procStatus= genericUtility.getColumnValue("process_status", headerDom);
			procStatus=checkNullAndTrim(procStatus);
			 
			 
			BaseLogger.log("3",getUserInfo(),null,"Reference Series::["+refSer+"]");
			BaseLogger.log("3",getUserInfo(),null,"Reference Id From::["+refIdFrom+"]");
			BaseLogger.log("3",getUserInfo(),null,"Reference Id To::["+refIdTo+"]");
			BaseLogger.log("3",getUserInfo(),null,"Process Status E or P::["+procStatus+"]");
			    
			// An empty series becomes "%", so the LIKE test on ref_ser matches every series.
			if (refSer== null || refSer.trim().length() == 0) {
				refSer = "%";
			}
			// The checks run in a fixed order (id from, id to, from date, to date), and only the
			// first missing value is reported. The early return still runs the finally block, so
			// the connection is closed.
			if (refIdFrom == null || refIdFrom.trim().length() == 0) {
				 xmlRetString = itmDBAccessEJB.getErrorString("", "VMREFIDFR", "", "", conn);
				 return xmlRetString;
			}
			if (refIdTo == null || refIdTo.trim().length() == 0) {
				xmlRetString = itmDBAccessEJB.getErrorString("", "VMREFIDTO", "", "", conn);
                return xmlRetString;
			}
			if (fromDate == null || fromDate.trim().length() == 0) {
				xmlRetString = itmDBAccessEJB.getErrorString("", "INVFRMDATE", "", "", conn);
				return xmlRetString;
			}
			if (toDate == null || toDate.trim().length() == 0) {
				xmlRetString = itmDBAccessEJB.getErrorString("", "INVDTODATE", "", "", conn);
				return xmlRetString;
			}

			// getValidDateString converts the application-format date to the database format, and
			// " 00:00:00" is appended for Timestamp.valueOf. If the result is not in yyyy-mm-dd
			// form, valueOf throws IllegalArgumentException, which the catch wraps in
			// ITMException.
			fromDatePS = Timestamp.valueOf(genericUtility.getValidDateString(
					fromDate, genericUtility.getApplDateFormat(),
					genericUtility.getDBDateFormat())
					+ " 00:00:00");
			BaseLogger.log("3",getUserInfo(),null,"From date In Timestamp:[" + fromDatePS +"]");
			toDatePS = Timestamp.valueOf(genericUtility.getValidDateString(
					toDate, genericUtility.getApplDateFormat(),
					genericUtility.getDBDateFormat())
					+ " 00:00:00");
			BaseLogger.log("3",getUserInfo(),null,"To date In Timestamp:[" + toDatePS +"]");
			String proWhreCond="";
			// "E" lists only records in error
			if("E".equalsIgnoreCase(procStatus))
			{
				// Any other process_status value, including empty, adds no filter, so rows of
				// every err_status are listed.
				proWhreCond=" AND err_status=1 ";
			}
			// trunc drops the time of day, so both date bounds are inclusive by whole day: a row
			// stamped late in the evening of the to date still matches. The ref_id bounds are
			// bound with setString, so they compare as strings.
			sql1 = " select ref_ser,ref_id,process_status, status_remarks, err_status,retry_counter,status_date  "
				 +" from wf_prc_status  where ref_ser like ?  and ref_id >=?  and ref_id <=?"
		    + " and trunc(status_date) >= ?  and trunc(status_date) <= ? "+proWhreCond;
			pstmt1 = conn.prepareStatement(sql1);
			pstmt1.setString(1, refSer);
			pstmt1.setString(2, refIdFrom);
			pstmt1.setString(3, refIdTo);
			pstmt1.setTimestamp(4, fromDatePS);
			pstmt1.setTimestamp(5, toDatePS);
			rs1 = pstmt1.executeQuery();
			BaseLogger.log("3",getUserInfo(),null,"##@@@@@SQL::["+sql1+"]");
						 
			// Columns 1 to 6 are read by position in select-list order. Each value goes through
			// checkNullAndTrim inside CDATA, so a null column becomes an empty element.
			while(rs1.next()){
				statDate= rs1.getTimestamp("status_date");
				cnt++;
			xmlBuff.append("<Detail2>");
			xmlBuff.append("<ref_ser>").append(
			"<![CDATA[" + checkNullAndTrim(rs1.getString(1)) + "]]>").append(
			"</ref_ser>");
			xmlBuff.append("<ref_id>").append(
			"<![CDATA[" + checkNullAndTrim(rs1.getString(2)) + "]]>").append(
			"</ref_id>");
			xmlBuff.append("<process_status>").append(
			"<![CDATA[" + checkNullAndTrim(rs1.getString(3)) + "]]>").append(
			"</process_status>");
			
			xmlBuff.append("<status_remarks>").append(
			"<![CDATA[" + checkNullAndTrim(rs1.getString(4)) + "]]>").append(
			"</status_remarks>");
			xmlBuff.append("<err_status>").append(
			"<![CDATA[" + checkNullAndTrim(rs1.getString(5)) + "]]>").append(
			"</err_status>");
			xmlBuff.append("<retry_counter>").append(
			"<![CDATA[" + checkNullAndTrim(rs1.getString(6)) + "]]>").append(
			"</retry_counter>");
			// A row with a null status_date gets no status_date element in its Detail2.
			if(statDate!=null)
			{
				xmlBuff.append("<status_date>").append(
			    "<![CDATA[" +sdf.format(statDate) + "]]>").append(
			    "</status_date>");
			}	
			
			xmlBuff.append("</Detail2>");
			xmlBuff.append("\n");
	   }
		// The reader and statement are closed here on the success path, before the no-data check.
		if (rs1 != null) 
			{
				rs1.close();
				rs1 = null;
			}
			if (pstmt1 != null) 
			{
				pstmt1.close();
				pstmt1 = null;
			}
		// cnt counts the rows read. With zero rows, the half-built XML is discarded and the
		// VMNODATA message string is returned instead.
		if(cnt==0)
		{
			xmlRetString = itmDBAccessEJB.getErrorString("", "VMNODATA", "", "", conn);
			 return xmlRetString;
		}
	
			// Closes the Header0, group0 and DocumentRoot elements opened at the start of the
			// method.
			xmlBuff.append("</Header0>\r\n");
			xmlBuff.append("</group0>\r\n");
			xmlBuff.append("</DocumentRoot>\r\n");
			xmlRetString = xmlBuff.toString();
		} catch (Exception e) {
			BaseLogger.log("3", getUserInfo(), null,"SQLException :EnableRetryCounterPrc :getData(Document dom, Document dom2, String winName, String xtraParams):" + e.getMessage() + ":");
            e.printStackTrace();
            throw new ITMException(e);
		}finally{
    		try{
    			if (rs != null) 
    			{
    				rs.close();
    				rs = null;
    			}
    			if (pstmt != null) 
    			{
					pstmt.close();
					pstmt = null;
    			}
    			if (conn != null) 
    			{
    				conn.close();
    				conn = null;
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    			BaseLogger.log("3",getUserInfo(),null,"Exception In Finally Block Of GetData Method Of Enable Retry Counter Process:"+e.getMessage()+":");
    			throw new ITMException(e);
    		}
    	}
		return xmlRetString;
	}
	
	/**
	 * Turns null or the literal text "null" into "" and trims everything else. For example, " AB "
	 * becomes "AB". The "null" test runs before trimming, so " null " becomes "null", not "".
	 */
	private String checkNullAndTrim(String columnValue)
	{
		if(columnValue == null    || "null".equals(columnValue))
		{
			columnValue = "";
		}
		else
		{
			columnValue = columnValue.trim();
		}
		return columnValue;
	}
	
	/**
	 * Parses the header and detail XML in the same way as the string getData, then delegates to
	 * the Document process overload.
	 */
	public String process(String xmlString, String xmlString2, String windowName, String xtraParams) throws RemoteException, ITMException {
		Document detailDom = null;
		Document headerDom = null;
		String retStr = "";
		try {
			BaseLogger.log("3", getUserInfo(), null,	">>>>>xmlString:Process" + xmlString + ">>>>" + "xmlString2:"+ xmlString2);
			if (xmlString != null && xmlString.trim().length() != 0) {
				headerDom = genericUtility.parseString(xmlString);
			}
			if (xmlString2 != null && xmlString2.trim().length() != 0) {
				detailDom = genericUtility.parseString(xmlString2);
			}
			retStr = process(headerDom, detailDom, windowName, xtraParams);
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("3", getUserInfo(), null, "Exception ::" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("3",getUserInfo(),null,"@@Returning from process:::["+retStr+"]");
		return retStr;
	}
	
	/**
	 * A null detailDom throws NullPointerException at getElementsByTagName. The catch then rolls
	 * back and rethrows it wrapped in ITMException.
	 */
	public String process(Document headerDom, Document detailDom, String windowName, String xtraParams) throws RemoteException, ITMException {
		String refSeries = "", refId = "", date = "", retString = "";
	  	int cnt = 0, parentNodeListLength = 0;
	    NodeList parentNodeList = null;
	    Node parentNode = null;
		Connection conn = null;
    	PreparedStatement pstmt = null;    
		ResultSet rs	= null;
		String sql = "";
		Timestamp DatePS = null;
		try {
			itmDBAccessEJB = new ITMDBAccessEJB();
		

			genericUtility = new E12GenericUtility();
			
	        conn = getConnection();
	        String hdrDom = genericUtility.serializeDom(headerDom);
			BaseLogger.log("3",getUserInfo(),null,"Header dom" + hdrDom);
			String browDom = genericUtility.serializeDom(detailDom);
			BaseLogger.log("3",getUserInfo(),null,"Detail dom" + browDom);
			// The Detail2 nodes carry the shape that getData produced: ref_ser, ref_id and
			// status_date in the application date format.
			parentNodeList = detailDom.getElementsByTagName("Detail2");
			parentNodeListLength = parentNodeList.getLength();
			for (int prc = 0; prc < parentNodeListLength; prc++) 
			{
				parentNode = parentNodeList.item(prc);
				refSeries = genericUtility.getColumnValueFromNode("ref_ser", parentNode);
				BaseLogger.log("3",getUserInfo(),null,"Reference series123:["+refSeries+"]");
				refId = genericUtility.getColumnValueFromNode("ref_id", parentNode);
				refId=checkNullAndTrim(refId);
				date= genericUtility.getColumnValueFromNode("status_date", parentNode);
				BaseLogger.log("3",getUserInfo(),null,"Status Date From parentNode:[" + date+"]");
				// The status date goes through the same conversion as getData's from and to dates,
				// so it can match trunc(status_date) in the update.
				if(date!=null){
					DatePS = Timestamp.valueOf(genericUtility.getValidDateString(
					date, genericUtility.getApplDateFormat(),
					genericUtility.getDBDateFormat())
					+ " 00:00:00");
					BaseLogger.log("3",getUserInfo(),null,"Status Date In Timestamp:[" + DatePS +"]");
				}
				
			// reset error status and retry counter of the selected record
	    	sql = " update wf_prc_status set err_status=?, retry_counter=?  where ref_ser like ?  and ref_id = ? " 
	    		+ " and trunc(status_date)=? ";
	    	// The statement is prepared for each node and closed at the end of the iteration.
	    	// pstmt is then set to null so the finally block does not close it again.
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1,"0"); 
	    	pstmt.setString(2,"0");
	    	pstmt.setString(3,refSeries);
	    	pstmt.setString(4,refId);
	    	pstmt.setTimestamp(5,DatePS);
	    	cnt = pstmt.executeUpdate();	
	    	// Each successful update is committed at once, so if a later node fails, the earlier
	    	// updates stay committed. retString is overwritten on every iteration, so it reports
	    	// only the last node's result, and it stays "" when there are no Detail2 nodes.
	    	if (cnt > 0) {
				BaseLogger.log("3",getUserInfo(),null,"Records Updated Into wf_prc_status");
				retString = itmDBAccessEJB.getErrorString("","VTCOMPL", "", "", conn);
				conn.commit();
			} else {
				BaseLogger.log("3",getUserInfo(),null,"Records Not @@@@@@@  Updated Into wf_prc_status");
				retString = itmDBAccessEJB.getErrorString("","VPF16DSG01", "", "", conn);
			}
	    	pstmt.close();
	    	pstmt = null;
	    }
		} catch (Exception e) {
			// Rollback undoes only the update still uncommitted. If getConnection failed, conn is
			// null, and that rollback failure is what gets rethrown.
			try {
				conn.rollback();
			} catch (Exception d) 
			{
				BaseLogger.log("3",getUserInfo(),null,"Exception : EnableRetryCounterPrc =>" + d.toString());
	            d.printStackTrace();
	            throw new ITMException(d);
	        }
			BaseLogger.log("3",getUserInfo(),null,"Exception : EnableRetryCounterPrc(String xmlString2, String xmlString2, String windowName, String xtraParams):" + e.getMessage() + ":");
            e.printStackTrace();
            throw new ITMException(e);
		} finally{
	    	try{
	    		if (rs != null) 
	    		{
	    			rs.close();
	    			rs = null;
	    		}
	    		if (pstmt != null) 
	    		{
					pstmt.close();
					pstmt = null;
	    		}
	    		// The connection is closed whether the loop finished or threw.
	    		if (conn != null) 
	    		{
	    			conn.close();
	    			conn = null;
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		BaseLogger.log("3",getUserInfo(),null,"Exception In Finally Block Of process Method Of SorderDummy Process:"+e.getMessage()+":");
	    		throw new ITMException(e);
	    	}
	    }
		BaseLogger.log("3",getUserInfo(),null,"Returning from process123 [" + retString+"]");
		return retString;		
	}
}
