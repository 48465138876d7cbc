/*
 * Declares the counterpart view built on ValidatorRemote, with the same two wfValData overloads,
 * the postSave step and the e-mail lookup returning a UserDtlBean.
 */
package ibase.webitm.ejb;

import ibase.webitm.bean.UserDtlBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import org.w3c.dom.Document;

public interface RegistrationProcessRemote extends ValidatorRemote {

	public String wfValData(String parentTag,	String currentTag, String value, String transType, String editFlag)	throws RemoteException, ITMException;

	public String wfValData(Document dom, Document domParaent,	String confirmPassword, String transType, String objContext)	throws RemoteException, ITMException;
	
	/**
	 * The final modifier on strXML does not bind implementations.
	 */
	public String postSave(String wfCallID, String objContext, final String strXML, Connection connection) throws java.rmi.RemoteException,ITMException;
	
	/**
	 * The second parameter is named messageRequired here but loginCode in
	 * RegistrationProcessLocal. For implementors, only its type and position matter.
	 */
	public UserDtlBean getUserDtlBeanByEmail(String emailID,
			String messageRequired) throws RemoteException, ITMException;

}
