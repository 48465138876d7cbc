/*
 * Builds the XSL stylesheet for a transaction screen by reading the forms that OBJ_FORMS lists for
 * window "w_" plus the object name. It concatenates one fragment per form in numeric form order.
 * Form 1 yields the header fragment, and every other form yields a detail fragment wrapped in the
 * HTML container from getDetailContainer. Per-form settings come from getObjParamMap, which reads
 * object details through DBAccessEJB and uses getTokenList to decide whether a form is a tax form.
 * The caller supplies and keeps the database connection; only the statement and result set are
 * closed here.
 */
package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.InitialContext;

import org.w3c.dom.Document;

/**
 * This class has methods for building XSL for transactions.
 * The XSL is built from the header and detail XSL of each object form of the object.
 */

public class GenerateTranLayout {

	public GenerateTranLayout() 
	{

	}
	/**
	 * Fragments are appended in query order, and the closing form, body, html, template and
	 * stylesheet tags are added once after the loop. If OBJ_FORMS has no rows for the window, the
	 * result is only that closing markup. ITMException passes through unchanged; any other
	 * exception is wrapped in one.
	 */
	public String buildXSLString(String objName, String userLang, String userCountry, String editFlag, String appCtxPath,
			HashMap<String, String> propEditorInfoMap, UserInfoBean userInfo, Connection conn, ArrayList<String> gbNames) throws RemoteException, ITMException 
	{
		BaseLogger.log("2",userInfo,null, "GenerateTranLayout: buildXSLString:Building XSL Str......");
		
		String xslString = "";
		String tempXslStr = "";

		String pageContext = "2";
		String objContext = "1";
		Document metaDataDoc = null;
		String sql = "";
		/*
		 * First select All objforms from Obj_forms table for each win_name 
		 */
		
		String formNo = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String winName = "w_"+objName;
		
		String formTitle = "";
		HashMap<String,Object> paramMap = null;
		try
		{

			
			GenerateFormLayout formLayout = new GenerateFormLayout();
			
	        // TO_NUMBER gives numeric order, so form 10 follows form 9 rather than form 1.
	        sql = "SELECT TITLE,FORM_NO FROM OBJ_FORMS WHERE WIN_NAME = ? order by TO_NUMBER(FORM_NO)" ;
	        
	        pstmt = conn.prepareStatement(sql);
	        pstmt.setString(1, winName);
	        
	        rs = pstmt.executeQuery();
	        while(rs.next())
	    	{
	        	formNo = rs.getString("FORM_NO");
	        	formTitle = rs.getString("TITLE");
	        	
	        	// In the detail branch, objContext becomes the form number and the tax flag is
	        	// read from that form's parameter map. In both branches setLocaleLabels is called
	        	// on formLayout before the matching get...XSL call.
	        	if(! formNo.equalsIgnoreCase("1"))
	    		{
	        	    pageContext = "2";	
	        	    objContext = formNo;
		    		
	        	    BaseLogger.log("3",userInfo,null, "Inside Obj forms Loop for obj context:["+objContext+"]");
		    		paramMap = getObjParamMap(objName,objContext,userInfo);
		    		
		    		boolean isTaxApplicable = (Boolean) paramMap.get("IS_TAX_APPL");
		    			    		
		    		//Work for details
		    		metaDataDoc = formLayout.setLocaleLabels(objName,objContext,userLang,userCountry,pageContext,editFlag,propEditorInfoMap,userInfo);
		    		tempXslStr = formLayout.getDetailXSL(editFlag,appCtxPath,gbNames,paramMap,userInfo);
		    		
		    	    tempXslStr = getDetailContainer(objContext,pageContext,formTitle,isTaxApplicable,tempXslStr);
	    		}
	    		else
	    		{
    	        	// The header branch uses objContext as it stands, which is still "1" when form
    	        	// 1 is the first row read.
    	        	BaseLogger.log("3",userInfo,null, "Inside Obj forms Loop for obj context:["+objContext+"]");

	    			metaDataDoc = formLayout.setLocaleLabels(objName,objContext,userLang,userCountry,pageContext,editFlag,propEditorInfoMap,userInfo);

	    			//work for Header
	    		    tempXslStr = formLayout.getHeaderXSL(editFlag,appCtxPath,gbNames,getObjParamMap(objName,objContext,userInfo),userInfo, formTitle);
	    		}
	    		
	    		BaseLogger.log("3",userInfo,null, "Temp Xsl For obj Form:["+formNo+"]"+tempXslStr);
	    		xslString = xslString +  tempXslStr;
	        	
	    	}
	        
	        // The for-each writes out the text of each /DocumentRoot/Message node after the form.
	        xslString = xslString +"\n</FORM>\n"+
	         			"<xsl:for-each select=\"/DocumentRoot/Message\">\n"+
	         			"<xsl:value-of select='.'/></xsl:for-each>";
	    
	         xslString = xslString +"\n</body>";
			
	         xslString = xslString + "</html>\n" ;
	         xslString = xslString +"</xsl:template>\n";
	         xslString = xslString +"</xsl:stylesheet>\n";
		
            
     		StringBuffer xslStrinBuff = new StringBuffer(xslString);
            xslString = xslStrinBuff.toString();
    		
            BaseLogger.log("3",userInfo,null, "GenerateTranLayout:GeneratedXsl->>>> "+xslString);
		}
		catch(ITMException itme)
    	{
    		BaseLogger.log("0",userInfo,null, "ITMException: GenerateTranLayout: buildXSLString:==>"+itme);
    		throw itme;
    	}
    	catch(Exception e)
    	{
    		BaseLogger.log("0",userInfo,null, "Exception: GenerateTranLayout: buildXSLString:==>"+e);
    		e.printStackTrace();
    		throw new ITMException(e);
    	}
    	finally 
		{
			// Failures while closing are only printed, so they cannot replace an exception already
			// being thrown from the try block.
			try 
			{
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				if(pstmt !=null )
				{
					pstmt.close();
					pstmt = null;
				}
			}catch(Exception e){e.printStackTrace();}
		}
		
		BaseLogger.log("2",userInfo,null, "Returning XSL String Length :["+xslString.length()+"]bytes");
		
 		return xslString;		
	}
	
