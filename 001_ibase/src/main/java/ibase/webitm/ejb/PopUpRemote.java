/*
 * Declares the same pop-up help operations as PopUpLocal, as an EJB remote business interface for
 * callers in other JVMs. Remote calls copy arguments and results by value, so UserInfoBean and the
 * String arrays must be serializable.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Remote;

/**
 * Remote view of PopUpEJB: loads the pop-up help definitions and answers the pop-up data of a field.
 */
@Remote
public interface PopUpRemote
{
	public void createPopUpList(String transDB) throws RemoteException;

	public void createPopUpList(UserInfoBean userInfo) throws RemoteException;

	public String getFieldPopUpString(String fieldName, String modName, int pgContext) throws RemoteException;

	public String getPopUpValues(String objName, String pageContext, String fieldName, String[] parameters, String userinfoStr, String allDetailXml) throws RemoteException, ITMException;

	public String getPopHelpColsNSrc(String fieldName, String modName, int pgContext) throws RemoteException;

	public ArrayList<String> getPopUpLst(String objName, String objType, UserInfoBean userInfo);

	public String getPopUpJSONValues(String objName, String pageContext, String fieldName, String[] parameters, String userinfoStr, String isBiPophelp) throws RemoteException, ITMException;

	/**
	 * Unlike the other methods, getPopxmlData and getPopUpLst declare no RemoteException, so their
	 * remote failures reach the caller as unchecked EJB exceptions.
	 */
	public String getPopxmlData(String objName, String transDB);
}
