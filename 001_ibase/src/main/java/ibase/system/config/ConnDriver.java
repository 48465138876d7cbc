/*
 * Obtains JDBC connections and keeps per-file connection settings. Each getConnectDB overload
 * hands the request to ConnDriverResource when the static IS_JDK_6 flag is set, and to
 * ConnDriverJCA otherwise. It keeps the result in the instance field and tags it with a database
 * kind (ORACLE, MYSQL, MSSQL, DB2) read from its URL. Settings are parsed from Driver XML files in
 * the setting directory into ConnParams objects in the shared CommonConstants.connParamsMap:
 * either all at once by setConnParams(), or one file at a time when setDatabaseVariable misses the
 * map, which then copies the entry into the protected fields. getJavaVersion must run before the
 * first connection request, because IS_JDK_6 stays false until it does.
 */
package ibase.system.config;

import ibase.system.config.jca.ConnDriverJCA;
import ibase.system.config.resource.ConnDriverResource;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import oracle.jdbc.OracleConnection;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnDriver 
{
	protected boolean database = false;
	/**
	 * Of these flags, only isPool is assigned in this class, by setDatabaseVariable from the
	 * cached ConnParams.
	 */
	protected boolean isPool = false;
	protected boolean dataSourceName = false;
	protected boolean drvName = false;
	protected boolean drvURL = false;
	protected boolean logId = false;
	protected boolean logPassWord = false;
	protected boolean autocommit = false;
	/**
	 * These strings stay empty until setDatabaseVariable finds a ConnParams entry, and keep their
	 * previous values when it finds none.
	 */
	protected String data_source_name = "";
	protected String driver_name = "";
	protected String driver_url = "" ;
	protected String database_username = "";
	protected String database_password =  "" ;
	protected String database_autocommit =  "" ;

	/**
	 * Set by setDatabaseVariable to the map key it was given, such as a Driver file name without
	 * ".xml".
	 */
	protected String dataSourceFileName = null;
	protected boolean data_pstmtSupported = false;
	
	/** True when the Java specification version is below 1.8; connections are
	* then obtained through ConnDriverResource instead of ConnDriverJCA.
	*/
	protected static boolean IS_JDK_6 = false;

	/**
	 * Holds the connection from the most recent getConnectDB call on this instance; each call
	 * replaces it.
	 */
	Connection connection = null;
	/**
	 * Set only by getOracleConnection; getConnectDB leaves it untouched.
	 */
	OracleConnection oracleConnection=null;

	/**
	 * Empty until setDBName(Connection) recognises a URL; an unrecognised URL leaves the previous
	 * value in place.
	 */
	private String DBName = "";

	public String getDBName()
	{
		return DBName;
	}

	public void setDBName(String DBName)
	{
		this.DBName = DBName;
	}

	/** Reads the Java specification version and sets IS_JDK_6 accordingly,
	* so that the driver used for getting connections depends on the JDK version.
	*/
    public static void getJavaVersion()
    {
        String javaSpecVersion 		= "";        

        javaSpecVersion = System.getProperty("java.specification.version");

		BaseLogger.log("2",null,null,
			"Java Specification Version[" + javaSpecVersion + "]");

        // The specification version is parsed as a double, so "1.7" gives 1.7 and sets the flag,
        // while "1.8" gives 1.8 and "11" gives 11.0, and both leave it unset.
        double javaVersion = Double.valueOf(javaSpecVersion).doubleValue();

		BaseLogger.log("2",null,null,
			"javaVersion[" + javaVersion + "]");

		// Java versions below 1.8 use the resource based driver.
        if(javaVersion < 1.8)
        {
            // This method only ever sets the flag to true, so a later call cannot switch the
            // choice back to ConnDriverJCA.
            IS_JDK_6 = true;
        }
    }
	// End Method getJavaVersion ()

	public ConnDriver()
	{
	}

	/**
	 * get the connection to the database
	 */
	public Connection getConnectDB() throws Exception
	{
		// IS_JDK_6 is false by default, so the ConnDriverJCA branch is taken unless getJavaVersion
		// has set it.
		if(IS_JDK_6)
		{
			ConnDriverResource connDriverGA = new ConnDriverResource();
			connection = connDriverGA.getConnectDB();
		}
		else
		{
			ConnDriverJCA connDriverWF = new ConnDriverJCA();
			connection = connDriverWF.getConnectDB();
		}
		// setDBName catches only SQLException, so a null connection from the delegate fails here
		// with a NullPointerException instead of being returned.
		setDBName(connection);
		return connection;
	}

	public Connection getConnectDB(String dataPropFileName) throws Exception
	{
		UserInfoBean userInfoBean = new UserInfoBean();
		// The file name becomes the bean's transaction database, so this overload follows the same
		// delegate path as getConnectDB(UserInfoBean).
		userInfoBean.setTransDB(dataPropFileName);
		if(IS_JDK_6)
		{
			ConnDriverResource connDriverGA = new ConnDriverResource();
			connection = connDriverGA.getConnectDB(userInfoBean);
		}
		else
		{
			ConnDriverJCA connDriverWF = new ConnDriverJCA();
			connection = connDriverWF.getConnectDB(userInfoBean);
		}
		setDBName(connection);
		return connection;
	}

	/** get the connection to the database
	* @param dataPropFileName gives the information to connect to the db
	* @return a database connection
	*/
	public Connection getConnectDB(String dataPropFileName, int logLevel) throws Exception
	{
		if(IS_JDK_6)
		{
			ConnDriverResource connDriverGA = new ConnDriverResource();
			connection = connDriverGA.getConnectDB(dataPropFileName,logLevel);
		}
		else
		{
			ConnDriverJCA connDriverWF = new ConnDriverJCA();
			connection = connDriverWF.getConnectDB(dataPropFileName,logLevel);
		}
		setDBName(connection);
		return connection;
	}

	/** get the connection to the database
	* @param dataPropFileName gives the information to connect to the db
	* @return a database connection
	*/
	public Connection getConnectDB(String dataPropFileName, boolean isInMemory) throws Exception
	{
		if(IS_JDK_6)
		{
			ConnDriverResource connDriverGA = new ConnDriverResource();
			connection = connDriverGA.getConnectDB(dataPropFileName,isInMemory);
		}
		else
		{
			ConnDriverJCA connDriverWF = new ConnDriverJCA();
			connection = connDriverWF.getConnectDB(dataPropFileName,isInMemory);
		}
		setDBName(connection);
		return connection;
	}

	/** get the connection to the database
	* @param dbPropFileName gives the information to connect to the db
	* @param xlsFileName Excel File Name which has the function config params
	* @return a database connection
	*/
	public Connection getConnectDB(String dbPropFileName ,  String xlsFileName) throws Exception
	{
		if(IS_JDK_6)
		{
			ConnDriverResource connDriverGA = new ConnDriverResource();
			connection =  connDriverGA.getConnectDB(dbPropFileName, xlsFileName);
		}
		else
		{
			ConnDriverJCA connDriverWF = new ConnDriverJCA();
			connection =  connDriverWF.getConnectDB(dbPropFileName,xlsFileName);
		}
		setDBName(connection);
		return connection;
	}

	/** get an Oracle connection to the database
	* @param dataPropFileName gives the information to connect to the db
	* @return an Oracle database connection
	*/
	public OracleConnection getOracleConnection(String dataPropFileName) throws Exception
	{
		if(IS_JDK_6)
		{
			ConnDriverResource connDriverGA = new ConnDriverResource();
			oracleConnection =  connDriverGA.getOracleConnection(dataPropFileName);
		}
		else
		{
			ConnDriverJCA connDriverWF = new ConnDriverJCA();
			oracleConnection =  connDriverWF.getOracleConnection(dataPropFileName);
		}	
		
		// Unlike the getConnectDB overloads, this does not call setDBName, so DBName is left as it
		// was.
		return oracleConnection;
	}

	  protected static String readPasswordFromFile(String ipwFile)
		{
			//ipwFile = file name
			String pass = "";
			try
			{
				// For example, an APPLICATION_CONTEXT of "/app" and an ipwFile of "db" give
				// "/app/setting/db.ipw".
				String fileName = CommonConstants.APPLICATION_CONTEXT + File.separator+"setting" +File.separator + ipwFile + ".ipw";
				BaseLogger.log("3",null,null,"readPasswordFromFile : fileName [" + fileName + "]");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				FileInputStream isr = new FileInputStream(fileName);
				StringBuffer sb = new StringBuffer();
				int i = -1;
				// Copies the whole file one byte at a time into the buffer before any decoding, so
				// multi-byte characters are not split.
				while ((i = isr.read()) != -1)
					baos.write(i);

				// The text is returned exactly as decoded; this method does not pass it through
				// decrypt.
				pass = baos.toString(CommonConstants.ENCODING);
				baos.close();
				isr.close();
			}
			catch(Exception e)
			{
				// Any failure, such as a missing file, is only logged, and the caller receives an
				// empty string.
				BaseLogger.log("0",null,null,"Exception: ConnDriver: readPasswordFromFile(String):==>\n" + e.getMessage());
			}
			return pass;
		}
		// End Method readPasswordFromFile(String)

		protected static String decrypt(String as_passwd)
		{
			String ls_return = "";
			try
			{
				// A null argument throws here, is caught below, and yields an empty string.
				int li_len = as_passwd.length();
				int li_Seed, li_seedcount, li_count,li_passAsc;

				li_seedcount = 1;

				// Input is consumed in pairs: the first character carries the value and the second
				// carries a seed, so each pair yields one output character.
				for(li_count = 0; li_count <li_len; li_count+=2)
				{
					// Worked pair with offset 1: characters with codes 100 and 3 give seed 3-1=2,
					// then value 100-1=99, then 99-2=97, so the output character has code 97.
					li_Seed = ((int)as_passwd.charAt(li_count+1)) - li_seedcount;

					li_passAsc = ((int)as_passwd.charAt(li_count)) - li_seedcount;

					li_passAsc = li_passAsc - li_Seed;

					ls_return += (char)li_passAsc;

					// The offset grows by one per pair, so an identical pair decodes differently
					// at different positions; the second pair subtracts 2 from each code.
					li_seedcount++;
				}
			}
			catch(Exception e)
			{
				// An odd-length input makes the last pair read past the end; the exception is
				// logged and the characters decoded so far are returned.
				BaseLogger.log("0",null,null,"Exception: ConnDriver: decrypt(String):==>\n" + e.getMessage());
			}
			return ls_return;
		}
	//End Method decrypt(String)

	/**
	 * Reads every Driver*.xml file in the setting directory and stores the
	 * connection definition found in it in CommonConstants.connParamsMap, keyed
	 * by the file name without extension. A definition looks like:
	 *   <DATABASE isPool='true'>
		<DATASOURCENAME>java:MyDataSource</DATASOURCENAME>
		<AUTOCOMMIT>true</AUTOCOMMIT>
		<PREPAREDSTMT_SUPP>true</PREPAREDSTMT_SUPP>
		</DATABASE>
	 */	
	public static void setConnParams()
	{
		String dirPath = "";
		if(CommonConstants.APPLICATION_CONTEXT != null)
		{
			dirPath = CommonConstants.APPLICATION_CONTEXT;
			// Adds a separator only when one is missing, so a context ending in a separator does
			// not produce a doubled one.
			if (!dirPath.endsWith(File.separator))
			{
				dirPath += File.separator;
			}
			dirPath += "setting";
		}
		else
		{
			// Used only when APPLICATION_CONTEXT is null; the path is built from JBOSSHOME
			// instead.
			dirPath = CommonConstants.JBOSSHOME + File.separator +"server" + File.separator + "default" + File.separator +
			"deploy" + File.separator + "ibase.ear" + File.separator +"ibase.war" + File.separator + "setting";
		}		
		
		File settingDir = null;
		File xmlFile = null;	
		String fileName = "";
		String[] extensions = new String[] { "xml" };
		Iterator iterator = null;
		
		try
		{	
			settingDir = new File(dirPath);
			BaseLogger.log("3",null,null,"Setting Connection Params .............settingDir[" + settingDir +"]");
			if (settingDir != null)
			{
				// Not recursive, so only .xml files directly inside the setting directory are
				// visited.
				iterator = FileUtils.iterateFiles(settingDir, extensions, false); 
				while (iterator.hasNext())
				{
					Object fileObj = iterator.next();
					if(fileObj instanceof File)
					{
						xmlFile = (File)fileObj;
						fileName = xmlFile.getName();
						// The prefix test is case sensitive, so "driverX.xml" is skipped.
						if(fileName!=null && fileName.startsWith("Driver"))
						{	
							// Keeps the text before the first dot: "DriverAppl.xml" gives
							// "DriverAppl", and "Driver.v2.xml" gives "Driver".
							fileName = fileName.substring(0, fileName.indexOf("."));
							BaseLogger.log("3",null,null,"File name : "+ fileName);
							if (E12GenericUtility.checkNull(fileName).length() > 0)
							{
								// A read failure here jumps to the outer catch and ends the loop;
								// entries already stored stay in the map.
								String connXmlString = FileUtils.readFileToString(xmlFile);
								ConnParams connParams = createConnParams(connXmlString);
								BaseLogger.log("3",null,null, " setConnParams fileName  :" +fileName + 
										" \n connParams " + connParams);
								// A key that is already present is overwritten, so two files
								// sharing the text before their first dot leave only the one read
								// last.
								CommonConstants.connParamsMap.put(fileName, connParams);
							}
						}
					}
				}
			}
			BaseLogger.log("3",null,null, " connParamsMap :\n" + CommonConstants.connParamsMap.size());
		}
		catch(Throwable e)
		{		
			// Throwable is caught so that no error escapes to the caller; the map keeps whatever
			// was stored before the failure.
			BaseLogger.log("0",null,null,"Exception in CommonConstants.setConnParams ["+ e.getMessage()+"]");
			e.printStackTrace();
		}
	}
	/**
	 * Parses the supplied XML String and creates the ConnParams
	 * @param connXmlString
	 * @return connParams
	 */
	protected static ConnParams createConnParams(String connXmlString)
	{
		ConnParams connParams = new ConnParams();		
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document dbDoc = genericUtility.parseString(connXmlString);
			NodeList dbNodes = dbDoc.getElementsByTagName("DATABASE");
			// Only the first DATABASE element is read; with none, a ConnParams holding its
			// defaults is returned.
			Node dbNode = dbNodes.item(0);
			if(dbNode != null)
			{
				if(dbNode.hasChildNodes())
				{
					NodeList dbChildNodes = dbNode.getChildNodes();
					int len = dbChildNodes.getLength();
					// Whitespace text nodes between elements have the name "#text", match no tag
					// below and are ignored, as are unknown tags; a repeated tag overwrites the
					// earlier value.
					for(int cntr = 0; cntr < len; cntr++)
					{
						Node childNode = dbChildNodes.item(cntr);
						if(childNode != null)
						{
							String nodeName = childNode.getNodeName();
							String nodeValue = "";
							// Takes the element's first child, normally its text; for an empty
							// element such as <LOGID/>, the element's own node value is used
							// instead, which DOM defines as null for elements.
							if(childNode.getFirstChild() != null)
							{
								nodeValue = childNode.getFirstChild().getNodeValue();
							}
							else
							{
								nodeValue = childNode.getNodeValue();
							}
							if("DATASOURCENAME".equalsIgnoreCase(nodeName))
							{
								connParams.setDataSourceName(nodeValue);
							}
							else if("DRIVERNAME".equalsIgnoreCase(nodeName))
							{
								connParams.setDriverName(nodeValue);
							}
							else if("DRIVERURL".equalsIgnoreCase(nodeName))
							{
								connParams.setDriverUrl(nodeValue);
							}
							else if("LOGID".equalsIgnoreCase(nodeName))
							{
								connParams.setDatabaseUsername(nodeValue);
							}
							else if("LOGPASSWORD".equalsIgnoreCase(nodeName))
							{
								connParams.setDatabasePassword(nodeValue);
							}
							else if("AUTOCOMMIT".equalsIgnoreCase(nodeName))
							{
								// Boolean.valueOf gives true only for "true" in any letter case;
								// "yes", " true" or null give false.
								connParams.setAutoCommit(Boolean.valueOf(nodeValue).booleanValue());
							}
							else if("PREPAREDSTMT_SUPP".equalsIgnoreCase(nodeName))
							{
								connParams.setPreparedStmtSupported(Boolean.valueOf(nodeValue).booleanValue());
							}
						}
					}
				}
				if(dbNode.hasAttributes())
				{
					// isPool comes from an attribute, not a child element, so it is read
					// separately after the children.
					Node isPoolNode = dbNode.getAttributes().getNamedItem("isPool");  
					if(isPoolNode != null)
					{
						String attribValue = isPoolNode.getNodeValue();						
						connParams.setPool(Boolean.valueOf(attribValue).booleanValue());
					}
				}
			}
		}
		catch(Exception e)
		{	
			// A parse error is only logged; the ConnParams returned keeps whatever was set before
			// the failure.
			BaseLogger.log("0",null,null,"Exception in CommonConstants.createConnParams :\n" + e.getMessage());
		}
		return connParams;
	}
	
	public void setDatabaseVariable(String xmlFile)throws Exception 
	{			
		try
		{
			dataSourceFileName = xmlFile;
			// The key is the file name without extension, such as "DriverAppl", matching the keys
			// stored by setConnParams.
			ConnParams connParams = CommonConstants.connParamsMap.get(xmlFile);
			if (connParams != null)
			{
				data_source_name  = connParams.getDataSourceName();
				driver_name       = connParams.getDriverName();
				driver_url        = connParams.getDriverUrl();
				database_username = connParams.getDatabaseUsername();
				database_password = connParams.getDatabasePassword();
				// The flag is kept as text, "true" or "false".
				database_autocommit = String.valueOf(connParams.isAutoCommit());
				isPool = connParams.isPool();
				data_pstmtSupported = connParams.isPreparedStmtSupported();
			}
			else
			{
				// On a miss, the named file is read and cached, then the map is queried again.
				setConnParams(xmlFile); //Not in the map yet, so load the params from this file in the setting folder
				connParams = CommonConstants.connParamsMap.get(xmlFile);
				if (connParams != null)
				{
					data_source_name  = connParams.getDataSourceName();
					driver_name       = connParams.getDriverName();
					driver_url        = connParams.getDriverUrl();
					database_username = connParams.getDatabaseUsername();
					database_password = connParams.getDatabasePassword();
					database_autocommit = String.valueOf(connParams.isAutoCommit());
					isPool = connParams.isPool();
					data_pstmtSupported = connParams.isPreparedStmtSupported();
				}
				else
				{
					// No fields are changed in this case, so values from an earlier call remain.
					BaseLogger.log("3",null,null,"No Connection Params found as well as no Connection file found.............for ["+xmlFile + "]");
				}
			}	
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception: ConnDriver: setDatabaseVariable(String): ==>Generic Exception\n" + e);
			e.printStackTrace();
			// Failures are logged and rethrown to the caller, unlike the parsing methods, which
			// swallow their errors.
			throw e;
		}
		//End catch Exception e
	}// end method setDataBaseVariable

	/**
	 * Loads one named file, <setting dir>/<xmlFile>.xml, and caches its ConnParams under xmlFile
	 * without requiring the "Driver" prefix; any failure, such as a missing file, is logged and
	 * nothing is cached.
	 */
	private void setConnParams(String xmlFile)  // based on xml File name
	{
		BaseLogger.log("2",null,null,"Setting Connection Params with xmlfile .............");
		String dirPath = "";
		if(CommonConstants.APPLICATION_CONTEXT != null)
		{
			dirPath = CommonConstants.APPLICATION_CONTEXT + File.separator+"setting";
		}
		else
		{
			dirPath = CommonConstants.JBOSSHOME + File.separator +"server" + File.separator + "default" + File.separator +
			"deploy" + File.separator + "ibase.ear" + File.separator +"ibase.war" + File.separator + "setting";
		}
		
		BaseLogger.log("2",null,null,"Setting Connection Params with xmlfile .............["+dirPath+"]");
		File xmlFileObj = null;
		try
		{
			xmlFileObj = new File(dirPath+File.separator+xmlFile+".xml");
			if(xmlFileObj != null)
			{
				BaseLogger.log("3",null,null,"File name : "+ xmlFile);
				// A missing file throws here, so the put below is skipped and the caller's second
				// lookup finds nothing.
				String connXmlString = FileUtils.readFileToString(xmlFileObj);				
				ConnParams connParams = createConnParams(connXmlString);					
				CommonConstants.connParamsMap.put(xmlFile, connParams);				
			}
			BaseLogger.log("3",null,null, " connParamsMap :\n" + CommonConstants.connParamsMap.size());
		}
		catch(Throwable e)
		{		
			BaseLogger.log("0",null,null,"Exception in CommonConstants.setConnParams with xmlfile ["+ e.getMessage()+"]");
			e.printStackTrace();
		}
	}
	
	/**
	 * get the connection to the database
	 * @param userInfoBean is a bean  which must give the information to connect to the db.
	 */
	public Connection getConnectDB(UserInfoBean userInfoBean) throws Exception
	{
		if(IS_JDK_6)
		{
			ConnDriverResource connDriverGA = new ConnDriverResource();
			connection = connDriverGA.getConnectDB(userInfoBean);
		}
		else
		{
			ConnDriverJCA connDriverWF = new ConnDriverJCA();
			connection = connDriverWF.getConnectDB(userInfoBean);
		}
		setDBName(connection);
		return connection;
	}

	public void setDBName(Connection connection) throws ITMException
	{
		try
		{
			// Matching is done on the lowercased URL, so "jdbc:Oracle:thin:@h:1521:x" is
			// recognised as ORACLE.
			String connectionURL = E12GenericUtility.checkNull(connection.getMetaData().getURL()).toLowerCase();
			if(connectionURL.indexOf("oracle") != -1)
			{
				setDBName("ORACLE");
			}
			else if(connectionURL.indexOf("mysql") != -1)
			{
				setDBName("MYSQL");
			}
			else if(connectionURL.indexOf("mssql") != -1)
			{
				setDBName("MSSQL");
			}
			else if(connectionURL.indexOf("db2") != -1)
			{
				setDBName("DB2");
			}
		}
		catch(SQLException e)
		{
			BaseLogger.log("0",null,null,"ConnDriver.setDBName()  SQLException : ["+E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		}
	}

	/**
	 * Uses the same matching order as setDBName(Connection), but returns "" for an unrecognised
	 * URL and leaves the DBName field untouched.
	 */
	public String getDBName(Connection connection) throws ITMException
	{
		String dbName = "";
		try
		{
			String connectionURL = E12GenericUtility.checkNull(connection.getMetaData().getURL()).toLowerCase();
			if(connectionURL.indexOf("oracle") != -1)
			{
				dbName = "ORACLE";
			}
			else if(connectionURL.indexOf("mysql") != -1)
			{
				dbName = "MYSQL";
			}
			else if(connectionURL.indexOf("mssql") != -1)
			{
				dbName = "MSSQL";
			}
			else if(connectionURL.indexOf("db2") != -1)
			{
				dbName = "DB2";
			}
		}
		catch(SQLException e)
		{
			BaseLogger.log("0",null,null,"ConnDriver.getDBName()  SQLException : ["+E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		}
		return dbName;
	}

	/** Closes what a JDBC call opened (any of them may be null); a failure to close is logged, not thrown. */
	public static void close(ResultSet rs, Statement stmt, Connection conn)
	{
		try
		{
			// The result set and statement are closed before the connection they depend on.
			if (rs != null)
			{
				rs.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
			if (conn != null)
			{
				conn.close();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ConnDriver :close :==>" + e.getMessage());
		}
	}

	/** Rolls back the open transaction of conn (null: nothing); a failure is logged, not thrown. */
	public static void rollback(Connection conn)
	{
		try
		{
			if (conn != null)
			{
				conn.rollback();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ConnDriver :rollback :==>" + e.getMessage());
		}
	}
}
// end Class ConnDriver
