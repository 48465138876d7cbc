/*
 * Runs configured system events as a stateless session bean: an object name and event code select
 * an Events entry, cached per instance in objectEventMap, whose pre Services holds an ordered
 * ServiceArg list. The executeSystemEvent and executeSystemEventByServiceCode overloads parse DOM
 * strings or set the conn field, then reach one of three loops that fill each argument from the
 * transaction DOM, the parent DOM, the tilde-separated xtraParams, SYSTEM_EVENTS rows and the
 * userInfo, action and conn fields. The component type then selects a CORBA, SOAP, local EJB,
 * plain-class or HTTP call, whose reply passes through handleReturnStatus and loses every isNull
 * marker. Call setAction first when an event uses the Action argument.
 */
package ibase.webitm.ejb;

import SessionManager.Factory;
import SessionManager.FactoryHelper;
import SessionManager.Manager;
import SessionManager.ManagerHelper;
import SessionManager.Session;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.request.HttpRequest;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.Events;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.ServiceArg;
import ibase.webitm.utility.Services;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONObject;
import org.omg.CORBA.ORB;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webitm4.nvo_business_object_win_methods;
import webitm4.nvo_business_object_win_methodsHelper;

/**
 * Event Services Session Bean
 * 
 */
@Stateless
public class EventManagerEJB implements EventManagerRemote,EventManagerLocal {

	// data structure to store the events corresponding to the objects
	HashMap objectEventMap = new HashMap();

	/** conn for connection passed by client **/
	transient Connection conn = null;

	/**
	 * The bean handed to each invoked component and used for logging; the call helpers read this
	 * field rather than a parameter. It is written by setUserInfo, by the executeSystemEvent
	 * overloads that take a bean, and by fillSystemEventsByServiceCode, and it keeps its value
	 * between calls on the same instance.
	 */
	private UserInfoBean userInfo = null;

	/**
	 * Value given to a service argument named Action. Only setAction writes it, so it must be set
	 * before the event runs, and it stays set for later calls on the same instance.
	 */
	private String action;

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	/**
	 * Replaces the bean seen by the call helpers; any executeSystemEvent overload that takes a
	 * bean overwrites it again at its start.
	 */
	@Override
	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String getAction() {
		return action;
	}

	/**
	 * Read only when an event has an argument named Action, in the executeSystemEvent loops that
	 * handle that name.
	 */
	@Override
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Create the EJB. Doesn't do anything.
	 */
	public void ejbCreate() {
	}

	@Override
	@Remove
	public void remove() {
	}

	/**
	 * Activate the EJB.
	 */
	public void ejbActivate() {
	}

	/**
	 * Passivate the EJB.
	 */
	public void ejbPassivate() {
	}

	/**
	 * Set the session context.
	 * 
	 * @param mSessionContext
	 *            javax.ejb.SessionContext
	 */
	public void setSessionContext(SessionContext mSessionContext) {
	}

	/**
	 * Parses both DOM strings with E12GenericUtility and hands them to the Document overload that
	 * takes no bean, so the event runs with whatever userInfo the instance already holds.
	 * ITMException passes through unchanged; any other failure, such as a parse error, is wrapped
	 * in one.
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, String transDomString,
			String parentDomString, String xtraParams, String detailDomId) throws RemoteException, ITMException {
		String returnStr = "";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document transDom = genericUtility.parseString(transDomString);
			Document parentDom = genericUtility.parseString(parentDomString);
			returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent 111:==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}

	/**
	 * Search for and execute the system event for the specified object and event code, using the connection passed by
	 * the client.
	 * 
	 * @return String - Result string from the execution of the event
	 * @exception ITMException - Generic Exception
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId, Connection conn) throws RemoteException, ITMException {
		String returnStr = "";
		try {
			// Stores the caller's connection in the conn field so that a DB_CONN service argument
			// can carry it to the component. The call then goes through the seven-argument
			// Document overload, which runs with the current userInfo field.
			this.conn = conn;
			try {
				returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId);
			} finally {
				// Cleared in finally so the connection is no longer referenced by this instance
				// after the call, even when the event fails.
				this.conn = null;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}

	/**
	 * Search for and execute the system event for the specified object and event code.
	 * 
	 * @param objName -
	 *            object name on which event is to be executed
	 * @param eventCode -
	 *            event code corresponding to which the event is to be executed
	 * @param eventContext -
	 *            event context for the event
	 * @param transDom -
	 *            dom from client
	 * @param parentDom -
	 *            dom from the manager upon which the action is taking place
	 * @param xtraParams -
	 *            extra parameters from client
	 * @return String - Result string from the execution of the event
	 * @exception ITMException - Generic Exception
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId) throws RemoteException, ITMException {
		String returnStr = "";
		String formName = "";

		// An empty form name is supplied, so a FORM_NAME argument receives an empty string. The
		// call goes to the overload with formName and a bean, given the current userInfo field,
		// which that overload writes back to the same field.
		try {
			returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId,
					formName, this.userInfo);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}

	/**
	 * Invoke the specified NVO Method using the service arguments and the service method. The provider URL of the
	 * server is read from the jagserver.xml file.
	 */
	private String callNVO(Services serviceObj, String xtraParams) throws ITMException {
		// Connects to the remote component through CORBA: the provider URL and login come from
		// setting/jagserver.xml under the application context, a session is opened with them, and
		// a factory looked up under a fixed name creates the component. The service method is then
		// found by reflection on a stub class and invoked with String arguments only. The
		// component, session and ORB are released in finally, and a failure during release is
		// itself raised as ITMException.
		BaseLogger.log("2", this.userInfo, null, "Calling NVO.................");
		
		String returnValue = null;
		nvo_business_object_win_methods comp = null;
		String userName = null;
		ORB orb = null;
		Session session = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The settings file is parsed on every call; nothing from it is kept between calls.
			Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator
					+ "jagserver.xml");
			NodeList nlProURL = doc.getElementsByTagName("PROVIDER_URL");
			Node ndProURL = nlProURL.item(0);
			// Only the first PROVIDER_URL element is read, and its first child must be the text
			// node whose value is passed to string_to_object.
			String PROVIDER_URL = ndProURL.getFirstChild().getNodeValue();
			Properties props = new Properties();
			// The ORB implementation class is chosen through the org.omg.CORBA.ORBClass property
			// instead of the JVM default.
			props.put("org.omg.CORBA.ORBClass", "com.sybase.CORBA.ORB");
			orb = ORB.init((String[]) null, props);

			Manager manager = ManagerHelper.narrow(orb.string_to_object(PROVIDER_URL));
			// The session is opened as the user LOGID of the same file with its password LOGPASSWORD.
			session = manager.createSession(doc.getElementsByTagName("LOGID").item(0).getTextContent(), doc.getElementsByTagName("LOGPASSWORD").item(0).getTextContent());
			// The factory is looked up under a fixed component path and narrowed before create()
			// yields the remote object that the reflective call below targets.
			Factory factory = FactoryHelper.narrow(session.lookup("webitm4/nvo_business_object_win_methods"));
			comp = nvo_business_object_win_methodsHelper.narrow(factory.create());
			BaseLogger.log("3", this.userInfo, null, "NVO found !!!!!!!!!");
			
			// Methods are looked up on this stub class, while the instance they are invoked on is
			// the narrowed component.
			Class classObj = Class.forName("webitm4._st_nvo_business_object_win_methods");
			String componentName, methodName;
			
			ArrayList serviceArgsList = serviceObj.getServiceArgs();
			int noOfArgs = serviceArgsList.size();
			// Argument 1 holds the component name; only the part after the first dot is kept, so
			// a.b.c becomes b.c, and a name without a dot is used whole because indexOf returns -1
			// and the substring starts at 0.
			componentName = (String) ((ServiceArg) serviceArgsList.get(1)).getArgValue();
			componentName = componentName.substring(componentName.indexOf(".") + 1);
			BaseLogger.log("3", this.userInfo, null, "class object name :[" + classObj.getName() + "] componentName :["
					+ componentName + "] noOfArgs :[" + noOfArgs + "]");
			Class stringClass = Class.forName("java.lang.String");
			
			// The call gets noOfArgs - 1 String parameters: argument 0 is dropped, the trimmed
			// component name comes first and arguments 2 onward follow in order. With four
			// arguments [type, x.comp, p, q] the call is method(comp, p, q). At least two service
			// arguments are needed, and each value from argument 2 on must be a String, or the
			// cast fails and is raised as ITMException.
			Class[] paramSpec = new Class[noOfArgs - 1];
			String[] params = new String[noOfArgs - 1];
			params[0] = componentName;
			paramSpec[0] = stringClass;

			for (int argCtr = 1; argCtr < noOfArgs - 1; argCtr++) {
				paramSpec[argCtr] = stringClass;
				params[argCtr] = (String) ((ServiceArg) serviceArgsList.get(argCtr + 1)).getArgValue();
			}

