package ibase.webitm.utility;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the mapping file that tells XLSReader which spreadsheet cells go to which form fields.
 * The file holds an obj_name and one sheet element per spreadsheet sheet:
 * <pre>
 * &lt;file&gt;
 *   &lt;obj_name&gt;item&lt;/obj_name&gt;
 *   &lt;sheet&gt;
 *     &lt;name&gt;Sheet1&lt;/name&gt;&lt;obj_ctx&gt;2&lt;/obj_ctx&gt;&lt;voffset&gt;1&lt;/voffset&gt;&lt;hoffset&gt;2&lt;/hoffset&gt;
 *     &lt;mapping&gt;&lt;fld_src&gt;A&lt;/fld_src&gt;&lt;fld_dest&gt;item_code&lt;/fld_dest&gt;&lt;/mapping&gt;
 *   &lt;/sheet&gt;
 * &lt;/file&gt;
 * </pre>
 * fld_src is a column letter of the current row, or "row.column" (e.g. "3.B") for a fixed cell;
 * fld_dest is the form field name the value is written to.
 */
public class Excel2XMLMapping extends DefaultHandler {
	// Mapping file tags
	private final String SHEET = "sheet";
	private final String MAPPING = "mapping";
	private final String FLDSRC = "fld_src";
	private final String FLDDEST = "fld_dest";
	private final String OBJNAME = "obj_name";
	private final String OBJCTX = "obj_ctx";
	private final String NAME = "name";
	private final String VOFFSET = "voffset";
	private final String HOFFSET = "hoffset";

	/**
	 * Holds Sheet objects, added when each sheet element closes.
	 */
	ArrayList sheetList = new ArrayList();
	String objName = null;
	MappingRec mappingRec = null;
	Sheet sheet = null;
	/**
	 * Holds the text since the last start or end tag, so only leaf elements such as name or
	 * fld_src carry a value.
	 */
	StringBuffer values = new StringBuffer();

	public Excel2XMLMapping() {
	}

	/**
	 * Parses the mapping file; sheets are added to the sheet list in document order. A parse
	 * failure is rethrown, so that the caller does not convert a spreadsheet with half a mapping.
	 */
	public void readXML(InputStream inStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Keep external entities and DTDs from being resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(inStream, this);
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		values.setLength(0);
		// Tag names are matched in any case, here and in endElement.
		if (qName.equalsIgnoreCase(SHEET)) {
			sheet = new Sheet();
		} else if (qName.equalsIgnoreCase(MAPPING)) {
			mappingRec = new MappingRec();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String value = values.toString().trim();
		values.setLength(0);
		if (qName.equalsIgnoreCase(MAPPING)) {
			// A mapping outside a sheet aborts the whole parse, not just the one mapping.
			if (sheet == null || mappingRec == null) {
				throw new SAXException("mapping outside a sheet element");
			}
			sheet.mappingList.add(mappingRec);
			mappingRec = null;
		} else if (qName.equalsIgnoreCase(SHEET)) {
			if (sheet != null) {
				sheetList.add(sheet);
			}
			sheet = null;
		} else if (qName.equalsIgnoreCase(FLDSRC)) {
			if (mappingRec != null) {
				mappingRec.fldSrc = value;
			}
		} else if (qName.equalsIgnoreCase(FLDDEST)) {
			if (mappingRec != null) {
				mappingRec.fldDest = value;
			}
		} else if (qName.equalsIgnoreCase(OBJNAME)) {
			// obj_name is read wherever it appears; when it appears more than once, the last one
			// wins.
			objName = value;
		} else if (qName.equalsIgnoreCase(OBJCTX)) {
			if (sheet != null) {
				sheet.objCtx = value;
			}
		} else if (qName.equalsIgnoreCase(NAME)) {
			if (sheet != null) {
				sheet.name = value;
			}
		} else if (qName.equalsIgnoreCase(VOFFSET)) {
			if (sheet != null) {
				// The offsets and obj_ctx are kept as the given text; no number check is done
				// here.
				sheet.vOffset = value;
			}
		} else if (qName.equalsIgnoreCase(HOFFSET)) {
			if (sheet != null) {
				sheet.hOffset = value;
			}
		}
	}

	/**
	 * Collects the text of the current element; the parser may deliver it in several chunks.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		values.append(ch, start, length);
	}

	/**
	 * Returns the Sheet objects in document order.
	 */
	public ArrayList getSheetList() {
		return sheetList;
	}

	/**
	 * Returns the obj_name of the mapping file, or null when it has none.
	 */
	public String getObjName() {
		return objName;
	}

	/**
	 * One mapping: the spreadsheet source (column, or row.column) and the destination field.
	 */
	public class MappingRec {
		String fldSrc = null;
		String fldDest = null;
	}

	/**
	 * One sheet element: sheet name, object context (form number), offsets and its mappings.
	 */
	public class Sheet {
		String name = null;
		String objCtx = null;
		String vOffset = null;
		String hOffset = null;
		ArrayList mappingList = null;

		public Sheet() {
			mappingList = new ArrayList();
		}
	}
}
