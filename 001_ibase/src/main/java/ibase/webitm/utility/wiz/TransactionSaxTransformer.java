package ibase.webitm.utility.wiz;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a form's metadata file (the data window of one page context) with SAX into the
 * transaction model, taking only the elements of the list to read:
 * table_column: a column of the form, its SQL position being its zero-based order among the
 * table_column elements, with the pop-up, filter and change-call settings of the same column of
 * the transaction XML (the column map) when given;
 * ColumnObject: layout of an existing column (position, width, alignment, tab sequence,
 * protection, edit style);
 * TextObject: the label "&lt;column&gt;_t" of a column, as its display name;
 * GroupBox: a group box of the form;
 * BrowInfo: its child elements as object detail values of the model.
 */
public class TransactionSaxTransformer extends DefaultHandler
{
	TransactionCoreModel coreModel = null;
	String formNo = null;
	HashMap colNameObjMap = null;
	/**
	 * Names of the top-level elements to read. The default empty list reads nothing.
	 */
	ArrayList toReadObjList = new ArrayList();

	// State of one parse: the element of the list being read, the path of the element below it,
	// its texts and attributes by path ("font/face", "type@size") and the values of a column.
	private String readObj = null;
	private ArrayList pathList = new ArrayList();
	private HashMap propMap = null;
	private HashMap valuesMap = null;
	private StringBuffer textBuf = new StringBuffer();
	/**
	 * Counts every table_column element of the file, so SQL positions follow document order.
	 */
	private int tableColCtr = 0;

	public TransactionSaxTransformer(TransactionCoreModel coreModel)
	{
		this.coreModel = coreModel;
	}

	public void setFormNo(String formNo)
	{
		this.formNo = formNo;
	}

	public void setColNameObjMap(HashMap colNameObjMap)
	{
		this.colNameObjMap = colNameObjMap;
	}

	public void setToReadObjList(ArrayList toReadObjList)
	{
		this.toReadObjList = toReadObjList;
	}

