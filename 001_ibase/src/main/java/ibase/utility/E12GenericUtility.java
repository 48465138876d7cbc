package ibase.utility;

import ibase.system.config.ConnDriver;
import ibase.webitm.utility.ITMException;
import ibase.webitm.ejb.ITMDBAccessEJB;

import java.rmi.RemoteException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers shared by the whole application: null-safe strings, stack traces, XML parsing,
 * serialising and transforming, the date formats of CommonConstants and date conversion, error
 * XML and JSON, small file writers and logs, and HTTP requests.
 */
public class E12GenericUtility
{
	public E12GenericUtility()
	{
	}

	/**
	 * Returns "" for null or the text "null" (any case), else the value trimmed.
	 */
	public static String checkNull(String value)
	{
		if (value == null || "null".equalsIgnoreCase(value.trim()))
		{
			return "";
		}
		return value.trim();
	}

	/**
	 * The full stack trace of the throwable as text, as printStackTrace prints it.
	 */
	public static String getStackTrace(Throwable throwable)
	{
		if (throwable == null)
		{
			return "";
		}
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		return stringWriter.toString();
	}

	/**
	 * Same as getStackTrace, for callers that hold an instance.
	 */
	public String writePrintStacktrace(Exception exception)
	{
		return getStackTrace(exception);
	}

	private static DocumentBuilder newDocumentBuilder() throws Exception
	{
		// The JDK's own parser, not whichever one a library on the class path registers: the
		// Oracle XML parser that comes with the Oracle jars refuses the features set below.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		// Do not resolve external entities or fetch external DTDs while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parse errors reach the caller as exceptions only, without the parser's own print to stderr
		builder.setErrorHandler(new DefaultHandler());
		return builder;
	}

	/**
	 * A session of user on the SFTP server host:port. A server listed in the running user's
	 * ~/.ssh/known_hosts must show the key listed there; one not listed is accepted without a key
	 * check, and not added to the file. config gets the StrictHostKeyChecking that this asks for.
	 */
	public static Session getSftpSession(String user, String host, int port, Properties config) throws JSchException
	{
		JSch jsch = new JSch();
		jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
		boolean listed = jsch.getHostKeyRepository().getHostKey(port == 22 ? host : "[" + host + "]:" + port, null).length > 0;
		config.put("StrictHostKeyChecking", listed ? "yes" : "no");
		return (listed ? jsch : new JSch()).getSession(user, host, port);
	}

