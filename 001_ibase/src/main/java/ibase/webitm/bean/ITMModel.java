/*
 * Serializable base model that holds a user, an object name and an edit flag that starts as "V".
 * The no-argument and one-argument constructors both delegate to the two-argument constructor,
 * which stores only the object name and leaves the other fields at their initial values.
 */
package ibase.webitm.bean;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;

public class ITMModel implements Serializable
{
	public UserInfoBean userInfo = null;
	public String objName = "" ;
	public String editFlag = "V" ;

	// Constructors
	public ITMModel()
	{
		this("", null) ;
	}
	public ITMModel(String objName)
	{
		this(objName, null) ;
	}
	public ITMModel(String objName, String xmlString)
	{
		this.objName = objName ;
	}

	// Public methods
	
	public void setUserInfo(UserInfoBean userInfo) throws ITMException
	{
	}
	public UserInfoBean getUserInfo()
	{
		return this.userInfo ;
	}
	public void setObjName(String objName) throws ITMException
	{
		this.objName = objName ;
	}
	public String getObjName()
	{
		return this.objName ;
	}
	public void setEditFlag(String editFlag)
	{
		this.editFlag = editFlag ;
	}
	public String getEditFlag()
	{
		return this.editFlag ;
	}
	public String toString()
	{
		return null ;
	}
}
