/*
 * Serves formal-argument, column, period and saved-filter data for application windows, mostly as
 * XML strings built by concatenation. Argument lists come from a DataWindow definition fetched
 * through DWFactory. They are merged with localized labels from a properties file or class-path
 * bundle, and with default and protect values parsed from the FORMAL_ARGS XML in TRANSETUP. Column
 * information comes from maps on the same kind of DataWindow. The period, window-title and filter
 * methods query or update tables over a connection from the user's transaction database and close
 * it in a finally block. The form-info map passed to getArguments or getColumnsInfo is stored in
 * an instance field before getObjPropValue reads it, so that store must happen first within each
 * call.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instance fields below hold values between calls on whichever bean instance the container
 * supplies. Each public method assigns the fields it later reads (locale, label bundle, form-info
 * map) before reading them.
 */
@Stateless
public class ArgumentEJB implements ArgumentRemote, ArgumentLocal
{
	/**
	 * Rebuilt for every argument from language and country, so the defaults give en_US, which
	 * becomes the suffix of the label properties file name.
	 */
	Locale curLocale;
	/**
	 * Label bundle for the current argument list, replaced per argument from either a properties
	 * file on disk or a class-path bundle.
	 */
	transient ResourceBundle resourceLabels;
	String language = new String("en");
	String country = new String("US");
	
	/**
	 * Maps a form number to a semicolon-separated form-info string. A null or empty map means no
	 * form name is known, so default DataWindow and bundle names ending in "11" are used.
	 */
	private HashMap<String,String> objFormInfoMap = null;
	/**
	 * Splits a form-info string into position-coded fields that getObjPropValue reads by index.
	 */
	final String OBJ_INFO_SEPARATOR = ";";
	
	@Resource
	private SessionContext sessionContext;

