/*
 * Reads a report XML file with SAX and writes a compact XML summary to a new .html file under
 * BIHOME, joining column metadata, headings and values with '~'. parseXML hands this object to the
 * parser. startElement raises a flag for each recognised tag, characters copies text into counters
 * and buffers while a flag is up, and endElement lowers the flag and files the finished text.
 * endDocument then calls buildSheet and writeToFile, after which getOutputFileName returns the
 * path. All state lives in instance fields shared by the callbacks, and startDocument resets only
 * part of it.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileSaxTransformer extends DefaultHandler
{
	/* These are the tags of the document - to track the document */
	private String coltag,rowtag,datatag; //to check the opening tag
    private String colEle,rowEle,dataEle; //To check the values contained between the opening and the ending tags.
    private String rows,rowCount,valData,headData,crosstabData,rowElement,NO_OF_GROUP_COLUMNS;
    /**
     * placementTagValue holds the last placement number read; the fixed and cross-tab counts are
     * parsed as ints because they drive the heading layout and the RowCount arithmetic.
     */
    private int placementTagValue,NO_OF_FIXED_COLUMNS,NO_OF_CROSSTAB_COLUMNS;
    /**
     * outputFileName stays null until writeToFile runs; tempLogicalname holds the most recent
     * logicalname text so that a later placement element can file it.
     */
    private String NO_OF_VALUE_COLUMNS,outputFileName = null,vColVal="",finalVal="",tempLogicalname="",width="",align="";
    /**
     * rowCount1 counts row start tags, totalColumnCount counts closed heading elements, and
     * columnCount is fixed plus value columns.
     */
    private int columnCount = 0,rowCount1,No_Of_Rows = 0,totalColumnCount=0, i=0, j=0, k=0;
    Column[] columns;
	GenaralProp genProp;
	boolean rowsFlag          = false, widthFlag         = false, alignFlag		    = false,
			rowFlag           = false, gcolFlag          = false, fixedColFlag		= false,
			crossTabColFlag   = false, vcolFlag          = false, vFlag              = false;
	boolean rowCntFlag        = false, chkCounter        = false, headingFlag        = false;
	boolean crossTabTitlesFlag= false, CrossTabColLogicalNamesFlag = false, logicalnameFlag= false, placementFlag 	= false;
    StringBuffer fixColLogicalNames,ValueColLogicalNames,CrossTabColLogicalNames,headerBuffer,bodyBuffer,endBuffer,xmlBuffer,
	ColumnWidthBuffer,ColumnAlignBuffer;
	StringBuffer crossTabTitlesBuffer=new StringBuffer(), headingBuffer=new StringBuffer();
	/**
	 * Keys are the decimal strings "1" to NO_OF_CROSSTAB_COLUMNS+1, and each value is one heading
	 * line built up across all heading elements; the map is never cleared, so it only starts empty
	 * in a new instance.
	 */
	HashMap  crossTabHashMap=new HashMap();
	
	public MobileSaxTransformer(Column[] columns, GenaralProp genProp) 
	{
		super();
		this.columns	= columns;
		this.genProp	= genProp;
	}
	
	/**
	 * Produces the heading lines. It splits crossTabTitlesBuffer on commas, then for keys 1
	 * through NO_OF_CROSSTAB_COLUMNS+1 takes each map line, puts the title at position key-1 in
	 * place of its first '?', and ends the line with '~'. Every key in that range must exist, or
	 * str is null and indexOf throws; a line with '?' needs a matching title, or get throws
	 * IndexOutOfBoundsException. Example: titles "Region,Product" and the key 1 line "~~?~Q1~Q2"
	 * give "~~Region~Q1~Q2~".
	 */
	private String getCrossTabString() throws Exception
	{
		try
		{
			int count=1; //for counter for crossTabColumns
			StringBuffer temp=new StringBuffer();
			String str;
			ArrayList arryList=new ArrayList();
			StringTokenizer strTok=new StringTokenizer(crossTabTitlesBuffer.toString(),",");

			while(strTok.hasMoreTokens())
				arryList.add(strTok.nextToken());

			//for loop for creating a string from HashMAp for cross tab columns
			for(;count<=NO_OF_CROSSTAB_COLUMNS+1;count++)
			{
				str=(String)crossTabHashMap.get(String.valueOf(count));
				int replIdx=str.indexOf('?');
				if(replIdx!=-1)
				{
					StringBuffer replBuffer = new StringBuffer(str);
					replBuffer.replace(replIdx,replIdx +1,(String)arryList.get(count-1));
					str=replBuffer.toString();
				}
				temp.append(str+"~");
			}
			return temp.toString();

		}catch(Exception e){throw e;}
	}

	/*This method builds the output XML in xmlBuffer*/
	private void buildSheet() throws Exception
    {
        // Assembles the whole output after parsing: a Header of counts, tilde-joined logical
        // names, widths, align values and the scale factor, then Data with the heading lines and
        // every value. It reads buffers created in startDocument, so it needs a completed parse.
        try
        {
			xmlBuffer=new StringBuffer();
			xmlBuffer.append("<Sms>\n");
			xmlBuffer.append("<Header>\n");
			xmlBuffer.append("<RowCount>");
			// Example: 10 row elements and 2 cross-tab columns give RowCount 13; the extra
			// NO_OF_CROSSTAB_COLUMNS+1 matches the heading lines getCrossTabString emits.
			xmlBuffer.append(rowCount1+NO_OF_CROSSTAB_COLUMNS+1); //+1 for Heading row
			xmlBuffer.append("</RowCount>\n");
			xmlBuffer.append("<ColCount>");
			xmlBuffer.append(columnCount);	
			xmlBuffer.append("</ColCount>\n");
			xmlBuffer.append("<TotalColumnCount>");
			xmlBuffer.append(totalColumnCount);
			xmlBuffer.append("</TotalColumnCount>\n");
			xmlBuffer.append("<CrossTabCount>");
			xmlBuffer.append(NO_OF_CROSSTAB_COLUMNS);
			xmlBuffer.append("</CrossTabCount>\n");
			xmlBuffer.append("<GroupColumnCount>");
			xmlBuffer.append(getGroupColumn());
			xmlBuffer.append("</GroupColumnCount>\n");	
			xmlBuffer.append("<FixColumnCount>");
			xmlBuffer.append(NO_OF_FIXED_COLUMNS);
			xmlBuffer.append("</FixColumnCount>\n");	
			xmlBuffer.append("<ValueColumnCount>");
			xmlBuffer.append(getValueColumn());
			xmlBuffer.append("</ValueColumnCount>\n");	
			xmlBuffer.append("<FixColumnsLogicalNames>");
			// Logical names and headings are escaped for XML, while widths and align values are
			// appended exactly as read.
			xmlBuffer.append(E12GenericUtility.escapeXml(fixColLogicalNames.toString()));
			xmlBuffer.append("</FixColumnsLogicalNames>\n");	
			xmlBuffer.append("<ValueColumnsLogicalNames>");
			xmlBuffer.append(E12GenericUtility.escapeXml(ValueColLogicalNames.toString()));
			xmlBuffer.append("</ValueColumnsLogicalNames>\n");	
			xmlBuffer.append("<CrossTabColumnsLogicalNames>");
			xmlBuffer.append(E12GenericUtility.escapeXml(CrossTabColLogicalNames.toString()));
			xmlBuffer.append("</CrossTabColumnsLogicalNames>\n");	
			xmlBuffer.append("<ColumnWidths>");
			xmlBuffer.append(ColumnWidthBuffer);
			xmlBuffer.append("</ColumnWidths>\n");
			xmlBuffer.append("<ScaleFactor>");
			xmlBuffer.append(CommonConstants.MOBILESCALEFACTOR);
			xmlBuffer.append("</ScaleFactor>\n");
			xmlBuffer.append("<Align>");
			xmlBuffer.append(ColumnAlignBuffer);		
			xmlBuffer.append("</Align>\n");	
			xmlBuffer.append("</Header>\n");
			xmlBuffer.append("<Data>\n");
			xmlBuffer.append("<Heading>");
			xmlBuffer.append(E12GenericUtility.escapeXml(getCrossTabString()));
			// headingBuffer is emptied at the end of every heading element, so heading text
			// reaches the output through getCrossTabString rather than this append.
			BaseLogger.log("3", null, null,"Heading Buffer at the end "+headingBuffer);
			xmlBuffer.append(E12GenericUtility.escapeXml(headingBuffer.toString()));
			xmlBuffer.append("</Heading>\n");
			// Values go into CDATA unescaped, joined by '~' in document order.
			xmlBuffer.append("<RowData><![CDATA[");
			xmlBuffer.append(bodyBuffer);
			xmlBuffer.append("]]></RowData>\n");
			xmlBuffer.append("</Data>\n");
			xmlBuffer.append("</Sms>");
        }
        catch(Exception e)
        {
        	throw e;
        }
    }

    private void setOutputFileName(String fileName) throws Exception
    {
    	try
    	{
    		this.outputFileName = fileName;
    	}
    	catch(Exception e) {throw e;}
    }

    /* To retrieve the XML file name */
    public String getOutputFileName() throws Exception
    {
        try
        {
            return outputFileName;
        }
        catch(Exception e)
        {
            BIException.setErrorCode(0);
            e.printStackTrace();
        	throw e;
        }
    }
    
    /** This method is called to write to the file */
	private void writeToFile() throws Exception
	{
		// Writes xmlBuffer to BIHOME/xmldatafiles/SmsSaxTransformed followed by a Math.random()
		// value and .html, for example SmsSaxTransformed0.4821.html. It records the path first so
		// getOutputFileName can return it afterwards.
		try
		{
			CommonConstants.setBIHOME();
	        String xmlFileName = CommonConstants.BIHOME+File.separator+"xmldatafiles"+File.separator+"SmsSaxTransformed"+Math.random()+".html";
			setOutputFileName(xmlFileName);
			BaseLogger.log("3", null, null,"Writting xmlData to File ...");
			File xmlFile = new File(getOutputFileName());
			FileOutputStream fos = new FileOutputStream(xmlFile);
			// getBytes() with no argument encodes using the platform default charset.
			fos.write(xmlBuffer.toString().getBytes());
			fos.flush();
			fos.close();
			BaseLogger.log("3", null, null,"File Written Successfully ...");			
		}
		catch(Exception e) {throw e;}
	}

    /* This method parses the document with this class as the SAX handler */
	public void parseXML(String fileName) throws Exception
	{
        // fileName is passed to the parser as the input's system identifier (URI). The two
        // features stop the parser from loading external general and parameter entities.
        // Exceptions thrown in callbacks arrive here wrapped in SAXException and are rethrown
        // after logging.
        SAXParserFactory spf;
        SAXParser saxParser;
		try
		{
            spf = SAXParserFactory.newInstance();
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = spf.newSAXParser();
            saxParser.parse(fileName,this);	
		}
        catch(Exception e)
        {
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
	}

	/* This method is to get the value of rows from the document */
	private String getRowsColumn() throws Exception
	{
		try{return rows;}
		catch(Exception e){throw e;}
	}
	
	/* This method is to get the value of no of goup columns from the document */
	private String getGroupColumn() throws Exception
	{
		try{return NO_OF_GROUP_COLUMNS;}
		catch(Exception e){throw e;}
	}
		
	/* This method is to get the value of no of fixed columns from the document */
	private int getFixedRow() throws Exception
	{
		try{return NO_OF_FIXED_COLUMNS;}
		catch(Exception e){throw e;}
	}
	
	/* This method is to get the value of no of crossTab columns from the document */
	private int getCrossTabColumn() throws Exception
	{
		try{return NO_OF_CROSSTAB_COLUMNS;}
		catch(Exception e){throw e;}
	}
	
	/* This method is to get the value of no of value columns from the document */
	private String getValueColumn() throws Exception
	{
		try{return NO_OF_VALUE_COLUMNS;}
		catch(Exception e){throw e;}
	}
	
	/* This method is to get the value of column name from the document */
	private String getRowColumn() throws Exception
	{
		try{return rowElement;}
		catch(Exception e){throw e;}
	}

	/* This method returns the row data from the doc */
	private String getValueData() throws Exception
	{
		try{return valData;}
		catch(Exception e){throw e;}
	}
	
	/* This event is to intialise the process */					
	public void startDocument() throws SAXException
	{
		// Clears the tag-text fields and recreates the buffers buildSheet reads; the counters,
		// crossTabHashMap, crossTabTitlesBuffer and headingBuffer are left as they are.
		try
		{			
			coltag   = "";		    rowtag   = "";			datatag  = "";
			colEle   = "";			rowEle   = "";			dataEle  = "";
			valData  = "";			NO_OF_GROUP_COLUMNS 	= "";
			NO_OF_VALUE_COLUMNS = "";
			bodyBuffer			= new StringBuffer();
			fixColLogicalNames		= new StringBuffer();
			ValueColLogicalNames	= new StringBuffer();
			CrossTabColLogicalNames	= new StringBuffer();
			ColumnWidthBuffer	= new StringBuffer();
			ColumnAlignBuffer	= new StringBuffer();
		}
		catch(Exception err)
		{
			BIException.setErrorCode(0);
			err.printStackTrace();
			throw new SAXException(err);
		}
	}

	/**
	 * Only raises flags and resets accumulators; qName must match exactly, so tags with a prefix
	 * or other letter case are ignored.
	 */
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException
	{
		try
		{
			if(qName.equals("row"))
			{
				rowFlag = true;
				// Each row start tag adds one to the RowCount total.
				rowCount1++;
			}
			else if(qName.equals("logicalname"))
				logicalnameFlag = true;
			else if(qName.equals("width"))
				widthFlag = true;
			else if(qName.equals("align"))
				alignFlag = true;
			else if(qName.equals("placement"))
				placementFlag = true;
			else if(qName.equals("NO_OF_GROUP_COLUMNS"))
				gcolFlag = true;
			else if(qName.equals("NO_OF_FIXED_COLUMNS"))
				fixedColFlag = true;
			else if(qName.equals("NO_OF_CROSSTAB_COLUMNS"))
				crossTabColFlag = true;
			else if(qName.equals("NO_OF_VALUE_COLUMNS"))
				vcolFlag = true;
			else if(qName.equals("value"))
			{
				vFlag = true;
				// value, heading and crossTabTitles text is accumulated across chunks, so it is
				// cleared at the start tag.
				valData = "";
			}
			else if(qName.equals("heading"))
			{
				headingFlag = true;
				headData = "";
			}
			else if(qName.equals("crossTabTitles"))
			{
				crosstabData= "";
				crossTabTitlesFlag = true;
			}
			else if(qName.equals("crossTabLogicalName"))
				CrossTabColLogicalNamesFlag = true;
		}
		catch (Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw new SAXException(e);
		}

	}

	/* This method checks the data written inside the tags */
	public void characters(char[] characters,int start,int length) throws SAXException
	{
		// Runs once per text chunk; several flags can be up together, so text inside nested tags
		// feeds every active target. Count and placement text is parsed per chunk, and non-numeric
		// text throws NumberFormatException, wrapped as SAXException.
		try
		{
			String tagContent = new String(characters ,start,length);
			if(fixedColFlag)
				NO_OF_FIXED_COLUMNS = Integer.parseInt(tagContent);
			if(crossTabColFlag)
				NO_OF_CROSSTAB_COLUMNS =Integer.parseInt(tagContent);
			if(vcolFlag)
			{
				vColVal = tagContent;
				NO_OF_VALUE_COLUMNS = tagContent;
				// NO_OF_FIXED_COLUMNS must already be read; for example, 3 fixed columns and a
				// value count of "4" give columnCount 7.
				columnCount = NO_OF_FIXED_COLUMNS + Integer.parseInt(vColVal);
				BaseLogger.log("3", null, null,"columnCount"+columnCount);
			}
			if(vFlag)
			{
				valData = valData+tagContent;
			}
			if(gcolFlag)
				NO_OF_GROUP_COLUMNS = tagContent;

			if(headingFlag)
				headData = headData+ tagContent;

				
			if(crossTabTitlesFlag)
				crosstabData =crosstabData+ tagContent;
			if(logicalnameFlag)
				tempLogicalname=tagContent;
			if(widthFlag)
			{
				// Each width or align chunk gets a trailing '~', giving one entry per column in
				// document order.
				width=tagContent;
				ColumnWidthBuffer.append(width+"~");
			}
			if(alignFlag)
			{
				align=tagContent;
				ColumnAlignBuffer.append(align+"~");
			}
			if(placementFlag)
			{
				// Placement 2 files the last logical name as a fixed column and 4 as a value
				// column; other numbers add nothing, and logicalname must come before placement.
				placementTagValue=Integer.parseInt(tagContent);
				if(placementTagValue == 2)
				{
					fixColLogicalNames.append(tempLogicalname+"~");
				}
				if(placementTagValue == 4)
				{
					ValueColLogicalNames.append(tempLogicalname+"~");
				}
			}
			if(CrossTabColLogicalNamesFlag)
			{
				CrossTabColLogicalNames.append(tagContent+"~");
			}
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw new SAXException(e);
		}
	}

	/* This method collects the data of the closed element into the buffers */
	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		// Lowers flags and commits text: value text goes to bodyBuffer with a trailing '~',
		// crossTabTitles text to crossTabTitlesBuffer, and each heading is split into map lines.
		try
		{
			if(qName.equals("rows"))
				rowsFlag = false;
			if(qName.equals("width"))
				widthFlag = false;
			if(qName.equals("align"))
				alignFlag = false;
			if(qName.equals("NO_OF_GROUP_COLUMNS"))
				gcolFlag = false;
			else if(qName.equals("logicalname"))
				logicalnameFlag = false;
			else if(qName.equals("placement"))
				placementFlag = false;
			else if(qName.equals("NO_OF_FIXED_COLUMNS"))
				fixedColFlag = false;
			else if(qName.equals("NO_OF_CROSSTAB_COLUMNS"))
				crossTabColFlag = false;
			else if(qName.equals("NO_OF_VALUE_COLUMNS"))
				vcolFlag = false;
			else if(qName.equals("value"))
			{
				bodyBuffer.append(valData+"~");
				vFlag = false;
			}
			else if(qName.equals("row"))
				rowFlag = false;
			else if(qName.equals("heading"))
			{
				// Example with 3 fixed and 2 cross-tab columns: tempFixCol is "~~?". Heading
				// "Q1~North~Sales" stores "~~?~Q1" under key 1, "~~?~North" under key 2 and
				// "Sales" under key 3. A later heading "Q2~South~Units" extends these to
				// "~~?~Q1~Q2", "~~?~North~South" and "Sales~Units".
				headingBuffer.append(headData);
				++totalColumnCount;
				headingFlag=false;
				/** till here reading the heading from SAX and appending to headingBuffer*/
				String strHeading=headingBuffer.toString();
				headingBuffer=new StringBuffer();
				int count=1,strIndx=0;
				String crossTabValue="",tempFixCol="";

				/** empty cells for the fixed columns, ending with a "?" placeholder for the cross tab title */
				for(;count<NO_OF_FIXED_COLUMNS;++count)
					tempFixCol=tempFixCol+("~");
				// With zero or one fixed column the loop adds nothing and tempFixCol is just "?".
				tempFixCol=tempFixCol+("?");
				
				count=1;
				/** loop for seperating the headings seperated by "~" symbol from the strHeading*/
				while((strIndx=strHeading.indexOf('~'))!=-1)
				{
					crossTabValue=strHeading.substring(0,strIndx);
					strHeading=strHeading.substring(strIndx+1);
					String temp=(String)crossTabHashMap.get(String.valueOf(count));
					if(temp!=null)
						crossTabHashMap.put(String.valueOf(count),temp+"~"+crossTabValue);
					else
						crossTabHashMap.put(String.valueOf(count),tempFixCol+"~"+crossTabValue);
					++count;
				}

				/** the heading left after the last "~" goes under the key following the cross tab rows */
				String tempValue=(String)crossTabHashMap.get(String.valueOf(NO_OF_CROSSTAB_COLUMNS+1));
				if(tempValue!=null)
					crossTabHashMap.put(String.valueOf(NO_OF_CROSSTAB_COLUMNS+1),tempValue+"~"+strHeading);
				else
					crossTabHashMap.put(String.valueOf(NO_OF_CROSSTAB_COLUMNS+1),strHeading);
			}
			if(qName.equals("crossTabTitles"))
			{
				// Titles from all crossTabTitles elements are joined as read; getCrossTabString
				// later splits this text on commas.
				crossTabTitlesBuffer.append(crosstabData);
				crossTabTitlesFlag = false;
			}
			if(qName.equals("crossTabLogicalName"))
				CrossTabColLogicalNamesFlag = false;
		}

		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw new SAXException(e);
		}
	}

	/* This event is to end the process */
	public void endDocument() throws SAXException
	{
		// buildSheet must come first because writeToFile writes xmlBuffer; either failure surfaces
		// from parseXML as SAXException.
		try
		{			
			buildSheet();
			writeToFile();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw new SAXException(e);
		}
	}
}
