/*
 * Handles two report actions chosen by the objAction parameter, both working on a
 * QueryParamBuilder kept in the HTTP session under "QPARAM" plus the qCount parameter.
 * setProperties copies page layout, output type or title values from the request into that
 * builder's properties and replies with a small JSON success object. collectPropeties applies
 * column styling, drill, grouping and drag edits to the same builder, runs the report, and either
 * prints the result straight out or splits it into a group part and a table part, writes these to
 * temp files and streams the table file back. The client must send the same qCount to both
 * actions, and the output type that collectPropeties acts on is the one setProperties stored last.
 * Errors are caught and logged, so a failed request gets an empty or partly written response
 * rather than an error status.
 */
package ibase.bi.servlet;

import ibase.bi.bean.BusinessDetailJB;
import ibase.bi.bean.QueryParamBuilder;
import ibase.bi.ejb.session.Argument;
import ibase.bi.ejb.session.Column;
import ibase.bi.ejb.session.GenaralProp;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.json.JSONObject;

public class BiAngDwnldReportServlet extends HttpServlet {	
	/**
	 * Assigned in init from the container's config; the request handlers below do not read it.
	 */
	ServletContext servletContext	= null;	
	ServletConfig	servletConfig	= null;
	static HttpSession session 		= null;
	/**
	 * Description : 			Initializes the servlet
	 * @param config			property required to initialize servlet
	 * @return void
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException {
		// Stores the config and derives the servlet context from it; no other start-up work is
		// done.
		servletConfig  = config;
		servletContext = servletConfig.getServletContext();
	}

	/**
	 * Description : 			Process the HTTP Get request
	 * @param req				ServletRequest object that contains the request the client has made of the servlet.
	 * @param res				ServletResponse object that contains the response the servlet sends to the client.
	 * @return void
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		// A GET is handled exactly like a POST, after the same encoding and content type are
		// applied.
		try {
			// Creates a session if the client has none yet, so the session lookups in the handlers
			// below always get a session object.
			req.getSession();
			req.setCharacterEncoding(CommonConstants.ENCODING);
			// Only a default; each branch below sets its own content type before writing a body.
			res.setContentType("application/x-www-form-urlencoded; charset="+CommonConstants.ENCODING);
			this.doPost(req, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Description : 			Process the HTTP Post request
	 * @param request			ServletRequest object that contains the request the client has made of the servlet.
	 * @param response			ServletResponse object that contains the response the servlet sends to the client.
	 * @return void
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		// The encoding has to be set before the first getParameter call, or the container may
		// decode parameters with its own default charset.
		request.setCharacterEncoding(CommonConstants.ENCODING);
		response.setContentType("application/x-www-form-urlencoded; charset="+CommonConstants.ENCODING);
		try {
			processRequest(request, response);
		} catch (Exception e) {
			// Exceptions from processRequest are not rethrown, so the client only receives
			// whatever had been written before the failure.
			e.getMessage();
		}
	}

	/**
	 * Description : 			Process the HTTP request
	 * @param request			ServletRequest object that contains the request the client has made of the servlet.
	 * @param response			ServletResponse object that contains the response the servlet sends to the client.
	 * @throws ServletException	if request for the GET could not be handled
	 * @throws IOException		if an input or output error is detected when the servlet handles the GET request
	 * @throws BaseException	if an application specific error occurs
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException,BaseException {

		BaseLogger.log("3",null, null,"\n\n*****BiAngDwnldReportServlet *****");
		// Both actions are matched without regard to case. Any other value, or no value at all,
		// leaves the response body empty.
		String	objAction	=	request.getParameter("objAction");
		if("setProperties".equalsIgnoreCase(objAction)) {
			setPropoerties(request,response);
		}
		if("collectPropeties".equalsIgnoreCase(objAction)) {
			collectPropoerties(request,response);
		}
		
		
	}
	
	
	/**
	 * Updates the report properties of the session builder named by qCount. When reportHeader is
	 * present, only the title changes; otherwise the output type and layout fields are taken from
	 * the request. On success it writes {"response":"success"}.
	 */
	private void setPropoerties(HttpServletRequest request, HttpServletResponse response) {
		try {
			BaseLogger.log("3",null, null,"\n\n *** setProperties method ***");
			request.setCharacterEncoding(CommonConstants.ENCODING);

			String qCount 			= request.getParameter("qCount");
			BaseLogger.log("3",null, null,"\n *** qCount ***"+qCount);
			String userCode			= null;
			HttpSession session = request.getSession();
			// The login bean is what shows the user is signed in; without it or its login code the
			// browser is redirected to the login page and nothing is changed.
			UserInfoBean userInfo =(UserInfoBean)session.getAttribute("USER_INFO");
			if (userInfo == null || userInfo.getLoginCode() == null) {
				response.sendRedirect("/ibase/jsp/Login.html");
				return;
			}
			userCode = userInfo.getLoginCode();
			// If no builder is stored under this qCount, the getBIProperties call below throws.
			// The exception is logged and no success reply is sent.
			QueryParamBuilder qParam		= (QueryParamBuilder)session.getAttribute("QPARAM"+qCount);
			
			boolean executeQuery 			= false;

			String sortorderValue	  		= request.getParameter("sortorder");
			
			String objAction				= request.getParameter("objAction");
			GenaralProp cProp 				= qParam.getBIProperties();
			// Each setProperties call clears the server-file flag, which moves collectPropeties
			// into its download branches rather than the save-on-server branches.
			cProp.setServerFile(false);
			BaseLogger.log("3",null, null,"cProp 133 ["+cProp.toString()+"]");
			

			// The two branches exclude each other. For example, a request with reportHeader=Sales
			// and outputType=Excel changes only the title, and the stored output type stays as it
			// was.
			if(request.getParameter("reportHeader")!=null){
				cProp.setTitle(request.getParameter("reportHeader"));
			}
			else{

				// Set even when the parameter is absent. A null stored here makes collectPropeties
				// fall back to "ITM BI".
				cProp.setOutputType(request.getParameter("outputType"));
				// Numeric fields are only changed when a non-empty value is sent. A value such as
				// "abc" throws NumberFormatException, so the fields after it are not set and no
				// success reply is written.
				if(request.getParameter("pageHeight")!=null && request.getParameter("pageHeight").length()>0)
					cProp.setPageHeight(Float.valueOf(request.getParameter("pageHeight")).floatValue());
				if(request.getParameter("pageWidth")!=null && request.getParameter("pageWidth").length()>0)
					cProp.setPageWidth(Float.valueOf(request.getParameter("pageWidth")).floatValue());
				if(request.getParameter("marginTop")!=null && request.getParameter("marginTop").length()>0)
					cProp.setMarginTop(Float.valueOf(request.getParameter("marginTop")).floatValue());
				if(request.getParameter("marginBottom")!=null && request.getParameter("marginBottom").length()>0)
					cProp.setMarginBottom(Float.valueOf(request.getParameter("marginBottom")).floatValue());
				if(request.getParameter("marginLeft")!=null && request.getParameter("marginLeft").length()>0)
					cProp.setMarginLeft(Float.valueOf(request.getParameter("marginLeft")).floatValue());
				if(request.getParameter("marginRight")!=null && request.getParameter("marginRight").length()>0)
					cProp.setMarginRight(Float.valueOf(request.getParameter("marginRight")).floatValue());
				// Boolean.valueOf gives true only for "true" in any letter case, so values like
				// "yes" or "1" store false.
				if(request.getParameter("fitToWidth")!=null && request.getParameter("fitToWidth").length()>0)
					cProp.setFitToWidth(Boolean.valueOf(request.getParameter("fitToWidth")).booleanValue());
				if(request.getParameter("selectedGroup")!=null && request.getParameter("selectedGroup").length()>0)
					cProp.setSelectedGroup(request.getParameter("selectedGroup"));
				if(request.getParameter("newPageForGroup")!=null && request.getParameter("newPageForGroup").length()>0)
					cProp.setNewPageForGroup(Boolean.valueOf(request.getParameter("newPageForGroup")).booleanValue());
				if(request.getParameter("timeStampInfo")!=null && request.getParameter("timeStampInfo").length()>0)
					cProp.setTimeStampInfo(Boolean.valueOf(request.getParameter("timeStampInfo")).booleanValue());
				if(request.getParameter("isSuppressGrid")!=null && request.getParameter("isSuppressGrid").length()>0)
					cProp.setSuppressGrid(Boolean.valueOf(request.getParameter("isSuppressGrid")).booleanValue());
			}

			// Hands the edited properties back so that the next collectPropeties call on this
			// qCount uses them.
			qParam.setBIProperties(cProp);
			BaseLogger.log("3",null, null,"sending respose to client");
			// processRequest calls this method only for the setProperties action, so this reply is
			// written on every successful call.
			if("setProperties".equalsIgnoreCase(objAction)){
				JSONObject respStatus = new JSONObject();
				respStatus.put("response", "success");
				response.setContentType("text/plain; charset="+CommonConstants.ENCODING);
				OutputStream responseWriter	= response.getOutputStream();
				// getBytes uses the platform default charset, which makes no difference for this
				// plain ASCII JSON.
				responseWriter.write(respStatus.toString().getBytes());
				responseWriter.flush();
				responseWriter.close();
				return;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("3",null, null,"\nException Occured in BiAngDwnldReportServlet setPropoerties method "+e);
		}
		
	}
	
	
	/**
	 * Main report run. It first applies the edits described by the request to the session builder:
	 * column styles when save=column, then drill actions, then grouping conditions or drag
	 * actions. It then executes the report for the stored output type. "ITM BI" output is printed
	 * directly. Other types are split into group and table parts, written to temp files and
	 * finally streamed through downloadFile.
	 */
	private void collectPropoerties(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfoBean userInfo =(UserInfoBean)session.getAttribute("USER_INFO");
		PrintWriter out = null;
		// These values are collected during the run and passed on to getHtmlString and
		// downloadFile at the end.
		String customXslFName = "";
		String exportDatainNewWin = "";
		String tableReferenceName = "table";
		boolean print = false;
		boolean isServerFileHead = false;
		boolean isStatic = false;
		JSONObject filterGroupJson = null;
		String[] selectedGroupList = null;
		try {
			BaseLogger.log("3",null, null,"\n\n *** In collectPropoerties method***");
			String qCount=request.getParameter("qCount");
			String counter=request.getParameter("counter");
			String dragType = request.getParameter("dragConditon");
			String selectedColumn = request.getParameter("selectedColumn");
			String dragFrom = request.getParameter("dragFrom");
			String dragTo = request.getParameter("dragTo");
			String insertCol= request.getParameter("insertCol");
			String miniMode= request.getParameter("quadrantChanged");
			String drillFrom = request.getParameter("drillFrom");
			String drillTo = request.getParameter("drillTo");
			String drilltype = request.getParameter("drillType");
			String xslCond = request.getParameter("xslCond");
			String crossTab = request.getParameter("crossTab");
			String crossTabSwap = request.getParameter("crossTabSwap");
			String removeCol  = request.getParameter("checkColumn");
			String drillQuadrant = request.getParameter("drillQuadrant");
			String calParam = request.getParameter("calParameter");
			String calCol = request.getParameter("calColumns");
			String selectedData = request.getParameter("selectedData");
			String drillFromDisplay = request.getParameter("drillFromDisplay");
			String drillToDisplay = request.getParameter("drillToDisplay");
			String graph_jtable_Position = request.getParameter("graphPos");
			exportDatainNewWin = request.getParameter("exportDatainNewWin");
			String xslCondition = "";


			// The anti-caching headers make the browser fetch a fresh report on every request
			// instead of reusing an earlier result.
			response.setHeader("Expires","Sat, 6 May 1995 12:00:00 GMT");
			response.setHeader("Cache-Control","no-store, no-cache,must-revalidate");
			response.addHeader("Cache-Control", "post-check=0, pre-check=0");
			response.setHeader("Pragma","no-cache");
			BusinessDetailJB businessDetailJB = new BusinessDetailJB();
			String userCode			= null;
			// Same login check as in setPropoerties: redirect and stop before anything is read
			// from the builder.
			if (userInfo == null || userInfo.getLoginCode() == null) {
				response.sendRedirect("/ibase/jsp/Login.html");
				return;
			}
			userCode = userInfo.getLoginCode();
			BaseLogger.log("3",null, null,"\n\n userCode "+userCode);
			// Autoflush only happens on println. Text printed here goes into the same output
			// stream that downloadFile writes file bytes to later, so printed text comes before
			// those bytes.
			out = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), CommonConstants.ENCODING), true);

