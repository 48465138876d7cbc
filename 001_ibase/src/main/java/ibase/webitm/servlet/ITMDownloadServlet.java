/*
 * Serves file downloads to authenticated users, either through an export template or through a
 * fallback chosen by the ACTION parameter. doPost, which doGet also uses, looks up OBJECT_EXIM_FMT
 * for the object in up to three passes: the user's type and entity code, then the type alone, then
 * the default context 'X'. When a row matches, detail XML from the remote MasterStatefulEJB, or
 * transaction XML for invoices, is turned into CSV or Excel through a template under
 * JBOSSHOME/DOWNLOAD/template. Otherwise ACTION picks a stored workbook, filtered detail XML, the
 * session's upload log, or browse data rendered as HTML. Failures become a small HTML page, and
 * finally removes the EJB sessions and closes the connection.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.ITMFilterModel;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.bean.ITMTransactionHeaderModel;
import ibase.webitm.ejb.MasterDataEJB;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TranXmlData;
import ibase.webitm.utility.XML2CSVCustomConverter;
import ibase.webitm.utility.XML2XLSCustomXfm;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.apache.commons.lang.StringEscapeUtils;

public class ITMDownloadServlet extends ITMAuthenticateServlet
{
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	/**
	 * Static, so it is shared by every instance and set by whichever init call runs last. It stays
	 * null when J2EE_VERSION is neither "1" nor "2", and the paths built from it then begin with
	 * the text "null".
	 */
	private static String dirName = null;


	/**
	*  Initializes the servlet config parameters.
	*/
	public void init(ServletConfig servletConfig) throws ServletException
	{
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
		// Version "1" places the resource directory under the application context, and version "2"
		// places it under JBOSSHOME.
		if(CommonConstants.J2EE_VERSION.equals("1"))
		{
			dirName = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "resource" ;
		}
		else if(CommonConstants.J2EE_VERSION.equals("2"))
		{
			dirName = new File(CommonConstants.JBOSSHOME) + File.separator + "resource" ;
		}
		
	}


	/**
	 * GET requests take the same path as POST, so both read the same parameters.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}


	public void doPost (HttpServletRequest request, HttpServletResponse response) throws  IOException, ServletException
	{
		BaseLogger.log("2", null, null, "***********DOWNLOADSERVLET*******************");
		ServletOutputStream outputStream =null;
		BufferedInputStream bin =null;
		ByteArrayOutputStream bout  = null ;
		MasterStatefulRemote masterStateful =null;
		MasterStatefulRemote masterStatefulDnld =null;
		Connection conn = null;

		try
		{
			//user authentication  
			Boolean validUser=false;
			// When authenticate returns false, nothing below runs and this method writes no
			// response of its own.
			validUser = Boolean.valueOf(authenticate(request));
			if (validUser)
			{
				// Absent parameters become empty strings. fileName and filePath come from the
				// requested name before the lookup can replace objName: OBJ_NAME=item gives
				// item_Template and <dirName>/item.xls.
				String objName      = request.getParameter("OBJ_NAME") != null?request.getParameter("OBJ_NAME")   : "";
				String fileName     = objName+"_Template";
				String filePath     = dirName + File.separator + objName + ".xls";
				String action       = request.getParameter("ACTION")   != null?request.getParameter("ACTION")   : "";
				String pkValues     = request.getParameter("REF_ID")   != null?request.getParameter("REF_ID")   : "";

				// Drops a single trailing colon from REF_ID: "A001:" becomes "A001", but "A001::"
				// becomes "A001:".
				if(pkValues!=null && pkValues.length() > 0 && pkValues.charAt(pkValues.length()-1)==':')
				pkValues=pkValues.substring(0,(pkValues.length()-1));

				BaseLogger.log("3", null, null, "pkValues - ["+pkValues+"]");

				String filterQuery  = request.getParameter("FILTERQUERY") != null?request.getParameter("FILTERQUERY"): "";

				String xslFile=null;
				
				String  xmlData   =  null;
				
				String            entityType                  = null;
				String            entityCode                  = null;

				String  templUpld  = null;
				String  templTypeUpld = null;
				String  templDnld      = null;
				String  templTypeDnld  = null;
				String  objEximpFmt    = null;
				String  sql           = null;
				PreparedStatement pstmt = null;
				ResultSet rs =  null;
				boolean isTemplateExist = false;
				
				HttpSession sessionDnld = request.getSession();
				// Needs USER_INFO in the session. If it is missing, the next line throws, and the
				// generic catch writes the error page.
				UserInfoBean userInfo = (UserInfoBean) sessionDnld.getAttribute( "USER_INFO" ) ;
				entityCode = userInfo.getEntityCode();
				entityType = userInfo.getUserType();
				
				sql = " select OBJ_NAME, TEMPL_UPLD, TEMPL_TYPE_UPLD, TEMPL_DNLD, TEMPL_TYPE_DNLD from OBJECT_EXIM_FMT " +
						" where OBJ_NAME  = ?"+
                        "	and OBJ_CONTEXT = ?";
                                       
				ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(userInfo.getTransDB());
				pstmt =  conn.prepareStatement(sql);
				pstmt.setString(1, objName);
				// First pass: the context is the trimmed user type, a hyphen and the trimmed
				// entity code. Type "E" with code "1001 " gives "E-1001".
				pstmt.setString(2, entityType.trim() +"-" + entityCode.trim());
				rs = pstmt.executeQuery();
				
				// Only the first matching row is read. objName takes the stored value, which the
				// EJB call, the file names and the invoice checks then use.
				if (rs.next())
				{
					// Found master template, use this for downloading.
					objName = rs.getString("OBJ_NAME");
					templUpld = rs.getString("TEMPL_UPLD");
					templTypeUpld = rs.getString("TEMPL_TYPE_UPLD");
					templDnld = rs.getString("TEMPL_DNLD");
					templTypeDnld = rs.getString("TEMPL_TYPE_DNLD");
					isTemplateExist = true;
				}
				
				// Each pass closes its result set and statement so the next pass can reuse the
				// same variables on the open connection.
				rs.close();
				rs  = null;
				pstmt.close();
				pstmt = null;
				
				// Master template not found, check for the entity type context.
				if (!isTemplateExist) {					
					// Second pass, run only when the first found nothing: the context is the
					// trimmed user type alone.
					sql = " select OBJ_NAME, TEMPL_UPLD, TEMPL_TYPE_UPLD, TEMPL_DNLD, TEMPL_TYPE_DNLD from OBJECT_EXIM_FMT " +
							" where OBJ_NAME  = ?"+
							"	and OBJ_CONTEXT = ?";				
					pstmt =  conn.prepareStatement(sql);
					pstmt.setString(1, objName);
					pstmt.setString(2, entityType.trim());
					rs = pstmt.executeQuery();				
					if (rs.next())
					{
						// Found Entitype template, use this for downloading.
						objName = rs.getString("OBJ_NAME");
						templUpld = rs.getString("TEMPL_UPLD");
						templTypeUpld = rs.getString("TEMPL_TYPE_UPLD");
						templDnld = rs.getString("TEMPL_DNLD");
						templTypeDnld = rs.getString("TEMPL_TYPE_DNLD");
						isTemplateExist = true;
					}
					
					rs.close();
					rs  = null;
					pstmt.close();
					pstmt = null;
					
				}//Not found template for the Entitype context. Now check for default.
															
				// Last pass: the fixed default context 'X'.
				if (!isTemplateExist) {	
				sql = " select OBJ_NAME, TEMPL_UPLD, TEMPL_TYPE_UPLD, TEMPL_DNLD, TEMPL_TYPE_DNLD from OBJECT_EXIM_FMT " +
						" where OBJ_NAME  = ?"+
						"	and OBJ_CONTEXT = 'X'";
								
				pstmt =  conn.prepareStatement(sql);
				pstmt.setString(1, objName);
				rs = pstmt.executeQuery();				
				if (rs.next())
				{
					// Found default template, use this for downloading.
					objName = rs.getString("OBJ_NAME");
					templUpld = rs.getString("TEMPL_UPLD");
					templTypeUpld = rs.getString("TEMPL_TYPE_UPLD");
					templDnld = rs.getString("TEMPL_DNLD");
					templTypeDnld = rs.getString("TEMPL_TYPE_DNLD");	
					isTemplateExist = true;
				}
			
				rs.close();
				rs  = null;
				pstmt.close();
				pstmt = null;

				}				
					
				// A matching template takes precedence over ACTION. The action branches below run
				// only when none of the three passes found a row.
				if (isTemplateExist)
				{
					E12GenericUtility  genericUtility =  new  E12GenericUtility();
					InitialContext  ctxDnld = new InitialContext(new AppConnectParm().getProperty());
					String csvData=null;
					String xmlDataDnld=null;
					
					// Invoice data is built separately below, not through the EJB
					if (! objName.equalsIgnoreCase("INVOICE"))
					{				
						masterStatefulDnld = (MasterStatefulRemote) ctxDnld.lookup("ibase/MasterStatefulEJB/remote");
						masterStatefulDnld.setUserInfo(userInfo);
						// Detail XML for objName and pkValues comes through the remote stateful
						// bean, which finally later removes.
						xmlDataDnld = masterStatefulDnld.getDetailXMLDomString(objName,"1","V",pkValues,"");
					}
					// mkdir creates only the last element of the JBOSSHOME path.
					File DWNLOAD_DIR = new File(CommonConstants.JBOSSHOME);

					if (!DWNLOAD_DIR.exists()) {
					DWNLOAD_DIR.mkdir();
					}
					// fileName now points into JBOSSHOME/DOWNLOAD and is passed to the Excel
					// converter as its first argument.
					fileName = CommonConstants.JBOSSHOME+File.separator+"DOWNLOAD"+File.separator+ objName;
					
					// TEMPL_TYPE_DNLD "C" selects CSV and "E" selects Excel, in any case. A null
					// value throws here, and the generic error page reports it.
					if (templTypeDnld.equalsIgnoreCase("C"))
					{
							XML2CSVCustomConverter csvConverter = null;
							csvConverter = new XML2CSVCustomConverter();							
							if ((objName.equalsIgnoreCase("INVOICE"))||(objName.equalsIgnoreCase("INVOICE_DOWNLOAD")))
							{
								String tranXml = null;
									try
									{
										TranXmlData client = null;
										client = new TranXmlData();
										String timeDate="2008-11-01 00:00:00";
										// pkValues fills both key arguments. If this call fails,
										// the stack trace is printed and tranXml stays null when
										// it reaches the converter.
										tranXml =  client.getTranXml("invoice",Timestamp.valueOf(timeDate),Timestamp.valueOf(timeDate),pkValues,pkValues,conn);
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}							
								// The template file is
								// JBOSSHOME/DOWNLOAD/template/<TEMPL_DNLD>.xml. For example,
								// TEMPL_DNLD "inv_csv" reads inv_csv.xml.
								csvData = csvConverter.convert(tranXml,CommonConstants.JBOSSHOME+File.separator+"DOWNLOAD"+File.separator+"template"+File.separator+templDnld+".xml",null);
							}
							else
							{
								csvData = csvConverter.convert(xmlDataDnld,CommonConstants.JBOSSHOME+File.separator+"DOWNLOAD"+File.separator+"template"+File.separator+templDnld+".xml",null);
							}
							byte[] responseStrByte = csvData.getBytes();
							outputStream = response.getOutputStream();
							response.setContentType("APPLICATION/CSV; charset="+CommonConstants.ENCODING);
							response.setHeader("Content-disposition", "attachment;filename = \""+ objName +".csv\"");
							// The buffer is sized to the whole CSV payload before anything is
							// written.
							response.setBufferSize(responseStrByte.length);
							outputStream = response.getOutputStream();
							outputStream.write(csvData.getBytes());
							outputStream.flush();
							// Only for invoices with non-empty CSV, after the file is flushed: the
							// invoice is flagged as downloaded with the current date, and the
							// change is committed explicitly. If this step fails, the output
							// stream is already in use, so getWriter in the catch fails and only a
							// stack trace is printed.
							if (((objName.equalsIgnoreCase("INVOICE"))||(objName.equalsIgnoreCase("INVOICE_DOWNLOAD"))) && csvData.length() > 0)
							{
								pstmt =  conn.prepareStatement("UPDATE INVOICE SET DOWNLOAD_FLAG='Y', INV_EXP_DATE = SYSDATE WHERE INVOICE_ID = ?"); 
								pstmt.setString(1,pkValues);
								pstmt.executeUpdate();
								conn.commit();
							}
							outputStream.close();							
						}
						else if (templTypeDnld.equalsIgnoreCase("E"))
						{
							XML2XLSCustomXfm  xlsConverter = new XML2XLSCustomXfm();
							outputStream = response.getOutputStream();
							response.setContentType("APPLICATION/EXCEL; charset=" + CommonConstants.ENCODING);
							response.setHeader("Content-disposition", "attachment;filename = \""+ objName +".xls\"");
							// The Excel converter writes straight to the response stream, using
							// the template path and the detail XML fetched above.
							xlsConverter.convert(fileName,CommonConstants.JBOSSHOME+File.separator+"DOWNLOAD"+File.separator+"template"+File.separator+templDnld+".xml",xmlDataDnld,outputStream);
						}
					
						outputStream.flush();
						outputStream.close();
					
					}
										
						// Only if template not found, the following part of code should execute
						else if(action != null && action.equalsIgnoreCase("DOWNLOAD_XLS"))
						 {
							 // Stored workbook fallback. isWithinDir rejects a name that resolves
							 // outside dirName, such as "../x", and the resulting IOException is
							 // reported on the error page.
							 File file = new File(filePath);
							 if (!isWithinDir(new File(String.valueOf(dirName)), file))
							 {
								 throw new IOException("Invalid object name [" + objName + "]");
							 }
							 response.setContentType("APPLICATION/EXCEL; charset=" + CommonConstants.ENCODING);
							 // The attachment name is "<objName>_Template.xls", taken from
							 // fileName as set before the lookup.
							 response.setHeader("Content-disposition", "attachment;filename = \""+ fileName +".xls\"");
							 FileInputStream fis = new FileInputStream(file);
							 bin = new BufferedInputStream(fis);
							 bout = new ByteArrayOutputStream() ;
							 int i = -1;

							 // Copies the file one byte at a time into memory, then sends it in
							 // one write. bin and bout are closed in finally, and closing bin also
							 // closes fis.
							 while((i = bin.read()) != -1)
							 bout.write(i);

							 byte[] responseStrByte = bout.toByteArray();
							 response.setBufferSize(responseStrByte.length);
							 outputStream = response.getOutputStream();
							 outputStream.write(bout.toByteArray());
							 outputStream.flush();
							 outputStream.close();
						 }
						 else if(action != null && action.equalsIgnoreCase("DOWNLOAD_XML"))
						 {
							 HttpSession session = request.getSession();
							 InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
							 masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
							 masterStateful.setUserInfo((UserInfoBean)session.getAttribute("USER_INFO"));
							 xmlData   =  masterStateful.getDetailXMLDomString(objName,"1","V",pkValues,"");
							 // The optional filter stylesheet is <objName>_download_filter.xsl in
							 // the resource directory. If it is missing or resolves outside that
							 // directory, the raw detail XML is sent unchanged.
							 xslFile=CommonConstants.APPLICATION_CONTEXT+File.separator+"webitm"+File.separator+"resource"+File.separator+objName+"_download_filter"+".xsl";
							 File file = new File(xslFile);
							 File xslDir = new File(CommonConstants.APPLICATION_CONTEXT+File.separator+"webitm"+File.separator+"resource");
							 if(file.exists() && isWithinDir(xslDir, file)){
							xslFile=this.getXSLString(xslFile);
															
							DocumentBuilderFactory dbf;
							DocumentBuilder       db ;

							TransformerFactory tFactory = null;
							Transformer        transformer = null;
										
							tFactory    = TransformerFactory.newInstance();	
																		
							// The transformer is built from the stylesheet text, not from the file
							// path.
							transformer = tFactory.newTransformer(new StreamSource(new ByteArrayInputStream(xslFile.getBytes())));					

							ByteArrayOutputStream	bos = new ByteArrayOutputStream();
												 dbf = DocumentBuilderFactory.newInstance();
												 // External general and parameter entities are turned
												 // off before the EJB XML is parsed.
												 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
												 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
												 db  = dbf.newDocumentBuilder();

							ByteArrayInputStream bais = new ByteArrayInputStream(xmlData.getBytes());
												Document     dom  = db.parse(bais);
														
							transformer.transform(new DOMSource(dom), new StreamResult(bos));
							// The transformed text replaces xmlData, so the response code below
							// sends whichever form was produced.
							xmlData = bos.toString();
						}
							// Sent as an .xml attachment, with the content type used for the HTML
							// downloads.
							response.setContentType("APPLICATION/HTML; charset=" + CommonConstants.ENCODING);
							response.setHeader("Content-disposition", "attachment;filename = \""+ objName +".xml\"");
							byte[] responseStrByte = xmlData.getBytes();
							response.setBufferSize(responseStrByte.length);
							outputStream = response.getOutputStream();
							outputStream.write(xmlData.getBytes());
							outputStream.flush();
							outputStream.close();
						 }
						 else if(action != null && action.equalsIgnoreCase("DOWNLOAD_HTML"))
						 {
							 response.setContentType("APPLICATION/HTML; charset=" + CommonConstants.ENCODING);
							 response.setHeader("Content-disposition", "attachment;filename = \"UploadLog.HTML\"");
							 HttpSession session = request.getSession();
							 // Sends the session attribute responseString as UploadLog.HTML. If
							 // the attribute is missing, getBytes throws, and the error page
							 // reports it.
							 String  responseString = (String)session.getAttribute("responseString");
							 byte[] responseStrByte = responseString.getBytes();
							 response.setBufferSize(responseStrByte.length);
							 outputStream = response.getOutputStream();
							 outputStream.write(responseString.getBytes());
							 outputStream.flush();
							 outputStream.close();
						}
						 else if(action != null && action.equalsIgnoreCase("BROWDATA_XLS"))
						 {

							 HttpSession session = request.getSession();
							 InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
							 //Get the XML string as data from Database for given L0 file and convert it into 
							 //excel file.
							 MasterDataEJB masterData = new MasterDataEJB();
							 
							 // The header model must be in the session under itmTransHdrMdl. Its
							 // filter model supplies the formal filter values and types for the
							 // browse query, and its XSL file name drives the rendering.
							 ITMTransactionHeaderModel itmTransHdrMdl = (ITMTransactionHeaderModel)session.getAttribute("itmTransHdrMdl");

				ITMTransactionCoreModel itmTransCoreMdl = null;
				ITMFilterModel itmFltrMdl1 = itmTransHdrMdl.getITMFilterModel(); 
				
				
				String formalFilterNames = itmFltrMdl1.getFormalFilterNamesString();
				String formalFilterValues = itmFltrMdl1.getFormalFilterValuesString();
				String formalFilterTypes=itmFltrMdl1.getFormalFilterTypesString();
				// filterQuery comes straight from the FILTERQUERY request parameter and is passed
				// together with the session filter values.
				String xmlString = 
					masterData.getXMLFromDBForBrow(
						objName, "1", "1",formalFilterValues,
						formalFilterTypes,
						filterQuery,
						(UserInfoBean)session.getAttribute("USER_INFO") , false);

				 
				String xslFileName = itmTransHdrMdl.getXSLFileName();
				String targetDir = CommonConstants.APPLICATION_CONTEXT + "temp";
				String retHTMLStr = "";

				// If the browse XML is null or empty, retHTMLStr stays empty and the client gets
				// an empty .xls attachment. Otherwise the XML is rendered to HTML through the temp
				// directory under the application context.
				if(xmlString != null && xmlString.length() > 0)
				retHTMLStr = new E12GenericUtility().transformToString(xslFileName, xmlString.toString(), targetDir, "Output", ".html");
				
				masterData = null; 
							 
				 // The HTML is served with an Excel content type and an .xls name, so it opens as
				 // a spreadsheet.
				 response.setContentType("APPLICATION/EXCEL; charset=" + CommonConstants.ENCODING);
				 response.setHeader("Content-disposition", "attachment;filename = \""+objName+".xls\"");
				 byte[] responseStrByte = retHTMLStr.getBytes();
				 response.setBufferSize(responseStrByte.length);
				 outputStream = response.getOutputStream();
				 outputStream.write(retHTMLStr.getBytes());
				 outputStream.flush();
				 outputStream.close();
						 }
					
				}//End if templExist
		}
		catch(ITMException itme)
		{
			// The ITMException message is treated as error XML, and getErrorMsgDescr turns it into
			// the text shown. An empty message writes nothing.
			String xmlStr =itme.getMessage();

			if(xmlStr.length() != 0)
			{
				try
				{
					String errMsg   =  new E12GenericUtility().getErrorMsgDescr(xmlStr);
					String page = "<center><H3>" + errMsg + "</H3>"
					+ "<b><A href=\"javascript: self.close ()\">"
					+ Messages.getString("ITMDownloadServlet_closeThisWindow")// To close this window
					+ "</A></b><center>";
					PrintWriter writer = response.getWriter();
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
					response.setContentLength(page.getBytes(response.getCharacterEncoding()).length);
					writer.print(page);
					writer.flush();
					writer.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			try
			{
				// The generic exception message is HTML-escaped before it goes into the page.
				String errMsg = StringEscapeUtils.escapeHtml(e.getMessage());
				String page = "<center><H3>" + errMsg + "</H3>"
				+ "<b><A href=\"javascript: self.close ()\">"
				+ Messages.getString("ITMDownloadServlet_closeThisWindow")// To close this window
				+ "</A></b><center>";
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				response.setContentLength(page.getBytes(response.getCharacterEncoding()).length);
				writer.print(page);
				writer.flush();
				writer.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}
		finally
		{
				// Cleanup runs on every path. remove() ends each stateful session that was
				// created, and closing the connection has its own try so that its failure is
				// printed apart from the resource message below.
				try
				{
					if(bin != null)
					{
						bin.close();
						bin = null ;
					}
					if(bout != null)
					{
						bout.close();
						bout = null;
					}
					if(masterStateful != null)
					{
						masterStateful.remove();
						masterStateful = null ;
					}
					if(masterStatefulDnld != null)
					{
						masterStatefulDnld.remove();
						masterStatefulDnld = null ;
					}
					try
					{
						if(conn != null )
						{
							conn.close();
							conn =  null;
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			catch(Exception ex)
			{
				BaseLogger.log("0", null, null, "Exception in releasing file resource ");
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator stops sibling
	 * matches: with base /res, /resource2/a.xls fails because it does not start with "/res/". The
	 * base directory itself also returns false.
	 */
	private static boolean isWithinDir(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Returns the file's contents, or null when the name is null or empty or the read throws, in
	 * which case the stack trace is printed.
	 */
	public String getXSLString(String xslFileName)
	{
		String xslString = null;
		try
		{
			if(xslFileName != null && xslFileName.length() > 0 )
			xslString = new E12GenericUtility().readFile(xslFileName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return xslString;
	}
	
}
