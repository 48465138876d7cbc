/*
 * Passes an item-change request for an object to the MasterBean stored in the inherited static
 * session under the object name plus "Bean". The XML it sends is tagged "ITEM_CHANGE", and any
 * exception message is returned in place of the result.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.webitm.bean.MasterBean;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

public class RSItemChange extends RemoteScriptingServlet
{
	public MasterStatefulRemote masterRem = null;
	public static String getItemChange(String objName,String xmlStr) throws Exception, ITMException
	{
		String retVal = "";
 		try
		{
			MasterBean masterBean = (MasterBean)session.getAttribute(objName+"Bean");
			BaseLogger.log("3",null,null,"calling MasterStatefulEJB's setChangedDataToXML() from RSItemChange....");
			// If no bean is stored under that key, the dereference throws, and the generic catch
			// turns it into the returned message.
			retVal = masterBean.masterRem.validateAndPerformAction(xmlStr,"ITEM_CHANGE");
  		}catch(ITMException itme){
			BaseLogger.log("0",null,null,"ITMException :RSItemChange :getItemChange :==>");
			retVal = itme.getMessage();
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :RSItemChange :getItemChange :==>");
			retVal = e.getMessage();
		}
		BaseLogger.log("2",null,null,"Returning to client after Itemchange :"+retVal);
		return retVal;
	}
}
