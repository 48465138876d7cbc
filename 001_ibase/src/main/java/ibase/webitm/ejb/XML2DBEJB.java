/*
 * Saves client form data sent as XML. The string is parsed into dataDom, each Detail N element of
 * form N is read, its attribute element picks insert, update or delete, and SQL is built from that
 * form's data window metadata. System events fire through EventManagerEJB around the whole save,
 * each form and each changed record, and a response holding <Errors> ends the save. The public
 * save entries copy their arguments into instance fields, open or borrow a connection, then save,
 * store signatures or start a workflow by option, write an audit row and commit or roll back.
 * Separate public helpers write audit rows, XML columns and GEN_UDC rows on their own.
 */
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
import ibase.utility.CommonConstants;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.ejb.CommonDBAccessEJB;
import ibase.webitm.utility.TransIDGenerator;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;
import oracle.sql.CLOB;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import ibase.system.config.AppConnectParm;
import ibase.wrkflw.SignManagerEJB;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;
import java.sql.SQLException;
import java.util.Date;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Timestamp;
import oracle.sql.BLOB;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import javax.naming.NamingException;
import ibase.webitm.utility.JMSSender;
import java.util.Iterator;
import org.json.JSONObject;

/** This is a transaction enabled EJB bean. It is used to save to the database the changes in the XML sent by client program.
  * Following steps are followed for saving the changes:-
  * 1. Set connection
  * 2. Parse the XML and keep the necessary information from it.
  * 3. Save the changes, storing signatures or invoking the workflow depending on the workflow option.
  * 4. If status is successful then commit the connection else rollback the connection.
  * 5. Return the status to the client.
  *
  * Statements, the current row's maps and the cached SQL are held in instance fields, so one call's
  * state carries into the next call on the same instance.
  *
  * Saves data received from the client to the DB with appropriate sequencing and its dependencies.
  *
  * Session bean that saves XML form data to the database, runs the save and
  * workflow options, and writes audit trail rows.
  *
  * Stateless bean whose instance fields carry the state of a single saveValuesInDBExt call between
  * its helper methods. Each call overwrites the fields it needs before the form loop starts.
  */
@Stateless
public class XML2DBEJB implements XML2DBRemote ,XML2DBLocal{
	
	/** This InitialContext is set by the setInitialContext() function. It is used for getting new objects of EJBs
	  * and other contexts.
	  */
	protected transient InitialContext initialContext = null;
	
	////////////////////	Instance Variables	//////////////////////////

	/***********************************
	Global Variables
	***********************************/
	/** This variable is used for storing the objName sent in the xml.
	 *
	 * These fields hold the state for each call, and the private methods read them, so a
	 * caller must set them before invoking those methods.
	 *
	 * Per-call state lives in instance fields that every save overwrites, so one bean instance
	 * must not serve two saves at the same time.
	 *
	 * Fields below are per-call state: each save method overwrites them before use, so one
	 * instance handles one save at a time and a second call on the same instance would clobber the
	 * first.
	  */
	String objName = null;

	/** This variable is used for storing the hrd edit flag available in the xml sent by the client i.e. Edit/Add
	  * type of operation.
	  */
	String hdrEdiFlag = null;
	
	/**
	 * Reference series of the object. deleteIfExist binds it as TAXTRAN.TRAN_CODE, and it is
	 * passed on to createProcessInstance, updateProcessInstance and, when attachments are deleted,
	 * removeMultiAttach.
	 */
	String refSer = null;
	
	/**
	 * Table named by the current form's data window, set by setFormMetaInfo. A null value marks a
	 * form with no updatable table: the save loops then skip that form's records and, on the
	 * header form, only derive the key values.
	 */
	String tableToUpdate = null;

	// mssql, db2 or oracle
	/** This variable holds the type of the database, oracle by default.
	 *
	 * Only reassigned by saveValuesInAudit when a connection is passed in; it picks whether audit
	 * XML goes in as empty BLOBs filled later or as streams bound directly.
	  */
	String database = "oracle";

	/**
	 * Operation chosen for the current record. The save loops reset it to null before each record,
	 * and collectValues sets it to insert, update or delete from the record's attribute element. A
	 * null value after collectValues means the record gets no SQL and no per-record events.
	 */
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
	 *
	 * Keyed by logical field name. dbNames gives the physical column, dbValues the value as a
	 * string, and dbTypes a type name that is matched by substring.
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

	// Connection & PreparedStatement
	/** This connection is used for saving the changes to the database.
	 *
	 * Shared by the save path and saveValuesInAudit; the save methods open, commit or roll back,
	 * and close it, then set it back to null in their finally block.
	  */
	Connection con = null;

	/** This prepared statement is used for creating / executing insert / update / delete and all queries
	  */
	PreparedStatement pstmt = null;

	// cached statements, rebuilt when the table changes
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

	/**
	 * Extra parameters passed by the client. Values such as runMode, chgTerm, currentGeoPos,
	 * currentGeoPosName, geoPosAccuracy and loginEmpCode are read from it through
	 * getValueFromXTRA_PARAMS whenever they are needed.
	 */
	String xtraParams = null;
	/**
	 * Passed as the first argument to createProcessInstance and updateProcessInstance when a
	 * workflow is started or updated for the saved record.
	 */
	String wrkflwInit = null;
	/**
	 * Read together with isWrkflwToBeInitiated: the workflow branches run only when a workflow is
	 * to be initiated and has not been initiated yet, and in that case a successful save without
	 * parent keys returns the text Workflow Invoked Successfully.
	 */
	boolean isWrkflwInitiated = false;
	boolean isWrkflwToBeInitiated = false;
	/**
	 * Form numbers, held as strings, whose records carry tax details. The save loops test
	 * membership with String.valueOf of the form counter, so form 2 matches the entry "2".
	 * saveValuesInDBExt sets it to null, so no taxes are saved there.
	 */
	ArrayList taxList = null;
	/**
	 * Set to true by isTaxApp when a TAXES element is new or holds a tax row whose status is not
	 * O. The save loops read it to decide whether a record whose own fields are unchanged still
	 * gets its tax rows saved.
	 */
	boolean isTaxChanged = false;
	/**
	 * Reset and then set by isTaxApp when the record's tax_env element is empty. saveTaxInfo then
	 * deletes the record's existing tax rows and inserts none.
	 */
	boolean isTaxEnvNull = false;
	/**
	 * True when the bean opened con itself. Only then do the connection-aware entries commit, roll
	 * back and close it; a connection passed in by the caller is left open for the caller to
	 * finish.
	 */
	boolean isLocalConn = false;
	// From Audit Trail
	protected boolean isCopyingRec=false;
	
