package ibase.webService;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.IntentServiceUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/IntentService")
public class IntentService
{
	@POST
	@Path("/uploadDocument")
	@Produces(MediaType.APPLICATION_JSON)
	public Response uploadDocument(@FormParam("parameters") String parameters,@Context HttpServletRequest request) 
	{
		BaseLogger.log("3", null, null, "uploadDocument Service Called parameters[" + parameters+"]");
		UserInfoBean userInfo = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
		String docFileName = "";
		String tokenID = "";
		String refID = "";
		String objName = "";
		String docType = "";
		if (parameters != null) 
		{
			// The parameters string is parsed by hand as a query string: pairs split on "&", key
			// and value split on "=".
			String[] keyValuePairs = parameters.split("&");
			Map<String, String> keyValueMap = new HashMap<String, String>();
			for (String pair : keyValuePairs)
			{
				String[] keyValue = pair.split("=");
				// A pair with no "=", with an empty value, or with a further "=" inside the value
				// is dropped, so its key reads back as null below.
				if (keyValue.length == 2)
				{
					String key = keyValue[0];
					String value = keyValue[1];
					String decodedValue = "";
					try
					{
						// Only the value is URL-decoded; keys are matched exactly as sent.
						decodedValue = URLDecoder.decode(value, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					keyValueMap.put(key, decodedValue);
				}
			}
			// Keys that are absent leave these fields null, while a null parameters string leaves
			// them as empty strings.
			docFileName = keyValueMap.get("DOC_FILE_NAME");
			tokenID = keyValueMap.get("TOKEN_ID");
			refID = keyValueMap.get("REF_ID");
			objName = keyValueMap.get("OBJ_NAME");
			docType = keyValueMap.get("DOC_TYPE");
			BaseLogger.log("3", userInfo, null, "uploadDocument Service Called docFileName :[" + docFileName+"]");
			BaseLogger.log("3", userInfo, null, "uploadDocument Service Called tokenId :[" + tokenID+"]");
			BaseLogger.log("3", userInfo, null, "uploadDocument Service Called refID :[" + refID+"]");
			BaseLogger.log("3", userInfo, null, "uploadDocument Service Called objName :[" + objName+"]");
			BaseLogger.log("3", userInfo, null, "uploadDocument Service Called docType :[" + docType+"]");
		}
		IntentServiceUtility intentServiceUtility = new IntentServiceUtility();
		String retStr = intentServiceUtility.uploadDocument(docFileName,request,tokenID,refID,objName,docType);
		// The utility's result is wrapped unescaped in an XML CDATA section, even though the
		// method declares a JSON response type.
		String response = "<root><trace><![CDATA[" + retStr+ "]]></trace></root>";
		BaseLogger.log("3", userInfo, null, "uploadDocument Service Called response :[" + response+"]");
		return Response.status(200).entity(response).build();
	}
}
