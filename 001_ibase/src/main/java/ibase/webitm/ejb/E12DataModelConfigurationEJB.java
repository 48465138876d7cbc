/*
 * Validates and defaults the fields of a data model configuration form, which has a header (form
 * 1) and detail forms 2 and 3. The string overloads of wfValData and itemChanged parse each
 * non-blank XML argument into a DOM and delegate to the matching Document overload. Any exception
 * they catch becomes an error string from createErrorString. The DOM wfValData walks the children
 * of the current form's Detail node and returns the first failing field's error. The DOM
 * itemChanged builds a Root XML reply that protects data_model and line_no when itm_default
 * changes.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class E12DataModelConfigurationEJB extends ValidatorEJB implements E12DataModelConfigurationEJBLocal,E12DataModelConfigurationEJBRemote
{

	public E12DataModelConfigurationEJB()
    {
		super();
	}

	/**
	 * Validate data entered at form.
	 *
	 */
	public String wfValData() throws RemoteException, ITMException
	{
		// With no form data there is nothing to check, so an empty string is returned, which
		// callers read as no errors.
		return "";
	}
	public String wfValData(String headerStr, String childMnuStr, String childItmStr, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
			BaseLogger.log("9", null, null, "xmlString...[28]["+headerStr+"]");
			BaseLogger.log("9", null, null, "xmlString1...[29]["+childMnuStr+"]");
			BaseLogger.log("9", null, null, "xmlString2...[30]["+childItmStr+"]");
			Document dom = null;
			Document dom1 = null;
			Document dom2 = null;
			String errString = null;
			E12GenericUtility genericUtility = new E12GenericUtility();
			try
			{
				// Only non-blank strings are parsed; a null or whitespace-only argument leaves its
				// DOM null for the delegate.
				if((headerStr != null) && (headerStr.trim().length() != 0))
				{
					dom = genericUtility.parseString(headerStr);
				}
				if((childMnuStr != null) && (childMnuStr.trim().length() != 0))
				{
					dom1 = genericUtility.parseString(childMnuStr);
				}
				if((childItmStr != null) &&(childItmStr.trim().length() != 0))
				{
					dom2 = genericUtility.parseString(childItmStr);
				}

				// Any Exception from parsing or from the DOM overload lands in the catch below and
				// is returned as an error string, not rethrown.
				errString =  wfValData(dom, dom1, dom2, objContext, editFlag, xtraParams);
				BaseLogger.log("9", null, null, "ErrString :"+errString);
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :E12DataModelConfigurationEJB :wfValData(String xmlString):"+e.getMessage()+":");
				errString = genericUtility.createErrorString(e);
				e.printStackTrace();
			}

			BaseLogger.log("2", null, null,"returning from E12DataModelConfigurationEJB wfvaldata");
			return errString;
	}

	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams)	throws RemoteException, ITMException
	{
			String columnName 	   = "";
			String columnValue	   = "";
			String userId          = "";
			String sql             = "";
			String errString       = "";
			Connection connectionObject = null;
			ResultSet resultSet    = null;
			PreparedStatement pstmt = null;
			NodeList parentList     = null;
			NodeList childList      = null;
			Node parentNode         = null;
			Node childNode          = null;
			String childNodeName    = null;
			int  noOfChilds      = 0;
			int currentFormNo       = 0;
			int cnt				    = 0;
			StringBuffer errStringXml = null;
			E12GenericUtility genericUtility= new E12GenericUtility();

			try
			{	
				connectionObject = getConnection();
				connectionObject.setAutoCommit(false);
				errStringXml = new StringBuffer(  "<?xml version=\"1.0\"?>\r\n<Root><Errors>");
				// The loginCode from xtraParams is passed to every getErrorString call, so error
				// messages are looked up for this user.
				userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
				BaseLogger.log("3", null, null, "loginCode::[94]["+userId+"]");
				// Get current form no
				if(objContext != null && objContext.trim().length() > 0)
				{
					// A blank objContext keeps currentFormNo at 0, which matches no case below. A
					// non-numeric value throws NumberFormatException, which the catch wraps in
					// ITMException.
					currentFormNo = Integer.parseInt(objContext);
				}
				// The Detail tag is built from the form number, so objContext "1" reads "Detail1".
				// Only the first such element is used; if none exists, parentNode is null and the
				// next line throws.
				parentList = dom.getElementsByTagName("Detail"+currentFormNo);
				parentNode = parentList.item(0);

				childList = parentNode.getChildNodes();
				noOfChilds = childList.getLength();
				BaseLogger.log("3", null, null, "noOfChilds::[102]["+noOfChilds+"]");

				// Children are visited in document order and include text nodes, whose names such
				// as "#text" match no branch. Field values are read through getColumnValue on dom,
				// not from childNode itself.
				for(int counter = 0; counter < noOfChilds; counter++)
				{
					childNode     = childList.item( counter );
					childNodeName = childNode.getNodeName();
					BaseLogger.log("3", null, null, "childNodeName::[108]["+childNodeName+"]");
					BaseLogger.log("3", null, null, "childNode::[109]"+childNode+"]");
					BaseLogger.log("3", null, null, "counter::[110]["+counter+"]");

					// A break inside an if leaves only the switch. Ending the loop on the first
					// error is done by the errString check after the switch.
					switch (currentFormNo)
					{
						case 1 :   // Header
							// data_model is required. In add mode (editFlag "A") it must also be
							// new: if the count query finds, say, one existing row for "DM01", cnt
							// is 1 and VTINVDTMDL is returned.
							if (childNodeName.equals("data_model"))
							{
								cnt = 0;
								String dataModel = genericUtility.getColumnValue("data_model",dom);
								BaseLogger.log("3", null, null, "data_model::[119]["+dataModel+"]");
								if(dataModel == null || dataModel.trim().length() == 0)	
								{
									errString = getErrorString("data_model","VTDATAMDL",userId);
									break;	
								}
								if(dataModel != null && dataModel.trim().length() > 0 && editFlag.equalsIgnoreCase("A"))
								{
									sql = "";
									sql = "Select count(*) as cnt from data_model where data_model = ?";
									pstmt = connectionObject.prepareStatement(sql);
									pstmt.setString(1,dataModel);
									resultSet = pstmt.executeQuery();
									// count(*) yields one row, so cnt ends as that row's count, or
									// stays 0 if no row comes back.
									while(resultSet.next())
									{
										cnt = resultSet.getInt(1);
									}
									// The statement and result set are closed here so the
									// variables can be reused. The finally block covers an
									// exception thrown before this point.
									if(resultSet!=null)
									{
										resultSet.close();
										resultSet = null;
									}
									if(pstmt!=null)
									{
										pstmt.close();
										pstmt = null;
									}
									if(cnt > 0)	
									{
										errString = getErrorString("data_model","VTINVDTMDL",userId);
										break;	
									}
								}
							}
							else if(childNodeName.equals("descr"))
							{
								String descr = genericUtility.getColumnValue("descr",dom);
								if(descr == null || descr.trim().length() == 0)	
								{
									errString = getErrorString("descr","VTBLNKDSCR",userId);
									break;	
								}
							}
							else if(childNodeName.equals("format"))
							{
								String format = genericUtility.getColumnValue("format",dom);
								if(format == null || format.trim().length() == 0)	
								{
									errString = getErrorString("format","VTBLNKFRMT",userId);
									break;	
								}
							}							
							else if(childNodeName.equals("source_det"))
							{
								String sourceDet = genericUtility.getColumnValue("source_det",dom);
								BaseLogger.log("3", null, null, "source_det::[174]["+sourceDet+"]");
								String dataSource =genericUtility.getColumnValue("data_source",dom);
								BaseLogger.log("3", null, null, "dataSource::[dataSource]["+dataSource+"]");
							    // source_det is required only when data_source is "S", compared
							    // without regard to case. Any other or blank data source skips the
							    // check.
							    if(dataSource != null && dataSource.trim().length() > 0 && "S".equalsIgnoreCase(dataSource))
								{
							    	if(sourceDet == null || sourceDet.trim().length() == 0)
							    	{
							    		errString = getErrorString("source_det","VTSOURCEDT",userId);
							    		break;		
							    	}
								}
							}
							// falls through to the obj_name / is_critical checks

						case 2 :
							// For obj_name, the obj_names value of form 2 is read and only logged;
							// no error can come from this branch.
							if (childNodeName.equals("obj_name"))
							{
								String objName = genericUtility.getColumnValue("obj_names",dom,"2");
								BaseLogger.log("3", null, null, "obj name ::[192]["+objName+"]");
							}
							else if(childNodeName.equals("is_critical"))
							{
								// is_critical must be non-blank. This branch sets errString
								// without its own break, because the case's break follows at once.
								String isCritical = genericUtility.getColumnValue("is_critical",dom);
								if(isCritical == null || isCritical.trim().length() == 0)	
								{
									errString = getErrorString("is_critical","VTCRITICAL",userId);
								}
							}
							break;
						}
					// Only one error is ever reported: the first failing field stops the loop, and
					// fields after it are not checked.
					if(errString != null && errString.trim().length() > 0)
					{
						break;
					}
				}
				errStringXml.append("</Errors></Root> \r\n");
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception : [E12DataModelConfigurationEJB][wfValData(String xmlString)] : ==>\n"+e.getMessage());
				e.printStackTrace();
				throw new ITMException(e); 
			}
			finally
			{		  
				try
				{
					// Each resource is closed only if still open. A failure while closing is
					// rethrown as ITMException, so the method then ends without returning
					// errString.
					if (resultSet != null)
					{
						resultSet.close();resultSet = null;
					}
					if (pstmt != null)
					{
						pstmt.close();pstmt = null;
					}
					if(connectionObject != null)
					{
						connectionObject.close();
						connectionObject = null;
					}
				}
				catch(Exception e)
				{
					BaseLogger.log("0", null, null, "Exception : [E12DataModelConfigurationEJB][wfValData] : ==>\n"+e.getMessage());
					throw new ITMException(e);   
				}
			}
			// An empty string here means every examined field passed. Otherwise the value is the
			// error string for the single failing field.
			return errString;
	}

	/**
	 * Used for populating the data while any item is changed in  form.
	 *
	 */
	public String itemChanged() throws RemoteException, ITMException
	{
		// With no form data there is no field to default, so an empty reply is returned.
		return "";
	}

	public String itemChanged(String headerStr, String childMnuStr, String childItmStr, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		Document headerDom = null;		
		Document childMenuDom = null;
		Document childItemDom = null;
		String valueXmlString = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		
		BaseLogger.log("9", null, null, "xmlString::[293]["+headerStr+"]");
		BaseLogger.log("9", null, null, "xmlString::[294]["+childMnuStr+"]");
		BaseLogger.log("9", null, null, "xmlString::[295]["+childItmStr+"]");

		try
		{
			// As in wfValData, a null or blank argument leaves its DOM null, and a parse or
			// delegate exception is turned into an error string.
			if((headerStr != null) && (headerStr.trim().length() >0))
			{
				headerDom = genericUtility.parseString(headerStr);
			}
			if((childMnuStr != null) && (childMnuStr.trim().length() >0))
			{
				childMenuDom = genericUtility.parseString(childMnuStr);
			}
			if((childItmStr != null) && (childItmStr.trim().length() >0))
			{
				childItemDom = genericUtility.parseString(childItmStr);
			}
			
			valueXmlString = itemChanged(headerDom, childMenuDom, childItemDom, objContext, currentColumn, editFlag, xtraParams);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12DataModelConfigurationEJB :itemChanged(String,String):"+e.getMessage()+":");
			valueXmlString = genericUtility.createErrorString(e);
			e.printStackTrace();
		}
		BaseLogger.log("2", null, null,"returning from E12DataModelConfigurationEJB itemChanged");
		return valueXmlString;
	}

	/**
	 * This method used while any item is change in form at client side
	 * Implementation of this method begin here
	 */
	public String itemChanged(Document headerDom, Document childMenuDom, Document childItemDom, String objContext, String currentColumn, String editFlag,String xtraParams) throws RemoteException,ITMException
	{
		BaseLogger.log("2", null, null, "Inside Itemchange ofE12DataModelConfigurationEJB ");
		Connection connectionObject = null;
		StringBuffer valueXmlString = new StringBuffer();
		int currentFormNo = 0;
		E12GenericUtility genericUtility = new E12GenericUtility();
		
		try
		{
			connectionObject = getConnection();
			String loginEmpCode = getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
			BaseLogger.log("3", null, null, "loginEmpCode :: [" + loginEmpCode + "]");

			if(objContext != null && objContext.trim().length() > 0)
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			BaseLogger.log("3", null, null, "currentFormNo :: [" + currentFormNo + "]");

			// Every reply starts with a Header that echoes editFlag, even for forms that add no
			// detail block.
			valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n<Header>\r\n<editFlag>");
			valueXmlString.append(editFlag).append("</editFlag>\r\n</Header>\r\n");
			// Case 2 has no break, so a change on form 2 produces both a Detail2 and a Detail3
			// block. Any form other than 2 or 3 gets only the header and the closing Root.
			switch (currentFormNo) 
			{
				case 2 :
					valueXmlString.append("<Detail2>\r\n");
					// Only the itm_default column yields values. Any other column gives an empty
					// Detail block, and a null currentColumn throws at trim().
					if(currentColumn.trim().equals("itm_default"))
					{
						String dataModel = genericUtility.getColumnValue("data_model",childItemDom,"1");
						BaseLogger.log("3", null, null, "data_model::[352]["+dataModel+"]");
						valueXmlString.append("<data_model protect = \"1\"><![CDATA[").append(dataModel).append("]]></data_model>");
					}
					valueXmlString.append("</Detail2>\r\n");
				case 3 :
					valueXmlString.append("<Detail3>\r\n");
					if(currentColumn.trim().equals("itm_default"))
					{
						// data_model comes from form 1 of childItemDom and line_no from headerDom.
						// obj_name is read only for logging. A null value is appended as the text
						// "null" inside the CDATA.
						String dataModel = genericUtility.getColumnValue("data_model",childItemDom,"1");
						BaseLogger.log("3", null, null, "data_model::[362]["+dataModel+"]");
						String lineNo = genericUtility.getColumnValue("line_no",headerDom);
						BaseLogger.log("3", null, null, "line_no::[362]["+lineNo+"]");
						String objName = genericUtility.getColumnValue("obj_name",childItemDom,"2");
						BaseLogger.log("3", null, null, "obj_name::[365]["+objName+"]");
						valueXmlString.append("<data_model protect = \"1\"><![CDATA[").append(dataModel).append("]]></data_model>");
						valueXmlString.append("<line_no protect = \"1\"><![CDATA[").append(lineNo).append("]]></line_no>");
					}
					valueXmlString.append("</Detail3>\r\n");
					break;
			}
			valueXmlString.append("</Root>\r\n");
		}
		catch(Exception e)
		{
			// The exception is logged only. The method then returns whatever XML was built so far,
			// which may lack the closing Root tag.
			BaseLogger.log("0", null, null, "Exception :E12DataModelConfigurationEJB :itemChanged(String,String):"+e.getMessage()+":");
			e.printStackTrace();
		}
		finally
		{
			// The connection from getConnection is released here whether or not building the reply
			// succeeded.
			ConnDriver.close(null, null, connectionObject);
		}
		BaseLogger.log("2", null, null,"valueXmlString::[379]["+valueXmlString.toString()+"]");
		return valueXmlString.toString();
	}
}
