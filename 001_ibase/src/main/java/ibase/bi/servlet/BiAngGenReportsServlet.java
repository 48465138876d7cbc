/*
 * Builds a BI report from a query builder held in the HTTP session and replies with JSON.
 * processRequest looks up the QueryParamBuilder stored under "QPARAM" plus the qCount parameter,
 * then fills its arguments either from request parameters or from drill-down lists decoded by
 * parseArrayList. On an editMode=true, action=finish request it calls generateReportBySql, which
 * runs the edited query and passes the rendered markup to generateOutput. generateOutput splits
 * that markup into a group page and a table part, writes them as temp files under the application
 * context's bi/resource/temp folder, and for PDF and Excel types can stream the table file through
 * downloadFile. The reply carries report_html, report_html_file and column_list.
 */
package ibase.bi.servlet;

import ibase.bi.bean.QueryParamBuilder;
import ibase.bi.ejb.session.Argument;
import ibase.bi.ejb.session.GenaralProp;
import ibase.bi.utility.BIException;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/** Servlet implementation class BiAngGenReportsServlet */
public class BiAngGenReportsServlet extends  HttpServlet{

	ServletContext servletContext  	= null;
	ServletConfig servletConfig	= null;
	// Not used for request handling; each request reads its own session
	static HttpSession session;

	/**
	 * Keeps the container's config and its servlet context in instance fields when the servlet is
	 * initialised.
	 */
	public void init(ServletConfig servletConfig) throws ServletException
	{
		this.servletConfig = servletConfig;
		this.servletContext = servletConfig.getServletContext();		
	}

