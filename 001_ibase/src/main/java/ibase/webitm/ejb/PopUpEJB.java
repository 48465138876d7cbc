/*
 * Serves popup definitions and popup data for form fields. An XML string of POPUP elements is
 * parsed into a map keyed by popup ID and cached per transaction database, either in a cache bean
 * or in a static map. createPopUpList or getPopxmlData loads that map into the per-instance
 * popUpMap, and the lookup methods read it afterwards on the same instance. Lookups build a
 * FIELD~MODULE~CONTEXT key and fall back to the generic X module and to the field name cut at its
 * first "__". Popup data comes from PopUpDataAccessEJB or from another EJB found by JNDI, and is
 * returned as a DOCUMENTROOT XML document or as JSON, with parameter values resolved from request
 * pairs and form XML.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.PopUpBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.PopUpProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.ejb.EJBHome;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The bean is stateless, yet the loaded popup map lives in an instance field. Each lookup method
 * therefore reads popUpMap as the last createPopUpList or getPopxmlData call on this same instance
 * left it.
 */
@Stateless
public class PopUpEJB implements PopUpRemote, PopUpLocal {
	/**
	 * Active popup definitions for this instance, keyed by popup ID in the FIELD~MODULE~CONTEXT
	 * form that the lookups build. It is null until a load succeeds and is reset to null at the
	 * start of each load.
	 */
	private HashMap<String, PopUpProperties> popUpMap;
	/**
	 * Maps a transaction database name to its popup map and is used only when the cache bean is
	 * unavailable. Writers replace the whole map instead of changing it, so it only ever holds the
	 * entry stored last; volatile makes the new reference visible to other threads.
	 */
	private static volatile HashMap<String, HashMap<String, PopUpProperties>> transPopUpMap;

	/**
	 * Stays null when CACHE_OPT is 0 or when the lookup in the static block fails. Every load and
	 * read then goes through transPopUpMap instead.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable<String, String> jndiProperties = null;
	static InitialContext objInitialContext = null;// NOPMD
	static {
		// Runs once when the class loads. A failed lookup is only logged, so the class still loads
		// and works from the static map.
		try {
			if (CommonConstants.CACHE_OPT != 0) {
				jndiProperties = new Hashtable<String, String>();
				// The JBoss EJB client naming package lets this InitialContext resolve the
				// ibase/InfinispanEJB/local name.
				jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
				objInitialContext = new InitialContext(jndiProperties);
				infinispanLocalObj = (InfinispanLocal) objInitialContext.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("1", null, null, "PopUpEJB infinispanLocalObj created.....");
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PopUpEJB static block:[" + e.getMessage() + "]");
			e.printStackTrace();
		}
	}

	public PopUpEJB() {
		// transPopUpMap is static and shared by every instance, so it is not cleared here.
		popUpMap = null;

	}

	/**
	 * The lifecycle hooks only clear this instance's map; the static map and the cache are left as
	 * they are.
	 */
	public void ejbCreate() {
		popUpMap = null;
	}

	public void ejbRemove() {
		popUpMap = null;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext mSessionContext) {
	}