	/**
	 * Wraps a detail fragment in a heading that shows the form title and a container whose add,
	 * delete and copy buttons call page scripts with objContext. The scroll div id joins
	 * pageContext and objContext, so page "2" and form "3" give detailDataContainerDivId23.
	 */
	private String getDetailContainer(String objContext,String pageContext, String fromLabel,boolean isTaxAppl, String detailXsl)
	{
		String detailCont = "";
		
		
		String disp_plus = "", DisplayRemoveDiv = "";
		 
		  
		detailCont = "<div class=\"detailHeading detailHeadingTab\">\n" 
				+"<div id=\"headerDiv"+objContext+"\" class=\""+DisplayRemoveDiv+"\" style=\"float: left;width: 50%;\">\n"
				+"<label class=\"datailHeaderLabel\" style=\"transition: none;\" ><i class=\""+disp_plus+"\"" +"  />\n";
		detailCont = detailCont + fromLabel;
		detailCont = detailCont + "\n</label>\n";
		
		detailCont = detailCont + "</div>";
		
		detailCont = detailCont + "</div>";
		
		detailCont = detailCont + "\n<div id=\""+objContext+"\" class=\"detailContainerDiv\" onClick=\"SetClipboardDataForSimple('"+objContext+"');\" style=\"top:0%;\" >";
		
		detailCont = detailCont + "\n<div name=\"addNew"+objContext+"\" id=\"addNew"+objContext+"\" onClick=\"invokeAction('"+objContext+"','A');\" class=\"addNewDetailBtn\" title=\"Add New\"> <p class=\"plus\">+</p> </div>";
		detailCont = detailCont + "\n<div name=\"deleteDetail"+objContext+"\" id=\"deleteDetail"+objContext+"\" onClick=\"invokeAction('"+objContext+"','D');\" class=\"deleteDetailBtn\" currDomId=\"1\" style=\"display:none;\" title=\"Delete\"> <p title=\"Delete\" class=\"remove\" onClick=\"event.stopPropagation(); invokeAction('"+objContext+"','D');\" > <img class=\"removeImg\" src=\"/ibase/webitm/images/remove.png\"/> </p> </div>";
		detailCont = detailCont + "\n<div name=\"copyData"+objContext+"\" id=\"copyData"+objContext+"\" onmouseover=\"displayMessageInsimple(this,'"+objContext+"');\"  onMouseout=\"displayNoneInSimple(this,'"+objContext+"');\"  onClick=\"OnClickEventCopyDataSimple();\" class=\"copyData \" title=\"\"> <p class=\"plus\"> <div class=\"copyImagePosition\"> <img class=\"copyImage\"  src=\"/ibase/webitm/images/copy.png\"/> </div> </p> <span class=\"tooltiptext\"  style=\"display:none;\"  id=\"DisplayPasteMsgSimple"+objContext+"\"> Click to,<br></br> Copy the content of the screen to clipboard, You can paste the data in external software and modify it. To press Ctrl + V to paste data from clipboard to this screen.<br></br> <b>Note:</b>"+ " Paste of data would happen subject to validity."+" </span></div>"; 
	
		detailCont = detailCont + "\n<div id=\"detailDataContainerDivId"+pageContext+objContext+"\" class=\"detailPgDetailDataContainerDiv detailPgScrollDiv\" scrollObjContext='"+objContext+"' onscroll=\"scrollDiv(this);\" >\n";
		detailCont = detailCont + detailXsl;
		detailCont = detailCont + "\n</div></div>\n";
		
		
		return detailCont;
	}

