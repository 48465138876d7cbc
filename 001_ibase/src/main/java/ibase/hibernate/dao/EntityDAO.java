/*
 * Looks up customers, suppliers, employees and sales persons by one-letter type codes (C, S, E, P,
 * any case) through native SQL on the session factory named by the user's trans DB. getEntityList
 * runs a name search built by getSQLQuery and maps each row to a CODE/DESCR map. getEntityName
 * runs an exact code lookup built by getEntitiyNameSQLQuery and keeps the name column. Both log
 * failures and return an empty result instead of throwing.
 */
package ibase.hibernate.dao;

import ibase.hibernate.utility.HibernateUtil;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class EntityDAO {
	private String siteTranDB = "DEFAULT";
	String sql ="";
	UserInfoBean userInfo;
    /**
     * userInfo must not be null: its trans DB picks the session factory and its employee code
     * filters customer searches.
     */
    public EntityDAO(UserInfoBean userInfo) {
          siteTranDB = userInfo.getTransDB();
          
          this.userInfo =userInfo;
    }
    @SuppressWarnings("unchecked")
    public List getEntityList(String entityType, String searchParam) {
          List<HashMap<String,String>> entityDataList = new ArrayList<HashMap<String, String>>();
          List<Object[]> entityDataListTmp = new ArrayList<Object[]>();
          Session session = null;
          try {

                BaseLogger.log("3", null, null, "Inside getEntityList method!!!!");
                session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
                SQLQuery query = session.createSQLQuery(getSQLQuery(entityType,searchParam,userInfo));
                entityDataListTmp=query.list();
                Iterator iterator = entityDataListTmp.iterator();
                while (iterator.hasNext()) {
                      Object[] row = (Object[])iterator.next();
                      HashMap<String,String> entity = new HashMap<String, String>();
                      entity.put("CODE", row[0].toString().trim());
                      entity.put("DESCR", row[1].toString());
                      entityDataList.add(entity);
                }
                // The finally block closes the session again and swallows any error from that
                // second close.
                session.close();
               
          } catch (Exception e) {
                BaseLogger.log("0", null, null, "HibernateException :"+e);
                BaseLogger.log("0", null, null, e.getMessage());
          } finally {
                      try {
                            session.close();
                      } catch (Exception e) {
                      }
          }
        return entityDataList;
    }
    
    @SuppressWarnings("unchecked")
    public String getEntityName(String entityType, String entityCode) {
    	List<Object[]> entityDataListTmp = new ArrayList<Object[]>();
    	String entityName = "";
          Session session = null;
          try {

                BaseLogger.log("3", null, null, "Inside getEntityName method!!!!");
                session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
                SQLQuery query = session.createSQLQuery(getEntitiyNameSQLQuery(entityType,entityCode));
                entityDataListTmp=query.list();
                Iterator iterator = entityDataListTmp.iterator();
                while (iterator.hasNext()) {
                      Object[] row = (Object[])iterator.next();

                      entityName = row[1].toString();
                }
                session.close();
               
          } catch (Exception e) {
                BaseLogger.log("0", null, null, "HibernateException :"+e);
                BaseLogger.log("0", null, null, e.getMessage());
          } finally {
                      try {
                            session.close();
                      } catch (Exception e) {
                      }
          }
          return entityName;
    }

    /**
     * Matching is case-insensitive by upper-casing both sides, and finds the text anywhere in the
     * name. Customers are limited to those with an active STRG_SERIES row whose sales person is
     * the login employee code. Example: the search o'neil becomes the literal '%O''NEIL%'.
     */
    public String getSQLQuery(String entityType, String searchParam, UserInfoBean userInfo) {
          String sqlStr= "";
          String masterTable = "";
          // quotes are doubled so the value stays inside the SQL literal
          searchParam = E12GenericUtility.checkNull(searchParam).replace("'", "''");
          String loginEmpCode = E12GenericUtility.checkNull(userInfo.getEmpCode());
          BaseLogger.log("2", null, null, "loginEmpCode ::: "+loginEmpCode);
          if (entityType.equalsIgnoreCase("C")) 
          {
                masterTable = "STRG_CUSTOMER";
                sqlStr = "SELECT SC.SC_CODE AS CODE, SC.PREFIX ||' ' ||SC.FIRST_NAME ||' ' || SC.LAST_NAME AS name FROM STRG_SERIES SS, STRG_CUSTOMER SC WHERE SS.SC_CODE = SC.SC_CODE AND SS.STATUS='Y' AND SS.SALES_PERS = '"+loginEmpCode+"' AND ( UPPER(SC.PREFIX ||' ' ||SC.FIRST_NAME ||' ' || SC.LAST_NAME) like '%"+searchParam.toUpperCase()+"%') ";
          }
          else if (entityType.equalsIgnoreCase("S"))
          {
                masterTable = "SUPPLIER";
                sqlStr = "SELECT SUPP_CODE AS CODE, SUPP_NAME AS NAME FROM "+masterTable+" where UPPER(SUPP_NAME) like '%"+searchParam.toUpperCase()+"%'";
          }
          else if (entityType.equalsIgnoreCase("E"))
          {
                masterTable = "EMPLOYEE";
                sqlStr = "SELECT EMP_CODE AS CODE,EMP_FNAME ||' '|| EMP_LNAME AS NAME FROM "+masterTable+" where ( UPPER(EMP_FNAME ||' '|| EMP_LNAME) like '%"+searchParam.toUpperCase()+"%')";
          }
          else if (entityType.equalsIgnoreCase("P"))
          {
                masterTable = "SALES_PERS";
                sqlStr = "SELECT SALES_PERS AS CODE, SP_NAME AS NAME FROM "+masterTable+" where UPPER(SP_NAME) like '%"+searchParam.toUpperCase()+"%'";
          }
          // ROWNUM caps the result at 20 rows; every known type already has a WHERE clause, so AND
          // appends to it. An unknown type leaves only this suffix, so the statement fails and
          // getEntityList returns an empty list.
          sqlStr = sqlStr + " AND ROWNUM <= 20";              
          return sqlStr;
    }

    /**
     * Builds an exact match on the code column for the given type; an unknown type returns "",
     * which makes getEntityName's query fail and return "".
     */
    public String getEntitiyNameSQLQuery(String entityType, String entityCode) {
          String sqlStr= "";
          String masterTable = "";
          E12GenericUtility genericUtility = new E12GenericUtility();
          // quotes are doubled so the value stays inside the SQL literal
          entityCode = genericUtility.checkNull(entityCode).replace("'", "''");
          if (entityType.equalsIgnoreCase("C"))
          {
                masterTable = "STRG_CUSTOMER";
                sqlStr = "select SC_CODE as CODE, PREFIX ||' '||FIRST_NAME ||' '|| LAST_NAME AS NAME from STRG_CUSTOMER where SC_CODE = '"+entityCode+"'";
          }
          else if (entityType.equalsIgnoreCase("S"))
          {
                masterTable = "SUPPLIER";
                sqlStr = "SELECT SUPP_CODE AS CODE, SUPP_NAME AS NAME FROM "+masterTable+" where SUPP_CODE = '"+entityCode+"'";
          }
          else if (entityType.equalsIgnoreCase("E"))
          {
                masterTable = "EMPLOYEE";
                sqlStr = "SELECT EMP_CODE AS CODE, EMP_FNAME ||' '|| EMP_LNAME AS NAME FROM "+masterTable+" where EMP_CODE = '"+entityCode+"'";
          }
          else if (entityType.equalsIgnoreCase("P"))
          {
                masterTable = "SALES_PERS";
                sqlStr = "SELECT SALES_PERS AS CODE, SP_NAME AS NAME FROM "+masterTable+" where SALES_PERS = '"+entityCode+"'";
          }              
          return sqlStr;
    }
}
