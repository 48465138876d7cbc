/*
 * Cancels one transaction of the object named in xtraParams and answers with a ROOT/STATUS/RESULT
 * XML string. confirm reads the object's form metadata, caches per-form details in objFromInfoMap,
 * and builds the transaction XML from the database. It then runs the object's pre_cancel event if
 * one exists, or else sets WF_STATUS to "R" through updateWFStatus. setObjFormInfoMap must run
 * before getHeaderPKFieldTypes, because getDWObject reads the cached form name to pick the
 * metadata file.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.MasterDataStatefulEJB;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps objFromInfoMap as instance state, so the form details cached by one confirm call stay
 * visible to the private helpers it calls afterwards.
 */
public class GenericCancel extends ActionHandlerEJB {

	/**
	 * getObjPropValue splits on this, so the order of the four values joined in setObjFormInfoMap
	 * fixes each property's position.
	 */
	private final String OBJ_INFO_SEPARATOR = ";";
	private final String XTRA_PARAMS_SEPARATOR = "~~";
	private String user_lang = "en";
	private String user_country = "US";
	/**
	 * Maps object context to "formType;parentKeyCol;scrType;formName". It is never cleared, so a
	 * later call on the same instance overwrites entries with the same context and keeps the
	 * others.
	 */
	private HashMap<String, String> objFromInfoMap = new HashMap<String, String>();

	/**
	 * confirm() of ActionHandler class of framework which is overridden for Generic Cancel.
	 */
	public String confirm(String tranID, String xtraParams, String forcedFlag, String userInfo)
	throws RemoteException , ITMException {

		BaseLogger.log("3", null, null, "GenericCancel.confirm().......");

		String responseStr = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		String objName = "";
		try {
			// The steps below read from userInfoBean directly, so confirm expects a non-blank
			// userInfo.
			UserInfoBean userInfoBean = null;
			
			if(userInfo != null && userInfo.trim().length() > 0) {
				userInfoBean = new UserInfoBean(userInfo);
				setUserInfo(userInfoBean);
			}
			
			BaseLogger.log("3", null, null, "userInfo : ["+userInfoBean+"]");
			String transDB = userInfoBean.getTransDB();
			objName = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "objName");
			
			// Rebuilt from the session bean rather than taken from the caller's xtraParams, with
			// runMode fixed to "I". Pairs are joined by "~~" and the string ends with objName with
			// no trailing separator, e.g. "loginCode=U1~~...~~objName=abc".
			String XTRA_PARAMS = "loginCode="+userInfoBean.getLoginCode()+XTRA_PARAMS_SEPARATOR
									+"loginEmpCode="+userInfoBean.getEmpCode()+XTRA_PARAMS_SEPARATOR
									+"loginSiteCode="+userInfoBean.getSiteCode()+XTRA_PARAMS_SEPARATOR
									+"entityCode="+userInfoBean.getEntityCode()+XTRA_PARAMS_SEPARATOR
									+"profileId="+userInfoBean.getProfileId()+XTRA_PARAMS_SEPARATOR
									+"userType="+userInfoBean.getUserType()+XTRA_PARAMS_SEPARATOR
									+"runMode="+"I"+XTRA_PARAMS_SEPARATOR
									+"user_lang="+user_lang+XTRA_PARAMS_SEPARATOR
									+"user_country="+user_country+XTRA_PARAMS_SEPARATOR
									+"site_code="+userInfoBean.getSiteCode()+XTRA_PARAMS_SEPARATOR
									+"termId="+userInfoBean.getRemoteHost()+XTRA_PARAMS_SEPARATOR
									+"chgTerm="+userInfoBean.getRemoteHost()+XTRA_PARAMS_SEPARATOR
									+"objName="+objName;
			
			BaseLogger.log("3", null, null, "XTRA_PARAMS ["+XTRA_PARAMS+"]");

			DBAccessEJB dbAccess = new DBAccessEJB();
			// Each element is the list of column values for one form, and the list's size is
			// passed below as the form count.
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfoBean);
			BaseLogger.log("3", null, null, "objFormsDetailList : ["+objFormsDetailList+"]");

			//cache form info per object context
			setObjFormInfoMap(objFormsDetailList);

			String refSer = "";
			HashMap objDetailMap = null;
			// REF_SER is looked up only when transDB is non-blank and not the text "null".
			// Otherwise refSer stays "", and it becomes null when the map exists but has no
			// REF_SER.
			if (transDB != null && ! ("null").equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0) {
			   objDetailMap = dbAccess.getObjDetailMap(objName, userInfoBean);
			}
			if (objDetailMap != null) {
			    refSer = objDetailMap.get("REF_SER") != null ? (String) objDetailMap.get("REF_SER"):null;
			}
			
