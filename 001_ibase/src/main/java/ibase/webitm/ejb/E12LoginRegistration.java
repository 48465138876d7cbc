/*
 * Handles self-service sign-up and account setup for rows in USER_REGISTRATION. Registration
 * inserts a row with a generated password. When a mobile number is given it also stores an OTP,
 * and when an email is given it mails a verification link. Login matches email plus the stored
 * PASS_WD_SHA value. Later calls set the password and a generated USER_ID, either by email or by
 * contact number, and then fill in business details. CreateNewUser turns an invited user into a
 * USERS account on the "Driver" connection, may create an employee, supplier, customer or sales
 * person row on the bean's data source, and copies the USERS row there. Most public methods print
 * and swallow exceptions, so the caller reads the outcome from the valid flag on the returned
 * E12RegistrationBean.
 */
package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.ejb.E12SMSComp;
import ibase.system.config.ConnDriver;
import ibase.system.config.ConnParams;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.E12EmpUsrSp;
import ibase.webitm.bean.E12RegistrationBean;
import ibase.webitm.utility.ITMException;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.Stateless;

import org.json.simple.JSONObject;

/**
 * Stateless session bean. Every method that uses JDBC directly opens a fresh connection through
 * ConnDriver on each call. Nothing shown keeps per-caller state between calls, so any bean
 * instance can serve any request.
 */
@Stateless
public class E12LoginRegistration extends ValidatorEJB implements E12LoginRegistrationLocal,E12LoginRegistrationRemote
{
	private String siteTranDB = "DEFAULT";

