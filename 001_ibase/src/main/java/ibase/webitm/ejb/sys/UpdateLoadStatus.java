/*
 * Resets or reports the load state of a batch in BATCHLOAD. actionHandler delegates to
 * UpdateLoadStat, which reads the batch's LOAD_STAT and, for 'Y' or 'N', returns a message for
 * that state. Otherwise, if rows with status 'E' exist, it sets the batch back to 'N', commits and
 * returns a message saying so. Messages come from ITMDBAccessEJB.getErrorString for the login code
 * taken from xtraParams; an empty string means nothing was changed or reported.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

@Stateless
public class UpdateLoadStatus extends ActionHandlerEJB implements UpdateLoadStatusLocal, UpdateLoadStatusRemote{
	
	/**
	 * Any failure is wrapped in a new ITMException, including an ITMException already raised by
	 * UpdateLoadStat.
	 */
	public String actionHandler(String tranId, String xtraParams,String forcedFlag) throws RemoteException, ITMException {
		String errString = "";
		try{
			errString = UpdateLoadStat(tranId, xtraParams, forcedFlag);
		}catch (Exception e) {
			System.out.println("Exception ::"+e.getMessage());
			throw new ITMException(e);
		} 
		System.out.println("Returning Result ::"+errString);
		return errString;
	}

	public String UpdateLoadStat(String tranID, String xtraParams,String forcedFlag) throws ITMException
	{
		String sql = "", errString = "", loadStat = "", userId = "" ,tmpTranID = "";  
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int cnt = 0;
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		Date dt = new Date();   
		Connection conn = null;
		String[] temp = null;
		try 
		{
			conn = getConnection();
			E12GenericUtility  genericUtility = new E12GenericUtility();
			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");

			SimpleDateFormat sdf1 = new SimpleDateFormat(genericUtility.getDBDateFormat());
			// Timestamp.valueOf needs a yyyy-mm-dd date before the time, so the DB date format
			// must produce that shape or an IllegalArgumentException follows; the result is today
			// at midnight.
			Timestamp chgDate = Timestamp.valueOf(sdf1.format(dt).toString()+" 00:00:00.0");  
			System.out.println("@@@@@@ chgDate["+ chgDate +"]");
			
			if(tranID != null && tranID.trim().length()>0)
			{
				// Only the part before the first colon is the batch id, e.g. "B17:extra" gives
				// "B17"; a value without a colon is used whole.
				temp = tranID.split(":");
				tmpTranID = temp[0];
				System.out.println("@@@@@@ tranID["+ tmpTranID +"]");

				//---------- Get LOAD_STAT from batchload for current batch
				sql = " SELECT LOAD_STAT FROM BATCHLOAD WHERE BATCH_ID = ?  ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, tmpTranID);
				rs = pstmt.executeQuery();
				// Only the first matching row's status is read; with no row loadStat stays empty
				// and falls through to the error-count branch.
				if(rs.next())
				{
					loadStat = rs.getString("LOAD_STAT");
				}
				rs.close();
				rs=null;
				pstmt.close();
				pstmt=null;

				System.out.println("@@@@@@ loadStat["+ loadStat +"]");
				
				if ( "Y".equalsIgnoreCase(loadStat) )
				{
					errString =itmDBAccessEJB.getErrorString("","VMLOADSTAY",userId,"",conn);
					return errString;
				}
				else if ( "N".equalsIgnoreCase(loadStat) )
				{
					errString =itmDBAccessEJB.getErrorString("","VMLOADSTAN",userId,"",conn);
					return errString;
				}
				else 
				{
					//--- Check error records exist or not
					sql = " SELECT COUNT(1) FROM BATCHLOAD WHERE BATCH_ID = ? AND LOAD_STAT = 'E' ";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, tmpTranID);
					rs = pstmt.executeQuery();
					if(rs.next())
					{
						cnt = rs.getInt(1);
					}
					rs.close();
					rs=null;
					pstmt.close();
					pstmt=null;
					System.out.println("@@@@@ cnt:["+ cnt +"]");

					if ( cnt >0 )
					{
						// Now we will update error records as new (N) 
						sql = " update BATCHLOAD  set LOAD_STAT = 'N', chg_date = ?  where  BATCH_ID = ? ";
						System.out.println("sql :"+sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setTimestamp(1, chgDate);
						pstmt.setString(2, tmpTranID);
						cnt = pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;
						System.out.println("@@@@@@ BATCHLOAD updated sucessfully. for tranID ["+ tmpTranID +"]......["+ cnt +"]");

						if(cnt > 0 )
						{
							// The commit runs only when rows were updated; on every other path
							// nothing is written, and finally closes the connection.
							conn.commit();
							System.out.println("@@@@ Transaction commit... ");
							//---- Error updated successfully. 
							errString =itmDBAccessEJB.getErrorString("","VMLOADSTAU",userId,"",conn);
							return errString;
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally 
		{
			try 
			{ 
				if (pstmt != null) { pstmt.close(); pstmt = null; }
				if (rs != null) { rs.close(); rs = null; }
				if (conn != null) { conn.close(); conn = null; }
			}
			catch(Exception e) {}
		}
		System.out.println("@@@@ return errString ... ["+errString+"]");
		return errString;
	}
}
