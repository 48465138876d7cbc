/*
 * Wraps an exception or text message, logging wrapped exceptions, and keeps one message that
 * getMessage and toString both return. The last stack trace and the error code sit in static
 * fields shared by all instances.
 */
package ibase.bi.utility;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class BIException extends BaseException {
    static String BImessage;
    String message;
    static int errorCode;   
    
    public BIException(Exception exp) {
      super(exp);
      // Renders the full stack trace into an in-memory buffer so it can be kept as text.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      exp.printStackTrace(ps);
      BaseLogger.log("1",null,null,"Exception="+exp);
      message = exp.getMessage();      
      // Only this constructor sets the static trace, so getBIMessage returns the one from the
      // latest exception wrapped here.
      BImessage = baos.toString(); 
    }
    public BIException(String exp) {
      super(new Exception(exp));     
      message = exp;    
    }
    public BIException(Exception e,String reason) {
      super(e);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      e.printStackTrace(ps);
      BaseLogger.log("1",null,null,"Exception="+e);
      // Unlike the first constructor, the message here is the whole stack trace with the reason
      // appended.
      message = baos.toString();       
      message = message + " reason= "+reason;       
    }

    public String getMessage() {
       return message; 
    }
    
    public static String getBIMessage() {
       return BImessage;
    }

    public String toString() {       
        return message;       
    }

    public static void setErrorCode(int code) {      
        errorCode = code;
    }

    public static int getErrorCode() {
        return errorCode;
    }

    /**
     * Only code 101 has a description; any other code yields an empty string.
     */
    public static String getDescription(int code) {
       if ( code == 101) return "Error Trapped";
       return "";
    }
}
