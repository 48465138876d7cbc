package ibase.webitm.utility;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds XSL fragments for a form's fields from a layout document; the generated text accumulates
 * in the static xslTextToBeAdded, which is shared by every instance.
 */
public class I18NLabel implements Serializable
{
	boolean isCssFile = false;
	
	Document doc = null;
	boolean isUnits = false;
	
	/**
	 * Static, so text appended by one render stays visible to every other instance until something
	 * resets it.
	 */
	static String xslTextToBeAdded ="";
	public String editFlag ="";
	public static String objContext = "1";
	public static String pageContext = "1";
	public static String objName = "";
	String keyFlag = null;
	PopUpHandler popUpHandler;
	HashMap primarykeyMap;
	HashMap dataTypeMap;
	HashMap optionMap;
	ArrayList itemChangeList=null;
	ArrayList globalColNameList  = new ArrayList();	
	boolean isTaxApp= false;

	String scanFlag = "";

		/**
		 * Appends one XSL/HTML fragment per ColumnObject in doc to xslTextToBeAdded. pageContext
		 * "1" renders table cells (TD) and "2" renders absolutely positioned inputs. Any exception
		 * is logged and rethrown as ITMException.
		 */
		private void dataFieldDisplay(int editTmplt,UserInfoBean userInfo) throws ITMException
		{
			String tooltipAttrib = "  onmouseover=\" showToolTip(this); \"  ";
			StringBuffer dataFieldDisBuff = null;
			StringBuffer dataBar = new StringBuffer();
			StringBuffer styleStrBuff = null;
			StringBuffer addAttrBuff = null;

			try
			{
				ArrayList objFormsDetail = getObjFormsDetailList(objName, userInfo);
				// Form numbers in objContext start at 1, so they are shifted to a 0-based list
				// index; entry 7 of that form's detail row holds the scan flag.
				String scanFlag = (String)((ArrayList)objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7);
				BaseLogger.log("3", userInfo, null,"Scan Flag for " + objContext + " is [" + scanFlag + "]");
				
				// scan forms get a barcode input on the detail page unless in view mode
				if ("Y".equalsIgnoreCase(scanFlag) && pageContext.equals("2")  && !editFlag.equalsIgnoreCase("V"))
				{
					// Tab order 10 puts the barcode box ahead of every field, because scan forms
					// add 10 to each field's tab sequence below.
					dataBar.append("<INPUT type='text' NAME='barcode_input' id='barcode_input{@domID}' fontCase='any' TABINDEX='10' TABORDER='10' POPUPEXISTS='false' protect='{barcode_input/@protect}' protectExpr='' ISCHANGED='false' onFocus='gotFocus(this)' SRVCALLONCHANGE='true' onBlur='autoPopulateData(this)' REQUIRED='yes' class='editInputClass' style='position:absolute;top:0;left:111;width:200;;TYPE:string;text-align:LEFT' >");
					
					dataBar.append("<xsl:attribute name='value'>");
					dataBar.append("<xsl:value-of select='barcode_input'/>");
					dataBar.append("</xsl:attribute></INPUT>");
					// Appended before any field, so the barcode input comes first in the generated
					// text.
					xslTextToBeAdded = xslTextToBeAdded + dataBar.toString();		

				}
				
				// Column objects are walked in document order here and then re-sorted by X, so
				// output order follows horizontal position, not file order.
				NodeList columnObjNodeList = doc.getElementsByTagName("ColumnObject");

				HashMap<Integer, Node> textColObjMap = new HashMap<Integer,Node>();

				TreeMap<Integer, Node> sortedColObjMap = null;
				Set<Integer>			sortedNodeKeys = null;
				ArrayList<Node> sortedColNodeList = new ArrayList<Node>();
				
				// order the column objects by their X position; a repeated X gets a "1" appended to its key
				for (int i=0; i<columnObjNodeList.getLength(); i++)
				{
					Node eachCol = columnObjNodeList.item(i);
					NodeList eachColDetail = eachCol.getChildNodes();
					for (int j=0; j<eachColDetail.getLength(); j++)
					{
						Node eachElement = eachColDetail.item(j);
						if (eachElement.getNodeName().equalsIgnoreCase("X"))
						{
							// The text is concatenated before parsing, so a repeated X of "120" is
							// stored under key 1201. A third column with the same X replaces the
							// second one in the map.
							if ( textColObjMap.containsKey(new Integer(eachElement.getTextContent())) )
								textColObjMap.put(new Integer(eachElement.getTextContent()+1), eachCol);
							else
								textColObjMap.put(new Integer(eachElement.getTextContent()), eachCol);
						}					
					}
				}
				// TreeMap iterates keys in ascending numeric order, giving left-to-right order.
				sortedColObjMap = new TreeMap<Integer, Node>(textColObjMap);
				sortedNodeKeys = sortedColObjMap.keySet();

				for ( Integer eachNodeKey : sortedNodeKeys )
					sortedColNodeList.add(sortedColObjMap.get(eachNodeKey));

				
				// The loop bound is the raw node count, not the size of the sorted list.
				int noOfColumnObjNodes = columnObjNodeList.getLength();

				for (int colObjCtr = 0; colObjCtr<noOfColumnObjNodes; colObjCtr++)
				{
					Node currColumnObjNode = sortedColNodeList.get(colObjCtr);
					NodeList columnObjChildNodeList = currColumnObjNode.getChildNodes();
					
					String currentNodeValue = "";
					String colName = "";
					String elemType = "text";
					boolean isEditableCol = false;
					String dataType = "";
					boolean isPrimaryKey =false;
					boolean popUpTobeAdded =false, isVisible=false;
					// -1 marks a property that the node did not supply. For example, xPos, yPos
					// and width stay -1 on pageContext "1", because those tags are only read on
					// page 2.
					int tabIndex = -1,xPos = -1,yPos = -1,width = -1,limit = -1;
					int noOfRows=-1;
					String autoVScroll="";
					String caseString = "";
					String protectString = "";
					String optionString = "";
					String requiredString = "";
					String maskStr = "";
					String alignStr = null;

					int noOfColumnObjChilds = columnObjChildNodeList.getLength();

					for (int j=0; j<noOfColumnObjChilds; j++)
					{
						Node currColCurrChild = columnObjChildNodeList.item(j);
						// Whitespace text nodes and empty elements are skipped, so
						// currentNodeValue keeps the value of the last non-empty child.
						if((!currColCurrChild.getNodeName().equalsIgnoreCase("#text")) && (currColCurrChild.getFirstChild() != null))
						{
							currentNodeValue = currColCurrChild.getFirstChild().getNodeValue();
							if (currColCurrChild.getNodeName().equalsIgnoreCase("NAME"))
							{
								colName = currentNodeValue;
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("TABSEQUENCE"))
							{

								// On scan forms, tab sequences shift by 10 to leave room for the
								// barcode box; for example, 5 becomes 15. The values 0 and 32766
								// are kept as they are because they carry meaning of their own;
								// 32766 is treated below as not editable.
								if ( "Y".equalsIgnoreCase(scanFlag) && (Integer.parseInt(currentNodeValue) != 0) && (Integer.parseInt(currentNodeValue) != 32766) )
									tabIndex = Integer.parseInt(currentNodeValue) + 10;
								else
									tabIndex=Integer.parseInt(currentNodeValue);
							}
							else if (pageContext.equalsIgnoreCase("2") && currColCurrChild.getNodeName().equalsIgnoreCase("X"))
							{
								// When isUnits is set, the raw coordinate goes through
								// callWebservice before parsing, and the result must be an integer
								// string.
								xPos = Integer.parseInt( isUnits ? callWebservice(currentNodeValue, "X") : currentNodeValue);
							}
							else if (pageContext.equalsIgnoreCase("2") && currColCurrChild.getNodeName().equalsIgnoreCase("Y"))
							{
								yPos = Integer.parseInt( isUnits ? callWebservice(currentNodeValue, "Y") : currentNodeValue);
								// The Y value is passed through updateYPOS after any unit
								// conversion.
								yPos=updateYPOS(yPos);
								
							}
							else if (pageContext.equalsIgnoreCase("2") && currColCurrChild.getNodeName().equalsIgnoreCase("WIDTH"))
							{
								// Width is converted on the X axis, like horizontal positions.
								width = Integer.parseInt(isUnits ? callWebservice(currentNodeValue, "X") : currentNodeValue);
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("EDITSTYLE"))
							{
								Node styleAttrNode = currColCurrChild.getAttributes().getNamedItem("style");
								if (styleAttrNode != null)
								{
									elemType = styleAttrNode.getNodeValue();
								}
								NodeList editStyleChildNodeList = currColCurrChild.getChildNodes();
								int noOfEditStyleChilds = editStyleChildNodeList.getLength();
								for (int k=0; k<noOfEditStyleChilds; k++)
								{
											Node editStyleCurrChild = editStyleChildNodeList.item(k);
											// A mask sets the max length to the mask's character
											// count; for example, "###-##" gives 6. A LIMIT
											// element read later in the same EDITSTYLE overrides
											// it.
											if ((editStyleCurrChild.getNodeName().equalsIgnoreCase("MASK")) && elemType.equalsIgnoreCase("editmask"))
											{
												maskStr = editStyleCurrChild.getFirstChild().getNodeValue();
												if (maskStr != null)
												{
													limit = maskStr.length();
												}
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("LIMIT"))
											{
												limit = Integer.parseInt(editStyleCurrChild.getFirstChild().getNodeValue());
											}
											// A PASSWORD flag of "yes" overrides the style
											// attribute read above.
											if((editStyleCurrChild.getNodeName().equalsIgnoreCase("PASSWORD")) && ("yes".equalsIgnoreCase(editStyleCurrChild.getFirstChild().getNodeValue())) )
											{
												elemType = "password";
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("case"))
											{
												caseString = editStyleCurrChild.getFirstChild().getNodeValue();
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("required"))
											{
												requiredString = editStyleCurrChild.getFirstChild().getNodeValue();
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("AUTOVSCROLL"))
											{
												autoVScroll = editStyleCurrChild.getFirstChild().getNodeValue();
											}
								}
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("PROTECT"))
							{
								// Assumes PROTECT always carries an expression attribute; if it is
								// missing, getNamedItem returns null.
								protectString = currColCurrChild.getAttributes().getNamedItem("expression").getNodeValue();
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("visible"))
							{
								//this is  to set the value for VISIBLE.
								isVisible =(currentNodeValue.equals("1"));
								BaseLogger.log("3",userInfo, null,"Setting isVisible["+isVisible+"] dataFieldDisplay(I, UI)");
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("HEIGHT"))
							{
								// A height of 45 gives 3 textarea rows; the integer division
								// truncates, so anything under 15 gives 0.
								noOfRows=Integer.parseInt(currentNodeValue)/15;
							}
							else if(currColCurrChild.getNodeName().equalsIgnoreCase("ALIGNMENT"))
							{
								// The numeric codes 0 to 3 map to HTML align words; any other
								// value passes through unchanged.
								alignStr = currColCurrChild.getFirstChild().getNodeValue();
								if(alignStr.equals("0"))
								{
									alignStr="LEFT";
								}
								else if(alignStr.equals("1"))
								{							
									alignStr="RIGHT";
								}
								else if(alignStr.equals("2"))
								{
									alignStr="CENTER";
								}
								else if(alignStr.equals("3"))
								{
									alignStr="JUSTIFY";
								}

							 }	
						}
					}
				
					// A column that is absent from primarykeyMap parses as false.
					isPrimaryKey = Boolean.valueOf((String)primarykeyMap.get(colName)).booleanValue();
					dataType = (String)dataTypeMap.get(colName);
					if(elemType.equalsIgnoreCase("ddlb"))
					{
						// Fills optionMap as a side effect; the option markup for this column is
						// then read back from it.
						getOptionString(isPrimaryKey,tabIndex);
						optionString = (String)optionMap.get(colName);
					}
					dataFieldDisBuff = new StringBuffer();
					styleStrBuff = new StringBuffer();
					addAttrBuff = new StringBuffer();

					// use the global column name for this position when one is available
					String newColName = ((globalColNameList.size() != 0) && (globalColNameList.size()>colObjCtr)) ? (String)globalColNameList.get(colObjCtr) : colName;
					addAttrBuff.append(" NAME=\"").append(newColName).append("\"");
					// Table cells get a "td_" id prefix so they do not clash with input ids.
					String tempColName = pageContext.equals("1") ? "td_"+newColName: newColName;
					addAttrBuff.append(" id=\"").append(tempColName).append("{@domID}\"");
					addAttrBuff.append(new StringBuilder (" fontCase=\"").append(caseString).append("\"").toString());
					if(pageContext.equals("1"))
					{
						if(!isCssFile)
						{
							styleStrBuff.append("color:#330000;background:#FFFFFF;");
						}
					}
					else
					{
						if(!isCssFile)
						{
							styleStrBuff.append("color:#COCOCO;background:#FFFFFF;");
						}
						else
						{
							// On scan forms every field moves down 20 so the barcode input above
							// it has room.
							if ( "Y".equalsIgnoreCase(scanFlag) )
								styleStrBuff.append(new StringBuilder ("position:absolute;top:").append(yPos+20).append(";left:").append(xPos).append(";width:").append(width).append(";").toString());
							else
								styleStrBuff.append(new StringBuilder ("position:absolute;top:").append(yPos).append(";left:").append(xPos).append(";width:").append(width).append(";").toString());
						}
					}
					String textAlign = "number".equalsIgnoreCase(dataType) ? "RIGHT" : "LEFT";
					// On the first form, a primary key is editable only when adding with a manual
					// key (keyFlag "M"). Elsewhere, a field is editable in edit or add mode unless
					// its tab sequence is 32766.
					if (objContext.equals("1") && isPrimaryKey)
					{
						if (editFlag.equalsIgnoreCase("A") && keyFlag.equalsIgnoreCase("M"))
						{
							isEditableCol=true;
						}
					}
					else if(tabIndex != 32766)
					{
						if ((editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A")))
					  	{
							isEditableCol = true;
						}
					}
					// Date types and a limit of 0 get no MAXLENGTH. A limit of -1 (none given) is
					// still written as MAXLENGTH="-1".
					if(!"datetime".equalsIgnoreCase(dataType) && !"date".equalsIgnoreCase(dataType) && limit != 0)
					{
						if(isEditableCol == false)
						{
							// A non-editable field gets its tab index negated; for example, 15
							// becomes -15, which removes it from keyboard tab order.
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(-tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(-tabIndex).append("\"").toString()).append(new StringBuilder (" MAXLENGTH=\"").append(limit).append("\"").toString());
						}
						else
						{
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(tabIndex).append("\"").toString()).append(new StringBuilder (" MAXLENGTH=\"").append(limit).append("\"").toString());
						}
						// On the detail page of the tax app, the tax amount opens the tax
						// calculation on click, except on the taxtran object itself.
						if (colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp && pageContext.equals("2"))
						{
							addAttrBuff.append(" onClick = \"calculateTaxAmt();\"");
						}
					}
					else
					{
						if(isEditableCol == false)
						{
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(-tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(-tabIndex).append("\"").toString());
						}
						else
						{
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(tabIndex).append("\"").toString());
						}
						// derive time, datetime or date from the edit mask
						if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType))
						{
							// The mask decides the finer type: "hh:mm:ss" at the start gives time,
							// "hh:mm" anywhere (as in "dd/mm/yy hh:mm") gives datetime, and
							// anything else gives date. A timestamp column therefore never keeps
							// the type "timestamp".
							if(maskStr.toLowerCase().startsWith("hh:mm:ss"))
							{
								dataType = "time";
							}
							else if(maskStr.toLowerCase().indexOf("hh:mm")!=-1)
							{
								dataType = "datetime";
							}
							else
							{
								dataType = "date";
							}
						}
					}
					if(isEditableCol)
					{
						styleStrBuff.append(new StringBuilder (";TYPE:").append(dataType).append(";").toString()).append(new StringBuilder ("text-align:").append(textAlign).toString());
						popUpHandler = new PopUpHandler(userInfo);
						// A null result means the field has no popup; "NOPARAM" means a popup that
						// takes no parameters.
						String popUpString = popUpHandler.getFieldPopUpXML(colName,objName,pageContext);
						if(popUpString != null)
						{
							addAttrBuff.append(" POPUPEXISTS=\"true\"");
		
							if (popUpString.equalsIgnoreCase("NOPARAM"))
							{
								addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
							}
							else
							{
								addAttrBuff.append(new StringBuilder (" POPUPPARAMETERS=\"").append(popUpString).append("\"").toString());
							}
						}
						else
						{
							addAttrBuff.append(" POPUPEXISTS=\"false\"");
						}					
						addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"").append(new StringBuilder (" protectExpr=\"").append(protectString).append("\"").toString());
						addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
						// Only columns in itemChangeList trigger a server call on change.
						if(itemChangeList.contains(colName))
						{
							addAttrBuff.append(" SRVCALLONCHANGE=\"true\"");								
						}
						if(pageContext.equals("1"))
						{
							dataFieldDisBuff.append("<TD>\n");
						}
						else
						{
							addAttrBuff.append(new StringBuilder (" REQUIRED=\"").append(requiredString).append("\"").toString());
							if(!isCssFile)
							{
								// The class comes from the last child value read in the column
								// loop, not from a dedicated element.
								addAttrBuff.append(new StringBuilder (" class=\"").append(currentNodeValue).append("\"").toString());
							}
							else
							{
								addAttrBuff.append(" class=\"editInputClass\"");
							}
						}
						if(isVisible)
						{
							// An auto-scroll field becomes a textarea sized by the row count
							// derived from HEIGHT.
							if(autoVScroll.equalsIgnoreCase("yes"))
							{
								addAttrBuff.append(new StringBuilder (" rows=\"").append(noOfRows).append("\" ").toString());
								dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
								dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</TEXTAREA>\n");
								// The textarea markup is followed by an extra fragment keyed to
								// the element id.
								dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));
							}
							else if(elemType.equalsIgnoreCase("ddlb"))
							{
								dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								dataFieldDisBuff.append(optionString).append("\n");
								dataFieldDisBuff.append("</SELECT>\n");
							}
							else
							{
								if (elemType.equalsIgnoreCase("checkbox"))
								{
									dataFieldDisBuff.append("<INPUT type=\"checkbox\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								}
								else if (elemType.equalsIgnoreCase("password"))
								{
									dataFieldDisBuff.append("<INPUT type=\"password\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								}
								else
								{
									dataFieldDisBuff.append("<INPUT type=\"text\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
								}
								
								dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
								dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</xsl:attribute>\n");
								dataFieldDisBuff.append("</INPUT>\n");
							}
							if(pageContext.equals("1"))
							{
								dataFieldDisBuff.append("</TD>\n");
							}
						}
						else
						{
							// Hidden fields are still emitted, with display:none, so their values
							// still reach the form.
							dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
							dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
							dataFieldDisBuff.append("</xsl:attribute>\n");
							dataFieldDisBuff.append("</INPUT>\n");
						}
					}
					else if (pageContext.equals("1"))
					{
								if(isVisible)
								{
									if(alignStr != null && alignStr.length()>0)
									{
										
										// Wrapped only after the visibility check, since alignStr
										// is local to each column.
										alignStr=" align=\""+alignStr+"\" ";
										BaseLogger.log("3",userInfo,null,"setting align ["+alignStr+"]");
									}

									dataFieldDisBuff.append("<TD").append(alignStr == null ? "" : alignStr).append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append(new StringBuilder ("TYPE:").append(dataType).append("\">\n<NOBR>\n").toString());
									
								if(dataType.equalsIgnoreCase("number"))
								{
									// The number mask is used as an XSL format-number pattern; a
									// non-numeric value formats to NaN and is shown as a blank
									// non-breaking space instead.
									if(maskStr != null && maskStr.length()>0)
									{
										dataFieldDisBuff.append(new StringBuilder ("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n").toString());//no i18n
										dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");//no i18n
										dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");//no i18n
										dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");//no i18n
										dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");//no i18n
									}
									else
									{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString());
									}
									dataFieldDisBuff.append("</NOBR>\n</TD>\n");
								}
								else
								{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString()).append("</NOBR>\n</TD>\n");
								}
							}
							else
							{
								
								if(alignStr != null && alignStr.length()>0)
								{
									
									alignStr=" align=\""+alignStr+"\" ";
									 BaseLogger.log("3",userInfo,null,"setting align ["+alignStr+"]");
								}

								dataFieldDisBuff.append("<TD").append(alignStr == null ? "" : alignStr).append(addAttrBuff.toString()).append(new StringBuilder (" style=\"display:none; TYPE:").append(dataType).append("\">\n<NOBR>\n").toString());
								
								if(dataType.equalsIgnoreCase("number"))
								{
									if(maskStr != null && maskStr.length()>0)
									{
										dataFieldDisBuff.append(new StringBuilder ("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n").toString());//no i18n
										dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");//no i18n
										dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");//no i18n
										dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");//no i18n
										dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");//no i18n
									}
									else
									{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString());
									}
									dataFieldDisBuff.append("</NOBR>\n</TD>\n");
								}
								else
								{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString()).append("</NOBR>\n</TD>\n");
								}
							}
					}
					else
					{
						// In edit pages, non-editable fields are rendered read-only (or disabled
						// for dropdowns) but keep the popup and protect attributes.
						styleStrBuff.append(new StringBuilder (";TYPE:").append(dataType).append(";").toString()).append(new StringBuilder ("text-align:").append(textAlign).toString());
						popUpHandler = new PopUpHandler(userInfo);
						String popUpString = popUpHandler.getFieldPopUpXML(colName,objName,pageContext);
						if(popUpString != null)
						{
							addAttrBuff.append(" POPUPEXISTS=\"true\"");
							if (popUpString.equalsIgnoreCase("NOPARAM"))
							{
								addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
							}
							else
							{
								addAttrBuff.append(new StringBuilder (" POPUPPARAMETERS=\"").append(popUpString).append("\"").toString());
							}
						}
						else
						{
							addAttrBuff.append(" POPUPEXISTS=\"false\"");
						}
						addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"").append(new StringBuilder (" protectExpr=\"").append(protectString).append("\"").toString());
						addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
						if (elemType.equalsIgnoreCase("ddlb"))
						{
							// A select has no readOnly attribute, so it is disabled instead.
							addAttrBuff.append(" disabled=\"disabled\" class=\"editDisplayClass\"");
						}
						else if(colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp)
						{
							addAttrBuff.append(" readOnly=\"true\" class=\"editDisplayClass taxAmountClass\"");
						}
						else
						{
							addAttrBuff.append(" readOnly=\"true\" class=\"editDisplayClass\"");
						}

						if(isVisible)
						{
							if(autoVScroll.equalsIgnoreCase("yes"))
							{
								addAttrBuff.append(new StringBuilder (" rows=\"").append(noOfRows).append("\" ").toString());
								dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
								dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</TEXTAREA>\n");
								dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));
							}
							else
							{
								if (elemType.equalsIgnoreCase("password"))
								{
									dataFieldDisBuff.append("<INPUT type='password' ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
									// The value attribute is opened here and closed after the
									// shared value-of below.
									dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
								}
								else if(elemType.equalsIgnoreCase("ddlb"))
								{
									dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");										
								}
								else
								{
									dataFieldDisBuff.append("<INPUT ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
									dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
								}
								if(elemType.equalsIgnoreCase("ddlb"))
								{
									dataFieldDisBuff.append(optionString);
									dataFieldDisBuff.append("</SELECT>\n");
								}
								else
								{
									dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
									dataFieldDisBuff.append("</xsl:attribute>\n");
									dataFieldDisBuff.append("</INPUT>\n");
								}
							}
						}
						else
						{
							if(elemType.equalsIgnoreCase("ddlb"))
							{
								dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								dataFieldDisBuff.append(optionString);
								dataFieldDisBuff.append("</SELECT>\n");
							}
							else
							{
							dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
							dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
							dataFieldDisBuff.append("</xsl:attribute>\n");
							dataFieldDisBuff.append("</INPUT>\n");
							}
						}
					}
					// Each column's markup is appended in sorted X order. The buffers are cleared
					// afterwards, although new ones are created for every column anyway.
					xslTextToBeAdded = xslTextToBeAdded + dataFieldDisBuff.toString();
					addAttrBuff.delete(0,addAttrBuff.length());
					styleStrBuff.delete(0,styleStrBuff.length());
					dataFieldDisBuff.delete(0,dataFieldDisBuff.length());
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:dataFieldDisplay " + e);
				// Every failure, including parse errors from bad numeric tags, surfaces as
				// ITMException, and any text appended before the failure stays in
				// xslTextToBeAdded.
				throw new ITMException(e);
			}
		}// end of dataFieldDisplay
		

}
