package ibase.webitm.ejb;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.SignManagerEJB;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Stateless
public class XML2DBEJB	implements XML2DBRemote,XML2DBLocal {
		/**
		 * These fields hold the state for each call, and the private methods read them, so a
		 * caller must set them before invoking those methods.
		 */
		String objName = null, hdrEdiFlag = null, refSer = null, parentPKValues = null, currPKValues = null,xtraParams=null,wrkflwInit=null;
		
		Document dataDom = null;
		
		java.sql.Connection con = null;
		

	 private void deleteIfExist(String form_no,String line_no) throws ITMException{
			BaseLogger.log("2",null,null,"Calling deleteIfExist.......... \n");
			PreparedStatement pstmt = null;
			try {
				
					int selCount = -1;
					// The four parameters are bound in order: refSer as TRAN_CODE, the key part as
					// TRAN_ID, then line number and form number. If no row matches, delCount is 0
					// and that is not treated as an error.
					StringBuffer sqlDeleteBuff = new StringBuffer("DELETE FROM TAXTRAN WHERE TRAN_CODE = ?");
					StringBuffer sqlTempBuff = new StringBuffer();
					int delCount = 0;
					String[] value = new String[2];
					// Only the part before the last colon of currPKValues is used as TRAN_ID. For
					// "A:B:7" the value is "A:B" and the "7" is ignored. Without a colon the whole
					// string is used, and currPKValues must not be null.
					int index = currPKValues.lastIndexOf(":");
					if(index!=-1){
						value[0] = currPKValues.substring(0,index);
						value[1] = currPKValues.substring(index+1);
					}else{
						value[0] = currPKValues;
					}
					// only the last three characters of the line number are stored
					if(line_no.length() > 3){
						// For example, "00012" becomes "012". This has to happen before binding,
						// or the LINE_NO match would fail for longer values.
						line_no = line_no.substring(line_no.length()-3, line_no.length());
					}
					sqlTempBuff.append(" AND TRAN_ID=?")
								.append(" AND LINE_NO=?")
								.append(" AND FORM_NO=? ");
					
					
					delCount = -1;
					sqlDeleteBuff.append(sqlTempBuff.toString());
					BaseLogger.log("3",null,null,"\n\nDELETING FROM EXISTTING RECORD :\n" + sqlDeleteBuff.toString() +"\n");
					// The statement runs on the shared field connection, so it joins whatever
					// transaction that connection is in. It neither commits nor rolls back.
					pstmt = con.prepareStatement(sqlDeleteBuff.toString());
					pstmt.setString(1, refSer);
					pstmt.setString(2, value[0]);
					pstmt.setString(3, line_no);
					pstmt.setString(4, form_no);
					delCount = pstmt.executeUpdate();
					pstmt.close();
					pstmt = null;
					BaseLogger.log("3",null,null,"Total record deleted :"+delCount+":");
					
			}catch(Exception e){
				e.getMessage();
				throw new ITMException(e);
			}finally{
				try{
					if(pstmt!=null){	pstmt.close();	pstmt = null;}
				}catch(Exception e){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :deleteIfExist :"+"finally==>");
					throw new ITMException(e);
				}
			}
		}
		private String storeSignatures(UserInfoBean userInfo) throws ITMException{
			String retString="";
			try {
				BaseLogger.log("3",null,null,"[XML2DBEJB]Operating on Signatures .............");
				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				SignManagerEJB  signManager = new SignManagerEJB();
				// The signature result is returned as it is. Any failure becomes an ITMException,
				// and an existing ITMException is passed through without being wrapped again.
				retString = signManager.evaluateSign(dataDom,objName,parentPKValues,con,userInfo);
			}
			catch(ITMException itme){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :storeSignatures :==>\n" + itme);
				throw itme;
			}catch(Exception e){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :storeSignatures :==>\n" + e);
				throw new ITMException(e);
			}
			return retString;
		}
		
