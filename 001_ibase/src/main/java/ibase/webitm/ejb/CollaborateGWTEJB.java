/*
 * Validates and pre-fills a post form tied to a collaboration group stored in COLLAB_GROUPS. The
 * String overloads of wfValData and itemChanged parse their XML arguments into DOM documents and
 * pass them to the Document overloads. The Document wfValData walks the children of one Detail
 * node and checks post_descr, group_id__collab and post_allow_to against the group's row. Each
 * failing check overwrites returnString, so the caller sees only the last failure, or "" when all
 * pass. The Document itemChanged reads the group named in the form and returns a Detail1 XML block
 * with the group's fields, approval flag, change user and current date. Each Document method opens
 * and closes its own database connection.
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
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class CollaborateGWTEJB extends ValidatorEJB implements CollaborateGWTRemote, CollaborateGWTLocal{

	/**
	 * Supplies the message strings returned by wfValData, looked up by column name, error code and
	 * login code.
	 */
	ITMDBAccessEJB dbAccEjb = new ITMDBAccessEJB();

	/**
	 * Does no validation and reports success as an empty string.
	 */
	public String wfValData() throws RemoteException,ITMException
	{
		return "";
	}

	/**
	 * xmlString2 is only logged, never parsed. Any exception is logged and rethrown as
	 * ITMException.
	 */
	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException,ITMException
	{
		Document dom =null;
		Document dom1 =null;
		String returnString = "";
		try
		{
			BaseLogger.log("9", null, null, "wfValData:xmlString ["+xmlString+"]");
			BaseLogger.log("9", null, null, "wfValData:xmlString1 ["+xmlString1+"]");
			BaseLogger.log("9", null, null, "wfValData:xmlString2 ["+xmlString2+"]");
			// A blank xmlString leaves dom null, so the Document overload fails and this method
			// throws ITMException instead of returning "".
			if(xmlString != null && xmlString.trim().length() != 0)
			{
				dom = parseString(xmlString);
			}
			else
			{
				BaseLogger.log("3", null, null, "xmlstring is null");
			}

			if(xmlString1 != null && xmlString1.trim().length() != 0)
			{
				dom1 = parseString(xmlString1);
			}
			else
			{
				BaseLogger.log("3", null, null, "xmlstring1 is null");
			}
			BaseLogger.log("3", null, null, "Before call valdata");
			returnString = this.wfValData(dom,dom1, objContext, editFlag, xtraParams);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : [CollaborateGWTEJB][wfValData(String xmlString)] : ==>\n"+ e.getMessage());
			throw new ITMException(e);
		}
		return returnString;

	}	//end of Method wfValData(String xmlString, String xmlString1, String xmlString2)


	public String wfValData(Document dom, Document dom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		String returnString = "", colabGroup ="", postAllowTo = "", userId = "", errCode = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		int ctr, noOfChilds, currentFormNo = 0;
		NodeList parentList = null, childList = null;
		Node parentNode = null, childNode = null;
		String childNodeName = null;


		try
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			// The login code is compared with the group's moderator or owner in the post_allow_to
			// check below.
			userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			BaseLogger.log("3", null, null, "userId-1:- [" + userId+"]");
			// A login code of "-1" is kept exactly as received; any other non-null code is trimmed
			// before it is compared.
			if(!("-1".equalsIgnoreCase(userId)) && userId != null)
			{
				userId = userId.trim();
			}
			BaseLogger.log("3", null, null, "userId-2:- [" + userId+"]");
			// A blank objContext keeps form number 0, so the node looked up is Detail0; "2"
			// selects Detail2.
			if(objContext != null && objContext.trim().length() > 0)
			{
				// A non-numeric objContext throws here, and the catch below rethrows it as
				// ITMException.
				currentFormNo = Integer.parseInt(objContext);
			}
			// If dom is null or has no Detail<n> node, the NullPointerException is rethrown as
			// ITMException.
			parentList = dom.getElementsByTagName("Detail" + currentFormNo);
			// Only the first node with that tag name is validated.
			parentNode = parentList.item(0);
			childList = parentNode.getChildNodes();
			noOfChilds = childList.getLength();
			// Children are handled in document order, and text or whitespace nodes match no name
			// and are skipped.
			for(ctr = 0; ctr < noOfChilds; ctr++)
			{
				childNode = childList.item(ctr);
				childNodeName = childNode.getNodeName();
				if(childNodeName.equalsIgnoreCase("post_descr"))
				{  
					// An element with no text child, such as an empty post_descr element, counts
					// as missing. If the message lookup fails, the error is only printed and
					// returnString keeps its earlier value.
					boolean hasChildNode = childNode.hasChildNodes(); 
					if(!hasChildNode)
					{
						try
						{
							errCode = "NULCOLBPOS";
							returnString = dbAccEjb.getErrorString("post_descr", errCode, userId, 1); 
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else if(childNodeName.equalsIgnoreCase("group_id__collab"))
				{  
					boolean hasChildNode = childNode.hasChildNodes(); 
					if(hasChildNode)
					{
						// The group id is kept in colabGroup for the post_allow_to check. If
						// post_allow_to comes before group_id__collab in the node, that check runs
						// with an empty group id.
						colabGroup = childNode.getFirstChild().getNodeValue().trim(); 
						sql = "SELECT COUNT(1) FROM COLLAB_GROUPS WHERE GROUP_ID = ?";
						PreparedStatement pstmt = conn.prepareStatement(sql);
						// Holding the statement in stmt lets the finally block close it if the
						// query throws before the explicit close below.
						stmt = pstmt;
						pstmt.setString(1, colabGroup);
						rs = pstmt.executeQuery();
						// COUNT(1) returns a row even when nothing matches, so a count of 0 means
						// the group id is unknown.
						if(rs.next())
						{
							int count = rs.getInt(1);
							if(count == 0)
							{
								errCode = "INVDCOLBGR";
								returnString = dbAccEjb.getErrorString("group_id__collab", errCode, userId, 1);
							}
						}
						// Closing and nulling here lets the post_allow_to branch reuse rs and
						// stmt, and stops the finally block from closing them a second time.
						rs.close();
						rs = null;
						stmt.close();
						stmt = null;
					}
					else
					{
						errCode = "NULCOLABGR";
						returnString = dbAccEjb.getErrorString("group_id__collab", errCode, userId, 1); 
					}
				}
				else if(childNodeName.equalsIgnoreCase("post_allow_to"))
				{  
					boolean hasChildNode = childNode.hasChildNodes(); 
					boolean restrictToPost = false;
					if(hasChildNode)
					{
						postAllowTo = childNode.getFirstChild().getNodeValue().trim(); 
						sql = "SELECT MODERATOR, OWNER FROM COLLAB_GROUPS WHERE GROUP_ID = ?";
						PreparedStatement pstmt = conn.prepareStatement(sql);
						stmt = pstmt;
						// The query binds the group id taken from group_id__collab, not the
						// post_allow_to value.
						pstmt.setString(1, colabGroup);
						rs = pstmt.executeQuery();
						// If no group row is found, restrictToPost stays false and the post passes
						// this check.
						if(rs.next())
						{
							String moderator = this.checkNull(rs.getString("MODERATOR"));
							String owner = this.checkNull(rs.getString("OWNER"));
							// "M" limits posting to the group's moderator and "O" to its owner.
							// Both are compared case-insensitively with the trimmed login code,
							// and any other code passes. userId must be non-null here, or the
							// NullPointerException is rethrown as ITMException.
							if("M".equalsIgnoreCase(postAllowTo) && (!userId.equalsIgnoreCase(moderator.trim())))
							{
								restrictToPost = true;
							}
							else if("O".equalsIgnoreCase(postAllowTo) && (!userId.equalsIgnoreCase(owner.trim())))
							{
								restrictToPost = true;
							}
						}
						rs.close();
						rs = null;
						stmt.close();
						stmt = null;
						BaseLogger.log("3", null, null, "Allow To Post : "+restrictToPost);
						// With postAllowTo "M", moderator "ADM01" and login code "adm01", the
						// codes match ignoring case and posting is allowed; with login code "U02"
						// this branch sets INVPSALWTO.
						if(restrictToPost)
						{
							errCode = "INVPSALWTO";
							returnString = dbAccEjb.getErrorString("post_allow_to", errCode, userId, 1);
						}
					}
					else
					{
						errCode = "NULPSALWTO";
						returnString = dbAccEjb.getErrorString("post_allow_to", errCode, userId, 1); 
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			// An SQLException while closing also reaches the caller, wrapped
			// in ITMException.
			try	
			{
				if(stmt != null){
					stmt.close();	
				}
				stmt = null;
				if(rs != null){
					rs.close();
				}
				rs = null;
				if(conn != null){
					conn.close();
				}
				conn = null;
			}
			catch(SQLException e){
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		return returnString;
	}


	/**
	 * Unlike wfValData, this method logs any exception and returns "" instead of throwing.
	 */
	public String itemChanged(String xmlString, String xmlString1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException,ITMException
	{
		Document dom =null;
		Document dom1 =null;
		String returnString = "";
		try
		{
			BaseLogger.log("9", null, null, "itemChanged :xmlString ["+xmlString+"]");
			BaseLogger.log("9", null, null, "itemChanged :xmlString1 ["+xmlString1+"]");
			if(xmlString != null && xmlString.trim().length() != 0)
			{
				dom = parseString(xmlString);
			}
			else
			{
				BaseLogger.log("3", null, null, "xmlstring is null");
			}

			if(xmlString1 != null && xmlString1.trim().length() != 0)
			{
				dom1 = parseString(xmlString1);
			}
			else
			{
				BaseLogger.log("3", null, null, "xmlstring1 is null");
			}
			BaseLogger.log("3", null, null, "Before call itemChanged");
			returnString = this.itemChanged(dom,dom1, objContext, currentColumn, editFlag, xtraParams);
			BaseLogger.log("9", null, null, "After itemChanged returnString[" + returnString + "]");
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : [CollaborateGWTEJB][wfValData(String xmlString)] : ==>\n"+ e.getMessage());
		}
		return returnString;

	}	//end of itemChanged Method(String xmlString, String xmlString1)


	/**
	 * Builds the Detail1 values from the group named in dom's group_id__collab column. It runs the
	 * same lookup whatever column changed, and dom must be non-null.
	 */
	public String itemChanged(Document dom, Document dom1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		StringBuffer valueXmlString = null;
		String colabGroup = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		// The entityCode from xtraParams is written to chg_user in the result.
		String entityCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "entityCode");

		try
		{
			// The header echoes editFlag back to the caller.
			valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>").append("<Root>").append("<header><editFlag>").append(editFlag).append("</editFlag></header>");
			valueXmlString.append("<Detail1>");
			colabGroup = genericUtility.getColumnValue("group_id__collab", dom);
			String sql = "SELECT * FROM COLLAB_GROUPS WHERE GROUP_ID = ?";
			BaseLogger.log("3", null, null, "selected colabGroup ["+colabGroup+"] sql >>" + sql);
			ConnDriver connDriver	= new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			PreparedStatement pstmt = conn.prepareStatement(sql);
			stmt = pstmt;
			pstmt.setString(1, colabGroup);
			rs = pstmt.executeQuery();
			// If no group matches, Detail1 is returned empty.
			if(rs.next())
			{
				Date currDate = new Date();
				// The timestamp uses the server clock and the JVM's default locale and time zone.
				DateFormat currDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm a");
				String postDate = currDateFormat.format(currDate);
				String isApprovalReq = this.checkNull(rs.getString("IS_APRV_REQ")).trim();
				String isApproved = "";
				// Groups whose posts need approval from the moderator ("M") or the owner ("O")
				// start each post unapproved as "N". Any other setting leaves is_approved empty.
				if("M".equalsIgnoreCase(isApprovalReq) || "O".equalsIgnoreCase(isApprovalReq))
				{
					isApproved = "N";
				}												
				// CDATA wrapping keeps characters such as < or & in the group data from breaking
				// the returned XML.
				valueXmlString.append("<group_id__collab>").append("<![CDATA[" + colabGroup + "]]>").append("</group_id__collab>");	
				valueXmlString.append("<collab_groups_group_descr>").append("<![CDATA[" + this.checkNull(rs.getString("GROUP_DESCR")).trim() + "]]>").append("</collab_groups_group_descr>");				
				valueXmlString.append("<post_allow_to><![CDATA["+this.checkNull(rs.getString("POST_ALLOW_TO")).trim()+"]]></post_allow_to>");
				valueXmlString.append("<is_aprv_req><![CDATA["+isApprovalReq+"]]></is_aprv_req>");
				valueXmlString.append("<is_approved><![CDATA["+isApproved+"]]></is_approved>");
				valueXmlString.append("<chg_user><![CDATA["+entityCode+"]]></chg_user>");
				valueXmlString.append("<chg_date><![CDATA["+postDate+"]]></chg_date>");				
			}
			valueXmlString.append("</Detail1></Root>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try	
			{
				if(stmt != null){
					stmt.close();	
				}
				stmt = null;
				if(rs != null){
					rs.close();
				}
				rs = null;
				if(conn != null){
					conn.close();
				}
				conn = null;
			}
			catch(SQLException e){
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		return valueXmlString.toString();
	}

	/**
	 * Maps null and the literal text "null" in any case to "", and trims every other value.
	 * Because the comparison runs before trimming, " null " comes back as "null".
	 */
	private String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input))
			input = "";
		return input.trim();
	}

}