			BaseLogger.log("3",userInfo, null,"qCount:"+qCount);

			// A missing builder for this qCount makes getBAID throw; the outer catch logs it and
			// the response stays empty.
			QueryParamBuilder qParam		= (QueryParamBuilder)session.getAttribute("QPARAM"+qCount);
			int	baId = qParam.getBAID();
			businessDetailJB.getUsrLevForBAID(baId, userCode);
			String reportRights		=	(request.getParameter("reportRights")!=null)?request.getParameter("reportRights"):"";

			ArrayList argumentList	=	qParam.getArgumentList();
			BaseLogger.log("3",null, null,"\n\n *** In argumentList ***"+argumentList);
			String fromalArgNames				=	"";
			String fromalArgValues				=	"";
			// Joins each argument's values with commas and the arguments with tildes. For example,
			// A=[1,2] and B=[x] give values "1,2~x" and names "A~B". An argument with an empty
			// value list makes deleteCharAt(-1) throw. These strings are only logged here.
			if((argumentList!=null) && (argumentList.size() > 0) ){

				int argSize				= argumentList.size();
				for(int argCnt=0; argCnt < argSize; argCnt++){
					Argument argObj			= (Argument)argumentList.get(argCnt);
					ArrayList argValueList 	= argObj.getArgValue();
					StringBuffer argValueBuff	= new StringBuffer();
					for(int argValueCount=0; argValueCount < argValueList.size(); argValueCount++){
						String tempArgValue	=	(String)argValueList.get(argValueCount);
						argValueBuff.append(tempArgValue+",");
					}
					String argValue		=	argValueBuff.deleteCharAt(argValueBuff.length()-1).toString();
					fromalArgValues		=	fromalArgValues + argValue+ "~";
					fromalArgNames		= 	fromalArgNames  + argObj.getArgName() + "~" ;
				}
				fromalArgValues = fromalArgValues.substring(0,fromalArgValues.length()-1);
				fromalArgNames = fromalArgNames.substring(0, fromalArgNames.length()-1);
			}
			BaseLogger.log("3",userInfo, null,"fromalArgValues :" +fromalArgValues);
			BaseLogger.log("3",userInfo, null,"fromalArgNames :"+fromalArgNames);


			GenaralProp biPro = qParam.getBIProperties();
			String fileName = biPro.getBiFileName();
			String outputType = biPro.getOutputType();
			String bookMarkName = biPro.getEditMode();

