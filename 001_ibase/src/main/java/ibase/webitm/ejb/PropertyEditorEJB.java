/*
 * Stateless bean behind a property editor: it lists transaction windows, resources and form titles
 * from the transaction database, and reads and writes per-form metadata XML and per-resource
 * properties files on disk. File names for metadata and properties are built the same way: the
 * OBJ_FORMS table is looked up by form number and window name, and the form name is used if found,
 * otherwise the raw form number. getResourcePath feeds both getResourceProperties and
 * saveResourceProperties, and both share the inverted "protect" flag convention, so values
 * round-trip between them. Failures are logged or printed and swallowed, so callers see an empty
 * list, null or false rather than an exception.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.MetadataPropertyParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

/**
 * Holds no fields, so each call opens and closes its own database connection through ConnDriver
 * and shares only the static paths in CommonConstants.
 */
@Stateless
public class PropertyEditorEJB implements PropertyEditorRemote {

	/**
	 * Reads every TRAN_WINDOW row from TRANSETUP in the database named by the user's transDB and
	 * returns the names with their prefix removed.
	 */
	@Override
	public List<String> getObjectNames(UserInfoBean userInfo) throws RemoteException, ITMException {
		List<String> objNames = new ArrayList<String>();
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";
		String transDB = "";

		try {
			BaseLogger.log("3", userInfo, null, "PropertyEditorEJB setting ibase home");

			// The static home directory is initialised lazily on first use so later path lookups
			// in CommonConstants have a base to resolve against.
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0) {
				CommonConstants.setIBASEHOME();
			}

			ConnDriver connDriver = null;
			connDriver = new ConnDriver();

			transDB = userInfo.getTransDB();
			connectionObject = connDriver.getConnectDB(transDB);

			sql = "SELECT TRAN_WINDOW FROM TRANSETUP";
			pstmtDescr = connectionObject.prepareStatement(sql);
			rs = pstmtDescr.executeQuery();
			while (rs.next()) {
				String tranName = rs.getString("TRAN_WINDOW");
				// Everything up to and including the first underscore is dropped, e.g. "w_sorder"
				// becomes "sorder"; names without an underscore are kept as they are.
				if (tranName.indexOf("_") != -1) {
					objNames.add(tranName.substring(tranName.indexOf("_") + 1));
				} else {
					objNames.add(tranName);
				}

			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			// Any failure, including a null TRAN_WINDOW value, ends the loop here, so the caller
			// gets whatever rows were collected before it rather than an exception.
			BaseLogger.log("0", userInfo, null, "Exception in PropertyEditorEJB  == >");
			e.printStackTrace();
		} finally {
			// The connection is closed whether or not the query succeeded; a failure while closing
			// is only logged.
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :PropertyEditorEJB :==>\n" + e.getMessage());
			}
		}

