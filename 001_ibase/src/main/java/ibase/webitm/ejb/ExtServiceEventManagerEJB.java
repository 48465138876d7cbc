/*
 * Runs a configured system event for an object. executeSystemEvent gets the event's pre-service
 * through getEventObject. It fills each service argument from the call's parameters, from the
 * SYSTEM_EVENTS table or from its configured constant. When the component type is EJB, callEJB
 * invokes the named method reflectively. Event tables are loaded per object name on first use by
 * fillSystemEvents and kept in objectEventMap for the life of the bean instance. The result then
 * passes through handleReturnStatus and has every "isNull" marker removed before it is returned.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.Events;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.ServiceArg;
import ibase.webitm.utility.Services;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.NodeList;

@Stateless
public class ExtServiceEventManagerEJB implements ExtServiceEventManagerLocal,ExtServiceEventManagerRemote {
	
	/**
	 * Cache of event tables keyed by object name, each inner table keyed by event code; an object
	 * name is loaded once and nothing in this class removes or refreshes it.
	 */
	HashMap<String, Hashtable<String, Events>> objectEventMap = new HashMap<String, Hashtable<String,Events>>();
	/**
	 * Built from the userInfo string at the start of executeSystemEvent and used for logging there
	 * and in callEJB; if that parse fails it keeps whatever the previous call on this instance
	 * left, initially null.
	 */
	UserInfoBean userInfobean = null;
	
	
	/**
	 * Returns the empty string when no event matches objName and eventCode, or when the component
	 * type is not EJB; ITMException passes through and any other exception is wrapped in one.
	 */
	@Override
	public String executeSystemEvent (String objName, String eventCode, String serviceParam1, String serviceParam2, String serviceParam3, String serviceParam4, String xtraParams, String userInfo, UserInfoBean userInfoBean) throws RemoteException,ITMException
	{
		try
		{
			userInfobean = new UserInfoBean(userInfo);
		}
		catch(BaseException e1)
		{
			e1.printStackTrace();
		}
		
		BaseLogger.log("2", userInfobean, null, "[ExtServiceEventManagerEJB]"+ "Executing system events for foll params ..........:"
				+ "\nobjName :[" + objName + "]"
				+ "\neventCode :[" + eventCode + "]"
				+ "\nxtraParams :[" + xtraParams + "]");

		String returnStr						= "";
		Events currentEvent=null;
		Services services						= null;
		ArrayList<ServiceArg> serviceArgsList	= null;
		ServiceArg serviceArg					= null;
		int noOfArgs							= 0;
		String argName							= "";
		String argType							= "";
		String argDataType						= "";
		String compType							= "";
		String compName							= "";
		boolean serviceParam1Exist				= false;
		boolean serviceParam2Exist				= false;
		boolean serviceParam3Exist				= false;
		boolean serviceParam4Exist				= false;
		boolean xtraParamExist					= false;
		boolean userInfoExist					= false;
		int index								= 0;
		String currArgValue						= null;
		StringBuffer strBuffer=null;

		try
		{
			// The passed UserInfoBean, not the one parsed above, goes to event loading and to
			// getValueFromDB, which takes the transaction database from it.
			currentEvent=getEventObject(objName,eventCode,userInfoBean);
			if(currentEvent !=null)
			{
				// Only the pre-service of the event is run.
				services=currentEvent.getPre();
				{
					serviceArgsList=services.getServiceArgs();
					noOfArgs=serviceArgsList.size();
					BaseLogger.log("3", userInfobean, null, "[ExtServiceEventManagerEJB]"+"No of arguments to service method :"+noOfArgs+":");
					// Each configured argument is filled in place: type S takes its value from a
					// call parameter or from SYSTEM_EVENTS, type C keeps its configured value, and
					// the flags record which standard parameters the configuration already names
					// so they are not appended twice.
					for(int ctr=0; ctr<noOfArgs; ctr++)
					{
						ServiceArg currArg=serviceArgsList.get(ctr);
						argName=currArg.getArgName().trim();
						argType=currArg.getArgType();
						argDataType=currArg.getArgDataType();
						BaseLogger.log("3", userInfobean, null, "[ExtServiceEventManagerEJB]"+"Argument name :["+argName+"]"
		 						+" Argument type :["+argType+"]"
		 						+" Argument data type :["+argDataType+"]");
						
		 				if(argType.equalsIgnoreCase("S"))
		 				{
		 					
		 					if(argName.equalsIgnoreCase("COMPONENT_TYPE"))
		 					{
		 						// Reads the COMP_TYPE column of the SYSTEM_EVENTS row for this
		 						// object and service code; compType decides below whether callEJB
		 						// runs.
		 						compType=getValueFromDB(objName, services.getServiceCode(), "COMP_TYPE", userInfoBean);
		 						currArg.setArgValue(compType);
		 					}
		 					else if(argName.equalsIgnoreCase("COMPONENT_NAME"))
		 					{
		 						compName=getValueFromDB(objName, services.getServiceCode(), "COMP_NAME", userInfoBean);
		 						currArg.setArgValue(compName);
		 					}
		 					else if(argName.equalsIgnoreCase("SERVICE_PARAM_1"))
		 					{
		 						currArg.setArgValue(serviceParam1);
		 						serviceParam1Exist=true;
		 					}
		 					else if(argName.equalsIgnoreCase("SERVICE_PARAM_2"))
		 					{
		 						currArg.setArgValue(serviceParam2);
		 						serviceParam2Exist=true;
		 					}
		 					else if(argName.equalsIgnoreCase("SERVICE_PARAM_3"))
		 					{
		 						currArg.setArgValue(serviceParam3);
		 						serviceParam3Exist=true;
		 					}
		 					else if(argName.equalsIgnoreCase("SERVICE_PARAM_4"))
		 					{
		 						currArg.setArgValue(serviceParam4);
		 						serviceParam4Exist=true;
		 					}
		 					else if(argName.equalsIgnoreCase("XTRA_PARAMS"))
		 					{
		 						currArg.setArgValue(xtraParams);
		 						xtraParamExist=true;
		 					}
		 					else if(argName.equalsIgnoreCase("USER_INFO"))
		 					{
		 						currArg.setArgValue(userInfo);
		 						userInfoExist=true;
		 					}
		 				}
		 				else if(argType.equalsIgnoreCase("C"))
		 				{
		 					// A constant argument keeps its configured value; a constant
		 					// COMPONENT_TYPE also sets compType, so a fixed EJB here selects the
		 					// EJB call without a database read.
		 					currArgValue=(String)currArg.getArgValue();
		 					if(argName.equalsIgnoreCase("COMPONENT_TYPE"))
		 						compType=currArgValue;

		 					BaseLogger.log("3", userInfobean, null, "For Argument Type 'C' Arg Value :["+currArgValue+"]");
		 					currArg.setArgValue(currArgValue);
		 				}
						BaseLogger.log("3", userInfobean, null, "\n\ncurrArg - ["+currArg.getArgName().trim()+"]");

						currArg = null;
					}

					// The new list holds the configured arguments followed by the standard
					// parameters missing from the configured list.
					ArrayList<ServiceArg> newServiceArgsList = new ArrayList<ServiceArg>(serviceArgsList);
					// Example: if the configuration lists COMPONENT_TYPE, COMPONENT_NAME and
					// SERVICE_PARAM_1, the new list ends with SERVICE_PARAM_2, SERVICE_PARAM_3,
					// SERVICE_PARAM_4, XTRA_PARAMS and USER_INFO, all String, giving eight
					// arguments in that order.
					if(!serviceParam1Exist)
					{
						serviceArg=new ServiceArg();
						serviceArg.setArgName("SERVICE_PARAM_1");
						serviceArg.setArgType("S");
						serviceArg.setArgDataType("String");
						serviceArg.setArgValue(serviceParam1);
						newServiceArgsList.add( serviceArg );
					}

					if(!serviceParam2Exist)
					{
						serviceArg=new ServiceArg();
						serviceArg.setArgName("SERVICE_PARAM_2");
						serviceArg.setArgType("S");
						serviceArg.setArgDataType("String");
						serviceArg.setArgValue(serviceParam2);
						newServiceArgsList.add( serviceArg );
					}

					if(!serviceParam3Exist)
					{
						serviceArg=new ServiceArg();
						serviceArg.setArgName("SERVICE_PARAM_3");
						serviceArg.setArgType("S");
						serviceArg.setArgDataType("String");
						serviceArg.setArgValue(serviceParam3);
						newServiceArgsList.add( serviceArg );
					}

					if(!serviceParam4Exist)
					{
						serviceArg=new ServiceArg();
						serviceArg.setArgName("SERVICE_PARAM_4");
						serviceArg.setArgType("S");
						serviceArg.setArgDataType("String");
						serviceArg.setArgValue(serviceParam4);
						newServiceArgsList.add( serviceArg );
					}
					
					if(!xtraParamExist)
					{
						serviceArg=new ServiceArg();
						serviceArg.setArgName("XTRA_PARAMS");
						serviceArg.setArgType("S");
						serviceArg.setArgDataType("String");
						serviceArg.setArgValue(xtraParams);
						newServiceArgsList.add( serviceArg );
					}
					if(!userInfoExist)
					{
						serviceArg=new ServiceArg();
						serviceArg.setArgName("USER_INFO");
						serviceArg.setArgType("S");
						serviceArg.setArgDataType("String");
						serviceArg.setArgValue(userInfo);
						newServiceArgsList.add( serviceArg );
					}
					
					// callEJB reads the arguments back from services, so the list must be stored
					// before the call; callEJB treats positions 0 and 1 as component type and name
					// and passes the rest to the method.
					services.setServiceArgs( newServiceArgsList );
					
	 				// The loop logs the names in the new list.
	 				for(int ctr=0; ctr<services.getServiceArgs().size(); ctr++)
	 				{
	 					ServiceArg currArg=services.getServiceArgs().get(ctr);
	 					argName=currArg.getArgName().trim();
	 					BaseLogger.log("3", userInfobean, null, "ctr - ["+ctr+"] : argName - ["+argName+"]");
	 				}
					
					BaseLogger.log("3", userInfobean, null, "Calling component for Comp Type :["+compType+"]");
					
					// Only EJB components are called; any other type leaves returnStr empty.
					if (compType.equalsIgnoreCase("EJB"))//EJB
					{
						returnStr = callEJB(services,xtraParams);
					}
					returnStr = E12GenericUtility.checkNull(returnStr);

					if (returnStr.length() >= 0 )
					{
						// A result whose first error element has a type outside the listed ones is
						// replaced here by a fixed success message.
						returnStr = handleReturnStatus(returnStr);
					}
					
					// strip every "isNull" marker from the result
					int ctr = 0;
					// Each pass removes the first six-character match, so
					// "<a>isNull</a><b>isNull</b>" becomes "<a></a><b></b>" after two passes, with
					// ctr counting the passes.
					while (returnStr != null && returnStr.indexOf("isNull") != -1 )
					{
						strBuffer = new StringBuffer(returnStr);
						index = strBuffer.toString().indexOf("isNull");
						strBuffer.replace(index, index + 6, "");
						returnStr = strBuffer.toString();
						strBuffer = null;
						ctr++;
					}
					services = null;
					
				}
			}//Outer If
		}//try Ends
		catch(ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			System.err.println("Exception :ExtServiceEventManagerEJB :executeSystemEvent :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		currentEvent	= null;
		return returnStr;
	}

	/**
	 * Looks up the local business interface at "ibase/<name>/local", where the name is the value
	 * of argument 1, and invokes methodName on it with arguments 2 onward, returning the method's
	 * String result.
	 */
	private String callEJB(Services serviceObj,String xtraParams) throws ITMException 
	{
		BaseLogger.log("2", userInfobean, null, "Calling EJB.................");

		String returnValue							= null;
		String methodName							= "";
		ArrayList<ServiceArg> serviceArgsList		= null;
		int noOfArgs								= 0;
		Class[] paramSpec;
		Object[] params;
		String componentName						= "";
		
		try	
		{
			serviceArgsList							= serviceObj.getServiceArgs();
			noOfArgs								= serviceArgsList.size();
			componentName							= (String)serviceArgsList.get(1).getArgValue();
			methodName								= serviceObj.getMethodName().trim();

			BaseLogger.log("3", userInfobean, null, "componentName :["+componentName+"], methodName :["+methodName+"]");

			// the first two arguments are component type and name, the rest go to the method
			int arrLen=noOfArgs-2;
			// Example: with eight arguments arrLen is 6, so argument 2 fills slot 0 and argument 7
			// fills slot 5.
			paramSpec = new Class[arrLen];
			params = new Object[arrLen];
			
			String argDataType="";
			for(int argCtr=2;argCtr<noOfArgs;argCtr++)
			{
				argDataType=serviceArgsList.get(argCtr).getArgDataType();
				
				// Data types match by substring: empty or containing String maps to
				// java.lang.String, containing Connection maps to java.sql.Connection, and the
				// stored value is passed as it is.
				if (argDataType.length()==0 || argDataType.indexOf("String")!=-1) 	
					paramSpec[argCtr-2]=Class.forName("java.lang.String");
				else if(argDataType.indexOf("Connection")!=-1)
					paramSpec[argCtr-2]=Class.forName("java.sql.Connection"); 
				params[argCtr-2]=serviceArgsList.get(argCtr).getArgValue(); 
				
				BaseLogger.log("3", userInfobean, null, "argCtr - ["+argCtr+"] : value - ["+serviceArgsList.get(argCtr).getArgValue()+"]");
			}

			BaseLogger.log("3", userInfobean, null, "paramSpec length :["+paramSpec.length+"], params length :["+params.length+"]");

			Class classObj=null;

			AppConnectParm appConnect=new AppConnectParm();
			Properties p=appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			
			// Example: a component named Abc is looked up as "ibase/Abc/local".
			String lookUpName="ibase/"+componentName+"/"+"local";
			E12ExtServiceLocal valComp=(E12ExtServiceLocal)ctx.lookup(lookUpName);
			classObj=Class.forName(valComp.getClass().getName());
			BaseLogger.log("3", userInfobean, null, "EJB found !!!!!!!!!");

			// The method is resolved on the runtime class of the looked-up object, so it must be
			// public and take exactly the parameter types built above, in that order.
			Method metObj=classObj.getMethod(methodName,paramSpec);
			metObj.setAccessible(true); 
			returnValue=(String)metObj.invoke(valComp,params);

		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(InvocationTargetException invTargetExcp)
		{
			// Unwraps the exception thrown inside the invoked method so the caller gets that cause
			// rather than the reflection wrapper.
			Exception causedBy = (Exception) invTargetExcp.getCause();
			causedBy.printStackTrace();
			throw new ITMException(causedBy);
		}
		catch(Exception e)
		{
			System.err.println("Exception :ExtServiceEventManagerEJB :callEJB :\n"+e.getMessage());
			throw new ITMException(e);
		}

		BaseLogger.log("2", userInfobean, null, "Return String from callEJB :["+returnValue+"]");

		return returnValue;
	}

	
	/**
	 * Returns a new Events holding the fields of the cached event for eventCode, or null when the
	 * object has no such event; the object's table is loaded on the first request for that object
	 * name.
	 */
	private Events getEventObject(String objName,String eventCode,UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "[ExtServiceEventManagerEJB]"+"Looking for event object corresponding to object name :[" + objName + "] FOR event code :[" + eventCode + "]");
		
		Hashtable<String, Events> currEventTable=null;
		Events tempEvent=null;
		Events currentEvent=null;
		
		try
		{
			// Testing containsKey means an object name is loaded at most once per bean instance,
			// whatever table the load stored.
			if(objectEventMap.containsKey(objName)==false)
			{
				fillSystemEvents(objName, userInfo);
			}
			currEventTable=objectEventMap.get(objName);
			tempEvent=currEventTable.get(eventCode);
			if(tempEvent !=null)
			{
				currentEvent=new Events();
				currentEvent.setObjName(tempEvent.getObjName());
				currentEvent.setEventCode(tempEvent.getEventCode());
				currentEvent.setEventContext(tempEvent.getEventContext());
				currentEvent.setServiceCode(tempEvent.getServiceCode());
				currentEvent.setMethodRule(tempEvent.getMethodRule());
				currentEvent.setOverwriteCore(tempEvent.getOverwriteCore());
				currentEvent.setResultHandle(tempEvent.getResultHandle());
				currentEvent.setPre(tempEvent.getPre());
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "No Such Event " +eventCode+ " Found for object [" +objName+ "] Check Database Entry (if required)");
			}
			if(tempEvent	!=null)
				tempEvent=null;
		}
		catch(ITMException itme)
		{
			currEventTable	= null;
			currentEvent	= null;
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ExtServiceEventManagerEJB :getEventObject :==>" + e);
			currEventTable	= null;
			currentEvent	= null;
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "[ExtServiceEventManagerEJB]"+"Returning the current event object :" + currentEvent + ": !!!!!!!!");
		return currentEvent;
	}

	/**
	 * Loads all events of objName through Events.execute and stores the returned table in
	 * objectEventMap; if loading throws, nothing is stored, so the next request for that object
	 * tries again.
	 */
	private void fillSystemEvents(String objName,UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "[ExtServiceEventManagerEJB]"+"Filling system events for object name :" + objName + ":");

		Hashtable<String, Events> eventTable=null;
		
		try
		{
			Events events=new Events();
			eventTable=events.execute(objName, userInfo);
			objectEventMap.put(objName, eventTable);

			events=null;
		}
		catch(ITMException itme)
		{
			eventTable=null;
			BaseLogger.log("0", userInfo, null, "Exception :ExtServiceEventManagerEJB :fillSystemEvents :ITMException :==>" + itme);
			throw itme;
		}
		catch(Exception e)
		{
			eventTable=null;
			BaseLogger.log("0", userInfo, null, "Exception :ExtServiceEventManagerEJB :fillSystemEvents :Exception :==>" + e);
			throw new ITMException(e);
		}
	}
	
	
	/**
	 * Returns the named column from the first SYSTEM_EVENTS row matching the object and service
	 * code, using a connection to the user's transaction database that is closed before returning.
	 */
	private String getValueFromDB(String objName,String serviceCode,String fieldName,UserInfoBean userInfo) throws ITMException
	{
		String retValue			= null;
		ConnDriver mConnDriver;
		PreparedStatement stmt	= null;
		ResultSet rs			= null;
		String transDB			= "";
		Connection mConnection	= null;

		try 
		{
			mConnDriver	=new ConnDriver();
			transDB=userInfo.getTransDB();
			mConnection	=mConnDriver.getConnectDB(transDB);
			mConnDriver=null;
			// fieldName becomes part of the SQL text, so it must be a column name; the callers
			// pass only COMP_TYPE or COMP_NAME.
			String selectQuery="SELECT "+fieldName+" FROM SYSTEM_EVENTS WHERE OBJ_NAME=? AND SERVICE_CODE=?";

			stmt		=mConnection.prepareStatement(selectQuery);
			stmt.setString(1, objName);
			stmt.setString(2, serviceCode);
			rs			=stmt.executeQuery();

			if(rs.next())
				retValue=rs.getString(1);

			rs.close();
			rs=null;

			stmt.close();
			stmt=null;
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ExtServiceEventManagerEJB :getValueFromDB :==>");
			throw new ITMException(e);
		}
		finally
		{
			// Closes the statement only if the try did not reach its own close, then closes the
			// connection; a failure while closing is rethrown as ITMException.
			try
			{
				if (mConnection != null)
				{
					if(stmt !=null)
					{
						stmt.close();
						stmt=null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch (Exception e)
			{
				System.err.println("Exception :ExtServiceEventManagerEJB :getValueFromDB :\n"+e.getMessage());
				throw new ITMException(e);
			}
		}

		BaseLogger.log("2", userInfo, null, "[ExtServiceEventManagerEJB]"+"Returning value from db :[" + retValue.length() + "]");

		return retValue;
	}


	private String handleReturnStatus(String errorStr) throws ITMException
	{
		String returnStr="";
		returnStr=errorStr;
		NodeList errorNodeList;
		E12GenericUtility genericUtility;
		try
		{
			// A substring test skips XML parsing for results that do not contain the word error.
			if(errorStr.indexOf("error") == -1)
			{
				return returnStr;
			}
			
			genericUtility = new E12GenericUtility();
			errorNodeList = genericUtility.parseString(returnStr).getElementsByTagName("error");

			// Only the first error element is checked.
			if(errorNodeList.item(0) == null)
			{
				BaseLogger.log("3", null, null, "No error Found");
				return returnStr;
			}

			String errorType = errorNodeList.item(0).getAttributes().getNamedItem("type").getNodeValue(); 

			if("E".equals(errorType) || "W".equals(errorType) || "P".equals(errorType) || "F".equals(errorType) || "".equals(errorType))
			{
				return errorStr;
			}
			else
			{
				returnStr = "<Root><message>Success</message><statusCode></statusCode><descr></descr><trace></trace></Root>";
				return returnStr;
			}
		}
		catch (Exception e)
		{
			System.err.println("Exception :ExtServiceEventManagerEJB :handleReturnStatus :\n"+e.getMessage());
			throw new ITMException(e);
		}
	}
}
