/*
 * Matches each extracted order line to an ITEM row by its physical attributes, trying looser
 * attribute combinations until one matches, then fills in item code, unit, description, standard
 * quantity and attribute labels on that line. itemCodeLookUp drives the work: it loads an alias
 * map through BISDictionary, normalises each line's extracted values with getValueForAlias and
 * checkNull, and runs a count query and then a select query for each combination. It then calls
 * getItemUnit, getItemDescr, ItemUOM and setPhyAttributeLbl, all on one connection that it closes
 * itself. updateItemCode works on its own, inserting ITEM rows for codes that are not yet in the
 * table.
 */
package ibase.ai.entityid;

import ibase.bis.utility.BISDictionary;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemLookUp {

	/**
	 * Changes the "lines" array of extractedObj in place and returns the same object. Any
	 * exception is logged and swallowed, so callers may get lines that are only partly filled. If
	 * there is no "lines" array, optJSONArray returns null and the length call fails into the
	 * catch, so the input comes back unchanged.
	 */
	@SuppressWarnings("finally")
	public JSONObject itemCodeLookUp(JSONObject extractedObj, String[] procMethods, UserInfoBean userInfo)
			throws ITMException {
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		PreparedStatement pstmtCnt = null;
		ResultSet rsCnt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Caches attribute labels per item type for the length of one call, so ITEM_TYPE is read
		// at most once per distinct type.
		HashMap<String, ArrayList<String>> itemTypeHM = new HashMap();
		String sql = "", cntSQL = "", unit = "", descr = "", phyAttr1 = "", phyAttr2 = "", phyAttr3 = "", phyAttr4 = "",
				itemType = "ZFPK";
		// permutationCnt counts down from 6 to 0, and each value picks a set of attribute columns
		// to match on (see the loop below).
		int permutationCnt = 6, count = 0, quantity = 0, indexCnt = 0, index = 0, standardQty = 0;
		boolean permutationPending = true;
		JSONArray linesArray = null;
		JSONObject lineObj = null;
		StringBuffer condition = null;
		ArrayList<String> itemTypeList = null;
		JSONObject prodIdentificationObj = new JSONObject();
		BISDictionary bis = new BISDictionary();
		ItemUOM itemUOM = new ItemUOM();
		String itemCode = "";
		try {
			BaseLogger.log("3", null, null, "ItemLookUp START ["+System.currentTimeMillis()+"]");
			// Alias map whose keys are built from phrase, attribute name and scope, and read
			// through getValueForAlias.
			prodIdentificationObj = bis.getProductIdentificationAlias(userInfo);
			BaseLogger.log("3", null, null, "ItemLookUp prodIdentificationObj["+prodIdentificationObj+"]");
			conn = connDriver.getConnectDB(userInfo.getTransDB());
			linesArray = extractedObj.optJSONArray("lines");
			for (int i = 0; i < linesArray.length(); i++) {
				// The counters and the output fields are reset for every line, so values from a
				// previous line cannot leak into this one.
				permutationCnt = 6;
				count = 0;
				lineObj = linesArray.optJSONObject(i);
				if (lineObj != null && lineObj.length() > 0) {
					permutationPending = true;
					itemType = "ZFPK";
					lineObj.put("item_code", "");
					lineObj.put("phy_attrib_1", "");
					lineObj.put("phy_attrib_2", "");
					lineObj.put("phy_attrib_3", "");
					lineObj.put("phy_attrib_4", "");
					lineObj.put("stan_qty", "");
					lineObj.put("unit", "");
					//phy attrib 1 mapping
					phyAttr1 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_1"), "phy_attrib_1", lineObj.optString("extract_phy_attrib_1"));
					if("".equals(phyAttr1)) {
						phyAttr1 = checkNull(lineObj.optString("extract_phy_attrib_1"));
					}
					// The placeholders "-", "N/A" and "NA" count as no value, so the query binds
					// "" for them.
					if("-".equalsIgnoreCase(phyAttr1) || "N/A".equalsIgnoreCase(phyAttr1) || "NA".equalsIgnoreCase(phyAttr1)) {
						phyAttr1 = "";
					}
					//phy attrib 2 mapping
					phyAttr2 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_2"), "phy_attrib_2", lineObj.optString("extract_phy_attrib_1"));
					if("".equals(phyAttr2)) {
						phyAttr2 = checkNull(lineObj.optString("extract_phy_attrib_2"));
					}
					if("-".equalsIgnoreCase(phyAttr2) || "N/A".equalsIgnoreCase(phyAttr2) || "NA".equalsIgnoreCase(phyAttr2)) {
						phyAttr2 = "";
					}
					//phy attrib 3 mapping
					phyAttr3 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_3"), "phy_attrib_3", lineObj.optString("extract_phy_attrib_1"));
					if("".equals(phyAttr3)) {
						phyAttr3 = checkNull(lineObj.optString("extract_phy_attrib_3"));
					}
					if("-".equalsIgnoreCase(phyAttr3) || "N/A".equalsIgnoreCase(phyAttr3) || "NA".equalsIgnoreCase(phyAttr3)) {
						phyAttr3 = "";
					}
					//phy attrib 4 mapping
					phyAttr4 = checkNull(lineObj.optString("extract_phy_attrib_4"));
					// For attribute 4, "0" and an empty value also count as missing, and the
					// packing text is used as its source instead. For example, attribute 4 "0"
					// with packing "10X10" aliases "10X10" under phy_attrib_4.
					if("".equals(phyAttr4) || "0".equalsIgnoreCase(phyAttr4) || "NA".equalsIgnoreCase(phyAttr4) || "N/A".equalsIgnoreCase(phyAttr4) || "-".equalsIgnoreCase(phyAttr4)) {
						phyAttr4 = getValueForAlias(prodIdentificationObj, lineObj.optString("packing"), "phy_attrib_4", lineObj.optString("extract_phy_attrib_1"));
						if("".equals(phyAttr4)) {
						phyAttr4 = checkNull(lineObj.optString("packing"));
						}
					}else {
						phyAttr4 = getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_4"), "phy_attrib_4", lineObj.optString("extract_phy_attrib_1"));
						if("".equals(phyAttr4)) {
						phyAttr4 = checkNull(lineObj.optString("extract_phy_attrib_4"));
						}
					}
					if("-".equalsIgnoreCase(phyAttr4) || "N/A".equalsIgnoreCase(phyAttr4) || "NA".equalsIgnoreCase(phyAttr4)) {
						phyAttr4 = "";
					}
					// Combinations by permutationCnt: 6 = attributes 1,2,3,4; 5 = 1,2,3; 4 =
					// 1,2,4; 3 = 1,2; 2 = 1,4; 1 = 1,3; 0 = 1 only. The loop stops at the first
					// combination that yields a row.
					while (permutationPending) {
						// At 0 the flag is cleared before the query runs, so the attribute-1-only
						// query is still tried once and then the loop ends.
						if(permutationCnt == 0) {
							permutationPending = false;
						}
						// The condition is rebuilt on every pass. The bind order below must follow
						// the same branch tests exactly, or values would land on the wrong
						// placeholders.
						condition = new StringBuffer();
						condition.append("PHY_ATTRIB_1=? ");
						if(permutationCnt >= 3) {
							condition.append("AND PHY_ATTRIB_2=? ");
						}
						if(permutationCnt == 5 || permutationCnt == 6 || permutationCnt == 1) {
							condition.append("AND PHY_ATTRIB_3=? ");
						}
						if(permutationCnt == 6 || permutationCnt == 4 || permutationCnt == 2) {
							condition.append("AND PHY_ATTRIB_4=?");
						}
						// Only rows with ACTIVE = 'Y' are counted or selected.
						condition.append("AND ACTIVE=? ");
						cntSQL = "SELECT COUNT(*) AS COUNT FROM ITEM WHERE " + condition.toString();
						pstmtCnt = conn.prepareStatement(cntSQL);
						indexCnt = 1;
						pstmtCnt.setString(indexCnt, phyAttr1);
						if(permutationCnt >= 3) {
							indexCnt++;
							pstmtCnt.setString(indexCnt, phyAttr2);
						}
						if(permutationCnt == 5 || permutationCnt == 6 || permutationCnt == 1) {
							indexCnt++;
							pstmtCnt.setString(indexCnt, phyAttr3);
						}
						if(permutationCnt == 6 || permutationCnt == 4 || permutationCnt == 2) {
							indexCnt++;
							pstmtCnt.setString(indexCnt, phyAttr4);
						}
						indexCnt++;
						pstmtCnt.setString(indexCnt, "Y");
						rsCnt = pstmtCnt.executeQuery();
						// The count query decides whether the select is worth running for this
						// combination.
						if (rsCnt.next()) {
							count = rsCnt.getInt("COUNT");
							BaseLogger.log("3", null, null, "ItemLookUp count ["+count+"] permutationCnt ["+permutationCnt+"]");
							// When several items match, the select keeps only rows with
							// PHY_ATTRIB_5 set and takes the lowest one. If none of them has
							// PHY_ATTRIB_5, the select returns nothing and the loop moves on to
							// the next, looser combination.
							if(count > 1) {
								condition.append("AND PHY_ATTRIB_5 IS NOT NULL ");
							}
							if (count >= 1) { 
								sql = "SELECT ITEM_CODE, DESCR, ITEM_TYPE, PHY_ATTRIB_1, PHY_ATTRIB_2, PHY_ATTRIB_3, PHY_ATTRIB_4, UNIT, PHY_ATTRIB_5 FROM ITEM WHERE " + condition.toString() + "ORDER BY PHY_ATTRIB_5";
								pstmt = conn.prepareStatement(sql);
								index = 1;
								pstmt.setString(index, phyAttr1);
								if(permutationCnt >= 3) {
									index++;
									pstmt.setString(index, phyAttr2);
								}
								if(permutationCnt == 5 || permutationCnt == 6 || permutationCnt == 1) {
									index++;
									pstmt.setString(index, phyAttr3);
								}
								if(permutationCnt == 6 || permutationCnt == 4 || permutationCnt == 2) {
									index++;
									pstmt.setString(index, phyAttr4);
								}
								index++;
								pstmt.setString(index, "Y");
								rs = pstmt.executeQuery();
								// Only the first row is used. The output attributes are
								// overwritten with the database values, and itemType replaces the
								// "ZFPK" default for the label lookup below.
								if (rs.next()) {
									permutationPending = false;
									lineObj.put("system_item_code", checkNull(rs.getString("ITEM_CODE")));
									lineObj.put("system_item_descr", checkNull(rs.getString("DESCR")));
									lineObj.put("descr", checkNull(rs.getString("DESCR")));
									itemType = checkNull(rs.getString("ITEM_TYPE")); 
									lineObj.put("phy_attrib_1", checkNull(rs.getString("PHY_ATTRIB_1")));
									lineObj.put("phy_attrib_2", checkNull(rs.getString("PHY_ATTRIB_2")));
									lineObj.put("phy_attrib_3", checkNull(rs.getString("PHY_ATTRIB_3")));
									lineObj.put("phy_attrib_4", checkNull(rs.getString("PHY_ATTRIB_4")));
									lineObj.put("unit", checkNull(rs.getString("UNIT")));
								}
								if (pstmt != null) {
									pstmt.close();
									pstmt = null;
								}
								if (rs != null) {
									rs.close();
									rs = null;
								}
							}
						}
						if (pstmtCnt != null) {
							pstmtCnt.close();
							pstmtCnt = null;
						}
						if (rsCnt != null) {
							rsCnt.close();
							rsCnt = null;
						}
						// Decremented even after a match. It has no effect then, because
						// permutationPending is already false.
						permutationCnt--;
					}
					// A vector_item_code on the line takes precedence over the matched system
					// item. Its unit is then read from ITEM, and its description too when it
					// differs from the matched code.
					if("".equalsIgnoreCase(checkNull(lineObj.optString("vector_item_code")))) {
						lineObj.put("item_code", checkNull(lineObj.optString("system_item_code")));
						lineObj.put("item_code__ord", checkNull(lineObj.optString("system_item_code")));
					}else {
						lineObj.put("item_code", checkNull(lineObj.optString("vector_item_code")));
						lineObj.put("item_code__ord", checkNull(lineObj.optString("vector_item_code")));
						unit = getItemUnit(lineObj.optString("vector_item_code"),conn);
						lineObj.put("unit", unit);
						if(!lineObj.optString("vector_item_code").equalsIgnoreCase(lineObj.optString("system_item_code"))) {
							descr = getItemDescr(lineObj.optString("vector_item_code"),conn);
							lineObj.put("descr", descr);
						}
					}
					quantity = lineObj.optInt("quantity");
					standardQty = 0;
					// Standard quantity is only computed when the line has packing and the last
					// processing method is "UC". The packing alias is looked up with an empty
					// attribute name, which gives keys such as "phrase__scope" and "phrase_".
					if(lineObj.has("packing") && "UC".equalsIgnoreCase(procMethods[procMethods.length-1])) {
						unit = getValueForAlias(prodIdentificationObj, lineObj.optString("packing"), "", lineObj.optString("extract_phy_attrib_1"));
						if("".equals(unit)) {
							unit = lineObj.optString("packing"); 
						}
						itemCode = checkNull(lineObj.optString("item_code"));
						standardQty = itemUOM.getStandardQuantity(quantity,itemCode,unit,conn);
					}
					lineObj.put("stan_qty", standardQty);

					// If no row matched, itemType stays "ZFPK", so unmatched lines still get that
					// type's labels. A matched row with an empty ITEM_TYPE skips the lookup.
					if(!"".equalsIgnoreCase(checkNull(itemType))) {
						if(!itemTypeHM.containsKey(itemType)) {
							itemTypeList = setPhyAttributeLbl(itemType, conn);
							itemTypeHM.put(itemType, itemTypeList);
						}
					}
					// Labels are written as phy_attr_lbl_1, phy_attr_lbl_2 and so on, one per list
					// entry. Four ITEM_TYPE rows would give sixteen labels.
					if(itemTypeHM.containsKey(itemType)) {
						itemTypeList = itemTypeHM.get(itemType);
						int lblCnt = 0;
						for(String label : itemTypeList) {
							lineObj.put("phy_attr_lbl_"+(lblCnt+1), itemTypeList.get(lblCnt));
							lblCnt++;
						}
					}
					// stan_qty was stored as a number, so a zero reads back as "0" here and the
					// raw quantity is used in its place.
					if("".equalsIgnoreCase(checkNull(lineObj.optString("stan_qty"))) || "0".equalsIgnoreCase(checkNull(lineObj.optString("stan_qty")))) {
						lineObj.put("stan_qty", checkNull(lineObj.optString("quantity")));
					}
					// Falls back to the extracted description when neither the matched item nor
					// the vector item gave one.
					if("".equalsIgnoreCase(checkNull(lineObj.optString("descr")))) {
						lineObj.put("descr", checkNull(lineObj.optString("extract_descr")));
					}
				}
			}
			BaseLogger.log("3", null, null, "ItemLookUp END ["+System.currentTimeMillis()+"]");
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ItemLookUp ::itemCodeLookUp:::catch==>" + e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmtCnt != null) {
					pstmtCnt.close();
					pstmtCnt = null;
				}
				if (rsCnt != null) {
					rsCnt.close();
					rsCnt = null;
				}

			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :ItemLookUp ::itemCodeLookUp:::finally==>" + e);
			}
		}
		// The lines were changed inside extractedObj, so returning it returns the results.
		return extractedObj;
	}
	
	/**
	 * Returns the four label columns of each matching ITEM_TYPE row in column order. It returns an
	 * empty list when no row exists or the query fails, which leaves the line without labels.
	 */
	public ArrayList<String> setPhyAttributeLbl(String itemType, Connection conn) {
		String sql = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<String> itemTypeList = new ArrayList<String>();
		try {
			sql = "SELECT PHY_ATTRIB_1,PHY_ATTRIB_2,PHY_ATTRIB_3,PHY_ATTRIB_4 FROM ITEM_TYPE WHERE ITEM_TYPE=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, itemType);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_1")));
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_2")));
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_3")));
				itemTypeList.add(checkNull(rs.getString("PHY_ATTRIB_4")));
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :ItemLookUp ::setPhyAttributes:::==>" + e);
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :ItemLookUp ::setPhyAttributes:::finally==>" + e);
			}
		}
		return itemTypeList;
	}
	
	/**
	 * Treats null and the literal strings "null" and "undefined" (in any case) as empty, and trims
	 * every result, so callers can test against "".
	 */
	public String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}
	
	/**
	 * Each value in jsonObj must be a JSON object in string form, describing one item. An item is
	 * inserted only when its ITEM_CODE does not exist yet, and each insert is committed on its
	 * own. The return value is the row count of the last insert run, not a total, and errors are
	 * rethrown as ITMException.
	 */
	public int updateItemCode(UserInfoBean userInfo, JSONObject jsonObj) throws ITMException {
		PreparedStatement pst = null;
		ResultSet rset = null;
		Connection con = null;
		String insertSql = "", sql = "";
		int insertCount = 0, count = 0;
		String chgUser = "", chgTerm = "", itemUsage = "C", itemSer = "EN", itemCode = "", descr = "", itemType = "", phyAttr1 = "", phyAttr2 = "", phyAttr3 = "", phyAttr4 = "" ;
		ConnDriver connDriver = new ConnDriver();
		chgUser = userInfo.getLoginCode();
		chgTerm = userInfo.getRemoteHostName();
		try {
			// The change terminal is cut to 15 characters. When it is empty, the remote host is
			// used, and "SYSTEM" is bound at insert time if both are empty.
			if (chgTerm != null && chgTerm.length() > 15) {
				chgTerm = chgTerm.substring(0, 15);
			} else if (chgTerm == null || chgTerm.length() == 0) {
				chgTerm = userInfo.getRemoteHost();
			}
			con = connDriver.getConnectDB(userInfo.getTransDB());
			Iterator iterator = jsonObj.keys();
			String key = null;
			String value = "";
			JSONObject object;
			while (iterator.hasNext()) {
				key = (String) iterator.next();
				value = jsonObj.getString(key);
				// The key is used only to walk the map. All the item data comes from the parsed
				// value.
				object = new JSONObject(value);
				itemCode = object.optString("item_code");
				descr = object.optString("descr");
				// ITEM_TYPE is filled from the "packing" field, not from any item type field.
				itemType = object.optString("packing");
				phyAttr1 = object.optString("phy_attrib_1");
				phyAttr2 = object.optString("phy_attrib_2");
				phyAttr3 = object.optString("phy_attrib_3");
				phyAttr4 = object.optString("phy_attrib_4");
				sql = "SELECT COUNT(*) AS COUNT FROM ITEM WHERE ITEM_CODE=?";
				pst = con.prepareStatement(sql);
				pst.setString(1, itemCode);
				rset = pst.executeQuery();
				if (rset.next()) {
					count = rset.getInt("COUNT");
				}
				rset.close();
				rset = null;
				pst.close();
				pst = null;
				BaseLogger.log("3", userInfo, null, " Inside updateOrInsertUOM....count[" + count + "]");
				// Existing codes are skipped and never updated, so running the same input twice
				// inserts each item once.
				if (count <= 0) {
					insertSql = "Insert into ITEM (" + "ITEM_CODE," + "DESCR," + "ITEM_SER," + "CHG_DATE," + "CHG_USER," + "CHG_TERM," + "ITEM_USAGE,"
							+ "PHY_ATTRIB_1,PHY_ATTRIB_2,PHY_ATTRIB_3,PHY_ATTRIB_4,ITEM_TYPE"
							+ ")values (?,?,?,?,?,?,?,?,?,?,?,?)";
					BaseLogger.log("3", userInfo, null,
							" Inside updateOrInsertUOM....insertSql[" + insertSql + "]");
					pst = con.prepareStatement(insertSql);
					pst.setString(1, itemCode);
					pst.setString(2, descr);
					pst.setString(3, itemSer);
					pst.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					pst.setString(5, chgUser);
					pst.setString(6, chgTerm != null && chgTerm.length() > 0 ? chgTerm : "SYSTEM");
					pst.setString(7, itemUsage);
					pst.setString(8, phyAttr1);
					pst.setString(9, phyAttr2);
					pst.setString(10, phyAttr3);
					pst.setString(11, phyAttr4);
					pst.setString(12, itemType);
					insertCount = pst.executeUpdate();
					if (insertCount > 0) {
						con.commit();
					}
					if (pst != null) {
						pst.close();
						pst = null;
					}
				}
			}

		} catch (Exception e) {
			BaseLogger.log("2", userInfo, null, "ItemLookUp updateItemCode Exception : ["
					+ E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		} finally {
			try {
				if (con != null) {
					con.close();
					con = null;
				}
				if (pst != null) {
					pst.close();
					pst = null;
				}
				if (rset != null) {
					rset.close();
					rset = null;
				}
			} catch (Exception e) {
				BaseLogger.log("2", userInfo, null, "ItemLookUp updateItemCode finally Exception : ["
						+ E12GenericUtility.getStackTrace(e) + "]");
				throw new ITMException(e);
			}
		}
		return insertCount;
	}
	
	/**
	 * Tries four keys from most to least specific and returns the first one present, cleaned by
	 * checkNull, or "" if none is. For phrase "10X10", attribute "phy_attrib_4" and scope "ABC"
	 * the order is "10X10_phy_attrib_4_ABC", "10X10_phy_attrib_4", "10X10_ABC", "10X10".
	 */
	public String getValueForAlias(JSONObject prodIdentificationObj, String phrase, String bisEntityID, String applScope) {
		String value = "";
		if(prodIdentificationObj.has(phrase+ "_" + bisEntityID + "_" + applScope)) {
			value = checkNull(prodIdentificationObj.optString(phrase+ "_" + bisEntityID + "_" + applScope));
		}else if(prodIdentificationObj.has(phrase+ "_" + bisEntityID)) {
			value = checkNull(prodIdentificationObj.optString(phrase+ "_" + bisEntityID));
		}else if(prodIdentificationObj.has(phrase+ "_" + applScope)) {
			value = checkNull(prodIdentificationObj.optString(phrase+ "_" + applScope));
		}else if(prodIdentificationObj.has(phrase)) {
			value = checkNull(prodIdentificationObj.optString(phrase));
		}
		return value;
	}
	
	/**
	 * Returns the item's UNIT, or "" when the code is not found or the query fails. It uses the
	 * caller's connection and does not close it.
	 */
	private String getItemUnit(String itemCode, Connection conn) {
		String unit = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		try {
			sql = "SELECT UNIT FROM ITEM WHERE ITEM_CODE=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, itemCode);
			rs = pstmt.executeQuery();

			if(rs.next()){
				unit = checkNull(rs.getString("UNIT"));
			}
			pstmt.close();
			rs.close();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "ItemLookUp getItemUnit Exception :CATCH: [" + e.getMessage() + "]");
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "ItemLookUp getItemUnit Exception :FINALLY: [" + e.getMessage() + "]");
			}
		}
		return unit;
	}
	
	/**
	 * Returns the item's DESCR, or "" when the code is not found or the query fails. Like
	 * getItemUnit, it leaves the caller's connection open.
	 */
	private String getItemDescr(String
			extitemCode, Connection conn) {
		String descr = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		try {
			sql = "SELECT DESCR FROM ITEM WHERE ITEM_CODE=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, extitemCode);
			rs = pstmt.executeQuery();

			if(rs.next()){
				descr = checkNull(rs.getString("DESCR"));
			}
			pstmt.close();
			rs.close();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "ItemLookUp getItemDescr Exception :CATCH: [" + e.getMessage() + "]");
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "ItemLookUp getItemDESCR Exception :FINALLY: [" + e.getMessage() + "]");
			}
		}
		return descr;
	}
}
