/*
 * Exposes one GET endpoint that forwards the object name, reference id, series and the TOKEN_ID
 * header to DocumentViewerServiceUtility, then returns the resulting JSON object as a string with
 * status 200.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.DocumentViewerServiceUtility;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/DocumentViewerService")
public class DocumentViewerService extends RestAPIService{
	
	@GET
	@Path("/getPreviewImage")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPreviewImage(@QueryParam("OBJ_NAME") String objName,
									@QueryParam("REF_ID") String refId,
									@QueryParam("REF_SER") String refSer,
									@HeaderParam("TOKEN_ID") String tokenIDfromHeader) throws BaseException, Exception
	{
		BaseLogger.log("3", null, null,"getPreviewImage Service Called");
		JSONObject jsonObjectResult = new JSONObject();
		DocumentViewerServiceUtility documentViewerServiceUtility = new DocumentViewerServiceUtility();
		// The utility's result replaces the empty object built above. The token goes third and
		// REF_SER fourth, matching the utility's argument order rather than this method's.
		jsonObjectResult  = documentViewerServiceUtility.getPreviewImage(objName,refId,tokenIDfromHeader,refSer);
		BaseLogger.log("3", null, null,"getPreviewImage response value  ::" +jsonObjectResult);
		return Response.status(200).entity(jsonObjectResult.toString()).build();
	}

}