	/**
	 * GET takes the same path as POST. The request encoding and a form content type are set here,
	 * doPost sets them again, and processRequest later replaces the content type with text/plain
	 * before writing. Exceptions are printed, not passed to the container.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			request.setCharacterEncoding(CommonConstants.ENCODING);
			response.setContentType("application/x-www-form-urlencoded; charset="+CommonConstants.ENCODING);
			this.doPost(request,response);
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}


	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{

		request.setCharacterEncoding(CommonConstants.ENCODING);
		response.setContentType("application/x-www-form-urlencoded; charset="+CommonConstants.ENCODING);
		// An exception from processRequest is caught here and not rethrown. Its message is not
		// logged.
		try{
			this.processRequest(request, response);
		}catch (Exception e) {
			e.getMessage();
		}

	}


	/**
	 * The per-page builder is keyed by qCount and shared with generateReportBySql through the
	 * session. This method updates the builder's argument values, runs the report only for
	 * edit-mode finish requests, and writes a single JSON body. Every exception after the login
	 * check is printed and logged, and ends the request without a body.
	 */
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, BaseException{

		BaseLogger.log("3",null,null, "\n\n*****BiAngGenReportsServlet*****");
		HttpSession session = request.getSession();
		// Selects which session builder this page uses. For example, qCount "2" reads attribute
		// "QPARAM2", and a missing parameter reads "QPARAMnull".
		String qCount 		= request.getParameter("qCount"); // for query count saved in page.  

		BaseLogger.log("3",null,null,"qCount :"+qCount);
		QueryParamBuilder qParam = null;

		qParam = (QueryParamBuilder)session.getAttribute("QPARAM"+qCount);
		String fromPage		= request.getParameter("fromPage");
		String editMode 	    = request.getParameter("editMode");	
		BaseLogger.log("3",null,null,"editMode:"+editMode);
		String action     =  request.getParameter("action");		
		JSONObject reportHtmlJson = new JSONObject();
		String biAngAction = request.getParameter("biAngAction");
		UserInfoBean userInfo = (UserInfoBean)session.getAttribute("USER_INFO");

		try{
			// The login check comes before the builder is touched. A missing user or login code
			// redirects to the login page and returns without writing JSON.
			if(userInfo == null || userInfo.getLoginCode() == null)
			{
				response.sendRedirect("/ibase/jsp/Login.html");
				return;
			}

			BaseLogger.log("3",null,null,"fromPage : "+fromPage);

			// If no builder is stored under the key, qParam is null. This call then throws, the
			// catch at the end logs it, and no response body is written.
			ArrayList argumentList = qParam.getArgumentList();
			BaseLogger.log("3",null,null,"argumentList : "+argumentList);
			if(argumentList != null) 
			{
				BaseLogger.log("3",null,null,"argumentList if: ");
				int argCount = argumentList.size();
				BaseLogger.log("3",null,null,"argCount : "+argCount);

				// Argument-form path: each argument takes the request parameter named by its
				// argId. When that parameter is absent, getParameter returns null and null is
				// passed to setArgValue.
				if(fromPage != null && fromPage.equals("buildArguments")) // Take the argument values from the request parameters
				{		
					for(int ctr=0; ctr < argCount; ctr++) 
					{
						Argument argument = (Argument) argumentList.get(ctr);
						BaseLogger.log("3",null,null,"Arg Id : "+argument.getArgId());                             
						BaseLogger.log("3",null,null,"Arg Value : "+request.getParameter(argument.getArgId()));
						// A failure while setting one argument is printed and the loop goes on
						// with the next argument, so one bad value does not stop the rest.
						try{
							argument.setArgValue(request.getParameter(argument.getArgId()));                             
						  }catch (Exception e) {
							System.out.println("Exception Null:::--"+e);
							e.printStackTrace();
						  }
						BaseLogger.log("3",null,null,"*****BiAngGenReportsServlet***** after ");
					}

					BaseLogger.log("3",null,null,"*****setArgumentList***** before ");					
					qParam.setArgumentList(argumentList);
					BaseLogger.log("3",null,null,"*****setArgumentList***** after ");

				}else{
					String drill = request.getParameter("drill");
					BaseLogger.log("3",null,null,"drill :"+drill);
					// Drill-down path: the clicked row's values arrive as tilde-separated strings,
					// and parseArrayList turns each into a list. Any of the four parameters that
					// is missing leaves its list null.
					if(drill!= null && drill.equals("Indrill")){
						ArrayList formalArgValueList = null;
						ArrayList fromalArgNameList = null;
						ArrayList argValuesList = null;
						ArrayList drillColNameList = null;
						 if(request.getParameter("drillColname") != null){
							 drillColNameList = parseArrayList(request.getParameter("drillColname").toString());
						 } 
						if(request.getParameter("arguments") != null){
							 argValuesList = parseArrayList(request.getParameter("arguments").toString());

						}
						if(request.getParameter("fromalArgNames") != null){
							 fromalArgNameList =parseArrayList(request.getParameter("fromalArgNames").toString());
						}
						if(request.getParameter("fromalArgValues") != null){
							formalArgValueList =parseArrayList(request.getParameter("fromalArgValues").toString());
						}
						
						BaseLogger.log("3",null,null,"argValuesList :"+argValuesList);
						BaseLogger.log("3",null,null,"argCount :"+argCount);

						// Values are applied only when at least one drill column name was sent.
						// Otherwise the arguments keep their earlier values.
						if(drillColNameList != null && drillColNameList.size()>0){
							BaseLogger.log("3",null,null,"drillColNameList :"+drillColNameList);
							
							for(int i=0;i<argCount;i++){
								BaseLogger.log("3",null,null,"logColName :"+((Argument)argumentList.get(i)).getLogColName());
								// Matching is by logical column name, and contains/indexOf compare
								// with equals, so case matters. Example: drillColname
								// "c:REGION~c:YEAR" and arguments "v:North~v:2020" give [REGION,
								// YEAR] and [North, 2020], so the argument whose logColName is
								// YEAR finds index 1 and gets "2020". argValuesList must have an
								// entry at that index.
								if(drillColNameList.contains(((Argument)argumentList.get(i)).getLogColName())){
									int index  = drillColNameList.indexOf(((Argument)argumentList.get(i)).getLogColName());
									BaseLogger.log("3",null,null,"ARG VALUE"+argValuesList.get(index).toString());
									((Argument)argumentList.get(i)).setArgValue(argValuesList.get(index).toString());
								}else if(fromalArgNameList != null && fromalArgNameList.size()>0 && i<=fromalArgNameList.size()-1){
									if(fromalArgNameList.get(i).toString().equalsIgnoreCase(((Argument)argumentList.get(i)).getLogColName())){
										((Argument)argumentList.get(i)).setArgValue(formalArgValueList.get(i).toString());
									}
								}
							}
						}
					}
					// The list is stored back on every non-argument-form request, including ones
					// that are not a drill, in which case it is unchanged.
					qParam.setArgumentList(argumentList);
				}	 
			}

			JSONArray columnsArray = new JSONArray();
			// Only edit-mode finish requests run the report. Other requests reply with empty
			// report fields and an empty column array.
			if(editMode != null && editMode.equals("true") && action != null && action.equals("finish")){
				System.out.println("qParam processRequest " +qParam);
				reportHtmlJson = generateReportBySql(editMode,"CollectArguments",qCount,biAngAction,request,response,qParam);
				BaseLogger.log("3",null,null,"reportHtmlJson 201 ["+ reportHtmlJson + "]");
				
				System.out.println("Before calling getColumnsArray ....0");
				// The column list is read from the builder after the report has run, not before.
				columnsArray = qParam.getColumnsArray();
				
				System.out.println("QueryParam as JSONOBJECT ----"+(columnsArray != null? columnsArray.toString():" columnsArray is null "));
			}
			
			// optString yields an empty string when generateReportBySql returned no such key, so
			// the reply always carries all three keys.
			JSONObject reportJson = new JSONObject();
			reportJson.put("report_html", reportHtmlJson.optString("report_html"));
			reportJson.put("report_html_file", reportHtmlJson.optString("report_html_file"));
			reportJson.put("column_list", columnsArray);
			
			BaseLogger.log("3",null,null,"sending reponse AS reportHtml:"+reportJson.toString());			
			response.setContentType("text/plain; charset="+CommonConstants.ENCODING);
			OutputStream responseWriter = response.getOutputStream();
			responseWriter.write(reportJson.toString().getBytes());
			responseWriter.flush();
			responseWriter.close();

		}		
		catch(Exception e) 
		{
			e.printStackTrace();
			BaseLogger.log("3",null,null,"\nException Occured in BiAngGenReportServlet processRequest method "+ e);
		}
	}


