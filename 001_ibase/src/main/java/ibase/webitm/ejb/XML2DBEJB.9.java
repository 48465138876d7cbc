package ibase.webitm.ejb;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Saves data received from the client to the DB with appropriate sequencing and its dependencies.
 */
@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {

  String objName = null;

  String hdrEdiFlag = null;

  String tableToUpdate = null;

  String sqlFlag = null;

  String loginCode = null;

  String dataString = null;

  Document dataDom = null;

  int noOfForms = 0;

  int headerFormNo = 1;

  boolean isAutoConfirm = false;

  String parentPKValues = null;

  String currPKValues = null;

  Connection con = null;

  String xtraParams = null;

  ArrayList taxList = null;

  boolean isTaxChanged = false;

  boolean isLocalConn = false;

  private boolean isDataUpload = false;

  /**
   * Saves the values of all forms in the DB, firing the save system events around each form and record.
   *
   * @param userInfo
   * @return the parent primary key values, or the error string
   * @throws RemoteException
   * @throws ITMException
   */
  private String saveValuesInDB(UserInfoBean userInfo) throws RemoteException, ITMException {
    BaseLogger.log("2", userInfo, null, "Calling saveValuesInDB .....1234");
    String statusStr = "";
    this.setPostSaveResponse("");
    this.setPreSaveResponse("");
    int formCtr = 0;
    int detCtr = 0;
    boolean isError = false;
    int rec = -1;
    try {
      String transString = "";

      transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" + "<objName><![CDATA[" + objName
          + "]]></objName>" + "<objContext><![CDATA[1]]></objContext>" + "<editFlag><![CDATA[" + hdrEdiFlag + "]]></editFlag>" +
          "<keyValue><![CDATA[]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";
      statusStr = executeSystemEvent("pre_save", transString, null, userInfo);
      if (statusStr.indexOf("<Errors>") == -1)
      {
        this.setPreSaveResponse(statusStr);
        E12GenericUtility genericUtility = new E12GenericUtility();
        dataDom = genericUtility.applyPostSaveDataOnDetail(statusStr, dataDom, noOfForms);

        /**
         * Process all Forms one by one starting from first form in case multiform document
         */

        formLoop:
        for (formCtr = 1; formCtr <= noOfForms; formCtr++) {
          transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" + "<objName><![CDATA["
              + objName + "]]></objName>" + "<objContext><![CDATA[" + formCtr + "]]></objContext>" + "<editFlag><![CDATA[" + hdrEdiFlag + "]]></editFlag>" +
          "<keyValue><![CDATA[]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";

          statusStr = executeSystemEvent("pre_save_" + formCtr, transString, null, userInfo);

          // stop on an error in pre_save_N
          if (statusStr.indexOf("<Errors>") != -1)
          {
            break;
          }

          this.setFormMetaInfo(objName, formCtr, userInfo);

          // if not a dummy form
          if (tableToUpdate != null) {
            NodeList formDetList = dataDom.getElementsByTagName("Detail" + formCtr);
            int formDetListLen = formDetList.getLength();

            for (detCtr = 0; detCtr < formDetListLen; detCtr++) {
              // Reset for every detail because collectValues sets it; a null value after
              // collecting means the record has no insert, update or delete to run.
              sqlFlag = null;
              Node currDet = formDetList.item(detCtr);
              NodeList currDetChildList = currDet.getChildNodes(); // Details attributes like "domID" in Case of visual mode.

              // Details with no child nodes carry no field data, so they get no key, no collected
              // values and no events.
              if (currDetChildList.item(0) == null) {
                continue;
              }

              // The key is written back into the dbID attribute before values are collected, so
              // later steps and the post-save data can find the record by its database key.
              currPKValues = getPKValues(formCtr, currDet, userInfo.getTransDB());
              currDet.getAttributes().getNamedItem("dbID").setNodeValue(currPKValues);
              String currDomId = currDet.getAttributes().getNamedItem("domID").getNodeValue();

              collectValues(currDetChildList, formCtr, false, userInfo);

              BaseLogger.log("3", userInfo, null, "5399 this.sqlFlag :" + sqlFlag);
              if (sqlFlag != null) {

                /**
                 * Call For Pre Save Per Record:pre_save_rec_<formNo>
                 */
                transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" +
                    "<objName><![CDATA[" + objName + "]]></objName>" + "<objContext><![CDATA[" + formCtr + "]]></objContext>" + "<editFlag><![CDATA["
                    + hdrEdiFlag + "]]></editFlag>" +
                    "<keyValue><![CDATA[" + currDomId + "]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";

                statusStr = executeSystemEvent("pre_save_rec_" + formCtr, transString, currDomId, userInfo);

                if (statusStr.indexOf("<Errors>") != -1)
                {
                  break formLoop;
                }

                if (sqlFlag.equalsIgnoreCase("insert")) {
                  /* screen entry check whether the header record already exists */
                  BaseLogger.log("3", userInfo, null,
                      "print headerFormNo:: [" + headerFormNo + "] hdrEdiFlag:: [" + hdrEdiFlag + "] formCtr:: [" + formCtr + "]");
                  // An insert on the header form in add mode ("A") fails here if the header record
                  // already exists. This return skips the post-save events, and the finally block
                  // does not roll back because isError stays false.
                  if (headerFormNo == formCtr && hdrEdiFlag.equals("A") && currDet != null && isRecordExist(currDet)) {
                    return genericUtility.getErrorString("", "VTTRANIDEX", "");
                  }
                  rec = insert(formCtr, detCtr, userInfo);
                } else if (sqlFlag.equalsIgnoreCase("update")) {
                  rec = update(formCtr, detCtr, userInfo);
                } else if (sqlFlag.equalsIgnoreCase("delete")) {
                  rec = delete(formCtr, detCtr);
                }

                // tax entries for the detail record
                if ((formCtr != 1) && isTaxApp(currDetChildList, formCtr) || sqlFlag.equalsIgnoreCase("delete") && taxList != null
                    && taxList.contains(String.valueOf(formCtr))) {
                  BaseLogger.log("3", userInfo, null, "Calling saveTaxInfo for formNo [" + formCtr + "] detail rec No [" + detCtr + "]");
                  saveTaxInfo(formCtr, currDet, detCtr, userInfo);
                  // Form meta info is loaded again after saveTaxInfo, since that call may change
                  // the table and key settings of this object for the tax form.
                  setFormMetaInfo(objName, formCtr, userInfo);
                }

                /**
                 * Call For PostSave Per Record:post_save_rec_<formNo>
                 */
                transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" + "<objName><![CDATA["
                    + objName + "]]></objName>" + "<objContext><![CDATA[" + formCtr + "]]></objContext>" + "<editFlag><![CDATA[" + hdrEdiFlag + "]]></editFlag>"
                    +
                    "<keyValue><![CDATA[" + parentPKValues + "]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";

                statusStr = executeSystemEvent("post_save_rec_" + formCtr, transString, currDomId, userInfo);

                BaseLogger.log("3", userInfo, null, "PostSave response 5508:[" + statusStr + "]");
                if (statusStr.indexOf("<Errors>") != -1)
                {
                  break formLoop;
                }

              } else
              {
                // tax calculation if change found in tax section and no other detail change found
                if (isTaxApp(currDetChildList, formCtr) && isTaxChanged) {
                  saveTaxInfo(formCtr, currDet, detCtr, userInfo);
                  setFormMetaInfo(objName, formCtr, userInfo);
                }
              }
            } // detail for ends here
            transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" + "<objName><![CDATA[" + objName
                + "]]></objName>" + "<objContext><![CDATA[" + formCtr + "]]></objContext>" + "<editFlag><![CDATA[" + hdrEdiFlag + "]]></editFlag>" +
                "<keyValue><![CDATA[" + parentPKValues + "]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>"
                + "</Root>";
            statusStr = executeSystemEvent("post_save_" + formCtr, transString, null, userInfo);

            BaseLogger.log("3", userInfo, null, "PostSave response 5555:[" + statusStr + "]");
            if (statusStr.indexOf("<Errors>") != -1) {
              break;
            }
          } // dummy header form: only the primary key is set
          else if (formCtr == headerFormNo)
          {
            BaseLogger.log("3", userInfo, null, "Setting the Primary key if the table for update not present1!!!!!!!!!!!!!!! ");
            currPKValues = getPKValues(formCtr, null, userInfo.getTransDB());
            BaseLogger.log("3", userInfo, null, "this.parentPKValues ...........[" + parentPKValues + "]");
          }
        }
      }

      // statusStr holds the reply of the last event that ran. An error from pre_save or any
      // form-level event skips everything below, and that error string is returned.
      if (statusStr.indexOf("<Errors>") == -1) {
        transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" + "<objName><![CDATA[" + objName
            + "]]></objName>" + "<objContext><![CDATA[1]]></objContext>" + "<editFlag><![CDATA[" + hdrEdiFlag + "]]></editFlag>" +
            "<keyValue><![CDATA[" + parentPKValues + "]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";
        statusStr = executeSystemEvent("post_save", transString, null, userInfo);
        BaseLogger.log("3", userInfo, null, "PostSave response 5589:[" + statusStr + "]");

        if (statusStr.indexOf("<Errors>") == -1) {
          this.setPostSaveResponse(statusStr);
          E12GenericUtility genericUtility = new E12GenericUtility();
          dataDom = genericUtility.applyPostSaveDataOnDetail(statusStr, dataDom, noOfForms);
          if (parentPKValues != null && parentPKValues.length() > 0) {
            BaseLogger.log("3", userInfo, null, "this.parentPKValues:::" + parentPKValues);
            updateAttachmentRefId(dataDom, objName, parentPKValues, loginCode, userInfo.getTransDB(), userInfo);
          }
          // trans_complete runs only after post_save succeeds, and it gets the same header with
          // the parent key.
          statusStr = executeSystemEvent("trans_complete", transString, null, userInfo);

        }

        if (statusStr.indexOf("<Errors>") == -1) {
          BaseLogger.log("3", userInfo, null, "From XML2DBEJB isAutoConfirm :[" + isAutoConfirm + "]");
          // run mode from the extra params, B for batch
          String runMode = new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams, "runMode");
          BaseLogger.log("3", userInfo, null, "From XML2DBEJB runMode @@[" + runMode + "]");
          BaseLogger.log("3", userInfo, null, "From XML2DBEJB isDataUpload @@[" + isDataUpload + "]");

          transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" + "<objName><![CDATA[" + objName
              + "]]></objName>" + "<objContext><![CDATA[1]]></objContext>" + "<editFlag><![CDATA[" + hdrEdiFlag + "]]></editFlag>" + "<keyValue><![CDATA["
              + parentPKValues + "]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";
          // With auto confirm (and not a data upload), the saved rows are committed before
          // pre_confirm fires, so confirmation sees committed data and a failure in pre_confirm
          // cannot undo the save.
          if (isAutoConfirm && !isDataUpload)
          {

            if (!isError && con != null) {
              BaseLogger.log("3", userInfo, null, "Commiting Changes in SaveValuesInDB......");
              if (!con.isClosed()) {
                con.commit();
              }
            }

            statusStr = executeSystemEvent("pre_confirm", transString, null, userInfo);
            BaseLogger.log("3", userInfo, null, "statusStr in saveValuesInDB::[" + statusStr + "]");
          }
          else if ("B".equals(runMode)) {
            if (isDataUpload) {
              statusStr = executeSystemEvent("auto_confirm", transString, null, userInfo);
              BaseLogger.log("3", userInfo, null, "statusStr in saveValuesInDB of auto_confirm 5786::[" + statusStr + "]");
              boolean isErrorNodeFound = new E12GenericUtility().isErrorNodeFound(statusStr);
              BaseLogger.log("3", userInfo, null, "isErrorNodeFound in saveValuesInDB of auto_confirm 5788::[" + isErrorNodeFound + "]");

              if (!isErrorNodeFound) {
                if (!isError && con != null) {
                  BaseLogger.log("3", userInfo, null, "Commiting Changes in SaveValuesInDB 5788......");
                  if (!con.isClosed()) {
                    con.commit();
                  }
                }
              } else {
                if (con != null) {
                  BaseLogger.log("3", userInfo, null, "Rollback Changes in SaveValuesInDB 5797......");
                  if (!con.isClosed()) {
                    con.rollback();
                  }
                }
              }

            }
          }
        }

        // On success the caller receives the parent key values, or "" when none were set, in place
        // of the last event reply.
        if (statusStr.indexOf("<Errors>") == -1) {
          statusStr = parentPKValues;

          if (statusStr == null) {
            statusStr = "";
          }
        }
      }
    } catch (ITMException itme) {
      BaseLogger.log("0", userInfo, null, "5627 Exception :XML2DBEJB :saveValuesInDB :==>\n" + itme);
      isError = true;
      throw itme;
    } catch (Exception ex) {
      // Only the first line of the message is kept, and the form and record counters are added so
      // the failing record can be found.
      ex.printStackTrace();
      isError = true;
      BaseLogger.log("0", userInfo, null, "5645 Exception :XML2DBEJB : saveValuesInDB :==>\n" + ex);
      String oriExpStr = ex.getMessage();
      if (oriExpStr != null && oriExpStr.indexOf("\n") != -1) {
        oriExpStr = oriExpStr.substring(0, oriExpStr.indexOf("\n"));
      }
      throw new ITMException(new Exception("Error msg :[" + oriExpStr + "] occured on record at form no. :["
          + formCtr + "] record no. :[" + detCtr + "] "));
    } finally {
      try {
        // Only a connection opened here (isLocalConn) is rolled back on an exception. A connection
        // passed in by the caller is left for the caller to end.
        if (isLocalConn && con != null && isError) {
          BaseLogger.log("3", userInfo, null, "Local Connection : Rolling Back Changes......");
          if (!con.isClosed()) {
            con.rollback();
          }
        }
        /** Start : Find for Data Model EJB **/
        BaseLogger.log("3", userInfo, null, "XML2DBEJB  saveValuesInDB :==> isError [" + isError + "] rec [" + rec + "]");
        // Data models are checked only when no exception occurred and the last insert, update or
        // delete touched at least one row. rec holds only the count from the last record
        // operation.
        if (!isError && rec > 0) {
          this.checkForDataModels(objName, dataString, noOfForms, userInfo);
        }
        /** End : Find for Data Model EJB **/
      } catch (Exception e) {
        BaseLogger.log("0", userInfo, null, "5706 Exception :XML2DBEJB  saveValuesInDB :==>\n" + e);
        e.printStackTrace();
      }
    }

    BaseLogger.log("2", userInfo, null, "5711 saveValuesInDB Completed..............\n");
    return statusStr;
  }

  /**
   * This method gets the header form number of the object
   *
   * @param objName
   * @param userInfo
   * @return headerFormNo
   */
  private int getHeaderFormNo(String objName, UserInfoBean userInfo) {
    int headerFormNo = 1;

    AppConnectParm appConnect = new AppConnectParm();

    try {
      // The context is created and then dropped. Any naming failure is logged and the default is
      // kept.
      new InitialContext(appConnect.getProperty());
      DBAccessEJB dbAccess = new DBAccessEJB();
      HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);

      if (objDetailMap != null) {
        String hdrFormNo = objDetailMap.get("HEADER_FORM_NO") != null ? (String) objDetailMap.get("HEADER_FORM_NO") : "1";
        headerFormNo = Integer.parseInt(hdrFormNo);
      }
    } catch (NamingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return headerFormNo;
  }

  /**
   * Saves the data to the database without a form map and returns the transaction id
   *
   * @return
   * @throws RemoteException
   * @throws ITMException
   */
  @Override
  public String saveXML2DB(String refSer, String dataString, String objName, String hdrEdiFlag, int noOfForms,
      boolean genKey, String loginCode, String pkNames, boolean isAutoConfirm, String xtraParams,
      ArrayList taxList, String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt,
      String auditDataXmlBefore, String auditXMLString, String headerPKFieldValues, boolean isWrkflwInitiated,
      Connection remoteCon, boolean isAuditTrailOn, UserInfoBean userInfo) throws RemoteException, ITMException {
    String retString = "";
    HashMap objFormMap = null;
    try {
      retString = this.saveXML2DB(refSer, dataString, objName, hdrEdiFlag, noOfForms, genKey,
          loginCode, pkNames, isAutoConfirm, xtraParams, taxList, wrkflwInit,
          isWrkflwToBeInitiated, wrkflwOpt, auditDataXmlBefore, auditXMLString,
          headerPKFieldValues, isWrkflwInitiated, remoteCon, isAuditTrailOn, userInfo, objFormMap);
    } catch (Exception e) {
      throw new ITMException(e);
    }

    return retString;
  }

}
