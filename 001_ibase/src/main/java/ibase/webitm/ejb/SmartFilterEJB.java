/*
 * Stores and serves per-user quick filters for a screen object in the OBJ_SMART_FILTER table of
 * the database named by transDB, reached through ConnDriver. Callers read the filters as an XML
 * string from getQuickFltrDtl. The add and remove operations commit their change and then call
 * getQuickFltrDtl again, so they return the refreshed list. Adding runs two duplicate counts and a
 * next-position lookup before inserting. Removing and updating first check whether the filter name
 * also belongs to the shared user X, and if so they refuse with a status string. Each public
 * method opens and closes its own connection, and no state is kept between calls.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.ejb.Stateless;

/**
 * Stateless bean with no fields, so any instance can serve any call; everything a call needs comes
 * from its arguments and the database.
 */
@Stateless

public class SmartFilterEJB implements SmartFilterRemote,SmartFilterLocal{

	/**
	 * Builds the quick-filter XML for one object: a ROOT element wrapping QUICK_FILTER, which
	 * holds DETAIL elements. It returns an empty string without touching the database when objName
	 * is null. Any failure is rethrown as ITMException.
	 */
	@Override
	public String getQuickFltrDtl(String objName,String userId,String transDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String returnString = "";
		try
		{
			BaseLogger.log("3", null, null,"In getQuickFltrDtl - objName - ["+objName+"], userId - ["+userId+"]");
			// The connection is obtained only inside this branch, so the finally block must
			// tolerate a null conn.
			if(objName!=null) 
			{
				ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(transDB);
				connDriver = null;
				String filtName="",	exprType="", exprValue="", filtGui = "", filtPos = "",	filt_title = "", chgDate = "", chgUser = "", chgTerm = "";
				String formNo = "", formNoExpn = "", filterFormNo = "";
				boolean exprFlag = false;
				String exprValues = "";
				String exprTitles = "";
				String filtTitle = "", tiltleValue = "";
				String filterByExprn = "";
				String filterType = "";
				String filterGui = "";
				String filterPos = "";
				String usrId = "", defaultOpt="N", filterValues = "", defaultOtpExpr = "";

				// Two buffers keep the order of the output: xmlString receives the single merged
				// expression DETAIL first, and the per-row DETAILs collected in xmlStr are
				// appended after it.
				StringBuffer xmlStr = new StringBuffer();
				StringBuffer  xmlString =new StringBuffer();

				xmlString.append("<ROOT>\r\n");
				xmlString.append("<QUICK_FILTER>\r\n");

				// Rows are read for every user of the object and filtered in Java below; sorting
				// by form and position keeps the DETAIL order and the comma-joined expression
				// lists in form, then position, order.
				String sql = "SELECT OBJ_NAME, USER_ID, FILT_NAME, EXPR_TYPE, EXPR_VALUE, FILT_GUI, FILT_POS, TITLE, " +
						"CHG_DATE, CHG_USER, CHG_TERM, FORM_NO , DEFAULT_OPT, FILTER_VALUES FROM OBJ_SMART_FILTER  WHERE OBJ_NAME = ? " +
						" ORDER BY FORM_NO, FILT_POS";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, objName);
				rs = pstmt.executeQuery();
				
				while(rs.next())
				{
					objName = checkNull(rs.getString("OBJ_NAME"));
					usrId = checkNull(rs.getString("USER_ID"));
					filtName = checkNull(rs.getString("FILT_NAME"));
					exprType = checkNull(rs.getString("EXPR_TYPE"));
					exprValue = checkNull(rs.getString("EXPR_VALUE"));
					filtGui = checkNull(rs.getString("FILT_GUI"));
					filtPos = checkNull(rs.getString("FILT_POS"));
					filt_title = checkNull(rs.getString("TITLE"));
					chgDate = checkNull(rs.getString("CHG_DATE"));
					chgUser = checkNull(rs.getString("CHG_USER"));
					chgTerm = checkNull(rs.getString("CHG_TERM"));
					formNo = checkNull(rs.getString("FORM_NO"));
					defaultOpt = checkNull(rs.getString("DEFAULT_OPT"));
					filterValues = checkNull(rs.getString("FILTER_VALUES"));
					// A row is kept when its USER_ID equals the caller's id ignoring case, or is
					// "x"/"X", the shared owner. All other users' rows are skipped, although their
					// change fields still overwrite chgDate, chgUser and chgTerm.
					if(checkNull(usrId).equalsIgnoreCase(userId) || checkNull(usrId).equalsIgnoreCase("x"))
					{

						// Rows with EXPR_TYPE E are not emitted one by one; their values are
						// folded into one combined "Filter condition" DETAIL. For rows A/T1 and
						// B/T2, filtTitle grows to "A:T1~~B:T2~~" and tiltleValue to "T1,T2,".
						if (exprType.equalsIgnoreCase("E"))
						{
							exprFlag = true;
							filterByExprn = "Filter condition";
							// Type, GUI, position and form come from the row just read, so after
							// the loop they hold the values of the last matching E row.
							filterType =  checkNull(rs.getString("EXPR_TYPE"));
							filterGui =  checkNull(rs.getString("FILT_GUI"));
							filterPos =  checkNull(rs.getString("FILT_POS"));
							filterFormNo =  checkNull(rs.getString("FORM_NO"));
							exprValues = checkNull(exprValue) ;
							exprTitles = checkNull(filt_title) ;
							filtTitle  = filtTitle + checkNull(exprValues)+":"+checkNull(exprTitles)+"~~";

							tiltleValue = tiltleValue + checkNull(filt_title)+",";
							formNoExpn = formNoExpn + checkNull(filterFormNo)+",";
							defaultOtpExpr = defaultOtpExpr + checkNull(defaultOpt)+",";
							// Skips the per-row DETAIL so an expression row appears only inside
							// the merged one.
							continue;
						}
						else
						{

							xmlStr.append("<DETAIL>\r\n");
							xmlStr.append("<OBJ_NAME><![CDATA[").append(objName).append("]]></OBJ_NAME>\r\n");
							// USER_ID is written from the caller's userId argument, not the row's
							// value, so rows owned by X are reported under the caller's id.
							xmlStr.append("<USER_ID><![CDATA[").append(userId).append("]]></USER_ID>\r\n");
							xmlStr.append("<FILT_NAME><![CDATA[").append(filtName).append("]]></FILT_NAME>\r\n");
							xmlStr.append("<EXPR_TYPE><![CDATA[").append(exprType).append("]]></EXPR_TYPE>\r\n");
							xmlStr.append("<EXPR_VALUE><![CDATA[").append(exprValue).append("]]></EXPR_VALUE>\r\n");
							xmlStr.append("<FILT_GUI><![CDATA[").append(filtGui).append("]]></FILT_GUI>\r\n");
							xmlStr.append("<FILT_POS><![CDATA[").append(filtPos).append("]]></FILT_POS>\r\n");
							xmlStr.append("<EXPR_TITLE><![CDATA[").append(filt_title).append("]]></EXPR_TITLE>\r\n");
							xmlStr.append("<CHG_DATE><![CDATA[").append(chgDate).append("]]></CHG_DATE>\r\n");
							xmlStr.append("<CHG_USER><![CDATA[").append(chgUser).append("]]></CHG_USER>\r\n");
							xmlStr.append("<CHG_TERM><![CDATA[").append(chgTerm).append("]]></CHG_TERM>\r\n");
							xmlStr.append("<FORM_NO><![CDATA[").append(formNo).append("]]></FORM_NO>\r\n");
							xmlStr.append("<DEFAULT_OPT><![CDATA[").append(defaultOpt).append("]]></DEFAULT_OPT>\r\n");
							xmlStr.append("<FILTER_VALUES><![CDATA[").append(filterValues).append("]]></FILTER_VALUES>\r\n");
							xmlStr.append("</DETAIL>\r\n");
						}

					}
				}
				// The trimming runs only when at least one E row was seen, which guarantees each
				// string is non-empty and ends with its separator. In the example, "A:T1~~B:T2~~"
				// loses two characters to become "A:T1~~B:T2", and "T1,T2," loses one to become
				// "T1,T2".
				if (exprFlag == true)
				{ 
					filtTitle = filtTitle.substring(0, filtTitle.length() - 2);
					tiltleValue = tiltleValue.substring(0, tiltleValue.length() - 1);
					formNoExpn = formNoExpn.substring(0, formNoExpn.length() - 1);
					defaultOtpExpr = defaultOtpExpr.substring(0, defaultOtpExpr.length() - 1);
					
					BaseLogger.log("3", null, null,"formNoExpn--------"+formNoExpn);

					xmlString.append("<DETAIL>\r\n");
					xmlString.append("<OBJ_NAME><![CDATA[").append(objName).append("]]></OBJ_NAME>\r\n");
					xmlString.append("<USER_ID><![CDATA[").append(userId).append("]]></USER_ID>\r\n");
					xmlString.append("<FILT_NAME><![CDATA[").append(filterByExprn).append("]]></FILT_NAME>\r\n");
					xmlString.append("<EXPR_TYPE><![CDATA[").append(filterType).append("]]></EXPR_TYPE>\r\n");
					xmlString.append("<EXPR_VALUE><![CDATA[").append(filtTitle).append("]]></EXPR_VALUE>\r\n");
					xmlString.append("<FILT_GUI><![CDATA[").append(filterGui).append("]]></FILT_GUI>\r\n");
					xmlString.append("<FILT_POS><![CDATA[").append(filterPos).append("]]></FILT_POS>\r\n");
					xmlString.append("<EXPR_TITLE><![CDATA[").append(tiltleValue).append("]]></EXPR_TITLE>\r\n");
					// The change fields and FILTER_VALUES here come from the last row the loop
					// read, whichever user that row belonged to, not necessarily an E row.
					xmlString.append("<CHG_DATE><![CDATA[").append(chgDate).append("]]></CHG_DATE>\r\n");
					xmlString.append("<CHG_USER><![CDATA[").append(chgUser).append("]]></CHG_USER>\r\n");
					xmlString.append("<CHG_TERM><![CDATA[").append(chgTerm).append("]]></CHG_TERM>\r\n");
					xmlString.append("<FORM_NO><![CDATA[").append(formNoExpn).append("]]></FORM_NO>\r\n");
					xmlString.append("<DEFAULT_OPT><![CDATA[").append(defaultOtpExpr).append("]]></DEFAULT_OPT>\r\n");
					xmlString.append("<FILTER_VALUES><![CDATA[").append(filterValues).append("]]></FILTER_VALUES>\r\n");
					xmlString.append("</DETAIL>\r\n");
				}

				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
				// Per-row details follow the merged expression detail, so a client reading the
				// first DETAIL gets the combined filter when one exists.
				xmlString.append(xmlStr);
				xmlString.append("</QUICK_FILTER>\r\n");
				xmlString.append("</ROOT>");
				returnString = xmlString.toString();	
			}

		}
		catch (SQLException e)
		{
			returnString=e.getMessage();
			e.printStackTrace();
			throw new ITMException(e);
		}
		catch (Exception e)
		{
			returnString=e.getMessage();
			e.printStackTrace();
			throw new ITMException(e);
		} 
		finally
		{
			// Closes in reverse of normal order with null checks, so it works both after the
			// normal path (already closed and nulled) and after an early exception. Close failures
			// are only logged and never replace the result or the thrown exception.
			try {
				if(pstmt != null) { pstmt.close(); pstmt = null; }
				if(rs != null) { rs.close(); rs = null; }
				if(conn != null) { conn.close(); conn = null; }
			}
			catch(Exception e) {
				BaseLogger.log("0", null, null, "Exception :" + e.getMessage());
				e.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null,"returnString - ["+returnString+"]");
		return returnString;
	}

