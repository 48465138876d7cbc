/*
 * Exposes a JAX-RS resource, mounted at the root path, for a user's document library: listing
 * documents, fetching one document, changing its pinned flag, access dates and active state,
 * looking up linked transactions and objects, saving document-to-transaction links and managing
 * shared access. Most handlers first resolve the caller through getUserInfo, which rebuilds a
 * UserInfoBean from the USER_INFO session attribute. They then pass its login code and transaction
 * database to the single ContentLibraryDao held by the instance. Each handler that returns
 * normally builds its reply with HTTP status 200, so clients must read the result or status field
 * to tell success from failure. Three POST endpoints read their raw body through
 * readStreamAsString and parse it as a JSON object.
 */
package ibase.webService;

import ibase.hibernate.bean.DocTransLink;
import ibase.hibernate.bean.UserDocContent;
import ibase.hibernate.dao.ContentLibraryDao;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
*
* ContentLibraryService class
* Methods :
* getContents(String) get UserDocContents 
* getResponseMessage(String,String) Used for returning responses
*
*
* */
@Path("/")
public class ContentLibraryService {

	/**
	 * Injected by the JAX-RS runtime for the current request, and getUserInfo reads the session
	 * from it. Handlers that declare their own request parameter shadow this field, but they still
	 * call getUserInfo, which uses this one.
	 */
	@Context
	HttpServletRequest request;	
	/**
	 * One DAO per resource instance, created on construction. Every data access in this class goes
	 * through it.
	 */
	private ContentLibraryDao conLibraryDAO = new ContentLibraryDao();
	
