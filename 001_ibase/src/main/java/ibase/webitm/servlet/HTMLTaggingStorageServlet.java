/*
 * Stores, updates, removes and searches tags tied to HTML elements over HTTP: POST inserts, PUT
 * updates, DELETE removes and GET searches. Each handler reads the request body or query
 * parameters and passes them to a new HTMLTaggingStorageEJB. It also passes the employee code and
 * transaction database taken from the USER_INFO session bean. A missing user bean or any exception
 * is answered with a small object under the key 'ex', not with an HTTP error status. The body is
 * written once, after the try block, through the response's byte stream.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.HTMLTaggingStorageEJB;
import ibase.webitm.ejb.HTMLTaggingStorageRemote;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HTMLTaggingStorageServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HTMLTaggingStorageRemote storageLocal = null;
		String responseString = "{}";
		// The stream is obtained before the try block so that the write after the catch can use
		// it; if obtaining it fails, the exception leaves the method.
		OutputStream ostream = response.getOutputStream();
		try {
			response.setContentType("application/json");
			String tagData = E12GenericUtility.readStreamAsString(request.getInputStream());
			storageLocal = getHTMLTaggingStorageInstance();
			UserInfoBean userInfoBean = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
			String userId = null;
			String tranDB = null;
			if(userInfoBean!=null) {
				userId = userInfoBean.getEmpCode();	
				tranDB = userInfoBean.getTransDB();
				// Tag insertion needs the session user; the storage bean's result string is sent
				// back unchanged as the response body.
				responseString = storageLocal.insertTag(tagData, userId, tranDB);
			} else {
				responseString = "{'ex':'User info is null !'}";
			}
		} catch(Exception ex) {
			printException(ex, "While inserting tag data");
			responseString = "{'ex':'Error while inserting tag data !'}";
		}
		// getBytes() encodes with the platform default charset.
		ostream.write(responseString.getBytes());
		ostream.flush();
		ostream.close();
	}

	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		HTMLTaggingStorageRemote storageRemote = null;
		// Stays "{}" when the update touches no rows; only a positive row count replaces it with
		// the echoed tag data.
		String responseStr = "{}";				
		OutputStream os = response.getOutputStream();
		try {
			response.setContentType("application/json");
			String tagData = E12GenericUtility.readStreamAsString(request.getInputStream());
			JSONObject parsedTagData = new JSONObject(tagData);
			// The three key fields are removed from the parsed object, so the stored JSON and the
			// echoed response hold only the remaining fields; a non-string value makes the cast
			// throw and lands in the catch block.
			String refSer = (String)parsedTagData.remove("REF_SER");
			String refId = (String)parsedTagData.remove("REF_ID");
			String elementId = (String)parsedTagData.remove("ELEMENT_ID");			
			
			storageRemote = getHTMLTaggingStorageInstance();			
			UserInfoBean userInfoBean = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
			String userId = null;
			String tranDB = null;
			if(userInfoBean!=null) {
				userId = userInfoBean.getEmpCode();	
				tranDB = userInfoBean.getTransDB();
				int affectedRows = storageRemote.updateTag(refSer, refId, elementId, parsedTagData.toString(), userId, tranDB);
				if(affectedRows > 0)
					responseStr = parsedTagData.toString();
			} else {
				responseStr = "{'ex':'User info is null !'}";
			}
		} catch(Exception ex) {
			printException(ex, "While updating tag data");
			responseStr = "{'ex':'Error while updating tag data !'}";
		}
		os.write(responseStr.getBytes());
		os.flush();
		os.close();
	}
	
	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		HTMLTaggingStorageRemote storageRemote = null;
		// On a successful delete the response stays "{}"; only a zero row count or a failure
		// replaces it.
		String responseStr = "{}";				
		OutputStream os = response.getOutputStream();
		try {
			response.setContentType("application/json");
			String tagData = E12GenericUtility.readStreamAsString(request.getInputStream());
			JSONObject tagObj = new JSONObject(tagData);
			// Delete takes the element keys from the rs, ri and ei query parameters and the tag id
			// from the body's "id" field; getString throws if "id" is missing, which leads to the
			// error response.
			String refSer = request.getParameter("rs");
			String refId = request.getParameter("ri");
			String elementId = request.getParameter("ei");
			String tagId = tagObj.getString("id");			
			storageRemote = getHTMLTaggingStorageInstance();
			UserInfoBean userInfoBean = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
			String userId = null;
			String tranDB = null;
			if(userInfoBean!=null) {
				userId = userInfoBean.getEmpCode();	
				tranDB = userInfoBean.getTransDB();				
				int affectedRows = storageRemote.deleteTag(refSer, refId, elementId, tagId, userId, tranDB);				
				if(affectedRows==0)
					responseStr = "{'ex': 'Tag data not deleted !'}";				
			} else {
				responseStr = "{'ex':'User info is null !'}";
			}
		} catch(Exception ex) {
			printException(ex, "While deleting tag data");
			responseStr = "{'ex':'Error while deleting tag data !'}";
		}
		os.write(responseStr.getBytes());
		os.flush();
		os.close();
	}	

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HTMLTaggingStorageRemote storageRemote = null;
		String responseStr = "{}";
		OutputStream os = response.getOutputStream();
		try {
			response.setContentType("application/json");
			// Search uses only the query parameters; any request body is ignored.
			String refSer = request.getParameter("rs");
			String refId = request.getParameter("ri");
			String elementId = request.getParameter("ei");
			UserInfoBean userInfoBean = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
			storageRemote = getHTMLTaggingStorageInstance();
			String userId = null;
			String tranDB = null;
			if(userInfoBean!=null) {
				userId = userInfoBean.getEmpCode();
				tranDB = userInfoBean.getTransDB();
				responseStr = storageRemote.searchTags(refSer, refId, elementId, userId, tranDB);				
			} else {
				responseStr = "{'ex':'User info is null !'}";
			}
		} catch(Exception ex) {
			printException(ex, "While searching tag data");
			responseStr = "{'ex':'Error while searching tag data !'}";
		}
		os.write(responseStr.getBytes());
		os.flush();
		os.close();
	}	

	/**
	 * A new bean is created for every request, so nothing is shared between calls.
	 */
	private HTMLTaggingStorageEJB getHTMLTaggingStorageInstance() {
		return new HTMLTaggingStorageEJB();
	}
	
	private void printException(Exception ex, String desc) {
		// Logged at level "2" with only the exception's simple class name; the full trace goes to
		// standard error.
		BaseLogger.log("2", null, null, new StringBuilder("Exception ").append(desc).append(" : ").append(ex.getClass().getSimpleName()).toString());
		ex.printStackTrace();
	}
	
	/**
	 * Builds "Name : message" and a newline, followed by each frame as a tab and "at" plus the
	 * frame text, with no separator between frames.
	 */
	private String getStackTrace(Exception ex) {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] elements = ex.getStackTrace();
		sb.append(new StringBuilder(ex.getClass().getSimpleName()).append(" : ").append(ex.getMessage()).append("\n").toString());
		for(StackTraceElement element : elements) {
			sb.append(new StringBuilder("\tat ").append(element.toString()).toString());
		}
		return sb.toString();
	}
}
