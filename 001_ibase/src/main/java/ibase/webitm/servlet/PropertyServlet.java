/*
 * Gathers edited property values from request parameters whose names carry "~c" or "~p" markers.
 * It passes them to PropertyEditorEJB to save or apply, depending on the "event" parameter. It
 * then redirects to the property editor JSP with a status message and the object context taken
 * from the request. Before anything else it makes sure the iBase home is set when TOMCAT_HOME is
 * empty.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.PropertyEditorEJB;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PropertyServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req,HttpServletResponse resp) throws ServletException, IOException {
		doPost(req,resp);
	}

	protected void doPost(HttpServletRequest req,HttpServletResponse resp) throws ServletException, IOException {
		try{
			BaseLogger.log("3",null,null, "setting ibase home");
			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{	
				CommonConstants.setIBASEHOME();
			}
			// Maps bare property names to their submitted values and is passed unchanged to the
			// save or apply call.
			HashMap<String,String> paramValueMap = new HashMap<String,String>();
			boolean hasChangedItem = false;
			String param = null, value = null,statusMsg = "", destination = "/ibase/webitm/jsp/propertyeditor.jsp";
			UserInfoBean userInfo = (UserInfoBean)req.getSession().getAttribute("USER_INFO");
			req.setCharacterEncoding(CommonConstants.ENCODING);
			Enumeration en = req.getParameterNames();
			String buttonValue = req.getParameter("event");
			System.out.println("buttonValue::"+buttonValue);
			// Parameters with an empty value are skipped. A name containing "~c" is always kept,
			// while a name without it is kept only if it contains "~p". Names with neither marker,
			// such as "editor" or "resid", never enter the map.
			while ((en.hasMoreElements()))
			{
				param = (String)en.nextElement();
				if (param != null)
				{
					value = req.getParameter(param);
					if (value != null && !value.equals(""))
					{
						// Text from "~c" onward is cut first, then text from "~p" onward. For
						// example, "title~p1~c" becomes "title~p1" and then "title".
						if (param.indexOf("~c") != -1)
						{
							hasChangedItem = true;
							param = param.substring(0, param.indexOf("~c"));
							if (param.indexOf("~p") != -1)
							{
								param = param.substring(0, param.indexOf("~p"));
								paramValueMap.put(param, value);
							}
							else
							{
								paramValueMap.put(param, value);
							}
						}
						else
						{
							if (param.indexOf("~p") != -1)
							{
								param = param.substring(0, param.indexOf("~p"));
								paramValueMap.put(param, value);
							}
						}
					}
				}
			}
			String editor = req.getParameter("editor");
			String objName = req.getParameter("objname");
			String resourceId = req.getParameter("resid");
			String objContext = req.getParameter("objcontext");
			String pageContext = req.getParameter("pagecontext");
			String event = req.getParameter("event");
			System.out.println("Event 29082022---"+ event);
			try
			{
				PropertyEditorEJB propertyEditorEJB = new PropertyEditorEJB();
				System.out.println("Inside servlt called 29082022");
				boolean saveStatus = false; 
				boolean applyChange =false;
				System.out.println("Button Value 29082022"+ buttonValue);
				// "Save" is checked before "Apply", so a value containing both saves. A missing
				// event parameter throws here, and the inner catch turns the exception message
				// into the status.
				if(buttonValue.contains("Save")) {
					saveStatus = propertyEditorEJB.saveResourceProperties(objName, resourceId, objContext, pageContext, paramValueMap, userInfo, editor);
				} else if (buttonValue.contains("Apply")) {
					applyChange = propertyEditorEJB.applyResourceProperties(objName, resourceId, objContext, pageContext, paramValueMap, userInfo, editor);
				}
				// Any path that neither saves nor applies successfully, including an event
				// matching neither word, yields the localized failure message.
				if (saveStatus) {
					statusMsg = "SUCCESS";
				} else if (applyChange) {
					statusMsg = "APPLIED";
				} else {
					statusMsg = Messages.getString("PropertyServlet_unableToSaveProperties");
				}
				propertyEditorEJB = null;
			}
			catch (Exception e)
			{
				statusMsg = e.getMessage();
			}
			// The status and the request's context values are concatenated as they stand into the
			// query string of the editor page.
			String redirectUrl = destination + "?status=" + statusMsg + "&objname=" + objName + "&resid=" + resourceId + "&objcontext=" + objContext + "&pagecontext=" + pageContext + "&editor=" + editor ;
			resp.sendRedirect((resp.encodeRedirectURL(redirectUrl)));
		}
		catch(Exception e)
		{
			// Failures outside the inner try, such as an error during redirect, are only printed,
			// and no response is sent.
			e.printStackTrace();
		}
	}

}
