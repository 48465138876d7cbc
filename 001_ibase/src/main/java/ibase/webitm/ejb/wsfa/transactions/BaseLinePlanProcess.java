/*
 * The XML that getDetailData builds is the input process expects: process reads each Detail1
 * element's plan_id and updates that SPRS_PLAN row. Both methods use the connection they are given
 * and close only their own statements and result sets. Neither commits nor closes the connection.
 */
package ibase.webitm.ejb.wsfa.transactions;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Makes an approved plan the baseline plan: getDetailData reads the plan days (SPRS_PLAN) of a person
 * for a date range as XML, process confirms those plan days (CONFIRM 'Y', approver, confirm date)
 * on the caller's connection; the caller commits or rolls back.
 */
public class BaseLinePlanProcess
{
	/**
	 * frDate and toDate in Timestamp.valueOf form. Returns
	 * &lt;Root&gt;&lt;Detail1 objName="baselineplanprocess"&gt;&lt;plan_id&gt;..&lt;/plan_id&gt;&lt;plan_date&gt;..&lt;/plan_date&gt;&lt;sprs_code__for&gt;..&lt;/sprs_code__for&gt;&lt;/Detail1&gt;...&lt;/Root&gt;,
	 * one Detail1 per plan day.
	 */
	public String getDetailData(String sprsCode, String frDate, String toDate, Connection conn) throws ITMException
	{
		BaseLogger.log("2", null, null, "BaseLinePlanProcess : getDetailData : sprsCode [" + sprsCode + "] frDate [" + frDate + "] toDate [" + toDate + "]");
		StringBuffer xmlBuff = new StringBuffer("<Root>");
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try
		{
			pStmt = conn.prepareStatement("SELECT PLAN_ID, PLAN_DATE, SPRS_CODE__FOR FROM SPRS_PLAN WHERE SPRS_CODE__FOR = ? AND PLAN_DATE BETWEEN ? AND ? ORDER BY PLAN_DATE");
			pStmt.setString(1, sprsCode);
			// Timestamp.valueOf throws IllegalArgumentException unless the text is in yyyy-mm-dd
			// hh:mm:ss[.f...] form. A null frDate or toDate throws NullPointerException at trim.
			// Both errors reach the caller wrapped in ITMException. BETWEEN includes both end
			// points.
			pStmt.setTimestamp(2, Timestamp.valueOf(frDate.trim()));
			pStmt.setTimestamp(3, Timestamp.valueOf(toDate.trim()));
			rs = pStmt.executeQuery();
			while (rs.next())
			{
				Timestamp planDate = rs.getTimestamp("PLAN_DATE");
				xmlBuff.append("<Detail1 objName=\"baselineplanprocess\">");
				// Values are wrapped in CDATA so characters such as & or < in the data do not
				// break the XML.
				xmlBuff.append("<plan_id><![CDATA[").append(checkNull(rs.getString("PLAN_ID"))).append("]]></plan_id>");
				// A null PLAN_DATE becomes an empty plan_date element rather than the text "null".
				xmlBuff.append("<plan_date><![CDATA[").append(planDate == null ? "" : planDate.toString()).append("]]></plan_date>");
				xmlBuff.append("<sprs_code__for><![CDATA[").append(checkNull(rs.getString("SPRS_CODE__FOR"))).append("]]></sprs_code__for>");
				xmlBuff.append("</Detail1>");
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : BaseLinePlanProcess : getDetailData : " + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			// Closes the statement and result set whether the query succeeded or failed; the
			// caller's connection stays open.
			close(pStmt, rs);
		}
		xmlBuff.append("</Root>");
		return xmlBuff.toString();
	}

	/**
	 * xmlString as returned by getDetailData; the approver is loginEmpCode of xtraParams. Returns
	 * &lt;Root&gt;&lt;status&gt;SUCCESS&lt;/status&gt;&lt;count&gt;n&lt;/count&gt;&lt;/Root&gt; with the number of plan days confirmed.
	 */
	public String process(String processInfo, String xmlString, String windowName, String xtraParams, Connection conn) throws ITMException
	{
		BaseLogger.log("2", null, null, "BaseLinePlanProcess : process : windowName [" + windowName + "]");
		E12GenericUtility genericUtility = new E12GenericUtility();
		PreparedStatement pStmt = null;
		int count = 0;
		try
		{
			String empCodeAprv = checkNull(genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode"));
			// A null or blank xmlString makes no update and still returns SUCCESS with count 0.
			if (xmlString != null && xmlString.trim().length() > 0)
			{
				Document dom = genericUtility.parseString(xmlString);
				// getElementsByTagName finds Detail1 elements at any depth, in document order.
				NodeList detailList = dom.getElementsByTagName("Detail1");
				pStmt = conn.prepareStatement("UPDATE SPRS_PLAN SET CONFIRM = ?, EMP_CODE__APRV = ?, CONF_DATE = ? WHERE PLAN_ID = ?");
				// The time is taken once before the loop, so every plan day confirmed in one call
				// gets the same CONF_DATE.
				Timestamp confDate = new Timestamp(System.currentTimeMillis());
				for (int i = 0; i < detailList.getLength(); i++)
				{
					String planId = getChildValue(detailList.item(i), "plan_id");
					// A Detail1 with no plan_id child, or a blank one, is skipped and not counted.
					if (planId.length() == 0)
					{
						continue;
					}
					pStmt.setString(1, "Y");
					pStmt.setString(2, empCodeAprv);
					pStmt.setTimestamp(3, confDate);
					pStmt.setString(4, planId);
					// executeUpdate returns the number of rows changed, so count is rows updated,
					// not Detail1 elements read. For example, three Detail1 elements where one
					// plan_id matches no row give count 2.
					count += pStmt.executeUpdate();
				}
			}
			BaseLogger.log("3", null, null, "BaseLinePlanProcess : process : plan days confirmed [" + count + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : BaseLinePlanProcess : process : " + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			// process opens no result set, so only the statement is closed.
			close(pStmt, null);
		}
		StringBuffer retBuff = new StringBuffer();
		retBuff.append("<Root><status>SUCCESS</status><count>").append(count).append("</count></Root>");
		return retBuff.toString();
	}

	/**
	 * Only direct children are searched, comparing node names without regard to case. The first
	 * match is used, and its text is trimmed.
	 */
	private String getChildValue(Node parent, String childName)
	{
		NodeList childList = parent.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++)
		{
			Node child = childList.item(i);
			if (childName.equalsIgnoreCase(child.getNodeName()))
			{
				return checkNull(child.getTextContent());
			}
		}
		return "";
	}

	private String checkNull(String str)
	{
		return str == null ? "" : str.trim();
	}

	/**
	 * The result set is closed before its statement; either may be null. A failure to close is
	 * rethrown as ITMException.
	 */
	private void close(PreparedStatement pStmt, ResultSet rs) throws ITMException
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
			if (pStmt != null)
			{
				pStmt.close();
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}
}
