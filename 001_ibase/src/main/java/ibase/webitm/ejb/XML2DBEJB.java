package ibase.webitm.ejb;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This is a transaction enabled EJB bean. It is used to save to the database the changes in the XML sent by client program.
  * Following steps are followed for saving the changes:-
  * 1. Set connection
  * 2. Parse the XML and keep the necessary information from it.
  * 3. Save the changes, storing signatures or invoking the workflow depending on the workflow option.
  * 4. If status is successful then commit the connection else rollback the connection.
  * 5. Return the status to the client.
  */
@Stateless
public class XML2DBEJB implements XML2DBRemote ,XML2DBLocal{
	
	/** This InitialContext is set by the setInitialContext() function. It is used for getting new objects of EJBs
	  * and other contexts.
	  */
	protected transient InitialContext initialContext = null;
	
	////////////////////	Instance Variables	//////////////////////////

	/** This variable is used for storing the objName sent in the xml.
	  */
	String objName = null;

	/** This variable is used for storing the hrd edit flag available in the xml sent by the client i.e. Edit/Add
	  * type of operation.
	  */
	String hdrEdiFlag = null;
	
	String refSer = null;
	
	String tableToUpdate = null;

	/** This variable holds the type of the database, oracle by default.
	  */
	String database = "oracle";

	String sqlFlag = null;

	/** This variable is used for storing the loginCode passed by the client using the browser.
	  */
	String loginCode = null;

	/** This variable is used for storing the data String (XML data) that is sent by the client using the browser.
	  */
	String dataString = null;

	/** This variable is used for storing the dom of the data sent by the client using the browser.
	  */
	Document dataDom = null;

	/** This variable is used for storing the no of forms for which the changes are to be made to database.
	  */
	int noOfForms = 0;

	/** Form number of the header form of the object.
	  */
	int headerFormNo = 1;

	/** This variable is used for the boolean flag that determines that the key is to be generated or not.
	  */
	boolean genKey = false;

	/** This variable is used for determining whether the autoconfirm is to be done or not.
	  */
	boolean isAutoConfirm = false;

	/** This variable is used for holding the primary key field values of the header record.
	  */
	String headerPKFieldValues = null;

	/** This variable is used for holding all the primary key field names of a table, separated by semicolon.
	  */
	String parentPKNames = null;

	/** This variable is used for holding all the primary key field values of a table, separated by semicolon.
	  */
	String parentPKValues = null;

	/** This variable is used for holding all the currently primary key field names of a table, separated by semicolon
	  */
	String currPKNames = null;

	/** This variable is used for holding all the currently primary key field values of a table, separated by semicolon
	  */
	String currPKValues = null;

	/** This hashtable is used for holding all the fields names that are in the form.
	  */
	Hashtable dbNames = null;

	/** This hashtable is used for holding all the fields values that are in the form.
	  */
	Hashtable dbValues = null;

	/** This hashtable is used for holding all the fields datatypes available in XML.
	  */
	Hashtable dbTypes = null;

	/** This list is used for holding the fields that are not available in database.
	  */
	LinkedList colToRemove = null;

	/** This node list is used for holding all the fields in the XML that are tax edits.
	  */
	NodeList taxChildList = null;

	/** This connection is used for saving the changes to the database.
	  */
	Connection con = null;

	/** This prepared statement is used for creating / executing insert / update / delete and all queries
	  */
	PreparedStatement pstmt = null;

	String prevTableName = null;

	/** This variable is used for storing the insert query prepared from the values sent in the xml.
	  */
	String insertQuery = null;

	/** This variable is used for storing the update query prepared from the values sent in the xml.
	  */
	String updateQuery = null;

	/** This variable is used for storing the delete query prepared from the values sent in the xml.
	  */
	String deleteQuery = null;

	String xtraParams = null;
	String wrkflwInit = null;
	boolean isWrkflwInitiated = false;
	boolean isWrkflwToBeInitiated = false;
	/**
	 * These fields hold the arguments of the current saveXML2DB call for use by the save and
	 * workflow steps. They are overwritten at the start of each call.
	 */
	ArrayList taxList = null;
	boolean isTaxChanged = false;
	boolean isTaxEnvNull = false;
	/**
	 * This is true only while this bean owns the connection it opened itself. It decides whether
	 * the commit, rollback and close happen here.
	 */
	boolean isLocalConn = false;
	protected boolean isCopyingRec=false;
	
