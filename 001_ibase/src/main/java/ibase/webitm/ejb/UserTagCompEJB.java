/*
 * Reads tag rows from the TAG_TRANS table of the database named by transDB and returns them as
 * text. Each method opens its own connection through ConnDriver, runs one parameterised query and
 * releases the result set, statement and connection in its finally block, so calls share no
 * connection and the bean holds no fields. getAllTagsDetail and getRefSerWiseTagsDetail build a
 * ROOT/TAG_DETAILS document of DETAIL elements closed by an ALL_DOWNLOADED flag, and the first can
 * turn that document into JSON. getTagXMLData returns one stored feed value as a string.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;

import org.json.JSONObject;
import org.json.XML;

@Stateless
public class UserTagCompEJB  implements UserTagCompLocal, UserTagCompRemote 
{
	/**
	 * Returns the user's tags. An angComp of "true" in any letter case selects the JSON result,
	 * which adds OBJ_NAME and writes every row; any other value, null included, selects the XML
	 * result, which writes at most TAGS_DEF rows. Failures are rethrown as ITMException only after
	 * the finally block has closed the connection.
	 */
	@Override
	public String getAllTagsDetail(String userId, String transDB, String angComp)throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Counts every fetched row, written or skipped; it gives each DETAIL its zero-based id and
		// decides the ALL_DOWNLOADED flag.
		int rowNum = 0;
		String sql = "";
		String refSer = "";
		String refId = "";
		String tagId = "";
		String objName = "";
		String feedData = "";
		String returnString = "";
		JSONObject jsonData=null;
		try 
		{
			BaseLogger.log("3", null, null, "-----------In getAllTagsDeatil--------------");
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			
			StringBuffer xmlString = new StringBuffer();
			
			xmlString.append("<ROOT>\r\n");
			xmlString.append("<TAG_DETAILS>\r\n");

			// In this mode the innermost query finds each REF_ID's latest CHG_DATE for the user,
			// the middle join takes the tag on the row at that date, and the outer join returns
			// every row of that user, reference and tag, so earlier rows with the same tag come
			// back too and a tie on the date yields more than one tag.
			if("true".equalsIgnoreCase(angComp))
			{
				// latest tag per reference for the user, newest first
				sql="select tag_trans.REF_SER,tag_trans.REF_ID,tag_trans.TAG_ID,tag_trans.OBJ_NAME,tag_trans.FEED_DATA\n"+
						"from\n"+
						"tag_trans INNER JOIN\n"+
						"(\n"+
						"select  tag_trans.ref_id,tag_trans.tag_id,tag_trans.user_id\n"+
						"from \n"+
						"tag_trans inner join \n"+
						"(\n"+
						"select \n"+
						"REF_ID,max(CHG_DATE)a_dt ,user_id\n"+
						"from tag_trans\n"+
						"where user_id= ? \n"+
						"GROUP BY REF_ID ,user_id )tag_trans_a\n"+
						"on\n"+
						"tag_trans.REF_ID=tag_trans_a.REF_ID\n"+
						"AND tag_trans.USER_ID=tag_trans_a.USER_ID\n"+
						"and CHG_DATE=tag_trans_a.a_dt)A\n"+
						"ON tag_trans.REF_ID=A.REF_ID\n"+
						"AND tag_trans.TAG_ID=A.TAG_ID\n"+
						"AND A.USER_ID=tag_trans.USER_ID ORDER BY tag_trans.CHG_DATE DESC";

			}
			else
			{
				
				// Ordering by REF_SER then REF_ID decides which rows survive the TAGS_DEF cap
				// below.
				sql = "SELECT REF_SER, REF_ID, TAG_ID, FEED_DATA FROM TAG_TRANS WHERE USER_ID = ? ORDER BY REF_SER, REF_ID";
					
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,userId);
			
			rs = pstmt.executeQuery();
			
			while(rs.next())
			{
				if("true".equalsIgnoreCase(angComp))
				{
					refSer = E12GenericUtility.checkNull(rs.getString("REF_SER"));
					refId = E12GenericUtility.checkNull(rs.getString("REF_ID"));
					tagId = E12GenericUtility.checkNull(rs.getString("TAG_ID"));
					objName = E12GenericUtility.checkNull(rs.getString("OBJ_NAME"));
					feedData = E12GenericUtility.checkNull(rs.getString("FEED_DATA"));
					// The id is the zero-based fetch position, so ids run 0, 1, 2 with no gaps.
					xmlString.append("<DETAIL id='"+ (rowNum) +"'>\r\n");
					xmlString.append("<REF_SER><![CDATA["+ refSer +"]]></REF_SER>\r\n");
					xmlString.append("<REF_ID><![CDATA["+ refId +"]]></REF_ID>\r\n");
					xmlString.append("<TAG_ID><![CDATA["+ tagId +"]]></TAG_ID>\r\n");
					xmlString.append("<OBJ_NAME><![CDATA["+ objName +"]]></OBJ_NAME>\r\n");
					xmlString.append("<FEED_DATA><![CDATA["+ feedData +"]]></FEED_DATA>\r\n");
					xmlString.append("</DETAIL>\r\n");
				}
				else
				{
					
					// Rows past the cap are still read and counted but not written. With TAGS_DEF
					// at 50, 60 matching rows give DETAIL ids 0 to 49, rowNum ends at 60 and the
					// flag is false; exactly 50 rows are all written and the flag is true.
					if(rowNum < CommonConstants.TAGS_DEF)
					{
						refSer = E12GenericUtility.checkNull(rs.getString("REF_SER"));
						refId = E12GenericUtility.checkNull(rs.getString("REF_ID"));
						tagId = E12GenericUtility.checkNull(rs.getString("TAG_ID"));
						feedData = E12GenericUtility.checkNull(rs.getString("FEED_DATA"));
						xmlString.append("<DETAIL id='"+ (rowNum) +"'>\r\n");
						xmlString.append("<REF_SER><![CDATA["+ refSer +"]]></REF_SER>\r\n");
						xmlString.append("<REF_ID><![CDATA["+ refId +"]]></REF_ID>\r\n");
						xmlString.append("<TAG_ID><![CDATA["+ tagId +"]]></TAG_ID>\r\n");
						xmlString.append("<FEED_DATA><![CDATA["+ feedData +"]]></FEED_DATA>\r\n");
						xmlString.append("</DETAIL>\r\n");
					}
						
				}
				rowNum ++;
			}
			
			// The flag is "true" when the row count is at most TAGS_DEF. A higher count writes
			// "false". This applies in both modes.
			if(rowNum <= CommonConstants.TAGS_DEF)
			{
				xmlString.append("<ALL_DOWNLOADED><![CDATA[true]]></ALL_DOWNLOADED>\r\n");
			}
			else
			{
				xmlString.append("<ALL_DOWNLOADED><![CDATA[false]]></ALL_DOWNLOADED>\r\n");
			}
			
			BaseLogger.log("3", null, null, "rowNum - ["+ rowNum +"] : TAGS_DEF - ["+ CommonConstants.TAGS_DEF +"]");
			xmlString.append("</TAG_DETAILS>\r\n</ROOT>");
			
			// org.json turns the id attribute into an id key, makes DETAIL an array for two or
			// more rows, a single object for one, and leaves it out for none; text that reads as a
			// number or boolean is converted, so ALL_DOWNLOADED becomes a boolean. The conversion
			// runs in both modes, so a parse failure aborts the XML mode as well.
			jsonData = XML.toJSONObject(xmlString.toString());
			System.out.println("jsonData 147!!!!!!{"+jsonData+"} angComp {"+angComp+"}");
			if("true".equalsIgnoreCase(angComp))
			{
				returnString = jsonData.toString();
			}
			else
			{
				returnString = xmlString.toString();	
			}
		} 
		catch (SQLException e) 
		{
			// Both handlers wrap the failure in ITMException; the finally block still closes the
			// resources before it propagates.
			returnString = e.getMessage();  
			e.printStackTrace();
			throw new ITMException(e); 
		}
		catch (Exception e) 
		{
			returnString = e.getMessage();  
			e.printStackTrace();
			throw new ITMException(e); 
		}
		finally
		{
			// Close failures are only logged, so they never replace the result or the exception
			// already in flight.
			try
			{
				if(rs != null)
				{
					rs.close(); rs = null;
				}
				
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				
				if(conn != null)
				{
					conn.close(); conn = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :"+e.getMessage());
				e.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "returnString - ["+ returnString +"]");
		return returnString;
	}
	
	/**
	 * Returns every row for one REF_SER and user in the XML form, with no TAGS_DEF cap, so
	 * ALL_DOWNLOADED is always true; no matching rows give a TAG_DETAILS element holding only that
	 * flag. Failures are rethrown as ITMException.
	 */
	@Override
	public String getRefSerWiseTagsDetail(String refSer, String userId, String transDB) throws ITMException 
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int rowNum = 0;
		String sql = "";
		String refId = "";
		String tagId = "";
		String feedData = "";
		String returnString = "";
		
		try 
		{
			BaseLogger.log("3", null, null, "-----------In getRefSerWiseTagsDetail--------------");
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			
			StringBuffer xmlString = new StringBuffer();
			
			xmlString.append("<ROOT>\r\n");
			xmlString.append("<TAG_DETAILS>\r\n");

			sql = "SELECT REF_SER, REF_ID, TAG_ID, FEED_DATA FROM TAG_TRANS WHERE REF_SER = ? AND USER_ID = ? ORDER BY REF_SER, REF_ID";
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,refSer);
			pstmt.setString(2,userId);
			
			rs = pstmt.executeQuery();
			
			while(rs.next())
			{
				// Overwrites the refSer parameter with the stored value, which the WHERE clause
				// has already matched.
				refSer = E12GenericUtility.checkNull(rs.getString("REF_SER"));
				refId = E12GenericUtility.checkNull(rs.getString("REF_ID"));
				tagId = E12GenericUtility.checkNull(rs.getString("TAG_ID"));
				feedData = E12GenericUtility.checkNull(rs.getString("FEED_DATA"));
				xmlString.append("<DETAIL id='"+ (rowNum) +"'>\r\n");
				xmlString.append("<REF_SER><![CDATA["+ refSer +"]]></REF_SER>\r\n");
				xmlString.append("<REF_ID><![CDATA["+ refId +"]]></REF_ID>\r\n");
				xmlString.append("<TAG_ID><![CDATA["+ tagId +"]]></TAG_ID>\r\n");
				xmlString.append("<FEED_DATA><![CDATA["+ feedData +"]]></FEED_DATA>\r\n");
				xmlString.append("</DETAIL>\r\n");
				rowNum ++;
			}
			
			// Closing and nulling these here makes the finally block skip them and close only the
			// connection, unless an earlier step threw.
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;
			
			xmlString.append("<ALL_DOWNLOADED><![CDATA[true]]></ALL_DOWNLOADED>\r\n");
			
			xmlString.append("</TAG_DETAILS>\r\n</ROOT>");
			returnString = xmlString.toString();	
		} 
		catch (SQLException e) 
		{
			returnString = e.getMessage();  
			e.printStackTrace();
			throw new ITMException(e); 
		}
		catch (Exception e) 
		{
			returnString = e.getMessage();  
			e.printStackTrace();
			throw new ITMException(e); 
		}
		finally
		{
			try
			{
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				
				if(rs != null)
				{
					rs.close(); rs = null;
				}
				
				if(conn != null)
				{
					conn.close(); conn = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :"+e.getMessage());
				e.printStackTrace();
			}
		}
		return returnString;
	}
	
	/**
	 * Returns the FEED_XML_DATA of the newest qualifying row for refID, or an empty string when no
	 * row matches, the column is null or any exception occurs, since failures are logged and not
	 * rethrown. It is declared in neither UserTagCompLocal nor UserTagCompRemote.
	 */
	public String getTagXMLData(String refID, String transDB)
	{
		String xmlData = "";
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try
		{
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			connDriver = null;
			// The inner grouping is by REF_ID and user, so each user's latest tag for the
			// reference qualifies; only the first row, the newest CHG_DATE across all users, is
			// read below.
			String sql = "";
			// feed XML of the latest tag for the reference, newest first
			sql="select tag_trans.FEED_XML_DATA\n"+
						"from\n"+
						"tag_trans INNER JOIN\n"+
						"(\n"+
						"select  tag_trans.ref_id,tag_trans.tag_id,tag_trans.user_id\n"+
						"from \n"+
						"tag_trans inner join \n"+
						"(\n"+
						"select \n"+
						"REF_ID,max(CHG_DATE)a_dt ,user_id\n"+
						"from tag_trans\n"+
						"where ref_id = ? \n"+
						"GROUP BY REF_ID ,user_id )tag_trans_a\n"+
						"on\n"+
						"tag_trans.REF_ID=tag_trans_a.REF_ID\n"+
						"AND tag_trans.USER_ID=tag_trans_a.USER_ID\n"+
						"and CHG_DATE=tag_trans_a.a_dt)A\n"+
						"ON tag_trans.REF_ID=A.REF_ID\n"+
						"AND tag_trans.TAG_ID=A.TAG_ID\n"+
						"AND A.USER_ID=tag_trans.USER_ID ORDER BY tag_trans.CHG_DATE DESC";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, refID);
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				// The column is read as a byte stream and decoded one char at a time by
				// InputStreamReader with the platform default charset; a null stream leaves the
				// empty result.
				InputStream is = rs.getBinaryStream(1);
				
				if (is != null)
				{
					System.out.println("Inside if cond 352!!!!");
					
					InputStreamReader isr = new InputStreamReader(is);
					StringBuffer xmlStringBuff = new StringBuffer();
					int ch = -1;
					while ((ch = isr.read()) != -1)
					{
						xmlStringBuff.append((char) ch);
					}
		   
					isr.close();
					
					xmlData = xmlStringBuff.toString();
				}
				
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :"+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
			
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if(rs != null)
				{
					rs.close(); rs = null;
				}
				if(connection != null)
				{
					connection.close(); connection = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, null, "Exception : when closing connection ["+ e.getMessage());
				e.printStackTrace();
			}
		}
		System.out.println("xmlData 408!!!! ["+ xmlData +"]");
		return xmlData;
	}
}
