/*
 * Fetches the XML list of schedules due to fire from ScheduleInfoEJB, parses it and starts one
 * thread per schedule element, running InvokeIBaseSchedules with that element serialized back to a
 * string and its INTERVAL text. Each thread is named with its schedule id, so a later execSchedule
 * call can find a still-running single-run schedule among the live JVM threads and skip it.
 * Private helpers list schedule ids, build a SchedulerEJB, restore a short schedule properties
 * file from a backup under the JBOSSHOME setting directory, and turn a day-month-year string into
 * year-month-day.
 */
package ibase.scheduler.bean;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.scheduler.ejb.SchedulerEJB;
import ibase.scheduler.ejb.SchedulerRemote;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields; each method creates its own utility, context and EJB objects on every call.
 */
public class CallIBaseSchedules
{

	public CallIBaseSchedules()
	{
		BaseLogger.log("1",null,null,"CallIBaseSchedules Constructor Called");
	}

	/**
	 * Fetches the schedules to be fired and starts a thread for each one,
	 * skipping single-run schedules whose thread is still alive.
	 */

	public void execSchedule() throws Exception
	{
		BaseLogger.log("2",null,null,"execSchedule() ");
		ArrayList allschedArr=null;
		try 
		{
			E12GenericUtility genericUtility = new E12GenericUtility();

			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);


			ScheduleInfoEJB sEJB=new ScheduleInfoEJB();
			// The result is read as XML with a SCHEDULES element whose children each carry an id
			// attribute and INTERVAL and RUNMODE child elements.
			String schXMLString=sEJB.getSchedulersToBeFired(); 
			BaseLogger.log("3",null,null,"ScheduleInfoEJB:execSchedule():schXMLString"+schXMLString);
			Document allschInfo = genericUtility.parseString(schXMLString);
			if (allschInfo != null)
			{
				// Only the first SCHEDULES element is read; if there is none, item(0) gives null
				// and the resulting exception reaches the outer catch, which logs and rethrows it.
				NodeList rootNodeList = allschInfo.getElementsByTagName("SCHEDULES").item(0).getChildNodes();
				int schNodeListLen = rootNodeList.getLength();

				BaseLogger.log("3",null,null,"CallIBaseSchedules : :schNodeListLen [" + schNodeListLen + "]");

				for (int i = 0; i < schNodeListLen; i++)
				{
					Node schNode = rootNodeList.item(i);
					String schId = schNode.getAttributes().getNamedItem("id").getNodeValue();
					NodeList schChilds = schNode.getChildNodes();
					int schNOdeLen = schChilds.getLength();

					String schInterval = "";
					String schLastFired = "";
					String schStartDate = "";
					String runMode = "";

					for (int nodeCtr = 0; nodeCtr < schNOdeLen; nodeCtr++)
					{
						Node currNode = schChilds.item(nodeCtr);
						String nodeName = currNode.getNodeName();

						BaseLogger.log("3",null,null,"nodeName [" + nodeName + "]");
						// Child elements with no content are skipped, so a missing INTERVAL stays
						// an empty string and a missing RUNMODE leaves runMode empty.
						if (currNode.getFirstChild() != null)
						{
							if ("INTERVAL".equalsIgnoreCase(nodeName))
								schInterval = currNode.getFirstChild().getNodeValue();
							else if ("RUNMODE".equalsIgnoreCase(nodeName))
							{
								runMode = currNode.getFirstChild().getNodeValue();
							}
						}
					}

					// Run mode S, the text null or an empty value all count as single-run, and
					// such a schedule starts only when no live thread carries its id; any other
					// run mode starts a new thread on every call, even while an earlier one is
					// still running.
					if ("S".equalsIgnoreCase(runMode) || "null".equalsIgnoreCase(runMode) || runMode == null || runMode.trim().length() == 0)
					{
						boolean isThreadAlive = false;
						// getAllStackTraces gives a snapshot of the live threads, and the match
						// works only because each schedule thread started below is named with its
						// schedule id.
						for (Thread schThread : Thread.getAllStackTraces().keySet())
						{
							if (schId.equals(schThread.getName()))
							{
								if (schThread.isAlive())
								{
									BaseLogger.log("3",null,null,"Thread is already Running. so no action for sch [" + schId + "]");
									isThreadAlive = true;
									break;
								}
							}
						}

						if (isThreadAlive)
						{
							continue;
						}
					}

					/**
					 * INVOKE THREAD CLASS
					 */

					BaseLogger.log("3",null,null,"Invoke schId [" + schId + "] START");
					try {

						// The schedule element is passed to the worker as a serialized XML string
						// together with the interval text read above.
						InvokeIBaseSchedules invokeIBaseSchedules = new InvokeIBaseSchedules(genericUtility.serializeDom(schNode),schInterval);
						
						// Naming the thread with the schedule id is what lets the alive check
						// above find it on later calls.
						Thread invokeScheduleThread = new Thread(invokeIBaseSchedules,schId);
						invokeScheduleThread.start();
						invokeScheduleThread = null;
						invokeIBaseSchedules = null;

					} catch (Exception e) {
						// A failure while building or starting one schedule's thread is logged and
						// the loop continues with the next schedule.
						BaseLogger.log("0",null,null,"Exception occured in schId [" + schId + "] moving to next..");
					}

					BaseLogger.log("3",null,null,"Invoke schId [" + schId + "]END");
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception :CallIBaseSchedules :  :execSchedule :==>\n" + e);
			// After logging, the exception is rethrown, so the caller sees failures such as a
			// parse error or a missing SCHEDULES element.
			throw e;
		}
	}
	/**
	 * Fetches and parses the same schedule XML as execSchedule but only collects each child's id
	 * attribute in document order. Any exception is printed and swallowed, so the caller gets
	 * whatever ids were gathered before the failure, possibly an empty list.
	 */
	private ArrayList getAllSchsTobeFiredList() throws Exception
	{
		BaseLogger.log("2",null,null,"Alex in getSchID()");
		ArrayList allschedArr=new ArrayList();
		try 
		{
			E12GenericUtility genericUtility = new E12GenericUtility();

			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);


			ScheduleInfoEJB sEJB=new ScheduleInfoEJB();
			String schXMLString=sEJB.getSchedulersToBeFired(); 
			Document allschInfo = genericUtility.parseString(schXMLString);
			if (allschInfo != null)
			{
				NodeList rootNodeList = allschInfo.getElementsByTagName("SCHEDULES").item(0).getChildNodes();
				int schNodeListLen = rootNodeList.getLength();

				BaseLogger.log("3",null,null,"CallIBaseSchedules : :schNodeListLen [" + schNodeListLen + "]");

				for (int i = 0; i < schNodeListLen; i++)
				{
					Node schNode = rootNodeList.item(i);
					String schId = schNode.getAttributes().getNamedItem("id").getNodeValue();
					allschedArr.add(schId); 
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		BaseLogger.log("2",null,null,"All schedule ID----------["+allschedArr+"]----------");
		return allschedArr;
	}


	/**
	 * Get reference to ejb object for scheduler
	 */

	private SchedulerRemote getSchedulerComp() throws BaseException
	{
		SchedulerEJB ejbObj=null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			ejbObj = new SchedulerEJB();
		}
		catch (BaseException be)
		{
			// A BaseException passes through unchanged; any other exception is wrapped in a
			// BaseException so callers handle a single type.
			throw be;
		}
		catch (Exception exp)
		{
			throw new BaseException(exp);
		}

		return ejbObj;
	}




	/**
	 * Restores the schedule properties file from its backup when it looks truncated.
	 */

	private synchronized void checkSchAvailability(String path) throws Exception
	{
		try
		{
			File schFile = new File(path);

			// A missing file is left alone; only an existing file is checked for size.
			if (schFile.exists())
			{
				BaseLogger.log("3",null,null,"SchedulerProperties.xml is exist........................." + schFile.length() + "..........");

				// A file under 20 bytes counts as damaged: a 12-byte file triggers the restore,
				// while a 20-byte one is only logged as present.
				if (schFile.length() < 20)
				{
					BaseLogger.log("3",null,null,"\n\n\n  \n\n\n\n");
					BaseLogger.log("3",null,null,"#####################################################################################################################");
					BaseLogger.log("3",null,null,"........$$$$$$$$$$$$$$$$$$$$$$$$..........SCHEDULER PROPERTIES.XML FILE IS CORRUPTED........$$$$$$$$$$$$$$$$$$$$$... ");
					BaseLogger.log("3",null,null,"#####################################################################################################################");
					BaseLogger.log("3",null,null,"\n\n\n  \n\n\n\n");

					BaseLogger.log("3",null,null,"SchedulerProperties.xml length is less than ZERO....................");
					// The backup is always looked up at
					// JBOSSHOME/setting/SchedulePropertiesBackup.xml, whatever path was passed in.
					String backupPath =CommonConstants.JBOSSHOME+ File.separator + "setting" + File.separator + "SchedulePropertiesBackup.xml";

					File backupFile = new File(backupPath);

					if (backupFile.exists())
					{
						// The restore is attempted only when the backup exists; a false result
						// from copySchFile is not logged.
						boolean isCopy = copySchFile(backupPath, path);

						if (isCopy)
							BaseLogger.log("3",null,null,"Coping the SchedulerPropertiesBackup.xml into SchedulerProperties.xml.............");
					}
				}
				else
					BaseLogger.log("3",null,null,"SchedulerProperties.xml is Present....................");
			}
		} catch (FileNotFoundException fnfe)
		{
			// Each exception is caught and printed here, so callers never see a failure from this
			// method despite its throws clause.
			BaseLogger.log("0",null,null,"CallIBaseSchedules :  [checkSchAvailability] FileNotFoundException Exception::::::::");
			fnfe.printStackTrace();
		}catch (IllegalArgumentException iae)
		{
			BaseLogger.log("0",null,null,"CallIBaseSchedules :  [checkSchAvailability] IllegalArgumentException Exception::::::::");
			iae.printStackTrace();
		}catch (SecurityException se)
		{
			se.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Copies the source file line by line into the destination file.
	 */

	private synchronized boolean copySchFile(String srcFile, String destFile) throws Exception
	{
		try
		{
			RandomAccessFile schOriginal = new RandomAccessFile(srcFile, "r");
			RandomAccessFile schBackup = new RandomAccessFile(destFile, "rw");

			StringBuffer strBuff = new StringBuffer();

			String data = schOriginal.readLine();

			while (data != null)
			{
				strBuff.append(data);
				data = schOriginal.readLine();
			}

			if (strBuff.toString() != null)
				schBackup.writeBytes(strBuff.toString());

			schOriginal.close();
			schBackup.close();

		} catch (FileNotFoundException fnfe)
		{
			BaseLogger.log("0",null,null,"SchedulerEJB [takeBackup] Method Exception::::::::");
			fnfe.printStackTrace();
			return false;
		}catch (IllegalArgumentException iae)
		{
			iae.printStackTrace();
			return false;
		}catch (SecurityException se)
		{
			se.printStackTrace();
			return false;
		}catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// Returns true only when reading and writing finished without an exception; every caught
		// exception yields false.
		return true;
	}

	/**
	 * Splits a day-month-year string on hyphens and rebuilds it as year-month-day with two-digit
	 * month and day. On any failure, such as fewer than three tokens or a non-numeric part, the
	 * exception is printed and an empty string is returned.
	 */
	private  String getDate(String strDate) throws BaseException, Exception
	{		
		String strDateformat = "";
		try
		{
			StringTokenizer tokens =  new StringTokenizer(strDate,"-");
			String strDay = tokens.nextToken();
			// Any leading zero added here is dropped again by parseInt below; the padding that
			// shows up in the result comes from the branch on the parsed numbers.
			if (strDay.trim().length()==1)
				strDay = "0"+strDay;
			String strMonth = tokens.nextToken();
			if (strMonth.trim().length()==1)
				strDay = "0"+strDay;

			String strYear = tokens.nextToken();

			int day     = Integer.parseInt(strDay.trim());
			int month     = Integer.parseInt(strMonth.trim());
			int year     = Integer.parseInt(strYear.trim());

			// Padding is chosen from the integer values, e.g. day 5 and month 11 give year-11-05,
			// and day 12 and month 3 give year-03-12.
			if (month<10 && day < 10  )
				strDateformat = year + "-0" + month + "-0" + day;
			else if (month <10 && day >=10)
				strDateformat = year + "-0" + month + "-" + day;
			else if (month >=10 && day < 10)
				strDateformat = year + "-" + month + "-0"  + day;
			else
				strDateformat = year + "-" + month + "-" +  day;

			
			BaseLogger.log("3",null,null,"DATE FORMATE["+strDateformat+"]");
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strDateformat;
	}

}
