/*
 * Exposes /DataService/getReportData over GET with query parameters and over POST with form
 * parameters, taking the same four inputs: APP_ID, COMPONENT_NAME, CRITERIA and TOKEN_ID. Each
 * method passes them, together with the servlet request, to a new
 * DataServiceUtility.handleRequest. The resulting string is returned as a 200 response, so the two
 * methods differ only in how the values arrive.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.webitm.utility.DataServiceUtility;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/DataService")
public class DataService {


	@GET
	@Path("/getReportData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getReportDataGET(@QueryParam("APP_ID") String appId,
			@QueryParam("COMPONENT_NAME") String componentName, @QueryParam("CRITERIA") String criteria,
			@QueryParam("TOKEN_ID") String tokenId, @Context HttpServletRequest request) throws BaseException, Exception {
		String response = "";
		DataServiceUtility dataServiceUtility = new DataServiceUtility();
		// Exceptions from handleRequest propagate to the JAX-RS runtime; they are not turned into
		// a response here.
		response = dataServiceUtility.handleRequest(tokenId, appId,componentName,criteria,request);
		return Response.status(200).entity(response).build();
	}


	@POST
	@Path("/getReportData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response sendReportDataPOST(@FormParam("APP_ID") String appId,
			@FormParam("COMPONENT_NAME") String componentName,
			@FormParam("CRITERIA") String criteria,
			@FormParam("TOKEN_ID") String tokenId,
			@Context HttpServletRequest request) throws BaseException, Exception {
		String response = "";
		DataServiceUtility dataServiceUtility = new DataServiceUtility();
		// The argument order matches the GET variant: token first, then app id, component name and
		// criteria.
		response = dataServiceUtility.handleRequest(tokenId, appId,componentName,criteria,request);
		return Response.status(200).entity(response).build();
	}

}