	/**
	 * Builds the caller's document list. If the client sends USER_INFO and a session user exists,
	 * the client's login code and trans DB must both equal the session's, or access is denied. If
	 * either is missing, the session user alone decides, so no session means denial. Only those
	 * two fields are read afterwards, so a USER_INFO that passes the check yields the same query
	 * as the session.
	 */
	@GET
	@Path("/UserDocContents")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getContents(@QueryParam("USER_INFO") String	userInfoStr) {

		BaseLogger.log("3",null,null,"Inside getContents of ContentLibraryService");
		JSONObject respJsonObject = new JSONObject();
		// The DEFAULT value is overwritten before any use whenever a user is found.
		String tranDB="DEFAULT";
		try {
			UserInfoBean userInfo = null;
			UserInfoBean sessionUserInfo = getUserInfo();
			if(userInfoStr != null && sessionUserInfo != null)
			{
				BaseLogger.log("3",null,null,"userInfoStr :: "+userInfoStr);
				// Parsing can throw BaseException, which the catch below only prints, so the reply
				// is then an empty JSON object.
				userInfo = new UserInfoBean(userInfoStr);
				// Objects.equals treats two nulls as equal, so a login code missing on both sides
				// still passes this check.
				if(!Objects.equals(userInfo.getLoginCode(), sessionUserInfo.getLoginCode()) || !Objects.equals(userInfo.getTransDB(), sessionUserInfo.getTransDB()))
					userInfo = null;
			}
			else
			{
				userInfo = sessionUserInfo;
			}
			if (userInfo != null) {

				String loginCode = userInfo.getLoginCode();
				tranDB = userInfo.getTransDB();
				// The list query runs first, and its doc IDs then drive the second, detail query.
				List<UserDocContent> contentList = conLibraryDAO.getUserDocContent(loginCode, tranDB);
				BaseLogger.log("3",null,null,"contentList :: "+contentList);
				if (contentList != null && !contentList.isEmpty())
				{
					// The map is keyed by doc ID for the detail lookup, while the list keeps the
					// query order. A repeated doc ID keeps only its last entry in the map but
					// appears twice in the list.
					Map<String, UserDocContent> userDocContentMap = new HashMap<String, UserDocContent>();
					ArrayList<String> docIdList = new ArrayList<String>();
					for (UserDocContent userDocContent : contentList) {
						userDocContentMap.put(userDocContent.getDocId(), userDocContent);
						docIdList.add(userDocContent.getDocId());
					}
					JSONObject jsonObject = conLibraryDAO.getUserDocContentsDetails(userDocContentMap, docIdList, tranDB);
					// Only the userDocContents array of the DAO result is copied into the reply;
					// any other keys it returns are dropped.
					respJsonObject.put("userDocContents", jsonObject.optJSONArray("userDocContents"));
					respJsonObject.put("result", getResponseMessage("Data Loaded Successfully ! ", "Success"));
					respJsonObject.put("refSerList", conLibraryDAO.getReferences());
				} else {
					// An empty or null list is still reported with status Success, and the list
					// itself is placed under userDocContents.
					respJsonObject.put("result", getResponseMessage("No Data Found ! ", "Success"));
					respJsonObject.put("userDocContents", contentList);
				}

			} else
				respJsonObject.put("result", getResponseMessage("Unauthorised Access Denied ! ", "Failure"));
		} 
		catch (JSONException e) 
		{
			// A failure here is only printed. The reply keeps whatever fields were set before the
			// exception and is still sent as 200.
			e.printStackTrace();
		} catch (BaseException e) {
			
			e.printStackTrace();
		}

		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	
	/**
	 * Form-encoded POST twin of getContents with the same checks and reply shape. The two bodies
	 * are identical, so a change to one must be repeated in the other to keep them matching.
	 */
	@POST
	@Path("/UserDocContents")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes("application/x-www-form-urlencoded")	
	public Response getContentsPost(@FormParam("USER_INFO")	String	userInfoStr) {

		BaseLogger.log("3",null,null,"Inside getContentsPost of ContentLibraryService");
		JSONObject respJsonObject = new JSONObject();
		String tranDB="DEFAULT";
		try {
			UserInfoBean userInfo = null;
			UserInfoBean sessionUserInfo = getUserInfo();
			if(userInfoStr != null && sessionUserInfo != null)
			{
				BaseLogger.log("3",null,null,"userInfoStr :: "+userInfoStr);
				userInfo = new UserInfoBean(userInfoStr);
				if(!Objects.equals(userInfo.getLoginCode(), sessionUserInfo.getLoginCode()) || !Objects.equals(userInfo.getTransDB(), sessionUserInfo.getTransDB()))
					userInfo = null;
			}
			else
			{
				userInfo = sessionUserInfo;
			}
			if (userInfo != null) {

				String loginCode = userInfo.getLoginCode();
				tranDB = userInfo.getTransDB();
				List<UserDocContent> contentList = conLibraryDAO.getUserDocContent(loginCode, tranDB);
				BaseLogger.log("3",null,null,"contentList :: "+contentList);
				if (contentList != null && !contentList.isEmpty())
				{
					Map<String, UserDocContent> userDocContentMap = new HashMap<String, UserDocContent>();
					ArrayList<String> docIdList = new ArrayList<String>();
					for (UserDocContent userDocContent : contentList) {
						userDocContentMap.put(userDocContent.getDocId(), userDocContent);
						docIdList.add(userDocContent.getDocId());
					}
					JSONObject jsonObject = conLibraryDAO.getUserDocContentsDetails(userDocContentMap, docIdList, tranDB);
					respJsonObject.put("userDocContents", jsonObject.optJSONArray("userDocContents"));
					respJsonObject.put("result", getResponseMessage("Data Loaded Successfully ! ", "Success"));
					respJsonObject.put("refSerList", conLibraryDAO.getReferences());
				} else {
					respJsonObject.put("result", getResponseMessage("No Data Found ! ", "Success"));
					respJsonObject.put("userDocContents", contentList);
				}

			} else
				respJsonObject.put("result", getResponseMessage("Unauthorised Access Denied ! ", "Failure"));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (BaseException e) {
			
			e.printStackTrace();
		}

		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	

	@POST
	@Path("/UserDocContents/{DOC_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateContent(@PathParam("DOC_ID")String DOC_ID , String userDocData ) throws JSONException 
	{
		// A body that is not a JSON object makes this constructor throw JSONException, which
		// leaves the method instead of producing the usual 200 reply.
		JSONObject data = new JSONObject(userDocData);
		BaseLogger.log("2",null,null, "Inside updateUserDocContents/n"+data);
		return Response.status(200).entity(getResponseMessage("Updated doc item succesfully Successfully", "Success").toString()).build();
	}
	
	/**
	 * Asks the DAO to deactivate the document for the session user and echoes the returned bean as
	 * JSON, built from its getters by the org.json bean constructor. Without a session nothing is
	 * called and the reply is an empty object. Any exception sets result to failure.
	 */
	@DELETE
	@Path("/UserDocContents/{DOC_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deactivateDocContent(@PathParam("DOC_ID")String docId) throws JSONException
	{
		BaseLogger.log("2",null,null, "Inside deleteContent for docId="+docId);
		UserInfoBean userInfo = getUserInfo();
		JSONObject respJsonObject=new JSONObject();
		try
		{
			if (userInfo != null) {
				String tranDB = userInfo.getTransDB();
				String loginCode = userInfo.getLoginCode();

				UserDocContent docContent = conLibraryDAO.deactivateDocContent(docId, loginCode, tranDB);
				JSONObject docContentObj = new JSONObject(docContent);
				BaseLogger.log("3",null,null,"docContentObj ::"+docContentObj);
				respJsonObject.put("result","success");
				respJsonObject.put("docContent",docContentObj);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			respJsonObject.put("result","failure");
		} 
		BaseLogger.log("2",null,null, "Final respJsonObject ::"+respJsonObject);
				
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	
	/**
	 * Builds the message/status pair that several handlers use as their result object. The keys
	 * are literals, so put cannot fail on a null key here; the catch exists because JSONException
	 * is checked.
	 */
	private JSONObject getResponseMessage(String successResponse,String status) {
		JSONObject respMessage= new JSONObject();
		try {
			respMessage.put("message",successResponse);
			respMessage.put("status",status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return respMessage;
	}
	
	/**
	 * Returns the caller's identity rebuilt from the string form of the USER_INFO session
	 * attribute. It returns null when the attribute is absent or cannot be parsed.
	 * request.getSession() creates a session if none exists, so a new client gets a null result
	 * rather than an exception.
	 */
	private UserInfoBean getUserInfo()
	{
		UserInfoBean userInfo=null;
		HttpSession session=request.getSession();
		Object userObj=session.getAttribute("USER_INFO");
		BaseLogger.log("2", null, null, " ContentLibraryService getUserInfo  userObj >>["+userObj+"]");
		if(userObj!=null)
		{
			try {
				userInfo=new UserInfoBean(userObj.toString());
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
		
	}

	/**
	 * Passes the raw body string, unparsed, to the DAO together with the session user's login code
	 * and trans DB. The reply is the same Success message whether the session was missing, the
	 * update ran or it threw.
	 */
	@POST
	@Path("/UserDocContents/updateStatus/{DOC_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updatePinned(@PathParam("DOC_ID")String docId, String data ) throws JSONException 
	{
		BaseLogger.log("2",null,null, "Inside updateStatus Method /n["+data+"]["+docId+"]");
		UserInfoBean userInfo = getUserInfo();
		try
		{
			if(userInfo!=null)
			{
				String loginCode = userInfo.getLoginCode();
				String tranDB = userInfo.getTransDB();
				conLibraryDAO.updatePinned(docId,data,loginCode,tranDB);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		return Response.status(200).entity(getResponseMessage("Updated doc item succesfully Successfully", "Success").toString()).build();
	}

	
	/**
	 * Stamps both access dates of the document with the current time. The user access date is
	 * passed the doc ID, login code and trans DB, while the general access date gets only the doc
	 * ID and trans DB. The calls run in order, so an exception in the first skips the second, and
	 * the reply is a fixed Success message either way.
	 */
	@POST
	@Path("/UserDocContents/updateDates/{DOC_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateDates(@PathParam("DOC_ID")String docId ) throws JSONException,ParseException 
	{
		BaseLogger.log("2",null,null, "Inside updateDate Method /n["+docId+"]");
         // Two separate Date objects are taken in sequence, so they can differ by a few
         // milliseconds.
         Date newUsrAccDate = new Date();
         Date newGenAccDate = new Date();
         BaseLogger.log("2",null,null, " newUsrAccDate ::newGenAccDate /n["+newUsrAccDate+"]["+newGenAccDate+"]");
         UserInfoBean userInfo = getUserInfo();
 		try
 		{
 			if(userInfo!=null)
 			{
 				String tranDB  = userInfo.getTransDB();
 				String loginCode = userInfo.getLoginCode();
 				conLibraryDAO.updateUserAccDate(newUsrAccDate,docId,loginCode,tranDB);
 				conLibraryDAO.updatGenAccDate(newGenAccDate,docId,tranDB);
 			}
 		}
 		catch (Exception e) 
 		{
 			e.printStackTrace();
 		} 
		
		return Response.status(200).entity(getResponseMessage("Updated doc item succesfully Successfully", "Success").toString()).build();
	}
	/**
	 * Loads one document for the session user and runs it through the same detail lookup as the
	 * list endpoint. It returns the first element of the resulting userDocContents array on its
	 * own. Without a session or a matching document, the reply is an empty JSON object.
	 */
	@GET
	@Path("/DocContent/{DOC_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getDocContent(@PathParam("DOC_ID")String DOC_ID) throws JSONException
	{
		UserDocContent docContent = null;
		// The list is filled before the session check because the detail lookup takes the IDs as a
		// list, even for a single document.
		ArrayList<String> docIdList= new ArrayList<String>();
		JSONObject contentData = null;
		docIdList.add(DOC_ID);
		UserInfoBean userInfo = getUserInfo();
		if(userInfo!=null)
		{
			String loginCode = userInfo.getLoginCode();
			String tranDB = userInfo.getTransDB();
			docContent = conLibraryDAO.getUserDocContent(loginCode,DOC_ID,tranDB);
			if(docContent != null)
			{
				Map<String,UserDocContent> userDocContentMap = new HashMap<String,UserDocContent>();
				userDocContentMap.put(docContent.getDocId(),docContent);
				JSONObject jsonObject = conLibraryDAO.getUserDocContentsDetails(userDocContentMap,docIdList,tranDB);
				// The cast assumes the first element is a JSONObject. If the array is empty, get
				// throws JSONException, and that exception propagates out of the method.
				contentData = (JSONObject) jsonObject.optJSONArray("userDocContents").get(0);
			}
		}
	
		return Response.status(200).entity(contentData != null ? contentData.toString() : new JSONObject().toString()).build();
	}
	
	/**
	 * Returns the objects the DAO associates with the given document type and ID in the session
	 * user's trans DB. When there is no session, it returns result failure instead.
	 */
	@GET
	@Path("/AssocObjDetails/{DOC_TYPE}/{DOC_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAssocObjDetails(@PathParam("DOC_TYPE") String docType,@PathParam("DOC_ID") String docId) throws JSONException {
		JSONObject respJsonObject=new JSONObject();
		List<JSONObject> assocObjList=null;
		String tranDB="DEFAULT";
		UserInfoBean userInfo = getUserInfo();
		if(userInfo!=null)
		{
			tranDB=userInfo.getTransDB();
			assocObjList=conLibraryDAO.getAssociateData(docType, docId,tranDB);
			BaseLogger.log("3",null,null,"Final assocObjList ::: "+assocObjList);
			respJsonObject.put("result","success");
			respJsonObject.put("assocObjList",assocObjList);
		}
		else
		{
			respJsonObject.put("result","failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	
	/**
	 * Forwards all six path segments plus the session trans DB to the DAO to list transactions
	 * linked to a document. The DAO takes doc ID before doc type, the reverse of the URL order.
	 */
	@GET
	@Path("/AssocTransList/{DOC_TYPE}/{DOC_ID}/{REF_SER}/{OBJ_NAME}/{TABLE_NAME}/{TRAN_ID_COL}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAssocTransDetails(@PathParam("DOC_TYPE") String docType,@PathParam("DOC_ID") String docId,@PathParam("REF_SER") String refSer,@PathParam("OBJ_NAME") String objName ,@PathParam("TABLE_NAME") String tableName,@PathParam("TRAN_ID_COL") String tranIDCol) throws JSONException 
	{
		JSONObject respJsonObject = new JSONObject();
		JSONObject assocTransList = null;
		BaseLogger.log("2",null,null,"docId : "+docId+", docType : "+docType+", refSer : "+refSer+", objName :"+objName+", tranIDCol : "+tranIDCol);
		UserInfoBean userInfo = getUserInfo();
		String tranDB = "DEFAULT";
		if (userInfo != null) {
			tranDB = userInfo.getTransDB();
			BaseLogger.log("3",null,null,"docId : "+docId+", docType : "+docType+", refSer : "+refSer+", tranDB : "+tranDB+", objName :"+objName+", tranIDCol : "+tranIDCol);
			assocTransList = conLibraryDAO.getTransDetails(docId, docType, refSer, tranDB, objName,tableName,tranIDCol);
			BaseLogger.log("3",null,null,"Final assocTransList ::: "+assocTransList);
			respJsonObject.put("result","success");
			respJsonObject.put("assocTransList",assocTransList);
		}
		else {
			respJsonObject.put("result","failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}


	@POST
	@Path("/UpdateDocTransPageInfo")
	public Response updateDocTransPageInfo(@Context HttpServletRequest request) throws JSONException {
		JSONObject respJsonObject = new JSONObject();
		try {
			UserInfoBean userInfo = getUserInfo();
			String tranDB = "DEFAULT";
			if (userInfo != null) {
				tranDB = userInfo.getTransDB();
				InputStream inputStream = request.getInputStream();
				String tranLingListStr = readStreamAsString(inputStream);
				BaseLogger.log("3",null,null,"tranLingListStr : "+tranLingListStr);
				JSONObject tranLingListJsn = new JSONObject(tranLingListStr);
				String docId = tranLingListJsn.getString("doc_id");
				String refSer = tranLingListJsn.getString("ref_ser");
				String docTypeAttach = tranLingListJsn.getString("doc_type_attach");
				JSONArray upateTransArr = tranLingListJsn.getJSONArray("update_data_arr");
				List<DocTransLink> docTranList = new ArrayList<>();
				// Every link copies the three document-level fields from the top of the body, and
				// only ref_id and page info vary per element. For example, an element with ref_id
				// R1 and @page_info {"p":2} yields a link for R1 whose page info is the text
				// {"p":2}, because toString is applied to whatever value opt returns.
				for (int cn = 0; cn < upateTransArr.length(); cn++) {
					// If an element is not an object, the cast throws ClassCastException, and the
					// outer catch reports it as failure.
					JSONObject tranObjJson = (JSONObject) upateTransArr.get(cn);
					DocTransLink docTransLink = new DocTransLink();
					docTransLink.setDocId(docId);
					docTransLink.setRefSer(refSer);
					docTransLink.setDocTypeAttach(docTypeAttach);
					docTransLink.setRefId(tranObjJson.getString("ref_id"));
					Object pageInfoObj = tranObjJson.opt("@page_info");
					BaseLogger.log("3",null,null,"update updateDocTransPageInfo >>"+pageInfoObj);
					// A missing @page_info leaves the link's page info at whatever a new
					// DocTransLink starts with.
					if(pageInfoObj!=null) 
						docTransLink.setPageInfo(pageInfoObj.toString());
					docTranList.add(docTransLink);
				}
				JSONArray insertTransArr = tranLingListJsn.getJSONArray("insert_data_arr");
				List<DocTransLink> insertDocTranList = new ArrayList<>();
				for (int cn = 0; cn < insertTransArr.length(); cn++) {
					JSONObject tranObjJson = (JSONObject) insertTransArr.get(cn);
					DocTransLink docTransLink = new DocTransLink();
					docTransLink.setDocId(docId);
					docTransLink.setRefSer(refSer);
					docTransLink.setDocTypeAttach(docTypeAttach);
					docTransLink.setRefId(tranObjJson.getString("ref_id"));
					Object pageInfoObj = tranObjJson.opt("@page_info");
					BaseLogger.log("3",null,null,"390 updateDocTransPageInfo >>"+pageInfoObj);
					if(pageInfoObj!=null) {
						BaseLogger.log("3",null,null,"393 updateDocTransPageInfo >>"+pageInfoObj.getClass());
						docTransLink.setPageInfo(pageInfoObj.toString());
					}
					insertDocTranList.add(docTransLink);
				}
				// The DAO receives both lists in one call, with the insert list first.
				conLibraryDAO.updateTransactionLink(insertDocTranList, docTranList,tranDB);
				respJsonObject.put("message","successResponse");
				respJsonObject.put("status","success");
			}
		}
		catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception in ContentLibraryService :: updateDocTransPageInfo() : "+e);
			e.printStackTrace();
			respJsonObject.put("message","failedResponse");
			respJsonObject.put("status","failure");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes the collected bytes with the
	 * platform default charset, since ByteArrayOutputStream.toString() takes no charset. The
	 * stream is not closed here. An empty body yields an empty string, which the JSONObject
	 * constructor in each caller rejects.
	 */
	private String readStreamAsString(InputStream is) throws IOException {
	        ByteArrayOutputStream total = new ByteArrayOutputStream();
	        byte buffer[] = new byte[1024];
	        int readed = -1;
	        while ((readed = is.read(buffer)) != -1) {
	            total.write(buffer, 0, readed);
	        }
	        return total.toString();
	    }
	
	
    /**
     * Searches a document's transactions by the Q_LIKE text and turns the DAO's HTML display
     * template into plain-text metadata for the client. The DAO result must hold a template string
     * and a details value. When the result is empty, no result field is written. Any exception,
     * including a null DAO result, yields result failure.
     */
    @GET
    @Path("/GetNewTransctionList/{DOC_ID}/{DOC_TYPE}/{REF_SER}/{OBJ_NAME}/{TABLE_NAME}/{TRAN_ID_COL}/{Q_LIKE}")
    public Response getNewTransctionList(@PathParam("DOC_ID") String docId, @PathParam("DOC_TYPE") String docType,@PathParam("REF_SER") String refSer,@PathParam("OBJ_NAME") String objName , @PathParam("TABLE_NAME") String tableName,@PathParam("TRAN_ID_COL") String tranIDCol,@PathParam("Q_LIKE") String qLike) throws JSONException {
        JSONObject respJsonObject = new JSONObject();
        try {
	    	UserInfoBean userInfo = getUserInfo();
	    	String tranDB = "DEFAULT";
	        if (userInfo != null) {
	        	tranDB = userInfo.getTransDB();
		        JSONObject assocTransList = null;
		        assocTransList = conLibraryDAO.getNewTransctionList(docType, qLike,docId,refSer,tranDB, objName,tableName,tranIDCol);
		        BaseLogger.log("3",userInfo,null,"Final assocTransList ::: "+assocTransList);
		        // length() counts keys, so any non-empty object passes even if it lacks template
		        // or details. A missing key then throws and is caught as failure.
		        if (assocTransList.length() > 0) {
		            String dispTemplet=(String) assocTransList.get("template");
		            // closing tags become spaces, opening tags become separators
		            String pattern = "</\\s*[^>]*>";
		            Pattern rex = Pattern.compile(pattern);
		            Matcher macher = rex.matcher(dispTemplet);
		            dispTemplet = macher.replaceAll(" ");
		            BaseLogger.log("3",userInfo,null," assocTransList ::: dispTemplet "+dispTemplet);
		            
		            pattern = "<\\s*[^>]*>";
		            rex=Pattern.compile(pattern);
		            macher = rex.matcher(dispTemplet);
		            dispTemplet = macher.replaceAll(" - ");
		            BaseLogger.log("3",userInfo,null,"Final assocTransList ::: dispTemplet "+dispTemplet);
		            
		            // After the tag passes, double braces become angle brackets, all spaces are
		            // dropped and each hyphen is padded. Trace: <b>{{a}}</b><i>{{b}}</i> becomes
		            // "<b>{{a}} <i>{{b}} ", then " - {{a}}  - {{b}} ", then " - <a>  - <b> ", then
		            // "-<a>-<b>", and finally " - <a> - <b>". Braces are converted only after the
		            // tag regexes ran, so placeholders are not stripped as tags. Hyphens and
		            // spaces in the template text are rewritten too.
		            dispTemplet = dispTemplet.replace("{{","<");
		            dispTemplet = dispTemplet.replace("}}", ">");
		            dispTemplet = dispTemplet.replace(" ", "");
		            dispTemplet = dispTemplet.replace("-", " - ");
		            BaseLogger.log("3",userInfo,null,"Final assocTransList ::: dispTemplet "+dispTemplet);
		            respJsonObject.put("result", "success");
		            respJsonObject.put("details", assocTransList.get("details"));
		            respJsonObject.put("imgUrl","...");
		            respJsonObject.put("chipMetadata",dispTemplet);
		            respJsonObject.put("suggestMetadata",dispTemplet);
		            // valueFields echoes the TRAN_ID_COL path segment unchanged.
		            respJsonObject.put("valueFields",tranIDCol);
		        }
		        BaseLogger.log("3",userInfo,null,"respJsonObject"+respJsonObject);
	        }
	        else {
	            respJsonObject.put("result", "failure");
	        }
        }
        catch(Exception e) {
        	BaseLogger.log("0",null,null,"Exception in ContentLibraryService.getNewTransctionList :: "+e);
        	respJsonObject.put("result", "failure");
        }
        return Response.status(200).entity(respJsonObject.toString()).build();
    }
	
	
	/**
	 * Looks up link details between two object names in the session trans DB. An empty DAO result
	 * and a missing session both give result failure with an error text. There is no try block, so
	 * exceptions from the DAO or JSON calls leave the method.
	 */
	@GET
	@Path("/objLinksDetails/{OBJ_NAME}/{TARGET_OBJ_NAME}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getObjLinksDetails(@PathParam("OBJ_NAME") String objName,@PathParam("TARGET_OBJ_NAME") String targetObjName) throws JSONException {
		JSONObject respJsonObject = new JSONObject();
		JSONObject linkDetails = null;
		String tranDB = "DEFAULT";
		UserInfoBean userInfo = getUserInfo();
		if (userInfo != null) {
			tranDB = userInfo.getTransDB();
			linkDetails = conLibraryDAO.getObjLinksDetails(objName,targetObjName,tranDB);
			if(linkDetails.length() > 0) {
				BaseLogger.log("3",userInfo,null,"Final getObjLinksDetails ::: assocObjList : "+linkDetails);
				respJsonObject.put("result","success");
				respJsonObject.put("link",linkDetails);
			}
			else {
				respJsonObject.put("result","failure");
				respJsonObject.put("error","No link find for objName '"+objName+"'");
			}
		}
		else {
			respJsonObject.put("result","failure");
			respJsonObject.put("error","Invalid session.");
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	
    /**
     * Runs the same DAO search as getNewTransctionList but returns only the first element of
     * details. An empty DAO result gives failure, with the Q_LIKE value in the error text.
     * Exceptions are only logged, so the reply then holds whatever was put before the exception.
     */
    @GET
    @Path("/getTransctionDetails/{DOC_ID}/{DOC_TYPE}/{REF_SER}/{OBJ_NAME}/{TABLE_NAME}/{TRAN_ID_COL}/{Q_LIKE}")
    public Response getTransctionDetails(@PathParam("DOC_ID") String docId, @PathParam("DOC_TYPE") String docType,@PathParam("REF_SER") String refSer,@PathParam("OBJ_NAME") String objName , @PathParam("TABLE_NAME") String tableName,@PathParam("TRAN_ID_COL") String tranIDCol,@PathParam("Q_LIKE") String qLike) throws JSONException {
        JSONObject respJsonObject = new JSONObject();
        try {
	    	UserInfoBean userInfo = getUserInfo();
	    	String tranDB = "DEFAULT";
	        if (userInfo != null) 
	        {
	        	tranDB = userInfo.getTransDB();
		        JSONObject assocTransList = null;
		        assocTransList = conLibraryDAO.getNewTransctionList(docType, qLike,docId,refSer,tranDB, objName,tableName,tranIDCol);
		        BaseLogger.log("3",userInfo,null,"getTransctionDetails ::: assocTransList :"+assocTransList);
		        if (assocTransList.length() > 0) {
		        	// The cast requires details to be a JSONArray, and get(0) throws if that array
		        	// is empty.
		        	JSONArray detailsArr = (JSONArray) assocTransList.get("details");
		            respJsonObject.put("result", "success");
		            respJsonObject.put("detail",detailsArr.get(0));
		            respJsonObject.put("imgUrl","");
		            BaseLogger.log("3",userInfo,null,"respJsonObject"+respJsonObject);
		        }
		        else
		        {
		            respJsonObject.put("result", "failure");
		            respJsonObject.put("error","No details found for transaction id '"+qLike+"'");
		        }
	        	
	        }
	        else 
	        {
	        	respJsonObject.put("result", "failure");
	        	respJsonObject.put("error","Invalid session.");
	        }
		}
		catch(Exception ex)
		{
			BaseLogger.log("0",null,null,"Exception in ContentLibraryService.getTransctionDetails :: "+ex);
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
    
    /**
     * Reads DOC_ID, LIST_OF_USERS and REMARKS from a raw JSON body and passes them, with the whole
     * session UserInfoBean, to the DAO. All three are required, since getString throws on a
     * missing key. The DAO's returned string becomes the message, and without a session the reply
     * is an empty object.
     */
    @POST
    @Path("/UpdateSharedAccessUserDetails")
    public Response updateSharedAccessUserDetails(@Context HttpServletRequest request) throws JSONException {
        JSONObject respJsonObject = new JSONObject();
        try {
            UserInfoBean userInfo = getUserInfo();
            if (userInfo != null) {
                InputStream inputStream = request.getInputStream();
                String sharedUsersListStr = readStreamAsString(inputStream);
                JSONObject sharedUsrListJsn = new JSONObject(sharedUsersListStr);
                String docId = sharedUsrListJsn.getString("DOC_ID");
                String usersList = sharedUsrListJsn.getString("LIST_OF_USERS");
                String remarks = sharedUsrListJsn.getString("REMARKS");
                String response = conLibraryDAO.updateSharedUsersDetails(userInfo,docId,usersList,remarks);
                respJsonObject.put("message",response);
                respJsonObject.put("status","success");
                BaseLogger.log("2",null,null,"Print respJsonObject 712 :::::::"+respJsonObject);
            }
        }
        catch (Exception e) {
            BaseLogger.log("0",null,null,"Exception in ContentLibraryService :: updateDocTransPageInfo() : "+e);
            e.printStackTrace();
            respJsonObject.put("message","failedResponse");
            respJsonObject.put("status","failure");
        }
        return Response.status(200).entity(respJsonObject.toString()).build();
    }
	
    /**
     * Reads shared-access details for the DOC_ID given in the raw JSON body and returns the DAO's
     * string as the message. Although it only reads, it takes the doc ID from a POST body rather
     * than the path. Errors give status failure, and a missing session gives an empty object.
     */
    @POST
    @Path("/GetSharedAccessUserDetails")
    public Response getSharedAccessUserDetails(@Context HttpServletRequest request) throws JSONException {
        JSONObject respJsonObject = new JSONObject();
        try {
            UserInfoBean userInfo = getUserInfo();
            if (userInfo != null) {
                InputStream inputStream = request.getInputStream();
                String sharedUsersListStr = readStreamAsString(inputStream);
                JSONObject sharedUsrListJsn = new JSONObject(sharedUsersListStr);
                String docId = sharedUsrListJsn.getString("DOC_ID");
                String response = conLibraryDAO.getSharedUsersDetails(userInfo,docId);
                respJsonObject.put("message",response);
                respJsonObject.put("status","success");
            }
        }
        catch (Exception e) {
            BaseLogger.log("0",null,null,"Exception in ContentLibraryService :: updateDocTransPageInfo() : "+e);
            e.printStackTrace();
            respJsonObject.put("message","failedResponse");
            respJsonObject.put("status","failure");
        }
        return Response.status(200).entity(respJsonObject.toString()).build();
    }
    
}
