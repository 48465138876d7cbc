package ibase.webitm.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The form metadata of an object in the user's language, for RIADataSyncServlet (which turns it
 * into the form's text with ME12XML2TEXT.xsl). The metadata file is found the same way I18NLabel
 * finds it (E12GenericUtility.getMetaDataFilePath, with the profile/enterprise/editor map), and the
 * labels come from the same bundle I18NLabel loads: "Labels" with the locale language, country and
 * variant objName + pageContext + objContext.
 */
public class LocalizationEJB
{
	/**
	 * Reads the metadata XML of objName (page context pageContext, form objContext) and replaces the
	 * text of every TextObject whose name is a key of the Labels bundle of the user's locale by the
	 * bundle's text. Without a bundle the texts stay as in the metadata. Returns the document as
	 * an XML string.
	 */
	public String getLocalizedXmlString(UserInfoBean userInfo, String objName, String pageContext, String objContext, String profileId, String editor, String formName) throws ITMException
	{
		// Stays "" only until the try completes; every failure is rethrown, so an empty answer is
		// never returned on error.
		String xmlString = "";
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			// getMetaDataFilePath uses these profile, enterprise, editor and login entries to
			// choose the metadata file, the same way I18NLabel does.
			HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
			propEditorInfoMap.put("PROFILE_ID_RES", E12GenericUtility.checkNull(profileId));
			propEditorInfoMap.put("ENTERPRISE_ID_RES", E12GenericUtility.checkNull(userInfo.getEnterprise()));
			propEditorInfoMap.put("EDITOR", E12GenericUtility.checkNull(editor));
			propEditorInfoMap.put("USER_ID", E12GenericUtility.checkNull(userInfo.getLoginCode()));

			String metadataFilePath = genericUtility.getMetaDataFilePath(objName, objContext, pageContext, formName, propEditorInfoMap, userInfo.getTransDB());
			BaseLogger.log("3", userInfo, null, "LocalizationEJB :getLocalizedXmlString :metadata file [" + metadataFilePath + "]");
			Document metadataDoc = E12GenericUtility.parseString(genericUtility.readFile(metadataFilePath));

			ResourceBundle labels = null;
			try
			{
				String language = E12GenericUtility.checkNull(userInfo.getUserLanguage());
				String country = E12GenericUtility.checkNull(userInfo.getUserCountry());
				// With no user language the lookup uses "en", so the form's English labels are
				// found rather than only the default locale.
				if (language.length() == 0)
				{
					language = "en";
				}
				// The variant names the form, e.g. objName "order", pageContext "1", objContext
				// "2" gives variant "order12". getBundle falls back to less specific candidates,
				// so it throws only when no Labels bundle exists at all.
				labels = ResourceBundle.getBundle("Labels", new Locale(language, country, objName + pageContext + objContext));
			}
			catch (MissingResourceException mre)
			{
				// A missing bundle is not an error: it is logged, and the metadata texts are
				// returned unchanged.
				BaseLogger.log("2", userInfo, null, "LocalizationEJB :getLocalizedXmlString :no Labels bundle [" + mre.getMessage() + "]");
			}

			if (labels != null)
			{
				// getElementsByTagName finds TextObject elements at any depth, not only direct
				// children of the root.
				NodeList textObjList = metadataDoc.getElementsByTagName("TextObject");
				for (int ctr = 0; ctr < textObjList.getLength(); ctr++)
				{
					localizeTextObject(textObjList.item(ctr), labels);
				}
			}
			xmlString = E12GenericUtility.serializeDom(metadataDoc);
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :LocalizationEJB :getLocalizedXmlString :==>" + itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :LocalizationEJB :getLocalizedXmlString :==>" + e);
			throw new ITMException(e);
		}
		return xmlString;
	}

	/**
	 * Sets the "text" child of one TextObject to the label of its "name" child, when the bundle has
	 * that key.
	 */
	private void localizeTextObject(Node textObject, ResourceBundle labels)
	{
		String name = null;
		Node textNode = null;
		NodeList childList = textObject.getChildNodes();
		for (int ctr = 0; ctr < childList.getLength(); ctr++)
		{
			Node child = childList.item(ctr);
			// Child names match in any case. If a name or text child occurs twice, the last one
			// wins.
			if ("name".equalsIgnoreCase(child.getNodeName()))
			{
				name = child.getTextContent();
			}
			else if ("text".equalsIgnoreCase(child.getNodeName()))
			{
				textNode = child;
			}
		}
		// The key is trimmed, so whitespace around the name in the metadata still matches.
		if (name != null && textNode != null && labels.containsKey(name.trim()))
		{
			textNode.setTextContent(labels.getString(name.trim()));
		}
	}
}
