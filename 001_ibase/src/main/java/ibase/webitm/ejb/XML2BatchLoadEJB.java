/*
 * Applies a batch of field edits to BATCHLOADDET. saveBatchLoadData parses a comma-separated list
 * of objSl-objSsl-colName=value entries, runs one UPDATE per entry on a connection to the user's
 * transaction database, and commits them together. Any exception rolls the connection back and is
 * rethrown as ITMException, and the finally block closes the connection.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import javax.ejb.Stateless;

/**
 * As a stateless bean it keeps no per-client state; every working value is a local of the method.
 */
@Stateless
public class XML2BatchLoadEJB implements XML2BatchLoadEJBLocal,XML2BatchLoadEJBRemote
{
	/**
	 * Returns an empty string on success. An UPDATE that matches no row is only logged and is not
	 * treated as an error.
	 */
	public String saveBatchLoadData(String batchId, String chgDataStr, UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "DBAccessEJB CALLED");

		Connection conn = null;
		PreparedStatement pstmt = null;
		String updateBatchLoad 	= null;
		String respStr 			= "test";
		String objSl 			= "";
		String objSsl 			= "";
		String fieldName 		= "";
		String fieldValue 		= "";
		String transDB 			= null;
		String respString		= "";
		int result;

		// A comma-separated fragment without "=" belongs to the previous entry's value, so it is
		// joined back to that entry with its comma.
		String parts[] 			= chgDataStr.split(",");
		// For "1-A-DESCR=red,blue,1-A-QTY=5" the split yields three fragments. The loop rebuilds
		// them into two entries: "1-A-DESCR=red,blue" and "1-A-QTY=5".
		ArrayList<String> entries = new ArrayList<String>();
		for (String part : parts)
		{
			// A leading fragment without "=" has nothing to join to, so it stays as its own entry.
			// The substring in the update loop then throws on it and the whole batch is rolled
			// back.
			if (part.indexOf("=") < 0 && !entries.isEmpty())
			{
				entries.set(entries.size() - 1, entries.get(entries.size() - 1) + "," + part);
			}
			else
			{
				entries.add(part);
			}
		}
		String data[] 			= entries.toArray(new String[0]);
		
		try
		{
			transDB = userInfo.getTransDB();
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			
			for(int i=0;i<data.length;i++)
			{
				// each entry has the form objSl-objSsl-colName=value
				String temp[] 	= data[i].substring(0, data[i].indexOf("=")).split("-");
				
				// The value is everything after the first "=", so "1-A-NOTE=a=b" stores "a=b".
				fieldValue = data[i].substring(data[i].indexOf("=")+1, data[i].length());
			
				for(int j=0;j<temp.length;j++)	
				{
					// Only the first three key parts are used; any further parts are ignored.
					objSl = temp[0];		
					objSsl = temp[1];
					fieldName = temp[2];
				}
				
				updateBatchLoad = "UPDATE BATCHLOADDET SET FLD_DATA = ? WHERE BATCH_ID = ? AND OBJ_SL = ? AND OBJ_SSL = ? AND COL_NAME = ? ";
				pstmt 			= conn.prepareStatement(updateBatchLoad);
				pstmt.setString(1, fieldValue);
				pstmt.setString(2, batchId);
				pstmt.setString(3, objSl);
				pstmt.setString(4, objSsl);
				pstmt.setString(5, fieldName);			
				result 			= pstmt.executeUpdate();
				
				BaseLogger.log("3", userInfo, null, "result = " + result);
			}
			// The commit runs only after every entry is updated, so the edits land together; a
			// failure in any entry goes to the rollback instead.
			conn.commit();
			return respString;
		}
		catch (Exception e)
		{
			try
			{
				// If the rollback itself fails, the rollback error is thrown in place of the
				// original exception.
				conn.rollback();
			}
			catch(Exception le)
			{
				le.printStackTrace();
				throw new ITMException(le);
			}
			throw new ITMException(e); 
		}			
		finally
		{
			try
			{
				if(conn != null)
				{
					if( pstmt != null)
					{
						pstmt.close();
						pstmt=null;
					}
					conn.close();
					conn = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
	}
}