	/**
	 * Checks the bean's email and password value against USER_REGISTRATION and returns the same
	 * bean with valid set, plus USER_NAME on a match. The password value from getPassWdSha() is
	 * compared with the PASS_WD_SHA column exactly as given; no hashing is done here.
	 */
	@Override
	public E12RegistrationBean getLoginActionDetail(E12RegistrationBean e12RegistrationBean) throws RemoteException,ITMException 
	{
		System.out.println(" In E12LoginRegistration Method getLoginActionDetail ");

		String sql = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection conn = null; ConnDriver connDriver = new ConnDriver(); 

		String emailId = "";
		String password = "";

		try {
			// The data source comes from the bean itself, so the caller must fill
			// getDataSourceName() before calling, or the connect step fails and the bean comes
			// back with valid untouched.
			conn = connDriver.getConnectDB(e12RegistrationBean.getDataSourceName()); connDriver = null;
			emailId = e12RegistrationBean.getEmailId();
			password = e12RegistrationBean.getPassWdSha();
			System.out.println("emailId :" + emailId);

			// Both columns must match in the same row. A right email with a wrong value still
			// counts as not registered, and the two cases are not told apart.
			sql = "SELECT EMAIL_ID,PASS_WD_SHA,USER_NAME FROM USER_REGISTRATION WHERE EMAIL_ID = ? and PASS_WD_SHA = ? ";

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, emailId);
			pstmt.setString(2, password);
			rs = pstmt.executeQuery();
			// Only the first matching row is used. If duplicate rows exist for one email and
			// value, the USER_NAME comes from whichever row the database returns first.
			boolean isUserRegisterd = rs.next();
			if (!isUserRegisterd) {
				System.out.println("Sorry, you are not a registered user! Please sign up first");
				e12RegistrationBean.setValid(false);
			} else if (isUserRegisterd) {
				e12RegistrationBean.setUserName(rs.getString("USER_NAME"));
				e12RegistrationBean.setValid(true);
			}

		} catch (Exception e) {
			// An exception here skips both setValid calls, so valid keeps whatever value the
			// caller put in the bean.
			e.printStackTrace();
		} finally {
			// The result set and statement are closed only inside the conn != null check. That is
			// enough, because neither can exist without a connection having been opened first.
			try {
				if (conn != null) {
					if (rs != null) rs.close(); rs = null;
					if (pstmt != null) pstmt.close(); pstmt = null;
					conn.close(); conn = null;
				}
				conn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Log In failed: An Exception has occurred! In :getLoginActionDetail() : " + d.getMessage());
			}
		}
		return e12RegistrationBean;
	}

	/**
	 * Guards sign-up. If the email or the contact number already appears in USER_REGISTRATION,
	 * valid is set false and nothing is inserted. Otherwise createNewUserRegistration is called,
	 * and its verification type and the user name are put on the bean with valid true.
	 */
	@Override
	public E12RegistrationBean getUserExist(E12RegistrationBean e12RegistrationBean) throws RemoteException, ITMException 
	{
		System.out.println(" In E12LoginRegistration Method getLoginActionDetail ");

		String sql = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection authConn = null;
		ConnDriver connDriver = new ConnDriver();

		String emailId = "";
		String userName = "";
		String lastName = "";
		String mobileNo = "";
		String dataSourceName = "";
		String tranID = ""; 

		try {
			authConn = connDriver.getConnectDB(e12RegistrationBean.getDataSourceName());
			connDriver = null;
			emailId = e12RegistrationBean.getEmailId();
			userName = e12RegistrationBean.getUserName();
			lastName = e12RegistrationBean.getLastName();
			mobileNo = e12RegistrationBean.getContactNo();
			dataSourceName = e12RegistrationBean.getDataSourceName();
			tranID = e12RegistrationBean.getTranID();
			System.out.println("emailId :" + emailId);			

			// First of two independent existence checks. Its result is kept only as a boolean, so
			// the result set is replaced by the next query.
			sql = "SELECT EMAIL_ID FROM USER_REGISTRATION WHERE EMAIL_ID = ? ";

			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, emailId);
			rs = pstmt.executeQuery();
			boolean isEmailRegisterd = rs.next();

			// Second check, on CONTACT_NO. Example: a new email with a mobile number already used
			// by another row still gives isContactNoRegisterd true, so the sign-up is refused.
			sql = "SELECT CONTACT_NO FROM USER_REGISTRATION WHERE CONTACT_NO = ? ";

			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, mobileNo);
			rs = pstmt.executeQuery();
			boolean isContactNoRegisterd = rs.next();

			// Either match alone is enough to refuse. Email found and number not found gives valid
			// false, and so does the reverse.
			if (isEmailRegisterd || isContactNoRegisterd) {
				System.out.println("Registered user!");
				e12RegistrationBean.setValid(false);
			}else if(!isEmailRegisterd || !isContactNoRegisterd){
				System.out.println("Create New User if user is not registered");
				// createNewUserRegistration opens and commits on its own connection. The insert is
				// therefore committed no matter what happens later on authConn, which only ran
				// reads here.
				String verificationType = createNewUserRegistration(userName, lastName, mobileNo, emailId, dataSourceName, tranID);
				System.out.println("verification type of User which doing new registration" + verificationType);
				e12RegistrationBean.setValid(true);
				// Holds "OTP", "EMAIL", "ALL" or null, as decided inside createNewUserRegistration
				// from which of mobile number and email were given.
				e12RegistrationBean.setVerificationType(verificationType);
				System.out.println("E12LoginRegistration===>" + e12RegistrationBean);
				e12RegistrationBean.setUserName(userName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (authConn != null) {
					if (rs != null) rs.close(); rs = null;
					if (pstmt != null) pstmt.close(); pstmt = null;
					authConn.close(); authConn = null;
				}
				authConn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Log In failed: An Exception has occurred! In :getUserExist() : " + d.getMessage());
			}
		}
		return e12RegistrationBean;
	}

	/**
	 * Inserts one USER_REGISTRATION row and starts verification. It returns "OTP" when only a
	 * mobile number was given, "EMAIL" when only an email was given, "ALL" when both were given,
	 * and null when neither was given or the work failed before any type was set.
	 */
	@Override
	public String createNewUserRegistration(String userName,String lastName,String mobileNo,String emailId,String dataSourceName,String tranID) throws RemoteException, ITMException 
	{
		System.out.println("in createNewUserRegistration ");
		String sql = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection authConn = null; ConnDriver connDriver = new ConnDriver(); ArrayList<String> mailInfo = null;

		String password = "";
		String status = "1";
		int count = 0;
		String uri = "";
		String otpValue = null;
		String verificationType = null;
		CommonDBAccessEJB commonDBAcess = new CommonDBAccessEJB();

		try {
			System.out.println("dataSourceName :" + dataSourceName + "=== emailId :"+ emailId + "==== userName :" + userName + "---- LastName :"+ lastName);

			// An OTP is generated only for a non-empty mobile number. Otherwise otpValue stays
			// null, and that null is what the OTP column receives.
			if(checkNull(mobileNo).length()>0)
			{
				System.out.println("emailId in E12Login to check length"+emailId);
				otpValue = commonDBAcess.generateOTP(userName);
				System.out.println("OTP Value For user registration"+otpValue);

			}

			System.out.println("dataSourceName :" + dataSourceName + "=== emailId :"+ emailId + "==== userName :" + userName + "---- LastName :"+ lastName+"===otpVlaue:"+otpValue+"==mobileNo:"+mobileNo);
			// The connection is opened after OTP generation, so a failure in generateOTP leaves no
			// connection to clean up.
			authConn = connDriver.getConnectDB(dataSourceName); connDriver = null;
			// The same date is written to CREATE_DATE, VERIFY_DATE and REG_DATE, so all three
			// start equal.
			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());
			System.out.println("currentDate :" + currentDate);
			// The generated value is stored in PASS_WD_SHA and is also sent as the token in the
			// email link, so the link carries exactly what the row holds. getNewPwd throws on a
			// null user name, which ends here with null returned and no row inserted.
			password = getNewPwd(userName);

			// STATUS is written as the fixed value "1", and TRAN_ID is the caller's value as
			// given.
			sql = "INSERT INTO  USER_REGISTRATION (EMAIL_ID,USER_NAME,STATUS,PASS_WD_SHA,LAST_NAME,CREATE_DATE,VERIFY_DATE,REG_DATE, CONTACT_NO, OTP, TRAN_ID) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			System.out.println("sql to insert otp value" + sql);
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, emailId); 
			pstmt.setString(2, userName);
			pstmt.setString(3, status);
			pstmt.setString(4, password);
			pstmt.setString(5, lastName);
			pstmt.setDate(6, currentDate);
			pstmt.setDate(7, currentDate);
			pstmt.setDate(8, currentDate);
			pstmt.setString(9, mobileNo);
			pstmt.setString(10, otpValue);
			pstmt.setString(11, tranID);
			System.out.println("pstmt in userRegister" + pstmt);

			UserInfoBean userInfo = new UserInfoBean();

			if(checkNull(dataSourceName).trim().length()>0)
			{
				userInfo.setTransDB(dataSourceName);
				System.out.println("datasourcename in if=="+userInfo);
			}else{
				userInfo.setTransDB("Driver");
				System.out.println("datasourcename in else=="+userInfo);
			}
			// Mail is sent only after a row was inserted and committed. A failed insert therefore
			// never sends a link for a row that does not exist.
			count = pstmt.executeUpdate();
			System.out.println("count :" + count);
			if (count > 0) {
				authConn.commit();
				// The first type decision: a stored OTP marks this registration as "OTP". The
				// email step below may overwrite it.
				if(checkNull(otpValue).length()>0)
				{
					verificationType="OTP";
					System.out.println("In verification type OTP function" + otpValue); 
					System.out.println("OTP vlaue in if "+otpValue);

					E12SMSComp e12smsComp = new E12SMSComp();  
					System.out.println("e12smsComp==>" + e12smsComp); 

					String formatCode = "USER_FORMAT";
					String xtraParams = "loginCode=userCode~~loginEmpCodeuserCode";

					StringBuffer valueXmlString = new StringBuffer(
							"<?xml version=\"1.0\"?>\r\n" )
							.append( "<Root>\r\n" )
							.append( "<Header></Header>\r\n" )
							.append( "<Errors></Errors>\r\n" );
					valueXmlString.append("<Detail1 objName = 'user_authenticate'>\r\n");
					valueXmlString.append("<code>").append("<![CDATA[").append("entityCode").append("]]>").append("</code>\r\n");
					valueXmlString.append("<verfnCode>").append("<![CDATA[").append(otpValue).append("]]>").append("</verfnCode>\r\n");
					valueXmlString.append( "</Detail1>\r\n" );
					valueXmlString.append( "</Root>\r\n" );

					String outputXml = "";

				}

				// An email overwrites the type with "EMAIL". Because of this order, a registration
				// with both values reaches "ALL" only through the combined check further down.
				if(checkNull(emailId).length()>0)
				{
					verificationType="EMAIL";
					System.out.println("In verification type Email function" + emailId); 
					mailInfo = new ArrayList<String>();
					mailInfo.add(emailId);
					mailInfo.add("E12Registration verify your email address");
					// Each query parameter is URL-encoded with CommonConstants.ENCODING. lastName
					// goes through checkNull, so a null surname becomes an empty parameter.
					// verificationType in the link is always "EMAIL" here, because it was set just
					// above, even when the method later returns "ALL".
					uri = CommonConstants.TOMCAT_HOME+"/ibase/E12Registration/jsp/Verification.jsp?mailid="+URLEncoder.encode(emailId, CommonConstants.ENCODING)+"&token="+URLEncoder.encode(password, CommonConstants.ENCODING)+"&fName="+URLEncoder.encode(userName, CommonConstants.ENCODING)+"&lName="+URLEncoder.encode(checkNull(lastName), CommonConstants.ENCODING)+"&verificationType="+verificationType+"";
					System.out.println("In uri of e12Loginregistration for redirect in Verification" + emailId); 
					// The URL is put into an inline-styled anchor so that it shows as a button in
					// HTML mail. sendMail sends the message as text/html.
					uri = "<a href="+uri+" style=\" background-color: #555;color: #fff;padding: 5px 10px;text-align: center;text-decoration: none;display: inline-block;\">Verify Email</a>";
					// The user name is escaped with escapeXml before it goes into the HTML body.
					// The body is then wrapped in CDATA by sendMail, with the subject and
					// recipient taken from the first two list slots.
					mailInfo.add("<p>Welcome "+E12GenericUtility.escapeXml(userName)+",</p> <p>Please click on below button to verify your email address.</p>"+uri+"<p>Thanks, <br></br> Acme Support </p>");
					sendMail(mailInfo);
				}

				if(checkNull(otpValue).length()>0 && checkNull(emailId).length()>0)
				{
					System.out.println("In verification type all function OTPValue==>"+otpValue+"emailId==>" + emailId);
					verificationType="ALL";
				}
				System.out.println(" user insertated  Succefully in EJB");

			} else {
				// Zero inserted rows leads to a rollback, no mail, and a null return.
				authConn.rollback();
			}
		}

		catch (Exception e) 
		{
			// Exceptions are swallowed. The return value is whatever type had already been set, so
			// a failure while building or sending the mail can still return "EMAIL".
			e.printStackTrace();
		} finally {
			try {
				if (authConn != null) {
					if (rs != null) rs.close(); rs = null;
					if (pstmt != null) pstmt.close(); pstmt = null;
					authConn.close(); authConn = null;
				}
				authConn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in :E12LoginRegistration: createNewUserRegistration():" + d.getMessage());
			}
		}
		return verificationType;
	}	

	/**
	 * Get the new password for user
	 */
	private String getNewPwd(String user) throws BaseException
	{
		// Derives the initial password from the user's enterprise setting. The enterprise comes
		// from USERS.ENTERPRISE for CODE = user, or, when that is empty, from the SITE row of the
		// user's default site. PASSWORD_COMPLEXITY for that enterprise then decides between a
		// numeric and a mixed format.
		String newPwd = new String();
		try 
		{

			String passWdComplexity = "";

			BaseLogger.log("3", null, null, "In E12LoginRegistration getNewPwd CODE:[" + user + "]");

			CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
			// Single quotes in the user code are doubled because the code is placed directly into
			// a literal WHERE clause rather than bound as a parameter.
			String transDB = commonDBAccessEJB.getDBColumnValue("USERS", "TRANS_DB", "WHERE CODE = '" + user.replace("'", "''") + "'"); //getting the Trans DB Value from Users Table ;
			BaseLogger.log("3", null, null, "In E12LoginRegistration getNewPwd TRANS_DB:[" + transDB + "]");

			String enterprise = commonDBAccessEJB.getDBColumnValue("USERS", "ENTERPRISE", "WHERE CODE = '" + user.replace("'", "''") + "'");  //getting the Enterprise Value from Users Table 
			BaseLogger.log("3", null, null, "In E12LoginRegistration getNewPwd ENTERPRISE against CODE:[" + enterprise + "]");

			// The fallback is used only when ENTERPRISE is empty or null. It looks up the default
			// site in USERS and then the site's enterprise in the user's TRANS_DB.
			if("".equals(E12GenericUtility.checkNull(enterprise)))
			{
				String siteCode = commonDBAccessEJB.getDBColumnValue("USERS", "SITE_CODE__DEF", "WHERE CODE = '" + user.replace("'", "''") + "'");  //getting the SITE_CODE Value from Users table 
				BaseLogger.log("3", null, null, "In E12LoginRegistration getNewPwd SITE_CODE against CODE:[" + siteCode + "]");

				enterprise = commonDBAccessEJB.getDBColumnValue("SITE", "ENTERPRISE", "WHERE SITE_CODE = '" + siteCode + "'",transDB);  //getting the ENTERPRISE Value from SITE table 
				BaseLogger.log("3", null, null, "In E12LoginRegistration getNewPwd ENTERPRISE against SITE_CODE:[" + enterprise + "]");
			}

			// Any value other than "1", including empty or null when no enterprise row exists,
			// falls through to the mixed-format branch below.
			passWdComplexity = commonDBAccessEJB.getDBColumnValue("ENTERPRISE", "PASSWORD_COMPLEXITY", "WHERE ENTERPRISE = '" + enterprise + "'", transDB); //getting the Password_complexity Value from Enterprise Table ;
			BaseLogger.log("3", null, null, "In getNewPwd E12LoginRegistration PASSWORD_COMPLEXITY against  ENTERPRISE:[" + passWdComplexity + "]");

			if ("1".equals(passWdComplexity)) 
			{	
				// nextInt(9000) yields 0 to 8999, and adding 1000 gives a four-digit number from
				// 1000 to 9999. The numbers are added before the "" turns the result into a
				// string.
				newPwd = new SecureRandom().nextInt(9000) + 1000 + "";
			} 
			else
			{
				// Example for user "john": the length is 4, so the split point is 2. "hn" becomes
				// "HN" and "jo" stays "jo", giving "HNjo", and a random double such as
				// "0.7316284519023" is then appended.
				newPwd =  user.substring(user.length() / 2).toUpperCase();
				newPwd +=  user.substring(0, user.length() / 2).toLowerCase();
				newPwd +=  new SecureRandom().nextDouble()+"";
			}
			System.out.println("newPwd generated, length =[" + newPwd.length() + "]");
			// Spaces are removed before the length check, so the cap applies to the final text.
			newPwd = newPwd.replaceAll(" ", "") ;
			// Only values over 16 characters are shortened, and they are cut to their first 15.
			// Example: "HNjo0.7316284519023" has 19 characters and becomes "HNjo0.731628451". A
			// value of exactly 16 characters is kept whole.
			if(newPwd.length() > 16){
				newPwd = newPwd.substring(0,15);
			}

			return newPwd;
		} 
		catch (Exception e) 
		{
			System.out.println("Exception :CommonDBAccessEJB :getNewPwd :==>\n" + e );
			// Every failure, including a null user, is rethrown as BaseException.
			// createNewUserRegistration catches it and returns before any insert.
			throw new BaseException(e);
		}
	}

	/**
	 * mailInfo must hold the recipient, the subject and the HTML body at indexes 0, 1 and 2. The
	 * get calls run before the try block, so a shorter list throws IndexOutOfBoundsException to
	 * the caller instead of being logged.
	 */
	public void sendMail(ArrayList<String> mailInfo)  // it sends the mail to user to verify their response 
	{
		StringBuffer commInfo = new StringBuffer();
		commInfo.append("<ROOT>");
		commInfo.append("<MAILINFO>");
		System.out.println("Mail information....");
		commInfo.append("<TO_ADD>").append("<![CDATA[" + mailInfo.get(0) + "]]>").append("</TO_ADD>");
		commInfo.append("<SUBJECT>").append("<![CDATA[" + mailInfo.get(1) + "]]>").append("</SUBJECT>");
		commInfo.append("<BODY_TEXT>").append("<![CDATA[" + mailInfo.get(2) + "]]>").append("</BODY_TEXT>");
		// The content type is fixed to text/html, so the body from createNewUserRegistration is
		// rendered with its anchor button.
		commInfo.append("<MESSAGE_TYPE>").append("<![CDATA[text/html]]>").append("</MESSAGE_TYPE>");
		commInfo.append("</MAILINFO>");
		commInfo.append("</ROOT>");
		EMail email = new EMail();
		try
		{
			System.out.println(" calling sendMail method() form E12LoginRegistration.createNewUserRegistration");
			// Send failures are printed and not rethrown. createNewUserRegistration therefore
			// cannot tell whether the mail went out.
			email.sendMail(commInfo.toString(), "ITM");
			System.out.println(" ******** Email send succesfully for E12Registration. createNewUserRegistration ***********");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception :E12LoginRegistration  " + e.getMessage());
		}
		email = null;
	}

	/**
	 * Sets a new password and a newly generated USER_ID on the registration row for the bean's
	 * email, and returns the row's TRAN_ID on the bean. valid is true only when at least one row
	 * was updated.
	 */
	@Override
	public E12RegistrationBean updatePassordUsingEmail(
			E12RegistrationBean e12RegistrationBean) throws RemoteException,ITMException 
	{
		System.out.println("in updatePassord Using EMAIL ");

		String sql = ""; 
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection authConn = null;
		ConnDriver connDriver = new ConnDriver();
		int count = 0;

		String emailId = "";
		String password = "";
		String userName = "";
		String tranId = "";

		try {
			System.out.println("in try field of updatePassord Using Email");
			emailId = e12RegistrationBean.getEmailId();
			password = e12RegistrationBean.getPassWdSha();
			userName = e12RegistrationBean.getUserName();
			authConn = connDriver.getConnectDB(e12RegistrationBean.getDataSourceName());
			connDriver = null;

			RegistrationProcess regstProcces =  new RegistrationProcess();

			// TRAN_ID is read first, so the caller gets it back even though the UPDATE below does
			// not change it. If there is no row, tranId stays "".
			sql = "Select * from USER_REGISTRATION where EMAIL_ID= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,emailId);
			rs = pstmt.executeQuery();
			if (rs.next()) {

				tranId = checkNull(rs.getString("TRAN_ID")).trim();


			}
			// The statement and result set are closed here because pstmt is reused for the UPDATE.
			// The finally block then closes only the last statement.
			pstmt.close();
			rs.close();

			sql = "UPDATE USER_REGISTRATION SET PASS_WD_SHA= ? , USER_ID = ?   WHERE EMAIL_ID= ?";
			pstmt = authConn.prepareStatement(sql);
			// The user id comes from RegistrationProcess.generateTranId, using the
			// "w_registration" key, the upper-cased user name and this same connection. The result
			// is upper-cased again. A null user name throws here and the update is skipped.
			String usrId=regstProcces.generateTranId("w_registration", userName.toUpperCase(), "",authConn);		
			usrId= usrId.toUpperCase();
			pstmt.setString(1, password);
			pstmt.setString(2, usrId);
			pstmt.setString(3, emailId);
			System.out.println("pstmt updatePassord Using Email");

			count = pstmt.executeUpdate();
			System.out.println("count :" + count);
			// Zero updated rows, for example an email with no registration row, causes a rollback
			// and valid false.
			if (count != 0) {
				authConn.commit();
				e12RegistrationBean.setValid(true);
				System.out.println("Update Password Successfully");
			} else {
				authConn.rollback();
				e12RegistrationBean.setValid(false);
				System.out.println("RollBack Update Password");
			}
			// Set on both paths, so an unknown email comes back with an empty TRAN_ID and valid
			// false.
			e12RegistrationBean.setTranID(tranId);

		} catch (Exception e) {
			// An exception leaves valid and TRAN_ID as the caller set them.
			e.printStackTrace();
		} finally {
			try {
				if (authConn != null) {
					if (rs != null) rs.close(); rs = null;
					if (pstmt != null) pstmt.close(); pstmt = null;
					authConn.close(); authConn = null;
				}
				authConn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in :E12LoginRegistration : updatePassord():" + d.getMessage());
			}
		}

		return e12RegistrationBean;
	}

	/**
	 * Same as the email variant, but keyed on CONTACT_NO. It also copies the row's stored OTP to
	 * the bean. No comparison against that OTP happens in this method.
	 */
	@Override
	public E12RegistrationBean updatePassordUsingOTP(E12RegistrationBean e12RegistrationBean) throws RemoteException,ITMException 
	{
		System.out.println("in updatePassord Using OTP");

		String sql = ""; 
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection authConn = null;
		ConnDriver connDriver = new ConnDriver();
		int count = 0;

		String contactNo = ""; 
		String password = "";
		String userName = "";
		String otpValue = "";
		String tranId = "";
		try {

			System.out.println("in try field of updatePassord Using OTP");
			contactNo = e12RegistrationBean.getContactNo();
			password = e12RegistrationBean.getPassWdSha();
			userName = e12RegistrationBean.getUserName();
			System.out.println("in updatePassword Using OTP getting contactNo==>"+contactNo+", userName===>"+userName);
			authConn = connDriver.getConnectDB(e12RegistrationBean.getDataSourceName());
			connDriver = null;

			RegistrationProcess regstProcces =  new RegistrationProcess();

			sql = "Select * from USER_REGISTRATION where CONTACT_NO= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,contactNo);
			rs = pstmt.executeQuery();
			// If no row has this contact number, both otpValue and tranId stay "" and are still
			// set on the bean below.
			if (rs.next()) {

				otpValue = checkNull(rs.getString("OTP")).trim();
				tranId = checkNull(rs.getString("TRAN_ID")).trim();
			}
			pstmt.close();
			rs.close();
			System.out.println("in updatePassword Using OTP getting otpValue==>"+otpValue);
			// These values are copied before the UPDATE, so they reach the bean even when the
			// update later changes nothing or throws.
			e12RegistrationBean.setOtpValue(otpValue);
			e12RegistrationBean.setTranID(tranId);
			// Every row sharing the contact number is updated. A count above 1 still commits and
			// reports valid true.
			sql = "UPDATE USER_REGISTRATION SET PASS_WD_SHA= ? , USER_ID = ?   WHERE CONTACT_NO= ?";
			pstmt = authConn.prepareStatement(sql);
			String usrId=regstProcces.generateTranId("w_registration", userName.toUpperCase(), "",authConn);		
			usrId= usrId.toUpperCase();
			pstmt.setString(1, password);
			pstmt.setString(2, usrId);
			pstmt.setString(3, contactNo);
			System.out.println("pstmt OF OTP==>"+pstmt);
			count = pstmt.executeUpdate();
			System.out.println("count :" + count);
			// Any non-zero count commits. Zero rows causes a rollback with valid false.
			if (count != 0) {
				System.out.println("In if Of Update Password  Using OTP");
				authConn.commit();
				e12RegistrationBean.setValid(true);
				System.out.println("Update Password Successfully Using OTP");
			} else {
				System.out.println("In Else Of Update Password  Using OTP");
				authConn.rollback();
				e12RegistrationBean.setValid(false);
				System.out.println("RollBack Update Password Using OTP");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (authConn != null) {
					if (rs != null) rs.close(); rs = null;
					if (pstmt != null) pstmt.close(); pstmt = null;
					authConn.close(); authConn = null;
				}
				authConn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in :E12LoginRegistration : updatePassord():" + d.getMessage());
			}
		}

		return e12RegistrationBean;
	}

	/**
	 * Overwrites the business profile columns of the registration row found by email. valid is
	 * true only if a row was updated.
	 */
	@Override
	public E12RegistrationBean updateBusinessDetail(E12RegistrationBean e12RegistrationBean) throws RemoteException,ITMException 
	{
		System.out.println(" ******* In updateBusinessDetail ******** ");

		String sql = ""; 
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		int count = 0;

		String emailId = ""; 
		String country = "";
		String currency = "";
		String typesOfOrg = "";
		String displayName = "";
		String legalName = "";
		String lineOfBusiness = "";
		String addr1 = "";
		String addr2 = "";
		String addr3 = "";
		String mobileNum = "";
		String contEmailId = "";

		try {

			emailId = e12RegistrationBean.getEmailId();
			typesOfOrg = e12RegistrationBean.getOrgType();
			country = e12RegistrationBean.getCountryCode();
			currency = e12RegistrationBean.getCurrCode();
			displayName = e12RegistrationBean.getDisplayName();
			legalName = e12RegistrationBean.getLegalName();
			lineOfBusiness = e12RegistrationBean.getLineOfBusiness();
			addr1 = e12RegistrationBean.getAddr1();
			addr2 = e12RegistrationBean.getAddr2();
			addr3 = e12RegistrationBean.getAddr3();
			mobileNum =e12RegistrationBean.getContactNo();
			contEmailId = e12RegistrationBean.getContactEmailId();

			System.out.println("emailId :" + emailId);
			System.out.println("country :" + country);
			System.out.println("currency :" + currency);
			System.out.println("typesOfOrg :" + typesOfOrg);
			System.out.println("displayName :" + displayName);
			System.out.println("legalName :" + legalName);
			System.out.println("lineOfBusiness :" + lineOfBusiness);
			System.out.println("addr1 :" + addr1);
			System.out.println("addr2 :" + addr2);
			System.out.println("addr3 :" + addr3);
			System.out.println("mobileNum :" + mobileNum);
			System.out.println("contEmailId :" + contEmailId);

			conn = connDriver.getConnectDB(e12RegistrationBean.getDataSourceName());
			connDriver = null;
			// All eleven columns are written from the bean as they are, so a null or empty bean
			// field clears the stored value. CONTACT_NO is part of this set, which can change the
			// number the OTP flow looks rows up by.
			sql = "UPDATE  USER_REGISTRATION SET ORG_TYPE=? , COUNTRY_CODE = ?, CURR_CODE = ? , DISPLAY_NAME =? ,LEGAL_NAME =? ,LINE_OF_BUSINESS =? ,ADDR1 =? ,ADDR2 =? ,ADDR3 = ? ,CONTACT_NO = ? , CONTACT_EMAIL=? Where  EMAIL_ID = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, typesOfOrg);
			pstmt.setString(2, country);
			pstmt.setString(3, currency);
			pstmt.setString(4, displayName);
			pstmt.setString(5, legalName);
			pstmt.setString(6, lineOfBusiness);
			pstmt.setString(7, addr1);
			pstmt.setString(8, addr2);
			pstmt.setString(9, addr3);
			pstmt.setString(10, mobileNum);
			pstmt.setString(11, contEmailId);
			pstmt.setString(12, emailId);
			count = pstmt.executeUpdate();
			System.out.println("count :" + count);
			// Zero updated rows, for example an unknown email, causes a rollback with valid false.
			// An exception leaves valid unchanged.
			if (count != 0) {
				conn.commit();
				e12RegistrationBean.setValid(true);
				System.out.println(" ******** Update Business Detail Successfully ********** ");
			} else {
				conn.rollback();
				e12RegistrationBean.setValid(false);
				System.out.println(" ******** RollBack Update Business Detail ******** ");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					if (rs != null) rs.close(); rs = null;
					if (pstmt != null) pstmt.close(); pstmt = null;
					conn.close(); conn = null;
				}
				conn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in : updateBusinessDetail : updateBusinessDetail():" + d.getMessage());
			}
		}
		return e12RegistrationBean;
	}

	/**
	 * Builds a mail from a MAIL_FORMAT template chosen by mailFormat. The values come from the
	 * registration row of emailAddress. Unlike most methods here, failures are rethrown as
	 * ITMException.
	 */
	@Override
	public void sendOrganisationFormLink(String emailAddress,E12RegistrationBean e12RegistrationBean,String mailFormat) throws ITMException {
		ArrayList<String> mailInfo = null;
		String uri = "";
		ResultSet rs = null;
		String sql = "";
		PreparedStatement pstmt = null;
		Connection authConn = null;
		ConnDriver connDriver = new ConnDriver();
		JSONObject jsonObj = new JSONObject();
		String to = "";
		String cc = "";
		String bcc = "";
		String sub = "";
		String body = "";
		EMail email = new EMail();
		try {
			authConn = connDriver.getConnectDB(e12RegistrationBean.getDataSourceName());
			connDriver = null;
			// If no template row exists, the recipient field, subject and body stay "". The mail
			// is still built and sent.
			String userSql = "SELECT SEND_TO,COPY_TO,BLIND_COPY,SUBJECT,BODY_TEXT FROM MAIL_FORMAT WHERE FORMAT_CODE = ? ";
			pstmt = authConn.prepareStatement(userSql);
			pstmt.setString(1, mailFormat);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				to = rs.getString("SEND_TO");
				cc = rs.getString("COPY_TO");
				bcc = rs.getString("BLIND_COPY");
				sub = rs.getString("SUBJECT");
				body = rs.getString("BODY_TEXT");
			}
			pstmt.close();rs.close();

			// The whole registration row is turned into a JSON object so that the template can
			// refer to any column by name.
			sql = "SELECT * FROM USER_REGISTRATION WHERE EMAIL_ID = ? ";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,emailAddress);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Keys are the lower-cased column labels. Example: column EMAIL_ID becomes key
				// "email_id" with the row's value. An unknown email leaves the object empty.
				int total_rows = rs.getMetaData().getColumnCount();
				for (int i = 0; i < total_rows; i++) {
					jsonObj.put(rs.getMetaData().getColumnLabel(i + 1).toLowerCase(), rs.getObject(i + 1));

				}
			}
			System.out.println("jsonObj:"+jsonObj);
			// SEND_TO holds a column key, not an address; the recipient is that column's value
			// from the row. Example: SEND_TO "email_id" sends to the registered email. A key with
			// no value ends up as the text "null" inside TO_ADD.
			String mailXmlData = "<root><TO_ADD><![CDATA[" + jsonObj.get(to) + "]]></TO_ADD>";
			// COPY_TO and BLIND_COPY are used as literal addresses, and each tag is added only
			// when its value is non-blank.
			if (cc!= null && cc.trim().length() > 0)
				mailXmlData += "<CC_ADD><![CDATA[" + cc + "]]></CC_ADD>";
			if (bcc!= null && bcc.trim().length() > 0)
				mailXmlData += "<BCC_ADD><![CDATA[" + bcc + "]]></BCC_ADD>";
			// The body is filled by getFormatedEmailBody from the same JSON object, so template
			// tokens and the recipient key share the lower-case naming.
			mailXmlData += "<SUBJECT><![CDATA[" + sub + "]]></SUBJECT>"
					+ "<MESSAGE><![CDATA[" + getFormatedEmailBody(body, jsonObj) + "]]></MESSAGE>" + "<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>"
					+ "</root>";
			System.out.println("Email type tag remove...");
			System.out.println("sendOrganisationFormLink:mailXmlData:"+mailXmlData);
			// The return value of sendMail is printed and not checked.
			System.out.println(email.sendMail(mailXmlData, null));
			pstmt.close();rs.close();

		} catch (Exception e) {
			System.out.println("E12LoginRegistration.sendOrganisationFormLink()");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				if (authConn != null) {
					if (rs != null) rs.close(); rs = null;
					if (pstmt != null) pstmt.close(); pstmt = null;
					authConn.close(); authConn = null;
				}
				authConn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in : sendOrganisationFormLink : sendOrganisationFormLink():" + d.getMessage());
			}
		}

	}
	/**
	 * Replaces each #:name:# token in the body with the escaped value for that key in jsonObj,
	 * then replaces #TOMCATE_HOME# with CommonConstants.TOMCAT_HOME. Example: "Hi #:user_name:#"
	 * with user_name "Ann" gives "Hi Ann". A missing key is replaced with "". A null body is
	 * returned as null.
	 */
	private String getFormatedEmailBody(String bodyTextData,JSONObject jsonObj) throws ITMException{

		String startFindStr = "#:";
		String endFindStr = ":#";
		String colFullName = "";
		String colName = "";
		String currColVal = "";
		int currentIndex = 0;
		int nextSearchIndex = 0;
		try{
			if(bodyTextData != null){
				// Each pass finds the next opening marker at or after nextSearchIndex. A body
				// without "#:" skips the loop entirely.
				while(bodyTextData.indexOf(startFindStr,nextSearchIndex) != -1){
					System.out.println(nextSearchIndex);
					currColVal = "";
					currentIndex = bodyTextData.indexOf(startFindStr,nextSearchIndex);
					String firstPart = bodyTextData.substring(0, currentIndex);
					String lastPart = bodyTextData.substring(currentIndex,bodyTextData.length());
					// The token runs from "#:" through the first ":#" after it. If no ":#"
					// follows, indexOf gives -1 and the substring calls throw, which the catch
					// below turns into ITMException.
					colFullName = lastPart.substring(0, lastPart.indexOf(endFindStr)+2);
					System.out.println("colFullName:"+colFullName);
					colName = colFullName.substring(startFindStr.length(), colFullName.lastIndexOf(endFindStr));
					System.out.println("colName:"+colName);
					Object colVal = jsonObj.get(colName);
					// Values are XML-escaped because the body is later placed inside the MESSAGE
					// element.
					currColVal = colVal == null ? "" : E12GenericUtility.escapeXml(colVal.toString());
					// replaceFirst treats the token as a regular expression and the value as a
					// replacement string. It works on lastPart, which begins at the token, so the
					// first match is this token.
					bodyTextData = firstPart+lastPart.replaceFirst(colFullName, currColVal);
					// The search resumes after the inserted value. A value that itself contains
					// "#:" is therefore not expanded again, and the loop cannot cycle on its own
					// output.
					nextSearchIndex = currentIndex+currColVal.length();
					System.out.println("bodyTextData:"+bodyTextData);
				}
				// This replacement runs after all column tokens and uses replaceAll, so every
				// occurrence is replaced.
				bodyTextData = bodyTextData.replaceAll("#TOMCATE_HOME#", CommonConstants.TOMCAT_HOME); 
				System.out.println("Formatted bodyTextData"+bodyTextData);
			}
		}catch(Exception e){
			throw new ITMException(e);
		}
		return bodyTextData;
	}

	/**
	 * Sets a new password on the registration row for the bean's email. It always uses the
	 * "Driver" data source, not the bean's getDataSourceName(). valid reports whether any row
	 * changed.
	 */
	@Override
	public E12RegistrationBean updateInvitedUsrPassord(E12RegistrationBean e12RegistrationBean) throws RemoteException,ITMException 
	{
		System.out.println("in updateInvitedUsrPassord ");

		String sql = ""; 
		ResultSet rs = null; PreparedStatement pstmt = null;Connection authConn = null;ConnDriver connDriver = new ConnDriver();
		int count = 0;
		String emailId = "";  String password = "";	
		try {
			emailId = e12RegistrationBean.getEmailId();
			password = e12RegistrationBean.getPassWdSha();
			authConn = connDriver.getConnectDB("Driver");connDriver = null;
			sql = "UPDATE USER_REGISTRATION SET PASS_WD_SHA= ?  WHERE EMAIL_ID= ?";
			pstmt = authConn.prepareStatement(sql);
			// A null password or email is bound as "" rather than as SQL NULL.
			pstmt.setString(1, checkNull(password));
			pstmt.setString(2, checkNull(emailId));

			count = pstmt.executeUpdate();
			System.out.println("count :" + count);
			if (count != 0) {
				authConn.commit();e12RegistrationBean.setValid(true);
				System.out.println("Update Password Successfully");
			} else {
				authConn.rollback();e12RegistrationBean.setValid(false);
				System.out.println("RollBack Update Password");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (authConn != null) {
					if (rs != null) rs.close(); rs = null;	
					if (pstmt != null) pstmt.close(); pstmt = null;
					authConn.close(); authConn = null;
				}
				authConn = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in :E12LoginRegistration : updatePassord():" + d.getMessage());
			}
		}
		return e12RegistrationBean;
	}

	/**
	 * Assembles an E12EmpUsrSp from the registration row for the bean's email and the invite row
	 * for that registration's USER_ID. The result is only turned into XML and printed, and the
	 * bean is returned unchanged.
	 */
	private E12RegistrationBean updatesForSalesPers(E12RegistrationBean e12RegistrationBean) {

		String userName = ""; ResultSet rs = null;	String lastName = "";	String contactNo = "";String empCode = "";String passWdSha = ""; int count = 0;String userLvl = "0";String profileId = "";
		String user_id = ""; String site_code = ""; String sql = "";
		String addr1 = "";	String addr2 = "";	String addr3 = "";	String city = "";	String stateCode ="";	
		String tele1 = ""; 	String tele2 = "";	String tele3 = "";	String pin = "";	String inviteeEmailId = "";
		String mobileNo = "";	String code = "";	
		boolean isError = false;
		Connection authConn = null; ConnDriver connDriver = new ConnDriver(); PreparedStatement pstmt = null;
		try {
			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());
			String email_id = e12RegistrationBean.getEmailId();
			System.out.println("currentDate :" + currentDate);
			System.out.println("email id :" + email_id);
			authConn = connDriver.getConnectDB(e12RegistrationBean.getDataSourceName());
			connDriver = null;

			// The fields set below stay at E12EmpUsrSp defaults when the matching row is missing,
			// because each block runs only inside its own rs.next() check.
			E12EmpUsrSp  e12EmpUsrSp = new E12EmpUsrSp();

			sql = "Select * from user_registration where email_id= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,email_id);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("USER_NAME")).trim();
				lastName = checkNull(rs.getString("LAST_NAME")).trim();
				passWdSha = checkNull(rs.getString("PASS_WD_SHA")).trim();

				user_id = checkNull(rs.getString("USER_ID")).trim();
				site_code = checkNull(rs.getString("SITE_CODE")).trim();
				// The upper-cased USER_ID becomes both the employee code and, further down, the
				// sales person code.
				empCode = user_id.toUpperCase();
				contactNo = checkNull(rs.getString("CONTACT_NO")).trim();
				addr1 = checkNull(rs.getString("ADDR1")).trim();
				addr2 = checkNull(rs.getString("ADDR2")).trim();
				addr3 = checkNull(rs.getString("ADDR3")).trim();
				city = checkNull(rs.getString("CITY")).trim();
				stateCode =  checkNull(rs.getString("STATE_CODE")).trim();
				pin = checkNull(rs.getString("PIN")).trim();
				tele1 =  checkNull(rs.getString("TELE1")).trim();
				tele2 = checkNull(rs.getString("TELE2")).trim() ;
				tele3 =  checkNull(rs.getString("TELE3")).trim();

				e12EmpUsrSp.setShort_name(userName);
				e12EmpUsrSp.setEmp_fname(userName);
				e12EmpUsrSp.setEmp_mname("-");
				e12EmpUsrSp.setEmp_lname(lastName);
				e12EmpUsrSp.setEmp_code(empCode);
				e12EmpUsrSp.setCur_add1(addr1);
				e12EmpUsrSp.setCur_add2(addr2);
				e12EmpUsrSp.setCur_add3(addr3);
				e12EmpUsrSp.setCur_city(city);
				e12EmpUsrSp.setCur_state(stateCode);
				e12EmpUsrSp.setCur_pin(pin);
				e12EmpUsrSp.setCur_tel1(tele1);
				e12EmpUsrSp.setCur_tel2(tele2);
				e12EmpUsrSp.setCur_tel3(tele3);
				e12EmpUsrSp.setBirth_date("");
				e12EmpUsrSp.setStan_code__hq("");
				e12EmpUsrSp.setHol_tblno("");
				e12EmpUsrSp.setName_prefix("");
				e12EmpUsrSp.setSex("");
				e12EmpUsrSp.setEmp_type("");
				e12EmpUsrSp.setDesign_code("MR");
				e12EmpUsrSp.setDesignation("EX SCIENTIFIC INFORMATION");			
				e12EmpUsrSp.setDept_code("SLS");			
				e12EmpUsrSp.setGrade("6");
				e12EmpUsrSp.setCadre("EX");				
				e12EmpUsrSp.setReport_to("Vac1");			

			}
			pstmt.close();
			rs.close();	
			System.out.println("user_registration ***** site_code ***** :" + site_code);

			sql = "Select * from user_invite where code= ?";
			pstmt = authConn.prepareStatement(sql);
			// The invite lookup uses USER_ID as stored, not the upper-cased copy.
			pstmt.setString(1,user_id);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userLvl = checkNull(rs.getString("USR_LEV")).trim();
				profileId = checkNull(rs.getString("PROFILE_ID")).trim();
				// The invite's default site replaces the SITE_CODE read from the registration row
				// when an invite row exists.
				site_code = checkNull(rs.getString("SITE_CODE__DEF")).trim();
				mobileNo = checkNull(rs.getString("MOBILE_NO")).trim();
				inviteeEmailId = checkNull(rs.getString("EMAIL_ID")).trim();
				code = checkNull(rs.getString("CODE")).trim();

				e12EmpUsrSp.setMobile_no(mobileNo);
				e12EmpUsrSp.setEmp_site(site_code);
				e12EmpUsrSp.setEmail_id_off(inviteeEmailId);
				e12EmpUsrSp.setEmail_id_per(inviteeEmailId);
				e12EmpUsrSp.setSales_pers(empCode);
				e12EmpUsrSp.setItem_ser(profileId);
				e12EmpUsrSp.setUser_code(code);
				e12EmpUsrSp.setProfile_id(profileId);
				e12EmpUsrSp.setProfile_id__disp(profileId);
				e12EmpUsrSp.setProfile_id__res(profileId);
				e12EmpUsrSp.setDate_join(new java.util.Date().toString());
				e12EmpUsrSp.setSp_type("P");
				e12EmpUsrSp.setLock_status("N");
				e12EmpUsrSp.setActive("Y");
				e12EmpUsrSp.setAuto_conf("N");
				e12EmpUsrSp.setUser_type("P");
				e12EmpUsrSp.setUsr_lev("2");
				e12EmpUsrSp.setDelay_prd("");
				e12EmpUsrSp.setPasswd_freq("999");
				e12EmpUsrSp.setLast_pwd_chgdate("");
				e12EmpUsrSp.setAscertain_attendance("N");
				e12EmpUsrSp.setAcct_lock("N");
				e12EmpUsrSp.setLogin_first("0");
				e12EmpUsrSp.setWrong_login_cnt("3");

			}
			pstmt.close();
			rs.close();	
			 // The XML is built and printed only. Nothing in this method writes it to the
			 // database.
			 String xmlString = e12EmpUsrSp.toXml();
			 System.out.println("xmlString :: \n"+ xmlString);
			 

		} catch (Exception e) {

			isError = true;
			System.out.println("Exception :e12loginRegistration : :==>\n" + e.getMessage());
			e.printStackTrace();
		} finally 
		{
			try 
			{
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
				System.out.println("Exception :e12loginRegistration : :==>\n" + e.getMessage());
			}
		}

		return e12RegistrationBean;
	}

	/**
	 * Turns null into "" and trims every other value, so the trim() calls that follow it at call
	 * sites never see null.
	 */
	private String checkNull(String str) {
		if (str == null) {
			return "";
		} else {
			return str.trim();
		}
	}
	
	/**
	 * Activates an invited user. It reads the registration row for the bean's email and the
	 * USER_INVITE row for its USER_ID, and overwrites the USERS row whose CODE is the upper-cased
	 * USER_ID. It may create an entity row on the transaction data source, marks the invite 'R',
	 * and then copies the USERS row to that data source. On failure both connections roll back,
	 * valid becomes false, and the invite is marked 'P'.
	 */
	public E12RegistrationBean CreateNewUser(E12RegistrationBean e12RegistrationBean) {

		System.out.println("***** In CreateNewUser Method ***** "); 
		String userName = ""; ResultSet rs = null;String emailId = "";String lastName = "";	String contactNo = "";String invitedUserId_U ="";String empCode = "";String passWdSha = ""; 
		int count = 0; boolean isError = false; String userLvl = "0"; String profileId = ""; String invitedUserId = ""; 	String inviteeUserId = ""; String site_code = ""; String trans_db = "";String enterprise = "";String chgTerm = "SYSTEM";	
		String sql = ""; String lob = ""; String userSql1 = ""; String userLicType = "E";String acc_lock = "";
		String ascertion_attentdence = "";  String pass_freq = ""; String wrong_login_cnt = ""; String userType = ""; String entityCode = ""; 

		ConnDriver connDriver = new ConnDriver();Connection authConn = null;Connection usrConn = null;PreparedStatement pstmt = null;
		boolean createNewEntity = false;

		try {

			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());
			String invitedEmailId = e12RegistrationBean.getEmailId();
			System.out.println("email_id ==>" + invitedEmailId + " transDB " + e12RegistrationBean.getDataSourceName());
			// Two connections take part. authConn always points at "Driver" and holds USERS and
			// the invite tables. usrConn uses the bean's data source and receives the entity rows
			// and the copied user.
			authConn = connDriver.getConnectDB("Driver");
			
			String transDB = e12RegistrationBean.getDataSourceName();
			System.out.println("transDB ==>" + transDB);
			
			usrConn =  connDriver.getConnectDB(transDB);
			connDriver = null;

			// When no registration row matches, every field stays "". The USERS update below then
			// targets CODE "" and most likely changes nothing.
			sql = "Select * from user_registration where email_id= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,invitedEmailId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("USER_NAME")).trim();
				lastName = checkNull(rs.getString("LAST_NAME")).trim();
				passWdSha = checkNull(rs.getString("PASS_WD_SHA")).trim();
				invitedUserId = checkNull(rs.getString("USER_ID")).trim();
				// The upper-cased user id serves three roles: the USERS key, the PASS_WD value,
				// and the code passed to the entity creators.
				invitedUserId_U = invitedUserId.toUpperCase();
				empCode =  invitedUserId_U;
				contactNo =  checkNull(rs.getString("CONTACT_NO")).trim();
				lob =  checkNull(rs.getString("LINE_OF_BUSINESS")).trim();
			}
			System.out.println("empCode ==>" + empCode);
			pstmt.close();
			rs.close();

			System.out.println("user_registration **Invited User*** site_code ***** :" + site_code + " *** LINE_OF_BUSINESS *** "+lob);	

			// The invite is looked up by the id as stored, while the later USER_INVITE update uses
			// the upper-cased form. With a mixed-case id the two statements can address different
			// rows.
			sql = "Select * from user_invite where code= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, invitedUserId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userLvl = checkNull(rs.getString("USR_LEV")).trim();
				profileId = checkNull(rs.getString("PROFILE_ID")).trim();
				site_code = checkNull(rs.getString("SITE_CODE__DEF")).trim();

				trans_db =  checkNull(rs.getString("TRANS_DB")).trim();
				enterprise =  checkNull(rs.getString("ENTERPRISE")).trim();

				acc_lock =  checkNull(rs.getString("ACCT_LOCK")).trim();
				ascertion_attentdence =  checkNull(rs.getString("ASCERTAIN_ATTENDANCE")).trim();
				pass_freq =  checkNull(rs.getString("PASSWD_FREQ")).trim();
				wrong_login_cnt =  checkNull(rs.getString("WRONG_LOGIN_CNT")).trim();
				inviteeUserId =  checkNull(rs.getString("CHG_USER")).trim();
				userType =  checkNull(rs.getString("USER_TYPE")).trim();
				entityCode =  checkNull(rs.getString("ENTITY_CODE")).trim();
			}
			pstmt.close();
			rs.close();
			System.out.println("***** userLvl ***** :" + userLvl); 
			System.out.println("***** profileId ***** :" + profileId);
			System.out.println("***** site_code ***** :" + site_code);
			System.out.println("***** trans_db ***** :" + trans_db);
			System.out.println("***** enterprise ***** :" + enterprise);
			System.out.println("***** userType ***** :" + userType);			
			
			System.out.println("<---- emailId ---- >["+emailId+"]");  
			System.out.println("***** acc_lock ***** :" + acc_lock);
			System.out.println("***** ascertion_attentdence ***** :" + ascertion_attentdence);
			System.out.println("***** pass_freq ***** :" + pass_freq);
			System.out.println("***** wrong_login_cnt ***** :" + wrong_login_cnt);
			
			// Twenty-six parameters are bound out of order. Parameter 4 (EMP_CODE) and parameter
			// 14 (ENTITY_CODE) are filled only after the user-type logic below, and both must be
			// bound before executeUpdate.
			sql = "UPDATE users SET NAME= ?, PASS_WD= ?, USR_LEV= ?, EMP_CODE= ?, CHG_DATE= ?,CHG_USER= ?,CHG_TERM= ?,MOBILE_NO= ?,NO_SESSION_ALLOW= ?,PASS_WD_SHA= ?,SITE_CODE__DEF= ?,USER_THEME= ?,PROFILE_ID= ?,ENTITY_CODE= ?,EMAIL_ID = ?, USER_TYPE= ?, PASSWD_FREQ= ?, LOGIN_FIRST= ?, GRACE_LOGIN_CNT= ?, WRONG_LOGIN_CNT= ?, TRANS_DB= ?, ENTERPRISE =? , USER_LIC_TYPE=? ,ASCERTAIN_ATTENDANCE=? ,ACCT_LOCK=?  WHERE CODE=?";

			System.out.println("*****Update users ***** :" + sql);
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, userName);
			pstmt.setString(2, invitedUserId_U);
			pstmt.setString(3, userLvl);			
			pstmt.setDate(5, currentDate);
			pstmt.setString(6, inviteeUserId);
			pstmt.setString(7, "SYSTEM");
			pstmt.setString(8, contactNo);			
			// NO_SESSION_ALLOW, USER_THEME, LOGIN_FIRST and GRACE_LOGIN_CNT are fixed literals.
			// The remaining values come from the registration and invite rows.
			pstmt.setString(9, "9");
			pstmt.setString(10, passWdSha);
			pstmt.setString(11, site_code); 			
			pstmt.setString(12, "galaxy");
			pstmt.setString(13, profileId);

			System.out.println("entityCode --> ["+ entityCode+"]"); 

			// Non-employee types keep this fixed employee code.
			String _emp_code= "E999999";

			// Example: type "E" with entity code "1" gets the user's own id as EMP_CODE. Type "E"
			// with entity code "X1" gets "X1". Type "S" keeps "E999999".
			if("E".equals(userType))
			{
				_emp_code =  ( "1".equals(entityCode.trim()) ? invitedUserId_U : entityCode	);
			}
			else
			{
				System.out.println("Setting default Employee code for User Type["+userType+"]");
			}

			System.out.println("_emp_code --> ["+ _emp_code+"]"); 

			pstmt.setString(4, _emp_code);
			// entity code "1" means a new entity is created with the user code
			if ("1".equals(entityCode.trim()))
			{
				pstmt.setString(14, invitedUserId_U);
				createNewEntity = true;
			}
			else
			{
				pstmt.setString(14, entityCode);
			}
			pstmt.setString(15, invitedEmailId);
			pstmt.setString(16, userType);
			pstmt.setString(17, pass_freq);
			pstmt.setString(18, "0");
			pstmt.setString(19, "5");
			pstmt.setString(20, wrong_login_cnt);
			pstmt.setString(21, trans_db);
			
			pstmt.setString(22, enterprise);
			pstmt.setString(23, userLicType);
			pstmt.setString(24, ascertion_attentdence);
			pstmt.setString(25, acc_lock);

			pstmt.setString(26, invitedUserId_U);
			// The update count is only printed. Zero updated rows does not stop the entity
			// creation or the invite update.
			count = pstmt.executeUpdate();
			pstmt.close();pstmt=null; rs = null;
			System.out.println("count Users :" + count);
			
			System.out.println("createNewEntity updating in user_invite table and transDB 070119:==>\n"+createNewEntity+" empCode "+empCode+"userType   ["+userType+"] userType.trim()   ["+userType.trim()+"]"+"transDB"+transDB);
			// Entity rows are created only when the invite's entity code was "1". The switch has
			// no default case, so an unlisted user type creates nothing.
			if(createNewEntity)
			{
				switch(userType.trim())
				{
					case "E":
						// Each creator inserts through usrConn without committing it and reads its
						// source data on its own "Driver" connection. Their inserts become
						// permanent only when usrConn is committed later.
						this.createEmployee(empCode, usrConn);
						System.out.println("createNewEntity call :==> createEmployee");
						break;
						
					case "S":
						this.createSupplier(empCode, usrConn);
						System.out.println("createNewEntity call :==> Supplier");
						
						break;
					case "C":
						System.out.println("createNewEntity call :==> Customer");
						this.createCustomer(empCode, usrConn);
						
						break;	

					// Type "P" creates an employee row and a sales person row under the same code,
					// on the same connection.
					case "P":
						System.out.println("createNewEntity call :==> createEmployee createSalesPers");
						this.createEmployee(empCode, usrConn);
						this.createSalesPers(empCode, usrConn);
						
						break;	
						
				}

			}
			//for updating flag in user_invite table after registration
			userSql1 =  "UPDATE USER_INVITE SET REGST_STAT = ? WHERE CODE = ?";
			// This update runs on authConn and stays uncommitted until the finally block decides
			// between commit and rollback.
			pstmt = authConn.prepareStatement(userSql1);
			pstmt.setString(1,"R");
			pstmt.setString(2,invitedUserId_U);
			pstmt.executeQuery();
			pstmt.close();
		} catch (Exception e) {

			isError = true;
			System.out.println("Exception :E12LoginRegistration CreateNewUser method: :==>\n" + e.getMessage());
			e.printStackTrace();
		} finally 
		{
			try 
			{
				// On success, authConn is committed before the copy to the transaction data
				// source. If createUserOnTransDb then throws, it rolls back usrConn, including the
				// entity rows, while the USERS update and the 'R' flag stay committed.
				if(!isError){
					
					System.out.println("Auth Connection Commmited inside CreateNewUser!");
					authConn.commit();
					// createUserOnTransDb commits usrConn itself, so the usrConn.commit() after it
					// has nothing left to commit unless the copy was skipped.
					this.createUserOnTransDb(invitedUserId_U, trans_db, usrConn);
            
					System.out.println("User Connection Commmited inside CreateNewUser!");
					usrConn.commit();
				}else if(isError){
					
					System.out.println("Auth Connection Rollback inside CreateNewUser!");
					authConn.rollback();
					
					System.out.println("User Connection Rollback inside CreateNewUser!");
					usrConn.rollback();
					e12RegistrationBean.setValid(false);
					pstmt = null;
					rs = null;
					userSql1 =  "UPDATE USER_INVITE SET REGST_STAT = ? WHERE CODE = ?";
					pstmt = authConn.prepareStatement(userSql1);
					pstmt.setString(1,"P");
					pstmt.setString(2,invitedUserId_U);
					System.out.println("Auth after connection");
					pstmt.executeQuery(); authConn.commit();
					pstmt.close();

				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(authConn != null){
					authConn.close();
				}
				if(usrConn != null){
					usrConn.close();
				}
			} catch (Exception e) {
				// A failure inside the commit or rollback path lands here. Only authConn gets a
				// further rollback and close.
				System.out.println("Exception :E12LoginRegistration : :==>\n" + e.getMessage());
				try{
					System.out.println("Before rollback");
					authConn.rollback();
					authConn.close();
				}catch(SQLException sqle)
				{
					System.out.println(sqle);
				}
			}
		}

		return e12RegistrationBean;
	}
	
	/**
	 * Inserts an EMPLOYEE row through the caller's usrConn, built from the registration row whose
	 * USER_ID equals empCode and the invite row whose CODE equals empCode. Any failure is rethrown
	 * so that the caller's rollback covers the insert.
	 */
	public void createEmployee(String empCode,Connection usrConn) throws Exception
	{
		ConnDriver connDriver = new ConnDriver();Connection authConn = null;PreparedStatement pstmt = null;ResultSet rs = null;
		int count = 0; boolean isError = false; String userName = ""; String lastName = ""; String	addr1 = "";	String addr2 = "";	String addr3 = "";	String city = "";
		String stateCode ="";String tele1 = ""; String tele2 = "";String tele3 = "";String pin = "";String chngUser = "";String mobileNo = "";
		String inviteeEmailId = "";	String accParam = "";String grade = ""; String dept = "";
		
		try 
		{
			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());

			// This connection is used only for reads. The commit or rollback in finally therefore
			// changes nothing on the tables; it only ends the transaction before close.
			authConn = connDriver.getConnectDB("Driver");
			
			String sql = "Select * from user_registration where USER_ID= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("USER_NAME")).trim();
				lastName = checkNull(rs.getString("LAST_NAME")).trim();

				addr1 = checkNull(rs.getString("ADDR1")).trim();
				addr2 = checkNull(rs.getString("ADDR2")).trim();
				addr3 = checkNull(rs.getString("ADDR3")).trim();
				city = checkNull(rs.getString("CITY")).trim();
				stateCode =  checkNull(rs.getString("STATE_CODE")).trim();
				pin = checkNull(rs.getString("PIN")).trim();
				tele1 =  checkNull(rs.getString("TELE1")).trim();
				tele2 = checkNull(rs.getString("TELE2")).trim() ;
				tele3 =  checkNull(rs.getString("TELE3")).trim();
			}
			System.out.println("empCode ==>" + empCode);
			pstmt.close();rs.close();
			
			sql = "Select * from user_invite where code= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				
				chngUser = checkNull(rs.getString("CHG_USER")).trim();
				mobileNo = checkNull(rs.getString("MOBILE_NO")).trim();
				inviteeEmailId = checkNull(rs.getString("EMAIL_ID")).trim();
				accParam =  checkNull(rs.getString("ACC_PARM1")).trim();
			}
			
			pstmt.close();rs.close();
			
			// ACC_PARM1 holds '$'-separated "key:value" parts: department, grade, ...
			if(accParam != null && !accParam.isEmpty())
			{
				String[] getDeptGrade = accParam.split("\\$");
		     
				 // Example: ACC_PARM1 "D:ABC$G:7$S:XY" gives dept "ABC" and grade "7", each taken
				 // as the text after the part's last ':'. A part with no ':' is kept whole,
				 // because lastIndexOf returns -1 and the substring starts at 0.
				 dept = getDeptGrade[0];      
				 // A value with no '$' has no second part, so this access throws and the whole
				 // employee insert fails. An empty ACC_PARM1 skips the block and leaves dept and
				 // grade "".
				 grade = getDeptGrade[1];  
				 dept = dept.substring(dept.lastIndexOf(":") + 1);
				 grade = grade.substring(grade.lastIndexOf(":") + 1);
				
			}
			
			System.out.println("dept ==>" + dept);
			System.out.println("grade ==>" + grade);
			
			// The middle name is written as "-" in both the short and long name columns, and
			// DATE_JOIN gets the current date.
			sql = "insert into employee (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME, CHG_DATE, CHG_USER, CHG_TERM, DATE_JOIN" 
					+" ,EMP_FNAME_LONG , EMP_MNAME_LONG , EMP_LNAME_LONG "
					+" ,CUR_ADD1, CUR_ADD2, CUR_ADD3 "
					+" ,CUR_CITY, CUR_STATE, CUR_PIN, CUR_TEL1, CUR_TEL2, CUR_TEL3 "
					+" ,EMAIL_ID_OFF , MOBILE_NO" 
					+" ,DEPT_CODE ,GRADE " 
					+" ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?" 
					+", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"  
					+", ?, ?, ?, ?"  
					+" ) ";
				
			// The insert is not committed here. It becomes permanent only when the caller, or
			// createUserOnTransDb, commits usrConn.
			pstmt = usrConn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			pstmt.setString(2, userName);
			pstmt.setString(3, "-");
			pstmt.setString(4, lastName);
			pstmt.setDate(5, currentDate);
			pstmt.setString(6, chngUser);
			pstmt.setString(7, "SYSTEM");
			pstmt.setDate(8, currentDate);
			pstmt.setString(9, userName);
			pstmt.setString(10, "-");
			pstmt.setString(11, lastName);
			pstmt.setString(12, addr1);
			pstmt.setString(13, addr2);
			pstmt.setString(14, addr3);
			pstmt.setString(15, city);
			pstmt.setString(16, stateCode);
			pstmt.setString(17, pin);			
			pstmt.setString(18, tele1);
			pstmt.setString(19, tele2);
			pstmt.setString(20, tele3);	
			pstmt.setString(21, inviteeEmailId);
			pstmt.setString(22, mobileNo);
			pstmt.setString(23, dept);
			pstmt.setString(24, grade);
			pstmt.executeQuery();
			pstmt.close();
			System.out.println("count Users exceuted656565:" + count);
		} catch (Exception e) {
			
			isError = true;
			System.out.println("Exception :E12LoginRegistration createEmployee method: :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e);
		} finally 
		{
			try 
			{
				if(!isError){
					System.out.println("commmit");
					authConn.commit();
				}else if(isError){
					System.out.println("rollback");					
					authConn.rollback();
					
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(authConn != null){
					authConn.close();
				}

			} catch (Exception e) {
				System.out.println("Exception :E12LoginRegistration : :==>\n" + e.getMessage());
				try{
					System.out.println("Before rollback");
					authConn.rollback();
					authConn.close();
				}catch(SQLException sqle)
				{
					System.out.println(sqle);
				}
			}
		}
	}
	
	/**
	 * Inserts a SALES_PERS row through the caller's usrConn for the user whose registration and
	 * invite rows match empCode. The item series comes from ACC_PARM1, and exceptions are rethrown
	 * so the caller rolls back.
	 */
	public void createSalesPers(String empCode,Connection usrConn) throws Exception
	{
		ConnDriver connDriver = new ConnDriver();Connection authConn = null;PreparedStatement pstmt = null;ResultSet rs = null;
		int count = 0; boolean isError = false; String userName = ""; String lastName = ""; String	profileId = ""; String chngUser = "";
		String site_code = ""; String mobileNo = ""; String inviteeEmailId = "";String accParam = ""; String itmSer = "";String shortName = "";

		String transDB = "";
		
		try 
		{
			System.out.println("trandb in createSalesPers"  +transDB);
			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());

			authConn = connDriver.getConnectDB("Driver");
			
			String sql = "Select * from user_registration where USER_ID= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("USER_NAME")).trim();
				lastName = checkNull(rs.getString("LAST_NAME")).trim();

			}
			
			
			// SH_NAME gets at most the first 20 characters of the user name. Example: a
			// 25-character name is cut to 20, and a 12-character name is kept as is.
			if(userName.length() > 20)
			{
				shortName  = userName.substring(0, 20);
			}
			else
			{
				shortName  = userName;
			}
			System.out.println("empCode ==>" + empCode);
			pstmt.close();rs.close();
			
			sql = "Select * from user_invite where code= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				profileId = checkNull(rs.getString("PROFILE_ID")).trim();
				chngUser = checkNull(rs.getString("CHG_USER")).trim();
				site_code = checkNull(rs.getString("SITE_CODE__DEF")).trim();
				mobileNo = checkNull(rs.getString("MOBILE_NO")).trim();
				inviteeEmailId = checkNull(rs.getString("EMAIL_ID")).trim();
				accParam =  checkNull(rs.getString("ACC_PARM1")).trim();
			}
			
			pstmt.close();rs.close();
			
			// the item series is the third '$'-separated "key:value" part of ACC_PARM1
			if(accParam != null && !accParam.isEmpty())
			{
				String[] getItmSer = accParam.split("\\$");
		     
				 // The item series is read from the third '$'-separated part. Example:
				 // "D:ABC$G:7$S:XY" gives "XY". Fewer than three parts makes this index throw,
				 // which fails the insert.
				 itmSer = getItmSer[2];      
				 itmSer = itmSer.substring(itmSer.lastIndexOf(":") + 1);	
			}
			
			System.out.println("itmSer ==>" + itmSer);
						
			// SP_TYPE, LOCK_STATUS, ACTIVE, AUTO_CONF and the two account codes are fixed
			// literals. Names, site, phone and email come from the lookups above.
			sql = "INSERT INTO SALES_PERS(SALES_PERS ,SP_TYPE ,ITEM_SER ,LOCK_STATUS,ACTIVE "
					+" ,AUTO_CONF,CHG_DATE,CHG_USER,CHG_TERM,EMP_CODE,SP_NAME"
					+ " ,SH_NAME , SITE_CODE__PAY , MOBILE_NO_TAX_REG, EMAIL_ID_TAX_REG, ACCT_CODE__AP , CCTR_CODE__AP "
					+ ", ADD_DATE, ADD_USER , ADD_TERM "
					+" ) VALUES(?, ?, ?, ?, ?,"
					+" ?, ?, ?, ? ,?, ?, "
					+"  ?, ?, ?, ?, ?, ?, ?, ?, ?"
					+" ) "; 
			// Written through the caller's connection and left uncommitted, in the same way as the
			// employee insert for type "P".
			pstmt = usrConn.prepareStatement(sql);
			
			pstmt.setString(1, empCode);
			pstmt.setString(2, "C");
			pstmt.setString(3, itmSer);
			pstmt.setString(4, "N");
			pstmt.setString(5, "Y");			
			pstmt.setString(6, "N");
			pstmt.setDate(7, currentDate);
			pstmt.setString(8, chngUser);			
			pstmt.setString(9, "SYSTEM");
			pstmt.setString(10, empCode);
			pstmt.setString(11, userName);			
			pstmt.setString(12, shortName);
			pstmt.setString(13, site_code);
			pstmt.setString(14, mobileNo);
			pstmt.setString(15, inviteeEmailId);
			pstmt.setString(16, "10200003");
			pstmt.setString(17, "0000");
			pstmt.setDate(18, currentDate);
			pstmt.setString(19, chngUser);
			pstmt.setString(20, "SYSTEM");
			pstmt.executeQuery();
			pstmt.close();
			
			System.out.println("count Users :" + count);
			
		} catch (Exception e) {
			
			isError = true;
			System.out.println("Exception :E12LoginRegistration createSalesPers method: :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e);
		} finally 
		{
			try 
			{
				if(!isError){
					System.out.println("commmit");
					authConn.commit();
				}else if(isError){
					System.out.println("rollback");
					authConn.rollback();
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(authConn != null){
					authConn.close();
				}

			} catch (Exception e) {
				System.out.println("Exception :E12LoginRegistration : :==>\n" + e.getMessage());
				try{
					System.out.println("Before rollback");
					authConn.rollback();
					authConn.close();
				}catch(SQLException sqle)
				{
					System.out.println(sqle);
				}
			}
		}
	}	

	
	/**
	 * Inserts a SUPPLIER row through the caller's usrConn using the registration and invite rows
	 * for empCode. Failures are rethrown so the caller rolls back.
	 */
	public void createSupplier(String empCode,Connection usrConn) throws Exception
	{
		ConnDriver connDriver = new ConnDriver();Connection authConn = null;PreparedStatement pstmt = null;ResultSet rs = null;
		int count = 0; boolean isError = false; String userName = ""; String lastName = ""; String	profileId = ""; String chngUser = "";
		String site_code = ""; String mobileNo = ""; String inviteeEmailId = ""; String addr1 = ""; String addr2 = ""; String addr3 = ""; String city = "";	
		String stateCode ="";String tele1 = ""; String tele2 = ""; String tele3 = ""; String pin = "";
		
		try 
		{
			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());

			authConn = connDriver.getConnectDB("Driver");
			
			String sql = "Select * from user_registration where USER_ID= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("USER_NAME")).trim();
				lastName = checkNull(rs.getString("LAST_NAME")).trim();

				addr1 = checkNull(rs.getString("ADDR1")).trim();
				addr2 = checkNull(rs.getString("ADDR2")).trim();
				addr3 = checkNull(rs.getString("ADDR3")).trim();
				city = checkNull(rs.getString("CITY")).trim();
				stateCode =  checkNull(rs.getString("STATE_CODE")).trim();
				pin = checkNull(rs.getString("PIN")).trim();
				tele1 =  checkNull(rs.getString("TELE1")).trim();
				tele2 = checkNull(rs.getString("TELE2")).trim() ;
				tele3 =  checkNull(rs.getString("TELE3")).trim();
			}
			System.out.println("empCode ==>" + empCode);
			pstmt.close();rs.close();
			
			sql = "Select * from user_invite where code= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				profileId = checkNull(rs.getString("PROFILE_ID")).trim();
				chngUser = checkNull(rs.getString("CHG_USER")).trim();
				site_code = checkNull(rs.getString("SITE_CODE__DEF")).trim();
				mobileNo = checkNull(rs.getString("MOBILE_NO")).trim();
				inviteeEmailId = checkNull(rs.getString("EMAIL_ID")).trim();
			}
			
			pstmt.close();rs.close();
						
			// Nineteen columns are bound. The change and add columns share the same date, user and
			// the terminal value "SYSTEM".
			sql = "INSERT INTO SUPPLIER(SUPP_CODE, SUPP_TYPE, SH_NAME, TELE1, TELE2, TELE3, CHG_DATE ,CHG_USER ,CHG_TERM" 
					+" ,ADD_TERM ,ADD_USER, ADD_DATE, SITE_CODE, FULL_NAME, MOBILE_NO_TAX_REG, EMAIL_ID_TAX_REG, GROUP_CODE, CR_TERM , SUPP_NAME "
					+" ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?" 
					+" ) ";
		
			pstmt = usrConn.prepareStatement(sql);
			
			pstmt.setString(1,empCode);			
			pstmt.setString(2, "S");
			pstmt.setString(3, userName);			
			pstmt.setString(4, tele1);
			pstmt.setString(5, tele2);	
			pstmt.setString(6, tele3);	
			pstmt.setDate(7, currentDate);
			pstmt.setString(8, chngUser);			
			pstmt.setString(9, "SYSTEM");
			pstmt.setString(10, "SYSTEM");
			pstmt.setString(11, chngUser);
			pstmt.setDate(12, currentDate);			
			pstmt.setString(13, site_code);
			// FULL_NAME joins first and last name with one space. An empty last name leaves a
			// trailing space, for example "Ann ".
			pstmt.setString(14, userName + " " + lastName);
			pstmt.setString(15, mobileNo);
			pstmt.setString(16, inviteeEmailId);
			// GROUP_CODE and CR_TERM are fixed literals. The supplier's site is the invite's
			// default site.
			pstmt.setString(17, "DUMMY");
			pstmt.setString(18, "CR007");
			pstmt.setString(19, userName);			
			pstmt.executeQuery();
			pstmt.close();
						
		} catch (Exception e) {
			
			isError = true;
			System.out.println("Exception :E12LoginRegistration createSupplier method: :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e);
		} finally 
		{
			try 
			{
				if(!isError)
				{
					System.out.println("commmit");
					authConn.commit();
				}else if(isError){
					System.out.println("rollback");
										
					authConn.rollback();
					
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(authConn != null){
					authConn.close();
				}

			} catch (Exception e) {
				System.out.println("Exception :E12LoginRegistration : :==>\n" + e.getMessage());
				try{
					System.out.println("Before rollback");
					authConn.rollback();
					authConn.close();
				}catch(SQLException sqle)
				{
					System.out.println(sqle);
				}
			}
		}
	}

	
	/**
	 * Inserts a CUSTOMER row through the caller's usrConn using the registration and invite rows
	 * for empCode. Failures are rethrown so the caller rolls back.
	 */
	public void createCustomer(String empCode,Connection usrConn) throws Exception
	{
		ConnDriver connDriver = new ConnDriver();Connection authConn = null;PreparedStatement pstmt = null;ResultSet rs = null;
		int count = 0; boolean isError = false; String userName = ""; String lastName = ""; String	profileId = ""; String chngUser = "";
		String site_code = ""; String mobileNo = ""; String inviteeEmailId = ""; String addr1 = ""; String addr2 = ""; String addr3 = ""; String city = "";	
		String stateCode ="";String tele1 = ""; String tele2 = ""; String tele3 = ""; String pin = "";
		String transDB = "";
		
		try 
		{
			System.out.println("trandb in createCustomer"  +transDB);
			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());

			authConn = connDriver.getConnectDB("Driver");
			
			String sql = "Select * from user_registration where USER_ID= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("USER_NAME")).trim();
				lastName = checkNull(rs.getString("LAST_NAME")).trim();

				addr1 = checkNull(rs.getString("ADDR1")).trim();
				addr2 = checkNull(rs.getString("ADDR2")).trim();
				addr3 = checkNull(rs.getString("ADDR3")).trim();
				city = checkNull(rs.getString("CITY")).trim();
				stateCode =  checkNull(rs.getString("STATE_CODE")).trim();
				pin = checkNull(rs.getString("PIN")).trim();
				tele1 =  checkNull(rs.getString("TELE1")).trim();
				tele2 = checkNull(rs.getString("TELE2")).trim() ;
				tele3 =  checkNull(rs.getString("TELE3")).trim();
			}
			System.out.println("empCode ==>" + empCode);
			pstmt.close();rs.close();
			
			sql = "Select * from user_invite where code= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				profileId = checkNull(rs.getString("PROFILE_ID")).trim();
				chngUser = checkNull(rs.getString("CHG_USER")).trim();
				site_code = checkNull(rs.getString("SITE_CODE__DEF")).trim();
				mobileNo = checkNull(rs.getString("MOBILE_NO")).trim();
				inviteeEmailId = checkNull(rs.getString("EMAIL_ID")).trim();
			}
			
			pstmt.close();rs.close();
						
			// Twenty-three columns are bound. Apart from names, phones, dates and the change user,
			// they are fixed literals.
			sql = "INSERT INTO CUSTOMER(CUST_CODE, CUST_TYPE, CUST_NAME, SH_NAME, TELE1, TELE2, TELE3, SALES_PERS, CONTACT_CODE, CHG_DATE, CHG_USER " 
					+" , CHG_TERM , ADD_DATE, ADD_USER , ADD_TERM, GROUP_CODE , STAN_CODE , CUST_CODE__BIL , CREDIT_LMT , ROUND , ROUND_TO" 
					+" , CURR_CODE__FRT ,CURR_CODE__INS) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?" 
					+") ";
			
			pstmt = usrConn.prepareStatement(sql);
			
			pstmt.setString(1,empCode);
			pstmt.setString(2, "C");
			pstmt.setString(3, userName);
			pstmt.setString(4, userName);			
			pstmt.setString(5, tele1);
			pstmt.setString(6, tele2);	
			pstmt.setString(7, tele3);	
			pstmt.setString(8, "DUMMY");
			pstmt.setString(9, "DUMMY");
			pstmt.setDate(10, currentDate);
			pstmt.setString(11, chngUser);			
			pstmt.setString(12, "SYSTEM");
			pstmt.setDate(13, currentDate);
			pstmt.setString(14, chngUser);
			pstmt.setString(15, "SYSTEM");			
			pstmt.setString(16, "ABC");
			pstmt.setString(17, "DUMMY");
			// CUST_CODE__BIL is set to the customer's own code, so each new customer bills to
			// itself.
			pstmt.setString(18, empCode);
			pstmt.setString(19, "50");
			pstmt.setString(20, "N");			
			pstmt.setString(21, "0");
			pstmt.setString(22, "INR");
			pstmt.setString(23, "INR");
			pstmt.executeQuery();
			pstmt.close();
			
		} catch (Exception e) {
			
			isError = true;
			System.out.println("Exception :E12LoginRegistration createCustomer method: :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e);
		} finally 
		{
			try 
			{
				if(!isError)
				{
					System.out.println("commmit");
					authConn.commit();
				}else if(isError){
					System.out.println("rollback");					
					authConn.rollback();					
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(authConn != null){
					authConn.close();
				}

			} catch (Exception e) 
			{
				System.out.println("Exception :E12LoginRegistration : :==>\n" + e.getMessage());
				try{
					System.out.println("Before rollback");
					authConn.rollback();
					authConn.close();
				}catch(SQLException sqle)
				{
					System.out.println(sqle);
				}
			}
		}
	}

	
	/**
	 * Copies the USERS row for userCode from the "Driver" schema into USERS on the caller's
	 * connection. It then commits or rolls back that connection itself, so the caller's pending
	 * inserts on usrConn are finished here as well.
	 */
	public void createUserOnTransDb(String userCode,String trans_db,Connection usrConn) throws Exception
	{
		ConnDriver connDriver = new ConnDriver();Connection authConn = null;PreparedStatement pstmt = null;ResultSet rs = null;
		int count = 0; boolean isError = false; String userName = ""; String passWd = ""; String entityCode = ""; String profileId = ""; 
		String site_code = ""; String userTheme = "";String siteCodeDef ="";String passHha = "";String noSeesionAllow = "";
		String mobileNo = "";String chgTerm = "";	String chgUser = ""; String empCode = ""; String usrLevel = "";String enterprise = "";
		String wronLoginCnt = "";String graceCount = ""; String loginFirst  = "";	String passFreq = "";String userType = ""; String emailId = "";
		String userLicType = ""; String ascertionAttendenec = ""; String acctLock = ""; String transDB = "";
		String activationCode = ""; String status = "";
		
		try 
		{
			// Both data source names come from CommonConstants.connParamsMap. If the map has no
			// entry for trans_db, the copy proceeds.
			ConnParams autvisParams = CommonConstants.connParamsMap.get("Driver");			
			ConnParams usrvisParams = CommonConstants.connParamsMap.get(trans_db);
			
			// nothing to copy when both schemas are the same data source
			if(autvisParams != null && autvisParams.getDataSourceName() != null &&
					usrvisParams != null && autvisParams.getDataSourceName().equalsIgnoreCase(usrvisParams.getDataSourceName()))
			{
				System.out.println("While creating user on TransDB - "+ trans_db + " - Authentication schema : ["+ autvisParams.getDataSourceName() +"]"
						+ " and Users schema : [" + autvisParams.getDataSourceName() + "] both are same.");
			
				// Returning here still runs the finally block, so usrConn is committed even though
				// nothing was copied. Example: "Driver" and trans_db both mapping to the same
				// name, compared case-insensitively, skip the insert.
				return;
			}
						
			System.out.println("trandb in createUser"  +transDB + "------- CODE  ----" + userCode);
			java.sql.Date currentDate = new java.sql.Date(new java.util.Date().getTime());

			authConn = connDriver.getConnectDB("Driver");
			
			// If no USERS row exists for the code, every copied field stays "". The insert then
			// writes only the code and the date as real values.
			String sql = "Select * from USERS where CODE= ?";
			pstmt = authConn.prepareStatement(sql);
			pstmt.setString(1,userCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("NAME")).trim();
				passWd = checkNull(rs.getString("PASS_WD")).trim();
				usrLevel = checkNull(rs.getString("USR_LEV")).trim();
				empCode = checkNull(rs.getString("EMP_CODE")).trim();
				chgUser =  checkNull(rs.getString("CHG_USER")).trim();
				chgTerm = checkNull(rs.getString("CHG_TERM")).trim();
				mobileNo = checkNull(rs.getString("MOBILE_NO")).trim();
				noSeesionAllow = checkNull(rs.getString("NO_SESSION_ALLOW")).trim();
				passHha =  checkNull(rs.getString("PASS_WD_SHA")).trim();
				siteCodeDef = checkNull(rs.getString("SITE_CODE__DEF")).trim();
				userTheme = checkNull(rs.getString("USER_THEME")).trim() ;
				profileId =  checkNull(rs.getString("PROFILE_ID")).trim();
				entityCode =  checkNull(rs.getString("ENTITY_CODE")).trim();
				emailId =  checkNull(rs.getString("EMAIL_ID")).trim();
				userType =  checkNull(rs.getString("USER_TYPE")).trim();
				passFreq =  checkNull(rs.getString("PASSWD_FREQ")).trim();
				loginFirst = checkNull(rs.getString("LOGIN_FIRST")).trim();
				graceCount = checkNull(rs.getString("GRACE_LOGIN_CNT")).trim() ;
				wronLoginCnt =  checkNull(rs.getString("WRONG_LOGIN_CNT")).trim();
				transDB =  checkNull(rs.getString("TRANS_DB")).trim();
				enterprise = checkNull(rs.getString("ENTERPRISE")).trim();
				userLicType = checkNull(rs.getString("USER_LIC_TYPE")).trim() ;
				ascertionAttendenec =  checkNull(rs.getString("ASCERTAIN_ATTENDANCE")).trim();
				acctLock =  checkNull(rs.getString("ACCT_LOCK")).trim();
				activationCode = checkNull(rs.getString("ACTIVATION_CODE")).trim();
				status = checkNull(rs.getString("STATUS")).trim();
			}
			
			
			
			pstmt.close();rs.close();		
			
			System.out.println("usrLevel " + usrLevel);
			System.out.println("profileId " + profileId);
			System.out.println("entityCode " + entityCode);
			System.out.println("loginFirst " + loginFirst);
			System.out.println("graceCount " + graceCount);
			System.out.println("siteCodeDef  " + siteCodeDef);
			
			// Twenty-eight columns are copied one to one. CHG_DATE is the only one reset, to the
			// current date, instead of being taken from the source row.
			sql = "INSERT INTO USERS(CODE, NAME, PASS_WD, USR_LEV, EMP_CODE, CHG_DATE, CHG_USER, CHG_TERM, MOBILE_NO, " 
					+ " NO_SESSION_ALLOW, PASS_WD_SHA, SITE_CODE__DEF, USER_THEME, PROFILE_ID, ENTITY_CODE, " 
					+ " EMAIL_ID, USER_TYPE, PASSWD_FREQ, LOGIN_FIRST, GRACE_LOGIN_CNT, WRONG_LOGIN_CNT, TRANS_DB" 
					+" ,ENTERPRISE, USER_LIC_TYPE, ASCERTAIN_ATTENDANCE, ACCT_LOCK, ACTIVATION_CODE, STATUS" 
					+" ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ? ," 
					+" ?, ?, ?, ?, ?, ?, ? ,?, ?, ?" 
					+", ?, ?, ?, ?, ?, ?, ?, ?, ?" 
					+") ";
		
			pstmt = usrConn.prepareStatement(sql);
			pstmt.setString(1,userCode);
			pstmt.setString(2, userName);
			pstmt.setString(3, passWd);
			pstmt.setString(4, usrLevel);			
			pstmt.setString(5, empCode);
			pstmt.setDate(6, currentDate);
			pstmt.setString(7,chgUser);			
			pstmt.setString(8, chgTerm);
			pstmt.setString(9,mobileNo);				
			pstmt.setString(10, noSeesionAllow);
			pstmt.setString(11, passHha);
			pstmt.setString(12,siteCodeDef);
			pstmt.setString(13, userTheme);			
			pstmt.setString(14, profileId);
			pstmt.setString(15, entityCode);
			pstmt.setString(16,emailId);
			pstmt.setString(17, userType);
			pstmt.setString(18,passFreq);
			pstmt.setString(19, loginFirst);			
			pstmt.setString(20, graceCount);
			pstmt.setString(21, wronLoginCnt);
			pstmt.setString(22,transDB);
			pstmt.setString(23, enterprise);			
			pstmt.setString(24, userLicType);
			pstmt.setString(25, ascertionAttendenec);
			pstmt.setString(26,acctLock);
			pstmt.setString(27, activationCode);			
			pstmt.setString(28, status);
			pstmt.executeQuery();
			pstmt.close();
						
		} catch (Exception e) {
			
			
			isError = true;
			System.out.println("Exception :E12LoginRegistration createUserOnTransDb method: :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e);
		} finally 
		{
			try 
			{
				// The commit or rollback acts on the caller's connection, which also carries any
				// entity rows inserted earlier in CreateNewUser.
				if(!isError)
				{
					System.out.println("User Connection Commmited inside createUserOnTransDb !");
					usrConn.commit();
				}
				else if(isError)
				{
					System.out.println("User Connection Rollback inside createUserOnTransDb !");
					usrConn.rollback();
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(authConn != null){
					authConn.close();
				}

			} catch (Exception e) 
			{
				System.out.println("Exception :E12LoginRegistration : :==>\n" + e.getMessage());
				try
				{
					System.out.println("Before rollback");
					authConn.rollback();
					authConn.close();
				}
				catch(SQLException sqle)
				{
					System.out.println(sqle);
				}
			}
		}
	}
		
	/**
	 * Reads the next value of the named database sequence and returns it as a 10-digit zero-padded
	 * string. It returns "" when there is no row or on any error.
	 */
	public String getNextSequence(String seqName,String datasourceName)
	{
	  String sequence ="";  String sql = "";ResultSet rs = null;PreparedStatement pstmt = null;Connection conn = null;ConnDriver connDriver = new ConnDriver();  
	  try {  
			conn = connDriver.getConnectDB(datasourceName);
			
	        // seqName is placed directly into the SQL text, so it must be a bare sequence name.
	        // The query form relies on a database that has DUAL and the nextVal syntax.
	        sql = "SELECT "+seqName+".nextVal FROM DUAL" ;
	        System.out.println("sql querry for inserting value in tranID"+sql);
	        pstmt = conn.prepareStatement(sql);
	        System.out.println("pstmt querry for inserting value in tranID"+pstmt);
	        rs = pstmt.executeQuery();
	        System.out.println("rs result value"+rs);
	        if(rs.next())
	        {
	        	System.out.println("Inside If Condition After rs.nxt call");
	        	long seqNumber= rs.getLong(1);
				System.out.println("Seql in array form"+seqNumber);
				// A sequence value above 2147483647 wraps when cast to int, and the formatted
				// result then becomes negative.
				int seq = (int)seqNumber;
				System.out.println("seq if rs next"+seq);
				// zero-padded to 10 digits
				sequence = String.format(String.format("%%0%dd", 10), seq);
				System.out.println("sequence in getNextSequence==>"+sequence);
			}
	  } catch (Exception e) {  
	      e.printStackTrace();  
	  } finally {  
	      try {  
	          if (conn != null) {  
	              if (rs != null) rs.close(); rs = null;
	              if (pstmt != null) pstmt.close(); pstmt = null;
	              conn.close(); conn = null;  
	          }  
	          conn= null;  
	      } catch (Exception d) {  
	          d.printStackTrace();  
	          System.out.println("SEQ NUMBER GENERATE ERROR : "+d.getMessage());  
	      }  
	  }  
	  // The error path is not distinguished from an empty result. Callers receive "" in both
	  // cases.
	  return sequence;  
	}
}
