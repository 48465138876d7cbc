/*
 * Works with terms-and-conditions (TNC) documents for a user: it reads which TNC codes the user
 * has accepted (TNC_ACCEPT) and which apply to the user's site and join date (SITE_ENV,
 * TNC_DOC_MST). getAgreedTNCCodes and getApplTNCCodes produce the two lists that getApplTNCDetail
 * turns into one XML detail block per applicable code. getTNCAgreementXML and getTNCIgnoreXML wrap
 * a single row in a Header0 element, the element that saveTNCAgreement copies into the Root
 * document it hands to XML2DBEJB.saveXML2DB. The class has no fields, and each database helper
 * opens and closes its own connection for the transaction database name passed in, so calls need
 * no particular order.
 */
package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.XML2DBEJB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no state, so one instance can serve any number of calls and separate instances behave
 * identically.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class TncUtils {

	public TncUtils(){

	}

	// Builds a new instance on every call; with no fields this makes no difference to results.
	public static TncUtils getInstance(){
		return new TncUtils();
	}
	
	/**
	 * 
	 *   this method is used to save the user agreement
	 * 
	 * @param objName
	 * @param noOfForms
	 * @param completeXml
	 * @param userInfo
	 * @return retString
	 * @throws ITMException
	 */
	
	public String saveTNCAgreement(String objName, int noOfForms, String completeXml, UserInfoBean userInfo) throws ITMException {
		// Stays empty until saveXML2DB returns, and may then be replaced by the message text
		// looked up after the save.
		String retString = ""; // status flag
		try {
			//variables declaration and initialization
			
			String refser = "";
			String wrkflwInit = "";
			// Default used when the object details have no WORKFLOW_OPT; it must stay numeric
			// because it is parsed as an int below.
			String wrkflwOpt = "0";
			// Fixed at "A", so saveXML2DB is always called in add mode and the action tag written
			// below is always SAVE.
			String editFlag = "A";
			String pkValues = "";
			String prcInstId = "";
			String auditDataXmlBefore = "";
			String auditXMLString = "";
			String headerPKFieldValues = null;
			String loginCode = userInfo.getLoginCode();
			getColumnValue(completeXml, "1", "TNC_CODE");
			// Set default values for workflow related parameters
			boolean isWrkflwInitiated = false;
			boolean isAutoConfirm = false;
			boolean genKey = false;
			boolean isAuditTrailOn = false;
			boolean isWrkflwToBeInitiated = false;

			InitialContext ctx = null;
			DBAccessEJB dbAccess = null;
			// Any failure here is logged and rethrown as ITMException, so dbAccess is non-null
			// once execution passes this block.
			try {
				//creating the instance of the AppConnectParm, InitialContext and DBAccessEJB
				
				AppConnectParm appConnect = new AppConnectParm();
				ctx = new InitialContext(appConnect.getProperty());
				dbAccess = new DBAccessEJB();
			} catch (ITMException itme) {
				BaseLogger.log("0", userInfo, null, "ITMException :TncUtils :saveTNCAgreement :==>");
				throw itme;
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception :TncUtils :saveTNCAgreement :==>");
				throw new ITMException(e);
			}

			// When the map is null, every default set above is kept, including refser as the empty
			// string; when the map exists but has no REF_SER, refser becomes null.
			HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo); //getting the object details
			if (objDetailMap != null) {
				refser = objDetailMap.get("REF_SER") != null ? (String) objDetailMap.get("REF_SER") : null;//getting the key data (ref_ser)

				isAutoConfirm = objDetailMap.get("AUTO_CONFIRM") != null && "Y".equalsIgnoreCase((String) objDetailMap.get("AUTO_CONFIRM"));
				wrkflwInit = (String) objDetailMap.get("WRKFLW_INIT");
				wrkflwOpt = objDetailMap.get("WORKFLOW_OPT") != null ? (String) objDetailMap.get("WORKFLOW_OPT") : wrkflwOpt;//getting the workflow option 
				// Only options above 1 request a workflow, e.g. "2" sets the flag and "1" or "0"
				// does not; a non-numeric value throws NumberFormatException, which the outer
				// catch wraps in ITMException.
				if(Integer.parseInt(wrkflwOpt) > 1){
					isWrkflwToBeInitiated = true;
				}
				String keyFlag = (String)objDetailMap.get("KEY_FLAG"); //getting the key flag information
				// KEY_FLAG "A" in any case asks saveXML2DB to generate the key; any other value or
				// a missing flag leaves genKey false.
				if(keyFlag != null && keyFlag.equalsIgnoreCase("A")){
					genKey = true;
				}
			}
			BaseLogger.log("3", userInfo, null, "GENKEY..." + genKey+" loginCode["+loginCode+"]");
			// The first Header0 is a control block with fixed values (pageContext 2, forcedSave
			// true, saveLevel 1); the form's own rows are appended after it inside the same Root.
			StringBuffer dataBuff = new StringBuffer("<Root>");
			dataBuff.append("<Header0>");
			dataBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
			dataBuff.append("<pageContext><![CDATA[2]]></pageContext>");
			dataBuff.append("<editFlag><![CDATA["+editFlag+"]]></editFlag>");
			dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
			// Because editFlag is the literal "A", this expression always yields SAVE.
			dataBuff.append("<action><![CDATA["+(editFlag=="E"?"EDIT":"SAVE")+"]]></action>");
			dataBuff.append("<elementName><![CDATA[]]></elementName>");
			dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
			dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
			dataBuff.append("<objContext><![CDATA[1]]></objContext>");
			dataBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
			dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
			dataBuff.append("<pkValues><![CDATA["+pkValues+"]]></pkValues>");
			dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
			dataBuff.append("<wrkflwProcInstId><![CDATA["+prcInstId+"]]></wrkflwProcInstId>");
			dataBuff.append("<description>Header0 members</description>");
			dataBuff.append("</Header0>");
			
			//getting the values from the amended xml and add to the buffer
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Only the first Header0 of completeXml is used; if there is none, Root holds just the
			// control block.
			Node detailNode = genericUtility.parseString(completeXml).getElementsByTagName("Header0").item(0);
			if(detailNode!=null){ //if node is not null then conditiion will be execute.
				
				
				
				String  strDetNode = genericUtility.serializeDom(detailNode);
				// Keeps only the inner content by cutting between the literal start and end tags,
				// e.g. "<Header0><Errors/><Detail1>..</Detail1></Header0>" appends
				// "<Errors/><Detail1>..</Detail1>"; the serialized text must contain a bare
				// <Header0> start tag for the start index to land after it.
				dataBuff.append(strDetNode.substring(strDetNode.indexOf("<Header0>")+"<Header0>".length(), strDetNode.indexOf("</Header0>")).trim());
			}
			dataBuff.append("</Root>");
			XML2DBEJB xml2dbejb = new XML2DBEJB();
			BaseLogger.log("3", userInfo, null, "dataBuff.toString() before saveXML2DB["+dataBuff.toString()+"]");
			// Session details of the user travel to the save as one "~~" separated string.
			String xtraParams =getXtraParams(userInfo);
			// The result of saveXML2DB becomes the method's return value unless a configured
			// message replaces it just below.
			retString=xml2dbejb.saveXML2DB(refser, dataBuff.toString(), objName, editFlag, noOfForms,
					genKey, loginCode, pkValues, isAutoConfirm,
					xtraParams, null,wrkflwInit,isWrkflwToBeInitiated, wrkflwOpt,
					auditDataXmlBefore, auditXMLString, headerPKFieldValues,
					isWrkflwInitiated, isAuditTrailOn, userInfo);
			// A non-blank MSG_DESCR for that MSG_NO replaces the save result returned to the
			// caller; if the lookup finds nothing or fails, getDBColumnValue yields an empty
			// string and the save result is kept.
			String dispMessage = checkNull(getDBColumnValue("MESSAGES","MSG_DESCR"," WHERE MSG_NO='COCACCEPT'", userInfo.getTransDB()));
			if(dispMessage.length()>0){
				retString = dispMessage;
			}
			BaseLogger.log("3",userInfo,null,"After click on Aggree TNC["+retString+"]");
			xml2dbejb = null;
			dbAccess = null;
		} catch (ITMException itme) {
			// Errors are printed and rethrown; anything that is not already an ITMException is
			// wrapped in one.
			itme.printStackTrace();
			throw itme;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		return retString;
	}

	/**
	 * 
	 *  This method return  the list of agreed TNC.
	 *  
	 * @param user_code
	 * @param transDB
	 * @return agreedTNCList list of agreed TNC codes
	 * @throws ITMException
	 */
	public ArrayList<String> getAgreedTNCCodes(String user_code,String transDB) throws ITMException {
		BaseLogger.log("2", null, null, "In getAgreedTNCCodes() method  user_code["+user_code+"] ");
		// Codes are added in the order the query returns them, duplicates are kept, and a null
		// code becomes an empty string.
		ArrayList<String> agreedTNCList = new ArrayList<String>();  //array list for storing the agreed tnc codes
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT TNC_CODE FROM TNC_ACCEPT " +
			"WHERE USER_CODE = ?";
			BaseLogger.log("3", null, null, " getAgreedTNCCodes :: sql ["+sql+"]");
			ConnDriver conn=new ConnDriver(); //creating the instance of the condriver
			connection=conn.getConnectDB(transDB);//connecting to  the DB
			// The user code is bound as a parameter, not concatenated into the SQL text.
			pStmt = connection.prepareStatement(sql);
			pStmt.setString(1, user_code);
			rs = pStmt.executeQuery();
			while(rs.next()){
				agreedTNCList.add(checkNull(rs.getString("TNC_CODE")));
			}
			sql = null;
		} catch (ITMException e) {
			BaseLogger.log("0", null, null, "getAgreedTNCCodes : ITMException ["+e.getMessage()+"]");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "getAgreedTNCCodes : Exception ["+e.getMessage()+"]");
			e.printStackTrace();
			throw new ITMException(e);
		}finally{
			// Closes the result set, statement and connection in that order; a failure while
			// closing throws ITMException from finally, which replaces the normal return.
			try {
				if (rs != null){
					rs.close();
					rs = null;
				}
				if (pStmt != null){
					pStmt.close();
					pStmt = null;
				}
				if (connection != null){
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :TncUtils :getAgreedTNCCodes :==>finally" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return agreedTNCList;
	}
	/**
	 * 
	 *   this method return the list of applicable TNC codes
	 *  
	 *  
	 * @param user_code
	 * @param join_date
	 * @param site_code
	 * @param emp_code
	 * @param transDB
	 * @return arraylist of the application TNC codes
	 * @throws ITMException
	 */   
	public ArrayList<String> getApplTNCCodes(String user_code,String join_date, String site_code, String emp_code, String transDB) throws ITMException {
		BaseLogger.log("2", null, null, "In getApplTNCCodes() method  user_code["+user_code+"] join_date["+join_date+"] site_code["+site_code+"] emp_code["+emp_code+"]");
		// Fetching loggedin user's site so as to get condition to check condition and TNC doc applicability
		site_code = getDBColumnValue("EMPLOYEE","EMP_SITE"," WHERE EMP_CODE = ?", "", transDB, new String[]{emp_code});
		ArrayList<String> applTNCList = new ArrayList<String>(); //cretaing the array list for storing the applicabale tnc codes
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Stays 0 when SITE_ENV has no TNC_APPL_AFTER row for the site, so documents apply from
		// the join date itself.
		int tncApplAfter = 0;
		String sql = null;
		try{
			/**----Checking whether TNC is applicable for current user or not----*/
			sql = "SELECT PAR_VALUE FROM SITE_ENV  WHERE MODULE_CODE='TNC' AND PAR_NAME='TNC_APPL_AFTER'  AND SITE_CODE=? ";
			BaseLogger.log("3", null, null, " getApplTNCCodes :: sql of SITE_ENV table  ["+sql+"]");
			ConnDriver conn=new ConnDriver();  //creating the instance of the connDriver
			connection=conn.getConnectDB(transDB);//connecting to DB
			pStmt = connection.prepareStatement(sql);
			pStmt.setString(1, site_code);
			rs = pStmt.executeQuery();
			if(rs.next()){
				// A row whose PAR_VALUE is blank gives parseInt an empty string, which throws and
				// is wrapped in ITMException.
				tncApplAfter = Integer.parseInt(checkNull(rs.getString("PAR_VALUE")));
			}
			// The first result set and statement are closed here so the same variables can hold
			// the second query; finally then only has to close whichever pair is current.
			if (rs != null){
				rs.close();
				rs = null;
			}
			if (pStmt != null){
				pStmt.close();
				pStmt = null;
			}
			BaseLogger.log("3", null, null, "join_date in dd-MMM-yyyy ["+join_date+"]");
			// With a null or blank join date no document query is run and the method returns an
			// empty list.
			if(join_date != null && join_date.trim().length() > 0){
				// The join date arrives as dd-MMM-yyyy and is converted to the DB format so it can
				// be parsed with the same pattern used for formatting below.
				join_date = new E12GenericUtility().getValidDateString(join_date,"dd-MMM-yyyy", CommonConstants.DB_DATE_FORMAT);
				BaseLogger.log("3", null, null, "join_date in "+CommonConstants.DB_DATE_FORMAT+" ["+join_date+"]");
				SimpleDateFormat sdf = new SimpleDateFormat(CommonConstants.DB_DATE_FORMAT);
				Date currDate = new Date(System.currentTimeMillis());
				Date joinDate = sdf.parse(join_date);
				Calendar cald = Calendar.getInstance();
				cald.setTime(joinDate);
				// Example: join date 01-Jan-2020 with TNC_APPL_AFTER 30 gives 31-Jan-2020 as the
				// first day on which documents apply.
				cald.add(Calendar.DATE,tncApplAfter);
				Date tncApplFromDate = cald.getTime();
				// The current date is turned back into dd-MMM-yyyy, and it is this string that is
				// bound as the date in the BETWEEN test of the next query.
				String currDateStr = new E12GenericUtility().getValidDateString(sdf.format(currDate), CommonConstants.DB_DATE_FORMAT, "dd-MMM-yyyy" );
				String joinDateStr =  sdf.format(joinDate);
				String tncApplFromDateStr = sdf.format(tncApplFromDate);

				BaseLogger.log("3", null, null, "currDate : ["+currDateStr+"] \n joinDate: ["+joinDateStr+"]\n tncApplFromDate : ["+tncApplFromDateStr+"]");
				BaseLogger.log("3", null, null, currDateStr+" After "+tncApplFromDate+":"+compare(currDate, tncApplFromDate));
				// The parsed join date is at midnight, so on 31-Jan-2020 at 09:00 the current time
				// is already after 31-Jan-2020 00:00 and the documents are read; before that
				// instant the list stays empty.
				if(compare(currDate, tncApplFromDate)){
					/**----Checking Condition so as to extract current applicable TNC Codes----*/
					sql = "SELECT TNC_CODE FROM TNC_DOC_MST WHERE ( INSTR(SITE_CODE__APPL, ? ) > 0 " + " OR (FIN_ENTITY = 'ALL' and SITE_CODE__APPL = 'ALL') "+
					"OR (INSTR(FIN_ENTITY , (select fin_entity from site where site_code = ?)) > 0 "+
					"and SITE_CODE__APPL = 'ALL') ) "+	"AND ?  BETWEEN DATE_FROM AND DATE_TO";
					BaseLogger.log("3", null, null, " getApplTNCCodes :: sql of TNC_DOC_MST table  ["+sql+"]");
					pStmt = connection.prepareStatement(sql);
					pStmt.setString(1, site_code);
					pStmt.setString(2, site_code);
					pStmt.setString(3, currDateStr);
					rs = pStmt.executeQuery();
					while(rs.next()){
						applTNCList.add(checkNull(rs.getString("TNC_CODE")));
					}
				}
			} 
			sql = null;
		} catch (ITMException e) {
			BaseLogger.log("0", null, null, "getApplTNCCodes : ITMException ["+e.getMessage()+"]");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "getApplTNCCodes : Exception ["+e.getMessage()+"]");
			e.printStackTrace();
			throw new ITMException(e);
		}finally{
			try {
				if (rs != null){
					rs.close();
					rs = null;
				}
				if (pStmt != null){
					pStmt.close();
					pStmt = null;
				}
				if (connection != null){
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CocUtls :getApplTNCCodes :==>finally" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return applTNCList;
	}
	/**
	 *  This method create xml String for default load
	 *  
	 * @param userCode   in argument
	 * @param agreedTNCList   in argument
	 * @param applTNCList       in argument
	 * @param empCode  in argument
	 * @param clientIP   in argument
	 * @return   defalutdata output
	 * @throws ITMException
	 */
	public String getApplTNCDetail(String userCode,ArrayList<String> agreedTNCList,ArrayList<String> applTNCList,String clientIP ,String empCode, String transDB)throws ITMException {
		BaseLogger.log("2", null, null,"In getApplTNCDetail() method  agreedTNCList ==" +agreedTNCList+"\n applTNCList ==" +applTNCList);
		Connection connection = null;//initilizing with null value
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		//cretaing the instance of StringBuilder
		StringBuilder defaultData = new StringBuilder();
		defaultData.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> ");
		defaultData.append("<ROOT>");
		try{
			ConnDriver conn=new ConnDriver(); //creating the instance of connDriver
			connection=conn.getConnectDB(transDB);//connecting to the database
			// The column is selected as FINENT.DESCR but read back by the label DESCR, which is
			// why DESCR is passed as the column to read from the result.
			String finentDescr = getDBColumnValue(" FINENT, SITE, EMPLOYEE "," FINENT.DESCR "," WHERE EMPLOYEE.EMP_CODE = ? "+
			"AND EMPLOYEE.EMP_SITE = SITE.SITE_CODE " +
			"AND SITE.FIN_ENTITY = FINENT.FIN_ENTITY ", "DESCR", transDB, new String[]{checkNull(empCode)});
			BaseLogger.log("3", null, null, "------>>>> finentDescr["+finentDescr+"]");
			// Writes one Detail1 element per code in the list, in list order, whether or not the
			// code was agreed.
			Iterator applTNCListIter = applTNCList.iterator();
			String sql = null;
			while(applTNCListIter.hasNext()){
				String tncCode = (String)applTNCListIter.next();//getting the tnc code from the applTNCListiterator
				String dateAccept = getDBColumnValue("TNC_ACCEPT", "DATE_ACCEPT", " WHERE USER_CODE=? AND TNC_CODE=? ", "", transDB, new String[]{checkNull(userCode), checkNull(tncCode)});
				// Converts the stored acceptance time to the application date format; when the
				// user never accepted, the lookup gives an empty string, parsing fails inside
				// getDateFormat, and dateAccept ends up empty.
				dateAccept = checkNull(getDateFormat(dateAccept));
				// Holds the number of ignore rows as text, e.g. "2", and is compared as a string
				// with ALLOW_IGNORE below.
				String dateIgnoreCount = getDBColumnValue("TNC_IGNORE", "COUNT(TNC_CODE)", " WHERE USER_CODE=? AND TNC_CODE=? ", "", transDB, new String[]{checkNull(userCode), checkNull(tncCode)});
				sql = " SELECT DATE_FROM, DATE_TO, TNC_TYPE, TNC_DOC_NAME, TNC_DOC_TYPE, DOC_VER, TNC_DOC_DESCR," +
				"ALLOW_IGNORE FROM TNC_DOC_MST " +
				" WHERE TNC_CODE = ?";
				BaseLogger.log("3", null, null, " getApplTNCDetail :: sql ["+sql+"]");
				pStmt = connection.prepareStatement(sql);
				pStmt.setString(1, tncCode);
				rs = pStmt.executeQuery();
				// The Detail1 element is written even when TNC_DOC_MST has no row for the code,
				// leaving it empty.
				defaultData.append("<Detail1>");
				while(rs.next()){

					// Joins name and type with a dot, e.g. "policy" and "pdf" give "policy.pdf";
					// if both are blank only "." remains.
					String tncDocName = checkNull(rs.getString("TNC_DOC_NAME"))+"."+checkNull(rs.getString("TNC_DOC_TYPE"));
					String dateFrom = checkNull(rs.getString("DATE_FROM"));
					String dateTo = checkNull(rs.getString("DATE_TO"));
					String tncType = checkNull(rs.getString("TNC_TYPE"));
					String docVer = checkNull(rs.getString("DOC_VER"));
					String tncDocDescr = checkNull(rs.getString("TNC_DOC_DESCR"));
					String tncAllowIgnore = checkNull(rs.getString("ALLOW_IGNORE"));

					defaultData.append("<TNC_CODE>").append("<![CDATA["+tncCode+"]]>").append("</TNC_CODE>\n");
					defaultData.append("<TNC_TYPE>").append("<![CDATA["+tncType+"]]>").append("</TNC_TYPE>\n");
					defaultData.append("<TNC_DOC_NAME> ").append("<![CDATA["+tncDocName+"]]>").append("</TNC_DOC_NAME>\n");
					defaultData.append("<DOC_VER>").append("<![CDATA["+docVer+"]]>").append("</DOC_VER>\n");
					defaultData.append("<DATE_FROM>").append("<![CDATA["+dateFrom+"]]>").append("</DATE_FROM>\n");
					defaultData.append("<DATE_TO>").append("<![CDATA["+dateTo+"]]>").append("</DATE_TO>\n");
					defaultData.append("<DATE_ACCEPT>").append("<![CDATA["+checkNull(dateAccept)+"]]>").append("</DATE_ACCEPT>\n");
					// True only when the code also appears in the agreed list passed in by the
					// caller.
					defaultData.append("<IS_AGREE>").append("<![CDATA["+agreedTNCList.contains(tncCode)+"]]>").append("</IS_AGREE>\n");	
					defaultData.append("<USER_CODE>").append("<![CDATA["+checkNull(userCode)+"]]>").append("</USER_CODE>\n");
					defaultData.append("<CHG_USER>").append("<![CDATA["+checkNull(userCode)+"]]>").append("</CHG_USER>\n");
					// Written with Date.toString, not with the DB or application date format used
					// elsewhere.
					defaultData.append("<CHG_DATE>").append("<![CDATA["+new Date(System.currentTimeMillis())+"]]>").append("</CHG_DATE>\n");
					defaultData.append("<CHG_TERM>").append("<![CDATA["+checkNull(clientIP)+"]]>").append("</CHG_TERM>\n");
					defaultData.append("<FINENT_DESCR>").append("<![CDATA["+checkNull(finentDescr)+"]]>").append("</FINENT_DESCR>\n");
					defaultData.append("<TNC_DOC_DESCR>").append("<![CDATA["+tncDocDescr+"]]>").append("</TNC_DOC_DESCR>\n");
					// Example: ALLOW_IGNORE "3" with two recorded ignores gives true, and after
					// the third ignore the count "3" equals it and gives false; "0" gives false;
					// an existing acceptance date gives true in all cases.
					if((!tncAllowIgnore.equalsIgnoreCase("0") && !tncAllowIgnore.equalsIgnoreCase(dateIgnoreCount)) || dateAccept.length()!=0){
						defaultData.append("<ALLOW_IGNORE>").append("<![CDATA[true]]>").append("</ALLOW_IGNORE>\n");
					}else{
						defaultData.append("<ALLOW_IGNORE>").append("<![CDATA[false]]>").append("</ALLOW_IGNORE>\n");
					}
					// Always written empty; the ignore date is supplied later to getTNCIgnoreXML.
					defaultData.append("<DATE_IGNORE>").append("<![CDATA[" +""+ "]]>").append("</DATE_IGNORE>\n");
				}
				defaultData.append("</Detail1>");
				BaseLogger.log("3", null, null, "defaultData====["+defaultData+"]");
				tncCode = null;
				dateAccept = null;
			}
			// The closing ROOT tag is added only on success; any error throws instead of returning
			// partial XML.
			defaultData.append("</ROOT>");
			sql = null;
		} catch (ITMException e) {
			BaseLogger.log("0", null, null, "getApplTNCDetail : ITMException ["+e.getMessage()+"]");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "getApplTNCDetail : Exception ["+e.getMessage()+"]");
			e.printStackTrace();
			throw new ITMException(e);
		}finally{
			try {
				// Closes only the statement and result set of the last loop pass, then the
				// connection; a close failure is rethrown as ITMException.
				if (rs != null){
					rs.close();
					rs = null;
				}
				if (pStmt != null){
					pStmt.close();
					pStmt = null;
				}
				if (connection != null){
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CocUtils :getApplTNCDetail :==>finally" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return defaultData.toString();
	}

	/**
	 * 
	 * @param objName Argument
	 * @param tncSaveXml Argument
	 * @param dateAccept Argument
	 * @return Data String
	 * @throws ITMException Exception
	 */
	public String getTNCAgreementXML(String objName, String tncSaveXml, String dateAccept)throws ITMException{
		// Each value comes from the first Detail1 of tncSaveXml; a missing element or a parse
		// failure yields an empty string.
		String userCode = getColumnValue(tncSaveXml, "1", "USER_CODE"); //getting the user code from the xml
		String tncCode = getColumnValue(tncSaveXml, "1", "TNC_CODE");
		String chgUser = getColumnValue(tncSaveXml, "1", "CHG_USER");
		String chgDate = getColumnValue(tncSaveXml, "1", "CHG_DATE");
		String chgTerm = getColumnValue(tncSaveXml, "1", "CHG_TERM");
		BaseLogger.log("2", null, null,"getTNCAgreementXML userCode[" + userCode + "] tncCode[" + tncCode+"]");
		StringBuilder completeDataBuff = new StringBuilder();


		// One new row (updateFlag A) with an empty tran_id; values go into CDATA sections
		// unescaped, so none may contain the sequence ]]>.
		completeDataBuff.append("<Detail1 objContext=\"1\" objName=\"" +objName+ "\" domID=\"1\" dbID=\"\" selected=\"Y\" >");
		completeDataBuff.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\"/>\r\n");
		completeDataBuff.append("<user_code>").append("<![CDATA[" +userCode+"]]>").append("</user_code>");
		completeDataBuff.append("<tnc_code>").append("<![CDATA["+tncCode+"]]>").append("</tnc_code>");
		completeDataBuff.append("<date_accept>").append("<![CDATA["+ dateAccept+"]]>").append("</date_accept>");
		completeDataBuff.append("<tran_id>").append("<![CDATA[" + "" + "]]>").append("</tran_id>");
		completeDataBuff.append("<chg_user>").append("<![CDATA["+chgUser+"]]>").append("</chg_user>");
		completeDataBuff.append("<chg_date>").append("<![CDATA["+chgDate+"]]>").append("</chg_date>");
		completeDataBuff.append("<chg_term>").append("<![CDATA["+chgTerm+"]]>").append("</chg_term>");

		completeDataBuff.append("</Detail1>");

		// The DocumentRoot/group0/Header0 wrapper yields the Header0 element whose inner content
		// saveTNCAgreement copies into its save document.
		StringBuffer xmlStringBufHeader = new StringBuffer("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
		xmlStringBufHeader.append("<DocumentRoot><description>Datawindow Root</description>");
		xmlStringBufHeader.append("<group0><description>Group0 description</description>");
		xmlStringBufHeader.append("<Header0><Errors></Errors><description>Header0 members</description>");

		StringBuffer xmlStringBufFooter = new StringBuffer("</Header0></group0></DocumentRoot>");
		String completeDataStr = xmlStringBufHeader.toString() + completeDataBuff.toString() + xmlStringBufFooter.toString();
		BaseLogger.log("2", null, null, "\n\n\n getTNCAgreementXML : completeDataStr["+completeDataStr+"]");
		return completeDataStr;
	}

	/**
	 * @param objName  Argument
	 * @param tncSaveXml Argument
	 * @param dateIgnore  Argument
	 * @return The XMl String
	 * @throws ITMException Exception
	 */
	public String getTNCIgnoreXML(String objName, String tncSaveXml, String dateIgnore)throws ITMException{
		// Reads the same five fields as getTNCAgreementXML; only the date element built below
		// differs.
		String userCode = getColumnValue(tncSaveXml, "1", "USER_CODE"); //getting the user code from the xml
		String tncCode = getColumnValue(tncSaveXml, "1", "TNC_CODE");
		String chgUser = getColumnValue(tncSaveXml, "1", "CHG_USER");
		String chgDate = getColumnValue(tncSaveXml, "1", "CHG_DATE");
		String chgTerm = getColumnValue(tncSaveXml, "1", "CHG_TERM");
		

		StringBuilder completeDataBuff = new StringBuilder();

		completeDataBuff.append("<Detail1 objContext=\"1\" objName=\"" +objName+ "\" domID=\"1\" dbID=\"\" selected=\"Y\" >");

		completeDataBuff.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\"/>\r\n");
		completeDataBuff.append("<user_code>").append("<![CDATA["+userCode+"]]>").append("</user_code>");
		completeDataBuff.append("<tnc_code>").append("<![CDATA["+tncCode+"]]>").append("</tnc_code>");
		// The caller's ignore date takes the place that date_accept holds in the agreement XML.
		completeDataBuff.append("<date_ignore>").append("<![CDATA["+ dateIgnore +"]]>").append("</date_ignore>");
		completeDataBuff.append("<tran_id>").append("<![CDATA[" + "" + "]]>").append("</tran_id>");
		completeDataBuff.append("<chg_user>").append("<![CDATA["+chgUser+"]]>").append("</chg_user>");
		completeDataBuff.append("<chg_date>").append("<![CDATA["+chgDate+"]]>").append("</chg_date>");
		completeDataBuff.append("<chg_term>").append("<![CDATA["+chgTerm+"]]>").append("</chg_term>");
		completeDataBuff.append("</Detail1>");

		// Uses the same wrapper as the agreement XML, so saveTNCAgreement can extract the row from
		// this output in the same way.
		StringBuffer xmlStringBufHeader = new StringBuffer("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
		xmlStringBufHeader.append("<DocumentRoot><description>Datawindow Root</description>");
		xmlStringBufHeader.append("<group0><description>Group0 description</description>");
		xmlStringBufHeader.append("<Header0><Errors></Errors><description>Header0 members</description>");

		StringBuffer xmlStringBufFooter = new StringBuffer("</Header0></group0></DocumentRoot>");
		String completeDataStr = xmlStringBufHeader.toString() + completeDataBuff.toString() + xmlStringBufFooter.toString();
		BaseLogger.log("2", null, null, "\n\n\n getTNCIgnoreAgreementXML : completeDataStr["+completeDataStr+"]");

		return completeDataStr;
	}


	/**
	 * 
	 * @param d1  Argument
	 * @param d2  Argument
	 * @return The Boolean 
	 */
	public boolean compare(Date d1, Date d2) {    
		// Returns true only when d1 is strictly later than d2, time of day included; equal
		// instants give false, and a null date makes setTime throw.
		Calendar cal1 = Calendar.getInstance();    
		Calendar cal2 = Calendar.getInstance();    
		cal1.setTime(d1);    
		cal2.setTime(d2);  
		return cal1.after(cal2);    

	}

	/**
	 * 
	 * @param tableName  Arugment
	 * @param columnName Arguemnt
	 * @param condition   Arguemnt 
	 * @param transDB Arguemnt
	 *   
	 * @return Data String
	 * @throws ITMException Exception 
	 */
	/**
	  *Method name : getDBColumnValue
	 Arguments : (String tableName,String columnName,String condition, String transDB)
	 Return type : String   
	  */
	public String getDBColumnValue(String tableName,String columnName,String condition, String transDB) throws ITMException {
		// Delegates with no separate result column, so the value is read by columnName itself; the
		// condition is appended to the SQL as given.
		return getDBColumnValue(tableName, columnName, condition, "", transDB);
	}

	
	/**
	 * 
	 * @param tableName  Arguement
	 * @param columnName Arguement
	 * @param condition  Arguement
	 * @param selectColumnName Arguement
	 * @param transDB  Arguement
	 * @return Data String
	 * @throws ITMException Exception
	 */
	/**
	 * 
	 Method name : getDBColumnValue
	 Arguments : (String tableName,String columnName,String condition,String selectColumnName, String transDB)
	 Return type : String
	 */
	public String getDBColumnValue(String tableName,String columnName,String condition,String selectColumnName, String transDB) throws ITMException {
		// Binds no parameters, so the condition must not contain any ? placeholders.
		return getDBColumnValue(tableName, columnName, condition, selectColumnName, transDB, new String[0]);
	}

	// Table, column and condition are joined into the SQL text as given, and only the values in
	// params are bound, in order, to the placeholders in the condition.
	private String getDBColumnValue(String tableName,String columnName,String condition,String selectColumnName, String transDB, String[] params) throws ITMException {
		String sql = "",returnValue = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnDriver connDriver;
		Connection conn = null;
		try {
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			sql = " SELECT "+columnName+" FROM "+ tableName +" "+ condition;
			// A non-blank selectColumnName changes only the label the value is read by, for when
			// columnName is qualified or an expression, e.g. FINENT.DESCR read as DESCR.
			if(checkNull(selectColumnName).length()>0){
				columnName = selectColumnName;
			}
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			rs = pstmt.executeQuery();
			// Only the first row is read; with no rows the result stays an empty string, and a
			// null column value is returned as null.
			if (rs.next()) {
				returnValue = rs.getString(columnName);
			}
			if (rs != null){
				rs.close();	
				rs = null;
			}
			if (pstmt != null){
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception exp) {
			BaseLogger.log("0", null, null, "Excepton in getDBColumnValue -- >"+exp.getMessage());
			exp.printStackTrace();
		} finally {
			try {
				if (rs != null){
					rs.close();
					rs = null;
				}
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				if (conn != null){
					conn.close();
					conn = null;
				}
			} catch (SQLException se) {
				se.printStackTrace();
				throw new ITMException(se);
			}
		}
		return returnValue;
	}

	
	/**
	 * 
	 * @param input Argument
	 * @return String Argument
	 */
	private String checkNull(String input) {

		// Treats both null and the literal text "null" in any case as empty, and trims everything
		// else, e.g. " A1 " gives "A1".
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}
// this method is to to get column value from the xml which is used in the form
	/**
	 * 
	 * @param formDetailXml Arugument
	 * @param formNo Arugument
	 * @param colName Arugument
	 * @return String Value
	 */
	private String getColumnValue(String formDetailXml ,String formNo, String colName){
		String colValue = "";
		try {
			Document xmlDom = new E12GenericUtility().parseString(formDetailXml);
			// Searches only the first Detail<formNo> element, e.g. Detail1 for formNo "1".
			NodeList retFormDetailNodeList = xmlDom.getElementsByTagName("Detail"+formNo);
			Node retFormDetailNode = retFormDetailNodeList.item(0);
			if (retFormDetailNode != null) {
				NodeList childNodeList = retFormDetailNode.getChildNodes();
				int childNodeListLen = childNodeList.getLength();
				for (int childCntr = 0; childCntr < childNodeListLen; childCntr++) {
					String childNodeName = childNodeList.item(childCntr).getNodeName();
					// Names are matched ignoring case against direct children only; if several
					// children match, the last one with content wins.
					if (childNodeName.equalsIgnoreCase(colName)) {
						// An empty element has no first child and leaves the value as the empty
						// string.
						if(childNodeList.item(childCntr).getFirstChild() != null){
							colValue = childNodeList.item(childCntr).getFirstChild().getNodeValue();
							BaseLogger.log("3", null, null, "In  getColumnValue ::"+colName+"["+ colValue+"]"+formNo);
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getColumnValue"+e.getMessage());
			e.printStackTrace();
		}
		return colValue;
	}

	/**
	 * 
	 * 
	 * 
	 * 
	 * get extra parameters 
	 * 
	 * @param userInfoBean Arugement
	 * @return Data
	 * @throws Exception Exception
	 */
	/**
	 * 
	 Method name : getXtraParams
	 Arguments : (UserInfoBean userInfoBean)
	 Return type : String
	 */
	public String getXtraParams(UserInfoBean userInfoBean) throws Exception {
		final String XTRA_PARAMS_SEPARATOR = "~~";
		StringBuffer xtraParamsBuff = new StringBuffer();
		// Produces key=value pairs joined by "~~", e.g. "loginCode=U1~~loginEmpCode=E1~~...", with
		// runMode fixed to I.
		xtraParamsBuff.append("loginCode=" + userInfoBean.getLoginCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"loginEmpCode="+userInfoBean.getEmpCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"loginSiteCode="+userInfoBean.getSiteCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"entityCode="+userInfoBean.getEntityCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"profileId="+userInfoBean.getProfileId());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"userType="+userInfoBean.getUserType());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"runMode=" + "I");
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR +"user_lang="+userInfoBean.getUserLanguage());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR +"user_country="+userInfoBean.getUserCountry());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR +"charEnc=" + userInfoBean.getCharEnc());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"termId="+ userInfoBean.getRemoteHost());
		String chgTerm = userInfoBean.getRemoteHostName();
		// A host name longer than 15 characters is cut to its first 15, e.g. a 20-character name
		// keeps characters 1 to 15; a null or empty name falls back to the remote host value.
		if (chgTerm != null && chgTerm.length() > 15) {
			chgTerm = chgTerm.substring(0,15);
		}else if(chgTerm == null || chgTerm.length() == 0){
			chgTerm = userInfoBean.getRemoteHost();
		}
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR+"chgTerm="+chgTerm);
		BaseLogger.log("2", null, null, "xtraParamsBuff ["+xtraParamsBuff+"]");
		return xtraParamsBuff.toString();
	}

	
	/**
	 * 
	 * @param date Argument
	 * @return String
	 * @throws ITMException Exception
	 * @throws Exception Exception
	 */
	/**
	 * 
	Method name : getDateFormat
	Arguments : (String date)
	Return type : String 
	 */
	private String getDateFormat(String date) throws ITMException,Exception{
		String formatedDate = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		try{
			// Parses with the DB date-time format and re-formats with the application date format;
			// both patterns come from E12GenericUtility.
			SimpleDateFormat  format1 = new SimpleDateFormat(genericUtility.getDBDateTimeFormat());
			SimpleDateFormat  format2 = new SimpleDateFormat(genericUtility.getApplDateFormat());
			Date dateNew = format1.parse(date);
			formatedDate = format2.format(dateNew);
			System.out.println("formatedDate==== "+formatedDate);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return formatedDate ;
	}
	/*
	 * end of TncUtils class
	 */
}
