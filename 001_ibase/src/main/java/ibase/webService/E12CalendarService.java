/*
 * Builds calendar widget payloads for a mobile client from a POSTed "calendarSyncData" parameter
 * that holds one JSON object or several joined by "~:". Each object passes through
 * getPlanWidgetData, which loads the "C_C.json" action template from the server resource folder
 * and fills it with the plan's name, times, image URL and serial number. It rewrites the strg_code
 * element in every action XML with the object's sc_code. The results are gathered into a JSON
 * array returned as the response body.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@Path("/E12CalendarService")
public class E12CalendarService 
{
	
	@POST
	@Path("/syncCalendarWidget")
	public Response syncCalendarWidgetData(@Context HttpServletRequest request) throws Exception 
	{
		String resulJson = null;
		JSONParser jsonParser  = null;
		JSONObject jsonObject = null;
		JSONArray  widgetJSONArray = null;
		
		try
		{
			request.getParameter("user_id");
			String widgetData = request.getParameter("calendarSyncData");
			jsonParser  = new JSONParser();
			widgetJSONArray = new JSONArray();
				// When the separator is present each piece must be a complete JSON object; for
				// example "{a}~:{b}" yields two pieces and two array entries, in input order.
				if(widgetData.indexOf("~:")!=-1)
				{
					String[] widgetDataStr = widgetData.split("~:");//div by ~:
					for(int i=0; i<widgetDataStr.length; i++)
					{
						String jsonStr = widgetDataStr[i];
						// A piece that does not parse, or that is not a JSON object, throws here
						// and drops the whole batch to the catch below.
						jsonObject = (JSONObject)jsonParser.parse(jsonStr);
						String planId = (String) jsonObject.get("plan_id");
						String scCode = (String) jsonObject.get("sc_code");
						// getPlanWidgetData catches its own errors, so the array can hold ERROR or
						// exception objects beside good entries.
						JSONObject jsonDataObj =  getPlanWidgetData(jsonObject,planId,scCode,"C","C");//reads the action file
						widgetJSONArray.add(jsonDataObj);
					}
				}
				else
				{
					jsonObject = (JSONObject)jsonParser.parse(widgetData);
					String planId = (String) jsonObject.get("plan_id");
					String scCode = (String) jsonObject.get("sc_code");
					JSONObject jsonDataObj =  getPlanWidgetData(jsonObject,planId,scCode,"C","C");//reads the action file
					widgetJSONArray.add(jsonDataObj);
				}
				resulJson =  widgetJSONArray.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Failures still answer with status 200, but the body is plain text rather than a JSON
			// array.
			return Response.status(200).entity("Inside syncCalendarWidgetData method Exception is:: "+e.getMessage()).build();
		}
    	return Response.status(200).entity(resulJson).build();
	}
	
	/**
	 * method to return plan calendar widget data which to be displayed at android end.
	 * @param scCodeJsonData
	 * @param planId
	 * @param scCode
	 * @param entityType
	 * @param locationType
	 * @return
	 */
	private JSONObject getPlanWidgetData(JSONObject scCodeJsonData,String planId,String scCode,String entityType, String locationType)
	{
		String serNo = null;
	    String scName = null,endTime=null,startTime=null;
		  
		JSONObject calendarWidgetJson = null;
		try
		{
			// With entityType "C" and locationType "C" this resolves to "C_C.json" under
			// JBOSSHOME/resource/PTE_ACTIONS.
			String fileName = entityType+"_"+locationType+".json";
			String filePath = CommonConstants.JBOSSHOME+File.separator+"resource"+File.separator+"PTE_ACTIONS"+File.separator;
			File file = new File(filePath+fileName);
			if(file.exists())
			{
				// Only the text after the last underscore is kept as the geofence id, so
				// "PLAN_2024_77" becomes "77".
				planId = planId.lastIndexOf("_")!=-1 ? planId.substring(planId.lastIndexOf("_")+1).trim():planId.trim(); 
				scName = E12GenericUtility.checkNull((String) scCodeJsonData.get("sc_name"));
				startTime = E12GenericUtility.checkNull((String) scCodeJsonData.get("start_time"));
				endTime = E12GenericUtility.checkNull((String) scCodeJsonData.get("end_time"));
				serNo = E12GenericUtility.checkNull((String) scCodeJsonData.get("customer_srno"));
				// Times arrive without seconds, so "09:30" becomes "09:30:00"; an empty value
				// falls back to midnight.
				startTime=startTime.length() == 0 ? "00:00:00" : startTime+":00";
				endTime=endTime.length() == 0 ? "00:00:00" : endTime+":00";

				String dateTimeFormat =CommonConstants.APPL_DATETIME_FORMAT;
				SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
				Date startTimeDte = sdf.parse(startTime);
				Date endTimeDte = sdf.parse(endTime);
				// Epoch milliseconds are sent instead of the time strings, which puts both times
				// on whatever date the parse in APPL_DATETIME_FORMAT gives.
				long sTimeInLong= startTimeDte.getTime();
				long eTimeInLong= endTimeDte.getTime();

				JSONParser jsonParser  = new JSONParser();
				// The template is re-read and parsed on every call, so each widget gets its own
				// object to fill in.
				Object actionFileObj = jsonParser.parse(new FileReader(file));
				JSONObject actJsonObj = (JSONObject)actionFileObj;
				// "actions" holds a list of XML strings, while "default" holds a single XML
				// string, so each is updated by its own helper.
				List<String> actionslist = (List)actJsonObj.get("actions");
				List<String> newActionList = updateActionParams(actionslist, scCode);
				String defaultlist = (String)actJsonObj.get("default");
				String newDefaultlist = updateDefaultActionParams(defaultlist, scCode);

				// scCode is used for both objName and fldValue, and the values are appended to the
				// query string as they are.
				String userImagePath = CommonConstants.TOMCAT_HOME+getCustomImageURL(scCode, scCode, scName);
				actJsonObj.put("message", scName);
				actJsonObj.put("imgURL", userImagePath);
				actJsonObj.put("start_time", sTimeInLong);
				actJsonObj.put("end_time", eTimeInLong);
				actJsonObj.put("actions", newActionList);
				actJsonObj.put("default", newDefaultlist);
				actJsonObj.put("GEOFENCE_REQUEST_ID", planId);
				actJsonObj.put("customer_srno", serNo);
				// The filled template is nested under XMLData inside an envelope marked with
				// openTarget "P" and category "transpush".
				calendarWidgetJson = new JSONObject();
				calendarWidgetJson.put("openTarget", "P");
				calendarWidgetJson.put("message", scName);
				calendarWidgetJson.put("XMLData", actJsonObj);
				calendarWidgetJson.put("category", "transpush");
			}
			else 
			{
				BaseLogger.log("3", null, null,"File Not exist.");
				calendarWidgetJson = new JSONObject();
				calendarWidgetJson.put("ERROR", "FILE NOT EXIST.");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			calendarWidgetJson = new JSONObject();
			calendarWidgetJson.put("Exception::","Exception in getPlanWidgetData:: "+e.getMessage());
		}
		return calendarWidgetJson;
	}
	
	/**
	 * Sets the text of the first strg_code element in each action XML to entityCode; actions that
	 * have no strg_code are re-serialized without other changes.
	 */
	private List<String> updateActionParams(List<String> actionslist, String entityCode) throws BaseException{
		List<String> newActionList = new ArrayList<>();
		try{
			for (String string : actionslist) {
				Document dom = new E12GenericUtility().parseString(string);
				NodeList strgCustNode = dom.getElementsByTagName("strg_code");
				if (strgCustNode != null && strgCustNode.item(0) != null)
				{
					// An existing text child keeps its node and only changes its value, while an
					// empty element has no child, so setTextContent adds one.
					if (strgCustNode.item(0).getFirstChild() != null) 
						strgCustNode.item(0).getFirstChild().setNodeValue(entityCode);
					else 
						strgCustNode.item(0).setTextContent(entityCode);
				}
				newActionList.add(new E12GenericUtility().serializeDom(dom));
			}
		}catch (Exception e) {
			BaseLogger.log("0", null, null, "updateActionParams:actionslist:" + actionslist );
			return actionslist; // don't change the original xml.
		}
		BaseLogger.log("2", null, null, "updateActionParams:newActionList:" + newActionList);
		return newActionList; 
	}
	
	/**
	 * Performs the same strg_code rewrite as updateActionParams on the single default action XML,
	 * and returns the input unchanged if parsing or serializing fails.
	 */
	private String updateDefaultActionParams(String actionXml, String entityCode) throws BaseException{
		
		String newActionXml = "";
		try{
			Document dom 	   = new E12GenericUtility().parseString(actionXml);
			NodeList strgCustNode = dom.getElementsByTagName("strg_code");
			if (strgCustNode != null && strgCustNode.item(0) != null)
			{
				if (strgCustNode.item(0).getFirstChild() != null) 
					strgCustNode.item(0).getFirstChild().setNodeValue(entityCode);
				else 
					strgCustNode.item(0).setTextContent(entityCode);
			}
			newActionXml = new E12GenericUtility().serializeDom(dom);
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null, "updateDefaultActionParams:newActionXml:" + actionXml );
			return actionXml; // don't change the original xml.
		}
		BaseLogger.log("2", null, null, "updateDefaultActionParams:newActionXml:" + newActionXml);
		return newActionXml; 
	}
	
	/**
	 * Returns a path relative to the servlet context, which the caller prefixes with TOMCAT_HOME.
	 */
	private String getCustomImageURL(String objName, String fldValue, String altFldValue) throws UnsupportedEncodingException {
		String imageURL = "/ibase/CustomMenuImageServlet?fldValue=" + fldValue + "&ALT_FLD_VALUE="
				+ altFldValue+"&objName="+objName;
		BaseLogger.log("2", null, null, "imageURL getCustomImageURL:"+imageURL);
		return imageURL;
	}
	
}