	public boolean isCopyingRec() {
		return isCopyingRec;
	}
	public void setCopyingRec(boolean isCopyingRec) {
		this.isCopyingRec = isCopyingRec;
	}
	private String editorId = "";
	public String getEditorId() {
		return editorId;
	}
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}
	private boolean isDataUpload = false;
	private boolean isRetainPkValue=false;
	public boolean isRetainPkValue() {
		return isRetainPkValue;
	}
	@Override
	public void setRetainPkValue(boolean isRetainPkValue) {
		this.isRetainPkValue = isRetainPkValue;
	}

	private String postSaveResponse = "";
	public String getPostSaveResponse() {
		return postSaveResponse;
	}
	public void setPostSaveResponse(String postSaveResponse) {
		this.postSaveResponse = postSaveResponse;
	}
	private String preSaveResponse = "";
	public String getPreSaveResponse() {
		return preSaveResponse;
	}
	public void setPreSaveResponse(String preSaveResponse) {
		this.preSaveResponse = preSaveResponse;
	}
	/** This variable is an object of the EventManager class, which is used here for firing event on data.
	  * This object is set in the constructor and the ejbCreate() method.
	  */
	private EventManagerEJB eventManager = null;

	private HashMap<String, String> objFormInfoMap = null;
	
	/**
	 * This separator is used to split the objName and form entries kept in objFormInfoMap.
	 */
	final String OBJ_INFO_SEPARATOR=";";

	@Resource
	private SessionContext sessionContext;
	
	/** This constructor sets the initial context and gets a new instance of the EventManager Class.
	  */
	public XML2DBEJB()
	{
		try
		{
			// Failures while setting up are only printed. The bean can then hold a null
			// eventManager, which ejbActivate tries to rebuild.
			setInitialContext();
			eventManager = new EventManagerEJB();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** This method sets the initial context and gets a new instance of the EventManager Class.
	  */
	public void ejbCreate()
	{
		try
		{
			setInitialContext();
			eventManager = new EventManagerEJB();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** This method is used for de-initializing this class.
	  */
	public void ejbRemove()
	{
		try
		{
			// This throws if eventManager is already null, for example after a failed create. The
			// exception is printed and ignored.
			eventManager.remove();
			eventManager = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method is used for activation
	 */
	public void ejbActivate()
	{
		try
		{
			// Rebuild only when passivation or a failed create has left the manager missing, to
			// avoid replacing a live one.
			if (eventManager == null)
			{
				setInitialContext();
				eventManager = new EventManagerEJB();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method is used for passivation
	 */
	public void ejbPassivate()
	{
		try
		{
			eventManager.remove();
			eventManager = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** This is the main method of the EJB, it starts the whole process of saving changes made on the client's side.
	  * @param xmlString XML data String that has to be saved.
	  * @param hdrEdiFlag Type of operation performed. Add mode/Edit mode
	  * @param noOfForms Total number of forms in the XML, including the Header form, in the case of Master/Detail Forms.
	  * @param genKey Whether the key is to be generated or not.
	  * @param loginCode The loginCode of the current user.
	  * @param pkNames Primary Key names of the form.
	  * @param isAutoConfirm Auto confirm code
	  * @param xtraParams This contains the extra parameters to be used.
	  * @param auditXMLString This string contains the xml string for audit trail.
	  * @param headerPKFieldValues Created or edited record field values in case of master detail form.
	  * @exception RemoteException
	  * @exception ITMException
	  * @return String retString for client program.
	  */
	@Override
	public String saveXML2DB(String refSer, String xmlString, String objName, String hdrEdiFlag, int noOfForms, boolean genKey, String loginCode, String pkNames, boolean isAutoConfirm, String xtraParams , ArrayList taxList, String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt, String auditXMLBefore, String auditXMLString, String headerPKFieldValues, boolean isWrkflwInitiated, boolean isAuditTrailOn, UserInfoBean userInfo, boolean isDataUpload) throws RemoteException, ITMException
	{
		String retString = "";
		// A null form-info map is passed on to the full overload, which stores it as
		// objFormInfoMap.
		HashMap objFormMap = null;
		try{
			retString = saveXML2DB(refSer, xmlString,objName, hdrEdiFlag,noOfForms,genKey, loginCode, pkNames,isAutoConfirm,xtraParams, taxList,
					 wrkflwInit,  isWrkflwToBeInitiated, wrkflwOpt,  auditXMLBefore,  auditXMLString,  headerPKFieldValues,  isWrkflwInitiated,  isAuditTrailOn,  userInfo,  isDataUpload, objFormMap);
		}catch(Exception  e)
		{
			// Any failure, including an ITMException already thrown, is wrapped once more, so
			// callers always receive ITMException.
			throw new ITMException(e);
		}
		
		return retString;
	}
	
	/** This is the main method of the EJB, it starts the whole process of saving changes made on the client's side.
	  * @param xmlString XML data String that has to be saved.
	  * @param hdrEdiFlag Type of operation performed. Add mode/Edit mode
	  * @param noOfForms Total number of forms in the XML, including the Header form, in the case of Master/Detail Forms.
	  * @param genKey Whether the key is to be generated or not.
	  * @param loginCode The loginCode of the current user.
	  * @param pkNames Primary Key names of the form.
	  * @param isAutoConfirm Auto confirm code
	  * @param xtraParams This contains the extra parameters to be used.
	  * @param auditXMLString This string contains the xml string for audit trail.
	  * @param headerPKFieldValues Created or edited record field values in case of master detail form.
	  * @exception RemoteException
	  * @exception ITMException
	  * @return String error
	  */
	@Override
	public String saveXML2DB(String refSer, String xmlString, String objName, String hdrEdiFlag,
				 int noOfForms, boolean genKey, String loginCode, String pkNames,
				 boolean isAutoConfirm, String xtraParams , ArrayList taxList, String wrkflwInit, 
				 boolean isWrkflwToBeInitiated, String wrkflwOpt, String auditXMLBefore,
				 String auditXMLString, String headerPKFieldValues,
				 boolean isWrkflwInitiated, boolean isAuditTrailOn, UserInfoBean userInfo, boolean isDataUpload, HashMap objFormInfoMap) throws RemoteException, ITMException
				 {
    	// The header form number is resolved before any connection is opened, and is stored on the
    	// instance for the save steps that follow.
    	headerFormNo = getHeaderFormNo(objName,loginCode);
    	
    	BaseLogger.log("2",userInfo,null,"saveXML2DB NO CONNECTION BASE71@ 23-AUG-2012 HEADER_FORM_NO IS "+headerFormNo);
    	
		String retString = "";
		String transDB=null;
		boolean isError = false;
		try
		{
		    
			if (userInfo!=null)
			{
				transDB=userInfo.getTransDB();
			}
			ConnDriver conDriver = new ConnDriver();
			// This overload always opens its own connection and is the only owner of it. It
			// commits or rolls back and then closes the connection before returning.
			con = conDriver.getConnectDB(transDB);
			con.setAutoCommit(false);
			
			this.refSer = refSer;
			E12GenericUtility genericUtility = new E12GenericUtility();
			// The XML declaration is set before parsing so that the DOM and dataString hold the
			// same text.
			xmlString = genericUtility.setXmlDec(xmlString);
			dataDom = new E12GenericUtility().parseString(xmlString);
			dataString = xmlString;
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
			// Per-call state is reset here because a pooled stateless instance can keep values
			// from an earlier request. Tax edits and parent keys must not leak across saves.
			this.taxChildList = null;
			this.taxList = taxList;
			this.parentPKNames = null;
			this.parentPKValues = null;
			this.isDataUpload = isDataUpload;
			this.objFormInfoMap = objFormInfoMap;
			BaseLogger.log("3",userInfo,null,"wrkflwOpt :["+wrkflwOpt+"]");
			
			// Options "0", "4" and an empty string all mean a plain save with no workflow or
			// e-sign step. A null option matches none of the branches, so nothing is saved and the
			// reply stays empty.
			if ("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt))
			{
				// In this case we do not have to do any thing for work flow or E-sign. We only do saving.
				retString = saveValuesInDB(0,userInfo);
			}
			else if ("1".equals(wrkflwOpt))
			{
				// In this case the record is saved and does not go into work flow, but signatures are stored
				// in add mode
				retString = saveValuesInDB(0,userInfo);
				// The result of storeSignatures replaces the save result, so an error from
				// saveValuesInDB is not seen by the error check below unless storeSignatures
				// reports it too.
				if (hdrEdiFlag.equalsIgnoreCase("A"))
				{
					retString = storeSignatures(userInfo);
				}
			}
			else if ("2".equals(wrkflwOpt))
			{
				retString = saveValuesInDB(0,userInfo);
				// In option 2 this overload invokes the workflow only when the save returned no
				// <Errors>. The connection-passing overload invokes it without that check.
				if (isWrkflwToBeInitiated && !isWrkflwInitiated && retString.indexOf("<Errors>") == -1)
				{
					retString = invokeWorkflow();
				}
			}
			else if ("3".equals(wrkflwOpt))
			{
				// In this case the record keys are stored in parentPKValues and returned to the caller
				// before the workflow is invoked.

				if (isWrkflwToBeInitiated && !isWrkflwInitiated)
				{
					if (hdrEdiFlag.equalsIgnoreCase("E"))
					{
						// Keys passed in by the caller take priority. Otherwise they are read from
						// the first Detail1 element of the parsed XML, which is assumed to be
						// present.
						if (headerPKFieldValues != null)
						{
							// headerPKFieldValues here refer to the record key for currently signed record
							parentPKValues = headerPKFieldValues;
						}
						else
						{
							NodeList formDetList = dataDom.getElementsByTagName("Detail1");
							Node currDet = formDetList.item(0);
							parentPKValues = getPKValues(1,currDet,userInfo.getTransDB());
						}
					}
					else if (hdrEdiFlag.equalsIgnoreCase("A"))
					{
						BaseLogger.log("2",userInfo,null,"Worklfow Opt 3 Add Mode "+hdrEdiFlag);
						retString = saveValuesInDB(0,userInfo);
					}
					// In Edit mode retString is still empty at this point, so the workflow is
					// always invoked.
					if (retString.indexOf("<Errors>") == -1)
					{
						retString = invokeWorkflow();
					}
				}
				else
				{
					retString = saveValuesInDB(0,userInfo);
				}
			}
			BaseLogger.log("3",userInfo,null,"isError :["+isError+"] retString :["+retString.length()+"]");
			// A reply counts as failed only when it holds an <Errors> node and no success node. A
			// reply that carries both is still treated as a success and committed.
			boolean isSuccesNodeExist=new E12GenericUtility().isSuccessNodeFound(retString);
			if(!isSuccesNodeExist && retString.indexOf("<Errors>") != -1){
				isError = true;	
			}
			else
			{
				BaseLogger.log("3",userInfo,null,"isAuditTrailOn ["+isAuditTrailOn+"]");
				if(isAuditTrailOn)
				{
					saveValuesInAudit(auditXMLBefore,auditXMLString, hdrEdiFlag, userInfo);
				}
				// When keys were collected into parentPKValues, they replace the normal reply, so
				// the caller receives the record key, not the save message. The field is cleared
				// here because the bean keeps instance state from one call to the next.
				if (parentPKValues != null && parentPKValues.length() > 0)
				{
					retString = parentPKValues;
					parentPKValues = null;
				}
				else if (isWrkflwToBeInitiated && !isWrkflwInitiated)
				{
					retString = "Workflow Invoked Successfully";
				}
			}

			BaseLogger.log("3",userInfo,null,"Final Status isError :["+isError+"]");

			// The commit is guarded against a closed or missing connection, so a failure that
			// leaves the connection unusable falls through to the finally block without a second
			// exception.
			if (!isError && con != null && !con.isClosed())
			{
				BaseLogger.log("3",userInfo,null,"Commiting Changes......");
				con.commit();
			}
		}
		catch (Exception e)
		{
			// Marking the error before rethrowing makes the finally block roll back and not just
			// close the connection.
			isError = true;
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				BaseLogger.log("3",userInfo,null," in finally this.con :["+con+"]");
				if (con != null)
				{
					if (!con.isClosed())
					{
						// Rollback happens only on error; the success path has already committed
						// above, so closing here ends the transaction either way.
						if (isError)
						{
							BaseLogger.log("3",userInfo,null,"Rolling Back Changes......");
							con.rollback();
						}
						con.close();
					}
					// con is an instance field and is cleared so that a later call on the same
					// bean instance does not reuse a closed connection.
					con = null;
				}
		
			}
			catch (Exception e)
			{
					BaseLogger.log("0",userInfo,null,"Exception :XML2DBEJB  saveXML2DB :==>\n" + e);
					e.printStackTrace();
			}
		}
		return retString;
	}

	/** This is a method used for initiating the whole saving process, except that there can be an external 
	  * connection that is used for saving in the EJB.
	  * @param xmlString XML string that has to be committed ie. added / edited / deleted.
	  * @param hdrEdiFlag Flag that tells whether the operation is Add mode / Edit mode.
	  * @param noOfForms No of forms that the XML has.
	  * @param genKey Whether the key is to be generated or not.
	  * @param loginCode The loginCode of the current user.
	  * @param pkNames Primary Key names of the form.
	  * @param isAutoConfirm Auto confirm code.
	  * @param xtraParams This contains the extra parameters to be used.
	  * @param auditXMLString This string contains the xml string for audit trail.
	  * @param headerPKFieldValues Created or edited record field values in case of master detail form.
	  * @param remoteCon Connection that was obtained by the caller and is passed here to maintain the 
	  * integrity of the transaction.
	  * @exception RemoteException
	  * @exception ITMException
	  * @return String
	  */  
	@Override
	public String saveXML2DB(String refSer, String xmlString, String objName, String hdrEdiFlag,
				 int noOfForms, boolean genKey, String loginCode, String pkNames, 
				 boolean isAutoConfirm, String xtraParams, ArrayList taxList, 
				 String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt,
				 String auditXMLBefore, String auditXMLString, String headerPKFieldValues, 
				 boolean isWrkflwInitiated, Connection remoteCon, boolean isAuditTrailOn,
				 UserInfoBean userInfo, boolean isDataUpload
				) throws RemoteException, ITMException
				{
		// This overload adds only the form-info map, set to null, and wraps every failure in an
		// ITMException.
		HashMap objFormMap = null;
		String retString = "";
		try{
			
			retString = saveXML2DB(refSer, xmlString, objName,  hdrEdiFlag, noOfForms, genKey,  loginCode,  pkNames,  isAutoConfirm,  xtraParams,  taxList,
					wrkflwInit,  isWrkflwToBeInitiated,  wrkflwOpt,  auditXMLBefore,  auditXMLString,  headerPKFieldValues,  isWrkflwInitiated,
					remoteCon,  isAuditTrailOn,  userInfo,  isDataUpload,objFormMap
			);
			
		
		}catch(Exception e){
			throw new ITMException(e);
		}
		return retString;
		
		
	}	


	@Override
	public String saveXML2DB(String refSer, String xmlString, String objName, String hdrEdiFlag,
			 int noOfForms, boolean genKey, String loginCode, String pkNames, 
			 boolean isAutoConfirm, String xtraParams, ArrayList taxList, 
			 String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt,
			 String auditXMLBefore, String auditXMLString, String headerPKFieldValues, 
			 boolean isWrkflwInitiated, Connection remoteCon, boolean isAuditTrailOn,
			 UserInfoBean userInfo, boolean isDataUpload, HashMap objFormInfoMap
			) throws RemoteException, ITMException
		{
    	headerFormNo = getHeaderFormNo(objName,loginCode);
    	BaseLogger.log("2",userInfo,null,"saveXML2DB WITH CONNECTION BASE71@ 23-AUG-2012 HEADER_FORM_NO IS "+headerFormNo);
    	String retString = "";
		boolean isError = false;
		String transDB=null;
		try
		{
			if (remoteCon == null)
			{
				if (userInfo!=null)
				transDB=userInfo.getTransDB();
				ConnDriver connDriver = new ConnDriver();
				// A transDB that is null, blank or the literal text "null" falls back to the
				// default connection. For example, transDB = " " uses getConnectDB() with no
				// argument.
				if (transDB != null && !"null".equalsIgnoreCase(transDB) && transDB.trim().length() > 0)
				{					
					con = connDriver.getConnectDB(transDB);;
				}
				else
				{					
					con = connDriver.getConnectDB();
				}
				// Auto-commit is turned off so that every insert, update and delete made by this
				// call is committed or rolled back together at the end.
				con.setAutoCommit(false);
				// Case in which we have new TRANS... not passed from caller.
				this.isLocalConn = true;
			}
			else
			{
				// Case in which we have old TRANS... passed from caller with main form.
				this.con = remoteCon;
				this.isLocalConn = false;
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("3",userInfo,null, "Error in new Trasaction code.............");
			e.printStackTrace();
		}
		// If the connection step above failed, the exception is only logged and con may still be
		// null or stale from a previous call. The save then goes on, and the failure surfaces from
		// the first database use inside this block.
		try
		{
			
			this.refSer = refSer;
			E12GenericUtility genericUtility = new E12GenericUtility();
			xmlString = genericUtility.setXmlDec(xmlString);
			dataDom = genericUtility.parseString(xmlString);
			dataString = xmlString;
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
			this.isDataUpload = isDataUpload;
			this.objFormInfoMap = objFormInfoMap;
			
			BaseLogger.log("3",userInfo,null,"wrkflwOpt :["+wrkflwOpt+"]");
			if ("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt))
			{
				// In this case we do not have to do any thing for work flow or E-sign. We only do saving.
				retString = saveValuesInDB(0,userInfo);
			}
			else if ("1".equals(wrkflwOpt))
			{
				// In this case the record is saved and does not go into work flow, but signatures are stored
				// in add mode
				retString = saveValuesInDB(0,userInfo);
				if (hdrEdiFlag.equalsIgnoreCase("A"))
				{
					retString = storeSignatures(userInfo);
				}
			}
			else if ("2".equals(wrkflwOpt))
			{
				// In this case the record is saved and the workflow is invoked if not yet initiated.
				retString = saveValuesInDB(0,userInfo);
				if (isWrkflwToBeInitiated && !isWrkflwInitiated)
				{
					retString = invokeWorkflow();
				}
			}
			else if ("3".equals(wrkflwOpt))
			{
				// In this case the record keys are stored in parentPKValues and returned to the caller
				// before the workflow is invoked.

				if (isWrkflwToBeInitiated && !isWrkflwInitiated)
				{
					if (hdrEdiFlag.equalsIgnoreCase("E"))
					{
						if (headerPKFieldValues != null)
						{
							// headerPKFieldValues here refer to the record key for currently signed record
							parentPKValues = headerPKFieldValues;
						}
						else
						{
							NodeList formDetList = dataDom.getElementsByTagName("Detail1");
							Node currDet = formDetList.item(0);
							parentPKValues = getPKValues(1,currDet,userInfo.getTransDB());
						}
					}
					else if (hdrEdiFlag.equalsIgnoreCase("A"))
					{
						BaseLogger.log("2",userInfo,null,"Worklfow Opt 3 Add Mode "+hdrEdiFlag);
						retString = saveValuesInDB(0,userInfo);
					}
					if (retString.indexOf("<Errors>") == -1)
					{
						retString = invokeWorkflow();
					}
				}
				else
				{
					retString = saveValuesInDB(0,userInfo);
				}
			}
			BaseLogger.log("3",userInfo,null,"isError :["+isError+"] retString :["+retString.length()+"]");
			boolean isSuccesNodeExist=new E12GenericUtility().isSuccessNodeFound(retString);
			if(!isSuccesNodeExist && retString.indexOf("<Errors>") != -1){
				isError = true;	
			}
			else
			{
				if(isAuditTrailOn){
					saveValuesInAudit(auditXMLBefore,auditXMLString, hdrEdiFlag, userInfo);
				}
				if (parentPKValues != null && parentPKValues.length() > 0)
				{
					// In this case we send parentPKValues and not parentPKNames.
					retString = parentPKValues;
					parentPKValues = null;
				}
				else if (isWrkflwToBeInitiated && !isWrkflwInitiated)
				{
					retString = "Workflow Invoked Successfully";
				}
			}
			BaseLogger.log("3",userInfo,null,"Final Status isError :["+isError+"]");
			// A connection passed by the caller is committed by the caller
			if (!isError && con != null && !con.isClosed() && this.isLocalConn)
			{
				BaseLogger.log("3",userInfo,null,"Commiting Changes......");
				con.commit();
			}
		}
		catch (Exception e)
		{
			isError = true;
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				BaseLogger.log("3",userInfo,null," in finally isLocalConn :["+isLocalConn+"]");
				// The rollback and close apply only to a connection opened here. A caller's
				// connection is left open, and isLocalConn is reset so that a later call on this
				// bean starts clean.
				if (con != null && isLocalConn)
				{
					if (!con.isClosed())
					{
						if (isError)
						{
							BaseLogger.log("3",userInfo,null,"Rolling Back Changes......");
							con.rollback();
						}
						con.close();
					}
					con = null;
					isLocalConn = false;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0",userInfo,null,"Exception :XML2DBEJB  saveXML2DB :==>\n" + e);
				e.printStackTrace();
			}
		}
		return retString;
	}

	/** This method is used for saving a draft detail object; it saves nothing and returns empty pk values.
	* @param editDom : Document to be save
	* @param objName : Object name
	* @param editFlag : Edit flag
	* @param keyFlag : Key Flag
	* @param userCode : User Code
	* @param pkNames : PK names
	* @param signStatus : Sign status
	* @return String
	* @exception  RemoteException
	* @exception  ITMException
	*/
	@Override
	public String saveDraftObject(Document editDom, String objName, String editFlag, 
						String keyFlag, String userCode, String pkNames, 
						String signStatus) throws RemoteException, ITMException
	{
		// This method always returns an empty string, whatever arguments it is given.
		String pkValues = "";
		

		return pkValues;
	}	
	
}
