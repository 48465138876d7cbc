/*
 * Holds display metadata for one text element: its label text, position and size, styling, and
 * edit and validation settings. Name and text are cleaned when set, turning null or "null" into
 * "". Most other string properties are stored as given and cleaned by their getters instead.
 * dataType, popHelpInfo, maskValue and format pass through unchanged. Coordinates and width have
 * both String and int getters, and two flag methods derive pop-help presence and date typing from
 * the stored values.
 */
package ibase.webitm.bean;

/**
 * This bean will have meta data information for an I18N Element ie. having meta data information For Text type
 * Html Elements for Grid this bean will not be used ( ie) having internationalized text
 * Such as Labels, Title text etc..
 */

public class I18NMetadataObject {

	/**
	 * name and text are cleaned by their setters, so after a setter call they are never null.
	 */
	String name = "";
	String text = "";
	/**
	 * xCord, yCord and width default to 0 and are read either as int or as their String form.
	 */
	int xCord;
	int yCord;
	int width;

	/**
	 * These strings are stored raw and cleaned on read, so a null set here reads back as "".
	 */
	String alignment = "";
	String visible = "";
	String fontFace = "";
	String fontHeight = "";
	String border = "";
	int limit;
	int height;

	String tabIndex = "";
	String editStyle = "";
	String autoScroll = "";
	String caseString = "";
	String required = "";
	String protect = "";
	String metaType = "";
	/**
	 * Defaults to "text". Its getter and setter pass the value through unchanged.
	 */
	String dataType = "text";
	/**
	 * popHelpInfo, maskValue and format are returned exactly as stored and can be null if set to
	 * null.
	 */
	String popHelpInfo = "";
	String maskValue = "";
	String format="";

	public I18NMetadataObject(){
		
	}
	
	
	
	public String getName() {
		return this.name;
	}

	public void setName( String name ) {
		this.name = checkNull( name );
	}

	public String getText() {
		return this.text;
	}

	public void setText( String text ) {
		this.text = checkNull( text );
	}

	

	/**
	 * String form of the coordinate: an xCord of 120 reads as "120".
	 */
	public String getXCord() {
		return String.valueOf(xCord);
	}

	public int getIntXCord() {
		return xCord;
	}

	public void setXCord( int xCord ) {
		this.xCord = xCord;
	}

	public String getYCord() {
		return String.valueOf(yCord);
	}

	public int getIntYCord() {
		return yCord;
	}

	public void setYCord( int yCord ) {
		this.yCord = yCord;
	}

	public String getWidth() {
		return String.valueOf(width);
	}

	public int getIntWidth() {
		return width;
	}
	
	public void setWidth( int width ) {
		this.width = width;
	}

	public String getAlignment() {
		return checkNull( this.alignment );
	}

	public void setAlignment( String alignment ) {
		this.alignment = alignment;
	}

	public String getVisible() {
		return checkNull( visible );
	}

	public void setVisible( String visible ) {
		this.visible = visible;
	}

	public String getFontFace() {
		return checkNull( fontFace );
	}

	public void setFontFace( String fontFace ) {
		this.fontFace = fontFace;
	}

	public String getFontHeight() {
		return checkNull( fontHeight );
	}

	public void setFontHeight( String fontHeight ) {
		this.fontHeight = fontHeight;
	}

	public String getBorder() {
		return checkNull( border );
	}

	public void setBorder( String border ) {
		this.border = border;
	}

	/**
	 * A second accessor pair for the same xCord field. setxCord and setXCord write the same value.
	 */
	public int getxCord() {
		return xCord;
	}

	public void setxCord( int xCord ) {
		this.xCord = xCord;
	}
	public int getyCord() {
		return yCord;
	}

	public void setyCord( int yCord ) {
		this.yCord = yCord;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit( int limit ) {
		this.limit = limit;
	}
	public int getHeight() {
		return height;
	}

	public void setHeight( int height ) {
		this.height = height;
	}

	public String getTabIndex() {
		return checkNull( tabIndex );
	}

	public void setTabIndex( String tabIndex ) {
		this.tabIndex = tabIndex;
	}

	public String getEditStyle() {
		return checkNull( editStyle );
	}

	public void setEditStyle( String editStyle ) {
		this.editStyle = editStyle;
	}

	public String getAutoScroll() {
		return checkNull( autoScroll );
	}

	public void setAutoScroll( String autoScroll ) {
		this.autoScroll = autoScroll;
	}

	/**
	 * Backed by the caseString field.
	 */
	public String getCase() {
		return checkNull( caseString );
	}

	public void setCase( String caseString ) {
		this.caseString = caseString;
	}

	public String getRequired() {
		return checkNull( required );
	}

	public void setRequired( String required ) {
		this.required = required;
	}

	public String getProtect() {
		return checkNull( protect );
	}

	public void setProtect( String protect ) {
		this.protect = protect;
	}
	public String getMetaType() {
		return checkNull( metaType );
	}

	public void setMetaType( String metaType ) {
		this.metaType = metaType;
	}

	public String getDataType() {
		return this.dataType;
	}

	public void setDataType( String dataType ) {
		this.dataType = dataType;
	}

	public String getPophelpInfo() {
		return this.popHelpInfo;
	}

	public void setPophelpInfo( String popHelpInfo ) {
		this.popHelpInfo = popHelpInfo;
	}

	public String getMask() {
		return maskValue;
	}

	public void setMask( String maskValue ) {
		this.maskValue = maskValue;
	}

	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * True only when popHelpInfo, after cleaning and trimming, has content. A value of "  " or
	 * "NULL" gives false.
	 */
	public boolean isPophelpExist() {
		boolean pophelpExist = false;
		if ( checkNull(popHelpInfo).trim().length() > 0 ) {
			pophelpExist = true;
		}
		return pophelpExist;
	}
	
	/**
	 * Matches datetime, date or timestamp in any case. A null dataType gives false, because
	 * equalsIgnoreCase returns false for null.
	 */
	public boolean isDateField() {
		boolean dateField = false;
		if ( "datetime".equalsIgnoreCase( dataType )
				|| "date".equalsIgnoreCase( dataType )
				|| "timestamp".equalsIgnoreCase( dataType )
				) {
			dateField = true;
		}
		return dateField;
	}

	/**
	 * Treats the text "null", in any case, the same as a null reference, so "NULL" becomes "".
	 */
	private String checkNull( String value ) {
		if ( ( value == null ) || ( "null".equalsIgnoreCase(value) ) ) {
			value = "";
		}
		return value;
	}
	/**
	 * The output lists positions, sizes, name, text and the style and edit strings. dataType,
	 * popHelpInfo, maskValue and format do not appear.
	 */
	public String toString(){
		String details="xCord["+xCord+"]yCord["+yCord+"]width["+width+"]limit["+limit+"]height["+height+"]name["+name+"]text["+text+"]alignment["+alignment+"]visible["+visible+"]fontFace["+fontFace+"]fontHeight["+fontHeight+"]border["+border+"]tabIndex["+tabIndex+"]editStyle["+editStyle+"]autoScroll["+autoScroll+"]caseString["+caseString+"]required["+required+"]protect["+protect+"]metaType["+metaType+"]";
		return details;
	}
}
