/*
 * Builds XML fragments from activity data and appends them to a text file kept per user and per
 * day. Both log methods escape the values, build the whole text first and then pass it to append
 * in a single call. append is synchronized, so writes from concurrent calls do not mix inside a
 * shared file. The file has no root element: each call just adds its elements, one per line.
 */
package ibase.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Appends a user's activity (what EventLogInfoBean collects) to the user's activity file of the
 * day, JBOSSHOME/server/default/UserActivity/<user>_<yyyyMMdd>.txt, as XML elements; the user
 * log job (DBAccessEJB.getUserLog) reads that file back inside a ROOT element.
 */
public class UserActivityLogger
{
	/**
	 * One ACTIVITY element per row, its values in row order.
	 */
	public static void log(HashMap<Integer, ArrayList<String>> rows, String userCode)
	{
		StringBuffer xml = new StringBuffer();
		// The TreeMap copy sorts rows by their Integer key without changing the caller's map, so
		// keys 3, 1, 2 are written as ROW 1, 2, 3.
		for (Map.Entry<Integer, ArrayList<String>> row : new TreeMap<Integer, ArrayList<String>>(rows).entrySet())
		{
			xml.append("<ACTIVITY USER_ID=\"").append(escape(userCode)).append("\" ROW=\"").append(row.getKey()).append("\">");
			for (String value : row.getValue())
			{
				xml.append("<VALUE>").append(escape(value)).append("</VALUE>");
			}
			xml.append("</ACTIVITY>\n");
		}
		append(userCode, xml.toString());
	}

	/**
	 * One ACTIVITY_ACTION element per action, with its details as child elements.
	 */
	public static void log(String userId, HashMap<String, HashMap<String, String>> actions)
	{
		StringBuffer xml = new StringBuffer();
		// Actions come in HashMap order, which is not the order they were added.
		for (Map.Entry<String, HashMap<String, String>> action : actions.entrySet())
		{
			xml.append("<ACTIVITY_ACTION USER_ID=\"").append(escape(userId)).append("\" NAME=\"").append(escape(action.getKey())).append("\">");
			for (Map.Entry<String, String> detail : action.getValue().entrySet())
			{
				xml.append("<").append(detail.getKey()).append(">").append(escape(detail.getValue())).append("</").append(detail.getKey()).append(">");
			}
			xml.append("</ACTIVITY_ACTION>\n");
		}
		append(userId, xml.toString());
	}

	/**
	 * Synchronized on the class, so two threads writing to the same file do not interleave; the
	 * file is opened in append mode on each call and closed in finally.
	 */
	private static synchronized void append(String userCode, String text)
	{
		Writer writer = null;
		try
		{
			File dir = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "UserActivity");
			dir.mkdirs();
			// The day is taken from the current date on each call, so a call made after midnight
			// writes to the next day's file.
			String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// getName keeps only the last path component of the user code, so "a/b" gives
			// b_<day>.txt.
			File file = new File(dir, new File(E12GenericUtility.checkNull(userCode)).getName() + "_" + day + ".txt");
			writer = new OutputStreamWriter(new FileOutputStream(file, true), CommonConstants.ENCODING);
			writer.write(text);
		}
		catch (Exception e)
		{
			// An exception is logged here and not rethrown, so a failed write never reaches the
			// caller of log.
			BaseLogger.log("0", null, null, "Exception :UserActivityLogger :append() :==>\n" + e.getMessage());
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :UserActivityLogger :append() close :==>\n" + e.getMessage());
			}
		}
	}

	private static String escape(String value)
	{
		// & is replaced first so that entities made by the later replacements are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return E12GenericUtility.checkNull(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
