/*
 * Reads a field-mapping XML document with SAX and builds, in memory, a list of Sheet objects, each
 * holding its mapping records, name, object context, offsets and heading labels, plus the
 * document's object name. readXML hands this object to the parser, which then calls startElement,
 * characters and endElement in document order. These calls share the current sheet, mapping record
 * and heading label, and the text buffer, all held in fields. Start tags create the objects;
 * closing tags fill them from the gathered text and attach them to their parent. Results are read
 * afterwards through getSheetList, getObjName and getHeadingLabels.
 */
package ibase.webitm.utility;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WriteFldMapping extends DefaultHandler {
	private final String FILE = "file";

	private final String MAPPING = "mapping";

	private final String FLDSRC = "fld_src";

	private final String FLDDEST = "dest_location";

	private final String DESTLABEL = "dest_label";

	private final String SHEET = "sheet";

	private final String OBJNAME = "obj_name";

	private final String OBJCTX = "obj_ctx";

	private final String NAME = "name";

	private final String DETAILSHEETS = "detail_sheets";

	private final String HOFFSET = "hoffset";

	private final String VOFFSET = "voffset";

	private final String HEADINGLABELS = "heading_labels";

	private final String LABEL = "label";

	MetaData metaData = new MetaData();

	boolean isTagFound = false;

	ArrayList sheetList = new ArrayList();

	ArrayList headingLabels = new ArrayList();

	String objName = null;

	MappingRec mappingRec = null;

	HearderLabel headerLabel = null;

	/**
	 * Text of the element being read: startElement resets it to null and characters appends to it,
	 * so it holds only text seen since the latest start tag.
	 */
	String values = null;

	Sheet sheet = null;

	String objCtx = null;

	String name = null;

	/**
	 * Any setup or parse error is only printed, so the caller gets whatever objects were completed
	 * before the failure, with no sign that parsing stopped early.
	 */
	@SuppressWarnings("unchecked")
	public void readXML(InputStream inStream) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are not resolved while reading the mapping file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = null;
			saxParser = factory.newSAXParser();

			saxParser.parse(inStream, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		values = null;

		if (qName.equalsIgnoreCase(FILE))
			;

		if (qName.equalsIgnoreCase(MAPPING)) {
			mappingRec = new MappingRec();
		}
		if (qName.equalsIgnoreCase(SHEET)) {
			sheet = new Sheet();
		}
		// Attributes missing from the tag give null through Attributes.getValue. dest_location
		// must sit inside a mapping element, since mappingRec is null otherwise and this line
		// throws.
		if (qName.equalsIgnoreCase(FLDDEST)) {
			mappingRec.locx = atts.getValue("locx");
			mappingRec.locy = atts.getValue("locy");
		}
		if (qName.equalsIgnoreCase(FLDDEST)) {
			mappingRec.locx = atts.getValue("locx");
			mappingRec.locy = atts.getValue("locy");
		}
		if (qName.equalsIgnoreCase(DESTLABEL)) {
			mappingRec.labelLocX = atts.getValue("locx");
			mappingRec.labelLocY = atts.getValue("locy");
		}
		if (qName.equalsIgnoreCase(LABEL)) {
			String locx = null;
			String locy = null;
			locx = atts.getValue("locx");
			locy = atts.getValue("locy");
			headerLabel = new HearderLabel(locx, locy);
		}
	}

	/**
	 * Each closing tag moves the text gathered since the last start tag into the object currently
	 * open and clears that text, so a child closing with no text of its own gets null.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		// A mapping is attached to the current sheet, so mapping elements must be nested in a
		// sheet. Closing one outside throws a NullPointerException that readXML catches and
		// prints, which ends the parse.
		if (qName.equalsIgnoreCase(MAPPING)) {
			sheet.mappingList.add(mappingRec);
			mappingRec = null;

		}
		if (qName.equalsIgnoreCase(FLDSRC)) {
			mappingRec.fldSrc = values;
			values = null;
		}
		if (qName.equalsIgnoreCase(FLDDEST)) {
			mappingRec.destLocation = values;
			values = null;
		}
		if (qName.equalsIgnoreCase(DESTLABEL)) {
			mappingRec.destLabel = values;
			values = null;
		}

		if (qName.equalsIgnoreCase(SHEET))
		{
			sheetList.add(sheet);
			sheet = null;
		}
		// obj_ctx, name, hoffset and voffset are stored on the current sheet as raw text, so they
		// also need an open sheet. Their numbers are left unparsed here.
		if (qName.equalsIgnoreCase(OBJCTX))
		{

			sheet.objCtx = values;

			values = null;
		}
		if (qName.equalsIgnoreCase(NAME))
		{

			sheet.name = values;

			values = null;
		}
		if (qName.equalsIgnoreCase(OBJNAME))
		{

			objName = values;

			values = null;
		}
		if (qName.equalsIgnoreCase(HOFFSET))
		{

			sheet.hOffset = values;
			values = null;
		}
		if (qName.equalsIgnoreCase(VOFFSET))
		{

			sheet.vOffset = values;
			values = null;
		}
		// Labels collect in the shared list, which holds them until the enclosing heading_labels
		// closes.
		if (qName.equalsIgnoreCase(LABEL))
		{
			headerLabel.label = values;
			headingLabels.add(headerLabel);
			headerLabel = null;
		}
		// After a heading_labels closes the shared list is handed to its sheet and a new list
		// is started for later sheets.
		if (qName.equalsIgnoreCase(HEADINGLABELS))
		{
			sheet.headingLabels = headingLabels;

			headingLabels = new ArrayList();
		}
	}

	/**
	 * Appends each chunk the parser delivers to the text gathered since the last start tag.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		String chunk = new String(ch, start, length);
		values = (values == null) ? chunk : values + chunk;
	}

	public class MetaData {
		String objName = null;

		ArrayList dtlList = null;

		public MetaData() {
			dtlList = new ArrayList();
		}
	}

	/**
	 * Holds one sheet's settings as strings. mappingList starts empty, so a sheet with no mapping
	 * elements still has a list, while headingLabels stays null unless a heading_labels element
	 * closes while this is the current sheet.
	 */
	public class Sheet {

		String objCtx = null;

		String name = null;

		String vOffset = null;

		String hOffset = null;

		ArrayList mappingList = null;

		ArrayList headingLabels = null;

		public Sheet() {
			mappingList = new ArrayList();
		}
	}

	public class MappingRec {

		String fldSrc = null;

		String destLocation = null;

		String destLabel = null;

		String locx = null;

		String locy = null;

		String labelLocX = null;

		String labelLocY = null;

		public MappingRec() {
			fldSrc = null;
			destLocation = null;
			destLabel = null;
			locx = null;
			locy = null;
			labelLocX = null;
			labelLocY = null;
		}
	}

	public class Heading {
		String label = null;

		String locx = null;

		String locy = null;

		public Heading() {
			label = null;
			locx = null;
			locy = null;
		}
	}

	public class HearderLabel {
		String label = null;

		String locx = null;

		String locy = null;

		public HearderLabel() {
		}

		public HearderLabel(String locx, String locy) {
			this.locx = locx;
			this.locy = locy;
		}
	}

	/**
	 * Returns only the labels gathered since the last heading_labels element closed, since each
	 * closed list is handed to its sheet.
	 */
	public ArrayList getHeadingLabels() {
		return headingLabels;
	}

	public ArrayList getSheetList() {
		return sheetList;
	}

	public String getObjName() {
		return objName;
	}
}
