/*
 * Exposes JAX-RS GET endpoints under /data_model that return data-model JSON. The session-based
 * endpoints read the UserInfoBean stored under the session attribute USER_INFO. They then either
 * call getDMDataJson on a component class loaded by name through reflection (callDMDataJson) or
 * call E12DataModelComponent directly. The token-based /getJSONData endpoint builds the user from
 * a JWT in the request headers instead, checks app permission, request validity and the daily
 * limit, and then shares the helper getDataModels(request, model, user) with the session path.
 * That helper folds every request parameter into a scope string and passes it with the model name
 * to prepareDataModelDetailsJSON.
 */
package ibase.webService;

import ibase.bean.ExtAuthAppAPIBean;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.E12DataModelComponent;
import ibase.webitm.utility.APIUtility;
import ibase.webitm.utility.E12ExtServiceUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.RestAPIServiceUtility;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/data_model")
public class DataModelService {
	
	/**
	 * Reached only through getUserInfo and setUserInfo; each endpoint declares its own local
	 * userInfo, which shadows this field.
	 */
	private UserInfoBean userInfo = null;

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	@GET
	@Path("/{dataModelName}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getData(@Context HttpServletRequest request,
			@PathParam("dataModelName") String dataModelName) throws Exception {
		BaseLogger.log("2", null, null, "dataModel: [" + dataModelName + "]");
		String jsonString="";
		// Without a session user the body stays empty, but the status is still 200.
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		if (userInfo != null) {
			// A null fieldValue is passed, so the component receives only the model name, plus the
			// user in its string form.
			jsonString = callDMDataJson(dataModelName, null, userInfo.toString());
		}
		
		return Response.status(200).entity(jsonString).build();
	}
	@GET
	@Path("/{dataModelName}/{fieldValue}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDataByParam(@Context HttpServletRequest request,
			@PathParam("dataModelName") String dataModelName, @PathParam("fieldValue") String fieldValue)
			throws Exception {
		BaseLogger.log("2", null, null,"dataModelName: [" + dataModelName + "] fieldValue[" + fieldValue + "]");
		String jsonString = "";
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		if (userInfo != null) {
			// Same flow as getData, except that the second path segment is forwarded as the field
			// value.
			jsonString = callDMDataJson(dataModelName, fieldValue, userInfo.toString());
		 }
		 
		return Response.status(200).entity(jsonString).build();
	}
	
