/*
 * Rebuilds the transaction's XML from the database, edits it in memory, and passes that DOM to
 * XML2DBEJB.invokeWorkflowExternal. Nothing edited here is written back by this class. Every
 * failure, whether an early check, an errors answer from the workflow call or an exception, is
 * returned as error XML rather than thrown. Only a failure to close the statement escapes as
 * ITMException.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.XML2DBEJB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Starts the workflow of one saved transaction: reads the transaction of window winName back from
 * the database, marks its wf_status as submitted ("S"), looks up the workflow (WRKFLW_INIT) and
 * ref series (REF_SER) of window "w_"+objName in TRANSETUP and creates the process instance on the
 * caller's connection (the caller commits or rolls back).
 * Returns "success" when the workflow was started, otherwise an XML string holding "<Errors>".
 */
public class GenericWorkflowClass
{
	public String invokeWorkflow(Connection conn, String tranId, String xtraParams, String winName, String objName) throws ITMException
	{
		BaseLogger.log("2", null, null, "GenericWorkflowClass : invokeWorkflow : tranId [" + tranId + "] winName [" + winName + "] objName [" + objName + "]");
		E12GenericUtility genericUtility = new E12GenericUtility();
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String retString = "";
		String wrkflwInit = "";
		String refSer = "";
		try
		{
			String retXml = new GenerateXmlFromDB().getXMLData(winName, tranId, conn, true, true);
			BaseLogger.log("3", null, null, "GenericWorkflowClass : invokeWorkflow : retXml [" + retXml + "]");
			// Removing the Root wrapper means an answer made only of an empty Root, or a null
			// answer, counts as no data.
			retXml = retXml == null ? "" : retXml.replace("<Root>", "").replace("</Root>", "");
			if (retXml.trim().length() == 0)
			{
				return getErrorXml("No data found for transaction [" + tranId + "] of [" + winName + "]");
			}
			Document domAll = genericUtility.parseString(retXml);
			// Only the first Detail1 is used. Without one, objName stays as passed and the DOM
			// goes on unchanged.
			Node detailNode = domAll.getElementsByTagName("Detail1").item(0);
			if (detailNode != null)
			{
				Node objNameAttr = detailNode.getAttributes().getNamedItem("objName");
				if (objNameAttr != null && objNameAttr.getNodeValue() != null && objNameAttr.getNodeValue().trim().length() > 0)
				{
					// The attribute overrides the argument. For example, objName "sorder" here
					// makes the lookup key "w_sorder" and passes "sorder" to the workflow call.
					objName = objNameAttr.getNodeValue();
				}
				NodeList childList = detailNode.getChildNodes();
				for (int i = 0; i < childList.getLength(); i++)
				{
					Node child = childList.item(i);
					// mark the workflow status as submitted
					if (child != null && "wf_status".equalsIgnoreCase(child.getNodeName()))
					{
						if (child.getFirstChild() != null)
						{
							child.getFirstChild().setNodeValue("S");
						}
						else
						{
							((Element) child).appendChild(domAll.createCDATASection("S"));
						}
					}
				}
			}
			pStmt = conn.prepareStatement("SELECT WRKFLW_INIT, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?");
			pStmt.setString(1, "w_" + objName);
			rs = pStmt.executeQuery();
			// Only the first matching row is read. With no row, wrkflwInit stays "" and the error
			// below is returned.
			if (rs.next())
			{
				wrkflwInit = rs.getString("WRKFLW_INIT") == null ? "" : rs.getString("WRKFLW_INIT").trim();
				refSer = rs.getString("REF_SER") == null ? "" : rs.getString("REF_SER").trim();
			}
			// These are closed early and nulled so the finally block skips them on the normal
			// path.
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
			BaseLogger.log("3", null, null, "GenericWorkflowClass : invokeWorkflow : wrkflwInit [" + wrkflwInit + "] refSer [" + refSer + "]");
			if (wrkflwInit.length() == 0)
			{
				return getErrorXml("No workflow defined in TRANSETUP for [w_" + objName + "]");
			}
			// The logged-in employee code from xtraParams becomes the entity that starts the
			// workflow.
			String entityCodeInit = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			retString = new XML2DBEJB().invokeWorkflowExternal(domAll, entityCodeInit, wrkflwInit, objName, refSer, tranId, conn);
			BaseLogger.log("3", null, null, "GenericWorkflowClass : invokeWorkflow : invokeWorkflowExternal [" + retString + "]");
			// An answer holding <Errors> is passed back unchanged. Any other answer, null
			// included, becomes "success".
			if (retString != null && retString.indexOf("<Errors>") != -1)
			{
				return retString;
			}
			retString = "success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : GenericWorkflowClass : invokeWorkflow : " + e.getMessage());
			String msg = e.getMessage() == null ? e.toString() : e.getMessage();
			// An exception whose message is already error XML is passed through without wrapping
			// it a second time.
			retString = msg.indexOf("<Errors>") != -1 ? msg : getErrorXml(msg);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
			}
			catch (Exception e)
			{
				// A close failure throws and discards the result computed above.
				throw new ITMException(e);
			}
		}
		return retString;
	}

	private String getErrorXml(String message)
	{
		StringBuffer errXml = new StringBuffer();
		// The message goes inside CDATA as given, in one error of type E.
		errXml.append("<Root><Errors><error type=\"E\"><message><![CDATA[").append(message).append("]]></message></error></Errors></Root>");
		return errXml.toString();
	}
}
