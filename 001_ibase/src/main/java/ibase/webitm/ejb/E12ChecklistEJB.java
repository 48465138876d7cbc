/*
 * Serves checklist data for tracked transactions. getChecklistInfo reads the tracking activities
 * for a reference series and track type and returns them as XML. saveChecklistInfo takes Detail1
 * nodes from submitted XML and inserts one TRAN_TRACK_STATUS row per node, committing once after
 * the last insert. getTransformXSLData renders data XML through a stylesheet in the checklist
 * folder. If that stylesheet is missing, getXSLFile builds it from a comma-separated list of
 * files. The bean keeps no fields, so calls share only the database and the stylesheet files on
 * disk.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.utility.ValidateXMLInput;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless // EJB 3.0
public class E12ChecklistEJB implements E12ChecklistRemote, E12ChecklistLocal
{
	 /**
	  * Each activity row becomes one ACT_DETAIL element under ROOT, so a series with no matching
	  * activities returns "<ROOT></ROOT>".
	  */
	 public String getChecklistInfo(String objName, String refSer, String trackType, String xtraParams, String transDB ) throws ITMException
	 {
		 Connection mConn = null;
		 PreparedStatement pStmt		=	null;
		 String selectQuery				=	null;
		 StringBuffer checkListInfoStr = new StringBuffer("<ROOT>");
		 ResultSet rs					=	null;
		 try{

			ConnDriver mConnDriver	=	new ConnDriver();
			mConn					=	mConnDriver.getConnectDB(transDB);
			// Selects activities whose code belongs to a track set linked to the given reference
			// series and whose TRACK_TYPE equals the given type.
			selectQuery				=	"SELECT * FROM TRAN_TRACK_ACTS WHERE ACT_CODE IN ( SELECT A.ACT_CODE FROM TRAN_TRACK_SET_DET A "
										+" LEFT OUTER JOIN OBJ_TRACK_REQ_DET B  ON A.TRACK_SET = B.TRACK_SET   WHERE B.REF_SER = ? ) "
										+" AND TRACK_TYPE = ? ";

			BaseLogger.log("3", null, null,"my query:: "+selectQuery);

			pStmt					=	mConn.prepareStatement(selectQuery);
			pStmt.setString(1,refSer);
			pStmt.setString(2,trackType);
			rs						=	pStmt.executeQuery();

			 while(rs.next()){

				 checkListInfoStr.append("<ACT_DETAIL>");
				 // Values go inside CDATA so markup characters need no escaping, and a null column
				 // is written as the text "null".
				 checkListInfoStr.append("<ACT_CODE>").append("<![CDATA[").append(rs.getString("ACT_CODE")).append("]]>").append("</ACT_CODE>");
				 checkListInfoStr.append("<DESCR>").append("<![CDATA[").append(rs.getString("DESCR")).append("]]>").append("</DESCR>");
				 checkListInfoStr.append("<ROLE_CODE>").append("<![CDATA[").append(rs.getString("ROLE_CODE")).append("]]>").append("</ROLE_CODE>");
				 checkListInfoStr.append("<TRACK_LEVEL>").append("<![CDATA[").append(rs.getString("TRACK_LEVEL")).append("]]>").append("</TRACK_LEVEL>");
				 checkListInfoStr.append("<TRACK_RESPONSE>").append("<![CDATA[").append(rs.getString("TRACK_RESPONSE")).append("]]>").append("</TRACK_RESPONSE>");
				 checkListInfoStr.append("<TEMPLATE_NAME>").append("<![CDATA[").append(rs.getString("TEMPLATE_NAME")).append("]]>").append("</TEMPLATE_NAME>");
				 checkListInfoStr.append("</ACT_DETAIL>");
			 }
			 checkListInfoStr.append("</ROOT>");

			 if(rs != null){
				 rs.close();
				 rs = null;
			 }

		 }catch(Exception e){
			BaseLogger.log("0", null, null,"Exception :E12ChecklistEJB getChecklistInfo :==>"+e.getMessage());
			throw new ITMException(e);
		 }finally{
			 // An error while closing is rethrown as ITMException, which replaces the normal
			 // return.
			 try{
				 if(mConn != null){
					 if(pStmt != null){
						 pStmt.close();
						 pStmt = null;
					 }
					 mConn.close();
					 mConn = null;
				 }
			 }catch(Exception e){
				 System.err.println("Exception :E12ChecklistEJB getChecklistInfo :\n"+e.getMessage());
				 throw new ITMException(e);
			 }
		 }
		 BaseLogger.log("2", null, null,"[E12ChecklistEJB]Return Checklist Info :["+checkListInfoStr+"]");

		 return checkListInfoStr.toString();
	 }

	 /**
	  * The reference series and the change term come from the arguments and xtraParams, and the
	  * transaction database from userInfo. Returns "Success" once every row has been inserted and
	  * committed, and otherwise rethrows the failure as ITMException.
	  */
	 public String saveChecklistInfo(String objName, String refSer, String trackXMLString, String xtraParams, UserInfoBean userInfo) throws ITMException
	 {
		 StringBuffer sqlStringBuffer	=	new StringBuffer();
		 sqlStringBuffer.append(" INSERT INTO TRAN_TRACK_STATUS( ");
		 sqlStringBuffer.append(" TRAN_ID, LINE_NO, REF_SER, REF_ID, REF_LINE_NO, TRACK_REQ, TRACK_SET, SEQ_NO, ");
		 sqlStringBuffer.append(" ACT_CODE, ROLE_CODE, TRACK_LVL, DAYS_REQUIRED, PLAN_END_DATE, STATUS_FLAG, ");
		 sqlStringBuffer.append(" DELAY_DAYS, CHG_USER, CHG_DATE, CHG_TERM, ITEM_CODE, ACTION_RESPONSE ) ");
		 sqlStringBuffer.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

		 String responseStr			=	null;
		 Connection conn			=	null;
		 PreparedStatement pStmt	=	null;
		 int lineNo					=	1;
		 String transDB				=	"";
		 try{
			E12GenericUtility utility	=	new E12GenericUtility();
			AppConnectParm appConnect	=	new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess		=	new DBAccessEJB();
			transDB						=	userInfo.getTransDB();
			Document dom				=	utility.parseString(trackXMLString);

			// The track set and track request are looked up once for the series and reused on
			// every row. escapeQuote keeps the value inside the SQL literal, so O'NEIL becomes
			// O''NEIL.
			String trackSet=dbAccess.getDBColumnValue(" OBJ_TRACK_REQ_DET ", " TRACK_SET ", " REF_SER = '"+escapeQuote(refSer)+"' ", transDB);
			String trackReq=dbAccess.getDBColumnValue(" OBJ_TRACK_REQ_DET ", " TRACK_REQ ", " REF_SER = '"+escapeQuote(refSer)+"' ", transDB);
			String loginCode=utility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			// Rows are stamped with user "SYSTEM" when xtraParams carries no loginCode.
			String chgUser=(loginCode!=null)?loginCode:"SYSTEM";
			String chgTerm =  new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams,"chgTerm");



			String tranId,actCode,roleCode,trackLvl,trackResponse,actionResponse = null;
			NodeList detailNList = dom.getElementsByTagName("Detail1");
			Node detNode = null;
			int len = detailNList.getLength();
			for( int i = 0; i < len; i++)
			{
				detNode			=	detailNList.item(i);
				tranId			=	utility.getColumnValueFromNode("tran_id", detNode);
				actCode			=	utility.getColumnValueFromNode("act_code", detNode);
				roleCode		=	utility.getColumnValueFromNode("role_code", detNode);
				trackLvl		=	utility.getColumnValueFromNode("track_level", detNode);
				trackResponse	=	utility.getColumnValueFromNode("track_response", detNode);
				actionResponse	=	utility.getColumnValueFromNode("action_response", detNode);
				BaseLogger.log("3",userInfo,null,"Values ["+loginCode+"]["+chgUser+"]["
						+chgTerm+"]["+tranId+"]["+actCode+"]["+roleCode
						+"]["+trackLvl+"]["+actionResponse+"]["+trackResponse+"]["
						+trackSet+"]["+trackReq+"]");
				// Track response "T" gives status Y when action_response is "true" and N
				// otherwise. "D" or any other response leaves the status empty.
				String statusFlag="";
				if(!"D".equalsIgnoreCase(trackResponse))
				{
					if("T".equalsIgnoreCase(trackResponse))
					{
						if("true".equalsIgnoreCase(actionResponse))
						{
							statusFlag="Y";
						}
						else
						{
							statusFlag="N";
						}
					}
				}

				if(i == 0)
				{
					String lineNoStr=dbAccess.getDBColumnValue(" TRAN_TRACK_STATUS ", " MAX(LINE_NO) AS LINE_NO  ~AS~  LINE_NO ",
							" TRAN_ID = '"+escapeQuote(tranId)+"' ", transDB);
					try
					{
						lineNo=Integer.parseInt(checkNull(lineNoStr)) + 1;
						BaseLogger.log("3",userInfo,null,"lineNo Old["+lineNoStr+"] New["+lineNo+"]");
					}
					catch(Exception e)
					{
						// no previous line number, keep the default
					}
				}

				// The connection opens on the first node. With no Detail1 nodes nothing is
				// written, no commit runs and "Success" is still returned.
				if(conn == null)
				{
					conn = new ConnDriver().getConnectDB(transDB);
				}
				pStmt	=	conn.prepareStatement(sqlStringBuffer.toString());
				pStmt.setString(1, tranId);
				pStmt.setInt(2, lineNo);
				pStmt.setString(3, refSer);
				pStmt.setString(4, tranId);
				pStmt.setInt(5, 1);
				pStmt.setString(6, trackReq);
				pStmt.setString(7, trackSet);
				pStmt.setInt(8, 1);
				pStmt.setString(9, actCode);
				pStmt.setString(10, roleCode);
				pStmt.setString(11, trackLvl);
				pStmt.setInt(12, 1);
				// Plan end date and change date both take the current time. Reference line,
				// sequence, days required and delay days are fixed at 1, and the item code is
				// "NA".
				pStmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(14, statusFlag);
				pStmt.setInt(15, 1);
				pStmt.setString(16, chgUser);
				pStmt.setTimestamp(17, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(18, chgTerm);
				pStmt.setString(19, "NA");
				pStmt.setString(20, actionResponse);
				int respInt	=	pStmt.executeUpdate();
				BaseLogger.log("3",userInfo,null,"executeUpdate ["+respInt+"]");
				pStmt.close();
				pStmt=null;
				lineNo++;
			}
			// One commit after the loop saves all rows together. On an exception the catch below
			// attempts a rollback.
			if(conn != null){
				conn.commit();
			}
			responseStr	=	"Success";
			dbAccess	=	null;
		 }catch(Exception e){
			responseStr	=	"Failed : "+e.getMessage();
			if(conn != null){
				try{
					conn.rollback();
				}catch(Exception re){
					re.printStackTrace();
				}
			}
			e.printStackTrace();
			throw new ITMException(e);
		 }finally{
			 try{
				 if(pStmt != null){
					 pStmt.close();
					 pStmt = null;
				 }
				 if(conn != null){
					 conn.close();
					 conn = null;
				 }
			 }catch(Exception e){
				 System.err.println("Exception :E12ChecklistEJB :saveChecklistInfo :==>"+e.getMessage());
				 throw new ITMException(e);
			 }
		 }
		 BaseLogger.log("2",userInfo,null,"\n****responseStr :" + responseStr);
		 return responseStr;
	 }

	 /**
	  * Problems come back as HTML text rather than exceptions: a missing file gives a "File not
	  * found" heading and a transform error a generic error heading. An ITMException from
	  * getXSLFile is printed and an empty string is returned.
	  */
	 public String getTransformXSLData(String objName, String dataXML,String xslFileName) {
			BaseLogger.log("2", null, null,"Starting XML Transformation "+"objName["+objName+"]xslFileName["+xslFileName+"]dataXML["+dataXML+"]");

			String responseStr = "";
			try {
				String xslFilePath = getXSLFile(objName, xslFileName);

				File xslFile = new File(xslFilePath);
				if (xslFile.exists())
				{
					BaseLogger.log("3", null, null,"TaxTRAN XSL File Exists At :[" + xslFilePath+"]Absolute Path :"+xslFile.getAbsolutePath());
					try {
						ValidateXMLInput vxi = new ValidateXMLInput();
						// The transform writes into the temp folder under the application context,
						// with a file name made of objName and a random number and an .html
						// suffix. That file is then read back byte by byte.
						String outputFileName = vxi.validate(xslFilePath, dataXML, CommonConstants.APPLICATION_CONTEXT + File.separator + "temp",objName+""+Math.random(), ".html");
						FileInputStream fis = new FileInputStream(outputFileName);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int i = -1;
						while ((i = fis.read()) != -1) {
							baos.write(i);
						}
						fis.close();
						// The bytes are decoded with the configured encoding and trimmed, and
						// checkNull turns a literal "null" into an empty string.
						responseStr = checkNull(baos.toString(CommonConstants.ENCODING));
						baos.close();
					} catch (Exception e) {
						responseStr = "<h1>Data or Application Error : Something goes wrong!</h1>";
					}
				} else {
					BaseLogger.log("3", null, null," Taxtran XSL File Doesn't Exist At :"+ xslFilePath);
					responseStr = "<h3>File not found : " + xslFileName + " at '" + xslFilePath + "' </h3>";
				}
			} catch (ITMException e)
			{
				e.printStackTrace();
			}
			return responseStr;
		}

		/**
		 * A name containing a comma resolves to objName plus ".xsl", so "a,b" for object "tax"
		 * gives "tax.xsl". Any other name gets ".xsl" added when it lacks that suffix. Returns the
		 * full path to the file.
		 */
		protected String getXSLFile(String objName, String xslFileName) throws ITMException {
			String xslFileNames =xslFileName;
			String xslFilePath ="";
			try {
				if(xslFileName.indexOf(",")!=-1)
				{
					xslFileName=objName + ".xsl";
				}
				else if (!xslFileName.endsWith(".xsl"))
				{
					xslFileName = xslFileName + ".xsl";
				}

				if(CommonConstants.APPLICATION_CONTEXT != null)
				{
					BaseLogger.log("3", null, null,"In If");
					xslFilePath = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator;
				} else {
					BaseLogger.log("3", null, null,"In ELse");
					xslFilePath = ".." + File.separator + "webapps" + File.separator + "ibase" + File.separator + "webitm" + File.separator;
				}
				xslFilePath = xslFilePath + "xsl" + File.separator + "checklist" + File.separator;
				File xslFile = new File(xslFilePath + xslFileName);
				// Canonical paths stop names such as "../x" from resolving outside the checklist
				// folder. That case is thrown as IOException and wrapped in ITMException.
				if (!isInFolder(xslFilePath, xslFile)) {
					throw new IOException("XSL file is outside the checklist folder : " + xslFileName);
				}
				if (xslFile.exists()) {
					BaseLogger.log("3", null, null," XSL File Exists At :[" + xslFilePath+"]Absolute Path :"+xslFile.getAbsolutePath());
				} else {
					BaseLogger.log("3", null, null,"  XSL File Doesn't Exist At :"+ xslFilePath+"xsl");
					
					// build the missing file from the comma separated list of XSL files
					String xslString=mergeXslFiles(xslFilePath,xslFileNames);
					// The merged text is written with the platform default charset. The file then
					// exists, so later calls reuse it without merging again.
					byte[] bufferTax = xslString.getBytes();
					int bytesTax = bufferTax.length;
					FileOutputStream fosTax = new FileOutputStream(xslFile);
					fosTax.write(bufferTax,0, bytesTax);
					fosTax.flush();
					fosTax.close();
					fosTax = null;
				}
				xslFilePath = xslFilePath + xslFileName;
			} catch (Exception e) {
				BaseLogger.log("0", null, null,"Exception: RequestHandlerServlet: getXSLForTax:==>" + e);
				xslFilePath = null;
				e.printStackTrace();
				throw new ITMException(e);
			}
			return xslFilePath;
		}
		
		/**
		 * Each listed name gets the folder prefix and ".xsl". Files that are missing, not regular
		 * files or outside the folder are skipped, and the rest are appended as plain text in list
		 * order.
		 */
		private String mergeXslFiles(String xslFilePath, String xslFileNames) {
			StringBuffer xslFileBuffer=new StringBuffer();
			String[] xslFiles=checkNull(xslFileNames).split(",");
			if(xslFiles!=null)
			{
				File xslFile=null;
				for(String xslFileName:xslFiles)
				{
					xslFileName=xslFilePath+xslFileName+".xsl";
					xslFile=new File(xslFileName);
					try 
					{
						if(xslFile.exists() && xslFile.isFile() && isInFolder(xslFilePath, xslFile))
						{
							xslFileBuffer.append(FileUtils.readFileToString(xslFile));
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			return xslFileBuffer.toString();
		}
		
		/**
		 * Treats null and the text "null" in any case as empty, and trims every other value.
		 */
		private String checkNull(String input)
			{
			if (input == null || "null".equalsIgnoreCase(input))
			{
			input = "";
			}
			return input.trim();
		}

		// checks that the file resolves to a location inside the given folder
		private boolean isInFolder(String folderPath, File file) throws IOException
		{
			// The trailing separator stops a sibling folder such as "checklist2" from passing as
			// inside "checklist".
			String basePath = new File(folderPath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}

		// doubles single quotes so the value can be used inside an SQL string literal
		private String escapeQuote(String input)
		{
			return input == null ? null : input.replace("'", "''");
		}
}
