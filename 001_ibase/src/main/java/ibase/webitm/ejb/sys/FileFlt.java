/*
 * Answers an item-change event by looking up EDI file and window details for a transaction
 * identifier and returning them in an XML reply. The string itemChanged parses its inputs into DOM
 * Documents and passes them to the Document itemChanged. That method reads the changed column,
 * queries the EDI control tables over a connection from getConnection and builds the reply. The
 * no-argument methods return an empty string. Errors are logged and swallowed, so callers get an
 * empty or partial XML string instead of an exception.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered as a stateless session bean; all working state lives in local variables, so no call
 * depends on an earlier one.
 */
@Stateless

public class FileFlt extends ValidatorEJB implements FileFltLocal, FileFltRemote 
{
	//------- WFVAL METHOD BEGINS -----------------

	@Override
	public String wfValData() throws RemoteException, ITMException 
	{
		return "";
	}

	@Override
	public String itemChanged() throws RemoteException, ITMException 
	{
		return "";
	}
	
	@Override
	public String itemChanged(String globalXmlStr, String headerXmlStr, String detailXmlStr, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException 
	{
		Document domGlobal = null;
		Document domHeader = null;
		Document detailDom = null;
		String retString = "";
		
		try 
		{
			domGlobal = parseString(globalXmlStr);
			System.out.println("xmlString"+ globalXmlStr);
			domHeader = parseString(headerXmlStr);
			// A blank detail leaves detailDom null; a null detail throws here inside the try, so
			// the method logs the error and returns an empty string.
			if (detailXmlStr.trim().length() > 0) 
			{
				// Wrapping in Root gives a detail made of several top-level elements a single
				// root, for example "<Detail2/><Detail2/>" becomes
				// "<Root><Detail2/><Detail2/></Root>".
				detailDom = parseString("<Root>" + detailXmlStr + "</Root>");

			}
			// The Document overload reads the changed column from domGlobal, so the parsed detail
			// is only passed along.
			retString = itemChanged(domGlobal, domHeader,detailDom,objContext,currentColumn,editFlag,xtraParams);
		
		}
		catch (Exception e) 
		{
				// Any parse or lookup failure ends here with retString still empty.
				System.out.println("Exception : [FileFltEJB][itemChanged(String,String)] :==>\n"+e.getMessage());
		}
		return retString;
	}

	/**
	 * Builds the reply as Root holding a header with editFlag and a Detail element, filling Detail
	 * only for form 1 when tran_id changes. objContext "1" selects form 1, while null or blank
	 * leaves 0 and no case runs. A non-numeric value throws before the buffer is reassigned, so
	 * the result is an empty string.
	 */
	@Override
	public String itemChanged(Document domGlobal, Document domHeader, Document dom1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException 
	{	
		int ctr = 0, currentFormNo = 0;
		String errCode = "";
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		String errString = "";
		StringBuffer valueXmlString = new StringBuffer();
		String sql = "";
		String columnValue = "", format = "";
		NodeList parentNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		NodeList childNodeList = null;
		String childNodeName = "";
		ITMDBAccessEJB ibaseDBAccess = new ITMDBAccessEJB();
		E12GenericUtility genericUtility = new E12GenericUtility();
		StringBuffer childNodeValue = new StringBuffer();
	    String winName = "";
		String filePath = "";
		try
		{
			conn = getConnection();
			
			if (objContext != null && objContext.trim().length() > 0) 
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("[FileFltEJB] [itemChanged] :currentFormNo ....."+currentFormNo);
			valueXmlString = new StringBuffer("<?xml version=\"1.0\"?><Root><header><editFlag>");
			valueXmlString.append(editFlag).append("</editFlag></header>");
			valueXmlString.append("<Detail>");
			System.out.println("FORM NO-------------" + currentFormNo);

			switch (currentFormNo)
			{		
				case 1:  
							// The column is taken from the first Detail1 element of the global
							// document.
							parentNodeList = domGlobal.getElementsByTagName("Detail1");
							parentNode = parentNodeList.item(0);
							childNodeList = parentNode.getChildNodes();
							ctr = 0;
							int childNodeListLength = childNodeList.getLength();
							// scan the child nodes until the current column is found
							do 
							{
								childNode = childNodeList.item(ctr);
								childNodeName = childNode.getNodeName();
								if (childNodeName.equals( currentColumn)) 
								{
									if(childNode.getFirstChild()!=null)
										 columnValue = childNode.getFirstChild().getNodeValue().trim();
								}
								// The loop stops after the first child named currentColumn or
								// after the last child; if none matches, columnValue stays an
								// empty string.
								ctr++;
							} while (ctr < childNodeListLength && (childNodeName.equals( currentColumn) == false));
					
					if(currentColumn.trim().equals("tran_id"))
					{
						// columnValue starts as an empty string and is never set to null, so the
						// query runs even when the identifier is empty.
						if( columnValue != null)
						{
							System.out.println("columnValue.................."+ columnValue);
							try
							{
								sql= " SELECT EDI_CONTROL_DET.WIN_NAME,EDI_CONTROL_FILE.FILE_PATH,EDI_CONTROL_FILE.FILE_NAME "
								  + " FROM EDI_CONTROL_DET,EDI_CONTROL_FILE "
								  + " WHERE ( EDI_CONTROL_DET.WIN_NAME = EDI_CONTROL_FILE.WIN_NAME ) AND "
								  + " ( EDI_CONTROL_DET.TRAN_IDENTIFIER = ? )";

							    st = conn.prepareStatement(sql);
							    st.setString(1, columnValue);
								rs = st.executeQuery();
								// Each row overwrites the previous values, so the last row wins,
								// and with no rows both stay empty. FILE_PATH and FILE_NAME are
								// joined with no separator, for example "/edi/in/" and "a.txt"
								// give "/edi/in/a.txt".
								while(rs.next()) 
								{
									winName = rs.getString(1);
									filePath =rs.getString(2)+rs.getString(3);
								}
								System.out.println("File Name.................."+filePath);
								System.out.println("Window Name................."+winName);
							}
							catch (Exception e)
							{
								System.out.println("Exception :[FileFltEJB[itemChanged::case 1] :==>\n"+ e.getMessage());
								// The outer catch below swallows this ITMException, so the reply
								// then ends right after the opening Detail tag.
								throw new ITMException(e);
							}
						}
						System.out.println("");
						valueXmlString.append("<file_path>").append(filePath).append("</file_path>");	
						valueXmlString.append("<window_name>").append(winName).append("</window_name>");
					}
						{
							// Runs for every form-1 call, even when the column was not tran_id.
							valueXmlString.append("</Detail>");
							break;
						}
			}
			valueXmlString.append("</Root>");
			
		} 
		catch (Exception e) 
		{
			System.out.println("Exception ::" + e.getMessage());
		} 
		finally 
		{
			try 
			{
				// Runs on every path; if getConnection failed, conn is null and the resulting
				// exception is dropped by the empty catch.
				conn.close();
				conn = null;
			}
			catch (Exception d) 
			{}
		}
		return valueXmlString.toString();

	}

}