	/**
	 * Makes popUpMap ready for transDB. The cache's transDB entry is tried first, then its DEFAULT
	 * entry; without the cache, the static map's transDB entry and then its DEFAULT entry are
	 * tried. The full popup string is fetched and parsed only when all of these miss. Failures are
	 * logged and swallowed, which can leave popUpMap null for the lookup methods that follow.
	 */
	public void createPopUpList(String transDB) throws RemoteException {
		try {
			popUpMap = null;
			if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
				// The DEFAULT entry serves any transDB that has no popup map of its own in the
				// cache.
				popUpMap = infinispanLocalObj.getPopupMetadata(transDB);
				if (popUpMap == null) {
					popUpMap = infinispanLocalObj.getPopupMetadata("DEFAULT");
				}
			} else if (transPopUpMap != null
					&& (transPopUpMap.containsKey("DEFAULT") || transPopUpMap.containsKey(transDB))) {
				// The containsKey guard skips this branch when neither key exists. Inside it,
				// transDB wins over DEFAULT, and a key that maps to null falls through to the
				// reload below.
				popUpMap = transPopUpMap.get(transDB);
				if (popUpMap == null) {
					popUpMap = transPopUpMap.get("DEFAULT");
				}
			}
			// Reached on any miss. The loaded map is stored under transDB only, never under
			// DEFAULT.
			if (popUpMap == null) {
				AppConnectParm appConnect = new AppConnectParm();
				Properties props = appConnect.getProperty();
				InitialContext ctx = new InitialContext(props);
				BaseLogger.log("3", null, null, "Looking Up for PopUpDataAccess EJB");
				PopUpDataAccessEJB popUpDataAccess = new PopUpDataAccessEJB();
				BaseLogger.log("3", null, null, "PopUpDataAccess EJb Created");
				String popUpString = popUpDataAccess.getAllPopUpString(transDB);

				// getPopUpList also assigns popUpMap itself. A null or empty string, or a parse
				// failure, yields null, and that null is still stored below.
				popUpMap = getPopUpList(popUpString);
				if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
					infinispanLocalObj.setPopupMetadata(transDB, popUpMap);
				} else {
					// Replaces the static map with a fresh one holding only transDB. Entries
					// stored earlier for other databases, DEFAULT included, are gone afterwards.
					HashMap<String, HashMap<String, PopUpProperties>> newTransPopUpMap = new HashMap<String, HashMap<String, PopUpProperties>>();
					newTransPopUpMap.put(transDB, popUpMap);
					transPopUpMap = newTransPopUpMap;
				}
				BaseLogger.log("3", null, null, "New HashMap Created");
				popUpDataAccess = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PopUpEJB.createPopUpList()" + e.getMessage());
		}
	}

	/**
	 * Parses the string as XML and maps every POPUP element, at any depth, to its PopUpProperties
	 * under the element's ID. A later element with the same ID replaces an earlier one. The result
	 * is null for a null or empty string and on any parse or conversion error, and it is also left
	 * in popUpMap.
	 */
	private HashMap<String, PopUpProperties> getPopUpList(String popUpString) {
		popUpMap = new HashMap<String, PopUpProperties>();
		if (popUpString != null && popUpString.length() > 0) {
			try {
				String popupXML = "";
				String modName = "";
				E12GenericUtility e12GenericUtility = new E12GenericUtility();
				Document doc = e12GenericUtility.parseString(popUpString);
				NodeList popUpTags = doc.getElementsByTagName("POPUP");
				int popUpTagsLength = popUpTags.getLength();
				for (int ctr = 0; ctr < popUpTagsLength; ctr++) {
					Node eachPopUp = popUpTags.item(ctr);
					// createPopUpProperties can throw NumberFormatException for a non-numeric
					// MULTI_OPT, HELP_OPTION or AUTO_FILL_LEN. The catch below then discards the
					// whole map, not just that element.
					PopUpProperties popUpProperties = createPopUpProperties(eachPopUp);
					popUpMap.put(popUpProperties.getID(), popUpProperties);
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception while parsing the returned popUpString");
				popUpMap = null;
			}
		} else {
			popUpMap = null;
		}
		return popUpMap;
	}

	/**
	 * Copies one POPUP element into a PopUpProperties. The whole element, serialized, becomes
	 * XML_STR, and each known attribute goes to its setter. Attribute names are trimmed and
	 * matched ignoring case, values are trimmed, and unknown attributes are ignored.
	 */
	private PopUpProperties createPopUpProperties(Node popUpTag) {
		PopUpProperties popUpProperties = new PopUpProperties();
		try {
			String popupXML = new E12GenericUtility().serializeDom(popUpTag);
			popUpProperties.setXML_STR(popupXML);
		} catch (ITMException e) {
			e.printStackTrace();
		}

		NamedNodeMap attributeMap = popUpTag.getAttributes();
		int attributeMapLength = attributeMap.getLength();
		for (int ctr = 0; ctr < attributeMapLength; ctr++) {
			Node eachAttribute = attributeMap.item(ctr);
			String attributeName = eachAttribute.getNodeName().trim();
			String attributeValue = eachAttribute.getNodeValue().trim();
			if (attributeName.equalsIgnoreCase("ID")) {
				popUpProperties.setID(attributeValue);
			} else if (attributeName.equalsIgnoreCase("SQL_STR")) {
				popUpProperties.setSQL_STR(attributeValue);
			} else if (attributeName.equalsIgnoreCase("DW_OBJECT")) {
				popUpProperties.setDW_OBJECT(attributeValue);
			} else if (attributeName.equalsIgnoreCase("MSG_TITLE")) {
				popUpProperties.setMSG_TITLE(attributeValue);
			} else if (attributeName.equalsIgnoreCase("WIDTH")) {
				popUpProperties.setWIDTH(attributeValue);
			} else if (attributeName.equalsIgnoreCase("HEIGHT")) {
				popUpProperties.setHEIGHT(attributeValue);
			} else if (attributeName.equalsIgnoreCase("CHG_DATE")) {
				popUpProperties.setCHG_DATE(attributeValue);
			} else if (attributeName.equalsIgnoreCase("CHG_USER")) {
				popUpProperties.setCHG_USER(attributeValue);
			} else if (attributeName.equalsIgnoreCase("CHG_TERM")) {
				popUpProperties.setCHG_TERM(attributeValue);
			} else if (attributeName.equalsIgnoreCase("DIST_OPT")) {
				popUpProperties.setDIST_OPT(attributeValue);
			} else if (attributeName.equalsIgnoreCase("FILTER_STRING")) {
				popUpProperties.setFILTER_STRING(attributeValue);
			} else if (attributeName.equalsIgnoreCase("SQL_INPUT")) {
				popUpProperties.setSQL_INPUT(attributeValue);
			} else if (attributeName.equalsIgnoreCase("DEFAULT_COL")) {
				popUpProperties.setDEFAULT_COL(attributeValue);
			} else if (attributeName.equalsIgnoreCase("POP_ALIGN")) {
				popUpProperties.setPOP_ALIGN(attributeValue);
			} else if (attributeName.equalsIgnoreCase("QUERY_MODE")) {
				popUpProperties.setQUERY_MODE(attributeValue);
			} else if (attributeName.equalsIgnoreCase("POPHELP_SOURCE")) {
				popUpProperties.setPOPHELP_SOURCE(attributeValue);
			} else if (attributeName.equalsIgnoreCase("POPHELP_COLS")) {
				popUpProperties.setPOPHELP_COLS(attributeValue);
			} else if (attributeName.equalsIgnoreCase("MULTI_OPT")) {
				// Parsed as an int with no guard, so a blank or non-numeric value throws out of
				// this method; getPopUpList then drops the whole map.
				popUpProperties.setMultiOptionPopUp(Integer.parseInt(attributeValue));
			} else if (attributeName.equalsIgnoreCase("HELP_OPTION")) {
				popUpProperties.setHELP_OPTION(Integer.parseInt(attributeValue));
			} else if (attributeName.equalsIgnoreCase("AUTO_FILL_LEN")) {
				popUpProperties.setAUTO_FILL_LEN(Integer.parseInt(attributeValue));
			} else if (attributeName.equalsIgnoreCase("THUMB_OBJ")) {
				popUpProperties.setTHUMB_OBJ(attributeValue);
			} else if (attributeName.equalsIgnoreCase("THUMB_IMAGE_COL")) {
				popUpProperties.setTHUMB_IMAGE_COL(attributeValue);
			} else if (attributeName.equalsIgnoreCase("THUMB_ALT_COL")) {
				popUpProperties.setTHUMB_ALT_COL(attributeValue);
			} else if (attributeName.equalsIgnoreCase("OBJ_NAME__DS")) {
				popUpProperties.setOBJ_NAME__DS(attributeValue);
			} else if (attributeName.equalsIgnoreCase("MOD_NAME")) {
				popUpProperties.setMOD_NAME(attributeValue);
			} else if (attributeName.equalsIgnoreCase("DATA_MODEL_NAME")) {
				popUpProperties.setDATA_MODEL_NAME(attributeValue);
			} else if (attributeName.equalsIgnoreCase("FILTER_EXPR")) {
				popUpProperties.setFILTER_EXPR(attributeValue);
			} else if (attributeName.equalsIgnoreCase("ITEM_CHANGE")) {
				popUpProperties.setITEM_CHANGE(attributeValue);
			} else if (attributeName.equalsIgnoreCase("VALIDATE_DATA")) {
				popUpProperties.setVALIDATE_DATA(attributeValue);
			} else if (attributeName.equalsIgnoreCase("LAYOUT")) {
				popUpProperties.setLAYOUT(attributeValue);
			} else if (attributeName.equalsIgnoreCase("FIELD_NAME")) {
				popUpProperties.setFIELD_NAME(attributeValue);
			}
		}
		return popUpProperties;
	}

	/**
	 * Returns the SQL_INPUT of the field's popup, "NOPARAM" when the popup exists but has no
	 * SQL_INPUT, or null when no key matches. pgContext is overwritten with 0, so the context
	 * argument never affects the key.
	 */
	public String getFieldPopUpString(String fieldName, String modName, int pgContext) throws RemoteException {
		String retString = "";
		StringBuffer popUpInfoBuffer = new StringBuffer();
		fieldName = fieldName.trim().toUpperCase();
		modName = "W_" + modName.toUpperCase();
		pgContext = 0;
		String key = null;
		boolean isPresent = false;

		// Tries four keys in turn. For fieldName "cust_code__descr" and modName "sorder" they are
		// CUST_CODE__DESCR~W_SORDER~0, CUST_CODE__DESCR~X~0, CUST_CODE~W_SORDER~0 and
		// CUST_CODE~X~0. The last two differ from the first two only when the name contains "__".
		// popUpMap must already be loaded.
		key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
		if (popUpMap.containsKey(key)) {
			isPresent = true;
		} else {
			key = fieldName + "~X~" + pgContext;
			if (popUpMap.containsKey(key)) {
				isPresent = true;
			} else {
				if (fieldName.indexOf("__") != -1) {
					fieldName = fieldName.substring(0, fieldName.indexOf("__"));
				}
				key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
				if (popUpMap.containsKey(key)) {
					isPresent = true;
				} else {
					modName = "X";
					key = fieldName + "~" + modName + "~" + pgContext;
					if (popUpMap.containsKey(key)) {
						isPresent = true;
					}
				}
			}
		}

		if (isPresent) {
			PopUpProperties popUpProperties = popUpMap.get(key);
			key.substring(0, key.indexOf("~"));
			if (popUpProperties.getSQL_INPUT() != null) {
				popUpInfoBuffer.append(popUpProperties.getSQL_INPUT());
			} else {
				popUpInfoBuffer.append("NOPARAM");
			}
		}
		if (popUpInfoBuffer.length() > 0) {
			retString = popUpInfoBuffer.toString();
		} else {
			retString = null;
		}
		return retString;
	}

	/**
	 * Finds the field's popup with the same key order as getFieldPopUpString and returns its rows
	 * wrapped in the DOCUMENTROOT document that getFilteredData builds. pageContext is overwritten
	 * with "0", so the context part of the key is always 0.
	 */
	public String getPopUpValues(String objName, String pageContext, String fieldName, String[] parameters,
			String userinfoStr, String allDetailXml) throws RemoteException, ITMException {
		String retString = "";
		String data = "";
		fieldName = fieldName.trim().toUpperCase();
		String modName = "W_" + objName.toUpperCase();
		pageContext = "0";
		int pgContext = 0;
		if (pageContext != null && pageContext.length() > 0) {
			pgContext = Integer.parseInt(pageContext);
		}

		String key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
		// There is no found flag here: when every key misses, key stays at the FIELD~X~0 form
		// tried last, and that key is the one read below.
		if (!popUpMap.containsKey(key)) {
			key = fieldName + "~X~" + pgContext;
			if (!popUpMap.containsKey(key)) {
				if (fieldName.indexOf("__") != -1) {
					fieldName = fieldName.substring(0, fieldName.indexOf("__"));
				}
				key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
				if (!popUpMap.containsKey(key)) {
					key = fieldName + "~X~" + pgContext;
					if (popUpMap.containsKey(key)) {
					}
				}
			}
		}
		BaseLogger.log("3", null, null, "Key==>" + key);
		String dataQuery = "";
		PopUpProperties popUpProperties = popUpMap.get(key);
		int distOption = 0;
		String filterString = popUpProperties.getFILTER_STRING();
		if (distOption == 0) {
			// distOption is 0 here, so SQL_STR is run through PopUpDataAccessEJB with the
			// parameters. No file is written because fileName is null.
			dataQuery = popUpProperties.getSQL_STR();
			data = getFilteredData(filterString, dataQuery, parameters, null, popUpProperties, userinfoStr,
					allDetailXml);
			retString = data;
		} else if (distOption == 1) {
			retString = null;
		} else if (distOption == 2) {
			retString = null;
		} else if (distOption == 3) {
			String fileName = fieldName + "_" + modName + "_" + pgContext;
			File file = new File(".." + File.separator + "popupxml" + File.separator + fileName + ".xml");
			if (file.exists()) {
				BaseLogger.log("3", null, null, "FIlE EXISTS");
				data = getFilteredData(filterString, file);
				retString = data;
			} else {
				BaseLogger.log("3", null, null, "FIlE Doesn't EXIST");
				dataQuery = popUpProperties.getSQL_STR();
				data = getFilteredData(filterString, dataQuery, parameters, fileName, popUpProperties, userinfoStr,
						allDetailXml);
				retString = data;
			}
		}
		return retString;
	}

	/**
	 * Uses the same key lookup as the other overload, but the data source depends on
	 * POPHELP_SOURCE. With "E", in any case, SQL_STR is read as a JNDI name and sent with
	 * parameterMap to the reflective getFilteredData. Any other value, null included, sends
	 * SQL_STR and allDetailXml to PopUpDataAccessEJB.
	 */
	public String getPopUpValues(String objName, String pageContext, String fieldName, String[] parameters,
			String userinfoStr, HashMap parameterMap, String allDetailXml) throws RemoteException, ITMException {
		BaseLogger.log("2", null, null, "PopUpEJB :: getPopUpValues()   parameterMap: [" + parameterMap + "]");
		String retString = "";
		String data = "";
		fieldName = fieldName.trim().toUpperCase();
		String modName = "W_" + objName.toUpperCase();
		pageContext = "0";
		int pgContext = 0;
		if (pageContext != null && pageContext.length() > 0) {
			pgContext = Integer.parseInt(pageContext);

		}

		String key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
		if (!popUpMap.containsKey(key)) {
			key = fieldName + "~X~" + pgContext;
			if (!popUpMap.containsKey(key)) {
				if (fieldName.indexOf("__") != -1) {
					fieldName = fieldName.substring(0, fieldName.indexOf("__"));
				}
				key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
				if (!popUpMap.containsKey(key)) {
					key = fieldName + "~X~" + pgContext;
					if (popUpMap.containsKey(key)) {
					}
				}
			}
		}
		BaseLogger.log("3", null, null, "Key==>" + key);
		String dataQuery = "";
		PopUpProperties popUpProperties = popUpMap.get(key);
		int distOption = 0;
		String filterString = popUpProperties.getFILTER_STRING();
		BaseLogger.log("3", null, null,
				"PopUpEJB ::  getPopUpValues()" + " popUpProperties.getPOPHELP_SOURCE() ["
						+ popUpProperties.getPOPHELP_SOURCE() + "]");
		if (distOption == 0) {
			dataQuery = popUpProperties.getSQL_STR();
			if("E".equalsIgnoreCase(popUpProperties.getPOPHELP_SOURCE())) 
				 data = getFilteredData(filterString, dataQuery, parameters, null, popUpProperties, userinfoStr,parameterMap);
			else
				data = getFilteredData(filterString, dataQuery, parameters, null, popUpProperties, userinfoStr,allDetailXml);
			retString = data;
		} else if (distOption == 1) {
			retString = null;
		} else if (distOption == 2) {
			retString = null;
		} else if (distOption == 3) {
			String fileName = fieldName + "_" + modName + "_" + pgContext;
			File file = new File(".." + File.separator + "popupxml" + File.separator + fileName + ".xml");
			if (file.exists()) {
				BaseLogger.log("3", null, null, "FIlE EXISTS");
				data = getFilteredData(filterString, file);
				retString = data;
			} else {
				BaseLogger.log("3", null, null, "FIlE Doesn't EXIST");
				dataQuery = popUpProperties.getSQL_STR();
				if("E".equalsIgnoreCase(popUpProperties.getPOPHELP_SOURCE())) 
					data = getFilteredData(filterString, dataQuery, parameters, fileName, popUpProperties, userinfoStr,parameterMap);
				else
					data = getFilteredData(filterString, dataQuery, parameters, fileName, popUpProperties, userinfoStr,allDetailXml);
				retString = data;
			}
		}
		return retString;
	}

	/**
	 * Method to get POPHELP_COLS and POPHELP_SOURCE for given fieldname
	 */

	public String getPopHelpColsNSrc(String fieldName, String modName, int pgContext) throws RemoteException {
		// Returns <Root></Root> when no key matches. Otherwise it holds POPHELP_COLS and
		// POPHELP_SOURCE (empty when null), MULTI_OPT_POPUP, HELP_OPTION and AUTO_FILL_LEN, for
		// example
		// <Root><POPHELP_COLS>a,b</POPHELP_COLS><POPHELP_SOURCE></POPHELP_SOURCE><MULTI_OPT_POPUP>1</MULTI_OPT_POPUP><HELP_OPTION>0</HELP_OPTION><AUTO_FILL_LEN>3</AUTO_FILL_LEN></Root>.
		// Values are appended without escaping, and the keys are tried in the same order as in
		// getFieldPopUpString.
		StringBuffer popHelpColsNSrc = new StringBuffer("<Root>");
		fieldName = fieldName.trim().toUpperCase();
		modName = "W_" + modName.toUpperCase();
		pgContext = 0;
		String key = null;
		boolean isPresent = false;

		key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
		if (popUpMap.containsKey(key)) {
			BaseLogger.log("3", null, null, "popUpMap contains the key.");
			isPresent = true;
		} else {
			key = fieldName + "~X~" + pgContext;
			if (popUpMap.containsKey(key)) {
				isPresent = true;
			} else {
				if (fieldName.indexOf("__") != -1) {
					fieldName = fieldName.substring(0, fieldName.indexOf("__"));
				}
				key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
				if (popUpMap.containsKey(key)) {
					isPresent = true;
				} else {
					modName = "X";
					key = fieldName + "~" + modName + "~" + pgContext;
					if (popUpMap.containsKey(key)) {
						isPresent = true;
					}
				}
			}
		}

		if (isPresent) {
			PopUpProperties popUpProperties = popUpMap.get(key);
			String propVal = "";
			if (popUpProperties.getPOPHELP_COLS() != null) {
				propVal = popUpProperties.getPOPHELP_COLS();
			} else {
				propVal = "";
			}
			popHelpColsNSrc.append("<POPHELP_COLS>").append(propVal).append("</POPHELP_COLS>");

			if (popUpProperties.getPOPHELP_SOURCE() != null) {
				propVal = popUpProperties.getPOPHELP_SOURCE();
			} else {
				propVal = "";
			}
			popHelpColsNSrc.append("<POPHELP_SOURCE>").append(propVal).append("</POPHELP_SOURCE>");

			// Only the value 1 is passed through; 0, 2 or any other multi-option value is reported
			// as 0.
			if (popUpProperties.getMultiOptionPopUp() == 1) {
				propVal = popUpProperties.getMultiOptionPopUp() + "";
			} else {
				propVal = "0";
			}
			popHelpColsNSrc.append("<MULTI_OPT_POPUP>").append(propVal).append("</MULTI_OPT_POPUP>");
			popHelpColsNSrc.append("<HELP_OPTION>").append(popUpProperties.getHELP_OPTION()).append("</HELP_OPTION>");
			popHelpColsNSrc.append("<AUTO_FILL_LEN>").append(popUpProperties.getAUTO_FILL_LEN())
					.append("</AUTO_FILL_LEN>");
		}

		popHelpColsNSrc.append("</Root>");

		return popHelpColsNSrc.toString();
	}

	/**
	 * Reads the whole file into one byte array sized from its length and decodes it with the
	 * platform default charset. Any failure, a missing file included, gives null.
	 */
	private String getFilteredData(String filterString, File file) {
		String retString = "";
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			byte[] xmlBytes = new byte[new Long(raf.length()).intValue()];
			raf.readFully(xmlBytes);
			String allData = new String(xmlBytes);
			raf.close();
			retString = applyFilter(filterString, allData);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception while finding file with the specified name");
			retString = null;
		}
		return retString;
	}

	/**
	 * Fetches the rows from PopUpDataAccessEJB and wraps them in a document. It starts with an XML
	 * declaration in the user's character encoding, or CommonConstants.ENCODING without a user
	 * string, and the popup.xsl and xtree.css stylesheet instructions. DOCUMENTROOT then holds an
	 * empty DESCRIPTION, METADATA, the optional OBJ_NAME__DS_RIGHTS, and GROUP0/HEADER0 with the
	 * rows placed before an empty DESCRIPTION. Any failure is rethrown as ITMException.
	 */
	private String getFilteredData(String filterString, String query, String[] parameters, String fileName,
			PopUpProperties popUpProperties, String userinfoStr, String allDetailXml) throws ITMException {
		String retString = "";

		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties props = appConnect.getProperty();
			InitialContext ctx = new InitialContext(props);
			BaseLogger.log("3", null, null, "Looking Up for PopUpDataAccess EJB with Properties==>\n" + props);
			PopUpDataAccessEJB popUpDataAccess = new PopUpDataAccessEJB();
			BaseLogger.log("3", null, null, "PopUpDataAccess EJb Created");
			UserInfoBean userInfo = null;
			// userInfo stays null for a null or empty string. The declared encoding then falls
			// back, and getObjNameDSRights receives null.
			if (userinfoStr != null && userinfoStr.length() > 0) {
				userInfo = new UserInfoBean(userinfoStr);
			}
			String allData = popUpDataAccess.getPopUpData(query, parameters, popUpProperties, userinfoStr, allDetailXml);
			String data = "<?xml version='1.0' encoding='"
					+ ((userInfo != null) ? userInfo.getCharEnc() : CommonConstants.ENCODING) + "'?>"
					+ "<?xml-stylesheet type=\"text/xsl\" href=\"../xsl/popup.xsl\"?>"
					+ "<?xml-stylesheet type=\"text/css\" href=\"../css/xtree.css\"?>" + "<DOCUMENTROOT>"
					+ "<DESCRIPTION></DESCRIPTION>" + getMetaData(popUpProperties)
					+ getObjNameDSRights(popUpProperties, userInfo) + "<GROUP0>"
					+ "<DESCRIPTION></DESCRIPTION>" + 
					 "<HEADER0>"+allData+"<DESCRIPTION></DESCRIPTION></HEADER0>"+"</GROUP0>"
					+ "</DOCUMENTROOT>";
			retString = applyFilter(filterString, data);
			// The unfiltered document is written to disk when a file name is given; the log line
			// below runs either way.
			if (fileName != null) {
				savePopUp(fileName, data);
			}
			BaseLogger.log("3", userInfo, null, "\nSaved Pop Up Data into file :" + fileName);
			popUpDataAccess = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PopUpEJB.getFilteredData()");
			throw new ITMException(e);
		}
		return retString;
	}

	private String applyFilter(String filterString, String data) {
		return data;
	}

	/**
	 * Gets the rows from another EJB: SQL_STR is looked up as a JNDI home and create() is called
	 * on it. Its getPopUpData(Object, PopUpProperties, String, HashMap) is then invoked with the
	 * parameter array, the properties, the raw user string and parameterMap. The rows are wrapped
	 * as in the other variant, except that HEADER0's empty DESCRIPTION comes before them. Every
	 * failure is logged and returns null instead of throwing.
	 */
	private String getFilteredData(String filterString, String query, String[] parameters, String fileName,
			PopUpProperties popUpProperties, String userinfoStr, HashMap parameterMap) throws ITMException {
		BaseLogger.log("2", null, null,
				"POPEJB:: getFilteredData()  query [" + query + "] parameterMap [" + parameterMap + "]");
		String retString = "";
		String allData = "";
		try {
			UserInfoBean userInfo = null;
			if (userinfoStr != null && userinfoStr.length() > 0) {
				userInfo = new UserInfoBean(userinfoStr);
			}
			// These four types must match the target method's declared parameter types exactly,
			// since getDeclaredMethod does no widening. The String[] parameters travel as the
			// Object argument.
			Class[] paramSpec = new Class[4];
			Object[] params = new Object[4];
			Class stringClass = Class.forName("java.lang.String");// NOPMD
			Class objectClass = Class.forName("java.lang.Object");// NOPMD
			Class popUpPropertiesClass = Class.forName("ibase.webitm.utility.PopUpProperties");// NOPMD
			Class hashMapClass = Class.forName("java.util.HashMap");// NOPMD

			paramSpec[0] = objectClass;
			paramSpec[1] = popUpPropertiesClass;
			paramSpec[2] = stringClass;
			paramSpec[3] = hashMapClass;
			params[0] = parameters;
			params[1] = popUpProperties;
			params[2] = userinfoStr;
			params[3] = parameterMap;

			Class classObj = null;// NOPMD

			AppConnectParm appConnectParm = new AppConnectParm();
			Properties properties = appConnectParm.getProperty();
			InitialContext ctx = new InitialContext(properties);
			// the query holds the JNDI name of the EJB that supplies the data
			Object ejbRemoteObj = getObj(query);

			// getDeclaredMethod sees only methods declared on the runtime class of the created
			// object, not inherited ones. A missing method ends in the catch and a null result.
			Method method = ejbRemoteObj.getClass().getDeclaredMethod("getPopUpData", paramSpec);
			allData = (String) method.invoke(ejbRemoteObj, params);// NOPMD
			BaseLogger.log("3", userInfo, null, " From query[" + query + "]" + "EJB : allData [" + allData + "]");

			String data = "<?xml version='1.0' encoding='"
					+ ((userInfo != null) ? userInfo.getCharEnc() : CommonConstants.ENCODING) + "'?>"
					+ "<?xml-stylesheet type=\"text/xsl\" href=\"../xsl/popup.xsl\"?>"
					+ "<?xml-stylesheet type=\"text/css\" href=\"../css/xtree.css\"?>" + "<DOCUMENTROOT>"
					+ "<DESCRIPTION></DESCRIPTION>" + getMetaData(popUpProperties)
					+ getObjNameDSRights(popUpProperties, userInfo) + "<GROUP0>"
					+ "<DESCRIPTION></DESCRIPTION>" + "<HEADER0>" + "<DESCRIPTION></DESCRIPTION>" + allData
					+ "</HEADER0>" + "</GROUP0>" + "</DOCUMENTROOT>";
			retString = applyFilter(filterString, data);
			if (fileName != null) {
				savePopUp(fileName, data);
			}
			BaseLogger.log("3", userInfo, null, "\nSaved Pop Up Data into file :" + fileName);

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PopUpEJB.getFilteredData(userinfo)");
			e.printStackTrace();
			retString = null;

		}
		return retString;
	}

	/**
	 * Creates a bean from the home found under lookupName by reflectively calling the home's
	 * no-argument create method. Lookup, cast and invocation errors reach the caller unchanged.
	 */
	private Object getObj(String lookupName) throws Exception {// NOPMD
		BaseLogger.log("2", null, null, " in  getObj(): lookupName[" + lookupName + "] ");
		try {
			EJBHome obHome = getHome(lookupName);
			Method methode = obHome.getClass().getDeclaredMethod("create", new Class[] {});
			Object obj = methode.invoke(obHome, new Object[] {});// NOPMD
			return obj;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Builds a fresh InitialContext from AppConnectParm's properties on every call, looks up the
	 * name and narrows the result to EJBHome. An object that is not a home makes the narrow throw.
	 */
	private EJBHome getHome(String lookupName) throws Exception {// NOPMD
		BaseLogger.log("2", null, null, " in  getHome(): lookupName[" + lookupName + "] ");
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			Object home = ctx.lookup(lookupName);
			EJBHome obHome = (EJBHome) PortableRemoteObject.narrow(home, EJBHome.class);

			return obHome;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Writes the document in CommonConstants.ENCODING to the path ..\popupxml\<fileName>.xml,
	 * replacing any file already there. Errors are logged and otherwise ignored.
	 */
	private void savePopUp(String fileName, String content) {
		try {
			File file = new File("..\\popupxml\\" + fileName + ".xml");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes(CommonConstants.ENCODING));
			fos.close();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in writing to the newly created XML file");
		}
	}

	/**
	 * Emits the popup definition as METADATA. Null properties appear as the text "null", and the
	 * values are XML-escaped, except SQL_STR, which goes inside CDATA.
	 */
	private String getMetaData(PopUpProperties popUpProperties) {
		// WIDTH, HEIGHT, CHG_DATE, DEFAULT_COL, PAGE_CONTEXT and MULTIPLE_OPT are written as
		// stored, without escaping.
		StringBuffer metaDataBuffer = new StringBuffer();
		metaDataBuffer.append(
				"<METADATA><FIELD_NAME>" + E12GenericUtility.escapeXml(popUpProperties.getFIELD_NAME()) + "</FIELD_NAME>" + "<MOD_NAME>"
						+ E12GenericUtility.escapeXml(popUpProperties.getMOD_NAME()) + "</MOD_NAME>" + "<SQL_STR><![CDATA[["
						+ popUpProperties.getSQL_STR() + "]]></SQL_STR>" + "<DW_OBJECT>"
						+ E12GenericUtility.escapeXml(popUpProperties.getDW_OBJECT()) + "</DW_OBJECT>" + "<MSG_TITLE>"
						+ E12GenericUtility.escapeXml(popUpProperties.getMSG_TITLE()) + "</MSG_TITLE>" + "<WIDTH>" + popUpProperties.getWIDTH()
						+ "</WIDTH>" + "<HEIGHT>" + popUpProperties.getHEIGHT() + "</HEIGHT>" + "<CHG_DATE>"
						+ popUpProperties.getCHG_DATE() + "</CHG_DATE>" + "<CHG_USER>" + E12GenericUtility.escapeXml(popUpProperties.getCHG_USER())
						+ "</CHG_USER>" + "<CHG_TERM>" + E12GenericUtility.escapeXml(popUpProperties.getCHG_TERM()) + "</CHG_TERM>"
						+ "<DIST_OPT>" + E12GenericUtility.escapeXml(popUpProperties.getDIST_OPT()) + "</DIST_OPT>" + "<FILTER_STRING>"
						+ E12GenericUtility.escapeXml(popUpProperties.getFILTER_STRING()) + "</FILTER_STRING>" + "<SQL_INPUT>"
						+ E12GenericUtility.escapeXml(popUpProperties.getSQL_INPUT()) + "</SQL_INPUT>" + "<DEFAULT_COL>"
						+ popUpProperties.getDEFAULT_COL() + "</DEFAULT_COL>" + "<POP_ALIGN>"
						+ E12GenericUtility.escapeXml(popUpProperties.getPOP_ALIGN()) + "</POP_ALIGN>" + "<QUERY_MODE>"
						+ E12GenericUtility.escapeXml(popUpProperties.getQUERY_MODE()) + "</QUERY_MODE>" + "<PAGE_CONTEXT>"
						+ popUpProperties.getPAGE_CONTEXT() + "</PAGE_CONTEXT>" + "<MULTIPLE_OPT>"
						+ popUpProperties.getMultiOptionPopUp() + "</MULTIPLE_OPT>" + "<POPHELP_SOURCE>"
						+ E12GenericUtility.escapeXml(popUpProperties.getPOPHELP_SOURCE()) + "</POPHELP_SOURCE>" + "<THUMB_OBJ>"
						+ E12GenericUtility.escapeXml(popUpProperties.getTHUMB_OBJ()) + "</THUMB_OBJ>" + "<THUMB_IMAGE_COL>"
						+ E12GenericUtility.escapeXml(popUpProperties.getTHUMB_IMAGE_COL()) + "</THUMB_IMAGE_COL>" + "<THUMB_ALT_COL>"
						+ E12GenericUtility.escapeXml(popUpProperties.getTHUMB_ALT_COL()) + "</THUMB_ALT_COL>" + "<OBJ_NAME__DS>"
						+ E12GenericUtility.escapeXml(popUpProperties.getOBJ_NAME__DS()) + "</OBJ_NAME__DS>" + "<DATA_MODEL_NAME>"
						+ E12GenericUtility.escapeXml(popUpProperties.getDATA_MODEL_NAME()) + "</DATA_MODEL_NAME>" + "<VALIDATE_DATA>"
						+ E12GenericUtility.escapeXml(popUpProperties.getVALIDATE_DATA()) + "</VALIDATE_DATA>" + "<ITEM_CHANGE>"
						+ E12GenericUtility.escapeXml(popUpProperties.getITEM_CHANGE()) + "</ITEM_CHANGE>" + "</METADATA>");
		return metaDataBuffer.toString();
	}

	// Resolves the sql_input keys of the field and returns the popup XML built from their values
	public String getpopUpKeyStr(String objName, String fieldName, String paramXmlStr, UserInfoBean userInfo,
			String allDetailXml, String formNo, String reqParams) throws ITMException {
		String popupStr = "";

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		StringTokenizer st = null;
		String[] parameters = null, parametersVal = null;
		String xmlString = "";
		E12GenericUtility genUtility = new E12GenericUtility();
		String transDB = null;
		HashMap<String, String> paramsMap = null;
		// nodevalue is reset before each key is looked up in the detail XML.
		String objContext = E12GenericUtility.checkNull(formNo), nodevalue = "";

		try {
			paramsMap = createParamsMap(reqParams);

			ConnDriver connDriver = new ConnDriver();

			transDB = userInfo.getTransDB();
			// A connection is opened only for a non-blank transDB other than the text "null"; the
			// table queries below use it.
			if (transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0) {
				connection = connDriver.getConnectDB(transDB);
			}

			String sqlInputStr = "";
			String modname = "W_" + objName.trim().toUpperCase();
			String popupXML = "";
			// getSqlInput returns "" on a miss or an error, so the table is consulted whenever the
			// in-memory definition has no SQL_INPUT.
			sqlInputStr = getSqlInput("0", fieldName, modname);

			if (sqlInputStr == null || "".equalsIgnoreCase(sqlInputStr)) {

				String objStr = "W_" + objName.trim().toUpperCase();
				String query = "SELECT Sql_input FROM pophelp WHERE mod_name = ? AND field_name = ?";
				preparedStatement = connection.prepareStatement(query);
				preparedStatement.setString(1, objStr);
				preparedStatement.setString(2, fieldName.toUpperCase());
				resultSet = preparedStatement.executeQuery();
				BaseLogger.log("3", userInfo, null, "Query " + query);

				// The values of all matching rows are joined with no separator, and a NULL column
				// adds the text null.
				while (resultSet.next()) {
					popupStr += resultSet.getString(1);
				}
				BaseLogger.log("3", userInfo, null, "After while popstr " + popupStr);

				if (preparedStatement != null) {
					preparedStatement.close();
					preparedStatement = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}

				// The generic X row is queried only when the module row gave nothing.
				if (popupStr == null || popupStr == "" || popupStr.length() == 0) {

					String query1 = "SELECT Sql_input FROM pophelp WHERE mod_name = 'X' AND field_name = ?";
					preparedStatement = connection.prepareStatement(query1);
					preparedStatement.setString(1, fieldName.toUpperCase());
					resultSet = preparedStatement.executeQuery();
					BaseLogger.log("3", userInfo, null, "Query " + query1);

					while (resultSet.next()) {
						popupStr += resultSet.getString(1);
					}

					if (preparedStatement != null) {
						preparedStatement.close();
						preparedStatement = null;
					}
					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}
				}
			} else {
				popupStr = sqlInputStr;
			}

			BaseLogger.log("3", userInfo, null, "popupStr [" + popupStr + "] ");
			if (popupStr != null && popupStr.length() > 0) {
				// Drops the first character of SQL_INPUT, which acts as a prefix. For example
				// ":CUST_CODE:SITE_CODE" becomes "CUST_CODE:SITE_CODE". An empty string is
				// skipped.
				popupStr = popupStr.substring(1).trim();
				// A ";" anywhere makes ";" the separator; otherwise ":" is used. For example,
				// "A;B:C" splits into "A" and "B:C".
				if (popupStr.indexOf(";") != -1) {
					st = new StringTokenizer(popupStr, ";");
				} else {
					st = new StringTokenizer(popupStr, ":");
				}
			}
			// Two or more tokens become one parameter each. With one token or none, the whole
			// remaining string is the single parameter, and with no SQL_INPUT at all that
			// parameter is the empty string.
			if (st != null && st.countTokens() > 1) {
				parameters = new String[st.countTokens()];
				parametersVal = new String[st.countTokens()];
				int ctr = 0;
				boolean flag = false;
				while (st.hasMoreTokens()) {
					String curToken = st.nextToken();
					BaseLogger.log("3", userInfo, null, " current token " + curToken);
					flag = true;
					BaseLogger.log("3", userInfo, null, "curToken: " + curToken);
					parameters[ctr++] = curToken;
				}
			} else {
				parameters = new String[1];
				parametersVal = new String[1];
				BaseLogger.log("3", userInfo, null, " current token for single input >>" + popupStr);
				parameters[0] = popupStr;
			}
			PopUpBean popUpBean = new PopUpBean(userInfo);
			popUpBean.setObjName(objName);
			BaseLogger.log("3", userInfo, null, "fieldName[" + fieldName + "]");
			if (paramXmlStr != null && !paramXmlStr.equalsIgnoreCase("null")) {
				Document currentDom = null;
				if (paramXmlStr != null && paramXmlStr.length() > 0) {
					currentDom = genUtility.parseString(paramXmlStr);
				}
				Document allDetailXmlDom = null;
				if (allDetailXml != null && allDetailXml.length() > 0) {

					BaseLogger.log("3", userInfo, null, "inside popupejb 112 allDetailXml ==> " + allDetailXml);
					allDetailXmlDom = genUtility.parseString(allDetailXml);
				}

				for (int i = 0; i < parameters.length; i++) {
					// Each parameter starts from the caller's form number; only an "n." prefix
					// redirects it.
					objContext = formNo;
					String param = parameters[i];
					// a "n.column" key refers to a column of form n + 1
					if (param.indexOf(".") != -1) {
						objContext = param.substring(0, param.indexOf("."));
						objContext = (Integer.parseInt(objContext) + 1) + "";
						param = param.substring(param.indexOf(".") + 1);
					}

					BaseLogger.log("3", userInfo, null,
							"param - [" + param + "], parametersVal - [" + parametersVal + "], objContext - ["
									+ objContext + "]");
					// Text from the first comma on is dropped, so "cust_code,1" looks up
					// cust_code.
					if (param.indexOf(",") != -1) {
						param = param.substring(0, param.indexOf(","));
					}
					// paramsMap keys are upper case, and the token here is compared as written, so
					// only an upper-case token can take a request value.
					if (paramsMap != null && paramsMap.containsKey(param)) {
						parametersVal[i] = paramsMap.get(param);
					} else {

						param = param.toLowerCase();
						BaseLogger.log("3", userInfo, null, "inside popupejb 1135 param [" + param + "]");
						// currentobjContext is the form number before the "0" to "1" mapping
						// below. The choice of source compares this unmapped value with formNo,
						// while the Detail tag uses the mapped one. With formNo "1", the token
						// "0.site_code" gives "1", so site_code is read from paramXmlStr. The
						// token "1.site_code" gives "2" and reads site_code under the first
						// Detail2 element of allDetailXml.
						int currentobjContext = 1;
						if (objContext != null && objContext.length() > 0) {
							currentobjContext = Integer.parseInt(objContext);
						}

						if (objContext != null && objContext.length() > 0 && objContext.equals("0")) {
							objContext = "1";
						}

						String currObjContext = currentobjContext + "";
						BaseLogger.log("3", userInfo, null, "objContext @[" + objContext + "], formNo - [" + formNo
								+ "] currObjContext - [" + currObjContext + "]");
						NodeList detailNodeList = null;
						if (currObjContext.equalsIgnoreCase(formNo) && currentDom != null) {
							parametersVal[i] = genUtility.getColumnValue(param.toLowerCase(), currentDom);

						} else if (allDetailXmlDom != null) {
							// Takes the text of the first child of the first Detail<objContext>
							// element whose name matches ignoring case and which has a child node.
							// The value stays "" when nothing matches, and stays null when neither
							// document is available.
							nodevalue = "";
							detailNodeList = allDetailXmlDom.getElementsByTagName("Detail" + objContext);
							if (detailNodeList != null) {
								Node detailNode = detailNodeList.item(0);
								if (detailNode != null) {
									detailNodeList = detailNode.getChildNodes();
									for (int cnt = 0; cnt < detailNodeList.getLength(); cnt++) {
										detailNode = detailNodeList.item(cnt);
										if (detailNode.getFirstChild() != null
												&& detailNode.getNodeName().equalsIgnoreCase(param)) {
											nodevalue = detailNode.getFirstChild().getNodeValue();
											break;
										}
									}
								}
							}
							parametersVal[i] = nodevalue;
						}

					}
				}
				for (int i = 0; i < parametersVal.length; i++) {
					BaseLogger.log("3", userInfo, null,
							"inside popupejb 1170 parametersVal[" + i + "] ==> " + parametersVal[i]);
				}
				// Returns from inside the try; the finally block still closes the statement,
				// result set and connection.
				xmlString = popUpBean.getPopUpXML(fieldName, parametersVal, "");
				return xmlString;
			} else {
				xmlString = popUpBean.getPopUpXML(fieldName, parameters, "");
			}
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception : " + ex.getMessage());
			ex.printStackTrace();
			throw new ITMException(ex);
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
					preparedStatement = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception ex) {
				BaseLogger.log("0", userInfo, null, "Finally Exception : " + ex.getMessage());
				ex.printStackTrace();
			}
		}

		return xmlString;
	}

	/**
	 * Looks up the field's popup with the same four-key order as the value lookups, with the
	 * context forced to 0, and returns its SQL_INPUT, turning null or the text "null" into "".
	 * Only the first key upper-cases fieldName; the later keys use it as passed. Any exception,
	 * including a miss that leaves the properties null, is logged and gives "", which sends
	 * getpopUpKeyStr to the table queries.
	 */
	private String getSqlInput(String pageContext, String fieldName, String modName) {
		String sqlInput = "";
		try {
			int pgContext = 0;
			pageContext = "0";
			if (pageContext != null && pageContext.length() > 0) {
				pgContext = Integer.parseInt(pageContext);
			}

			String key = fieldName.toUpperCase() + "~" + modName + "~" + pgContext;
			BaseLogger.log("3", null, null, "1324 Key==>" + key);
			if (!popUpMap.containsKey(key)) {
				key = fieldName + "~X~" + pgContext;
				if (!popUpMap.containsKey(key)) {
					if (fieldName.indexOf("__") != -1) {
						fieldName = fieldName.substring(0, fieldName.indexOf("__"));
					}
					key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
					if (!popUpMap.containsKey(key)) {
						BaseLogger.log("3", null, null, "else cond of popupEJB 1342!!!");
						key = fieldName.toUpperCase() + "~X~" + pgContext;
						if (popUpMap.containsKey(key)) {
						}
					}
				}
			}
			BaseLogger.log("3", null, null, "Key==>" + key);
			String dataQuery = "";
			PopUpProperties popUpProperties = popUpMap.get(key);

			sqlInput = checkNull(popUpProperties.getSQL_INPUT());

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception while getting sqlInput value : [" + e.getMessage() + "]");
		}
		return sqlInput;
	}

	/**
	 * Loads by the user's transDB and does not consult the DEFAULT entries. The popup string is
	 * fetched with the user's details. When transDB is null, blank or the text "null", nothing
	 * happens, and popUpMap stays as an earlier call set it.
	 */
	public void createPopUpList(UserInfoBean userInfo) throws RemoteException {
		try {
			String transDB = userInfo.getTransDB();
			// popUpMap is cleared first, so when the cache has no entry for this transDB and the
			// static map lacks it, the null map triggers a reload.
			if (transDB != null && transDB.trim().length() > 0 && !"null".equalsIgnoreCase(transDB)) {
				popUpMap = null;
				if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
					popUpMap = infinispanLocalObj.getPopupMetadata(transDB);
				} else if (transPopUpMap != null && transPopUpMap.containsKey(transDB)) {
					popUpMap = transPopUpMap.get(transDB);
				}
				if (popUpMap == null) {
					BaseLogger.log("3", userInfo, null, "Inside createPopUpList() for transDB ");

					AppConnectParm appConnect = new AppConnectParm();
					Properties props = appConnect.getProperty();
					InitialContext ctx = new InitialContext(props);
					BaseLogger.log("3", userInfo, null, "Looking Up for PopUpDataAccess EJB2 ");
					PopUpDataAccessEJB popUpDataAccess = new PopUpDataAccessEJB();
					BaseLogger.log("3", userInfo, null, "PopUpDataAccess EJb Created");
					String popUpString = popUpDataAccess.getAllPopUpString(userInfo);

					popUpMap = getPopUpList(popUpString);
					if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
						infinispanLocalObj.setPopupMetadata(transDB, popUpMap);
					} else {
						HashMap<String, HashMap<String, PopUpProperties>> newTransPopUpMap = new HashMap<String, HashMap<String, PopUpProperties>>();
						newTransPopUpMap.put(transDB, popUpMap);
						transPopUpMap = newTransPopUpMap;
					}

					BaseLogger.log("3", userInfo, null, "New HashMap Created");
					popUpDataAccess = null;// NOPMD
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in PopUpEJB.createPopUpList(userInfo)--1225");
		}
	}

	/**
	 * Lists the FIELD_NAME of each pophelp row for module W_<OBJNAME>, in the order the database
	 * returns them. The list is empty when no row matches and null on any error; the finally block
	 * closes the result set, statement and connection.
	 */
	public ArrayList<String> getPopUpLst(String objName, String objType, UserInfoBean userInfo) {
		BaseLogger.log("2", userInfo, null,
				"Getting list of all popHelp for objName [" + objName + "] & objType [" + objType + "]");
		ArrayList<String> popUpLst = new ArrayList<String>();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String query = null, transDB = "";
		try {
			ConnDriver connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			connection = connDriver.getConnectDB(transDB);

			String modName = "W_" + objName.trim().toUpperCase();
			query = "select FIELD_NAME from popHelp where mod_name = ?";
			statement = connection.prepareStatement(query);
			statement.setString(1, modName);
			resultSet = statement.executeQuery();
			BaseLogger.log("3", userInfo, null, "popHelpLstQuery[" + query + "]");
			while (resultSet.next()) {
				popUpLst.add(resultSet.getString("FIELD_NAME"));
			}
			return popUpLst;
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception : " + ex.getMessage());
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (statement != null) {
					statement.close();
					statement = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception ex) {
				BaseLogger.log("0", userInfo, null, "Finally Exception : " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * JSON counterpart of getPopUpValues. When isBiPophelp is "true" in any case, the module is
	 * objName as given, with no W_ prefix and no upper-casing; otherwise it is W_ plus the
	 * upper-cased name. The data comes from PopUpDataAccessEJB.getPopUpJSONData, which also
	 * receives isBiPophelp.
	 */
	public String getPopUpJSONValues(String objName, String pageContext, String fieldName, String[] parameters,
			String userinfoStr, String isBiPophelp) throws RemoteException, ITMException {
		String retString = "";
		String data = "";
		String modName = "";
		String key = "";
		fieldName = fieldName.trim().toUpperCase();
		pageContext = "0";
		int pgContext = 0;
		if (pageContext != null && pageContext.length() > 0) {
			pgContext = Integer.parseInt(pageContext);
		}
		System.out.println("INside getPopUpJSONValues objName " + objName + " fieldName " + fieldName
				+ " isBiPophelp " + isBiPophelp);
		if (isBiPophelp.equalsIgnoreCase("true")) {
			System.out.println("INside bi pophelp");
			modName = objName;
			key = fieldName + "~" + modName + "~" + pgContext;
		} else {
			modName = "W_" + objName.toUpperCase();
			key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
		}
		System.out.println("Inside getPopUpJSONValues modName " + modName);
		System.out.println("Inside popup map key " + key + " containsKey " + popUpMap.containsKey(key));
		// The third key upper-cases the module. For a BI objName "salesRep" and field "emp_code"
		// the keys tried are EMP_CODE~salesRep~0, EMP_CODE~X~0, EMP_CODE~SALESREP~0 and
		// EMP_CODE~X~0.
		if (!popUpMap.containsKey(key)) {
			key = fieldName + "~X~" + pgContext;
			if (!popUpMap.containsKey(key)) {
				if (fieldName.indexOf("__") != -1) {
					fieldName = fieldName.substring(0, fieldName.indexOf("__"));
				}
				key = fieldName + "~" + modName.toUpperCase() + "~" + pgContext;
				if (!popUpMap.containsKey(key)) {
					key = fieldName + "~X~" + pgContext;
					if (popUpMap.containsKey(key)) {
					}
				}
			}
		}
		BaseLogger.log("3", null, null, "Key==>" + key);
		String dataQuery = "";
		PopUpProperties popUpProperties = popUpMap.get(key);
		int distOption = 0;
		String filterString = popUpProperties.getFILTER_STRING();
		if (distOption == 0) {
			dataQuery = popUpProperties.getSQL_STR();
			data = getFilteredJSONData(filterString, dataQuery, parameters, null, popUpProperties, userinfoStr,
					isBiPophelp);
			retString = data;
		}
		return retString;
	}

	/**
	 * Treats the popup as not BI by passing "false".
	 */
	private String getFilteredJSONData(String filterString, String query, String[] parameters, String fileName,
			PopUpProperties popUpProperties, String userinfoStr) throws ITMException {
		return getFilteredJSONData(filterString, query, parameters, fileName, popUpProperties, userinfoStr, "false");
	}

	/**
	 * Returns the JSON from PopUpDataAccessEJB as it comes, with no wrapping document, no filter
	 * call and no file written, whatever fileName holds. Failures are logged with their stack
	 * trace and rethrown as ITMException.
	 */
	private String getFilteredJSONData(String filterString, String query, String[] parameters, String fileName,
			PopUpProperties popUpProperties, String userinfoStr, String isBiPophelp) throws ITMException {
		String jsonData = "";
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties props = appConnect.getProperty();
			InitialContext ctx = new InitialContext(props);
			BaseLogger.log("3", null, null, "Looking Up for PopUpDataAccess EJB with Properties==>\n" + props);
			PopUpDataAccessEJB popUpDataAccess = new PopUpDataAccessEJB();
			BaseLogger.log("3", null, null, "PopUpDataAccess EJb Created");
			UserInfoBean userInfo = null;
			if (userinfoStr != null && userinfoStr.length() > 0) {
				userInfo = new UserInfoBean(userinfoStr);
			}
			jsonData = popUpDataAccess.getPopUpJSONData(query, parameters, popUpProperties, userinfoStr, isBiPophelp);

			if (jsonData != null) {
				BaseLogger.log("3", userInfo, null, "\n JSON DATA :" + jsonData.length());
			}

		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception in PopUpEJB.getFilteredJSONData()---1416:[" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		}
		return jsonData;
	}

	// Resolves the sql_input keys of the field and returns the popup JSON built from their values
	public String getpopUpKeyStrJSON(String objName, String fieldName, String reqParams, UserInfoBean userInfo,
			String allDetailXml, String sqlInput, String formNo, String detailXml) throws ITMException {
		// Unlike getpopUpKeyStr, a caller-supplied sqlInput skips the database, and parameter
		// names are upper-cased so request keys match in any case. When detailXml is absent but
		// reqParams is given, values come from reqParams alone, and names without a request value
		// stay null. PopUpBean gets the bare names only when both are missing.
		String popupStr = "";
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringTokenizer st = null;
		String[] parameters = null, parametersVal = null;
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		String objContext = E12GenericUtility.checkNull(formNo), xmlString = "", nodevalue = "";
		String transDB = null;
		HashMap<String, String> paramsMap = null;
		// Set only when this method opened the connection, so the finally block closes resources
		// only in that case.
		boolean isNewConn = false;

		try {
			paramsMap = createParamsMap(reqParams);
			// A sqlInput that is not null, empty or "null" is used as it is, and no connection is
			// opened.
			if ("".equals(E12GenericUtility.checkNull(sqlInput))) {
				ConnDriver connDriver = new ConnDriver();

				transDB = userInfo.getTransDB();
				connection = connDriver.getConnectDB(transDB);
				isNewConn = true;
				String objStr = "W_" + objName.trim().toUpperCase();
				String query = "SELECT Sql_input FROM pophelp WHERE mod_name = ? AND field_name = ?";
				statement = connection.prepareStatement(query);
				statement.setString(1, objStr);
				statement.setString(2, fieldName.toUpperCase());
				resultSet = statement.executeQuery();
				BaseLogger.log("3", userInfo, null, "Query " + query);

				while (resultSet.next()) {
					popupStr += resultSet.getString(1);
				}
				BaseLogger.log("3", userInfo, null, "After while popstr " + popupStr);
				// The generic X rows are tried when the module query returned nothing or the text
				// "null". That text is what a single NULL column gives after concatenation.
				if (popupStr == null || "null".equalsIgnoreCase(popupStr) || popupStr == "" || popupStr.length() == 0) {

					String query1 = "SELECT Sql_input FROM pophelp WHERE mod_name = 'X' AND field_name = ?";
					statement.close();
					statement = connection.prepareStatement(query1);
					statement.setString(1, fieldName.toUpperCase());
					resultSet = statement.executeQuery();
					BaseLogger.log("3", userInfo, null, "Query " + query1);
					while (resultSet.next()) {
						// In this fallback each row is followed by " & "; the one after the last
						// row is removed below.
						popupStr += resultSet.getString(1) + " & ";
					}
					if (popupStr.endsWith(" & ")) {
						popupStr = popupStr.substring(0, popupStr.length() - 3);
					}
				}
			} else {
				popupStr = sqlInput;
			}

			BaseLogger.log("3", userInfo, null, "popupStr [" + popupStr + "] ");
			BaseLogger.log("3", userInfo, null, "popupStr [" + popupStr + "] ");
			if (popupStr != null && !"null".equalsIgnoreCase(popupStr) && popupStr.length() > 0) {
				popupStr = popupStr.substring(1).trim();
				if (popupStr.indexOf(";") != -1) {
					st = new StringTokenizer(popupStr, ";");
				} else {
					st = new StringTokenizer(popupStr, ":");
				}
			}

			if (st != null && st.countTokens() > 1) {
				parameters = new String[st.countTokens()];
				parametersVal = new String[st.countTokens()];
				int ctr = 0;
				boolean flag = false;
				while (st.hasMoreTokens()) {
					String curToken = st.nextToken();
					BaseLogger.log("3", userInfo, null, " current token " + curToken);
					flag = true;
					BaseLogger.log("3", userInfo, null, "curToken: " + curToken);
					parameters[ctr++] = checkNull(curToken).toUpperCase();
				}
			} else {
				parameters = new String[1];
				parametersVal = new String[1];
				// With one token, text up to and including the first ":" left in popupStr is also
				// dropped. For example, "::CUST_CODE" becomes ":CUST_CODE" after the first
				// character goes, and then "CUST_CODE".
				if (popupStr != null && popupStr.indexOf(":") != -1) {
					popupStr = popupStr.substring(popupStr.indexOf(":") + 1);
				}
				BaseLogger.log("3", userInfo, null, " current token for single input >>" + popupStr);
				parameters[0] = checkNull(popupStr).toUpperCase();
			}

			PopUpBean popUpBean = new PopUpBean(userInfo);
			popUpBean.setObjName(objName);

			BaseLogger.log("3", userInfo, null,
					"fieldName[" + fieldName + "] paramsMap [" + paramsMap + "] paramXmlStr [" + detailXml + "]");
			if (detailXml != null && !detailXml.equalsIgnoreCase("null")) {
				Document currentDom = null;
				detailXml = E12GenericUtility.checkNull(detailXml);
				if (detailXml != null && detailXml.length() > 0) {
					currentDom = e12GenericUtility.parseString(detailXml);
				}
				Document allDetailXmlDom = null;
				allDetailXml = E12GenericUtility.checkNull(allDetailXml);
				if (allDetailXml != null && allDetailXml.length() > 0) {
					allDetailXmlDom = e12GenericUtility.parseString(allDetailXml);
				}

				for (int i = 0; i < parameters.length; i++) {
					// nodevalue is reset for each parameter, so a miss yields "" rather than the
					// value found for the previous parameter.
					nodevalue = "";
					BaseLogger.log("3", userInfo, null, "parameters[" + i + "]=[" + parameters[i] + "]");
					objContext = formNo;
					String param = parameters[i];
					if (param.indexOf(".") != -1) {
						objContext = param.substring(0, param.indexOf("."));
						objContext = (Integer.parseInt(objContext) + 1) + "";
						param = param.substring(param.indexOf(".") + 1);
					}

					BaseLogger.log("3", userInfo, null, "curToken param - [" + param + "], parametersVal - ["
							+ parametersVal + "], objContext - [" + objContext + "]");
					if (param.indexOf(",") != -1) {
						param = param.substring(0, param.indexOf(","));
					}
					
					if (paramsMap != null && paramsMap.containsKey(param)) {// values passed in reqParams take precedence
						parametersVal[i] = paramsMap.get(param);
					} else {

						param = param.toLowerCase();
						BaseLogger.log("3", userInfo, null, "inside popupejb 1135 param [" + param + "]");
						int currentobjContext = 1;
						if (objContext != null && objContext.length() > 0) {
							currentobjContext = Integer.parseInt(objContext);
						}

						if (objContext != null && objContext.length() > 0 && objContext.equals("0")) {
							objContext = "1";
						}

						String currObjContext = currentobjContext + "";
						BaseLogger.log("3", userInfo, null, "objContext @[" + objContext + "], formNo - [" + formNo
								+ "] currObjContext - [" + currObjContext + "]");
						NodeList detailNodeList = null;
						// This compares objContext after the "0" to "1" mapping. With formNo "0"
						// and no prefix, the value therefore comes from Detail1 of allDetailXml
						// rather than from detailXml.
						if (objContext.equalsIgnoreCase(formNo) && currentDom != null) {
							parametersVal[i] = e12GenericUtility.getColumnValue(param.toLowerCase(), currentDom);

						} else if (allDetailXmlDom != null) {
							detailNodeList = allDetailXmlDom.getElementsByTagName("Detail" + objContext);
							if (detailNodeList != null) {
								Node detailNode = detailNodeList.item(0);
								if (detailNode != null) {
									detailNodeList = detailNode.getChildNodes();
									for (int cnt = 0; cnt < detailNodeList.getLength(); cnt++) {
										detailNode = detailNodeList.item(cnt);
										if (detailNode.getFirstChild() != null
												&& detailNode.getNodeName().equalsIgnoreCase(param)) {
											nodevalue = detailNode.getFirstChild().getNodeValue();
											break;
										}
									}
									BaseLogger.log("3", userInfo, null, "nodevalue[" + nodevalue + "]");
								}
							}
							parametersVal[i] = nodevalue;
						}

					}
				}
				for (int i = 0; i < parametersVal.length; i++) {
					BaseLogger.log("3", userInfo, null,
							"inside popupejb 1170 parametersVal[" + i + "] ==> " + parametersVal[i]);
				}
				xmlString = popUpBean.getPopUpJSON(fieldName, parametersVal, "false");
				return xmlString;
			} else if (paramsMap != null) {
				for (int i = 0; i < parameters.length; i++) {
					BaseLogger.log("3", userInfo, null, "1918 parameters[" + i + "]=[" + parameters[i] + "]");

					// The form prefix and comma suffix are stripped as in the detail path before
					// the request map is consulted.
					String param = parameters[i];
					if (param.indexOf(".") != -1) {
						objContext = param.substring(0, param.indexOf("."));
						objContext = (Integer.parseInt(objContext) + 1) + "";
						param = param.substring(param.indexOf(".") + 1);
					}

					BaseLogger.log("3", userInfo, null, "1929 curToken param - [" + param + "], parametersVal - ["
							+ parametersVal + "], objContext - [" + objContext + "]");
					if (param.indexOf(",") != -1) {
						param = param.substring(0, param.indexOf(","));
					}

					if (paramsMap.containsKey(param)) {
						parametersVal[i] = paramsMap.get(param);
					}
					BaseLogger.log("3", userInfo, null,
							"1938 parametersVal[" + i + "]=[" + parametersVal[i] + "]");
				}
				xmlString = popUpBean.getPopUpJSON(fieldName, parametersVal, "false");
				return xmlString;
			} else {
				xmlString = popUpBean.getPopUpJSON(fieldName, parameters, "false");
			}
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception : " + ex.getMessage());
			ex.printStackTrace();
			throw new ITMException(ex);
		} finally {
			try {
				if (isNewConn) {
					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}
					if (statement != null) {
						statement.close();
						statement = null;
					}
					if (connection != null) {
						connection.close();
						connection = null;
					}
				}
			} catch (Exception ex) {
				BaseLogger.log("0", userInfo, null, "Finally Exception : " + ex.getMessage());
				ex.printStackTrace();
			}
		}

		return xmlString;
	}

	// Parses "KEY=value~SEP~KEY=value" into a map with upper-cased keys
	private HashMap<String, String> createParamsMap(String params) {
		// Returns null for null input. Each piece is split at every "=", and only the text between
		// the first and second "=" is kept, so "CUST=a=b" maps CUST to "a". A piece without "="
		// maps to "", later duplicates overwrite earlier ones, and keys or values equal to "null"
		// in any case become "". For example, "cust_code=C01~SEP~site_code=S1" gives
		// {CUST_CODE=C01, SITE_CODE=S1}.
		HashMap<String, String> paramsMap = null;

		if (params != null) {
			paramsMap = new HashMap<String, String>();
			String[] paramsArr = params.split("~SEP~");
			for (int i = 0; i < paramsArr.length; i++) {
				String param = checkNull(paramsArr[i]);
				String[] paramArr = param.split("=");
				String paramKey = "";
				String paramValue = "";

				if (paramArr.length > 0) {
					paramKey = checkNull(paramArr[0]).toUpperCase();
				}
				if (paramArr.length > 1) {
					paramValue = checkNull(paramArr[1]);
				}
				paramsMap.put(paramKey, paramValue);
			}
		}
		BaseLogger.log("2", null, null, "paramsMap[" + paramsMap + "]");
		return paramsMap;
	}

	/**
	 * Maps null and the text "null", in any case, to ""; every other string passes through
	 * untrimmed.
	 */
	private String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return input;
	}

	/**
	 * Loads the popup map for transDB as createPopUpList(String) does. It returns the XML_STR of
	 * every popup whose MOD_NAME equals W_<OBJNAME>, or "X" when objName is X in any case, joined
	 * with no separator. MOD_NAME is compared exactly, case included. Entries come in HashMap
	 * order, which is unspecified, a missing XML_STR adds the text "null", and any error gives "".
	 */
	public String getPopxmlData(String objName, String transDB) {
		String popupXML = "";
		try {
			popUpMap = null;
			if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
				popUpMap = infinispanLocalObj.getPopupMetadata(transDB);
				if (popUpMap == null) {
					popUpMap = infinispanLocalObj.getPopupMetadata("DEFAULT");
				}
			} else if (transPopUpMap != null
					&& (transPopUpMap.get("DEFAULT") != null || transPopUpMap.get(transDB) != null)) {
				popUpMap = transPopUpMap.get(transDB);
				if (popUpMap == null) {
					popUpMap = transPopUpMap.get("DEFAULT");
				}
			}
			if (popUpMap == null) {
				// createPopUpList repeats the same cache checks before loading and fills popUpMap
				// itself. A failed load leaves popUpMap null and the result empty.
				createPopUpList(transDB);
			}

			if (popUpMap != null) {
				String modname = "W_" + objName.toUpperCase();
				if ("X".equalsIgnoreCase(objName)) {
					popupXML = popUpMap.entrySet().stream().filter(e -> "X".equals(e.getValue().getMOD_NAME()))
							.map(e -> String.valueOf(e.getValue().getXML_STR()))
							.collect(Collectors.joining(""));
				} else {
					popupXML = popUpMap.entrySet().stream().filter(e -> modname.equals(e.getValue().getMOD_NAME()))
							.map(e -> String.valueOf(e.getValue().getXML_STR()))
							.collect(Collectors.joining(""));
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getPopxmlData - [" + e.getMessage() + "]");
		}
		return popupXML;
	}

	/**
	 * Adds the user's rights on the OBJ_NAME__DS object as CDATA inside OBJ_NAME__DS_RIGHTS. The
	 * rights come from DBAccessEJB.getUserRightsString, using the user's profile, level and
	 * transDB. The result is "" when OBJ_NAME__DS is null, empty or "null", and also when anything
	 * fails, including a null userInfo.
	 */
	private String getObjNameDSRights(PopUpProperties popUpProperties, UserInfoBean userInfo) {
		StringBuffer metaDataBuffer = new StringBuffer();
		try {
			String objNameDS = checkNull(popUpProperties.getOBJ_NAME__DS());
			BaseLogger.log("3", userInfo, null, "In PopupEJB getObjNameDSRights objNameDS[" + objNameDS + "]");
			if (!"".equalsIgnoreCase(objNameDS)) {

				AppConnectParm appConnect = new AppConnectParm();
				Properties props = appConnect.getProperty();
				InitialContext ctx = new InitialContext(props);
				String objActionsDetails = "";
				DBAccessEJB dbAccess = new DBAccessEJB();
				objActionsDetails = dbAccess.getUserRightsString(objNameDS, userInfo.getProfileId(),
						userInfo.getUserLevel(), userInfo.getTransDB(), userInfo);
				metaDataBuffer.append("<OBJ_NAME__DS_RIGHTS><![CDATA[" + objActionsDetails + "]]></OBJ_NAME__DS_RIGHTS>");

				dbAccess = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception while parsing the returned getObjWisePopUpList" + e.getMessage());
		}
		return metaDataBuffer.toString();
	}
}
