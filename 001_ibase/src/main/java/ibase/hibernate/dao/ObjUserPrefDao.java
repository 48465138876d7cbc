/*
 * Reads, upserts and deletes per-user object preference rows (ObjUserPref) in a transaction
 * database chosen by name, mostly through Hibernate sessions opened per call. The upsert and
 * delete methods first fetch the row with a lookup method that opens and closes its own session,
 * then attach the found or new entity to a second session and commit there. Rows are matched on
 * user, object name and preference name, and when several match, the first result is used. One
 * listing path uses plain JDBC to join the users table for display names and splits the rows into
 * the caller's layouts and other users' layouts as JSON, while two other listings flatten rows
 * into "~~"-separated strings.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.ObjUserPref;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields and keeps no state between calls; each method gets its own Hibernate session or
 * JDBC connection for the database name it is given or reads from UserInfoBean.
 */
public class ObjUserPrefDao {
  /**
   * Looks up an explore-report preference and then upserts it. A new row gets the user, object
   * name and add audit fields, while an existing row keeps them. Any failure is logged and
   * rethrown as ITMException.
   */
  @SuppressWarnings("unchecked")
  public ObjUserPref saveExploreReport(String loginCode, String objName, String prefName,String reportConfig,
      String tranDB) throws ITMException {
    BaseLogger.log("2",null,null,"in save explore report");
    ObjUserPref objUserPrefDoc = null;
    try {
      // Trimming here means the lookup and every stored user and audit field use the same trimmed
      // login code; a null login code stays null.
      loginCode = checkNull(loginCode);
      BaseLogger.log("3",null,null,"inside try of save explore report");
      Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
      // The lookup runs in its own session, which is closed before it returns, so a found row is
      // detached; saveOrUpdate below reattaches it and issues an update instead of an insert.
      objUserPrefDoc = getExploreReport(loginCode,objName, prefName,tranDB);
      BaseLogger.log("3",null,null,"userPrefSoc value from getExploreReport"+objUserPrefDoc);
      Transaction tx = session.beginTransaction();
      if(objUserPrefDoc == null)
      {
        BaseLogger.log("3",null,null,"if userPrefDoc is null");
        objUserPrefDoc = new ObjUserPref();
        objUserPrefDoc.setUserId(loginCode);
        objUserPrefDoc.setObjName (checkNull(objName));
        objUserPrefDoc.setAddDate(new Date());
        objUserPrefDoc.setAddUser(loginCode);
        objUserPrefDoc.setAddTerm(loginCode);
        BaseLogger.log("3",null,null,"inside if userPrefData is null==>"+objUserPrefDoc);
      }
      objUserPrefDoc.setPrefName (checkNull(prefName));
      objUserPrefDoc.setPrefValue (reportConfig);
      // The fixed type "L" is what getLayoutList filters on when it is called with "L", and that
      // method also appends "_explore" to the object name before matching.
      objUserPrefDoc.setPrefType ("L");
      // getAllLayoutPreferences parses the caller's first layout value with new JSONObject, so
      // reportConfig must be a JSON object string for that listing to succeed.
      objUserPrefDoc.setPrefValueType ("JSON");
      objUserPrefDoc.setChgDate(new Date());
      objUserPrefDoc.setChgUser(loginCode);
      objUserPrefDoc.setChgTerm(loginCode);
      BaseLogger.log("2",null,null,"userPrefData==>"+ objUserPrefDoc);
      session.saveOrUpdate(objUserPrefDoc);
      // Flushing before the commit makes the SQL run inside the try block, so database errors
      // arrive as HibernateException and are wrapped in ITMException.
      session.flush();
      tx.commit();
      session.close();
    } catch (HibernateException e) {
      BaseLogger.log("0",null,null,"HibernateException inside insert in UserPref:");
      BaseLogger.log("0",null,null, e.getMessage());
      BaseLogger.log("0",null,null,"exception in hibernate for saveExploreReport"+ e.getMessage());
      throw new ITMException(e);
    }
    catch (Exception e) {
      BaseLogger.log("0",null,null,"Exception inside insert in UserPref:");
      BaseLogger.log("0",null,null,e.getMessage());
      BaseLogger.log("0",null,null,"exception  for hibernate for saveExploreReport" + e.getMessage());
      throw new ITMException(e);
    }
    return objUserPrefDoc;
  }

