/*
 * Parses an XML metadata file into a DOM once in the constructor and turns its table_column
 * entries into a list of Column objects. From that list it builds lookup tables, most keyed by a
 * column's logical name: types, sizes, physical and display names, drop-down values, key lists and
 * editable or non-editable sets. initialize() must call createColumns() first, because every other
 * builder walks columnsList; it fills most tables at once, and the remaining ones are built by
 * their getters on first use while the field is still null. SQL text, the table list and compute
 * columns are not read here but come from a new SQLMaker on each call.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetaDataObject
{
	/**
	 * Parsed metadata document and the single source for every builder; getColumnsList() re-reads
	 * it whenever columnsList is null.
	 */
	Document dom = null;

	ArrayList tableList;

	ArrayList columnsList;

	ArrayList argNamesList;

	ArrayList logicalNameList;

	String queryString = null;

	String tableToBeUpdated = null;

	ArrayList keyList;

	ArrayList primaryKeyPhyNameList;

	ArrayList primaryKeyLogNameList;

	ArrayList primaryKeyDataTypeList;

	/**
	 * Maps the 1-based column ID (document order of table_column) to the column's logical name.
	 */
	HashMap colIDLogNameMap;

	HashMap colLogNameTypeMap;

	HashMap colLogNameSizeMap;

	HashMap physicalNameDisplayNameMap;

	HashMap physicalNameLogicalNameMap;

	/**
	 * Hashtable rather than HashMap, so a null logical or physical name makes put throw
	 * NullPointerException, which the builder rethrows as ITMException.
	 */
	Hashtable updateableLogPhyColNames;

	Hashtable nonEditableLogPhyColNames;

	Hashtable updateableLogNameColType;

	LinkedList noUpdateBandLinkList;

	String objContext;

	private HashMap dropDownColValueMap;

	private HashMap colDataTypeNameMap;

	/**
	 * Default only; createColumns() overwrites it with the document's database element or
	 * CommonConstants.DB_NAME, and the result is passed to every SQLMaker created here.
	 */
	String database = "oracle";

	/**
	 * File path kept after parsing because SQLMaker re-reads the file by name for SQL, table list
	 * and compute columns.
	 */
	protected String filename;

	private HashMap<String, String> tabOrderWiseLogicalNameMap;
	private HashMap<String, String> editableLogicalNameMap;

	private HashMap fieldCaseValMap;

	private HashMap fieldPrecisionValMap;
	
	   private HashMap<String, String> nonEditableLogPhyColMap;

	private HashMap visibleFieldsValueMap;

	   private HashMap<String, Integer> columnAlignmentMap;
	private UserInfoBean userInfo = null;

	/**
	 * Only parses the file; no column data exists until initialize() or one of the lazy getters
	 * runs.
	 */
	public MetaDataObject(String tempFile, UserInfoBean useInfo) throws ITMException {
		try {

			filename = tempFile;
			File file = new File(filename);

			DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are never resolved while reading the metadata file
			factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory1.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser1 = factory1.newDocumentBuilder();
			// Parsing a missing file throws FileNotFoundException, caught below; any other parser
			// or feature failure falls to the generic catch, and both are logged and wrapped in
			// ITMException.
			dom = parser1.parse(file);
			// Assigned only after a successful parse, so a failed constructor leaves no half-built
			// object to the caller.
			userInfo = useInfo;
		}
		catch (FileNotFoundException fileNotFound) {
			BaseLogger.log("0", null, null,
						"Exception :DWObject :constructor :==>" + fileNotFound.getMessage());
			throw new ITMException(fileNotFound);
		}
		catch (Exception e) {
			 BaseLogger.log("0",null,null,"Exception :DWObject :constructor :==>"+e.getMessage());
			 throw new ITMException(e);
		}
	}

	/**
	 * Synchronized so two threads cannot interleave the builders, which all replace shared fields;
	 * the other lazy getters are not synchronized except getColumnsList().
	 */
	public synchronized void initialize() throws ITMException
	{
		try {

				// Must stay first: every later builder iterates columnsList, and createColumns()
				// also sets database and tableToBeUpdated.
				createColumns();
				// Runs after createColumns() because an argument's type is taken from the matching
				// column's type when one exists.
				setArgumentNames();
				createKeyList();
				createPrimaryKeyPhyNameList();
				createColIDLogNameMap();
				createColLogNameTypeMap();
				createColLogNameSizeMap();
				createPhysicalNameDisplayNameMap();
				createPhysicalNameLogicalNameMap();
				createUpdateableLogPhyColNames();
				createUpdateableLogNameColType();
				createDropDownColValueMap();
				createFieldCaseValueMap();
				createFieldPrecisionValueMap();
				createNonEditableLogPhyColMap();
		}
		catch(Exception e) {
			 BaseLogger.log("0",null,null,"Exception :DWObject :initialize :==>"+e.getMessage());
			 throw new ITMException(e);
		}
	}

	/**
	 * Finds the TextObject whose name child equals nameSearch plus "_t", e.g. column "item_code"
	 * matches TextObject "item_code_t"; returns the first match or null when none exists.
	 */
	private Node getCol_OtherTextInfo(Document dom, String nameSearch) throws ITMException {
	Node returnNode = null;
	try{
		NodeList colDetailList = dom.getElementsByTagName("TextObject");
	  	int colDetailListLen = colDetailList.getLength();
			for (int i = 0; i < colDetailListLen; i++)
			{
				Node colNodeTextObject = colDetailList.item(i);
				NodeList colNodeList = colNodeTextObject.getChildNodes();
				int colNodeListLength = colNodeList.getLength();
				// Starts at index 1 to skip the leading whitespace text node; text nodes give
				// "#text" as name and never match "name".
				for (int j = 1; j < colNodeListLength; j++)
				{
					String tagName = null;
					String tagValue = null;
					Node colNode = colNodeList.item(j);
					tagName = colNode.getNodeName().trim();

					if (colNode.getFirstChild() != null)
					{
						if ( colNode.getFirstChild() != null && colNode.getFirstChild().getNodeValue() != null)
						tagValue = colNode.getFirstChild().getNodeValue().trim();
					}
					if (tagName.equals("name") && tagValue.equals(nameSearch.trim() + "_t"))
					{
						returnNode = colDetailList.item(i);
					     return returnNode;
					}
				}
			}
	}
	catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getCol_OtherTextInfo :==>"+e.getMessage());
			throw new ITMException(e);
        }
	return returnNode;
	}

	/**
	 * Returns the first ColumnObject whose name child equals nameSearch exactly, or null; the
	 * caller trims the name before calling.
	 */
	private Node getCol_OtherInfo(Document dom, String nameSearch)
			 throws ITMException
	{
		
		Node returnNode = null;
		  
try{
		NodeList colDetailList = dom.getElementsByTagName("ColumnObject");
			int colDetailListLength = colDetailList.getLength();
			for (int i = 0; i < colDetailListLength; i++)
			{
				Node colNodeColumnObject = colDetailList.item(i);
				NodeList colNodeList = colNodeColumnObject.getChildNodes();
				int colNodeListLength = colNodeList.getLength();
				for (int j = 1; j < colNodeListLength; j++)
				{
					String tagName = null;
					String tagValue = null;
					Node colNode = colNodeList.item(j);
					tagName = colNode.getNodeName().trim();

					if (colNode.getFirstChild() != null)
					{
						// A child element with empty text has a text node but no element child, so
						// getFirstChild() being non-null is the only guard before reading its
						// value.
						tagValue = colNode.getFirstChild().getNodeValue().trim();
					}
					if (tagName.equals("name") && tagValue.equals(nameSearch))
					{
						returnNode = colDetailList.item(i);
						 return returnNode;
					}
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getCol_OtherInfo :==>"+e.getMessage());
			throw new ITMException(e);
	    }
		return returnNode;
	}

	/**
	 * Builds argNamesList with one "fieldName~name~type" entry per argument element, in document
	 * order.
	 */
	private void setArgumentNames() throws ITMException
	{
		
		try
		{
		    argNamesList = new ArrayList();
			int size = dom.getElementsByTagName("argument").getLength();
			for (int k = 0; k < size; k++)
			{
                String argFieldName = null;
                String argName = null;
                String argDataType = null;
                String datetype = "";
				// The argument list is fetched again on every pass; k indexes the same
				// document-order list each time.
				NodeList nL = dom.getElementsByTagName("argument").item(k).getChildNodes();
				int argChildLength = nL.getLength();
				for(int i=0;i<argChildLength;i++)
				{
					if (nL.item(i).getFirstChild() != null)
					{
						if(nL.item(i).getNodeName().equals("field_name"))                          
							argFieldName = nL.item(i).getFirstChild().getNodeValue();                         
						if(nL.item(i).getNodeName().equals("name"))
						{  
							argName = nL.item(i).getFirstChild().getNodeValue();
	                        // Only columns with a display name (a matching "_t" TextObject) are
	                        // considered; when several match, the last one's type wins.
	                        for (int nok = 0; nok < columnsList.size(); nok++)
						    {
							    Column col = (Column) columnsList.get(nok);
							    if (col.getDisplayName() != null)
							    {
								     if (col.getLogicalName().equals(argName))
								   {
									    datetype =
										((Column) columnsList.get(nok)).getColType();	
									}
								}
							col=null;
							}
                       } 
					   if(nL.item(i).getNodeName().equals("type"))
					   {
						    String type = nL.item(i).getFirstChild().getNodeValue();
						// A type found on a matching column takes precedence over the argument's
						// own type; datetype is cleared so it cannot carry over, but it only
						// applies if the name child comes before the type child.
						if(datetype.length() > 0 )
						{
						   argDataType = datetype;
						   datetype = "";
						}
						else if(type.equals("datetime") || type.equals("date"))
						   {
							   argDataType = "date";
						   }
						else
							argDataType = type;
					   }
					}
                }
	            // A missing or empty field_name falls back to the argument name, e.g. name
	            // "site_code" of type "string" with no column match gives
	            // "site_code~site_code~string".
	            if(argFieldName == null ||(argFieldName != null && argFieldName.length() == 0))
					argFieldName = argName; 
				argNamesList.add(argFieldName+"~"+argName+"~"+argDataType);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :setArgumentName_Type :==>"+e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Takes the text of the first non-empty update child of the first TableDefinition element;
	 * tableToBeUpdated stays unchanged if none is found.
	 */
	private void setTableToBeUpdated() throws ITMException
	{
		try
		{
			
			// If the document has no TableDefinition element, item(0) is null, the call fails, and
			// the error is rethrown as ITMException.
			NodeList nL = dom.getElementsByTagName("TableDefinition").item(
					0).getChildNodes();
			int size = nL.getLength();
			for(int i=0;i<size;i++)
			{
				
				if (nL.item(i).getFirstChild() != null&&nL.item(i).getNodeName().equals("update"))
				{
						tableToBeUpdated = nL.item(i).getFirstChild()
								.getNodeValue();
						return;
				}
					
				}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :setTableToBeUpdated :==>"+e.getMessage());
			throw new ITMException(e);
		}
	}
	/**
	 * Creates one Column per table_column element and enriches it from the matching "_t"
	 * TextObject (display text) and ColumnObject (band, format, alignment, tab order, edit style,
	 * colour, position, visibility); replaces columnsList and returns it.
	 */
	private synchronized ArrayList createColumns() throws ITMException
	{
		try
		{
			Node Col_OtherInfoNode = null;
			Node Col_OtherTextInfo = null;
			String tagName = null;
			String tagValue = null;
			// This local shadows the field; only setDatabase() below updates the field.
			String database = null;
			String datetype = null;
			E12GenericUtility genericUtility =new E12GenericUtility();
			Document localDom = dom;
			BaseLogger.log("3", null, null, "In createColumns() filename:[" + filename + "]");
			columnsList = new ArrayList();
			// Reads the first database element; if it is absent or empty, CommonConstants.DB_NAME
			// is used instead.
			Node databaseNode = localDom.getElementsByTagName("database").item(0);
			if (databaseNode != null && databaseNode.getFirstChild() != null)
				database = databaseNode.getFirstChild().getNodeValue();

			if(database == null) 
				database = CommonConstants.DB_NAME;
			
			setDatabase(database);
			// Called here so tableToBeUpdated is set whenever the column list is built, including
			// rebuilds through getColumnsList().
			setTableToBeUpdated();
			NodeList columnsNodeList = localDom.getElementsByTagName("table_column");
			int tableColLength = columnsNodeList.getLength();
			for (int i = 0; i < tableColLength; i++)
			{
				NodeList columnNodeList = columnsNodeList.item(i).getChildNodes();
				Column colObj = new Column();
				int tableColChildLength = columnNodeList.getLength();
				// Steps by two from 1 to visit only element children, assuming each element is
				// separated by one whitespace text node; in compact XML without whitespace, every
				// other element would be skipped.
				for (int j = 1; j < tableColChildLength; j += 2)
				{
					tagName = null;
					tagValue = null;
					Node colNode = columnNodeList.item(j);
					tagName = colNode.getNodeName();
					
					if (tagName != null && colNode.getFirstChild() != null)
						tagValue = colNode.getFirstChild().getNodeValue().trim();
					// IDs are 1-based in document order, e.g. the third table_column gets ID 3;
					// sorting the list later does not change them.
					colObj.setColID(i + 1);
					
					if (tagName.equals("type"))
					{	
						datetype = tagValue;
						colObj.setColType(tagValue);
						// Missing size or precision attributes default to 0; a non-numeric value
						// throws NumberFormatException, which ends up as ITMException.
						String size = "0";
						if (columnNodeList.item(j).getAttributes().getNamedItem("size") != null)
						{
							size = columnNodeList.item(j).getAttributes().getNamedItem("size").getNodeValue();
							
						}
						colObj.setSize(Integer.parseInt(size));
						int precision = 0;
						 if (columnNodeList.item(j).getAttributes().getNamedItem("precision") != null)
						 {
							 precision =Integer.parseInt(columnNodeList.item(j).getAttributes().getNamedItem("precision").getNodeValue());
						       
						 }
						 colObj.setFieldPresicion(precision);
						    
						
					}
					else if (tagName.equals("values"))
					{
						// The values node is serialized and reparsed as its own document so
						// getElementsByTagName("item") searches only this column's items.
						String valuesDomStr=genericUtility.serializeDom(colNode);    
						Document valuesDom=genericUtility.parseString(valuesDomStr);
						NodeList itemNodeList=valuesDom.getElementsByTagName("item");
						int itmNodeLength=itemNodeList.getLength();
						Node itemNode=null;
						String display=null;
						String data=null;
						HashMap<String,String> dropDownFieldMap=new HashMap<String, String>(); 
						for(int itemCtr=0;itemCtr<itmNodeLength;itemCtr++)
						{
							itemNode=itemNodeList.item(itemCtr);							
							// Every item needs both display and data attributes; a missing one
							// gives a null node and a failure that aborts the whole build.
							display=itemNode.getAttributes().getNamedItem("display").getNodeValue();
							data=itemNode.getAttributes().getNamedItem("data").getNodeValue();
							// Keyed by stored data value; a repeated data value keeps the last
							// display text.
							dropDownFieldMap.put(data, display);
						}

						colObj.setDropDownFieldMap(dropDownFieldMap);
					}					
					else if (tagName.equals("dbname"))
					{
						colObj.setPhysicalName(tagValue);
					}
					else if (tagName.equals("updatewhereclause"))
					{
						// Only the exact text "yes" sets the flag; any other value, including
						// "Yes", gives false.
						colObj.setUpdateWhereClause(tagValue.equals("yes")
								? true
								: false);
					}
					else if (tagName.equals("update"))
					{
						colObj.setUpdate(tagValue);
					}
					else if (tagName.equals("key"))
					{
						colObj.setKey(tagValue.equals("yes")
								? true
								: false);
					}
					else if (tagName.equals("name"))
					{
						// The logical name drives both side lookups, so a column without a name
						// child gets no display text or layout data.
						colObj.setLogicalName(tagValue);
						Col_OtherTextInfo = null;
						Col_OtherTextInfo = getCol_OtherTextInfo(localDom, tagValue.trim());
						if (Col_OtherTextInfo != null)
						{
							NodeList   textNodeInfo  = Col_OtherTextInfo.getChildNodes();
							int textNodeInfoLen   =  textNodeInfo.getLength();
							Node colNode2 = null;
							// Visits element children only; if several text children exist, the
							// last non-empty one becomes the display name.
							for (int m = 1; m < textNodeInfoLen; m += 2)
							{
								colNode2 = textNodeInfo.item(m);
								if (colNode2.getNodeName().equals("text"))
									if ( colNode2.getFirstChild() != null)
										colObj.setDisplayName(colNode2.getFirstChild().getNodeValue());
							}
						}
						Col_OtherInfoNode = null;
						Col_OtherInfoNode = getCol_OtherInfo(localDom, tagValue.trim());
							
						if (Col_OtherInfoNode != null)
						{
							NodeList otherNodeinfo = Col_OtherInfoNode.getChildNodes();
							int height = 0, width = 0;
							Node colNode2 = null;
							int otherInfoLen = otherNodeinfo.getLength();
							// Same odd-index walk as the outer loop, so it relies on whitespace
							// between the ColumnObject's child elements.
							for (int l = 1; l < otherInfoLen; l+= 2)
							{
								colNode2 = otherNodeinfo.item(l);
								if (colNode2.getNodeName().equals("band") && colNode2.getFirstChild() != null)
								{
									colObj.setBand(colNode2.getFirstChild().getNodeValue());
								}
								else if (colNode2.getNodeName().equals("format") && colNode2.getFirstChild() != null)
								{
									colObj.setFormat(colNode2.getFirstChild().getNodeValue());
								}
								else if (colNode2.getNodeName().equals("alignment") && colNode2.getFirstChild() != null)
								{
									colObj.setAlignment(Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								}
								else if (colNode2.getNodeName().equals("tabsequence") && colNode2.getFirstChild() != null)
								{
									colObj.setTabSequence(Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								}
								else if (colNode2.getNodeName().equals("EditStyle") && colNode2.getFirstChild() != null)
								{
									NodeList editStyle_Nodeinfo = colNode2.getChildNodes();
									int editStyle_NodeLen = editStyle_Nodeinfo.getLength();
									Node colMaskNode = null;
									String fieldCaseVal="";
									boolean maskPersent = false;
									// Walks every child, text nodes included, so the "no mask"
									// branch below may run before a later mask child is reached.
									for (int k = 0; k < editStyle_NodeLen; k++)
									{
										colMaskNode = editStyle_Nodeinfo.item(k);
										if (colMaskNode.getNodeName().equals("case") && colMaskNode.getFirstChild() != null)
										{
											// the case value of the edit style is kept on the column object
											fieldCaseVal= colMaskNode.getFirstChild().getNodeValue();
											colObj.setFieldCase(fieldCaseVal) ;
										}
										else if (colMaskNode.getNodeName().equals("mask") && colMaskNode.getFirstChild() != null)
										{
											maskPersent = true;
											// For date-like types the mask refines the stored
											// type: a mask starting with "hh:mm:ss" gives "time",
											// one containing "hh:mm" (e.g. "dd/mm/yyyy hh:mm")
											// gives "datetime", any other (e.g. "dd/mm/yy") gives
											// "date". datetype holds the last type value read, so
											// the type child must come before name. Until a mask
											// is seen, any other child of a date or datetime
											// column sets the type to "date".
											if ("datetime".equalsIgnoreCase(datetype) || "date".equalsIgnoreCase(datetype)|| "timestamp".equalsIgnoreCase(datetype))
											{

													if(colMaskNode.getFirstChild().getNodeValue().toLowerCase().startsWith("hh:mm:ss"))
														colObj.setColType("time");
													else if(colMaskNode.getFirstChild().getNodeValue().toLowerCase().indexOf("hh:mm") != -1)
														colObj.setColType("datetime");
													else
														colObj.setColType("date");
											}

										}
										else if (!maskPersent && ("datetime".equalsIgnoreCase(datetype) || "date".equalsIgnoreCase(datetype )))
											colObj.setColType("date");
									}
								}
								else if (colNode2.getNodeName().equals("color") && colNode2.getFirstChild() != null)
								{
									colObj.setColor(
										Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								}
								else if (colNode2.getNodeName().equals("x") && colNode2.getFirstChild() != null)
								{
									colObj.setX(
										Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								}
								else if (colNode2.getNodeName().equals("y") && colNode2.getFirstChild() != null)
								{
									colObj.setY(
										Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								}
								else if (colNode2.getNodeName().equals("height") && colNode2.getFirstChild() != null)
								{
									height = Integer.parseInt(colNode2.getFirstChild().getNodeValue());
								}
								else if (colNode2.getNodeName().equals("width") && colNode2.getFirstChild() != null)
								{
									width = Integer.parseInt(colNode2.getFirstChild().getNodeValue());
								}				
								else if (colNode2.getNodeName().equals("visible") && colNode2.getFirstChild() != null)
								{
									colObj.setVisible(
									Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								}
										
							}
						}
					}
				}
				     // Added even when the element lacked a name or type, so the list length
				     // always equals the number of table_column elements.
				     columnsList.add(colObj);
				     colObj = null;
			}
				BaseLogger.log("3", null, null, " ..... Column List  created ");
				
			BaseLogger.log("3", null, null, "In createColumns() columnList size::[" + columnsList.size() + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :createColumns :==>"+e.getMessage());
			throw new ITMException(e);
		}
		return columnsList;
	}

	/**
	 * Holds "oracle" until createColumns() has run.
	 */
	public String getDatabase()
	{
		return database;
	}

	private void setDatabase(String database)
	{
		this.database = database;
	}

	/**
	 * Despite the field name, keys are logical names; the value is the display text, or the
	 * logical name when no "_t" TextObject gave one. LinkedHashMap keeps the current columnsList
	 * order.
	 */
	private void createPhysicalNameDisplayNameMap()
			throws ITMException
	{
		try
		{
			physicalNameDisplayNameMap = new LinkedHashMap();
			String displayName = null;
			String physicalName = null;
			String logicalName = null;
			for (int i = 0; i < columnsList.size(); i++)
			{
				physicalName = ((Column) columnsList.get(i)).getPhysicalName();
				logicalName = ((Column) columnsList.get(i)).getLogicalName();
				displayName = ((Column) columnsList.get(i)).getDisplayName();
				if (displayName == null)
				{
					displayName = ((Column) columnsList.get(i)).getLogicalName();
				}
				physicalNameDisplayNameMap.put(logicalName, displayName);
			}
		}
		
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,"Exception :DWObject :createPhysicalNameDisplayNameMap :==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Keys are logical names and values physical (dbname) names; a repeated logical name keeps the
	 * last column.
	 */
	private void createPhysicalNameLogicalNameMap()
			throws ITMException
	{
		try
		{
			physicalNameLogicalNameMap = new HashMap();

			for (int i = 0; i < columnsList.size(); i++)
			{
				physicalNameLogicalNameMap.put(
						((Column) columnsList.get(i)).getLogicalName(),
						((Column) columnsList.get(i)).getPhysicalName());
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createPhysicalNameLogicalNameMap :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Collects logical names of columns that have neither a band nor an update value; built only
	 * lazily through getNoUpdateBandLinkList().
	 */
	private void createNoUpdateBandLinkList() throws ITMException
	{
		try
		{
			noUpdateBandLinkList = new LinkedList();

			if (columnsList != null)
			{
				for (int i = 0; i < columnsList.size(); i++)
				{
					if (((Column) columnsList.get(i)).getBand() == null
							&& ((Column) columnsList.get(i)).getUpdate() == null)
					{
						noUpdateBandLinkList.add(((Column) columnsList
								.get(i)).getLogicalName());
					}
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createNoUpdateBandLinkList :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Built from the stored column IDs, e.g. ID 1 maps to the first table_column's logical name
	 * regardless of list order.
	 */
	private void createColIDLogNameMap() throws ITMException
	{
		try
		{
			colIDLogNameMap = new HashMap();

			for (int i = 0; i < columnsList.size(); i++)
			{
				colIDLogNameMap.put(
						new Integer(((Column) columnsList.get(i)).getColID()),
						((Column) columnsList.get(i)).getLogicalName());
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createColIDLogNameMap :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	private void createColLogNameTypeMap() throws ITMException
	{
		try
		{
			colLogNameTypeMap = new HashMap();

			for (int i = 0; i < columnsList.size(); i++)
			{
				colLogNameTypeMap.put(
						((Column) columnsList.get(i)).getLogicalName(),
						((Column) columnsList.get(i)).getColType());
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createColLogNameTypeMap :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	private void createColLogNameSizeMap() throws ITMException
	{
		try
		{
			colLogNameSizeMap = new HashMap();

			for (int i = 0; i < columnsList.size(); i++)
			{
				colLogNameSizeMap.put(
						((Column) columnsList.get(i)).getLogicalName(),
						new Integer(((Column) columnsList.get(i)).getSize()));
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createColLogNameSizeMap :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Column IDs of key columns, in the current order of columnsList.
	 */
	private void createKeyList() throws ITMException
	{
		try
		{
			keyList = new ArrayList();

			for (int i = 0; i < columnsList.size(); i++)
			{
				if (((Column) columnsList.get(i)).isKey())
					keyList.add(new Integer(((Column) columnsList.get(i)).getColID()));
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createKeyList :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	private void createLogicalNameList() throws ITMException
	{
		try
		{
			logicalNameList = new ArrayList();

			for (int i = 0; i < columnsList.size(); i++)
			{
				logicalNameList.add(((Column) columnsList.get(i)).getLogicalName());
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createLogicalNameList :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Physical names of key columns, in the same order as keyList when both are built from the
	 * same list order.
	 */
	private void createPrimaryKeyPhyNameList() throws ITMException
	{
		try
		{
			primaryKeyPhyNameList = new ArrayList();
			for (int i = 0; i < columnsList.size(); i++)
			{
				if (((Column) columnsList.get(i)).isKey())
					primaryKeyPhyNameList.add(((Column) columnsList.get(i))
							.getPhysicalName());
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createPrimaryKeyPhyNameList :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Fills two parallel lists in one pass, so index i of the name list and of the type list
	 * describe the same key column; both getters share this builder.
	 */
	private synchronized void createPrimaryKeyLogNameList() throws ITMException
	{
		try
		{
			primaryKeyLogNameList = new ArrayList();
			primaryKeyDataTypeList = new ArrayList();

			// Rebuilds columns from the DOM if remove() or nothing else has populated them yet.
			if (columnsList == null)
				createColumns();
			for (int i = 0; i < columnsList.size(); i++)
			{
				if (((Column) columnsList.get(i)).isKey())
				{
					primaryKeyLogNameList.add(((Column) columnsList.get(i)).getLogicalName());
					primaryKeyDataTypeList.add(((Column) columnsList.get(i)).getColType());
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createPrimaryKeyLogNameList :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Only columns whose update value is exactly "yes" are included, mapping logical to physical
	 * name.
	 */
	private void createUpdateableLogPhyColNames()
			throws ITMException
	{
		try
		{
			updateableLogPhyColNames = new Hashtable();

			for (int i = 0; i < columnsList.size(); i++)
			{
				if (((Column) columnsList.get(i)).getUpdate() != null)
				{
					if (((Column) columnsList.get(i)).getUpdate().equals("yes"))
					{
						updateableLogPhyColNames.put(
								((Column) columnsList.get(i)).getLogicalName(),
								((Column) columnsList.get(i)).getPhysicalName());
					}
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log(
					"0",null,null,"Exception :DWObject :createUpdateableLogPhyColNames :==>"+ e.getMessage());
			throw new ITMException(e);
		}
	}


	/**
	 * Built only lazily through getNonEditableLogPhyColNames(); for example a non-key column with
	 * update "yes" and tab sequence 32766 is left out, while any column with tab sequence 10 is
	 * included.
	 */
	private void createNonEditableLogPhyColNames()
			throws ITMException
	{
		try
		{
			nonEditableLogPhyColNames = new Hashtable();

			for (int i = 0; i < columnsList.size(); i++)
			{
				
				// updateable key columns and every column with a tab sequence other than 32766
				if ((((Column) columnsList.get(i)).getUpdate() != null &&((Column) columnsList.get(i)).getUpdate().equals("yes") 
						&& ((Column) columnsList.get(i)).isKey()) || ((Column) columnsList.get(i)).getTabSequence()!= 32766 )
				{					
						nonEditableLogPhyColNames.put(
								((Column) columnsList.get(i)).getLogicalName(),
								((Column) columnsList.get(i)).getPhysicalName());
				}
			}
			BaseLogger.log("3",null,null,"nonEditableLogPhyColNames === ["+nonEditableLogPhyColNames+"]");
		}
		catch (Exception e)
		{
			BaseLogger.log(
					"0",null,null,"Exception :DWObject :createUpdateableLogPhyColNames :==>"+ e.getMessage());
			throw new ITMException(e);
		}
	}
		

	


	/**
	 * Same filter as createUpdateableLogPhyColNames(), but the value is the column type.
	 */
	private void createUpdateableLogNameColType()
			throws ITMException
	{
		try
		{
			updateableLogNameColType = new Hashtable();

			for (int i = 0; i < columnsList.size(); i++)
			{
				if (((Column) columnsList.get(i)).getUpdate() != null)
				{
					if (((Column) columnsList.get(i)).getUpdate().equals("yes"))
					{
						updateableLogNameColType.put(
								((Column) columnsList.get(i)).getLogicalName(),
								((Column) columnsList.get(i)).getColType());
					}
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,
						"Exception :DWObject :createUpdateableLogNameColType :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
	}
	/**
	 * The lazy getters below share one pattern: build only when the field is null, then return the
	 * shared object itself, so callers see later in-place changes.
	 */
	public Hashtable getUpdateableLogPhyColNames()throws ITMException 
	{
		try
		{
		if (updateableLogPhyColNames == null)
			createUpdateableLogPhyColNames();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getUpdateableLogPhyColNames :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
		return updateableLogPhyColNames;
	}
	
	public Hashtable getNonEditableLogPhyColNames()throws ITMException 
	{
		try
		{
			if (nonEditableLogPhyColNames == null)
				createNonEditableLogPhyColNames();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getNonEditableLogPhyColNames :==>"
								+ e.getMessage());
			throw new ITMException(e);
		}
		return nonEditableLogPhyColNames;
	}
	public LinkedList getNoUpdateBandLinkList()throws ITMException 
	{
		try
		{
		if (noUpdateBandLinkList == null)
			createNoUpdateBandLinkList();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getNoUpdateBandLinkList :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return noUpdateBandLinkList;
	}
	
			
	public Hashtable getUpdateableLogNameColType()throws ITMException
	{
		try
		{
		if (updateableLogNameColType == null)
			createUpdateableLogNameColType();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getUpdateableLogNameColType :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return updateableLogNameColType;
	}

	/**
	 * Synchronized with initialize() so a rebuild after remove() cannot overlap another build.
	 */
	public synchronized ArrayList getColumnsList() throws ITMException
	{
		try
		{
			if (columnsList == null) {
				BaseLogger.log("3", null, null, "Create new columnList");
				columnsList = createColumns();
			}

		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getColumnsList :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return columnsList;
	}

	public ArrayList getLogicalNameList()throws ITMException {
		try
		{
			if (logicalNameList == null)
				createLogicalNameList();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getLogicalNameList :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return logicalNameList;
	}

	/**
	 * Not cached: each call creates a new SQLMaker and regenerates the SQL from the file,
	 * overwriting queryString.
	 */
	public String getQueryString(boolean isAlassRequired) throws ITMException
	{
		try
				{
				
				SQLMaker sqlmake = new SQLMaker(database,userInfo);
				String stg = sqlmake.makeSQL(filename,isAlassRequired);
                
				queryString = stg;
			}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : DWObject : getQueryString :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return queryString;
	}
	
	/**
	 * Same as getQueryString(false).
	 */
	public String getQueryString() throws ITMException
	{
		try
				{
				
				SQLMaker sqlmake = new SQLMaker(database,userInfo);
				String stg = sqlmake.makeSQL(filename,false);
                
				queryString = stg;
			}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : DWObject : getQueryString :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return queryString;
	}
	
	
	/**
	 * Null until createColumns() has run and found an update child under TableDefinition.
	 */
	public String getTableToBeUpdated()
	{
		return tableToBeUpdated;
	}

	/**
	 * Null until initialize() has run; no lazy build is done here.
	 */
	public ArrayList getArgNamesList()
	{
		return argNamesList;
	}

	public HashMap getPhysicalNameDisplayNameMap()
			throws ITMException
	{
		try
		{
		if (physicalNameDisplayNameMap == null)
			createPhysicalNameDisplayNameMap();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getPhysicalNameDisplayNameMap :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return physicalNameDisplayNameMap;
	}

	public HashMap getPhysicalNameLogicalNameMap()
			throws ITMException
	{
		try
		{
		if (physicalNameLogicalNameMap == null)
			createPhysicalNameLogicalNameMap();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null, "Exception :DWObject :getPhysicalNameLogicalNameMap :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return physicalNameLogicalNameMap;
	}

	public HashMap getColIDLogNameMap() throws ITMException
	{
		try
		{
		if (colIDLogNameMap == null)
			createColIDLogNameMap();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getColIDLogNameMap :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return colIDLogNameMap;
	}

	public HashMap getColLogNameTypeMap() throws ITMException
	{
		try
		{
		if (colLogNameTypeMap == null)
			createColLogNameTypeMap();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getColLogNameTypeMap :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return colLogNameTypeMap;
	}

	public HashMap getColLogNameSizeMap() throws ITMException
	{
		try
		{
		if (colLogNameSizeMap == null)
			createColLogNameSizeMap();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getColLogNameSizeMap :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return colLogNameSizeMap;
	}

	public ArrayList getKeyList() throws ITMException
	{
		try
		{
		if (keyList == null)
			createKeyList();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getKeyList :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return keyList;
	}
	
	public ArrayList getPrimaryKeyPhyNameList() throws ITMException
	{
		try
		{
		if (primaryKeyPhyNameList == null)
			createPrimaryKeyPhyNameList();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getPrimaryKeyLogNameList :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return primaryKeyPhyNameList;
	}
	/**
	 * Both this and getPrimaryKeyDataTypeList() rebuild both parallel lists when their own field
	 * is null.
	 */
	public ArrayList getPrimaryKeyLogNameList()throws ITMException
	{
		try
		{
		if (primaryKeyLogNameList == null)
			createPrimaryKeyLogNameList();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getPrimaryKeyLogNameList :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return primaryKeyLogNameList;
	}
	public ArrayList getPrimaryKeyDataTypeList() throws ITMException{
		try
		{
		if ( primaryKeyDataTypeList == null)
			createPrimaryKeyLogNameList();
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWObject :getPrimaryKeyDataTypeList :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return primaryKeyDataTypeList;
	}

	public String getObjContext()
	{
		return objContext;
	}
		
	public void setObjContext(String objContext)
	{
		this.objContext = objContext;
	}

	 // A HashMap  having logicalName and dataType as key and value respectively	
	public HashMap getColDataTypeMap() throws ITMException{
	   
	  if(colDataTypeNameMap == null)
		try {
				setColDataTypeNameMap();
			}catch(Exception e){
				 BaseLogger.log("0",null, null,  "Exception : MetaDataObject : getColDataTypeMap :==>" + e.getMessage());
		        throw new ITMException(e);
		       }
		return colDataTypeNameMap;
	}
	private void setColDataTypeNameMap() throws ITMException{
		try{
			colDataTypeNameMap = new HashMap();
			if (this.columnsList != null)
				{
					for (int i = 0; i< this.columnsList.size(); i++){
						colDataTypeNameMap.put(((Column)this.columnsList.get(i)).getLogicalName(), ((Column)this.columnsList.get(i)).getColType());
					}
					}
		}catch(Exception e){
			BaseLogger.log("0",null, null,  "Exception : MetaDataObject :setColDataTypeNameMap :==>" + e.getMessage());
			throw new ITMException(e);
		}
	}
	
	/**
	 * Clears and drops only columnsList; because the same list object may already have been handed
	 * out by getColumnsList(), those holders see it emptied too. Maps built earlier keep their
	 * entries.
	 */
	public void remove(){
		if(columnsList !=null)
			{
				columnsList.clear();
				columnsList = null;
			}
	}
      /**
       * Not cached between calls; on failure the field is set to an empty list before the
       * exception is rethrown.
       */
      public ArrayList getTableList() throws ITMException
		{
		  try{
			    SQLMaker sqlmake = new SQLMaker(database,userInfo);
				tableList = sqlmake.getTableList(filename);
			}
		catch (Exception e)
		{
		    tableList = new ArrayList();
			BaseLogger.log("0",null,null,"Exception : DWObject : getQueryString :==>"+ e.getMessage());
			
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"MetadataObject tableList["+tableList+"]");
		return tableList;
	}	
      
      // For compute column names
      public HashMap<String,String> getComputeColumns() throws ITMException
      {
    	  HashMap<String,String> computeColumnNamesMap = new HashMap<String, String>();
    	  try{
    		  SQLMaker sqlmake = new SQLMaker(database,userInfo);
    		  // The empty map created above is replaced by the SQLMaker result; it is only
    		  // returned when that call succeeds.
    		  computeColumnNamesMap = sqlmake.getComputeColumns(filename);
    	  }
    	  catch (Exception e)
    	  {
    		  BaseLogger.log("0", null, null, "Exception : DWObject : getQueryString :==>" + e.getMessage());
    		  throw new ITMException(e);
    	  }
 		BaseLogger.log("2",null,null,"MetadataObject computeColumnNamesMap["+computeColumnNamesMap+"]");
    	  return computeColumnNamesMap;
      }
      public HashMap<String, String> getTabOrderWiseLogicalNameMap()throws ITMException
	  {
		if (tabOrderWiseLogicalNameMap == null)
			createTabOrderWiseLogicalNameMap();
	  
		return tabOrderWiseLogicalNameMap;
	  }
      public HashMap<String, String> geteditableLogicalNameMap()throws ITMException
	  {
		if (editableLogicalNameMap == null)
			creatEditableOrderLogicalNameMap();
		
		return editableLogicalNameMap;
	  }

	/**
	 * Orders logical-to-display names with key columns that have tab sequence 32766 first, then
	 * all others, each group keeping the sorted order. If the sorted list is A, C, B and only B is
	 * a key with 32766, the map holds B, A, C.
	 */
	public void createTabOrderWiseLogicalNameMap() throws ITMException
	{
		try
		{
			
			ArrayList<Column> columnList = new ArrayList<Column>();
			if(columnsList !=null)
			 columnList = columnsList;
			// Sorts the shared columnsList in place, so every later builder that walks the list by
			// index sees this order; column IDs are unaffected.
			Collections.sort(columnList, new TabSequenceComparator());
			tabOrderWiseLogicalNameMap = new LinkedHashMap<String, String>();

			HashMap<String, String> protectedPKFldMap = new LinkedHashMap<String, String>();
			HashMap<String, String> remainingFldMap = new LinkedHashMap<String, String>();
			String displayName = null;
			String logicalName = null;
			 
			for (int colNo = 0; colNo < columnList.size(); colNo++)
			{
				int tabSeq = columnList.get(colNo)
						.getTabSequence();
				logicalName = (columnList.get(colNo))
						.getLogicalName();
				displayName = (columnList.get(colNo))
						.getDisplayName();
				if (displayName == null)
				{
					displayName = logicalName;
				}
				
				if (tabSeq == 32766 && columnList.get(colNo).isKey())
				{
					protectedPKFldMap.put(logicalName, displayName);
				}
				else
				{
					remainingFldMap.put(logicalName, displayName);
				}
			}
			// Insertion order of the two LinkedHashMaps carries through putAll, which is what puts
			// the protected key fields first.
			tabOrderWiseLogicalNameMap.putAll(protectedPKFldMap);
			tabOrderWiseLogicalNameMap.putAll(remainingFldMap);
			
			
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,"Exception :: DWObject : createTabOrderWiseLogicalNameMap : " + "["+ e.getMessage() + "]");
			throw new ITMException(e);
		}
	}
    
	/**
	 * Keeps only columns whose tab sequence is not 32766, in the sorted order; protectedPKFldMap
	 * is never filled here, so only that group appears.
	 */
	public void creatEditableOrderLogicalNameMap() throws ITMException
	{
		try
		{
			BaseLogger.log("3", null, null,
					"inside creatEditableOrderWiseLogicalNameMap start");
			ArrayList<Column> columnList = columnsList;
			// Sorts the shared columnsList in place like the method above; columnsList is not
			// null-checked, so calling this before columns exist fails.
			Collections.sort(columnList, new TabSequenceComparator());
			editableLogicalNameMap = new LinkedHashMap<String, String>();

			HashMap<String, String> protectedPKFldMap = new LinkedHashMap<String, String>();
			HashMap<String, String> remainingFldMap = new LinkedHashMap<String, String>();
			String displayName = null;
			String logicalName = null;
			 
			for (int colNo = 0; colNo < columnList.size(); colNo++)
			{
				int tabSeq = columnList.get(colNo)
						.getTabSequence();
				logicalName = (columnList.get(colNo))
						.getLogicalName();
				displayName = (columnList.get(colNo))
						.getDisplayName();
				if (displayName == null)
				{
					displayName = logicalName;
				}
				
				if (tabSeq != 32766)
				{
					BaseLogger.log("3", null, null,
							"inside create tab orderwise logical map... 1302..logicalName["+logicalName+"]displayName["+displayName+"]");
					remainingFldMap.put(logicalName, displayName);
				}
			}
			editableLogicalNameMap.putAll(protectedPKFldMap);
			editableLogicalNameMap.putAll(remainingFldMap);
			
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null,"Exception :: DWObject : createTabOrderWiseLogicalNameMap : " + "["+ e.getMessage() + "]");
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"inside creatEditableOrderWiseLogicalNameMap end");
	}

	
		
	public HashMap getDropDownColValueMap() throws ITMException{
		try{
			if(dropDownColValueMap == null){
			   createDropDownColValueMap();
			}
		}catch (Exception e)
		{
			BaseLogger.log("0",null,null, "Exception :DWObject :createColValueItemDropDownMap :==>"+ e.getMessage());
			throw new ITMException(e);
		}
		return dropDownColValueMap;
	}


	/**
	 * Value is whatever each column's drop-down map holds; for a column with a values element that
	 * is data value to display text.
	 */
	private void createDropDownColValueMap() throws ITMException
	{
		try{
			dropDownColValueMap = new HashMap();
			for(int i=0; i<columnsList.size(); i++){
				dropDownColValueMap.put(((Column)columnsList.get(i)).getLogicalName(), ((Column)columnsList.get(i)).getDropDownFieldMap());
			}
		}catch (Exception e){
			BaseLogger.log("0", null, null,"Exception :DWObject :createColValueItemDropDownMap :==>" + e.getMessage());
			throw new ITMException(e);
		}
	}
 	 public HashMap getFieldCaseValueMap() throws ITMException{
	    try{
 		 if(this.fieldCaseValMap==null)
		 createFieldCaseValueMap();
	    }catch(Exception e)
		  {
	         BaseLogger.log("0", null, null,  "Exception :DWObject :getfieldCaseValueMap : " + "["+ e.getMessage());
			 throw new ITMException(e);
		   }
		  
     return this.fieldCaseValMap;
	 }
    /**
     * Maps logical name to the edit style case value stored by createColumns(), or whatever the
     * column holds when no case child was found.
     */
    private void createFieldCaseValueMap() throws ITMException
	{
		 try{
			 this.fieldCaseValMap = new HashMap();
			 for(int i=0; i<columnsList.size(); i++)
			 {
		       this.fieldCaseValMap.put((((Column)this.columnsList.get(i)).getLogicalName()) , 
		    		               (((Column)this.columnsList.get(i)).getFieldCase()) );
			 }
		 }
		  catch (Exception e)
		 {
		  BaseLogger.log("0", null, null,"Exception :DWObject :createFieldCaseValueMap :["+ e.getMessage());
			 throw new ITMException(e);
		 }
		 
	}
	
    public HashMap getFieldPrecisionValueMap() throws ITMException{
			    try{
		 		 if(this.fieldPrecisionValMap==null)
				 createFieldPrecisionValueMap();
			    }catch(Exception e)
				  {
			         BaseLogger.log("0", null, null,  "Exception :DWObject :getFielPrecisionValueMap : " + "["+ e.getMessage());
					 throw new ITMException(e);
				   }
				  
		     return this.fieldPrecisionValMap;
			 }
    /**
     * Maps logical name to the column's stored precision, taken from the type element's precision
     * attribute or 0.
     */
    private void createFieldPrecisionValueMap() throws ITMException
	{
		 try{
			 this.fieldPrecisionValMap = new HashMap();
			 for(int i=0; i<columnsList.size(); i++)
			 {
		       this.fieldPrecisionValMap.put((((Column)this.columnsList.get(i)).getLogicalName()) , 
		    		               (((Column)this.columnsList.get(i)).setFieldPresicion()) );
			 }
		 }
		  catch (Exception e)
		 {
		  BaseLogger.log("0", null, null,"Exception :DWObject :createFieldPrecisionValueMap :["+ e.getMessage()+"]");
			 throw new ITMException(e);
		 }
		 
	}
    public HashMap getVisibleFieldsValueMap() throws ITMException {
		try {
			if (visibleFieldsValueMap == null)
				createVisibleFieldsValueMap();
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception :DWObject :getFielPrecisionValueMap : " + "["
							+ e.getMessage());
			throw new ITMException(e);
		}

		return visibleFieldsValueMap;
	}    
/**
 * Keeps only columns whose visible value equals 1, mapping logical name to display name (or the
 * logical name when no display text exists). An inner failure is logged and wrapped by the inner
 * catch, then logged and wrapped again by the outer one.
 */
private void createVisibleFieldsValueMap() throws ITMException {
	try {
		visibleFieldsValueMap = new HashMap();
		String displayName = null;
		String physicalName = null;
		String logicalName = null;
		int visibile= 1;
		try {
			for (int i = 0; i < columnsList.size(); i++) {
				physicalName = ((Column) columnsList.get(i)).getPhysicalName();
				logicalName = ((Column) columnsList.get(i)).getLogicalName();
				displayName = ((Column) columnsList.get(i)).getDisplayName();
				visibile = ((Column) columnsList.get(i)).getVisible();
				BaseLogger.log("3",null,null,"visibile>>"+visibile);
				if (displayName == null) {
					displayName = ((Column) columnsList.get(i)).getLogicalName();
				}
				if (visibile == 1){
					visibleFieldsValueMap.put(logicalName, displayName);
				}
			}
		} catch (Exception e) {
			BaseLogger.log(
					"0",
					null,
					null,
					"Exception :DWObject :createPhysicalNameDisplayNameMap :==>"
							+ e.getMessage());
			throw new ITMException(e);
		}
	} catch (Exception e) {
		BaseLogger.log("0", null, null,
				"Exception :DWObject :createFieldPrecisionValueMap :[" + e.getMessage() + "]");
		throw new ITMException(e);
	}
				}
     
    public HashMap<String, String> getNonEditableLogPhyColMap() throws ITMException
	{
		try
		{
			if (nonEditableLogPhyColMap == null) {
				createNonEditableLogPhyColMap();
			}
		}
		
		catch (Exception e)
		{
			 BaseLogger.log("0",null,null,"Exception :DWObject :getNonEditableLogPhyColMap :==>"+e.getMessage());
			 throw new ITMException(e);
		}
		return nonEditableLogPhyColMap;
	}
    /**
     * A column is included only when its tab sequence is exactly 32766 and it is either a key or
     * has update "yes"; since && binds tighter than ||, the key/update test is grouped on its own.
     * For example a key column with tab sequence 32766 is included, and one with tab sequence 5 is
     * not.
     */
    private void createNonEditableLogPhyColMap() throws ITMException{
    	  
			  try{
				nonEditableLogPhyColMap=new HashMap<String, String>();
				
				for (int columnCtr=0;columnCtr<columnsList.size();columnCtr++)
				{
					if ((((Column) columnsList.get(columnCtr)).getTabSequence() == 32766) && (((Column) columnsList.get(columnCtr)).isKey() || ((Column) columnsList.get(columnCtr)).getUpdate() != null && ((Column) columnsList.get(columnCtr)).getUpdate().equals("yes")))
					{					
							nonEditableLogPhyColMap.put(
									((Column) columnsList.get(columnCtr)).getLogicalName(),
									((Column) columnsList.get(columnCtr)).getPhysicalName());
					}
				}
				BaseLogger.log("3",null,null,"nonEditableLogPhyColMap === ["+nonEditableLogPhyColMap+"]");
    	  }
       	   catch (Exception e)
       	   {
       		 BaseLogger.log("0",null,null,"Exception :DWObject :createNonEditableLogPhyColMap :==>"+e.getMessage());
      		 throw new ITMException(e);
      	   }
     }

    public HashMap getColumnAlignmentMap() throws ITMException {
    	BaseLogger.log("3", null, null, "In getColumnAlignmentMap1669>>");
		try {
			if (columnAlignmentMap == null)
				createColumnAlignmentMap();
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception :DWObject :createColumnAlignmentMap : " + "["
							+ e.getMessage());
			throw new ITMException(e);
		}

		return columnAlignmentMap;
	}
   /**
    * Maps logical name to the column's alignment value, which createColumns() parsed from the
    * ColumnObject's alignment child.
    */
   private void createColumnAlignmentMap() throws ITMException {
		try {
			columnAlignmentMap = new HashMap();
			int columnAlignment = 1;
			String logicalName = null;
			int visibile= 1;
			try {
				for (int i = 0; i < columnsList.size(); i++) {
					columnAlignment = ((Column) columnsList.get(i)).getAlignment();
					logicalName = ((Column) columnsList.get(i)).getLogicalName();
					columnAlignmentMap.put(logicalName, columnAlignment);
				}
			} catch (Exception e) {
				BaseLogger.log(
						"0",
						null,
						null,
						"Exception :DWObject :createColumnAlignmentMap :==>"
								+ e.getMessage());
				throw new ITMException(e);
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception :DWObject :createColumnAlignmentMap :[" + e.getMessage() + "]");
			throw new ITMException(e);
		}
					}
				}
