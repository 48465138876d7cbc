/*
 * Activates a user by reading the user's licence type from USERS, counting active users of that
 * type in the same enterprise, and obtaining an activation code. The code is either computed
 * in-process or fetched over HTTP from the licence service at CommonConstants.LICENCE_AUTH_URL.
 * The in-process path compares the count with the ENTP_USERS_LICENCE limit and, when the count is
 * allowed, builds a randomized character-shifted code from the user code, licence type and count.
 * A response without "Errors" is written back as ACTIVATION_CODE with STATUS set to 'A', and a
 * configured message replaces it. Other methods post encrypted host and user details to a licence
 * service whose base address a licensehome.json file can override, or return the licensed user
 * limit locally or remotely.
 */
package ibase.webitm.ejb;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds no instance fields; each database method obtains its own connections from ConnDriver, so
 * no connection is shared between calls.
 */
public class UserActivationEJB extends ActionHandlerEJB 
{

	/**
	 * Reads the session user from the inherited getUserInfo and delegates to getActiveReqInfo with
	 * the trimmed tranId. A null tranId returns an empty string without touching the database. A
	 * non-null tranId with no user info throws ITMException. The catch only rethrows, so failures
	 * reach the caller unchanged.
	 */
	public String activateUser(String tranId, String XTRAParams,String forcedFlag)
	throws ITMException {
		BaseLogger.log("2", null, null, "Activate user called");
		BaseLogger.log("2", null, null, "tranId[" + tranId + "]conn["
				+ XTRAParams + "]" + "forcedFlag[" + forcedFlag);

		String responseMessage = "";

		try 
		{
			UserInfoBean userInfo = getUserInfo();
			if (tranId != null)
			{
				if (userInfo == null) 
				{
					throw new ITMException(new Exception("USER_INFO is null"));
				}
				responseMessage = getActiveReqInfo(tranId.trim(),userInfo);
			}
			
			return responseMessage;
		} catch (ITMException e) {
			
			throw e;
		}
	}
	/**
	 * Looks up the user's licence type and the number of active users sharing it, then asks
	 * callEXTWebService for an activation code and stores it. The result is the INVLICTYP message
	 * when the licence type is blank, the ACTIVSUCC message after a successful save, or the
	 * service response unchanged when it contains "Errors". Every checked or runtime failure is
	 * logged and rethrown as ITMException.
	 */
	private String getActiveReqInfo(String tranId,UserInfoBean userInfo) throws ITMException

	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String responseMessage = "";		
		Connection autConn = null, userConn = null;
		try 
		{
			int activeUsrCnt = 0;
			String usrLicType = "";
			String sql = "";
			String enterprise= checkNull(userInfo.getEnterprise());
			ConnDriver conDriver = null; 
			String transDB = null;

			conDriver = new ConnDriver();
			transDB = userInfo.getTransDB();

			// The USERS queries run on the connection named "Driver"; a second connection to the
			// user's transaction database is opened alongside it.
			autConn = conDriver.getConnectDB("Driver");
			userConn= conDriver.getConnectDB(transDB);

			sql = "SELECT USER_LIC_TYPE FROM USERS WHERE CODE=?";
			pstmt = autConn.prepareStatement(sql);
			pstmt.setString(1, tranId);
			rs = pstmt.executeQuery();
			// When no USERS row matches, both branches are skipped, so the licence type stays
			// empty, the count stays 0 and processing still continues to the service call.
			if (rs.next()) 
			{
				usrLicType = checkNull(rs.getString(1));
				BaseLogger.log("3", userInfo, null, "usrLicType[" + usrLicType + "]");

				// checkNull has already turned null, "null" and "undefined" into an empty string,
				// so all of these yield INVLICTYP. The early return still runs the finally block,
				// which closes pstmt, rs and autConn.
				if (usrLicType.length() <= 0) 
				{

					ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
					String msgNo = "INVLICTYP";
					responseMessage = itmDbAccess.getErrorString("", msgNo, tranId);
					return responseMessage;
				} 
				else 
				{
					PreparedStatement pstmt1 = null;
					ResultSet rs1 = null;
					pstmt1 = null;
					rs1 = null;
					String sql1 = "";
					// Counts users already active (STATUS 'A') under the same licence type and
					// enterprise, skipping codes that begin with TEST. For example, 12 active
					// codes of this type and enterprise, two of them starting with TEST, give 10.
					sql1 = "SELECT count(*) FROM USERS  WHERE STATUS='A'  AND USER_LIC_TYPE=?  AND CODE NOT LIKE 'TEST%' and ENTERPRISE = ?";
					System.out.println("sql1 in getActiveReqInfo "+sql1);
					pstmt1 = autConn.prepareStatement(sql1);
					pstmt1.setString(1, usrLicType);
					pstmt1.setString(2, enterprise);
					rs1 = pstmt1.executeQuery();
					if (rs1.next()) 
					{
						activeUsrCnt = rs1.getInt(1);
					}
					rs1.close();
					rs1 = null;
					pstmt1.close();
					pstmt1 = null;
				}

			}
			// Statements and autConn are closed and nulled here, so on the normal path the finally
			// block finds autConn null and does nothing more.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			autConn.close();
			autConn = null;
			userConn.close();
			userConn = null;

			BaseLogger.log("3", userInfo, null, "activeUsrCnt[" + activeUsrCnt
					+ "]usrLicType[" + usrLicType + "]");
			// Both callers pass a trimmed tranId, so an empty string is the case that reaches the
			// "User id is null" exception, and only after the USERS queries have already run.
			if (checkNull(tranId).length() > 0) 
			{
				responseMessage = callEXTWebService(tranId,activeUsrCnt,usrLicType, userInfo);
				if (responseMessage.length() > 0) 
				{
					// Only a response without the text "Errors" is treated as an activation code;
					// anything else is returned to the caller as is.
					if (!responseMessage.contains("Errors")) 
					{
						// The code is saved before the success message is fetched, so a save
						// failure throws and the caller never sees ACTIVSUCC.
						saveToDataBase(responseMessage,userInfo.getTransDB(),tranId);
						ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
						String msgNo = "ACTIVSUCC";
						responseMessage = itmDbAccess.getErrorString("",msgNo, tranId);
					}
				} 
				else
				{
					// An empty response means neither the local hash nor the remote service
					// produced a value.
					throw new ITMException(new Exception("data not Saved successfully"));
				}
			} 
			else
			{
				throw new ITMException(new Exception("User id is null"));
			}
		}

		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null,
					"ITMException :UserActivationEJB :getActiveReqInfo :==>");
			throw itme;
		} 
		catch (SQLException ie)
		{
			BaseLogger.log("0", userInfo, null,
					"SQLException :UserActivationEJB :getActiveReqInfo :==>"
							+ ie);
			throw new ITMException(ie);
		} 
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null,
					"Exception :UserActivationEJB :getActiveReqInfo :==>" + e);
			throw new ITMException(e);
		}
		finally
		{
			// On error paths autConn is still set, so pstmt, rs and autConn are closed here. A
			// failure while closing surfaces as ITMException and replaces any exception already in
			// flight.
			try
			{
				if(autConn != null)
				{
					if( pstmt!=null ){ pstmt.close();pstmt = null;}
					if( rs != null){ rs.close() ; rs = null;}
					autConn.close();
					autConn = null;
				}

			}
			catch(Exception e)
			{throw new ITMException(e);}
			
		}
		return responseMessage;
	}

	/**
	 * Returns the activation code for tranId. It is computed in-process through getHashCode when
	 * TOMCAT_HOME equals LICENCE_AUTH_URL, and otherwise taken from the body of a GET to the
	 * licence service. The body is returned whatever the HTTP status, so error bodies flow back to
	 * getActiveReqInfo as text. UnirestException and other failures are wrapped as ITMException,
	 * while an ITMException passes through unchanged.
	 */
	private String callEXTWebService(String tranId,int activeUsrCnt,String usrLicType,UserInfoBean userInfoBean) throws ITMException
	{
		BaseLogger.log("2", null, null, "Calling EXTWebService.................");
		String returnValue ="";
		try
		{
			ArrayList<String>paramList = new ArrayList<String>(); 
			String activeCnt=String.valueOf(activeUsrCnt);
			String enterprise= checkNull(userInfoBean.getEnterprise());
			String transDb=checkNull(userInfoBean.getTransDB());

			paramList.add(activeCnt);
			paramList.add(usrLicType);
			
			// TOMCAT_HOME is initialised through setIBASEHOME when unset, so the equality test
			// below has a value to compare.
			if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0 ) {
				CommonConstants.setIBASEHOME();
			}
			// Equal values select the in-process path, which receives the count as a string, e.g.
			// 10 becomes "10".
			if(CommonConstants.TOMCAT_HOME.equals(CommonConstants.LICENCE_AUTH_URL))
			{
				returnValue = getHashCode(tranId, enterprise, activeCnt, usrLicType, transDb);
			}
			else
			{
				// The SSL context becomes the default for HttpsURLConnection and Unirest's shared
				// HTTP client, so it also affects later requests in this JVM. A failure here is
				// only printed, and the request goes ahead with whatever client Unirest already
				// has.
				try	
				{
					// null trust managers: the platform's default certificate validation is used
					SSLContext sslcontext = SSLContext.getInstance("SSL");
					sslcontext.init(null,null,new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
					SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslcontext);
					CloseableHttpClient httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();
					Unirest.setHttpClient(httpclient);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			
				String extWebServiceURI = "";
				extWebServiceURI = "/ibase/rest/E12ExtService/getHashCode";

				extWebServiceURI = CommonConstants.LICENCE_AUTH_URL+extWebServiceURI;
				BaseLogger.log("3", null, null, "[USerActivationEJB]Service url :["+extWebServiceURI+"]");
				String APPLICATION_JSON = "application/json";

					// Enterprise, count, licence type, user code and transaction database go as
					// query parameters, with the fixed appId USERREG and endPoint getHashCode.
					HttpRequest extServiceReq = Unirest.get(extWebServiceURI).header("Content-Type", APPLICATION_JSON)
							.queryString("enterprise", enterprise)
							.queryString("activeUsrCnt", activeUsrCnt)
							.queryString("usrLicType", usrLicType)
							.queryString("tranId", tranId)
							.queryString("transDb", transDb)
							.queryString("appId", "USERREG")
							.queryString("endPoint", "getHashCode")
							.getHttpRequest();
					HttpResponse<String> extServiceResp = extServiceReq.asString();
					
					BaseLogger.log("3", null, null, "extServiceResp.getStatus()["+extServiceResp.getStatus()+"]");
					BaseLogger.log("3", null, null, "extServiceResp.getBody()["+extServiceResp.getBody()+"]");
					String extServiceObj = extServiceResp.getBody().toString();
					BaseLogger.log("3", null, null, "extServiceObj["+ extServiceObj+"]");
					returnValue = extServiceObj.toString();

			}
		}
		catch (UnirestException urex)
		{
			System.err.println("Exception :UserActiviationEJB :callEXTWebService :\n"+ urex.getMessage());
			throw new ITMException(urex);
		}
		catch (ITMException itme)
		{
			throw itme;
		} 
		catch (Exception e)
		{
			System.err.println("Exception :UserActiviationEJB :callEXTWebService :\n"+ e.getMessage());
			throw new ITMException(e);
		}
		return returnValue;
	}

	/**
	 * Follows the same flow as the three-argument activateUser, but the caller supplies the user
	 * info instead of getUserInfo. After getActiveReqInfo it runs isError on the response only to
	 * log a success line. The response is returned either way.
	 */
	public String activateUser(String tranId, String XTRAParams,String forcedFlag,UserInfoBean userInfo,String hostName,String enterprise)throws ITMException 
	 {
		BaseLogger.log("2", null, null, "Activate user called");
		BaseLogger.log("2", null, null, "tranId[" + tranId + "]conn["
				+ XTRAParams + "]" + "forcedFlag[" + forcedFlag);
		String responseMessage = "";

		try 
		{				
			if (tranId != null)
			{
				if (userInfo == null) 
				{
					throw new ITMException(new Exception("USER_INFO is null"));
				}
				responseMessage = getActiveReqInfo(tranId.trim(),userInfo);
				// isError parses the response as XML only when it contains "<Errors>", so plain
				// message strings skip parsing.
				if(responseMessage != null && !isError(responseMessage))
				{
					BaseLogger.log("3", null, null, "Successfully registered :: Create License for["+tranId.trim()+"]");
				}
			}
			
			return responseMessage;
		} catch (ITMException e) {
			
			throw e;
		}
		
	 }
	 
	 /**
	  * Posts the encrypted "host_user" string and the enterprise to the generateUserLicense
	  * endpoint of the licence service. The service base starts as a fixed address and is
	  * overridden by LICENSEHOME from licensehome.json in the E12Registration folder under
	  * JBOSSHOME, when the folder, the file and non-blank content all exist. The response is only
	  * logged, and every exception is printed and swallowed, so callers get no signal of failure.
	  */
	 public void generateUserLicense(String userCode,String hostName,String enterprise)
	 {
		 BaseLogger.log("2", null, null, "In generateUserLicense................."+" userCode:["+userCode+"] hostName[" + hostName+"] enterprise:["+enterprise+"]");
			try 
			{
			    
			    String licenseHome = "http://licensing.example";
					
					String extWebServiceURI = "/ibase/rest/UserInvitationService/generateUserLicense";
					String serverHomeFolderPath = CommonConstants.JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+File.separator+"ibase.war"+File.separator+"E12Registration";
					
					String serverHomeFilePath = serverHomeFolderPath+File.separator+"licensehome"+".json";
					
					File existingFolder = new File(serverHomeFolderPath);
					
					if(existingFolder.exists())
					{
						File existingFile = new File(serverHomeFilePath);
						
						if(existingFile.exists())
						{
							String fileString = FileUtils.readFileToString(existingFile);
							
							if(!fileString.trim().isEmpty())
							{
								JSONObject licenseJson = new JSONObject(fileString);
								
								// optString returns an empty string when LICENSEHOME is missing,
								// which leaves only the relative path as the URL.
								licenseHome = licenseJson.optString("LICENSEHOME");
							}
							
						}
					}
					
					
					extWebServiceURI = licenseHome+extWebServiceURI;
					BaseLogger.log("2", null, null, "licenseHome :: [" + licenseHome+"] extWebServiceURI[" + extWebServiceURI+"]");
				CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
				// hostName and userCode are joined with an underscore before
				// CommonDBAccessEJB.encrypt is applied, e.g. host "srv1" and user "U01" give
				// "srv1_U01".
				String userDetail = hostName+"_"+userCode;
				String encUserDetail = commonDBAccessEJB.encrypt(userDetail);
	            
				String APPLICATION_JSON = "application/json";
				HttpRequest extServiceReq = Unirest.post(extWebServiceURI).header("Content-Type", APPLICATION_JSON)
						.queryString("USER_DETAIL", encUserDetail)
						.queryString("ENTERPRISE", enterprise)
						.getHttpRequest();
				HttpResponse<String> extServiceResp = extServiceReq.asString();
	            
				BaseLogger.log("3", null, null, "extServiceResp.getStatus()["+extServiceResp.getStatus()+"]");
				BaseLogger.log("3", null, null, "extServiceResp.getBody()["+extServiceResp.getBody()+"]");
				String extServiceObj = extServiceResp.getBody().toString();
				BaseLogger.log("3", null, null, "extServiceObj["+ extServiceObj+"]");
				String returnResponse = extServiceObj.toString();
	            
				BaseLogger.log("2", null, null, "Response of checkServerLicence.....["+returnResponse+"]");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	 }
	 /**
	  * Mirrors generateUserLicense and differs only in the generateServerLicense endpoint path.
	  * The same file override, encrypted host_user detail, logging-only response handling and
	  * swallowed exceptions apply.
	  */
	 public void generateServerLicense(String userCode,String hostName,String enterprise)
	 {
		 BaseLogger.log("2", null, null, "In generateServerLicense................."+" userCode:["+userCode+"] hostName[" + hostName+"] enterprise;["+enterprise+"]");
			try 
			{
			    String licenseHome = "http://licensing.example";
					
					String extWebServiceURI = "/ibase/rest/UserInvitationService/generateServerLicense";
					
					String serverHomeFolderPath = CommonConstants.JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+File.separator+"ibase.war"+File.separator+"E12Registration";
					
					String serverHomeFilePath = serverHomeFolderPath+File.separator+"licensehome"+".json";
					
					File existingFolder = new File(serverHomeFolderPath);
					
					if(existingFolder.exists())
					{
						File existingFile = new File(serverHomeFilePath);
						
						if(existingFile.exists())
						{
							String fileString = FileUtils.readFileToString(existingFile);
							
							if(!fileString.trim().isEmpty())
							{
								JSONObject licenseJson = new JSONObject(fileString);
								
								licenseHome = licenseJson.optString("LICENSEHOME");
							}
						}
					}
					extWebServiceURI = licenseHome+extWebServiceURI;
					BaseLogger.log("2", null, null, "licenseHome :: [" + licenseHome+"] extWebServiceURI[" + extWebServiceURI+"]");
				CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
				String userDetail = hostName+"_"+userCode;
				String encUserDetail = commonDBAccessEJB.encrypt(userDetail);
	            
				String APPLICATION_JSON = "application/json";
				HttpRequest extServiceReq = Unirest.post(extWebServiceURI).header("Content-Type", APPLICATION_JSON)
							.queryString("USER_DETAIL", encUserDetail)
							 .queryString("ENTERPRISE", enterprise)
							.getHttpRequest();
				HttpResponse<String> extServiceResp = extServiceReq.asString();
	            
				BaseLogger.log("3", null, null, "extServiceResp.getStatus()["+extServiceResp.getStatus()+"]");
				BaseLogger.log("3", null, null, "extServiceResp.getBody()["+extServiceResp.getBody()+"]");
				String extServiceObj = extServiceResp.getBody().toString();
				BaseLogger.log("3", null, null, "extServiceObj["+ extServiceObj+"]");
				String returnResponse = extServiceObj.toString();
	            
				BaseLogger.log("2", null, null, "Response of generateServerLicense.....["+returnResponse+"]");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	 }
		/**
		 * True only when the message contains "<Errors>", does not contain the empty pair
		 * "<Errors></Errors>", and isErrorNodeFound sees an error of type E. For example,
		 * "<Errors><error type="W"/></Errors>" gives false.
		 */
		private boolean isError(String responseMessage) throws ITMException {
			boolean isError = false;

			if (responseMessage.indexOf("<Errors>") != -1) 
			{
				isError = responseMessage.indexOf("<Errors></Errors>") == -1 ? isErrorNodeFound(responseMessage) : false;
			}

			BaseLogger.log("3", null, null, "inside is error " + isError);

			return isError;
		}
		/**
		 * Parses the string with E12GenericUtility and scans error elements in order, stopping at
		 * the first whose type attribute is E. An error element without a type attribute makes
		 * getNamedItem return null. The resulting exception, like any parse failure, is printed
		 * and rethrown as ITMException.
		 */
		private boolean isErrorNodeFound(String errXmlString) throws ITMException {
			boolean isErrorNodeFound = false;

			try {
				if (errXmlString.indexOf("<Errors>") != -1) {

					E12GenericUtility genericUtility = new E12GenericUtility();
					Document doc = genericUtility.parseString(errXmlString);
					NodeList errorNodeList = doc.getElementsByTagName("error");

					int errorNodeListLen = errorNodeList.getLength();

					for (int i = 0; i < errorNodeListLen; i++) {
						String errorType = errorNodeList.item(i).getAttributes().getNamedItem("type").getNodeValue();
						BaseLogger.log("3", null, null, "Inside i serror not fount error type " + errorType);
						if ("E".equals(errorType)) {
							isErrorNodeFound = true;
							break;
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new ITMException(e);
			}

			return isErrorNodeFound;

		}
		/**
		 * Writes the activation code to ACTIVATION_CODE and then sets STATUS to 'A' for the user,
		 * on the "Driver" connection. Each update has its own commit, so a failure in the status
		 * update leaves the code already saved. If no USERS row has the code, both updates change
		 * nothing and no error is raised.
		 */
		private void saveToDataBase(String encoded,String transDB,String userId)
		throws ITMException
		
		{

			PreparedStatement pstmt = null;
			PreparedStatement pstmt1 = null;
			Connection autConn = null;
			try 
			{
				ConnDriver conDriver = new ConnDriver();
				autConn = conDriver.getConnectDB("Driver");
				String sql = "UPDATE USERS SET ACTIVATION_CODE=? WHERE CODE=?";
				pstmt = autConn.prepareStatement(sql);
				pstmt.setString(1, encoded);
				pstmt.setString(2, userId);
				pstmt.executeUpdate();
				autConn.commit();
				pstmt.close();
				pstmt = null;
				
				String sql1 = "UPDATE USERS SET STATUS='A' WHERE CODE=?";
				pstmt1 = autConn.prepareStatement(sql1);
				pstmt1.setString(1, userId);
				pstmt1.executeUpdate();
				autConn.commit();
				pstmt1.close();
				pstmt1 = null;
				autConn.close();
				autConn = null;
				
				
			} 

			catch (ITMException itme)
			{
				BaseLogger.log("0", null, null,"ITMException :E12ExtService :saveToDataBase :==>");
				throw itme;
			} 
			catch (SQLException ie)
			{
				BaseLogger.log("0", null, null,	"SQLException ::E12ExtService :saveToDataBase :==>"+ ie);
				throw new ITMException(ie);
			} 
			catch (Exception e)
			{
				BaseLogger.log("0", null, null,	"Exception ::E12ExtService :saveToDataBase :==>"+ e);
				throw new ITMException(e);
			}
			finally
			{
				// Closes whatever is still open after a failure; on success everything was already
				// closed and nulled, so this block does nothing.
				try
				{
					if(autConn != null)
					{
						if( pstmt!=null ){ pstmt.close();pstmt = null;}
						if( pstmt1!=null ){ pstmt1.close();pstmt1 = null;}
						autConn.close();
						autConn = null;
					}
				}
				catch(Exception e)
				{throw new ITMException(e);}
			}
		}
		/**
		 * Normalises a string: null, and "null" or "undefined" in any case, become empty, and
		 * anything else is trimmed. The word tests run before trimming, so " null " becomes "null"
		 * rather than empty.
		 */
		private static String checkNull(String input)
		{
			if (input == null) {
				input = "";
			} 
			else if ("null".equalsIgnoreCase(input)) {
				input = "";
			} 
			else if ("undefined".equalsIgnoreCase(input)) {
				input = "";
			}
			input= input.trim();
			return input;
		}

		/**
		 * Computes the activation code in-process. The limit comes from getLicUserLimit, where -1
		 * disables the check, and codes starting with TEST are never refused. Otherwise a limit at
		 * or below the active count yields the VTINVLDLIC message, e.g. limit 10 with 10 active is
		 * refused and with 9 active is accepted. An accepted request encrypts tranId, licence type
		 * and count concatenated, e.g. "U01", "P" and "9" give "U01P9".
		 */
		public String getHashCode(String tranId, String enterprise, String activeUsrCnt, String usrLicType, String transDB)
		throws JSONException, ITMException
		{
			BaseLogger.log("2", null, null, "tranId[" + tranId + "]activeUsrCnt[" + activeUsrCnt
					+ "]usrLicType[" + usrLicType + "]enterprise[" + enterprise + "]");
			String responseString = "";
			// Parsing happens outside the try, so a non-numeric count escapes as
			// NumberFormatException rather than ITMException.
			int activeUsrsCnt = Integer.valueOf(activeUsrCnt);
			try
			{
				int licUsrsLimit = getLicUserLimit(usrLicType, enterprise);
				// A missing ENTP_USERS_LICENCE row gives a limit of 0, which every count meets, so
				// such users are refused unless their code starts with TEST.
				if (licUsrsLimit != -1 && licUsrsLimit <= activeUsrsCnt && !tranId.startsWith("TEST"))
				{
					ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
					String msgNo = "VTINVLDLIC";
					responseString = itmDbAccess.getErrorString("", msgNo, tranId);
				}
				else
				{
					BaseLogger.log("3", null, null, "valid Request");
					String data = tranId + usrLicType + activeUsrCnt;
					String hashCode = createHashCode(data);
					responseString = hashCode;
				}
			}
			catch (Exception e)
			{
				throw new ITMException(e);
			}
			BaseLogger.log("2", null, null, "respMessage[" + responseString + "]");
			return responseString;
		}

		/**
		 * Returns LIC_USERS from the first ENTP_USERS_LICENCE row whose trimmed ENTERPRISE and
		 * whose USER_LIC_TYPE match, or 0 when there is none; a SQL NULL also reads as 0 through
		 * getInt. Only the column side is trimmed, so the enterprise argument must already be
		 * trimmed to match.
		 */
		public int getLicUserLimit(String usrLicType, String enterprise) throws ITMException
		{
			int licUsrsCnt = 0;
			PreparedStatement pstmt = null;
			Connection conn = null;
			ConnDriver conDriver = null;
			ResultSet rs = null;
			try
			{
				conDriver = new ConnDriver();
				conn = conDriver.getConnectDB("Driver");
				String sql = "SELECT LIC_USERS FROM ENTP_USERS_LICENCE WHERE TRIM(ENTERPRISE)=? AND USER_LIC_TYPE=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, enterprise);
				pstmt.setString(2, usrLicType);
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					licUsrsCnt = rs.getInt(1);
				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
				conn.close();
				conn = null;
			}
			catch (ITMException itme)
			{
				BaseLogger.log("0", null, null, "ITMException ::E12ExtService :validateRequest :==>[" + itme.getMessage() + "]");
				throw itme;
			}
			catch (SQLException ie)
			{
				BaseLogger.log("0", null, null, "SQLException ::E12ExtService :validateRequest:==>[" + ie.getMessage() + "]");
				throw new ITMException(ie);
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception ::E12ExtService :validateRequest:==>[" + e.getMessage() + "]");
				throw new ITMException(e);
			}
			finally
			{
				try
				{
					if(conn != null)
					{
						if( pstmt!=null ){ pstmt.close();pstmt = null;}
						conn.close();
						conn = null;
					}
				}
				catch(Exception e)
				{throw new ITMException(e);}
			}
			return licUsrsCnt;
		}

		/**
		 * Returns the output of the randomized encrypt below, so the same data yields a different
		 * code on each call; the code is logged before it is returned.
		 */
		public String createHashCode(String data) throws UnsupportedEncodingException, ITMException
		{
			String encData = encrypt(data);
			BaseLogger.log("2", null, null, "encoded[" + encData + "]");
			return encData;
		}

		// Each character is shifted by a random seed plus its position; the shift itself follows it in the output
		private String encrypt(String as_passwd)
		{
			BaseLogger.log("2", null, null, "E12ExtService..................encrypt...............");
			String ls_return = "";
			try
			{
				BaseLogger.log("3", null, null, "Encrypting Password.....");
				int li_len = as_passwd.length();
				// Each input character produces two output characters, so the result is twice as
				// long. For "AB", seed 3 at index 0 gives 'D' (65+3) then char 3, and seed 5 at
				// index 1 gives 'H' (66+5+1) then char 6.
				for (int li_count = 0; li_count < li_len; li_count++)
				{
					// A new Random is created for each character and draws a seed from 0 to 9.
					Random li_Seed_r = new Random();
					int li_Seed = li_Seed_r.nextInt(10);
					int li_passAsc = as_passwd.charAt(li_count);
					li_passAsc = li_passAsc + li_Seed + li_count;
					ls_return = ls_return + (char) li_passAsc + (char) (li_Seed + li_count);
				}
			}
			catch (Exception e)
			{
				// A null input fails on length() and ends up here, so the method returns an empty
				// result.
				BaseLogger.log("0", null, null, "Exception: E12ExtService: encrypt:==>\n" + e.getMessage());
			}
			BaseLogger.log("2", null, null, "E12ExtService..................encrypt.......[" + ls_return + "]....");
			return ls_return;
		}
		
		/**
		 * Returns the licensed user count for the type and enterprise as text. It comes from
		 * getLicUserLimit when TOMCAT_HOME equals LICENCE_AUTH_URL, and otherwise from the body of
		 * a GET to the LicUserCount service. Unlike callEXTWebService, this method sets up no SSL
		 * context of its own. The result passes through checkNull, so a null or "null" body comes
		 * back empty.
		 */
		public String getLicUserLimitFromAUT(String usrLicType, String enterprise)throws ITMException {
			BaseLogger.log("2", null, null, "Calling EXTWebService.................LicUserCount");
			String returnValue ="0";
			try
			{
				if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0 ) {
					CommonConstants.setIBASEHOME();
				}
				if(CommonConstants.TOMCAT_HOME.equals(CommonConstants.LICENCE_AUTH_URL))
				{
					// Appending "" turns the int into text, e.g. 25 becomes "25" and a missing row
					// becomes "0".
					returnValue = getLicUserLimit(usrLicType, enterprise)+"";
				}
				else
				{
					
			
					String extWebServiceURI = "";
					extWebServiceURI = "/ibase/rest/E12ExtService/LicUserCount";

					extWebServiceURI = CommonConstants.LICENCE_AUTH_URL+extWebServiceURI;
					BaseLogger.log("3", null, null, "[UserActivationEJB]Service url :["+extWebServiceURI+"]");
					String APPLICATION_JSON = "application/json";

						HttpRequest extServiceReq = Unirest.get(extWebServiceURI).header("Content-Type", APPLICATION_JSON)
								.queryString("enterprise", enterprise)
								.queryString("usrLicType", usrLicType)
								.getHttpRequest();
						HttpResponse<String> extServiceResp = extServiceReq.asString();
						
						BaseLogger.log("3", null, null, "extServiceResp.getStatus()["+extServiceResp.getStatus()+"]");
						BaseLogger.log("3", null, null, "extServiceResp.getBody()["+extServiceResp.getBody()+"]");
						returnValue = extServiceResp.getBody().toString();
						BaseLogger.log("3", null, null, "returnValue["+ returnValue+"]");
				}
			}
			catch (UnirestException urex)
			{
				System.err.println("Exception :UserActiviationEJB :getLicUserCountResult :\n"+ urex.getMessage());
				throw new ITMException(urex);
			}
			catch (ITMException itme)
			{
				throw itme;
			} 
			catch (Exception e)
			{
				System.err.println("Exception :UserActiviationEJB :getLicUserCountResult :\n"+ e.getMessage());
				throw new ITMException(e);
			}
			return checkNull(returnValue);
		}

}
