/*
 * Handles a form POST with searchInput and searchType by forwarding them to an external
 * data-extractor service and shaping its reply. The service URL comes from the DATA_EXTRACTOR
 * entry of CommonConstants.EXTRACTION_PYTHON_SERVICES plus an API path looked up for the session
 * user. A JSON config with API keys, the query and the user's enterprise is posted as a jsonData=
 * body. The JSON array that comes back goes to DocumentHandlerWrapperEJB.getDocTypeList, whose
 * result becomes the response; any exception yields its wrapped message instead, and the status is
 * 200 in both cases.
 */
package ibase.webService;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DocumentHandlerWrapperEJB;
import ibase.webitm.utility.APIUtility;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@Path("/DocumentSearchService")
public class DocumentSearchService {
	/**
	 * Overwritten with the session user at the start of each documentSearch call and read by every
	 * later step of that call.
	 */
	private UserInfoBean userInfo = null;


	@POST
	@Path("/documentSearch")
	@Produces("application/json")
	public Response documentSearch(@FormParam("searchInput") String searchInput, @FormParam("searchType") String searchType, @Context HttpServletRequest request) throws Exception
	{
		String result = "";
		try
		{
			BaseLogger.log("3",null, null, "Prin documentSearch calling searchInput:::::::::" + searchInput);		
			BaseLogger.log("3",null, null, "Print line no 42 documentSearch calling searchType:::::::::" + searchType);

			
			        String dataExtractorServiceURL = "";
			        APIUtility apiUtility = new APIUtility();
			        this.userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			        Map<String, Map<String, String>> pythonServicesMap =CommonConstants.EXTRACTION_PYTHON_SERVICES;
			        String serverUrl="";
			        // When the services map is null, dataExtractorServiceURL stays empty, and the
			        // request below is still made with it.
			        if (pythonServicesMap != null) 
			        {
			        	Map<String, String> proteusSenseServiceDetails= pythonServicesMap.get("DATA_EXTRACTOR");
			        	String protocol = proteusSenseServiceDetails.get("PROTOCOL");
				        String host = proteusSenseServiceDetails.get("HOST");
				        String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
				        String path = apiUtility.getAPIUrl(userInfo, "VectorLookup");
				        
				        // serverUrl gets the URL of the second API entry only when the lookup path
				        // contains that entry's name; otherwise server_url is sent as an empty
				        // string.
				        if (path.contains("WeaviateVector")) {
				            serverUrl = apiUtility.getAPIUrl(userInfo, "WeaviateVector");
				        }
				        dataExtractorServiceURL=String.format("%s://%s%s/%s", protocol,host,port,path);
						BaseLogger.log("3",null, null, "print dataExtractorServiceURL:::::," +dataExtractorServiceURL);

			        }
				        JSONObject configData = new JSONObject();

				        // Only the first element of each key list is sent; an empty list makes
				        // get(0) throw, which ends in the catch block.
				        ArrayList<String> openaiParams = apiUtility.getAPIKey(userInfo, "OpenAI");
				        ArrayList<String> pineConeParams = apiUtility.getAPIKey(userInfo, "PineCone");

				        
				        JSONArray searchData = new JSONArray();
				        searchData.put(searchInput);

				        
				        // The index name is fixed to "document", and queryList is a one-element
				        // array holding the raw search input.
				        configData.put("index_name", "document");
				        configData.put("openAI_apiKey", openaiParams.get(0));
				        configData.put("pineCone_apiKey", pineConeParams.get(0));
				        configData.put("queryList", searchData);
				        configData.put("enterprise", userInfo.getEnterprise());
						configData.put("server_url",serverUrl );
						configData.put("lookup_type",searchType );

				        		        
				        
	        String pineConeConfig = configData.toString();
			
	    	InputStream postDataInputStream = null;
	    	StringBuffer queryParam = new StringBuffer();
			// The JSON text follows jsonData= unchanged and is then sent as UTF-8 bytes.
			queryParam.append("jsonData=").append(pineConeConfig);
	    	
	    	String querystr = queryParam.toString(); 		
		
			if (querystr != null)
			{
				postDataInputStream = new ByteArrayInputStream(querystr.getBytes(StandardCharsets.UTF_8));
				BaseLogger.log("3", null, null,"print datainputstream::::" + postDataInputStream);
			}
						
	        byte[] responseData = E12GenericUtility.makeRequest(dataExtractorServiceURL, postDataInputStream, 0, null,"application/json");

	    	// The reply bytes are decoded with the platform default charset and must parse as a
	    	// JSON array; otherwise a JSONException goes to the catch.
	    	result = new String(responseData);	    	
	        JSONArray resultData = new JSONArray(result);
	        
	       DocumentHandlerWrapperEJB documentHandlerWrapperEJB = new DocumentHandlerWrapperEJB();
	       
	       // The search type is passed again here, so the result is built from both the
	       // extractor's hits and the lookup type.
	       JSONArray docTypeList =  documentHandlerWrapperEJB.getDocTypeList(resultData,searchType,userInfo);
	       
	       result =  docTypeList.toString();
			
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null, null, "print exception in documentSerch:..");
			// Only the wrapped exception's message is returned, with the same 200 status as a
			// successful search.
			ITMException itmException = new ITMException(e);
			result = itmException.getMessage();
		}
		return Response.status(200).entity(result).build();
	}
	
}
