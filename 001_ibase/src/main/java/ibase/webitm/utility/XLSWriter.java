/*
 * Moves tabular data between the application's XML data documents and Excel workbooks using Apache
 * POI. On the write path, a field-mapping metadata XML is read through WriteFldMapping, and values
 * from Detail elements are then placed into cells of an .xls file. On the read path, the private
 * writeXML2XLS and getXMLData turn cells back into Detail-element XML and share the objName field
 * between them. The export methods turn every Detail1 element of saved XML files or an XML string
 * into one sheet row under a header row of element names, as .xls or as .xlsx with per-column
 * visibility and alignment. downLoadTemplate builds one sheet per form of an object from database
 * rows, keeping only the columns listed by each form's DWObject.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds objName between the private writeXML2XLS and getXMLData, so interleaved conversions on one
 * instance share that value.
 */
public class XLSWriter
{
	/**
	 * Object name taken from the metadata; the private writeXML2XLS sets it before calling
	 * getXMLData, which writes it into the objName attribute of every generated Detail tag.
	 */
	String objName = null;
	/**
	 * Shared helper used to parse XML strings and to read field values from Detail nodes in the
	 * write paths.
	 */
	E12GenericUtility genericUtility = new E12GenericUtility();
	/** Read XML data and meta data from xml and write into a xls file
	 * @param xmlDataFile
	 * @param xlsFile
	 * @param outputStream**/
	public String writeXML2XLS(String xlsFile, String xmlDataFile, String metaDataXML, ServletOutputStream outputStream) throws Exception
	{
		// The metadata is parsed first because it defines which sheets exist and which field
		// mappings sheets 0 and 1 use below.
		WriteFldMapping fldMap = new WriteFldMapping();
		String errStr = null;
		String xmlData = null;
		InputStream inStream = null;
		inStream= new FileInputStream(metaDataXML);
		fldMap = new WriteFldMapping();
		fldMap.readXML(inStream);
		//get the list of entity from fldMap
		ArrayList sheetList = fldMap.getSheetList();
		// Opening the FileOutputStream truncates the target file before any data is written; the
		// finished workbook is later written both here and to the servlet stream.
		OutputStream fileOutputStream = new FileOutputStream(xlsFile);
		//actual data, we are using HSSFWorkbook as we are using .xls format
		HSSFWorkbook workbook = new HSSFWorkbook();

		int noOfSheets = 0;

		noOfSheets = sheetList.size();
		//check if there are sheet available else create as mentioned in metadata xml file
		for(int index = 0; index < noOfSheets; index++)
		{
			WriteFldMapping.Sheet xlsSheet = null;
			xlsSheet = (WriteFldMapping.Sheet)sheetList.get(index);
			if(workbook.getSheet(xlsSheet.name) == null)
			{
				workbook.createSheet(xlsSheet.name);
			}
		}
		//Document object to hold the parsed xmlData
		Document dom = null;
		Document dom2 = null;
		String errString = "";
		try
		{
			// The parameter is used as XML text, not as a path; a null or blank value leaves dom
			// null, and writeHeader then needs a non-null dom.
			xmlData = xmlDataFile;
			if( xmlData != null && xmlData.trim().length()>0)
			{
				dom = genericUtility.parseString(xmlData);
			}
		}
		catch(Exception e )
		{
			throw new Exception(e);
		}
		// Metadata sheet 0 is the header sheet, filled from the first Detail1 element; sheet 1
		// must also exist, since get(1) is called unconditionally, and it receives one row per
		// Detail element of its object context.
		if ( sheetList.size() > 0 )
		{
			//write records into the sheetname sheet
			this.writeHeader(dom,workbook, (WriteFldMapping.Sheet)sheetList.get(0));
		}
		//get header details from multiple detail tags
		ArrayList labels = null;
		labels = fldMap.getHeadingLabels();

		//write records into the sheetname sheet
		this.writeDetail(dom,workbook, (WriteFldMapping.Sheet)sheetList.get(1));

		// The workbook goes to the HTTP response first and then to the file; the response stream
		// is left open for the caller.
		workbook.write(outputStream);
		workbook.write(fileOutputStream);
		fileOutputStream.close();
		fileOutputStream = null;
		// errStr is never assigned, so the method returns null on every normal path and the codes
		// returned by writeHeader and writeDetail are not examined.
		return errStr;
	}
	/**
	 * Writes single-valued header fields: each mapping's source field is read from the first
	 * Detail1 element and written to the cell named by destLocation, and its label is written to
	 * the cell at labelLocX/labelLocY. Returns VTNOSHEET if the named sheet is absent, otherwise
	 * null.
	 */
	private String writeHeader(Document dom, HSSFWorkbook workbook, 
			WriteFldMapping.Sheet sheet) throws Exception
	{
		String errStr = null;
		ArrayList mappingList = null;
		String objContext = null;
		String sheetName = null;
		String vOffset = null;
		String hOffset = null;
		String fldSrc = null;
		String destLocation = null;
		String destLabel = null;
		String locx = null;
		String locy = null;
		String labelLocX = null;
		String labelLocY = null;
		//get mapping list
		mappingList = sheet.mappingList;
		objContext = sheet.objCtx;
		sheetName = sheet.name;
		vOffset = sheet.vOffset;
		hOffset = sheet.hOffset;
		HSSFSheet xlsSheet = null;
		//get the sheet name
		xlsSheet = workbook.getSheet(sheetName);
		if( xlsSheet == null )
		{
			errStr = "VTNOSHEET";//no sheet name with a name sheetName is available
			return errStr;
		}
		// Values are gathered first, keyed by source field name, so a field mapped to several
		// destinations is stored once and written to each of them.
		HashMap dataMap = new HashMap();//(key as field name, value as corresponding data)
		//get the data from xml using fieldname
		int mappingListLen = mappingList.size();
		WriteFldMapping.MappingRec rec = null;
		String fldName = null;
		String fldValue = null;
		// Only the first Detail1 element feeds the header cells.
		NodeList nLst = dom.getElementsByTagName("Detail1");
		Node hdrNode = nLst.item(0);								
		//make useful key-value pair for writing into xls file
		for(int index = 0; index < mappingListLen; index++) {
			rec = (WriteFldMapping.MappingRec)mappingList.get(index);
			fldName = rec.fldSrc;
			fldValue = genericUtility.getColumnValueFromNode(fldName, hdrNode);
			dataMap.put(fldName, fldValue);
		}

		//write to xls sheet
		for(int index = 0; index < mappingListLen; index++) {
			rec = (WriteFldMapping.MappingRec)mappingList.get(index);
			fldName = rec.fldSrc;
			fldValue = (String)dataMap.get(fldName);
			destLocation = rec.destLocation;
			destLabel = rec.destLabel;
			locx = rec.locx;
			locy = rec.locy;
			labelLocX = rec.labelLocX;
			labelLocY = rec.labelLocY;
			//get the row and column number
			int locX = 0;
			int locY = 0;
			int lblLocX = 0;
			int lblLocY = 0;
			// destLocation has the form 'row.column' with a 1-based row: for '3.B', locy becomes
			// '3', giving row index 2, and locx becomes 'B', giving column index 1. These values
			// replace the locx/locy read from the record just above.
			locx = destLocation.substring(destLocation.indexOf('.')+1);
			locy = destLocation.substring(0,destLocation.indexOf('.'));
			//get column and row number in integer
			locX = this.getColumnIndex(locx); //locx holds the column letters
			locY = Integer.parseInt(locy) - 1;//row number starts from 1
			// The label position is given separately, as column letters in labelLocX and a 1-based
			// row number in labelLocY.
			lblLocX = this.getColumnIndex(labelLocX);
			lblLocY = Integer.parseInt(labelLocY) - 1;
			HSSFRow row = null;
			// The row is fetched before it is created, so cells already written to that row by
			// earlier mappings are kept.
			row = xlsSheet.getRow(locY);
			if( row == null )
			{
				row = xlsSheet.createRow(locY);
			}
			HSSFCell cell = null;
			cell = row.getCell(locX);
			if ( cell == null ) 
			{
				cell = row.createCell((short)locX);
			}		
			// The value is always stored as a string cell, even when it looks numeric.
			cell.setCellValue(fldValue);
			//write label for the detail of field value
			row = xlsSheet.getRow(lblLocY);

			if( row == null )
			{
				row = xlsSheet.createRow(lblLocY);
			}
			cell = row.getCell(lblLocX);
			if ( cell == null ) 
			{
				cell = row.createCell((short)lblLocX);
			}
			cell.setCellValue(destLabel);

		}
		//free memory
		dataMap.clear();
		dataMap = null;
		errStr = null;
		return null;
	}
	/**
	 * Writes the detail sheet's heading labels, each at its own column letters and 1-based row;
	 * for locx 'C' and locy '2' the label lands at column index 2, row index 1. Always returns
	 * null.
	 */
	private String writeDetailHdr(ArrayList labels, HSSFSheet osheet)
	{
		String errStr = null;
		int labelLen = 0;
		String labelStr = null;
		int locx = 0;
		int locy = 0;
		labelLen = labels.size();
		for( int index = 0 ; index < labelLen; index++)
		{
			WriteFldMapping.HearderLabel rec = null;
			rec = (WriteFldMapping.HearderLabel)labels.get(index);

			labelStr = rec.label;
			locx = getColumnIndex(rec.locx);
			locy = Integer.parseInt(rec.locy);//row number starts from 1
			locy = locy - 1;
			writeCell(labelStr, osheet, locx, locy);
		}		
		errStr = null;
		return null;//no error
	}
	/**
	 * Writes repeating detail rows: every Detail<objCtx> element becomes one sheet row, and each
	 * mapping places that element's field value in the column named by destLocation. Returns
	 * VTNOSHEET if the sheet is missing, otherwise null.
	 */
	private String writeDetail(Document dom, HSSFWorkbook workbook, 
			WriteFldMapping.Sheet sheet) throws Exception
	{
		String errStr = null;
		ArrayList mappingList = null;
		String objContext = null;
		String sheetName = null;
		String vOffset = null;
		String hOffset = null;
		String fldSrc = null;
		String destLocation = null;
		String destLabel = null;
		String locx = null;
		String locy = null;
		String labelLocX = null;
		String labelLocY = null;
		//get mapping list
		mappingList = sheet.mappingList;
		objContext = sheet.objCtx;
		sheetName = sheet.name;
		vOffset = sheet.vOffset;
		hOffset = sheet.hOffset;
		HSSFSheet xlsSheet = null;
		//get the sheet name
		xlsSheet = workbook.getSheet(sheetName);
		if( xlsSheet == null )
		{
			errStr = "VTNOSHEET";//no sheet name with a name sheetName is available
			return errStr;
		}
		// Heading labels come from this sheet's own headingLabels list and are written before any
		// data.
		this.writeDetailHdr(sheet.headingLabels, xlsSheet);
		HashMap dataMap = new HashMap();
		int mappingListLen = mappingList.size();
		WriteFldMapping.MappingRec rec = null;
		String fldName = null;
		String fldValue = null;
		// The tag name is built from the object context, so objCtx '2' selects every Detail2
		// element in document order.
		NodeList nLst = dom.getElementsByTagName("Detail" + objContext );
		Node node = null;
		//get the total no of Detail<objContext> from the node list and iterate through it
		int nodeListLen = nLst.getLength();
		for(int index = 0 ; index < nodeListLen ; index++)
		{
			node = nLst.item(index);
			for(int row = 0; row < mappingListLen; row++) {
				rec = (WriteFldMapping.MappingRec)mappingList.get(row);
				fldName = rec.fldSrc;
				fldValue = genericUtility.getColumnValueFromNode(fldName, node);
				//write data to x,y coordinate
				locx = rec.destLocation;
				int y = 0;
				//increment row no as per the increase in index of node list
				//get horizontal row offset for detail data
				y = Integer.parseInt(hOffset) + index;
				writeCell(fldValue, xlsSheet, getColumnIndex(locx), y);
			}
		}
		errStr = null;
		return null;
	}
	/**
	 * Reads an .xls file back into the application's XML save format: each metadata sheet is
	 * converted by getXMLData, and the fragments are joined inside a fixed
	 * DocumentRoot/group0/Header0 envelope.
	 */
	private String writeXML2XLS(String xlsFile, String metaDataXML) throws Exception
	{
		//variable declarations
		StringBuffer masterXmlString = null;
		InputStream inStream = null;
		inStream = new FileInputStream(metaDataXML);
		WriteFldMapping fldMap = null;
		fldMap = new WriteFldMapping();
		fldMap.readXML(inStream);
		//get the detail and it's attributes

		ArrayList detailList = new ArrayList();
		detailList = fldMap.getSheetList();
		int detLen = detailList.size();
		String xmlDataStr = new String("");
		// objName has to be set before getXMLData runs, because every Detail tag that method emits
		// embeds it.
		objName = fldMap.getObjName();
		InputStream fileToBeRead =null;
		//read xlsfile 
		File excelFile = new File(xlsFile);
		fileToBeRead = new FileInputStream(excelFile);
		HSSFWorkbook workbook = null;
		// The workbook is loaded once and reused for every sheet listed in the metadata.
		workbook = new HSSFWorkbook(fileToBeRead);
		for(int detIndex = 0; detIndex < detLen; detIndex++)
		{
			ArrayList mappingList = null;
			String objContext = null;
			String sheetName = null;
			String vOffset = null;
			String hOffset = null;
			WriteFldMapping.Sheet sheet = (WriteFldMapping.Sheet)detailList.get(detIndex);
			//get mapping list
			mappingList = sheet.mappingList;
			objContext = sheet.objCtx;
			sheetName = sheet.name;
			vOffset = sheet.vOffset;
			hOffset = sheet.hOffset;
			//update in xml string
			xmlDataStr = xmlDataStr + getXMLData(workbook, sheet);
		}
		//construct the xml file
		masterXmlString = new StringBuffer();
		// The envelope values are constants: pageContext 2, objContext 1, editFlag A, action SAVE,
		// keyValue 1, saveLevel 1, forcedSave true and taxInFocus false. Only objName and the
		// Detail fragments vary.
		masterXmlString.append("<DocumentRoot>");
		masterXmlString.append("<description>");
		masterXmlString.append("Datawindow Root");
		masterXmlString.append("</description>");
		masterXmlString.append("<group0>");
		masterXmlString.append("<description>");
		masterXmlString.append("Group0 description");
		masterXmlString.append("</description>");
		masterXmlString.append("<Header0>");
		masterXmlString.append("<objName><![CDATA[").append(objName).append("]]></objName>");
		masterXmlString.append("<pageContext><![CDATA[").append(2).append("]]></pageContext>");
		masterXmlString.append("<objContext><![CDATA[").append(1).append("]]></objContext>");
		masterXmlString.append("<editFlag><![CDATA[").append("A").append("]]></editFlag>");
		masterXmlString.append("<focusedColumn><![CDATA[").append("]]></focusedColumn>");
		masterXmlString.append("<action><![CDATA[").append("SAVE").append("]]></action>");
		masterXmlString.append("<elementName><![CDATA[").append("]]></elementName>");
		masterXmlString.append("<keyValue><![CDATA[").append(1).append("]]></keyValue>");
		masterXmlString.append("<taxKeyValue><![CDATA[").append("").append("]]></taxKeyValue>");
		masterXmlString.append("<saveLevel><![CDATA[").append(1).append("]]></saveLevel>");
		masterXmlString.append("<forcedSave><![CDATA[").append(true).append("]]></forcedSave>");
		masterXmlString.append("<taxInFocus><![CDATA[").append(false).append("]]></taxInFocus>");
		masterXmlString.append("<description>");
		masterXmlString.append("Header0 members");
		masterXmlString.append("</description>");
		masterXmlString.append(xmlDataStr);
		masterXmlString.append("\n\t\t</Header0>");
		masterXmlString.append("\n\t</group0>");
		masterXmlString.append("\n</DocumentRoot>");
		WriteFldMapping.MappingRec rec = null;
		//free memory
		inStream.close();
		inStream = null;
		return masterXmlString.toString();
	}	
	/**
	 * Converts one sheet into Detail<objCtx> XML fragments, one for each spreadsheet row from row
	 * hOffset (1-based) to the last row, or a single fragment when objCtx is 1. Each mapping reads
	 * one cell and emits it as a tag named by the lower-cased destLocation.
	 */
	private String getXMLData(HSSFWorkbook workbook, WriteFldMapping.Sheet sheet) throws Exception
	{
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
		//get mapping list
		mappingList = sheet.mappingList;
		objContext = sheet.objCtx;
		sheetName = sheet.name;
		// vOffset is parsed here, but only hOffset determines which rows are read.
		vOffset = Integer.parseInt(sheet.vOffset);
		hOffset = Integer.parseInt(sheet.hOffset);
		HSSFSheet xlsSheet = null;
		xlsSheet = workbook.getSheet(sheetName);
		HSSFRow xlsRow;
		HSSFCell xlsCell ;
		int colIndex = 0;
		// getLastRowNum is zero-based, and the inclusive loop bound below makes sure the final
		// populated row is included.
		int lastRowNo = xlsSheet.getLastRowNum();
		int objCtx = Integer.parseInt(objContext);
		// hOffset is 1-based here, unlike in writeDetail: hOffset 3 starts at row index 2. The
		// domID attribute is startRow - hOffset + 2, which gives 1 for that first row, 2 for the
		// next, and so on.
		for(int startRow =(hOffset - 1); startRow <= lastRowNo; startRow++)
		{
			int mappingLen = mappingList.size();
			StringBuffer contextBuff = new StringBuffer();
			contextBuff.append("\n\t\t<Detail" + objContext + " dbID=\"\" domID=\"" + (startRow - hOffset + 2) + "\" objName=\""+ objName + "\" objContext=\"1\">");
			contextBuff.append("<attribute pkNames=\"\" status=\"N\" updateFlag=\"A\" selected=\"N\"/>");
			contextBuff.append("<tran_id/>");
			rowStrBuff.append(contextBuff.toString());
			for(int mappingIndex = 0; mappingIndex < mappingLen; mappingIndex++)
			{
				WriteFldMapping.MappingRec rec = null;
				rec = (WriteFldMapping.MappingRec)mappingList.get(mappingIndex);
				int rowNo = 0;
				String colName = null;
				String fldDestination = null;
				// A source without a dot is a bare column and keeps rowNo 0; a source such as
				// '4.C' gives rowNo 4 and column C. rowNo is used as a zero-based index as it
				// stands, so '4.C' reads sheet row 5.
				if (rec.fldSrc.indexOf('.') == -1)
				{
					colName = rec.fldSrc;
				}
				else
				{	
					rowNo = Integer.parseInt(rec.fldSrc.substring(0, rec.fldSrc.indexOf('.')));
					colName = rec.fldSrc.substring(rec.fldSrc.indexOf('.')+1);
				}
				fldDestination = rec.destLocation;

				colIndex = getColumnIndex(colName);
				// Context 1 is a single master record, so each field is read from its own fixed
				// rowNo; other contexts read every field from the current loop row.
				xlsRow =  xlsSheet.getRow((objCtx == 1)?rowNo :startRow);
				xlsCell = xlsRow.getCell(colIndex);

				value = null;
				// getColumnIndex returns -1 for a blank column name, and an absent cell also
				// leaves value null; both cases emit an empty tag.
				if(colIndex != -1)
				{
					xlsCell = xlsRow.getCell(colIndex);

					if(xlsCell != null)
					{//get the value as per the type of cell
						// Cell types map to text as follows: blank gives an empty string, string
						// gives its text, and formula gives the formula text rather than its
						// result. Boolean and error cells give nothing. Numeric cells give a
						// dd/MM/yy date when date-formatted and Double.toString output otherwise,
						// so 42 becomes '42.0'.
						switch (xlsCell.getCellType()) 
						{
							case BLANK:
								value = xlsCell.getStringCellValue();
								break;
							case BOOLEAN:
								break;
							case ERROR:
								break;
							case FORMULA:
								value = xlsCell.getCellFormula();
								break;
							case NUMERIC://check for date
								if( HSSFDateUtil.isCellDateFormatted(xlsCell) )
								{
									value = getDateInFormat(xlsCell.getDateCellValue(), "dd/MM/yy");
								}
								else
								{
									value = Double.toString(xlsCell.getNumericCellValue());
								}
								break;
							case STRING:
								value = xlsCell.getStringCellValue();
								break;
							default :
								if( (HSSFDateUtil.isCellDateFormatted(xlsCell) ))
								{
									value = ((xlsCell.getDateCellValue()).toString());
								}
								break;
						}
					}
				}
				HSSFRichTextString vStr = null;
				// The value is trimmed and placed between tags named by the lower-cased
				// destLocation, so destLocation 'QTY' with no value yields <qty></qty>.
				tagStr = "\n\t\t\t<" + fldDestination.toLowerCase() + ">" + (((value == null)?"":value.trim())) + "</" + fldDestination.toLowerCase() +  ">";
				rowStrBuff.append(tagStr);
			}			
			rowStrBuff.append("\n\t\t</Detail" + objContext +  ">");  
			// if object context is 1 then break as it a master table ( single row ) 
			 if( objCtx == 1) break;//break the for loop after getting the data from xls file , as there is single row for 1
		}
		return rowStrBuff.toString();
	}
	/**
	 * get the column index wrt to chars
	 * ex A => 0 , B => 1,..
	 * */
	public static int getColumnIndex(String colName)
	{
		// Converts column letters to a zero-based index. A single letter maps A to 0 and Z to 25;
		// two letters use 26*(first+1)+second, so 'AA' is 26 and 'AB' is 27. Input is upper-cased
		// first, so 'b' gives 1. Null or blank input returns -1, and only one- or two-letter names
		// are converted.
		int colNo = 0;
		if ( colName==null || colName.trim().length() == 0 )
		{
			return -1;//not valid column number, hence return -1
		}
		//A-Z represents 65-90
		colName = colName.toUpperCase();
		int len = 0;
		len = colName.trim().length();
		if (len == 1 )
		{
			colNo = colName.charAt(0)-65;
		}
		if (len == 2)
		{
			int firstChar = colName.charAt(0);
			int secondChar = colName.charAt(1);
			colNo = 26*(1+(firstChar-65))+(secondChar-65);
		}
		return colNo;
	}
	public String writeToFile(String xlsFile, String metaDataXML, String fileName)
	{
		// The status comes only from exceptions that escape nfFileOpen: VTFLEWERR in that case,
		// VTFLESUCC otherwise.
		String toBeWrittenStr = null;
		String errCode = null;
		try
		{
			this.nfFileOpen(fileName, toBeWrittenStr);
		}
		catch( Exception ex )
		{
			errCode = "VTFLEWERR";//Error while writing data to file
			ex.printStackTrace();
		}
		return ( errCode == null || errCode.trim().length() == 0)?("VTFLESUCC"):errCode; //success message writing to file
	}
	/**
	 * Appends asString to the file at asFilepath. Returns null on success, VFLEIOERR if writing
	 * fails, or VEFCLERR if closing fails; a close failure replaces any earlier code.
	 */
	private String nfFileOpen(String asFilepath, String asString)
	{
		String lsErrcode = null;
		File ediFile = null;
		FileWriter ediFileWtr = null;
		String lsWrite;

		try
		{
			ediFile = new File(asFilepath);
			ediFileWtr = new FileWriter(ediFile, true); // true to append data at the end of file rather overwrite it

			int datalen = asString.length();
			if (ediFile == null)
				lsErrcode = "VBFILEOPEN";// unable to open file for writing
			lsWrite = asString;

			// The text is copied into a char array and written in a single call, encoded by the
			// FileWriter's platform-default charset.
			char writeCharArr[] = new char[lsWrite.length()];

			lsWrite.getChars(0, lsWrite.length(), writeCharArr, 0);
			ediFileWtr.write(writeCharArr);

		} // try
		catch (Exception ex)
		{
			lsErrcode = "VFLEIOERR";//error while file writing
			ex.printStackTrace();
		} // catch
		finally
		{
			try
			{
				ediFileWtr.close();
				ediFileWtr = null;
				ediFile = null;
			}
			catch (Exception e)
			{
				lsErrcode = "VEFCLERR";//Error while closing file
				e.printStackTrace();
			}
		} // finally
		return lsErrcode;
	}
	/**
	 * Writes a string into the cell at zero-based column x and row y, creating the row and cell
	 * only when they are absent so that other cells of an existing row survive.
	 */
	private void writeCell(String data, HSSFSheet xlsSheet, int x, int y)
	{
		HSSFRow row = null;
		row = xlsSheet.getRow(y);
		if( row == null )
		{
			row = xlsSheet.createRow(y);
		}
		HSSFCell cell = null;
		cell = row.getCell(x);
		if ( cell == null ) 
		{
			// The short cast keeps x within 32767, which is above the 256-column limit of the .xls
			// format.
			cell = row.createCell((short)x);
		}		
		cell.setCellValue(data);
		return ;
	}
	/**
	 * Reading data string from data xml file
	 */
	public String getDataXmlStr(String fileName) throws Exception
	{
		// Lines are joined with a single \n and no trailing newline, so a file holding lines 'a'
		// and 'b' yields "a\nb" whatever line endings it used; an empty file yields an empty
		// string.
		StringBuffer sBuff = new StringBuffer();
		FileReader fro = new FileReader(fileName);
		BufferedReader bro = new BufferedReader(fro);
		String stringFromFile = null;
		stringFromFile = bro.readLine() ;
		if( stringFromFile != null )
		{
			sBuff.append(stringFromFile);
		}
		while( stringFromFile != null )
		{
			stringFromFile = bro.readLine() ;
			if( stringFromFile != null )
			{
				sBuff.append("\n" + stringFromFile);
			}
		}
		bro.close();
		return sBuff.toString();
	}
	@SuppressWarnings("deprecation")
	private static  String getDateInFormat(java.util.Date date, String format)
	{
		// Formats date with the pattern passed in; the formatter built from the application date
		// format is replaced before it is used, so only format decides the output. Returns null if
		// anything throws, for example on a null date.
		String currDate = null;
		java.util.Date dt = null;
		SimpleDateFormat sdf = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
			dt =date;
			sdf = new SimpleDateFormat(format);
			currDate =sdf.format(dt).toString(); 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return currDate;
	}
	/**
	 * Export the data xml files to excel
	 */
	public HSSFWorkbook exportToExcel(String xmlFileName)
	{
		// Uses the non-RCP folder for the data files.
		return exportToExcel(xmlFileName,false);
	}

