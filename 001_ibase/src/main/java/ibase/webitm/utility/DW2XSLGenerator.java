/*
 * Builds an XSLT stylesheet, as a string, that renders a datawindow description as an HTML form;
 * the description is read from an XML metadata file. The constructor calls initProps, which reads
 * view settings from the database (table "T" or free form "F" layout, screen edit mode, row
 * selection option), may load the item-change column list, and parses the metadata file into
 * dwDoc. generateXSLString then writes the stylesheet frame and calls setProperties,
 * staticTextDisplay and dataFieldDisplay; dataFieldDisplay calls createColObj once per column. In
 * table layout, staticTextDisplay must run before dataFieldDisplay, because it fills sortedTextMap
 * and the column ordering and visibility lookups read that map. setProperties recreates its three
 * maps on every run, while fields such as tableWidth and labelMap keep their values between runs.
 */
package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *   Class for converting PowerBuilder datawindow syntax to XSL 
 *   using string parsing n then xsl:construction
 */
public class DW2XSLGenerator implements Serializable
{
	/*
	 * Encoding used for generated output
	 */
	static final String outputEncoding = CommonConstants.ENCODING;

	final String COLUMN_SEPARATOR = ":";

	/**
	 * Passed to setIgnoringComments in initProps, so comment nodes in the metadata file are
	 * dropped while it is parsed.
	 */
	boolean ignoreComments = true;

	Locale currentLocale = null;

	transient ResourceBundle labels = null;

	String language = new String("en");
	String country = new String("US");
	/**
	 * Overwritten in initProps with objName, pageContext and objContext joined together, which is
	 * the same stem as the metadata file name.
	 */
	String var = new String("BLOC");
	String labName = "";
	String objName = null;
	String objContext = null;
	/**
	 * The value "1" selects the browse form, which posts to fwd.jsp; any other value selects the
	 * detail form, which posts to MasterSave.jsp.
	 */
	String pageContext = null;
	/**
	 * "E" or "A" makes non-key columns editable unless their tab sequence is 32766; key columns
	 * are editable only with "A" together with keyFlag "M".
	 */
	String editFlag = null;
	/**
	 * Set to "0" in initProps, "1" when a SCR_FLAG token ends in E, "2" when it ends in V; "1"
	 * also makes non-key columns editable and gives table cells full attributes.
	 */
	String scrEditMode = null;
	/**
	 * Either "T" for a table grid or "F" for absolutely placed free form fields; initProps sets it
	 * to "F" before it reads the view settings.
	 */
	String layoutPattern = null;
	/**
	 * Taken from KEY_FLAG; when that value is missing it becomes "M", which lets key columns be
	 * edited while editFlag is "A".
	 */
	String keyFlag = null; 
	/**
	 * Written to the EDIT_TMPLT hidden input and passed to dataFieldDisplay.
	 */
	int editTmplt = -1;
	String confirmCol = null;
	String confirmVal = null;
	String editOpt =null;
	int varCount = 1;

	/**
	 * Set when the metadata units element holds "0"; createTextNode then passes heading
	 * coordinates and widths through callWebservice.
	 */
	boolean isPBUnits = false;
	/**
	 * Sum of the heading widths, built up by createTextNode and written into the style of the main
	 * TABLE.
	 */
	int tableWidth = 0 ;
	/**
	 * While true, createTextNode skips inline font, alignment and border styles and the markup
	 * uses stylesheet classes instead.
	 */
	boolean isCssFile = true;

	String sub_nodeName = null;
	/**
	 * createColObj reads this flag, not isPBUnits, to decide whether column X, Y and WIDTH values
	 * go through callWebservice.
	 */
	boolean isUnits = false;
	boolean editMask = false;

	String pkHiddenField = "";

	private StringBuffer xslStringBuff = null; 
	/**
	 * The parsed metadata document, set in initProps; every reader in this class queries it by tag
	 * name.
	 */
	Document dwDoc = null;
	/**
	 * Maps each table column name to the string "true" or "false"; setProperties fills it and
	 * createColObj reads it with Boolean.valueOf.
	 */
	HashMap primarykeyMap;
	/**
	 * Maps each table column name to "String", "datetime", "date" or "number", as normalised in
	 * setProperties.
	 */
	HashMap dataTypeMap;
	/**
	 * Maps column names to OPTION markup. It is filled in one pass by getOptionString when the
	 * first ddlb column is drawn.
	 */
	HashMap optionMap = null;
	/**
	 * Replaced with a new handler for every editable column in createColObj.
	 */
	PopUpHandler popUpHandler;
	/**
	 * Names of columns that need a server call on change. It is loaded only when editFlag is E or
	 * A or scrEditMode is "1"; otherwise it stays null.
	 */
	ArrayList itemChangeList = null;
	/**
	 * When this list has entries, createColObj takes a column's output name from it by the
	 * column's document index.
	 */
	ArrayList globalColNameList = new ArrayList();
	/**
	 * Theme folder name from E12GenericUtility, used in the CSS link path and the sort icon path.
	 */
	String displayTheme = null;
	/**
	 * Maps heading names, with the "_t" suffix removed, to their label text; filled in table
	 * layout and read for the label attribute of protected inputs.
	 */
	HashMap labelMap = new HashMap();
	/**
	 * True only when SELECTION_OPT is "0"; adds a select-all header and a selection checkbox cell
	 * to each row.
	 */
	boolean chkBoxClick = false;
	/**
	 * Text nodes keyed by their X position in ascending order; each value is a HashMap holding
	 * "textNodeCtr" (document index) and "currTextNode".
	 */
	TreeMap<Integer, Object> sortedTextMap = null;


