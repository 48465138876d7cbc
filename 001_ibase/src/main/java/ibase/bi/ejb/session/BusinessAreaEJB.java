package ibase.bi.ejb.session;

import ibase.utility.BaseLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * The business areas a user may report on (BusinessDetailJB): the list of their EUL4_BAS rows and
 * the business area tree XML, both read by the BI data access bean.
 */
public class BusinessAreaEJB implements BusinessArea {

	public ArrayList getBusinessAreasList(String username) throws RemoteException,Exception
	{
		// Each call builds a new DBAccessEJB, so this bean keeps no state between calls.
		BaseLogger.log("2",null,null,"BusinessAreaEJB.getBusinessAreasList ["+username+"]");
		return new DBAccessEJB().getBusinessAreasList(username);
	}

	public String getBusinessAreaTreeXML(String userName) throws RemoteException,Exception
	{
		BaseLogger.log("2",null,null,"BusinessAreaEJB.getBusinessAreaTreeXML ["+userName+"]");
		return new DBAccessEJB().getBusinessAreaTreeXML(userName);
	}

	/**
	 * Nothing is held between calls, so there is nothing to release.
	 */
	public void stopSession()
	{
	}
}
