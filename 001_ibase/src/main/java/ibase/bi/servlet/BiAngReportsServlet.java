/*
 * Serves BI report requests for a logged-in user: with no "bi" parameter it stores the user's
 * report file names in the session, and with one it opens that report and answers with a JSON
 * description of its arguments. getControllerActions opens the report through a QueryParamBuilder
 * and stores it in the session under "QPARAM" plus a per-editor key. getReportrguments reads the
 * builder back under that same key, so the store must come first. It turns each argument into a
 * JSON descriptor, filling in drill values split by parseArrayList and pop-up help found by
 * getSQLInput in the POPHELP table.
 */
package ibase.bi.servlet;

import ibase.bi.bean.ArgumentBean;
import ibase.bi.bean.BusinessDetailJB;
import ibase.bi.bean.QueryParamBuilder;
import ibase.bi.common.system.config.DBInfo;
import ibase.bi.ejb.session.Argument;
import ibase.bi.ejb.session.GenaralProp;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class BiAngReportsServlet extends HttpServlet {

	/**
	 * Both fields are set once by init from the container's config.
	 */
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	
	/**
	 * Keeps the config and its context in the fields above.
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException { 
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}
	
	

	/**
	 * Sets the request and response encoding, then hands off to doPost so GET and POST follow one
	 * path. Any exception is printed and the response is left as it is.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
		 request.setCharacterEncoding(CommonConstants.ENCODING); 
		 // A provisional content type; processRequest switches it to JSON before it writes a
		 // report's answer.
		 response.setContentType("application/x-www-form-urlencoded; charset=" + CommonConstants.ENCODING);
		 doPost(request, response);
		}catch(Exception e) {e.printStackTrace();}
		
	}

	/**
	 * Repeats the encoding setup so that direct POSTs get it too. Exceptions thrown by
	 * processRequest end here and produce no response body.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		request.setCharacterEncoding(CommonConstants.ENCODING);
		response.setContentType("application/x-www-form-urlencoded; charset=" + CommonConstants.ENCODING);
		try {
			processRequest(request, response);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	
	/**
	 * Checks the session login, then branches on whether a report file name ("bi") was sent. The
	 * listing branch writes nothing to the response. The report branch writes the JSON built by
	 * getControllerActions.
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException,
																		    javax.servlet.ServletException,
																		    BaseException {

		BaseLogger.log("3", null,null, "\n\n***** BiAngReportsServlet *****" + request);
		Random rand = new Random();
		
		QueryParamBuilder userQparam = null;
		
		int baID = 100016;
		String outputType = "ITM BI";
		String drillAcross = "null";
		String common = request.getParameter("common");
		String biname = request.getParameter("bi");
		String fromPage = request.getParameter("fromPage");
		// Falls back to "userbi", one of the four page values getControllerActions acts on, so a
		// request without "fromPage" still opens the report.
		if(fromPage == null || "null".equalsIgnoreCase(fromPage)) fromPage = "userbi";
		String target = request.getParameter("target");
		// The editor id becomes the prefix of the session key under which the report's builder is
		// kept.
		String qCount = request.getParameter("editorId");
		BaseLogger.log("3", null,null, "qCount nothing but editor id " +qCount);
		String owner = request.getParameter("owner");
		String isStatic = request.getParameter("isStatic");
		
		String reportOwner = request.getParameter("reportOwner");
		String isNavigation = request.getParameter("isNavigation");
		BaseLogger.log("3", null,null, "biname: " + biname);
		BaseLogger.log("3", null,null, "target:" + target);
		BaseLogger.log("3", null,null, "isStatic:" + isStatic);
		BaseLogger.log("3", null,null, "reportOwner:" + reportOwner);
		String action = "finish";
		String argCount = request.getParameter("argCount");
		String fromalArgValues = request.getParameter("fromalArgValues");
		String fromalArgNames = request.getParameter("fromalArgNames");
		String arguments = request.getParameter("arguments");
		String drillColname = request.getParameter("drillColname");
		String drillAcross_qCount = request.getParameter("drillAcross_qCount");
		// The single "drill" parameter feeds both drillAcross and drill, so getControllerActions
		// receives the same value for both.
		drillAcross = request.getParameter("drill") ;
		String drill = request.getParameter("drill") ;
		String openIn = request.getParameter("openIn") ;
		// An absent "reportRights" becomes the empty string, never null.
		String reportRights = ( request.getParameter("reportRights") != null ) ? request.getParameter("reportRights") :"";
		String biAngAction = request.getParameter("biAction");
		BaseLogger.log("3", null,null, "drillColname - ["+drillColname+"]");
		
		// getSession creates a session when none exists, so a fresh visitor arrives at the
		// redirect below rather than failing here.
		HttpSession session = request.getSession();
		UserInfoBean userInfo = (UserInfoBean)session.getAttribute("USER_INFO");
		try
        {
			
			System.out.println("arguments :::::::::::::: "+arguments);
			// The return after the redirect makes sure nothing is written to a response that has
			// already been committed.
			if (userInfo == null || (userInfo != null && userInfo.getLoginCode() == null) ) {
				 response.sendRedirect("/ibase/jsp/Login.html");
			        return;
		    }
			
			
			// With no report named, the request only refreshes the session's list of report names.
			if(biname == null)
			{
			try 
			{
					if(userInfo == null && userInfo.getLoginCode() == null)
					{
						 userQparam = new QueryParamBuilder();
					}
					else
					{
						 userQparam = new QueryParamBuilder(userInfo.getLoggerType(), userInfo.getLoginCode());
					}
				    // Fetches the names of the user's own report files and of the common ones.
				    String[] files = userQparam.getUserBI(userInfo.getLoginCode());
					String[] commonFiles = userQparam.getCommonBI();
					int lngth = 0;
					userQparam = null;
					ArrayList usereports = new ArrayList();
					if(files != null)
					{
						lngth = files.length;
						for(int i=0; i<lngth; i++)
						{
							
							usereports.add(files[i]);
							
							if(files[i].indexOf(".xml") != -1)
							{
								int k = files[i].indexOf("EMailBIReport");
							}
						}
					}
					
					// Only the user's own names reach the session, under "userreports". Common
					// names are read but not stored.
					session.setAttribute("userreports", usereports);
					lngth = 0;
					if(commonFiles != null)
					{
						lngth = commonFiles.length;
						for(int i=0; i<lngth; i++)
						{
							commonFiles[i].indexOf(".xml");
						}
					}
					// Ends the listing request without writing a response body.
					return;
			  }catch(Exception e) {e.printStackTrace(); BaseLogger.log("3", null,null,"\n Exception Occured in BiAngReportsServlet donloadFile method " + e);}
			}else{
				// Blank drill values become "" so that later string handling never sees null.
				if(arguments==null)arguments="";
			        String biAction=request.getParameter("biAction");
			        System.out.println("USERBI biAction"+biAction);
				// The key is the editor id joined to the report name cut before ".xml". For
				// example, editorId "3" and bi "sales.xml" give "3sales", so the builder lives
				// under "QPARAM3sales". A name without ".xml" makes substring throw; the outer
				// catch logs it and the response stays empty. Passing "false" for edit means a new
				// builder is always created.
				JSONObject reportArgJsonObj = getControllerActions(fromPage, biname, common, "false",(qCount+biname.substring(0,(biname.indexOf(".xml")))),
						action, fromalArgNames, fromalArgValues, arguments, drill,
						drillColname,target,owner,isStatic,reportOwner,isNavigation,
						biAction, 
						drillAcross, drillAcross_qCount, reportRights, biAngAction, userInfo, session);
				// Switches to JSON just before writing, replacing the form content type set
				// earlier.
				response.setContentType("application/json; charset=" + CommonConstants.ENCODING);
				OutputStream responseWriter = response.getOutputStream();
				responseWriter.write(reportArgJsonObj.toString().getBytes());
				responseWriter.flush();
				responseWriter.close();
			}
        }catch(Exception e){e.printStackTrace(); BaseLogger.log("3", null,null,"\n  inside BiAngReportsServlet Exception " + e);}
	}
	
	/**
	 * Only acts when fromPage is "userbi", "drafts", "newUserBi" or "sharedUserBi"; any other
	 * value returns an empty JSON object. It opens the report on a session-held builder and logs
	 * an OPENBIREPORT event. It applies the static and navigation flags, registers drill-across on
	 * the source report, then adds the argument JSON with qCount, output type, sender addresses
	 * and the user info. Any failure is logged and whatever JSON has been built so far is
	 * returned.
	 */
	public JSONObject getControllerActions(String fromPage, String biname,
			String common, String edit, String qCount, String action, String fromalArgNames,
			String fromalArgValues, String arguments, String drill, String drillColname, String target,
			String owner, String isStatic,String reportOwner,String isNavigation,
			String biAction, 
			String drillAcross,String drillAcross_qCount, String reportRights, String biAngAction, UserInfoBean userInfo, HttpSession session) {

		BaseLogger.log("3", null,null, "\n\n**** Controller2122323 ****");
		String baIDStr = null;
		int baID = 0;
		String baName = null;
		QueryParamBuilder qParam = null;
		ArrayList argumentValues = null;
		String profileID = userInfo.getProfileId();
		String user = userInfo.getLoginCode();
		String reportName = null;
		Date startTime = new Date();
		ArrayList argumentList = null;
		reportName = biname;
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		GenaralProp genaralProp = null;
		JSONObject reportArgJson = new JSONObject();
		BaseLogger.log("3", null, null, "\n\n**** Controller2122323 before****");
		if (fromPage != null && (fromPage.equals("userbi") || fromPage.equals("drafts") || fromPage.equals("newUserBi") || fromPage.equals("sharedUserBi")) )
		{
			try {
				// Edit mode reuses the builder already stored under this key. processRequest
				// always passes "false", so from there a new builder is built.
				if (edit.equals("true")) {
					qParam = (QueryParamBuilder) session.getAttribute("QPARAM" + qCount);
				} else {
					if(userInfo == null && userInfo.getLoginCode() == null)
					{
						BaseLogger.log("3", userInfo, null, "New QueryParamBuilder Created else");
						qParam = new QueryParamBuilder();
					}
					else
					{
						BaseLogger.log("3", userInfo, null, "New QueryParamBuilder Created if");
						qParam = new QueryParamBuilder(userInfo.getLoggerType(), userInfo.getLoginCode());
					}
					BaseLogger.log("3", userInfo, null, "New QueryParamBuilder Created "+qParam);
				}

				// Must run before getReportrguments, which finds the builder only through this
				// session key.
				session.setAttribute("QPARAM" + qCount, qParam);
				BaseLogger.log("3", null,null, "\n\n**** qCount ****" + qCount);
				BaseLogger.log("3", null,null, "\n\n**** qParam ****" + qParam);
				QueryParamBuilder beanObj = (QueryParamBuilder) session.getAttribute("QPARAM" + qCount);
				
				BaseLogger.log("3", null,null, "\n\n**** beanObj ****" + beanObj);
				String savedMode = common;
				 
				BaseLogger.log("3", userInfo, null, "savedMode :"+savedMode+" fromPage "+fromPage);
				// New or shared reports, and requests with common=true, are opened with a null
				// owner.
				if (fromPage.equals("newUserBi")||fromPage.equals("sharedUserBi")|| (savedMode != null && savedMode.equals("true")) ) {
					BaseLogger.log("3", userInfo, null, "savedMode if:");
					if(userInfo != null){
					// The event id is a random fraction followed by the report name, for example
					// "0.73...sales.xml". Unlike the other branches, this one passes "Exception"
					// as the last argument.
					userEventLogEJB.setEventLog(userInfo.getLoginCode(), reportName,
							userInfo.getSesstionId(), userInfo.getLoginCode(),
							"OPENBIREPORT", action, startTime, new Date(), "ArgumentList:["
					+ argumentValues + "]",
							Math.random() + reportName, "Success", "A", "Exception");
					}
					qParam.openBI(user, null, reportName, profileID, null);
				} else {
					
					// Otherwise the owner is chosen in this order: reportOwner, then owner, then
					// the user itself. In each case the literal text "null" counts as absent.
					if((reportOwner != null) && !(reportOwner.equalsIgnoreCase("null"))){
					 if(userInfo != null){
				          userEventLogEJB.setEventLog(userInfo.getLoginCode(), reportName,
									userInfo.getSesstionId(), userInfo.getLoginCode(),
									"OPENBIREPORT", action, startTime, new Date(), "ArgumentList:["
							+ argumentValues + "]",
									Math.random() + reportName, "Success", "A", "");
						}
						qParam.openBI(user, reportOwner, reportName, profileID, null);	
					}else if((owner != null) && !(owner.equalsIgnoreCase("null"))){
						
						if(userInfo != null){
					          userEventLogEJB.setEventLog(userInfo.getLoginCode(), reportName,
										userInfo.getSesstionId(), userInfo.getLoginCode(),
										"OPENBIREPORT", action, startTime, new Date(), "ArgumentList:["
								+ argumentValues + "]",
										Math.random() + reportName, "Success", "A", "");
							}
							qParam.openBI(user, owner, reportName, profileID, null);
						
					}else{
						
						if(userInfo != null){
					          userEventLogEJB.setEventLog(userInfo.getLoginCode(), reportName,
										userInfo.getSesstionId(), userInfo.getLoginCode(),
										"OPENBIREPORT", action, startTime, new Date(), "ArgumentList:["
								+ argumentValues + "]",
										Math.random() + reportName, "Success", "A", "");
							}

						BaseLogger.log("3", userInfo, null, "user ------:"+user+":");
						BaseLogger.log("3", userInfo, null, "reportName ---- :"+reportName+":");
						BaseLogger.log("3", userInfo, null, "profileID ---- :"+profileID+":");
						qParam.openBI(user, user, reportName, profileID, null);	
					}
				}

				// Read only after openBI so that it belongs to the report just opened.
				argumentList = qParam.getArgumentList();
				BaseLogger.log("3", userInfo, null, "isStatic XXXXXX"+isStatic );
				genaralProp = qParam.getBIProperties();
				String outputType = genaralProp.getOutputType();
                BaseLogger.log("3", userInfo, null, "outPutType XXXXXX"+outputType );
				// Either flag forces the target to "dashboard"; without them the request's target
				// is kept.
				if (isStatic != null && isStatic.equalsIgnoreCase("true")) {
					target = "dashboard";
					genaralProp.setIsStatic("true");
				}
				if (isNavigation != null && isNavigation.equalsIgnoreCase("true")) {
					target = "dashboard";
					genaralProp.setIsNavigation("true");
                }
				genaralProp.setTarget(target);
				// Writes the modified properties back so that the builder carries the target and
				// flags.
				qParam.setBIProperties(genaralProp);
				String editMode = genaralProp.getEditMode();
				BaseLogger.log("3", userInfo, null, "drillColname::: " +  drillColname +"reportName" + reportName +"arguments :"+ arguments);

				// Drill across: register this report on the source report's builder
				if(drillAcross!=null && !drillAcross.equals("null") )
				{  
				
					System.out.println("drillAcross 1");
				 	// Needs the source editor's key. If that key is missing, or no builder is
				 	// stored under it, drill-across registration is skipped silently.
				 	if(drillAcross_qCount != null)
					{
					    QueryParamBuilder drill_qParam = (QueryParamBuilder) session.getAttribute("QPARAM"+drillAcross_qCount.trim());
					    if(drill_qParam != null)
					    {
					        // Records on the source report's builder which column leads to this
					        // report.
					        drill_qParam.updateDrillAcrossMap(drillColname,reportName);
					    }
				 	}
				}

				// Reports with an argument list get full descriptors. The else branch sends an
				// empty "reportArg" array with the same other keys.
				if (argumentList != null  && !argumentList.equals("null") ) {
					
					System.out.println("drillAcross 2");
                    
					BaseLogger.log("3", userInfo, null,"TesT result argumrnts argumentList ................"+argumentList );
					qParam.setArgumentList(argumentList);
					if(arguments == null)arguments="";
					// Formal names and values default to "" so that parseArrayList, which cannot
					// take null, gets a string.
					fromalArgValues = (fromalArgValues != null) ? fromalArgValues:"";
					fromalArgNames = (fromalArgNames != null) ? fromalArgNames : "";
					reportArgJson = getReportrguments(fromPage, qCount, isStatic, isNavigation, editMode,
							reportRights, drillColname, biAngAction,drill,
							fromalArgNames, fromalArgValues, arguments, session);
					reportArgJson.put("qCount", qCount);
					reportArgJson.put("outputType", outputType);
					reportArgJson.put("fromMailIds", CommonConstants.FROM_EMAILIDS);

					BaseLogger.log("3", userInfo, null, "qCountSession in BiAngReportsServlet :::::"+ qCount);
				} else {
					System.out.println("Inside final else 1 "+qCount);
					
					reportArgJson.put("reportArg", new JSONArray());
					reportArgJson.put("qCount", qCount);
					reportArgJson.put("outputType", outputType);
					reportArgJson.put("fromMailIds", CommonConstants.FROM_EMAILIDS);
					
				}

				// The bean's string form is parsed as XML and attached as a JSON object under
				// "userInfo".
				String userInfoString = userInfo.toString();
				JSONObject userInfoObject = XML.toJSONObject(userInfoString);
				BaseLogger.log("3", null, null, userInfoObject);
				reportArgJson.put("userInfo", userInfoObject);
				
				BaseLogger.log("3", null, null, "BiAngReportsServlet getControllerActions reportArgJson "+reportArgJson );

			}catch(Exception e){ e.printStackTrace(); BaseLogger.log("3", null, null, "\n Exception Occured in BiAngReportsServlet getControllerActions method " + e);}
		}
		
		return reportArgJson;
	}
	
	
	/**
	 * Reads the builder stored by getControllerActions. For "Indrill" requests it resolves each
	 * argument from the drill columns, or else from the formal argument at the same position. If
	 * every argument resolves, the values are applied and all arguments are described; otherwise
	 * only the unresolved ones are. Each described argument gets a JSON object with type, default
	 * value and pop-up help details. The report's columns and SQL are added as well. On any
	 * failure "reportArg" becomes an empty string instead of an array.
	 */
	public JSONObject getReportrguments(String fromPage, String qCount, 
			String isStatic, String isNavigation, String editMode, String reportRights, 
			String drillColname, String biAngAction,String drill,String fromalArgNames, String fromalArgValues, String arguments, HttpSession session) throws ITMException, Exception{

		BaseLogger.log("3", null, null, "\n\n\t\t ***BuildArguments***");

		UserInfoBean userInfo = (UserInfoBean)session.getAttribute("USER_INFO");
		String reportFileName;
		ArrayList argumentList;
		String argValue = null;
		String colDataType = null;
		String userCode = null;
		ArrayList reqArgumentList = new ArrayList();
		JSONArray reqArgumentJsArray = new JSONArray();
		ArrayList drillColNameList = null;
		ArrayList drillColValueList = null;
		ArrayList formalArgValueList = null;
		ArrayList fromalArgNameList = null;
		JSONObject reportArgs = new JSONObject();
		JSONObject reqArgumentValue = new JSONObject();
		E12GenericUtility genericUtility = new E12GenericUtility();
		// Both formats are copied onto every argument descriptor as "appl_date" and "db_date".
		String sourceDateFormat = genericUtility.getApplDateFormat();
		String targetDateFormat = genericUtility.getDBDateFormat();
		BaseLogger.log("3", userInfo, null,"qCount"+qCount);
		QueryParamBuilder qParam = (QueryParamBuilder)session.getAttribute("QPARAM" + qCount);
		try {

			userCode = userInfo.getLoginCode();
			int baId = qParam.getBAID();
			BusinessDetailJB businessDetailJB = new BusinessDetailJB();
			businessDetailJB.getUsrLevForBAID(baId, userCode);
			// The report file name doubles as the POPHELP module name and as the module for the
			// pop-up list.
			String modName = reportFileName = qParam.getBIProperties().getBiFileName();
			BaseLogger.log("3", userInfo, null, "from page :"+fromPage);
			argumentList = qParam.getArgumentList();
			BaseLogger.log("3", userInfo, null, " before argumentList :"+argumentList);

			if (fromPage != null && (fromPage.equals("userbi") || fromPage.equals("drafts") || fromPage.equals("newUserBi") || fromPage.equals("sharedUserBi")) ) {

				BaseLogger.log("3", userInfo, null, "Refresh : "+qParam.getBIProperties().getRefresh());
				qParam.getBIProperties().getRefresh();
				int argCount = 0;
				BaseLogger.log("3", userInfo, null,"drill :::: "+drill);
				// Only "Indrill" requests try to pre-fill arguments; every other request describes
				// all arguments.
				if(drill!=null && drill.equals("Indrill") )
				{
					if(drillColname != null){
						// Names and values are matched by position. For example, drillColname
						// "a:REGION~b:ZONE" with arguments "a:North~b:South" gives names [REGION,
						// ZONE] and values [North, South].
						drillColNameList = parseArrayList(drillColname);
						drillColValueList = parseArrayList(arguments);
						fromalArgNameList = parseArrayList(fromalArgNames);
						formalArgValueList = parseArrayList(fromalArgValues);
						BaseLogger.log("3", userInfo, null,"fromalArgNameList :"+fromalArgNameList);
						BaseLogger.log("3", userInfo, null,"formalArgValueList :"+formalArgValueList);
						BaseLogger.log("3", userInfo, null,"drillColNameList :"+drillColNameList);
						BaseLogger.log("3", userInfo, null,"drillColValueList :"+drillColValueList);
					}
					
						argCount = argumentList.size();
						BaseLogger.log("3", userInfo, null,"argCount :"+argCount);
						Argument argument = null;
						ArrayList argValueList = null;
						String argVal = null;
						StringBuffer argValueBuff = null;
						String tempArgValue = null;
						int argValueCount = 0;
						for (int i = 0; i < argCount; i++) {
							argument = (Argument) argumentList.get(i);
							BaseLogger.log("3", userInfo, null,"argValueList :"+argValueList);
							BaseLogger.log("3", userInfo, null,"arg col name :"+argument.getLogColName());
							BaseLogger.log("3", userInfo, null,"arg col id :"+argument.getArgId());
							// A drill column match wins. Next comes a formal argument whose name
							// at the same index equals this argument's log column name, ignoring
							// case. Anything left over is added to the list the user must fill.
							if(drillColNameList.contains(argument.getLogColName()))
							{
								argValueList = argument.getArgValue();
								BaseLogger.log("3", userInfo, null,"argValueList :"+argValueList);
								argValueBuff = new StringBuffer();
								for (argValueCount = 0; argValueCount < argValueList
										.size(); argValueCount++) {
									tempArgValue = (String) argValueList.get(argValueCount);
									argValueBuff.append(tempArgValue + ",");
								}
								
								argVal = argValueBuff.deleteCharAt(argValueBuff.length() - 1).toString();
								// Uses the matched name's position to pick the value. In the
								// example above, an argument on ZONE sits at index 1 and gets
								// "South".
								int drillValueIndex = drillColNameList.indexOf(argument.getLogColName());
								BaseLogger.log("3", userInfo, null,"arg drillValueIndex :"+drillValueIndex);
								BaseLogger.log("3", userInfo, null,"arg drillColValueList:"+drillColValueList);
								BaseLogger.log("3", userInfo, null,"arg value:"+argument.getArgId()+" :: "+drillColValueList.get(drillValueIndex));
								reqArgumentValue.put(argument.getArgId(), drillColValueList.get(drillValueIndex));												
							}
							else if(fromalArgNameList != null && fromalArgNameList.size() > 0 && i <= fromalArgNameList.size()-1 && fromalArgNameList.get(i).toString().equalsIgnoreCase(argument.getLogColName())){
								BaseLogger.log("3", userInfo, null,"arg value:"+argument.getArgId()+" :: "+formalArgValueList.get(i));
								reqArgumentValue.put(argument.getArgId(), formalArgValueList.get(i));
							}							
							else{
								BaseLogger.log("3", userInfo, null,"Adding argument to  reqArgumentList:");
								reqArgumentList.add(argument);
							}
						}

						// Resolved values are written into the arguments only when nothing is left
						// for the user. In that case optString supplies "" for any id missing from
						// reqArgumentValue. If some argument is still open, only the open ones are
						// described and the resolved values are not applied.
						if(reqArgumentList.size()==0){
// every argument was resolved from the drill values, so apply them to the argument list
							for (int i = 0; i < argCount; i++) {
								argument = (Argument) argumentList.get(i);
								BaseLogger.log("3", null, null, "Arg Id : "+argument.getArgId());
								BaseLogger.log("3", null, null, "Arg Value : "+reqArgumentValue.optString(argument.getArgId()));
								argument.setArgValue(reqArgumentValue.optString(argument.getArgId()));
							}
							// Stores the filled arguments back on the session builder so that the
							// report runs with them.
							qParam.setArgumentList(argumentList);
							BaseLogger.log("3", null, null,"After Arguments set on QueryParmBuilder");
							reqArgumentList = argumentList;
						}//if reqArgumentList is empty ends here
				}// if drill is Indrill
				else
				{
					BaseLogger.log("3", userInfo, null, "Assiging argument in first to  reqArgumentList:");
					// Non-drill requests describe every argument of the report.
					reqArgumentList = argumentList;
				}
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "Assiging argument in second to  reqArgumentList:");
				reqArgumentList = argumentList;
			}

			// The pop-up list names the columns that get pop-up selection. It is sent to the
			// client and checked for each argument below.
			ArgumentBean argumentBean = new ArgumentBean(qParam.getBAName());
			System.out.println("get popuplist for mod name " + modName);
			ArrayList popUpList = argumentBean.getPopUpList(reqArgumentList, modName);
			BaseLogger.log("3", userInfo, null, "popUpList :"+popUpList);
			reportArgs.put("popUpList", popUpList);
			BaseLogger.log("3", userInfo, null, "popUpList :"+popUpList);

			reportFileName = qParam.getBIProperties().getBiFileName();
			if (reportFileName == null || reportFileName.equalsIgnoreCase("null")) {
				reportFileName = "New Report";
			}

			Argument argument = null;
			JSONObject argJsonObj = null;
			String disPattern = null;
			String colName = "";
			String _colDataType = "";
			int pos = 0;
			String defaultdisPattern = "";
			int argValueCount = 0;
			String tempArgValue = null;
			StringBuffer argValueBuff = null;

			ArrayList fieldNamesList = null;
			String fieldName = null;

			int argCount = reqArgumentList.size();
			for (int i = 0; i < argCount; i++) {
				fieldNamesList = new ArrayList();
				// Takes the field name at the same position as the argument, or a single space
				// when the builder has none. A space never contains "DATE".
				fieldNamesList = qParam.getFieldName();

				if (!(fieldNamesList.isEmpty())) {
					fieldName = (String) fieldNamesList.get(i);
				} else {
					fieldName = " ";
				}

				argument = (Argument) reqArgumentList.get(i);
				// Builds the object from the Argument bean's getters, so it starts with the bean's
				// properties; the keys put below are added to it or override them.
				argJsonObj = new JSONObject(argument);

				BaseLogger.log("3", userInfo, null,"Adding qCount to JSONObject ");
				disPattern = null;
				colName = argument.getColName();
				String colID = argument.getArgId();

				BaseLogger.log("3", userInfo, null,"colName :::" + colName);

				// Reduces the column expression to a bare column name. For example, "WHERE
				// S.SITE_CODE" becomes "S.SITE_CODE" and then "SITE_CODE", and "T.REGION" becomes
				// "REGION". The dot checks look at the original expression, while the cuts apply
				// to the text already trimmed.
				if (colName.contains("WHERE")) {
					pos = colName.indexOf("WHERE");
					colName = colName.substring(pos + 5).trim();
					if (argument.getColName().contains(".")) {
						pos = colName.lastIndexOf(".");
						colName = colName.substring(pos + 1).trim();
					}
				} else if (argument.getColName().contains(".")) {
					pos = colName.lastIndexOf(".");
					colName = colName.substring(pos + 1).trim();

				}else if (colName.contains("AND")) {
					pos = colName.indexOf("AND");
					colName = colName.substring(pos + 3).trim();
				} else if (argument.getColName().contains("OR")) {
					pos = colName.indexOf("OR");
					colName = colName.substring(pos + 2).trim();
				}
				if (colName.contains("__")) {
					colName = colName.trim();
				}
				
				// The type code starts at "1" and becomes "4" when the argument looks date-like.
				colDataType = argument.getDataType();
				_colDataType = "1";
				BaseLogger.log("3", userInfo, null,"colDataType :"+colDataType);

				
				argument.getArgName().equalsIgnoreCase("And");
				argValue = null;
				ArrayList argValueList = argument.getArgValue();
				// Joins the stored values with commas, for example [A, B] into "A,B"; no values
				// leave argValue as "".
				if (argValueList != null && !argValueList.isEmpty()) {
					argValueBuff = new StringBuffer();
					for (argValueCount = 0; argValueCount < argValueList.size(); argValueCount++) {
						tempArgValue = (String) argValueList.get(argValueCount);
						argValueBuff.append(tempArgValue + ",");
					}
					argValue = argValueBuff.deleteCharAt(argValueBuff.length() - 1).toString();
				}
				argValue = (argValue!=null)?argValue:"";
				
				// An argument counts as date-like when its type is Date or Timestamp, when its
				// display pattern contains "dd", "yy" or "MM", or when its field name contains
				// "DATE". Such an argument's argValue becomes today's date in that pattern.
				if (colDataType.equalsIgnoreCase("Date") || colDataType.equalsIgnoreCase("Timestamp")
						|| (argument.getDisplayPattern() != null && (argument.getDisplayPattern().indexOf("dd") != -1 || argument.getDisplayPattern().indexOf("yy") != -1 || argument.getDisplayPattern().indexOf("MM") != -1))
						|| fieldName.contains("DATE")) {
					_colDataType = "4";
					defaultdisPattern = CommonConstants.DISPLAY_DATE_PATTERN;
					if (argument.getDisplayPattern() != null && !argument.getDisplayPattern().equalsIgnoreCase("null")) {
						defaultdisPattern = argument.getDisplayPattern();
					}
					Calendar calendar = Calendar.getInstance();
					// A display pattern that SimpleDateFormat cannot parse throws, sending the
					// whole method into its catch.
					SimpleDateFormat dateFormat = new SimpleDateFormat(defaultdisPattern);
					argValue = dateFormat.format(calendar.getTime());
				}
				// Pop-up columns take the data-sensitive lookup. Date-like ones instead get an
				// upper-cased pattern with "MMM" turned into "MON". For example, "dd-MMM-yyyy"
				// becomes "DD-MMM-YYYY" and then "DD-MON-YYYY", and "DD-MON-YYYY" is used when the
				// argument has no pattern.
				if (popUpList!= null && popUpList.contains(colName)) {
					String dataSensitiveParameters = argumentBean.getDataSensitiveParameters(colName);
					BaseLogger.log("3", userInfo, null,"dataSensitiveParameters :"+dataSensitiveParameters);
					argumentBean.getWindowSize(colName);
				} else if (colDataType.equalsIgnoreCase("Date") || colDataType.equalsIgnoreCase("Timestamp") || (argument.getDisplayPattern()!=null && (argument.getDisplayPattern().indexOf("dd")!=-1 || argument.getDisplayPattern().indexOf("yy")!=-1 || argument.getDisplayPattern().indexOf("MM")!=-1)) || fieldName.contains("DATE") ) {
					_colDataType = "4";
					disPattern = "DD-MON-YYYY";
					if (argument.getDisplayPattern() != null && !argument.getDisplayPattern().equalsIgnoreCase("null")) {
						disPattern = argument.getDisplayPattern().toUpperCase();
						if (disPattern.indexOf("MMM") != -1) {
							
							StringBuffer strBuf = new StringBuffer(disPattern);
							strBuf.replace(disPattern.indexOf("MMM"),disPattern.indexOf("MMM") + 3, "MON");
							disPattern = strBuf.toString();
							
						} 
					}
					BaseLogger.log("3", userInfo, null,"disPattern >>>" + disPattern);						
				} 
				
				
				// Runs one POPHELP lookup, with its own database connection, for each argument
				// described.
				JSONObject pophelpData = getSQLInput(colName, modName);
				String keyString = null;
				String isPophelp = null;
				String multiOpt="";
				String helpOption="";
				String modNameUpdated="";

				// When no POPHELP row matched, each of these is "" because optString returns an
				// empty string for a missing key.
				keyString = pophelpData.optString("SQL_INPUT");
				isPophelp = pophelpData.optString("isPophelp");
				multiOpt = pophelpData.optString("MULTI_OPT");
				helpOption = pophelpData.optString("HELP_OPTION");
				modNameUpdated = pophelpData.optString("MOD_NAME_UPDATED");
				// The default sent to the client is the first stored value only, not the
				// comma-joined list.
				String argval = (argValueList != null && !argValueList.isEmpty()) ? (String)argValueList.get(0) : "";
				System.out.println("COLUMN NAME "+colName+" popUpList "+popUpList+" keyString "+keyString +" isPophelp "+isPophelp +" argument.getArgValue() "+argument.getArgValue()+" ::: "+argval+"  modNameUpdated "+modNameUpdated );
				argJsonObj.put("col_id", argument.getArgId());
				argJsonObj.put("col_descr", argument.getArgName());
				argJsonObj.put("is_pophelp", (isPophelp!=null)?isPophelp:false);
				argJsonObj.put("default_value", argval);
				argJsonObj.put("col_name", colName);
				argJsonObj.put("type", _colDataType);
				argJsonObj.put("show_ontitle", "0");
				// Every argument is sent as mandatory and not shown on the title.
				argJsonObj.put("mandatory", "Y"); 
				argJsonObj.put("mod_name",modNameUpdated);
				
				argJsonObj.put("field_name", colName);					
				argJsonObj.put("key_string", (keyString!=null)?keyString:"dummy");
				argJsonObj.put("multi_opt", multiOpt!=null?multiOpt:"");
				argJsonObj.put("help_option", helpOption!=null?helpOption:"");
				argJsonObj.put("appl_date", sourceDateFormat);
				argJsonObj.put("db_date", targetDateFormat);
				
				reqArgumentJsArray.put(argJsonObj);
				
				
			}
			// The descriptors go out together with the builder's column array and its SQL text.
			reportArgs.put("reportArg", reqArgumentJsArray);
			JSONArray columnsArray = qParam.getColumnsArray();
			reportArgs.put("columnList", columnsArray);
			
			String reportSql = qParam.getSql();
			reportArgs.put("reportSql", reportSql);			
		}  catch (Exception ex) {
			// Keys put before the failure, such as "popUpList", stay in the result next to the
			// empty "reportArg".
			reportArgs.put("reportArg", "");
			ex.printStackTrace();
			BaseLogger.log("3", userInfo, null, "Exception occured in getReportrguments method  >>>" + ex);
		}
		 finally {
			// Only logs; the builder stays in the session under its key.
			try{
				BaseLogger.log("3", userInfo, null, "removing qparam in BIAngreportServlet");
			}catch(Exception e){
				BaseLogger.log("3", userInfo, null, "Exception occured while removing qParam  >>>" + e);
				e.printStackTrace();
			}
		}
		System.out.println("inside reportArgs "+reportArgs);
		return reportArgs;
	}
	
	
	/**
     * To get pophelp colums from pophelp
     *
     * @param fieldName
     * @param modName
     */
	public JSONObject getSQLInput(String fieldName, String modName)
        throws SQLException, ITMException,JSONException {
		// Finds the pop-up help row for a field, first in the report's own module and then in
		// module "BI". The field name is stripped of single quotes first, so "'SITE_CODE'" is
		// looked up as "SITE_CODE". A matched row gives isPophelp, SQL_INPUT, MULTI_OPT,
		// HELP_OPTION and MOD_NAME_UPDATED; with no match the object is empty. SQL errors are
		// wrapped in ITMException, and the connection is closed in the finally block.
		System.out.println("In getSQLInput "+fieldName+" modName "+modName);
        Connection con = null;
        PreparedStatement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet mResultSet = null;
        ResultSet rs = null;
        String objName = "";
        Boolean isPophelp = false;
        JSONObject pophelpData = new JSONObject();
        try
        {	
        	ConnDriver conDriver = new ConnDriver();
        	try{
        		// A connection failure is only printed here, which leaves con null.
        		con = conDriver.getConnectDB(DBInfo.getDataProfileName("DriverBI"));
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	conDriver = null;
        	System.out.println("fieldName before if "+fieldName.contains("'"));
        	if(fieldName.contains("'") ){   
        		System.out.println("fieldName inside if "+fieldName);
        	  	fieldName = fieldName.replace("'","");
		    }
        	System.out.println("fieldName outside if "+fieldName);
            String sql = "SELECT FIELD_NAME,SQL_INPUT ,MULTI_OPT,HELP_OPTION ,MOD_NAME FROM POPHELP WHERE MOD_NAME= ? AND FIELD_NAME= ?";

            stmt = con.prepareStatement(sql);
            stmt.setString(1, modName);
            stmt.setString(2, fieldName);
            mResultSet = stmt.executeQuery();

            String sqlInput = "";
            String multiOpt = "";
            String helpOption = "";
            String modNameUpdated="";


            // Only the first matching row is used when several share the module and field name.
            if(mResultSet.next())
            {
                isPophelp = true;
                sqlInput = mResultSet.getString(2);
                multiOpt = mResultSet.getString(3);
                helpOption = mResultSet.getString(4);
                modNameUpdated = mResultSet.getString(5);
                pophelpData.put("isPophelp", isPophelp);
                pophelpData.put("SQL_INPUT", sqlInput);
                pophelpData.put("MULTI_OPT", multiOpt);
                pophelpData.put("HELP_OPTION", helpOption);
                pophelpData.put("MOD_NAME_UPDATED", modNameUpdated);
            }
            
            // Closes the first query before stmt and mResultSet are reused for the fallback. The
            // finally block closes whatever is still open.
            if (mResultSet != null) {
                mResultSet.close();
                mResultSet = null;
            }

            if (stmt != null) {
                stmt.close();
                stmt = null;
            }

            // fall back to the "BI" module when the report's module has no pophelp
            if(!isPophelp) {
                // Retries the same field under module "BI"; a hit there also reports that module
                // through MOD_NAME_UPDATED.
                stmt = con.prepareStatement(sql);
                stmt.setString(1, "BI");
                stmt.setString(2, fieldName);
                mResultSet = stmt.executeQuery();
                if(mResultSet.next())
                {
                    isPophelp = true;
                    sqlInput = mResultSet.getString(2);
                    multiOpt = mResultSet.getString(3);
                    helpOption = mResultSet.getString(4);
                    modNameUpdated = mResultSet.getString(5);
                    
                    pophelpData.put("isPophelp", isPophelp);
                    pophelpData.put("SQL_INPUT", sqlInput);
                    pophelpData.put("MULTI_OPT", multiOpt);
                    pophelpData.put("HELP_OPTION", helpOption);
                    pophelpData.put("MOD_NAME_UPDATED", modNameUpdated);
                }
            }
            if (mResultSet != null) {
                mResultSet.close();
                mResultSet = null;
            }

            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        }
        catch (SQLException e) {
        	e.printStackTrace();
            throw new ITMException(e);
        }
        
        
        
        finally {
            if (mResultSet != null) {
                mResultSet.close();
                mResultSet = null;
            }

            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            if (con != null) {
                con.close();
                con = null;
            }
        }
        BaseLogger.log("2", null,null, "getSQLInput::::::::::::::::::::::::::");
        return pophelpData;
		
	}
	
	/**
	 * Splits a "~"-separated string into a list. Each token that contains ":" keeps only the text
	 * after its last colon, with every "&nbsp;" turned into a space and the result trimmed. For
	 * example, "A:x&nbsp;y~B:z" gives ["x y", "z"]. Empty tokens are dropped by StringTokenizer. A
	 * string without "~" comes back as a one-element list unchanged, colon included. A null string
	 * throws.
	 */
	public ArrayList parseArrayList(String fullStr) {
		String str = null;
		StringBuffer sb = null;
		ArrayList ret = null;
		if (fullStr.indexOf("~") != -1) {
			StringTokenizer tokenizer = new StringTokenizer(fullStr, "~");
			ret = new ArrayList();
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				str = tokenizer.nextToken();

				if (str.indexOf(":") != -1) {
					str = str.substring(str.lastIndexOf(":") + 1);
					// Trims after each replacement, so leading or trailing "&nbsp;" vanish
					// entirely.
					while (str.indexOf("&nbsp;") != -1) {
						sb = new StringBuffer(str);
						str = sb.replace(str.indexOf("&nbsp;"),
								str.indexOf("&nbsp;") + 6, " ").toString().trim();
					}
				}

				ret.add(str);
			}
		} else {
			ret = new ArrayList();
			ret.add(fullStr);
		}
		return ret;
	}
}