	public ArgumentEJB() {
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	/**
	 * Builds the FORMALARGS XML for the object's first form without user context. Defaults come
	 * from the fixed "Driver" connection, argument names from DataWindow lsObjName+"11", and
	 * labels from the lsObjName+"11Arg" bundle. A value element is written only when the default
	 * map holds the field.
	 */
	public String getArguments(String lsObjName) throws RemoteException,ITMException {
		ArrayList argNamesList = null;
		String argString = "";
		String lsFormAttr = null;
		String sNames = null;
		StringTokenizer stNames = null;
		HashMap defValMap = null;
		country = country;
		language = language;
		// Get XML having formal arguments information.
		try {
			// Fetch default values for all arguments.
			defValMap = createDefValueMap(lsObjName);
			DWFactory dwFactory = new DWFactory();
			// For object "emp" this requests DataWindow "emp11".
			DWObject dw = dwFactory.getDataWindow(lsObjName+"11");
			argNamesList = dw.getArgNamesList();

			argString = "<FORMALARGS>";
			for (int i = 0; i < argNamesList.size(); i++) {
				String field_name = null;
				String name = null;
				String type = null;
				sNames = (String) argNamesList.get(i);
				// Each entry is split on "~" into field name, label key and Java type, for example
				// "emp_code~emp_code_lbl~String". The loop keeps the last triple. An entry with
				// fewer than three tokens makes nextToken throw NoSuchElementException, which the
				// outer catch rethrows as ITMException.
				stNames = new StringTokenizer(sNames,"~");
				while (stNames.hasMoreTokens()) {
					field_name = stNames.nextToken();
					name = stNames.nextToken();
					type = stNames.nextToken();
				}
				lsFormAttr = name;
			
				curLocale = new Locale(language, country);
				BaseLogger.log("3",null,null,"[ArgumentEJB]Creating ResourceBundle for the Resource==>" +lsObjName + "11Arg");
				try
				{
					  // For "emp" and locale en_US this resolves to
					  // RESOURCE_PROFILE_PATH/emp11Arg_en_US.properties. A file on disk takes
					  // precedence over a class-path bundle of the same base name.
					  String propertiesFileURL = CommonConstants.RESOURCE_PROFILE_PATH +File.separator+ lsObjName+"11Arg"+"_"+curLocale.toString()+".properties";
					  BaseLogger.log("3",null,null,"ArgumentEJB :: getArguments :: propertiesFileURL ["+propertiesFileURL+"]");
					  File argPropertiesFile = new File(propertiesFileURL);
						if(argPropertiesFile.exists())
						{
							try (FileInputStream argStream = new FileInputStream(argPropertiesFile))
							{
								resourceLabels = new PropertyResourceBundle(argStream);
							}
						}
						else
						{
						    // getBundle throws MissingResourceException when no bundle matches.
						    // The catch below then leaves the label as the raw key.
						    resourceLabels = ResourceBundle.getBundle(lsObjName
                                            + "11Arg", curLocale);
						}					    
					  // getString throws MissingResourceException for an absent key. The catch
					  // then leaves lsFormAttr as the name taken from the tokenizer.
					  lsFormAttr = resourceLabels.getString(name) != null?resourceLabels.getString(name):lsFormAttr ;					  
				}
			catch( MissingResourceException mre)
				{
					 BaseLogger.log("0",null,null,"Exception :ArgumentEJB :getArguments =>MissingResourceException :" + mre.getMessage());					 
				}
				argString = argString + "<FORMALARG field_name='" + field_name
						+ "' name='" +  lsFormAttr + "' javatype='" + type
						+ "'>";
				// defValMap is null when TRANSETUP has no row for "w_"+object, and then no
				// argument gets a value element.
				if (defValMap != null) {
					if (defValMap.containsKey(field_name)) {
						argString = argString + "<value>"
								+ defValMap.get(field_name) + "</value>";
					}
				}

				argString = argString + "</FORMALARG>";
			}
		} catch (ITMException itme) {
			BaseLogger.log("0",null,null,"ITMException :ArgumentEJB :getArguments :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :ArgumentEJB :getArguments :==>" + e );
			throw new ITMException(e);
		}
		argString = argString + "</FORMALARGS>";
		return argString;
	}
	/**
	 * Returns the menu description for the window. The "w_" prefix is added only when missing, so
	 * "emp" and "w_emp" query the same row. With several rows the last one wins. Text after the
	 * first dot is kept: "Sales.Employee Master" gives "Employee Master". No row gives "", and a
	 * null DESCR in the last row gives null.
	 */
	public String getWinName(String objName, UserInfoBean userInfo) throws RemoteException,ITMException {
		PreparedStatement statement = null;
		Connection conn = null;
		ResultSet rs = null;
		String sql = null;
		String winName = "";
		try {
			ConnDriver conDriver = new ConnDriver();

			String transDB = userInfo.getTransDB();
			conn = conDriver.getConnectDB(transDB);

			objName = objName.startsWith("w_") ? objName : ("w_" + objName);
			sql = "SELECT DESCR FROM ITM2MENU"	+ " WHERE win_name = ?";
			statement = conn.prepareStatement(sql);
			statement.setString(1, objName);

			rs = statement.executeQuery();
			while (rs.next()) {
				winName = rs.getString(1);
				if (winName != null) {
					if (winName.indexOf(".") != -1) {
						winName = winName
								.substring(winName.indexOf(".") + 1,
										winName.length());
					}
				}
			}
			rs.close();
			statement.close();
			statement = null;
		} catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :getWinName :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getWinName :==>" + ie );
			ie.printStackTrace();
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getWinName :==>" + e );
			throw new ITMException(e);
		} finally {
			try {
				if (conn != null) {
					if (statement != null) {
						statement.close();
						statement = null;
					}
						conn.close();
						conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return winName;
	}
	/**
	 * Passes a null form-info map, so the two-argument overload uses form "1" and no form name.
	 */
	public String getColumnsInfo(String lsObjName) throws RemoteException,ITMException {
		String colInfoXml = "";
		HashMap objFormMap = null;
		try {
			colInfoXml = getColumnsInfo(lsObjName,objFormMap);
		} catch (ITMException itme) {
			BaseLogger.log("0",null,null,"ITMException :ArgumentEJB :getColumnsInfo :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :ArgumentEJB :getColumnsInfo :==>" + e );
			colInfoXml = null;
			throw new ITMException(e);
		}
		return colInfoXml;
	}
	/**
	 * Builds COLUMN_NAME XML with one COLINFO element per column, followed by the table alias
	 * list, for one form. A FORM_NAME from the form-info map replaces formNo in the DataWindow
	 * name. For object "emp" and formNo "2", entry "2"->"T;emp_code;N;det" selects "emp1det";
	 * without that entry the name is "emp12".
	 */
	public String getColumnsInfo(String lsObjName,HashMap objFormInfoMap,String formNo) throws RemoteException,ITMException {
		DWFactory dwFactory = null;
		DWObject dw = null;
		HashMap physicalDispNamesMap = null;
		HashMap<String,String> physicalLogicalNamesMap = null;
		HashMap<String,String> computeColumnNamesMap = null;
		HashMap dataTypeMap = null;
		Iterator iterator = null;
		String logicalName = "";
		String colInfoXml = "";
		try
		{
			// Stored in the field because getObjPropValue reads the field, not a parameter.
			this.objFormInfoMap = objFormInfoMap;
			String actualFormNo = "";
			String formName="";
			BaseLogger.log("3",null,null,"getArguments >> objFormInfoMap ::"+this.objFormInfoMap);
			dwFactory = new DWFactory();
			dw = null;
			if(this.objFormInfoMap != null && !this.objFormInfoMap.isEmpty())
			{
				formName = getObjPropValue(formNo, "FORM_NAME");
			}
			actualFormNo = lsObjName+"1"+formNo;
			// Blank text and the literal text "null" both count as no form name.
			if(formName != null && formName.trim().length()>0 && !"null".equalsIgnoreCase(formName))
			{
				dw = dwFactory.getDataWindow(lsObjName+"1"+formName);
			}
			else
			{
				dw = dwFactory.getDataWindow(lsObjName+"1"+formNo);
			}
			physicalDispNamesMap = dw.getPhysicalNameDisplayNameMap();
			physicalLogicalNamesMap = dw.getPhysicalNameLogicalNameMap();
			dataTypeMap = dw.getColDataTypeMap();
			String tableListStr = "";
			ArrayList tableList = dw.getTableList();
			computeColumnNamesMap = dw.getComputeColumns();
			if(tableList != null){
				// ArrayList.toString gives "[emp, dept]", and removing the brackets leaves "emp,
				// dept". Any bracket inside a table name is removed too.
				tableListStr = tableList.toString();
				tableListStr = tableListStr.replace("[","").replace("]","");
			 	BaseLogger.log("3",null,null,"tableListStr[" +tableListStr+ "]");
			}
			
			colInfoXml = "<COLUMN_NAME>";
			// Keys of the display-name map drive the loop and are looked up in the physical-name,
			// type and compute maps. A missing physical name or type prints as the text "null",
			// while a missing compute string becomes "" through checkNull.
			iterator = physicalDispNamesMap.keySet().iterator();
			while (iterator.hasNext()) {
				logicalName = (String)iterator.next();
				colInfoXml = colInfoXml + "<COLINFO physicalName=\""
						+ physicalLogicalNamesMap.get(logicalName) + "\" displayName = \""
						+ physicalDispNamesMap.get(logicalName) + "\" type = \""
						+ dataTypeMap.get(logicalName) + "\""
						+ " "
						+ " logicalName=\"" + logicalName + "\""
						+ " computeString = \""+checkNull(computeColumnNamesMap.get(logicalName))+"\""
						+ "  "
						+ ">"
						+ "</COLINFO>";
			}
			colInfoXml = colInfoXml + "</COLUMN_NAME>";
			// CDATA keeps the comma-separated alias list as literal text inside the element.
			colInfoXml = colInfoXml + "<TABLE_ALIAS_NAMES><![CDATA[" +tableListStr+ "]]></TABLE_ALIAS_NAMES>";
			BaseLogger.log("3",null,null,"TABLE_ALIAS_NAMES********["+tableListStr + "]");
			BaseLogger.log("3",null,null,"COMPUTE_COL_NAMES++++++++["+computeColumnNamesMap + "]");
		}catch (ITMException itme) {
			BaseLogger.log("0",null,null,"ITMException :ArgumentEJB :getColumnsInfo :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :ArgumentEJB :getColumnsInfo :==>" + e );
			colInfoXml = null;
			throw new ITMException(e);
		}
		return colInfoXml;
	}
	/**
	 * Uses form "1", the first form of the object.
	 */
	public String getColumnsInfo(String lsObjName,HashMap objFormInfoMap) throws RemoteException,ITMException {
		return getColumnsInfo(lsObjName,objFormInfoMap,"1");
	}
	// This method returns whether the filter is available in the user_filter_setting for this user and win_name.
	private boolean checkFilterExist(String userCode,String objName,String filterName,Connection conn) throws ITMException
	{
				PreparedStatement preStatement = null;
				ResultSet rs = null;
				int cnt = 0;
				boolean checkFilterExist = false;
			try
			{
				// COUNT(*) yields exactly one row, so the loop reads it once. The result is true
				// when at least one row matches. The window name is always prefixed with "w_", so
				// callers pass the bare object name.
				String sql = " SELECT COUNT(*) FROM USER_FILTER_SETTING WHERE USER_ID = ? AND WIN_NAME  = ? AND FILTER_NAME = ? ";
					preStatement = conn.prepareStatement(sql);
					preStatement.setString(1,userCode);
					preStatement.setString(2,"w_"+objName);
					preStatement.setString(3,filterName);
					rs = preStatement.executeQuery();
					while (rs.next())
						cnt = rs.getInt(1);
					if(cnt>0){
						checkFilterExist = true;
					}
					
					
					rs.close();
					preStatement.close();
					preStatement = null;
			}
			catch (SQLException ie)
			{
				BaseLogger.log("0",null,null,"Exception : checkFilterExist ==>" + ie );
				ie.printStackTrace();
				throw new ITMException(ie);
			}
			catch (Exception e)
			{
				BaseLogger.log("0",null,null,"Exception : checkFilterExist ==>" + e );
				throw new ITMException(e);
			}			
			BaseLogger.log("2",null,null,"checkFilterExist - " + checkFilterExist);
		return checkFilterExist;
	}

	// Reads the default and protect values of the formal arguments from TRANSETUP.
	private HashMap createDefValueMap(String lsObjName) throws ITMException {
		
		HashMap defValMap = null;
		NodeList nodeList = null;
		int iCnt = 0;
		int noOfFilter = 0;
		Node nameNode = null;
		NodeList childList = null;
		Node colNode = null;
		int noOfChild = 0;
		String argValue = null;
		String argName = null;
		int jCnt = 0;
		Connection conn= null;
		PreparedStatement statement = null;
		ResultSet rs= null;
		String xmlStr = null;
        HashMap<String,String> protectValMap = null;
        String protectArgValue = null;
		try {
			ConnDriver conDriver = new ConnDriver();
			// This overload reads TRANSETUP through the fixed "Driver" connection. The public
			// overload uses the user's transaction database instead.
			conn = conDriver.getConnectDB("Driver");
			String selQry = "SELECT FORMAL_ARGS FROM TRANSETUP WHERE TRAN_WINDOW = ?";
			statement = conn.prepareStatement(selQry);
			statement.setString(1, "w_" + lsObjName);
			rs = statement.executeQuery();
			// Only the first matching row's FORMAL_ARGS is used.
			if(rs.next())
			xmlStr = rs.getString(1);
			if(rs != null){
			rs.close();
			rs = null;
			}
			if(statement != null){
			statement.close();
			statement = null;
			}
			// No row or a null column leaves defValMap null, which callers test before use.
			if(xmlStr!=null){
			    defValMap = new HashMap();
	            protectValMap = new HashMap();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Any FORMAL_ARGS text carrying a DOCTYPE fails to parse and surfaces as
				// ITMException.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					// String.getBytes uses the platform default charset, so the parser sees the
					// text in that encoding.
					Document doc = db.parse(new ByteArrayInputStream(xmlStr.getBytes()));
					nodeList = doc.getElementsByTagName("formal_arg");
				noOfFilter = nodeList.getLength();
					for (iCnt = 0; iCnt < noOfFilter; iCnt++) {
						nameNode = nodeList.item(iCnt);
						if(nameNode != null){
						childList = nameNode.getChildNodes();
						noOfChild = childList.getLength();
						argName = null;
						argValue = null;
	                    protectArgValue = null;
						// Child elements named name, value and protect are matched
						// case-insensitively, and a later duplicate overwrites an earlier one. For
						// example,
						// <formal_arg><name>site_code</name><value>x:site_code</value><protect>Y</protect></formal_arg>
						// puts site_code->"x:site_code" in defValMap and site_code->"Y" in
						// protectValMap. An empty value element gives "".
						for (jCnt = 0; jCnt < noOfChild; jCnt++) {
							colNode = childList.item(jCnt);
							if(colNode != null && colNode.getNodeName().equalsIgnoreCase("name"))
								argName = colNode.getFirstChild().getNodeValue();
							if(colNode != null && colNode.getNodeName().equalsIgnoreCase("value"))
								argValue = colNode.getFirstChild() != null ? colNode.getFirstChild().getNodeValue() : "";
	                        if(colNode != null && colNode.getNodeName().equalsIgnoreCase("protect"))
	                            protectArgValue = colNode.getFirstChild().getNodeValue();
						}
						defValMap.put(argName, argValue);
	                    protectValMap.put(argName, protectArgValue);
					}
				}
				// These two reserved keys share the map with argument names, so an argument
				// literally named FORMALARGS_XML or protectValMap would be replaced. Values are
				// mixed (String and HashMap), so readers cast by key.
				defValMap.put("FORMALARGS_XML", xmlStr);
		          BaseLogger.log("3",null,null," protectValMAp "+protectValMap);
	              defValMap.put("protectValMap", protectValMap);
			   }
			}
		 catch (ITMException itme) {
			BaseLogger.log("0",null,null,"ITMException :ArgumentEJB :createDefValueMap :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0",null,null,"SQLException :ArgumentEJB :createDefValueMap :==>" + ie );
			ie.printStackTrace();
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :ArgumentEJB :createDefValueMap :==>" + e );
			throw new ITMException(e);
		} finally {
			try {
				if (conn != null) {
					if (statement != null) {
						statement.close();
						statement = null;
					}
						conn.close();
						conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return defValMap;
	}
	

	/**
	 * Passes a null form-info map, so the three-argument overload falls back to DataWindow and
	 * bundle names ending in "11".
	 */
	public String getArguments(String lsObjName,UserInfoBean userInfo ) throws RemoteException,ITMException {
		String argString = "";
		try {
			HashMap objFormMap = null;
			argString  = getArguments(lsObjName, userInfo, objFormMap);
		} catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :getArguments :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getArguments :==>" + e );
			throw new ITMException(e);
		}
		return argString;
	}

	/**
	 * Builds the FORMALARGS XML for the object's first form using the user's database and
	 * properties. Every FORMALARG always gets both a value and a protect element, empty when no
	 * default exists. Defaults that reference a user property are replaced by that property's
	 * value for this user.
	 */
	public String getArguments(String lsObjName, UserInfoBean userInfo,HashMap objFormInfoMap )
			throws RemoteException, ITMException {
		ArrayList argNamesList = null;
		String argString = "";
		String lsFormAttr = null;
		String sNames = null;
		StringTokenizer stNames = null;
		HashMap defValMap = null;
		country = country;
		language = language;
		// Get XML having formal arguments information.
		HashMap<String,String> protectValMap = null;
		try {

			//eg. this.objFormInfoMap = "1=type;key;scr_flag;FORM_NAME"
			this.objFormInfoMap = objFormInfoMap;
			String actualFormNo = "";
			String formName="";
			String formNo = "1";
			BaseLogger.log("3",userInfo,null,"getArguments >> objFormInfoMap ::"+this.objFormInfoMap);
			// Only form "1" is consulted; its fourth form-info field, when present, names the
			// DataWindow and label bundle.
			if(this.objFormInfoMap != null && !this.objFormInfoMap.isEmpty())
			{
				formName = getObjPropValue(formNo, "FORM_NAME");
			}
			// actualFormNo follows the same naming rule as the DataWindow lookup below: "emp11",
			// or "emp1hdr" when the form name is "hdr".
			actualFormNo = lsObjName+"11";
			if(formName != null && formName.trim().length()>0 && !"null".equalsIgnoreCase(formName))
			{
				actualFormNo = lsObjName+"1"+formName;
			}

			// Fetch default values for all arguments.
			userInfo.getTransDB();
			// Defaults come from TRANSETUP in the user's transaction database, not the fixed
			// "Driver" connection.
			defValMap = createDefValueMap(lsObjName, userInfo);
			DWFactory dwFactory = new DWFactory(userInfo);
			DWObject dw = null;
			if(formName != null && formName.trim().length()>0 && !"null".equalsIgnoreCase(formName))
			{
				dw = dwFactory.getDataWindow(lsObjName+"1"+formName);
			}
			else
			{
				dw = dwFactory.getDataWindow(lsObjName + "11");
			}
			argNamesList = dw.getArgNamesList();
            // protectValMap is taken from the reserved key that createDefValueMap adds next to the
            // argument defaults.
            if (defValMap != null && defValMap.containsKey("protectValMap")) {
                protectValMap= (HashMap) defValMap.get("protectValMap");
                BaseLogger.log("3",userInfo,null,"protectValMap "+protectValMap);
            }

			argString = "<FORMALARGS>";
			for (int i = 0; i < argNamesList.size(); i++) {
				String field_name = null;
				String name = null;
				String type = null;
				sNames = (String) argNamesList.get(i);
				stNames = new StringTokenizer(sNames,"~");
				// Same "field~label-key~type" split as the single-argument overload; the last
				// complete triple wins.
				while (stNames.hasMoreTokens()) {
					field_name = stNames.nextToken();
					name = stNames.nextToken();
					type = stNames.nextToken();
				}
				lsFormAttr = name;
				curLocale = new Locale(language, country);
				BaseLogger.log("3",userInfo,null,"[ArgumentEJB]Creating ResourceBundle for the Resource==>" +lsObjName + "11Arg");
				try
				{
					  // With form name "hdr", the file becomes emp1hdrArg_en_US.properties instead
					  // of emp11Arg_en_US.properties. The class-path fallback below uses the
					  // matching base name.
					  String propertiesFileURL = CommonConstants.RESOURCE_PROFILE_PATH +File.separator+ lsObjName+"11Arg"+"_"+curLocale.toString()+".properties";
					  if(formName != null && formName.trim().length()>0 && !"null".equalsIgnoreCase(formName))
					  {
						  propertiesFileURL = CommonConstants.RESOURCE_PROFILE_PATH +File.separator+ lsObjName+"1"+formName+"Arg"+"_"+curLocale.toString()+".properties";
					  }
					  BaseLogger.log("3",userInfo,null,"ArgumentEJB :: getArguments :: propertiesFileURL ["+propertiesFileURL+"]");
					  File argPropertiesFile = new File(propertiesFileURL);
					  
						if(argPropertiesFile.exists())
						{
							try (FileInputStream argStream = new FileInputStream(argPropertiesFile))
							{
								resourceLabels = new PropertyResourceBundle(argStream);
							}
						}
						else if(formName != null && formName.trim().length()>0 && !"null".equalsIgnoreCase(formName))
						{
						    resourceLabels = ResourceBundle.getBundle(lsObjName+"1"+formName+"Arg", curLocale);
						}
						else
						{
						    resourceLabels = ResourceBundle.getBundle(lsObjName+"11Arg", curLocale);
						}
					  // An absent key throws MissingResourceException, so the label stays as the
					  // raw key from the tokenizer.
					  lsFormAttr = resourceLabels.getString(name) != null?resourceLabels.getString(name):lsFormAttr ;					  
				}
				catch( MissingResourceException mre)
				{
					 BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getArguments =>MissingResourceException :" + mre.getMessage());					 
				}
				
				argString = argString + "<FORMALARG field_name='" + field_name
						+ "' name='" +  lsFormAttr + "' javatype='" + type
						+ "'>";
				String userPropValue ="";
				// A default containing ":" is read as a user property reference. The property name
				// runs from after the first ":" to the first "__", or to the end: "x:site_code"
				// and "x:site_code__a" both look up "site_code". If "__" comes before ":",
				// substring throws, which ends as ITMException. A default without ":" is written
				// as it is, and a field with no default gets an empty value.
				if (defValMap != null && defValMap.containsKey(field_name)) 
				{
					// A null default becomes "" so the contains test below cannot fail on null.
					String userPropName = defValMap.get(field_name) != null ? (String)defValMap.get(field_name) : "";
					
					if(userPropName.contains(":"))
					{
						if(userPropName.indexOf("__") != -1)
						{
							userPropName = userPropName.substring(userPropName.indexOf(":")+1,userPropName.indexOf("__"));
						}
						else
						{
							userPropName = userPropName.substring(userPropName.indexOf(":")+1);
						}
						// A property the user does not have, returned as null, is written as an
						// empty value.
						userPropValue = userInfo.getPropValue(userPropName);
						userPropValue= (userPropValue != null) ?userPropValue:"";
						argString = argString + "<value>"
								+ userPropValue + "</value>";
					}
					else
					{
						argString = argString + "<value>"
								+ userPropName + "</value>";
					}
				}
				else
				{
					argString = argString + "<value>"
					+ userPropValue + "</value>";
				}
				String protectValue = "";
		          // Protect text is written as given in FORMAL_ARGS, or empty when the argument
		          // has no protect element.
		          if (protectValMap != null && protectValMap.containsKey(field_name)) {
		                    protectValue = protectValMap.get(field_name) != null ? protectValMap.get(field_name):"";
		                    protectValue= (protectValue != null) ?protectValue:"";
		                    argString = argString + "<protect>"
		                            + protectValue + "</protect>";
		                }
		                else
		                {
		                    argString = argString + "<protect>"
		                    + protectValue + "</protect>";
		                }
				argString = argString + "</FORMALARG>";
			}
		} catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :getArguments :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getArguments :==>" + e );
			throw new ITMException(e);
		}
		argString = argString + "</FORMALARGS>";
		return argString;
	}
	
	/**
	* Returns the trimmed value, or an empty string for null or blank input
	*/
	private String checkNull(String value) {
			// Whitespace-only input is treated like null, so "  " returns "" and " a " returns
			// "a".
			if (value == null ||  value.trim().length() == 0) {
				value = "";
			}
			else {
				value = value.trim();
			}
			return value;
	}
	
	/**
	* This method returns the data required to display period information
	**/
	public String getPeriodInfo(UserInfoBean userInfo) throws RemoteException, ITMException {
		Statement statement = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer periodInfoXMLBuff = null;
		String transDB = null;
		String selQry = null;
		String fromDate = null;
		String toDate = null;
		E12GenericUtility genericUtility = null;
       	try {
       		genericUtility = new E12GenericUtility();
			periodInfoXMLBuff = new StringBuffer();
			ConnDriver conDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			conn = conDriver.getConnectDB(transDB);
			// getPrdCode opens its own second connection while this one stays open, and supplies
			// DEFAULT_CODE.
			statement = conn.createStatement();
			// Ordering by FR_DATE keeps the PERIOD elements in chronological order in the output.
			selQry = "SELECT CODE, FR_DATE, TO_DATE FROM PERIOD ORDER BY FR_DATE";
			rs = statement.executeQuery(selQry);
			// Output is one Root holding DEFAULT_CODE followed by one PERIOD (CODE, FR_DATE,
			// TO_DATE) per row, each value in CDATA.
			periodInfoXMLBuff.append("<Root>\n");
			periodInfoXMLBuff.append("<DEFAULT_CODE><![CDATA["+ getPrdCode(userInfo) +"]]></DEFAULT_CODE>\n");
			while(rs.next()) {
				periodInfoXMLBuff.append("<PERIOD>\n");
				periodInfoXMLBuff.append("<CODE><![CDATA["+ rs.getString("CODE") +"]]></CODE>\n");
				// java.sql.Date.toString gives yyyy-mm-dd. The utility converts that from the
				// database date format to the application date format before output.
				fromDate = genericUtility.getValidDateString(rs.getDate("FR_DATE").toString(),genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat());
				periodInfoXMLBuff.append("<FR_DATE><![CDATA["+ fromDate +"]]></FR_DATE>\n");
				toDate = genericUtility.getValidDateString(rs.getDate("TO_DATE").toString(),genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat());
				periodInfoXMLBuff.append("<TO_DATE><![CDATA["+ toDate +"]]></TO_DATE>\n");
				periodInfoXMLBuff.append("</PERIOD>\n");
			}
			periodInfoXMLBuff.append("</Root>\n");
			rs.close();
			statement.close();
			statement = null;
		} catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :getPeriodInfo :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getPeriodInfo :==>" + ie );
			ie.printStackTrace();
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getPeriodInfo :==>" + e );
			throw new ITMException(e);
		} finally {
			try {
				if (conn != null) {
					if (statement != null) {
						statement.close();
						statement = null;
					}
						conn.close();
						conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return periodInfoXMLBuff.toString();
	}
	/**
	 * This method returns the period code
	 */
	public String getPrdCode(UserInfoBean userInfo) throws RemoteException, ITMException {
		Statement statement = null;
		Connection conn =null;
		ResultSet rs = null;
		String sPrdSql = null;
		String retPrdCode = "";
		try {
			ConnDriver conDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			conn = conDriver.getConnectDB(transDB);
			statement = conn.createStatement();
			// With several PARAMETER rows the last one read wins. An empty table gives "", and a
			// null column gives null.
			sPrdSql="SELECT PRD_CODE FROM PARAMETER";
			rs = statement.executeQuery(sPrdSql);
			while(rs.next()) retPrdCode = rs.getString(1);
			rs.close();
			statement.close();
			statement=null;
		} catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :getPrdCode :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getPrdCode :==>" + ie );
			ie.printStackTrace();
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :getPrdCode :==>" + e );
			throw new ITMException(e);
		} finally {
			try {
				if (conn != null) {
					if (statement != null) {
						statement.close();
						statement = null;
					}
						conn.close();
						conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retPrdCode;
	}
	
	// Reads the default and protect values of the formal arguments from TRANSETUP in the user's database.
	public HashMap createDefValueMap(String lsObjName, UserInfoBean userInfo) throws ITMException {
		
		HashMap defValMap = null;
		NodeList nodeList = null;
		int iCnt = 0;
		int noOfFilter = 0;
		Node nameNode = null;
		NodeList childList = null;
		Node colNode = null;
		int noOfChild = 0;
		String argValue = null;
		String argName = null;
		int jCnt = 0;
		Connection conn= null;
		PreparedStatement statement = null;
		ResultSet rs= null;
		String xmlStr = null;
		String protectArgValue = null;
		HashMap<String,String> protectValMap = null;
		try {
			ConnDriver conDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
			conn = conDriver.getConnectDB(transDB);
			
			String selQry = "SELECT FORMAL_ARGS FROM TRANSETUP WHERE TRAN_WINDOW = ?";
			statement = conn.prepareStatement(selQry);
			statement.setString(1, "w_" + lsObjName);
			rs = statement.executeQuery();
			if(rs.next())
			xmlStr = rs.getString(1);
			if(rs != null){
			rs.close();
			rs = null;
			}
			if(statement != null){
			statement.close();
			statement = null;
			}
			if(xmlStr!=null){
				defValMap = new HashMap();
	            protectValMap = new HashMap();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(xmlStr.getBytes()));
				nodeList = doc.getElementsByTagName("formal_arg");
				noOfFilter = nodeList.getLength();
					for (iCnt = 0; iCnt < noOfFilter; iCnt++) {
						nameNode = nodeList.item(iCnt);
						if(nameNode != null){
						childList = nameNode.getChildNodes();
						noOfChild = childList.getLength();
						argName = null;
						argValue = null;
	                    protectArgValue = null;
						for (jCnt = 0; jCnt < noOfChild; jCnt++) {
							colNode = childList.item(jCnt);
							if(colNode != null && colNode.getNodeName().equalsIgnoreCase("name") && colNode.getFirstChild() != null)
								argName = colNode.getFirstChild().getNodeValue();
							if(colNode != null && colNode.getNodeName().equalsIgnoreCase("value"))
								argValue = colNode.getFirstChild() != null ? colNode.getFirstChild().getNodeValue() : "";
	                        if(colNode != null && colNode.getNodeName().equalsIgnoreCase("protect") && colNode.getFirstChild() != null)
	                            protectArgValue = colNode.getFirstChild().getNodeValue();
						}
						defValMap.put(argName, argValue);
	                    protectValMap.put(argName, protectArgValue);	
					}
				}
				defValMap.put("FORMALARGS_XML", xmlStr);
				BaseLogger.log("3",userInfo,null," protectValMAp "+protectValMap);
	              defValMap.put("protectValMap", protectValMap);
			   }
			}
		 catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :createDefValueMap :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0",userInfo,null,"SQLException :ArgumentEJB :createDefValueMap :==>" + ie );
			ie.printStackTrace();
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :createDefValueMap :==>" + e );
			throw new ITMException(e);
		} finally {
			try {
				if (conn != null) {
					if (statement != null) {
						statement.close();
						statement = null;
					}
						conn.close();
						conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return defValMap;
	}
	
	/**
	* This Method saves the Filter settings in the  "USER_FILTER_SETTING" table.The settings are made in the filter XML string and stored as such in the db.
	*/

	public String saveFilter(String userCode, String objName, String filterName, String defaultOpt,String filterStr, UserInfoBean userInfo) throws RemoteException, ITMException {

		String retString = "";
		String inQry = "";
		String selectQuey = "";
		Connection conn = null;
		PreparedStatement mPstmt = null;
		PreparedStatement selectPstmt = null;
		ResultSet rs = null;

		try{
			ConnDriver conDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			conn = conDriver.getConnectDB(transDB);
			inQry = "";
			// Insert or update keyed on user, "w_"+object and filter name. COUNT(*) always returns
			// one row, so exactly one of the two statements is prepared.
			selectQuey = "SELECT COUNT(*) FROM USER_FILTER_SETTING WHERE USER_ID = ? AND WIN_NAME = ? AND FILTER_NAME = ?"; 
			selectPstmt = conn.prepareStatement(selectQuey);
			selectPstmt.setString(1,userCode);
			selectPstmt.setString(2,"w_"+objName);
			selectPstmt.setString(3,filterName);
			rs = selectPstmt.executeQuery();
			if(rs.next()){
				int count = rs.getInt(1);
				BaseLogger.log("3",userInfo,null,"Count@@@:[" + count + "]");
				if(count > 0){
					// An update changes only DEFAULT_OPT and FILTER_STR, so an existing FILTER_POS
					// is kept.
					inQry = "UPDATE USER_FILTER_SETTING SET DEFAULT_OPT = ?, FILTER_STR = ? WHERE USER_ID = ? AND WIN_NAME = ? AND FILTER_NAME = ?";
					mPstmt = conn.prepareStatement(inQry);
					mPstmt.setString(1,defaultOpt);
					mPstmt.setString(2,filterStr);
					mPstmt.setString(3,userCode);
					mPstmt.setString(4,"w_"+objName);
					mPstmt.setString(5,filterName);
				}
				else{
					inQry = "INSERT INTO USER_FILTER_SETTING (USER_ID,WIN_NAME,FILTER_NAME,FILTER_POS,DEFAULT_OPT,FILTER_STR) VALUES(?, ?, ?, ?, ?, ?)";
					mPstmt = conn.prepareStatement(inQry);
					mPstmt.setString(1,userCode);
					mPstmt.setString(2,"w_"+objName);
					mPstmt.setString(3,filterName);
					// New filters always start at position 1.
					mPstmt.setInt(4,1);
					mPstmt.setString(5,defaultOpt);
					mPstmt.setString(6,filterStr);
				}
			}
			BaseLogger.log("3",userInfo,null,"Executing savefilter Query:[ "+inQry+" ]");
			
			mPstmt.executeUpdate();
			mPstmt.close();
			mPstmt = null;

			// Committed here explicitly. On an SQL or other error the catch blocks roll back
			// first. If the rollback itself fails, the thrown ITMException wraps the rollback
			// error.
			conn.commit();
			// Fixed success reply; every failure path throws instead of returning.
			retString = "<Root><Detail>Success</Detail></Root>";
			BaseLogger.log("3",userInfo,null,"Filter inserted...............");
			if(selectPstmt != null){
				selectPstmt.close();
				selectPstmt = null;
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
		} catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :saveFilter :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0",userInfo,null,"SQLException :ArgumentEJB :saveFilter :==>" + ie );
			ie.printStackTrace();
			try{
				conn.rollback();
			}catch(Exception sqle)
			{
				throw new ITMException(sqle);
			}
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :saveFilter :==>" + e );
			try{
				conn.rollback();
			}catch(Exception sqle)
			{
				throw new ITMException(sqle);
			}
			throw new ITMException(e);
		} finally {
			try {
				if(conn != null){
					if(mPstmt != null){
						mPstmt.close();
						mPstmt = null;
					}
					if(selectPstmt != null){
						selectPstmt.close();
						selectPstmt = null;
					}
					if(rs != null){
						rs.close();
						rs = null;
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retString;
	}
	/**
	*  This method is called to delete the filters from the filter groups
	*  This Method deletes the Filter settings from the USER_FILTER_SETTING table.
	*  This Method deletes the filters based on filter_name for a particular win_name.
	*/

	public String deleteFilter(String userCode, String objName, String filterNameStr,UserInfoBean userInfo) throws RemoteException, ITMException {
		String retString = "";
		String delQry = "";
		Connection conn = null;
		PreparedStatement mPstmt = null;
		ResultSet rs = null;
		ArrayList name = null;
		try{
			ConnDriver conDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			conn = conDriver.getConnectDB(transDB);
			delQry= "DELETE FROM USER_FILTER_SETTING WHERE USER_ID = ? AND WIN_NAME = ? AND FILTER_NAME = ? ";
			if(filterNameStr != null && filterNameStr.length()>0)
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new ByteArrayInputStream(filterNameStr.getBytes()));
				NodeList nodeList = doc.getElementsByTagName("filter_name");
				Node nameNode = null;
				String filterName = null;
				int iCnt = 0;
				int noOfFilter = nodeList.getLength();
				if(noOfFilter >0 )
				{
					boolean isDeleted = false;
					// One statement is reused: user and window are bound once and kept across
					// executions, and only the filter name is rebound per element.
					mPstmt = conn.prepareStatement(delQry);
					mPstmt.setString(1,userCode);
					mPstmt.setString(2,"w_"+objName);
					for (iCnt = 0; iCnt < noOfFilter; iCnt++) 
					{
						nameNode = nodeList.item(iCnt);
						// filter_name elements with no text are skipped.
						if(nameNode != null && nameNode.getFirstChild() != null )
						{
							filterName = nameNode.getFirstChild().getNodeValue();
							mPstmt.setString(3,filterName);
							// execute returns true only when the first result is a ResultSet, so
							// for a DELETE the logged flag is not a count of removed rows.
							isDeleted = mPstmt.execute();
							BaseLogger.log("3",userInfo,null,filterName + " Filter deleted :" + isDeleted);
							// Committing after each delete means earlier filters stay deleted if a
							// later one fails. The rollback in the catch blocks covers only
							// uncommitted work.
							conn.commit();							
						}
					}
				}

			}
			if(mPstmt != null){
				mPstmt.close();
				mPstmt = null;
			}
			retString = "<Root><Detail>Success</Detail></Root>";
		} catch (ITMException itme) {
			BaseLogger.log("0",userInfo,null,"ITMException :ArgumentEJB :deleteFilter :==>");
			try{
				conn.rollback();
			}catch(Exception sqle)
			{
				throw new ITMException(sqle);
			}
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0",userInfo,null,"SQLException :ArgumentEJB :deleteFilter :==>" + ie );
			ie.printStackTrace();
			try{
				conn.rollback();
			}catch(Exception sqle)
			{
				throw new ITMException(sqle);
			}
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :ArgumentEJB :deleteFilter :==>" + e );
			throw new ITMException(e);
		} finally {
			try {
				if(conn != null){
					if(mPstmt != null){
						mPstmt.close();
						mPstmt = null;
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retString;
	}
	/**
	 * Returns one field of the stored form info for a form number by position: FORM_TYPE index 0,
	 * PARENT_KEY_COL index 1, SCR_FLAG index 2, FORM_NAME index 3. Any other property name, an
	 * unknown form number or a too-short entry gives "". Because String.split drops trailing empty
	 * fields, "T;key;Y;" has three parts and FORM_NAME gives "". Exceptions are printed and the
	 * value reached so far is returned.
	 */
	private String getObjPropValue(String formNo, String objPropName)
	{
		String value = "";
		try
		{
			// Form info per form number: type;parent key;scr flag;form name
			if(objFormInfoMap == null)
			{
				BaseLogger.log("3",null,null,objPropName+"= []");
				return "";
			}
			String objFromInfo = objFormInfoMap.get(formNo);
		   	if(objFromInfo != null)
			{
				// For "T;emp_code;Y;hdr", the parts are T, emp_code, Y and hdr, so FORM_NAME
				// returns "hdr".
				String strArr[] = objFromInfo.split(OBJ_INFO_SEPARATOR);
				if("FORM_TYPE".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 0) ? strArr[0] : "";
				}
				else if("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length>1) ? strArr[1] : "";
				}
				else if("SCR_FLAG".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length>2) ? strArr[2] : "";
				}
				else if("FORM_NAME".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length>3) ? strArr[3] : "";
				}
			}
			BaseLogger.log("3",null,null,objPropName+"= ["+value+"]");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
}
