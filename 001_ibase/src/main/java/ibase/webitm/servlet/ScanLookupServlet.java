/*
 * Answers a single-value lookup over HTTP with a small XML document. The request names a table, a
 * key column, a return column and a key value. The three names are checked against an identifier
 * pattern before being placed in a SELECT, while the value is bound as a parameter. The column
 * from the first matching row, or the key value itself when an error occurs, is XML-escaped and
 * wrapped in an element named after RET_COL inside LOOKUP_DATA.
 */
package ibase.webitm.servlet;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScanLookupServlet extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse  response) throws IOException, ServletException {

      doPost(request, response);
    }

    /**
     * Accepts a letter or underscore followed by letters, digits, _, $, # or dots, so ITEM_MST and
     * SCHEMA.ITEM_MST pass, while "ITEM MST", an empty string or null throws an SQLException that
     * the catch turns into the fallback reply.
     */
    private static String checkIdentifier(String name) throws SQLException {
        if (name == null || !name.trim().matches("[A-Za-z_][A-Za-z0-9_$#.]*")) {
            throw new SQLException("Invalid identifier");
        }
        return name.trim();
    }

    /**
     * Removes every character except letters, digits, underscore, dot and hyphen, so "item desc!"
     * becomes "itemdesc". Null stays null.
     */
    private static String xmlName(String name) {
        return name == null ? null : name.trim().replaceAll("[^A-Za-z0-9_.\\-]", "");
    }

 
	 @Override
	public void doPost(HttpServletRequest request, HttpServletResponse  response) throws IOException, ServletException {
    
		BaseLogger.log("2",null,null,"XXXXXXXXXXXX ScanLookupServlet  XXXXXXXXXXXXXXXX   ");
		Connection connection = null;
		PreparedStatement statement = null;
	    ResultSet resultSet = null;
	    ConnDriver connDriver = null;
	    String returnField = "";
	    String table = request.getParameter("TABLE");
	    String field = request.getParameter("FIELD");  
    	returnField = request.getParameter("RETFIELD");
    	String value = request.getParameter("VALUE");   
        String xmlString = "<LOOKUP_DATA>";
	    String retField = xmlName(request.getParameter("RET_COL"));
	    String sql="";
	    String retnValue="";
	    Object obj =null;
	    // The session user supplies the transaction database name for the connection. A missing
	    // user fails inside the try and yields the fallback reply.
	    UserInfoBean userInfo =(UserInfoBean)request.getSession().getAttribute("USER_INFO");
 		response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
 		
	    try{
        	connDriver = new ConnDriver();
        	connection = connDriver.getConnectDB(userInfo.getTransDB());         	
        	sql = " SELECT "+checkIdentifier(returnField)+" FROM "+checkIdentifier(table)+" WHERE "+checkIdentifier(field)+"=?";
        
        	BaseLogger.log("3",null,null,"SQL Query ["+sql+"]");
        	statement = connection.prepareStatement(sql);
        	statement.setString(1, value);
 		  resultSet = statement.executeQuery();
 		  
 		  // Falls back to the looked-up value itself when no row matches
 		  if (resultSet.next()) {
 			 
 		      // The label read back is returnField.trim(), which matches the trimmed name that
 		      // checkIdentifier put into the SQL.
 		      obj = resultSet.getObject(returnField.trim());
 		     BaseLogger.log("3",null,null,"obj.getClass()"+obj.getClass()+", to String["+obj.toString()+"]");
 		      retnValue =  obj.toString();
 		  	
 		  }else
 		  {
 		   retnValue = value;
 		  }
 	
 		  resultSet.close();
 	      resultSet = null;
 	      statement.close();
 	      statement = null;
        	// The element name comes from RET_COL, while the column comes from RETFIELD. For
        	// example, RET_COL=itemDesc with a result of Pen gives
        	// <LOOKUP_DATA><itemDesc>Pen</itemDesc></LOOKUP_DATA>.
        	xmlString +=  "<"+retField.trim()+">"; 
        	xmlString +=E12GenericUtility.escapeXml(retnValue); 
        	xmlString += "</"+retField.trim()+">"; 
        	xmlString +="</LOOKUP_DATA>";
         	 BaseLogger.log("3",null,null,"XMLString return ["+xmlString+"]");
    	  response.getWriter().write(xmlString);
	      
	     }
    	catch(Exception e)
	    {
	     	   // On any failure, such as a rejected name or a database error, the escaped VALUE is
	     	   // returned in the same envelope as a successful lookup.
	     	   xmlString +=  "<"+retField.trim()+">"; 
		        xmlString +=E12GenericUtility.escapeXml(value) ; 
		        xmlString += "</"+retField.trim()+">"; 
	        	xmlString +="</LOOKUP_DATA>"; 
	        	
	      BaseLogger.log("0",null, null, " Exception :ScanLookupServlet ::"+e);
	     	BaseLogger.log("0",null, null, "XMLString return ["+xmlString+"]");
	     	 response.getWriter().write(xmlString);
	    }finally {
	   	  
            // Setting the result set and statement to null after closing them in the try keeps
            // them from being closed twice here. The connection is closed only in this block.
            try {
                if (resultSet != null) 
 			    {
                    resultSet.close();
                }
            if (statement != null) 
			    {
                statement.close();
               }
              if (connection != null) 
 		          {
                connection.close();
               }
            }
            catch (SQLException localSQLException2) {
               localSQLException2.printStackTrace(System.err);
           }
        }
	  
	    BaseLogger.log("2",null,null," <<<<<<<<<<<< finished execution of ScanLookupServlet >>>>>>>>>>>>>>>");
	   		   
   
  }
   
}
