package ibase.webitm.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;
import javax.ejb.Stateless;
import oracle.sql.CLOB;

/**
 * Statements, the current row's maps and the cached SQL are held in instance fields, so one call's
 * state carries into the next call on the same instance.
 */
@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {

    // Connection & PreparedStatement
    java.sql.Connection con = null;
    java.sql.PreparedStatement pstmt = null;

    String hdrEdiFlag = null;
    String tableToUpdate = null;
    String database = "oracle";
    String headerPKFieldValues = null;
    String currPKNames = null;
    String currPKValues = null;
    /**
     * Keyed by logical field name. dbNames gives the physical column, dbValues the value as a
     * string, and dbTypes a type name that is matched by substring.
     */
    java.util.Hashtable dbNames = null;
    java.util.Hashtable dbValues = null;
    java.util.Hashtable dbTypes = null;

    // cached statements, rebuilt when the table changes
    String prevTableName = null;
    String updateQuery = null;
    String deleteQuery = null;

    /**
     * Updates one row of tableToUpdate, setting every non-key field in dbNames and matching the
     * row on the key fields named in currPKNames. Returns the row count and throws ITMException
     * when no row matched.
     */
    private int update(int formCtr, int detCtr, UserInfoBean userInfo) throws java.rmi.RemoteException, ITMException {

        BaseLogger.log("2", userInfo, null, ("Updating record for : formNo :" + formCtr
                + "\n"));

        int result = 0;
        int prepCount = 0;
        int ctr = 0;
        Enumeration logicalNames = null;
        StringBuffer sqlBuff = null;
        StringTokenizer pkNameTokens = null;
        StringTokenizer pkValueTokens = null;
        String currPKName = "";
        String val = null;
        String dataType = "";
        String phyName = "";
        try {

            // check for Transaction is Confirmed or Not
            if (formCtr == 1) {
                if (isConfirmed(userInfo)) {
                    throw new ITMException(new Exception("<DocumentRoot><Message>"
                            + Messages.getString("MasterStatefulEJB_selectedTransaction")
                            + headerPKFieldValues
                            + Messages.getString("MasterStatefulEJB_hasAlreadyBeenConfirmed")
                            + "<br/>" + " or locked failed So cannot be saved"
                            + "</Message></DocumentRoot>"));
                }
            }

            // The SET placeholders follow the iteration order of dbNames.keys(). The bind loop
            // below walks the same keys in the same order, so the map must not change between
            // building the SQL and binding its values.
            if (!tableToUpdate.equalsIgnoreCase(prevTableName) || updateQuery == null) {
                // update query not already in the cache
                prevTableName = tableToUpdate;
                sqlBuff = new StringBuffer("UPDATE ");
                sqlBuff.append(tableToUpdate).append(" SET ");
                logicalNames = dbNames.keys();
                while (logicalNames.hasMoreElements()) {
                    String currElement = (String) logicalNames.nextElement();
                    String dataType1 = (String) dbTypes.get(currElement);

                    if (isPKField(currElement)) {
                        continue;
                    }
                    else if ("XMLType".equalsIgnoreCase(dataType1)) {
                        // On Oracle the placeholder is wrapped in XMLType(?), and the value is
                        // later bound as a CLOB. Elsewhere it is a plain string parameter.
                        if ("oracle".equalsIgnoreCase(database)) {
                            sqlBuff.append(dbNames.get(currElement)).append(
                                    "= XMLType(?),");
                        } else {
                            sqlBuff.append(dbNames.get(currElement)).append("=?,");// other
                            // databases
                        }
                    }
                    else {
                        sqlBuff.append(dbNames.get(currElement)).append("=?,");
                    } // end of the else
                }
                // remove the last ","
                sqlBuff.deleteCharAt(sqlBuff.length() - 1);
                sqlBuff.append(" WHERE ");

                // The WHERE clause uses the colon-separated key names in order, e.g. "A:B" gives
                // "colA= ?  AND colB= ? ". The key binds are appended after all SET binds in this
                // same order.
                pkNameTokens = new StringTokenizer(currPKNames, ":");
                pkValueTokens = new StringTokenizer(currPKValues, ":");
                while (pkNameTokens.hasMoreTokens()) {
                    currPKName = pkNameTokens.nextToken();
                    phyName = (String) dbNames.get(currPKName);
                    // On DB2 anything up to the first dot is dropped, so "T.ITEM_CODE" becomes
                    // "ITEM_CODE".
                    if (database.equalsIgnoreCase("DB2")) {
                        // for DB2 table name qualification
                        if (phyName.indexOf(".") != -1) {
                            phyName = phyName.substring(phyName.indexOf(".") + 1);
                        }
                    }
                    sqlBuff.append(phyName).append("= ? ").append(" AND ");
                }

                updateQuery = sqlBuff.toString();
                // Cutting length + 1 - 5 characters removes "AND " and keeps one space. For
                // example "X= ?  AND " becomes "X= ?  ".
                if (updateQuery.endsWith(" AND ")) {
                    updateQuery = updateQuery.substring(0, updateQuery.length() + 1
                            - " AND ".length());
                }
            } // end if query not in the cache
            BaseLogger.log("3", userInfo, null, "THE UPDATE QUERY IS :--->" + updateQuery);

            // This local pstmt shadows the field and is closed by try-with-resources even when
            // binding fails.
            try (java.sql.PreparedStatement pstmt = con.prepareStatement(updateQuery)) {
                String valueString = "";
                prepCount = 0;
                ctr = 0;

                logicalNames = dbNames.keys();
                while (logicalNames.hasMoreElements()) {
                    // ctr counts every key, including primary keys. prepCount counts only the
                    // bound SET placeholders, so the two differ whenever a key is skipped.
                    ctr++;
                    String currElement = (String) logicalNames.nextElement();

                    if (isPKField(currElement)) {
                        continue;
                    }
                    prepCount++;
                    val = null;
                    if (dbValues.get(currElement) != null) {
                        val = (String) dbValues.get(currElement);
                    }
                    dataType = (String) dbTypes.get(currElement);

                    // An empty string is treated like a missing value and bound as SQL NULL below.
                    if (val != null && val.length() > 0) {
                        // Matching is by substring, so "VARCHAR2" and "NCHAR" both land here. Any
                        // type containing CHAR is bound as a string before the later tests run.
                        if ((dataType.toUpperCase().indexOf("STRING")) != -1
                                || (dataType.toUpperCase().indexOf("CHAR")) != -1
                                || (dataType.toUpperCase().indexOf("VARCHAR")) != -1
                                // case for DB2 CHAR
                            ) {
                            pstmt.setString(prepCount, String.valueOf(val));
                            valueString = valueString + currElement + "=  '" + val + "', ";
                        }

                        else if ((dataType.toUpperCase().indexOf("XMLTYPE")) != -1) {
                            if ("oracle".equalsIgnoreCase(database)) {
                                // A temporary Oracle CLOB carries the XML text into the XMLType(?)
                                // placeholder.
                                CLOB xmlData = CLOB.createTemporary(con
                                        .getMetaData().getConnection(), true,
                                        10);
                                xmlData.putString(1, val);

                                pstmt.setClob(prepCount, xmlData);
                            } else {
                                try {
                                    pstmt.setString(prepCount, String.valueOf(val));
                                } catch (Exception olaex) {
                                    BaseLogger
                                            .log(
                                                    "2",
                                                    userInfo,
                                                    null,
                                                    "Exception @@@ Insert DB2 Case and Other DB[");
                                    olaex.printStackTrace();
                                }
                            }
                        } else if ((dataType.toUpperCase().indexOf("DECIMAL")) != -1
                                || (dataType.toUpperCase().indexOf("DOUBLE")) != -1
                                || (dataType.toUpperCase().indexOf("NUMBER")) != -1
                                || (dataType.toUpperCase().indexOf("LONG")) != -1) {
                            // All numeric kinds, LONG included, are bound as double, so the value
                            // must parse with Double.valueOf.
                            pstmt.setDouble(prepCount, Double.valueOf(val));
                            valueString = valueString + currElement + "=  '" + val + "', ";
                        } else if ((dataType.toUpperCase().indexOf("DATETIME")) != -1
                                || (dataType.toUpperCase().indexOf("TIMESTAMP")) != -1) {
                            String dbDateStr = val;// for CHG_DATE
                            if (!currElement.equalsIgnoreCase("CHG_DATE")) {
                                // The input is converted from the application date-time format to
                                // the database format. Timestamp.valueOf then needs the yyyy-mm-dd
                                // hh:mm:ss[.f] form.
                                dbDateStr = new E12GenericUtility().getValidDateTimeString(
                                        val, new E12GenericUtility().getApplDateTimeFormat(),
                                        new E12GenericUtility().getDBDateTimeFormat());
                                pstmt.setTimestamp(prepCount, java.sql.Timestamp
                                        .valueOf(dbDateStr));
                            } else if (!currElement.equalsIgnoreCase("ADD_DATE")) {
                                pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System
                                        .currentTimeMillis()));
                            }
                            valueString = valueString + currElement + "=  '" + val + "', ";
                        } else if ((dataType.toUpperCase().indexOf("DATE")) != -1) {
                            String dbDateStr = val;
                            if (!currElement.equalsIgnoreCase("CHG_DATE")) {
                                dbDateStr = getValidDateString(val, getApplDateFormat(),
                                        getDBDateFormat());
                                pstmt.setDate(prepCount, java.sql.Date.valueOf(dbDateStr));
                            } else if (!currElement.equalsIgnoreCase("ADD_DATE")) {
                                pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System
                                        .currentTimeMillis()));
                            }
                            valueString = valueString + currElement + "=  '" + val + "', ";
                        } else if ((dataType.toUpperCase().indexOf("TIME")) != -1) {
                            Calendar dateCreated = Calendar.getInstance();
                            DateFormat df = new java.text.SimpleDateFormat(
                                    getDBDateFormat());
                            String sysDate = df.format(dateCreated.getTime());
                            pstmt.setTimestamp(prepCount, java.sql.Timestamp
                                    .valueOf(sysDate + " " + String.valueOf(val)));

                        }

                    } else {
                        // no value: bind SQL NULL of the column type

                        if ((dataType.toUpperCase().indexOf("STRING") == -1)
                                && (dataType.toUpperCase().indexOf("VARCHAR") == -1)
                                && (dataType.toUpperCase().indexOf("CHAR") == -1)) {

                            if ((dataType.toUpperCase().indexOf("DECIMAL") == -1)
                                    && (dataType.toUpperCase().indexOf("DOUBLE") == -1)
                                    && (dataType.toUpperCase().indexOf("NUMBER") == -1)
                                    && (dataType.toUpperCase().indexOf("LONG") == -1)) {
                                if ((dataType.toUpperCase().indexOf("DATETIME") == -1)
                                        && (dataType.toUpperCase().indexOf("TIMESTAMP") == -1)) {
                                    if ((dataType.toUpperCase().indexOf("DATE")) != -1) {

                                        pstmt.setNull(prepCount, Types.DATE);

                                        valueString = valueString + currElement + "=  '" + val
                                                + "', ";
                                    } else if ((dataType.toUpperCase().indexOf("TIME")) != -1) {
                                        pstmt.setNull(prepCount, Types.TIMESTAMP);
                                        valueString = valueString + currElement + "=  '" + val
                                                + "', ";

                                    }

                                } else {
                                    java.sql.Date dt = null;

                                    pstmt.setNull(prepCount, Types.TIMESTAMP);

                                    valueString = valueString + currElement + "=  '" + val
                                            + "', ";
                                }
                            } else {
                                pstmt.setNull(prepCount, Types.DOUBLE);

                                valueString = valueString + currElement + "=  '" + val
                                        + "', ";

                            }
                        } else {
                            pstmt.setNull(prepCount, Types.VARCHAR);

                            valueString = valueString + currElement + "=  '" + val + "', ";

                        }

                    }

                }

                // Key values are read from dbValues by logical name, not from currPKValues. The
                // token count must match the placeholders appended in the WHERE clause.
                pkNameTokens = new StringTokenizer(currPKNames, ":");
                pkValueTokens = new StringTokenizer(currPKValues, ":");
                while (pkNameTokens.hasMoreTokens()) {
                    currPKName = pkNameTokens.nextToken();
                    prepCount++;

                    val = (String) dbValues.get(currPKName);
                    dataType = (String) dbTypes.get(currPKName);

                    if ((dataType.toUpperCase().indexOf("STRING")) != -1
                            || (dataType.toUpperCase().indexOf("CHAR")) != -1
                            || (dataType.toUpperCase().indexOf("VARCHAR")) != -1
                        // case for DB2 CHAR
                        ) {
                        pstmt.setString(prepCount, String.valueOf(val));
                    }

                    else if ((dataType.toUpperCase().indexOf("DECIMAL")) != -1
                            || (dataType.toUpperCase().indexOf("DOUBLE")) != -1
                            || (dataType.toUpperCase().indexOf("NUMBER")) != -1
                            || (dataType.toUpperCase().indexOf("LONG")) != -1) {
                        // A key value must be present and numeric here, because Double.valueOf
                        // fails on null or on text.
                        pstmt.setDouble(prepCount, Double.valueOf(val));
                    } else if ((dataType.toUpperCase().indexOf("DATETIME")) != -1
                            || (dataType.toUpperCase().indexOf("TIMESTAMP")) != -1) {
                        String dbDateStr = getValidDateTimeString(val, getApplDateFormat(),
                                getDBDateFormat());
                        pstmt.setTimestamp(prepCount, java.sql.Timestamp.valueOf(dbDateStr));
                    } else if ((dataType.toUpperCase().indexOf("DATE")) != -1) {
                        String dbDateStr = getValidDateString(val, getApplDateFormat(),
                                getDBDateFormat());
                        pstmt.setDate(prepCount, java.sql.Date.valueOf(dbDateStr));
                    } else if ((dataType.toUpperCase().indexOf("TIME")) != -1) {
                        Calendar dateCreated = Calendar.getInstance();
                        DateFormat df = new java.text.SimpleDateFormat(
                                getDBDateFormat());
                        String sysDate = df.format(dateCreated.getTime());
                        pstmt.setTimestamp(prepCount, java.sql.Timestamp
                                .valueOf(sysDate + " " + String.valueOf(val)));
                    }
                } // end of while loop

                BaseLogger.log("3", userInfo, null, "<====EXECUTING UPDATE QUERY ====>");
                result = pstmt.executeUpdate();

                // Zero rows means no record matched the key values, and that is reported as an
                // error rather than returned.
                if (result == 0) {
                    // no row was updated
                    throw new ITMException(
                            new Exception(
                                    "<DocumentRoot>"
                                            + "<Message>"
                                            + Messages
                                                    .getString("MasterStatefulEJB_notUpdate")
                                            + " "
                                            + currPKValues + "<br/>" + "</Message>"
                                            + "</DocumentRoot>"));

                } // result==0
                BaseLogger.log("3", userInfo, null, "XML2DBEJB : UPDATE : result :" + result + ":");
                BaseLogger.log("3", userInfo, null, "<====UPDATE QUERY EXECUTED====>");

            } catch (Exception e) {
                e.printStackTrace();
                BaseLogger.log("0", userInfo, null,
                        "Exception :XML2DBEJB : update @==>\n" + e.getMessage());
                // Only the first line of the driver message is kept. The record number is shown
                // 1-based as detCtr + 1.
                String oriExpStr = e.getMessage();
                if (oriExpStr.indexOf("\n") != -1) {
                    oriExpStr = oriExpStr.substring(0, oriExpStr.indexOf("\n"));
                }
                throw new ITMException(new Exception("Error msg @@[" + oriExpStr
                        + "] occured on updation of record at form no. :[" + formCtr
                        + "] record no. :[" + (detCtr + 1) + "] having PKFields. :["
                        + currPKNames + "] with PKValues. :[" + currPKValues + "]"));
            }
        } catch (ITMException itme) {
            BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB :update :" + "==>\n"
                    + itme);
            throw itme;
        } catch (Exception e) {
            BaseLogger.log("0", userInfo, null,
                    "Exception :XML2DBEJB : update :" + "==>\n" + e.getMessage());
            String oriExpStr = e.getMessage();
            if (oriExpStr.indexOf("\n") != -1) {
                oriExpStr = oriExpStr.substring(0, oriExpStr.indexOf("\n"));
            }
            throw new ITMException(new Exception("Error msg :[" + oriExpStr
                    + "] occured on updation of record at form no. :[" + formCtr
                    + "] record no. :[" + (detCtr + 1) + "] having PKFields. :["
                    + currPKNames + "] with PKValues. :[" + currPKValues + "]"));
        }
        return result;
    }// end of update

    /**
     * Deletes the row of tableToUpdate matched by the key fields in currPKNames and returns the
     * row count. Zero rows is not treated as an error here.
     */
    private int delete(int formCtr, int detCtr) throws java.rmi.RemoteException,
            ITMException {

        BaseLogger.log("2", null, null, ("Deleting record for : formNo :" + formCtr + "\n"));
        int result = 0;

        java.sql.PreparedStatement pstmt = null;
        try {

            StringTokenizer pkNameTokens = null;
            StringTokenizer pkValueTokens = null;
            String val = null;
            String currPKName = null;
            String dataType = "";

            // The delete SQL holds only the key columns, so the cache depends on the table and the
            // key names, not on the other fields.
            if (!tableToUpdate.equalsIgnoreCase(prevTableName) || deleteQuery == null) {
                // table changed or delete query not already in the cache
                prevTableName = tableToUpdate;

                StringBuffer sqlBuff = new StringBuffer("DELETE FROM ");
                sqlBuff.append(tableToUpdate).append(" WHERE ");

                pkNameTokens = new StringTokenizer(currPKNames, ":");
                pkValueTokens = new StringTokenizer(currPKValues, ":");
                while (pkNameTokens.hasMoreTokens()) {
                    currPKName = pkNameTokens.nextToken();
                    String phyName = (String) dbNames.get(currPKName);
                    if (database.equalsIgnoreCase("DB2")) {
                        // for DB2 table name qualification
                        if (phyName.indexOf(".") != -1) {
                            phyName = phyName.substring(phyName.indexOf(".") + 1);
                        }
                    }
                    sqlBuff.append(phyName).append("= ? ").append(" AND ");
                }

                deleteQuery = sqlBuff.toString();
                if (deleteQuery.endsWith(" AND ")) {
                    deleteQuery = deleteQuery.substring(0, deleteQuery.length() + 1
                            - " AND ".length());
                }
                BaseLogger.log("3", null, null, "THE DELETE QUERY IS :--->" + deleteQuery);
            } // end if query not in the cache
            pstmt = con.prepareStatement(deleteQuery);
            int prepCount = 0;

            pkNameTokens = new StringTokenizer(currPKNames, ":");
            pkValueTokens = new StringTokenizer(currPKValues, ":");
            while (pkNameTokens.hasMoreTokens()) {
                currPKName = pkNameTokens.nextToken();
                prepCount++;
                val = null;

                // on the header form (unless the flag is "A") the key values come from currPKValues
                if (formCtr == 1 && !"A".equalsIgnoreCase(hdrEdiFlag)) {
                    val = pkValueTokens.nextToken();

                } else
                    val = (String) dbValues.get(currPKName);

                dataType = (String) dbTypes.get(currPKName);

                // Key types follow the same substring precedence as in update. A key type matching
                // none of these gets no bind.
                if ((dataType.toUpperCase().indexOf("STRING")) != -1
                        || (dataType.toUpperCase().indexOf("CHAR")) != -1
                        || (dataType.toUpperCase().indexOf("VARCHAR")) != -1
                    // case for DB2 CHAR
                    ) {
                    pstmt.setString(prepCount, String.valueOf(val));
                }

                else if ((dataType.toUpperCase().indexOf("DECIMAL")) != -1
                        || (dataType.toUpperCase().indexOf("DOUBLE")) != -1
                        || (dataType.toUpperCase().indexOf("NUMBER")) != -1
                        || (dataType.toUpperCase().indexOf("LONG")) != -1) {
                    pstmt.setDouble(prepCount, Double.valueOf(val));
                } else if ((dataType.toUpperCase().indexOf("DATETIME")) != -1
                        || (dataType.toUpperCase().indexOf("TIMESTAMP")) != -1) {
                    String dbDateStr = getValidDateTimeString(val, getApplDateFormat(),
                            getDBDateFormat());
                    pstmt.setTimestamp(prepCount, java.sql.Timestamp.valueOf(dbDateStr));
                } else if ((dataType.toUpperCase().indexOf("DATE")) != -1) {
                    String dbDateStr = getValidDateString(val, getApplDateFormat(),
                            getDBDateFormat());
                    pstmt.setDate(prepCount, java.sql.Date.valueOf(dbDateStr));
                }

            } // end of while loop
            BaseLogger.log("3", null, null, "<====EXECUTING DELETE QUERY ====>");
            result = pstmt.executeUpdate();
            // The statement is closed here on success, and the field is set to null so that
            // finally does not close it twice.
            if (pstmt != null) {
                pstmt.close();
                pstmt = null;
            }

            BaseLogger.log("3", null, null, "<====DELETE QUERY EXECUTED====>");
            BaseLogger.log("3", null, null, "XML2DBEJB : DELETE : result :" + result + ":");

        }// End OF Try
        catch (ITMException itme) {
            BaseLogger.log("0", null, null, "Exception :XML2DBEJB :delete :" + "==>\n"
                    + itme);
            throw itme;
        } catch (Exception e) {
            BaseLogger.log("0", null, null,
                    "Exception :XML2DBEJB : delete :" + "==>\n" + e.getMessage());
            throw new ITMException(e);
        }
        finally {
            // A failure while closing is also raised as ITMException, and it replaces any
            // exception already thrown from the try block.
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", null, null, "Exception :XML2DBEJB :delete :finally" + "==>");
                throw new ITMException(e);
            }
        }

        return result;
    }

}