  /**
   * Finds the row by user, object and preference name, then deletes it through the private
   * overload. Returns "success" or "failure" from that overload, or "" when a non-Hibernate
   * exception is thrown, which is logged and not rethrown.
   */
  public String deleteExploreReport(String loginCode, String objName, String prefName,String reportConfig,
      String tranDB) 
  { 
    String str = "";
    try
    {
      ObjUserPref objUserPrefDoc = getExploreReport(loginCode,objName, prefName,tranDB);
      str = deleteExploreReport(objUserPrefDoc,tranDB);
    }
    catch (Exception e)
    {
      BaseLogger.log("0",null,null,"Exception :");
      BaseLogger.log("0",null,null,e.getMessage());
    }
    return str;
  }

  /**
   * Deletes the given entity in a fresh session and returns "success" after the commit, or
   * "failure" on a HibernateException. The finally block checks isOpen because a successful run
   * has already closed the session.
   */
  private String deleteExploreReport(ObjUserPref objUserPrefDoc,String tranDB) 
  {
    String str="";
    Session session = null;
    try {
        session = HibernateUtil.getSessionFactory(tranDB).openSession();
        session.beginTransaction();
        session.delete(objUserPrefDoc);
        session.getTransaction().commit();
        session.close();
        str = "success";
    } catch (HibernateException e) {
      BaseLogger.log("0",null,null,"HibernateException :");
      BaseLogger.log("0",null,null,e.getMessage());
      str = "failure";
    } finally {
      if (session != null && session.isOpen()) {
        session.close();
      }
    }
    return str;
  }

  /**
   * Runs the three-key HQL query with named parameters and returns the first match or null.
   * HibernateExceptions are logged and swallowed, so null can mean either that no row matched or
   * that the query failed. The session closes in finally, so the returned entity is always
   * detached.
   */
  @SuppressWarnings("unchecked")
  public ObjUserPref getExploreReport(String loginCode, String objName, String prefName,String tranDB) 
  {
    BaseLogger.log("3",null,null,"in get explore report");
    ObjUserPref userPrefDoc = null;
    Session session = null;
    try
    {
      session = HibernateUtil.getSessionFactory(tranDB).openSession();
      Query query = session.createQuery("from ObjUserPref where userId=:userId and "
          + " objName=:objName and prefName=:prefName");
      query.setParameter("userId", loginCode);
      query.setParameter("objName", objName);
      query.setParameter("prefName", prefName);
      List<ObjUserPref> userPrefList = query.getResultList();
      BaseLogger.log("3",null,null,"data for geting explore userPrefList" + userPrefList);
      if (userPrefList != null && userPrefList.size() > 0)
      {
        userPrefDoc = userPrefList.get(0);
        BaseLogger.log("3",null,null,"data for geting explore report data at util" + userPrefDoc);
      }
    }
    catch (HibernateException e)
    {
      BaseLogger.log("0",null,null,"HibernateException :");
      BaseLogger.log("0",null,null, e.getMessage());
      BaseLogger.log("0",null,null,"exception  for getExploreReprot"+ e.getMessage());
    }
    finally
    {
      if (session != null && session.isOpen()) {
        session.close();
      }
    }
    return userPrefDoc;
  }
  
