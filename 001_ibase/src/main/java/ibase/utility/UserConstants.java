package ibase.utility;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The user constants of a user (loginCode, profileId, siteCode, ...) as written by UserInfoBean to
 * <BI_RESOURCE_PATH>/<loginCode>/User_Constants.xml (JBOSSHOME/resource when no BI resource path is set).
 * A report names a constant by its NAME; the query builder keeps such names as ":NAME:" place holders.
 */
public class UserConstants
{
	/** NAME (upper case) -> VALUE of each USER_CONSTANT */
	private HashMap constantMap = new HashMap();

	/**
	 * Reads the constants file of the user. A missing file leaves no constants.
	 */
	public void parseUserConstantsXML(String userID) throws Exception
	{
		// Cleared first, so a rejected id or a missing file never leaves constants from an earlier
		// call.
		constantMap.clear();
		// An id with "..", / or \ is refused so it stays a single directory name under baseDir.
		if (userID == null || userID.trim().length() == 0 || userID.indexOf("..") != -1
				|| userID.indexOf('/') != -1 || userID.indexOf('\\') != -1)
		{
			BaseLogger.log("3", null, null, "UserConstants :parseUserConstantsXML :no valid user [" + userID + "]");
			return;
		}
		CommonConstants.setBIHOME();
		String baseDir = CommonConstants.BI_RESOURCE_PATH;
		if (baseDir == null || baseDir.trim().length() == 0)
		{
			baseDir = CommonConstants.JBOSSHOME + File.separator + "resource";
		}
		File fileObj = new File(baseDir + File.separator + userID.trim() + File.separator + "User_Constants.xml");
		// An empty file is treated like a missing one and is not parsed.
		if (!fileObj.exists() || fileObj.length() == 0L)
		{
			BaseLogger.log("3", null, null, "UserConstants :parseUserConstantsXML :no file [" + fileObj + "]");
			return;
		}
		Document dom = new E12GenericUtility().parseFile(fileObj);
		NodeList constNodeList = dom.getElementsByTagName("USER_CONSTANT");
		for (int ctr = 0; ctr < constNodeList.getLength(); ctr++)
		{
			Node constNode = constNodeList.item(ctr);
			Node nameNode = constNode.getAttributes().getNamedItem("NAME");
			// A USER_CONSTANT without NAME is skipped; one without VALUE is stored with "".
			if (nameNode == null)
			{
				continue;
			}
			Node valueNode = constNode.getAttributes().getNamedItem("VALUE");
			// Names are trimmed and upper-cased, so lookups ignore case; a repeated NAME keeps its
			// last VALUE.
			constantMap.put(nameNode.getNodeValue().trim().toUpperCase(), valueNode != null ? valueNode.getNodeValue() : "");
		}
		BaseLogger.log("3", null, null, "UserConstants :parseUserConstantsXML :user [" + userID + "] constants " + constantMap.keySet());
	}

	/** true when the name (case-insensitive) is one of the user's constants */
	public boolean isUserConstant(String name)
	{
		if (name == null)
		{
			return false;
		}
		// Trimmed too, so " loginCode " matches LOGINCODE.
		return constantMap.containsKey(name.trim().toUpperCase());
	}
}
