/*
 * Builds the filter data a page needs for one object name. The constructor creates a filter
 * component and asks it for the object's formal filter XML. It parses each FORMALARG element into
 * parallel lists of field names, display names, Java types and default values. It then fetches the
 * user filter XML through a database access component and splits each filter element into name,
 * expression and default option lists that share one index per filter. The getters return these
 * lists, and the string getters join them with a colon; the stored formal XML is parsed again on
 * demand for period data and the default code.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.bi.bean.ArgumentBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ITMFilterEJB;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.util.ArrayList;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 This class is used by jsps to get user rights, formal arguments and user filters of an object.
 */
public class ITMFilterModel implements Serializable {

	/**
	 * Each of the three separators is a single colon, and the joining getters remove the trailing
	 * one by cutting exactly one character, so any separator must stay one character long.
	 */
	static String FILTER_NAMES_SEP = ":";
	static String FILTER_TYPES_SEP = ":";
	static String FILTER_VALUES_SEP = ":";

	private UserInfoBean userInfo = null;

	private String objName = "";
	private ITMFilterEJB itmFilterComp = null;
	/**
	 * Raw formal filter XML for objName, set once by the constructor and parsed again by
	 * createXmlVals, getPeriodInfoList and getPrdCode.
	 */
	private String formalFilterInfoStr = "";
	/**
	 * The field name, display name, type and default value lists are parallel: entry i of each
	 * describes the i-th FORMALARG element, and createXmlVals replaces all four together.
	 */
	private ArrayList formalFilterNamesList = null;
	private ArrayList formalFilterTypesList = null;
	private ArrayList formalFilterValuesList = null;
	/**
	 * Set and read only through the values string accessors; it is not built from
	 * formalFilterValuesList.
	 */
	private String formalFilterValuesStr = null;
	private ArrayList formalFilterDefaultValuesList = null;
	private ArrayList formalFilterDisplayNamesList = null;
	/**
	 * User filter lists are indexed by filter position in the user filter XML, and defaultOptList
	 * holds that filter's default_opt attribute at the same index.
	 */
	private ArrayList userFilterNamesList = null;
	private ArrayList userFilterExprList = null;
	private ArrayList userFilterValuesList = null;
	ArrayList defaultOptList = new ArrayList();

	private ArrayList applnFilterNamesList = null;
	private ArrayList applnFilterTypesList = null;
	private ArrayList applnFilterValuesList = null;

	public String dispDateFormat = "";

	/**
	 * Default Constructor
	 */
	public ITMFilterModel() throws ITMException {
		// Delegates with an empty object name and no user, so no user filters are loaded.
		this("", null);
	}

	/**
	 * Constructor
	 */
	public ITMFilterModel(String objName) throws ITMException {
		this(objName, null);
	}

