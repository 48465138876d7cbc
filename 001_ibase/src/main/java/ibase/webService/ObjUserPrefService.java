/*
 * Exposes REST endpoints that save, delete and read a user's stored explore-report configurations,
 * object preferences and layout lists, with the storage work handed to ObjUserPrefDao. Each
 * endpoint first rebuilds the current user from the HTTP session through getUserInfo and then
 * passes that user's login code and transaction database to the DAO. Every response is HTTP 200
 * with a JSON body, and outcomes are carried in a "result" key. Where a try block is present,
 * exceptions are caught and turned into "failure". When there is no session user, most endpoints
 * return an empty object.
 */
package ibase.webService;

import ibase.hibernate.bean.ObjUserPref;
import ibase.hibernate.dao.ObjUserPrefDao;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/")
public class ObjUserPrefService
{
	/**
	 * Injected by JAX-RS for each request; getUserInfo reads the session from it, so every
	 * endpoint depends on this field.
	 */
	@Context
	HttpServletRequest request;
	@Context
	ServletContext context;

	/**
	 * The request body is the raw report configuration text. It is saved under the session user's
	 * login code, the object name and the report name.
	 */
	@POST
	@Path("/exploreReport/{objName}/{reportName}")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response saveExploreReport(@PathParam("objName") String objName,
			@PathParam("reportName") String reportName, String reportConfig)
					throws Exception
	{
		UserInfoBean userInfo = getUserInfo();
		BaseLogger.log("2", userInfo, null, "In saveExploreReport ["
				+ reportName + "] reportConfig[" + reportConfig + "]");
		JSONObject respJsonObject = new JSONObject();
		// This value is null when there is no session user, but it is only used inside the
		// non-null branch below.
		String trandDb = userInfo != null ? userInfo.getTransDB() : null;
		BaseLogger.log("3", userInfo, null,
				"trandDb for save explore report==>" + trandDb);
		
		try
		{
			// With no session user, nothing is saved and the response is just {}, without a
			// failure marker.
			if (userInfo != null)
			{
				BaseLogger.log("3", userInfo, null,
						"if user info is not null==>"+userInfo);
				ObjUserPrefDao objUserPrefDao = new ObjUserPrefDao();
				String loginCode = userInfo.getLoginCode();
				// The configuration string goes to the DAO without being parsed here, so this
				// method does not check its JSON shape.
				objUserPrefDao.saveExploreReport(loginCode, objName, reportName,
						reportConfig, trandDb);
				BaseLogger.log("3", userInfo, null,
						"util result for save explore report==>"+objUserPrefDao);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On success the response stays {} with no "result" key; only an exception adds
			// "failure".
			respJsonObject.put("result", "failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	@DELETE
	@Path("/deleteExploreReport/{objName}/{prefName}")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response deleteExploreReport(@PathParam("objName") String objName,
			@PathParam("prefName") String prefName, String reportConfig)
					throws Exception
	{
		System.out.println("objName::::::" + objName + "prefName:::::"
				+ prefName);
		// A fresh DAO is created for each call, as in every endpoint of this class; no DAO state
		// is kept between requests.
		ObjUserPrefDao ObjUserPre = new ObjUserPrefDao();
		JSONObject resultJson = new JSONObject();
		// A request with no session user gets a failure result.
		UserInfoBean userInfo = getUserInfo();
		System.out.println("userInfo:::::: " + userInfo);
		if (userInfo == null)
		{
			resultJson.put("result", "failure");
			return Response.status(200).entity(resultJson.toString()).build();
		}
		String tranDB = userInfo.getTransDB();
		String loginCode = userInfo.getLoginCode();
		System.out.println("tranDB:::::::::::" + tranDB);
		// Whatever string the DAO returns becomes the "result" value. This call has no try block,
		// so DAO exceptions leave the method instead of producing a failure JSON.
		String result = ObjUserPre.deleteExploreReport(loginCode, objName,
				prefName, reportConfig, tranDB);
		resultJson.put("result", result);

		return Response.status(200).entity(resultJson.toString()).build();

	}
	@GET
	@Path("/exploreReport/{loginCode}/{objName}/{reportName}")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response getExploreReport(@PathParam("loginCode") String loginCode,
			@PathParam("objName") String objName,
			@PathParam("reportName") String reportName) throws Exception
	{
		// The lookup below uses the session user's login code, not the loginCode path segment.
		UserInfoBean userInfo = getUserInfo();
		BaseLogger.log("2", userInfo, null,
				"In getExploreReport [" + reportName + "]");
		JSONObject respJsonObject = new JSONObject();
		String tranDB = userInfo != null ? userInfo.getTransDB() : null;
		try
		{
			if (userInfo != null)
			{
				BaseLogger.log("3", userInfo, null,
						"inside dashboard service if userInfo is not null for get Explore report"+userInfo);
				ObjUserPrefDao objUserPrefDao = new ObjUserPrefDao();
				
				ObjUserPref userPref = objUserPrefDao.getExploreReport(
						userInfo.getLoginCode(), objName, reportName, tranDB);
				// If the DAO returns null, this line throws a NullPointerException. If the stored
				// text is not a JSON object, the JSONObject constructor throws. In both cases the
				// catch below answers "failure".
				JSONObject reportConfig = new JSONObject(userPref.getPrefValue());
				BaseLogger.log("3", userInfo, null,
						"jsonObjectof reportConfig in get Explore Report===>"
								+ reportConfig);

				if (reportConfig != null)
				{
					BaseLogger.log("3", userInfo, null,
							"if reportConfig is not null in getExploreReport ===>"
									+ reportConfig);
					respJsonObject.put("result", "success");
					// The parsed object is nested as-is, so "report" reaches the client as a JSON
					// object rather than a quoted string.
					respJsonObject.put("report", reportConfig);
					BaseLogger.log("3", userInfo, null,
							"respJsonObject in getExploreReport===>"
									+ reportConfig);
				}
				else
				{
					BaseLogger.log("3", userInfo, null,
							"in else of get Explore report");
					respJsonObject.put("result", "failure");
				}

			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null,
					"exception in service for get explore report");
			e.printStackTrace();
			respJsonObject.put("result", "failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	/**
	 * Returns the session user, or null when the session lacks "USER_INFO" or the stored value
	 * cannot be turned into a UserInfoBean; callers treat null as "not logged in".
	 */
	private UserInfoBean getUserInfo()
	{
		UserInfoBean userInfo = null;
		// getSession() with no argument creates a session if none exists, so it does not return
		// null. A newly created session has no USER_INFO attribute, which leads to a null result.
		HttpSession session = request.getSession();
		Object userObj = session.getAttribute("USER_INFO");
		if (userObj != null)
		{
			try
			{
				// The attribute is rebuilt from its string form on each call; a BaseException is
				// only printed, and null is returned.
				userInfo = new UserInfoBean(userObj.toString());
			}
			catch (BaseException e)
			{
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/**
	 * The body is the preference value and the last path segment is its type. Success yields {},
	 * and only exceptions yield "failure".
	 */
	@POST
	@Path("/userPreference/{objName}/{prefName}/{prefValType}")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response setObjectPreference(@PathParam("objName") String objName,
			@PathParam("prefName") String prefName,
			@PathParam("prefValType") String prefValType, String prefValue)
					throws Exception
	{
		JSONObject respJsonObject = new JSONObject();
		UserInfoBean userInfo = getUserInfo();
		try
		{
			if (userInfo != null)
			{
				ObjUserPrefDao objUserPrefDao = new ObjUserPrefDao();
				// The DAO receives the whole user bean and takes the value before the type, which
				// is the reverse of the URL's segment order.
				objUserPrefDao.setObjectPreference(userInfo, objName, prefName,
						prefValue, prefValType);
			}
		}
		catch (ITMException itmexp)
		{
			// ITMException is logged by message only, while other exceptions below also get a
			// printed stack trace.
			BaseLogger.log("0", userInfo, null,
					"Exception in setObjectPreference [" + itmexp.getMessage()
							+ "]");
			respJsonObject.put("result", "failure");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null,
					"Exception in setObjectPreference [" + e + "]");
			e.printStackTrace();
			respJsonObject.put("result", "failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	@GET
	@Path("/userPreference/{objName}/{prefName}")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response getObjectPreference(@PathParam("objName") String objName,
			@PathParam("prefName") String prefName) throws Exception
	{
		JSONObject respJsonObject = new JSONObject();
		UserInfoBean userInfo = getUserInfo();
		try
		{
			if (userInfo != null)
			{
				ObjUserPrefDao objUserPrefDao = new ObjUserPrefDao();
				ObjUserPref userPref = objUserPrefDao
						.getObjectPreference(userInfo, objName, prefName);
				if (userPref != null)
				{
					BaseLogger.log("3", userInfo, null,
							"In if of getObjectPreference");
					respJsonObject.put("result", "success");
					// The stored value is returned as its raw string, unlike getExploreReport,
					// which parses it into an object.
					respJsonObject.put("prefVal", userPref.getPrefValue());
					respJsonObject.put("prefValType",
							userPref.getPrefValueType());
				}
				else
				{
					BaseLogger.log("3", userInfo, null,
							"In else of getObjectPreference");
					respJsonObject.put("result", "failure");
				}
				BaseLogger.log("3", userInfo, null,
						"respJsonObject in getObjectPreference :["
								+ respJsonObject + "]");
			}
		}
		catch (ITMException itmexp)
		{
			BaseLogger.log("0", userInfo, null,
					"Exception in getObjectPreference ["
							+ itmexp.getMessage() + "]");
			respJsonObject.put("result", "failure");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null,
					"Exception in getObjectPreference [" + e + "]");
			e.printStackTrace();
			respJsonObject.put("result", "failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	/**
	 * The literal "layouts" segment gives this GET two segments after exploreReport, so it cannot
	 * match the three-segment getExploreReport path.
	 */
	@GET
	@Path("/exploreReport/{objName}/layouts")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response getAllLayoutPreferences(@PathParam("objName") String objName)
			throws Exception
	{
		UserInfoBean userInfo = getUserInfo();
		BaseLogger.log("2", userInfo, null,
				"In getAllLayoutPreferences [" + objName + "]");
		JSONObject respJsonObject = new JSONObject();
		String tranDB = userInfo != null ? userInfo.getTransDB() : null;
		try
		{
			if (userInfo != null)
			{
				BaseLogger.log("3", userInfo, null,
						"inside dashboard service if userInfo is not null for get Explore report"+userInfo);
				ObjUserPrefDao objUserPrefDao = new ObjUserPrefDao();
				String loginCode = userInfo.getLoginCode();
				JSONObject allUserPrefJsonObj = objUserPrefDao
						.getAllLayoutPreferences(loginCode, objName, tranDB);
				BaseLogger.log("3", userInfo, null,
						"jsonObjectof reportConfig in get Explore Report===>");

				// A null from the DAO means failure; otherwise the whole layout object is nested
				// under "allLayoutPref".
				if (allUserPrefJsonObj != null)
				{
					BaseLogger.log("3", userInfo, null,
							"if reportConfig is not null in getExploreReport ===>");
					respJsonObject.put("result", "success");
					respJsonObject.put("allLayoutPref", allUserPrefJsonObj);
					BaseLogger.log("3", userInfo, null,
							"respJsonObject in getExploreReport===>");
				}
				else
				{
					BaseLogger.log("3", userInfo, null,
							"in else of get Explore report");
					respJsonObject.put("result", "failure");
				}

			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null,
					"exception in service for get explore report");
			e.printStackTrace();
			respJsonObject.put("result", "failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
}
