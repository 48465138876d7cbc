/*
 * Fills JasperReports designs with typed arguments and either saves the result in a chosen format,
 * mails the saved file, or sends it to a printer. createArgMap turns an Arguments XML into typed
 * parameters, which createReport and getJasperPrintObj hand to fillReport. Each fill stores its
 * result in the jasperPrint field, which getJasperPrint and createAndMailReport read and
 * cleanObject drops, so a caller reads it after a fill. exportReport and getOutputFile each derive
 * the type from report_save_type and must stay in step so that the mailed path is the file
 * written. Connections opened here are closed within the same call, while a caller's connection is
 * left open.
 */
package ibase.webitm.reports.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.oasis.JROdsExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills a report with JasperReports and writes, mails or prints it. The compiled design of a report
 * is webitm/reports/jasper/<objName>.jasper below the application folder (a <objName>.jrxml there is
 * compiled when no .jasper is present); it is filled over a connection to the user's data base with
 * the report arguments as parameters. Output files go to webitm/reports/finalreport/<userCode>/
 * <outputFilename>.<type>, the type from the argument report_save_type (ViewReport's document
 * types; PDF when none).
 */
public class JasperReportGenerator
{
	/**
	 * Chooses the data source and tags log lines; it may be null, in which case the "Driver" data
	 * source is used.
	 */
	private UserInfoBean userInfo = null;
	/**
	 * Overwritten by every fill and set to null by cleanObject.
	 */
	private JasperPrint jasperPrint = null;
	/**
	 * Set only by createReport, even when no file is written.
	 */
	private String outputFileName = null;

	public JasperReportGenerator(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * Report arguments of an Arguments XML (Argument elements with attribute name, child argType and
	 * value) by name, each converted to its argType (dates in the application date format).
	 */
	public TreeMap createArgMap(String argXmlString) throws ITMException
	{
		// The TreeMap keeps arguments sorted by name, and a repeated name keeps the last value.
		TreeMap<String, Object> argMap = new TreeMap<String, Object>();
		try
		{
			Document dom = E12GenericUtility.parseString(argXmlString);
			NodeList argumentList = dom.getElementsByTagName("Argument");
			for (int i = 0; i < argumentList.getLength(); i++)
			{
				Element argument = (Element) argumentList.item(i);
				// The name comes from the name attribute or else from id; nameless arguments are
				// skipped.
				String name = E12GenericUtility.checkNull(argument.getAttribute("name"));
				if (name.length() == 0)
				{
					name = E12GenericUtility.checkNull(argument.getAttribute("id"));
				}
				if (name.length() == 0)
				{
					continue;
				}
				// A missing child gives null, which toArgValue treats as an empty value.
				String argType = getChildText(argument, "argType");
				String value = getChildText(argument, "value");
				argMap.put(name, toArgValue(argType, value));
			}
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :JasperReportGenerator :createArgMap() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("3", userInfo, null, "JasperReportGenerator.createArgMap [" + argMap + "]");
		return argMap;
	}

	/**
	 * Fills report objName with the arguments and writes it to the user's finalreport folder as
	 * outputFilename with the extension of its type; the filled report stays available through
	 * getJasperPrint. A report without pages writes no file.
	 */
	public void createReport(String objName, TreeMap argMap, XSDParser xsdParser, String userCode, String outputFilename) throws ITMException
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			// The connection closes only after the fill, which JasperFillManager completes before
			// returning.
			jasperPrint = fillReport(objName, argMap, conn);
			outputFileName = outputFilename;
			// An empty report writes nothing, and createAndMailReport checks the same page count
			// before mailing.
			if (jasperPrint.getPages().size() > 0)
			{
				exportReport(jasperPrint, argMap, userCode, outputFilename);
			}
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :JasperReportGenerator :createReport() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			closeConnection(conn);
		}
	}

	/**
	 * Fills report objName with the arguments of an Arguments XML, over conn when given (else a
	 * connection of its own).
	 */
	public JasperPrint getJasperPrintObj(String objName, String argumentString, Connection conn) throws ITMException
	{
		Connection ownConn = null;
		try
		{
			// Only a connection opened here is closed below.
			if (conn == null)
			{
				ownConn = getConnection();
				conn = ownConn;
			}
			jasperPrint = fillReport(objName, createArgMap(argumentString), conn);
			return jasperPrint;
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :JasperReportGenerator :getJasperPrintObj() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			closeConnection(ownConn);
		}
	}

	public JasperPrint getJasperPrint()
	{
		return jasperPrint;
	}

