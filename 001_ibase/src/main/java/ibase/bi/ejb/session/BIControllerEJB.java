package ibase.bi.ejb.session;

import ibase.bi.utility.BIContentManager;
import ibase.bi.utility.BIException;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The report engine of one user's BI session (one per QueryParamBuilder, kept in the HTTP
 * session under "QPARAM" + query count). It opens a saved report definition, holds its query,
 * columns, arguments and properties, runs the query through DB2XMLGeneratorEJB and writes the
 * result through BIContentManager as the output type of the report asks (HTML, PDF, spreadsheet,
 * Word, XML).
 *
 * A saved report definition is the file &lt;BI resource folder&gt;/&lt;owner&gt;/userbi/&lt;report name&gt;
 * (the folder BusinessDetailJB lists as the user's reports), written by saveBI:
 * <pre>
 * &lt;BIREPORT BA_ID="801" BA_NAME="H8_SALES"&gt;
 *   &lt;PROPERTIES TITLE="Items of a series" OUTPUT_TYPE="HTML" GRAPH_MODE="0" FORMAT_MODE="0" DISPLAY_OPT="default.css"/&gt;
 *   &lt;SQL&gt;&lt;![CDATA[SELECT ITEM.ITEM_CODE, ITEM.DESCR FROM ITEM WHERE ITEM.ITEM_SER = ?]]&gt;&lt;/SQL&gt;
 *   &lt;COLUMNS&gt;&lt;COLUMN NAME="Item" DISPLAY="Item" DBTABLE="ITEM" DBNAME="ITEM_CODE" TYPE="String" VISIBLE="true"/&gt;...&lt;/COLUMNS&gt;
 *   &lt;ARGUMENTS&gt;&lt;ARGUMENT ID="ARG1" NAME="Series" COLNAME="WHERE ITEM.ITEM_SER" LOGCOLNAME="Series"
 *       TYPE="String" DISPLAY_PATTERN="" DB_PATTERN="" ORDER="1" VALUE="H11S"/&gt;&lt;/ARGUMENTS&gt;
 *   &lt;GROUPS&gt;&lt;GROUP NAME="Series"/&gt;&lt;/GROUPS&gt;
 *   &lt;GRAPH&gt;&lt;![CDATA[...]]&gt;&lt;/GRAPH&gt;
 * &lt;/BIREPORT&gt;
 * </pre>
 * The BI resource folder is BI_RESOURCE_PATH, or the web application's bi/resource folder when no
 * BI resource path is set (the folder the BI servlets keep their temp, css and per-user files in).
 */
@Stateful
public class BIControllerEJB implements BIControllerLocal, BIControllerRemote
{
	private static final String GROUP_ALL = "All";

	private String loggerType = null;
	private String loginCode = null;
	private String userId = null;
	private String profileId = null;
	private String baName = null;
	private int baId = 0;
	private HashMap hashMap = new HashMap();
	private ArrayList argumentList = new ArrayList();
	private Column[] columns = new Column[0];
	private GenaralProp genProp = new GenaralProp();
	private String sqlQuery = null;
	private String editedQuery = null;
	/**
	 * The text "null" means the report has no graph. saveBI writes no GRAPH element for it, and
	 * openBI sets it when that element is missing or blank.
	 */
	private String graphXmlStr = "null";
	private String randomNo = "";
	private String xslCond = null;
	private ArrayList promptValues = new ArrayList();
	private ArrayList exceptions = new ArrayList();
	private ArrayList totals = new ArrayList();
	private ArrayList calculations = new ArrayList();
	private String customSort = null;
	private String localVariables = null;
	private String actualParameters = null;
	private long pageNumber = 0;
	/** group column (logical name) -> the value selected for it ("All": every value) */
	private LinkedHashMap groupMap = new LinkedHashMap();
	/** the result of the last run: one row (logical name -> value) per record */
	private ArrayList resultRows = null;
	/**
	 * The data file of the last run. It is deleted when a successful new run replaces it, and when
	 * the session ends.
	 */
	private String resultFile = null;
	private HashMap drillAcrossMap = new HashMap();
	/** column (logical name) -> the value a drill down on it keeps the rows to */
	private LinkedHashMap drillFilter = new LinkedHashMap();
	/** the drill steps, last one last, each {columns, their shown flags, drill filter, column drilled from} before the step */
	private ArrayList drillSteps = new ArrayList();

	public void initialize(String loggerType, String loginCode) throws RemoteException, Exception
	{
		this.loggerType = loggerType;
		this.loginCode = loginCode;
		BaseLogger.log("3", null, null, "BIControllerEJB :initialize :[" + loginCode + "]");
	}

	/**
	 * A new report on a business area: the query map (setHashMap) is turned into SQL by the
	 * query builder.
	 */
	public void initializeBI(String userId, String baName, int baId, String profileId) throws RemoteException, Exception
	{
		this.userId = userId;
		this.baName = baName;
		this.baId = baId;
		this.profileId = profileId;
		this.genProp = new GenaralProp();
		this.genProp.setOwner(userId);
		this.argumentList = new ArrayList();
		this.resultRows = null;
		// The SQL is built here from the query map, so setHashMap must be called before this
		// method.
		this.sqlQuery = new QueryBuilderEJB().createSQL(baId, baName, userId, profileId, hashMap, new HashMap(), new HashMap(), "NORMAL");
		this.editedQuery = null;
	}

	/**
	 * Opens the saved report reportName of the owner dirName (the user's own when null).
	 */
	public void openBI(String uID, String dirName, String reportName, String profileID, String prefOutputType) throws RemoteException, Exception
	{
		try
		{
			this.userId = uID;
			this.profileId = profileID;
			// A dirName of null or the text "null" opens the user's own report. Otherwise the
			// report of that owner's folder is opened.
			String owner = (dirName == null || dirName.equalsIgnoreCase("null")) ? uID : dirName;
			// getReportFile refuses an owner or name that holds "..", "/" or "\", so only a file
			// in an owner's userbi folder is read.
			File reportFile = getReportFile(owner, reportName);
			BaseLogger.log("3", null, null, "BIControllerEJB :openBI :[" + reportFile + "]");
			if (!reportFile.exists())
			{
				throw new BIException("Report [" + reportName + "] of [" + owner + "] not found");
			}
			Element root = parse(reportFile).getDocumentElement();
			// BA_ID must be an integer. A missing attribute gives "", and the
			// NumberFormatException passes through the catch unchanged.
			baId = Integer.parseInt(root.getAttribute("BA_ID"));
			baName = root.getAttribute("BA_NAME");

			genProp = new GenaralProp();
			genProp.setOwner(owner);
			// Example: "sales.xml" becomes "sales". schedule looks for &lt;this name&gt;.html in
			// the repository.
			genProp.setBiFileName(reportName.endsWith(".xml") ? reportName.substring(0, reportName.length() - 4) : reportName);
			Element prop = child(root, "PROPERTIES");
			if (prop != null)
			{
				genProp.setTitle(prop.getAttribute("TITLE"));
				// An empty attribute leaves the value a new GenaralProp holds.
				if (prop.getAttribute("OUTPUT_TYPE").length() > 0)
				{
					genProp.setOutputType(prop.getAttribute("OUTPUT_TYPE"));
				}
				if (prop.getAttribute("GRAPH_MODE").length() > 0)
				{
					genProp.setGraphMode(prop.getAttribute("GRAPH_MODE"));
				}
				if (prop.getAttribute("FORMAT_MODE").length() > 0)
				{
					genProp.setFormatMode(prop.getAttribute("FORMAT_MODE"));
				}
				if (prop.getAttribute("DISPLAY_OPT").length() > 0)
				{
					genProp.setDisplayOpt(prop.getAttribute("DISPLAY_OPT"));
				}
			}
			// A preferred type from the caller overrides the saved one. A blank value or the text
			// "null" counts as none.
			if (prefOutputType != null && prefOutputType.trim().length() > 0 && !prefOutputType.equalsIgnoreCase("null"))
			{
				genProp.setOutputType(prefOutputType);
			}
			Element sql = child(root, "SQL");
			sqlQuery = sql != null ? sql.getTextContent().trim() : null;
			editedQuery = null;

			ArrayList columnList = new ArrayList();
			// getElementsByTagName searches every depth in document order. Position counts from 1
			// in that order.
			NodeList colNodes = root.getElementsByTagName("COLUMN");
			for (int ctr = 0; ctr < colNodes.getLength(); ctr++)
			{
				Element colElem = (Element) colNodes.item(ctr);
				Column column = new Column();
				column.setLogicalName(colElem.getAttribute("NAME"));
				column.setDisplayName(colElem.getAttribute("DISPLAY").length() > 0 ? colElem.getAttribute("DISPLAY") : colElem.getAttribute("NAME"));
				column.setTable(colElem.getAttribute("DBTABLE"));
				column.setPhysicalName(colElem.getAttribute("DBNAME"));
				column.setDataType(colElem.getAttribute("TYPE").length() > 0 ? colElem.getAttribute("TYPE") : "String");
				// Only the text "false", in any case, hides a column. A missing attribute shows
				// it.
				column.setVisible(!"false".equalsIgnoreCase(colElem.getAttribute("VISIBLE")));
				column.setPosition(ctr + 1);
				column.setQueryNo(1);
				if (colElem.getAttribute("WIDTH").length() > 0)
				{
					column.setWidth(colElem.getAttribute("WIDTH"));
				}
				columnList.add(column);
			}
			columns = (Column[]) columnList.toArray(new Column[columnList.size()]);

			argumentList = new ArrayList();
			NodeList argNodes = root.getElementsByTagName("ARGUMENT");
			for (int ctr = 0; ctr < argNodes.getLength(); ctr++)
			{
				Element argElem = (Element) argNodes.item(ctr);
				Argument argument = new Argument(argElem.getAttribute("ID"), argElem.getAttribute("NAME"), argElem.getAttribute("COLNAME"),
					argElem.getAttribute("LOGCOLNAME"), argElem.getAttribute("TYPE"), emptyToNull(argElem.getAttribute("DISPLAY_PATTERN")),
					emptyToNull(argElem.getAttribute("DB_PATTERN")), argElem.getAttribute("ORDER"));
				// VALUE holds the comma-joined form that saveBI writes. A missing VALUE gives "",
				// which setArgValue keeps as one empty value.
				argument.setArgValue(argElem.getAttribute("VALUE"));
				argumentList.add(argument);
			}

			groupMap = new LinkedHashMap();
			NodeList groupNodes = root.getElementsByTagName("GROUP");
			for (int ctr = 0; ctr < groupNodes.getLength(); ctr++)
			{
				// Only group names are saved, so every group reopens set to "All".
				groupMap.put(((Element) groupNodes.item(ctr)).getAttribute("NAME"), GROUP_ALL);
			}
			drillFilter = new LinkedHashMap();
			drillSteps = new ArrayList();
			Element graph = child(root, "GRAPH");
			graphXmlStr = (graph != null && graph.getTextContent().trim().length() > 0) ? graph.getTextContent().trim() : "null";
			resultRows = null;
		}
		catch (Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			// The exception is printed and then rethrown unchanged, so the caller sees the
			// original type.
			throw e;
		}
	}

	public String executeBI() throws RemoteException, Exception
	{
		// The query runs only when no rows are kept. Any call that cleared resultRows forces a new
		// run, and other calls reuse the last rows.
		if (resultRows == null)
		{
			runQuery();
		}
		return writeOutput("");
	}

	/**
	 * "true" runs the query again (refresh); otherwise the rows of the last run are written out.
	 */
	public String executeBI(String refresh) throws RemoteException, Exception
	{
		if (resultRows == null || "true".equalsIgnoreCase(refresh))
		{
			runQuery();
		}
		return writeOutput("");
	}

	public byte[] executeBIGetBytes() throws RemoteException, Exception
	{
		// The bytes use CommonConstants.ENCODING, the encoding the written files declare.
		return executeBI().getBytes(CommonConstants.ENCODING);
	}

	public String printBI() throws RemoteException, Exception
	{
		if (resultRows == null)
		{
			runQuery();
		}
		return writeOutput("print");
	}

	public String generateHTML(String prompt) throws RemoteException, Exception
	{
		if (prompt != null && prompt.trim().length() > 0 && !prompt.equalsIgnoreCase("null"))
		{
			// A blank prompt or the text "null" keeps the previous xslCond.
			xslCond = prompt;
		}
		return executeBI();
	}

	/**
	 * Runs the report query (the edited one when the user changed it) with the argument values
	 * and keeps the rows.
	 */
	private void runQuery() throws Exception
	{
		// This is the edited SQL when one is set and not blank. Otherwise it is the built or saved
		// query.
		String sql = getEditedQuery();
		if (sql == null || sql.trim().length() == 0)
		{
			throw new BIException("The report has no query");
		}
		// Each argument needs at least one value, and date values must parse. This happens before
		// the database is asked, so a bad value fails with the argument's label.
		for (int ctr = 0; ctr < argumentList.size(); ctr++)
		{
			Argument argument = (Argument) argumentList.get(ctr);
			if (argument.getArgValue() == null || argument.getArgValue().size() == 0)
			{
				throw new BIException("Value of argument [" + argument.getArgName() + "] is missing");
			}
			checkDate(argument);
		}
		// There is one "TABLE.COLUMN" entry per column, in column order, and hidden columns are
		// included.
		ArrayList dbNames = new ArrayList();
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			dbNames.add(columns[ctr].getTable() + "." + columns[ctr].getPhysicalName());
		}
		// Result, table, group and graph files are all written in this folder. mkdirs does nothing
		// when it already exists.
		new File(CommonConstants.BIHOME + File.separator + "xmldatafiles").mkdirs();
		DB2XMLGeneratorEJB generator = new DB2XMLGeneratorEJB();
		String[] result = null;
		try
		{
			result = generator.executeQuery(sql, baName, argumentList, columns, dbNames, profileId, baId);
		}
		catch (RuntimeException e)
		{
			// an unusable argument value: the report session stays open for another try
			throw new BIException(e);
		}
		// The old file is deleted only after the new run succeeds, so a failed run leaves the last
		// rows and their file in place.
		deleteResultFile();
		// result[0] is the path of the XML data file. The row count and status are only logged.
		resultFile = result[0];
		BaseLogger.log("3", null, null, "BIControllerEJB :runQuery :rows [" + result[1] + "] status [" + result[2] + "]");

		resultRows = new ArrayList();
		// Each Detail element becomes one row, keyed by its child element names. Output, groups,
		// drill filters and sorting all look values up by logical column name, so those element
		// names must be the logical names.
		NodeList details = parse(new File(resultFile)).getElementsByTagName("Detail");
		for (int ctr = 0; ctr < details.getLength(); ctr++)
		{
			HashMap row = new HashMap();
			NodeList values = details.item(ctr).getChildNodes();
			for (int valCtr = 0; valCtr < values.getLength(); valCtr++)
			{
				Node value = values.item(valCtr);
				if (value.getNodeType() == Node.ELEMENT_NODE)
				{
					// Text nodes between elements are skipped. A repeated child name keeps the
					// last value.
					row.put(value.getNodeName(), value.getTextContent());
				}
			}
			resultRows.add(row);
		}
	}

	/**
	 * A date argument takes dates in its display pattern; without one, in the form
	 * DB2XMLGeneratorEJB binds as it is (yyyy-MM-dd, with the time for a timestamp).
	 */
	private void checkDate(Argument argument) throws Exception
	{
		String dataType = argument.getDataType() == null ? "" : argument.getDataType();
		// Only these type names, case ignored, are checked. Values of any other type pass
		// unchecked.
		if (!(dataType.equalsIgnoreCase("Date") || dataType.equalsIgnoreCase("java.lang.Date") || dataType.equalsIgnoreCase("java.sql.Date")
			|| dataType.equalsIgnoreCase("Timestamp") || dataType.equalsIgnoreCase("java.sql.Timestamp")))
		{
			return;
		}
		String pattern = argument.getDisplayPattern();
		if (pattern == null || pattern.trim().length() == 0 || pattern.equalsIgnoreCase("null"))
		{
			// Without a display pattern, a timestamp type must be in "yyyy-MM-dd HH:mm:ss" and any
			// other date type in "yyyy-MM-dd".
			pattern = dataType.toLowerCase().endsWith("timestamp") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		}
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
		// With lenient parsing off, a month 13 or a day 31 in a 30-day month is refused rather
		// than rolled over.
		format.setLenient(false);
		for (int ctr = 0; ctr < argument.getArgValue().size(); ctr++)
		{
			// Quotes are removed only for this check. The argument keeps its value as it was
			// entered.
			String value = ((String) argument.getArgValue().get(ctr)).replace("'", "").trim();
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			// parse with a ParsePosition answers null instead of throwing. The index check also
			// refuses trailing text after a valid date.
			if (format.parse(value, position) == null || position.getIndex() != value.length())
			{
				throw new BIException("Value [" + value + "] of argument [" + argument.getArgName() + "] is not a date (" + pattern + ")");
			}
		}
	}

	/**
	 * Writes the kept rows (those of the selected group values) in the output type of the report:
	 * the group part (an html page with the qCountValue, outputTypeValue and fileNameValue marks
	 * the servlets fill in), "&lt;img/&gt;", then the document.
	 */
	private String writeOutput(String action) throws Exception
	{
		String outputType = genProp.getOutputType();
		// A null type and the other type named here are written as HTML for this call only.
		if (outputType == null || outputType.equalsIgnoreCase("ITM BI"))
		{
			genProp.setOutputType("HTML");
		}
		try
		{
			if (CommonConstants.APPLICATION_CONTEXT != null)
			{
				new File(CommonConstants.APPLICATION_CONTEXT + "bi" + File.separator + "resource" + File.separator + "temp").mkdirs();
			}
			ArrayList visibleCols = new ArrayList();
			for (int ctr = 0; ctr < columns.length; ctr++)
			{
				if (columns[ctr].isVisible())
				{
					visibleCols.add(columns[ctr]);
				}
			}
			BIContentManager contentManager = new BIContentManager();
			contentManager.setAction(action);
			contentManager.setGenProp(genProp);
			contentManager.initTarget();
			contentManager.initOutputType();
			String outputTypeNow = genProp.getOutputType();
			if (outputTypeNow.equalsIgnoreCase("Word") || outputTypeNow.equalsIgnoreCase("CustomXsl") || outputTypeNow.equalsIgnoreCase("XslFo"))
			{
				// BIContentManager builds no writer for these: it answers a ready table file
				String tableFile = writeTableFile(outputTypeNow.equalsIgnoreCase("Word"), visibleCols, getSelectedRows());
				contentManager.setTableFileName(tableFile);
				contentManager.setGroupFileName(writeGroupFile());
				String output = contentManager.getOutputString();
				// The table file is deleted once the output string is built. The group file is
				// left in place.
				new File(tableFile).delete();
				return output;
			}
			contentManager.setReportHeader(genProp.getTitle());
			contentManager.setColDefList(visibleCols);
			ArrayList rows = getSelectedRows();
			for (int rowCtr = 0; rowCtr < rows.size(); rowCtr++)
			{
				HashMap row = (HashMap) rows.get(rowCtr);
				ArrayList rowData = new ArrayList();
				for (int colCtr = 0; colCtr < visibleCols.size(); colCtr++)
				{
					Object value = row.get(((Column) visibleCols.get(colCtr)).getLogicalName());
					// A missing value becomes "", so each row has one cell per shown column, in
					// the same order as the list passed to setColDefList.
					rowData.add(value == null ? "" : value.toString());
				}
				contentManager.addDataRow(rowData);
			}
			contentManager.writeDocument();
			contentManager.setGroupFileName(writeGroupFile());
			return contentManager.getOutputString();
		}
		finally
		{
			// The type saved at the start is restored even when writing fails, so the HTML
			// fallback never reaches saveBI or getOutputType.
			genProp.setOutputType(outputType);
		}
	}

	/**
	 * The table file of the Word, CustomXsl and XslFo outputs: for Word an HTML document of the title
	 * and the table, for the others the rows as XML (DocumentRoot/Detail, one element per shown
	 * column), the data a custom or XSL-FO stylesheet transforms.
	 */
	private String writeTableFile(boolean word, ArrayList visibleCols, ArrayList rows) throws Exception
	{
		StringBuffer table = new StringBuffer();
		if (word)
		{
			table.append("<html><head><meta http-equiv='Content-Type' content='text/html; charset=").append(CommonConstants.ENCODING)
				.append("'/><title>").append(escape(genProp.getTitle())).append("</title></head><body><h3>").append(escape(genProp.getTitle()))
				.append("</h3><table border='1'><tr>");
			for (int colCtr = 0; colCtr < visibleCols.size(); colCtr++)
			{
				table.append("<th>").append(escape(((Column) visibleCols.get(colCtr)).getDisplayName())).append("</th>");
			}
			table.append("</tr>");
		}
		else
		{
			table.append("<?xml version='1.0' encoding='").append(CommonConstants.ENCODING).append("'?>\n<DocumentRoot>\n");
		}
		for (int rowCtr = 0; rowCtr < rows.size(); rowCtr++)
		{
			HashMap row = (HashMap) rows.get(rowCtr);
			table.append(word ? "<tr>" : "<Detail>");
			for (int colCtr = 0; colCtr < visibleCols.size(); colCtr++)
			{
				String name = ((Column) visibleCols.get(colCtr)).getLogicalName();
				Object value = row.get(name);
				String text = escape(value == null ? "" : value.toString());
				// Values are escaped, but logical names become element names as they are, so they
				// must be valid XML names.
				table.append(word ? "<td>" + text + "</td>" : "<" + name + ">" + text + "</" + name + ">");
			}
			table.append(word ? "</tr>\n" : "</Detail>\n");
		}
		table.append(word ? "</table></body></html>" : "</DocumentRoot>\n");
		// Math.random in the name keeps the files of parallel sessions apart in the shared folder.
		File tableFile = new File(CommonConstants.BIHOME + File.separator + "xmldatafiles" + File.separator + "TableFile" + Math.random() + (word ? ".html" : ".xml"));
		new E12GenericUtility().writeToFile(table.toString(), tableFile.getPath());
		return tableFile.getAbsolutePath();
	}

	private ArrayList getSelectedRows() throws Exception
	{
		ArrayList rows = new ArrayList();
		// resultRows must already be set by a run. Every caller ensures this before calling.
		for (int ctr = 0; ctr < resultRows.size(); ctr++)
		{
			HashMap row = (HashMap) resultRows.get(ctr);
			boolean selected = true;
			java.util.Iterator groups = groupMap.keySet().iterator();
			while (groups.hasNext())
			{
				String group = (String) groups.next();
				String value = (String) groupMap.get(group);
				// A row is kept only when, for every group not set to "All" and every drill
				// filter, its value is exactly equal (case matters). A row lacking the column is
				// dropped.
				if (!GROUP_ALL.equals(value) && !value.equals(row.get(group)))
				{
					selected = false;
				}
			}
			java.util.Iterator filters = drillFilter.keySet().iterator();
			while (filters.hasNext())
			{
				String column = (String) filters.next();
				if (!drillFilter.get(column).equals(row.get(column)))
				{
					selected = false;
				}
			}
			if (selected)
			{
				rows.add(row);
			}
		}
		return rows;
	}

	/** The group part of the output: a form with the group values to filter the report on. */
	private String writeGroupFile() throws Exception
	{
		StringBuffer group = new StringBuffer();
		group.append("<html><head><title>").append(escape(genProp.getTitle())).append("</title></head><body>");
		group.append("<form name='groupForm'><input type='hidden' name='qCount' value='qCountValue'/>");
		group.append("<input type='hidden' name='outputType' value='outputTypeValue'/>");
		group.append("<input type='hidden' name='fileName' value='fileNameValue'/>");
		java.util.Iterator groups = groupMap.keySet().iterator();
		while (groups.hasNext())
		{
			String name = (String) groups.next();
			group.append("<select name='").append(escape(name)).append("'>");
			ArrayList values = new ArrayList();
			values.add(GROUP_ALL);
			values.addAll(getGroupValues(name));
			for (int ctr = 0; ctr < values.size(); ctr++)
			{
				String value = (String) values.get(ctr);
				// The option of the current selection is marked, and "All" is always the first
				// option.
				group.append("<option").append(value.equals(groupMap.get(name)) ? " selected='selected'" : "").append(">")
					.append(escape(value)).append("</option>");
			}
			group.append("</select>");
		}
		group.append("</form></body></html>");
		// This file is not deleted here.
		File groupFile = new File(CommonConstants.BIHOME + File.separator + "xmldatafiles" + File.separator + "GroupHtml" + Math.random() + ".html");
		new E12GenericUtility().writeToFile(group.toString(), groupFile.getPath());
		return groupFile.getAbsolutePath();
	}

	/** The distinct values of a group column in the last result, in order of appearance. */
	private ArrayList getGroupValues(String group)
	{
		ArrayList values = new ArrayList();
		if (resultRows != null)
		{
			for (int ctr = 0; ctr < resultRows.size(); ctr++)
			{
				Object value = ((HashMap) resultRows.get(ctr)).get(group);
				// Values come from every row of the last run, not only the rows other groups or
				// drill filters keep. Null values are left out.
				if (value != null && !values.contains(value))
				{
					values.add(value);
				}
			}
		}
		return values;
	}

	/**
	 * Selects the value of a group column (GroupServlet.filter) and answers the report of the rows
	 * with that value ("All": every row).
	 */
	public String getFilteredData(String group, String selectedItem) throws RemoteException, Exception
	{
		// Only an existing group can be set, and a blank selection means "All". The kept rows are
		// reused, so no new query runs unless none are kept.
		if (!groupMap.containsKey(group))
		{
			throw new BIException("[" + group + "] is not a group of the report");
		}
		groupMap.put(group, selectedItem == null || selectedItem.trim().length() == 0 ? GROUP_ALL : selectedItem.trim());
		return executeBI();
	}

	/** The values of the first group column, separated by '~'. */
	public String getFirstFilter() throws RemoteException, Exception
	{
		if (groupMap.isEmpty())
		{
			return "";
		}
		// The first group in insertion order, meaning document order after openBI, then
		// crosstabToGroup order.
		return join(getGroupValues((String) groupMap.keySet().iterator().next()), "~");
	}

	/** The values of every group column: values separated by '~', groups by '#'. */
	public String getFilterGroupData() throws RemoteException, Exception
	{
		ArrayList groupValues = new ArrayList();
		java.util.Iterator groups = groupMap.keySet().iterator();
		while (groups.hasNext())
		{
			groupValues.add(join(getGroupValues((String) groups.next()), "~"));
		}
		// Example: groups with values (A, B) and (N) give "A~B#N".
		return join(groupValues, "#");
	}

	/** The selected value of every group column, separated by '~'. */
	public String getSelectedList() throws RemoteException, Exception
	{
		// The values follow the order of the groups.
		return join(new ArrayList(groupMap.values()), "~");
	}

	public void saveBI(String reportName) throws RemoteException, Exception
	{
		// Saving writes to the folder of the report's owner as set by openBI or initializeBI,
		// which need not be the session user's folder.
		String owner = genProp.getOwner() != null ? genProp.getOwner() : userId;
		// A blank name or the text "null" saves as "noname.xml", replacing any report saved the
		// same way.
		if (reportName == null || reportName.trim().length() == 0 || reportName.equalsIgnoreCase("null"))
		{
			reportName = "noname";
		}
		File reportFile = getReportFile(owner, reportName.endsWith(".xml") ? reportName : reportName + ".xml");
		reportFile.getParentFile().mkdirs();
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"").append(CommonConstants.ENCODING).append("\"?>\n");
		xml.append("<BIREPORT BA_ID=\"").append(baId).append("\" BA_NAME=\"").append(escape(baName)).append("\">\n");
		xml.append("\t<PROPERTIES TITLE=\"").append(escape(genProp.getTitle())).append("\" OUTPUT_TYPE=\"").append(escape(genProp.getOutputType()))
			.append("\" GRAPH_MODE=\"").append(escape(genProp.getGraphMode())).append("\" FORMAT_MODE=\"").append(escape(genProp.getFormatMode()))
			.append("\" DISPLAY_OPT=\"").append(escape(genProp.getDisplayOpt())).append("\"/>\n");
		xml.append("\t<SQL><![CDATA[").append(getEditedQuery()).append("]]></SQL>\n");
		xml.append("\t<COLUMNS>\n");
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			Column column = columns[ctr];
			xml.append("\t\t<COLUMN NAME=\"").append(escape(column.getLogicalName())).append("\" DISPLAY=\"").append(escape(column.getDisplayName()))
				.append("\" DBTABLE=\"").append(escape(column.getTable())).append("\" DBNAME=\"").append(escape(column.getPhysicalName()))
				.append("\" TYPE=\"").append(escape(column.getDataType())).append("\" VISIBLE=\"").append(column.isVisible())
				.append("\" WIDTH=\"").append(column.getWidth() == null ? "" : escape(column.getWidth())).append("\"/>\n");
		}
		xml.append("\t</COLUMNS>\n\t<ARGUMENTS>\n");
		for (int ctr = 0; ctr < argumentList.size(); ctr++)
		{
			Argument argument = (Argument) argumentList.get(ctr);
			xml.append("\t\t<ARGUMENT ID=\"").append(escape(argument.getArgId())).append("\" NAME=\"").append(escape(argument.getArgName()))
				.append("\" COLNAME=\"").append(escape(argument.getColName())).append("\" LOGCOLNAME=\"").append(escape(argument.getLogColName()))
				.append("\" TYPE=\"").append(escape(argument.getDataType())).append("\" DISPLAY_PATTERN=\"").append(escape(argument.getDisplayPattern()))
				.append("\" DB_PATTERN=\"").append(escape(argument.getDBPattern())).append("\" ORDER=\"").append(escape(argument.getArgOrder()))
				.append("\" VALUE=\"").append(escape(join(argument.getArgValue(), ","))).append("\"/>\n");
		}
		xml.append("\t</ARGUMENTS>\n\t<GROUPS>\n");
		java.util.Iterator groups = groupMap.keySet().iterator();
		while (groups.hasNext())
		{
			// Only the names are written. The selected values are not kept.
			xml.append("\t\t<GROUP NAME=\"").append(escape((String) groups.next())).append("\"/>\n");
		}
		xml.append("\t</GROUPS>\n");
		if (graphXmlStr != null && !graphXmlStr.equals("null"))
		{
			xml.append("\t<GRAPH><![CDATA[").append(graphXmlStr).append("]]></GRAPH>\n");
		}
		xml.append("</BIREPORT>\n");
		new E12GenericUtility().writeToFile(xml.toString(), reportFile.getPath());
		BaseLogger.log("3", null, null, "BIControllerEJB :saveBI :[" + reportFile + "]");
	}

	/** The reports of a user: the files of his report folder. */
	public String[] getBI(String userId) throws RemoteException, Exception
	{
		return listReports(userId);
	}

	public ArrayList getUserBI(String userId, String ba, String dataSource) throws RemoteException, Exception
	{
		return new ArrayList(Arrays.asList(listReports(userId)));
	}

	public ArrayList getAllReports(String userId) throws RemoteException, Exception
	{
		ArrayList reports = new ArrayList(Arrays.asList(listReports(userId)));
		reports.addAll(Arrays.asList(listReports("common")));
		return reports;
	}

	public String[] getCommonBI() throws RemoteException, Exception
	{
		return listReports("common");
	}

	private String[] listReports(String owner) throws Exception
	{
		// The folder is found through getReportFile with the placeholder name "x", so the owner
		// gets the same path checks.
		File dir = getReportFile(owner, "x").getParentFile();
		String[] files = dir.list();
		// list answers null when the folder is missing or unreadable. That case is answered as no
		// reports.
		if (files == null)
		{
			return new String[0];
		}
		Arrays.sort(files);
		return files;
	}

	/** Deletes reports of the session user; each name is a report file name of his folder. */
	public void deleteFiles(String[] fileNames) throws RemoteException, Exception
	{
		for (int ctr = 0; fileNames != null && ctr < fileNames.length; ctr++)
		{
			// Names are resolved in the session user's folder: userId, or loginCode before a
			// report was set up. A file that does not exist is no error.
			File file = getReportFile(userId != null ? userId : loginCode, fileNames[ctr]);
			if (file.exists() && !file.delete())
			{
				throw new BIException("Report [" + fileNames[ctr] + "] could not be deleted");
			}
		}
	}

	public void renameFiles(String source, String dest) throws RemoteException, Exception
	{
		String owner = userId != null ? userId : loginCode;
		File from = getReportFile(owner, source);
		File to = getReportFile(owner, dest);
		// There is never an overwrite: a missing source, an existing destination, or a failed
		// rename is refused.
		if (!from.exists() || to.exists() || !from.renameTo(to))
		{
			throw new BIException("Report [" + source + "] could not be renamed to [" + dest + "]");
		}
	}

	/**
	 * &lt;BI resource folder&gt;/&lt;owner&gt;/userbi/&lt;name&gt;; names that leave the folder are refused.
	 */
	private File getReportFile(String owner, String reportName) throws Exception
	{
		String base = CommonConstants.BI_RESOURCE_PATH;
		if (base == null || base.trim().length() == 0)
		{
			// APPLICATION_CONTEXT is joined without a separator, so it must end with one.
			base = CommonConstants.APPLICATION_CONTEXT + "bi" + File.separator + "resource";
		}
		if (owner == null || reportName == null || owner.indexOf("..") != -1 || owner.indexOf('/') != -1 || owner.indexOf('\\') != -1
			|| reportName.indexOf("..") != -1 || reportName.indexOf('/') != -1 || reportName.indexOf('\\') != -1)
		{
			throw new BIException("Invalid report [" + owner + "/" + reportName + "]");
		}
		return new File(base + File.separator + owner + File.separator + "userbi" + File.separator + reportName);
	}

	public String getSQLQuery() throws RemoteException, Exception
	{
		return sqlQuery;
	}

	public String getEditedQuery() throws RemoteException, Exception
	{
		// A blank edited SQL falls back to the built or saved query.
		return (editedQuery != null && editedQuery.trim().length() > 0) ? editedQuery : sqlQuery;
	}

	/**
	 * The SQL the user edited; the arguments follow its '?' marks, the next run uses it. A SQL the
	 * arguments don't fit is refused and not kept.
	 */
	public void setEditedQuery(String query) throws RemoteException, Exception
	{
		// The check runs before assigning, so a refused SQL leaves the query, the arguments and
		// the kept rows unchanged.
		updateArgumentListForEditSQL(query);
		editedQuery = query;
		resultRows = null;
	}

	/** The query the next run executes (the report servlet hands the edited SQL in). */
	public void executeQueryForEditSQL(String query) throws RemoteException, Exception
	{
		// Unlike setEditedQuery, this does not check the arguments. A blank query keeps the
		// previous one but still forces a new run.
		if (query != null && query.trim().length() > 0)
		{
			editedQuery = query;
		}
		resultRows = null;
	}

	/**
	 * Keeps one argument per '?' of the SQL: arguments beyond the count of marks are dropped; a
	 * SQL with more marks than arguments is refused.
	 */
	public void updateArgumentListForEditSQL(String whereClause) throws RemoteException, Exception
	{
		// A null SQL changes nothing.
		if (whereClause == null)
		{
			return;
		}
		int marks = 0;
		boolean quoted = false;
		// Only '?' outside single quotes counts. Example: "WHERE A = ? AND B = '?'" counts 1. A
		// doubled quote toggles twice, so it stays inside the string.
		for (int ctr = 0; ctr < whereClause.length(); ctr++)
		{
			char ch = whereClause.charAt(ctr);
			if (ch == '\'')
			{
				quoted = !quoted;
			}
			else if (ch == '?' && !quoted)
			{
				marks++;
			}
		}
		if (marks > argumentList.size())
		{
			// Equal counts leave the list as it is.
			throw new BIException("The SQL has " + marks + " arguments, the report " + argumentList.size());
		}
		// Arguments bind by position, so the last ones are dropped for good. Example: 3 arguments
		// and 2 marks drop the third.
		while (argumentList.size() > marks)
		{
			argumentList.remove(argumentList.size() - 1);
		}
	}

	public HashMap getHashMap() throws RemoteException, Exception
	{
		return hashMap;
	}

	public void setHashMap(HashMap hashMap) throws RemoteException, Exception
	{
		this.hashMap = hashMap;
	}

	public void setArgumentList(ArrayList<?> wherePartArrayList) throws RemoteException, Exception
	{
		// Only the list is copied, and the Argument objects stay shared with the caller.
		this.argumentList = wherePartArrayList != null ? new ArrayList(wherePartArrayList) : new ArrayList();
		resultRows = null;
	}

	public ArrayList getArgumentList() throws RemoteException, Exception
	{
		return argumentList;
	}

	/** The argument labels and their values, as the download page shows the conditions. */
	public HashMap getWhereCondition() throws RemoteException, BIException
	{
		HashMap where = new HashMap();
		for (int ctr = 0; ctr < argumentList.size(); ctr++)
		{
			// Labels are the keys, so two arguments with the same label keep only the later one's
			// values.
			Argument argument = (Argument) argumentList.get(ctr);
			where.put(argument.getArgName(), join(argument.getArgValue(), ","));
		}
		return where;
	}

	/** The column (physical name) each argument is given for, in argument order. */
	public ArrayList getFieldNameList() throws RemoteException
	{
		ArrayList fieldNames = new ArrayList();
		for (int ctr = 0; ctr < argumentList.size(); ctr++)
		{
			String colName = ((Argument) argumentList.get(ctr)).getColName();
			colName = colName == null ? "" : colName.trim();
			// Example: "WHERE EMP.EMP_CODE" gives "EMP_CODE". A text without a dot is kept whole,
			// trimmed.
			fieldNames.add(colName.indexOf('.') != -1 ? colName.substring(colName.lastIndexOf('.') + 1) : colName);
		}
		return fieldNames;
	}

	public void editColumns(Column[] columns) throws RemoteException, Exception
	{
		if (columns != null)
		{
			// Columns are matched by position, not name, and extra entries on either side are
			// ignored. A null label or width keeps the current one, while the style fields are
			// always overwritten.
			for (int ctr = 0; ctr < columns.length && ctr < this.columns.length; ctr++)
			{
				if (columns[ctr].getDisplayName() != null)
				{
					this.columns[ctr].setDisplayName(columns[ctr].getDisplayName());
				}
				if (columns[ctr].getWidth() != null)
				{
					this.columns[ctr].setWidth(columns[ctr].getWidth());
				}
				this.columns[ctr].setBold(columns[ctr].getBold());
				this.columns[ctr].setItalic(columns[ctr].getItalic());
				this.columns[ctr].setUnderline(columns[ctr].getUnderline());
				this.columns[ctr].setAlignment(columns[ctr].getAlignment());
				this.columns[ctr].setCaps(columns[ctr].isCaps());
				this.columns[ctr].setFont(columns[ctr].getFont());
				this.columns[ctr].setFontSize(columns[ctr].getFontSize());
				this.columns[ctr].setBGColor(columns[ctr].getBGColor());
				this.columns[ctr].setFGColor(columns[ctr].getFGColor());
			}
		}
	}

	public Column[] getColumns() throws RemoteException, Exception
	{
		return columns;
	}

	/** The columns of the report as a JSON array (name, label, type, shown). */
	public String getColumnsArray() throws RemoteException, Exception
	{
		JSONArray array = new JSONArray();
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			JSONObject column = new JSONObject();
			column.put("name", columns[ctr].getLogicalName());
			column.put("label", columns[ctr].getDisplayName());
			column.put("type", columns[ctr].getDataType());
			column.put("visible", columns[ctr].isVisible());
			array.put(column);
		}
		return array.toString();
	}

	public String[][] getAllColumnNames() throws RemoteException, Exception
	{
		String[][] names = new String[columns.length][2];
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			names[ctr][0] = columns[ctr].getLogicalName();
			names[ctr][1] = columns[ctr].getDisplayName();
		}
		return names;
	}

	public String[] getColumnTypes() throws RemoteException, Exception
	{
		String[] types = new String[columns.length];
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			types[ctr] = columns[ctr].getDataType();
		}
		return types;
	}

	/** True while more than one column is shown, so one more may be hidden. */
	public boolean getCheckColumn() throws RemoteException, Exception
	{
		int shown = 0;
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			if (columns[ctr].isVisible())
			{
				shown++;
			}
		}
		return shown > 1;
	}

	public void hideColumn(String columnName) throws RemoteException, Exception
	{
		findColumn(columnName).setVisible(false);
	}

	public void showColumn(String columnName, String type) throws RemoteException, Exception
	{
		findColumn(columnName).setVisible(true);
	}

	/** Swaps the places of two columns (logical names). */
	public void interChangeColumns(String colId1, String colId2) throws RemoteException, Exception
	{
		// Both names are looked up before anything moves, so an unknown name throws with the order
		// unchanged.
		int first = columnIndex(colId1);
		int second = columnIndex(colId2);
		Column column = columns[first];
		columns[first] = columns[second];
		columns[second] = column;
	}

	/** Moves the column colId1 in front of the column colId2. */
	public void insertColumns(String colId1, String colId2) throws RemoteException, Exception
	{
		ArrayList list = new ArrayList(Arrays.asList(columns));
		// The moved column is removed first, and the target index is then found in the shortened
		// list, so it lands right before colId2. Naming one column twice makes indexOf answer -1
		// and add throw. columns stays as it was, because only the copy changed.
		Column moved = (Column) list.remove(columnIndex(colId1));
		list.add(list.indexOf(findColumn(colId2)), moved);
		columns = (Column[]) list.toArray(new Column[list.size()]);
	}

	/** A column dragged from the table to the groups becomes a group of the report (all its values). */
	public void crosstabToGroup(String rGroupList, String cGroupList) throws RemoteException, Exception
	{
		// A column that is already a group is reset to "All" and keeps its place in the order.
		groupMap.put(findColumn(rGroupList).getLogicalName(), GROUP_ALL);
	}

	private Column findColumn(String name) throws Exception
	{
		return columns[columnIndex(name)];
	}

	private int columnIndex(String name) throws Exception
	{
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			// Both the logical name and the label match, and the first matching column wins.
			if (columns[ctr].getLogicalName().equals(name) || columns[ctr].getDisplayName().equals(name))
			{
				return ctr;
			}
		}
		throw new BIException("Column [" + name + "] is not in the report");
	}

	public void setBIProperties(GenaralProp tableProperties) throws RemoteException, Exception
	{
		// A null keeps the current properties.
		if (tableProperties != null)
		{
			this.genProp = tableProperties;
		}
	}

	public GenaralProp getBIProperties() throws RemoteException, Exception
	{
		return genProp;
	}

	public String getOutputType()
	{
		// Any failure is answered as null.
		try
		{
			return genProp.getOutputType();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getBaName() throws RemoteException, Exception
	{
		return baName;
	}

	public int getBAID() throws RemoteException, Exception
	{
		return baId;
	}

	public String getRandomNo() throws Exception
	{
		return randomNo;
	}

	public void setRandomNo(String randomNo) throws Exception
	{
		this.randomNo = randomNo;
	}

	public void setExcepOccurred(boolean isErrorOccurred) throws RemoteException, Exception
	{
		genProp.setExcepOccurred(isErrorOccurred);
	}

	public String getGraphMode() throws RemoteException, Exception
	{
		return genProp.getGraphMode();
	}

	public void setGraphMode(String graphMode) throws RemoteException, Exception
	{
		genProp.setGraphMode(graphMode);
	}

	public void setFormatMode(String mode) throws RemoteException, Exception
	{
		genProp.setFormatMode(mode);
	}

	public void setXslCond(String tagName) throws RemoteException, Exception
	{
		this.xslCond = tagName;
	}

	public void setGraphXmlStr(String xml) throws RemoteException, Exception
	{
		if (xml != null)
		{
			this.graphXmlStr = xml;
		}
	}

	public String getGraphXmlStr() throws RemoteException, Exception
	{
		return graphXmlStr;
	}

	/**
	 * The rows of the last run as the chart reads them (GraphBuilder parses the file the answer
	 * names): DocumentRoot/Detail with one element per shown column, its value both as the
	 * attribute value (an X axis) and as text (a Y axis).
	 */
	public String generateGraphData(String entityCode) throws RemoteException, Exception
	{
		if (resultRows == null)
		{
			runQuery();
		}
		StringBuffer xml = new StringBuffer("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>\n<DocumentRoot>\n");
		ArrayList rows = getSelectedRows();
		for (int rowCtr = 0; rowCtr < rows.size(); rowCtr++)
		{
			HashMap row = (HashMap) rows.get(rowCtr);
			xml.append("<Detail>");
			for (int colCtr = 0; colCtr < columns.length; colCtr++)
			{
				if (columns[colCtr].isVisible())
				{
					Object value = row.get(columns[colCtr].getLogicalName());
					String text = escape(value == null ? "" : value.toString());
					// Each shown column becomes one element carrying its value both as attribute
					// and as text. Logical names are used as element names as they are.
					xml.append("<").append(columns[colCtr].getLogicalName()).append(" value=\"").append(text).append("\">").append(text)
						.append("</").append(columns[colCtr].getLogicalName()).append(">");
				}
			}
			xml.append("</Detail>\n");
		}
		xml.append("</DocumentRoot>\n");
		File graphFile = new File(CommonConstants.BIHOME + File.separator + "xmldatafiles" + File.separator + "GraphData" + Math.random() + ".xml");
		new E12GenericUtility().writeToFile(xml.toString(), graphFile.getPath());
		// This answers a file: URI, unlike the plain paths of the table and group files. The file
		// is not deleted here.
		return graphFile.toURI().toString();
	}

	public void setPromptValues(ArrayList arrayList) throws RemoteException, Exception
	{
		this.promptValues = arrayList != null ? arrayList : new ArrayList();
	}

	public ArrayList getPromptValues() throws RemoteException, Exception
	{
		return promptValues;
	}

	public void setExceptions(String columnWithCondition, String color) throws RemoteException, Exception
	{
		exceptions.add(new String[] { columnWithCondition, color });
	}

	public ArrayList getExceptions() throws RemoteException, Exception
	{
		return exceptions;
	}

	public void setTotals(String calculationMode, String columnName) throws RemoteException, Exception
	{
		totals.add(calculationMode);
	}

	public ArrayList getTotals() throws RemoteException, Exception
	{
		return totals;
	}

	public void setCalculations(String calculationMode, String columnName) throws RemoteException, Exception
	{
		calculations.add(calculationMode);
	}

	public ArrayList getCalculations() throws RemoteException, Exception
	{
		return calculations;
	}

	/** The columns that are shown, in their order. */
	public ArrayList getFixedCols() throws RemoteException, Exception
	{
		ArrayList fixed = new ArrayList();
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			if (columns[ctr].isVisible())
			{
				fixed.add(columns[ctr].getLogicalName());
			}
		}
		return fixed;
	}

	/** The columns of the report that belong to the given table (all with a null table). */
	public ArrayList getColumnDetails(String tableName) throws RemoteException, Exception
	{
		ArrayList details = new ArrayList();
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			if (tableName == null || tableName.equalsIgnoreCase(columns[ctr].getTable()))
			{
				details.add(columns[ctr]);
			}
		}
		return details;
	}

	public ArrayList getAllColumnDetails() throws RemoteException, Exception
	{
		return getColumnDetails(null);
	}

	/**
	 * Column settings as &lt;COLUMNS&gt;&lt;COLUMN NAME=".." DISPLAY=".." WIDTH=".." VISIBLE=".."/&gt;&lt;/COLUMNS&gt;.
	 */
	public boolean updateColumnDetails(String xmlString) throws RemoteException, Exception
	{
		NodeList colNodes = parse(xmlString).getElementsByTagName("COLUMN");
		for (int ctr = 0; ctr < colNodes.getLength(); ctr++)
		{
			Element colElem = (Element) colNodes.item(ctr);
			// An unknown NAME throws after the earlier COLUMN entries have already been applied.
			Column column = findColumn(colElem.getAttribute("NAME"));
			if (colElem.getAttribute("DISPLAY").length() > 0)
			{
				column.setDisplayName(colElem.getAttribute("DISPLAY"));
			}
			if (colElem.getAttribute("WIDTH").length() > 0)
			{
				column.setWidth(colElem.getAttribute("WIDTH"));
			}
			if (colElem.getAttribute("VISIBLE").length() > 0)
			{
				// Only "true", in any case, shows the column. Any other non-empty text hides it.
				column.setVisible(Boolean.valueOf(colElem.getAttribute("VISIBLE")).booleanValue());
			}
		}
		return true;
	}

	/**
	 * Formatting of the report as name=value pairs separated by '~' (FormatPropertiesServlet):
	 * title, theme (css file), oddRowColor, evenRowColor, borderColor.
	 */
	public void updateFormattingProperties(String properties) throws RemoteException, Exception
	{
		StringTokenizer tokens = new StringTokenizer(properties == null ? "" : properties, "~");
		while (tokens.hasMoreTokens())
		{
			String pair = tokens.nextToken();
			// Pairs without '=' are skipped, and only the first '=' splits. Example: "title=A=B"
			// sets the title "A=B". Unknown names are ignored.
			int eq = pair.indexOf('=');
			if (eq == -1)
			{
				continue;
			}
			String name = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1).trim();
			if (name.equalsIgnoreCase("title"))
			{
				genProp.setTitle(value);
			}
			else if (name.equalsIgnoreCase("theme"))
			{
				// Example: "blue" becomes "blue.css".
				genProp.setDisplayOpt(value.endsWith(".css") ? value : value + ".css");
			}
			else if (name.equalsIgnoreCase("oddRowColor"))
			{
				genProp.setOddRowColor(value);
			}
			else if (name.equalsIgnoreCase("evenRowColor"))
			{
				genProp.setEvenRowColor(value);
			}
			else if (name.equalsIgnoreCase("borderColor"))
			{
				genProp.setBorderColor(value);
			}
		}
	}

	public void setCustomSort(String customSort) throws RemoteException, Exception
	{
		this.customSort = customSort;
	}

	/** Sorts the kept rows on the column at the given place, "desc" for descending. */
	public void setSingleColSort(int val, String type) throws RemoteException, Exception
	{
		// With no kept rows, or a place outside the columns, nothing is sorted.
		if (resultRows == null || val < 0 || val >= columns.length)
		{
			return;
		}
		final String name = columns[val].getLogicalName();
		final boolean descending = "desc".equalsIgnoreCase(type);
		// A null type, or one ending in "string" (case ignored), sorts as text. Every other type
		// sorts numbers first.
		final boolean text = columns[val].getDataType() == null || columns[val].getDataType().toLowerCase().endsWith("string");
		java.util.Collections.sort(resultRows, new java.util.Comparator()
		{
			public int compare(Object first, Object second)
			{
				// A missing value compares as the text "null".
				String one = String.valueOf(((HashMap) first).get(name));
				String two = String.valueOf(((HashMap) second).get(name));
				int result = text ? one.compareTo(two) : compareValues(one, two);
				// The kept rows are sorted in place, so the next output and the group values
				// follow this order until a new run. Collections.sort is stable, so rows that
				// compare equal keep their previous order.
				return descending ? -result : result;
			}
		});
	}

	/** Numbers compare by value and come before other values; other values compare as text. */
	private static int compareValues(String one, String two)
	{
		java.math.BigDecimal first = toNumber(one);
		java.math.BigDecimal second = toNumber(two);
		if (first != null && second != null)
		{
			return first.compareTo(second);
		}
		// Example: "9" sorts before "10", and "5" before "abc". BigDecimal.compareTo ignores
		// scale, so "1.0" equals "1".
		if (first != null || second != null)
		{
			return first != null ? -1 : 1;
		}
		return one.compareTo(two);
	}

	private static java.math.BigDecimal toNumber(String value)
	{
		try
		{
			// Surrounding blanks are trimmed, and the exponent form is accepted, so " 1e3 " counts
			// as 1000.
			return new java.math.BigDecimal(value.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public void setSortedVal(String val) throws RemoteException, Exception
	{
		this.customSort = val;
	}

	public void setPageNumber(long pageNumber) throws RemoteException, Exception
	{
		this.pageNumber = pageNumber;
	}

	public void setLocalVariables(String localVarriables) throws RemoteException, Exception
	{
		this.localVariables = localVarriables;
	}

	public ArrayList getLocVarNameList() throws RemoteException, Exception
	{
		ArrayList names = new ArrayList();
		ArrayList details = getLocVarDetails();
		for (int ctr = 0; ctr < details.size(); ctr++)
		{
			String detail = (String) details.get(ctr);
			// Example: "x=5" gives "x". A text without '=' is kept whole.
			names.add(detail.indexOf('=') != -1 ? detail.substring(0, detail.indexOf('=')) : detail);
		}
		return names;
	}

	/** The local variables as name=value texts ('~' separated when set). */
	public ArrayList getLocVarDetails() throws RemoteException, Exception
	{
		ArrayList details = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(localVariables == null ? "" : localVariables, "~");
		while (tokens.hasMoreTokens())
		{
			details.add(tokens.nextToken());
		}
		return details;
	}

	public void setActualParameters(String actualParametersArray) throws RemoteException, Exception
	{
		this.actualParameters = actualParametersArray;
	}

	public void setSaveType(String type) throws RemoteException, Exception
	{
		genProp.setSaveType(type);
	}

	public void setClientIP(String clientIP) throws RemoteException, Exception
	{
		genProp.setClientIP(clientIP);
	}

	/** Drill across: the report opened from a column of this one. */
	public void updateDrillAcrossMap(String prevDsName, String newDsName) throws RemoteException, Exception
	{
		drillAcrossMap.put(prevDsName, newDsName);
	}

	/** Deletes the result data files this session wrote. */
	public void deleteXmlDataFiles(int baId, String userId, String dataSource) throws RemoteException, Exception
	{
		deleteResultFile();
	}

	private void deleteResultFile()
	{
		if (resultFile != null)
		{
			new File(resultFile).delete();
			// Setting the field to null makes a second call do nothing.
			resultFile = null;
		}
	}

	/** The values of a report schedule in the order of its ACTUALPARAMETERs (Schedule_Reports in setting/Application.xml). */
	private static final String[] SCHEDULE_PARAMS = { "userName", "fileName", "fromMailIds", "mailTo", "mailCc", "mailBcc", "mailSubject",
		"mailMessage", "sentType", "emailType" };

	/**
	 * A due report schedule (the BI timer hands its map: the values of Schedule_Reports by their names, and
	 * profileId): the owner's report runs with its saved argument values, its output is kept in the server
	 * repository (BI_REPORTS/&lt;owner&gt;), as BIContentManager writes a server file, and is mailed with EmailBI
	 * to mailTo/mailCc/mailBcc (as a page unless the schedule names another emailType). Answers the output.
	 */
	public String schedule(HashMap hashSch) throws RemoteException, BaseException
	{
		try
		{
			String owner = (String) hashSch.get("userName");
			String report = (String) hashSch.get("fileName");
			if (owner == null || report == null)
			{
				throw new BIException("The schedule names no report");
			}
			// The owner is passed as both user and folder, so the owner's own report is opened. A
			// null preferred type keeps the saved output type.
			openBI(owner, owner, report, (String) hashSch.get("profileId"), null);
			genProp.setServerFile(true);
			String output = executeBI("true");
			BaseLogger.log("3", null, null, "BIControllerEJB :schedule :[" + owner + "/" + report + "] run");
			// Without a mailTo the report still runs and its output is answered.
			String mailTo = emptyToNull((String) hashSch.get("mailTo"));
			if (mailTo != null)
			{
				// EmailBI deletes the file it mails: it mails a copy of the report's HTML in the repository
				File mailFile = File.createTempFile(genProp.getBiFileName(), ".html", new File(CommonConstants.BIHOME + File.separator + "xmldatafiles"));
				// The report's HTML must already be in
				// BI_REPORTS/&lt;owner&gt;/&lt;report&gt;.html. If it is not, the copy throws and
				// the error reaches the caller as a BaseException.
				Files.copy(Paths.get(CommonConstants.BI_REPORTS, owner, genProp.getBiFileName() + ".html"), mailFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				String emailType = emptyToNull((String) hashSch.get("emailType"));
				EmailBI emailBI = new EmailBI();
				emailBI.setReportName(mailFile.getPath());
				emailBI.setEmailType(emailType == null ? "page" : emailType);
				emailBI.setCssName(genProp.getDisplayOpt());
				emailBI.setOutputType("HTML");
				// A blank sender is passed as null. Cc, bcc, subject and message pass as they are,
				// possibly null.
				emailBI.emailBI(emptyToNull((String) hashSch.get("fromMailIds")), mailTo, (String) hashSch.get("mailCc"), (String) hashSch.get("mailBcc"),
					(String) hashSch.get("mailSubject"), (String) hashSch.get("mailMessage"));
			}
			return output;
		}
		catch (BaseException e)
		{
			// A BaseException passes through, and every other exception is wrapped, so callers see
			// a single type.
			throw e;
		}
		catch (Exception e)
		{
			throw new BaseException(e);
		}
	}

	/**
	 * A scheduled run of a report by the general scheduler: the schedule XML of BiAngSchedulerServlet
	 * (its ACTUALPARAMETERs the values of Schedule_Reports, USERINFO/PROFILEID the profile) runs as
	 * schedule(HashMap).
	 */
	public String schedule(String source) throws RemoteException, BaseException
	{
		try
		{
			Document schedule = parse(source);
			NodeList params = schedule.getElementsByTagName("ACTUALPARAMETER");
			HashMap hashSch = new HashMap();
			// Values are matched to SCHEDULE_PARAMS by position. Parameters beyond the tenth are
			// ignored, and missing ones leave their names unset.
			for (int ctr = 0; ctr < params.getLength() && ctr < SCHEDULE_PARAMS.length; ctr++)
			{
				// a value the schedule left empty is kept as "null"
				String value = params.item(ctr).getTextContent().trim();
				// Empty and "null" values stay out of the map, so schedule(HashMap) sees null for
				// them.
				if (value.length() > 0 && !value.equalsIgnoreCase("null"))
				{
					hashSch.put(SCHEDULE_PARAMS[ctr], value);
				}
			}
			// Only the first PROFILEID counts.
			NodeList profile = schedule.getElementsByTagName("PROFILEID");
			if (profile.getLength() > 0)
			{
				hashSch.put("profileId", profile.item(0).getTextContent().trim());
			}
			return schedule(hashSch);
		}
		catch (BaseException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new BaseException(e);
		}
	}

	@Remove
	public void stopSession()
	{
		// The container discards the bean after this call, so the last result file is removed
		// here.
		deleteResultFile();
		BaseLogger.log("3", null, null, "BIControllerEJB :stopSession :[" + loginCode + "]");
	}

	// Jobs that belong to other parts of the BI module (report publishing and sharing, starting and
	// stopping schedules in the BI scheduler, cross tab dimensions, applications, mail) are not served
	// by this session: each says so.

	private Exception notServed(String job)
	{
		// The exception is answered rather than thrown, so callers write "throw notServed(..)" and
		// the compiler sees they never return normally.
		return new BIException("BIControllerEJB : " + job + " is not served by the report session");
	}

	public ArrayList getSharedBI(String accessLevel, String grpRowId) throws RemoteException, Exception
	{
		throw notServed("getSharedBI");
	}

	public ArrayList getAllDeletedReports(String userid) throws RemoteException, Exception
	{
		throw notServed("getAllDeletedReports");
	}

	public void publishBIReports(String xmlDoc) throws RemoteException, Exception
	{
		throw notServed("publishBIReports");
	}

	public void publishSharedBI(String grpRowIds) throws RemoteException, Exception
	{
		throw notServed("publishSharedBI");
	}

	public void deleteDraftReports(String userid) throws RemoteException, Exception
	{
		throw notServed("deleteDraftReports");
	}

	/** Drill down to the column given: it takes the place of the column drilled from, which is hidden. */
	public void drillDown(String tableName, String columnName, String tableAlias) throws RemoteException, Exception
	{
		drill(tableName, columnName, false);
	}

	/**
	 * Drill down on a value of a column: the next level of the column's dimension (DrillParser)
	 * takes its place and the rows are kept to the value; answers "level~its label", or "" when
	 * the column has no lower level.
	 */
	public String drillDown(String tableName, String dataValue) throws RemoteException, Exception
	{
		String level = getDrillLevel(tableName, 1);
		if (level == null)
		{
			return "";
		}
		drill(tableName, level, false);
		// The filter goes on the column drilled from, which is now hidden. The rows are kept to
		// its value while the lower level is shown.
		drillFilter.put(findColumn(tableName).getLogicalName(), dataValue);
		return level + "~" + findColumn(level).getDisplayName();
	}

	/** The column dataValue takes the place of the column tableName, which is hidden. */
	public void drillReplace(String tableName, String dataValue, String tableAlias) throws RemoteException, Exception
	{
		drill(tableName, dataValue, false);
	}

	/** The column dataValue is shown next to the column tableName. */
	public void drillInsert(String tableName, String dataValue, String tableAlias) throws RemoteException, Exception
	{
		drill(tableName, dataValue, true);
	}

	/** Undoes the last drill step; answers "the column drilled from~its label", or "" with no step to undo. */
	public String drillUndo(String tableAlias) throws RemoteException, Exception
	{
		if (drillSteps.isEmpty())
		{
			return "";
		}
		Object[] step = (Object[]) drillSteps.remove(drillSteps.size() - 1);
		// The saved array shares Column objects with later states, so the shown flags are restored
		// separately.
		columns = (Column[]) step[0];
		boolean[] shown = (boolean[]) step[1];
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			columns[ctr].setVisible(shown[ctr]);
		}
		drillFilter = (LinkedHashMap) step[2];
		Column from = findColumn((String) step[3]);
		return from.getLogicalName() + "~" + from.getDisplayName();
	}

	/**
	 * Drill up to the column given: it takes the place of the column drilled from, which is hidden,
	 * and the rows are no longer kept to a value of it.
	 */
	public void drillUp(String tableName, String colName, String tableAlias) throws RemoteException, Exception
	{
		drill(tableName, colName, false);
		drillFilter.remove(findColumn(colName).getLogicalName());
	}

	/**
	 * Drill up from a column: the level above it in its dimension (DrillParser) takes its place and
	 * the rows are no longer kept to a value of that level; answers "level~its label", or "" when
	 * the column has no upper level.
	 */
	public String drillUp(String drillColumn) throws RemoteException, Exception
	{
		String level = getDrillLevel(drillColumn, -1);
		if (level == null)
		{
			return "";
		}
		drill(drillColumn, level, false);
		// This removes the filter a drill down from this level put on it.
		drillFilter.remove(level);
		return level + "~" + findColumn(level).getDisplayName();
	}

	/**
	 * One drill step from the column from to the column to (names or labels of report columns):
	 * to is shown right after from; from is hidden unless kept. The columns before the step are
	 * kept for drillUndo.
	 */
	private void drill(String from, String to, boolean keepFrom) throws Exception
	{
		Column source = findColumn(from);
		Column target = findColumn(to);
		// Drilling to the same column records no step.
		if (source == target)
		{
			return;
		}
		boolean[] shown = new boolean[columns.length];
		for (int ctr = 0; ctr < columns.length; ctr++)
		{
			shown[ctr] = columns[ctr].isVisible();
		}
		// The step is saved before anything changes, so drillUndo restores the exact prior order,
		// flags and filters.
		drillSteps.add(new Object[] { columns.clone(), shown, new LinkedHashMap(drillFilter), source.getLogicalName() });
		ArrayList list = new ArrayList(Arrays.asList(columns));
		list.remove(target);
		// The target is removed first and inserted after the source in the shortened list.
		// Example: [A, B, C] drilled from A to C gives [A, C, B].
		list.add(list.indexOf(source) + 1, target);
		columns = (Column[]) list.toArray(new Column[list.size()]);
		target.setVisible(true);
		source.setVisible(keepFrom);
		BaseLogger.log("3", null, null, "BIControllerEJB :drill :[" + source.getLogicalName() + "] to [" + target.getLogicalName() + "]");
	}

	/**
	 * The level (logical name) step levels below (1) or above (-1) the column in the dimension of
	 * the business area that holds it; null when there is none.
	 */
	private String getDrillLevel(String column, int step) throws Exception
	{
		String name = findColumn(column).getLogicalName();
		java.util.Iterator dimensions = new DrillParser(baName).getHierarchieMap().values().iterator();
		while (dimensions.hasNext())
		{
			ArrayList levels = (ArrayList) dimensions.next();
			int at = levels.indexOf(name);
			// The bounds check makes a step up from the top level, or down from the bottom level,
			// answer null. The first dimension that has the column with a level at that step wins.
			if (at != -1 && at + step >= 0 && at + step < levels.size())
			{
				return (String) levels.get(at + step);
			}
		}
		return null;
	}

	public void changeDimension(String rDim, String cDim) throws RemoteException, Exception
	{
		throw notServed("changeDimension");
	}

	public void swap() throws RemoteException, Exception
	{
		throw notServed("swap");
	}

	public boolean emailBIReport(String fileName, String userName, String dsName, String mode, String tomailId, String subject, String descriptions) throws RemoteException, Exception
	{
		throw notServed("emailBIReport");
	}

	public void startScheduler(String dsName, String fName, String cForm, String firstTime) throws RemoteException, Exception
	{
		throw notServed("startScheduler");
	}

	public void stopScheduler(String schedId, String fName) throws RemoteException, Exception
	{
		throw notServed("stopScheduler");
	}

	public void pauseScheduler(String schedId, String prevName, String fName) throws RemoteException, Exception
	{
		throw notServed("pauseScheduler");
	}

	public String getSchedules(String schType, String prevName, String ba) throws RemoteException, Exception
	{
		throw notServed("getSchedules");
	}

	public ArrayList getReportDetails(String prevDsName, String tableName, String reportName) throws RemoteException, Exception
	{
		throw notServed("getReportDetails");
	}

	public String[] getUserXslList() throws RemoteException, Exception
	{
		throw notServed("getUserXslList");
	}

	public void invokeApplication(int actionType, ArrayList fieldNameList, ArrayList agrFieldNameList) throws RemoteException, Exception
	{
		throw notServed("invokeApplication");
	}

	public ArrayList getAllApplicationsList() throws RemoteException, Exception
	{
		throw notServed("getAllApplicationsList");
	}

	public ArrayList getSelectedApplicationsList() throws RemoteException, Exception
	{
		throw notServed("getSelectedApplicationsList");
	}

	private static Document parse(File file) throws Exception
	{
		return builder().parse(file);
	}

	private static Document parse(String xml) throws Exception
	{
		// The text is turned into bytes in CommonConstants.ENCODING, so any encoding it declares
		// must match that one.
		return builder().parse(new ByteArrayInputStream(xml.getBytes(CommonConstants.ENCODING)));
	}

	private static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Any document with a DOCTYPE declaration fails to parse, so report files, column settings
		// and schedule XML cannot pull in external entities.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}

	private static Element child(Element parent, String name)
	{
		// This finds the first element of that name at any depth, not only among direct children.
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	private static String emptyToNull(String value)
	{
		// Only "" becomes null. Blank text stays as it is.
		return (value == null || value.length() == 0) ? null : value;
	}

	private static String join(java.util.Collection values, String separator)
	{
		StringBuffer joined = new StringBuffer();
		java.util.Iterator itr = values.iterator();
		while (itr.hasNext())
		{
			joined.append(joined.length() > 0 ? separator : "").append(itr.next());
		}
		return joined.toString();
	}

	private static String escape(String value)
	{
		if (value == null)
		{
			return "";
		}
		// "&" is replaced first, so the entities made by the later replacements are not escaped
		// again. Example: "<" becomes "&lt;", not "&amp;lt;". Null becomes "".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
