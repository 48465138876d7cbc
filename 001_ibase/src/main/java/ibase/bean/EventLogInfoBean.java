package ibase.bean;

import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserActivityLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Construct it with a user code for every method that reads the userCode field. The no-argument
 * constructor leaves that field null, so getUserActivityLog() then returns only the empty
 * ACTIVITIES element.
 */
public class EventLogInfoBean
{
    /**
     * Supplies object titles, icon paths and event descriptions, and records events for setLog and
     * updateLog. It is created in the constructor and stays null if that fails.
     */
    public UserEventLogEJB userEventEJB;

    /**
     * Key into UserEventLogEJB.eventActivityMap for the instance lookups, the USER_CODE written
     * into rendered XML, and the prefix of the log file name in write.
     */
    private String userCode = null;

    /**
     * Editor keys picked for pruning by removeEditorActivity, which replaces the list with a new
     * one on each call. While it is non-null, getObjectActivityLog also appends every key it
     * renders, so the list can hold duplicates; only contains checks read it.
     */
    private ArrayList<String> editorIDAndActionList = null;

    /**
     * Set by listAllAttributes from the last OBJ_NAME attribute it sees, and read by write for its
     * COMPL_ACTION lookup. Methods with a local or parameter named objName shadow this field.
     */
    private String objName = "";

    /**
     * Set by listAllAttributes when it meets an ACTION attribute, either from
     * UserEventLogEJB.eventActionMap or as VIEW when that map has no entry. write and
     * writeCompleteActivityLog compare it with the COMPL_ACTION list.
     */
    private String activityDescr = "";

    /**
     * Joins session id and object name in the keys of each user's map. It is five characters long,
     * which is why object names are cut out with indexOf(SEPARATOR) + 5: for key S1~SEP~ORDER the
     * index is 2, so substring(7) gives ORDER and substring(0, 2) gives S1.
     */
    final String SEPARATOR = "~SEP~";

    /**
     * Single-entry cache of the object details for objDetailObjName. getObjDetails refills it
     * whenever another object is asked for or the map is null or empty.
     */
    private HashMap<String, String> objDetailMap = new HashMap<String, String>();

    private String objDetailObjName = null;

    /**
     * Cache of USERS.NAME by user code for getUserName. An entry holds an empty name when no row
     * matched, and entries are never removed while this bean lives.
     */
    private HashMap<String, String> userNameMap = new HashMap<String, String>();

    /**
     * Cache of USERS.SITE_CODE__DEF by user code for getSiteCode. A lookup that throws is not
     * stored, so it is tried again on the next call.
     */
    private HashMap<String, String> userSiteMap = new HashMap<String, String>();

    /**
     * Cache of USERS.TRANS_DB by user code for getTransDB, filled the same way as userSiteMap.
     */
    private HashMap<String, String> userTransDBMap = new HashMap<String, String>();

    /**
     * Creates the EJB directly with new. If that throws, the error is logged and userEventEJB
     * stays null, and only setLog and updateLog check for that case.
     */
    public EventLogInfoBean() {
        try {
            if (userEventEJB == null) {
                userEventEJB = new UserEventLogEJB();
            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Excepton 2: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs the default constructor first so the EJB exists, then sets the user code that the map
     * lookups key on.
     */
    public EventLogInfoBean(String userCode) {
        this();
        this.userCode = userCode;
    }

    /**
     * Returns all object activity of this bean's user wrapped in ACTIVITIES. With no user code, no
     * global map or no entry for the user, the result is just the empty ACTIVITIES element.
     */
    public String getUserActivityLog() throws ITMException {
        StringBuffer retStringBuff = new StringBuffer("<ACTIVITIES>");

        if (userCode != null) {
            retStringBuff.append(getUserActivityLog(userCode));
        }
        retStringBuff.append("</ACTIVITIES>");
        return retStringBuff.toString();
    }

    /**
     * Renders one ACTIVITY element holding an OBJECT_ACTIVITY for each session and object key of
     * the user, in the map's insertion order. The parameter shadows the field, but
     * getObjectActivityLog reads the field for the title lookup, so both must name the same user;
     * the only caller passes the field.
     */
    private String getUserActivityLog(String userCode) throws ITMException {
        StringBuffer retStringBuff = new StringBuffer();
        LinkedHashMap userEventLogMap = null;

        if (UserEventLogEJB.eventActivityMap != null) {
            userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);

            if (userEventLogMap != null) {
                retStringBuff.append("<ACTIVITY USER_CODE='" + userCode + "'>");

                Iterator itr = userEventLogMap.keySet().iterator();
                while (itr.hasNext()) {
                    retStringBuff.append(getObjectActivityLog(userEventLogMap, (String) itr.next()));
                }
                retStringBuff.append("</ACTIVITY>");
            }
        }
        return retStringBuff.toString();
    }

    /**
     * Renders the activity of a single object in a single session by rebuilding the key sessionId
     * + SEPARATOR + objName. writeLogToFile uses it when no editor key is given.
     */
    public String getUserActivityLog(String objName, String sessionId) throws ITMException {
        StringBuffer retStringBuff = new StringBuffer("<ACTIVITIES>");
        LinkedHashMap userEventLogMap = null;

        if (UserEventLogEJB.eventActivityMap != null) {
            userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);
            if (userEventLogMap != null) {
                retStringBuff.append("<ACTIVITY USER_CODE='" + userCode + "'>");
                retStringBuff.append(getObjectActivityLog(userEventLogMap, sessionId + SEPARATOR + objName));
                retStringBuff.append("</ACTIVITY>");
            }
        }
        retStringBuff.append("</ACTIVITIES>");
        return retStringBuff.toString();
    }

    // Only the given editor id and action
    public String getUserActivityLog(String objName, String sessionId, String editorIdAndAction, String transDB) throws ITMException {
        // The editor key is matched exactly, with case, by the four-argument getObjectActivityLog.
        // transDB is passed down for the title, icon and event descriptions, and a blank value
        // makes getEditorActivity look the database up from USERS.
        StringBuffer retStringBuff = new StringBuffer("<ACTIVITIES>");
        LinkedHashMap userEventLogMap = null;

        if (UserEventLogEJB.eventActivityMap != null) {
            userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);
            if (userEventLogMap != null) {
                retStringBuff.append("<ACTIVITY USER_CODE='" + userCode + "'>");
                retStringBuff.append(getObjectActivityLog(userEventLogMap, sessionId + SEPARATOR + objName, editorIdAndAction, transDB));
                retStringBuff.append("</ACTIVITY>");
            }
        }
        retStringBuff.append("</ACTIVITIES>");
        return retStringBuff.toString();

    }

