package ibase.webitm.utility;

import ibase.bean.ExtAuthApplicationBean;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.CryptographyUtil;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DocumentHandlerWrapperEJB;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * The work of DocumentHandlerService: attachment configuration, upload and list of a
 * transaction's documents, through DocumentHandlerWrapperEJB. Every call carries the TOKEN_ID of
 * an external application (AUTH_APPS): the token must be signed with the application's shared
 * key, unexpired, and the application must be allowed the service (AUTH_APP_API); the token's
 * user is the user of the call. A refused token gives {"status":"Failure","message":...}.
 */
public class DocumentHandlerServiceUtility extends RestAPIServiceUtility
{
	/**
	 * Set by validateToken for each call and passed on by getDocumentHandler, so one instance
	 * serves one call at a time.
	 */
	protected UserInfoBean userInfo = null;

	/**
	 * The reason for the last refusal, which getFailure puts into its answer.
	 */
	protected String message = "";

	/**
	 * The attachment settings (OBJ_ATTACH_CONFIG) of CHECK_OBJ_NAME, else OBJ_NAME, with the
	 * documents attached to transaction refId of series refSer, as JSON.
	 */
	public byte[] getAttachConfigData(String objName, String refSer, String refId, String checkObjName, HttpServletRequest request, String tokenId) throws Exception
	{
		JSONObject result = new JSONObject();
		if (!validateToken(tokenId, "DocumentHandlerService"))
		{
			result = getFailure();
		}
		else
		{
			// A blank CHECK_OBJ_NAME falls back to OBJ_NAME; for example, checkObjName "  " with
			// objName "item" reads the settings of "item".
			String configObjName = checkNull(checkObjName).trim().length() > 0 ? checkObjName : objName;
			result.put("OBJ_NAME", checkNull(objName));
			result.put("REF_SER", checkNull(refSer));
			result.put("REF_ID", checkNull(refId));
			result.put("CONFIG", new JSONArray(getDocumentHandler().getFileConfigurationsMetadata(configObjName, userInfo.getTransDB())));
			result.put("ATTACHMENTS", new JSONArray(getDocumentHandler().getDocUsageData(refId, refSer)));
		}
		return result.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The attachment settings (OBJ_ATTACH_CONFIG) of objName, as a JSON array.
	 */
	public String getFileConfigurationData(String objName, HttpServletRequest request, String tokenId) throws Exception
	{
		if (!validateToken(tokenId, "DocumentHandlerService"))
		{
			return getFailure().toString();
		}
		return getDocumentHandler().getFileConfigurationsMetadata(objName, userInfo.getTransDB());
	}

	/**
	 * Stores the file fileName, saved by the service in JBOSSHOME/dump, as a document of type
	 * documentType attached to transaction refId of series refSer (description refDescr); with
	 * docLinkOpt DOC_CONTENT it also goes into the user's content library. The dump copy is then
	 * removed. Answers the new document's id as JSON.
	 */
	public String uploadDocument(String captureImage, String imgExist, String fileName, String refSer, String refId, String objName, String documentType,
			String fileType, String docLinkOpt, String fileMetadata, String docMetaData, String refDescr, String expDate, String cacheOpt,
			HttpServletRequest request, String tokenId) throws Exception
	{
		if (!validateToken(tokenId, "DocumentHandlerService"))
		{
			return getFailure().toString();
		}
		// Only the last part of fileName's path is kept, so "../x.pdf" still names "x.pdf" in the
		// dump directory.
		File file = new File(CommonConstants.JBOSSHOME + File.separator + "dump", new File(checkNull(fileName)).getName());
		// An empty name would leave the dump directory itself, which is no file; both cases answer
		// "No file uploaded".
		if (checkNull(fileName).length() == 0 || !file.isFile())
		{
			message = "No file uploaded";
			return getFailure().toString();
		}
		StringBuffer docData = new StringBuffer("<DocumentRoot><header>");
		docData.append("<doc_name><![CDATA[").append(file.getName()).append("]]></doc_name>");
		docData.append("<doc_type><![CDATA[").append(checkNull(documentType)).append("]]></doc_type>");
		docData.append("<ref_ser><![CDATA[").append(checkNull(refSer)).append("]]></ref_ser>");
		docData.append("<ref_id><![CDATA[").append(checkNull(refId)).append("]]></ref_id>");
		docData.append("<ref_descr><![CDATA[").append(checkNull(refDescr)).append("]]></ref_descr>");
		docData.append("</header></DocumentRoot>");
		// The whole file is read into memory before it is handed over.
		String resultXml = getDocumentHandler().addDocument(docData.toString(), Files.readAllBytes(file.toPath()), null, userInfo);
		if ("DOC_CONTENT".equalsIgnoreCase(checkNull(docLinkOpt)))
		{
			getDocumentHandler().checkAndSaveUserDocumentContents(userInfo.getLoginCode());
		}
		// Reached only when addDocument returns; if it throws, the dump copy stays.
		file.delete();
		BaseLogger.log("3", userInfo, null, "DocumentHandlerServiceUtility.uploadDocument [" + file.getName() + "] to [" + refSer + "/" + refId + "] : " + resultXml);
		// getJSONObject throws when the answer has no Root element.
		return XML.toJSONObject(resultXml).getJSONObject("Root").toString();
	}

	/**
	 * The documents attached to transaction refId of series refSer, as a JSON array.
	 */
	public String getDocumentData(String objName, String refId, String tokenId, String refCol, String refSer) throws Exception
	{
		if (!validateToken(tokenId, "DocumentHandlerService"))
		{
			return getFailure().toString();
		}
		return getDocumentHandler().getDocUsageData(refId, refSer);
	}

	/**
	 * True when tokenId is a valid token of an application allowed the endpoint; its user is then
	 * userInfo, otherwise message says why not.
	 */
	protected boolean validateToken(String tokenId, String endpoint) throws Exception
	{
		// Cleared first, so a refused token never leaves an earlier call's user in place.
		userInfo = null;
		String appId = new APIUtility().getAppIdFromJWTToken(tokenId);
		ExtAuthApplicationBean applicationBean = getCommonDBAccess().getExtAuthApplicationInfo(appId);
		// The application and its right to the endpoint are checked before the signature, because
		// the shared key comes from the application row.
		if (applicationBean == null || getCommonDBAccess().getAuthAppAPIDetails(endpoint, appId) == null)
		{
			message = "Invalid Token";
			return false;
		}
		String status = validateJWT(tokenId, appId, applicationBean.getSharedKey());
		if (!"valid".equals(status))
		{
			// Only the status "expired" gets its own message; any other status than "valid" is
			// "Invalid Token".
			message = "expired".equalsIgnoreCase(status) ? "Token has been expired" : "Invalid Token";
			return false;
		}
		// The token is parsed again with the shared key to build the call's user from its claims.
		userInfo = createUserInfo(CryptographyUtil.parseBase64EncodedJWTToken(tokenId.trim(), applicationBean.getSharedKey()));
		return true;
	}

	protected JSONObject getFailure()
	{
		return new JSONObject().put("status", "Failure").put("message", message);
	}

	protected DocumentHandlerWrapperEJB getDocumentHandler()
	{
		// A new wrapper for each use, carrying the current userInfo; it holds no user before
		// validateToken succeeds.
		DocumentHandlerWrapperEJB documentHandler = new DocumentHandlerWrapperEJB();
		documentHandler.setUserInfo(userInfo);
		return documentHandler;
	}
}
