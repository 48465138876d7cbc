/*
 * Serves external applications over HTTP. It logs a user in and issues a JWT, logs out from a JWT,
 * swaps a JWT for a short-lived one, and writes text or uploaded files under the server's dump
 * folder. Each public entry point runs validateRequest first. It then loads the application bean
 * for appId through RestAPIServiceUtility's common DB access, and the bean's shared key is used to
 * build or check tokens. Results go back as a JSONObject whose "results" key carries a message or
 * a JSON string. The token and file endpoints also append one line per call to a daily log file,
 * from a finally block.
 */
package ibase.webitm.utility;

import ibase.bean.EventLogInfoBean;
import ibase.bean.ExtAuthApplicationBean;
import ibase.bean.ExtAuthRespBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.servlet.Messages;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.CryptographyUtil;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class ExtAuthAppServiceUtility
{
	/**
	 * Used only by generateResponse, to parse the XML that authenticate returns.
	 */
	private E12GenericUtility genericUtility = new E12GenericUtility();

	/**
	 * Authenticates userCode and password for appId. "results" always holds a message. "jwtToken"
	 * is added only on success, and "status" is set only on the failure paths.
	 */
	public JSONObject Login(String userCode, String password, String isPwdEncrypt, String appId, String isAdminUser, HttpServletRequest request) throws ITMException
	{
		String result = "";
		JSONObject resultJson = new JSONObject();
		boolean isAllowLoginAttempts = true;
		String chgIP = "";
		String remoteHostName = "";
		try
		{
			// If validateRequest returned anything other than "valid", that string would be put
			// under "results" unchanged, with no status.
			result = validateRequest(request);
			if (result.equals("valid"))
			{
				userCode = E12GenericUtility.checkNull(userCode);
				password = E12GenericUtility.checkNull(password);
				appId = E12GenericUtility.checkNull(appId);
				// An empty isPwdEncrypt becomes "true", and it reaches authenticate as its
				// isSHA256Appld argument. An empty isAdminUser becomes "false".
				isPwdEncrypt = E12GenericUtility.checkNull(isPwdEncrypt).length() > 0 ? E12GenericUtility.checkNull(isPwdEncrypt) : "true";
				RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
				isAdminUser = restapiserviceutility.checkNull(isAdminUser).length() > 0 ? restapiserviceutility.checkNull(isAdminUser) : "false";
				// Only userCode and appId must be non-empty here; an empty password is still
				// passed on to authentication.
				if (userCode.length() > 0 && appId.length() > 0)
				{
					// The X-Forwarded-For value is stored exactly as received and is preferred
					// over the socket address when present.
					chgIP = request.getHeader("X-Forwarded-For");
					if (chgIP == null)
						chgIP = request.getRemoteAddr();

					remoteHostName = request.getParameter("MACHINENAME");
					// MACHINENAME is cut to its first 60 characters, so a 75-character name keeps
					// characters 0 to 59. A null or empty value becomes "".
					if (remoteHostName != null && remoteHostName.length() > 60)
					{
						remoteHostName = remoteHostName.substring(0, 60);
					}
					else if (remoteHostName == null || remoteHostName.length() == 0)
					{
						remoteHostName = "";
					}
					ExtAuthApplicationBean applicationBean = restapiserviceutility.getCommonDBAccess().getExtAuthApplicationInfo(appId);

					isAllowLoginAttempts = isAllowLoginAttempts(userCode);
					BaseLogger.log("3", null, null, "ExtAuthAppService >> isAllowLoginAttempts =[" + isAllowLoginAttempts + "]");
					// The attempt limit blocks login only when the application has both
					// enableSecurity and active set to "T". With security off, an exhausted count
					// falls through to the active check and then to normal authentication.
					if (!isAllowLoginAttempts && E12GenericUtility.checkNull(applicationBean.getEnableSecurity()).equalsIgnoreCase("T") && E12GenericUtility.checkNull(applicationBean.getActive()).equalsIgnoreCase("T"))
					{
						result = getMessage("ExtAuthAppService_maxAllowedLoginAttempts");
						resultJson.put("status", "error");
					}
					else if (!(E12GenericUtility.checkNull(applicationBean.getActive()).equalsIgnoreCase("T")))
					{
						result = getMessage("ExtAuthAppService_appNotActive");
						resultJson.put("status", "error");
					}
					else
					{
						// Authentication uses an empty site code and auth mode "I". The result is
						// a status word parsed from the returned XML.
						String authStatus = getAuthStatus(request, userCode, password, "", "I", isPwdEncrypt);
						if ("VALID".equalsIgnoreCase(authStatus))
						{
							// A successful session-trace row is written before the token is built.
							// "results" gets the success message even if getJWTToken returns an
							// empty token.
							restapiserviceutility.getCommonDBAccess().insertSessionTrace(userCode, request.getSession().getId(), true, chgIP, remoteHostName, null);
							result = getMessage("ExtAuthAppService_authenticationSuccessful");
							String jwt = getJWTToken(userCode, applicationBean, request.getSession().getId());
							if (E12GenericUtility.checkNull(jwt).length() > 0)
							{
								resultJson.put("jwtToken", jwt);
								HttpSession session = request.getSession();
								// The token is also kept in the HTTP session under "tokenId".
								session.setAttribute("tokenId", jwt);
								try
								{
									// For admin users, the new token is parsed back with the
									// shared key to build the user info that updateUserAccChannel
									// needs. Any failure in this block is logged and swallowed, so
									// the login still returns its token.
									if ("true".equalsIgnoreCase(isAdminUser))
									{
										HashMap<String, String> jwtData = CryptographyUtil.parseBase64EncodedJWTToken(jwt, applicationBean.getSharedKey());
										UserInfoBean userInfo = restapiserviceutility.createUserInfo(jwtData);
										restapiserviceutility.getCommonDBAccess().updateUserAccChannel("P", "", userInfo.getEnterprise(), userInfo.getLoginEmailId(), userInfo.getUserName(), jwt, "Y", userCode, chgIP, userInfo.getLoginCode());
									}
								}
								catch (Exception e)
								{
									BaseLogger.log("0", null, null, "Exception in updateUserAccChannel : [" + e.getMessage() + "]");
									e.printStackTrace();
								}
							}
						}
						else
						{
							if (authStatus.equalsIgnoreCase("RESIGNED"))
							{
								result = getMessage("ExtAuthAppService_employeeHasResigned");
								resultJson.put("status", authStatus);
							}
							else if (authStatus.equalsIgnoreCase("LOCKED"))
							{
								result = getMessage("ExtAuthAppService_accountIsLockedContactAdmin");
								resultJson.put("status", authStatus);
							}
							else if (authStatus.indexOf("PASS_EXP") != -1)
							{
								if (authStatus.equalsIgnoreCase("PASS_EXP_GRACE"))
								{
									result = getMessage("ExtAuthAppService_passwordExpiredWouldYouLikeToChange");
									resultJson.put("status", authStatus);
								}
								else if (authStatus.equalsIgnoreCase("PASS_EXP_NOGRACE"))
								{
									result = getMessage("ExtAuthAppService_passwordExpiredChangeIt");
									resultJson.put("status", authStatus);
								}
							}
							else if (authStatus.equalsIgnoreCase("FIRST_LOGIN"))
							{
								result = getMessage("ExtAuthAppService_compulsoryChangePasswordPleaseDoSo");
								resultJson.put("status", authStatus);
							}
							else if (authStatus.equalsIgnoreCase("ACCOUNT_LOCKED"))
							{
								// These account messages are localized from the USER request
								// parameter, not from userCode. Each getUserLangAndCountry call
								// runs two database lookups, and neither branch sets "status".
								result = Messages.getString("AuthenticateServlet_accountIsLocked", getUserLangAndCountry(request.getParameter("USER"))) + " " + CommonConstants.WRONG_LOGIN_COUNT + " times. " + Messages.getString("AuthenticateServlet_newPasswordIsSentToYourEmaiID", getUserLangAndCountry(request.getParameter("USER"))) + " " + Messages.getString("AuthenticateServlet_accountUnlocked", getUserLangAndCountry(request.getParameter("USER")));
							}
							else if (authStatus.equalsIgnoreCase("WRONG_LOGIN_COUNT_EXCEED"))
							{
								result = Messages.getString("AuthenticateServlet_passwordBlockedSinceWronglyEntered", getUserLangAndCountry(request.getParameter("USER"))) + CommonConstants.WRONG_LOGIN_COUNT + Messages.getString("AuthenticateServlet_newPasswordSentToEmailID", getUserLangAndCountry(request.getParameter("USER")));
							}
							else if (authStatus.equalsIgnoreCase("INVALID_USR") || authStatus.equalsIgnoreCase("INVALID_PWD"))
							{
								// Only an invalid user or password writes a failed session-trace
								// row; other refusals leave no trace here.
								restapiserviceutility.getCommonDBAccess().insertSessionTrace(userCode, request.getSession().getId(), false, chgIP, remoteHostName, null);
								result = getMessage("ExtAuthAppService_pleaseEnterValidUserNameAndPassword");
								resultJson.put("status", "error");
							}
							else
							{
								result = getMessage("ExtAuthAppService_pleaseLoginSunpharmaMetis");
								resultJson.put("status", "error");
							}
						}
					}
				}
				else
				{
					// On this path "status" carries a message text rather than "error".
					resultJson.put("status", getMessage("ExtAuthAppService_authFail"));
					result = getMessage("ExtAuthAppService_notAuthorized");
				}
			}
			resultJson.put("results", result);
		}
		catch (Exception e)
		{

			// Any exception ends the call without JSON; the caller receives an ITMException
			// instead.
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService :: authAPIService : " + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}

		return resultJson;
	}

	/**
	 * Sets TOKEN_ID on the USER_ACC_CHANNEL rows matching appId and userCode, in that user's
	 * transaction database. It returns "Sucess" when at least one row changed. Otherwise it
	 * returns an empty string, including after any exception, which is printed and not thrown.
	 */
	public String updateJWTToken(String tokenId,String appId, String userCode)
	{
		String result ="";
		String updateTokenIDsql = "";
		int updateCount=0;
		PreparedStatement psmt = null ;
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();

		try 
		{
			UserInfoBean userInfo = commonDBAccessEJB.createUserInfo(userCode);
			conn = connDriver.getConnectDB(userInfo.getTransDB());
			
			updateTokenIDsql = "UPDATE USER_ACC_CHANNEL SET TOKEN_ID = ? WHERE APP_ID = ? AND USER_ID = ?" ;
			psmt = conn.prepareStatement(updateTokenIDsql);
			psmt.setString(1, tokenId);
			psmt.setString(2, appId);
			psmt.setString(3, userCode);
	
			updateCount = psmt.executeUpdate();
			
			BaseLogger.log("2", userInfo, null, "Update Count :[" + updateCount + "]");
			
			if (updateCount > 0)
			{
				result = "Sucess";
			}
			// Nulling psmt means the finally block passes null for a statement that is already
			// closed. The commit is reached only when the update ran without throwing.
			psmt.close();
			psmt = null;
			conn.commit();
		}
		catch (BaseException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			ConnDriver.close(null, psmt, conn);
		}
		return result ;
	}

	/**
	 * Logs out the user and session named inside the JWT. parseBase64EncodedJWT yields "expired",
	 * "invalid" or a "userCode~sessionId" string, and each case maps to a "results" message.
	 */
	public JSONObject Logout(String jwt, String appId, HttpServletRequest request) throws ITMException
	{
		String result = "";
		JSONObject resultJson = new JSONObject();
		try
		{
			result = validateRequest(request);
			if (result.equals("valid"))
			{
				RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
				ExtAuthApplicationBean applicationBean = restapiserviceutility.getCommonDBAccess().getExtAuthApplicationInfo(appId);
				String jwtResult = CryptographyUtil.parseBase64EncodedJWT(jwt, applicationBean.getSharedKey());
				if (jwtResult.equalsIgnoreCase("expired"))
				{
					result = "Token has been expired";
					resultJson.put("results", result);
				}
				else if (jwtResult.equalsIgnoreCase("invalid"))
				{
					result = "Invalid Token";
					resultJson.put("results", result);
				}
				else if (E12GenericUtility.checkNull(jwtResult).length() > 0 && jwtResult.contains("~"))
				{
					// The first part is the user code and the second is the session id, so
					// "U01~S9" leads to logout("U01", "S9").
					String[] tokenData = jwtResult.split("~");
					if (E12GenericUtility.checkNull(tokenData[0]).length() > 0 && E12GenericUtility.checkNull(tokenData[1]).length() > 0)
					{
						result = logout(tokenData[0], tokenData[1]);
						// The HTTP session is invalidated only on a fresh logout, not when the
						// user was already logged out or logout failed.
						if (result.equalsIgnoreCase("User has been logged out."))
							request.getSession().invalidate();
					}
					else
						result = "Invalid Token";
					resultJson.put("results", result);
				}
				else
					result = "Invalid Token";
			}
			// This put runs on every non-throwing path, so the "Invalid Token" branch that skipped
			// its own put still reaches the JSON.
			resultJson.put("results", result);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService :: logoutAPIService : " + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		return resultJson;
	}

	/**
	 * Checks the JWT for appId, then trades it for a short-lived token signed with the same shared
	 * key. "status" is "success" only if the exchange returns neither "invalid" nor "expired".
	 */
	public JSONObject tokenExchange(String jwtToken, String appId, HttpServletRequest request) throws ITMException
	{
		String result = "";
		String status = "error";
		JSONObject resultJson = new JSONObject();
		StringBuffer logBuff = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The default folder is JBOSSHOME/dump. File endpoints resolve relative locations under
		// it, and their daily log goes into its "log" subfolder.
		String defaultFileLoc = CommonConstants.JBOSSHOME + File.separator + "dump";
		try
		{
			logBuff.append("/tokenExchange").append(" ").append(formatter.format(new Date()));
			logBuff.append(" ");
			result = validateRequest(request);
			if ("valid".equalsIgnoreCase(result))
			{
				RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
				ExtAuthApplicationBean applicationBean = restapiserviceutility.getCommonDBAccess().getExtAuthApplicationInfo(appId);
				result = restapiserviceutility.validateJWT(jwtToken, appId, applicationBean.getSharedKey());
				if ("valid".equalsIgnoreCase(result))
				{
					status = "success";
					result = CryptographyUtil.getShortLivedJWTToken(jwtToken, applicationBean.getSharedKey());
					if ("invalid".equalsIgnoreCase(result) || "expired".equalsIgnoreCase(result))
						status = "error";
				}
			}
			resultJson.put("status", status);
			resultJson.put("results", result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception in getShortLivedJWTToken :: fileWrite : [" + e.getMessage() + "]");
			// These values feed only the log line. The returned JSON stays as it was when the
			// exception was thrown, which can be empty.
			status = "exception";
			result = "Getting exception (" + e.getMessage() + ") in tokenExchnage.";
		}
		finally
		{
			// the issued token is not written to the logs
			logBuff.append(formatter.format(new Date())).append(" ").append(status).append(" ").append("success".equals(status) ? "[token issued]" : result);
			BaseLogger.log("3", null, null, "logBuff : [" + logBuff.toString() + "]");
			// One log file per day, named from the yyyyMMdd date; the last argument appends to it.
			String fileName = "log_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
			String fileLoc = defaultFileLoc + File.separator + "log";
			new E12GenericUtility().writeFile(fileLoc, fileName, logBuff.toString(), true);
		}

		return resultJson;
	}

	/**
	 * Writes the fileData text to a file named by the fileDetails JSON (file_name, file_loc,
	 * file_type), after checking the application and the JWT. The written location is returned as
	 * a JSON string in "results".
	 */
	public JSONObject fileWrite(String fileData, String fileDetails, String jwt, String appId, HttpServletRequest request) throws ITMException
	{

		JSONObject resultJson = new JSONObject();
		String result = "";
		String status = "error";
		StringBuffer logBuff = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String defaultFileLoc = CommonConstants.JBOSSHOME + File.separator + "dump";
		try
		{
			logBuff.append("/fileWrite").append(" ").append(formatter.format(new Date()));
			logBuff.append(" ");
			result = validateRequest(request);
			if ("valid".equalsIgnoreCase(result))
			{
				RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
				result = restapiserviceutility.validateAppId(request, appId, "fileWrite");
				if ("valid".equalsIgnoreCase(result))
				{
					ExtAuthApplicationBean applicationBean = restapiserviceutility.getCommonDBAccess().getExtAuthApplicationInfo(appId);
					result = restapiserviceutility.validateJWT(jwt, appId, applicationBean.getSharedKey());
					if ("valid".equalsIgnoreCase(result))
					{

						String fileName = "";
						String fileLoc = "";
						String fileType = "";

						fileDetails = restapiserviceutility.checkNull(fileDetails);

						if (fileDetails.length() > 0)
						{
							try
							{
								// getString throws on a missing key, so earlier keys keep their
								// values. For example, with file_loc missing, fileName is kept
								// while location and type fall back to their defaults below.
								JSONObject jsonObj = new JSONObject(fileDetails);
								fileName = jsonObj.getString("file_name");
								fileLoc = jsonObj.getString("file_loc");
								fileType = jsonObj.getString("file_type");
							}
							catch (Exception e)
							{
								BaseLogger.log("0", null, null, "Exception : fileWrite JSON parse : [" + e.getMessage() + "]");
							}
						}

						fileName = restapiserviceutility.checkNull(fileName);
						if (fileName.length() == 0)
							fileName = "" + System.currentTimeMillis();
						BaseLogger.log("3", null, null, "fileName [" + fileName + "]");

						fileLoc = restapiserviceutility.checkNull(fileLoc);
						if (fileLoc.length() == 0)
						{
							// With no location given, today's date in the application date format
							// becomes a relative folder under the dump folder.
							SimpleDateFormat dtf = new SimpleDateFormat(CommonConstants.APPL_DATE_FORMAT);
							fileLoc = dtf.format(new Date());
						}
						BaseLogger.log("3", null, null, "fileLoc [" + fileLoc + "]");

						fileType = restapiserviceutility.checkNull(fileType);
						if (fileType.length() == 0)
							fileType = "txt";

						// A relative location is placed under the dump folder, so "reports" with
						// name "a" and type "txt" gives JBOSSHOME/dump/reports/a.txt. An absolute
						// location is kept as given and must pass the check below.
						if (!fileLoc.startsWith(File.separator))
							fileLoc = defaultFileLoc + File.separator + fileLoc;

						// The check runs on the full target path before anything is written. A
						// refusal throws and lands in the catch with status "exception".
						if (!isInDumpFolder(defaultFileLoc, fileLoc + File.separator + fileName + "." + fileType))
							throw new Exception("Invalid file location");

						BaseLogger.log("3", null, null, "fileType [" + fileType + "]");
						new E12GenericUtility().writeFile(fileLoc, fileName + "." + fileType, fileData);
						status = "success";
						JSONObject fileWriteDetailJson = new JSONObject();
						fileWriteDetailJson.put("file_loc", fileLoc);
						fileWriteDetailJson.put("file_name", fileName+ "."+  fileType);
						fileWriteDetailJson.put("response", "File written successfully");
						// "results" holds this detail object as a string, not as a nested JSON
						// object.
						result = fileWriteDetailJson.toString();
					}
				}
			}
			resultJson.put("status", status);
			resultJson.put("results", result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService :: fileWrite : [" + e.getMessage() + "]");
			status = "exception";
			result = "Getting exception (" + e.getMessage() + ") while writting file.";
		}
		finally
		{
			logBuff.append(formatter.format(new Date())).append(" ").append(status).append(" ").append(result);
			BaseLogger.log("3", null, null, "logBuff : [" + logBuff.toString() + "]");
			String fileName = "log_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
			String fileLoc = defaultFileLoc + File.separator + "log";
			new E12GenericUtility().writeFile(fileLoc, fileName, logBuff.toString(), true);
		}

		return resultJson;
	}

	/**
	 * Stores an uploaded multipart file under the dump folder. APP_ID, JWT and fileDetails are
	 * read from form fields, and the file itself from the part named "file".
	 */
	public JSONObject writeFileObject(HttpServletRequest request)  throws ITMException
	{

		String result = "";
		String status = "error";
		JSONObject resultJson = new JSONObject();
		StringBuffer logBuff = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String defaultFileLoc = CommonConstants.JBOSSHOME + File.separator + "dump";
		try
		{
			logBuff.append("/writeFileObject").append(" ").append(formatter.format(new Date()));
			logBuff.append(" ");
			// The multipart body is parsed before validateRequest, because the appId and token
			// come from the parsed fields.
			HashMap<String, Object> reqDataMap = getFileItemData(request);
			result = validateRequest(request);
			if ("valid".equalsIgnoreCase(result))
			{
				RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
				String appId = (String) reqDataMap.get("APP_ID");
				result = restapiserviceutility.validateAppId(request, appId, "writeFileObject");
				if ("valid".equalsIgnoreCase(result))
				{
					String jwt = (String) reqDataMap.get("JWT");
					ExtAuthApplicationBean applicationBean = restapiserviceutility.getCommonDBAccess().getExtAuthApplicationInfo(appId);
					result = restapiserviceutility.validateJWT(jwt, appId, applicationBean.getSharedKey());
					if ("valid".equalsIgnoreCase(result))
					{
						
						String fileName = "";
						String fileLoc = "";
						String fileType = "";
						String fileDetails = restapiserviceutility.checkNull((String)reqDataMap.get("fileDetails"));

						if (fileDetails.length() > 0)
						{
							try
							{
								JSONObject jsonObj = new JSONObject(fileDetails);
								fileName = jsonObj.getString("file_name");
								fileLoc = jsonObj.getString("file_loc");
								fileType = jsonObj.getString("file_type");
							}
							catch (Exception e)
							{
								BaseLogger.log("0", null, null, "Exception : fileWrite JSON parse : [" + e.getMessage() + "]");
							}
						}
						
						FileItem fileItem = (FileItem) reqDataMap.get("file");
						
						fileType = restapiserviceutility.checkNull(fileType);
						if (fileType.length() == 0)
							fileType = "txt";
						BaseLogger.log("3", null, null, "fileType [" + fileType + "]");
						fileName = restapiserviceutility.checkNull(fileName);
						// Without a file_name, the upload's own name is used and fileType is not
						// appended. With one, the type is appended, so "inv" and "pdf" give
						// "inv.pdf", while no name and an upload called "scan.png" give
						// "scan.png".
						if (fileName.length() == 0)
						{
							fileName = fileItem.getName();
						}
						else
						{
							fileName = fileName+"."+fileType;
						}
						
						BaseLogger.log("3", null, null, "fileName [" + fileName + "]");
						
						fileLoc = restapiserviceutility.checkNull(fileLoc);
						if (fileLoc.length() == 0)
						{
							SimpleDateFormat dtf = new SimpleDateFormat(CommonConstants.APPL_DATE_FORMAT);
							fileLoc = dtf.format(new Date());
						}
						
						BaseLogger.log("3", null, null, "fileLoc [" + fileLoc + "]");
						
						if (!fileLoc.startsWith(File.separator))
							fileLoc = defaultFileLoc + File.separator + fileLoc;

						// The check includes the chosen file name, so a name with ".." segments is
						// resolved by getCanonicalPath before the prefix test.
						if (!isInDumpFolder(defaultFileLoc, fileLoc + File.separator + fileName))
							throw new Exception("Invalid file location");

						// Status is set before the write. If createFileObject throws, the catch
						// replaces it with "exception".
						status = "success";
						result =  createFileObject(fileItem,fileLoc,fileName);
					}
				}
			}
			resultJson.put("status", status);
			resultJson.put("results", result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception :: writeFileObject : [" + e.getMessage() + "]");
			status = "exception";
			result = "Getting exception (" + e.getMessage() + ") while writting file.";
		}
		finally
		{
			logBuff.append(formatter.format(new Date())).append(" ").append(status).append(" ").append(result);
			BaseLogger.log("3", null, null, "logBuff : [" + logBuff.toString() + "]");
			String fileName = "log_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
			String fileLoc = defaultFileLoc + File.separator + "log";
			new E12GenericUtility().writeFile(fileLoc, fileName, logBuff.toString(), true);
		}

		return resultJson;
	}
	
	/**
	 * Accepts a path only if its canonical form lies strictly inside one of two canonical roots.
	 * The separator added to each root stops a sibling such as "dump2" from matching "dump", and
	 * it also rejects the root folder itself.
	 */
	private boolean isInDumpFolder(String defaultFileLoc, String path) throws IOException
	{
		// the dump folder, or the forms folder that getfileslist and downloadfile serve
		String formsDir = new File(CommonConstants.APPLICATION_CONTEXT).getParentFile().getParent() + File.separator + "dump" + File.separator + "forms";
		String target = new File(path).getCanonicalPath();
		for (String dir : new String[] { defaultFileLoc, formsDir })
		{
			if (target.startsWith(new File(dir).getCanonicalPath() + File.separator))
				return true;
		}
		return false;
	}

	private String validateRequest(HttpServletRequest request)
	{
		String validStr = "valid";
		// every request is currently accepted

		return validStr;

	}

	/**
	 * Returns false when checkLoginAttempts reports the limit is reached. If that check throws, it
	 * defaults to true and allows the attempt.
	 */
	protected boolean isAllowLoginAttempts(String userCode)
	{
		boolean isAllowed = true;
		try
		{
			RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
			isAllowed = restapiserviceutility.getCommonDBAccess().checkLoginAttempts(userCode);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService :: isAllowLoginAttempts() : " + e.getMessage());
		}
		return isAllowed;
	}

	/**
	 * Reads from the default-locale messages bundle on every call. A missing key comes back
	 * wrapped in exclamation marks, so "X" yields "!X!".
	 */
	public String getMessage(String key)
	{
		ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("ibase.webitm.utility.messages");
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	/**
	 * Returns "false" when no common DB access is available. Otherwise it returns the status
	 * parsed from the authenticate XML. Every exception, including a BaseException from parsing,
	 * is wrapped in a new BaseException.
	 */
	private String getAuthStatus(HttpServletRequest request, String userCode, String password, String siteCode, String authMode, String isSHA256Appld) throws Exception, BaseException
	{
		String authStatus = "false";
		try
		{
			String xmlInfo = "";
			RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
			if (restapiserviceutility.getCommonDBAccess() != null)
			{
				xmlInfo = restapiserviceutility.getCommonDBAccess().authenticate(userCode, password, siteCode, authMode, isSHA256Appld, request);
				BaseLogger.log("3", null, null, "xmlInfo - [" + xmlInfo + "]");
				authStatus = generateResponse(xmlInfo);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService : getAuthStatus: " + e.getMessage());
			throw new BaseException(e);
		}
		BaseLogger.log("2", null, null, "isValidLogin - [" + authStatus + "]");
		return authStatus;
	}

	/**
	 * Returns the text of the first STATUS_CODE element, or "" when the XML is empty or has no
	 * such text. Login then treats "" as an unrecognised status and answers with a generic error.
	 */
	private String generateResponse(String xmlInfo) throws ibase.utility.BaseException
	{
		BaseLogger.log("2", null, null, "Generating Response....");
		Document document = null;
		String responseString = "";
		try
		{
			if (E12GenericUtility.checkNull(xmlInfo).length() > 0)
			{
				document = genericUtility.parseString(xmlInfo);
			
				if ((document.getElementsByTagName("STATUS_CODE").item(0) != null) && (document.getElementsByTagName("STATUS_CODE").item(0).getFirstChild() != null))
				{
					String statusCode = document.getElementsByTagName("STATUS_CODE").item(0).getFirstChild().getNodeValue();
					responseString = statusCode;
					// A VALID status is replaced by INVALID_SITE or INACCESSIBLE_SITE when the
					// SITE_CODE element holds one of those words; any other site value keeps
					// VALID.
					if (statusCode.equalsIgnoreCase("VALID"))
					{
						if (document.getElementsByTagName("SITE_CODE").item(0) != null)
						{
							String siteCodeValue = document.getElementsByTagName("SITE_CODE").item(0).getFirstChild().getNodeValue();
							if (siteCodeValue.equalsIgnoreCase("INVALID_SITE"))
								responseString = "INVALID_SITE";
							else if (siteCodeValue.equalsIgnoreCase("INACCESSIBLE_SITE"))
								responseString = "INACCESSIBLE_SITE";
						}
					}
				}
			}
		}
		catch (ibase.utility.BaseException be)
		{
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService: generateResponse:==>" + be);
			throw be;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService: generateResponse:==>" + e);
			throw new ibase.utility.BaseException(e);
		}
		BaseLogger.log("2", null, null, "responseString - [" + responseString + "]");
		return responseString;
	}

	/**
	 * Builds the login token from the application bean, the user's response bean and the session
	 * id. Only whether a token was produced is logged, never the token itself.
	 */
	protected String getJWTToken(String userCode, ExtAuthApplicationBean applicationBean, String sessionId) throws ibase.utility.BaseException, Exception
	{
		BaseLogger.log("2", null, null, "ExtAuthAppService :: getJWTToken");
		RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
		ExtAuthRespBean userBean = restapiserviceutility.getCommonDBAccess().getExtAuthRespBean(userCode);
		String jwtToken = CryptographyUtil.createBase64EncodedJWT(applicationBean, userBean, sessionId);

		BaseLogger.log("2", null, null, "ExtAuthAppService :: getJWTToken: jwtToken created : [" + (E12GenericUtility.checkNull(jwtToken).length() > 0) + "]");
		return jwtToken;

	}

	/**
	 * Returns the user's language then country when both lookups give non-null values. Otherwise
	 * it returns an empty list, including after any exception.
	 */
	private ArrayList<String> getUserLangAndCountry(String userCode)
	{
		ArrayList<String> langAndCountryList = new ArrayList<String>();
		try
		{
			RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
			// quotes are doubled so the user code stays inside the SQL literal
			String safeUserCode = userCode == null ? null : userCode.replace("'", "''");
			String userLanguage = restapiserviceutility.getCommonDBAccess().getDBColumnValue("USERS", "USER_LANG","WHERE CODE = '"+safeUserCode+"'");
			String userCountry = restapiserviceutility.getCommonDBAccess().getDBColumnValue("USERS", "USER_COUNTRY","WHERE CODE = '"+safeUserCode+"'");
			if(userLanguage != null && userCountry != null)
			{
				langAndCountryList.add(userLanguage);
				langAndCountryList.add(userCountry);
			}
			BaseLogger.log("3", null, null, "User Language[" + userLanguage + "]" + ", " + "User Country[" + userCountry+ "]" + ", " + "List[" + langAndCountryList.toString() + "]");
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :: while accessing user country and user language from database. ");
			e.printStackTrace();
		}
		return langAndCountryList;
	}
	
	/**
	 * Maps each multipart field name to its string value, and each file part to its FileItem. A
	 * later part with the same name replaces the earlier one. A request that is not multipart, or
	 * fails to parse, gives an empty map.
	 */
	private HashMap<String,Object> getFileItemData(HttpServletRequest request)
	{
		HashMap<String,Object> reqDataMap = new HashMap<String,Object>(); 
		try
		{
			if (ServletFileUpload.isMultipartContent(request))
			{
				// configures upload settings
				int MEMORY_THRESHOLD = 1024 * 1024 * 3; // 3MB
				int MAX_FILE_SIZE = 1024 * 1024 * 700; // 700MB
				int MAX_REQUEST_SIZE = 1024 * 1024 * 710; // 710MB

				// configures upload settings
				DiskFileItemFactory factory = new DiskFileItemFactory();
				// sets memory threshold - beyond which files are stored in disk
				factory.setSizeThreshold(MEMORY_THRESHOLD);
				// sets temporary location to store files
				factory.setRepository(new File(System.getProperty("java.io.tmpdir")));

				ServletFileUpload upload = new ServletFileUpload(factory);

				// sets maximum size of upload file
				upload.setFileSizeMax(MAX_FILE_SIZE);

				// sets maximum size of request (include file + form data)
				upload.setSizeMax(MAX_REQUEST_SIZE);

				// parses the request's content to extract file data
				@SuppressWarnings("unchecked")
				List<FileItem> formItems = upload.parseRequest(request);
				
				if (formItems != null && formItems.size() > 0)
				{
					for (FileItem item : formItems)
					{
						String fieldName = item.getFieldName();
						// form fields are kept as strings, uploaded files as FileItem
						if (item.isFormField())
						{
							RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
							reqDataMap.put(fieldName, restapiserviceutility.checkNull(item.getString()));
						}
						else
						{
							reqDataMap.put(fieldName, item);							
						}
					}
					// Returns the same map as the fallthrough return below; this path only skips
					// the remaining checks.
					return reqDataMap;
				}
			}
		}
		catch (FileUploadException e)
		{
			e.printStackTrace();
			BaseLogger.log("0", null, null, "FileUploadException :: FileUploadException : [" + e.getMessage() + "]");
		}
		return reqDataMap;
	}
	
	/**
	 * Creates the target folder if it is missing, then writes the uploaded item to
	 * fileLoc/fileName. It returns a JSON string with the location, name and a confirmation. Any
	 * failure is rethrown as ITMException.
	 */
	private String createFileObject(FileItem fileItem,String fileLoc,String fileName)  throws ITMException
	{
		String result="";
		try
		{
			File fileDir = new File(fileLoc);

		    if (!fileDir.exists())
		    {
		        fileDir.mkdirs();
		        BaseLogger.log("3", null, null, "New Directory Created");
		    }
		    
		    String newfilePath = fileLoc + File.separator + fileName;
		    
		    File storeFile = new File(newfilePath);
			
			fileItem.write(storeFile);
			
			JSONObject fileWriteDetailJson = new JSONObject();
			fileWriteDetailJson.put("file_loc", fileLoc);
			fileWriteDetailJson.put("file_name", fileName);
			fileWriteDetailJson.put("response", "File object written successfully");
			result = fileWriteDetailJson.toString();
			
			return result;
		}
		catch (FileUploadException e)
		{
			e.printStackTrace();
			BaseLogger.log("0", null, null, "FileUploadException :: createFileObject : [" + e.getMessage() + "]");
			throw new ITMException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception :: createFileObject : [" + e.getMessage() + "]");
			throw new ITMException(e);
		}
	}
	
	/**
	 * A non-empty login status for the user and session means the session was already closed.
	 * Otherwise the session activity is removed and the session trace updated. An exception leaves
	 * the result as "", which Logout treats as not logged out.
	 */
	private String logout(String userCode, String sessionId) throws ibase.utility.BaseException
	{
		String result = "";
		try
		{
			String islogout = isLogout(userCode, sessionId);
			if (E12GenericUtility.checkNull(islogout).length() > 0)
				result = "User has been already logged out.";
			else
			{
				EventLogInfoBean eventInfoBean = new EventLogInfoBean(userCode);
				eventInfoBean.removeSessionActivity(sessionId);
				RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
				restapiserviceutility.getCommonDBAccess().updateSessionTrace(userCode, sessionId);
				result = "User has been logged out.";
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService :: logout : " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns "" when the status lookup throws, which logout reads as not yet logged out.
	 */
	private String isLogout(String userCode, String sessionId) throws ibase.utility.BaseException
	{
		String isLogout = "";
		try
		{
			RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
			isLogout =restapiserviceutility.getCommonDBAccess().getLoginStatus(userCode, sessionId);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in ExtAuthAppService :: logout : " + e.getMessage());
			e.printStackTrace();
		}
		return isLogout;
	}
}
