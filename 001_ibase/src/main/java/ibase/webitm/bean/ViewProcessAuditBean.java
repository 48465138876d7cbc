/*
 * Fetches process-audit XML for an object through DBAccessEJB and renders it to HTML with an XSL
 * file chosen by object name, user language and country. Every failure is logged, and the method
 * returns an empty string rather than throwing.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ValidateXMLInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;

public class ViewProcessAuditBean {

	public String objName;
	/**
	 * convertXmlToHtml reads the language and country from this field, which getProcAuditHTMLData
	 * sets from the userInfo passed to it.
	 */
	UserInfoBean userInfo = new UserInfoBean();

	/**
	 * A record count of 0 asks the database for the count to use. The returned HTML is empty when
	 * no XML comes back, no XSL file is found, or any exception occurs.
	 */
	public String getProcAuditHTMLData(String objName, int auditProcDispRec,
			HttpServletRequest request,UserInfoBean userInfo) throws Exception {
		String htmlData = "";
		String xmlData = "";
		try {
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();
			// The looked-up count is also stored in the session under AUDIT_PROC_DISP_REC.
			if(auditProcDispRec == 0)
			{
				auditProcDispRec = dbAccess.getRecProcessAudit(userInfo.toString());
				request.getSession().setAttribute("AUDIT_PROC_DISP_REC", auditProcDispRec);	
			}
			xmlData = dbAccess.getProcessAuditDetail(objName, auditProcDispRec,userInfo.toString());
			if (xmlData != null && xmlData.length() > 0) {
				// The field is replaced only when there is XML to convert, because
				// convertXmlToHtml, the only reader of the locale, runs only in that branch.
				this.userInfo = userInfo;
				htmlData = convertXmlToHtml(xmlData, objName);
			} else {
				BaseLogger.log("3", userInfo, null, "Data not found");
			}
			dbAccess = null;
			ctx.close();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in getHtmlData()" + e);
			e.printStackTrace();
		}
		return htmlData;
	}

	public String convertXmlToHtml(String xmlFromEJB, String objName) {
		String outputHtml = "";
		try {
			// A null language or country falls back to en or US. For example, object item with
			// language null and country IN gives item_proc_audit_en_IN.xsl.
			String user_lang = userInfo.getUserLanguage() == null ? "en"
					: userInfo.getUserLanguage();
			String user_country = userInfo.getUserCountry() == null ? "US"
					: userInfo.getUserCountry();
			String xslName = objName + "_proc_audit_" + user_lang + "_"
					+ user_country + ".xsl";
			String xslFilePath = CommonConstants.APPLICATION_CONTEXT
					+ "webitm" + File.separator + "xsl" + File.separator
					+ CommonConstants.THEME + File.separator + xslName;
			File file = new File(xslFilePath);
			BaseLogger.log("3", userInfo, null, "xslFilePath = " + xslFilePath);
			// If the file is not found, the name falls back to <objName>_proc_audit.xsl. The HTML
			// is produced from whichever of the two files exists.
			if (!file.exists()) {
				xslName = objName + "_proc_audit" + ".xsl";
				xslFilePath = CommonConstants.APPLICATION_CONTEXT + "webitm"
						+ File.separator + "xsl" + File.separator
						+ CommonConstants.THEME + File.separator + xslName;
				file = new File(xslFilePath);
			}
				if (file.exists()) {
					// validate returns the path of the generated HTML file, and that file is then
					// read byte by byte into memory.
					ValidateXMLInput vxi = new ValidateXMLInput();
					String outputFileName = vxi.validate(xslName,
							xmlFromEJB, "Process", ".html");
					FileInputStream fis = new FileInputStream(
							outputFileName);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int i = -1;
					while ((i = fis.read()) != -1)
						baos.write(i);
					// The bytes are turned into text with the platform default charset.
					outputHtml = baos.toString();
					if (fis != null)
						fis.close();
					fis = null;
					if (baos != null)
						baos.close();
					baos = null;
				} else {
					BaseLogger.log("3", userInfo, null, " xsl file not found");
				}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception in convertXmlToHtml()" + e);
			e.printStackTrace();
		}
		return outputHtml;
	}
}
