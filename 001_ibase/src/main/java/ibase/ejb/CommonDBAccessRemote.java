/*
 * Declares the remote EJB business interface through which clients reach common database
 * operations: login authentication, password changes and history checks, grace and wrong-login
 * counts, session and login trace records, employee, site and user-tree lookups, device
 * registration, geo positions, cache objects, turning XML strings into user and external-auth
 * beans, and choosing the transaction database. Most methods declare RemoteException and
 * BaseException. Some declare ITMException or plain Exception instead, and several declare no
 * checked exception at all.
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

import javax.ejb.Remote;
import javax.servlet.http.HttpServletRequest;

@Remote
public interface CommonDBAccessRemote{
	/**
	 * There are three authenticate overloads. All take the user id or name, the password and the
	 * servlet request. The longer ones add a date pattern, and then a String array and an otpCode,
	 * so a caller picks one by how much login data it holds.
	 */
	public String authenticate( String userId, String passwd, String termId, String isVersion, HttpServletRequest request ) throws RemoteException, BaseException;
	public String authenticate( String name, String passwd, String stdCode, String isVersion, String datePtn, HttpServletRequest request ) throws RemoteException, BaseException;
	public String authenticate( String name, String passwd, String stdCode, String isVersion, String datePtn, String[] retValue, String otpCode, HttpServletRequest request ) throws RemoteException, BaseException;
	public void updateGraceCount( String userId ) throws RemoteException, BaseException;
	/**
	 * Both updatePassword overloads take several plain String passwords in fixed positions. Here
	 * the current password comes before the UserInfoBean and the old password, while the
	 * eight-argument form lists old, current and confirm passwords first. A swapped argument still
	 * compiles, so callers must follow each order exactly.
	 */
	public void updatePassword( String loginCode, String currentPass, UserInfoBean userInfo, String oldPass, String termId ) throws RemoteException, BaseException;
	public void updatePassword( String loginCode, String oldPass, String currentPass, String confrmPass, String termId, UserInfoBean userInfo, String isDetail, String msgType ) throws RemoteException, BaseException;
	void secureAccount( String loginCode, String isLocal, UserInfoBean userInfo, String isDetail, String msgType ) throws RemoteException, BaseException;
	public boolean checkPassHistory( String loginCode, String passwd, UserInfoBean userInfo ) throws RemoteException, BaseException;
	/**
	 * The ArrayList is raw, so the compiler does not check the element type.
	 */
	public ArrayList getAllProfiles() throws RemoteException, BaseException;
	/**
	 * There are eight insertSessionTrace overloads. All start with the same six parameters and
	 * differ only in how many trailing values follow. Java picks the overload at compile time from
	 * the count and type of the arguments.
	 */
	public void insertSessionTrace( String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec, String trnWin, String resBundle, String errorCode, String errorPage, String sessionId, String dataStr, String errorPtn, String errorNo ) throws RemoteException, BaseException;
	public void insertSessionTrace( String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec, String trnWin, String resBundle, String errorCode, String errorPage, String sessionId, String dataStr, String errorPtn, String errorNo, String userType ) throws RemoteException, BaseException;
	public void insertSessionTrace( String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec, String trnWin, String resBundle ) throws RemoteException,BaseException;
	/**
	 * This is the only overload whose twelfth parameter is a char. A call that passes a char there
	 * binds here, not to the String-typed extra1 forms.
	 */
	public void insertSessionTrace(String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec, String trnWin, String resBundle, String errorCode, String errorPage, String sessionId, char extra1, String extra2, String extra3, String extra4, String extra5, String extra6, String extra7 ) throws RemoteException, BaseException;
	public void insertSessionTrace( String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec ) throws RemoteException, BaseException;
	public void insertSessionTrace( String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec, String trnWin, String resBundle, String errorCode, String errorPage, String sessionId, String extra1, String extra2 ) throws RemoteException,BaseException;
	public void insertSessionTrace( String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec, String trnWin, String resBundle, String errorCode, String errorPage, String sessionId, String extra1 ) throws RemoteException,BaseException;
	public void insertSessionTrace( String userId, String loginType, boolean isError, String chgUser, String chgTerm, String trnSec, String trnWin, String resBundle, String errorCode, String errorPage, String sessionId, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6, String extra7, String extra8, String extra9, String extra10, String extra11 ) throws RemoteException, BaseException;
	public void updateSessionTrace( String userId, String sessionId) throws RemoteException,BaseException;
	public boolean isValidSite(String loginCode,String siteCode)throws RemoteException,BaseException;
	public int getMinPwdLength(String loginCode) throws RemoteException, BaseException;
	public String[] getEmpInfo(String empCode,String loginCode,String siteCode) throws RemoteException, BaseException;
	public String getUserXMLTree(String loginCode,String siteCode) throws RemoteException, BaseException;
	public void updadateRIACacheStatus(String tableName,String column,String cacheUserId)throws RemoteException, BaseException;
	/**
	 * Unlike the methods around it, updateLoginTrace declares only BaseException and not
	 * RemoteException.
	 */
	public void updateLoginTrace(String tranId,String userId) throws BaseException;
	public String checkEmpStatus(String empCode) throws RemoteException, BaseException;
	public void updatePasswordChgLog(String loginCode, String termId, String region) throws BaseException, RemoteException;
	/**
	 * The three sendVarificationCode overloads grow step by step: a login code alone, then a
	 * number string before it, then an updateReq flag after both.
	 */
	public String sendVarificationCode(String loginCode) throws RemoteException, BaseException;
	public String sendVarificationCode(String numberStr,String loginCode) throws RemoteException, BaseException;
	public String sendVarificationCode(String numberStr, String loginCode, boolean updateReq) throws RemoteException, BaseException;
	public Date checkEmpDeactDate(String loginCode) throws RemoteException, BaseException;
	public String getMIDPVersion() throws RemoteException, BaseException;
	public String getProperties(String access) throws RemoteException, BaseException;
	/**
	 * The getDBColumnValue overloads report failures as ITMException rather than BaseException.
	 * This one takes an extra isVersion string after the where clause.
	 */
	public String getDBColumnValue(String tableName, String columnName, String whereClause,String isVersion) throws ITMException;
	public String getDBColumnValue(String tableName, String columnName, String whereClause) throws ITMException;
	/**
	 * This overload of getUserXMLTree adds a last-synch string, an onStt flag and the caller's
	 * UserInfoBean to the login and site codes.
	 */
	public String getUserXMLTree(String loginCode,String siteCode,String lastSynch,boolean onStt, UserInfoBean userInfo) throws RemoteException, BaseException;
	/**
	 * The method takes twenty arguments, mostly Strings with a boolean and a UserInfoBean mixed
	 * in. Values must be passed in exactly this order, because a misplaced String still compiles.
	 */
	public String insertUserDevice(String userCode, String platform, String manufacturer, String model, String serial, String version, String siteCode,String requestType,String mobileNo,boolean challanged,String refreshToken,String osVersion,String remarks,String lastactDt,String isWapVersion, UserInfoBean userInfo, String type,String pushId,String IMEI_NO,String response) throws RemoteException, BaseException;
	public ArrayList<String> getRegisteredIdList(String filterClause) throws RemoteException, BaseException;
	public Map<String, String> getRegisteredIdListForiOS(String filter) throws RemoteException, BaseException;
	public void updateCurrentGeoPos(String empCode,String latitude,String longitude,String siteCode,String loginCode) throws RemoteException, BaseException;
	public void insertGeoPosition(String empCode,String latitude,String longitude,String siteCode,String loginCode,String mapPath,String mapChecks,String mapData) throws RemoteException, BaseException;
	public String getGeoPosition(String empCode,String loginCode) throws RemoteException, BaseException;
	/**
	 * deleteDownloadedAttachment, getWrongLoginCount, setTransDB and both getTransDB forms declare
	 * no checked exceptions.
	 */
	public void deleteDownloadedAttachment(String lastDate,String empCode);
	public String getCacheObjects(String empCode,String siteCode,String isDetail,boolean isVersion, UserInfoBean userInfo) throws RemoteException, BaseException;
	/**
	 * getBasicUserInfo and the XML-string methods below declare java.lang.Exception as well as
	 * BaseException, so a caller must handle any checked exception.
	 */
	public UserInfoBean getBasicUserInfo(String loginCode)throws BaseException,Exception;
	public boolean checkOldPassword(String loginCode, String oldPass, UserInfoBean userInfo) throws BaseException,RemoteException;
	public int getWrongLoginCount(String loginCode,String siteCode);
	public UserInfoBean createUserInfo(String xmlString)throws BaseException,Exception;
	public boolean checkLoginAttempts(String xmlString)throws BaseException,Exception;
	public ExtAuthApplicationBean getExtAuthApplicationInfo(String xmlString)throws BaseException,Exception;
	public ExtAuthRespBean getExtAuthRespBean(String xmlString)throws BaseException,Exception;
	public String getLoginStatus(String xmlString, String loginMode)throws BaseException,Exception;
	public String getExceptionMsg(String xmlString, UserInfoBean userInfo)throws BaseException,Exception;
	public String getRegisterLeave(String xmlString, String process)throws BaseException,Exception;
	public String getSecurityCommMode(String xmlString)throws ITMException;
	public String updateActiveStatus(String udfStr1, String isVersion) throws BaseException;
	/**
	 * setTransDB and the no-argument getTransDB form a String setter-getter pair.
	 * getTransDB(String) shares the name but takes a login code and returns void.
	 */
	public void setTransDB(String transDB);
	public String getTransDB();
	public void getTransDB(String loginCode) throws ITMException;
	public boolean checkLogInTraceEntry(String userId, String dataStr) throws BaseException;
	/**
	 * checkUserLicence declares UnsupportedEncodingException alongside ITMException.
	 */
	public boolean checkUserLicence(String userId) throws ITMException,UnsupportedEncodingException;
}
