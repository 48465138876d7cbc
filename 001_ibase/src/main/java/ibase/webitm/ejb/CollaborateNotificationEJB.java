/*
 * Sends collaboration post notifications by email and records each post's approval state. sendMail
 * picks a path from post_status, and each path first writes IS_APPROVED for the post_id found in
 * xmlString. It then mails either every member of the post's collaboration group or only the
 * poster. Group members are resolved from COLLAB_ENTITY rows into a deduplicated, comma-separated
 * TO_ADD element. Mail requests are XML strings that embed the caller's xmlString under XML_DATA
 * and are handed to EMail, and the caller always receives a ROOT/STATUS/RESULT XML string.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.utility.WorkflowLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

/**
 * Holds no fields, so calls share no state; the two database helpers each open and close their own
 * connection per call.
 */
@Stateless
public class CollaborateNotificationEJB implements CollaborateNotificationEJBLocal{

	@Override
	public String sendMail(String objName, String xmlString, String refSer, String refId, String entityCode, String formatCode, String post_status)

	{
		String retStr = new String();
		WorkflowLogger.info("[CollaborateNotificationEJB]Sending mail to all MRS for \n objName :["+objName
				+"]\n refSer :["+refSer
				+"]\n refId :["+refId
				+"]\n formatCode :["+formatCode
				+"]\n entityCode :["+entityCode
				+"]\n xmlString :["+xmlString+"]\n"
				+"post_status["+post_status+"]");
		
		try
		{
			// A null formatCode skips both the status update and the mail, and yields STATUS 0.
			if (formatCode!=null) 
			{
				// A post_status other than NA, A or R, including null, runs no branch, so retStr
				// stays empty and is still wrapped with STATUS 1.
				if ( "NA".equalsIgnoreCase(post_status) ) // Mail to all MRS
				{
					// NA also stores A before notifying the whole group; if updatePost throws, no
					// mail is sent and the catch below reports failure.
					updatePost(xmlString, "A");
					retStr = notifyToAllMembers(objName, refSer, refId, formatCode, entityCode, xmlString);
				}
				else if ( "A".equalsIgnoreCase(post_status) ) // Accepted mail to Poster
				{
					BaseLogger.log("3", null, null, "[CollaborateNotificationEJB] POST ACCEPTED");
					updatePost(xmlString, "A");
					retStr = notifyToPoster(objName, refSer, refId, formatCode, entityCode, xmlString);
				}
				else if ( "R".equalsIgnoreCase(post_status) ) // Rejected mail to Poster
				{
					BaseLogger.log("3", null, null, "[CollaborateNotificationEJB] POST REJECTED");
					updatePost(xmlString, "R");
					retStr = notifyToPoster(objName, refSer, refId, formatCode, entityCode, xmlString);
				}
				
				BaseLogger.log("9", null, null, "retStr [" + retStr + "]");

				// STATUS 1 only means the request was processed; RESULT carries S when the mail
				// was sent or the exception text from EMail, e.g. RESULT S for a successful NA
				// post.
				retStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA["+retStr+"]]></RESULT></ROOT>";
			}
			else
			{
				retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[ FORMATCODE is Null ]]></RESULT></ROOT>";
			}
		}
		catch(Exception e)
		{
			// Reached mainly when updatePost rethrows a database failure as ITMException; mail
			// failures do not arrive here because both notify methods catch them.
			BaseLogger.log("0", null, null, "Mail Sending failed");	
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[ Mail Sending failed ]]></RESULT></ROOT>" ;
		}
		
		return retStr;
	}

	/**
	 * Sets COLLAB_POSTS.IS_APPROVED for the post_id parsed from xmlString. A SQLException sets
	 * isError, is rethrown as ITMException and leads to a rollback in finally; other exceptions
	 * are only printed, so the caller goes on to send mail.
	 */
	private void updatePost(String xmlString, String approvalStatus) throws ITMException 
	{
		boolean isError = false;
		E12GenericUtility genUtility = new E12GenericUtility();
		Document dom = null;
		ConnDriver connDriver = null;
		Connection conn = null;

		PreparedStatement updatePrepStmt = null;
		int row = -1;
		
		try
		{
			dom = genUtility.parseString(xmlString);
			String postId = genUtility.getColumnValue("post_id", dom);

			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");

			String collabSQL = " UPDATE COLLAB_POSTS SET IS_APPROVED = ? WHERE POST_ID = ? ";	
			updatePrepStmt = conn.prepareStatement(collabSQL);
			updatePrepStmt.setString(1, approvalStatus);
			updatePrepStmt.setString(2, postId);
			// The row count is only logged; zero matching posts is not treated as an error.
			row = updatePrepStmt.executeUpdate();
			BaseLogger.log("3", null, null, " UPDATE COLLAB_POST ROWS " + row);
			
			updatePrepStmt.close();
			updatePrepStmt = null;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			System.err.println("Exception :CollaborateNotificationEJB :updatePost :\n" + e.getMessage());
			isError = true;
			throw new ITMException(e);
		}
		catch (ITMException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if ( conn != null )
				{
					// Only the SQLException branch sets isError before rethrowing, so every other
					// exit that opened a connection commits.
					if (isError)
					{
						conn.rollback();
					}
					else
					{
						conn.commit();
					}

					if (updatePrepStmt != null)
					{
						updatePrepStmt.close();
						updatePrepStmt = null;
					}
					conn.close();
					conn = null;
				}
			}
			catch (Exception e)
			{
				System.err.println("Exception :CollaborateNotificationEJB :getMembersEmailIDs :\n" + e.getMessage());
			}
		}
	}
	
	/**
	 * Mails the poster with ENTITY_TYPE E and the supplied entityCode but no TO_ADD element;
	 * LINE_NO is fixed at 1. Returns S on success or the exception's text, so sendMail never sees
	 * a mail failure as an exception.
	 */
	private String notifyToPoster(String objName, String refSer, String refId, String formatCode, String entityCode, String xmlString) 
	{
		String returnStr = null;
		String lineNo = "1";
		
		String mailDomStr = "<ROOT><TRANS_INFO><OBJ_NAME>" + objName + "</OBJ_NAME>"
				+ "<REF_SER>" + refSer + "</REF_SER><REF_ID>" + refId + "</REF_ID>"
				+ "<LINE_NO>" + lineNo + "</LINE_NO>"
				+ "<XSL_FILE_NAME></XSL_FILE_NAME></TRANS_INFO>" 
				+ "<MAIL><EMAIL_TYPE>page</EMAIL_TYPE>"
				+ "<ENTITY_CODE>" + entityCode + "</ENTITY_CODE>"
				+ "<ENTITY_TYPE>E</ENTITY_TYPE>"
				+ "<FORMAT_CODE>" + formatCode + "</FORMAT_CODE>"
				+ "<ATTACHMENT><BODY></BODY><LOCATION></LOCATION></ATTACHMENT>"
				+ "</MAIL><XML_DATA>" + xmlString + "</XML_DATA></ROOT>";
		
		EMail email = new EMail();
		try 
		{
			email.sendMail(mailDomStr, "ITM");
			returnStr = "S";
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			returnStr = e.toString();
		}
		return returnStr;
	}

	private String notifyToAllMembers(String objName, String refSer, String refId, String formatCode, String entityCode, String xmlString) 
	{
		String returnStr = null;
		String lineNo = "1";
		
		// Resolved before the request is built; an empty result means no TO_ADD element is
		// inserted.
		String toAddr = getMembersEmailIDs(xmlString);

		String mailDomStr = "<ROOT><TRANS_INFO><OBJ_NAME>" + objName + "</OBJ_NAME>"
				+ "<REF_SER>" + refSer + "</REF_SER><REF_ID>" + refId + "</REF_ID>"
				+ "<LINE_NO>" + lineNo + "</LINE_NO>"
				+ "<XSL_FILE_NAME></XSL_FILE_NAME></TRANS_INFO>" 
				+ "<MAIL><EMAIL_TYPE>page</EMAIL_TYPE>"
				+ "<ENTITY_CODE>" + entityCode + "</ENTITY_CODE>"
				+ "<ENTITY_TYPE></ENTITY_TYPE>"
				+ "<FORMAT_CODE>" + formatCode + "</FORMAT_CODE>"
				+ "<ATTACHMENT><BODY></BODY><LOCATION></LOCATION></ATTACHMENT>"
				+ toAddr
				+ "</MAIL><XML_DATA>" + xmlString + "</XML_DATA></ROOT>";
		
		EMail email = new EMail();
		try 
		{
			email.sendMail(mailDomStr, "ITM");
			returnStr = "S";
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			returnStr = e.toString();
		}
		return returnStr;
	}
	
	/**
	 * Collects addresses for every COLLAB_ENTITY row whose group matches the group_id__collab
	 * value in xmlString. The Set drops duplicates, e.g. an employee listed both directly and
	 * through a department. Any exception is printed, and the addresses gathered so far are still
	 * returned.
	 */
	private String getMembersEmailIDs(String xmlString) 
	{
		E12GenericUtility genUtility = new E12GenericUtility();
		Set<String> userEmailIDSet = new HashSet<String>();
		Document dom = null;
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement collabStmt = null;
		ResultSet collabRs = null;
		PreparedStatement emailStmt = null;
		ResultSet emailRs = null;

		try
		{
			dom = genUtility.parseString(xmlString);
			String groupId = genUtility.getColumnValue("group_id__collab", dom);

			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");

			String collabSQL = " SELECT ENTITY_TYPE, ENTITY_CODE, LINE_NO FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
			String entityType = null;
			String entityCode = null;
			String emailSQL = "";
			String emailID = null;
			
			collabStmt = mConnection.prepareStatement(collabSQL);
			collabStmt.setString(1, groupId);
			collabRs = collabStmt.executeQuery();

			while (collabRs.next()) 
			{
				entityType = collabRs.getString("ENTITY_TYPE");
				entityCode = collabRs.getString("ENTITY_CODE");

				// The entity type picks the lookup: E for an employee code, P for a sales person,
				// U for a user code, D for all employees of a department, F for all users of a
				// profile. Each query aliases its column to EMAIL_ID for the shared read below.
				if ( "E".equalsIgnoreCase(entityType) )
				{
					emailSQL = "SELECT EMAIL_ID_OFF AS EMAIL_ID FROM EMPLOYEE WHERE EMP_CODE = ?";
				}
				else if ( "P".equalsIgnoreCase(entityType) )
				{
					emailSQL = "SELECT EMAIL_ADDR AS EMAIL_ID FROM SALES_PERS WHERE SALES_PERS = ?";
				}
				else if ( "U".equalsIgnoreCase(entityType) )
				{
					emailSQL = "SELECT EMAIL_ID AS EMAIL_ID FROM USERS WHERE CODE = ?";
				}
				else if ( "D".equalsIgnoreCase(entityType) )
				{
					emailSQL = "SELECT EMAIL_ID_OFF AS EMAIL_ID FROM EMPLOYEE WHERE DEPT_CODE = ?";
				}
				else if ( "F".equalsIgnoreCase(entityType) )
				{
					emailSQL = "SELECT EMAIL_ID AS EMAIL_ID FROM USERS WHERE PROFILE_ID = ?";
				}
				
				BaseLogger.log("3", null, null, "emailSQL : " + emailSQL); 	

				emailStmt = mConnection.prepareStatement(emailSQL);
				emailStmt.setString(1, entityCode);
				emailRs = emailStmt.executeQuery();
				
				while ( emailRs.next() )
				{
					emailID = emailRs.getString("EMAIL_ID");
					
					// Null addresses are skipped so they never enter the recipient list.
					if ( emailID != null)
					{
						userEmailIDSet.add(emailID);
						BaseLogger.log("3", null, null, "EMAIL ID found for "+entityCode+":[" + emailID + "]");	
					}
				}
				// The inner result set and statement are closed after each entity row, so only one
				// inner statement is open at a time on the shared connection.
				emailRs.close();
				emailRs = null;
				emailStmt.close();
				emailStmt = null;
			}
			collabRs.close();
			collabRs = null;
			collabStmt.close();
			collabStmt = null;
		}
		catch (Exception e) 
		{
			System.err.println("Exception :CollaborateNotificationEJB :getMembersEmailIDs :\n" + e.getMessage());
		}
		finally
		{
			try
			{
				if ( mConnection != null )
				{
					if (emailStmt != null)
					{
						emailStmt.close();
						emailStmt = null;
					}
					if ( collabStmt != null )
					{
						collabStmt.close();
						collabStmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch (Exception e)
			{
				System.err.println("Exception :CollaborateNotificationEJB :getMembersEmailIDs :\n" + e.getMessage());
			}
		}
		// Runs after the finally block, so a partial set gathered before a failure is still
		// formatted.
		String emailIDs = getEmailIDList((HashSet) userEmailIDSet);
		return emailIDs;
	}

	/**
	 * Joins the addresses with ", " and wraps them in TO_ADD CDATA. For example, {a@x, b@y} builds
	 * "a@x, b@y, ", and cutting at the last comma gives "a@x, b@y". HashSet order means recipient
	 * order is not fixed, and an empty set returns an unwrapped empty string.
	 */
	private String getEmailIDList(HashSet<String> userEmailIDSet) 
	{
		StringBuffer emailIDs = new StringBuffer();
		Iterator<String> emailIDIt = userEmailIDSet.iterator();

		while(emailIDIt.hasNext())
		{
			String emailID = emailIDIt.next() ;
			emailIDs.append( emailID ).append(", ") ;
		}
		String emailIDList = emailIDs.toString();
		if ( ! ("".equalsIgnoreCase(emailIDList)) )
		{
			emailIDList = emailIDList.substring( 0, emailIDList.lastIndexOf(",")) ;
			emailIDList = "<TO_ADD><![CDATA["+emailIDList+"]]></TO_ADD>";
		}
		
		BaseLogger.log("2", null, null, "getEmailIDList : emailIDList ["+emailIDList+"]");

		return emailIDList;
	}
	
	/**
	 * Maps null or the literal text null in any case to an empty string, then trims the result.
	 */
	private String checkNull(String input) 
	{
		if (input == null || "null".equalsIgnoreCase(input)) 
		{
			input = "";
		}
		return input.trim();
	}

}
