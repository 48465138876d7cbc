/*
 * Turns the rows of a data window's select query into XML records. The createXML methods stream
 * them into a new file under JBOSSHOME/xmldatafiles and return its name, createDataMap groups them
 * in a TreeMap by key value, and createAuditTrailXMLDataStr builds an audit-trail document as a
 * string. The createXML and createDataMap paths share one sequence: build form properties from
 * objFormsDetailList, load data windows through DWFactory for key positions, column names and the
 * query, widen the query with getUpdateQuery and, when rowSecurityInfo is set,
 * getRowSecurityQuery, bind the colon-separated parameters by type, then convert each column by
 * its data window type. Setters for form details, per-form key names, row security, isRCP and the
 * row range must be called before the create method they should affect. Each create call
 * overwrites shared fields such as objName, pkColIdList and colIdNameMap.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The XML is produced as text by string concatenation; the only parsing in the class is the DOM
 * read in getDispDateFormat. Every create method reloads objName, the key list and the column-name
 * map into the fields below, so calls on one instance overwrite each other's state.
 */
public class DB2XMLGenerator extends DefaultHandler
{
	/**
	 * Maps each 1-based result column position, as an Integer, to the column's logical name. That
	 * name becomes the element name of the field in every record and the key in the per-row value
	 * map. It is reassigned from the data window at the start of each create method.
	 */
	HashMap colIdNameMap = null;
	/**
	 * 1-based positions, as Integers, of the data window's key columns. While a row is read, the
	 * values at these positions are joined with COLUMN_SEPARATOR into the record's dbID, and their
	 * logical names into pkNames. formWisePkFldNameMap replaces both when it names keys for the
	 * context.
	 */
	ArrayList pkColIdList = null;
	String loginEmployee = null;
	/**
	 * Set by the constructor or by each create method to the object name passed in. It forms the
	 * TRANSETUP lookup condition, and it names the object whose detail map getRowNumAppendQuery
	 * reads for its sort column.
	 */
	String objName = null;
	/**
	 * Replaced by CommonConstants.DB_NAME in every create method before parameters are bound. A
	 * DATE parameter becomes a java.sql.Date only when this equals Oracle, ignoring case, and a
	 * Timestamp otherwise.
	 */
	String database = "oracle";

	/**
	 * Filled only by createDataMap with the key string of each row in result order, duplicates
	 * included, and returned as is by getpkDetaiList.
	 */
	ArrayList pkDetaiList  = null;
	HashMap colLogNameTypeMap = null;
	/**
	 * Chosen through setRCP. When true, DATETIME and DATE query parameters in the createXML
	 * variants and in createDataMap are read in the display date format instead of the application
	 * date format.
	 */
	boolean isRCP = false;

	/**
	 * Joins key values and key names. For key values X01 and 5 the dbID becomes X01:5 once the
	 * trailing separator is cut, while pkNames keeps it, as in tran_id:line_no:. The same
	 * character, written literally, separates the caller's parameter values and types.
	 */
	final String COLUMN_SEPARATOR = ":";
    /**
     * Per object context, a COLUMN_SEPARATOR list of logical column names whose row values replace
     * the data window's key columns in dbID and pkNames. A context without an entry falls back to
     * pkColIdList.
     */
    private HashMap<String, String> formWisePkFldNameMap = new HashMap<String, String>();
	
    public HashMap<String, String> getFormWisePkFldNameMap()
    {
		return formWisePkFldNameMap;
	}

	public void setFormWisePkFldNameMap( HashMap<String, String> formWisePkFldNameMap )
	{
		this.formWisePkFldNameMap = formWisePkFldNameMap;
	}

	/**
	 * Separates the four properties joined per form in objFormInfoMap: form type, parent key
	 * column, SCR_FLAG value and form name. getObjPropValue reads them back by position.
	 */
	final String OBJ_INFO_SEPARATOR = ";";
	/**
	 * Maps object context to the joined form properties. Both constructors create it empty, and
	 * setObjFormInfoMap fills it at the start of a create call when objFormsDetailList has
	 * entries. While it stays empty, no form name is looked up and data windows are loaded by
	 * context.
	 */
	private HashMap<String, String> objFormInfoMap = null;
	/**
	 * List of per-form lists supplied by the caller. setObjFormInfoMap reads positions 0, 14, 15,
	 * 16, 18 and 32 of each, so every inner list must hold at least 33 entries.
	 */
	ArrayList objFormsDetailList= null;
	
 	public ArrayList getObjFormsDetailList() {
					return objFormsDetailList;
	 }

	public void setObjFormsDetailList(ArrayList objFormsDetailList) {
					this.objFormsDetailList = objFormsDetailList;
	 }
	
        /**
         * First row number of the page, counted from 1. The nine-argument createXML uses it as the
         * lower bound of the row range and as the first domID.
         */
        int currentRowNum = 0;
        /**
         * Last row number of the page. Zero means no paging: the full query is read and domIDs
         * start at 1. Any other value switches the nine-argument createXML to
         * getQueryString(true), getRowNumAppendQuery and the shifted column reads.
         */
        int uptoRowNum = 0;
    
        public int getCurrentRowNum() 
        {
                return currentRowNum;
        }
    
        public void setCurrentRowNum( int currentRowNum )
        {
                this.currentRowNum = currentRowNum;
        }
    
        public int getUptoRowNum() 
        {
                return uptoRowNum;
        }
    
        public void setUptoRowNum( int uptoRowNum )
        {
                this.uptoRowNum = uptoRowNum;
        }
        
	/**
	 * Leaves objName null until a create method stores its argument; only objFormInfoMap needs
	 * setting up before use.
	 */
	public DB2XMLGenerator()
	{
		objFormInfoMap = new HashMap();
	}


