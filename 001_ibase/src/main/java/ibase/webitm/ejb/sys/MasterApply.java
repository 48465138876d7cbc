/*
 * Builds a minimal user context from the extra parameters and passes the batch to MasterApplyEJB.
 * The result string from MasterApplyEJB is returned unchanged. An ITMException passes through as
 * it is; any other failure is logged and wrapped in a new ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.MasterApplyEJB;
import ibase.webitm.utility.ITMException;

/**
 * Applies a batch created by the EDI batch creation (CreateBatchPrc) to the master tables, as the
 * user named by loginCode / loginSiteCode in the extra parameters.
 */
public class MasterApply
{
	public String applyMasterTable(String batchId, String xtraParams) throws ITMException
	{
		String errString = "";
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			String loginCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			String siteCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
			UserInfoBean userInfo = new UserInfoBean();
			userInfo.setLoginCode(loginCode);
			userInfo.setSiteCode(siteCode);
			// The employee lookup reads getTransDB from a bean on which only the login code and
			// site code have been set.
			userInfo.setEmpInfo(new DBAccessEJB().getEmpInfo(loginCode, siteCode, userInfo.getTransDB()));
			// Every batch applied through this path runs with user level "1", whatever the login.
			userInfo.setUserLevel("1");
			errString = new MasterApplyEJB().applyMasterTable(batchId, xtraParams, userInfo);
			BaseLogger.log("3", userInfo, null, "MasterApply batch [" + batchId + "] result :[" + errString + "]");
		}
		catch (ITMException itme)
		{
			// Rethrown without wrapping, so callers see the original ITMException rather than one
			// nested inside another.
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :MasterApply :applyMasterTable :==>" + e.getMessage());
			throw new ITMException(e);
		}
		return errString;
	}
}
