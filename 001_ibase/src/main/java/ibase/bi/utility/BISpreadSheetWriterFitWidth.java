/*
 * Builds an Excel workbook from a report using the jxl library. The constructor opens the file
 * with one sheet, setup calls fix the page layout and header rows, createTable sizes the columns,
 * and repeated addDataCell calls lay cells left to right, wrapping to the next row after the last
 * column. Header text arrives as HTML-like markup that getFormattedHeader cleans, parses as XML
 * and flattens into one styled cell at A1, while recursion and nodDetail gather its text and font
 * settings into shared fields. When a sheet reaches the row limit, writing moves to a new sheet
 * that gets copies of the header rows, and writeDocument then merges title rows, freezes header
 * rows, sizes columns and writes the file before closeDocument closes it; createTable must run
 * before addDataCell, which indexes the array createTable allocates.
 */
package ibase.bi.utility;

import ibase.bi.ejb.session.Column;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Cell;
import jxl.HeaderFooter;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.PageOrientation;
import jxl.format.PaperSize;
import jxl.format.UnderlineStyle;
import jxl.write.Border;
import jxl.write.BorderLineStyle;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class BISpreadSheetWriterFitWidth implements BIContentWriter
{
	/**
	 * Holds the cells of one header row while addDataCell copies the header rows onto a new
	 * overflow sheet.
	 */
	Cell cellarray[] = null;

	/**
	 * ww is the one workbook for the whole run; ws is the sheet currently receiving cells and is
	 * replaced by each overflow sheet; ws1 is the latest sheet made on overflow.
	 */
	WritableWorkbook ww = null;
	WritableSheet ws = null;
	WritableSheet ws1 = null;

	String grpInfo = null;
	/**
	 * Maps a column index to the length in characters of the longest text written to that column
	 * on any sheet; writeDocument sets the column widths of every sheet from it.
	 */
	Map columnWidth = new HashMap();
	int totColumns = 0;
	int totRows = 0;
	int colCnt = 0;
	/**
	 * Row for the next data cell. Row 0 holds the page or report header, so writing starts at row
	 * 1, or at row 2 once setGroupInfo reserves row 1 for the group line.
	 */
	int rowCnt = 1;
	int[] maxColumnWidth = null;
	/**
	 * Rows 1 to headerCount are header rows: cells placed there get the header format and are
	 * copied to each overflow sheet. It is 1 by default and gains one when group info is set.
	 */
	int headerCount = 1;
	/**
	 * Header alignment, 1 left, 2 right, 3 centre. Both the alignment argument and an align value
	 * inside the header markup update it, and writeDocument merges row 0 across all columns when
	 * it is above 1.
	 */
	int alignment = 3;
	/**
	 * Text and font settings collected while walking the header markup; getFormattedHeader resets
	 * them before each header and builds the header cell from them.
	 */
	StringBuffer titleStr = new StringBuffer("");
	int wfHeaderfontSize = 10;
	Colour wfHeaderFGColour = Colour.BLACK;
	Colour wfHeaderBGColour = Colour.WHITE;
	WritableFont.FontName fntName = WritableFont.ARIAL;
	boolean wfHeaderitalic = false;
	UnderlineStyle wfHeaderUnderline = UnderlineStyle.NO_UNDERLINE;
	boolean wfHeaderBold = false;
	/**
	 * Turns false once the first p element of a header is seen, so every later paragraph starts on
	 * a new line.
	 */
	boolean isFirstP = true;
	 String timeStampInfo = null;
	 /**
	  * Number of the last sheet created; each overflow sheet takes the next number as its name and
	  * index, giving Sheet2, Sheet3 and so on.
	  */
	 int counter = 1;
	 String doc=null;
	 /**
	  * Folder where image cell values are looked up as file names; a name with no file there falls
	  * back to default.jpg in the same folder.
	  */
	 String imgPath = CommonConstants.APPLICATION_CONTEXT+File.separator+"bi"+File.separator+"resource"+File.separator+"common"+File.separator+"images";
	 /**
	  * Page header text as last given to setPageHeader; while it stays empty, writeDocument
	  * deletes row 0 of every sheet.
	  */
	 String headerData ="";
	 boolean isheaderExist = false; //condition to check header exist in sheet
	

	public BISpreadSheetWriterFitWidth(String docFile) throws Exception
	{
		try
		{
			doc=docFile;
		 BaseLogger.log("1", null, null, "******inside********" + counter);
		 // The workbook uses the application's XLS encoding and suppresses jxl warnings; the file
		 // itself is created at docFile.
		 WorkbookSettings wst = new WorkbookSettings();
         wst.setEncoding(CommonConstants.XLS_ENCODING);
         wst.setSuppressWarnings(true);
        wst.setPropertySets(true);
      ww =  Workbook.createWorkbook(new File(docFile), wst);
      // Redefines the DARK_BLUE palette entry as RGB 0,0,0, so header cells that getCellFormat
      // gives a DARK_BLUE background show as black.
      ww.setColourRGB(Colour.DARK_BLUE,0,0,0);
		  ws = ww.createSheet("Sheet1", 0);
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	public void setCSSFile(String cssFile) throws Exception
	{
	
	}

	public void setReportHeader(String repHeader) throws Exception
	{
		try
		{
		 // The report header becomes the formatted label at A1, with null treated as empty text.
		 // writeDocument keeps row 0 only if setPageHeader has received text, so this label alone
		 // is removed.
		 Label label = getFormattedHeader(repHeader == null?"":repHeader,alignment);
		 ws.addCell(label);
		}
		catch (Exception e)
		{
		
			throw e;
		}
	}

	/**
	 * To fill Group Information. 
	 */
	public void setGroupInfo(String grpInfo) throws Exception
	{
		try
		{
			// Each non-null call raises headerCount by one and moves the first data row to 2,
			// leaving row 1 for the group line that writeDocument writes; a second non-null call
			// raises headerCount again.
			if (grpInfo != null)
			{
				headerCount++;
				rowCnt = 2;
			}
			this.grpInfo = grpInfo;
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	/**
	 *Size of Page .
	 */
	public void setPageSize(String pageSize, boolean isPotrate) throws Exception
	{
		// Only the name A4 changes the page setup; any other name leaves it as it is. The two .5
		// values are the header and footer margins.
		try
		{
			//Page Landscape,Portrait ,size A4
			if (pageSize.equalsIgnoreCase("A4"))
			{
				if (isPotrate)
					ws.setPageSetup(PageOrientation.PORTRAIT, PaperSize.A4, .5, .5);
				else
					ws.setPageSetup(PageOrientation.LANDSCAPE, PaperSize.A4, .5, .5);
			}
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	public void setPageSize(float pageWidth, float pageHeight) throws Exception
	{
	
	}

	/**
	 * Set page Margin.
	 */
	public void setPageMargin(float marginLeft, float marginRight, float marginTop, float marginBottom) throws Exception
	{
		try
		{
			ws.getSettings().setLeftMargin(marginLeft);
			ws.getSettings().setRightMargin(marginRight);
			ws.getSettings().setTopMargin(marginTop);
			ws.getSettings().setBottomMargin(marginBottom);
			// Header and footer margins never exceed 0.5: a top margin of 0.3 gives a header
			// margin of 0.3, while a top margin of 1.0 gives 0.5.
			ws.getSettings().setHeaderMargin(((marginTop<0.5)?marginTop:0.5));
			ws.getSettings().setFooterMargin(((marginBottom<0.5)?marginBottom:0.5)); 
			
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	/**
	 * Header on page .
	 */
	public void setPageHeader(String pageHeader, int alignment, boolean showPageNo) throws Exception
	{
		try
		{
			headerData = pageHeader;
			BaseLogger.log("3", null, null, "headerData["+headerData+"]");
			// Non-empty text records that a header row exists, which makes writeDocument freeze
			// one extra row on every sheet.
			if(headerData !=null && headerData.length()>0)
			{
			isheaderExist = true;
			}
			HeaderFooter header = new HeaderFooter();
	      // The header text goes into A1 as a styled label. The printed page header carries only
	      // the page number, in the left, right or centre section for alignment 1, 2 or 3, and
	      // nothing for other values.
	      Label label = getFormattedHeader(pageHeader == null?"": pageHeader, alignment);	   
	     
		 ws.addCell(label);
	    
			switch (alignment)
			{
				case 1:
					if (showPageNo)
						header.getLeft().appendPageNumber();
					break;
				case 2:
					if (showPageNo)
						header.getRight().appendPageNumber();
					break;
				case 3:
					if (showPageNo)
						header.getCentre().appendPageNumber();
					break;
			}
			ws.getSettings().setHeader(header);
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	/**
	 * Footer on page.
	 */
	public void setPageFooter(String pageFooter, int alignment, boolean showPageNo) throws Exception
	{
		try
		{
			HeaderFooter footer = new HeaderFooter();
			// The footer text goes into the left, right or centre section for alignment 1, 2 or 3,
			// followed by the page number when asked; any other alignment leaves the footer empty.
			switch (alignment)
			{
				case 1:
					footer.getLeft().append(pageFooter);
					if (showPageNo)
						footer.getLeft().appendPageNumber();
					break;
				case 2:
					footer.getRight().append(pageFooter);
					if (showPageNo)
						footer.getRight().appendPageNumber();
					break;
				case 3:
					footer.getCentre().append(pageFooter);
					if (showPageNo)
						footer.getCentre().appendPageNumber();
					break;
			}

			ws.getSettings().setFooter(footer);
			
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	public void setReportFooter(String repFooter) throws Exception
	{
	}

	public void setHeaderCount(int headerCount) throws Exception
	{
		try
		{
			// Replaces the header row count, adding one if group info is already set, so both call
			// orders give the same total: setHeaderCount(1) plus group info yields 2 either way.
			this.headerCount = headerCount;
			if (grpInfo != null)
				this.headerCount++;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public boolean createTable(float[] defaultColWidthArr, boolean fittowidth) throws Exception
	{
		 BaseLogger.log("2", null, null, "******inside createTable*******");
		boolean created = false;
		try
		{
			// The number of widths fixes totColumns, which addDataCell uses to wrap rows. Widths
			// are cut to whole characters, so 12.7 becomes 12, and writeDocument later resets the
			// width of every column listed in columnWidth.
			totColumns = defaultColWidthArr.length;

			for (int i = 0; i < totColumns; i++)
			{
				ws.setColumnView(i, (int) defaultColWidthArr[i]);
			}
			maxColumnWidth = new int[totColumns];
			created = true;
		}
		catch (Exception e)
		{
			throw e;
		}
		return created;
	}

	public void setTableWidthPercentage(float percentage) throws Exception
	{
	}

	public boolean addDataCell(String data, int colspan, Column formatingObj) throws Exception
	{
		boolean created = false;
		int mergeCell = 0;
		boolean isheaderCell = false;
		WritableCellFormat wcf = null;
		WritableCell wc = null;
		
	  String addataType = formatingObj.getDataType();
		try
		{
			
			String oldData = data;	
			// Every "|" becomes a line break, but only header rows keep this text; for rows past
			// headerCount the original string is restored further down, so body cells show the
			// pipes as typed.
			StringBuffer sbData = new StringBuffer(data) ;		
			// replace every pipe with a line break
			int pipeIndex = data.indexOf("|");
			while(pipeIndex != -1)
			{	
			   sbData.replace(pipeIndex, pipeIndex+1, "\n");		   
			   data = sbData.toString();
			   pipeIndex = data.indexOf("|");
			}
		 	  	
			
			// Starts with the header format; it is swapped for the body format once the row is
			// past headerCount.
			wcf = getCellFormat(formatingObj, true);    
			
			// Wraps to the next row when the last column is filled: with 3 columns, cells go to
			// columns 0, 1 and 2, and the fourth starts column 0 of the next row.
			if (colCnt >= totColumns)
			{
				
				rowCnt++;
				colCnt = 0;
			}
		   
			
			if (colspan > 1)
			{
				if(addataType.equalsIgnoreCase("IMAGE"))
				{
					// Image values name files under imgPath; a name that resolves to a directory
					// gives an empty cell, and a missing file is replaced by default.jpg.
					File imageFile =new File(imgPath+File.separator+data);
					
					if(imageFile.isDirectory())
					{
						
						wc = getWritableCell(colCnt,rowCnt,"",wcf,formatingObj.getDataType(),formatingObj.getDisplayPattern());
						wc.setCellFormat(wcf);
						ws.addCell(wc);
					}
					else
					{
					 String filePath = null;	
					 
					 if(!new File(imgPath+File.separator+data).exists())
					 {
					   filePath = imgPath+File.separator+"default.jpg"; 
					 }
					 else
					 {
						filePath = imgPath+File.separator+data; 
					 }
					 
					 imageFile =new File(filePath);
					 // The image is anchored at the current cell and sized to one column by one
					 // row.
					 WritableImage wi = new WritableImage(colCnt,rowCnt,1, 1, imageFile);
					 ws.addImage(wi); 
					}
					
				}
				else
				{
				if (rowCnt > headerCount)
				{
					data = oldData;
					wcf = getCellFormat(formatingObj, false);
				}
				wc = getWritableCell(colCnt,rowCnt,data,wcf,formatingObj.getDataType(),formatingObj.getDisplayPattern());
				wc.setCellFormat(wcf);	
				
				ws.addCell(wc);
				// The merge covers colspan columns from the current one. colCnt is left on the
				// last of them, and the common path below places the cell there too and advances
				// one, so a span of 3 from column 0 leaves the next cell at column 3.
				mergeCell=colCnt+(colspan-1);
				ws.mergeCells(colCnt,rowCnt,mergeCell,rowCnt);
				colCnt=mergeCell;
			
			   }
			}

			
			if (rowCnt > headerCount)
			{
				data = oldData;	
				// Releases the header format before fetching the body format for this column's
				// type and pattern.
				wcf.uninitialize();
				wcf = null;
				wcf = getCellFormat(formatingObj, false);
			}
			int colWidth = 0;
			// A blank width counts as 0; a width that is not a whole number makes parseInt throw
			// NumberFormatException out of addDataCell.
			if (formatingObj.getWidth() != null && formatingObj.getWidth().trim().length() > 0)
				colWidth = Integer.parseInt(formatingObj.getWidth());
			if (maxColumnWidth[colCnt] < colWidth)
				maxColumnWidth[colCnt] = colWidth;
			
			// Rows below SPREADSHEET_MAX_ROWS plus headerCount plus one stay on the current sheet.
			// With a limit of 100 and headerCount 1, rows 2 to 101 are written here and row 102
			// starts a new sheet.
			int excelMaxRows = Integer.parseInt(CommonConstants.SPREADSHEET_MAX_ROWS);
			if (rowCnt < excelMaxRows + (headerCount + 1))
			{
				if(addataType.equalsIgnoreCase("IMAGE"))
				{
			        File imageFile =new File(imgPath+File.separator+data);
			        
					if(imageFile.isDirectory())
					{
						
						wc = getWritableCell(colCnt++,rowCnt,"",wcf,formatingObj.getDataType(),formatingObj.getDisplayPattern());
						ws.addCell(wc);
					}
					else
					{
					 String filePath = null;	
					 
					 if(!new File(imgPath+File.separator+data).exists())
					 {
					   filePath = imgPath+File.separator+"default.jpg"; 
					 }
					 else
					 {
						filePath = imgPath+File.separator+data; 
					 }
					
					 imageFile =new File(filePath);
					 WritableImage wi = new WritableImage(colCnt++,rowCnt,1, 1, imageFile);
					 
					 ws.addImage(wi); 
					}
					 
				}
				else
				{
					wc = getWritableCell(colCnt++,rowCnt,data,wcf,formatingObj.getDataType(),formatingObj.getDisplayPattern());
					ws.addCell(wc);
				}
				 
			}
			else
			{
				// Adds the data rows of the finished sheet to totRows, 100 in the example above,
				// and restarts at the first row after the header rows.
				totRows = totRows + rowCnt - (headerCount + 1);
				rowCnt = headerCount + 1;
				counter++;
				ws1 = ww.createSheet("Sheet" + counter, counter);
				
				if(addataType.equalsIgnoreCase("IMAGE"))
				{
					File imageFile =new File(imgPath+File.separator+data);
					
					if(imageFile.isDirectory())
					{
						
						wc = getWritableCell(colCnt++,rowCnt,"",wcf,formatingObj.getDataType(),formatingObj.getDisplayPattern());
						ws1.addCell(wc);
					}
					else
					{
					 String filePath = null;	
					 
					 if(!new File(imgPath+File.separator+data).exists())
					 {
					   filePath = imgPath+File.separator+"default.jpg"; 
					 }
					 else
					 {
						filePath = imgPath+File.separator+data; 
					 }
					 
					 imageFile =new File(filePath);
					 WritableImage wi = new WritableImage(colCnt++,rowCnt,1, 1, imageFile);
					 ws1.addImage(wi); 
					}
					
				}
				else
				{
					wc = getWritableCell(colCnt++,rowCnt,data,wcf,formatingObj.getDataType(),formatingObj.getDisplayPattern());
					ws1.addCell(wc);
				}
		
				

				// Copies header rows 1 to headerCount cell by cell to the same positions on the
				// new sheet. Row 0 is not copied here; writeDocument adds the group line to every
				// sheet.
				for (int i = 1; i <= headerCount; i++)
				{
					cellarray = ws.getRow(i);

					for (int j = 0; j < cellarray.length; j++)
					{
					 Cell c1 = cellarray[j];
					 WritableCell wc1 = ((WritableCell) c1).copyTo(c1.getColumn(), c1.getRow()); 
					 ws1.addCell(wc1);
					}
				}
				// From here on, every cell goes to the newest sheet, and writeDocument formats
				// the header rows of every sheet.
				ws = ws1;

			}
		}
		catch (Exception e)
		{
			throw e;
		}
		created = true;
		return created;
	}
	
	private WritableCell getWritableCell(int col,int row,String data,WritableCellFormat writableCellFormat,String datatype,String displayPattern)
	{
		// Code to set columns width
		Integer object = (Integer) columnWidth.get(new Integer(col));
		// Keeps the longest text per column, counting each line break as one character, for the
		// final widths set in writeDocument.
		int length = (data).length();
		if (object != null)
		{
			int previousValue = object.intValue();
			if (previousValue < length)
				columnWidth.put(new Integer(col), new Integer(length));
		}
		else
		{
			columnWidth.put(new Integer(col), new Integer(length));
		}
		// To set columns width complete
			Object o= null;
			try
			{
				// Dates are parsed leniently with the column's display pattern. Text that does not
				// parse, or a null pattern, which makes SimpleDateFormat throw
				// NullPointerException, leaves the value as a text label.
				if (getDataType(datatype).equalsIgnoreCase("DATE"))
				{					
					if(data != null)
					{
						try
						{
							SimpleDateFormat sdf = new SimpleDateFormat(displayPattern);
			                sdf.setLenient(true);
			                Date dateData = sdf.parse(data);
			                o = new jxl.write.DateTime(col,row, dateData, writableCellFormat);
						}
						catch (ParseException pe)
						{
							o = new jxl.write.Label(col,row, data,  writableCellFormat);
						}
						catch (NullPointerException npe)
						{
							o = new jxl.write.Label(col,row, data,  writableCellFormat);
						}
					}					
				}
				else if (getDataType(datatype).equalsIgnoreCase("NUMBER"))
				{
					try
					{
						// Commas are removed before parsing, so "1,234.50" becomes the number
						// 1234.5; anything that still fails to parse is written as text.
						StringBuffer sbData = new StringBuffer(data);
						int indx = 0;
						while((indx = sbData.toString().indexOf(",")) != -1)
						   sbData = sbData.replace(indx,indx+1,"");
						
						double numberData = Double.parseDouble(sbData.toString());
						o = new jxl.write.Number(col,row, numberData, writableCellFormat);
					}
						catch (NumberFormatException nfe)
						  {
							o = new jxl.write.Label(col,row, data,  writableCellFormat);
						  }
				}
				else
				{
					o = new jxl.write.Label(col,row, data,  writableCellFormat);
				}
			}
			catch (Exception e)
			{
				// Any other failure is logged, and the method then returns null.
				BaseLogger.log("0", null, null, "Exception : BISpreadSheetWriter: getCellValue: "+e);
			}
			return (WritableCell)o;
		
	}
	
	/**
	 * Sorts a column type by substring, ignoring case. A type containing DATE or TIMESTAMP,
	 * DATETIME included, is DATE; DECIMAL, DOUBLE, NUMBER or LONG gives NUMBER; anything else, INT
	 * included, is STRING and is written as text.
	 */
	private String getDataType(String datatype)
	{
		
		if( (datatype.toUpperCase().indexOf("DATETIME") != -1) || 
			(datatype.toUpperCase().indexOf("DATE")!= -1 )	|| 
			(datatype.toUpperCase().indexOf("TIMESTAMP")!= -1 ))
		{
			return "DATE";
		}
		else if( (datatype.toUpperCase().indexOf("DECIMAL") != -1) ||
				 (datatype.toUpperCase().indexOf("DOUBLE") != -1)||
				 (datatype.toUpperCase().indexOf("NUMBER") != -1)||
				 (datatype.toUpperCase().indexOf("LONG") != -1)          
				)
		{
			return "NUMBER";
		}
		else
		{
			return "STRING";
		}
	}
	
	private WritableCellFormat getCellFormat(Column formatingObj, boolean isHeaderCell) throws Exception
	{
		WritableCellFormat wcf = null;
		// Header cells get white text on the DARK_BLUE background. Body cells get a date or number
		// display format from the column's pattern, or jxl's default for that kind, and other
		// types get a plain format. A null column yields null.
		if (formatingObj != null)
		{
			WritableFont wf = null;
			wf = getFontForColumn(formatingObj);
			wcf = new WritableCellFormat(wf);
			if (isHeaderCell)
			{
				wf.setColour(Colour.WHITE);
				wcf.setBackground(Colour.DARK_BLUE);
			}
			else
			{ 
			   Object o = null;
			   String displayPattern = formatingObj.getDisplayPattern();
			   String datatype = formatingObj.getDataType();
			   
			
			   if (getDataType(datatype).equalsIgnoreCase("DATE"))
				{
					if(displayPattern != null && displayPattern.trim().length() > 0)
					{
					  o = new jxl.write.DateFormat(displayPattern);
					}
					else
					{
					  
					  o = jxl.write.DateFormats.DEFAULT;
					}
					
				}
				else if (getDataType(datatype).equalsIgnoreCase("NUMBER"))
				{
					if(displayPattern != null && displayPattern.trim().length() > 0)
					{
					  o = new jxl.write.NumberFormat(displayPattern);
					}
					else
					{
					 o  =  NumberFormats.DEFAULT;
					}
				}
				
				
			   if(o == null)
			   {
			     wcf = new WritableCellFormat();
			   }
			   else
			   {
				  wcf = new WritableCellFormat((jxl.biff.DisplayFormat)o);
			   }
			   wcf.setFont(wf);
				
			}
				// Wrapping is on for every cell so embedded line breaks display. The background
				// colour needs at least six characters, and the alignment code must be numeric: 1
				// left, 2 right, 3 centre, any other number general.
				wcf.setWrap(true);
               if (formatingObj.getBGColor() != null && formatingObj.getBGColor().trim().length() >= 6)
					wcf.setBackground(getColor(formatingObj.getBGColor(), "CellDataBG"));
				switch (Integer.parseInt(formatingObj.getAlignment()))
				{
					case 1:
						wcf.setAlignment(Alignment.LEFT);
						break;
					case 2:
						wcf.setAlignment(Alignment.RIGHT);
						break;
					case 3:
						wcf.setAlignment(Alignment.CENTRE);
						break;
					default:
						wcf.setAlignment(Alignment.GENERAL);
						break;
				}

		}
		return wcf;
	}

	/**
	 * Turns a colour string into a palette colour: after trimming, the first character is dropped
	 * and the rest read as hex, so "#FF8000" gives red 255, green 128, blue 0. Each type reuses
	 * one fixed palette slot, and the palette belongs to the whole workbook, so every cell using a
	 * type shows the last colour set for it. Unknown types return AUTOMATIC.
	 */
	private  Colour getColor(String color, String type) throws Exception
	{
	
		int hexVal = 0;
		Colour colour = Colour.AUTOMATIC;

		try
		{
			color = color.trim();
			color = color.substring(1);
			hexVal = Integer.parseInt(color, 16);
			Color clr = new Color(hexVal);
			if (type.equals("CellDataBG"))
			{
				ww.setColourRGB(Colour.PLUM, clr.getRed(), clr.getGreen(), clr.getBlue());
				colour = Colour.PLUM;
			}
			else if (type.equals("CellDataFG"))
			{
				ww.setColourRGB(Colour.PINK,  clr.getRed(), clr.getGreen(), clr.getBlue());
				colour = Colour.PINK;
			} else if (type.equals("PageHeaderFG"))
			{
				ww.setColourRGB(Colour.LIME,  clr.getRed(), clr.getGreen(), clr.getBlue());
				colour = Colour.LIME;
			} else if (type.equals("PageHeaderBG"))
			{
				ww.setColourRGB(Colour.ORANGE,  clr.getRed(), clr.getGreen(), clr.getBlue());
				colour = Colour.ORANGE;
			}
			return colour;
		}
		catch (Exception e)
		{
			 	throw e;
		}
	}

	/**
	 * Courier and Arial match in any case, names starting with "Times" only in that case, and any
	 * other name becomes a named font; a missing name or null column gives Times. Size, bold,
	 * italic, underline and a colour of at least six characters come from the column.
	 */
	private  WritableFont getFontForColumn(Column formatingObj) throws Exception
	{
		WritableFont fontObj = null;
		try
		{
			if (formatingObj != null)
			{
				if (formatingObj.getFont() != null)
				{
					String fontStr = formatingObj.getFont();
					if (fontStr.equalsIgnoreCase("Courier"))
						fontObj = new WritableFont(WritableFont.COURIER);
					else if (fontStr.equalsIgnoreCase("Arial"))
						fontObj = new WritableFont(WritableFont.ARIAL);
					else if (fontStr.startsWith("Times"))
						fontObj = new WritableFont(WritableFont.TIMES);
					else
						fontObj = new WritableFont(WritableFont.createFont(fontStr));
				}
				else
				{
					fontObj = new WritableFont(WritableFont.TIMES);
				}
				fontObj.setPointSize(formatingObj.getFontSize());
				if (formatingObj.getBold() == 1)
					fontObj.setBoldStyle(WritableFont.BOLD);
				fontObj.setItalic(formatingObj.getItalic() == 1);
				if (formatingObj.getUnderline() == 1)
					fontObj.setUnderlineStyle(UnderlineStyle.SINGLE);
				if (formatingObj.getFGColor() != null && formatingObj.getFGColor().trim().length() >= 6)
					fontObj.setColour(getColor(formatingObj.getFGColor(), "CellDataFG"));
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		return (fontObj == null?new WritableFont(WritableFont.TIMES):fontObj);
	}

	public void setNewPageForGroup(boolean isNewPageForGroup) throws Exception
	{
		try
		{
		    // The new-page setting is only logged; the layout stays as it is.
		    BaseLogger.log("3", null, null, "*****newpage**********"); 
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	public void setTimeStampInfo(String timeStampInfo) throws Exception
	{
		try
		{
			
			this.timeStampInfo = timeStampInfo;
		}
		catch (Exception e)
		{
			
			throw e;
		}
	}

	public boolean writeDocument() throws Exception
	{
		boolean created = false;
		try
		{
			// The group line goes into row 1 of the current sheet, which is the last sheet
			// created, merged across all columns.
			if (grpInfo != null)
			{
				Label label = new Label(0,1,grpInfo);
				ws.addCell(label);
				ws.mergeCells(0, 1, totColumns - 1, 1);
			}
			if (ww != null)
			{
				// A right or centred header is merged across the table width; a left header stays
				// in A1 alone.
				if (alignment > 1)
					ws.mergeCells(0, 0, totColumns - 1, 0);
				 // Unless setPageHeader received non-empty text, row 0 is deleted and every row
				 // below it moves up one.
				 if(headerData.equals(""))
					{
					 BaseLogger.log("3", null, null, "Inside BISpreadSheetWritter line no  797");
					ws.removeRow(0);
					}
				int columnNo = 0;
				int columnValue = 0;
				
				WritableSheet wss[] = null;
				wss =  ww.getSheets();
				 // Repeats the group line, merge and row removal on each sheet other than ws,
				 // which was handled above.
				 for(int j=0;j < wss.length;j++)
				 {	
				 WritableSheet ws2 = ww.getSheet(j);
				 if (ws2 != ws)
				 {
					if (grpInfo != null)
					{
						ws2.addCell(new Label(0,1,grpInfo));
						ws2.mergeCells(0, 1, totColumns - 1, 1);
					}
					if (alignment > 1)
						ws2.mergeCells(0, 0, totColumns - 1, 0);
					if(headerData.equals(""))
						ws2.removeRow(0);
				 }
				 BaseLogger.log("3", null, null, "isheaderExist["+isheaderExist+"]");
				 // Freezes the rows above the data: with headerCount 2 and a page header, 3 rows
				 // stay in view (title, group line, column headings); without a page header row 0
				 // was removed, so 2 rows are frozen.
				 if(isheaderExist)
				 {
				  ws2.getSettings().setVerticalFreeze(headerCount+1);
				 }
				 else
				 {
				   ws2.getSettings().setVerticalFreeze(headerCount);
				 }
				    
				
					// Every sheet gets the same widths: the longest text in each column plus 4
					// characters, so 12 characters give a width of 16.
					for (Iterator iter = columnWidth.keySet().iterator(); iter.hasNext(); )
					{
					columnNo =(Integer) iter.next();
					
					columnValue = (Integer) columnWidth.get(columnNo);			
					ws2.setColumnView(columnNo, columnValue + 4); // Set column width
					
					}
					
				}

				totRows += rowCnt;
				int recs =totRows - headerCount;
				
				// Writes all sheets to the file given to the constructor; closeDocument must
				// follow.
				ww.write();
				
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		created = true;
		return created;
	}

	public boolean closeDocument() throws Exception
	{
		boolean closed = false;
		try
		{
			// Closing is skipped when no workbook exists.
			if (ww != null)
			{
				ww.close();
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		closed = true;
		return closed;
	}
	
	private Label getFormattedHeader(String pageHeader, int alignment)throws Exception
	{
	 	Label lbl  = new Label(0,0,pageHeader);
		String align="";
		// The argument becomes the alignment field; an align value in the markup may override it
		// below.
		this.alignment = alignment;
		// each header starts from no text and the plain style; its own markup sets them
		titleStr.setLength(0);
		isFirstP = true;
		wfHeaderfontSize = 10;
		wfHeaderFGColour = Colour.BLACK;
		wfHeaderBGColour = Colour.WHITE;
		fntName = WritableFont.ARIAL;
		wfHeaderitalic = false;
		wfHeaderUnderline = UnderlineStyle.NO_UNDERLINE;
		wfHeaderBold = false;
		
		try
		{	
			
			int index;
			String beforeNbsp = null;
			String afterNbsp = null;
			// Skips six characters from the match, so "&nbsp;" with its semicolon is dropped as a
			// unit; if the semicolon is missing, the character after "&nbsp" is lost instead.
			while((index=pageHeader.indexOf("&nbsp"))!= -1)
			{
				
				beforeNbsp = pageHeader.substring(0,index);
				afterNbsp = pageHeader.substring(index+6,pageHeader.length());
				pageHeader = beforeNbsp + " " + afterNbsp;
			}
			int startIndex = 0;
			int endIndex=0;
			String beforeImg = null;
			String afterImg = null;
			while((startIndex = pageHeader.indexOf("~<img"))!= -1)
			{
				// Removes the whole image tag, from its "~<img" marker to the closing "/>". If no
				// "/>" follows, everything from the marker to the end is removed.
				endIndex=pageHeader.indexOf("/>",startIndex);					
				if (endIndex == -1)
					endIndex = pageHeader.length() - 2;
				beforeImg = pageHeader.substring(0,startIndex);
				afterImg = pageHeader.substring(endIndex+2,pageHeader.length());
				pageHeader = beforeImg + afterImg;
			}
			// Any "~" left after image removal becomes a space.
			if(pageHeader.indexOf("~")!= -1)
			{
				pageHeader = pageHeader.replace('~',' ');
			}
				
			// The header is wrapped in an html element so it parses as one XML document. It must
			// therefore be well-formed XML: an unclosed tag makes the parse throw.
			StringBuffer strbuf=new StringBuffer();
			strbuf.append("<html>");
			strbuf.append(pageHeader);
			strbuf.append("</html>");
			pageHeader = strbuf.toString();
			
			// Replaces double quotes with colons and takes the text between the first two colons
			// in the whole header, so `<p align="right">` gives "right" and alignment 2. Only left
			// and right change the alignment; other values keep it.
			if(pageHeader.indexOf("align")!= -1)
			{
				String headerLignment = pageHeader.replace('"', ':');
				align = headerLignment.substring(headerLignment.indexOf(":")+1,headerLignment.length());					
				int alignEnd = align.indexOf(":");
				align = (alignEnd != -1) ? align.substring(0,alignEnd) : "";
				if(align.equalsIgnoreCase("left"))
				{
					this.alignment=1;
				}
				else if(align.equalsIgnoreCase("right"))
				{
					this.alignment=2;
				}
				BaseLogger.log("3", null, null, "alignment["+alignment+"]");
			}
			DocumentBuilder parser;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Doctype declarations are rejected and entity references are not expanded, so only
			// plain markup is read.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			parser = factory.newDocumentBuilder();			
			Document dom = parser.parse(new ByteArrayInputStream(pageHeader.getBytes(CommonConstants.ENCODING)));
			NodeList htmlNodeList = dom.getElementsByTagName("html");
			if(htmlNodeList.getLength()!= 0)
			{
				Node htmlNode = htmlNodeList.item(0);
				recursion(htmlNode);
			}
				
			// With b or strong markup anywhere in the header, the text is written in normal
			// weight; without either, it is bold.
			WritableFont wfHeader = new WritableFont(fntName);
			if(wfHeaderBold)
			{
				wfHeader = new WritableFont(fntName,wfHeaderfontSize,WritableFont.NO_BOLD,wfHeaderitalic,wfHeaderUnderline,wfHeaderFGColour);
			}
			else
			{
				wfHeader = new WritableFont(fntName,wfHeaderfontSize,WritableFont.BOLD,wfHeaderitalic,wfHeaderUnderline,wfHeaderFGColour);
			
			}
			WritableCellFormat wcfHeader = new WritableCellFormat(wfHeader);
			 // The header cell has a thin border on every side and the background from the markup,
			 // white by default.
			 wcfHeader.setBorder(Border.ALL,BorderLineStyle.THIN);
			 wcfHeader.setBackground(wfHeaderBGColour);
			switch (this.alignment ){
				case 1:
					wcfHeader.setAlignment(Alignment.LEFT);
					break;				
				case 2:
					wcfHeader.setAlignment(Alignment.RIGHT);
					break;
				case 3:
					wcfHeader.setAlignment(Alignment.CENTRE);
					break;
				default:
					wcfHeader.setAlignment(Alignment.GENERAL);	
				
			}		
			
			
			// The label holds only the collected text, with all markup removed.
			lbl = new Label(0,0,titleStr.toString(),wcfHeader);
		
		}
		
		catch(Exception e)
		{
			throw e;
		}
	  
	  return lbl;

	}  
	/**
	 * Walks the tree depth first, adding each node's text before its children's, so text keeps
	 * document order. Style flags set by any element apply to the whole header, not just the text
	 * inside that element.
	 */
	private void recursion(Node node) throws Exception
	{				
		titleStr.append(nodDetail(node));
		if(node.hasChildNodes())
		{
			NodeList nodeClist = node.getChildNodes();
			for(int i=0;i<nodeClist.getLength();i++)	
			{
				Node childnode = nodeClist.item(i);
				recursion(childnode); 
			}
		}
	}

	private String nodDetail(Node nd)throws Exception
	{ 	
		// This local string holds only this node's text or line break; recursion appends it to the
		// titleStr field, while style settings go straight into the header fields.
		String titleStr="";
		
		try
		{	
			if(nd.getNodeType()==Node.ELEMENT_NODE)
			{
				if("font".equalsIgnoreCase(nd.getNodeName()))
				{
					
					NamedNodeMap attriBMap = nd.getAttributes();
					Node attriBNode;
					int index; 
					for(int j = 0; j < attriBMap.getLength(); j++) 
					{
						attriBNode = attriBMap.item(j);	
						if("size".equalsIgnoreCase(attriBNode.getNodeName()))
						{
							String fontSize = attriBNode.getNodeValue();
							// The size attribute times five gives points, so size 3 gives 15.
							wfHeaderfontSize = Integer.parseInt(fontSize)*5;
							
						}
						if("color".equalsIgnoreCase(attriBNode.getNodeName()))
						{
							String fontColor = attriBNode.getNodeValue();
							wfHeaderFGColour = getColor(fontColor,"PageHeaderFG");
							
						}
						if("face".equalsIgnoreCase(attriBNode.getNodeName()))
						{
							String fontFace = attriBNode.getNodeValue();
							fntName = WritableFont.createFont(fontFace);
							
						}
						// Only a style whose name before the first colon is BGCOLOR or
						// background-color sets the background; the value after the colon goes to
						// getColor.
						if("style".equalsIgnoreCase(attriBNode.getNodeName()))
						{
							String fontStyle = attriBNode.getNodeValue().toUpperCase();
							if((index = fontStyle.indexOf(":")) != -1)
							{
								String styleName = fontStyle.substring(0,index);
								if("BGCOLOR".equalsIgnoreCase(styleName) || "background-color".equalsIgnoreCase(styleName))
								{
									String bgColor = fontStyle.substring(index+1, fontStyle.length());
									wfHeaderBGColour = getColor(bgColor,"PageHeaderBG");
									
								}
							}
							
						}
						
						
					}
				}
				else if("b".equalsIgnoreCase(nd.getNodeName()) || "strong".equalsIgnoreCase(nd.getNodeName()))
				{
					wfHeaderBold= true;
				}
				else if("u".equalsIgnoreCase(nd.getNodeName()))
				{
					wfHeaderUnderline = UnderlineStyle.SINGLE;
				}
				else if("i".equalsIgnoreCase(nd.getNodeName()) || "em".equalsIgnoreCase(nd.getNodeName()))
				{
					wfHeaderitalic=true; 
				}
				else if(!"strike".equalsIgnoreCase(nd.getNodeName()) && "p".equalsIgnoreCase(nd.getNodeName()))
				{
					// every paragraph after the first starts on a new line
					if(!isFirstP)
					   titleStr= titleStr+"\n";
					else
					   isFirstP=false;
				}
				
			}
			else if(nd.getNodeType()==Node.TEXT_NODE)
			{
				String text = nd.getNodeValue();
				if(text != null)
				{
					// Text nodes are appended as they are, whitespace between tags included.
					titleStr= titleStr+text;
				}
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return titleStr;
	}  

	public void setSuppressGrid(boolean isSuppressGrid)throws Exception
	{
		
	}

}