	/**
	 * Builds an .xls sheet named 'Sample sheet' from saved data XML files: each Detail1 element
	 * becomes a data row, and its child element names become the bold header row.
	 */
	public HSSFWorkbook exportToExcel(String xmlFileName, boolean isRCP)
	{
		List<List<String>> outerList = new ArrayList<List<String>>();
		List<String> innerList = new ArrayList<String>();
		List<String> headerRow = new ArrayList<String>();
		// xmlFileName holds several file names separated by a comma and a space; see
		// stringToArrayList.
		ArrayList<String> listOfXmlFiles =stringToArrayList(xmlFileName); 
		try
		{
			for(int ctr=0;ctr<listOfXmlFiles.size();ctr++){
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// External general and parameter entities are switched off for every parse.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc=null;
				// isRCP selects the xmldatafiles folder under JBOSSHOME; otherwise the files are
				// read from RIA_HDR_DATA_XMLFILE.
				if(isRCP)
					 doc = docBuilder.parse(new File(CommonConstants.JBOSSHOME + File.separator + "xmldatafiles" + File.separator + listOfXmlFiles.get(ctr) ));
				else
					doc = docBuilder.parse (new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + listOfXmlFiles.get(ctr) ));
				doc.getDocumentElement().normalize();
				BaseLogger.log("3",null,null,"Root element of the doc is :\" " + doc.getDocumentElement().getNodeName() + "\"");
				NodeList listOfDetail = doc.getElementsByTagName("Detail1");
				int totalDetail = listOfDetail.getLength();
				BaseLogger.log("3",null,null,"Total no of Detail : " + totalDetail);
				for(int i=0; i<totalDetail; i++)
				{
					Node firstDetailNode = listOfDetail.item(i);
					if(firstDetailNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element firstDetailElement =(Element)firstDetailNode;
						NodeList detailList = firstDetailElement.getChildNodes();
						int detailListlength=detailList.getLength();
						BaseLogger.log("3",null,null,"detailListlength == " +detailListlength);
						innerList = null;//empty the list
						innerList = new ArrayList<String>();//empty the list
						
						for (int j = 0; j < detailListlength; j ++)//ch1 to last
						{
							Node detailNodeElement = detailList.item(j);
							
							if (detailNodeElement.getNodeType() == Node.ELEMENT_NODE) 
							{
								String nodeName = detailNodeElement.getNodeName();
								// The attribute child is excluded from both the header and the
								// values.
								if (! nodeName.equals("attribute"))
								{
									//for first record, add header labels as well
									if ( ( ctr == 0 ) && (i == 0) )
									{
										 headerRow.add(nodeName);//add the node names to generate header deatils
									}
									// The value is the first descendant with this name, and only
									// its first child node's text, trimmed; an element with no
									// text gives an empty string.
									NodeList childNodeList = firstDetailElement.getElementsByTagName(nodeName);
									Element nodeValueElement=(Element)childNodeList.item(0);
									//next childnodes
									NodeList textList = nodeValueElement.getChildNodes();
									if(textList != null && textList.item(0) != null && textList.item(0).getNodeValue() != null )
									{
										innerList.add(textList.item(0).getNodeValue().trim());
									}
									else
									{
										innerList.add("");
									}
								}	
							}
						}
						outerList.add(innerList);
					}
				}
			}
		}
		catch (FileNotFoundException fnf) 
		{
			// Only a missing file makes the method return null; other parse or I/O failures are
			// logged, and the workbook is built from whatever rows were read before the failure.
			BaseLogger.log("0",null,null,"XML file is not available in the Header Data File.");
			fnf.printStackTrace();
			return null;
		}
		catch (SAXParseException err) 
		{
			BaseLogger.log("0",null,null,"** Parsing error" + ", line "+ err.getLineNumber() + ", uri " + err.getSystemId());
			BaseLogger.log("0",null,null," " + err.getMessage());
		} 
		catch (SAXException e) 
		{
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
		}
		catch (Throwable t) 
		{
			t.printStackTrace();
		}


