/*
 * Turns an XML data string into CSV text, following a mapping read from a metadata XML file. The
 * public convert call hands off to writeXML2CSV, which loads the mapping's detail list and parses
 * the data once. It then asks writeCsv for the rows of each detail in list order and concatenates
 * them. writeCsv walks the data elements of one detail and pulls each mapped field from the
 * element. It formats numbers and dates through the two helper methods, applies constants and CSV
 * quoting, and ends each row with an optional separator and a newline.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CSVWriter 
{
	String objName                                      =            null;
	/**
	 * Both writing steps use this: it parses the data string into a DOM and reads a named column
	 * value from a node.
	 */
	E12GenericUtility            genericUtility         =            new  E12GenericUtility();

	public CSVWriter()
	{

	}
	
	/**
	 * convert xml to csv
	 * @param xmlDataFile
	 * @param metaDataXML
	 * @param outputStream
	 * @return
	 * @throws Exception 
	 */
	public String convert (String xmlDataFile, String metaDataXML, ServletOutputStream outputStream) throws Exception
	{
		// The first argument carries the XML text itself, not a path; the second is the path of
		// the mapping file.
		return          this.writeXML2CSV (xmlDataFile, metaDataXML, outputStream);
	}

	/**
	 * write csv for all detail forms
	 * @param xmlDataFile
	 * @param metaDataXML
	 * @param outputStream
	 * @return
	 * @throws Exception
	 */
	private String          writeXML2CSV (String xmlDataFile, String metaDataXML, ServletOutputStream outputStream) throws Exception
	{
		Document                                        dom                          =             null;
		Document                                        dom2                         =             null;
		String                                          errString                    =             "";
		XML2CSVMapping                                  fldMap                       =             new  XML2CSVMapping();

		String                                          errStr                       =             null;
		String                                          xmlData                      =             null;    

		InputStream                                     inStream                     =            null;
		
		// The mapping file is opened before the data is examined, so a mapping file that cannot be
		// opened fails the call even when the data is blank.
		inStream                                        =            new  FileInputStream      ( metaDataXML );
		fldMap                                          =            new  XML2CSVMapping       ();

		fldMap.readXML( inStream );
		// Each entry is an XML2CSVMapping.Detail; the list order sets the order of the blocks in
		// the output.
		ArrayList detailList         =                fldMap.getDetailList();

		try {
			xmlData                  =          xmlDataFile;

			BaseLogger.log            ("3",null,null,"xmlData = "+xmlData);

			// When the data is null or blank, dom stays null and no records are written.
			if (xmlData!=null && xmlData.trim().length() > 0) 
			{
				dom                  =          this.genericUtility.parseString( xmlData );
			}
		}catch(Exception e){
			// Parse errors are rethrown wrapped, so the caller finds the real cause as the nested
			// exception.
			throw new  Exception                 (e);
		}

		int noOfDetails              =          0;
		noOfDetails                  =          detailList.size();
		StringBuffer csvData         =        new StringBuffer("");
		String str                   =            null;

		for ( int index = 0; index < noOfDetails; index++ )
		{
			XML2CSVMapping.Detail csvDetail      =            null;
			csvDetail            =        ( XML2CSVMapping.Detail  ) detailList.get( index );
			// With no parsed data each detail adds an empty string, so blank input yields an empty
			// result rather than an error.
			str                  =                dom == null ? "" : this.writeCsv( dom,  csvDetail ,outputStream);
			csvData.append                        (str);
		}

		str                             =    csvData.toString();
		BaseLogger.log                     ("2",null,null,"str =  "+str);

		return                               str;
	}
	
	/**
	 * converts xml to csv
	 * @param dom
	 * @param csvDetail
	 * @param outputStream
	 * @return
	 * @throws Exception
	 */
	private String writeCsv ( Document dom, 
			XML2CSVMapping.Detail csvDetail , ServletOutputStream outputStream
	)throws Exception
	{
		String                             errStr                       =          null;
		StringBuffer                       csvDataBuf                   =                         new StringBuffer("");
		ArrayList                          mappingList                  =                       null;
		String                             objContext                   =                       null;
		String                             DetailName                   =                       null;
		String                             vOffset                      =                       null;
		String                             hOffset                      =                       null;
		String                             fldSrc                       =                       null;
		String                             destLocation                 =                       null;
		String                             destLabel                    =                       null;
		mappingList                        =                       csvDetail.mappingList;
		objContext                         =                       csvDetail.objCtx;
		HashMap<String, String>            hmap                     =           new HashMap<>();
		int mappingListLen                 =                       mappingList.size();
		XML2CSVMapping.MappingRec         rec                 =      null;
		String                             prefix                    =       null;
		String                             recordseperator           =       null;
		String                             fldName                   =       null;
		String                             fldValue                  =       null;
		String                             numberFormat              =       null;
		String                             dateFormat                =       null;
		String                             constVal                  =        null;
		// Rows come from every element named Detail followed by the detail's context value, in
		// document order. For example, context 2 selects Detail2 elements, and other elements are
		// ignored.
		NodeList                           nLst                      =      dom.getElementsByTagName("Detail"+objContext);
		Node                               node                      =          null;
		
		BaseLogger.log                      ("2",null,null,"csvDetail.prefix :: "+csvDetail.prefix);

		prefix                     =          csvDetail.prefix;
		recordseperator            =          csvDetail.recordseperator;
		
		BaseLogger.log                      ("2",null,null,"csvDetail.recordseperator :: "+csvDetail.recordseperator);
		int nodeListLen                    =                       nLst.getLength();
		BaseLogger.log                      ("2",null,null,"nodeListLen :: "+nodeListLen);
		
		for(int index =0;index<nodeListLen;index++)
		{
			// A non-blank prefix opens every row as its own first column; it is written as given,
			// without trimming or quoting.
			if( prefix != null && prefix.trim().length() > 0 )
			{
				csvDataBuf.append(prefix);
				csvDataBuf.append(",");
			}
			
			node  = nLst.item(index);

			for(int mapIndex =0;mapIndex<mappingListLen;mapIndex++)
			{
				rec               =    (XML2CSVMapping.MappingRec)      mappingList.get(mapIndex);
				fldName           =                               rec.fldSrc;
				numberFormat      =                               rec.numberFormat;
				dateFormat        =                               rec.dateFormat;
				constVal          =                               rec.constVal;

				// Only records with a non-blank source name read a value from the current element.
				if(fldName!= null && fldName.trim().length() > 0 )
				{
					fldValue      =      genericUtility.getColumnValueFromNode(fldName,node);
				}
				
				// Formatting applies only to real values: blank text and the literal word blank,
				// in any case, skip it. A value that is not numeric but has a number format makes
				// parseDouble throw, which ends the whole conversion.
				if( fldValue != null && fldValue.trim().length() > 0 && !fldValue.trim().equalsIgnoreCase("blank") )
				{
					if ( numberFormat != null && numberFormat.trim().length() > 0 )
					{
						// Example: 1234.5 with pattern #,##0.00 gives 1,234.50, which the quoting
						// step below then wraps in quotes because of the comma.
						fldValue      =      getNumInCustomFormat( Double.parseDouble(fldValue) , numberFormat );
					}

					// The date step runs after the number step; a value that does not parse as
					// yyyy-MM-dd becomes null and is written as an empty field.
					if ( dateFormat != null && dateFormat.trim().length() > 0 )
					{
						fldValue      =      getDateInFormat( fldValue , dateFormat );
					}
				}
				// A non-blank constant overrides whatever was read or formatted; the constant
				// blank, in any case, writes an empty field.
				if( constVal != null && constVal.trim().length() > 0 )
				{
					fldValue          =    constVal.equalsIgnoreCase( "blank" ) ? "" : constVal; 
				}

				BaseLogger.log   ("3",null,null,"( fldName, fldValue ) :: ( "+fldName+", "+fldValue+" )");
				
				// Values are trimmed; one that holds a comma, a quote or a line break is written in
				// quotes, its quotes doubled, so that it stays one field.
				String csvValue = fldValue != null && fldValue.trim().length() > 0 ? fldValue.trim() : "";
				if( csvValue.indexOf(',') != -1 || csvValue.indexOf('"') != -1 || csvValue.indexOf('\n') != -1 || csvValue.indexOf('\r') != -1 )
				{
					// Example: the value a,"b" is written as "a,""b""".
					csvValue = "\"" + csvValue.replace("\"", "\"\"") + "\"";
				}
				csvDataBuf.append(csvValue);
				csvDataBuf.append(",");
			}
			
			// drop the trailing separator
			csvDataBuf.deleteCharAt     (csvDataBuf.length()-1);

			if(recordseperator != null && recordseperator.trim().length() > 0 )
			{
				// The separator is trimmed and placed after the last field, before the newline.
				csvDataBuf.append(recordseperator.trim());
			}

			// index is always below nodeListLen inside the loop, so every row, the last one
			// included, ends with a newline.
			csvDataBuf.append(index < nodeListLen ? "\n" : "");
		}
		
		// Example: prefix H, no separator, and fields a and 1234.5 with #,##0.00 give the row
		// H,a,"1,234.50" followed by a newline.
		return csvDataBuf.toString();
	}
	
	/**
	 * returns date in custom format
	 * @param date
	 * @param format
	 * @return
	 */
	private String getDateInFormat( String date , String format)
	{
		String currDate             =    null;
		Date dt                     =   null;
		SimpleDateFormat sdf        =   null;
		// Input must be in yyyy-MM-dd; any parse or pattern error is logged and gives null, which
		// writeCsv writes as an empty field. Example: with pattern dd/MM/yyyy the day, month and
		// year are reordered and joined by slashes.
		String srcformat            =   "yyyy-MM-dd";

		try 
		{
			sdf                 =   new SimpleDateFormat( srcformat);
			dt                  =   sdf.parse(date);
			sdf                 =   new SimpleDateFormat(format);
			currDate            =   sdf.format(dt);
		}catch (Exception e) {
			e.printStackTrace   ();
			BaseLogger.log      ("0",null,null,"Exception in getCurrdateWoTimeInDBFormat :::"+e.getMessage());
		}

		return currDate;
	}
	
	/**
	 * returns number in custom format
	 * @param num
	 * @param format
	 * @return
	 */
	private String getNumInCustomFormat(double num, String format) 
	{
		// DecimalFormat uses the default locale's symbols, so the grouping and decimal characters
		// follow the server locale; an invalid pattern throws IllegalArgumentException out of the
		// conversion.
		return new DecimalFormat(format).format( num );
	}
	
}