	/**
	 * Writes the whole stylesheet into xslStringBuff and returns it. Call it only after the
	 * constructor has set the context fields and dwDoc.
	 */
	public String generateXSLString(UserInfoBean userInfo) throws ITMException
	{
		try
		{
			xslStringBuff = new StringBuffer("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
			xslStringBuff.append("\n<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>");		
			// start writing the html body tag 
			xslStringBuff.append("\n<xsl:template match='/'>");
			xslStringBuff.append("\n<html>");
			//start writing the style sheet for the document
			xslStringBuff.append("\n<head>");
			// The theme name goes into the CSS path, so each theme folder needs its own
			// default.css.
			xslStringBuff.append("\n<link type='text/css' rel='stylesheet' href='/ibase/webitm/css/" +displayTheme+"/default.css'/>");		
			xslStringBuff.append("\n</head>");
			// start writing the html body tag 
			xslStringBuff.append("\n<body id='groupDiv' class='headerDetailBody'  >");				
			// write out the form tag 
			if(pageContext.equalsIgnoreCase("1"))
			{
				if(objContext.equalsIgnoreCase("1"))
					xslStringBuff.append("<FORM id=\"brow\" METHOD=\"POST\" ACTION=\"fwd.jsp\">\n");
				else
					xslStringBuff.append("<FORM id=\"brow" + objContext + "\" METHOD=\"POST\" ACTION=\"fwd.jsp\">\n");
			}
			else
				xslStringBuff.append("<FORM id=\"detail\" METHOD=\"POST\" ACTION=\"MasterSave.jsp\">\n");
			// These hidden inputs send the object and context back with every submit.
			xslStringBuff.append("\n<INPUT type='hidden' name='OBJ_NAME' value='"+ objName + "'/>");
			xslStringBuff.append("\n<INPUT type='hidden' name='PAGE_CONTEXT' value='"+ pageContext + "'/>");
			xslStringBuff.append("\n<INPUT type='hidden' name='OBJ_CONTEXT' value='"+objContext+"'/>");
			xslStringBuff.append("\n<INPUT type='hidden' name='EDIT_FLAG' value='"+ editFlag + "'/>");
			xslStringBuff.append("\n<INPUT type='hidden' name='EDIT_TMPLT' value='"+ editTmplt + "'/>");
			//writing the header static text field as html
			xslStringBuff.append("\n<xsl:for-each select='/DocumentRoot/group0/Header0'>");
			// Must run before the heading and column builders, because createTextNode and
			// createColObj read the maps it fills.
			setProperties();
			// The headings are built before the TABLE tag is written, so tableWidth already holds
			// the summed widths when it is used just below.
			String columnHeading = staticTextDisplay();

			if("T".equals( layoutPattern ))
			{
			    xslStringBuff.append("\n<div id='dataDivID1"+objContext+"' class=''>");
				xslStringBuff.append("\n<TABLE name='main' id='main' class=\"tableClass\"");
				xslStringBuff.append(" style= 'class:header_css;position:relative;top:0;width:"+tableWidth+";'>");
				xslStringBuff.append(" \n<THEAD class=\"table-head\">\n<TR>");
				xslStringBuff.append(columnHeading);
				xslStringBuff.append(" \n</TR>\n</THEAD>");	
			} 	
			else if ("F".equals( layoutPattern ))
			{
				// The free form layout gets one shared popup icon and one shared calendar icon,
				// both hidden at first.
				xslStringBuff.append("\n<SPAN name='PopUpIcon' id='PopUpIcon' style='z-index:1;visibility:hidden;width:20;height:20;border:none;' CUR_POPUP_PARAM=''>");
				xslStringBuff.append("<div title=\"Click to see list of values for this column in a pop up window\" onclick=\"getListOfValues();\" class=\"pophelp-Btn\" border=\"0\" z-index=\"1\"></div>");
				xslStringBuff.append("</SPAN>\n");
				xslStringBuff.append("\n<SPAN name='calender' id='calender'   style='z-index:1;visibility:hidden;width:30;height:30;border:none;' CUR_POPUP_PARAM=''>");
				xslStringBuff.append("<div title=\"Click to see calender\" onclick=\"setDate();\" class=\"calender-Btn\" border=\"0\" z-index=\"1\"></div>");
				xslStringBuff.append("</SPAN>\n");
			}

			if("T".equals( layoutPattern ))
			{
				xslStringBuff.append("\n<TBODY class=\"table-body\">");
			}	

			// Loops over the Detail rows of this context, skipping rows whose attribute element is
			// marked with updateFlag 'D'.
			xslStringBuff.append("\n<xsl:for-each select=\"./Detail"+objContext+"[not(attribute/@updateFlag='D')]\">");
			
			// localDomId is the row's domID when that is not empty, otherwise its position; for
			// example, the third row with no domID gets 3.
			xslStringBuff.append("\n <xsl:variable name=\"localDomId\">");
			xslStringBuff.append("\n <xsl:choose>");
			xslStringBuff.append("\n <xsl:when test=\"@domID!=''\">");
			xslStringBuff.append("\n <xsl:value-of select='@domID'/>");
			xslStringBuff.append("\n </xsl:when>");
			xslStringBuff.append("\n <xsl:otherwise>");
			xslStringBuff.append("\n <xsl:value-of select='position()'/>");
			xslStringBuff.append("\n </xsl:otherwise>");
			xslStringBuff.append("\n </xsl:choose>");
			xslStringBuff.append("\n </xsl:variable>");
			if(layoutPattern.equals("T"))
			{
				// Row click selects the row; the double-click action is added only for context
				// "1".
				xslStringBuff.append("\n<TR id='{@dbID}' name='{@domID}' class='trClass'  onClick='setSelection(this,"+objContext+")' onContextMenu='setSelection(this);showContexMenu(event);return false;'");
				if(objContext.equals("1"))
					xslStringBuff.append("  onDblClick=\"invokeAction(0,'S')\"");
				xslStringBuff.append(">");
			}

			if(layoutPattern.equals("T"))
			{
				xslStringBuff.append(dataFieldDisplay(editTmplt,userInfo));
				xslStringBuff.append("\n</TR>");
			}
			else if(layoutPattern.equals("F"))
			{
				// In free form each row gets its own div, and the labels are repeated in front of
				// that row's fields.
				xslStringBuff.append("\n<div id='dataDivID2"+objContext+"' class='detailDataFreeFormDiv'>");
				xslStringBuff.append(columnHeading);
				xslStringBuff.append(dataFieldDisplay(editTmplt,userInfo));
				xslStringBuff.append("\n</div>");
			}

			xslStringBuff.append("\n</xsl:for-each>");
			if("T".equals( layoutPattern ))
			{
				xslStringBuff.append("\n</TBODY>");
				xslStringBuff.append("\n</TABLE>");
				xslStringBuff.append("\n</div>");
			}
			xslStringBuff.append("\n</xsl:for-each>");
			xslStringBuff.append("\n</FORM>");
			// Message elements from the data are printed below the form.
			xslStringBuff.append("\n<xsl:for-each select='/DocumentRoot/Message'>\n<xsl:value-of select='.'/></xsl:for-each>");		
			xslStringBuff.append("\n</body>");		
			xslStringBuff.append("\n</html>");
			xslStringBuff.append("\n</xsl:template>");
			xslStringBuff.append("\n</xsl:stylesheet>");
		}
		catch(ITMException itme)
		{
			// ITMException passes through unchanged; any other exception is wrapped, so callers
			// only see ITMException.
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return xslStringBuff.toString();
	}

	/**
	 * Returns the heading markup built from the TextObject elements. In table layout it sorts them
	 * by X, records the order in sortedTextMap and may add a select-all header; in free form it
	 * keeps document order.
	 */
	private String staticTextDisplay() throws ITMException
	{
		StringBuffer staticTextBuff = new StringBuffer();
		try
		{
			// Returns every TextObject element in the document, in document order; their indexes
			// are later used to find the matching ColumnObject.
			NodeList txtNodeList = dwDoc.getElementsByTagName("TextObject");
			String childValue = "";
			int noOfTextNodes = txtNodeList.getLength();

			if(layoutPattern.equalsIgnoreCase("T"))
			{
				// text nodes are ordered by their X position
				HashMap<Integer,Object> textMap=new HashMap<Integer,Object>();
				Set<Integer> sortedNodeKeys = null;

				for (int textNodeCtr = 0; textNodeCtr < noOfTextNodes; textNodeCtr++) 
				{
					Node currTextNode = txtNodeList.item(textNodeCtr);

					// Empty elements are skipped, so they get neither a key nor a heading.
					if ((currTextNode.getNodeType() == Node.ELEMENT_NODE)
							&& (currTextNode.getFirstChild() != null)) 
					{
						NodeList currTextNodeList = currTextNode.getChildNodes();
						int noOfChildNodes = currTextNodeList.getLength();

						for (int noOfChildCtr = 0; noOfChildCtr < noOfChildNodes; noOfChildCtr++) 
						{
							Node currChildNode = currTextNodeList
							.item(noOfChildCtr);
							// Only the X child becomes the sort key; textNodeCtr keeps the
							// document index so getElementType can look up the ColumnObject with
							// the same index.
							if (currChildNode.getNodeName().equalsIgnoreCase("X")) {
								HashMap<String,Object> tempMap=new HashMap<String,Object>();

								tempMap.put("textNodeCtr",textNodeCtr);
								tempMap.put("currTextNode",currTextNode);
								// On an X value already in use, the key is built by appending "1"
								// to the text, not by adding 1. A second node at X 120 gets key
								// 1201, so it sorts after every node with X up to 1201; a third
								// takes the next free key, 1202.
								if (textMap
										.containsKey(new Integer(currChildNode.getTextContent())))
								{
									int xKey = Integer.parseInt(currChildNode.getTextContent()+ 1);
									while (textMap.containsKey(new Integer(xKey)))
										xKey++;
									textMap.put(new Integer(xKey), tempMap);
								}
								else
									textMap.put(new Integer(currChildNode.getTextContent()),tempMap);
							}

						}
					}
				}
				// The TreeMap orders the keys ascending; for example, X values 300, 10 and 120
				// give the headings in the order 10, 120, 300.
				sortedTextMap= new TreeMap<Integer,Object>(textMap);

				sortedNodeKeys = sortedTextMap.keySet();
				boolean isCheck =false;

				for(Integer eachNodeKey : sortedNodeKeys)
				{
					HashMap<Integer,Object> tempMap=new HashMap<Integer,Object>();
					tempMap=(HashMap<Integer,Object>)sortedTextMap.get(eachNodeKey);
					int textNodeCtr=(Integer)tempMap.get("textNodeCtr");
					Node currTextNode=(Node)tempMap.get("currTextNode");

					
					// isCheck is false only for the first key, so at most one select-all header is
					// added, and only when the column at that heading's index is not a checkbox.
					if(!getElementType(textNodeCtr).equalsIgnoreCase("checkbox") && isCheck == false && chkBoxClick) {
						staticTextBuff.append("<th id='is_selected"+objContext+"' isNonSortable='true' class='thClass' STYLE =\" left:2;  top:2;  width:17;\"><Input id='selectAll"+objContext+"' type='checkbox' name='selectAll' onClick='checkAll("+objContext+")'/></th>\n");
					}
					if ((currTextNode.getNodeType() == Node.ELEMENT_NODE)&& (currTextNode.getFirstChild() != null)) 
					{
						staticTextBuff.append(createTextNode(currTextNode, textNodeCtr));
					}
					isCheck=true;
				}	
			}

			else if(layoutPattern.equalsIgnoreCase("F"))
			{
				// Free form positions are absolute, so document order is enough.
				for(int textNodeCtr = 0; textNodeCtr < noOfTextNodes; textNodeCtr++)
				{
					Node currTextNode = txtNodeList.item(textNodeCtr);
					if((currTextNode.getNodeType() == Node.ELEMENT_NODE) && (currTextNode.getFirstChild() != null))
					{
						staticTextBuff.append(createTextNode(currTextNode, textNodeCtr));
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception"+":[I18NLabel]:staticTextDisplay"+e);
			throw new ITMException(e);
		}
		return staticTextBuff.toString() ;
	}

	/**
	 * Returns the style attribute of the EditStyle child of the ColumnObject at the given document
	 * index, or "" when there is none. When the index is past the last ColumnObject, the exception
	 * is printed and "" is returned.
	 */
	private String getElementType(int textColumn){
		String elemType = "";
		try{
			NodeList columnObjNodeList = dwDoc.getElementsByTagName("ColumnObject");
			Node currColumnObjNode = columnObjNodeList.item(textColumn);
			if((currColumnObjNode.getNodeType() == Node.ELEMENT_NODE) && (currColumnObjNode.getFirstChild() != null))
			{
				NodeList colNodeChildrenList = currColumnObjNode.getChildNodes();				
				int noOfcolNodeChildren = colNodeChildrenList.getLength();
				for(int colNodeChildCtr = 0; colNodeChildCtr < noOfcolNodeChildren; colNodeChildCtr++)
				{
					Node currColChildNode = colNodeChildrenList.item(colNodeChildCtr);
					if(currColChildNode.getNodeType() == Node.ELEMENT_NODE && currColChildNode.getFirstChild() != null)
					{
						// When several EditStyle children exist, the last one with a style
						// attribute decides.
						if((currColChildNode.getFirstChild()!= null) && currColChildNode.getNodeName().equalsIgnoreCase("EDITSTYLE") )
						{
							Node styleAttrNode = currColChildNode.getAttributes().getNamedItem("style");
							if(styleAttrNode != null )
							{
								elemType = styleAttrNode.getNodeValue();
								BaseLogger.log("3",null,null,"Marlo" + ":elemType in getElementType()"+ "[" + elemType+ "]");
							}
						}
					}
				}
				return elemType;
			}	

		}catch(Exception e){
			e.printStackTrace();
		}
		return elemType;
	}

	/**
	 *   Function name    : createTextNode
	 *   Description      : generates the header cell (table layout) or the label
	 *                      (free form layout) for the given text node
	 *   Arguments        : Node    textNode
	 *                      int     textCtr
	 *   Return Value     : String objects containing the generated xsl fields.
	 */

	private String createTextNode(Node textNode, int textCtr) throws ITMException
	{
		try
		{
			String name = "";
			String datatype = "";
			String text = "";
			String left = "";
			String top = "";
			String width = "";
			String fontFamily = "";
			String fontSize = "";
			String textAlign = "";
			String border = "";
			boolean isVisible=false;
			String visibilityValue="";

			NodeList textNodeChildrenList = textNode.getChildNodes();
			int noOfTextNodeChildren = textNodeChildrenList.getLength();
			for(int textNodeChildCtr = 0; textNodeChildCtr < noOfTextNodeChildren; textNodeChildCtr++)
			{
				Node currTextChildNode = textNodeChildrenList.item(textNodeChildCtr);
				if((currTextChildNode.getNodeType() == Node.ELEMENT_NODE) && (currTextChildNode.getFirstChild() != null))
				{
					String currNodeValue = currTextChildNode.getFirstChild().getNodeValue();
					String currTextChildName = currTextChildNode.getNodeName();

					if(currTextChildName.equalsIgnoreCase("NAME"))
					{
						// The name loses a trailing "_t" (for example "qty_t" becomes "qty"), but
						// the datatype lookup uses the unstripped value, and a missing entry gives
						// "text".
						name = currNodeValue.endsWith("_t") ? currNodeValue.substring(0,currNodeValue.length() - 2) : currNodeValue;
						datatype = (String)dataTypeMap.get(currNodeValue);
						if(datatype == null)
							datatype = "text";
						else if("String".equalsIgnoreCase(datatype))
							datatype = "text";
						else if("datetime".equalsIgnoreCase(datatype))
							datatype = "date";
						else
							datatype = "number";
					}
					else if(currTextChildName.equalsIgnoreCase("TEXT"))
					{
						text = currNodeValue;
					}
					else if(currTextChildName.equalsIgnoreCase("X"))
					{
						left = " left:"+ (isPBUnits ? callWebservice(currNodeValue, "X") : currNodeValue) + ";";
					}
					else if(currTextChildName.equalsIgnoreCase("Y"))
					{
						top = " top:"+ (isPBUnits ? callWebservice(currNodeValue, "Y") : currNodeValue) + ";";
					}
					else if(currTextChildName.equalsIgnoreCase("WIDTH"))
					{
						// Each width is added to tableWidth; for example, widths 80, 120 and 50
						// give a table width of 250.
						currNodeValue = (isPBUnits ? callWebservice(currNodeValue, "X") : currNodeValue);
						//a null value cannot be parsed as Integer
						if(currNodeValue != null)
							tableWidth += Integer.parseInt(currNodeValue.trim());
						width = " width:"+ Integer.parseInt(currNodeValue.trim()) + ";";
					}
					else if(currTextChildName.equalsIgnoreCase("HEIGHT"))
					{
						// height is not used for text nodes
					}
					else if(currTextChildName.equalsIgnoreCase("VISIBLE"))
					{
						// Only the exact value "1" makes the heading visible; any other value
						// hides it.
						isVisible = currNodeValue.equals("1");
						BaseLogger.log("3",null,null,"currNodeValue for visible : ["+currNodeValue+"]");
						if(isVisible)
							visibilityValue = "visibility:visible;";
						else
							visibilityValue = "visibility:hidden;";

					}

					if(!isCssFile)
					{
						if(currTextChildName.equalsIgnoreCase("FONT"))
						{
							// The face and height values are read from the children of the FONT
							// element's first child.
							NodeList fontProperties = currTextChildNode.getFirstChild().getChildNodes();

							for(int k=0; k<fontProperties.getLength(); k++)
							{
								if(fontProperties.item(k).getNodeName().equalsIgnoreCase("face"))
									fontFamily = "font-family:"+ fontProperties.item(k).getNodeValue();
								else if(fontProperties.item(k).getNodeName().equalsIgnoreCase("height"))
									fontSize = " font-size:"+ fontProperties.item(k).getNodeValue();
							}
						}
						else if(currTextChildName.equalsIgnoreCase("ALIGNMENT"))
						{
							textAlign = " text-align:"+ currTextChildNode.getFirstChild().getNodeValue() + "; ";
						}
						else if((currTextChildName.equalsIgnoreCase("BORDER")))
						{
							border = " border:" + currTextChildNode.getFirstChild().getNodeValue() + "; ";
						}
					}
				}
			}
			if(layoutPattern.equals("T"))
			{
				// A checkbox column at document index 0 gets the select-all header in place of its
				// label.
				if(textCtr==0 && getElementType(textCtr).equalsIgnoreCase("checkbox")){
					return "<th id='is_selected"+objContext+"' isNonSortable='true' class='thClass' STYLE =\" left:2;  top:2;  width:17;\"><Input id='selectAll"+objContext+"' type='checkbox' name='selectAll' onClick='checkAll("+objContext+")'/></th>\n";
				}
				// labelMap is keyed by the stripped name, so the protected inputs in createColObj
				// can look up their label by column name.
				labelMap.put(name,text);
				// The hidden sort icon id is the name, then textCtr, then "01"; for example, "qty"
				// at index 2 gives "qty201".
				return 	"<th id='"+name+"' name='"+ name + "' class='thClass' STYLE = \""+ left + " " + top + " " + width + " " +visibilityValue   + "\"><nobr>"+text+"<IMAGE id='"+name+textCtr + "01"+"' style='visibility:hidden' src='../images/"+displayTheme+"/upsimple.png'/> </nobr></th>\n";
			}
			else if(layoutPattern.equals("F"))
				return "<span id='"+name + "_t' name='"+ name + "_t"+"' class='editLabelClass' style='" + left + " " + top + " " +width+"position:absolute;'>"+text+"</span>\n";
			else
				return "";

		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
	}


	/**
	 *   Function name    : dataFieldDisplay
	 *   Description      : generates the xsl data fields for the column objects
	 *                      of the datawindow
	 *   Arguments        : int           editTmplt
	 *                      UserInfoBean  userInfo
	 *   Return Value     : String containing the generated xsl fields
	 */
	private String dataFieldDisplay(int editTmplt, UserInfoBean userInfo) throws ITMException
	{		
		StringBuffer dataFieldDisplayBuff = new StringBuffer();
		try
		{			
			NodeList columnObjNodeList = dwDoc.getElementsByTagName("ColumnObject");
			int noOfColumnObjNodes = columnObjNodeList.getLength();
			// Table layout keys the columns by X the same way the headings are keyed, then re-keys
			// them to the heading keys so cells line up under their headings.
			if(layoutPattern.equalsIgnoreCase("T"))
			{
				HashMap<Integer,Object> columnObjMap=new HashMap<Integer,Object>();
				TreeMap<Integer, Object>sortedColumnObjMap=null;
				Set<Integer> sortedNodeKeys = null;

				for(int colObjCtr = 0; colObjCtr < noOfColumnObjNodes; colObjCtr++)
				{
					Node currColumnObjNode = columnObjNodeList.item(colObjCtr);
					if((currColumnObjNode.getNodeType() == Node.ELEMENT_NODE) && (currColumnObjNode.getFirstChild() != null))
					{
						NodeList currColumnObjNodeList = currColumnObjNode.getChildNodes();
						int noOfChildNodes = currColumnObjNodeList.getLength();

						for(int noOfChildCtr = 0; noOfChildCtr < noOfChildNodes; noOfChildCtr++)
						{
							Node currChildNode = currColumnObjNodeList.item(noOfChildCtr);
							if(currChildNode.getNodeName().equalsIgnoreCase("X"))
							{
								HashMap<String,Object> tempMap=new HashMap<String,Object>();
								tempMap.put("colObjCtr",colObjCtr);
								tempMap.put("currColumnObjNode",currColumnObjNode);

								if(columnObjMap.containsKey(new Integer(currChildNode.getTextContent())))
								{
									// A duplicate X uses the same rule as the headings: the digit
									// 1 is appended to the text, then the key is counted up until
									// it is free.
									int xKey = Integer.parseInt(currChildNode.getTextContent()+1);
									while(columnObjMap.containsKey(new Integer(xKey)))
										xKey++;
									columnObjMap.put(new Integer(xKey),tempMap);
								}
								else
									columnObjMap.put(new Integer(currChildNode.getTextContent()),tempMap);
							}

						}
					}
				}


				// sortedTextMap is filled by staticTextDisplay; a column with no heading named
				// after it plus "_t" is left out of the table rows.
				sortedColumnObjMap=getSortColumnObjectMap(sortedTextMap,columnObjMap);

				sortedNodeKeys=sortedColumnObjMap.keySet();
				boolean isCheck = false;

				for(Integer eachNodeKey : sortedNodeKeys)
				{
					HashMap<Integer,Object> tempMap=new HashMap<Integer,Object>();
					tempMap=(HashMap<Integer,Object>)sortedColumnObjMap.get(eachNodeKey);
					int colObjCtr=(Integer)tempMap.get("colObjCtr");
					Node currColumnObjNode=(Node)tempMap.get("currColumnObjNode");
					if((currColumnObjNode.getNodeType() == Node.ELEMENT_NODE) && (currColumnObjNode.getFirstChild() != null))
					{
						Element currColumnObjElement=(Element)currColumnObjNode;
						// Only the first EditStyle descendant is checked for the checkbox style.
						Element editStyleTagElement=(Element)currColumnObjElement.getElementsByTagName("EditStyle").item(0);
						// This matches the select-all header: one selection cell before the first
						// column, unless that column is itself a checkbox.
						if(!editStyleTagElement.getAttribute("style").equalsIgnoreCase("checkbox") && isCheck==false && chkBoxClick)
						{
							// selection checkbox cell for the row
							dataFieldDisplayBuff.append("<TD id='td_is_selected"+objContext+"{@domID}' name='td_is_selected"+objContext+"' fontCase=\"\" align=\"LEFT\" TABINDEX=\"10\" TABORDER=\"10\" MAXLENGTH=\"-1\" POPUPEXISTS=\"false\" protect=\"{is_selected/@protect}\" protectExpr=\"\" ISCHANGED=\"false\" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this,'brow2')\" style=\"\"> \n");
							dataFieldDisplayBuff.append(" <NOBR> \n");
							// The box is rendered checked when the row's selected attribute is
							// 'Y'.
							dataFieldDisplayBuff.append(" <xsl:choose><xsl:when test=\"@selected='Y'\">\n<INPUT id='is_selected"+objContext+"{@domID}' type='checkbox' onClick=\"checkUnchek(this);\" NAME=\"is_selected"+objContext+"\" fontCase=\"\" align=\"LEFT\" TABINDEX=\"10\" TABORDER=\"10\" MAXLENGTH=\"-1\" POPUPEXISTS=\"false\" protect=\"{is_selected/@protect}\" protectExpr=\"\" ISCHANGED=\"false\" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this,'brow2')\" style=\";TYPE:String;text-align:LEFT;\" checked = 'checked'></INPUT>\n");
							dataFieldDisplayBuff.append(" </xsl:when><xsl:otherwise>\n<INPUT id='is_selected"+objContext+"{@domID}' type='checkbox' onClick=\"checkUnchek(this);\" NAME=\"is_selected"+objContext+"\" fontCase=\"\" align=\"LEFT\" TABINDEX=\"10\" TABORDER=\"10\" MAXLENGTH=\"-1\" POPUPEXISTS=\"false\" protect=\"{is_selected/@protect}\" protectExpr=\"\" ISCHANGED=\"false\" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this,'brow2')\" style=\";TYPE:String;text-align:LEFT;\"></INPUT>");
							dataFieldDisplayBuff.append(" </xsl:otherwise></xsl:choose></NOBR></TD>");	
						}
					}

					// isCheck is set after the first column whether or not a selection cell was
					// added.
					isCheck=true;
					dataFieldDisplayBuff.append(createColObj(currColumnObjNode, colObjCtr,userInfo));			
				}

			}

			else if(layoutPattern.equalsIgnoreCase("F"))
			{

				for(int colObjCtr = 0; colObjCtr < noOfColumnObjNodes; colObjCtr++)
				{
					Node currColumnObjNode = columnObjNodeList.item(colObjCtr);
					if((currColumnObjNode.getNodeType() == Node.ELEMENT_NODE) && (currColumnObjNode.getFirstChild() != null))
					{

						dataFieldDisplayBuff.append(createColObj(currColumnObjNode, colObjCtr,userInfo));			
					}
				}
			} 
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception"+":[I18NLabel]:dataFieldDisplay "+e);
			throw new ITMException(e);
		}
		return dataFieldDisplayBuff.toString();
	}


	/**
	 * Returns the XSL markup for one ColumnObject. It reads the column's child elements, decides
	 * whether the column is editable, then writes an input, select, textarea, checkbox or
	 * read-only display. textCtr is the column's document index.
	 */
	private String createColObj(Node colNode, int textCtr,UserInfoBean userInfo) throws ITMException
	{
		StringBuffer dataFieldDisBuff = null;
		StringBuffer styleStrBuff =null;
		StringBuffer addAttrBuff = null;

		String currentNodeValue = "";
		String colName = "";
		String elemType = "text";
		boolean isEditableCol =false;
		String dataType = "";
		boolean isPrimaryKey = false;
		boolean popUpTobeAdded = false;

		// A value of -1 means the child was absent; tabIndex, width and limit are written out as
		// -1 in that case.
		int tabIndex=-1;
		int xPos = -1;
		int yPos = -1;
		int width = -1;
		int limit = -1;
		String caseString = "";
		String protectString = "";
		String optionString ="";
		String requiredString = "";
		boolean isVisible=false;
		String maskStr ="";
		int noOfRows = -1;
		String alignStr = null;
		String autoVScroll = "";

		NodeList colNodeChildrenList = colNode.getChildNodes();
		int noOfcolNodeChildren = colNodeChildrenList.getLength();
		for(int colNodeChildCtr = 0; colNodeChildCtr < noOfcolNodeChildren; colNodeChildCtr++)
		{
			Node currColChildNode = colNodeChildrenList.item(colNodeChildCtr);
			// Only element children with content are read; empty children leave their defaults in
			// place.
			if(currColChildNode.getNodeType() == Node.ELEMENT_NODE && currColChildNode.getFirstChild() != null && !currColChildNode.getNodeName().equalsIgnoreCase("#text") && currColChildNode.getFirstChild() != null)
			{
				currentNodeValue = currColChildNode.getFirstChild().getNodeValue();

				if(currColChildNode.getNodeName().equalsIgnoreCase("NAME"))
				{
					colName = currentNodeValue;
				}
				else if(currColChildNode.getNodeName().equalsIgnoreCase("TABSEQUENCE"))
				{
					// A non-numeric tab sequence throws NumberFormatException, which
					// dataFieldDisplay wraps in ITMException.
					tabIndex = Integer.parseInt(currentNodeValue);
				}				
				else if(layoutPattern.equalsIgnoreCase("F") && currColChildNode.getNodeName().equalsIgnoreCase("X"))
				{
					xPos = Integer.parseInt(isUnits ? callWebservice(currentNodeValue, "X") : currentNodeValue);
				}
				else if(layoutPattern.equalsIgnoreCase("F") && currColChildNode.getNodeName().equalsIgnoreCase("Y"))
				{
					yPos = Integer.parseInt(isUnits ? callWebservice(currentNodeValue, "Y") : currentNodeValue);
				}

				else if(currColChildNode.getNodeName().equalsIgnoreCase("WIDTH"))
				{
					width = Integer.parseInt(isUnits ? callWebservice(currentNodeValue, "X") : currentNodeValue);
				}

				else if(currColChildNode.getNodeName().equalsIgnoreCase("EDITSTYLE"))
				{
					// The style attribute, such as ddlb, checkbox or editmask, chooses the widget
					// drawn later.
					Node styleAttrNode = currColChildNode.getAttributes().getNamedItem("style");
					if(styleAttrNode != null )
						elemType = styleAttrNode.getNodeValue();
					NodeList editStyleChildNodeList = currColChildNode.getChildNodes();
					int noOfEditStyleChilds = editStyleChildNodeList.getLength();
					for(int k=0; k<noOfEditStyleChilds; k++)
					{
						Node editStyleCurrChild = editStyleChildNodeList.item(k);
						if(editStyleCurrChild.getNodeName().equalsIgnoreCase("MASK") && elemType.equalsIgnoreCase("editmask"))
						{
							// For editmask the mask length becomes the input limit, for example 5
							// for "##.##"; a LIMIT child read later in the same loop replaces it.
							maskStr = editStyleCurrChild.getFirstChild().getNodeValue();
							if(maskStr !=null)
							{
								limit = maskStr.length();
							}
						}		
						if(editStyleCurrChild.getNodeName().equalsIgnoreCase("LIMIT"))
						{
							limit = Integer.parseInt(editStyleCurrChild.getFirstChild().getNodeValue());
						}
						if(editStyleCurrChild.getNodeName().equalsIgnoreCase("case"))
						{
							caseString = editStyleCurrChild.getFirstChild().getNodeValue();
						}
						if(editStyleCurrChild.getNodeName().equalsIgnoreCase("required"))
						{
							requiredString = editStyleCurrChild.getFirstChild().getNodeValue();
						}
						
						if(editStyleCurrChild.getNodeName().equalsIgnoreCase("AUTOVSCROLL"))
						{
							autoVScroll = editStyleCurrChild.getFirstChild().getNodeValue();
						}
					}

				}

				else if(currColChildNode.getNodeName().equalsIgnoreCase("PROTECT"))
				{
					// The expression attribute of PROTECT is copied to protectExpr on editable
					// fields.
					protectString = currColChildNode.getAttributes().getNamedItem("expression").getNodeValue();
				}
				else if(currColChildNode.getNodeName().equalsIgnoreCase("visible")){

					// The column name must already be read, so NAME has to come before VISIBLE
					// among the children; table visibility comes from the matching heading, not
					// from this value.
					if("T".equalsIgnoreCase(layoutPattern))
					{
						boolean isColumnVisible=false;
						isColumnVisible = getColumnObjectVisibility(colName,sortedTextMap);
						isVisible=isColumnVisible;
					}
					else
					{
						isVisible = currentNodeValue.equals("1");
					}

				}
				else if(currColChildNode.getNodeName().equalsIgnoreCase("HEIGHT"))
				{
					// Integer division by 15 gives the textarea rows; for example, a height of 64
					// gives 4.
					noOfRows = Integer.parseInt(currentNodeValue)/15 ;
				}
				else if(currColChildNode.getNodeName().equalsIgnoreCase("ALIGNMENT"))
				{
					alignStr = currColChildNode.getFirstChild().getNodeValue(); 
					//0 = Left-Aligned
					if ( alignStr.equals("0") )	alignStr = "LEFT";
					//1 = Right-Aligned
					else if ( alignStr.equals("1") )	alignStr = "RIGHT";
					//2 = Centered
					else if ( alignStr.equals("2") )	alignStr = "CENTER";
					//3 = Justified
					else if ( alignStr.equals("3") )	alignStr = "JUSTIFY";
				}

			}
		}

		// A missing or non-"true" entry counts as not a key.
		isPrimaryKey = (Boolean.valueOf((String)primarykeyMap.get(colName))).booleanValue();
		// dataType may be null for a column with no table_column entry; the null-tolerant checks
		// below then treat it as a text field.
		dataType = (String)dataTypeMap.get(colName);

		dataFieldDisBuff = new StringBuffer();
		styleStrBuff = new StringBuffer();
		addAttrBuff = new StringBuffer();

		// When globalColNameList has entries and its size is at least textCtr, the name at index
		// textCtr replaces colName in ids and NAME attributes; colName still selects the data
		// values.
		String newColName = globalColNameList.size()==0 ? colName : globalColNameList.size() >= textCtr ? (String)globalColNameList.get(textCtr) : colName ; 
		addAttrBuff.append(" NAME=\""+newColName+"\"");
		addAttrBuff.append(" fontCase=\"" + caseString + "\"");


		// Table cells carry only width and visibility; free form fields are placed absolutely at
		// their X and Y.
		if("T".equals( layoutPattern ))
		{
			if(!isCssFile)
				styleStrBuff.append("color:#330000;background:#FFFFFF;");
			styleStrBuff.append("width:"+ width + ";" );
			if(isVisible)
				styleStrBuff.append("visibility:visible;");
			else
				styleStrBuff.append("visibility:hidden;");
		}
		else
		{
			if(!isCssFile)
			{
				if(isVisible)
					styleStrBuff.append("position:absolute;top:"+ yPos +";left:"+ xPos +";width:"+ width +";visibility:visible;");
				else
					styleStrBuff.append("position:absolute;top:"+ yPos +";left:"+ xPos +";width:"+ width +";visibility:hidden;");
			}

			else
			{
				if(isVisible)
					styleStrBuff.append("position:absolute;top:"+ yPos +";left:"+ xPos +";width:"+ width +";visibility:visible;");
				else
					styleStrBuff.append("position:absolute;top:"+ yPos +";left:"+ xPos +";width:"+ width +";visibility:hidden;");
			}
		}
		// Numbers are right aligned; every other type, including a missing one, is left aligned.
		String textAlign = "number".equalsIgnoreCase(dataType) ? "RIGHT" : "LEFT" ;
		addAttrBuff.append(" align=\""+textAlign+"\"");
		
		BaseLogger.log("3",userInfo,null,"isPrimaryKey"+isPrimaryKey+"]");
		BaseLogger.log("3",userInfo,null,"this.editFlag"+editFlag+"]");
		BaseLogger.log("3",userInfo,null,"tabIndex"+tabIndex+"]");		
		BaseLogger.log("3",userInfo,null,"this.scrEditMode.equals("+scrEditMode.equals("1")+"]");

		// For example, a key column is editable with editFlag "A" and keyFlag "M", but not with
		// editFlag "E".
		if(isPrimaryKey)
		{
			if(editFlag.equalsIgnoreCase("A") && keyFlag.equalsIgnoreCase("M"))
				isEditableCol=true;
		}
		else
		{
			// a tab sequence of 32766 marks a non editable column
			if(tabIndex != 32766 && (editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A")))
				isEditableCol=true;
			else if(tabIndex != 32766 && (scrEditMode.equals("1")))
				isEditableCol=true;
		}

		// MAXLENGTH is written only for non-date columns whose limit is not 0. For date columns
		// the mask refines the type: a mask starting with "hh:mm:ss" gives time, one containing it
		// gives datetime, and anything else gives date.
		if(!("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType)) && (limit != 0) )
		{
			addAttrBuff.append(" TABINDEX=\""+tabIndex+"\"");
			addAttrBuff.append(" TABORDER=\""+tabIndex+"\"");
			addAttrBuff.append(" MAXLENGTH=\"" + limit +"\"");
		}
		else
		{
			addAttrBuff.append(" TABINDEX=\""+tabIndex+"\"");
			addAttrBuff.append(" TABORDER=\""+tabIndex+"\"");
			if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType))
			{
				if(maskStr.toLowerCase().startsWith("hh:mm:ss")){
					dataType="time";
				}else if(maskStr.toLowerCase().indexOf("hh:mm:ss")!=-1){
					dataType="datetime";
				}else{
					dataType="date";
				}

			}
		}


		// A ddlb is always treated as editable; the first one fills the option lists for every
		// table column in one pass.
		if(elemType.equalsIgnoreCase("ddlb"))
		{
			if(optionMap.size() == 0)
				getOptionString(isPrimaryKey,tabIndex);
			isEditableCol = true;
		}
		// optionString stays null for a column without a values list.
		optionString = (String)optionMap.get(colName);

		if(isEditableCol)
		{
			if(!isCssFile )
				styleStrBuff.append(";TYPE:"+dataType+";text-align:"+textAlign);
			else
				styleStrBuff.append(";TYPE:"+dataType+";text-align:"+textAlign);

			//appending all the required fields for the pop-up     
			popUpHandler = new PopUpHandler(userInfo);
			// A non-null result means a popup exists; "NOPARAM" is written as POPUPPARAMETERS
			// "NULL", and ddlb columns never get a popup flag.
			String popUpString = popUpHandler.getFieldPopUpXML(colName,objName,pageContext);
			if((popUpString != null) && !elemType.equalsIgnoreCase("ddlb"))
			{
				addAttrBuff.append(" POPUPEXISTS=\"true\"");
				if(popUpString.equalsIgnoreCase("NOPARAM"))
					addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
				else
					addAttrBuff.append(" POPUPPARAMETERS=\""+popUpString+"\"");
			}
			else
				addAttrBuff.append(" POPUPEXISTS=\"false\"");
			// protect is filled in at transform time from the row's own protect attribute.
			addAttrBuff.append(" protect=\"{"+colName+"/@protect}\"");
			addAttrBuff.append(" protectExpr=\""+protectString+"\"");
			if(pageContext.equalsIgnoreCase("1")) {
				if(objContext.equalsIgnoreCase("1"))
					addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this" +")\" onFocus=\"gotFocus(this,'brow')\"");
				else
				addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this" +")\" onFocus=\"gotFocus(this,'brow" + objContext + "')\"");
			} else
			addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this" +")\" onFocus=\"gotFocus(this,'detail')\""); 

			// SRVCALLONCHANGE is added only for columns in itemChangeList; a null list adds
			// nothing.
			if(itemChangeList != null)
			{			
				if(itemChangeList.contains(colName))                
					addAttrBuff.append(" SRVCALLONCHANGE=\"true\"");
			}

			// In table layout without screen edit mode "1" the cell is a bare TD and the
			// attributes go only on the inner field.
			if("T".equals( layoutPattern ))
			{
				if(!scrEditMode.equals("1"))
					dataFieldDisBuff.append("<TD>\n");
				else
					dataFieldDisBuff.append("\n<TD id='td_"+newColName+"{@domID}'"+addAttrBuff.toString()+" style=\""+styleStrBuff.toString()+"\">\n<NOBR>\n");
			}
			else
			{
				// The free form field gets REQUIRED and a CSS class in place of a TD wrapper.
				addAttrBuff.append(" REQUIRED=\"" + requiredString + "\"");
				if(!isCssFile)
					addAttrBuff.append(" class=\"" + currentNodeValue + "\"");
				else
					addAttrBuff.append(" class=\"editInputClass\"");
			}

			// AUTOVSCROLL "yes" gives a multi-line textarea with the row count worked out from
			// HEIGHT.
			if(autoVScroll.equalsIgnoreCase("yes"))
			{
				addAttrBuff.append(" rows=\""+noOfRows+"\" ");
				dataFieldDisBuff.append("<TEXTAREA "+addAttrBuff.toString()+" style=\""+styleStrBuff.toString()+"\">\n");
				dataFieldDisBuff.append("<xsl:value-of select='"+colName+"'/>\n");
				dataFieldDisBuff.append("</TEXTAREA>\n");
			}
			else if(elemType.equalsIgnoreCase("ddlb"))
			{
				// In table layout the select is written only for rows where the column's visible
				// attribute is not '0'; other rows get an empty cell.
				if("T".equals( layoutPattern ))
				{
					dataFieldDisBuff.append("<xsl:choose>");
					dataFieldDisBuff.append("<xsl:when test=\"not("+newColName + "/@visible='0')\">\n");
					dataFieldDisBuff.append("<SELECT id='"+newColName+"{@domID}'"+addAttrBuff.toString()+" domId='{@domID}' style=\""+styleStrBuff.toString()+"\">\n");
					dataFieldDisBuff.append(optionString+"\n");
					dataFieldDisBuff.append("</SELECT>\n");
					dataFieldDisBuff.append("</xsl:when>\n");
					dataFieldDisBuff.append("<xsl:otherwise>\n");
					dataFieldDisBuff.append("</xsl:otherwise>\n");
					dataFieldDisBuff.append("</xsl:choose>");
				}
				else
				{
					dataFieldDisBuff.append("<SELECT id='"+newColName+"{@domID}'"+addAttrBuff.toString()+" domId='{@domID}' style=\""+styleStrBuff.toString()+"\">\n");
					dataFieldDisBuff.append(optionString+"\n");
					dataFieldDisBuff.append("</SELECT>\n");
				}
			}

			else
			{
				BaseLogger.log("3",userInfo,null,"%%%%["+elemType+"]");
				// A checkbox column is written as the row selection box, with is_selected ids
				// built from objContext.
				if(elemType.equalsIgnoreCase("checkbox"))
					dataFieldDisBuff.append("<INPUT"+" type='checkbox'"+" style=\""+styleStrBuff.toString()+"\" id='is_selected"+objContext+"{@domID}' onClick='checkUnchek(this);' NAME='is_selected"+objContext+"' >\n");
				else
				{  
					// myvar holds the column value so it can be used as an attribute value
					// template on the INPUT.
					dataFieldDisBuff.append("<xsl:variable name=\"myvar\">\n");
					dataFieldDisBuff.append("<xsl:value-of select='"+newColName+"'/>\n");
					dataFieldDisBuff.append("</xsl:variable>");
					addAttrBuff.append(" domId = \"{@domID}\"");
					addAttrBuff.append(" localDomId = \'"+newColName+"{$localDomId}\'");
					if("T".equals( layoutPattern ))
					{
						dataFieldDisBuff.append("<INPUT value = \"{$myvar }\" type=\"text\"" + " class='trEditInputClass' id=\""+newColName+"{@domID}\"" +addAttrBuff.toString()+" style=\""+styleStrBuff.toString()+"\" size='"+width+"' title=\"Please enter a value.\"  coltype=\""+dataType+"\">\n");
					}
					else //F: for Free Form
					{
						dataFieldDisBuff.append("<INPUT value = \"{$myvar }\" type=\"text\"" + " id=\""+newColName+"{@domID}\""+addAttrBuff.toString()+" style=\""+styleStrBuff.toString()+"\" size='"+width+"' title=\"Please enter a value.\"  coltype=\""+dataType+"\">\n");
					}
				}
				// Without screen edit mode "1", the value is also set through xsl:attribute from
				// colName.
				if(!scrEditMode.equals("1"))
				{
					dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
					dataFieldDisBuff.append("<xsl:value-of select='"+colName+"'/>\n");
					dataFieldDisBuff.append("</xsl:attribute>\n");
				}
				dataFieldDisBuff.append("</INPUT>\n");
				if("T".equals( layoutPattern ))
				{
					// The calendar button follows the type in dataTypeMap, not the refined type,
					// so both date and datetime columns get it.
					String dateType = (String)dataTypeMap.get(colName);
					if("datetime".equalsIgnoreCase(dateType) || "date".equalsIgnoreCase(dateType))
					{
						dataFieldDisBuff
						.append("<div id=\"calender{@domID}\" NAME=\"calender{@domID}\" title=\"Click to see calender\" class=\"calender-Btn calender-Btn-Dtl\" border=\"0\" z-index=\"1\" ")
						.append(" onClick=\"setDateWithPropagation(event,this);\"")
						.append(" style=\"visibility:visible\" coltype=\""+dataType+"\"" + " localDomId=\'"+newColName+"{$localDomId}\'>").append("</div>");
					}
				}
				// pop-up icon for the column
				if(popUpString != null && !objContext.equalsIgnoreCase("1"))
				{
					dataFieldDisBuff.append("<div id=\"PopUp"+colName+"{@domID}\" NAME=\"PopUp"+colName+"{@domID}\" title=\"Click to see list of values for this column in a pop up window\" class=\"pophelp-Btn\" border=\"0\" z-index=\"1\" ")
					.append(" onClick=\"getPopupData(this)\"").append(" style=\"visibility:visible; display:inline;\"  localDomId=\'"+newColName+"{$localDomId}\'>").append("</div>");
				}
			}
			if("T".equals( layoutPattern ))
			{
				if(!scrEditMode.equals("1"))
					dataFieldDisBuff.append("</TD>\n");
				else
					dataFieldDisBuff.append("</NOBR>\n</TD>");
			}
		}
		// Not editable column
		else
		{
			// Non-editable columns are always marked protect '1'.
			addAttrBuff.append(" protect = '1' ");
			if ( "T".equals( layoutPattern ) )
			{
				if ( (alignStr!= null) && (alignStr.length() >0) ) 
					alignStr = " align=\"" + alignStr+"\" ";
				dataFieldDisBuff.append("\n<TD id='td_"+newColName+"{@domID}'" + addAttrBuff.toString() + " style=\""+styleStrBuff.toString()+"\">\n<NOBR>\n");
				// The read-only select is written only where the row's visible attribute is '1'.
				if(elemType.equalsIgnoreCase("ddlb"))
				{
					dataFieldDisBuff.append("<xsl:choose>");
					dataFieldDisBuff.append("<xsl:when test=\""+newColName + "/@visible='1'\">\n");
					if(itemChangeList != null)
					{			
						if(itemChangeList.contains(colName))                
							addAttrBuff.append(" SRVCALLONCHANGE='true'");
					}
					styleStrBuff.append(";TYPE:"+dataType+";text-align:"+textAlign);
					if(pageContext.equalsIgnoreCase("1")) {
						if(objContext.equalsIgnoreCase("1"))
							addAttrBuff.append(" ISCHANGED='false'").append(" onBlur='validateFld(this" +")' onFocus=\"gotFocus(this,'brow')\"");
						else
						addAttrBuff.append(" ISCHANGED='false'").append(" onBlur='validateFld(this" +")' onFocus=\"gotFocus(this,'brow" + objContext + "')\"");
					} else
					addAttrBuff.append(" ISCHANGED='false'").append(" onBlur='validateFld(this" +")' onFocus=\"gotFocus(this,'detail')\"");
					dataFieldDisBuff.append("<SELECT id='"+newColName+"{@domID}'"+addAttrBuff.toString()+" domId='{@domID}'  style=\""+styleStrBuff.toString()+"\" >\n");
					dataFieldDisBuff.append(optionString+"\n");
					dataFieldDisBuff.append("</SELECT>\n");
					dataFieldDisBuff.append("</xsl:when>\n");
					dataFieldDisBuff.append("<xsl:otherwise>\n");
					dataFieldDisBuff.append("</xsl:otherwise>\n");
					dataFieldDisBuff.append("</xsl:choose>");
				}
				else
				{
					// Where the column is visible, a protect '1' row gets a hidden read-only input
					// with its label, and other rows get a normal input; where it is not visible,
					// the value is written as plain text.
					dataFieldDisBuff.append("<xsl:choose>");
					dataFieldDisBuff.append("<xsl:when test=\""+newColName+"/@visible='1'\">\n");
					addAttrBuff.append(" domId=\"{@domID}\"");

					if(itemChangeList != null)
					{			
						if(itemChangeList.contains(colName))                
							addAttrBuff.append(" SRVCALLONCHANGE=\"true\"");
					}
					styleStrBuff.append(";TYPE:"+dataType+";text-align:"+textAlign);
					if(pageContext.equalsIgnoreCase("1")) {
						if(objContext.equalsIgnoreCase("1"))
							addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this" +")\" onFocus=\"gotFocus(this,'brow')\"");
						else
						addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this" +")\" onFocus=\"gotFocus(this,'brow" + objContext + "')\"");
					} else
					addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this" +")\" onFocus=\"gotFocus(this,'detail')\"");

