package ibase.webitm.bean;

import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;

/**
 * Base class for transaction models; the accessors here are stubs for subclasses to override.
 */

public class ITMTransactionModel extends ITMModel implements Serializable
{

	/**
	 * Stays -1 here; subclasses supply the real count.
	 */
	public int noOfForms = -1;

	public String pkValues = null;

	public String argFieldValues = null;

	public String chgStr = null;

	public String valXMLStr = null;

	public ITMFilterModel itmFilterModel = null;

	public String user_lang = "en"; //$NON-NLS-1$

	public String user_country = "US"; //$NON-NLS-1$

	public MasterStatefulRemote masterStateful = null;


	public ITMTransactionModel()
	{
		this("", null); //$NON-NLS-1$
	}

	public ITMTransactionModel(String objName)
	{
		this(objName, null);
	}

	/**
	 * Constructor for ITMTransactionModel.
	 * @param objName the object name
	 * @param xmlString not used
	 */
	public ITMTransactionModel(String objName, String xmlString)
	{
		this.objName = objName;
	}

	/**
	 * Method setUserInfo. Does nothing here.
	 * @param userInfo
	 * @throws ITMException
	 */
	public void setUserInfo(UserInfoBean userInfo) throws ITMException
	{
	}

	/**
	 * Returns null here.
	 * @return UserInfoBean
	 */
	public UserInfoBean getUserInfo() 
	{
		return null;
	}

	/**
	 * Method setObjName. Does nothing here.
	 * @param objName
	 * @throws ITMException
	 */
	public void setObjName(String objName) throws ITMException
	{
	}

	/**
	 * Returns null here.
	 * @return String
	 */
	public String getObjName()
	{
		return null;
	}

	/**
	 * Does nothing here.
	 * @param itmFilterModel
	 * @throws ITMException
	 */
	public void setITMFilterModel(ITMFilterModel itmFilterModel)
			throws ITMException
	{
	}

	/**
	 * Returns null here.
	 * @return ITMFilterModel.
	 */
	public ITMFilterModel getITMFilterModel()
	{
		return null;
	}

	/**
	 * Method setEditFlag. Does nothing here.
	 * @param editFlag
	 */
	public void setEditFlag(String editFlag)
	{
	}

	/**
	 * Returns null here.
	 * @return String
	 */
	public String getEditFlag()
	{
		return null;
	}

	/**
	 * Method getNoOfForms.
	 * @return int always -1 here
	 */
	public int getNoOfForms()
	{
		return -1;
	}

	/**
	 * Method setPKValues. Does nothing here.
	 * @param pkValues
	 */
	public void setPKValues(String pkValues)
	{
	}

	/**
	 * Method getMasterStateful.
	 * @return MasterStatefulRemote, null here
	 */
	public MasterStatefulRemote getMasterStateful()
	{
		return null;
	}


	public String getXMLData(String objContext, String editFlag,
			String pgContext) throws ITMException
	{
		return null;
	}

	public String getHTMLData(String objContext, String editFlag,
			String pgContext) throws ITMException
	{
		return null;
	}

	/**
	 * Private, so subclasses cannot override it; it always returns null.
	 */
	private String getXSLFileName(String objContext, String editFlag,
			String pgContext) throws ITMException
	{
		return null;
	}

	/**
	 * Returns null, so string concatenation shows "null" and callers must not dereference the
	 * result.
	 */
	public String toString()
	{
		return null;
	}
}
