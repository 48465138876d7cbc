package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import javax.ejb.Stateless;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote {

    /**
     * This method insert new schedule into table
     * @param newScheduleDom
     * @param userInfo
     */
    private void insertNewSchedule(Document newScheduleDom,UserInfoBean userInfo) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sqlQuery = "";

        try
        {
            String schId = null;
            String schName = null;
            String schStartDate = null;
            String schStartTime = null;
            String schLastSchFireOn = null;
            String schInterval = null;
            String schStatus = null;

            String appServerIP = getAppServerIPAddr();
            BaseLogger.log("3",null,null,"appServerIP =[ " + appServerIP + "]");
            // With no SCHEDULE element, item(0) is null and the next line throws; the catch below
            // absorbs it.
            Node newScheduleNode = newScheduleDom.getElementsByTagName("SCHEDULE").item(0);
            schId = newScheduleNode.getAttributes().getNamedItem("id").getNodeValue();
            NodeList schldNodePropList = newScheduleNode.getChildNodes();
            int noOfSchldProp = schldNodePropList.getLength();
            for(int schldCtr = 0;schldCtr < noOfSchldProp;schldCtr++)
            {
                Node schldPropNode = schldNodePropList.item(schldCtr);
                // Empty elements and whitespace text nodes have no first child, so they are
                // skipped and leave their field null.
                if(schldPropNode != null && schldPropNode.getFirstChild() != null)
                {
                    String schldPropName = schldPropNode.getNodeName();
                    if("NAME".equals(schldPropName))
                        schName = schldPropNode.getFirstChild().getNodeValue();
                    else if("START_DATE".equals(schldPropName))
                {
                    schStartDate = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"Schedule start Date:" + schStartDate);
                }
                else
                    if("START_TIME".equals(schldPropName))
                {
                    schStartTime = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"Schedule StartTime:" + schStartTime);
                }
                else
                    if("LAST_SCH_FIRE_ON".equals(schldPropName))
                {
                    schLastSchFireOn = checkNull(schldPropNode.getFirstChild().getNodeValue());
                    BaseLogger.log("3",null,null,"schLastSchFireOn::" + schLastSchFireOn);
                }
                else
                    if("NEXT_DUE_DATE".equals(schldPropName))
                    schLastSchFireOn = "0";
                else
                    if("INTERVAL".equals(schldPropName))
                {
                    schInterval = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"schInterval ::" + schInterval);
                }
                else
                    if("STATUS".equals(schldPropName))
                {
                    schStatus = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"schStatus::" + schStatus);
                }
            }
        }

        // Create connection object
        ConnDriver mConnDriver = new ConnDriver();
        String transDB = "Driver";

        conn = mConnDriver.getConnectDB(transDB);

        String strDateformat = getDate(schStartDate);
        BaseLogger.log("3",null,null,"STARTDATEFORMAT:::" + strDateformat);

        BaseLogger.log("3",null,null,"schLastSchFireOn::"+schLastSchFireOn);
        // Throws NumberFormatException when neither tag was present (value still null) or the text
        // is not a whole number. The catch below swallows it, so no row is inserted and the caller
        // is not told.
        long lastFiredOn=Long.valueOf(schLastSchFireOn);
        BaseLogger.log("3",null,null,"lastFiredOn::"+lastFiredOn);
        // The value is read as milliseconds since the epoch, so "0" stores the epoch start as
        // LAST_FIRED_DATE.
        Timestamp st=new Timestamp(lastFiredOn);
        BaseLogger.log("3",null,null,"Last Fired Date & time"+st);

        BaseLogger.log("3",null,null,"TIMESTAMP:[" + strDateformat +" "+schStartTime + ":00" + "]");

        // LAST_FIRED_DATE holds the last fired time as a date
        sqlQuery = "INSERT INTO SCHEDULES (SCHEDULE_ID,DESCR,SCHEDULE_TYPE,LAST_FIRED_ON,REP_FREQ,START_DATE,"+
        "END_DATE,LAST_FIRED_DATE,NEXT_DUE_DATE,APP_SERVER_IP) VALUES(?,?,?,?,?,?,?,?,?,?)";
        pstmt = conn.prepareStatement(sqlQuery);
        pstmt.setString(1,schId);
        pstmt.setString(2,schName);
        pstmt.setString(3,schStatus);
        // LAST_FIRED_ON is kept as the millisecond count in text form, alongside the same instant
        // as a timestamp in LAST_FIRED_DATE.
        pstmt.setString(4,schLastSchFireOn);
        pstmt.setString(5,schInterval);
        // Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss", so START_TIME is expected as hours and
        // minutes only. For example, "09:30" becomes "09:30:00". Any other shape throws
        // IllegalArgumentException, which is swallowed below.
        pstmt.setTimestamp(6,Timestamp.valueOf(strDateformat + " " + schStartTime + ":00"));
        // END_DATE gets the same value as START_DATE.
        pstmt.setTimestamp(7,Timestamp.valueOf(strDateformat + " " + schStartTime + ":00"));
        pstmt.setTimestamp(8,st);
        // NEXT_DUE_DATE is left empty
        pstmt.setTimestamp(9,null);
        pstmt.setString(10,appServerIP);
        int result = pstmt.executeUpdate();

        if(result < 1)
            BaseLogger.log("3",null,null,"Scheduler Table NOT Updated :" + result);
        BaseLogger.log("3",null,null,"Scheduler  Info Inserted Successfully :" + result);

        if(pstmt != null)
        {
            pstmt.close();
            pstmt = null;
        }

        // Commit comes only after the insert has run. Every exception is caught here, so the
        // caller never sees a failure.
        conn.commit();
    }
    catch(Exception e)
    {
        e.printStackTrace();
        BaseLogger.log("0",null,null,"SQL insert==>\n" + sqlQuery);
        BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :insertNewSchedule :==>\n" + e);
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
            if(conn != null)
            {
                conn.close();
                conn = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }// finally for clean up
}//insertNewSchedule


    /**
     * Updates the SCHEDULES row from the given schedule XML.
     * @param scheduleId
     * @param schXmlStr
     */
    @Override
    public void updateScheduleToDB(String scheduleId,String schXmlStr)
    {
        // Delegates with no user info.
        updateScheduleToDB(scheduleId,schXmlStr,null);
    }

    @Override
    public void updateScheduleToDB(String scheduleId,String schXmlStr,UserInfoBean userInfo)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            String schId = null;
            String schName = null;
            String schStartDate = null;
            String schStartTime = null;
            String schLastSchFireOn = null;
            String schNextDueDate = null;
            String schInterval = null;
            String schStatus = null;

            // The XML is routed through ScheduleModel and parsed again from its string form, so
            // the fields read below are those ScheduleModel emits.
            ScheduleModel schModel = new ScheduleModel(schXmlStr);

            E12GenericUtility generic=new E12GenericUtility();
            Document scheduledDom=generic.parseString(schModel.toString());

            Node scheduledNode = scheduledDom.getElementsByTagName("SCHEDULE").item(0);
            // A missing "id" attribute throws NullPointerException, which is logged and swallowed.
            schId = scheduledNode.getAttributes().getNamedItem("id").getNodeValue();

            NodeList schldNodePropList = scheduledNode.getChildNodes();
            int noOfSchldProp = schldNodePropList.getLength();

            for(int schldCtr = 0;schldCtr < noOfSchldProp;schldCtr++)
            {
                Node schldPropNode = schldNodePropList.item(schldCtr);
                if(schldPropNode != null && schldPropNode.getFirstChild() != null)
                {
                    String schldPropName = schldPropNode.getNodeName();
                    if("NAME".equals(schldPropName))
                        schName = schldPropNode.getFirstChild().getNodeValue();
                    else if("START_DATE".equals(schldPropName))
                    schStartDate = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("START_TIME".equals(schldPropName))
                    schStartTime = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("LAST_SCH_FIRE_ON".equals(schldPropName))
                    schLastSchFireOn = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("NEXT_DUE_DATE".equals(schldPropName))
                    schNextDueDate = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("INTERVAL".equals(schldPropName))
                    schInterval = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("STATUS".equals(schldPropName))
                    schStatus = schldPropNode.getFirstChild().getNodeValue();
                }
            }// For loop till ScheduleNodePropLength

            // Here the last fired time and next due date are parsed but not written, because
            // LAST_FIRED_ON is forced to "0" below.
            String strDateformat = getDate(schStartDate);
            BaseLogger.log("3",null,null,"NAME:[" + schName + "],ID[" + schId + "],sysDate[" + schStartDate + "],StartTime[" + schStartTime + "],LAST_SCH_FIRE_ON["+ schLastSchFireOn + "],INTERVAL[" + schInterval + "],STATUS[" + schStatus + "]");

            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            String transDB = "Driver";

            conn = mConnDriver.getConnectDB(transDB);

            pstmt = conn.prepareStatement(
                "UPDATE SCHEDULES SET SCHEDULE_TYPE=?,REP_FREQ=?,START_DATE=?,LAST_FIRED_ON=? WHERE SCHEDULE_ID=?");
            pstmt.setString(1,schStatus);
            pstmt.setString(2,schInterval);
            pstmt.setTimestamp(3,Timestamp.valueOf(strDateformat + " " + schStartTime + ":00"));
            // Reset last fired on to zero whenever the schedule is saved
            pstmt.setString(4,"0");
            pstmt.setString(5,schId);
            int result = pstmt.executeUpdate();
            // Zero rows means no row has this SCHEDULE_ID, so the schedule falls through to the
            // insert path.
            if(result >= 1)
                BaseLogger.log("3",null,null,"Schedule Table Updated Successfully");
            else
            {
                BaseLogger.log("3",null,null,"Schedule Table NOT Updated ");
                // No row was updated, so the schedule is missing from the table: insert it
                insertNewSchedule(scheduledDom);
            }
            if(pstmt != null)
            {
                pstmt.close();
                pstmt = null;
            }
            if(conn != null)
            {
                // Commits only the UPDATE done on this connection.
                conn.commit();
                conn.close();
                conn = null;
            }
    }
    catch(Exception e)
    {
        e.printStackTrace();
        BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :updateScheduleToDB :==>\n" + e);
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

            if(conn != null)
            {
                conn.close();
                conn = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }// finally for clean up
}

