/*
 * Declares the remote EJB business view of the XML2DB bean, member for member the same as
 * XML2DBLocal. Under EJB remote semantics, arguments and results travel by value, unlike local
 * calls, which pass references. The save overloads (saveXML2DB, saveXML2WFDB, saveXML2DBForm)
 * share a leading block of eighteen parameters from xmlTag to delRecord. Their variants add an
 * optional Connection, commonData flag, rowNo, UserInfoBean or autoKey map in fixed positions. The
 * other members are saveDraftObject, saveValuesInAudit, invokeWorkflowExternal, saveXformXMLData
 * and setRetainPkValue. Any signature edit here needs the matching edit in the local list.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remote;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Remote interface for Enterprise Bean: XML2DB
 */
@Remote
public interface XML2DBRemote  {

	/**
	 * This is the only member whose main input is a whole DOM Document; the rest of its arguments
	 * are form, record, user, site, user name and password strings.
	 */
	public String saveDraftObject(Document xmlDoc,String formName,String recId,String userId,String siteCode,String userName,String password) throws RemoteException, ITMException;
	/**
	 * This shortest saveXML2DB takes the shared block, then autoCommit and a UserInfoBean. Every
	 * other saveXML2DB overload starts from this one and either puts a Connection before
	 * autoCommit or adds trailing commonData and autoKey arguments.
	 */
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * Because mandtCols and autoKey use raw collection types, nothing here fixes what they hold;
	 * both sides of the call must use matching element types.
	 */
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,UserInfoBean userInfo,HashMap autoKey) throws RemoteException, ITMException;
	/**
	 * Taking a Connection moves the save onto a connection the caller controls; in these overloads
	 * the Connection precedes autoCommit.
	 */
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,Connection conn,boolean autoCommit,UserInfoBean userInfo) throws RemoteException, ITMException;
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,Connection conn,boolean autoCommit,UserInfoBean userInfo,HashMap autoKey) throws RemoteException, ITMException;
	/**
	 * saveXML2WFDB repeats the parameter lists of the two shortest saveXML2DB overloads exactly;
	 * the caller selects it only by name.
	 */
	public String saveXML2WFDB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,UserInfoBean userInfo) throws RemoteException, ITMException;
	public String saveXML2WFDB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,UserInfoBean userInfo,HashMap autoKey) throws RemoteException, ITMException;
	/**
	 * The commonData boolean follows userInfo in these four overloads, and autoKey goes after it
	 * where present.
	 */
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,Connection conn,boolean autoCommit,UserInfoBean userInfo, boolean commonData) throws RemoteException, ITMException;
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,Connection conn,boolean autoCommit,UserInfoBean userInfo,boolean commonData,HashMap autoKey) throws RemoteException, ITMException;
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,UserInfoBean userInfo,boolean commonData) throws RemoteException, ITMException;
	public String saveXML2DB(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,UserInfoBean userInfo,boolean commonData,HashMap autoKey) throws RemoteException, ITMException;
	/**
	 * saveXML2DBForm inserts an int rowNo after autoCommit. This overload has no UserInfoBean,
	 * while the one below appends userInfo and autoKey.
	 */
	public String saveXML2DBForm(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,int rowNo) throws RemoteException, ITMException;
	public String saveXML2DBForm(String xmlTag,String tableName,String columnName,String columnValue,int noOfFetch,boolean delInsert,String parentTag,String whereClause,boolean bulkUpdate,String allowNull,ArrayList mandtCols,String siteCode,boolean virtual,String prog_id,String fileParentKey,String chkDel,String userId,boolean delRecord,boolean autoCommit,int rowNo,UserInfoBean userInfo,HashMap autoKey) throws RemoteException, ITMException;
	/**
	 * Like invokeWorkflowExternal, saveValuesInAudit omits RemoteException from its throws clause
	 * and works on a Connection supplied by the caller; it returns a boolean.
	 */
	public boolean saveValuesInAudit(String objType,String objContext,String objName,String objKey,String dbOldVal,String prev_value,String userId,String site_code,String tranId,Connection conn,String revStruct) throws ITMException;
	/**
	 * invokeWorkflowExternal receives a DOM Node rather than a Document, with action, transaction,
	 * change user, terminal and site strings.
	 */
	public String invokeWorkflowExternal(Node root,String actionType,String tranId,String chgUser,String chgTerm,String siteCode,Connection oraConn) throws ITMException;
	/**
	 * The model and value XML arrive here as plain strings, alongside a key string, user id, where
	 * clause and UserInfoBean.
	 */
	public String saveXformXMLData(String modelXml,String valueXml,String keyStr,String userId,String whereClause,UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * setRetainPkValue returns void and has no throws clause, the only such member in this list.
	 */
	public void setRetainPkValue(boolean retainPkValue);
}
