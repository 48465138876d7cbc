package ibase.analyticsDataAccess.ReportDataEJB;

import ibase.utility.UserInfoBean;

/**
 * Base of the report data components DataServiceUtility creates by name; the component's
 * getReportData(HashMap) is called for the signed-in user set with setUserInfo.
 */
public class ReportDataServiceEJB
{
	/**
	 * Null until setUserInfo is called, so set it before getReportData runs.
	 */
	protected UserInfoBean userInfo = null;

	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}
}
