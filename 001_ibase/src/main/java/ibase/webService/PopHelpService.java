package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.PopHelpServiceUtility;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A REST service for fetching pop help data.
 */
@Path("/PopHelpService")
public class PopHelpService extends RestAPIService {

	public PopHelpService() {
	}

	/**
	 * getPophelpData is a GET type request REST method.
	 * The token id header needs to be provided to invoke this service.
	 * @param fieldname
	 * @param modname
	 * @param tokenIDfromHeader
	 * @throws BaseException, Exception
	 * @return pop help data 
	 */
	@GET
	@Path("/getPophelpData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPophelpData(@QueryParam("FIELD_NAME") String fieldname, @QueryParam("MOD_NAME") String modname, @HeaderParam("TOKEN_ID") String tokenIDfromHeader)
	throws BaseException, Exception 
	{		
		BaseLogger.log("3",null, null,"getUserTasks Service Called::");
		// A new utility per request, so no state is shared between calls.
		PopHelpServiceUtility popHelpServiceUtility=new PopHelpServiceUtility();
		// Missing query parameters or a missing TOKEN_ID header arrive as null and are passed on
		// unchanged.
		String response = popHelpServiceUtility.getPophelpData(fieldname,modname,tokenIDfromHeader);
		BaseLogger.log("3",null, null," getPophelpData  response :"+ response);
		// Always 200 here, whatever the string holds; only an exception thrown by the utility
		// yields a different status.
		return Response.status(200).entity(response).build();
	}
}
