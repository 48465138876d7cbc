/*
 * Holds the properties of one column for the wizard classes, as plain fields with getters and
 * setters. The fields are package-private, so classes in this package can read them directly.
 * Defaults mark the unset state: -1 for the positions and protectedType, 'T' and 'A' for the
 * component type and edit case, and 1 for helpOption. setValuesMap is the only setter that copies
 * its argument. Many accessors declare throws Exception even though they only assign or return, so
 * callers must catch or declare it.
 */
package ibase.webitm.utility.wiz;

import java.util.HashMap;

public class Column extends Entities{
	int colID;
	String logicalName = null;
	String physicalName = null;
	String displayName = null;
	String browName = null;
	String colType = null;
	String update = null;
	String band = null;
	String format = null;
	String popUpSource = null;
	int multiOptPopUp=0;
	String popUpColNames = null;
	String filterString = null;
	String popUpObjName = null;
	String popUpParam = null;
	int size;
	int tabSequence;
	/**
	 * sqlPos, browPos and browSequence stay -1 until their setters are called, which separates
	 * "never set" from position 0.
	 */
	int sqlPos = -1;
	int browPos = -1;
	int browSequence = -1;
	boolean updateWhereClause;
	boolean key;
	boolean popUpExists = false;
	boolean srvCallOnChange = false;
	boolean isChanged = false;
	/**
	 * Defaults to true, whereas isChanged defaults to false.
	 */
	boolean isChangeUpdated = true;
	boolean isRequired = false;
	/**
	 * The defaults 'T' and 'A' hold until setCompType or setEditCase is called.
	 */
	char compType = 'T';
	char editCase = 'A';
	/**
	 * Stays -1 until setProtectedType is called.
	 */
	int protectedType = -1;
	/**
	 * Stays null until setValuesMap is called, so getValuesMap can return null.
	 */
	HashMap valuesMap = null;
	int limit = 0;
	/**
	 * Starts as an empty string, not null, so getText gives "" for a column whose text was never
	 * set.
	 */
	String text = "";
	String scroll = null;
	String type = null;
	int width;
	int alignment;
	/**
	 * Defaults to 1, not 0.
	 */
	int helpOption = 1;
	public void setColID(int colID)
	{
		this.colID = colID;
	}
	public int getColID()
	{
		return this.colID;
	}
	public void setIsChanged(boolean isChanged)
	{
		this.isChanged = isChanged;
	}
	public boolean isChanged()
	{
		return this.isChanged;
	}
	public void setIsRequired(boolean isRequired)
	{
		this.isRequired= isRequired;
	}
	public boolean isRequired()
	{
		return this.isRequired;
	}
	public void setEditCase(char editCase)
	{
		this.editCase = editCase;
	}
	public char getEditCase()
	{
		return this.editCase;
	}
	public void setIsChangeUpdated(boolean isChangeUpdated)
	{
		this.isChangeUpdated = isChangeUpdated;
	}
	public boolean isChangeUpdated()
	{
		return this.isChangeUpdated;
	}
	public void setLogicalName(String logicalName)
	{
		this.logicalName = logicalName;
	}
	public String getLogicalName()
	{
		return this.logicalName;
	}
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	public String getDisplayName()
	{
		return this.displayName;
	}
	public void setBrowName(String browName)
	{
		this.browName = browName;
	}
	public String getBrowName()
	{
		return this.browName;
	}
	public void setPhysicalName(String physicalName)
	{
		this.physicalName = physicalName;
	}
	public String getPhysicalName()
	{
		return this.physicalName;
	}
	public void setColType(String colType)
	{
		this.colType = colType;
	}
	public String getColType()
	{
		return this.colType;
	}
	public void setSize(int size)
	{
		this.size = size;
	}
	public int getSize()
	{
		return this.size;
	}
	public void setUpdate(String update)
	{
		this.update = update;
	}
	public String getUpdate()
	{
		return this.update;
	}
	public void setUpdateWhereClause(boolean updateWhereClause)
	{
		this.updateWhereClause = updateWhereClause;
	}
	public boolean isUpdateWhereClause()
	{
		return this.updateWhereClause;
	}
	public void setKey(boolean key)
	{
		this.key = key;
	}
	public boolean isKey()
	{
		return key;
	}
	public void setBand(String band)
	{
		this.band = band;
	}
	public String getBand()
	{
		return this.band;
	}
	public void setFormat(String format)
	{
		this.format = format;
	}
	public String getFormat()
	{
		return this.format;
	}
	public void setTabSequence(int tabSequence)
	{
		this.tabSequence = tabSequence;
	}
	public int getTabSequence()
	{
		return this.tabSequence;
	}
	/**
	 * Declares throws Exception although it only assigns; the same holds for the other accessors
	 * that declare it.
	 */
	public void setSQLPos(int sqlPos) throws Exception
	{
		this.sqlPos = sqlPos;
	}
	public int getSQLPos() throws Exception
	{
		return this.sqlPos;
	}
	public void setBrowPos(int browPos) throws Exception
	{
		this.browPos = browPos;
	}
	public  int getBrowPos() throws Exception
	{
		return this.browPos;
	}
	public void setBrowSequence(int pos) throws Exception
	{
		this.browSequence = pos;
	}
	public  int getBrowSequence() throws Exception
	{
		return this.browSequence;
	}
	public void setPopUpExists(boolean popUpExists) throws Exception
	{
		this.popUpExists = popUpExists;
	}
	public boolean getPopUpExists() throws Exception
	{
		return this.popUpExists;
	}
	public void setPopUpObjName(String popUpObjName) throws Exception
	{
		this.popUpObjName = popUpObjName;
	}
	public String getPopUpObjName()  throws Exception
	{
		return this.popUpObjName;
	}
	public void setPopUpSource(String popUpSource) throws Exception
	{
		this.popUpSource = popUpSource;
	}
	public String getPopUpSource()  throws Exception
	{
		return this.popUpSource;
	}
	/**
	 * Stays 0 until set; setMultiOptionPopUp stores any int as given.
	 */
	public void setMultiOptionPopUp(int multiOptPopUp)
	{
		this.multiOptPopUp = multiOptPopUp;
	}
	public int getMultiOptionPopUp()
	{
		return this.multiOptPopUp;
	}
	public void setPopUpColNames(String popUpColNames) throws Exception
	{
		this.popUpColNames = popUpColNames;
	}
	public String getPopUpColNames()  throws Exception
	{
		return this.popUpColNames;
	}
	public void setFilterString(String filterString) throws Exception
	{
		this.filterString = filterString;
	}	
	public String getFilterString()  throws Exception
	{
		return this.filterString;
	}	
	public void setPopUpParam(String popUpParam) throws Exception
	{
		this.popUpParam = popUpParam;
	}
	public String getPopUpParam()  throws Exception
	{
		return this.popUpParam;
	}
	public void setSrvCallOnChange(boolean srvCallOnChange) throws Exception
	{
		this.srvCallOnChange = srvCallOnChange;
	}
	public boolean getSrvCallOnChange() throws Exception
	{
		return this.srvCallOnChange;
	}
	public void setValuesMap(HashMap valuesMap) throws Exception
	{
		// Copies into a new HashMap, so later changes to the caller's map do not reach this
		// column; a null argument makes the HashMap constructor throw NullPointerException.
		this.valuesMap = new HashMap(valuesMap);

	}
	public HashMap getValuesMap() throws Exception
	{
		// Returns the internal copy itself, so changes made through the returned map do change
		// this column.
		return this.valuesMap;
	}

	public void setCompType(char compType) throws Exception
	{
		this.compType = compType;
	}
	public char getCompType() throws Exception
	{
		return this.compType;
	}
	
	public void setProtectedType(int protectedType) throws Exception
	{
		this.protectedType = protectedType;
	}
	public int getProtectedType() throws Exception
	{
		return this.protectedType;
	}
	public void setLimit(int limit){
		this.limit=limit;
	}
	public int getLimit(){
		return this.limit;
	}
	public void setText(String text){
		this.text=text;
	}
	public String getText(){
		return this.text;
	}
	
	/**
	 * Stored in the field scroll; the accessor pair is named ScrollProperty.
	 */
	public void setScrollProperty(String vScroll){
		scroll = vScroll;
	}
	
	public String getScrollProperty() {
		return scroll;
	}
	public void setHelpOption(int helpOption){
		this.helpOption = helpOption;
	}
	public int getHelpOption(){
		return this.helpOption;
	}
	/**
	 * type, width and alignment have setters only; other code in this package reads them as
	 * fields.
	 */
	public void setType(String type){
		this.type = type;
	}
	public void setWidth(int width){
		this.width = width;
	}
	public void setAlignment(int alignment){
		this.alignment = alignment;
	}
}
