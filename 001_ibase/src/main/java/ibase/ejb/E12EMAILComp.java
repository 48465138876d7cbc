/*
 * Sends e-mail for a mail format and records each attempt. It reads the format's EMAIL_EXPR from
 * MAIL_FORMAT. When that expression is blank or evaluates true against the caller's XML, it wraps
 * the XML in a ROOT envelope with object name, e-mail type, format code and link address, and
 * passes it to EMail.sendMail. Each sendEMAIL call then writes its outcome to EMAIL_LOG through
 * generateLog, which opens its own connection and takes a transaction id from the TRANSETUP row
 * for w_email_log. The object name is kept in the objName field between sending and logging.
 * Failures come back as status strings rather than exceptions.
 */
package ibase.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12EvaluateExpression;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a stateless session bean exposed through both E12EMAILCompLocal and E12EMAILCompRemote,
 * with validator behaviour inherited from ValidatorEJB.
 */
@Stateless
public class E12EMAILComp extends ValidatorEJB implements E12EMAILCompLocal, E12EMAILCompRemote{

	E12GenericUtility genericUtility = new E12GenericUtility();
	/**
	 * Set by sendEMAIL from the parsed XML and read by generateLog for OBJ_NAME. When evaluation
	 * fails, no parse happens, so the log row carries whatever value this instance last stored, or
	 * "" at first.
	 */
	String objName = "";
	
