package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.InitialContext;

public class UserReportModfBean implements Serializable {
	private UserReportModfRemote userReportModfRemote=null;
	/**
	 * Builds a JNDI context that is never used and applies the change through a locally created
	 * UserReportModfEJB, which it keeps.
	 */
	public UserReportModfBean(String objType,String objName) throws Exception
	{
		BaseLogger.log("1",null,null,"UserReportModfBean is called");
		Properties props = null;
		InitialContext ctx = null;
	try{
		
		AppConnectParm appConnect = new AppConnectParm("bi");
		props=appConnect.getProperty();
		ctx = new InitialContext(props);
		
		UserReportModfEJB userReportModf=new UserReportModfEJB();
		userReportModf.setUserReportModf(objType, objName);
		userReportModfRemote=userReportModf;
	
	}catch(Exception e)
	{
		BaseLogger.log("0",null,null,"Exception in UserReportModfBean.java");
	BIException.setErrorCode(0);
	e.printStackTrace();
	throw e;
	}
	}
	public UserReportModfBean() throws Exception
	{
		
	}
	/**
	 * Returns the status string from a new UserReportModfEJB. The JNDI context created here is not
	 * used.
	 */
	public String removeUserModfReport(String objType,String objName)throws Exception
	{
		Properties props = null;
		InitialContext ctx = null;
		try{
		AppConnectParm appConnect = new AppConnectParm("bi");
		props=appConnect.getProperty();
		ctx = new InitialContext(props);
		
		UserReportModfEJB userReportModf=new UserReportModfEJB();
		String status=userReportModf.removeUserModfReport(objType, objName);
		return status;
		}catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception in UserReportModfBean.java");
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * The file name of the object the constructor selected, from the UserReportModfEJB it kept
	 * (a bean made without an object keeps none).
	 */
	public String getUserRepModfHtmlFileName()throws Exception
	{
		try{
			String htmlFile=userReportModfRemote.getUserRepModfHtmlFileName();
			return htmlFile;
		}catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception in UserReportModfBean.java");
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		
	}
}
