/*
 * Reads Oracle dynamic performance views and a PROPERTIES settings table to report open-cursor
 * usage and long-running SQL as JSON objects, plus the raw threshold settings as a map. Each
 * public method takes a connection from the inherited getConnection, runs its queries one after
 * another on it, and closes statement, result set and connection in its finally block. The JDBC
 * handles, the SQL text and the per-row values are instance fields shared by all methods, so each
 * method assigns them before use and nulls the handles again when it closes them. Thresholds and
 * the schema exclusion list are read from PROPERTIES on every call rather than cached.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.ejb.Stateless;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stateless bean exposed through both the remote and the local view; its connection comes from
 * getConnection, which is called on this but defined outside this class.
 */
@Stateless
public class MaximumCursorOpenEJB extends ValidatorEJB implements MaximumCursorOpenEJBRemote,MaximumCursorOpenEJBLocal
{
	/**
	 * cnt1 and cnt2 hold the highest per-session current-cursor count and the open_cursors limit;
	 * cnt holds one row's count in openCursorInfo.
	 */
	int cnt1, cnt2, cnt=0;
	Connection conn = null ;
	PreparedStatement pstmt = null ;
	ResultSet rs = null ;
	/**
	 * sql is overwritten by each query in turn; sql_text and user_name serve openCursorInfo, while
	 * sql_text1 and user_name1 serve executionQueryInfo.
	 */
	String sql ="", sql_text = "", sql_text1 ="", user_name = "", user_name1 = "";
	double elapsed_time = 0.0;
	int countVal = 0, expected_timeVal = 0;
	/**
	 * Spliced verbatim into a NOT IN (...) clause, so the property value has to be a
	 * comma-separated list of quoted names; the fallback "'0'" keeps that clause valid when no row
	 * exists.
	 */
	String parsing_schema_name = ""; 
	String key = "", value = "";
	
	@Override
	public JSONObject highestOpenCursor() throws ITMException {
		JSONObject higheshtopenCursorjson = new JSONObject();
		JSONObject detail1 = null;
		try
		{
			conn = this.getConnection();
			sql = "SELECT max(a.value) as highest_open_cur, p.value as max_open_cur FROM v$sesstat a, v$statname b, v$parameter p WHERE a.statistic# = b.statistic# and b.name = 'opened cursors current' and p.name= 'open_cursors' group by p.value";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (rs.next()) 
			{
				cnt1 = rs.getInt("highest_open_cur");
				cnt2 = rs.getInt("max_open_cur");
			}
			detail1 = new JSONObject();
			detail1.put("cnt1",cnt1);
			detail1.put("cnt2",cnt2);
			higheshtopenCursorjson.put("detail1",detail1);
		}catch (Exception e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			// Failures while closing are logged and rethrown as ITMException, and an exception
			// thrown here replaces any exception already leaving the try block.
			try
			{
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				if (conn != null) 
				{
					conn.close();
					conn = null;
				}
			} catch (Exception d) 
			{
				d.printStackTrace();
				BaseLogger.log("0", null, null,"Exception in :"	+ "MaximumCursorOpenEJB.highestOpenCursor():"	+ d.getMessage());
				throw new ITMException(d);
			}
		}
		return higheshtopenCursorjson;
	}
	
