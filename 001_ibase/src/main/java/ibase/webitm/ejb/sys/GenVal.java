package ibase.webitm.ejb.sys;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generic field validation of a window. The rules are the fields of the object's forms marked
 * mandatory in OBJ_ITEMCHANGE (MANDATORY 'Y'): every such field of every row of the form
 * (Detail&lt;formNo&gt; elements of the document, deleted rows excepted) must hold a non-blank value.
 * Each missing value gives one error map holding ERROR_CODE -&gt; field name and four trace
 * entries ("1.window", "2.site_code", "3.form_no", "4.line_no").
 */
public class GenVal {
	/** Error code of a mandatory field left blank (text from MESSAGES, if defined there). */
	static final String ERROR_CODE = "VMFLDBLANK";

	/**
	 * Never null once constructed, so the loginSiteCode lookup cannot throw.
	 */
	private HashMap<String, String> xtraparamsValMap = null;

	/**
	 * xtraparamsValMap holds the login values loginCode, loginEmpCode, loginSiteCode and profileId.
	 */
	public GenVal(HashMap<String, String> xtraparamsValMap) {
		this.xtraparamsValMap = xtraparamsValMap != null ? xtraparamsValMap : new HashMap<String, String>();
	}

	/**
	 * Checks the mandatory fields of form objContext (every form when objContext is blank or 0);
	 * when focusedRow holds a row number (domID, 1 or more), only that row of the form is checked.
	 */
	public ArrayList<HashMap<String, String>> genVal(String winName, String objContext, Document dom, String focusedRow,
			Connection conn, String action, UserInfoBean userInfo) throws ITMException {
		return genVal(winName, objContext, dom, focusedRow, false, conn, action, userInfo);
	}