			MasterDataStatefulEJB masterDataStateful = new MasterDataStatefulEJB();
			String transDomString = masterDataStateful.getXMLFromDBForEdit(objName, "2" , objFormsDetailList.size(), tranID, getHeaderPKFieldTypes(objName , userInfoBean) , null , null , refSer ,userInfoBean.toString() ,objFormsDetailList);
			masterDataStateful = null;
			BaseLogger.log("3", null, null, "transDomString : ["+transDomString+"]");
			
			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfoBean);
			
			//first execute the pre_cancel event if one is defined.
			boolean isEventFound = eventManager.isEventExist(objName, "pre_cancel", userInfoBean);
			BaseLogger.log("3", null, null, "pre_cancel isEventFound : ["+isEventFound+"]");
			if (isEventFound) {
				// The event's own response is passed on unchanged to the error-node check below.
				responseStr = eventManager.executeSystemEvent(objName, "pre_cancel", null, transDomString, transDomString, XTRA_PARAMS , null, userInfoBean);
			}
			else {
				//update wf status
				responseStr = updateWFStatus(objName, transDomString, "R", userInfoBean);
				// updateWFStatus returns only "error", "success" or "exception", none of which
				// contains "<Errors>", so any response other than "success" is replaced by the
				// error string for code VTWFREJ.
				if (responseStr != null && !"success".equalsIgnoreCase(responseStr)) {
					responseStr = new ITMDBAccessEJB().getErrorString("", "VTWFREJ", "", "");
				}
			}
			eventManager = null;
			BaseLogger.log("3", null, null, "responseStr : ["+responseStr+"]");

			// A null or blank response counts as success. A response with an error node gives
			// STATUS 0 with its description, and anything else gives STATUS 1 with "Success".
			if (responseStr != null && responseStr.trim().length() > 0) {
			    boolean isErrorNodeFound = genericUtility.isErrorNodeFound(responseStr);
			    BaseLogger.log("3", null, null, "isErrorNodeFound : ["+isErrorNodeFound+"]");
			    
			    if (isErrorNodeFound) {
			       String errorDescr = genericUtility.getErrorMsgDescr(responseStr);
			       BaseLogger.log("3", null, null, "errorDescr : ["+errorDescr+"]");
			       responseStr = "<ROOT><STATUS><![CDATA["+0+"]]></STATUS><RESULT><![CDATA["+errorDescr+"]]></RESULT></ROOT>";
			    }
			    else {
			       responseStr = "<ROOT><STATUS><![CDATA["+1+"]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
			    }
           }
           else {
               responseStr = "<ROOT><STATUS><![CDATA["+1+"]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
           }
			BaseLogger.log("3", null, null, "actual responseStr : ["+responseStr+"]");

		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception :: GenericCancel : ["+e.getMessage()+"]");
			e.printStackTrace();
			throw new ITMException(e);
		}
		
		return responseStr;
	}

	/**
	 * Reads fixed positions of each form row: 14 is the context used as key, 15 scrType, 16 form
	 * type, 18 parent key column and 32 form name. Nulls in the value positions become "". An
	 * exception stops the loop, and the entries already stored remain.
	 */
	private void setObjFormInfoMap(ArrayList dbValues) {

		try {
			
			for (int i = 0; i < dbValues.size(); i++) {
				ArrayList currForm = (ArrayList) dbValues.get(i);
				String title = (String)currForm.get(0);
				String objContext = (String)currForm.get(14);
				String scrType = (String) (currForm.get(15) == null ? "" : currForm.get(15));
				String dbFormType = (String) (currForm.get(16) == null ? "" : currForm.get(16));
				String formName = (String) (currForm.get(32) == null ? "":currForm.get(32));
				String parentKeyCol = (String) (currForm.get(18) == null ? "":currForm.get(18));
	
				BaseLogger.log("3",null,null,"objContext =["+objContext+"], formName =["+formName+"]");
				objFromInfoMap.put(objContext, dbFormType+OBJ_INFO_SEPARATOR+parentKeyCol+OBJ_INFO_SEPARATOR+scrType+OBJ_INFO_SEPARATOR+formName);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Uses form 1 (the header) and joins its primary key data types, each followed by ":". For
	 * example, types C and N give "C:N:", and no keys give "".
	 */
	private String getHeaderPKFieldTypes(String objName , UserInfoBean userInfoBean) throws Exception {
		
		DWObject dwObj = getDWObject(objName, 1, userInfoBean);
		ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
		StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();
		
		for (int i = 0 ; i < primaryKeyDataTypeList.size() ; i++) {
		   headerPKFieldDataTypesBuff.append((String) primaryKeyDataTypeList.get(i))
			.append(":");
		}
		return headerPKFieldDataTypesBuff.toString();
	}
	
	/**
	 * The metadata name is objName + "2" + formNo, e.g. "abc21". When the cached FORM_NAME is
	 * non-blank and not "null", the form name replaces the number, e.g. "abc2hdr".
	 */
	private DWObject getDWObject(String objName, int formNo, UserInfoBean userInfoBean) throws ITMException {
		DWObject dwObject = null;
		try {
			
			String metaDataFileName = "";
			String formName = "";

			if (objFromInfoMap != null)
				formName = getObjPropValue(formNo+"", "FORM_NAME");

			metaDataFileName = objName + "2" + formNo;

			if ((formName != null && formName.trim().length() > 0) && !"null".equalsIgnoreCase(formName))
				metaDataFileName = objName + "2" + formName;

			
			DWFactory dws = new DWFactory(userInfoBean);
			dwObject = dws.getDataWindow(metaDataFileName);
			return dwObject;
		} catch (Exception e) {
			BaseLogger.log("3",null,null,"Exception : GenericCancel : getDWObject : ["+e+"]");
			throw new ITMException(e);
		}
	}
	
	/**
	 * Looks up the cache with formNo as the key and returns position 0 to 3 for FORM_TYPE,
	 * PARENT_KEY_COL, SCR_FLAG or FORM_NAME, and "" for any other name. split drops trailing empty
	 * values, so "F;;;" yields ["F"], and the length checks turn the missing positions into "". A
	 * missing key throws inside the try, and "" is returned.
	 */
	private String getObjPropValue(String formNo, String objPropName) {

		String value = "";
		try {
			if (objFromInfoMap == null){
				BaseLogger.log("3",null,null, objPropName +"= []");
				return "";
			}
			
			String objFromInfo = objFromInfoMap.get(formNo);
			String[] strArr = objFromInfo.split(OBJ_INFO_SEPARATOR);
			if ("FORM_TYPE".equalsIgnoreCase(objPropName))
				value = ((strArr == null || strArr.length <= 0) ? "" : strArr[0]);
			else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
				value = ((strArr == null || strArr.length <= 1) ? "" : strArr[1]);
			else if ("SCR_FLAG".equalsIgnoreCase(objPropName))
				value = ((strArr == null || strArr.length <= 2) ? "" : strArr[2]);
			else if ("FORM_NAME".equalsIgnoreCase(objPropName))
				value = ((strArr == null || strArr.length <= 3) ? "" : strArr[3]);
			BaseLogger.log("3",null,null, objPropName +"= ["+value+"]");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * Takes the key values from the dbID attribute of the first Detail1 element and the key names
	 * from its first "attribute" child. It finds the table through TRANSETUP, then updates
	 * WF_STATUS on the matching row.
	 */
	private String updateWFStatus(String objName, String transDomStr, String wfStatus , UserInfoBean userInfo) throws ITMException {

		String response = "error";
		PreparedStatement psmt = null;
		ResultSet rs = null;
		Connection conn = null;
		ConnDriver connDriver = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		
		try {

			Document transDom = genericUtility.parseString(transDomStr);
			String detailNodeName = "Detail1";
			Node detailNode = transDom.getElementsByTagName(detailNodeName).item(0);

			String tranId = "";
			
			if (detailNode.getAttributes().getNamedItem("dbID") !=null) {
			   tranId = detailNode.getAttributes().getNamedItem("dbID").getNodeValue();
			}
			tranId = E12GenericUtility.checkNull(tranId);
			BaseLogger.log("3",null,null,"dbID : ["+tranId+"]");

			String pkNames = "";
			NodeList subChildList = detailNode.getChildNodes();
			int subChildListLen = subChildList.getLength();
			Node childNode = null;
			// The loop stops at the first "attribute" element, even when that element has no
			// pkNames.
			for (int i = 0 ; i < subChildListLen ; i++) {
				childNode = subChildList.item(i);
				
				String childNodeName = childNode.getNodeName();
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					if ("attribute".equalsIgnoreCase(childNodeName)) {
						if (childNode.getAttributes().getNamedItem("pkNames") != null) {
							pkNames = childNode.getAttributes().getNamedItem("pkNames").getNodeValue();
						}
						break;
					}
				}
				
			}
			pkNames = E12GenericUtility.checkNull(pkNames);
			//when pkNames ends with ':' remove the trailing separator
			if(pkNames.length()>0 && pkNames.endsWith(":")){
				pkNames=pkNames.substring(0,pkNames.length()-1);
			}
			BaseLogger.log("3",null,null,"pkNames : ["+pkNames+"]");

			// With no key names or no dbID, the database is not touched and "error" is returned.
			if (pkNames.length() > 0 && tranId.length() > 0) {
				
				connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(userInfo.getTransDB());
				connDriver = null;
	            String tableName = "";
	            String tranIdCol = "";
				String transetupSql = "SELECT TABLE_NAME, TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?";
	            psmt = conn.prepareStatement(transetupSql);
	            psmt.setString(1, "w_"+objName);
	            rs = psmt.executeQuery();
	            // Only the first TRANSETUP row is used, and tranIdCol is only logged. If no row
	            // matches, tableName stays "" and no update runs.
	            if (rs.next()) {
	                tableName = E12GenericUtility.checkNull(rs.getString("TABLE_NAME"));
	                tranIdCol = E12GenericUtility.checkNull(rs.getString("TRAN_ID_COL"));
	            }
	            BaseLogger.log("3",null,null,"tableName : ["+tableName+"], tranIdCol : ["+tranIdCol+"]");

	            // Closed here because psmt is reused for the UPDATE statement below.
	            if (rs != null) {
	               rs.close();
	               rs = null;
	            }
	            if (psmt != null) {
	               psmt.close();
	               psmt = null;
	            }

	            if (tableName.length() > 0) {
                   try {
						// Table and key column names cannot be bound as parameters, so they are
						// joined into the SQL text. Only the status and the key values are bound:
						// one "name = ?" per key name, matched to the ":" separated values of the
						// dbID in the same order.
						String[] pkNameArr = pkNames.split(":");
						String[] tranIdArr = tranId.split(":");
						String wherePart = "";
						// For example, pkNames "SITE_CODE:TRAN_ID" and dbID "S01:T100" give
						// "UPDATE T SET WF_STATUS = ? WHERE SITE_CODE = ? AND TRAN_ID = ?", bound
						// as R, S01, T100.
						for (int i = 0; i < pkNameArr.length; i++) {
							wherePart = wherePart + (i > 0 ? " AND " : "") + pkNameArr[i] + " = ?";
						}
						String updateTransTbl = "UPDATE "+tableName+" SET WF_STATUS = ? WHERE "+ wherePart;
						psmt = conn.prepareStatement(updateTransTbl);
						psmt.setString(1, wfStatus);
						for (int i = 0; i < pkNameArr.length; i++) {
							psmt.setString(i + 2, tranIdArr[i]);
						}
						int updateCnt = psmt.executeUpdate();
						BaseLogger.log("3",null,null,"WF_STATUS updateCnt : ["+updateCnt+"]");
		                // "success" is returned only when at least one row was updated, and the
		                // change is committed. If no row matches, the result stays "error".
		                if (updateCnt > 0) {
		                    conn.commit();
		                    response = "success";
		                }
		                if (psmt!=null) {
		               	   psmt.close();
		               	   psmt = null;
		                }
						
					} catch (SQLException e) {
						BaseLogger.log("0",null,null, "SQLException for WF_STATUS update : ["+e.getMessage()+"]" );
						e.printStackTrace();
					}
				}
			}
		} catch (DOMException e) {
			BaseLogger.log("0",null,null, "DOMException for WF_STATUS update : ["+e.getMessage()+"]" );
			response = "exception";
			e.printStackTrace();
		} catch (SQLException e) {
			BaseLogger.log("0",null,null, "SQLException for WF_STATUS update : ["+e.getMessage()+"]" );
			response = "exception";
			e.printStackTrace();
		} catch (Exception e) {
			BaseLogger.log("0",null,null, "Exception for WF_STATUS update : ["+e.getMessage()+"]" );
			response = "exception";
			e.printStackTrace();
		} finally {
			// Closes the result set, statement and connection on every path. Errors while closing
			// are only printed and do not change the result.
			try {
			    if (rs!=null) {
	               rs.close();
	               rs = null;
	            }
			    if (psmt!=null) {
			    	psmt.close();
			    	psmt = null;
			    }
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return response;
	}

}
