/*
 * Reads the application registry from the web application's setting folder and answers lookups
 * from it. Every public lookup calls getApplications, which reads and parses the file again each
 * time. Edits to the file therefore show on the next call, and nothing is cached between calls.
 * Lookups scan in file order and return the first match, so with duplicate names or components the
 * earlier entry wins. Any read or parse failure reaches the caller as BaseException.
 */
package ibase.utility;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The registry of the applications (activities) a schedule can run, read from
 * setting/Application.xml of the web application:
 * <pre>
 * &lt;APPLICATIONS&gt;
 *   &lt;APPLICATION NAME="..." TYPE="EJB|JB|NVO" COMP_NAME="..." METHOD_NAME="..." SCHEDULABLE="0|1"
 *                INPUT_EDITOR="..." LOOKUP_NAME="..." ACTIVITY_TYPE="..."&gt;
 *     &lt;PARAM NAME="..." DATA_TYPE="String" INDEX="1" MODE="IN" VALUE="..." TYPE="..."/&gt;
 *     &lt;EXTENDED_ATTRIBUTE NAME="..." VALUE="..."/&gt;
 *   &lt;/APPLICATION&gt;
 * &lt;/APPLICATIONS&gt;
 * </pre>
 * Each APPLICATION becomes one ApplicationParams; attributes left out stay unset.
 */
public class ApplicationMetadata
{
	private static final String APPLICATION_FILE = "Application.xml";

	/**
	 * The applications whose SCHEDULABLE is 1, in file order.
	 */
	public ArrayList getSchedulableActivities() throws BaseException
	{
		ArrayList schedulableList = new ArrayList();
		ArrayList applnList = getApplications();
		for (int ctr = 0; ctr < applnList.size(); ctr++)
		{
			ApplicationParams appParams = (ApplicationParams) applnList.get(ctr);
			// Comparing from the literal's side makes a null from isSchedulable count as not
			// schedulable rather than throw.
			if ("1".equals(appParams.isSchedulable()))
			{
				schedulableList.add(appParams);
			}
		}
		return schedulableList;
	}

	/**
	 * The application of this name; null when the registry has none.
	 */
	public ApplicationParams getAppParamsModel(String applnName) throws BaseException
	{
		ArrayList applnList = getApplications();
		for (int ctr = 0; ctr < applnList.size(); ctr++)
		{
			ApplicationParams appParams = (ApplicationParams) applnList.get(ctr);
			// A null applnName never equals a name, so the loop ends and null is returned.
			if (appParams.getApplnName().equals(applnName))
			{
				return appParams;
			}
		}
		return null;
	}

	/**
	 * The application whose component (COMP_NAME) is this class; null when the registry has none.
	 */
	public ApplicationParams getAppParamsModelFromClass(String className) throws BaseException
	{
		ArrayList applnList = getApplications();
		for (int ctr = 0; ctr < applnList.size(); ctr++)
		{
			ApplicationParams appParams = (ApplicationParams) applnList.get(ctr);
			// The null check makes a null className return null, and comparing from className's
			// side also tolerates an application without COMP_NAME.
			if (className != null && className.equals(appParams.getCompName()))
			{
				return appParams;
			}
		}
		return null;
	}

	private ArrayList getApplications() throws BaseException
	{
		ArrayList applnList = new ArrayList();
		try
		{
			// setAPPLICATION_CONTEXT leaves APPLICATION_CONTEXT ending in a separator, so none is
			// added before "setting"; it must have run before any lookup.
			File applnFile = new File(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + APPLICATION_FILE);
			BaseLogger.log("3", null, null, "ApplicationMetadata reading [" + applnFile + "]");
			// The bytes are decoded as UTF-8 whatever the platform default is, then parsed from
			// the string.
			Document dom = E12GenericUtility.parseString(new String(java.nio.file.Files.readAllBytes(applnFile.toPath()), "UTF-8"));
			// getElementsByTagName searches all descendants in document order, so an APPLICATION
			// is found at any depth.
			NodeList applnNodes = dom.getElementsByTagName("APPLICATION");
			for (int ctr = 0; ctr < applnNodes.getLength(); ctr++)
			{
				Element applnElem = (Element) applnNodes.item(ctr);
				ApplicationParams appParams = new ApplicationParams();
				appParams.setApplnName(applnElem.getAttribute("NAME"));
				if (applnElem.hasAttribute("TYPE"))
				{
					appParams.setApplnType(applnElem.getAttribute("TYPE"));
				}
				if (applnElem.hasAttribute("COMP_NAME"))
				{
					appParams.setCompName(applnElem.getAttribute("COMP_NAME"));
				}
				if (applnElem.hasAttribute("METHOD_NAME"))
				{
					appParams.setMethodName(applnElem.getAttribute("METHOD_NAME"));
				}
				if (applnElem.hasAttribute("SCHEDULABLE"))
				{
					appParams.setSchedulable(applnElem.getAttribute("SCHEDULABLE"));
				}
				if (applnElem.hasAttribute("INPUT_EDITOR"))
				{
					appParams.setInputEditor(applnElem.getAttribute("INPUT_EDITOR"));
				}
				if (applnElem.hasAttribute("LOOKUP_NAME"))
				{
					appParams.setLookupName(applnElem.getAttribute("LOOKUP_NAME"));
				}
				if (applnElem.hasAttribute("ACTIVITY_TYPE"))
				{
					appParams.setActivityType(applnElem.getAttribute("ACTIVITY_TYPE"));
				}
				NodeList paramNodes = applnElem.getElementsByTagName("PARAM");
				for (int paramCtr = 0; paramCtr < paramNodes.getLength(); paramCtr++)
				{
					Element paramElem = (Element) paramNodes.item(paramCtr);
					// getAttribute gives "" for a missing attribute, so a PARAM without a numeric
					// INDEX throws NumberFormatException. The outer catch wraps it, and the whole
					// read fails, not just this application.
					appParams.addParam(paramElem.getAttribute("NAME"), paramElem.getAttribute("DATA_TYPE"),
							Integer.parseInt(paramElem.getAttribute("INDEX")), paramElem.getAttribute("MODE"),
							paramElem.getAttribute("VALUE"), paramElem.getAttribute("TYPE"));
				}
				NodeList extAttrNodes = applnElem.getElementsByTagName("EXTENDED_ATTRIBUTE");
				for (int attrCtr = 0; attrCtr < extAttrNodes.getLength(); attrCtr++)
				{
					Element attrElem = (Element) extAttrNodes.item(attrCtr);
					appParams.addExtenedParam(attrElem.getAttribute("NAME"), attrElem.getAttribute("VALUE"));
				}
				applnList.add(appParams);
			}
		}
		catch (BaseException be)
		{
			// A BaseException from parseString is passed on as it is, so it is not wrapped twice.
			throw be;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ApplicationMetadata :getApplications() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		return applnList;
	}
}
