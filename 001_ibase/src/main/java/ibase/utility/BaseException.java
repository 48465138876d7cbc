/*
 * Wraps any exception in a checked exception whose getMessage returns a ready-made error document,
 * JSON or XML depending on the response format passed in. The main constructor reads the wrapped
 * exception's stack text and picks a message and description. Session expiry text is looked up
 * through ITMDBAccessEJB, and custom messages come from the format string. It then maps the
 * exception class to a code and writes the text to a log file named with that code and a random
 * number. In most cases it also replaces the text with a generic message quoting both. Wrapping a
 * BaseException reuses its text instead of rebuilding it.
 */
package ibase.utility;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BaseException extends Exception
{
	/**
	 * Message text chosen by the constructor branches; the error document is built from it
	 * together with msgDescr.
	 */
	private String msg="";
	/**
	 * The finished error text that getMessage returns; it is read directly from the wrapped object
	 * when one BaseException wraps another.
	 */
	public String gException = "";
	
	/**
	 * Passes an empty format, so the document is XML and no custom message applies.
	 */
	public BaseException(Exception exp)
	{
		this("",exp);
	}
	
	// Builds the error response in the requested format (JSON or XML) and writes an exception log file
	public BaseException(String respFormat,Exception exp)
	{
		String trace="";
		// msgNo and msgType keep these placeholder values in every document built here.
		String msgNo="xxxx",msgType="X",msgDescr="";
		
		// The wrapped exception's printed stack trace is captured as a string so that its first
		// line and the rest can be split below.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream stackStream = new PrintStream(baos );
		exp.printStackTrace(stackStream);
		String expStr = baos.toString();
		// The first line is the exception's toString: the class name, plus ": message" when the
		// message is not null. So i below is negative when the message is null.
		String line1 = expStr.substring(0,expStr.indexOf("\n"));
		int i = line1.indexOf(":");
		String expClass = exp.getClass().toString().trim();
		BaseLogger.log("2", null, null,"Exception class is **["+expClass+"]**");
		// Matching is on the exact class name, so for these two classes the already-built text is
		// taken over rather than nested; any other subclass is formatted afresh below.
		if(expClass.equals("class ibase.webitm.utility.ITMException") || expClass.equals("class ibase.utility.BaseException"))
		{
			gException = ((BaseException)exp).gException;
		}
		else
		{
			String baosStr = baos.toString();		

			// No message: the description ends up as the class text, e.g. "class
			// java.io.IOException", whatever the branches inside chose.
			if(i<0)
			{
			    String str=expClass.substring(0,expClass.indexOf('.'));
				
				if(str.equalsIgnoreCase("java"))
				{
					msg = "System Error";
				}
				else if(respFormat.contains("CUSTOM_MESSAGE"))
				{
					msg=respFormat.substring(respFormat.indexOf(":")+1);
					msgDescr=exp.getMessage();
					BaseLogger.log("0", null, null,"In if BaseException.BaseException() CUSTOM_MESSAGE:["+msg+"]");
				}
				
					msgDescr=expClass;
			}
			else if("SESSION_EXPIRED".equalsIgnoreCase(exp.getMessage()))
			{
				// For SESSION_EXPIRED, the message and description come from the first error
				// element of the SESSIONOUT error text; if that lookup fails with RemoteException
				// or ITMException, both stay empty.
				try 
				{
					ITMDBAccessEJB  itmDbAccess = new ITMDBAccessEJB();
					String errorString = itmDbAccess.getErrorString("", "SESSIONOUT", " ", "XML");
					BaseLogger.log("3", null, null, "BaseExcepttion session timeout message:["+errorString+"]");
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					Document errorDoc =e12GenericUtility.parseString(errorString);
					Node errorsNode = errorDoc.getElementsByTagName("error").item(0);
					msg = e12GenericUtility.getColumnValueFromNode("message",errorsNode);
					msgDescr = e12GenericUtility.getColumnValueFromNode("description",errorsNode);
				} catch (RemoteException remoteExcp) 
				{
					remoteExcp.printStackTrace();
				} catch (ITMException itmExcp){
					itmExcp.printStackTrace();
				}
			}
			else{
				// Example: respFormat "CUSTOM_MESSAGE:Order not found" gives the message "Order
				// not found" with the exception's own message as description, and, since the
				// format is not "JSON", an XML document.
				if(respFormat.contains("CUSTOM_MESSAGE")){
					// strip the "CUSTOM_MESSAGE" keyword and the ":" that follows it
					 msg=respFormat.substring(respFormat.indexOf(":")+1);
					 msgDescr=exp.getMessage();
				}
					 
				else {
					msg = "Data or Application Error";
					msgDescr=exp.getMessage();
				}
			}
			
			// Drops the first stack line, already shown as message and description, and keeps the
			// remaining at-lines.
			trace= baosStr.substring(baosStr.indexOf("\n")+1);
			
			try
			{
				// The comparison is exact and case-sensitive; every other format, including "" and
				// CUSTOM_MESSAGE ones, falls to the XML branch, which has no Root wrapper unlike
				// JSON.
				if("JSON".equals(respFormat))
				{
					JSONObject errorDataJson=new JSONObject();
					
					errorDataJson.put("@id",msgNo);
					errorDataJson.put("@type",msgType);
					errorDataJson.put("message",msg);
					errorDataJson.put("description",msgDescr);
					errorDataJson.put("type",msgType);
					errorDataJson.put("trace",trace);
					
					JSONObject resultJson=new JSONObject();
					resultJson.put("error",errorDataJson);
					
					JSONObject detailJson=new JSONObject();
					detailJson.put("Errors",resultJson);
					
					JSONObject responseJson=new JSONObject();
					responseJson.put("Root",detailJson);
					
					gException=responseJson.toString();
				}
				else
				{
					if(trace.indexOf(CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE) != -1){ // trace already carries a Root error block; use it as is
						// 7 is the length of "</Root>", so the closing tag is included in the
						// copied text.
						gException = trace.substring(trace.indexOf("<Root>"),trace.indexOf("</Root>") + 7);
					}
					else{
					gException = "<Errors><error id = \""+msgNo+"\" type=\""+msgType+"\">"
					            +"<message><![CDATA["+msg+"]]></message>"
					          	+"<description><![CDATA["+msgDescr+"]]></description>" 
					           	+"<trace><![CDATA["+trace+"]]></trace>"
					           	+"</error></Errors>";
					}
				}
				}catch(JSONException je)
				{
					je.printStackTrace();
				}
		}
		// Strips the "class " prefix, e.g. "class java.sql.SQLException" becomes
		// "java.sql.SQLException", and looks that name up in the class-to-code table.
		String exceptionCode=CommonConstants.EXCEPTION_CLASS_CODES.getProperty(expClass.substring(expClass.indexOf("class ")+6));
		
		// An unmapped class gets 99999; a mapped class whose text carries one of the three VTINV
		// codes gets 00000 instead.
		if(E12GenericUtility.checkNull(exceptionCode).length() == 0){
			exceptionCode = "99999";
		}else if(gException != null && (gException.indexOf("VTINVDNAME") != -1 || gException.indexOf("VTINVTDATA") != -1 || gException.indexOf("VTINVPDATA")!= -1 )){
			exceptionCode = "00000";
		}
			
		// Session, timeout and report-governor texts skip logging and masking. Text already masked
		// by modifyException contains "Contact system support.", so wrapping a BaseException again
		// writes no second log file and keeps the first reference number.
		if( (gException != null && gException.indexOf("Session Expired")==-1 && gException.indexOf("Session timeout")==-1 && gException.indexOf("Contact system support.")==-1 && gException.indexOf(CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE) == -1 &&  gException.indexOf ("TO_ADD is null") == -1 && gException.indexOf("net.sf.jasperreports.governors.TimeoutGovernor") == -1  ) ){
			Random random = new Random();
			int randomInt = random.nextInt();
			String randomNo = Integer.toString(randomInt);
			// nextInt may be negative; the minus sign is dropped so the number is digits only in
			// the file name and message, e.g. -48213 becomes 48213.
			if(randomNo != null && randomNo.startsWith("-")){
				randomNo = randomNo.substring(1);
			}
			// An empty folder and file name select the default ExceptionLog folder and the SYSEXP_
			// naming in writeExceptionLog.
			writeExceptionLog(gException,"","",exceptionCode,respFormat,randomNo);
			// Connection-refused and gateway-timeout errors are logged but keep their descriptive
			// text instead of the generic one.
			if(gException.toLowerCase().indexOf("connection refused") == -1 && gException.toLowerCase().indexOf("gateway timeout")== -1){
				modifyException(respFormat,exceptionCode,randomNo);
			}
		}
		else{
			// In this branch an XML gException is parsed back and rebuilt as JSON without the
			// trace. A gException that is already JSON is kept as it is.
			if("JSON".equals(respFormat) && !E12GenericUtility.checkNull(gException).trim().startsWith("{"))
			{
				// If parsing fails, msg and msgDescr keep the values set earlier in the
				// constructor.
				try {
					BaseLogger.log("3", null, null,"BaseExcepttion json format message : [" +gException+"]");
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					Document errorDoc =e12GenericUtility.parseString(gException);
					Node errorsNode = errorDoc.getElementsByTagName("error").item(0);
					msg = e12GenericUtility.getColumnValueFromNode("message",errorsNode);
					msgDescr = e12GenericUtility.getColumnValueFromNode("description",errorsNode);
				} catch (ITMException itmExcp){
					itmExcp.printStackTrace();
				}

				try
				{
					
				JSONObject errorDataJson=new JSONObject();
				errorDataJson.put("@id",msgNo);
				errorDataJson.put("@type",msgType);
				errorDataJson.put("message",msg);
				errorDataJson.put("description",msgDescr);
				errorDataJson.put("type",msgType);
				
				JSONObject resultJson=new JSONObject();
				resultJson.put("error",errorDataJson);
				
				JSONObject detailJson=new JSONObject();
				detailJson.put("Errors",resultJson);
				
				JSONObject responseJson=new JSONObject();
				responseJson.put("Root",detailJson);
				
				gException=responseJson.toString();
				}catch(JSONException je)
				{
					je.printStackTrace();
				}
			}
		}
	}

	/**
	 * getMessage returns the stack text of e followed by the reason for exceptions made this way.
	 */
	public BaseException(Exception e, String reason)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream( );
		PrintStream ps = new PrintStream( baos );
		e.printStackTrace( ps );
		BaseLogger.log("2", null, null,"Exception="+e);
		// Skips the formatting, code lookup and log file of the main constructor, so the raw stack
		// text forms the whole message.
		gException = baos.toString( );
		gException+=" reason= "+reason;
	}

	/**
	 * Overrides Throwable.getMessage; because Throwable.toString goes through it, printing this
	 * exception shows the built error text.
	 */
	public String getMessage()
	{
		return gException;
	}
	
	// Writes the exception text to a log file and returns the file name used
	private String writeExceptionLog(String trace,String folderPath,String fileName,String exceptionCode, String respFormat, String randomNo){
		BaseLogger.log("0", null, null, "BaseException :: writeExceptionLog exceptionCode: ["+exceptionCode+"]");
		BaseLogger.log("0", null, null, "BaseException :: writeExceptionLog exception: ["+trace+"]");
		String exceptionLogFile = "";
		File logFile = null;
		try
		{
			// With an empty folderPath, the file goes to server/default/ExceptionLog under
			// JBOSSHOME, and the folder is created with its parents when missing.
			String filePath = E12GenericUtility.checkNull(folderPath).length() > 0 ? folderPath : CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "ExceptionLog"; 
			File logDir=new File(filePath);
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date date = new Date();
			String sysDate = (formatter.format(date));
			// Slashes are replaced because they would act as path separators in the file name; the
			// date part then reads dd-MM-yyyy.
			if(sysDate!=null && sysDate.indexOf("/")!=-1){
				sysDate = sysDate.replaceAll("/","-");
			}
			 
			// With code 99999 and number 48213, the file is SYSEXP_<dd-MM-yyyy>_99999_48213.txt,
			// carrying the same code and number that modifyException puts in the user message.
			exceptionLogFile = E12GenericUtility.checkNull(fileName).length() > 0 ? fileName : "SYSEXP_"+sysDate+"_" + exceptionCode + "_"+randomNo;
			BaseLogger.log("0", null, null, "BaseException :: writeExceptionLog exceptionLogFile name: ["+exceptionLogFile+"]");
			if(!logDir.exists()){
				logDir.mkdirs();
			}
		    logFile=new File(filePath,exceptionLogFile+".txt");
		    logFile.createNewFile();
			// A PrintWriter opened on a File truncates any existing file, so a name clash replaces
			// the older log.
			PrintWriter writer = new PrintWriter(logFile);
			writer.print(trace);
			writer.close();
		}
		catch(IOException er){
			// A failed write is only logged, so building the exception never fails because of the
			// log file.
			BaseLogger.log("0", null, null, "BaseException :: writeExceptionLog : "+ E12GenericUtility.getStackTrace(er));
		}
		return exceptionLogFile;
	}
	
	/**
	 * Replaces gException with a generic message that carries no trace; the description quotes the
	 * code and random number that also name the log file.
	 */
	private void modifyException(String respFormat,String exceptionCode,String randomNo){
		String msgNo="xxxx",msgType="X";
		String msg = "System Exception";
		String msgDescr = "A system exception of type "+exceptionCode+" has occurred of instance "+randomNo+". Contact system support.";
		// Uses the same exact JSON check as the constructor; any other format yields the XML form.
		if("JSON".equals(respFormat)){
			try{
				JSONObject errorDataJson=new JSONObject();
				errorDataJson.put("@id",msgNo);
				errorDataJson.put("@type",msgType);
				errorDataJson.put("message",msg);
				errorDataJson.put("description",msgDescr);
				errorDataJson.put("type",msgType);
				
				JSONObject resultJson=new JSONObject();
				resultJson.put("error",errorDataJson);
				
				JSONObject detailJson=new JSONObject();
				detailJson.put("Errors",resultJson);
				
				JSONObject responseJson=new JSONObject();
				responseJson.put("Root",detailJson);
				
				gException=responseJson.toString();
			}catch(JSONException je){
				je.printStackTrace();
			}
		}
		else{
			
			gException = "<Errors><error id = \""+msgNo+"\" type=\""+msgType+"\">"
			          	+"<message><![CDATA["+msg+"]]></message>"
			           	+"<description><![CDATA["+msgDescr+"]]></description>" 
			           	+"</error></Errors>";
			
		}
	}
	
}
