/*
 * Declares the remote EJB business contract for a validator bean. It offers three overloaded
 * families (itemChanged, wfValData and pageValidate), six pre- and post-save hooks at whole-save,
 * form and record level, and a few helpers such as isError, getColumnValue and validateDateString.
 * Overloads within a family differ only in their inputs: flat strings or parsed DOM documents, an
 * optional caller-supplied JDBC Connection, and an optional trailing UserInfoBean. Every method
 * except accPosted and setUserInfo declares both RemoteException and ITMException, so remote
 * callers must handle both. Any signature change here must be matched by every implementing bean
 * and every client compiled against it.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ValidatorRemote {
		     
		  /**
		   * This is the first of seven itemChanged overloads. It takes no arguments, and the rest
		   * add string or DOM inputs, so Java picks the overload by argument count and types.
		   */
		  public String itemChanged() throws RemoteException, ITMException;

	       /**
	        * This string form takes the object name and context, the changed field and its value,
	        * and two XML strings. The next overload is the same plus a trailing sql string.
	        */
	       public String itemChanged(String objName,String objContext,String fieldName,String columnValue,String inputXML,String valueXmlString)throws RemoteException, ITMException;

	       public String itemChanged(String objName,String objContext,String fieldName,String columnValue,String inputXML,String valueXmlString,String sql)throws RemoteException, ITMException;

          /**
           * This DOM form takes three documents, the current column, an edit flag and extra
           * parameters. The next overload drops the third document, and a later one appends a
           * UserInfoBean.
           */
          public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

          public String itemChanged(Document dom, Document dom1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
     
            /**
             * wfValData mirrors the itemChanged family. Its DOM forms omit the currentColumn
             * argument, and the shorter string form also omits inputXML.
             */
            public String wfValData() throws RemoteException, ITMException;
     
 		  public String wfValData(String objName,String objContext,String fieldName,String columnValue,String valueXmlString)throws RemoteException, ITMException;

	      public String wfValData(String objName,String objContext,String fieldName,String columnValue,String inputXML,String valueXmlString)throws RemoteException, ITMException;

            public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

            public String wfValData(Document dom, Document dom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

            /**
             * In the pageValidate string forms, errCode and errString replace the field name and
             * value of the other families. The two string forms differ only by the trailing
             * valueXmlString.
             */
            public String pageValidate() throws RemoteException, ITMException;

   		    public String pageValidate(String objName,String objContext,String errCode,String errString,String inputXml)throws RemoteException, ITMException;

	        public String pageValidate(String objName,String objContext,String errCode,String errString,String inputXml,String valueXmlString)throws RemoteException, ITMException;

            public String pageValidate(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

            public String pageValidate(Document dom, Document dom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

            /**
             * There are six save hooks: preSave and postSave take the object name, context and
             * tranSerial. The Form variants add tranId and objValXml, and the Rec variants add
             * tranId and tranXmlString. Each hook exists in four forms: plain, with a Connection,
             * with a UserInfoBean, and with both.
             */
            public String preSave(String objName, String objContext, String tranSerial) throws RemoteException, ITMException;
  
            public String preSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml)throws RemoteException, ITMException;

            public String preSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString)throws RemoteException, ITMException;

            public String postSave(String objName, String objContext, String tranSerial) throws RemoteException, ITMException;
     
            public String postSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml)throws RemoteException, ITMException;
       
            public String postSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString)throws RemoteException, ITMException;

            /**
             * The Connection-taking forms let the caller supply its own JDBC connection. It is
             * placed after the string inputs and before any UserInfoBean.
             */
            public String preSave(String objName, String objContext, String tranSerial, Connection conn) throws RemoteException, ITMException;
 
            public String preSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml, Connection conn)throws RemoteException, ITMException;
       
            public String preSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString, Connection conn)throws RemoteException, ITMException;
 
            public String postSave(String objName, String objContext, String tranSerial, Connection conn) throws RemoteException, ITMException;
    
             public String postSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml, Connection conn)throws RemoteException, ITMException;
   
            public String postSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString, Connection conn)throws RemoteException, ITMException;

            /**
             * isError takes a single string and answers with a boolean. A second overload later in
             * the interface appends a UserInfoBean.
             */
            public boolean isError(String xmlString) throws RemoteException, ITMException;

            public String getColumnValue(String columnName, Document dom, String tag, String consName)throws RemoteException, ITMException;

            public  String buildErrorString(String errorType)throws RemoteException, ITMException;

            /**
             * Unlike its neighbours, accPosted declares only RemoteException, so an implementation
             * cannot throw ITMException from it. It works on a caller-supplied Connection and
             * returns a boolean.
             */
            public boolean accPosted(String tranType, String batchNo, String tranId, Connection conn) throws RemoteException;

            public String validateDateString(String dateStr) throws RemoteException, ITMException;

            public boolean isError(String xmlString, UserInfoBean userInfo) throws RemoteException, ITMException;

            /**
             * From here on, UserInfoBean variants repeat earlier signatures with the user context
             * appended last. They sit alongside the shorter overloads, so both remain callable.
             */
            public String itemChanged(String objName, String objContext, String fieldName, String columnValue, String inputXML, String valueXmlString, String sql, UserInfoBean userInfo)throws RemoteException, ITMException;

            public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException;

            public String wfValData(String objName, String objContext, String fieldName, String columnValue, String inputXML, String valueXmlString, UserInfoBean userInfo)throws RemoteException, ITMException;

            public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException;

            public String pageValidate(String objName,String objContext,String errCode,String errString,String inputXml,String valueXmlString, UserInfoBean userInfo)throws RemoteException, ITMException;

            public String pageValidate(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException;

            public String preSave(String objName, String objContext, String tranSerial, UserInfoBean userInfo) throws RemoteException, ITMException;
            
            public String preSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml, UserInfoBean userInfo)throws RemoteException, ITMException;
            
            public String preSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString, UserInfoBean userInfo)throws RemoteException, ITMException;
            
            public String postSave(String objName, String objContext, String tranSerial, UserInfoBean userInfo) throws RemoteException, ITMException;
            
            public String postSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml, UserInfoBean userInfo)throws RemoteException, ITMException;
            
            public String postSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString, UserInfoBean userInfo)throws RemoteException, ITMException;
      
            public String preSave(String objName, String objContext, String tranSerial, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException;
     
            public String preSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml, Connection conn, UserInfoBean userInfo)throws RemoteException, ITMException;
           
            public String preSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString, Connection conn, UserInfoBean userInfo)throws RemoteException, ITMException;
            
            public String postSave(String objName, String objContext, String tranSerial, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException;
           
            public String postSaveForm(String objName,String objContext,String tranId,String tranSerial,String objValXml, Connection conn, UserInfoBean userInfo)throws RemoteException, ITMException;
           
            public String postSaveRec(String objName,String objContext,String tranId,String tranSerial,String tranXmlString, Connection conn, UserInfoBean userInfo)throws RemoteException, ITMException;

		   /**
		    * setUserInfo declares no checked exceptions and returns nothing. It is the only member
		    * that takes a UserInfoBean on its own.
		    */
		   public void setUserInfo(UserInfoBean uInfo);	

	}