	/**
	 * Same as the other overload; isAllRows true checks every row of the form whatever
	 * focusedRow holds.
	 */
	public ArrayList<HashMap<String, String>> genVal(String winName, String objContext, Document dom, String focusedRow,
			boolean isAllRows, Connection conn, String action, UserInfoBean userInfo) throws ITMException {
		ArrayList<HashMap<String, String>> errList = new ArrayList<HashMap<String, String>>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			BaseLogger.log("3", userInfo, null, "GenVal.genVal winName [" + winName + "] objContext [" + objContext
					+ "] focusedRow [" + focusedRow + "] isAllRows [" + isAllRows + "] action [" + action + "]");
			// A delete action, a missing document or a missing window name checks nothing. An
			// empty list means no errors.
			if (dom == null || winName == null || "DELETE".equalsIgnoreCase(checkNull(action))) {
				return errList;
			}
			String objName = winName.trim();
			// The "w_" prefix is dropped in any case, so "W_sorder" and "w_sorder" both look up
			// OBJ_NAME "sorder".
			if (objName.toLowerCase().startsWith("w_")) {
				objName = objName.substring(2);
			}
			String formNo = checkNull(objContext);
			// A blank form number and "0" both mean every form of the object, so no FORM_NO bind
			// is added.
			boolean isAllForms = formNo.length() == 0 || "0".equals(formNo);

			// form number -> its mandatory fields, in field name order
			LinkedHashMap<String, ArrayList<String>> mandatoryFldMap = new LinkedHashMap<String, ArrayList<String>>();
			// The ORDER BY and the LinkedHashMap together fix the error order: by form, then by
			// field name within the form.
			String sql = "SELECT FORM_NO, FIELD_NAME FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = ? AND MANDATORY = 'Y'"
					+ (isAllForms ? "" : " AND FORM_NO = ?") + " ORDER BY FORM_NO, FIELD_NAME";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, objName);
			if (!isAllForms) {
				pstmt.setString(2, formNo);
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String form = checkNull(rs.getString("FORM_NO"));
				String fieldName = checkNull(rs.getString("FIELD_NAME"));
				// Rules with a blank field name are skipped, not reported.
				if (fieldName.length() == 0) {
					continue;
				}
				ArrayList<String> fieldList = mandatoryFldMap.get(form);
				if (fieldList == null) {
					fieldList = new ArrayList<String>();
					mandatoryFldMap.put(form, fieldList);
				}
				fieldList.add(fieldName);
			}
			// Closed here rather than at the end; nulling them keeps the finally block from
			// closing them twice.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// A focused row that is not a row number (blank, or -1 when the extra parameters have
			// no focusRow) means every row.
			String rowNo = isAllRows ? "" : checkNull(focusedRow);
			// Only a positive number without a leading zero selects one row. "3" checks only domID
			// 3, while "0", "03", "-1" and "abc" all check every row.
			if (!rowNo.matches("[1-9][0-9]*")) {
				rowNo = "";
			}
			for (String form : mandatoryFldMap.keySet()) {
				ArrayList<String> fieldList = mandatoryFldMap.get(form);
				NodeList detailList = dom.getElementsByTagName("Detail" + form);
				for (int row = 0; row < detailList.getLength(); row++) {
					Element detail = (Element) detailList.item(row);
					String domId = checkNull(detail.getAttribute("domID"));
					// Rows without a domID are always checked, even when a single row is focused.
					if (rowNo.length() > 0 && domId.length() > 0 && !rowNo.equals(domId)) {
						continue;
					}
					// Deleted rows are never validated, focused or not.
					if (isDeleted(detail)) {
						continue;
					}
					for (String fieldName : fieldList) {
						String value = getFieldValue(detail, fieldName);
						// A whitespace-only value counts as blank.
						if (value.trim().length() == 0) {
							HashMap<String, String> errMap = new HashMap<String, String>();
							errMap.put(ERROR_CODE, fieldName);
							errMap.put("1.window", winName);
							String siteCode = checkNull(xtraparamsValMap.get("loginSiteCode"));
							// A login site of "-1" is reported as an empty site code.
							errMap.put("2.site_code", "-1".equals(siteCode) ? "" : siteCode);
							errMap.put("3.form_no", form);
							// The line number is the domID, or else the 1-based position: the
							// third Detail2 without a domID gives "3".
							errMap.put("4.line_no", domId.length() > 0 ? domId : String.valueOf(row + 1));
							errList.add(errMap);
						}
					}
				}
			}
			BaseLogger.log("3", userInfo, null, "GenVal.genVal errors [" + errList.size() + "]");
		} catch (Exception e) {
			// The errors collected so far are dropped; the caller gets only the exception.
			BaseLogger.log("0", userInfo, null, "Exception :GenVal :genVal() :==>\n" + e.getMessage());
			throw new ITMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
				// A close failure is logged only, so it cannot replace the result or an exception
				// already thrown.
				BaseLogger.log("0", userInfo, null, "Exception :GenVal :genVal() closing :==>\n" + e.getMessage());
			}
		}
		return errList;
	}

	/**
	 * A row is deleted when its attribute child has updateFlag or status D.
	 */
	private boolean isDeleted(Element detail) {
		// Only the first attribute child decides; any later one is ignored.
		NodeList children = detail.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && "attribute".equals(child.getNodeName())) {
				Element attribute = (Element) child;
				return "D".equalsIgnoreCase(attribute.getAttribute("updateFlag"))
						|| "D".equalsIgnoreCase(attribute.getAttribute("status"));
			}
		}
		return false;
	}

	/**
	 * The text of the row's direct child element named fieldName, or "" when the row has none.
	 */
	private String getFieldValue(Element detail, String fieldName) {
		NodeList children = detail.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Field names match case-insensitively and only among direct children; nested elements
			// are not searched.
			if (child.getNodeType() == Node.ELEMENT_NODE && fieldName.equalsIgnoreCase(child.getNodeName())) {
				return checkNull(child.getTextContent());
			}
		}
		return "";
	}

	private String checkNull(String value) {
		return value == null ? "" : value.trim();
	}
}
