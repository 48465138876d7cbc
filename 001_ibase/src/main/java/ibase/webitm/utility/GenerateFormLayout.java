package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Builds the XSL of one object form for the transaction layout. setLocaleLabels loads the localized
 * metadata of the form; getHeaderXSL then gives the opening part of the stylesheet up to and with
 * the form content (the caller closes FORM, body, html, template and stylesheet), and getDetailXSL
 * gives only the form content, to be placed in a container of the caller.
 */
public class GenerateFormLayout {

	private static final String FORM_END = "</FORM>";

	private I18NLabel localizer = null;

	public GenerateFormLayout() {
	}

	/**
	 * Loads the localized labels and metadata of form oContext of oName; later XSL calls use them.
	 */
	public Document setLocaleLabels(String oName, String oContext, String language, String country, String pContext,
			String eFlag, HashMap<String, String> propEditorInfoMap, UserInfoBean userInfo) throws ITMException {
		localizer = new I18NLabel();
		return localizer.setLocaleLabels(oName, oContext, language, country, pContext, eFlag, propEditorInfoMap, userInfo);
	}

	/**
	 * Opening part of the stylesheet of the header form, with the form title shown at the top of
	 * the form; ends with the form content, before the closing FORM tag.
	 * gbNames is accepted for the caller's signature; the layout does not depend on it.
	 */
	public String getHeaderXSL(String editFlag, String appCtxPath, ArrayList<String> gbNames, HashMap<String, Object> paramMap,
			UserInfoBean userInfo, String formTitle) throws ITMException {
		String fullXsl = getFormXSL(editFlag, appCtxPath, paramMap, userInfo);
		// The first "<FORM" and the last "</FORM>" bound the outermost form, so any nested form
		// tags stay inside the copied content.
		int formStart = fullXsl.indexOf("<FORM");
		int formEnd = fullXsl.lastIndexOf(FORM_END);
		if (formStart == -1 || formEnd == -1) {
			throw new ITMException(new Exception("GenerateFormLayout: no FORM in header XSL"));
		}
		// The opening tag ends at the first '>' after "<FORM", so a '>' inside one of its
		// attribute values would cut the tag short.
		int formOpenEnd = fullXsl.indexOf(">", formStart) + 1;
		StringBuffer xslBuff = new StringBuffer();
		xslBuff.append(fullXsl.substring(0, formOpenEnd));
		xslBuff.append("\n<div class=\"headerHeading\"><label class=\"headerLabel\">");
		// The title goes into the stylesheet as text, so markup characters are escaped; a null
		// title gives an empty label.
		xslBuff.append(escape(formTitle == null ? "" : formTitle));
		xslBuff.append("</label></div>\n");
		// This stops before the closing FORM tag, which the caller writes along with the rest of
		// the closing tags.
		xslBuff.append(fullXsl.substring(formOpenEnd, formEnd));
		BaseLogger.log("3", userInfo, null, "GenerateFormLayout: getHeaderXSL length [" + xslBuff.length() + "]");
		return xslBuff.toString();
	}

	/**
	 * Content of the detail form only (what the full form stylesheet has between its FORM tags).
	 * gbNames is accepted for the caller's signature; the layout does not depend on it.
	 */
	public String getDetailXSL(String editFlag, String appCtxPath, ArrayList<String> gbNames, HashMap<String, Object> paramMap,
			UserInfoBean userInfo) throws ITMException {
		String fullXsl = getFormXSL(editFlag, appCtxPath, paramMap, userInfo);
		int formStart = fullXsl.indexOf("<FORM");
		int formEnd = fullXsl.lastIndexOf(FORM_END);
		if (formStart == -1 || formEnd == -1) {
			throw new ITMException(new Exception("GenerateFormLayout: no FORM in detail XSL"));
		}
		int formOpenEnd = fullXsl.indexOf(">", formStart) + 1;
		String detailXsl = fullXsl.substring(formOpenEnd, formEnd);
		BaseLogger.log("3", userInfo, null, "GenerateFormLayout: getDetailXSL length [" + detailXsl.length() + "]");
		return detailXsl;
	}

	private String getFormXSL(String editFlag, String appCtxPath, HashMap<String, Object> paramMap, UserInfoBean userInfo)
			throws ITMException {
		if (localizer == null) {
			throw new ITMException(new Exception("GenerateFormLayout: setLocaleLabels must be called first"));
		}
		// A missing IS_TAX_APPL entry is taken to mean the object parameters were never loaded
		// into paramMap.
		if (paramMap == null || paramMap.get("IS_TAX_APPL") == null) {
			throw new ITMException(new Exception("GenerateFormLayout: object parameters not found"));
		}
		String xsl = localizer.getXSL(editFlag, appCtxPath, paramMap, userInfo);
		if (xsl == null) {
			throw new ITMException(new Exception("GenerateFormLayout: no XSL generated"));
		}
		return xsl;
	}

	/**
	 * '&' is replaced first so the entities made by the later replacements are not escaped again.
	 * Quotes are left as they are, so this is only for element text.
	 */
	private String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