	/**
	 * Constructor
	 */
	public ITMFilterModel(String objName, UserInfoBean userInfo) throws ITMException {
		try {
			this.objName = objName;
			this.userInfo = userInfo;
			// The lists must exist before the XML is read, because createXmlVals and
			// setUserFilterData fill them.
			formalFilterNamesList = new ArrayList();
			formalFilterTypesList = new ArrayList();
			formalFilterValuesList = new ArrayList();
			formalFilterDefaultValuesList = new ArrayList();
			formalFilterDisplayNamesList = new ArrayList();
			userFilterNamesList = new ArrayList();
			userFilterExprList = new ArrayList();
			userFilterValuesList = new ArrayList();
			applnFilterNamesList = new ArrayList();
			applnFilterTypesList = new ArrayList();
			applnFilterValuesList = new ArrayList();

			// Must run first: setFormalFilterInfoStr calls the component this creates.
			setITMFilterComp();
			String transDB = "";
			if (userInfo != null) {
				transDB = userInfo.getTransDB();
			}
			// Formal data loads before user filters; a null userInfo is passed on, and the user
			// filter step then loads no filters.
			setFormalFilterInfoStr(userInfo);
			setUserFilterInfoStr(userInfo);
		}
		catch (ITMException itme) {
			// An ITMException is rethrown unchanged, while any other exception is wrapped, so
			// callers handle one checked type.
			itme.printStackTrace();
			throw itme;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
	}

	/**
	 * This method returns name of the object
	 */
	public String getObjName() {
		return objName;
	}

	// Methods for FormalFilter operations /////////////////////////

	/**
	 * This method returns formal filter names list
	 */
	public ArrayList getFormalFilterNamesList() {
		return formalFilterNamesList;
	}

	/**
	 * gets the formal filter names as string, with separator
	 * 
	 * @return java.lang.String
	 */
	public String getFormalFilterNamesString() {
		String formalFilterNamesStr = "";
		StringBuffer formalFilterNamesStrBuff = new StringBuffer("");
		for (int ctr = 0; ctr < formalFilterNamesList.size(); ctr++) {
			formalFilterNamesStrBuff.append((String) formalFilterNamesList.get(ctr)).append(FILTER_NAMES_SEP);
		}
		formalFilterNamesStr = formalFilterNamesStrBuff.toString();
		// Example: names [A, B] build "A:B:" and the last colon is cut, giving "A:B"; an empty
		// list gives an empty string.
		if (formalFilterNamesStr.endsWith(FILTER_NAMES_SEP)) {
			formalFilterNamesStr = formalFilterNamesStr.substring(0, formalFilterNamesStr.length() - 1);
		}
		return formalFilterNamesStr;
	}

	/**
	 * This method returns formal filter types list
	 */
	public ArrayList getFormalFilterTypesList() {
		return formalFilterTypesList;
	}

	/**
	 * gets the formal filter types as string, with separator
	 * 
	 * @return java.lang.String
	 */
	public String getFormalFilterTypesString() {
		String formalFilterTypesStr = "";
		StringBuffer formalFilterTypesStrBuff = new StringBuffer("");
		for (int ctr = 0; ctr < formalFilterTypesList.size(); ctr++) {
			formalFilterTypesStrBuff.append((String) formalFilterTypesList.get(ctr)).append(FILTER_TYPES_SEP);
		}
		formalFilterTypesStr = formalFilterTypesStrBuff.toString();
		if (formalFilterTypesStr.endsWith(FILTER_TYPES_SEP)) {
			formalFilterTypesStr = formalFilterTypesStr.substring(0, formalFilterTypesStr.length() - 1);
		}
		return formalFilterTypesStr;
	}

	/**
	 * This method returns formal filter values list
	 */
	public ArrayList getFormalFilterValuesList() {
		return formalFilterValuesList;
	}

	/**
	 * Set Formal argument values string
	 */
	public void setFormalFilterValuesString(String filterValuesStr) {
		formalFilterValuesStr = filterValuesStr;
	}

	/**
	 * Gets the formal filter values as string, with separator
	 * 
	 * @return java.lang.String
	 */
	public String getFormalFilterValuesString() {
		return formalFilterValuesStr;
	}

	/**
	 * This method returns Formal filter default values list
	 */
	public ArrayList getFormalFilterDefaultValuesList() {
		return formalFilterDefaultValuesList;
	}

	/**
	 * This method returns Formal filter display names list
	 */
	public ArrayList getFormalFilterDisplayNamesList() {
		return formalFilterDisplayNamesList;
	}

	/**
	 * This method returns User filter names list
	 */
	public ArrayList getUserFilterNamesList() {
		return userFilterNamesList;
	}

	/**
	 * This method returns User filter expressions list
	 */
	public ArrayList getUserFilterExprList() {
		return userFilterExprList;
	}

	/**
	 * This method returns User filter values list
	 */
	public ArrayList getUserFilterValuesList() {
		return userFilterValuesList;
	}

	/**
	 * gets the user filter values as string, with separator
	 * 
	 * @return java.lang.String
	 */
	public String getUserFilterValuesString() {
		String userFilterValuesStr = "";
		StringBuffer userFilterValuesStrBuff = new StringBuffer("");
		for (int ctr = 0; ctr < userFilterValuesList.size(); ctr++) {
			userFilterValuesStrBuff.append((String) userFilterValuesList.get(ctr)).append(FILTER_VALUES_SEP);
		}
		userFilterValuesStr = userFilterValuesStrBuff.toString();
		// Same joining rule as the names string, so an empty values list returns an empty string.
		if (userFilterValuesStr.endsWith(FILTER_VALUES_SEP)) {
			userFilterValuesStr = userFilterValuesStr.substring(0, userFilterValuesStr.length() - 1);
		}
		return userFilterValuesStr;
	}

	/**
	 * This method returns Default option list
	 */
	public ArrayList getDefaultOptList() {
		return defaultOptList;
	}

	// Access methods on EJB ////////////////////////////////////////////

	/**
	 * This method creates the ITMFilterEJB instance if it is not already set
	 */
	private void setITMFilterComp() throws ITMException {
		try {
			// The context is built from the application connection properties and not kept. A
			// failure here is logged with the user and rethrown as ITMException before any
			// component is created.
			new InitialContext(new AppConnectParm().getProperty());
			// The component is created at most once per model.
			if (itmFilterComp == null) {
				itmFilterComp = new ITMFilterEJB();
			}
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null, "ITMException :ITMFilterBean :setITMFilterComp :==>\n" + itme.getMessage());
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ITMFilterBean :setITMFilterComp :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// XML parsing methods ////////////////////////////////////

	/**
	 * This method parses filterString Xml and returns the period codes, from dates and to dates as lists
	 */
	public ArrayList getPeriodInfoList() throws ITMException {
		ArrayList periodInfoList = null;
		Node periodNode = null;
		NodeList periodList = null;
		Node currChild = null;
		String currFromDateString = "", currToDateString = "";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			periodInfoList = new ArrayList();
			ArrayList periodCodeList = new ArrayList();
			ArrayList fromDateList = new ArrayList();
			ArrayList toDateList = new ArrayList();

			Document doc = genericUtility.parseString(formalFilterInfoStr);
			NodeList periodNodeList = doc.getElementsByTagName("PERIOD");
			int periodNodeListLength = periodNodeList.getLength();
			// Each PERIOD element adds its CODE, FR_DATE and TO_DATE children to three separate
			// lists, matching element names without regard to case.
			for (int ctr = 0; ctr < periodNodeListLength; ctr++) {
				periodNode = periodNodeList.item(ctr);
				periodList = periodNode.getChildNodes();
				for (int dCtr = 0; dCtr < periodList.getLength(); dCtr++) {
					currChild = periodList.item(dCtr);
					if (currChild.getNodeName().equalsIgnoreCase("CODE")) {
						// The text is read from the first child node, so an empty element raises
						// an exception that the outer catch wraps as ITMException.
						periodCodeList.add(currChild.getFirstChild().getNodeValue());
					} else if (currChild.getNodeName().equalsIgnoreCase("FR_DATE")) {
						// Dates are converted from the application date format to the display date
						// format.
						currFromDateString = genericUtility.getValidDateString(currChild.getFirstChild().getNodeValue(), genericUtility.getApplDateFormat(), genericUtility.getDispDateFormat());
						fromDateList.add(currFromDateString);
					} else if (currChild.getNodeName().equalsIgnoreCase("TO_DATE")) {
						currToDateString = genericUtility.getValidDateString(currChild.getFirstChild().getNodeValue(), genericUtility.getApplDateFormat(), genericUtility.getDispDateFormat());
						toDateList.add(currToDateString);
					}
				}
			}
			// The result is a list of three lists in fixed order: codes, from dates, to dates.
			// Index i lines up across them only when every PERIOD element has all three children.
			periodInfoList.add(periodCodeList);
			periodInfoList.add(fromDateList);
			periodInfoList.add(toDateList);
		}
		catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return periodInfoList;
	}

	/**
	 * Returns the text of the first DEFAULT_CODE element in the formal XML, or an empty string
	 * when there is no such element.
	 */
	public String getPrdCode() throws ITMException {
		String prdCode = "";
		String name = "", type = "";
		try {
			Document doc = new E12GenericUtility().parseString(formalFilterInfoStr);
			NodeList nlFormAlarg = doc.getElementsByTagName("DEFAULT_CODE");
			if (nlFormAlarg.item(0) != null)
			{
				prdCode = nlFormAlarg.item(0).getFirstChild().getNodeValue();
			}
		}
		catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return prdCode;
	}

	/**
	 * Joins the display names with colons, like the other joining getters. Exceptions are only
	 * printed here, and the result stays null if joining fails before the string is built.
	 */
	public String getFormalFilterDisplayNames() throws ITMException {
		StringBuffer formalFilterNameBuff = new StringBuffer("");
		String formalFilterNameStr = null;
		try {
			for (int ctr = 0; ctr < formalFilterDisplayNamesList.size(); ctr++) {
				formalFilterNameBuff.append((String) formalFilterDisplayNamesList.get(ctr)).append(FILTER_NAMES_SEP);
			}
			formalFilterNameStr = formalFilterNameBuff.toString();
			if (formalFilterNameStr.endsWith(FILTER_NAMES_SEP)) {
				formalFilterNameStr = formalFilterNameStr.substring(0, formalFilterNameStr.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formalFilterNameStr;
	}

	/**
	 * This method parses filterString Xml and set its values to different list
	 */
	public void createXmlVals() throws ITMException {
		String fieldName = null;
		String name = null;
		String type = null;
		ArrayList lFieldNameList = new ArrayList();
		ArrayList lNameList = new ArrayList();
		ArrayList lTypeList = new ArrayList();
		ArrayList lValueList = new ArrayList();
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();

			Document doc = genericUtility.parseString(formalFilterInfoStr);
			// Each FORMALARG element must carry field_name, name and javatype attributes. A
			// missing one raises an exception that is wrapped as ITMException, and the member
			// lists keep their earlier contents.
			NodeList nlFormAlarg = doc.getElementsByTagName("FORMALARG");
			int size = nlFormAlarg.getLength();

			for (int iTot = 0; iTot < size; iTot++) {
				Node ndFormAlarg = nlFormAlarg.item(iTot);
				fieldName = ndFormAlarg.getAttributes().getNamedItem("field_name").getNodeValue();
				name = ndFormAlarg.getAttributes().getNamedItem("name").getNodeValue();
				type = ndFormAlarg.getAttributes().getNamedItem("javatype").getNodeValue();
				BaseLogger.log("3", userInfo, null, fieldName + " *****" + name + "*******" + type);

				String formattedData = "";
				// The default value is the text inside the element's first child. When that child
				// or its text is absent, an empty string is stored so the four lists keep the same
				// length.
				Node valueNode = ndFormAlarg.getFirstChild();
				if (valueNode != null && valueNode.getFirstChild() != null) {
					formattedData = valueNode.getFirstChild().getNodeValue();
					// Date values are converted from the application date format and datetime
					// values from the application date-time format, both into the display date
					// format; other types keep the raw text.
					if (type.equalsIgnoreCase("date")) {
						formattedData = genericUtility.getValidDateString(formattedData, genericUtility.getApplDateFormat(), genericUtility.getDispDateFormat());
					} else if (type.equalsIgnoreCase("datetime")) {
						formattedData = genericUtility.getValidDateString(formattedData, genericUtility.getApplDateTimeFormat(), genericUtility.getDispDateFormat());
					}
				} else {
					formattedData = "";
				}

				lFieldNameList.add(fieldName);
				lNameList.add(name);
				lTypeList.add(type);
				lValueList.add(formattedData);

			}
			// The lists are swapped in only after the whole XML parses, so a failure part-way
			// leaves the previous lists in place.
			formalFilterNamesList = lFieldNameList;
			formalFilterDisplayNamesList = lNameList;
			formalFilterTypesList = lTypeList;
			formalFilterDefaultValuesList = lValueList;
		}
		catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * This method parses UserFilterString Xml and set its values to different
	 * list
	 * 
	 * @param filterStrXml
	 *            java.lang.String
	 */
	private void setUserFilterData(String filterStrXml) throws Exception {
		try {
			Document doc = new E12GenericUtility().parseString(filterStrXml);
			NodeList filterNodeList = doc.getElementsByTagName("filter");
			for (int iTot = 0; iTot < filterNodeList.getLength(); iTot++) {
				// The default_opt attribute is read for every filter element, and a filter without
				// it throws.
				String defaultOptString = filterNodeList.item(iTot).getAttributes().getNamedItem("default_opt").getNodeValue();
				// Inserting at iTot works as an append only while the list holds exactly iTot
				// entries. This holds because the list starts empty and this method runs once,
				// from the constructor.
				defaultOptList.add(iTot, defaultOptString);// to add default Option on getting filter Data.

				NodeList valueList = filterNodeList.item(iTot).getChildNodes();

				for (int x = 0; x < valueList.getLength(); x++) {

					if (valueList.item(x).getFirstChild() != null) {
						if (valueList.item(x).getNodeName().equals("name")) {
							// The insert at iTot expects each earlier filter to have added exactly
							// one name. An empty name element adds an empty string below.
							userFilterNamesList.add(iTot, valueList.item(x).getFirstChild().getNodeValue());
						}
						if (valueList.item(x).getNodeName().equals("expr")) {
							// Expressions follow the same one-entry-per-filter rule as names.
							userFilterExprList.add(iTot, valueList.item(x).getFirstChild().getNodeValue());
						}
					} else if (valueList.item(x).getNodeName().equals("name")) {
						userFilterNamesList.add(iTot, "");
					} else if (valueList.item(x).getNodeName().equals("expr")) {
						// An empty expr element still records an empty string, keeping positions
						// aligned.
						userFilterExprList.add(iTot, "");
					}
				}

			}

		}
		catch (Exception e) {
			// The exception is printed and rethrown; the caller wraps it as ITMException.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Replaces each '?' in nameStr, left to right, with an HTML text input whose id is "textSpan"
	 * followed by cntr and the placeholder count. Its typedata comes from assignType on the
	 * current expression. After each replacement the first '?' in expString becomes "A", so the
	 * next assignType call finds the next placeholder. Example: cntr 2 with two placeholders gives
	 * ids textSpan20 and textSpan21.
	 */
	public String replaceQestMark(String nameStr, int cntr, String expString) throws Exception {
		String currStr = nameStr;
		StringBuffer filterBuffer = null;
		StringBuffer filterExp = null;
		int num = 0;
		String resultStr = "";
		while (currStr.indexOf('?') != -1) {
			filterBuffer = new StringBuffer(currStr);
			filterExp = new StringBuffer(expString);
			int indexExp = filterExp.toString().indexOf('?');
			int index = filterBuffer.toString().indexOf('?');
			filterBuffer.replace(index, index + 1, "<input type='text' id='textSpan" + cntr + num + "' size = '30' style='border:solid 1;border-color:lightgrey;font-family:Tahoma;font-size: 12' onFocus='selectedCheckBox(this)' typedata='" + assignType(filterExp.toString()) + "'/>");
			filterExp.replace(indexExp, indexExp + 1, "A");
			expString = filterExp.toString();
			filterExp = null;
			currStr = filterBuffer.toString();
			filterBuffer = null;
			num++;
		}
		return currStr;

	}

	/**
	 * Loads the column info of objName through ArgumentBean on each call, then splits the
	 * expression on single spaces.
	 */
	private String assignType(String expString) throws Exception {
		String type = "";
		ArgumentBean argumentBean = new ArgumentBean();
		argumentBean.setObjName(objName);
		argumentBean.setColumnsInfo();
		ArrayList physicalName = argumentBean.getPhysicalNameList();
		ArrayList dataType = argumentBean.getUserFilterTypeList();

		String[] filterToken = expString.split(" ");
		for (int i = 0; i < filterToken.length; i++) {

			BaseLogger.log("3", userInfo, null, "----filterToken[i]--" + filterToken[i]);

		}

		// each filter condition spans six tokens; the fifth holds the '?' placeholder
		for (int i = 0; i < filterToken.length; i += 6) {

			// The first token of a condition is the column name, which is matched by position in
			// the physical name list to its entry in the data type list.
			int indx = getIndex(filterToken[i], physicalName);
			if (filterToken[i + 4].equals("'?'")) {
				type = (String) dataType.get(indx);
				// Only the first condition whose value token is still '?' sets the type; if none
				// matches, an empty string is returned.
				break;
			}

		}

		return type;
	}

	private int getIndex(String str, ArrayList physicalName) throws Exception {
		int retIdx = -1;
		// A leading parenthesis is stripped so that a grouped token like "(COL" matches "COL". The
		// match is exact and case-sensitive, and -1 means no column matched.
		if (str.trim().startsWith("(")) {
			str = str.substring((str.indexOf("(") + 1), str.length());
		}
		for (int i = 0; i < physicalName.size(); i++) {
			if (str.equals(((String) physicalName.get(i)))) {
				retIdx = i;
				break;
			}
		}

		return retIdx;

	}

	/**
	 * This method references EJB method of getting Formal Filter String
	 */
	private void setFormalFilterInfoStr(UserInfoBean userInfo) throws ITMException {

		try {

			// The fetched XML is stored before createXmlVals runs, because that method parses the
			// field.
			formalFilterInfoStr = itmFilterComp.getFilterInfoString(objName, userInfo);
			createXmlVals();
		}
		catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * This method references EJB method of getting User Filter String
	 */
	private void setUserFilterInfoStr(UserInfoBean userInfo) throws ITMException {
		String retUserRights = "";
		try {
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());

			// The check tests the parameter, while the login code, profile id and user level come
			// from the field; the constructor passes the same object to both.
			if (userInfo != null) {
				DBAccessEJB dbAccess = new DBAccessEJB();
				retUserRights = dbAccess.getUserInfoString(objName, this.userInfo.getLoginCode(), this.userInfo.getProfileId(), this.userInfo.getUserLevel(), userInfo);
				setUserFilterData(retUserRights);
				dbAccess = null;
			} else {
				// Without a user the message goes only into a local variable, and no user filter
				// lists are filled.
				retUserRights = Messages.getString("ITMFilterModel_userInfoNotInSession");
			}
		}
		catch (ITMException itme) {
			throw itme;
		}
		catch (Exception e) {
			throw new ITMException(e);
		}
	}

}