  /**
   * Works the same way as saveExploreReport, but takes the database, user and terminal (remote
   * address) from UserInfoBean, stores the names and values untrimmed, takes the value type from
   * the caller and leaves prefType unset. When the lookup throws an ITMException, the catch below
   * wraps it in another ITMException.
   */
  public ObjUserPref setObjectPreference(UserInfoBean userInfo,String objName, String prefName,String prefValue,String prefValType)
      throws ITMException
    {
    BaseLogger.log("2",userInfo,null,"In setObjectPreference objName ["+objName+"] prefName ["+prefName+"] prefValue ["+prefValue+"] prefValType ["+prefValType+"]");
    ObjUserPref objUserPrefDoc = null;
    try {
      String transDB = userInfo.getTransDB();
      String userID = userInfo.getLoginCode();
      String chgTerm = userInfo.getRemoteAddress();
      Session session = HibernateUtil.getSessionFactory(transDB).openSession();
      // The lookup uses the login code from userInfo, and its own session is separate from the one
      // opened above, so the result is detached until saveOrUpdate.
      objUserPrefDoc = getObjectPreference(userInfo,objName, prefName);
      BaseLogger.log("3",userInfo,null,"In setObjectPreference objUserPrefDoc :["+objUserPrefDoc+"]");
      Transaction tx = session.beginTransaction();
      if(objUserPrefDoc == null)
      {
        BaseLogger.log("3",userInfo,null,"In if userPrefDoc is null");
        objUserPrefDoc = new ObjUserPref();
        objUserPrefDoc.setUserId(userID);
        objUserPrefDoc.setObjName (objName);
        objUserPrefDoc.setAddDate(new Date());
        objUserPrefDoc.setAddUser (userID);
        // A new row takes its add terminal from the caller's remote address. An existing row keeps
        // its original add user, date and terminal; only the change fields below are refreshed.
        objUserPrefDoc.setAddTerm (chgTerm);
      }
      objUserPrefDoc.setPrefName (prefName);
      objUserPrefDoc.setPrefValue (prefValue);
      objUserPrefDoc.setPrefValueType (prefValType);
      objUserPrefDoc.setChgDate(new Date());
      objUserPrefDoc.setChgUser(userID);
      objUserPrefDoc.setChgTerm(chgTerm);
      BaseLogger.log("2",userInfo,null,"In setObjectPreference objUserPrefDoc after set :["+ objUserPrefDoc+"]");
      session.saveOrUpdate(objUserPrefDoc);
      session.flush();
      tx.commit();
      session.close();
    } catch (HibernateException e) {
      BaseLogger.log("0",userInfo,null,"HibernateException in setObjectPreference :["+ E12GenericUtility.getStackTrace(e)+"]");
      e.printStackTrace();
      throw new ITMException(e);
    }
    catch (Exception e) {
      BaseLogger.log("0",userInfo,null,"Exception in setObjectPreference :["+ E12GenericUtility.getStackTrace(e)+"]");
      e.printStackTrace();
      throw new ITMException(e);
    }
    return objUserPrefDoc;

  }
  
  /**
   * Matches rows on the login code from userInfo. Unlike getExploreReport, failures are rethrown
   * as ITMException, so a null result means only that no row matched.
   */
  @SuppressWarnings("unchecked")
  public ObjUserPref getObjectPreference(UserInfoBean userInfo,String objName, String prefName) throws ITMException
    {
    ObjUserPref userPrefDoc = null;
    Session session = null;
    try
    {
      String transDB = userInfo.getTransDB();
      String userID = userInfo.getLoginCode();
      BaseLogger.log("3",userInfo,null,"In getObjectPreference userID ["+userID+"] objName ["+objName+"] transDB ["+transDB+"] prefName ["+prefName+"]");
      session = HibernateUtil.getSessionFactory(transDB).openSession();
      Query query = session.createQuery("from ObjUserPref where userId=:userId and objName=:objName and prefName=:prefName");
      query.setParameter("userId", userID);
      query.setParameter("objName", objName);
      query.setParameter("prefName", prefName);
      List<ObjUserPref> userPrefList = query.getResultList();
      BaseLogger.log("3",userInfo,null,"In getObjectPreference userPrefList :["+userPrefList+"]");
      if (userPrefList.size() > 0)
      {
        userPrefDoc = userPrefList.get(0);
        BaseLogger.log("3",userInfo,null,"In getObjectPreference userPrefDoc :["+ userPrefDoc+"]");
      }
    }
      catch (HibernateException e) {
      BaseLogger.log("0",userInfo,null,"HibernateException in getObjectPreference :["+ e+"]");
      e.printStackTrace();
      throw new ITMException(e);
    }
      catch (Exception e) {
      BaseLogger.log("0",userInfo,null,"Exception in getObjectPreference :["+ e+"]");
      e.printStackTrace();
      throw new ITMException(e);
     }
      finally {
      if (session != null && session.isOpen()) {
        session.close();
      }
     }
  return userPrefDoc;
  }
  
