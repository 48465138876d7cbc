/*
 * Stateless session bean that builds a blank DOM string for an "add" operation and offers it
 * through both the local and remote interfaces. Both the constructor and the @PostConstruct
 * callback set up the common home when it is missing and copy CommonConstants.DB_NAME into the
 * static ProcessEJB.DB_NAME. getDomForAdd then hands the work to a new XMLBuilder on each call and
 * turns any failure into ITMException.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.XMLBuilder;

import java.rmi.RemoteException;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

@Stateless
public class XMLBuilderEJB implements XMLBuilderRemote, XMLBuilderLocal{

	protected static String DB_NAME	= null;
	ConnDriver connDriver = new ConnDriver();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	
	@Resource
    private SessionContext cSessionContext;
	public XMLBuilderEJB() {
		try{
		    BaseLogger.log("1", null, null, "XMLBuilderEJB called.........");
		    // setIBASEHOME runs only when TOMCAT_HOME is null or blank, so later instances in the
		    // pool skip it once the home is known.
		    if(CommonConstants.TOMCAT_HOME==null || CommonConstants.TOMCAT_HOME.trim().length()==0){
                CommonConstants.setIBASEHOME();
            }
            // This static is shared by every ProcessEJB user, and each new bean instance writes
            // the same CommonConstants value into it.
            ProcessEJB.DB_NAME = CommonConstants.DB_NAME;
		}catch(Exception e){
		    BaseLogger.log("0", null, null,"Exception :XMLBuilderEJB :ejbCreate :==>"+e);
		    e.printStackTrace();
		}
		
	}

    @PostConstruct
	public void ejbCreate(){

		try {
		    BaseLogger.log("3", null, null, "XMLBuilderEJB ejbCreate called.........");
		    // This is the same guard as in the constructor, repeated once the container has
		    // finished injection.
		    if(CommonConstants.TOMCAT_HOME==null || CommonConstants.TOMCAT_HOME.trim().length()==0){
                CommonConstants.setIBASEHOME();
            }
            ProcessEJB.DB_NAME = CommonConstants.DB_NAME;
		}catch(Exception e){
		    
			BaseLogger.log("0", null, null,"Exception :XMLBuilderEJB :ejbCreate :==>"+e);
			e.printStackTrace();
		}

	}

	public void ejbRemove(){}

	public void ejbActivate(){}

	public void ejbPassivate(){}
	
	/**
	 *Returns domstr also for better performance during add option
	 */
	@Override
	public String getDomForAdd(String objName, String objContext, String xml, String xtraParams, UserInfoBean userInfo)
	throws RemoteException, ITMException {
		String blankDomStr = "";
		try {
			XMLBuilder xmlBuilder = new XMLBuilder();
			E12GenericUtility genericUtility = new E12GenericUtility();
			// A new XMLBuilder is made per call, so no builder state is kept between requests
			// served by this pooled bean.
			blankDomStr = xmlBuilder.getDomForAdd(objName, objContext, xml, userInfo);
			BaseLogger.log("3",userInfo,null,"blankDomStr"+blankDomStr);
			
		}catch (Exception e) {
			e.printStackTrace();
			// Checked and unchecked failures from the builder both reach the caller as
			// ITMException, with the original exception as its cause.
			throw new ITMException(e);
		}
		return blankDomStr;
	}
}
