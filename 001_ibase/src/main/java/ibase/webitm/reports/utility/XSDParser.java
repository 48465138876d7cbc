package ibase.webitm.reports.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * The argument metadata of a report: webitm/reports/xsd/<objName>.xsd below the application
 * folder, whose argument elements (attributes name, type, label, size, visible; text the default
 * value) describe the report's arguments, as ColumnProperty and ViewReport read them.
 */
public class XSDParser
{
	private String objName = null;
	private UserInfoBean userInfo = null;
	private Document xsdDom = null;

	/**
	 * The xsd is read once, here. A report without one cannot get a parser.
	 */
	public XSDParser(String objName, UserInfoBean userInfo) throws ITMException
	{
		this.objName = objName;
		this.userInfo = userInfo;
		File xsdFile = getXsdFile(objName);
		BaseLogger.log("3", userInfo, null, "XSDParser report [" + objName + "] xsd [" + xsdFile + "] exists [" + xsdFile.exists() + "]");
		if (!xsdFile.exists())
		{
			throw new ITMException(new Exception("Report argument definition not found: " + xsdFile.getPath()));
		}
		xsdDom = new E12GenericUtility().parseFile(xsdFile);
	}

	/**
	 * The argument metadata XML of the report (its xsd document).
	 */
	public String getArgumentMetaDataString() throws ITMException
	{
		// Serialises the whole xsd document, not only its argument elements.
		String argXml = E12GenericUtility.serializeDom(xsdDom);
		BaseLogger.log("3", userInfo, null, "XSDParser.getArgumentMetaDataString report [" + objName + "] length [" + argXml.length() + "]");
		return argXml;
	}

	private static File getXsdFile(String objName)
	{
		return new File(CommonConstants.APPLICATION_CONTEXT + File.separator + "webitm" + File.separator + "reports"
				+ File.separator + "xsd" + File.separator + objName + ".xsd");
	}
}
