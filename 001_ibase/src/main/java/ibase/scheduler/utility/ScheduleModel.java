/*
 * Holds one schedule definition that is read from a SCHEDULE XML document and written back out as
 * XML. The Document constructor makes two passes. The first goes over the direct children of
 * SCHEDULE: it fills the scalar properties and gathers actual parameter values into actParamList
 * and actParamMap, with actParamStart marking where each SCHEDULE_OBJ id's values begin. The
 * second goes over every SCHEDULE_OBJ element: named ones become ApplicationParams taken from the
 * application metadata, and nameless ones are kept as serialized XML strings in activitiesList.
 * Both toString methods write the properties through getGeneralString and then each activity,
 * pairing every parameter definition with the value found at its object's start index plus its
 * position. Parameter values are added only while parsing, so a model built with the no-argument
 * constructor writes its non-report parameter values empty.
 */
package ibase.scheduler.utility;

import ibase.utility.ApplicationMetadata;
import ibase.utility.ApplicationParams;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class ScheduleModel.
 * 
 */
public class ScheduleModel implements Serializable {

	private String scheduleId;

	private String name;

	private String startDate;

	private String excludeStartDay;

	private String excludeEndDay;

	private String excludeStartTime;

	private String excludeEndTime;

	private String startTime;

	private String interval;

	private String scheduleSeq;

	private String exceptionType;

	private String criteria;

	private String debugMode;

	/**
	 * Set to "OTHER" by the Document constructor when the schtype attribute is missing or blank.
	 */
	private String schType;

	/**
	 * Together with lookupName and className, filled only from the TYPE, LOOKUP_NAME and
	 * CLASS_NAME children of a SCHEDULE_OBJ that has no name attribute.
	 */
	private String type;

	private String lookupName;

	private String className;

	private String objectName;

	/**
	 * Defaults to "C", and setStatus maps a null argument back to "C", so a parsed model without a
	 * STATUS element still reports "C".
	 */
	private String status="C";

	private String owner;
	
	private String owner_type;

	private String lastSchFireOn;

	private String nextDueDate;

	/**
	 * Mixed content: ApplicationParams for named SCHEDULE_OBJ elements and Strings holding the
	 * serialized XML of nameless ones; every reader checks with instanceof before casting.
	 */
	private ArrayList activitiesList = new ArrayList();

	/**
	 * Holds serialized XML rather than plain text, which is why getGeneralString writes it without
	 * a CDATA wrapper.
	 */
	private String userInfo = "";
	
	private String scheduleInfo = "";

	private String runMode = "";

	private String busiEvent = "";
	/**
	 * @return the actParamMap
	 */
	public HashMap<String, String> getactParamMap() {
		// Returns the live map, so changes a caller makes show up in later toString output.
		return actParamMap;
	}

	/**
	 * Flat list of actual parameter values in document order across all SCHEDULE_OBJ elements; a
	 * parameter node with no child still takes a slot, holding the string "null".
	 */
	private ArrayList actParamList = new ArrayList();

	/** activity id -> the index in actParamList of its first value: the list holds the values of every activity in turn */
	private HashMap<String, Integer> actParamStart = new HashMap<String, Integer>();

	/**
	 * Maps each ACTUALPARAMETER name attribute to its text, plus the keys REPORT_ARG_XML and
	 * TRANS_DB for report and visual schedules.
	 */
	public HashMap<String, String> actParamMap = new HashMap<String, String>();
	
	/**
	 * Instantiates a new schedule model.
	 */
	public ScheduleModel() {

	}

	/**
	 * Instantiates a new schedule model.
	 * 
	 * @param scheduleModelStr
	 *            the schedule model str
	 * 
	 * @throws BaseException
	 *             the base exception
	 */
	public ScheduleModel(String scheduleModelStr) throws BaseException {
		// Parses the string with E12GenericUtility and hands the Document to the other
		// constructor; a parse failure surfaces as its BaseException.
		this(new E12GenericUtility().parseString(scheduleModelStr));
	}