	/**
	 * The no-argument form sends nothing and returns "".
	 */
	@Override
	public String sendEMAIL() throws ITMException{
		return "";
	}
	@SuppressWarnings("deprecation")
	public String sendEMAIL(String xmlString,String formatCode,String xtraParams)throws ITMException{
		
		String messageStr = "";
		boolean isError = false;
		try{
			messageStr = this.sendEMAIL(xmlString,formatCode,xtraParams,"","");
		}catch (Exception e) {
			e.printStackTrace();
		}
		BaseLogger.log("2",null,null,"messageStr ::" + messageStr);
		return messageStr;
	}
	@SuppressWarnings("deprecation")
	public String sendEMAIL(String xmlString,String formatCode,String xtraParams,String emailType,String linkAddr)throws ITMException{
		
		String messageStr = "SEND_SUCCESS",resposeStr = "";
		/**
		 * Variable isError is true, when some errors comes into email sending process 
		 */
		boolean isError = false;
		try{
			if(evaluateExpression(xmlString,formatCode) == true){
				//create main detail node
				Document mailDom = genericUtility.parseString(xmlString);
				// Only the last Detail1 element's objName attribute is kept. With no Detail1
				// elements the name is "".
				objName = getObjNameFromDom(mailDom,"objName");
				StringBuilder mailDomStr = new StringBuilder();
				mailDomStr.append("<ROOT>");

				mailDomStr.append("<TRANS_INFO>");
				mailDomStr.append("<OBJ_NAME>").append(objName).append("</OBJ_NAME>");
				mailDomStr.append("<REF_SER></REF_SER>");
				mailDomStr.append("<REF_ID></REF_ID>");
				mailDomStr.append("<LINE_NO>1</LINE_NO>");
				mailDomStr.append("</TRANS_INFO>");
				
				mailDomStr.append("<EMAIL_TYPE>");
				mailDomStr.append(emailType);
				mailDomStr.append("</EMAIL_TYPE>");

				mailDomStr.append("<ENTITY_CODE></ENTITY_CODE>");
				
				mailDomStr.append("<XML_DATA>");
				// The caller's XML is inserted unescaped, so it becomes child elements of XML_DATA
				// and must itself be well-formed for the envelope to parse.
				mailDomStr.append(xmlString.toString());
				mailDomStr.append("</XML_DATA>");
				
				mailDomStr.append("<FORMAT_CODE>");
				mailDomStr.append(formatCode);
				mailDomStr.append("</FORMAT_CODE>");
				
				// The CDATA section lets characters such as & and < in the link pass without
				// escaping.
				mailDomStr.append("<LINK_ADDR><![CDATA[").append(linkAddr).append("]]></LINK_ADDR>");
				mailDomStr.append("</ROOT>");
				
				BaseLogger.log("3",null,null,"mailDomStr....::"+mailDomStr);
				EMail email = new EMail();
				// The empty-string concatenation turns the StringBuilder into the String that
				// sendMail takes.
				email.sendMail("" + mailDomStr,"ITM",getUserInfo());
				
			}else{
				BaseLogger.log("3",null,null,"Expression Evaluation failed...........");
				resposeStr = "Expression Evaluation failed";
				// Logs the failed-evaluation row; isError is set, so finally adds no success row.
				isError = true;
				messageStr = resposeStr;
				generateLog(resposeStr,formatCode,xtraParams);
			}
			
		}catch(Exception e){
			// This catch covers parse errors, a missing objName attribute, sendMail failures, and
			// a generateLog failure in the else branch. In that last case the "Expression
			// Evaluation failed" result is replaced by MAILFAILED, and a second log row is
			// attempted.
			isError = true;
			resposeStr = "EMAIL Sending Failed , MSG_NO : MAILFAILED";
			messageStr = resposeStr;
			try{
				generateLog(resposeStr,formatCode,xtraParams);
			}catch(Exception ex){}
			BaseLogger.log("2",null,null,"Exception ::" + e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				// Runs after both branches; only a sent mail gets a success row.
				if(isError == false){
					resposeStr = "Status : EMAIL Send Successfully, MSG_NO :EMAILSUCC";
					generateLog(resposeStr,formatCode,xtraParams);
				}
			}catch(Exception e){}
		}
		BaseLogger.log("2",null,null,"messageStr ::" + messageStr);
		return messageStr;
	}
	@SuppressWarnings("deprecation")
	private void generateLog(String responseStr,String formatCode,String xtraParams)throws RemoteException,ITMException{
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pStmt = null; 
		ResultSet mRs = null;
		String insertSql = "";
		String tranID = "";
		String status = "";
		try{
			mConnDriver = new ConnDriver();
			String transDB = getUserInfo().getTransDB();
			mConnection = mConnDriver.getConnectDB(transDB);
			
			tranID = generateTranID(mConnection,xtraParams);
			// An empty id means generateTranID failed or found nothing. No row is written, and the
			// call returns normally.
			if(tranID != null && tranID.trim().length() > 0){
				insertSql = "INSERT INTO EMAIL_LOG (TRAN_ID, OBJ_NAME, EMAIL_SEND_DATE, FORMAT_CODE, STATUS, CHG_DATE,CHG_USER,CHG_TERM) VALUES("
					+ "?,?,?,?,?,?,?,?)" ;
				
				pStmt =  mConnection.prepareStatement(insertSql);
				pStmt.setString(1, tranID);
				pStmt.setString(2, objName);
				// EMAIL_SEND_DATE and CHG_DATE are both the current time, but each is read
				// separately, so they can differ by a few milliseconds.
				pStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(4, formatCode);
				pStmt.setString(5, responseStr);
				pStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				// CHG_USER and CHG_TERM come from the loginCode and termId entries in xtraParams.
				pStmt.setString(7, getValueFromXTRA_PARAMS(xtraParams,"loginCode"));
				pStmt.setString(8, getValueFromXTRA_PARAMS(xtraParams,"termId"));
				int insCnt = pStmt.executeUpdate();
				// Commit happens only when the insert reports at least one row. The connection is
				// closed either way in finally.
				if(insCnt > 0){
					mConnection.commit();
				}
			}else{
				BaseLogger.log("3",null,null,"Transaction id is null.......");
			}
		}catch(ITMException itme){
			System.err.println("ITMException :generateLog :" + "\n");
			throw itme;
		}catch(Exception e){
			System.err.println("Exception :generateLog :" + "\n" + e.getMessage());
			throw new ITMException(e);
		}finally{
			try{
				if(mConnection != null){
									
					if (mRs != null){
						mRs.close();
						mRs = null;
					 }
					
					if (pStmt != null){
						 pStmt.close();
						pStmt = null;
					}
					mConnection.close();
					mConnection = null;
				 }
			}catch (Exception e){
				System.err.println("Exception :generateLog :" + "\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
	}
	/**
	 * Reads the named attribute from every Detail1 element in turn, so the last one wins. If an
	 * element lacks the attribute, getNamedItem returns null and the resulting
	 * NullPointerException is wrapped in ITMException. The local objName shadows the field of the
	 * same name.
	 */
	private String getObjNameFromDom(Document dom,String attribute)throws RemoteException,ITMException{
		NodeList detailList = null;//list of  detail child
		Node currDetail = null;//current detail node
		String objName = "";
		int detailListLength = 0;
		try{
			detailList = dom.getElementsByTagName("Detail1");
			detailListLength = detailList.getLength();
			for(int ctr =0;ctr < detailListLength;ctr++){
				currDetail = detailList.item(ctr);
				objName = currDetail.getAttributes().getNamedItem(attribute).getNodeValue();
			}
		}catch(Exception e){
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"objName =[" + objName + "]");
		return objName;
	}
    @SuppressWarnings("deprecation")
    private String generateTranID(Connection conn,String xtraParams){
      ResultSet rSet = null;
      PreparedStatement pStmt = null;
      String sprsTravelTranID = "";
      String refSer = "";
      String tranIdCol = "";
      String keyString = "";
      try{
    	  String transSql = "SELECT REF_SER,TRAN_ID_COL,KEY_STRING FROM TRANSETUP WHERE TRAN_WINDOW  = 'w_email_log'";
    	  pStmt = conn.prepareStatement(transSql);
    	  rSet = pStmt.executeQuery();
    	  while(rSet.next()){
    		  refSer = rSet.getString("REF_SER") == null ? "" : rSet.getString("REF_SER").trim();
    		  tranIdCol = rSet.getString("TRAN_ID_COL") == null ? "" : rSet.getString("TRAN_ID_COL").trim();
    		  keyString = rSet.getString("KEY_STRING") == null ? "" : rSet.getString("KEY_STRING").trim();
    		  break;
    	  } 
    	  BaseLogger.log("3",null,null,"refSer[" + refSer + "]tranIdCol[" + tranIdCol + "]keyString[" + keyString + "]");
    	  // The generator gets an empty <Root></Root> document, the login code from xtraParams and
    	  // CommonConstants.DB_NAME.
    	  TransIDGenerator tranIDGenerator = new TransIDGenerator("<Root></Root>",getValueFromXTRA_PARAMS(xtraParams,"loginCode"),CommonConstants.DB_NAME);
          sprsTravelTranID = tranIDGenerator.generateTranSeqID(refSer, tranIdCol, keyString, conn);
    	  
      }catch (Exception exp){
    	  BaseLogger.log("0",null,null,"Exception In generateTranID......");
    	  exp.printStackTrace();
      }
      finally
      {
    	  try
			{
				if(rSet != null){
					rSet.close();
					rSet.close();
					rSet = null;
				}
				if (pStmt != null){
					pStmt.close();
					pStmt.close();
					pStmt = null;
				}
			}catch (Exception expRsc){
				expRsc.printStackTrace();
			}
      }
      return sprsTravelTranID;
    }
	/**
	 * Returns true when MAIL_FORMAT holds no expression, or only whitespace, for the format code,
	 * so such formats always send. Otherwise E12EvaluateExpression decides against the caller's
	 * XML. Any failure is rethrown as ITMException, which sendEMAIL turns into MAILFAILED.
	 */
	private boolean evaluateExpression(String xmlString,String formatCode)throws ITMException{
		BaseLogger.log("2",null,null,"evaluateExpression is called....");
		boolean isEvaluation = false;
		String exprStr = "";
		String tableName = "MAIL_FORMAT";
		String columnName = "EMAIL_EXPR";
		String condition = "";
		DBAccessEJB dbAccess = null;
		try{
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx =  new InitialContext(appConnect.getProperty());
			dbAccess = new DBAccessEJB();
			// quotes are doubled so the format code stays inside the SQL literal
			String safeFormatCode = formatCode == null ? null : formatCode.replace("'", "''");
			// For example, format code O'NEIL gives the condition " FORMAT_CODE ='O''NEIL'". A
			// null format code is appended as the text null, which gives " FORMAT_CODE ='null'".
			condition = new StringBuilder(" FORMAT_CODE ='").append(safeFormatCode).append("'").toString();
			exprStr = dbAccess.getDBColumnValue(tableName, columnName, condition, getUserInfo().getTransDB());
			if(exprStr != null && exprStr.trim().length() > 0){
				E12EvaluateExpression e12EvalExpr = new E12EvaluateExpression();
				isEvaluation = e12EvalExpr.evaluateExpression(exprStr,xmlString);
			}else{
				isEvaluation = true;
			}
		}
		catch (Exception e){
			BaseLogger.log("0",null,null,"Exception :E12EMAILComp :evaluateExpression :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		dbAccess = null;
		return isEvaluation;
	}
	
	@SuppressWarnings("deprecation")
	public String sendEMAIL(String xmlString,String formatCode,String xtraParams,String emailType,String linkAddr,UserInfoBean userInfo,Connection conn)throws ITMException{
		
		String messageStr = "SEND_SUCCESS",resposeStr = "";
		/**
		 * Variable isError is true, when some errors comes into email sending process 
		 */
		boolean isError = false;
		try{
			if(evaluateExpression(xmlString,formatCode,conn) == true){
				Document mailDom = genericUtility.parseString(xmlString);
				objName = getObjNameFromDom(mailDom,"objName");
				StringBuilder mailDomStr = new StringBuilder();
				mailDomStr.append("<ROOT>");

				mailDomStr.append("<TRANS_INFO>");
				mailDomStr.append("<OBJ_NAME>").append(objName).append("</OBJ_NAME>");
				mailDomStr.append("<REF_SER></REF_SER>");
				mailDomStr.append("<REF_ID></REF_ID>");
				mailDomStr.append("<LINE_NO>1</LINE_NO>");
				mailDomStr.append("</TRANS_INFO>");
				
				mailDomStr.append("<EMAIL_TYPE>");
				mailDomStr.append(emailType);
				mailDomStr.append("</EMAIL_TYPE>");

				mailDomStr.append("<ENTITY_CODE></ENTITY_CODE>");
				
				mailDomStr.append("<XML_DATA>");
				mailDomStr.append(xmlString.toString());
				mailDomStr.append("</XML_DATA>");
				
				mailDomStr.append("<FORMAT_CODE>");
				mailDomStr.append(formatCode);
				mailDomStr.append("</FORMAT_CODE>");
				
				mailDomStr.append("<LINK_ADDR><![CDATA[").append(linkAddr).append("]]></LINK_ADDR>");
				mailDomStr.append("</ROOT>");
				
				BaseLogger.log("3",userInfo,null,"mailDomStr....::"+mailDomStr);
				EMail email = new EMail();
				email.sendMail("" + mailDomStr,"ITM",userInfo);
				
			}else{
				BaseLogger.log("3",userInfo,null,"Expression Evaluation failed...........");
				resposeStr = "Expression Evaluation failed";
				isError = true;
				messageStr = resposeStr;
				generateLog(resposeStr,formatCode,xtraParams);
			}
			
		}catch(Exception e){
			isError = true;
			resposeStr = "EMAIL Sending Failed , MSG_NO : MAILFAILED";
			messageStr = resposeStr;
			try{
				generateLog(resposeStr,formatCode,xtraParams);
			}catch(Exception ex){}
			BaseLogger.log("0",userInfo,null,"Exception ::" + e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(isError == false){
					resposeStr = "Status : EMAIL Send Successfully, MSG_NO :EMAILSUCC";
					generateLog(resposeStr,formatCode,xtraParams);
				}
			}catch(Exception e){}
		}
		BaseLogger.log("2",userInfo,null,"messageStr ::" + messageStr);
		return messageStr;
	}
	/**
	 * Same as the other evaluateExpression, except the MAIL_FORMAT lookup runs on the caller's
	 * connection instead of the bean user's transaction database.
	 */
	private boolean evaluateExpression(String xmlString,String formatCode,Connection conn)throws ITMException{
		BaseLogger.log("2",null,null,"evaluateExpression is called....");
		boolean isEvaluation = false;
		String exprStr = "";
		String tableName = "MAIL_FORMAT";
		String columnName = "EMAIL_EXPR";
		String condition = "";
		DBAccessEJB dbAccess = null;
		try{
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx =  new InitialContext(appConnect.getProperty());
			dbAccess = new DBAccessEJB();
			// quotes are doubled so the format code stays inside the SQL literal
			String safeFormatCode = formatCode == null ? null : formatCode.replace("'", "''");
			condition = new StringBuilder(" FORMAT_CODE ='").append(safeFormatCode).append("'").toString();
			exprStr = dbAccess.getDBColumnValue(tableName, columnName, condition, conn);
			if(exprStr != null && exprStr.trim().length() > 0){
				E12EvaluateExpression e12EvalExpr = new E12EvaluateExpression();
				isEvaluation = e12EvalExpr.evaluateExpression(exprStr,xmlString);
			}else{
				isEvaluation = true;
			}
		}
		catch (Exception e){
			BaseLogger.log("0",null,null,"Exception :E12EMAILComp :evaluateExpression :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		dbAccess = null;
		return isEvaluation;
	}
	
}
