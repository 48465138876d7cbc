/*
 * Local EJB business view through which callers in the same application reach login, password,
 * session-trace, device-registration, geo-position and lookup operations. Several operations come
 * as overload families that the compiler tells apart mostly by argument count, because their extra
 * parameters are mostly plain Strings. Most methods declare RemoteException with BaseException.
 * Others declare ITMException or plain Exception, and four declare no checked exception, so their
 * implementations cannot throw one. Each authenticate overload takes the servlet request as its
 * last argument.
 */
package ibase.ejb;

import ibase.bean.ExtAuthApplicationBean;
import ibase.bean.ExtAuthRespBean;
import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.ejb.Local;
import javax.servlet.http.HttpServletRequest;

@Local
public interface CommonDBAccessLocal {
    /**
     * Shortest of three authenticate overloads. Arity alone separates them: 5 arguments here, 6
     * with deviceId, 8 with loginProperties and ipAddress.
     */
    public String authenticate(String loginId, String password, String appType, String serverId,HttpServletRequest httpServReq) throws RemoteException, BaseException;

    public String authenticate(String loginId, String password, String appType, String serverId, String deviceId,HttpServletRequest httpServReq) throws RemoteException, BaseException;

    /**
     * Only authenticate form taking a String array of login properties and an explicit ipAddress
     * alongside the request.
     */
    public String authenticate(String loginId, String password, String appType, String serverId, String deviceId,
        String[] loginProperties, String ipAddress,HttpServletRequest httpServReq) throws RemoteException, BaseException;

    public void updateGraceCount(String wfObjectCode) throws RemoteException, BaseException;

    /**
     * This updatePassword takes 5 arguments and the next takes 8, so argument count decides which
     * one binds.
     */
    public void updatePassword(String loginId, String password, UserInfoBean userInfo, String siteCode,
        String expireDays) throws RemoteException, BaseException;

    /**
     * Adds action, confirmPassword, deviceId, secureUserId and remoteAddr. All are Strings, so
     * swapping two of them still compiles.
     */
    public void updatePassword(String loginId, String password, String action, String confirmPassword,
        String deviceId, UserInfoBean userInfo, String secureUserId,
        String remoteAddr) throws RemoteException,
        BaseException;

    public void secureAccount(String password, String hint, UserInfoBean userInfo,
        String conditionalStr, String siteCode)
        throws RemoteException, BaseException;

    public boolean checkPassHistory(String userId, String password, UserInfoBean userInfo) throws RemoteException,
        BaseException;

    /**
     * Returns a raw ArrayList, so callers must cast each element themselves.
     */
    public ArrayList getAllProfiles() throws RemoteException, BaseException;

