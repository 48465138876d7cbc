/*
 * Reads a mapping XML document with SAX and builds a list of Detail objects, each holding the
 * MappingRec entries nested inside it. readXML hands the stream to a parser with this object as
 * handler. startElement clears the collected text and opens a new MappingRec or Detail. characters
 * gathers text, and endElement stores it in the open record or detail, chosen by the closing tag.
 * Closing a mapping adds it to the current detail's mappingList, and closing a detail adds it to
 * detailList. So mapping elements must sit inside a detail, and field elements inside the element
 * that owns them.
 */
package ibase.webitm.utility;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class does the mapping of the XML elements/values
 */
public class XML2CSVMapping extends DefaultHandler {
	//Mapping file constants
	private final String FILE ="file";
	/**
	 * Tag names are compared with equalsIgnoreCase against qName, so <MAPPING> and <mapping> match
	 * alike.
	 */
	private final String MAPPING ="mapping";
	private final String FLDSRC = "fld_src";
	private final String DETAIL = "detail";
	private final String OBJNAME = "obj_name";
	private final String OBJCTX = "obj_ctx";
	private final String NAME = "name";
	private final String DETAILS = "details";
	private final String PREFIX="prefix";
	private final String RECORDSEPERATOR = "record_seperator";
	private final String NUMBERFORMAT = "number_format";
	private final String CONSTVAL = "const_val";
	private final String DATEFORMAT = "date_format";
	
	
	
	boolean isTagFound = false;
	/**
	 * Parsed details in document order; nothing here clears it, so a second readXML call on the
	 * same instance appends to it.
	 */
	ArrayList detailList = new ArrayList();
	String objName = null;
	/**
	 * Record being filled between a mapping start and end tag; it is null outside one.
	 */
	MappingRec mappingRec = null;
	/**
	 * Text collected since the most recent start tag; it is reset by startElement and after each
	 * field is stored.
	 */
	String values = null;
	Detail detail = null;
	String objCtx = null;
	String name = null;
	
	
	
	
	/**
	 * Method which does the parsing
	 * @param inStream
	 */
	public void readXML(InputStream inStream){
		// Getting the Parser and reading the xml
		try {
			// Any parser or parse failure is printed and not rethrown, so detailList keeps only
			// what was collected before the failure.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Keep external entities and DTDs from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser= null;
			saxParser = factory.newSAXParser();
			saxParser.parse(inStream,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Event that is fired on start element
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	    throws SAXException {
		// Resetting here keeps only the text after this tag opened; for <fld_src>A</fld_src>,
		// values is "A" when the end tag arrives.
		values = null;
		
		if (qName.equalsIgnoreCase(MAPPING))
			mappingRec = new MappingRec();
			
		if (qName.equalsIgnoreCase(DETAIL))
			detail = new Detail();
		
	}
	
	/**
	 * Event that is fired on end element
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	
		if (qName.equalsIgnoreCase(MAPPING))	{
			// Needs an open detail: a mapping outside any detail meets a null detail here, and the
			// resulting exception ends the parse inside readXML.
			detail.mappingList.add(mappingRec);
			mappingRec = null;
		}
		
		if (qName.equalsIgnoreCase(FLDSRC)){
			// An empty <fld_src/> stores null, because characters is never called for it.
			mappingRec.fldSrc = values;
			values = null;
		}
		
		if (qName.equalsIgnoreCase(DETAIL))	{
			detailList.add(detail);
			detail = null;
		}
		
		if (qName.equalsIgnoreCase(OBJCTX)){
			// obj_ctx, prefix and record_seperator must close before their detail does, since
			// detail is null after it closes.
			detail.objCtx = values;
			values = null;
		}
		
		if (qName.equalsIgnoreCase(PREFIX)){
			detail.prefix= values;
			values = null;
		}
		if (qName.equalsIgnoreCase(RECORDSEPERATOR)){
			detail.recordseperator= values;
			values = null;
		}
		if (qName.equalsIgnoreCase(NUMBERFORMAT)){
			// number_format, const_val and date_format, like fld_src, go to mappingRec, so they
			// must close inside a mapping.
			mappingRec.numberFormat = values;
			values = null;
		}
		if (qName.equalsIgnoreCase(CONSTVAL)){
			mappingRec.constVal = values;
			values = null;
		}
		if (qName.equalsIgnoreCase(DATEFORMAT)){
			mappingRec.dateFormat = values;
			values = null;
		}
		
		
	}
	
	/**
	 * Text chunks are appended to the value collected since the last start element, so text the
	 * parser splits into several calls is kept whole.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text is not trimmed, so "<prefix> X </prefix>" stores " X ".
		values = (values == null) ? new String(ch, start, length) : values + new String(ch, start, length);
		}
	
	public ArrayList getDetailList(){
		// Returns the live list, not a copy.
		return detailList;
	}
	
	public String getObjName(){
		return objName;
	}
	
	/**
	 * One field mapping; a field stays null when its tag is absent.
	 */
	public class MappingRec{
		String fldSrc = null;
		String numberFormat = null;
		String dateFormat = null;
		String constVal = null;
		
	}
	public class Detail{
		String objCtx = null;
		String prefix = null;
		String recordseperator = null;
		ArrayList mappingList = null;
		
		public Detail()
		{
			// Creating the list here lets endElement add records without a null check.
			mappingList = new ArrayList();
		}
		
	}
	
}
