/*
 * Holds one ad hoc user-rights record (user, validity window, object, login site, rights, approval
 * and change-audit fields) and writes it as a row of USER_RIGHTS_ADHOC. There are three ways in:
 * fill the bean through its constructors and setters and pass it to insert(UserAdhocRight,
 * Connection), call the thirteen-value insert directly, or call insertData with a UserInfoBean.
 * All three end in the same thirteen-value insert. That method parses the four date strings as
 * timestamps, runs one INSERT, and commits only when a row was written.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class UserAdhocRight 
{
	private String userID;
	/**
	 * The dates are held as strings and converted only at insert time. They must be in the form
	 * Timestamp.valueOf accepts: yyyy-mm-dd hh:mm:ss with an optional fraction.
	 */
	private String effFrom;
	private String validUpto;
	private String objName;
	private String siteCodeLogin;
	private String rights;
	private String rightType;		
	private String empCodeApprv;
	private String aprvStatus;
	private String aprvDate;
	private String chgUser;
	private String chgDate;
	private String chgTerm;

	public UserAdhocRight() {
	}

	/**
	 * Sets only the right itself and leaves the approval and change fields null. Set aprvDate and
	 * chgDate before inserting such an object, because a null date string makes Timestamp.valueOf
	 * throw.
	 */
	public UserAdhocRight(String userID, String effFrom, String validUpto,
			String objName, String siteCodeLogin, String rights,
			String rightType) {

		this.userID =userID;
		this.effFrom = effFrom;
		this.validUpto = validUpto;
		this.objName = objName;
		this.siteCodeLogin = siteCodeLogin;
		this.rights = rights;
		this.rightType = rightType;
	}

	/**
	 * Fills every column of the row, taking the values in the same order as the thirteen-value
	 * insert.
	 */
	public UserAdhocRight(String userID, String effFrom, String validUpto,
			String objName, String siteCodeLogin, String rights,
			String rightType, String empCodeApprv, String aprvStatus,
			String aprvDate, String chgUser, String chgDate, String chgTerm) {
		this.userID =userID;
		this.effFrom = effFrom;
		this.validUpto = validUpto;
		this.objName = objName;
		this.siteCodeLogin = siteCodeLogin;
		this.rights = rights;
		this.rightType = rightType;		
		this.empCodeApprv = empCodeApprv;
		this.aprvStatus = aprvStatus;
		this.aprvDate = aprvDate;
		this.chgUser = chgUser;
		this.chgDate = chgDate;
		this.chgTerm = chgTerm;
	}
	
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getEffFrom() {
		return effFrom;
	}

	public void setEffFrom(String effFrom) {
		this.effFrom = effFrom;
	}

	public String getValidUpto() {
		return validUpto;
	}

	public void setValidUpto(String validUpto) {
		this.validUpto = validUpto;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getSiteCodeLogin() {
		return siteCodeLogin;
	}

	public void setSiteCodeLogin(String siteCodeLogin) {
		this.siteCodeLogin = siteCodeLogin;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public String getRightType() {
		return rightType;
	}

	public void setRightType(String rightType) {
		this.rightType = rightType;
	}

	public String getEmpCodeApprv() {
		return empCodeApprv;
	}

	public void setEmpCodeApprv(String empCodeApprv) {
		this.empCodeApprv = empCodeApprv;
	}

	public String getAprvStatus() {
		return aprvStatus;
	}

	public void setAprvStatus(String aprvStatus) {
		this.aprvStatus = aprvStatus;
	}

	public String getAprvDate() {
		return aprvDate;
	}

	public void setAprvDate(String aprvDate) {
		this.aprvDate = aprvDate;
	}

	public String getChgUser() {
		return chgUser;
	}

	public void setChgUser(String chgUser) {
		this.chgUser = chgUser;
	}

	public String getChgDate() {
		return chgDate;
	}

	public void setChgDate(String chgDate) {
		this.chgDate = chgDate;
	}

	public String getChgTerm() {
		return chgTerm;
	}

	public void setChgTerm(String chgTerm) {
		this.chgTerm = chgTerm;
	}

	
	/**
	 * Builds an INSERT with thirteen placeholders and binds the values in column order on a
	 * connection obtained from ConnDriver. It commits when executeUpdate reports at least one row
	 * and rolls back otherwise. Any failure, including a badly formatted date, is logged and
	 * rethrown as ITMException.
	 */
	public void insert(String userID, String effFrom, String validUpto,
			String objName, String siteCodeLogin, String rights,
			String rightType, String empCodeApprv, String aprvStatus,
			String aprvDate, String chgUser, String chgDate,String chgTerm,Connection conn) throws ITMException {
		Connection con = null;
		PreparedStatement pStmt = null;
		StringBuilder insertAdhocRight = null;
		int i=0;
		try {
			ConnDriver conDriver = new ConnDriver();
			con = conDriver.getConnectDB();
			insertAdhocRight = new StringBuilder();
			insertAdhocRight.append("INSERT INTO USER_RIGHTS_ADHOC (USER_ID,EFF_FROM,VALID_UPTO,OBJ_NAME,SITE_CODE__LOGIN,RIGHTS,RIGHTS_TYPE");
			insertAdhocRight.append(",EMP_CODE_APPRV,APRV_STATUS,APRV_DATE,CHG_USER,CHG_DATE,CHG_TERM)");
			insertAdhocRight.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pStmt=con.prepareStatement(insertAdhocRight.toString());
			
			pStmt.setString(1,userID );
			// A null or otherwise formatted string throws IllegalArgumentException here, before
			// executeUpdate, so no row is written and the failure reaches the caller as
			// ITMException.
			pStmt.setTimestamp(2,Timestamp.valueOf(effFrom));
			pStmt.setTimestamp(3,Timestamp.valueOf(validUpto));
			pStmt.setString(4,objName);
			pStmt.setString(5,siteCodeLogin);
			pStmt.setString(6,rights );
			pStmt.setString(7,rightType );
			pStmt.setString(8,empCodeApprv);
			pStmt.setString(9,aprvStatus);
			pStmt.setTimestamp(10,Timestamp.valueOf(aprvDate));
			pStmt.setString(11,chgUser);
			pStmt.setTimestamp(12,Timestamp.valueOf(chgDate));
			pStmt.setString(13,chgTerm );
			
			// executeUpdate returns the number of rows inserted, normally 1. A count of zero sends
			// the flow to rollback instead of commit.
			i=pStmt.executeUpdate();
			BaseLogger.log("3", null, null, "Data inserted: " + i);
			
			if(i>0)
				con.commit();
			else
			{
				BaseLogger.log("3", null, null, "Data rollBack: " + i);
				con.rollback();
			}
			// The statement and connection are closed and nulled on the success path, so the
			// finally block finds con null and does not close them a second time.
			if (pStmt != null) {pStmt.close(); pStmt = null;}
							
			if (con != null) {	con.close(); con = null;}			
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in the userAdhocRight"+e);
			throw new ITMException(e);
		} finally {
			// The finally block also runs after an exception. Errors while closing are only
			// logged, so they do not replace the ITMException already being thrown.
			try {
				if (con != null) {
					if (pStmt != null) {pStmt.close(); pStmt = null;}									
					con.close();
					con = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Execption in closing the connection:"+ e);
			}
		}

	}
	/**
	 * Reads the transaction database name from userInfoBean, opens a connection from ConnDriver,
	 * calls the thirteen-value insert, and closes the connection in finally. A null userInfoBean
	 * fails at getTransDB, and that failure is rethrown as ITMException.
	 */
	public void insertData(String userID, String effFrom, String validUpto,
			String objName, String siteCodeLogin, String rights,
			String rightType, String empCodeApprv, String aprvStatus,
			String aprvDate, String chgUser, String chgDate,String chgTerm, UserInfoBean userInfoBean) throws ITMException
	{
		
		String transDb = "";	 
		Connection con = null;		
		
		try {
			transDb = userInfoBean.getTransDB();
			ConnDriver conDriver = new ConnDriver();
			con = conDriver.getConnectDB();
			insert(userID, effFrom, validUpto, objName, siteCodeLogin, rights, rightType, empCodeApprv, aprvStatus, aprvDate, chgUser, chgDate, chgTerm, con);						
					
		} catch (Exception e) {
			BaseLogger.log("0", userInfoBean, null, "Execption in closing the connection:"+ e);
			throw new ITMException(e);
		} finally {
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfoBean, null, "Execption in closing the connection:"+ e);
			}
		}
		
	}
	/**
	 * Copies each bean property into the matching argument of the thirteen-value insert. Any date
	 * property still null at this point makes that insert fail during timestamp conversion.
	 */
	public void insert(UserAdhocRight userAdhocRight,Connection conn ) throws ITMException {
		
		String userId = userAdhocRight.getUserID();
		String effFrom = userAdhocRight.getEffFrom();
		String validUpto = userAdhocRight.getValidUpto();
		String objName = userAdhocRight.getObjName();
		String siteCodeLogin = userAdhocRight.getSiteCodeLogin();
		String rights = userAdhocRight.getRights();
		String rightType = userAdhocRight.getRightType();
		String empCodeApprv = userAdhocRight.getEmpCodeApprv();
		String aprvStatus = userAdhocRight.getAprvStatus();
		String aprvDate = userAdhocRight.getAprvDate();
		String chgUser = userAdhocRight.getChgUser();
		String chgDate = userAdhocRight.getChgDate();
		String chgTerm = userAdhocRight.getChgTerm();		
		insert(userId, effFrom, validUpto, objName, siteCodeLogin, rights, rightType, empCodeApprv, aprvStatus, aprvDate, chgUser, chgDate, chgTerm, conn);
	}

	

}
