package ibase.utility;

import ibase.system.config.AppConnectParm;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.ORB;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import SessionManager.Factory;
import SessionManager.FactoryHelper;
import SessionManager.Manager;
import SessionManager.ManagerHelper;
import SessionManager.Session;
import webitm4.nvo_business_object_win_methods;
import webitm4.nvo_business_object_win_methodsHelper;

/**
 * Runs the application of a workflow activity as its ApplicationParams describe it: the method
 * METHOD_NAME of the component COMP_NAME, called with the parameters in PARAM_INDEX order (all
 * passed as strings).
 * <ul>
 * <li>JB: COMP_NAME is a class name (e.g. ibase.wrkflw.utility.JoinActivity); a new instance is made
 * and the method called on it.</li>
 * <li>EJB: the bean is looked up as ibase/&lt;lookup name or COMP_NAME&gt;/local and the method is
 * called on it.</li>
 * <li>NVO: the method of the business object component on the application server, with the
 * component name (part after the first dot) as first parameter.</li>
 * </ul>
 * For JB and EJB, when a connection is given and the component has the same method with a trailing
 * java.sql.Connection parameter, that form is called so the work joins the caller's transaction.
 */
public class ApplicationInvoker
{
	private ApplicationParams appParams = null;

	public ApplicationInvoker(ApplicationParams appParams)
	{
		this.appParams = appParams;
	}

