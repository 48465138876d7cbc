/*
 * Declares the local business view of the login-registration bean, which also inherits the
 * validator operations of ValidatorLocal. Most calls take an E12RegistrationBean and return one,
 * so callers read the outcome from the returned bean. New-user creation instead takes plain
 * strings and returns a string. Sending the organisation form link returns nothing and declares
 * only ITMException.
 */
package ibase.webitm.ejb;

import ibase.webitm.bean.E12RegistrationBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface E12LoginRegistrationLocal extends ValidatorLocal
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
