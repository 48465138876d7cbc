/*
 * Exposes REST endpoints for external applications: login and logout, JWT update and exchange, and
 * listing, downloading and uploading files. Login, logout, token update, token exchange and both
 * file-write calls hand their parameters to ExtAuthAppServiceUtility and wrap the returned JSON or
 * string in a 200 response. The list, download and upload methods check the token themselves. They
 * look up the application by APP_ID, parse the JWT with its shared key, fill the shared userInfo
 * field from the token, and check the daily call limit before doing any work.
 */
package ibase.webService;

import ibase.bean.ExtAuthApplicationBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.CryptographyUtil;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DocumentHandlerWrapperEJB;
import ibase.webitm.utility.APIUtility;
import ibase.webitm.utility.ExtAuthAppServiceUtility;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/ExtAuthAppService")
public class ExtAuthAppService extends RestAPIService
{
	
	/**
	 * Filled from the JWT by the first accepted token-checked call that finds it null, then reused
	 * unchanged by later list, download and upload calls on the same instance, so its identity
	 * comes from that first token.
	 */
	protected UserInfoBean userInfo = null;
	CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
	APIUtility apiUtility = new APIUtility();
	
	/**
	 * Always answers 200 with whatever JSON the utility's Login builds, so a failed login must be
	 * read from the JSON body, not the status code.
	 */
	@GET
	@Path("/extauthapi")
	@Produces({ "application/json" })
	public Response authAPIService(@QueryParam("USER_CODE")String userCode, 
			@QueryParam("PASSWORD")String password,
			@QueryParam("IS_PWD_ENCRYPT")String isPwdEncrypt,
			@QueryParam("APP_ID")String appId,
			@QueryParam("IS_ADMIN") String isAdminUser,
			@Context HttpServletRequest request) throws BaseException, Exception 
	{
		
		ExtAuthAppServiceUtility e12extauthappserviceutility = new ExtAuthAppServiceUtility();
		JSONObject resultJson = e12extauthappserviceutility.Login(userCode, password, isPwdEncrypt, appId, isAdminUser, request);
		
		return Response.status(200).entity(resultJson.toString()).build();
	}
	
	
	/**
	 * Like login, any outcome of Logout comes back as a 200 with the utility's JSON.
	 */
	@GET
	@Path("/extlogout")
	@Produces({ "application/json" })
	public Response logoutAPIService(@QueryParam("JWT") String jwt,
			@QueryParam("APP_ID") String appId,
			@Context HttpServletRequest request) throws BaseException, Exception
	{
		
		ExtAuthAppServiceUtility e12extauthappserviceutility = new ExtAuthAppServiceUtility();
		JSONObject resultJson = e12extauthappserviceutility.Logout(jwt,appId,request);
		
		return Response.status(200).entity(resultJson.toString()).build();
	
	}
	
	/**
	 * Evaluated once, when the instance is built: it goes two levels up from the application
	 * context, then down into dump/forms. For example, /srv/app/ctx gives /srv/app, then /srv, so
	 * dirName is /srv/dump/forms (with the platform separator). A context path with fewer than two
	 * parents makes getParentFile or getParent yield null and construction fail.
	 */
	String dirName = new File(CommonConstants.APPLICATION_CONTEXT).getParentFile().getParent()
							+File.separator+"dump"+File.separator+"forms";
	
