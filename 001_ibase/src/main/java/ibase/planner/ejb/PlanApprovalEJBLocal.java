/*
 * Local business view of PlanApprovalEJB: getPlan takes the query keys, the date range, user info
 * and the caller's open Connection.
 */
package ibase.planner.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

import javax.ejb.Local;

@Local
public interface  PlanApprovalEJBLocal {
	public String getPlan(String sprsCode, String periodCode , String frDate, String toDate ,UserInfoBean userInfo , Connection conn)  throws ITMException, Exception;
	

}
