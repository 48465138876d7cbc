package ibase.webitm.utility;

import ibase.bean.ExtAuthAppAPIBean;
import ibase.bean.ExtAuthApplicationBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseLogger;
import ibase.utility.CryptographyUtil;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers shared by the REST services of external applications (AUTH_APPS, AUTH_APP_API):
 * database access, application / endpoint checks and JWT validation.
 */
public class RestAPIServiceUtility
{
	private CommonDBAccessEJB commonDBAccess = null;

	/**
	 * The common database access of this utility (created on first use).
	 */
	public CommonDBAccessEJB getCommonDBAccess()
	{
		if (commonDBAccess == null)
		{
			commonDBAccess = new CommonDBAccessEJB();
		}
		return commonDBAccess;
	}

	/**
	 * The text, or "" for null.
	 */
	public String checkNull(String input)
	{
		return E12GenericUtility.checkNull(input);
	}

	/**
	 * The signed-in user of a parsed token (claims of CryptographyUtil.parseBase64EncodedJWTToken):
	 * the user (claim userId / id) is read from the database; the site, transaction database and
	 * profile carried in the token are kept where the token has them.
	 */
	public UserInfoBean createUserInfo(HashMap<String, String> jwtData) throws Exception
	{
		// A map without a "status" entry is accepted; only a status other than "success" is
		// rejected.
		if (jwtData == null || (jwtData.containsKey("status") && !"success".equalsIgnoreCase(jwtData.get("status"))))
		{
			throw new ITMException(new Exception("Invalid token data"));
		}
		// The "userId" claim wins; "id" is read only when userId is blank.
		String userId = checkNull(jwtData.get("userId")).trim();
		if (userId.length() == 0)
		{
			userId = checkNull(jwtData.get("id")).trim();
		}
		BaseLogger.log("3", null, null, "RestAPIServiceUtility :: createUserInfo userId [" + userId + "]");
		UserInfoBean userInfo = getCommonDBAccess().createUserInfo(userId);
		if (userInfo == null)
		{
			throw new ITMException(new Exception("No user [" + userId + "]"));
		}
		// The token overrides the site, transaction database and profile of the database user only
		// when its value is non-blank.
		String loginSite = checkNull(jwtData.get("loginSite")).trim();
		if (loginSite.length() > 0)
		{
			userInfo.setSiteCode(loginSite);
		}
		String transDB = checkNull(jwtData.get("transDB")).trim();
		if (transDB.length() > 0)
		{
			userInfo.setTransDB(transDB);
		}
		String profileId = checkNull(jwtData.get("profileId")).trim();
		if (profileId.length() > 0)
		{
			userInfo.setProfileId(profileId);
		}
		return userInfo;
	}

	/**
	 * "valid" when the token is signed with sharedKey, not expired, and was issued for appId;
	 * otherwise the failure ("invalid" / "expired").
	 */
	public String validateJWT(String jwt, String appId, String sharedKey)
	{
		// A blank token or blank key is rejected before any parsing.
		if (checkNull(jwt).trim().length() == 0 || checkNull(sharedKey).trim().length() == 0)
		{
			return "invalid";
		}
		HashMap<String, String> jwtData = CryptographyUtil.parseBase64EncodedJWTToken(jwt, sharedKey);
		if (jwtData == null)
		{
			return "invalid";
		}
		String status = checkNull(jwtData.get("status"));
		if (!"success".equalsIgnoreCase(status))
		{
			// The parser's own status (for example "expired") is passed on; a blank one becomes
			// "invalid".
			return status.length() > 0 ? status : "invalid";
		}
		String tokenAppId = checkNull(jwtData.get("applicationId")).trim();
		// Only a non-blank applicationId in the token is compared (trimmed, case-sensitive) with
		// appId. A token without one is not tied to any application.
		if (tokenAppId.length() > 0 && !tokenAppId.equals(checkNull(appId).trim()))
		{
			BaseLogger.log("2", null, null, "RestAPIServiceUtility :: validateJWT token of [" + tokenAppId + "] used by [" + appId + "]");
			return "invalid";
		}
		return "valid";
	}

	/**
	 * "valid" when appId is a registered active application, may call endpoint (AUTH_APP_API) and
	 * the request comes from one of its IP addresses; otherwise the reason.
	 */
	public String validateAppId(HttpServletRequest request, String appId, String endpoint) throws Exception
	{
		// Checks run in this order and the first failure is returned, so an unregistered
		// application is reported before its endpoint or IP.
		ExtAuthApplicationBean applicationBean = getCommonDBAccess().getExtAuthApplicationInfo(appId);
		if (applicationBean == null)
		{
			return "Application [" + checkNull(appId) + "] is not registered";
		}
		// Only "T" (any case, trimmed) counts as active; a null or other flag is inactive.
		if (!"T".equalsIgnoreCase(checkNull(applicationBean.getActive()).trim()))
		{
			return "Application [" + checkNull(appId) + "] is not active";
		}
		ExtAuthAppAPIBean authAppAPIBean = getCommonDBAccess().getAuthAppAPIDetails(endpoint, appId);
		if (authAppAPIBean == null)
		{
			return "This service not available for this APPID";
		}
		if (!new E12ExtServiceUtility().isWhiteListIP(request, appId))
		{
			return "Requested IP not registered for AppID (" + appId + ")";
		}
		return "valid";
	}
}