	public String getOutputFileName()
	{
		return outputFileName;
	}

	/**
	 * Fills report reportName, writes it like createReport and mails it as attachment to emailId
	 * (cc copies) with subject and body through the application's mail sender.
	 */
	public void createAndMailReport(String reportName, TreeMap argMap, XSDParser xsdParser, String userName, String outputFilename,
			String emailId, String cc, String subject, String body, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			createReport(reportName, argMap, xsdParser, userName, outputFilename);
			// Relies on the jasperPrint field that createReport has just set.
			if (jasperPrint.getPages().size() == 0)
			{
				BaseLogger.log("2", userInfo, null, "JasperReportGenerator.createAndMailReport report [" + reportName + "] has no pages, no mail sent");
				return;
			}
			// The path is recomputed by the same rules exportReport used. For example,
			// report_save_type "Excel" and outputFilename sales give
			// finalreport/<userName>/sales.xls.
			File reportFile = getOutputFile(userName, outputFilename, getReportType(argMap));
			StringBuffer mailXml = new StringBuffer("<ROOT><MAILINFO>");
			mailXml.append("<EMAIL_TYPE><![CDATA[page]]></EMAIL_TYPE>");
			mailXml.append("<TO_ADD><![CDATA[").append(E12GenericUtility.checkNull(emailId)).append("]]></TO_ADD>");
			if (E12GenericUtility.checkNull(cc).length() > 0)
			{
				mailXml.append("<CC_ADD><![CDATA[").append(cc).append("]]></CC_ADD>");
			}
			mailXml.append("<SUBJECT><![CDATA[").append(E12GenericUtility.checkNull(subject)).append("]]></SUBJECT>");
			mailXml.append("<MESSAGE><![CDATA[").append(E12GenericUtility.checkNull(body)).append("]]></MESSAGE>");
			mailXml.append("<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>");
			mailXml.append("<XML_DATA_FILE><![CDATA[").append(reportFile.getAbsolutePath()).append("]]></XML_DATA_FILE>");
			mailXml.append("</MAILINFO></ROOT>");
			EMail email = new EMail();
			email.setEmailType("page");
			email.setXMLDataFilePath(reportFile.getAbsolutePath());
			// The sendMail answer is only logged and not checked, so a failure it reports raises
			// no exception here.
			String result = email.sendMail(mailXml.toString(), "");
			BaseLogger.log("2", userInfo, null, "JasperReportGenerator.createAndMailReport report [" + reportName + "] to [" + emailId + "] result [" + result + "]");
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :JasperReportGenerator :createAndMailReport() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Fills report objName with the arguments of an Arguments XML and prints it on the print service
	 * printerName of this machine, copies times. Answers "PRINTED".
	 */
	public String printReportOnRemotePrinter(String objName, String argumentString, String loginCode, String printerName, int copies) throws ITMException
	{
		try
		{
			PrintService printService = null;
			// Names are compared ignoring case, and the last match wins. The lookup runs before
			// the fill, so a missing printer fails without running the report.
			for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
			{
				if (service.getName().equalsIgnoreCase(E12GenericUtility.checkNull(printerName)))
				{
					printService = service;
				}
			}
			if (printService == null)
			{
				throw new ITMException(new Exception("Printer not found: " + printerName));
			}
			JasperPrint print = getJasperPrintObj(objName, argumentString, null);
			HashPrintRequestAttributeSet printAttributes = new HashPrintRequestAttributeSet();
			// With both dialogs off, the print runs on this machine without any user interaction.
			printAttributes.add(new Copies(copies));
			SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
			configuration.setPrintService(printService);
			configuration.setPrintRequestAttributeSet(printAttributes);
			configuration.setDisplayPageDialog(false);
			configuration.setDisplayPrintDialog(false);
			JRPrintServiceExporter exporter = new JRPrintServiceExporter();
			exporter.setExporterInput(new SimpleExporterInput(print));
			exporter.setConfiguration(configuration);
			exporter.exportReport();
			BaseLogger.log("2", userInfo, null, "JasperReportGenerator.printReportOnRemotePrinter report [" + objName + "] user [" + loginCode + "] printer [" + printerName + "]");
			return "PRINTED";
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :JasperReportGenerator :printReportOnRemotePrinter() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Lets go of the filled report.
	 */
	public void cleanObject()
	{
		jasperPrint = null;
	}

	private JasperPrint fillReport(String objName, Map argMap, Connection conn) throws Exception
	{
		// A precompiled .jasper file is preferred; a .jrxml file is compiled on every call and the
		// compiled form is not stored.
		File reportFolder = new File(CommonConstants.APPLICATION_CONTEXT + File.separator + "webitm" + File.separator + "reports" + File.separator + "jasper");
		File jasperFile = new File(reportFolder, objName + ".jasper");
		JasperReport report = null;
		if (jasperFile.exists())
		{
			report = (JasperReport) JRLoader.loadObject(jasperFile);
		}
		else
		{
			File jrxmlFile = new File(reportFolder, objName + ".jrxml");
			if (!jrxmlFile.exists())
			{
				throw new ITMException(new Exception("Report design not found: " + jasperFile.getPath()));
			}
			report = JasperCompileManager.compileReport(jrxmlFile.getAbsolutePath());
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (argMap != null)
		{
			// The arguments are copied so that the fill works on its own map.
			parameters.putAll(argMap);
		}
		BaseLogger.log("3", userInfo, null, "JasperReportGenerator.fillReport report [" + objName + "] parameters [" + parameters + "]");
		// The design's query runs over conn, so the data comes from the user's data source.
		return JasperFillManager.fillReport(report, parameters, conn);
	}

	@SuppressWarnings("deprecation")
	private void exportReport(JasperPrint print, Map argMap, String userCode, String outputFilename) throws Exception
	{
		String reportType = getReportType(argMap);
		File outputFile = getOutputFile(userCode, outputFilename, reportType);
		// Creates the user's folder under finalreport when it is missing.
		outputFile.getParentFile().mkdirs();
		SimpleExporterInput input = new SimpleExporterInput(print);
		// Types are compared uppercased, so pdf or Html match as well.
		String type = reportType.toUpperCase();
		if ("HTML".equals(type))
		{
			HtmlExporter exporter = new HtmlExporter();
			exporter.setExporterInput(input);
			exporter.setExporterOutput(new SimpleHtmlExporterOutput(outputFile));
			exporter.exportReport();
			return;
		}
		if ("CSV".equals(type) || "CSVDATA".equals(type) || "EXPLORE".equals(type))
		{
			JRCsvExporter exporter = new JRCsvExporter();
			exporter.setExporterInput(input);
			exporter.setExporterOutput(new SimpleWriterExporterOutput(outputFile));
			exporter.exportReport();
			return;
		}
		if ("TEXT".equals(type))
		{
			JRTextExporter exporter = new JRTextExporter();
			SimpleTextReportConfiguration configuration = new SimpleTextReportConfiguration();
			// The text exporter lays pages on a character grid and needs its cell size; here each
			// character takes 7 by 14.
			configuration.setCharWidth(7f);
			configuration.setCharHeight(14f);
			exporter.setConfiguration(configuration);
			exporter.setExporterInput(input);
			exporter.setExporterOutput(new SimpleWriterExporterOutput(outputFile));
			exporter.exportReport();
			return;
		}
		JRExporter exporter = null;
		// These aliases must match the ones getOutputFile maps to xls.
		if ("EXCEL".equals(type) || "EXCELDATA".equals(type) || "EXCEL-DATA".equals(type) || "EXCEL DATA".equals(type))
		{
			exporter = new JRXlsExporter();
		}
		else if ("ODS".equals(type))
		{
			exporter = new JROdsExporter();
		}
		else if ("EXCEL(XLSX)".equals(type))
		{
			exporter = new JRXlsxExporter();
		}
		else if ("DOCX".equals(type))
		{
			exporter = new JRDocxExporter();
		}
		else if ("RTF".equals(type))
		{
			// RTF is written through a character writer, unlike the stream exporters below.
			JRRtfExporter rtfExporter = new JRRtfExporter();
			rtfExporter.setExporterInput(input);
			rtfExporter.setExporterOutput(new SimpleWriterExporterOutput(outputFile));
			rtfExporter.exportReport();
			return;
		}
		else if ("ODT".equals(type))
		{
			exporter = new JROdtExporter();
		}
		else
		{
			// An unknown type falls back to PDF, matching getOutputFile's pdf default.
			exporter = new JRPdfExporter();
		}
		exporter.setExporterInput(input);
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(outputFile));
		exporter.exportReport();
	}

	/** The report_save_type argument, PDF when none. */
	private String getReportType(Map argMap)
	{
		Object type = argMap == null ? null : argMap.get("report_save_type");
		String reportType = type == null ? "" : E12GenericUtility.checkNull(type.toString());
		return reportType.length() == 0 ? "PDF" : reportType;
	}

	/** finalreport/<userCode>/<outputFilename>.<extension of the type>, as ViewReport names it. */
	private File getOutputFile(String userCode, String outputFilename, String reportType)
	{
		// For example, "Docx" becomes DOCX and the extension docx; outputFilename is trimmed
		// before the extension is added.
		String type = reportType.toUpperCase();
		String extension = "pdf";
		if ("HTML".equals(type))
		{
			extension = "html";
		}
		else if ("TEXT".equals(type))
		{
			extension = "txt";
		}
		else if ("CSV".equals(type) || "CSVDATA".equals(type) || "EXPLORE".equals(type))
		{
			extension = "csv";
		}
		else if ("EXCEL".equals(type) || "EXCELDATA".equals(type) || "EXCEL-DATA".equals(type) || "EXCEL DATA".equals(type))
		{
			extension = "xls";
		}
		else if ("EXCEL(XLSX)".equals(type))
		{
			extension = "xlsx";
		}
		else if ("DOCX".equals(type) || "RTF".equals(type) || "ODT".equals(type) || "ODS".equals(type))
		{
			extension = type.toLowerCase();
		}
		return new File(CommonConstants.APPLICATION_CONTEXT + File.separator + "webitm" + File.separator + "reports" + File.separator + "finalreport"
				+ File.separator + userCode + File.separator + outputFilename.trim() + "." + extension);
	}

	private Object toArgValue(String argType, String value) throws Exception
	{
		String type = E12GenericUtility.checkNull(argType);
		if (value == null)
		{
			value = "";
		}
		// A blank or string type returns the raw, untrimmed value.
		if (type.length() == 0 || "java.lang.String".equals(type) || "String".equals(type))
		{
			return value;
		}
		String trimmed = value.trim();
		// A blank value of any non-string type becomes null rather than a parse error.
		if (trimmed.length() == 0)
		{
			return null;
		}
		if ("java.lang.Integer".equals(type))
		{
			// Number parse errors propagate, and createArgMap wraps them in ITMException.
			return Integer.valueOf(trimmed);
		}
		if ("java.lang.Long".equals(type))
		{
			return Long.valueOf(trimmed);
		}
		if ("java.lang.Double".equals(type))
		{
			return Double.valueOf(trimmed);
		}
		if ("java.lang.Float".equals(type))
		{
			return Float.valueOf(trimmed);
		}
		if ("java.math.BigDecimal".equals(type))
		{
			return new BigDecimal(trimmed);
		}
		if ("java.lang.Boolean".equals(type))
		{
			// Only "true", in any case, gives true; any other text gives false.
			return Boolean.valueOf(trimmed);
		}
		if ("java.util.Date".equals(type) || "java.sql.Date".equals(type) || "java.sql.Timestamp".equals(type))
		{
			java.util.Date date = null;
			try
			{
				// First tries the JDBC timestamp form; a 10-character value is taken as a date
				// alone and completed with midnight.
				date = java.sql.Timestamp.valueOf(trimmed.length() == 10 ? trimmed + " 00:00:00" : trimmed);
			}
			catch (IllegalArgumentException notDbFormat)
			{
				// Falls back to the application date format, parsed strictly, and a ParseException
				// propagates.
				SimpleDateFormat applFormat = new SimpleDateFormat(new E12GenericUtility().getApplDateFormat());
				applFormat.setLenient(false);
				date = applFormat.parse(trimmed);
			}
			if ("java.sql.Date".equals(type))
			{
				return new java.sql.Date(date.getTime());
			}
			if ("java.sql.Timestamp".equals(type))
			{
				return new java.sql.Timestamp(date.getTime());
			}
			return new java.util.Date(date.getTime());
		}
		// Unknown types keep the original, untrimmed string.
		return value;
	}

	/**
	 * Returns the text of the first element child whose name matches ignoring case, or null when
	 * there is none.
	 */
	private String getChildText(Element parent, String childName)
	{
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && childName.equalsIgnoreCase(child.getNodeName()))
			{
				return child.getTextContent();
			}
		}
		return null;
	}

	private Connection getConnection() throws Exception
	{
		// Uses the same fallback to "Driver" as the upload code when no data source is set.
		String transDB = userInfo == null ? "" : E12GenericUtility.checkNull(userInfo.getTransDB());
		return new ConnDriver().getConnectDB(transDB.length() > 0 ? transDB : "Driver");
	}

	private void closeConnection(Connection conn)
	{
		// Close errors are only logged, so a failure from the body is not replaced by one raised
		// in a finally block.
		try
		{
			if (conn != null)
			{
				conn.close();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "JasperReportGenerator closing connection :" + e.getMessage());
		}
	}
}
