/*
 * Stand-in for a report data component: the report services an external application names in
 * COMPONENT_NAME of DataService/getReportData (DataServiceUtility loads them by name) are deployed
 * apart from this project, and none ships with it. Like them it extends ReportDataServiceEJB and
 * answers getReportData(HashMap) with a JSON array of rows; here one row, the criteria it was given
 * (with TRANS_DB) and the signed-in user under USER_ID.
 */
package ibase.stubs;

import ibase.analyticsDataAccess.ReportDataEJB.ReportDataServiceEJB;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDataComponent extends ReportDataServiceEJB
{
	public String getReportData(HashMap criteria)
	{
		JSONObject row = new JSONObject(criteria);
		row.put("USER_ID", userInfo == null ? "" : userInfo.getLoginCode());
		return new JSONArray().put(row).toString();
	}
}
