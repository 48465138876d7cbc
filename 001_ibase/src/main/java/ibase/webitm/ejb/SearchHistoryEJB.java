/*
 * Records each search a user makes and periodically rebuilds a ranked table of the past day's most
 * frequent searches per object and search context. saveSearchHistory inserts one timestamped row
 * into SEARCH_HISTORY on the caller's transaction database. saveSearchTop is reached through
 * schedule(String) or schedulePriority; it clears SEARCH_TOPS via deleteSearchTop, ranks the
 * grouped counts and batch-inserts them. getSearchTop reads at most ten of those strings back as
 * XML. Each method opens its own ConnDriver connection, commits and closes it in finally, so calls
 * share nothing but the two tables.
 */
package ibase.webitm.ejb;

import ibase.scheduler.ejb.BaseRegisteredEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.Stateless;

/**
 * Being stateless, the bean keeps no fields; every method builds its own ConnDriver and connection
 * and releases it before returning.
 */
@Stateless
public class SearchHistoryEJB extends BaseRegisteredEJB implements SearchHistoryRemote, SearchHistoryLocal {

    /**
     *
     * @param objName
     * @param userId
     * @param searchString
     * @param searchContext
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    @Override
    public String saveSearchHistory(String objName, String userId, String searchString,
            String searchContext, UserInfoBean userInfo) throws RemoteException, ITMException {
        // Returned only after the insert commits, as the fixed success XML; every failure is
        // rethrown as ITMException instead of yielding this empty value.
        String retString = "";
        Connection conn = null;
        ConnDriver mConnDriver = null;
        PreparedStatement mPstmt = null;
        String transDB = "";
        try {
            mConnDriver = new ConnDriver();
            // userInfo must not be null: it supplies the database name here and is passed to every
            // log call.
            transDB = userInfo.getTransDB();
            conn = mConnDriver.getConnectDB(transDB);
          
            
            /*Insert query into search_histoy table for each search */
            BaseLogger.log("3", userInfo, null, "Before insert into search_histoy...");
            String insertQry = "INSERT INTO SEARCH_HISTORY(OBJ_NAME,SEARCH_CONTEXT,USER_ID,SEARCH_STRING,DATE_TIME) VALUES(?, ?, ?, ?, ?)";
            mPstmt = conn.prepareStatement(insertQry);
            mPstmt.setString(1, objName);
            mPstmt.setString(2, searchContext);
            mPstmt.setString(3, userId);
            mPstmt.setString(4, searchString);
            // The timestamp comes from the application server clock, while saveSearchTop filters
            // with the database's CURRENT_DATE, so the one-day window depends on both clocks
            // agreeing.
            mPstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            // The affected-row count is used only in the log message.
            int noOfRows = mPstmt.executeUpdate();
            // The statement is closed and nulled before the commit so the finally block does not
            // close it a second time.
            mPstmt.close();
            mPstmt = null;
            // The commit comes before the success XML is built, so a commit failure reaches the
            // catch blocks and no success is returned.
            conn.commit();
            BaseLogger.log("3", userInfo, null, "Inserted new search into search_histoy sucessfully..." + noOfRows);
            retString = "<Root><Detail>Success</Detail></Root>";
        } catch (SQLException ie) {
            BaseLogger.log("0", userInfo, null, "SQLException :SearchHistoryEJB :saveSearchHistory:==>" + ie);
            ie.printStackTrace();
            throw new ITMException(ie);
        } catch (Exception e) {
            BaseLogger.log("0", userInfo, null, "Exception :SearchHistoryEJB :saveSearchHistory :==>" + e);
            e.printStackTrace();
            throw new ITMException(e);
        } finally {
            // The statement is closed before the connection; an error while closing is thrown as
            // ITMException and replaces any exception already leaving the try block.
            try {
                if (conn != null) {
                    if (mPstmt != null) {
                        mPstmt.close();
                        mPstmt = null;
                    }
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
                throw new ITMException(e);
            }
        }
        return retString;
    }

    /**
     *
     * @throws RemoteException
     * @throws ITMException
     */
    @Override
    public void saveSearchTop() throws RemoteException, ITMException {
        Connection conn = null;
        ConnDriver mConnDriver = null;
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement insertPstmt = null;
        try {
            mConnDriver = new ConnDriver();
            // The scheduled refresh has no UserInfoBean, so it connects by the fixed name
            // "Driver"; deleteSearchTop uses the same name.
            conn = mConnDriver.getConnectDB("Driver");
            // deleteSearchTop commits on its own connection before ranking starts, so clearing and
            // refilling are two separate transactions; if anything later in this method fails,
            // SEARCH_TOPS stays empty until the next successful run.
            deleteSearchTop();
          
            
            /*Written query to get the ranking based on search and it's count made during last one day */
            StringBuilder selectSearchHistoryQuery = new StringBuilder("");
            // MySQL is handled separately: the dense rank is the number of distinct counts greater
            // than or equal to the row's count, so no evaluation order is relied on.
            if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
                // Ties share a rank and ranks have no gaps: counts 9,9,5 yield ranks 1,1,2, as
                // DENSE_RANK in the other branch does.
                selectSearchHistoryQuery.append("SELECT SEARCH_CONTEXT, SEARCH_STRING, OBJ_NAME, (SELECT COUNT(DISTINCT c.COUNTSTRING)" +
                        " FROM (SELECT COUNT(SEARCH_STRING) \"COUNTSTRING\" FROM SEARCH_HISTORY WHERE DATE_TIME > (CURRENT_DATE-1)" +
                        " GROUP BY SEARCH_CONTEXT, OBJ_NAME, SEARCH_STRING) c WHERE c.COUNTSTRING >= t.COUNTSTRING) AS \"RANK\" ");
                selectSearchHistoryQuery.append(" FROM (SELECT COUNT(SEARCH_STRING) \"COUNTSTRING\", SEARCH_CONTEXT, SEARCH_STRING,OBJ_NAME " +
                        " FROM SEARCH_HISTORY  WHERE DATE_TIME > (CURRENT_DATE-1)" +
                        " GROUP BY SEARCH_CONTEXT, OBJ_NAME, SEARCH_STRING ORDER BY COUNTSTRING DESC) t ");
            } else {
                // Ranking spans all groups together, not each object or context: counts A/x=9,
                // B/y=7, A/z=5 give ranks 1, 2, 3, so object A holds ranks 1 and 3 in SEARCH_TOPS.
                selectSearchHistoryQuery.append("SELECT SEARCH_CONTEXT, SEARCH_STRING, OBJ_NAME, " +
                        "DENSE_RANK() OVER (ORDER BY COUNTSTRING DESC) \"RANK\"  FROM ");
                // The inner query yields one row per context, object and string, with the number
                // of times that string was searched in the window.
                selectSearchHistoryQuery.append(" (SELECT COUNT(SEARCH_STRING) \"COUNTSTRING\", SEARCH_CONTEXT, SEARCH_STRING,OBJ_NAME "
                        + " FROM SEARCH_HISTORY  WHERE DATE_TIME > (CURRENT_DATE-1)" +
                        " GROUP BY SEARCH_CONTEXT, OBJ_NAME, SEARCH_STRING) ");
            }
            BaseLogger.log("3", null, null, "saveSearchTop : selectQuery : " + selectSearchHistoryQuery.toString());
            stmt = conn.createStatement();
            // A plain Statement is used because the query takes no parameters.
            rs = stmt.executeQuery(selectSearchHistoryQuery.toString());
            
            
            /*Insert the ranked searches into search_tops table for each Object and Search context */
            String insertQry = "INSERT INTO SEARCH_TOPS(OBJ_NAME, SEARCH_CONTEXT, SEARCH_STRING, SEARCH_RANK) VALUES(?, ?, ?, ?)";
            insertPstmt = conn.prepareStatement(insertQry);
            // Every ranked row is added to one batch; an empty result leaves the batch empty and
            // SEARCH_TOPS empty.
            while (rs.next()) {
                insertPstmt.setString(1, rs.getString("OBJ_NAME"));
                insertPstmt.setString(2, rs.getString("SEARCH_CONTEXT"));
                insertPstmt.setString(3, rs.getString("SEARCH_STRING"));
                // RANK is read as text and parsed, which works whichever numeric type the driver
                // reports; text that is not an integer throws NumberFormatException, caught by the
                // generic catch.
                insertPstmt.setInt(4, Integer.parseInt(rs.getString("RANK")));
                insertPstmt.addBatch();
            }
            // The whole batch runs in one call, and the commit below is reached only if it
            // succeeds.
            insertPstmt.executeBatch();
            // Closing the Statement also closes its ResultSet under JDBC rules, which is why rs is
            // never closed directly.
            stmt.close();
            stmt = null;
            insertPstmt.close();
            insertPstmt = null;
            conn.commit();
            BaseLogger.log("3", null, null, "Inserted into search_tops sucessfully...");
        } catch (SQLException ie) {
            BaseLogger.log("0", null, null, "SQLException :SearchHistoryEJB :saveSearchTop:==>" + ie);
            ie.printStackTrace();
            throw new ITMException(ie);
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception :SearchHistoryEJB :saveSearchTop :==>" + e);
            e.printStackTrace();
            throw new ITMException(e);
        } finally {
            try {
                if (conn != null) {
                    // Both statements are closed before the connection; the nulling above prevents
                    // double closes after a successful run.
                    if (insertPstmt != null) {
                        insertPstmt.close();
                        insertPstmt = null;
                    }
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
                throw new ITMException(e);
            }
        }
    }
    
    /**
     *
     * @param objName
     * @param searchContext
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    @Override
    public String getSearchTop(String objName, String searchContext,
            UserInfoBean userInfo) throws RemoteException, ITMException {
        Connection conn = null;
        ConnDriver mConnDriver = null;
        PreparedStatement mPstmt = null;
        ResultSet rs = null;
        StringBuilder strBuild = new StringBuilder();
        try {
            // Caps the XML at ten search strings however many ranks are stored.
            int topRows = 10;
            mConnDriver = new ConnDriver();
            String transDB = userInfo.getTransDB();
            conn = mConnDriver.getConnectDB(transDB);
            
            /*Fetching search_string from search_tops table for particular OBJECT*/
            String selectQuery = "SELECT SEARCH_STRING FROM SEARCH_TOPS WHERE OBJ_NAME = ? AND SEARCH_CONTEXT = ? ORDER BY SEARCH_RANK";
            BaseLogger.log("3", userInfo, null, "saveSearchTop : selectQuery : " + selectQuery);
            mPstmt = conn.prepareStatement(selectQuery);
            mPstmt.setString(1, objName);
            mPstmt.setString(2, searchContext);
            BaseLogger.log("3", userInfo, null, "Before fetch data from search_top...");
            rs = mPstmt.executeQuery();
            strBuild.append("<Root>");
            // rs.next() is tested before the counter, so with topRows at 10 rows one to ten are
            // appended, and on the eleventh the counter reaches 0 and stops the loop; with no
            // matching rows the result is just an empty Root element.
            while(rs.next() && topRows-- > 0){
                // CDATA lets characters such as < and & in stored strings pass without escaping.
                strBuild.append("<SEARCH_STRING><![CDATA[").append(rs.getString("SEARCH_STRING")).append("]]></SEARCH_STRING>");
            }
            strBuild.append("</Root>");
            mPstmt.close();
            mPstmt = null;
            // The commit ends the read transaction before the connection is closed.
            conn.commit();
            BaseLogger.log("3", userInfo, null, "Fetched data from search_top sucessfully...");
        } catch (SQLException ie) {
            BaseLogger.log("0", userInfo, null, "SQLException :SearchHistoryEJB :getSearchTop:==>" + ie);
            ie.printStackTrace();
            throw new ITMException(ie);
        } catch (Exception e) {
            BaseLogger.log("0", userInfo, null, "Exception :SearchHistoryEJB :getSearchTop :==>" + e);
            e.printStackTrace();
            throw new ITMException(e);
        } finally {
            try {
                if (conn != null) {
                    if (mPstmt != null) {
                        mPstmt.close();
                        mPstmt = null;
                    }
                    conn.close();
                    conn = null;
                } 
            } catch (Exception e) {
                throw new ITMException(e);
            }
        }
        // Reached only when the query succeeded; the ResultSet was closed along with mPstmt.
        return strBuild.toString();
    }

     /**
     *
     * @throws RemoteException
     * @throws ITMException
     */
    public void deleteSearchTop() throws RemoteException, ITMException {
        Connection conn = null;
        ConnDriver mConnDriver = null;
        PreparedStatement mPstmt = null;
        try {
            mConnDriver = new ConnDriver();
            conn = mConnDriver.getConnectDB("Driver");
            
            /*Delete previous data from search_tops table*/
            String deleteQuery = "DELETE FROM SEARCH_TOPS";
            BaseLogger.log("3", null, null, "Before delete of from search_top...");
            mPstmt = conn.prepareStatement(deleteQuery);
            mPstmt.executeUpdate();
            mPstmt.close();
            mPstmt = null;
            conn.commit();
            BaseLogger.log("3", null, null, "Deleted data of search_top sucessfully...");
        } catch (SQLException ie) {
            BaseLogger.log("0", null, null, "SQLException :SearchHistoryEJB :deleteSearchTop:==>" + ie);
            ie.printStackTrace();
            throw new ITMException(ie);
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception :SearchHistoryEJB :deleteSearchTop :==>" + e);
            e.printStackTrace();
            throw new ITMException(e);
        } finally {
            try {
                if (conn != null) {
                    if (mPstmt != null) {
                        mPstmt.close();
                        mPstmt = null;
                    }
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
                throw new ITMException(e);
            }
        }
    }
    
    /**
     *This method is to schedule the task to refresh the top searches as required by IBase schedule GUI 
     * @param wrkflwPriority
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
     @Override
    public String schedulePriority(String wrkflwPriority) throws RemoteException, ITMException {
        // The priority argument is ignored; this runs the same refresh as schedule(String) and
        // always returns an empty string.
        return schedule("");
    }

     /**
     *This is the overridden schedule method as required by IBase schedule GUI 
     * @param map
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    @Override
    public String schedule(HashMap map) throws RemoteException, ITMException {
        // Returns an empty string without refreshing; only the String overload triggers
        // saveSearchTop.
        return "";
    }
    
    /**
     *This is the overridden schedule method as required by IBase schedule GUI 
     * Refreshes the top searches
     * @param scheduleParamXML
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    @Override
    public String schedule(String scheduleParamXML) throws RemoteException, ITMException {
        // scheduleParamXML is ignored; any failure in the refresh propagates to the scheduler as
        // ITMException.
        saveSearchTop();
        return "";
    }
}
