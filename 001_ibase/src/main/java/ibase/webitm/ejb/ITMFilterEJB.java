package ibase.webitm.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

/**
 * Filter information of an object for ITMFilterModel: the formal arguments of the object's first
 * form (FORMALARGS / FORMALARG from ArgumentEJB.getArguments) and, for a signed-in user, the
 * periods with the current period code (DEFAULT_CODE / PERIOD from ArgumentEJB.getPeriodInfo),
 * joined under one Root element.
 */
public class ITMFilterEJB
{
	/**
	 * Returns &lt;Root&gt;&lt;FORMALARGS&gt;...&lt;/FORMALARGS&gt;[DEFAULT_CODE, PERIOD...]&lt;/Root&gt;. Without
	 * userInfo the arguments come from the object's definition alone and no periods are added,
	 * because the period table is read from the user's transaction database.
	 */
	public String getFilterInfoString(String objName, UserInfoBean userInfo) throws ITMException
	{
		StringBuffer filterInfoBuff = new StringBuffer();
		try
		{
			ArgumentEJB argumentEJB = new ArgumentEJB();
			String argumentsStr = "";
			String periodsStr = "";
			// Without a user there are no periods, only the object's definition.
			if (userInfo != null)
			{
				argumentsStr = argumentEJB.getArguments(objName, userInfo);
				periodsStr = argumentEJB.getPeriodInfo(userInfo);
			}
			else
			{
				argumentsStr = argumentEJB.getArguments(objName);
			}
			filterInfoBuff.append("<Root>\n");
			filterInfoBuff.append(argumentsStr).append("\n");
			// The period document's own Root is stripped so that the result keeps a single Root.
			filterInfoBuff.append(innerOfRoot(periodsStr));
			filterInfoBuff.append("</Root>\n");
			BaseLogger.log("3", userInfo, null, "ITMFilterEJB :getFilterInfoString :objName [" + objName + "] filterInfo [" + filterInfoBuff + "]");
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :ITMFilterEJB :getFilterInfoString :==>" + itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ITMFilterEJB :getFilterInfoString :==>" + e);
			throw new ITMException(e);
		}
		return filterInfoBuff.toString();
	}

	/**
	 * The content between &lt;Root&gt; and &lt;/Root&gt; of a period document, or the text itself when it
	 * has no Root element.
	 */
	private String innerOfRoot(String xmlStr)
	{
		// A null period text adds nothing.
		if (xmlStr == null)
		{
			return "";
		}
		int start = xmlStr.indexOf("<Root>");
		int end = xmlStr.lastIndexOf("</Root>");
		// Uses the first <Root> and the last </Root>. A document missing either is added as it is.
		if (start != -1 && end > start)
		{
			return xmlStr.substring(start + "<Root>".length(), end);
		}
		return xmlStr;
	}
}
