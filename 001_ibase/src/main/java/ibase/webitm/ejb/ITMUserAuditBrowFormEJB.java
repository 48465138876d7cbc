/*
 * Produces the audit-trail browse XML for one object. getBrowForm turns the request parameters
 * into a colon-joined list and collects the argument types declared by the named metadata's data
 * window through DWFactory. It passes both to DB2XMLGenerator.createAuditTrailXMLDataStr and
 * returns that string. Failures are logged and rethrown as ITMException.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2XMLGenerator;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;

@Stateless
public class ITMUserAuditBrowFormEJB 
{
	Document detailDom = null;
	UserInfoBean userInfo = null;
	EventManagerEJB eventManager = null;
	
	
	final String XTRA_PARAMS_SEPARATOR = "~~";

	public String getBrowForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo)
		throws RemoteException, ITMException
	{
		String browXMLStr = null;
		String metadataName = null;
		try
		{

			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			metadataName = xmlFileName;		
			// -- Complete the metadata file with absolute path
			xmlFileName = CommonConstants.JBOSSHOME + File.separator + "server" +
						File.separator + "default" + File.separator + "deploy" + 
						File.separator + "ibase.ear" + File.separator + "metadata" + File.separator + xmlFileName + ".xml";
			if(objContext == null || objContext.length() == 0) 
				objContext = "1";
			
			// join the parts split on '=' with ':'
			if(reqParamStr.indexOf("=") != -1)
			{
				String Temp = "";
				String reqParamArr[] = reqParamStr.split("=");
				
		  		for(int i=0;i< reqParamArr.length; i++)
				{
		   			
		               if(Temp.length()==0)
					         Temp = reqParamArr[i];
					   else
					     Temp = Temp + ":" + reqParamArr[i];
		   				
		  		}

		 reqParamStr = Temp;
			}
			
			BaseLogger.log("3", userInfo, null, "reqParamStr==[" + reqParamStr + "]");

			DB2XMLGenerator db2xmlgen = new DB2XMLGenerator(objName);

			 
			DWFactory dwFactory = new DWFactory(userInfo);
			DWObject dw = null;
			
			// Uses the bare metadata name saved before the path was added, not the absolute file
			// path.
			dw = dwFactory.getDataWindow(metadataName);

			ArrayList argNamesList = dw.getArgNamesList();

			String argmentData;
			String argumentDataType = "";
			if(argNamesList != null && argNamesList.size() > 0)
			{
				for (int i=0; i< argNamesList.size(); i++)
				{
					argmentData =  (String)argNamesList.get(i);
				
					// Each argument entry containing "~" contributes the text after its last "~";
					// for example, "as_site~string" adds "string". Entries without "~" add
					// nothing, so the type list can be shorter than the argument list.
					if(argmentData != null && argmentData.indexOf("~") != -1)
					{
						if(argumentDataType.length()==0)
					  {
					     argumentDataType = argmentData.substring( argmentData.lastIndexOf("~") + 1 );
					  }
				  else
				  {
				     argumentDataType = argumentDataType + ":" + argmentData.substring( argmentData.lastIndexOf("~") + 1 );
				  }
				
		    }
		
				}

			}


			
		// Upper-cased after joining, so a list such as "string:number" is sent as "STRING:NUMBER".
		if(argumentDataType.length() > 0)
			argumentDataType = argumentDataType.toUpperCase();
		
		BaseLogger.log("3", userInfo, null, "--robin-- argumentDataType :[" + argumentDataType + "]");

		// The parameter list and type list go in positionally, colon-separated; userInfo is passed
		// as its toString text, or null when it is absent.
		browXMLStr = db2xmlgen.createAuditTrailXMLDataStr(objName, objContext, "1", reqParamStr,argumentDataType,"", userInfo != null?userInfo.toString():null);				

		BaseLogger.log("3", userInfo, null, "Retruning Brow XML Str Length :[" + browXMLStr.length() + "]");
		
		
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :ITMAddFormEJB :getBlankAddForm");
			itme.printStackTrace();
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ITMAddFormEJB :getBlankAddForm");
			e.printStackTrace();
			throw new ITMException(e);
		}
		return browXMLStr;
	}
}