			HashMap whereCondition = new HashMap();
			whereCondition = qParam.getWhereCondition();
			StringBuffer conTokens = new StringBuffer();
			StringBuffer conValues = new StringBuffer();
			String tokenStr = null;
			String tokenValues = null;
			// Keys and values are appended in the same loop, so the two comma lists stay in
			// matching order even though HashMap order is unspecified. An empty map leaves
			// tokenStr null, while a null map sets it to the empty string.
			if (whereCondition != null){
				Set st = whereCondition.keySet();
				Iterator itr = st.iterator();

				while(itr.hasNext()){
					String label = (String)itr.next();
					String labelValue = (String)whereCondition.get(label);
					conTokens.append(label+",");
					conValues.append(labelValue+",");
				}

				int index = conTokens.toString().lastIndexOf(",");
				if (index!=-1){
					tokenStr = conTokens.substring(0,index);
				}

				index = conValues.toString().lastIndexOf(",");
				if (index!=-1){
					tokenValues = conValues.substring(0,index);
				}
				if(tokenStr!=null){
					// Single quotes in condition names are turned into spaces, so a key such as
					// o'clock becomes "o clock".
					if (tokenStr.indexOf("'")!=-1){
						String tokenStr1 = tokenStr.replaceAll("'"," ") ;
						tokenStr = tokenStr1 ;
						tokenStr1 = "";
					}
				}

			}else{
				tokenStr = "";
			}
			GenaralProp biProperties  = qParam.getBIProperties();
			outputType = biProperties.getOutputType();
			BaseLogger.log("3",userInfo, null,"Output Type :"+outputType);
			// The report file name doubles as the table frame's name in getHtmlString; a blank
			// name falls back to "table".
			tableReferenceName = biProperties.getBiFileName();
			if(tableReferenceName == null || tableReferenceName.trim().length() == 0){
				tableReferenceName = "table";
			}
			BaseLogger.log("3",userInfo, null,"tableReferenceName ["+tableReferenceName+"]");

			// A null output type, for example after setProperties received no outputType, is
			// treated as the direct "ITM BI" output.
			if(outputType == null) {
				outputType = "ITM BI";
			}

			String save = request.getParameter("save");
			// Each style parameter is a comma list with one entry per column, in the same order as
			// name. The column count comes from tokenizing name, so a style list with fewer
			// entries throws ArrayIndexOutOfBoundsException. Bold, italic, underline, caps and
			// font size must be integers.
			if(save != null && save.trim().equals("column")){
				String[] nameArray = parseArray(request.getParameter("name"));
				String[] widthArray = parseArray(request.getParameter("width"));
				String[] styleBoldArray = parseArray(request.getParameter("styleBold"));
				String[] styleItalicArray = parseArray(request.getParameter("styleItalic"));
				String[] styleUnderlineArray = parseArray(request.getParameter("styleUnderline"));
				String[] styleAlignArray = parseArray(request.getParameter("styleAlign"));
				String[] styleCapitalArray = parseArray(request.getParameter("styleCapital"));
				String[] styleFontSizeArray = parseArray(request.getParameter("styleFontSize"));
				String[] styleFontFamilyArray = parseArray(request.getParameter("styleFontFamily"));
				String[] styleBGColorArray = parseArray(request.getParameter("styleBGColor"));
				String[] styleColorArray = parseArray(request.getParameter("styleColor"));

				String name = request.getParameter("name");
				// parseArray splits on commas with a StringTokenizer too, so nameArray always has
				// exactly as many entries as columns.
				StringTokenizer tokenizer = new StringTokenizer(name, ",");

				Column[] columns	=	new Column	[tokenizer.countTokens()];

				for(int i = 0; i<columns.length; i++){
					columns[i] = new Column();

					columns[i].setDisplayName (nameArray[i]);
					columns[i].setWidth (widthArray[i]);
					columns[i].setBold (Integer.parseInt(styleBoldArray[i]));
					columns[i].setItalic (Integer.parseInt(styleItalicArray[i]));
					columns[i].setUnderline (Integer.parseInt(styleUnderlineArray[i]));
					columns[i].setAlignment (styleAlignArray[i]);
					columns[i].setCaps (Integer.parseInt(styleCapitalArray[i]));
					columns[i].setFont (styleFontFamilyArray[i]);
					columns[i].setFontSize (Integer.parseInt(styleFontSizeArray[i]));

					columns[i].setBGColor (styleBGColorArray[i]);
					columns[i].setFGColor (styleColorArray[i]);
				}
				qParam.setColumns(columns);
				String graphMode = request.getParameter("graphMode");
				String formatMode = request.getParameter("formatMode");
				qParam.setReportMode(graphMode);
				qParam.setFormatMode(formatMode);
				String xmlHeadingStr = request.getParameter("xmlHeadingStr");
				// A missing graphPos, or the literal text "null", skips the formatting update.
				// Otherwise xmlHeadingStr is appended to the position string before it is applied.
				if(graph_jtable_Position == null || graph_jtable_Position.equals("null")){}
				else{
					graph_jtable_Position+=xmlHeadingStr;
					qParam.updateFormattingProperties(graph_jtable_Position);
				}
				BaseLogger.log("3",userInfo, null,"Coloumnproperties set");
			}