    /**
     * Matches param against one part of each key, ignoring case: the object name when
     * isObjectSelected is true, otherwise the session id. For key S1~SEP~ORDER, param order with
     * true matches ORDER and param s1 with false matches S1. Each matching key is rendered with
     * all of its editors.
     */
    public String getUserActivityLog(String param, boolean isObjectSelected) throws ITMException {
        StringBuffer retStringBuff = new StringBuffer("<ACTIVITIES>");
        LinkedHashMap userEventLogMap = null;

        if (UserEventLogEJB.eventActivityMap != null) {
            userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);
            if (userEventLogMap != null) {
                retStringBuff.append("<ACTIVITY USER_CODE='" + userCode + "'>");

                Iterator itr = userEventLogMap.keySet().iterator();
                while (itr.hasNext()) {
                    String keyValue = (String) itr.next();
                    String tempKeyValue = keyValue;
                    String objName = keyValue.substring(keyValue.indexOf(SEPARATOR) + 5, keyValue.length());
                    String sessionId = keyValue.substring(0, keyValue.indexOf(SEPARATOR));
                    boolean isExist = false;
                    if (isObjectSelected) {
                        tempKeyValue = tempKeyValue.substring(tempKeyValue.indexOf(SEPARATOR) + 5, tempKeyValue.length());
                    } else {
                        tempKeyValue = tempKeyValue.substring(0, tempKeyValue.indexOf(SEPARATOR));
                    }

                    isExist = tempKeyValue.equalsIgnoreCase(param);
                    if (isExist) {
                        // The key rebuilt from the session part and the object part equals
                        // keyValue itself, so this lookup always finds the entry being iterated.
                        retStringBuff.append(getObjectActivityLog(userEventLogMap, sessionId + SEPARATOR + objName));
                    }
                }
                retStringBuff.append("</ACTIVITY>");
            }
        }
        retStringBuff.append("</ACTIVITIES>");
        return retStringBuff.toString();
    }

    /**
     * Builds one OBJECT_ACTIVITY for the key paramValue, but only with the editor whose key, with
     * null mapped to empty, equals editorIdAndAction exactly. Title and icon come from the EJB for
     * transDB; a lookup that throws is only logged and leaves TITLE or ICON_PATH empty.
     */
    private String getObjectActivityLog(LinkedHashMap userEventLogMap, String paramValue, String editorIdAndAction, String transDB) throws ITMException {
        LinkedHashMap objectActivityMap = (LinkedHashMap) userEventLogMap.get(paramValue);
        String descrResult = "";
        String iconPath = "";
        String objName = paramValue.substring(paramValue.indexOf(SEPARATOR) + 5);
        String sessionId = paramValue.substring(0, paramValue.indexOf(SEPARATOR));
        try {
            descrResult = userEventEJB.getObjNameDescr(objName, transDB, null);
            iconPath = userEventEJB.getobjIconPath(objName, transDB, null);
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "EventLogInfoBean.getUserActivityLog() :: " + e);
        }
        StringBuffer retStringBuff = new StringBuffer("<OBJECT_ACTIVITY OBJ_NAME='" + objName + "' SESSION_ID='" + sessionId + "' TITLE='" + descrResult + "' ICON_PATH='" + iconPath + "'>");
        Iterator itr = objectActivityMap.keySet().iterator();
        while (itr.hasNext()) {
            String keyValue = E12GenericUtility.checkNull((String) itr.next());
            // action stays empty here, so the EDITOR_ACTIVITY gets ACTION=''; write needs only
            // that the attribute exists, because its presence makes listAllAttributes open
            // ACTIVITY_ACTION.
            String action = "";
            String editorId = keyValue;
            if (keyValue.equals(editorIdAndAction)) {
                // Records the rendered key when removeEditorActivity has set up the list;
                // otherwise nothing is collected.
                if (editorIDAndActionList != null)
                    editorIDAndActionList.add(keyValue);
                retStringBuff.append(getEditorActivity(objectActivityMap, editorId, action, transDB));
            }
        }
        retStringBuff.append("</OBJECT_ACTIVITY>");
        return retStringBuff.toString();
    }

    /**
     * Works like the filtered overload but renders every editor of the object and looks up title
     * and icon by this bean's user code instead of a database name. Passing null as transDB makes
     * getEditorActivity resolve the database itself.
     */
    private String getObjectActivityLog(LinkedHashMap userEventLogMap, String paramValue) throws ITMException {
        LinkedHashMap objectActivityMap = (LinkedHashMap) userEventLogMap.get(paramValue);
        String descrResult = "";
        String iconPath = "";
        String objName = paramValue.substring(paramValue.indexOf(SEPARATOR) + 5);
        String sessionId = paramValue.substring(0, paramValue.indexOf(SEPARATOR));
        try {
            descrResult = userEventEJB.getObjNameDescr(objName, null, userCode);
            iconPath = userEventEJB.getobjIconPath(objName, null, userCode);
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "EventLogInfoBean.getUserActivityLog() :: " + e);
        }
        StringBuffer retStringBuff = new StringBuffer("<OBJECT_ACTIVITY OBJ_NAME='" + objName + "' SESSION_ID='" + sessionId + "' TITLE='" + descrResult + "' ICON_PATH='" + iconPath + "'>");
        Iterator itr = objectActivityMap.keySet().iterator();
        while (itr.hasNext()) {
            String keyValue = (String) itr.next();
            String action = "";
            String editorId = keyValue;
            if (editorIDAndActionList != null)
                editorIDAndActionList.add(keyValue);
            retStringBuff.append(getEditorActivity(objectActivityMap, editorId, action, null));
        }
        retStringBuff.append("</OBJECT_ACTIVITY>");
        return retStringBuff.toString();
    }

    /**
     * Returns the events of one editor of one object wrapped in ROOT. Any missing level of the map
     * gives an empty ROOT element, and action only fills the ACTION attribute.
     */
    public String getEventActivityLog(String objName, String sessionId, String editorId, String action, String transDB) throws ITMException {
        StringBuffer retStringBuffer = new StringBuffer("<ROOT>");

        LinkedHashMap userEventLogMap = null;
        if (UserEventLogEJB.eventActivityMap != null) {
            userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);

            if (userEventLogMap != null) {
                LinkedHashMap objectMap = (LinkedHashMap) userEventLogMap.get(sessionId + SEPARATOR + objName);
                if (objectMap != null) {
                    retStringBuffer.append(getEditorActivity(objectMap, editorId, action, transDB));
                }
            }
        }
        retStringBuffer.append("</ROOT>");

        BaseLogger.log("2", null, null, "return string ....[" + retStringBuffer.toString() + "]");

        return retStringBuffer.toString();
    }

    /**
     * Renders one EDITOR_ACTIVITY from the row list stored under editorId, first resolving transDB
     * from USERS.TRANS_DB for the bean's user when it is blank. Each shown row becomes an
     * EVENT_ACTIVITY whose id is its 1-based position in the whole list, so skipped rows leave
     * gaps: with rows 0 and 2 shown, the ids are 1 and 3.
     */
    private String getEditorActivity(LinkedHashMap objectActivityMap, String editorId, String action, String transDB) throws ITMException {
        StringBuffer eventDetails = new StringBuffer();

        LinkedList editorActivityList = (LinkedList) objectActivityMap.get(editorId);
        try {
            if (transDB == null || transDB.trim().length() == 0) {
                DBAccessEJB dbAccessEjb = new DBAccessEJB();
                // The user code goes into the condition text as a quoted literal, so
                // escapeSqlLiteral doubles any quote in it first.
                transDB = dbAccessEjb.getDBColumnValue("USERS", "TRANS_DB", "CODE = '" + escapeSqlLiteral(userCode) + "'");
                dbAccessEjb = null;
            }
        } catch (Exception e) {
            // A failed database lookup ends the rendering with an ITMException, so no events are
            // written with an unknown database.
            e.getStackTrace();
            throw new ITMException(e);
        }
        String actionType = null;
        if (editorActivityList != null) {
            int listSize = editorActivityList.size();
            for (int cnt = 0; cnt < listSize; cnt++) {
                LinkedHashMap<String, String> detailMap = (LinkedHashMap<String, String>) editorActivityList.get(cnt);
                // Rows already written to file carry the IS_WRITETOFILE marker and are skipped
                if (detailMap != null && detailMap.size() > 0 && !(detailMap.containsKey("IS_WRITETOFILE"))) {
                    eventDetails.append("<EVENT_ACTIVITY id='" + (cnt + 1) + "'>");
                    // The stored EVENT value is turned into its description through the EJB for
                    // transDB; write later compares this description text with SAVE and ABORT.
                    eventDetails.append("<EVENT><![CDATA[" + userEventEJB.getEventDescr(detailMap.get("EVENT"), transDB) + "]]></EVENT>");
                    eventDetails.append("<DB_NAME><![CDATA[" + transDB + "]]></DB_NAME>");
                    eventDetails.append("<ARG_PARAM><![CDATA[" + detailMap.get("ARG_PARAM") + "]]></ARG_PARAM>");
                    eventDetails.append("<ACCESS_TIME><![CDATA[" + detailMap.get("ACCESS_TIME") + "]]></ACCESS_TIME>");
                    eventDetails.append("<COMPL_TIME><![CDATA[" + detailMap.get("COMPL_TIME") + "]]></COMPL_TIME>");
                    eventDetails.append("<TRAN_ID><![CDATA[" + detailMap.get("TRAN_ID") + "]]></TRAN_ID>");
                    String exceptionStr = detailMap.get("EXCEPTION_MSG");
                    BaseLogger.log("2", null, null, "inside getUserActivityLog.....exceptionStr[[" + exceptionStr + "]]]]");
                    // A message that already starts with a CDATA section is inserted as is,
                    // because wrapping it in a second CDATA would nest the sections and the later
                    // parse in write would fail.
                    if (exceptionStr.startsWith("<![CDATA[")) {
                        eventDetails.append("<EXCEPTION_MSG>" + exceptionStr + "</EXCEPTION_MSG>");
                    } else {
                        eventDetails.append("<EXCEPTION_MSG><![CDATA[" + detailMap.get("EXCEPTION_MSG") + "]]></EXCEPTION_MSG>");
                    }
                    eventDetails.append("<EVENT_RESULT><![CDATA[" + detailMap.get("EVENT_RESULT") + "]]></EVENT_RESULT>");
                    eventDetails.append("</EVENT_ACTIVITY>");

                    // ACTION_TYPE comes from the first shown row that has a value other than null
                    // or the text null; later rows do not change it.
                    if (actionType == null || "null".equalsIgnoreCase(actionType)) {
                        actionType = detailMap.get("ACTION_TYPE");
                    }

                }
            }
        }
        // Return empty when there is no event activity in the map
        if (actionType != null) {
            // action is whatever the caller passed, empty from getObjectActivityLog, and editorId
            // is the full editor key, which listAllAttributes later cuts at its first underscore.
            StringBuffer retStringBuff = new StringBuffer("<EDITOR_ACTIVITY ACTION='" + action + "' EDITOR_ID='" + editorId + "' ACTION_TYPE='" + actionType + "' >");
            retStringBuff.append(eventDetails.toString());
            retStringBuff.append("</EDITOR_ACTIVITY>");
            return retStringBuff.toString();
        }
        // Reached both when no row was shown and when the shown rows carried no usable
        // ACTION_TYPE; in the second case the EVENT_ACTIVITY text already built is dropped.
        return "";
    }

    /**
     * Counts the user's object keys whose session part equals sessionId ignoring case. It returns
     * 0 when the global map or the user's entry is missing.
     */
    public int getUserActiveObjectCount(String sessionId) {// TO get active objects with respect to session id
        int size = 0;
        LinkedHashMap userEventLogMap = null;

        if (UserEventLogEJB.eventActivityMap != null) {

            userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);
            if (userEventLogMap != null) {
                Iterator itr = userEventLogMap.keySet().iterator();
                while (itr.hasNext()) {
                    String keyValue = (String) itr.next();
                    String tempKeyValue = keyValue;
                    tempKeyValue = tempKeyValue.substring(0, tempKeyValue.indexOf(SEPARATOR));
                    if (tempKeyValue.equalsIgnoreCase(sessionId)) {
                        size++;
                    }
                }
            }
        }
        BaseLogger.log("2", null, null, "getuserObjectLogCounter return value[" + size + "]");
        return size;
    }

    /**
     * Selects the editor keys of one object whose part before the first underscore equals
     * coreModelID ignoring case, writes their events to the log file when CommonConstants.USER_LOG
     * is 2, then prunes only those keys. Rows holding the value Success are removed, other rows
     * are marked IS_WRITETOFILE so later renders skip them, and keys left with no rows are
     * removed. Any exception is logged and not rethrown, and changes made before it stay.
     */
    public void removeEditorActivity(String objName, String sessionId, String coreModelID, String transDB) {

        try {
            BaseLogger.log("3", null, null, "removeEditorActivity ");
            LinkedHashMap userEventLogMap = null;
            if (UserEventLogEJB.eventActivityMap != null) {

                userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);

                if (userEventLogMap != null) {

                    LinkedHashMap objectActivityMap = (LinkedHashMap) userEventLogMap.get(sessionId + SEPARATOR + objName);
                    // A fresh list on each call, so only keys selected in this call are pruned;
                    // getObjectActivityLog may also add to it while the log text is rendered.
                    editorIDAndActionList = new ArrayList<String>();

                    if (objectActivityMap != null) {
                        Set<String> wroteFileCoreModelID = new HashSet<String>();
                        Iterator itr = objectActivityMap.keySet().iterator();
                        while (itr.hasNext()) {
                            String keyValue = (String) itr.next();

                            String tempKeyValue = keyValue;
                            // A key with no underscore is compared whole; for key 12_EDIT the
                            // prefix 12 is compared with coreModelID.
                            if (tempKeyValue.indexOf("_") != -1)
                                tempKeyValue = tempKeyValue.substring(0, tempKeyValue.indexOf("_"));

                            BaseLogger.log("3", null, null, "removeEditorActivity : keyValue [" + keyValue + "] coreModelID[" + coreModelID + "]");

                            if (tempKeyValue.equalsIgnoreCase(coreModelID)) {
                                // Several keys can share one editor id, such as 12_EDIT and
                                // 12_VIEW, so the set makes the file write happen once per id. The
                                // text written is rendered for keyValue alone through the filtered
                                // getUserActivityLog.
                                if ("2".equals(CommonConstants.USER_LOG) && !wroteFileCoreModelID.contains(tempKeyValue)) {
                                    writeLogToFile(objName, sessionId, (LinkedHashMap) userEventLogMap.get(keyValue), keyValue, transDB);
                                    wroteFileCoreModelID.add(tempKeyValue);
                                }
                                editorIDAndActionList.add(keyValue);
                            }
                        }
                        int cnt = 0;

                        Set<String> actionkeys = objectActivityMap.keySet();
                        // Map keys are collected here and removed after the loop, because removing
                        // them while iterating the key set would throw
                        // ConcurrentModificationException; changing the lists held as values is
                        // allowed.
                        ArrayList<String> keyToRemove = new ArrayList<String>();
                        for (String editorIdkey : actionkeys) {
                            if (editorIDAndActionList.contains(editorIdkey)) {
                                ArrayList<Integer> removeIndexFromList = new ArrayList<Integer>();
                                LinkedList editorActivityList = (LinkedList) objectActivityMap.get(editorIdkey);
                                LinkedHashMap<String, String> eventDetailMap = new LinkedHashMap<String, String>();

                                for (int i = 0; i < editorActivityList.size(); i++) {
                                    eventDetailMap = (LinkedHashMap<String, String>) editorActivityList.get(i);
                                    // A row counts as finished when any of its values equals
                                    // Success exactly, the status updateLog passes. Other rows get
                                    // the IS_WRITETOFILE key; getEditorActivity tests only that
                                    // the key exists, so the value false has no further effect.
                                    if (eventDetailMap.size() > 0) {
                                        if (eventDetailMap.containsValue("Success")) {
                                            removeIndexFromList.add(i);
                                        } else
                                            eventDetailMap.put("IS_WRITETOFILE", "false");
                                    }
                                }
                                // Indexes are removed from the highest down so the lower ones stay
                                // valid: for found indexes 0 and 2, the row at 2 goes first, then
                                // the row at 0. k is an int, so LinkedList.remove(int) removes by
                                // position rather than by equal object.
                                for (int i = removeIndexFromList.size(); i > 0; i--) {
                                    int k = removeIndexFromList.get(i - 1);
                                    editorActivityList.remove(k);
                                }
                                // An editor whose rows were all finished is dropped, which also
                                // takes it out of the lock scan in isTranIdAvailable.
                                if (editorActivityList.size() == 0)
                                    keyToRemove.add(editorIdkey);
                            }
                        }

                        for (int i = 0; i < keyToRemove.size(); i++) {
                            String key = keyToRemove.get(i);
                            if (objectActivityMap.containsKey(key))
                                objectActivityMap.remove(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes every object key of the user that belongs to sessionId, ignoring case, after writing
     * each one's events to the log file when USER_LOG is 2. Keys are gathered first and removed
     * after the loop so the key set is not changed while it is iterated. Exceptions are logged and
     * not rethrown.
     */
    public void removeSessionActivity(String sessionId)// to remove activities of a particular session named
    {
        try {
            LinkedHashMap userEventLogMap = null;

            if (UserEventLogEJB.eventActivityMap != null) {
                userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);
                if (userEventLogMap != null) {
                    ArrayList<String> keyValues = new ArrayList<String>();

                    Iterator itr = userEventLogMap.keySet().iterator();
                    while (itr.hasNext()) {
                        String keyValue = (String) itr.next();
                        String tempKeyValue = keyValue;
                        tempKeyValue = tempKeyValue.substring(0, tempKeyValue.indexOf(SEPARATOR));

                        if (tempKeyValue.equalsIgnoreCase(sessionId)) {
                            if ("2".equals(CommonConstants.USER_LOG)) {
                                String objName = keyValue.substring(keyValue.indexOf(SEPARATOR) + 5);
                                // Renders the whole object, with every editor, into the log file
                                // through the three-argument writeLogToFile.
                                writeLogToFile(objName, sessionId, (LinkedHashMap) userEventLogMap.get(keyValue));
                            }
                            keyValues.add(keyValue);
                        }
                    }
                    int cnt = 0;
                    for (cnt = 0; cnt < keyValues.size(); cnt++) {
                        userEventLogMap.remove(keyValues.get(cnt));
                    }
                    // Dropping the user's entry once no object is left makes later lookups for
                    // this user find nothing and render empty output.
                    if (userEventLogMap.size() == 0) {
                        UserEventLogEJB.eventActivityMap.remove(userCode);
                    }
                }
            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resolves the user's database through the cached getTransDB and writes the full object
     * activity with no editor filter.
     */
    private void writeLogToFile(String objName, String sessionId, LinkedHashMap userEventLogMap) throws Exception {
        String transDB = getTransDB(userCode);
        writeLogToFile(objName, sessionId, userEventLogMap, null, transDB);
    }

    /**
     * Renders the object's activity XML through getUserActivityLog, filtered to editorIdAndAction
     * when it is given, and passes it to write. Because rendering skips rows marked
     * IS_WRITETOFILE, rows kept by an earlier prune are not written a second time.
     */
    private void writeLogToFile(String objName, String sessionId, LinkedHashMap userEventLogMap, String editorIdAndAction, String transDB) throws Exception {
        StringBuffer contents = new StringBuffer();
        if (editorIdAndAction == null) {
            contents.append(getUserActivityLog(objName, sessionId) + "\n\n");
        } else {
            contents.append(getUserActivityLog(objName, sessionId, editorIdAndAction, transDB) + "\n\n");
        }
        write(contents.toString());
    }

    private void writeLogToFile(String objName, String sessionId, String coreModelID, String action, LinkedHashMap objectActivityMap) throws Exception {
        StringBuffer contents = new StringBuffer();

        contents.append("<ACTIVITIES><ACTIVITY USER_CODE='" + userCode + "'><OBJECT_ACTIVITY OBJ_NAME='" + objName + "' SESSION_ID='" + sessionId + "'>");
        contents.append(getEditorActivity(objectActivityMap, coreModelID, action, null));
        contents.append("</OBJECT_ACTIVITY></ACTIVITY></ACTIVITIES>\n\n");
        write(contents.toString());

    }

    /**
     * Turns rendered ACTIVITIES XML into the log record format and appends it to the user's daily
     * file. Attributes are mapped by listAllAttributes, event children are renamed (EVENT to
     * EVENT_DESCRP, ACCESS_TIME to ACCESS_START_TIME, COMPL_TIME to ACCESS_END_TIME, TRAN_ID to
     * PRIMARY_KEY), and SAVE or ABORT events go to a second buffer added just before the closing
     * ACTIVITY, so they follow the other events. The result is reparsed to share one primary key
     * per action, then sent to the logger and the file. All failures are logged and not rethrown.
     */
    private void write(String contents) {
        try {

            // Carries the id of the EVENT_ACTIVITY being processed from its attribute to the
            // EVENT_ID tag opened when its EVENT child is reached.
            int eventIndxVal = 0;
            E12GenericUtility genericUtility = new E12GenericUtility();
            Document dom = genericUtility.parseString(contents);
            StringBuffer xmlContent = new StringBuffer();
            StringBuffer eventSaveAbort = new StringBuffer(); // Save / Abort events are appended at the end
            NodeList activitesNodeLst = dom.getElementsByTagName("ACTIVITY");
            if (activitesNodeLst.getLength() > 0) {
                for (int activityIndex = 0; activityIndex < activitesNodeLst.getLength(); activityIndex++) {
                    Node activities = activitesNodeLst.item(activityIndex);
                    if (activities != null && activities.hasAttributes()) {
                        // For the ACTIVITY element this opens the ACTIVITY USER_ID tag that the
                        // closing ACTIVITY after the loop ends.
                        String value = listAllAttributes(activities).toString();
                        xmlContent.append(value);
                    }
                    NodeList activitiesList = activities.getChildNodes();
                    for (int objIndex = 0; objIndex < activitiesList.getLength(); objIndex++) {
                        Node objActNode = activitiesList.item(objIndex);
                        if (objActNode.getNodeName().equals("OBJECT_ACTIVITY")) {
                            if (objActNode.hasAttributes()) {
                                String value = listAllAttributes(objActNode).toString();
                                xmlContent.append(value);
                            }
                            NodeList objectList = objActNode.getChildNodes();
                            for (int editorIndex = 0; editorIndex < objectList.getLength(); editorIndex++) {
                                Node objNames = objectList.item(editorIndex);
                                if (objNames.getNodeName().equals("EDITOR_ACTIVITY")) {
                                    // The ACTION attribute makes listAllAttributes open
                                    // ACTIVITY_ACTION and set activityDescr; that element is
                                    // closed after this editor's events below.
                                    if (objNames.hasAttributes()) {
                                        String value = listAllAttributes(objNames).toString();
                                        xmlContent.append(value);
                                    }
                                    NodeList eventList = objNames.getChildNodes();
                                    // Holds the description of the latest EVENT seen; it decides
                                    // for each later child and for the closing tags whether text
                                    // goes to xmlContent or eventSaveAbort, which relies on
                                    // getEditorActivity writing EVENT before the other children.
                                    String eventAction = "";
                                    // Result of this editor's last event, which becomes the value
                                    // of COMPL_ACTION.
                                    String lastEventResult = "";
                                    for (int eventIndex = 0; eventIndex < eventList.getLength(); eventIndex++) {
                                        Node eventNames = eventList.item(eventIndex);
                                        if (eventNames.getNodeName().equals("EVENT_ACTIVITY")) {
                                            if (eventNames.hasAttributes()) {
                                                String value = listAllAttributes(eventNames).toString();
                                                // For an EVENT_ACTIVITY, listAllAttributes returns
                                                // an EVENT_ID opening tag built from its id
                                                // attribute; that tag is parsed here rather than
                                                // copied, so it can be opened later in whichever
                                                // buffer the EVENT chooses.
                                                if (value.contains("<EVENT_ID id=")) {
                                                    // Take the event id from between the quotes
                                                    int beginIndex = value.indexOf("'");
                                                    // For the fragment <EVENT_ID id='3'> the first and
                                                    // last quotes enclose 3, so eventIndxVal becomes 3.
                                                    int endIndex = value.lastIndexOf("'");
                                                    eventIndxVal = Integer.parseInt(value.substring(beginIndex + 1, endIndex));
                                                } else {
                                                    xmlContent.append(value);
                                                }
                                            }
                                            NodeList eventChildList = eventNames.getChildNodes();

                                            for (int evtIndex = 0; evtIndex < eventChildList.getLength(); evtIndex++) {

                                                Node eventChildNames = eventChildList.item(evtIndex);
                                                if (eventChildNames.getNodeName().equals("EVENT")) {
                                                    eventAction = eventChildNames.getFirstChild().getNodeValue();
                                                    // SAVE and ABORT are compared ignoring case, so Save
                                                    // and save route the same way; every other event
                                                    // opens its EVENT_ID in the main buffer.
                                                    if (!"SAVE".equalsIgnoreCase(eventAction) && !"ABORT".equalsIgnoreCase(eventAction)) {
                                                        xmlContent.append("<EVENT_ID id='" + eventIndxVal + "'> \n");
                                                        xmlContent.append("<EVENT_DESCRP><![CDATA[" + eventAction + "]]></EVENT_DESCRP>\n");
                                                    } else {
                                                        eventSaveAbort.append("<EVENT_ID id='" + eventIndxVal + "'>\n");
                                                        eventSaveAbort.append("<EVENT_DESCRP><![CDATA[" + eventAction + "]]></EVENT_DESCRP>\n");
                                                    }
                                                } else if (eventChildNames.getNodeName().equals("ARG_PARAM")) {
                                                    String argName = "";
                                                    if (eventChildNames.hasChildNodes())
                                                        argName = eventChildNames.getFirstChild().getNodeValue() == null ? "" : eventChildNames.getFirstChild().getNodeValue();
                                                    // getFormNum returns null when no marker is found or
                                                    // the character after it is n, and then no FORM_NO
                                                    // is written; when one is written it always goes to
                                                    // xmlContent.
                                                    String formNo = getFormNum(argName);
                                                    if (formNo != null)
                                                        xmlContent.append("<FORM_NO><![CDATA[" + formNo + "]]></FORM_NO>\n");
                                                    if (!"SAVE".equalsIgnoreCase(eventAction) && !"ABORT".equalsIgnoreCase(eventAction)) {
                                                        xmlContent.append("<ARG_PARAM><![CDATA[" + argName + "]]></ARG_PARAM>\n");
                                                    } else {
                                                        // For SAVE and ABORT the argument text is replaced
                                                        // by an empty ARG_PARAM.
                                                        eventSaveAbort.append("<ARG_PARAM><![CDATA[" + "" + "]]></ARG_PARAM>\n");
                                                    }

                                                } else if (eventChildNames.getNodeName().equals("ACCESS_TIME")) {
                                                    String startTime = eventChildNames.getFirstChild().getNodeValue() == null ? "" : eventChildNames.getFirstChild().getNodeValue();
                                                    if (!"SAVE".equalsIgnoreCase(eventAction) && !"ABORT".equalsIgnoreCase(eventAction)) {
                                                        xmlContent.append("<ACCESS_START_TIME><![CDATA[" + startTime + "]]></ACCESS_START_TIME>\n");
                                                    } else {
                                                        eventSaveAbort.append("<ACCESS_START_TIME><![CDATA[" + startTime + "]]></ACCESS_START_TIME>\n");
                                                    }
                                                } else if (eventChildNames.getNodeName().equals("COMPL_TIME")) {
                                                    String complTime = "";
                                                    // When the element has no child, DOM defines an
                                                    // element's getNodeValue as null, so the text null
                                                    // is written.
                                                    if (eventChildNames.hasChildNodes() && eventChildNames.getFirstChild() != null)
                                                        complTime = eventChildNames.getFirstChild().getNodeValue() == null ? "" : eventChildNames.getFirstChild().getNodeValue();
                                                    else
                                                        complTime = eventChildNames.getNodeValue();

                                                    if (!"SAVE".equalsIgnoreCase(eventAction) && !"ABORT".equalsIgnoreCase(eventAction)) {
                                                        xmlContent.append("<ACCESS_END_TIME><![CDATA[" + complTime + "]]></ACCESS_END_TIME>\n");
                                                    } else {
                                                        eventSaveAbort.append("<ACCESS_END_TIME><![CDATA[" + complTime + "]]></ACCESS_END_TIME>\n");
                                                    }
                                                } else if (eventChildNames.getNodeName().equals("TRAN_ID")) {
                                                    // A missing or null transaction id is written as NA,
                                                    // which getPrimaryKeyValue later treats as no key.
                                                    String tranId = "";
                                                    if (eventChildNames.hasChildNodes() && eventChildNames.getFirstChild() != null)
                                                        tranId = eventChildNames.getFirstChild().getNodeValue() == null || "null".equalsIgnoreCase(eventChildNames.getFirstChild().getNodeValue()) ? "NA" : eventChildNames.getFirstChild().getNodeValue();
                                                    else
                                                        tranId = eventChildNames.getNodeValue();

                                                    if (!"Save".equalsIgnoreCase(eventAction) && !"Abort".equalsIgnoreCase(eventAction)) {
                                                        xmlContent.append("<PRIMARY_KEY><![CDATA[" + tranId + "]]></PRIMARY_KEY>\n");
                                                    } else {
                                                        eventSaveAbort.append("<PRIMARY_KEY><![CDATA[" + tranId + "]]></PRIMARY_KEY>\n");
                                                        BaseLogger.log("3", null, null, "eventAction in transaction page[" + eventAction + "]");
                                                    }
                                                } else if (eventChildNames.getNodeName().equals("EXCEPTION_MSG")) {
                                                    // An exception message is written only when it is
                                                    // non-empty, into the buffer chosen by the event.
                                                    String exception_msg = "";
                                                    if (eventChildNames.hasChildNodes() && eventChildNames.getFirstChild() != null)
                                                        exception_msg = eventChildNames.getFirstChild().getNodeValue() == null || "null".equalsIgnoreCase(eventChildNames.getFirstChild().getNodeValue()) ? "" : eventChildNames.getFirstChild().getNodeValue();
                                                    else
                                                        exception_msg = eventChildNames.getNodeValue();

                                                    if (("Save".equalsIgnoreCase(eventAction) || "Abort".equalsIgnoreCase(eventAction)) && !"".equals(exception_msg) && exception_msg != null) {
                                                        eventSaveAbort.append("<EXCEPTION_MSG><![CDATA[" + exception_msg + "]]></EXCEPTION_MSG>\n");
                                                    } else if (!"".equals(exception_msg) && exception_msg != null) {
                                                        xmlContent.append("<EXCEPTION_MSG><![CDATA[" + exception_msg + "]]></EXCEPTION_MSG>\n");
                                                    }
                                                } else if (eventChildNames.getNodeName().equals("EVENT_RESULT")) {
                                                    // A missing or literal null result is written as NA.
                                                    // The value is kept in lastEventResult so the
                                                    // editor's last event decides COMPL_ACTION.
                                                    String eventResult = "";
                                                    if (eventChildNames.hasChildNodes() && eventChildNames.getFirstChild() != null)
                                                        eventResult = eventChildNames.getFirstChild().getNodeValue() == null || "null".equalsIgnoreCase(eventChildNames.getFirstChild().getNodeValue()) ? "NA" : eventChildNames.getFirstChild().getNodeValue();
                                                    else
                                                        eventResult = eventChildNames.getNodeValue();
                                                    lastEventResult = eventResult;

                                                    if (!"Save".equalsIgnoreCase(eventAction) && !"Abort".equalsIgnoreCase(eventAction)) {
                                                        xmlContent.append("<EVENT_RESULT><![CDATA[" + eventResult + "]]></EVENT_RESULT>\n" + "</EVENT_ID>\n");
                                                    } else {
                                                        eventSaveAbort.append("<EVENT_RESULT><![CDATA[" + eventResult + "]]></EVENT_RESULT>\n" + "</EVENT_ID>\n");
                                                        BaseLogger.log("3", null, null, "eventAction in transaction page[" + eventAction + "]");
                                                    }
                                                } else if (eventChildNames.getNodeName().equals("DB_NAME")) {
                                                    String dbName = "";

                                                    if (eventChildNames.hasChildNodes() && eventChildNames.getFirstChild() != null)
                                                        dbName = eventChildNames.getFirstChild().getNodeValue() == null || "null".equalsIgnoreCase(eventChildNames.getFirstChild().getNodeValue()) ? "" : eventChildNames.getFirstChild().getNodeValue();
                                                    else
                                                        dbName = eventChildNames.getNodeValue();

                                                    xmlContent.append("<DB_NAME><![CDATA[" + dbName + "]]></DB_NAME>\n");
                                                }
                                            }
                                        }
                                    }

                                    // Completion action, falling back to TRANSETUP when not in the object details
                                    String complActionResult = getObjDetails(objName, "COMPL_ACTION", null, userCode, null);
                                    // Only a null from getObjDetails triggers the fallback; an
                                    // empty string, which it returns when the details could not be
                                    // loaded, does not.
                                    if (complActionResult == null)
                                    {
                                        DBAccessEJB dbAccessEjb = new DBAccessEJB();
                                        // The database comes from USERS for the bean's user, and
                                        // the window name is w_ plus the object name, so ORDER
                                        // looks for TRAN_WINDOW = 'w_ORDER'; both values are
                                        // escaped for their quoted literals.
                                        String transDB = dbAccessEjb.getDBColumnValue("USERS", "TRANS_DB", "CODE = '" + escapeSqlLiteral(userCode) + "'");
                                        String condition = " TRAN_WINDOW = 'w_" + escapeSqlLiteral(objName) + "' ";
                                        complActionResult = dbAccessEjb.getDBColumnValue("TRANSETUP", "COMPL_ACTION", condition, transDB);
                                    }
                                    complActionResult = checkNull(complActionResult);
                                    boolean isExistComplAction = false;
                                    // For COMPL_ACTION ADD, EDIT and activityDescr EDIT, the
                                    // trimmed item EDIT matches ignoring case, so
                                    // isExistComplAction becomes true. An empty string, which
                                    // checkNull makes from null, splits into one empty item that
                                    // matches only an empty activityDescr.
                                    String[] complActionResultSplitArry = complActionResult.split(",");
                                    for (int i = 0; i < complActionResultSplitArry.length; i++) {
                                        String complAction = complActionResultSplitArry[i].trim();
                                        if (complAction.equalsIgnoreCase(activityDescr)) {
                                            isExistComplAction = true;
                                            break;
                                        }
                                    }
                                    // COMPL_ACTION is 1 when the editor's last event result is
                                    // Success and 0 otherwise, and it is written only for actions
                                    // other than VIEW found in the list. The closing
                                    // ACTIVITY_ACTION goes to the buffer chosen by the last
                                    // event's action.
                                    String complActionVal = "Success".equalsIgnoreCase(lastEventResult) ? "1" : "0";
                                    if (!"Save".equalsIgnoreCase(eventAction) && !"Abort".equalsIgnoreCase(eventAction)) {
                                        if (!"VIEW".equalsIgnoreCase(activityDescr) && isExistComplAction)
                                            xmlContent.append("<COMPL_ACTION><![CDATA[" + complActionVal + "]]></COMPL_ACTION>\n");
                                        xmlContent.append("</ACTIVITY_ACTION>\n");
                                    } else {
                                        if (!"VIEW".equalsIgnoreCase(activityDescr) && isExistComplAction)
                                            eventSaveAbort.append("<COMPL_ACTION><![CDATA[" + complActionVal + "]]></COMPL_ACTION>\n");
                                        eventSaveAbort.append("</ACTIVITY_ACTION>\n");
                                    }

                                }
                            }
                        }
                    }
                }
                // Adds the SAVE and ABORT events of all editors after the other events, just
                // before the ACTIVITY closes.
                if (eventSaveAbort.toString() != null && eventSaveAbort.toString() != "") {
                    xmlContent.append(eventSaveAbort.toString());
                }
                xmlContent.append("</ACTIVITY>\n\n");
            }
            // Apply one primary key value to all events of each activity action
            String tranformDomToStringVal = null;

            // When parseString returns null, the key sharing is skipped and the reshaped text is
            // written unchanged; an exception from it instead skips the whole write through the
            // outer catch.
            Document dom1 = genericUtility.parseString(xmlContent.toString());
            if (dom1 != null) {
                NodeList activityNL = dom1.getElementsByTagName("ACTIVITY");
                int activityLen = activityNL.getLength();
                for (int i = 0; i < activityLen; i++) {
                    Node node = activityNL.item(i);
                    BaseLogger.log("3", null, null, " node [" + node + "]");
                    if (node != null) {
                        NodeList childNL = node.getChildNodes();
                        int childLen = childNL.getLength();
                        for (int childIndex = 0; childIndex < childLen; childIndex++) {
                            Node childNode = childNL.item(childIndex);
                            if (childNode != null) {
                                String nodeName = childNode.getNodeName();
                                if ("ACTIVITY_ACTION".equals(nodeName)) {
                                    // An action whose events have PRIMARY_KEY NA, T7 and NA gets
                                    // T7 in all three.
                                    String primeryKeyVal = getPrimaryKeyValue(childNode);
                                    replacePrimaryKeyVal(primeryKeyVal, childNode);

                                }
                            }

                        }
                    }

                }
                tranformDomToStringVal = genericUtility.serializeDom(dom1);
            }
            if (tranformDomToStringVal != null) {
                contents = tranformDomToStringVal;
            } else {
                contents = xmlContent.toString();
            }
            BaseLogger.log("3", null, null, "Content to write[" + contents + "]");
            // The logger receives the same text that is appended to the file.
            writeUserActivityUsingLogger(contents);
            // Files go under CommonConstants.JBOSSHOME/server/default/UserActivity, one per user
            // and day, named like U1_yyyyMMdd.txt with the current date in that pattern.
            String logPath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "UserActivity";

            // Trims the field itself, so later lookups through this bean also use the trimmed
            // code; a null userCode throws here and the catch only logs it.
            userCode = userCode.trim();//this is a safe guard code
            File file = new File(logPath + File.separator + userCode + "_" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".txt");
            File userFolder = new File(logPath);
            boolean isDirExist = false;
            // mkdir creates only the last folder, so when a parent folder is missing isDirExist
            // stays false and the text reaches only the logger.
            if (!userFolder.exists())
                isDirExist = userFolder.mkdir();
            else {
                isDirExist = true;
            }
            if (isDirExist) {
                if (!file.exists()) {
                    BaseLogger.log("3", null, null, "New File created.....");
                    file.createNewFile();
                }
                // Opens the file in append mode with the platform default encoding, so each call
                // adds to the same day's file.
                FileWriter fos = new FileWriter(file, true);
                fos.write(contents);
                fos.flush();
                fos.close();
                BaseLogger.log("3", null, null, "Activity Log Saved######### :" + file);
            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception in Activity log write. :[" + E12GenericUtility.getStackTrace(e) + "]");
            e.printStackTrace();
        }
    }

    /**
     * Records an event for this user through the EJB with status Pending, passing SA and an empty
     * string as the last two arguments; it does nothing when the EJB could not be created.
     */
    public void setLog(String objName, String sessionId, String editorId, String action, String event, java.util.Date startTime, java.util.Date endTime, String paramString, String tranId) {
        if (userEventEJB != null)
            userEventEJB.setEventLog(userCode, objName, sessionId, editorId, action, event, startTime, endTime, paramString, tranId, "Pending", "SA", "");
    }

    /**
     * Records the same event fields with status Success, the value the prune in
     * removeEditorActivity and removeObjectActivity looks for; it does nothing when the EJB is
     * null.
     */
    public void updateLog(String objName, String sessionId, String editorId, String action, String event, java.util.Date startTime, java.util.Date endTime, String paramString, String tranId) {
        if (userEventEJB != null)
            userEventEJB.updateEventLog(userCode, objName, sessionId, editorId, action, event, startTime, endTime, paramString, tranId, "Success", "SA", "");
    }

    /**
     * Lists the user codes from the servlet context attribute applLevUserInfo, taking each key up
     * to its first colon, sorted and without duplicates, joined with colons: keys U2:x, U1:y and
     * U2:z give U1:U2. A null session or a missing attribute gives an empty string.
     */
    public String getActiveUsers(HttpSession session) {
        String retString = "";
        SortedSet<String> userSet = new TreeSet<String>();

        try {
            if (session != null) {
                HashMap applLevUserInfo = (HashMap) session.getServletContext().getAttribute("applLevUserInfo");
                if (applLevUserInfo != null) {
                    Iterator itr = applLevUserInfo.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        userSet.add(key.split(":")[0]);
                    }
                }
            }
            Iterator<String> itr = userSet.iterator();
            while (itr.hasNext()) {
                retString += itr.next() + ":";
            }
            if (retString.length() > 0 && retString.lastIndexOf(":") == retString.length() - 1) {
                retString = retString.substring(0, retString.lastIndexOf(":"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseLogger.log("2", null, null, "UserList[" + retString + "]");
        return retString;
    }

    /**
     * Returns the distinct values of one field from a user's activity, sorted and joined with
     * colons. OBJ_NAME and SESSION_ID read the user's session and object keys, each optionally
     * limited by the other part; EDITOR_ID and ACTION first step into the object map for sessionId
     * and objName and read its editor keys. An unknown field name gives an empty string, since no
     * branch sets the flag.
     */
    public String getTargetFieldValue(String user, String objName, String sessionId, String editorId, String action, String field) {
        String retString = "";

        BaseLogger.log("2", null, null, "user[" + user + "] objName[" + objName + "] sesssionId[" + sessionId + "] editorId[" + editorId + "] action[" + action + "] field[" + field + "]");
        // This method does not check eventActivityMap for null. Like the other lookups, it joins
        // session and object with SEPARATOR.
        LinkedHashMap userMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(user);
        if (userMap == null || userMap.size() == 0 || field == null || field.length() == 0) {
            return retString;
        } else if ("EDITOR_ID".equalsIgnoreCase(field) || "ACTION".equalsIgnoreCase(field)) {
            if (objName != null && objName.length() > 0 && sessionId != null && sessionId.length() > 0) {
                userMap = (LinkedHashMap) userMap.get(sessionId + SEPARATOR + objName);
            } else {
                return retString;
            }
        }
        SortedSet<String> userSet = new TreeSet<String>();

        Iterator itr = userMap.keySet().iterator();
        while (itr.hasNext()) {
            String keyValue = (String) itr.next();
            String value = "";
            boolean flag = false;
            if ("OBJ_NAME".equalsIgnoreCase(field)) {
                value = keyValue.substring(keyValue.indexOf(SEPARATOR) + 5, keyValue.length());
                if (sessionId == null || sessionId.trim().length() == 0) {
                    flag = true;
                } else {
                    // Rebuilding the key from sessionId and the extracted name makes this a
                    // case-insensitive test that the key's session part equals sessionId.
                    if (keyValue.equalsIgnoreCase(sessionId + SEPARATOR + value)) {
                        flag = true;
                    }
                }
            } else if ("SESSION_ID".equalsIgnoreCase(field)) {
                value = keyValue.substring(0, keyValue.indexOf(SEPARATOR));
                if (objName == null || objName.trim().length() == 0) {
                    flag = true;
                } else {
                    if (keyValue.equalsIgnoreCase(value + SEPARATOR + objName)) {
                        flag = true;
                    }
                }
            } else if ("EDITOR_ID".equalsIgnoreCase(field)) {
                // A key that starts with an underscore has an empty editor id, which is reported
                // as ID- plus the object name: key _EDIT with object ORDER gives ID-ORDER.
                value = keyValue.substring(0, keyValue.indexOf("_"));
                if (value != null && value.trim().length() == 0) {
                    value = "ID-" + objName;
                }
                flag = true;
            } else if ("ACTION".equalsIgnoreCase(field)) {
                value = keyValue.substring(keyValue.indexOf("_") + 1, keyValue.length());
                // ID- plus the object name is the placeholder the EDITOR_ID branch reports, so it
                // is turned back into an empty editor id before matching: editorId ID-ORDER and
                // key _EDIT give the value EDIT.
                if (("ID-" + objName).equalsIgnoreCase(editorId)) {
                    editorId = "";
                }
                if (keyValue.equalsIgnoreCase(editorId + "_" + value)) {
                    flag = true;
                }
            }
            if (flag && value != null && value.length() > 0) {
                userSet.add(value);
            }
        }

        Iterator<String> itr1 = userSet.iterator();
        while (itr1.hasNext()) {
            retString += itr1.next() + ":";
        }
        if (retString.length() > 0 && retString.lastIndexOf(":") == retString.length() - 1) {
            retString = retString.substring(0, retString.lastIndexOf(":"));
        }
        BaseLogger.log("2", null, null, "UserList[" + retString + "]");
        return retString;
    }

    //convert the attributes of an xml node into activity log tags
    public StringBuffer listAllAttributes(Node element) {

        // get a map containing the attributes of this node
        NamedNodeMap attributes = element.getAttributes();

        // Returns fragments in the order the DOM lists the attributes, and changes objName,
        // activityDescr and UserEventLogEJB.eventActionMap along the way, so calling it twice on
        // the same element does not give the same result.
        StringBuffer attrValue = new StringBuffer();
        // get the number of nodes in this map
        int numAttrs = attributes.getLength();
        // EDITOR_ID is read before the loop because the ACTION attribute may be visited first and
        // needs it for the eventActionMap lookup.
        String editorId = "";
        if (attributes.getNamedItem("EDITOR_ID") != null) {

            editorId = attributes.getNamedItem("EDITOR_ID").getNodeValue();
        }

        // Each known attribute adds one fragment, and unknown attributes are ignored. Some
        // fragments open elements (ACTIVITY, ACTIVITY_ACTION, EVENT_ID) that write closes later.
        for (int index = 0; index < numAttrs; index++) {
            Attr attr = (Attr) attributes.item(index);
            String attrName = attr.getNodeName();

            if (attrName.equalsIgnoreCase("USER_CODE")) {
                attrValue.append("<ACTIVITY USER_ID='" + attr.getNodeValue() + "'>\n");
            } else if (attrName.equalsIgnoreCase("OBJ_NAME")) {
                // Also stores the object name in the field, where write reads it for the
                // COMPL_ACTION lookup.
                objName = attr.getNodeValue();
                attrValue.append("<ACTIVITY_OBJECT><![CDATA[" + attr.getNodeValue() + "]]></ACTIVITY_OBJECT>\n");
            } else if (attrName.equalsIgnoreCase("SESSION_ID")) {
                attrValue.append("<ACTIVITY_SESSION_ID><![CDATA[" + attr.getNodeValue() + "]]></ACTIVITY_SESSION_ID>\n");
            } else if (attrName.equalsIgnoreCase("TITLE")) {
                attrValue.append("<ACTIVITY_TITLE><![CDATA[" + attr.getNodeValue() + "]]></ACTIVITY_TITLE>\n");
            } else if (attrName.equalsIgnoreCase("ICON_PATH")) {
                attrValue.append("<ACTIVITY_ICON><![CDATA[" + attr.getNodeValue() + "]]></ACTIVITY_ICON>\n");
            } else if (attrName.equalsIgnoreCase("ACTION")) {
                attrValue.append("<ACTIVITY_ACTION>\n");
                // The description for this editor is read from UserEventLogEJB.eventActionMap and
                // both of its entries are removed just after, so a later call for the same editor
                // finds nothing and reports VIEW, with EVENT_INFO holding the text null.
                activityDescr = checkNull(UserEventLogEJB.eventActionMap.get(editorId));
                if (activityDescr.length() <= 0) {
                    activityDescr = "VIEW";
                    attrValue.append("<ACTIVITY_DESCRP><![CDATA[" + activityDescr + "]]></ACTIVITY_DESCRP>\n");
                    attrValue.append("<EVENT_INFO><![CDATA[" + UserEventLogEJB.eventActionMap.get(editorId + "_callerName") + "]]></EVENT_INFO>\n");
                } else {
                    attrValue.append("<ACTIVITY_DESCRP><![CDATA[" + activityDescr + "]]></ACTIVITY_DESCRP>\n");
                }
                UserEventLogEJB.eventActionMap.remove(editorId + "_callerName");
                UserEventLogEJB.eventActionMap.remove(editorId);
            } else if (attrName.equalsIgnoreCase("EDITOR_ID")) {
                String editorIDLocal = attr.getNodeValue();
                // Only the part before the first underscore is logged as the editor: 12_EDIT gives
                // 12.
                if (editorIDLocal != null && editorIDLocal.indexOf("_") != -1) {
                    editorIDLocal = editorIDLocal.substring(0, editorIDLocal.indexOf("_"));
                }
                attrValue.append("<ACTIVITY_EDITOR><![CDATA[" + editorIDLocal + "]]></ACTIVITY_EDITOR>\n");
            } else if (attrName.equalsIgnoreCase("id")) {
                // The id attribute of EVENT_ACTIVITY becomes an EVENT_ID opening tag without a
                // newline, which write parses back instead of copying.
                attrValue.append("<EVENT_ID id='" + attr.getNodeValue() + "'>");
            } else if ("ACTION_TYPE".equalsIgnoreCase(attrName)) {
                attrValue.append("<ACTION_TYPE><![CDATA[" + attr.getNodeValue() + "]]></ACTION_TYPE>\n");
            }
        }

        return attrValue;
    }

    /**
     * Reports whether an object is locked by an open edit in any user's activity, the caller's own
     * included. Within each object key containing SEPARATOR + objName, each editor key containing
     * _EDIT with a non-null row list is checked. execType E locks on any such editor, S only when
     * the editing user's default site equals infoBean's site, and T only when a row's TRAN_ID
     * equals tranID after trimming, ignoring case. IS_TRAN_LOCK and TRAN_LOCK_TYPE are always
     * present; EMP_NAME and SITE_CODE are added on a lock.
     */
    public LinkedHashMap<String, String> isTranIdAvailable(String objName, String tranID, String execType, UserInfoBean infoBean) {
        LinkedHashMap<String, String> transLockDataMap = new LinkedHashMap<String, String>();
        Set userKeySet = null;
        LinkedHashMap sessionInfoMap = null;
        LinkedHashMap editorInfoMap = null;
        LinkedList tranDataList = null;

        String flag = "false";
        transLockDataMap.put("IS_TRAN_LOCK", flag);
        transLockDataMap.put("TRAN_LOCK_TYPE", checkNull(getLockType(execType)));

        BaseLogger.log("2", infoBean, null, "EventLogInfoBean.java : isTranIdAvailable : EVENT ACTIVITY MAP [" + UserEventLogEJB.eventActivityMap + "]");
        if (UserEventLogEJB.eventActivityMap != null) {
            try {

                BaseLogger.log("3", infoBean, null, "eventActionMap [" + UserEventLogEJB.eventActionMap + "]");
                userKeySet = UserEventLogEJB.eventActivityMap.keySet();
                if (userKeySet != null) {
                    Iterator usrItr = userKeySet.iterator();
                    while (usrItr.hasNext()) {
                        String userKey = (String) usrItr.next();

                        BaseLogger.log("3", infoBean, null, "userKey [" + userKey + "]");
                        if (UserEventLogEJB.eventActivityMap.get(userKey) != null) {
                            sessionInfoMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userKey);

                            if (sessionInfoMap != null) {
                                BaseLogger.log("3", infoBean, null, "1");

                                Set sessionKeySet = sessionInfoMap.keySet();
                                if (sessionKeySet != null) {
                                    Iterator sessItr = sessionKeySet.iterator();
                                    while (sessItr.hasNext()) {
                                        String sessionKey = (String) sessItr.next();

                                        // contains matches any key with SEPARATOR + objName anywhere in
                                        // it, so an object whose name begins with another object's
                                        // name also matches.
                                        if (sessionKey.contains(SEPARATOR + objName)) {
                                            BaseLogger.log("3", infoBean, null, "2");

                                            editorInfoMap = (LinkedHashMap) sessionInfoMap.get(sessionKey);
                                            Set editorKeySet = editorInfoMap.keySet();
                                            if (editorKeySet != null) {
                                                Iterator editItr = editorKeySet.iterator();
                                                while (editItr.hasNext()) {
                                                    String editorKey = (String) editItr.next();

                                                    BaseLogger.log("3", infoBean, null, "3 editorKey [" + editorKey + "]");

                                                    if (editorKey.contains("_EDIT")) {

                                                        tranDataList = (LinkedList) editorInfoMap.get(editorKey);
                                                        // The site is fetched for each matching editor even
                                                        // when execType does not use it; the cache in
                                                        // getSiteCode keeps that to one query per user.
                                                        String siteCode = checkNull(getSiteCode(userKey));

                                                        if (tranDataList != null) {
                                                            BaseLogger.log("3", infoBean, null, "4 execType [" + execType + "]");
                                                            if ("E".equalsIgnoreCase(execType)) {
                                                                flag = "true";
                                                            } else if ("S".equalsIgnoreCase(execType)) {
                                                                if (siteCode.equalsIgnoreCase(infoBean.getSiteCode())) {
                                                                    flag = "true";
                                                                }
                                                            } else if ("T".equalsIgnoreCase(execType)) {
                                                                Iterator itrArray = tranDataList.iterator();

                                                                while (itrArray.hasNext()) {
                                                                    LinkedHashMap tranData = (LinkedHashMap) itrArray.next();

                                                                    if (tranData.get("TRAN_ID") != null && tranID != null) {

                                                                        BaseLogger.log("3", infoBean, null, "4 tranData.get(\"TRAN_ID\")  [" + tranData.get("TRAN_ID") + "] tranID [" + tranID + "]");
                                                                        if (((String) tranData.get("TRAN_ID")).trim().equalsIgnoreCase(tranID.trim())) {
                                                                            flag = "true";
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // Once flag is true it stays true, so each later
                                                            // matching editor with a row list rewrites the lock
                                                            // details, and the last one scanned is the one
                                                            // reported.
                                                            if (flag.equals("true")) {
                                                                transLockDataMap.clear();
                                                                transLockDataMap.put("IS_TRAN_LOCK", flag);
                                                                transLockDataMap.put("TRAN_LOCK_TYPE", checkNull(getLockType(execType)));
                                                                // EMP_NAME is the name followed by the code in
                                                                // brackets and a space: a user U1 whose name is N
                                                                // gives N (U1) with a trailing space.
                                                                transLockDataMap.put("EMP_NAME", getUserName(userKey, infoBean.getTransDB()) + " (" + userKey + ") ");
                                                                transLockDataMap.put("SITE_CODE", getSiteCode(userKey));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            userKeySet = null;
            sessionInfoMap = null;
            editorInfoMap = null;
            tranDataList = null;
        }
        return transLockDataMap;
    }

    /**
     * Returns the given field from the object details, loading the details once
     * through the user info or the user's TRANS_DB.
     * 
     * @param objName -  Object Name
     */
    public String getObjDetails(String objName, String fieldName, UserInfoBean userInfo, String userCode, String transDB) 
    {
        
        // Returns null when the details have no such field, and an empty string when they could
        // not be loaded or the load threw; write relies on this difference to decide on its
        // TRANSETUP fallback.
        String execType = "";
        try {

            BaseLogger.log("3", userInfo, null, "objName  [" + objName + "]");
            // The object details are loaded once for each object and loaded again when another
            // object is asked for.
            if (objDetailMap == null || objDetailMap.size() == 0 || objDetailObjName == null || !objDetailObjName.equals(objName)) {
                DBAccessEJB dbAccessEjb = new DBAccessEJB();
                // userInfo takes precedence, and the transDB and userCode arguments are used only
                // without it.
                if(userInfo!=null)
                {
                	objDetailMap = dbAccessEjb.getObjDetailMap(objName, userInfo);
                }
                else
                {
                	if( transDB == null || transDB.trim().length()== 0 )
                		transDB = dbAccessEjb.getDBColumnValue("USERS", "TRANS_DB", "CODE = '" + escapeSqlLiteral(userCode) + "'");
                	objDetailMap =  dbAccessEjb.getObjDetailMap(objName, transDB);
                }
                // The cache key is the object name alone, so a later call for the same object
                // through another database reuses the first map.
                objDetailObjName = objName;
                dbAccessEjb = null;
            }
            if (objDetailMap != null) 
            {
                execType = objDetailMap.get(fieldName);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return execType;
    }

    /**
     * Returns the name of the given user from the USERS table, cached per user.
     * 
     * @param empCode -  Employee Code
     * @param transDB -  database to connect to
     */
    private String getUserName(String empCode, String transDB) {
        String empName = new String("");

        Connection mConnection = null;
        PreparedStatement mStmt = null;
        ResultSet rs = null;

        try {

            // A user with no row is cached with an empty name, so the query is not repeated; a
            // query that throws caches nothing and returns an empty name.
            if (userNameMap != null && userNameMap.containsKey(empCode)) {
                empName = userNameMap.get(empCode);
            } else {
                ConnDriver mConnDriver = new ConnDriver();
                mConnection = mConnDriver.getConnectDB(transDB);
                mConnDriver = null;

                // The code is bound as a parameter, whereas the other USERS lookups through
                // getDBColumnValue escape quotes into the condition text.
                String empQuery = "SELECT NAME FROM USERS  WHERE CODE = ? ";
                BaseLogger.log("3", null, null, "Emp Query [" + empQuery + "]");
                mStmt = mConnection.prepareStatement(empQuery);
                mStmt.setString(1, empCode);
                rs = mStmt.executeQuery();
                if (rs.next()) {
                    empName = checkNull(rs.getString("NAME"));
                }
                userNameMap.put(empCode, empName);
                rs.close();
                rs = null;
            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception :EventLogInfoBean :getEmpName() :==>\n" + e.getMessage());
        } finally {
            try {
                // The statement is closed only together with a non-null connection; the result set
                // is closed in the try when the query succeeds.
                if (mConnection != null) {
                    if (mStmt != null) {
                        mStmt.close();
                        mStmt = null;
                    }
                    mConnection.close();
                    mConnection = null;
                }
            } catch (Exception e) {
                BaseLogger.log("0", null, null, "Exception :EventLogInfoBean :getEmpName() :==>finally" + e.getMessage());
            }
        }
        return empName;
    }

    /**
     * Maps execType E, S and T, ignoring case, to ENTERPRISE, SITE and TRANSACTION; any other
     * value, null included, gives an empty string.
     */
    private String getLockType(String execType) {
        String lockType = "";

        if ("E".equalsIgnoreCase(execType)) {
            lockType = "ENTERPRISE";
        } else if ("S".equalsIgnoreCase(execType)) {
            lockType = "SITE";
        } else if ("T".equalsIgnoreCase(execType)) {
            lockType = "TRANSACTION";
        }
        return lockType;
    }

    /**
     * Returns the user's default site from USERS.SITE_CODE__DEF, querying once per user code for
     * this bean. An exception is printed and an empty string returned without caching.
     */
    private String getSiteCode(String userKey) {
        String loginSite = "";

        try {
            if (userSiteMap != null && userSiteMap.containsKey(userKey)) {
                loginSite = userSiteMap.get(userKey);
            } else {
                DBAccessEJB dbAccessEjb = new DBAccessEJB();
                String condition = " CODE = '" + escapeSqlLiteral(userKey) + "' ";
                loginSite = dbAccessEjb.getDBColumnValue("USERS", "SITE_CODE__DEF", condition);
                dbAccessEjb = null;

                userSiteMap.put(userKey, loginSite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginSite;
    }

    /**
     * Returns the user's TRANS_DB, querying once per user code for this bean and caching whatever
     * getDBColumnValue returns; after an exception an empty string comes back uncached.
     */
    private String getTransDB(String userCode) {
        String loginSite = "";

        try {
            if (userTransDBMap != null && userTransDBMap.containsKey(userCode)) {
                loginSite = userTransDBMap.get(userCode);
            } else {
                DBAccessEJB dbAccessEjb = new DBAccessEJB();
                String condition = " CODE = '" + escapeSqlLiteral(userCode) + "' ";
                loginSite = dbAccessEjb.getDBColumnValue("USERS", "TRANS_DB", condition);
                dbAccessEjb = null;

                userTransDBMap.put(userCode, loginSite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginSite;
    }

    /**
     * Treats null and the text null in any case as empty and trims everything else: NULL gives an
     * empty string, while null with spaces around it is only trimmed to null.
     */
    private String checkNull(String input) {
        if (input == null || "null".equalsIgnoreCase(input)) {
            input = "";
        }
        return input.trim();
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: a'b becomes
     * a''b, and null stays null.
     */
    private String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks for EventContext:, objContext:, pageContext: or domId:, in that order, and returns the
     * character one place after the marker, skipping the character right after the colon; an n
     * there gives null. For text EventContext:'2 the piece after the marker is '2, so the form
     * number is 2.
     */
    private String getFormNum(String formNo) {
        String formNum = null;
        String[] eventForm = null;

        if (formNo.contains("EventContext:")) {
            eventForm = formNo.split("EventContext:");
            if (!eventForm[1].substring(1, 2).equalsIgnoreCase("n")) {
                formNum = eventForm[1].substring(1, 2);
            }
        } else if (formNo.contains("objContext:")) {
            eventForm = formNo.split("objContext:");
            if (!eventForm[1].substring(1, 2).equalsIgnoreCase("n")) {
                formNum = eventForm[1].substring(1, 2);
            }
        } else if (formNo.contains("pageContext:")) {
            eventForm = formNo.split("pageContext:");
            if (!eventForm[1].substring(1, 2).equalsIgnoreCase("n")) {
                formNum = eventForm[1].substring(1, 2);
            }
        } else if (formNo.contains("domId:")) {
            eventForm = formNo.split("domId:");
            if (!eventForm[1].substring(1, 2).equalsIgnoreCase("n")) {
                formNum = eventForm[1].substring(1, 2);
            }
        }
        return formNum;
    }

    /**
     * Scans the EVENT_ID children of one ACTIVITY_ACTION and returns the last PRIMARY_KEY that is
     * not null, NA, null or Not Applicable, compared ignoring case, or NA when there is none; keys
     * T1 then T2 give T2.
     */
    public String getPrimaryKeyValue(Node activityAction) {
        String returnPrimaryKeyVal = "NA";

        NodeList childNL = activityAction.getChildNodes();
        int childLen = childNL.getLength();
        for (int index = 0; index < childLen; index++) {
            Node node = childNL.item(index);
            String nodeName = node.getNodeName();
            if ("EVENT_ID".equals(nodeName)) {
                NodeList eventNL = node.getChildNodes();
                int eventLen = eventNL.getLength();
                for (int eventNLIndex = 0; eventNLIndex < eventLen; eventNLIndex++) {
                    Node eventChildNode = eventNL.item(eventNLIndex);
                    if ("PRIMARY_KEY".equals(eventChildNode.getNodeName())) {
                        String primaryKeyVal = "NA";
                        if (eventChildNode.getFirstChild() != null)
                            primaryKeyVal = eventChildNode.getFirstChild().getNodeValue();
                        else
                            primaryKeyVal = eventChildNode.getNodeValue();

                        if (primaryKeyVal != null && !"Not Applicable".equalsIgnoreCase(primaryKeyVal) && !"null".equalsIgnoreCase(primaryKeyVal) && !"NA".equalsIgnoreCase(primaryKeyVal)) {
                            returnPrimaryKeyVal = primaryKeyVal;
                        }
                    }
                }
            }
        }

        return returnPrimaryKeyVal;
    }

    /**
     * Writes primaryKeyVal into each PRIMARY_KEY under the action's EVENT_ID children by replacing
     * the data of its first child, the CDATA node write produced. DOM defines setNodeValue on an
     * element as having no effect, so a PRIMARY_KEY with no child stays empty.
     */
    public void replacePrimaryKeyVal(String primaryKeyVal, Node activityAction) {
        NodeList childNL = activityAction.getChildNodes();
        int childLen = childNL.getLength();
        for (int index = 0; index < childLen; index++) {
            Node node = childNL.item(index);
            String nodeName = node.getNodeName();
            if ("EVENT_ID".equals(nodeName)) {
                NodeList eventNL = node.getChildNodes();
                int eventLen = eventNL.getLength();
                for (int eventNLIndex = 0; eventNLIndex < eventLen; eventNLIndex++) {
                    Node eventChildNode = eventNL.item(eventNLIndex);
                    if ("PRIMARY_KEY".equals(eventChildNode.getNodeName())) {
                        if (eventChildNode.getFirstChild() != null)
                            eventChildNode.getFirstChild().setNodeValue(primaryKeyVal);
                        else
                            eventChildNode.setNodeValue(primaryKeyVal);

                    }
                }
            }
        }
    }

    /**
     * Writes one finished action with a single event straight to the logger and the user's daily
     * file, in the record format write produces, without reading or changing
     * UserEventLogEJB.eventActivityMap. The userCode parameter, not the field, names the ACTIVITY
     * and the file, ARG_PARAM is always NA, and the editorId argument is replaced by the current
     * time in milliseconds.
     */
    public void writeCompleteActivityLog(String userCode, String objName, String sessionId, String editorId, String action, String event, Date startTime, Date endTime, String argsParam, String tranId, String eventResult, String actionType, Connection conn) {
        try {
            E12GenericUtility genericUtility = new E12GenericUtility();
            editorId = "" + new Date().getTime();// to create unique editor id
            BaseLogger.log("3", null, null, "==================writeCompleteActivityLog====================editorId[" + editorId + "]");
            String complActionResult = getObjDetails(objName, "COMPL_ACTION", null, userCode, null);
            boolean isExistComplAction = false;
            // activityDescr here still holds whatever the last listAllAttributes call on this bean
            // left in it, which is empty on a new bean. A null COMPL_ACTION matches no
            // action.
            String[] complActionResultSplitArry = complActionResult == null ? new String[0] : complActionResult.split(",");
            for (int i = 0; i < complActionResultSplitArry.length; i++) {
                String complAction = complActionResultSplitArry[i].trim();
                if (complAction.equalsIgnoreCase(activityDescr)) {
                    isExistComplAction = true;
                    break;
                }
            }

            StringBuffer sb = new StringBuffer();
            sb.append("<ACTIVITY USER_ID='" + userCode + "'>\n");
            sb.append("<ACTIVITY_OBJECT> <![CDATA[" + objName + "]]></ACTIVITY_OBJECT>\n");
            sb.append("<ACTIVITY_SESSION_ID> <![CDATA[" + sessionId + "]]></ACTIVITY_SESSION_ID>\n");
            sb.append("<ACTIVITY_ACTION>\n");
            sb.append("<ACTIVITY_DESCRP> <![CDATA[" + action + "]]></ACTIVITY_DESCRP>\n");
            sb.append("<ACTION_TYPE> <![CDATA[" + actionType + "]]></ACTION_TYPE>\n");
            sb.append("<ACTIVITY_EDITOR> <![CDATA[" + editorId + "]]></ACTIVITY_EDITOR>\n");
            sb.append("<EVENT_ID id='1'>\n");
            sb.append("<EVENT_DESCRP><![CDATA[" + event + "]]></EVENT_DESCRP>\n");
            sb.append("<ARG_PARAM><![CDATA[" + "NA" + "]]></ARG_PARAM>\n");
            // Both times get the application date-time format plus milliseconds through
            // getValidDateTimeString; a null time throws there and the catch below skips the whole
            // record.
            sb.append("<ACCESS_START_TIME><![CDATA[" + getValidDateTimeString(startTime, genericUtility.getApplDateTimeFormat()) + "]]></ACCESS_START_TIME>\n");
            sb.append("<ACCESS_END_TIME><![CDATA[" + getValidDateTimeString(endTime, genericUtility.getApplDateTimeFormat()) + "]]></ACCESS_END_TIME>\n");
            sb.append("<PRIMARY_KEY><![CDATA[" + tranId + "]]></PRIMARY_KEY>\n");
            sb.append("<EVENT_RESULT><![CDATA[" + eventResult + "]]></EVENT_RESULT>\n");
            sb.append("</EVENT_ID>\n");
            // COMPL_ACTION is written as 1 without looking at eventResult, whereas write derives
            // it from the last event result.
            if (isExistComplAction) {
                sb.append("<COMPL_ACTION><![CDATA[" + 1 + "]]></COMPL_ACTION>\n");
            }
            sb.append("</ACTIVITY_ACTION>\n");
            sb.append("</ACTIVITY>\n\n");
            writeUserActivityUsingLogger(sb.toString());
            // Uses the same folder and file naming as write, except that userCode is not trimmed
            // first.
            String logPath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "UserActivity";
            File file = new File(logPath + File.separator + userCode + "_" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".txt");
            File userFolder = new File(logPath);
            boolean isDirExist = false;
            if (!userFolder.exists())
                isDirExist = userFolder.mkdir();
            else {
                isDirExist = true;
            }
            if (isDirExist) {
                if (!file.exists()) {
                    BaseLogger.log("3", null, null, "New File created.....");
                    file.createNewFile();
                }
                FileWriter fos = new FileWriter(file, true);
                fos.write(sb.toString());
                fos.flush();
                fos.close();
                BaseLogger.log("3", null, null, "Activity Log Saved######### :" + file);
            }
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "==========EventLogInfoBean.java : writeCompleteActivityLog================");
            e.printStackTrace();
        }

    }

    /**
     * Formats the time with the given pattern and appends a dot and the last three digits of its
     * millisecond count. Any failure is logged and rethrown as ITMException.
     */
    private String getValidDateTimeString(Date dateTime, String targetDateTimeFormat) throws ITMException {
        String retDateStr = "";
        SimpleDateFormat formatter = null;
        try {
            formatter = new SimpleDateFormat(targetDateTimeFormat);
            String strDate = formatter.format(dateTime);
            String nanoSecs = dateTime.getTime() + "";
            // A getTime() value of 12345 keeps 345, so the result ends in .345.
            nanoSecs = nanoSecs.substring(nanoSecs.length() - 3, nanoSecs.length());
            retDateStr = strDate + "." + nanoSecs;
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception :UserEventLogEJB :getValidDateTimeString :==>" + e.getMessage());
            throw new ITMException(e);
        } finally {
            formatter = null;
        }
        BaseLogger.log("2", null, null, "retDateStr :" + retDateStr);
        return retDateStr;
    }

    /**
     * Writes the whole object's events to the log file when USER_LOG is 2, then prunes every
     * editor of the object. Rows holding the value Success are removed, the rest are marked
     * IS_WRITETOFILE so later renders skip them, and editors left with no rows are removed. The
     * session and object key itself stays in the user's map even when it becomes empty;
     * removeSessionActivity is what drops such keys.
     */
    public void removeObjectActivity(String objName, String sessionId) {
        try {
            LinkedHashMap userEventLogMap = null;
            ArrayList<String> keyToRemove = new ArrayList<String>();
            if (UserEventLogEJB.eventActivityMap != null) {
                userEventLogMap = (LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode);
                if (userEventLogMap != null) {
                    LinkedHashMap objectActivityMap = (LinkedHashMap) userEventLogMap.get(sessionId + SEPARATOR + objName);
                    if (objectActivityMap != null) {
                        if ("2".equals(CommonConstants.USER_LOG)) {
                            writeLogToFile(objName, sessionId, (LinkedHashMap) userEventLogMap.get(sessionId + SEPARATOR + objName));
                        }
                        Iterator itr = objectActivityMap.keySet().iterator();

                        Set<String> actionkeys = objectActivityMap.keySet();
                        for (String editorIdkey : actionkeys) {
                            ArrayList<Integer> removeIndexFromList = new ArrayList<Integer>();
                            LinkedList editorActivityList = (LinkedList) objectActivityMap.get(editorIdkey);
                            LinkedHashMap<String, String> eventDetailMap = new LinkedHashMap<String, String>();

                            for (int i = 0; i < editorActivityList.size(); i++) {
                                eventDetailMap = (LinkedHashMap<String, String>) editorActivityList.get(i);
                                if (eventDetailMap.size() > 0) {
                                    if (eventDetailMap.containsValue("Success")) {
                                        removeIndexFromList.add(i);
                                    } else
                                        eventDetailMap.put("IS_WRITETOFILE", "false");
                                }
                            }
                            // Removes in reverse order by int index, as in removeEditorActivity,
                            // so the lower indexes stay valid.
                            for (int i = removeIndexFromList.size(); i > 0; i--) {
                                int k = removeIndexFromList.get(i - 1);
                                editorActivityList.remove(k);
                            }
                            if (editorActivityList.size() == 0)
                                keyToRemove.add(editorIdkey);
                        }
                        for (int i = 0; i < keyToRemove.size(); i++) {
                            String key = keyToRemove.get(i);
                            if (objectActivityMap.containsKey(key))
                                objectActivityMap.remove(key);
                        }

                    }
                }
            }
        } catch (Exception e) {
            E12GenericUtility gn = new E12GenericUtility();
            BaseLogger.log("0", null, null, "Exception in removeObjectActivity....2027[" + gn.writePrintStacktrace(e) + "]");
            e.printStackTrace();
        }
    }

    private void writeUserActivity(String objName, String sessionId, String transDB) {
        ArrayList<String> userActivityList = new ArrayList<String>();
        try {
            userActivityList.add(userCode);
            userActivityList.add(userEventEJB.getObjNameDescr(objName, transDB, null));
            userActivityList.add(objName);
            LinkedHashMap userEventLogMap = null;
            if (UserEventLogEJB.eventActivityMap != null) {
                userEventLogMap = ((LinkedHashMap) UserEventLogEJB.eventActivityMap.get(userCode));
            }
            LinkedHashMap objectActivityMap = (LinkedHashMap) userEventLogMap.get(sessionId + SEPARATOR + objName);

            ArrayList<String> activityList = null;
            String[] activityEditor = null;
            HashMap<Integer, ArrayList<String>> activityListMap = new HashMap<Integer, ArrayList<String>>();
            Iterator itr = objectActivityMap.keySet().iterator();
            while (itr.hasNext()) {
                String objectActivitykey = checkNull((String) itr.next());
                LinkedList editorActivityList = (LinkedList) objectActivityMap.get(objectActivitykey);

                if (editorActivityList != null) {
                    int listSize = editorActivityList.size();
                    BaseLogger.log("3", null, null, "listSize : [" + listSize + "]");
                    for (int cnt = 0; cnt < listSize; cnt++) {
                        LinkedHashMap<String, String> detailMap = (LinkedHashMap<String, String>) editorActivityList.get(cnt);
                        if (detailMap != null && detailMap.size() > 0 && !(detailMap.containsKey("IS_WRITETOFILE"))) {
                            activityList = new ArrayList<String>();

                            activityEditor = objectActivitykey.split("_");

                            activityList.add(activityEditor[0]);// editorID
                            activityList.add(activityEditor[1]);// ACTION Descr
                            activityList.add((cnt + 1) + "");// Event Counter
                            activityList.add(userEventEJB.getEventDescr(detailMap.get("EVENT"), transDB));//Event DESCR
                            activityList.add(detailMap.get("ACCESS_TIME"));// ACCESS TIME
                            activityList.add(detailMap.get("COMPL_TIME"));//COMPL TIME
                            activityList.add(detailMap.get("TRAN_ID"));//transid
                            activityList.add(detailMap.get("EVENT_RESULT"));//event result   
                            activityList.add(transDB);//transDB
                            activityList.add(detailMap.get("ARG_PARAM"));//ARG PARAM
                            activityList.add(detailMap.get("ACTION_TYPE"));//action type
                            activityList.add(detailMap.get("EXCEPTION_MSG"));//EXCEPTION MSG

                            activityListMap.put((cnt + 1), activityList);
                        }
                    }

                }
            }
            writeAllUserActivityData(userActivityList, activityListMap, sessionId);
        } catch (Exception e) {
            BaseLogger.log("0", null, null, "In the WriteUserActivity ITMException : [" + e.getMessage() + "]");
            e.printStackTrace();
        }

    }

    private void writeAllUserActivityData(ArrayList<String> userActivityList, HashMap<Integer, ArrayList<String>> rows, String sessionId) {
        HashMap<Integer, ArrayList<String>> completeData = new HashMap<Integer, ArrayList<String>>();
        ArrayList<String> completeList = null;

        for (Map.Entry<Integer, ArrayList<String>> entry : rows.entrySet()) {
            int editorkey = entry.getKey();
            ArrayList<String> editorIDList = entry.getValue();

            completeList = new ArrayList<String>();
            completeList.addAll(userActivityList);
            completeList.addAll(editorIDList);
            completeList.add(sessionId);
            completeData.put(editorkey, completeList);
        }
        UserActivityLogger.log(completeData,userCode);
    }
    
    /**
     * Parses the activity XML and passes each activity action's events to the user activity logger.
     * 
     * @param xmlContent - activity XML
     */
    private void writeUserActivityUsingLogger(String xmlContent) 
    {
    	E12GenericUtility genericUtility = new E12GenericUtility();
    	try
    	{
    		// Expects the record format of write and writeCompleteActivityLog. An ACTIVITY without
    		// a USER_ID attribute makes getNamedItem return null, and the resulting
    		// NullPointerException is logged by the last catch.
    		Document dom1 = genericUtility.parseString(xmlContent);
    		NodeList activityNL = dom1.getElementsByTagName("ACTIVITY");
    		int activityLen = activityNL.getLength();
    		for (int activityCtr=0; activityCtr < activityLen; activityCtr++) 
    		{
    			Node node = activityNL.item(activityCtr);

    			if (node != null) 
    			{
    				// Collects one value for each element child other than ACTIVITY_ACTION, taken
    				// from its first child and passed through checkNull; ACTIVITY_ACTION itself is
    				// stored with an empty value. These become the fields shared by all events of
    				// the action.
    				HashMap<String,String> activityDetails = new HashMap<String, String>();
    				String userId = node.getAttributes().getNamedItem("USER_ID").getNodeValue();
    				activityDetails.put("USER_ID", userId);
    				
    				NodeList childNL = node.getChildNodes();
    				int childLen = childNL.getLength();
    				for (int childIndex = 0; childIndex < childLen; childIndex++) 
    				{
    					Node childNode = childNL.item(childIndex);
    					if (childNode == null || childNode.getNodeType() != Node.ELEMENT_NODE) 
    					{
    						continue ;
    					}

    					String nodeName = childNode.getNodeName();
    					String nodeValue = "";
    					if( ! "ACTIVITY_ACTION".equals(nodeName) )
    					{
    						if (childNode.getFirstChild()!= null) 
    						{
    							nodeValue = checkNull(childNode.getFirstChild().getNodeValue());
    						}
    					}
    					activityDetails.put(nodeName, nodeValue);
    				}

    				// A second pass finds the first ACTIVITY_ACTION and stops there, so when an
    				// ACTIVITY holds several actions only the first reaches UserActivityLogger.
    				childNL = node.getChildNodes();
    				childLen = childNL.getLength();
    				for (int childIndex = 0; childIndex < childLen; childIndex++) 
    				{
    					Node activityActionNode = childNL.item(childIndex);
    					if (activityActionNode == null || activityActionNode.getNodeType() != Node.ELEMENT_NODE) 
    					{
    						continue ;
    					}
    					String nodeName = activityActionNode.getNodeName();
    					if( "ACTIVITY_ACTION".equals(nodeName) )
    					{
    						HashMap<String, HashMap<String, String>> activityActionEventsDetails = getActivityActionDetails(activityActionNode, activityDetails);
    						UserActivityLogger.log(userId, activityActionEventsDetails);
    						break;
    					}
    				}
    			}
    		}
    	}
    	catch(ITMException e)
    	{
    		BaseLogger.log("0", null, null, "ITMException :: writeUserActivityUsingLogger : ["+ e.getMessage()+"]");
    		e.printStackTrace();
    	}    	
    	catch(DOMException e)
    	{
    		BaseLogger.log("0", null, null, "DOMException :: writeUserActivityUsingLogger : ["+ e.getMessage()+"]");
    		e.printStackTrace();
    	}
    	catch(Exception e)
    	{
    		BaseLogger.log("0", null, null, "Exception :: writeUserActivityUsingLogger : ["+ e.getMessage()+"]");
    		e.printStackTrace();
    	}
    }
    
    /**
    * Collects the details of an ACTIVITY_ACTION node, one map per EVENT_ID.
    * 
    * @param activityActionNode - node data corresponding to the dom tag ACTIVITY_ACTION
    * @param activityActionDetails - details of the enclosing activity
    * 
    * @return map of event id to the event details
    */
    private HashMap<String, HashMap<String, String>> getActivityActionDetails (Node activityActionNode, HashMap<String, String> activityActionDetails) 
    {
    	HashMap<String, HashMap<String, String>> activityActionEventsDetails = new HashMap<String, HashMap<String, String>>();
    	String nodeName="";
    
		NodeList activityNL = activityActionNode.getChildNodes();
		int activityActionNodeLen = activityNL.getLength();
		// The first pass adds the action's own fields, such as ACTIVITY_DESCRP, ACTIVITY_EDITOR
		// and COMPL_ACTION, to the caller's map, which is changed in place.
		for(int activityActCtr=0; activityActCtr < activityActionNodeLen; activityActCtr++)
		{
			Node childNode = activityNL.item(activityActCtr);
			if (childNode != null && childNode.getNodeType()==Node.ELEMENT_NODE) 
			{
				nodeName =childNode.getNodeName();
				String nodeValue="";
				if( ! "EVENT_ID".equals(nodeName) )
				{	
					if(childNode.getFirstChild()!= null)
					{
						nodeValue= checkNull(childNode.getFirstChild().getNodeValue());
					}
				}
				activityActionDetails.put(nodeName, nodeValue);
			}
		}
		
		// The second pass gives each EVENT_ID its own copy of the shared fields plus its id, then
		// adds the event's fields on top; the copy keeps one event's values out of another's map.
		// Events with the same id keep only the last one.
		for(int activityActCtr=0; activityActCtr < activityActionNodeLen; activityActCtr++)
		{
			Node activityActionEventNode = activityNL.item(activityActCtr);
			if (activityActionEventNode == null || activityActionEventNode.getNodeType() != Node.ELEMENT_NODE) 
			{
				continue ;
			}
			nodeName =activityActionEventNode.getNodeName();
    		if( "EVENT_ID".equals(nodeName) )
    		{	
    			String eventId = activityActionEventNode.getAttributes().getNamedItem("id").getNodeValue();
    			activityActionDetails.put("EVENT_ID", eventId);
    			HashMap<String, String> activityActionEventDetails = new HashMap<String, String>();
    			activityActionEventDetails.putAll(activityActionDetails);
    			getActivityActionEventDetails(activityActionEventNode, activityActionEventDetails);
    			activityActionEventsDetails.put(eventId, activityActionEventDetails);
    		}
		}
		return activityActionEventsDetails;
	}
    
    /**
    * Adds the child element values of an EVENT_ID node to the given map.
    * 
    * @param activityActionEventNode - node data corresponding to the dom tag EVENT_ID
    * @param activityActionEventDetails - map receiving the event details
    */
    private void getActivityActionEventDetails (Node activityActionEventNode, HashMap<String, String> activityActionEventDetails ) 
    {
   		String nodeName;
		NodeList activityNL = activityActionEventNode.getChildNodes();
		int activityActionEventNodeLen = activityNL.getLength();
   		for(int activityActEvtCtr=0; activityActEvtCtr < activityActionEventNodeLen; activityActEvtCtr++)
   		{
   			Node childNode = activityNL.item(activityActEvtCtr);
   			if (childNode != null && childNode.getNodeType()== Node.ELEMENT_NODE)
   			{
   				nodeName =childNode.getNodeName();
   				String nodeValue="";

   				// An element with no child is stored as an empty string, and an event field
   				// overwrites any field of the same name copied from the action level.
   				if(childNode.getFirstChild()!= null)
   				{
   					nodeValue= checkNull(childNode.getFirstChild().getNodeValue());
   				}
   				activityActionEventDetails.put(nodeName, nodeValue);
   			}
   		}
    }
}