	/**
	 * Returns the names of plain files directly inside dirName as the ArrayList's toString text,
	 * e.g. "[a.pdf, b.pdf]". A missing or empty directory gives "[]" with status 200.
	 */
	@GET
	@Path("/getfileslist")
	@Produces({ "application/json" })
	public Response getFilesList(@Context HttpServletRequest request,@QueryParam("JWT") String jwt,
			@QueryParam("APP_ID") String appId) throws IOException, Exception
	{
		// The application record for APP_ID supplies the shared key used to verify the token's
		// signature.
		ExtAuthApplicationBean applicationBean = getCommonDBAccess().getExtAuthApplicationInfo(appId);
		
		// Only the strings "invalid" and "expired" (matched ignoring case) count as rejection. Any
		// other result from the parser lets the request through.
		String jwtResult = CryptographyUtil.parseBase64EncodedJWT(jwt, applicationBean.getSharedKey());
		BaseLogger.log("3", null, null, "dirName ="+this.dirName);
			
			if((!jwtResult.equalsIgnoreCase("invalid")) && (!jwtResult.equalsIgnoreCase("expired")))
			{
				
				if(userInfo == null)
				{
					userInfo = apiUtility.createUserInfoFromJWTToken(jwt);
				}
				
				// A true result means the limit is already reached. That case still answers 200
				// but with a plain-text message instead of the list.
				if(!apiUtility.checkDailyAPILimit(userInfo))
				{
				
				ArrayList<String> arrList = new ArrayList<String>();
				File fileSource = new File(this.dirName);
				if(fileSource.exists())
				{
					BaseLogger.log("3", null, null,"File Directory exist");
					File[] files = fileSource.listFiles();
					for (File f : files) 
					{
						// Subdirectories and other non-file entries are left out of the list.
						if (f.isFile())
						{
			              try {
			            	  arrList.add(f.getName());
			              } 
			              catch (Exception e) 
				          {
				                e.printStackTrace();
				          }
						}
					}
				}
				else
				{
					BaseLogger.log("3", null, null,"File Directory doesn't exist");
				} 
				
				return Response.status(200).entity(arrList.toString()).build();
				}
				return Response.status(200).entity("Daily API call limit exceeded").build();
			}
			else
				return Response.status(401).entity("Unauthorized User!").build();

	}
	
	
	/**
	 * Uses the same token, user and limit checks as getFilesList, with the two rejection strings
	 * tested in the opposite order, which does not change the outcome.
	 */
	@GET
	@Path("/downloadfile")
	@Produces({ "application/json" })
	public Response downnloadFile(@QueryParam("JWT") String jwt,
			@QueryParam("APP_ID") String appId,
			@QueryParam("FILENAME") String filename, 
			@Context HttpServletRequest req) throws BaseException, Exception
	{

		ExtAuthApplicationBean applicationBean = getCommonDBAccess().getExtAuthApplicationInfo(appId);

			String jwtResult = CryptographyUtil.parseBase64EncodedJWT(jwt, applicationBean.getSharedKey());
			
			if((!jwtResult.equalsIgnoreCase("expired")) && (!jwtResult.equalsIgnoreCase("invalid")))
			{
				
				if(userInfo == null)
				{
					userInfo = apiUtility.createUserInfoFromJWTToken(jwt);
				}
				
				if(!apiUtility.checkDailyAPILimit(userInfo))
				{
					// only the bare file name is used so the path stays inside dirName
			        String url = this.dirName + File.separator + (filename == null ? null : new File(filename).getName());
			        // The file's existence is not checked here before it is handed to the
			        // response.
			        File file = new File(url);
			        // The Content-Disposition header uses the stripped name, so the client saves
			        // the file under its bare name, e.g. "report.pdf" for a FILENAME of
			        // "x/report.pdf".
			        return Response.ok(file, "application/octet-stream")

			            .header("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"" ) //optional
	
			            .build();
				}
				return Response.status(200).entity("Daily API call limit exceeded").build();
			}
			else
				return Response.status(401).entity("Unauthorized User!").build();
			
    }
	
	
	/**
	 * Takes all three values from the URL path and does no JWT or limit check of its own. The
	 * utility's result string is returned unchanged with status 200.
	 */
	@GET
	@Path("/updateJWTtoken/{tokenId}/{appId}/{userCode}")
	@Produces({ "application/json" })
	public Response updateJWTtoken(@PathParam("tokenId")String tokenId,
								   @PathParam("appId")String appId,
								   @PathParam("userCode")String userCode
			) throws BaseException, Exception 
	{
		
		ExtAuthAppServiceUtility e12extauthappserviceutility = new ExtAuthAppServiceUtility();
		BaseLogger.log("3", null, null, "method::: updateJWTtoken variable::: tokenId"+tokenId);
		BaseLogger.log("3", null, null, "method::: updateJWTtoken variable::: appId" +appId);
		BaseLogger.log("3", null, null, "method::: updateJWTtoken variable::: userCode"+userCode);
		String result = e12extauthappserviceutility.updateJWTToken(tokenId,appId, userCode);
		
		return Response.status(200).entity(result).build();
	}
	
	/**
	 * Returns nothing on success, which JAX-RS sends as 204 No Content. Each failure path instead
	 * throws WebApplicationException carrying the response to send.
	 */
	@POST
	@Path("/uploadfiles")
	@Consumes("multipart/form-data")
	public void uploadFiles(@Context HttpServletRequest req, @QueryParam("JWT")String jwt,
			@QueryParam("APP_ID") String appId,
			@QueryParam("USERNAME") String username,
            @QueryParam("PASSWORD") String password
			) throws BaseException, Exception 
	{
		String status = "";
		String result = "";

		ExtAuthApplicationBean applicationBean = getCommonDBAccess().getExtAuthApplicationInfo(appId);
		
		String jwtResult = CryptographyUtil.parseBase64EncodedJWT(jwt, applicationBean.getSharedKey());
		
		if((!jwtResult.equalsIgnoreCase("expired")) && (!jwtResult.equalsIgnoreCase("invalid")))
		{
			
			if(userInfo == null)
			{
				userInfo = apiUtility.createUserInfoFromJWTToken(jwt);
			}
			
			if(!apiUtility.checkDailyAPILimit(userInfo))
			{
				BaseLogger.log("3", null, null,"Valid Token");
				 // Name and type come from custom request headers, not from multipart parts. The
				 // whole request body is taken as the document content.
				 String filename = req.getHeader("x-file-name");
				 String fileType = req.getHeader("x-file-type");
				
					BaseLogger.log("3", null, null,"name =" + filename + "\n type =" + fileType);
					InputStream inputstream = req.getInputStream();
					OutputStream outputstream = new ByteArrayOutputStream();
	
					// Copies the body in 1024-byte chunks until read returns -1. The full upload
					// is held in memory before it is stored.
					byte buffer[] = new byte[1024];
					int readed = -1;
					while ((readed = inputstream.read(buffer)) != -1)
						outputstream.write(buffer, 0, readed);
	
					byte[] barray = ((ByteArrayOutputStream) outputstream).toByteArray();
	
					StringBuffer retXMLStringBuff = null;
					DocumentHandlerWrapperEJB docHandlerWrapperEJB = new DocumentHandlerWrapperEJB();
					CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
					// the document is stored as the token's user
					username = userInfo.getLoginCode();
					// Basic user details for the token's login code are passed to addDocument as
					// the document owner.
					UserInfoBean userInfoBean = commonDBAccessEJB.getBasicUserInfo(username);
	
					String doc_name = filename;
					String doc_passwd = password;
					String docLinkOptn = "DOC_CONTENT";
					// If the x-file-type header is absent the document is stored as PDF. Otherwise
					// the header value is used as given for both doc_type and document_type.
					String docType = "PDF";// by default docType PDF has to be send.
					if (fileType != null) {
						docType = fileType;
					}
	
					// An empty array is sent as the preview image, so no preview is stored.
					byte[] previewImage = new byte[0];
				// prepares the input parameters xml for addDocument method.
	
					retXMLStringBuff = new StringBuffer();
					// Builds the parameter XML that addDocument expects. Each value is wrapped in
					// CDATA, so characters such as < or & in names and passwords need no escaping.
					retXMLStringBuff.append("<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\"?>");
					retXMLStringBuff.append("<DocumentRoot>");
					retXMLStringBuff.append("<description>Datawindow Root</description>");
					retXMLStringBuff.append("<group0>");
					retXMLStringBuff.append("<description>Group0 description</description>");
					retXMLStringBuff.append("<Header0>");
					retXMLStringBuff.append("<description>Header0 members</description>");
					retXMLStringBuff.append("<header>");
					retXMLStringBuff.append("<username><![CDATA[" + username + "]]></username>");
					retXMLStringBuff.append("<doc_password><![CDATA[" + doc_passwd + "]]></doc_password>");
					retXMLStringBuff.append("<doc_name><![CDATA[" + doc_name + "]]></doc_name>");
					retXMLStringBuff.append("<doc_link_optn><![CDATA[" + docLinkOptn + "]]></doc_link_optn>");
					retXMLStringBuff.append("<created_by><![CDATA[" + username + "]]></created_by>");
					retXMLStringBuff.append("<doc_type><![CDATA[" + docType + "]]></doc_type>");
					retXMLStringBuff.append("<document_type><![CDATA[" + docType + "]]></document_type>");
					retXMLStringBuff.append("</header>");
					retXMLStringBuff.append("</Header0>");
					retXMLStringBuff.append("</group0>");
					retXMLStringBuff.append("</DocumentRoot>");
		 
					// Stores the buffered bytes and the empty preview under the XML's metadata for
					// userInfoBean. Any exception it throws propagates out of the endpoint.
					docHandlerWrapperEJB.addDocument(retXMLStringBuff.toString(), barray, previewImage, userInfoBean); 
			}
			else
			{
				// These locals only feed the thrown response. Over-limit uploads are answered with
				// status 200 and the message text.
				status ="Reject";
				result ="Daily API call limit exceeded";
				throw new WebApplicationException(Response.status(200).entity(result).build());
			}
		} 
		else
		{
			BaseLogger.log("3", null, null, "Invalid token");
			// Raised when the token parses as invalid or expired. JAX-RS turns it into the 401
			// response it carries.
			throw new WebApplicationException(Response.status(401).entity("Unauthorized User!").build());
		}
	}
	
	/**
	 * Reads all inputs from form fields, not the query string. Token checks and the write are left
	 * to the utility, and its JSON is always returned with 200.
	 */
	@POST
	@Path("/fileWrite")
	@Produces({ "application/json" })
	public Response fileWrite(@FormParam("fileData") String fileData,
			@FormParam("fileDetails") String fileDetails,
			@FormParam("JWT") String jwt, 
			@FormParam("APP_ID") String appId,
			@Context HttpServletRequest request
			) throws ITMException 
	{
		
		ExtAuthAppServiceUtility e12extauthappserviceutility = new ExtAuthAppServiceUtility();
		JSONObject resultJson = e12extauthappserviceutility.fileWrite(fileData, fileDetails, jwt, appId, request);
		
		return Response.status(200).entity(resultJson.toString()).build();
	}
	
	
	/**
	 * The whole servlet request is passed to the utility, which reads its own parameters or body
	 * from it.
	 */
	@POST
	@Path("/writeFileObject")
	@Produces({ "application/json" })
	public Response writeFileObject(@Context HttpServletRequest request)throws ITMException
	{
		
		ExtAuthAppServiceUtility e12extauthappserviceutility = new ExtAuthAppServiceUtility();
		JSONObject resultJson = e12extauthappserviceutility.writeFileObject(request);
		
		return Response.status(200).entity(resultJson.toString()).build();
	}
	
	 @POST
	 @Path("/tokenExchange")
	 public Response getShortLivedJWTToken(@FormParam("JWT") String jwtToken,
			 			@FormParam("APP_ID") String appId,
			 			@Context HttpServletRequest request
			 			)  throws ITMException {
		 					 
		 				ExtAuthAppServiceUtility e12extauthappserviceutility = new ExtAuthAppServiceUtility();
						JSONObject resultJson = e12extauthappserviceutility.tokenExchange(jwtToken, appId, request);
		 				
		 				return Response.status(200).entity(resultJson.toString()).build();
	 }
	
}
