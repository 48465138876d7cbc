/*
 * Forwards save-time validation and transaction abort for an object to the MasterBean's remote.
 * The bean is found in the inherited static session under the object name plus "Bean", so it must
 * already be there before either call. Both methods return the remote's reply string, or the
 * message of any exception raised, instead of throwing.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.webitm.bean.MasterBean;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

public class RSSave extends RemoteScriptingServlet
{
	public MasterStatefulRemote masterRem = null;
	public static String saveChanges(String objName,String xmlStr) throws Exception, ITMException
	{
		String retVal = "";
 		try{
			MasterBean masterBean = (MasterBean)session.getAttribute(objName+"Bean");
			// The XML is sent with the "VAL_DATA" action; the remote's reply is returned to the
			// client unchanged.
			retVal = masterBean.masterRem.validateAndPerformAction( xmlStr,"VAL_DATA"); 
  		}catch(ITMException itme){
			BaseLogger.log("0",null,null,"ITMException :RSSave :saveChanges :==>");
			retVal = itme.getMessage();
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :RSSave :saveChanges :==>");
			retVal = e.getMessage();
		}
		 BaseLogger.log("2",null,null,"Returning to client after valdata/save :"+retVal);
		return retVal;
	}


	/**
	 * Asks the object's MasterBean remote to abort its current transaction and returns its reply.
	 * A missing bean or a failed call yields the exception message instead.
	 */
	public static String abort(String objName)
	{
   		String retVal = "";
   		try{
	   		BaseLogger.log("3",null,null,"aborting the transaction for ObjName :"+objName+":\n");
	   		MasterBean masterBean = (MasterBean)session.getAttribute(objName+"Bean");
	   		retVal = masterBean.masterRem.abort(); 
   		}catch(ITMException itme){
			BaseLogger.log("0",null,null,"ITMException :RSSave : abort :==>");
			retVal = itme.getMessage();
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :RSSave : abort :==>");
			retVal = e.getMessage();
		}	
   		 BaseLogger.log("2",null,null,"Returning to client after aborting the transanction :"+retVal);
   		return retVal;
   	}
}
