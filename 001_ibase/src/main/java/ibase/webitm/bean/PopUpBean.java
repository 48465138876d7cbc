package ibase.webitm.bean;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.PopUpEJB;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;

/**
 * Pop-up help of one object for one user: loads the pop-up definitions of the user's transaction
 * database through PopUpEJB and answers the pop-up list of a field, as XML or JSON, for the
 * argument values already resolved by the caller.
 */
public class PopUpBean implements Serializable
{
	private UserInfoBean userInfo = null;
	/**
	 * Stays "" unless setObjName is called before a pop-up is asked for.
	 */
	private String objName = "";

	public PopUpBean(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	public void setObjName(String objName)
	{
		this.objName = objName;
	}

	/**
	 * Pop-up list of fieldName for the object as the DOCUMENTROOT XML of PopUpEJB.getPopUpValues.
	 */
	public String getPopUpXML(String fieldName, String[] parameters, String allDetailXml) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "PopUpBean.getPopUpXML objName [" + objName + "] fieldName [" + fieldName + "]");
		try
		{
			PopUpEJB popUp = getPopUp();
			return popUp.getPopUpValues(objName, "0", fieldName, parameters, getUserInfoStr(), allDetailXml);
		}
		catch (ITMException e)
		{
			// ITMExceptions pass through unchanged; any other exception is logged and wrapped
			// once.
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in PopUpBean.getPopUpXML :" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Pop-up list of fieldName for the object as JSON (PopUpEJB.getPopUpJSONValues); isBiPophelp
	 * "true" takes the object name as the module name unchanged.
	 */
	public String getPopUpJSON(String fieldName, String[] parameters, String isBiPophelp) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "PopUpBean.getPopUpJSON objName [" + objName + "] fieldName [" + fieldName + "]");
		try
		{
			PopUpEJB popUp = getPopUp();
			// A null flag is sent as "false".
			return popUp.getPopUpJSONValues(objName, "0", fieldName, parameters, getUserInfoStr(),
				isBiPophelp == null ? "false" : isBiPophelp);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in PopUpBean.getPopUpJSON :" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * A new PopUpEJB is built and its list loaded on every call, so nothing is cached between
	 * calls.
	 */
	private PopUpEJB getPopUp() throws Exception
	{
		PopUpEJB popUp = new PopUpEJB();
		String transDB = userInfo != null ? userInfo.getTransDB() : null;
		// A blank transDB, or one holding the text "null" in any case, falls back to the "Driver"
		// list.
		if (transDB != null && transDB.trim().length() > 0 && !"null".equalsIgnoreCase(transDB.trim()))
		{
			popUp.createPopUpList(userInfo);
		}
		else
		{
			popUp.createPopUpList("Driver");
		}
		return popUp;
	}

	private String getUserInfoStr()
	{
		// Without user info, null is passed as the user info string.
		return userInfo != null ? userInfo.toString() : null;
	}
}