	/**
	 * Returns the component's result as a string, or null when userInfo is null, because the
	 * reflective call is then skipped.
	 */
	public String callDMDataJson(String dataModelName, String fieldValue, String userInfo) throws Exception {
		BaseLogger.log("2", null, null, "proteus-> getDMDataJson 2835");
		Class classObj = null;
		String returnValue = null;
		// All three parameter types are String, so getMethod resolves the getDMDataJson(String,
		// String, String) signature.
		Class[] paramSpec = new Class[3];
		paramSpec[0] = Class.forName("java.lang.String");
		paramSpec[1] = Class.forName("java.lang.String");
		paramSpec[2] = Class.forName("java.lang.String");

		Object[] params = new Object[3];
		params[0] = dataModelName;
		params[1] = fieldValue;
		params[2] = userInfo;
		if (userInfo != null) {
			try {
				// Invoke getDMDataJson on the data model component via reflection
				classObj = Class.forName("ibase.webitm.ejb.dis.DataModelComponent");
				// The cast requires the named class to be an E12DataModelComponent; a
				// ClassCastException is wrapped by the catch below like any other failure.
				E12DataModelComponent e12DmCom = (E12DataModelComponent) classObj.newInstance();
				Method metObj = classObj.getMethod("getDMDataJson", paramSpec);
				metObj.setAccessible(true);
				Object retVal = metObj.invoke(e12DmCom, params);
				// A null return from getDMDataJson makes toString throw a NullPointerException,
				// which the catch turns into an ITMException.
				returnValue = retVal.toString();
				BaseLogger.log("2", null, null, "returnValue [" + returnValue + "]");
				e12DmCom = null;
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Exception :EventManagerEJB :callJB :\n" + e.getMessage());
				// Class lookup, instantiation and invocation failures all reach the caller as
				// ITMException, never as a null result.
				throw new ITMException(e);
			}
		}
		return returnValue;
	}
	@GET
	@Path("/datamodellist")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDataModelsList(@Context HttpServletRequest request) 
	{
		BaseLogger.log("3", null, null, "calling API for getting data models");
		UserInfoBean userInfo = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
		
		 if(userInfo != null) 
		 {
		    E12DataModelComponent e12DataModelComp = new E12DataModelComponent();		    
		    try 
		    {
		    	// Unlike the /getJSON path, this call fixes the application name to "SFA" and the
		    	// mobile flag to true, with empty strings for the last four arguments.
		    	String jsonString=e12DataModelComp.prepareDataModeldetail(userInfo.getLoginCode(), userInfo.getProfileId(),"SFA",true,userInfo,"","","","");
		    	
		    	return Response.status(200).entity(jsonString).build();
			}
		    catch (ITMException e)
		    {
				e.printStackTrace();
				// Only ITMException is caught here; it becomes a 500 whose body is the message
				// prefixed with "Error: ".
				return Response.status(500).entity("Error: "+e.getMessage()).build();
			}
		  }
		else
		{
			// A missing session user is reported only in the body; the status remains 200.
			return Response.status(200).entity("Error: Unauthorized Access").build();
		}
	}
	@GET
	@Path("/getJSON/{modelName}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDataModels(@PathParam("modelName") String modelName,@Context HttpServletRequest request) 
	{		
        BaseLogger.log("3", null, null, "calling API for getting data models==>"+modelName);
		// Passing a null user makes the helper fall back to the session's USER_INFO.
		return Response.status(200).entity(getDataModels(request,modelName,null)).build();
	}
	@GET
	@Path("/getJSONData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDataModels(@QueryParam("MODEL_NAME")String modelName,@Context HttpHeaders header,@Context HttpServletRequest request) 
	{
		BaseLogger.log("3", null, null, "calling API for getting data models==>"+modelName);
		 E12ExtServiceUtility e12ExtServiceUtil = new E12ExtServiceUtility();
		 RestAPIServiceUtility restapiserviceutility = new RestAPIServiceUtility();
		 APIUtility apiUtility = new APIUtility();
		 String result = "";
		 String status = "error";
		 UserInfoBean userInfo = null;
		try
		{
			// The checks run in this order: token present, app id decoded from the JWT, app
			// permission, request validation, user creation, daily limit. The first check that
			// fails returns at once.
			String tokenId = e12ExtServiceUtil.getTokenFromHeaders(header);
			if (tokenId != null && tokenId.length() > 0) {
				String appId = apiUtility.getAppIdFromJWTToken(tokenId);
				BaseLogger.log("3", null, null, "getDataModels() got App_id==>"+appId);
					if (appId != null && appId.length() > 0) {
						 // The app id FLUTTERAPP skips both the permission lookup and
						 // validateRequest; any other app needs a permission record for the
						 // getJSONData service.
						 if(!appId.equals("FLUTTERAPP"))
						 {
								BaseLogger.log("3", null, null, "getDataModels() validating APPID ExtAuthAppAPIBean==>");
								ExtAuthAppAPIBean authAppAPIBean =restapiserviceutility.getCommonDBAccess().getAuthAppAPIDetails("getJSONData",appId);
								if(authAppAPIBean == null)
								{
									status = "Reject";
									result = "This service not available for this APPID";
									return Response.status(Response.Status.BAD_REQUEST).entity(result).build();
								}
								 result = e12ExtServiceUtil.validateRequest(request,"JSON",tokenId, true, appId,"getJSONData");
								 BaseLogger.log("3", null, null, "getDataModels() Validate request result==>" + result);
								 // Any validation result other than "valid" (case-insensitive)
								 // becomes the body of the 401.
								 if(!"valid".equalsIgnoreCase(result))
			 				     {
			 				    	return Response.status(401).entity(result).build();
			 				     }
						 }
					     userInfo = apiUtility.createUserInfoFromJWTToken(tokenId);
						if (userInfo == null) {
							 status = "Reject";
							 result = "User Not Allowed";
							 return Response.status(Response.Status.BAD_REQUEST).entity(result).build();
						}
						// A true result from checkDailyAPILimit means the limit is exceeded, which
						// gives a 400.
						if(apiUtility.checkDailyAPILimit(userInfo))
						{
							status = "Reject";
							result = "Daily API call limit exceeded";
							return Response.status(Response.Status.BAD_REQUEST).entity(result).build();
						}
						// The call is logged with status still "error" and with result holding the
						// validation text, or "" for FLUTTERAPP, since neither is updated on this
						// success path.
						e12ExtServiceUtil.writeAPICallLog("getReport ( VisionOBJService/getReport )", status, result, appId,
								request, userInfo);
						// The helper gets the token-derived user, so it never consults the
						// session.
						return Response.status(200).entity(getDataModels(request,modelName,userInfo)).build();

						
					}
					else
					{
						result = "Unauthorised Access.";
						return Response.status(401).entity(result).build();
					}
			
			} 
			else 
			{
				result = "Unauthorised Access.";
				return Response.status(401).entity(result).build();
			}
				
			}
		catch (Exception e) 
		{
			// Any exception in the chain becomes a 500 whose body is the exception message.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		 
		
	}
	/**
	 * Never throws: it returns the JSON from prepareDataModelDetailsJSON, or a string starting
	 * with "Error:" for a missing user or for any exception.
	 */
	public String getDataModels(HttpServletRequest request,String dataModel,UserInfoBean userInfo) 
	{
		try
		{
			String scopeParameters = "";
			// A user supplied by the caller takes priority over the session one.
			if(userInfo == null)
			userInfo = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
			
			if(userInfo != null)
			{
				// Only the first value of each multi-valued parameter reaches the scope string.
				Map<String, String> queryParams = getQueryParams(request);
	             
	            for (Map.Entry<String, String> entry : queryParams.entrySet()) 
	            {
	                String key = entry.getKey();
	                String value = entry.getValue();
	                // Each entry is appended in map iteration order, e.g. a=1 and b=2 can yield
	                // "&a=1&b=2". MODEL_NAME itself is also among the
	                // request parameters.
	                scopeParameters += "&" + entry.getKey() + "=" + entry.getValue();
	                BaseLogger.log("3", null, null, "Query parameter: " + key + " = " + value);
	            }
				E12DataModelComponent e12DataModelComponent = new E12DataModelComponent();
				String applName = null;
				BaseLogger.log("3", null, null, "calling API for getting applName==>"+(applName==null));
				BaseLogger.log("3", null, null, "calling API for getting applName scopeParameters==>"+scopeParameters);
				// Here the application name stays null, the mobile flag is false and the format is
				// fixed to JSON, unlike the flags in getDataModelsList.
				boolean isMobile= false;
				String dataModelName = dataModel;
				String  Format = "JSON";
				String responseFormat=Format;
				String dataModelToDownload="";
				BaseLogger.log("3", null, null, "calling prepareDataModelDetailsJSON for getting data models==>");
				String dataModelValue=e12DataModelComponent.prepareDataModelDetailsJSON(userInfo.getLoginCode(), userInfo.getProfileId(),applName,isMobile,userInfo,dataModelName,scopeParameters,responseFormat,dataModelToDownload);
				return dataModelValue;
			}
			else
			{
				return "Error:Unauthorized Access";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Error:"+e.getMessage();
		}
	}
	private Map<String, String> getQueryParams(HttpServletRequest request) 
	{
		Map<String, String[]> parameterMap = request.getParameterMap();
	    // getParameterMap keys are distinct parameter names, so toMap meets no duplicate keys;
	    // entry.getValue()[0] keeps the first value only.
	    return parameterMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue()[0]));
	    
	}

}