	/**
	 * Runs the builder's edited SQL and renders it, but only when fromPage is CollectArguments.
	 * Other values, ViewSQL included, return an empty JSON object. The passed-in builder is
	 * replaced by the one reloaded from the session with the same qCount.
	 */
	private JSONObject generateReportBySql(String editMode , String fromPage ,String qCount,String biAngAction,HttpServletRequest request,HttpServletResponse response,QueryParamBuilder qParam){
		String sqlStr = null;
		
		JSONObject reportHtmlJson = new JSONObject();
		HttpSession session = request.getSession();
		UserInfoBean userInfo = (UserInfoBean)session.getAttribute("USER_INFO");
		String outputType 	= "";
		String tableReferenceName = "table";
		GenaralProp biProperties		= null;
		try{

			userInfo.getLoginCode();
			BaseLogger.log("3",userInfo,null,"\n\n\n\n **** ExecuteSQL ANG**** "+fromPage);
			
			// Reloads the builder from the same session key that processRequest used, instead of
			// relying on the argument.
			qParam = (QueryParamBuilder)session.getAttribute("QPARAM"+qCount);
			biProperties = qParam.getBIProperties();
			BaseLogger.log("3",null,null,"biProperties 262 ["+ biProperties + "]");
			outputType = biProperties.getOutputType();
			GenaralProp gProp = qParam.getBIProperties();
			// Edit mode is forced to "true" on the properties and stored back on the builder
			// before the query runs.
			gProp.setEditMode("true");
			BaseLogger.log("3",userInfo,null," generateReportBySql **** gProp *** "+gProp);
			BaseLogger.log("3",userInfo,null," generateReportBySql **** biProperties *** "+biProperties);
			qParam.setBIProperties(gProp);
			// The reference name defaults to "table" and takes the BI file name only when that
			// name is non-blank. For example, "  " keeps "table" and "Sales" gives "Sales".
			String tableRefName = biProperties.getBiFileName();
			BaseLogger.log("3",userInfo,null,"\n\n\n\n **** ExecuteSQL ANG**** "+tableRefName);
			BaseLogger.log("3",null,null,"generateReportBySql outputType ["+ outputType + "]");
			if(tableRefName != null &&  tableRefName.trim().length() != 0){
				tableReferenceName = tableRefName;
			}
			BaseLogger.log("3",userInfo,null,"ExecuteSQL tableReferenceName["+ tableReferenceName + "]");

			if(fromPage == null || !fromPage.equalsIgnoreCase("ViewSQL") ) {
				if(fromPage != null && fromPage.equalsIgnoreCase("CollectArguments")) {
					biProperties = qParam.getBIProperties();
					outputType = biProperties.getOutputType();
					sqlStr		= qParam.getEditedQuery();
					BaseLogger.log("3",userInfo,null,"SqlStr in executeSql ["+tableReferenceName+ "]");
					BaseLogger.log("3",null,null,"CollectArguments outputType ["+ outputType + "]");
					// The edited query is executed first, and executeBI("true") then produces the
					// report markup. The two calls must stay in this order.
					qParam.executeQueryForEditSQL(sqlStr);

					String htmStr 	= null;
					try
					{
						BaseLogger.log("3",userInfo,null,"biAngAction in  ["+biAngAction+ "]");
						htmStr = qParam.executeBI("true");
						String outPutType = qParam.outPutType;
						BaseLogger.log("3",userInfo,null,"outPutType biAngAction  ["+outPutType+ "]");
						BaseLogger.log("3",userInfo,null,"htmStr biAngAction  ["+htmStr+ "]");
					} catch(BIException e) {
						BaseLogger.log("2",null,null,"start executeBI BIException"+ e);
					}

					reportHtmlJson =generateOutput(htmStr,outputType,qCount, request, response,biProperties,qParam);
					BaseLogger.log("3",userInfo,null,"reportHtmlJson biAngAction  ["+reportHtmlJson+ "]");
				}	
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			BaseLogger.log("3",null,null,"\nException Occured in BiAngGenReportServlet generateReportBySql method "+ e);
		} finally{
			// Only logging happens here. The builder stays in the session under its QPARAM key, so
			// a later request with the same qCount finds it again.
			try{
				BaseLogger.log("3", userInfo, null,"removing qparam from BIAngGenReportServlet");
			}catch(Exception e){
				BaseLogger.log("3", userInfo, null,"Exception occured while removing qParam  >>>"+e);
				e.printStackTrace();
			}
		}

		return reportHtmlJson;		
	}
	
	

	/**
	 * Decodes a tilde-separated parameter into a list of display values. Callers check for null
	 * first, because indexOf on a null string throws.
	 */
	public ArrayList parseArrayList(String fullStr){
		ArrayList ret = null;
		StringTokenizer token = null;

		// Without a tilde the whole string becomes a one-element list, untouched, with no colon
		// stripping or &nbsp; handling. For example, "Region:North" stays "Region:North".
		if(fullStr.indexOf("~")!=-1)
		{
			// StringTokenizer skips empty tokens, so "a~~b" gives two entries. This shifts
			// positions against the parallel lists matched by index in processRequest.
			token = new StringTokenizer(fullStr,"~");
			ret = new ArrayList();
			String str = null;
			int i = 0;
			while(token.hasMoreTokens())
			{
				str     =  token.nextToken();			

				if(str.indexOf(':')!=-1){
					// Keeps only the text after the last colon. For example, "Sales:Region:North"
					// becomes "North".
					str   =str.substring(str.lastIndexOf(':')+1);
					// Each pass swaps the first &nbsp; for a space and trims the whole string.
					// "North&nbsp;East&nbsp;" becomes "North East&nbsp;" and then "North East".
					// The trim happens only when at least one &nbsp; was present.
					while(str.indexOf("&nbsp;")!=-1){
						StringBuffer sb = new StringBuffer(str);
						str = sb.replace(str.indexOf("&nbsp;"), str.indexOf("&nbsp;")+6, " ").toString().trim();	
					}

				}
				ret.add(str);							
			}
		}
		else
		{
			ret = new ArrayList();
			ret.add(fullStr);
		}	
		return ret;
	}


	/**
	 * Splits the rendered markup into a group part and a table part, writes temp files for them,
	 * and returns JSON. report_html holds the table markup for HTML and CustomXsl, and
	 * report_html_file holds only the table file's last path element. Any exception inside the
	 * main try is logged, and the method still builds its JSON from whatever was set before the
	 * failure.
	 */
	private JSONObject generateOutput(String str, String outType, String qCnt, HttpServletRequest request, HttpServletResponse response,GenaralProp biProperties , QueryParamBuilder qParam)                                
	{                                                       
		String HTML_END_TAG = "</html>";
		String GRP_END_DELIMITER = "<img/>";
		String QCOUNT_VALUE = "qCountValue";
		String OUTPUT_TYPE_VALUE 	= "outputTypeValue";
		String FILE_NAME_VALUE 		= "fileNameValue";

		String strGroup 				= "";                                   
		StringBuffer grpStrBuffer 	= null;
		String htmlStr 				= null;
		String strTableFileName 	= "";
		String strTable 			= "";             
		String outputType 			= outType;
		boolean groupPresent 		= false;
		String qCount 				= qCnt;
		File fileTable 				= null;
		String strHtml 				= str;
		String customXslFName		= "";
		boolean isStatic			= false;                                                                       


		try 
		{  
			HttpSession session = request.getSession();
			UserInfoBean userInfo = (UserInfoBean)session.getAttribute("USER_INFO");
			BaseLogger.log("3",userInfo,null,"generateOutput biProperties ["+ biProperties + "]");
			String user = userInfo.getLoginCode();
			boolean isServerFile = biProperties.isServerFile();
			BaseLogger.log("3",userInfo,null,"generateOutput isServerFile ["+ isServerFile + "]");
			customXslFName = biProperties.getCustomXsl();
			BaseLogger.log("3",userInfo,null,"generateOutput customXslFName ["+ customXslFName + "]");
			isStatic =Boolean.valueOf(biProperties.isStatic()) ;		

			// A group part exists when the markup has more than one </html> for Word or CustomXsl,
			// or at least one </html> for PDF, HTML, Excel and ExcelFitWidth. A CustomXsl with a
			// single </html> also counts when no custom XSL file is set. Example: Word with
			// exactly one </html> gives false, because indexOf and lastIndexOf are equal.
			if((strHtml.indexOf(HTML_END_TAG) != strHtml.lastIndexOf(HTML_END_TAG) ) 
					&& (outputType.equalsIgnoreCase("Word") || outputType.equalsIgnoreCase("CustomXsl")))
			{
				groupPresent = true;                                                    
			}
			else if(strHtml.indexOf(HTML_END_TAG)!=-1 &&(outputType.equalsIgnoreCase("Acrobat PDF") || 
					outputType.equalsIgnoreCase("HTML") || outputType.equalsIgnoreCase("Excel") || outputType.equalsIgnoreCase("ExcelFitWidth")))                           
			{                               
				groupPresent = true;                                                    
			}  
			else if(strHtml.indexOf(HTML_END_TAG)!=-1 && outputType.equalsIgnoreCase("CustomXsl"))                           
			{
				if(customXslFName == null || customXslFName.length() == 0)
				{
					groupPresent = true;                                                    
				}
			}

			BaseLogger.log("3",userInfo,null,"generateOutput groupPresent [" + groupPresent+"]");
			BaseLogger.log("3",userInfo,null,"generateOutput outputType [" + outputType + "]");

			if(groupPresent)
			{								
				// For browser-rendered or downloadable types that are not server files, the group
				// part ends at the first <img/> marker. The delimiter itself is dropped, and
				// everything after it is the table. Example:
				// "<html>G</html><img/><table>T</table>" gives group "<html>G</html>" and table
				// "<table>T</table>".
				if((outputType.equalsIgnoreCase("HTML") || outputType.equalsIgnoreCase("Acrobat PDF") ||
						outputType.equalsIgnoreCase("Excel") || outputType.equalsIgnoreCase("ExcelFitWidth")) && (!isServerFile))                      
				{
					BaseLogger.log("3",userInfo,null,"generateOutput outputType inside 461[" + outputType + "]");
					// The markup must contain the delimiter here. If it is missing, indexOf gives
					// -1, substring throws, and the outer catch is reached with no files written.
					int groupIndex = strHtml.indexOf(GRP_END_DELIMITER);
					strGroup = strHtml.substring(0,groupIndex);
					strHtml = strHtml.substring(strGroup.length() + GRP_END_DELIMITER.length());					
					strTable  = strHtml;		
				}
				else
				{                                       
					BaseLogger.log("3",userInfo,null,"generateOutput outputType inside else 469[" + outputType + "]");
					// Here the split point is the first </html>, and the tag stays in the group
					// part.
					int groupIndex = strHtml.indexOf(HTML_END_TAG);
					strGroup = strHtml.substring(0,groupIndex + HTML_END_TAG.length());
					strHtml = strHtml.substring(strGroup.length());
					strTable  = strHtml;		
				}
				BaseLogger.log("3",userInfo,null,"generateOutput strGroup[" + strGroup + "]");
				BaseLogger.log("3",userInfo,null,"generateOutput strHtml[" + strHtml + "]");
				BaseLogger.log("3",userInfo,null,"generateOutput strTable[" + strTable + "]");

				// Only the first occurrence of each placeholder is replaced. The group part must
				// contain both qCountValue and outputTypeValue, otherwise replace gets index -1
				// and throws into the outer catch.
				int qcIdx = strGroup.indexOf(QCOUNT_VALUE);
				grpStrBuffer = new StringBuffer(strGroup);

				strGroup = grpStrBuffer.replace(qcIdx,qcIdx + QCOUNT_VALUE.length(),qCount).toString();
				BaseLogger.log("3",userInfo,null,"generateOutput strGroup . 1[" + strGroup + "]");
				int opTypeIdx       = strGroup.indexOf(OUTPUT_TYPE_VALUE);
				grpStrBuffer = new StringBuffer(strGroup);

				strGroup =  grpStrBuffer.replace(opTypeIdx, opTypeIdx + OUTPUT_TYPE_VALUE.length(),outputType).toString();
				BaseLogger.log("3",userInfo,null,"generateOutput strGroup .. 2 [" + strGroup + "]");                
			}
			else
			{
				BaseLogger.log("3",userInfo,null,"generateOutput GroupNot Present");
				strTable = strHtml;		
				BaseLogger.log("3",userInfo,null,"generateOutput GroupNot Present [" + strTable + "]");
			}                       

			// For ITM BI no table file name is chosen, so the file name in the reply stays empty.
			if(!outputType.equalsIgnoreCase("ITM BI"))
			{
				if(outputType.equalsIgnoreCase("Acrobat PDF"))
				{
					if(groupPresent)
					{
						// Math.random gives each request its own temp file name in the shared temp
						// folder. Without a group part, the PDF table is written immediately using
						// the platform default charset.
						strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+"PdfTableHtml"+Math.random()+".pdf";
						BaseLogger.log("3",null,null,"If Pdf Path "+strTableFileName);
					}
					else
					{
						try
						{
							byte strByte[] = strTable.getBytes();	
							strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT +"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+"PdfTableHtml"+Math.random()+".pdf";
							BaseLogger.log("3",null,null,"else Pdf Path "+strTableFileName);
							fileTable       = new File(strTableFileName);
							FileOutputStream fosTable = new FileOutputStream(fileTable);
							fosTable.write(strByte);
							fosTable.flush();
							fosTable.close();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else if(outputType.equalsIgnoreCase("ExcelFitWidth"))
				{

					if(groupPresent)
					{
						// Excel names join the login code, the BI file name and a random number.
						// For example, login "ADM" and file "Sales" give "ADMSales0.37….xls".
						// Without a group part, the table is written immediately in
						// CommonConstants.ENCODING.
						strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+user+biProperties.getBiFileName()+Math.random()+".xls";
						BaseLogger.log("3",null,null,"If ExcelFitWidth SpreadSheet Path "+strTableFileName);
					}
					else
					{
						try
						{
							byte strByte[] = strTable.getBytes(CommonConstants.ENCODING);	
							strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT +"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+user+biProperties.getBiFileName()+Math.random()+".xls";
							BaseLogger.log("3",null,null,"Else ExcelFitWidth SpreadSheet Path "+strTableFileName);
							fileTable       = new File(strTableFileName);
							FileOutputStream fosTable = new FileOutputStream(fileTable);
							fosTable.write(strByte);
							fosTable.flush();
							fosTable.close();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else if(outputType.equalsIgnoreCase("Excel"))
				{
					// Fall back to the requested report name when no BI file name is set
					if(E12GenericUtility.checkNull(biProperties.getBiFileName()).length()==0){
						String reportName = request.getParameter("reportName");
						BaseLogger.log("3",null,null,"SpreadSheet Excel ::reportName "+reportName);
						// This changes the shared properties object, so a later downloadFile call
						// in this request uses the report name for the attachment name.
						biProperties.setBiFileName(reportName);
					}

					if(groupPresent)
					{
						BaseLogger.log("3",null,null,"SpreadSheet Excel ::getBiFileName "+biProperties.getBiFileName());
						strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+user+biProperties.getBiFileName()+Math.random()+".xls";
						BaseLogger.log("3",null,null,"SpreadSheet Path "+strTableFileName);
					}
					else
					{
						try
						{
							byte strByte[] = strTable.getBytes(CommonConstants.ENCODING);	
							strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT +"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+user+biProperties.getBiFileName()+Math.random()+".xls";
							BaseLogger.log("3",null,null,"If Excel Path "+strTableFileName);
							fileTable       = new File(strTableFileName);
							FileOutputStream fosTable = new FileOutputStream(fileTable);
							fosTable.write(strByte);
							fosTable.flush();
							fosTable.close();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else if(outputType.equalsIgnoreCase("HTML"))
				{
					// HTML, Word and CustomXsl get a table file only when a group part exists.
					// Otherwise the table goes back inline through report_html, or for Word not at
					// all.
					if(groupPresent)
					{
						strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+"TableHtml"+Math.random()+".html";
						BaseLogger.log("3",null,null,"HTML Path "+strTableFileName);
					}
				}
				else if(outputType.equalsIgnoreCase("Word"))
				{
					if(groupPresent)
					{
						strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+"TableWord"+Math.random()+".html";
						BaseLogger.log("3",null,null,"MS Word Path "+strTableFileName);
					}                               
				}
				else if(outputType.equalsIgnoreCase("CustomXsl"))
				{
					if(groupPresent)
					{
						strTableFileName    =ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+"CustomHtml"+Math.random()+".html";
						BaseLogger.log("3",null,null,"CustomXsl Path "+strTableFileName);
					}
					else
					{
						// Without a group part, CustomXsl returns the whole rendered markup as the
						// table.
						strTable = strHtml;	
					}
				}
			}

			BaseLogger.log("3",null,null,"699 strTable "+strTable);

			{
				BaseLogger.log("3",null,null,"700 groupPresent["+groupPresent+"]");
				// Writes the table part to the chosen temp file. PDF and both Excel types are
				// written as bytes in XLS_ENCODING, and the other types are copied character by
				// character through a FileWriter.
				if(groupPresent) 
				{
					fileTable       = new File(strTableFileName);
					BaseLogger.log("3",null,null,"704 TablePath :"+fileTable.getName());
					BaseLogger.log("3",null,null,"705 outputType "+outputType);

					if(outputType.equalsIgnoreCase("Acrobat PDF") || outputType.equalsIgnoreCase("Excel") || outputType.equalsIgnoreCase("ExcelFitWidth"))
					{
						FileOutputStream fosTable = new FileOutputStream(fileTable);
						fosTable.write(strTable.getBytes(CommonConstants.XLS_ENCODING));
						fosTable.flush();
						fosTable.close();
					}
					else 
					{
						try
						{
							FileWriter fwTable = new FileWriter(fileTable);

							StringReader  srTable     = new StringReader(strTable);

							int c = -1;

							while(( c = srTable.read()) != -1)
							{
								fwTable.write((char)c);
							}

							fwTable.flush();
							fwTable.close();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					// The group page contains a fileNameValue placeholder that is filled with
					// either the table content or the table file's name. If the placeholder is
					// missing, the index is -1 and replace throws.
					int fileNameIdx = strGroup.indexOf(FILE_NAME_VALUE);
					grpStrBuffer = new StringBuffer(strGroup);		

					BaseLogger.log("3",userInfo,null,"generateOutput grpStrBuffer  [" + grpStrBuffer + "]");
					BaseLogger.log("3",userInfo,null,"generateOutput isServerFile .  [" + isServerFile + "]");                                         
					if(groupPresent)
					{
						if(isServerFile)
						{
							// For server files the table markup itself is embedded in the group
							// page in place of the placeholder.
							strGroup =  grpStrBuffer.replace(fileNameIdx, fileNameIdx + FILE_NAME_VALUE.length(),strTable).toString();
							BaseLogger.log("3",userInfo,null,"generateOutput strGroup..  [" + strGroup + "]");
						}
						else
						{
							// Otherwise the table file is written once more at the same path, and
							// the placeholder gets its bare name, for example
							// "TableHtml0.42.html". That lets the group page refer to it inside
							// the same temp folder.
							fileTable       = new File(strTableFileName);
							BaseLogger.log("3",userInfo,null,"generateOutput strGroup..  [" + strGroup + "]");
							BaseLogger.log("3",null,null,"TablePath :"+fileTable.getName());

							if(!outputType.equalsIgnoreCase("Acrobat PDF") && !outputType.equalsIgnoreCase("Excel") && !outputType.equalsIgnoreCase("ExcelFitWidth"))
							{
								FileWriter fwTable = new FileWriter(fileTable);
								StringReader  srTable     = new StringReader(strTable);
								int c = -1;
								while(( c = srTable.read()) != -1)
								{
									fwTable.write((char)c);
								}
								fwTable.flush();
								fwTable.close();
							}
							else 
							{
								FileOutputStream fosTable = new FileOutputStream(fileTable);
								fosTable.write(strTable.getBytes(CommonConstants.XLS_ENCODING));
								fosTable.flush();
								fosTable.close();
							}
							strGroup =  grpStrBuffer.replace(fileNameIdx, fileNameIdx + FILE_NAME_VALUE.length(),fileTable.getName()).toString();
						}

						// The group page gets its own random name. It is written with the platform
						// default charset, and its name is not part of the returned JSON.
						File fileGroup = new File(ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+"GroupsHtml"+Math.random()+".html");
						BaseLogger.log("3",null,null,"GroupPath "+fileGroup.getPath());
						BaseLogger.log("3",null,null,"strGroup "+strGroup);
						FileOutputStream fosGroups = new FileOutputStream(fileGroup);
						fosGroups.write(strGroup.getBytes());
						fosGroups.flush();
						fosGroups.close();

						// Server-file reports are saved under the BI file name with the current
						// graph mode instead of being downloaded. PDF and Excel types otherwise
						// stream the table file into the response here.
						if(isServerFile)
						{
							qParam.setReportMode(biProperties.getGraphMode());
							qParam.saveBI(biProperties.getBiFileName());
						}

						else if(outputType.equalsIgnoreCase("Acrobat PDF") || outputType.equalsIgnoreCase("Excel") || outputType.equalsIgnoreCase("ExcelFitWidth"))
						{
							downloadFile(fileTable.getName(),outputType,"false",biProperties.getBiFileName(),customXslFName, request, response);
							BaseLogger.log("3",null,null,"calling downloadFile "+fileTable.getName());
						}
					}
					else
					{
						BaseLogger.log("3",null,null,"isServerFile calling downloadFile ["+isServerFile+"]");
						if(isServerFile)
						{                                       
							qParam.setReportMode(biProperties.getGraphMode());
							qParam.saveBI(biProperties.getBiFileName());                            
							int groupIndex = strHtml.indexOf(HTML_END_TAG);
							strGroup = strHtml.substring(0,groupIndex + HTML_END_TAG.length());
							strHtml = strHtml.substring(strGroup.length());
							strTable  = strHtml;
							int qcIdx = strGroup.indexOf(QCOUNT_VALUE);
							grpStrBuffer = new StringBuffer(strGroup);
							strGroup = grpStrBuffer.replace(qcIdx,qcIdx + QCOUNT_VALUE.length(),qCount).toString();
							File fileGroup = new File(ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+"GroupsHtml"+Math.random()+".html");
							BaseLogger.log("3",null,null,"GroupPath isServerFile "+fileGroup.getPath());
							FileOutputStream fosGroups = new FileOutputStream(fileGroup);
							fosGroups.write(strGroup.getBytes());
							fosGroups.flush();
							fosGroups.close();
						}
					}
				}
			}
		}	
		catch(Exception e) 
		{
			e.printStackTrace();
			BaseLogger.log("3",null,null,"\nException Occured in BiAngGenReportServlet generateOutput method "+ e);
		}                               

		// Only HTML and CustomXsl output return the table content inline
		if(outputType.equalsIgnoreCase("HTML") || outputType.equalsIgnoreCase("CustomXsl"))	
		{
			BaseLogger.log("3",null,null,"in if "+outputType);
			strTable = strTable.toString();
			BaseLogger.log("3",null,null,"Table in If "+ strTable);
		} else{
			BaseLogger.log("3",null,null,"in else "+outputType);
			strTable = "";
		}


		// report_html_file holds only the last path element. When no table file name was chosen,
		// the empty path yields an empty name.
		String tempStrTableFileName = "";

		try {
			File tempStrTableFile = new File(strTableFileName);
			tempStrTableFileName  = tempStrTableFile.getName();
			BaseLogger.log("3",null,null,"tempStrTableFileName :"+tempStrTableFileName);
		} catch (Exception e) {
			BaseLogger.log("3",null,null,"Exception while getting filename "+ e.getMessage());
		}


		JSONObject reportJson = new JSONObject();

		try {
			reportJson.put("report_html", strTable.toString());
			reportJson.put("report_html_file", tempStrTableFileName);
		} catch (Exception e) {
			BaseLogger.log("3",null,null,"Exception while creating JSON : "+ e.getMessage());
		}		

		return reportJson;
	}

	private String openPdfString(String pdfTableFileName)
	{

		String redirectStr = "<html><head><script language='Javascript'>" +
				"location.href='"+"../resource/temp/"+pdfTableFileName+"';" +			
				"\t\t\t\t</script></head><html>";

		BaseLogger.log("3",null,null,"Redirect :"+redirectStr);

		return redirectStr;

	}

	private String getHtmlString(String groupFileName,String serverFileMessage,String tableReferenceName,boolean isServerFileHead,
			String customXslFName, boolean isStatic,String outputType)
	{
		BaseLogger.log("3",null,null," b4 getHtmlString htmlOutput["+groupFileName+"]");
		String strFrameSetStart = "<HTML><HEAD><TITLE>A frameset document</TITLE><script language='Javascript'>";
		strFrameSetStart +="\nvar isServerFile=" + isServerFileHead + ";";
		strFrameSetStart +="\nvar serverFileMessage='" + serverFileMessage + "';";
		strFrameSetStart +="\nvar customXslFName='" + customXslFName + "';";
		strFrameSetStart +="\nvar isStatic='" + isStatic + "';";
		strFrameSetStart +="function makeDisabled(){ window.document.getElementById('grpFrame').contentWindow.document.getElementById('btnDiv').style.display='none';}";
		strFrameSetStart +="function disableBorder(){ window.document.getElementById('grpFrame').style.display='none';}";
		strFrameSetStart +="\nfunction setframevalue(settingvalue){ document.body.rows=settingvalue; }";  

		strFrameSetStart +="function printReport(){ if(top.frames(1).frames(1).document.embeds[0]!=undefined){top.frames(1).frames(1).focus();top.frames(1).frames(1).print();}\t}"; 
		strFrameSetStart+="</script></HEAD>";
		BaseLogger.log("3",null,null,"strFrameSetStart htmlOutput["+strFrameSetStart+"]");		
		String groupsFrame = "";

		if (outputType.equals("HTML")){
			groupsFrame = "<iframe  style=\"width:100%; height: 10%;\"  src=../resource/temp/"+
					groupFileName +"  name="+groupFileName+  " noresize id='grpFrame' onload=\"if (isStatic=='true') {disableBorder();}\"> </iframe>";
		}else{
			groupsFrame = "<iframe  style=\"width:100%; height: 10%;\"  src=../resource/temp/"+
					groupFileName +"  name="+groupFileName+  " noresize id='grpFrame' onload=\"if (isStatic=='true') {makeDisabled();}\"> </iframe>";
		}

		BaseLogger.log("3",null,null,"groupsFrame htmlOutput["+groupsFrame+"]");
		String tableFrame = "<iframe style=\"width:100%; height: 95%; overflow: scroll; border: none;\" name='" +
				getFormatedTargetName(tableReferenceName) +"'></iframe>";
		String strFrameSetEnd = "</HTML>";
		StringBuffer htmlOutput = new StringBuffer();
		htmlOutput.append(strFrameSetStart);
		htmlOutput.append(groupsFrame);
		htmlOutput.append(tableFrame);
		htmlOutput.append(strFrameSetEnd);
		BaseLogger.log("3",null,null,"getHtmlString htmlOutput[" + htmlOutput + "]");
		return htmlOutput.toString();
	}

	private String getFormatedTargetName(String tableReferenceName)
	{
		BaseLogger.log("3",null,null,"b4 tableReferenceName["+tableReferenceName+"]");		

		if(tableReferenceName != null && tableReferenceName.indexOf(" ")!=-1)
		{
			tableReferenceName = tableReferenceName.replace(" ","_");
		}
		return tableReferenceName;
	}                                       

	// Streams a generated temp file back to the client as a download.
	private void downloadFile(String fileName,String outputType,String isHeader,String biFileName,String customXslFName, HttpServletRequest request, HttpServletResponse response)
	{
		BaseLogger.log("3",null,null,"Inside downloadFile Method ["+outputType + "]["+fileName+"]");
		String HTML_TYPE 		= "HTML";
		String PDF_TYPE 		= "Acrobat PDF";
		String EXCEL_TYPE 		= "Excel"; 
		String EXCEL_TYPE_FitWidth 		= "ExcelFitWidth"; 
		String WORD_TYPE 		= "Word"; 
		String CUSTOM_XSL  		= "CustomXsl";
		String XSL_FO  		= "XslFo";	
		String XslFoName		= request.getParameter("XslFoName");
		// The caller's isHeader value is overwritten with "true", so the Content-Disposition
		// choice below depends only on the output type.
		isHeader = "true";

		File fileTable							= null;
		// Both branches resolve the same temp folder path, so fileName must be the bare name that
		// generateOutput produced.
		if(outputType.equals(PDF_TYPE)) 
		{
			fileTable = new File(ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+fileName);
		}
		else 
		{
			fileTable	 			    = new File(ibase.utility.CommonConstants.APPLICATION_CONTEXT+"bi"+File.separatorChar+"resource"+File.separatorChar+"temp"+File.separatorChar+fileName);
			BaseLogger.log("3",null,null,"Table Path fROM LOAD FILE "+fileTable.getPath());
		}
		try 
		{	
			FileInputStream fisTable 		=  null;
			BufferedInputStream bisTable 	=  null;
			int byteRead					= -1;	

			BaseLogger.log("3",null,null,"Table Path fROM LOAD FILE 966 "+fileTable.getPath());
			// A missing or unreadable file throws here, before any header is set. The catch logs
			// it and nothing is written to the response.
			fisTable 				= new FileInputStream(fileTable);                       
			bisTable 				= new BufferedInputStream(fisTable);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The whole file is buffered in memory one byte at a time before the headers are
			// chosen, so its size is bounded by the heap.
			while((byteRead = bisTable.read()) != -1)
			{
				baos.write(byteRead);     
			}     	
			baos.flush();
			BaseLogger.log("3",null,null,"\n\n\n isHeader :" + isHeader + ":");

			// HTML is sent as text/html with no attachment header, so the browser displays it
			// instead of saving it.
			if(isHeader.equals("true") && outputType.equalsIgnoreCase("HTML"))
			{
				if(outputType.equalsIgnoreCase("HTML"))
				{
					response.setContentType("text/html");
				}
			}
			else
			{
				if(outputType.equalsIgnoreCase("HTML"))
				{
					if(outputType.equalsIgnoreCase("HTML"))
					{
						response.setContentType("text/html");
					}
				}
				else
				{

					if(isHeader.equals("false"))
					{
						if(outputType.equalsIgnoreCase("Acrobat PDF"))
						{
							response.setContentType("application/pdf");
						}
						else if(outputType.equalsIgnoreCase("Excel"))
						{
							biFileName +=".xls";
							response.setHeader("Content-Disposition","attachment;filename="+biFileName);
							response.setContentType("text/text");
						}
						else if(outputType.equalsIgnoreCase("ExcelFitWidth"))
						{
							biFileName +=".xls";
							response.setHeader("Content-Disposition","attachment;filename="+biFileName);
							response.setContentType("text/text");
						}
						else if(outputType.equalsIgnoreCase("Word"))
						{
							response.setContentType("application/msword");
						}
					}
					else
					{
						// The attachment name is the BI file name plus an extension chosen by
						// type. For example, "Sales" gives "Sales.pdf", "Sales.xls" or
						// "Sales.doc". CustomXsl and XslFo get ".html" when an XSL name is present
						// and ".xml" otherwise, and XslFo reads that name from the XslFoName
						// request parameter.
						if(outputType.equalsIgnoreCase("Acrobat PDF"))
						{
							biFileName +=".pdf";
						}
						else if(outputType.equalsIgnoreCase("Excel"))
						{
							biFileName +=".xls";
							response.setHeader("Content-Disposition","attachment;filename="+biFileName);
							response.setContentType("text/text");
						}
						else if(outputType.equalsIgnoreCase("ExcelFitWidth"))
						{
							biFileName +=".xls";
							response.setHeader("Content-Disposition","attachment;filename="+biFileName);
							response.setContentType("text/text");
						}
						else if(outputType.equalsIgnoreCase("Word"))
						{
							biFileName +=".doc";
						}	

						else if(outputType.equalsIgnoreCase("CustomXsl"))								
						{
							if(customXslFName != null && customXslFName.length() !=0)
							{
								biFileName +=".html";
							}
							else
							{                                                       
								biFileName +=".xml";
							}                                                       
						}

						else if(outputType.equalsIgnoreCase("XslFo"))								
						{
							BaseLogger.log("3",null,null,outputType);
							if(XslFoName != null && XslFoName.length() !=0)
							{
								biFileName +=".html";
							}
							else
							{                                                       
								biFileName +=".xml";
							}
						}
						// Every non-HTML type ends with this attachment header and the text/text
						// type, which replace the values set just above for the Excel types.
						response.setHeader("Content-Disposition","attachment;filename="+biFileName);
						response.setContentType("text/text");

					}
				}
			}

			// Writes the buffered file bytes as the response body, then flushes and closes the
			// response stream.
			OutputStream outputStream = response.getOutputStream();
			outputStream.write(baos.toByteArray());
			baos.close();
			outputStream.flush();
			outputStream.close();

		}
		catch(Exception e) 
		{
			e.printStackTrace();
			BaseLogger.log("3",null,null,"\nException Occured in BiAngGenReportServlet donloadFile method "+ e);
		}

	}

}
