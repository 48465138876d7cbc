package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DocumentHandlerWrapperEJB;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Documents sent in a conversation with the business assistant: the file, uploaded before into
 * the dump folder (CommonConstants.DUMP_DIR), is stored as a document and attached to a
 * transaction, for the user of a token.
 */
public class IntentServiceUtility
{
	/**
	 * Stores file docFileName of the dump folder as a document of type docType and links it to
	 * transaction refID of window objName. Answers the document handler's XML (status, doc_id), or
	 * the reason it was not stored.
	 */
	public String uploadDocument(String docFileName, HttpServletRequest request, String tokenID, String refID, String objName, String docType)
	{
		UserInfoBean userInfo = null;
		try
		{
			// A token that gives no user is answered with plain text, not XML.
			userInfo = new APIUtility().createUserInfoFromJWTToken(tokenID);
			if (userInfo == null)
			{
				return "Token ID validation failed.";
			}
			// Both paths are made canonical so that only a file directly inside the dump folder is
			// accepted. A name with ".." or a subfolder is answered as not found.
			File dumpDir = new File(CommonConstants.DUMP_DIR).getCanonicalFile();
			File file = new File(dumpDir, E12GenericUtility.checkNull(docFileName)).getCanonicalFile();
			if (!dumpDir.equals(file.getParentFile()) || !file.isFile())
			{
				return "File [" + docFileName + "] not found";
			}
			String docData = "<DocumentRoot><group0><Header0><header><doc_name><![CDATA[" + file.getName() + "]]></doc_name><doc_type><![CDATA["
					+ E12GenericUtility.checkNull(docType) + "]]></doc_type></header></Header0></group0></DocumentRoot>";
			DocumentHandlerWrapperEJB documentHandler = new DocumentHandlerWrapperEJB();
			String result = documentHandler.addDocument(docData, Files.readAllBytes(file.toPath()), null, userInfo);
			// The doc_id is taken from the first CDATA doc_id of the answer. Without one the
			// document is stored but not linked, and the answer is still returned.
			Matcher docId = Pattern.compile("<doc_id><!\\[CDATA\\[(.*?)\\]\\]></doc_id>").matcher(result);
			if (docId.find())
			{
				documentHandler.updateAttachRefId(objName, refID, docId.group(1), userInfo.getTransDB());
			}
			BaseLogger.log("3", userInfo, null, "IntentServiceUtility.uploadDocument [" + docFileName + "] to [" + objName + "] [" + refID + "] : [" + result + "]");
			return result;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :IntentServiceUtility :uploadDocument :==>" + e.getMessage());
			// Any failure is answered with the error string, not thrown.
			return new E12GenericUtility().createErrorString(e);
		}
	}
}
