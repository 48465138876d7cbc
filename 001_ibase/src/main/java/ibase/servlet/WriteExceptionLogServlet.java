/*
 * Records client-reported errors on disk. When ACTION is WRITE_TRACE_LOG, doPost writes the
 * ERROR_TRACE text to a new file under /home/base/ExceptionLog, named from the user id and the
 * current millisecond. It then appends a one-line summary naming that file, plus the user, remote
 * IP, message and description, to that user's TraceDetails file. checkNull cleans every request
 * parameter, and slashes in the user id are replaced before it becomes part of a file name.
 * Failures are logged and never reach the client, and the response body is left empty.
 */
package ibase.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WriteExceptionLogServlet extends HttpServlet 
{
	 ServletContext servletContext = null;
	 ServletConfig servletConfig = null;
	
	public void init(ServletConfig servletConfig)throws ServletException  
	{
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}
	
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException 
	{
		doPost(request,response);
	}
	
	@Override
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException 
	{
		BaseLogger.log("2", null, null, "In WriteExceptionLogServlet.........");
		try 
		{ 
	        HttpSession sess = request.getSession();
	        // The session's user bean is only logged; file names come from the USER request
	        // parameter instead.
	        UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
	        BaseLogger.log("3", null, null, new StringBuilder().append("WriteExceptionLogServlet.doPost() userInfo:[").append(userInfo).append("]").toString());
	        String ip = request.getRemoteAddr();
		    String userID= checkNull(request.getParameter("USER"));
		    String action= checkNull(request.getParameter("ACTION"));
		    String errorMsg= checkNull(request.getParameter("ERROR_MSG")) ;
		    String errorDesc=checkNull(request.getParameter("ERROR_DESC"));
		    String errorTrace=checkNull(request.getParameter("ERROR_TRACE"));
		    // the user id becomes part of a file name, so keep it from leaving the log folder
		    String fileUserID = userID.replaceAll("[\\\\/]", "_");
		    
		    BaseLogger.log("3", null, null ,new StringBuilder().append("In WriteExceptionLogServlet user :[").append(userID).append("]").toString());
		    BaseLogger.log("3", null, null ,new StringBuilder().append("In WriteExceptionLogServlet remote ip :[").append(ip).append("]").toString());
		    BaseLogger.log("3", null, null ,new StringBuilder().append("In WriteExceptionLogServlet exceptionType :[").append(errorMsg).append("]").toString());
		    BaseLogger.log("3", null, null ,new StringBuilder().append("In WriteExceptionLogServlet errorDesc :[").append(errorDesc).append("]").toString());
		    BaseLogger.log("3", null, null ,new StringBuilder().append("In WriteExceptionLogServlet action :[").append(action).append("]").toString());
		    
		    // The action is matched case-insensitively; any other action only produces the log
		    // lines above.
		    if("WRITE_TRACE_LOG".equalsIgnoreCase(action))
		    {
		    
		    	String folderPath=new StringBuilder().append(File.separator).append("home").append(File.separator).append("base")
		    	.append(File.separator).append("ExceptionLog").toString();
		    	// An empty file name with append set to false makes writeExceptionLog build
		    	// userID_<millis>.txt through createFile, and the name it returns is the one
		    	// actually created.
		    	String fileName = writeExceptionLog(errorTrace, folderPath, "", false,fileUserID);
		   		
		   		String content = new StringBuilder().append("\n\n").append(fileName).append(" : ").append(userID).append(", ").append(ip)
						   .append(", ").append(errorMsg).append(", ").append(errorDesc).toString();
		       	
				BaseLogger.log("3", null, null ,new StringBuilder().append("In WriteExceptionLogServlet content of traceDetails :[").append(content).append("]").toString());

				    // The summary file resolves to u1_TraceDetails.txt and is opened in append
				    // mode, so each user gets one growing file.
				    writeExpLogFileDetails(content, folderPath, "TraceDetails.txt", true,fileUserID);
		   		
		    }
		   
        }
	   
	    catch(Exception e)
	    {
	    	// Exceptions are logged and swallowed, so the client gets the same empty response on
	    	// success and on failure.
	    	BaseLogger.log("0", null, null ,new StringBuilder().append("Exception in WriteExceptionLogServlet doPost: ").append(getStackTrace(e)).toString());
	    }
	 }
	
	/**
	 * Builds the folder and file name, creates the folder if needed, writes the text, and returns
	 * the final file name; after an IOException it returns the name computed so far, which may not
	 * exist.
	 */
	private String writeExceptionLog(String stacktrace,String folderPath,String fileName, boolean isContentAppend,String userID)
	{
		String exceptionLogFile="";
		File logFile=null;
		
		try{
			
		   BaseLogger.log("3", null, null ,new StringBuilder().append("iscontentAppend in writeExceptionLog :[").append(isContentAppend).append("]").toString());
		   BaseLogger.log("3", null, null ,new StringBuilder().append("FileName in writeExceptionLog :[").append(fileName).append("]").toString());
		   BaseLogger.log("3", null, null ,new StringBuilder().append("FilePath in writeExceptionLog :[").append(folderPath).append("]").toString());
		   // A blank folderPath falls back to the same /home/base/ExceptionLog default that doPost
		   // passes.
		   String filePath =(E12GenericUtility.checkNull(folderPath).length() > 0)?folderPath:
			   new StringBuilder().append(File.separator).append("home").append(File.separator).append("base")
		   	               .append(File.separator).append("ExceptionLog").toString();
		   
		   
		    long timeInMS= System.currentTimeMillis();
		         
		   exceptionLogFile = (E12GenericUtility.checkNull(fileName).length() > 0)?fileName :			 
			               new StringBuilder().append(String.valueOf(timeInMS)).append(".txt").toString();
		   // The user id and an underscore always prefix the name, so an empty id gives names
		   // starting with "_".
		   exceptionLogFile = new StringBuilder().append(userID).append("_").append(exceptionLogFile).toString();
			 
			 File logDir = new File(filePath);
			 if(!logDir.exists())
			    	logDir.mkdirs();

			 // Append mode reuses or creates the exact name; otherwise createFile may pick a
			 // different, unused name.
			 if(isContentAppend) 
			 {
				 logFile = new File(filePath,exceptionLogFile);
				 if(!logFile.exists())
					logFile.createNewFile();
			 }
			 else
			 {
                logFile = createFile(filePath, exceptionLogFile,userID);
                // The name is read back because createFile can replace it when the first choice
                // already exists.
                exceptionLogFile =logFile.getName();
			}
			      
			// The second argument chooses append or truncate, so a non-append write replaces any
			// earlier content.
			FileWriter fw = new FileWriter(logFile.getAbsoluteFile(),isContentAppend);
		    fw.write(stacktrace);
		    fw.flush();
		    fw.close();
			       
		}
		catch(IOException io)
	    {
			BaseLogger.log("0", null, null ,new StringBuilder().append("Exception in writeExceptionLog : ").append(getStackTrace(io)).toString());
	    }
	    BaseLogger.log("2", null, null ,new StringBuilder().append("exceptionLogFile in writeExceptionLog :[").append(exceptionLogFile).append("]").toString());
	    return exceptionLogFile;
	}	
	
	/**
	 * Uses the same naming rules as writeExceptionLog, but always opens the fixed userID-prefixed
	 * file, creating it if it is missing, and returns nothing.
	 */
	private void writeExpLogFileDetails(String stacktrace,String folderPath,String fileName, boolean isContentAppend,String userID)
	{
		String exceptionLogFile="";
		File logFile=null;
		
		try{
			
		   BaseLogger.log("3", null, null ,new StringBuilder().append("iscontentAppend in writeExpLogFileDetails :[").append(isContentAppend).append("]").toString());
		   BaseLogger.log("3", null, null ,new StringBuilder().append("FileName in writeExpLogFileDetails :[").append(fileName).append("]").toString());
		   BaseLogger.log("3", null, null ,new StringBuilder().append("FilePath in writeExpLogFileDetails :[").append(folderPath).append("]").toString());
		   String filePath =(E12GenericUtility.checkNull(folderPath).length() > 0)?folderPath:
			   new StringBuilder().append(File.separator).append("home").append(File.separator).append("base")
		   	               .append(File.separator).append("ExceptionLog").toString();
		   
		   
		    long timeInMS= System.currentTimeMillis();
		         
		   exceptionLogFile = (E12GenericUtility.checkNull(fileName).length() > 0)?fileName :			 
			               new StringBuilder().append(String.valueOf(timeInMS)).append(".txt").toString();
		   exceptionLogFile = new StringBuilder().append(userID).append("_").append(exceptionLogFile).toString();
			 
			 File logDir = new File(filePath);
			 if(!logDir.exists())
			    	logDir.mkdirs();
			 logFile = new File(filePath,exceptionLogFile);
			 if(!logFile.exists())
			    	logFile.createNewFile();
			 FileWriter fw = new FileWriter(logFile.getAbsoluteFile(),isContentAppend);
		     fw.write(stacktrace);
		     fw.flush();
		     fw.close();
			 }
			
		catch(IOException io)
	     {
		       BaseLogger.log("0", null, null ,new StringBuilder().append("Exception in writeExpLogFileDetails : ").append(getStackTrace(io)).toString());
	     }
	}	
	
	/**
	 * If the name is taken, this retries with userID_<millis> and no .txt extension, and recurses
	 * until it finds a free name; for example, when u1_123.txt exists it may create u1_456. A
	 * retry in the same millisecond hits the same name and recurses again until the clock
	 * advances.
	 */
	private File createFile(String filePath,String fileName,String userID)
	{
		 File logFile=null;
		 try{
			     logFile = new File(filePath,fileName);
		    if(!logFile.exists())
		         logFile.createNewFile();
		    else
		    {
		    	long timeInMS= System.currentTimeMillis();
		    	fileName = String.valueOf(timeInMS);
		    	fileName = new StringBuilder().append(userID).append("_").append(fileName).toString();
		    	BaseLogger.log("3", null, null ,new StringBuilder().append("File Name in else of createFile :[").append(fileName).append("]").toString());
		    	logFile = createFile(filePath,fileName,userID);
		    	
		    }
		    
		 }catch(Exception e)
		 {
			BaseLogger.log("0", null, null ,new StringBuilder().append("Exception in createFile : ").append(getStackTrace(e)).toString());
		 }
		return logFile;
	}
	
	/**
	 * Formats the trace as "Type : message" followed by one "\nat frame" line per element, which
	 * leaves a blank line after the header; cause chains are not included.
	 */
	private String getStackTrace(Exception ex) 
	{		
			 StringBuilder sb = new StringBuilder();
			 StackTraceElement[] elements = ex.getStackTrace();
			 sb.append(new StringBuilder().append(ex.getClass().getSimpleName()).append(" : ").append(ex.getMessage()).append("\n").toString());
			 for (StackTraceElement element : elements)
			 {
				 sb.append(new StringBuilder().append("\nat ").append(element.toString()).toString());
			 }
			 return sb.toString();
	 }
	
	/**
	 * The null, "null" and "undefined" checks run before trimming, so " null " with spaces
	 * survives as "null", while a real null input becomes "".
	 */
	public static String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input))
		{
			input = "";
		}
		return input.trim();
	}
		
}
