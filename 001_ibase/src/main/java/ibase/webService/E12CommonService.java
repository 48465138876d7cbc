/*
 * Saves a user's reordered table column layout. It takes a JSON request body and the session's
 * USER_INFO bean, then hands both to DBAccessEJB.applyReorderTableColumnProperties. The string
 * that call returns is sent back with status 200.
 */
package ibase.webService;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Path("/E12CommonService")
public class E12CommonService 
{
	@POST
	@Path("/saveReorderColumnData/")
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	public Response saveReorderTableColumnData(String data, @Context HttpServletRequest request)throws JSONException, ITMException
	{
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		String retString = "";
		try
		{
			JSONObject jsonObject = new JSONObject(data);
			DBAccessEJB dbAccess = new DBAccessEJB();
			// If parsing or the database call fails, retString stays empty and the client still
			// gets status 200 with an empty body.
			retString = dbAccess.applyReorderTableColumnProperties(jsonObject, userInfo);
			dbAccess = null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :: saveReorderTableColumnData : ["+e.getMessage()+"]");
			e.printStackTrace();
		}
		BaseLogger.log("3", null, null, "retString : ["+retString+"]");
		return Response.status(200).entity(retString).build();
	}
}
