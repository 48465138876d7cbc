/*
 * Produces report output for a report object and routes the request either to direct generation or
 * to a background job. getReport reads the string flags. A background request not yet on the job
 * server is re-posted there over HTTP. A foreground request is parsed and built at once by
 * buildReport. A background request already on the job server saves a job record and starts a
 * thread that builds the report, stores the output on the application, FTP or SFTP location and
 * notifies the user. buildReport runs the Jasper generator, the reprint-control arguments and the
 * print-status queries, and leaves reportOutputFileName, fileType and filePath set for the
 * getters.
 */
package ibase.webitm.utility;

import com.google.common.io.Files;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import ibase.bean.EventLogInfoBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.ejb.E12SMSComp;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.BckgrndProcessEJB;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.DBAccessRemote;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.reports.utility.JasperReportGenerator;
import ibase.webitm.reports.utility.XSDParser;
import ibase.webitm.servlet.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewReport 
{
	/**
	 * Text reply of the last getReport call: the job server's answer, the DOCTYPE rejection XML or
	 * the background job XML. isResponseStr is set to true whenever getReport fills it. Both are
	 * instance state that every getReport call overwrites.
	 */
	String responseStr = "";
	boolean isResponseStr = false;
	/**
	 * Relative path of the deployed web archive under JBOSSHOME. It is static and is reassigned on
	 * each notifyByEmail call, which uses it as the second place to look for an attachment.
	 */
	static String ibaseWarPath;
	private E12GenericUtility genericUtility = new E12GenericUtility();
	/**
	 * Used by getReport to build the UserInfoBean from the user code, which supplies the login
	 * code, site, profile, session and transaction database for every later step.
	 */
	CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
	/**
	 * Set to true only on the foreground non-Crystal path, where byteArray receives buildReport's
	 * output.
	 */
	boolean isRespWriteInByteArr = false;
	byte[] byteArray = null;
	/**
	 * Every event-log call in buildReport first checks this field for null, so those log entries
	 * are written only when it holds an instance.
	 */
	private UserEventLogEJB userEventLogEJB = null;
	/**
	 * Passed as the action to buildReport from getReport and from the background thread. With this
	 * value buildReport takes its VIEW_REPORT branch; the print-status branches run only if this
	 * package-visible field is changed first.
	 */
	String action = "VIEW_REPORT";
	/**
	 * Output file name reported by the Jasper generator. buildReport sets it only when the report
	 * has at least one page, and it keeps the previous value (empty on a new instance) otherwise.
	 */
	private String reportOutputFileName = "";
	
	/**
	 * File extension that buildReport derives from the document type, such as "pdf" for PDF or
	 * "xls" for EXCEL. setRespContentType takes values of this kind.
	 */
	public String fileType = "";
	/**
	 * Path of the final report file as built by buildReport. It is a web path for IE or mobile
	 * callers and a path under APPLICATION_CONTEXT otherwise.
	 */
	String filePath = "";
	
	/**
	 * @return the reportOutputFileName
	 */
	public String getReportOutputFileName() {
		return reportOutputFileName;
	}

	/**
	 * @return the fileType
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Entry point that picks one of three routes from the string flags and returns byteArray. Only
	 * the foreground non-Crystal route assigns byteArray. The re-post route, the DOCTYPE
	 * rejection, the Crystal case and the job-server route leave it unchanged, which is null on a
	 * new instance, and put any reply text in responseStr. Callers must read responseStr when the
	 * returned array is null.
	 */
	public byte[] getReport(String docType, String objName, String backgrndProcess, String deviceType, String argumentXml, String fromSqlTimeOut, String fromBackgrounServer, String userCode, String isExplore, boolean isConfirmReprint, String browserType, String notifyBy, String remoteAddress)throws Exception
	{
		UserInfoBean userInfo = null;
		// The user record is rebuilt from userCode rather than taken from the caller, so all later
		// steps use the database view of that user.
		userInfo = commonDBAccessEJB.createUserInfo(userCode);
		BaseLogger.log("3", userInfo, null, "userCode... from viewReport class :[" + userCode + "]");
		BaseLogger.log("3", userInfo, null, "Inside ViewReport Class... GSB");


		// new Boolean(String) is true only for "true" in any case. For example "TRUE" gives true,
		// while null, "yes" or "1" give false, so a missing flag means foreground.
		boolean isBackgrndProcess = backgrndProcess != null ? new Boolean( backgrndProcess ).booleanValue() : false;
		boolean isFromBackgrounServer = fromBackgrounServer != null ? new Boolean( fromBackgrounServer ).booleanValue() : false;
		String argumentString = argumentXml;
		boolean isFromSqlTimeOut = fromSqlTimeOut != null ? new Boolean( fromSqlTimeOut ).booleanValue() : false;

		// Route 1: a background request made on the front server is posted to the background job
		// server, which calls back with IS_FROM_BACKGROUND_SERVER=true and lands in the final else
		// branch.
		if( isBackgrndProcess && ! isFromBackgrounServer )
		{
			responseStr = redirectToBackgroundJobServer( objName, argumentXml, isExplore, docType, isBackgrndProcess, isFromSqlTimeOut, deviceType, userInfo );
			isResponseStr = true;
		} 
		else if( !isBackgrndProcess )
		{
			BaseLogger.log("3", userInfo, null, "argumentString>> :[" +argumentString + "]");
			// checkNull turns null and the literal "null" into an empty string. Either one, or an
			// empty argument, is replaced by a skeleton with an empty Root so that createArgMap
			// still has a document to parse.
			if( checkNull(argumentString).length() == 0 )
			{
				argumentString = "<ACTUALPARAMETERS><ACTUALPARAMETER><Root></Root></ACTUALPARAMETER></ACTUALPARAMETERS>";
			}
			BaseLogger.log("3", userInfo, null, "argumentString :[" +argumentString + "]");   

			// reject argument XML carrying a DOCTYPE declaration
			if (argumentString != null  && argumentString.toUpperCase().startsWith("<!DOCTYPE")) 
			{ 
				// The check runs on the upper-cased text, so "<!doctype" also matches, but it
				// matches only when the declaration is at the very start of the string. The reply
				// is error XML with a trace element added, an inconsistency entry is written to
				// the log file, and no report is built.
				BaseLogger.log("3", userInfo,null, "In VALIDATE_DATA argumentString in if: [" +argumentString+ "]" );
				E12GenericUtility e12GenericUtility = new E12GenericUtility() ;
				responseStr= e12GenericUtility.getErrorString("ARGUMENTXML","VTINVPDATA", userInfo.getLoginCode());
				responseStr =e12GenericUtility.updateXMLString("trace","Request parameter ( ARGUMENTXML ) value found vulnerable in request.",responseStr, userInfo);            
				e12GenericUtility.writeSystemInconsistencyLogInFile(userInfo,"ParameterInjection","RequestHandlerSerlvet","","ARGUMENTXML",argumentString,"","Parameter value contains blacklisted keword:<!DOCTYPE");        	
				isResponseStr = true;
				BaseLogger.log("3", userInfo,null, "In VALIDATE_DATA responsestring : [" +responseStr+ "]" );  
			}	
			else{

				String reportType = "";
				// createArgMap is used here only to read report_type. The full argument string,
				// not this map, is what buildReport receives.
				TreeMap argumentMap = createArgMap(argumentString); 
				if( argumentMap != null && argumentMap.containsKey( "report_type" ) )
				{
					reportType = "" + argumentMap.get( "report_type" );
				}
				BaseLogger.log("3", userInfo, null, "reportType :[" + reportType + "]");
				// A CRYSTAL report type skips generation entirely, so byteArray and isResponseStr
				// are not set on this path.
				if( ! "CRYSTAL".equalsIgnoreCase( reportType ) )
				{
					isRespWriteInByteArr = true;
					byteArray = buildReport( remoteAddress, backgrndProcess, docType, isExplore, isConfirmReprint, deviceType, browserType, action, argumentString, objName, userInfo, userCode );
					BaseLogger.log("3", userInfo, null, "isExplore :[" + isExplore + "]");
					// With isExplore "Yes", buildReport returns a path rather than file content.
					// The bytes are turned back into a string and, when TOMCAT_HOME is configured,
					// prefixed with it. For example "/ibase/webitm/reports/finalreport/U1/r.csv"
					// becomes TOMCAT_HOME followed by that path.
					if( isExplore.equalsIgnoreCase( "Yes" ) )
					{
						responseStr = new String(byteArray);
						BaseLogger.log("2", null	, null, "inside buildReport report.......2356 responseStr["	+ responseStr	+ "]");
						if (CommonConstants.TOMCAT_HOME != null && CommonConstants.TOMCAT_HOME.trim().length() > 0) {
							BaseLogger.log("2", null	, null, "inside buildReport report.......2335");
							responseStr = CommonConstants.TOMCAT_HOME + responseStr;
						}

					}
					isResponseStr = true;
				}
			}
		}
		else
		{
			// Route 3, running on the job server: a job row is saved with type "R" and an empty
			// Root argument. The returned XML carries the job id that the background thread later
			// uses to update the row.
			BckgrndProcessEJB bckgrndProcess = new BckgrndProcessEJB();
			responseStr = bckgrndProcess.saveBckgrndProcessData( isBackgrndProcess + "", objName, "R", action, "<Root></Root>", "", "", userInfo.getLoginCode(), userInfo.getSiteCode(), userInfo );

			if( checkNull( responseStr ).length() > 0 )
			{
				String jobId = bckgrndProcess.getJobIdFromXML( responseStr );
				DBAccessEJB dbAccessEJB = new DBAccessEJB();
				// Single quotes in objName are doubled before it is placed in the WIN_NAME
				// literal. The menu description found this way becomes the report name in the
				// notification subject and text.
				String condition = "WIN_NAME = 'w_" + objName.trim().replace( "'", "''" ) + "'";
				String reportName = dbAccessEJB.getDBColumnValue("ITM2MENU", "DESCR", condition, userInfo.getTransDB());
				// Returns as soon as the worker thread starts, so getReport ends with only the job
				// XML in responseStr.
				sendReportInBackground( remoteAddress, action, backgrndProcess,docType, isExplore, deviceType, 
						browserType, isConfirmReprint, userCode, argumentString, objName, userInfo, notifyBy, jobId, reportName);
			}
			// Set even when the job save returns an empty reply, in which case no thread is
			// started.
			isResponseStr = true;
		}
		BaseLogger.log("3", userInfo, null, "byteArray :[" + byteArray + "]");
		// Holds the report bytes, path bytes or error bytes from buildReport on the foreground
		// route, and otherwise whatever byteArray held before.
		return byteArray;
	}

	/**
	 * Re-posts the view-report request to the background job server and returns that server's
	 * reply text. The target is BACKGROUND_JOB_SERVER, or TOMCAT_HOME when that is blank. A remote
	 * target receives the user id and stored hash as request parameters, while the same host
	 * receives the caller's session cookie instead. Any exception is turned into error XML and
	 * passed through getReportErrorResponse.
	 */
	private String redirectToBackgroundJobServer( String objName, String argumentXML, String isExplore, String reportSaveType, boolean isBackgroundProcess, boolean isFromSqlTiemOut, String deviceType, UserInfoBean userInfo ) throws ITMException
	{
		String response = "";
		HttpURLConnection conn = null;

		try
		{
			String userId = userInfo.getLoginCode();
			String profileId = userInfo.getProfileId();
			DBAccessEJB accessEJB = new DBAccessEJB();
			// Reads the PASS_WD_SHA column for the login code. It is appended to the URL only when
			// the target differs from TOMCAT_HOME, together with isSHA256Appld=true.
			String password = accessEJB.getDBColumnValue("USERS", "PASS_WD_SHA", "CODE ='"+userId+"'" );
			String path = checkNull( CommonConstants.BACKGROUND_JOB_SERVER );
			if( path.length() == 0 )
			{
				path = checkNull( CommonConstants.TOMCAT_HOME );
			}

			// Only the profile id and argument XML are URL-encoded. objName, reportSaveType and
			// deviceType are appended as they are.
			profileId = URLEncoder.encode( profileId, CommonConstants.ENCODING ); 
			argumentXML = URLEncoder.encode( argumentXML, CommonConstants.ENCODING );


			StringBuffer urlStr = new StringBuffer( path + "/ibase/WebITMRequestHandlerServlet?ACTION=VIEW_REPORT" );
			urlStr.append( "&PROFILEID=" ).append( profileId );
			urlStr.append( "&OBJ_NAME=" ).append( objName );
			urlStr.append( "&ARGUMENTXML=" ).append( argumentXML );
			urlStr.append( "&report_save_type=" ).append( reportSaveType );
			urlStr.append( "&DEVICE_TYPE=" ).append( deviceType );
			urlStr.append( "&NOTIFYBY=" ).append( "EMAIL" );
			urlStr.append( "&ISBACKGROUND=" ).append( isBackgroundProcess );
			// This flag makes the receiving getReport take its job-server branch instead of
			// posting the request again.
			urlStr.append( "&IS_FROM_BACKGROUND_SERVER=" ).append( "true" );

			if( ! path.equalsIgnoreCase( CommonConstants.TOMCAT_HOME ) )
			{
				urlStr.append( "&USER=" ).append( userId );
				urlStr.append( "&PASSWORD=" ).append( password );
				urlStr.append( "&isSHA256Appld=" ).append( "true" );
			}

			// A random number makes every URL distinct.
			urlStr.append( "&dummyInt=" ).append( Math.random() );


			URL url = new URL( urlStr.toString() );

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput( true );
			conn.setRequestMethod( "POST" );
			conn.setRequestProperty( "Content-Type", "text/event-stream" );
			
			// When the target is this same server, the caller's session id is sent as JSESSIONID
			// so the request runs in the existing session without credentials.
			if( path.equalsIgnoreCase( CommonConstants.TOMCAT_HOME ) )
			{
				conn.setRequestProperty( "Cookie", "JSESSIONID=" + URLEncoder.encode( userInfo.getSesstionId(), CommonConstants.ENCODING ) );
			}

			// The stored hash is masked before the URL is logged, by replacing the exact PASSWORD
			// parameter text.
			BaseLogger.log("3", null, null, "URL: [" + urlStr.toString().replace( "&PASSWORD=" + password, "&PASSWORD=****" ) + "]");     
			StringBuffer responseBuff = new StringBuffer();
			BufferedReader br = null;

			// Any status other than 200 reads the error stream, so the error body still reaches
			// the caller and can be parsed as error XML.
			if( conn.getResponseCode() != 200 )
			{
				br = new BufferedReader( new InputStreamReader( ( conn.getErrorStream() ) ) );
			}
			else
			{
				br = new BufferedReader( new InputStreamReader( ( conn.getInputStream() ) ) );
			}

			// Lines are joined with no separator, so a multi-line reply becomes one line.
			while( ( response = br.readLine() ) != null ) 
			{
				responseBuff.append(response);
			}

			response = responseBuff.toString();
			BaseLogger.log( "2", null, null, "response : [" + response + "]" );

			// A request coming from an SQL timeout on a non-mobile device has its reply turned
			// into an alert page. Profile, argument and save type are passed empty, and isExplore
			// is empty, so the non-explore path is used.
			if( ! "MOBILE".equalsIgnoreCase( deviceType ) && isFromSqlTiemOut )
			{
				response = getReportErrorResponse( response, objName, "", "", "", deviceType, "" );
			}
		}
		catch( Exception e )
		{
			// On failure the exception becomes error XML, which then goes through the same
			// error-page conversion regardless of device or timeout flag.
			e.printStackTrace();

			BaseLogger.log( "0", null, null, "Exception :: redirectToBackgroundJobServer : [" + e.getMessage() + "]" );
			response = genericUtility.createErrorString( e );
			BaseLogger.log( "0", null, null, "Exception :: response : [" + response + "]" );
			response = getReportErrorResponse( response, objName, "", "", "", deviceType, "" );
		}
		finally
		{
			conn.disconnect();
		}

		BaseLogger.log("2", null, null, "redirectToBackgroundJobServer :: response : [" + response + "]");
		return response;

	}
	
	/**
	 * Returns "" for null or for exactly "null" in any case, and otherwise returns the trimmed
	 * input. The comparison runs before trimming, so "  null " is not matched and comes back as
	 * "null".
	 */
	private String checkNull( String input )
	{		
		if( input == null || "null".equalsIgnoreCase( input ) )
		{
			input = "";
		}			
		return input.trim();		
	}
	/**
	 * Turns error XML into the form the caller shows. Input that does not start with "<?xml" after
	 * trimming returns an empty string. Explore requests get a short HTML page. SQL timeouts
	 * become a warning XML (mobile) or a confirm page that resubmits as a background job (other
	 * devices). Other errors become an alert page (non-mobile) or the XML unchanged (mobile). Any
	 * exception returns the input unchanged.
	 */
	private String getReportErrorResponse( String errorXMLString, String objName, String profileId, 
			String argumentXML, String reportSaveType, String deviceType, String isExplore ) throws ITMException
	{
		String responseStr = "";

		try
		{
			BaseLogger.log( "2", null, null, "getErrorResponse :: errorXMLString : [" + errorXMLString + "], isExplore : [" + isExplore + "]" );

			errorXMLString = checkNull( errorXMLString );

			if( errorXMLString.startsWith( "<?xml" ) )
			{
				// Only the exact value "true" selects the explore page. getReport's foreground
				// callers pass "Yes" or "No", which go to the else branch.
				if( "true".equalsIgnoreCase( isExplore ) )
				{
					responseStr = getErrorString( errorXMLString );
				}
				else
				{
					String msg = "";
					String descr = "";
					String trace = "";
					String type = "";
					String errorCode = "";

					// Only the first error element is read. Its id attribute is the error code
					// that selects the branch below.
					Document dom = genericUtility.parseString( errorXMLString );

					NodeList detailList = dom.getElementsByTagName( "error" );
					Node eachDetailNode = detailList.item(0);

					errorCode = eachDetailNode.getAttributes( ).getNamedItem( "id" ).getNodeValue( );

					deviceType = checkNull( deviceType );

					if( "SQLTIMEOUT".equalsIgnoreCase( errorCode ) )
					{
						if( "MOBILE".equalsIgnoreCase( deviceType ) )
						{
							responseStr = updateSQLTimeOutMessage( errorXMLString );
						}
						else
						{
							boolean isFromSqlTimeOut = true;
							boolean isBackgroundProcess = true;

							// A relative URL to the request handler servlet with ISBACKGROUND and
							// IS_FROM_SQL_TIMEOUT set to true. When the user confirms, the same
							// report is resubmitted as a background job. The parameter values are
							// appended without encoding.
							StringBuffer urlStr = new StringBuffer( "WebITMRequestHandlerServlet?ACTION=VIEW_REPORT" );
							urlStr.append( "&PROFILEID=" ).append( profileId );
							urlStr.append( "&OBJ_NAME=" ).append( objName );
							urlStr.append( "&ARGUMENTXML=" ).append( argumentXML );
							urlStr.append( "&report_save_type=" ).append( reportSaveType );
							urlStr.append( "&DEVICE_TYPE=" ).append( deviceType );
							urlStr.append( "&NOTIFYBY=" ).append( "EMAIL" );
							urlStr.append( "&ISBACKGROUND=" ).append( isBackgroundProcess );
							urlStr.append( "&IS_FROM_SQL_TIMEOUT=" ).append( isFromSqlTimeOut );
							urlStr.append( "&dummyInt=" ).append( Math.random() );

							// The message text is escaped for JavaScript because it is placed
							// inside a single-quoted confirm() argument.
							String jsErrorStr = StringEscapeUtils.escapeJavaScript( Messages.getString( "RequestHandlerServlet_report_SqlTimoutDisplayMessage" ) );

							StringBuffer htmlStr = new StringBuffer( "<HTML>" );
							htmlStr.append( "<HEAD>" );
							htmlStr.append( "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>" );
							htmlStr.append( "<SCRIPT language=JAVASCRIPT>" );
							htmlStr.append( "if( confirm( '" ).append( jsErrorStr ).append( "' ) )" );
							htmlStr.append( "{ window.location.href = '" ).append( urlStr.toString( ) ).append( "'; }" );
							htmlStr.append( "else" );
							htmlStr.append( "{ if (self) { self.close(); } }" );
							htmlStr.append( "</SCRIPT>" );
							htmlStr.append( "</HEAD>" );
							htmlStr.append( "</HTML>" );

							responseStr = htmlStr.toString( );
						}
					}
					else if( ! "MOBILE".equalsIgnoreCase( deviceType ) )
					{
						// Reads the type attribute first. A type child element found in the loop
						// below replaces it.
						type = eachDetailNode.getAttributes( ).getNamedItem( "type" ).getNodeValue( );

						NodeList eachDetailChildNList = eachDetailNode.getChildNodes( );
						for ( int i = 0; i < eachDetailChildNList.getLength( ); i++ )
						{
							Node errorNode = eachDetailChildNList.item( i );

							if ( errorNode.getNodeType( ) == Node.ELEMENT_NODE )
							{
								String nodeName = errorNode.getNodeName( );

								if ( nodeName.equalsIgnoreCase( "message" ) )
								{
									// Text comes from the first child. For an element with no
									// children the DOM node value of an element is null, so the
									// field becomes null.
									if( errorNode.getFirstChild() != null )
									{
										msg = errorNode.getFirstChild().getNodeValue();
									} 
									else
									{
										msg = errorNode.getNodeValue();
									}
								}
								else if ( nodeName.equalsIgnoreCase( "description" ) )
								{
									if( errorNode.getFirstChild() != null )
									{
										descr = errorNode.getFirstChild().getNodeValue();
									} 
									else
									{
										descr = errorNode.getNodeValue();
									}
								}
								else if ( nodeName.equalsIgnoreCase( "type" ) )
								{
									if( errorNode.getFirstChild() != null )
									{
										type = errorNode.getFirstChild().getNodeValue();
									} 
									else
									{
										type = errorNode.getNodeValue();
									}
								}
								else if ( nodeName.equalsIgnoreCase( "trace" ) )
								{
									if( errorNode.getFirstChild() != null )
									{
										trace = errorNode.getFirstChild().getNodeValue();
									} 
									else
									{
										trace = errorNode.getNodeValue();
									}
								}
							}
						}

						// The message and description are separated by a blank line. For example
						// "Failed" and "Bad date" give "Failed\n\nBad date".
						String errorStr = msg + "\n\n" + descr;
						// For this code the job id is the text between the first '[' and the first
						// ']' of the message. For example "Job [4711] queued" gives "4711", and
						// the alert shows the background-submission text instead of the raw
						// message.
						if( "PROCESRGD".equalsIgnoreCase( errorCode ) )
						{
							// extract JOB_ID
							String jobId = msg.substring( msg.indexOf( "[" ) + 1, msg.indexOf( "]" ) );
							
							errorStr = "Report generation submitted to run in background with Job Id: " + jobId;
						}
                       										
						String jsErrorStr = StringEscapeUtils.escapeJavaScript( errorStr );

						BaseLogger.log("2", null, null, "type : [" + type + "], errorStr : [" + errorStr + "]");

						StringBuffer htmlStr = new StringBuffer( "<HTML>" );
						htmlStr.append( "<HEAD>" );
						htmlStr.append( "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>" );
						htmlStr.append( "<SCRIPT language=JAVASCRIPT>" );
						// A popup window (one with an opener) shows the escaped message and closes
						// itself. A framed page alerts through the top window, using the unescaped
						// text with newlines replaced by "</br>". Any other page shows a plain
						// alert.
						htmlStr.append( "if ( window.opener ) " );
						htmlStr.append( "{ alert( '" ).append( jsErrorStr ).append( "' ); if (self) { self.close(); } }" );
						htmlStr.append( "else if ( window.top ) " );
						htmlStr.append( "{ window.top.alert( '" ).append( errorStr.replaceAll( "\n", "</br>" ) ).append( "' ); }" );
						htmlStr.append( "else " );
						htmlStr.append( "{ alert( '" ).append( jsErrorStr ).append( "' ); }" );
						htmlStr.append( "</SCRIPT>" );
						htmlStr.append( "</HEAD>" );
						htmlStr.append( "</HTML>" );

						responseStr = htmlStr.toString( );
					}
					else
					{
						// Mobile clients get the original error XML for any code other than
						// SQLTIMEOUT.
						responseStr = errorXMLString;
					}
				}
			}

		}
		catch ( Exception e )
		{
			e.printStackTrace( );

			BaseLogger.log("2", null, null, "getErrorResponse :: responseStr : [" + responseStr + "]");
			// Any parsing or lookup failure returns the original input, so the caller still has
			// the raw error XML.
			responseStr = errorXMLString;
		}

		BaseLogger.log("2", null, null, "getErrorResponse :: responseStr : [" + responseStr + "]");
		return responseStr;
	}
	/**
	 * Walks every Errors element, each child and each grandchild, and keeps the text of the
	 * message and description elements. A later error overwrites an earlier one, so with several
	 * errors the page shows the last. Each matching element must have a text child, because
	 * getFirstChild is dereferenced directly.
	 */
	private String getErrorString(String responseStr) throws ITMException
	{
		String message = "";
		String description = "";
		String trace = "";
		String errorS = "";
		String responseString="";
		Document domE = genericUtility.parseString(responseStr.toString());
		NodeList errorlist = domE.getElementsByTagName("Errors");
		if (errorlist.getLength() > 0)
		{
			for (int index = 0; index < errorlist.getLength(); index++)
			{
				Node errorlistNode = errorlist.item(index);
				NodeList error = errorlistNode.getChildNodes();
				int length = error.getLength();
				if (length > 0)
				{
					for (int errorIndex = 0; errorIndex < length; errorIndex++)
					{	
						Node element = error.item(errorIndex);
						NodeList list = element.getChildNodes();
						for (int listIndex = 0; listIndex < list.getLength(); listIndex++)
						{
							Node node = list.item(listIndex);
							NodeList listAction = null;
							NodeList listEvent = null;

							if (node.getNodeName().equalsIgnoreCase("message"))
							{
								message = node.getFirstChild().getNodeValue();

							}
							else if (node.getNodeName().equalsIgnoreCase("description"))
							{
								description = node.getFirstChild().getNodeValue();
							}
							else if (node.getNodeName().equalsIgnoreCase("trace"))
							{
								trace = node.getFirstChild().getNodeValue();
							}
						}
					}
				}
			}
		}
		// Example: message "No data" and description "Empty range" give "<html><p>No
		// data<br>Description: Empty range<p><br></html>".
		responseString="<html><p>"+message+"<br>Description: "+description+"<p><br></html>";
		return responseString;
	}
	/**
	 * Parses an argument document into a name-sorted TreeMap of typed values. Each Argument
	 * element must have a name attribute and must have its type element as child 0 and its value
	 * element as child 1, adjacent with no whitespace text between them, because children are read
	 * by position. An argument with no type text or no value text is skipped. Any failure is
	 * logged and rethrown.
	 */
	private TreeMap createArgMap(String argString)throws Exception
	{
		TreeMap  argMap = null;
		String argName = null;

		try
		{
			argMap = new TreeMap();
			org.w3c.dom.Document dom = new E12GenericUtility().parseString(argString);
			// Every Argument element anywhere in the document is collected, whatever its parent.
			NodeList argNodeList = dom.getElementsByTagName("Argument");
			int noOfArgs = argNodeList.getLength();

			for(int ctr=0; ctr<noOfArgs; ctr++)
			{
				String argType = null;
				String argValue = null;

				// Reads the name attribute directly, so an Argument without one fails with an
				// exception that is then rethrown.
				Node curArgNode = argNodeList.item(ctr);
				argName = curArgNode.getAttributes().getNamedItem("name").getNodeValue();

				NodeList curArgNodeList = curArgNode.getChildNodes();
				Node curArgNodeChild = curArgNodeList.item(0);
				if(curArgNodeChild.getFirstChild() != null)
				{
					argType = (curArgNodeChild.getFirstChild()).getNodeValue();
				}

				curArgNodeChild = curArgNodeList.item(1);
				if(curArgNodeChild.getFirstChild() != null)
				{
					argValue = (curArgNodeChild.getFirstChild()).getNodeValue();
				}
				BaseLogger.log("3", null, null, "argName[" + argName + "] argType [" + argType + "] [" + argValue+"]");
				if(argType != null  && argValue != null)
				{
					// decode once before the value goes into the map
					argValue = URLDecoder.decode( argValue );
					// Before this test the value is URL-decoded once with the platform default
					// charset, so "a%2Cb+c" becomes "a,b c". The type is matched by substring, and
					// StringArray is tested before String because "StringArray" also contains
					// "String"; an unrecognised type puts nothing into the map.
					if(argType.indexOf("StringArray") != -1)
					{
						// Comma-separated arrays are re-joined with quotes inside the list but not
						// at its ends. "A,B,C" becomes A','B','C and "A,B" becomes A','B, while a
						// single value with no comma is left as it is.
						if(argValue.indexOf(",") != -1)
						{
							String[] argSplitValue = null;
							argSplitValue = argValue.split(",");
							argValue = "";
							for (int i = 0; i < argSplitValue.length; i++) {
								if (i == 0) {
									argValue = argSplitValue[i]+"'";
									BaseLogger.log("3", null, null, "MY1=====>"+argValue);
								}
								else if (i == (argSplitValue.length - 1)) {
									argValue += ","+"'"+argSplitValue[i];             
									BaseLogger.log("3", null, null, "MY2=====>"+argValue);           
								}
								else
								{

									argValue +=","+"'"+argSplitValue[i]+"'";	
									BaseLogger.log("3", null, null, "MY3=====>"+argValue);
								}
							}
						}
						argMap.put(argName, argValue);
					}
					else if(argType.indexOf("String") != -1)
					{						
						argMap.put(argName, argValue);
					}
					else if(argType.indexOf("Integer") != -1)
					{
						// Numeric types are parsed with the wrapper constructors, so a non-numeric
						// value throws NumberFormatException and aborts the whole map.
						argMap.put(argName, new Integer(argValue));
					}
					else if(argType.indexOf("Long") != -1)
					{
						argMap.put(argName, new Long(argValue));
					}
					else if(argType.indexOf("Float") != -1)
					{
						argMap.put(argName, new Float(argValue));
					}
					else if(argType.indexOf("Double") != -1)
					{
						argMap.put(argName, new Double(argValue));
					}
					else if(argType.indexOf("Date") != -1 || argType.indexOf("Timestamp") != -1)
					{
						E12GenericUtility genericUtility = new E12GenericUtility();
						// Date and Timestamp values are converted from the application date format
						// to the database format and then parsed with Timestamp.valueOf, which
						// requires the converted text to be in JDBC timestamp form.
						Timestamp dateVal = Timestamp.valueOf(genericUtility.getValidDateTimeString(argValue,genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat()));
						argMap.put(argName, dateVal);
					}
				}

			}
			BaseLogger.log("3", null, null, "argMap : [" + argMap + "]");
			return argMap;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "ERROR In createArgMap:"+e);
			e.printStackTrace();
			throw e;
		}
	}

	private String updateSQLTimeOutMessage(String reString) throws ITMException
	{
		// Rewrites the first error element as a warning. The type attribute and the type child
		// become "W", the description text becomes the SQL-timeout message resource and the trace
		// is emptied. Each of those child elements must already have a text child, because
		// getFirstChild is used without a check.
		Document dom = genericUtility.parseString(reString);

		NodeList detailNList = dom.getElementsByTagName("error");
		Node eachDetailNode = detailNList.item(0);
		eachDetailNode.getAttributes().getNamedItem("type").setNodeValue("W");					

		NodeList eachDetailChildNList = eachDetailNode.getChildNodes();

		for(int i = 0; i < eachDetailChildNList.getLength(); i++)
		{
			Node node = eachDetailChildNList.item(i);

			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				String nodeName = (eachDetailChildNList.item(i)).getNodeName();

				if (nodeName.equalsIgnoreCase("description"))
				{
					((eachDetailChildNList.item(i)).getFirstChild()).setNodeValue(Messages.getString("RequestHandlerServlet_report_SqlTimoutErrorMessage"));
				}
				else if (nodeName.equalsIgnoreCase("type"))
				{
					((eachDetailChildNList.item(i)).getFirstChild()).setNodeValue("W");
				}
				else if (nodeName.equalsIgnoreCase("trace"))
				{
					((eachDetailChildNList.item(i)).getFirstChild()).setNodeValue("");
				}
			}
		}
		// The modified document is serialised back to a string for the mobile client.
		return genericUtility.serializeDom(dom);
	}

	/**
	 * Builds the report or answers a print query, depending on action, and returns bytes: the
	 * report file, a path to it, status text or error text. Steps run in this order: default
	 * arguments, DOCTYPE rejection, insertion of the reprint_cntrl_sql argument from the report
	 * metadata, parsing by the Jasper generator, extraction of the reprint fields and the
	 * consistency check. Then one action branch runs. It also sets reportOutputFileName, fileType
	 * and filePath for the getters.
	 */
	private byte[] buildReport( String remoteAddress, String backgrndProcess, String docType, String isExplore, boolean isConfirmReprint, 
			String deviceType, String browserType, String action, String argumentString, String objName, UserInfoBean userInfo, String userCode ) throws Exception
								{
									String outputFilename = "";
									// The employee name is read from the caller's user object
									// before that object is replaced on the next lines, and it is
									// used only in a log message.
									String userName = userInfo.getEmpName();

									CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
									userInfo = commonDBAccessEJB.createUserInfo(userCode);
									BaseLogger.log("3", userInfo, null, "userName: [" + userName + "]");
									String isBackgroudProcess=backgrndProcess;
									BaseLogger.log("3", userInfo, null, "isExplore: [" + isExplore + "]");

									// Base name passed to the generator, for example
									// "sales_rpt_0.7312". The generator's own output name is read
									// back later through getOutputFileName.
									outputFilename = objName + "_" +  Math.random();  

									// Repeats getReport's default because this method is also
									// entered directly from the background thread.
									if (argumentString == "" || argumentString == null || "null".equalsIgnoreCase( argumentString ) ) 
										{ 
											argumentString = "<ACTUALPARAMETERS><ACTUALPARAMETER><Root></Root></ACTUALPARAMETER></ACTUALPARAMETERS>"; 
											 
										}

									// Same rejection as in getReport, but here the error XML is
									// returned as bytes, so the background thread sees it as an
									// XML error.
									if (argumentString != null  && argumentString.toUpperCase().startsWith("<!DOCTYPE")) 
									{ 

										BaseLogger.log("3", userInfo,null, "In VALIDATE_DATA argumentString in if: [" +argumentString+ "]" );
										E12GenericUtility e12GenericUtility = new E12GenericUtility() ;
										String responseStr= e12GenericUtility.getErrorString("ARGUMENTXML","VTINVPDATA", userInfo.getLoginCode());
										responseStr =e12GenericUtility.updateXMLString("trace","Request parameter ( ARGUMENTXML ) value found vulnerable in request.",responseStr, userInfo);            
										e12GenericUtility.writeSystemInconsistencyLogInFile(userInfo,"ParameterInjection","RequestHandlerSerlvet","","ARGUMENTXML",argumentString,"","Parameter value contains blacklisted keword:<!DOCTYPE");        	
										
										BaseLogger.log("3", userInfo,null, "In VALIDATE_DATA responsestring : [" +responseStr+ "]" );  	
										return responseStr.getBytes();
									}	
									BaseLogger.log("3", userInfo, null, "isConfirmReprint[" + isConfirmReprint + "]");

									// The parser loads the argument metadata of objName. The
									// metadata is searched for a reprint_cntrl_sql argument that
									// the caller did not send.
									XSDParser xsdParser = new XSDParser( objName, userInfo );

									StringBuffer reqParamStrSave = new StringBuffer();
									String argXmlString = xsdParser.getArgumentMetaDataString();
									String argument = getRePrintCntrlSqlArgument( argXmlString );									

									reqParamStrSave.append( argumentString ); 

									if( argument != null && argument.length() > 0 )
									{
										// The metadata argument is inserted just before the last
										// "</Arguments>" of the caller's XML. The caller's XML
										// must contain that tag whenever such an argument exists,
										// since an index of -1 makes insert throw.
										reqParamStrSave.insert( argumentString.lastIndexOf( "</Arguments>" ), argument );
									}

									JasperReportGenerator jasperReport = new JasperReportGenerator( userInfo );

									// This is the generator's own argument parser, not
									// createArgMap of this class. Its map is both the report
									// parameters and the source of the reprint fields.
									TreeMap argMap = jasperReport.createArgMap( reqParamStrSave.toString() );

									// Returns ArgXML, ReprintCntrlSQL, Reprint, PrinterName (from
									// as_cloud_print) and UserSiteCode, which the action branches
									// below pass to the print-status queries.
									HashMap reprintCntrlMap = buildReprintCntrlMap( argMap );

									String argXML = (String)reprintCntrlMap.get( "ArgXML" );
									String reprintCntrlSQL = (String)reprintCntrlMap.get( "ReprintCntrlSQL" );
									String rePrint = (String)reprintCntrlMap.get( "Reprint" );
									String printerName = (String)reprintCntrlMap.get( "PrinterName" );
									ArrayList<String> userSiteCodeList = (ArrayList<String>)reprintCntrlMap.get( "UserSiteCode" );

									E12GenericUtility genericUtility = new E12GenericUtility();

									AppConnectParm appConnect = new AppConnectParm();    
									new InitialContext(appConnect.getProperty());

									DBAccessEJB dbAccess = new DBAccessEJB();

									String responseStr = "N";
									byte[] respBytes = null;

									JasperPrint jasperPrint = null;

									// Check consistency
									E12GenericUtility e12GenericUtility = new E12GenericUtility();
									// Runs the consistency check for objName with the parsed
									// arguments. A reply containing an error node is returned as
									// bytes before any report is generated.
									String chkConsistencyResStr=e12GenericUtility.checkConsistency(null, userInfo,null, objName, "1", "R", argMap);
									BaseLogger.log("3", userInfo,null, "RequestHandlerServlet.buildReport() chkConsistencyResStr::["+chkConsistencyResStr+"]" );
									if (chkConsistencyResStr != null)
									{
										boolean isErrorNodeExist=new E12GenericUtility().isErrorNodeFound(chkConsistencyResStr);
										BaseLogger.log("3", userInfo,null, "isErrorNodeExist in chkConsistencyResStr ["+isErrorNodeExist+"]" );
										if(isErrorNodeExist == true)
										{
											responseStr = chkConsistencyResStr;
											return respBytes = responseStr.getBytes();
										}
									}

									// The view branch generates the report file and returns its
									// bytes or its path. The returned value depends on the
									// browser, the device, isExplore, the background flag and the
									// reprint-control setting.
									if( "VIEW_REPORT".equalsIgnoreCase( action ) ) 
									{ 
										Date startTime = new Date();
										// The millisecond time serves as the editor id that links
										// the pending event-log entry, its later update and the
										// editor-activity removal.
										String tempEditorId = new Date().getTime() + "";


										if(userEventLogEJB != null && userInfo != null)
										{
											userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempEditorId, "View Report", action, startTime, null, "objName:["+objName+"]", "Not Applicable", "Pending", "SA", "");
										}



										String maxReprintCnt = "0";
										try
										{
											// A failing count query is logged and the count stays
											// "0". A blank result also gives 0 and "3" gives 3,
											// but a non-numeric result throws from parseInt.
											maxReprintCnt = dbAccess.getMaxReprintCount( objName, argXML, userInfo.toString(), reprintCntrlSQL );
										}
										catch( Exception squlex )
										{
											squlex.printStackTrace();

											BaseLogger.log( "0", userInfo, null, "getMaxReprintCount Exception : [" + squlex.getMessage( ) + "]" );
										}

										int reprintCnt = 0;
										if( maxReprintCnt != null && maxReprintCnt.trim().length() > 0 )
										{
											reprintCnt = Integer.parseInt( maxReprintCnt );
										}

										// The count and the save type become report parameters, so
										// the report can show the reprint number and the generator
										// knows which format to write.
										argMap.put("reprint_count", reprintCnt);
										argMap.put( "report_save_type", docType );

										String rePrintControl = "";
										// The print-control setting for objName. "Y" later
										// switches HTML output to the path that disables the
										// context menu.
										rePrintControl = checkNull(dbAccess.getPrintCtr(objName,userInfo.getTransDB()));
										
										try
										{
											// createReport writes the output file. If it leaves no
											// print object, a second object is built from the raw
											// argument string so that the page count can still be
											// checked.
											jasperReport.createReport( objName, argMap, xsdParser, userCode, outputFilename );
											jasperPrint = jasperReport.getJasperPrint();

											if( jasperPrint == null )
											{
												jasperPrint = jasperReport.getJasperPrintObj( objName, argumentString, null );
											}

											BaseLogger.log("3", userInfo, null, "Umakanta::JasperPrintPazeSize[" + jasperPrint + "]" );  
											BaseLogger.log("3", userInfo, null, "Umakanta::JasperPrintPazeSize[" + jasperPrint.getPages().size() + "]" ); 
											// No pages means no matching data, and the reply is an
											// error for this fixed code. Foreground calls wrap it
											// into an alert page through getReportErrorResponse.
											// Background calls, or a null flag, keep the raw XML,
											// which the background thread recognises by its
											// "<?xml" prefix.
											if( jasperPrint.getPages().size() == 0 )
											{
												ITMDBAccessEJB itmdbAccessEJB = new ITMDBAccessEJB();

												responseStr = itmdbAccessEJB.getErrorString( "", "NORECFNDRT", userInfo.getLoginCode(), userInfo );
												BaseLogger.log("3", userInfo, null, "isBackgroudProcess ["+isBackgroudProcess+"], responseStr ["+responseStr+"]" );  
												if (isBackgroudProcess != null && !isBackgroudProcess.equalsIgnoreCase("true")) 
												{
												responseStr = getReportErrorResponse( responseStr, objName, userInfo.getProfileId(), argumentString, docType, deviceType, isExplore );
													BaseLogger.log("3", userInfo, null, "Umakanta::responseStr [" + responseStr + "]" );  
												}

												respBytes = responseStr.getBytes();
											}
											else
											{
												reportOutputFileName = jasperReport.getOutputFileName();	

												// Maps the document type, ignoring case, to the
												// extension of the written file. EXCEL and the three
												// EXCELDATA spellings give xls, while CSV, CSVDATA
												// and Explore give csv. An unlisted type leaves
												// fileType as it was, which is empty on a new
												// instance.
												if( docType.equalsIgnoreCase( "PDF" ) )
												{
													fileType = "pdf";
												}
												else if( docType.equalsIgnoreCase( "HTML" ) )
												{
													fileType = "html";
												}
												else if( docType.equalsIgnoreCase( "TEXT" ) )
												{
													fileType = "txt";
												}
												else if( docType.equalsIgnoreCase( "CSV" ) )
												{
													fileType = "csv";
												}
												else if( docType.equalsIgnoreCase( "EXCEL" ) )
												{
													fileType = "xls";												
												}
												else if( docType.equalsIgnoreCase( "EXCEL(XLSX)" ) )
												{
													fileType = "xlsx";												
												}
												else if( docType.equalsIgnoreCase( "DOCX" ) )
												{
													fileType = "docx";												
												}
												else if( docType.equalsIgnoreCase( "RTF" ) )
												{
													fileType = "rtf";												
												}
												else if( docType.equalsIgnoreCase( "ODT" ) )
												{
													fileType = "odt";												
												}
												else if( docType.equalsIgnoreCase( "EXCELDATA" ) || docType.equalsIgnoreCase( "EXCEL-DATA" ) || docType.equalsIgnoreCase( "EXCEL DATA" ) )
												{
													fileType = "xls";												
												}
												else if( docType.equalsIgnoreCase( "ODS" ) )
												{
													fileType = "ods";												
												} 
												else if( docType.equalsIgnoreCase( "CSVDATA" ) )
												{
													fileType = "csv";												
												} 
												else if( docType.equalsIgnoreCase( "Explore" ) )
												{
													fileType = "csv";												
												} 

												BaseLogger.log("3", userInfo, null, "Umakanta :: Respone : [" + respBytes + "], deviceType [" + deviceType + "]" ); 
												// IE browsers and mobile devices get only a web
												// path, which they open themselves. For user code
												// U1, output name r1 and PDF this is
												// "/ibase/webitm/reports/finalreport/U1/r1.pdf" with
												// '/' as the separator.
												if( "IE".equalsIgnoreCase( browserType ) || "MOBILE".equalsIgnoreCase( deviceType ) )
												{
													filePath = File.separator + "ibase" + File.separator + "webitm" + File.separator + "reports" + File.separator + "finalreport" + File.separator +userCode+ File.separator + reportOutputFileName.trim( ) + "." + fileType;

													respBytes = filePath.getBytes();	
													BaseLogger.log("3", userInfo, null, "Umakanta::REspone inside IE[" + respBytes + "]" ); 

												}
												else
												{
													// Other clients get a path under
													// APPLICATION_CONTEXT. A background build returns
													// this path as it is, so the thread can copy or
													// upload the file and attach it to the notification.
													filePath = CommonConstants.APPLICATION_CONTEXT + File.separator + "webitm" + File.separator + "reports" + File.separator + "finalreport" + File.separator + userCode+File.separator+ reportOutputFileName.trim() + "." + fileType;
													if("true".equalsIgnoreCase(isBackgroudProcess))
													{
														BaseLogger.log("3", userInfo, null, "isBackgroudProcess true *******************["+filePath+"]" ); 
														respBytes=filePath.getBytes();
														return respBytes;
													}
													BaseLogger.log("2", null	, null, "inside RequestHandlerServlet........6675[" + isExplore + "]");
													// Explore requests skip reading the file and get the
													// web path instead, which getReport prefixes with
													// TOMCAT_HOME.
													if (!isExplore.equalsIgnoreCase("Yes")) {



														String result = "";
														boolean isExist = true;


														// with re-print control the HTML output gets its context menu disabled
														if ("Y".equalsIgnoreCase(rePrintControl)) {

															// Reads the output line by line and adds
															// oncontextmenu="return false" to the first line
															// that contains "<html", ignoring case. Lines are
															// joined with no line breaks. This runs whenever
															// print control is "Y", whatever the file type.
															try {
																BufferedReader br = new BufferedReader(new FileReader(filePath));
																StringBuilder sb = new StringBuilder();
																String line = br.readLine();

																while (line != null) {
																	if (isExist && line.toLowerCase().indexOf("<html") != -1) {
																		line = line.replace("<html", "<html oncontextmenu = \"return false\" ");
																		isExist = false;
																	}
																	sb.append(line);
																	line = br.readLine();
																}
																result = sb.toString();
															} catch (Exception e) {
																BaseLogger.log("3", userInfo, null, "Exception in View Report File: " + e.getMessage());

																responseStr = genericUtility.createErrorString(e);
																if (isBackgroudProcess != null && !isBackgroudProcess.equalsIgnoreCase("true")) 
																{
																	responseStr = getReportErrorResponse(responseStr, objName, userInfo.getProfileId(), argumentString, docType, deviceType, isExplore);
																}

																respBytes = responseStr.getBytes();
															}

															byte[] bytes = result.getBytes();
															respBytes = result.getBytes();
															BaseLogger.log("3", userInfo, null, "byteStr::html @@@@@@@[" + bytes.length + "]" ); 
															return respBytes;
														} 

														// Copies the whole output file into memory in 8 KB
														// reads. The stream is closed in the inner finally
														// even when a read fails.
														ByteArrayOutputStream bos = new ByteArrayOutputStream();
														try {
															BaseLogger.log("3", userInfo, null, "Inside ViewReport POJO/buildReport/FileWritting");
															File file = new File(filePath);

															FileInputStream fis = new FileInputStream(file);
															try {

															byte[] buffer = new byte[8192];
															int readNum = 0;
															while ((readNum = fis.read(buffer)) != -1) {
																bos.write(buffer, 0, readNum);
															}
															} finally {
																fis.close();
															}
														} catch (Exception e) {
															BaseLogger.log("3", userInfo, null, "Exception in View Report File: " + e.getMessage());

															responseStr = genericUtility.createErrorString(e);
															if (isBackgroudProcess != null && !isBackgroudProcess.equalsIgnoreCase("true")) 
															{
																responseStr = getReportErrorResponse(responseStr, objName, userInfo.getProfileId(), argumentString, docType, deviceType, isExplore);
															}

															respBytes = responseStr.getBytes();

														}
														respBytes = bos.toByteArray();
														BaseLogger.log("3", userInfo, null, "byteStr @@@@@@@::pdf[" + respBytes.length + "]" ); 
														ArrayList<Object> returnBuildReport = new ArrayList<Object>();
														returnBuildReport.add(reportOutputFileName.trim());
														returnBuildReport.add(fileType);
														returnBuildReport.add(respBytes);
														return respBytes;	
													} else {
														BaseLogger.log("2", null	, null, "inside RequestHandlerServlet........6664[" + filePath + "]");

														// Explore path for non-IE, non-mobile clients: the
														// same web path layout as the IE case, which
														// getReport then prefixes with TOMCAT_HOME.
														String temFilePath = File.separator + "ibase" + File.separator + "webitm" + File.separator + "reports" + File.separator + "finalreport" + File.separator +userCode+ File.separator + reportOutputFileName.trim( ) + "." + fileType;

														respBytes = temFilePath.getBytes();
														return respBytes;
													}
												}
											}
										}
										catch( Exception e )
										{
											// A generation failure updates the event log to
											// Exception and becomes error XML. Foreground calls
											// convert it to an alert page, and background calls
											// keep the XML.
											e.printStackTrace();

											ITMException ie = new ITMException( e );

											if(userEventLogEJB != null && userInfo != null)
											{
												userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempEditorId, "View Report", action, startTime, new Date(), "objName:["+objName+"]", "Not Applicable", "Exception", "SA", ie.getMessage());
											}

											responseStr = genericUtility.createErrorString( e );
											if (isBackgroudProcess != null && !isBackgroudProcess.equalsIgnoreCase("true")) 
											{
											responseStr = getReportErrorResponse( responseStr, objName, userInfo.getProfileId(), argumentString, docType, deviceType, isExplore );
											}

											respBytes = responseStr.getBytes();
										}
										finally
										{
											// Runs after every return inside the try, so the
											// generator's state is always released.
											jasperReport.cleanObject();
											jasperPrint = null;
											jasperReport = null;
										}

										// Reached only when the try block did not return, which
										// means the zero-page case and the exception case.
										if(userEventLogEJB != null && userInfo != null)
										{
											userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempEditorId, "View Report", action, startTime, new Date(), "objName:["+objName+"]", "Not Applicable", "Success", "SA", "");
										}
										else
										{
											BaseLogger.log("3", userInfo, null, " ============ User info is null then never create event log in validateData() method of RequestHandlerServlet.java file, action is 'DEL_TRANS' ");
										}

										if(userInfo != null)
										{
											// Removes the editor-activity entry that was keyed by
											// tempEditorId for this session.
											EventLogInfoBean eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
											eventInfoBean.removeEditorActivity(objName,userInfo.getSesstionId(), tempEditorId, userInfo.getTransDB());
										}
										else
										{
											BaseLogger.log("3", userInfo, null, " ============ User info is null then never created event log in ITMValidatorServlet.java file");
										}
									} 
									else if( "GET_PRINT_REPORT".equalsIgnoreCase( action ) ) 
									{ 

										Date startTime = new Date();
										String temEditorId = new Date().getTime() + "";

										if(userEventLogEJB != null && userInfo != null)
										{
											userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, "Print Report", action, startTime, null, argumentString, "Not Applicable", "Pending", "SA", "");
										}



										// Unlike the view branch, a failing or blank count here is
										// not caught, so it propagates out of buildReport.
										String maxReprintCnt = dbAccess.getMaxReprintCount( objName, argXML, userInfo.toString(), reprintCntrlSQL );
										int reprintCnt = 0;
										reprintCnt = Integer.parseInt( maxReprintCnt );

										argMap.put("reprint_count", reprintCnt);


										try
										{    
											// Uses the printer taken from the as_cloud_print
											// argument. With no printer the fixed reply
											// "PRINTER_NOT_SPEC" is returned before anything is
											// printed.
											if( checkNull( printerName ).length( ) == 0 )
											{
												responseStr = "PRINTER_NOT_SPEC";
												respBytes = responseStr.getBytes();
												return respBytes;
											}

											// Every "</Arguments>" is replaced by a reprint_count
											// argument followed by the closing tag. With a count
											// of 2 the argument value is <![CDATA[2]]>. Argument
											// XML without that tag is sent unchanged.
											String reprintCntArg = "<Argument id=\"reprint_count\" name=\"reprint_count\"><argType><![CDATA[java.lang.Integer]]></argType><value><![CDATA[" + reprintCnt + "]]></value>" 
													+ "</Argument></Arguments>";

											if( argumentString.indexOf( "</Arguments>" ) != -1 )
											{
												argumentString = argumentString.replace( "</Arguments>", reprintCntArg );
											}

											responseStr = jasperReport.printReportOnRemotePrinter( objName, argumentString, userInfo.getLoginCode(), printerName, 1 );
										}
										catch( Exception e )
										{
											e.printStackTrace();

											ITMException ie = new ITMException( e );

											if(userEventLogEJB != null && userInfo != null)
											{
												userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, "Print Report", action, startTime, new Date(), argumentString, "Not Applicable", "Exception", "SA", ie.getMessage());
											}

											BaseLogger.log( "0", userInfo, null, "Exception in View Report File: " + e.getMessage() );
											responseStr =  e.getMessage();
											respBytes = responseStr.getBytes();
											return respBytes;
										}
										finally
										{
											jasperReport.cleanObject();
											jasperPrint = null;
											jasperReport = null;
										}


										// With isConfirmReprint the print status is recorded but
										// its reply is dropped, so the caller receives the printer
										// reply. Otherwise the status reply replaces it.
										if( isConfirmReprint )
										{
											dbAccess.getPrintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo.getTransDB(), userInfo );
										}
										else
										{
											responseStr = dbAccess.getPrintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo.getTransDB(), userInfo );
										}

										if(userEventLogEJB != null && userInfo != null)
										{
											userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, "Print Report", action, startTime, new Date(), argumentString, "Not Applicable", "Success", "SA", "");
										}
										else
										{
											BaseLogger.log("3", userInfo, null, " ============ User info is null then never create event log in validateData() method of RequestHandlerServlet.java file, action is 'GET_PRINT_REPORT' ");
										}

										respBytes = responseStr.getBytes();
									} 
									else if( "GET_PRINT_STATUS".equals( action ) ) 
									{ 

										Date startTime = new Date();
										String temEditorId = new Date().getTime() + "";

										if(userEventLogEJB != null && userInfo != null)
										{
											userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, "Get Print Status", action, startTime, null, "objName:["+objName+"]", "Not Applicable", "Pending", "SA", "");
										}



										BaseLogger.log( "3", userInfo, null, "Dnyaneshwar :: Before parse : urs_lvl [" + userInfo.getUserLevel() + "]" );
										// A blank user level is treated as -1, and a non-numeric
										// level throws. Levels 0 and 1 skip the site check, while
										// any other level, for example 2, must pass it unless the
										// object has a pre_validate event.
										int urs_lvl = Integer.parseInt( ( checkNull( userInfo.getUserLevel() ).length() == 0 ? "-1" : checkNull( userInfo.getUserLevel() ) ) );
										BaseLogger.log( "3", userInfo, null, "Dnyaneshwar :: after parse : urs_lvl [" + urs_lvl + "]" );

										if( urs_lvl != 0 && urs_lvl != 1 )
										{

											if( !isExistPreValidate(objName, dbAccess, userInfo.getTransDB()) )
											{
												// Without a pre_validate event the site codes from
												// the arguments must match USER_SITE rows first. If
												// they do not, the reply stays "USR_SITE_E" and the
												// reprint status is not queried.
												responseStr = usrSiteAccessStatus( userSiteCodeList, dbAccess, userInfo );

												if( "USR_SITE_S".equalsIgnoreCase( responseStr ) )
												{
													responseStr = dbAccess.getReprintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo );
												}
											}
											else
											{
												responseStr = dbAccess.getReprintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo );

											}
										}
										else
										{
											responseStr = dbAccess.getReprintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo );

										}


										if(userEventLogEJB != null && userInfo != null)
										{
											userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, "Get Print Status", action, startTime, new Date(), "objName:["+objName+"]", "Not Applicable", "Success", "SA", "");
										}
										else
										{
											BaseLogger.log("3", userInfo, null, " ============ User info is null then never create event log in validateData() method of RequestHandlerServlet.java file, action is 'DEL_TRANS' ");
										}

										if(userInfo != null)
										{
											EventLogInfoBean eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
											eventInfoBean.removeEditorActivity(objName,userInfo.getSesstionId(), temEditorId, userInfo.getTransDB());
										}
										else
										{
											BaseLogger.log("3", userInfo, null, " ============ User info is null then never created event log in ITMValidatorServlet.java file");
										}

										respBytes = responseStr.getBytes();
									} 
									else if( "GET_RPTPRINT_STATUS".equalsIgnoreCase( action ) ) 
									{ 

										// Same level and site gating as GET_PRINT_STATUS, but it
										// queries the print status and writes no event log.
										int urs_lvl = Integer.parseInt( ( checkNull( userInfo.getUserLevel() ).length() == 0 ? "-1" : checkNull( userInfo.getUserLevel() ) ) );

										if( urs_lvl != 0 && urs_lvl != 1 )
										{

											if( !isExistPreValidate(objName, dbAccess, userInfo.getTransDB()) )
											{
												responseStr = usrSiteAccessStatus( userSiteCodeList, dbAccess, userInfo );

												if( "USR_SITE_S".equalsIgnoreCase( responseStr ) )
												{
													responseStr = dbAccess.getPrintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo.getTransDB(), userInfo );
												}
											}
											else
											{
												responseStr = dbAccess.getPrintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo.getTransDB(), userInfo );

											}
										}
										else
										{
											responseStr = dbAccess.getPrintStatus( "", objName, argXML, userInfo.getLoginCode(), remoteAddress, rePrint, ( userInfo != null ? userInfo.getProfileId() : "" ), reprintCntrlSQL, isConfirmReprint, ( userInfo != null ? userInfo.getUserLevel() : "" ), userInfo.getTransDB(), userInfo );

										}

										respBytes = responseStr.getBytes();
									} 
									else if( "GET_MAX_REPRINT_CNT".equalsIgnoreCase( action ) ) 
									{
										// Returns the current maximum reprint count as text, using
										// the same ArgXML and SQL as the other branches.
										responseStr = dbAccess.getMaxReprintCount( objName, argXML, userInfo.toString(), reprintCntrlSQL );
										respBytes = responseStr.getBytes();
									}

									BaseLogger.log("3", userInfo, null, "Umakanta::Final::respBytes[" + respBytes.length + "]" ); 
									BaseLogger.log("3", userInfo, null, "Gagan::Final::responseStr from buildReport[" + responseStr + "]" ); 

									// Every branch that does not return early ends here with
									// respBytes set from its reply.
									dbAccess = null;

									return respBytes;
								}


								/**
								 * Builds the reprint_cntrl_sql argument from the report argument metadata.
								 * @param argXmlString argument metadata XML
								 * @return the argument XML, or an empty string when not defined
								 * @throws ITMException
								 */
								private String getRePrintCntrlSqlArgument( String argXmlString ) throws ITMException
								{
									StringBuffer reqParamStr = new StringBuffer();

									try
									{									
										boolean isNodeFound = false;

										String fldName = "";
										String type = "";
										String value = "";
										// Newlines and tabs are removed before parsing so that an
										// argument's first child is its text and not an
										// indentation node.
										argXmlString = argXmlString.replaceAll( "\n", "" );
										argXmlString = argXmlString.replaceAll( "\t", "" );

										Document dom = genericUtility.parseString( argXmlString );
										NodeList argumentlist = dom.getElementsByTagName( "argument" );

										if( argumentlist.getLength( ) > 0 )
										{
											for ( int index = 0; index < argumentlist.getLength( ); index++ )
											{
												String userCode = "";
												Node argumentlistNode = argumentlist.item( index );

												Node attrNode = null;
												if(argumentlistNode.hasAttributes( ))
												{
													NamedNodeMap attrsMap = argumentlistNode.getAttributes( );
													attrNode = attrsMap.getNamedItem( "name" );
													if ( attrNode != null && attrNode.getNodeType( ) == Node.ATTRIBUTE_NODE )
													{
														String nameAttrValue = checkNull( attrNode.getNodeValue( ) );

														// The name must match exactly, including case. The
														// first match ends the loop, and its type attribute
														// and text content are kept.
														if( "reprint_cntrl_sql".equals( nameAttrValue ) )
														{
															isNodeFound = true;
															fldName = nameAttrValue; 

															attrNode = attrsMap.getNamedItem( "type" );
															if ( attrNode != null && attrNode.getNodeType( ) == Node.ATTRIBUTE_NODE )
															{
																type = checkNull( attrNode.getNodeValue( ) );
															}

															if( argumentlistNode.getFirstChild( ) != null )
															{
																value = argumentlistNode.getFirstChild().getNodeValue( );
															}

															break;
														}																			
													}
												}									
											}
										}

										if( isNodeFound )
										{
											// Example with type "java.lang.String" and value V:
											// <Argument id="reprint_cntrl_sql" name =
											// "reprint_cntrl_sql"><argType><![CDATA[java.lang.String]]></argType><value><![CDATA[V]]></value></Argument>.
											reqParamStr.append( "<Argument id=\"" ).append( fldName ).append( "\" name = \"" ).append( fldName ).append( "\">" );
											reqParamStr.append( "<argType><![CDATA[" ).append( type ).append( "]]></argType>" );
											reqParamStr.append( "<value><![CDATA[" ).append( value ).append( "]]></value>" );
											reqParamStr.append( "</Argument>" );
										}
									}
									catch( Exception e )
									{
										// A parse failure is logged and whatever the buffer held
										// so far is returned.
										BaseLogger.log( "3", null, null, "Exception :: In getRePrintCntrlSqlArgument : [" + e.getMessage( ) + "]" );
										e.printStackTrace( );
									}

									BaseLogger.log( "3", null, null, "reqParamStr : [" + reqParamStr + "]" );

									return reqParamStr.toString( );
								}


								private HashMap buildReprintCntrlMap(TreeMap argMap) throws ITMException
								{
									// Splits the parsed arguments into reprint-control fields and
									// two serialised forms. Keys are visited in TreeMap order.
									BaseLogger.log("2", null, null, " 124 argMap["+argMap.toString()+"]");
									HashMap reprintCntrlMap = new HashMap();
									ArrayList<String> userSiteCodeList = new ArrayList<String>();
									StringBuilder argsXML = new StringBuilder();
									StringBuilder argsData = new StringBuilder();				
									StringBuilder detailXML = new StringBuilder();		
									try
									{
										String reprintCntrlSQL = "";
										String reprint = "";
										String printerName = "";
										argsXML.append("<Arguments>");
										if(argMap != null )
										{
											Set< String > entrySet = argMap.entrySet( );
											Iterator entrySetKeys = entrySet.iterator( );

											while ( entrySetKeys.hasNext( ) )
											{

												Map.Entry< String, Object> entry = (Map.Entry<String, Object>) entrySetKeys.next( );
												String key = entry.getKey( );
												Object value = entry.getValue();
												BaseLogger.log("3", null, null, "class name ==" + value.getClass().getName());
												String typeVal = value.getClass().getName();

												// Keys are matched ignoring case. A later key that
												// differs only in case overwrites the earlier value.
												if( "reprint_cntrl_sql".equalsIgnoreCase( key ) )
												{
													reprintCntrlSQL = (String)value;
												}

												if( "reprint".equalsIgnoreCase( key ) )
												{
													reprint = (String)value;
												}

												if( "as_cloud_print".equalsIgnoreCase( key ) )
												{
													printerName = (String)value;
												}

												// Keys starting with site_code or SITE_CODE, such as
												// site_code__fr, add site codes. Quotes are stripped
												// and the value is split on commas, so "'S1','S2'"
												// adds S1 and S2.
												if( key.startsWith( "site_code" ) || key.startsWith( "SITE_CODE" ) )
												{
													String userSiteCode = checkNull( (String)value ).replaceAll( "'", "" );

													if( userSiteCode.contains( "," ) )
													{
														String[] userSiteArray = userSiteCode.split( "," );

														for( String siteCode : userSiteArray )
														{
															userSiteCodeList.add( siteCode );
														}
													}
													else
													{
														userSiteCodeList.add( userSiteCode );
													}
												}

												// detailXML keeps the raw values, while argsXML is
												// built below in the same element-per-key form but
												// with dates rewritten.
												detailXML.append("<").append( key ).append(">") ;
												detailXML.append("<![CDATA[").append(value).append("]]>");
												detailXML.append("</").append( key ).append(">");

												argsXML.append("<").append( key ).append(">");

												E12GenericUtility e12GenericUtility =new E12GenericUtility();
												if (typeVal.indexOf("Timestamp") != -1 ) {
													value=value==null ? "":value;
													// A Timestamp is formatted from the database format
													// into the application format and wrapped as
													// TO_DATE( '<date>', '<application format>' ) inside
													// the CDATA.
													String frmtDateVal=e12GenericUtility.getValidDateString(value.toString(),e12GenericUtility.getDBDateFormat(),e12GenericUtility.getApplDateFormat());
													frmtDateVal="TO_DATE( '"+frmtDateVal+"', '"+e12GenericUtility.getApplDateFormat()+"' )";

													argsXML.append("<![CDATA[").append(frmtDateVal).append("]]>");

												}
												else{
													argsXML.append("<![CDATA[").append(value).append("]]>");
												}
												argsXML.append("</").append( key ).append(">");
												// argsData concatenates the values in key order with
												// no separator. For example {a="1",
												// site_code="'S1','S2'"} gives "1'S1','S2'".
												argsData.append(value);
											}
										}
										argsXML.append("</Arguments>");
										// Without a reprint SQL, ArgXML is the plain
										// concatenation. With one, it is the XML form that the
										// reprint count and status queries receive.
										if(reprintCntrlSQL.length()<= 0){
											reprintCntrlMap.put( "ArgXML", argsData.toString());
										}else {
											reprintCntrlMap.put( "ArgXML", argsXML.toString());
										}

										reprintCntrlMap.put( "ReprintCntrlSQL", reprintCntrlSQL );
										reprintCntrlMap.put( "Reprint", reprint );
										reprintCntrlMap.put( "UserSiteCode", userSiteCodeList );
										reprintCntrlMap.put( "PrinterName", printerName );
										reprintCntrlMap.put( "ARGUMENT_XML", detailXML.toString() );
										return reprintCntrlMap;	

									}
									catch( Exception e )

									{
										e.printStackTrace( );

										// Any failure is wrapped in ITMException, which aborts
										// buildReport.
										throw new ITMException( e );
									}
								}


								/**
								 * Method to setResponse ContentType.
								 * @param fileType 
								 * 
								 */
								public void setRespContentType( String fileType, HttpServletResponse response )
								{
									// Extensions are compared ignoring case. An extension outside
									// this list leaves the response content type unchanged.
									if( fileType.equalsIgnoreCase("pdf") )
									{
										response.setContentType("application/pdf; charset=" + CommonConstants.ENCODING );
									}
									else if( fileType.equalsIgnoreCase("txt") || fileType.equalsIgnoreCase("dtd") || fileType.equalsIgnoreCase("java")){
										response.setContentType("text/plain; charset=" + CommonConstants.ENCODING );
									}
									else if( fileType.equalsIgnoreCase("html") || fileType.equalsIgnoreCase("htm") )
									{
										response.setContentType("text/html; charset=" + CommonConstants.ENCODING );
									}
									else if( fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("rtf") )
									{
										response.setContentType("application/msword; charset=" + CommonConstants.ENCODING );
									}
									else if(fileType.equalsIgnoreCase("docx"))
									{
										response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document; charset=" + CommonConstants.ENCODING );
									}
									else if(fileType.equalsIgnoreCase("odt")){
										response.setContentType("application/vnd.oasis.opendocument.text; charset=" + CommonConstants.ENCODING );
									}
									else if(fileType.equalsIgnoreCase("ods")){
										response.setContentType("application/vnd.oasis.opendocument.spreadsheet; charset=" + CommonConstants.ENCODING );
									}
									else if(fileType.equalsIgnoreCase("xls"))
									{
										response.setContentType("application/msexcel; charset=" + CommonConstants.ENCODING );
									}
									else if(fileType.equalsIgnoreCase("xlsx"))
									{
										response.setContentType("application/application/vnd.openxmlformats-officedocument.spreadsheetml.sheet; charset=" + CommonConstants.ENCODING );
									}
									else if(fileType.equalsIgnoreCase("csv"))
									{
										response.setContentType("application/csv; charset=" + CommonConstants.ENCODING );
									}
									else if(fileType.equalsIgnoreCase("class"))
									{
										response.setContentType("application/java; charset=" + CommonConstants.ENCODING );
									}
								}


								/**
								 * True when SYSTEM_EVENTS returns a non-empty EVENT_CODE for
								 * objName with event pre_validate. Quotes in objName are doubled,
								 * and a null objName becomes the text "null".
								 */
								private boolean isExistPreValidate(String objName, DBAccessRemote dbAccess, String transDB) throws Exception
								{
									boolean isExistPreValidate = false;
									String tableName = "";
									String columnName = "";
									String condition = "";

									tableName = " SYSTEM_EVENTS ";
									columnName = " EVENT_CODE ";
									condition = " OBJ_NAME = '" + String.valueOf( objName ).replace( "'", "''" ) + "' AND EVENT_CODE = 'pre_validate'" ;

									if( dbAccess.getDBColumnValue( tableName, columnName, condition, transDB ).length( ) > 0 )
									{
										isExistPreValidate = true;
									}

									return isExistPreValidate;
								}

								private String usrSiteAccessStatus(ArrayList<String> userSiteCodeList, DBAccessRemote dbAccess, UserInfoBean userInfo) throws Exception
								{

									// An empty list succeeds without a query. Only a non-empty
									// list is turned into an IN clause.
									if( userSiteCodeList != null && userSiteCodeList.size() == 0 )
									{
										return "USR_SITE_S";
									}

									String transDB = userInfo.getTransDB();
									String userSiteStatus = "USR_SITE_E";

									// build the quoted value list for the IN clause
									StringBuilder buildInQuery = new StringBuilder();

									for( String siteCode : userSiteCodeList )
									{
										// Each code is quoted and followed by ", ", and the text
										// after the last comma is then cut off. For example [S1,
										// S2] gives "'S1', 'S2'".
										buildInQuery.append("'").append( siteCode ).append("', ");
									}

									String inValues = buildInQuery.toString();
									inValues = inValues.substring( 0, inValues.lastIndexOf( "," ) );

									// drop everything up to the first '.'
									if( inValues.indexOf( "." ) != -1 )
									{	
										// Example: ["A.S1"] gives "'A.S1'" before this step and
										// "'S1'" after it. With several codes, everything up to
										// the first dot in the joined text is dropped.
										inValues = "'" + inValues.substring( inValues.indexOf( "." ) + 1 );
									}														

									String tableName = "";
									String columnName = "";
									String condition = "";

									tableName = " USER_SITE ";
									columnName = " SITE_CODE ";
									// The IN condition uses only the site codes. Any USER_SITE row
									// with one of them makes the result "USR_SITE_S".
									condition = " SITE_CODE IN(" + inValues + ") ";

									if( dbAccess.getDBColumnValue( tableName, columnName, condition, transDB ).length( ) > 0 ){
										userSiteStatus = "USR_SITE_S";
									}

									return userSiteStatus;


								}

								/**
								 * Starts a new thread and returns at once. Exceptions inside the
								 * thread are only logged, so the caller never learns whether the
								 * report or the notification succeeded. The thread is the only
								 * place where the job row is updated with the final status.
								 */
								private void sendReportInBackground( String remoteAddress, String action, String backgrndProcess, String docType, String isExplore, String deviceType, 
										String browserType, boolean isConfirmReprint, String userCode, String argumentString, String objName, UserInfoBean userInfo, String notifyBy, String jobId, String reportName ) 
						{
					
					try {
					
						new Thread() 
						{
							public void run() 
							{
								try 
								{
								BaseLogger.log("3", userInfo, null, "****argumentString :[" + argumentString + "]");
								BaseLogger.log("3", userInfo, null, "argumentString :[" + argumentString + "]");   

								// Inside the thread a DOCTYPE argument is only logged. No report
								// is built and no notification or job update is sent.
								if (argumentString != null  && argumentString.toUpperCase().startsWith("<!DOCTYPE")) 
								{ 
									BaseLogger.log("3", userInfo,null, "In VALIDATE_DATA argumentString in if: [" +argumentString+ "]" );
									E12GenericUtility e12GenericUtility = new E12GenericUtility() ;
									String responseStr= e12GenericUtility.getErrorString("ARGUMENTXML","VTINVPDATA", userInfo.getLoginCode());
									responseStr =e12GenericUtility.updateXMLString("trace","Request parameter ( ARGUMENTXML ) value found vulnerable in request.",responseStr, userInfo);            
									e12GenericUtility.writeSystemInconsistencyLogInFile(userInfo,"ParameterInjection","RequestHandlerSerlvet","","ARGUMENTXML",argumentString,"","Parameter value contains blacklisted keword:<!DOCTYPE");        	
									BaseLogger.log("3", userInfo,null, "In VALIDATE_DATA responsestring : [" +responseStr+ "]" );  	

								}	
								else
								{	
									String reportType = "";
									// Arguments are parsed again here both to test for CRYSTAL and
									// to supply values for the criteria text in the e-mail.
									TreeMap argumentMap = createArgMap(argumentString); 
									if( argumentMap != null && argumentMap.containsKey( "report_type" ) )
									{
										reportType = "" + argumentMap.get( "report_type" );
									}
									BaseLogger.log("3", userInfo, null, "reportType :[" + reportType + "]");
									if( ! "CRYSTAL".equalsIgnoreCase( reportType ) )
									{
										// backgrndProcess is "true" on this route, so buildReport
										// returns either error XML or the path of the output file.
										byte[] buildReport = buildReport( remoteAddress, backgrndProcess, docType, isExplore, isConfirmReprint, deviceType, browserType, action, argumentString, objName, userInfo, userCode );
													String buildReportStr = new String(buildReport);
										BaseLogger.log("3", userInfo, null, "buildReportStr::[" + buildReportStr + " ]");
										String subject = "Background job for report ".concat(reportName);
										
										String errorType = "";
										// Text starting with "<?xml" is treated as an error. Its
										// type attribute picks the job status, and no attachment
										// is sent.
										if(buildReportStr.startsWith("<?xml"))
										{
										errorType = getErrorTypeFrmXml(buildReportStr);
											notifyUsers(jobId, objName, notifyBy, reportName, userInfo,subject, null,errorType,buildReportStr,userCode, argumentMap); 	
										}else
										{
										// the report output path is attached to the notification
										String attachmentFilePath = buildReportStr; 
											BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() CommonConstants.BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER : ["+CommonConstants.BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER+"]");
											// The storage setting chooses copy to the application
											// folder, FTP or SFTP. Any other value skips the
											// upload but still notifies with the local path.
											if("APPL".equalsIgnoreCase(CommonConstants.BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER))
											{	
												uploadReportOnAPPLServer(userInfo, attachmentFilePath);
											}else if("FTP".equalsIgnoreCase(CommonConstants.BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER))
											{
										uploadReportOnFTPServer(userInfo, attachmentFilePath);
											}else if("SFTP".equalsIgnoreCase(CommonConstants.BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER))
											{
												uploadReportOnSFTPServer(userInfo, attachmentFilePath);
											}
											
										// errorType is still empty here, so notifyUsers records
										// the job as successful.
										notifyUsers(jobId, objName, notifyBy, reportName, userInfo, subject, attachmentFilePath, errorType, buildReportStr,userCode, argumentMap);
										}
									}
								}	
							}	catch (Exception ae) {
											ae.printStackTrace();
											BaseLogger.log("0", null, null, "Exception in thread of sendReportInBackground method :[" + ae.getMessage() + "]"); 
										}
									}
								}.start();		
					}	catch (Exception ae) {
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "Exception in sendReportInBackground :[" + ae.getMessage() + "]"); 
					}
				}



				/**
				 * Method to get Error type If >> type='X' error ||exception
				 * Method to get Error type If >> type='E' no record found
				 * Method to get Error type If >> type='W' SQL TIME OUT
				 * @param xmlData
				 */
				private String getErrorTypeFrmXml(String xmlData) 
				{
					String errorType="";

					try
					{
						Document dom = new E12GenericUtility().parseString(xmlData);
						dom.getDocumentElement().normalize();		
						// Reads the type attribute of the first error element. The result is empty
						// when there is no error element or the XML cannot be parsed.
						if(dom.getElementsByTagName("error").item(0)!=null)
						{
							Node errorNode = dom.getElementsByTagName("error").item(0) ;
							errorType = errorNode.getAttributes().getNamedItem("type").getNodeValue();
							BaseLogger.log("3", null, null, "type:: "+errorType);	
						}	
						else
						{
							BaseLogger.log("3",null ,null, "Not Found..");  
						}

					}catch (Exception ae) 
					{
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "Exception in getErrorTypeFrmXml::[ " +ae.getMessage()+ " ]"); 
					}	
					return errorType;
				}


				private void notifyUsers( String jobId, String objName, String notifyBy, String reportName, UserInfoBean userInfo, String subject, String attachmentFilePath, String errorType, String buildReportStr, String userCode, TreeMap argumentMap )
				{
					String messageStr = "";
					String commonMsg = "";
					String jobStat = "";
					String remarks = "";
					HashMap<String, String> updateColmnSet = new HashMap<String, String>();
					try
					{
						commonMsg = Messages.getString("RequestHandlerServlet_report_commondata");
						// Twelve-hour clock with an AM/PM marker, used in the message text.
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh.mm aa");	
						String dateString = dateFormat.format(new Date()).toString();

						if(errorType.equalsIgnoreCase("X"))
						{
							messageStr = Messages.getString("RequestHandlerServlet_report_exceptionorerr")+ " " + reportName + " " + commonMsg ;
							jobStat = errorType.toUpperCase();
							String trace = getErrOrExceptionData(buildReportStr);
							// The trace text is written to a file, and that file's name is given
							// in the remarks so the user can find the log.
							String exceptFileName = writeErrorLog(trace);
							remarks = "Please find ''"+exceptFileName + ".txt'' "+Messages.getString("RequestHandlerServlet_report_PleaseFindExceptionOrErrLogFile");


						}else if(errorType.equalsIgnoreCase("E"))
						{
							jobStat = errorType.toUpperCase();
							messageStr = Messages.getString("RequestHandlerServlet_report_norecord")+" "+reportName+" "+commonMsg;
							remarks = "There is no record found of selected criteria Error";
						}
						else
						{
							jobStat= "I";
							remarks="Success";

						}
						updateColmnSet.put("JOB_STAT", jobStat);
						updateColmnSet.put("REMARKS", remarks);

						// The channel name is matched exactly and case-sensitively. A default
						// message is used only when the error branches left it empty.
						if("EMAIL".equals(notifyBy)) 
						{
							if(messageStr.length()==0)
							{
								messageStr = "Attached output of " + reportName + " report,"+commonMsg;
							}
							
							XSDParser xsdParser = new XSDParser( objName, userInfo );

							StringBuffer reqParamStrSave = new StringBuffer();
							String argXmlString = xsdParser.getArgumentMetaDataString();
							// The criteria list the label and value of each visible argument. It
							// comes from the report metadata and the map parsed in the thread.
							String argument = getReportCriteria( argXmlString, argumentMap );			
							
							
							notifyByEmail(userInfo, subject, messageStr, attachmentFilePath,dateString,userCode,argument);

						}

						else if("SMS".equals(notifyBy)) 
						{
							if(messageStr.length()==0)
							{
								messageStr = "The "+ reportName + " report,"+commonMsg +" " + dateString + " is completed.";
							}
							notifyBySMS(userInfo, messageStr);
						}
						else if("PUSH_NOTIFICATION".equals(notifyBy)) 
						{
							if(messageStr.length()==0)
							{
								messageStr = "The "+ reportName + " report,"+commonMsg +" " + dateString + " is completed.";
							}
							notifyByPushNotification(userInfo, messageStr);
						}

						// Called for every channel, including none, so the job row always receives
						// the computed status.
						updateBckgroundJob(jobId, objName, userInfo, updateColmnSet);

					} catch (Exception ae) 
					{
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "Exception in NotifyUsers :[" + ae.getMessage() + "]");
					}
				}

				/**
				 * Copies the output file into a per-user folder under the report root. A missing
				 * source file does nothing, and any error is only logged.
				 */
				public void uploadReportOnAPPLServer(UserInfoBean userInfo, String attachmentFilePath) 
				{
					try
					{
						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnAPPLServer() File Source Path : ["+attachmentFilePath+"]");
						File srcFile = null;
						srcFile = new File(attachmentFilePath);

						if(srcFile.exists())
						{
							String reportFileName = attachmentFilePath.substring(attachmentFilePath.lastIndexOf(File.separator) + 1);
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnAPPLServer() Report File Name : ["+reportFileName+"]");

							// 11 is the length of "finalreport". For example
							// "/ctx/webitm/reports/finalreport/U1/r.pdf" gives
							// "/ctx/webitm/reports/finalreport/<APPL folder>/<login code>".
							String destFolderPath = attachmentFilePath.substring(0, attachmentFilePath.indexOf("finalreport")+11) + File.separator + CommonConstants.BACKGROUND_REPORT_APPL_FOLDER_NAME + File.separator + userInfo.getLoginCode();

							File destFolder = null;
							destFolder = new File(destFolderPath);

							if(!destFolder.exists())
								destFolder.mkdirs();							
							
							String fileMovePath = new StringBuffer(destFolderPath).append(File.separator).append(reportFileName).toString();
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnAPPLServer() File Move Path : ["+fileMovePath+"]");

							File destFile = null;
							destFile = new File(fileMovePath);

							// Guava's Files.copy leaves the source in place and overwrites any
							// existing target file.
							Files.copy(srcFile, destFile);
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnAPPLServer() File move successfully on APPL server on path : ["+fileMovePath+"]");
							
							srcFile = null;
							destFile = null;
							destFolder = null;
						}

					}
					catch(Exception e)
					{  
						BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.uploadReportOnAPPLServer() Exception : ["+E12GenericUtility.getStackTrace(e)+"]");
					}					
				}


				/**
				 * Uploads the file to the configured FTP host on port 21 using passive binary
				 * mode. The remote folder is the configured path plus the login code, and it is
				 * created one segment at a time when missing. Exceptions are logged. The finally
				 * block logs out only when the client is still connected.
				 */
				public void uploadReportOnFTPServer(UserInfoBean userInfo, String attachmentFilePath) throws IOException
				{
					BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL : ["+CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL+"]");
					BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PATH : ["+CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PATH+"]");

					String ftpHostUrl= CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL;
					if(ftpHostUrl.startsWith("ftp://"))
					{
						ftpHostUrl = ftpHostUrl.replace("ftp://", "");
					}

					String server = ftpHostUrl;
					int port = 21;
					String user = CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_USERID;
					String pass = CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PWD;
					FTPClient ftpClient = null;

					try 
					{
						ftpClient = new FTPClient();
						ftpClient.connect(server, port);
						ftpClient.login(user, pass);
						ftpClient.enterLocalPassiveMode();
						ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);

						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() FTP client connected on Directory : ["+ftpClient.printWorkingDirectory()+"]");

						int replyCode = ftpClient.getReplyCode();
						boolean success = false;
						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() FTP connection replyCode : ["+replyCode+"]");
						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() FILE_UPLOAD_SRC_PATH : ["+attachmentFilePath+"]");
						if(ftpClient != null)
						{
							String newFileName = attachmentFilePath.substring(attachmentFilePath.lastIndexOf(File.separator) + 1);
							InputStream inputStream = new FileInputStream(attachmentFilePath);
							String currentFtpDir = ftpClient.printWorkingDirectory();

							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Current FTP Directory Path : ["+currentFtpDir+"]");

							String remotePath = CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PATH+File.separator+userInfo.getLoginCode(); 

							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Remote FTP Directory Path : ["+remotePath+"]");

							// Tries the full remote folder first. Success changes the working
							// directory, which is restored afterwards because storeFile uses the
							// full path.
							boolean exist = ftpClient.changeWorkingDirectory(remotePath);

							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Remote FTP Directory Exist : ["+exist+"]");

							if(!exist)
							{
								boolean created = true;
								// Empty segments from a leading or doubled separator are skipped.
								// Each remaining segment is entered or created relative to the
								// current directory, so "/reports/U1" walks reports and then U1
								// from the login directory.
								String[] pathElements = remotePath.split(File.separator);
								if (pathElements != null && pathElements.length > 0) 
								{
									for (String singleDir : pathElements) 
									{
										BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Single Directory Name : ["+singleDir+"]");

										if(singleDir.trim().length() == 0)
											continue;

										boolean dirExisted = ftpClient.changeWorkingDirectory(singleDir);
										if (!dirExisted)
										{
											boolean dirCreated = ftpClient.makeDirectory(singleDir);
											if (dirCreated)
											{
												BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Directory Created : ["+singleDir+"]");
												ftpClient.changeWorkingDirectory(singleDir);
											}
											else 
											{
												BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() COULD NOT create directory : ["+singleDir+"]");
												created = false;
											}
										}
									}
								}

								BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Directory Created Path : ["+ftpClient.printWorkingDirectory()+"]");

								// If any segment could not be created, the stream is closed and
								// the method returns before uploading.
								if(!created)
								{
									BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Directory not created");
									inputStream.close();
									return;
								}
								else
								{
									// restores the previous working directory 
									ftpClient.changeWorkingDirectory(currentFtpDir);
								}
							}	
							else
							{
								// restores the previous working directory 							
								ftpClient.changeWorkingDirectory(currentFtpDir);
							}

							String fileMovePath = new StringBuffer(remotePath).append(File.separator).append(newFileName).toString();

							// The upload uses remotePath/fileName, which resolves relative to the
							// working directory restored above.
							success = ftpClient.storeFile(fileMovePath, inputStream);

							inputStream.close();

							if(success)
							{
								BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() File move successfully on FTP server on path : ["+fileMovePath+"]");
							}
							else
							{
								BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() File could not Move");
							}
						}
						else
						{
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() FTP Connection Closed");
						}
					}
					catch (Exception ex) 
					{
						BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Exception : ["+E12GenericUtility.getStackTrace(ex)+"]");
					} 
					finally 
					{
						try 
						{
							if (ftpClient.isConnected()) 
							{
								ftpClient.logout();
								ftpClient.disconnect();
							}
						} 
						catch (IOException ex) 
						{
							BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.uploadReportOnFTPServer() Exception in finally: ["+E12GenericUtility.getStackTrace(ex)+"]");
						}
					}
				}

				/**
				 * Uploads the file over SFTP on port 22 using a session from the shared helper and
				 * a password. The remote folder is the configured path plus the login code, and
				 * missing segments are created. The file is put only after a change into that
				 * folder succeeds. Every error is logged and none is rethrown.
				 */
				public void uploadReportOnSFTPServer(UserInfoBean userInfo, String attachmentFilePath)
				{		
					try
					{
						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL : ["+CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL+"]");
						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PATH : ["+CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PATH+"]");

						String sftpHostUrl= CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL;
						if(sftpHostUrl.startsWith("sftp://"))
						{
							sftpHostUrl = sftpHostUrl.replace("sftp://", "");
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() SFTP Host Url : ["+sftpHostUrl+"]");
						}

						String server = sftpHostUrl;
						int port = 22;
						String user = CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_USERID;
						String pass = CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PWD;

						// a server listed in known_hosts must show the key listed there
						Properties config = new Properties();
						Session session = null;
						session = E12GenericUtility.getSftpSession(user, server, port, config);
						session.setPassword(pass);

						session.setConfig(config);

						// The session must be connected before the sftp channel can be opened on
						// it.
						session.connect();

						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() Connection Established! Session Created as : ["+config+"]");

						Channel channel = session.openChannel("sftp");
						channel.connect();

						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() Channel Connected as : ["+channel+"]");
						ChannelSftp sftpChannel = null;

						sftpChannel = (ChannelSftp) channel;

						if(sftpChannel != null)
						{
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() sftpChannel connection established as : ["+sftpChannel+"]");

							String remotePath = CommonConstants.BACKGROUND_REPORT_FTP_OR_SFTP_PATH+File.separator+userInfo.getLoginCode() ;
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() Remote FTP Directory Path : ["+remotePath+"]");

							// The first change tests whether the folder exists. A failed change
							// only returns false, because changeWorkingDirectory catches the
							// exception.
							boolean exist = changeWorkingDirectory(sftpChannel, remotePath, userInfo);

							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() SFTP Directory Exist : ["+exist+"]");			

							if(!exist)
							{
								boolean created = false;

								// For "/rep/U1" the split gives ["", "rep", "U1"] and folders[0]
								// becomes "/". Step 1 lists "/" and creates "/rep" if there is no
								// such directory. Step 2 lists "/rep/" and creates "/rep/U1".
								String[] folders = remotePath.split(File.separator);
								if(folders[0].isEmpty()) folders[0] = File.separator;

								// walk the path and create each missing folder
								String fullPath = folders[0];
								for(int i = 1; i < folders.length; i++)
								{
									Vector ls = sftpChannel.ls(fullPath);
									boolean isExist=false;
									for (Object o1 : ls) {
										if (o1 instanceof ChannelSftp.LsEntry) {
											ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o1;
											if(e.getAttrs().isDir() && e.getFilename().equals(folders[i])) {
												isExist = true;
												// created ends up describing only the last segment:
												// false when it already existed and true when it had
												// to be made.
												created = false;
											}
										}
									}
									if(!isExist && !folders[i].isEmpty())
									{
										sftpChannel.mkdir(fullPath + folders[i]);
										BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer()  SFTP Directory created");
										created = true;
									}
									fullPath = fullPath + folders[i] + File.separator;
								}

								if(!created)
								{
									BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() SFTP Directory not created");
								}
							}
							try 
							{
								// The second change confirms the folder is usable. Only then is
								// the file put under remotePath with its local name.
								boolean dirChange = changeWorkingDirectory(sftpChannel, remotePath, userInfo);

								if(dirChange)
								{
									String uploadFileName = attachmentFilePath.substring(attachmentFilePath.lastIndexOf(File.separator) + 1);								

									String fileMovePath = new StringBuffer(remotePath).append(File.separator).append(uploadFileName).toString();

									sftpChannel.put(attachmentFilePath,fileMovePath);
									BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() File move successfully on SFTP server on path:[" + fileMovePath + "]");

								}
							}
							catch (SftpException s) 
							{
								BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() SftpException : ["+s+"]");
							}
							catch(Exception e)
							{
								BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() Exception : ["+E12GenericUtility.getStackTrace(e)+"]");
							}
						}
						else 
						{
							BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() sftpChannel connection not established as : ["+sftpChannel+"]");
						}
					}
					catch(JSchException s)
					{
						BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() JSchException : ["+s+"]");
					}
					catch(Exception e)
					{
						BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.uploadReportOnSFTPServer() Exception :: ["+E12GenericUtility.getStackTrace(e)+"]");
					}
				}

				/**
				 * Method to get error or exception data
				 * @param xmlData
				 * @return
				 */
				private String getErrOrExceptionData(String xmlData) {
					String errOrExceptionStr="";
					String descString="";
					String trace="";
					try
					{
						// Non-XML input returns an empty string. With XML, the text of the first
						// description and the first trace is read.
						if(xmlData.startsWith("<?xml"))
						{
							Document dom = new E12GenericUtility().parseString(xmlData);
							dom.getDocumentElement().normalize();
							if(dom.getElementsByTagName("description").item(0)!=null)
							{
								Node description = dom.getElementsByTagName("description").item(0) ;
								descString = description.getFirstChild().getNodeValue();
							}	
							if(dom.getElementsByTagName("trace").item(0)!=null)
							{
								Node traceNode = dom.getElementsByTagName("trace").item(0) ;
								trace = traceNode.getFirstChild().getNodeValue();
							}

							// Both present gives "description\ntrace", only a description gives
							// the description, and only a trace or neither gives "No Error or
							// Exception trace.".
							if(checkNull(descString).length()>0&&checkNull(trace).length() >0)
							{
								errOrExceptionStr = descString+"\n"+trace;
							}else 
							{
								if(checkNull(trace).length() >0)
								{
									errOrExceptionStr = descString;
								}

								if(checkNull(descString).length()>0)
								{
									errOrExceptionStr = descString;
								}else
								{
									errOrExceptionStr = "No Error or Exception trace.";
								}									
							}	
						}				    
					} 
					catch (Exception ae)
					{
						BaseLogger.log("0", null, null, "Exception in alertMessageByParisng:: "+ae.getMessage());
						ae.printStackTrace();
					}
					BaseLogger.log("2", null	, null, "errOrExceptionStr is:: [ "+errOrExceptionStr +" ]"); 
					return errOrExceptionStr;			    
				}

				/**
				 * Method to write error log
				 * @param trace
				 * @return
				 */
				private String writeErrorLog(String trace) 
				{
					String errorFileName="";
					try
					{
						// Log files go to JBOSSHOME/server/default/BGExceptionLog. The name from
						// updateLog is returned, or an empty string on failure.
						String folderPath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "BGExceptionLog";
						errorFileName = E12GenericUtility.updateLog(trace, folderPath,"");
					} catch (Exception ae)
					{
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "Exception in writeErrorLog::[ " +ae.getMessage()+ " ]"); 
					}
					return errorFileName;
				}

				/**
				 * Builds the label/value list of the visible report arguments.
				 * @param argXmlString argument metadata XML
				 * @param argMap argument values
				 * @return the criteria text
				 * @throws ITMException
				 */
				private String getReportCriteria( String argXmlString, TreeMap argMap ) throws ITMException
				{
					StringBuffer reqParamStr = new StringBuffer();

					try
					{									
						String fldName = "";
						String label = "";
						String value = "";
						String visible = "";

						// Whitespace is removed so that attribute lookups are not disturbed by
						// indentation text nodes.
						argXmlString = argXmlString.replaceAll( "\n", "" );
						argXmlString = argXmlString.replaceAll( "\t", "" );

						Document dom = genericUtility.parseString( argXmlString );
						NodeList argumentlist = dom.getElementsByTagName( "argument" );

						if( argumentlist.getLength( ) > 0 )
						{
							int paramCount = 0;

							for ( int index = 0; index < argumentlist.getLength( ); index++ )
							{
								Node argumentlistNode = argumentlist.item( index );

								Node attrNode = null;
								if(argumentlistNode.hasAttributes( ))
								{
									NamedNodeMap attrsMap = argumentlistNode.getAttributes( );
									attrNode = attrsMap.getNamedItem( "name" );

									if ( attrNode != null && attrNode.getNodeType( ) == Node.ATTRIBUTE_NODE )
									{
										fldName = checkNull( attrNode.getNodeValue( ) );

										BaseLogger.log( "3", null, null, "fldName : [" + fldName + "]"  );
										
										attrNode = attrsMap.getNamedItem( "visible" );
										
										if ( attrNode != null && attrNode.getNodeType( ) == Node.ATTRIBUTE_NODE )
										{
											visible = checkNull( attrNode.getNodeValue( ) );										
										}
										
										BaseLogger.log( "3", null, null, "visible : [" + visible + "]"  );
										
										// Only arguments with visible exactly "Y" are listed. Each
										// entry is the label, with a colon added if missing, then
										// a space and the value.
										if( "Y".equals( visible ) )
										{									
											attrNode = attrsMap.getNamedItem( "label" );
										
											if ( attrNode != null && attrNode.getNodeType( ) == Node.ATTRIBUTE_NODE )
											{
												label = checkNull( attrNode.getNodeValue( ) );										
											}
											
											BaseLogger.log( "3", null, null, "label : [" + label + "]"  );
											
											// A missing map entry becomes "null" through string
											// concatenation and then "" through checkNull, so the
											// label is shown with no value. For example "Site"
											// with S1 gives "Site: S1".
											value = checkNull( ""+ argMap.get( fldName ) );
											
											BaseLogger.log( "3", null, null, "value : [" + value + "]"  );
											
											if( ! label.endsWith( ":" ) )
											{
												label += ":";											
											}
		
											// Entries after the first are preceded by <br/>, so
											// the list renders one argument per line in the HTML
											// mail.
											if( paramCount > 0 )
											{
												reqParamStr.append( "<br/>" ); 											
											}
											
											reqParamStr.append( label ).append( " " ).append( value );
											
											paramCount++;
										}
									}
								}									
							}
						}						
					}
					catch( Exception e )
					{
						BaseLogger.log( "0", null, null, "Exception :: In getRePrintCntrlSqlArgument : [" + e.getMessage( ) + "]" );
						e.printStackTrace( );
					}

					BaseLogger.log( "3", null, null, "reqParamStr : [" + reqParamStr + "]" );

					return reqParamStr.toString( );
				}				
				
				
				/**
				 * Builds the HTML body and sends it with the report attached when the file can be
				 * found. The file is looked for first as TOMCAT_HOME plus the given path, then
				 * under the web archive from "webitm" onward. When neither exists, the mail text
				 * is just "File not found." and nothing is attached. Exceptions are logged.
				 */
				private void notifyByEmail(UserInfoBean userInfo, String subject, String messageStr, String attachmentFilePath,String dateString,String userCode, String reportParams) 
				{
					String userId = "";
					String userName = "";
					String mailBody = "";
					String bottomMsg = "";

					try
					{
						// Reassigned on every call, so the static field always holds this fixed
						// relative layout when the fallback below uses it.
						ibaseWarPath = "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "ibase.war";

						userName = userInfo.getUserName( );
						userId = userInfo.getLoginCode( );

						if( checkNull( userName ).length( ) == 0 )
						{
							userName = "User";
						}

						bottomMsg = Messages.getString("RequestHandlerServlet_rep_pr_common_msg");
						mailBody = getMailBody( userName, messageStr, bottomMsg, dateString, reportParams );

						if( checkNull( attachmentFilePath ).length( ) > 0 )
						{ 
							boolean isfileExist = true;
							String fileURL = attachmentFilePath;
							String pathname = "";
							
							
							File file = null;

							pathname = CommonConstants.TOMCAT_HOME + fileURL;
							file = new File(pathname);

							if(!file.exists())
							{
								// Example: ".../webitm/reports/finalreport/U1/r.pdf" gives
								// JBOSSHOME/server/default/deploy/ibase.ear/ibase.war/webitm/reports/finalreport/U1/r.pdf.
								String fileNameFrmWebitm =  fileURL.substring(fileURL.lastIndexOf("webitm"), fileURL.length());
								pathname = CommonConstants.JBOSSHOME + File.separator + ibaseWarPath + File.separator + fileNameFrmWebitm;
								file = new File(pathname);

								if(!file.exists())
								{
									isfileExist = false;
								}
							}

							if(isfileExist)
							{
								fileURL = pathname;
								
								sendMailData(mailBody, subject, userInfo, fileURL, userCode);
							}
							else
							{
								sendMailData("File not found.",subject,userInfo,null,userCode);
							}
						}
						else 
						{
							sendMailData(mailBody, subject, userInfo, null, userCode);
						}
					} 
					catch (Exception ae) {
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "Exception in notifyByEmail :[" + ae.getMessage() + "]"); 
					}
				}

				/**
				 * Sends the message with the SMS format code BG_REPORT_CMPL. The result text from
				 * sendSMS is not passed back to the caller.
				 */
				private void notifyBySMS(UserInfoBean userInfo, String messageStr) 
				{
					try
					{
						sendSMS( userInfo, messageStr, "BG_REPORT_CMPL" );
					} 
					catch (Exception ae) 
					{
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "Exception in notifyBySMS :[" + ae.getMessage() + "]");
					}			
				}


				private void notifyByPushNotification(UserInfoBean userInfo, String messageStr) 
				{
					String userId = "";
					String userName = "";
					String dateString="";
					SimpleDateFormat dateFormat = null;
					try
					{
						userName = userInfo.getUserName( );
						userId = userInfo.getLoginCode( );

						ArrayList<String> userIdlist = new ArrayList<String>();
						userIdlist.add(userId);

						dateFormat = new SimpleDateFormat("dd/MM/yy hh.mm aa");	
						dateString = dateFormat.format(new Date()).toString();

						if( checkNull( userName ).length( ) == 0 )
						{
							userName = "User";
						}

						String openTarget="R";

						// The single recipient is the login user. The open target "R" and the
						// fixed arguments are passed through unchanged to the push-notification
						// service.
						new PublishPushNotificationEJB().invockPushNotification(messageStr, userName, openTarget,"",userIdlist,"",userId, " " ,userId,0,userInfo); 

					} 
					catch (Exception ae) 
					{
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "Exception in notifyByPushNotification :[" + ae.getMessage() + "]");
					}			
				}

				/**
				 * Looks up the user's MOBILE_NO and sends the message through the SMS component as
				 * a small Root/Detail1 XML document. It returns the component's result, a fixed
				 * error text when there is no number, or "failure" on any exception.
				 */
				public String sendSMS(UserInfoBean userInfo, String messageStr, String formatCode) 
				{
					String smsResult = null;
					String mobileNo = null;

					try
					{
						String loginCode = userInfo.getLoginCode();
						String userName = userInfo.getUserName();

						BaseLogger.log("3", userInfo, null, "loginCode::[ " +loginCode+ " ]\nUser Name::[ " +userName+ " ]");

						DBAccessEJB dbAccess = new DBAccessEJB();
						// The login code is trimmed but its quotes are not doubled in this
						// condition.
						String condition = " CODE = '" + loginCode.trim() + "' ";

						mobileNo = dbAccess.getDBColumnValue( "USERS", "MOBILE_NO" , condition, userInfo.getTransDB() );
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh.mm aa");	
						String dateString = dateFormat.format(new Date()).toString();

						if( checkNull( mobileNo ).length( ) > 0 )
						{
							E12SMSComp smsComp = new E12SMSComp();				
							String xtraParams = "loginCode="+loginCode+"~~loginEmpCode"+loginCode;
							StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\" ?><Root><Header></Header><Errors></Errors>");
							valueXmlString.append("<Detail1 objName = 'user_authenticate'>");

							valueXmlString.append("<CODE><![CDATA[").append(loginCode).append("]]></CODE>");
							valueXmlString.append("<USERNAME><![CDATA[").append(userName).append("]]></USERNAME>");
							valueXmlString.append("<MESSAGE><![CDATA[").append(messageStr).append("]]></MESSAGE>");
							valueXmlString.append("</Detail1>");
							valueXmlString.append("</Root>");

							smsResult = smsComp.sendSMS(valueXmlString.toString(), formatCode, xtraParams, userInfo);
						}
						else
						{	
				     		smsResult = "Error:You do not have a registered mobile number in your profile.";
				    	}
					}  
					catch (Exception ae)
					{
						smsResult = "failure";
						BaseLogger.log("0", null, null, "[getSMS]Exception in ae::[ " +ae.getMessage()+ " ]");   
						ae.printStackTrace();
					}
					return smsResult;
				}


				/**
				 * Writes the column/value map, with JOB_STAT and REMARKS, to the job row. Failures
				 * are only logged.
				 */
				private void updateBckgroundJob( String jobId, String objName, UserInfoBean userInfo, HashMap<String, String> updatedColmnWithValMap )
				{									
					BckgrndProcessEJB bckgrndProcess = new BckgrndProcessEJB();

					try
					{
						String userId = userInfo.getLoginCode();

						bckgrndProcess.updateBackgroundJob( jobId, updatedColmnWithValMap, objName, userId, userInfo );  
					}
					catch( Exception ae )
					{
						ae.printStackTrace();
						BaseLogger.log("0", null, null, "***Exception in updateBckgroundJob :[" + ae.getMessage() + "]"); 
					}				
				}
				

				/**
				 * Returns true when cd succeeds. Any exception is logged and reported as false, so
				 * callers use the result to decide whether to create folders or upload.
				 */
				private boolean changeWorkingDirectory( ChannelSftp channelSftp, String path, UserInfoBean userInfo ) throws IOException
				{
					try
					{
						channelSftp.cd(path);
						BaseLogger.log("2", userInfo, null, "RequestHandlerServlet.changeWorkingDirectory() Path : [" + path + "]");
						return true;
					}
					catch( SftpException s )
					{
						BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.changeWorkingDirectory() SftpException : ["+s+"]");
					}
					catch(Exception e)
					{
						BaseLogger.log("0", userInfo, null, "RequestHandlerServlet.changeWorkingDirectory() Exception : ["+E12GenericUtility.getStackTrace(e)+"]");
					}

					return false;
				}

				/**
				 * Builds the HTML mail body.
				 * @param userName
				 * @param messageStr
				 * @param commonMsgStr
				 * @param dateString
				 * @param reportParams
				 * @return
				 */
				private String getMailBody( String userName, String messageStr, String commonMsgStr, String dateString, String reportParams )
				{									
					StringBuffer mailbody = null;
					try
					{
						String parameter = "";

						reportParams = checkNull( reportParams );

						// The criteria block is added only when the parameters are not blank.
						if( reportParams.length() > 0 )
						{
							parameter = "<span>Criteria:" + "<br/>" + reportParams + "</span>";
						}

						mailbody = new StringBuffer( "<html><head>" );
						mailbody.append( "</head>" );
						mailbody.append( "<body>" );

						mailbody.append( "<p>" ).append( "Dear " + userName + "," ).append( "</p>" );
						mailbody.append( "<p>" ).append( messageStr + " " + dateString + "." ).append( "</p>" );
						mailbody.append( "<p>" ).append( parameter ).append( "</p>" );
						mailbody.append( "<p>" ).append( commonMsgStr ).append( "</p>" );

						mailbody.append( "</body>" );
						mailbody.append( "</html>" );
					}
					catch( Exception e )
					{
						e.printStackTrace();

						BaseLogger.log("0", null, null, "getReportMailBody Exception:: [ " +e.getMessage()+ " ]");
					}

					return mailbody.toString( );
				}

				/**
				 * Methos to send Mail data.
				 */
				private String sendMailData( String mailBody, String mailSubject, UserInfoBean userInfo, String fileURL, String userCode )
				{
					String sendMailResult = "";
					StringBuffer mailInfoXml = null;
					String emailID = "";
					EMail emailObj = null;

					try
					{
						String userId = checkNull( userInfo.getLoginCode( ) ).trim();						
						String transDB = checkNull( userInfo.getTransDB( ) ).trim();

						BaseLogger.log("3", userInfo, null, "transDB::[" +transDB+ "]\nUser id::[" +userId+ "]");
				
						// A non-empty userCode replaces the login code, so the e-mail goes to the
						// user the report was run for.
						if( userCode != null && userCode.length() > 0 )
						{
							userId = userCode;
						}

						BaseLogger.log("3", userInfo, null, "userId Id:::[ " +userId +" ]");						

						if( userId.trim().length() > 0 )
						{
							DBAccessEJB dbAccess = new DBAccessEJB();
							// Quotes in the id are doubled. The e-mail address comes from
							// USERS.EMAIL_ID in the user's transaction database.
							String condition = " CODE = '" + userId.trim().replace( "'", "''" )  + "' ";							

							emailID = dbAccess.getDBColumnValue( "USERS", "EMAIL_ID" , condition, transDB);

							dbAccess = null;
						}

						BaseLogger.log("3", userInfo, null, "Email Id:::[" +emailID+ "]");
						
						if( emailID.trim().length() > 0 ) 
						{
							emailObj = new EMail();

							mailInfoXml = new StringBuffer();
							mailInfoXml.append( "<MAILINFO>" );
							mailInfoXml.append( "<EMAIL_TYPE><![CDATA[page]]></EMAIL_TYPE>" );
							mailInfoXml.append( "<TO_ADD><![CDATA[" ).append( emailID ).append( "]]></TO_ADD>" );
							mailInfoXml.append( "<SUBJECT><![CDATA[" ).append( mailSubject ).append( "]]></SUBJECT>" );

							// With an attachment path the file is passed as XML_DATA_FILE, and the
							// message text is the same in both branches.
							if( fileURL != null )
							{
								mailInfoXml.append( "<MESSAGE><![CDATA[" ).append( mailBody ).append( "]]></MESSAGE>" );
								mailInfoXml.append( "<XML_DATA_FILE><![CDATA[" ).append( fileURL ).append( "]]></XML_DATA_FILE>" );
							}
							else
								{
								mailInfoXml.append( "<MESSAGE><![CDATA[" ).append( mailBody ).append( "]]></MESSAGE>" );
							   }

							mailInfoXml.append( "<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>" );
							mailInfoXml.append( "</MAILINFO>" );

							// The mail is sent as text/html with type "page". The method returns
							// the mailer's result, the no-address text, or "Exception: " followed
							// by the message.
							sendMailResult = emailObj.sendMail( mailInfoXml.toString(), null, userInfo );
						}
						else
						{							
					        sendMailResult = "Error:You do not have a registered email id in your profile.";
						}
					}
					catch( Exception e )
					{
						sendMailResult = "Exception: " + e.getMessage();
						BaseLogger.log("0", null, null, "[sendMail]Exception in e::[ " +e.getMessage()+ " ]");

						e.printStackTrace();
					}
					return sendMailResult;	
				}
}