	/**
	 * Any failure while storing the name is logged and rethrown wrapped in ITMException.
	 */
	public DB2XMLGenerator(String objName) throws Exception
	{
		try
		{	
			
			this.objName = objName;
			objFormInfoMap = new HashMap();
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"[DB2XMLGenerator][DB2XMLGenerator()]Exception:");
			BaseLogger.log("0",null,null,"Exception==>"+e);
			throw new ITMException(e);
		}
	}


	/**
	 * Writes every row of the data window query, after the caller filter and any row security, to
	 * a new XML file and returns only the file name, which resolves under JBOSSHOME/xmldatafiles.
	 * Each record carries its key values as dbID, a domID and one element per column. When
	 * MAX_BROW_ROW is set, rows past that limit are counted but not written, and a NoOfRows
	 * element reports the total.
	 */
	public String createXML(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr) throws Exception
	{
		String fileName = null;
		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userInfo = null;
		ResultSet rs = null;
		try
		{
			// userInfo stays null for an empty string, yet the TRANSETUP lookups below call
			// userInfo.getTransDB() directly, so a non-empty userInfoStr is needed to get past
			// them.
			if(userInfoStr != null && userInfoStr.length() > 0)
			{
				userInfo = new UserInfoBean(userInfoStr);
			}
			BaseLogger.log("3",userInfo,null,"In DB2XMLGenerator createXML 129 this.objName["+this.objName+"] objName["+objName+"]");
			// Whatever the reference comparison finds, the field ends up equal to the objName
			// argument. It either takes the argument or keeps a reference that is already the
			// same.
			this.objName = this.objName != objName ? objName : this.objName;
			BaseLogger.log("3",userInfo,null,"In DB2XMLGenerator createXML 131 this.objName["+this.objName+"]");
			// The key is only logged.
			String key=objName+pageContext+objContext;
			BaseLogger.log("3",userInfo,null,"Key :["+key+"]");
							{
										DBAccessEJB dbAccessEJB = new DBAccessEJB();
										// Selects the TRANSETUP row of this object's window, whose
										// name is the object name prefixed with w_. For objName
										// item the condition is TRAN_WINDOW = 'w_item'. The same
										// condition serves every lookup below, and each lookup
										// goes through the user's transaction database.
										String condition = "TRAN_WINDOW = 'w_"+this.objName+"' ";
										String workFlowOpt = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WORKFLOW_OPT",condition,userInfo.getTransDB()));
										String workFlowInit = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WRKFLW_INIT",condition,userInfo.getTransDB()));
										String refSer = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","REF_SER",condition,userInfo.getTransDB()));
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() refSer@@["+refSer+"]");
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() workFlowOpt@@["+workFlowOpt+"]");
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() workFlowInit@@["+workFlowInit+"]");
										// Confirm and cancel settings are each a pair of a logical
										// column name and a value. Rows whose value in that column
										// matches are left without a workflow status in the loop
										// below.
										String confirmCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_COL",condition,userInfo.getTransDB()));
										String confirmColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_VAL",condition,userInfo.getTransDB()));
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() confirmCol@@["+confirmCol+"]");
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() confirmColVal@@["+confirmColVal+"]");
										String cancelCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_COL",condition,userInfo.getTransDB()));
										String cancelColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_VAL",condition,userInfo.getTransDB()));
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() cancelCol@@["+cancelCol+"]");
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() cancelColVal@@["+cancelColVal+"]");
										DWFactory dws = new DWFactory(userInfo);
										DWObject dw =null;
											BaseLogger.log("3",userInfo,null,"this.objFormsDetailList :: "+objFormsDetailList);
											// The caller's form list is turned into objFormInfoMap
											// on every call, so a list set after an earlier call
											// takes effect here.
											if(objFormsDetailList != null && objFormsDetailList.size()> 0 && !objFormsDetailList.isEmpty())
											{
											  setObjFormInfoMap(objFormsDetailList);
										   }
										String formName = "";
										if(objFormInfoMap != null && !objFormInfoMap.isEmpty())
										{	
										   formName = getObjPropValue(objContext,"FORM_NAME");
										}
										// A form name that is empty, blank or the text null counts
										// as absent, and the data window is then loaded by object
										// context instead.
										if(formName != null && formName.trim().length() > 0 && !("null".equalsIgnoreCase(formName)))
										{
											dw = dws.getDataWindow(objName,pageContext,objContext,formName);
										}
										else
										{
											dw = dws.getDataWindow(objName,pageContext,objContext);
										}
										// Keys and column names come from this first data window,
										// loaded for the page context as given. The query and the
										// column list used for reading rows come from the second
										// data window below.
										pkColIdList = dw.getKeyList();
										colIdNameMap = dw.getColIDLogNameMap();
										BaseLogger.log("3",userInfo,null,"getFormWisePkFldNameMap() - "+this.getFormWisePkFldNameMap());
										
										String pkFldNames = "";
										// An entry for this context overrides the data window's
										// key columns when dbID and pkNames are built for each
										// row.
										if( this.getFormWisePkFldNameMap() != null && this.getFormWisePkFldNameMap().containsKey( objContext ) )
										{
											pkFldNames = this.getFormWisePkFldNameMap().get( objContext );
										}
										BaseLogger.log("3",userInfo,null,"pkFldNames - ["+pkFldNames+"]");
										
										database = CommonConstants.DB_NAME;
										colLogNameTypeMap = dw.getColIDLogNameMap();
										// The second data window uses page context 1 whenever
										// objContext is not 1 and pageContext is not empty.
										// objContext 2 with pageContext 3 loads page 1, while
										// objContext 1 keeps pageContext. With a form name, the
										// form name takes the place of the object context
										// argument.
										if(formName != null && formName.trim().length() > 0 && !("null".equalsIgnoreCase(formName)))
										{
										     dw = dws.getDataWindow(objName,(!("1".equals(objContext))&& pageContext.length() != 0)?"1":pageContext,formName);
									    }
										else
										{
											 dw = dws.getDataWindow(objName, (!("1".equals(objContext))&&pageContext.length() != 0)?"1":pageContext, objContext);
										}
								 		
										// Upper-casing lets getUpdateQuery and getRowSecurityQuery
										// find WHERE, GROUP, ORDER and FROM by plain string
										// search. String literals inside the query are upper-cased
										// too.
										String basicQry = dw.getQueryString().toUpperCase();
										String finalQuery = getUpdateQuery(basicQry,filterString);
										
										// Row security applies only after setRowSecurityInfo has
										// been called with a map, and it wraps the already
										// filtered query.
										if(this.rowSecurityInfo != null)
											finalQuery = getRowSecurityQuery( finalQuery );
				
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator : createXML : Final Query :\n"+finalQuery);
										// the thread's id as well: lists shown at the same moment each write a file of their own
										fileName = System.currentTimeMillis() + "_" + Thread.currentThread().getId();
										// The folder is created on first use. The file and its
										// header are written before the query runs.
										File fileObj = new File(CommonConstants.JBOSSHOME+File.separator+"xmldatafiles"+File.separator+fileName+".xml");
										if(!fileObj.getParentFile().exists())
										{
											fileObj.getParentFile().mkdirs();
										}
										FileOutputStream fout = new FileOutputStream(fileObj);
										// The writer's encoding and the one declared in the XML
										// prolog come from the same expression: the user's
										// character encoding, or CommonConstants.ENCODING without
										// a user. A reader therefore decodes the bytes as they
										// were written.
										BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fout,(userInfo!= null ? userInfo.getCharEnc(): CommonConstants.ENCODING)));
										bw.write("<?xml version='1.0' encoding='"+(userInfo!= null ? userInfo.getCharEnc(): CommonConstants.ENCODING)+"'?>");
										// Opens DocumentRoot, group0 and Header0. They stay open
										// while records are streamed and are closed in reverse
										// order after the NoOfRows element.
										bw.write("<DocumentRoot>\n");
										bw.write("<description>Datawindow Root</description>\n");
										bw.write("<group0>\n");
										bw.write("<description>Group0 description</description>\n");
										bw.write("<Header0>\n");
										bw.write("<description>Header0 members</description>\n");
										bw.flush();
										BaseLogger.log("3",userInfo,null,"Executing Query...........");
										long start = System.currentTimeMillis();
                                                                
										ConnDriver connDriver = new ConnDriver();
										String transDB = "";
										if ( userInfo != null )
											transDB = userInfo.getTransDB();
										// Without a user, the connection is requested for an empty
										// database name.
										myCon = connDriver.getConnectDB(transDB);
										
										// Only for the user_audit_trail object, the query is
										// rebuilt from the first two pieces of a split on WHERE.
										// In the condition piece, the object name is prefixed with
										// 'w_' and the change date is wrapped in TO_DATE, so the
										// condition compares window names and dates.
										if(this.objName.equalsIgnoreCase("user_audit_trail"))
										{
										    if(finalQuery.indexOf("WHERE") != -1)
									        {
											String queryArr[] = finalQuery.split("WHERE");
										        finalQuery = queryArr[0] + " WHERE " + queryArr[1].replace("AUDIT_TRAIL.OBJ_NAME","'w_'||AUDIT_TRAIL.OBJ_NAME").replace("AUDIT_TRAIL.CHG_DATE","TO_DATE(AUDIT_TRAIL.CHG_DATE)");
										    }
										}
										BaseLogger.log("3",userInfo,null,"finalQuery*** =[" + finalQuery + "]");
										E12GenericUtility genericUtility = new E12GenericUtility();
										pstmt = myCon.prepareStatement(finalQuery);
										// Both strings are made to end with a colon, so the last
										// value and type are terminated like the others; X01:5
										// becomes X01:5:. A null argument becomes the text null:
										// through concatenation.
										qryParamType = ((qryParamType != null) && qryParamType.endsWith(":"))?  qryParamType:(qryParamType+":");
															qryParam = ((qryParam!=null) && qryParam.endsWith(":"))? qryParam:(qryParam+":");
													// Binds values to placeholders in order. For values
													// X01:12.5: and types STRING:DECIMAL:, placeholder 1
													// gets setString X01 and placeholder 2 gets
													// setDouble 12.5. StringTokenizer returns no empty
													// tokens, so an empty value between two colons is
													// skipped and later values move up one placeholder.
													if (qryParam!=null && finalQuery.indexOf("?") != -1)
													{
															StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
															int pCount = 1;
															while(qryParamTokens.hasMoreTokens())
															{
																String testParam = qryParamTokens.nextToken(":");
																BaseLogger.log("3",userInfo,null,"qryParamType =[" + qryParamType + "]" + ", testParam =[" + testParam + "]");
																if (qryParamType!= null && qryParamType.length() > 1)
																{
																				// The type is the text before the first colon of
																				// what remains of the type list. Once the list is
																				// down to a single colon it fails the length check
																				// above, and later values are bound as strings.
																				String testParamType = qryParamType.substring(0, qryParamType.indexOf(":"));
																				BaseLogger.log("3",userInfo,null,"Setting Param value :[" + testParam + "]"+ " Type :[" + testParamType + "]"+ " position :[" + pCount + "]");
																				// A DATETIME value is converted from the application
																				// date format, or the display format when isRCP is
																				// set, to the database date format.
																				// Timestamp.valueOf then requires the yyyy-mm-dd
																				// hh:mm:ss form and throws IllegalArgumentException
																				// for any other.
																				if (testParamType.equalsIgnoreCase("DATETIME"))
																				{
																					if(isRCP)
																						testParam = genericUtility.getValidDateTimeString(testParam ,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
																					else
																						testParam = genericUtility.getValidDateTimeString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
																					pstmt.setTimestamp(pCount,Timestamp.valueOf(testParam));
																				}
																				else if (testParamType.equalsIgnoreCase("DATE"))
																				{
																				      // A DATE value is bound as a java.sql.Date on
																				      // Oracle, whose valueOf needs yyyy-mm-dd. On other
																				      // databases it is converted from the application
																				      // date-time format and bound as a Timestamp.
																				      if(database.equalsIgnoreCase("Oracle"))
																				      {
																						if(isRCP)
																							testParam = getValidDateString(testParam ,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
																						else
																						    testParam = getValidDateString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
  																				       pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
																				    }
   				      											    else
   				      											    {
   				                                                                                            testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateTimeFormat(),genericUtility.getDBDateFormat());
   				      											       pstmt.setTimestamp(pCount,Timestamp.valueOf(testParam));
   				      											    }
																 }
																 else if (testParamType.equalsIgnoreCase("DECIMAL"))
																 {
																				// A DECIMAL value that is not a number throws
																				// NumberFormatException, which ends the call through
																				// the outer catch.
																				pstmt.setDouble(pCount, Double.parseDouble(testParam));
																 }
																 else
																 {
																				pstmt.setString(pCount, testParam);
																 }
																 // Drops the type just used, so the next value reads
																 // the following one.
																 qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
															}
															else
															{
															     pstmt.setString(pCount, testParam);
															}
															pCount++;
					
												}
									}
									BaseLogger.log("3",userInfo,null,"Executing Query :"+finalQuery);
									rs = pstmt.executeQuery();
									
									BaseLogger.log("3",userInfo,null,"Executed Query in [" + (System.currentTimeMillis() - start) + "ms]");
									// A pkSize of zero skips collecting key values, leaving dbID
									// empty unless formWisePkFldNameMap names keys.
									int pkSize = pkColIdList.size();
									int domId = 1;
									String tagName = "Detail";
							
									// For Taxtran only, records are tagged Tax plus the context
									// instead of Detail plus the context, and they are wrapped in
									// a Taxes element that is closed after the rows.
									if("Taxtran".equals(objName))
									{
										tagName = "Tax";
										bw.write("<Taxes status='N'>\n");
									}
							
									StringBuffer pkFieldValues = new StringBuffer("");
									StringBuffer pkFieldNames = new StringBuffer("");
									BaseLogger.log("3",userInfo,null,"Building XML from ResultSet ");
									start = System.currentTimeMillis();
									// The formats are fetched once before the loop and reused for
									// every row.
									String dbDataFormat = genericUtility.getDBDateFormat();     
									String applDataFormat = genericUtility.getApplDateFormat();
									String dbDataTimeFormat = genericUtility.getDBDateTimeFormat();     
									String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
									// The data window's column list drives the row loop. Result
									// column j, counted from 1, is read with the type of list
									// entry j-1 and named by colIdNameMap entry j, so the select
									// list and the column list must be in the same order.
									ArrayList columnObjs = dw.getColumnsList();
									WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitorEJB = new WorkflowProcessInstanceMonitorEJB();
									int count=0;
									while(rs.next())
									{
										HashMap<String,String> fldValueMap = new HashMap<String,String>();
										StringBuffer fieldDataBuff  = new StringBuffer();
										StringBuffer detailBuff  = new StringBuffer();
										for (int j = 1;j<=columnObjs.size();j++)
										{
											String  data = null;
											Column colObj = (Column)columnObjs.get(j-1);
											// DATETIME values go from the database date-time
											// format to the application date-time format, and DATE
											// values from the database date format to the
											// application date format. TIMESTAMP values are
											// converted with the date formats, and TIME values are
											// formatted with the display time format. All other
											// types are read as strings.
											if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("DATETIME"))
											{	
												Timestamp currDate = rs.getTimestamp(j);
												data =  (currDate != null? genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat): null); 
											}
											else if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("DATE"))
											{	
												Date currDate = rs.getDate(j);
												data =  (currDate != null? genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat): null); 
											}
									        else if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
									        {	
									                Timestamp currDate = rs.getTimestamp(j);
									                if(currDate != null)
									                {
									                        data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat); 
									                }
									        }
									        else if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("TIME"))
									        {	
									                Timestamp currDate = rs.getTimestamp(j);
									                if(currDate != null)
									                {
									                        data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat());
									                }
									        }
											else
											{
												data = rs.getString(j);

											}
									
											// A NULL column becomes empty text, so its element is
											// still written and the value map holds an empty
											// string.
											if (data == null)
											{
												data = "";
											}
								
											// Key values and names are collected in column order
											// across the row; the trailing separator is cut after
											// the loop.
											if (pkSize != 0)
											{  
												if(pkColIdList.contains(new Integer(j)))
												{
													pkFieldValues.append(data+COLUMN_SEPARATOR);
													pkFieldNames.append(((String)colIdNameMap.get(new Integer(j)))+COLUMN_SEPARATOR);
												}
									
											}
											// XMLType values are written unwrapped, so their own
											// markup nests inside the element. Every other value
											// sits in a CDATA section, so characters such as < and
											// & need no escaping.
											if(colObj != null && colObj.getColType() != null && (colObj.getColType().equalsIgnoreCase("XMLType") ) )
											{
												fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j ) )) +">"+data+"</"+((String)colIdNameMap.get(new Integer(j ) )) +">"+"\n");
											}
											else
											{
												fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j ) )) +"><![CDATA["+data+"]]></"+((String)colIdNameMap.get(new Integer(j ) )) +">"+"\n");
											}
											// The values, stored by logical name, feed the confirm
											// and cancel checks and the formWisePkFldNameMap
											// override.
											fldValueMap.put(((String)colIdNameMap.get(new Integer(j ))),data);
										}   
								
										// A workflow status is looked up only when WORKFLOW_OPT
										// and WRKFLW_INIT are both set and WORKFLOW_OPT is not 0.
										if((workFlowOpt.length()>0) && (workFlowInit.length()>0) && !("0".equals(workFlowOpt)))
										{
							
											// The empty branches leave confirmed and cancelled
											// rows without a status element. A column name that is
											// missing from the map never equals a set value, so
											// such rows go on to the lookup.
											if((confirmCol.length()>0) && (confirmColVal.length()>0) && (confirmColVal.equals(fldValueMap.get(confirmCol))))
											{
							
											}
											else if((cancelCol.length()>0) && (cancelColVal.length()>0) && cancelColVal.equals(fldValueMap.get(cancelCol)))
											{
												
											}else{
							
												System.out.println("DB2XMLGenerator.createXML() in if of getting workflow_status");
												// The reference id is the key values with the
												// trailing separator cut, so X01:5: becomes X01:5.
												// The formWisePkFldNameMap override is applied only
												// after this point, so the id comes from the data
												// window's key columns.
												String refId = pkFieldValues.toString();
												int lastIndexOfColon = refId.lastIndexOf(COLUMN_SEPARATOR);
												if (lastIndexOfColon > -1 && (lastIndexOfColon == refId.length()-1))
												{
													refId  = E12GenericUtility.checkNull(refId.substring(0 , lastIndexOfColon));
												}
												// The status lookup runs on the same connection as
												// the open result set, once for each qualifying row.
												String workflowStatus = workflowProcessInstanceMonitorEJB.getProcessStatus( workFlowInit, objName, refSer, refId,myCon );
												fieldDataBuff.append("<workflow_status><![CDATA["+workflowStatus+"]]></workflow_status>\n");
									
											}
										}
								
										// The closing record tag is added to the field text now.
										// The matching opening tag and the attribute element are
										// put in front of it in detailBuff when the row is
										// written.
										fieldDataBuff.append("</"+tagName+objContext+">\n");
								
										String pkFieldValue = "";
										String pkFieldName = "";
										// With override names, dbID and pkNames are rebuilt from
										// the value map in the listed order, and a name without a
										// column gives the text null in dbID. For names
										// tran_id:line_no and values X01 and 5, dbID becomes
										// X01:5.
										if( E12GenericUtility.checkNull( pkFldNames ).length() > 0 )
										{
											String pkFldNamesArr[] = pkFldNames.split( COLUMN_SEPARATOR );
											for( int i = 0; i < pkFldNamesArr.length; i++ )
											{
												pkFieldValue = pkFieldValue + fldValueMap.get( pkFldNamesArr[i] ) + COLUMN_SEPARATOR;
												pkFieldName = pkFieldName + pkFldNamesArr[i] + COLUMN_SEPARATOR;
											}
											BaseLogger.log("3",userInfo,null,"pkFieldValue - ["+pkFieldValue+"]");
											pkFieldValues = new StringBuffer("");
											pkFieldNames = new StringBuffer("");
											pkFieldValues.append( pkFieldValue );
											pkFieldNames.append( pkFieldName );
										}
										
										
										// Only the value list loses its trailing separator;
										// pkNames keeps it.
										if(pkFieldValues.toString().endsWith(COLUMN_SEPARATOR))
										{
										    pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-COLUMN_SEPARATOR.length());
										}
										
										
										// With MAX_BROW_ROW set, every row is read and counted,
										// but only the first MAX_BROW_ROW rows are written. For a
										// limit of 500 and 730 rows, 500 records are written and
										// count ends at 730.
										if(CommonConstants.MAX_BROW_ROW!= null && CommonConstants.MAX_BROW_ROW.length() > 0)
										{
											count++;
											if(count <= Integer.parseInt(CommonConstants.MAX_BROW_ROW))
											{
												// domID counts written records from 1, so it equals
												// the record's position in the file.
												detailBuff.append("<"+tagName+objContext+" dbID='" + pkFieldValues.toString() + "' "+"domID='"+(domId++)+"' "+"objName='"+objName+"' "+"objContext='"+objContext+"'"+">"+"\n");
																	// Every record starts with status O, updateFlag N
																	// and selected N.
																	detailBuff.append("<attribute pkNames='" +pkFieldNames.toString() +"' status='O' updateFlag='N' selected='N' />"+"\n");
																	detailBuff.append(fieldDataBuff.toString());
																	bw.write(detailBuff.toString());
																	bw.flush();
																	pkFieldValues = new StringBuffer("");
																	pkFieldNames = new StringBuffer("");
																}
															}
															else
															{
																	detailBuff.append("<"+tagName+objContext+" dbID='" + pkFieldValues.toString() + "' "+"domID='"+(domId++)+"' "+"objName='"+objName+"' "+"objContext='"+objContext+"'"+">"+"\n");
																	detailBuff.append("<attribute pkNames='" +pkFieldNames.toString() +"' status='O' updateFlag='N' selected='N' />"+"\n");
																	detailBuff.append(fieldDataBuff.toString());
																	bw.write(detailBuff.toString());
																	bw.flush();
																	pkFieldValues = new StringBuffer("");
																	pkFieldNames = new StringBuffer("");
															}
														}
														// Resources are closed and set to null here, so the
														// finally block, which closes whatever is still
														// non-null, does not close them a second time.
														workflowProcessInstanceMonitorEJB = null;
														rs.close();
														rs = null;
														pstmt.close();
														pstmt = null;
														myCon.close();
														myCon = null;
														dw.remove();
														BaseLogger.log("3",userInfo,null,"Xml built in [" + (System.currentTimeMillis() - start) + "ms]");
														if("Taxtran".equals(objName))
														{
															bw.write("</Taxes>\n");
														}
														String moreRecordExists = "";

														// For a limit of 500 and 730 rows, NoOfRows holds
														// Display 500 out of 730 rows. Otherwise the element
														// is written empty.
														if(CommonConstants.MAX_BROW_ROW!= null && CommonConstants.MAX_BROW_ROW.length() > 0 && (count > Integer.parseInt(CommonConstants.MAX_BROW_ROW)) )
														{
															moreRecordExists = " Display "+ CommonConstants.MAX_BROW_ROW +" out of "+count+" rows ";
														}

														bw.write("<NoOfRows><![CDATA["+moreRecordExists+"]]></NoOfRows>\n");

														bw.write("</Header0>\n");
														bw.write("</group0>\n");
														bw.write("</DocumentRoot>\n");
										
														bw.flush();
														bw.close();
														finalizer();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :DB2XMLGenerator :createXML ==>\n" );
			e.printStackTrace();
			throw e;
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
				if(myCon != null)
				{	
					myCon.close();
					myCon = null;
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
				 throw e;
			}
		}
		// Only the generated name with .xml is returned, not the folder path. When anything above
		// throws, no name is returned and the exception reaches the caller after the finally
		// block.
		return fileName+".xml";
	}

	/**
	 *         Description :This method overriden to create xml of fileName +.xml.
	 *        @param objName  String object name for which xml has to be created
	 *        @param objContext  String object context of selected window
	 *        @param pageContext current page context
	 *        @param qryParam String containing query parameters value separated by ":"
	 *        @param qryParamType String containing query parameters value separated by ":"
	 *		  @param filterString for loading with filter condition
	 *        @param userInfoStr String  containing information related to context
	 *        @param globalFilterString String containing globalfilter string
	 *        @return returns a Stringfileanme .
	 */
	 
	public String createXML(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr, String globalFilterString) throws Exception
	{
	   // Delegates with isMaxBrowCheck set to true, so MAX_BROW_ROW applies.
	   return createXML(objName, objContext, pageContext, qryParam, qryParamType, filterString, userInfoStr, globalFilterString,true);
	}

	/**
	 * Writes the same file layout as the seven-argument createXML, with three additions. Rows can
	 * be limited to the range currentRowNum to uptoRowNum in the syntax of the connected database.
	 * A free-text globalFilterString is matched against each row's values before the row is
	 * written. isMaxBrowCheck can turn off the MAX_BROW_ROW limit. The user_audit_trail query
	 * rewrite is not applied here.
	 */
	public String createXML(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr, String globalFilterString,boolean isMaxBrowCheck) throws Exception
	{
		BaseLogger.log("2",null,null,"[DB2XMLGenerator]Creating xml file for \n globalFilterString :"+globalFilterString+": \n objName :"+objName+": \n"+"objContext :"+objContext+": \n"+"pageContext :"+pageContext+": \n"+"qryParam :"+qryParam+": \n"+"qryParamType :"+qryParamType+": \n"+"filterString :"+filterString+":");
		String fileName = null;
		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userInfo = null;
		ResultSet rs = null;
		try
		{
			// As in the seven-argument method, the lookups below call userInfo.getTransDB()
			// directly, so userInfoStr must not be empty. globalFilterString must not be null
			// either, since isDataExist and the row check call toUpperCase and trim on it.
			if(userInfoStr != null && userInfoStr.length() > 0)
			{
				userInfo = new UserInfoBean(userInfoStr);
			}
			BaseLogger.log("3",userInfo,null,"In DB2XMLGenerator createXML 682 this.objName["+this.objName+"] objName["+objName+"]");
			this.objName = this.objName != objName ? objName : this.objName;
			BaseLogger.log("3",userInfo,null,"In DB2XMLGenerator createXML 684 this.objName["+this.objName+"]");
			String key=objName+pageContext+objContext;
			BaseLogger.log("3",userInfo,null,"Key :["+key+"]");
							{
			 						DBAccessEJB dbAccessEJB = new DBAccessEJB();
									String condition = "TRAN_WINDOW = 'w_"+this.objName+"' ";
									String workFlowOpt = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WORKFLOW_OPT",condition,userInfo.getTransDB()));
									String workFlowInit = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WRKFLW_INIT",condition,userInfo.getTransDB()));
									String refSer = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","REF_SER",condition,userInfo.getTransDB()));
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() refSerL::[" + refSer + "]");
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() workFlowOpt::[" + workFlowOpt + "]");
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() workFlowInit::[" + workFlowInit + "]");
									String confirmCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_COL",condition,userInfo.getTransDB()));
									String confirmColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_VAL",condition,userInfo.getTransDB()));
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() confirmCol@@[" + confirmCol + "]");
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() confirmColVal@@[" + confirmColVal + "]");
									String cancelCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_COL",condition,userInfo.getTransDB()));
									String cancelColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_VAL",condition,userInfo.getTransDB()));
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() cancelCol@@[" + cancelCol + "]");
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXML() cancelColVal@@[" + cancelColVal + "]");
									if(objFormsDetailList != null && objFormsDetailList.size()> 0 && !objFormsDetailList.isEmpty())
									{
													  setObjFormInfoMap(objFormsDetailList);
								 	}
				
									String formName = "";
									if(objFormInfoMap != null && !objFormInfoMap.isEmpty())
									{
										   formName = getObjPropValue(objContext,"FORM_NAME");
									}
					
									DWFactory dws = new DWFactory(userInfo);
									DWObject dw =null;
					
									if(formName != null && formName.trim().length() > 0 && !("null".equalsIgnoreCase(formName)))
									{
										dw = dws.getDataWindow(objName,pageContext,objContext,formName);
									}
									else
									{
										dw = dws.getDataWindow(objName,pageContext,objContext);
									}
					
									pkColIdList = dw.getKeyList();
									colIdNameMap = dw.getColIDLogNameMap();
					
									database = CommonConstants.DB_NAME;
									colLogNameTypeMap = dw.getColIDLogNameMap();
									
									BaseLogger.log("3",userInfo,null,"getFormWisePkFldNameMap() - "+this.getFormWisePkFldNameMap());
                                                                        String pkFldNames = "";
									if( this.getFormWisePkFldNameMap() != null && this.getFormWisePkFldNameMap().containsKey( objContext ) )
									{
										pkFldNames = this.getFormWisePkFldNameMap().get( objContext );
									}
									BaseLogger.log("3",userInfo,null,"pkFldNames - ["+pkFldNames+"]");
									
									if(formName != null && formName.trim().length() > 0 && !("null".equalsIgnoreCase(formName)))
									{
									    dw = dws.getDataWindow(objName,(!("1".equals(objContext))&& pageContext.length() != 0)?"1":pageContext,formName);
									}
									else
									{
										dw = dws.getDataWindow(objName, (!("1".equals(objContext))&&pageContext.length() != 0)?"1":pageContext, objContext);
									}
	
									BaseLogger.log("3",userInfo,null,"dw.getTableToBeUpdated() - ["+dw.getTableToBeUpdated()+"]");
	
									// when this data window updates no table, take the table from context "2"
									String tableName = E12GenericUtility.checkNull( dw.getTableToBeUpdated() ).toUpperCase();
									// The table name is used only to qualify the sort columns of
									// the Oracle row-range query.
									if( tableName == null || tableName.trim().length() == 0 )
									{
										DWObject dwObj = null;
										if(formName != null && formName.trim().length() > 0 && !("null".equalsIgnoreCase(formName)))
										{
											dwObj = dws.getDataWindow( objName, "2", formName );
										}
										else
										{
											dwObj = dws.getDataWindow( objName, "2", objContext );
										}
										tableName = E12GenericUtility.checkNull( dwObj.getTableToBeUpdated() ).toUpperCase();
									}
				
									String basicQry = "";
									// A ranged read takes the data window's query through
									// getQueryString(true), and an unranged one through
									// getQueryString().
									if(uptoRowNum!=0)
										basicQry = dw.getQueryString(true).toUpperCase();
									else
										basicQry = dw.getQueryString().toUpperCase();
									String finalQuery = getUpdateQuery(basicQry,filterString);
				
									if(this.rowSecurityInfo != null)
										finalQuery = getRowSecurityQuery( finalQuery );
				
									// The ConnDriver is kept, not just the connection, because its
									// getDBName decides the row-range syntax and the column offset
									// when rows are read.
									ConnDriver con =new ConnDriver();
											String transDB = userInfo.getTransDB();
											myCon = con.getConnectDB(transDB);
									int domId;
									// With paging, domIDs continue from currentRowNum, so a page
									// starting at row 51 numbers its first record 51. Without
									// paging they start at 1.
									if(uptoRowNum!=0)
									{		 						
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator : createXML : Befour row number appending :\n"+finalQuery);
										finalQuery = getRowNumAppendQuery( finalQuery,currentRowNum,uptoRowNum,userInfo,tableName,con );
										domId = currentRowNum;
									}
									else
										domId = 1;
									
							 		
									BaseLogger.log("3",userInfo,null,"DB2XMLGenerator : createXML : Final Query :\n"+finalQuery);
									// the thread's id as well: lists shown at the same moment each write a file of their own
									fileName = System.currentTimeMillis() + "_" + Thread.currentThread().getId();
									File fileObj = new File(CommonConstants.JBOSSHOME+File.separator+"xmldatafiles"+File.separator+fileName+".xml");
									if(!fileObj.getParentFile().exists())
									{
											fileObj.getParentFile().mkdirs();
									}
									FileOutputStream fout = new FileOutputStream(fileObj);
									BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fout,(userInfo!= null ? userInfo.getCharEnc(): CommonConstants.ENCODING)));
									bw.write("<?xml version='1.0' encoding='"+(userInfo!= null ? userInfo.getCharEnc(): CommonConstants.ENCODING)+"'?>");
									bw.write("<DocumentRoot>\n");
									bw.write("<description>Datawindow Root</description>\n");
									bw.write("<group0>\n");
									bw.write("<description>Group0 description</description>\n");
									bw.write("<Header0>\n");
									bw.write("<description>Header0 members</description>\n");
									bw.flush();
									BaseLogger.log("3",userInfo,null,"Executing Query...........");
									long start = System.currentTimeMillis();
									E12GenericUtility genericUtility = new E12GenericUtility();
									pstmt = myCon.prepareStatement(finalQuery);
									qryParamType = ((qryParamType != null) && qryParamType.endsWith(":"))?  qryParamType:(qryParamType+":");
														qryParam = ((qryParam!=null) && qryParam.endsWith(":"))? qryParam:(qryParam+":");
													if (qryParam!=null && finalQuery.indexOf("?") != -1)
													{
															StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
															int pCount = 1;
															while(qryParamTokens.hasMoreTokens())
															{
																String testParam = qryParamTokens.nextToken(":");
																
																// Follows the same binding rules as the
																// seven-argument createXML, without the log lines.
																if (qryParamType!= null && qryParamType.length() > 1)
																{
																				String testParamType = qryParamType.substring(0, qryParamType.indexOf(":"));
																				if (testParamType.equalsIgnoreCase("DATETIME"))
																				{
																					if(isRCP)
																						testParam = genericUtility.getValidDateTimeString(testParam ,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
																					else
																						testParam = genericUtility.getValidDateTimeString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
																					pstmt.setTimestamp(pCount, Timestamp.valueOf(testParam));
																				}
																				else if (testParamType.equalsIgnoreCase("DATE"))
																				{
   				      											    if(database.equalsIgnoreCase("Oracle"))
   				      											    {
																					if(isRCP)
																						testParam = getValidDateString(testParam ,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
																					else
																						testParam = getValidDateString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
   				                                                                                            pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
   				      											    }
   				      											    else
   				      											    {
																					testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateTimeFormat(),genericUtility.getDBDateFormat());
   				      											       pstmt.setTimestamp(pCount,Timestamp.valueOf(testParam));
   				      											    
																					}
																				 }
   				
																				 else if (testParamType.equalsIgnoreCase("DECIMAL"))
																				 {
																								pstmt.setDouble(pCount, Double.parseDouble(testParam));
																				 }
																				 else
																				 {
																								pstmt.setString(pCount, testParam);
																				 }
																				 qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
															}
															else
															{
															    pstmt.setString(pCount, testParam);
															}
															pCount++;
						
												}
									}
									BaseLogger.log("3",userInfo,null,"Executing Query :"+finalQuery);
									rs = pstmt.executeQuery();
									BaseLogger.log("3",userInfo,null,"Executed Query in [" + (System.currentTimeMillis() - start) + "ms]");
									int pkSize = pkColIdList.size();
									int count = 0;
									String tagName = "Detail";
									if("Taxtran".equals(objName))
									{
										tagName = "Tax";
										bw.write("<Taxes status='N'>\n");
									}
							
									StringBuffer pkFieldValues = new StringBuffer("");
									StringBuffer pkFieldNames = new StringBuffer("");
							
									BaseLogger.log("3",userInfo,null,"Building XML from ResultSet ");
									start = System.currentTimeMillis();
									String dbDataFormat = genericUtility.getDBDateFormat();     
									String applDataFormat = genericUtility.getApplDateFormat();
									String dbDataTimeFormat = genericUtility.getDBDateTimeFormat();     
									String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
									ArrayList columnObjs = dw.getColumnsList();
									WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitorEJB = new WorkflowProcessInstanceMonitorEJB();
									Timestamp currDate;
									String data; 
									
									while(rs.next())
									{
										HashMap<String,String> fldValueMap = new HashMap<String,String>();
										StringBuffer fieldDataBuff  = new StringBuffer();
										StringBuffer detailBuff  = new StringBuffer();
										StringBuffer detailDataBuff  = new StringBuffer();
										boolean isExist = false;
										int startCount = 0;
										int columnObjSize = 0;
										// the MySQL row-limited query is read with a one column offset
										if((uptoRowNum != 0) && "mysql".equalsIgnoreCase(con.getDBName()))
										{		
											startCount = 0;
											columnObjSize = columnObjs.size();
										}
										else
										{	
										 	startCount = 1;
										 	columnObjSize = columnObjs.size()+1;
										 }
										// The loop follows one of three read patterns. Unranged
										// reads, and ranged reads on databases other than MySQL
										// and Oracle, run j from 1 and read result column j.
										// Ranged MySQL runs j from 0 and reads result column j+1.
										// Ranged Oracle runs j from 1 and reads column j+1,
										// because ROWNUM rn comes first in its wrapped query. For
										// three columns on ranged Oracle, result columns 2 to 4
										// are read against column list entries 0 to 2.
										for (int j = startCount;j < columnObjSize;j++)
										{
											
											data = null;
											Column colObj = null;
											if(startCount == 0)
											   colObj = (Column)columnObjs.get(j);
											 else
												colObj = (Column)columnObjs.get(j-1);
											// This is true for ranged MySQL, where j starts at 0,
											// and for ranged Oracle, where the rn column shifts
											// every column by one. Both read result column j+1.
											if(uptoRowNum!=0 && (startCount == 0 || "oracle".equalsIgnoreCase(con.getDBName())))
										        {
											    if( colObj.getColType().equalsIgnoreCase("DATETIME"))
											    {	
											   		currDate = rs.getTimestamp(j+1);
												 	data =  (currDate != null? genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat): null); 
											 	}
											 	else
												if( colObj.getColType().equalsIgnoreCase("DATE"))
												{	
										     	       	   Date currDateVal = rs.getDate(j+1);
													    data =  (currDateVal != null? genericUtility.getValidDateString(currDateVal.toString(),dbDataFormat,applDataFormat): null); 
											 	}
											        else
												if( colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
												{	
											               currDate = rs.getTimestamp(j+1);
												       if(currDate != null)
												       {
												              data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat); 
												       }
												}
												else
												if( colObj.getColType().equalsIgnoreCase("TIME"))
												{	
											               currDate = rs.getTimestamp(j+1);
												       if(currDate != null)
												       {
												          	data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat());
												       }
												}
												else
												{
												    data = rs.getString(j+1);
												 }
											}
									else
											{
											 	if( colObj.getColType().equalsIgnoreCase("DATETIME"))
											     	{	
												     	currDate = rs.getTimestamp(j);
												     	data =  (currDate != null? genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat): null); 
											    }
											        else
												if( colObj.getColType().equalsIgnoreCase("DATE"))
												{	
												  	Date currDateVal = rs.getDate(j);
													   data =  (currDateVal != null? genericUtility.getValidDateString(currDateVal.toString(),dbDataFormat,applDataFormat): null); 
						    					}
						    					else
												if( colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
												{	
												  	currDate = rs.getTimestamp(j);
									         			if(currDate != null)
												 	{
														data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat); 
												        }
											        }
						    					 	else
												if( colObj.getColType().equalsIgnoreCase("TIME"))
												{	
												 	currDate = rs.getTimestamp(j);
													if(currDate != null)
												 	{
												      data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat()); 
												        }
												}
												else
												{
												   data = rs.getString(j);
												 }
											}
													    
											if (data == null)
											{
						
														data = "";
											}
											
											// Key positions and names in the data window count
											// from 1, so ranged MySQL looks up j+1 while the other
											// cases use j. On ranged Oracle, j already matches the
											// data window position even though the result column
											// is j+1.
											if (pkSize != 0)
											{  
												if((uptoRowNum != 0) && "mysql".equalsIgnoreCase(con.getDBName()))
												{
													if(pkColIdList.contains(new Integer(j+1)))
													{
													   pkFieldValues.append(data+COLUMN_SEPARATOR);
													   pkFieldNames.append(((String)colIdNameMap.get(new Integer(j+1)))+COLUMN_SEPARATOR);
												        }
									 				}
									  			else
												if(pkColIdList.contains(new Integer(j)))
												{
												   pkFieldValues.append(data+COLUMN_SEPARATOR);
												   pkFieldNames.append(((String)colIdNameMap.get(new Integer(j)))+COLUMN_SEPARATOR);
											        }
									
											}
										  	if( colObj.getColType().equalsIgnoreCase("XMLType") )
											{
							
											 	if((uptoRowNum != 0) && "mysql".equalsIgnoreCase(con.getDBName()))
											 	{	
													fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j+1 ) )) +">"+data+"</"+((String)colIdNameMap.get(new Integer(j+1 ) )) +">"+"\n");
												}
											else{
												        				fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j ) )) +">"+data+"</"+((String)colIdNameMap.get(new Integer(j ) )) +">"+"\n");
												}
											}
											else 
										{
							
											  if((uptoRowNum != 0) && "mysql".equalsIgnoreCase(con.getDBName()))
											  {	
													fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j+1 ) )) +"><![CDATA["+data+"]]></"+((String)colIdNameMap.get(new Integer(j+1 ) )) +">"+"\n");		
												}
								    			else
												{
													fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j ) )) +"><![CDATA["+data+"]]></"+((String)colIdNameMap.get(new Integer(j ) )) +">"+"\n");		
												}
											}
											
											// Trimming happens after the element is written, so
											// the XML keeps the original spacing while the filter
											// text and the value map use single-spaced values.
											// Confirm, cancel and override key values are
											// therefore compared in trimmed form.
											data = dataTrim(data);
											// The row's values joined with COLUMN_SEPARATOR, as in
											// X01:ACME LTD:5:, form the text that isDataExist
											// searches.
											detailDataBuff.append(data+COLUMN_SEPARATOR);
											
											if((uptoRowNum != 0) && "mysql".equalsIgnoreCase(con.getDBName()))
												fldValueMap.put(((String)colIdNameMap.get(new Integer(j+1 ) )),data);
											else
												fldValueMap.put(((String)colIdNameMap.get(new Integer(j ) )),data);
										}
						
										if((workFlowOpt.length()>0) && (workFlowInit.length()>0) && !("0".equals(workFlowOpt)))
										{
											if((confirmCol.length()>0) && (confirmColVal.length()>0) && (confirmColVal.equals(fldValueMap.get(confirmCol))))
											{
											}
											else if((cancelCol.length()>0) && (cancelColVal.length()>0) && (cancelColVal.equals(fldValueMap.get(cancelCol))))
											{
											}
											else
											{
												System.out.println("DB2XMLGenerator.createXML() in if of getting workflow_status");
												String refId = pkFieldValues.toString();
												int lastIndexOfColon = refId.lastIndexOf(COLUMN_SEPARATOR);
												// A trailing separator is recognised by comparing
												// its index with the text length minus the separator
												// length.
												if (lastIndexOfColon > -1 && (lastIndexOfColon == refId.length()-COLUMN_SEPARATOR.length()))
												{
													refId  = E12GenericUtility.checkNull(refId.substring(0 , lastIndexOfColon));
												}
												String workflowStatus = workflowProcessInstanceMonitorEJB.getProcessStatus( workFlowInit, objName, refSer, refId,myCon );
												fieldDataBuff.append("<workflow_status><![CDATA["+workflowStatus+"]]></workflow_status>\n");
											}
										}
			
										
										fieldDataBuff.append("</"+tagName+objContext+">\n");
									
									
										String pkFieldValue = "";
										String pkFieldName = "";
										if( E12GenericUtility.checkNull( pkFldNames ).length() > 0 )
										{
											String pkFldNamesArr[] = pkFldNames.split( COLUMN_SEPARATOR );
											for( int i = 0; i < pkFldNamesArr.length; i++ )
											{
												pkFieldValue = pkFieldValue + fldValueMap.get( pkFldNamesArr[i] ) + COLUMN_SEPARATOR;
												pkFieldName = pkFieldName + pkFldNamesArr[i] + COLUMN_SEPARATOR;
											}
											BaseLogger.log("3",userInfo,null,"pkFieldValue - ["+pkFieldValue+"]");
											pkFieldValues = new StringBuffer("");
											pkFieldNames = new StringBuffer("");
											pkFieldValues.append( pkFieldValue );
											pkFieldNames.append( pkFieldName );
										}
										
										
										
										if(pkFieldValues.toString().endsWith(COLUMN_SEPARATOR))
										{
										    pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-COLUMN_SEPARATOR.length());
										}
										
										// A row is written only when the global filter is empty or
										// matches. Rows filtered out are not counted toward
										// MAX_BROW_ROW and take no domID.
										isExist = isDataExist(detailDataBuff.toString(),globalFilterString);
										if(isExist || (globalFilterString.trim().length() == 0))
										{
											// With isMaxBrowCheck false, every matching row is
											// written, count stays 0 and NoOfRows is written
											// empty.
											if(CommonConstants.MAX_BROW_ROW!= null && CommonConstants.MAX_BROW_ROW.length() > 0 && isMaxBrowCheck)
											{
												count++;
												if(count <= Integer.parseInt(CommonConstants.MAX_BROW_ROW))
												{
													detailBuff.append("<"+tagName+objContext+" dbID='" + pkFieldValues.toString() + "' "+"domID='"+(domId++)+"' "+"objName='"+objName+"' "+"objContext='"+objContext+"'"+">"+"\n");
													detailBuff.append("<attribute pkNames='" +pkFieldNames.toString() +"' status='O' updateFlag='N' selected='N' />"+"\n");
													detailBuff.append(fieldDataBuff.toString());
													bw.write(detailBuff.toString());
													bw.flush();
												}
											}
											else
											{	
												detailBuff.append("<"+tagName+objContext+" dbID='" + pkFieldValues.toString() + "' "+"domID='"+(domId++)+"' "+"objName='"+objName+"' "+"objContext='"+objContext+"'"+">"+"\n");
												detailBuff.append("<attribute pkNames='" +pkFieldNames.toString() +"' status='O' updateFlag='N' selected='N' />"+"\n");
												detailBuff.append(fieldDataBuff.toString());
												bw.write(detailBuff.toString());
												bw.flush();
											}
										}
										// The key buffers are reset for every row read, whether it
										// was written or not.
										pkFieldValues = new StringBuffer("");
										pkFieldNames = new StringBuffer("");
										
									}
									workflowProcessInstanceMonitorEJB=null;
										
										BaseLogger.log("3",userInfo,null,"Xml built in [" + (System.currentTimeMillis() - start) + "ms]");										
										
										String moreRecordExists = "";

										// This is the same summary as in createXML, produced only
										// when isMaxBrowCheck is true.
										if(CommonConstants.MAX_BROW_ROW!= null && CommonConstants.MAX_BROW_ROW.length() > 0 && (count > Integer.parseInt(CommonConstants.MAX_BROW_ROW)) && isMaxBrowCheck)
										{
											moreRecordExists = " Display "+ CommonConstants.MAX_BROW_ROW +" out of "+count+" rows ";
										}
										if("Taxtran".equals(objName))
										{
											bw.write("</Taxes>\n");
										}
										bw.write("<NoOfRows><![CDATA["+moreRecordExists+"]]></NoOfRows>\n");

										bw.write("</Header0>\n");
										bw.write("</group0>\n");
										bw.write("</DocumentRoot>\n");
										bw.flush();
										bw.close();
										// Only the result set is closed here; the finally block
										// closes the statement and the connection.
										rs.close();
										rs = null;
										
										finalizer();
		
			
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :DB2XMLGenerator :createXML ==>\n" );
			e.printStackTrace();
			throw e;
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
				if(myCon != null)
				{	
					myCon.close();
					myCon = null;
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
 			   throw e;
			}
		}
		return fileName+".xml";
	}

 	/**
	Description :This method used to modify the generated query.
	@param sqlQry String which is the complete sql query
	@param filterString String containing filter condition
	@return modified Sql query String
	 */

	private String getUpdateQuery(String sqlQry,String filterString) throws Exception
{
		try
		{
												// The filter is joined to the query in one of these
												// ways. A null or empty filter leaves the query
												// unchanged. A query without ' WHERE ' gets one
												// appended, and a leading AND or OR of the filter is
												// dropped. When a WHERE is present, a filter
												// starting with AND or OR goes before GROUP BY, else
												// before ORDER BY, else at the end. Any other filter
												// is added with AND at the end.
												boolean isWhereClause = false;
												if(filterString != null && filterString.length() > 0 )
												{
														isWhereClause = true;
														// The search runs on the upper-cased query and needs
														// spaces around WHERE, so a WHERE at the very end of
														// the text or next to a bracket is not found.
														if(sqlQry.toUpperCase().indexOf(" WHERE ") == -1){
																sqlQry += " WHERE ";
																isWhereClause = false;
														}
														if(isWhereClause && (filterString.toUpperCase().startsWith("AND ") ||  filterString.toUpperCase().startsWith("OR ") ))
														{
																// Splitting on GROUP and re-joining puts the
																// upper-cased filter before each piece that starts
																// with BY. SELECT A FROM T WHERE B = 1 GROUP BY A
																// with AND C = 2 becomes SELECT A FROM T WHERE B = 1
																// AND C = 2 GROUP BY A. The ORDER branch works the
																// same way when no GROUP is present.
																if(sqlQry.contains(" GROUP "))
																{
																	 String st[] = sqlQry.split("GROUP ");
																		String stringQry = "";
																		for(String retval1 : st){
																			  if(retval1 != null && retval1.trim().startsWith("BY "))
																			  {
																						retval1 = filterString.toUpperCase()+	" GROUP " +retval1;
																			  }
																		stringQry = stringQry+retval1;
																		}
																	 sqlQry = stringQry;
																}
																else if(sqlQry.contains(" ORDER "))
																{
																	String st[] = sqlQry.split("ORDER ");
																		String stringQry = "";
																		for( String retval2 : st)
																		{
																			  if( retval2 != null && retval2.trim().startsWith("BY "))
																			  {
																						retval2 = filterString.toUpperCase()+" ORDER " +retval2;
																			  }
																			  stringQry = stringQry + retval2;
																		}
																	  sqlQry = stringQry;
																}
																else
																{
																		sqlQry += " " + filterString;
																}
														}
														else if(isWhereClause == false && (filterString.toUpperCase().startsWith("AND ") || filterString.toUpperCase().startsWith("OR ")))
														{
																// The leading AND or OR is cut after the appended
																// WHERE. SELECT A FROM T with AND X = 1 becomes
																// SELECT A FROM T WHERE  X = 1, with two spaces.
																int index = filterString.toUpperCase().startsWith("AND ") ? (filterString.toUpperCase().indexOf("AND") + 3 ) : (filterString.toUpperCase().indexOf("OR") + 2);
																sqlQry += filterString.substring(index);
														}
														else
														{
																// A filter without a leading AND or OR is joined
																// with AND when the query had a WHERE, or placed
																// straight after the appended WHERE otherwise.
																// Unlike the prefixed case, it keeps its original
																// letter case.
																if(isWhereClause)
																{
																		sqlQry += " AND "+ filterString;
																}else{ 
																		sqlQry += filterString;
																}
														}
												}

												return sqlQry;
				}
		catch(Exception e)
		{
				BaseLogger.log("0",null,null,"[DB2XMLGenerator]:getUpdateQuery :Error:"+e.getMessage());
				throw e;
		}
	}

	/**
	 * Parses with the source format and formats with the target format. Input longer than 11
	 * characters is parsed with HH:mm:ss added to the source pattern, so a trailing time is
	 * accepted; shorter input uses the pattern as given. Parse failures are logged and rethrown as
	 * ITMException.
	 */
	private String getValidDateString(String dateStr,String sourceDateFormat,String targetDateFormat) throws ITMException
	{
		java.util.Date date = null;
		String retDateStr = "";
        	try
	        {
	        	if(sourceDateFormat.indexOf("/") != -1)
	        	{
					dateStr.replace('/','-');
	        	}
				else if(sourceDateFormat.indexOf(".") != -1)
	        	{
				   dateStr.replace('.','-');
        		}			
	            date = new SimpleDateFormat(sourceDateFormat+(dateStr.length()>11? " HH:mm:ss" : "")).parse(dateStr);
	            SimpleDateFormat sdfOutput = new SimpleDateFormat(targetDateFormat);
	            retDateStr = sdfOutput.format(date);
	        }
	        catch(Exception e)
	       	{
	       	  BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :getValidDateString :==>"+e.getMessage());
	          throw new ITMException(e);
	       	}
	        return retDateStr;
	}

	/**
	 * Each create method calls this after its output is complete; its body is empty.
	 */
	public void finalizer() throws Exception
	{
	}


	/**
	 * Holds the tables named in rowSecurityInfo, other than ACC_FILT, as readRowSecurity adds
	 * them. Entries stay for later queries built by the same instance, and buildFrom adds each one
	 * that is not already in the FROM list.
	 */
	ArrayList selectedTables = new ArrayList();
	/**
	 * Maps a table name, or ACC_FILT, to a SQL condition. While it is null, no row security is
	 * applied.
	 */
	HashMap  rowSecurityInfo = null;

	/**
	 * Once a map is set, row security is applied by every create method except
	 * createAuditTrailXMLDataStr.
	 */
	public void setRowSecurityInfo( HashMap rowSecurityInfo )
	{
		this.rowSecurityInfo = rowSecurityInfo;
	}

	/**
	 * Splits the query into select list, FROM part, WHERE part and ORDER BY, adds the row-security
	 * tables to FROM and joins the conditions to WHERE with AND. SELECT A FROM T WHERE B = 1 ORDER
	 * BY A with U mapped to U.X = T.X becomes SELECT A FROM  T ,U  WHERE ( B = 1 ) AND (U.X = T.X)
	 * ORDER BY A. The query must contain ' FROM ', or the substring call fails.
	 */
	public String getRowSecurityQuery(String query) throws Exception
	{
		 try
		{
				String orderByPart = null;
				// ORDER BY is set aside first, so the security conditions land before it; it is
				// re-added at the end.
				if( query != null && query.contains( " ORDER BY " ) )
				{
					orderByPart = query.substring( query.indexOf("ORDER BY"), query.length() );
					query = query.substring( 0, query.indexOf("ORDER BY") );
				}
				// fromIndex points at the space before FROM and whereIndex at the W, so the
				// offsets of 5 keep a leading space in both pieces.
				int fromIndex = query.toUpperCase().indexOf(" FROM ");
				int whereIndex = query.indexOf("WHERE ");
				StringBuffer finalQuery = new StringBuffer();
				String selectPart = query.substring(0, fromIndex);
				BaseLogger.log("3",null,null,"selectPart :[" + selectPart + "]");
				// readRowSecurity runs in this declaration, before buildFrom below, because it is
				// what fills selectedTables.
				String fromPart = null,wherePart = null, rowSecurityWhere = readRowSecurity();
				String joinPredicates = null;
				if (whereIndex != -1)
				{
						fromPart = query.substring(fromIndex + 5, whereIndex);
						wherePart = query.substring(whereIndex + 5);
				}
				else
				{
						fromPart = query.substring(fromIndex + 5);
				}
				fromPart = buildFrom(fromPart);
				wherePart = buildWhere(wherePart, rowSecurityWhere, joinPredicates);
				finalQuery.append(selectPart);
				finalQuery.append(fromPart);
				if (wherePart != null)
				{
				finalQuery.append(wherePart);
				}
				if( orderByPart != null )
				{
					finalQuery.append( " " + orderByPart );
				}
				
				return finalQuery.toString();
		} catch (Exception e)
		{
				e.printStackTrace();
				throw e;
		}
	}
	
	/**
	 * Joins all conditions with AND and wraps them in brackets, as in (A.X = 1 AND B.Y = 2). The
	 * order follows HashMap iteration and is not fixed. Returns null when the map is null or
	 * empty.
	 */
	private String readRowSecurity() throws Exception
	{
		try
		{
			StringBuffer securityBuffer = new StringBuffer();
			if(rowSecurityInfo != null)
			{
				Iterator iter = rowSecurityInfo.keySet().iterator();
				String tableName = "";
				while(iter.hasNext()) {
					tableName = (String)iter.next();
					securityBuffer.append(rowSecurityInfo.get(tableName)+" AND ");
					// ACC_FILT contributes a condition but no table.
					if(!"ACC_FILT".equals(tableName))
					{
						if(!(selectedTables.contains(tableName.trim())))
							selectedTables.add(tableName.trim());
					}	
				}
			}
			if(securityBuffer != null && securityBuffer.length() > 0)
			{
				// The final AND is replaced with a space, then the whole text is trimmed and
				// bracketed.
				int index = securityBuffer.toString().lastIndexOf(" AND ");
				if(index != -1)
				{
					securityBuffer.replace(index, index + 5, " ");
				}
				return "(" + securityBuffer.toString().trim() + ")";
			} 
			return null;	
		} catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Reads the first word of each comma-separated FROM entry as the table name, dropping any
	 * alias, and appends each selectedTables entry not among them. For ITEM I, STOCK S with STOCK
	 * and PRICE selected, only PRICE is added.
	 */
	private String buildFrom(String fromPart) throws Exception
	{
		StringBuffer fromBuffer = new StringBuffer();
		try
		{
			
			StringTokenizer st = new StringTokenizer(fromPart,","); 
			ArrayList existingTables = new ArrayList();
			String currToken = "";
			while(st.hasMoreTokens())
			{
				currToken = st.nextToken().trim();
				if(currToken.indexOf(" ") != -1)
				{	
					currToken = currToken.substring(0,currToken.indexOf(" "));
				}	
				existingTables.add(currToken.toUpperCase());	
			}
			String tableName = null;
			for(int ctr = 0; ctr < selectedTables.size();ctr++)
			{
				tableName = (String)selectedTables.get(ctr);
				tableName = tableName.toUpperCase();
				tableName = tableName != null ? tableName.trim() : tableName;
				if(!existingTables.contains(tableName))
				{
					fromBuffer.append(tableName + ",");
				}
			}
			if(fromBuffer != null && fromBuffer.length() > 0)
			{
				int index = fromBuffer.toString().lastIndexOf(',');
				if(index != -1)
				{
					fromBuffer.replace(index, index + 1, " ");
				}
				// The separating comma goes between the original FROM text and the added tables,
				// and the last added table's comma is replaced with a space.
				return " FROM " + fromPart + "," + fromBuffer.toString();
			}
			return " FROM " + fromPart;	
		} catch (Exception e)
		{
			throw e;
		}
	}


	
	/**
	 * Rebuilds the WHERE clause in this order: the query's own conditions up to GROUP BY, then the
	 * bracketed row security, then joinPredicates, then the GROUP BY tail, so added conditions
	 * stay before grouping. getRowSecurityQuery passes joinPredicates as null. With no existing
	 * WHERE and no row security the result is empty text, which is appended as is.
	 */
	private String buildWhere(String wherePart, String rowSecurityWhere, String joinPredicates) throws Exception
	{
		StringBuffer whereBuf = new StringBuffer();
		String groupPart = null;
		int groupIndex = -1;
		boolean isExist = false;
		try
		{
			if (wherePart != null)
			{
				isExist = true;
				whereBuf.append(" WHERE ");
				// GROUP BY is searched for, with surrounding spaces, in the WHERE text only.
				groupIndex = wherePart.indexOf(" GROUP BY ");
				if (groupIndex != -1)
				{
					whereBuf.append(wherePart.substring(0, groupIndex));
				}
				else
				{
					BaseLogger.log("3",null,null,"\n\n\n\t\t GROUP BY  CLAUSE NOT FOUND ..");
					whereBuf.append(wherePart);
				}
			}
			if (rowSecurityWhere != null)
			{
				if (!isExist)
				{
					whereBuf.append(" WHERE ");
				}
				else
				{
					// the query's own conditions are bracketed, so that the row security binds to all their OR branches
					whereBuf.insert(" WHERE ".length(), "(");
					whereBuf.append(")");
					whereBuf.append(" AND ");
				}
				whereBuf.append(rowSecurityWhere);
			}
			if (joinPredicates != null)
			{
				if (!isExist)
				{
					whereBuf.append(" WHERE ");
				}
				else
				{
					whereBuf.append(" AND ");
				}
				whereBuf.append(joinPredicates);
			}
			// The GROUP BY tail, including anything after it, is re-attached after all added
			// conditions.
			if (groupIndex != -1)
			{
				whereBuf.append(wherePart.substring(groupIndex));
			}
			return whereBuf.toString();
		} catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Reads the text of the first DISP_DATE_FORMAT element in setting/DateFormat.xml under
	 * CommonConstants.APPLICATION_CONTEXT. A missing file or element fails and is rethrown as
	 * ITMException. The binding code calls the E12GenericUtility method of the same name, not this
	 * one.
	 */
	private String getDispDateFormat() throws ITMException ,Exception
	{
		String dateFormatStr = null;
        	try
        	{
        		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                  	DocumentBuilder db = dbf.newDocumentBuilder();
                  	Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT+File.separator+"setting"+File.separator+"DateFormat.xml");
                  	NodeList nlDateFormat = doc.getElementsByTagName("DISP_DATE_FORMAT");
                  	Node ndDateFormat = nlDateFormat.item(0);

                  	dateFormatStr = ndDateFormat.getFirstChild().getNodeValue();
        	}
        	catch(Exception e)
            	{
            		BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :getDispDateFormat :==>\n"+e);
              		throw new ITMException(e);
            	}
        	return dateFormatStr;
	}
	
	
	/**
	 * Must be set before a create call to change how date parameters are read.
	 */
	public void setRCP(boolean isRCP)
	{
		this.isRCP = isRCP;
	
	}

	/**
	 * Returns the list filled by the latest createDataMap call, or null before the first.
	 */
	public ArrayList getpkDetaiList(){
		return pkDetaiList;
	}

	/**
	 * A case-insensitive substring test on a row's joined values. For X01:ACME LTD:5:, the filter
	 * acme and 5 matches but acme and 7 does not. An empty filter returns false, and the caller
	 * accepts every row in that case. Exceptions are logged and give false.
	 */
	public boolean isDataExist(String data, String filterStr)
	{
		data = data.toUpperCase();
		filterStr = filterStr.toUpperCase();
		boolean isExist = false;
    	try{
    		
    			if(filterStr != null && filterStr.length() > 0)
	  		{
	  			// A filter containing AND is split on ' AND ' and every part must occur. Otherwise
	  			// a filter containing OR is split on ' OR ' and any one part is enough; otherwise
	  			// the whole filter must occur. AND is looked for anywhere, so a word such as BRAND
	  			// also enters this branch; the split then gives one part, and the whole filter
	  			// must occur, as in the plain case.
	  			if(filterStr.indexOf("AND") != -1)
	  			{
	  				String andStringArray[] = filterStr.split(" AND ") ;
	  				for(int cnt=0; cnt<andStringArray.length; cnt++)
	  				{
	  					if(data.indexOf(andStringArray[cnt].trim()) != -1)
	  					    isExist = true;
	  					else
	  					{
	  						isExist = false;
	  						break;
	  					}
	  				}
	  			}
	  			else if(filterStr.indexOf("OR") != -1)
	  			{
	  				String orStringArray[] = filterStr.split(" OR ") ; 
	  				for(int cnt=0; cnt<orStringArray.length; cnt++)
	  				{
	  					if(data.indexOf(orStringArray[cnt].trim()) != -1)
	  					{	
	  						isExist = true;
	  						break;
	  					}
	  					else
	  						isExist = false;
	  				}
	  			}		
	  			else
	  			{
	  				if(data.indexOf(filterStr.trim()) != -1)
 	  					isExist = true;
	  			}	
	  		}
    	 }	
	  	catch(Exception e)
    	{
    				BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :isDataExist :==>\n"+e);
    				e.printStackTrace();
    	}		
    		
   	return isExist;
}
	
	/**
	 * Collapses runs of spaces to one and trims the ends, so '  A   B ' becomes 'A B'; a value
	 * without inner spaces is only trimmed. Callers pass non-null values; a null would fail at the
	 * final trim.
	 */
	private String dataTrim(String data)
	{
		String trimData = "";
    	try
    	{
    		    if(data != null && data.length() > 0 && data.trim().indexOf(" ") != -1)
    		    {	
  		    	String andStringArray[] = data.split(" ") ;
  		    	for(int cnt=0; cnt<andStringArray.length; cnt++)
  		    	{
  		    		if(andStringArray[cnt] != null && andStringArray[cnt].length() > 0)
  		    			trimData += " "+ andStringArray[cnt].trim();
  		    	}
    		    }	
  		    else
  		    {	
    		    	trimData = data;
  		    }
  		}	
	  	catch(Exception e)
    	{
    		BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :dataTrim :==>\n"+e);
		 	e.printStackTrace();
    	}		
    		
   	return trimData.trim();
	}
		
	/**
	 * Logs a column's type, logical name and display name at level 3; a null column logs nothing.
	 */
	private void printColObj(Column colObj)
	{
		if(colObj != null)
		{
		BaseLogger.log("3",null,null,"@printColObj Column ColType["+colObj.getColType()+"]");
		BaseLogger.log("3",null,null,"@printColObj Column LogicalName["+colObj.getLogicalName()+"]");
		BaseLogger.log("3",null,null,"@printColObj Column DisplayName["+colObj.getDisplayName()+"]");
	    }
		
	}	

	/**
	 * Runs the data window query and returns a TreeMap from each row's key string to the XML of
	 * all rows with that key, joined in result order; keys sort as strings. Nothing is written to
	 * disk. Records are tagged recordTagName plus the context, or have no wrapping tags when
	 * recordTagName is empty.
	 */
	public TreeMap createDataMap(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString,String recordTagName, String userInfostr) throws Exception
	{

		TreeMap dataMap = new TreeMap();
		HashMap domIdCtrMap = new HashMap();
		Connection myCon = null;
		// pkDetaiList is replaced on every call, so it holds only the keys of the latest result.
		pkDetaiList  = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		UserInfoBean userInfo = null;
		String pkValuesStr = null; 
		try
		{
			if(userInfostr != null && userInfostr.length() > 0)
			{
				userInfo = new UserInfoBean(userInfostr);
			}
			E12GenericUtility genericUtility = new E12GenericUtility();
			BaseLogger.log("3",null,null,"In DB2XMLGenerator createXML 2115 this.objName["+this.objName+"] objName["+objName+"]");
			this.objName = this.objName != objName ? objName : this.objName;
			BaseLogger.log("3",null,null,"In DB2XMLGenerator createXML 2117 this.objName["+this.objName+"] objName["+objName+"]");
			String key=objName+pageContext+objContext;
			BaseLogger.log("3",null,null,"Key :["+key+"]");
				
				long metadataTime = System.currentTimeMillis();
				DWFactory dws = new DWFactory(userInfo);
				DWObject dw =null;
								
				BaseLogger.log("3",null,null,"getFormWisePkFldNameMap() - "+this.getFormWisePkFldNameMap());
				String pkFldNames = "";
				if( this.getFormWisePkFldNameMap() != null && this.getFormWisePkFldNameMap().containsKey( objContext ) )
				{
					pkFldNames = this.getFormWisePkFldNameMap().get( objContext );
				}
				BaseLogger.log("3",null,null,"pkFldNames - ["+pkFldNames+"]");
				
				if(objFormsDetailList != null && objFormsDetailList.size()> 0 && !objFormsDetailList.isEmpty())
				{
		   			setObjFormInfoMap(objFormsDetailList);
				}
				BaseLogger.log("3",null,null,"createXML >> this.objFormInfoMap ::" + objFormInfoMap);
				// getFormName falls back to objContext when no form name is stored, and the data
				// window is loaded by one concatenated name. For objName item, objContext 2,
				// pageContext 3 and no stored form name, the name is item12.
				String formName = getFormName( objContext );
				dw = dws.getDataWindow(objName + ((!("1".equals(objContext))&&pageContext.length() != 0)?
						 "1":pageContext) + formName);
				 
				 String basicQry = dw.getQueryString().toUpperCase();

				 metadataTime = System.currentTimeMillis() - metadataTime;

			database = CommonConstants.DB_NAME;
			String dbName = CommonConstants.DB_NAME;
			pkColIdList = dw.getKeyList();
			ArrayList pkColumnIdList = dw.getKeyList();
			int pkSize = pkColumnIdList.size();
			colIdNameMap = dw.getColIDLogNameMap();
			HashMap columnIdNameMap = dw.getColIDLogNameMap();
			// The number of columns read per row is the size of the column-name map, while types
			// come from the column list at the same index, so both must describe the same columns.
			int noOfCols = columnIdNameMap.size();
			int domId = 1;
			String dbDataFormat = genericUtility.getDBDateFormat();     
			String applDataFormat = genericUtility.getApplDateFormat();
			String finalQuery = getUpdateQuery(basicQry,filterString);
			String dispDataFormat = genericUtility.getDispDateFormat();
			String dispDataTimeFormat = genericUtility.getDispDateTimeFormat();
			String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
			String dbDateTimeFormat = genericUtility.getDBDateTimeFormat();
			
			if(this.rowSecurityInfo != null)
				finalQuery = getRowSecurityQuery( finalQuery );
				
			String transDB = userInfo.getTransDB();
			// userInfo.getTransDB() is called directly, so userInfostr must not be empty.
			Connection myConn = new ConnDriver().getConnectDB(transDB);
			myCon = myConn;
			
			BaseLogger.log("3",null,null,"Executing Query...........");
			long queryExecutionTime = System.currentTimeMillis();
			pstmt = myCon.prepareStatement(finalQuery);
			qryParamType = ((qryParamType != null) && qryParamType.endsWith(":"))?  qryParamType:(qryParamType+":");
			qryParam = ((qryParam!=null) && qryParam.endsWith(":"))? qryParam:(qryParam+":");
			if (qryParam!=null && finalQuery.indexOf("?") != -1)
			{
				StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
				int pCount = 1;
				while(qryParamTokens.hasMoreTokens())
				{
					String testParam = qryParamTokens.nextToken(":");
					// Once the type list is used up it is empty, the type is empty text and the
					// value is bound as a string.
					if (qryParamType!= null)
					{
						String testParamType = "";
						if(qryParamType.contains(":"))
						    testParamType = qryParamType.substring(0, qryParamType.indexOf(":"));
						else
						    testParamType = qryParamType;
						if (testParamType.equalsIgnoreCase("DATETIME"))
						{
							if(isRCP)
								testParam = genericUtility.getValidDateTimeString(testParam ,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
							else
							    testParam = genericUtility.getValidDateTimeString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							pstmt.setTimestamp(pCount,Timestamp.valueOf(testParam));
						}
						else if (testParamType.equalsIgnoreCase("DATE"))
						{
						if(dbName.equalsIgnoreCase("Oracle"))
						{
								if(isRCP)
										testParam = getValidDateString(testParam ,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
								else
									testParam = getValidDateString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							   pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
						}
						else
						{
					         	testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateTimeFormat(),genericUtility.getDBDateFormat());
							   pstmt.setTimestamp(pCount,Timestamp.valueOf(testParam));
						}
					        }
 						 else if (testParamType.equalsIgnoreCase("DECIMAL"))
						 {
										pstmt.setDouble(pCount, Double.parseDouble(testParam));
						 }
						 else
						 {
												pstmt.setString(pCount, testParam);
						 }
					 	qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
					}
					else
					{
					    pstmt.setString(pCount, testParam);
					}
					pCount++;
			    }
			}
			BaseLogger.log("3",null,null,"Executing Query :"+finalQuery);
			rs = pstmt.executeQuery();
			queryExecutionTime = System.currentTimeMillis() - queryExecutionTime;
			
			
			ResultSetMetaData rsmdata = rs.getMetaData();
			int noOfColumns = rsmdata.getColumnCount();
			ArrayList colTypeList = new ArrayList();
			for(int j = 1;j <= noOfColumns; j++)
			{
				colTypeList.add(new Integer(rsmdata.getColumnType(j)));
			}
			StringBuffer pkFieldValues = new StringBuffer("");
			StringBuffer pkFieldNames = new StringBuffer("");
			long dataMapBuiltTime = System.currentTimeMillis();
			ArrayList columnObjs = dw.getColumnsList();
			while(rs.next())
			{
				HashMap<String,String> fldValueMap = new HashMap<String,String>();
				StringBuffer fieldDataBuff  = new StringBuffer();
				StringBuffer detailBuff  = new StringBuffer();
				for (int j = 1;j <= noOfCols;j++)
				{
					String  data = null;
					Column colObj = (Column)columnObjs.get(j-1);
					if( colObj.getColType().equalsIgnoreCase("DATETIME"))
				    	{	
						 Timestamp currDate = rs.getTimestamp(j);
						 // A DATETIME value here is formatted straight from the Timestamp with the
						 // application date-time format, without the database format step used in
						 // createXML.
						 data =  (currDate != null? genericUtility.getValidDateTimeString(currDate,applDateTimeFormat): null); 
						 
				   	}
						 else if( colObj.getColType().equalsIgnoreCase("DATE"))
						 {	
							Date currDate = rs.getDate(j);
							data =  (currDate != null? genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat): null); 
				  	    }
					    else if( colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
				    		{	
				    			Timestamp currDate = rs.getTimestamp(j);
			     			if(currDate != null)
	         					{
    					    		data =  (currDate != null? genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat): null); 
				   			}
			   			}
			   				else if( colObj.getColType().equalsIgnoreCase("TIME"))
			   				{	
			   					Timestamp currDate = rs.getTimestamp(j);
			   	     				if(currDate != null)
			   					{
								data =  (currDate != null? genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat()): null); 
			   					}
			   			}	
			   			else
		   				{
							data = rs.getString(j);
						}
						if (data == null)
						{
							data = "";
						}
						if (pkSize != 0)
						{  
							if(pkColumnIdList.contains(new Integer(j)))
							{
								pkFieldValues.append(data+COLUMN_SEPARATOR);
								pkFieldNames.append(((String)columnIdNameMap.get(new Integer(j)))+COLUMN_SEPARATOR);
							}
										
							}
							if(colObj.getColType().equalsIgnoreCase("XMLType"))
							{
								fieldDataBuff.append("<"+((String)columnIdNameMap.get(new Integer(j ) )) +">"+data+"</"+((String)columnIdNameMap.get(new Integer(j ) )) +">"+"\n");
							}
							else
							{
								fieldDataBuff.append("<"+((String)columnIdNameMap.get(new Integer(j ) )) +"><![CDATA["+data+"]]></"+((String)columnIdNameMap.get(new Integer(j ) )) +">"+"\n");
						}
						fldValueMap.put(((String)columnIdNameMap.get(new Integer(j ))),data);
					}   
																				
						// With an empty recordTagName no closing tag is added, and no opening tag
						// is added below either.
						if(recordTagName.length() > 0)
						{
							fieldDataBuff.append("</"+recordTagName+objContext+">\n");
					}
					String pkFieldValue = "";
					String pkFieldName = "";
					
					if( E12GenericUtility.checkNull( pkFldNames ).length() > 0 )
					{
						String pkFldNamesArr[] = pkFldNames.split( COLUMN_SEPARATOR );
						for( int i = 0; i < pkFldNamesArr.length; i++ )
						{
							pkFieldValue = pkFieldValue + fldValueMap.get( pkFldNamesArr[i] ) + COLUMN_SEPARATOR;
							pkFieldName = pkFieldName + pkFldNamesArr[i] + COLUMN_SEPARATOR;
						}
						BaseLogger.log("3",null,null,"pkFieldValue - ["+pkFieldValue+"]");
						pkFieldValues = new StringBuffer("");
						pkFieldNames = new StringBuffer("");
						pkFieldValues.append( pkFieldValue );
						pkFieldNames.append( pkFieldName );
					}
					
					
					if(pkFieldValues.toString().endsWith(COLUMN_SEPARATOR))
					{
					    pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-COLUMN_SEPARATOR.length());
					}
					
					// rows sharing the same key get increasing domID values
					pkValuesStr = pkFieldValues.toString();
					// domID is the occurrence number of the key. Rows with keys A, B, A get domIDs
					// 1, 1 and 2, and the map value for A holds both of its records.
					Integer domIdCtrObj = (Integer)domIdCtrMap.get(pkValuesStr);
					int domIdCtr = 0;
					if(domIdCtrObj != null)
					    domIdCtr = domIdCtrObj.intValue();
					domIdCtrMap.put(pkValuesStr,new Integer(domIdCtr+1));
					
					if(recordTagName.length() > 0)
					{
						// For context 1 the record also carries an id made of the context, domId
						// and the key. domId is never incremented in this method, so for key X01
						// the id is 1:1:X01 on every row.
						if(objContext != null && "1".equals(objContext))
						{
							String id =  objContext + ":" + domId + ":" + pkValuesStr;
							detailBuff.append("<"+recordTagName+objContext+" id='" + id + "' "+"dbID='" + pkValuesStr + "' "+"domID='"+(domIdCtrMap.get(pkValuesStr))+"' "+"objName='"+objName+"' "+"objContext='"+objContext+"'"+">"+"\n");
						}
						else
						{
							detailBuff.append("<"+recordTagName+objContext+" dbID='" + pkValuesStr + "' "+"domID='"+(domIdCtrMap.get(pkValuesStr))+"' "+"objName='"+objName+"' "+"objContext='"+objContext+"'"+">"+"\n");
						}
							}
							detailBuff.append("<attribute pkNames='" +pkFieldNames.toString() +"' status='O' updateFlag='N' selected='N' />"+"\n");
							detailBuff.append(fieldDataBuff.toString());
							String dataValue = (String)dataMap.get(pkValuesStr);
       						if(dataValue == null)
							{
								dataValue = "";
							}
							dataMap.put(pkValuesStr,dataValue+detailBuff.toString());
							// Keys are added per row, so a key shared by several rows appears here
							// once for each row but only once in dataMap.
							pkDetaiList.add(pkValuesStr);
							pkFieldValues = new StringBuffer("");
							pkFieldNames = new StringBuffer("");
								
		            } 
								
			dataMapBuiltTime = System.currentTimeMillis() - dataMapBuiltTime;
									
									
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;
									
			BaseLogger.log("3",null,null,"Time log : metadataTime :[" + metadataTime + "] queryExecutionTime :[" + queryExecutionTime + "] dataMapBuiltTime :[" + dataMapBuiltTime+ "] Total time :[" + (metadataTime + queryExecutionTime + dataMapBuiltTime) + "]");									
		} catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :createXML ==>\n" );
			e.printStackTrace();
			throw e;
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
				if(myCon != null)
				{	
					myCon.close();
					myCon = null;
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
				throw e;
			}
		}
	
		return dataMap;
	}

	/**
	 * Splits the stored value for a context on OBJ_INFO_SEPARATOR and returns the part for the
	 * property by position. String.split drops trailing empty parts, so a stored T;P;S; with no
	 * form name gives three parts and FORM_NAME returns empty text. An unknown context or property
	 * also gives empty text.
	 */
	private String getObjPropValue(String formNo,String objPropName){
		String value = "";
		
		try{
			if(objFormInfoMap == null)
			{
				BaseLogger.log("3",null,null,objPropName+"= []");
				return "";
			}
			String objFromInfo = objFormInfoMap.get(formNo);
			if(objFromInfo != null){
					String strArr[] = objFromInfo.split(OBJ_INFO_SEPARATOR);
					if("FORM_TYPE".equalsIgnoreCase(objPropName)){
						value = ((strArr != null) && (strArr.length > 0) ? strArr[0] : "");
					}
					else if("PARENT_KEY_COL".equalsIgnoreCase(objPropName)){
						value = ((strArr != null) && (strArr.length > 1) ? strArr[1] : "");
					}
					else if("SCR_FLAG".equalsIgnoreCase(objPropName)){
						value = ((strArr != null) && (strArr.length > 2) ? strArr[2] : "");
					}
					else if("FORM_NAME".equalsIgnoreCase(objPropName)){
						value = ((strArr != null) && (strArr.length > 3) ? strArr[3] : "");
					}
			}
			BaseLogger.log("3",null,null,objPropName+"= ["+value+"]");
		}catch(Exception e){
			e.printStackTrace();
		}
		BaseLogger.log("2",null,null,objPropName+"= ["+value+"]");
		return value;
	}

	/**
	 * Adds one entry per form to the existing map, keyed by the form's object context at index 14.
	 * A context seen again is overwritten, and contexts from earlier lists remain. Null properties
	 * become empty text. The try covers the whole loop, so a form list that is too short, or that
	 * holds a non-string, ends the loop and later forms are not added.
	 */
	private void setObjFormInfoMap(ArrayList dbValues){
		try{
			ArrayList currForm = null;
			String objContext = null,dbFormType = null, parentKeyCol = null,title = null,scrType = null,formName = null;
			for(int i = 0; i < dbValues.size(); i++){
				currForm = (ArrayList)dbValues.get(i);
				title = (String)currForm.get(0);
				objContext = (String)currForm.get(14);
				scrType = (String)((currForm.get(15)) == null ? "" : currForm.get(15));
				dbFormType = (String)((currForm.get(16)) == null ? "" : currForm.get(16));
				formName = (String)((currForm.get(32)) == null ? "" : currForm.get(32));
				parentKeyCol = (String)((currForm.get(18)) == null ? "" : currForm.get(18));
				BaseLogger.log("3",null,null,"objContext =[" + objContext + "], formName =[" + formName + "]");
				objFormInfoMap.put(objContext,dbFormType+OBJ_INFO_SEPARATOR+parentKeyCol+OBJ_INFO_SEPARATOR+scrType+OBJ_INFO_SEPARATOR+formName);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		BaseLogger.log("2",null,null,"DB2XMLGenerator >> setObjFormInfoMap >> this.objFromInfoMap ::"+objFormInfoMap);
	}


	// Limits the query to the requested row range in the syntax of the connected database
	private String getRowNumAppendQuery(String query, int fromRowNumber, int upToRowNumber,UserInfoBean userInfo,String tableName,ConnDriver connDriver)
	{
		StringBuilder queryBuilder = new StringBuilder();
		
		try
		{
			String orderByPart = null;
			// The original ORDER BY is cut off and re-added for MSSQL, MySQL and DB2. The Oracle
			// form sorts by the object's id or date column instead. For any other database name,
			// the query is returned without its ORDER BY.
			if( query != null && query.contains( " ORDER BY " ) )
			{
				orderByPart = query.substring( query.indexOf("ORDER BY"), query.length() );
				query = query.substring( 0, query.indexOf("ORDER BY") );
			}
			
			// For Oracle the query is wrapped so that ROWNUM rn numbers the rows of the sorted
			// inner query, and the outer query keeps the inclusive range. A range from 51 to 100
			// ends with WHERE outer.rn >= 51 AND outer.rn <= 100. rn is the first result column,
			// and the row reader in createXML skips it.
			if("ORACLE".equalsIgnoreCase(connDriver.getDBName()))
				queryBuilder.append("SELECT outer.* FROM (SELECT ROWNUM rn, inner.* FROM (");
			
			queryBuilder.append(query);
			String orderByCol = "";
			DBAccessEJB dbAccess = new DBAccessEJB();
			if(userInfo != null)
			{
				// The sort column is the object's TRAN_ID_COL, or TRAN_DATE_COL when that is
				// empty; without a user neither is read.
				HashMap objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
				if(objDetailMap != null)
				{
					orderByCol = (String)objDetailMap.get("TRAN_ID_COL");
					orderByCol = E12GenericUtility.checkNull(orderByCol);
					if(orderByCol.length() == 0)
					{
						orderByCol = (String)objDetailMap.get("TRAN_DATE_COL");
						orderByCol = E12GenericUtility.checkNull(orderByCol);
					}
				}
			}
			
			int whereIndex = -1;
			int orderByIndex = -1;
			// the rows before fromRowNumber (row numbers from 1), which the MySQL and DB2 forms skip
			int rowsBefore = Math.max(fromRowNumber - 1, 0);
			// MSSQL gets TOP upToRowNumber after the first SELECT, so it returns the first
			// upToRowNumber rows. The insert index is computed on query and still fits
			// queryBuilder, because nothing precedes the query for MSSQL.
			if("MSSQL".equalsIgnoreCase(connDriver.getDBName()))
			{
				int insertIndex = query.toUpperCase().indexOf("SELECT");
				queryBuilder.insert(insertIndex+6, " TOP "+upToRowNumber+" ");
				if( orderByPart != null )
				{
					queryBuilder.append( " " + orderByPart );
				}
			}
			else if("MYSQL".equalsIgnoreCase(connDriver.getDBName()))
			{
				// The ORDER BY is re-added before LIMIT. For rows 51 to 100, rowsBefore is 50 and
				// the clause is LIMIT 50, 50.
				if( orderByPart != null )
				{
					queryBuilder.append( " " + orderByPart );
				}
				// rows fromRowNumber to upToRowNumber, as the Oracle form reads them (row numbers from 1)
				queryBuilder.append(" LIMIT " + rowsBefore + ", " + (upToRowNumber - rowsBefore));
			}
			else if("ORACLE".equalsIgnoreCase(connDriver.getDBName()))
			{
				// Each comma-separated sort column is qualified with the table name and
				// upper-cased: tran_id,line_no with table SORDER gives ORDER BY SORDER.TRAN_ID,
				// SORDER.LINE_NO followed by DESC. Without a sort column, the inner query is
				// ordered by its first column, descending.
				if(orderByCol.length() > 0)
				{
					if(orderByCol.indexOf(",") != -1)
					{
						String orderByStr = " ORDER BY ";
						String orderByColArr[] = orderByCol.split(",");
					
						for(int i=0;i<orderByColArr.length;i++)
						{
							if(i != (orderByColArr.length-1))
							{					
								orderByStr += tableName+"."+orderByColArr[i].toUpperCase()+", ";
							}
							else
							{
								orderByStr += tableName+"."+orderByColArr[i].toUpperCase()+" ";
							}
						}
				
						queryBuilder.append(orderByStr+" DESC ) inner) outer WHERE outer.rn >= "+fromRowNumber+" AND outer.rn <= "+upToRowNumber);
					}
					else
					{
						queryBuilder.append(" ORDER BY "+tableName+"."+orderByCol.toUpperCase()+" DESC ) inner) outer WHERE outer.rn >= "+fromRowNumber+" AND outer.rn <= "+upToRowNumber);
					}
				}
				else
					queryBuilder.append(" ORDER BY 1 DESC ) inner) outer WHERE outer.rn >= "+fromRowNumber+" AND outer.rn <= "+upToRowNumber);
			}
			else if("DB2".equalsIgnoreCase(connDriver.getDBName()))
			{
				// For rows 51 to 100 this gives OFFSET 50 ROWS FETCH FIRST 50 ROWS ONLY after the
				// re-added ORDER BY.
				if( orderByPart != null )
				{
					queryBuilder.append( " " + orderByPart );
				}
				// rows fromRowNumber to upToRowNumber, after the ORDER BY as DB2 reads them
				queryBuilder.append(" OFFSET " + rowsBefore + " ROWS FETCH FIRST " + (upToRowNumber - rowsBefore) + " ROWS ONLY");
			}
		}catch(Exception e)
		{
			// A failure is only logged, and whatever has been built so far is returned as the
			// query.
			BaseLogger.log("0",userInfo,null,"Exception getRowNumAppendQuery ["+e.getMessage()+"]");
		}
		
		return queryBuilder.toString();
	}
	
	/**
	 * Falls back to the form number itself when no form name is stored, so a data window name can
	 * always be built from the result.
	 */
	private String getFormName(String formNo){
		String formName = getObjPropValue(formNo,"FORM_NAME");
		if(formName == null || formName.length() == 0)
			formName = formNo;
		return formName;
	}

	/**
	 * Reads one column of the first matching row through the caller's connection, which is left
	 * open. A column written as expr~AS~alias, such as NVL(QTY,0)~AS~QTY_VAL, is selected as expr
	 * AS alias and read back by the alias. The condition text is placed into the SQL as given. No
	 * row, or any failure, gives empty text.
	 */
	public String getDBColumnValue(String tableName,String columnName,String condition,Connection mConnection) throws RemoteException, ITMException
	{
		String mQuery = "";
		String columnValue = "";
		PreparedStatement mStmt = null;
		ResultSet rs = null;

		String selectColumns = "";
		try
		{
			String columnNameAs = "";
			selectColumns = columnName;
			if(columnName.indexOf("~AS~") != -1)
			{
				
				String columnNameArr[] = columnName.split("~AS~");
				if(columnNameArr.length > 1)
				{
					columnName = columnNameArr[0];
					columnNameAs = columnNameArr[1];
					selectColumns = columnName+" AS "+columnNameAs;
				}
			}
			mQuery = " SELECT " + selectColumns + " FROM " + tableName + " WHERE " + condition;
			BaseLogger.log("3",null,null,"mQuery [" + mQuery + "]");
			mStmt = mConnection.prepareStatement(mQuery);
			rs = mStmt.executeQuery(mQuery);
			BaseLogger.log("3",null,null,"columnNameAs::"+columnNameAs);
			if(columnNameAs.length() > 0)
				columnName = columnNameAs;

			if(rs.next())
			{
				columnValue = E12GenericUtility.checkNull(rs.getString(columnName.trim()));
			}
		}
		catch(Exception e)
			{
			columnValue = "";
			BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :getDBColumnValue() :==>\n"+e.getMessage());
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
					if(mStmt != null)
						{
							mStmt.close();
							mStmt = null;
						}
				}
				catch(Exception e)
				{
					System.err.println("Exception :DB2XMLGenerator :getDBColumnValue() :==>finally"+e.getMessage());
						}
			}
		BaseLogger.log("2",null,null,"columnValue:["+columnValue+"]");
		return columnValue;
		}
	

	/**
	 *         Description :This method builds the audit trail xml data and returns it as a String.
	 *        @param objName  String object name for which xml has to be created
	 *        @param objContext  String object context of selected window
	 *        @param pageContext current page context
	 *        @param qryParam String containing query parameters value separated by ":"
	 *        @param qryParamType String containing query parameters value separated by ":"
	 *		  @param filterString for loading with filter condition
	 *        @param userInfoStr String  containing information related to context
	 *        @return returns the xml data String .
	 */
	public String createAuditTrailXMLDataStr(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr) throws Exception
	{
		// Builds the same document layout as createXML in memory and returns it as a string. It
		// uses a fixed audit-trail query, joined to ITM2MENU by window name, instead of the data
		// window's query. Three placeholders are bound in order: the lower change date, the upper
		// change date and the changing user. There is no filter, row security or row limit,
		// DATETIME parameters are always read in the application date format, and an empty result
		// adds a nodata element.
		BaseLogger.log("3",null,null,"[DB2XMLGenerator] createXMLDataStr Creating xml file for \n" + "objName :"+objName+": \n"+"objContext :"+objContext+": \n"+"pageContext :"+pageContext+": \n"+"qryParam :"+qryParam+": \n"+"qryParamType :"+qryParamType+": \n"+"filterString :"+filterString+":");

		StringBuffer bw = new StringBuffer();
		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userInfo = null;
		ResultSet rs = null;
		try
		{	
			if(userInfoStr != null && userInfoStr.length() > 0)
			{
				userInfo = new UserInfoBean(userInfoStr);
			}
			this.objName = this.objName != objName ? objName : this.objName;
			String key=objName+pageContext+objContext;
			BaseLogger.log("3",userInfo,null,"Key :["+key+"]");
							{
										DBAccessEJB dbAccessEJB = new DBAccessEJB();
										String condition = "TRAN_WINDOW = 'w_"+this.objName+"' ";
										// Only REF_SER is read from TRANSETUP here, and only for
										// logging.
										String refSer = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","REF_SER",condition,userInfo.getTransDB()));
										BaseLogger.log("3",userInfo,null,"DB2XMLGenerator.createXMLDataStr() refSer@@["+refSer+"]");
										DWFactory dws = new DWFactory(userInfo);
										DWObject dw =null;
										BaseLogger.log("3",userInfo,null,"this.objFormsDetailList :: "+objFormsDetailList);
										if(objFormsDetailList != null && objFormsDetailList.size()> 0 && !objFormsDetailList.isEmpty())
										{
										  setObjFormInfoMap(objFormsDetailList);
									   }
										
										String formName = "";
										if(objFormInfoMap != null && !objFormInfoMap.isEmpty())
										{	
										   formName = getObjPropValue(objContext,"FORM_NAME");
										}
										if(formName != null && formName.trim().length() > 0 && !("null".equalsIgnoreCase(formName)))
										{
											dw = dws.getDataWindow(objName,pageContext,objContext,formName);
										}
										else
										{
											dw = dws.getDataWindow(objName,pageContext,objContext);
										}
										database = CommonConstants.DB_NAME;
										pkColIdList = dw.getKeyList();
										colIdNameMap = dw.getColIDLogNameMap();
											
										colLogNameTypeMap = dw.getColIDLogNameMap();
										
										BaseLogger.log("3",userInfo,null,"getFormWisePkFldNameMap() - "+this.getFormWisePkFldNameMap());
										
										String pkFldNames = "";
										if( this.getFormWisePkFldNameMap() != null && this.getFormWisePkFldNameMap().containsKey( objContext ) )
										{
											pkFldNames = this.getFormWisePkFldNameMap().get( objContext );
										}
										BaseLogger.log("3",userInfo,null,"pkFldNames - ["+pkFldNames+"]");
										
										if(formName != null && formName.trim().length() > 0 && !("null".equalsIgnoreCase(formName)))
										{
										     dw = dws.getDataWindow(objName,(!("1".equals(objContext))&& pageContext.length() != 0)?"1":pageContext,formName);
									    }
										else
										{
											 dw = dws.getDataWindow(objName, (!("1".equals(objContext))&&pageContext.length() != 0)?"1":pageContext, objContext);
										}
										
										bw.append("<?xml version='1.0' encoding='"+(userInfo!= null ? userInfo.getCharEnc(): CommonConstants.ENCODING)+"'?>");
										bw.append("<DocumentRoot>\n");
										bw.append("<description>Datawindow Root</description>\n");
										bw.append("<group0>\n");
										bw.append("<description>Group0 description</description>\n");
										bw.append("<Header0>\n");
										bw.append("<description>Header0 members</description>\n");
										BaseLogger.log("3",userInfo,null,"Executing Query...........");
										long start = System.currentTimeMillis();
         									ConnDriver connDriver = new ConnDriver();
         									String transDB = "";
         									if ( userInfo != null )
         										transDB = userInfo.getTransDB();
         									myCon = connDriver.getConnectDB(transDB);
									// Result columns are read by position against the data
									// window's column list, so that list must match the ten
									// selected columns in order.
									String finalQuery = "SELECT DISTINCT AUDIT_TRAIL.CHG_ID,AUDIT_TRAIL.OBJ_NAME,AUDIT_TRAIL.REF_ID,AUDIT_TRAIL.ACTION_PRFRM,AUDIT_TRAIL.ACTION_STATUS,AUDIT_TRAIL.CHG_TERM,AUDIT_TRAIL.TRAN_ID,AUDIT_TRAIL.CHG_USER,AUDIT_TRAIL.CHG_DATE,ITM2MENU.DESCR FROM AUDIT_TRAIL  AUDIT_TRAIL,ITM2MENU  ITM2MENU  WHERE  ( 'w_'||AUDIT_TRAIL.OBJ_NAME      = ITM2MENU.WIN_NAME   ) AND TO_DATE(AUDIT_TRAIL.CHG_DATE)    >=      ?   AND TO_DATE(AUDIT_TRAIL.CHG_DATE)    <=      ?   AND AUDIT_TRAIL.CHG_USER    =      ? ";
									BaseLogger.log("3",userInfo,null,"finalQuery*** =[" + finalQuery + "]");
									E12GenericUtility genericUtility = new E12GenericUtility();
									pstmt = myCon.prepareStatement(finalQuery);
									qryParamType = ((qryParamType != null) && qryParamType.endsWith(":"))?  qryParamType:(qryParamType+":");
															qryParam = ((qryParam!=null) && qryParam.endsWith(":"))? qryParam:(qryParam+":");
													if (qryParam!=null && finalQuery.indexOf("?") != -1)
													{
															StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
															int pCount = 1;
															while(qryParamTokens.hasMoreTokens())
															{
																String testParam = qryParamTokens.nextToken(":");
																BaseLogger.log("3",userInfo,null,"qryParamType =[" + qryParamType + "]" + ", testParam =[" + testParam + "]");
																if (qryParamType!= null && qryParamType.length() > 1)
																{
																				String testParamType = qryParamType.substring(0, qryParamType.indexOf(":"));
																				BaseLogger.log("3",userInfo,null,"Setting Param value :[" + testParam + "]"+ " Type :[" + testParamType + "]"+ " position :[" + pCount + "]");
																				if (testParamType.equalsIgnoreCase("DATETIME"))
																				{
																					testParam = genericUtility.getValidDateTimeString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
																					pstmt.setTimestamp(pCount,Timestamp.valueOf(testParam));
																				}
																				else if (testParamType.equalsIgnoreCase("DATE"))
																				{
																				      if(database.equalsIgnoreCase("Oracle"))
																				      {
  																				            testParam = getValidDateString(testParam ,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
  																				            pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
																				    }
   				      											    else
   				      											    {
   				                                                                                           testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateTimeFormat(),genericUtility.getDBDateFormat());
   				      											       pstmt.setTimestamp(pCount,Timestamp.valueOf(testParam));
   				      											    }
																 }
																 else if (testParamType.equalsIgnoreCase("DECIMAL"))
																 {
																				pstmt.setDouble(pCount, Double.parseDouble(testParam));
																 }
																 else
																 {
																				pstmt.setString(pCount, testParam);
																 }
																 qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
															}
															else
															{
															     pstmt.setString(pCount, testParam);
															}
															pCount++;
					
												}
									}
									BaseLogger.log("3",userInfo,null,"Executing Query :"+ finalQuery);
									rs = pstmt.executeQuery();
									BaseLogger.log("3",userInfo,null,"Executed Query in [" + (System.currentTimeMillis() - start) + "ms]");
									int pkSize = pkColIdList.size();
									// domID counts every row from 1, since all rows are written.
									int domId = 1;
									String tagName = "Detail";
									StringBuffer pkFieldValues = new StringBuffer("");
									StringBuffer pkFieldNames = new StringBuffer("");
									BaseLogger.log("3",userInfo,null,"Building XML from ResultSet ");
									start = System.currentTimeMillis();
									String dbDataFormat = genericUtility.getDBDateFormat();     
									String applDataFormat = genericUtility.getApplDateFormat();
									String dbDataTimeFormat = genericUtility.getDBDateTimeFormat();     
									String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
									ArrayList columnObjs = dw.getColumnsList();
									int count=0;
									while(rs.next())
									{
										HashMap<String,String> fldValueMap = new HashMap<String,String>();
										StringBuffer fieldDataBuff  = new StringBuffer();
										StringBuffer detailBuff  = new StringBuffer();
										for (int j = 1;j<=columnObjs.size();j++)
										{
											String  data = null;
											Column colObj = (Column)columnObjs.get(j-1);
											if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("DATETIME"))
											{	
												Timestamp currDate = rs.getTimestamp(j);
												data =  (currDate != null? genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat): null); 
											}
											else if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("DATE"))
											{	
												Date currDate = rs.getDate(j);
												data =  (currDate != null? genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat): null); 
											}
											else if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
											{	
													Timestamp currDate = rs.getTimestamp(j);
													if(currDate != null)
													{
															data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat); 
													}
											}
											else if(colObj != null && colObj.getColType() != null && colObj.getColType().equalsIgnoreCase("TIME"))
											{	
													Timestamp currDate = rs.getTimestamp(j);
													if(currDate != null)
													{
															data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat());
													}
											}
											else
											{
												data = rs.getString(j);

											}
									
											if (data == null)
											{
												data = "";
											}
								
											if (pkSize != 0)
											{  
												if(pkColIdList.contains(new Integer(j)))
												{
													pkFieldValues.append(data+":");
													pkFieldNames.append(((String)colIdNameMap.get(new Integer(j)))+":");
												}
									
											}
											if(colObj != null && colObj.getColType() != null && (colObj.getColType().equalsIgnoreCase("XMLType") ) )
											{
												fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j ) )) +">"+data+"</"+((String)colIdNameMap.get(new Integer(j ) )) +">"+"\n");
											}
											else
											{
												fieldDataBuff.append("<"+((String)colIdNameMap.get(new Integer(j ) )) +"><![CDATA["+data+"]]></"+((String)colIdNameMap.get(new Integer(j ) )) +">"+"\n");
											}
											fldValueMap.put(((String)colIdNameMap.get(new Integer(j ))),data);
										}   
								
										fieldDataBuff.append("</"+tagName+objContext+">\n");
																			
										String pkFieldValue = "";
										String pkFieldName = "";
										if( E12GenericUtility.checkNull( pkFldNames ).length() > 0 )
										{
											String pkFldNamesArr[] = pkFldNames.split( ":" );
											for( int i = 0; i < pkFldNamesArr.length; i++ )
											{
												pkFieldValue = pkFieldValue + fldValueMap.get( pkFldNamesArr[i] ) + ":";
												pkFieldName = pkFieldName + pkFldNamesArr[i] + ":";
											}
											BaseLogger.log("3",userInfo,null,"pkFieldValue - ["+pkFieldValue+"]");
											pkFieldValues = new StringBuffer("");
											pkFieldNames = new StringBuffer("");
											pkFieldValues.append( pkFieldValue );
											pkFieldNames.append( pkFieldName );
										}
										
										if(pkFieldValues.toString().endsWith(":"))
										{
										    pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-1);
										}
										
										
										detailBuff.append("<"+tagName+objContext+" dbID='" + pkFieldValues.toString() + "' "+"domID='"+(domId++)+"' "+"objName='"+objName+"' "+"objContext='"+objContext+"'"+">"+"\n");
										detailBuff.append("<attribute pkNames='" +pkFieldNames.toString() +"' status='O' updateFlag='N' selected='N' />"+"\n");
										detailBuff.append(fieldDataBuff.toString());
										bw.append(detailBuff.toString());
										pkFieldValues = new StringBuffer("");
										pkFieldNames = new StringBuffer("");
										count++;
									}
										
										rs.close();
										rs = null;
										pstmt.close();
										pstmt = null;
										myCon.close();
										myCon = null;
										dw.remove();
										BaseLogger.log("3",userInfo,null,"Xml built in [" + (System.currentTimeMillis() - start) + "ms]");
										// count only decides whether the nodata element is added.
										if(count == 0)
										{
											System.out.println("NODATA");
											bw.append("<nodata>NO Records Found</nodata>");
										} 
										bw.append("</Header0>\n");
										bw.append("</group0>\n");
										bw.append("</DocumentRoot>\n");
										finalizer();
		
			
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :DB2XMLGenerator :createXML ==>\n" );
			e.printStackTrace();
			throw e;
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
				if(myCon != null)
				{	
					myCon.close();
					myCon = null;
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
 			   throw e;
			}
		}
		return bw.toString();
	}
}
