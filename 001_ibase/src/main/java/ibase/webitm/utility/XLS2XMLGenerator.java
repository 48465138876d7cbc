package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Converts an upload spreadsheet (.xls or .xlsx) into the transaction XML of the batch loader.
 * Layout of the workbook (as XLSWriter.downLoadTemplate writes it): one sheet per form of the
 * object in form order, the first row of a sheet holds the column names, every further row one
 * record. Sheet 1 gives the Detail1 of one transaction per row; the rows of sheet n (n > 1) become
 * Detailn elements of the transaction whose Detail1 row has the same values in the columns both
 * sheets have (the last transaction when the sheets share no column). The object name is read from
 * a first row "objName | &lt;name&gt;" of the first sheet, when present.
 * Each returned array element is one transaction: &lt;Detail1 dbID=".." ...&gt;..&lt;/Detail1&gt;&lt;Detail2 ..&gt;..
 */
public class XLS2XMLGenerator
{
	private String loginCode = null;
	private String fileName = null;
	private String objName = null;
	private FormulaEvaluator evaluator = null;

	public XLS2XMLGenerator()
	{
	}

	/**
	 * @param loginCode the user uploading the file
	 * @param fileName the spreadsheet (path, or name in the dump folder)
	 * @param objName the object name used when the workbook does not name one (may be null)
	 */
	public XLS2XMLGenerator(String loginCode, String fileName, String objName)
	{
		this.loginCode = loginCode;
		this.fileName = fileName;
		this.objName = objName;
	}

	public String[] generateXML() throws ITMException
	{
		return convert(this.fileName);
	}

	public String[] generateXML(String fileName) throws ITMException
	{
		this.fileName = fileName;
		return convert(fileName);
	}

	public String getObjName()
	{
		return this.objName;
	}

	/**
	 * Same value as getObjName.
	 */
	public String getJxlObjName()
	{
		return this.objName;
	}

	private File resolveFile(String name)
	{
		File file = new File(name);
		// Lookup order: the name as given, then DUMP_DIR, then UPLOAD_LOC/dump, only for a
		// relative name not found. If none exists the original path is kept, so opening it reports
		// the missing file.
		if (!file.exists() && !file.isAbsolute())
		{
			File dumpFile = null;
			if (CommonConstants.DUMP_DIR != null && CommonConstants.DUMP_DIR.length() > 0)
			{
				dumpFile = new File(CommonConstants.DUMP_DIR, name);
			}
			if (dumpFile == null || !dumpFile.exists())
			{
				dumpFile = new File(new File(CommonConstants.UPLOAD_LOC, "dump"), name);
			}
			if (dumpFile.exists())
			{
				file = dumpFile;
			}
		}
		return file;
	}

