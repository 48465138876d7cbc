/*
 * Declares the remote business view of the login-registration bean, matching the local view call
 * for call and inheriting ValidatorRemote. Six of its calls take an E12RegistrationBean and return
 * one, which carries the results back. New-user registration works on plain strings and returns a
 * string. sendOrganisationFormLink returns nothing and declares only ITMException.
 */
package ibase.webitm.ejb;

import ibase.webitm.bean.E12RegistrationBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface E12LoginRegistrationRemote extends ValidatorRemote
{

    E12RegistrationBean getLoginActionDetail(E12RegistrationBean regBean) throws RemoteException, ITMException;

    E12RegistrationBean getUserExist(E12RegistrationBean regBean) throws RemoteException, ITMException;

    String createNewUserRegistration(String loginCode, String emailAddress, String mobileNo, String otpFlag, String confPasswd, String xtraParams) throws RemoteException, ITMException;

    E12RegistrationBean updatePassordUsingEmail(E12RegistrationBean regBean) throws RemoteException, ITMException;
    
    E12RegistrationBean updatePassordUsingOTP(E12RegistrationBean regBean) throws RemoteException, ITMException;
    
    
    E12RegistrationBean updateBusinessDetail(E12RegistrationBean regBean) throws RemoteException, ITMException;
    
    void sendOrganisationFormLink(String actionCode,E12RegistrationBean regBean, String xtraParmas) throws ITMException ;
    
    E12RegistrationBean updateInvitedUsrPassord(E12RegistrationBean regBean) throws RemoteException, ITMException;

}
