/*
 * Creates and updates user task records in the transaction database named by the user info bean,
 * using Hibernate for the task row and plain JDBC or DBAccessEJB lookups for task codes,
 * transaction IDs, user names and email addresses. A new task gets its ID from the TRANSETUP
 * series, its type and code from the SFA task domain, a push notification to the assignee and an
 * email built from a MAIL_FORMAT template. A status change is saved first, then reported to the
 * task's creator by notification and email. Email bodies are filled by replacing #:name:#
 * placeholders with values from the task's JSON form. setUserInfo must be called before either
 * save method, since both read the database name and login code from it.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.UserTask;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskDao {

	/**
	 * Holds the database name and login code for every save, and is also handed to the mail and
	 * push-notification calls; both public save methods dereference it, so it must not be null.
	 */
	private UserInfoBean userInfo = null;
	private HttpServletRequest request = null;

	/**
	 * @return the userInfo
	 */
	public UserInfoBean getUserInfo() {
		return userInfo;
	}
	/**
	 * @param userInfo the userInfo to set
	 */
	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}
	/**
	 * Empty or blank input does nothing, and malformed JSON is rethrown as ITMException. A
	 * non-empty TRAN_ID loads and edits that existing row; otherwise a new task is built. The
	 * notification and email for a new task go out before the row is committed, so they are sent
	 * even if the later commit fails.
	 */
	public void saveOrUpdateUserTask(String userTaskDataJson) throws ITMException {
		BaseLogger.log("0", null, null,"in saveOrUpdateUserTask::"+userTaskDataJson);
		try { 
			JSONObject userTaskData = new JSONObject();
			if (userTaskDataJson!=null && userTaskDataJson.trim().length() > 0) {

				userTaskData = new JSONObject(userTaskDataJson);

				BaseLogger.log("0", null, null,"saveOrUpdateUserTask userTaskData :: "+userTaskData);

				String tranDB = userInfo.getTransDB();
				String loginCode = userInfo.getLoginCode();
				String tranId   = getJSObjValue(userTaskData,"TRAN_ID");
				UserTask userTask = null;
				BaseLogger.log("0", null, null,"saveOrUpdateUserTask:: tranId:"+tranId);
				SimpleDateFormat sdf = new SimpleDateFormat(new E12GenericUtility().getApplDateFormat()); 
				Date currDate = new Date();
				BaseLogger.log("0", null, null,"inside if UserTask is currDate==>"+currDate);


				// The change terminal recorded is the server host's own address, not the caller's.
				InetAddress ownIP = InetAddress.getLocalHost();
				String chgTerm = ownIP.getHostAddress();

				// getJSObjValue returns an empty string for a missing key, so a payload without
				// TRAN_ID takes the insert branch.
				if(tranId.length() > 0)	
				{

					userTask = getUserTask(tranId,tranDB);
					BaseLogger.log("0", null, null,"inside update task userTask==>"+userTask);

					userTask.setUserIdAssigned(getJSObjValue(userTaskData,"USER_ID__ASSIGNED"));
					userTask.setTaskDescr(getJSObjValue(userTaskData,"TASK_DESCR"));

					userTask.setCurrStatus(getJSObjValue(userTaskData,"CURR_STATUS"));
					userTask.setStatusDate(currDate);
					userTask.setChgDate(currDate);
					userTask.setChgTerm(chgTerm);
					userTask.setChgUser(loginCode);

				}
				else{

					userTask = new UserTask();
					// New tasks always use the SFA domain; the TASK table row for that domain
					// supplies the type and code.
					String taskDomain = "SFA";
					String expComplDate = getJSObjValue(userTaskData,"EXP_COMPL_DATE");
					HashMap<String, String>	typeCodeMap = getTaskDetails(taskDomain,tranDB);

					String taskType = typeCodeMap.get("TASK_TYPE");
					String taskCode = typeCodeMap.get("TASK_CODE");
					String TranId = generateTranId(loginCode,tranDB);

					userTask.setTranId(TranId);
					userTask.setTranDate(currDate);
					userTask.setUserId(loginCode);


					userTask.setAddUser(loginCode);
					userTask.setAddTerm(chgTerm);
					userTask.setAddDate(currDate);

					userTask.setTaskDescr(getJSObjValue(userTaskData,"TASK_DESCR"));
					userTask.setTaskType(taskType);
					userTask.setTaskDomain(taskDomain);
					userTask.setTaskCode(taskCode);
					userTask.setUserIdAssigned(getJSObjValue(userTaskData,"USER_ID__ASSIGNED"));

					userTask.setCurrStatus(getJSObjValue(userTaskData,"CURR_STATUS"));
					userTask.setStatusDate(currDate);
					userTask.setComplRemarks("");

					userTask.setRefSer(getJSObjValue(userTaskData,"REF_SER"));
					userTask.setRefId(getJSObjValue(userTaskData,"REF_ID"));

					userTask.setChgDate(currDate);
					userTask.setChgTerm(chgTerm);
					userTask.setChgUser(loginCode);

					String userName = getUserName(userTask.getAddUser(), tranDB);
					String assignedUserName  = getUserName(userTask.getUserIdAssigned(), tranDB);


					// Start Notification
					String notificationMsg = assignedUserName + " New task is assigned to you, by " +userName;
					sendNotification(userTask.getUserIdAssigned(), notificationMsg, loginCode);
					// End Notification

					// start email configure	
					String response = sendEmail(userTask ,tranDB, "USER_TASK_ASSIGN");
					BaseLogger.log("0", null, null," Task assigned sendEmail response:"+response);
				}

				BaseLogger.log("0", null, null,"inside saveOrUpdateUserTask if UserTask is userTask :"+userTask);
				// saveOrUpdate inserts or updates according to the entity's state. The session is
				// opened per call and closed only after the commit succeeds.
				Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
				Transaction tx = session.beginTransaction();  
				session.saveOrUpdate(userTask); 
				session.flush();	
				// Committing The Transactions To The Database 
				tx.commit(); 
				session.close();
			}
		} 

		catch (HibernateException e) {
			BaseLogger.log("0", null, null,"HibernateException inside saveOrUpdateUserTask:");
			BaseLogger.log("0", null, null, e.getMessage()); 
			throw new ITMException(e);
		}
		catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception inside saveOrUpdateUserTask:");
			BaseLogger.log("0", null, null, e.getMessage());
			throw new ITMException(e);
		}	

	}

	/**
	 * A blank or null tranId does nothing. Otherwise the status, status date and change audit
	 * fields are set to now, the row is updated and committed, and only then are the creator
	 * (addUser) notified and the USER_TASK_STATUS email sent. Every failure is rethrown as
	 * ITMException.
	 */
	public void updateUserTaskStatus(String tranId, String status) throws ITMException {

		BaseLogger.log("0", null, null,"in updateUserTaskStatus::tranId["+tranId+"],status["+status+"]");
		try { 
			if (tranId!=null && tranId.trim().length() > 0) {

				String tranDB = userInfo.getTransDB();
				String loginCode = userInfo.getLoginCode();
				UserTask userTask = getUserTask(tranId,tranDB);; 
				BaseLogger.log("0", null, null,"inside if UserTask is userTask :"+userTask);

				if(userTask!=null	)	
				{
					SimpleDateFormat sdf = new SimpleDateFormat(new E12GenericUtility().getApplDateFormat()); 

					Date currDate = new Date();
					BaseLogger.log("0", null, null,"updateUserTaskStatus:: currDate :"+currDate);


					InetAddress ownIP = InetAddress.getLocalHost();
					String chgTerm = ownIP.getHostAddress();


					userTask.setCurrStatus(status);
					userTask.setStatusDate(currDate);
					userTask.setChgDate(currDate);
					userTask.setChgTerm(chgTerm);
					userTask.setChgUser(loginCode);
				}
				BaseLogger.log("0", null, null,"after change userTask :"+userTask);
				Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
				Transaction tx = session.beginTransaction();  
				session.update(userTask); 
				session.flush();	
				// Committing The Transactions To The Database 
				tx.commit(); 
				session.close();

				// Notification
				String userName = getUserName(userTask.getAddUser(), tranDB);
				String assignedUserName  = getUserName(userTask.getUserIdAssigned(), tranDB);
				String notificationMsg = userName+", Task assigned to "+assignedUserName+" has been completed.";

				BaseLogger.log("0", null, null,"befor notification send userTask :"+userTask);

				sendNotification(userTask.getAddUser(), notificationMsg, loginCode);

				String response = sendEmail(userTask ,tranDB, "USER_TASK_STATUS");
				BaseLogger.log("0", null, null," sendEmail response:"+response);

			}
		} 

		catch (HibernateException e) {
			BaseLogger.log("0", null, null,"HibernateException inside updateUserTaskStatus:");
			BaseLogger.log("0", null, null, e.getMessage());
			throw new ITMException(e);
		}
		catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception inside updateUserTaskStatus:");
			BaseLogger.log("0", null, null, e.getMessage());
			throw new ITMException(e);
		}			}


	/**
	 * Parsing is delegated to E12GenericUtility, which applies the application's date format; the
	 * result is only logged here.
	 */
	public Date getDateObj(String dateStr) throws ITMException {

		E12GenericUtility e12Utility = new E12GenericUtility();
		Date dateObj =	e12Utility.getDateObject(dateStr);

		BaseLogger.log("2", null, null, "Date String :: [" +dateStr+" ] Date Object:" +dateObj);
		return dateObj;
	}

	/**
	 * Looks up the task by transaction ID with a bound HQL parameter and returns the first match,
	 * or null when nothing matches or Hibernate throws, since that exception is logged and not
	 * rethrown.
	 */
	private UserTask getUserTask(String tranId, String tranDB) {

		UserTask userTask = null;

		try { 
			Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
			Query query=session.createQuery("from UserTask where tranId = :tranId");  
			query.setParameter("tranId", tranId);
			List<UserTask> userTaskList=query.getResultList(); 
			System.out.println(" getUserTaskList : "+userTaskList);
			if (userTaskList.size() > 0) {
				userTask = userTaskList.get(0);
				BaseLogger.log("0", null, null," getUserTask userTask : "+userTask);
			}
		} catch (HibernateException e) {
			BaseLogger.log("0", null, null,"HibernateException : getUserTask ");
			BaseLogger.log("0", null, null, e.getMessage());
		}
		return userTask;
	}

	/**
	 * Returns TASK_TYPE and TASK_CODE for the domain. With several matching rows each one
	 * overwrites the map, so the last row read wins; with no rows, or on any exception, the map
	 * stays empty and callers get null from get. The connection is committed and closed in
	 * finally.
	 */
	private HashMap<String, String> getTaskDetails(String taskDomain, String transDB){
		HashMap<String, String> taskCodeArr = new HashMap<String, String>();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		Connection conn = null;
		try
		{	
			ConnDriver mConnDriver = new ConnDriver(); 
			conn = mConnDriver.getConnectDB(transDB);
			String sql = "SELECT TASK_TYPE,TASK_CODE FROM TASK WHERE TASK_DOMAIN = ?";
			pstm = conn.prepareStatement(sql);
			pstm.setString(1, taskDomain);
			rs = pstm.executeQuery(); 
			while(rs.next()) { 
				// checkNull turns SQL null or the text "null" into an empty string.
				taskCodeArr.put("TASK_TYPE", checkNull(rs.getString("TASK_TYPE")));
				taskCodeArr.put("TASK_CODE", checkNull(rs.getString("TASK_CODE")));
			}
			if(rs!= null)
			{
				rs.close();
				rs = null;
			}
			if(pstm!= null)
			{
				pstm.close();
				pstm = null;
			}
		} 
		catch (Exception e) 
		{
			System.out.println("StrgMeetDCRWizConf.getTaskDetails()["+ e.getMessage() + " ]");
		}
		finally {

			try {

				if (rs!= null) {
					rs.close();
					rs = null;
				}

				if (pstm!= null)
				{
					pstm.close();
					pstm = null;             
				}


				if(conn != null)
				{
					conn.commit();
					conn.close();
					conn = null;
				}
			}catch(SQLException e) {
				e.printStackTrace();
			}

		}
		return taskCodeArr;
	}

	/**
	 * Reads the series settings for the w_user_tasks window from TRANSETUP and asks
	 * TransIDGenerator for the next ID on the same connection. tranIdCol is never filled here and
	 * stays empty. Any exception is logged and an empty string is returned.
	 */
	private String generateTranId(String userId, String tranDB) {
		String presentationID="";
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		String transSql = "";
		String refSer = "";
		String tranIdCol = "";
		String keyString = "";

		Connection conn = null;
		ConnDriver mConnDriver = null;
		try{
			mConnDriver = new ConnDriver();
			conn =  mConnDriver.getConnectDB(tranDB);

			if (conn != null) {

				transSql = "SELECT REF_SER,TRAN_ID_COL,KEY_STRING FROM TRANSETUP WHERE TRAN_WINDOW  = 'w_user_tasks'";
				pStmt = conn.prepareStatement(transSql);
				rSet = pStmt.executeQuery();

				// Only the first matching TRANSETUP row is used; without one, refSer and keyString
				// stay empty.
				if(rSet.next()) {
					refSer = (rSet.getString("REF_SER") == null)?"":rSet.getString("REF_SER").trim();
					keyString = (rSet.getString("KEY_STRING") == null)?"":rSet.getString("KEY_STRING").trim();
				}
				BaseLogger.log("3", null, null, "refSer[" + refSer+ "]"+
						"tranIdCol["+ tranIdCol + "]"+
						"keyString["+ keyString + "]");
				TransIDGenerator tranIDGenerator = new TransIDGenerator("<Root></Root>", userId,
						CommonConstants.DB_NAME);
				presentationID = tranIDGenerator.generateTranSeqID(refSer,  tranIdCol, keyString, conn);
			} 	
		}catch(Exception exp){
			BaseLogger.log("0", null, null, "Exception In generateTranId......");
			exp.printStackTrace();
		}finally{
			try{
				if(rSet != null) {
					rSet.close();
					rSet.close();
				}
				if(pStmt != null) {
					pStmt.close();
					pStmt.close();
				}
				if(conn != null){
					conn.commit();
					conn.close();
					conn = null;
				}
			}catch(Exception expRsc){
				BaseLogger.log("0", null, null, "Exception In generateTranId...Finally...");
				expRsc.printStackTrace();
			}
			mConnDriver = null;
		}
		BaseLogger.log("2", null, null, "Return generateTranId......[" +presentationID+"]");
		return presentationID;
	}
	

	/**
	 * Returns "" when the object is null or lacks the key. String.valueOf turns numbers or
	 * booleans into their text form, so 5 becomes "5".
	 */
	private String getJSObjValue(JSONObject userTaskData, String key){

		String value="";
		if (userTaskData != null && userTaskData.has(key) ){
			try {
				value = String.valueOf(userTaskData.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
				BaseLogger.log("0", null, null, "UserTaskDao Exception :" +e);
			}

		}
		return value;
	}
	
	/**
	 * Looks up the MAIL_FORMAT row for formatCode, resolves its SEND_TO, COPY_TO and BLIND_COPY
	 * specs to addresses, fills the body template from the task JSON and passes an XML envelope to
	 * EMail.sendMail. Exceptions inside are only logged, so the method returns the fixed success
	 * text unless toJson gives null.
	 */
	private String sendEmail(UserTask userTask, String transDB, String formatCode) throws Exception {

		BaseLogger.log("3", null, null, "sendEmail :: userTask [" + userTask+"],formatCode["+formatCode+"]");
		String retString = "Success";
		EMail email =  new EMail();
		String to ="";
		String cc ="";
		String bcc ="";
		String sub ="";
		String body ="";
		String emailId ="";
		String CcEmailId ="";
		String BccEemailId ="";
		String copyToEmailId = "";
		
		Connection userConn = null;

		PreparedStatement pstmt = null;
		ResultSet rs  = null;
		try {

			JSONObject userTaskjsObj =userTask.toJson();

			BaseLogger.log("3", null, null, ". Sending email for "+ userTaskjsObj+" course.");

			if(userTaskjsObj==null){
				return "UserTask Send Mail Fail.";
			}
			  ConnDriver connDriver = new ConnDriver();

			userConn = connDriver.getConnectDB(transDB);

				String userSql = "SELECT SEND_TO,COPY_TO,BLIND_COPY,SUBJECT,BODY_TEXT FROM MAIL_FORMAT WHERE FORMAT_CODE = ? ";

				pstmt= userConn.prepareStatement(userSql);

				pstmt.setString(1, formatCode);
				rs = pstmt.executeQuery();
				// Without a matching format row, the recipient specs, subject and body all stay
				// empty.
				if(rs.next()) {

					to =checkNull(rs.getString("SEND_TO"));
					cc =checkNull(rs.getString("COPY_TO"));
					bcc =checkNull(rs.getString("BLIND_COPY"));
					sub =rs.getString("SUBJECT");
					body =rs.getString("BODY_TEXT");
				}

			// The specs are resolved before the statement and connection are closed, because
			// getTargetEmail opens its own lookups through DBAccessEJB.
			emailId = getTargetEmail(to, userTask, transDB);
			CcEmailId = getTargetEmail(cc, userTask, transDB);
			BccEemailId = getTargetEmail(bcc, userTask, transDB);

			// close connection
			pstmt.close();
			rs.close();
			userConn.close();
			
			//update email date in in user jsonObject for inserting current values in mail body
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");  

			// Using DateFormat format method we can create a string 
	        // representation of a date with the defined format.
	        String addDateFormated = sdf.format(userTask.getAddDate());
	        // Dates are reformatted as text, for example 05-Mar-2024 02:07:09 PM, so placeholders
	        // such as #:addDate:# show a readable value.
	        String statusDateFormated = sdf.format(userTask.getStatusDate());

	        //Set formated date String
	        userTaskjsObj.put("addDate", addDateFormated);
	        userTaskjsObj.put("statusDate", statusDateFormated);
	        	
			String userName = getUserName(userTask.getAddUser(), transDB);
			String assignedUserName = getUserName(userTask.getUserIdAssigned(), transDB);
	        // Adds display names to the JSON so templates can use #:userName:# and
	        // #:assignedUserName:#.
	        userTaskjsObj.put("userName", userName);
	        userTaskjsObj.put("assignedUserName", assignedUserName);
	        
			BaseLogger.log("3", null, null,  ". Sending email userTaskjsObj:: "+userTaskjsObj);
			BaseLogger.log("3", null, null,  "transDB:"+transDB);
			StringBuilder mailXmlData = new StringBuilder("<root>") ;

			mailXmlData.append("<TO_ADD><![CDATA["+ emailId +"]]></TO_ADD>");

			// CC and BCC elements are added only when the template row names a non-blank spec; TO
			// is always present, even if empty.
			if((cc!=null) && (cc.trim().length() > 0))
			{
				mailXmlData.append("<CC_ADD><![CDATA["+ CcEmailId +"]]></CC_ADD>");
			}
			if((bcc!=null) && (bcc.trim().length() > 0))
			{
				mailXmlData.append("<BCC_ADD><![CDATA["+ BccEemailId +"]]></BCC_ADD>");
			}
			mailXmlData.append("<SUBJECT><![CDATA["+ sub +"]]></SUBJECT>");
			mailXmlData.append("<MESSAGE><![CDATA["+ getFormatedEmailBody(body, userTaskjsObj) +"]]></MESSAGE>");

			mailXmlData.append("<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>");
			mailXmlData.append("<EMAIL_TYPE><![CDATA[page]]></EMAIL_TYPE>");

			mailXmlData.append("</root>");

			BaseLogger.log("3", null, null, "Send Email :mailXmlData:"+mailXmlData);

			String result =  email.sendMail(mailXmlData.toString(), null, userInfo);

			BaseLogger.log("3", null, null,result);
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "sendEmail:"+e);
		}
		finally {
			if (pstmt != null) {
				try {
					if (userConn != null) {
						userConn.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				}catch (SQLException e) {

				}
			}
		}
		return "mail send successfully";
	}


	/**
	 * Scans for "#:" markers left to right. For "Hi #:userName:#!" with userName "Ann", the marker
	 * is at 3, colFullName is "#:userName:#", colName is "userName", the body becomes "Hi Ann!"
	 * and the next search starts at 3 + 3 = 6. A name missing from the JSON is replaced by
	 * nothing. A start marker with no ":#" after it makes the substring calls throw, which is
	 * rethrown as ITMException.
	 */
	private String getFormatedEmailBody(String bodyTextData, JSONObject jsonObj) throws ITMException{
		BaseLogger.log("3", null, null, "getFormatedEmailBody::bodyTextData[" + bodyTextData+"]");
		String startFindStr = "#:";
		String endFindStr = ":#";
		String colFullName="";
		String colName="";
		String currColVal="";
		int currentIndex=0;
		int nextSearchIndex=0;
		try {

			if(bodyTextData!= null){
				while((currentIndex=bodyTextData.indexOf(startFindStr,nextSearchIndex)) != -1) {
					BaseLogger.log("3", null, null, nextSearchIndex);
					currColVal="";
					currentIndex = bodyTextData.indexOf(startFindStr,nextSearchIndex);
					String firstPart = bodyTextData.substring(0, currentIndex);
					String lastPart =  bodyTextData.substring(currentIndex, bodyTextData.length());
					colFullName =  lastPart.substring(0, lastPart.indexOf(endFindStr) + endFindStr.length());
					colName = colFullName.substring(startFindStr.length(), colFullName.lastIndexOf(endFindStr));
					BaseLogger.log("3", null, null, "colName :::" + colName);
					if(jsonObj.has(colName))
					{
						// Values are HTML-escaped because the message is sent as text/html.
						currColVal = escapeHtml(jsonObj.getString(colName));
					}
					BaseLogger.log("3", null, null, "currColVal["+ currColVal + "]");
					// Pattern.quote and Matcher.quoteReplacement keep regex characters in the
					// marker and $ or backslash in the value literal.
					bodyTextData = firstPart + (lastPart.replaceFirst(Pattern.quote(colFullName), Matcher.quoteReplacement(currColVal)));

					// Skipping past the inserted value stops a value that itself contains "#:"
					// from being treated as another placeholder.
					nextSearchIndex = currentIndex + currColVal.length() ;

					bodyTextData = bodyTextData.replaceAll("#TOMCATE_HOME#", CommonConstants.TOMCAT_HOME) ;

					BaseLogger.log("3", null, null,"Formatted bodyTextData"+ bodyTextData);
				}
			}
		}catch(Exception e) {
			BaseLogger.log("3", null, null,"Exception:"+ e);
			throw new ITMException(e);
		}
		BaseLogger.log("0", null, null,"getFormatedEmailBody::sending bodyTextData : "+bodyTextData);
		return bodyTextData;
	}


	/**
	 * Escapes the ampersand first so the entities added for the other characters are not escaped
	 * again.
	 */
	private String escapeHtml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * The push is sent on a new thread, so the caller returns at once and failures only reach the
	 * log. Recipient IDs of zero or one character are skipped, and a null recipient throws inside
	 * the thread, where it is logged.
	 */
	private void sendNotification(String to, String postData, String userCode) {

		BaseLogger.log("0", null, null,"send notification send to["+to+"], postData["+postData+"]");


		// Push notification is sent on a separate thread
		Thread thread = new Thread() 
		{
			public void run() 
			{
				try 
				{
					BaseLogger.log("0", null, null,"start notification send to["+to+"]");

					if(to.length() > 1){
						

						ArrayList<String> userIdsListArr = new ArrayList<String>();
						userIdsListArr.add(to);

						AppConnectParm appConnectParm = null;
						InitialContext context = null;
						PublishPushNotificationEJB notificationRemote = new PublishPushNotificationEJB();
						BaseLogger.log("0", null, null,"send notification userIdsListArr["+userIdsListArr+"]");


						appConnectParm = new AppConnectParm();
						context = new InitialContext(appConnectParm.getProperty());

						notificationRemote.invockPushNotification(postData, userCode, "T", "" , userIdsListArr, "", "", " " , userCode, 0, userInfo);
					}
				} catch (Exception ex) {
					BaseLogger.log("0", null, null,"Exception in thread while sending notification : "+ex);
				}
			}
		};
		thread.start();    
	}



	/**
	 * Single quotes in the code are doubled before it is put into the where clause. Returns the
	 * users.email_id value, or null when the lookup throws. A null code becomes the text "null".
	 */
	private String getEmailID(String  userCode, String transDB) {

		DBAccessEJB dbAccessEJB = new DBAccessEJB();

		String emailId = null;
		try {
			emailId = dbAccessEJB.getDBColumnValue(" users ", " email_id ", " code = '"+String.valueOf(userCode).replace("'", "''")+"'", transDB);
		} catch (RemoteException | ITMException e) {
			e.printStackTrace();
		}
		return emailId;
	}


	/**
	 * Same quoting as getEmailID, but reads users.name; returns null if the lookup throws.
	 */
	private String getUserName(String userCode,String transDB) {
		String userName = null;
		DBAccessEJB dbAccessEJB = new DBAccessEJB();
		try {
			
			userName = dbAccessEJB.getDBColumnValue(" users ", "name"," code = '"+String.valueOf(userCode).replace("'", "''")+"'", transDB);

		} catch (RemoteException | ITMException e) {
			e.printStackTrace();
		}
		return userName;
	}

	/**
	 * Null or the text "null" in any case becomes "", and anything else is trimmed, so the result
	 * is never null.
	 */
	private String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}

	/**
	 * Reads employee.report_to for the given employee code, using the same quote doubling; returns
	 * null if the lookup throws.
	 */
	private String getReporting(String userCode, String transDB) {

		String reportTo = null;

		DBAccessEJB dbAccessEJB = new DBAccessEJB();
		try {
			reportTo= dbAccessEJB.getDBColumnValue(" employee ", "report_to", " emp_code = '"+String.valueOf(userCode).replace("'", "''")+"'", transDB);

		} catch (RemoteException | ITMException e) {
			e.printStackTrace();
		}
		return reportTo;
	}

	private static boolean isValidEmail(String email) 
	{ 
		String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\." +
				"[a-zA-Z0-9_+&*-]+)*@" +
				"(?:[a-zA-Z0-9-]+\\.)+[a-z" +
				"A-Z]{2,7}$"; 

		Pattern pat = Pattern.compile(emailRegex); 
		if (email == null) {
			return false;
		}
		return pat.matcher(email).matches(); 
	}

	/**
	 * Turns a template recipient spec into addresses. Keywords name the task creator, the assignee
	 * or the assignee's report_to employee; a comma list resolves each entry recursively; anything
	 * else is kept only if it is a valid address. An empty spec gives "". Callers pass values
	 * already through checkNull, so target is never null.
	 */
	private String getTargetEmail(String target, UserTask userTask , String transDB) {
		String targetEmail = "";
		if(target.length() > 0) {
			if("userId".equalsIgnoreCase(target) || "user_id".equalsIgnoreCase(target)) {
				targetEmail = getEmailID(userTask.getUserId(), transDB);
			}else if("userIdAssigned".equalsIgnoreCase(target) || "user_id__assigned".equalsIgnoreCase(target)) {
				targetEmail = getEmailID(userTask.getUserIdAssigned(), transDB);
			}else if("reportTo".equalsIgnoreCase(target) || "report_to".equalsIgnoreCase(target)) {
				String reportTo = checkNull(getReporting(userTask.getUserIdAssigned(), transDB));
				targetEmail = getEmailID(reportTo, transDB);
			}else if(target.indexOf(",") != -1){
				BaseLogger.log("3", null, null, "getTargetEmail multiple tagets["+target+"]");
				// Entries are not trimmed, so in "userId, reportTo" the second entry is "
				// reportTo", which matches no keyword and is checked as a literal address.
				String[] targets = target.split(",");
				ArrayList<String> targetEmails = new ArrayList<String>();
				for(String _target: targets) {
					targetEmails.add(getTargetEmail(_target,userTask,transDB));
				}
				targetEmail = targetEmails.toString();
				targetEmail= targetEmail.replace("[", "").replace("]", "");

				BaseLogger.log("3", null, null, "getTargetEmail multiple targetEmails["+targetEmails+"]"+"targetEmail["+targetEmail+"]");
				return targetEmail;
			}
			else {
				// A literal spec that fails the pattern gives an empty address rather than an
				// error.
				if(isValidEmail(target)) {
					targetEmail = target;
				}else {
					targetEmail = "";
				}
			}
		}
		return targetEmail;
	}

}
