/*
 * Local EJB view of batch load operations. Its createBatchLoad overloads differ only in the form
 * of their input. Data arrives either as a DOM Document or as a StringBuffer. Some overloads add
 * user info, a transaction database name, a header/detail flag or a vendor id.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.util.HashMap;

import javax.ejb.Local;

import org.w3c.dom.Document;

/** Local view for creating batch load entries and reading batch load data.
 */
@Local
public interface E12CreateBatchLoadLocal
{
	/**
	 * Every overload takes an open Connection except the events-map variant, which names the
	 * transaction database as transDb instead.
	 */
	public String createBatchLoad(Document dom,String xtraParams,String logType,String batchLoad,Connection conn)throws Exception,ITMException;
	
	public String createBatchLoad(StringBuffer sb,String xtraParams,String logType,String batchLoad,Connection conn, boolean headerDetlFlag)throws Exception,ITMException;
	
	/**
	 * Takes a group id and user info and returns an untyped HashMap, so callers must know its key
	 * and value types.
	 */
	public HashMap getBatchloadData(String group_id,UserInfoBean userInfo)throws Exception,ITMException;
	
	public String createBatchLoad(Document dom,String xtraParams,String logType,String batchLoad,Connection conn, UserInfoBean userInfo)throws Exception,ITMException;
	
	public String createBatchLoad(StringBuffer sb,String xtraParams,String logType,String batchLoad,Connection conn, boolean headerDetlFlag, UserInfoBean userInfoBean)throws Exception,ITMException;

	public String createBatchLoad(Document dom, String xtraParams, String logType, String batchLoad, String transDb, Connection conn)throws Exception,ITMException;
	
	public String createBatchLoad(StringBuffer sb,String xtraParams,String logType,String batchLoad,Connection conn, boolean headerDetlFlag, UserInfoBean userInfoBean, String vendId)throws Exception,ITMException;

	/**
	 * Works from an events map keyed by String plus group id, key, sub series, object, change
	 * user, change term and module code.
	 */
	public String createBatchLoad(HashMap<String, String> eventsMap, String group_id, String key, String subSer, String transDb, UserInfoBean userInfoBean, String batchLoadObj, String chgUser, String chgTerm, String moduleCode)throws Exception,ITMException;
}
