/*
 * Remote-callable contract for building and reading popup lookup lists. Every method may throw
 * RemoteException or Exception, and the getPopUpValues and getCurrentPopUpInfo overloads add a
 * query condition or a table name to the base arguments.
 */
package ibase.bi.ejb.session;

import java.rmi.RemoteException;

public interface PopUp
{
	public void createPopUpList(String popUpName) throws RemoteException, Exception;

	public void getHelpString(String[] selectFields, String popUpName, int condFlag)
		throws RemoteException, Exception;

	public String getCurrentPopUpInfo(String[] selectFields, String condValue)
		throws RemoteException, Exception;

	public String getPopUpValues(String popUpName, String fieldHeading,
		String[] selectFields, String separator, String tableName)
			throws RemoteException, Exception;

	public String getPopUpValues(String popUpName, String fieldHeading,
		String[] selectFields, String separator, String tableName, String queryCondition)
			throws RemoteException, Exception;

	public String getCurrentPopUpInfo(String[] selectFields, String condValue,	String tableName)
		throws RemoteException, Exception;
}