		HSSFWorkbook workbook = null;
		HSSFSheet sheet = null;
		HSSFRow row = null;
		try
		{
			workbook = new HSSFWorkbook();
			sheet = workbook.createSheet("Sample sheet");
		}
		catch(Exception e) 
		{
			BaseLogger.log("0",null,null,"Unable to create workbook");
		}
		// Rows are keyed by their index in a LinkedHashMap, so they are written in the order they
		// were read.
		Map<String, String[]> data = new LinkedHashMap<String , String[]>();
		for(int i=0; i<outerList.size(); i++)
		{  
			ArrayList temp = (ArrayList) outerList.get(i);
			String[] tempString = (String[]) temp.toArray(new String[temp.size()]);
			data.put(i+"",tempString);
		}

		// styles for text / header
		CellStyle cellStyle = sheet.getWorkbook().createCellStyle();

		// Create fonts for the desired styles you want to apply
		HSSFFont font = sheet.getWorkbook().createFont();
		font.setFontHeightInPoints((short) 10);
		font.setBold(true);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);

		// Set all the new styles you want to apply on your cell
		cellStyle.setFont(font);
		int cellNumHeader = 0;
		row = sheet.createRow(0);
		for(int i=0; i<headerRow.size(); i++)
		{
			org.apache.poi.ss.usermodel.Cell cell = row.createCell(cellNumHeader++);
			// set font of your cell
			cell.setCellStyle(cellStyle);
			cell.setCellValue(headerRow.get(i));
		}
		//Iterate over data and write to sheet
		Set<String> keyset = data.keySet();
		// Data rows start at row 1, under the header, and every value is written as text.
		int rownum = 1;
		for (String key : keyset)
		{
			row = sheet.createRow(rownum++);
			Object [] objArr= data.get(key);
			int cellnum = 0;
			for (Object obj : objArr)
			{
				org.apache.poi.ss.usermodel.Cell cell = row.createCell(cellnum++);
				cell.setCellValue(obj.toString());
			}
		}

		// Only as many columns as there are header names are auto-sized.
		for(int i=0; i<headerRow.size(); i++)
		{
			sheet.autoSizeColumn(i);
		}
		
		return workbook;
	}
	
	
	/**
	 * Builds an .xlsx sheet from one saved data file's Detail1 elements. Header labels come from
	 * displayVlaueMap when non-blank, and per-column alignment codes come from columnAlignmentMap,
	 * defaulting to 1. When dispOnlyVisibleFlds is '1', only elements whose names are keys of
	 * visibleFieldsVlaueMap become columns. displayVlaueMap and columnAlignmentMap must be
	 * non-null.
	 */
	public XSSFWorkbook exportToExcelXlsx(String xmlFileName, boolean isRCP,HashMap<String,String> visibleFieldsVlaueMap,String dispOnlyVisibleFlds,
			HashMap<String,String> displayVlaueMap,HashMap<String,Integer> columnAlignmentMap)
	{
		List<List<String>> outerList = new ArrayList<List<String>>();
		List<String> innerList = new ArrayList<String>();
		List<String> headerRow = new ArrayList<String>();
		
		// Maps column position to alignment code; it is filled while the first Detail1 is read and
		// looked up by column number when cells are written.
		HashMap<Integer, Integer> colAlignmentMap = new HashMap<Integer, Integer>();
		Integer alignValue =1;
		
		try
		{
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc=null;
				if(isRCP)
					 doc = docBuilder.parse(new File(CommonConstants.JBOSSHOME + File.separator + "xmldatafiles" + File.separator + xmlFileName));
				else
					doc = docBuilder.parse (new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + xmlFileName ));
				
				doc.getDocumentElement().normalize();
				NodeList listOfDetail = doc.getElementsByTagName("Detail1");
				int totalDetail = listOfDetail.getLength();
				BaseLogger.log("3",null,null,"Total no of Detail : " + totalDetail);
				Node firstDetailNode=null;
				boolean visibleFlag;
				for(int i=0; i<totalDetail; i++)
				{
					 firstDetailNode = listOfDetail.item(i);
					if(firstDetailNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element firstDetailElement =(Element)firstDetailNode;
						NodeList detailList = firstDetailElement.getChildNodes();
						int detailListlength=detailList.getLength();
						BaseLogger.log("3",null,null,"detailListlength == " +detailListlength);
						innerList = null;//empty the list
						innerList = new ArrayList<String>();//empty the list
						for (int j = 0; j < detailListlength; j++)//ch1 to last
						{
							Node detailNodeElement = detailList.item(j);
							if (detailNodeElement.getNodeType() == Node.ELEMENT_NODE) 
							{
									String nodeName = detailNodeElement.getNodeName();
									BaseLogger.log("3",null,null, "nodeName929>>"+nodeName+"dispOnlyVisibleFlds>>" + dispOnlyVisibleFlds);
									if("1".equals(dispOnlyVisibleFlds)){
										BaseLogger.log("3",null,null, "if dispOnlyVisibleFlds>>");
										visibleFlag=false;
										if(visibleFieldsVlaueMap.get(nodeName)!=null){
											visibleFlag=true;
										}
										// Headers and alignments are taken only from the first
										// Detail1 (i == 0), while values are read from every
										// element.
										if(i==0&&visibleFlag){
												if (!"attribute".equalsIgnoreCase(nodeName))
												{
														alignValue = columnAlignmentMap.get(nodeName);
														alignValue = alignValue!=null?alignValue:1  ; 
														BaseLogger.log("3",null,null, "if alignValue2>>nodeName["+nodeName+"]["+(j-1)+"]aalignValue["+alignValue+"]");
														// The key is j-1, the child-node position less one.
														// When the attribute element is the first child and
														// no text nodes lie between the elements, the
														// element at j=1 becomes column 0, matching cellnum
														// in the write loop.
														colAlignmentMap.put((j-1),alignValue);
														if(displayVlaueMap.get(nodeName)!=null&&!(displayVlaueMap.get(nodeName).equalsIgnoreCase("")))
															headerRow.add(displayVlaueMap.get(nodeName));
														else	
															headerRow.add(nodeName);
												}	
										}
										
										if(visibleFlag){
												if (!"attribute".equalsIgnoreCase(nodeName))
												{
														NodeList childNodeList = firstDetailElement.getElementsByTagName(nodeName);
														Element nodeValueElement=(Element)childNodeList.item(0);
														//next childnodes
														NodeList textList = nodeValueElement.getChildNodes();
														if(textList != null && textList.item(0) != null && textList.item(0).getNodeValue() != null )
														{
																innerList.add(textList.item(0).getNodeValue().trim());
														}
														else
														{
																innerList.add("");
														}
												}	
										}
									}else
									{
										if(i==0)
										{
												if (!"attribute".equalsIgnoreCase(nodeName))
												{
														alignValue = columnAlignmentMap.get(nodeName);
														alignValue = alignValue!=null?alignValue:1  ; 
														BaseLogger.log("3",null,null, "if alignValue4>>nodeName["+nodeName+"]["+(j-1)+"]aalignValue["+alignValue+"]");
														// Uses the same j-1 keying as the visible-only
														// branch.
														colAlignmentMap.put((j-1),alignValue);
														if(displayVlaueMap.get(nodeName)!=null&&!(displayVlaueMap.get(nodeName).equalsIgnoreCase("")))
															headerRow.add(displayVlaueMap.get(nodeName));
														else	
															headerRow.add(nodeName);
												}	
										}
										
										if (!"attribute".equalsIgnoreCase(nodeName))
										{
												NodeList childNodeList = firstDetailElement.getElementsByTagName(nodeName);
												Element nodeValueElement=(Element)childNodeList.item(0);
												//next childnodes
												NodeList textList = nodeValueElement.getChildNodes();
												if(textList != null && textList.item(0) != null && textList.item(0).getNodeValue() != null )
												{
														innerList.add(textList.item(0).getNodeValue().trim());
												}
												else
												{
														innerList.add("");
												}
										}	
									}
							}
						}
						BaseLogger.log("3",null,null, "innerList961>>" + innerList+"");
						outerList.add(innerList);
					}
				}
		}
		catch (FileNotFoundException fnf) 
		{
			BaseLogger.log("0",null,null,"XML file is not available in the Header Data File.");
			fnf.printStackTrace();
			return null;
		}
		catch (SAXParseException err) 
		{
			BaseLogger.log("0",null,null,"** Parsing error" + ", line "+ err.getLineNumber() + ", uri " + err.getSystemId());
			BaseLogger.log("0",null,null," " + err.getMessage());
		} 
		catch (SAXException e) 
		{
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
		}
		catch (Throwable t) 
		{
			t.printStackTrace();
		}

		XSSFWorkbook workbook = null;
		XSSFSheet sheet = null;
		XSSFRow row = null;
		try
		{
			workbook = new XSSFWorkbook();
			sheet = workbook.createSheet("Sample sheet");
		}
		catch(Exception e) 
		{
			BaseLogger.log("0",null,null,"Unable to create workbook");
		}
		Map<String, String[]> data = new LinkedHashMap<String , String[]>();
		for(int i=0; i<outerList.size(); i++)
		{  
			ArrayList temp = (ArrayList) outerList.get(i);
			String[] tempString = (String[]) temp.toArray(new String[temp.size()]);
			data.put(i+"",tempString);
		}
		// styles for text / header
		CellStyle cellStyle = sheet.getWorkbook().createCellStyle();
		XSSFFont font = sheet.getWorkbook().createFont();
		font.setFontHeightInPoints((short) 10);
		font.setBold(true);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		cellStyle.setFont(font);
		try{
					int cellNumHeader = 0;
					row = sheet.createRow(0);
					for(int i=0; i<headerRow.size(); i++)
					{
						org.apache.poi.ss.usermodel.Cell cell = row.createCell(cellNumHeader++);
						cell.setCellStyle(cellStyle);
						cell.setCellValue(headerRow.get(i));
					}
					Set<String> keyset = data.keySet();
					//Always set the vertical alignment center
					CellStyle dataCellStyle = sheet.getWorkbook().createCellStyle();
					
					int rownum = 1;
					
					for (String key : keyset)
					{
						row = sheet.createRow(rownum++);
						String [] objArr= data.get(key);
						int cellnum = 0;
							int alignment =1;
							for (String obj : objArr)
							{
								// A missing code counts as 1. With code 1, values that parse as
								// doubles become numeric cells ('12.50' becomes 12.5) and the rest
								// become text; any other code writes text with the shared
								// vertically centred style.
								alignment =  colAlignmentMap.get(cellnum)!=null?colAlignmentMap.get(cellnum):1;
							    org.apache.poi.ss.usermodel.Cell cell = row.createCell(cellnum++);
			                     if(alignment==1){
			                    	 // numeric values are written as numbers, others as text
			                    	 try{
											double dummy = Double.parseDouble(obj.toString());
				                    	    cell.setCellValue(dummy);
			                         }catch(Exception e){
			                    	   cell.setCellValue(obj);
			                         }
								 }else{
									 dataCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
									 CellStyle cellStyle1 = dataCellStyle;
									 cell.setCellStyle(cellStyle1);
									 cell.setCellValue(obj.toString());
								 }
							}
					}
		}catch(Exception e){
			// Failures while filling cells are logged, and the partly filled workbook is still
			// returned.
			e.printStackTrace();
			BaseLogger.log("3",null,null, "Ecxeption at 1083"+e.getMessage());		
		}
		for(int i=0; i<headerRow.size(); i++)
		{
			sheet.autoSizeColumn(i);
		}
		return workbook;
	}
	
	
	
	/**
	 * Builds a workbook with one sheet per form of objName, filled with rows of each form's table
	 * selected by pkName/pkValues; the workbook argument is replaced by a new one. userInfo must
	 * be non-null, because its transaction database is read before any null check.
	 */
	public HSSFWorkbook downLoadTemplate(String objName,String userId,String objContext,String pageContext,String pkName,String pkValues,HSSFWorkbook workbook, UserInfoBean userInfo) throws Exception
	{
		BaseLogger.log("2",userInfo,null,"pkName--[" + pkName+ "]--pkValues--[" +pkValues+ "]--objName--[" +objName+ "]--userId--[" +userId+ "]--objContext--[" +objContext+ "]--pageContext--[" +pageContext+ "]");
		
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		String transDB = userInfo.getTransDB()	;
		// The connection comes from the user's transaction database and is closed in the finally
		// block whatever happens.
		conn = connDriver.getConnectDB(transDB);
		E12GenericUtility genericUtility = new E12GenericUtility();
		
		workbook=new HSSFWorkbook();
		// The form titles, ordered by form number, decide how many sheets are built and what they
		// are named.
		ArrayList<String> totalFormsAl=getFormDetails(conn, objName);
		
		
		String defaultPathForMetadataXML = "";
		DWObject dw = null;
		String profileIdRes = "";
		String fileName = "";
		if(userInfo != null) {
			profileIdRes = userInfo.getProfileIdRes();
		}
		BaseLogger.log("3",userInfo,null,"Inside exportToExcel profileIdRes - [" + profileIdRes + "]");
		String editor = "WebEditor";
		BaseLogger.log("3",userInfo,null,"Inside exportToExcel editor - [" + editor + "]");
		BaseLogger.log("3",userInfo,null,"Inside exportToExcel pageContext - [" + pageContext + "]");
		profileIdRes = this.checkNull(profileIdRes);
		BaseLogger.log("3",userInfo,null,"profileIdRes - [" + profileIdRes + "]");
		try
		{
			int i=0;
			DWFactory dws=new DWFactory(userInfo);
				for(i=0;i<totalFormsAl.size();i++) { 
					// Form numbers are 1-based, so list position 0 becomes form '1'.
					String formNo = i+1 + "";
					dw = dws.getDataWindow(objName, "2", formNo);
					
					HashMap<String, String> propEditorInfoMap=new HashMap<String, String>();
					
					if(userInfo != null){
						propEditorInfoMap.put("PROFILE_ID_RES", (userInfo.getProfileIdRes()));
						propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
						propEditorInfoMap.put("EDITOR", editor);
						propEditorInfoMap.put("USER_ID", userInfo.getLoginCode());							
					}
					
					// The metadata path is resolved per form from the user's profile, enterprise,
					// editor and login. The DWObject built from it supplies the table to read and
					// the set of columns that go into the sheet.
					defaultPathForMetadataXML = genericUtility.getMetaDataFilePath(objName,formNo, pageContext, "", propEditorInfoMap,userInfo.getTransDB()); 
					dw = new DWObject(defaultPathForMetadataXML, userInfo);
					dw.getColumnsList();
					String tableName =  dw.getTableToBeUpdated();
					Hashtable updateColMap = dw.getNonEditableLogPhyColNames();
					BaseLogger.log("3",userInfo,null,"tableName----" + tableName);
					ArrayList<String> updatableColList=new ArrayList<String>();
					// Keys are trimmed here and compared later against lower-cased database column
					// names.
					for (Object keyObject:updateColMap.keySet()){
						updatableColList.add(keyObject.toString().trim());
					}
					getAllColumnDtl(conn,tableName,pkName,pkValues,totalFormsAl.get(i),workbook, genericUtility,updatableColList);//creates a sheet for every form of the object
				}
				BaseLogger.log("3",userInfo,null,"Success....................");
			}
		
		catch(Exception e)
		{
			// A failure in any form stops the loop; sheets already built stay in the returned
			// workbook.
			e.printStackTrace();
		}
		finally
		{
			ConnDriver.close(null, null, conn);
		}
		return workbook;
	}
	
	/**********
	 * Returns the titles of the forms of the object, ordered by form number.
	 * @param conn
	 * @param objName
	 */
	private ArrayList<String>getFormDetails(Connection conn,String objName)
	{
		// Returns the form titles for the window 'w_' + objName, ordered numerically by FORM_NO so
		// that '10' follows '9'. On any error, the titles collected so far are returned, possibly
		// none.
		ArrayList<String> fromDtlArrayList = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String sql = "SELECT TITLE FROM OBJ_FORMS WHERE WIN_NAME = ? ORDER BY TO_NUMBER(FORM_NO)";
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,"w_"+objName);
			rs = pstmt.executeQuery();
			
			while(rs.next())
				fromDtlArrayList.add(rs.getString(1));
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception in getFormCount "+ e.getMessage());
		}
		BaseLogger.log("2",null,null,"fromDtlArrayList - [" + fromDtlArrayList + "]");
		return fromDtlArrayList;
	}

	/*******
	 * This Method is used to create sheets for every form,and get the details from database and display it in excel. 
	 * @param conn
	 * @param tableName
	 */
	private void getAllColumnDtl(Connection conn,String tableName,String pkName,String pkValues,String title,HSSFWorkbook workbook,E12GenericUtility genericUtility,ArrayList<String> updatableColList)
	{

		// The sheet is created before any query, so a form whose queries fail still gets a sheet
		// with at most a header row.
		HSSFSheet sheet=workbook.createSheet(title);
		int rowNo = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// This first query is used only for its metadata: the column names for the header and
			// for checking key names.
			String sql = " SELECT * FROM " + tableName;
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			BaseLogger.log("3",null,null,"Non editable field list :::[" + updatableColList + "]");
			
			Row row = sheet.createRow(rowNo++);
			
			// create header list for excel
			int counter = 0;
			List<String> tableColumns = new ArrayList<String>();
			for (int i = 1; i <= colCount; i++)
			{
				String colName = rsmd.getColumnName(i);
				colName = colName.toUpperCase();
				tableColumns.add(colName);
				// A column enters the header only if its lower-cased name is in updatableColList;
				// the data loop applies the same test in the same column order, so header and
				// values line up.
				if(updatableColList.contains(colName.toLowerCase()))
				{
						Cell cell = row.createCell(counter);
						cell.setCellValue(colName);
						counter++;
				}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// Without both a non-blank key name and key values, only the header row is written.
			if(checkNull(pkName).length()>0 && checkNull(pkValues).length()>0)
			{
				PreparedStatement pStatment = null;
				ResultSet rSet = null;
				List<String> pkParams = new ArrayList<String>();
				BaseLogger.log("3",null,null,"pkName--------------"+pkName);
				// Every colon-separated key name must be a column of the table; otherwise the
				// exception ends this method with just the header written.
				for(String keyCol : pkName.split(":")){
					if(!tableColumns.contains(keyCol.trim().toUpperCase())){
						throw new Exception("Key column [" + keyCol + "] is not a column of table " + tableName);
					}
				}
				String sqlQuery = " SELECT * FROM " + tableName + " WHERE "; 
				
				// Multi-column keys: pkName 'K1:K2' with pkValues 'a:b:,c:d:,' loses its final
				// ':,' to give 'a:b:,c:d', becomes 'a:b:c:d' and splits into [a,b,c,d]. Values are
				// taken with stride 2, so K1 gets a and c and K2 gets b and d, giving 'K1 IN (
				// ?,?) AND K2 IN ( ?,?) '. Each column is matched on its own, so any combination
				// of listed values qualifies.
				if(pkName.contains(":")){
					pkValues = pkValues.substring(0,pkValues.lastIndexOf(":,"));
					
					pkValues = pkValues.replaceAll(":,", ":");
					String[] pkNameArr = pkName.split(":");
					String[] pkValuesArr = pkValues.split(":");
				
					String wherePart="";
					String pkValues1="";
					for(int i=0;i< pkNameArr.length;i++){
						pkValues1="";
						for(int j=i;j<pkValuesArr.length;j+=pkNameArr.length){
							pkValues1=pkValues1+"?,";
							pkParams.add(pkValuesArr[j]);
						}
						wherePart=wherePart+pkNameArr[i]+" IN ( "+pkValues1.substring(0, pkValues1.length()-1)+") AND ";
					}
					wherePart=wherePart.substring(0,wherePart.length()-4);
					sqlQuery=sqlQuery.concat(wherePart);
					BaseLogger.log("3",null,null,"sqlQuery---------------------"+sqlQuery);

				}else{
				// Single-column keys: pkValues 'A1:,B2:,' has its final ':,' cut to give 'A1:,B2',
				// splits into A1 and B2, and yields 'pkName IN ( ?,?)'. pkValues must contain the
				// ':,' separator.
				pkValues = pkValues.substring(0,pkValues.lastIndexOf(":,"));
				String pkPlaceholders = "";
				for(String pkValue : pkValues.split(":,", -1)){
					pkPlaceholders = pkPlaceholders + "?,";
					pkParams.add(pkValue);
				}
				pkPlaceholders = pkPlaceholders.substring(0, pkPlaceholders.length()-1);
				
				sqlQuery = " SELECT * FROM " + tableName + " WHERE " + pkName + 	" IN ( " + pkPlaceholders + ") " ; 
				}
				pStatment = conn.prepareStatement(sqlQuery);
				// bind the key values in the order of their placeholders
				for(int p = 0; p < pkParams.size(); p++){
					pStatment.setString(p + 1, pkParams.get(p));
				}
				rSet = pStatment.executeQuery();
				ResultSetMetaData rsmdata = rSet.getMetaData();
				// get no of column and their name.
				int  colCount1 = rsmdata.getColumnCount();
				BaseLogger.log("3",null,null,"no of column : " +colCount1);

				//collect the data from result set and add
				while(rSet.next())
				{
					// Each matched record becomes one row below the header; counter restarts at 0
					// so the included columns fill from column 0.
					row = sheet.createRow(rowNo++);
					counter=0;
					for(int i = 1; i <= colCount1; i++)
					{
						String colName = rsmdata.getColumnName(i);
						String values = rSet.getString(i);
						String dataTypes = rsmdata.getColumnTypeName(i).toUpperCase() ;
						
						
						// Date-like columns are reformatted by type name, from the database
						// pattern to the application's display pattern; other types keep their
						// getString text, and null or 'null' values skip reformatting.
						if (checkNull(values).length()>0 && checkNull(dataTypes).length()>0)
						{
							if ("DATE".equalsIgnoreCase(dataTypes))
							{
								java.sql.Date currDate = rSet.getDate(i);
								values=currDate!=null?genericUtility.getValidDateString(currDate.toString(), genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat()):null;
							}
							else if("DATETIME".equalsIgnoreCase(dataTypes))
							{
								java.sql.Timestamp currDate = rSet.getTimestamp(i);
								values=currDate!=null?genericUtility.getValidDateTimeString(currDate,genericUtility.getApplDateFormat()):null;
							}
							else if ("TIMESTAMP".equalsIgnoreCase(dataTypes))
							{
								java.sql.Timestamp currDate = rSet.getTimestamp(i);
								if(currDate!=null)
								{
									  values=currDate!=null?genericUtility.getValidDateTimeString(currDate.toString(), genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat()):null;
								}
							}else if ("TIME".equalsIgnoreCase(dataTypes))
							{
								java.sql.Timestamp currDate = rSet.getTimestamp(i);
								if(currDate!=null)
								{
									values=currDate!=null?genericUtility.getValidDateTimeString(currDate, genericUtility.getDisplayTimeFormat()):null;
								}
							}
						}
						if(updatableColList.contains(colName.toLowerCase()))
						{
							Cell cell = row.createCell(counter);
							cell.setCellValue(values);
							counter++;
						}
					}
				}
				rSet.close();
				rSet = null;
				pStatment.close();
				pStatment = null;
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// On the success path these were already closed and set to null, so this closing
				// matters only when the first query fails partway.
				if(pstmt != null )
				{
					pstmt.close();
					pstmt = null;
				}
				if(rs != null )
				{
					rs.close();
					rs = null;
				}
			}catch(Exception e)
			{
				BaseLogger.log("0",null,null,"Exception :" +"allColumnInfo " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private String checkNull(String input)
    {
        // Null and the text 'null' in any letter case become ""; anything else is returned
        // trimmed.
        if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
        return input.trim();
    }
	
	 
	 
	 private static ArrayList<String> stringToArrayList(String input){
		 BaseLogger.log("3",null,null,"stringToArrayList "+input);
			// Splits only on a comma followed by one space: 'a.xml, b.xml' gives two names, while
			// 'a.xml,b.xml' stays one. Items are not trimmed.
			String[] elements = input.split(", ");
			BaseLogger.log("3",null,null,"stringToArrayList elements "+input.substring( 1, input.length() - 1 ).split(", "));
			 ArrayList<String> result = new ArrayList<String>(elements.length);
			for(String item: elements){
				result.add(String.valueOf(item));
			}
			return result;
		 }
		 
	 public HSSFWorkbook exportToExcelFile(String xmlString)
		{
			// Follows the same layout as exportToExcel, but the data comes from an XML string
			// parsed by genericUtility and header names come from the first Detail1. Any exception
			// is logged, and the workbook is still built from the rows read so far.
			List<List<String>> outerList = new ArrayList<List<String>>();
			List<String> innerList = new ArrayList<String>();
			List<String> headerRow = new ArrayList<String>();
			try
			{
					E12GenericUtility genericUtility= new E12GenericUtility();
					Document doc = genericUtility.parseString(xmlString);
					doc.getDocumentElement().normalize();
					BaseLogger.log("3",null,null,"Root element of the doc is :\" " + doc.getDocumentElement().getNodeName() + "\"");
					NodeList listOfDetail = doc.getElementsByTagName("Detail1");
					int totalDetail = listOfDetail.getLength();
					BaseLogger.log("3",null,null,"Total no of Detail : " + totalDetail);
					for(int i=0; i<totalDetail; i++)
					{
						Node firstDetailNode = listOfDetail.item(i);
						if(firstDetailNode.getNodeType() == Node.ELEMENT_NODE)
						{
							Element firstDetailElement =(Element)firstDetailNode;
							NodeList detailList = firstDetailElement.getChildNodes();
							int detailListlength=detailList.getLength();
							BaseLogger.log("3",null,null,"detailListlength == " +detailListlength);
							innerList = null;//empty the list
							innerList = new ArrayList<String>();//empty the list
							
							for (int j = 0; j < detailListlength; j ++)//ch1 to last
							{
								Node detailNodeElement = detailList.item(j);
								
								if (detailNodeElement.getNodeType() == Node.ELEMENT_NODE) 
								{
									String nodeName = detailNodeElement.getNodeName();
									if (! nodeName.equals("attribute"))
									{
										//for first record, add header labels as well
										if ( i == 0 )
										{
											 headerRow.add(nodeName);//add the node names to generate header deatils
										}
										// The value is the first descendant with this name, and
										// only its first child node's trimmed text; an element
										// with no text gives an empty string.
										NodeList childNodeList = firstDetailElement.getElementsByTagName(nodeName);
										Element nodeValueElement=(Element)childNodeList.item(0);
										//next childnodes
										NodeList textList = nodeValueElement.getChildNodes();
										if(textList != null && textList.item(0) != null && textList.item(0).getNodeValue() != null )
										{
											innerList.add(textList.item(0).getNodeValue().trim());
										}
										else
										{
											innerList.add("");
										}
									}	
								}
							}
							outerList.add(innerList);
						}
					}
				
			}
			catch (Exception t) 
			{
				BaseLogger.log("3",null,null,"Exception in exportToExcelFile::"+t.getMessage());
				t.printStackTrace();
			}


			HSSFWorkbook workbook = null;
			HSSFSheet sheet = null;
			HSSFRow row = null;
			try
			{
				workbook = new HSSFWorkbook();
				sheet = workbook.createSheet("Sample sheet");
			}
			catch(Exception e) 
			{
				BaseLogger.log("0",null,null,"Unable to create workbook");
			}
			Map<String, String[]> data = new LinkedHashMap<String , String[]>();
			for(int i=0; i<outerList.size(); i++)
			{  
				ArrayList temp = (ArrayList) outerList.get(i);
				String[] tempString = (String[]) temp.toArray(new String[temp.size()]);
				data.put(i+"",tempString);
			}

			// styles for text / header
			CellStyle cellStyle = sheet.getWorkbook().createCellStyle();

			// Create fonts for the desired styles you want to apply
			HSSFFont font = sheet.getWorkbook().createFont();
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);
			cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);

			// Set all the new styles you want to apply on your cell
			cellStyle.setFont(font);
			int cellNumHeader = 0;
			// Header row 0 uses the bold style; each Detail1 then becomes a text row starting at
			// row 1.
			row = sheet.createRow(0);
			for(int i=0; i<headerRow.size(); i++)
			{
				org.apache.poi.ss.usermodel.Cell cell = row.createCell(cellNumHeader++);
				// set font of your cell
				cell.setCellStyle(cellStyle);
				cell.setCellValue(headerRow.get(i));
			}
			//Iterate over data and write to sheet
			Set<String> keyset = data.keySet();
			int rownum = 1;
			for (String key : keyset)
			{
				row = sheet.createRow(rownum++);
				Object [] objArr= data.get(key);
				int cellnum = 0;
				for (Object obj : objArr)
				{
					org.apache.poi.ss.usermodel.Cell cell = row.createCell(cellnum++);
					cell.setCellValue(obj.toString());
				}
			}

			for(int i=0; i<headerRow.size(); i++)
			{
				sheet.autoSizeColumn(i);
			}

			return workbook;
		}
}
