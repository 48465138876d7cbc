package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless session bean for social collaboration: group member lookup,
 * response saving, mail sending, and private helpers for email lookup,
 * approver checks, attachment handling and string formatting.
 */
@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal
{
	private ArrayList<String> extCollabContentsList = new ArrayList<>();

	@Override
	public String getColabGroupMembers( String groupId, UserInfoBean userInfo ) throws RemoteException, Exception
	{
		JSONObject membersJson = new JSONObject();
		List<JSONObject> membersList = new LinkedList<JSONObject>();
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement collabStmt = null, emailStmt = null;
		ResultSet collabRs = null, emailRs = null;
		String emailSQL = "", collabSQL = "", transDB = userInfo.getTransDB();
		String entityType = "", entityCode = "", memberType = "";
		JSONObject memberJson = null;
		JSONArray jsonMembersArray = null;
		try 
		{
			// Connect to the database
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB( transDB );
			collabSQL = " SELECT ENTITY_TYPE, ENTITY_CODE, LINE_NO "
					+ " FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
			collabStmt = mConnection.prepareStatement( collabSQL );
			collabStmt.setString( 1, groupId );
			collabRs = collabStmt.executeQuery();
			while( collabRs.next() )
			{
				entityType = collabRs.getString( "ENTITY_TYPE" );
				entityCode = collabRs.getString( "ENTITY_CODE" );
				// Reset per row so a type set by an earlier row is not reported for this one.
				memberType = "";
				if ( "E".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT EMP_CODE AS MEMBER_ID, "
							+ " EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME, "
							+ " EMAIL_ID_OFF AS EMAIL_ID "
							+ " FROM EMPLOYEE "
							+ " WHERE EMP_CODE = ?";
					memberType = "E";
				}
				else if ( "P".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT SALES_PERS AS MEMBER_ID, "
							+ " SP_NAME AS MEMBER_NAME, "
							+ " EMAIL_ADDR AS EMAIL_ID "
							+ " FROM SALES_PERS "
							+ " WHERE SALES_PERS = ?";
					memberType = "P";
				}
				else if ( "U".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT CODE AS MEMBER_ID, "
							+ " NAME AS MEMBER_NAME, "
							+ " EMAIL_ID AS EMAIL_ID "
							+ " FROM USERS "
							+ " WHERE CODE = ?";
					memberType = "U";
				}
				else if ( "D".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT EMP_CODE AS MEMBER_ID, "
							+ " EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME, "
							+ " EMAIL_ID_OFF AS EMAIL_ID "
							+ " FROM EMPLOYEE "
							+ " WHERE DEPT_CODE = ?";
					// Department members are employees, so they are reported with member type "E"
					// rather than "D".
					memberType = "E";
				}
				else if ( "F".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT CODE AS MEMBER_ID, "
							+ " NAME AS MEMBER_NAME, "
							+ " EMAIL_ID AS EMAIL_ID "
							+ " FROM USERS "
							+ " WHERE PROFILE_ID = ?";
					// Profile members are users, so they are reported with member type "U" rather
					// than "F".
					memberType = "U";
				}
				BaseLogger.log( "3", userInfo, null, "emailSQL : " + emailSQL );
				// emailSQL keeps its previous value when ENTITY_TYPE matches none of the known
				// codes, so such a row repeats the last lookup; if it is the first row, the empty
				// SQL makes prepareStatement fail.
				emailStmt = mConnection.prepareStatement( emailSQL );
				emailStmt.setString( 1, entityCode );
				emailRs = emailStmt.executeQuery();
				while( emailRs.next() )
				{
					memberJson = new JSONObject();
					memberJson.put( "MEMBER_ID", checkNull( emailRs.getString( "MEMBER_ID" ) ) );
					memberJson.put( "MEMBER_NAME", checkNull( emailRs.getString( "MEMBER_NAME" ) ) );
					memberJson.put( "MEMBER_TYPE", memberType );
					memberJson.put( "EMAIL_ID", checkNull( emailRs.getString( "EMAIL_ID" ) ) );
					membersList.add( memberJson );
				}
				// Each entity gets its own statement, so it is closed before the next row prepares
				// another.
				emailRs.close();
				emailRs = null;
				emailStmt.close();
				emailStmt = null;
			}
			BaseLogger.log( "3", userInfo, null, "membersList :==>" + membersList );
			jsonMembersArray = new JSONArray( membersList );
			BaseLogger.log( "3", userInfo, null, "jsonMembersArray :==>" + jsonMembersArray );
			membersJson.put( "MEMBERS", jsonMembersArray );
			BaseLogger.log( "3", userInfo, null, "members :==>" + membersJson );
			collabRs.close();
			collabRs = null;
			collabStmt.close();
			collabStmt = null;
		} 
		catch ( Exception e )
		{
			// Errors are only printed, so the caller receives whatever members were collected so
			// far, or an empty object with no MEMBERS key.
			System.err.println( "Exception :CollaborateNotificationEJB :getMembersEmailIDs :\n" + e.getMessage() );
		} 
		finally 
		{
			try 
			{
				if ( mConnection != null ) 
				{
					if ( emailStmt != null ) 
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
			catch( Exception e )
			{
				System.err.println( "Exception :CollaborateNotificationEJB :getMembersEmailIDs :\n" + e.getMessage() );
			}
		}
		// The result has the form {"MEMBERS":[{MEMBER_ID, MEMBER_NAME, MEMBER_TYPE, EMAIL_ID},
		// ...]}.
		return membersJson.toString();
	}

	@Override
	public String saveResponse( String postId, String userId, String parentResponseId,
			String responseText, UserInfoBean userInfo ) throws RemoteException, ITMException
	{
		Connection conn = null;
        ConnDriver mConnDriver = null;
        PreparedStatement mPstmt = null;
		// Stays -1 when the count query returns no row; the value is only logged and does not
		// decide whether the insert runs.
		int selCount = -1;
		String retString = "", selectQry = "", insertQry = "";
        try 
        {
        	mConnDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			conn = mConnDriver.getConnectDB( transDB );
			selectQry = "SELECT COUNT(*) FROM COLLAB_POST_RESPONSE WHERE REF_SER= ?" 
        			+ " AND REF_ID = ?";
        	BaseLogger.log( "3", userInfo, null, "selectQry :" + selectQry );
			mPstmt = conn.prepareStatement( selectQry );
			mPstmt.setString( 1, postId );
			mPstmt.setString( 2, parentResponseId );
            ResultSet rs = mPstmt.executeQuery();
            if( rs.next() )
            {
				selCount = rs.getInt( 1 );
				BaseLogger.log( "3", userInfo,null,"Total record found :" + selCount + ":");
            }
            rs.close();
            mPstmt.close();
            mPstmt = null;
            BaseLogger.log("3", userInfo, null, "...before ROW INSERTED...=>");
            insertQry = "INSERT INTO COMMENTS(REF_SER,REF_ID,COMM_TEXT,CHG_USER,CHG_DATE,CHG_TERM) VALUES(?, ?, ?, ?, ?, ?)";
            mPstmt = conn.prepareStatement( insertQry );
            mPstmt.setString( 1, postId );
            mPstmt.setString( 2, parentResponseId );
            mPstmt.setString( 3, responseText );
            mPstmt.setString( 4, userId );
            mPstmt.setTimestamp(5, new Timestamp( System.currentTimeMillis() ) );
            // The change terminal is always recorded as "SYSTEM", not taken from the caller.
            mPstmt.setString( 6, "SYSTEM" );
            int noOfRows = mPstmt.executeUpdate();
            mPstmt.close();
            mPstmt = null;
            BaseLogger.log("3", userInfo, null, "...ROW INSERTED...=>" + noOfRows);
            // An explicit commit is made, so the insert is not assumed to be auto-committed.
            conn.commit();
            // Success is reported only after the commit; any failure is thrown as an ITMException
            // instead.
            retString = "<Root><Detail>Success</Detail></Root>";
        } // end of try
		catch( SQLException ie )
		{
			BaseLogger.log("0",userInfo,null,"SQLException :DocumentHandlerEJB :saveComment:==>"+ie);
			ie.printStackTrace();
			throw new ITMException( ie );
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :DocumentHandlerEJB :saveComment :==>"+e);
			e.printStackTrace();
			throw new ITMException( e );
		}
        finally 
        {
			try
			{
				if ( conn != null ) 
				{
					if( mPstmt != null )
					{
						mPstmt.close();
						mPstmt = null;
					}
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException( e );
			}
        }
		return retString;
	}

	@Override
	public String sendMail(String mailFrom, String mailTo, String mailCC, String mailBody, UserInfoBean userInfo)
			throws RemoteException, ITMException
		{
			String retStr = "";
			try
			{
				BaseLogger.log("3", userInfo, null, "mailTo [ " + mailTo + " ]ccTo [" + mailCC + " ]");
				StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n" + "<Root>\r\n"
						+ "<Header></Header>\r\n" + "<Errors></Errors>\r\n");
				valueXmlString.append("<EMAIL_TYPE></EMAIL_TYPE>\r\n");
				valueXmlString.append("<ENTITY_CODE></ENTITY_CODE>\r\n");
				valueXmlString.append("<SUBJECT></SUBJECT>\r\n");
				// The sender code is turned into an office email address first; if the lookup
				// fails the MAIL_FROM element is left empty.
				valueXmlString.append("<MAIL_FROM><![CDATA[").append(getEmailAddr(mailFrom, userInfo)).append(
						"]]></MAIL_FROM>\r\n");
				// Values sit inside CDATA sections, so markup characters in addresses or the body
				// need no escaping.
				valueXmlString.append("<TO_ADD><![CDATA[").append(mailTo).append("]]></TO_ADD>\r\n");
				valueXmlString.append("<CC_ADD><![CDATA[").append(mailCC).append("]]></CC_ADD>\r\n");
				valueXmlString.append("<BODY_TEXT><![CDATA[").append(mailBody).append("]]></BODY_TEXT>\r\n");
				valueXmlString.append("</Root>\r\n");
				EMail email = new EMail();
				retStr = email.sendMail(valueXmlString.toString(), "ITM", userInfo);
			}
			catch (Exception e)
			{
				// Failures are logged and swallowed, so callers get an empty string rather than an
				// exception.
				BaseLogger.log("0", userInfo, null, "Exception: SocialEmailCompEJB : " + e.getMessage());
				e.printStackTrace();
			}
			return retStr;
		}

	/**
	 * It returns the corresponding mail-id of user code
	 * 
	 * @param fieldValue
	 * @param userInfo
	 * @return
	 */
	private String getEmailAddr(String fieldValue, UserInfoBean userInfo)
	{
		AppConnectParm appConnect = null;
		InitialContext ctx = null;
		DBAccessEJB dbAccess = null;
		String retEmailAddr = "";

		try
		{
			BaseLogger.log("3", userInfo, null, "inside getEmailAddr fieldValue = [" + fieldValue + "]");
			// A "$" is appended to the code before it is passed to DBAccessEJB.getEmailAddr.
			fieldValue += "$";
			appConnect = new AppConnectParm();
			// This context is created but is not used further in this method.
			ctx = new InitialContext(appConnect.getProperty());

			dbAccess = new DBAccessEJB();

			retEmailAddr = dbAccess.getEmailAddr("EMAIL_ID_OFF", "EMPLOYEE", "EMP_CODE", fieldValue, userInfo);

			BaseLogger.log( "3", userInfo, null, "retEmailAddr = [" + retEmailAddr + "]" );
			dbAccess = null;
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (ITMException e)
		{
			e.printStackTrace();
		}
		catch (NamingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns an empty string when any lookup step throws.
		return retEmailAddr;
	}

	/**
	 * True when userId matches the group's MODERATOR or OWNER, ignoring case; false when the group
	 * has no row.
	 */
	private boolean isApprover( String groupId, String userId, UserInfoBean userInfo ) throws ITMException
	{
		String moderator = "", owner = "";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		String transDB = userInfo.getTransDB();;
		try 
		{
			sql = "SELECT MODERATOR, OWNER "
					+ " FROM COLLAB_GROUPS "
					+ " WHERE GROUP_ID = ?";
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB( transDB );
			stmt = conn.prepareStatement( sql );
			stmt.setString( 1, groupId );
			rs = stmt.executeQuery();
			if ( rs.next() ) 
			{
				moderator = checkNull( rs.getString( "MODERATOR" ) );
				// The moderator is checked first and returns early, so OWNER is read only when the
				// user is not the moderator.
				if ( userId.equalsIgnoreCase( moderator ) ) 
				{
					BaseLogger.log( "3", userInfo, null, "isApprover[" + moderator + "]MODERATOR = userId[" + userId + "]" );
					return true;
				}
				owner = checkNull( rs.getString( "OWNER" ) );
				if ( userId.equalsIgnoreCase( owner ) ) 
				{
					BaseLogger.log( "3", userInfo, null, "isApprover[" + owner + "]OWNER = userId[" + userId + "]" );
					return true;
				}
			}
		} 
		catch ( SQLException e )
		{
			e.printStackTrace();
			throw new ITMException( e );
		}
		catch (Exception e)
		{
			// Errors other than SQLException are swallowed, and the method then reports the user
			// as not an approver.
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if( stmt != null )  
					stmt.close();
					stmt = null;
				if ( rs != null )
					rs.close();
					rs = null;
				if ( conn != null ) 
					conn.close();
					conn = null;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		BaseLogger.log( "2", userInfo, null, "Not an isApprover [" + userId + "]" );
		return false;
	}

	private String getCollabAttachments( String attachments, boolean isXML, UserInfoBean userInfo ) 
			throws RemoteException, Exception
	{
		StringBuffer strBuff = new StringBuffer();
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String selectQuery = "", docId = "", docName = "", docType = "", docUrl= "";
		String transDB = userInfo.getTransDB();

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB( transDB );
			String attachmentStr = checkNull( attachments );
			selectQuery = "SELECT * FROM DOC_CONTENTS"
					+ " WHERE DOC_ID IN ("+ getFormattedCSV( attachmentStr ) +" )";
			BaseLogger.log("3", userInfo, null, "getCollabAttachments : selectQuery : " + selectQuery );
			stmt = mConnection.prepareStatement( selectQuery );
			// An empty attachment string gives zero ids, yet getFormattedCSV still emits one "?"
			// placeholder, so exactly one parameter must be bound here to keep the placeholder
			// count equal to the bound count.
			String[] docIdArr = "".equalsIgnoreCase( attachmentStr ) ? new String[0] : attachmentStr.split( "," );
			if ( docIdArr.length == 0 )
			{
				stmt.setString( 1, "" );
			}
			else
			{
				for ( int cntr = 0; cntr < docIdArr.length; cntr++ )
				{
					stmt.setString( cntr + 1, checkNull( docIdArr[cntr] ) );
				}
			}
			rs = stmt.executeQuery();
			if( isXML )
			{  
				strBuff.append("<ATTACHMENTS>");
			}
			while(rs.next())
			{
				// DOC_ID, DOC_NAME and DOC_TYPE are trimmed without a null check, so a null in any
				// of them ends the method with an ITMException.
				docId = rs.getString( "DOC_ID" ).trim();
				docName = rs.getString( "DOC_NAME" ).trim();  
				docType = rs.getString( "DOC_TYPE" ).trim();
				docUrl = "";
				if( isXML )
				{
					strBuff.append(	"<ATTACHMENT id='" + docId + "'"
							+ "  type='" + docType + "'"
							+ "  url = '" + docUrl + "'"
							+ " >" 
							+ "<![CDATA["+ docName +"]]></ATTACHMENT>" ); 
				}
				else
				{
					// In the non-XML form, ids already held in extCollabContentsList are skipped;
					// each kept entry is written as "id:type~~", e.g. "D1:pdf~~D2:doc~~".
					if( !extCollabContentsList.contains( docId ) )
					{
						strBuff.append( docId + ":" + docType + "~~" );
					}
				}
			}
			if( isXML )
			{	
				strBuff.append("</ATTACHMENTS>");
			}
			BaseLogger.log("3", userInfo, null, "getCollabAttachments : ATTACHMENTS : " 
							+ strBuff.toString() );
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			if( stmt != null )
			{
				stmt.close();
				stmt = null;
			}			
		} 
		catch( ITMException itme )
		{
			BaseLogger.log("0", userInfo, null,"ITMException :CollaborateEJB :getCollabAttachments :==>");
			throw itme;
		} 
		catch( Exception e )
		{
			BaseLogger.log("0", userInfo, null,"Exception :CollaborateEJB :getCollabAttachments :==>");
  		 	throw new ITMException( e );
		} 
		finally 
		{
			try 
			{
				if ( mConnection != null ) 
				{
					if ( stmt != null ) 
					{
						stmt.close();
						stmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :CollaborateEJB :getCollabAttachments :\n" + e.getMessage() );
				throw new ITMException( e );
			}
		}
		return strBuff.toString();	
	}

	/**
	 * Splits on separator, trims each piece and drops empty ones; a null or empty input gives an
	 * empty list.
	 */
	private ArrayList<String> createArrayList( String collabAttachmentStr, String separator )
	{
		ArrayList<String> arrayList = new ArrayList<String>();
		if ( collabAttachmentStr != null && ( collabAttachmentStr.length() > 0 ) )
		{
			if ( collabAttachmentStr.indexOf( separator ) >= 0 )
			{
				// String.split takes a regular expression, so a separator with regex
				// metacharacters such as "|" needs escaping by the caller.
				String[] collabAttachmentArr = collabAttachmentStr.split( separator );
				String collabAttachment;
				for ( String trmInnerColl : collabAttachmentArr )
				{
					collabAttachment = trmInnerColl;
					collabAttachment = collabAttachment.trim();
					if ( !"".equalsIgnoreCase( collabAttachment ) )
					{
						arrayList.add( collabAttachment );
					}
				}
			}
			else
			{
				// With no separator present, the whole trimmed string becomes the single element.
				arrayList.add( collabAttachmentStr.trim() );
			}
		}
		BaseLogger.log( "2", null, null, "createArrayList arrayList[" + arrayList + "]" );
		return arrayList;
	}

	private String getFormattedCSV( String attachments )
	{
		StringBuffer attachmentCSV = new StringBuffer();
		if ( !"".equalsIgnoreCase( attachments ) )
		{
			String[] attachmentArr = attachments.split( "," );

			int len = attachmentArr.length;

			for ( int cntr = 0; cntr < len; cntr++ )
			{
				attachmentCSV.append( "?" );
				if ( cntr < ( len - 1 ) )
				{
					attachmentCSV.append( "," );
				}
			}
		}
		// With no ids the list would be "IN ( )", which is not valid SQL, so a single placeholder
		// is kept and the caller binds it.
		if ( "".equalsIgnoreCase( attachmentCSV.toString() ) )
		{
			attachmentCSV.append( "?" );
		}
		BaseLogger.log( "2", null, null, "getFormattedCSV :[" + attachmentCSV.toString() + "]" );
		return attachmentCSV.toString();
	}

	/**
	 * Treats both null and the literal text "null" as empty, and always returns a trimmed value.
	 */
	private String checkNull( String input )
	{
		if ( input == null || "null".equalsIgnoreCase( input ) )
		{
			input = "";
		}
		return input.trim();
	}
}