	/**
	 * Returns an empty map when no object details are found; otherwise KEY_FLAG defaults to "M"
	 * and EDIT_TMPLT to 0. Any failure, including a non-numeric EDIT_TMPLT, is logged and rethrown
	 * as ITMException.
	 */
	public HashMap<String,Object> getObjParamMap(String objName, String objContext, UserInfoBean userInfo) throws ITMException
	{
		
		 HashMap<String,Object> paramMap = null; 
		try
		{
			BaseLogger.log("3",userInfo,null, "[GenerateTranLayout]Object name set2...............");

			new InitialContext(new AppConnectParm().getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();
						
			
			HashMap<String,Object> objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
			
			paramMap = new HashMap<String,Object>();
			
			if(objDetailMap != null)
    		{
    			paramMap.put("KEY_FLAG", objDetailMap.get("KEY_FLAG") != null ? (String)objDetailMap.get("KEY_FLAG") : "M");
    			
    			// TAX_FORMS holds comma-separated form numbers; with "2,3" and objContext "3" the
    			// form is marked as a tax form. A null or empty TAX_FORMS gives a null list, which
    			// leaves the flag false.
    			ArrayList taxList = getTokenList((String)objDetailMap.get("TAX_FORMS"),",");
    			
    			Boolean isTaxApplicable = new Boolean(false);
    			if((taxList != null) && (taxList.contains(objContext))){
    				isTaxApplicable = new Boolean(true);
    			}
    			
    			paramMap.put("IS_TAX_APPL", isTaxApplicable);
    			paramMap.put("EDIT_TMPLT", objDetailMap.get("EDIT_TMPLT") != null ? new Integer((String)objDetailMap.get("EDIT_TMPLT")) : new Integer("0"));
    		
    		}
		}catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null, "Exception :GenerateTranLayout :setObjDetails :==>"+e);
			
		
			throw new ITMException(e);
		}	
	
		BaseLogger.log("2",userInfo,null, "[GenerateTranLayout]Obj name and other initializations done !!!!!!!!!!!!!");
		return paramMap;

	}
	
	/**
	 * Returns null for a null or empty string. A one-character delimiter splits on every
	 * occurrence and keeps empty pieces, so "2,,3" gives 2, an empty string and 3, and a trailing
	 * comma adds an empty last item.
	 */
	private ArrayList getTokenList(String tokenString, String delimiter) throws Exception
	{
		BaseLogger.log("2",null,null, "[GenerateTranLayout]Getting arraylist from the string :"+tokenString+": delimiter :"+delimiter+":");
		int endIndex = 0;
		ArrayList returnList = null;
		
		if (tokenString!= null && tokenString.length() > 0 && tokenString != "")
		{
			returnList = new ArrayList();
			if(delimiter.length()==1)
			{
				while (tokenString.indexOf(delimiter) != -1)
				{
					endIndex = tokenString.indexOf(delimiter);
					returnList.add(tokenString.substring(0, endIndex));
					tokenString = tokenString.substring(endIndex + 1,
							tokenString.length());
				}
				returnList.add(tokenString.substring(0, tokenString.length()));
				return returnList;
			}
			
			else if (delimiter.length()==2)
			{
				// Bracket pairs read back-to-back groups: "[a][b]" gives a and b. Each pass takes
				// the text from position 1 up to the first closing mark, so every group must start
				// at the beginning of what remains.
				if (delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()")) // value of array inside []
				{
					while (tokenString.indexOf(delimiter.substring(0, 1)) != -1)
					{
						endIndex = tokenString.indexOf(delimiter.substring(1));
						returnList.add(tokenString.substring(1, endIndex));
						tokenString = tokenString.substring(endIndex + 1,tokenString.length());
					}
					return returnList;
				}
			
			}
		}
		
		// Reached for two-character delimiters other than these pairs and for any other delimiter
		// length, returning the empty list created above; the result is null only when the input
		// was null or empty.
		return returnList;
	}

}
