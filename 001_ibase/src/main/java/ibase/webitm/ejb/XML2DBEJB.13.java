package ibase.webitm.ejb;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javax.ejb.Stateless;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless bean whose instance fields carry the state of a single saveValuesInDBExt call between
 * its helper methods. Each call overwrites the fields it needs before the form loop starts.
 */
@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {
    String objName = null;
    String hdrEdiFlag = null;
    String refSer = null;
    String tableToUpdate = null;
    String database = "oracle";
    String sqlFlag = null;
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
    String currPKValues = null;
    NodeList taxChildList = null;
    Connection con = null;
    PreparedStatement pstmt = null;
    String xtraParams = null;
    String wrkflwInit = null;
    boolean isWrkflwInitiated = false;
    boolean isWrkflwToBeInitiated = false;
    ArrayList taxList = null;
    boolean isLocalConn = false;
    private HashMap<String, String> objFormInfoMap = null;

    public String saveValuesInDBExt(String refSer, String xtraParams, String hdrEdiFlag, String headerPKFieldValues,
            boolean genKey, String pkNames, String dataString, int noOfForms, UserInfoBean userInfo, Connection conn,
            String objName, HashMap<String, String> objFormInfoMap, String database) throws RemoteException,
            ITMException {
        E12GenericUtility genericUtility = new E12GenericUtility();
        // The header form number is resolved before the loop. A header form that has no table to
        // update still gets its primary key values computed in the else branch below.
        headerFormNo = getHeaderFormNo(objName, userInfo.getLoginCode());
        this.refSer = refSer;
        // The XML declaration is applied before parsing. The declared string is also kept in
        // this.dataString, so the DOM and the stored text match.
        dataString = genericUtility.setXmlDec(dataString);
        dataDom = genericUtility.parseString(dataString);
        this.dataString = dataString;
        this.objName = objName;
        this.hdrEdiFlag = hdrEdiFlag;
        this.noOfForms = noOfForms;
        this.genKey = genKey;
        con = conn;
        isAutoConfirm = isAutoConfirm;
        this.headerPKFieldValues = headerPKFieldValues;
        currPKNames = pkNames;
        loginCode = loginCode;
        this.xtraParams = xtraParams;
        wrkflwInit = wrkflwInit;
        isWrkflwToBeInitiated = isWrkflwToBeInitiated;
        isWrkflwInitiated = isWrkflwInitiated;
        taxChildList = null;
        taxList = taxList;
        this.objFormInfoMap = objFormInfoMap;
        parentPKNames = null;
        parentPKValues = null;
        BaseLogger.log("2", userInfo, null, "saveValuesInDBExt Calling saveValuesInDBExt .....1234");
        String statusStr = "";
        setPostSaveResponse("");
        setPreSaveResponse("");
        int formCtr = 0;
        int detCtr = 0;
        int currentForm = 0;
        boolean isError = false;
        int rec = -1;
        try {
            for (formCtr = 1; formCtr <= this.noOfForms; formCtr++) {
                String formName = getObjPropValue("" + formCtr, "FORM_NAME");
                BaseLogger.log("3", userInfo, null, "saveValuesInDBExt Current form no. :[" + currentForm + "], formName=[" + formName + "]");
                if (currentForm != 0 && formCtr != currentForm) {
                    BaseLogger.log("3", userInfo, null, "saveValuesInDBExt Not to Process form no. :[" + formCtr + "] as currentForm [" + currentForm + "!=" + formCtr + "]");
                    continue;
                }
                // Loads the metadata for this form. tableToUpdate is read straight after this
                // call, so this call must stay ahead of that check.
                setFormMetaInfo(this.objName, formCtr, userInfo);
                this.database = database;
                if (tableToUpdate != null) {
                    // Rows of form N are the elements named "Detail" + N, for example Detail2 for
                    // form 2. A form with no such elements runs no statements.
                    NodeList formDetList = dataDom.getElementsByTagName("Detail" + formCtr);
                    int formDetListLen = formDetList.getLength();
                    System.out.println("XML2DBEJB.saveValuesInDBExt() formDetListLen " + formDetListLen);
                    for (detCtr = 0; detCtr < formDetListLen; detCtr++) {
                        // sqlFlag is cleared for every row so that an insert, update or delete
                        // left over from the previous row is never repeated. collectValues sets it
                        // for the current row.
                        sqlFlag = null;
                        Node currDet = formDetList.item(detCtr);
                        NodeList currDetChildList = currDet.getChildNodes();
                        // A Detail element with no child nodes is skipped entirely, and no SQL is
                        // run for it.
                        if (currDetChildList.item(0) != null) {
                            currPKValues = getPKValues(formCtr, currDet, userInfo.getTransDB());
                            // Every processed Detail element must carry dbID and domID attributes,
                            // otherwise getNamedItem returns null and this line throws. The
                            // computed key values are written back into dbID.
                            currDet.getAttributes().getNamedItem("dbID").setNodeValue(currPKValues);
                            currDet.getAttributes().getNamedItem("domID").getNodeValue();
                            collectValues(currDetChildList, formCtr, false, userInfo);
                            BaseLogger.log("3", userInfo, null, "saveValuesInDBExt 5399 this.sqlFlag :" + sqlFlag);
                            if (sqlFlag != null) {
                                if ("insert".equalsIgnoreCase(sqlFlag)) {
                                    // rec keeps only the row count of the most recent statement,
                                    // not a running total.
                                    rec = insert(formCtr, detCtr, userInfo);
                                } else if ("update".equalsIgnoreCase(sqlFlag)) {
                                    rec = update(formCtr, detCtr, userInfo);
                                } else if ("delete".equalsIgnoreCase(sqlFlag)) {
                                    rec = delete(formCtr, detCtr);
                                }
                                System.out.println("XML2DBEJB.saveValuesInDBExt() rec " + rec);
                            }
                        }
                    }
                } else if (formCtr == headerFormNo) {
                    BaseLogger.log("3", userInfo, null, "saveValuesInDBExt Setting the Primary key if the table for update not present1!!!!!!!!!!!!!!! ");
                    currPKValues = getPKValues(formCtr, null, userInfo.getTransDB());
                    BaseLogger.log("3", userInfo, null, "saveValuesInDBExt this.parentPKValues ...........[" + parentPKValues + "]");
                }
            }
        } catch (ITMException itme) {
            System.out.println("XML2DBEJB.saveValuesInDBExt() ::: " + itme);
            BaseLogger.log("0", userInfo, null, "saveValuesInDBExt 5627 Exception :XML2DBEJB :saveValuesInDB :==>\n" + itme);
            isError = true;
            // An ITMException is rethrown unchanged. Any other exception is wrapped with the form
            // number and row index at which it happened.
            throw itme;
        } catch (Exception ex) {
            ex.printStackTrace();
            isError = true;
            BaseLogger.log("0", userInfo, null, "saveValuesInDBExt 5645 Exception :XML2DBEJB : saveValuesInDB :==>\n" + ex);
            String oriExpStr = ex.getMessage();
            // keep only the first line of the original message
            if (oriExpStr != null && oriExpStr.indexOf("\n") != -1) {
                // For example, the message "ORA-00001: unique constraint\nat line 2" becomes
                // "ORA-00001: unique constraint".
                oriExpStr = oriExpStr.substring(0, oriExpStr.indexOf("\n"));
            }
            // detCtr is the zero-based index of the Detail element within its form. It still holds
            // the last index of an earlier form if the failure happens before the detail loop
            // resets it.
            throw new ITMException(new Exception("Error msg :[" + oriExpStr + "] occured on record at form no. :[" + formCtr + "] record no. :[" + detCtr + "] "));
        } finally {
            try {
                // The rollback happens here only for a local connection after an error. In every
                // other case, commit or rollback is left to the owner of the connection.
                if (isLocalConn && con != null && isError) {
                    BaseLogger.log("3", userInfo, null, "saveValuesInDBExt Local Connection : Rolling Back Changes......");
                    con.rollback();
                }
                BaseLogger.log("3", userInfo, null, "saveValuesInDBExt XML2DBEJB  saveValuesInDB :==> isError [" + isError + "] rec [" + rec + "]");
                // "SUCCESS" needs no error and a positive count from the last statement that ran.
                // If no statement ran, or the last one affected zero rows, the method returns an
                // empty string even when nothing failed.
                if (!isError && rec > 0) {
                    statusStr = "SUCCESS";
                }
            } catch (Exception e) {
                BaseLogger.log("0", userInfo, null, "saveValuesInDBExt 5706 Exception :XML2DBEJB  saveValuesInDB :==>\n" + e);
                throw new ITMException(e);
            }
        }
        BaseLogger.log("2", userInfo, null, " saveValuesInDBExt 5711 saveValuesInDB Completed..............\n");
        return statusStr;
    }

    /**
     * Writes one GEN_UDC row for each recognised key in unlockSasJSON. Unrecognised keys are
     * ignored, and the method always returns an empty string unless it throws.
     */
    public String jsonToUDC(String refSer, String refId, String fromNo, String refContent, JSONObject unlockSasJSON, String xtraParams, Connection conn) throws RemoteException, ITMException {

        E12GenericUtility genericUtility = new E12GenericUtility();
        String errorString = "";
        String documentReceiptDate = "";
        String sundryCode = "";
        String sasSprNumber = "";
        String userId = "";
        String objNameJson = "";
        String formatCode = "";
        String sasSprAmount = "";
        String attatchment = "";
        String columnValue = "";
        String fieldName = "";
        String sasSprDate = "";
        String chgUser = "";
        String chgDate = "";
        String chgTerm = "";
        String heading = "";
        int lineNo = 0;
        genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
        try {
            System.out.println("key is in Unlock unlockSasJSON jsonToUDC Alex " + unlockSasJSON);
            // JSONObject keys have no guaranteed order, so the line numbers given to the rows
            // follow iteration order, not the order of the if blocks below.
            Iterator<String> jsonKeys = unlockSasJSON.keys();
            while (jsonKeys.hasNext()) {
                String jsonKey = jsonKeys.next();
                System.out.println("key is in Unlock menu" + jsonKey);

                // Keys are matched without regard to case. The stored COL_NAME is always the
                // lower-case form written in each block.
                if ("document_receipt_date".equalsIgnoreCase(jsonKey)) {
                    // lineNo goes up only for matched keys. For example, with three recognised
                    // keys and two unknown ones, the rows get line numbers 1, 2 and 3.
                    lineNo++;
                    fieldName = "document_receipt_date";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Document Receipt Date";
                    // insert logs its own failures and does not rethrow, so a row that fails to
                    // insert does not stop the remaining keys.
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("document_recvd_date".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "document_recvd_date";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Document Date";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("sundry_type".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "sundry_type";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Sundry Type";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("sundry_code".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "sundry_code";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Sundry Code";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("cheque_name".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "cheque_name";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Payment in favour of: ";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("sas_spr_number".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "sas_spr_number";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "SAS/SPR Number";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("sas_spr_date".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "sas_spr_date";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "SAS/SPR Date";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("sas_spr_amount".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "sas_spr_amount";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "SAS/SPR Amount";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("attatchment".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "attatchment";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "SPR/SAS";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("sales_person".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "sales_person";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Sales Person";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("dcr_date".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "dcr_date";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "DCR Date";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("period_code".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "period_code";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Period Code";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("remarks".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "remarks";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Remarks";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("obj_name".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "obj_name";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Object Name";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("eff_from".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "eff_from";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Valid From";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("valid_upto".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "valid_upto";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Valid Upto";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

                if ("rights".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "rights";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Rights";
                    insert(refSer, refId, fromNo, refContent, fieldName, lineNo, heading, columnValue, xtraParams, conn);
                }

            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "sasRecord = [" + e + "]");
            throw new ITMException(e);
        } finally {
            try {
                // This closes the pstmt field, not the statements opened inside insert, which
                // close themselves.
                if (conn != null && pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", null, null, "Exception sasRecord 7855 = [" + e + "]");
                throw new ITMException(e);
            }
        }
        return errorString;
    }

    /**
     * Inserts one GEN_UDC row using its own PreparedStatement. Exceptions are logged and
     * swallowed, so the caller cannot tell whether the row was written.
     */
    public void insert(String refSer, String refId, String fromNo, String refContent, String fieldName, int lineNo, String heading, String columnValue, String xtraParams, Connection conn) {
        PreparedStatement pStmt = null;
        String insertAdhocRight;
        int i = 0;
        StringBuilder insertAdhocRightBulider;
        String chgUser = "";
        String chgTerm = "";

        try {
            E12GenericUtility genericUtility = new E12GenericUtility();
            // The login code and terminal taken from xtraParams are used for both the ADD_ and
            // CHG_ audit columns.
            chgUser = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
            chgTerm = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
            java.util.Date date = new java.util.Date();
            // One timestamp is taken per row and used for both ADD_DATE and CHG_DATE, so the two
            // always hold the same value for a new row.
            Date sqlDate = new Date(date.getTime());
            insertAdhocRightBulider = new StringBuilder();
            insertAdhocRightBulider.append("INSERT INTO GEN_UDC (REF_SER,REF_ID,FORM_NO,REF_CONTEXT,LINE_NO,COL_NAME,COL_DESCR");
            insertAdhocRightBulider.append(",COL_DATA,ADD_DATE,ADD_USER,ADD_TERM,CHG_DATE,CHG_USER,CHG_TERM)");
            // There are fourteen placeholders, matching the fourteen listed columns in order.
            // Adding or removing a column means changing the placeholders and the setter indexes
            // below.
            insertAdhocRightBulider.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            insertAdhocRight = insertAdhocRightBulider.toString();
            pStmt = conn.prepareStatement(insertAdhocRight);
            pStmt.setString(1, refSer);
            pStmt.setString(2, refId);
            // FORM_NO is filled from fromNo.
            pStmt.setString(3, fromNo);
            // REF_CONTEXT is filled from refContent.
            pStmt.setString(4, refContent);
            pStmt.setInt(5, lineNo);
            pStmt.setString(6, fieldName);
            pStmt.setString(7, heading);
            pStmt.setString(8, columnValue);
            pStmt.setDate(9, sqlDate);
            pStmt.setString(10, chgUser);
            pStmt.setString(11, chgTerm);
            pStmt.setDate(12, sqlDate);
            pStmt.setString(13, chgUser);
            pStmt.setString(14, chgTerm);
            i = pStmt.executeUpdate();
            BaseLogger.log("3", null, null, "Data inserted: " + i);

            // The statement is closed as soon as it succeeds, and pStmt is set to null so the
            // finally block does not close it a second time.
            if (pStmt != null) {
                pStmt.close();
                pStmt = null;
            }

        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception in the userAdhocRight" + e);
        } finally {
            try {
                if (conn != null && pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", null, null, "Execption in closing the connection:" + e);
            }
        }
    }
}
