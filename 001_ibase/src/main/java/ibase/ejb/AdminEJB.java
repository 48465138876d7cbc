/*
 * Stateless session bean that reads and saves a database connection settings file, Driver.xml,
 * kept in the "setting" folder under the application context. setDBConnection takes the connection
 * parameters as XML and parses them. It opens a JDBC connection with them and checks the given
 * application user against the USERS table over that connection. For any action other than TEST,
 * it then writes the parameters to Driver.xml once that check passes. getDBConnection returns the
 * file's current text. Apart from the injected session context, no field holds request data; each
 * call opens and closes its own reader, connection, statement and writer.
 */
package ibase.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.ejb.CreateException;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Session Bean implementation class AdminEJB
 */
@Stateless
public class AdminEJB implements AdminRemote, AdminLocal {
    /**
     * Injected by the container; no method in this class reads it.
     */
    @Resource
    private SessionContext cSessionContext;

    public void ejbCreate() throws RemoteException, CreateException {
        BaseLogger.log("1", null, null, "AdminEJB Created...");
    }

    public void ejbRemove() {

    }

    public void ejbActivate() {

    }

    public void ejbPassivate() {

    }

    /*************************************************************************
     *  This EJB is written for Database Configuration
     *	by adding JDBC Driver, url, Username, Password.
     *	The parameters are tested and, depending on the action,
     *	written to the Driver.xml settings file.
     *
     **************************************************************************/
    @Override
    public String setDBConnection(String dbParamString) throws RemoteException, Exception {
        // Returns "success", the failure message from testConnection, or null when parsing or the
        // test throws.
        return setDBConnectionAction(dbParamString);
    }

    @Override
    public String getDBConnection() throws RemoteException, Exception {
        return getDBConnectionAction();
    }