  /**
   * Returns the entity it deleted, or null when no row matched. The lookup exceptions are rethrown
   * as ITMException, wrapped once more by the catch below.
   */
  public ObjUserPref deleteObjectPreference(UserInfoBean userInfo, String objName, String prefName) throws ITMException {
    ObjUserPref objUserPrefDoc = null;

    try {
      BaseLogger.log("3",null,null,"In  deleteObjectPreference");
      String transDB = userInfo.getTransDB();
      userInfo.getLoginCode();
      Session session = HibernateUtil.getSessionFactory(transDB).openSession();
      objUserPrefDoc = getObjectPreference( userInfo, objName, prefName);
      BaseLogger.log("3",userInfo,null,"In deleteObjectPreference objUserPrefDoc :["+ objUserPrefDoc+"]");
      Transaction tx = session.beginTransaction();

      // When nothing matches, the transaction below still flushes and commits with no changes.
      if (objUserPrefDoc != null) {
        session.delete(objUserPrefDoc);
      }

      session.flush();
      tx.commit();
      session.close();

    } catch (HibernateException e) {
      BaseLogger.log("0",userInfo,null,"HibernateException in deleteObjectPreference :["+ e+"]");
      e.printStackTrace();
      throw new ITMException(e);
    }
      catch (Exception e) {
      BaseLogger.log("0",userInfo,null,"Exception in deleteObjectPreference :["+ e+"]");
      e.printStackTrace();
      throw new ITMException(e);
     }
  return objUserPrefDoc;
  }
  
  /**
   * Builds {"MY_LAYOUT": [...], "OTHER_LAYOUT": [...]} from every row for objName across all
   * users, newest chg_date first. Each bean becomes JSON through its getters. Example: rows A
   * (user X, newest), B (user Y) and C (user X) with loginCode "X" give MY_LAYOUT [A with its
   * value parsed, C with prefValue ""] and OTHER_LAYOUT [B with its raw string value]. Both arrays
   * are added only after the loop, so any exception yields {}.
   */
  public JSONObject getAllLayoutPreferences(String loginCode,String objName,String tranDB) {
    BaseLogger.log("3",null,null,"in get explore report");
    JSONObject allUserPrefJsonObj = new JSONObject();
    try{
      JSONArray userPrefArr = new JSONArray();
      JSONArray otherPrefArr = new JSONArray();
      List<ObjUserPref> allObjUserPrefList = getObjUserPrefList(objName,tranDB);
      ObjUserPref objUserPref;
      loginCode = checkNull(loginCode);
      for (Iterator<ObjUserPref> iterator = allObjUserPrefList.iterator(); iterator.hasNext();) 
      {
        objUserPref = iterator.next();
        JSONObject jsonObj = new JSONObject(objUserPref);
        // Both sides are trimmed and compared case-insensitively. A null loginCode throws here,
        // and the catch turns that into the empty result.
        if(loginCode.equalsIgnoreCase(checkNull(objUserPref.getUserId())))//mylayout
        {
          if(userPrefArr.length() == 0)  // only put first layout's data into response
          {
            // Only the newest own layout carries its full value, parsed into a nested object. A
            // value that is not a JSON object throws, and the whole result comes back empty.
            jsonObj.put("prefValue", new JSONObject(objUserPref.getPrefValue()));
          }
          else
          jsonObj.put("prefValue","");
          userPrefArr.put(jsonObj);
        }
        else
        {
          otherPrefArr.put(jsonObj);
        }
      }
      allUserPrefJsonObj.put("MY_LAYOUT", userPrefArr);
      allUserPrefJsonObj.put("OTHER_LAYOUT", otherPrefArr);
    } 
    catch (Exception e) {
    	    BaseLogger.log("0",null,null,"HibernateException :");
    	    BaseLogger.log("0",null,null, e.getMessage());
    	    BaseLogger.log("0",null,null,"exception  for getExploreReprot"+ e.getMessage());
    }
    return allUserPrefJsonObj;
  }
  
