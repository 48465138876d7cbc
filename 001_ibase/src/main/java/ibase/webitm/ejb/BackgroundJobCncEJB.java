/*
 * Cancels a background job by its id and returns the message text looked up for the outcome code.
 * Each actionHandler call with a job id hands off to an actionCancel overload. That overload reads
 * the job row under a row lock in a transaction, flips a pending job to 'X' and commits, or rolls
 * back otherwise. The overload without user info connects through "Driver", while the other
 * connects to the user's transaction database.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

@Stateless
public class BackgroundJobCncEJB extends ActionHandlerEJB implements BackgroundJobCncRemote, BackgroundJobCncLocal {

	/**
	 * The EJB lifecycle hooks hold no work, because the bean keeps no state between calls.
	 */
	@Override
	public void ejbCreate()
	{

	}
	@Override
	public void ejbRemove()
	{

	}
	@Override
	public void ejbActivate()
	{

	}
	@Override
	public void ejbPassivate()
	{

	}
	@Override
	public String actionHandler() throws RemoteException,ITMException
	{
		return "";
	}
	@Override
	public String actionHandler( String tranID, String xtraParams, String forcedFlag)throws RemoteException,ITMException
	{
		BaseLogger.log("2",null,null,"BackgroundJobCancelEJB ,actionHandler is called");
		String retString = null;
		try
		{
			retString = actionCancel( tranID, xtraParams);
			return retString;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :BackgroundJobCancelEJB :actionHandler:" + e.getMessage() + ":");
			e.printStackTrace();
			// Any failure from actionCancel, which has already rolled back, reaches the caller
			// wrapped in ITMException.
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the message for "VTCNCSUCC" on commit or "VTUNABLCNC" on refusal. It throws
	 * ITMException if a database step fails.
	 */
	private String actionCancel( String tranID, String xtraParams) throws ITMException
	{
		
		
		Connection conn = null;
		String DBNAME = CommonConstants.DB_NAME;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "", updSql = "";
		String errCode = "", errString = "";
		
		String status = "";
		String conf = "";
        int rows = 0;
        ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
        ConnDriver connDriver = new ConnDriver();
		try
		{
			// Auto-commit is turned off so the row lock taken by the SELECT lasts until the commit
			// or rollback in the finally block.
			conn = connDriver.getConnectDB("Driver");
			conn.setAutoCommit(false);
			connDriver = null;
					
	// The lock syntax differs by database: Oracle's NOWAIT fails at once if another session holds
	// the row, DB2 and MySQL wait on FOR UPDATE, and SQL Server uses the UPDLOCK hint.
	if (DBNAME.equalsIgnoreCase("ORACLE")){ 
			sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = ? FOR UPDATE NOWAIT ";     
	}else if(DBNAME.equalsIgnoreCase("DB2") || DBNAME.equalsIgnoreCase("mysql")){
			sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = ? FOR UPDATE ";
	}else if(DBNAME.equalsIgnoreCase("MSSQL")){
			sql = "SELECT JOB_STAT FROM BACKGROUND_JOB ( UPDLOCK ) WHERE JOB_ID = ?";
    }
			BaseLogger.log("3",null,null,"BackgroundJobCancelEJB:actionCancel:sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tranID);
			rs = pstmt.executeQuery();
			// If no row has this JOB_ID, status stays "" and the blank check below treats it as
			// not cancellable.
			if (rs.next())
			{
				status = rs.getString("JOB_STAT");
			}
			
			BaseLogger.log("3",null,null,"BackgroundJobCancelEJB :actionCancel:status:" + status);
			// only a pending job ('P') can be cancelled
			if ((status != null) && (status.trim().length() > 0))
			{
				// The match ignores case, so "P" or "p" is cancelled, while a status such as "R"
				// gets "VTUNABLCNC".
				if ("P".equalsIgnoreCase(status))
				{
					// The SELECT's result set and statement are closed before pstmt is reused for
					// the UPDATE, since finally only closes the last ones held.
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
					updSql = "UPDATE BACKGROUND_JOB SET JOB_STAT = 'X' WHERE JOB_ID = ?";
					pstmt = conn.prepareStatement(updSql);
					pstmt.setString(1, tranID);
					rows = pstmt.executeUpdate();
				}
				else
				{
					errCode = "VTUNABLCNC";
				}
			}
			else
			{
				errCode = "VTUNABLCNC";
			}
			// At this point errCode is blank only when the update ran; it then stays blank until
			// the finally block.
			if ((errCode != null) && (errCode.trim().length() > 0))
			{
				BaseLogger.log("3",null,null,"BackgroundJobCancelEJB:errCode: " + errCode );
				errString = itmDBAccessEJB.getErrorString("",
						errCode, "", "", conn);
				BaseLogger.log("3",null,null,"errString:" + errString+":");
			}
		}
		catch (Exception e)
		{
			// Setting errCode here makes the finally block roll back before the exception leaves
			// the method.
			errCode = "VTUNABLCNC";
			
			BaseLogger.log("0",null,null,"Exception :BackgroundJobCancelEJB :" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}

		finally
		{
			try
			{
				// The commit-or-rollback choice rests only on errCode. A blank errCode commits and
				// fetches the success message here, so the value returned below is set even on the
				// success path.
				if ((errCode != null) && (errCode.trim().length() > 0))
				{
					conn.rollback();
				}
				else
				{
					conn.commit();
					errCode = "VTCNCSUCC";
					errString = itmDBAccessEJB.getErrorString("", errCode,
							"", "", conn);
				}
				if (rs != null)
				{
					rs.close();
				}
				rs = null;
				if (pstmt != null)
				{
					pstmt.close();
				}
				pstmt = null;
				if (conn != null)
				{
					conn.close();
				}
				conn = null;
			}
			catch (Exception e)
			{
			}
		}

		// For example, a row at "P" is updated to 'X', committed and yields the "VTCNCSUCC"
		// message; a row at "X" yields the "VTUNABLCNC" message with nothing changed.
		return errString;
	}
	
/**
 * Same flow as the two-argument overload, but the connection comes from userInfo's transaction
 * database and userInfo is passed to each log call.
 */
private String actionCancel(String tranID, String xtraParams,UserInfoBean userInfo) throws ITMException
	{
		
		
		Connection conn = null;
		String DBNAME = CommonConstants.DB_NAME;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "", updSql = "";
		String errCode = "", errString = "";
		
		String status = "";
		String conf = "";
        int rows = 0;
        ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
        ConnDriver connDriver = new ConnDriver();
		try
		{
			// userInfo must not be null here, since getTransDB is called on it before the
			// connection opens.
			String transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			conn.setAutoCommit(false);
			connDriver = null;
					
	if (DBNAME.equalsIgnoreCase("ORACLE")){ 
			sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = ? FOR UPDATE NOWAIT ";     
	}else if(DBNAME.equalsIgnoreCase("DB2") || DBNAME.equalsIgnoreCase("mysql")){
			sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = ? FOR UPDATE ";
	}else if(DBNAME.equalsIgnoreCase("MSSQL")){
			sql = "SELECT JOB_STAT FROM BACKGROUND_JOB ( UPDLOCK ) WHERE JOB_ID = ?";
        }
			BaseLogger.log("3",userInfo,null,"BackgroundJobCancelEJB:actionCancel:sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tranID);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				status = rs.getString("JOB_STAT");
			}
			
			BaseLogger.log("3",userInfo,null,"BackgroundJobCancelEJB :actionCancel:status:" + status);
			// only a pending job ('P') can be cancelled
			if ((status != null) && (status.trim().length() > 0))
			{
				if ("P".equalsIgnoreCase(status))
				{
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
					updSql = "UPDATE BACKGROUND_JOB SET JOB_STAT = 'X' WHERE JOB_ID = ?";
					pstmt = conn.prepareStatement(updSql);
					pstmt.setString(1, tranID);
					rows = pstmt.executeUpdate();
				}
				else
				{
					errCode = "VTUNABLCNC";
				}
			}
			else
			{
				errCode = "VTUNABLCNC";
			}
			if ((errCode != null) && (errCode.trim().length() > 0))
			{
				BaseLogger.log("3",userInfo,null,"BackgroundJobCancelEJB:errCode: " + errCode );
				errString = itmDBAccessEJB.getErrorString("",
						errCode, "", "", conn);
				
				BaseLogger.log("3",userInfo,null,"errString:" + errString+":");
			}
		}
		catch (Exception e)
		{
			errCode = "VTUNABLCNC";
			
			BaseLogger.log("0",userInfo,null,"Exception :BackgroundJobCancelEJB :" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}

		finally
		{
			try
			{
				if ((errCode != null) && (errCode.trim().length() > 0))
				{
					conn.rollback();
				}
				else
				{
					conn.commit();
					errCode = "VTCNCSUCC";
					errString = itmDBAccessEJB.getErrorString("", errCode,
							"", "", conn);
				}
				if (rs != null)
				{
					rs.close();
				}
				rs = null;
				if (pstmt != null)
				{
					pstmt.close();
				}
				pstmt = null;
				if (conn != null)
				{
					conn.close();
				}
				conn = null;
			}
			catch (Exception e)
			{
			}
		}

		return errString;
	}

	/**
	 * This is the entry point used when the caller supplies user context. It routes to the
	 * three-argument actionCancel and wraps any failure in ITMException.
	 */
	@Override
	public String actionHandler(String tranID, String xtraParams, String forcedFlag, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		BaseLogger.log("2",userInfo,null,"BackgroundJobCancelEJB ,actionHandler is called");
		String retString = null;
		try
		{
			retString = actionCancel( tranID, xtraParams, userInfo);
			return retString;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :BackgroundJobCancelEJB :actionHandler:" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
	
	}

}
