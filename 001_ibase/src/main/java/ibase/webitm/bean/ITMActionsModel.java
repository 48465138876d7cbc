/*
 * Builds the action list for an object by calling ITMActionsEJB.getFilteredActions with the object
 * details and the user's profile ID and user level. The call is made only when a user bean is
 * given and its transaction DB is neither blank nor the text "null"; otherwise an empty string
 * comes back.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ITMActionsEJB;
import ibase.webitm.utility.ITMException;

import javax.naming.InitialContext;

public class ITMActionsModel 
{
	public static String getActions(String objName, String objContext, String editFlag, UserInfoBean userInfoBean, String objType) throws Exception, ITMException 
	{
		String retVal = "";
		String titleStr = "";
		String serviceCodeStr		  = "";
		String profileID = null ;
		StringBuffer warnings = new StringBuffer();

		StringBuffer listXml = new StringBuffer();
		try {
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			ITMActionsEJB ejbObj= new ITMActionsEJB();
			String transDB = "";
			if (userInfoBean != null) {
				transDB = userInfoBean.getTransDB();
				
				// A null, blank or "null" transDB skips the lookup, so retVal stays "".
				if( transDB != null ) {
					if( !"null".equalsIgnoreCase( transDB.trim() ) && transDB.trim().length() > 0 ) {
						retVal = ejbObj.getFilteredActions(objName, objContext, editFlag, userInfoBean.getProfileId(),userInfoBean.getUserLevel(), objType, userInfoBean);
					}
				}
			}
			ejbObj = null;

		}catch(ITMException itme) {
			// An ITMException is not rethrown: its message becomes the return value, so callers
			// get a string either way. Other exceptions are wrapped and thrown.
			retVal = itme.getMessage();
		}catch(Exception e) {
			throw new ITMException(e);
		}
		return retVal;
	}
}