			// The login code from xtraParams only names the per-user debug log file; it plays no
			// part in the remote call.
			userName = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			debug("callNVO", params, "1", userName);
			BaseLogger.log("3", this.userInfo, null, "paramSpec length :[" + paramSpec.length + "] params length :["
					+ params.length + "]");
			methodName = serviceObj.getMethodName().trim();
			BaseLogger.log("3", this.userInfo, null, "methodName :[" + methodName + "]");
			// getMethod matches by name and the all-String parameter list, so the remote method's
			// parameter count must equal noOfArgs - 1.
			Method metObj = classObj.getMethod(methodName, paramSpec);
			metObj.setAccessible(true);
			returnValue = (String) metObj.invoke(comp, params);
		} catch (ITMException itme) {
			debug("callNVO :ITMException", null, itme.getMessage(), userName);
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :callNVO :\n" + e.getMessage());
			debug("callNVO :Exception", null, e.getMessage(), userName);
			throw new ITMException(e);
		} finally {
			// Release runs whether or not the call succeeded, in the order component, session,
			// ORB; the closing debug entry records the reply, or null when the call failed.
			try {
				if (comp != null) {
					comp._release();
					comp = null;
				}
				if (session != null)
					session._release();
				if (orb != null)
					orb.destroy();
				debug("callNVO", null, returnValue, userName);
			} catch (Exception e) {
				System.err.println("Exception :EventManagerEJB : removing NVO:\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", this.userInfo, null, "Return String from NVO :[" + returnValue.length() + "]");
		return returnValue;
	}

	/**
	 * Invoke the specified Web Service Method using the service arguments and the service method. The service web service url is
	 * the uri field of the services table
	 */
	private String callWebService(Services serviceObj, String xtraParams) throws ITMException {
        // Sends a SOAP request through Axis: the endpoint comes from the service URI, the
        // operation and SOAPAction are built from a fixed namespace plus the method name, and
        // every service argument from position 0 on becomes a call parameter in list order. The
        // reply is read as an xsd:string.
        BaseLogger.log("2",this.userInfo, null, "Calling Web Service.................");
		String returnValue = null;
		String userName = null;
		try {
			org.apache.axis.client.Service service = new org.apache.axis.client.Service();

			org.apache.axis.client.Call call = (org.apache.axis.client.Call) service.createCall();
		 
			String endpoint = serviceObj.getServiceURI();
			// A URI not starting with http is treated as a path appended to
			// CommonConstants.AXIS_HOME, which setIBASEHOME is asked to fill when it is still
			// empty.
			if (!endpoint.startsWith("http")) {
				if (CommonConstants.AXIS_HOME == null || CommonConstants.AXIS_HOME.length() == 0) {
					CommonConstants.setIBASEHOME();
				}
				endpoint = CommonConstants.AXIS_HOME + endpoint;
			}
            
			BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB]Service url :[" + endpoint + "]");

			call.setTargetEndpointAddress(new java.net.URL(endpoint));

			String methodName = serviceObj.getMethodName().trim();
			BaseLogger.log("3",this.userInfo, null, "methodName :[" + methodName + "]");
			// The operation name and the SOAPAction URI share the namespace, the action being that
			// namespace, a slash and the trimmed method name.
			call.setOperationName(new QName("http://NvoServiceurl.org", methodName));

			call.setUseSOAPAction(true);
			call.setSOAPActionURI("http://NvoServiceurl.org/" + methodName);

			ArrayList serviceArgsList = serviceObj.getServiceArgs();
			int noOfArgs = serviceArgsList.size();

			Object objArr[] = new Object[noOfArgs];

			BaseLogger.log("3",this.userInfo, null, "noOfArgs :[" + noOfArgs + "]");
			for (int argCtr = 0; argCtr < noOfArgs; argCtr++) {
				ServiceArg currArg = (ServiceArg) serviceArgsList.get(argCtr);
				Object argValue = currArg.getArgValue();
				String argDataType = currArg.getArgDataType();
                BaseLogger.log("3",this.userInfo, null, "argDataType :[" + argDataType + "]");
				String currArgName = currArg.getArgName();
				// Names written as <name> or [name] are reduced to the text between the brackets,
				// so <tran_id> registers as tran_id.
				if (currArgName.startsWith("<"))
					currArgName = currArgName.substring(currArgName.indexOf("<") + 1, currArgName.indexOf(">"));
				else if (currArgName.startsWith("["))
					currArgName = currArgName.substring(currArgName.indexOf("[") + 1, currArgName.indexOf("]"));
                
				// String parameters are registered under a qualified, lower-cased name in the
				// service namespace, while int, long and short ones use the bare name and have
				// their value converted from its text form, so the text 42 becomes Integer 42. Any
				// other data type adds no parameter declaration, but its value is still placed in
				// the argument array.
				if (argDataType.equalsIgnoreCase("String")) {
					call.addParameter(new QName("http://NvoServiceurl.org", currArgName.toLowerCase()),
							org.apache.axis.encoding.XMLType.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
				}
				else if (argDataType.equalsIgnoreCase("int")) {
					call.addParameter(currArgName, org.apache.axis.encoding.XMLType.XSD_INT, javax.xml.rpc.ParameterMode.IN);
					argValue = Integer.valueOf(argValue.toString());
				}
				else if (argDataType.equalsIgnoreCase("long")) {
					call.addParameter(currArgName, org.apache.axis.encoding.XMLType.XSD_LONG, javax.xml.rpc.ParameterMode.IN);
					argValue = Long.valueOf(argValue.toString());
				}
				else if (argDataType.equalsIgnoreCase("short")) {
					call.addParameter(currArgName, org.apache.axis.encoding.XMLType.XSD_SHORT, javax.xml.rpc.ParameterMode.IN);
					argValue = Short.valueOf(argValue.toString());
				}
				objArr[argCtr] = argValue;
				currArg = null;
			}
			userName = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			debug("callWebService", objArr, "1", userName);
			call.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);

            String ret ="";

			// With no arguments an empty array is passed; otherwise the converted values go in the
			// order of the service argument list.
			if (noOfArgs == 0) {
                BaseLogger.log("3",this.userInfo, null, "Invoking WebService ");
				returnValue = (String) call.invoke(new Object[] {});
			} else {
                BaseLogger.log("3",this.userInfo, null, "Invoking WebService ");
				returnValue = (String) call.invoke(objArr);
			}
				
		} catch (ITMException itme) {
			debug("callWebService :ITMException", null, itme.getMessage(), userName);
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :callWebService :\n" + e.getMessage());
			debug("callWebService :Exception", null, e.getMessage(), userName);
			throw new ITMException(e);
		} finally {
			debug("callWebService", null, returnValue, userName);
		}
		BaseLogger.log("2", this.userInfo, null, "Return String from Web Service :[" + returnValue.length() + "]");
		BaseLogger.log("2", this.userInfo, null, "Return String from Web Service :[" +returnValue+ "]");
		return returnValue ;
	}

	/**
	 * Invoke the specified EJB Method using the service arguments and the service method. The local bean is looked up
	 * as a process, action handler or validator depending on the method name.
	 */

	private String callEJB(Services serviceObj, String xtraParams) throws ITMException {
		// Looks up a local bean through an InitialContext built from AppConnectParm properties,
		// hands it this.userInfo and invokes the service method on it by reflection. Argument 0 is
		// skipped, argument 1 names the component, and arguments 2 onward become the method
		// parameters, so at least two service arguments are expected.
		BaseLogger.log("2", this.userInfo, null, "Calling EJB.................");
		String returnValue = null;
		String userName = null;
		try {
			ArrayList serviceArgsList = serviceObj.getServiceArgs();
			int noOfArgs = serviceArgsList.size();
			// The component name is used as stored here, without the dot trimming that callNVO
			// applies.
			String componentName = (String) ((ServiceArg) serviceArgsList.get(1)).getArgValue();
			String methodName = serviceObj.getMethodName().trim();

			BaseLogger.log("3", this.userInfo, null, "componentName :[" + componentName + "] noOfArgs :[" + noOfArgs
					+ "] methodName :[" + methodName + "]");

			// Parameter types follow each argument's data type: empty or containing String gives
			// String, containing Connection gives java.sql.Connection, and containing Object on an
			// argument named USER_INFO gives UserInfoBean. For arguments [COMPONENT_TYPE,
			// COMPONENT_NAME, XML_DATA, XTRA_PARAMS, DB_CONN] typed String, String, String,
			// String, Connection, the lookup is method(String, String, Connection).
			Class[] paramSpec = new Class[noOfArgs - 2];

			Object[] params = new Object[noOfArgs - 2];
			String argName = "";
			for (int argCtr = 2; argCtr < noOfArgs; argCtr++) {
				String argDataType = ((ServiceArg) serviceArgsList.get(argCtr)).getArgDataType();
				argName = ((ServiceArg) serviceArgsList.get(argCtr)).getArgName();

				if (argDataType.length() == 0 || argDataType.indexOf("String") != -1)
					paramSpec[argCtr - 2] = Class.forName("java.lang.String");
				else if (argDataType.indexOf("Connection") != -1)
					paramSpec[argCtr - 2] = Class.forName("java.sql.Connection");
				else if (argDataType != null && argDataType.indexOf("Object") != -1
						&& "USER_INFO".equalsIgnoreCase(argName))
					paramSpec[argCtr - 2] = Class.forName("ibase.utility.UserInfoBean");
				params[argCtr - 2] = ((ServiceArg) serviceArgsList.get(argCtr)).getArgValue();
			}
			BaseLogger.log("3", this.userInfo, null, "paramSpec length :[" + paramSpec.length + "] params length :["
					+ params.length + "]");
			userName = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			debug("callEJB", params, "1", userName);
			Class classObj = null;

			// A fresh JNDI context is built from the application connection properties on every
			// call.
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);

			// The JNDI name is built from argument 1 as it stands, so a component abc is looked up
			// as ibase/abc/local.
			String lookUpName = "ibase/" + componentName + "/" + "local";

			// The method name chooses the local interface by case-sensitive substring: process or
			// getData selects ProcessLocal, confirm or action selects ActionHandlerLocal, and
			// anything else is cast to ValidatorLocal. The tests run in that order, so
			// getDataAction takes the first branch and confirmAction the second.
			if (methodName.indexOf("process") != -1 || methodName.indexOf("getData") != -1) {
				ProcessLocal processComp = (ProcessLocal) ctx.lookup(lookUpName);
				processComp.setUserInfo(this.userInfo);
				// The method is looked up on the runtime class of the looked-up object, so it must
				// be public there with exactly the parameter types built above.
				classObj = Class.forName(processComp.getClass().getName());
				BaseLogger.log("3", this.userInfo, null, "Process EJB found !!!!!!!!!");

				BaseLogger.log("3", this.userInfo, null, "methodName [" + methodName + "]");
				Method metObj = classObj.getMethod(methodName, paramSpec);
				metObj.setAccessible(true);
				returnValue = (String) metObj.invoke(processComp, params);
				processComp = null;
			}

			else if (methodName.indexOf("confirm") != -1 || methodName.indexOf("action") != -1) {
				ActionHandlerLocal actionHandlerComp = (ActionHandlerLocal) ctx.lookup(lookUpName);
				actionHandlerComp.setUserInfo(this.userInfo);
				classObj = Class.forName(actionHandlerComp.getClass().getName());
				BaseLogger.log("3", this.userInfo, null, "Confirm EJB found !!!!!!!!!");

				BaseLogger.log("3", this.userInfo, null, "methodName [" + methodName + "]");
				Method metObj = classObj.getMethod(methodName, paramSpec);
				metObj.setAccessible(true);
				returnValue = (String) metObj.invoke(actionHandlerComp, params);
				actionHandlerComp = null;
			} else {
				ValidatorLocal valComp = (ValidatorLocal) ctx.lookup(lookUpName);
				valComp.setUserInfo(this.userInfo);
				classObj = Class.forName(valComp.getClass().getName());
				BaseLogger.log("3", this.userInfo, null, "EJB found !!!!!!!!!");

				BaseLogger.log("3", this.userInfo, null, "methodName [" + methodName + "]");
				Method metObj = classObj.getMethod(methodName, paramSpec);
				metObj.setAccessible(true);
				returnValue = (String) metObj.invoke(valComp, params);
				valComp = null;
			}
		} catch (ITMException itme) {itme.printStackTrace();
			debug("callEJB :ITMException", null, itme.getMessage(), userName);
			throw itme;
		} catch (java.lang.reflect.InvocationTargetException invTargetExcp) {
			// Exceptions thrown by the invoked business method arrive wrapped; the cause is
			// unwrapped and re-raised inside ITMException, so the caller sees the component's own
			// error rather than the reflection wrapper.
			Exception causedBy = (Exception) invTargetExcp.getCause();
			BaseLogger.log("3", this.userInfo, null, "callEJB :InvocationTargetException:: \n");
			causedBy.printStackTrace();
			BaseLogger.log("3", this.userInfo, null, "]");
			debug("callEJB :InvocationTargetException", null, causedBy.getMessage(), userName);
			throw new ITMException(causedBy);
		} catch (Exception e) {e.printStackTrace();
			System.err.println("Exception :EventManagerEJB :callEJB :\n" + e.getMessage());
			debug("callEJB :Exception", null, e.getMessage(), userName);
			throw new ITMException(e);
		} finally {
			debug("callEJB", null, returnValue, userName);
		}
		return returnValue;
	}

	/**
	 * Invoke the specified method on a plain Java class instance of the component, using the service arguments.
	 */
	private String callJB(Services serviceObj, String xtraParams) throws ITMException {
		// Runs the service method on a new instance of the class named by argument 1, which must
		// be a fully qualified class name with a public no-argument constructor. Parameter types
		// and values come from arguments 2 onward much as in callEJB, and this.userInfo is set on
		// the instance before the call.
		BaseLogger.log("2", this.userInfo, null, "Calling JB.................");
		String returnValue = null;
		String userName = null;
		try {
			ArrayList serviceArgsList = serviceObj.getServiceArgs();
			int noOfArgs = serviceArgsList.size();
			String componentName = (String) ((ServiceArg) serviceArgsList.get(1)).getArgValue();
			String methodName = serviceObj.getMethodName().trim();

			BaseLogger.log("3", this.userInfo, null, "componentName :[" + componentName + "] noOfArgs :[" + noOfArgs
					+ "] methodName :[" + methodName + "]");

			Class[] paramSpec = new Class[noOfArgs - 2];

			Object[] params = new Object[noOfArgs - 2];
			String argName = "";
			for (int argCtr = 2; argCtr < noOfArgs; argCtr++) {
				String argDataType = ((ServiceArg) serviceArgsList.get(argCtr)).getArgDataType();
				argName = ((ServiceArg) serviceArgsList.get(argCtr)).getArgName();

				// A non-empty type without String maps to Connection or, for an Object argument
				// named USER_INFO, to UserInfoBean; other such types leave that slot of paramSpec
				// unset. Empty types and types containing String map to String.
				if (argDataType.length() != 0 && argDataType.indexOf("String") == -1)
				{
					if (argDataType.indexOf("Connection") != -1)
					{
						paramSpec[argCtr - 2] = Class.forName("java.sql.Connection");
					} 
					else if (argDataType != null && argDataType.indexOf("Object") != -1 && "USER_INFO".equalsIgnoreCase(argName))
					{
						paramSpec[argCtr - 2] = Class.forName("ibase.utility.UserInfoBean");
					}
				}
				else 
				{
					paramSpec[argCtr - 2] = Class.forName("java.lang.String");
				}
				
				params[argCtr - 2] = ((ServiceArg) serviceArgsList.get(argCtr)).getArgValue();
			}
			BaseLogger.log("3", this.userInfo, null, "paramSpec length :[" + paramSpec.length + "] params length :["
					+ params.length + "]");
			userName = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			debug("callEJB", params, "1", userName);
			Class classObj = null;
			boolean isClassFound = false;
			// intent methods are tried on an intent recognition class first
			if(methodName.indexOf("Intent") != -1)
			{
				// Any exception in this attempt, whether a failed cast to the intent class or an
				// exception thrown by the intent method itself, is logged and leaves isClassFound
				// false, so the same method is then tried through the process, confirm/action or
				// validator branches below.
				try {
					classObj = Class.forName(componentName);
					ibase.bis.ejb.BISIntentNEntityRecognitionProcess intentNEntityRecognition = (ibase.bis.ejb.BISIntentNEntityRecognitionProcess)classObj.newInstance();
					intentNEntityRecognition.setUserInfo(this.userInfo);
					BaseLogger.log("3", this.userInfo, null, "Intent Class found !!!!!!!!!");
					BaseLogger.log("3", this.userInfo, null, "methodName [" + methodName + "]");
					Method metObj = classObj.getMethod(methodName, paramSpec);
					metObj.setAccessible(true);
					returnValue = (String) metObj.invoke(intentNEntityRecognition, params);
					intentNEntityRecognition = null;
					isClassFound = true;
				} catch(Exception e) {
					isClassFound = false;
					e.printStackTrace();
					BaseLogger.log("0", this.userInfo, null, "Exception : IntentNEntityRecognition : ["+ e.getMessage()+"]");
				}
			}
			
			// Reached for every method name without Intent, and for Intent names whose first
			// attempt failed.
			if(!isClassFound) {
			
			// The same name rules as in callEJB pick the base type the new instance is cast to; a
			// class not of that type fails the cast, which is reported as ITMException.
			if (methodName.indexOf("process") != -1 || methodName.indexOf("getData") != -1) {
				
				classObj = Class.forName(componentName);
				ProcessEJB processEJB = (ProcessEJB)classObj.newInstance();
				processEJB.setUserInfo(this.userInfo);
				BaseLogger.log("3", this.userInfo, null, "Process EJB found !!!!!!!!!");
				BaseLogger.log("3", this.userInfo, null, "methodName [" + methodName + "]");
				Method metObj = classObj.getMethod(methodName, paramSpec);
				metObj.setAccessible(true);
				
				returnValue = (String) metObj.invoke(processEJB, params);
				processEJB = null;
			}

			else if (methodName.indexOf("confirm") != -1 || methodName.indexOf("action") != -1) {
				classObj = Class.forName(componentName);
				ActionHandlerEJB actionHandlerEJB = (ActionHandlerEJB)classObj.newInstance();
				actionHandlerEJB.setUserInfo(this.userInfo);
				BaseLogger.log("3", this.userInfo, null, "Confirm EJB found !!!!!!!!!");
				BaseLogger.log("3", this.userInfo, null, "methodName [" + methodName + "]");
				Method metObj = classObj.getMethod(methodName, paramSpec);
				metObj.setAccessible(true);
				returnValue = (String) metObj.invoke(actionHandlerEJB, params);
				actionHandlerEJB = null;
			} else {
				BaseLogger.log("3", this.userInfo, null, "EventManagerEJB.callJB() Inside : ");
				classObj = Class.forName(componentName); 
				BaseLogger.log("3", this.userInfo, null, "EventManagerEJB.callJB() creating ValidatorEJB() ");
				ValidatorEJB valEJB = (ValidatorEJB)classObj.newInstance();	
				BaseLogger.log("3", this.userInfo, null, "EventManagerEJB.callJB() setting userInfo");
				valEJB.setUserInfo(this.userInfo);
				BaseLogger.log("3", this.userInfo, null, "methodName [" + methodName + "]");
				BaseLogger.log("3", this.userInfo, null, "compName ["+componentName+"]");
				BaseLogger.log("3", this.userInfo, null, "comp ["+valEJB+"]");
				Method metObj = classObj.getMethod(methodName, paramSpec);
				metObj.setAccessible(true);
				// The validator result is converted with toString rather than cast, so a return
				// type other than String is accepted here, unlike the other two branches.
				Object retVal = metObj.invoke(valEJB, params);
				returnValue=retVal.toString();
				valEJB = null;
			}
		}
		} catch (ITMException itme) {itme.printStackTrace();
			debug("callJB :ITMException", null, itme.getMessage(), userName);
			throw itme;
		} catch (java.lang.reflect.InvocationTargetException invTargetExcp) {
			// As in callEJB, the business method's own exception is unwrapped from the reflection
			// wrapper before being raised as ITMException.
			Exception causedBy = (Exception) invTargetExcp.getCause();
			BaseLogger.log("0", this.userInfo, null, "callJB :InvocationTargetException:: \n");
			causedBy.printStackTrace();
			BaseLogger.log("0", this.userInfo, null, "]");
			debug("callJB :InvocationTargetException", null, causedBy.getMessage(), userName);
			throw new ITMException(causedBy);
		} catch (Exception e) {e.printStackTrace();
			System.err.println("Exception :EventManagerEJB :callJB :\n" + e.getMessage());
			debug("callJB :Exception", null, e.getMessage(), userName);
			throw new ITMException(e);
		} finally {
			debug("callJB", null, returnValue, userName);
		}
		return returnValue;
	}

	/**
	 * Search the detail node corresponding to the specified object context and the detail id. If the search fails return null.
	 */
	private Node searchNode(Document dom, String objContext, String nodeID) throws ITMException {
        // Matches elements named Detail plus objContext and returns the first whose domID
        // attribute equals nodeID ignoring case; a null context or id defaults to 1. For
        // objContext 2 and nodeID 3 it returns the first <Detail2 domID="3">. Each element checked
        // before the match must carry a domID attribute or the search fails with ITMException, and
        // no match returns null.
        BaseLogger.log("2",this.userInfo, null, "Searching node from dom :[" + dom + "] for objContext :[" + objContext + "] nodeID :[" + nodeID + "]");
		Node detailNode = null;
		try {
			objContext = objContext == null ? "1" : objContext;
			nodeID = nodeID == null ? "1" : nodeID;
			NodeList detailList = dom.getElementsByTagName("Detail" + objContext);
			int detListLength = detailList.getLength();

			for (int ctr = 0; ctr < detListLength; ctr++) {
				Node curDetail = detailList.item(ctr);
				if (curDetail.getAttributes().getNamedItem("domID").getNodeValue().equalsIgnoreCase(nodeID)) {
					detailNode = curDetail;
					break;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :searchNode :==>" + e);
			throw new ITMException(e);
		}

		return detailNode;
	}

	/**
	 * Add all the nodes to alist for which the update flag is not 'D'
	 */
	private ArrayList searchNodes(Document dom, String objContext, boolean isDelInclude) throws ITMException {
		// Collects Detail<objContext> elements in document order, reading the update flag from the
		// first child element named attribute. Details flagged D are left out, and details without
		// such a child keep an empty flag and are included; for details flagged A, D and U the
		// list holds the first and third.
		ArrayList detailList = new ArrayList();
		try {
			objContext = objContext == null ? "1" : objContext;
			NodeList nodeList = dom.getElementsByTagName("Detail" + objContext);
			if (nodeList != null) {
				int detLength = nodeList.getLength();
				for (int i = 0; i < detLength; i++) {
					Node detailNode = nodeList.item(i);
					String updateFlag = "";
					NodeList colNodeList = detailNode.getChildNodes();
					int colCnt = colNodeList.getLength();
					for (int colCtr = 0; colCtr < colCnt; colCtr++) {
						Node colNode = colNodeList.item(colCtr);
						if (colNode.getNodeName().equalsIgnoreCase("attribute")) {
							// An attribute child without an updateFlag attribute makes this lookup
							// fail, which is reported as ITMException.
							updateFlag = colNode.getAttributes().getNamedItem("updateFlag").getNodeValue();
							break;
						}// end of if
					}// end of inner for loop
					if (updateFlag.equalsIgnoreCase("D"))
						continue;
					detailList.add(detailNode);
				}// end of outer for loop
			}// end of outer if
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :searchNodes :==>");
			throw new ITMException(e);
		}
		return detailList;
	}

	/**
	 * Strips any XML declaration from the fragment and wraps it in DocumentRoot/group0/Header0
	 * with description elements, so a lone Detail node sits where the DocumentRoot path of the
	 * stylesheet in getTabSeparatedData expects it, and XML_DATA values share one envelope.
	 */
	private String getNormalizeString(String nodeString) throws ITMException {
		StringBuffer tempStringBuff = new StringBuffer();
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			nodeString = genericUtility.remAllXmlDec(nodeString);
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
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :getNormalizeString :==>\n" + e);
			throw new ITMException(e);
		}
		return tempStringBuff.toString();
	}

	/**
	 * Transform the xml string specified by using the tabular xsl stylesheet.
	 */
	private String getTabSeparatedData(String xmlString, String objContext, String domID, boolean isDelInclude) throws ITMException {
		String tabSeparatedData = "";
		StringBuffer xslStringBuffer = new StringBuffer();
		try {
			// When TAB_XML_TRANSFORM is 2 the utility builds the row itself and isDelInclude is
			// not passed on; otherwise an XSL stylesheet is generated and applied.
			if ("2".equals(CommonConstants.TAB_XML_TRANSFORM)) {
				tabSeparatedData = new E12GenericUtility().generateTabSeparatedData(xmlString, objContext, domID);
			} else {
				xslStringBuffer.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n");
				xslStringBuffer.append("<xsl:output method=\"text\" encoding=\"" + CommonConstants.ENCODING
						+ "\" omit-xml-declaration=\"no\" standalone=\"no\" indent=\"yes\"/>");
				xslStringBuffer.append("<xsl:template match=\"/\">\n");
				// The select path depends on the text's start: text beginning with <Root> uses
				// Root/Detail<ctx>, anything else the DocumentRoot/group0/Header0 envelope from
				// getNormalizeString. Only the envelope path with deletions excluded adds the test
				// that the detail's attribute/@updateFlag is not D.
				if (isDelInclude) {
					if (xmlString.startsWith("<Root>"))
						xslStringBuffer.append("<xsl:for-each select=\"Root/Detail" + objContext + "[@domID='" + domID + "']/*\">\n");
					else
						xslStringBuffer.append("<xsl:for-each select=\"DocumentRoot/group0/Header0/Detail" + objContext
								+ "[@domID='" + domID + "']/*\">\n");
				} else {
					if (xmlString.startsWith("<Root>"))
						xslStringBuffer.append("<xsl:for-each select=\"Root/Detail" + objContext + "[@domID='" + domID
								+ "']/*\">\n");
					else
						xslStringBuffer.append("<xsl:for-each select=\"DocumentRoot/group0/Header0/Detail" + objContext
								+ "[@domID='" + domID + "' and attribute/@updateFlag != 'D']/*\">\n");
				}

				// Each child element of the chosen detail except attribute and Taxes is written as
				// its text, followed by a tab unless it is the last child. For <Detail2
				// domID="1"><attribute/><a>x</a><b>y</b></Detail2> the output is x, a tab, then y;
				// when a skipped element is the last child, the value before it still ends with a
				// tab.
				xslStringBuffer.append("<xsl:if test=\"not(local-name()='attribute' or local-name()='Taxes')\">");
				xslStringBuffer.append("<xsl:value-of select=\".\"/>");
				xslStringBuffer.append("<xsl:if test=\"not(position() = last())\">");
				xslStringBuffer.append("<xsl:text>\t</xsl:text>");
				xslStringBuffer.append("</xsl:if>");
				xslStringBuffer.append("</xsl:if>");

				xslStringBuffer.append("</xsl:for-each>\n");
				xslStringBuffer.append("</xsl:template>\n");
				xslStringBuffer.append("</xsl:stylesheet>\n");
				tabSeparatedData = genericTransform(xslStringBuffer.toString(), xmlString);
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :getTabSeparatedData :==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return tabSeparatedData;
	}

	/**
	 * Generic method for transforming an XML String by an XSL String.
	 */
	private String genericTransform(String xsl, String xml) throws TransformerException, TransformerConfigurationException,
			FileNotFoundException, IOException, ITMException {
		ByteArrayOutputStream bos = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			// The XML gets a declaration from setXmlDec first. Its bytes are encoded with
			// CommonConstants.ENCODING, the same charset used for the output property and for
			// decoding the result, whereas the stylesheet bytes use the platform default charset.
			xml = genericUtility.setXmlDec(xml);
			TransformerFactory tFactory = TransformerFactory.newInstance();
			StreamSource xslSrc = new StreamSource(new ByteArrayInputStream(xsl.getBytes()));
			Transformer transformer = tFactory.newTransformer(xslSrc);

			bos = new ByteArrayOutputStream();
			transformer.setOutputProperty(OutputKeys.ENCODING, CommonConstants.ENCODING);
			transformer
					.transform(new StreamSource(new ByteArrayInputStream(xml.getBytes(CommonConstants.ENCODING))), new StreamResult(bos));
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :genericTransform :==>\n" + e);
			throw new ITMException(e);
		}
		// With method text the stylesheet output is the tab-separated row itself, decoded with the
		// configured encoding.
		return bos.toString(CommonConstants.ENCODING);
	}

	/*
	 * Retrieve the value of the specified field using the parent dom which is the dom upon which the actual operation is taking
	 * place
	 */
	private String getValueOfField(Document parentDom, String currFieldName) throws ITMException {
		// Looks first for an attribute of that name on the first Detail1 element, then for the
		// first element of that name, returning its first child's value. A transaction DOM holding
		// <objContext>2</objContext> gives 2; an absent field or an empty element gives null.
		BaseLogger.log("2", this.userInfo, null, "[EventManagerEJB]Getting value for field :" + currFieldName + ":");
		String fieldValue = null;
		try {
			NodeList detailNodeList = parentDom.getElementsByTagName("Detail1");
			if (detailNodeList.getLength() > 0) {
				if (detailNodeList.item(0).getAttributes().getNamedItem(currFieldName) != null)
					fieldValue = detailNodeList.item(0).getAttributes().getNamedItem(currFieldName).getNodeValue();
				else
					fieldValue = null;
			}
			// The element search runs only when the Detail1 attribute gave nothing, so an
			// attribute of the same name takes precedence over an element.
			if (fieldValue == null) {
				BaseLogger.log("3", this.userInfo, null,
						"[EventManagerEJB]Seraching dom value as an element from dom.........");
				NodeList currFieldList = parentDom.getElementsByTagName(currFieldName);

				if (currFieldList.getLength() > 0) {
					if (currFieldList.item(0).getFirstChild() != null)
						fieldValue = currFieldList.item(0).getFirstChild().getNodeValue();
					else
						fieldValue = null;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :getValueOfField() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
        BaseLogger.log("2",this.userInfo, null, "[EventManagerEJB]Returning value for field name :[" + currFieldName + "] value :[" + fieldValue + "]");
		return fieldValue;
	}

	/*
	 * Retrieve the value for the specified argument name using the dom and casting to the specified type. A comma
	 * separated name joins the values of all the listed fields with ':'.
	 */

	private Object getValueOfArg(Document dom, String currArgName, String currArgType) throws ITMException {
        BaseLogger.log("2",this.userInfo,null, "[EventManagerEJB]Getting value of argument :" + currArgName + ": type :" + currArgType + ":");
		Object currArg = null;
		String currArgValue = "";
		StringBuilder strBuilder = new StringBuilder();
		try {

			// A comma in the name means a composite key: the first element text of each listed
			// field is appended with a colon and the last colon dropped, so site_code,tran_id with
			// values S1 and T9 gives S1:T9. Missing or empty fields are skipped, finding none
			// gives null, and no numeric conversion is applied to the composite.
			String[] pkFieldArr = currArgName.split(",");
			if (pkFieldArr.length > 1) {
				for (int i = 0; i < pkFieldArr.length; i++) {
					NodeList pkFieldList = dom.getElementsByTagName(pkFieldArr[i]);
					int currArgListLen = pkFieldList.getLength();
					if (currArgListLen > 0) {
						if (pkFieldList.item(0).getFirstChild() != null) {
							String str = pkFieldList.item(0).getFirstChild().getNodeValue();
							System.out.println("Value Of PKField  " + str);
							strBuilder.append(str + ":");
						}
					}
				}
				String finalValue = strBuilder.toString();
				if (finalValue != null && finalValue.length() > 0) {
					currArg = finalValue.substring(0, finalValue.length() - 1);
				}
				System.out.println("Pk Value ::   " + currArg);
				return currArg;

			} else {
				// A single name reads the first matching element's first child and converts it for
				// int, short or long types; any other type returns the text. A missing element
				// gives null, while an empty element with a numeric type fails and is reported as
				// ITMException.
				NodeList currArgList = dom.getElementsByTagName(currArgName);
				int currArgListLen = currArgList.getLength();
				if (currArgListLen > 0) {
					if (currArgList.item(0).getFirstChild() != null)
						currArgValue = currArgList.item(0).getFirstChild().getNodeValue();
					else
						currArgValue = null;
					if (currArgType.equalsIgnoreCase("int"))
						currArg = Integer.valueOf(currArgValue.toString());
					else if (currArgType.equalsIgnoreCase("short"))
						currArg = Short.valueOf(currArgValue.toString());
					else if (currArgType.equalsIgnoreCase("long"))
						currArg = Long.valueOf(currArgValue.toString());
					else
						currArg = currArgValue;
				}
				return currArg;
			}// end for else
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :getValueOfArg() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/*
	 * Retrieve the value for the specified search parameter from the xtra params.
	 */
	private String getValueFromXTRA_PARAMS(String xtraParams, String searchParam) throws ITMException {
		String argument = "";
		try {
			// xtraParams is a list of name=value pairs separated by ~. The name is found by plain
			// substring search, so its first occurrence anywhere in the string is used, and the
			// value runs from the next = to the next ~ or the end. For
			// loginCode=U1~loginSiteCode=S01, searching loginSiteCode gives S01; an absent name
			// gives an empty string, and a null xtraParams fails with ITMException.
			int searchParamPos = xtraParams.indexOf(searchParam);
			if (searchParamPos < 0)
				return argument;
			int equalsPos = xtraParams.indexOf("=", searchParamPos);
			int endPos = xtraParams.indexOf("~", equalsPos);
			if (endPos < 0)
				endPos = xtraParams.length();
			argument = xtraParams.substring(equalsPos + 1, endPos);
			// The literal texts null and undefined, in any case, are treated as no value.
			if (argument != null && ("null".equalsIgnoreCase(argument) || "undefined".equalsIgnoreCase(argument)))
				argument = "";
			BaseLogger.log("3", this.userInfo, null, "[EventManagerEJB] : getValueFromXTRA_PARAMS : Value of " + searchParam + " : " + argument);
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :getValueFromXTRA_PARAMS :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return argument;
	}

	/**
	 * Checks whether the error in the returned string is an actual error or only a warning or message. If the first
	 * error's type is not one of E, W, P, F, X or empty, a success string is returned instead.
	 */
	private String handleReturnStatus(String errorStr) throws ITMException {
		String returnStr = errorStr;
		try {
			// Strings without <error pass through untouched. Otherwise the text is parsed and only
			// the first error element's type decides: E, W, P, F, X or an empty type keep the
			// original string, and any other type, such as I, is replaced by a fixed Success
			// message.
			if (errorStr.indexOf("<error") == -1)
				return returnStr;
			E12GenericUtility genericUtility = new E12GenericUtility();
			NodeList errorNodeList = genericUtility.parseString(returnStr).getElementsByTagName("error");
			if (errorNodeList.item(0) == null) {
				BaseLogger.log("3", this.userInfo, null, "No error Found");
				return returnStr;
			}// end of if
			// An error element without a type attribute, or text containing <error that is not
			// well-formed XML, fails here and is reported as ITMException.
			String errorType = errorNodeList.item(0).getAttributes().getNamedItem("type").getNodeValue();
			if (!("E".equals(errorType) || "W".equals(errorType) || "P".equals(errorType) || "F".equals(errorType)
					|| "".equals(errorType) || "X".equals(errorType) ))
			{
				returnStr = "<Root><message>Success</message><statusCode></statusCode><descr></descr><trace></trace></Root>";
			} else
				return errorStr;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :handleReturnStatus :\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}

	/*
	 * Utility method to write debug info into the specified file.
	 */
	private void debug(String action, Object[] inputStrArr, String responseStr, String userName) {
		BufferedWriter logFileWriter = null;
		try {
			// Writes only when USER_LOG is 9, appending to a file named after the user under
			// JBOSSHOME/log.
			if ("9".equals(CommonConstants.USER_LOG)) {
				String logDirName = CommonConstants.JBOSSHOME + File.separator + "log";
				String logFileName = logDirName + File.separator + userName;
				String logDirPath = new File(logDirName).getCanonicalPath();
				File logFile = new File(logFileName);
				// The canonical-path check keeps the file inside the log directory: a name whose
				// path resolves elsewhere, or an empty name that resolves to the directory itself,
				// writes nothing, while a null name writes to a file called null.
				if (!logFile.getCanonicalPath().startsWith(logDirPath + File.separator)) {
					return;
				}
				logFileWriter = new BufferedWriter(new FileWriter(logFile, true));
				// A response string of 1 marks the start entry and lists each input with its
				// position, so such calls need a non-null input array; any other response is
				// written as the reply followed by an end marker.
				if ("1".equals(responseStr)) {
					logFileWriter.newLine();
					logFileWriter.write("===================[Start--" + action + "---Start]===================");
					logFileWriter.newLine();
					for (int argCtr = 0; argCtr < inputStrArr.length; argCtr++) {
						logFileWriter.write("[" + (new java.util.Date()) + "]" + action + "[arg pos] :[arg value] :[" + argCtr
								+ "] :[" + inputStrArr[argCtr] + "]");
						logFileWriter.newLine();
					}// end of for loop
				} else {
					logFileWriter.write("[" + (new java.util.Date()) + "]Response to action :[" + action + "] :[" + responseStr
							+ "]");
					logFileWriter.newLine();
					logFileWriter.write("===================[End--" + action + "--End]===================");
					logFileWriter.newLine();
				}
			}// end of if
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Failures while writing or closing are printed and never reach the caller, so logging
			// cannot change the outcome of an event.
			try {
				if (logFileWriter != null) {
					logFileWriter.flush();
					logFileWriter.close();
					logFileWriter = null;
				}//EOF if
			} catch (Exception e) {
				e.printStackTrace();
				logFileWriter = null;
			}//EOF Catch
		}
	}

	/**
	 * Method used to get Initial Context from AppConnectParm class.
	 */
	protected InitialContext getInitialContext() throws ITMException {
		// Builds a JNDI context from the AppConnectParm properties, the same way callEJB builds
		// its own.
		InitialContext ctx = null;

		try {
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (ITMException itme) {
			BaseLogger.log("0",this.userInfo, null, "ITMException :[EventManagerEJB] :getInitialContext :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :[EventManagerEJB] :getInitialContext :==>");
			throw new ITMException(e);
		}

		return ctx;
	}

	/**
	 * Checks the system events table for the event specified by the event code. Returns true if the event is defined
	 * for the object name.
	 * 
	 */
	@Override
	public boolean isEventExist(String objName, String serviceCodeValidate) throws ITMException {

		// Opens the connection named Driver, not the user's transaction database, and reports
		// whether SYSTEM_EVENTS has any row for the object name and the given code, which is bound
		// to EVENT_CODE.
		boolean isEventFound = false;
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			ConnDriver mConnDriver = new ConnDriver();
			connection = mConnDriver.getConnectDB("Driver");

			String selectQuery = "SELECT SERVICE_CODE FROM SYSTEM_EVENTS WHERE OBJ_NAME=? AND EVENT_CODE=?";
			stmt = connection.prepareStatement(selectQuery);
			stmt.setString(1, objName);
			stmt.setString(2, serviceCodeValidate);

			rs = stmt.executeQuery();

			if (rs.next()) {
				isEventFound = true;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null, "Exception :EventManagerEJB :isEventExist :==>");
			throw new ITMException(e);
		} finally {
			// Result set and statement are closed only when a connection was obtained, and a
			// failure while closing is raised as ITMException.
			try {
				if (connection != null) {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}

					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :EventManagerEJB :isEventExist :\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return isEventFound;
	}

	/**
	 * Fill up the event table for the specified object name.
	 */
	private void fillSystemEvents(String objName, UserInfoBean userInfo) throws ITMException {
        // Loads the whole event table for the object through Events.execute and caches it in
        // objectEventMap under the bare object name.
        BaseLogger.log("2",userInfo, null, "[EventManagerEJB]Filling system events for object name :" + objName + ":");
		Hashtable eventTable = null;
		try {

			Events events = new Events();
			eventTable = events.execute(objName, userInfo);
			// Nothing in this class removes entries, so later calls on the same instance reuse
			// this table without reading the configuration again.
			objectEventMap.put(objName, eventTable);
			events = null;
		} catch (ITMException itme) {
			eventTable = null;
			BaseLogger.log("0",userInfo, null, "Exception :EventManagerEJB :fillSystemEvents :ITMException :==>" + itme);
			throw itme;
		} catch (Exception e) {
			eventTable = null;
			BaseLogger.log("0",userInfo, null, "Exception :EventManagerEJB :fillSystemEvents :Generic Exception :==>" + e);
			throw new ITMException(e);
		}
		BaseLogger.log("2",userInfo, null, "[EventManagerEJB]System events for current object added to main object event map !!!!!!!!!!!");
	}

	/**
	 * Search for and retrieve the event corresponding to the object name and the event code specified.
	 */

	private Events getEventObject(String objName, String eventCode, UserInfoBean userInfo) throws ITMException {
        BaseLogger.log("2",userInfo, null, "[EventManagerEJB]Looking for event object corresponding to object name :[" + objName + "] FOR event code :["
					+ eventCode + "]");
		Hashtable currEventTable = null;
		Events currentEvent = null;
		try {
			// The cache is filled on first use of an object name; the table is then read by event
			// code, and a miss returns null, which makes the executing overload return an empty
			// string.
			if (!objectEventMap.containsKey(objName)) {
				fillSystemEvents(objName, userInfo);
			}

			currEventTable = (Hashtable) objectEventMap.get(objName);
			Events tempEvent = (Events) currEventTable.get(eventCode);
			if (tempEvent != null) {
				// The found entry's fields are set on a new Events object, which is the one the
				// caller fills with argument values and runs.
				currentEvent = new Events();
				currentEvent.setObjName(tempEvent.getObjName());
				currentEvent.setEventCode(tempEvent.getEventCode());
				currentEvent.setEventContext(tempEvent.getEventContext());
				currentEvent.setServiceCode(tempEvent.getServiceCode());
				currentEvent.setMethodRule(tempEvent.getMethodRule());
				currentEvent.setOverwriteCore(tempEvent.getOverwriteCore());
				currentEvent.setResultHandle(tempEvent.getResultHandle());
				currentEvent.setPre(tempEvent.getPre());
			} 
			else{
				BaseLogger.log("3", userInfo, null, "No Such Event " + eventCode + " Found for object [" + objName
							+ "] Check Database Entry (if required)");
			}
			if (null != tempEvent) {
				tempEvent = null;
			}
		} catch (ITMException itme) {
			currEventTable = null;
			currentEvent = null;
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",userInfo, null, "Exception :EventManagerEJB :getEventObject :==>" + e);
			currEventTable = null;
			currentEvent = null;
			throw new ITMException(e);
		}
		BaseLogger.log("2",userInfo, null, "[EventManagerEJB]Returning the current event object :" + currentEvent + ": !!!!!!!!");
		return currentEvent;
	}

	/**
	 * Search for and execute the system event for the specified object and event code.
	 * 
	 * @param objName
	 *            -object name on which event is to be executed
	 * @param eventCode
	 *            -event code corresponding to which the event is to be executed
	 * @param eventContext -
	 *            event context for the event
	 * @param transDomString -
	 *            dom from client
	 * @param parentDomString -
	 *            dom from the manager upon which the action is taking place
	 * @param xtraParams -
	 *            extra parameters from client
	 * @param userInfo -
	 *            UserInfoBean for passing it to invoked Business Components
	 * @return String - Result string from the execution of the event
	 * @exception ITMException - Generic Exception
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, String transDomString,
			String parentDomString, String xtraParams, String detailDomId, UserInfoBean userInfo) throws RemoteException, ITMException {
		// Parses both strings and runs the Document overload with the given bean, which becomes
		// this instance's userInfo.
		String returnStr = "";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document transDom = genericUtility.parseString(transDomString);
			Document parentDom = genericUtility.parseString(parentDomString);
			returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId,
					userInfo);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}

	/**
	 * Search for and execute the system event for the specified object and event code, using the connection passed by
	 * the client.
	 * 
	 * @param objName
	 *            -object name on which event is to be executed
	 * @param eventCode
	 *            -event code corresponding to which the event is to be executed
	 * @param eventContext -
	 *            event context for the event
	 * @param transDom -
	 *            dom from client
	 * @param parentDom -
	 *            dom from the manager upon which the action is taking place
	 * @param xtraParams -
	 *            extra parameters from client
	 * @param userInfo -
	 *            UserInfoBean for passing it to invoked Business Components
	 * @return String - Result string from the execution of the event
	 * @exception ITMException - Generic Exception
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom, Document parentDom,
			String xtraParams, String detailDomId, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException {
		// The connection is kept in the field only while the inner call runs; DB_CONN arguments
		// read it from there, and the field is cleared afterwards even on failure.
		BaseLogger.log("2",userInfo, null, "Before calling executeSystemEvent");
		String returnStr = "";
		try {
			this.conn = conn;
			try {
				returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId,
						userInfo);
			} finally {
				this.conn = null;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}

	/**
	 * Search for and execute the system event for the specified object and event code.
	 * 
	 * @param objName
	 *            -object name on which event is to be executed
	 * @param eventCode
	 *            -event code corresponding to which the event is to be executed
	 * @param eventContext -
	 *            event context for the event
	 * @param transDom -
	 *            dom from client
	 * @param parentDom -
	 *            dom from the manager upon which the action is taking place
	 * @param xtraParams -
	 *            extra parameters from client
	 * @param userInfo -
	 *            UserInfoBean for passing it to invoked Business Components
	 * @return String - Result string from the execution of the event
	 * @exception ITMException - Generic Exception
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom, Document parentDom,
			String xtraParams, String detailDomId, UserInfoBean userInfo) throws RemoteException, ITMException {
		// Fills each service argument of the event and calls the component; this overload handles
		// Action and type O USER_INFO arguments, has no FORM_NAME branch, and knows NVO, WSR, EJB
		// and JB components.
		BaseLogger.log("2",userInfo, null, "[EventManagerEJB:UserInfoBean]Executing system events for foll params ..........:\nobjName :["
				+ objName + "]\neventCode :[" + eventCode + "]\neventContext :[" + eventContext + "]\ntransDom :[" + transDom
				+ "]\nparentDom :[" + parentDom + "]\nxtraParams :[" + xtraParams + "]\ndetailDomId :[" + detailDomId + "]");
		String returnStr = "";
		String objContext = "";
		String keyValue = "";
		String focusedColumn = "";
		String focusedRow = "";
		String focusedRowNo = "";
		String editFlag = "";
		String compType = "";
		boolean isDelInclude = false;

		Events currentEvent;
		try {
			// this.userInfo is set here because the call* methods read it and not
			// their parameters.
			this.userInfo = userInfo;
			E12GenericUtility genericUtility = new E12GenericUtility();
			// A missing object name, including the literal text null, is read from the objName
			// field of the parent DOM.
			objName = (objName != null && !objName.equalsIgnoreCase("null") && objName.length() != 0) ? objName : getValueOfField(
					parentDom, "objName");
			currentEvent = getEventObject(objName, eventCode, userInfo);

			// Without a matching event nothing runs and an empty string is returned.
			if (currentEvent != null) {
				// The arguments filled below belong to the event's pre Services; the call helpers
				// take the method name, URI and argument list from the same object.
				Services services = currentEvent.getPre();
				ArrayList serviceArgsList = services.getServiceArgs();

				int noOfArgs = serviceArgsList.size();
				BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB:UserInfoBean]No of arguments to service method :" + noOfArgs + ":");
				
				// Arguments are filled in list order and each value is stored back on its
				// ServiceArg. Type S arguments get values computed from their name, type B
				// arguments have bracketed tokens in their name replaced, type C arguments keep
				// their stored value, and a type O argument named USER_INFO gets the bean.
				// isDelInclude carries over from one argument to the next, so a *_DEL argument
				// changes how a later FOCUSED_ROW is computed.
				for (int ctr = 0; ctr < noOfArgs; ctr++) {
					ServiceArg currArg = (ServiceArg) serviceArgsList.get(ctr);
					String argName = currArg.getArgName().trim();
					String argType = currArg.getArgType();
					String argDataType = currArg.getArgDataType();

					BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB:UserInfoBean]Argument name :[" + argName + "] Argument type :["
							+ argType + "] Argument data type :[" + argDataType + "]");
					
					if (argType.equalsIgnoreCase("S")) {
						// COMPONENT_TYPE and COMPONENT_NAME come from the COMP_TYPE and COMP_NAME
						// columns of the SYSTEM_EVENTS row for this object, service code and event
						// code; the type read here picks the call helper after the loop, and a
						// missing row leaves it null.
						if (argName.equalsIgnoreCase("COMPONENT_TYPE")) {
							compType = getValueFromDB(objName, services.getServiceCode(), "COMP_TYPE", userInfo,eventCode);
							currArg.setArgValue(compType);
						} else if (argName.equalsIgnoreCase("COMPONENT_NAME")) {
							currArg.setArgValue(getValueFromDB(objName, services.getServiceCode(), "COMP_NAME", userInfo,eventCode));
						} 
						else if (!argName.equalsIgnoreCase("XML_DATA") && !argName.equalsIgnoreCase("XML_DATA_DEL")) {
							// TAB_XML_DATA and TAB_XML_DATA_DEL give one tab-separated row: the
							// detail with id detailDomId in the form named by the transaction's
							// objContext, cut from the whole serialized parent DOM.
							if (argName.equalsIgnoreCase("TAB_XML_DATA") || argName.equalsIgnoreCase("TAB_XML_DATA_DEL")) {
								isDelInclude = (argName.indexOf("DEL") != -1) ? true : false;
								String domId = detailDomId;
								currArg.setArgValue(getTabSeparatedData(genericUtility.serializeDom(parentDom, true),
										getValueOfField(transDom, "objContext"), domId, isDelInclude));
							} else if (argName.startsWith("XML_DATA") || argName.startsWith("TAB_XML_DATA")) {
								if (argName.indexOf("DEL") != -1) {
									isDelInclude = true;
									StringBuffer argBuff = new StringBuffer(argName);
									argBuff = argBuff.replace(argName.indexOf("_DEL"), argName.indexOf("_DEL") + "_DEL".length(), "");
									argName = argBuff.toString();
								}
								String dataFormat = argName.startsWith("XML_DATA") ? "XML_DATA" : "TAB_XML_DATA";
								String formNoRecNoStr = argName.substring(argName.indexOf(dataFormat) + dataFormat.length());
								String formNo = "";
								String recNo = "";
								// Equal first and last underscore positions mean one underscore,
								// so only a form follows, as in _2; otherwise the text between the
								// first and last underscore is the form and the rest the record,
								// as in _2_ALL.
								if (formNoRecNoStr.indexOf("_") == formNoRecNoStr.lastIndexOf("_")) {
									formNo = formNoRecNoStr.substring(formNoRecNoStr.indexOf("_") + 1);
								} else {
									formNo = formNoRecNoStr.substring(formNoRecNoStr.indexOf("_") + 1, formNoRecNoStr
											.lastIndexOf("_"));
									recNo = formNoRecNoStr.substring(formNoRecNoStr.lastIndexOf("_") + 1);
								}
								BaseLogger.log("3",this.userInfo, null, "For Building XML_DATA curr. Form No. :[" + formNo + "] Record No. :["
										+ recNo + "]");
								// Empty parts fall back to the transaction DOM, the form to
								// objContext and the record to keyValue; form 1 then forces record
								// 1 whatever was given.
								formNo = (formNo.trim().length() > 0) ? formNo : getValueOfField(transDom, "objContext");
								recNo = (recNo.trim().length() > 0) ? recNo : getValueOfField(transDom, "keyValue");
								if (formNo.equalsIgnoreCase("1"))
									recNo = "1";

								StringBuffer argValBuff = new StringBuffer();
								String argValString = "";
								// Form ALL gives the whole parent DOM for XML_DATA but an empty
								// string for TAB_XML_DATA. Record ALL takes every detail of the
								// form not flagged D, in document order. Otherwise one detail is
								// matched by domID.
								if ("ALL".equalsIgnoreCase(formNo)) {
									argValBuff.append(argName.startsWith("XML_DATA") ? genericUtility.serializeDom(parentDom, true)
											: "");
								} else if ("ALL".equalsIgnoreCase(recNo)) {
									ArrayList nDetailList = searchNodes(parentDom, formNo, isDelInclude);
									if (nDetailList.size() > 0) {
										for (int i = 0; i < nDetailList.size(); i++) {
											Node detailNode = (Node) nDetailList.get(i);
											String domID = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
											// Because + binds to the last operand of the
											// conditional, only tab rows get a trailing newline;
											// XML details are appended back to back.
											argValBuff
													.append((argName.startsWith("XML_DATA")) ? genericUtility.serializeDom(
															detailNode, true)
															: getTabSeparatedData(getNormalizeString(genericUtility.serializeDom(
																	detailNode, true)), formNo, domID, isDelInclude)
																	+ "\n");
										}// for
									}// if
								}// else if
								else {
									// When no detail of the form has this domID, nothing is
									// appended and the value ends up as an empty envelope or an
									// empty string.
									Node currNode = searchNode(parentDom, formNo, recNo);
									argValBuff.append((currNode == null) ? ""
											: (argName.startsWith("XML_DATA")) ? genericUtility.serializeDom(currNode, true)
													: getTabSeparatedData(getNormalizeString(genericUtility.serializeDom(currNode,
															true)), formNo, recNo, isDelInclude));
								}// else
								// XML values are wrapped in the DocumentRoot envelope once around
								// all collected details; tab values are passed on as produced.
								argValString = (argName.startsWith("XML_DATA") ? getNormalizeString(argValBuff.toString())
										: argValBuff.toString());

								currArg.setArgValue(argValString);
							}// elseif
							else if (argName.equalsIgnoreCase("SEL_XML_DATA")) {
								// SEL_XML_DATA gathers every element named Detail in the
								// transaction DOM under one <Root>; with no such element the value
								// is an empty string, not an empty root.
								NodeList detailList = transDom.getElementsByTagName("Detail");
								int noOfSelRecords = detailList.getLength();
								StringBuffer selDataStrBuff = new StringBuffer();
								for (int selDetCtr = 0; selDetCtr < noOfSelRecords; selDetCtr++) {
									selDataStrBuff.append(genericUtility.serializeDom(detailList.item(selDetCtr), true));
								}

								String selDataStr = "";
								if (selDataStrBuff.length() > 0)
									selDataStr = "<Root>" + selDataStrBuff.toString() + "</Root>";
								currArg.setArgValue(selDataStr);
							}// elseif
							else if (argName.equalsIgnoreCase("FOCUSED_COLUMN")) {
								currArg.setArgValue(getValueOfField(transDom, "focusedColumn"));
							} else if (argName.equalsIgnoreCase("FOCUSED_ROW")) {
								// FOCUSED_ROW starts from focusRow in xtraParams. Only when an
								// earlier *_DEL argument set isDelInclude is it replaced by the
								// zero-based position of detailDomId among the form's details not
								// flagged D: for ids 1 (flagged D), 2 and 3 with detailDomId 3 the
								// value becomes 1. With no match the xtraParams value stays.
								String focussedRow = getValueFromXTRA_PARAMS(xtraParams, "focusRow");
								BaseLogger.log("3",this.userInfo, null, "focussedRow=============>" + focussedRow);
								if (isDelInclude) {
									ArrayList detailList = searchNodes(parentDom, getValueOfField(transDom, "objContext"),
											isDelInclude);
									for (int i = 0; i < detailList.size(); i++) {
										Node detailNode = (Node) detailList.get(i);
										String domId = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
										if (domId.equals(detailDomId)) {
											focussedRow = i + "";
											break;
										}// end of if
									}// end of for
								}// end of if
								currArg.setArgValue(focussedRow);
							}// elseif
							else if (argName.equalsIgnoreCase("FOCUSED_ROW_NO")) {
								currArg.setArgValue(detailDomId);
							} else if (argName.equalsIgnoreCase("WIN_NAME")) {
								// WIN_NAME also replaces objName with the transaction DOM's
								// objName, so later COMPONENT_TYPE, COMPONENT_NAME and transetup
								// lookups in this loop use that name; a DOM without objName gives
								// w_null.
								objName = getValueOfField(transDom, "objName");
								currArg.setArgValue("w_" + objName);
							} else if (argName.equalsIgnoreCase("EDIT_FLAG")) {
								currArg.setArgValue(getValueOfField(transDom, "editFlag"));
							} else if (argName.equalsIgnoreCase("OBJ_CONTEXT")) {
								currArg.setArgValue(getValueOfField(transDom, "objContext"));
							} else if (argName.equalsIgnoreCase("FIELD_NO")) {
								// FIELD_NO keeps the value the argument already holds.
								currArg.setArgValue(currArg.getArgValue());
							} else if (argName.equalsIgnoreCase("XTRA_PARAMS")) {
								// XTRA_PARAMS passes the raw tilde-separated string unchanged.
								currArg.setArgValue(xtraParams);
							} else if (argName.equalsIgnoreCase("DB_CONN")) {
								// DB_CONN is filled only when a connection overload supplied one;
								// otherwise the argument is set to null.
								if (conn != null)
									currArg.setArgValue(conn);
								else
									currArg.setArgValue(null);
							}
							else if (argName.equalsIgnoreCase("Action")) {
									// The value comes from the action field written by setAction;
									// when it was never set the argument gets null.
									String action=getAction();
									BaseLogger.log("2",this.userInfo, null, "inside executeSystemEvent.....3410 action["+action+"]");
									
									currArg.setArgValue(action);
							}
						}// end of outer else
						else {
							// For XML_DATA and XML_DATA_DEL the value is the serialized detail of
							// the transaction's form whose domID is detailDomId; when no such
							// detail exists the argument keeps its earlier value.
							isDelInclude = (argName.indexOf("DEL") != -1) ? true : false;
							Node nDetail = searchNode(parentDom, getValueOfField(transDom, "objContext"), detailDomId);
							if (nDetail != null) {
								currArg.setArgValue(genericUtility.serializeDom(nDetail, true));
							}
						}// end else
					}// end of if loop
					else if (argType.equalsIgnoreCase("B")) {
						StringBuffer argValueBuff = new StringBuffer(argName);
						boolean isDomValue = false;
						// replace each <dom field> or [xtra param] token in the argument name by its value
						while (argValueBuff.toString().indexOf("<") != -1 || argValueBuff.toString().indexOf("[") != -1) {
							int ltIndex = argValueBuff.toString().indexOf("<");
							int sqIndex = argValueBuff.toString().indexOf("[");
							int startIdx = -1;
							int endIdx = -1;

							// When both markers occur, the later one is set to -1 so the leftmost
							// token is handled first, and its end is the first > or ] in the
							// buffer. For [loginCode]-<site_code> the first pass replaces
							// [loginCode] from xtraParams and the second <site_code> from the
							// parent DOM. A replacement value that itself contains < or [ is
							// scanned again on the next pass.
							sqIndex = (ltIndex != -1 && sqIndex != -1 && ltIndex < sqIndex) ? -1 : sqIndex;
							ltIndex = (ltIndex != -1 && sqIndex != -1 && sqIndex < ltIndex) ? -1 : ltIndex;
							if (sqIndex == -1) {
								isDomValue = true;
								startIdx = ltIndex;
								endIdx = argValueBuff.toString().indexOf(">");
							} else if (ltIndex == -1) {
								isDomValue = false;
								startIdx = sqIndex;
								endIdx = argValueBuff.toString().indexOf("]");
							}

							String argNameToken = argValueBuff.toString().substring(startIdx + 1, endIdx);

							BaseLogger.log("3",this.userInfo, null, "argNameToken :[" + argNameToken + "]");
							Object retValue = null;

							// Angle-bracket tokens are read from the parent DOM with the
							// argument's data type, so a comma list inside them yields
							// colon-joined values.
							if (isDomValue)
							{
								retValue = getValueOfArg(parentDom, argNameToken, argDataType);
							}							
							else if (argNameToken.equalsIgnoreCase("emp_code__aprv"))
							{
								// Square-bracket tokens come from xtraParams: emp_code__aprv reads
								// loginEmpCode and siteCode reads loginSiteCode, while any other
								// token, loginCode included, is looked up under its own name.
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
							}
							else if(argNameToken.equalsIgnoreCase("loginCode"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
							}
							else if(argNameToken.equalsIgnoreCase("siteCode"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
							}
							else
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, argNameToken);
							}
							
							// an empty tran_id is taken from the transaction id column of the window
							if (retValue == null || (retValue != null && retValue.toString().trim().length() == 0)){
								
								BaseLogger.log("3",this.userInfo, null, "EventManager : EDI : objName ["+objName+"]");
								// An empty result always costs one transetup query, whatever the
								// token; only a tran_id token then reads the parent DOM element
								// named by that column, and anything still null becomes an empty
								// string so the replacement below can go ahead.
								String primaryKeyCol = getTranIDCol(objName,userInfo);
								BaseLogger.log("3",this.userInfo, null, "EventManager : EDI : primaryKeyCol ["+primaryKeyCol+"]");
								if (argNameToken.equalsIgnoreCase("tran_id"))
								{
									retValue = getValueOfArg(parentDom, primaryKeyCol,"");
								}
								BaseLogger.log("3",this.userInfo, null, "EventManager : EDI : retValue ["+retValue+"]");
								if(retValue == null)
								{
									retValue="";
								}
								
							}

							// The whole token, brackets included, is replaced, so T-<tran_id> with
							// a tran_id of 42 becomes T-42.
							argValueBuff.replace(startIdx, endIdx + 1, retValue.toString());
						}
						BaseLogger.log("3",this.userInfo, null, "For Argument Type 'B' Arg Value :[" + argValueBuff.toString() + "]");
						currArg.setArgValue(argValueBuff.toString());
					} else if (argType.equalsIgnoreCase("C")) {
						// A type C COMPONENT_TYPE argument sets the component type from its stored
						// value instead of reading SYSTEM_EVENTS.
						String currArgValue = (String) currArg.getArgValue();
						if (argName.equalsIgnoreCase("COMPONENT_TYPE")) {
							compType = currArgValue;
						}
						BaseLogger.log("3",this.userInfo, null, "For Argument Type 'C' Arg Value :[" + currArgValue + "]");
						currArg.setArgValue(currArgValue);
					} else if ("O".equalsIgnoreCase(argType) && "USER_INFO".equalsIgnoreCase(argName)) {
						// callEJB and callJB map an Object argument named USER_INFO to a
						// UserInfoBean parameter, so this value reaches the component as the bean
						// itself.
						currArg.setArgValue(userInfo); 
					}
					BaseLogger.log("3",this.userInfo, null, "\n\ncurrArg [" + currArg.getArgName().trim() + "]");
					currArg = null;
				}// end of for loop
				BaseLogger.log("3",this.userInfo, null, "Calling business component for Comp Type :[" + compType + "]");
					
				// Component types are matched ignoring case; this overload has no EXT branch, and
				// an unrecognised or empty type leaves the result empty.
				if (compType.equalsIgnoreCase("NVO")) {
					returnStr = callNVO(services, xtraParams);
				} else if (compType.equalsIgnoreCase("WSR")) {
					returnStr = callWebService(services, xtraParams);
				} else if (compType.equalsIgnoreCase("EJB")) {
					returnStr = callEJB(services, xtraParams);
				} else if (compType.equalsIgnoreCase("JB")) {
					returnStr = callJB(services, xtraParams);
				}
				// A null reply becomes an empty string so the status check and the isNull removal
				// below work on text.
				if (returnStr == null)returnStr = "";
				
				// handleReturnStatus replaces a reply whose first error type lies outside E, W, P,
				// F, X and empty with the fixed Success message.
				if(returnStr != null && returnStr.length() >= 0)
				{
					 returnStr =handleReturnStatus(returnStr);
				}//end if 
				int ctr=0;
				// Every occurrence of the text isNull is removed, one per pass, so <a>isNull</a>
				// becomes <a></a>.
				while(returnStr !=null && returnStr.indexOf("isNull")!=-1)
				{
					StringBuffer strBuffer=new StringBuffer(returnStr);
					int index=strBuffer.toString().indexOf("isNull");
					strBuffer.replace(index,index+6,"");
					returnStr=strBuffer.toString();
					strBuffer=null;
					ctr++;
				}
				
				services = null;
			}
		} catch (ITMException itme) {itme.printStackTrace();
			throw itme;
		} catch (Exception e) {e.printStackTrace();
			System.err.println("Exception :EventManagerEJB:UserInfoBean :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		currentEvent = null;
		return returnStr;
	}

	// Returns the lower-cased transaction id column configured in transetup for the object's window
	private String getTranIDCol(String objName,UserInfoBean userInfo) throws ITMException {
// Reads tran_id_col from transetup for the window w_<objName> in the user's transaction database
// and lower-cases it, so TRAN_ID becomes tran_id; no row gives an empty string.
String tranIdCol="";
Connection connObj=null;
PreparedStatement pstmt=null;
ResultSet rs=null;
String transDB =null;
ConnDriver connDriver= new ConnDriver();
try 
{
	// The database is taken from the userInfo parameter.
	transDB = userInfo.getTransDB();
	BaseLogger.log("3",userInfo, null, "transDB in getTranIdCol():["+transDB+"]");
	// The lower-cased column is later used as a parent DOM element name, and XML element matching
	// is case-sensitive.
	connObj = connDriver.getConnectDB(transDB);
	String getTranIdColSQL="select tran_id_col from transetup where tran_window = ?";
	
	pstmt= connObj.prepareStatement(getTranIdColSQL);
	
	pstmt.setString(1,"w_" + objName);
		rs = pstmt.executeQuery();
		if(rs.next())
		{
			tranIdCol = rs.getString(1);
			tranIdCol=tranIdCol.toLowerCase();
			BaseLogger.log("3", userInfo, null, " EDI : getting tranID col value::["+tranIdCol+"]");
		}
}
catch (Exception e) {e.printStackTrace();
BaseLogger.log("0", userInfo, null, "Exception in getTranIdCo():["+e.getMessage()+"]");
throw new ITMException(e);
	
}//eof catch
finally
{
	// Result set, statement and connection are closed only when a connection was obtained, and a
	// close failure is raised as ITMException.
	if(connObj != null)
	{
		BaseLogger.log("3", userInfo, null, "in finally of gettranidcol");
		try {
			rs.close();
			pstmt.close();
			connObj.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	
}// eof finally

return tranIdCol;
}
	
    /**
     * Retrieve the value for the specified field from the SYSTEM_EVENTS table.
     */
    private String getValueFromDB(String objName,String serviceCode,String fieldName,UserInfoBean userInfo,String eventCode) throws ITMException {
        // fieldName is placed into the SQL text rather than bound, and the callers in this class
        // pass only COMP_TYPE or COMP_NAME. The first matching SYSTEM_EVENTS row supplies the
        // value; no row gives null.
        String retValue = null;
        Connection mConnection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
		String transDB =null;
        try {
        	transDB = userInfo.getTransDB();
            ConnDriver mConnDriver = new ConnDriver();
            mConnection = mConnDriver.getConnectDB(transDB);
            // All three conditions are bound parameters, so object name, service code and event
            // code must match the row exactly as stored.
            String selectQuery = "SELECT " + fieldName + " FROM SYSTEM_EVENTS WHERE OBJ_NAME=? AND SERVICE_CODE=? AND EVENT_CODE=?";
            stmt = mConnection.prepareStatement(selectQuery);
            stmt.setString(1, objName);
            stmt.setString(2, serviceCode);
            stmt.setString(3, eventCode);
            rs = stmt.executeQuery();
            if (rs.next())
                retValue = rs.getString(1);
            
            // Result set and statement are closed here on success; the finally block then closes
            // the connection.
            if (null != rs){
                rs.close();
                rs = null;
            }
            if (null != stmt){
                stmt.close();
                stmt = null;
            }   
            BaseLogger.log("3",userInfo, null, "[EventManagerEJB]Returning value from db ::["+retValue+"]");
        } 
        catch (ITMException itme) {
			throw itme;
		} 
        catch (Exception e) {
			BaseLogger.log("0",userInfo, null, "Exception :EventManagerEJB:UserInfoBean :getValueFromDB :==>");
			throw new ITMException(e);
		}
        finally {
            try {
                if (null != mConnection){
                    
                    if (null != stmt){
                        stmt.close();
                        stmt = null;
                    }
                    mConnection.close();
                    mConnection = null;
                }
            } catch (Exception e) {
                System.err.println("Exception :EventManagerEJB :getValueFromDB :\n" + e.getMessage());
                throw new ITMException(e);
            }
        }

        return retValue;
    }
    
    /**
     * True when SYSTEM_EVENTS has a row matching object name, event code and service code in the
     * user's transaction database.
     */
    public boolean isEventFound(String objName,String eventCode,String serviceCode,UserInfoBean userInfo) throws ITMException {
        
        boolean isFound = false;
		Connection mConnection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String transDB = null;
		
        try {
            transDB = userInfo.getTransDB();
			 ConnDriver mConnDriver = new ConnDriver();
            mConnection = mConnDriver.getConnectDB(transDB);
            
            // Only the existence of a row matters; the selected column is not read.
            String selectQuery = "SELECT SERVICE_CODE FROM SYSTEM_EVENTS WHERE OBJ_NAME=? AND EVENT_CODE=? AND SERVICE_CODE=?";
            stmt = mConnection.prepareStatement(selectQuery);
            stmt.setString(1, objName);
            stmt.setString(2, eventCode);
            stmt.setString(3, serviceCode);
            rs = stmt.executeQuery();
            if (rs.next()){
                isFound = true;
            }
        } 
        catch (ITMException itme) {
			throw itme;
		} 
        catch (Exception e) {
			BaseLogger.log("0",userInfo, null, "Exception :EventManagerEJB :getValueFromDB :==>");
			throw new ITMException(e);
		}
        finally {
            try {
                if (null != mConnection){
                    
                    if (null != rs){
                        rs.close();
                        rs = null;
                    }
                    if (null != stmt){
                        stmt.close();
                        stmt = null;
                    }
                    mConnection.close();
                    mConnection = null;
                }
            } catch (Exception e) {
                System.err.println("Exception :EventManagerEJB :isEventFound :\n" + e.getMessage());
                throw new ITMException(e);
            }
        }

        return isFound;
    }
    
    /**
     * Returns true if there is an entry in system_events for
     * the passed parameters
     * 
     * @param objName
     * @param serviceCode
     * @param userInfoStr
     * @return
     * @throws ITMException
     */
	@Override
	public boolean isEventFound(String objName, String serviceCode, String userInfoStr) throws ITMException {
		boolean isFound = false;
		Connection mConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String transDB = null;

		try {
                       // The bean is rebuilt from its string form only to choose the transaction
                       // database; the log call in the catch block uses the userInfo field,
                       // because this local bean is scoped to the try block.
                       UserInfoBean userInfo = new UserInfoBean(userInfoStr);
			transDB = userInfo.getTransDB();
			ConnDriver mConnDriver = new ConnDriver();
		
			mConnection = mConnDriver.getConnectDB(transDB);

			String selectQuery = "SELECT SERVICE_CODE FROM SYSTEM_EVENTS WHERE OBJ_NAME=? AND SERVICE_CODE=?";
			stmt = mConnection.prepareStatement(selectQuery);
			stmt.setString(1, objName);
			stmt.setString(2, serviceCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				isFound = true;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",userInfo, null, "Exception :EventManagerEJB :getValueFromDB :==>");
			throw new ITMException(e);
		} finally {
			try {
				if (null != mConnection) {

					if (null != rs) {
						rs.close();
						rs = null;
					}
					if (null != stmt) {
						stmt.close();
						stmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :EventManagerEJB :getValueFromDB :\n" + e.getMessage());
				throw new ITMException(e);
			}
		}

		return isFound;
	}

    /**
     * Checks the system events table for the event specified by the event code. Returns true if the event is defined
     * for the object name.
     * 
     */
    @Override
    public boolean isEventExist(String objName, String serviceCodeValidate,UserInfoBean userInfo) throws ITMException {

        // Same query as the isEventExist without a bean, but run against the user's transaction
        // database instead of the Driver connection.
        boolean isEventFound = false;
		Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
		String transDB = null;

        try {
        	transDB = userInfo.getTransDB();
            ConnDriver mConnDriver = new ConnDriver();
		
            connection = mConnDriver.getConnectDB(transDB);

            String selectQuery = "SELECT SERVICE_CODE FROM SYSTEM_EVENTS WHERE OBJ_NAME=? AND EVENT_CODE=?";
            stmt = connection.prepareStatement(selectQuery);
            stmt.setString(1, objName);
            stmt.setString(2, serviceCodeValidate);

            rs = stmt.executeQuery();

            if (rs.next()) {
                isEventFound = true;
            }
        } catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :EventManagerEJB :isEventExist :==>");
			throw new ITMException(e);
		} finally {
            try {
         		if (null != connection) {
					if (null != rs) {
						rs.close();
						rs = null;
					}
					if (null != stmt) {
						stmt.close();
						stmt = null;
					}
				
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :EventManagerEJB :isEventExist :\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
         return isEventFound;
    }
    

	/**
	 * Parses both DOM strings and runs the Document form of the service-code lookup with the same
	 * bean.
	 */
	@Override
	public String executeSystemEventByServiceCode(String objName, String eventCode, String eventContext, String serviceCode,
			String transDomString, String parentDomString, String xtraParams, String detailDomId, UserInfoBean userInfoBean)
			throws RemoteException, ITMException {
		String returnStr = "";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document transDom = genericUtility.parseString(transDomString);
			Document parentDom = genericUtility.parseString(parentDomString);
			returnStr = executeSystemEventByServiceCode(objName, eventCode, eventContext,serviceCode, transDom, parentDom, xtraParams,
					detailDomId,userInfoBean);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEventByServiceCode :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}

	@Override
	public String executeSystemEventByServiceCode(String objName, String eventCode, String eventContext, String serviceCode,
			Document transDom, Document parentDom, String xtraParams, String detailDomId, UserInfoBean userInfoBean)
			throws RemoteException, ITMException {
		// Finds the event differently from executeSystemEvent: the cache key is
		// objName~serviceCode and the event key within it is eventCode~eventContext. Its argument
		// loop has no Action, FORM_NAME or USER_INFO branch, and its dispatch adds EXT.
		BaseLogger.log("2",this.userInfo, null, "[EventManagerEJB]Executing system events for foll params ..........:\nobjName :["
				+ objName + "]\neventCode :[" + eventCode + "]\n eventContext:[" + eventContext + "] serviceCode:["+serviceCode+"]\ntransDom :[" + transDom
				+ "]\nparentDom :[" + parentDom + "]\nxtraParams :[" + xtraParams + "]\ndetailDomId :[" + detailDomId + "]");
		String returnStr = "";
		String objContext = "";
		String keyValue = "";
		String focusedColumn = "";
		String focusedRow = "";
		String focusedRowNo = "";
		String editFlag = "";
		String compType = "";
		boolean isDelInclude = false;

		Events currentEvent;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			objName = (objName != null && !objName.equalsIgnoreCase("null") && objName.length() != 0) ? objName : getValueOfField(
					parentDom, "objName");
			// Unlike executeSystemEvent, this path does not set this.userInfo, so the call*
			// methods use whatever bean an earlier call left in the field.
			currentEvent = getEventObjectBySeviceCode(objName, eventCode,eventContext, serviceCode,userInfoBean);

			// After a cache miss, fillSystemEventsByServiceCode has set this.userInfo to
			// userInfoBean, so the call helpers see that bean; on a hit the field keeps its
			// earlier value.
			if (currentEvent != null) {
				Services services = currentEvent.getPre();
				ArrayList serviceArgsList = services.getServiceArgs();

				int noOfArgs = serviceArgsList.size();
				BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB]No of arguments to service method :" + noOfArgs + ":");
				
				for (int ctr = 0; ctr < noOfArgs; ctr++) {
					ServiceArg currArg = (ServiceArg) serviceArgsList.get(ctr);
					String argName = currArg.getArgName().trim();
					String argType = currArg.getArgType();
					String argDataType = currArg.getArgDataType();

					BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB]Argument name :[" + argName + "] Argument type :["
							+ argType + "] Argument data type :[" + argDataType + "]");
					
					if (argType.equalsIgnoreCase("S")) {
						if (argName.equalsIgnoreCase("COMPONENT_TYPE")) {
							// The SYSTEM_EVENTS and transetup lookups in this loop choose their
							// database from the userInfoBean parameter.
							compType = getValueFromDB(objName, services.getServiceCode(), "COMP_TYPE", userInfoBean,eventCode);
							currArg.setArgValue(compType);
						} else if (argName.equalsIgnoreCase("COMPONENT_NAME")) {
							currArg.setArgValue(getValueFromDB(objName, services.getServiceCode(), "COMP_NAME", userInfoBean,eventCode));
						} 
						else if (!argName.equalsIgnoreCase("XML_DATA") && !argName.equalsIgnoreCase("XML_DATA_DEL")) {
							if (argName.equalsIgnoreCase("TAB_XML_DATA") || argName.equalsIgnoreCase("TAB_XML_DATA_DEL")) {
								isDelInclude = (argName.indexOf("DEL") != -1) ? true : false;
								String domId = detailDomId;
								currArg.setArgValue(getTabSeparatedData(genericUtility.serializeDom(parentDom, true),
										getValueOfField(transDom, "objContext"), domId, isDelInclude));
							} else if (argName.startsWith("XML_DATA") || argName.startsWith("TAB_XML_DATA")) {
								// Form and record parsing matches the other loops: a _DEL part is
								// removed and sets isDelInclude, then the suffix after XML_DATA or
								// TAB_XML_DATA is split at its first and last underscores.
								if (argName.indexOf("DEL") != -1) {
									isDelInclude = true;
									StringBuffer argBuff = new StringBuffer(argName);
									argBuff = argBuff.replace(argName.indexOf("_DEL"), argName.indexOf("_DEL") + "_DEL".length(), "");
									argName = argBuff.toString();
								}
								String dataFormat = argName.startsWith("XML_DATA") ? "XML_DATA" : "TAB_XML_DATA";
								String formNoRecNoStr = argName.substring(argName.indexOf(dataFormat) + dataFormat.length());
								String formNo = "";
								String recNo = "";
								if (formNoRecNoStr.indexOf("_") == formNoRecNoStr.lastIndexOf("_")) {
									formNo = formNoRecNoStr.substring(formNoRecNoStr.indexOf("_") + 1);
								} else {
									formNo = formNoRecNoStr.substring(formNoRecNoStr.indexOf("_") + 1, formNoRecNoStr
											.lastIndexOf("_"));
									recNo = formNoRecNoStr.substring(formNoRecNoStr.lastIndexOf("_") + 1);
								}
								BaseLogger.log("3",this.userInfo, null, "For Building XML_DATA curr. Form No. :[" + formNo + "] Record No. :["
										+ recNo + "]");
								formNo = (formNo.trim().length() > 0) ? formNo : getValueOfField(transDom, "objContext");
								recNo = (recNo.trim().length() > 0) ? recNo : getValueOfField(transDom, "keyValue");
								if (formNo.equalsIgnoreCase("1"))
									recNo = "1";

								StringBuffer argValBuff = new StringBuffer();
								String argValString = "";
								if ("ALL".equalsIgnoreCase(formNo)) {
									argValBuff.append(argName.startsWith("XML_DATA") ? genericUtility.serializeDom(parentDom, true)
											: "");
								} else if ("ALL".equalsIgnoreCase(recNo)) {
									ArrayList nDetailList = searchNodes(parentDom, formNo, isDelInclude);
									if (nDetailList.size() > 0) {
										for (int i = 0; i < nDetailList.size(); i++) {
											Node detailNode = (Node) nDetailList.get(i);
											String domID = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
											argValBuff
													.append((argName.startsWith("XML_DATA")) ? genericUtility.serializeDom(
															detailNode, true)
															: getTabSeparatedData(getNormalizeString(genericUtility.serializeDom(
																	detailNode, true)), formNo, domID, isDelInclude)
																	+ "\n");
										}// for
									}// if
								}// else if
								else {
									Node currNode = searchNode(parentDom, formNo, recNo);
									argValBuff.append((currNode == null) ? ""
											: (argName.startsWith("XML_DATA")) ? genericUtility.serializeDom(currNode, true)
													: getTabSeparatedData(getNormalizeString(genericUtility.serializeDom(currNode,
															true)), formNo, recNo, isDelInclude));
								}// else
								argValString = (argName.startsWith("XML_DATA") ? getNormalizeString(argValBuff.toString())
										: argValBuff.toString());

								currArg.setArgValue(argValString);
							}// elseif
							else if (argName.equalsIgnoreCase("SEL_XML_DATA")) {
								// Every Detail element of the transaction DOM is serialized in
								// document order under one <Root>, or the value is empty when
								// there is none.
								NodeList detailList = transDom.getElementsByTagName("Detail");
								int noOfSelRecords = detailList.getLength();
								StringBuffer selDataStrBuff = new StringBuffer();
								for (int selDetCtr = 0; selDetCtr < noOfSelRecords; selDetCtr++) {
									selDataStrBuff.append(genericUtility.serializeDom(detailList.item(selDetCtr), true));
								}

								String selDataStr = "";
								if (selDataStrBuff.length() > 0)
									selDataStr = "<Root>" + selDataStrBuff.toString() + "</Root>";
								currArg.setArgValue(selDataStr);
							}// elseif
							else if (argName.equalsIgnoreCase("FOCUSED_COLUMN")) {
								currArg.setArgValue(getValueOfField(transDom, "focusedColumn"));
							} else if (argName.equalsIgnoreCase("FOCUSED_ROW")) {
								// As in executeSystemEvent, the row is recounted among details not
								// flagged D only after an earlier *_DEL argument.
								String focussedRow = getValueFromXTRA_PARAMS(xtraParams, "focusRow");
								if (isDelInclude) {
									ArrayList detailList = searchNodes(parentDom, getValueOfField(transDom, "objContext"),
											isDelInclude);
									for (int i = 0; i < detailList.size(); i++) {
										Node detailNode = (Node) detailList.get(i);
										String domId = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
										if (domId.equals(detailDomId)) {
											focussedRow = i + "";
											break;
										}// end of if
									}// end of for
								}// end of if
								currArg.setArgValue(focussedRow);
							}// elseif
							else if (argName.equalsIgnoreCase("FOCUSED_ROW_NO")) {
								currArg.setArgValue(detailDomId);
							} else if (argName.equalsIgnoreCase("WIN_NAME")) {
								// objName is rewritten here too, which changes the object used by
								// later SYSTEM_EVENTS and transetup lookups in this loop.
								objName = getValueOfField(transDom, "objName");
								currArg.setArgValue("w_" + objName);
							} else if (argName.equalsIgnoreCase("EDIT_FLAG")) {
								currArg.setArgValue(getValueOfField(transDom, "editFlag"));
							} else if (argName.equalsIgnoreCase("OBJ_CONTEXT")) {
								currArg.setArgValue(getValueOfField(transDom, "objContext"));
							} else if (argName.equalsIgnoreCase("FIELD_NO")) {
								currArg.setArgValue(currArg.getArgValue());
							} else if (argName.equalsIgnoreCase("XTRA_PARAMS")) {
								currArg.setArgValue(xtraParams);
							} else if (argName.equalsIgnoreCase("DB_CONN")) {
								// conn is the instance field, and no
								// executeSystemEventByServiceCode overload sets it, so the value
								// is whatever the field holds when the call starts.
								if (conn != null)
									currArg.setArgValue(conn);
								else
									currArg.setArgValue(null);
							}
						}// end of outer else
						else {
							// Falls back to the serialized focused detail, as for XML_DATA in the
							// other loops.
							isDelInclude = (argName.indexOf("DEL") != -1) ? true : false;
							Node nDetail = searchNode(parentDom, getValueOfField(transDom, "objContext"), detailDomId);
							if (nDetail != null) {
								currArg.setArgValue(genericUtility.serializeDom(nDetail, true));
							}
						}// end else
					}// end of if loop
					else if (argType.equalsIgnoreCase("B")) {
						StringBuffer argValueBuff = new StringBuffer(argName);
						boolean isDomValue = false;
						// replace each <dom field> or [xtra param] token in the argument name by its value
						while (argValueBuff.toString().indexOf("<") != -1 || argValueBuff.toString().indexOf("[") != -1) {
							int ltIndex = argValueBuff.toString().indexOf("<");
							int sqIndex = argValueBuff.toString().indexOf("[");
							int startIdx = -1;
							int endIdx = -1;

							// The leftmost marker wins, exactly as in the other loops.
							sqIndex = (ltIndex != -1 && sqIndex != -1 && ltIndex < sqIndex) ? -1 : sqIndex;
							ltIndex = (ltIndex != -1 && sqIndex != -1 && sqIndex < ltIndex) ? -1 : ltIndex;
							if (sqIndex == -1) {
								isDomValue = true;
								startIdx = ltIndex;
								endIdx = argValueBuff.toString().indexOf(">");
							} else if (ltIndex == -1) {
								isDomValue = false;
								startIdx = sqIndex;
								endIdx = argValueBuff.toString().indexOf("]");
							}

							String argNameToken = argValueBuff.toString().substring(startIdx + 1, endIdx);

							BaseLogger.log("3",this.userInfo, null, "argNameToken :[" + argNameToken + "]");
							Object retValue = null;

							// Tokens in angle brackets read the parent DOM; the others read
							// xtraParams, with the same three aliases as elsewhere.
							if (isDomValue)
								retValue = getValueOfArg(parentDom, argNameToken, argDataType);
							else if (argNameToken.equalsIgnoreCase("emp_code__aprv"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
							}
							else if(argNameToken.equalsIgnoreCase("loginCode"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
							}
							else if(argNameToken.equalsIgnoreCase("siteCode"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
							}
							else
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, argNameToken);
							}
							
							// an empty tran_id is taken from the transaction id column of the window
							if (retValue == null || (retValue != null && retValue.toString().trim().length() == 0)){
								
								// The transetup lookup uses userInfoBean for the database, which
								// on a cache hit may differ from the this.userInfo seen by the
								// helpers.
								String primaryKeyCol = getTranIDCol(objName,userInfoBean);
								BaseLogger.log("3",this.userInfo, null, "2650 EventManager : EDI : primaryKeyCol ["+primaryKeyCol+"]");
								if (argNameToken.equalsIgnoreCase("tran_id"))
								{
									retValue = getValueOfArg(parentDom, primaryKeyCol,"");
								}
								BaseLogger.log("3",this.userInfo, null, "EventManager : EDI : retValue ["+retValue+"]");
								if(retValue == null)
								{
									retValue="";
								}
								
							}

							argValueBuff.replace(startIdx, endIdx + 1, retValue.toString());
						}
						BaseLogger.log("3",this.userInfo, null, "For Argument Type 'B' Arg Value :[" + argValueBuff.toString() + "]");
						currArg.setArgValue(argValueBuff.toString());
					} else if (argType.equalsIgnoreCase("C")) {
						// Constant arguments keep their value; a constant COMPONENT_TYPE sets the
						// component type directly.
						String currArgValue = (String) currArg.getArgValue();
						if (argName.equalsIgnoreCase("COMPONENT_TYPE")) {
							compType = currArgValue;
						}
						BaseLogger.log("3",this.userInfo, null, "For Argument Type 'C' Arg Value :[" + currArgValue + "]");
						currArg.setArgValue(currArgValue);
					}
					BaseLogger.log("3",this.userInfo, null, "\n\ncurrArg [" + currArg.getArgName().trim() + "]");
					currArg = null;
				}// end of for loop
				BaseLogger.log("3",this.userInfo, null, "Calling business component for Comp Type :[" + compType + "]");
					
				// The same case-insensitive dispatch as executeSystemEvent, with EXT added.
				if (compType.equalsIgnoreCase("NVO")) {
					returnStr = callNVO(services, xtraParams);
				} else if (compType.equalsIgnoreCase("WSR")) {
					returnStr = callWebService(services, xtraParams);
				} else if (compType.equalsIgnoreCase("EJB")) {
					returnStr = callEJB(services, xtraParams);
				}
			    else if (compType.equalsIgnoreCase("EXT")) {
					// EXT sends the transaction DOM and the bean to an external HTTP service; the
					// filled service arguments are not part of that request.
					returnStr = callEXTWebService(services, xtraParams, userInfoBean, transDom);
				}
				else if (compType.equalsIgnoreCase("JB")) {
					returnStr = callJB(services, xtraParams);
				}
				// A null reply becomes empty before the status check.
				if (returnStr == null)returnStr = "";
				
				if(returnStr != null && returnStr.length() >= 0)
				{
					 returnStr =handleReturnStatus(returnStr);
				}//end if 
				int ctr=0;
				// All isNull texts are removed from the reply before it is returned.
				while(returnStr !=null && returnStr.indexOf("isNull")!=-1)
				{
					StringBuffer strBuffer=new StringBuffer(returnStr);
					int index=strBuffer.toString().indexOf("isNull");
					strBuffer.replace(index,index+6,"");
					returnStr=strBuffer.toString();
					strBuffer=null;
					ctr++;
				}
				
				services = null;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		currentEvent = null;
		return returnStr;
	}
	
	/**
	 * Search for and retrieve the event corresponding to the object name and the event code and SERVICE CODE specified.
	 */

	private Events getEventObjectBySeviceCode(String objName, String eventCode,String eventContext, String serviceCode,UserInfoBean userInfoBean) throws ITMException {
        // Both maps use joined keys: object abc with service s1 gives the cache key abc~s1, and
        // event code e with context 2 gives e~2 inside it. A missing table or event is logged and
        // returns null.
        BaseLogger.log("2",this.userInfo, null, "[EventManagerEJB]Looking for event object corresponding to object name :[" + objName + "] FOR event code :["
					+ eventCode + "]eventContext["+eventContext+"]  FOR service code :["+serviceCode+"]");
		Hashtable currEventTable = null;
		Events currentEvent = null;
		try {
			if (!objectEventMap.containsKey(objName+"~"+serviceCode)) {
				fillSystemEventsByServiceCode(objName,serviceCode,userInfoBean);
			}

			currEventTable = (Hashtable) objectEventMap.get(objName+"~"+serviceCode);
			// A null table can be present here when the loader returned null, since it is stored
			// under the key all the same.
			if(currEventTable != null)
			{
					// The event context is part of the key, so the same event code with another
					// context finds nothing.
					Events tempEvent = (Events) currEventTable.get(eventCode+"~"+eventContext);
					if (tempEvent != null) {
						currentEvent = new Events();
						currentEvent.setObjName(tempEvent.getObjName());
						currentEvent.setEventCode(tempEvent.getEventCode());
						currentEvent.setEventContext(tempEvent.getEventContext());
						currentEvent.setServiceCode(tempEvent.getServiceCode());
						currentEvent.setMethodRule(tempEvent.getMethodRule());
						currentEvent.setOverwriteCore(tempEvent.getOverwriteCore());
						currentEvent.setResultHandle(tempEvent.getResultHandle());
						currentEvent.setPre(tempEvent.getPre());
					} 
					else{
						BaseLogger.log("3", this.userInfo, null, "No Such Event " + eventCode + " Found for object [" + objName+ "] Check Database Entry (if required)");
					}
					if (null != tempEvent) {
						tempEvent = null;
					}
			}
			else
			{
				BaseLogger.log("3", this.userInfo, null, "No Such Event " + eventCode + " Found for object [" + objName+ "] Check Database Entry (if required)");
			}
			
		} catch (ITMException itme) {
			currEventTable = null;
			currentEvent = null;
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :getEventObject :==>" + e);
			currEventTable = null;
			currentEvent = null;
			throw new ITMException(e);
		}
		BaseLogger.log("2",this.userInfo, null, "[EventManagerEJB]Returning the current event object :" + currentEvent + ": !!!!!!!!");
		return currentEvent;
	}
	
	/**
	 * Fill up the event table for the specified object name and service code.
	 */
	private void fillSystemEventsByServiceCode(String objName,String serviceCode,UserInfoBean userInfoBean) throws ITMException {
		// Sets this.userInfo to the given bean before loading, so later helper calls on this
		// instance use it.
		BaseLogger.log("2",this.userInfo, null, "[EventManagerEJB]Filling system events for object name :" + objName + ":serviceCode:"+serviceCode+":");
		Hashtable eventTable = null;
		try {
			this.userInfo = userInfoBean;
			Events events = new Events();
			eventTable = events.executeByServiceCode(objName,serviceCode,this.userInfo);
			// The table is stored even when it is null; containsKey then succeeds, so this
			// instance does not load that key again.
			objectEventMap.put(objName+"~"+serviceCode, eventTable);
			events = null;
		} catch (ITMException itme) {
			eventTable = null;
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :fillSystemEvents :ITMException :==>" + itme);
			throw itme;
		} catch (Exception e) {
			eventTable = null;
			BaseLogger.log("0",this.userInfo, null, "Exception :EventManagerEJB :fillSystemEvents :Generic Exception :==>" + e);
			throw new ITMException(e);
		}
		BaseLogger.log("2",this.userInfo, null, "[EventManagerEJB]System events for current object added to main object event map !!!!!!!!!!!");
	}

	/**
	 * Runs the overload with formName and a bean, passing the current userInfo field.
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId,String formName) throws RemoteException, ITMException {
		String returnStr = "";
		try {
			returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId,formName,this.userInfo);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}
	/**
	 * Parses both DOM strings, then runs the formName overload with the given bean.
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, String transDomString,
			String parentDomString, String xtraParams, String detailDomId,String formName,UserInfoBean userInfo) throws RemoteException, ITMException {
		String returnStr = "";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document transDom = genericUtility.parseString(transDomString);
			Document parentDom = genericUtility.parseString(parentDomString);
			returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId,formName,userInfo);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent 111:==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}
	/**
	 * Keeps the connection in the field during the call, then delegates to the seven-argument
	 * Document overload, which supplies an empty form name and the current userInfo field.
	 */
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId, Connection conn,String formName) throws RemoteException,
			ITMException {
		String returnStr = "";
		try {
			this.conn = conn;
			try {
				returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId);
			} finally {
				this.conn = null;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}
	/**
	 * Keeps the connection in the field while the formName overload runs with the given bean,
	 * clearing it afterwards even on failure.
	 */
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId, Connection conn, String formName,UserInfoBean userInfo) throws RemoteException,
			ITMException {
		BaseLogger.log("3",userInfo, null, "[EventManagerEJB]Executing system events for foll params ..........::::::\nobjName :"
				+objName + ":\neventCode :" + eventCode+":\neventContext :"+eventContext + ":\n\ntransDom :" + transDom
				+":\n\n\nparentDom :"+parentDom+":\nxtraParams :" +xtraParams+ ":\ndetailDomId :" +detailDomId+ ": with Connection");
		String returnStr = "";
		try {
			this.conn = conn;
			try {
				returnStr = executeSystemEvent(objName, eventCode, eventContext, transDom, parentDom, xtraParams, detailDomId,formName,userInfo);
			} finally {
				this.conn = null;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent ::::====>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnStr;
	}
	/**
	 * Fills the arguments like the eight-argument Document overload and adds a FORM_NAME argument
	 * and an EXT component type; it has no branch for type O USER_INFO arguments, which keep
	 * whatever value they held.
	 */
	@Override
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom, Document parentDom,
			String xtraParams, String detailDomId,String formName,UserInfoBean userInfo) throws RemoteException, ITMException {
		BaseLogger.log("2",userInfo, null, "[EventManagerEJB]Executing system events for foll params ..........:\nobjName :["
				+ objName + "]\neventCode :[" + eventCode + "]\neventContext :[" + eventContext + "]\ntransDom :[" + transDom
				+ "]\nparentDom :[" + parentDom + "]\nxtraParams :[" + xtraParams + "]\ndetailDomId :[" + detailDomId + "]");
		String returnStr = "";
		String objContext = "";
		String keyValue = "";
		String focusedColumn = "";
		String focusedRow = "";
		String focusedRowNo = "";
		String editFlag = "";
		String compType = "";
		boolean isDelInclude = false;

		Events currentEvent;
		try {		
			// The given bean becomes the instance's userInfo before any helper runs.
			this.userInfo = userInfo;
			E12GenericUtility genericUtility = new E12GenericUtility();
			// An empty or literal null object name is taken from the parent DOM, as in the other
			// loops.
			objName = (objName != null && !objName.equalsIgnoreCase("null") && objName.length() != 0) ? objName : getValueOfField(
					parentDom, "objName");
			currentEvent = getEventObject(objName, eventCode, userInfo);

			if (currentEvent != null) {
				Services services = currentEvent.getPre();
				ArrayList serviceArgsList = services.getServiceArgs();

				int noOfArgs = serviceArgsList.size();
				BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB]No of arguments to service method :" + noOfArgs + ":");
				
				for (int ctr = 0; ctr < noOfArgs; ctr++) {
					ServiceArg currArg = (ServiceArg) serviceArgsList.get(ctr);
					String argName = currArg.getArgName().trim();
					String argType = currArg.getArgType();
					String argDataType = currArg.getArgDataType();

					BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB]Argument name :[" + argName + "] Argument type :["
							+ argType + "] Argument data type :[" + argDataType + "]");
					
					// Type S argument names select how the value is computed; names matched by
					// none of the branches keep their stored value.
					if (argType.equalsIgnoreCase("S")) {
						if (argName.equalsIgnoreCase("COMPONENT_TYPE")) {
							compType = getValueFromDB(objName, services.getServiceCode(), "COMP_TYPE", userInfo,eventCode);
							currArg.setArgValue(compType);
						} else if (argName.equalsIgnoreCase("COMPONENT_NAME")) {
							currArg.setArgValue(getValueFromDB(objName, services.getServiceCode(), "COMP_NAME", userInfo,eventCode));
						} 
						else if (!argName.equalsIgnoreCase("XML_DATA") && !argName.equalsIgnoreCase("XML_DATA_DEL")) {
							if (argName.equalsIgnoreCase("TAB_XML_DATA") || argName.equalsIgnoreCase("TAB_XML_DATA_DEL")) {
								isDelInclude = (argName.indexOf("DEL") != -1) ? true : false;
								String domId = detailDomId;
								currArg.setArgValue(getTabSeparatedData(genericUtility.serializeDom(parentDom, true),
										getValueOfField(transDom, "objContext"), domId, isDelInclude));
							} else if (argName.startsWith("XML_DATA") || argName.startsWith("TAB_XML_DATA")) {
								// The DEL marker is stripped before parsing, and isDelInclude
								// stays true for the rest of the loop.
								if (argName.indexOf("DEL") != -1) {
									isDelInclude = true;
									StringBuffer argBuff = new StringBuffer(argName);
									argBuff = argBuff.replace(argName.indexOf("_DEL"), argName.indexOf("_DEL") + "_DEL".length(), "");
									argName = argBuff.toString();
								}
								String dataFormat = argName.startsWith("XML_DATA") ? "XML_DATA" : "TAB_XML_DATA";
								String formNoRecNoStr = argName.substring(argName.indexOf(dataFormat) + dataFormat.length());
								String formNo = "";
								String recNo = "";
								if (formNoRecNoStr.indexOf("_") == formNoRecNoStr.lastIndexOf("_")) {
									formNo = formNoRecNoStr.substring(formNoRecNoStr.indexOf("_") + 1);
								} else {
									formNo = formNoRecNoStr.substring(formNoRecNoStr.indexOf("_") + 1, formNoRecNoStr
											.lastIndexOf("_"));
									recNo = formNoRecNoStr.substring(formNoRecNoStr.lastIndexOf("_") + 1);
								}
								BaseLogger.log("3",this.userInfo, null, "For Building XML_DATA curr. Form No. :[" + formNo + "] Record No. :["
										+ recNo + "]");
								formNo = (formNo.trim().length() > 0) ? formNo : getValueOfField(transDom, "objContext");
								recNo = (recNo.trim().length() > 0) ? recNo : getValueOfField(transDom, "keyValue");
								if (formNo.equalsIgnoreCase("1"))
									recNo = "1";

								StringBuffer argValBuff = new StringBuffer();
								String argValString = "";
								// Form ALL gives the whole parent DOM for XML data and nothing for
								// tab data; record ALL walks the form's details not flagged D.
								if ("ALL".equalsIgnoreCase(formNo)) {
									argValBuff.append(argName.startsWith("XML_DATA") ? genericUtility.serializeDom(parentDom, true)
											: "");
								} else if ("ALL".equalsIgnoreCase(recNo)) {
									ArrayList nDetailList = searchNodes(parentDom, formNo, isDelInclude);
									if (nDetailList.size() > 0) {
										for (int i = 0; i < nDetailList.size(); i++) {
											Node detailNode = (Node) nDetailList.get(i);
											String domID = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
											argValBuff
													.append((argName.startsWith("XML_DATA")) ? genericUtility.serializeDom(
															detailNode, true)
															: getTabSeparatedData(getNormalizeString(genericUtility.serializeDom(
																	detailNode, true)), formNo, domID, isDelInclude)
																	+ "\n");
										}// for
									}// if
								}// else if
								else {
									Node currNode = searchNode(parentDom, formNo, recNo);
									argValBuff.append((currNode == null) ? ""
											: (argName.startsWith("XML_DATA")) ? genericUtility.serializeDom(currNode, true)
													: getTabSeparatedData(getNormalizeString(genericUtility.serializeDom(currNode,
															true)), formNo, recNo, isDelInclude));
								}// else
								argValString = (argName.startsWith("XML_DATA") ? getNormalizeString(argValBuff.toString())
										: argValBuff.toString());

								currArg.setArgValue(argValString);
							}// elseif
							else if (argName.equalsIgnoreCase("SEL_XML_DATA")) {
								// Selected records come from the transaction DOM, not the parent
								// DOM.
								NodeList detailList = transDom.getElementsByTagName("Detail");
								int noOfSelRecords = detailList.getLength();
								StringBuffer selDataStrBuff = new StringBuffer();
								for (int selDetCtr = 0; selDetCtr < noOfSelRecords; selDetCtr++) {
									selDataStrBuff.append(genericUtility.serializeDom(detailList.item(selDetCtr), true));
								}

								String selDataStr = "";
								if (selDataStrBuff.length() > 0)
									selDataStr = "<Root>" + selDataStrBuff.toString() + "</Root>";
								currArg.setArgValue(selDataStr);
							}// elseif
							else if (argName.equalsIgnoreCase("FOCUSED_COLUMN")) {
								currArg.setArgValue(getValueOfField(transDom, "focusedColumn"));
							} else if (argName.equalsIgnoreCase("FOCUSED_ROW")) {
								// The focused row comes from focusRow unless an earlier *_DEL
								// argument triggered the recount by domID.
								String focussedRow = getValueFromXTRA_PARAMS(xtraParams, "focusRow");
								if (isDelInclude) {
									ArrayList detailList = searchNodes(parentDom, getValueOfField(transDom, "objContext"),
											isDelInclude);
									for (int i = 0; i < detailList.size(); i++) {
										Node detailNode = (Node) detailList.get(i);
										String domId = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
										if (domId.equals(detailDomId)) {
											focussedRow = i + "";
											break;
										}// end of if
									}// end of for
								}// end of if
								currArg.setArgValue(focussedRow);
							}// elseif
							else if (argName.equalsIgnoreCase("FOCUSED_ROW_NO")) {
								currArg.setArgValue(detailDomId);
							} else if (argName.equalsIgnoreCase("WIN_NAME")) {
								// The window name uses the transaction DOM's objName and replaces
								// objName for the rest of the loop.
								objName = getValueOfField(transDom, "objName");
								currArg.setArgValue("w_" + objName);
							} else if (argName.equalsIgnoreCase("EDIT_FLAG")) {
								currArg.setArgValue(getValueOfField(transDom, "editFlag"));
							} else if (argName.equalsIgnoreCase("OBJ_CONTEXT")) {
								currArg.setArgValue(getValueOfField(transDom, "objContext"));
							} else if (argName.equalsIgnoreCase("FIELD_NO")) {
								currArg.setArgValue(currArg.getArgValue());
							} else if (argName.equalsIgnoreCase("XTRA_PARAMS")) {
								currArg.setArgValue(xtraParams);
							} else if (argName.equalsIgnoreCase("DB_CONN")) {
								// conn here is the instance field, set only while one of the
								// connection overloads is running.
								if (conn != null)
									currArg.setArgValue(conn);
								else
									currArg.setArgValue(null);
							}
							else if (argName.equalsIgnoreCase("FORM_NAME")) {
								// FORM_NAME receives the formName argument, which is an empty
								// string when the call came through an overload without one.
								currArg.setArgValue(formName);
							}
							else if (argName.equalsIgnoreCase("Action")) {
									// Action reads the action field, so setAction has to precede
									// the event.
									String action=getAction();
									BaseLogger.log("2",this.userInfo, null, "inside executeSystemEvent.....3410 action["+action+"]");
									
									currArg.setArgValue(action);
							}
						}// end of outer else
						else {
							// XML_DATA and XML_DATA_DEL end here with the serialized focused
							// detail.
							isDelInclude = (argName.indexOf("DEL") != -1) ? true : false;
							Node nDetail = searchNode(parentDom, getValueOfField(transDom, "objContext"), detailDomId);
							if (nDetail != null) {
								currArg.setArgValue(genericUtility.serializeDom(nDetail, true));
							}
						}// end else
					}// end of if loop
					else if (argType.equalsIgnoreCase("B")) {
						StringBuffer argValueBuff = new StringBuffer(argName);
						boolean isDomValue = false;
						// replace each <dom field> or [xtra param] token in the argument name by its value
						while (argValueBuff.toString().indexOf("<") != -1 || argValueBuff.toString().indexOf("[") != -1) {
							int ltIndex = argValueBuff.toString().indexOf("<");
							int sqIndex = argValueBuff.toString().indexOf("[");
							int startIdx = -1;
							int endIdx = -1;

							// The earlier of < and [ is taken; its matching end is the first > or
							// ] in the buffer.
							sqIndex = (ltIndex != -1 && sqIndex != -1 && ltIndex < sqIndex) ? -1 : sqIndex;
							ltIndex = (ltIndex != -1 && sqIndex != -1 && sqIndex < ltIndex) ? -1 : ltIndex;
							if (sqIndex == -1) {
								isDomValue = true;
								startIdx = ltIndex;
								endIdx = argValueBuff.toString().indexOf(">");
							} else if (ltIndex == -1) {
								isDomValue = false;
								startIdx = sqIndex;
								endIdx = argValueBuff.toString().indexOf("]");
							}

							String argNameToken = argValueBuff.toString().substring(startIdx + 1, endIdx);

							BaseLogger.log("3",this.userInfo, null, "argNameToken :[" + argNameToken + "]");
							Object retValue = null;

							// Angle-bracket tokens are converted with the argument's data type, so
							// an int type turns the text 7 into Integer 7 before it is written
							// back as text.
							if (isDomValue)
							{
								retValue = getValueOfArg(parentDom, argNameToken, argDataType);
							}
							
							else if (argNameToken.equalsIgnoreCase("emp_code__aprv"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
							}
							else if(argNameToken.equalsIgnoreCase("loginCode"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
							}
							else if(argNameToken.equalsIgnoreCase("siteCode"))
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
							}
							else
							{
								retValue = getValueFromXTRA_PARAMS(xtraParams, argNameToken);
							}
							
							// an empty tran_id is taken from the transaction id column of the window
							if (retValue == null || (retValue != null && retValue.toString().trim().length() == 0)){
								
								// An empty token value triggers a transetup lookup with the given
								// bean; only tran_id then uses the returned column.
								String primaryKeyCol = getTranIDCol(objName,userInfo);
								BaseLogger.log("3",this.userInfo, null, "3145 EventManager : EDI : primaryKeyCol ["+primaryKeyCol+"]");
								if (argNameToken.equalsIgnoreCase("tran_id"))
								{
									retValue = getValueOfArg(parentDom, primaryKeyCol,"");
								}
								BaseLogger.log("3",this.userInfo, null, "EventManager : EDI : retValue ["+retValue+"]");
								if(retValue == null)
								{
									retValue="";
								}
								
							}

							// The token and its brackets are replaced by the value's text.
							argValueBuff.replace(startIdx, endIdx + 1, retValue.toString());
						}
						BaseLogger.log("3",this.userInfo, null, "For Argument Type 'B' Arg Value :[" + argValueBuff.toString() + "]");
						currArg.setArgValue(argValueBuff.toString());
					} else if (argType.equalsIgnoreCase("C")) {
						// A constant COMPONENT_TYPE argument decides the helper without reading
						// SYSTEM_EVENTS.
						String currArgValue = (String) currArg.getArgValue();
						if (argName.equalsIgnoreCase("COMPONENT_TYPE")) {
							compType = currArgValue;
						}
						BaseLogger.log("3",this.userInfo, null, "For Argument Type 'C' Arg Value :[" + currArgValue + "]");
						currArg.setArgValue(currArgValue);
					}
					BaseLogger.log("3",this.userInfo, null, "\n\ncurrArg [" + currArg.getArgName().trim() + "]");
					currArg = null;
				}// end of for loop
				BaseLogger.log("3",this.userInfo, null, "Calling business component for Comp Type :[" + compType + "]");
					
				// Dispatch ignores case and covers NVO, WSR, EJB, EXT and JB; any other type
				// returns an empty string.
				if (compType.equalsIgnoreCase("NVO")) {
					returnStr = callNVO(services, xtraParams);
				} else if (compType.equalsIgnoreCase("WSR")) {
					returnStr = callWebService(services, xtraParams);
				} else if (compType.equalsIgnoreCase("EJB")) {
					returnStr = callEJB(services, xtraParams);
				}else if (compType.equalsIgnoreCase("EXT")) {
					returnStr = callEXTWebService(services, xtraParams, userInfo, transDom);
				}else if (compType.equalsIgnoreCase("JB")) {
					returnStr = callJB(services, xtraParams);
				}
				
				// A null reply becomes empty so the status check receives text.
				if (returnStr == null)returnStr = "";
				
				if(returnStr != null && returnStr.length() >= 0)
				{
					 returnStr =handleReturnStatus(returnStr);
				}//end if 
				int ctr=0;
				// Each isNull text is removed in turn until none is left.
				while(returnStr !=null && returnStr.indexOf("isNull")!=-1)
				{
					StringBuffer strBuffer=new StringBuffer(returnStr);
					int index=strBuffer.toString().indexOf("isNull");
					strBuffer.replace(index,index+6,"");
					returnStr=strBuffer.toString();
					strBuffer=null;
					ctr++;
				}
				
				services = null;
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :EventManagerEJB :executeSystemEvent :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		currentEvent = null;
		// The log shows the result followed by its length.
		BaseLogger.log("2",this.userInfo, null, "[EventManagerEJB]Returning result string of event :[" + returnStr + (returnStr == null ? returnStr : returnStr.length()) + "]");
		return returnStr;
	}
	/**
	 * Calls an external HTTP service with a GET request: the service URI receives the bean's
	 * string form as USER_INFO and the serialized transaction DOM as TRANS_DATA query parameters.
	 * The reply body is parsed as JSON and its object form is returned as text, which the caller
	 * then checks with handleReturnStatus.
	 */
	private String callEXTWebService(Services serviceObj, String xtraParams, UserInfoBean userInfoBean, Document transDom) throws ITMException {
			BaseLogger.log("2",this.userInfo, null, "Calling EXTWebService.................");
			String returnValue = null;
			String userName = null;
			try {
				E12GenericUtility genericUtility = new E12GenericUtility();
				// The transaction DOM is serialized without the flag the argument loops pass to
				// serializeDom.
				String transDomString = genericUtility.serializeDom(transDom);
				BaseLogger.log("3",this.userInfo, null, "transDomString in callEXTWebService:::: " +transDomString);
				String extWebServiceURI = serviceObj.getServiceURI();
				
				
				// A URI not starting with http is appended to CommonConstants.TOMCAT_HOME, which
				// setIBASEHOME is asked to fill when it is empty.
				if (!extWebServiceURI.startsWith("http")) {
					if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0) {
						CommonConstants.setIBASEHOME();
					}
					
					extWebServiceURI = CommonConstants.TOMCAT_HOME + extWebServiceURI;
				}
				
				
				BaseLogger.log("3",this.userInfo, null, "[EventManagerEJB]Service url :[" + extWebServiceURI + "]");
				
				String APPLICATION_JSON = "application/json";
				String userInfoStr = userInfoBean.toString();
				// Both values travel in the query string, so the request URL grows with the size
				// of the transaction DOM; the service method name and the argument list are not
				// used here.
				HttpRequest extServiceReq = Unirest.get(extWebServiceURI)
				  .header("Content-Type", APPLICATION_JSON)				 
				  .queryString("USER_INFO",userInfoStr)
				  .queryString("TRANS_DATA",transDomString) 
				  .getHttpRequest();
				
				// asJson performs the request and parses the body as JSON; a failure in either is
				// raised as ITMException.
				HttpResponse<JsonNode> extServiceResp = extServiceReq.asJson();
				
				BaseLogger.log("3",this.userInfo, null, "extServiceResp.getStatus()["+extServiceResp.getStatus()+"]");
				BaseLogger.log("3",this.userInfo, null, "extServiceResp.getBody()["+extServiceResp.getBody()+"]");
				// The body must be a JSON object; its text form becomes the value returned.
				JSONObject extServiceObj = extServiceResp.getBody().getObject();
		
				BaseLogger.log("3",this.userInfo, null, "extServiceObj["+extServiceObj+"]");
				
				returnValue = extServiceObj.toString();
		
			} catch (ITMException itme) {
				debug("callEXTWebService :ITMException", null, itme.getMessage(), userName);
				throw itme;
			} catch (Exception e) {
				System.err.println("Exception :EventManagerEJB :callEXTWebService :\n" + e.getMessage());
				debug("callEXTWebService :Exception", null, e.getMessage(), userName);
				throw new ITMException(e);
			} finally {
				// userName is never assigned in this method, so the debug entries go to a file
				// named null in the log directory.
				debug("callEXTWebService", null, returnValue, userName);
			}
			BaseLogger.log("2", this.userInfo, null, "Return String from EXTWebService :[" + returnValue.length() + "]");
			BaseLogger.log("2", this.userInfo, null, "Return String from EXTWebService :[" +returnValue+ "]");
			return returnValue ;
		}
}
