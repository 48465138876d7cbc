/*
 * Runs the confirm step of a transaction for a workflow activity by calling a business component.
 * transConfirm splits the process instance id into process, instance, activity and sequence ids
 * and loads that activity's input data. It takes the transaction reference from the "$REF_ID"
 * entry and passes it, with the extra parameters and the forced flag, to an EJB or a CORBA NVO
 * component, chosen by compType. Both paths call the component method through reflection and
 * return its result string.
 */
package ibase.wrkflw.utility;

import SessionManager.Factory;
import SessionManager.FactoryHelper;
import SessionManager.Manager;
import SessionManager.ManagerHelper;
import SessionManager.Session;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.wrkflw.WorkflowProcessDataMangerEJB;

import java.io.File;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.ORB;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webitm4.nvo_business_object_win_methods;
import webitm4.nvo_business_object_win_methodsHelper;

public class TransConfirm
{
	/**
	 * compType is matched without regard to case, and any value other than EJB or NVO leaves the
	 * result null. Every exception, including one from a non-numeric instance or sequence id, is
	 * logged and swallowed, so callers also get null on failure.
	 */
	public String transConfirm( String processInstanceId, String compType, String compName, String XTRA_PARAMS, String forcedFlag ) throws RemoteException,BaseException
	{
		String responseStr = null;
		try
		{
			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId( processInstanceId );
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId( processInstanceId );
			String activityId = WorkflowProcessIdGenerator.getInstance().getActivityId( processInstanceId );
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId( processInstanceId );
          
			WorkflowProcessDataMangerEJB workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
			HashMap paramMap = workflowProcessDataManger.getProcessInputData( processId, Integer.parseInt( instanceId ), activityId, Integer.parseInt( seqId ) );
			workflowProcessDataManger = null;
			WorkflowLogger.info( "paramMap :[" + paramMap + "]" );
			String refId = (String )paramMap.get( "$REF_ID" );
			if( "EJB".equalsIgnoreCase( compType ) ){
				responseStr = this.callEJB(compName,refId,XTRA_PARAMS,forcedFlag);
			}else if( "NVO".equalsIgnoreCase( compType ) ){
				responseStr = this.callNVO(compName,refId,XTRA_PARAMS,forcedFlag);
			}
		}catch(Exception e){
			WorkflowLogger.info("Exception TransConfirm ["+e.getMessage()+"]");
			e.printStackTrace();
		}
		return responseStr;	
	}

	/**
	 * Reads PROVIDER_URL, LOGID and LOGPASSWORD from setting/jagserver.xml under the application
	 * context. It starts an ORB with the ORB class set in props, opens a session with those
	 * credentials and creates the webitm4/nvo_business_object_win_methods component. It then
	 * invokes gbf_post with four strings through the stub class.
	 */
	private String callNVO( String componentName, String tranId, String xtraParams, String forcedFlag ) throws BaseException {
		WorkflowLogger.info( "Calling NVO TransConfirm................." );
		String returnValue = null;
		nvo_business_object_win_methods comp = null;
		ORB orb = null;
		Session session = null;
		try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT+File.separator+"setting"+File.separator+"jagserver.xml");
            NodeList nlProURL = doc.getElementsByTagName("PROVIDER_URL");
            Node ndProURL = nlProURL.item(0);
            // Only the first PROVIDER_URL element is read; if there is none, item(0) is null and
            // the call fails, wrapped as BaseException.
            String PROVIDER_URL = ndProURL.getFirstChild().getNodeValue();
            Properties props = new Properties();
            props.put("org.omg.CORBA.ORBClass","com.sybase.CORBA.ORB");
            orb = ORB.init((String[])null,props);         
            Manager manager = ManagerHelper.narrow(orb.string_to_object(PROVIDER_URL));            
            session = manager.createSession(doc.getElementsByTagName("LOGID").item(0).getTextContent(),doc.getElementsByTagName("LOGPASSWORD").item(0).getTextContent());            
            Factory factory = FactoryHelper.narrow(session.lookup("webitm4/nvo_business_object_win_methods"));
            comp = nvo_business_object_win_methodsHelper.narrow(factory.create());
			WorkflowLogger.info( "NVO found !!!!!!!!!" );
			Class classObj = Class.forName( "webitm4._st_nvo_business_object_win_methods" );