	/**
	 * When set, saveValuesInAudit records the action as C instead of the header edit flag passed
	 * to it.
	 */
	public boolean isCopyingRec() {
		return isCopyingRec;
	}
	public void setCopyingRec(boolean isCopyingRec) {
		this.isCopyingRec = isCopyingRec;
	}
	/**
	 * Read by updateAttachmentRefId: when it is non-empty and the header edit flag is A,
	 * attachments stored under this id are re-linked to the new record's key after post_save.
	 */
	private String editorId = "";
	public String getEditorId() {
		return editorId;
	}
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}
	/**
	 * Set from the isDataUpload argument, and to false by entries without one. When true,
	 * getUniqueKey reuses a sent key only if isRetainPkValue is set, pre_confirm is not fired, and
	 * with runMode B the auto_confirm event runs instead.
	 */
	private boolean isDataUpload = false;
	/**
	 * Read by getUniqueKey off the normal path: when true, a non-empty key value already present
	 * in the first Detail1 record is kept instead of generating a new one.
	 */
	private boolean isRetainPkValue=false;
	public boolean isRetainPkValue() {
		return isRetainPkValue;
	}
	@Override
	public void setRetainPkValue(boolean isRetainPkValue) {
		this.isRetainPkValue = isRetainPkValue;
	}

	/**
	 * Response of the post_save event, kept only when it held no <Errors>. Each saveValuesInDB
	 * call clears it first, so after an error before post_save it stays empty.
	 */
	private String postSaveResponse = "";
	public String getPostSaveResponse() {
		return postSaveResponse;
	}
	public void setPostSaveResponse(String postSaveResponse) {
		this.postSaveResponse = postSaveResponse;
	}
	/**
	 * Response of the pre_save event, kept only when it held no <Errors>; it is cleared at the
	 * start of each saveValuesInDB call.
	 */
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

	/**
	 * Maps a form number, as a string, to that form's ';'-separated info. getObjPropValue reads
	 * FORM_NAME from it to name the form's data window; a null map makes every lookup return an
	 * empty string, so windows are then named by form number.
	 */
	private HashMap<String, String> objFormInfoMap = null;
	
	final String OBJ_INFO_SEPARATOR=";";

	@Resource
	private SessionContext sessionContext;
	
	/** This constructor sets the initial context and gets a new instance of the EventManager Class.
	  */
	public XML2DBEJB()
	{
		try
		{
			// Set-up failures are only printed, so eventManager may stay null; executeSystemEvent
			// creates it again on first use in that case.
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
			// If setInitialContext throws, the assignment below is never reached and eventManager
			// keeps its previous value; the exception is only printed.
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
			// If eventManager is already null the call fails and the exception is only printed, so
			// removal never stops the bean.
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
			// Only rebuilds the context and EventManagerEJB when passivation or a failed set-up
			// left eventManager null, so an active instance keeps its manager.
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
			// Releases the EventManagerEJB; ejbActivate creates a new one when the bean is
			// activated again.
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
		HashMap objFormMap = null;
		try{
			// Passes a null form info map, so data windows are named by form number. Every
			// failure, an ITMException from the callee included, is wrapped in a new ITMException.
			retString = saveXML2DB(refSer, xmlString,objName, hdrEdiFlag,noOfForms,genKey, loginCode, pkNames,isAutoConfirm,xtraParams, taxList,
					 wrkflwInit,  isWrkflwToBeInitiated, wrkflwOpt,  auditXMLBefore,  auditXMLString,  headerPKFieldValues,  isWrkflwInitiated,  isAuditTrailOn,  userInfo,  isDataUpload, objFormMap);
		}catch(Exception  e)
		{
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
    	// The header form number comes from the object's HEADER_FORM_NO detail, defaulting to 1,
    	// and must be known before any form runs, since getPKValues and setFormMetaInfo compare
    	// form counters with it.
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
			// Auto-commit is turned off so every form, the tax rows, the audit row and any
			// workflow rows share one transaction that is committed or rolled back below.
			con = conDriver.getConnectDB(transDB);
			con.setAutoCommit(false);
			
			this.refSer = refSer;
			E12GenericUtility genericUtility = new E12GenericUtility();
			// The string passes through setXmlDec before parsing, and that processed string, not
			// the raw argument, is the one kept in dataString.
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
			// Parent keys and tax nodes are cleared so values left by an earlier call on this
			// instance cannot reach this save's SQL or its result.
			this.taxChildList = null;
			this.taxList = taxList;
			this.parentPKNames = null;
			this.parentPKValues = null;
			this.isDataUpload = isDataUpload;
			this.objFormInfoMap = objFormInfoMap;
			BaseLogger.log("3",userInfo,null,"wrkflwOpt :["+wrkflwOpt+"]");
			
			// An option other than 0 to 4 or empty, null included, matches no branch: nothing is
			// saved, retString stays empty, and that empty result passes the error test below and
			// is committed.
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
				// Signatures are stored only when the save returned no <Errors>, and their result
				// then replaces the save result.
				if (hdrEdiFlag.equalsIgnoreCase("A") && retString.indexOf("<Errors>") == -1)
				{
					retString = storeSignatures(userInfo);
				}
			}
			else if ("2".equals(wrkflwOpt))
			{
				retString = saveValuesInDB(0,userInfo);
				// In option 2 this overload invokes the workflow only when the save returned no
				// <Errors>. The connection-passing overload applies the same check.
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
					// In edit mode nothing is saved here: only the record key is fixed for the
					// workflow. In add mode the record is saved first, and with any other flag the
					// workflow starts with neither save nor key.
					if (hdrEdiFlag.equalsIgnoreCase("E"))
					{
						if (headerPKFieldValues != null)
						{
							// headerPKFieldValues here refer to the record key for currently signed record
							parentPKValues = headerPKFieldValues;
						}
						else
						{
							// Without header key values the key is read from the first Detail1
							// record, treated as form 1; getPKValues also stores it in
							// parentPKValues, and userInfo must not be null here.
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
					// In edit mode retString is still empty, which holds no <Errors>, so under
					// option 3 the workflow is started every time a workflow is still to be
					// initiated.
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
			// A result counts as an error only when it contains <Errors> and no success node, so a
			// string carrying both is handled as a success.
			BaseLogger.log("3",userInfo,null,"isError :["+isError+"] retString :["+retString.length()+"]");
			boolean isSuccesNodeExist=new E12GenericUtility().isSuccessNodeFound(retString);
			if(!isSuccesNodeExist && retString.indexOf("<Errors>") != -1){
				isError = true;	
			}
			else
			{
				BaseLogger.log("3",userInfo,null,"isAuditTrailOn ["+isAuditTrailOn+"]");
				if(isAuditTrailOn)
				{
					// The audit row is written on the same connection before the commit, so it is
					// kept or discarded together with the saved data.
					saveValuesInAudit(auditXMLBefore,auditXMLString, hdrEdiFlag, userInfo);
				}
				// On success the caller gets the parent key values instead of the save or workflow
				// result, for example T01 for a one-field header key; the field is cleared
				// afterwards.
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

			// Commit happens only here. A thrown exception skips it, sets isError in the catch
			// block and so makes the finally block roll back.
			if (!isError && con != null && !con.isClosed())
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
				BaseLogger.log("3",userInfo,null," in finally this.con :["+con+"]");
				// This overload always opens its own connection, so here it is rolled back when
				// isError is set, then closed and cleared whether or not the save worked; failures
				// while closing are only logged.
				if (con != null)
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
		HashMap objFormMap = null;
		String retString = "";
		try{
			
			// Delegates with a null form info map to the connection-aware overload; any failure is
			// wrapped in a new ITMException.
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
    	// The header form number is resolved first, as in the other entries, defaulting to 1 when
    	// HEADER_FORM_NO is missing or cannot be read.
    	headerFormNo = getHeaderFormNo(objName,loginCode);
    	BaseLogger.log("2",userInfo,null,"saveXML2DB WITH CONNECTION BASE71@ 23-AUG-2012 HEADER_FORM_NO IS "+headerFormNo);
    	String retString = "";
		boolean isError = false;
		String transDB=null;
		try
		{
			// Without a caller's connection one is opened on the user's transaction database, or
			// the default one when that name is empty or the text null, and this method then owns
			// its commit, rollback and close.
			if (remoteCon == null)
			{
				if (userInfo!=null)
				transDB=userInfo.getTransDB();
				ConnDriver connDriver = new ConnDriver();
				if (transDB != null && !"null".equalsIgnoreCase(transDB) && transDB.trim().length() > 0)
				{					
					con = connDriver.getConnectDB(transDB);;
				}
				else
				{					
					con = connDriver.getConnectDB();
				}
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
				// Unlike the other entries, this one stores signatures in add mode without first
				// checking the save result for <Errors>.
				if (hdrEdiFlag.equalsIgnoreCase("A"))
				{
					retString = storeSignatures(userInfo);
				}
			}
			else if ("2".equals(wrkflwOpt))
			{
				// In this case the record is saved and the workflow is invoked if not yet initiated.
				retString = saveValuesInDB(0,userInfo);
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
					// As in the other entries, edit mode leaves retString empty at this point, so
					// the workflow is started whenever it is still to be initiated.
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
					// The audit row shares the connection; with a borrowed connection it is
					// committed or rolled back along with the rest of the caller's work.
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
				// Only a locally opened connection is rolled back and closed here. With a borrowed
				// connection nothing is rolled back, and the caller decides from the result or the
				// ITMException.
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
					// isLocalConn is reset so a later call that borrows a connection does not
					// treat that connection as one it opened.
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
		// No argument is read and the database is not touched; every caller gets an empty string.
		String pkValues = "";
		

		return pkValues;
	}	
	
	/**
	 * Runs the save as a chain of system events: pre_save, then per form pre_save_N, each changed
	 * record between pre_save_rec_N and post_save_rec_N, then post_save_N, and finally post_save,
	 * trans_complete and a confirm event. A non-zero currentForm limits record work to that form
	 * while pre_save and post_save still fire for the object. The first response with <Errors>
	 * ends the save and is returned as is; otherwise the parent key values are returned, or an
	 * empty string.
	 */
	private String saveValuesInDB(int currentForm, UserInfoBean userInfo) throws RemoteException, ITMException {
		BaseLogger.log("2", userInfo, null, "Calling saveValuesInDB .....");
		String statusStr = "";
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
			// The event input is a small header XML naming the object, form context and edit flag;
			// keyValue is left empty because no key has been derived yet.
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
					
			// A pre_save error skips every form and the closing events, since both are guarded by
			// the same <Errors> test on statusStr, and the error is returned.
			statusStr = executeSystemEvent("pre_save", transString, null, userInfo);
			BaseLogger.log("3", userInfo, null, "statusStr::["+statusStr+"]");
			if(statusStr.indexOf("<Errors>") == -1){
				setPreSaveResponse(statusStr);
				// The pre_save response and dataDom go to applyPostSaveDataOnDetail, whose
				// returned document replaces dataDom before any record is read, so whatever it
				// applies reaches the SQL.
				dataDom = (new E12GenericUtility()).applyPostSaveDataOnDetail(statusStr, dataDom,noOfForms);
				formLoop:
				for(formCtr = 1; formCtr <= noOfForms; formCtr++)
				{
					String formName = getObjPropValue(formCtr+"","FORM_NAME");
					BaseLogger.log("3", userInfo, null, " Current form no. :["+currentForm+"], formName=["+formName+"]");
					// Example: with currentForm 2 and three forms, forms 1 and 3 are skipped,
					// their pre_save_N and post_save_N events do not fire, and parentPKValues is
					// then taken from form 2's first record instead of the header.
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
					
					// An error in pre_save_N stops the form loop; statusStr keeps the error, so
					// the closing events are skipped and the error is returned.
					statusStr = executeSystemEvent("pre_save_"+formCtr, transString, null, userInfo);
					if(statusStr.indexOf("<Errors>") != -1){
						break;
					}
					// Loads this form's table, columns, types and key names and clears the cached
					// SQL, so every form builds statements for its own table.
					setFormMetaInfo(objName, formCtr, userInfo);
					if(tableToUpdate != null){
						// getElementsByTagName searches the whole document, so Detail N elements
						// are found wherever they sit, in document order.
						formDetList = dataDom.getElementsByTagName("Detail"+formCtr);
						formDetListLen = formDetList.getLength();
						
						for(detCtr = 0; detCtr < formDetListLen; detCtr++)
						{
							sqlFlag = null;
							currDet = formDetList.item(detCtr);
							currDetChildList = currDet.getChildNodes();
							
							// A Detail element with no children has no record to save and is
							// skipped without firing any per-record event.
							if(currDetChildList.item(0) == null) continue;
							// The key is derived before collectValues because, on the header form
							// with genKey, getPKValues writes the generated key into the key
							// fields of dataDom and collectValues must read those new values; the
							// key is also stored in the record's dbID attribute.
							currPKValues = getPKValues(formCtr,currDet, userInfo.getTransDB());
							currDet.getAttributes().getNamedItem("dbID").setNodeValue(currPKValues);
							// domID identifies the record to the per-record events as currDomID;
							// each record must carry both dbID and domID attributes or this step
							// fails.
							String currDomId = currDet.getAttributes().getNamedItem("domID").getNodeValue();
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
								// An error from pre_save_rec_N leaves the labelled form loop,
								// skipping all remaining records and forms; records already
								// written stay in the open transaction.
								statusStr = executeSystemEvent("pre_save_rec_"+formCtr, transString, currDomId, userInfo);
								if(statusStr.indexOf("<Errors>") != -1){
									break formLoop;
								}
								
								if ("insert".equalsIgnoreCase(sqlFlag)) {
									i = insert(formCtr, detCtr, userInfo);
								} else if ("update".equalsIgnoreCase(sqlFlag)) {
									i = update(formCtr, detCtr, userInfo);
								} else if ("delete".equalsIgnoreCase(sqlFlag)) {
									i = delete(formCtr, detCtr);
								}
								
								// Taxes are handled for a record on any form other than 1 whose
								// taxes apply per isTaxApp, and for a record being deleted on a
								// form listed in taxList so its tax rows go too. For forms other
								// than 1 isTaxApp is evaluated first, which fills taxChildList for
								// saveTaxInfo.
								if((formCtr != 1 && isTaxApp(currDetChildList, formCtr)) || ("delete".equalsIgnoreCase(sqlFlag) && taxList!=null && taxList.contains(String.valueOf(formCtr)))){
									BaseLogger.log("3", userInfo, null, "Calling saveTaxInfo for formNo ["+formCtr+"] detail rec No ["+detCtr+"]");
									saveTaxInfo(formCtr, currDet, detCtr, userInfo);
									// reload the metadata of the current form after the tax forms were processed
									this.setFormMetaInfo(objName, formCtr, userInfo);
								}
								// keyValue now carries parentPKValues; if no key has been derived
								// yet, string concatenation puts the text null into it.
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
								
								// An error from post_save_rec_N also leaves the whole form loop;
								// the record's SQL has already run and is undone only by the
								// rollback of the calling entry.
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
						// post_save_N fires only for forms with a table; an error there stops the
						// loop and is returned to the caller.
						statusStr = executeSystemEvent("post_save_"+formCtr, transString, null, userInfo);
						BaseLogger.log("3", userInfo, null, "PostSave response 2113:["+statusStr+"]");
						if(statusStr.indexOf("<Errors>") != -1){
							break;
						}
					}
					else {
						// A form without a table still derives the key when it is the header form,
						// with no record node, so parentPKValues is set for later forms, the
						// events and the result; without a record node getPKValues yields a value
						// only through genKey or headerPKFieldValues.
						if(formCtr == headerFormNo){
							BaseLogger.log("3", userInfo, null,"Setting the Primary key if the table for update not present1!!!!!!!!!!!!!!! ");
							currPKValues = getPKValues(formCtr,null, userInfo.getTransDB());
							BaseLogger.log("3", userInfo, null, "this.parentPKValues ...........["+parentPKValues+"]");
						}
					}
				}
			}
			// The closing events run only when no error ended the loop, and they see the final
			// parent key in keyValue.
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
					// The post_save response is applied to dataDom the same way as pre_save's, so
					// the audit row and the workflow later read the document as changed by
					// post_save.
					dataDom = (new E12GenericUtility()).applyPostSaveDataOnDetail(statusStr, dataDom,noOfForms);
					// Attachment links are updated only when a parent key exists, since they are
					// re-keyed to it.
					if(parentPKValues != null && parentPKValues.length() > 0){
						BaseLogger.log("3", userInfo, null, "this.parentPKValues:::" + parentPKValues);
						updateAttachmentRefId(dataDom,
								objName, parentPKValues,loginCode, userInfo.getTransDB(),userInfo);
					}
					// trans_complete gets the same header as post_save and runs only when
					// post_save returned no errors.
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
					// With auto-confirm, the saved rows are committed before pre_confirm fires, so
					// pre_confirm starts from committed data and a later rollback by the calling
					// entry no longer undoes the save itself.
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
							statusStr = executeSystemEvent("pre_confirm", transString, null, userInfo);
							BaseLogger.log("3", userInfo, null, "statusStr in saveValuesInDB:["+statusStr+"]");
					} else if("B".equals(runMode) && isDataUpload){
						// batch data upload: confirm automatically, commit on success and roll back on errors
						statusStr = executeSystemEvent("auto_confirm", transString, null, userInfo);
						boolean isErrorNodeFound=false;									
						BaseLogger.log("3", userInfo, null, "statusStr in saveValuesInDB of auto_confirm 2236::["+statusStr+"]");
						isErrorNodeFound=new E12GenericUtility().isErrorNodeFound(statusStr);
						BaseLogger.log("3", userInfo, null, "isErrorNodeFound in saveValuesInDB of auto_confirm 2238::["+isErrorNodeFound+"]");
						// Errors from auto_confirm roll back everything done on con, the saved
						// records included, and statusStr still carries them back as the result.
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
				
				// On success the result is the parent key, for example T01:2 for a two-field
				// header key; without one it is an empty string.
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
			// Other failures are rewrapped with the form counter and the zero-based record
			// counter, so the third record of form 2 reports form no. 2 and record no. 2; only the
			// first line of the original message is kept.
			ex.printStackTrace();
			isError = true;
			BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB : saveValuesInDB :==>\n"+ex);
			String oriExpStr = ex.getMessage();
			if(oriExpStr != null && oriExpStr.indexOf("\n") != -1) oriExpStr = oriExpStr.substring(0,oriExpStr.indexOf("\n"));
			throw new ITMException(new Exception("Error msg :["+oriExpStr+"] occured on record at form no. :["+formCtr+"] record no. :["+detCtr+"] "));
		}
		BaseLogger.log("2", userInfo, null, "saveValuesInDB Completed..............\n");
		return statusStr;
	}

	/**
	 * Loads a form's data window and copies its table, logical-to-physical column names, column
	 * types, non-updatable columns and key names into the fields the SQL builders read. The window
	 * is named objName + "2" + form number, or objName + "2" + FORM_NAME when the form info map
	 * has a name: object sorder, form 2 gives sorder22, or sorder2item for form name item. The
	 * Taxtran object uses its own name.
	 */
	private void setFormMetaInfo(String objName, int formNo, UserInfoBean userInfo) throws ITMException{
		try {
			String formName = "";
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
			// database is reset to CommonConstants.DB_NAME on every form load; the audit helpers
			// later replace it with the name read from the connection.
			database = CommonConstants.DB_NAME;
			tableToUpdate = dwObject.getTableToBeUpdated();
			dbNames = dwObject.getUpdateableLogPhyColNames();
			dbTypes = dwObject.getUpdateableLogNameColType();
			colToRemove = dwObject.getNoUpdateBandLinkList();
			ArrayList pkNamesList = dwObject.getPrimaryKeyLogNameList();
			BaseLogger.log("3", null, null,"\n2347 setFormMetaInfo pkNamesList :"+pkNamesList+": this.tableToUpdate :"+this.tableToUpdate);
			
			StringBuffer pkFieldBuff = new StringBuffer();
			// Key names are joined with colons, so tran_id and line_no give tran_id:line_no; with
			// no keys currPKNames becomes null.
			for(int i=0; i < pkNamesList.size();i++) {
				pkFieldBuff.append((String)pkNamesList.get(i)).append(":");
			}
			if (pkFieldBuff.length() > 0) {
				pkFieldBuff.deleteCharAt(pkFieldBuff.length()-1);
				currPKNames = pkFieldBuff.toString();
				// parentPKNames takes the header form's key names, or the first form's while it is
				// still null, and keeps them across later forms; assignPKFieldValues writes parent
				// values under these names.
				if(formNo == headerFormNo || parentPKNames == null) { 
					parentPKNames = currPKNames;
				}
				
			} else {
				currPKNames = null;
			}
			// Clearing the cached statements forces insert, update and delete to rebuild from the
			// columns just loaded, even when the table name has not changed.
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

    private void collectValues(NodeList currDetChildList, int formCtr, boolean isTaxNode, UserInfoBean userInfo) throws RemoteException, ITMException
    {
        BaseLogger.log( "2", null, null, "Calling.......collectValues for formNo :" + formCtr + ": \n  colToRemove[" + colToRemove + "]");
        try {
            // Walks a record's children once. The attribute element decides the operation, and
            // fields are collected only once it has been seen, so fields placed before it are
            // ignored unless isTaxNode is set, in which case every field is collected from the
            // start. Values land in a fresh dbValues keyed by element name, replacing the previous
            // record's map.
            boolean dbOperReqd = isTaxNode;
            boolean isExists = true; // false once the record is marked as new
            boolean isChanged = true; // false when an edited record is marked as unchanged
            dbValues = new Hashtable();
            String currNodeName = null;
            String updateStatus = null;
            Node curDetChild = null;
            Node changeNode = null;
            int currDetChildListLen = currDetChildList.getLength();

            /* Loop starts for updation and addition of field values collection  */
            for (int detChildCtr = 0; detChildCtr < currDetChildListLen; detChildCtr++) {
                curDetChild = currDetChildList.item(detChildCtr);
                currNodeName = curDetChild.getNodeName();

                // The attribute element must carry a status attribute, and for existing records an
                // updateFlag attribute; a missing one makes the lookup fail and the record is
                // reported as an ITMException.
                if (currNodeName.equalsIgnoreCase("attribute") && curDetChild.getAttributes().getNamedItem("status").getNodeValue() != null ) {
                    String recordStatus = curDetChild.getAttributes().getNamedItem("status").getNodeValue();
                    // Status N marks a new record: the operation is insert, and the updateFlag
                    // attribute is then not read.
                    if(recordStatus.equalsIgnoreCase("N")) {
                        sqlFlag = "insert";
                        dbOperReqd = true;
                        isExists = false;
                    }
                    if(isExists){
                        updateStatus = curDetChild.getAttributes().getNamedItem("updateFlag").getNodeValue();
                        // For an existing record updateFlag E means update and D means delete; any
                        // other flag chooses no operation, so no field is collected.
                        if(updateStatus.equalsIgnoreCase("E")){
                            sqlFlag = "update";
                            dbOperReqd = true;
                            changeNode = curDetChild.getAttributes().getNamedItem("IS_CHANGE");
                            if(changeNode != null){
                                BaseLogger.log( "3", null, null, "\nXML2DB : IS_CHANGE Attribute :[" + changeNode.getNodeValue() + "]");
                                // IS_CHANGE N on an edited record clears sqlFlag and stops all
                                // field collection, so the record gets no SQL and no per-record
                                // events, though its taxes may still be saved.
                                if("N".equalsIgnoreCase(changeNode.getNodeValue())){
                                    BaseLogger.log( "3", null, null, "In isExist condition..2067 changeNode[" + changeNode.getNodeValue() + "]");
                                    isChanged = false;
                                    sqlFlag = null;
                                }
                            }
                        } else if( updateStatus.equalsIgnoreCase("D") ){
                            sqlFlag = "delete";
                            dbOperReqd = true;
                        }
                    }
                }

                if(dbOperReqd && isChanged) {
                    if(!currNodeName.equals("#text")) {
                        // Text nodes, the Taxes element and columns the data window marks
                        // non-updatable are skipped, so they never reach the SQL.
                        if(!currNodeName.equalsIgnoreCase("Taxes") && (!colToRemove.contains(currNodeName) )) {
                            String colValue = "";
                            String fieldName = currNodeName;
                            String dataType = (String)dbTypes.get(currNodeName);

                            BaseLogger.log( "3", null, null, "fieldName:" + fieldName + "dataType:" + dataType );

                            // Audit columns get server values: CHG_TERM, and ADD_TERM on insert,
                            // take the terminal; CHG_USER, and ADD_USER on insert, take loginCode
                            // or SYSTEM; CHG_GEOPOS, and ADD_GEOPOS on insert, fall back to
                            // currentGeoPos. On update the ADD_ columns take the value sent in the
                            // XML.
                            if(!fieldName.equalsIgnoreCase("CHG_TERM") && (!"insert".equalsIgnoreCase( sqlFlag ) || !fieldName.equalsIgnoreCase("ADD_TERM"))) {
                                if(!fieldName.equalsIgnoreCase("CHG_USER") && (!"insert".equalsIgnoreCase( sqlFlag ) || !fieldName.equalsIgnoreCase("ADD_USER"))) {
                                    if(!fieldName.equalsIgnoreCase("CHG_GEOPOS") && (!"insert".equalsIgnoreCase( sqlFlag ) || !fieldName.equalsIgnoreCase("ADD_GEOPOS"))) {
                                        // GEO_POS_NAME and GEOPOS_ACCURACY keep the sent value and
                                        // fall back to currentGeoPosName and geoPosAccuracy from
                                        // xtraParams when it is missing, empty or the text null.
                                        if(fieldName.equalsIgnoreCase("GEO_POS_NAME")) {
                                            if(curDetChild.getFirstChild() != null) {
                                                colValue = curDetChild.getFirstChild().getNodeValue();
                                                if(colValue == null || "null".equalsIgnoreCase(colValue) || colValue.length() == 0 || colValue.equalsIgnoreCase("")) {
                                                    colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPosName" );
                                                }
                                            } else {
                                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPosName" );
                                            }
                                            BaseLogger.log( "3", null, null, "\nXML2DB : GEO_POS_NAME :" + colValue );
                                        } else if(fieldName.equalsIgnoreCase("GEOPOS_ACCURACY")) {
                                            if(curDetChild.getFirstChild() != null) {
                                                colValue = curDetChild.getFirstChild().getNodeValue();
                                                if(colValue == null || "null".equalsIgnoreCase(colValue) || colValue.length() == 0 || colValue.equalsIgnoreCase("")) {
                                                    colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "geoPosAccuracy" );
                                                }
                                            } else {
                                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "geoPosAccuracy" );
                                            }
                                            BaseLogger.log( "3", null, null, "\nXML2DB : GEOPOS_ACCURACY :" + colValue );
                                        } else if("XMLType".equalsIgnoreCase(dataType)) {
                                            // XML columns take the serialized element content of the node
                                            E12GenericUtility genericUtility = new E12GenericUtility();
                                            if(curDetChild.getFirstChild() != null ) {
                                                NodeList detChildNode = curDetChild.getChildNodes();
                                                // When several element children exist, the last one
                                                // serialized wins; a node with no children stores an
                                                // empty observations element.
                                                for(int i=0;i<detChildNode.getLength() ;i++){

                                                    Node node = detChildNode.item(i);

                                                    if(node.getNodeType() == Node.ELEMENT_NODE){

                                                        BaseLogger.log( "3", null, null, "Observparam subchild node name:"+node.getNodeName());
                                                        BaseLogger.log( "3", null, null, "observParam subchild:"+genericUtility.serializeDom(node));

                                                        colValue = genericUtility.serializeDom(node);
                                                    }

                                                }
                                                BaseLogger.log( "3", null, null, "colValue in If of Nodelist ["+colValue+"]");
                                            } else {
                                                colValue = "<observations></observations>";
                                            }

                                        } else if(curDetChild.getFirstChild() != null) {
                                            colValue = curDetChild.getFirstChild().getNodeValue();
                                        }
                                    } else {
                                        if(curDetChild.getFirstChild() != null) {
                                            colValue = curDetChild.getFirstChild().getNodeValue();
                                            if(colValue == null || "null".equalsIgnoreCase(colValue) || colValue.length() == 0 || colValue.equalsIgnoreCase("")) {
                                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPos" );
                                            }
                                        } else {
                                            colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPos" );
                                        }
                                        BaseLogger.log( "3", null, null, "\nXML2DB : CHG_GEOPOS :" + colValue );
                                    }
                                } else {
                                    colValue = (loginCode != null) ? loginCode : "SYSTEM";
                                }
                            } else {
                                // The terminal comes from chgTerm in xtraParams, falling back to
                                // the node's own value when chgTerm is missing or empty.
                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "chgTerm" );
                                if( colValue == null || (colValue.equalsIgnoreCase("null") && colValue.length() > 0 ) || colValue.equalsIgnoreCase("")) {
                                    if(curDetChild.getFirstChild() != null) {
                                        colValue = curDetChild.getFirstChild().getNodeValue();
                                    }
                                    BaseLogger.log( "3", null, null, "\nXML2DB : CHG_TERM :" + colValue );
                                }
                                CommonDBAccessEJB commonDBAEJB = new CommonDBAccessEJB();
                                // WHERE 1 <> 1 returns no rows, so the query only yields the
                                // column's metadata; getSQLColumnSize reads its size, one extra
                                // query per terminal field and record.
                                String sqlStr = " SELECT "+fieldName.toUpperCase()+" FROM "+tableToUpdate.toUpperCase()+" WHERE 1 <> 1";
                                int currentcolLen = commonDBAEJB.getSQLColumnSize( sqlStr,  userInfo.getTransDB());
                                BaseLogger.log( "3", null, null, "Inside XML2DBEjb.......................currentcolLen["+currentcolLen+"]" );
                                String termId = E12GenericUtility.checkNull( userInfo.getTermId() );
                                // A column at least 15 wide holds the session's termId instead:
                                // width 30 with a termId set stores termId, while width 10 keeps
                                // the chgTerm value.
                                if(currentcolLen >= 15 && termId.length() > 0){
                                    colValue = termId;
                                }
                                BaseLogger.log( "3", null, null, "Inside chg term colValue ["+colValue+"]" );
                            }

                            // A null value, such as a field whose first child is itself an
                            // element, is not stored; insert and update then bind that non-key
                            // column as NULL.
                            if(colValue != null) {
                                dbValues.put(fieldName,colValue);
                            }
                        }
                    }
                }
            }
            BaseLogger.log( "3", null, null, "\nXML2DBEJB : collectValues :" + dbValues );
        } catch( Exception e ) {
            BaseLogger.log( "0", null, null, "Exception:XML2DBEJB: collectValues :"+ e );
            e.printStackTrace();
            throw new ITMException( e );
        }
        BaseLogger.log( "23", null, null, "collectValues for formNo :" + formCtr + ": completed .....\n" );
    }

    private void saveTaxInfo(int formCtr, Node parentDetNode, int detCtr, UserInfoBean userInfo) throws ITMException {
        BaseLogger.log( "2", userInfo, null, "Calling.......saveTaxInfo for formNo :"+formCtr+":");
        try{
            BaseLogger.log( "3", userInfo, null, "XML2DBEJB : Inside saveTaxInfo ....");
            // Replaces a record's tax rows: existing TAXTRAN rows for its line are deleted first,
            // then, unless the record is being deleted or its tax_env is empty, each tax element
            // from taxChildList is inserted as a Taxtran row. taxChildList must have been filled
            // by isTaxApp for this record, and because the Taxtran metadata replaces the form's,
            // the caller reloads the form's metadata afterwards.
            String lineNo = getLineNoOfTaxDetail(parentDetNode);
            deleteIfExist(formCtr+"", lineNo);
            if(!"delete".equalsIgnoreCase( sqlFlag ) && !this.isTaxEnvNull){
                // From here dbNames, dbTypes, tableToUpdate and the cached SQL describe Taxtran,
                // not the current form.
                setFormMetaInfo("Taxtran", formCtr, userInfo);

                if(taxChildList!=null) {
                    int taxLength = taxChildList.getLength();
                    for(int taxChildCtr=0;taxChildCtr<taxLength;taxChildCtr++) {
                        Node taxNode = taxChildList.item(taxChildCtr);
                        if(taxNode!=null && taxNode.getNodeType() == Node.ELEMENT_NODE) {
                            NodeList taxNodeChildList = taxNode.getChildNodes();

                            // isTaxNode true collects every field of the tax element without an
                            // attribute element, into a fresh dbValues for each tax row.
                            this.collectValues(taxNodeChildList, formCtr, true, userInfo);
                            // formCtr and detCtr only label error messages here; the statement
                            // itself targets the Taxtran table loaded above.
                            this.insert(formCtr, detCtr, userInfo);
                        }
                    }
                }
            }
        }catch(ITMException itme ){
            BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :saveTaxInfo :==>\n" + itme );
            throw itme;
        }catch(Exception e){
            System.err.println("Exception: XML2DBEJB: saveTaxInfo \n"+e);
            String oriExpStr = e.getMessage();
            if(oriExpStr.indexOf("\n" ) != -1 ){
                oriExpStr = oriExpStr.substring( 0, oriExpStr.indexOf("\n" ) );
            }
            throw new ITMException(new Exception("Error msg :["+ oriExpStr +"] occured on insertion of Tax record at form no. :["+ formCtr +"] record no. :["+ detCtr +"] "));
        }
        BaseLogger.log( "2", userInfo, null, "saveTaxInfo for formNo :"+formCtr+": completed .........\n");
    }

    private boolean isTaxApp(NodeList currRecChildList, int formCtr) throws Exception {
        BaseLogger.log( "2", null, null, "Checking for Tax Applicability.........");
        // Decides whether a record's taxes need saving and leaves side results in fields. Only
        // forms listed in taxList are checked. An empty tax_env returns true at once with
        // isTaxEnvNull set; a TAXES element with status N, or holding any tax row whose attribute
        // status is not O, returns true with isTaxChanged set. Example: form 2 in taxList with one
        // tax row of status E gives true.
        boolean taxApp = false;
        Node curRecChild = null;
        String currNodeName = null;
        // Both fields are reset on every call, so saveTaxInfo sees the tax_env state and tax nodes
        // of the current record only.
        this.isTaxEnvNull = false;
        this.taxChildList = null;
        int currRecChildListLen = currRecChildList.getLength();
        if(this.taxList != null && this.taxList.contains(String.valueOf(formCtr))){
            for(int recChildCtr=0 ; recChildCtr < currRecChildListLen ; recChildCtr++) {
                curRecChild = currRecChildList.item(recChildCtr);
                if(curRecChild.getNodeType() == Node.ELEMENT_NODE) {
                    currNodeName = curRecChild.getNodeName();

                    if(currNodeName != null) {
                        if(currNodeName.equalsIgnoreCase("tax_env") && (curRecChild.getFirstChild() == null || (curRecChild.getFirstChild() != null && curRecChild.getFirstChild().getNodeValue() == null))) {
                            taxApp = true;
                            isTaxEnvNull = true;
                            break;
                        } else if(currNodeName.equalsIgnoreCase("TAXES")) {
                            String status = curRecChild.getAttributes().getNamedItem("status").getNodeValue();
                            if(status.equalsIgnoreCase("N")) {
                                taxApp = true;
                                isTaxChanged = true;
                            }
                            // taxChildList is captured only when the first child of TAXES is an
                            // element; a leading whitespace text node leaves it null, and
                            // saveTaxInfo then inserts no tax rows.
                            if(curRecChild.getChildNodes().item(0) != null && curRecChild.getChildNodes().item(0).getNodeType() == Node.ELEMENT_NODE){
                                this.taxChildList = curRecChild.getChildNodes();
                                int taxChildListLen = taxChildList.getLength();
                                if(taxChildListLen > 0){
                                    for (int taxCtr = 0; taxCtr < taxChildListLen; taxCtr++) {
                                        Node currTaxNode = taxChildList.item(taxCtr);
                                        if (currTaxNode != null && currTaxNode.getNodeType() == Node.ELEMENT_NODE ) {
                                            NodeList currTaxChildList = currTaxNode.getChildNodes();
                                            int noOfTaxChildren = currTaxChildList.getLength();
                                            for (int taxChildCtr = 0; taxChildCtr < noOfTaxChildren; taxChildCtr++) {
                                                Node currTaxChildNode = currTaxChildList.item(taxChildCtr);
                                                // any tax record whose status is not "O" counts as a change
                                                if(currTaxChildNode != null && currTaxChildNode.getNodeType() == Node.ELEMENT_NODE && "attribute".equals( currTaxChildNode.getNodeName()) && !"O".equalsIgnoreCase( currTaxChildNode.getAttributes().getNamedItem("status").getNodeValue() )){
                                                    this.isTaxChanged = true;
                                                    taxApp = true;
                                                    // The break leaves only the innermost loop, so later
                                                    // tax rows are still scanned; the result is already
                                                    // true by then.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        BaseLogger.log( "2", null, null, "::::::::Tax Applicability :"+taxApp+":");
        return taxApp;
    }

    private String getUniqueKey(String transDB) throws ITMException {
        // Produces the header key for a new record. The TRANSETUP row for window w_ + objName, for
        // example w_sorder, supplies the key string, key column and series. On the normal path a
        // non-empty value already in the first Detail1 record's key column is reused; otherwise
        // TransIDGenerator builds one on the save connection. A missing TRANSETUP row leaves the
        // key column null, so the normal path reuses nothing and generation gets null arguments.
        String uniqueKey = null;
        ResultSet rSet = null;
        PreparedStatement stmt = null;
        NodeList keyColNodeList = null;
        String targetCustomer = null;
        try {
            // getProperties reads TARGET_CUSTOMER through a separate connection, so this lookup
            // runs outside the save transaction.
            targetCustomer = getProperties("TARGET_CUSTOMER",transDB);
            BaseLogger.log( "3", null, null, "Generating Primary Key ...........");

            String tranSer = null;
            String keyString = null;
            String keyCol = null;
            String keyStringQuery =
                "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ? ";

            stmt = con.prepareStatement(keyStringQuery);
            stmt.setString(1, "w_" + this.objName);
            rSet = stmt.executeQuery();
            if (rSet.next()) {
                keyString = rSet.getString("KEY_STRING");
                keyCol    = rSet.getString("TRAN_ID_COL");
                tranSer   = rSet.getString("REF_SER");
            }
            rSet.close();
            stmt.close();
            stmt = null;
            rSet = null;

           BaseLogger.log( "3", null, null, "isDataUpload in getUniqueKey ["+isDataUpload+"]");
            // Only a TARGET_CUSTOMER value matching the name checked here, or a data upload,
            // leaves the normal path.
            if( (targetCustomer == null || !"NOVARTIS".equalsIgnoreCase( targetCustomer.trim() )) && !isDataUpload ) {
                E12GenericUtility genericUtility = new E12GenericUtility();

                // reuse the key column value from the first detail when it is present
                boolean isKeyExist = false;
                 // At least one Detail1 element must exist; only its first record is searched for
                 // the key column.
                 keyColNodeList = dataDom.getElementsByTagName("Detail1").item(0).getChildNodes();
                int nodeListLen = keyColNodeList.getLength();
                for(int ctrPrnt=0 ; ctrPrnt < nodeListLen ; ctrPrnt++) {
                    Node pkValueNode = keyColNodeList.item(ctrPrnt);
                    if(pkValueNode!=null  && pkValueNode.getFirstChild() != null && keyCol != null) {
                            BaseLogger.log("3", null, null, " keyCol.toLowerCase() [" + keyCol.toLowerCase() + "]\n pkValueNode.getNodeName() [" + pkValueNode.getNodeName() + "]");
                        if(keyCol.toLowerCase().equalsIgnoreCase(pkValueNode.getNodeName())) {
                            uniqueKey = pkValueNode.getFirstChild().getNodeValue();
                            if(uniqueKey != null && !"null".equalsIgnoreCase( uniqueKey) && uniqueKey.trim().length() > 0) {
                                isKeyExist = true;
                            }
                            // The first node whose name matches the key column ends the search,
                            // even if its value is empty or the text null, which then leads to
                            // generation.
                            break;
                        }
                    }
                }
                if (!isKeyExist) {
                    TransIDGenerator tg = new TransIDGenerator(this.dataDom, this.loginCode, this.database);
                    // The generator gets dataDom, loginCode and database and runs on con, so any
                    // numbering it stores commits or rolls back with the save.
                    uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con,this.headerFormNo);
                }
            } else {
                // Off the normal path a sent key is reused only with isRetainPkValue set;
                // otherwise a key is always generated.
                if(this.isRetainPkValue()){
                    E12GenericUtility genericUtility = new E12GenericUtility();
                    BaseLogger.log( "3", null, null, "this.dataDom:: ["+genericUtility.serializeDom(this.dataDom)+"]" );
                    boolean isKeyExist = false;
                    keyColNodeList = dataDom.getElementsByTagName("Detail1").item(0).getChildNodes();
                    int nodeListLen = keyColNodeList.getLength();
                    for(int ctrPrnt=0 ; ctrPrnt < nodeListLen ; ctrPrnt++) {
                        Node pkValueNode = keyColNodeList.item(ctrPrnt);
                        if(pkValueNode!=null  && pkValueNode.getFirstChild() != null) {
                                BaseLogger.log("3", null, null, " this.currPKNames [" + this.currPKNames + "]\n pkValueNode.getNodeName() [" + pkValueNode.getNodeName() + "]");
                                BaseLogger.log("3", null, null, " keyCol [" + keyCol + "]\n pkValueNode.getNodeName() [" + pkValueNode.getNodeName() + "]");
                                if(keyCol != null){
                                    if(keyCol.toLowerCase().equalsIgnoreCase(pkValueNode.getNodeName())) {
                                        uniqueKey = pkValueNode.getFirstChild().getNodeValue();
                                        if(uniqueKey != null && !"null".equalsIgnoreCase( uniqueKey) && uniqueKey.trim().length() > 0) {
                                            isKeyExist = true;
                                        }
                                        break;
                                    }
                                }else{
                                    // Without a key column the whole currPKNames string is
                                    // matched, so only a single-field key can match: tran_id
                                    // matches its node, while tran_id:line_no matches none.
                                    if(this.currPKNames != null && this.currPKNames.equalsIgnoreCase(pkValueNode.getNodeName())) {
                                        uniqueKey = pkValueNode.getFirstChild().getNodeValue();
                                        if(uniqueKey != null && !"null".equalsIgnoreCase( uniqueKey) && uniqueKey.trim().length() > 0) {
                                            isKeyExist = true;
                                        }
                                        break;
                                    }
                                }
                        }
                    }
                    BaseLogger.log("3",null,null,"XML2DBEJB:getUniqueKey:isKeyExist["+isKeyExist+"]");
                    BaseLogger.log("3",null,null,"XML2DBEJB:getUniqueKey:uniqueKey["+uniqueKey+"]");
                    if (!isKeyExist) {
                        TransIDGenerator tg = new TransIDGenerator(this.dataDom, this.loginCode, this.database);
                        uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con,this.headerFormNo);
                    }
                }else{
                    TransIDGenerator tg = new TransIDGenerator(this.dataDom, this.loginCode, this.database);
                    uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con,this.headerFormNo);
                }
            }
        }catch(ITMException itme){
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getUniqueKey :==>\n"+itme);
            throw itme;
        }
        catch(Exception e){
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getUniqueKey 2907 :==>\n"+e);
            uniqueKey = null;
            throw new ITMException(e);
        }finally{
            try{
                if(stmt != null){
                    stmt.close();
                    stmt = null;
                }
            }catch(Exception e){
                BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getUniqueKey :finally==>");
                throw new ITMException(e);
            }
        }
        BaseLogger.log( "2", null, null, "Generated Primary Key :" + uniqueKey );
        return uniqueKey;
    }

	/***********************************
	 Global Variables Ends
	 ***********************************/

	private String getPKValues(int formNo,Node currRecNode, String transDB) throws ITMException{
		BaseLogger.log("2",null,null,"Getting Primary Key Values from dom for formNo :["+formNo+"] Primary Key Field Names :["+currPKNames+"] this.headerFormNo ["+headerFormNo+"] this.genKey["+genKey+"]");
		// Derives one record's key values joined by colons. The header form with genKey gets a
		// generated key written into the DOM; the header form outside add mode uses
		// headerPKFieldValues when given; any other case reads the currPKNames fields from the
		// record in name order, so names tran_id:line_no with values T01 and 2 give T01:2. A key
		// field without a child value is left out, shifting later values left.
		int ctr 			= 0;
		String retValue 	= "";
		try {
			if (formNo == headerFormNo && genKey) {
				String generatedKey = null;
				generatedKey = getUniqueKey(transDB);

				//Assign Generated Keys
				assignPKFieldValues(generatedKey);

				currPKValues = generatedKey;
				retValue = currPKValues;
			}else if(formNo == headerFormNo && !"A".equalsIgnoreCase(hdrEdiFlag) && headerPKFieldValues != null) {
				currPKValues = headerPKFieldValues;
				retValue = currPKValues;
			}else if (currPKNames != null) {
				if(currRecNode != null){
					StringTokenizer pkNameTokens 	= new StringTokenizer(currPKNames, ":");
					while(pkNameTokens.hasMoreTokens()) {
						String currPKName 			= pkNameTokens.nextToken();
						NodeList currRecChildList 	= currRecNode.getChildNodes();
						int noOfCols 	  			= currRecChildList.getLength();

						for(int colCtr = 0;colCtr < noOfCols; colCtr++) {
							String currNodeName 	= currRecChildList.item(colCtr).getNodeName();
							if(currNodeName.equalsIgnoreCase(currPKName)) {
								if(currRecChildList.item(colCtr).getFirstChild() != null) {
									retValue = retValue + currRecChildList.item(colCtr).getFirstChild().getNodeValue() + ":";
								}
								else {
									BaseLogger.log("3",null,null,currNodeName+" is null ");
								}
							}
						}
					}
				}
			}
			// Removes the trailing separator left by the loop, turning T01:2: into T01:2.
			if (retValue.endsWith(":"))
				retValue = retValue.substring(0, retValue.length()-1);
			// parentPKValues follows the header form and is otherwise filled only while still
			// empty, so detail forms do not overwrite it once set. In add mode without genKey the
			// header's sent key is copied into the fields named by parentPKNames in every form's
			// records.
			if (formNo  == headerFormNo || parentPKValues == null || parentPKValues.trim().length() ==0) {
				parentPKValues = retValue;
				if (formNo  == headerFormNo && "A".equalsIgnoreCase(hdrEdiFlag) && !genKey) {
					assignPKFieldValues(retValue);
				}
			}
		}catch(ITMException itme) {
			BaseLogger.log( "0", null, null, "Exception :XML2DBEJB :getPKValues :==>\n"+itme );
			throw itme;
		}catch(Exception e) {
			BaseLogger.log( "0", null, null, "Exception :XML2DBEJB :getPKValues :==>\n"+e );
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"Primary Key Values from dom :"+retValue);
		return retValue;
	}

	private void assignPKFieldValues(String parentPKFieldValues) throws ITMException, Exception {
		BaseLogger.log("2",null,null,"Assigning Primary Key Values To XML .......");
		BaseLogger.log("2",null,null,"Parent Primary Key Field Names :"+parentPKNames+":");
		BaseLogger.log("2",null,null,"Parent Primary Key FieldValues :"+parentPKFieldValues+":");
		// Writes the parent key into every record of every form: each element named like a
		// parentPKNames field is replaced by a new element holding the value as CDATA, and each
		// tran_id inside a TAXES child gets the value too. Values pair with names by position, so
		// names tran_id:line_no and value T01:2 set tran_id to T01 and line_no to 2.
		// StringTokenizer drops empty tokens, so T01::2 gives two values, and fewer values than
		// names throws.
		int ctr 			= 0;
		try {
			if (parentPKNames != null) {
				for(int formCtr =1; formCtr<=noOfForms; formCtr++) {
					NodeList currFormDetailList 	= dataDom.getElementsByTagName("Detail"+formCtr);
					int noOfDetails					= currFormDetailList.getLength();
					for(int detailCtr = 0; detailCtr < noOfDetails; detailCtr++) {
						Node detailNode					= currFormDetailList.item(detailCtr);
						NodeList currDetailChildNodeList= detailNode.getChildNodes();
						int noOfDetailChildren			= currDetailChildNodeList.getLength();

						StringTokenizer pkNameTokens 	= new StringTokenizer(parentPKNames, ":");
						StringTokenizer pkValueTokens 	= new StringTokenizer(parentPKFieldValues, ":");
						while(pkNameTokens.hasMoreTokens()) {
							String currPKName 			= pkNameTokens.nextToken();
							String currPKValue 			= pkValueTokens.nextToken();
							for(int detailChildCtr = 0; detailChildCtr < noOfDetailChildren; detailChildCtr++) {
								Node detailChildNode	= currDetailChildNodeList.item(detailChildCtr);
								if(detailChildNode.getNodeName().equalsIgnoreCase(currPKName)) {
									Element element					= dataDom.createElement(currPKName);
									CDATASection cDataSection			= dataDom.createCDATASection(currPKValue);
									element.appendChild(cDataSection);
									// replaceChild keeps the same position, so the live child list
									// still lines up with detailChildCtr after the swap.
									detailNode.replaceChild(detailNode.getOwnerDocument().importNode(element,true), detailChildNode);
								}else if(detailChildNode.getNodeName().equalsIgnoreCase("TAXES")){
									NodeList currTaxesChildNodeList = detailChildNode.getChildNodes();
									int noOfTaxesChildren			= currTaxesChildNodeList.getLength();
									// Taxes are revisited for each key name, so a TAXES tran_id
									// ends with the value of the last key field, for example 2 for
									// T01:2.
									for(int taxesChildCtr = 0; taxesChildCtr < noOfTaxesChildren; taxesChildCtr++) {
										Node taxNode				= currTaxesChildNodeList.item(taxesChildCtr);
										NodeList taxChildNodeList	= taxNode.getChildNodes();
										int noOfTaxChildren			= taxChildNodeList.getLength();
										for(int taxChildCtr = 0; taxChildCtr < noOfTaxChildren; taxChildCtr++) {
											Node taxChildNode	= taxChildNodeList.item(taxChildCtr);
											if(taxChildNode.getNodeName().equalsIgnoreCase("tran_id")) {
												CDATASection cDataSection			= dataDom.createCDATASection(currPKValue);
												if(taxChildNode.getFirstChild() != null){
													taxChildNode.replaceChild(cDataSection, taxChildNode.getFirstChild());
												}else{
													taxChildNode.appendChild(cDataSection);
												}
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			BaseLogger.log( "0", null, null, "Exception :XML2DBEJB :assignPKFieldValues :==>\n"+e );
			throw new ITMException(e);
		}

	BaseLogger.log("2",null,null,"Primary Key Values Updated On XML");
   }

	public boolean isRecordExist(Node currDet) throws ITMException { 
		// Counts rows of tableToUpdate whose TRAN_ID_COL columns, comma-separated in TRANSETUP and
		// lowercased, equal the record's values; TRAN_ID gives SELECT COUNT(1) FROM <table> WHERE
		// tran_id = ?. Returns false without counting when TRANSETUP has no row or no table is
		// loaded; that early return still closes the statements in finally.
		boolean isRecExist=false;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		StringBuffer sql=new StringBuffer("");
		String sqlTranSetup ="";
		String[] pkNameArr=null;
		ResultSet rs=null;
		ResultSet res=null;
		String tranIDCol=null;
		E12GenericUtility e12GenericUtility=new E12GenericUtility();
		
		try{
			sqlTranSetup = "SELECT TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW=? ";
			pstmt2 = con.prepareStatement(sqlTranSetup);
			pstmt2.setString(1, "w_" + this.objName);
			res = pstmt2.executeQuery();
			if(res.next()){
				tranIDCol=res.getString("TRAN_ID_COL");
			}
			if(tranIDCol==null || tableToUpdate==null)
			{
				return isRecExist;
			}
			else
			{
				pkNameArr = tranIDCol.toLowerCase().split(",");
				BaseLogger.log("2",null,null,"print tranIDCol:: ["+tranIDCol+"]");
				sql.append("SELECT COUNT(1) FROM ").append(tableToUpdate).append(" WHERE ");
				for(int i=0;i<pkNameArr.length;i++)
				{
					sql.append(pkNameArr[i]+" = ? ");
					if(i<(pkNameArr.length-1))
					{
						sql.append("AND ");
					}
				}
				
				BaseLogger.log("2",null,null,"print sql inside isRecordExist:: ["+sql+"]");
				pstmt = con.prepareStatement(sql.toString());
				for(int i=0;i<pkNameArr.length;i++)
				{
					// Types come from the current form's dbTypes, so each TRAN_ID_COL column must
					// be a field of that data window.
					String dataType = (String) dbTypes.get(pkNameArr[i].trim());
					String dataValue = e12GenericUtility.getColumnValueFromNode(pkNameArr[i].trim(),currDet);
					
					BaseLogger.log("2",null,null,"print dataType::: ["+dataType+"] of element:: ["+pkNameArr[i].trim()+"] dataValue:: ["+dataValue+"]");
					
					// DATETIME is tested before DATE because DATETIME contains DATE; NUMBER values
					// go through Integer.parseInt, so a value such as 1.5 fails.
					if(dataType.toUpperCase().indexOf("DATETIME") != -1){
						dataValue = e12GenericUtility.getValidDateTimeString(dataValue,e12GenericUtility.getApplDateTimeFormat(),e12GenericUtility.getDBDateTimeFormat());
						pstmt.setTimestamp((i+1),java.sql.Timestamp.valueOf(dataValue));
					}else if(dataType.toUpperCase().indexOf("DATE") != -1){
						dataValue = this.getValidDateString(dataValue,this.getApplDateFormat(),this.getDBDateFormat());
						pstmt.setDate((i+1), java.sql.Date.valueOf(dataValue));
					}else if(dataType.toUpperCase().indexOf("NUMBER") != -1){				
						int val	= Integer.parseInt(dataValue);
						pstmt.setInt((i+1), val);
					}else{
						pstmt.setString((i+1), String.valueOf(dataValue));
					}
				}
				rs=pstmt.executeQuery();
				if(rs.next()){
					BaseLogger.log("2",null,null,"record exists:: "+3356);
					int count=rs.getInt(1);
					BaseLogger.log("2",null,null,"record exists count:: ["+count+"]");
					if(count > 0)
					{
						isRecExist=true;
					}
				}
			}
			return isRecExist;
		}
		catch(Exception e)
		{
			BaseLogger.log("2",null,null,"Exception inside isRecordExist:: "+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt=null;
				}
				if(pstmt2!=null)
				{
					pstmt2.close();
					pstmt2=null;
				}
				if(rs!=null)
				{
					rs.close();
					rs=null;
				}
				if(res!=null)
				{
					res.close();
					res=null;
				}
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Function for inserting given record;
	 * @param1 current form's number.
	 * @param2 Current detal's number.
	 * @param3 Instance of userInfo Bean.
	 * @return result (number of rows inserted)
	 */
	private int insert(int formCtr,int detCtr,UserInfoBean userInfo) throws ITMException { 
		// Inserts the current record from dbNames, dbTypes and dbValues. The SQL is built once per
		// table and cached in insertQuery; columns and placeholders come from one enumeration of
		// dbNames and values are bound in a second one, which yields the same order because the
		// table is not changed in between.
		BaseLogger.log("2",userInfo,null,"Inserting record for : formNo :"+formCtr+"\n");
		Enumeration logicalNames	= null;
		StringBuffer fieldNamesBuff = new StringBuffer();
		StringBuffer questMarksBuff = new StringBuffer();
		int result					= 0; 
		PreparedStatement pstmt 	= null;
		try{
			// Example: dbNames tran_id to TRAN_ID and amount to AMOUNT on table SORDER gives
			// INSERT INTO SORDER(TRAN_ID,AMOUNT) VALUES (?,?), in enumeration order; on Oracle an
			// XMLType column gets XMLType(?) as its placeholder.
			if( !tableToUpdate.equalsIgnoreCase(prevTableName) || insertQuery == null){
				prevTableName		= tableToUpdate;
				StringBuffer sqlBuff= new StringBuffer("INSERT INTO ");
				sqlBuff.append(tableToUpdate).append("(");
				logicalNames		= dbNames.keys();
			
				while(logicalNames.hasMoreElements()){	// Contruct Insert Query From dbNames Hashtable.
					String currElement 	= (String) logicalNames.nextElement();
					String dataType		= (String) dbTypes.get(currElement);
					String phyName 		= (String) dbNames.get(currElement);
					// For DB2 a qualified name such as SORDER.TRAN_ID is cut to TRAN_ID before it
					// enters the column list.
					if(this.database.equalsIgnoreCase("DB2") && phyName.indexOf(".") !=-1) {	phyName = phyName.substring(phyName.indexOf(".")+1); }
					fieldNamesBuff.append(phyName+",");
					if("XMLType".equalsIgnoreCase(dataType)){
						if("oracle".equalsIgnoreCase(this.database)){
							questMarksBuff.append("XMLType(?),");
						}else{
							//For DB2
							questMarksBuff.append("?,");
						}
					}else{
						questMarksBuff.append("?,");
					}
				}
				fieldNamesBuff.deleteCharAt(fieldNamesBuff.length()-1);
				questMarksBuff.deleteCharAt(questMarksBuff.length()-1);
				sqlBuff.append(fieldNamesBuff.toString()).append(") VALUES (").append(questMarksBuff.toString()).append(")");
				insertQuery			= sqlBuff.toString();
			}
			pstmt 					= con.prepareStatement(insertQuery);
			int prepCount 			= 0;
			logicalNames 			= dbNames.keys();
			while(logicalNames.hasMoreElements()){
				prepCount 			= prepCount + 1; 
				String currElement	= (String) logicalNames.nextElement();
				String val = null;
				if (dbValues.get(currElement)!=null)
				{
					val				= (String) dbValues.get(currElement);
				}
				
				String dataType		= (String) dbTypes.get(currElement);
				// Type names are matched by substring in an order that matters: STRING, CHAR and
				// VARCHAR first, then numeric names, then DATETIME and TIMESTAMP before DATE, and
				// TIME last, since DATETIME contains both DATE and TIME.
				if(val != null && val.length()>0){
					if(dataType.toUpperCase().indexOf("STRING")!= -1 || dataType.toUpperCase().indexOf("CHAR")!= -1 || dataType.toUpperCase().indexOf("VARCHAR")!= -1){
						pstmt.setString(prepCount,String.valueOf(val));
					}else if(dataType.toUpperCase().indexOf("DECIMAL")!= -1 || dataType.toUpperCase().indexOf("DOUBLE")!= -1 || dataType.toUpperCase().indexOf("NUMBER")!= -1 || dataType.toUpperCase().indexOf("LONG")!= -1){
						// Numeric columns are bound as double, so a value such as 1,000 fails to
						// parse and is reported for this form and record.
						pstmt.setDouble(prepCount, Double.valueOf(val));
					}else if(dataType.toUpperCase().indexOf("DATETIME")!= -1 || dataType.toUpperCase().indexOf("TIMESTAMP")!= -1){
						 String dbDateStr= val;
						// CHG_DATE, ADD_DATE and SYNC_DATE typed as date or datetime get the
						// current time whatever the XML holds; other datetime values are converted
						// from the application format to the database format, which
						// Timestamp.valueOf must accept.
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							dbDateStr = new E12GenericUtility().getValidDateTimeString(val,new E12GenericUtility().getApplDateTimeFormat(),new E12GenericUtility().getDBDateTimeFormat());		
							pstmt.setTimestamp(prepCount,java.sql.Timestamp.valueOf(dbDateStr));
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("DATE")!= -1){
						String dbDateStr= val;
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							dbDateStr = this.getValidDateString(val,this.getApplDateFormat(),this.getDBDateFormat());
							pstmt.setDate(prepCount, java.sql.Date.valueOf(dbDateStr));
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("TIME")!= -1){
						Calendar dateCreated= Calendar.getInstance();
						DateFormat df 		= new SimpleDateFormat(this.getDBDateFormat());
						String strDate 		= df.format(dateCreated.getTime());
						// A TIME column gets today's date in the database format joined to the
						// sent time, for example today's date text, a space and 10:30:00.
						pstmt.setTimestamp(prepCount,java.sql.Timestamp.valueOf(strDate+" "+String.valueOf(val)));
					}else if(dataType.toUpperCase().indexOf("XMLTYPE")!= -1){
						if("oracle".equalsIgnoreCase(this.database)){
							// On Oracle the XML text goes through a temporary CLOB created on the
							// connection returned by the metadata's getConnection(); other
							// databases bind the text as a string.
							CLOB xmlData				= CLOB.createTemporary(this.con.getMetaData().getConnection(),true,10);
							xmlData.putString(1,val);
							pstmt.setClob(prepCount,xmlData);
						}else{
//							For DB2
							try {
								pstmt.setString(prepCount,String.valueOf(val));
							}catch(Exception e) {
								BaseLogger.log("0",userInfo,null,"Exception @@@ Insert DB2 Case and Other DB["); e.printStackTrace();
							}
						}
					}	
				}else{		//to tackle null Pointers
					// Empty or missing values bind a typed NULL; the three date audit columns
					// still get the current time, and a type matching none of the names leaves its
					// parameter unbound.
					if(dataType.toUpperCase().indexOf("STRING")!= -1 || dataType.toUpperCase().indexOf("CHAR")!= -1 || dataType.toUpperCase().indexOf("VARCHAR")!= -1){
						pstmt.setNull(prepCount,Types.VARCHAR);
					}else if(dataType.toUpperCase().indexOf("DECIMAL")!= -1 || dataType.toUpperCase().indexOf("DOUBLE")!= -1 || dataType.toUpperCase().indexOf("NUMBER")!= -1 || dataType.toUpperCase().indexOf("LONG")!= -1){
						pstmt.setNull(prepCount,Types.DOUBLE);
					}else if(dataType.toUpperCase().indexOf("DATETIME")!= -1 || dataType.toUpperCase().indexOf("TIMESTAMP")!= -1){
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							pstmt.setNull(prepCount,Types.TIMESTAMP);
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("DATE")!= -1){
						
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							pstmt.setNull(prepCount,Types.TIMESTAMP);
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("TIME")!= -1){
						pstmt.setNull(prepCount,Types.TIMESTAMP);
					}
				}
			}
			BaseLogger.log("3",userInfo,null,"<====EXECUTING INSERT QUERY ====>");
			result = pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3",userInfo,null,"<====INSERT QUERY EXECUTED====>");
		}catch(ITMException itme) {
			BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :insert :==>\n"+itme );
			throw itme;
		}catch ( Exception e ) {
			BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :insert :==>\n"+e.getMessage() );
			String oriExpStr 		= e.getMessage();
			if(oriExpStr.indexOf("\n") != -1) { oriExpStr = oriExpStr.substring(0,oriExpStr.indexOf("\n")); }
			// Only the first line of the cause is kept, and the message names the form, the
			// zero-based record and the current key names and values.
			throw new ITMException(new Exception("Error msg :["+oriExpStr+"] occured on insertion of record at form no. :["+formCtr+"] record no. :["+detCtr+"] having PKFields. :["+currPKNames+"] with PKValues. :["+currPKValues+"]"));
		}finally{
			try { 
				if(pstmt != null) { pstmt.close(); pstmt = null; }
			}catch(Exception e) { BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :insert :finally==>"); throw new ITMException(e);}
		}
	return result;
	}

    private int update(int formCtr, int detCtr, UserInfoBean userInfo) throws java.rmi.RemoteException, ITMException {

        BaseLogger.log("2", userInfo, null, ("Updating record for : formNo :" + formCtr
                + "\n"));

        // Updates the current record: SET covers every non-key column of dbNames and WHERE the key
        // columns, with key values from dbValues. On form 1 the transaction must not be confirmed,
        // and that check also locks the header row on Oracle, DB2 and MSSQL. The statement is
        // cached per table like insertQuery, and zero updated rows is an error.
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
                // isConfirmed also treats a header row it cannot read or lock as confirmed, so
                // both cases stop the update with the already-confirmed message.
                if (isConfirmed(userInfo)) {
                    throw new ITMException(new Exception("<DocumentRoot><Message>"
                            + Messages.getString("MasterStatefulEJB_selectedTransaction")
                            + headerPKFieldValues
                            + Messages.getString("MasterStatefulEJB_hasAlreadyBeenConfirmed")
                            + "<br/>" + " or locked failed So cannot be saved"
                            + "</Message></DocumentRoot>"));
                }
            }

            if (!tableToUpdate.equalsIgnoreCase(prevTableName) || updateQuery == null) {
                // update query not already in the cache
                prevTableName = tableToUpdate;
                sqlBuff = new StringBuffer("UPDATE ");
                sqlBuff.append(tableToUpdate).append(" SET ");
                logicalNames = dbNames.keys();
                while (logicalNames.hasMoreElements()) {
                    String currElement = (String) logicalNames.nextElement();
                    String dataType1 = (String) dbTypes.get(currElement);

                    // Key columns are left out of SET; isPKField compares against currPKNames,
                    // which must hold the current form's key names here.
                    if (isPKField(currElement)) {
                        continue;
                    }
                    else if ("XMLType".equalsIgnoreCase(dataType1)) {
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

                // Example: currPKNames tran_id:line_no ends the query with TRAN_ID= ?  AND
                // LINE_NO= ?  AND , from which the trailing AND is cut below.
                pkNameTokens = new StringTokenizer(currPKNames, ":");
                pkValueTokens = new StringTokenizer(currPKValues, ":");
                while (pkNameTokens.hasMoreTokens()) {
                    currPKName = pkNameTokens.nextToken();
                    phyName = (String) dbNames.get(currPKName);
                    if (database.equalsIgnoreCase("DB2")) {
                        // for DB2 table name qualification
                        if (phyName.indexOf(".") != -1) {
                            phyName = phyName.substring(phyName.indexOf(".") + 1);
                        }
                    }
                    sqlBuff.append(phyName).append("= ? ").append(" AND ");
                }

                updateQuery = sqlBuff.toString();
                // length + 1 - 5 keeps all but the last four characters, dropping AND and its
                // space and leaving a trailing blank, so 60 characters become 56.
                if (updateQuery.endsWith(" AND ")) {
                    updateQuery = updateQuery.substring(0, updateQuery.length() + 1
                            - " AND ".length());
                }
            } // end if query not in the cache
            BaseLogger.log("3", userInfo, null, "THE UPDATE QUERY IS :--->" + updateQuery);

            // The statement is closed by try-with-resources; every failure inside, the zero-row
            // error included, is rewrapped with the one-based record number, so the first record
            // reports 1.
            try (java.sql.PreparedStatement pstmt = con.prepareStatement(updateQuery)) {
                String valueString = "";
                prepCount = 0;
                ctr = 0;

                logicalNames = dbNames.keys();
                while (logicalNames.hasMoreElements()) {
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

                    if (val != null && val.length() > 0) {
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
                            pstmt.setDouble(prepCount, Double.valueOf(val));
                            valueString = valueString + currElement + "=  '" + val + "', ";
                        } else if ((dataType.toUpperCase().indexOf("DATETIME")) != -1
                                || (dataType.toUpperCase().indexOf("TIMESTAMP")) != -1) {
                            String dbDateStr = val;// for CHG_DATE
                            // A date-typed CHG_DATE with a value gets the current time; every
                            // other datetime or date column, ADD_DATE included, gets its converted
                            // value.
                            if (!currElement.equalsIgnoreCase("CHG_DATE")) {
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

                            // Order matches the non-empty branch: strings take VARCHAR, numbers
                            // DOUBLE, DATETIME or TIMESTAMP take TIMESTAMP, DATE takes DATE and
                            // TIME takes TIMESTAMP; CHG_DATE gets NULL here, not the current time.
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

                // Key parameters follow the SET parameters, so prepCount continues from the last
                // SET position; three SET columns put the first key at position 4. Key values come
                // from dbValues, so a string key missing from the record binds the text null.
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
                        pstmt.setDouble(prepCount, Double.valueOf(val));
                    } else if ((dataType.toUpperCase().indexOf("DATETIME")) != -1
                            || (dataType.toUpperCase().indexOf("TIMESTAMP")) != -1) {
                        String dbDateStr = new E12GenericUtility().getValidDateTimeString(val,
                                new E12GenericUtility().getApplDateTimeFormat(),
                                new E12GenericUtility().getDBDateTimeFormat());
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

    private int delete(int formCtr, int detCtr) throws java.rmi.RemoteException,
            ITMException {

        BaseLogger.log("2", null, null, ("Deleting record for : formNo :" + formCtr + "\n"));
        // Deletes the current record by its key columns, building and caching the DELETE per table
        // like update. On form 1 outside add mode the key values come from currPKValues token by
        // token; elsewhere from dbValues. A delete that removes no rows is not treated as an
        // error.
        int result = 0;

        java.sql.PreparedStatement pstmt = null;
        try {

            StringTokenizer pkNameTokens = null;
            StringTokenizer pkValueTokens = null;
            String val = null;
            String currPKName = null;
            String dataType = "";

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
                    // Example: currPKValues T01:2 with names tran_id:line_no binds T01 then 2;
                    // fewer values than names makes nextToken throw.
                    val = pkValueTokens.nextToken();

                } else
                    val = (String) dbValues.get(currPKName);

                dataType = (String) dbTypes.get(currPKName);

                // Only string, numeric, datetime and date key types are bound; a key of any other
                // type leaves its parameter unbound.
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
                    String dbDateStr = new E12GenericUtility().getValidDateTimeString(val,
                            new E12GenericUtility().getApplDateTimeFormat(),
                            new E12GenericUtility().getDBDateTimeFormat());
                    pstmt.setTimestamp(prepCount, java.sql.Timestamp.valueOf(dbDateStr));
                } else if ((dataType.toUpperCase().indexOf("DATE")) != -1) {
                    String dbDateStr = getValidDateString(val, getApplDateFormat(),
                            getDBDateFormat());
                    pstmt.setDate(prepCount, java.sql.Date.valueOf(dbDateStr));
                }

            } // end of while loop
            BaseLogger.log("3", null, null, "<====EXECUTING DELETE QUERY ====>");
            result = pstmt.executeUpdate();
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

	 private void deleteIfExist(String form_no,String line_no) throws ITMException{
			BaseLogger.log("2",null,null,"Calling deleteIfExist.......... \n");
			PreparedStatement pstmt = null;
			try {
				
					// Clears the TAXTRAN rows of one record line before its taxes are written
					// again: TRAN_CODE is refSer, TRAN_ID is currPKValues up to its last colon,
					// LINE_NO the last three characters of line_no and FORM_NO the form number.
					// Example: currPKValues T01:2 and line_no "   12" from getLineNoOfTaxDetail
					// bind T01 and " 12".
					int selCount = -1;
					StringBuffer sqlDeleteBuff = new StringBuffer("DELETE FROM TAXTRAN WHERE TRAN_CODE = ?");
					StringBuffer sqlTempBuff = new StringBuffer();
					int delCount = 0;
					String[] value = new String[2];
					// Without a colon the whole currPKValues is used as TRAN_ID.
					int index = currPKValues.lastIndexOf(":");
					if(index!=-1){
						value[0] = currPKValues.substring(0,index);
						value[1] = currPKValues.substring(index+1);
					}else{
						value[0] = currPKValues;
					}
					// only the last three characters of the line number are stored
					if(line_no.length() > 3){
						line_no = line_no.substring(line_no.length()-3, line_no.length());
					}
					sqlTempBuff.append(" AND TRAN_ID=?")
								.append(" AND LINE_NO=?")
								.append(" AND FORM_NO=? ");
					
					
					delCount = -1;
					sqlDeleteBuff.append(sqlTempBuff.toString());
					BaseLogger.log("3",null,null,"\n\nDELETING FROM EXISTTING RECORD :\n" + sqlDeleteBuff.toString() +"\n");
					pstmt = con.prepareStatement(sqlDeleteBuff.toString());
					pstmt.setString(1, refSer);
					pstmt.setString(2, value[0]);
					pstmt.setString(3, line_no);
					pstmt.setString(4, form_no);
					delCount = pstmt.executeUpdate();
					pstmt.close();
					pstmt = null;
					BaseLogger.log("3",null,null,"Total record deleted :"+delCount+":");
					
			}catch(Exception e){
				e.getMessage();
				throw new ITMException(e);
			}finally{
				try{
					if(pstmt!=null){	pstmt.close();	pstmt = null;}
				}catch(Exception e){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :deleteIfExist :"+"finally==>");
					throw new ITMException(e);
				}
			}
		}
		private String storeSignatures(UserInfoBean userInfo) throws ITMException{
			// Hands the saved document, object, parent key and the open connection to
			// SignManagerEJB.evaluateSign; its result replaces the save result, and it must run
			// after the save so parentPKValues holds the new key.
			String retString="";
			try {
				BaseLogger.log("3",null,null,"[XML2DBEJB]Operating on Signatures .............");
				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				SignManagerEJB  signManager = new SignManagerEJB();
				retString = signManager.evaluateSign(dataDom,objName,parentPKValues,con,userInfo);
			}
			catch(ITMException itme){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :storeSignatures :==>\n" + itme);
				throw itme;
			}catch(Exception e){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :storeSignatures :==>\n" + e);
				throw new ITMException(e);
			}
			return retString;
		}
		
		private String invokeWorkflow() throws ITMException{
			// Starts a workflow for the saved record: the whole document and the edit flag, E when
			// none is set, go in a ProcessParam XML, the initiator entity is loginEmpCode from
			// xtraParams, no role is passed, and createProcessInstance runs on con so its rows
			// commit or roll back with the save.
			String retString="";
				try {
					
					E12GenericUtility 	genericUtility	=	new E12GenericUtility() ;
					Element	docElement =  null;
					if(dataDom!=null){
						docElement = dataDom.getDocumentElement();
					}
					String	inputParamXML	=   "<ProcessParam>"+
										"<XML_DATA_ALL>" + genericUtility.serializeDom( docElement, true ) + "</XML_DATA_ALL>" +
										"<EDIT_FLAG>"+((hdrEdiFlag==null || hdrEdiFlag.length() ==0) ? "E" : hdrEdiFlag) + "</EDIT_FLAG>" +
										"</ProcessParam>";
					
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]Invoking Workflow .............");
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					WorkflowProcessInstanceMonitorEJB  workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
					String roleCodeInit=null;
					String entityCodeInit=genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
					
					retString=workflowProcessInstanceMonitor.createProcessInstance(wrkflwInit,objName,refSer,parentPKValues , roleCodeInit, entityCodeInit, inputParamXML, con);
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]Invoking Workflow retString : ["+retString+"]");
					
				}
				catch(ITMException itme){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :invokeWorkflow :==>\n" + itme);
					String errMsgDescr = "";
					String errMSg = itme.getMessage();
					// lock / deadlock errors of MySQL, DB2 and Oracle
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						// The fixed lock message replaces the driver text, so the caller sees the
						// same message whichever database raised the error.
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					} 
					else
					{
						throw itme;
					}
				}
				catch(Exception e){
					BaseLogger.log("0",null,null, "invokeWorkflow :[invokeWorkflow]");
					e.printStackTrace();
					String errMsgDescr = "";
					String errMSg = e.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					}
					else
					{
						throw new ITMException(e);
					}
				}
				return retString;
		}
		
		private String reInvokeWorkflow() throws ITMException{
			// Same input as invokeWorkflow but calls updateProcessInstance, updating the workflow
			// already attached to the record; saveXML2WFDB uses it under option 3 when a workflow
			// is still to be initiated.
			String retString="";
				try {
					E12GenericUtility 	genericUtility	=	new E12GenericUtility() ;
					Element	docElement =  null;
					if(dataDom!=null){
						docElement = dataDom.getDocumentElement();
					}
					String	inputParamXML	=   "<ProcessParam>"+
										"<XML_DATA_ALL>" + genericUtility.serializeDom( docElement, true ) + "</XML_DATA_ALL>" +
										"<EDIT_FLAG>"+((hdrEdiFlag==null || hdrEdiFlag.length() ==0) ? "E" : hdrEdiFlag) + "</EDIT_FLAG>" +
										"</ProcessParam>";
					BaseLogger.log("3",null,null,"[XML2DBEJB]Re Invoking Workflow .............");
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					WorkflowProcessInstanceMonitorEJB  workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
					String roleCodeInit=null;
					String entityCodeInit=genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
					
					retString=workflowProcessInstanceMonitor.updateProcessInstance(wrkflwInit,objName,refSer,parentPKValues , roleCodeInit, entityCodeInit, inputParamXML, con);
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]ReInvoking Workflow retString : ["+retString+"]");
				}
				catch(ITMException itme){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :invokeWorkflow :==>\n" + itme);
					String errMsgDescr = "";
					String errMSg = itme.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					} 
					else
					{
						throw itme;
					}
				}
				catch(Exception e){
					
					BaseLogger.log("0",null,null, "invokeWorkflow :[invokeWorkflow]");
					e.printStackTrace();
					String errMsgDescr = "";
					String errMSg = e.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					}
					else
					{
						throw new ITMException(e);
					}
					
				}
				return retString;
		}
		
		public String invokeWorkflowExternal(Node dataNode,String entityCodeInit,String wrkflwInit,String objName,String refSer,String parentPKValues,Connection conn) throws ITMException
		{
				BaseLogger.log("2",null,null,"In invokeWorkflowExternal with conn.");
				// Starts a workflow for a document and connection supplied by the caller, with
				// edit flag E. dataNode must be a Document, since it is cast to one. A result
				// holding <Errors> rolls back the caller's connection and is thrown; the local
				// isLocalConn stays false, so this method never commits or closes conn.
				String retString="";
				boolean isLocalConn	=	false;
				
				try {
					E12GenericUtility 	genericUtility	=	new E12GenericUtility() ;
					Element	docElement =  null;
					Document xmlDataDom = (Document)dataNode;
					if(xmlDataDom!=null){
						docElement = xmlDataDom.getDocumentElement();
						
					}
					String	inputParamXML	=   "<ProcessParam>"+
										"<XML_DATA_ALL>" + genericUtility.serializeDom( docElement, true ) + "</XML_DATA_ALL>" +
										"<EDIT_FLAG>E</EDIT_FLAG>" +
										"</ProcessParam>";
					
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]Invoking Workflow .............");
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					WorkflowProcessInstanceMonitorEJB  workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
					String roleCodeInit=null;
					
					retString=workflowProcessInstanceMonitor.createProcessInstance(wrkflwInit,objName,refSer,parentPKValues , roleCodeInit, entityCodeInit, inputParamXML, conn);
					
					workflowProcessInstanceMonitor = null;
					
					if (retString != null)
						{
							if (retString.indexOf("<Errors>") != -1) 
							{
								if(conn != null) {
									if(!(conn.isClosed())) {
										conn.rollback();
									}
								}
								throw new ITMException(new Exception(retString));
							}
						}
					
					if (conn != null && (!conn.isClosed()) && isLocalConn) {
							BaseLogger.log("3",null,null,"Commiting Changes......");
							conn.commit();
					}
				}
				catch(ITMException itme){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :invokeWorkflow :==>\n" + itme);
					// Every failure also rolls back conn, undoing all work the caller had done on
					// it, before the error is rethrown.
					if(conn != null){
						try{        
							if(!(conn.isClosed())){
							 conn.rollback(); 
							}
						}catch(SQLException sqe){
						 sqe.printStackTrace();
						}
					}
					String errMsgDescr = "";
					String errMSg = itme.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					} 
					else
					{
						throw itme;
					}
				}
				catch(Exception e){
					BaseLogger.log("0",null,null, "invokeWorkflow :[invokeWorkflow]");
					
					try{        
						if(conn != null && !(conn.isClosed())){
						 conn.rollback(); 
						}
					}catch(SQLException sqe){
					 sqe.printStackTrace();
					}
					e.printStackTrace();
					String errMsgDescr = "";
					String errMSg = e.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					}
					else
					{
						throw new ITMException(e);
					}
				}
				
				finally
				{
				
					try
					{
						if(conn != null && isLocalConn)
						{
							if(!conn.isClosed())
								conn.close();
							conn = null;
						}
					}
					catch (Exception ee)
					{
						ee.printStackTrace();
					}
				}
			return retString;
		}
		
		private String executeSystemEvent(String eventCode,String transString, String currDomID) throws ITMException{
			// Fires one system event through EventManagerEJB on con, passing the parsed header
			// XML, the whole dataDom and xtraParams; an empty transString sends no header
			// document. A null response becomes an empty string, and eventManager is recreated
			// first if set-up left it null.
			String wsReturnValue = "";
			try {
				
				E12GenericUtility genericUtility = new E12GenericUtility();
				
				BaseLogger.log("3",null,null,"Invoking event from XML2DBEJB :["+eventCode+"]" );
				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				
				if(transString.length()==0)
					transString	=	null;
				
				Document transDom = null;
				if(transString==null){
					
				}else{
					transDom	=	genericUtility.parseString(transString);
				}
				
				try
				{
					if(eventManager == null)
					{
						setInitialContext();
						
						eventManager  = new EventManagerEJB();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				wsReturnValue	=	eventManager.executeSystemEvent( objName, eventCode, null, transDom, dataDom, xtraParams, currDomID, con);
				wsReturnValue = wsReturnValue == null?"":wsReturnValue;
				}
			catch(ITMException itme){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :executeSystemEvent :==>\n" + itme);
				throw itme;
			}catch(Exception e){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :executeSystemEvent :==>\n" + e);
				throw new ITMException(e);
			}
			BaseLogger.log("2",null,null,"wsReturnValue::["+wsReturnValue+"]");
			return wsReturnValue;
		}
		
		
		
		private String getValidDateString(String dateStr,String sourceDateFormat,String targetDateFormat) throws ITMException{
			BaseLogger.log("2",null,null,"[MasterStatefulEJB]Converting dateStr :["+dateStr+"] From format :["+sourceDateFormat+"] To Format :["+targetDateFormat+"]");
			// Converts a date text from one SimpleDateFormat pattern to another, so a value in
			// dd/MM/yyyy comes back as yyyy-MM-dd, the form java.sql.Date.valueOf needs; patterns
			// equal apart from case return the input unchanged.
			Date date=null;
			String retDateStr="";
			try{
					if(!(sourceDateFormat.equalsIgnoreCase(targetDateFormat))){
						if(sourceDateFormat.indexOf("/")!=-1)
						{
							dateStr.replace('/','-');
						}
						else if(sourceDateFormat.indexOf(".")!=-1)
						{
							dateStr.replace('.','-');
						}
						date = (new SimpleDateFormat(sourceDateFormat)).parse(dateStr);
						SimpleDateFormat sdfOutput  = new SimpleDateFormat(targetDateFormat);
						retDateStr	=	sdfOutput.format(date);
					}else{
						retDateStr = dateStr;
					}
			}catch(Exception e){
				BaseLogger.log("0",null,null,"Exception :MasterStatefulEJB :getValidDateString :==>" + e.getMessage());
				throw new ITMException(e);
			}
			BaseLogger.log("2",null,null,"[MasterStatefulEJB]Converted Datestr :["+retDateStr+"]");
			return retDateStr;
		}

	private boolean saveValuesInAudit(String auditDataXmlBefore, String auditXMLString, String transMode, UserInfoBean userInfo) throws ITMException
	{
		// Writes one AUDIT_TRAIL row for the save on con: a new sequence id, the next change
		// number for object and key, the before XML, the change XML and the serialized dataDom
		// after the save. MySQL, MSSQL and DB2 bind the XML as streams; other databases insert
		// empty BLOBs and fill them through updateBlob. The result is the last updateBlob status,
		// so it is false on the stream path.
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			database = connDriver.getDBName(this.con); // setting DB Name in Member
			BaseLogger.log("3",null,null,"saveValuesInAudit :: parentPKValues :: =[" + parentPKValues + "]");
			// With no parent key there is nothing to link the row to, so nothing is written and
			// true is returned.
			if (parentPKValues == null || parentPKValues.trim().length() == 0) {
				BaseLogger.log("3",null,null,"this.parentPKValues is null in Save Values In Audit so NO Action --");
				return true;
			}
			String chgTerm = "";
			String chgIP = "";
			if (userInfo != null) {
				chgTerm = userInfo.getMacAddress();
				chgIP=userInfo.getRemoteAddress();
			} else {
				E12GenericUtility genericUtility = new E12GenericUtility();
				chgTerm = genericUtility.getValueFromXTRA_PARAMS(this.xtraParams, "chgTerm");
			}
			// A null terminal becomes SYSTEM; with userInfo it is the MAC address, otherwise
			// chgTerm from xtraParams.
			chgTerm = chgTerm == null ? "SYSTEM" : chgTerm;
			String auditTranId = getAudiNextSeqId();
			CommonDBAccessEJB db = new CommonDBAccessEJB();
			// The key passes through refIDWithTrimForAuditTrail and its colons become commas, so a
			// result of T01:2 is stored as REF_ID T01,2.
			String newPrimaryKey = db.refIDWithTrimForAuditTrail(parentPKValues);
			newPrimaryKey = newPrimaryKey.replace(":", ",");
			String auditId = getAuditId(this.objName, newPrimaryKey);
			if(isCopyingRec==true){
				transMode = "C";
			}
			BaseLogger.log("3",userInfo,null,"saveValuesInAudit :: transMode :: =[" + transMode + "]");
			auditDataXmlBefore = (auditDataXmlBefore != null && auditDataXmlBefore.trim().length() != 0) ? auditDataXmlBefore.trim() : "<Root></Root>";
			String insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, CHG_IP)"+
			  " VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?)";
			if ("mysql".equalsIgnoreCase(database) || "MSSQL".equalsIgnoreCase(database) || "DB2".equalsIgnoreCase(database)) {
				// getBytes uses the platform default charset, and available() on a fresh
				// ByteArrayInputStream is the full byte length.
				byte[] auditXmlBeforeArray = (auditDataXmlBefore != null) ? auditDataXmlBefore.getBytes() : null;
				ByteArrayInputStream auditBeforeByteArray = auditXmlBeforeArray != null ? new ByteArrayInputStream(auditXmlBeforeArray) : null;
				byte[] auditXmlArray = (auditXMLString != null) ? auditXMLString.getBytes() : null;
				ByteArrayInputStream chgXMLStringByteArray = auditXmlArray != null ? new ByteArrayInputStream(auditXmlArray) : null;
				String dataDom = (this.dataDom != null) ? new E12GenericUtility().serializeDom(this.dataDom) : null;
				byte[] auditXmlAfterArray = dataDom != null ? dataDom.getBytes() : null;
				ByteArrayInputStream auditAfterByteArray = auditXmlAfterArray != null ? new ByteArrayInputStream(auditXmlAfterArray) : null;
				insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, CHG_IP)"+
							  " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				
				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, this.objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, newPrimaryKey.trim());
				
				if (auditBeforeByteArray != null) {
					pStmt.setBinaryStream(5, auditBeforeByteArray, auditBeforeByteArray.available());
				} else {
					pStmt.setBinaryStream(5, null, 0);
				}
				if (chgXMLStringByteArray != null) {
					pStmt.setBinaryStream(6, chgXMLStringByteArray, chgXMLStringByteArray.available());
				} else {
					pStmt.setBinaryStream(6, null, 0);
				}
				if (auditAfterByteArray != null) {
					pStmt.setBinaryStream(7, auditAfterByteArray, auditAfterByteArray.available());
				} else {
					pStmt.setBinaryStream(7, null, 0);
				}
				pStmt.setString(8, (this.loginCode != null && this.loginCode.length() > 0 ? this.loginCode : "SYSTEM"));
				pStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(10, chgTerm);
				pStmt.setString(11, transMode);
				pStmt.setString(12, chgIP);
			} else if(this.objName != null && ( this.objName.equalsIgnoreCase("strg_meet_itm_wiz") || this.objName.equalsIgnoreCase("strg_meet_otc_wiz") 
					|| this.objName.equalsIgnoreCase("strg_meet_admin_wiz") || this.objName.equalsIgnoreCase("flm_idp_strg_meet_wiz"))){ 
				// For the four named wizard objects the row also records the sales person and
				// event date read from sprs_act_tran by the key; with no matching row they stay
				// empty and null.
				String salesPers="";
				java.sql.Timestamp eventDate = null;				
				String sprsDataQuery = "select sales_pers,event_date from sprs_act_tran where dcr_id=?";
				PreparedStatement pSsprs = con.prepareStatement(sprsDataQuery);
				pSsprs.setString(1, newPrimaryKey.trim());
				ResultSet rsPrs = pSsprs.executeQuery();
				if (rsPrs.next()) {
					salesPers = rsPrs.getString("sales_pers");
					eventDate = rsPrs.getTimestamp("event_date");
				}
				if(rsPrs!=null)
				{
					rsPrs.close();
					rsPrs = null;
				}
				if(pSsprs!=null)
				{
					pSsprs.close();
					pSsprs = null;
				}
				BaseLogger.log("3",userInfo,null,"salesPers[" + salesPers + "] eventDate[" + eventDate	+ "]");

				insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM,DCR_DATE,SALES_PERS,CHG_IP)"
						+ " VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?,?,?,?)";

				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, this.objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, newPrimaryKey.trim());
				pStmt.setString(5, (this.loginCode != null && this.loginCode.length() > 0 ? this.loginCode : "SYSTEM"));
				pStmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
				pStmt.setString(7, chgTerm);
				pStmt.setString(8, transMode);
				pStmt.setTimestamp(9, eventDate);
				pStmt.setString(10, salesPers);
				pStmt.setString(11, chgIP);
			}
			else {
				insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, CHG_IP)"+
				  " VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?)";
				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, this.objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, newPrimaryKey.trim());
				pStmt.setString(5, (this.loginCode != null && this.loginCode.length() > 0 ? this.loginCode : "SYSTEM"));
				pStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(7, chgTerm);
				pStmt.setString(8, transMode);
				pStmt.setString(9, chgIP);
			}
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			ArrayList<String> bindVarValues = new ArrayList<String>();
			bindVarValues.add(auditTranId);
			ArrayList<String> bindVarTypes = new ArrayList<String>();
			bindVarTypes.add("String");
			// Each updateBlob call locks the new row with SELECT ... FOR UPDATE and writes one
			// column; a null or empty change XML is skipped, leaving its BLOB empty, and updStatus
			// keeps only the last call's result.
			if (!("mysql".equalsIgnoreCase(database) || "MSSQL".equalsIgnoreCase(database) || "DB2".equalsIgnoreCase(database))) {
				String query = "SELECT DATA_XML_BEFORE FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
				updStatus = updateBlob(this.con, query, auditDataXmlBefore, bindVarValues, bindVarTypes);
				query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
				updStatus = updateBlob(this.con, query, auditXMLString, bindVarValues, bindVarTypes);
				query = "SELECT DATA_XML_AFTER FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
				String dataDom = (this.dataDom != null) ? new E12GenericUtility().serializeDom(this.dataDom) : null;
				updStatus = updateBlob(this.con, query, dataDom, bindVarValues, bindVarTypes);
			}
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :saveValuesInAudit :==>\n" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (this.pstmt != null) {
					this.pstmt.close();
					this.pstmt = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB : saveValuesInAudit :finally==>");
				throw new ITMException(e);
			}
		}
		return updStatus;
	}

	private String getAuditId(String objName, String refId) throws ITMException {
		// Returns the next change number for an object and key as text: the highest CHG_ID already
		// stored, cast to a number, plus one, so 3 gives 4. With no rows MAX yields NULL, getInt
		// reads 0 and the result is 1.
		int auditId = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			database = connDriver.getDBName(this.con); // setting DB Name in Member
			refId = refId != null ? refId.trim() : refId;
			String sql = "SELECT MAX( CAST ( (CHG_ID) AS NUMBER(10) ) ) CHG_ID FROM AUDIT_TRAIL WHERE OBJ_NAME=? AND REF_ID =?";
			// MySQL, DB2 and MSSQL cast with DECIMAL(10); other databases keep the NUMBER(10)
			// cast.
			if ("mysql".equalsIgnoreCase(database) || "db2".equalsIgnoreCase(database)  || "MSSQL".equalsIgnoreCase(database)) {
				sql = "SELECT MAX(CAST(CHG_ID AS DECIMAL(10))) CHG_ID FROM AUDIT_TRAIL WHERE OBJ_NAME=? AND REF_ID =?";
			}
			BaseLogger.log("3",null,null,"#### sql " + sql);
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, objName);
			pstmt.setString(2, refId.trim());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				auditId = rs.getInt("CHG_ID");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3",null,null,"auditId [" + auditId + "]");
			auditId = auditId+1; 
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getAuditId() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return auditId + "";
	}

	private String getAudiNextSeqId() throws Exception {
		// Returns the next AUDIT_TRAIL id, zero-padded to ten characters. DB2 uses NEXTVAL FOR
		// AUDIT_TRAIL_SEQ, MySQL and MSSQL keep the counter in the SEQUENCES table, and other
		// databases use AUDIT_TRAIL_SEQ.NEXTVAL from DUAL.
		ResultSet rs = null;
		String tranId = "";
		try {
			ConnDriver connDriver = new ConnDriver();
			database = connDriver.getDBName(this.con); // setting DB Name in Member
			String query = "";
			BaseLogger.log("3",null,null,"CommonConstants.DB_NAME :::======>[" + CommonConstants.DB_NAME + "]");
			if ("db2".equalsIgnoreCase(database)) {
				query = "SELECT NEXTVAL FOR AUDIT_TRAIL_SEQ FROM DUAL";
			} else if ("mysql".equalsIgnoreCase(database) || "MSSQL".equalsIgnoreCase(database)) {
				String maxValueStr = "";
				String getMaxValue="SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = 'AUDIT_TRAIL_SEQ' ";
				PreparedStatement pstmt = con.prepareStatement(getMaxValue);
				ResultSet rst = pstmt.executeQuery();
				PreparedStatement pstm =null;
				// Example: MAX_VALUE 41 is stored back as 42 and 42 is used; a zero or NULL
				// maximum inserts a row with 1 and uses 1.
				if (rst.next()) {
					if (rst.getInt(1) != 0) {
						tranId = String.valueOf(rst.getInt(1));
						if (tranId != null && tranId.length() > 0) {
							maxValueStr = "UPDATE SEQUENCES SET MAX_VALUE = ? WHERE SEQ_NAME = 'AUDIT_TRAIL_SEQ' ";
							pstm = con.prepareStatement(maxValueStr);
							pstm.setLong(1, (rst.getInt(1) + 1));
							tranId = Integer.toString(Integer.parseInt(tranId) + 1);
						}
					} else {
						tranId = String.valueOf(1);
						maxValueStr = "INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
						pstm = con.prepareStatement(maxValueStr);
						pstm.setInt(1, 1);
						pstm.setString(2, "AUDIT_TRAIL_SEQ");
					}
				}
				pstm.executeUpdate();
				rst.close();
				rst=null;
				pstmt.close();
				pstmt = null;
				pstm.close();
				pstm = null;
			} else {
				query = "SELECT AUDIT_TRAIL_SEQ.NEXTVAL FROM DUAL";
			}
			if(!"mysql".equalsIgnoreCase(database) && !"MSSQL".equalsIgnoreCase(database)){
				// This path uses the shared pstmt field and closes it right after; the private
				// saveValuesInAudit's finally block closes it too if an error leaves it open.
				this.pstmt = con.prepareStatement(query);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					tranId = rs.getString(1);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (this.pstmt != null) {
					this.pstmt.close();
					this.pstmt = null;
				}	
			}
			// left-pad the id with zeros to 10 characters
			String tmp1 = "000000000000000000000000" + tranId;
			// The last ten characters are kept, so 42 becomes 0000000042; an id longer than ten
			// digits keeps only its last ten.
			int tm_len = tmp1.length() - 10;
			tranId = tmp1.substring(tm_len);
		} catch (Exception e) {
			throw e;
		}
		return tranId;
	}

	/**
	 * updateBlob() accepts query, String dataStr BindVarValues, bindVarTypes and
	 * updates BLOB field
	 * 
	 * @param con
	 * @param query
	 * @param dataStr
	 * @param bindVarValues
	 * @param bindVarTypes
	 * @return boolean
	 * @throws RemoteException
	 * @throws ITMException 
	 */
	private boolean updateBlob(Connection con, String query, String dataStr, ArrayList bindVarValues, ArrayList bindVarTypes) throws RemoteException, ITMException {
		BaseLogger.log("2",null,null,"query [" + query + "]");
		BaseLogger.log("2",null,null,"bindVarTypes [" + bindVarTypes + "]");
		BaseLogger.log("2",null,null,"bindVarValues [" + bindVarValues + "]");
		// Writes one XML text into an Oracle BLOB: bind values are set by type name, String or
		// Int, the query selects and locks the BLOB, and the text is written through the driver's
		// BLOB output stream. Empty or null text writes nothing and returns false; true means a
		// row was found and written.
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		try {
			if (dataStr != null && dataStr.length() > 0) {
				pStmt = con.prepareStatement(query);
				for (int ctr = 0; ctr < bindVarValues.size(); ctr++) {
					if (((String) bindVarTypes.get(ctr)).indexOf("String") != -1) {
						pStmt.setString(ctr + 1, (String) bindVarValues.get(ctr));
					} else if (((String) bindVarTypes.get(ctr)).indexOf("Int") != -1) {
						pStmt.setInt(ctr + 1, Integer.parseInt((String) bindVarValues.get(ctr)));
					} 
				}
				ResultSet rs = pStmt.executeQuery();
				if (rs.next()) {
					Blob mapBlob = rs.getBlob(1);
					OutputStream blobOutputStream = ((BLOB) mapBlob).getBinaryOutputStream();
					byte[] dataByteArray = null;
					E12GenericUtility genericUtility = new E12GenericUtility();
					(dataStr)=genericUtility.remAllXmlDec(dataStr);
					if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>") != -1) {
						dataStr = dataStr.substring(0,dataStr.indexOf("</DocumentRoot>") + "</DocumentRoot>".length() );
						dataByteArray = dataStr.getBytes();
					} else if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</Root>") != -1) {
						dataStr = dataStr.substring(0,dataStr.indexOf("</Root>") + "</Root>".length());
						dataByteArray = dataStr.getBytes();
					} 
					blobOutputStream.write(dataByteArray);
					blobOutputStream.close();
					updStatus = true;
				}
				pStmt.close();
				pStmt = null;
			}
		} catch (Exception e) {
			throw new ITMException (e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (Exception e) {
				System.err.println("Exception :XML2DBEJB :updateBlob :==>finally\n" + e.getMessage());
				throw new ITMException (e);
			}
		}
		return updStatus;
	}

	/**
	 * @param dateTimeStr
	 * @param sourceDateTimeFormat
	 * @param targetDateTimeFormat
	 * @return dateTimeStr in targetDateTimeFormat with time, or unchanged if both formats are the same
	 */
	private String getValidDateTimeString(String dateTimeStr, String sourceDateTimeFormat, String targetDateTimeFormat) throws ITMException{
		BaseLogger.log("2",null,null,"Getting the valid datetime string for dateTimeStr :" + dateTimeStr + ": which is in format :" + sourceDateTimeFormat);
		// Converts a date or date-time text between patterns and outputs the target pattern plus
		// HH:mm:ss. Texts up to ten characters get 00:00:00 appended; SimpleDateFormat.parse reads
		// only as much as the source pattern covers, so a date-only pattern ignores that suffix
		// and the result shows midnight.
		Date date = null;
		String retDateStr = "";
		try {
			if (!sourceDateTimeFormat.equalsIgnoreCase(targetDateTimeFormat)) {
				if (sourceDateTimeFormat.indexOf("/") != -1) {
					dateTimeStr.replace('/', '-');
				} else if (sourceDateTimeFormat.indexOf(".") != -1) {
					dateTimeStr.replace('.', '-');
				}
				date = new SimpleDateFormat(sourceDateTimeFormat).parse(dateTimeStr + (dateTimeStr.length() > 10 ? "" : " 00:00:00"));
				SimpleDateFormat sdfOutput = new SimpleDateFormat(targetDateTimeFormat + " HH:mm:ss");
				retDateStr = sdfOutput.format(date);
			} else {
				retDateStr = dateTimeStr;
			} 
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getValidDateTimeString :==>" + e.getMessage());
			throw new ITMException(e);
		}
		return retDateStr;
	}


	private String getApplDateFormat() throws ITMException,Exception {
		String dateFormatStr = null;
		// Wraps any failure of E12GenericUtility.getApplDateFormat in ITMException;
		// getDBDateFormat below does the same for the database date format.
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			dateFormatStr = genericUtility.getApplDateFormat();
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getApplDateFormat :==>\n" + e);
			throw new ITMException(e);
		} 
		return dateFormatStr;
	}	

    private String getDBDateFormat() throws ITMException, Exception 
    {
        String dateFormatStr = null;
        try
        {
            E12GenericUtility genericUtility = new E12GenericUtility();
            dateFormatStr = genericUtility.getDBDateFormat();
        }
        catch (Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getDBDateFormat :==>\n"+e);
            throw new ITMException(e);
        }
        return dateFormatStr;
    }
    
    private String getNormalizeString(String nodeString) throws ITMException 
    {
        // Wraps a node's XML in a fixed DocumentRoot, group0, Header0 skeleton with description
        // elements, so <tran_id>T01</tran_id> ends up inside Header0 right after its description.
        StringBuffer tempStringBuff = new StringBuffer();
        try
        {
            tempStringBuff.append("<DocumentRoot>");
            tempStringBuff.append("<description>Datawindow Root</description>");
            tempStringBuff.append("<group0>");
            tempStringBuff.append("<description>Group0 description</description>");
            tempStringBuff.append("<Header0>");
            tempStringBuff.append("<description>Header0 members</description>");
            tempStringBuff.append(nodeString);
            tempStringBuff.append("</Header0>");
            tempStringBuff.append("</group0>");
            tempStringBuff.append("</DocumentRoot>");
        }
        catch (Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getNormalizeString :==>\n"+e);
            throw new ITMException(e);
        }
        return tempStringBuff.toString();
    }
    
    private void debug(String value) 
    {
        BufferedWriter logFileWriter = null;
        String logFileName=null;
        // Appends one line, the current date and the value in brackets, to PKFieldReplaceLog.log
        // in the log folder under CommonConstants.JBOSSHOME; failures are only printed and never
        // reach the caller.
        try 
        {
            logFileName=CommonConstants.JBOSSHOME+File.separator+"log"+File.separator+"PKFieldReplaceLog.log";
            logFileWriter = new BufferedWriter(new FileWriter(logFileName, true));
            logFileWriter.write("[" + new java.util.Date() + "] [" + value + "]");
            logFileWriter.newLine();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            try 
            {
                if (logFileWriter != null) 
                {
                    logFileWriter.flush();
                    logFileWriter.close();
                    logFileWriter = null;
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                logFileWriter = null;
            }
        }
    }
    
    private String getLineNoOfTaxDetail(Node taxDetailNode) throws ITMException
    {
        // Reads LINE_NO from a Detail element; the last LINE_NO child wins and a non-Detail node
        // gives an empty number. Three spaces are always prefixed, so 12 becomes "   12", which
        // deleteIfExist then cuts to its last three characters.
        String lineNo = "";
        NodeList detailChildList = null;
        Node currChild = null;
        try
        {
            if(taxDetailNode!=null && taxDetailNode.getNodeType() == Node.ELEMENT_NODE && taxDetailNode.getNodeName().startsWith("Detail"))
            {
                detailChildList =taxDetailNode.getChildNodes();
                for(int dCtr=0;dCtr<detailChildList.getLength();dCtr++)
                {
                    currChild = detailChildList.item(dCtr);
                    if(currChild.getNodeName().equalsIgnoreCase("LINE_NO") && currChild.getFirstChild()!= null && currChild.getFirstChild().getNodeValue()!=null)
                    {
                        lineNo = currChild.getFirstChild().getNodeValue();
                    }
                }
            }
        }
        catch(Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getLineNoOfTaxDetail :==>\n"+e);
            throw new ITMException(e);
        }
        BaseLogger.log("2",null,null,"lineNo:[   "+lineNo+"]");
        
        return "   "+lineNo;
    }
    
    private void setInitialContext() throws ITMException 
    {
        try 
        {
            // Fills initialContext from AppConnectParm's properties; a failure is thrown as
            // ITMException to the constructor or lifecycle method that called it.
            AppConnectParm appConnect = new AppConnectParm();
            initialContext = new InitialContext(appConnect.getProperty());
        } 
        catch (Exception e) 
        {
            BaseLogger.log("0",null,null,"Exception :MasterStatefulBean :setInitialContext :");
            throw new ITMException(e);
        }
    }
    private boolean isPKField(String currElement)
    {
        // Case-insensitive membership test of a column name in the colon-separated currPKNames. A
        // null currPKNames throws inside, is logged and gives false.
        boolean isPresent = false;
        try
        {
            StringTokenizer st = new StringTokenizer(currPKNames,":");
            while(st.hasMoreTokens())
            {
                String compareString = st.nextToken();
                if(compareString.equalsIgnoreCase(currElement))
                isPresent = true;
            }
        }
        catch(Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB:isPKField Method:"+e);
        }
        return isPresent;
    }
    private String getProperties(String propName,String transDB) throws ITMException
    {
    	// Reads one PROP_VALUE from PROPERTIES on its own connection to transDB, closed in
    	// finally. Any failure while reading is logged and yields an empty string, as does a
    	// missing row.
    	StringBuffer sqlStringBuff=new StringBuffer();
    	String propValue = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        ConnDriver connDriver = null;
        try
        {
        	connDriver = new ConnDriver();
        	conn = connDriver.getConnectDB(transDB);
	        sqlStringBuff.append("SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = ?");
	        pstmt = conn.prepareStatement(sqlStringBuff.toString());
	        pstmt.setString(1,propName);
	        rs = pstmt.executeQuery();
	        if(rs.next()) 
	        {
	        	propValue = rs.getString("PROP_VALUE");
	        }
	        if(rs != null)
	        {
	        	rs.close();
                rs = null;
			}
	        if(pstmt != null)
	        {
				pstmt.close();
	        	pstmt = null;
	        }
        }
        catch(Exception exp)
        {
        	BaseLogger.log("0",null,null,"Excepton in getProperties -- >"+exp.getMessage());
        	exp.printStackTrace();
        }
        finally
        {
        	try
            {
				if(rs != null)
				{
					rs.close();
	        	rs = null;
				}
				if(pstmt != null)
				{
					pstmt.close();
	        	pstmt = null;
				}
                if(conn!=null)
                {
                    conn.close();
                    conn = null;
                }
			}
			catch (SQLException se)
            {
				se.printStackTrace();
				throw new ITMException(se);
			}
        }
        return propValue;
    }
    
    private int getHeaderFormNo(String objName,String userId){
    	// Builds a UserInfoBean from the login code and reads HEADER_FORM_NO from the object's
    	// detail map. A missing value or any failure, a number that does not parse included,
    	// leaves the default 1.
    	int headerFormNoLocal = 1;
    	AppConnectParm appConnect = new AppConnectParm();
        DBAccessEJB dbAccess = null;
        UserInfoBean userInfo = null;
        HashMap objDetailMap = null;
        try {
			new InitialContext (appConnect.getProperty ());
			dbAccess = new DBAccessEJB();
			userInfo = dbAccess.createUserInfo(userId);
			objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
			if (objDetailMap != null ){
				String hdrFormNo = objDetailMap.get("HEADER_FORM_NO") != null ? (String) objDetailMap.get("HEADER_FORM_NO") : "1" ;
				headerFormNoLocal = Integer.parseInt(hdrFormNo);
			}
		} catch (NamingException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return headerFormNoLocal;
    }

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
    // Same event chain as the currentForm variant, always over all forms, with two additions: in
    // add mode a header record that already exists stops the save with an error string, and after
    // a save without exceptions whose last insert, update or delete touched rows, a data model
    // message is sent. A local connection is rolled back on exceptions.
    String statusStr = "";
    this.setPostSaveResponse("");
    this.setPreSaveResponse("");
    int formCtr = 0;
    int detCtr = 0;
    boolean isError = false;
    // rec holds the row count of the last record operation only; -1 means none ran in this call.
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
        // The pre_save response is applied to dataDom before any form is read, as in the
        // currentForm variant.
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

          // Loads the form's metadata and clears the cached SQL before its records are read.
          this.setFormMetaInfo(objName, formCtr, userInfo);

          // if not a dummy form
          if (tableToUpdate != null) {
            NodeList formDetList = dataDom.getElementsByTagName("Detail" + formCtr);
            int formDetListLen = formDetList.getLength();

            for (detCtr = 0; detCtr < formDetListLen; detCtr++) {
              sqlFlag = null;
              Node currDet = formDetList.item(detCtr);
              NodeList currDetChildList = currDet.getChildNodes(); // Details attributes like "domID" in Case of visual mode.

              if (currDetChildList.item(0) == null) {
                continue;
              }

              // Deriving the key first lets a generated header key reach the DOM before
              // collectValues reads the fields.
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
                  // Only the header form in add mode is checked, via isRecordExist, and the error
                  // string for code VTTRANIDEX is returned at once; the finally block still runs
                  // and can send the data model message for records already written in this call.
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
            // post_save_N fires after all records of the form; an error ends the loop and is
            // returned.
            statusStr = executeSystemEvent("post_save_" + formCtr, transString, null, userInfo);

            BaseLogger.log("3", userInfo, null, "PostSave response 5555:[" + statusStr + "]");
            if (statusStr.indexOf("<Errors>") != -1) {
              break;
            }
          } // dummy header form: only the primary key is set
          else if (formCtr == headerFormNo)
          {
            BaseLogger.log("3", userInfo, null, "Setting the Primary key if the table for update not present1!!!!!!!!!!!!!!! ");
            // A table-less header form still sets parentPKValues, which the closing events and the
            // result use.
            currPKValues = getPKValues(formCtr, null, userInfo.getTransDB());
            BaseLogger.log("3", userInfo, null, "this.parentPKValues ...........[" + parentPKValues + "]");
          }
        }
      }

      if (statusStr.indexOf("<Errors>") == -1) {
        transString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>" + "<objName><![CDATA[" + objName
            + "]]></objName>" + "<objContext><![CDATA[1]]></objContext>" + "<editFlag><![CDATA[" + hdrEdiFlag + "]]></editFlag>" +
            "<keyValue><![CDATA[" + parentPKValues + "]]></keyValue>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";
        statusStr = executeSystemEvent("post_save", transString, null, userInfo);
        BaseLogger.log("3", userInfo, null, "PostSave response 5589:[" + statusStr + "]");

        if (statusStr.indexOf("<Errors>") == -1) {
          this.setPostSaveResponse(statusStr);
          E12GenericUtility genericUtility = new E12GenericUtility();
          // The post_save response is applied to dataDom before attachments and trans_complete, so
          // the audit row sees it.
          dataDom = genericUtility.applyPostSaveDataOnDetail(statusStr, dataDom, noOfForms);
          if (parentPKValues != null && parentPKValues.length() > 0) {
            BaseLogger.log("3", userInfo, null, "this.parentPKValues:::" + parentPKValues);
            updateAttachmentRefId(dataDom, objName, parentPKValues, loginCode, userInfo.getTransDB(), userInfo);
          }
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
          // With auto-confirm the data is committed before pre_confirm, so pre_confirm sees
          // committed rows and a later rollback cannot undo the save.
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

        // On success the result becomes the parent key, or an empty string when none was derived.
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
        // Rollback here covers only a connection this bean opened; with a borrowed one the caller
        // rolls back.
        if (isLocalConn && con != null && isError) {
          BaseLogger.log("3", userInfo, null, "Local Connection : Rolling Back Changes......");
          if (!con.isClosed()) {
            con.rollback();
          }
        }
        /** Start : Find for Data Model EJB **/
        BaseLogger.log("3", userInfo, null, "XML2DBEJB  saveValuesInDB :==> isError [" + isError + "] rec [" + rec + "]");
        // The data model message goes out only when no exception occurred and the last record
        // operation changed rows; failures sending it are logged without affecting the result.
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
    // Same lookup as the login-code variant but with the caller's UserInfoBean; any failure leaves
    // the default 1.
    int headerFormNo = 1;

    AppConnectParm appConnect = new AppConnectParm();

    try {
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
      // Delegates with a null form info map to the connection-aware overload below; failures are
      // wrapped in ITMException.
      retString = this.saveXML2DB(refSer, dataString, objName, hdrEdiFlag, noOfForms, genKey,
          loginCode, pkNames, isAutoConfirm, xtraParams, taxList, wrkflwInit,
          isWrkflwToBeInitiated, wrkflwOpt, auditDataXmlBefore, auditXMLString,
          headerPKFieldValues, isWrkflwInitiated, remoteCon, isAuditTrailOn, userInfo, objFormMap);
    } catch (Exception e) {
      throw new ITMException(e);
    }

    return retString;
  }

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

		// Header form number is read with the caller's UserInfoBean rather than a login code.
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
			// isDataUpload is forced to false, so the upload paths of getUniqueKey and the confirm
			// step are not taken from this entry.
			this.isDataUpload = false;
			BaseLogger.log("3", userInfo, null, "wrkflwOpt :["+wrkflwOpt+"]");
			// This entry runs the variant of saveValuesInDB with the existing-record check and the
			// data model message.
			if("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)) {		
				retString = saveValuesInDB(userInfo);				
			}
			else if("1".equals(wrkflwOpt)) {				
				retString = saveValuesInDB(userInfo);
				// In add mode signatures are stored after a save without errors, and their result
				// replaces the save's result.
				if(this.hdrEdiFlag.equalsIgnoreCase("A") && retString.indexOf("<Errors>") == -1) {

					retString = storeSignatures(userInfo);
				}  
			}
			else if("2".equals(wrkflwOpt)) {
				retString = saveValuesInDB(userInfo);
				if(this.isWrkflwToBeInitiated && !this.isWrkflwInitiated && retString.indexOf("<Errors>") == -1) {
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
							Node currDet = formDetList.item(0);
							this.parentPKValues = getPKValues(1,currDet,userInfo.getTransDB());
						}
					} 
					else if(this.hdrEdiFlag.equalsIgnoreCase("A")) {
						retString = saveValuesInDB(userInfo);
					}
					// In edit mode retString is still empty here, so the workflow always starts
					// once it is to be initiated.
					if(retString.indexOf("<Errors>") == -1 ) {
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
			} 
			else {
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
				// Only a local connection is committed here; a borrowed one is left for the
				// caller, as in the other connection-aware entry.
				if(this.con!=null && !this.con.isClosed() && isLocalConn) {
					BaseLogger.log("3", userInfo, null, "Commiting Changes......");		
					this.con.commit();
				}
			}
		}catch(Exception e) {
			isError = true;
			throw new ITMException(e);
		}
		finally{
			try {
				BaseLogger.log("3", userInfo, null, " in finally isLocalConn :["+isLocalConn+"]");	
				// The finally block rolls back on error, closes and clears only a connection this
				// call opened.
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
			// Delegates with a null form info map; the result is returned inside the try and
			// failures are wrapped.
			retString = saveXML2DB( refSer,  dataString,  objName,  hdrEdiFlag,  noOfForms,  genKey,  loginCode,pkNames,  isAutoConfirm,  xtraParams,  taxList,  wrkflwInit,  isWrkflwToBeInitiated,  wrkflwOpt,  auditDataXmlBefore,  auditXMLString,  headerPKFieldValues,  isWrkflwInitiated,  isAuditTrailOn,  userInfo,objFormMap);
			return retString;
		}catch(Exception e) {
			throw new ITMException(e);
		}
	}
	@Override
	public String saveXML2DB(String refSer, String dataString, String objName, String hdrEdiFlag, int noOfForms, boolean genKey, String loginCode, String pkNames, boolean isAutoConfirm, String xtraParams, ArrayList taxList, String wrkflwInit, boolean isWrkflwToBeInitiated, String wrkflwOpt, String auditDataXmlBefore, String auditXMLString, String headerPKFieldValues, boolean isWrkflwInitiated, boolean isAuditTrailOn, UserInfoBean userInfo, HashMap objFormInfoMap) throws RemoteException, ITMException {

		// Header form number is read with the caller's UserInfoBean rather than a login code.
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
			// An empty transaction database name, or the text null, opens the default database
			// instead.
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
			this.isDataUpload = false;
			BaseLogger.log("3", userInfo, null, "wrkflwOpt :["+wrkflwOpt+"]");
			if("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)  ) {
				retString = saveValuesInDB(userInfo);
			} 
			else if("1".equals(wrkflwOpt)) {
				retString = saveValuesInDB(userInfo);
				if(this.hdrEdiFlag.equalsIgnoreCase("A") && retString.indexOf("<Errors>") == -1) {
					retString = storeSignatures(userInfo);
				}
			}
			else if("2".equals(wrkflwOpt)) {
				retString = saveValuesInDB(userInfo);				
				// The workflow is started only when the save produced no Errors element.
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
							Node currDet = formDetList.item(0);
							this.parentPKValues = getPKValues(1,currDet,userInfo.getTransDB());
						}
					}
					else if(this.hdrEdiFlag.equalsIgnoreCase("A")) {
						BaseLogger.log("2", userInfo,null, "Worklfow Opt 3 Add Mode "+this.hdrEdiFlag);	
						// Add mode under option 3 runs the currentForm variant with 0, which has
						// no existing-record check or data model message, while the other options
						// here use the variant that has them.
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
				// This entry always opens its own connection, so here it is rolled back on error,
				// then closed and cleared.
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

	private String executeSystemEvent(String eventCode, String transString, String currDomID, UserInfoBean userInfo) throws ITMException {

		String wsReturnValue = "" ;

		try{

			E12GenericUtility genericUtility = new E12GenericUtility();

			BaseLogger.log("3", userInfo, null, "Invoking event from XML2DBEJB :["+eventCode+"]");

			Document transDom = null ;

			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());

			if (transString.length() == 0) {
				transString = null ;
			} else {
				transDom = genericUtility.parseString(transString);
			}

			try{
				if(eventManager == null) {
					setInitialContext();
					eventManager = new EventManagerEJB();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			// Pass the user info along only when a transaction database is set
			String transDB = userInfo.getTransDB();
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
			// Delegates with a null form info map; the result is returned inside the try and
			// failures are wrapped.
			retString = saveXML2WFDB( refSer,  dataString,  objName,  hdrEdiFlag,  noOfForms,  genKey,  loginCode,pkNames,  isAutoConfirm,  xtraParams,  taxList,  wrkflwInit,  isWrkflwToBeInitiated,  wrkflwOpt,  auditDataXmlBefore,  auditXMLString,  headerPKFieldValues,  isWrkflwInitiated,  isAuditTrailOn,  userInfo,objFormMap);
			return retString;
		}catch(Exception e) {
			throw new ITMException(e);
		}
	}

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

        // Header form number comes from the login code, as in the first no-connection entry.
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
            // The connection is opened on transDB even when that name is empty; this entry owns it
            // and closes it in finally.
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
            this.isDataUpload = false;
            BaseLogger.log("3", userInfo, null, "wrkflwOpt :[" + wrkflwOpt + "]");
            if ("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)) {
                retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
            } else if ("1".equals(wrkflwOpt)) {
                retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
                // Signatures are stored only for a header edit flag of "A" and a save without
                // errors, and their result then replaces the save result.
                if (this.hdrEdiFlag.equalsIgnoreCase("A") && retString.indexOf("<Errors>") == -1) {
                    retString = this.storeSignatures(userInfo);
                }
            } else if ("2".equals(wrkflwOpt)) {
                retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
                if (isWrkflwToBeInitiated && !isWrkflwInitiated && retString.indexOf("<Errors>") == -1) {
                    retString = invokeWorkflow();
                }
            } else if ("3".equals(wrkflwOpt)) {
                // Option 3 here never saves: with a workflow still to initiate it fixes the key in
                // edit mode and calls reInvokeWorkflow, which updates the existing process instead
                // of creating one; add mode reaches the workflow with no key.
                if (isWrkflwToBeInitiated && !isWrkflwInitiated) {
                    if (this.hdrEdiFlag.equalsIgnoreCase("E")) {
                        if (this.headerPKFieldValues != null) {
                            this.parentPKValues = this.headerPKFieldValues;
                        } else {
                            NodeList formDetList = this.dataDom.getElementsByTagName("Detail1");
                            Node currDet = formDetList.item(0);
                            this.parentPKValues = this.getPKValues(1, currDet, userInfo.getTransDB());
                        }
                    }
                    retString = this.reInvokeWorkflow();
                } else {
                    retString = saveValuesInDB(0, userInfo);// SAVE VALUES IN DB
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
                BaseLogger.log("0", userInfo, null, "Exception :XML2DBEJB  saveXML2WFDB :==>\n" + e);
                e.printStackTrace();
            }
        }
        return retString;
    }

    // Delegates to the full overload with user info for the login code and no form info map.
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
            // The UserInfoBean is built from the login code, since this entry receives none.
            userInfo = new DBAccessEJB().createUserInfo(loginCode);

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

        // Header form number again comes from the login code, not from userInfo.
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
            this.isDataUpload = false;
            BaseLogger.log("3", userInfo, null, "wrkflwOpt :[" + wrkflwOpt + "]");
            if ("0".equals(wrkflwOpt) || "".equals(wrkflwOpt) || "4".equals(wrkflwOpt)) {
                // currentForm is passed on, so only that form's records are saved; 0 saves every
                // form.
                retString = saveValuesInDB(currentForm, userInfo);// SAVE VALUES IN DB
            } else if ("1".equals(wrkflwOpt)) {
                retString = saveValuesInDB(currentForm, userInfo);// SAVE VALUES IN DB
                if (this.hdrEdiFlag.equalsIgnoreCase("A") && retString.indexOf("<Errors>") == -1) {
                    retString = this.storeSignatures(userInfo);
                }
            } else if ("2".equals(wrkflwOpt)) {
                retString = saveValuesInDB(currentForm, userInfo);// SAVE VALUES IN DB
                if (isWrkflwToBeInitiated && !isWrkflwInitiated && retString.indexOf("<Errors>") == -1) {
                    retString = invokeWorkflow();
                }
            } else if ("3".equals(wrkflwOpt)) {
                // As in saveXML2WFDB, option 3 with a workflow to initiate saves nothing; here
                // invokeWorkflow creates a new process instance.
                if (isWrkflwToBeInitiated && !isWrkflwInitiated) {
                    if (this.hdrEdiFlag.equalsIgnoreCase("E")) {
                        if (this.headerPKFieldValues != null) {
                            this.parentPKValues = this.headerPKFieldValues;
                        } else {
                            NodeList formDetList = this.dataDom.getElementsByTagName("Detail1");
                            Node currDet = formDetList.item(0);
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

    @Override
    public boolean saveValuesInAudit(String userId, String refID, String signStatus, String objName, String processInstanceID, String auditDataXmlBefore, String chgXMLString, String auditDataXmlAfter, String xtraParams, Connection conn, String userInfoStr) throws ITMException {
        // Writes an AUDIT_TRAIL row for a workflow or sign action on the caller's connection,
        // which is required since statements are prepared on it directly. All three XML texts
        // default to <Root></Root>, ACTION_PRFRM is empty, PRC_INST__WF takes processInstanceID
        // and WF_ACTION signStatus. The local isLocalConn stays false, so nothing is committed or
        // closed here.
        boolean updStatus = false;
        PreparedStatement pStmt = null;
        String newPrimaryKey = "";
        boolean isLocalConn = false;
        boolean isError = false;
        String chgTerm = "";
        try {
            if (conn != null) {
                // The connection is also stored in con, because getAudiNextSeqId and getAuditId
                // read that field.
                con = conn;
                ConnDriver connDriver = new ConnDriver();
                database = connDriver.getDBName(con);
            }

            if (xtraParams != null && xtraParams.trim().length() > 0) {
                // A blank userId falls back to loginCode from xtraParams.
                if (userId == null || userId.trim().length() == 0) {
                    userId = new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams, "loginCode");
                }
            }

            String auditTranId = getAudiNextSeqId();

            String chgIP = "";

            UserInfoBean userInfo = new UserInfoBean(userInfoStr);

            if (userInfo != null) {
                chgTerm = userInfo.getMacAddress();
                chgIP = userInfo.getRemoteAddress();
                BaseLogger.log("3", userInfo, null, "change term is chgTerm....7019[" + chgTerm + "]ip..[" + chgIP + "]");
            }
            newPrimaryKey = refID;

            CommonDBAccessEJB db = new CommonDBAccessEJB();

            newPrimaryKey = db.refIDWithTrimForAuditTrail(newPrimaryKey);
            // Colons become commas only when present, so T01:2 becomes T01,2.
            if (newPrimaryKey.indexOf(":") != -1) {
                newPrimaryKey = newPrimaryKey.replace(":", ",");
            }
            String auditId = getAuditId(objName, newPrimaryKey);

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
                pStmt.setString(8, "");
                pStmt.setString(9, processInstanceID);
                pStmt.setString(10, signStatus);
                pStmt.setString(11, chgIP);
            } else {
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
                updStatus = updateBlob(conn, query, auditDataXmlAfter, bindVarValues, bindVarTypes);
            }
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

	private boolean isConfirmed(UserInfoBean userInfo) throws ITMException
	{
		// Checks and locks the header row of an edited transaction. The object's detail map
		// supplies the confirmation column and value, key column and table; when any is missing
		// the transaction counts as not confirmed. The row is selected by header key with a lock
		// suffix per database, and counts as confirmed when its column equals CONFIRM_VAL or when
		// no row comes back.
		boolean isConfirmed = false;

		PreparedStatement pStamt = null;
		ResultSet rs = null;
		String currPKName = "";
		boolean isLockSuccess = false;
		String confColValDB = "";

		DBAccessEJB dbAccess = null;
		AppConnectParm appConnect = null;

		String selQuery;
		StringBuffer selQueryBuff = null;
		E12GenericUtility genericUtility = null;
		String headerPKFieldNames = "";
		String headerPKFieldDataTypes = "";

		final String COLON_SEPARATOR = ":";
		final String TILDE_SEPARATOR = "~";

		String COLUMN_SEPARATOR = COLON_SEPARATOR;
		try
		{
			appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());

			dbAccess = new DBAccessEJB();

			HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);				// Get ObjDetailmap for this objectName
			String colName = ((String) objDetailMap.get("CONFIRM_COL"));
			String cofColVal = ((String) objDetailMap.get("CONFIRM_VAL"));
			String tranIdCol = ((String) objDetailMap.get("TRAN_ID_COL"));
			String tableName = ((String) objDetailMap.get("TABLE_NAME"));

			// if objectname is not defined in transetup then return false as it is a bad flow for confirmation
			if (cofColVal == null || colName == null || tranIdCol == null || tableName == null)
			{
				BaseLogger.log("3", userInfo, null, "Warning : Confirmation logic not defined ... Check TRANSETUP table for below columns :");
				BaseLogger.log("3", userInfo, null, "Check for CONFIRM_COL, CONFIRM_VAL, TRAN_ID_COL, TABLE_NAME");
				return false;
			}

			// header Primary key is concatenated with COLUMN_SEPARATOR & that is what we are stripping by using COLUMN_SEPARATOR
			COLUMN_SEPARATOR = COLON_SEPARATOR;
			// Header values joined by ~ switch the separator, so T01~2 splits on ~ while T01:2
			// splits on colons.
			if (headerPKFieldValues != null)
			{
				if (headerPKFieldValues.indexOf(TILDE_SEPARATOR) != -1)
				{
					COLUMN_SEPARATOR = TILDE_SEPARATOR;
				}
			}
			DWObject dwObj = getDWObject(objName, "1", userInfo);

			ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
			ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();

			StringBuffer headerPKFieldNamesBuff = new StringBuffer();
			StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();

			// The types keep a trailing separator, so CHAR and DECIMAL give CHAR:DECIMAL:, which
			// lets each binding cut the first type up to the next separator.
			for (int i = 0; i < primaryKeyLogNameList.size(); i++)
			{
				headerPKFieldNamesBuff.append(((String) primaryKeyLogNameList.get(i))).append(COLUMN_SEPARATOR);
				headerPKFieldDataTypesBuff.append(((String) primaryKeyDataTypeList.get(i))).append(COLUMN_SEPARATOR);
			}

			if (headerPKFieldNamesBuff.length() > 0)
			{
				headerPKFieldNamesBuff.deleteCharAt(headerPKFieldNamesBuff.length() - 1);
			}

			headerPKFieldNames = headerPKFieldNamesBuff.toString();
			headerPKFieldDataTypes = headerPKFieldDataTypesBuff.toString();

			BaseLogger.log("3", userInfo, null, "@@@ COLUMN_SEPARATOR[" + COLUMN_SEPARATOR + "]" + "headerPKFieldNames[" + headerPKFieldNames
					+ "]" + "headerPKFieldValues[" + headerPKFieldValues + "]" + "headerPKFieldDataTypes[" + headerPKFieldDataTypes + "]");

			selQueryBuff = new StringBuffer();
			// database holds the value set by setFormMetaInfo for the current form; MSSQL locks
			// with an UPDLOCK hint, DB2 with FOR UPDATE WITH RS and Oracle with FOR UPDATE NOWAIT,
			// which fails at once when another session holds the row.
			if ("mssql".equalsIgnoreCase(database))
			{
				selQueryBuff.append("SELECT ").append(colName).append("  FROM ").append(tableName).append(" (UPDLOCK) WHERE ");
			}
			else
			{
				selQueryBuff.append("SELECT ").append(colName).append(" FROM ").append(tableName).append(" WHERE ");
			}

			int pkCount = 0;
			StringTokenizer pkNameTokens = new StringTokenizer(headerPKFieldNames, COLUMN_SEPARATOR);
			while (pkNameTokens.hasMoreTokens())
			{
				pkCount++;
				currPKName = pkNameTokens.nextToken();
				if (pkCount == 1)
				{
					selQueryBuff.append(currPKName).append(" = ").append("?");
				}
				else
				{
					selQueryBuff.append(" AND ").append(currPKName).append(" = ").append("?");
				}
			}

			if ("db2".equalsIgnoreCase(database))
			{
				selQueryBuff.append(" FOR UPDATE WITH RS ");
			}
			else if ("oracle".equalsIgnoreCase(database))
			{
				selQueryBuff.append(" FOR UPDATE NOWAIT ");
			}

			if (selQueryBuff.length() > 0)
			{
				selQuery = selQueryBuff.toString();

				genericUtility = new E12GenericUtility();
				// Display the SQL query
				BaseLogger.log("3", userInfo, null, "selQuery [" + selQuery.toString() + "]");

				pStamt = con.prepareStatement(selQuery);

				if (headerPKFieldValues != null)
				{
					int pCount = 0;
					if (selQuery.indexOf("?") != -1)
					{
						StringTokenizer qryParamTokens = new StringTokenizer(headerPKFieldValues, COLUMN_SEPARATOR);
						pCount = 1;
						while (qryParamTokens.hasMoreTokens())
						{
							String testParam = qryParamTokens.nextToken(COLUMN_SEPARATOR);
							if (headerPKFieldDataTypes != null)
							{
								// Example: types CHAR:DECIMAL: bind the first value as a string,
								// then shrink to DECIMAL: so the second value is bound as a
								// double.
								String testParamType = headerPKFieldDataTypes.substring(0, headerPKFieldDataTypes.indexOf(COLUMN_SEPARATOR));
								BaseLogger.log("3", userInfo, null, "Setting Param value :[" + testParam + "] Type :[" + testParamType
										+ "] position :[" + pCount + "]");
								// Only DATETIME,DATE,DECIMAL & CHAR types handled
								if (testParamType.equalsIgnoreCase("DATETIME"))
								{
									testParam = genericUtility.getValidDateTimeString(testParam, genericUtility.getDispDateFormat(),
											genericUtility.getDBDateFormat());
									pStamt.setTimestamp(pCount, java.sql.Timestamp.valueOf(testParam));
								}
								else if (testParamType.equalsIgnoreCase("DATE"))
								{
									testParam = getValidDateString(testParam, genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
									pStamt.setDate(pCount, java.sql.Date.valueOf(testParam));
								}
								else if (testParamType.equalsIgnoreCase("DECIMAL"))
								{
									pStamt.setDouble(pCount, Double.parseDouble(testParam));
								}
								else
								{ // pStamt.setString() bydefault for (`CHAR || VARCHAR' )
									pStamt.setString(pCount, testParam);
								}
								headerPKFieldDataTypes = headerPKFieldDataTypes.substring(headerPKFieldDataTypes.indexOf(COLUMN_SEPARATOR) + 1);
							}
							else
							{ // pStamt.setString() bydefault 
								pStamt.setString(pCount, testParam);
							}
							pCount++;
						}
					}
				}
			}

			rs = pStamt.executeQuery();
			if (rs.next())
			{
				isLockSuccess = true;
				confColValDB = rs.getString(colName) == null ? "" : rs.getString(colName).trim();
			}
			rs.close();
			rs = null;

			// Check for confirmation Logic
			cofColVal = (cofColVal == null ? "" : cofColVal.trim());

			// A row that could not be read is treated as confirmed, so update refuses the save; a
			// row whose trimmed column differs from CONFIRM_VAL is not confirmed.
			if (!isLockSuccess || confColValDB.equals(cofColVal))
			{
				isConfirmed = true;
			}
			BaseLogger.log("3", userInfo, null, "isConfirmed [" + isConfirmed + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : XML2DBEJB : isConfirmed :" + e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pStamt != null)
				{
					pStamt.close();
					pStamt = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception : XML2DBEJB : isConfirmed : Finally:" + e.getMessage());
			}
		}
		BaseLogger.log("2", userInfo, null, "Return from isConfirmed [" + isConfirmed + "]");
		return isConfirmed;
	}

	private DWObject getDWObject(String objName, String formNo, UserInfoBean userInfo) throws ITMException
	{
		// Loads the data window named objName + "2" + FORM_NAME, or + form number when no name is
		// known, so object sorder, form 1 without a name gives sorder21.
		DWObject dwObject = null;
		try
		{
			String formName = getObjPropValue(formNo + "", "FORM_NAME");
			if (formName == null || formName.trim().length() == 0)
			{
				formName = formNo + "";
			}
			String metaDataFileName = objName + "2" + formName;

			DWFactory dws = new DWFactory(userInfo);
			dwObject = dws.getDataWindow(metaDataFileName);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : XML2DBEJB : getDWObject :" + e);
			throw new ITMException(e);
		}

		return dwObject;
	}

	private void updateAttachmentRefId(Document document, String objName, String refId, String loginCode, String transDB, UserInfoBean userInfo)
			throws ITMException, Exception
	{
		// Links uploaded attachments to the saved record. The first attach_ids element holds ids
		// ending with one separator character, which is cut off; ids containing A- are re-keyed to
		// the record and ids containing D- removed, each quoted with single quotes doubled.
		// Example: A-11,D-12, gives update list '11' and delete list '12'. Colons in the key
		// become ~ for the document handler.
		try
		{
			if (document != null)
			{
				NodeList attachIdList = document.getElementsByTagName("attach_ids");
				if (attachIdList.getLength() > 0 && attachIdList.item(0) != null)
				{
					Node attachIdNode = attachIdList.item(0);
					if (attachIdNode.getFirstChild() != null)
					{
						String attachIds = E12GenericUtility.checkNull(attachIdNode.getFirstChild().getNodeValue());
						if (attachIds.length() > 0)
						{
							String attachId = attachIds.substring(0, attachIds.length() - 1);
							String attachIdArr[] = attachId.split(",");
							String updateDocIds = "";
							String deleteDocIds = "";
							for (int i = 0; i < attachIdArr.length; i++)
							{
								String id = attachIdArr[i];
								if (id.indexOf("A-") != -1)
								{
									id = id.replaceAll("A-", "");
									updateDocIds += "'" + id.replace("'", "''") + "',";
								}
								else if (id.indexOf("D-") != -1)
								{
									id = id.replaceAll("D-", "");
									deleteDocIds += "'" + id.replace("'", "''") + "',";
								}
							}
							BaseLogger.log("3", null, null, "uploadId - [" + updateDocIds + "] : deleteId - [" + deleteDocIds + "]");
							refId = refId.replaceAll(":", "~");
							BaseLogger.log("3", null, null, "refId - [" + refId + "]");
							int updateCnt = 0;
							String deleteStatus = "";

							AppConnectParm appConnect = new AppConnectParm();
							InitialContext ctx = new InitialContext(appConnect.getProperty());
							DocumentHandlerWrapperEJB docHandler = new DocumentHandlerWrapperEJB();
							if (E12GenericUtility.checkNull(updateDocIds).length() > 0)
							{
								updateDocIds = updateDocIds.substring(0, updateDocIds.length() - 1);
								updateCnt = docHandler.updateAttachRefId(objName, refId, updateDocIds, transDB);
							}
							if (E12GenericUtility.checkNull(deleteDocIds).length() > 0)
							{
								deleteDocIds = deleteDocIds.substring(0, deleteDocIds.length() - 1);
								String chgTerm = new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
								deleteStatus = docHandler.removeMultiAttach(deleteDocIds, refSer, refId, objName, "", loginCode, chgTerm, transDB,
										userInfo);
							}

							// When neither prefix appears but the text contains objName + "_", the
							// whole attach_ids text, its last character included, is re-keyed in
							// one call.
							if (E12GenericUtility.checkNull(updateDocIds).length() == 0
									&& E12GenericUtility.checkNull(deleteDocIds).length() == 0
									&& attachIds.indexOf(objName + "_") != -1)
							{
								updateCnt = docHandler.updateAttachIdRefId(objName, refId, attachIds, transDB);
							}

							BaseLogger.log("3", null, null, "updateCnt - [" + updateCnt + "] : deleteStatus - [" + deleteStatus + "]");
							docHandler = null;
						}
					}
				}
			}
			
			BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() this.editorID:["+editorId+"]");
			BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() this.hdrEdiFlag:["+hdrEdiFlag+"]");
			// link the editor's attachments to the newly added transaction
			if( !("".equals(E12GenericUtility.checkNull(editorId))) && "A".equalsIgnoreCase(hdrEdiFlag)) 
			{
				BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() objName:["+objName+"]");
				BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() refId:["+refId+"]");
				BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() transDB:["+transDB+"]");
				DocumentHandlerWrapperEJB docHandler = new DocumentHandlerWrapperEJB();
				docHandler.updateAttachIdRefId(objName, refId, editorId, transDB);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :XML2DBEJB :updateAttachmentRefId :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	@Override
	public String saveXformXMLData(String tranId, String exprNo, String operationNo, String stepTemplate, String xmlStr, UserInfoBean userInfo)
			throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "tranId:" + tranId + ",exprNo:" + exprNo + ",operationNo:" + operationNo + ",stepTemplate:"
				+ stepTemplate + "\nupdatedXMLStr:" + xmlStr);
		// Stores an XML document into an Oracle XMLType column on its own connection: step_parm of
		// expr_process_det by transaction and step template when a template is given, otherwise
		// observ_parm of expr_process by transaction, expression and operation. The text travels
		// in a session-duration temporary CLOB, freed in finally. One or more updated rows commits
		// and returns Success; none rolls back and returns Error.
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String statusMsg = "";
		CLOB xmlClob = null;
		String query = null;
		String transDB = "";
		try
		{
			connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			xmlClob = CLOB.createTemporary(conn.getMetaData().getConnection(), true, oracle.sql.CLOB.DURATION_SESSION);
			xmlClob.setString(1, xmlStr);
			if (stepTemplate != null && !"".equalsIgnoreCase(stepTemplate))
			{
				query = "update expr_process_det set step_parm = XMLTYPE( ? ) where tran_id = ? and step_template = ?";
				pstmt = conn.prepareStatement(query);
				pstmt.setClob(1, xmlClob);
				pstmt.setString(2, tranId);
				pstmt.setString(3, stepTemplate);
			}
			else
			{
				query = " update expr_process set observ_parm = XMLTYPE( ? ) where tran_id = ? and expr_no = ? and operation = ? ";
				pstmt = conn.prepareStatement(query);
				pstmt.setClob(1, xmlClob);
				pstmt.setString(2, tranId);
				pstmt.setString(3, exprNo);
				pstmt.setString(4, operationNo);
			}
			int result = pstmt.executeUpdate();
			BaseLogger.log("3", userInfo, null, "result:" + result);
			if (result > 0)
			{
				if (!conn.isClosed())
				{
					conn.commit();
				}
				statusMsg = "Success";
			}
			else
			{
				if (!conn.isClosed())
				{
					conn.rollback();
				}
				statusMsg = "Error";
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterStatefulEJB :saveXformXMLData :==>\n" + e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (xmlClob != null)
				{
					xmlClob.freeTemporary();
					xmlClob = null;
				}
				if (conn != null)
				{
					if (pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					if (!conn.isClosed())
					{
						conn.close();
					}
					conn = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception :MasterStatefulEJB :saveXformXMLData :==>finally\n" + e);
				e.printStackTrace();
			}
		}
		BaseLogger.log("2", userInfo, null, "[MasterStatefulEJB]Returing statusMsg :" + statusMsg);
		return statusMsg;
	}
	
	private String getObjPropValue(String formNo, String objPropName)
	{
		// Example: info C;tran_id;Y;item gives FORM_TYPE C, PARENT_KEY_COL tran_id, SCR_FLAG Y and
		// FORM_NAME item; a missing position, an unknown property, a form with no entry or a null
		// map give an empty string.
		String value = "";
		try
		{
			if (objFormInfoMap == null)
			{
				BaseLogger.log("3", null, null, objPropName + "= []");
				return "";
			}

			// form info is ';' separated: form type, parent key column, scr flag, form name
			String objFromInfo = objFormInfoMap.get(formNo);
			if (objFromInfo != null)
			{
				String strArr[] = objFromInfo.split(";");
				if ("FORM_TYPE".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 0) ? strArr[0] : "";
				}
				else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 1) ? strArr[1] : "";
				}
				else if ("SCR_FLAG".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 2) ? strArr[2] : "";
				}
				else if ("FORM_NAME".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 3) ? strArr[3] : "";
				}
			}
			BaseLogger.log("3", null, null, objPropName + "= [" + value + "]");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		BaseLogger.log("2", null, null, objPropName + "= [" + value + "]");
		return value;
	}

	private void checkForDataModels(String inputObjName, String dataString, int noOfForms, UserInfoBean userInfo)
	{
		// Sends a JMS message of type UPDATE_DIRTY_DATAMODEL whose body joins object name, data
		// string, form count and userInfo text with !~~!, so it reads sorder!~~!<xml>!~~!2!~~!...
		// Any failure is logged or printed, never thrown, so the save result does not depend on
		// it.
		try
		{
			BaseLogger.log("3", userInfo, null, "$$$$$$$$$$$$ current data is  inputObjName [" + inputObjName + "] nof of forms [" + noOfForms + "]");
			try
			{
				String jmsData = inputObjName + "!~~!" + dataString + "!~~!" + noOfForms + "!~~!" + userInfo.toString();
				JMSSender jmsSender = new JMSSender(userInfo);
				jmsSender.getMessage().setJMSType("UPDATE_DIRTY_DATAMODEL");
				jmsSender.send(jmsData);
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "XML2DBEJB.checkForDataModels() JMS Exception :[" + E12GenericUtility.getStackTrace(e) + "]");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    public String saveValuesInDBExt(String refSer, String xtraParams, String hdrEdiFlag, String headerPKFieldValues,
            boolean genKey, String pkNames, String dataString, int noOfForms, UserInfoBean userInfo, Connection conn,
            String objName, HashMap<String, String> objFormInfoMap, String database) throws RemoteException,
            ITMException {
        // Saves all forms of a document on a connection supplied by the caller with none of the
        // save's extras: no system events, taxes, confirmation, audit or workflow, and no commit.
        // It returns SUCCESS when no exception occurred and the last record operation changed
        // rows, otherwise an empty string.
        E12GenericUtility genericUtility = new E12GenericUtility();
        headerFormNo = getHeaderFormNo(objName, userInfo.getLoginCode());
        this.refSer = refSer;
        dataString = genericUtility.setXmlDec(dataString);
        dataDom = genericUtility.parseString(dataString);
        this.dataString = dataString;
        this.objName = objName;
        this.hdrEdiFlag = hdrEdiFlag;
        this.noOfForms = noOfForms;
        this.genKey = genKey;
        con = conn;
        isAutoConfirm = false;
        this.headerPKFieldValues = headerPKFieldValues;
        currPKNames = pkNames;
        loginCode = userInfo.getLoginCode();
        this.xtraParams = xtraParams;
        wrkflwInit = wrkflwInit;
        isWrkflwToBeInitiated = isWrkflwToBeInitiated;
        isWrkflwInitiated = isWrkflwInitiated;
        taxChildList = null;
        taxList = null;
        this.objFormInfoMap = objFormInfoMap;
        parentPKNames = null;
        parentPKValues = null;
        BaseLogger.log("2", userInfo, null, "saveValuesInDBExt Calling saveValuesInDBExt .....1234");
        String statusStr = "";
        setPostSaveResponse("");
        setPreSaveResponse("");
        int formCtr = 0;
        int detCtr = 0;
        // currentForm stays 0, so the filter below never skips a form.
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
                setFormMetaInfo(this.objName, formCtr, userInfo);
                // The caller's database name is set after setFormMetaInfo, which would otherwise
                // reset it to CommonConstants.DB_NAME for each form.
                this.database = database;
                if (tableToUpdate != null) {
                    NodeList formDetList = dataDom.getElementsByTagName("Detail" + formCtr);
                    int formDetListLen = formDetList.getLength();
                    System.out.println("XML2DBEJB.saveValuesInDBExt() formDetListLen " + formDetListLen);
                    for (detCtr = 0; detCtr < formDetListLen; detCtr++) {
                        sqlFlag = null;
                        Node currDet = formDetList.item(detCtr);
                        NodeList currDetChildList = currDet.getChildNodes();
                        if (currDetChildList.item(0) != null) {
                            // As in the main loop, the key is derived before collectValues so a
                            // generated header key is already in the DOM when the fields are read.
                            currPKValues = getPKValues(formCtr, currDet, userInfo.getTransDB());
                            currDet.getAttributes().getNamedItem("dbID").setNodeValue(currPKValues);
                            currDet.getAttributes().getNamedItem("domID").getNodeValue();
                            collectValues(currDetChildList, formCtr, false, userInfo);
                            BaseLogger.log("3", userInfo, null, "saveValuesInDBExt 5399 this.sqlFlag :" + sqlFlag);
                            if (sqlFlag != null) {
                                if ("insert".equalsIgnoreCase(sqlFlag)) {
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
            throw itme;
        } catch (Exception ex) {
            ex.printStackTrace();
            isError = true;
            BaseLogger.log("0", userInfo, null, "saveValuesInDBExt 5645 Exception :XML2DBEJB : saveValuesInDB :==>\n" + ex);
            String oriExpStr = ex.getMessage();
            // keep only the first line of the original message
            if (oriExpStr != null && oriExpStr.indexOf("\n") != -1) {
                oriExpStr = oriExpStr.substring(0, oriExpStr.indexOf("\n"));
            }
            throw new ITMException(new Exception("Error msg :[" + oriExpStr + "] occured on record at form no. :[" + formCtr + "] record no. :[" + detCtr + "] "));
        } finally {
            try {
                if (isLocalConn && con != null && isError) {
                    BaseLogger.log("3", userInfo, null, "saveValuesInDBExt Local Connection : Rolling Back Changes......");
                    con.rollback();
                }
                BaseLogger.log("3", userInfo, null, "saveValuesInDBExt XML2DBEJB  saveValuesInDB :==> isError [" + isError + "] rec [" + rec + "]");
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
            Iterator<String> jsonKeys = unlockSasJSON.keys();
            while (jsonKeys.hasNext()) {
                String jsonKey = jsonKeys.next();
                System.out.println("key is in Unlock menu" + jsonKey);

                if ("document_receipt_date".equalsIgnoreCase(jsonKey)) {
                    lineNo++;
                    fieldName = "document_receipt_date";
                    columnValue = unlockSasJSON.getString(jsonKey);
                    heading = "Document Receipt Date";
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
                // Closes the shared pstmt field when a connection was given; the rows themselves
                // are written on per-row statements inside insert.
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

    public void insert(String refSer, String refId, String fromNo, String refContent, String fieldName, int lineNo, String heading, String columnValue, String xtraParams, Connection conn) {
        // Inserts one GEN_UDC row on the caller's connection without committing. ADD_DATE and
        // CHG_DATE take today's date, ADD_USER and CHG_USER take loginCode, and ADD_TERM and
        // CHG_TERM take chgTerm, both from xtraParams. Any failure is only logged, so no error
        // reaches the caller.
        PreparedStatement pStmt = null;
        String insertAdhocRight;
        int i = 0;
        StringBuilder insertAdhocRightBulider;
        String chgUser = "";
        String chgTerm = "";

        try {
            E12GenericUtility genericUtility = new E12GenericUtility();
            chgUser = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
            chgTerm = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
            java.util.Date date = new java.util.Date();
            java.sql.Date sqlDate = new java.sql.Date(date.getTime());
            insertAdhocRightBulider = new StringBuilder();
            insertAdhocRightBulider.append("INSERT INTO GEN_UDC (REF_SER,REF_ID,FORM_NO,REF_CONTEXT,LINE_NO,COL_NAME,COL_DESCR");
            insertAdhocRightBulider.append(",COL_DATA,ADD_DATE,ADD_USER,ADD_TERM,CHG_DATE,CHG_USER,CHG_TERM)");
            insertAdhocRightBulider.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            insertAdhocRight = insertAdhocRightBulider.toString();
            pStmt = conn.prepareStatement(insertAdhocRight);
            pStmt.setString(1, refSer);
            pStmt.setString(2, refId);
            pStmt.setString(3, fromNo);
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
