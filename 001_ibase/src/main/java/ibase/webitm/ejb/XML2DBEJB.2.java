package ibase.webitm.ejb;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import javax.ejb.Stateless;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {

	String objName = null;
	String hdrEdiFlag = null;
	String tableToUpdate = null;
	String database = "oracle";
	String sqlFlag = null;
	String loginCode = null;
	Document dataDom = null;
	int noOfForms = 0;
	int headerFormNo = 1;
	boolean isAutoConfirm = false;
	String parentPKNames = null;
	String parentPKValues = null;
	String currPKNames = null;
	String currPKValues = null;
	Hashtable dbNames = null;
	Hashtable dbTypes = null;
	LinkedList colToRemove = null;
	Connection con = null;
	String insertQuery = null;
	String updateQuery = null;
	String deleteQuery = null;
	String xtraParams = null;
	ArrayList taxList = null;
	boolean isTaxChanged = false;
	
	
	private boolean isDataUpload = false;
	private HashMap<String, String> objFormInfoMap = null;
	


	/**
	 * Writes the collected form data for one object to the database in a fixed sequence of system
	 * events: pre_save, then per form pre_save_N, per record pre_save_rec_N / the SQL /
	 * post_save_rec_N, post_save_N, then post_save, trans_complete and the confirm step.
	 * currentForm 0 processes every form; any other value processes only that form number. Returns
	 * the parent key values, or the last event response when it holds "<Errors>".
	 */
	private String saveValuesInDB(int currentForm, UserInfoBean userInfo) throws RemoteException, ITMException {
		BaseLogger.log("2", userInfo, null, "Calling saveValuesInDB .....");
		String statusStr = "";
		// Cleared first so a previous call's responses held on this bean are not reported for this
		// save.
		setPostSaveResponse("");
		setPreSaveResponse("");
		int formCtr = 0;
		int detCtr = 0;
		boolean isError = false;
		try {
			String transString = "";
			int i = -1;
			NodeList currDetChildList = null;
			Node currDet = null;
			NodeList formDetList = null;
			int formDetListLen = 0;
			transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
				"<Root>" +
					"<header>" +
						"<objName><![CDATA[" + objName + "]]></objName>" +
						"<objContext><![CDATA[1]]></objContext>" +
						"<editFlag><![CDATA["+hdrEdiFlag+"]]></editFlag>" +
						"<keyValue><![CDATA[]]></keyValue>" +
						"<forcedSave><![CDATA[false]]></forcedSave>" +
					"</header>" +
				"</Root>";
					
			statusStr = executeSystemEvent("pre_save", transString, null, userInfo);
			BaseLogger.log("3", userInfo, null, "statusStr::["+statusStr+"]");
			if(statusStr.indexOf("<Errors>") == -1){
				setPreSaveResponse(statusStr);
				// Values the pre_save event returns are merged into the detail DOM before any form
				// is read, so generated fields reach the SQL.
				dataDom = (new E12GenericUtility()).applyPostSaveDataOnDetail(statusStr, dataDom,noOfForms);
				formLoop:
				for(formCtr = 1; formCtr <= noOfForms; formCtr++)
				{
					String formName = getObjPropValue(formCtr+"","FORM_NAME");
					BaseLogger.log("3", userInfo, null, " Current form no. :["+currentForm+"], formName=["+formName+"]");
					// Skipped forms still have their form name looked up and logged, but run no
					// events and touch no table.
					if(currentForm != 0 && formCtr != currentForm) {
						BaseLogger.log("3", userInfo, null, " Not to Process form no. :["+formCtr+"] as currentForm ["+currentForm+"!="+formCtr+"]");
						continue;
					} else {
					 BaseLogger.log("3", userInfo, null, " Processing for form no. :["+formCtr+"]");
					}

					transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
						"<Root>" +
							"<header>" +
								"<objName><![CDATA[" + objName + "]]></objName>" +
								"<objContext><![CDATA["+formCtr+"]]></objContext>" +
								"<editFlag><![CDATA["+hdrEdiFlag+"]]></editFlag>" +
								"<keyValue><![CDATA[]]></keyValue>" +
								"<forcedSave><![CDATA[false]]></forcedSave>" +
							"</header>" +
						"</Root>";
					
					statusStr = executeSystemEvent("pre_save_"+formCtr, transString, null, userInfo);
					if(statusStr.indexOf("<Errors>") != -1){
						// A pre_save_N error ends the form loop; statusStr keeps the error, so
						// post_save and confirm are skipped and the error is returned.
						break;
					}
					// Reloads table, column and key metadata for this form; it also clears the
					// cached insert, update and delete queries, so they are never reused across
					// forms.
					setFormMetaInfo(objName, formCtr, userInfo);
					if(tableToUpdate != null){
						formDetList = dataDom.getElementsByTagName("Detail"+formCtr);
						formDetListLen = formDetList.getLength();
						
						for(detCtr = 0; detCtr < formDetListLen; detCtr++)
						{
							sqlFlag = null;
							currDet = formDetList.item(detCtr);
							currDetChildList = currDet.getChildNodes();
							
							// A detail node with no children carries no values and is neither
							// keyed nor saved.
							if(currDetChildList.item(0) == null) continue;
							currPKValues = getPKValues(formCtr,currDet, userInfo.getTransDB());
							// The computed key is written back into the DOM as dbID so later
							// events and post-save handling see the stored key.
							currDet.getAttributes().getNamedItem("dbID").setNodeValue(currPKValues);
							String currDomId = currDet.getAttributes().getNamedItem("domID").getNodeValue();
							// collectValues sets sqlFlag; it stays null when the record needs no
							// insert, update or delete.
							this.collectValues(currDetChildList, formCtr, false, userInfo);
							BaseLogger.log("3", userInfo, null, "this.sqlFlag :"+this.sqlFlag);
							if(this.sqlFlag != null){
								transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
									"<Root>" +
										"<header>" +
											"<objName><![CDATA[" + objName + "]]></objName>" +
											"<objContext><![CDATA["+formCtr+"]]></objContext>" +
											"<editFlag><![CDATA["+hdrEdiFlag+"]]></editFlag>" +
											"<keyValue><![CDATA[" + currDomId + "]]></keyValue>" +
											"<forcedSave><![CDATA[false]]></forcedSave>" +
										"</header>" +
									"</Root>";
								statusStr = executeSystemEvent("pre_save_rec_"+formCtr, transString, currDomId, userInfo);
								if(statusStr.indexOf("<Errors>") != -1){
									// A record-level error abandons all remaining records and
									// forms, not just this form.
									break formLoop;
								}
								
								if ("insert".equalsIgnoreCase(sqlFlag)) {
									i = insert(formCtr, detCtr, userInfo);
								} else if ("update".equalsIgnoreCase(sqlFlag)) {
									i = update(formCtr, detCtr, userInfo);
								} else if ("delete".equalsIgnoreCase(sqlFlag)) {
									i = delete(formCtr, detCtr);
								}
								
								// Tax rows are saved for tax-bearing detail forms (never form 1 by
								// this test), and also when a record is deleted from a form listed
								// in taxList.
								if((formCtr != 1 && isTaxApp(currDetChildList, formCtr)) || ("delete".equalsIgnoreCase(sqlFlag) && taxList!=null && taxList.contains(String.valueOf(formCtr)))){
									BaseLogger.log("3", userInfo, null, "Calling saveTaxInfo for formNo ["+formCtr+"] detail rec No ["+detCtr+"]");
									saveTaxInfo(formCtr, currDet, detCtr, userInfo);
									// reload the metadata of the current form after the tax forms were processed
									this.setFormMetaInfo(objName, formCtr, userInfo);
								}
								transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
									"<Root>" +
										"<header>" +
											"<objName><![CDATA[" + objName + "]]></objName>" +
											"<objContext><![CDATA["+formCtr+"]]></objContext>" +
											"<editFlag><![CDATA["+hdrEdiFlag+"]]></editFlag>" +
											"<keyValue><![CDATA["  +parentPKValues+ "]]></keyValue>" +
											"<forcedSave><![CDATA[false]]></forcedSave>" +
										"</header>" +
									"</Root>";
								
								statusStr = executeSystemEvent("post_save_rec_"+formCtr, transString, currDomId, userInfo);
								BaseLogger.log("3", userInfo, null, "PostSave response 2068:["+statusStr+"]");
								if(statusStr.indexOf("<Errors>") != -1){
									break formLoop;
								}
								
							}
							else if(isTaxApp(currDetChildList, formCtr) && isTaxChanged){
								saveTaxInfo(formCtr, currDet, detCtr, userInfo);
								this.setFormMetaInfo(objName, formCtr, userInfo);
							}
							
						}
						transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
							"<Root>" +
								"<header>" +
									"<objName><![CDATA[" + objName + "]]></objName>" +
									"<objContext><![CDATA["+formCtr+"]]></objContext>" +
									"<editFlag><![CDATA["+hdrEdiFlag+"]]></editFlag>" +
									"<keyValue><![CDATA["  +parentPKValues+ "]]></keyValue>" +
									"<forcedSave><![CDATA[false]]></forcedSave>" +
								"</header>" +
							"</Root>";
						statusStr = executeSystemEvent("post_save_"+formCtr, transString, null, userInfo);
						BaseLogger.log("3", userInfo, null, "PostSave response 2113:["+statusStr+"]");
						if(statusStr.indexOf("<Errors>") != -1){
							break;
						}
					}
					else {
						// With no updatable table, the header form still computes its key so
						// parentPKValues is available for the later events and the return value.
						if(formCtr == headerFormNo){
							BaseLogger.log("3", userInfo, null,"Setting the Primary key if the table for update not present1!!!!!!!!!!!!!!! ");
							currPKValues = getPKValues(formCtr,null, userInfo.getTransDB());
							BaseLogger.log("3", userInfo, null, "this.parentPKValues ...........["+parentPKValues+"]");
						}
					}
				}
			}
			// Also reached when pre_save failed, in which case this test is false and the error
			// string is returned unchanged.
			if(statusStr.indexOf("<Errors>") == -1){
				transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
					"<Root>" +
						"<header>" +
							"<objName><![CDATA[" + objName + "]]></objName>" +
							"<objContext><![CDATA[1]]></objContext>" +
							"<editFlag><![CDATA["+hdrEdiFlag+"]]></editFlag>" +
							"<keyValue><![CDATA[" +parentPKValues+ "]]></keyValue>" +
							"<forcedSave><![CDATA[false]]></forcedSave>" +
						"</header>" +
					"</Root>";
				statusStr = executeSystemEvent("post_save", transString, null, userInfo);
				BaseLogger.log("3", userInfo, null, "PostSave response 2145:["+statusStr+"]");
				if(statusStr.indexOf("<Errors>") == -1){
					
					setPostSaveResponse(statusStr);
					dataDom = (new E12GenericUtility()).applyPostSaveDataOnDetail(statusStr, dataDom,noOfForms);
					// Attachment references are tied to the saved header key only when one exists.
					if(parentPKValues != null && parentPKValues.length() > 0){
						BaseLogger.log("3", userInfo, null, "this.parentPKValues:::" + parentPKValues);
						updateAttachmentRefId(dataDom,
								objName, parentPKValues,loginCode, userInfo.getTransDB(),userInfo);
					}
					statusStr = executeSystemEvent("trans_complete", transString, null, userInfo);
				}
				if(statusStr.indexOf("<Errors>") == -1)
				 {
					BaseLogger.log("3", userInfo, null, "From XML2DBEJB isAutoConfirm :["+isAutoConfirm+"]");
					String runMode=new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams, "runMode");
					BaseLogger.log("3", userInfo, null, "From XML2DBEJB runMode :["+runMode+"]");
					BaseLogger.log("3", userInfo, null, "From XML2DBEJB isDataUpload :["+isDataUpload+"]");
				
					transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
										"<Root>" +
											"<header>" +
												"<objName><![CDATA[" + objName + "]]></objName>" +
												"<objContext><![CDATA[1]]></objContext>" +
												"<editFlag><![CDATA["+hdrEdiFlag+"]]></editFlag>" +
												"<keyValue><![CDATA["+parentPKValues+"]]></keyValue>" +
												"<forcedSave><![CDATA[false]]></forcedSave>" +
											"</header>" +
										"</Root>";
					// Interactive auto-confirm commits before pre_confirm runs, so confirm
					// handlers see committed data. isError is always false here because exceptions
					// leave through the catch blocks.
					if(isAutoConfirm  && !isDataUpload)
					{
						if(!isError)
						{
							if(con != null)
							{
								BaseLogger.log("3", userInfo, null, "Commiting Changes in SaveValuesInDB......");
								if(!con.isClosed()){
									con.commit();
								}								
							}
						}
							// pre_confirm runs even when con is null or closed and nothing was
							// committed.
							statusStr = executeSystemEvent("pre_confirm", transString, null, userInfo);
							BaseLogger.log("3", userInfo, null, "statusStr in saveValuesInDB:["+statusStr+"]");
					} else if("B".equals(runMode) && isDataUpload){
						// batch data upload: confirm automatically, commit on success and roll back on errors
						statusStr = executeSystemEvent("auto_confirm", transString, null, userInfo);
						// Batch uploads commit only if auto_confirm returns no error node;
						// otherwise everything from this save is rolled back.
						boolean isErrorNodeFound=false;									
						BaseLogger.log("3", userInfo, null, "statusStr in saveValuesInDB of auto_confirm 2236::["+statusStr+"]");
						isErrorNodeFound=new E12GenericUtility().isErrorNodeFound(statusStr);
						BaseLogger.log("3", userInfo, null, "isErrorNodeFound in saveValuesInDB of auto_confirm 2238::["+isErrorNodeFound+"]");
						if(!isErrorNodeFound)
						{
							if(!isError)
							{
								if(con != null && !con.isClosed())
								{
									BaseLogger.log("3", userInfo, null, "Commiting Changes in SaveValuesInDB 2242......");
									con.commit();
								}
							}
						}
						else
						{
							if(con != null && !con.isClosed())
								{
									BaseLogger.log("3", userInfo, null, "Rollback Changes in SaveValuesInDB 2251......");
									con.rollback();
								}
						}
					}

				}
				
				// On success the caller receives the parent key values, with null reported as an
				// empty string.
				if(statusStr.indexOf("<Errors>") == -1){
					statusStr = parentPKValues;
					if(statusStr == null) statusStr = "";
				}
			}
		} catch(ITMException itme){
			BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB :saveValuesInDB :==>\n"+itme);
			isError = true;
			throw itme;
		} catch(Exception ex){
			ex.printStackTrace();
			isError = true;
			BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB : saveValuesInDB :==>\n"+ex);
			String oriExpStr = ex.getMessage();
			// Only the first line of a multi-line message is kept, and it is reported with the
			// form and record counters where the failure occurred.
			if(oriExpStr != null && oriExpStr.indexOf("\n") != -1) oriExpStr = oriExpStr.substring(0,oriExpStr.indexOf("\n"));
			throw new ITMException(new Exception("Error msg :["+oriExpStr+"] occured on record at form no. :["+formCtr+"] record no. :["+detCtr+"] "));
		}
		BaseLogger.log("2", userInfo, null, "saveValuesInDB Completed..............\n");
		return statusStr;
	}

	/**
	 * Loads data window metadata for a form into the bean fields used by the SQL builders. The
	 * window name is objName + "2" + the form name, falling back to the form number when the name
	 * is blank or the text "null". For example, object "abc", form 3 with no name gives "abc23".
	 * The object Taxtran uses its own name without a suffix.
	 */
	private void setFormMetaInfo(String objName, int formNo, UserInfoBean userInfo) throws ITMException{
		try {
			String formName = "";
			// Form names are only looked up once the object's form info map is populated;
			// otherwise the number-based name is used.
			if(objFormInfoMap!=null && !objFormInfoMap.isEmpty())
				formName = getObjPropValue(formNo+"","FORM_NAME");
			BaseLogger.log("3", null, null, "2318 Calling setFormMetaInfo for objName :"+objName+": formNo :"+formNo+":");
			DWObject dwObject = null;
			String metaDataFileName = objName;
			if (!objName.equalsIgnoreCase("Taxtran"))
			{
				metaDataFileName = objName+"2"+formNo;//data window name
				if(formName!=null && formName.trim().length()>0 && !"null".equalsIgnoreCase(formName))
				{
					metaDataFileName = objName+"2"+formName;//data window name
				}
			}
			BaseLogger.log("3", null, null, "2332 setFormMetaInfo >> metaDataFileName =["+metaDataFileName+"]");
			DWFactory dws = new DWFactory(userInfo);//data window factory
			dwObject = dws.getDataWindow(metaDataFileName);
			// database is overwritten from the global setting on every call, replacing the
			// "oracle" default.
			database = CommonConstants.DB_NAME;
			tableToUpdate = dwObject.getTableToBeUpdated();
			dbNames = dwObject.getUpdateableLogPhyColNames();
			dbTypes = dwObject.getUpdateableLogNameColType();
			colToRemove = dwObject.getNoUpdateBandLinkList();
			ArrayList pkNamesList = dwObject.getPrimaryKeyLogNameList();
			BaseLogger.log("3", null, null,"\n2347 setFormMetaInfo pkNamesList :"+pkNamesList+": this.tableToUpdate :"+this.tableToUpdate);
			
			StringBuffer pkFieldBuff = new StringBuffer();
			// Key names are joined with ':', e.g. [a, b] gives "a:b"; the trailing separator is
			// removed below.
			for(int i=0; i < pkNamesList.size();i++) {
				pkFieldBuff.append((String)pkNamesList.get(i)).append(":");
			}
			if (pkFieldBuff.length() > 0) {
				pkFieldBuff.deleteCharAt(pkFieldBuff.length()-1);
				currPKNames = pkFieldBuff.toString();
				// Parent keys come from the header form, or from the first form loaded that has
				// keys if no header was loaded yet.
				if(formNo == headerFormNo || parentPKNames == null) { 
					parentPKNames = currPKNames;
				}
				
			} else {
				// A form without primary keys leaves currPKNames null, while parentPKNames keeps
				// any earlier value.
				currPKNames = null;
			}
			insertQuery = null;
			updateQuery = null;
			deleteQuery = null;
		}  catch (ITMException itme) {
			BaseLogger.log("0", null, null, "2378 Exception :XML2DBEJB :setFormMetaInfo :==>\n"+itme);
			throw itme;
		}	catch (Exception e) {
			BaseLogger.log("0", null, null, "2383 Exception :setFormMetaInfo :setFormMetaInfo :==>\n"+e);
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "setFormMetaInfo for objName :"+objName+": formNo :"+formNo+": Completed.......\n");
	}

}