			Class[] paramSpec = new Class[4];
			String[] params = new String[4];
			Class stringClass = Class.forName( "java.lang.String" );
			paramSpec[0] = stringClass;
			paramSpec[1] = stringClass;
			paramSpec[2] = stringClass;
			paramSpec[3] = stringClass;
			// The component name is cut after its first dot: "webitm4.xyz" gives "xyz", and a name
			// with no dot is passed whole because indexOf returns -1.
			params[0] = componentName.substring( componentName.indexOf(".") + 1 );
			params[1] = tranId;
			params[2] = xtraParams;
			params[3] = forcedFlag;
			Method metObj = classObj.getMethod( "gbf_post", paramSpec );
			metObj.setAccessible( true );
			// The method is looked up on the stub class but invoked on comp, so comp must be an
			// instance of that class or invoke throws.
			returnValue = (String) metObj.invoke( comp, params );
		}catch( Exception e ){
			System.err.println( "Exception :TransConfirm :callNVO :\n"+ e.getMessage() );
			e.printStackTrace();
			throw new BaseException( e );
		}finally{
			// This releases the component and session references and destroys the ORB.
			try{
				// Releases the component first, then the session, then the ORB. A failure here is
				// thrown as BaseException and, under Java rules, replaces any exception already
				// leaving the try block.
				if( comp != null ){
					comp._release();
					comp =   null;
				}
				if( session != null )
					session._release();
				if( orb != null )
					orb.destroy();

			}catch( Exception e ){
				System.err.println( "Exception : TransConfirm : removing NVO:\n"+ e.getMessage() );
				e.printStackTrace();
				throw new BaseException( e );
			}
		}
		WorkflowLogger.info( "[ TransConfirm ]Returning result string of event :[" + returnValue + "]" );
		return returnValue;
	}

	/**
	 * Looks up ibase/ActionHandlerEJB/remote through JNDI and calls confirm(tranId, xtraParams,
	 * forcedFlag) on it. The method is found on the runtime class of the returned object, not on
	 * ActionHandlerRemote.
	 */
	private String callEJB( String componentName, String tranId, String xtraParams, String forcedFlag ) throws BaseException{
		WorkflowLogger.info( "Calling EJB................." );
		String returnValue = null;
		try{
			Class[] paramSpec = new Class[3];
			String[] params = new String[3];
			Class stringClass = Class.forName( "java.lang.String" );
			paramSpec[0] = stringClass;
			paramSpec[1] = stringClass;
			paramSpec[2] = stringClass;
			params[0] = tranId;
			params[1] = xtraParams;
			params[2] = forcedFlag;
			Class classObj = null;
                AppConnectParm appConnect = new AppConnectParm();
                Properties p = appConnect.getProperty();
                InitialContext ctx = new InitialContext( p );
                ActionHandlerRemote actionHandlerComp = (ActionHandlerRemote)ctx.lookup( "ibase/ActionHandlerEJB/remote" );
                classObj = Class.forName( actionHandlerComp.getClass().getName() );
                Method metObj = classObj.getMethod( "confirm", paramSpec );
                metObj.setAccessible( true );
                returnValue = (String) metObj.invoke( actionHandlerComp, params );

		}catch( Exception e ){
			System.err.println( "Exception : TransConfirm :callEJB :\n"+ e.getMessage() );
			throw new BaseException( e );
		}
		WorkflowLogger.info( "[ TransConfirm ]Returning result string of event :[" + returnValue + "]" );
		return returnValue;
	}
	
	/**
	 * Builds a JNDI context from AppConnectParm's properties; a BaseException passes through
	 * unchanged and any other failure is wrapped.
	 */
	private InitialContext getInitialContext() throws BaseException{
		InitialContext ctx = null; 
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext( appConnect.getProperty() );
		}catch( BaseException be ){
			throw be;
		}catch( Exception e ){
			throw new BaseException( e );
		}
		return ctx;
	}	
}
