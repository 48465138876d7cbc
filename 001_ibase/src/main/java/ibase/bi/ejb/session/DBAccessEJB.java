/*
 * Reads BI business-area metadata, user rights and security rules from the database and returns
 * them as numbers, strings, lists or XML built by string concatenation. Each public method gets
 * its own connection from ConnDriver, runs SQL assembled from its arguments, closes statements and
 * the connection on the normal path, and closes whatever is still non-null again in finally.
 * getBusinessAreaTreeXML chooses between two tree builders. The sub-packaged builder first fills
 * the instance fields hierParentMap, baMap, hierValBuff and hierMap, and generateHierarchyMap and
 * getChildDetails then read those fields, so both helpers only work after that fill within the
 * same call. User and profile codes pass through escapeSqlLiteral before they are placed inside
 * quoted SQL literals.
 */
package ibase.bi.ejb.session;

import ibase.bi.common.system.config.DBInfo;
import ibase.bi.utility.BIException;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

/**
 * Stateless session bean giving database access for BI business areas.
 */
@Stateless(name="BIDBAccessEJB")
public class DBAccessEJB implements DBAccessRemote,DBAccessLocal {

	SessionContext cSessionContext;
	/**
	 * Hierarchy key to a map of hierParent, hierTitle, hierIconPath and hierDescr, holding only
	 * the keys collected for the current user's tree. It is reset to null at the start of each
	 * tree build, so it stays null when no hierarchy keys were collected.
	 */
	HashMap hierMap=null;
	/**
	 * Hierarchy key to the list of property maps of the user's business areas under that key. A
	 * null key groups the areas that have no hierarchy key; getChildDetails reads the non-null
	 * keys.
	 */
	HashMap baMap=null;
	/**
	 * Comma-separated hierarchy keys collected by generateHierarchyMap, each followed by a comma,
	 * e.g. "C,B,A,". It is cleared at the start of getSubPackagedBusinessAreas and is the same
	 * buffer that generateHierarchyMap returns.
	 */
	StringBuffer hierValBuff=new StringBuffer();
	/**
	 * BA_HIER_KEY to BA_HIER_PARENT for every row of BI_BA_HIER; generateHierarchyMap walks it
	 * from a key up through its ancestors.
	 */
	HashMap hierParentMap=null;


	/**
	 * Container lifecycle callback that only writes a level "2" log line, as the matching
	 * PreDestroy callback below does.
	 */
	@PostConstruct
	public void postConstructCallback()
	{
		BaseLogger.log("2",null,null,"DBAccessEJB PostConstruct -  " );
	}


	@PreDestroy
	public void preDestroyCallback()
	{
		BaseLogger.log("2",null,null,"DBAccessEJB  PreDestory -   " );
	}


