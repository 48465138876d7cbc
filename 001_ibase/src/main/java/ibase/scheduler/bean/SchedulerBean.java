package ibase.scheduler.bean;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.scheduler.ejb.ScheduleInfoRemote;
import ibase.system.config.AppConnectParm;
import ibase.utility.ApplicationMetadata;
import ibase.utility.ApplicationParams;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This bean is used as controller bean to call BMO methods to get the data to
 * show it on GUI regarding Scheduler Definition window
 */
public class SchedulerBean implements Serializable {
	/**
	 * Filled in parallel with scheduleIdList, so the same index in both lists refers to one
	 * schedule. Stays null until one of the getAllScheduleId methods runs.
	 */
	private ArrayList scheduleNamesList = null; // used to store schedule name
	private ArrayList scheduleIdList = null; // used to store schedule Id
	/**
	 * Holds ApplicationParams entries. It is cleared only when setActivityList sees a change of
	 * page context or schedule id, so entries build up across calls for the same schedule.
	 */
	private ArrayList activityList = new ArrayList(); // used to store business
														// process added to
														// schedule
	private String scheduleId = null;
	/**
	 * The page context and schedule id from the last setActivityList call. setActivityList
	 * compares against them to decide when to clear activityList.
	 */
	private String pageContx = null;
	InitialContext ctx = null;