					dataFieldDisBuff.append("<xsl:choose>");
					dataFieldDisBuff.append("<xsl:when test=\""+newColName+"/@protect='1'\">\n");

					dataFieldDisBuff.append("<INPUT"+" class='trEditInputClass' "+" id='"+newColName+"{@domID}'"+ " value='{"+newColName+"}' type='text' readOnly='true' label="+"'"+labelMap.get(newColName)+"'"+addAttrBuff.toString() +" REQUIRED='YES' style=\"visibility:hidden;"+styleStrBuff.toString()+"\" size='"+width+"' title=\"Please enter a value.\"  coltype=\""+dataType+"\">\n");          				             
					dataFieldDisBuff.append("</INPUT>\n");

					dataFieldDisBuff.append("</xsl:when>\n");

					dataFieldDisBuff.append("<xsl:otherwise>\n");
					dataFieldDisBuff.append("<INPUT"+" class='trEditInputClass' "+" id='"+newColName+"{@domID}'"+" value='{"+newColName+"}' type='text'"+addAttrBuff.toString() +" style=\""+styleStrBuff.toString()+"\" size='"+width+"' title=\"Please enter a value.\"  coltype=\""+dataType+"\">\n");          				             
					dataFieldDisBuff.append("</INPUT>\n"); 