	@Override
	public JSONObject openCursorInfo() throws RemoteException, ITMException {
		
		JSONObject openCursorInfojson = new JSONObject();
		JSONObject detail2 = null;
		JSONArray jsonarray = new JSONArray();
		int domId=0;
		try {
				conn = this.getConnection();
				sql = "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = 'PARSING_SCHEMA_NAME'";
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				if (rs.next()) 
				{
					parsing_schema_name = rs.getString("PROP_VALUE");
				} else {
					parsing_schema_name = "'0'";
				}
				// The shared pstmt and rs fields are closed before they are reassigned for the
				// next query; reassigning first would leave the earlier statement and result set
				// unclosed.
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}

				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				sql = "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = 'CURSOR_COUNT'";
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				if (rs.next()) 
				{
					// A non-numeric or null PROP_VALUE makes parseInt throw NumberFormatException,
					// which the catch below wraps in ITMException; a missing row gives a threshold
					// of 0.
					countVal = Integer.parseInt(rs.getString("PROP_VALUE"));
					
				} else {
					countVal = 0;
				}
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}

				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
			    // Both values are concatenated into the SQL text, not bound. The threshold is
			    // written as a quoted literal, so with CURSOR_COUNT 50 the clause reads HAVING
			    // COUNT(*) > '50' and Oracle converts the literal to a number for the comparison;
			    // groups come back largest first.
			    sql = " SELECT COUNT(*) AS CNT,S.MODULE,S.SQL_TEXT,OC.USER_NAME "
			    	+ "FROM SYS.V_$SQL S, SYS.ALL_USERS AU, V$OPEN_CURSOR OC "
			 	    + "WHERE S.PARSING_USER_ID = AU.USER_ID " 
					+ "AND OC.SQL_ID = S.SQL_ID " 
					+ "AND UPPER(S.PARSING_SCHEMA_NAME)  NOT IN("	+ parsing_schema_name + ")" 
					+ " AND MODULE IS NOT NULL " 
					+ "GROUP BY S.SQL_TEXT,OC.USER_NAME,S.MODULE HAVING COUNT(*) > '"+ countVal + "' ORDER BY CNT DESC";
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				// Each group becomes one JSON object; domId numbers the rows 1, 2, 3 in result
				// order, and countVal is repeated in every row.
				while (rs.next()) {
					detail2 = new JSONObject();
					cnt = rs.getInt("CNT");
					sql_text = rs.getString("SQL_TEXT");
					user_name = rs.getString("USER_NAME");
					detail2.put("user_name",user_name);
					detail2.put("sql_text",sql_text);
					detail2.put("cnt",cnt);
					domId++;
					detail2.put("domId", domId);
					detail2.put("countVal", countVal);
					detail2.put("query_source", rs.getString("MODULE"));
					jsonarray.add(detail2);
				} 
				// Returns {"detail2": [...]}, with an empty array when no group passes the
				// threshold.
				openCursorInfojson.put("detail2",jsonarray);
		}catch (Exception e) {
				e.printStackTrace();
				throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				if (conn != null) 
				{
					conn.close();
					conn = null;
				}
			} catch (Exception d) 
			{
				d.printStackTrace();
				BaseLogger.log("0", null, null,"Exception in :"	+ "MaximumCursorOpenEJB.highestOpenCursor():"	+ d.getMessage());
				throw new ITMException(d);
			}
		}
		return openCursorInfojson;
	}
	
	/**
	 * Follows the same three-step pattern as openCursorInfo, but applies the EXPECTED_TIME
	 * threshold to statements in V$SQL.
	 */
	@Override
	public JSONObject executionQueryInfo() throws RemoteException,
			ITMException {
		JSONObject executionQueryInfojson = new JSONObject();
		JSONObject detail3 = null;
		JSONArray jsonarray = new JSONArray();
		try 
		{
				BaseLogger.log("3", null, null, "****** Inside executionQueryInfo() Info *****************");
				conn = this.getConnection();
				sql = "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = 'PARSING_SCHEMA_NAME'";
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				if (rs.next()) 
				{
					parsing_schema_name = rs.getString("PROP_VALUE");
				} else {
					parsing_schema_name = "'0'";
				}
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}

				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				sql = "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = 'EXPECTED_TIME'";
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				if (rs.next()) 
				{
					expected_timeVal = Integer.parseInt(rs.getString("PROP_VALUE"));
				} else {
					expected_timeVal = 0;
				}
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}

				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				// V$SQL keeps ELAPSED_TIME in microseconds, so dividing by 1000000 gives seconds:
				// 2500000 becomes 2.5, which passes an EXPECTED_TIME of 2. Unlike openCursorInfo,
				// the schema name is compared here without UPPER. Rows are ordered slowest first.
				sql = " SELECT PARSING_SCHEMA_NAME,MODULE,SQL_TEXT,TO_CHAR(ELAPSED_TIME/1000000) AS ELAPSED_TIME "
				    + "FROM V$SQL WHERE PARSING_SCHEMA_NAME NOT IN("+ parsing_schema_name + ")" 
					+ " AND MODULE IS NOT NULL " 
					+ "AND (ELAPSED_TIME/1000000) > '" + expected_timeVal + "' ORDER BY ELAPSED_TIME/1000000 DESC";
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					detail3 = new JSONObject();
					user_name1 = rs.getString("parsing_schema_name");
					sql_text1 = rs.getString("sql_text");
					elapsed_time = rs.getDouble("elapsed_time");
					elapsed_time = roundoffNumber(elapsed_time);
					// Statement text longer than 100 characters is cut to its first 100 and then
					// trimmed, so the reported text can end up shorter than 100.
					if( sql_text1.length() > 100){
						sql_text1 = sql_text1.substring(0,100).trim();
					}
					detail3.put("user_name1", user_name1) ;
					detail3.put("sql_text1", sql_text1) ;
					detail3.put("elapsed_time", elapsed_time) ;
					detail3.put("expected_timeVal", expected_timeVal) ;
					detail3.put("query_source", rs.getString("MODULE")) ;
					jsonarray.add(detail3);
				}
				// Returns {"detail3": [...]}, and each row repeats expected_timeVal.
				executionQueryInfojson.put("detail3",jsonarray);
		} catch (Exception e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		}finally
		{
			try
			{
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				if (conn != null) 
				{
					conn.close();
					conn = null;
				}
			} catch (Exception d) 
			{
				d.printStackTrace();
				BaseLogger.log("0", null, null,"Exception in :"	+ "MaximumCursorOpenEJB.highestOpenCursor():"	+ d.getMessage());
				throw new ITMException(d);
			}
		}	
		return executionQueryInfojson;
  }
		
  /**
   * Rounds half up to three decimals by scaling by 1000: 1.23456 becomes 1234.56, Math.round gives
   * 1235, and dividing back gives 1.235.
   */
  public double roundoffNumber(double number) {
      double n = Math.round(number * 1000.0) / 1000.0;
     return n;
  }
  
  @Override
  public HashMap<String, String> getPropertiesValues() throws ITMException {
	  
	  HashMap<String, String> propValHMap = new HashMap<String, String>();
	  
	  try 
	  {
		  conn = this.getConnection();
		  sql = "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = 'EXPECTED_TIME'";
		  pstmt = conn.prepareStatement(sql);
		  rs = pstmt.executeQuery();
		  if (rs.next()) 
		  {
			  propValHMap.put("EXPECTED_TIME", rs.getString("PROP_VALUE"));
		  }
		  else 
		  {
			  propValHMap.put("EXPECTED_TIME", "0");
		  }
		  if (pstmt != null) 
		  {
			  pstmt.close();
			  pstmt = null;
		  }
		  if (rs != null) 
		  {
			  rs.close();
			  rs = null;
		  }
		  
		  sql = "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = 'CURSOR_COUNT'";
		  pstmt = conn.prepareStatement(sql);
		  rs = pstmt.executeQuery();
		  if (rs.next()) 
		  {
			  propValHMap.put("COUNT", rs.getString("PROP_VALUE"));
		  }
		  else 
		  {
			  propValHMap.put("COUNT", "0");
		  }
		  if (pstmt != null) 
		  {
			  pstmt.close();
			  pstmt = null;
		  }
		  if (rs != null) 
		  {
			  rs.close();
			  rs = null;
		  }		  
	  } 
	  catch (Exception e) 
	  {
		  // Query errors are only logged, not rethrown, so the caller can get a partial map; if
		  // the second query fails, only EXPECTED_TIME is present.
		  e.printStackTrace();
		  BaseLogger.log("0", null, null, "MaximumCursorOpenEJB.setPropertiesValues()[" + e.getMessage() + "]");
	  } 
	  finally 
	  {
		  try 
		  {
			  if (pstmt != null) 
			  {
				  pstmt.close();
				  pstmt = null;
			  }
			  if (rs != null) 
			  {
				  rs.close();
				  rs = null;
			  }
			  if (conn != null) 
			  {
				  conn.close();
				  conn = null;
			  }
		  } 
		  catch (SQLException se) 
		  {
			  // Only an SQLException from closing is caught here, and it is rethrown as
			  // ITMException.
			  se.printStackTrace();
			  BaseLogger.log("0", null, null, "MaximumCursorOpenEJB.setPropertiesValues()[" + se.getMessage() + "]");
			  throw new ITMException(se);
		  }
	  }
	  return propValHMap;
  }
  
}