/**
 * This is used to change STATUS of schedule present in SCHEDULE table which
 * later is used to Resume, Delete, suspend an schedule
 * @param scheduleId
 * @param status
 */
private boolean updateStatusToDB(String scheduleId,String status,Connection conn)
{
    // Delegates with no user info. When conn is null, a connection of its own is opened.
    return updateStatusToDB(scheduleId,status,conn,null);
}

private boolean updateStatusToDB(String scheduleId,String status,Connection conn,UserInfoBean userInfo)
{
    BaseLogger.log("2",null,null,"--Sachin In updateStatusToDB--[" + scheduleId + "]--status[" + status + "]");
    PreparedStatement pstmt = null;

    boolean isUpdated = false;
    // True means the caller supplied the connection and owns its commit, rollback and close.
    boolean isRemoteConn = true;

    boolean isError = false;

    try
    {
        // Open an own connection only when none was passed in
        if(conn == null)
        {
            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            String transDB = "Driver";

            conn = mConnDriver.getConnectDB(transDB);

            isRemoteConn = false;
        }
        String sql = "UPDATE SCHEDULES SET SCHEDULE_TYPE=? WHERE SCHEDULE_ID=?";
        // Status "C", in any case, also clears NEXT_DUE_DATE.
        if("C".equalsIgnoreCase(status))
            sql = "UPDATE SCHEDULES SET SCHEDULE_TYPE=?, NEXT_DUE_DATE = NULL WHERE SCHEDULE_ID=?";

        pstmt = conn.prepareStatement(sql);
        pstmt.setString(1,status);
        pstmt.setString(2,scheduleId);
        int result = pstmt.executeUpdate();
        // Only exactly one matching row counts as updated; zero rows or several rows both return
        // false.
        if(result == 1)
            isUpdated = true;

        if(pstmt != null)
        {
            pstmt.close();
            pstmt = null;
        }
    }
    catch(Exception e)
    {
        isError = true;
        e.printStackTrace();
        BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :updateStatusToDB :==>\n" + e);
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

            // A caller's connection is left open and uncommitted. A connection opened here is
            // rolled back on error, committed otherwise, and then closed.
            if(conn != null && !isRemoteConn)
            {
                if(isError)
                    conn.rollback();
                else
                    conn.commit();

                conn.close();
                conn = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }// finally for clean up

    // Returns false both when no single row matched and when an exception occurred.
    return isUpdated;
}


    /**
     * Sets the last fired time of the schedule: the current time the first time,
     * otherwise the stored time advanced by the interval.
     * @param scheduleId
     * @param schInterval
     */
    private void updateLastFiredOnToDB(String scheduleId,Long schInterval)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // The starting 0 is used only when a row is found, because isPresent guards the update.
        long lastFiredOn = 0;
        boolean isPresent = false;

        try
        {
            String sqlQuery = "";
            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            conn = mConnDriver.getConnectDB("Driver");

            pstmt = conn.prepareStatement("SELECT LAST_FIRED_ON FROM SCHEDULES WHERE SCHEDULE_ID=?");
            pstmt.setString(1,scheduleId);

            rs = pstmt.executeQuery();
            if(rs.next())
            {
                // A null or non-numeric LAST_FIRED_ON throws here. The exception is logged and
                // nothing is updated.
                lastFiredOn = Long.parseLong(rs.getString("LAST_FIRED_ON"));
                isPresent = true;
            }

            if(rs != null)
            {
                rs.close();
                rs = null;
            }

            if(pstmt != null)
            {
                pstmt.close();
                pstmt = null;
            }

            if(isPresent)
            {
                // A stored value of 0 means never fired, so the current time is used rather than
                // adding the interval.
                boolean isFirstTime = (String.valueOf(lastFiredOn).equalsIgnoreCase("0") ? true : false);
                if(isFirstTime)
                {
                    // The current time in milliseconds, as text, to match how LAST_FIRED_ON is
                    // stored.
                    String currDate = new Timestamp(System.currentTimeMillis()).getTime() + "";
                    long lastFiredOnSch=Long.valueOf(currDate);
                    Timestamp st=new Timestamp(lastFiredOnSch);
                    sqlQuery = "UPDATE SCHEDULES SET LAST_FIRED_ON = ? , LAST_FIRED_DATE=? WHERE SCHEDULE_ID = ?";
                    pstmt = conn.prepareStatement(sqlQuery);
                    pstmt.setString(1,currDate);
                    pstmt.setTimestamp(2,st);
                    pstmt.setString(3,scheduleId);
                    BaseLogger.log("3",null,null,"updateLastFiredOnToDB : - [Setting the last fired time with Current Date for scheduler [ " + scheduleId + " ] on "
                        + "  [ " + new Date(Long.parseLong(currDate)) + " ]" + "]");
                }
                else
                {
                    // Advance the last fired time by the interval
                    Long lastFiredOnL=lastFiredOn + schInterval;
                    String lastFiredOnStr=lastFiredOnL.toString();
                    Timestamp st=new Timestamp(lastFiredOnL);
                    sqlQuery = "UPDATE SCHEDULES SET LAST_FIRED_ON = ? , LAST_FIRED_DATE=? WHERE SCHEDULE_ID = ?";
                    pstmt = conn.prepareStatement(sqlQuery);
                    pstmt.setString(1,lastFiredOnStr);
                    pstmt.setTimestamp(2,st);
                    pstmt.setString(3,scheduleId);
                }
                BaseLogger.log("3",null,null,"LAST FIRED ON QUERY =[" + sqlQuery + "]");
                int result = pstmt.executeUpdate();
                if(result >= 1)
                    BaseLogger.log("3",null,null,"Schedule Last Fired On Updated Successfully");
                else
                    BaseLogger.log("3",null,null,"Schedule last Fired On NOT Updated ");

                pstmt.close();
                pstmt = null;
                // Commits on this connection; the ResultSet and the first statement are already
                // closed.
                conn.commit();

            }
            else
            {
                // An absent row is only logged; no row is created here.
                BaseLogger.log("3",null,null,"schedule ID of " + scheduleId + " entry not present in schedules table");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :updateLastFiredOnToDB :==>\n" + e);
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

                if(conn != null)
                {
                    conn.close();
                    conn = null;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }// finally for clean up
    }//updateLastFiredOnToDB


    private void deleteScheduleFromDB(String scheduleId)
    {
        // Delegates with no user info.
        deleteScheduleFromDB(scheduleId,null);
    }
    /**
     * Delete the Schedule from the SCHEDULES and SCHEDULES_INFO tables.
     *
     * @param scheduleId
     */
    private void deleteScheduleFromDB(String scheduleId,UserInfoBean userInfo)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            String transDB = "Driver";

            conn = mConnDriver.getConnectDB(transDB);


            pstmt = conn.prepareStatement("DELETE FROM SCHEDULES WHERE SCHEDULE_ID=?");
            pstmt.setString(1,scheduleId);

            int result = pstmt.executeUpdate();

            if(result >= 1)
                BaseLogger.log("3",null,null,"Schedule DELETED Updated Successfully");
            else
                BaseLogger.log("3",null,null,"Schedule NOT DELETED ");

            pstmt.close();
            pstmt = null;

            // Runs even when no SCHEDULES row was deleted, so orphan SCHEDULES_INFO rows for the
            // id are still removed.
            pstmt = conn.prepareStatement("DELETE FROM SCHEDULES_INFO WHERE SCHEDULE_ID=?");
            pstmt.setString(1,scheduleId);

            int resultSchInfo = pstmt.executeUpdate();
            if(resultSchInfo >= 1)
                BaseLogger.log("3",null,null,"Schedules_info DELETED Successfully");
            else
                BaseLogger.log("3",null,null,"Schedules_info NOT DELETED");

            // Both deletes are committed together. An exception before this point skips the
            // commit, and the connection is then closed.
            conn.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :deleteScheduleToDB :==>\n" + e);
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

                if(conn != null)
                {
                    conn.close();
                    conn = null;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }// finally for clean up

    }// deleteSchedulFromDB
}
