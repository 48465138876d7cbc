/*
 * Local EJB view of the checklist operations. It lets callers in the same application read
 * activity XML, save checklist responses and render data XML through a checklist stylesheet.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface E12ChecklistLocal {

	String getChecklistInfo(String objName, String refSer, String trackType,String xtraParams, String transDB) throws RemoteException, ITMException;

	String saveChecklistInfo(String objName, String refSer, String trackXMLString, String xtraParams, UserInfoBean userInfo)throws RemoteException, ITMException;

	String getTransformXSLData(String objName, String dataXML,String xslFileName);

}
