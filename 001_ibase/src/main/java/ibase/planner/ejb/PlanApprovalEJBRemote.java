/*
 * Remote business view with the same getPlan signature as the local one, which also takes the
 * caller's Connection as an argument.
 */
package ibase.planner.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

import javax.ejb.Remote;

@Remote
public interface PlanApprovalEJBRemote {
	public String getPlan(String sprsCode, String periodCode , String frDate, String toDate , UserInfoBean userInfo , Connection conn)  throws ITMException, Exception;
	
	

}
