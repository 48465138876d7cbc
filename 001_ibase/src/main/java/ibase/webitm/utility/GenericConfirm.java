/*
 * Confirms a transaction for one object and returns a ROOT/STATUS/RESULT XML reply whose STATUS is
 * 1 on success and 0 on error. confirm builds a "~~" separated parameter string from the user
 * bean, loads the object's form rows and the record's XML, then either runs the object's
 * pre_confirm system event or sets WF_STATUS to "A" through updateWFStatus. setObjFormInfoMap
 * fills objFromInfoMap, which getHeaderPKFieldTypes reads through getDWObject and getObjPropValue,
 * so the map must be filled before the header key types are asked for. The map lives on the
 * instance and is never cleared, so entries from an earlier call stay unless a later row with the
 * same key replaces them.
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

public class GenericConfirm extends ActionHandlerEJB
{
	/**
	 * Joins the four form properties stored per form; getObjPropValue splits on it and reads them
	 * back by position.
	 */
	final private String OBJ_INFO_SEPARATOR = ";";
	/**
	 * Placed between the key=value pairs of the parameter string that confirm builds for the event
	 * call.
	 */
	final private String XTRA_PARAMS_SEPARATOR = "~~"; 
	/**
	 * Fixed language and country sent in the parameter string; no shown code changes them.
	 */
	private String user_lang = "en";
	private String user_country = "US";
	/**
	 * Maps the value at index 14 of each form row to "formType;parentKeyCol;scrType;formName".
	 * getObjPropValue looks it up by form number as a string, such as "1".
	 */
	private HashMap<String, String> objFromInfoMap = new HashMap<String, String>();

	public String confirm(String tranID ,String xtraParams,String forcedFlag,String userInfoStr)throws RemoteException,ITMException
	{
		BaseLogger.log("3", null, null, "GenericConfirm.confirm()....... [tranID, xtraParams, forcedFlag, userInfo]");
		String responseStr = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		try
		{
			UserInfoBean userInfo = null;
			if(userInfoStr != null && userInfoStr.trim().length()>0)
			{
				// The bean is parsed from the serialized string and also stored on the handler
				// through setUserInfo.
				userInfo = new UserInfoBean(userInfoStr);
				setUserInfo(userInfo);
			}
			BaseLogger.log("3", null, null, "userInfo : ["+userInfo+"]");
			
			String transDB = userInfo.getTransDB();
			
			String objName = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "objName");
			
			// The result reads like "loginCode=U1~~loginEmpCode=E1~~...~~objName=xyz". runMode is
			// fixed to I, and termId and chgTerm both carry the remote host.
			String XTRA_PARAMS = "loginCode=" + userInfo.getLoginCode() + XTRA_PARAMS_SEPARATOR + 
								 "loginEmpCode=" + userInfo.getEmpCode() + XTRA_PARAMS_SEPARATOR + 
								 "loginSiteCode=" + userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR + 
								 "entityCode=" + userInfo.getEntityCode() + XTRA_PARAMS_SEPARATOR + 
								 "profileId=" + userInfo.getProfileId() + XTRA_PARAMS_SEPARATOR + 
								 "userType=" + userInfo.getUserType() + XTRA_PARAMS_SEPARATOR + 
								 "runMode=I" + XTRA_PARAMS_SEPARATOR + 
								 "user_lang=" + user_lang + XTRA_PARAMS_SEPARATOR + 
								 "user_country=" + user_country + XTRA_PARAMS_SEPARATOR +
								 "site_code=" + userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR + 
								 "termId=" + userInfo.getRemoteHost() + XTRA_PARAMS_SEPARATOR + 
								 "chgTerm=" + userInfo.getRemoteHost() + XTRA_PARAMS_SEPARATOR + 
								 "objName=" + objName;		
			BaseLogger.log("3", null, null, "XTRA_PARAMS ["+XTRA_PARAMS+"]");
			//form detail list
			DBAccessEJB dbAccess = new DBAccessEJB();
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName,userInfo);
			BaseLogger.log("3", null, null, "objFormsDetailList : ["+objFormsDetailList+"]");
			// Must come before the getXMLFromDBForEdit call, because getHeaderPKFieldTypes reads
			// the map this fills.
			setObjFormInfoMap(objFormsDetailList);
			String refSer ="";
			HashMap objDetailMap = null;
			// The object detail lookup runs only when transDB is non-blank and not the text
			// "null"; otherwise refSer stays "".
			if (transDB != null && (!"null".equalsIgnoreCase(transDB.trim())) && (transDB.trim().length() > 0))
			{
				objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);
			}
			
			if(objDetailMap != null)
			{
				// When the detail map exists but has no REF_SER, refSer becomes null rather than
				// "".
				refSer = objDetailMap.get("REF_SER") != null ? ((String)objDetailMap.get("REF_SER")) : null;
			}
			MasterDataStatefulEJB masterDataStateful = new MasterDataStatefulEJB();	
			// Loads the record tranID as XML. It passes the number of form rows and the header key
			// types, which are given as a ":" terminated list.
			String transDomString = masterDataStateful.getXMLFromDBForEdit(objName,"2",objFormsDetailList.size(), tranID, getHeaderPKFieldTypes(objName, userInfo),null,null,refSer, userInfo.toString(), objFormsDetailList);
			masterDataStateful = null;
			BaseLogger.log("3", null, null, "transDomString : ["+transDomString+"]");		
			
			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfo);
			
			boolean isEventFound = eventManager.isEventExist(objName, "pre_confirm", userInfo);
			BaseLogger.log("3", null, null, "pre_confirm isEventFound : ["+isEventFound+"]");
			
			if(isEventFound)
			{
				// The same record XML is passed as both DOM arguments, and the event's reply
				// becomes responseStr unchanged.
				responseStr = eventManager.executeSystemEvent(objName, "pre_confirm", null,transDomString, transDomString,XTRA_PARAMS,null,userInfo);
			}
			else
			{
				// The default path sets WF_STATUS to "A" for the loaded record. Only a "success"
				// reply is swapped for the VTWFAPRV message; "error" and "exception" are raised.
				responseStr = updateWFStatus(objName,transDomString,"A",userInfo);
				if("success".equals(responseStr))
				{
					responseStr = new ITMDBAccessEJB().getErrorString("", "VTWFAPRV", "", "");
				}
				else
				{
					throw new ITMException(new Exception("WF_STATUS update failed : ["+responseStr+"]"));
				}
			}
			
			eventManager = null;
			BaseLogger.log("3", null, null, "responseStr : ["+responseStr+"]");
			//check for error in responseString
			if(responseStr != null && responseStr.trim().length() > 0)
			{
				boolean isErrorNodeFound = genericUtility.isErrorNodeFound(responseStr);
				BaseLogger.log("3", null, null, "isErrorNodeFound : ["+isErrorNodeFound+"]");
				if(isErrorNodeFound)
				{
					String errorDescr = genericUtility.getErrorMsgDescr(responseStr);
					BaseLogger.log("3", null, null, "errorDescr : ["+errorDescr+"]");
					// The error description is placed inside CDATA unchanged.
					responseStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA["+errorDescr+"]]></RESULT></ROOT>";
				}
				else
				{
					responseStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
				}
			}
			else
			{
				responseStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
			}
			
			BaseLogger.log("3", null, null, "actual responseStr : ["+responseStr+"]");
		}
		catch(Exception e)
		{
			// Every failure, including the ITMException thrown for a failed WF_STATUS update, is
			// logged and wrapped again in a new ITMException.
			BaseLogger.log("3", null, null, "Exception :: GenericConfirm : ["+e.getMessage()+"]");
			e.printStackTrace();
			throw new ITMException(e);
		}
		return responseStr;
	} 
	
	/**
	 * Turns each form row into one map entry. Null cells become "". Split drops trailing empty
	 * parts, so "N;;;" reads back as just ["N"], and the length checks in getObjPropValue then
	 * give "" for the rest. A later row with the same key replaces the earlier one. An exception
	 * stops the loop but keeps the rows already stored.
	 */
	private void setObjFormInfoMap(ArrayList dbValues)
	{
		try
		{
			for(int i=0;i<dbValues.size();i++)
			{
				ArrayList currForm = (ArrayList) dbValues.get(i);	
				String title = (String) currForm.get(0);
				String objContext = (String) currForm.get(14);
				String scrType			= (String)(currForm.get(15)==null?"":currForm.get(15));
				String dbFormType		= (String)(currForm.get(16)==null?"":currForm.get(16));
				String formName			= (String)(currForm.get(32)==null?"":currForm.get(32));
				String parentKeyCol		= (String)(currForm.get(18)==null?"":currForm.get(18));
				BaseLogger.log("3", null, null, "objContext =["+objContext+"], formName =["+formName+"]");
				objFromInfoMap.put(objContext, dbFormType+OBJ_INFO_SEPARATOR+parentKeyCol+OBJ_INFO_SEPARATOR+scrType+OBJ_INFO_SEPARATOR+formName);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the key data types of form 1 and ends each type with ":". Types [a, b] give "a:b:",
	 * and an empty list gives "".
	 */
	private String getHeaderPKFieldTypes(String objName,UserInfoBean userInfo)throws Exception
	{
		DWObject dwObj = getDWObject(objName,1,userInfo);
		ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
		StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();
		for(int i=0;i<primaryKeyDataTypeList.size();i++)
		{
			headerPKFieldDataTypesBuff.append((String)primaryKeyDataTypeList.get(i)).append(":");
		}
		return headerPKFieldDataTypesBuff.toString();
	}
	
	/**
	 * Finds the data window metadata named objName + "2" + formNo, such as "xyz21" for form 1. If
	 * the map holds a form name that is non-blank and not "null", that name replaces the number,
	 * so "xyz2hdr" is used instead.
	 */
	private DWObject getDWObject(String objName,int formNo,UserInfoBean userInfo)throws ITMException
	{
		DWObject dwObject = null;
		try 
		{
			String metaDataFileName = "";
			String formName = "";
			if(objFromInfoMap != null)
			{
				formName = getObjPropValue(""+formNo, "FORM_NAME");
			}
			
			metaDataFileName = objName + "2" + formNo;
			
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
			{
				metaDataFileName = objName + "2" + formName;
			}
			
			DWFactory dws = new DWFactory(userInfo);
			dwObject = dws.getDataWindow(metaDataFileName);
		} 
		catch (Exception e)
		{
			BaseLogger.log("3", null, null, "Exception : GenericConfirm : getDWObject : ["+e+"]");
			throw new ITMException(e);
		}
		return dwObject;
	}
	
	/**
	 * Reads one property for a form number: FORM_TYPE is part 0, PARENT_KEY_COL part 1, SCR_FLAG
	 * part 2 and FORM_NAME part 3. Any other name gives "". A form number with no entry makes the
	 * split throw; the catch prints it and "" is returned.
	 */
	private String getObjPropValue(String formNo, String objPropName)
	{
		String value = "";
		String[] strArr = null;
		try 
		{
			if(objFromInfoMap == null)
			{
				BaseLogger.log("3", null, null, objPropName+"= []");
				return "";
			}
			String objFromInfo = objFromInfoMap.get(formNo);
			strArr = objFromInfo.split(OBJ_INFO_SEPARATOR);
			if("FORM_TYPE".equalsIgnoreCase(objPropName))
			{
				value = (strArr != null && strArr.length > 0) ? strArr[0] : "";
			}
			else if("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
			{
				value = (strArr != null && strArr.length > 1) ? strArr[1] : "";
			}
			else if("SCR_FLAG".equalsIgnoreCase(objPropName))
			{
				value = (strArr != null && strArr.length > 2) ? strArr[2] : "";
			}
			else if("FORM_NAME".equalsIgnoreCase(objPropName))
			{
				value = (strArr != null && strArr.length > 3) ? strArr[3] : "";
			}
			BaseLogger.log("3", null, null, objPropName+"= ["+value+"]");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Sets WF_STATUS on the transaction table row whose key is the Detail1 dbID. The result is
	 * "success" only when at least one row changes. It is "error" when the key or table is missing
	 * or nothing matched, and "exception" on a thrown error. A change is committed here.
	 */
	private String updateWFStatus(String objName,String transDomStr,String wfStatus,UserInfoBean userInfo)throws ITMException
	{
		String response = "error";
		int updateCnt = 0;
		String sql = "";
		String updateTransTbl = "";
		PreparedStatement psmt = null;
		ResultSet rs = null;
		Connection conn = null;
		ConnDriver connDriver = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		try
		{
			// Only the first Detail1 element is read. Its dbID attribute holds the key values,
			// joined with ":" when there are several.
			Document transDom = genericUtility.parseString(transDomStr);
			String detailNodeName = "Detail1";
			Node detailNode = transDom.getElementsByTagName(detailNodeName).item(0);
			
			String tranId = "";
			if(detailNode.getAttributes().getNamedItem("dbID") != null)
			{
				tranId = detailNode.getAttributes().getNamedItem("dbID").getNodeValue();
			}
			tranId = E12GenericUtility.checkNull(tranId);
			BaseLogger.log("3", null, null, "dbID : ["+tranId+"]");
			
			String pkNames = "";
			NodeList subChildList = detailNode.getChildNodes();		
			int subChildListLen = subChildList.getLength();
			Node childNode = null;
			// Stops at the first element child named "attribute", even when that child has no
			// pkNames, so later attribute elements are never read.
			for(int i = 0; i < subChildListLen; i++)
			{				
				childNode = subChildList.item(i);
				String childNodeName = childNode.getNodeName();
				if(childNode.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				if("attribute".equalsIgnoreCase(childNodeName))
				{
					if(childNode.getAttributes().getNamedItem("pkNames") != null)
					{
						pkNames = childNode.getAttributes().getNamedItem("pkNames").getNodeValue();
					}	
					break;
				}
			}
			pkNames = E12GenericUtility.checkNull(pkNames);
			// Drops one trailing ":", so "TRAN_ID:" becomes "TRAN_ID" and "A:B:" becomes "A:B".
			if(pkNames.length() > 0 && pkNames.endsWith(":"))
			{
				pkNames = pkNames.substring(0,pkNames.length() - 1);
			}
		
			BaseLogger.log("3", null, null, "pkNames : ["+pkNames+"]");
			
			// Without both a key name and a key value, no database work is done and the result
			// stays "error".
			if(pkNames.length() > 0 && tranId.length() > 0)
			{
				connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(userInfo.getTransDB());
				connDriver = null;
				String tableName = "", tranIdCol = "";
				// The target table comes from the first TRANSETUP row whose window is "w_" +
				// objName. With no row, tableName stays "" and the result is "error".
				sql = "SELECT TABLE_NAME, TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?";
				psmt = conn.prepareStatement(sql);
				psmt.setString(1, "w_"+objName);
				rs = psmt.executeQuery();
				if(rs.next())
				{
					tableName = E12GenericUtility.checkNull(rs.getString("TABLE_NAME"));
					tranIdCol = E12GenericUtility.checkNull(rs.getString("TRAN_ID_COL"));					
				}
				BaseLogger.log("3", null, null, "tableName : ["+tableName+"], tranIdCol : ["+tranIdCol+"]");
				rs.close();
				rs = null;
				psmt.close();
				psmt = null;
				if(tableName.length() > 0)
				{
					try
					{
						// The table and key names are concatenated into the statement, not bound.
						// Only the status and the key values are parameters: one "name = ?" per key
						// name, matched to the ":" separated values of the dbID in the same order.
						String[] pkNameArr = pkNames.split(":");
						String[] tranIdArr = tranId.split(":");
						String wherePart = "";
						for(int i = 0; i < pkNameArr.length; i++)
						{
							// For pkNames "A:B" this gives "A = ? AND B = ?". The status takes
							// parameter 1 and the keys take 2 onward, so a dbID of "T1:5" binds A
							// to "T1" and B to "5". If the dbID has fewer parts than there are
							// names, indexing past the array throws, and the outer catch returns
							// "exception".
							wherePart = wherePart + (i > 0 ? " AND " : "") + pkNameArr[i] + " = ?";
						}
						updateTransTbl = "UPDATE "+tableName+" SET WF_STATUS = ? WHERE "+wherePart;
						psmt = conn.prepareStatement(updateTransTbl);
						psmt.setString(1, wfStatus);
						for(int i = 0; i < pkNameArr.length; i++)
						{
							psmt.setString(i + 2, tranIdArr[i]);
						}
						updateCnt = psmt.executeUpdate();
						BaseLogger.log("3", null, null, "WF_STATUS updateCnt : ["+updateCnt+"]");
						// When no row matches, nothing is committed and the result stays "error".
						if(updateCnt > 0)
						{
							conn.commit();
							response = "success";
						}
						psmt.close();
						psmt = null;
					}
					catch(SQLException e)
					{
						// An SQL error in the update itself is only logged here, so the result
						// stays "error", not "exception".
						BaseLogger.log("0", null, null, "SQLException for WF_STATUS update : ["+e.getMessage()+"]");
						e.printStackTrace();
					}
				}
				
			}
		}
		catch (DOMException e)
		{
			BaseLogger.log("0", null, null, "DOMException for WF_STATUS update : ["+e.getMessage()+"]");
			response = "exception";
			e.printStackTrace();
		}
		catch (SQLException e)
		{
			BaseLogger.log("0", null, null, "SQLException for WF_STATUS update : ["+e.getMessage()+"]");
			response = "exception";
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null, "Exception for WF_STATUS update : ["+e.getMessage()+"]");
			response = "exception";
			e.printStackTrace();
		}
		finally
		{
			// The result set, statement and connection are closed here whatever the outcome. A
			// close failure is only printed.
			try 
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(psmt != null)
				{
					psmt.close();
					psmt = null;
				}
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		return response;
	}
}
