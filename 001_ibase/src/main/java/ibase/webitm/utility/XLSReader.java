/*
 * Turns an .xls workbook into one XML document and writes it to a file, guided by a mapping file.
 * writeToFile calls getXML, which reads the mapping through Excel2XMLMapping, loads the workbook
 * with Apache POI and asks getXMLData for one block of Detail elements per mapped sheet. getXML
 * then wraps the blocks in a fixed DocumentRoot/Header0 envelope, and nfFileOpen writes the text.
 * The object name from the mapping is kept in a field because getXMLData puts it on every Detail
 * element, so getXML must set it before the sheet loop. Failures become short result codes rather
 * than exceptions.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLSReader {
	String objName = null;

	public XLSReader() {
	}

	private String getXML(String xlsFile, String metaDataXML) throws Exception {
		StringBuffer masterXmlString = null;
		InputStream inStream = null;
		inStream = new FileInputStream(metaDataXML);

		Excel2XMLMapping fldMap = null;
		fldMap = new Excel2XMLMapping();
		fldMap.readXML(inStream);
		ArrayList detailList = new ArrayList();
		detailList = fldMap.getSheetList();
		int detLen = detailList.size();
		String xmlDataStr = new String("");

		objName = fldMap.getObjName();
		InputStream fileToBeRead = null;

		File excelFile = new File(xlsFile);
		fileToBeRead = new FileInputStream(excelFile);

		HSSFWorkbook workbook = null;
		// The whole workbook is read into memory here, so the file stream can be closed straight
		// away.
		workbook = new HSSFWorkbook(fileToBeRead);
		fileToBeRead.close();
		for (int detIndex = 0; detIndex < detLen; detIndex++) {

			ArrayList mappingList = null;
			String objContext = null;
			String sheetName = null;
			String vOffset = null;
			String hOffset = null;

			Excel2XMLMapping.Sheet sheet = (Excel2XMLMapping.Sheet) detailList.get(detIndex);
			mappingList = sheet.mappingList;
			objContext = sheet.objCtx;
			sheetName = sheet.name;
			vOffset = sheet.vOffset;
			hOffset = sheet.hOffset;

			xmlDataStr = xmlDataStr + getXMLData(workbook, sheet);
		}

		masterXmlString = new StringBuffer();

		masterXmlString.append("<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\"?>");

		masterXmlString.append("<DocumentRoot>");
		masterXmlString.append("<description>").append("Datawindow Root").append("</description>");
		masterXmlString.append("<group0>");
		masterXmlString.append("<description>").append("Group0 description").append("</description>");
		masterXmlString.append("<Header0>");
		// Only objName and the detail blocks vary between documents; every other header value is
		// fixed text.
		masterXmlString.append("<objName><![CDATA[").append(objName).append("]]></objName>");
		masterXmlString.append("<pageContext><![CDATA[").append("2").append("]]></pageContext>");
		masterXmlString.append("<objContext><![CDATA[").append("1").append("]]></objContext>");
		masterXmlString.append("<editFlag><![CDATA[").append("A").append("]]></editFlag>");
		masterXmlString.append("<focusedColumn><![CDATA[").append("").append("]]></focusedColumn>");
		masterXmlString.append("<action><![CDATA[").append("SAVE").append("]]></action>");
		masterXmlString.append("<elementName><![CDATA[").append("").append("]]></elementName>");
		masterXmlString.append("<keyValue><![CDATA[").append("1").append("]]></keyValue>");
		masterXmlString.append("<taxKeyValue><![CDATA[").append("").append("]]></taxKeyValue>");
		masterXmlString.append("<saveLevel><![CDATA[").append("1").append("]]></saveLevel>");
		masterXmlString.append("<forcedSave><![CDATA[").append(true).append("]]></forcedSave>");
		masterXmlString.append("<taxInFocus><![CDATA[").append(false).append("]]></taxInFocus>");
		masterXmlString.append("<description>").append("Header0 members").append("</description>");
		masterXmlString.append(xmlDataStr);
		masterXmlString.append("\n\t\t</Header0>");
		masterXmlString.append("\n\t</group0>");
		masterXmlString.append("\n</DocumentRoot>");

		Excel2XMLMapping.MappingRec rec = null;

		inStream.close();
		inStream = null;
		return masterXmlString.toString();
	}

	private String getXMLData(HSSFWorkbook workbook, Excel2XMLMapping.Sheet sheet) throws Exception {
		ArrayList mappingList = null;
		String objContext = null;
		String sheetName = null;
		int vOffset = 0;
		int hOffset = 0;
		String tagStr = null;
		String fldName = null;
		String value = null;
		String xmlDataStr = null;
		StringBuffer rowStrBuff = new StringBuffer();
		int colCount = 0;
		int rowCount = 0;

		String cellValueStr = null;

		mappingList = sheet.mappingList;
		objContext = sheet.objCtx;
		sheetName = sheet.name;
		int mappingLen = mappingList != null ? mappingList.size() : 0;
		if (mappingLen == 0) // no mappings: emit an empty detail element
		{
			StringBuffer contextBuff = new StringBuffer();
			contextBuff.append("\n\t\t<Detail" + objContext + ">");

			contextBuff.append("\n\t\t</Detail" + objContext + ">");
			return contextBuff.toString();
		}
		// Both offsets must be integer text: a missing or non-numeric value throws
		// NumberFormatException, which propagates out to writeToFile. hOffset is the 1-based
		// number of the first data row.
		vOffset = Integer.parseInt(sheet.vOffset);
		hOffset = Integer.parseInt(sheet.hOffset);
		HSSFSheet xlsSheet = null;
		xlsSheet = workbook.getSheet(sheetName);
		int colIndex = 0;
		int lastRowNo = xlsSheet.getLastRowNum();
		int objCtx = Integer.parseInt(objContext);
		// Rows run from index hOffset-1 through the last row index POI reports. For example,
		// hOffset 3 reads indexes 2, 3, ... and gives them domID 1, 2, ..., since domID = startRow
		// - hOffset + 2.
		for (int startRow = hOffset - 1; startRow <= lastRowNo; startRow++) {
			StringBuffer contextBuff = new StringBuffer();

			contextBuff.append("\n\t\t<Detail" + objContext + " dbID=\"\" domID=\"" + (startRow - hOffset + 2)
					+ "\" objName=\"" + objName + "\" objContext=\"" + 1 + "\">");
			contextBuff.append("<attribute pkNames=\"\" status=\"N\" updateFlag=\"A\" selected=\"N\"/>");
			contextBuff.append("<tran_id/>");

			if ((mappingList != null) || (mappingLen > 0)) {
				// rowStrBuff gathers every row's block, so the method returns all rows of the
				// sheet in one string.
				rowStrBuff.append(contextBuff.toString());

				for (int mappingIndex = 0; mappingIndex < mappingLen; mappingIndex++) {
					Excel2XMLMapping.MappingRec rec = null;
					rec = (Excel2XMLMapping.MappingRec) mappingList.get(mappingIndex);
					int rowNo = 0;
					String colName = null;
					String fldDestination = null;

					// A source of the form "row.column", such as "5.C", gives rowNo 4 and column
					// C. A plain column such as "C" leaves rowNo at 0, the sheet's first row.
					// rowNo is used only for object context 1.
					if (rec.fldSrc.indexOf('.') == -1)
						colName = rec.fldSrc;
					else {
						rowNo = Integer.parseInt(rec.fldSrc.substring(0, rec.fldSrc.indexOf('.'))) - 1;
						colName = rec.fldSrc.substring(rec.fldSrc.indexOf('.') + 1);
					}
					fldDestination = rec.fldDest;
					// getColumnIndex turns the letters into a 0-based index, or -1 when the name
					// is empty; -1 leaves value null, so the tag is written empty.
					colIndex = getColumnIndex(colName);

					HSSFRow row = null;
					HSSFCell cell = null;

					// object context 1 reads the row given in the source field, others the current row
					row = xlsSheet.getRow(objCtx == 1 ? rowNo : startRow);
					value = null;
					if (colIndex != -1) {
						// A row missing from the sheet (left empty) makes getRow return null; its
						// cells have no value.
						cell = row == null ? null : row.getCell(colIndex);
						if (cell != null) {
							switch (cell.getCellType()) {
							case NUMERIC:
								if (HSSFDateUtil.isCellDateFormatted(cell)) {
									// Date-formatted numbers become day/month/two-digit-year text.
									// Other numbers come out through Double.toString, so 42
									// becomes "42.0".
									value = getDateInFormat(cell.getDateCellValue(), "dd/MM/yy");
								} else {
									value = Double.toString(cell.getNumericCellValue());
								}
								break;
							case STRING:
								value = cell.getStringCellValue();
								break;
							case FORMULA:
								// A formula cell yields its formula text, not the computed result.
								value = cell.getCellFormula();
								break;
							case BLANK:
								value = cell.getStringCellValue();
								BaseLogger.log("3", null, null, "Blank   : " + cell.getStringCellValue());
								break;

							// Boolean and error cells are only logged, so their tags are written
							// empty.
							case BOOLEAN:
								BaseLogger.log("3", null, null, "Boolean : " + cell.getBooleanCellValue());
								break;

							case ERROR:
								BaseLogger.log("3", null, null, "Error   : " + cell.getErrorCellValue());
								break;

							default:
								if (HSSFDateUtil.isCellDateFormatted(cell)) {
									value = cell.getDateCellValue().toString();
								}
								break;
							}
						}
					}

					// The destination name is lowercased to form the tag. The value is escaped so
					// that &, < and > in cell text do not break the element.
					tagStr = "\n\t\t\t<" + fldDestination.toLowerCase() + ">" + (value == null ? "" : escapeXmlText(value)) + "</"
							+ fldDestination.toLowerCase() + ">";
					rowStrBuff.append(tagStr);
				}
			}

			rowStrBuff.append("\n\t\t</Detail" + objContext + ">");
			if (objCtx == 1)
				break; // for 1 object context only single row is needed
		}
		return rowStrBuff.toString();
	}

	/**
	 * Maps column letters to a 0-based index, ignoring case. "A" gives 0 and "Z" gives 25. Two
	 * letters give 26*(first+1)+second, so "AA" gives 26*1+0 = 26 and "BC" gives 26*2+2 = 54.
	 */
	public int getColumnIndex(String colName) {
		int colNo = 0;

		if ((colName == null) || (colName.trim().length() == 0)) {
			return -1;
		} else {
			colName = colName.toUpperCase();
			int len = 0;
			len = colName.trim().length();
			if (len == 1)
				colNo = colName.charAt(0) - 65;
			if (len == 2) {
				int firstChar = colName.charAt(0);
				int secondChar = colName.charAt(1);
				colNo = 26 * (1 + (firstChar - 65)) + (secondChar - 65);
			}

			return colNo;
		}
	}

	/**
	 * The write is attempted even after a build error, with a null string. The result is
	 * "VTXLSRERR" only if building failed and writing then reported nothing; any write error gives
	 * "VTFLEWERR".
	 */
	public String writeToFile(String xlsFile, String metaDataXML, String fileName) {
		String toBeWrittenStr = null;
		String errCode = null;
		try {
			toBeWrittenStr = getXML(xlsFile, metaDataXML);

		} catch (Exception ex) {
			errCode = "VTXLSRERR";
			ex.printStackTrace();
		}

		try {

			if (nfFileOpen(fileName, toBeWrittenStr) != null) {
				errCode = "VTFLEWERR";
			}
		} catch (Exception ex) {
			errCode = "VTFLEWERR";
			ex.printStackTrace();
		}
		return errCode == null || errCode.trim().length() == 0 ? "VTFLESUCC" : errCode;
	}

	/**
	 * Writes the whole string in one call and returns an error code, or null on success.
	 */
	private String nfFileOpen(String asFilepath, String asString) {
		String lsErrcode = null;
		File ediFile = null;
		FileWriter ediFileWtr = null;

		try {
			ediFile = new File(asFilepath);

			// Opening the FileWriter creates or truncates the file before anything is written. It
			// uses the platform's default charset.
			ediFileWtr = new FileWriter(ediFile);
			asString.length();

			if (ediFile == null) {
				lsErrcode = "VBFILEOPEN";
			}
			{
				String lsWrite = asString;
				char[] writeCharArr = new char[lsWrite.length()];
				lsWrite.getChars(0, lsWrite.length(), writeCharArr, 0);
				ediFileWtr.write(writeCharArr);
			}
		} catch (Exception e) {
			// Any failure while opening or writing, including a null string, gives "VFLEIOERR". A
			// failure on close in the finally block replaces it with "VEFCLERR".
			lsErrcode = "VFLEIOERR";
			e.printStackTrace();
		} finally {
			try {
				ediFileWtr.close();
				ediFileWtr = null;
				ediFile = null;
			} catch (Exception e) {
				lsErrcode = "VEFCLERR";
				e.printStackTrace();
			}
		}
		return lsErrcode;
	}

	/**
	 * Only &, < and > are replaced and quotes stay as they are, which suffices because the result
	 * is used only as element text.
	 */
	private static String escapeXmlText(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * The result uses only the format argument. On any exception the stack trace is printed and
	 * null is returned, which getXMLData then writes as an empty tag.
	 */
	private static String getDateInFormat(Date date, String format) {
		String currDate = null;
		Date dt = null;
		SimpleDateFormat sdf = null;
		E12GenericUtility genericUtility = null;
		try {
			genericUtility = new E12GenericUtility();
			sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
			dt = date;
			sdf = new SimpleDateFormat(format);
			currDate = sdf.format(dt).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currDate;
	}

}
