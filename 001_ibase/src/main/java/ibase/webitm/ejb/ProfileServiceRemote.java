package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * ProfileServiceRemote.java
 * This interface provides service for managing user profile information
 * like tab layout and screen positions.
 */
@Remote
public interface ProfileServiceRemote {
	/**
	 * Returns the tab layout as an XML string for the given login, site and tab.
	 */
	public String getXMLForTabs(String loginCode, String siteCode, String tabName, String onLogon, UserInfoBean userInfo) throws RemoteException, Exception;
	/**
	 * Returns a boxed Boolean, so callers should allow for null as well as true or false.
	 */
	public Boolean saveScreenPositions(String activeTabs, String onlyOnTab, UserInfoBean userInfo) throws RemoteException, Exception;	
	/**
	 * Takes the coordinates as two doubles. Unlike its siblings, it declares only ITMException.
	 */
	public String getDashboardLocacity(double latitute , double longitude,String screenName,UserInfoBean userInfo) throws ITMException;
}