			// Drill actions run only when drillFrom is non-empty. xslCond must then be present,
			// because calling equals on a null value throws.
			if(drillFrom != null && !drillFrom.equals("")){
				BaseLogger.log("3",userInfo, null,"******* Inside Drill Loop **********");
				if(xslCond.equals("")){
					System.out.println("******* Inside Drill Loop without XSLCond**********");
					// With selectedData present, drillDown uses the selected data instead of the
					// from/to columns and display names. Any drillType not listed here leaves the
					// builder unchanged.
					if(drilltype.equals("drillDown")){      
						if(selectedData!=null && !selectedData.equals("")){
							qParam.drillDown(drillFrom.trim(),selectedData);
						}else
							qParam.drillDown(drillFrom.trim(),drillTo.trim(),drillQuadrant,drillFromDisplay.trim(),drillToDisplay.trim());      
					}
					else if(drilltype.equals("drillReplace")){
						BaseLogger.log("3",userInfo, null,"drillReplace"+drillFrom.trim()+drillTo.trim()+drilltype);

						qParam.drillReplace(drillFrom.trim(),drillTo.trim(),drillQuadrant,drillFromDisplay.trim(),drillToDisplay.trim());
					}
					else if(drilltype.equals("drillInsert")){
						BaseLogger.log("3",userInfo, null,"drillInsert"+drillFrom.trim()+drillTo.trim()+drilltype);
						qParam.drillInsert(drillFrom.trim(),drillTo.trim(),drillQuadrant);
					}
					else if(drilltype.equals("drillUndo")){
						BaseLogger.log("3",userInfo, null,"drillUndo");
						qParam.drillUndo(drillFrom);
					}
					else if(drilltype.equals("drillUp")){
						BaseLogger.log("3",userInfo, null,"drillUp");
						qParam.drillUp(drillFrom.trim(), drillTo.trim(), drillQuadrant,drillFromDisplay.trim(),drillToDisplay.trim());

					}
					// Forcing counter to "0" skips the GROUP_FIELDS block below. The dragFrom
					// branch can still run if the request also carries dragFrom.
					counter = "0";
				}//end of if
				else if(!xslCond.equals("")){
					BaseLogger.log("3",userInfo, null,"******* Inside Drill Loop with XSLCond**********");
					if(drilltype.equals("drillDown")){
						BaseLogger.log("3",userInfo, null,"In Drill Down"+drillFrom.trim()+drillTo.trim());
						qParam.drillDown(drillFrom.trim(),drillTo.trim(), drillQuadrant,drillFromDisplay.trim(),drillToDisplay.trim());
						qParam.setXslCond(xslCond);
					}
					if(drilltype.equals("drillReplace")){
						BaseLogger.log("3",userInfo, null,"In drillReplace"+drillFrom.trim()+drillTo.trim());
						qParam.drillReplace(drillFrom.trim(),drillTo.trim(), drillQuadrant,drillFromDisplay.trim(),drillToDisplay.trim());
						qParam.setXslCond(xslCond);
					}
					if(drilltype.equals("drillInsert")){
						BaseLogger.log("3",userInfo, null,"In drillInsert"+drillFrom.trim()+drillTo.trim());
						qParam.drillInsert(drillFrom.trim(),drillTo.trim(), drillQuadrant);
						qParam.setXslCond(xslCond);
					}
					if(drilltype.equals("drillUp")){
						BaseLogger.log("3",userInfo, null,"drillUp "+drillFrom +" || "+drillTo);
						qParam.drillUp(drillFrom.trim(), drillTo.trim(), drillQuadrant,drillFromDisplay.trim(),drillToDisplay.trim());
						qParam.setXslCond(xslCond);
					}



				}//end of else
			}//end of if
			// A non-zero counter means the request carries GROUP_FIELDS1 to GROUP_FIELDSn, which
			// are joined with " and ". For example, counter=2 with "a=1" and "b=2" gives "a=1 and
			// b=2". A missing parameter adds the text "null", and a non-numeric counter throws.
			if(counter != null && !counter.equals("0")){
				BaseLogger.log("3",userInfo, null,"**********Inside XslCondition Loop*************");
				// ADD_TO_GROUP is checked on its own, so it is handled before the
				// INTERCHANGE/ingoButton pair is tested.
				if(dragType.equalsIgnoreCase("ADD_TO_GROUP")){
					qParam.crosstabToGroup(dragFrom.trim(),crossTab);
					BaseLogger.log("3",userInfo, null,"ADD_TO_GROUP with xslcond");
					int size = Integer.parseInt(counter);
					for(int ctr=0;ctr<size;ctr++){
						BaseLogger.log("3",userInfo, null,"Fetching Param :"+"GROUP_FIELDS"+(ctr+1));
						if(ctr == size-1)
							xslCondition = xslCondition+request.getParameter("GROUP_FIELDS"+(ctr+1));
						else
							xslCondition = xslCondition+request.getParameter("GROUP_FIELDS"+(ctr+1))+" and ";
					}
					BaseLogger.log("3",userInfo, null,"ingoButton xslCondition******"+xslCondition);
					qParam.setXslCond(xslCondition);		
				}


				if(dragType.equalsIgnoreCase("INTERCHANGE_GROUP_TO_COLOUMN")){

					qParam.swapGroup(dragFrom.trim(), dragTo.trim(),crossTab);
					BaseLogger.log("9",null, null,"INTERCHANGE_GROUP_TO_COLOUMN with xslcond");
					BaseLogger.log("3",userInfo, null,"xslCond"+xslCond);
					qParam.setXslCond(xslCond);
				}   
				else if(dragType.equalsIgnoreCase("ingoButton")){
					int size = Integer.parseInt(counter);
					BaseLogger.log("3",userInfo, null," size******"+size);
					for(int ctr=0;ctr<size;ctr++){
						BaseLogger.log("3",userInfo, null,"Fetching Param :"+"GROUP_FIELDS"+(ctr+1));
						if(ctr == size-1)
							xslCondition = xslCondition+request.getParameter("GROUP_FIELDS"+(ctr+1));
						else
							xslCondition = xslCondition+request.getParameter("GROUP_FIELDS"+(ctr+1))+" and ";
					}
					BaseLogger.log("3",userInfo, null,"ingoButton xslCondition******"+xslCondition);
					
					BaseLogger.log("3",userInfo, null,"AFTER xslCondition******");
					qParam.setXslCond(xslCondition);
				}
			}
			else if(dragFrom != null && !dragFrom.equals("")){
				BaseLogger.log("3",userInfo, null,"*************Inside swaping Loop***********");
				if(dragType.equalsIgnoreCase("SWAP_COLUMNS")){
					BaseLogger.log("3",userInfo, null,"swap");
					// Swapping and inserting columns happen only when crossTabSwap is given;
					// without it the drag has no effect.
					if(crossTabSwap != null && !crossTabSwap.equals("")){
						qParam.interChangeColumns(dragFrom.trim(), dragTo.trim(),crossTabSwap);
					}
				}
				else if(dragType.equalsIgnoreCase("INSERT_COLUMN")){
					BaseLogger.log("3",userInfo, null,"Insertion");	
					if(crossTabSwap != null && !crossTabSwap.equals("")){
						qParam.insertColumns(dragFrom.trim(), dragTo.trim(),crossTabSwap);
					}	
				}
				else if(dragType.equalsIgnoreCase("REMOVECOLUMN")){
					// dragFrom may list several columns separated by commas; each one is hidden in
					// turn.
					String[] hideColumnArr = parseArray(dragFrom);
					for (int x = 0; x < hideColumnArr.length; x++) {						
						qParam.hideColumn(hideColumnArr[x]);
					}
				}
				else if(dragType.equalsIgnoreCase("INSERTCOLUMN")){
					qParam.showColumn(dragFrom, selectedColumn);
				}
				else if(dragType.equalsIgnoreCase("ADD_TO_GROUP")){
					BaseLogger.log("3",userInfo, null,"ADD_TO_GROUP");
					// crossTab has to be present here, because equals is called on it.
					if(!crossTab.equals("")){
						qParam.crosstabToGroup(dragFrom.trim(),crossTab);
						if(xslCond.equals("")){
							xslCondition = null;
						}
						else{
							xslCondition = xslCond;
							BaseLogger.log("3",userInfo, null,"xslCond  "+xslCond);
							qParam.setXslCond(xslCond);
						}
					}
				}
				else if(dragType.equalsIgnoreCase("INTERCHANGE_GROUP_TO_COLOUMN")){
					if(xslCondition.equalsIgnoreCase("null")){xslCondition = null;}
					qParam.swapGroup(dragFrom.trim(), dragTo.trim(),crossTab);
				}
				else if(dragType.equalsIgnoreCase("CHANGE_DIMENSION")){
					BaseLogger.log("3",userInfo, null," ***********inside change_dimension**** ");
					// Moving a dimension onto itself is skipped, so the builder only changes when
					// source and target differ after trimming.
					if(!dragFrom.trim().equals(dragTo.trim())){
						qParam.changeDimension(dragFrom.trim(),dragTo.trim());
					}
				}

				// Whatever drag type was handled, a non-empty xslCond sent with the request
				// replaces the stored XSL condition last.
				if(xslCond != null && xslCond.length()>0){
					qParam.setXslCond(xslCond);
				}
			}
			File fileTable = null, fileGroup = null;
			String strTableFileName = "",strTable = "",strGroup = "",htmlStr=null,strHtml =null, tempDirPath = null;
			boolean groupPresent = false;
			isStatic = Boolean.valueOf(biProperties.isStatic());
			BaseLogger.log("3",userInfo, null,"outputType76767 ["+outputType+"]");
			// For the direct "ITM BI" output the executed report is printed as is. No temp files
			// are written and fileTable stays null, so no download follows.
			if(outputType.equalsIgnoreCase("ITM BI")){
				String refresh = request.getParameter("refresh");
				// refresh counts as set only when it equals "true" in any letter case; it then
				// selects the executeBI("true") overload.
				if(refresh!=null &&  !refresh.equalsIgnoreCase("null") && refresh.equalsIgnoreCase("true")){
					BaseLogger.log("3",userInfo, null,"Calling Execute BI with refresh :true");
					out.println(qParam.executeBI("true"));
				}
				else{
					BaseLogger.log("3",userInfo, null,"Calling Execute BI with No refresh");
					out.println(qParam.executeBI());
				}
				BaseLogger.log("3",userInfo, null, "XXXXXXXXXXXXX"+biProperties.isStatic());

			} else {
				// The report output marks its parts with these strings: the first </html> or an
				// <img/> tag ends the group section. The three value names are placeholders in
				// that section, replaced below with qCount, the output type and the table file
				// name.
				final String HTML_END_TAG = "</html>";
				final String GRP_END_DELIMITER = "<img/>";
				final String QCOUNT_VALUE  = "qCountValue";
				final String OUTPUT_TYPE_VALUE = "outputTypeValue";
				final String FILE_NAME_VALUE = "fileNameValue";
				strGroup = "";
				strHtml = null;
				StringBuffer grpStrBuffer = null;
				strTableFileName = "";
				boolean isServerFile	=	biProperties.isServerFile();
				isServerFileHead		=	 isServerFile;
				// A print request takes the output of printBI in place of a normal run.
				if((request.getParameter("print")!=null)&&(Boolean.valueOf(request.getParameter("print")).booleanValue())) {
					print=Boolean.valueOf(request.getParameter("print")).booleanValue();
					strHtml = qParam.printBI();
				} else {

					if(outputType.equalsIgnoreCase("Excel") || outputType.equalsIgnoreCase("ExcelFitWidth") || outputType.equalsIgnoreCase("Acrobat PDF")){
						String refresh = request.getParameter("refresh");
						if(refresh!=null &&  !refresh.equalsIgnoreCase("null") && refresh.equalsIgnoreCase("true")){
							strHtml = qParam.executeBI("true");				
						}
						else{	
							strHtml = qParam.executeBI();
						}
					} else {
						String refresh = request.getParameter("refresh");
						if(refresh!=null &&  !refresh.equalsIgnoreCase("null") && refresh.equalsIgnoreCase("true")){
							strHtml = qParam.executeBI("true");
						} else {
							// The bytes are decoded with the platform default charset. Only this
							// non-refresh path builds the filter group JSON and the selected group
							// list that downloadFile sends with HTML output.
							byte[] htmlByteArr = qParam.executeBIGetBytes();
							strHtml = new String(htmlByteArr);
							// groups are separated by '#', values within a group by '~'
							String filterGroupDataStr = qParam.getFilteGroupData();
							// Groups are split on '#' and their values on '~', with blank values
							// dropped. For example, "a~b#c" becomes {"0":["a","b"],"1":["c"]}.
							if(filterGroupDataStr != null && filterGroupDataStr.trim().length() > 0){
								String[] filterGroups = filterGroupDataStr.split("#");
								int idx = 0;
								filterGroupJson = new JSONObject();
								for(String groupDataStr : filterGroups){
									ArrayList<String> filterGroupDataList = new ArrayList<String>();
									for(String val : groupDataStr.split("~")){
										if(val != null && val.trim().length() > 0){
											filterGroupDataList.add(val.trim());
										}
									}
									filterGroupJson.put(String.valueOf(idx), filterGroupDataList);
									idx++;
								}
								BaseLogger.log("3",userInfo, null,"filterGroupJson In BiAngDwnldReport Servlet ::"+filterGroupJson);
							}
							String selectedList = qParam.getSelectedList();
							BaseLogger.log("3",userInfo, null,"selectedList In BiAngDwnldReport Servlet ::["+selectedList+"]");
							if(selectedList != null && selectedList.trim().length() > 0){
								selectedGroupList = selectedList.split("~");
							}
						}
					}
				}
				customXslFName = biProperties.getCustomXsl();
				// For Word and CustomXsl a group part exists only if there are two or more </html>
				// tags, since indexOf and lastIndexOf are equal for zero or one. For HTML, Excel
				// and PDF one tag is enough. CustomXsl without a custom XSL file, and XslFo, also
				// need just one, so a CustomXsl report with one tag and no XSL file still counts
				// as grouped.
				if((strHtml.indexOf(HTML_END_TAG) != strHtml.lastIndexOf(HTML_END_TAG)) && (outputType.equalsIgnoreCase("Word") || outputType.equalsIgnoreCase("CustomXsl")))	{
					groupPresent = true;
				} else if(strHtml.indexOf(HTML_END_TAG) != -1 && (outputType.equalsIgnoreCase("HTML") || outputType.equalsIgnoreCase("Excel") || outputType.equalsIgnoreCase("ExcelFitWidth") || outputType.equalsIgnoreCase("Acrobat PDF")))	{
					groupPresent = true;
				} else if(strHtml.indexOf(HTML_END_TAG) != -1 && (outputType.equalsIgnoreCase("CustomXsl") && (customXslFName == null || customXslFName.length() == 0) || outputType.equalsIgnoreCase("XslFo")))	{
					groupPresent = true;
				}
				BaseLogger.log("3",userInfo, null, "XXXXXXXXXXXXX"+biProperties.isStatic());
				if(groupPresent){
					int groupIndex;
					// For server files and for types other than HTML, PDF and the two Excel types,
					// the group part runs up to and including the first </html>. For those four
					// types it ends just before <img/>, and the delimiter is dropped. If <img/> is
					// missing, substring(0, -1) throws.
					if(!(outputType.equalsIgnoreCase("HTML") || outputType.equalsIgnoreCase("Acrobat PDF") || outputType.equalsIgnoreCase("Excel") || outputType.equalsIgnoreCase("ExcelFitWidth")) || isServerFile)	{
						groupIndex		   = strHtml.indexOf(HTML_END_TAG);
						strGroup = strHtml.substring(0, groupIndex + HTML_END_TAG.length());
						strHtml = strHtml.substring(strGroup.length());
						strTable = strHtml;
					} else{
						groupIndex		   = strHtml.indexOf(GRP_END_DELIMITER);
						strGroup   = strHtml.substring(0, groupIndex);
						strHtml = strHtml.substring(strGroup.length() + GRP_END_DELIMITER.length());
						strTable = strHtml;
					}
					// Only the first placeholder of each kind is replaced. If one is missing,
					// indexOf returns -1 and StringBuffer.replace throws, so the group part must
					// contain both.
					int qcIdx		  = strGroup.indexOf(QCOUNT_VALUE);
					grpStrBuffer		 = new StringBuffer(strGroup);
					strGroup			 = grpStrBuffer.replace(qcIdx, qcIdx + QCOUNT_VALUE.length(), qCount).toString();
					
					int opTypeIdx	  = strGroup.indexOf(OUTPUT_TYPE_VALUE);
					grpStrBuffer		 = new StringBuffer(strGroup);
					strGroup			 = grpStrBuffer.replace(opTypeIdx, opTypeIdx + OUTPUT_TYPE_VALUE.length(), outputType).toString();
				} else {
					strTable = strHtml;
				}
				// Temp files go under the application's bi/resource/temp folder, which is created
				// on first use. getHtmlString and openPdfString link to the same folder through
				// ../resource/temp/.
				tempDirPath = CommonConstants.APPLICATION_CONTEXT + "bi" + File.separatorChar + "resource" + File.separatorChar + "temp" + File.separatorChar ;
				File dir = new File(tempDirPath);
				BaseLogger.log("3",userInfo, null,"temp folder exists  :" + dir.exists());
				if (!dir.exists()) {
					dir.mkdirs();
					BaseLogger.log("3",userInfo, null,"temp folder created..." + dir.getAbsolutePath());
				}
				if(outputType.equalsIgnoreCase("HTML")) {
					if(groupPresent) {		
						// Math.random makes file names from different runs unlikely to match, so
						// concurrent reports do not overwrite each other's temp files.
						strTableFileName = tempDirPath + "TableHtml"+Math.random()+".html";
						BaseLogger.log("3",userInfo, null,"HTML Path "+strTableFileName);
						
					} else {
						// Ungrouped HTML is printed straight to the client. fileTable stays null,
						// so downloadFile is not called.
						out.println(strTable);
					}
				} else if(outputType.equalsIgnoreCase("CustomXsl") || outputType.equalsIgnoreCase("XslFo")) {
					BaseLogger.log("3",userInfo, null,"biProperties.getMimeType():"+biProperties.getMimeType());
					if(groupPresent) {
						strTableFileName = tempDirPath + File.separatorChar + "CustomHtml"+Math.random()+".html";
					} else {
						strTable = strHtml;
						// Ungrouped CustomXsl or XslFo output is written and the writer is closed
						// here, and no temp file is made for it.
						response.setContentLength(strTable.length());
						out.println(strTable);
						out.flush();
						out.close();						
					}
					
				} else if(outputType.equalsIgnoreCase("Excel")) {
					
					if(groupPresent) {
						
						strTableFileName = tempDirPath + File.separatorChar + userCode+biProperties.getBiFileName()+Math.random() + ".xls";
						BaseLogger.log("3",userInfo, null,"Excel Path "+strTableFileName);
					} else{
						
						// The ungrouped Excel table is stored as .xls named from the user code,
						// the report file name and a random number. downloadFile then streams it
						// back as an attachment.
						byte[] strByte = strTable.getBytes(CommonConstants.ENCODING);
						strTableFileName = tempDirPath + File.separatorChar + userCode+biProperties.getBiFileName()+Math.random() + ".xls";
						fileTable = new File(strTableFileName);
						FileOutputStream fosTable = new FileOutputStream(fileTable);
						fosTable.write(strByte);
						fosTable.flush();
						fosTable.close();
					}
					
				}else if(outputType.equalsIgnoreCase("ExcelFitWidth")) {
					if(groupPresent) {
						
						strTableFileName = tempDirPath + File.separatorChar + userCode+biProperties.getBiFileName()+Math.random() + ".xls";
						BaseLogger.log("3",userInfo, null,"Excel Path "+strTableFileName);
					} else{
						
						byte[] strByte = strTable.getBytes(CommonConstants.ENCODING);
						strTableFileName = tempDirPath + File.separatorChar + userCode+biProperties.getBiFileName()+Math.random() + ".xls";
						fileTable = new File(strTableFileName);
						FileOutputStream fosTable = new FileOutputStream(fileTable);
						fosTable.write(strByte);
						fosTable.flush();
						fosTable.close();
					}
					
				} else if(outputType.equalsIgnoreCase("Word")) {
					if(groupPresent)	{
						strTableFileName = tempDirPath + File.separatorChar + "TableWord"+Math.random()+".html";
						BaseLogger.log("3",userInfo, null,"MS Word Path "+strTableFileName);
					} else if(!isServerFile) {
						// Ungrouped Word output that is not a server file goes out directly as
						// application/msword.
						response.setContentType("application/msword");
						response.setContentLength(strTable.length());
						strTable = strHtml;
						out.println(strTable);
						out.flush();
						out.close();
					}
				} else if(outputType.equalsIgnoreCase("Acrobat PDF")) {
					if(groupPresent) {
						strTableFileName = tempDirPath + File.separatorChar + "PdfTableHtml"+Math.random()+".pdf";
						BaseLogger.log("3",userInfo, null,"Pdf Path "+strTableFileName);
					} else{
						// The ungrouped PDF table is written as ISO-8859-1 bytes. A redirect page
						// pointing at the file is printed first, and downloadFile then writes the
						// file's bytes to the same stream.
						byte[] strByte = strTable.getBytes("ISO-8859-1");
						strTableFileName = tempDirPath + File.separatorChar + "PdfTableHtml"+Math.random()+".pdf";
						fileTable = new File(strTableFileName);
						FileOutputStream fosTable = new FileOutputStream(fileTable);
						fosTable.write(strByte);
						fosTable.flush();
						fosTable.close();
						out.println(openPdfString(fileTable.getName()));
					}
				} 
				// The index is taken before strGroup changes again, so it stays valid for the
				// replace below. When no group part exists strGroup is empty and the index is -1,
				// but it is then not used.
				int fileNameIdx	 = strGroup.indexOf(FILE_NAME_VALUE);
				grpStrBuffer		 = new StringBuffer(strGroup);
				if(groupPresent)	{
					// A server file puts the table content itself into the file-name placeholder.
					// Otherwise the table is written to strTableFileName and the placeholder gets
					// that file's name.
					if(isServerFile) {
						strGroup			=  grpStrBuffer.replace(fileNameIdx, fileNameIdx + FILE_NAME_VALUE.length(), strTable).toString();
					} else {
						fileTable		   = new File(strTableFileName);
						BaseLogger.log("3",userInfo, null,"TablePath :" + fileTable.getName());
						if(outputType.equalsIgnoreCase("Acrobat PDF"))	{
							FileOutputStream fosTable = new FileOutputStream(fileTable);
								// PDF and the Excel types are encoded with the XLS encoding. Other
								// types go through FileWriter character by character, which uses
								// the platform default charset.
								fosTable.write(strTable.getBytes(CommonConstants.XLS_ENCODING));
							fosTable.flush();
							fosTable.close();
						}
						else if(outputType.equalsIgnoreCase("Excel")){
							FileOutputStream fosTable = new FileOutputStream(fileTable);
							fosTable.write(strTable.getBytes(CommonConstants.XLS_ENCODING));
							fosTable.flush();
							fosTable.close();
						}else if(outputType.equalsIgnoreCase("ExcelFitWidth")){
							FileOutputStream fosTable = new FileOutputStream(fileTable);
							fosTable.write(strTable.getBytes(CommonConstants.XLS_ENCODING));
							fosTable.flush();
							fosTable.close();
						}	
						else 						{
							FileWriter fwTable	=	new FileWriter(fileTable);
							StringReader srTable;
							int c = -1;
							srTable = new StringReader(strTable);
							while(true) {
								c = srTable.read();
								if(c == -1) {
									break;
								}
								fwTable.write(c);						
							}
							fwTable.flush();
							fwTable.close();
						}			
						strGroup		   = grpStrBuffer.replace(fileNameIdx, fileNameIdx + FILE_NAME_VALUE.length(), fileTable.getName()).toString();
					}
					// The group part is saved as its own HTML file. getHtmlString loads it into an
					// iframe through ../resource/temp/.
					fileGroup		   = new File(tempDirPath + File.separatorChar + "GroupsHtml"+Math.random()+".html");

					BaseLogger.log("3",userInfo, null, "GroupPath1111 " + fileGroup.getPath());
					FileOutputStream fosGroups = new FileOutputStream(fileGroup);
					fosGroups.write(strGroup.getBytes());
					fosGroups.flush();
					fosGroups.close();	
					
					BaseLogger.log("3",userInfo, null,"isServerFile "+isServerFile);
					// Server files are saved through saveBI, and the frameset page carrying the
					// table content is sent to the client. In the other case the frameset goes
					// only to standard output, and the client receives the table file through
					// downloadFile.
					if(isServerFile)	{
						qParam.setReportMode(biProperties.getGraphMode());
						qParam.saveBI(biProperties.getBiFileName());
						out.println(getHtmlString(fileGroup.getName(), strTable, customXslFName, outputType, exportDatainNewWin, tableReferenceName, print,isServerFileHead,isStatic));
					} else {
						BaseLogger.log("3",userInfo, null,"98786786 "+isServerFile);
						System.out.println(getHtmlString(fileGroup.getName(), "", customXslFName, outputType, exportDatainNewWin, tableReferenceName, print,isServerFileHead,isStatic));
					}
				}else {
					BaseLogger.log("3",userInfo, null,"IN ELSE "+isServerFile);
				// A server file without a detected group part is still split at the first </html>
				// and given the qCount value, so the frameset page has a group file to load.
				if(isServerFile) {
					qParam.setReportMode(biProperties.getGraphMode());
					qParam.saveBI(biProperties.getBiFileName());
					int groupIndex = strHtml.indexOf(HTML_END_TAG);
					strGroup = strHtml.substring(0, groupIndex + HTML_END_TAG.length());
					strHtml = strHtml.substring(strGroup.length());
					strTable = strHtml;
					int qcIdx		  = strGroup.indexOf(QCOUNT_VALUE);
					grpStrBuffer		 = new StringBuffer(strGroup);
					strGroup			 = grpStrBuffer.replace(qcIdx, qcIdx + QCOUNT_VALUE.length(), qCount).toString();
					fileGroup = new File(tempDirPath + File.separatorChar + "GroupsHtml"+Math.random()+".html");
					FileOutputStream fosGroups = new FileOutputStream(fileGroup);
					fosGroups.write(strGroup.getBytes());
					fosGroups.flush();
					fosGroups.close();	
					String htmlString = getHtmlString(fileGroup.getName(), strTable, customXslFName, outputType, exportDatainNewWin, tableReferenceName, print,isServerFileHead,isStatic);
					out.println(htmlString);
				}
			}
				// fileTable is set whenever a table file was written, either above or in the
				// grouped branch. Its name is resolved again inside the temp folder by
				// downloadFile.
				if(fileTable != null)
					downloadFile(fileTable.getName(), outputType,"false", biProperties.getBiFileName(), customXslFName,request, response, filterGroupJson, selectedGroupList);
			}
		}catch(Exception e){
			e.printStackTrace();
			BaseLogger.log("3",null, null,"\nException Occured in BiAngDwnldReportServlet collectQuery method "+e);
		}
		finally{
			try {
				BaseLogger.log("3",userInfo, null, "removing qparam from BIAngDwnldReportServlet");
			} catch (Exception e) {
				BaseLogger.log("3",userInfo, null, "Exception occured while removing qParam  >>>"+e); 
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * Splits a comma list into values with a StringTokenizer, so empty entries such as "a,,b" are
	 * skipped. In each entry only the text after the last ':' is kept, and &nbsp; is turned into a
	 * trimmed space, so "c:&nbsp;Name" becomes "Name". A string without a comma is returned as one
	 * entry without that trimming. A null input throws.
	 */
	public String[] parseArray(String fullStr){
		if(fullStr.indexOf(",")!=-1) {
			StringTokenizer tokenizer = new StringTokenizer(fullStr, ",");
			String[] ret = new String[tokenizer.countTokens()];
			for(int i=0; tokenizer.hasMoreTokens() == true; i++) {
				ret[i] = new String();
				String str = tokenizer.nextToken();
				if(str.indexOf(":")!=-1){
					str = str.substring(str.lastIndexOf(":")+1);
					while(str.indexOf("&nbsp;")!=-1){
						StringBuffer sb = new StringBuffer(str);
						str = sb.replace(str.indexOf("&nbsp;"),str.indexOf("&nbsp;")+6," ").toString().trim();
					}
				}
				ret[i] = str;
			}
			return ret;
		} else	{
			String[] ret = new String[1];
			ret[0] = new String();
			ret[0] = fullStr;
			return ret;
		}
	}

	/**
	 * Builds the frameset page sent for server files: script variables for the client, a group
	 * iframe loading the saved group file, and an empty table iframe named after the report that
	 * other pages can target. isStatic hides the whole group frame for HTML and only its button
	 * area for other types.
	 */
	private String getHtmlString(String groupFileName, String serverFileMessage, String customXslFName, String outputType, String exportDatainNewWin,String tableReferenceName, boolean print, boolean isServerFileHead,boolean isStatic) {
		BaseLogger.log("3",null, null,"b4 outputType["+outputType+"]");
		String strFrameSetStart ="<HTML><HEAD><TITLE>A frameset document</TITLE><script language='JavaScript'>";
		strFrameSetStart += "\nvar isServerFile="+isServerFileHead+";";
		strFrameSetStart += "\nvar serverFileMessage='" + serverFileMessage +"';";
		strFrameSetStart += "\nvar customXslFName='" + customXslFName +"';";
		strFrameSetStart += "\nvar isStatic='"+isStatic+"';";
		
		strFrameSetStart += "function makeDisabled(){ window.document.getElementById('grpFrame').contentWindow.document.getElementById('btnDiv').style.display='none';}";
		strFrameSetStart += "function disableBorder(){ window.document.getElementById('grpFrame').style.display='none';}";
		strFrameSetStart += "\nfunction setframevalue(settingvalue){ document.body.rows=settingvalue }";
		strFrameSetStart += "function printReport(){ if(top.frames(1).frames(1).document.embeds[0]!=undefined){top.frames(1).frames(1).focus();top.frames(1).frames(1).print();}\t}";
		strFrameSetStart += "</script></HEAD><BODY onload='parent.closewin();'>";
		final String strFrameSetEnd   = "</BODY></HTML>";
		String groupsFrame = "";
		if(outputType.equals("HTML"))	{
			groupsFrame = "<iframe  style=\"width:100%; height: 10%;\"  src=../resource/temp/"+ groupFileName + "  name=" + groupFileName + " noresize id='grpFrame' onload=\"if (isStatic=='true') {disableBorder();}\"> </iframe>";
		} else {
			groupsFrame = "<iframe  style=\"width:100%; height: 10%;\" src=../resource/temp/"+ groupFileName + "  name=" + groupFileName + " noresize id='grpFrame' onload=\"if (isStatic=='true') {makeDisabled();}\"> </iframe>";
		}
		String  tableFrame = "",groupsFrameCloseWin="";
		BaseLogger.log("3",null, null,"b4 print["+print+"]");
		if(print) {
			// Printing shrinks the table frame and calls printReport once the frame loads.
			tableFrame   = "<iframe style=\"width:100%; height: 85%; overflow: scroll; border: none;\" name='"+getFormatedTargetName(tableReferenceName)+"' onload='printReport();'></iframe>";
			print=false;
		} else {
			tableFrame   = "<iframe  style=\"border: 0px; width:100%; height: 95%; overflow: scroll; border: none;\" name='"+getFormatedTargetName(tableReferenceName)+"'></iframe>";
		}
		// Any exportDatainNewWin value, including an empty one, replaces the group frame. Only the
		// second assignment takes effect, so the frame's onload always calls disableBorder, and a
		// close-window field is added.
		if(exportDatainNewWin != null) {
			groupsFrame = "<iframe  style=\"width:100%; height: 10%;\" src=../resource/temp/"+ groupFileName + "  name=" + groupFileName + " noresize id='grpFrame' onload='makeDisabled();'> </iframe>";
			groupsFrame = "<iframe  style=\"width:100%; height: 10%;\"  src=../resource/temp/"+ groupFileName + "  name=" + groupFileName + " noresize id='grpFrame' onload='disableBorder();'> </iframe>";
			groupsFrameCloseWin = "Window toClose :<input type='text' id='closeChildWin' onfocus='parent.closewin();>";
		}
		StringBuffer htmlOutput = new StringBuffer();
		htmlOutput.append(strFrameSetStart);
		htmlOutput.append(groupsFrame);
		htmlOutput.append(groupsFrameCloseWin);
		htmlOutput.append(tableFrame);
		htmlOutput.append(strFrameSetEnd);
		return (htmlOutput.toString());
	}

	/**
	 * Replaces every space with an underscore, so "Sales Report" becomes "Sales_Report" and can
	 * serve as a single-word frame name. A null name is returned unchanged.
	 */
	private String getFormatedTargetName(String tableReferenceName) {
		BaseLogger.log("3",null, null,"b4 tableReferenceName["+tableReferenceName+"]");
		if(tableReferenceName!=null && tableReferenceName.indexOf(" ")!=-1) {
			tableReferenceName  =  tableReferenceName.replace(" ", "_");
		}
		return tableReferenceName;
	}

	/**
	 * Returns a small page whose script sends the browser to the PDF file in the temp folder.
	 */
	private String openPdfString(String pdfTableFileName){
		String redirectStr	= "<html><head>"
			+ "<script language='Javascript'>location.href='../resource/temp/" + pdfTableFileName + "';"
			+ "\t\t\t\t</script></head><html>";
		BaseLogger.log("3",null, null,"Redirect :" + redirectStr);
		return redirectStr;
	}

	/**
	 * Reads the named temp file fully into memory, sets headers by output type and writes it to
	 * the response. HTML is wrapped in a JSON object together with the filter groups, the selected
	 * group list and the dragged column; every other type is sent as raw bytes.
	 */
	private void downloadFile(String fileName, String outputType, String isHeader, String biFileName, String customXslFName, HttpServletRequest request, HttpServletResponse response,JSONObject filterGroupJson,String[] selectedGroupList) {
		BaseLogger.log("3",null, null,"Inside downloadFile Method ["+outputType+"]["+fileName+"]");
		final String HTML_TYPE			=   "HTML";
		final String PDF_TYPE			=   "Acrobat PDF";
		final String EXCEL_TYPE			=   "Excel";
		final String EXCEL_TYPE_FitWidth =   "ExcelFitWidth";
		final String WORD_TYPE			=   "Word";
		final String CUSTOM_XSL			=   "CustomXsl";
		final String XSL_FO				=   "XslFo";
		final String XslFoName			=	request.getParameter("XslFoName");
		// The passed value is overwritten, so for every type except HTML the last branch below
		// chooses the download name and headers.
		isHeader = "true";
		File fileTable;
		// Both branches resolve the same temp folder path; only the non-PDF one logs it.
		if(outputType.equals(PDF_TYPE))	{
			fileTable = new File(CommonConstants.APPLICATION_CONTEXT + "bi" + File.separatorChar + "resource" + File.separatorChar + "temp" + File.separatorChar + fileName);
		}
		else {
			fileTable = new File(CommonConstants.APPLICATION_CONTEXT + "bi" + File.separatorChar + "resource" + File.separatorChar + "temp" + File.separatorChar + fileName);
			
			BaseLogger.log("3",null, null,"Table Path fROM LOAD FILE " + fileTable.getPath());
		}
		
		try {
			FileInputStream fisTable = new FileInputStream(fileTable);
			BufferedInputStream bisTable = new BufferedInputStream(fisTable);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int byteRead = -1;
			while((byteRead = bisTable.read()) != -1)
				baos.write(byteRead);
			baos.flush();
			BaseLogger.log("3",null, null,"\n\n\n isHeader :" + isHeader + ":");
			if((isHeader.equals("true")) && outputType.equalsIgnoreCase("HTML")) {
				if(outputType.equalsIgnoreCase(HTML_TYPE)) {
					response.setContentType("text/html");
				}
			} else if(outputType.equalsIgnoreCase(HTML_TYPE)) {
				if(outputType.equalsIgnoreCase(HTML_TYPE)) {
					response.setContentType("text/html");
				}
			} else if(isHeader.equals("false")) {
				if(outputType.equalsIgnoreCase(PDF_TYPE))	{
					response.setContentType("application/pdf");
				} else if(outputType.equalsIgnoreCase(EXCEL_TYPE)) {
					biFileName = biFileName + ".xls";
					response.setHeader("Content-Disposition","attachment;filename="+ biFileName);

					response.setContentType("text/text");
				}else if(outputType.equalsIgnoreCase(EXCEL_TYPE_FitWidth)) {
					biFileName = biFileName + ".xls";
					response.setHeader("Content-Disposition","attachment;filename="+ biFileName);

					response.setContentType("text/text");
				}
				else if(outputType.equalsIgnoreCase(WORD_TYPE))	{
					response.setContentType("application/msword");
				}
			} else {
				if(outputType.equalsIgnoreCase(PDF_TYPE))	{
					biFileName = biFileName + ".pdf";
				} else if(outputType.equalsIgnoreCase(EXCEL_TYPE)) {
					biFileName = biFileName + ".xls";
					response.setHeader("Content-Disposition","attachment;filename="+ biFileName);
					response.setContentType("text/text");

				}else if(outputType.equalsIgnoreCase(EXCEL_TYPE_FitWidth)) {
					biFileName = biFileName + ".xls";
					response.setHeader("Content-Disposition","attachment;filename="+ biFileName);
					response.setContentType("text/text");

				}
				else if(outputType.equalsIgnoreCase(WORD_TYPE)) {
					biFileName = biFileName + ".doc";
				} else if(outputType.equalsIgnoreCase(CUSTOM_XSL)) {
					if(customXslFName == null || customXslFName.length() == 0) {
						biFileName = biFileName + ".xml";
					} else {
						biFileName = biFileName + ".html";
					}
				} else if(outputType.equalsIgnoreCase(XSL_FO)){
					BaseLogger.log("3",null, null,outputType);
				
					if(XslFoName == null || XslFoName.length() == 0) {
						biFileName = biFileName + ".xml";
					} else {
						biFileName = biFileName + ".html";
					}
					
				}
				// Every non-HTML type is sent as an attachment with content type text/text. For
				// Excel this repeats the header set just above with the same value.
				response.setHeader("Content-Disposition","attachment;filename="+ biFileName);
				response.setContentType("text/text");
			}
			OutputStream outputStream = response.getOutputStream();
			String 	dragFrom				=	request.getParameter("dragFrom");

			if(outputType.equalsIgnoreCase(HTML_TYPE)){
				JSONObject jsonResponse = new JSONObject();
				// baos.toString uses the platform default charset. A null filterGroupJson is left
				// out, because org.json removes a key when it is given a null value.
				jsonResponse.put("html", baos.toString());
				jsonResponse.put("groupDataJson", filterGroupJson);
				jsonResponse.put("selectedGroupList", selectedGroupList);
				jsonResponse.put("draggedCoumnName", dragFrom);
				outputStream.write(jsonResponse.toString().getBytes());
			}else {
				outputStream.write(baos.toByteArray());
			}
			// The bytes were already copied into the response, so closing here only ends the
			// stream. Any read or write error is printed and the response is left as it is.
			baos.close();
			outputStream.flush();
			outputStream.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	}
