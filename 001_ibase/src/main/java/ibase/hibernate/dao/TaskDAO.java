/*
 * Reads and writes Task rows and looks up RefSer records through Hibernate, with each method
 * opening its own session on the DEFAULT transaction database. User ids and other strings are
 * placed into HQL between single quotes after quoteSafe doubles any quote inside them. New tasks
 * take their taskId, and for reference series TASK also their refId, from sequences read with a
 * SELECT from DUAL and zero-padded to ten digits. Removal and update both load the task first
 * through fetchTask, then delete or update it in a second session and transaction.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.RefSer;
import ibase.hibernate.bean.Task;
import ibase.hibernate.utility.HibernateUtil;
import ibase.utility.BaseLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDAO {

    /**
     * Never reassigned, so every session in this class comes from the DEFAULT factory.
     */
    private String siteTranDB = "DEFAULT";

    // Doubles single quotes so a value cannot break out of its quoted query literal
    private static String quoteSafe(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns tasks the user either owns or is assigned; sessions opened by the fetch methods here
     * are closed before returning.
     */
    public List<Task> fetchTasksList(String USER_ID) {
        Session session = null;
        // Stays an empty list if the query throws, so callers get an empty result rather than
        // null.
        List<Task> taskList = new ArrayList<>();
        try {
            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            Query query = session.createQuery("FROM Task WHERE userIdAsg = '" + quoteSafe(USER_ID) + "' OR userIdOwn = '" + quoteSafe(USER_ID) + "'");
            taskList = query.getResultList();
            BaseLogger.log("3", null, null, new StringBuilder("Task list: [").append(taskList).append("]").toString());
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
        } finally {
            HibernateUtil.closeSession(session);
        }
        return taskList;
    }

    /**
     * Narrows the owner-or-assignee match to one reference id and series; the parentheses stop the
     * OR from swallowing the two AND conditions.
     */
    public List<Task> fetchTasksList(String REF_ID, String REF_SER, String USER_ID) {
        Session session = null;
        List<Task> taskList = new ArrayList<>();
        try {
            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            Query query = session.createQuery("FROM Task WHERE (userIdAsg = '" + quoteSafe(USER_ID) + "' OR userIdOwn = '" + quoteSafe(USER_ID) + "') AND REF_ID = '" + quoteSafe(REF_ID) + "' AND REF_SER = '" + quoteSafe(REF_SER) + "'");
            taskList = query.getResultList();
            BaseLogger.log("3", null, null, new StringBuilder("Task list based on refId: [").append(taskList).append("]").toString());
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
        } finally {
            HibernateUtil.closeSession(session);
        }
        return taskList;
    }

    /**
     * Returns the first task with this id, or null. The query runs twice: once to test for rows,
     * once to take the first.
     */
    public Task fetchTask(String taskId) {
        Session session = null;
        Task task = null;
        try {
            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            Query query = session.createQuery("FROM Task WHERE taskId = '" + quoteSafe(taskId) + "'");
            if (query.getResultList().size() > 0) {
                List<Task> tasks = query.getResultList();
                task = tasks.get(0);
            }
            BaseLogger.log("3", null, null, new StringBuilder("Task data: [").append(task).append("]").toString());
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
        } finally {
            HibernateUtil.closeSession(session);
        }
        return task;
    }

    /**
     * The task is loaded in one session and deleted in another; errors are logged and not
     * rethrown.
     */
    public void removeTask(String taskId) {
        Task task = fetchTask(taskId);
        Session session = null;
        try {
            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            session.beginTransaction();
            session.delete(task);
            session.getTransaction().commit();
            session.close();
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
        } finally {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Builds a new task: ids from sequences, owner and add user set to loginCode, both terminals
     * set to "base", then toTask fills in the data. A HibernateException is logged and rethrown. A
     * JSONException propagates directly, so a missing refSer fails after a tasks_seq value has
     * been drawn but before the save session opens.
     */
    public Task addTask(String loginCode,JSONObject taskData) throws JSONException {
        Task task = new Task();
        Session session = null;
        try {
            task.setTaskId(getNextSequence("tasks_seq"));
            // Only the series TASK gets a generated refId from tasks_ref_seq; every other series
            // must supply refId in taskData.
            if(taskData.getString("refSer").equals("TASK")) {
                task.setRefId(getNextSequence("tasks_ref_seq"));
            }else {
                task.setRefId(taskData.getString("refId"));
            }
            task.setRefSer(taskData.getString("refSer"));
            task.setUserIdOwn(loginCode);
            task.setAddDate(new Date());
            task.setAddTerm("base");
            task.setAddUser(loginCode);
            task.setChgTerm("base");
            task.toTask(taskData,loginCode);
            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            session.beginTransaction();
            session.save(task);
            session.getTransaction().commit();
            session.close();
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
            throw e;
        }
        return task;
    }

    /**
     * Loads the task, applies taskData through toTask, then updates it in a new session. A
     * JSONException is logged with its stack trace, and no update is made.
     */
    public void updateTask(String taskId,String loginCode,JSONObject taskData) {
        Session session = null;
        try {
            Task task = fetchTask(taskId);
            task.toTask(taskData, loginCode );

            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            session.beginTransaction();
            session.update(task);
            session.getTransaction().commit();
            session.close();
        } catch (JSONException e) {
            BaseLogger.log("0", null, null, "JSONException :");
            e.printStackTrace();
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
        } finally {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * seqName is joined into the SQL unquoted; in this class it is called only with the literal
     * names tasks_seq and tasks_ref_seq. Returns the next value zero-padded to ten digits, e.g. 7
     * becomes "0000000007", or an empty string if nothing comes back or a HibernateException is
     * caught.
     */
    private String getNextSequence(final String seqName) {
        Session session = null;
        String sequence = "";
        int seq = 0;
        try {
            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            Query query = session.createSQLQuery("SELECT " + seqName + ".nextVal FROM DUAL");
            List<BigDecimal> seqList = query.getResultList();
            if (seqList != null && seqList.size() > 0) {
                seq = seqList.get(0).intValue();

                BaseLogger.log("3", null, null, new StringBuilder("squence: [").append(seq).append("]").toString());
                String format = String.format("%%0%dd", 10);
                sequence = String.format(format, seq);

            }
            BaseLogger.log("3", null, null, new StringBuilder("squence: [").append(sequence).append("]").toString());
            session.close();
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
        }
        return sequence;
    }

    /**
     * Loads the RefSer records for the given codes, keyed by their trimmed refSer so padded values
     * still match. Codes with no record are simply absent from the map, and a failure leaves the
     * map empty.
     */
    public Map<String, RefSer> getRefSerMap(final List<String> refSers) {
        Session session = null;
        Map<String, RefSer> refSerMap = new HashMap<>();
        try {
            session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
            BaseLogger.log("3", null, null, new StringBuilder("Inside getRefSerList refSers: [").append(refSers).append("]").toString());
            String refSersStr = getEnclosedString(refSers);
            Query query = session.createQuery("from RefSer where refSer in (" + refSersStr + ") order by refSer ");
            List<RefSer> refSerList = query.getResultList();
            if (refSerList != null) {
                for (RefSer refSer : refSerList) {
                    refSerMap.put(refSer.getRefSer().trim(), refSer);
                }
            }
        } catch (HibernateException e) {
            BaseLogger.log("0", null, null, "HibernateException :");
            BaseLogger.log("0", null, null, e.getMessage());
        } finally {
            HibernateUtil.closeSession(session);
        }
        return refSerMap;
    }

    /**
     * Joins the list into quoted, trimmed, quote-escaped literals separated by commas, e.g. [" A
     * ", "B'C"] gives 'A','B''C'. An empty list gives '' so the IN clause is never empty, and a
     * null element throws on trim.
     */
    private String getEnclosedString(final List<String> docIdList) {
        StringBuffer buffer = new StringBuffer();
        int len = 0;
        for (String docId : docIdList) {
            buffer.append("'").append(quoteSafe(docId.trim())).append("'");
            len++;
            // Adds a comma only between items, by comparing the count so far against the list
            // size, so none trails the last item.
            if (len < docIdList.size()) {
                buffer.append(",");
            }
        }
        if (buffer.length() == 0) {
            buffer.append("''");
        }
        BaseLogger.log("2", null, null, new StringBuilder("Inside getEnclosedString buffer: [").append(buffer).append("]").toString());
        return buffer.toString();
    }
}
