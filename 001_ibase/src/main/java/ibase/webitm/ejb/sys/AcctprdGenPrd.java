/*
 * Generates the monthly rows of the period table for one accounting period. actionHandler passes
 * its arguments to GenPrd and wraps anything thrown in ITMException. GenPrd reads the acctprd
 * row's from-date, to-date and doc prefix. It stops with the VMPRDEXT message if a period row
 * already starts or ends inside that range. Otherwise it walks forward one calendar month at a
 * time, queues one insert per month, and runs the batch before committing.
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
import java.util.Calendar;
import java.util.Date;

import javax.ejb.Stateless;

@Stateless
public class AcctprdGenPrd extends ActionHandlerEJB implements AcctprdGenPrdLocal,AcctprdGenPrdRemote
{
	public String actionHandler(String  acctPrd, String  xtraParams, String forcedFlag) throws RemoteException, ITMException 
	{
		String errString = "";
		
		try
		{
			errString = GenPrd(acctPrd,xtraParams,forcedFlag);
		}
		catch(Exception e)
		{
			System.out.println("Exception ::"+e.getMessage());
			throw new ITMException(e);
		}	
		
		System.out.println("Returning Result ::"+errString);
		
		return errString;
	}

	/**
	 * forcedFlag is not read here. userId and termId come from xtraParams and are stored as
	 * chg_user and chg_term on every row. The result is the message text for VMPRDEXT or VMPRDGEN.
	 */
	public String GenPrd(String acctPrd, String xtraParams, String forcedFlag) throws ITMException 
	{
		String sql = "";
		String errString = "";
		String prdCode="";
		String termId="";
		String userId=""; 
		String docPrefix=""; 
		
		PreparedStatement pstmt = null ,pstmtUpd = null;
		ResultSet rs = null;
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		Date newDate = new Date();
		Connection conn = null;
		SimpleDateFormat sdf = null;
		
		int cnt = 0;
		Timestamp dateFrom=null ,dateTo = null, lastDay=null, firstDay= null, today=null  ;
		
		try
		{
			conn = getConnection();		
			E12GenericUtility genericUtility= new E12GenericUtility(); 
			
			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginCode");
			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"termId");
			
			sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
			
			// Midnight of the current day, written as chg_date on every inserted row.
			today =Timestamp.valueOf(sdf.format(newDate).toString() + " 00:00:00.000");
			// Each row gets the period code twice, as code and descr, and all six stat columns
			// start at 'N'.
			sql = "insert into period (acct_prd, code, descr, fr_date, to_date, chg_user, chg_date, chg_term, stat_ic, stat_fin, stat_adm, stat_pur, stat_sal, stat_mfg, doc_prefix ) "
					+ " values ( ?, ?, "
					+ " ?, ?, ?, ?,  ?, ?, 'N', 'N', 'N', 'N', 'N', 'N', ?) ";
		
			pstmtUpd =  conn.prepareStatement(sql);
			
			sql = " SELECT FR_DATE, TO_DATE, DOC_PREFIX FROM acctprd WHERE "
			 + "  CODE    = ? "  ;
			pstmt =  conn.prepareStatement(sql);
			pstmt.setString(1,acctPrd);
			rs = pstmt.executeQuery();
			// If no acctprd row matches, dateFrom stays null and the calendar step below throws,
			// which ends in a rollback and an ITMException.
			if(rs.next())
			{
				dateFrom = rs.getTimestamp("FR_DATE");
				dateTo = rs.getTimestamp("TO_DATE");
				docPrefix = rs.getString("DOC_PREFIX");
			}
			rs.close();rs=null;
			pstmt.close();pstmt=null;
			
			// check period already created
			sql = "select count(*) FROM  period where "
				+" ( fr_date between ? and ? ) or  ( to_date between ? and ? )";
			pstmt =  conn.prepareStatement(sql);
			pstmt.setTimestamp(1,dateFrom);
			pstmt.setTimestamp(2,dateTo);
			pstmt.setTimestamp(3,dateFrom);
			pstmt.setTimestamp(4,dateTo);
			
			rs = pstmt.executeQuery();
			if(rs.next())
				cnt = rs.getInt(1);

			rs.close();rs=null;
			pstmt.close();pstmt=null;
			System.out.println("Total count for period for acctPrd ["+cnt+"]");
			if(cnt > 0)
			{
				//Cannot Generate Period For The Period Already Exist
				errString = itmDBAccessEJB.getErrorString("","VMPRDEXT",userId,"",conn);
				return errString;
			}
			
			// Adding a month, going to the 1st and stepping back a day lands on the last day of
			// dateFrom's month. For example, from the 31st, adding a month clamps to the next
			// month's end, day 1 of that month minus one day is the 31st again.
			Calendar cal = Calendar.getInstance(); 
			cal.setTime(dateFrom);	
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DATE, 1);
			cal.add(Calendar.DATE, -1);  
			newDate = cal.getTime();   
			
			sdf =  new SimpleDateFormat( "yyyy-MM-dd");			
			lastDay =Timestamp.valueOf(sdf.format(newDate)+ " 00:00:00.000");
			
			firstDay =  dateFrom;
			// A range that ends mid-month gets a short final row ending at dateTo.
			if(lastDay.compareTo(dateTo) > 0)
				lastDay = dateTo;
			
			// yyyy-MM-dd without hyphens is yyyyMMdd, and the first six characters keep yyyyMM, so
			// every row's code is its year and month.
			prdCode =  sdf.format(firstDay);
			prdCode =  prdCode.replaceAll("-", "");
			System.out.println("prdCode [ "+ prdCode +"] [" + prdCode.substring(1,6) + "]" );
			prdCode = prdCode.substring(0,6);
		
			System.out.println("1 firstDay ["+firstDay+"] lastDay ["+lastDay+"] prdCode ["+prdCode+"]");
			pstmtUpd.setString(1,acctPrd);
			pstmtUpd.setString(2,prdCode);
			pstmtUpd.setString(3,prdCode);
			pstmtUpd.setTimestamp(4,firstDay);
			pstmtUpd.setTimestamp(5,lastDay);
			pstmtUpd.setString(6,userId);
			pstmtUpd.setTimestamp(7,today);
			pstmtUpd.setString(8,termId);
			pstmtUpd.setString(9,docPrefix);
			// Rows are only queued here; nothing reaches the table until executeBatch.
			pstmtUpd.addBatch();	
			pstmtUpd.clearParameters();
			
			// Ends once lastDay equals dateTo, either because a month end matches it or because it
			// was clipped to it. If the first row already reached dateTo, no more rows are added.
			while(dateTo.compareTo(lastDay) != 0)
			{
				// cal still holds the previous month's last day, so one day later is the 1st of
				// the next month.
				cal.add(Calendar.DATE, 1);
				newDate = cal.getTime();   
				
				sdf = new SimpleDateFormat( "yyyy-MM-dd");
				 
				firstDay = Timestamp.valueOf(sdf.format(newDate) + " 00:00:00.000");
			  
				cal.add(Calendar.MONTH, 1);
				cal.set(Calendar.DATE, 1);
				cal.add(Calendar.DATE, -1);  
				newDate = cal.getTime();   
				
				sdf =  new SimpleDateFormat( "yyyy-MM-dd");			
				lastDay = Timestamp.valueOf(sdf.format(newDate)+ " 00:00:00.000");
				
				if(lastDay.compareTo(dateTo) > 0)
					lastDay = dateTo;
			
				prdCode =  sdf.format(firstDay);
				prdCode =  prdCode.replaceAll("-", "");
				prdCode = prdCode.substring(0,6);
			
				System.out.println("1 firstDay ["+firstDay+"] lastDay ["+lastDay+"] prdCode ["+prdCode+"]");
				pstmtUpd.setString(1,acctPrd);
				pstmtUpd.setString(2,prdCode);
				pstmtUpd.setString(3,prdCode);
				pstmtUpd.setTimestamp(4,firstDay);
				pstmtUpd.setTimestamp(5,lastDay);
				pstmtUpd.setString(6,userId);
				pstmtUpd.setTimestamp(7,today);
				pstmtUpd.setString(8,termId);
				pstmtUpd.setString(9,docPrefix);
				pstmtUpd.addBatch();	
				pstmtUpd.clearParameters();
			}
			// All queued inserts run at once, then the commit happens before the success message
			// is looked up.
			pstmtUpd.executeBatch();	
			pstmtUpd.clearBatch();
			pstmtUpd.close();
			pstmtUpd = null;
	
			conn.commit();
			errString = itmDBAccessEJB.getErrorString("","VMPRDGEN",userId,"",conn);			
			return errString;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				conn.rollback();
				errString = itmDBAccessEJB.getErrorString("","ERROR",userId,"",conn);
			}
			catch (Exception ignore)
			{
			}
			throw new ITMException(e);
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the returned message or the
			// original exception.
			try 
			{
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if(pstmtUpd != null)
				{
					pstmtUpd.close();
					pstmtUpd = null;
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch(Exception d)
			{
				
			}
		}
	}
	
}
