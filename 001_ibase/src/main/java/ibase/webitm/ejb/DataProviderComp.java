/*
 * Runs a named system event for an object through EventManagerEJB and returns the event's response
 * string, or null when the object has no such event. getData and valData take the same steps:
 * build a naming context, check isEventExist, log, then call executeSystemEvent. They differ only
 * in that getData passes the UserInfoBean to executeSystemEvent and logs the response at level "9"
 * instead of "2".
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

/**
 * Session Bean implementation class DataProviderComp
 */
@Stateless
public class DataProviderComp implements DataProviderCompRemote,
		DataProviderCompLocal {

	/**
	 * Default constructor. 
	 */
	public DataProviderComp() {
	}

	@Override
	public String getData(String objName, String eventCode, String xmlData, String xtraParams, UserInfoBean userInfo)
					throws ITMException 
	{
		boolean isEventFound = false;
		// Stays null when the event is not found, so a missing event yields null rather than an
		// exception.
		String responseStr = null;
		EventManagerEJB eventManager = null;

		try
		{   
			// initializes the naming context with the application connection properties
			AppConnectParm appConnect =  new AppConnectParm();
			InitialContext ic = new InitialContext(appConnect.getProperty());
			eventManager = new EventManagerEJB();
			isEventFound  = eventManager.isEventExist(objName, eventCode, userInfo);		
			
			BaseLogger.log("3", userInfo, null," DataProviderComp :: "+eventCode+" : isEventFound["+isEventFound+"] \n xmlData["+xmlData+"]");	
			if(isEventFound)
			{
				// xmlData fills two argument slots and a fixed "1" precedes userInfo; the event's
				// return value is passed back unchanged.
				responseStr = eventManager.executeSystemEvent(objName, eventCode, null, xmlData, xmlData, xtraParams,"1",userInfo);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
			// Any failure, including one from building the naming context, is rethrown as
			// ITMException after its stack trace is printed.
			throw new ITMException(e);
		}
		BaseLogger.log("9", userInfo, null,"\n****responseStr :"+responseStr);
		return responseStr;
	}
	
	@Override
	public String valData(String objName, String eventCode, String xmlData, String xtraParams, UserInfoBean userInfo)
					throws ITMException {
		boolean isEventFound = false;
		String responseStr = null;
		EventManagerEJB eventManager = null;

		try
		{   
			// initializes the naming context with the application connection properties
			AppConnectParm appConnect =  new AppConnectParm();
			InitialContext ic = new InitialContext(appConnect.getProperty());
			eventManager = new EventManagerEJB();
			isEventFound  = eventManager.isEventExist(objName, eventCode, userInfo);		
			
			BaseLogger.log("3", userInfo, null," DataProviderComp :: "+eventCode+" : isEventFound["+isEventFound+"] \n xmlData["+xmlData+"]");	
			if(isEventFound)
			{
				// Same call as in getData minus the trailing userInfo, so the user context is not
				// passed to the event.
				responseStr = eventManager.executeSystemEvent(objName, eventCode, null, xmlData, xmlData, xtraParams,"1");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null,"\n****responseStr :"+responseStr);
		return responseStr;
	}


}