		return objNames;
	}

	/**
	 * Returns one map per RESOURCES row with keys "ID" (RES_ID) and "NAME" (SHORT_DESCR); on
	 * failure the list holds only the rows read before it.
	 */
	@Override
	public List<HashMap<String, String>> getResources(UserInfoBean userInfo) throws RemoteException, ITMException {
		List<HashMap<String, String>> resources = new ArrayList<HashMap<String, String>>();
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";
		String transDB = "";

		try {
			ConnDriver connDriver = null;
			connDriver = new ConnDriver();

			transDB = userInfo.getTransDB();
			connectionObject = connDriver.getConnectDB(transDB);

			sql = "SELECT RES_ID,SHORT_DESCR FROM RESOURCES";
			pstmtDescr = connectionObject.prepareStatement(sql);
			rs = pstmtDescr.executeQuery();
			while (rs.next()) {
				HashMap<String, String> resource = new HashMap<String, String>();
				resource.put("ID", rs.getString("RES_ID"));
				resource.put("NAME", rs.getString("SHORT_DESCR"));
				resources.add(resource);
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in PropertyEditorEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :PropertyEditorEJB :==>\n" + e.getMessage());
			}
		}

		return resources;
	}

	/**
	 * Resolves the metadata XML for a form under the deployed metadata folder and parses it with
	 * MetadataPropertyParser; returns null when the file is absent, lies outside that folder, or
	 * any step fails.
	 */
	@Override
	public LinkedHashMap<String, LinkedHashMap<String, String>> getMetadataProperties(String objName, String resourceId, String objContext,
			String pageContext, UserInfoBean userInfo) throws RemoteException, ITMException {
		LinkedHashMap<String, LinkedHashMap<String, String>> propertyMap = null;
		try {
			AppConnectParm appConn = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConn.getProperty());
			DBAccessEJB dbAccessEjb = new DBAccessEJB();
			String metadataFilePath = "";
			String formNo = objContext;
			// The condition is concatenated rather than bound, so quotes are doubled first; with
			// objContext "2" and objName "sorder" it reads FORM_NO ='2' AND WIN_NAME = 'w_sorder'.
			String condition = "FORM_NO ='" + escapeSql(formNo) + "' AND WIN_NAME = 'w_" + escapeSql(objName) + "'";
			String formName = checkNull(dbAccessEjb.getDBColumnValue("OBJ_FORMS", "FORM_NAME", condition, userInfo.getTransDB()));
			// A known form name replaces the form number in the file name: objName "sorder",
			// pageContext "1" and form name "header" give sorder1header.xml; with no form name
			// found it would be sorder12.xml for form "2".
			if (formName.length() > 0) {
				metadataFilePath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator
						+ "deploy" + File.separator + "ibase.ear" + File.separator + "metadata" + File.separator + objName + pageContext
						+ formName + ".xml";
			} else {
				metadataFilePath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator
						+ "deploy" + File.separator + "ibase.ear" + File.separator + "metadata" + File.separator + objName + pageContext
						+ objContext + ".xml";
			}

			File metadatafile = new File(metadataFilePath);
			File metadataFolder = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator
					+ "deploy" + File.separator + "ibase.ear" + File.separator + "metadata");
			// Comparing canonical paths keeps names containing ".." or similar from resolving to a
			// file outside the metadata folder.
			if (metadatafile != null && metadatafile.exists() && isInsideFolder(metadataFolder, metadatafile)) {
				MetadataPropertyParser mpp = new MetadataPropertyParser();
				propertyMap = mpp.parse(metadatafile);
			}
			dbAccessEjb = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return propertyMap;
	}

	/**
	 * Looks up the resource's folder, falling back to the configured profile path, and loads the
	 * matching properties file; returns null when the folder is not a directory, the file is
	 * missing or outside it, or an error occurs.
	 */
	@Override
	public HashMap<String, String> getResourceProperties(String objName, String resourceId, String objContext, String pageContext, String editor,
			UserInfoBean userInfoBean) throws RemoteException, ITMException {
		HashMap<String, String> resProperties = null;

		try {
			String resourcePath = getResourcePath(resourceId, userInfoBean);
			BaseLogger.log("3", null, null, "Resource Path:" + resourcePath);
			// A resource with no row, or a blank RES_PATH, uses the shared default profile folder.
			if (resourcePath == null || resourcePath.trim().equals("")) {
				resourcePath = CommonConstants.RESOURCE_PROFILE_PATH;
			}
			resourcePath = resourcePath.trim();
			File resfile = new File(resourcePath);
			if (resfile.isDirectory()) {
				AppConnectParm appConn = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConn.getProperty());
				DBAccessEJB dbAccessEjb = new DBAccessEJB();
				String propertiesFileName = "";
				String formNo = objContext;
				String condition = "FORM_NO ='" + escapeSql(formNo) + "' AND WIN_NAME = 'w_" + escapeSql(objName) + "'";
				String formName = checkNull(dbAccessEjb.getDBColumnValue("OBJ_FORMS", "FORM_NAME", condition, userInfoBean.getTransDB()));
				if (formName.length() > 0) {
					// The name joins objName and pageContext with an underscore, e.g.
					// sorder_1header.properties, unlike the metadata XML name which has no
					// underscore.
					propertiesFileName = resourcePath + File.separator + File.separator + objName + "_" + pageContext + formName + ".properties";
				} else {
					propertiesFileName = resourcePath + File.separator + objName + "_" + pageContext + objContext + ".properties";
				}
				BaseLogger.log("3", null, null, "popertiesFileName [" + propertiesFileName + "]");

				resfile = new File(propertiesFileName);
				if (resfile != null && resfile.exists() && isInsideFolder(new File(resourcePath), resfile)) {
					resProperties = readResourceProperties(resfile);
				}
				dbAccessEjb = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resProperties;
	}

	/**
	 * Loads the file with the configured encoding and copies every key into a plain map, inverting
	 * each "protect" value on the way.
	 */
	private HashMap<String, String> readResourceProperties(File resfile) throws Exception {
		HashMap<String, String> resProperties = new HashMap<String, String>();
		Properties pro = new Properties();
		// ISO-8859-8 is used only when no encoding is configured; saveResourceProperties picks the
		// same way so a file is read back with the encoding it was written in.
		String encoding = (CommonConstants.ENCODING != null && CommonConstants.ENCODING.length() != 0) ? CommonConstants.ENCODING : "ISO-8859-8";
		FileInputStream fis = new FileInputStream(resfile);
		try {
			pro.load(new InputStreamReader(fis, encoding));
		} finally {
			fis.close();
		}
		Set keySet = pro.keySet();
		Iterator i = keySet.iterator();
		String key = null;
		while (i.hasNext()) {

			key = i.next().toString();

			// Any key containing "protect" is flipped: a stored "0" is returned as "1" and any
			// other stored value as "0", matching the inversion applied when saving.
			if (key.contains("protect")) {
				String protectValue = pro.getProperty(key);
				if (protectValue.equalsIgnoreCase("0")) {
					resProperties.put(key, "1");
				} else {
					resProperties.put(key, "0");
				}
			} else {
				resProperties.put(key, pro.getProperty(key));
			}

		}
		return resProperties;
	}

	/**
	 * Returns the RES_PATH for the resource, or null when there is no matching row or the query
	 * fails; a null userInfo queries with an empty database name.
	 */
	private String getResourcePath(String resourceId, UserInfoBean userInfo) {
		String resourcePath = null;
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";

		try {
			String transDB = "";
			if (userInfo != null) {
				transDB = userInfo.getTransDB();
			}
			ConnDriver connDriver = null;
			connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB(transDB);

			sql = "SELECT RES_PATH FROM RESOURCES WHERE RES_ID =?";
			pstmtDescr = connectionObject.prepareStatement(sql);

			pstmtDescr.setString(1, resourceId);
			rs = pstmtDescr.executeQuery();

			// Only the first matching row is used if RES_ID is not unique.
			if (rs.next()) {
				resourcePath = rs.getString("RES_PATH");
			}

			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in PropertyEditorEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :PropertyEditorEJB :==>\n" + e.getMessage());
			}
		}

		return resourcePath;
	}

	/**
	 * Same as the UserInfoBean variant, but the user details arrive as a serialized string and are
	 * rebuilt into a UserInfoBean first.
	 */
	@Override
	public List<String> getObjectNames(String userInfoStr) throws RemoteException, ITMException {
		List<String> objNames = new ArrayList<String>();
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";

		try {
			BaseLogger.log("3", null, null, "PropertyEditorEJB setting ibase home");

			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0) {
				CommonConstants.setIBASEHOME();
			}

			UserInfoBean userInfoBean = new UserInfoBean(userInfoStr);
			String transDB = userInfoBean.getTransDB();

			ConnDriver connDriver = null;
			connDriver = new ConnDriver();

			connectionObject = connDriver.getConnectDB(transDB);

			sql = "SELECT TRAN_WINDOW FROM TRANSETUP";
			pstmtDescr = connectionObject.prepareStatement(sql);
			rs = pstmtDescr.executeQuery();
			while (rs.next()) {
				String tranName = rs.getString("TRAN_WINDOW");
				if (tranName.indexOf("_") != -1) {
					objNames.add(tranName.substring(tranName.indexOf("_") + 1));
				} else {
					objNames.add(tranName);
				}

			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PropertyEditorEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :PropertyEditorEJB :==>\n" + e.getMessage());
			}
		}

		return objNames;
	}

	/**
	 * Same result as the UserInfoBean variant, with user details rebuilt from the serialized
	 * string.
	 */
	@Override
	public List<HashMap<String, String>> getResources(String userInfoStr) throws RemoteException, ITMException {
		List<HashMap<String, String>> resources = new ArrayList<HashMap<String, String>>();
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";

		try {
			UserInfoBean userInfoBean = new UserInfoBean(userInfoStr);
			String transDB = userInfoBean.getTransDB();

			ConnDriver connDriver = null;
			connDriver = new ConnDriver();

			connectionObject = connDriver.getConnectDB(transDB);

			sql = "SELECT RES_ID,SHORT_DESCR FROM RESOURCES";
			pstmtDescr = connectionObject.prepareStatement(sql);
			rs = pstmtDescr.executeQuery();
			while (rs.next()) {
				HashMap<String, String> resource = new HashMap<String, String>();
				resource.put("ID", rs.getString("RES_ID"));
				resource.put("NAME", rs.getString("SHORT_DESCR"));
				resources.add(resource);
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PropertyEditorEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :PropertyEditorEJB :==>\n" + e.getMessage());
			}
		}

		return resources;
	}

	/**
	 * Returns the TITLE of each form of a window from OBJ_FORMS, ordered by FORM_NO converted to a
	 * number so that form "10" sorts after form "9".
	 */
	@Override
	public List<String> getObjContexts(String objName, String userInfoStr) throws RemoteException, ITMException {
		List<String> objContexts = new ArrayList<String>();
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";

		try {
			UserInfoBean userInfoBean = new UserInfoBean(userInfoStr);
			String transDB = userInfoBean.getTransDB();

			ConnDriver connDriver = null;
			connDriver = new ConnDriver();

			connectionObject = connDriver.getConnectDB(transDB);

			sql = "SELECT TITLE FROM OBJ_FORMS WHERE WIN_NAME = ? order by TO_NUMBER(FORM_NO)";
			pstmtDescr = connectionObject.prepareStatement(sql);
			// The "w_" prefix restores the stored window name, the same prefix getObjectNames
			// strips off.
			pstmtDescr.setString(1, "w_" + objName);
			rs = pstmtDescr.executeQuery();
			while (rs.next()) {
				objContexts.add(rs.getString("TITLE"));
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PropertyEditorEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :PropertyEditorEJB :==>\n" + e.getMessage());
			}
		}

		return objContexts;
	}

	/**
	 * Writes the editor's values to the resource's properties file, replacing its whole contents,
	 * and returns true only once the file is stored and closed.
	 */
	@Override
	public boolean saveResourceProperties(String objName, String resourceId, String objContext, String pageContext,
			HashMap<String, String> paramValueMap, UserInfoBean userInfo, String editor) throws RemoteException, ITMException {
		boolean isSaved = false;
		try {
			String resourcePath = getResourcePath(resourceId, userInfo);
			BaseLogger.log("3", userInfo, null, "Resource Path:" + resourcePath);
			if (resourcePath == null || resourcePath.trim().equals("")) {
				resourcePath = CommonConstants.RESOURCE_PROFILE_PATH;
			}
			resourcePath = resourcePath.trim();
			File resfile = new File(resourcePath);
			// The resource folder is created when missing so the write below has somewhere to go.
			if (!resfile.isDirectory()) {
				resfile.mkdirs();
			}
			Properties properties = new Properties();
			Set set = paramValueMap.keySet();
			String key = null;
			Iterator itr = set.iterator();

			while (itr.hasNext()) {

				key = (String) itr.next();
				String value = paramValueMap.get(key);
				// Protect values are stored inverted, e.g. an editor value "0" is saved as "1";
				// readResourceProperties flips it back to "0".
				if (key.contains("protect")) {
					if (value.equalsIgnoreCase("0")) {
						properties.setProperty(key, "1");
					} else {
						properties.setProperty(key, "0");
					}
				} else {
					// For page "1" of a form numbered above 1, each ColumnObject x position is
					// also written as a TextObject entry: "ColumnObject.qty.x" adds
					// "TextObject.qty_t.x" with the same value. A non-numeric objContext throws
					// here, so nothing is saved and false is returned.
					if (key.indexOf("ColumnObject") != -1 && key.indexOf(".x") != -1 && pageContext.equals("1")
							&& Integer.parseInt(objContext.trim()) > 1) {
						String fieldString = key.replace("ColumnObject", "TextObject");
						fieldString = fieldString.substring(0, fieldString.lastIndexOf(".x")) + "_t.x";
						properties.setProperty(fieldString, value);
					}
					properties.setProperty(key, value);
				}
			}

			AppConnectParm appConn = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConn.getProperty());
			DBAccessEJB dbAccessEjb = new DBAccessEJB();
			String propertiesFileName = "";
			String formNo = objContext;
			String condition = "FORM_NO ='" + escapeSql(formNo) + "' AND WIN_NAME = 'w_" + escapeSql(objName) + "'";
			String formName = checkNull(dbAccessEjb.getDBColumnValue("OBJ_FORMS", "FORM_NAME", condition, userInfo.getTransDB()));
			if (formName.length() > 0) {
				propertiesFileName = resourcePath + File.separator + objName + "_" + pageContext + formName + ".properties";
			} else {
				propertiesFileName = resourcePath + File.separator + objName + "_" + pageContext + objContext + ".properties";
			}

			// The check runs before the stream is opened, so a name that resolves outside the
			// folder never creates or truncates a file; the exception is caught below and false is
			// returned.
			if (!isInsideFolder(new File(resourcePath), new File(propertiesFileName))) {
				throw new IOException("Properties file is outside the resource folder [" + propertiesFileName + "]");
			}

			String encoding = (CommonConstants.ENCODING != null && CommonConstants.ENCODING.length() != 0) ? CommonConstants.ENCODING : "ISO-8859-8";
			BaseLogger.log("3", userInfo, null, "PropertyEditor saveResourceProperties encoding [" + encoding + "] popertiesFileName ["
					+ propertiesFileName + "]");
			// Opening the stream truncates any existing file, so keys missing from paramValueMap
			// are dropped from it.
			FileOutputStream fos = new FileOutputStream(propertiesFileName);
			try {
				properties.store(new OutputStreamWriter(fos, encoding), "");
			} finally {
				fos.close();
			}
			dbAccessEjb = null;
			isSaved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSaved;
	}

	/**
	 * Deletes cached form XML files for objName under the resource folder, limited to the folder
	 * named after the resource's profile or enterprise when one matches, otherwise across every
	 * entry there.
	 */
	@Override
	public boolean applyResourceProperties(String objName, String resourceId, String objContext, String pageContext,
			HashMap<String, String> paramValueMap, UserInfoBean userInfo, String editor) throws RemoteException, ITMException {
		boolean isDelete = false;
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";
		System.out.println("objName 06082022 -----" + objName);
		System.out.println("resourceId  -----" + resourceId);

		try {
			String profileId = "";
			String enterprise = "";
			String transDB = "";

			if (userInfo != null) {
				transDB = userInfo.getTransDB();
			}

			ConnDriver connDriver = null;

			connDriver = new ConnDriver();

			connectionObject = connDriver.getConnectDB(transDB);

			sql = "SELECT PROFILE_ID FROM PROFILE_RESOURCE WHERE RES_ID = ?";
			pstmtDescr = connectionObject.prepareStatement(sql);
			pstmtDescr.setString(1, resourceId);
			rs = pstmtDescr.executeQuery();
			// When several profiles use the resource, the last row returned wins.
			while (rs.next()) {
				profileId = rs.getString("PROFILE_ID");
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
			String dir = CommonConstants.JBOSSHOME + File.separator + "resource";

			File folder = new File(dir);
			System.out.println("Directory id -----" + dir);
			System.out.println("Profile id -----" + profileId);

			// The enterprise is looked up only when no profile was found, so a profile match
			// always takes precedence.
			if (profileId.length() == 0 || profileId.equals("") || profileId == null) {
				String sql1 = "SELECT ENTERPRISE FROM ENTERPRISE_RES_PACK WHERE RES_ID = ?";
				pstmtDescr = connectionObject.prepareStatement(sql1);
				pstmtDescr.setString(1, resourceId);
				rs = pstmtDescr.executeQuery();
				while (rs.next()) {
					enterprise = rs.getString("ENTERPRISE");

				}
				if (pstmtDescr != null) {
					pstmtDescr.close();
				}
			}

			System.out.println("enterprise id -----" + enterprise);
			// A missing resource folder makes list() return null, which throws here and ends the
			// call with false.
			int fileCount = folder.list().length;
			System.out.println("File Count:" + fileCount);
			System.out.println(" fList[]:::" + folder.listFiles());
			File fList[] = folder.listFiles();
			if (profileId.length() > 0 || enterprise.length() > 0) {

				for (File file : fList) {
					String fileName = file.getName().trim();
					System.out.println(" file[]:::" + fileName);
					System.out.println(" profileId[]:::" + profileId);
					System.out.println("fileName.equalsIgnore(profileId)" + fileName.equalsIgnoreCase(profileId));
					System.out.println("fileName.equalsIgnore(enterprise)" + fileName.equalsIgnoreCase(enterprise));
					System.out.println(" fileName[]:::" + fileName.trim().length());
					System.out.println(" profileId[]:::" + profileId.trim().length());
					System.out.println(" enterprise[]:::" + enterprise.trim().length());
					// Folder names are compared to the trimmed ids ignoring case, e.g. a folder
					// "PRF01" matches profile id "prf01 ".
					if (fileName.equalsIgnoreCase(profileId.trim()) || fileName.equalsIgnoreCase(enterprise.trim())) {
						System.out.println("ProfileId Found 07092022---");
						deleteDirectory(file, objName);
						isDelete = true;

					}
				}
			}

			System.out.println("07092022---" + isDelete);
			// With no matching folder, every entry in the resource folder is walked, and true is
			// returned as soon as there is at least one entry.
			if (isDelete == false) {
				System.out.println("Folder Not Found 07092022---");

				for (File file : fList) {
					System.out.println(" file.getName[]:::" + file.getName());
					deleteDirectory(file, objName);
					isDelete = true;
				}
			}

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in PropertyEditorEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :PropertyEditorEJB :==>\n" + e.getMessage());
			}
		}

		return isDelete;
	}

	/**
	 * Walks the folder tree depth first and deletes XML files whose names contain objName and
	 * continue with "1" or "2" after its length.
	 */
	@Override
	public void deleteDirectory(File file, String objName) {

		System.out.println("INside delete directory--------" + file);
		System.out.println("Insde directory--" + objName);

		File[] files = file.listFiles();
		// a plain file has no entries to walk
		if (files == null) {
			return;
		}

		for (File subfile : files) {

			// Subfolders are searched before the name check below.
			if (subfile.isDirectory()) {
				System.out.println(" File Count--" + subfile.list().length);
				System.out.println(" fList[]:::" + subfile.getName());
				deleteDirectory(subfile, objName);
			}
			if ((subfile.getName().endsWith(".xml")) && (subfile.getName().contains(objName))) {
				String fileName = subfile.getName();
				// The remainder is taken after the first objName.length() characters of the name:
				// for objName "sorder", "sorder1header.xml" leaves "1header.xml" and is deleted,
				// while "sorder3x.xml" leaves "3x.xml" and is kept.
				String tempFile = fileName.substring(objName.length());
				System.out.println("tempfile ::: " + tempFile);

				System.out.println("Your File is XML  .[" + subfile.getName() + "]");
				System.out.println("Your File is ObjName  .[" + objName + "]");
				if (tempFile.startsWith("1") || tempFile.startsWith("2")) {

					System.out.println("Your File is Deleted  .[" + fileName + "]");
					subfile.delete();
				}
			}
		}
	}

	/**
	 * True only when target resolves to a path strictly beneath base after both are made
	 * canonical.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling with a longer name from passing: base "/res/meta"
		// gives prefix "/res/meta/", so "/res/metadata2/a.xml" is rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Treats null, "null" and "undefined" (in any case) as empty and trims everything else, so
	 * callers can test length() without a null check.
	 */
	private static String checkNull(String input) {

		if ((input == null) || ("null".equalsIgnoreCase(input)) || ("undefined".equalsIgnoreCase(input))) {
			input = "";
		}

		return input.trim();
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// A null value becomes the four letters null rather than failing.
		return String.valueOf(value).replace("'", "''");
	}

}
