/*
 * Builds the XML for an object's browse form and returns it as one string. getBrowForm sets the
 * context to "1" when none is given and turns the first '=' of the request parameter string into
 * ':'. It then gives a DB2XMLGenerator any row-security map that DBAccessEJB returns for the
 * object and user, and has the generator write the XML to a file. readFile reads that file back,
 * first from a path relative to the working directory and then from under JBOSSHOME. Errors are
 * logged and leave as ITMException.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2XMLGenerator;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;

/**
 * Stateless, so the container may give any pooled instance to each call; getBrowForm keeps all its
 * working data in local variables.
 */
@Stateless
public class ITMBrowFormEJB implements ITMBrowFormRemote,ITMBrowFormLocal{

	// Member Variables
	Document detailDom = null;

	UserInfoBean userInfo = null;

	EventManagerEJB eventManager = null;

	final String XTRA_PARAMS_SEPARATOR = "~~";

	// Other class variables
	private String user_lang = "en";

	private String user_country = "US";

	/**
	 * Constructor
	 */
	public ITMBrowFormEJB() {

	}

	public void setSessionContext(SessionContext sessionContext) {
	}

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}
	
	
	@Override
	public String getBrowForm(String objName, String objContext, String xmlFileName, 
			String reqParamStr, UserInfoBean userInfo) throws RemoteException, ITMException {
		
		String browXMLStr = null;		
		StringTokenizer st_reqParamStr = null;		
		String paramName = null;
		String paramValue = null;
		
		String eventRetString = null;
		String fileName = null;
		try {				
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext context = new InitialContext(appConnect.getProperty());
			xmlFileName = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + 
			"default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata" 
			+ File.separator + xmlFileName + ".xml";
			// A null or empty context becomes "1", so the generator always gets a context value.
			if(objContext == null || objContext.length() == 0) {
				objContext = "1";
			}
			
			// Replace the first '=' of the request parameter string with ':'
			if(reqParamStr.indexOf("=")!=-1){
				int i = reqParamStr.indexOf('=');
				String Temp = reqParamStr.substring(0,i);
				Temp += ":";
				Temp += reqParamStr.substring(i+1,reqParamStr.length());				
				reqParamStr = Temp;
			}
			DB2XMLGenerator db2xmlgen = new DB2XMLGenerator(objName);
		
			
			// Row security
			DBAccessEJB dbAccess = new DBAccessEJB();
			
			// The user is passed as userInfo.toString(). When the lookup returns null, the
			// generator runs with no row-security map.
			HashMap rowSecurityInfo = dbAccess.getRowSecurityInfoMap(objName, userInfo.toString());
			if(rowSecurityInfo != null)
			{
				db2xmlgen.setRowSecurityInfo(rowSecurityInfo);  
			}
			
			// createXML returns the name of the file it wrote, not the XML itself. The name only
			// has meaning to readFile below.
			fileName = db2xmlgen.createXML(objName, objContext, "1", reqParamStr, null, "", userInfo != null ? userInfo.toString()  : null );
			// Read the generated XML from its file
			browXMLStr = readFile(fileName); 	
			BaseLogger.log("3", userInfo, null,"Retruning Brow XML Str Length :[" + browXMLStr.length() +"]");
			dbAccess = null;
			return browXMLStr;
		}catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null,"ITMException :ITMAddFormEJB :getBlankAddForm");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,"Exception :ITMAddFormEJB :getBlankAddForm");
			e.printStackTrace();
			throw new ITMException(e);
		}
	}

	
	/**
	 * Reads the generated file and returns its lines joined with no separators. It tries
	 * ../xmldatafiles first and, if that file is missing, the xmldatafiles folder under JBOSSHOME.
	 */
	private String readFile (String fileName)throws Exception	
	{
		StringBuffer fileContent=new StringBuffer();		 
		BufferedReader bfr=null;
		FileInputStream fMainIn=null;
		try
		{
			BaseLogger.log("3", null, null,"user.dir :["+System.getProperty("user.dir") +"]");
			fMainIn = new FileInputStream ( ".."+ File.separator + "xmldatafiles" + File.separator +fileName);
			bfr = new BufferedReader(new InputStreamReader(fMainIn));				
				String outTempStr = null;
				// readLine drops the line endings, so a file with several lines comes back as a
				// single line.
				while ((outTempStr = bfr.readLine()) != null)
				{
					fileContent.append(outTempStr);
				}
		}
		catch(FileNotFoundException e)                    
		{
			// Fall back to the xmldatafiles folder under JBOSSHOME
			BaseLogger.log("0", null, null,"FileNotFoundException :: readFile : [" + e.getMessage() + "]");
			try
			{
				// The fallback starts with an empty buffer, so its result holds only the content
				// read from the JBOSSHOME path.
				fileContent		= new StringBuffer();
				String filePath = CommonConstants.JBOSSHOME +File.separator+"xmldatafiles"+File.separator+fileName;				
				BaseLogger.log("3", null, null,"filePath : ["+filePath +"]");
				E12GenericUtility egu	= new E12GenericUtility();
				String xmlData	= egu.readFile(filePath);
				BaseLogger.log("3", null, null,"xmlData : ["+xmlData +"]");
				fileContent.append( xmlData);
			}
			catch(Exception ee)
			{
				throw ee;
			}
		}
		catch(Exception e)                  
		{
			throw e;
		} 
		finally
		{
			// Closing the BufferedReader also closes the FileInputStream it wraps. A failure while
			// closing is only logged, so it never hides the content read.
			try  
			{  
				if(bfr!=null)
				{
					bfr.close();
					bfr = null;
				}
			} 
			catch (Exception ee) 
			{
				BaseLogger.log("0", null, null,"Exception in releasing file resource :[" + fileName + "]");
				ee.printStackTrace();
			} 
		}
		return fileContent.toString(); 
	}		
}
