package ibase.utility;

import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers shared by the whole application: null-safe strings, stack traces, XML parsing and
 * serialising, the application date formats, error XML and small file writers.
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
	 * Parses an XML string into a DOM document.
	 */
	public static Document parseString(String xmlString) throws ITMException
	{
		if (xmlString == null)
		{
			throw new ITMException(new Exception("E12GenericUtility.parseString : XML string is null"));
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
}
