/*
 * Takes a form-encoded parameters string, splits it into key/value pairs and passes five of the
 * values to IntentServiceUtility.uploadDocument. The session's USER_INFO bean is read only to tag
 * log entries. The utility's text is returned wrapped in an XML trace element with status 200.
 */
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
public class IntentService {
	@POST
	@Path("/uploadDocument")
	@Produces(MediaType.APPLICATION_JSON)
	public Response uploadDocument(@FormParam("parameters") String parameters,@Context HttpServletRequest request) {
		// The raw parameters carry the session token, so they are not logged
		BaseLogger.log("3", null, null,"uploadDocument Service Called");
		// getSession() creates a session if the request has none, so userInfo may be null here; it
		// is only passed to the logger.
		UserInfoBean userInfo = (UserInfoBean)(request.getSession().getAttribute("USER_INFO"));
		
		//Extracting parameters values from the parameter array string
		String docFileName = "";
		String tokenID = "";
		String refID = "";
		String objName = "";
		String docType = "";
		if (parameters != null) {
			// Keys are split before decoding, so only raw & and = act as delimiters. A pair that
			// does not split into exactly two parts, such as flag, key= or a=b=c, is dropped, and
			// a repeated key keeps its last value.
			String[] keyValuePairs = parameters.split("&");
			Map<String, String> keyValueMap = new HashMap<>();
			
			for (String pair : keyValuePairs) {
				String[] keyValue = pair.split("=");
				if (keyValue.length == 2) {
					String key = keyValue[0];
					String value = keyValue[1];
					// If decoding fails, the value is stored as an empty string rather than
					// skipped.
					String decodedValue = "";
					try {
						decodedValue = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					keyValueMap.put(key, decodedValue);
				}
			}
			
			// A key missing from the map gives null here, replacing the empty-string default. The
			// empty defaults reach the utility only when parameters itself is null.
			docFileName = keyValueMap.get("DOC_FILE_NAME");
			tokenID = keyValueMap.get("TOKEN_ID");
			refID = keyValueMap.get("REF_ID");
			objName = keyValueMap.get("OBJ_NAME");
			docType = keyValueMap.get("DOC_TYPE");				
			BaseLogger.log("3", userInfo, null,"uploadDocument Service Called docFileName :[" + docFileName + "]");
			BaseLogger.log("3", userInfo, null,"uploadDocument Service Called tokenId present :[" + (tokenID != null && !tokenID.isEmpty()) + "]");
			BaseLogger.log("3", userInfo, null,"uploadDocument Service Called refID :[" + refID + "]");
			BaseLogger.log("3", userInfo, null,"uploadDocument Service Called objName :[" + objName + "]");
			BaseLogger.log("3", userInfo, null,"uploadDocument Service Called docType :[" + docType + "]");
		}
		IntentServiceUtility intentServiceUtility = new IntentServiceUtility();
		String retStr = intentServiceUtility.uploadDocument(docFileName,request,tokenID,refID,objName,docType);
		// The utility's result is wrapped as CDATA inside root/trace.
		// It is not escaped, and it goes out as XML even though the method declares a JSON response type.
		String response = "<root><trace><![CDATA[" + retStr + "]]></trace></root>";
		BaseLogger.log("3", userInfo, null,"uploadDocument Service Called response :[" + response + "]");
		return Response.status(200).entity(response).build();
	}
}
