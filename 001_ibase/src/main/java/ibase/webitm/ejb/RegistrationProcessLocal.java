/*
 * Declares the local business view of a registration component. It re-declares two wfValData
 * overloads and postSave from ValidatorLocal and adds a lookup that returns a UserDtlBean for an
 * e-mail and login code.
 */
package ibase.webitm.ejb;

import ibase.webitm.bean.UserDtlBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface RegistrationProcessLocal extends ValidatorLocal {
	@Override
	public String wfValData(String parentTag, String currentTag, String value,	String transType, String editFlag) throws RemoteException,	ITMException;

	@Override
	public String wfValData(Document dom, Document domParaent,	String confirmPassword, String transType, String objContext)	throws RemoteException, ITMException;

	@Override
	public String postSave(String wfCallID, String objContext, String finalXML,	Connection connection) throws RemoteException,	ITMException;
	
	public UserDtlBean getUserDtlBeanByEmail(String emailID, String loginCode)
		throws RemoteException, ITMException;

}
