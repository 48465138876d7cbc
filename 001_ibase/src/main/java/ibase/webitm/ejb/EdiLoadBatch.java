/*
 * Stateless action handler that applies EDI batch loads and changes their load status in the
 * BATCHLOAD table. Both actionHandler overloads take the batch id from tranId before the ':' and
 * read LOAD_STAT and TRAN_ID__REF for it. Only when the status is N and the reference is null do
 * they pass the batch to AppBatch, which gets MasterApplyEJB through getComponent and returns its
 * applyMasterTable result; otherwise they return the VTLOBATFA error string. The overloads differ
 * only in the database they connect to and the user info given to logging and error lookup. action
 * instead maps an action service code to a new status, checks the transition and updates one batch
 * row.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

@Stateless
public class EdiLoadBatch extends ActionHandlerEJB implements EdiLoadBatchLocal, EdiLoadBatchRemote {

    @Override
    public String actionHandler(String tranId, String xtraParams, String forcedFlag) throws RemoteException, ITMException {
        String errString = null;

        Connection conn = null;
        ConnDriver ConnDriver = new ConnDriver();

        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        ResultSet rs = null;
        String sql = "";
        String loadStat = "";

        BaseLogger.log("2", null, null, "Edi loading <!@> tranId----" + tranId);
        try {
            BaseLogger.log("2", null, null, "tranId----" + tranId);
            try {
                // This overload uses the connection named "Driver" rather than a user's
                // transaction database.
                conn = ConnDriver.getConnectDB("Driver");
                conn.setAutoCommit(false);
                ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();

                BaseLogger.log("3", null, null, "xtraParams----" + xtraParams);
                BaseLogger.log("3", null, null, "forcedFlag----" + forcedFlag);

                // tranId must contain ':'; without one, indexOf returns -1 and substring throws,
                // which the catch below rethrows as an ITMException. For "B001:3" the batch
                // id is "B001".
                tranId = tranId.substring(0, tranId.indexOf(":"));
                tranId = tranId.trim();
                if (tranId != null || tranId.trim().length() > 0) {
                    String tranIdRef = null;
                    sql = "SELECT LOAD_STAT,TRAN_ID__REF FROM BATCHLOAD WHERE BATCH_ID=?";
                    pstmt = conn.prepareStatement(sql);
                    pstmt.setString(1, tranId);
                    rs = pstmt.executeQuery();
                    // When no BATCHLOAD row matches, loadStat stays "" and tranIdRef stays null,
                    // so an unknown batch id takes the else branch and returns VTLOBATFA rather
                    // than throwing.
                    if (rs.next()) {
                        loadStat = rs.getString("LOAD_STAT");
                        tranIdRef =rs.getString("TRAN_ID__REF");
                        
                    }
                    // The reader resources are closed before AppBatch runs, so only the connection
                    // stays open while the master table is applied.
                    if (rs != null) {
                        rs.close();
                        rs=null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt=null;
                    }
                    
                    // Only load batches that are pending and not yet linked to a transaction
                    if (loadStat.equalsIgnoreCase("N") && tranIdRef == null) {
                        // AppBatch rethrows its errors as RuntimeException, and the catch below
                        // turns them into an ITMException. For example, LOAD_STAT "N" with a null
                        // TRAN_ID__REF is applied, while "N" with a reference, or "Y", returns
                        // VTLOBATFA.
                        errString = AppBatch(tranId, xtraParams, forcedFlag);
                        BaseLogger.log("3", null, null, "<!@#> sucess > errString:" + errString + ":");
                    } else {
                        BaseLogger.log("3", null, null, "Batch Load:errCode:" + "VTLOBATFA");
                        errString = itmDBAccess.getErrorString("", "VTLOBATFA", "");
                        BaseLogger.log("3", null, null, "errString:" + errString + ":");
                    }
                }
            } catch (Exception e) {
                // Errors are printed and rethrown, so the caller sees the failure.
                e.printStackTrace();
                throw new ITMException(e);
            }
        } finally {
            // In this method the connection is closed but never committed. A failing close is
            // rethrown as ITMException, and because it is thrown from finally, it replaces any
            // exception already thrown from the try.
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    throw new ITMException(ex);
                }
            }
        }

        return errString;
    }

    /**
     * Applies the batch through MasterApplyEJB as the user named by loginCode and loginSiteCode in
     * xtraParams, at user level 1; any error is rethrown as an unchecked exception.
     */
    private String AppBatch(String tranId, String xtraParams, String forcedFlag) {
        String errString = "";
        UserInfoBean userInfo = null;
        MasterApplyEJBLocal masterAppLocal = null;
        try {
            // The bean is looked up before the user info is built, so a JNDI failure ends the
            // method before any employee lookup.
            masterAppLocal = this.getComponent("MasterApplyEJB");

            userInfo = new UserInfoBean();
            AppConnectParm appConnect = new AppConnectParm();
            InitialContext ctx = new InitialContext(appConnect.getProperty());
            DBAccessEJB dbAccess = new DBAccessEJB();
            E12GenericUtility genericUtility = new E12GenericUtility();
            // Both values come from xtraParams, so the batch is applied as the user named there,
            // not as any UserInfoBean held by the caller of actionHandler.
            String loginCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
            String siteCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");

            userInfo.setLoginCode(loginCode);
            userInfo.setSiteCode(siteCode);
            userInfo.setEmpInfo(dbAccess.getEmpInfo(loginCode, siteCode, userInfo.getTransDB()));

            userInfo.setUserLevel("1");
            // Whatever applyMasterTable returns is handed back unchanged, up through actionHandler
            // to its caller.
            errString = masterAppLocal.applyMasterTable(tranId, xtraParams, userInfo);
            dbAccess = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return errString;
    }

    /**
     * Builds an InitialContext from the AppConnectParm properties and looks up
     * "ibase/<name>/local", so "MasterApplyEJB" becomes "ibase/MasterApplyEJB/local". The result
     * is cast to MasterApplyEJBLocal, and a name bound to another type fails with a
     * ClassCastException that the second catch wraps. An ITMException is rethrown as it is; any
     * other exception is wrapped.
     */
    private MasterApplyEJBLocal getComponent(String EjbComponent) throws ITMException {
        InitialContext ctx = null;
        MasterApplyEJBLocal masterAppLocal = null;
        try {

            AppConnectParm appConnect = new AppConnectParm();
            ctx = new InitialContext(appConnect.getProperty());
            BaseLogger.log("3", null, null, "************InitialContext ctx = *******************************************");
            masterAppLocal = (MasterApplyEJBLocal) ctx.lookup("ibase/" + EjbComponent + "/local");
            BaseLogger.log("3", null, null, "************ masterAppLocal = *******************************************");
            return masterAppLocal;
        } catch (ITMException itme) {
            BaseLogger.log("0", null, null, "ITMException :EjbComponent : getComponent :==>");
            throw itme;
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception :" + "getComponent : getComponent :==>");
            throw new ITMException(e);
        }
    }

    /**
     * Follows the same flow as the overload above, but connects to the user's transaction database
     * and passes userInfo to logging and the error-string lookup. A null userInfo fails at
     * getTransDB inside the try and reaches the caller as an ITMException.
     */
    @Override
    public String actionHandler(String tranId, String xtraParams, String forcedFlag, UserInfoBean userInfo) throws RemoteException, ITMException {

        String errString = null;

        Connection conn = null;
        ConnDriver ConnDriver = new ConnDriver();

        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        ResultSet rs = null;
        String sql = "";
        String loadStat = "";
        String transDB = null;
        BaseLogger.log("2", userInfo, null, "Edi loading <!@> tranId----" + tranId);
        try {
            BaseLogger.log("2", userInfo, null, "tranId----" + tranId);
            try {
                transDB = userInfo.getTransDB();
                conn = ConnDriver.getConnectDB(transDB);
                conn.setAutoCommit(false);
                ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();

                BaseLogger.log("3", userInfo, null, "xtraParams----" + xtraParams);
                BaseLogger.log("3", userInfo, null, "forcedFlag----" + forcedFlag);

                // As in the other overload, tranId needs a ':', and the trimmed part before it is
                // the batch id.
                tranId = tranId.substring(0, tranId.indexOf(":"));
                tranId = tranId.trim();
                if (tranId != null || tranId.trim().length() > 0) {
                    String tranIdRef = null;
                  
                    sql = "SELECT LOAD_STAT,TRAN_ID__REF FROM BATCHLOAD WHERE BATCH_ID=?";
                    pstmt = conn.prepareStatement(sql);
                    pstmt.setString(1, tranId);
                    rs = pstmt.executeQuery();
                    if (rs.next()) {
                        loadStat = rs.getString("LOAD_STAT");
                        tranIdRef =rs.getString("TRAN_ID__REF");
                    }
                    if (rs != null) {
                        rs.close();
                        rs=null;
                    }
                    if (pstmt != null) {
                        pstmt.close();
                        pstmt=null;
                    }

                    // Only load batches that are pending and not yet linked to a transaction
                    if (loadStat.equalsIgnoreCase("N") && tranIdRef == null) {
                        // userInfo is not passed on; AppBatch builds its own user from loginCode
                        // and loginSiteCode in xtraParams.
                        errString = AppBatch(tranId, xtraParams, forcedFlag);
                        BaseLogger.log("3", userInfo, null, "<!@#> sucess > errString:" + errString + ":");
                    } else {
                        BaseLogger.log("3", userInfo, null, "Batch Load:errCode:" + "VTLOBATFA");
                        errString = itmDBAccess.getErrorString("", "VTLOBATFA", "", userInfo);
                        BaseLogger.log("3", userInfo, null, "errString:" + errString + ":");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ITMException(e);
            }
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    throw new ITMException(ex);
                }
            }
        }

        return errString;

    }
    
    /***
     * Changes the load status of a batch load entry according to the action service code.
     */
    public String action(String tranId, String xtraParams, String forcedFlag) throws ITMException {
    	String errString = null;
    	BaseLogger.log("3", getUserInfo(), null, "In EdiLoadBatch");
    	BaseLogger.log("3", getUserInfo(), null, "tranId : [" + tranId + "], xtraParams : [" + xtraParams + "], forcedFlag : [" + forcedFlag + "]" );  
    	
    	PreparedStatement psUpdateBl = null;
    	Connection conn = null;
    	try {
    		E12GenericUtility genericUtility = new E12GenericUtility();
    		// Maps the service code to the target status: hold gives H, reload gives R and skip
    		// gives K. Any other code leaves the target as "", which the checks below still
    		// compare against.
    		String serviceCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "actionServiceCode");
    		BaseLogger.log("3", getUserInfo(), null, "serviceCode : [" + serviceCode + "]" );
    		String newLoadStatus = "";
    		if ("edi_batchload_hold".equalsIgnoreCase(serviceCode)) {
    			newLoadStatus = "H";
    		} else if ("edi_batchload_reload".equalsIgnoreCase(serviceCode)) {
    			newLoadStatus = "R";
    		} else if ("edi_batchload_skip".equalsIgnoreCase(serviceCode)) {
    			newLoadStatus = "K";
    		}
    		// tranId must be "batchId:tranSl"; for "B001:3" the batch is B001 and the serial is 3.
    		// A value without ':' fails on tranIdArr[1] and is wrapped as an ITMException.
    		String[] tranIdArr = tranId.split(":");
    		String batchId = tranIdArr[0];
    		String tranSl = tranIdArr[1];
    		BaseLogger.log("3", getUserInfo(), null, "batchId : [" + batchId + "], tranSl : [" + tranSl + "]" );
    		// Uses the inherited getConnection, whereas actionHandler opens its own connection
    		// through ConnDriver.
    		conn = getConnection();
    		DBAccessEJB dbAccess = new DBAccessEJB();
    		// Both values are written into the where-clause text, so each single quote is doubled
    		// first, turning A'1 into A''1.
    		String loadStatus = dbAccess.getDBColumnValue("BATCHLOAD", "LOAD_STAT", " BATCH_ID = '" + batchId.replace("'", "''") + "' AND TRAN_SL = '" + tranSl.replace("'", "''") + "' ", conn);
    		dbAccess = null;      
    		loadStatus = E12GenericUtility.checkNull(loadStatus);
    		
    		BaseLogger.log("3", getUserInfo(), null, "loadStatus : [" + loadStatus + "], newLoadStatus : [" + newLoadStatus + "]" );
    		
    		ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
    		
    		// The transition checks run in this order: Y is never changed; N and R may only become
    		// K; K may only become R; E may become R or K. Any other current status, an empty one
    		// included, goes to the update branch. For example, N with a hold request returns
    		// VTINVSTATP, while K with a reload request is updated.
    		if("Y".equalsIgnoreCase(loadStatus)) {
    		
    			errString = itmDBAccess.getErrorString("", "VTINVSTATY", "", getUserInfo());
    			
    		} else if("N".equalsIgnoreCase(loadStatus) && (!"K".equalsIgnoreCase(newLoadStatus))) {
    		
    			errString = itmDBAccess.getErrorString("", "VTINVSTATP", "", getUserInfo());
    			
    		} else if("R".equalsIgnoreCase(loadStatus) && (!"K".equalsIgnoreCase(newLoadStatus))) {
    		
    			errString = itmDBAccess.getErrorString("", "VTINVSTATR", "", getUserInfo());
    			
    		} else if("K".equalsIgnoreCase(loadStatus) && (!"R".equalsIgnoreCase(newLoadStatus))) { 
    		
    			errString = itmDBAccess.getErrorString("", "VTINVSTATK", "", getUserInfo());
    			
    		} else if("E".equalsIgnoreCase(loadStatus) && (!"R".equalsIgnoreCase(newLoadStatus))
    				&& (!"K".equalsIgnoreCase(newLoadStatus))) {
    		
    			errString = itmDBAccess.getErrorString("", "VTINVSTATE", "", getUserInfo());
    		} else {
    		
    			// The row is written only when the status actually changes, so asking to hold a
    			// batch already on H skips the update but still returns VTSTATUPDT.
    			if(!newLoadStatus.equalsIgnoreCase(loadStatus)) {
    				// The chgTerm value in xtraParams only chooses the source: when it is present,
    				// the user's remote host is recorded; otherwise the remote host name is.
    				String chgTerm = new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
    				if(chgTerm != null && chgTerm.length() != 0) {
    					chgTerm = getUserInfo().getRemoteHost(); 
    				} else {
    					chgTerm = getUserInfo().getRemoteHostName(); 
    				}
    				
    				// Longer terminal values keep only their first 15 characters, so a
    				// 20-character host name loses its last 5.
    				if(chgTerm != null && chgTerm.length() > 15) {
    					chgTerm = chgTerm.substring(0, 15);
    				}
    				
    				String update = "UPDATE BATCHLOAD SET LOAD_STAT = ?, CHG_DATE = ?, CHG_USER = ?, CHG_TERM = ? WHERE BATCH_ID = ? AND TRAN_SL = ?"; 
    				psUpdateBl = conn.prepareStatement(update);
    				psUpdateBl.setString(1, newLoadStatus);
    				psUpdateBl.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
    				psUpdateBl.setString(3, getUserInfo().getLoginCode());
    				psUpdateBl.setString(4, chgTerm);
    				psUpdateBl.setString(5, batchId);
    				psUpdateBl.setString(6, tranSl);
    				// A count of 0, which means no row matched the batch and serial, is only
    				// logged, and the method still returns the success message below.
    				int updateCnt = psUpdateBl.executeUpdate();
    				psUpdateBl.close();
    				psUpdateBl = null;
    				BaseLogger.log("3", null, null, "BATCHLOAD : updateCnt :: [" + updateCnt + "]");
    			}
    			
    			errString = itmDBAccess.getErrorString("", "VTSTATUPDT", "", getUserInfo());
    		}
    		
    		itmDBAccess = null;
    		
    		
    	} catch (SQLException ex) {
    		BaseLogger.log("0", null, null, "SQLException in EdiLoadBatch : action :: [" + ex.getMessage() + "]");
    		ex.printStackTrace();
    		throw new ITMException(ex);
    	} catch (Exception ex) {
    		BaseLogger.log("0", null, null, "Exception in EdiLoadBatch : action :: [" + ex.getMessage() + "]");
    		ex.printStackTrace();
    		throw new ITMException(ex);
    	} finally { 
    		try { 
    			if (psUpdateBl != null) {
    				psUpdateBl.close();
    				psUpdateBl = null;
    			}  
    			if (conn != null) {
    				conn.commit();
    				conn = null;
    			}
    		} catch(SQLException sqlex) {
    			sqlex.printStackTrace();
    		}
    	}
    	
    	return errString;
    }

}
