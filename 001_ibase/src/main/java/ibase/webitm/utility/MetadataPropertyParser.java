/*
 * Reads an XML layout description with SAX and turns it into a map from column name to an ordered
 * map of property keys, such as "ColumnObject.<name>.width", to their string values. startElement
 * empties the text buffer and, on a block tag (table_column, TextObject, ColumnObject, EditStyle,
 * GroupBox), raises that block's flag and resets its scratch fields, while characters gathers the
 * element text. endElement copies a finished child value into a scratch field only while the
 * matching flag is set, and at a block's end tag writes the gathered values through
 * addPropertyValue. All of this state lives in instance fields, so one instance parses one file at
 * a time.
 */
package ibase.webitm.utility;

import java.io.File;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MetadataPropertyParser extends DefaultHandler {

	/**
	 * Result of the latest parse: column name to its properties, in insertion order; parse
	 * replaces it with a new map on each call.
	 */
	LinkedHashMap<String, LinkedHashMap<String, String>> propertyMap = null;
	boolean isTableColumn = false;
	boolean isTextObject = false;
	boolean isColumnObject = false;
	boolean isEditStyle = false;

	/**
	 * Text of the current element, built up by characters and emptied at every start tag; end tags
	 * read it as the element's value.
	 */
	String tempVal = "";
	String tempText = "";
	/**
	 * Name under which the current block's properties are stored; EditStyle and initial never set
	 * it, so they use whatever name was last read.
	 */
	String tempName = "";

	String tempTabsequence = "";
	String tempProtect = "";
	String tempFormat = "";
	String tempMask = "";
	String tempWidth = "";
	String tempX = "";
	String tempY = "";
	String tempVisible = "";

	boolean isGroupObject = false;

	private String tempRequired = "";

	/**
	 * Parse errors propagate from saxParser.parse; because propertyMap is replaced first, a map
	 * returned by an earlier call is left as it was.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> parse(File profileFile) throws Exception {
		propertyMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(profileFile, this);

		return propertyMap;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		tempVal = "";
		if (name.equalsIgnoreCase("table_column")) { // $NON-NLS-1$
			tempName = "";
			isTableColumn = true;
		} else if (name.equalsIgnoreCase("TextObject")) { // $NON-NLS-1$
			isTextObject = true;
			tempText = "";
			tempName = "";
			tempVisible = "";
		} else if (name.equalsIgnoreCase("ColumnObject")) {
			isColumnObject = true;
			tempName = "";
			tempTabsequence = "";
			tempProtect = "";
			tempWidth = "";
			tempX = "";
			tempY = "";
			tempVisible = "";
		} else if (name.equalsIgnoreCase("EditStyle")) {
			isEditStyle = true;
			tempFormat = "";
			tempMask = "";
			tempRequired = "";
		} else if (name.equalsIgnoreCase("GroupBox")) { //$NON-NLS-1$
			isGroupObject = true;
			tempName = "";
			tempVisible = "";
			tempText = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equalsIgnoreCase("name")) { // $NON-NLS-1$
			if (isTableColumn) {
				this.tempName = this.tempVal;
				// A null property only creates the column's prefilled entry, so every table_column
				// name appears in the result even if no other block names it.
				this.addPropertyValue(tempName, null, null);
			} else if (isTextObject) {
				// TextObject names carry a suffix: for "cust_code_t", lastIndexOf gives 9 and
				// tempName becomes "cust_code"; the last "_t" is the one used, and a name without
				// one leaves tempName unchanged.
				int i = tempVal.lastIndexOf("_t"); // $NON-NLS-1$
				if (i != -1) {
					tempName = tempVal.substring(0, i);
				}
			} else if (isColumnObject) {
				tempName = this.tempVal;
			} else if (isGroupObject) {
				tempName = this.tempVal;
			}
		} else if (name.equalsIgnoreCase("table_column")) { // $NON-NLS-1$
			isTableColumn = false;
		} else if (name.equalsIgnoreCase("text")) { // $NON-NLS-1$
			if (isTextObject) {
				this.tempText = this.tempVal;
			} else if (isGroupObject) {
				this.tempText = this.tempVal;
			}
		}
 else if (name.equalsIgnoreCase("TextObject")) {
			// The key puts the "_t" suffix back, so "cust_code" gives
			// "TextObject.cust_code_t.text"; visible is written as "1" here, not taken from
			// tempVisible.
			this.addPropertyValue(tempName, "TextObject." + tempName + "_t.text", this.tempText); //$NON-NLS-1$ //$NON-NLS-2$
			this.addPropertyValue(tempName, "TextObject." + tempName + "_t.visible", "1"); //$NON-NLS-1$
			isTextObject = false;
		} else if (name.equalsIgnoreCase("tabsequence")) { // $NON-NLS-1$
			if (isColumnObject)
				this.tempTabsequence = this.tempVal;
		} else if (name.equalsIgnoreCase("protect")) { // $NON-NLS-1$
			if (isColumnObject)
				this.tempProtect = this.tempVal;
		} else if (name.equalsIgnoreCase("visible")) { // $NON-NLS-1$
			if (isColumnObject)
				this.tempVisible = this.tempVal;
			else if (isTextObject) {
				// Inside a TextObject the visible element's text is read like its name, stripping
				// the last "_t" to set tempName.
				int i = tempVal.lastIndexOf("_t"); // $NON-NLS-1$
				if (i != -1) {
					tempName = tempVal.substring(0, i);
				}
			}
			else if (isGroupObject) {
				this.tempVisible = this.tempVal;
			}
		} else if (name.equalsIgnoreCase("GroupBox")) {//$NON-NLS-1$
			// GroupBox keys use the name without a suffix, and visible is written as "1", as for
			// TextObject.
			this.addPropertyValue(tempName, "GroupBox." + tempName + ".text", this.tempText);
			this.addPropertyValue(tempName, "GroupBox." + tempName + ".visible", "1");
		} else if (name.equalsIgnoreCase("format")) { // $NON-NLS-1$
			if (isEditStyle)
				this.tempFormat = this.tempVal;
		} else if (name.equalsIgnoreCase("mask")) { // $NON-NLS-1$
			if (isEditStyle)
				this.tempMask = this.tempVal;
		} else if (name.equalsIgnoreCase("required")) { // $NON-NLS-1$
			if (isEditStyle)
				this.tempRequired = this.tempVal;
		} else if (name.equalsIgnoreCase("width")) { // $NON-NLS-1$
			if (isColumnObject)
				this.tempWidth = this.tempVal;
		} else if (name.equalsIgnoreCase("x")) { // $NON-NLS-1$
			if (isColumnObject)
				this.tempX = this.tempVal;
		} else if (name.equalsIgnoreCase("y")) { // $NON-NLS-1$
			if (isColumnObject)
				this.tempY = this.tempVal;
		} else if (name.equalsIgnoreCase("ColumnObject")) {
			// All six values gathered since the ColumnObject start tag are written together; a
			// child that never appeared keeps the empty string it was reset to.
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".tabsequence", this.tempTabsequence);
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".protect", this.tempProtect);
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".width", this.tempWidth);
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".x", this.tempX);
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".y", this.tempY);
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".visible", this.tempVisible);
			isColumnObject = false;
		} else if (name.equalsIgnoreCase("EditStyle")) {
			// EditStyle values go under the ColumnObject key of the current tempName, since the
			// EditStyle start tag does not reset the name.
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".EditStyle.format", this.tempFormat);
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".EditStyle.mask", this.tempMask);
			this.addPropertyValue(tempName, "ColumnObject." + tempName + ".EditStyle.required", this.tempRequired);
			isEditStyle = false;
		} else if (name.equalsIgnoreCase("initial") && isTableColumn) {
			// initial counts only inside table_column and is stored straight from tempVal under
			// the name read there.
			this.addPropertyValue(tempName, "TableDefinition.table_column." + tempName + ".initial", this.tempVal);
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {
		// Appends every chunk SAX delivers, so text split across several callbacks is kept whole;
		// the value is cleared again on each start tag.
		tempVal = tempVal + new String(buf, offset, len);
	}

	/**
	 * Looks up the column's map and, the first time a column is seen, creates it prefilled with
	 * empty values so each column gets a fixed key order; a later put on an existing key keeps its
	 * position in the LinkedHashMap.
	 */
	private void addPropertyValue(String colName, String property, String value) {
		LinkedHashMap<String, String> pMap = this.propertyMap.get(colName);
		if (pMap == null) {
			// first time this column is seen: pre-fill all known property keys with empty values
			pMap = new LinkedHashMap<String, String>();
			// The first property decides the prefill: a key containing "GroupBox" gives the two
			// GroupBox entries, anything else, null included, gives the twelve column entries.
			if (property != null && property.indexOf("GroupBox")!=-1)
			{
				pMap.put("GroupBox." + colName + ".text", ""); //$NON-NLS-1$
				pMap.put("GroupBox." + colName + ".visible", ""); //$NON-NLS-1$
			}
			else
			{
				pMap.put("TextObject." + colName + "_t.text", ""); //$NON-NLS-1$
				pMap.put("TextObject." + colName + "_t.visible", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".tabsequence", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".protect", ""); //$NON-NLS-1$
				pMap.put("TableDefinition.table_column." + colName + ".initial", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".EditStyle.format", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".EditStyle.mask", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".EditStyle.required", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".width", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".x", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".y", ""); //$NON-NLS-1$
				pMap.put("ColumnObject." + colName + ".visible", ""); //$NON-NLS-1$
			}
			propertyMap.put(colName, pMap);
		}
		// A null property means create-only, as used for table_column names.
		if (property != null) {
			pMap.put(property, value);
		}
	}
}
