/*
 * Converts an uploaded .xls or .xlsx workbook into one CSV file per schema table, guided by an XML
 * schema named by the caller. The public excelToCSV checks that the schema path lies inside the
 * xml folder, reads the schema, turns it into JSON, reads the HR_Master COLUMNS entries and
 * data_lake_path, opens the workbook and hands it to transpose. transpose finds each entry's sheet
 * by TABLE_NAME and, when TRASPOSE is "Y", rebuilds that sheet with rows and columns swapped,
 * using CellModel snapshots. The private excelToCSV then matches the sheet's header row to the
 * schema's COLUMN names or SOURCE_COLUMN aliases and writes dataLakePath/sheetName/fileName.csv.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ExcelToCSV{
  
		/**
		 * Returns a status message rather than throwing when the schema is missing, blank or has
		 * no data_lake_path. Any exception is logged with its stack trace and rethrown. For
		 * example, extractTempl "emp" resolves to JBOSSHOME/resource/common/xml/emp.xml.
		 */
		public String excelToCSV(File uploadedFile,UserInfoBean userInfo,String extractTempl) throws Exception{
			String responseString = "";
			E12GenericUtility e12GenericUtility 	= new E12GenericUtility();
			try {
				// The template name is joined straight into the path, so the containment check
				// below decides whether the resolved file may be read.
				String xmlPath 	=	E12GenericUtility.checkNull(CommonConstants.JBOSSHOME + File.separator + "resource"+ File.separator + "common" + File.separator + "xml" +File.separator + extractTempl + ".xml");
				
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() schema xmlPath:[" + xmlPath + "] uploadedFile [" + uploadedFile.getName() + "]");

				File schemaFile = new File(xmlPath);
				File schemaDir = new File(CommonConstants.JBOSSHOME + File.separator + "resource"+ File.separator + "common" + File.separator + "xml");

				// A name with ".." segments that resolves outside the xml folder fails
				// isInsideFolder and gets the same "not exists" message as a missing file.
				if (schemaFile.exists() && isInsideFolder(schemaDir, schemaFile)) {
					String xmlData = E12GenericUtility.checkNull(e12GenericUtility.readFile(xmlPath));
					if(xmlData!=null) {
						// The schema's root element must be HR_Master; otherwise getJSONObject
						// throws JSONException, which the catch below logs and rethrows.
						JSONObject json = XML.toJSONObject(xmlData);
						JSONObject hrmaster = json.getJSONObject("HR_Master");
						
						JSONArray jsonColumns 	= new JSONArray();
						// org.json turns a single COLUMNS element into a JSONObject and repeated
						// ones into a JSONArray, so both shapes are normalised to an array. With
						// no COLUMNS at all, get throws JSONException.
						if(hrmaster.get("COLUMNS") instanceof JSONArray) {
							jsonColumns = hrmaster.getJSONArray("COLUMNS");
						}
						else if(hrmaster.get("COLUMNS") instanceof JSONObject) {
							jsonColumns.put(hrmaster.get("COLUMNS"));
						}
						String dataLakePath 	= "";
						if(hrmaster.has("data_lake_path")) {
							dataLakePath = E12GenericUtility.checkNull(hrmaster.getString("data_lake_path"));
							BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() dataLakePath:[" + dataLakePath + "]");
						}
						// An empty data_lake_path ends the call here, before the uploaded file is
						// opened.
						if("".equals(dataLakePath)) {
							responseString =   "DataLakePath is not defined in schema xml file " + xmlPath;
						}
						else {
							FileInputStream fis = new FileInputStream(uploadedFile);
							Workbook wB = null;
							try {
							// The extension alone picks the parser, case-insensitively: XSSF for
							// xlsx, HSSF for xls.
							String ext =  FilenameUtils.getExtension(uploadedFile + "");
							if (ext.equalsIgnoreCase("xlsx")) {
								wB = new XSSFWorkbook(fis);
							}
							else if (ext.equalsIgnoreCase("xls")) {
								wB = new HSSFWorkbook(fis);
							}
							
							transpose(wB,true,jsonColumns,dataLakePath,userInfo,FilenameUtils.getBaseName(uploadedFile + ""));
							}
							finally {
								if (wB != null) {
									wB.close();
								}
								fis.close();
							}
							// Set only after transpose returns. Tables skipped for lack of a
							// matching sheet do not change this message.
							responseString =   "CSV file successfully created on path " + dataLakePath;
						}
					}
					else {
						responseString =   "Schema file is blank on path " + xmlPath;
					}
				}
				else {
					responseString =   "Schema file is not exists on path " + xmlPath;
				}
			}
			catch (Exception ioe) {
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() Exception : [" + E12GenericUtility.getStackTrace(ioe) + "]");
				throw ioe; 
			}
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() responseString : [" + responseString + "]");
			return responseString;
		}
		/**
		 * Canonical paths resolve ".." and symbolic links before comparing. Appending the
		 * separator stops a sibling folder from matching: with base /a/xml, the file /a/xml2/x.xml
		 * fails the prefix "/a/xml/".
		 */
		private static boolean isInsideFolder(File baseDir, File file) throws IOException {
			String base = baseDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		}
		@SuppressWarnings({ "deprecation", "unused" })
		private static void transpose(Workbook workbook, boolean replaceOriginalSheet,JSONArray jsonColumns,String dataLakePath,UserInfoBean userInfo,String fileName) throws Exception {
			try {
				String sheetName = null;
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose()");
				for(int j=0 ; j < jsonColumns.length() ; j++) {
					int startRow = 0, endRow = 0,startColumn=0,endColumn=0;
					String transpose = null;
					String tableName = null;
					JSONObject object = jsonColumns.getJSONObject(j);
					
					if(object.has("TABLE_NAME")) {
						tableName = object.getString("TABLE_NAME");
						BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() schema tableName : [" + tableName + "]");
					}
					Sheet sheet = workbook.getSheet(tableName);
					if(sheet == null) {
						BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() sheet not found against the schema table [" + tableName + "] in uploaded Excel file");
					}
					else {
					
						if(object.has("TRASPOSE")) {
							transpose = object.getString("TRASPOSE");
							BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() transpose : [" + transpose + "]");
						}
						// Any value other than exactly "Y", including no TRASPOSE key, exports the
						// sheet as it is, with all four limits left at 0.
						if("Y".equals(transpose)) {
							if(object.has("START_ROW")) {
								startRow = object.getInt("START_ROW");
								BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() startRow : [" + startRow + "]");
							}
							if(object.has("END_ROW")) {
								endRow = object.getInt("END_ROW");
								BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() endRow : [" + endRow + "]");
							}
							if(object.has("START_COLUMN")) {
								startColumn = object.getInt("START_COLUMN");
								BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() startColumn : [" + startColumn + "]");
							}
							if(object.has("END_COLUMN")) {
								endColumn = object.getInt("END_COLUMN");
								BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() endColumn : [" + endColumn + "]");
							}
							// Cells are copied into CellModel objects because the source sheet is
							// removed before the new one is built. A workbook cannot hold two
							// sheets with the same name.
							List<CellModel> allCells = new ArrayList<>();
							Row row;
							Cell cell;
							for (int rowNum=startRow ;rowNum <= endRow; rowNum++) {
								row = sheet.getRow(rowNum);
								if (row != null) {
									for (int columnNum = startColumn ;columnNum < endColumn; columnNum++) {
										cell = row.getCell(columnNum);
										// A cell missing within an existing row gives a CellModel
										// with no position, which the loop below skips. Rows that
										// do not exist add nothing.
										allCells.add(new CellModel(cell));
									}
								}
							}
							sheetName = sheet.getSheetName();
							BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() sheetName : [" + sheetName + "]");
							int pos = workbook.getSheetIndex(sheet);
							// The rebuilt sheet is created after the removal, so it is added at
							// the end of the workbook and the sheet order changes.
							workbook.removeSheetAt(pos);
	
							// the original sheet is replaced by a new one holding the cells with rows and columns swapped
							Sheet tSheet = workbook.createSheet(sheetName);
							for (CellModel cm : allCells) {
								if (cm.isBlank()) {
									continue;
								}
								// Row and column indices swap. A cell at row 2, column 5 lands at
								// row 5, column 2, so the transposed sheet's columns start at the
								// original startRow.
								int tRow = cm.getColNum();
								int tColumn = cm.getRowNum();
								row = tSheet.getRow(tRow);
								if (row == null)
									row = tSheet.createRow(tRow);
								cell = row.createCell(tColumn);
		
								cm.insertInto(cell,userInfo);
							}
							
							BaseLogger.log("3", userInfo, null,"ExcelToCSV.transpose() sheet transpose successfully.");
							// The original limits are passed on so the CSV step can offset its
							// column lookups by startRow.
							excelToCSV(tSheet,dataLakePath,userInfo,object,fileName,startRow,endRow,startColumn,endColumn);
						}
						else {
							excelToCSV(sheet,dataLakePath,userInfo,object,fileName,startRow,endRow,startColumn,endColumn);
						}
					}
				}
	
			}
			catch (Exception e) {
				throw e;
			}
		}
	
		/**
		 * The header line is the schema's COLUMN NAME values, in schema order and original case.
		 * Each sheet row after the header row then becomes one CSV line with exactly one field per
		 * schema column.
		 */
		private static void excelToCSV(Sheet sheet,String dataLakePath,UserInfoBean userInfo,JSONObject object,String fileName,int startRow,int endRow,int startColumn,int endColumn) throws IOException, JSONException{
			StringBuffer data = new StringBuffer();
			
			JSONArray jsonColumn = object.getJSONArray("COLUMN");
			ArrayList<String> setjsonColumn = new ArrayList<String>(jsonColumn.length());
			LinkedHashMap<String, String> sourceColumnMap = new LinkedHashMap<String, String>();
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() schema Column length:[" + jsonColumn.length() +"]");
			for(int i=0 ; i < jsonColumn.length();i++) {
				JSONObject jsonobject = jsonColumn.getJSONObject(i);
				String columnName = jsonobject.getString("NAME");
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() columnName:[" + columnName.toUpperCase() +"]");
				setjsonColumn.add(columnName.toUpperCase());
				if(jsonobject.has("SOURCE_COLUMN")) {
					if(jsonobject.getString("SOURCE_COLUMN").length() > 0) {
						// Both alias and name are upper-cased, so header matching ignores case.
						// For example, NAME "emp_code" with SOURCE_COLUMN "Employee Code" maps
						// "EMPLOYEE CODE" to "EMP_CODE".
						sourceColumnMap.put(jsonobject.getString("SOURCE_COLUMN").toUpperCase(),columnName.toUpperCase());
						BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() SOURCE_COLUMN:[" + jsonobject.getString("SOURCE_COLUMN").toUpperCase() +"]");
					}
				}
				// Header names are written without CSV quoting, unlike string cell values.
				data.append(columnName + ",");
			}
			// Removes the comma that follows the last header name.
			if ( data.length() > 0 ) {
				data.deleteCharAt(data.length() - 1);
			}
			data.append('\n');
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() schema columnMap:[" + setjsonColumn.toString() +"]");
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() schema sourceColumnMap:[" + sourceColumnMap.toString() +"]");
			
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() schema columnMap size :[" + setjsonColumn.size() +"]");
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() schema sourceColumnMap size :[" + sourceColumnMap.size() +"]");
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() sheetName:[" + sheet.getSheetName() +"]");
			BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() heading data:[" + data +"]");
			
			try {
				int cellIndex=0,maxNumOfCells=0;
				Row rowData			= null;
				Cell cellData 		= null;
				String tempCellData = null;
				LinkedHashMap<Integer, Integer> columnIndexMap = new LinkedHashMap<Integer, Integer>();
				
				Iterator<Row> rowIteratordata = sheet.iterator();
				// The sheet iterator visits only rows that exist, so the header is the first
				// existing row, not necessarily row 0.
				if (rowIteratordata.hasNext()) {
					rowData = rowIteratordata.next();
					Iterator<Cell> cellDataIterator = rowData.cellIterator();
					int index = 0;
	    			while (cellDataIterator.hasNext()) {
	    				cellData = cellDataIterator.next();
	    				// Header cells are compared by their string form, upper-cased.
	    				tempCellData = E12GenericUtility.checkNull(cellData + "").toUpperCase();
	    				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() heading column name:[" + tempCellData +"]");
						// An exact schema name is checked before an alias. The map key is the
						// schema position and the value is the sheet column minus startRow. With
						// startRow 1, "EMP_CODE" at column 3 and schema position 0, the entry is 0
						// to 2, and 2 + 1 reads column 3 later. If a name appears twice in the
						// header, the later cell's column replaces the earlier one.
						if(setjsonColumn.contains(tempCellData)) {
	    					columnIndexMap.put(setjsonColumn.indexOf(tempCellData),cellData.getColumnIndex() - startRow);
	    				}
	    				else if(sourceColumnMap.containsKey(tempCellData)) {
	    					String columnName = sourceColumnMap.get(tempCellData);
	    					columnIndexMap.put(setjsonColumn.indexOf(columnName),cellData.getColumnIndex() - startRow);
	    				}
	    				index++;
	    			}
	    			// This count of header cells is used only in the log below.
	    			maxNumOfCells = index;
				}
	    		BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() maxNumOfCells :[" + maxNumOfCells +"]");
	    		BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() columnIndexMap :[" + columnIndexMap +"]");
	    		BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() columnIndexMap size :[" + columnIndexMap.size() +"]");
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() startColumn : [" + startColumn + "]");
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() startRow : [" + startRow + "]");
				
	    		// Schema columns with no matching header, and cells that are missing, both give
	    		// empty fields, so every line keeps the schema's column count.
	    		while (rowIteratordata.hasNext()) {
					Row row = rowIteratordata.next();
					
					for(int j=0 ; j < setjsonColumn.size() ; j++) {
						if(columnIndexMap.containsKey(j)) {
							cellIndex = columnIndexMap.get(j);
							// columns of a transposed sheet start at the original start row
							cellIndex = (cellIndex + startRow);
							if (row.getCell(cellIndex) == null) {
								data.append(",");
								BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() "+cellIndex+" index cell is blank");
							}else {
								Cell cell = row.getCell(cellIndex);
								appendCSVData(data, cell);
							}
						}
						else {
							BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() "+j+" index not present in map");
							data.append(",");
						}
					}
					
					// Each field ends with a comma, so the last one is removed before the line
					// break.
					if ( data.length() > 0 ) {
						data.deleteCharAt(data.length() - 1);
					}
					data.append('\n');
				}
				
				// Removes the final newline. When the sheet has no data rows, this removes the
				// header's newline instead.
				if ( data.length() > 0 ) {
					data.deleteCharAt(data.length() - 1);
				}
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() data:["+ data +"]");
				// Output goes into a folder named after the sheet. With dataLakePath /lake, sheet
				// EMP and file name upload, the result is /lake/EMP/upload.csv. mkdirs also
				// creates any missing parent folders.
				dataLakePath += File.separator + sheet.getSheetName();
				File datalakepath = new File(dataLakePath);
				if(!datalakepath.exists()) {
					datalakepath.mkdirs();
				}
				String outputFilePath = dataLakePath + File.separator + fileName + ".csv";
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() CSV File Path :["+ outputFilePath +"]");
				File outputFile = new File(outputFilePath);
				// FileOutputStream replaces an existing file with the same name.
				FileOutputStream fos = new FileOutputStream(outputFile);
				// getBytes with no argument encodes in the platform's default charset.
				fos.write(data.toString().getBytes());
				fos.close();
				datalakepath = null;
				outputFile = null;
				BaseLogger.log("3", userInfo, null,"ExcelToCSV.excelToCSV() CSV file created successfully on path : ["+ outputFilePath +"]");
			}
			catch(Exception ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
		 
		/**
		 * Appends one field followed by a comma and returns the same buffer. Date-formatted
		 * numbers are written as dd-MM-yyyy. Other numbers use Double's text form, so 5 becomes
		 * "5.0". Formulas use their cached result. Only string values go through csvValue quoting.
		 */
		private static StringBuffer appendCSVData(StringBuffer data,Cell cell) {
			BaseLogger.log("3", null, null,"ExcelToCSV.appendCSVData() cell :["+ cell.toString() +"]");
			BaseLogger.log("3", null, null,"ExcelToCSV.appendCSVData() cell.getCellType() :["+ cell.getCellType() +"]");
		    switch (cell.getCellType()) {
		        case NUMERIC:
		            if (DateUtil.isCellDateFormatted(cell)) {
		                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		                data.append(dateFormat.format(cell.getDateCellValue()) + ",");
		            }
		            else {
		            	data.append(cell.getNumericCellValue() + ",");
		            }
		            break;
		        case STRING:
		        	data.append(csvValue(cell.getStringCellValue()) + ",");
		            break;
		        case FORMULA:
		            switch (cell.getCachedFormulaResultType()) {
		                case NUMERIC:
		                    if (DateUtil.isCellDateFormatted(cell)) {
		                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		                        data.append(dateFormat.format(cell.getDateCellValue()) + ",");
		                    }
		                    else {
		                    	data.append(cell.getNumericCellValue() + ",");
		                    }
		                    break;
		                case STRING:
		                	data.append(csvValue(cell.getStringCellValue()) + ",");
		                    break;
		                case BOOLEAN:
		                	data.append(cell.getBooleanCellValue() + ",");
		                    break;
		                default:
		                    break;
		            }
		            break;
		        case BLANK:
		        	data.append("" + ",");
		            break;
		        case BOOLEAN:
		        	data.append(cell.getBooleanCellValue() + ",");
		            break;
		        case ERROR:
		        	// An error cell is written as its numeric error code.
		        	data.append(cell.getErrorCellValue() + ",");
		            break;
		        default:
		        	data.append(cell + ",");
		            break;
		    }
		    BaseLogger.log("3", null, null,"ExcelToCSV.appendCSVData() data :["+ data.toString() +"]");
		    return data;
		}
		/**
		 * Quotes a value only if it holds a comma, quote, CR or LF, and doubles any inner quotes.
		 * For example, He said "hi", ok becomes "He said ""hi"", ok".
		 */
		private static String csvValue(String value) {
			if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
				return "\"" + value.replace("\"", "\"\"") + "\"";
			}
			return value;
		}
		/**
		 * A detached copy of one cell's position, style, type, value and formula, so the data
		 * outlives the removal of its sheet. The style object is reused as is, and the rebuilt
		 * sheet lives in the same workbook.
		 */
		static class CellModel {
	        /**
	         * The value -1 marks a model built from a null cell.
	         */
	        private int rowNum = -1;
	        private int colNum = -1;
	        private CellStyle cellStyle;
	        private CellType cellType;
	        private Object cellValue;
	        private String cellFormula;
	    	/**
	    	 * A null cell leaves every field at its default. A string keeps its RichTextString, so
	    	 * formatting runs are copied too. A formula stores its text and its cached result.
	    	 */
	    	public CellModel(Cell cell) {
	    		if (cell != null) {
	                this.rowNum = cell.getRowIndex();
	                this.colNum = cell.getColumnIndex();
	                this.cellStyle = cell.getCellStyle();
	                this.cellType = cell.getCellType();
	                BaseLogger.log("3", null, null,"ExcelToCSV.CellModel() getColumnIndex : ["+ cell.getColumnIndex() +"]");
	                BaseLogger.log("3", null, null,"ExcelToCSV.CellModel() getRowIndex : ["+ cell.getRowIndex() +"]");
	                BaseLogger.log("3", null, null,"ExcelToCSV.CellModel() getCellStyle : ["+ cell.getCellStyle() +"]");
	                BaseLogger.log("3", null, null,"ExcelToCSV.CellModel() getCellType : ["+ cell.getCellType() +"]");
	                switch (cellType) {
	                case NUMERIC:
	                    cellValue = cell.getNumericCellValue();
	                    break;
	                case STRING:
	                    cellValue = cell.getRichStringCellValue();
	                    break;
	                case FORMULA:
	                	// The formula text is copied unchanged into the new position.
	                	cellFormula = cell.getCellFormula();
	                	BaseLogger.log("3", null, null,"ExcelToCSV.CellModel() cellFormula : ["+ cellFormula +"]");
	                    switch (cell.getCachedFormulaResultType()) {
	                        case NUMERIC:
	                        	cellValue = cell.getNumericCellValue();
	                            break;
	                        case STRING:
	                        	cellValue = cell.getStringCellValue();
	                            break;
	                        case BOOLEAN:
	                        	cellValue = cell.getBooleanCellValue();
	                            break;
	                        default:
	                            break;
	                    }
	                    break;
	                case BOOLEAN:
	                    cellValue = cell.getBooleanCellValue();
	                    break;
	                case ERROR:
	                    cellValue = cell.getErrorCellValue();
	                    break;
	                default:
	                    break;
	                }
	            }
		    }
			/**
			 * Sets the style first, then the value. For a formula, setCellFormula makes the target
			 * a FORMULA cell, and this model's cellType is reassigned from it. Then the cached
			 * result stored by the constructor is written back with setCellValue.
			 */
			public void insertInto(Cell cell,UserInfoBean userInfo) {
	            if (isBlank()) {
	                return;
	            }
	            cell.setCellStyle(cellStyle);
	            BaseLogger.log("3", userInfo, null,"ExcelToCSV.CellModel.insertInto() this.cellType:["+this.cellType+"]");
	            BaseLogger.log("3", userInfo, null,"ExcelToCSV.CellModel.insertInto() this.cellValue:["+this.cellValue+"]");
	            if(this.cellType == CellType.FORMULA) {
	            	BaseLogger.log("3", userInfo, null,"ExcelToCSV.CellModel.insertInto() this.cellFormula:["+this.cellFormula+"] cell.getCellType() ["+cell.getCellType()+"]");
	            	cell.setCellFormula(this.cellFormula);
	            	this.cellType = cell.getCellType();
	            }
	            switch (this.cellType) {
	                case NUMERIC:
	                	if(cellValue!=null) {
	                		// Each cast matches what the constructor stored: Double for numbers,
	                		// RichTextString for strings, Boolean for booleans and Byte for error
	                		// codes.
	                		cell.setCellValue((Double) cellValue);
	                	}
	                    break;
	                case STRING:
	                	if(cellValue!=null) {
	                		cell.setCellValue((RichTextString) cellValue);
	                	}
	                    break;
	                case FORMULA:
	                	BaseLogger.log("3", userInfo, null,"ExcelToCSV.CellModel.insertInto() cell.getCellFormula():["+cell.getCellFormula()+"]");
	                	if (cellValue instanceof Double) {
	                		cell.setCellValue((Double) cellValue);
	                	}
	                	else if (cellValue instanceof String) {
	                		cell.setCellValue((String) cellValue);
	                	}
	                	else if (cellValue instanceof Boolean) {
	                		cell.setCellValue((Boolean) cellValue);
	                	}
	                    break;
	                case BOOLEAN:
	                	if(cellValue!=null) {
	                		cell.setCellValue((Boolean) cellValue);
	                	}
	                    break;
	                case ERROR:
	                	if(cellValue!=null) {
	                		cell.setCellErrorValue((Byte) cellValue);
	                	}
	                    break;
	                default:
	                    break;
	            }
	        }
			/**
			 * A cell that exists but is BLANK still has its indices, so it does not count as blank
			 * here and is copied into the rebuilt sheet.
			 */
			public boolean isBlank() {
	            // a model built from a missing cell has no type and no position
	            if ((cellType == null || cellType == CellType.BLANK) && rowNum == -1 && colNum == -1) {
	                return true;
	            }
	            return false;
	        }
			public CellStyle getCellStyle() {
	            return cellStyle;
	        }
			public CellType getCellType() {
	            return cellType;
	        }
	        public Object getCellValue() {
	            return cellValue;
	        }
	        /**
	         * transpose uses the row number as the new column index.
	         */
	        public int getRowNum() {
	            return rowNum;
	        }
	        /**
	         * transpose uses the column number as the new row index.
	         */
	        public int getColNum() {
	            return colNum;
	        }
		}
	}