  /**
   * Uses plain JDBC instead of HQL to join users on usr.code = oup.user_id, which adds the display
   * name NAME. Because the join is inner, rows whose user_id has no users row are left out. Rows
   * come back in descending chg_date order, which getAllLayoutPreferences relies on to pick each
   * user's newest layout. Any failure is rethrown wrapped in a plain Exception.
   */
  private List<ObjUserPref> getObjUserPrefList(String objName, String tranDB) throws Exception {
    List<ObjUserPref> userPrefList = new ArrayList<ObjUserPref>();
    Connection autConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    BaseLogger.log("3",null,null,"<---  objName in getObjUserPrefList --> "+objName);
    try {
      String sql="select oup.*, usr.name from obj_user_pref oup, users usr where oup.obj_name=? "+
      "and usr.code=oup.user_id order by oup.chg_date desc";
      ConnDriver connDriver = new ConnDriver();
      autConn = connDriver.getConnectDB(tranDB);
      pstmt = autConn.prepareStatement(sql);
      pstmt.setString(1, objName);
      rs = pstmt.executeQuery();
      ObjUserPref userPref;
      while (rs.next()) 
      {
        userPref = new ObjUserPref();
        Clob prefValClob = rs.getClob("PREF_VALUE");
        userPref.setUserId(rs.getString("USER_ID"));
        userPref.setObjName(rs.getString("OBJ_NAME"));
        userPref.setPrefName(rs.getString("PREF_NAME"));
        // Clob.getSubString is 1-based, so this reads the whole value. A NULL PREF_VALUE gives a
        // null Clob and a NullPointerException, which surfaces through the wrapped exception.
        userPref.setPrefValue(prefValClob.getSubString(1L, (int) prefValClob.length()));
        userPref.setPrefValueType(rs.getString("PREF_VAL_TYPE"));
        userPref.setAddDate(rs.getDate("ADD_DATE"));
        userPref.setAddUser(rs.getString("ADD_USER"));
        userPref.setAddTerm(rs.getString("ADD_TERM"));
        userPref.setChgDate(rs.getDate("CHG_DATE"));
        userPref.setChgUser(rs.getString("CHG_USER"));
        userPref.setChgTerm(rs.getString("CHG_TERM"));
        userPref.setPrefType(rs.getString("PREF_TYPE"));
        userPref.setUserName(rs.getString("NAME"));
        userPrefList.add(userPref);
      }
    } catch (Exception e) {
                    throw new Exception(e);
    }
    finally {  
                // The connection, statement and result set are closed only when the statement was
                // created; SQLExceptions from closing are ignored.
                try{
       if(pstmt != null){
         if(autConn != null)
                   autConn.close();
                 if(pstmt!= null)
                   pstmt.close();
                 if(rs!= null)
                   rs.close();
       } 
                }catch (SQLException e) {}
    }
    
    return userPrefList;
  }
  
  /**
   * Trims surrounding whitespace and leaves null as null, so callers that need a non-null value
   * must check for null themselves.
   */
  private String checkNull(String value){
    if(value != null)
    {
      value = value.trim();
    }
    return value;
  }
  
  
   /**
    * Loads every row for the given userID (the argument, not userInfo's login code) from
    * userInfo's database. Each row becomes objName-SEP-prefName-SEP-prefValue, and the entries are
    * joined with "~~". Example: rows (grid, cols, a,b) and (form, theme, dark) give
    * "grid-SEP-cols-SEP-a,b~~form-SEP-theme-SEP-dark", and no rows give "".
    */
   @SuppressWarnings("unchecked")
   public String getUserPreference(String userID,UserInfoBean userInfo) throws ITMException {
     ObjUserPref userPrefDoc = null;
     String userPreferences = null;
     Session session = null;
     try
     {
       String transDB = userInfo.getTransDB();
BaseLogger.log("3",userInfo,null,"transDB >>>>>>> ["+transDB+"]");
       BaseLogger.log("3",userInfo,null,"In getLoginPreference userID ["+userID+"]");
       session = HibernateUtil.getSessionFactory(transDB).openSession();
       Query query = session.createQuery("from ObjUserPref where userId=:userId");
       query.setParameter("userId", userID);
        List<ObjUserPref> userPrefList = query.getResultList();
       StringBuffer userPref = new StringBuffer();
       for(int i=0;i < userPrefList.size(); i++)
       {
         userPrefDoc = userPrefList.get(i);
         String objName = E12GenericUtility.checkNull(userPrefDoc.getObjName());
         String prefName = E12GenericUtility.checkNull(userPrefDoc.getPrefName());
         String prefValue = E12GenericUtility.checkNull(userPrefDoc.getPrefValue());
         userPref=userPref.append(objName+"-SEP-"+prefName+"-SEP-"+prefValue +"~~");
BaseLogger.log("3",userInfo,null,"<<<<<<<<< userPrefDoc values :["+userPrefDoc+"] >>>>>");
       }
         // Every entry ends with "~~", so any non-empty buffer takes this branch to drop the final
         // separator; the else branch is reached only for an empty buffer and returns "".
         if(userPref!= null && userPref.length()>0 && "~~".equals(userPref.substring(userPref.length()-2)))
         {
          userPreferences= userPref.substring(0,userPref.length()-2);
BaseLogger.log("3",userInfo,null,"<<< tilde["+userPref.substring(userPref.length()-2)+"] >>>>>");
         }
         else
         {
           userPreferences= userPref.toString();
         }
       BaseLogger.log("3",userInfo,null,"<<<<<<<<< login pref values :["+ userPreferences+"] >>>>>> End");
     }
     catch (HibernateException e) {
     BaseLogger.log("0",userInfo,null,"HibernateException in getObjectPreference :["+ e+"]");
     e.printStackTrace();
     throw new ITMException(e);
     }
     catch (Exception e) {
     BaseLogger.log("0",userInfo,null,"Exception in getObjectPreference :["+ e+"]");
     e.printStackTrace();
     throw new ITMException(e);
     }
     finally {
     if (session != null && session.isOpen()) {
       session.close();
     }
     }
     return userPreferences;
     }

