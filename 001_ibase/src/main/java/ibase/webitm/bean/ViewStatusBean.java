/*
 * Builds an HTML status view for one record. getHtmlData reads the objName and pkFieldValue that
 * callers set through the setters. It looks up the owning component name in system_events and
 * calls that component's remote actionHandler with the key. It then renders the returned XML
 * through an object-specific XSL. Each step logs its failures and hands back an empty string
 * instead of throwing, so a broken step shows up downstream as empty XML or empty HTML.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ValidateXMLInput;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;

/**
 * Looks up the component registered for an object in system_events, calls its
 * actionHandler() with the primary key value and turns the returned xml into
 * html through the object's ViewStatus xsl.
 */

public class ViewStatusBean 
{

	/**
	 * objName and pkFieldValue must be set before getHtmlData runs; compName is overwritten by the
	 * query result and keeps that value between calls.
	 */
	public String objName;
	public String pkFieldValue;
	public String compName;

	public String getHtmlData() throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		String htmlData = "";
		String xmlData = "";
        try
		{	        	
			objName = getObjName();
			sql = "select comp_name from system_events where obj_name = ?"; 
			ConnDriver connDriver= new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, objName);
			rs = stmt.executeQuery();
			BaseLogger.log("3", null, null,"ViewStatusBean : Query executed...");

			// If several rows match, the last comp_name read wins; if none match, compName keeps
			// its earlier value (null on a fresh bean) and callEJB then looks up
			// "ibase/null/remote".
			while(rs.next())
			{
				compName = rs.getString("comp_name");
			}

			BaseLogger.log("3", null, null,"ViewStatusBean : getHtmlData : compName["+ compName +"]");
			xmlData = callEJB(compName, pkFieldValue);
			htmlData = convertXmlToHtml(xmlData);
			return htmlData;

		}
		catch(Exception e)
		{
			// Any failure here is logged and swallowed, so control falls through to return the
			// still-empty htmlData; only the close calls in the finally block can still throw.
			BaseLogger.log("0", null, null,"Exception in getHtmlData()");
			e.printStackTrace();
		} // catch
		finally
		{
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
			if(stmt != null)
			{
				stmt.close();
				stmt = null;
			}
			if(conn != null)
			{
				conn.close();
				conn = null;
			}
		}//finally	
		return htmlData;		
	}//getHtmlData()

	public String callEJB(String compName, String pkFieldValue) throws RemoteException
	{
		String xmlFromEJB = "";
		try
		{
			// The JNDI name wraps the component name, e.g. comp_name "StatComp" gives
			// "ibase/StatComp/remote".
			String lookUpName = "ibase/"+compName+"/"+"remote";
			BaseLogger.log("3", null, null,"ViewStatusBean : callEJB() : lookUpName["+ lookUpName +"]");

			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			ActionHandlerRemote actionHandlerComp = (ActionHandlerRemote)ctx.lookup(lookUpName);	
			// The key is the only argument passed; the other two are null. A lookup or call
			// failure is logged and leaves the empty string, which convertXmlToHtml is still asked
			// to transform.
			xmlFromEJB = actionHandlerComp.actionHandler(pkFieldValue, null, null);
			
			BaseLogger.log("3", null, null,"Returned in ViewStatusBean : callEJB()");
			BaseLogger.log("3", null, null,"xml from ejb["+ xmlFromEJB +"]");
			BaseLogger.log("3", null, null,"xml returning to getHtmlData()...");

		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null,"Exception in callEJB()");
			e.printStackTrace();
		}
		return xmlFromEJB;
	}//callEJB()

	public String convertXmlToHtml(String xmlFromEJB)
	{
		String outputHtml = "";
		// The XSL name is derived from the object name, e.g. objName "sorder" gives
		// "sorder_ViewStatus.xsl"; validate writes the transformed result to a file and returns
		// that file's name.
		String xslName = getObjName()+"_"+"ViewStatus.xsl"; 
		BaseLogger.log("2", null, null,"ViewStatusBean : getHtmlData()  => convertXmlToHtml() :xsl name passing to ValidateXMLInput ["+xslName+"]");

		try
		{
			//Call ValidateXMLInput class
			ValidateXMLInput vxi = new ValidateXMLInput();
			String outputFileName = vxi.validate(xslName, xmlFromEJB, "ViewStatus", ".html");


			//reading HTML
			FileInputStream fis = new FileInputStream(outputFileName);
			// The output file is copied byte by byte into memory, and toString() decodes it with
			// the platform default charset.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			while ((i = fis.read()) != -1)
			{
				baos.write(i);
			}
			fis.close();
			outputHtml = baos.toString();

		}	
		catch(Exception e)
		{
			BaseLogger.log("0", null, null,"Exception in convertXmlToHtml()");
			e.printStackTrace();
		}
		return outputHtml;

	}//convertXmlToHtml()

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
		BaseLogger.log("2", null, null,"ViewStatusBean : object name set["+ objName +"]");
	}

	public String getPkFieldValue() {
		return pkFieldValue;
	}

	public void setPkFieldValue(String pkFieldValue) {
		this.pkFieldValue = pkFieldValue;
		BaseLogger.log("2", null, null,"ViewStatusBean : pkFieldValue set["+ pkFieldValue +"]");
	}


}//class