	private String[] convert(String name) throws ITMException
	{
		InputStream in = null;
		Workbook workbook = null;
		try
		{
			if (name == null || name.trim().length() == 0)
			{
				throw new Exception("No spreadsheet file given");
			}
			File file = resolveFile(name.trim());
			BaseLogger.log("3", null, null, "XLS2XMLGenerator loginCode [" + loginCode + "] converting [" + file.getAbsolutePath() + "]");
			in = new FileInputStream(file);
			workbook = WorkbookFactory.create(in);
			DataFormatter formatter = new DataFormatter();
			// Formula cells are evaluated through this in cellText, so it must be set before any
			// cell is read.
			evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormat());

			// transactions in sheet-1 row order: master row values and the XML of all its forms
			List<Map<String, String>> masterRows = new ArrayList<Map<String, String>>();
			List<StringBuffer> transactions = new ArrayList<StringBuffer>();
			List<int[]> domCounters = new ArrayList<int[]>();
			int sheetCount = workbook.getNumberOfSheets();
			for (int sheetIdx = 0; sheetIdx < sheetCount; sheetIdx++)
			{
				Sheet sheet = workbook.getSheetAt(sheetIdx);
				int formNo = sheetIdx + 1;
				// A sheet may start below row 0; getFirstRowNum gives its first existing row.
				int rowIdx = sheet.getFirstRowNum();
				int lastRow = sheet.getLastRowNum();
				if (sheetIdx == 0)
				{
					Row first = sheet.getRow(rowIdx);
					String label = first == null ? "" : cellText(first.getCell(0), formatter, dateFormat);
					// The objName label row is looked for only on the first sheet and is consumed
					// before the header row.
					if ("objName".equalsIgnoreCase(label) || "OBJ_NAME".equalsIgnoreCase(label))
					{
						String sheetObjName = cellText(first.getCell(1), formatter, dateFormat);
						if (sheetObjName.length() > 0)
						{
							this.objName = sheetObjName;
						}
						rowIdx++;
					}
				}
				// header row: the column names
				List<String> columns = new ArrayList<String>();
				Row header = null;
				// The header is the first existing row; missing rows are skipped. The loop leaves
				// rowIdx on the first data row.
				for (; rowIdx <= lastRow && header == null; rowIdx++)
				{
					header = sheet.getRow(rowIdx);
				}
				if (header == null)
				{
					// A sheet without rows is skipped, but formNo still follows the sheet
					// position, so later sheets keep their Detail number.
					continue;
				}
				// getLastCellNum is one past the last cell index (-1 for an empty row), so all
				// header cells are read.
				for (int c = 0; c < header.getLastCellNum(); c++)
				{
					columns.add(cellText(header.getCell(c), formatter, dateFormat).toLowerCase());
				}
				for (; rowIdx <= lastRow; rowIdx++)
				{
					Row row = sheet.getRow(rowIdx);
					Map<String, String> values = new LinkedHashMap<String, String>();
					boolean isEmpty = true;
					for (int c = 0; c < columns.size(); c++)
					{
						String col = columns.get(c);
						// Columns with a blank header are ignored; a repeated header keeps the
						// value of its last column.
						if (col.length() == 0)
						{
							continue;
						}
						String value = row == null ? "" : cellText(row.getCell(c), formatter, dateFormat);
						if (value.length() > 0)
						{
							isEmpty = false;
						}
						values.put(col, value);
					}
					// A row whose cells are all blank creates no transaction and no detail.
					if (isEmpty)
					{
						continue;
					}
					int tranIdx;
					if (formNo == 1)
					{
						masterRows.add(values);
						transactions.add(new StringBuffer());
						// Indexed by form number (1..sheetCount), so index 0 is unused.
						domCounters.add(new int[sheetCount + 1]);
						tranIdx = transactions.size() - 1;
					}
					else
					{
						// Rows of later sheets attach to an existing transaction and never create
						// one.
						tranIdx = findMaster(masterRows, values);
						if (tranIdx < 0)
						{
							BaseLogger.log("2", null, null, "XLS2XMLGenerator: row " + (rowIdx + 1) + " of sheet [" + sheet.getSheetName() + "] has no matching row in the first sheet, skipped");
							continue;
						}
					}
					// domID counts per form within each transaction from 1.
					int domId = ++domCounters.get(tranIdx)[formNo];
					StringBuffer xml = transactions.get(tranIdx);
					// The Detail1 dbID is the transaction's 1-based position in sheet 1; other
					// forms get "".
					xml.append("<Detail").append(formNo).append(" dbID=\"").append(formNo == 1 ? String.valueOf(tranIdx + 1) : "")
						.append("\" domID=\"").append(domId).append("\" objName=\"").append(objName == null ? "" : objName)
						.append("\" objContext=\"").append(formNo).append("\">");
					xml.append("<attribute pkNames=\"\" status=\"N\" updateFlag=\"A\" selected=\"N\"/>");
					for (Map.Entry<String, String> entry : values.entrySet())
					{
						xml.append("<").append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
							.append("]]></").append(entry.getKey()).append(">");
					}
					xml.append("</Detail").append(formNo).append(">");
				}
			}
			String[] result = new String[transactions.size()];
			for (int i = 0; i < result.length; i++)
			{
				result[i] = transactions.get(i).toString();
			}
			BaseLogger.log("3", null, null, "XLS2XMLGenerator objName [" + objName + "] transactions [" + result.length + "]");
			return result;
		}
		catch (ITMException e)
		{
			// Rethrown as it is, so it is not wrapped a second time below.
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "XLS2XMLGenerator : " + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				// The workbook is closed before the stream it was read from.
				if (workbook != null)
				{
					workbook.close();
				}
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "XLS2XMLGenerator close : " + e.getMessage());
			}
		}
	}

	/** Index of the first transaction whose master row agrees on every column it shares with values; -1 if none. */
	private int findMaster(List<Map<String, String>> masterRows, Map<String, String> values)
	{
		if (masterRows.isEmpty())
		{
			return -1;
		}
		// Shared columns are judged against the first master row only, since every row of sheet 1
		// has the same columns.
		boolean hasCommon = false;
		for (String col : values.keySet())
		{
			if (masterRows.get(0).containsKey(col))
			{
				hasCommon = true;
				break;
			}
		}
		if (!hasCommon)
		{
			// With no shared column the row goes to the last transaction read so far.
			return masterRows.size() - 1;
		}
		for (int i = 0; i < masterRows.size(); i++)
		{
			Map<String, String> master = masterRows.get(i);
			boolean isMatch = true;
			for (Map.Entry<String, String> entry : values.entrySet())
			{
				// Columns the master lacks are ignored; blank values are compared too, so "" only
				// matches "". The first match wins, so duplicate keys go to the earliest
				// transaction.
				if (master.containsKey(entry.getKey()) && !master.get(entry.getKey()).equals(entry.getValue()))
				{
					isMatch = false;
					break;
				}
			}
			if (isMatch)
			{
				return i;
			}
		}
		return -1;
	}

	private String cellText(Cell cell, DataFormatter formatter, SimpleDateFormat dateFormat)
	{
		if (cell == null)
		{
			return "";
		}
		// For a formula cell the cached result type decides how it is read.
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		if (type == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell))
		{
			// Date-formatted numbers are written in the application date format, not as Excel
			// shows them.
			return dateFormat.format(cell.getDateCellValue());
		}
		if (type == CellType.STRING)
		{
			return cell.getRichStringCellValue().getString().trim();
		}
		// Numbers and other types come out as Excel would display them, with formulas evaluated.
		return formatter.formatCellValue(cell, evaluator).trim();
	}

	private String getDateFormat()
	{
		try
		{
			String format = new E12GenericUtility().getApplDateFormat();
			if (format != null && format.length() > 0)
			{
				return format;
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("2", null, null, "XLS2XMLGenerator application date format not available : " + e.getMessage());
		}
		// Used when the application format is blank or cannot be read.
		return "dd/MM/yyyy";
	}
}