	/**
	 * Instantiates a new schedule model.
	 * 
	 * @param scheduleModelDom
	 *            the schedule model dom
	 * 
	 * @throws BaseException
	 *             the base exception
	 */
	public ScheduleModel(Document scheduleModelDom) throws BaseException {
		try {
			BaseLogger.log("3",null,null,"SCHEDULE_MODEL::" + scheduleModelDom.toString());
			// Add the dom of Schedule Actual Parameter to a java object.
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Get the schedule properties
			NodeList rootNodeList = scheduleModelDom.getElementsByTagName("SCHEDULE");
			BaseLogger.log("3",null,null,"RootNodeList::-"+rootNodeList.toString());
			// Only the first SCHEDULE element is used. If there is none, the null node fails on
			// the next line and the resulting exception is rethrown wrapped in a BaseException.
			Node rootNode = rootNodeList.item(0);

			// Set the schedule id ....
			if (rootNode.getAttributes() != null
					&& rootNode.getAttributes().getNamedItem("id") != null) {
				setScheduleId(rootNode.getAttributes().getNamedItem("id").getNodeValue());
			}

			if (rootNode.getAttributes() != null
					&& rootNode.getAttributes().getNamedItem("schtype") != null) {
				String schType = rootNode.getAttributes().getNamedItem("schtype")
						.getNodeValue();
				setSchType(schType);

				// A schtype attribute made only of whitespace, e.g. "  ", is replaced by "OTHER",
				// just like a missing attribute.
				if (schType.trim().length() == 0) {
					setSchType("OTHER");
				}
			} else {
				setSchType("OTHER");
			}

			NodeList schldNodePropList = rootNodeList.item(0).getChildNodes();
			BaseLogger.log("3",null,null,"ScheduleModel.schldNodePropList-->[" + schldNodePropList + "]");

			int noOfSchldProp = schldNodePropList.getLength();
			for (int schldCtr = 0; schldCtr < noOfSchldProp; schldCtr++) {
				Node schldPropNode = schldNodePropList.item(schldCtr);

				BaseLogger.log("3",null,null,"jamie::" + genericUtility.serializeDom(schldPropNode));

				// Children without a first child, such as empty elements and text nodes, are
				// skipped here, so the matching field keeps its default.
				if (schldPropNode != null && schldPropNode.getFirstChild() != null) {
					String schldPropName = schldPropNode.getNodeName();
					BaseLogger.log("3",null,null,"schldPropName::" + schldPropName);

					if ("NAME".equals(schldPropName)) {
						setName(schldPropNode.getFirstChild().getNodeValue());
					} else if ("SCHEDULEINFO".equals(schldPropName)) {
						setScheduleInfo(schldPropNode.getFirstChild().getNodeValue());
					} 
					else if ("START_DATE".equals(schldPropName)) {
						setStartDate(schldPropNode.getFirstChild().getNodeValue());
					} else if ("START_TIME".equals(schldPropName)) {
						setStartTime(schldPropNode.getFirstChild().getNodeValue());
					} else if ("EXCLUDE_START_DAY".equals(schldPropName)) {
						setExcludeStartDay(schldPropNode.getFirstChild().getNodeValue());
					} else if ("EXCLUDE_END_DAY".equals(schldPropName)) {
						setExcludeEndDay(schldPropNode.getFirstChild().getNodeValue());
					} else if ("EXCLUDE_START_TIME".equals(schldPropName)) {
						setExcludeStartTime(schldPropNode.getFirstChild().getNodeValue());
					} else if ("EXCLUDE_END_TIME".equals(schldPropName)) {
						setExcludeEndTime(schldPropNode.getFirstChild().getNodeValue());
					} else if ("LAST_SCH_FIRE_ON".equals(schldPropName)) {
						setLastSchFireOn(schldPropNode.getFirstChild().getNodeValue());
					} else if ("NEXT_DUE_DATE".equals(schldPropName)) {
						setNextDueDate(schldPropNode.getFirstChild().getNodeValue());
					} else if ("INTERVAL".equals(schldPropName)) {
						setInterval(schldPropNode.getFirstChild().getNodeValue());
					} else if ("SCHEDULE_SEQ".equals(schldPropName)) {
						setScheduleSeq(schldPropNode.getFirstChild().getNodeValue());
					} else if ("EXCEPTION_TYPE".equals(schldPropName)) {
						setExceptionType(schldPropNode.getFirstChild().getNodeValue());
					} else if ("CRITERIA".equals(schldPropName)) {
						setCriteria(schldPropNode.getFirstChild().getNodeValue());
					} else if ("DEBUG_MODE".equals(schldPropName)) {
						setDebugMode(schldPropNode.getFirstChild().getNodeValue());
					} else if ("STATUS".equals(schldPropName)) {
						setStatus(schldPropNode.getFirstChild().getNodeValue());
					} else if ("OWNER".equals(schldPropName)) {
						setOwner(schldPropNode.getFirstChild().getNodeValue());
						// OWNER also needs a TYPE attribute, whose value becomes owner_type and is
						// written back as the TYPE attribute of OWNER.
						setOwner_type(schldPropNode.getAttributes().getNamedItem("TYPE").getNodeValue());
					} else if ("USERINFOXML".equals(schldPropName)) {
						// USERINFOXML keeps its first child serialized as XML text rather than as
						// a plain value.
						String userInfoXml = new E12GenericUtility().serializeDom(schldPropNode
								.getChildNodes().item(0));
						setUserInfo(userInfoXml);
					} else if ("RUNMODE".equals(schldPropName)) {
						setRunMode(schldPropNode.getFirstChild().getNodeValue());
					}
					else if ("BUSI_EVENT".equals(schldPropName)) {
						setBusiEvent(schldPropNode.getFirstChild().getNodeValue());
					} else if("SCHEDULE_OBJ".equals(schldPropName)){
						
						// The parameter nodes are the children of the first child of this
						// SCHEDULE_OBJ (the same node as schldPropNode), i.e. of its wrapper
						// element.
						NodeList schldNodeActualParam = schldNodePropList.item(schldCtr).getChildNodes().item(0).getChildNodes();
						int noOfSchldparam = schldNodeActualParam.getLength();
						BaseLogger.log("9",null,null,"Actual Parameter Length-------["+noOfSchldparam+"]------");
						
						String scheduleObjName = "";
						if(schldPropNode.getAttributes() != null && schldPropNode.getAttributes().getNamedItem("name") != null){
							scheduleObjName = schldPropNode.getAttributes().getNamedItem("name").getNodeValue();
						}
						BaseLogger.log("9",null,null, "scheduleObjName [" + scheduleObjName + "]");
						
						String nodeName = "";
						String nodeValue = "";
						// Recorded before any value of this object is added, so it is the index of
						// its first value; getAttribute yields "" when there is no id, and a later
						// SCHEDULE_OBJ with the same id replaces the entry. For example, with
						// object A holding 2 values and then object B, B's start is 2.
						actParamStart.put(((Element) schldPropNode).getAttribute("id"), actParamList.size());
						
						for (int Ctr = 0; Ctr < noOfSchldparam; Ctr++) {
							Node schldParamNode = schldNodeActualParam.item(Ctr);
							if(schldParamNode != null && schldParamNode.getFirstChild() != null){
								// Searches the whole document, not just this SCHEDULE_OBJ, and is
								// re-read on every parameter node, so one shared map receives
								// every parameter and a later element with the same name
								// overwrites an earlier value.
								NodeList nodeList= scheduleModelDom.getElementsByTagName("ACTUALPARAMETER");
								BaseLogger.log("3",null,null,"nodeList::"+nodeList.getLength());
								// For these two object names, compared ignoring case, the
								// arguments are kept as XML: the first Root element of the
								// document is serialized, but only if an Arguments element also
								// exists somewhere in it.
								if ("Report Schedule".equalsIgnoreCase(scheduleObjName) || "Schedule Visuals".equalsIgnoreCase(scheduleObjName)){
									NodeList scheRootNodeList = scheduleModelDom.getElementsByTagName("Root");
									if(scheRootNodeList.getLength() > 0){
										NodeList argumentsList =  scheduleModelDom.getElementsByTagName("Arguments");
										if(argumentsList.getLength() > 0){											
											String arguementsXmlData = genericUtility.serializeDom(scheRootNodeList.item(0));
											actParamMap.put("REPORT_ARG_XML", arguementsXmlData);
											actParamList.add(arguementsXmlData);
											// The first trans_db element with text, if any, is
											// copied into actParamMap under TRANS_DB.
											if(scheduleModelDom.getElementsByTagName("trans_db").item(0)!=null && scheduleModelDom.getElementsByTagName("trans_db").item(0).getFirstChild()!=null){
												String transDb = scheduleModelDom.getElementsByTagName("trans_db").item(0).getFirstChild().getNodeValue();
												BaseLogger.log("3",null,null,"Morgan----TRANS_DB:: [ " + transDb + " ]");
												actParamMap.put("TRANS_DB",transDb);
											}
											
										}
									}
							} else {
								for (int i = 0; i < nodeList.getLength(); i++) {
									Node childNode = nodeList.item(i);
									BaseLogger.log("3",null,null,"childNode getNodeName:: [" + childNode.getNodeName() + "]");
									// Node type 1 is the DOM element node type.
									if (childNode.getNodeType() == 1 && childNode != null) {
										// The test runs on the serialized element text, so when
										// "name" appears nowhere in it, nodeName keeps the value
										// taken from the previous element.
										if (genericUtility.serializeDom(childNode).contains("name")) {
											nodeName = getAttributeVal(childNode);
										}
										BaseLogger.log("3",null,null,"nodeName" + nodeName);
										if (childNode.getFirstChild() != null && nodeName != null) {
											nodeValue = childNode.getFirstChild().getNodeValue();
											BaseLogger.log("3",null,null,"nodeValue" + nodeValue);
											actParamMap.put(nodeName, nodeValue);
										}
									}

								}
								
								BaseLogger.log("3",null,null,"actParamMap:::::" + actParamMap);

									// Only non-text nodes add their first child's value to the
									// positional list.
									if(schldParamNode.getNodeName() != null && !schldParamNode.getNodeName().equalsIgnoreCase("#text")) {
										actParamList.add(schldParamNode.getFirstChild().getNodeValue() );
										BaseLogger.log("3",null,null,"actParamList in ::"+actParamList);
										BaseLogger.log("3",null,null,"actParamMap in:::::" + actParamMap);
									}
								}	
							}// Else Part
							else{
								// A parameter node with no child keeps its position with the text
								// "null", and a null key is stored in the map.
								actParamList.add("null");
								actParamMap.put(null,null);
							}
						}// End For							
					}
				}
			}

			// Get the schedule objects
			NodeList schldObjList = scheduleModelDom.getElementsByTagName("SCHEDULE_OBJ");
			// Second pass: getElementsByTagName returns every SCHEDULE_OBJ in document order,
			// including those already visited for parameters above.
			int noOfSchldObj = schldObjList.getLength();
			BaseLogger.log("3",null,null,"noOfSchldObj::[ " + noOfSchldObj + " ]");

			for (int schCtr = 0; schCtr < noOfSchldObj; schCtr++) {

				Node schldObj = schldObjList.item(schCtr);
				BaseLogger.log("3",null,null,"schldObj::[ " + schldObj.getNodeName() + " ]");

				if (schldObj.getAttributes() != null
						&& schldObj.getAttributes().getNamedItem("name") != null) {
					// A named object is resolved through populateApplnParams, which looks up the
					// metadata model and stamps the element's id on it.
					ApplicationParams appParam = populateApplnParams(schldObj);
					BaseLogger.log("3",null,null,"appParam [" + schCtr + "] ::[ " + appParam + " ]");

					activitiesList.add(appParam);
				}
				else {
					if (schldObj.getAttributes() != null
							&& schldObj.getAttributes().getNamedItem("name") == null) {

						// A nameless object is treated as a stored definition: its TYPE,
						// LOOKUP_NAME and CLASS_NAME children set this model's fields, and the
						// whole element is kept as an XML string.
						NodeList schldObjChildList = schldObj.getChildNodes();

						int schldObjLen = schldObjChildList.getLength();
						for (int schldObjCtr = 0; schldObjCtr < schldObjLen; schldObjCtr++) {

							Node objNode = schldObjChildList.item(schldObjCtr);

							if (objNode != null && objNode.getFirstChild() != null) {
								String schldName = objNode.getNodeName();

								if ("TYPE".equals(schldName)) {
									setType(objNode.getFirstChild().getNodeValue());
								} else if ("LOOKUP_NAME".equals(schldName)) {
									setLookupName(objNode.getFirstChild().getNodeValue());
								} else if ("CLASS_NAME".equals(schldName)) {
									setClassName(objNode.getFirstChild().getNodeValue());
								}
							}

						}

						activitiesList.add(new E12GenericUtility().serializeDom(schldObj));
					}

				}
			}
		} catch (BaseException be) {
			// BaseException passes through unchanged, and any other failure while reading the DOM
			// is wrapped in a BaseException.
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	private void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	private void setName(String name) {
		this.name = name;
	}

	private void setOwner(String owner) {
		this.owner = owner;
	}
	private void setOwner_type(String owner_type) {
		this.owner_type = owner_type;
	}
	private void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	private void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setLastSchFireOn(String lastSchFireOn) {
		this.lastSchFireOn = lastSchFireOn;
	}

	private void setExcludeStartDay(String excludeStartDay) {
		this.excludeStartDay = excludeStartDay;
	}

	private void setExcludeEndDay(String excludeEndDay) {
		this.excludeEndDay = excludeEndDay;
	}
	private void setExcludeStartTime(String excludeStartTime) {
		this.excludeStartTime = excludeStartTime;
	}

	private void setExcludeEndTime(String excludeEndTime) {
		this.excludeEndTime = excludeEndTime;
	}

	public void setNextDueDate(String nextDueDate) {
		this.nextDueDate = nextDueDate;
	}
	
	private void setInterval(String interval) {
		this.interval = interval;
	}

	private void setScheduleSeq(String scheduleSeq) {
		this.scheduleSeq = scheduleSeq;
	}

	private void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	private void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	private void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}

	private void setType(String type) {
		this.type = type;
	}

	private void setLookupName(String lookupName) {
		this.lookupName = lookupName;
	}

	private void setClassName(String className) {
		this.className = className;
	}

	/**
	 * A null argument resets the status to "C" instead of storing null.
	 */
	public void setStatus(String status) {
		if (status != null) {
			this.status = status;
		} else {
			this.status = "C";
		}

	}

	private void setSchType(String schType) {
		this.schType = schType;
	}

	/**
	 * Adds the activities list.
	 * 
	 * @param appParams
	 *            the app params
	 */
	public void addActivitiesList(ApplicationParams appParams) {
		// The added params are serialized by toString. Unless their id matches a SCHEDULE_OBJ id
		// seen while parsing, no start index is found and their non-report parameter values are
		// written empty.
		activitiesList.add(appParams);
	}

	/**
	 * set the User Id for which Schedule is firing
	 * 
	 * @param userInfo
	 */

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

    public void setScheduleInfo(String scheduleInfo){
    	this.scheduleInfo = scheduleInfo;
    }
	
	private void setRunMode(String runMode) {
		this.runMode = runMode;
	}
	
	public void setBusiEvent(String busiEvent) {
		this.busiEvent = busiEvent;
	}
	public String getBusiEvent() {
		return busiEvent;
	}

	/**
	 * Gets the schedule id.
	 * 
	 * @return the schedule id
	 */
	public String getScheduleId() {
		return scheduleId;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the owner.
	 * 
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Gets the start date.
	 * 
	 * @return the start date
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Gets the start time.
	 * 
	 * @return the start time
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * Gets the last sch fire on.
	 * 
	 * @return the last sch fire on
	 */
	public String getLastSchFireOn() {
		return lastSchFireOn;
	}

	/**
	 * Gets the exclude start day.
	 * 
	 * @return the exclude start day
	 */
	public String getExcludeStartDay() {
		return excludeStartDay;
	}

	/**
	 * Gets the exclude end day.
	 * 
	 * @return the exclude end day
	 */
	public String getExcludeEndDay() {
		return excludeEndDay;
	}
    
	/**
	 * Gets the exclude start time.
	 * 
	 * @return the exclude start time
	 */
	public String getExcludeStartTime(){
		return excludeStartTime;
	}
	
	/**
	 * Gets the exclude end time.
	 * 
	 * @return the exclude end time
	 */
	public String getExcludeEndTime(){
		return excludeEndTime;
	}
	
	/**
	 * Gets the next due date.
	 * 
	 * @return the next due date
	 */
	public String getNextDueDate() {
		return nextDueDate;
	}

	/**
	 * Gets the interval.
	 * 
	 * @return the interval
	 */
	public String getInterval() {
		return interval;
	}

	/**
	 * Gets the schedule seq.
	 * 
	 * @return the schedule seq
	 */
	public String getScheduleSeq() {
		return scheduleSeq;
	}

	/**
	 * Gets the exception type.
	 * 
	 * @return the exception type
	 */
	public String getExceptionType() {
		return exceptionType;
	}

	/**
	 * Gets the criteria.
	 * 
	 * @return the criteria
	 */
	public String getCriteria() {
		return criteria;
	}

	/**
	 * Gets the debug mode.
	 * 
	 * @return the debug mode
	 */
	public String getDebugMode() {
		return debugMode;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the lookup name.
	 * 
	 * @return the lookup name
	 */
	public String getLookupName() {
		return lookupName;
	}

	/**
	 * Gets the class name.
	 * 
	 * @return the class name
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Gets the type.
	 * 
	 * @param activityId
	 *            the activity id
	 * 
	 * @return the type
	 */
	public String getType(String activityId) {
		// Scans only the ApplicationParams entries; if several share the id, the last match wins,
		// and "" is returned when none match.
		int actsize = activitiesList.size();
		String type = "";
		ApplicationParams appParams = null;
		for (int actCtr = 0; actCtr < actsize; actCtr++) {
			if (!(activitiesList.get(actCtr) instanceof ApplicationParams)) {
				continue;
			}
			appParams = (ApplicationParams) activitiesList.get(actCtr);

			if (appParams.getApplnId().equals(activityId)) {
				type = appParams.getApplnType();
			}
		}
		return type;
	}

	/**
	 * Gets the lookup name.
	 * 
	 * @param activityId
	 *            the activity id
	 * 
	 * @return the lookup name
	 */
	public String getLookupName(String activityId) {
		// Delegates to getClassName, so it returns the component name of the matching activity.
		return getClassName(activityId);
	}

	/**
	 * Gets the class name.
	 * 
	 * @param activityId
	 *            the activity id
	 * 
	 * @return the class name
	 */
	public String getClassName(String activityId) {
		// Same scan as getType(String), but returns getCompName of the last matching activity, or
		// "" when none match.
		int actsize = activitiesList.size();
		String className = "";
		ApplicationParams appParams = null;
		for (int actCtr = 0; actCtr < actsize; actCtr++) {
			if (!(activitiesList.get(actCtr) instanceof ApplicationParams)) {
				continue;
			}
			appParams = (ApplicationParams) activitiesList.get(actCtr);

			if (appParams.getApplnId().equals(activityId)) {
				className = appParams.getCompName();
			}
		}
		return className;
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Gets the activities list.
	 * 
	 * @return the activities list
	 */
	public ArrayList getActivitiesList() {
		// Returns the live list holding both ApplicationParams and String entries.
		return activitiesList;
	}

	/**
	 * Get the schedule type.
	 * 
	 * @return the schType
	 */
	public String getSchType() {
		return schType;
	}

	/**
	 * get the User Id String
	 * 
	 * @return
	 */
	public String getUserInfo() {
		return userInfo;
	}

	/**
	 * Returns the schedule info set while parsing or through setScheduleInfo.
	 */
	public String getScheduleInfo(String scheduleInfo){
		return this.scheduleInfo;
	}
	public String getRunMode() {
		return runMode;
	}

	/**
	 * Gets the prop value.
	 * 
	 * @param propName
	 *            the prop name
	 * 
	 * @return the prop value
	 */
	public String getPropValue(String propName) {
		// Matches names ignoring case, so "SCHEDULE_ID" and "schedule_id" both give scheduleId.
		// Names not listed, including status, type and class name, give "", while a listed
		// property that was never set gives null.
		String propValue = "";

		if (propName.equalsIgnoreCase("schedule_Id")) {
			propValue = scheduleId;
		} else if (propName.equalsIgnoreCase("name")) {
			propValue = name;
		} else if (propName.equalsIgnoreCase("owner")) {
			propValue = owner;
		} else if (propName.equalsIgnoreCase("owner_type")) {
			propValue = owner_type;
		} else if (propName.equalsIgnoreCase("start_Date")) {
			propValue = startDate;
		} else if (propName.equalsIgnoreCase("exclude_start_day")) {
			propValue = excludeStartDay;
		} else if (propName.equalsIgnoreCase("exclude_end_day")) {
			propValue = excludeEndDay;
		} else if (propName.equalsIgnoreCase("exclude_start_time")) {
			propValue = excludeStartTime;
		} else if (propName.equalsIgnoreCase("exclude_end_time")) {
			propValue = excludeEndTime;
		}else if (propName.equalsIgnoreCase("start_Time")) {
			propValue = startTime;
		} else if (propName.equalsIgnoreCase("last_sch_fire_on")) {
			propValue = lastSchFireOn;
		} else if (propName.equalsIgnoreCase("next_due_date")) {
			propValue = nextDueDate;
			BaseLogger.log("3",null,null,"ScheduleModel.next_due_date.value --["+propValue+"]");
		} else if (propName.equalsIgnoreCase("interval")) {
			propValue = interval;
		} else if (propName.equalsIgnoreCase("schedule_Seq")) {
			propValue = scheduleSeq;
		} else if (propName.equalsIgnoreCase("exception_Type")) {
			propValue = exceptionType;
		} else if (propName.equalsIgnoreCase("criteria")) {
			propValue = criteria;
		} else if (propName.equalsIgnoreCase("debug_Mode")) {
			propValue = debugMode;
		} else if (propName.equalsIgnoreCase("schType")) {
			propValue = schType;
		} else if (propName.equalsIgnoreCase("userinfoxml")) {
			propValue = userInfo;
		} else if(propName.equalsIgnoreCase("scheduleInfo")) {
			propValue = scheduleInfo;
		} else if (propName.equalsIgnoreCase("runmode")) {
			propValue = runMode;
		} else if (propName.equalsIgnoreCase("busiEvent")) {
			propValue = busiEvent;
		}

		return propValue;

	}

	/**
	 * Retrun the String.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		// Builds the full SCHEDULE XML: the property block, then one SCHEDULE_OBJ per
		// ApplicationParams entry, with String entries copied verbatim, then the closing tag.
		StringBuffer schldMdlStringBuf = new StringBuffer();
		schldMdlStringBuf.append(getGeneralString());

		int noOfActivities = activitiesList.size();

		ApplicationParams appParams = null;
		for (int actCtr = 0; actCtr < noOfActivities; actCtr++) {
			if (activitiesList.get(actCtr) instanceof ApplicationParams) {
				appParams = (ApplicationParams) activitiesList.get(actCtr);

				schldMdlStringBuf.append("<SCHEDULE_OBJ ");
				schldMdlStringBuf.append(" id= '");
				schldMdlStringBuf.append(appParams.getApplnId());
				schldMdlStringBuf.append("' name= '");
				schldMdlStringBuf.append(appParams.getApplnName());
				schldMdlStringBuf.append("' type= '");
				schldMdlStringBuf.append(appParams.getApplnType());
				schldMdlStringBuf.append("'>");
				schldMdlStringBuf.append("<ACTUALPARAMETERS>");
				// Report and visual schedules carry their arguments as a single XML parameter

				BaseLogger.log("3",null,null,"appParams.getApplnName() ["+appParams.getApplnName()+"]");
            	// Report and visual schedules write one ACTUALPARAMETER holding the stored
            	// REPORT_ARG_XML; if that key was never set, StringBuffer writes the text "null".
            	if("Report Schedule".equalsIgnoreCase(appParams.getApplnName()) || "Schedule Visuals".equalsIgnoreCase(appParams.getApplnName())){
				schldMdlStringBuf.append("<ACTUALPARAMETER>");
            		if(actParamMap != null) {
						schldMdlStringBuf.append(actParamMap.get("REPORT_ARG_XML"));
            		}
				schldMdlStringBuf.append("</ACTUALPARAMETER>");
	            } 
            	else{
				ArrayList actualParamList = appParams.getParamList();
				// A missing id defaults to the list size, so every index check below fails and
				// each value is left empty. Example: start 2 for object B, so its parameter 1
				// reads actParamList index 3.
				int paramStart = actParamStart.getOrDefault(appParams.getApplnId(), actParamList.size());

				HashMap paramMap = null;

				BaseLogger.log("3",null,null,
						"actualParamList :: Size ::[" + actualParamList.size()
								+ "]," + " actParamList :: Size ::[" + actParamList.size() + "]");

				for (int paramCtr = 0; paramCtr < actualParamList.size(); paramCtr++) {
					paramMap = (HashMap) actualParamList.get(paramCtr);

					String dataType = (String) paramMap.get("PARAM_DATA_TYPE");
					String paramName = (String) paramMap.get("PARAM_NAME");

					schldMdlStringBuf.append("<ACTUALPARAMETER ");

					schldMdlStringBuf.append(" type= '");
					schldMdlStringBuf.append(dataType).append("'");
					schldMdlStringBuf.append(" name= '");
					schldMdlStringBuf.append(paramName);
					schldMdlStringBuf.append("'>");
					// Non-XML values are wrapped in CDATA so that markup characters in them stay
					// text; XML values are inserted raw so they become child elements.
					if (!dataType.equalsIgnoreCase("XML")) {
						schldMdlStringBuf.append("<![CDATA[");
						BaseLogger.log("3",null,null," paramCtr :: [" + paramCtr + "]");

						// The bounds check leaves the value empty when the list holds fewer values
						// than the metadata defines parameters.
						if(actParamList.size() > paramStart + paramCtr){
							schldMdlStringBuf.append(actParamList.get(paramStart + paramCtr));
							
						}
						schldMdlStringBuf.append("]]>");
					} else {
						BaseLogger.log("3",null,null,"Else condn paramCtr :: [" + paramCtr + "]");

						if(actParamList.size() > paramStart + paramCtr){
							schldMdlStringBuf.append(actParamList.get(paramStart + paramCtr));
						}

					}

					schldMdlStringBuf.append("</ACTUALPARAMETER>");

				}
			}

				schldMdlStringBuf.append("</ACTUALPARAMETERS>");
				schldMdlStringBuf.append("</SCHEDULE_OBJ>");

			} else {
				// String entries are nameless SCHEDULE_OBJ elements kept as serialized XML, so
				// they are appended as is.
				schldMdlStringBuf.append((String) activitiesList.get(actCtr));
			}
		}

		// getGeneralString leaves SCHEDULE open; the closing tag is added here after all
		// activities.
		schldMdlStringBuf.append("</SCHEDULE>");

		BaseLogger.log("3",null,null,"schldMdlStringBuf.toString()::" + schldMdlStringBuf.toString());

		return schldMdlStringBuf.toString();
	}

	/**
	 * Retruns the String.
	 * 
	 * @param stop
	 *            the stop
	 * 
	 * @return the string
	 * 
	 * @throws BaseException
	 *             the base exception
	 */
	public String toString(String stop) throws BaseException {
		// Same output as toString(), except that stored String activities are rebuilt through
		// getApplicationParamsStr and any failure is wrapped in a BaseException.
		StringBuffer schldMdlStringBuf = new StringBuffer();

		try {
			schldMdlStringBuf.append(getGeneralString());

			int noOfActivities = activitiesList.size();

			ApplicationParams appParams = null;
			for (int actCtr = 0; actCtr < noOfActivities; actCtr++) {
				if (activitiesList.get(actCtr) instanceof ApplicationParams) {
					appParams = (ApplicationParams) activitiesList.get(actCtr);

					schldMdlStringBuf.append("<SCHEDULE_OBJ ");
					schldMdlStringBuf.append(" id= '");
					schldMdlStringBuf.append(appParams.getApplnId());
					schldMdlStringBuf.append("' name= '");
					schldMdlStringBuf.append(appParams.getApplnName());
					schldMdlStringBuf.append("' type= '");
					schldMdlStringBuf.append(appParams.getApplnType());
					schldMdlStringBuf.append("'>");
					schldMdlStringBuf.append("<ACTUALPARAMETERS>");
					// Report and visual schedules carry their arguments as a single XML parameter
					
					BaseLogger.log("3",null,null,"For Stop appParams.getApplnName() ["+appParams.getApplnName()+"]");
	            	if("Report Schedule".equalsIgnoreCase(appParams.getApplnName()) || "Schedule Visuals".equalsIgnoreCase(appParams.getApplnName())){
	                	schldMdlStringBuf.append("<ACTUALPARAMETER>");
	                		if(actParamMap != null){
							schldMdlStringBuf.append(actParamMap.get("REPORT_ARG_XML"));
	                		}
    					schldMdlStringBuf.append("</ACTUALPARAMETER>");
	                 }	else {
						ArrayList actualParamList = appParams.getParamList();
						// Uses the same start-index rule as toString(): a missing id starts at the
						// list size and writes empty values.
						int paramStart = actParamStart.getOrDefault(appParams.getApplnId(), actParamList.size());

						HashMap paramMap = null;

						for (int paramCtr = 0; paramCtr < actualParamList.size(); paramCtr++) {
							paramMap = (HashMap) actualParamList.get(paramCtr);

							String dataType = (String) paramMap.get("PARAM_DATA_TYPE");
							String paramName = (String) paramMap.get("PARAM_NAME");

							schldMdlStringBuf.append("<ACTUALPARAMETER ");

							schldMdlStringBuf.append(" type= '");
							schldMdlStringBuf.append(dataType).append("'");
							schldMdlStringBuf.append(" name= '");
							schldMdlStringBuf.append(paramName);
							schldMdlStringBuf.append("'>");
							if (!dataType.equalsIgnoreCase("XML")) {
								schldMdlStringBuf.append("<![CDATA[");
								if(actParamList.size() > paramStart + paramCtr ){
									schldMdlStringBuf.append(actParamList.get(paramStart + paramCtr));
									
								}
								schldMdlStringBuf.append("]]>");
							} else {
								if(actParamList.size() > paramStart + paramCtr ){
									schldMdlStringBuf.append(actParamList.get(paramStart + paramCtr));
								}								
							}
							schldMdlStringBuf.append("</ACTUALPARAMETER>");

						}
					}

					schldMdlStringBuf.append("</ACTUALPARAMETERS>");
					schldMdlStringBuf.append("</SCHEDULE_OBJ>");

				} else {
					String scheduleObjStr = (String) activitiesList.get(actCtr);
					// Rebuilds the stored XML into a SCHEDULE_OBJ with ACTUALPARAMETERS instead of
					// copying it verbatim, and fails if its class is not in the application
					// metadata.
					schldMdlStringBuf.append(getApplicationParamsStr(scheduleObjStr));
				}
			}

			schldMdlStringBuf.append("</SCHEDULE>");

		} catch (Exception e) {

			throw new BaseException(e);
		}

		BaseLogger.log("3",null,null,"schldMdlStringBuf.toString()::" + schldMdlStringBuf.toString());

		return schldMdlStringBuf.toString();
	}

	/**
	 * Writes the opening SCHEDULE tag with id and schtype, followed by one element per property.
	 * Null fields come out as the text "null", and the closing SCHEDULE tag is left to the caller.
	 */
	private String getGeneralString() {
		StringBuffer schldMdlStringBuf = new StringBuffer();

		try {
			// Attribute values are written with single quotes and are not escaped.
			schldMdlStringBuf.append("<SCHEDULE");
			schldMdlStringBuf.append(" id= '");
			schldMdlStringBuf.append(scheduleId);
			schldMdlStringBuf.append("' schtype= '");
			schldMdlStringBuf.append(schType);
			schldMdlStringBuf.append("'>");

			schldMdlStringBuf.append("<NAME>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(name);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</NAME>");

			schldMdlStringBuf.append("<SCHEDULEINFO>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(scheduleInfo);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</SCHEDULEINFO>");
			
			schldMdlStringBuf.append("<OWNER ");
			schldMdlStringBuf.append(" TYPE='");
			schldMdlStringBuf.append(owner_type);
			schldMdlStringBuf.append("'>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(owner);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</OWNER>");
			

			schldMdlStringBuf.append("<START_DATE>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(startDate);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</START_DATE>");

			schldMdlStringBuf.append("<START_TIME>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(startTime);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</START_TIME>");

			schldMdlStringBuf.append("<EXCLUDE_START_DAY>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(excludeStartDay);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</EXCLUDE_START_DAY>");

			schldMdlStringBuf.append("<EXCLUDE_END_DAY>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(excludeEndDay);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</EXCLUDE_END_DAY>");

			schldMdlStringBuf.append("<EXCLUDE_START_TIME>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(excludeStartTime);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</EXCLUDE_START_TIME>");

			schldMdlStringBuf.append("<EXCLUDE_END_TIME>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(excludeEndTime);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</EXCLUDE_END_TIME>");

			schldMdlStringBuf.append("<LAST_SCH_FIRE_ON>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(lastSchFireOn);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</LAST_SCH_FIRE_ON>");

			schldMdlStringBuf.append("<NEXT_DUE_DATE>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(nextDueDate);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</NEXT_DUE_DATE>");

			schldMdlStringBuf.append("<INTERVAL>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(interval);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</INTERVAL>");

			schldMdlStringBuf.append("<SCHEDULE_SEQ>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(scheduleSeq);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</SCHEDULE_SEQ>");

			schldMdlStringBuf.append("<EXCEPTION_TYPE>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(exceptionType);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</EXCEPTION_TYPE>");

			schldMdlStringBuf.append("<CRITERIA>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(criteria);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</CRITERIA>");

			schldMdlStringBuf.append("<DEBUG_MODE>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(debugMode);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</DEBUG_MODE>");

			schldMdlStringBuf.append("<STATUS>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(status);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</STATUS>");

			// userInfo already holds serialized XML, so it is embedded directly rather than inside
			// CDATA.
			schldMdlStringBuf.append("<USERINFOXML>");
			schldMdlStringBuf.append(userInfo);
			schldMdlStringBuf.append("</USERINFOXML>");

			schldMdlStringBuf.append("<RUNMODE>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(runMode);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</RUNMODE>");
			
			schldMdlStringBuf.append("<BUSI_EVENT>");
			schldMdlStringBuf.append("<![CDATA[");
			schldMdlStringBuf.append(busiEvent);
			schldMdlStringBuf.append("]]>");
			schldMdlStringBuf.append("</BUSI_EVENT>");

		} catch (Exception e) {
			// A failure here is only printed, and the partly built string is still returned.
			e.printStackTrace();
		}

		return schldMdlStringBuf.toString();
	}

	/**
	 * Populate appln params.
	 * 
	 * @param schldObj
	 *            the schld obj
	 * 
	 * @return the application params
	 * 
	 * @throws BaseException
	 *             the base exception
	 */
	@SuppressWarnings("null")
	public  ApplicationParams populateApplnParams(Node schldObj) throws BaseException {
		// Returns null when the node has no name attribute. Otherwise it looks up the metadata
		// model by name, sets the id from the id attribute, and returns the object produced by
		// ScheduleUtility's copy of it.
		ApplicationParams appParam = null;
		try {
			String activityName = null;
			String activityId = null;

			if (schldObj.getAttributes() != null && schldObj.getAttributes().getNamedItem("name") != null) {
				// An attribute's value is usually held in a child text node; when there is none,
				// the attribute's own node value is used.
				if (schldObj.getAttributes().getNamedItem("name").getFirstChild() != null) {
					if (schldObj.getAttributes().getNamedItem("name").getFirstChild()
							.getNodeValue() != null) {
						activityName = schldObj.getAttributes().getNamedItem("name")
								.getFirstChild().getNodeValue();
						BaseLogger.log("3",null,null,"ScheduleModel.populateApplnParams.activityName-->["
								+ activityName + "]");
					}
				} else {
					activityName = schldObj.getAttributes().getNamedItem("name").getNodeValue();
				}
				// The metadata lookup uses the activity name, e.g. "Report Schedule".
				appParam = new ApplicationMetadata().getAppParamsModel(activityName);
			}
			if (schldObj.getAttributes() != null && schldObj.getAttributes().getNamedItem("id") != null) {
				if (schldObj.getAttributes().getNamedItem("id").getFirstChild() != null) {
					if (schldObj.getAttributes().getNamedItem("id").getFirstChild()
							.getNodeValue() != null) {
						activityId = schldObj.getAttributes().getNamedItem("id").getFirstChild()
								.getNodeValue();
					}
				} else {
					activityId = schldObj.getAttributes().getNamedItem("id").getNodeValue();
				}

				// The id is only set when the name lookup produced a model; otherwise null is
				// returned.
				if(appParam != null)
				appParam.setApplnId(activityId);
				BaseLogger.log("3",null,null,"ScheduleModel.appParam-->[" + appParam + "]");
			}

			if (appParam != null) {
				appParam = (ApplicationParams) ScheduleUtility.getInstance().copy(appParam);
			}
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}

		return appParam;
	}

	/**
	 * Retuns the String.
	 * 
	 * @param activityStr
	 *            the activity str
	 * 
	 * @return the application params str
	 * 
	 * @throws BaseException
	 *             the base exception
	 */
	public  String getApplicationParamsStr(String activityStr) throws BaseException {
		// Converts a stored nameless SCHEDULE_OBJ string into the ACTUALPARAMETERS form: the
		// metadata model is found by the text of the first CLASS_NAME element, and its name and
		// type fill the attributes.
		StringBuffer schldMdlStringBuf = new StringBuffer();
		try {
			BaseLogger.log("3",null,null,"activityStr-->[" + activityStr + "]");

			Document schlObjDom = new E12GenericUtility().parseString(activityStr);
			// Fails, and is wrapped into a BaseException, if there is no CLASS_NAME element or it
			// has no text.
			String className = schlObjDom.getElementsByTagName("CLASS_NAME").item(0)
					.getFirstChild().getNodeValue();

			ApplicationParams appParams = new ApplicationMetadata().getAppParamsModelFromClass(className);
			// An unknown class name stops serialization of the whole schedule, because this
			// exception reaches the caller as a BaseException.
			if (appParams == null)
				throw new Exception("Activity is not defined in Application.xml");

			Node paramsNodeList = schlObjDom.getElementsByTagName("PARAMS").item(0);
			NodeList paramsChild = paramsNodeList.getChildNodes();

			schldMdlStringBuf.append("<SCHEDULE_OBJ ");
			schldMdlStringBuf.append(" id= '");
			// The id attribute is always the literal oldAct, not any id from the stored XML.
			schldMdlStringBuf.append("oldAct");
			schldMdlStringBuf.append("' name= '");
			schldMdlStringBuf.append(appParams.getApplnName());
			schldMdlStringBuf.append("' type= '");
			schldMdlStringBuf.append(appParams.getApplnType());
			schldMdlStringBuf.append("'>");
			schldMdlStringBuf.append("<ACTUALPARAMETERS>");

			for (int ctr = 0; ctr < paramsChild.getLength(); ctr++) {
				Node paramNode = paramsChild.item(ctr);
				// A child with no node of its own gives an empty ACTUALPARAMETER. A child element
				// with content gives one typed String, holding its first child's text without
				// CDATA.
				if (paramNode.getFirstChild() != null) {
					if (paramNode.getNodeType() == Node.ELEMENT_NODE) {
						schldMdlStringBuf.append("<ACTUALPARAMETER");
						schldMdlStringBuf.append(" type= 'String'");
						schldMdlStringBuf.append(">");
						schldMdlStringBuf.append(paramNode.getFirstChild().getNodeValue());
						schldMdlStringBuf.append("</ACTUALPARAMETER>");
					}

				}else {
					schldMdlStringBuf.append("<ACTUALPARAMETER></ACTUALPARAMETER>");
				}

			}

			schldMdlStringBuf.append("</ACTUALPARAMETERS>");
			schldMdlStringBuf.append("</SCHEDULE_OBJ>");

		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}

		return schldMdlStringBuf.toString();
	}
	

	// Returns the value of the node's "name" attribute, or an empty string
		private String getAttributeVal(Node childNode) throws ITMException {
			String attribFound = "";
			try {
				if (childNode != null && childNode.getAttributes() != null
						&& childNode.getAttributes().getNamedItem("name") != null && childNode.getAttributes().getNamedItem("name").getNodeValue() != null) {

						attribFound = childNode.getAttributes().getNamedItem("name").getNodeValue();
				}

			} catch (Exception e) {
				// Any failure while reading the attribute is wrapped in an ITMException, which the
				// Document constructor then wraps in a BaseException.
				throw new ITMException(e);
			}

			BaseLogger.log("2",null,null,"attribFound = [" + attribFound + "]");

			return attribFound;
		}
	

}
