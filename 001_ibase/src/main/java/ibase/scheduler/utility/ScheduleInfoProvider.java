package ibase.scheduler.utility;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for providing Schedule Objects..
 * 
 */

public class ScheduleInfoProvider {
	
	/**
	 * Map containing Schedule INFO
	 */
	static HashMap scheduleinfoMap = new HashMap();
	
	/**
	 * Path of the ScheduleProperties.xml file.
	 */
	private String filePath = new StringBuilder(String.valueOf(CommonConstants.APPLICATION_CONTEXT)).append(File.separator).append("setting").append(File.separator).append("ScheduleProperties.xml").toString();
	

	/**
	 * this method returns the ScheduleModel corresponding to the scheduleId passed in argument, caching it on first lookup
	 * @param	scheduleId id of the schedule
	 * @throws 	BaseException if any error occures while parsing the xml
	 */
	public ScheduleModel getSchedule(String scheduleId) throws BaseException{
		ScheduleModel schModel = null;
		try {
			if (scheduleinfoMap.get(scheduleId) != null)
				{
				schModel = (ScheduleModel)scheduleinfoMap.get(scheduleId);
				}
			else{
				// When no matching schedule is found, null is returned and also cached, and the
				// lookup is not retried for that id.
				schModel = parseForSchedule(scheduleId);
				scheduleinfoMap.put(scheduleId, schModel);
				}
			return schModel;
		} catch (BaseException be){
			throw be;
		} catch(Exception e){
					throw new BaseException(e);
		}
	}

	
	
	
	/**
	 * this method loads the schedule xml from the database and searches for the ScheduleModel corresponding to the schedule id passed in argument
	 * @param	scheduleId id of the schedule
	 * @throws 	BaseException if any error occures while searching for the given schedule
	 */
	
	private ScheduleModel parseForSchedule(String scheduleId) throws BaseException{
		// The schedule XML comes from the database via ScheduleInfoEJB; filePath is only logged,
		// and the parsed file and InitialContext are not used afterwards.
		ScheduleModel schModel = null;
		try {
			// Sets the home directory when it is blank before other setup runs.
			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			CommonConstants.setIBASEHOME();
			
			StringBuffer sbFile = new StringBuffer();
			
			BaseLogger.log("3",null,null,"filePath >>>"+filePath);
			
			File xmlFile = new File(filePath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db  = dbf.newDocumentBuilder();
			Node currSchedule;
			
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			
			InitialContext ic = new InitialContext(p);
			ScheduleInfoEJB sEJB = new ScheduleInfoEJB();
			String schXMLString = sEJB.getScheduledFromDB(scheduleId);
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document scheduleDom = genericUtility.parseString(schXMLString);
						
			NodeList scheduleList = scheduleDom.getElementsByTagName("SCHEDULE");
			String currScheduleId;
			int noOfSchedules = scheduleList.getLength();
			// The loop goes one index past the last node; item() returns null there, and the null
			// check skips it.
			for (int scheduleCtr = 0 ; scheduleCtr <= noOfSchedules ; scheduleCtr++){
				currSchedule = scheduleList.item(scheduleCtr);
				// SCHEDULE elements without an id attribute are ignored; the first element whose
				// id matches is returned.
				if (currSchedule != null && currSchedule.getAttributes().getNamedItem("id")!= null){ 
					currScheduleId = currSchedule.getAttributes().getNamedItem("id").getNodeValue();
					if ((scheduleId).equals(currScheduleId)){
						schModel = new ScheduleModel(genericUtility.serializeDom(currSchedule));
						return schModel;
					}
				}
			}
			return schModel;
			
		} catch (BaseException be){
			throw be;
		} catch(Exception e){
					throw new BaseException(e);
		}
	}

}
