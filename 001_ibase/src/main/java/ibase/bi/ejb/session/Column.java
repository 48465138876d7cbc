/*
 * Holds the settings for one report column: its logical, display and physical names, source table
 * and schema, query number, formatting (font, colours, style flags, alignment, width, image size),
 * date patterns, sort settings and display order. Each setter stores its argument unchanged,
 * except setCustomString, which first strips line breaks. Most accessors wrap the field access in
 * the same try/catch: set error code 0 through BIException, print the stack trace and rethrow. The
 * private accessors and the image-size accessors rethrow without those two steps. No call order is
 * required, since fields keep their declared defaults until a setter runs, and clone gives a
 * field-by-field copy of a configured column.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Column implements Serializable, Cloneable {
	/**
	 * The names are set and read independently; nothing in this class keeps them consistent with
	 * one another. userDisplayName can be written only through the private setter below.
	 */
	String logicalName, displayName, physicalName, userDisplayName;

	/**
	 * Starts at 0, the int default, until setQueryNo runs.
	 */
	int queryNo;

	/**
	 * The literal "default" is what getUnits returns when setUnits is never called.
	 */
	String units = "default";

	boolean isRound = false;

	/**
	 * Stored as a string code; setAlignment accepts any string without checking it against a set
	 * of values.
	 */
	String alignment = "2";

	/**
	 * Read and written only through the private accessors, so code outside this class cannot reach
	 * it through a method.
	 */
	String hidden = "";

	String table;

	/**
	 * getDataType returns "NUMBER" until a caller sets another type.
	 */
	String dataType = "NUMBER";

	String font = "TIMES NEW ROMAN";// default fontName

	String fgColor = "";

	String bgColor = "";

	/**
	 * Kept as text rather than a number, so any parsing happens in the code that reads it.
	 */
	String width = "100";

	/**
	 * Stays null until setDBPattern runs, so callers of getDBPattern must handle null.
	 */
	String dbPattern = null;

	/**
	 * Null by default, like dbPattern; getDisplayPattern returns null until it is set.
	 */
	String displayPattern = null;

	int fontSize = 10; // default fontSize

	/**
	 * All three are 0 until set, and they are ints rather than booleans, so callers compare
	 * numeric values.
	 */
	int underline, italic, bold; // default values

	int placement = 2; // Viewer's middle section,1 - for Top,3 - for Bottom

	/**
	 * An int flag that is read back through isCaps, which also returns an int.
	 */
	int caps; // Capitalisation

	/**
	 * False until setExists(true) is called.
	 */
	boolean exists = false;

	int position;

	private boolean isCalulatedColumn = false;

	/**
	 * Columns start visible; only setVisible(false) changes this.
	 */
	private boolean visible = true;

	/**
	 * The sort fields are plain strings, and their setters accept any value, not only "ascending"
	 * or "text".
	 */
	String sortOrder = "ascending";

	String sortType = "text";

	int sortPosition;

	/**
	 * Starts at -1, so getDispSequence returns -1 for a column that was never given a display
	 * sequence.
	 */
	private int dispSequence = -1;

	String size = "";

	String expression = "";

	String defaultFunction = "";

	String schema;

	/**
	 * Always holds text with no '\n' or '\r', because setCustomString removes them before storing.
	 */
	String customString = "";

	int imageWidth = 10; // default imageWidth

	int imageHeight = 10; // default imageHeight

	public Column() {
	}

	/**
	 * The try/catch used here recurs in most accessors: any Exception sets error code 0 through
	 * BIException, prints its stack trace and is rethrown unchanged to the caller.
	 */
	public void setPosition(int position) throws Exception {
		try {
			this.position = position;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getPosition() throws Exception {
		try {
			return position;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/* For Capitalisation */
	public void setCaps(int caps) throws Exception {
		try {
			this.caps = caps;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the stored int, not a boolean, despite the is-prefix; callers must compare the value
	 * themselves.
	 */
	public int isCaps() throws Exception {
		try {
			return caps;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setExists(boolean exists) throws Exception {
		try {
			this.exists = exists;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public boolean isExists() throws Exception {
		try {
			return exists;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	// background colour;
	public void setBGColor(String color) throws Exception {

		try {
			this.bgColor = color;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getBGColor() throws Exception {
		try {
			return bgColor;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/* fore ground Colour */
	public void setFGColor(String color) throws Exception {
		try {
			this.fgColor = color;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getFGColor() throws Exception {
		try {
			return fgColor;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setLogicalName(String logicalName) throws Exception {
		try {
			this.logicalName = logicalName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getLogicalName() throws Exception {
		try {
			return logicalName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setQueryNo(int queryNo) throws Exception {
		try {
			this.queryNo = queryNo;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getQueryNo() throws Exception {
		try {
			return queryNo;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;

		}
	}

	public void setDisplayName(String displayName) throws Exception {
		try {
			this.displayName = displayName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getDisplayName() throws Exception {
		try {
			return displayName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setPhysicalName(String physicalName) throws Exception {
		try {
			this.physicalName = physicalName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getPhysicalName() throws Exception {
		try {
			return physicalName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Unlike the public accessors, this one rethrows without setting an error code or printing the
	 * trace.
	 */
	private void setUserDisplayName(String userDisplayName) throws Exception {
		try {
			this.userDisplayName = userDisplayName;
		} catch (Exception e) {
			throw e;
		}
	}

	public String getUserDisplayName() throws Exception {
		try {
			return userDisplayName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setUnits(String units) throws Exception {
		try {
			this.units = units;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getUnits() throws Exception {
		try {
			return units;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setRound(boolean isRound) throws Exception {
		try {
			this.isRound = isRound;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the isRound field; the getter uses the get-prefix while the field uses the
	 * is-prefix.
	 */
	public boolean getRound() throws Exception {
		try {
			return isRound;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setAlignment(String alignment) throws Exception {
		try {
			this.alignment = alignment;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getAlignment() throws Exception {
		try {
			return alignment;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Private, and it rethrows without the BIException error code or a printed trace.
	 */
	private void setHidden(String hidden) throws Exception {
		try {
			this.hidden = hidden;
		} catch (Exception e) {
			throw e;
		}
	}

	private String getHidden() throws Exception {
		try {
			return hidden;
		} catch (Exception e) {
			throw e;
		}
	}

	public void setTable(String table) throws Exception {
		try {
			this.table = table;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getTable() throws Exception {
		try {
			return table;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Any int is accepted; no check keeps the value within the 1 to 3 range described on the
	 * field.
	 */
	public void setPlacement(int placement) throws Exception {
		try {
			this.placement = placement;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getPlacement() throws Exception {
		try {
			return placement;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setDataType(String dataType) throws Exception {
		try {
			this.dataType = dataType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getDataType() throws Exception {
		try {
			return dataType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	// ///////Date Format////////

	public void setDisplayPattern(String displayPattern) throws Exception {
		try {
			this.displayPattern = displayPattern;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getDisplayPattern() throws Exception {
		try {
			return displayPattern;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	// ///////////dbPattern ///////////////////////////////////////////////

	public void setDBPattern(String dbPattern) throws Exception {
		try {
			this.dbPattern = dbPattern;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns null if setDBPattern was never called.
	 */
	public String getDBPattern() throws Exception {
		try {
			return dbPattern;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setFont(String font) throws Exception {
		try {
			this.font = font;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getFont() throws Exception {
		try {
			return font;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setFontSize(int fontSize) throws Exception {
		try {
			this.fontSize = fontSize;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getFontSize() throws Exception {
		try {
			return fontSize;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The width is taken as a string and stored as given, with no numeric check.
	 */
	public void setWidth(String width) throws Exception {
		try {
			this.width = width;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getWidth() throws Exception {
		try {
			return width;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setBold(int bold) throws Exception {
		try {
			this.bold = bold;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getBold() throws Exception {
		try {
			return bold;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setItalic(int italic) throws Exception {
		try {
			this.italic = italic;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getItalic() throws Exception {
		try {
			return italic;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setUnderline(int underline) throws Exception {
		try {
			this.underline = underline;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getUnderline() throws Exception {
		try {
			return underline;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * This flag alone decides what isVisible reports; no other setter changes it.
	 */
	public void setVisible(boolean visible) throws Exception {
		try {
			this.visible = visible;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public boolean isVisible() throws Exception {
		try {
			return visible;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setSortType(String sortType) throws Exception {
		try {
			this.sortType = sortType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getSortType() throws Exception {
		try {
			return sortType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Stored as given with no normalisation, so a value's case and spelling reach readers exactly
	 * as the caller passed them.
	 */
	public void setSortOrder(String sortOrder) throws Exception {
		try {
			this.sortOrder = sortOrder;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getSortOrder() throws Exception {
		try {
			return sortOrder;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setSortPosition(int sortPosition) throws Exception {
		try {
			this.sortPosition = sortPosition;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getSortPosition() throws Exception {
		try {
			return sortPosition;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setSize(String size) throws Exception {
		try {
			this.size = size;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getSize() throws Exception {
		try {
			return size;

		} catch (Exception e) {

			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setExpression(String expression) throws Exception {
		try {
			this.expression = expression;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getExpression() throws Exception {
		try {
			return expression;

		} catch (Exception e) {

			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setDefaultFunction(String defaultFunction) throws Exception {
		try {
			this.defaultFunction = defaultFunction;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getDefaultFunction() throws Exception {
		try {
			return defaultFunction;

		} catch (Exception e) {

			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setSchema(String schema) throws Exception {
		try {
			this.schema = schema;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getSchema() throws Exception {
		try {
			return schema;

		} catch (Exception e) {

			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	// stores the text with all line breaks removed
	public void setCustomString(String text) throws Exception {
		try {
			// Using both '\n' and '\r' as delimiters makes a Windows "\r\n" pair, and any run of
			// breaks, count as a single separator; tokens never contain either character.
			StringTokenizer stkn = new StringTokenizer(text, "\n\r");
			String retString = "";
			// The tokens are joined with nothing between them. For example, "ab\r\ncd\n" gives the
			// tokens "ab" and "cd", so "abcd" is stored. Text made only of line breaks gives no
			// tokens, so "" is stored.
			while (stkn.hasMoreTokens()) {
				retString += stkn.nextToken();
			}
			// The field is assigned only after the whole loop finishes, so an exception during
			// tokenising leaves the previous customString in place.
			customString = retString;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getCustomString() throws Exception {
		try {

			return customString;

		} catch (Exception e) {

			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * No range check is made; passing -1 restores the unset default.
	 */
	public void setDispSequence(int dispSequence) throws Exception {
		try {
			this.dispSequence = dispSequence;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public int getDispSequence() throws Exception {
		try {
			return dispSequence;

		} catch (Exception e) {

			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	protected Object clone() {
		// Starts as a plain Object, so if super.clone fails, the caller receives that Object
		// rather than a Column.
		Object Obj = new Object();
		try {
			// Object.clone copies each field value into a new Column; the String fields share the
			// same immutable instances, and no field is deep-copied.
			Obj = super.clone();

		} catch (Exception e) {
			// A cloning failure is only logged, not rethrown, so the caller sees no exception and
			// gets back the plain Object.
			BaseLogger.log("0", null, null, "Error: While Cloning Column Object :" + e);
		}
		return Obj;
	}

	/**
	 * The image-size accessors rethrow any exception without the BIException error code or a
	 * printed trace.
	 */
	public void setImageWidth(int imageWidth) throws Exception {
		try {
			this.imageWidth = imageWidth;
		} catch (Exception e) {
			throw e;
		}
	}

	public int getImageWidth() throws Exception {
		try {
			return imageWidth;
		} catch (Exception e) {
			throw e;
		}
	}

	public void setImageHeight(int imageHeight) throws Exception {
		try {
			this.imageHeight = imageHeight;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns 10 if setImageHeight was never called, matching the field's declared default.
	 */
	public int getImageHeight() throws Exception {
		try {
			return imageHeight;
		} catch (Exception e) {
			throw e;
		}
	}

}
