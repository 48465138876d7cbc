/*
 * Helpers for schedule XML, reached through one lazily created shared instance. They check whether
 * a schedule's start lies in the past, deep-copy serializable objects, and move a schedule's start
 * to one minute from now. Both XML methods parse the string with E12GenericUtility and touch only
 * the first START_DATE and START_TIME elements.
 */
package ibase.scheduler.utility;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Utility class for 
 * Checking schedule startDate with current Date
 * 
 */

public class ScheduleUtility {
	
	static ScheduleUtility INST = null;
	
	private ScheduleUtility() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static ScheduleUtility getInstance(){
		if (INST == null){
			INST = new ScheduleUtility();
		}		
		return INST;
	}
	
	public boolean checkDateSchedule(String schXmlStr) throws BaseException{
		
		BaseLogger.log("3",null,null,"Checking ScheduleDate status........."+schXmlStr);
		
		Date schDate = null;
		Date currDate = null;
		String startDate = null;
		String startTime = null;
		String startDateStr = "";
		
		try {
					  		  					
		  	E12GenericUtility 	genericUtility  = new E12GenericUtility();
		  	Document newScheduleDom = genericUtility.parseString(schXmlStr);
		  	
		  	// A missing START_DATE or START_TIME element, or one without text, throws here, and
		  	// the exception is rethrown wrapped in BaseException.
		  	startDate = newScheduleDom.getElementsByTagName("START_DATE").item(0).getFirstChild().getNodeValue();		  	
		  	startTime = newScheduleDom.getElementsByTagName("START_TIME").item(0).getFirstChild().getNodeValue();
		  	
		  	startDateStr = startDate + " " + startTime;
		  	  	
		  	schDate = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(startDateStr);
		  	currDate = new Date();
		  	
		  	BaseLogger.log("3",null,null,"Current Date :[" + currDate + "] schDate :[" + schDate + "]");

		} catch(BaseException be) {
			be.printStackTrace();
			throw be;
		} catch(Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} 
		
		// Returns true only when the start, parsed as dd-MM-yyyy HH:mm in the default time zone,
		// is strictly earlier than now; a start equal to the current instant gives false.
		return (schDate.compareTo(currDate) < 0); 
	}
	
	/**
	 * Deep-copies through Java serialization to a byte array and back, so orig and everything it
	 * references must be Serializable. On IOException (including NotSerializableException) or
	 * ClassNotFoundException, the trace is printed and null is returned.
	 */
	public Object copy(Object orig) {
        Object obj = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(orig);
            out.flush();
            out.close();

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(bos.toByteArray()));
            obj = in.readObject();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        return obj;
    }
	
	public String updateXml(String schXml) throws Exception{
		
		SimpleDateFormat sdfDate = null;
		SimpleDateFormat sdfTime = null;
		
		ScheduleModel schModel = new ScheduleModel(schXml);		
		
		sdfDate = new SimpleDateFormat("dd-MM-yyyy");
		sdfTime = new SimpleDateFormat("HH:mm");
		
		E12GenericUtility   genericUtility  = new E12GenericUtility();
		Document newScheduleDom = genericUtility.parseString(schXml);
		
		// start time is set one minute ahead of now, minutes padded to two digits
		String time = sdfTime.format(new Date());
		// Worked example: at 14:07 the minutes 07 become 8, which is padded to give "14:08"; at
		// 14:10 the result is "14:11" with no padding needed.
		int minutes = Integer.parseInt(time.substring(3, 5));
		minutes++;
		time = time.substring(0, 3) + ((new StringBuilder().append(minutes)).toString().length()==1?"0"+minutes:String.valueOf(minutes));
		
		newScheduleDom.getElementsByTagName("SCHEDULE").item(0);
			
		// START_DATE is written in dd-MM-yyyy, the same pattern checkDateSchedule parses, so the
		// rewritten schedule starts on today's date at the new time.
		newScheduleDom.getElementsByTagName("START_DATE").item(0).getFirstChild().setNodeValue(sdfDate.format(new Date()));
		newScheduleDom.getElementsByTagName("START_TIME").item(0).getFirstChild().setNodeValue(time);
		
		// The modified DOM is wrapped in a new ScheduleModel and that model's toString() is
		// returned as the updated schedule string.
		ScheduleModel schModeltemp = new ScheduleModel(newScheduleDom);
		return schModeltemp.toString();
	}

}
