/*
 * Holds the settings of one column: identity, names, type and size, update and key flags, band,
 * format, position, tab order, alignment, color, visibility, a drop-down value map, a case setting
 * and a precision. Each value is read and written through plain accessors with no checks or
 * conversion.
 */
package ibase.webitm.utility;

import java.util.HashMap;

public class Column 
{
	/**
	 * Unset int fields read as 0 and unset booleans as false, so a getter cannot tell an unset
	 * value from a real zero or false.
	 */
	int colID;
	String logicalName;
	String physicalName;
	/**
	 * displayName and update start as null, not as empty text, so callers must check for null.
	 */
	String displayName                                  = null;
	String colType;
	int size;
	String update                                       = null;
	boolean updateWhereClause;
	boolean key;
	String band;
	String format;
	int tabSequence;
	int alignment;
	int color;
	int x;
	int y;
	int visible;

	HashMap<String, String> dropDownFieldMap            = null;
	private String fieldCase                            = null;
	/**
	 * Precision stays 0 until it is set.
	 */
	private int fieldPresicion                          = 0;

	public void setColID(int colID) 
	{

		this.colID               = colID;
	}

	public int getColID() 
	{

		return colID;
	}

	public void setLogicalName(String logicalName) 
	{

		this.logicalName         = logicalName;
	}

	public String getLogicalName() 
	{

		return logicalName;
	}

	public void setDisplayName(String displayName) 
	{

		this.displayName         = displayName;
	}

	public String getDisplayName() 
	{

		return displayName;
	}

	public void setPhysicalName(String physicalName) 
	{

		this.physicalName        = physicalName;
	}

	public String getPhysicalName() 
	{

		return physicalName;
	}	

	public void setColType(String colType) 
	{

		this.colType             = colType;
	}

	public String getColType() 
	{

		return colType;
	}

	public void setSize(int size) 
	{

		this.size                = size;
	}

	public int getSize() 
	{

		return size;
	}

	public void setUpdate(String update) 
	{

		this.update              = update;
	}

	public String getUpdate() 
	{
		return update;
	}

	public void setUpdateWhereClause(boolean updateWhereClause) 
	{

		this.updateWhereClause   = updateWhereClause;
	}

	public boolean isUpdateWhereClause() 
	{
		return updateWhereClause;
	}
	public void setKey(boolean key) 
	{

		this.key                 = key;
	}

	public boolean isKey() 
	{
		return key;
	}

	public void setBand(String band) 
	{
		this.band                = band;
	}

	public String getBand() 
	{
		return band;
	}

	public void setFormat(String format) 
	{
		this.format              = format;
	}

	public String getFormat() 
	{
		return format;
	}

	public void setTabSequence(int tabSequence) 
	{

		this.tabSequence         = tabSequence;
	}

	public int getTabSequence() 
	{
		return tabSequence;
	}	

	public void setAlignment(int alignment) {
		this.alignment           = alignment;

	}

	public int getAlignment() 
	{
		return alignment;
	}

	public void setColor(int color) 
	{
		this.color               = color;
	}

	public int getColor() 
	{
		return color;
	}

	public void setX(int x) 
	{
		this.x                   = x;
	}

	public int getX() 
	{	
		return x;
	}

	public void setY(int y)
	{
		this.y                   = y;
	}

	public int getY() 
	{	
		return y;
	}

	public void setVisible(int visible) 
	{
		this.visible = visible;
	}

	public int getVisible() 
	{
		return visible;
	}
	/**
	 * The stored map reference itself is returned, so changes made through it show up in this
	 * column.
	 */
	public HashMap<String, String> getDropDownFieldMap() 
	{
		return dropDownFieldMap;
	}

	public void setDropDownFieldMap(HashMap<String, String> dropDownFieldMap) 
	{
		this.dropDownFieldMap    = dropDownFieldMap;
	}

	public String getFieldCase() 
	{
		return fieldCase;
	}
	public void setFieldCase(String fieldCase) 
	{
		this.fieldCase    = fieldCase;
	}
	/**
	 * Despite its setter name, this no-argument form returns the stored precision and changes
	 * nothing; it is the only way to read it.
	 */
	public int setFieldPresicion() 
	{
		return fieldPresicion;
	}
	public void setFieldPresicion(int fieldpresicion) 
	{
		this.fieldPresicion    = fieldpresicion;
	}
}