	/**
	 * Normalizes database and request strings: null or the literal text "null" in any case becomes
	 * "", and anything else is trimmed, so callers can compare and concatenate without null
	 * checks.
	 */
	private String checkNull(String input)
	{
		if(input == null || "null".equalsIgnoreCase(input))
		{
				input = "";  
		}
		return input.trim();
	}

	/**
	 * Adds one quick filter and returns the refreshed XML from getQuickFltrDtl. It returns
	 * "columnExist" when the same column is already a field filter for this user and form, and
	 * "Exist" when the filter name is already taken. The checks run in that order, so a request
	 * failing both reports columnExist.
	 */
	@Override
	public String addQuickFltrDtl(String objName, String userId,
			String filtrName, String exprnValue, String filterType, 
			String fltGui, String termId,String formNo, String defaultApply, String transDB) throws ITMException  
	{
		BaseLogger.log("2", null, null, "Inside addQuickFltrDtl : "+objName+" - "+userId+" - "+filtrName+" - "+exprnValue+" - "+ filterType+" - "+userId+" - "+   fltGui+" - "+termId+" - "+formNo);
		Connection conn = null ;
		PreparedStatement mPstmt = null;
		String retString= "";
		try
		{
			ConnDriver conDriver = new ConnDriver();
			conn = conDriver.getConnectDB(transDB);
			/****
			 * Check the column selected more than 1 times
			 * if exist does not do any thing return already exist message.
			 */
			int selectedColCnt = checkExistFilterColumn(objName,userId,exprnValue,conn,formNo);

			// Only a zero count proceeds; any count of existing rows, one or more, blocks the
			// insert.
			if(selectedColCnt == 0)
			{
				/*****
				 * Check the Filter exist with same title.
				 * Check fileter title exist for current form # and user.
				 */
				int validateFilter = checkExistQuickFilter(objName,userId,filtrName,conn, formNo);
				if(validateFilter == 0)
				{
					/******
					 * Method tocall get next position of the filter.
					 */
					int filterPosition = getMaxFiltPos(objName,userId,filterType, formNo, transDB);


					// A missing default flag, whether null, the text "null" or empty, is stored as
					// "N", matching the default getQuickFltrDtl starts with.
					if(defaultApply == null || defaultApply.equalsIgnoreCase("null") || defaultApply.length()<= 0)
					{
						defaultApply = "N";
					}

					// FILTER_VALUES is not part of the insert; it is set later by
					// updQuickFltrOptVals.
					String addFilterQuery = "INSERT INTO OBJ_SMART_FILTER "+
							"(OBJ_NAME,USER_ID,FILT_NAME,EXPR_TYPE,EXPR_VALUE,FILT_GUI,TITLE,"+
							"FILT_POS,CHG_DATE,CHG_USER,CHG_TERM,FORM_NO,DEFAULT_OPT) VALUES"+
							"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					mPstmt = conn.prepareStatement(addFilterQuery);
					mPstmt.setString(1, objName);
					mPstmt.setString(2, userId);

					mPstmt.setString(4, filterType);
					mPstmt.setString(5, exprnValue);
					mPstmt.setString(6, fltGui);
					// Expression filters store their name as TITLE too, which getQuickFltrDtl then
					// shows as the title in the merged condition; other types store an empty
					// title.
					if(filterType.equalsIgnoreCase("E"))
					{
						mPstmt.setString(3, filtrName);
						mPstmt.setString(7, filtrName);

					}
					else{
						mPstmt.setString(3, filtrName);
						mPstmt.setString(7, "");
					}
					mPstmt.setInt(8, filterPosition);
					mPstmt.setTimestamp(9,new Timestamp(System.currentTimeMillis()));
					mPstmt.setString(10, userId);
					mPstmt.setString(11, termId);
					mPstmt.setString(12, formNo);
					mPstmt.setString(13, defaultApply);
					mPstmt.executeUpdate();
					// Committed before the re-read because getQuickFltrDtl uses a separate
					// connection, which must see the new row.
					conn.commit();
					mPstmt.close();
					BaseLogger.log("3", null, null,"Filter inserted...............");

					// A successful add returns the full XML list, while the failure cases return
					// short status words, so callers must tell the two apart by content.
					retString = getQuickFltrDtl(objName,userId,transDB);
				}
				else
				{
					retString = "Exist";
				}
			}
			else
			{
				retString = "columnExist";
			}

		}
		catch (ITMException itme)
		{
			// ITMExceptions from the helper checks are rethrown without a rollback; nothing has
			// been written yet when those can occur.
			BaseLogger.log("0", null, null, "ITMException : addQuickFltrDtl :==>");
			throw itme;
		}
		catch (SQLException ie) 
		{
			// Database errors roll back the pending insert before being wrapped; a failing
			// rollback is thrown in place of the original error.
			BaseLogger.log("0", null, null, "SQLException : addQuickFltrDtl :==>"+ie);
			try
			{
				conn.rollback();
			}
			catch (Exception sqle) 
			{
				throw new ITMException(sqle);
			}
			ie.printStackTrace();
			throw new ITMException(ie);
		} 

		catch (Exception e) 
		{
			BaseLogger.log("0", null, null, "Exception :addQuickFltrDtl :==>"+e);
			try
			{
				conn.rollback();
			}
			catch (Exception sqle) 
			{
				throw new ITMException(sqle);
			}
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				// The statement is closed only when a connection exists, which holds because the
				// statement is always created from conn.
				if (conn != null)
				{
					if(mPstmt != null) { mPstmt.close(); mPstmt = null ;}
					conn.close();
					conn = null ;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return retString;
	}


	/**
	 * Counts field-type rows (EXPR_TYPE F) already using the same column value for this object,
	 * user and form. It shares the caller's connection and leaves it open.
	 */
	private int checkExistFilterColumn(String objName,String userId,String exprnValue,Connection conn, String formNo) throws ITMException 
	{
		int checkColumnExist  = 0;
		PreparedStatement prepStmt = null;
		ResultSet rst = null ;
		try
		{
			String checkColExistQuery= "SELECT COUNT(*) from OBJ_SMART_FILTER "+
					" WHERE OBJ_NAME = ? AND USER_ID = ? AND EXPR_VALUE = ? AND EXPR_TYPE = 'F' AND FORM_NO = ?";
			prepStmt = conn.prepareStatement(checkColExistQuery);
			prepStmt.setString(1, objName);
			prepStmt.setString(2, userId);
			prepStmt.setString(3, exprnValue);
			prepStmt.setString(4, formNo);
			rst = prepStmt.executeQuery();
			// COUNT(*) always yields one row, so the loop runs once and the count lands in
			// checkColumnExist.
			while ( rst.next() )
			{
				checkColumnExist =  rst.getInt(1);
			}
			rst.close();
			prepStmt.close();
			prepStmt = null  ;
			rst = null ;
			BaseLogger.log("3", null, null,"checkColumnExist"+checkColumnExist);
		}
		catch (SQLException ie) 
		{
			BaseLogger.log("0", null, null, "Exception checkExistFilterColumn :==>"+ie);
			ie.printStackTrace();
			throw new ITMException(ie);
		}
		catch (Exception e) 
		{
			// Non-SQL exceptions are logged and the count gathered so far, 0 if none, is returned
			// instead of being thrown.
			BaseLogger.log("0", null, null, "Exception checkExistFilterColumn :==>"+e);
		}
		return checkColumnExist;
	}

	/**
	 * Counts rows with the same filter name for this object, user and form, regardless of
	 * expression type. It uses the caller's connection.
	 */
	private int checkExistQuickFilter(String objName, String userId,
			String filtName,Connection conn, String formNo) throws ITMException {
		PreparedStatement preStatement = null;
		ResultSet rs = null;
		int checkFilterExist = 0 ;
		try{

			String sql = "SELECT COUNT(*) FROM OBJ_SMART_FILTER WHERE " +
					"OBJ_NAME = ? AND USER_ID = ? AND FILT_NAME = ? AND FORM_NO = ?";
			preStatement =  conn.prepareStatement(sql);
			preStatement.setString(1, objName);
			preStatement.setString(2, userId);
			preStatement.setString(3, filtName);
			preStatement.setString(4, formNo);
			rs = preStatement.executeQuery();
			while(rs.next())
			{
				checkFilterExist = rs.getInt(1);
			}
			rs.close();
			preStatement.close();
			preStatement = null ;
		}
		catch (SQLException ie) 
		{
			BaseLogger.log("0", null, null, "Exception : checkExistQuickFilter ==>"+ie);
			ie.printStackTrace();
			throw new ITMException(ie);
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception : checkExistQuickFilter ==>"+e);
			throw new ITMException(e);
		}
		return checkFilterExist;
	}

	/**
	 * Returns the next free position among this user's and user X's filters of the same type on
	 * the same form. With positions 1 and 3 present it returns 4. With none, MAX gives SQL NULL,
	 * getInt reads it as 0, and the result is 1.
	 */
	private int getMaxFiltPos(String objName, String userId, String filterType, String formNo, String transDB) throws ITMException {
		PreparedStatement statement = null;
		Connection conn = null;
		int filterPostion = 0;
		try
		{
			ConnDriver conDriver = new ConnDriver();
			conn = conDriver.getConnectDB(transDB);
			String sql = "SELECT MAX(FILT_POS) FROM OBJ_SMART_FILTER WHERE OBJ_NAME = ? "+
					"AND ( USER_ID = 'X' OR USER_ID = ? ) AND EXPR_TYPE = ? AND FORM_NO = ?";
			statement =  conn.prepareStatement(sql);
			statement.setString(1, objName);
			statement.setString(2, userId);
			statement.setString(3, filterType);
			statement.setString(4, formNo);
			// The result set is closed only on the normal path; the finally block closes the
			// statement and connection.
			ResultSet rs = statement.executeQuery();
			while(rs.next())
			{
				filterPostion = rs.getInt(1) + 1;
			}
			rs.close();
			statement.close();
			statement = null;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", null, null, "ITMException : getMaxFiltPos ==>");
			throw itme;
		}
		catch (SQLException ie) 
		{
			BaseLogger.log("0", null, null, "Exception : getMaxFiltPos ==>"+ie);
			ie.printStackTrace();
			throw new ITMException(ie);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : getMaxFiltPos ==>"+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					if(statement != null) { statement.close(); statement = null ;}
					conn.close();
					conn = null ;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return filterPostion;
	}

	/**
	 * Deletes the caller's filters by name on one form and returns the refreshed XML, or
	 * "xUserFilter" without deleting anything when a name is also owned by user X.
	 */
	@Override
	public String removeQuickFltrDtl(String objName, String userId, String filterTitle, String formNo, String transDB ) throws ITMException 
	{

		BaseLogger.log("2", null, null, "Inside removeQuickFltrDtl : "+objName+" ----- "+userId+" ----- "+filterTitle+" ------ "+formNo );
		Connection conn = null ;
		PreparedStatement removeFiltPstmt = null;
		String retnString = "";
		int delCount = 0;
		String[] filtConditionTiltle;

		try
		{
			ConnDriver conDriver = new ConnDriver();
			conn = conDriver.getConnectDB(transDB);
			conDriver = null;

			/**Method to check if also exist With  X
			 */	
			int checkXUser = checkXUserQuickFilter(objName,userId,filterTitle,conn);

			// Only a count of exactly 1 blocks; a count of 0 or of 2 or more lets the delete go
			// ahead.
			if(checkXUser!=1)
			{


				String removeFilterQuery= " delete from obj_smart_filter where obj_name = ? and user_id = ? and "+
						" filt_name = ? and form_no = ? ";   
				// A title containing ":" is treated as a list whose first element is skipped:
				// "Filter condition:T1:T2" splits into three parts, and only T1 and T2 are deleted
				// as filter names.
				if(filterTitle.contains(":"))
				{
					filtConditionTiltle = filterTitle.split(":");
					for(int i=1;i<(filtConditionTiltle.length);i++)
					{
						removeFiltPstmt = conn.prepareStatement(removeFilterQuery);
						removeFiltPstmt.setString(1, objName);
						removeFiltPstmt.setString(2, userId);
						removeFiltPstmt.setString(3, checkNull(filtConditionTiltle[i]));
						removeFiltPstmt.setString(4, formNo);
						delCount = delCount + removeFiltPstmt.executeUpdate();
					}
					// A single commit after the loop makes all the deletions of a condition list
					// take effect together; an error partway rolls back the ones already executed.
					conn.commit();
					removeFiltPstmt.close();
					BaseLogger.log("3", null, null,"Filter Removed from filter condition.............."+(delCount));

				}
				else
				{

					removeFiltPstmt = conn.prepareStatement(removeFilterQuery);
					removeFiltPstmt.setString(1, objName);
					removeFiltPstmt.setString(2, userId);
					removeFiltPstmt.setString(3, checkNull(filterTitle));
					removeFiltPstmt.setString(4, formNo);
					// A count of 0 is not treated as an error; the refreshed list is returned
					// either way.
					delCount = removeFiltPstmt.executeUpdate();
					conn.commit();
					removeFiltPstmt.close();
					BaseLogger.log("3", null, null,"Filter Removed..............."+delCount);
				}

				retnString = getQuickFltrDtl(objName, userId, transDB);
			}
			else if(checkXUser == 1)
			{
				BaseLogger.log("3", null, null,"xUserFilter..............."+checkXUser);
				retnString = "xUserFilter";
			}
		}
		catch (ITMException itmex)
		{
			BaseLogger.log("0", null, null, "ITMException : removeQuickFltrDtl :==>");
			throw itmex;
		}
		catch (SQLException ie) 
		{
			BaseLogger.log("0", null, null, "SQLException : removeQuickFltrDtl :==>"+ie);
			try
			{
				conn.rollback();
			}
			catch (Exception sqle) 
			{
				throw new ITMException(sqle);
			}
			ie.printStackTrace();
			throw new ITMException(ie);
		} 

		catch (Exception e) 
		{
			BaseLogger.log("0", null, null, "Exception :removeQuickFltrDtl :==>"+e);
			try
			{
				conn.rollback();
			}
			catch (Exception sqle) 
			{
				throw new ITMException(sqle);
			}
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					if(removeFiltPstmt != null) { removeFiltPstmt.close(); removeFiltPstmt = null ;}
					conn.close();
					conn = null ;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return retnString;
	}

	/**
	 * Counts rows named by filterTitle that belong to user X for this object. The query has no
	 * user or form condition beyond USER_ID = X, so X rows on any form count. For a ":" list each
	 * title after the first is checked in turn, and the result is the first count equal to 1, or
	 * otherwise the last title's count.
	 */
	private int checkXUserQuickFilter(String objName, String userId,
			String filterTitle,Connection conn) throws ITMException {
		PreparedStatement prepStatement = null;
		ResultSet rs = null;
		int checkXUser = 0;
		String[] filtConditionTiltle;
		try{

			String sql = " SELECT COUNT(*) FROM OBJ_SMART_FILTER WHERE UPPER(USER_ID) = 'X'"+
					" AND OBJ_NAME = ? AND  FILT_NAME = ? ";
			// The same split as in removeQuickFltrDtl, so both methods check and delete the same
			// names.
			if(filterTitle.contains(":"))
			{
				filtConditionTiltle = filterTitle.split(":");
				// stop at the first condition title that also belongs to user X
				titleLoop:
				for(int i = 1;i<(filtConditionTiltle.length);i++)
				{
					prepStatement =  conn.prepareStatement(sql);
					prepStatement.setString(1, objName);
					prepStatement.setString(2, checkNull(filtConditionTiltle[i]));
					rs = prepStatement.executeQuery();
					while(rs.next())
					{
						checkXUser = rs.getInt(1);
						BaseLogger.log("3", null, null,"checkXUser"+checkXUser);
						if(checkXUser == 1)
						{
							break titleLoop;	
						}
					}
				}
			}

			else{
				prepStatement =  conn.prepareStatement(sql);
				prepStatement.setString(1, objName);
				prepStatement.setString(2, filterTitle);
				rs = prepStatement.executeQuery();
				while(rs.next())
				{
					checkXUser = rs.getInt(1);
				}
			}
			// Only the last statement and result set are closed here; in the list case each
			// earlier iteration's objects are replaced without being closed.
			rs.close();
			prepStatement.close();
			prepStatement = null ;

		}catch (SQLException ie) 
		{
			BaseLogger.log("0", null, null, "Exception : checkXUserQuickFilter ==>"+ie);
			ie.printStackTrace();
			throw new ITMException(ie);
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception : checkXUserQuickFilter ==>"+e);
			throw new ITMException(e);
		}
		return checkXUser;
	}

	/**
	 * Saves the chosen option values into FILTER_VALUES of the caller's filter with this name and
	 * form. It returns "xUserFilter" when the name belongs to user X, and an empty string
	 * otherwise, whether or not a row matched.
	 */
	@Override
	public String updQuickFltrOptVals(String objName, String userId, String filterTitle, String formNo, String filterValues, String transDB) throws ITMException 
	{
		BaseLogger.log("2", null, null, "Inside updQuickFltrOptVals : "+objName+" ----- "+userId+" ----- "+filterTitle+" ------ "+formNo );
		Connection conn = null ;
		PreparedStatement updateFiltPstmt = null;
		String retnString = "";
		int updCount = 0;

		try
		{
			ConnDriver conDriver = new ConnDriver();
			conn = conDriver.getConnectDB(transDB);
			conDriver = null;

			/**Method to check if also exist With  X
			 */	
			int checkXUser = checkXUserQuickFilter(objName,userId,filterTitle,conn);

			if(checkXUser!=1)
			{

				// Unlike removal, the title is not split on ":", so a condition list is matched as
				// one literal name after trimming.
				String removeFilterQuery= " update obj_smart_filter set filter_values = ? where obj_name = ? and user_id = ? and "+
						" filt_name = ? and form_no = ? ";   
				updateFiltPstmt = conn.prepareStatement(removeFilterQuery);
				updateFiltPstmt.setString(1, filterValues);
				updateFiltPstmt.setString(2, objName);
				updateFiltPstmt.setString(3, userId);
				updateFiltPstmt.setString(4, checkNull(filterTitle));
				updateFiltPstmt.setString(5, formNo);
				updCount = updateFiltPstmt.executeUpdate();
				// The update is committed here; nothing is re-read, so the caller gets no
				// refreshed XML.
				conn.commit();
				updateFiltPstmt.close();
				BaseLogger.log("3", null, null,"Filter Updated..............."+updCount);

			}
			else if(checkXUser == 1)
			{
				BaseLogger.log("3", null, null,"xUserFilter..............."+checkXUser);
				retnString = "xUserFilter";
			}
		}
		catch (ITMException itmex)
		{
			BaseLogger.log("0", null, null, "ITMException : updQuickFltrOptVals :==>");
			throw itmex;
		}
		catch (SQLException ie) 
		{
			BaseLogger.log("0", null, null, "SQLException : updQuickFltrOptVals :==>"+ie);
			try
			{
				conn.rollback();
			}
			catch (Exception sqle) 
			{
				throw new ITMException(sqle);
			}
			ie.printStackTrace();
			throw new ITMException(ie);
		} 

		catch (Exception e) 
		{
			BaseLogger.log("0", null, null, "Exception :updQuickFltrOptVals :==>"+e);
			try
			{
				conn.rollback();
			}
			catch (Exception sqle) 
			{
				throw new ITMException(sqle);
			}
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					if(updateFiltPstmt != null) { updateFiltPstmt.close(); updateFiltPstmt = null ;}
					conn.close();
					conn = null ;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return retnString;
	}

}
