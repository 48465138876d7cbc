package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import javax.ejb.Stateless;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote 
{
	/**
	 * Process-wide cache of schedule models keyed by schedule id, shared by every bean instance; a
	 * HashMap, so concurrent access from pooled stateless beans is not coordinated here.
	 */
	static HashMap scheduleinfoMap = new HashMap();
	private String filePath;
	static String regSchId = "";

	@Override
	public String deleteSchedule(String scheduleId,String owner, UserInfoBean userInfo)throws RemoteException, BaseException
	{
		BaseLogger.log("2", null, null,"<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>Start");
		String schAfterDelete =null;
		
		try
		{
			BaseLogger.log("3", null, null, "\n\n$$$$$$$$$$**************DELETE SCHEDULE(TWO PARAMETER)************************************");
			
			// The cache entry is removed before the database delete, so a failing delete still
			// leaves it gone from memory.
			scheduleinfoMap.remove(scheduleId);
			deleteScheduleFromDB(scheduleId, userInfo);
		
			// Returns the refreshed name list for the owner in the same comma-separated form as
			// getSchedulesNameAfterReg.
			schAfterDelete =getSchedulesNameAfterReg(owner,userInfo);
		}
		catch(BaseException be)
		{
			BaseLogger.log("0", null, null, "BaseException:<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>"+be.getMessage());
			throw be;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception:<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>"+e.getMessage());
			throw new BaseException(e);
		}
		
		
		BaseLogger.log("2", null, null, "<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>End");
		return schAfterDelete;
	}
	
	private String getSchedulesNameAfterReg() throws Exception 
	{
		// Delegates with no user context.
		UserInfoBean userInfo =null;
		return getSchedulesNameAfterReg(userInfo);
	}
	
	private String getSchedulesNameAfterReg(UserInfoBean userInfo) throws Exception 
	{
		// User may have registered some schedules
		ArrayList schNameLstAfterRegis = new ArrayList();
		int schNameLstAfterRegisCtr;
		String allSchNameAterReg = "";
		boolean checkschName = false;
		String schIdfrmHash = "";
		String scheduleIdStr = "", scheduleId = "";
		String schType = "";

		try {
			/*
			 * Lists the stored schedules, then appends the in-memory schedules
			 * not yet listed as scheduleId~type.name, separated by commas
			 */
			schNameLstAfterRegis = getAllScheduleNameList(userInfo);
			// Each stored entry is followed by a comma, so the result keeps a trailing comma.
			for (int schNameCtr = 0; schNameCtr < schNameLstAfterRegis.size(); schNameCtr++) {
				allSchNameAterReg = allSchNameAterReg + schNameLstAfterRegis.get(schNameCtr);
				allSchNameAterReg = allSchNameAterReg + ",";
			}

			String schMdlStr = "";
			ScheduleModel schMdl;
            Document scheduleDom;
			Set allSchKey = scheduleinfoMap.keySet();
			Iterator keySetItr = allSchKey.iterator();
			while (keySetItr.hasNext())
			{
				schIdfrmHash = (String) keySetItr.next();
				// Scans the whole stored list for each cached id; cost grows as cached count times
				// stored count.
				for (schNameLstAfterRegisCtr = 0; schNameLstAfterRegisCtr < schNameLstAfterRegis.size(); 
					    schNameLstAfterRegisCtr++) {
					scheduleIdStr = (String) schNameLstAfterRegis.get(schNameLstAfterRegisCtr);
					// Each stored entry must contain "~" before the id ends; without it indexOf
					// returns -1 and substring throws.
					int indexOfSep = scheduleIdStr.indexOf("~");
					scheduleId = scheduleIdStr.substring(0, indexOfSep);
					if (scheduleId.equals(schIdfrmHash)){
						checkschName = true;
					}
				}
				if (!checkschName) {
					// Resetting the flag here has no effect because the branch only runs when it
					// is already false; the reset after the if is the one that clears it for the
					// next key.
					checkschName = false;
					schMdlStr = "";

					// A cache-only schedule is appended as id~type.name; if the NAME element is
					// missing, the id and "~" are still appended with no trailing comma.
					allSchNameAterReg = allSchNameAterReg + schIdfrmHash;//scheduleId~description
					allSchNameAterReg = allSchNameAterReg + "~";
					schMdl = (ScheduleModel) scheduleinfoMap.get(schIdfrmHash);

					System.out.println("schMdl ::: "+schMdl);
					scheduleDom = null;
					if (schMdl != null) {
						schMdlStr = schMdl.toString();
					}

					System.out.println("schMdlStr ::: "+schMdlStr);
					if (schMdlStr != null)
					{
						scheduleDom = new E12GenericUtility().parseString(schMdlStr);
					}

					System.out.println("scheduleDom ::: "+scheduleDom);
					if (scheduleDom != null) {
						schType = scheduleDom.getElementsByTagName("SCHEDULE").item(
								0).getAttributes().getNamedItem("schtype").getNodeValue();
					}
					// Dereferences scheduleDom outside the null check above, so a null DOM throws
					// here and surfaces as a BaseException.
					if (scheduleDom.getElementsByTagName("NAME").item(0) != null) {
						allSchNameAterReg = allSchNameAterReg
						+ schType + "."+ scheduleDom.getElementsByTagName("NAME").item(0).getFirstChild().getNodeValue();
						allSchNameAterReg = allSchNameAterReg + ",";
					}

				}
				// Cleared for every key so a match on one cached id does not suppress the next
				// one.
				checkschName = false;
			}
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchNameAterReg;
	}
	
	@Override
	public String getSchedulesNameAfterReg(String owner) throws RemoteException, BaseException
	{
		return getSchedulesNameAfterReg(owner,null);
	}
	
	
	@Override
	public String getSchedulesNameAfterReg(String owner,UserInfoBean userInfo) throws RemoteException, BaseException 
	{
		// User may have registered some schedules
		ArrayList schNameLstAfterRegis = new ArrayList();
		String allSchNameAterReg = "";
		try {
			String filePath = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" +
								File.separator + "ScheduleProperties.xml";
			
			int userLevel=getUserLevel(owner,userInfo);
			// Level 0 sees every stored schedule from the properties file; any other level sees
			// only the list built for the owner.
			if(userLevel == 0)
			{
				schNameLstAfterRegis = getAllScheduleNameList(filePath,userInfo);
				for (int schNameCtr = 0; schNameCtr < schNameLstAfterRegis.size(); schNameCtr++) 
				{
					String schString = (String)schNameLstAfterRegis.get(schNameCtr);
					String schUserName = null;
					// Entries prefixed "user@" are attributed to that user; entries without "@"
					// never count as the owner's.
					if (schString.indexOf("@")!=-1)
					{
						schUserName = schString.substring(0, schString.indexOf("@"));
					}
					if (schUserName!=null && schUserName.equals(owner)){
						// replaceAll takes a regex, so the dot matches any character, e.g.
						// "OTHERX" would also be stripped. For the owner's own entries the
						// "OTHER." marker is removed.
						schString = schString.replaceAll("OTHER.","");
					}
					// The result always ends with a trailing comma when the list is non-empty, and
					// is "" when it is empty.
					allSchNameAterReg = allSchNameAterReg+ schString;
					allSchNameAterReg = allSchNameAterReg + ",";
				}
				
			}
			else
			{
				schNameLstAfterRegis = getUserDefScheduleNameList(owner,userInfo);
				for (int schNameCtr = 0; schNameCtr < schNameLstAfterRegis.size(); schNameCtr++) 
				{
					allSchNameAterReg = allSchNameAterReg+ schNameLstAfterRegis.get(schNameCtr);
					allSchNameAterReg = allSchNameAterReg + ",";
				}
			}
			BaseLogger.log("3", null, null, "ScheduleInfoEJB::getSchedulesNameAfterReg:: schNameLstAfterRegis:: "+schNameLstAfterRegis);	
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchNameAterReg;
	}
	
	private String generateScheduleId() throws BaseException 
	{
		String genId = "";
		try 
		{
			// A single retry on collision: if the second random id is also taken it is returned
			// anyway. Ids look like "sch-123456789", since nextInt may be negative.
			int randInt = new Random().nextInt();
			genId = "sch" + randInt;
			if (scheduleinfoMap.containsKey(genId)) 
			{
				randInt = new Random().nextInt();
				genId = "sch" + randInt;
			}
		}
		catch (Exception e) 
		{
			throw new BaseException(e);
		}
		return genId;
	}


	@Override
	public ScheduleModel parseForSchedule(String scheduleId)throws RemoteException, BaseException 
	{
		ScheduleModel schModel = null;
		
		try 
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
            String schXMLString=getScheduledFromDB(scheduleId);
            BaseLogger.log("3", null, null,"schXMLString inparse for schedule["+schXMLString+"]");
                        
			Document scheduleDom = genericUtility.parseString(schXMLString);
			NodeList scheduleList = scheduleDom.getElementsByTagName("SCHEDULE");
			int noOfSchedules = scheduleList.getLength();

			// Runs one past the last index; item(noOfSchedules) returns null, which the null check
			// below skips.
			for (int scheduleCtr = 0; scheduleCtr <= noOfSchedules; scheduleCtr++) 
			{
				Node currSchedule = scheduleList.item(scheduleCtr);

				if (currSchedule != null) 
				{
					if (currSchedule.getAttributes().getNamedItem("id") != null) 
					{
						String currScheduleId = currSchedule.getAttributes()
								.getNamedItem("id").getNodeValue();

						// The first SCHEDULE whose id matches wins; when none matches the method
						// returns null.
						if (scheduleId.equals(currScheduleId)) 
						{
							schModel = new ScheduleModel(genericUtility.serializeDom(currSchedule));
							break;
						}
					}
				}
			}
		}
		catch (BaseException be) 
		{
			throw be;
		}
		catch (Exception e) 
		{
			throw new BaseException(e);
		}
		return schModel;
	}

	private Node searchNode(Document dom, String scheduleId) 
	{
		NodeList schNodeList;
		Node schNode = null;

		try 
		{
			schNodeList = dom.getElementsByTagName("SCHEDULE");
			// Every SCHEDULE must carry an id attribute; a missing one throws, is logged, and the
			// method returns null instead of searching further.
			for (int ctr = 0; ctr < schNodeList.getLength(); ctr++) 
			{
				Node currSchNode = schNodeList.item(ctr);
				if (currSchNode.getAttributes().getNamedItem("id").getNodeValue().equals(scheduleId)) 
				{
					schNode = currSchNode;
					break;
				}
			}
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null , "Exception :ScheduleInfoEJB :searchNode(dom, scheduleId) :==>\n"+e.getMessage());
		}
		return schNode;
	}
	
	@Override
	public String getAllSchSummary() throws RemoteException, BaseException
	{
		StringBuffer allSchSummaryBuff = new StringBuffer("");
		HashMap allschfrmMap = new HashMap();
		allSchSummaryBuff.append("<SCHEDULES>");

		// Works on a shallow clone so removing ids already listed from the store does not remove
		// them from the shared cache.
		allschfrmMap = (HashMap) scheduleinfoMap.clone();
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			   String schXMLString = getAllScheduledFromDB();
				Document allScheduleDom = genericUtility.parseString(schXMLString);
				NodeList scheduleList = allScheduleDom.getElementsByTagName("SCHEDULE");
			
			    int noOfSchdl = scheduleList.getLength();
			    String schId = "";
			    for (int schdlCtr = 0; schdlCtr < noOfSchdl; schdlCtr++) 
				{
					Node scheduleNode = scheduleList.item(schdlCtr);
					schId = scheduleNode.getAttributes().getNamedItem("id").getNodeValue();
					allSchSummaryBuff.append(parseSchedule(scheduleNode));
					// Ids present both in the store and in the cache are removed from the copy, so
					// the loop below emits only cache-only schedules and no id appears twice.
					if(allschfrmMap.containsKey(schId))
					{
						allschfrmMap.remove(schId);
					}
				}
			    Set allSchKey = allschfrmMap.keySet();
				Iterator keySetItr = allSchKey.iterator();
				ScheduleModel  schModel;		    
		        while (keySetItr.hasNext()) 
				{	
					Object schKey = keySetItr.next();
					BaseLogger.log("3", null, null, "---------keySetItr.next()---"+schKey);
					schModel =(ScheduleModel)allschfrmMap.get(schKey);
					// Each cached model must serialize to XML containing a SCHEDULE element;
					// otherwise item(0) is null and parseSchedule throws.
					Document scheduleDom = new E12GenericUtility().parseString(schModel.toString());
					Node SchNode = scheduleDom.getElementsByTagName("SCHEDULE").item(0);
					allSchSummaryBuff.append(parseSchedule(SchNode));
				}
				allSchSummaryBuff.append("</SCHEDULES>");
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchSummaryBuff.toString();
	}

	@Override
	public String getAllSchSummary(String owner)throws RemoteException, BaseException
	{
		StringBuffer allSchSummaryBuff = new StringBuffer("");
		HashMap allschfrmMap = new HashMap();
		allSchSummaryBuff.append("<SCHEDULES>");
		
		allschfrmMap = (HashMap) scheduleinfoMap.clone();
		try 
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			  String schXMLString = getAllScheduledFromDB();
			  Document allScheduleDom = genericUtility.parseString(schXMLString);
				NodeList scheduleList = allScheduleDom.getElementsByTagName("SCHEDULE");
			
			    int noOfSchdl = scheduleList.getLength();
			    String schId = "";
			    for (int schdlCtr = 0; schdlCtr < noOfSchdl; schdlCtr++) 
				{
					Node scheduleNode = scheduleList.item(schdlCtr);
					schId = scheduleNode.getAttributes().getNamedItem("id").getNodeValue();
					String ownerId = "";
					NodeList schldNodePropList = scheduleNode.getChildNodes();
					int schedulePropLen = schldNodePropList.getLength();
					for (int schedulePropCtr = 0; schedulePropCtr < schedulePropLen; schedulePropCtr++) 
					{
						Node schldPropNode = schldNodePropList.item(schedulePropCtr);
						// If the node found is not blank then process the
						// property assigned
						if ((schldPropNode != null) && (schldPropNode.getNodeType() == Node.ELEMENT_NODE)) 
						{
							if ("OWNER".equals(schldPropNode.getNodeName())) 
							{
								if (schldPropNode.getFirstChild() != null) 
								{
									ownerId = schldPropNode.getFirstChild().getNodeValue();
								}
							}
							
						}
					}
					// Only stored schedules whose OWNER text equals owner are included; a missing
					// OWNER leaves ownerId "" and matches only an empty owner.
					if(ownerId.equals(owner))
					{
						allSchSummaryBuff.append(parseSchedule(scheduleNode));
					}
					if(allschfrmMap.containsKey(schId))
					{
						allschfrmMap.remove(schId);
					}
				}
				Set allSchKey = allschfrmMap.keySet();
				Iterator keySetItr = allSchKey.iterator();
				ScheduleModel  schModel;		    
		        // Cache-only schedules are appended without any owner filter.
		        while (keySetItr.hasNext()) 
				{	
					Object schKey = keySetItr.next();
					BaseLogger.log("3", null, null, "---------keySetItr.next()---"+schKey);
					schModel =(ScheduleModel)allschfrmMap.get(schKey);
					Document scheduleDom = new E12GenericUtility().parseString(schModel.toString());
					Node SchNode = scheduleDom.getElementsByTagName("SCHEDULE").item(0);
					allSchSummaryBuff.append(parseSchedule(SchNode));
				}
				allSchSummaryBuff.append("</SCHEDULES>");
			
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchSummaryBuff.toString();
	}
	private String getDate(long miliseconds) throws Exception
	{
		java.util.Date currDate = new java.util.Date(miliseconds);
		String currDateStr = "";
		// Builds day-month-year without zero padding using the default time zone, e.g. 0 ms gives
		// "1-1-1970" in UTC.
		currDateStr = currDateStr + currDate.getDate();
		currDateStr = currDateStr + "-";
		currDateStr = currDateStr + (currDate.getMonth() + 1);
		currDateStr = currDateStr + "-";
		currDateStr = currDateStr + (1900 + currDate.getYear());
		return currDateStr;
	}
	private String parseSchedule(Node scheduleNode )throws Exception
	{
		StringBuffer allSchSummaryBuff = new StringBuffer("");
		allSchSummaryBuff.append("<SCHEDULE id='");
		
		String schId = scheduleNode.getAttributes().getNamedItem("id").getNodeValue();
		// With ||, the condition holds whenever schId is non-null, so in practice any non-null id
		// is appended as is.
		if(schId!=null || !"null".equalsIgnoreCase(schId)|| schId.length() != 0)
		{
			allSchSummaryBuff.append(schId);
			
		}
		allSchSummaryBuff.append("'>");
		NodeList schldNodePropList = scheduleNode.getChildNodes();
		int schedulePropLen = schldNodePropList.getLength();
		for (int schedulePropCtr = 0; schedulePropCtr < schedulePropLen; schedulePropCtr++) 
		{
			Node schldPropNode = schldNodePropList.item(schedulePropCtr);
			// If the node found is not blank then process the
			// property assigned
			if ((schldPropNode != null) && (schldPropNode.getNodeType() == Node.ELEMENT_NODE)) 
			{
				// Only these listed child elements are copied into the summary; any other child is
				// dropped, and empty elements are omitted entirely.
				if ("NAME".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<NAME>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</NAME>");
					}
				}
				if ("STATUS".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<STATUS>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</STATUS>");
					}
				}
				if ("START_DATE".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<START_DATE>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</START_DATE>");
					}
				}
				if ("INTERVAL".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<INTERVAL>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</INTERVAL>");
					}
				}
				if ("LAST_SCH_FIRE_ON".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<LAST_SCH_FIRE_ON>");
						String lastSchDate = schldPropNode.getFirstChild().getNodeValue();
						// lastSchDate is dereferenced by trim() before its null test, so that test
						// never protects the call. "null" and "0" both come out as 0.
						if(!"null".equals(lastSchDate.trim()) && !"0".equals(lastSchDate) && lastSchDate!=null)
						{
							allSchSummaryBuff.append(lastSchDate);
						}
						else
						{
							allSchSummaryBuff.append("0");
						}
						allSchSummaryBuff.append("</LAST_SCH_FIRE_ON>");
					}
				}
				if ("NEXT_DUE_DATE".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<NEXT_DUE_DATE>");
						String nextDueate = schldPropNode.getFirstChild().getNodeValue();
						// Same normalisation as LAST_SCH_FIRE_ON: "null" or "0" becomes 0.
						if(!"null".equals(nextDueate.trim()) && !"0".equals(nextDueate) && nextDueate!=null )
						{
							allSchSummaryBuff.append(nextDueate);
						}
						else
						{
							allSchSummaryBuff.append("0");
						}
						allSchSummaryBuff.append("</NEXT_DUE_DATE>");
					}
				}
				if ("OWNER".equals(schldPropNode.getNodeName())) 
					{
						if (schldPropNode.getFirstChild() != null) 
						{
							allSchSummaryBuff.append("<OWNER>");
							allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
							allSchSummaryBuff.append("</OWNER>");
						}
					}
			}
		}
		allSchSummaryBuff.append("</SCHEDULE>");
		return allSchSummaryBuff.toString();
	}
	
	@Override
	public String getRegSchId() throws RemoteException, BaseException {
		// Reads a static field shared by all bean instances, not per-caller state.
		return this.regSchId;
	}

	private void insertNewSchedule(Document newScheduleDom) throws Exception
	{
		insertNewSchedule(newScheduleDom,null);
	}
	
}