    /**
     * Eight insertSessionTrace overloads exist with 6, 8, 12, 13, 14, 15, 18 and 22 parameters.
     * Apart from the char os form, every extra parameter is a String, so the call binds by count
     * alone. For example, a call with 14 arguments gets the form ending screenWidth, screenHeight,
     * clientIP. A call with 13 gets the one ending secureAccId, clientIP. A misplaced extra String
     * silently moves the call to another overload.
     */
    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String deviceId,
        String clientIP, String serverIP) throws RemoteException, BaseException;

    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName,
        String appletserver, String appletPort, String serverName, String serverPort, String sessionContext,
        String deviceId, String deviceType, String screenWidth, String screenHeight, String secureAccId, String clientIP) throws
        RemoteException, BaseException;

    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String osType,
        String serverName, String serverPort, String clientIP, String serverIP) throws RemoteException, BaseException;

    /**
     * Only overload taking a char os instead of a String osType. A String argument in that slot
     * does not compile.
     */
    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName,
        String appletserver, String appletPort, String serverName, String serverPort, String sessionContext,
        String deviceId, String deviceType, char os, String servletPart,
        String authorization, String userAgent, String secureAccId, String clientIP, String serverIP)
        throws RemoteException, BaseException;

    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName,
        String appletserver, String appletPort, String serverName, String serverPort, String sessionContext,
        String deviceId, String deviceType, String clientIP) throws RemoteException, BaseException;

    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName,
        String appletserver, String appletPort, String serverName, String serverPort, String sessionContext,
        String deviceId, String deviceType, String screenWidth, String screenHeight, String clientIP)
        throws RemoteException, BaseException;

    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName,
        String appletserver, String appletPort, String serverName, String serverPort, String sessionContext,
        String deviceId, String deviceType, String secureAccId, String clientIP)
        throws RemoteException, BaseException;

    /**
     * Widest form, with 22 parameters, and the only one carrying appVersion and browserName.
     */
    public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName,
        String appletserver, String appletPort, String serverName, String serverPort, String sessionContext,
        String deviceId, String deviceType, String osType,
        String servletPart, String authorization,
        String userAgent, String screenWidth, String screenHeight,
        String secureAccId, String clientIP, String serverIP,
        String appVersion, String browserName) throws RemoteException,
        BaseException;

    public void updateSessionTrace(String sessionId, String xmlData) throws RemoteException, BaseException;

    public boolean isValidSite(String userId, String siteCode) throws RemoteException, BaseException;

    /**
     * Returns a primitive int, so no null can signal a missing value.
     */
    public int getMinPwdLength(String profElemCode) throws RemoteException, BaseException;

    public String[] getEmpInfo(String code, String password, String recordType) throws RemoteException,
        BaseException;

    public String getUserXMLTree(String loginId, String siteCode) throws RemoteException, BaseException;

    public void updadateRIACacheStatus(String custCode, String ccImgCode, String applName) throws RemoteException,
        BaseException;

    /**
     * Declares only BaseException, so callers need not handle RemoteException here.
     */
    public void updateLoginTrace(String siteCode, String userId) throws BaseException;

    /**
     * Three overloads: one String, two Strings, or two Strings plus a boolean. Reaching the
     * boolean form needs that third argument.
     */
    public String sendVarificationCode(String reset_pass) throws RemoteException, BaseException;

    public String sendVarificationCode(String reset_pass, String resetPwdId) throws RemoteException, BaseException;

    public String sendVarificationCode(String reset_pass, String password, boolean resetPwd) throws RemoteException,
        BaseException;

    public Date checkEmpDeactDate(String uid) throws RemoteException, BaseException;

    public String getMIDPVersion() throws RemoteException, BaseException;

    public String getProperties(String Key) throws RemoteException, BaseException;

    /**
     * The two getDBColumnValue lookups take 4 and 3 Strings and declare only ITMException.
     */
    public String getDBColumnValue(String Key, String tableName, String columnName,
        String whereColumn) throws ITMException;

    public String getDBColumnValue(String key, String whereColumn, String colName) throws ITMException;

    /**
     * Takes 20 parameters, nearly all Strings. Swapping lmpassword with password, or latitude with
     * longitude, still compiles, so argument order must be checked by hand.
     */
    public String insertUserDevice(String loginId, String lmpassword,String deviceId, String deviceKey,
        String userDescription, String extConfigUrl, String pushTitle,
        String emailId,String pushMsg, boolean pushAlert, String pushRecipientName,
        String contact, String password, String hint,String msiswd, UserInfoBean userInfo, String accessType,
        String latitude, String longitude, String locationName) throws RemoteException,
        BaseException;

    /**
     * Returns a String list, while the iOS variant below returns a String-to-String map for the
     * same pushTitle input.
     */
    public ArrayList<String> getRegisteredIdList(String pushTitle) throws RemoteException, BaseException;

    public Map<String, String> getRegisteredIdListForiOS(String pushTitle) throws RemoteException, BaseException;

    /**
     * Coordinates and timestamp are passed as Strings, so their format is not checked at compile
     * time.
     */
    public void updateCurrentGeoPos(String emailId, String deviceKey, String latitude, String longitude,
                    String timestamp) throws RemoteException, BaseException;

    public void insertGeoPosition(String emailId, String deviceKey, String deviceDesc, String PlusCardId,
                      String latitude, String longitude, String timestamp, String locationName)
    throws RemoteException, BaseException ;

    public String getGeoPosition(String emailId, String deviceKey) throws RemoteException, BaseException ;
    /**
     * Declares no checked exception, so any failure can only surface unchecked.
     */
    public void deleteDownloadedAttachment(String loginId,String attachName);
    public String getCacheObjects(String objectName, String rootBean , String filterName, boolean createTree, UserInfoBean userInfo )
                                                                                       throws RemoteException, BaseException;

    /**
     * Declares plain Exception, so callers must catch or rethrow Exception itself. The same holds
     * for the later methods that declare it.
     */
    public UserInfoBean getBasicUserInfo(String loginId) throws BaseException,Exception;

    public boolean checkOldPassword(String loginId,String password,UserInfoBean userInfo) throws RemoteException, BaseException;

    /**
     * Returns a primitive int and declares no checked exception.
     */
    public int getWrongLoginCount(String loginId, String appType);

    public UserInfoBean createUserInfo(String loginId) throws BaseException,Exception;

    public boolean checkLoginAttempts(String loginID) throws BaseException,Exception;

    public ExtAuthApplicationBean getExtAuthApplicationInfo(String code) throws BaseException,Exception;

    public ExtAuthRespBean getExtAuthRespBean(String custcode) throws  BaseException,Exception;

    public String getLoginStatus(String loginId, String sessionID) throws BaseException,Exception;

    public String getExceptionMsg(String deviceId,UserInfoBean userInfo) throws BaseException,Exception;

    public String getRegisterLeave(String loginId,String deviceId) throws BaseException,Exception;

    public String getSecurityCommMode(String loginId) throws ITMException;

    public String updateActiveStatus(String loginID, String loggedUser) throws BaseException;

    /**
     * With the no-argument getTransDB this forms a String setter and getter pair.
     */
    public void setTransDB(String transDB);

    public String getTransDB();

    /**
     * Despite sharing the name, this overload returns nothing and can throw ITMException, so it
     * cannot read back the value set above.
     */
    public void getTransDB(String screenRef) throws ITMException;

    public boolean checkLogInTraceEntry(String loginID,String sessionId) throws BaseException;

    /**
     * Callers must handle UnsupportedEncodingException as well as ITMException.
     */
    public boolean checkUserLicence(String loginId) throws ITMException, UnsupportedEncodingException ;
}
