/*
 * Serves stored documents over HTTP and picks its work from the ACTION request parameter. doPost,
 * which doGet also uses, creates a JNDI context on the first request and then calls
 * handleDocument. handleDocument takes the transaction database from the session's USER_INFO bean,
 * or from the ENTERPRISE parameter, and dispatches: DOCUMENT_GET_DATA returns an XML document
 * listing, GET_DOCUMENT streams one document with a content type chosen from its extension, and
 * GET_PREVIEW_IMAGE returns the ICON column of DOC_CONTENTS. Zip documents are also saved and
 * extracted under the application's extractedFiles folder unless NO_EXTRACT is "true". With
 * ISVIEWER set to true, the bytes go to a per-user temp folder and only that relative path is sent
 * back.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.utility.ValidateXMLInput;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.DocumentHandlerEJB;
import ibase.webitm.ejb.DocumentHandlerRemote;
import ibase.webitm.ejb.DocumentHandlerWrapperEJB;
import ibase.webitm.utility.ExtractZipFiles;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.sql.BLOB;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instance state is limited to the servlet config and a lazily built InitialContext that all
 * requests share; dirName is static and set in init.
 */
public class DocumentViewerServlet extends HttpServlet {
	private static final long serialVersionUID = -3255358270532343126L;
	ServletConfig servletConfig = null;
	protected InitialContext ctx = null;
	/**
	 * Dump folder path set by init from J2EE_VERSION; stays null when the version is neither "1"
	 * nor "2".
	 */
	private static String dirName = null;
	/**
	 * 734003200 bytes is 700 × 1024 × 1024, i.e. 700 MiB.
	 */
	private static int MAX_UPLOAD_SIZE = 734003200;
	/**
	 * Version "1" takes the application context from the real path of "/" and places dump two
	 * levels above it, e.g. /srv/app/web/ gives /srv/dump; version "2" places dump under
	 * JBOSSHOME.
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		if (CommonConstants.J2EE_VERSION.equals("1")) {
			// Sets the global APPLICATION_CONTEXT that handleDocument later concatenates names
			// onto directly, as in APPLICATION_CONTEXT + "extractedFiles".
			CommonConstants.setAPPLICATION_CONTEXT(this.servletConfig.getServletContext().getRealPath("/"));
			dirName = new File(CommonConstants.APPLICATION_CONTEXT).getParentFile().getParent() + File.separator + "dump";
		}else if (CommonConstants.J2EE_VERSION.equals("2")) {
			dirName = new File(CommonConstants.JBOSSHOME) +  File.separator + "dump";
		}
	}
	
	/**
	 * GET requests take exactly the POST path.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		this.doPost(request, response);
	}
	
	/**
	 * Wraps handleDocument so that every failure reaches the client as a text body starting with
	 * "ERR_MSG :INVALID_DOCUMENT" rather than as a container error page.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		BaseLogger.log("2", null, null, "\n\n****** DocumentViewerServlet called ******");
		HttpSession sess = null;
		try {
			sess = request.getSession();
			BaseLogger.log("3", null, null, "\nsess.getId()............... :" + sess.getId());
	
			// Built on the first request and then reused; if building fails, handleDocument is
			// skipped and the ITMException branch below answers.
			if (ctx == null) {
				ctx = getInitialContext();
			}
			handleDocument(request, response);
		} catch (ITMException itme) {
			try {
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				String errMsg = "ERR_MSG :INVALID_DOCUMENT\n" + itme.getMessage();
				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :DocumentViewerServlet :doPost :==>");
			e.printStackTrace();
			try {
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(baos));
				response.setContentLength(baos.toString().length());
				writer.println("ERR_MSG :INVALID_DOCUMENT\n" + baos.toString());
				writer.flush();
				writer.close();
				baos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds the response for one request: the action branches fill byteArray or write to the
	 * response themselves, and isResponseWritten tracks whether the final write at the end must
	 * still happen. Every non-ITMException is wrapped, so doPost sees only ITMException.
	 */
	private void handleDocument(HttpServletRequest request, HttpServletResponse response) throws ITMException {
		ServletOutputStream outputStream = null;
		String retStr = "";
		byte[] byteArray = null;
		File fileToDownload = null;
		boolean isResponseWritten = false;
		InputStream inputStream = null;
		DBAccessEJB dbAccess;

		try 
		{
			// Get all request parameters in local variables
			String action  = request.getParameter("ACTION");
			String refId   = request.getParameter("REF_ID");
			String noExtract   = request.getParameter("NO_EXTRACT");
			// REF_SER, or a value looked up from OBJ_NAME when REF_SER is absent or the text
			// "null".
			String refSer  = getRefSer(request);
			String client  = request.getParameter("CLIENT");
			String viewer  = request.getParameter("ISVIEWER");
			BaseLogger.log("3", null, null, " handleDocument :: action :[" + action + "] noExtract[" +noExtract + "]");

			DocumentHandlerEJB docHandler = new DocumentHandlerEJB();
			dbAccess = new DBAccessEJB();

			String tranDBValue = null;
			// A logged-in session's transaction database takes precedence over the ENTERPRISE
			// parameter.
			UserInfoBean userInformation = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			if (userInformation != null) {
				tranDBValue = userInformation.getTransDB();
			} else {
				tranDBValue = request.getParameter("ENTERPRISE");
			}
			BaseLogger.log("3", null, null, "**** MARLOWE **** docHandler[" + docHandler + "]");

			// A missing ACTION parameter throws here; the outer catch wraps the exception, so the
			// client receives the error body.
			if (action.equals("DOCUMENT_GET_DATA")) {
				String refCol = request.getParameter("REF_COL");
				String refIds = refId;
				// REF_ID like "12,15" goes to the wrapper's multi-document lookup; if that lookup
				// fails, retStr stays "" and the body is empty XML.
				if (refIds != null && refIds.indexOf(",") != -1) { // Multiple Documents are attached comma separated
					try {
						DocumentHandlerWrapperEJB docWrapperHandler = new DocumentHandlerWrapperEJB();
						BaseLogger.log("3", null, null, "In DocumentViewerServlet docWrapperHandler[" + docWrapperHandler + "]");

						retStr = docWrapperHandler.getMultiDocumentInfoList(refSer, refIds, refCol, tranDBValue);
						docWrapperHandler = null;
					}
					catch (Exception e) {
						BaseLogger.log("0", null, null, "Exception In DocumentViewerServlet getMultiDocumentInfoList : " + e.getMessage());
						e.printStackTrace();
					}
				}
				else {
					retStr = docHandler.getDocumentInfoList(refSer, refId, refCol, tranDBValue);
				}
				// retStr stays the body unless the WEB or viewer steps below replace it.
				byteArray = retStr.getBytes();
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			}
			else if (action.equalsIgnoreCase("GET_DOCUMENT")) {

		        BaseLogger.log("2", null, null, "**** MARLOWE **** download contents ");
			    String docId       = request.getParameter("DOC_ID");
				String docType     = request.getParameter("DOC_TYPE");
				String module      = request.getParameter("MODULE");		
			    // Streaming is tried first. On any Throwable the code falls back: with extraction
			    // allowed it asks docHandler for a file on disk, and with NO_EXTRACT "true" it
			    // streams the DOC_OBJECT blob straight to the response and marks the response as
			    // written.
			    try {
					inputStream = getDocumentInputStream(docId, tranDBValue, userInformation, module);
		        } catch(Throwable e) {
		        	BaseLogger.log("0", null, null, "Trying to download Document using getDocumentFile ...");
		        	e.printStackTrace();
		        	if ( !"true".equals(noExtract) ) {
		        		String fileName = docHandler.getDocumentFile(docId, tranDBValue);
				        fileToDownload = new File(fileName);
		        	} else {
		        		getDocument(docId,response,userInformation);
		        		isResponseWritten = true;
		        	}
		        	byteArray = null;
		        }
		        BaseLogger.log("3", null, null, "docType ["+docType+"]");
				String fileName = docHandler.getDocumentName(docId, tranDBValue);
				BaseLogger.log("3", null, null, " fileName of Downloaded document["+fileName+"]" + "docId[" +docId + "]");

				// The download name comes from the stored document name, not from any request
				// parameter.
				response.setHeader("Content-disposition", "filename = " + "\"" + fileName + "\"");
				// An empty DOC_TYPE is derived from the name, e.g. "report.PDF" gives "PDF", which
				// the case-insensitive checks below map to application/pdf; a name with no dot
				// yields the whole name, since lastIndexOf returns -1 and -1 + 1 = 0.
				if (checkNull(docType).length() == 0) {
					docType = fileName.substring(fileName.lastIndexOf(".") + 1);
				}
				BaseLogger.log("3", null, null, "docType - [" + docType + "]");
				// Only the zip branch writes data; every other branch just sets a content type and
				// leaves the body to the shared steps after the chain, and unknown extensions fall
				// back to application/octet-stream.
				if (docType.equalsIgnoreCase("pdf")) {
					response.setContentType("application/pdf; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("bmp")) {
					response.setContentType("image/bmp");
				}else if (docType.equalsIgnoreCase("txt") || docType.equalsIgnoreCase("dtd") ||
						  docType.equalsIgnoreCase("java") || docType.equalsIgnoreCase("csv")) { 
					response.setContentType("text/plain; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("html") || docType.equalsIgnoreCase("htm")) {
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("doc") || docType.equalsIgnoreCase("odt") ||
						  docType.equalsIgnoreCase("docx")) {
					response.setContentType("application/msword; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("xls")) {
					response.setContentType("application/msexcel; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("gif")) {
					response.setContentType("image/gif");
				}else if (docType.equalsIgnoreCase("ai")) {
					response.setContentType("application/postscript; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("abs")) {
					response.setContentType("audio/x-mpeg");
				}else if (docType.equalsIgnoreCase("bin") || docType.equalsIgnoreCase("exe")) {
					response.setContentType("application/octet-stream; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("class")) {
					response.setContentType("application/java; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("jpe") || docType.equalsIgnoreCase("jpg") ||
						  docType.equalsIgnoreCase("jpeg")) {
					response.setContentType("image/jpeg");
				}else if (docType.equalsIgnoreCase("mpg") || docType.equalsIgnoreCase("mpeg")) {
					response.setContentType("video/mpeg");
				}else if (docType.equalsIgnoreCase("pic") || docType.equalsIgnoreCase("pict") ||
						  docType.equalsIgnoreCase("pict")) {
					response.setContentType("image/pict");
				}else if (docType.equalsIgnoreCase("aif") || docType.equalsIgnoreCase("aifc") ||
						  docType.equalsIgnoreCase("aiff")) {
					response.setContentType("audio/x-aiff");
				}else if (docType.equalsIgnoreCase("aim")) {
					response.setContentType("application/x-aim");
				}else if (docType.equalsIgnoreCase("art")) {
					response.setContentType("image/x-jg");
				}else if (docType.equalsIgnoreCase("asf") || docType.equalsIgnoreCase("asx")) {
					response.setContentType("video/x-ms-asf");
				}else if (docType.equalsIgnoreCase("avi")) {
					response.setContentType("video/x-msvideo");
				}else if (docType.equalsIgnoreCase("avx")) {
					response.setContentType("video/x-rad-screenplay");
				}else if (docType.equalsIgnoreCase("body")) {
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("css")) {
					response.setContentType("text/css; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("dib")) {
					response.setContentType("image/bmp");
				}else if (docType.equalsIgnoreCase("gz")) {
					response.setContentType("application/x-gzip");
				}else if (docType.equalsIgnoreCase("jar")) {
					response.setContentType("application/java-archive");
				}else if (docType.equalsIgnoreCase("js")) {
					response.setContentType("text/javascript; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("midi")) {
					response.setContentType("audio/x-midi");
				}else if (docType.equalsIgnoreCase("rtf")) {
					response.setContentType("application/rtf");
				}else if (docType.equalsIgnoreCase("rtx")) {
					response.setContentType("text/richtext; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("tif") || docType.equalsIgnoreCase("tiff")) {
					response.setContentType("image/tiff");
				}else if (docType.equalsIgnoreCase("xml") || docType.equalsIgnoreCase("xsl")) {
					response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				}else if (docType.equalsIgnoreCase("zip")) {

					// Store the zip file and extract it on the server
					response.setContentType("application/zip");
					
					// Extraction runs unless NO_EXTRACT is exactly "true"; the zip is still sent
					// to the client below in either case.
					if (!"true".equals(noExtract)) {
						String extractZipPath = CommonConstants.APPLICATION_CONTEXT + "extractedFiles";
						BaseLogger.log("3", null, null, "downloading zip.. in " + extractZipPath);
						
						File extractZipFld = new File(extractZipPath);
						if(extractZipFld != null && !extractZipFld.exists()){
							extractZipFld.mkdir();
							BaseLogger.log("3", null, null, "Folder created :" + extractZipFld.getName()+ " at " +extractZipPath);
						}
						// Per-document target folder, e.g. docId "D001" gives APPLICATION_CONTEXT
						// + "extractedFiles/D001/".
						String destFilePath = CommonConstants.APPLICATION_CONTEXT + extractZipFld.getName() + File.separator + docId+ File.separator;
						File destFolder = new File(destFilePath);
						// Rejects a docId whose canonical path leaves extractedFiles, e.g. "../x",
						// before any folder or file is created.
						if (!isInsideFolder(extractZipFld, destFolder)) {
							throw new ITMException(new IOException("Invalid document id [" + docId + "]"));
						}
						if(destFolder != null && !destFolder.exists()){
							destFolder.mkdir();
							BaseLogger.log("3", null, null, "Folder created :" + destFolder.getName()+ " at " +destFilePath);
						}
						// The saved archive sits beside the folders, e.g. extractedFiles/D001.zip,
						// using docType as it was received.
						String downloadedZipPath = CommonConstants.APPLICATION_CONTEXT + extractZipFld.getName() + File.separator + docId + "." + docType;
						BaseLogger.log("3", null, null, " downloadedZipPath ["+downloadedZipPath+"]");
						if (!isInsideFolder(extractZipFld, new File(downloadedZipPath))) {
							throw new ITMException(new IOException("Invalid document id [" + docId + "]"));
						}
						
						// The archive is saved from the stream when one was obtained, otherwise
						// from the fallback file if it exists.
						FileOutputStream fos = new FileOutputStream(downloadedZipPath);
					    if (inputStream != null) {
					    	E12GenericUtility.copy(inputStream,fos);
					    } else {
					    	BaseLogger.log("3", null, null,
					    			"else if docType == zip :: downloadedFile :"+fileToDownload);
					    	if (fileToDownload != null && fileToDownload.exists()) {
					    		BaseLogger.log("3", null, null, "Writing file to :"+downloadedZipPath);
					    		FileInputStream inputFileInputStream = new FileInputStream(fileToDownload);
					    		IOUtils.copy(inputFileInputStream, fos);
					    		inputFileInputStream.close();
					    		fos.flush();
					    		isResponseWritten = true;
					        } 
					    }
					    
					    fos.close();
					    
					    // Extraction happens only while the target folder is empty, so later
					    // requests for the same docId reuse the files already extracted.
					    if(destFolder != null && destFolder.isDirectory()){
				        	int noOfFiles = (destFolder.listFiles() != null) ? destFolder.listFiles().length : 0;
				        	BaseLogger.log("3", null, null, "NoOFFiles in downloadedZipPath : "+ noOfFiles +"]");
				        	if(noOfFiles ==0){
				        		new ExtractZipFiles(downloadedZipPath, destFilePath);
				        	}
					    }
					}
					BaseLogger.log("3", null, null, "*********** byteArray [" + byteArray +"]");

					outputStream = response.getOutputStream();
					
					// The copy above consumed the stream, so it is closed and fetched again before
					// the full bytes are sent with a matching content length.
					if(inputStream != null) {
						inputStream.close();
						inputStream = getDocumentInputStream(docId, tranDBValue, userInformation, module);
						byte[] zipBytes = IOUtils.toByteArray(inputStream);
						response.setContentLength(zipBytes.length);
				        response.getOutputStream().write(zipBytes);
				        inputStream.close();
					    isResponseWritten = true;
				    } else {
				    	BaseLogger.log("3", null, null,
				    			"*********** byteArray is null :: downloadedFile :"+fileToDownload);
				    	// With no stream, the fallback file is sent to the client instead.
				    	if (fileToDownload != null && fileToDownload.exists()) {
				    		FileInputStream inputFileInputStream = new FileInputStream(fileToDownload);
				    		E12GenericUtility.copy(inputFileInputStream, outputStream);
				    		inputFileInputStream.close();
				    		outputStream.flush();
				    		isResponseWritten = true;
				        } 
				    }
				    
					outputStream.close();
											
				}else if (docType.equalsIgnoreCase("ppt")) {
					response.setContentType("application/powerpoint");
				}else if (docType.equalsIgnoreCase("ppm")) {
					response.setContentType("image/x-portable-pixmap");
				}else if (docType.equalsIgnoreCase("png")) {
					response.setContentType("image/png");
				}else if (docType.equalsIgnoreCase("oda")) {
					response.setContentType("application/oda");
				}else {
					BaseLogger.log("3", null, null, "Setting ContentType application/octet-stream for "+docType);
					response.setContentType("application/octet-stream; charset=" + CommonConstants.ENCODING);
				}
		        BaseLogger.log("3", null, null,
		        		"598 :: downloadedFile :"+fileToDownload+" isResponseWritten : "+isResponseWritten);
				// A non-zip fallback file is streamed to the client and then deleted from disk.
				if (!"zip".equalsIgnoreCase(docType) && fileToDownload != null && fileToDownload.exists() && !isResponseWritten) {
		        	BaseLogger.log("3", null, null,
		        			"Writing Large Size non-zip file on outputStream :"+!isResponseWritten);
		            FileInputStream inputFileInputStream = new FileInputStream(fileToDownload);
		            outputStream = response.getOutputStream();
		            IOUtils.copy(inputFileInputStream, outputStream);
		            inputFileInputStream.close();
		            outputStream.flush();
		            outputStream.close();
		            fileToDownload.delete();
		            isResponseWritten = true;
		        } else if ("zip".equalsIgnoreCase(docType)&& !"true".equals(noExtract) && !isResponseWritten) {
		        	BaseLogger.log("3", null, null,
		        			"Writing Large Size zip file on outputStream :"+!isResponseWritten);
					
		    		BaseLogger.log("3", null, null, "Setting response as true in case of Large Size zip file...");
		            outputStream = response.getOutputStream();
		            outputStream.write("true".getBytes());
		            outputStream.flush();
		            outputStream.close();
		            isResponseWritten = true;
				}

				// Remaining case: the stream is fetched again because the zip branch may have used
				// it. Viewer requests keep the bytes for the temp-file step, and other requests
				// write them now with an explicit Content-length.
				if (!isResponseWritten) {
					inputStream.close();
					inputStream = getDocumentInputStream(docId, tranDBValue, userInformation, module);
					if ("true".equalsIgnoreCase(viewer)) {
						byteArray = IOUtils.toByteArray(inputStream);
					}
					else {
						ServletOutputStream servletOutputStream = response.getOutputStream();
						byte[] docBytes = IOUtils.toByteArray(inputStream);
						response.setHeader("Content-length", String.valueOf(docBytes.length));
						servletOutputStream.write(docBytes);
					    isResponseWritten = true;
					}
				    inputStream.close();
				    inputStream = null;
				}
			} else if ("GET_PREVIEW_IMAGE".equals(action)) { // icon of videos in preview
				try {
					String docId = request.getParameter("DOC_ID");
					BaseLogger.log("3", null, null,
							"DocumentViewerServlet :: handleDocument() : GET_VIDEO_FRAME : docID [" + docId + "]");
					if (docId != null && !"".equals(docId.trim())) {
						byteArray = getVideoFrame(docId, userInformation);
						// getVideoFrame never returns null in the shown code; this keeps the final
						// write supplied with bytes anyway.
						byteArray = byteArray == null ? new byte[1] : byteArray;
					} else {
						byteArray = new byte[1];
					}
					response.setContentType("image/png");
				} catch (Exception ex) {
					BaseLogger.log("0", null, null,
							"Exception in DocumentViewerServlet :: handleDocument() : " + ex);
					ex.printStackTrace();
				}
			}

			// For the WEB client, retStr is transformed through ITMAttachmentPage.xsl into an HTML
			// file under temp, and that file's contents replace whatever byteArray held.
			if ("WEB".equalsIgnoreCase(client)) {
	        	ValidateXMLInput vxi = new ValidateXMLInput();
			    String outputFileName = null;

			    outputFileName = vxi.validate( CommonConstants.APPLICATION_CONTEXT + File.separator + "webitm" + File.separator + "xsl" + File.separator + "ITMAttachmentPage.xsl", retStr, CommonConstants.APPLICATION_CONTEXT + File.separator + "temp", "attach", ".html" );

			    FileInputStream fis = new FileInputStream(outputFileName);
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            int i = -1;
	            // Copies the generated HTML one byte at a time into memory.
	            while ((i = fis.read()) != -1) {
	            	baos.write(i);
	            }
		        fis.close();
				byteArray = baos.toByteArray();
			}

			// Viewer mode writes the document bytes into a temp folder and sends back only the
			// relative path, as text/plain.
			if( "TRUE".equalsIgnoreCase(viewer) ) {
				String documentPath = "";
				String filePathTemp = "";
				String fileName = "";
				String docId = "";
				String sessionId = null;
				
				UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
				
				String userId ="";
				if(userInfo!=null)
				  userId = userInfo.getLoginCode();
				
				if(byteArray != null) {
					try {						
						docId = request.getParameter("DOC_ID");
						fileName = docHandler.getDocumentName(docId, tranDBValue);
						
						sessionId = request.getSession().getId();
					
						// The folder name joins login code and session id, e.g. "ABC" and "X1"
						// give temp/ABCX1; without a session user it is just temp/X1.
						filePathTemp = "temp" + File.separator + userId + sessionId;
						  					
						documentPath = CommonConstants.APPLICATION_CONTEXT + filePathTemp;
			
						File outFile = new File(documentPath);
						// mkdir creates only the last level, so the temp folder under the
						// application context must already exist.
						if (!outFile.exists())
							outFile.mkdir();
					
						if (!fileName.equals("")) {
							String filePathStr = documentPath + File.separator + fileName;
							BaseLogger.log("3", userInfo, null, "filePathStr = " + filePathStr);
							File documentFolder = outFile;
							outFile = new File(filePathStr);						
							// Rejects stored names that would resolve outside the session folder,
							// such as ones with "../".
							if (!isInsideFolder(documentFolder, outFile)) {
								throw new IOException("Invalid document name [" + fileName + "]");
							}
										
							FileOutputStream fout = new FileOutputStream(outFile);
							IOUtils.write(byteArray, fout);
							fout.close();
						}else{
							BaseLogger.log("3", userInfo, null, "Document Name is empty.");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			  // Relative path such as temp/ABCX1/report.pdf; when byteArray was null, fileName
			  // stays "" and the result is only a separator.
			  filePathTemp = filePathTemp + File.separator + fileName;
			  BaseLogger.log("3", userInfo, null, "filePathTemp Return = " + filePathTemp);
			  request.setCharacterEncoding(CommonConstants.ENCODING);
			  response.setContentType("text/plain");  
			  byteArray = filePathTemp.getBytes();
			}
			BaseLogger.log("3", null, null, "isResponseWritten :"+ isResponseWritten);
			// Final write for branches that only filled byteArray; a null byteArray, e.g. from an
			// unknown ACTION, throws here and is wrapped into ITMException.
			if(!isResponseWritten) {
				response.setBufferSize(byteArray.length);
        		outputStream = response.getOutputStream();
			    outputStream.write(byteArray);
			    outputStream.flush();
			    outputStream.close();
        	}						
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :DocumentViewerServlet :handleDocument :==>");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			dbAccess = null;
		}
	}

	/**
	 * Reads the ICON column for one document into memory. It returns a one-byte array when no row,
	 * a null column or any exception occurs, including a null userInfo failing at getTransDB.
	 */
	private byte[] getVideoFrame(String docId, UserInfoBean userInfo) {
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		InputStream inputStream = null;
		byte[] iconByteArray = new byte[1];
		try {
			String sql = "SELECT ICON FROM DOC_CONTENTS WHERE DOC_ID = ?";
			BaseLogger.log("3", userInfo, null,
					"DocumentViewerServlet :: getVideoFrame() : sql [" + sql + "]");
			String transDB = userInfo.getTransDB();
			conn = (new ConnDriver()).getConnectDB(transDB);
			st = conn.prepareStatement(sql);
			st.setString(1, docId);
			rs = st.executeQuery();

			if (rs.next()) {
				inputStream = rs.getBinaryStream(1);

				if (inputStream != null) {
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int i = 0;
					while ((i = inputStream.read()) != -1) {
						byteArrayOutputStream.write(i);
					}
					iconByteArray = byteArrayOutputStream.toByteArray();
				}
			}
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null,
					"Exception in DocumentViewerServlet :: getVideoFrame() : " + ex);
		} finally {
			// Closes the connection, then the statement, then the result set; close errors are
			// ignored.
			try {
				if (conn != null)
					conn.close();
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
			} catch (Exception tempEx) {
			}
		}
		return iconByteArray;
	}

	/**
	 * Returns REF_SER when present. When it is absent or the text "null", it resolves the value
	 * through DBAccessEJB from a non-empty OBJ_NAME, and returns null if neither parameter is
	 * usable.
	 */
	private String getRefSer(HttpServletRequest request) throws Exception {
		String refSer = null;
		try {
			UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			refSer = request.getParameter("REF_SER");

			if (refSer == null || "null".equals(refSer)) {
				String objName = request.getParameter("OBJ_NAME");
				if (objName != null && !"null".equals(objName) && objName.length() > 0) {
					DBAccessEJB dbAccess = new DBAccessEJB();
					refSer = dbAccess.getRefSer(null, objName, userInfo);
					dbAccess = null;
				}
			}
			return refSer;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Builds the JNDI context from AppConnectParm properties; ITMException passes through and
	 * other failures are wrapped.
	 */
	private InitialContext getInitialContext() throws ITMException {
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :DocumentViewerServlet :getInitialContext :==>");
			throw new ITMException(e);
		}
		return ctx;
	}

	/**
	 * Streams the DOC_OBJECT blob of one document directly to the response; when no row matches,
	 * nothing is written. The blob is cast to oracle.sql.BLOB to read its chunk size, so another
	 * driver's Blob causes a ClassCastException that is wrapped into ITMException.
	 */
	private void getDocument(String docId, HttpServletResponse response,UserInfoBean userInfo) throws RemoteException, ITMException{
		Connection conn = null;
		PreparedStatement mPstmt = null;
		String selQry = "SELECT DOC_OBJECT FROM DOC_CONTENTS WHERE DOC_ID =?";
		try {
			conn = getConnection(userInfo);
			BaseLogger.log("3", userInfo, null, "selectQry :" + selQry);
			mPstmt = conn.prepareStatement(selQry);
			mPstmt.setString(1, docId);
			ResultSet rs = mPstmt.executeQuery();
			if (rs.next()) {
				Blob blobData = rs.getBlob("DOC_OBJECT");
				InputStream is = blobData.getBinaryStream();
				int chunkSize = ((BLOB)blobData).getChunkSize();
				if (is != null) {
					// The response buffer is sized to the blob's chunk size before copyLarge
					// streams the content.
					response.setBufferSize(chunkSize);
					ServletOutputStream bos = response.getOutputStream();
					IOUtils.copyLarge(is, bos);
					bos.flush();
					bos.close();
				}
				is.close();
			}
			rs.close(); 
			mPstmt.close();
			mPstmt = null;
		} catch (SQLException ie) {
			BaseLogger.log("0", userInfo, null, "SQLException :DocumentHandlerEJB :getDocument:==>" + ie);
			ie.printStackTrace();
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :DocumentHandlerEJB :getDocument :==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}finally {
			// Closes the statement again only if the success path did not already null it, then
			// closes the connection; a close failure becomes ITMException.
			try {
	    		if (conn != null) {
					if (mPstmt != null) {
						mPstmt.close();
						mPstmt = null;
					}
					conn.close();
					conn = null;
				}
	    	} catch (Exception e) {
	    		throw new ITMException(e);
	    	}
	    }
	}

	/**
	 * Opens a connection to the user's transaction database with auto-commit off; a null userInfo
	 * or a connect failure is wrapped into ITMException.
	 */
	public Connection getConnection(UserInfoBean userInfo) throws RemoteException, ITMException {
		Connection conn = null;
		try {
			BaseLogger.log("3", userInfo, null, "IN getConnection METHOD");
			ConnDriver connDriver = null;
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfo.getTransDB());
			conn.setAutoCommit(false);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : [DocumentHandlerEJB][getConnection] :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		return conn;
    }
	
	/**
	 * Compares canonical paths with a trailing separator so that a sibling sharing a prefix fails:
	 * "/a/extra/x" does not start with "/a/ext/". A target equal to the base folder also returns
	 * false.
	 */
	private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
		String basePath = baseFolder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Treats null and the text "null" in any case as empty; all other input is returned trimmed.
	 */
	private String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}

	/**
	 * Parses xmlStr and scans every element named fieldName; the last match wins. An element with
	 * attributes yields its Document_Id attribute, otherwise the first child's value, otherwise
	 * the node value, which is null for an element.
	 */
	public String getValueFromDocXml(String xmlStr, String fieldName){
		String fieldValue = "";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();

			// Null or empty XML returns "", as does a parse failure caught below.
			if (xmlStr != null &&  xmlStr.length()> 0) {
				Document dom = genericUtility.parseString(xmlStr);
				NodeList groupNodeList = dom.getElementsByTagName(fieldName);
				int groupLen = groupNodeList.getLength();
				for (int groupCntr = 0; groupCntr < groupLen; groupCntr++) {
					Node groupNode = groupNodeList.item(groupCntr);
					if(groupNode.hasAttributes()){
						// If Document_Id is absent, getNamedItem returns null and the dereference
						// throws; the catch then returns the value from the previous match, or "".
						fieldValue = groupNode.getAttributes().getNamedItem("Document_Id").getNodeValue() ;
					} else if (groupNode.getFirstChild() != null) {
						fieldValue = groupNode.getFirstChild().getNodeValue();
					} else {
						fieldValue = groupNode.getNodeValue();
					}
					BaseLogger.log("3", null, null, fieldName + " response receive fieldValue : " + fieldValue);
				}
				return fieldValue;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getValueFromDocXml : " + e.getMessage());
			e.printStackTrace();
		}

		return fieldValue;
	}
	
	/**
	 * Fetches a document's bytes from the remote handler when either content-management setting is
	 * null, otherwise from the content-management REST service. Listed I/O and protocol exceptions
	 * are only logged, and the method then returns the one-byte default.
	 */
	private byte[] getDocument(String docId, String transDB, UserInfoBean userInfo, DocumentHandlerRemote docHandler) throws ITMException {
		byte[] resByte = new byte[1];
		try {
			if(CommonConstants.CONTENT_MGMT == null || CommonConstants.CONTENT_MGMT_HOME == null){
				resByte = docHandler.getDocument(docId, userInfo);
			} else {
				// Changes the caller's bean so that its string form, sent below, carries the
				// requested transaction database.
				userInfo.setTransDB(transDB);
				// Creating a HttpClient object
				String requestURL = CommonConstants.CONTENT_MGMT_HOME + "/ibase/rest/E12ExtService/getDocument";
				CloseableHttpClient client = HttpClients.createDefault();
				// Creating a HttpPost object
				HttpPost httpPost = new HttpPost(requestURL);
				// Setting the form parameters
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				urlParameters.add(new BasicNameValuePair("DOC_ID", docId));
				// The bean is sent as its toString text, alongside DOC_ID, in a form-encoded body.
				urlParameters.add(new BasicNameValuePair("USER_INFO", userInfo.toString()));
				httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));
				// Executing the Post request
				CloseableHttpResponse httpResponse = client.execute(httpPost);
				// The status is only logged; the body bytes are returned whatever the status code
				// is.
				BaseLogger.log("3", userInfo, null, "StatusCode : [" + httpResponse.getStatusLine().getStatusCode() + "], ReasonPhrase : [" + httpResponse.getStatusLine().getReasonPhrase() + "]");
				HttpEntity responseEntity = httpResponse.getEntity();
				InputStream in = responseEntity.getContent();
				resByte = IOUtils.toByteArray(in);
				in.close();
				client.close();
			}
		} catch (UnsupportedEncodingException e) {
			BaseLogger.log("0", userInfo, null, "getDocument :: UnsupportedEncodingException : [" + e.getMessage() + "]");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			BaseLogger.log("0", userInfo, null, "getDocument :: ClientProtocolException : [" + e.getMessage() + "]");
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			BaseLogger.log("0", userInfo, null, "getDocument :: UnsupportedOperationException : [" + e.getMessage() + "]");
			e.printStackTrace();
		} catch (IOException e) {
			BaseLogger.log("0", userInfo, null, "getDocument :: IOException : [" + e.getMessage() + "]");
			e.printStackTrace();
		}
		return resByte;
	}

	
	/**
	 * Delegates to DocumentHandlerEJB with module and "UDC", and wraps any failure into
	 * ITMException. handleDocument's first call catches that failure and switches to its file or
	 * blob fallback.
	 */
	public InputStream getDocumentInputStream(String docId, String transDB, UserInfoBean userInfo, String module) throws RemoteException, ITMException{
		InputStream documentInputStream = null;
		try {
			DocumentHandlerEJB documentHandlerEJB = new DocumentHandlerEJB();
			documentInputStream = documentHandlerEJB.getDocumentInputStream(docId, transDB, userInfo, module, "UDC");
		} catch(Exception ex){
			BaseLogger.log("0", userInfo, null, "DocumentViewerServlet.getDocumentInputStream() :: Exception in getDocumentInputStream()");
			throw new ITMException(ex);
		}
		return documentInputStream;
	}
}