	// getting the initial context
	private InitialContext getInitialContext() throws Exception {
		try {
			AppConnectParm appConnect = new AppConnectParm();
			// Connection properties come from AppConnectParm. The context is cached in ctx, and
			// getSchedulerInfo only builds it while ctx is null.
			ctx = new InitialContext(appConnect.getProperty());
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return ctx;
	}

	// Getting the reference to ScheduleInfoBMO Object
	private ScheduleInfoRemote getSchedulerInfo() throws Exception {
		ScheduleInfoEJB scheduleInfo = null; // Schecudel Info Ejb reference
		try {
			if (ctx == null) {
				ctx = getInitialContext();
			}
			BaseLogger.log("3", null, null, "Looking Up for ScheduleInfoEJB ......");
			// A new local ScheduleInfoEJB is created on each call rather than looked up through
			// ctx, so ctx has no effect on the returned object.
			scheduleInfo = new ScheduleInfoEJB();
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return scheduleInfo;
	}

	/**
	 * This method is used to get all the scheduler information from db by
	 * calling BMO method
	 */
	public void getAllScheduleId() throws BaseException {
		try {
			scheduleNamesList = new ArrayList(); // arraylist to store all
													// schedule name
			scheduleIdList = new ArrayList(); // arraylist to store all schedule
												// Id
			ScheduleInfoRemote scheduleInfo = getSchedulerInfo();
			ArrayList allScheduleIdList = scheduleInfo.getAllScheduleNameList();
			if (allScheduleIdList != null) {// if the sent list is not null
				int noOfSchdl = allScheduleIdList.size(); // size of list
				for (int schdlCtr = 0; schdlCtr < noOfSchdl; schdlCtr++) {
					// storing schedule info
					String allScheduleIdStr = (String) allScheduleIdList.get(schdlCtr);
					// Each entry is expected as "id~name", for example "S01~Daily Run" gives id
					// "S01" and name "Daily Run". Only the first "~" splits, so any later "~"
					// stays in the name. Entries without "~" are skipped, so the two lists never
					// get out of step.
					int indexOfSep = allScheduleIdStr.indexOf("~");
					if (indexOfSep != -1) {
						scheduleIdList.add(allScheduleIdStr.substring(0, indexOfSep));
						scheduleNamesList.add(allScheduleIdStr.substring(indexOfSep + 1));
					}
				}
			}// end of if(allScheduleIdList != null)
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Same parsing as the no-argument version, but the source is one comma-separated string for
	 * the given owner. It is split into tokens before the "id~name" split.
	 */
	public void getAllScheduleId(String owner) throws BaseException {
		BaseLogger.log("2", null, null, "<SchedulerBean><getAllScheduleId()>Start");
		try {
			scheduleNamesList = new ArrayList(); // arraylist to store all
													// schedule name
			scheduleIdList = new ArrayList(); // arraylist to store all schedule
												// Id
			ScheduleInfoRemote scheduleInfo = getSchedulerInfo();
			String allScheduleStr = scheduleInfo.getSchedulesNameAfterReg(owner);
			ArrayList allScheduleIdList = new E12GenericUtility().getTokenList(allScheduleStr, ",");
			if (allScheduleIdList != null) {// if the sent list is not null
				int noOfSchdl = allScheduleIdList.size(); // size of list
				for (int schdlCtr = 0; schdlCtr < noOfSchdl; schdlCtr++) {
					// storing schedule info
					String allScheduleIdStr = (String) allScheduleIdList.get(schdlCtr);
					int indexOfSep = allScheduleIdStr.indexOf("~");
					if (indexOfSep != -1) {
						scheduleIdList.add(allScheduleIdStr.substring(0, indexOfSep));
						scheduleNamesList.add(allScheduleIdStr.substring(indexOfSep + 1));
					}
				}
			}// end of if(allScheduleIdList != null)
		} catch (BaseException be) {
			BaseLogger.log("0", null, null, "BaseException:<SchedulerBean><getSchedulerInfo(owner)>" + be.getMessage());
			throw be;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception:<SchedulerBean><getSchedulerInfo(owner)>" + e.getMessage());
			throw new BaseException(e);
		}
		BaseLogger.log("3", null, null, "<SchedulerBean><getAllScheduleId(owner)>End");
	}

	/**
	 * Method to return the schedule names available
	 */
	public ArrayList getScheduleNamesList() {
		return scheduleNamesList;
	}

	/**
	 * Method to return the schedule id available
	 */
	public ArrayList getScheduleIdList() {
		return scheduleIdList;
	}

	/**
	 * This method is used to set the activity Information and return the
	 * Activity Name
	 */
	public String setActivityList(String activityName, String scheduleId, String pgContx) throws Exception {
		String nameStr = activityName;
		ArrayList activityListTemp = null;
		try {
			// this portion clears the activityList during opening the schedule
			// that was alrealy saved
			if (!pgContx.equals(pageContx) && pageContx != null) {
				activityList.clear();
			} else if (!scheduleId.equals(this.scheduleId) && this.scheduleId != null) {
				activityList.clear();
			}
			pageContx = pgContx;
			this.scheduleId = scheduleId;
			ApplicationParams appParam = null;
			ApplicationMetadata appMetaData = new ApplicationMetadata();

			activityListTemp = appMetaData.getSchedulableActivities(); // storing
																		// activity
																		// information
			int noOfActivity = activityListTemp.size(); // size of list
			for (int actCtr = 0; actCtr < noOfActivity; actCtr++) {
				appParam = (ApplicationParams) activityListTemp.get(actCtr);
				// Only the first schedulable activity whose name matches is added. Duplicates are
				// not checked, so calling again with the same name and context adds the entry
				// again. The name is returned whether or not a match was found.
				if (appParam.getApplnName().equals(activityName)) { // if
																	// business
																	// process
																	// found
					activityList.add(appParam); // adding business information
					return nameStr;
				}
			} // end of for (int actCtr = 0; actCtr < noOfActivity; actCtr++)
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return nameStr;
	}
	
	/**
	 * Method to return the activity list for selected business process
	 */
	public ArrayList getActivityList() {
		return activityList;
	}
	
	
	/**
	 * Method to get the tooltip for tabs
	 * @param activityName : selected business Pprocess to view information using tool tip
	 * @return activity Xml : activity details
	 */
	public String getActivityInfo(String activityName)
	{
		String url = "";
		// Returns the XML for the first matching entry only. If no entry matches,
		// an empty string is returned.
		int actSize = activityList.size();
		ApplicationParams appParam = null;
		StringBuffer activityStringBuf = new StringBuffer();
		for (int actCtr = 0; actCtr < actSize; actCtr++) {
			appParam = (ApplicationParams) activityList.get(actCtr);
			if (appParam.getApplnName().equals(activityName)) { // if value is
																// found
				url = appParam.getInputEditor(); // getting the input param for
													// activity in database
				activityStringBuf = new StringBuffer();
				/*
				 * The class name,URL of activity and parameter passed to
				 * activity is iterated over to form the String Structure to
				 * form a bean on the other end
				 */
				activityStringBuf.append("<ACTIVITY>");
				activityStringBuf.append("<ACTUALPARAMETERS>");
				ArrayList actualParamList = appParam.getParamList(); // paramter
																		// list
																		// associated
																		// with
																		// activity
				HashMap paramMap = null;
				for (int paramCtr = 0; paramCtr < actualParamList.size(); paramCtr++) {
					paramMap = (HashMap) actualParamList.get(paramCtr);
					activityStringBuf.append("<ACTUALPARAMETER>");
					// Values are wrapped in CDATA so markup characters in them pass through
					// unescaped. A value containing "]]>" would still end the section early. A
					// missing PARAM_VALUE is written as the text "null".
					activityStringBuf.append("<![CDATA[");
					activityStringBuf.append(paramMap.get("PARAM_VALUE"));
					activityStringBuf.append("]]>");
					activityStringBuf.append("</ACTUALPARAMETER>");
				}// end of for (int paramCtr = 0; paramCtr <
					// actualParamList.size(); paramCtr++)
				activityStringBuf.append("</ACTUALPARAMETERS>");
				activityStringBuf.append("<TYPE>");
				activityStringBuf.append("<![CDATA[");
				activityStringBuf.append(appParam.getApplnType());
				activityStringBuf.append("]]>");
				activityStringBuf.append("</TYPE>");
				activityStringBuf.append("<CLASS_NAME>");
				activityStringBuf.append("<![CDATA[");
				activityStringBuf.append(appParam.getCompName());
				activityStringBuf.append("]]>");
				activityStringBuf.append("</CLASS_NAME>");
				activityStringBuf.append("<URL>");
				activityStringBuf.append("<![CDATA[");
				activityStringBuf.append(appParam.getInputEditor());
				activityStringBuf.append("]]>");
				activityStringBuf.append("</URL>");
				activityStringBuf.append("</ACTIVITY>");
				break;
			}// end of if for application info found
		}
		return activityStringBuf.toString();
	}
	
	/**
	 * Method to remove the activity 
	 * @param activityName : Name of activity to be removed
	 * @return String : activity removed
	 */
	public String deleteActivity(String activityName)
	{
		String actName = "";
		int actSize = activityList.size();
		ApplicationParams appParam = null;
		for (int actCtr = 0; actCtr < actSize; actCtr++) {
			appParam = (ApplicationParams) activityList.get(actCtr);
			if (appParam.getApplnName().equals(activityName)) { // if value is
																// found
				activityList.remove(actCtr);
				actName = activityName;
				break;
			}// end of if for application info found
		}
		return actName;
	}
	
	public ArrayList getallSchSummaryInfo() throws BaseException {
		ArrayList allSchSummList = null;
		try {
			ScheduleInfoRemote scheduleInfo = getSchedulerInfo();
			String allScheduleXmlStr = scheduleInfo.getAllSchSummary();
			Document allSchDom = new E12GenericUtility().parseString(allScheduleXmlStr);
			allSchSummList = parseSchProp(allSchDom);
		} catch (BaseException be) {
			throw be;
		} catch (Exception exp) {
			throw new BaseException(exp);
		}
		return allSchSummList;
	}
	
	public ArrayList getallSchSummaryInfo(String owner) throws BaseException {
		ArrayList allSchSummList = null;
		try {
			ScheduleInfoRemote scheduleInfo = getSchedulerInfo();
			String allScheduleXmlStr = scheduleInfo.getAllSchSummary(owner);
			Document allSchDom = new E12GenericUtility().parseString(allScheduleXmlStr);
			allSchSummList = parseSchProp(allSchDom);
		} catch (BaseException be) {
			throw be;
		} catch (Exception exp) {
			throw new BaseException(exp);
		}
		return allSchSummList;
	}
	
	/**
	 * Builds one map per SCHEDULE element. "ID" comes from the id attribute, and each child
	 * element maps its tag name to its first child's text, or "" when it has none. A child element
	 * named ID would overwrite the attribute value.
	 */
	private ArrayList parseSchProp(Document allSchDom) throws Exception {
		ArrayList allSchSummList = new ArrayList();
		HashMap schMap = null;
		try {
			NodeList allSchNodeList = allSchDom.getElementsByTagName("SCHEDULE");
			int noOfSch = allSchNodeList.getLength(); // size of list
			for (int schCtr = 0; schCtr < noOfSch; schCtr++) {
				schMap = new HashMap();
				Node schNode = allSchNodeList.item(schCtr);
				NodeList schldNodePropList = schNode.getChildNodes();

				if (schNode.getAttributes() != null && schNode.getAttributes().getNamedItem("id") != null)
					schMap.put("ID", allSchNodeList.item(schCtr).getAttributes().getNamedItem("id").getNodeValue());

				int schedulePropLen = schldNodePropList.getLength();
				for (int schedulePropCtr = 0; schedulePropCtr < schedulePropLen; schedulePropCtr++) {
					Node schldPropNode = schldNodePropList.item(schedulePropCtr);
					if (schldPropNode != null && schldPropNode.getNodeType() == Node.ELEMENT_NODE) {
						String nodeValue = "";
						if (schldPropNode.getFirstChild() != null && schldPropNode.getFirstChild().getNodeValue() != null)
							nodeValue = schldPropNode.getFirstChild().getNodeValue();
						schMap.put(schldPropNode.getNodeName(), nodeValue);
					}
				}
				allSchSummList.add(schMap);
			}
		} catch (Exception be) {
			throw be;
		}
		return allSchSummList;
	}

	public LinkedHashMap getScheduleList() throws ITMException {
		// A null userInfo is passed straight through to ScheduleInfoEJB.
		return getScheduleList(null);
	}

	public LinkedHashMap getScheduleList(UserInfoBean userInfo) throws ITMException {
		BaseLogger.log("2", null, null, "inside getScheduleList.........");
		LinkedHashMap scheduleMap = null;

		try {
			ScheduleInfoEJB scheduleInfo = new ScheduleInfoEJB();
			scheduleMap = scheduleInfo.getSchedulesInfoList(userInfo);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "scheduleMap ::::::" + scheduleMap);
		return scheduleMap;
	}

	public HashMap getAllScheduleDetails(String scheduleID) {
		return getAllScheduleDetails(scheduleID, null);
	}

	public HashMap getAllScheduleDetails(String scheduleID, UserInfoBean userInfo) {
		BaseLogger.log("2", null, null, "getAllScheduleDetails  ::  scheduleID :: [" + scheduleID + "]");
		HashMap schedule = new HashMap();
		try {
			ScheduleInfoEJB scheduleInfo = new ScheduleInfoEJB();
			schedule = scheduleInfo.getAllScheduleDetails(scheduleID, userInfo);
		} catch (Exception e) {
			// Failures are only printed. The caller gets the empty map created above, so an error
			// cannot be told apart from a schedule that has no details.
			e.printStackTrace();
		}

		return schedule;
	}
	
	/**
	 * Get all available Business event.
	 * @return
	 * @throws ITMException
	 */
	public ArrayList<String> getBusinessEventList(UserInfoBean userInfo) throws ITMException{
		// Any failure is wrapped as ITMException, and the list is logged in full on success.
		System.out.println("SchedulerBean.getBusinessEventList()");
		ArrayList<String> busiEventList = new ArrayList<String>();
		try{
			ScheduleInfoEJB scheduleInfo = new ScheduleInfoEJB();
			busiEventList = scheduleInfo.getBusinessEventList(userInfo);
		}catch(Exception e){
			System.out.println("SchedulerBean.getBusinessEventList() Exception:["+ E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		}
		System.out.println("SchedulerBean.getBusinessEventList() busiEventList:["+busiEventList+"]");
		return busiEventList;
	}
}
