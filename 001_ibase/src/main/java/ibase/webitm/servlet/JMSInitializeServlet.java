/*
 * At servlet start, starts a background thread that records the web application's real path in
 * CommonConstants and then creates a JMSReceiver, so init returns without waiting for it.
 */
package ibase.webitm.servlet;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.InternalLogger;
import ibase.webitm.utility.JMSReceiver;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class JMSInitializeServlet extends HttpServlet
{
	private static final long	serialVersionUID	= 1L;
	ServletConfig servletConfig = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException 
	{
		servletConfig = config;
		super.init(config);
		// A final copy of config is used by the anonymous thread below.
		final ServletConfig config1 = config;
		try
		{
			// Start the JMS receiver in the background so servlet init is not blocked
			Thread tStart = new Thread() 
			{
			      @Override
			      public void run() 
			      {
			    	  super.run();
			    	  try
			    	  {
				    	  // The application context path is set before JMSReceiver is created.
				    	  new CommonConstants();
				    	  InternalLogger.log("3",null,null, "JMSInitializeServlet::this.servletContext.getRealPath(/)["+ config1.getServletContext().getRealPath("/")+"]");
				    	  
				    	  CommonConstants.setAPPLICATION_CONTEXT( config1.getServletContext().getRealPath("/") );
					  
				    	  InternalLogger.log("3",null,null,"In JMSInitializeServlet Start"); 
				    	  new JMSReceiver(); 
				    	  InternalLogger.log("3",null,null,"In JMSInitializeServlet End");

					  
			    	  }
			    	  catch(Exception e)
			    	  {
			    		  // Failures in the thread are only logged and are not reported to the
			    		  // container.
			    		  InternalLogger.log("3",null,null,"JMSInitializeServlet.init(...).new Thread() {...}.run() Exception:[" + E12GenericUtility.getStackTrace(e)+ "]");
			    	  }
			      }
			};

			// The thread is started and not joined, so startup errors never fail init.
			tStart.start();
		}		
		catch (Exception exp)
		{
			InternalLogger.log("0",null,null,"In JMSInitializeServlet init() Exception: [" + E12GenericUtility.getStackTrace(exp) +"]");
		}
	}
}