	/**
	 * Invokes the application and returns what the method returned (as a string, null when it
	 * returned nothing). Errors of the component are passed on as BaseException with the
	 * component's own exception as cause.
	 */
	public String invokeApplication(Connection conn) throws BaseException
	{
		String returnValue = null;
		try
		{
			if (appParams == null)
			{
				throw new Exception("Application parameters not given");
			}
			String applnType = appParams.getApplnType();
			String compName = appParams.getCompName();
			String methodName = appParams.getMethodName();
			BaseLogger.log("2", null, null, "ApplicationInvoker.invokeApplication() application :[" + appParams.getApplnName()
					+ "] type :[" + applnType + "] component :[" + compName + "] method :[" + methodName + "]");
			if (applnType == null)
			{
				throw new Exception("Application Type not set for application [" + appParams.getApplnName() + "]");
			}
			if (compName == null || compName.trim().length() == 0)
			{
				throw new Exception("Component Name not set for application [" + appParams.getApplnName() + "]");
			}
			if (methodName == null || methodName.trim().length() == 0)
			{
				throw new Exception("Method Name not set for application [" + appParams.getApplnName() + "]");
			}
			compName = compName.trim();
			methodName = methodName.trim();
			String[] paramValues = getParamValues();

			Object returnObj = null;
			if ("JB".equalsIgnoreCase(applnType))
			{
				Class compClass = Class.forName(compName);
				Object compObj = compClass.newInstance();
				returnObj = invokeMethod(compObj, methodName, paramValues, conn);
			}
			else if ("EJB".equalsIgnoreCase(applnType))
			{
				String lookupName = appParams.getLookupName();
				if (lookupName == null || lookupName.trim().length() == 0)
				{
					lookupName = compName;
				}
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				String jndiName = "ibase/" + lookupName.trim() + "/local";
				BaseLogger.log("3", null, null, "ApplicationInvoker looking up [" + jndiName + "]");
				Object compObj = ctx.lookup(jndiName);
				returnObj = invokeMethod(compObj, methodName, paramValues, conn);
			}
			else if ("NVO".equalsIgnoreCase(applnType))
			{
				returnObj = invokeNVO(compName, methodName, paramValues);
			}
			else
			{
				throw new Exception("Unsupported Application Type [" + applnType + "]");
			}
			returnValue = (returnObj == null) ? null : returnObj.toString();
			BaseLogger.log("3", null, null, "ApplicationInvoker.invokeApplication() returned :[" + returnValue + "]");
		}
		catch (InvocationTargetException ite)
		{
			Throwable cause = ite.getCause();
			BaseLogger.log("0", null, null, "Exception :ApplicationInvoker :invokeApplication :component error :==>\n" + cause);
			if (cause instanceof BaseException)
			{
				throw (BaseException) cause;
			}
			if (cause instanceof Exception)
			{
				throw new BaseException((Exception) cause);
			}
			throw new BaseException(new Exception(cause));
		}
		catch (BaseException be)
		{
			throw be;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ApplicationInvoker :invokeApplication :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		return returnValue;
	}

	/**
	 * The parameter values ordered by PARAM_INDEX (stable for equal indexes).
	 */
	private String[] getParamValues()
	{
		ArrayList paramList = new ArrayList();
		if (appParams.getParamList() != null)
		{
			paramList.addAll(appParams.getParamList());
		}
		Collections.sort(paramList, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Integer idx1 = (Integer) ((HashMap) o1).get("PARAM_INDEX");
				Integer idx2 = (Integer) ((HashMap) o2).get("PARAM_INDEX");
				return idx1.compareTo(idx2);
			}
		});
		String[] values = new String[paramList.size()];
		for (int ctr = 0; ctr < paramList.size(); ctr++)
		{
			Object value = ((HashMap) paramList.get(ctr)).get("PARAM_VALUE");
			values[ctr] = (value == null) ? null : value.toString();
		}
		return values;
	}

	/**
	 * Calls methodName on compObj with the string values; the form with a trailing Connection is
	 * preferred when a connection is given and the component has it.
	 */
	private Object invokeMethod(Object compObj, String methodName, String[] paramValues, Connection conn) throws Exception
	{
		Class compClass = compObj.getClass();
		int noOfParams = paramValues.length;
		if (conn != null)
		{
			Class[] connParamSpec = new Class[noOfParams + 1];
			for (int ctr = 0; ctr < noOfParams; ctr++)
			{
				connParamSpec[ctr] = String.class;
			}
			connParamSpec[noOfParams] = Connection.class;
			Method connMethod = null;
			try
			{
				connMethod = compClass.getMethod(methodName, connParamSpec);
			}
			catch (NoSuchMethodException nsme)
			{
				connMethod = null;
			}
			if (connMethod != null)
			{
				Object[] args = new Object[noOfParams + 1];
				System.arraycopy(paramValues, 0, args, 0, noOfParams);
				args[noOfParams] = conn;
				BaseLogger.log("3", null, null, "ApplicationInvoker calling [" + compClass.getName() + "." + methodName
						+ "] with " + noOfParams + " parameters and the connection");
				connMethod.setAccessible(true);
				return connMethod.invoke(compObj, args);
			}
		}
		Class[] paramSpec = new Class[noOfParams];
		for (int ctr = 0; ctr < noOfParams; ctr++)
		{
			paramSpec[ctr] = String.class;
		}
		Method method = compClass.getMethod(methodName, paramSpec);
		BaseLogger.log("3", null, null, "ApplicationInvoker calling [" + compClass.getName() + "." + methodName + "] with "
				+ noOfParams + " parameters");
		method.setAccessible(true);
		return method.invoke(compObj, (Object[]) paramValues);
	}

	/**
	 * Calls the method of the business object component on the application server named by the
	 * first PROVIDER_URL of setting/jagserver.xml; the first argument is the component name after its
	 * first dot, then the parameter values.
	 */
	private Object invokeNVO(String compName, String methodName, String[] paramValues) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator
				+ "jagserver.xml");
		NodeList nlProURL = doc.getElementsByTagName("PROVIDER_URL");
		Node ndProURL = nlProURL.item(0);
		if (ndProURL == null || ndProURL.getFirstChild() == null)
		{
			throw new Exception("PROVIDER_URL not found in setting/jagserver.xml");
		}
		String providerURL = ndProURL.getFirstChild().getNodeValue();
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "com.sybase.CORBA.ORB");
		ORB orb = ORB.init((String[]) null, props);
		Session session = null;
		nvo_business_object_win_methods comp = null;
		try
		{
			Manager manager = ManagerHelper.narrow(orb.string_to_object(providerURL));
			session = manager.createSession(doc.getElementsByTagName("LOGID").item(0).getTextContent(), doc.getElementsByTagName("LOGPASSWORD").item(0).getTextContent());
			Factory factory = FactoryHelper.narrow(session.lookup("webitm4/nvo_business_object_win_methods"));
			comp = nvo_business_object_win_methodsHelper.narrow(factory.create());

			Class classObj = Class.forName("webitm4._st_nvo_business_object_win_methods");
			Class[] paramSpec = new Class[paramValues.length + 1];
			String[] params = new String[paramValues.length + 1];
			paramSpec[0] = String.class;
			params[0] = compName.substring(compName.indexOf(".") + 1);
			for (int ctr = 0; ctr < paramValues.length; ctr++)
			{
				paramSpec[ctr + 1] = String.class;
				params[ctr + 1] = paramValues[ctr];
			}
			Method metObj = classObj.getMethod(methodName, paramSpec);
			metObj.setAccessible(true);
			return metObj.invoke(comp, (Object[]) params);
		}
		finally
		{
			if (comp != null)
			{
				comp._release();
			}
			if (session != null)
			{
				session._release();
			}
			orb.destroy();
		}
	}
}