	public void parse(File metadataFile) throws ITMException
	{
		try
		{
			// Reset per parse, so one transformer can read several files; SQL positions restart at
			// 0 for each.
			this.readObj = null;
			this.pathList.clear();
			this.tableColCtr = 0;
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// External general and parameter entities of the file are not resolved.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(metadataFile, this);
			BaseLogger.log("3", null, null, "TransactionSaxTransformer :parse : form [" + this.formNo + "] read [" + metadataFile.getName() + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :" + "TransactionSaxTransformer :parse :" + metadataFile + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Only text after the last start or end tag is kept as an element's text.
		this.textBuf.setLength(0);
		if (this.readObj == null)
		{
			// Listed names are recognized only outside an element being read; nested ones are read
			// as children.
			if (this.toReadObjList.contains(qName))
			{
				// The listed element's own attributes are not kept; its properties come from its
				// child elements.
				this.readObj = qName;
				this.pathList.clear();
				this.propMap = new HashMap();
				this.valuesMap = null;
			}
			return;
		}
		this.pathList.add(qName);
		String path = getPath();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			// For example, <type size="10"> stores "type@size" = "10".
			this.propMap.put(path + "@" + attributes.getQName(i), attributes.getValue(i));
		}
		// each item of a column's values maps its display string to its data string
		if ("table_column".equals(this.readObj) && "values/item".equals(path) && attributes.getValue("display") != null)
		{
			if (this.valuesMap == null)
			{
				this.valuesMap = new HashMap();
			}
			// A later item with the same display string replaces the earlier one.
			this.valuesMap.put(attributes.getValue("display"), attributes.getValue("data"));
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		if (this.readObj != null)
		{
			this.textBuf.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException
	{
		if (this.readObj == null)
		{
			return;
		}
		try
		{
			// An empty path means this closing tag is the listed element's own.
			if (this.pathList.size() == 0)
			{
				if ("table_column".equals(this.readObj))
				{
					readTableColumn();
				}
				else if ("ColumnObject".equals(this.readObj))
				{
					readColumnObject();
				}
				else if ("TextObject".equals(this.readObj))
				{
					readTextObject();
				}
				else if ("GroupBox".equals(this.readObj))
				{
					readGroupBox();
				}
				else if ("BrowInfo".equals(this.readObj))
				{
					readBrowInfo();
				}
				this.readObj = null;
			}
			else
			{
				String text = this.textBuf.toString().trim();
				if (text.length() > 0)
				{
					// Stored under the path before the element is popped. Empty text is not
					// stored, so getProp returns null.
					this.propMap.put(getPath(), text);
				}
				this.pathList.remove(this.pathList.size() - 1);
			}
			this.textBuf.setLength(0);
		}
		catch (Exception e)
		{
			// Ends the parse; parse turns it into an ITMException.
			throw new org.xml.sax.SAXException(e);
		}
	}

	private void readTableColumn() throws Exception
	{
		// Taken before the name check, so a nameless column still uses up its position.
		int sqlPos = this.tableColCtr++;
		String colName = getProp("name");
		if (colName == null)
		{
			return;
		}
		Column colObj = new Column();
		// The ID is one-based: SQL position 0 gives ID 1.
		colObj.setColID(sqlPos + 1);
		colObj.setSQLPos(sqlPos);
		colObj.setLogicalName(colName);
		colObj.setType("Column");
		colObj.setColType(getProp("type"));
		colObj.setSize(getInt("type@size", 0));
		colObj.setUpdate(getProp("update"));
		colObj.setUpdateWhereClause("yes".equals(getProp("updatewhereclause")));
		colObj.setKey("yes".equals(getProp("key")));
		colObj.setPhysicalName(getProp("dbname"));
		if (this.valuesMap != null)
		{
			// 'C' when the column lists value items.
			colObj.setCompType('C');
			colObj.setValuesMap(this.valuesMap);
		}
		// Settings from the transaction XML, matched by column name.
		Column otherColPropObj = this.colNameObjMap == null ? null : (Column) this.colNameObjMap.get(colName);
		if (otherColPropObj != null)
		{
			colObj.setPopUpExists(otherColPropObj.getPopUpExists());
			colObj.setPopUpParam(otherColPropObj.getPopUpParam());
			colObj.setPopUpSource(otherColPropObj.getPopUpSource());
			colObj.setPopUpObjName(otherColPropObj.getPopUpObjName());
			colObj.setPopUpColNames(otherColPropObj.getPopUpColNames());
			colObj.setFilterString(otherColPropObj.getFilterString());
			colObj.setSrvCallOnChange(otherColPropObj.getSrvCallOnChange());
			colObj.setMultiOptionPopUp(otherColPropObj.getMultiOptionPopUp());
			colObj.setHelpOption(otherColPropObj.getHelpOption());
		}
		// A second column of the same name replaces the first in the model.
		this.coreModel.addColumn(this.formNo, colName, colObj);
	}

	private void readColumnObject() throws Exception
	{
		String colName = getProp("name");
		// The column must already have been read from a table_column element earlier in the file;
		// otherwise this element is ignored.
		Column colObj = colName == null ? null : this.coreModel.getColumn(this.formNo, colName);
		if (colObj == null)
		{
			return;
		}
		if (getProp("x") != null && getProp("y") != null)
		{
			// Needs both coordinates; one that is no number becomes 0.
			this.coreModel.setColumnLayoutPos(this.formNo, colName, getInt("x", 0), getInt("y", 0));
		}
		colObj.setBand(getProp("band"));
		colObj.setWidth(getInt("width", 0));
		colObj.setAlignment(getInt("alignment", 0));
		if (getProp("tabsequence") != null)
		{
			colObj.setTabSequence(getInt("tabsequence", 0));
			// as for the header: tab sequence 32766 marks the column protected
			colObj.setProtectedType(colObj.getTabSequence() == 32766 ? 1 : 0);
		}
		// a protect expression, else the protect value, overrides; one that is no integer gives the default
		String protectPath = getProp("protect@expression") != null ? "protect@expression" : "protect";
		if (getProp(protectPath) != null)
		{
			colObj.setProtectedType(getInt(protectPath, CommonConstants.DEF_PROTECT));
		}
		if (getProp("EditStyle/limit") != null)
		{
			colObj.setLimit(getInt("EditStyle/limit", 0));
		}
		String caseStr = getProp("EditStyle/case");
		if ("upper".equalsIgnoreCase(caseStr))
		{
			colObj.setEditCase('U');
		}
		else if ("lower".equalsIgnoreCase(caseStr))
		{
			colObj.setEditCase('L');
		}
		colObj.setIsRequired("yes".equals(getProp("EditStyle/required")));
		if (getProp("EditStyle/format") != null)
		{
			colObj.setFormat(getProp("EditStyle/format"));
		}
	}

	private void readTextObject() throws Exception
	{
		String name = getProp("name");
		if (name != null && name.endsWith("_t") && getProp("text") != null)
		{
			// For example, "amount_t" labels column "amount".
			Column colObj = this.coreModel.getColumn(this.formNo, name.substring(0, name.length() - 2));
			if (colObj != null)
			{
				colObj.setDisplayName(getProp("text"));
			}
		}
	}

	private void readGroupBox() throws Exception
	{
		String name = getProp("name");
		if (name == null)
		{
			return;
		}
		GroupBox groupBoxObj = new GroupBox();
		groupBoxObj.setName(name);
		groupBoxObj.setBand(getProp("band"));
		groupBoxObj.setText(getProp("text"));
		groupBoxObj.setX(getInt("x", 0));
		groupBoxObj.setY(getInt("y", 0));
		groupBoxObj.setWidth(getInt("width", 0));
		groupBoxObj.setHeight(getInt("height", 0));
		groupBoxObj.setBorder(getInt("border", 0));
		// A group box without a visible value counts as visible (1).
		groupBoxObj.setVisible(getInt("visible", 1));
		groupBoxObj.setFontFace(getProp("font/face"));
		groupBoxObj.setFontHeight(getInt("font/height", 0));
		groupBoxObj.setFontWeight(getInt("font/weight", 0));
		groupBoxObj.setFontFamily(getInt("font/family", 0));
		groupBoxObj.setFontPitch(getInt("font/pitch", 0));
		groupBoxObj.setFontCharset(getInt("font/charset", 0));
		groupBoxObj.setBgMode(getInt("background/mode", 0));
		// Colors are read as long; a missing or non-numeric one gives 0.
		groupBoxObj.setBgColor(getLong("background/color"));
		groupBoxObj.setColor(getLong("color"));
		this.coreModel.addGroupBox(this.formNo, groupBoxObj);
	}

	private void readBrowInfo()
	{
		Iterator iter = this.propMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			// Only texts of direct children; attributes and deeper paths are skipped.
			if (key.indexOf('/') == -1 && key.indexOf('@') == -1)
			{
				this.coreModel.setObjDetailMapValue(key, (String) entry.getValue());
			}
		}
	}

	private String getPath()
	{
		// For example, ["font", "face"] gives "font/face".
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < this.pathList.size(); i++)
		{
			if (i > 0)
			{
				path.append("/");
			}
			path.append(this.pathList.get(i));
		}
		return path.toString();
	}

	private String getProp(String path)
	{
		return (String) this.propMap.get(path);
	}

	// a value that is missing or no plain number (an expression) gives the default
	private int getInt(String path, int defValue)
	{
		try
		{
			// A missing value makes trim throw, which the catch turns into the default.
			return Integer.parseInt(getProp(path).trim());
		}
		catch (Exception e)
		{
			return defValue;
		}
	}

	private long getLong(String path)
	{
		try
		{
			return Long.parseLong(getProp(path).trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