					dataFieldDisBuff.append("</xsl:otherwise>\n");
					dataFieldDisBuff.append("</xsl:choose>");
					dataFieldDisBuff.append("</xsl:when>\n");
					dataFieldDisBuff.append("<xsl:otherwise>\n");
					if(dataType.equalsIgnoreCase("number"))
					{
						// numbers are formatted with the edit mask, NaN is shown empty
						if(maskStr != null && maskStr.length() > 0)
						{
							// The mask is passed as the format-number pattern, so it has to be a
							// valid XSLT decimal pattern.
							dataFieldDisBuff.append("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number("+newColName+",'"+maskStr+"')\"/></xsl:variable>\n");
							dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">");
							dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");
							dataFieldDisBuff.append("<xsl:value-of select=\"$numVal\"/>");
							dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");
						}
						else
							dataFieldDisBuff.append("<xsl:value-of select='"+newColName+"'/>\n");
					}
					else
						dataFieldDisBuff.append("<xsl:value-of select='"+newColName+"'/>\n");
					dataFieldDisBuff.append("</xsl:otherwise>\n");
					dataFieldDisBuff.append("</xsl:choose>");
				}
				dataFieldDisBuff.append("</NOBR>\n</TD>\n");

			}
			else
			{
				// Free form read-only fields are inputs with the editDisplayClass class and the
				// value set through xsl:attribute.
				styleStrBuff.append(" text-align:"+textAlign+";");
				addAttrBuff.append(" readOnly=\"true\""+" class=\"editDisplayClass\"");
				dataFieldDisBuff.append("<INPUT id='" + newColName +"{@domID}'" +addAttrBuff.toString() + " style=\"" + styleStrBuff.toString() + "\"");
				dataFieldDisBuff.append(" onFocus=\"gotFocus(this,'brow')\">\n");
				dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
				if(elemType.equalsIgnoreCase("ddlb"))
				{
					dataFieldDisBuff.append(optionString);
				}
				else
					dataFieldDisBuff.append("<xsl:value-of select='"+colName+"'/>\n");
				dataFieldDisBuff.append("</xsl:attribute>\n");
				dataFieldDisBuff.append("</INPUT>\n");
			}
		}
		String dataFieldDis = dataFieldDisBuff.toString();

		// The buffers are cleared only after the result string has been taken, so the returned
		// markup is not affected.
		addAttrBuff.delete(0,addAttrBuff.length());
		styleStrBuff.delete(0,styleStrBuff.length());
		dataFieldDisBuff.delete(0,dataFieldDisBuff.length());
		return dataFieldDis;
	}

	/**
	 *   Function name    : getOptionString
	 *   Description      : Reads the values of each table column from the datawindow and
	 *                      stores the xsl option list per column in optionMap
	 *   Arguments        : boolean isPrimaryKey
	 *                      int     tabIndex
	 *   Return Value     : None
	 */

	private void getOptionString(boolean isPrimaryKey, int tabIndex) throws ITMException
	{
		try
		{
			// Every table_column is processed, so all option lists are built in one call whichever
			// column triggered it.
			NodeList tableColumn = dwDoc.getElementsByTagName("table_column") ;
			for ( int i =0 ;  i < tableColumn.getLength() ; i++ )
			{
				Node eachColumn = tableColumn.item( i ) ;
				NodeList eachColumnDetail = eachColumn.getChildNodes();
				String keyFlag = "false";
				String pkValue = "";
				String columntype = "";
				String optString = "";
				for ( int j = 0 ; j < eachColumnDetail.getLength() ; j++ )
				{
					// The column name is used as the map key and as the XPath in the selected
					// test.
					if ( eachColumnDetail.item( j ).getNodeName().equalsIgnoreCase("name") ) {
						pkValue = eachColumnDetail.item( j ).getFirstChild().getNodeValue();
					}
					else if ( eachColumnDetail.item( j ).getNodeName().equalsIgnoreCase("values") ) {
						Node opt = eachColumnDetail.item( j );
						NodeList values = opt.getChildNodes();
						boolean flag = true;
						for(int ctr1=0; ctr1<values.getLength(); ctr1++)
						{	
							// Each item gives one OPTION; for example, a column status with data
							// "A" is marked selected in rows where status is 'A'.
							if(values.item(ctr1).getNodeName().equals("item"))
							{
								NamedNodeMap nMap1 =values.item(ctr1).getAttributes();
								String data1 = nMap1.getNamedItem("data").getNodeValue();
								if(values.item(ctr1).getNodeName().equals("item"))
								{

									NamedNodeMap nMap = values.item(ctr1).getAttributes();
									String data = nMap.getNamedItem("data").getNodeValue();	

									optString += "<OPTION value=\""+ data  + "\">" +
									"<xsl:choose><xsl:when test=\"" + pkValue +"='" + data +"'\">"+ 
									"<xsl:attribute name=\"selected\"/></xsl:when></xsl:choose>" +
									"<![CDATA["+ nMap.getNamedItem("display").getNodeValue() + "]]></OPTION>\n";
								}
							}			    	
						}
					}
				}//end inner for
				// A column without a values list is stored with an empty string.
				optionMap.put( new String (pkValue) , new String(optString) );
			}//end outer for
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Error In 18NLabel.getOptionString()" );
			throw new ITMException(e);
		}
	}
	/**
	 *   Function name    : setProperties
	 *   Description      : Reads the table columns from the datawindow and fills
	 *                      the key flag and data type of each column
	 *   Arguments        : None
	 *   Return Value     : None
	 */

	private void setProperties() throws ITMException
	{
		// Recreating the maps on each run also empties optionMap, so option lists are built again
		// on the first ddlb of the next run.
		primarykeyMap = new HashMap();
		dataTypeMap = new HashMap();
		optionMap= new HashMap();
		try
		{
			NodeList table_column = dwDoc.getElementsByTagName("table_column") ;
			for ( int i =0 ;  i < table_column.getLength() ; i++ )
			{
				Node eachColumn = table_column.item( i ) ;
				NodeList eachColumnDetail = eachColumn.getChildNodes();
				String keyFlag = "false";
				String pkValue = "";
				String columntype = "";
				String optString ="";
				for ( int j = 0 ; j < eachColumnDetail.getLength() ; j++ )
				{
					if((!eachColumnDetail.item( j ).getNodeName().equalsIgnoreCase("#text")) && eachColumnDetail.item( j ).getFirstChild()!=null )
					{
						if (eachColumnDetail.item( j ).getNodeName().equalsIgnoreCase("type")) {
							columntype = eachColumnDetail.item( j ).getFirstChild().getNodeValue();
							// char and String become String; datetime and date are kept; any other
							// type, for example long, becomes number.
							if(columntype.equalsIgnoreCase("char") || columntype.equalsIgnoreCase("String"))
								columntype = "String";
							else if(columntype.equalsIgnoreCase("datetime"))
								columntype = "datetime";
							else if(columntype.equalsIgnoreCase("date"))
								columntype = "date";
							else
								columntype = "number";
						}
						else if (eachColumnDetail.item( j ).getNodeName().equalsIgnoreCase("key")) {
							// Only the presence of a key child matters; its value is not read.
							keyFlag = "true";
						}
						else if (eachColumnDetail.item( j ).getNodeName().equalsIgnoreCase("name")) {
							pkValue = eachColumnDetail.item( j ).getFirstChild().getNodeValue();
						}
					}
				}//end inner for
				// A column with no name child is stored under the empty key.
				primarykeyMap.put( new String (pkValue) , new String(keyFlag) );
				dataTypeMap.put( new String (pkValue) , new String(columntype) );
			}// end outer for
		}
		catch(Exception e)
		{
			// Errors are printed and logged but not rethrown, so the maps may be only partly
			// filled.
			e.printStackTrace();
			BaseLogger.log("0",null,null," Error in I18NLabel:setProperties()"+e );
		}
		return ;
	}


	// unit conversion is not done; always returns an empty string
	private String callWebservice(String units,String value)
	{
		String ret="";
		return ret;
	}
	
	
	/**
	 * Returns the item-change column list for the object and form number from DBAccessEJB,
	 * removing the bean afterwards; any failure becomes ITMException.
	 */
	private ArrayList getElemItemChangeList(String objName, String formNo,UserInfoBean userInfo) throws ITMException
	{
		ArrayList itemChangeList = new ArrayList();

		try
		{
			// JNDI context for the application
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctw = new InitialContext(p);
			DBAccessEJB dbAccess = new DBAccessEJB();
			itemChangeList = dbAccess.getItemChangeElementList(objName, formNo,userInfo);
			dbAccess.remove();
			dbAccess = null;		
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Error In 18NLabel.getElemItemChangeList()");		
			throw new ITMException(e);
		}
		return itemChangeList;
	}

	/**
	 * editFlag is stored before initProps runs, and initProps reads it to decide whether to load
	 * itemChangeList.
	 */
	public DW2XSLGenerator(String objName, String objContext, String pageContext, String editFlag,UserInfoBean userInfo) throws ITMException
	{
		this.editFlag = editFlag;
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			displayTheme = genericUtility.getThemeFormat();
			initProps(objName, objContext, pageContext, editFlag,userInfo);
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * Stores the context, reads the view settings, may load the item-change list and parses the
	 * metadata file into dwDoc. It returns true or throws ITMException.
	 */
	private boolean initProps(String objName, String objContext, String pageContext, String editFlag,UserInfoBean userInfo) throws ITMException
	{		
		try
		{
			//set the parameters in the class properties
			this.objName = objName;
			this.objContext = objContext;
			this.pageContext = pageContext;			
			// These defaults hold when no view detail map is found.
			this.scrEditMode = "0";
			//By default xsl is in F (free form) layout
			this.layoutPattern = "F";
			// JNDI context for the application
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctw = new InitialContext(p);

			DBAccessEJB dbAccess = new DBAccessEJB();
			BaseLogger.log("3",userInfo,null,"initProps UserInfo called..."+userInfo.toString());
			HashMap objViewDetailMap = dbAccess.getObjViewDetailMap(objName, objContext,userInfo);
			if(objViewDetailMap != null)
			{
				this.keyFlag = objViewDetailMap.get("KEY_FLAG") != null ? (String)objViewDetailMap.get("KEY_FLAG") : "M" ;
				this.confirmCol = objViewDetailMap.get("CONFIRM_COL") != null ? (String)objViewDetailMap.get("CONFIRM_COL") : "" ;
				this.confirmVal = objViewDetailMap.get("CONFIRM_VAL") != null ? (String)objViewDetailMap.get("CONFIRM_VAL") : "" ;
				// SCR_FLAG falls back to EDIT_OPT when it is missing.
				this.editOpt = objViewDetailMap.get("EDIT_OPT") != null ? (String)objViewDetailMap.get("EDIT_OPT")  : editOpt;
				String scrFlag = objViewDetailMap.get("SCR_FLAG") != null ? (String)objViewDetailMap.get("SCR_FLAG") : editOpt ;
				// A selection column is added only when SELECTION_OPT is exactly "0".
				chkBoxClick = ((objViewDetailMap.get("SELECTION_OPT") != null) && "0".equalsIgnoreCase((String)objViewDetailMap.get("SELECTION_OPT")));              
				if(scrFlag != null)
				{
					// Tokens are split on commas and each one can override the last; for example,
					// "F,TV" ends with layout T and screen edit mode "2".
					StringTokenizer strTokens = new StringTokenizer ( scrFlag , "," );

					while( strTokens.hasMoreTokens())
					{
						String currToken = strTokens.nextToken();

						if( currToken.startsWith("T") ) { //grid (table) layout
							layoutPattern = "T";
						}

						else if(currToken.startsWith("F") ) { //free form layout
							layoutPattern = "F";
						}

						if( currToken.endsWith("E") )
							scrEditMode = "1";
						else if(currToken.endsWith("V") )
							scrEditMode = "2";
					}
				}

				else if ("1".equals(this.pageContext)) { 
					layoutPattern = "T"; //for Browse
				}
				else if ("2".equals(this.pageContext)) { 
					layoutPattern = "F"; //for the detail Tab
				}
			}// end if(objViewDetailMap)
			BaseLogger.log("3",userInfo,null,"layoutPattern["+layoutPattern+"]");
			boolean isTaxApplicable = false;
			// The item-change list is loaded only in the cases where createColObj can make columns
			// editable.
			if(editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A") || this.scrEditMode.equals("1"))

				itemChangeList = getElemItemChangeList(this.objName, this.objContext,userInfo);

			// Parser for the datawindow metadata file
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(ignoreComments);
			// External entities and DTDs are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			OutputStreamWriter outWriter = new OutputStreamWriter (
					System.err, outputEncoding);

			// The metadata folder sits under JBOSSHOME in the deployed ibase.ear tree.
			String metadataDir = CommonConstants.JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+File.separator
			+"metadata";
			// The file name joins objName, pageContext and objContext; for example, "emp", "2" and
			// "1" give emp21.xml.
			String fileName = metadataDir+File.separator+this.objName+this.pageContext+this.objContext+".xml";

			File dwFile = new File(fileName);
			String metadataPath = new File(metadataDir).getCanonicalPath();
			// The canonical path must stay inside the metadata folder, so names that resolve
			// elsewhere are rejected before any file is read.
			if(!dwFile.getCanonicalPath().startsWith(metadataPath + File.separator)){
				throw new Exception ("Metadata file name :["+this.objName+this.pageContext+this.objContext+"] is not valid");
			}
			if(!dwFile.exists()){
				throw new Exception ("Metadata file :["+dwFile.getAbsolutePath()+"] not found");
			}

			dwDoc = db.parse( dwFile ) ;
			NodeList unitList = dwDoc.getElementsByTagName( "units" );
			// Only a units element whose text is exactly "0" turns on isPBUnits.
			if ( unitList.getLength() > 0 && unitList.item( 0 ).getFirstChild() != null && "0".equals( unitList.item( 0 ).getFirstChild().getNodeValue() ))	
				isPBUnits = true ;

			var =  new String(this.objName+this.pageContext+this.objContext);
			this.country = country;
			this.language = language;

			BaseLogger.log("3",userInfo,null,"this.var["+var+"]" + "this.country"+ country + "]this.language[" + language + "]");
			dbAccess = null;
			return true;
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
	}


	/**
	 * 
	 * @param currColName
	 * @param sortedTextNodeMap
	 * @return isColumnVisibile
	 * For finding out Column Object visibility
	 */
	public boolean getColumnObjectVisibility(String currColName,TreeMap<Integer, Object> sortedTextNodeMap){

		// Scans every heading and lets the last one named currColName plus "_t" (compared ignoring
		// case) decide; with no match the result is false. Each heading must have name and visible
		// children.
		boolean isColumnVisibile=false;
		Set<Integer> sortedNodeKeys = null;
		sortedNodeKeys = sortedTextNodeMap.keySet();
		for(Integer eachNodeKey : sortedNodeKeys)
		{
			HashMap<Integer,Object> tempMap=new HashMap<Integer,Object>();
			tempMap=(HashMap<Integer,Object>)sortedTextNodeMap.get(eachNodeKey);
			int textNodeCtr=(Integer)tempMap.get("textNodeCtr");
			Node currTextNode=(Node)tempMap.get("currTextNode");

			if((currTextNode.getNodeType() == Node.ELEMENT_NODE) && (currTextNode.getFirstChild() != null))
			{
				Element currTextElement=(Element)currTextNode;
				Element colNameElement=(Element)currTextElement.getElementsByTagName("name").item(0);
				String colVisibleValue=currTextElement.getElementsByTagName("visible").item(0).getTextContent();
				if (colNameElement.getTextContent().equalsIgnoreCase(currColName+"_t")){
					isColumnVisibile="1".equalsIgnoreCase(colVisibleValue);
				}
			}
		}
		return isColumnVisibile;
	}

	/**
	 * @param sortedTextNodeMap
	 * @param columnObjMap
	 * @return columnObjMap sorted
	 * Orders the column objects by the keys of their matching header text nodes.
	 */

	public TreeMap<Integer, Object> getSortColumnObjectMap(TreeMap<Integer, Object> sortedTextNodeMap,HashMap<Integer,Object> columnObjMap)
	{
		// Puts each column under the key of the heading whose name is the column name plus "_t";
		// for example, column qty at X 48 with heading qty_t at key 50 is stored under 50.
		TreeMap<Integer, Object>columnObjectMap = new TreeMap<Integer, Object>();
		Set<Integer> sortedNodeKeys = null;
		Set<Integer> sortedColObjKeys = null;
		sortedNodeKeys=sortedTextNodeMap.keySet();
		for(Integer eachNodeKey : sortedNodeKeys)
		{
			// The values are read from the sortedTextMap field while the keys come from the
			// parameter; dataFieldDisplay passes that same field, so the two match.
			HashMap<Integer,Object> tempMap1=(HashMap<Integer,Object>)sortedTextMap.get(eachNodeKey);
			Node currTextNode=(Node)tempMap1.get("currTextNode");
			Element currTextElement=(Element)currTextNode;
			String currTextNodeName=currTextElement.getElementsByTagName("name").item(0).getTextContent();
			sortedColObjKeys = columnObjMap.keySet();
			for(Integer eachColObjKey:sortedColObjKeys)
			{
				HashMap<Integer,Object> tempMap2=(HashMap<Integer,Object>)columnObjMap.get(eachColObjKey);
				Node currColNode=(Node)tempMap2.get("currColumnObjNode");
				Element currColElement=(Element)currColNode;
				String currColNodeName=currColElement.getElementsByTagName("name").item(0).getTextContent();
				currColNodeName=currColNodeName+"_t";
				// When several columns match one heading, the last match in the iteration replaces
				// the earlier ones.
				if(currColNodeName.equalsIgnoreCase(currTextNodeName)){
					columnObjectMap.put(eachNodeKey,tempMap2);
				}
			}
		}
		return columnObjectMap;
	}

}
