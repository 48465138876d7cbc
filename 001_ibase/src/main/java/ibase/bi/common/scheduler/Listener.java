/*
 * Handles JMX timer notifications by passing the handback object, cast to a HashMap, to schedule
 * on a remote BI controller bean. Each notification looks up the bean through a new InitialContext
 * built from the "bi" connection properties, then calls schedule and stopSession and clears the
 * field. Failures set the BIException error code to 0 and are printed, not rethrown.
 */
package ibase.bi.common.scheduler;

import ibase.bi.ejb.session.BIControllerRemote;
import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;

import java.util.HashMap;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.naming.InitialContext;

public class Listener implements NotificationListener
{
	BIControllerRemote cBIControllerRemote = null;

	public Listener() throws Exception
	{

	}
	
	public void handleNotification(Notification pNotification, Object handback)
	{
		try
		{
			
			BaseLogger.log("3",null,null,"\n\n*************** Scheduler Fired *******************\n\n");
			HashMap map = (HashMap) handback;

			AppConnectParm appConnect = new AppConnectParm("bi");
			Properties props = appConnect.getProperty();
			InitialContext ctx = new InitialContext(props);			
			
			cBIControllerRemote = (BIControllerRemote) ctx.lookup("ibase/BIControllerEJB/remote");
			cBIControllerRemote.schedule(map);
			cBIControllerRemote.stopSession();
			cBIControllerRemote = null;
			
			
		}catch(Exception e)
		{
			BIException.setErrorCode(0);	
			e.printStackTrace();
		}
	}
}
