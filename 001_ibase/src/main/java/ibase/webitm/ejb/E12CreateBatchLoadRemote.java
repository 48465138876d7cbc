/*
 * Remote EJB contract for building a batch load and for reading one back by batch number. The
 * createBatchLoad overloads take the detail data in one of four forms: an XML String, a parsed
 * DOM, a StringBuffer, or a string map. Each returns a String. Most of them also take the caller's
 * JDBC Connection, and some take a UserInfoBean context or an edit flag.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.util.HashMap;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface E12CreateBatchLoadRemote {
	public String createBatchLoad(String xmlString, String xmlString2, String xmlString3, String tableName, Connection conn) throws Exception, ITMException;
	public String createBatchLoad(Document dom, String xmlString2, String xmlString3, String tableName, Connection conn) throws Exception, ITMException;
	/**
	 * This overload adds a boolean telling whether xmlString2 is blank, alongside the StringBuffer
	 * form of the first XML.
	 */
	public String createBatchLoad(StringBuffer xmlString, String xmlString2, String xmlString3, String tableName, Connection conn,boolean isXmlString2Blank) throws Exception, ITMException;
	public java.util.HashMap getBatchloadData(String batchNo, UserInfoBean userInfoObject) throws Exception, ITMException;
	public String createBatchLoad(Document dom, String xmlString2, String xmlString3, String tableName, Connection conn, UserInfoBean objContext) throws Exception, ITMException;
        public String createBatchLoad(StringBuffer xmlString, String xmlString2, String xmlString3, String tableName, Connection conn,boolean isXmlString2Blank, UserInfoBean objContext) throws Exception, ITMException;
	public String createBatchLoad(Document dom, String xmlString2, String xmlString3, String tableName, String editFlag, Connection conn) throws Exception, ITMException;
        public String createBatchLoad(StringBuffer xmlString, String xmlString2, String xmlString3, String tableName, Connection conn,boolean isXmlString2Blank, UserInfoBean objContext,String editFlag) throws Exception, ITMException;
        /**
         * This is the only overload without a Connection or XML input; its data comes as a string
         * map, and it names the user, window, session, batch number, history and batch type
         * explicitly.
         */
        public String createBatchLoad(HashMap<String, String> dataMap,String editFlag,String tableName, String userId, String winName, UserInfoBean userInfoBean,String sessionId,String batchNo, String history, String batchType) throws Exception, ITMException;
}
