/*
 * Client-side session object for one BI report. The constructor looks up the remote BI controller
 * over JNDI, and nearly every method then forwards its work to that controller. Alongside the
 * remote session it keeps local state: quadrant, where and calculation strings that getQuery
 * parses into a per-query map for initializeBI, the graph definition XML, the drill history stacks
 * and counter, and copies of the query map and argument list that are fetched again after calls
 * that change them. Drill methods rewrite the X-AXIS element of the graph XML and call the remote
 * controller, so a later redraw uses the new axis. remove stops the remote session and drops the
 * reference, after which any delegating method throws NullPointerException.
 */
package ibase.bi.bean;

import ibase.bi.ejb.session.BIControllerRemote;
import ibase.bi.ejb.session.Column;
import ibase.bi.ejb.session.GenaralProp;
import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serializable object holding the remote controller stub together with the report state used by
 * the page layer; its public fields can also be assigned directly, which bypasses the
 * null-to-empty conversion the setters apply.
 */
public class QueryParamBuilder 	implements Serializable
{
/**
 * Map keyed by Integer query number, each value being the list built by getQueryMap. It is filled
 * from getQuery in initializeBI and otherwise replaced by the remote controller's map after every
 * call that changes layout or drill state.
 */
public HashMap queryMap;
public int baID=0;
public String baName=null;
/**
 * Comma-separated pairs of a field and its query number, such as "A,1,B,1,C,2", read by
 * parseArrayList and then querywiseMap; the setters store "" instead of null.
 */
public String quad1="";
public String quad2="";
public String quad3="";
public String quad4="";
/**
 * Comma-separated records of eight tokens, where the first token is a query number and the next
 * seven are condition parts, read by parseArrayListWhere and then querywiseMapWhere.
 */
public String where="";
/**
 * Comma-separated tokens cut into groups at each token starting with "CALCULATION"; the same
 * parsed content is attached to every query number in getQueryMap.
 */
public String calArray="";
public String  argNames="";
public ArrayList argumentList=null;
/**
 * These four start as null and are always parsed in getQueryMap, because query 1 is always present
 * there, so their setters must run before getQuery; StringTokenizer throws NullPointerException on
 * a null string.
 */
public String queryArray1=null;
public String subqueryArray=null;
public String subquerydelArr=null;
public String subsnoArr=null;
public String query=null;
public String randomNo="";
private BIControllerRemote cBIControllerRemote=null;
/**
 * Graph definition XML, or the text "null" when none is loaded. Every drill and redraw method
 * tests for that text before touching it, and a null argument to setGraphXmlStr or the
 * three-argument drawGraph leaves it unchanged.
 */
private String XMLParam="null";
/**
 * Name returned by the last successful graph draw; redraw hands back this earlier value, initially
 * "", when no graph definition is loaded.
 */
public String JPEG="";
/**
 * Written by both setReportMode and setFormatMode, so it holds whichever of the two ran last.
 */
public String counter="";
/**
 * Filled from the remote controller only in openBI.
 */
public String GraphMode="";
/**
 * Drill depth: raised by each drillDown or drillUp that gets a non-empty reply, and lowered by
 * every drillUndo call whether or not a step was found. Nothing bounds it at zero.
 */
public int count=0;
/**
 * Stack of drilled-from axis values, paired with the display-name stack below; both are pushed and
 * popped in updateXMLParam and created in both constructors.
 */
public ArrayList drillDownArray=null;
public ArrayList drillDownDisplayArray=null;
/**
 * Names from the last getSchedules call with the user prefix removed; null until getSchedules has
 * run.
 */
ArrayList schedulerNameList = null;
/**
 * Set by remove and returned by IsRemotePresent, which therefore gives true once the remote
 * session has been stopped.
 */
boolean isRemoteRemove = false;
public String saveType = "";
public String clientIP = "";
/**
 * Cached from the remote controller at the start of executeBI(String) only; the other execute
 * methods do not refresh it.
 */
public String outPutType;
	/**
	 * Builds the JNDI context from the "bi" connection properties, looks up the remote controller
	 * and initializes it with the logger type and login code before any other call can use it. On
	 * failure the BI error code is reset and the exception is rethrown; unlike the no-argument
	 * constructor, remove is not called here.
	 */
	public QueryParamBuilder(String loggerType, String loginCode) throws Exception
	{
		BaseLogger.log("1",null,null,"QueryParamBuilder objectcreated" );
		Properties props=null;
		InitialContext ctx=null;
		try
		{
			drillDownArray=new ArrayList();
			drillDownDisplayArray=new ArrayList();
			AppConnectParm appConnect = new AppConnectParm("bi");
			props = appConnect.getProperty();
			ctx = new InitialContext(props);
			Object objref= ctx.lookup("ibase/BIControllerEJB/remote");
			cBIControllerRemote = (BIControllerRemote)objref;
			cBIControllerRemote.initialize(loggerType, loginCode);
			BaseLogger.log("3",null,null,"BIControllerEJB created" );
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Performs the same lookup as the two-argument constructor but never calls initialize on the
	 * remote controller. On failure remove runs first; if the lookup itself failed, the reference
	 * is still null and remove only sets isRemoteRemove.
	 */
	public QueryParamBuilder() throws Exception
	{
		BaseLogger.log("1",null,null,"QueryParamBuilder objectcreated" );
		Properties props=null;
		InitialContext ctx=null;
		try
		{
			drillDownArray=new ArrayList();
			drillDownDisplayArray=new ArrayList();
			AppConnectParm appConnect = new AppConnectParm("bi");
			props = appConnect.getProperty();
			ctx = new InitialContext(props);
			Object objref= ctx.lookup("ibase/BIControllerEJB/remote");
			cBIControllerRemote = (BIControllerRemote)objref;
			BaseLogger.log("3",null,null,"BIControllerEJB created" );
		}
		catch(Exception e){
			remove();
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Every delegating method in this class handles failure the same way: it resets the BI error
	 * code to 0, prints the stack trace and rethrows the original exception unchanged. This method
	 * passes the value with the fixed process tag "NONOPENBI", whereas setCalculations takes the
	 * process from the caller.
	 */
	public void setTotals(String value)throws Exception
	{
		try
		{
			cBIControllerRemote.setTotals(value,"NONOPENBI");
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public ArrayList getTotals()throws Exception
	{
		try
		{
			return cBIControllerRemote.getTotals();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void setCalculations(String xmlString,String process)throws Exception
	{
		try
		{
			cBIControllerRemote.setCalculations(xmlString,process);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public  String getFilteredData(String filterData,String selectedItems)throws Exception 
	{
		try
		{
			return cBIControllerRemote.getFilteredData(filterData,selectedItems);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public String getFirstFilter()throws Exception
	{
		try
		{
			return cBIControllerRemote.getFirstFilter() ;
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public Column[] getColumns() throws Exception
	{
		try
		{
			return cBIControllerRemote.getColumns() ;
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getCalculations()throws Exception
	{
		try
		{
			ArrayList calculationList=null;
			calculationList=cBIControllerRemote.getCalculations() ;
			return calculationList;
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The returned list comes straight from the remote controller and is not kept locally.
	 */
	public  ArrayList getColumnDetails(String columnsFor)throws Exception
	{
		try
		{
			BaseLogger.log("3",null,null,"Request recieved by QueryParamBuilder......");
			return cBIControllerRemote.getColumnDetails(columnsFor);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public  ArrayList getAllColumnDetails()throws Exception
	{
		try
		{
			return cBIControllerRemote.getAllColumnDetails();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public boolean updateColumnDetails(String xmlString)throws Exception
	{
		try
		{
			return cBIControllerRemote.updateColumnDetails(xmlString);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getFixedCols() throws Exception
	{
		try
		{
			return cBIControllerRemote.getFixedCols();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setPromptValues(ArrayList promptValues) throws Exception
	{
		try
		{
			cBIControllerRemote.setPromptValues(promptValues);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public ArrayList getPromptValues() throws Exception
	{
		try
		{
			return cBIControllerRemote.getPromptValues();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
		
	public void hideColumn(String columnName) throws Exception
	{
		try
		{
			cBIControllerRemote.hideColumn(columnName);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
		
	public void showColumn(String columnName,String selectedColumn) throws Exception
	{
		try
		{
			cBIControllerRemote.showColumn(columnName,selectedColumn);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns the remote controller's map, not the local queryMap field, and does not store it.
	 */
	public HashMap getQueryMap() throws Exception
	{
		try
		{
			return cBIControllerRemote.getHashMap();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The list is assigned locally before the remote call, so the field holds the new list even
	 * when the remote call then fails.
	 */
	public void setArgumentList(ArrayList argumentList) throws Exception
	{
		try
		{
			BaseLogger.log("3",null,null,"Inside setArgumentList Value : "+argumentList);
			this.argumentList = argumentList;
			cBIControllerRemote.setArgumentList(argumentList);
			BaseLogger.log("3",null,null,"Inside setArgumentList after : ");
		}
		catch(Exception e)
		{
			BaseLogger.log("3",null,null,"Inside setArgumentList Exception : "+e);
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Reads from the remote session, not the argumentList field, so it reflects changes the remote
	 * side made after setArgumentList.
	 */
	public ArrayList getArgumentList() throws Exception
	{
		try
		{
			return cBIControllerRemote.getArgumentList();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The order of steps matters. getQuery parses the locally set quadrant, where and calculation
	 * strings into queryMap, and setHashMap must hand that map to the remote controller before
	 * initializeBI runs on it. The argument list and SQL text are then read back into the local
	 * fields. The baName and baID parameters go only to the remote call and do not update the
	 * fields with the same names.
	 */
	public void initializeBI(String uID,String baName,int baID,String profileID) throws Exception
	{
		BaseLogger.log("2",null,null,"QueryParamBuilder.initializeBI" );
		try
		{
			queryMap=getQuery();
			cBIControllerRemote.setHashMap(queryMap);
			cBIControllerRemote.initializeBI(uID,baName,baID,profileID);
			argumentList = cBIControllerRemote.getArgumentList();
			query = cBIControllerRemote.getSQLQuery();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * This is the remote copy; it can differ from XMLParam, for example after setGraphXmlStr was
	 * called with null.
	 */
	public String getGraphXmlStr() throws Exception
	{
		try
		{
			return cBIControllerRemote.getGraphXmlStr();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Loads a saved report into the remote session, then copies back its argument list, query map,
	 * name, graph XML and graph mode so that local state matches the opened report. On any failure
	 * remove stops the remote session before the exception is rethrown, so this object cannot
	 * serve further remote calls.
	 */
	public void openBI(String uID,String dirName,String filename,String profileID,String prefOuputType) throws Exception
	{
		try
		{
			BaseLogger.log("3",null,null,"Inside openBI"+cBIControllerRemote);
			cBIControllerRemote.openBI(uID,dirName,filename,profileID,prefOuputType);
			//Get argumentlist
			argumentList = cBIControllerRemote.getArgumentList();
			queryMap = cBIControllerRemote.getHashMap();
			baName = cBIControllerRemote.getBaName();
			// A saved report without graph XML returns null here, which is kept as the "null"
			// text so that the checks in the drill and redraw methods still work.
			String graphXmlStr = cBIControllerRemote.getGraphXmlStr();
			XMLParam = (graphXmlStr != null) ? graphXmlStr : "null";
		    GraphMode = cBIControllerRemote.getGraphMode(); 
		    BaseLogger.log("3",null,null,"Opening Saved BI(file):openBI end");
		}
		catch(Exception e){
			BaseLogger.log("3",null,null,"Opening Saved BI(file):openBI end before remove");
			remove();
			BaseLogger.log("3",null,null,"Opening Saved BI(file):openBI end after remove");
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * The output type is read first so that outPutType matches the settings this execution runs
	 * with; the refresh value is passed through unchanged.
	 */
	public String executeBI(String refresh) throws Exception
	{
		BaseLogger.log("2",null,null,"QueryParamBuilder.executeBI" );
		try
		{
			BaseLogger.log("2",null,null,"start executeBI" );
			outPutType = cBIControllerRemote.getOutputType();
			BaseLogger.log("2",null,null,"start executeBI "+outPutType );
			return cBIControllerRemote.executeBI(refresh);
		}
		catch(Exception e){
			BaseLogger.log("2",null,null,"start executeBI Exception::::::::::::;"+e);
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	
	}
	
	/**
	 * Unlike executeBI(String), this overload does not refresh outPutType.
	 */
	public String executeBI() throws Exception
	{
		BaseLogger.log("2",null,null,"QueryParamBuilder.executeBI" );
		try
		{
			BaseLogger.log("2",null,null,"QueryParamBuilder.executeBIGetBytes Start");
			return cBIControllerRemote.executeBI();
		}
		catch(Exception e){
			BaseLogger.log("2",null,null,"QueryParamBuilder.executeBIGetBytes Exception "+e);
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	
	}
	
	public byte[] executeBIGetBytes() throws Exception
	{
		BaseLogger.log("2",null,null,"QueryParamBuilder.executeBIGetBytes" );
		try
		{
			return cBIControllerRemote.executeBIGetBytes();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public String generateHTML(String xslCondition) throws Exception
	{
		try
		{
			return cBIControllerRemote.generateHTML(xslCondition);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String printBI() throws Exception
	{
		BaseLogger.log("2",null,null,"QueryParamBuilder.printBI" );
		try
		{
			return cBIControllerRemote.printBI();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	
	}
	public void saveBI(String file) throws Exception
	{
		try
		{
			cBIControllerRemote.saveBI(file);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void setBIProperties(GenaralProp biProp)throws Exception{
		try
		{
			cBIControllerRemote.setBIProperties(biProp);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public GenaralProp getBIProperties() throws Exception{
		GenaralProp gProp = null;
		try
		{
			gProp = cBIControllerRemote.getBIProperties();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return gProp;
	}
	
	/**
	 * Updates only the local field; the remote controller is not told, and getRandomNo does not
	 * read this field.
	 */
	public void setRandomNo(String randomNoValue) throws Exception
	{
		try
		{
			randomNo = randomNoValue;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Returns the remote controller's value, not the randomNo field that setRandomNo writes.
	 */
	public String getRandomNo() throws Exception
	{
		String randomNo = cBIControllerRemote.getRandomNo();
		return randomNo;
	}
	
	public void setColumns(Column[] columns) throws Exception
	{
		try
		{
			cBIControllerRemote.editColumns(columns);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * This overload returns the remote getBI array; the three-argument form below returns a list
	 * filtered by report status and resource type.
	 */
	public String[] getUserBI(String userID) throws Exception
	{
		try
		{
			return cBIControllerRemote.getBI(userID);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getAllDeletedReports(String userID) throws Exception{
		try
		{
			return cBIControllerRemote.getAllDeletedReports(userID);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getUserBI(String userID, String repStatus, String resourceType) throws Exception
	{
		try
		{
			return cBIControllerRemote.getUserBI(userID, repStatus, resourceType);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getAllReports(String userID) throws Exception
	{
		try
		{
			return cBIControllerRemote.getAllReports(userID);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void publishBIReports(String xmlString) throws Exception
	{
		try
		{
			cBIControllerRemote.publishBIReports(xmlString);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void publishSharedBI(String xmlString)throws Exception
	{
		try
		{
			cBIControllerRemote.publishSharedBI(xmlString);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void deleteDraftReports(String xmlString)throws Exception
	{
		try
		{
			cBIControllerRemote.deleteDraftReports(xmlString);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getSharedBI(String userID, String resourceType) throws Exception
	{
		try
		{
			return cBIControllerRemote.getSharedBI(userID, resourceType);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public String[] getCommonBI() throws Exception
	{
		try
		{
			return cBIControllerRemote.getCommonBI();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns the text "null" rather than a null reference when no graph definition is loaded.
	 */
	public String getXMLParam() throws Exception
	{
		try
		{
			return XMLParam;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}	
	
	/**
	 * A null argument leaves XMLParam unchanged but is still forwarded to the remote controller,
	 * so the local and remote copies can differ afterwards.
	 */
	public void setGraphXmlStr(String xmlStr) throws Exception
	{
		try
		{
			if(xmlStr != null)
				XMLParam=xmlStr;
			cBIControllerRemote.setGraphXmlStr(xmlStr);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Draws from graph data supplied by the caller, using the locally held graph definition; the
	 * remote controller is not consulted. The output name is stored in JPEG and returned.
	 */
	public String drawGraph(String XMLData,String qCount)throws Exception{
		try
		{
			GraphBuilder graphbuilder = new GraphBuilder();
			JPEG = graphbuilder.draw(XMLData,XMLParam,qCount);
			BaseLogger.log("3",null,null,"The JPEG File Is ::"+JPEG);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return JPEG;
	}
	
	
	/**
	 * The parameter shadows the field. A non-null value replaces the stored definition, and the
	 * stored definition is then sent to the remote controller before generateGraphData, so the
	 * data is produced for the same definition the builder draws with.
	 */
	public String drawGraph(String XMLParam,String xslCondition,String qCount)throws Exception
	{
		try
		{
			if(XMLParam != null)
				this.XMLParam=XMLParam;
			GraphBuilder graphbuilder = new GraphBuilder();
			cBIControllerRemote.setGraphXmlStr(this.XMLParam);
			String XMLData = cBIControllerRemote.generateGraphData(xslCondition);
			BaseLogger.log("3",null,null,XMLData);
			JPEG = graphbuilder.draw(XMLData,this.XMLParam,qCount);
			BaseLogger.log("3",null,null,"The JPEG File Is ::"+JPEG);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return JPEG;
	}		
	
	/**
	 * The value is kept both locally and in the remote session; setClientIP below works the same
	 * way.
	 */
	public void setSaveType(String saveType) throws Exception
	{
		try
		{
			this.saveType = saveType;
			cBIControllerRemote.setSaveType(saveType);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void setClientIP(String clientIp) throws Exception
	{
		try
		{
			this.clientIP = clientIp;
			cBIControllerRemote.setClientIP(clientIp);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
			
	/**
	 * Shares the counter field with setFormatMode; the value goes to the remote graph mode.
	 */
	public void setReportMode(String counter) throws Exception
	{
		try
		{
			this.counter=counter;
			cBIControllerRemote.setGraphMode(counter);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public void setExcepOccurred(boolean excepOccurred) throws Exception
	{
		try
		{
			cBIControllerRemote.setExcepOccurred(excepOccurred);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
		
	
	public void setFormatMode(String counter) throws Exception
	{
		try
		{
			this.counter=counter;
			cBIControllerRemote.setFormatMode(counter);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
		
	/**
	 * When no graph definition is loaded, nothing is drawn and the previous JPEG value is
	 * returned. Otherwise it follows the same sequence as the three-argument drawGraph, using the
	 * stored definition.
	 */
	public String redraw(String xslCondition,String qCount)throws Exception
	{
		try
		{
			if(!XMLParam.trim().equals("null")){
				GraphBuilder graphbuilder = new GraphBuilder();
				cBIControllerRemote.setGraphXmlStr(XMLParam);
				String XMLData = cBIControllerRemote.generateGraphData(xslCondition);
				JPEG = graphbuilder.draw(XMLData, XMLParam,qCount);
			}
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return JPEG;	
	}
		
	/**
	 * null becomes "", so after this setter runs getBAName does not return null; before any call
	 * the field is null.
	 */
	public void setBAName(String baName) throws Exception
	{
		try
		{
			if(baName==null)
				this.baName="";
			else
				this.baName=baName;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * A zero id makes getBAID fall back to the remote controller's id.
	 */
	public void setBAID(int baID) throws Exception
	{
		try
		{
			if(baID==0)
				this.baID=0;
			else
				this.baID=baID;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setQuad1(String quad1Value) throws Exception
	{
		try
		{
			if(quad1Value==null)
				quad1="";
			else
				quad1=quad1Value;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setQuad2(String quad2Value) throws Exception
	{
		try
		{
			if(quad2Value==null)
				quad2="";
			else
				quad2=quad2Value;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setQuad3(String quad3Value) throws Exception
	{
		try
		{
			if(quad3Value==null)
				quad3="";
			else
				quad3=quad3Value;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setQuad4(String quad4Value) throws Exception
	{
		try
		{
			if(quad4Value==null)
				quad4="";
			else
				quad4=quad4Value;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Unlike the quadrant setters, null is stored as is, and getQuery then throws
	 * NullPointerException when it tokenizes the value.
	 */
	public void setWhere(String where) throws Exception
	{
		try
		{
			this.where=where;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	private void setArgNames(String argNames) throws Exception
	{
		try
		{
			if(argNames==null)
				argNames="";			
		}
		catch(Exception e){
			throw e;
		}
	}
	public void setCalArray(String calArrayValue) throws Exception
	{
		try
		{
			if(calArrayValue==null)
				calArray="";
			else
				calArray=calArrayValue;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * null becomes "", which parseArrayList turns into an empty list, so getQuery can proceed.
	 */
	public void setQueryArray1(String mQueryArray1) throws Exception
	{
		try
		{
			if(mQueryArray1==null)
				queryArray1="";
			else
				queryArray1=mQueryArray1;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setSubqueryArray(String mSubqueryArray) throws Exception
	{
		try
		{
			if(mSubqueryArray==null)
				subqueryArray="";
			else
				subqueryArray=mSubqueryArray;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setSubquerydelArr(String mSubquerydelArr) throws Exception
	{
		try
		{
			if(mSubquerydelArr==null)
				subquerydelArr="";
			else
				subquerydelArr=mSubquerydelArr;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setSubsnoArr(String mSubsnoArr) throws Exception
	{
		try
		{
			if(mSubsnoArr==null)
				subsnoArr="";
			else
				subsnoArr=mSubsnoArr;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
		
	public String getBAName() throws Exception
	{
		try
		{
			return baName;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * A nonzero local id set through setBAID takes priority; zero counts as unset, and the remote
	 * controller's id is returned instead.
	 */
	public int getBAID() throws Exception
	{
		try
		{		
			if(baID!=0)
				return baID;
			else
				return (cBIControllerRemote.getBAID());
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	private String getArgNames() throws Exception
	{
		try
		{
			return argNames;
		}
		catch(Exception e){
			throw e;
		}
	}
	private String getQuad1() throws Exception
	{
		try
		{
			return quad1;
		}
		catch(Exception e){
			throw e;
		}
	}
	private String getQuad2() throws Exception
	{
		try
		{
			return quad2;
		}
		catch(Exception e){
			throw e;
		}
	}
	private String getQuad3() throws Exception
	{
		try
		{
			return quad3;
		}
		catch(Exception e){
			throw e;
		}
	}
	private String getQuad4() throws Exception
	{
		try
		{
			return quad4;
		}
		catch(Exception e){
			throw e;
		}
	}
	private String getWhere() throws Exception
	{
		try
		{
			return where;
		}
		catch(Exception e){
			throw e;
		}
	}
		
	
	/**
	 * Combines the four quadrant strings and the where string into one map keyed by Integer query
	 * number. Each quadrant is tokenized and grouped per query by querywiseMap, the where string
	 * goes through its eight-token parser, and getQueryMap merges the five maps and adds the
	 * calculation and subquery lists. Every grouping map always contains key 1, so the result
	 * always has an entry for query 1.
	 */
	public HashMap getQuery() throws Exception
	{
		try
		{
			ArrayList arrquad1=parseArrayList(quad1);
			ArrayList arrquad2=parseArrayList(quad2);
			ArrayList arrquad3=parseArrayList(quad3);
			ArrayList arrquad4=parseArrayList(quad4);
			BaseLogger.log("3",null,null,"where :"+where);
			ArrayList whereArr=parseArrayListWhere(where);
			HashMap queryMapQuad1=querywiseMap(arrquad1);
			HashMap queryMapQuad2=querywiseMap(arrquad2);
			HashMap queryMapQuad3=querywiseMap(arrquad3);
			HashMap queryMapQuad4=querywiseMap(arrquad4);
			HashMap  queryMapWhere=querywiseMapWhere(whereArr);
			


			HashMap ret=getQueryMap(queryMapQuad1,queryMapQuad2,queryMapQuad3,queryMapQuad4,queryMapWhere);

			return ret;

		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Splits on commas with StringTokenizer, which skips empty tokens, so "A,,B" gives [A, B] and
	 * "" gives an empty list.
	 */
	private ArrayList parseArrayList(String fullStr) throws Exception
	{  
		try
		{
			ArrayList temp=new ArrayList();
			StringTokenizer tokenizer= new StringTokenizer(fullStr,",");
			while(tokenizer.hasMoreTokens())
			{
				temp.add(tokenizer.nextToken());
			}

return temp;
		}
		catch(Exception e){
			throw e;
		}
	}
	/**
	 * Reads the list as (field, query number) pairs: the number at each odd position and the field
	 * just before it. A trailing unpaired element is ignored, and a non-numeric number throws
	 * NumberFormatException. Consecutive fields with the same number form a run, and each run is
	 * stored under its number, appended to any earlier run with that number. Example:
	 * [A,1,B,1,C,2] gives {1=[A,B], 2=[C]}; [A,2,B,1] gives {1=[B], 2=[A]}, with key 1 first
	 * stored as an empty list.
	 */
	private HashMap querywiseMap(ArrayList eachPart)throws Exception
	{
		try
		{
			HashMap map=new HashMap();
		int size=eachPart.size();
		// Starting at 1 means an empty list, or one whose first pair belongs to another query,
		// still leaves an entry under key 1.
		int qindex=1;
		ArrayList queryFields=new ArrayList();
		for(int i=1;i<size ;i+=2)
		{
			int index=Integer.parseInt((String)eachPart.get(i));
			if(index==qindex)
				queryFields.add(eachPart.get(i-1));
			else
			{
				if(map.containsKey(new Integer(qindex)))
				{
				   ArrayList existArray=(ArrayList)map.get(new Integer(qindex));
				   for(int j=0;j<queryFields.size();j++)
				   {
					existArray.add(queryFields.get(j));
				   }
				   map.put(new Integer(qindex),existArray);
				}
				else
				{
				   
					map.put(new Integer(qindex),queryFields);
				}
				queryFields=new ArrayList();
				queryFields.add(eachPart.get(i-1));
				qindex=index;
			}
		}
		
			// Stores the last run, which the loop never does itself because it only stores a run
			// when the number changes.
			if(map.containsKey(new Integer(qindex)))
			{
				ArrayList existArray=(ArrayList)map.get(new Integer(qindex));
				for(int j=0;j<queryFields.size();j++)
				{
					existArray.add(queryFields.get(j));
				}
				map.put(new Integer(qindex),existArray);
			}
			else
			{
                map.put(new Integer(qindex),queryFields);
			}
			
 return map;
		}
		catch(Exception e){
			throw e;
		}
	}
	/**
	 * Takes the union of the five key sets and builds one list per key. Positions 0 to 3 hold the
	 * quadrant field lists and position 4 the where conditions, each an empty list when that map
	 * lacks the key. Position 5 holds the parsed calculation groups, added for every key because
	 * all keys are Integers. Query 1 alone then gets the queryArray1, subqueryArray,
	 * subquerydelArr and subsnoArr lists at positions 6 to 9.
	 */
	private HashMap getQueryMap(HashMap queryMapQuad1,HashMap queryMapQuad2,HashMap queryMapQuad3,HashMap queryMapQuad4,HashMap queryMapWhere)throws Exception
	{
		try
		{
			HashMap completeQueryMap=new HashMap();
		// The set merges keys shared by several maps, so each query number produces exactly one
		// entry; HashSet gives no order.
		HashSet hs=new HashSet();
		Set sp1=queryMapQuad1.keySet();
		Set sp2=queryMapQuad2.keySet();
		Set sp3=queryMapQuad3.keySet();
		Set sp4=queryMapQuad4.keySet();
		Set sp5=queryMapWhere.keySet();
		Iterator itr1=sp1.iterator();
		Iterator itr2=sp2.iterator();
		Iterator itr3=sp3.iterator();
		Iterator itr4=sp4.iterator();
		Iterator itr5=sp5.iterator();
		while(itr1.hasNext()){
			hs.add(itr1.next());
		}
		while(itr2.hasNext()){
			hs.add(itr2.next());
		}
		while(itr3.hasNext()){
			hs.add(itr3.next());
		}
		while(itr4.hasNext()){
			hs.add(itr4.next());
		}
		while(itr5.hasNext()){
			hs.add(itr5.next());
		}
		Iterator itr=hs.iterator();
		while(itr.hasNext()){
			ArrayList bean=new ArrayList();
			Object obj=itr.next();
			if(queryMapQuad1.containsKey(obj))
			  bean.add((ArrayList)queryMapQuad1.get(obj));
			else
			  bean.add(new ArrayList());
			if(queryMapQuad2.containsKey(obj))
			  bean.add((ArrayList)queryMapQuad2.get(obj));
			else
			  bean.add(new ArrayList());
			if(queryMapQuad3.containsKey(obj))
			  bean.add((ArrayList)queryMapQuad3.get(obj));
			else
			  bean.add(new ArrayList());
			if(queryMapQuad4.containsKey(obj))
			  bean.add((ArrayList)queryMapQuad4.get(obj));
			else
			  bean.add(new ArrayList());
			if(queryMapWhere.containsKey(obj))
			  bean.add((ArrayList)queryMapWhere.get(obj));
			else
			  bean.add(new ArrayList());
			if(obj instanceof Integer)
			  {
					int queryno=((Integer)obj).intValue();
					// Parsed again for each key, so every query gets its own list object with the
					// same content.
					ArrayList calArr=parseArrayListCal(calArray);
					
					bean.add(calArr);
					
				// Entries for other query numbers end at position 5.
				if(queryno==1)
				{
				ArrayList queryArr1=parseArrayList(queryArray1);
				ArrayList subqueryArr=parseArrayList(subqueryArray);
				ArrayList subquerydelArrList=parseArrayList(subquerydelArr);
				ArrayList subsnoArrList=parseArrayList(subsnoArr);
				
				bean.add(queryArr1);
				bean.add(subqueryArr);				
				bean.add(subquerydelArrList);
				bean.add(subsnoArrList);
				
				}
			  }
			completeQueryMap.put(obj,bean);
		  }
		return completeQueryMap;
		}
		catch(Exception e){
			throw e;
		}
	}
	/**
	 * Groups the eight-token where records by their first token, the query number. Each record
	 * contributes its tokens 1 to 7 as one inner list. Records with one token or none, such as the
	 * empty record produced from an empty where string, are skipped. Example: records [1,a..g] and
	 * [2,h..n] give {1=[[a..g]], 2=[[h..n]]}. A record with two to seven tokens throws
	 * IndexOutOfBoundsException on get.
	 */
	private HashMap  querywiseMapWhere(ArrayList eachPart) throws Exception
	{
		try
		{
		HashMap map=new HashMap();
		ArrayList where=new ArrayList();
		
		int qindex=1;
		int size=eachPart.size();
		ArrayList eachWhere=new ArrayList();
		for(int i=0;i<size;i++)
		{
			ArrayList each=(ArrayList)eachPart.get(i);
			BaseLogger.log("3",null,null,"each :"+each);
			if(each.size()>1)
			{
				int index=Integer.parseInt((String)each.get(0));
				// Same run-grouping as querywiseMap. A later run for a number already seen is
				// merged into the earlier one in the map, as there.
				if(index == qindex)
				{	
					eachWhere.add(each.get(1));
					eachWhere.add(each.get(2));
					eachWhere.add(each.get(3));
					eachWhere.add(each.get(4));
					eachWhere.add(each.get(5));
					eachWhere.add(each.get(6));
					eachWhere.add(each.get(7));
					where.add(eachWhere);
					eachWhere=new   ArrayList();
				}
				else
				{
					if(map.containsKey(new Integer(qindex)))
						((ArrayList)map.get(new Integer(qindex))).addAll(where);
					else
						map.put(new Integer(qindex),where);
					where=new ArrayList();
					eachWhere=new ArrayList();
					eachWhere.add(each.get(1));
					eachWhere.add(each.get(2));
					eachWhere.add(each.get(3));
					eachWhere.add(each.get(4));
					eachWhere.add(each.get(5));
					eachWhere.add(each.get(6));
					eachWhere.add(each.get(7));
					where.add(eachWhere);
					eachWhere=new ArrayList();
					qindex=index;
				}
			}
		}
			// Stores the last run; when no record was usable, this puts an empty list under key 1.
			if(map.containsKey(new Integer(qindex)))
				((ArrayList)map.get(new Integer(qindex))).addAll(where);
			else
				map.put(new Integer(qindex),where);
		return map;
	  }
		catch(Exception e){
			throw e;
		}
	}
	/**
	 * Cuts the comma tokens into records of eight. The else branch consumes no token and only
	 * closes the full record, so no token is lost: with 10 tokens the ninth loop pass closes
	 * record one, then tokens nine and ten form a two-token record. The last record is added after
	 * the loop; for an empty string that record is an empty list.
	 */
	private ArrayList parseArrayListWhere(String fullStr) throws Exception
	{  
		try
		{
			ArrayList temp=new ArrayList();
			StringTokenizer tokenizer= new StringTokenizer(fullStr,",");
			int counter=0;
			ArrayList eachwhere=new ArrayList();
			while(tokenizer.hasMoreTokens())
			{
				if(counter<8)
				{
					eachwhere.add(tokenizer.nextToken());
					counter++;
				}
				else
				{
					counter=0;
					temp.add(eachwhere);
					eachwhere=new ArrayList();
				}
				
			}
			temp.add(eachwhere);

			return temp;
		}
		catch(Exception e){
			throw e;
		}
	}
	/**
	 * Splits comma tokens into groups, starting a new group at each token that begins with
	 * "CALCULATION". Tokens before the first such token form a group of their own; when the first
	 * token is a CALCULATION token, count is 1 and the empty starting group is not added. Example:
	 * "CALCULATION1,a,b,CALCULATION2,c" gives [[CALCULATION1,a,b],[CALCULATION2,c]], and "" gives
	 * [[]].
	 */
	private ArrayList parseArrayListCal(String fullStr) throws Exception
	{
		try
		{
		ArrayList temp=new ArrayList();
		StringTokenizer tokenizer= new StringTokenizer(fullStr,",");
		ArrayList eachCal=new ArrayList();
		int count=0;
		while(tokenizer.hasMoreTokens())
		{
			count++;
			String calstr=tokenizer.nextToken();
			if(calstr.startsWith("CALCULATION"))
			{
				if(count!=1)
					temp.add(eachCal);
				eachCal=new ArrayList();
				eachCal.add(calstr);
			}
			else
				eachCal.add(calstr);
		}
		temp.add(eachCal);
		return temp;
	  }
		catch(Exception e){
			throw e;
		}
	
	}
	/**
	 * Always returns the remote session's current SQL, while the query field holds the copy taken
	 * in initializeBI.
	 */
	public String getSql()throws Exception
	{
		try
		{
			return cBIControllerRemote.getSQLQuery();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Stops the remote session once and then drops the reference, so calling remove again only
	 * sets the flag, and every delegating method called afterwards throws NullPointerException.
	 */
	public void remove() throws Exception
	{
		try
		{
			if(cBIControllerRemote!= null)
			{
				cBIControllerRemote.stopSession();
				cBIControllerRemote = null;
			}
			isRemoteRemove = true;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public String[][] getAllColumnNames() throws Exception
	{
		try
		{
			return cBIControllerRemote.getAllColumnNames();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public String[] getColumnTypes() throws Exception
	{
		try
		{
			return cBIControllerRemote.getColumnTypes();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * After the remote layout change the map is fetched again so that queryMap mirrors the remote
	 * session; insertColumns, swapGroup, interChangeColumns and the drill methods do the same.
	 */
	public void crosstabToGroup(String dragFrom,String crossTab)throws Exception
	{
		try
		{
			cBIControllerRemote.crosstabToGroup(dragFrom,crossTab);
			queryMap = cBIControllerRemote.getHashMap();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void insertColumns(String dragFrom,String dragTo,String insertType)throws Exception
	{
		try
		{
			cBIControllerRemote.insertColumns(dragFrom,dragTo);
			queryMap = cBIControllerRemote.getHashMap();

		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
	/**
	 * Sends the same remote interChangeColumns call as interChangeColumns below.
	 */
	public void swapGroup(String dragFrom,String dragTo,String crossTab)throws Exception
	{
		try
		{
			cBIControllerRemote.interChangeColumns(dragFrom,dragTo);
			queryMap = cBIControllerRemote.getHashMap();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void interChangeColumns(String dragFrom,String dragTo,String quadrantChanged)throws Exception
	{
		BaseLogger.log("3",null,null,"dragFrom ::::::"+dragFrom+"dragTo :"+dragTo+"quadrantChanged :"+quadrantChanged);
		try
		{
			cBIControllerRemote.interChangeColumns(dragFrom,dragTo);
			queryMap = cBIControllerRemote.getHashMap();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public void swap()throws Exception
	{
		try
		{
			cBIControllerRemote.swap();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setExceptions(String exceptionStyle,String exception)throws Exception
	{
		try
		{
			cBIControllerRemote.setExceptions(exceptionStyle,exception);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public ArrayList getExceptions()throws Exception
	{
		try
		{
			return cBIControllerRemote.getExceptions();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setSortedVal(String xmlString)throws Exception{
		try
		{
			cBIControllerRemote.setSortedVal(xmlString);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Any action other than "DrillUndo", including "DrillUp", raises the count by one.
	 */
	public void setDrillCount(String action)throws Exception{
		try
		{
			if("DrillUndo".equals(action))
				count--;
			else 
				count++;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public int getDrillCount()throws Exception{
		return count;
	}
	
	/**
	 * Rewrites the X-AXIS element of the graph XML and keeps the two drill stacks in step. When
	 * both drillTo and drillToDisplay are empty, this is an undo: the last pushed value and
	 * display name are popped and become the target. When drillTo is set, the given drillFrom and
	 * its display name are pushed. The XML is then parsed; if the X-AXIS text equals drillFrom, it
	 * is replaced by drillTo and its displayname attribute by drillToDisplay, and the document is
	 * written back without an XML declaration.
	 */
	private String updateXMLParam(String drillFrom,String drillTo,String drillFromDisplay,String drillToDisplay,String XMLParam)throws Exception{
		try
		{
		BaseLogger.log("3",null,null,"updateXMLParam ....................");
		
		if(drillTo.equals(""))
		{
			BaseLogger.log("3",null,null,"drillTo is empty string");
			if(drillToDisplay.equals(""))
			{
				BaseLogger.log("9",null,null,"drillToDisplay is empty string" );
				// Popping needs an earlier push; with empty stacks, get(-1) throws
				// IndexOutOfBoundsException.
				drillTo=drillDownArray.get(drillDownArray.size() - 1).toString();
				drillDownArray.remove(drillDownArray.size() - 1);
				drillToDisplay=drillDownDisplayArray.get(drillDownDisplayArray.size() - 1).toString();
				drillDownDisplayArray.remove(drillDownDisplayArray.size() - 1);
			}
		}
		else
		{
			BaseLogger.log("3",null,null,"drillTo:"+drillTo);
			if(drillFrom!=null && drillFrom.length()>0)
				drillDownArray.add(drillFrom);
			if(drillFromDisplay!=null && drillFromDisplay.length()>0)
				drillDownDisplayArray.add(drillFromDisplay);
		}
		
		BaseLogger.log("3",null,null,"drillDownArray :" + drillDownArray);
		BaseLogger.log("3",null,null,"drillDownDisplayArray:"+drillDownDisplayArray);
		
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		// With this parser feature set, parse throws on any input that contains a DOCTYPE
		// declaration.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder parser=factory.newDocumentBuilder();
		Document doc=parser.parse(new ByteArrayInputStream(XMLParam.getBytes()));
		// Only the first X-AXIS element is used; it must exist and have a child node, otherwise
		// the calls below throw NullPointerException.
		Node xAxisNode=doc.getElementsByTagName("X-AXIS").item(0);	
		Node xAxisNodeChild=xAxisNode.getFirstChild();	
		
		NamedNodeMap namedNodeMap=xAxisNode.getAttributes();
		
		String xaxis=xAxisNodeChild.getNodeValue();
		BaseLogger.log("3",null,null,"xaxis: " + xaxis);
		BaseLogger.log("3",null,null,"drillFromDisplay: " + drillFromDisplay);
		BaseLogger.log("3",null,null,"drillFrom: " + drillFrom);
		
		
		// When no display name was given, as in the two-argument drill methods, the current axis
		// value becomes drillFrom and its displayname attribute is pushed. The comparison below
		// then always matches, so the axis is always replaced.
		if(drillFromDisplay==null || drillFromDisplay.length()==0){//For xaxis
			BaseLogger.log("3",null,null,"inside drillfrom find");
			drillFrom = xaxis;
			if(drillFrom==null || drillFrom.length()==0)
				drillDownArray.add(drillFrom);
			if(drillFromDisplay==null || drillFromDisplay.length()==0){
				drillFromDisplay = namedNodeMap.getNamedItem("displayname").getNodeValue();
				drillDownDisplayArray.add(drillFromDisplay);
			}
		}
		
		String xAxisNodeChildValue=xAxisNodeChild.getNodeValue();
		BaseLogger.log("3",null,null,"xAxisNodeChildValue["+xAxisNodeChildValue+"]");
		// When a caller-supplied drillFrom differs from the current axis, the XML stays as it was,
		// although the stacks were already updated above.
		if(xAxisNodeChildValue.equals(drillFrom)){
			BaseLogger.log("3",null,null,"xaxis is equal to drillFromDisplay");
			BaseLogger.log("3",null,null,"drillTo:"+ drillTo);
			BaseLogger.log("3",null,null,"drillToDisplay:"+ drillToDisplay);
			xAxisNodeChild.setNodeValue(drillTo);
			namedNodeMap.getNamedItem("displayname").setNodeValue(drillToDisplay);
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		Transformer serializer= TransformerFactory.newInstance().newTransformer();
		serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		serializer.transform(new DOMSource(doc), new StreamResult(out));	
		XMLParam=out.toString();
		out.close();
		return XMLParam;
		}
		catch(Exception e){
			throw e;
		}
	}
	public boolean getcheckColumn() throws Exception
        {
                try
                {
                        return cBIControllerRemote.getCheckColumn();
                }
                catch(Exception e){
                        BIException.setErrorCode(0);
                        e.printStackTrace();
                        throw e;
                }
        }

	/**
	 * Asks the remote controller for the next level. A non-empty reply has the form
	 * target~display; for example "CITY~City" yields drillTo "CITY" and display "City". Only then
	 * are queryMap, the graph XML and the drill count updated; the raw reply is returned either
	 * way. A reply without a second token makes nextToken throw NoSuchElementException.
	 */
	public String drillDown(String drillFrom,String drillFromValue) throws Exception
	{
		String drillTo="";
		try
		{
			drillTo = cBIControllerRemote.drillDown(drillFrom,drillFromValue);
			if(drillTo != null && drillTo.trim().length() > 0)
			{
					StringTokenizer tokens = new StringTokenizer(drillTo,"~");
					queryMap = cBIControllerRemote.getHashMap();
					if(!XMLParam.trim().equals("null"))
					XMLParam = updateXMLParam(drillFrom,tokens.nextToken(),"",tokens.nextToken(),XMLParam);
					setDrillCount("DrillDown");
				}
						
			return drillTo;
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * The graph XML is rewritten before the remote drill, so if the remote call then fails, the
	 * local axis and stacks already reflect the new level. Unlike the two-argument form, this does
	 * not change the drill count.
	 */
	public void drillDown(String drillFrom,String drillTo,String drillQuadrant,String drillFromDisplay, String drillToDisplay) throws Exception
	{
		try
		{
			if(!XMLParam.trim().equals("null"))
			XMLParam = updateXMLParam(drillFrom,drillTo,drillFromDisplay,drillToDisplay,XMLParam);
			cBIControllerRemote.drillDown(drillFrom,drillTo,drillQuadrant);
			queryMap = cBIControllerRemote.getHashMap();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Leaves the graph XML and the drill count untouched and only refreshes queryMap.
	 */
	public void drillInsert(String drillFrom,String drillTo,String drillQuadrant) throws Exception
	{
		try
		{
			cBIControllerRemote.drillInsert(drillFrom,drillTo,drillQuadrant);
			queryMap = cBIControllerRemote.getHashMap();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}

	}
	/**
	 * Uses the same order as the five-argument drillDown: local XML first, then the remote
	 * replace, then the queryMap refresh.
	 */
	public void drillReplace(String drillFrom,String drillTo,String drillQuadrant,String drillFromDisplay, String drillToDisplay) throws Exception
	{
		try
		{
			if(!XMLParam.trim().equals("null"))
			XMLParam = updateXMLParam(drillFrom,drillTo,drillFromDisplay,drillToDisplay,XMLParam);
			cBIControllerRemote.drillReplace(drillFrom,drillTo,drillQuadrant);
			queryMap = cBIControllerRemote.getHashMap();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Handles the reply as the two-argument drillDown does; a successful step also raises the
	 * drill count, because setDrillCount lowers it only for "DrillUndo".
	 */
	public String drillUp(String drillFrom) throws Exception
	{
		String drillTo = null;
		try
		{
			drillTo = cBIControllerRemote.drillUp(drillFrom);
			if(drillTo != null && drillTo.trim().length() > 0)
			{
					StringTokenizer tokens = new StringTokenizer(drillTo,"~");
					queryMap = cBIControllerRemote.getHashMap();
					if(!XMLParam.trim().equals("null"))
					XMLParam = updateXMLParam(drillFrom,tokens.nextToken(),"",tokens.nextToken(),XMLParam);
					setDrillCount("DrillUp");
				}
						
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return drillTo;
	}
	/**
	 * Follows the same sequence as the five-argument drillDown, but with the remote drillUp.
	 */
	public void drillUp(String drillFrom,String drillTo,String drillQuadrant,String drillFromDisplay, String drillToDisplay) throws Exception
	{
		try
		{
			if(!XMLParam.trim().equals("null"))
			XMLParam = updateXMLParam(drillFrom,drillTo,drillFromDisplay,drillToDisplay,XMLParam);
			cBIControllerRemote.drillUp(drillFrom,drillTo,drillQuadrant);
			queryMap = cBIControllerRemote.getHashMap();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}

	}
	/**
	 * Handles the reply as drillDown does, but the count is lowered even when the reply is null or
	 * empty.
	 */
	public String drillUndo(String drillFrom) throws Exception
	{
		String drillTo=null;
		try
		{
			drillTo = cBIControllerRemote.drillUndo(drillFrom);
			if(drillTo != null && drillTo.trim().length() > 0)
			{
					StringTokenizer tokens = new StringTokenizer(drillTo,"~");
					queryMap = cBIControllerRemote.getHashMap();
					if(!XMLParam.trim().equals("null"))
					XMLParam = updateXMLParam(drillFrom,tokens.nextToken(),"",tokens.nextToken(),XMLParam);
						
			}
			setDrillCount("DrillUndo");
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return drillTo;
	}
	public void setXslCond( String xslCond)throws Exception
	{
		try
		{
			System.out.println(" setXslCond xslCond ::"+xslCond);
			cBIControllerRemote.setXslCond(xslCond);
			System.out.println(" setXslCond xslCond after ::"+xslCond);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Lists files in the css folder under the application context whose names contain ".css"
	 * anywhere, so "x.css.bak" matches too. File.list returns null when the folder is missing or
	 * cannot be read.
	 */
	public String[] getCSSs()throws Exception
	{
		try
		{
			String filePath=CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+"common"+File.separator+"css";
			File dir=new File(filePath);
			return dir.list(new FilenameFilter(){
					public boolean accept (File dir,String name)
					{
						boolean isCssFile=false;
						if(name.indexOf(".css")!=-1)
							isCssFile=true;

						return isCssFile;
					}

				});
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Writes a stylesheet named after the template into the css folder, overwriting any existing
	 * file; fixed rules are mixed with colours, fonts, alignments and borders taken from prop. The
	 * canonical-path check rejects a template name that leads outside the folder, such as "../x",
	 * before anything is written.
	 */
	public void createTemplate(String template,Display prop) throws Exception
	{
		String filePath=CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+"common"+File.separator+"css"+File.separator+template+".css";
		File cssFile=new File(filePath);
		try
		{
			File cssDir=new File(CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+"common"+File.separator+"css");
			if(!isInsideDir(cssDir, cssFile))
				throw new IllegalArgumentException("Invalid template name: "+template);
			FileWriter fw=new FileWriter(cssFile);
			fw.write(".menuText\n");
			fw.write("{\n");
			fw.write("FONT-FAMILY:'Verdana';\n");
			fw.write("Background-color:'#3BB3C4';\n");
			fw.write("color:black;\n");
			fw.write("FONT-SIZE: 8pt;\n");
			fw.write("MouseOverFontColor: white;\n");
			fw.write("MouseOutFontColor:black;\n");
			fw.write("}\n");
			fw.write("BODY  {font-family:Arial,sans-serif; font-size:8pt; font-weight:100; margin-top:0; margin-left:6; margin-right:0}\n");
			fw.write("TD            {font-family:times new roman,sans-serif; font-size:11pt; font-weight:100;}\n");
			fw.write("SELECT        {font-family:Arial,sans-serif; font-size:12px; font-weight:normal}\n");
			fw.write("OPTION        {font-family:Arial,sans-serif; font-size:12px; font-weight:normal}\n");
			fw.write("TH            {font-family:Arial,sans-serif; font-size:12px; font-weight:bold; text-align:left}\n");
			fw.write("BUTTON        {font-size:14; font-weight:bold; width:30; text-align:center}\n");
			fw.write("INPUT         {font-family:Arial; font-size:10pt;}\n");
			fw.write("a:link        {text-decoration:underline;}\n");
			fw.write("a:visited     {text-decoration:underline;}\n");
			fw.write("a:active      {text-decoration:underline;}\n");
			fw.write("a:hover       {text-decoration:underline;}\n");
			fw.write(".openbutton {font-family:Arial,sans-serif; font-size:4pt; font-weight:normal; width:16; height:12;color:black; background-color:gainsboro; border:1px solid gray; text-align:center;}\n");
			fw.write(".drag   {color:"+prop.titleFGColor+"; font-family:"+prop.titleFont+", helvetica, sans-serif; font-weight:bold; font-size:"+prop.titleFontsize+"pt; height:22px;text-align:"+prop.titleAlignment+";background-color:"+prop.titleBGColor+"}\n");
			fw.write(".pagehead2  {text-align:center;color:#0C6EB0; font-family:arial, helvetica, sans-serif; font-weight:bold; font-size:11pt;}\n");
			fw.write(".pagehead   {color:#0C6EB0; font-family:arial, helvetica, sans-serif; font-weight:bold; font-size:9pt; height:22px;background-color:#3BB3C4;}\n");
			fw.write(".printReportHeader {font-family:Arial,sans-serif; font-size:12pt; font-weight:bold; text-align:center; margin-bottom:5;}\n");	
			fw.write(".colhead {color:"+prop.headFGColor+"; padding-right:0; cursor:hand;background-color:"+prop.headBGColor+"; height:12; border-top:1px solid white; border-right:1px solid white;}\n");
			// An empty head foreground colour becomes white for the three header classes below,
			// while .colhead above writes the raw value.
			String headfgcolor=(prop.headFGColor.equals("")?"white":prop.headFGColor);
			fw.write(".colheadfont {color:"+headfgcolor+";font-family:"+prop.headFont+"; text-align:"+prop.headAlignment+";font-size:"+prop.headFontsize+";font-weight:bold;}\n");
			fw.write(".colheadportrait {color:"+headfgcolor+"; cursor:hand; background-color:slateblue; height:12; text-align:center; font-weight:bold; border-bottom:1px solid white;}\n");
			fw.write(".colheadsorted  {color:"+headfgcolor+"; background-color:blue; cursor:hand; text-align:left; font-weight:bold; border-bottom:1px solid white; border-right:1px solid white;  border-top:1px solid white;}\n");
			fw.write(".evenrow  {background:"+prop.getEvenRowColor()+"; cursor:hand; xline-height:17px;width:15;height:15;}\n");
			fw.write(".oddrow   {background:"+prop.getOddRowColor()+"; cursor:hand; xline-height:17px;width:15;height:15;}\n");
			fw.write(".dialogtable  {border:2px solid #000000;background-color:#E9F2F2;}\n");
			fw.write(".dialogrow    {background-color:#C9E5E7; cursor:hand; xline-height:19px;}\n");
			fw.write(".dataTable{background-color:#FFFFFF;border-collapse:collapse; border-top:"+prop.getBorder()+"px solid "+prop.getBorderColor()+";border-right:"+prop.getBorder()+"px solid "+prop.getBorderColor()+";border-bottom:"+prop.getBorder()+"px solid "+prop.getBorderColor()+";border-left:"+prop.getBorder()+"px solid "+prop.getBorderColor()+";}\n");
			fw.write(".datarow  {cursor:hand;}\n");
			fw.write(".default  {text-align:right;}\n");
			fw.write(".Text     {text-transform:capitalize}\n");
			fw.write(".Number   {text-align:"+prop.getNumericalignment()+";}\n");
			fw.write(".summaryRow   {background-color:#7EBEBE; color:black; text-align:right;}\n");
			fw.write(".summaryItem  {background-color:#7EBEBE; color:black; font-weight:700; font-size:7pt; height:26px; text-align:right;border-top:1px solid white;border-right:1px solid white;}\n");
			fw.write(".summaryItem2 {background-color:#7EBEBE; color:white; font-weight:700; font-size:7pt; text-align:right;border-bottom:1px solid white;}\n");	
			fw.write(".highlightedRow {background-color:navy; color:white; cursor:hand}\n");
			fw.write(".navbutton    {cursor:hand}\n");
			fw.write(".cellStylePortrait {text-align:right;text-transform:capitalize;border-right:1px solid white;border-bottom:1px solid white;}\n");
			fw.write(".subHead {color:black; background-color:gainsboro; cursor:hand; height:12; text-align:left; font-weight:bold;}\n");
			fw.write(".subTable {margin-left:20;}\n");
			fw.write(".subRow   {color:white}\n");
			fw.write(".sortLink {color:white;cursor:hand}\n");
			fw.write(".dialogCustom1 {position:absolute; top:4; left:200}\n");
			fw.write(".hSpace1  {height:-1}\n");
			fw.write(".datetime {text-align:"+prop.getDatealignment()+";}\n");
			fw.write(".money    {text-align:right;}\n");
			fw.write(".char     {text-align:left;text-transform:capitalize;}\n");
			fw.write(".varchar  {text-align:"+prop.getAlphanumericalignment()+";text-transform:capitalize;}\n");
			fw.write(".varchar2  {text-align:"+prop.getAlphanumericalignment()+";text-transform:capitalize;}\n");
			fw.write(".decimal {text-align:right;}\n");
			fw.write(".timestamp {text-align:right;}\n");
			fw.write(".default,.Text,.Number,.IMAGE,.Integer,.Date,.datetime,.money,.char,.varchar,.decimal,.timestamp,.varchar2,.double,.bigDecimal,.string {color:"+prop.dataFGColor+";background-color:"+prop.dataBGColor+";font-family:"+prop.dataFont+";font-size:"+prop.dataFontsize+";text-align:"+prop.dataAlignment+";border-top:"+prop.getCellBorder()+"px solid "+prop.getCellBorderColor()+";border-right:"+prop.getCellBorder()+"px  solid "+prop.getCellBorderColor()+";border-left:"+prop.getCellBorder()+"px solid "+prop.getCellBorderColor()+";border-bottom:"+prop.getCellBorder()+"px solid "+prop.getCellBorderColor()+";}\n");
			fw.close();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void startScheduler(String xmlString, String schedulerName,String event,String userID)throws Exception
	{
		try
		{
			cBIControllerRemote.startScheduler(xmlString, schedulerName,event,userID);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
	public void stopScheduler(String name,String userID)throws Exception
	{
		try
		{	
			cBIControllerRemote.stopScheduler(name,userID);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
	public void pauseScheduler(String name,String userID,String event)throws Exception
	{
		try
		{
			cBIControllerRemote.pauseScheduler(name,userID,event);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Fetches the schedule XML, turns it into one map per SCHEDULER element and, as a side effect,
	 * replaces schedulerNameList from the same list, so getSchedulerNames reflects this call's
	 * filter.
	 */
	public ArrayList getSchedules(String userName, String filterString,String filterType)throws Exception
	{
		ArrayList scheduleList=null;
		try
		{
			String xmlString = cBIControllerRemote.getSchedules(userName,filterString,filterType);
			scheduleList = getDetails(xmlString);
			setSchedulerName(scheduleList,userName);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return scheduleList;
	}
	/**
	 * Returns an empty list for a null or empty string. For each SCHEDULER element, every child
	 * becomes a map entry from its node name to the value of its first child, or "" when it has
	 * none. Children of a PARAMS element go into the same map, so a later name overwrites an
	 * earlier one. Whitespace text nodes also land under "#text" with the value "", since text
	 * nodes have no children.
	 */
	private ArrayList getDetails(String xmlString)throws Exception
	{
		ArrayList scheduleList = new ArrayList();
		try
		{
			if(xmlString != null && xmlString.length()>0)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = factory.newDocumentBuilder();
				Document doc =  db.parse(new ByteArrayInputStream(xmlString.getBytes()));
				NodeList schedulerList = doc.getElementsByTagName("SCHEDULER");
				for(int i=0;i<schedulerList.getLength();i++)
				{
					Node schedulerInfo = schedulerList.item(i);
					NodeList childList = schedulerInfo.getChildNodes();
					HashMap infoMap = new HashMap();	
					for(int j=0;j<childList.getLength();j++)
					{
						if("PARAMS".equals(childList.item(j).getNodeName()))
						{
							NodeList paramChildList = childList.item(j).getChildNodes();
							for(int k=0;k<paramChildList.getLength();k++)
							{
								infoMap.put(paramChildList.item(k).getNodeName(),((paramChildList.item(k).getFirstChild()!=null)?paramChildList.item(k).getFirstChild().getNodeValue():""));
							}
						}
						else
						{
							infoMap.put(childList.item(j).getNodeName(),((childList.item(j).getFirstChild()!=null)?childList.item(j).getFirstChild().getNodeValue():""));
						}
					}
					scheduleList.add(infoMap);
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return scheduleList;
	}
	/**
	 * Strips the user name plus one separator character from each NAME; for example, NAME
	 * "admin_daily" with user "admin" gives "daily". A missing NAME throws NullPointerException,
	 * and a NAME shorter than the user name plus one character throws
	 * StringIndexOutOfBoundsException.
	 */
	private void setSchedulerName(ArrayList scheduleList,String userName)throws Exception{
		try
		{
			schedulerNameList = new ArrayList();
			for(int i=0; i<scheduleList.size();i++)
			{
				HashMap hashMap = (HashMap)scheduleList.get(i);
				schedulerNameList.add(((String)hashMap.get("NAME")).substring(userName.length()+1));
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	public ArrayList getSchedulerNames()throws Exception{
		try
		{
			return schedulerNameList;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
	public ArrayList getReportDetails(String fileName, String sharingLevel, String userID)throws Exception{
		try
		{
			return cBIControllerRemote.getReportDetails(fileName,sharingLevel,userID);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public boolean emailBI(String from,String to,String cc, String bcc,String subject,String message,String emailType)throws Exception{
		boolean success = false;
		try
		{
			if(cBIControllerRemote.emailBIReport(from,to,cc,bcc,subject,message,emailType))
				success = true;
			else
				success = false;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return success;
	}
	public void deleteFiles(String []files)throws Exception
	{
		try
		{
			cBIControllerRemote.deleteFiles(files);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void renameFiles(String name,String rename)throws Exception
	{
		try
		{
			cBIControllerRemote.renameFiles(name,rename);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void updateDrillAcrossMap(String argColName,String reportName)throws Exception
	{
		try
		{
			cBIControllerRemote.updateDrillAcrossMap(argColName,reportName);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void executeQueryForEditSQL(String sqlQuery) throws Exception{
		try{
			cBIControllerRemote.executeQueryForEditSQL(sqlQuery);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public String[] getUserXslList() throws Exception{
		try{
		String[] fileList = cBIControllerRemote.getUserXslList();
		return fileList;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void changeDimension(String dragFrom,String dragTo)throws Exception{
		try{
			cBIControllerRemote.changeDimension(dragFrom,dragTo);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * After the remote controller derives the arguments again from the edited SQL, the local
	 * argumentList is refreshed to match.
	 */
	public void updateArgumentListForEditSQL(String sqlQuery)throws Exception
	{
		try{
			cBIControllerRemote.updateArgumentListForEditSQL(sqlQuery);
			argumentList = cBIControllerRemote.getArgumentList();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setEditedQuery(String editedQuery)throws Exception
	{
		BaseLogger.log("3",null,null,"Inside setEditedQuery Method.."+editedQuery);
		try{
			cBIControllerRemote.setEditedQuery(editedQuery);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void updateFormattingProperties(String properties)throws Exception
	{
		try{
			cBIControllerRemote.updateFormattingProperties(properties);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
	
	public String getEditedQuery()throws Exception
	{
		try{
			return cBIControllerRemote.getEditedQuery();
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setCustomSort(String sortStr)throws Exception
	{
		try{
			cBIControllerRemote.setCustomSort(sortStr);
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public HashMap getWhereCondition()throws Exception
	{
		HashMap whereCondition = new HashMap();
		try{
			BaseLogger.log("3",null,null,"where Condition");
			whereCondition = cBIControllerRemote.getWhereCondition();			
			return  whereCondition;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * An empty name is passed on as "" rather than as a path. A non-empty name is joined to the
	 * temp folder and must stay inside it after canonicalization, or the call is rejected before
	 * anything reaches the remote controller. After a successful delete, remove ends the remote
	 * session, so this object cannot serve further report calls. A null name throws
	 * NullPointerException on equals.
	 */
	public void deleteXmlDataFiles(int execLevel, String tableHtml, String groupHtml)throws Exception
	{
		try
		{
			String filePath = CommonConstants.APPLICATION_CONTEXT + "bi" + File.separatorChar + "resource" + File.separatorChar + "temp" + File.separatorChar;
			String tableHtmlFile = "";
			String groupHtmlFile = "";
			File tempDir = new File(filePath);
			if(!tableHtml.equals(""))
			{
				tableHtmlFile = filePath + tableHtml;
				if(!isInsideDir(tempDir, new File(tableHtmlFile)))
					throw new IllegalArgumentException("Invalid file name: " + tableHtml);
			}
			if(!groupHtml.equals(""))
			{
				groupHtmlFile = filePath + groupHtml;
				if(!isInsideDir(tempDir, new File(groupHtmlFile)))
					throw new IllegalArgumentException("Invalid file name: " + groupHtml);
			}
			cBIControllerRemote.deleteXmlDataFiles(execLevel, tableHtmlFile, groupHtmlFile);
			remove();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}	
	}
	
	public void setActualParameters(String actualParamStr) throws Exception
	{
		try
		{
			cBIControllerRemote.setActualParameters(actualParamStr);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}	
	}
	public void setLocalVariables(String locVarInfo) throws Exception
	{
		try
		{
			cBIControllerRemote.setLocalVariables(locVarInfo);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}	
	}
	public ArrayList getLocVarNameList() throws Exception
	{
		try
		{
			return cBIControllerRemote.getLocVarNameList();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}	
	}
	public ArrayList getLocVarDetails() throws Exception
	{
		try
		{
			return cBIControllerRemote.getLocVarDetails();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}	
	}
	
	public void setSingleColSort(int columnIndex, String logicalColName) throws Exception
	{
		try
		{
			cBIControllerRemote.setSingleColSort(columnIndex, logicalColName);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void setPageNumber(long pageNumber) throws Exception
	{
		try
		{
			cBIControllerRemote.setPageNumber(pageNumber);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void invokeApplication(int applnIndex, ArrayList colNameList, ArrayList colValueList)throws Exception
	{
		try
		{
			cBIControllerRemote.invokeApplication(applnIndex, colNameList, colValueList);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getSelectedApplicationsList() throws Exception
	{
		try
		{
			return cBIControllerRemote.getSelectedApplicationsList();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getAllApplicationsList() throws Exception
	{
		try
		{
			return cBIControllerRemote.getAllApplicationsList();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public ArrayList getFieldName() throws Exception
	{
		try{
			return cBIControllerRemote.getFieldNameList();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns isRemoteRemove: false while the session is live, true once remove has run.
	 */
	public boolean IsRemotePresent()throws Exception
	{
		try
		{
			return isRemoteRemove;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"QueryParamBuilder::IsRemotePresnt: Exception");
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Returns a shared constant without any remote call.
	 */
	public String getEmailDomains() throws Exception
	{
		try
		{
			return CommonConstants.SPE_DOMAIN;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"QueryParamBuilder : getEmailDomains : Exception ");
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Compares canonical paths, which resolve "." and ".." segments, and first appends a separator
	 * to the base so that a sibling folder with the same prefix fails. For base /app/css,
	 * /app/css2/a.css is rejected while /app/css/a.css passes. getCanonicalPath can throw
	 * IOException, which the callers catch and rethrow.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * These last three methods delegate without the error-code reset used elsewhere, so a failure
	 * propagates with the BI error code untouched.
	 */
	public String getFilteGroupData() throws RemoteException,Exception{
		return cBIControllerRemote.getFilterGroupData();
	 }

	public String getSelectedList() throws RemoteException,Exception{
		return cBIControllerRemote.getSelectedList();
	 }

	/**
	 * Wraps the remote getColumnsArray result in an org.json JSONArray; a result the constructor
	 * cannot read as a JSON array throws JSONException.
	 */
	public JSONArray getColumnsArray() throws RemoteException,Exception{
		JSONArray columnsArray = new JSONArray(cBIControllerRemote.getColumnsArray());
		return columnsArray;
	 }
}