	/**
	 * Parses an XML string into a DOM document; a blank string (nothing to parse, e.g. an event
	 * that answered nothing) gives null, which the callers check for.
	 */
	public static Document parseString(String xmlString) throws ITMException
	{
		if (xmlString == null)
		{
			throw new ITMException(new Exception("E12GenericUtility.parseString : XML string is null"));
		}
		if (xmlString.trim().length() == 0)
		{
			return null;
		}
		try
		{
			return newDocumentBuilder().parse(new InputSource(new StringReader(xmlString.trim())));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :parseString :==>\n" + e.getMessage() + "\nXML [" + xmlString + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * Parses an XML file into a DOM document.
	 */
	public Document parseFile(File file) throws ITMException
	{
		try
		{
			return newDocumentBuilder().parse(file);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :parseFile :==>\n" + e.getMessage() + " file [" + file + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * Serialises a document or node to an XML string without the XML declaration, in
	 * CommonConstants.ENCODING.
	 */
	public static String serializeDom(Node node) throws ITMException
	{
		try
		{
			Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, CommonConstants.ENCODING);
			StringWriter stringWriter = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(stringWriter));
			return stringWriter.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :serializeDom :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Text of the first element named columnName below the given node (a document or an
	 * element), or "" when there is none.
	 */
	public String getColumnValueFromNode(String columnName, Node node)
	{
		if (node == null || columnName == null)
		{
			return "";
		}
		NodeList nodeList = null;
		if (node instanceof Document)
		{
			nodeList = ((Document) node).getElementsByTagName(columnName);
		}
		else if (node instanceof Element)
		{
			nodeList = ((Element) node).getElementsByTagName(columnName);
		}
		if (nodeList == null || nodeList.item(0) == null)
		{
			return "";
		}
		return checkNull(nodeList.item(0).getTextContent());
	}

	/**
	 * The application's date-time format, e.g. for SimpleDateFormat.
	 */
	public String getApplDateTimeFormat()
	{
		return CommonConstants.APPL_DATETIME_FORMAT;
	}

	/**
	 * Builds the error XML for a message given as text:
	 * <Root><Errors><error id=errorId type="E" column_name=columnName><message/><description/><trace/></error></Errors></Root>
	 */
	public String getErrorString(String columnName, String message, String userCode, String errorId, String trace)
	{
		BaseLogger.log("3", null, null, "E12GenericUtility.getErrorString errorId [" + errorId + "] user [" + checkNull(userCode) + "]");
		StringBuffer errorBuff = new StringBuffer();
		errorBuff.append("<Root>");
		errorBuff.append("<Errors>");
		errorBuff.append("<error id=\"").append(escapeAttribute(checkNull(errorId))).append("\" type=\"E\" column_name=\"")
				.append(escapeAttribute(checkNull(columnName))).append("\">");
		errorBuff.append("<message><![CDATA[").append(cdata(message)).append("]]></message>");
		errorBuff.append("<description><![CDATA[").append(cdata(message)).append("]]></description>");
		errorBuff.append("<trace><![CDATA[").append(cdata(trace)).append("]]></trace>");
		errorBuff.append("</error>");
		errorBuff.append("</Errors>");
		errorBuff.append("</Root>");
		return errorBuff.toString();
	}

	private static String escapeAttribute(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String cdata(String value)
	{
		return checkNull(value).replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Writes the content to the file, replacing what it held, in CommonConstants.ENCODING.
	 * Missing parent folders are created.
	 */
	public void writeToFile(String content, String filePath) throws ITMException
	{
		Writer writer = null;
		try
		{
			File file = new File(filePath);
			if (file.getParentFile() != null && !file.getParentFile().exists())
			{
				file.getParentFile().mkdirs();
			}
			writer = new OutputStreamWriter(new FileOutputStream(file), CommonConstants.ENCODING);
			writer.write(content == null ? "" : content);
			writer.flush();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :writeToFile :==>\n" + e.getMessage() + " file [" + filePath + "]");
			throw new ITMException(e);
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
			}
		}
	}

	/**
	 * Appends the text to the day's log file JBOSSHOME/server/default/log/<fileName>_<yyyyMMdd>.log.
	 * Failures are logged and not passed on.
	 */
	public void writeFile(String fileName, String text)
	{
		Writer writer = null;
		try
		{
			File logDir = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "log");
			if (!logDir.exists())
			{
				logDir.mkdirs();
			}
			File logFile = new File(logDir, fileName + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
			writer = new OutputStreamWriter(new FileOutputStream(logFile, true), CommonConstants.ENCODING);
			writer.write(text == null ? "" : text);
			writer.flush();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :writeFile :==>\n" + e.getMessage() + " file [" + fileName + "]");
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
			}
		}
	}

	/**
	 * Deletes the folder with everything in it (or the single file). Answers true when nothing is
	 * left at the path.
	 */
	public boolean deleteDir(String path)
	{
		if (path == null || path.trim().length() == 0)
		{
			return false;
		}
		return deleteFile(new File(path));
	}

	private boolean deleteFile(File file)
	{
		if (!file.exists())
		{
			return true;
		}
		// A symbolic link is removed itself; what it points to is left alone.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteFile(child);
			}
		}
		return file.delete();
	}

	// ---------------------------------------------------------------------------------------
	// Null checks and JSON values
	// ---------------------------------------------------------------------------------------

	/**
	 * The value with the characters that may not stand as they are in XML text or in a quoted
	 * attribute (&amp; &lt; &gt; &quot; &apos;) written as entities; null stays null.
	 */
	public static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Same as checkNull, for values read from JSON (where a missing value may come as "null").
	 */
	public static String checkJsonObjectNull(String value)
	{
		return checkNull(value);
	}

	/**
	 * The value of the key as text, or "" when the object or the key is missing or its value is
	 * JSON null.
	 */
	public static String getJSONValue(JSONObject jsonObject, String key)
	{
		if (jsonObject == null || key == null || !jsonObject.has(key) || jsonObject.isNull(key))
		{
			return "";
		}
		return checkNull(jsonObject.optString(key));
	}

	/**
	 * True when the text is a JSON object or a JSON array.
	 */
	public boolean isJSONValid(String jsonString)
	{
		if (jsonString == null || jsonString.trim().length() == 0)
		{
			return false;
		}
		try
		{
			new JSONObject(jsonString);
			return true;
		}
		catch (JSONException objectException)
		{
			try
			{
				new JSONArray(jsonString);
				return true;
			}
			catch (JSONException arrayException)
			{
				return false;
			}
		}
	}

	/**
	 * Sets key to value in the object reached by path, its keys separated by ":" (e.g.
	 * "Root:Errors:error"). Where a step is an array, every object in it is set.
	 */
	public void updateValueInJson(JSONObject jsonObject, String path, String key, String value)
	{
		if (jsonObject == null || key == null)
		{
			return;
		}
		List<JSONObject> current = new ArrayList<JSONObject>();
		current.add(jsonObject);
		if (path != null && path.trim().length() > 0)
		{
			for (String step : path.split(":"))
			{
				List<JSONObject> next = new ArrayList<JSONObject>();
				for (JSONObject obj : current)
				{
					Object child = obj.opt(step);
					if (child instanceof JSONObject)
					{
						next.add((JSONObject) child);
					}
					else if (child instanceof JSONArray)
					{
						JSONArray array = (JSONArray) child;
						for (int i = 0; i < array.length(); i++)
						{
							if (array.opt(i) instanceof JSONObject)
							{
								next.add(array.getJSONObject(i));
							}
						}
					}
				}
				current = next;
			}
		}
		for (JSONObject obj : current)
		{
			obj.put(key, value);
		}
	}

	/**
	 * Converts an XML string to JSON text (org.json's XML mapping).
	 */
	public String xmlToJSONString(String xmlString) throws ITMException
	{
		try
		{
			return XML.toJSONObject(xmlString == null ? "" : xmlString).toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :xmlToJSONString :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Converts JSON text (an object, or an array wrapped in a Root element) to an XML string.
	 */
	public String jsonToXMLString(String jsonString) throws ITMException
	{
		try
		{
			String json = checkNull(jsonString);
			if (json.startsWith("["))
			{
				return "<Root>" + XML.toString(new JSONArray(json)) + "</Root>";
			}
			return XML.toString(new JSONObject(json));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :jsonToXMLString :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Converts CSV text to {"lines":[{...},...]}: the first line names the fields, each further
	 * non-empty line gives one object. Values may be quoted with ", a doubled "" is a quote.
	 */
	public JSONObject convertCSVToJSON(String csvData, UserInfoBean userInfo)
	{
		JSONObject result = new JSONObject();
		JSONArray lines = new JSONArray();
		List<List<String>> rows = parseCSV(csvData == null ? "" : csvData);
		if (rows.size() > 0)
		{
			List<String> header = rows.get(0);
			for (int r = 1; r < rows.size(); r++)
			{
				List<String> row = rows.get(r);
				if (row.size() == 1 && row.get(0).trim().length() == 0)
				{
					continue;
				}
				JSONObject line = new JSONObject();
				for (int c = 0; c < header.size(); c++)
				{
					line.put(header.get(c).trim(), c < row.size() ? row.get(c) : "");
				}
				lines.put(line);
			}
		}
		result.put("lines", lines);
		BaseLogger.log("3", userInfo, null, "E12GenericUtility.convertCSVToJSON lines [" + lines.length() + "]");
		return result;
	}

	private static List<List<String>> parseCSV(String csvData)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuffer field = new StringBuffer();
		boolean inQuotes = false;
		for (int i = 0; i < csvData.length(); i++)
		{
			char ch = csvData.charAt(i);
			if (inQuotes)
			{
				if (ch == '"' && i + 1 < csvData.length() && csvData.charAt(i + 1) == '"')
				{
					field.append('"');
					i++;
				}
				else if (ch == '"')
				{
					inQuotes = false;
				}
				else
				{
					field.append(ch);
				}
			}
			else if (ch == '"')
			{
				inQuotes = true;
			}
			else if (ch == ',')
			{
				row.add(field.toString());
				field.setLength(0);
			}
			else if (ch == '\n' || ch == '\r')
			{
				if (ch == '\r' && i + 1 < csvData.length() && csvData.charAt(i + 1) == '\n')
				{
					i++;
				}
				row.add(field.toString());
				field.setLength(0);
				rows.add(row);
				row = new ArrayList<String>();
			}
			else
			{
				field.append(ch);
			}
		}
		if (field.length() > 0 || row.size() > 0)
		{
			row.add(field.toString());
			rows.add(row);
		}
		return rows;
	}

	// ---------------------------------------------------------------------------------------
	// Strings and lists
	// ---------------------------------------------------------------------------------------

	/**
	 * Splits the string at a one-character delimiter (the rest after the last delimiter is always
	 * added), or, for "[]", "{}" or "()", gives the texts between each pair. Null or blank input
	 * gives null.
	 */
	public ArrayList getTokenList(String tokenString, String delimiter)
	{
		ArrayList<String> returnList = null;
		if (tokenString == null || tokenString.trim().length() == 0 || delimiter == null)
		{
			return returnList;
		}
		returnList = new ArrayList<String>();
		if (delimiter.length() == 1)
		{
			int endIndex = 0;
			while ((endIndex = tokenString.indexOf(delimiter)) != -1)
			{
				returnList.add(tokenString.substring(0, endIndex));
				tokenString = tokenString.substring(endIndex + 1);
			}
			returnList.add(tokenString);
		}
		else if (delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()"))
		{
			String open = delimiter.substring(0, 1);
			String close = delimiter.substring(1);
			int startIndex = 0;
			while ((startIndex = tokenString.indexOf(open)) != -1)
			{
				int endIndex = tokenString.indexOf(close, startIndex + 1);
				if (endIndex == -1)
				{
					break;
				}
				returnList.add(tokenString.substring(startIndex + 1, endIndex));
				tokenString = tokenString.substring(endIndex + 1);
			}
		}
		return returnList;
	}

	/**
	 * The value of one name in xtra params of the form name=value~name=value; "" when the name is
	 * missing or the value is "null" or "undefined".
	 */
	public String getValueFromXTRA_PARAMS(String xtraParams, String searchParam)
	{
		if (xtraParams == null || searchParam == null)
		{
			return "";
		}
		String[] pairs = xtraParams.split("~");
		for (String pair : pairs)
		{
			int equalsPos = pair.indexOf('=');
			if (equalsPos != -1 && pair.substring(0, equalsPos).trim().equals(searchParam))
			{
				String argument = pair.substring(equalsPos + 1);
				if ("null".equalsIgnoreCase(argument.trim()) || "undefined".equalsIgnoreCase(argument.trim()))
				{
					return "";
				}
				return argument;
			}
		}
		return "";
	}

	/**
	 * The profile ids (comma separated) as an SQL list: "P1,P2" gives "('P1','P2')".
	 */
	public static String getFormattedProfileId(String profileId)
	{
		StringBuffer inList = new StringBuffer("(");
		String[] profileIds = checkNull(profileId).split(",");
		for (int i = 0; i < profileIds.length; i++)
		{
			if (i > 0)
			{
				inList.append(",");
			}
			inList.append("'").append(profileIds[i].trim().replace("'", "''")).append("'");
		}
		inList.append(")");
		return inList.toString();
	}

	/**
	 * The database's expression for the current date and time, by CommonConstants.DB_NAME.
	 */
	public static String getSysdate()
	{
		String dbName = checkNull(CommonConstants.DB_NAME).toUpperCase();
		if ("MSSQL".equals(dbName))
		{
			return "GETDATE()";
		}
		if ("DB2".equals(dbName))
		{
			return "CURRENT TIMESTAMP";
		}
		if ("MYSQL".equals(dbName))
		{
			return "NOW()";
		}
		return "SYSDATE";
	}

	/**
	 * The number rounded half-up to the given decimals, as plain text without grouping (e.g.
	 * 2.0005 with 3 gives "2.001").
	 */
	public String formatDouble(double value, int decimals)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return String.valueOf(value);
		}
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------------------------------
	// Date formats (from CommonConstants) and date conversion
	// ---------------------------------------------------------------------------------------

	public String getApplDateFormat() throws ITMException
	{
		return CommonConstants.APPL_DATE_FORMAT;
	}

	/**
	 * The date part of CommonConstants.DISP_DATETIME_FORMAT.
	 */
	public String getDispDateFormat()
	{
		return datePart(CommonConstants.DISP_DATETIME_FORMAT);
	}

	public String getDispDateTimeFormat()
	{
		return CommonConstants.DISP_DATETIME_FORMAT;
	}

	/**
	 * The time part of CommonConstants.DISP_DATETIME_FORMAT ("HH:mm:ss" when it has none).
	 */
	public String getDisplayTimeFormat()
	{
		String format = CommonConstants.DISP_DATETIME_FORMAT.trim();
		int blankPos = format.indexOf(' ');
		return blankPos == -1 ? "HH:mm:ss" : format.substring(blankPos + 1).trim();
	}

	public String getDBDateFormat()
	{
		return CommonConstants.DB_DATE_FORMAT;
	}

	public String getDBDateTimeFormat()
	{
		return CommonConstants.DB_DATETIME_FORMAT;
	}

	/**
	 * The name of the active theme (the folder of its stylesheets).
	 */
	public String getThemeFormat()
	{
		return CommonConstants.THEME;
	}

	private static String datePart(String format)
	{
		String trimmed = format.trim();
		int blankPos = trimmed.indexOf(' ');
		return blankPos == -1 ? trimmed : trimmed.substring(0, blankPos);
	}

	private static boolean hasTime(String format)
	{
		return format.indexOf('H') != -1 || format.indexOf('h') != -1 || format.indexOf('m') != -1 || format.indexOf('s') != -1;
	}

	private static Date parseDate(String dateStr, String format) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		return sdf.parse(dateStr.trim());
	}

	/**
	 * Parses with the first of the formats that fits the text (a format with a time part is
	 * tried first when the text is longer than the date part).
	 */
	private static Date parseAnyDate(String dateStr, String... formats) throws ParseException
	{
		ParseException firstException = null;
		for (String format : formats)
		{
			if (format == null || format.trim().length() == 0)
			{
				continue;
			}
			try
			{
				if (!hasTime(format))
				{
					try
					{
						return parseDate(dateStr, format + " HH:mm:ss");
					}
					catch (ParseException withTime)
					{
						// no time part in the text
					}
				}
				return parseDate(dateStr, format);
			}
			catch (ParseException e)
			{
				if (firstException == null)
				{
					firstException = e;
				}
			}
		}
		throw firstException != null ? firstException : new ParseException("Unparseable date: \"" + dateStr + "\"", 0);
	}

	/**
	 * Converts a date from one format to another; the time in the text, if any, is ignored.
	 * Null or blank input gives "", a text that is not a date comes back as it was.
	 */
	public String getValidDateString(String dateStr, String sourceDateFormat, String targetDateFormat) throws ITMException
	{
		if (dateStr == null || dateStr.trim().length() == 0)
		{
			return "";
		}
		try
		{
			Date date = parseAnyDate(normaliseSeparators(dateStr, sourceDateFormat), sourceDateFormat);
			return new SimpleDateFormat(targetDateFormat).format(date);
		}
		catch (ParseException pe)
		{
			// not a date (e.g. a text argument of a list, whose arguments all pass through here): as it was
			return dateStr;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :getValidDateString :==>" + e.getMessage() + " [" + dateStr + "] [" + sourceDateFormat + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * Converts a date written in the application, display or database format to the target
	 * format.
	 */
	public String getValidDateString(String dateStr, String targetDateFormat) throws ITMException
	{
		if (dateStr == null || dateStr.trim().length() == 0)
		{
			return "";
		}
		try
		{
			Date date = parseAnyDate(dateStr, getApplDateFormat(), getDispDateFormat(), getDBDateTimeFormat(), getDBDateFormat());
			return new SimpleDateFormat(targetDateFormat).format(date);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :getValidDateString :==>" + e.getMessage() + " [" + dateStr + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * The date (a Timestamp or any Date) in the target format; null gives "".
	 */
	public String getValidDateString(Date date, String targetDateFormat)
	{
		return date == null ? "" : new SimpleDateFormat(targetDateFormat).format(date);
	}

	/**
	 * Converts a date-time from one format to another. A source format without a time part also
	 * reads a " HH:mm:ss" time after the date, and a target format without one gets it, so that
	 * e.g. the application date to the DB date gives "yyyy-MM-dd HH:mm:ss" for Timestamp.valueOf.
	 * A date alone (without the time of a source format with one) is taken as midnight.
	 * Null or blank input gives "".
	 */
	public String getValidDateTimeString(String dateStr, String sourceDateFormat, String targetDateFormat) throws ITMException
	{
		if (dateStr == null || dateStr.trim().length() == 0)
		{
			return "";
		}
		try
		{
			Date date = parseAnyDate(normaliseSeparators(dateStr, sourceDateFormat), sourceDateFormat, dateStr.trim().indexOf(' ') == -1 ? datePart(sourceDateFormat) : null);
			String target = hasTime(targetDateFormat) ? targetDateFormat : targetDateFormat + " HH:mm:ss";
			return new SimpleDateFormat(target).format(date);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :getValidDateTimeString :==>" + e.getMessage() + " [" + dateStr + "] [" + sourceDateFormat + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * Converts a date-time written in the display, application or database format to the target
	 * format.
	 */
	public String getValidDateTimeString(String dateStr, String targetDateFormat) throws ITMException
	{
		if (dateStr == null || dateStr.trim().length() == 0)
		{
			return "";
		}
		try
		{
			Date date = parseAnyDate(dateStr, getDispDateTimeFormat(), getApplDateTimeFormat(), getDBDateTimeFormat(), getDispDateFormat(), getApplDateFormat(),
					getDBDateFormat());
			return new SimpleDateFormat(targetDateFormat).format(date);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :getValidDateTimeString :==>" + e.getMessage() + " [" + dateStr + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * The date (a Timestamp or any Date) in the target format; null gives "".
	 */
	public String getValidDateTimeString(Date date, String targetDateFormat)
	{
		return date == null ? "" : new SimpleDateFormat(targetDateFormat).format(date);
	}

	/**
	 * A date written in the application date format (or the display or database format) as a
	 * Date.
	 */
	public Date getDateObject(String dateStr) throws ITMException
	{
		try
		{
			return parseAnyDate(checkNull(dateStr), getApplDateFormat(), getDispDateFormat(), getDBDateTimeFormat(), getDBDateFormat());
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :getDateObject :==>" + e.getMessage() + " [" + dateStr + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * Dates written with "/" or "." where the format has "-" (or the other way round) are read
	 * with the format's separator.
	 */
	private static String normaliseSeparators(String dateStr, String format)
	{
		String datePartOfFormat = datePart(format);
		char formatSep = 0;
		for (char ch : new char[] { '-', '/', '.' })
		{
			if (datePartOfFormat.indexOf(ch) != -1)
			{
				formatSep = ch;
				break;
			}
		}
		if (formatSep == 0)
		{
			return dateStr;
		}
		String text = dateStr.trim();
		int blankPos = text.indexOf(' ');
		String datePartOfText = blankPos == -1 ? text : text.substring(0, blankPos);
		String rest = blankPos == -1 ? "" : text.substring(blankPos);
		for (char ch : new char[] { '-', '/', '.' })
		{
			if (ch != formatSep)
			{
				datePartOfText = datePartOfText.replace(ch, formatSep);
			}
		}
		return datePartOfText + rest;
	}

	// ---------------------------------------------------------------------------------------
	// XML: parse, serialise, declarations, values
	// ---------------------------------------------------------------------------------------

	/**
	 * Parses an XML file given by its path.
	 */
	public Document parseFile(String fileName) throws ITMException
	{
		if (fileName == null)
		{
			throw new ITMException(new Exception("E12GenericUtility.parseFile : file name is null"));
		}
		return parseFile(new File(fileName));
	}

	/**
	 * Same as parseString.
	 */
	public Document getDocument(String xmlString) throws ITMException
	{
		return parseString(xmlString);
	}

	/**
	 * Serialises the node; with omitXmlDeclaration false the text starts with the XML
	 * declaration.
	 */
	public static String serializeDom(Node node, boolean omitXmlDeclaration) throws ITMException
	{
		String xml = serializeDom(node);
		return omitXmlDeclaration ? xml : setXmlDec(xml);
	}

	/**
	 * Same as serializeDom(document), for callers that serialise a whole document.
	 */
	public static String documentToString(Document document) throws ITMException
	{
		return serializeDom(document);
	}

	/**
	 * The text with exactly one XML declaration, in CommonConstants.ENCODING, at its start (any
	 * other declarations are removed). Null gives null.
	 */
	public static String setXmlDec(String xmlString)
	{
		if (xmlString == null)
		{
			return null;
		}
		String body = removeXmlDeclarations(xmlString).trim();
		if (body.length() == 0)
		{
			return body;
		}
		return "<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\"?>" + body;
	}

	/**
	 * The text with every XML declaration removed. Null gives null.
	 */
	public String remAllXmlDec(String xmlString)
	{
		if (xmlString == null)
		{
			return null;
		}
		return removeXmlDeclarations(xmlString).trim();
	}

	private static String removeXmlDeclarations(String xmlString)
	{
		return xmlString.replaceAll("<\\?xml[^>]*\\?>", "");
	}

	/**
	 * Wraps a detail string (e.g. one or more Detail nodes) in the DocumentRoot/group0/Header0
	 * frame of a data window document, without XML declarations.
	 */
	public String getNormalizeString(String nodeString)
	{
		StringBuffer tempStringBuff = new StringBuffer();
		tempStringBuff.append("<DocumentRoot>");
		tempStringBuff.append("<description>Datawindow Root</description>");
		tempStringBuff.append("<group0>");
		tempStringBuff.append("<description>Group0 description</description>");
		tempStringBuff.append("<Header0>");
		tempStringBuff.append("<description>Header0 members</description>");
		tempStringBuff.append(nodeString == null ? "" : removeXmlDeclarations(nodeString).trim());
		tempStringBuff.append("</Header0>");
		tempStringBuff.append("</group0>");
		tempStringBuff.append("</DocumentRoot>");
		return tempStringBuff.toString();
	}

	/**
	 * Text of the first element named columnName anywhere in the document, "" when there is none.
	 */
	public String getColumnValue(String columnName, Document dom)
	{
		if (dom == null || columnName == null)
		{
			return "";
		}
		return elementText(dom.getElementsByTagName(columnName).item(0));
	}

	/**
	 * Text of the element named columnName in the first Detail<formNo> of the document, "" when
	 * there is none.
	 */
	public String getColumnValue(String columnName, Document dom, String formNo)
	{
		if (dom == null || columnName == null)
		{
			return "";
		}
		Node detail = dom.getElementsByTagName("Detail" + (checkNull(formNo).length() == 0 ? "1" : checkNull(formNo))).item(0);
		return detail == null ? "" : childText(detail, columnName);
	}

	/**
	 * Text of the element named columnName in the Detail<formNo> whose domID is domId, "" when
	 * there is none.
	 */
	public String getColumnValue(String columnName, Document dom, String formNo, String domId)
	{
		if (dom == null || columnName == null)
		{
			return "";
		}
		Node detail = findDetail(dom, formNo, domId);
		return detail == null ? "" : childText(detail, columnName);
	}

	private static String elementText(Node node)
	{
		if (node == null)
		{
			return "";
		}
		String text = node.getTextContent();
		return text == null ? "" : text;
	}

	/**
	 * Text of the first element with this name below the node.
	 */
	private static String childText(Node parent, String name)
	{
		if (parent instanceof Element)
		{
			return elementText(((Element) parent).getElementsByTagName(name).item(0));
		}
		return "";
	}

	/**
	 * The Detail<objContext> element whose domID is nodeID (ignoring case); an empty context or
	 * id means "1". Null when there is none.
	 */
	private static Node findDetail(Document dom, String objContext, String nodeID)
	{
		String context = checkNull(objContext).length() == 0 ? "1" : checkNull(objContext);
		String domId = checkNull(nodeID).length() == 0 ? "1" : checkNull(nodeID);
		NodeList detailList = dom.getElementsByTagName("Detail" + context);
		for (int ctr = 0; ctr < detailList.getLength(); ctr++)
		{
			Element detail = (Element) detailList.item(ctr);
			if (detail.getAttribute("domID").equalsIgnoreCase(domId))
			{
				return detail;
			}
		}
		return null;
	}

	/**
	 * The Detail<objContext> node whose domID is nodeID, or null.
	 */
	public Node searchNode(Document dom, String objContext, String nodeID)
	{
		return dom == null ? null : findDetail(dom, objContext, nodeID);
	}

	/**
	 * Removes the text nodes that hold only white space below the node (recursively), so that
	 * only the elements and their values remain. parentNode is the node the text is removed from;
	 * callers pass null, and the node itself is then taken.
	 */
	public void removeWhitespaceInner(Node node, Node parentNode)
	{
		if (node == null)
		{
			return;
		}
		Node parent = parentNode == null ? node : parentNode;
		Node child = parent.getFirstChild();
		while (child != null)
		{
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
			{
				parent.removeChild(child);
			}
			else if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				removeWhitespaceInner(child, child);
			}
			child = next;
		}
	}

	/**
	 * Marks every Detail1 element of the document with isDataUpload="true".
	 */
	public static void addisDataUploadAttribute(Document document)
	{
		if (document == null)
		{
			return;
		}
		NodeList detailList = document.getElementsByTagName("Detail1");
		for (int i = 0; i < detailList.getLength(); i++)
		{
			((Element) detailList.item(i)).setAttribute("isDataUpload", "true");
		}
	}

	/**
	 * Sets the text of every element named tagName in the XML to value (as CDATA) and gives the
	 * XML back; several names may be given separated by ",". An XML without such an element comes
	 * back unchanged.
	 */
	public String updateXMLString(String tagName, String value, String xmlString, UserInfoBean userInfo) throws ITMException
	{
		if (xmlString == null || xmlString.trim().length() == 0 || tagName == null)
		{
			return xmlString;
		}
		Document dom = parseString(xmlString);
		boolean isUpdated = false;
		for (String name : tagName.split(","))
		{
			if (name.trim().length() == 0)
			{
				continue;
			}
			NodeList nodeList = dom.getElementsByTagName(name.trim());
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				while (node.getFirstChild() != null)
				{
					node.removeChild(node.getFirstChild());
				}
				node.appendChild(dom.createCDATASection(value == null ? "" : value));
				isUpdated = true;
			}
		}
		BaseLogger.log("3", userInfo, null, "E12GenericUtility.updateXMLString [" + tagName + "] updated [" + isUpdated + "]");
		if (!isUpdated)
		{
			return xmlString;
		}
		return serializeDom(dom);
	}

	/**
	 * Puts the children of each Detail<n> of the source XML in the order of the Detail<n> of the
	 * target XML (the blank form layout): the layout's fields first (a field the source lacks is
	 * added as in the layout), then the source's other children. Source details without a layout
	 * keep their order.
	 */
	public String getReorderedXML(String targetXML, String sourceXML) throws ITMException
	{
		if (sourceXML == null || sourceXML.trim().length() == 0 || targetXML == null || targetXML.trim().length() == 0)
		{
			return sourceXML;
		}
		Document targetDom = parseString(targetXML);
		Document sourceDom = parseString(sourceXML);
		Map<String, Element> layouts = new HashMap<String, Element>();
		NodeList targetElements = targetDom.getElementsByTagName("*");
		for (int i = 0; i < targetElements.getLength(); i++)
		{
			Element element = (Element) targetElements.item(i);
			if (isDetailName(element.getNodeName()) && !layouts.containsKey(element.getNodeName()))
			{
				layouts.put(element.getNodeName(), element);
			}
		}
		NodeList sourceElements = sourceDom.getElementsByTagName("*");
		List<Element> details = new ArrayList<Element>();
		for (int i = 0; i < sourceElements.getLength(); i++)
		{
			Element element = (Element) sourceElements.item(i);
			if (isDetailName(element.getNodeName()) && layouts.containsKey(element.getNodeName()))
			{
				details.add(element);
			}
		}
		for (Element detail : details)
		{
			Element layout = layouts.get(detail.getNodeName());
			List<Node> ordered = new ArrayList<Node>();
			for (Node layoutChild = layout.getFirstChild(); layoutChild != null; layoutChild = layoutChild.getNextSibling())
			{
				if (layoutChild.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				Node sourceChild = directChild(detail, layoutChild.getNodeName());
				ordered.add(sourceChild != null ? sourceChild : sourceDom.importNode(layoutChild, true));
			}
			for (Node child = detail.getFirstChild(); child != null; child = child.getNextSibling())
			{
				if (child.getNodeType() == Node.ELEMENT_NODE && !ordered.contains(child))
				{
					ordered.add(child);
				}
			}
			while (detail.getFirstChild() != null)
			{
				detail.removeChild(detail.getFirstChild());
			}
			for (Node child : ordered)
			{
				detail.appendChild(child);
			}
		}
		return serializeDom(sourceDom);
	}

	private static boolean isDetailName(String name)
	{
		return name.startsWith("Detail") && name.length() > 6 && name.substring(6).matches("[0-9]+");
	}

	private static Node directChild(Node parent, String name)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * Copies the field values of a pre/post save reply onto the data document: for each form 1
	 * to noOfForms, each Detail<n> of the reply gives its values to the Detail<n> of the data with
	 * the same domID (or the first Detail<n> when the reply's has none). Fields the data lacks
	 * are added. A reply without details leaves the data as it is.
	 */
	public Document applyPostSaveDataOnDetail(String saveResponse, Document dataDom, int noOfForms) throws ITMException
	{
		if (dataDom == null || saveResponse == null || saveResponse.indexOf("<Detail") == -1)
		{
			return dataDom;
		}
		Document responseDom = parseString(saveResponse);
		for (int formNo = 1; formNo <= noOfForms; formNo++)
		{
			NodeList responseDetails = responseDom.getElementsByTagName("Detail" + formNo);
			for (int i = 0; i < responseDetails.getLength(); i++)
			{
				Element responseDetail = (Element) responseDetails.item(i);
				String domId = responseDetail.getAttribute("domID");
				Node dataDetail = domId.length() > 0 ? findDetail(dataDom, String.valueOf(formNo), domId)
						: dataDom.getElementsByTagName("Detail" + formNo).item(0);
				if (dataDetail == null)
				{
					continue;
				}
				for (Node field = responseDetail.getFirstChild(); field != null; field = field.getNextSibling())
				{
					if (field.getNodeType() != Node.ELEMENT_NODE || "attribute".equals(field.getNodeName()))
					{
						continue;
					}
					Node dataField = directChild(dataDetail, field.getNodeName());
					Node newField = dataDom.importNode(field, true);
					if (dataField != null)
					{
						dataDetail.replaceChild(newField, dataField);
					}
					else
					{
						dataDetail.appendChild(newField);
					}
				}
			}
		}
		return dataDom;
	}

	/**
	 * The field names of the Detail<objContext> with the given domID, separated by tabs (the
	 * attribute and Taxes children are left out).
	 */
	public String getXmlTag(String xmlString, String objContext, String domID) throws ITMException
	{
		Node detail = findDetail(parseString(xmlString), objContext, domID);
		StringBuffer tags = new StringBuffer();
		if (detail != null)
		{
			for (Node field : dataFields(detail))
			{
				if (tags.length() > 0)
				{
					tags.append("\t");
				}
				tags.append(field.getNodeName());
			}
		}
		return tags.toString();
	}

	/**
	 * The values of the Detail<objContext> with the given domID, separated by tabs (the attribute
	 * and Taxes children are left out).
	 */
	public String generateTabSeparatedData(String xmlString, String objContext, String domID) throws ITMException
	{
		Node detail = findDetail(parseString(xmlString), objContext, domID);
		return detail == null ? "" : tabSeparatedValues(detail);
	}

	/**
	 * The values of every Detail<objContext> of the document (not those marked deleted,
	 * updateFlag D), one line each, values separated by tabs. domID is not used to choose: all
	 * rows of the form are given.
	 */
	public String TabSeparatedDataForAllFormData(String xmlString, String objContext, String domID) throws ITMException
	{
		Document dom = parseString(xmlString);
		String context = checkNull(objContext).length() == 0 ? "1" : checkNull(objContext);
		NodeList detailList = dom.getElementsByTagName("Detail" + context);
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < detailList.getLength(); i++)
		{
			Element detail = (Element) detailList.item(i);
			Node attribute = directChild(detail, "attribute");
			if (attribute instanceof Element && "D".equals(((Element) attribute).getAttribute("updateFlag")))
			{
				continue;
			}
			if (data.length() > 0)
			{
				data.append("\r\n");
			}
			data.append(tabSeparatedValues(detail));
		}
		return data.toString();
	}

	private static List<Node> dataFields(Node detail)
	{
		List<Node> fields = new ArrayList<Node>();
		for (Node child = detail.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && !"attribute".equals(child.getNodeName()) && !"Taxes".equals(child.getNodeName()))
			{
				fields.add(child);
			}
		}
		return fields;
	}

	private static String tabSeparatedValues(Node detail)
	{
		StringBuffer values = new StringBuffer();
		List<Node> fields = dataFields(detail);
		for (int i = 0; i < fields.size(); i++)
		{
			if (i > 0)
			{
				values.append("\t");
			}
			values.append(elementText(fields.get(i)));
		}
		return values.toString();
	}

	/**
	 * Builds the blank add document of a form from its data window metadata file: the
	 * DocumentRoot/group0/Header0 frame with one Detail<objContext> (Tax for TAXTRAN) holding an
	 * attribute element and one element per table column, filled with the column's initial value
	 * (SPACES: blanks of the column size, NULL or EMPTY: nothing, TODAY: today's date in the
	 * application format).
	 */
	public String createITMAddDom(String objName, String objContext, String metadataFile) throws ITMException
	{
		try
		{
			Document metadata = parseFile(metadataFile);
			Document addDom = newDocumentBuilder().newDocument();
			Element root = addDom.createElement("DocumentRoot");
			addDom.appendChild(root);
			appendTextElement(addDom, root, "description", "Datawindow Root");
			Element group = addDom.createElement("group0");
			root.appendChild(group);
			appendTextElement(addDom, group, "description", "Group0 description");
			Element header = addDom.createElement("Header0");
			group.appendChild(header);
			appendTextElement(addDom, header, "description", "Header0 members");
			boolean isTax = "TAXTRAN".equalsIgnoreCase(objName);
			Element detail = addDom.createElement(isTax ? "Tax" : "Detail" + objContext);
			detail.setAttribute("domID", "");
			if (!isTax)
			{
				detail.setAttribute("dbID", "");
				detail.setAttribute("objName", checkNull(objName));
				detail.setAttribute("objContext", checkNull(objContext));
			}
			header.appendChild(detail);
			Element attribute = addDom.createElement("attribute");
			attribute.setAttribute("pkNames", "");
			attribute.setAttribute("status", "N");
			attribute.setAttribute("updateFlag", "A");
			attribute.setAttribute("selected", "N");
			detail.appendChild(attribute);

			String today = new SimpleDateFormat(getApplDateFormat()).format(new Date());
			NodeList columns = metadata.getElementsByTagName("table_column");
			for (int i = 0; i < columns.getLength(); i++)
			{
				Element column = (Element) columns.item(i);
				String name = childText(column, "name").trim();
				if (name.length() == 0)
				{
					continue;
				}
				String initial = childText(column, "initial");
				String keyword = initial.trim().toUpperCase();
				String value;
				if ("SPACES".equals(keyword))
				{
					int size = 0;
					Node type = column.getElementsByTagName("type").item(0);
					if (type instanceof Element)
					{
						try
						{
							size = Integer.parseInt(((Element) type).getAttribute("size").trim());
						}
						catch (NumberFormatException e)
						{
							size = 0;
						}
					}
					value = " ".repeat(Math.max(0, Math.min(size, 20)));
				}
				else if ("NULL".equals(keyword) || "EMPTY".equals(keyword))
				{
					value = "";
				}
				else if (keyword.indexOf("TODAY") != -1)
				{
					value = today;
				}
				else
				{
					value = initial;
				}
				appendTextElement(addDom, detail, name, value);
			}
			return serializeDom(addDom);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :createITMAddDom :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	private static void appendTextElement(Document dom, Element parent, String name, String text)
	{
		Element element = dom.createElement(name);
		if (text != null && text.length() > 0)
		{
			element.appendChild(dom.createTextNode(text));
		}
		parent.appendChild(element);
	}

	/**
	 * Makes form data fit for a web socket message, whose fields are separated by "~": the XML
	 * declarations and the line breaks between tags are removed, and a "~" in the data is written
	 * as the character reference &#126;.
	 */
	public String editWebSocketXml(String xmlData)
	{
		if (xmlData == null)
		{
			return "";
		}
		String data = removeXmlDeclarations(xmlData);
		data = data.replaceAll(">\\s+<", "><").trim();
		return data.replace("~", "&#126;");
	}

	// ---------------------------------------------------------------------------------------
	// Error and message XML
	// ---------------------------------------------------------------------------------------

	/**
	 * The message msgNo of the MESSAGES table as error XML, read on the database of the user
	 * (ITMDBAccessEJB.getErrorString).
	 */
	public String getErrorString(String columnName, String msgNo, String userCode) throws ITMException
	{
		try
		{
			return new ITMDBAccessEJB().getErrorString(columnName, msgNo, userCode);
		}
		catch (RemoteException re)
		{
			throw new ITMException(re);
		}
	}

	/**
	 * Error XML (type E) for a message given as text with a short description, e.g.
	 * ("", "Load file not exist", "File not found", "").
	 */
	public String getErrorString(String columnName, String message, String description, String trace)
	{
		StringBuffer errorBuff = new StringBuffer();
		errorBuff.append("<Root>");
		errorBuff.append("<Errors>");
		errorBuff.append("<error id=\"\" type=\"E\" column_name=\"").append(escapeAttribute(checkNull(columnName))).append("\">");
		errorBuff.append("<message><![CDATA[").append(cdata(message)).append("]]></message>");
		errorBuff.append("<description><![CDATA[").append(cdata(description)).append("]]></description>");
		errorBuff.append("<type><![CDATA[E]]></type>");
		errorBuff.append("<trace><![CDATA[").append(cdata(trace)).append("]]></trace>");
		errorBuff.append("</error>");
		errorBuff.append("</Errors>");
		errorBuff.append("</Root>");
		return errorBuff.toString();
	}

	/**
	 * Error XML for an exception: the message of the exception (of its cause, for wrapped
	 * exceptions), the class name as description and the stack trace as trace.
	 */
	public String createErrorString(Throwable exception)
	{
		Throwable cause = exception;
		while (cause != null && cause.getCause() != null && cause.getCause() != cause && cause.getMessage() == null)
		{
			cause = cause.getCause();
		}
		String message = cause == null ? "" : checkNull(cause.getMessage());
		if (message.length() == 0 && cause != null)
		{
			message = cause.toString();
		}
		String description = cause == null ? "" : cause.getClass().getName();
		BaseLogger.log("0", null, null, "E12GenericUtility.createErrorString :[" + message + "]");
		return getErrorString("", message, description, getStackTrace(exception));
	}

	/**
	 * Like createErrorString(exception); dataFormat JSON gives the same error as JSON text.
	 */
	public String createErrorString(Throwable exception, String dataFormat)
	{
		String errorXml = createErrorString(exception);
		if ("JSON".equalsIgnoreCase(checkNull(dataFormat)))
		{
			try
			{
				return XML.toJSONObject(errorXml).toString();
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :E12GenericUtility :createErrorString :==>\n" + e.getMessage());
			}
		}
		return errorXml;
	}

	/**
	 * The error as JSON: {"Root":{"Errors":{"error":{"id":..,"type":..,"message":..,
	 * "description":..,"trace":..}}}}.
	 */
	public String getErrorXmlToJsonString(String errCode, String messageType, String message, String description, String trace) throws ITMException
	{
		try
		{
			JSONObject error = new JSONObject();
			error.put("id", checkNull(errCode));
			error.put("type", checkNull(messageType).length() == 0 ? "E" : checkNull(messageType));
			error.put("message", checkNull(message));
			error.put("description", checkNull(description));
			error.put("trace", checkNull(trace));
			JSONObject errors = new JSONObject();
			errors.put("error", error);
			JSONObject root = new JSONObject();
			root.put("Errors", errors);
			JSONObject json = new JSONObject();
			json.put("Root", root);
			return json.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :getErrorXmlToJsonString :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * True when the XML holds an error of type E.
	 */
	public boolean isErrorNodeFound(String xmlString) throws ITMException
	{
		return hasErrorOfType(xmlString, "E");
	}

	/**
	 * True when the XML reports success: an error node of type S, or an element named Success.
	 */
	public boolean isSuccessNodeFound(String xmlString) throws ITMException
	{
		if (xmlString == null || xmlString.trim().length() == 0)
		{
			return false;
		}
		if (hasErrorOfType(xmlString, "S"))
		{
			return true;
		}
		if (xmlString.toLowerCase().indexOf("<success") == -1)
		{
			return false;
		}
		Document dom = parseString(xmlString);
		return dom.getElementsByTagName("Success").getLength() > 0 || dom.getElementsByTagName("success").getLength() > 0;
	}

	/**
	 * "P" or "W" when the first error of the XML is a prompt or a warning, else "".
	 */
	public String isPromptOrWarningMsg(String xmlString) throws ITMException
	{
		if (xmlString == null || xmlString.indexOf("<error") == -1)
		{
			return "";
		}
		NodeList errors = parseString(xmlString).getElementsByTagName("error");
		for (int i = 0; i < errors.getLength(); i++)
		{
			String type = ((Element) errors.item(i)).getAttribute("type").trim();
			if ("P".equalsIgnoreCase(type) || "W".equalsIgnoreCase(type))
			{
				return type.toUpperCase();
			}
		}
		return "";
	}

	private static boolean hasErrorOfType(String xmlString, String errorType) throws ITMException
	{
		if (xmlString == null || xmlString.indexOf("<error") == -1)
		{
			return false;
		}
		NodeList errors = parseString(xmlString).getElementsByTagName("error");
		for (int i = 0; i < errors.getLength(); i++)
		{
			if (errorType.equalsIgnoreCase(((Element) errors.item(i)).getAttribute("type").trim()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The message and description of the first error of the XML, as "message : description" (only
	 * the message when there is no description); the XML itself when it holds no error.
	 */
	public String getErrorMsgDescr(String xmlString) throws ITMException
	{
		if (xmlString == null || xmlString.indexOf("<error") == -1)
		{
			return checkNull(xmlString);
		}
		Node error = parseString(xmlString).getElementsByTagName("error").item(0);
		String message = checkNull(childText(error, "message"));
		String description = checkNull(childText(error, "description"));
		if (description.length() == 0 || description.equals(message))
		{
			return message;
		}
		return message.length() == 0 ? description : message + " : " + description;
	}

	/**
	 * Checks the data (P: process, detail XML) or the arguments (R: report, argument map) before
	 * the event runs: the data must be well-formed XML without a DOCTYPE, and no argument may
	 * contain a DOCTYPE or an entity declaration. Gives null when all is consistent, else the
	 * error XML (the inconsistency is also written to the system inconsistency log).
	 */
	public String checkConsistency(String detailDomString, UserInfoBean userInfo, String editorId, String objName, String formNo, String objType, Map argMap)
	{
		String reason = null;
		String paramName = "";
		String paramValue = "";
		if (detailDomString != null && detailDomString.trim().length() > 0)
		{
			if (isInjected(detailDomString))
			{
				reason = "Data contains a DOCTYPE or ENTITY declaration";
				paramName = "DETAIL_DOM";
				paramValue = detailDomString;
			}
			else
			{
				try
				{
					parseString(detailDomString);
				}
				catch (ITMException e)
				{
					reason = "Data is not well-formed XML";
					paramName = "DETAIL_DOM";
					paramValue = detailDomString;
				}
			}
		}
		if (reason == null && argMap != null)
		{
			for (Object entryObj : argMap.entrySet())
			{
				Map.Entry entry = (Map.Entry) entryObj;
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				if (isInjected(value))
				{
					reason = "Argument contains a DOCTYPE or ENTITY declaration";
					paramName = String.valueOf(entry.getKey());
					paramValue = value;
					break;
				}
			}
		}
		if (reason == null)
		{
			return null;
		}
		BaseLogger.log("0", userInfo, editorId, "E12GenericUtility.checkConsistency [" + objName + "] form [" + formNo + "] type [" + objType + "] : " + reason);
		writeSystemInconsistencyLogInFile(userInfo, "ConsistencyCheck", "P".equalsIgnoreCase(objType) ? "ProcessServlet" : "RequestHandlerServlet", objName, paramName,
				paramValue, formNo, reason);
		return getErrorString(paramName, reason, "Inconsistent data for [" + checkNull(objName) + "]", "");
	}

	private static boolean isInjected(String value)
	{
		String upper = value.toUpperCase();
		return upper.indexOf("<!DOCTYPE") != -1 || upper.indexOf("<!ENTITY") != -1;
	}

	// ---------------------------------------------------------------------------------------
	// XSL transform and the stylesheet and metadata paths
	// ---------------------------------------------------------------------------------------

	/**
	 * Transforms the XML text with the XSL file (or the XSL text itself, when it starts with '<'),
	 * writes the result to a new file <targetDir>/<prefix><unique><suffix> (the folder is made
	 * when missing) and gives the result as text.
	 */
	public String transformToString(String xslFileName, String xmlString, String targetDir, String prefix, String suffix) throws ITMException
	{
		try
		{
			TransformerFactory factory = TransformerFactory.newDefaultInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Transformer transformer = factory.newTransformer(xslFileName.trim().startsWith("<") ? new StreamSource(new StringReader(xslFileName)) : new StreamSource(new File(xslFileName)));
			StringWriter result = new StringWriter();
			transformer.transform(new StreamSource(new StringReader(setXmlDec(xmlString == null ? "" : xmlString))), new StreamResult(result));
			String output = result.toString();
			if (targetDir != null && targetDir.trim().length() > 0)
			{
				File dir = new File(targetDir);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				File outputFile = File.createTempFile(checkNull(prefix).length() < 3 ? "Out" + checkNull(prefix) : checkNull(prefix), suffix, dir);
				Writer writer = new OutputStreamWriter(new FileOutputStream(outputFile), CommonConstants.ENCODING);
				try
				{
					writer.write(output);
				}
				finally
				{
					writer.close();
				}
				BaseLogger.log("3", null, null, "E12GenericUtility.transformToString output file [" + outputFile + "]");
			}
			return output;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :transformToString :==>\n" + e.getMessage() + " xsl [" + xslFileName + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * Folder of the web editor stylesheets: APPLICATION_CONTEXT/webitm/xsl/<THEME>, or its
	 * sub folder <ENTERPRISE_ID_RES>/<PROFILE_ID_RES> (or <ENTERPRISE_ID_RES>) of the map when that
	 * exists. The theme folder is made when missing, as the stylesheets are built into it.
	 */
	public String getWebEditorXslPath(HashMap<String, String> propEditorInfoMap, String transDB)
	{
		String sep = File.separator;
		String base = checkNull(CommonConstants.APPLICATION_CONTEXT);
		if (base.length() > 0 && !base.endsWith(sep))
		{
			base = base + sep;
		}
		File themeDir = new File(base + "webitm" + sep + "xsl" + sep + CommonConstants.THEME);
		if (!themeDir.exists())
		{
			themeDir.mkdirs();
		}
		File xslDir = customisedDir(themeDir, propEditorInfoMap);
		BaseLogger.log("3", null, null, "E12GenericUtility.getWebEditorXslPath [" + xslDir + "] transDB [" + transDB + "]");
		return xslDir.getPath();
	}

	/**
	 * Path of the data window metadata file <transName><pageContext><objContext>.xml below
	 * JBOSSHOME/server/default/deploy/ibase.ear/metadata, taken from the <ENTERPRISE_ID_RES>/
	 * <PROFILE_ID_RES> (or <ENTERPRISE_ID_RES>) sub folder of the map when the file is there.
	 */
	public String getMetaDataFilePath(String transName, String objContext, String pageContext, String formName, HashMap<String, String> propEditorInfoMap,
			String transDB) throws ITMException
	{
		String sep = File.separator;
		File metadataDir = new File(CommonConstants.JBOSSHOME + sep + "server" + sep + "default" + sep + "deploy" + sep + "ibase.ear" + sep + "metadata");
		String fileName = checkNull(transName) + checkNull(pageContext) + checkNull(objContext) + ".xml";
		File metadataFile = new File(metadataDir, fileName);
		File customDir = customisedDir(metadataDir, propEditorInfoMap);
		if (new File(customDir, fileName).exists())
		{
			metadataFile = new File(customDir, fileName);
		}
		try
		{
			String basePath = metadataDir.getCanonicalPath() + sep;
			if (!metadataFile.getCanonicalPath().startsWith(basePath))
			{
				throw new IOException("Invalid metadata file name :[" + fileName + "]");
			}
		}
		catch (IOException e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :getMetaDataFilePath :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("3", null, null, "E12GenericUtility.getMetaDataFilePath form [" + formName + "] [" + metadataFile + "] transDB [" + transDB + "]");
		return metadataFile.getPath();
	}

	/**
	 * baseDir/<ENTERPRISE_ID_RES>/<PROFILE_ID_RES> or baseDir/<ENTERPRISE_ID_RES> when that folder
	 * exists, else baseDir. Names that would leave baseDir are not used.
	 */
	private static File customisedDir(File baseDir, Map<String, String> propEditorInfoMap)
	{
		if (propEditorInfoMap == null)
		{
			return baseDir;
		}
		String enterprise = safeName(propEditorInfoMap.get("ENTERPRISE_ID_RES"));
		String profile = safeName(propEditorInfoMap.get("PROFILE_ID_RES"));
		if (enterprise.length() > 0)
		{
			File enterpriseDir = new File(baseDir, enterprise);
			if (profile.length() > 0 && new File(enterpriseDir, profile).isDirectory())
			{
				return new File(enterpriseDir, profile);
			}
			if (enterpriseDir.isDirectory())
			{
				return enterpriseDir;
			}
		}
		return baseDir;
	}

	private static String safeName(String name)
	{
		String value = checkNull(name);
		if (value.indexOf('/') != -1 || value.indexOf('\\') != -1 || value.startsWith("."))
		{
			return "";
		}
		return value;
	}

	/**
	 * Name of the summary stylesheet of the object in the theme folder: <objName>_summary_
	 * <callerInterface>.xsl or else <objName>_summary.xsl, from the enterprise's sub folder when it
	 * has one; "" when there is none.
	 */
	public String getSummaryXSL(String objName, String callerInterface, String enterprise)
	{
		String sep = File.separator;
		String base = checkNull(CommonConstants.APPLICATION_CONTEXT);
		if (base.length() > 0 && !base.endsWith(sep))
		{
			base = base + sep;
		}
		File themeDir = new File(base + "webitm" + sep + "xsl" + sep + CommonConstants.THEME);
		List<String> names = new ArrayList<String>();
		if (checkNull(callerInterface).length() > 0)
		{
			names.add(checkNull(objName) + "_summary_" + checkNull(callerInterface) + ".xsl");
		}
		names.add(checkNull(objName) + "_summary.xsl");
		String enterpriseName = safeName(enterprise);
		for (String name : names)
		{
			if (enterpriseName.length() > 0 && new File(new File(themeDir, enterpriseName), name).isFile())
			{
				return enterpriseName + "/" + name;
			}
			if (new File(themeDir, name).isFile())
			{
				return name;
			}
		}
		return "";
	}

	// ---------------------------------------------------------------------------------------
	// Files and streams
	// ---------------------------------------------------------------------------------------

	/**
	 * The whole file as text in CommonConstants.ENCODING.
	 */
	public String readFile(String fileName) throws ITMException
	{
		try
		{
			return new String(Files.readAllBytes(new File(fileName).toPath()), CommonConstants.ENCODING);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :readFile :==>\n" + e.getMessage() + " file [" + fileName + "]");
			throw new ITMException(e);
		}
	}

	/**
	 * The whole stream (e.g. a request body) as text in CommonConstants.ENCODING.
	 */
	public static String readStreamAsString(InputStream inputStream) throws IOException
	{
		if (inputStream == null)
		{
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(inputStream, bytes);
		return bytes.toString(CommonConstants.ENCODING);
	}

	/**
	 * Copies the input stream to the output stream (neither is closed).
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read = 0;
		while ((read = inputStream.read(buffer)) != -1)
		{
			outputStream.write(buffer, 0, read);
		}
		outputStream.flush();
	}

	/**
	 * Writes the content to folderPath/fileName, replacing the file; the folder is made when
	 * missing.
	 */
	public void writeFile(String folderPath, String fileName, String content) throws ITMException
	{
		writeFile(folderPath, fileName, content, false);
	}

	/**
	 * Writes the content to folderPath/fileName in CommonConstants.ENCODING, appended to the file
	 * when append is true; the folder is made when missing.
	 */
	public void writeFile(String folderPath, String fileName, String content, boolean append) throws ITMException
	{
		Writer writer = null;
		try
		{
			File folder = new File(checkNull(folderPath));
			if (!folder.exists())
			{
				folder.mkdirs();
			}
			writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), append), CommonConstants.ENCODING);
			writer.write(content == null ? "" : content);
			writer.flush();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :writeFile :==>\n" + e.getMessage() + " file [" + folderPath + "][" + fileName + "]");
			throw new ITMException(e);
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
			}
		}
	}

	/**
	 * Writes the trace to a new file in folderPath (made when missing) and gives the file name:
	 * fileName, or Exception_<yyyyMMddHHmmssSSS>.log when fileName is blank.
	 */
	public static String updateLog(String trace, String folderPath, String fileName) throws ITMException
	{
		String name = checkNull(fileName);
		if (name.length() == 0)
		{
			name = "Exception_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".log";
		}
		new E12GenericUtility().writeFile(folderPath, name, trace, true);
		return name;
	}

	/**
	 * Appends a time-stamped entry to the log file <fileName>.log in folderPath (blank: the
	 * workflow log folder JBOSSHOME/server/default/log/Workflow). isReplace true starts the file
	 * afresh. Failures are logged and not passed on.
	 */
	public void generateLog(String logText, String folderPath, String fileName, boolean isReplace)
	{
		String sep = File.separator;
		String folder = checkNull(folderPath).length() > 0 ? checkNull(folderPath)
				: CommonConstants.JBOSSHOME + sep + "server" + sep + "default" + sep + "log" + sep + "Workflow";
		String name = checkNull(fileName).length() > 0 ? checkNull(fileName) : "workflow";
		String entry = "[" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new Date()) + "] " + (logText == null ? "" : logText) + "\r\n";
		try
		{
			writeFile(folder, safeFileName(name) + ".log", entry, !isReplace);
		}
		catch (ITMException e)
		{
			BaseLogger.log("0", null, null, "E12GenericUtility.generateLog could not write [" + name + "] :" + e.getMessage());
		}
	}

	private static String safeFileName(String name)
	{
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * Appends one entry to the day's system inconsistency log
	 * JBOSSHOME/server/default/log/SystemInconsistency_<yyyyMMdd>.log (e.g. a request parameter
	 * found to carry injected markup). Failures are logged and not passed on.
	 */
	public void writeSystemInconsistencyLogInFile(UserInfoBean userInfo, String inconsistencyType, String source, String objName, String paramName, String paramValue,
			String reference, String message)
	{
		StringBuffer entry = new StringBuffer();
		entry.append("[").append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).append("]");
		entry.append(" type [").append(checkNull(inconsistencyType)).append("]");
		entry.append(" user [").append(userInfo == null ? "" : checkNull(userInfo.getLoginCode())).append("]");
		entry.append(" source [").append(checkNull(source)).append("]");
		entry.append(" object [").append(checkNull(objName)).append("]");
		entry.append(" parameter [").append(checkNull(paramName)).append("]");
		entry.append(" reference [").append(checkNull(reference)).append("]");
		entry.append(" message [").append(checkNull(message)).append("]");
		entry.append(" value [").append(paramValue == null ? "" : paramValue).append("]\r\n");
		BaseLogger.log("1", userInfo, null, "System inconsistency : " + inconsistencyType + " : " + message);
		writeFile("SystemInconsistency", entry.toString());
	}

	/**
	 * Appends one entry for a sent (or failed) message to the day's communication log
	 * JBOSSHOME/server/default/log/CommunicationLog_<yyyyMMdd>.log: mode (E: e-mail), status (S:
	 * sent, F: failed), the status message, addresses, subject, body and the attached files.
	 * isInternal marks messages the system sends itself. Failures are logged and not passed on.
	 */
	public void writeCommunicationLog(UserInfoBean userInfo, boolean isInternal, String commMode, String status, String statusMessage, String toAddr, String ccAddr,
			String bccAddr, String subject, String body, int attachmentCount, ArrayList<File> attachments)
	{
		StringBuffer entry = new StringBuffer();
		entry.append("[").append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())).append("]");
		entry.append(" user [").append(userInfo == null ? "" : checkNull(userInfo.getLoginCode())).append("]");
		entry.append(" internal [").append(isInternal ? "Y" : "N").append("]");
		entry.append(" mode [").append(checkNull(commMode)).append("]");
		entry.append(" status [").append(checkNull(status)).append("]");
		entry.append(" message [").append(checkNull(statusMessage)).append("]");
		entry.append(" to [").append(checkNull(toAddr)).append("]");
		entry.append(" cc [").append(checkNull(ccAddr)).append("]");
		entry.append(" bcc [").append(checkNull(bccAddr)).append("]");
		entry.append(" subject [").append(checkNull(subject)).append("]");
		entry.append(" attachments [").append(attachmentCount);
		if (attachments != null)
		{
			for (File attachment : attachments)
			{
				entry.append(" ").append(attachment == null ? "" : attachment.getName());
			}
		}
		entry.append("]");
		entry.append(" body [").append(body == null ? "" : body).append("]\r\n");
		writeFile("CommunicationLog", entry.toString());
	}

	// ---------------------------------------------------------------------------------------
	// HTTP
	// ---------------------------------------------------------------------------------------

	/**
	 * POSTs the stream (form data) to the URL and gives the response body.
	 */
	public static byte[] makeRequest(String urlStr, InputStream postData) throws ITMException
	{
		return makeRequest(urlStr, postData, 0, null, null);
	}

	/**
	 * POSTs the stream (form data) to the URL, with the session id as the JSESSIONID cookie when
	 * given, and gives the response body. timeout in milliseconds, 0: none.
	 */
	public static byte[] makeRequest(String urlStr, InputStream postData, int timeout, String sessionId) throws ITMException
	{
		return makeRequest(urlStr, postData, timeout, sessionId, null);
	}

	/**
	 * POSTs the stream to the URL with the content type (blank:
	 * application/x-www-form-urlencoded), the session id as the JSESSIONID cookie when given, and
	 * gives the response body. timeout in milliseconds for connecting and reading, 0: none. A reply
	 * with HTTP status 400 or above is an ITMException holding the status and body.
	 */
	public static byte[] makeRequest(String urlStr, InputStream postData, int timeout, String sessionId, String contentType) throws ITMException
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(Math.max(0, timeout));
			conn.setReadTimeout(Math.max(0, timeout));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", checkNull(contentType).length() > 0 ? contentType : "application/x-www-form-urlencoded");
			if (checkNull(sessionId).length() > 0)
			{
				conn.setRequestProperty("Cookie", "JSESSIONID=" + URLEncoder.encode(sessionId.trim(), "UTF-8"));
			}
			OutputStream out = conn.getOutputStream();
			try
			{
				if (postData != null)
				{
					copy(postData, out);
				}
			}
			finally
			{
				out.close();
			}
			return readResponse(conn, urlStr);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :makeRequest :==>\n" + e + " url [" + urlStr + "]");
			throw new ITMException(e);
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * POSTs the file as multipart/form-data (part "file", with its name) to the URL and gives the
	 * response body.
	 */
	public static byte[] makeMultipartRequest(String urlStr, File file) throws ITMException
	{
		HttpURLConnection conn = null;
		try
		{
			String boundary = "----ibase" + Long.toHexString(System.nanoTime());
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try
			{
				String fileName = file.getName().replace("\"", "");
				String contentType = Files.probeContentType(file.toPath());
				StringBuffer partHeader = new StringBuffer();
				partHeader.append("--").append(boundary).append("\r\n");
				partHeader.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n");
				partHeader.append("Content-Type: ").append(contentType == null ? "application/octet-stream" : contentType).append("\r\n\r\n");
				out.write(partHeader.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try
				{
					copy(in, out);
				}
				finally
				{
					in.close();
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			return readResponse(conn, urlStr);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :E12GenericUtility :makeMultipartRequest :==>\n" + e + " url [" + urlStr + "]");
			throw new ITMException(e);
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private static byte[] readResponse(HttpURLConnection conn, String urlStr) throws IOException, ITMException
	{
		int status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null)
		{
			try
			{
				copy(in, body);
			}
			finally
			{
				in.close();
			}
		}
		if (status >= 400)
		{
			String message = "HTTP " + status + " from [" + urlStr + "] : " + body.toString("UTF-8");
			BaseLogger.log("0", null, null, "E12GenericUtility : " + message);
			throw new ITMException(new IOException(message));
		}
		return body.toByteArray();
	}
}