	/**
	* This method returns the User Level of the user sent as mUserID from USERS TABLE.
	* @param  mUserID String user code
	* @return int user Level
	* @throws Exception Exception
	**/
	public int getUserLevel(String mUserID) throws RemoteException, Exception
	{
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
        Statement mStatement = null;
		ResultSet mResultSet = null;
      String selectUsrLevQuery=null;
		// Stays -1 when no USERS row has this code, so callers can tell a missing user from a real
		// level.
		int userLevel = -1;
		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			mStatement = mConnection.createStatement();
			selectUsrLevQuery = "SELECT USR_LEV FROM USERS WHERE CODE='"+ escapeSqlLiteral(mUserID) +"'";
			mResultSet = mStatement.executeQuery(selectUsrLevQuery);
			// If several rows match, the loop keeps the level of the last one read.
			while(mResultSet.next())
			{
				userLevel = mResultSet.getInt("USR_LEV");
			}
			// Each resource is nulled after closing so the finally block, which checks for null,
			// does not close it a second time.
			mResultSet.close();
			mResultSet = null;
			mStatement.close();
			mStatement = null;
			mConnection.close();
			mConnection = null;
		}
		catch(Exception e)
		{
			// The error code is reset to 0 and the original exception is rethrown unchanged, so
			// callers see the JDBC or driver exception itself.
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				// The statement is closed here only when the connection is still open, which is
				// the case only after a failure before the normal close.
				if(mConnection!=null)
				{
					if(mStatement!=null)
					{
						mStatement.close();
						mStatement = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
		}
	return userLevel;
	}

	/**
	 * Returns the trimmed profile id of the user from USERS TABLE.
	 * @param mUserID user code
	 **/
	public String getProfileId(String mUserID) throws RemoteException, Exception
	{
		  ConnDriver mConnDriver = null;
		  Connection mConnection = null;
         Statement stmt = null;
		  ResultSet rs = null;
		  // Returned as null when no USERS row matches the code.
		  String v_profileId=null;
		  String selectQuery=null;

		  try{
			  mConnDriver = new ConnDriver();
			  mConnection = mConnDriver.getConnectDB("Driver");
			  selectQuery = "SELECT PROFILE_ID FROM USERS WHERE CODE ='"+escapeSqlLiteral(mUserID)+"'";
			  stmt = mConnection.createStatement();
			  rs = stmt.executeQuery( selectQuery );

			  // Only the first matching row is read.
			  if( rs.next() )
			  {
					// A null PROFILE_ID makes trim throw; the catch below then wraps that
					// exception in a BIException.
					v_profileId = rs.getString("PROFILE_ID").trim();
			  }
			  rs.close();
			  rs = null;
			  stmt.close();
			  stmt = null;
			  mConnection.close();
			  mConnection = null;
		  }
		  catch(Exception e)
		  {
				BaseLogger.log("0",null,null,"Exception :DBAccessEJB :getProfileId :==>");
				// Unlike getUserLevel, every failure here reaches the caller wrapped in
				// BIException rather than as the original exception.
				throw new BIException(e);
		  }
		  finally
		  {
				try
				{
					 if(mConnection!=null)
					  {
							if(stmt!=null)
							{
								   stmt.close();
								   stmt = null;
							}
							mConnection.close();
							mConnection = null;
					  }
				}
				catch(Exception e)
				{
					  BaseLogger.log("0",null,null,"Exception :DBAccessEJB :getProfileId :\n"+e.getMessage());
					  throw new BIException(e);
				}
		  }
		  return v_profileId;
	}

	/**
	 * Builds the column detail XML of the tables linked to a business area.
	 * Returns null when the business area has no tables.
	 **/
	public String getBusinessDetailXML(int mBaID,String mBaName,String mUserID) throws RemoteException,Exception{
         StringBuffer xml = new StringBuffer();
		ConnDriver mConnDriver = null;
		Connection mConnection = null;

		Statement mStatement1 = null;
		ResultSet mResultSet1 = null;

		Statement mStatement2 = null;
		ResultSet mResultSet2 = null;

		Statement mStatement3 = null;
		ResultSet mResultSet3 = null;

		// Set on the first table row; while it stays false the method skips the return of the XML
		// and ends by returning null.
		boolean isTable = false;

		int tableID = 0;
		int columnID = 0;
		// Running counter over every column of every table, so COLID values are 1..N across the
		// whole document, not per table.
		int colID = 0;
		String mQueryGetTable = null;
		String mQueryGetColumn = null;
		String mQueryGetColumnType = null;
		String displayTableName = null;
		String displayColumnName = null;
		String physicalTableName = null;
		String physicalColumnName = null;
		String colType = "";
		String javaType = "";
		String nativeType = "AN";
		DatabaseMetaData dbmd = null;
		ResultSetMetaData rsmd = null;
		int datatype=0;
		// Every logical column name emitted so far, across all tables of the business area;
		// columnCount supplies the shared suffix for repeats.
		ArrayList columnNames = new ArrayList();
		String newLogicalName = null;
		int columnCount = 0;

		try
		{
			// The root element is named after the business area name exactly as passed in.
			xml.append("<"+mBaName+">");
			mConnDriver = new ConnDriver();
			// DBInfo maps the business area name to the data profile whose connection holds both
			// the EUL4 catalog and the physical tables.
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName(mBaName));
			dbmd = mConnection.getMetaData();
			xml.append("<DATABASE_NAME>"+dbmd.getDatabaseProductName()+"</DATABASE_NAME>");
			xml.append("<TEMPLATE>"+"default.xml"+"</TEMPLATE>");

			//get tables linked to the business area...
			mQueryGetTable = "SELECT * FROM EUL4_OBJS WHERE OBJ_ID IN (SELECT BOL_OBJ_ID FROM EUL4_BA_OBJ_LINKS WHERE BOL_BA_ID = "+mBaID+")";
			mStatement1 = mConnection.createStatement();
			// Each row is one catalog object linked to the business area; OBJ_ID, OBJ_NAME and
			// SOBJ_EXT_TABLE give its id, display name and physical table.
			mResultSet1 = mStatement1.executeQuery(mQueryGetTable);

			while(mResultSet1.next())
			{
				isTable = true;
				//get table id, display table name and physical table name...
				tableID = mResultSet1.getInt("OBJ_ID");
				displayTableName = mResultSet1.getString("OBJ_NAME");
				physicalTableName = mResultSet1.getString("SOBJ_EXT_TABLE");
				//add xml elements
				xml.append("<COLUMNS");
					xml.append(" TABLE_NAME=\""+physicalTableName+"\"");
					xml.append(" DISPLAY_NAME =\"" + displayTableName+"\"");
				xml.append(">");
				//get columns of this table...
				mQueryGetColumn = " SELECT EL_ID,NEL_NAME,NEL_DEVELOPER_KEY FROM EUL4_NAMED_ELEMS WHERE EL_PARENT_ID =" + tableID + " AND (EL_TYPE= 'CO' OR EL_TYPE='CI')";
				// Reads the named elements of type 'CO' or 'CI' whose parent is the current table
				// id.
				mStatement2 = mConnection.createStatement();
				mResultSet2 = mStatement2.executeQuery(mQueryGetColumn);

				while(mResultSet2.next())
				{
					// column default properties
					String expressionType = "G";
					// Numeric columns keep the "G" expression type and SUM() default function; the
					// type check below switches non-numeric columns to "C" with no function.
					String defaultFunction = "SUM()";
					// Reset for each column so a value read for one column is not carried into the
					// next when its type lookup fails.
					javaType = "";
					nativeType = "AN";
					colType = "";
					boolean isPrimaryKey = false;

					String cellWidth = "100";
					String cellFont = "TIMES NEW ROMAN";
					String cellFontSize = "12";
					String cellBGColor = "";
					String cellFGColor = "#000000";
					String cellHide = "";
					String cellAlignment = "1";

					columnID = mResultSet2.getInt("EL_ID");
					displayColumnName = mResultSet2.getString("NEL_NAME");
					physicalColumnName = mResultSet2.getString("NEL_DEVELOPER_KEY");
					//add xml elements
					colID++;
					xml.append("<COLUMN");

					// Example: table A has ID and NAME, table B also has ID and NAME; A emits ID
					// and NAME, B emits ID_0 (columnCount becomes 1) and NAME_1.
					newLogicalName = physicalColumnName;

					// repeated column names get a running suffix
					if(columnNames.contains(physicalColumnName))
						newLogicalName = newLogicalName + "_" + columnCount++;

					columnNames.add(newLogicalName);

					xml.append(" NAME=\""+newLogicalName+"\"");
					xml.append(" DBNAME=\""+physicalColumnName+"\"");
					xml.append(" DBTABLE=\""+physicalTableName+"\"");

					xml.append(" HIDDEN=\""+cellHide+"\"");
					// Selecting the column from its physical table serves only to read
					// ResultSetMetaData for type, Java class and type name; no row is fetched.
					mQueryGetColumnType = " SELECT "+physicalColumnName+" FROM "+physicalTableName;
					// A failure here is only logged, so that column still gets its defaults (G,
					// SUM(), empty JAVATYPE and COLTYPE, KEY false) and the document continues.
					try
					{
						mStatement3 = mConnection.createStatement();
						mResultSet3 = mStatement3.executeQuery(mQueryGetColumnType);
						rsmd = mResultSet3.getMetaData();
						datatype = rsmd.getColumnType(1);
						if(!isColumnNumeric(datatype))
						{
							expressionType = "C";
							defaultFunction ="";
						}
						javaType = rsmd.getColumnClassName(1);
						colType = rsmd.getColumnTypeName(1);
						nativeType = "AN";
						// checkPrimaryKey opens a separate connection for every column examined.
						isPrimaryKey =  checkPrimaryKey(columnID,mBaName);
					}
					catch(Exception e)
					{
						BaseLogger.log("0",null,null,"Exception :DBAccessEJB :getBusinessDetailXML :==>"+e);
					}
					finally
					{
						try
						{
							// The per-column statement is closed and nulled here so the outer
							// finally only sees one still open after a failure.
							if(mStatement3!=null)
							{
								mStatement3.close();
								mStatement3=null;
							}
						}
						catch(Exception ae)
						{
							BaseLogger.log("0",null,null,"Exception :DBAccessEJB :getBusinessDetailXML :==>"+ae);
						}
					}

					xml.append(" EXPRESSIONTYPE=\""+expressionType+"\"");
					xml.append(" DEFAULTFUNCTION=\""+defaultFunction+"\"");
					xml.append(" JAVATYPE=\""+javaType+"\"");
					xml.append(" NATIVETYPE=\""+nativeType+"\"");
					xml.append(" COLTYPE=\""+colType+"\"");
					xml.append(" COLID=\""+colID+"\"");
					xml.append(" KEY=\""+isPrimaryKey+"\"");
					// DBSIZE, BOLD, ITALIC, UNDERLINE and CAPS are fixed values, not read from the
					// column.
					xml.append(" DBSIZE=\"8\"");
					xml.append(" BOLD=\"0\"");
					xml.append(" ITALIC=\"0\"");
					xml.append(" UNDERLINE=\"0\"");

					xml.append(" WIDTH=\""+cellWidth+"\"");
					xml.append(" FONT=\""+cellFont+"\"");
					xml.append(" FONTSIZE=\""+cellFontSize+"\"");
					xml.append(" ALIGNMENT=\""+cellAlignment+"\"");
					xml.append(" BGCOLOR=\""+cellBGColor+"\"");
					xml.append(" FGCOLOR=\""+cellFGColor+"\"");
					xml.append(" CAPS=\"false\"");

					xml.append(">");
					// The display name becomes the element text exactly as read from NEL_NAME.
					xml.append(displayColumnName);
					xml.append("</COLUMN>");
				  }
				  // The column cursor and statement are closed per table before the next table row
				  // is read.
				  mResultSet2.close();
				  mResultSet2 = null;
				  xml.append("</COLUMNS>");
				  mStatement2.close();
				  mStatement2 = null;
			}
			mResultSet1.close();
			mResultSet1 = null;
			mStatement1.close();
			mStatement1 = null;
			mConnection.close();
			mConnection = null;

			// The closing root tag is appended even with no tables, but only a non-empty result is
			// returned.
			xml.append("</"+mBaName+">");
			if(isTable)
			return xml.toString();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(mConnection != null)
				{
					if(mStatement1!=null)
					{
						mStatement1.close();
						mStatement1 = null;
					}
					if(mStatement2!=null)
					{
						mStatement2.close();
						mStatement2 = null;
					}
					if(mStatement3!=null)
					{
						mStatement3.close();
						mStatement3 = null;
					}

					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
		}
		// Reached only when no linked table was found, since a failure rethrows instead.
		return null;
	}

/**
 * Returns true when any EUL4_EXPRESSIONS formula starts with the fixed prefix followed by this
 * column id; for column 42 the pattern is '[1,81]([6,42]%'. The first matching row is enough, and
 * query failures propagate to the caller.
 */
private boolean checkPrimaryKey(int columnID,String mBaName)throws Exception
{
    boolean flag=false;
    ConnDriver mConnDriver=null;
	Connection con=null;
    Statement stmt=null;
    ResultSet rs=null;
	String sql=null;
	try
	{
		mConnDriver = new ConnDriver();
		con = mConnDriver.getConnectDB(DBInfo.getDataProfileName(mBaName));
        sql=" SELECT EXP_FORMULA1 FROM EUL4_EXPRESSIONS WHERE EXP_FORMULA1 LIKE '[1,81]([6,"+columnID+"]%'";
        stmt=con.createStatement();
        rs=stmt.executeQuery(sql);
        if(rs.next())
        {
            flag=true;
        }
        // The finally below closes only the statement, so the connection is closed on the normal
        // path alone.
        stmt.close();
		stmt=null;
        con.close();
		con=null;
    }
	catch(Exception e)
	{
        throw e;
    }
	finally
	{
        try
		{
			if(stmt!=null)
			{
				stmt.close();
				stmt=null;
			}
        }
		catch(Exception e)
		{
            throw e;
        }
    }
    return flag;
}
	/**
	 * Returns the secured column names of the profile for a business area as XML.
	 * @param profileID profile id
	 * @param baID business area id
	 * @param mBaName business area name
	 **/
	public String getSecureColumns(String profileID,int baID,String mBaName) throws RemoteException, Exception
	{
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
        Statement mStatement = null;
		ResultSet mResultSet1 = null;
		String sql=null;

		StringBuffer xml = new StringBuffer();
		try
		{
			xml.append("<SECURECOLS>");
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName(mBaName));
			// The escaped profile id is reshaped by getFormattedProfileId and placed directly
			// after IN, so its result must be a parenthesised list the database accepts.
			sql="SELECT COL_NAME FROM  BI_COL_SECURITY WHERE PROFILE_ID IN "+E12GenericUtility.getFormattedProfileId(escapeSqlLiteral(profileID))+" AND BA_ID ="+baID;
			 mStatement=mConnection.createStatement();
			 mResultSet1 = mStatement.executeQuery(sql);
			// One COL element per secured column; with no rows the result is just the empty
			// SECURECOLS pair.
			while(mResultSet1.next())
			{
				xml.append("<COL>");
				xml.append(mResultSet1.getString("COL_NAME"));
				xml.append("</COL>");
			}
			 mResultSet1.close();
			 mResultSet1 = null;
			 mStatement.close();
			 mStatement = null;
			 mConnection.close();
			 mConnection = null;
			 // The closing tag is added only on success, since a failure throws and no XML is
			 // returned.
			 xml.append("</SECURECOLS>");
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(mConnection!=null)
				{
					if(mStatement!=null)
					{
						mStatement.close();
						mStatement = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
		}
		return xml.toString();
	}

	/**
	 * Returns the row security conditions of the profile for a business area as XML,
	 * with user_id in each condition replaced by the quoted user id.
	 * @param baID integer;
	 * @param userID string;
	 * @param profileID string
	 **/
	public String getRowSecurity(int baID,String userID,String profileID,String mBaName) throws RemoteException, Exception
	{
         ConnDriver mConnDriver = null;
	 	 Connection mConnection=null;
		 Statement mStatement1=null;
		 ResultSet mResultSet1=null;

		 String condition=null;
		 String preffix=null;
		 String suffix=null;
		 String sql=null;
		 String USER_ID="user_id";
		 int index=0;
		 StringBuffer xml=new StringBuffer();
		try
		{
			xml.append("<SECUREROWS>");
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName(mBaName));
			sql="SELECT TABLE_NAME,LINE_NO,CONDITION_EXP,IS_FORCED FROM BI_ROW_SECURITY WHERE PROFILE_ID IN "+E12GenericUtility.getFormattedProfileId(escapeSqlLiteral(profileID))+" AND BA_ID = "+baID;
			mStatement1=mConnection.createStatement();
			mResultSet1=mStatement1.executeQuery(sql);
			while(mResultSet1.next())
			{
				// A null IS_FORCED falls back to "O"; the NAME attribute becomes flag, dot, table,
				// e.g. "O.ORDERS".
				String isForced=mResultSet1.getString("IS_FORCED");
				if(isForced==null)
					isForced="O";

				xml.append("<TABLE");
				xml.append(" NAME=\""+isForced+"."+mResultSet1.getString("TABLE_NAME")+"\"");
				xml.append(" LINE_NO=\""+mResultSet1.getString("LINE_NO")+"\">");
				condition=mResultSet1.getString("CONDITION_EXP");
				// The search is case-sensitive and only the first "user_id" is replaced; a null
				// CONDITION_EXP throws here and is rethrown by the catch.
				index=condition.indexOf(USER_ID);
				if(index!=-1)
				{
					preffix=condition.substring(0,condition.indexOf(USER_ID));
					suffix=condition.substring(condition.indexOf(USER_ID)+USER_ID.length());
					// Example: "EMP_CODE = user_id" with user AB becomes "EMP_CODE = 'AB'"; quotes
					// in the user id are doubled first.
					condition=preffix+"'"+escapeSqlLiteral(userID)+"'"+suffix;
				}
				// The condition is written as the TABLE element text as it stands.
				xml.append(condition);
				xml.append("</TABLE>");
			}
			xml.append("</SECUREROWS>");
			mResultSet1.close();
			mResultSet1 = null;
			mStatement1.close();
			mStatement1 = null;
			mConnection.close();
			mConnection = null;
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(mConnection!=null)
				{
					if(mStatement1!=null)
					{
						mStatement1.close();
						mStatement1 = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
		}
		return xml.toString();
	}


    /**
     * True for nine JDBC types (SMALLINT, NUMERIC, DECIMAL, TINYINT, REAL, INTEGER, FLOAT, DOUBLE,
     * BIGINT); every other type, such as VARCHAR or DATE, counts as non-numeric.
     */
    private boolean isColumnNumeric(int datatype) throws Exception
	{
        boolean ret=false;
        try{
            switch(datatype)
              {
              case Types.SMALLINT:
                  ret=true;
                  break;
              case Types.NUMERIC:
                  ret=true;
                  break;
              case Types.DECIMAL:
                  ret=true;
                  break;
              case Types.TINYINT:
                  ret=true;
                  break;
              case Types.REAL:
                  ret=true;
                  break;
              case Types.INTEGER:
                  ret=true;
                  break;
              case Types.FLOAT:
                  ret=true;
                  break;
              case Types.DOUBLE:
                  ret=true;
                  break;
              case Types.BIGINT:
                  ret=true;
                  break;
              default:
                ret=false;
              }
        }catch(Exception e){
            throw e;
        }
        return ret;
    }

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSqlLiteral(String value)
	{
		// Example: O'Neil becomes O''Neil; null comes back as null.
		return value == null ? null : value.replace("'", "''");
	}


	 /**
	  * This method returns the list of business areas of the user,
	  * each one a list of the EUL4_BAS column values.
	  * @param userID string user id
	  * @throws remote exception
	  * @throws Exception Exception
	  **/
	/**************************************************************************************************************************************************************************
	 Method Name	: getBusinessAreasList(String userID)
	 Input Param	: UserID
	 Return Param	: ArrayList
	**************************************************************************************************************************************************************************/
	public ArrayList getBusinessAreasList(String userID) throws RemoteException, Exception
	{
          ConnDriver mConnDriver= null;
		  Connection mConnection = null;
		  Statement mStmt =null,mStmt2=null;
		  ResultSet mRs = null, mRs2 = null;
         String sqlQuery1=null,sqlQuery2=null,baID=null,data=null;
		  ArrayList businessAreasList = null;
          ArrayList currBAList=null;
		  ArrayList baIDList = null;
		  int i;
		  ResultSetMetaData RSMetaData = null;
                  int ctr=0;
		try
		{
			mConnDriver = new ConnDriver();
			// Both lookups use the DriverBI data profile.
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));

			sqlQuery1 = "SELECT BA_ID FROM BI_USERS WHERE CODE = '"+escapeSqlLiteral(userID)+"'";
			mStmt = mConnection.createStatement();
			mRs = mStmt.executeQuery(sqlQuery1);
			baIDList = new ArrayList();
			while(mRs.next())
			{
				// Ids are stored as strings and concatenated back into the EUL4_BAS query below.
				baIDList.add(Integer.toString(mRs.getInt(1) ));
			}
			mRs.close();
			mRs = null;
			mStmt.close();
			mStmt = null;
			BaseLogger.log("3",null,null,"baIDList :"+baIDList );
			businessAreasList = new ArrayList();
			// One EUL4_BAS query per business area id, all on the same connection.
			while (ctr < baIDList.size())	{
				baID =  (String)baIDList.get(ctr);
				sqlQuery2 = "SELECT * FROM EUL4_BAS WHERE BA_ID = "+baID;
				mStmt2 = mConnection.createStatement();
				mRs2 = mStmt2.executeQuery(sqlQuery2);
				RSMetaData = mRs2.getMetaData();
				 while(mRs2.next())
				 {
					data = null;
					currBAList = new ArrayList();
					// Each row becomes a list of every column value in column order, with SQL
					// nulls turned into empty strings.
					for (i= 1 ;i<= RSMetaData.getColumnCount();i++)
					{
						data = mRs2.getString(i);
						if(data==null)data="";
						currBAList.add( data );
					}
					businessAreasList.add( currBAList );
				 }
				 mRs2.close();
				 mRs2 = null;
				 mStmt2.close();
				 mStmt2 = null;
                 ctr++;
			}
			mConnection.close();
			mConnection = null;
		}
		catch (SQLException sqlExp)
		{
			BaseLogger.log("0",null,null,"Exception :CommonDBAccessEJB :getBusinessAreasList:==>");
			sqlExp.printStackTrace();
			throw sqlExp;
		}
		finally
		{
			try
			{
				if(mConnection != null )
				{
					if (mRs != null)
						mRs.close();
					mConnection.close();
					mConnection = null;
				}
			}
			catch (Exception ae)
			{
				BaseLogger.log("0",null,null,"Exception :CommonDBAccessEJB :getBusinessAreasList :==>\n"+ae);
				throw ae;
			}
		}
		return businessAreasList;
	}

	/**
	 * Tells whether the user has any business area in BI_USERS.
	 * @param  user String
	 * @return boolean
	 **/
	/*******************************************************************************************
	 Method Name	: isBiUser(String user)
	 Input Param	: user, UserId
	 Return Param	: boolean
	********************************************************************************************/
	public boolean isBiUser(String user) throws RemoteException,Exception{
		 boolean isUser=false;
		 ConnDriver mConnDriver = null;
		 Connection mConnection = null;
		 Statement mStatement = null;
		 ResultSet mResultSet = null;
		 String selectPassWdQuery=null;
		 int recCount=-1;

		 try{
			 mConnDriver = new ConnDriver();
			 mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));
			 mStatement = mConnection.createStatement();
			 // COUNT returns one row, so the user counts as a BI user when at least one BA_ID is
			 // recorded for the code.
			 selectPassWdQuery = "SELECT COUNT(BA_ID) FROM BI_USERS WHERE CODE = '"+escapeSqlLiteral(user)+"'";
			 mResultSet = mStatement.executeQuery(selectPassWdQuery);
				if(mResultSet.next()){
					recCount = mResultSet.getInt(1);
					if(recCount>0){
						isUser = true;
					}
				}
				mResultSet.close();
				mResultSet = null;
				mStatement.close();
				mStatement = null;
				mConnection.close();
				mConnection = null;
		 }
		 catch(Exception e){
			 BaseLogger.log("0",null,null,"Exception :CommonDBAccessEJB :isBiUser :==>\n" + e);
			 throw e;
		 }
		finally{
			 // This cleanup has no inner try, so an exception from closing propagates to the
			 // caller.
			 if(mConnection!=null){
				if(mStatement!=null)
				{
					mStatement.close();
					mStatement = null;
				}
					mConnection.close();
					mConnection = null;
			 }
	     }
     return isUser;
	}

	/**
	 * Returns the BA_TYPE of the first BI_BUSI_AREAS row whose SCH_NAME matches, or "" when there
	 * is none or it is null. Query failures are only printed, and the value held so far is
	 * returned.
	 */
	public String getBAType(String baname) throws RemoteException,Exception
	{
		Connection mConnection = null;
		Statement mStmt=null;
		ResultSet mResultSet=null;
		String rtnVal = "";
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));
			mStmt=mConnection.createStatement();
			mResultSet=mStmt.executeQuery("SELECT BA_TYPE FROM BI_BUSI_AREAS WHERE SCH_NAME ='"+escapeSqlLiteral(baname)+"'");
			if(mResultSet.next())
			{
				rtnVal=mResultSet.getString(1);
				rtnVal = rtnVal==null?"":rtnVal;
			}
			mResultSet.close();
			mResultSet = null;
			mStmt.close();
			mStmt = null;
			mConnection.close();
			mConnection=null;
		}
		catch(Exception e)
		{
			System.err.println("Exception: DBAccessEJB: getBAType :" +e);
		}
		finally
		{
			if(mConnection!=null)
			{
				try
				{
					mConnection.close();
					mConnection=null;
				}
				catch (SQLException sqe)
				{
					sqe.printStackTrace();
					throw new ITMException(sqe);
				}
			}
		}
		return rtnVal;
	}
	/**
	 * True when BI_BUSI_AREAS has at least one row; a query failure is only printed and leaves the
	 * result false.
	 */
	private boolean isSubPackaging()throws ITMException {
		Connection mConnection = null;
		Statement mStmt=null;
		ResultSet mResultSet=null;
		boolean rtnVal = false;
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));
			mStmt=mConnection.createStatement();
			mResultSet=mStmt.executeQuery("SELECT COUNT(*) FROM BI_BUSI_AREAS");
			if(mResultSet.next())
			{
					if ( mResultSet.getInt(1) > 0 )
					rtnVal = true;
			}
			mResultSet.close();
			mResultSet = null;
			mStmt.close();
			mStmt = null;
			mConnection.close();
			mConnection=null;
		}
		catch(Exception e)
		{
			System.err.println("Exception: DBAccessEJB: isSubPackaging :" +e);
		}
		finally
		{
			if(mConnection!=null)
			{
				try
				{
					mConnection.close();
					mConnection=null;
				}
				catch (SQLException sqe)
				{
					sqe.printStackTrace();
					throw new ITMException(sqe);
				}
			}
		}
		return rtnVal;
	}

	/**
	 * Returns the business area tree XML of the user.
	 * @param  userCode String
	 * @return String
	 **/
	/*******************************************************************************************
	 Method Name	: getBusinessAreaTreeXML(String userCode)
	 Input Param	: userCode, UserId
	 Return Param	: String
	********************************************************************************************/
	public String getBusinessAreaTreeXML(String userCode) throws RemoteException,Exception
	{
		// Example: with any row in BI_BUSI_AREAS the hierarchical tree is built; with an empty
		// table every area goes under the single "Others" node.
		if ( isSubPackaging() )
			return getSubPackagedBusinessAreas(userCode);
		return getOtherBusinessAreas(userCode);
	}
	/*******************************************************************************************
	 Method Name	: getSubPackagedBusinessAreas(String userCode)
	 Input Param	: userCode, UserId
	 Return Param	: String
	********************************************************************************************/
	public String getSubPackagedBusinessAreas(String userCode) throws Exception
	{
		// After the loop below this refers to the same buffer as hierValBuff, since
		// generateHierarchyMap returns that field.
		StringBuffer tempHierValBuff= new StringBuffer();
		StringBuffer schemaStrBuff = new StringBuffer();
		Connection mConnection = null;
		Statement mStmt1 =null,mStmt2=null,mStmt3=null;
		ResultSet mRs1 = null,mRs2=null,mRs3=null;

		String query=null;


		int ctr = 1,newCtr=1;



		// The shared fields are reset on every call so keys and maps from an earlier tree do not
		// leak into this one.
		hierParentMap=new HashMap();
		hierMap=null;
		hierValBuff.setLength(0);
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));

			//Hierarchy key to parent key
			query ="SELECT BA_HIER_KEY,BA_HIER_PARENT FROM BI_BA_HIER";
			mStmt1 = mConnection.createStatement();
			mRs1 = mStmt1.executeQuery(query);
			baMap = new HashMap();
			while(mRs1.next())
			{
				// The whole hierarchy table is loaded so ancestor chains can be walked in memory.
				hierParentMap.put(mRs1.getString("BA_HIER_KEY"),mRs1.getString("BA_HIER_PARENT"));
			}
			mRs1.close();
			mRs1=null;
			mStmt1.close();
			mStmt1=null;

			// Only business areas granted to this user are read, joined with their access level
			// and ordered by hierarchy key.
			query = "SELECT BI_BUSI_AREAS.BA_ID,BI_BUSI_AREAS.BA_TITLE,BI_BUSI_AREAS.SCH_NAME,BI_BUSI_AREAS.BA_DESCR,BI_BUSI_AREAS.BA_COMMENTS,BI_BUSI_AREAS.BA_ICON_PATH,BI_BUSI_AREAS.BA_HIER_KEY, BI_USERS.BA_ACC_LEV FROM BI_BUSI_AREAS,BI_USERS WHERE BI_BUSI_AREAS.BA_ID = BI_USERS.BA_ID AND BI_USERS.CODE='" + escapeSqlLiteral(userCode) + "' ORDER BY BI_BUSI_AREAS.BA_HIER_KEY";
			mStmt2 = mConnection.createStatement();
			mRs2 = mStmt2.executeQuery(query);

			while(mRs2.next())
			{
				HashMap baPropMap = new HashMap();
				String  hierKey = mRs2.getString("BA_HIER_KEY");
				ArrayList baPropList = null;
				// The first row seen for a key triggers generateHierarchyMap, which appends that
				// key and all its ancestors to hierValBuff; a shared ancestor is appended once per
				// chain.
				if(baMap.containsKey(hierKey))
				{
					baPropList = (ArrayList)baMap.get(hierKey);
				}
				else
				{
					baPropList = new ArrayList();
					BaseLogger.log("3",null,null,"key"+hierKey);
					if(hierKey!=null)
					{
						tempHierValBuff=generateHierarchyMap(hierKey);
					}
				}

				// baPropList is never null here because both branches above assign a list.
				if(baPropList != null)
				{
					baPropMap.put("BA_ID",mRs2.getString("BA_ID"));
					baPropMap.put("BA_TITLE",mRs2.getString("BA_TITLE"));
					baPropMap.put("SCH_NAME",mRs2.getString("SCH_NAME"));
					baPropMap.put("BA_DESCR",mRs2.getString("BA_DESCR"));
					baPropMap.put("BA_COMMENTS",mRs2.getString("BA_COMMENTS"));
					baPropMap.put("BA_ICON_PATH",mRs2.getString("BA_ICON_PATH"));
					baPropMap.put("BA_ACC_LEV",mRs2.getString("BA_ACC_LEV"));
					baPropList.add(baPropMap);
					baMap.put(hierKey,baPropList);
				}
			}
			mStmt2.close();
			mStmt2=null;
			// With no business area for the user the method returns an empty string, without even
			// the SCHEMA_TREE tags.
			if(baMap!=null&&baMap.size()>0)
			{
				if(tempHierValBuff!=null && tempHierValBuff.length() > 0)
				{
					hierMap = new HashMap();

					// drop the trailing comma
					tempHierValBuff = new StringBuffer(tempHierValBuff.substring(0,tempHierValBuff.length()-1));
					query = "SELECT * FROM BI_BA_HIER WHERE BA_HIER_KEY IN("+tempHierValBuff+")";
					mStmt3 = mConnection.createStatement();
					mRs3 = mStmt3.executeQuery(query);

					while(mRs3.next())
					{
						// Keeps the first row for a key, so duplicate keys in the IN result are
						// stored once.
						if(!hierMap.containsKey(mRs3.getString("BA_HIER_KEY")))
						{
							HashMap hierPropMap = new HashMap();
							hierPropMap.put("hierParent",mRs3.getString("BA_HIER_PARENT"));
							hierPropMap.put("hierTitle",mRs3.getString("BA_HIER_TITLE"));
							hierPropMap.put("hierIconPath",mRs3.getString("ICON_PATH"));
							hierPropMap.put("hierDescr",mRs3.getString("BA_HIER_DESCR"));
							hierMap.put(mRs3.getString("BA_HIER_KEY"),hierPropMap);
						}
					}
					mRs3.close();
					mRs3=null;
					mStmt3.close();
					mStmt3=null;

					// The connection is closed here only when hierarchy rows were read; otherwise
					// the close below or the finally block does it.
					mConnection.close();
					mConnection=null;
				}
				ctr=1;
				// ctr numbers the top-level nodes 1, 2, ... in HashMap iteration order, so sibling
				// order does not follow the query's ordering.
				schemaStrBuff.append("<SCHEMA_TREE>");
				if(hierMap!=null&&hierMap.size()>0)
				{
					// top level hierarchy nodes are those without a parent
					Iterator itr = hierMap.keySet().iterator();
					while(itr.hasNext())
					{
						Object key = itr.next();
						if(hierMap.get(key)!=null)
						{
							HashMap newMap = (HashMap)hierMap.get(key);
							// A node without a parent is top-level; getChildDetails then emits it
							// with its areas and all descendants.
							if(newMap.get("hierParent") == null)
							{
								schemaStrBuff.append(getChildDetails((String)key,String.valueOf(ctr)));
								ctr +=1;
							}
						}
					}
				}
				// business areas without a hierarchy key
				Iterator baItr = baMap.keySet().iterator();


				while(baItr.hasNext())
				{
					Object baKey = baItr.next();
					// Only areas with a null hierarchy key are emitted at the root; all other
					// areas appear inside their hierarchy node.
					if(baKey == null)
					{
						ArrayList newBAList = (ArrayList)baMap.get(baKey);
						for(int i = 0;i<newBAList.size();i++)
						{
							HashMap tempBAMap = (HashMap)newBAList.get(i);
							schemaStrBuff.append("<BUSINESS_AREA_"+i+" BA_ID ='"+tempBAMap.get("BA_ID")+"'"+" SCHEMA_NAME = '"+tempBAMap.get("SCH_NAME")+"'"+" BA_TITLE ='"+tempBAMap.get("BA_TITLE")+"'"+" ICON = '"+tempBAMap.get("BA_ICON_PATH")+"'"+" USR_ACC_LEV = '"+tempBAMap.get("BA_ACC_LEV")+"'"+"><![CDATA["+tempBAMap.get("BA_DESCR")+"]]></BUSINESS_AREA_"+i+">");
						}
					}
				}
				// ctr ends one higher than the number of top-level nodes emitted.
				BaseLogger.log("3",null,null,"Total HierLevels :"+ctr);
				schemaStrBuff.append("</SCHEMA_TREE>");

				BaseLogger.log("3",null,null,"XML SCHEMA TREE :"+schemaStrBuff);
				if(mConnection!=null)
				{
					mConnection.close();
					mConnection=null;
				}
			}
		}
		catch(SQLException sqe)
		{
			// SQL failures reach the caller wrapped in ITMException; any other exception is
			// rethrown as it is.
			BaseLogger.log("0",null,null,"Exception: DBAccessEJB: getSubPackagedBusiAreas: Not Built(SQLException)\n"+sqe);
			sqe.printStackTrace();
			throw new ITMException(sqe);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(mStmt1!=null)
				{
					mStmt1.close();
					mStmt1 = null;
				}
				if(mStmt2!=null)
				{
					mStmt2.close();
					mStmt2 = null;
				}
				if(mConnection!=null)
				{
					mConnection.close();
					mConnection=null;
				}
			}
			catch(Exception exp)
			{
				BIException.setErrorCode(0);
				exp.printStackTrace();
				throw exp;
			}
		}
		return schemaStrBuff.toString();
	}
	/*******************************************************************************************
	 Method Name	: getOtherBusinessAreas(String userCode)
	 Input Param	: userCode, UserId
	 Return Param	: String
	********************************************************************************************/
	public String getOtherBusinessAreas(String userCode) throws Exception
	{
		StringBuffer schemaStrBuff = new StringBuffer();
		// Every area is placed under one fixed level-1 node with key '0000' titled Others.
		schemaStrBuff.append("<SCHEMA_TREE><HIERKEY_LEVEL_1 HIER_KEY='0000' PARENT_KEY = 'null' TITLE = 'Others' ICON ='null'><![CDATA[Other Schemas]]>");
		Connection mConnection = null;
		PreparedStatement pStmt=null;
		Statement mStmt=null;
		ResultSet mRs=null,mRs2=null;
		String sqlQuery1=null,sqlQuery2=null,baName=null,descr=null;
		int baId=-1,baAccLev=-1,i=0;
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));
			sqlQuery1 = "SELECT BA_ID,BA_ACC_LEV FROM BI_USERS WHERE CODE = '"+escapeSqlLiteral(userCode)+"'";
			// The prepared statement is reused for each business area id read from BI_USERS.
			sqlQuery2 = "SELECT * FROM EUL4_BAS WHERE BA_ID = ?";
			mStmt = mConnection.createStatement();
			pStmt = mConnection.prepareStatement(sqlQuery2);
			mRs = mStmt.executeQuery(sqlQuery1);
			while(mRs.next())
			{
				baId = mRs.getInt(1);
				baAccLev = mRs.getInt(2);
				// The int id is bound with setDouble.
				pStmt.setDouble(1,baId);
				mRs2 = pStmt.executeQuery();
				if(mRs2.next())
				{
					// Columns 2 and 3 of EUL4_BAS are read by position as the area name and
					// description, so this depends on that table's column order.
					baName = mRs2.getString(2);
					schemaStrBuff.append("<BUSINESS_AREA_"+i);
					schemaStrBuff.append(" BA_ID = '"+baId+"'");
					schemaStrBuff.append(" SCHEMA_NAME = '"+baName+"'");
					schemaStrBuff.append(" BA_TITLE = '"+baName+"'");
					schemaStrBuff.append(" ICON = 'null'");
					schemaStrBuff.append(" USR_ACC_LEV = '"+baAccLev+"'>");
					descr = mRs2.getString(3);
					// A null description falls back to the area name.
					schemaStrBuff.append("<![CDATA["+(descr==null?baName:descr)+"]]>");
					// i advances only when an EUL4_BAS row is found, so element suffixes stay
					// consecutive from 0.
					schemaStrBuff.append("</BUSINESS_AREA_"+i++ +">");
				}
				mRs2.close();
				mRs2 = null;
			}
			mRs.close();
			mRs = null;
			mConnection.close();
			mConnection=null;
			// The closing tags are added only on success; a failure throws and no partial XML is
			// returned.
			schemaStrBuff.append("</HIERKEY_LEVEL_1></SCHEMA_TREE>");
		}
		catch(Exception exp)
		{
			System.err.println("Exception: DBAccessEJB: getOtherBusinessAreas: \n" +exp);
			BIException.setErrorCode(0);
			exp.printStackTrace();
			throw exp;
		}
		finally
		{
			try
			{
				if(mConnection!=null)
					mConnection.close();
			}
			catch(SQLException sqe)
			{
				sqe.printStackTrace();
				throw new ITMException(sqe);
			}
			mConnection=null;
		}
		return schemaStrBuff.toString();

	}

	// Appends the key and its ancestors, each followed by a comma, to hierValBuff
	public StringBuffer generateHierarchyMap(String key) throws Exception
	{
		try
		{
			// Example: with C->B, B->A and A->null, a call with C appends "C,B,A," and stops at
			// null, which is not a key; a key absent from the map appends nothing.
			if(hierParentMap.containsKey(key))
			{

				hierValBuff.append(key+",");
				generateHierarchyMap((String)hierParentMap.get(key));
			}
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return hierValBuff;
	}

	// Builds the XML of a hierarchy node with its business areas and child nodes
	public StringBuffer getChildDetails(String newKey,String value) throws Exception
	{
		StringBuffer newXML =new StringBuffer();
		// The key must be present in hierMap; callers pass keys taken from hierMap itself.
		HashMap newHierMapValue = (HashMap)hierMap.get(newKey);
		try
		{
			// Level names encode the path: top-level "1", its children "1.1" and "1.2", a
			// grandchild "1.2.1".
			newXML.append("<HIERKEY_LEVEL_"+value);
			newXML.append(" HIER_KEY='"+newKey+"'"+" PARENT_KEY = '"+newHierMapValue.get("hierParent")+"'"+" TITLE = '"+newHierMapValue.get("hierTitle")+"'"+" ICON = '"+newHierMapValue.get("hierIconPath")+"'"+"><![CDATA["+newHierMapValue.get("hierDescr")+"]]>");


			// business area nodes under this hierarchy key
			if(baMap.containsKey(newKey))
			{
				ArrayList tempBaList = (ArrayList)baMap.get(newKey);
				for(int i = 0;i<tempBaList.size();i++)
				{
					HashMap tempMap = (HashMap)tempBaList.get(i);
					newXML.append("<BUSINESS_AREA_"+i+" BA_ID ='"+tempMap.get("BA_ID")+"'"+" SCHEMA_NAME = '"+tempMap.get("SCH_NAME")+"'"+" BA_TITLE ='"+tempMap.get("BA_TITLE")+"'"+" ICON = '"+tempMap.get("BA_ICON_PATH")+"'"+" USR_ACC_LEV = '"+tempMap.get("BA_ACC_LEV")+"'"+"><![CDATA["+tempMap.get("BA_DESCR")+"]]></BUSINESS_AREA_"+i+">");
				}
			}

			Iterator iter = hierMap.keySet().iterator();
			HashMap newKeyMap = null;
			int temp=1;

		  	// All hierarchy keys are scanned at every node to find its children, which are
		  	// numbered in HashMap iteration order.
		  	while(iter.hasNext())
		  	{
				Object childKey =iter.next();
				newKeyMap = (HashMap)hierMap.get(childKey);
				if(newKeyMap.get("hierParent")!=null)
				{
					if(newKeyMap.get("hierParent").equals(newKey))
				{
					newXML.append(getChildDetails((String)childKey,value+"."+temp));
					temp +=1;
				}
				}
		  	}
		  	newXML.append("</HIERKEY_LEVEL_"+value+">");
		}
		catch (Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return newXML;
	}

	/**
	 * Returns the access level of the user for a business area, -1 if none.
	 * @param  baId int
	 * @return int User Level
	 **/
	/*******************************************************************************************
	 Method Name	: getUsrLevForBAID(int baId, String userID)
	 Input Param	: BA_ID, Business Area ID
				: user, UserId
	 Return Param	: int
	********************************************************************************************/
	public int getUsrLevForBAID( int baId,String userID) throws RemoteException,Exception
	{
		Connection mConnection = null;
		PreparedStatement pStmt=null;
		ResultSet mResultSet=null;
		int rtnVal = -1;
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));
			// The user code and id are concatenated into the SQL text, so the prepared statement
			// binds no parameters.
			pStmt=mConnection.prepareStatement("SELECT BA_ACC_LEV FROM BI_USERS WHERE CODE='"+escapeSqlLiteral(userID)+"' AND BA_ID="+baId);
			mResultSet=pStmt.executeQuery();
			// Returns the first matching row's level; -1 remains when there is no row or when a
			// failure occurs, since failures are only printed.
			if(mResultSet.next())
			{
				rtnVal=mResultSet.getInt("BA_ACC_LEV");
			}
			mResultSet.close();
			mResultSet = null;
			pStmt.close();
			pStmt = null;
			mConnection.close();
			mConnection=null;
		}
		catch(Exception e)
		{
			System.err.println("Exception: DBAccessEJB: getUsrLevForBAID :" +e);
		}
		finally
		{
			if(mConnection!=null)
			{
				try
				{
					mConnection.close();
					mConnection=null;
				}
				catch (SQLException sqe)
				{
					sqe.printStackTrace();
					throw new ITMException(sqe);
				}
			}
		}
		return rtnVal;
	}
}
