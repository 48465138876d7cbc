package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.ejb.Remote;

/**
 * PropertyEditorRemote.java
 * This interface provide service to get the property and resource list.
 * 
 *
 */
@Remote
public interface PropertyEditorRemote {
	
	/**
	 * Returns object path collection for all available forms.
	 * 
	 * @param userInfo
	 * @return
	 * @throws RemoteException
	 * @throws ITMException
	 */
	public List<String> getObjectNames(UserInfoBean userInfo) throws RemoteException, ITMException;
		
	/**
	 * Returns Collection of all resources from a jar file
	 * 
	 * @param userInfo
	 * @return - collection of all resources
	 * @throws RemoteException
	 * @throws ITMException
	 */
	public List<HashMap<String, String>> getResources(UserInfoBean userInfo) throws RemoteException, ITMException; 
	
	/**
	 * Returns Metadata properties as a LinkedHashMap. 
	 * For Example:
	 * 	<Button name="" xlocation="" ylocation="" width=""/>
	 * this is returned in LinkedHashMap as [name, <attributeName, attributeValue>]
	 * 
	 * @param objName - object name
	 * @param resourceType - Theme (Webappearance)
	 * @param objectName - Style sheet path of form
	 * @param objectContext - 0
	 * @param userInfo - valid user information
	 * @return
	 * @throws RemoteException
	 * @throws ITMException
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> getMetadataProperties(String objName,String resourceType, String objectName, String objectContext, UserInfoBean userInfo) throws RemoteException,ITMException;
	
	/**
	 * Returns Resource properties as a HashMap string. For example, all
	 * attributeName, attributeValue, nameSpace, namespacePrefix returns over
	 * here.
	 * 
	 * @param objName
	 *            - object name
	 * @param resourceType
	 *            - Theme (Webappearance)
	 * @param objectName
	 *            - Style sheet path of form
	 * @param objectContext
	 *            - 0
	 * @param locale
	 *            - en_US
	 * @param userInfo
	 *            - valid user information
	 * @return
	 * @throws RemoteException
	 * @throws ITMException
	 */
	public HashMap<String, String> getResourceProperties(String objName, String resourceType, String objectName, String objectContext, String locale, UserInfoBean userInfo)throws RemoteException, ITMException;
	
	/**
	 * Overload keyed by transDB alone, for callers that have no UserInfoBean.
	 */
	public List<String> getObjectNames(String transDB) throws RemoteException, ITMException;
	
	/**
	 * Overload keyed by transDB alone, for callers that have no UserInfoBean.
	 */
	public List<HashMap<String, String>> getResources(String transDB) throws RemoteException, ITMException;
	
	/**
	 * Lists the object contexts available for one theme in the given transDB.
	 */
	public List<String> getObjContexts(String transDB, String themeName) throws RemoteException, ITMException;
	
	/**
	 * Carries the same parameters as applyResourceProperties. The apply argument is passed as a
	 * String, not a boolean.
	 */
	public boolean saveResourceProperties(String objName, String objContext, String window, String fileName, HashMap<String, String> fileValuesMap, UserInfoBean userInfo, String apply) throws RemoteException, ITMException;
	
	/**
	 * The boolean result reports whether the apply succeeded.
	 */
	public boolean applyResourceProperties(String objName, String objContext, String window, String fileName, HashMap<String, String> fileValuesMap, UserInfoBean userInfo, String apply) throws RemoteException, ITMException;

	/**
	 * Declares no exceptions, so failures cannot reach a caller as checked exceptions.
	 */
	public void deleteDirectory(File file, String type); 
}
