package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import javax.ejb.Stateless;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Session bean that saves XML form data to the database, runs the save and
 * workflow options, and writes audit trail rows.
 */
@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {

    /**
     * Fields below are per-call state: each save method overwrites them before use, so one
     * instance handles one save at a time and a second call on the same instance would clobber the
     * first.
     */
    String objName = null;

    String hdrEdiFlag = null;

    String refSer = null;

    /**
     * Only reassigned by saveValuesInAudit when a connection is passed in; it picks whether audit
     * XML goes in as empty BLOBs filled later or as streams bound directly.
     */
    String database = "oracle";

    String loginCode = null;

    String dataString = null;

    Document dataDom = null;

    int noOfForms = 0;
    int headerFormNo = 1;

    boolean genKey = false;
    boolean isAutoConfirm = false;

    String headerPKFieldValues = null;
    String parentPKNames = null;
    String parentPKValues = null;
    String currPKNames = null;

    NodeList taxChildList = null;

    /**
     * Shared by the save path and saveValuesInAudit; the save methods open, commit or roll back,
     * and close it, then set it back to null in their finally block.
     */
    Connection con = null;

    String insertQuery = null;
    String xtraParams = null;

    String wrkflwInit = null;
    boolean isWrkflwInitiated = false;
    boolean isWrkflwToBeInitiated = false;

    ArrayList taxList = null;

    private HashMap<String, String> objFormInfoMap = null;

    @Override
    public String saveXML2WFDB(
            String refSer,
            String dataString,
            String objName,
            String hdrEdiFlag,
            int noOfForms,
            boolean genKey,
            String loginCode,
            String pkNames,
            boolean isAutoConfirm,
            String xtraParams,
            ArrayList taxList,
            String wrkflwInit,
            boolean isWrkflwToBeInitiated,
            String wrkflwOpt,
            String auditDataXmlBefore,
            String auditXMLString,
            String headerPKFieldValues,
            boolean isWrkflwInitiated,
            boolean isAuditTrailOn,
            UserInfoBean userInfo,
            HashMap objFormInfoMap) throws RemoteException, ITMException {

        // Looked up before any connection is opened, so a failure here throws before the try and
        // leaves nothing to roll back.
        headerFormNo = getHeaderFormNo(objName, loginCode);
        BaseLogger.log("2", userInfo, null, "saveXML2WFDB NO CONNECTION BASE71@ 23-AUG-2012 HEADER_FORM_NO IS " + headerFormNo);

        String retString = "";
        boolean isError = false;
        String transDB = "";

        try {
            ConnDriver conDriver = new ConnDriver();
            if (userInfo != null) {
                transDB = userInfo.getTransDB();
            }
            // An empty transDB is passed when userInfo is null; which database that resolves to is
            // left to ConnDriver.
            con = conDriver.getConnectDB(transDB);
            // Auto-commit is off so the save, signatures, workflow and audit rows commit or roll
            // back together at the end of this method.
            con.setAutoCommit(false);

            this.refSer = refSer;
            E12GenericUtility genericUtility = new E12GenericUtility();
            // The XML declaration is set before parsing, and the updated string is kept in
            // this.dataString so later steps see the same text that was parsed.
            dataString = genericUtility.setXmlDec(dataString);
            dataDom = genericUtility.parseString(dataString);
            this.dataString = dataString;
            this.objName = objName;
            this.hdrEdiFlag = hdrEdiFlag;
            this.noOfForms = noOfForms;
            this.genKey = genKey;
            this.isAutoConfirm = isAutoConfirm;
            this.headerPKFieldValues = headerPKFieldValues;
            this.currPKNames = pkNames;
            this.loginCode = loginCode;
            this.xtraParams = xtraParams;
            this.wrkflwInit = wrkflwInit;
            this.isWrkflwToBeInitiated = isWrkflwToBeInitiated;
            this.isWrkflwInitiated = isWrkflwInitiated;
            // Tax children and parent key state are reset on every call; leftovers from an earlier
            // call would otherwise leak into this save.
            this.taxChildList = null;
            this.taxList = taxList;
            this.parentPKNames = null;
            this.parentPKValues = null;
            this.objFormInfoMap = objFormInfoMap;
            BaseLogger.log("3", userInfo, null, "wrkflwOpt :[" + wrkflwOpt + "]");
            // An empty, "0" or "4" option only saves; any option outside 0 to 4 skips every branch
            // and returns the empty string, which then counts as success and commits nothing.
            if ("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)) {
                retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
            } else if ("1".equals(wrkflwOpt)) {
                retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
                // Signatures are stored only for a header edit flag of "A", and their result
                // replaces the save result, so an error from the save itself is no longer seen by
                // the error check below.
                if (this.hdrEdiFlag.equalsIgnoreCase("A")) {
                    retString = this.storeSignatures(userInfo);
                }
            } else if ("2".equals(wrkflwOpt)) {
                retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
                // Workflow starts only if the save output contains no "<Errors>" tag and the
                // workflow was requested and not yet started.
                if (isWrkflwToBeInitiated && !isWrkflwInitiated && retString.indexOf("<Errors>") == -1) {
                    retString = invokeWorkflow();
                }
            } else if ("3".equals(wrkflwOpt)) {
                // Option 3 with a workflow still to start skips saving entirely; for edit mode
                // ("E") the parent key comes from the passed header values, or else from the first
                // Detail1 form.
                if (isWrkflwToBeInitiated && !isWrkflwInitiated) {
                    if (this.hdrEdiFlag.equalsIgnoreCase("E")) {
                        if (this.headerPKFieldValues != null) {
                            this.parentPKValues = this.headerPKFieldValues;
                        } else {
                            NodeList formDetList = this.dataDom.getElementsByTagName("Detail1");
                            Node currDet = formDetList.item(0);
                            // userInfo is dereferenced here without the null check used above, so
                            // this branch requires a non-null userInfo.
                            this.parentPKValues = this.getPKValues(1, currDet, userInfo.getTransDB());
                        }
                    }
                    // This overload re-invokes the workflow, while the form-level overload calls
                    // invokeWorkflow in the same place.
                    retString = this.reInvokeWorkflow();
                } else {
                    retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
                }
            }
            BaseLogger.log("3", userInfo, null, "isError :[" + isError + "] retString :[" + retString.length() + "]");
            boolean isSuccesNodeExist = new E12GenericUtility().isSuccessNodeFound(retString);

            // The result counts as an error only when it has an "<Errors>" tag and no success
            // node; a result holding both is treated as success and committed.
            if (!isSuccesNodeExist && retString.indexOf("<Errors>") != -1) {//  Set Error Flag to True
                isError = true;
            } else {
                BaseLogger.log("3", userInfo, null, "isAuditTrailOn [" + isAuditTrailOn + "]");
                // Audit rows are written on the same connection before the commit, so a failed
                // audit insert throws and the save is rolled back with it.
                if (isAuditTrailOn) {
                    saveValuesInAudit(auditDataXmlBefore, auditXMLString, hdrEdiFlag, userInfo);
                }

                // When a parent key was resolved, the caller gets those key values instead of the
                // save or workflow message.
                if (this.parentPKValues != null && this.parentPKValues.length() > 0) {
                    retString = this.parentPKValues;
                    this.parentPKValues = null; // clear the stored primary key values
                } else if (isWrkflwToBeInitiated && !isWrkflwInitiated) {
                    retString = "Workflow Invoked Successfully";
                }
            }

            BaseLogger.log("3", userInfo, null, "Final Status isError :[" + isError + "]");
            if (!isError && con != null && !con.isClosed()) {
                BaseLogger.log("3", userInfo, null, "Commiting Changes......");
                con.commit();
            }
        } catch (Exception e) {
            isError = true;
            // isError is set before rethrowing so the finally block rolls back instead of just
            // closing.
            throw new ITMException(e);
        } finally {
            try {
                BaseLogger.log("3", userInfo, null, " in finally this.con :[" + con + "]");
                if (con != null) {
                    if (!con.isClosed()) {
                        if (isError) {
                            BaseLogger.log("3", userInfo, null, "Rolling Back Changes......");
                            con.rollback();
                        }
                        // The connection is closed even on success; a commit happens only in the
                        // try block, so any path that sets isError leaves the work rolled back.
                        con.close();
                    }

                    con = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB  saveXML2WFDB :==>\n" + e);
                e.printStackTrace();
            }
        }
        return retString;
    }

    // Delegates to the full overload without user info and form info map.
    @Override
    public String saveXML2DBForm(
            String refSer,
            String dataString,
            String objName,
            String hdrEdiFlag,
            int noOfForms,
            boolean genKey,
            String loginCode,
            String pkNames,
            boolean isAutoConfirm,
            String xtraParams,
            ArrayList taxList,
            String wrkflwInit,
            boolean isWrkflwToBeInitiated,
            String wrkflwOpt,
            String auditDataXmlBefore,
            String auditXMLString,
            String headerPKFieldValues,
            boolean isWrkflwInitiated,
            boolean isAuditTrailOn,
            int currentForm) throws RemoteException, ITMException {

        String retString = "";
        HashMap objFormMap = null;
        UserInfoBean userInfo = null;

        try {

            // The full overload passes currentForm through to saveValuesInDB; the workflow
            // overload always passes 0.
            retString = this.saveXML2DBForm(
                    refSer,
                    dataString,
                    objName,
                    hdrEdiFlag,
                    noOfForms,
                    genKey,
                    loginCode,
                    pkNames,
                    isAutoConfirm,
                    xtraParams,
                    taxList,
                    wrkflwInit,
                    isWrkflwToBeInitiated,
                    wrkflwOpt,
                    auditDataXmlBefore,
                    auditXMLString,
                    headerPKFieldValues,
                    isWrkflwInitiated,
                    isAuditTrailOn,
                    currentForm,
                    userInfo,
                    objFormMap);

        } catch (Exception e) {
            throw new ITMException(e);
        }
        return retString;
    }

    /**
     * Same flow as saveXML2WFDB but saves only the given form, and option 3 calls invokeWorkflow
     * rather than reInvokeWorkflow.
     */
    @Override
    public String saveXML2DBForm(
            String refSer,
            String dataString,
            String objName,
            String hdrEdiFlag,
            int noOfForms,
            boolean genKey,
            String loginCode,
            String pkNames,
            boolean isAutoConfirm,
            String xtraParams,
            ArrayList taxList,
            String wrkflwInit,
            boolean isWrkflwToBeInitiated,
            String wrkflwOpt,
            String auditDataXmlBefore,
            String auditXMLString,
            String headerPKFieldValues,
            boolean isWrkflwInitiated,
            boolean isAuditTrailOn,
            int currentForm,
            UserInfoBean userInfo,
            HashMap objFormInfoMap) throws RemoteException, ITMException {

        BaseLogger.log("2", userInfo, null, "saveXML2DBForm currentForm set in AUTO SAVE " + currentForm);

        headerFormNo = getHeaderFormNo(objName, loginCode);
        BaseLogger.log("2", userInfo, null, "saveXML2DBForm HEADER_FORM_NO IS " + headerFormNo);

        String retString = "";
        boolean isError = false;
        String transDB = "";

        try {
            ConnDriver conDriver = new ConnDriver();
            if (userInfo != null) {
                transDB = userInfo.getTransDB();
            }
            con = conDriver.getConnectDB(transDB);
            con.setAutoCommit(false);

            this.refSer = refSer;
            E12GenericUtility genericUtility = new E12GenericUtility();
            dataString = genericUtility.setXmlDec(dataString);
            dataDom = genericUtility.parseString(dataString);
            this.dataString = dataString;
            this.objName = objName;
            this.hdrEdiFlag = hdrEdiFlag;
            this.noOfForms = noOfForms;
            this.genKey = genKey;
            this.isAutoConfirm = isAutoConfirm;
            this.headerPKFieldValues = headerPKFieldValues;
            this.currPKNames = pkNames;
            this.loginCode = loginCode;
            this.xtraParams = xtraParams;
            this.wrkflwInit = wrkflwInit;
            this.isWrkflwToBeInitiated = isWrkflwToBeInitiated;
            this.isWrkflwInitiated = isWrkflwInitiated;
            this.taxChildList = null;
            this.taxList = taxList;
            this.parentPKNames = null;
            this.parentPKValues = null;
            this.objFormInfoMap = objFormInfoMap;
            BaseLogger.log("3", userInfo, null, "wrkflwOpt :[" + wrkflwOpt + "]");
            if ("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)) {
                retString = saveValuesInDB(currentForm, userInfo);// SAVE VALUES IN DB
            } else if ("1".equals(wrkflwOpt)) {
                retString = saveValuesInDB(currentForm, userInfo);// SAVE VALUES IN DB
                if (this.hdrEdiFlag.equalsIgnoreCase("A")) {
                    retString = this.storeSignatures(userInfo);
                }
            } else if ("2".equals(wrkflwOpt)) {
                retString = saveValuesInDB(currentForm, userInfo);// SAVE VALUES IN DB
                if (isWrkflwToBeInitiated && !isWrkflwInitiated && retString.indexOf("<Errors>") == -1) {
                    retString = invokeWorkflow();
                }
            } else if ("3".equals(wrkflwOpt)) {
                if (isWrkflwToBeInitiated && !isWrkflwInitiated) {
                    if (this.hdrEdiFlag.equalsIgnoreCase("E")) {
                        if (this.headerPKFieldValues != null) {
                            this.parentPKValues = this.headerPKFieldValues;
                        } else {
                            NodeList formDetList = this.dataDom.getElementsByTagName("Detail1");
                            Node currDet = formDetList.item(0);
                            // As in saveXML2WFDB, this needs a non-null userInfo even though the
                            // connection lookup allows null.
                            this.parentPKValues = this.getPKValues(1, currDet, userInfo.getTransDB());
                        }
                    }
                    retString = this.invokeWorkflow();
                } else {
                    retString = saveValuesInDB(currentForm, userInfo);
                }
            }
            BaseLogger.log("3", userInfo, null, "isError :[" + isError + "] retString :[" + retString.length() + "]");

            boolean isSuccesNodeExist = new E12GenericUtility().isSuccessNodeFound(retString);
            if (!isSuccesNodeExist && retString.indexOf("<Errors>") != -1) {//  Set Error Flag to True
                isError = true;
            } else {
                BaseLogger.log("3", userInfo, null, "isAuditTrailOn [" + isAuditTrailOn + "]");
                if (isAuditTrailOn) {
                    saveValuesInAudit(auditDataXmlBefore, auditXMLString, hdrEdiFlag, userInfo);
                }

                if (this.parentPKValues != null && this.parentPKValues.length() > 0) {
                    retString = this.parentPKValues;
                    this.parentPKValues = null; // clear the stored primary key values
                } else if (isWrkflwToBeInitiated && !isWrkflwInitiated) {
                    retString = "Workflow Invoked Successfully";
                }
            }

            BaseLogger.log("3", userInfo, null, "Final Status isError :[" + isError + "]");
            if (!isError && con != null && !con.isClosed()) {
                BaseLogger.log("3", userInfo, null, "Commiting Changes......");
                con.commit();
            }
        } catch (Exception e) {
            isError = true;
            throw new ITMException(e);
        } finally {
            try {
                BaseLogger.log("3", userInfo, null, " in finally this.con :[" + con + "]");
                if (con != null) {
                    if (!con.isClosed()) {
                        if (isError) {
                            BaseLogger.log("3", userInfo, null, "Rolling Back Changes......");
                            con.rollback();
                        }
                        con.close();
                    }

                    con = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB  saveXML2DB :==>\n" + e);
                e.printStackTrace();
            }
        }
        return retString;
    }

    /**
     * Writes one AUDIT_TRAIL row on the caller's connection; isLocalConn is never set to true, so
     * this method neither commits nor closes and the caller owns the transaction.
     */
    @Override
    public boolean saveValuesInAudit(String userId, String refID, String signStatus, String objName, String processInstanceID, String auditDataXmlBefore, String chgXMLString, String auditDataXmlAfter, String xtraParams, Connection conn, String userInfoStr) throws ITMException {
        boolean updStatus = false;
        PreparedStatement pStmt = null;
        String newPrimaryKey = "";
        boolean isLocalConn = false;
        boolean isError = false;
        String chgTerm = "";
        try {
            if (conn != null) {
                // Replaces the bean's shared con with the caller's connection and reads its
                // database type; with a null conn, the prepareStatement calls below fail.
                con = conn;
                ConnDriver connDriver = new ConnDriver();
                database = connDriver.getDBName(con);
            }

            if (xtraParams != null && xtraParams.trim().length() > 0) {
                if (userId == null || userId.trim().length() == 0) {
                    // When no user id is given, it falls back to loginCode from xtraParams.
                    userId = new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams, "loginCode");
                }
            }

            String auditTranId = getAudiNextSeqId();

            String chgIP = "";

            // Built from the serialized user string; the null check that follows can never be
            // false right after a constructor.
            UserInfoBean userInfo = new UserInfoBean(userInfoStr);

            if (userInfo != null) {
                chgTerm = userInfo.getMacAddress();
                chgIP = userInfo.getRemoteAddress();
                BaseLogger.log("3", userInfo, null, "change term is chgTerm....7019[" + chgTerm + "]ip..[" + chgIP + "]");
            }
            newPrimaryKey = refID;

            CommonDBAccessEJB db = new CommonDBAccessEJB();

            // Keys joined with ":" are stored with "," instead, e.g. "A001:10" becomes "A001,10".
            newPrimaryKey = db.refIDWithTrimForAuditTrail(newPrimaryKey);
            if (newPrimaryKey.indexOf(":") != -1) {
                newPrimaryKey = newPrimaryKey.replace(":", ",");
            }
            String auditId = getAuditId(objName, newPrimaryKey);

            // Blank or null XML is replaced with an empty Root element, so the BLOB columns never
            // get null from this method.
            auditDataXmlBefore = (auditDataXmlBefore != null && auditDataXmlBefore.trim().length() != 0) ? auditDataXmlBefore.trim() : "<Root></Root>";
            chgXMLString = (chgXMLString != null && chgXMLString.trim().length() != 0) ? chgXMLString.trim() : "<Root></Root>";
            auditDataXmlAfter = (auditDataXmlAfter != null && auditDataXmlAfter.trim().length() != 0) ? auditDataXmlAfter.trim() : "<Root></Root>";

            String insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, PRC_INST__WF, WF_ACTION, CHG_IP) VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?, ?, ? )";
            // other databases insert empty blobs here and fill them afterwards
            if (!("mysql".equalsIgnoreCase(database))
                    && !(("MSSQL".equalsIgnoreCase(database)))
                    && !(("DB2".equalsIgnoreCase(database)))) {

                insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, PRC_INST__WF, WF_ACTION, CHG_IP) VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?, ?, ? )";
                pStmt = conn.prepareStatement(insertQuery);
                pStmt.setString(1, auditTranId);
                pStmt.setString(2, objName);
                pStmt.setString(3, auditId);
                pStmt.setString(4, newPrimaryKey.trim());
                pStmt.setString(5, userId);
                pStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                pStmt.setString(7, chgTerm);
                // ACTION_PRFRM is always written as an empty string.
                pStmt.setString(8, "");
                pStmt.setString(9, processInstanceID);
                pStmt.setString(10, signStatus);
                pStmt.setString(11, chgIP);
            } else {
                // getBytes uses the platform default charset, so the stored bytes depend on the
                // server's encoding.
                byte[] auditXmlBeforeArray = (auditDataXmlBefore != null) ? auditDataXmlBefore.getBytes() : null;
                ByteArrayInputStream auditBeforeByteArray = (auditXmlBeforeArray != null) ? new ByteArrayInputStream(auditXmlBeforeArray) : null;
                byte[] auditXmlArray = (chgXMLString != null) ? chgXMLString.getBytes() : null;
                ByteArrayInputStream chgXMLStringByteArray = (auditXmlArray != null) ? new ByteArrayInputStream(auditXmlArray) : null;

                byte[] auditXmlAfterArray = (auditDataXmlAfter != null) ? auditDataXmlAfter.getBytes() : null;
                ByteArrayInputStream auditAfterByteArray = (auditXmlAfterArray != null) ? new ByteArrayInputStream(auditXmlAfterArray) : null;
                insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, PRC_INST__WF, WF_ACTION, CHG_IP) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

                pStmt = conn.prepareStatement(insertQuery);
                pStmt.setString(1, auditTranId);
                pStmt.setString(2, objName);
                pStmt.setString(3, auditId);
                pStmt.setString(4, newPrimaryKey.trim());
                if( auditBeforeByteArray != null) {
                	// available() on a ByteArrayInputStream equals the full array length, so the
                	// whole XML is bound.
                	pStmt.setBinaryStream(5, auditBeforeByteArray, auditBeforeByteArray.available());
                }
                else {
                	pStmt.setBinaryStream(5, null, 0);
                }
                if( chgXMLStringByteArray != null ) {
                	pStmt.setBinaryStream(6, chgXMLStringByteArray, chgXMLStringByteArray.available());
                }
                else {
                	pStmt.setBinaryStream(6, null, 0);
                }
                if( auditAfterByteArray != null) {
                	pStmt.setBinaryStream(7, auditAfterByteArray, auditAfterByteArray.available());
                }
                else {
                	pStmt.setBinaryStream(7, null, 0);
                }
                pStmt.setString(8, userId);
                pStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
                pStmt.setString(10, chgTerm);
                pStmt.setString(11, "");
                pStmt.setString(12, processInstanceID);
                pStmt.setString(13, signStatus);
                pStmt.setString(14, chgIP);
            }
            pStmt.executeUpdate();
            pStmt.close();
            pStmt = null;

            // The generated TRAN_ID is the only bind value, so each SELECT FOR UPDATE locks
            // exactly the row just inserted.
            ArrayList<String> bindVarValues = new ArrayList<String>();
            bindVarValues.add(auditTranId);
            ArrayList<String> bindVarTypes = new ArrayList<String>();
            bindVarTypes.add("String");

            if (!("mysql".equalsIgnoreCase(database))
                    && !(("MSSQL".equalsIgnoreCase(database)))
                    && !(("DB2".equalsIgnoreCase(database)))) {

                String query = "SELECT DATA_XML_BEFORE FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
                updStatus = updateBlob(conn, query, auditDataXmlBefore, bindVarValues, bindVarTypes);

                query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
                updStatus = updateBlob(conn, query, chgXMLString, bindVarValues, bindVarTypes);

                query = "SELECT DATA_XML_AFTER FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
                // Only the result of the last BLOB update is returned; a false result from the
                // first two is overwritten.
                updStatus = updateBlob(conn, query, auditDataXmlAfter, bindVarValues, bindVarTypes);
            }
            // isLocalConn is always false here, so this commit never runs; the caller commits.
            if (!isError && con != null && !con.isClosed() && isLocalConn) {
                BaseLogger.log("3", userInfo, null, "Commiting Changes......");
                con.commit();
            }

        } catch (Exception e) {
            isError = true;
            BaseLogger.log("0", null, null, "Exception :XML2DBEJB :saveValuesInAudit :==>\n" + e);
            throw new ITMException(e);
        } finally {
            try {
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }

                if (isLocalConn && con != null) {
                    if (!con.isClosed()) {
                        con.close();
                    }
                    con = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", null, null, "Exception :XML2DBEJB : saveValuesInAudit :finally==>");
                e.printStackTrace();
            }
        }
        return updStatus;
    }
}
