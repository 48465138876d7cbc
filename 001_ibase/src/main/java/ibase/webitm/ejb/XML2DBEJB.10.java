package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {

	/**
	 * Per-call state lives in instance fields that every save overwrites, so one bean instance
	 * must not serve two saves at the same time.
	 */
	String objName = null, hdrEdiFlag = null, refSer = null, loginCode = null ;

	String dataString = null ;

	Document dataDom = null ;

	int noOfForms = 0 ;

	int headerFormNo = 1 ;

	boolean genKey = false, isAutoConfirm = false ;

	String  headerPKFieldValues = null, parentPKNames = null, parentPKValues = null, currPKNames = null ;

	NodeList taxChildList = null ;

	Connection con = null ;
	String xtraParams = null ;
	String wrkflwInit = null ;

	boolean isWrkflwInitiated = false, isWrkflwToBeInitiated = false ;

	ArrayList taxList = null ;

	boolean isLocalConn = false ;

	private EventManagerEJB eventManager = null ;

	private HashMap<String, String> objFormInfoMap = null ;

	/**
	 * Save XML To D.B.
	 * @param String <tt>dataString</tt> data as an XML String.
	 * @param String <tt>objName</tt> Current DataObject Name.
	 * @param String <tt>hdrEdiFlag</tt> Header EditFlag.
	 * @param int <tt>noOfForms</tt> number of Forms.
	 * @param boolean <tt>genKey</tt> generate key indicator.
	 * @param String  <tt>loginCode</tt> login name of the user.
	 * @param String  <tt>pkNames</tt> primary key names.
	 * @param ArrayList <tt>taxList</tt> List of Tax components.
	 * @param boolean <tt>isAutoConfirm</tt> to be auto confirmed?.
	 * @param String  <tt>xtraParams</tt> extra parameters.
	 * @return String
	 */
	@Override
	public String saveXML2DB(String refSer, String dataString, String objName, String hdrEdiFlag, int noOfForms, boolean genKey, String loginCode, String pkNames, boolean isAutoConfirm, String xtraParams, ArrayList taxList, String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt, String auditDataXmlBefore, String auditXMLString, String headerPKFieldValues, boolean isWrkflwInitiated, Connection remoteCon, boolean isAuditTrailOn, UserInfoBean userInfo,HashMap objFormInfoMap) throws RemoteException, ITMException {

		headerFormNo = getHeaderFormNo(objName,userInfo);
		BaseLogger.log("2", userInfo, null, "saveXML2DB WITH CONNECTION BASE71@ 23-AUG-2012 HEADER_FORM_NO IS "+headerFormNo);

		String retString = "";
		boolean isError = false ;
		String transDB = null ;
		try{

			// Without a caller's connection, open a local one that is committed and closed here
			if(remoteCon == null){			
				if( userInfo != null) {	
					transDB = userInfo.getTransDB();
				}			
				ConnDriver connDriver = new ConnDriver();			
				if (transDB != null && !"null".equalsIgnoreCase(transDB) && transDB.trim().length()>0) {				
					con = connDriver.getConnectDB(transDB);			
				}
				else {
					con = connDriver.getConnectDB();
				}			
				con.setAutoCommit(false);
				isLocalConn = true ;	
			}
			else{
				con = remoteCon ;
				isLocalConn = false ;
			}			
		}catch(Exception e) {
			BaseLogger.log("0", userInfo, null, "Error in new Trasaction code.............");
			e.printStackTrace();
		}

		try {
			this.refSer = refSer ;	
			E12GenericUtility genericUtility = new E12GenericUtility();		
			dataString = genericUtility.setXmlDec(dataString);		
			dataDom = genericUtility.parseString(dataString);
			this.dataString = dataString;			
			this.objName = objName ;	
			this.hdrEdiFlag = hdrEdiFlag ;	
			this.noOfForms = noOfForms ;
			this.genKey = genKey ;	
			this.isAutoConfirm = isAutoConfirm ;	
			this.headerPKFieldValues = headerPKFieldValues ;	
			this.currPKNames = pkNames ;	
			this.loginCode = loginCode ;	
			this.xtraParams = xtraParams ;	
			this.wrkflwInit = wrkflwInit ;	
			this.isWrkflwToBeInitiated = isWrkflwToBeInitiated;
			this.isWrkflwInitiated = isWrkflwInitiated;		
			this.taxChildList = null ;	
			this.taxList = taxList ;	
			this.parentPKNames = null ;
			this.parentPKValues = null ;
			this.objFormInfoMap = objFormInfoMap ;
			BaseLogger.log("3", userInfo, null, "wrkflwOpt :["+wrkflwOpt+"]");
			// Options "0", "4" and the empty string all run a plain save with no signature or
			// workflow step.
			if("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)) {		
				retString = saveValuesInDB(userInfo);				
			}
			else if("1".equals(wrkflwOpt)) {				
				retString = saveValuesInDB(userInfo);
				// In add mode signatures are stored after the save, and their result replaces the
				// save's result.
				if(this.hdrEdiFlag.equalsIgnoreCase("A")) {

					retString = storeSignatures(userInfo);
				}  
			}
			else if("2".equals(wrkflwOpt)) {
				retString = saveValuesInDB(userInfo);
				// Workflow is started once only: it is skipped when the caller reports it as
				// already initiated.
				if(this.isWrkflwToBeInitiated && !this.isWrkflwInitiated) {
					retString = invokeWorkflow();
				}
			}
			else if("3".equals(wrkflwOpt)) {
				// With option "3" and a pending workflow, edit mode does not save; it only finds
				// the header keys and then starts the workflow.
				if(this.isWrkflwToBeInitiated && !this.isWrkflwInitiated) {
					if(this.hdrEdiFlag.equalsIgnoreCase("E")) {
						// Caller-supplied header key values take precedence over reading them from
						// the first Detail1 node of the parsed data.
						if (this.headerPKFieldValues != null ) {
							this.parentPKValues = this.headerPKFieldValues ;
						}
						else {
							NodeList formDetList = dataDom.getElementsByTagName("Detail1");
							Node currDet = (Node) formDetList.item(0);
							// userInfo must not be null on this path because its transaction
							// database is read here.
							this.parentPKValues = getPKValues(1,currDet,userInfo.getTransDB());
						}
					} 
					retString = invokeWorkflow();  
				}
				else {
					retString = saveValuesInDB(userInfo);  
				}   
			}
			BaseLogger.log("3", userInfo, null, "isError :["+isError+"] retString :["+retString.length()+"]");			
			boolean isSuccesNodeExist = new E12GenericUtility().isSuccessNodeFound(retString);
			// A result counts as failed only when it holds an Errors element and no success node,
			// so a result that has both is still committed.
			if (!isSuccesNodeExist && retString.indexOf("<Errors>") != -1 ) {
				isError = true;
			} 
			else {
				if(isAuditTrailOn) {
					saveValuesInAudit(auditDataXmlBefore, auditXMLString, hdrEdiFlag, userInfo);
				}

				// When parent keys were found, they become the return value and are then cleared
				// so no later call returns stale keys.
				if(parentPKValues != null && parentPKValues.length() > 0) {

					retString = parentPKValues ;
					parentPKValues = null ;

				}
				else if(this.isWrkflwToBeInitiated && !this.isWrkflwInitiated) {					
					retString = "Workflow Invoked Successfully" ;
				}	
			}
			BaseLogger.log("3", userInfo, null, "Final Status isError :["+isError+"]");			
			if(!isError) {
				// A caller-supplied connection is never committed here; the commit belongs to
				// whoever passed it in.
				if(this.con!=null && !this.con.isClosed() && isLocalConn) {
					BaseLogger.log("3", userInfo, null, "Commiting Changes......");		
					this.con.commit();
				}
			}
		}catch(Exception e) {
			// Setting the flag before rethrowing makes the finally block roll back the local
			// connection.
			isError = true;
			throw new ITMException(e);
		}
		finally{
			// Only a connection opened here is rolled back or closed; a caller's connection is
			// left open and uncommitted for the caller to finish.
			try {
				BaseLogger.log("3", userInfo, null, " in finally isLocalConn :["+isLocalConn+"]");	
				// isLocalConn is reset after closing so a later call that is handed a remote
				// connection does not treat it as local.
				if (con!=null && isLocalConn ) {
					if (!con.isClosed()) {
						if(isError) {
							BaseLogger.log("3", userInfo, null, "Rolling Back Changes......");		
							con.rollback();
						}
						con.close();
					}
					con = null;
					isLocalConn  = false;
				}
			}
			catch(Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB  saveXML2DB :==>\n"+e);
				e.printStackTrace();
			}
		}
		return retString;
	}
	@Override
	public String saveXML2DB(String refSer, String dataString, String objName, String hdrEdiFlag, int noOfForms, boolean genKey, String loginCode, String pkNames, boolean isAutoConfirm, String xtraParams, ArrayList taxList, String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt, String auditDataXmlBefore, String auditXMLString, String headerPKFieldValues, boolean isWrkflwInitiated, boolean isAuditTrailOn, UserInfoBean userInfo) throws RemoteException, ITMException {
		String retString = "";		
		HashMap objFormMap = null;
		try{
			retString = saveXML2DB( refSer,  dataString,  objName,  hdrEdiFlag,  noOfForms,  genKey,  loginCode,pkNames,  isAutoConfirm,  xtraParams,  taxList,  wrkflwInit,  isWrkflwToBeInitiated,  wrkflwOpt,  auditDataXmlBefore,  auditXMLString,  headerPKFieldValues,  isWrkflwInitiated,  isAuditTrailOn,  userInfo,objFormMap);
			return retString;
		}catch(Exception e) {
			throw new ITMException(e);
		}
	}
	@Override
	public String saveXML2DB(String refSer, String dataString, String objName, String hdrEdiFlag, int noOfForms, boolean genKey, String loginCode, String pkNames, boolean isAutoConfirm, String xtraParams, ArrayList taxList, String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt, String auditDataXmlBefore, String auditXMLString, String headerPKFieldValues, boolean isWrkflwInitiated, boolean isAuditTrailOn, UserInfoBean userInfo, HashMap objFormInfoMap) throws RemoteException, ITMException {

		headerFormNo = getHeaderFormNo(objName,userInfo);
		BaseLogger.log("2", userInfo, null, "saveXML2DB NO CONNECTION BASE71@ 23-AUG-2012 HEADER_FORM_NO IS "+headerFormNo);

		String retString = ""; 
		String transDB = null ;
		boolean isError = false ;

		try {
			ConnDriver conDriver = new ConnDriver();			
			if( userInfo != null) {	
				transDB = userInfo.getTransDB();
			}
			if (transDB != null && !"null".equalsIgnoreCase(transDB) && transDB.trim().length()>0) {				
				con = conDriver.getConnectDB(transDB);
			}
			else {
				con = conDriver.getConnectDB();
			}
			con.setAutoCommit ( false );
			this.refSer = refSer ;	
			E12GenericUtility genericUtility = new E12GenericUtility();	
			dataString = genericUtility.setXmlDec(dataString);
			dataDom = genericUtility.parseString(dataString);
			this.dataString = dataString;			
			this.objName = objName ;	
			this.hdrEdiFlag = hdrEdiFlag ;	
			this.noOfForms = noOfForms ;
			this.genKey = genKey ;	
			this.isAutoConfirm = isAutoConfirm ;	
			this.headerPKFieldValues = headerPKFieldValues ;	
			this.currPKNames = pkNames ;	
			this.loginCode = loginCode ;	
			this.xtraParams = xtraParams ;	
			this.wrkflwInit = wrkflwInit ;	
			this.isWrkflwToBeInitiated = isWrkflwToBeInitiated;
			this.isWrkflwInitiated = isWrkflwInitiated;		
			this.taxChildList = null ;	
			this.taxList = taxList ;	
			this.parentPKNames = null ;
			this.parentPKValues = null ;
			this.objFormInfoMap = objFormInfoMap ;
			BaseLogger.log("3", userInfo, null, "wrkflwOpt :["+wrkflwOpt+"]");
			if("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)  ) {
				retString = saveValuesInDB(userInfo);
			} 
			else if("1".equals(wrkflwOpt)) {
				retString = saveValuesInDB(userInfo);
				if(this.hdrEdiFlag.equalsIgnoreCase("A")) {
					retString = storeSignatures(userInfo);
				}
			}
			else if("2".equals(wrkflwOpt)) {
				retString = saveValuesInDB(userInfo);				
				// Unlike the caller-connection variant, the workflow is started only when the save
				// produced no Errors element.
				if(this.isWrkflwToBeInitiated && !this.isWrkflwInitiated && retString.indexOf("<Errors>") == -1 ) {
					retString = invokeWorkflow();
				}
			}
			else if("3".equals(wrkflwOpt)) {			
				if(this.isWrkflwToBeInitiated && !this.isWrkflwInitiated) {
					if(this.hdrEdiFlag.equalsIgnoreCase("E")) {
						if (this.headerPKFieldValues != null ) {
							this.parentPKValues = this.headerPKFieldValues ;
						}
						else {
							NodeList formDetList = dataDom.getElementsByTagName("Detail1");
							Node currDet = (Node) formDetList.item(0);
							this.parentPKValues = getPKValues(1,currDet,userInfo.getTransDB());
						}
					}
					else if(this.hdrEdiFlag.equalsIgnoreCase("A")) {
						BaseLogger.log("2", userInfo,null, "Worklfow Opt 3 Add Mode "+this.hdrEdiFlag);	
						retString = saveValuesInDB(0,userInfo);
					}
					// Workflow is invoked only when the save returned no errors
					if(retString.indexOf("<Errors>") == -1 ) {
						BaseLogger.log("2", userInfo,null, "Worklfow Opt 3 Add Mode Errors not  "+this.hdrEdiFlag);
						retString = invokeWorkflow();
					}
				} 
				else {
					retString = saveValuesInDB(userInfo);
				}
			}
			BaseLogger.log("3", userInfo, null, "isError :["+isError+"] retString :["+retString.length()+"]");
			boolean isSuccesNodeExist = new E12GenericUtility().isSuccessNodeFound(retString);
			if (!isSuccesNodeExist && retString.indexOf("<Errors>") != -1 ) {
				isError = true;
			} else {
				BaseLogger.log("3", userInfo, null, "isAuditTrailOn ["+isAuditTrailOn+"]");
				if(isAuditTrailOn) {
					saveValuesInAudit(auditDataXmlBefore, auditXMLString, hdrEdiFlag, userInfo);
				}

				if(parentPKValues != null && parentPKValues.length() > 0) {
					retString = parentPKValues ;
					parentPKValues = null ;
				}
				else if(this.isWrkflwToBeInitiated && !this.isWrkflwInitiated) {					
					retString = "Workflow Invoked Successfully" ;
				}			
			}
			BaseLogger.log("3", userInfo, null, "Final Status isError :["+isError+"]");
			if(!isError) {
				// Every connection on this path is local, so it is committed whenever no error was
				// found.
				if(this.con!=null && !this.con.isClosed()) {
					BaseLogger.log("3", userInfo, null, "Commiting Changes......");
					this.con.commit();
				}
			}
		}catch(Exception e) {
			isError = true;
			throw new ITMException(e);
		}
		finally {
			try {
				BaseLogger.log("3", userInfo, null, " in finally this.con :["+con+"]");	
				if (con != null) {
					if (!con.isClosed ( )) {
						if(isError) {
							BaseLogger.log("3", userInfo, null, "Rolling Back Changes......");
							con.rollback ( );
						}
						con.close ( );
					}
					con = null;
				}
			}
			catch(Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB  saveXML2DB :==>\n"+e);
				e.printStackTrace();

			}
		}
		return retString;
	}

	/**
	 * Runs a system event through the event manager against the current data document and
	 * connection, returning the event's result string.
	 */
	private String executeSystemEvent(String eventCode, String transString, String currDomID, UserInfoBean userInfo) throws ITMException {

		String wsReturnValue = "" ;

		try{

			E12GenericUtility genericUtility = new E12GenericUtility();

			BaseLogger.log("3", userInfo, null, "Invoking event from XML2DBEJB :["+eventCode+"]");

			Document transDom = null ;

			AppConnectParm appConnect = new AppConnectParm();
			// The constructed context is discarded; only constructing it is done here.
			new InitialContext(appConnect.getProperty());

			// An empty transaction string is passed on as a null document rather than being
			// parsed.
			if (transString.length() == 0) {
				transString = null ;
			} else {
				transDom = genericUtility.parseString(transString);
			}

			try{
				// The event manager is created on first use and reused on later calls through the
				// same bean instance.
				if(eventManager == null) {
					setInitialContext();
					eventManager = new EventManagerEJB();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			// Pass the user info along only when a transaction database is set
			String transDB = userInfo.getTransDB();
			// The user info is passed on only when a transaction database is set; unlike the save
			// methods, the text "null" is not excluded here.
			if (transDB != null && transDB.trim().length()>0) {

				wsReturnValue = eventManager.executeSystemEvent(objName, eventCode, null, transDom, dataDom, xtraParams, currDomID, con, userInfo);
			}
			else {
				wsReturnValue = eventManager.executeSystemEvent(objName, eventCode, null, transDom, dataDom, xtraParams, currDomID, con);
			}
		}
		catch(ITMException itme) {
			BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB :executeSystemEvent :==>\n"+itme);
			throw itme;
		}
		catch(Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB :executeSystemEvent :==>\n"+e);
			throw new ITMException(e);
		}

		return wsReturnValue ;
	}

	@Override
	public String saveXML2WFDB(String refSer, String dataString, String objName, String hdrEdiFlag, int noOfForms, boolean genKey, String loginCode, String pkNames, boolean isAutoConfirm, String xtraParams, ArrayList taxList, String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt, String auditDataXmlBefore, String auditXMLString, String headerPKFieldValues, boolean isWrkflwInitiated, boolean isAuditTrailOn, UserInfoBean userInfo) throws RemoteException, ITMException {
		String retString = "";		
		HashMap objFormMap = null;
		try{
			retString = saveXML2WFDB( refSer,  dataString,  objName,  hdrEdiFlag,  noOfForms,  genKey,  loginCode,pkNames,  isAutoConfirm,  xtraParams,  taxList,  wrkflwInit,  isWrkflwToBeInitiated,  wrkflwOpt,  auditDataXmlBefore,  auditXMLString,  headerPKFieldValues,  isWrkflwInitiated,  isAuditTrailOn,  userInfo,objFormMap);
			return retString;
		}catch(Exception e) {
			throw new ITMException(e);
		}
	}

}