		private String invokeWorkflow() throws ITMException{
			String retString="";
				try {
					
					E12GenericUtility 	genericUtility	=	new E12GenericUtility() ;
					Element	docElement =  null;
					if(dataDom!=null){
						docElement = dataDom.getDocumentElement();
					}
					// The workflow receives the whole data document together with the edit flag.
					// If dataDom is null, the document element passed for serialization is null.
					String	inputParamXML	=   "<ProcessParam>"+
										"<XML_DATA_ALL>" + genericUtility.serializeDom( docElement, true ) + "</XML_DATA_ALL>" +
										"<EDIT_FLAG>"+((hdrEdiFlag==null || hdrEdiFlag.length() ==0) ? "E" : hdrEdiFlag) + "</EDIT_FLAG>" +
										"</ProcessParam>";
					
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]Invoking Workflow .............");
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					WorkflowProcessInstanceMonitorEJB  workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
					String roleCodeInit=null;
					// The initiating entity is the login employee code taken from xtraParams. No
					// role code is passed.
					String entityCodeInit=genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
					
					retString=workflowProcessInstanceMonitor.createProcessInstance(wrkflwInit,objName,refSer,parentPKValues , roleCodeInit, entityCodeInit, inputParamXML, con);
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]Invoking Workflow retString : ["+retString+"]");
					
				}
				catch(ITMException itme){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :invokeWorkflow :==>\n" + itme);
					String errMsgDescr = "";
					String errMSg = itme.getMessage();
					// lock / deadlock errors of MySQL, DB2 and Oracle
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					} 
					else
					{
						throw itme;
					}
				}
				catch(Exception e){
					BaseLogger.log("0",null,null, "invokeWorkflow :[invokeWorkflow]");
					e.printStackTrace();
					String errMsgDescr = "";
					String errMSg = e.getMessage();
					// This is the same lock mapping as for ITMException. Other exceptions are
					// wrapped so callers only ever see ITMException.
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					}
					else
					{
						throw new ITMException(e);
					}
				}
				return retString;
		}
		
		private String reInvokeWorkflow() throws ITMException{
			String retString="";
				try {
					E12GenericUtility 	genericUtility	=	new E12GenericUtility() ;
					Element	docElement =  null;
					if(dataDom!=null){
						docElement = dataDom.getDocumentElement();
					}
					String	inputParamXML	=   "<ProcessParam>"+
										"<XML_DATA_ALL>" + genericUtility.serializeDom( docElement, true ) + "</XML_DATA_ALL>" +
										"<EDIT_FLAG>"+((hdrEdiFlag==null || hdrEdiFlag.length() ==0) ? "E" : hdrEdiFlag) + "</EDIT_FLAG>" +
										"</ProcessParam>";
					BaseLogger.log("3",null,null,"[XML2DBEJB]Re Invoking Workflow .............");
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					WorkflowProcessInstanceMonitorEJB  workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
					String roleCodeInit=null;
					String entityCodeInit=genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
					
					// This is the same input as for invokeWorkflow, but it updates the existing
					// process instance for these keys instead of creating a new one.
					retString=workflowProcessInstanceMonitor.updateProcessInstance(wrkflwInit,objName,refSer,parentPKValues , roleCodeInit, entityCodeInit, inputParamXML, con);
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]ReInvoking Workflow retString : ["+retString+"]");
				}
				catch(ITMException itme){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :invokeWorkflow :==>\n" + itme);
					String errMsgDescr = "";
					String errMSg = itme.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					} 
					else
					{
						throw itme;
					}
				}
				catch(Exception e){
					
					BaseLogger.log("0",null,null, "invokeWorkflow :[invokeWorkflow]");
					e.printStackTrace();
					String errMsgDescr = "";
					String errMSg = e.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					}
					else
					{
						throw new ITMException(e);
					}
					
				}
				return retString;
		}
		
		public String invokeWorkflowExternal(Node dataNode,String entityCodeInit,String wrkflwInit,String objName,String refSer,String parentPKValues,Connection conn) throws ITMException
		{
				BaseLogger.log("2",null,null,"In invokeWorkflowExternal with conn.");
				String retString="";
				boolean isLocalConn	=	false;
				
				try {
					E12GenericUtility 	genericUtility	=	new E12GenericUtility() ;
					Element	docElement =  null;
					// This cast fails unless the node passed in is the Document itself. A null
					// node gives a null element, and that null element is then serialized.
					Document xmlDataDom = (Document)dataNode;
					if(xmlDataDom!=null){
						docElement = xmlDataDom.getDocumentElement();
						
					}
					String	inputParamXML	=   "<ProcessParam>"+
										"<XML_DATA_ALL>" + genericUtility.serializeDom( docElement, true ) + "</XML_DATA_ALL>" +
										"<EDIT_FLAG>E</EDIT_FLAG>" +
										"</ProcessParam>";
					
					
					BaseLogger.log("3",null,null,"[XML2DBEJB]Invoking Workflow .............");
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					WorkflowProcessInstanceMonitorEJB  workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
					String roleCodeInit=null;
					
					retString=workflowProcessInstanceMonitor.createProcessInstance(wrkflwInit,objName,refSer,parentPKValues , roleCodeInit, entityCodeInit, inputParamXML, conn);
					
					workflowProcessInstanceMonitor = null;
					
					// A result containing "<Errors>" is turned into an exception after rolling
					// back the caller's connection. The catch below then rolls back again, which
					// is harmless on an already rolled-back connection.
					if (retString != null)
						{
							if (retString.indexOf("<Errors>") != -1) 
							{
								if(conn != null) {
									if(!(conn.isClosed())) {
										conn.rollback();
									}
								}
								throw new ITMException(new Exception(retString));
							}
						}
					
					// The commit happens only for a connection this method opened itself. A
					// connection passed in by the caller stays uncommitted, so the caller decides
					// when to commit.
					if (conn != null && (!conn.isClosed()) && isLocalConn) {
							BaseLogger.log("3",null,null,"Commiting Changes......");
							conn.commit();
					}
				}
				catch(ITMException itme){
					BaseLogger.log("0",null,null,"Exception :XML2DBEJB :invokeWorkflow :==>\n" + itme);
					// Any failure rolls back the caller's connection, so the caller's uncommitted
					// work is lost too, not only the workflow rows. A failure during the rollback
					// is only printed, so the original error is still the one reported.
					if(conn != null){
						try{        
							if(!(conn.isClosed())){
							 conn.rollback(); 
							}
						}catch(SQLException sqe){
						 sqe.printStackTrace();
						}
					}
					String errMsgDescr = "";
					String errMSg = itme.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					} 
					else
					{
						throw itme;
					}
				}
				catch(Exception e){
					BaseLogger.log("0",null,null, "invokeWorkflow :[invokeWorkflow]");
					
					try{        
						if(conn != null && !(conn.isClosed())){
						 conn.rollback(); 
						}
					}catch(SQLException sqe){
					 sqe.printStackTrace();
					}
					e.printStackTrace();
					String errMsgDescr = "";
					String errMSg = e.getMessage();
					if (errMSg != null && (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))) 
					{
						errMsgDescr = "Transaction is locked by some other process, please try after some time";
						throw new ITMException(new Exception(errMsgDescr));
					}
					else
					{
						throw new ITMException(e);
					}
				}
				
				finally
				{
				
					try
					{
						// Only a locally opened connection is closed here. The caller's connection
						// is left open so the caller can commit it or keep using it.
						if(conn != null && isLocalConn)
						{
							if(!conn.isClosed())
								conn.close();
							conn = null;
						}
					}
					catch (Exception ee)
					{
						ee.printStackTrace();
					}
				}
			return retString;
		}
		
		private EventManagerEJB	eventManager			=	null;
		
		private String executeSystemEvent(String eventCode,String transString, String currDomID) throws ITMException{
			String wsReturnValue = "";
			try {
				
				E12GenericUtility genericUtility = new E12GenericUtility();
				
				BaseLogger.log("3",null,null,"Invoking event from XML2DBEJB :["+eventCode+"]" );
				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				
				// An empty transString is treated like null, so no transaction DOM is parsed and
				// null is passed on. A null transString makes length() throw, and that exception
				// is wrapped as an ITMException.
				if(transString.length()==0)
					transString	=	null;
				
				Document transDom = null;
				if(transString==null){
					
				}else{
					transDom	=	genericUtility.parseString(transString);
				}
				
				try
				{
					// The event manager is created once and then reused for this bean instance. A
					// failure during setup is only printed, which leaves eventManager null, and
					// the call below then throws.
					if(eventManager == null)
					{
						setInitialContext();
						
						eventManager  = new EventManagerEJB();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				wsReturnValue	=	eventManager.executeSystemEvent( objName, eventCode, null, transDom, dataDom, xtraParams, currDomID, con);
				// A null result from the event is returned as an empty string, so callers never
				// get null.
				wsReturnValue = wsReturnValue == null?"":wsReturnValue;
				}
			catch(ITMException itme){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :executeSystemEvent :==>\n" + itme);
				throw itme;
			}catch(Exception e){
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB :executeSystemEvent :==>\n" + e);
				throw new ITMException(e);
			}
			BaseLogger.log("2",null,null,"wsReturnValue::["+wsReturnValue+"]");
			return wsReturnValue;
		}
		
		
		
		private String getValidDateString(String dateStr,String sourceDateFormat,String targetDateFormat) throws ITMException{
			BaseLogger.log("2",null,null,"[MasterStatefulEJB]Converting dateStr :["+dateStr+"] From format :["+sourceDateFormat+"] To Format :["+targetDateFormat+"]");
			Date date=null;
			String retDateStr="";
			try{
					// When both formats are the same, the text is returned without being parsed,
					// so it is not checked at all. A null sourceDateFormat throws and is wrapped.
					if(!(sourceDateFormat.equalsIgnoreCase(targetDateFormat))){
						if(sourceDateFormat.indexOf("/")!=-1)
						{
							dateStr.replace('/','-');
						}
						else if(sourceDateFormat.indexOf(".")!=-1)
						{
							dateStr.replace('.','-');
						}
						// Parsing uses the source format and formatting uses the target format.
						// For example, "25/12/2023" with "dd/MM/yyyy" to "yyyy-MM-dd" gives
						// "2023-12-25". Text that does not match raises a ParseException, which is
						// wrapped as an ITMException.
						date = (new SimpleDateFormat(sourceDateFormat)).parse(dateStr);
						SimpleDateFormat sdfOutput  = new SimpleDateFormat(targetDateFormat);
						retDateStr	=	sdfOutput.format(date);
					}else{
						retDateStr = dateStr;
					}
			}catch(Exception e){
				BaseLogger.log("0",null,null,"Exception :MasterStatefulEJB :getValidDateString :==>" + e.getMessage());
				throw new ITMException(e);
			}
			BaseLogger.log("2",null,null,"[MasterStatefulEJB]Converted Datestr :["+retDateStr+"]");
			return retDateStr;
		}
}