    /*************************************************************************
     * Method returns the content of the connection driver XML file
     * as a String
     */
    private String getDBConnectionAction() {
        // Must match the path writeDBSettings writes to, so that a read returns the last saved
        // settings.
        String driverFile = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "Driver.xml";
        String data = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the file one character at a time until read returns -1 at end of file.
            InputStreamReader isr = new InputStreamReader(new FileInputStream(driverFile));
            int i = -1;
            while ((i = isr.read()) != -1) {
                baos.write(i);
            }
            data = baos.toString();
            baos.close();
            isr.close();
            return data;
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception: AdminEJB: getDBSettings:" + e);
            e.printStackTrace();
        }
        // On any failure, such as the file not existing yet, the caller gets the empty string
        // rather than null.
        return data;
    }

    /*************************************************************************
     * Method to test the connection parameter and writes the setting in file system
     * if test succeeded, also for parameters sent as already tested
     */
    private String setDBConnectionAction(String dbParamString) {
        // Stays null when anything throws before a branch assigns it; that null is what the caller
        // receives.
        String status = null;
        String success = "success";
        String action = "";
        String dbProvider = "";
        String dbDriver = "";
        String dbUserName = "";
        String dbPassword = "";
        String itmUserName = "";
        String itmPassword = "";
        String logInSite = "";
        String dbURL = "";
        Document dom = null;
        NodeList nodeList = null;
        Node node = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With DOCTYPE declarations disallowed, parse rejects any request that carries one, so
            // no entity definitions from the request are processed.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(new ByteArrayInputStream(dbParamString.getBytes()));
            // Only the first element with this exact tag name (matched case-sensitively) is read.
            // If it is absent, item(0) returns null, the next line throws, and the outer catch
            // makes the method return null.
            nodeList = dom.getElementsByTagName("CONNTECTIONPARAMS");

            node = nodeList.item(0);
            nodeList = node.getChildNodes();

            // Child tag names are compared case-insensitively, and a repeated tag overwrites the
            // earlier value. Whitespace text nodes between elements match no name and are skipped.
            // An empty element such as <LOGID/> has no first child, so reading its value throws.
            // LOGPASSWORD is the exception: when empty, it becomes "".
            for (int i = 0; i < nodeList.getLength(); i++) {

                node = nodeList.item(i);
                if (node != null) {
                    if (node.getNodeName().equalsIgnoreCase("ACTION")) {
                        action = node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("DATASOURCENAME")) {
                        dbProvider = node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("DRIVERNAME")) {
                        dbDriver = node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("DRIVERURL")) {
                        dbURL = node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("LOGID")) {
                        dbUserName = node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("LOGPASSWORD")) {
                        dbPassword = node.getFirstChild() == null ? "" : node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("ITMUSERNAME")) {
                        itmUserName = node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("ITMPASSWORD")) {
                        itmPassword = node.getFirstChild().getNodeValue();
                    } else if (node.getNodeName().equalsIgnoreCase("LOGINSITE")) {
                        logInSite = node.getFirstChild().getNodeValue();
                    }
                }
            }
            // A missing ACTION leaves action as "", which falls through to the final else branch.
            // TEST only checks the parameters and never writes the file.
            if (action.trim().equalsIgnoreCase("TEST")) {
                // An ITMException from a SQL error escapes to the outer catch, so the caller gets
                // null instead of a message.
                status = testConnection(dbDriver, dbURL, dbUserName, dbPassword, itmUserName, itmPassword, logInSite);
                return status;
            } else if (action.trim().equalsIgnoreCase("TESTED")) {
                status = testConnection(dbDriver, dbURL, dbUserName, dbPassword, itmUserName, itmPassword, logInSite);
                if (status.equalsIgnoreCase("success")) {
                    if (writeDBSettings(dbProvider, dbDriver, dbURL, dbUserName, dbPassword)) {

                    }
                    status = success;
                }
                return status;
            } else {
                status = testConnection(dbDriver, dbURL, dbUserName, dbPassword, itmUserName, itmPassword, logInSite);
                if (status.equalsIgnoreCase("success")) {
                    if (writeDBSettings(dbProvider, dbDriver, dbURL, dbUserName, dbPassword)) {

                    }
                    status = success;
                }
                return status;
            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception: AdminEJB: setDBConnectionAction: ");
            e.printStackTrace();
        }
        return status;
    }

    /***********************************************************************
     * Method to test connection parameter
     *
     */
    private String testConnection(String dbDriver, String dbURL, String dbUserName, String dbPassword,
            String itmUserName, String itmPassword, String logInSite)
            throws ITMException {
        // Default failure text; it is replaced only when both the connection and the
        // authentication succeed.
        String status = "Could not connect to Database!";
        Connection conn = null;
        BaseLogger.log("2", null, null, ".........Testing Parameters.........");
        try {
            // getDriver throws SQLException when no registered driver accepts the URL; the catch
            // below rethrows that as ITMException.
            Driver driver = DriverManager.getDriver(dbURL);
            BaseLogger.log("3", null, null, driver.getClass().getName());

            if (driver != null) {
                // The registered driver that accepts the URL must have exactly the class name
                // given in DRIVERNAME. For example, a URL taken by one driver while DRIVERNAME
                // names another class fails here without connecting.
                if (!driver.getClass().getName().equals(dbDriver)) {
                    BaseLogger.log("3", null, null, "Invalid Driver or Connection Parameter!");
                    return status;
                }
            } else {
                Class.forName(dbDriver);
            }
            // Wrong credentials or an unreachable host raise SQLException, which leaves this
            // method as ITMException rather than as a status message.
            conn = DriverManager.getConnection(dbURL, dbUserName, dbPassword);
            if (conn != null) {
                if (authenticate(itmUserName, itmPassword, logInSite, conn)) {
                    status = "success";
                }
            }

        } //end try
        catch (ExceptionInInitializerError eie) {

            // Errors while loading a driver class are only logged and end with the default failure
            // message, unlike SQL errors, which are rethrown.
            BaseLogger.log("0", null, null, eie.getMessage());

        } catch (LinkageError le) {

            BaseLogger.log("0", null, null, le.getMessage());

        } catch (ClassNotFoundException cfe) {

            BaseLogger.log("0", null, null, "Driver Not Found!: " + cfe.getMessage());

        } catch (SQLException se) {

            BaseLogger.log("0", null, null, se.getMessage());
            se.printStackTrace();
            // Wrapping the error lets setDBConnectionAction's catch handle it, and there it
            // becomes a null result.
            throw new ITMException(se);

        } finally {

            try {
                // The connection serves only the test and the authentication. It is closed here on
                // every path, including the rethrow.
                if (conn != null) {

                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", null, null, "Exception in Finallay");
            }
        }

        return status;
    }

    /*************************************************************************
     * Method to write setting to the file system
     * This EJB also creates the folder named 'setting' if it does not exist
     * and writes the Driver.xml file into it
     */
    private boolean writeDBSettings(String dbProvider, String dbDriver, String dbURL, String dbUserName,
            String dbPassword) {
        boolean rtnValue = false;
        // Same folder that getDBConnectionAction reads Driver.xml from.
        String dirStr = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting";

        FileWriter fw = null;
        BaseLogger.log("2", null, null, ".........Writing to Files.........");
        try {
            File dirObj = new File(dirStr);

            if (!dirObj.exists()) {
                // mkdir creates only the last folder of the path. If the parent is missing, mkdir
                // returns false, the FileWriter below throws, and the method returns false.
                dirObj.mkdir();
            }
            //write driver.xml file
            StringBuffer dbSettings = new StringBuffer("<?xml version=\"1.0\" encoding=\""+ CommonConstants.ENCODING + "\" ?>");
            dbSettings.append("\n<DBINITIALIZATION>");
            dbSettings.append("\n\t<DATABASE isPool=\"false\">");
            dbSettings.append("\n\t\t<DATASOURCENAME>").append(E12GenericUtility.escapeXml(dbProvider)).append("</DATASOURCENAME>");
            dbSettings.append("\n\t\t<DRIVERNAME>").append(E12GenericUtility.escapeXml(dbDriver)).append("</DRIVERNAME>");
            dbSettings.append("\n\t\t<DRIVERURL>").append(E12GenericUtility.escapeXml(dbURL)).append("</DRIVERURL>");
            dbSettings.append("\n\t\t<LOGID>").append(E12GenericUtility.escapeXml(dbUserName)).append("</LOGID>");
            dbSettings.append("\n\t\t<LOGPASSWORD>").append(E12GenericUtility.escapeXml(dbPassword)).append("</LOGPASSWORD>");
            dbSettings.append("\n\t</DATABASE>");
            dbSettings.append("\n</DBINITIALIZATION>");

            // FileWriter opened without the append flag replaces any existing Driver.xml in full.
            fw = new FileWriter(dirStr + File.separator + "Driver.xml");
            fw.write(dbSettings.toString(), 0, dbSettings.length());
            fw.flush();

            // Becomes true only after write and flush complete; any exception before this point
            // leaves false.
            rtnValue = true;
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception: AdminEJB: writeSettings: " + e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ioExcp) {
                }
            }
        }
        return rtnValue;
    }

    /**
     * Method to Authenticate user checks if loginId, password
     *  are present in database and the account is not locked
     *
     * @return true if authentication pass otherwise false
     *
     */
    private boolean authenticate(String itmUserName, String itmPassword, String logInSite, Connection conn) {
        // Starts true, and each rejecting branch below must clear it; a branch that forgot to
        // would let the check pass.
        boolean rtnValue = true;

        PreparedStatement stmt = null;
        try {
            BaseLogger.log("3", null, null, "Authenticating....");
            //connect database to check whether the loginId and password are valid.
            //obtain connection and execute query
            stmt = conn.prepareStatement("SELECT PASS_WD FROM USERS WHERE CODE=?");
            stmt.setString(1, itmUserName);

            //check loginId and password  matching or not
            ResultSet rs = stmt.executeQuery();
            String dbpwd = null;

            // An unknown user gives no row and leaves dbpwd null. When several rows share a CODE,
            // only the first is read.
            if (rs.next()) {
                dbpwd = rs.getString("PASS_WD");
            }
            rs.close();
            rs = null;

            // The stored password must match exactly, including case. A null stored value never
            // matches, even when the supplied password is also null.
            if (dbpwd != null && dbpwd.equals(itmPassword)) {
                //check if account is locked or not
                stmt.close();
                // The first statement is closed before this second query on the same connection
                // reuses the variable.
                stmt = conn.prepareStatement("SELECT ACCT_LOCK FROM USERS WHERE CODE = ?");
                stmt.setString(1, itmUserName);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    String accLock = rs.getString("ACCT_LOCK");

                    // Only ACCT_LOCK equal to "Y" after trimming, ignoring case, locks the
                    // account. For example, " y " locks it, while null, "N" or any other value
                    // lets authentication pass.
                    if (accLock != null && "Y".equalsIgnoreCase(accLock.trim())) {
                        BaseLogger.log("3", null, null, "Authentication Failed ACCT_LOCK....");
                        rtnValue = false;
                    }
                } else {
                    // The row vanished between the two queries, so the check fails rather than
                    // assuming the account is unlocked.
                    BaseLogger.log("3", null, null, "Authentication Failed Rs: ACCT_LOCK....");
                    rtnValue = false;
                }
            } else {
                BaseLogger.log("3", null, null, "Authentication Failed rs password....");
                rtnValue = false;
            }
            stmt.close();
        } catch (Exception e) {
            // Any SQL error, such as a missing USERS table, counts as failed authentication
            // instead of propagating. testConnection then returns its default failure message.
            rtnValue = false;
            BaseLogger.log("0", null, null, "Exception: AdminEJB: authenticate:" + e);
        } finally {
            try {
                if (stmt != null) {
                    // Closing a statement that the try block already closed has no effect under
                    // JDBC, so this second close is harmless on the normal path.
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
                BaseLogger.log("2", null, null, "Exception finally : AdminEJB: authenticate :==>");
            }
        }
        return rtnValue;
    }
}
