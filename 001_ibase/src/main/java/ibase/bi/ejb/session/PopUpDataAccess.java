package ibase.bi.ejb.session;

import java.rmi.RemoteException;

/**
 * Provides PopupData through HelpString.
 */
public interface PopUpDataAccess
{
	/**
	 * Returns value of PopupString.
	 *
	 * @param selectFields	 contains fields in Select clause.
	 * @param valueSeparator contains separator used between values of two popUp fieldnames.
	 * @param condFlag 	 		 refers to the field name to be used in the condition.
	 * @param condValue 	 refers to the value of the field in the condition.
	 * @return String contains PopupString value.
	 */
	public String getPopUpString(String[] selectFields, String valueSeparator, int condFlag,
		String condValue) throws RemoteException, Exception;

	/**
	 * Returns value of PopupString.
	 *
	 * @param valueSeparator contains separator used between values of two popUp fieldnames.
	 * @return String contains PopupString value.
	 */
	public String getAllPopUpString(String valueSeparator) throws RemoteException, Exception;

	/**
	 * Returns value of PopupString.
	 *
	 * @param queryType contains Select++ syntax.
	 * @param selectFields contains fields in Select clause.
	 * @param valueSeparator contains separator used between values of two popUp fieldnames.
	 * @param condValue refers to the value of the field in the condition.
	 * @return String contains PopupString value.
	 */
	public String getPopUpData(String queryType, String[] selectFields, String valueSeparator, String condValue,
		String queryCondition) throws RemoteException, Exception;
}
