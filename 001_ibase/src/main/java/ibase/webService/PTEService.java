/*
 * Serves REST endpoints under /PTEService that list, save and delete place-time entity records and
 * build geofence payloads for them. Each endpoint first looks for a UserInfoBean in the HTTP
 * session under USER_INFO and builds its DAOs from that user. Returned entities are given a
 * display name from getEntityName and an image URL chosen by entity type: getUserImageURL for type
 * H, otherwise getCustomImageURL with a table name from getObject. Saving and syncing also read an
 * action template named <entityType>_<locationType>.json, set the strg_code element inside each
 * XML action to the entity code, and add coordinates, image and time-window fields. Failures are
 * logged and rethrown wrapped in Exception; every response that is built carries HTTP 200.
 */
package ibase.webService;

import ibase.hibernate.bean.PlaceTimeEntity;
import ibase.hibernate.dao.EntityDAO;
import ibase.hibernate.dao.PlaceTimeEntityDAO;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The class has no fields, so each request builds its own DAO and utility objects from the session
 * user and shares no state with other requests.
 */
@Path ("/PTEService")
public class PTEService {

	// Returns every record from getAllPteData under status, and the array from getUserActions for
	// the session user under userRights. Each entity is given a description and image URL before
	// it is serialized.
	@GET
	@Path("/getAllPTEData")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllPTEData(@Context HttpServletRequest request) throws Exception {
		JSONObject resultJson = new JSONObject();
		String authStatus = "";
		// Only the presence of USER_INFO in the session counts as authentication. Without it the
		// body is just status error, and no userRights key is sent.
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		BaseLogger.log("2", null, null, "In getAllPTEData method:userInfo:"+userInfo); 
		if(userInfo != null)
			authStatus = "VALID";
		if ("VALID".equalsIgnoreCase(authStatus)) {
			List<PlaceTimeEntity> placeTimeEntityList = new ArrayList<PlaceTimeEntity>();
			JSONArray objActionArray = new JSONArray();
			try {
				BaseLogger.log("3", null, null, "In getAllPTEData method!!!!!!!!!!!"); 
				PlaceTimeEntityDAO placeTimeEntityDAO = new PlaceTimeEntityDAO(userInfo);
				placeTimeEntityList = placeTimeEntityDAO.getAllPteData();
				objActionArray = placeTimeEntityDAO.getUserActions(userInfo);
				for(PlaceTimeEntity placeTimeEntity : placeTimeEntityList){
					// The description must be set before altFldValue is read two lines below,
					// because that line trims the value just assigned. A null name from EntityDAO
					// would throw there and be rethrown.
					String entityDescr = getEntityName(placeTimeEntity.getEntityType(), placeTimeEntity.getEntityCode(), userInfo);
					placeTimeEntity.setEntityDescr(entityDescr);
					BaseLogger.log("3", null, null, "getAllPTEData::::"+placeTimeEntity.toString());
					// objName and fldValue both hold the trimmed entity code. For example, type C
					// with code "C001 " and description "North Depot" gives
					// /ibase/CustomMenuImageServlet?fldValue=C001&ALT_FLD_VALUE=North
					// Depot&objName=C001&object=wsfa_strg_customer.
					String objName = placeTimeEntity.getEntityCode().trim();
					String fldValue = placeTimeEntity.getEntityCode().trim();
					String altFldValue = placeTimeEntity.getEntityDescr().trim();
					String object = getObject(placeTimeEntity.getEntityType());					
					BaseLogger.log("3", null, null, "objName"+objName+"fldValue"+fldValue+"altFldValue"+altFldValue+"object"+object); 
					String userImagePath = "";
					// Type H rows use the session user's own image, not one tied to the entity
					// code, so every H row in the list gets the same URL.
					if("H".equalsIgnoreCase(placeTimeEntity.getEntityType()))
						userImagePath = getUserImageURL(userInfo);	
					else
						userImagePath = getCustomImageURL(objName,fldValue,altFldValue,object);
					
					BaseLogger.log("3", null, null, "userImagePath in   getAllPTEData "+userImagePath); 
					placeTimeEntity.setImgUrl(userImagePath);
					BaseLogger.log("3", null, null, "getAllPTEData in DAO::::"+placeTimeEntity.toString());
				}
				BaseLogger.log("3", null, null, "In getAllPTEData method!!!!!!!!!!!placeTimeEntityList => "+placeTimeEntityList); 
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "In PTEService :: getAllPTEData : "+e.getMessage());
				e.printStackTrace();
				throw new Exception(e);
			}
			resultJson.put("status", placeTimeEntityList);
			resultJson.put("userRights", objActionArray);
		}else{
			resultJson.put("status", "error");
		}
		return Response.status(200).entity(resultJson.toString()).build();
	}
	
	// Inserts or updates one entity and returns it under status, then builds a geofence request
	// from the action template. When ismobile is false the request is pushed as a notification to
	// the saving user. When it is true, the request is returned inline under geofence.
	@POST
	@Path("/savePTEData/{ismobile}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response savePTEData(@PathParam("ismobile") Boolean isMobileApk,PlaceTimeEntity placeTimeEntity,
			@Context HttpServletRequest request) throws Exception {
		BaseLogger.log("2", null, null, "===IN savePTEData method === > "+isMobileApk+" placeTimeEntity ["+placeTimeEntity+"] request["+request+"]"); 
		JSONObject resultJson = new JSONObject();
		String authStatus = "";
		String editFlag = "A";
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		if(userInfo != null)
			authStatus = "VALID";
		if ("VALID".equalsIgnoreCase(authStatus)) {
			try{
				BaseLogger.log("3", null, null, "savePTEData::::"+placeTimeEntity.toString());
				PlaceTimeEntityDAO placeTimeEntityDAO = new PlaceTimeEntityDAO(userInfo);
				// An edit (flag E) needs a pteId that is non-empty and not the literal text
				// "null". Otherwise flag A stays, and the add-audit fields and userId are stamped
				// from the session user.
				if(placeTimeEntity.getPteId() != null && placeTimeEntity.getPteId().length() > 0 && !placeTimeEntity.getPteId().equalsIgnoreCase("null")){
					editFlag = "E";
				}else{
					placeTimeEntity.setAddUser(userInfo.getLoginCode());
					placeTimeEntity.setAddTerm(userInfo.getRemoteHost());
					placeTimeEntity.setAddDate(new Date());
					placeTimeEntity.setUserId(userInfo.getLoginCode());
				}
				// Change-audit fields are stamped on both paths. From here on, every step reads
				// from the entity returned by insertOrUpdate, not from the request body.
				placeTimeEntity.setChgUser(userInfo.getLoginCode());
				placeTimeEntity.setChgTerm(userInfo.getRemoteHost());
				placeTimeEntity.setChgDate(new Date());
				placeTimeEntity = placeTimeEntityDAO.insertOrUpdate(placeTimeEntity,editFlag);
				
				JSONParser jsonParser = new JSONParser();
				org.json.simple.JSONObject actJsonObj = null;
				// The template path is
				// CommonConstants.JBOSSHOME/resource/PTE_ACTIONS/<entityType>_<locationType>.json.
				// For example, entity type C with location type X reads C_X.json.
				String pteActionFilePath = CommonConstants.JBOSSHOME + File.separator + "resource" + File.separator + "PTE_ACTIONS" + File.separator;
				String fileName = placeTimeEntity.getEntityType()+"_"+placeTimeEntity.getLocationType()+".json";
				BaseLogger.log("3", null, null,"savePTEData :: pteActionFilePath"+pteActionFilePath+fileName);
				// resolveActionFile returns null when the name resolves outside PTE_ACTIONS. That
				// case falls through to the same empty template as a missing file.
				File actonsFile = resolveActionFile(pteActionFilePath,fileName); 
				if(actonsFile != null && actonsFile.exists()){
					Object actionFileObj = jsonParser.parse(new FileReader(actonsFile));
					actJsonObj = (org.json.simple.JSONObject) actionFileObj;
					// The template's actions entry must be a list of XML strings. Each string, and
					// the single default string, has its strg_code set to the entity code.
					List<String> actionslist = (List<String>) actJsonObj.get("actions");
					List<String> newActionList = new ArrayList<String>();					
					newActionList = updateActionParams(actionslist, placeTimeEntity.getEntityCode());
					actJsonObj.put("actions", newActionList);
					actJsonObj.put("default", updateDefaultActionParams((String)actJsonObj.get("default"),placeTimeEntity.getEntityCode()));
				}else{
					// Without a template the payload holds only the fields added below. No radius
					// is set here, unlike syncPTENotification.
					actJsonObj = new org.json.simple.JSONObject();
				}
				
				BaseLogger.log("3", null, null, "getAllPTEData::::"+placeTimeEntity.toString());
				String objName = placeTimeEntity.getEntityCode().trim();
				String fldValue = placeTimeEntity.getEntityCode().trim();
				String altFldValue = placeTimeEntity.getEntityDescr().trim();
				String object = getObject(placeTimeEntity.getEntityType());					
				BaseLogger.log("3", null, null, "objName"+objName+"fldValue"+fldValue+"altFldValue"+altFldValue+"object"+object); 
				// Here the image path is prefixed with CommonConstants.TOMCAT_HOME, whereas
				// getAllPTEData and deletePTEData return only the relative path.
				String userImagePath = CommonConstants.TOMCAT_HOME;
				if("H".equalsIgnoreCase(placeTimeEntity.getEntityType()))
					userImagePath += getUserImageURL(userInfo);	
				else
					userImagePath += getCustomImageURL(objName,fldValue,altFldValue,object);
				BaseLogger.log("3", null, null, "userImagePath in   savePTEData "+userImagePath); 
				// geoPos must be "latitude,longitude". The parts stay strings and are not trimmed,
				// so "12.9, 77.6" gives longitude " 77.6". A value with no comma throws at
				// geoPos[1], after insertOrUpdate has already run.
				String[] geoPos = placeTimeEntity.getGeoPos().split(",");
				
				actJsonObj.put("imgURL",userImagePath);
				actJsonObj.put("latitude",geoPos[0]);
				actJsonObj.put("longitude",geoPos[1]);
				actJsonObj.put("GEOFENCE_REQUEST_ID",placeTimeEntity.getPteId());
				actJsonObj.put("message",placeTimeEntity.getDescr());
				
				// Only the time of day is kept, in the JVM default time zone. For example, a
				// fromTime at 09:30 on any date gives start_time 09:30:00, and a null time gives
				// an empty string.
				SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm:ss");
				String startTime = "";
				String endTime = "";
				if(placeTimeEntity.getFromTime() != null)
					startTime = localDateFormat.format(placeTimeEntity.getFromTime());
				if(placeTimeEntity.getToTime() != null)
					endTime = localDateFormat.format(placeTimeEntity.getToTime());
				
				actJsonObj.put("start_time",startTime);
				actJsonObj.put("end_time",endTime);
				BaseLogger.log("3", null, null, "PTEService :: savePTEData :: GEOFENCE_REQUEST_JSON"+actJsonObj.toString());
				
				// The Boolean path parameter is unboxed here. Web callers trigger a push to their
				// own login code with open target P, carrying the payload as a string and the
				// record's pteId.
				if(!isMobileApk){
					AppConnectParm appConnect = new AppConnectParm(); 
					InitialContext	ctx = new InitialContext(appConnect.getProperty());
					PublishPushNotificationEJB publishNotification = new PublishPushNotificationEJB();
					ArrayList<String> userIdList = new ArrayList<String>();
					userIdList.add(userInfo.getLoginCode());
					publishNotification.invockPushNotification("New place marker is created, tap here to register. This would assist you in location based events.",userInfo.getEmpName(),
							"P",placeTimeEntity.getPteId(),userIdList,actJsonObj.toString(),userInfo);
				}
				else{
					// Each mobile wrapper has the same shape as the entries built by
					// syncPTENotification: XMLData holds the payload object, openTarget is P,
					// category is transpush, and message is the entity description.
					ArrayList<Object> geofenceArr = new ArrayList<>();
					JSONObject geofenceJson = new JSONObject();
					geofenceJson.put("XMLData",actJsonObj);
					geofenceJson.put("openTarget","P");
					geofenceJson.put("category","transpush");
					geofenceJson.put("message",placeTimeEntity.getDescr());
					geofenceArr.add(geofenceJson);
					resultJson.put("geofence",geofenceArr);
				}
				
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in  PTEService :: savePTEData : "+e.getMessage());
				e.printStackTrace();
				throw new Exception(e);
			}
			resultJson.put("status", placeTimeEntity);
		}else{
			resultJson.put("status", "error");
		}
		return Response.status(200).entity(resultJson.toString()).build();

	}
	
	// Deletes the record with the given id, then returns the list from getAllPteData, decorated
	// the same way as in getAllPTEData but without userRights.
	@DELETE
	@Path("/deletePTEData/{pteid}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deletePTEData(@PathParam("pteid") String pteId,@Context HttpServletRequest request) throws Exception {
		JSONObject resultJson = new JSONObject();
		String authStatus = "";
		String editFlag = "";
		List<PlaceTimeEntity> placeTimeEntityList = new ArrayList<PlaceTimeEntity>();
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		if(userInfo != null)
			authStatus = "VALID";
		if ("VALID".equalsIgnoreCase(authStatus)) {
			try{
				BaseLogger.log("3", null, null, "deletePTEData::::"+pteId); 
				PlaceTimeEntityDAO placeTimeEntityDAO = new PlaceTimeEntityDAO(userInfo);
				// An empty id skips the delete, but the current list is still read and returned.
				if(pteId != null && pteId.length() > 0){
					placeTimeEntityDAO.deletePteData(pteId);
				}
				placeTimeEntityList = placeTimeEntityDAO.getAllPteData();
				for(PlaceTimeEntity placeTimeEntity : placeTimeEntityList){
					String entityDescr = getEntityName(placeTimeEntity.getEntityType(), placeTimeEntity.getEntityCode(), userInfo);
					placeTimeEntity.setEntityDescr(entityDescr);
					BaseLogger.log("3", null, null, "deletePTEData::::"+placeTimeEntity.toString());
					String objName = placeTimeEntity.getEntityCode().trim();
					String fldValue = placeTimeEntity.getEntityCode().trim();
					String altFldValue = placeTimeEntity.getEntityDescr().trim();
					String object = getObject(placeTimeEntity.getEntityType());					
					BaseLogger.log("3", null, null, "objName"+objName+"fldValue"+fldValue+"altFldValue"+altFldValue+"object"+object); 
					String userImagePath = "";
					if("H".equalsIgnoreCase(placeTimeEntity.getEntityType()))
						userImagePath = getUserImageURL(userInfo);	
					else
						userImagePath = getCustomImageURL(objName,fldValue,altFldValue,object);
					BaseLogger.log("3", null, null, " <===  userImagePath in deletePTEData method === >"+userImagePath); 
					placeTimeEntity.setImgUrl(userImagePath);
				}					
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "In PTEService :: deletePTEData : "+e.getMessage());
				e.printStackTrace();
				throw new Exception(e);
			}
			BaseLogger.log("3", null, null, " <===  placeTimeEntityList in deletePTEData method === >"+placeTimeEntityList); 
			resultJson.put("status", placeTimeEntityList);
		}else{
			resultJson.put("status", "error");
		}
		return Response.status(200).entity(resultJson.toString()).build();
	}
	
	// Looks up entities of one type that match searchParam; the .* path template lets that value
	// contain slashes or be empty. details holds the matching rows, and valueFields names CODE as
	// the value key. imgUrl and the metadata fields keep the literal <CODE> and <DESCR>
	// placeholders rather than per-row values.
	@GET
	@Path("/getEntityData/{entityType}/{searchParam: .*}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getEntityData(@PathParam("entityType") String entityType,@PathParam("searchParam") String searchParam, @Context HttpServletRequest request) throws Exception {
		JSONObject resultJson = new JSONObject();
		
		String authStatus = "";
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		if(userInfo != null)
			authStatus = "VALID";
		
		if ("VALID".equalsIgnoreCase(authStatus)) {
			List<HashMap<String,String>> entityList = new ArrayList<HashMap<String,String>>();
			String objName = "users";
			String docTypeAttach = "Profile Image";
			String imgUrl = "";
			try {
				BaseLogger.log("3", null, null, "In getEntityData method!!!!!!!!!!!"); 
				entityList = getEntityInfoData(entityType,searchParam,userInfo);
				BaseLogger.log("3", null, null, "entityList.isEmpty() ==> "+entityList.isEmpty());
				if(!entityList.isEmpty()) {
					// The first row's code and looked-up name are only logged. imgUrl is a fixed
					// template naming the users object and the Profile Image attachment type, and
					// it stays empty when no rows match.
					String entityCode = entityList.get(0).get("CODE");
					String entityDescr = getEntityName(entityType, entityCode.trim(), userInfo);
					imgUrl = "/ibase/CustomMenuImageServlet?fldValue=<CODE>&objName="+objName+"&docAttachType="+docTypeAttach+"&ALT_FLD_VALUE=<DESCR>";
					BaseLogger.log("3", null, null, "imgUrl ==  > "+imgUrl + "entityCode == > "+entityCode+"entityDescr == > "+entityDescr); 
				}
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "In PTEService :: getEntityData : "+e.getMessage());
				e.printStackTrace();
				throw new Exception(e);
			}
			resultJson.put("imgUrl", imgUrl);
			resultJson.put("chipMetadata", "<DESCR>");
			resultJson.put("suggestMetadata", "<DESCR>");
			resultJson.put("valueFields", "CODE");
			resultJson.put("details", entityList);
		}else{
			resultJson.put("status", "error");
		}
		return Response.status(200).entity(resultJson.toString()).build();

	}
	
	// Converts the session user to JSON by parsing UserInfoBean.toString as XML with org.json's
	// XML.toJSONObject and placing the result under result. With no session user, the body is an
	// empty JSON object.
	@GET
	@Path("/getUserInfo")
	public Response getUserInfo(@Context HttpServletRequest request) throws Exception {
		String authStatus = "";
		JSONObject resultJson = new JSONObject();
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO"); 
		 List<HashMap<String, String>> newUserInfoList = new ArrayList<HashMap<String,String>>();
		if (userInfo != null) {
			authStatus = "VALID";
			resultJson.put("result", "ERROR");
		}
		if ("VALID".equalsIgnoreCase(authStatus)) { 
			String userInfoString = userInfo.toString();
			// XML.toJSONObject turns each element of that text into a key. A parse failure
			// propagates as an exception, so no response body is built.
			JSONObject userInfoObject = XML.toJSONObject(userInfoString);
			BaseLogger.log("3", null, null, userInfoObject);
			resultJson.put("result", userInfoObject);
		}
		return Response.status(200).entity(resultJson.toString()).build();
	}
	
	// For the session login code, first updates record status, then builds one geofence entry for
	// each active record. Each entry uses the same template, image and time logic as savePTEData,
	// and the array is returned under geofence with status success.
	@POST
	@Path("/syncPTENotification")
	public Response syncPTENotification(@Context HttpServletRequest request) throws Exception { 

		JSONObject resultJson = new JSONObject(); 
		String authStatus ="";
		String editFlag = "A";
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO"); 
		List<PlaceTimeEntity> placeTimeEntityList = new ArrayList<PlaceTimeEntity>();
		if(userInfo != null)
			authStatus = "VALID";
		if("VALID".equalsIgnoreCase(authStatus)){ 
			try{
				BaseLogger.log("3", null, null, " < == syncNotification method in service == > ");
				
				PlaceTimeEntityDAO placeTimeEntityDAO = new PlaceTimeEntityDAO(userInfo);
				// Both DAO calls are keyed on the session login code. The status update is issued
				// before the active records are read.
				placeTimeEntityDAO.updateRecStatus(userInfo.getLoginCode());
				
				placeTimeEntityList =placeTimeEntityDAO.getActivePteData(userInfo.getLoginCode()); 
				ArrayList<Object> geofenceArr = new ArrayList<>();
				for(PlaceTimeEntity placeTimeEntity : placeTimeEntityList){
					// The template file is resolved once per record, because each record's
					// entityType and locationType choose its own file.
					JSONParser jsonParser = new JSONParser();
					String pteActionFilePath = CommonConstants.JBOSSHOME + File.separator + "resource" + File.separator + "PTE_ACTIONS" + File.separator;
					String fileName = placeTimeEntity.getEntityType()+"_"+placeTimeEntity.getLocationType()+".json";
					BaseLogger.log("3", null, null," PTEService :: savePTEData :: pteActionFilePath"+pteActionFilePath+fileName);
					File actonsFile = resolveActionFile(pteActionFilePath,fileName); 
					org.json.simple.JSONObject actJsonObj = null;
					if(actonsFile != null && actonsFile.exists()){
						Object actionFileObj = jsonParser.parse(new FileReader(actonsFile));
						actJsonObj = (org.json.simple.JSONObject) actionFileObj;
						List<String> actionslist = (List<String>) actJsonObj.get("actions");
						List<String> newActionList = new ArrayList<String>();					
						newActionList = updateActionParams(actionslist, placeTimeEntity.getEntityCode());
						actJsonObj.put("actions", newActionList);
						actJsonObj.put("default", updateDefaultActionParams((String)actJsonObj.get("default"),placeTimeEntity.getEntityCode()));
					}else{
						actJsonObj = new org.json.simple.JSONObject();
						// Records without a template get radius "100" as a string, a default that
						// savePTEData does not set.
						actJsonObj.put("radius", "100");
					}
					// geoPos is split before the other fields are built. A record without a comma
					// fails at geoPos[1] below, and the whole sync is rethrown with no partial
					// array returned.
					String[] geoPos = placeTimeEntity.getGeoPos().split(",");
					String entityDescr = getEntityName(placeTimeEntity.getEntityType(), placeTimeEntity.getEntityCode(), userInfo);
					placeTimeEntity.setEntityDescr(entityDescr);
					BaseLogger.log("3", null, null, "getAllPTEData::::"+placeTimeEntity.toString());
					String objName = placeTimeEntity.getEntityCode().trim();
					String fldValue = placeTimeEntity.getEntityCode().trim();
					String altFldValue = placeTimeEntity.getEntityDescr().trim();
					String object = getObject(placeTimeEntity.getEntityType());					
					BaseLogger.log("3", null, null, "objName"+objName+"fldValue"+fldValue+"altFldValue"+altFldValue+"object"+object); 
					String userImagePath = CommonConstants.TOMCAT_HOME;
					if("H".equalsIgnoreCase(placeTimeEntity.getEntityType()))
						userImagePath += getUserImageURL(userInfo);	
					else
						userImagePath += getCustomImageURL(objName,fldValue,altFldValue,object);
					BaseLogger.log("3", null, null, "userImagePath in   syncPTENotification "+userImagePath); 
					
					
					actJsonObj.put("imgURL",userImagePath);
					actJsonObj.put("latitude",geoPos[0]);
					actJsonObj.put("longitude",geoPos[1]);
					actJsonObj.put("GEOFENCE_REQUEST_ID",placeTimeEntity.getPteId());
					actJsonObj.put("message",placeTimeEntity.getDescr());
					
					SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm:ss");
					String startTime = "";
					String endTime = "";
					if(placeTimeEntity.getFromTime() != null)
						startTime = localDateFormat.format(placeTimeEntity.getFromTime());
					if(placeTimeEntity.getToTime() != null)
						endTime = localDateFormat.format(placeTimeEntity.getToTime());
					
					actJsonObj.put("start_time",startTime);
					actJsonObj.put("end_time",endTime);
					
					
					BaseLogger.log("3", null, null, "syncPTENotification :: GEOFENCE_REQUEST_JSON"+actJsonObj.toString());
					
					JSONObject geofenceJson = new JSONObject();
					geofenceJson.put("XMLData",actJsonObj);
					geofenceJson.put("openTarget","P");
					geofenceJson.put("category","transpush");
					geofenceJson.put("message",placeTimeEntity.getDescr());
					geofenceArr.add(geofenceJson);
					
				}
				resultJson.put("geofence",geofenceArr);
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "In in PTEService :: syncPTENotification : "+e.getMessage());
				e.printStackTrace();
				throw new Exception(e);
			}
			resultJson.put("status", "success");
		}
		else{
			resultJson.put("status", "error");
		}
		return Response.status(200).entity(resultJson.toString()).build();

	}
	
	

	// Passes a type and search text to EntityDAO.getEntityList, wrapping any failure in a plain
	// Exception.
	public List<HashMap<String, String>> getEntityInfoData(String entityType, String searchParam,UserInfoBean userInfo) throws Exception{
		List<HashMap<String,String>> entityList = new ArrayList<HashMap<String,String>>();
		try{
			EntityDAO entityDAO = new EntityDAO(userInfo);
			entityList = entityDAO.getEntityList(entityType,searchParam);
		}catch (Exception e) {
			throw new Exception(e);
		}
		return entityList;
	}
	
	// For type H, returns the session user's employee name without a lookup, although an EntityDAO
	// is still built. Other types go to EntityDAO.getEntityName with the code exactly as passed;
	// getAllPTEData passes it untrimmed, getEntityData trimmed.
	private String getEntityName(String entityType,String entityCode,UserInfoBean userInfo)  {
		EntityDAO entityDAO = new EntityDAO(userInfo);
		
		if("H".equalsIgnoreCase(entityType)) 
			 return userInfo.getEmpName();
		 else
			 return entityDAO.getEntityName(entityType,entityCode);
	}
	
	// Parses each action string as an XML document, sets the first strg_code element to entityCode
	// and serializes the document again. Actions without strg_code come back serialized but
	// otherwise unchanged. If anything fails, including a null list when the template has no
	// actions key, the input list is returned as it was and any rewrites already done are dropped.
	private List<String> updateActionParams(List<String> actionslist,String entityCode) throws BaseException {
		List<String> newActionList = new ArrayList<>();
		try {
			
			for (String string : actionslist) {
				Document dom = new E12GenericUtility().parseString(string);
				NodeList strgCustNode = dom.getElementsByTagName("strg_code");

				if (strgCustNode != null && strgCustNode.item(0) != null) {

					// If strg_code has a child node, that child's value is replaced. An empty
					// element has no child, so setTextContent creates the text; for example,
					// <strg_code/> with code C001 becomes <strg_code>C001</strg_code>.
					if (strgCustNode.item(0).getFirstChild() != null) {
						strgCustNode.item(0).getFirstChild().setNodeValue(entityCode);
					} else {
						strgCustNode.item(0).setTextContent(entityCode);
					}
				}
				newActionList.add(new E12GenericUtility().serializeDom(dom));
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "updateActionParams:actionslist:"+actionslist);
			return actionslist;
		}
		BaseLogger.log("2", null, null, "updateActionParams:newActionList:"+newActionList);
		return newActionList;
	}
	
	// Applies the same strg_code rewrite to the single default action. On any failure, including a
	// missing default key, it returns an empty string, so the payload's default becomes "" rather
	// than the original text.
	private String updateDefaultActionParams(String action,String entityCode) throws BaseException {
		String newActionXml = "";
		try {
			
			Document dom = new E12GenericUtility().parseString(action);
			NodeList strgCustNode = dom.getElementsByTagName("strg_code");

			if (strgCustNode != null && strgCustNode.item(0) != null) {

				if (strgCustNode.item(0).getFirstChild() != null) {
					strgCustNode.item(0).getFirstChild().setNodeValue(entityCode);
				} else {
					strgCustNode.item(0).setTextContent(entityCode);
				}
			}
			newActionXml = new E12GenericUtility().serializeDom(dom);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "updateDefaultActionParams:newActionXml:"+newActionXml);
			return newActionXml;
		}
		BaseLogger.log("2", null, null, "updateDefaultActionParams:newActionXml:"+newActionXml);
		return newActionXml;
	}
	
	// Canonicalizes both the base directory and the joined path, so ".." segments and links are
	// resolved before comparing. Path.startsWith compares whole name elements, so PTE_ACTIONS2
	// does not count as inside PTE_ACTIONS. A fileName such as ../x.json returns null. Otherwise
	// the file is returned even if it does not exist.
	private File resolveActionFile(String baseDir, String fileName) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File file = new File(base, fileName).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) {
			return null;
		}
		return file;
	}
	
	// Matches type codes ignoring case: C gives wsfa_strg_customer, S supplier, E employee and P
	// slpers. Any other type, including H, gives an empty string, and a null type throws.
	private String getObject(String entityType)
	{
		String object = "";
		if(entityType.equalsIgnoreCase("C")){
			object = "wsfa_strg_customer";
		}else if(entityType.equalsIgnoreCase("S")){
			object = "supplier";
		}else if(entityType.equalsIgnoreCase("E")) {
			object = "employee";
		}else if(entityType.equalsIgnoreCase("P")){
			object = "slpers";
		}
		return object;
	}
	
	// Joins the four values into a servlet query string exactly as given, with no encoding step.
	private String getCustomImageURL(String objName,String fldValue, String altFldValue,String object) {
		String imageURL = ("/ibase/CustomMenuImageServlet?fldValue=" + fldValue + "&ALT_FLD_VALUE=" + altFldValue + "&objName=" + objName + "&object=" + object);
		BaseLogger.log("2", null, null, "imageURL getCustomImageURL:"+imageURL);
		return imageURL; 
	}
	
	// Builds /ibase/resource/images/users/<loginCode>.png, passing the login code through
	// E12GenericUtility.checkNull. A null userInfo gives an empty string.
	private String getUserImageURL(UserInfoBean userInfo){
		if (userInfo != null) {
			return ("/ibase/resource/images/users/" + E12GenericUtility.checkNull(userInfo.getLoginCode()) + ".png");
		}
		return "";
	}
}