    /**
     * Returns the caller's preference names for objName + "_explore" and the given prefType,
     * joined with "~~". Example: objName "sales", prefType "L" and rows named q1 and q2 query for
     * "sales_explore" and return "q1~~q2". Errors are logged and "" is returned.
     */
    @SuppressWarnings("unchecked")
    public String getLayoutList(String loginCode, String objName,String prefType,String tranDB) 
    {
      BaseLogger.log("3",null,null,"In ObjUserPref getLayoutList");
      StringBuffer layoutListBuff =new StringBuffer();
      String layoutList = "";
      
      ObjUserPref userPrefDoc = null;
      Session session = null;
      try
      {
        // Rows saved by saveExploreReport match this query only if their stored objName already
        // ends with "_explore".
        objName= objName+"_explore";
        session = HibernateUtil.getSessionFactory(tranDB).openSession();
        Query query = session.createQuery("from ObjUserPref where userId=:userId and "
            + " objName=:objName and prefType=:prefType");
        query.setParameter("userId", loginCode);
        query.setParameter("objName", objName);
        query.setParameter("prefType", prefType);
        List<ObjUserPref> userPrefList = query.getResultList();
        BaseLogger.log("3",null,null,"In ObjUserPref getLayoutList data for geting userLayoutList:[" + userPrefList +"]");
        BaseLogger.log("3",null,null,"In ObjUserPref getLayoutList data for geting userLayoutList size:[" + userPrefList.size() +"]");
 
        for(int i = 0 ; i < userPrefList.size(); i++)
        {
          userPrefDoc = userPrefList.get(i);
          layoutListBuff.append(userPrefDoc.getPrefName()).append("~~");
        } 
        BaseLogger.log("3",null,null,"In ObjUserPref getLayoutList layoutListBuff:[" + layoutListBuff +"]");
        // The trailing "~~" is removed only when the buffer holds something; with no rows,
        // layoutList keeps its initial "".
        if(layoutListBuff !=null && !"".equals(E12GenericUtility.checkNull(layoutListBuff.toString())) 
            && "~~".equals(layoutListBuff.substring(layoutListBuff.length()-2)))
        {
          layoutList = layoutListBuff.substring(0, layoutListBuff.length()-2);
        }

        BaseLogger.log("3",null,null,"In ObjUserPref getLayoutList layoutList:[" + layoutList +"]");
      }
      catch (HibernateException e)
      {
        BaseLogger.log("0",null,null,"HibernateException :");
        BaseLogger.log("0",null,null, e.getMessage());
        BaseLogger.log("0",null,null,"In ObjUserPref getLayoutList HibernateException : [" + e.getMessage() +"]");
      }catch (Exception e) {
      
      BaseLogger.log("0",null,null,"In ObjUserPref getLayoutList Exception : [" + e.getMessage() +"]");
    }
      finally
      {
        if (session != null && session.isOpen()) {
          session.close();
        }
      }
      return layoutList ;
    }
      
}
