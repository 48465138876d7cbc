package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.I18NMetadataObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I18NLabel implements Serializable {
	boolean isCssFile = false;
	boolean isUnits = false;
	public String editFlag = "";
	public static String objContext = "1";
	public static String pageContext = "1";
	public static String objName = "";
	PopUpHandler popUpHandler;
	int tableWidth = 0;
	HashMap dataTypeMap;
	ArrayList globalColNameList = new ArrayList();
	String displayTheme = null;

	// Used for y-cord comparision
	TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>> yTextMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();
	
	/**parseMetaObjectNode() parses the each metadata node and is set into I18NMetadataObject
	 */
	private I18NMetadataObject parseMetaObjectNode(Node eachText,
			String transDB) {
		String alignment = null;
		I18NMetadataObject metaObj = new I18NMetadataObject();

		NodeList eachTextDetail = eachText.getChildNodes();

		for (int j = 0; j < eachTextDetail.getLength(); j++)// details of each
		// text object -
		// Eg., x, y,
		// font, etc.
		{
			if (!eachTextDetail.item(j).getNodeName().equalsIgnoreCase(
					"#text")
					&& eachTextDetail.item(j).getFirstChild() != null) {
				Node childNode = eachTextDetail.item(j);

				String sub_nodes_name = childNode.getNodeName();
				if ("name".equalsIgnoreCase(sub_nodes_name)) {
					String colName = childNode.getFirstChild()
							.getNodeValue();
					metaObj.setName(colName);

					if (dataTypeMap.containsKey(colName)) {
						String dataType = (String) dataTypeMap
								.get(colName);
						metaObj.setDataType(dataType);
					}

					PopUpHandler popUpHandler = new PopUpHandler(transDB);
					String popUpString = popUpHandler.getPophelpFieldXML(
							colName, objName, pageContext);
					metaObj.setPophelpInfo(popUpString);
				} else if ("text".equalsIgnoreCase(sub_nodes_name)) {
					String text = childNode.getFirstChild()
							.getNodeValue();
					metaObj.setText(text);
				} else if ("X".equalsIgnoreCase(sub_nodes_name)) {
					int xPos;
					// In unit mode the raw value goes through callWebservice with axis "X" before
					// parsing. A non-numeric result makes parseInt throw.
					xPos = Integer.parseInt(isUnits ? callWebservice(
							childNode.getFirstChild().getNodeValue(), "X")
							: childNode.getFirstChild().getNodeValue());

					metaObj.setXCord(xPos);
				} else if ("Y".equalsIgnoreCase(sub_nodes_name)) {
					int yPos;
					yPos = Integer.parseInt(isUnits ? callWebservice(
							childNode.getFirstChild().getNodeValue(), "Y")
							: childNode.getFirstChild().getNodeValue());

					metaObj.setYCord(yPos);
				} else if ("WIDTH".equalsIgnoreCase(sub_nodes_name)) {
					int width;
					// Width is converted on the X axis, like the X coordinate.
					width = Integer.parseInt(isUnits ? callWebservice(
							childNode.getFirstChild().getNodeValue(), "X")
							: childNode.getFirstChild().getNodeValue());

					metaObj.setWidth(width);
				} else if ("ALIGNMENT".equalsIgnoreCase(sub_nodes_name)) {
					alignment = childNode.getFirstChild().getNodeValue();
					metaObj.setAlignment(alignment);
				} else if ("visible".equalsIgnoreCase(sub_nodes_name)) {
					String visible = childNode.getFirstChild().getNodeValue();
					metaObj.setVisible(visible);
				} else if ("FONT".equalsIgnoreCase(sub_nodes_name)) {
					// FONT Face
					NodeList fontProperties = childNode.getFirstChild()
							.getChildNodes();
					for (int k = 0; k < fontProperties.getLength(); k++) {
						Node propNode = fontProperties.item(k);
						if ("face".equalsIgnoreCase(propNode.getNodeName())) {
							String fontFace = propNode.getNodeValue();
							metaObj.setFontFace(fontFace);
						} else if ("height".equalsIgnoreCase(propNode
								.getNodeName())) {
							String fontHeight = propNode.getNodeValue();
							metaObj.setFontHeight(fontHeight);
						}
					}
				} else if ("BORDER".equalsIgnoreCase(sub_nodes_name)) {
					String border = childNode.getFirstChild().getNodeValue();
					metaObj.setBorder(border);
				} else if ("TABSEQUENCE".equalsIgnoreCase(sub_nodes_name)) {
					String tabIndex = childNode.getFirstChild()
							.getNodeValue();
					metaObj.setTabIndex(tabIndex);
				} else if ("EDITSTYLE".equalsIgnoreCase(sub_nodes_name)) {
					Node styleAttrNode = childNode.getAttributes()
							.getNamedItem("style");
					// Edit style defaults to "text" when the style attribute is missing.
					String editStyle = "text";
					if (styleAttrNode != null)
						editStyle = styleAttrNode.getNodeValue();
					metaObj.setEditStyle(editStyle);

					NodeList editStyleChildNodeList = childNode.getChildNodes();
					int noOfEditStyleChilds = editStyleChildNodeList.getLength();

					for (int k = 0; k < noOfEditStyleChilds; k++) {
						Node editStyleCurrChild = editStyleChildNodeList.item(k);
						String editStyleChildNodeName = editStyleCurrChild.getNodeName();

						if ("MASK".equalsIgnoreCase(editStyleChildNodeName)
								&& editStyle.equalsIgnoreCase("editmask")) {
							String maskStr = editStyleCurrChild.getFirstChild()
									.getNodeValue();
							// For an editmask style, the mask length becomes the input limit. A
							// LIMIT element later in the same EDITSTYLE overrides it, because
							// children are handled in document order.
							if(maskStr!=null)
							{
								int limit = maskStr.length();
								metaObj.setLimit(limit);
							}
							metaObj.setMask(maskStr);
						}
						if ("LIMIT".equalsIgnoreCase(editStyleChildNodeName)) {
							int limit = Integer.parseInt(editStyleCurrChild
									.getFirstChild().getNodeValue());
							metaObj.setLimit(limit);
						}

						if ("PASSWORD".equalsIgnoreCase(editStyleChildNodeName)
								&& "yes"
								.equalsIgnoreCase(editStyleCurrChild
										.getFirstChild().getNodeValue())) {
							// A PASSWORD child with the value yes overrides the style attribute.
							editStyle = "password";
							metaObj.setEditStyle(editStyle);
						}

						if ("CASE".equalsIgnoreCase(editStyleChildNodeName)) {
							String caseString = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setCase(caseString);
						}

						if ("REQUIRED"
								.equalsIgnoreCase(editStyleChildNodeName)) {
							String required = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setRequired(required);
						}

						if ("AUTOVSCROLL"
								.equalsIgnoreCase(editStyleChildNodeName)) {
							String autoScroll = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setAutoScroll(autoScroll);
						}

						// A text child under EDITSTYLE replaces the label text set by any earlier
						// text element.
						if ("text".equalsIgnoreCase(editStyleChildNodeName)
								&& editStyleCurrChild.getFirstChild() != null) {
							String checkboxlabel = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setText(checkboxlabel);
						}
					}
				} else if ("PROTECT".equalsIgnoreCase(sub_nodes_name)) {
					// PROTECT must carry an expression attribute, or getNamedItem returns null and
					// the next call fails.
					String protect = childNode.getAttributes()
							.getNamedItem("expression").getNodeValue();
					metaObj.setProtect(protect);
				} else if ("HEIGHT".equalsIgnoreCase(sub_nodes_name)) {
					String currentNodeValue = childNode.getFirstChild()
							.getNodeValue();
					// HEIGHT is turned into a row count by integer division by 15, so 44 gives 2
					// rows and anything under 15 gives 0.
					int noOfRows = Integer.parseInt(currentNodeValue) / 15;
					metaObj.setHeight(noOfRows);
				} else if ("FORMAT".equalsIgnoreCase(sub_nodes_name)) {
					String format = childNode.getFirstChild().getNodeValue();
					BaseLogger.log("3",null,null,"Format in set::" + format);
					metaObj.setFormat(format);
				}
			}
		}
		return metaObj;
	}

	private final int DIFF_YCORD_FACTOR = 10;
	/** This function is to get the correct Y Cord
	 * of the metaobject
	 * Tolerance factor added.
	 */
	private int updateYCord(int yCordKey) {
		Integer pre_yCordKey, diff_yCord;
		for (Iterator yTextMapIt = yTextMap.keySet().iterator(); yTextMapIt
		.hasNext();) {
			pre_yCordKey = (Integer) yTextMapIt.next();

			diff_yCord = Math.abs(pre_yCordKey.intValue() - yCordKey);
			// A Y value within 10 of a row key already in yTextMap joins that row. Keys are
			// visited in ascending order, so the lowest key in range wins: with rows at 100 and
			// 108, a Y of 105 snaps to 100.
			if (diff_yCord.intValue() <= DIFF_YCORD_FACTOR){
				BaseLogger.log("3",null,null,"@@@DIFF_YCORD_FACTOR[" + pre_yCordKey
						+ " - " + yCordKey + "]diff_yCord[" + diff_yCord + "]");

				return pre_yCordKey;

			}
		}
		// When no existing row is within the tolerance, the Y value becomes a row key of its own.
		return yCordKey;
	}
	private String labelFieldFormDisplay(int textObjCntr,I18NMetadataObject textObj) throws ITMException
	{
		return labelFieldFormDisplay(textObjCntr,textObj,null);	
	}
	/** labelFieldFormDisplay() gets all the text objects
	 * and display the metadata values in XSL format.
	 */
	private String labelFieldFormDisplay(int textObjCntr,I18NMetadataObject textObj,UserInfoBean userInfo) throws ITMException {
		String xslTextToBeAdded = "";
		
		try{
			String childValue = "";
			String alignTblHdrStr = null;
			String temp = "";
			String temp_width = "";
			String currId = "";
			boolean isTextLabelVisible = true;
			String tempStr = "";
			if (pageContext.equalsIgnoreCase("1")) {
				String oName = textObj.getName();
				// Column headers drop the last two characters of the name before the data type
				// lookup, so "item_cd_t" is looked up as "item_cd". Names of two characters or
				// fewer are looked up unchanged and are not added to globalColNameList.
				if (oName.length() > 2) {
					oName = oName.substring(0, oName.length() - 2);
					globalColNameList.add(oName);
				}

				String lsDataType = (String) dataTypeMap.get(oName);
				String type = "";
				// A missing data type and "String" both sort as text, "datetime" sorts as date,
				// and every other type sorts as number.
				if (lsDataType == null) {
					type = "text";
				} else if ("String".equalsIgnoreCase(lsDataType)) {
					type = "text";
				} else if ("datetime".equalsIgnoreCase(lsDataType)) {
					type = "date";
				} else {
					type = "number";
				}
				// The TAXTRAN object gets no click-to-sort handler on its headers.
				if(!(objName.equalsIgnoreCase("TAXTRAN"))){
					tempStr = " onClick=\"ts_resortTable(this," + textObjCntr
					+ ",'" + type + "')\" ";
				}
				xslTextToBeAdded += "<TH ";
			} else if (pageContext.equalsIgnoreCase("2")) {
				xslTextToBeAdded += "<SPAN ";
			}

			xslTextToBeAdded += "NAME =\"" + textObj.getName() + "\"";

			currId = textObj.getName();

			xslTextToBeAdded += " id = \"" + currId + "\"";
			xslTextToBeAdded += tempStr;

			if (isCssFile) {
				if (pageContext.equalsIgnoreCase("2")) {
					xslTextToBeAdded += " class = \"editLabelClass\" STYLE = \"";
				} else {
					xslTextToBeAdded += " class = \"thClass\" STYLE = \"";
				}
			}

			if (!isCssFile)
				xslTextToBeAdded += " style=\"color:#COCOCO;background:#COCOCO;";

			childValue = textObj.getText();

			// Ampersands are escaped so the label text stays well-formed inside the generated XSL.
			if (childValue != null)
				childValue = childValue.replaceAll("&", "&amp;");

			// Setting the co-ordinate positions for the element
			int xPos;
			xPos = Integer.parseInt(isUnits ? callWebservice(textObj
					.getXCord(), "X") : textObj.getXCord());

			temp += " left: " + xPos + "; ";

			int yPos;
			yPos = Integer.parseInt(isUnits ? callWebservice(textObj
					.getYCord(), "Y") : textObj.getYCord());
			yPos = updateYPOS(yPos);
			// With scanning on, every label moves down 20 so it clears the bar code row added at
			// top 0 in dataFieldFormDisplay.
			if ("Y".equalsIgnoreCase(scanFlag)) {
				temp += "" + " top: " + (yPos + 20) + "; ";
			}else{
				temp += " top: " + yPos + "; ";
			}

			// The width is also added to the tableWidth
			int width = textObj.getIntWidth();
			// In unit mode the width is taken from the converted X coordinate, not from the width,
			// yet tableWidth still grows by the raw width.
			String tempWidth = (isUnits ? callWebservice(textObj.getXCord(),
			"X") : width + "");
			if (tempWidth != null) {
				temp += " width: " + tempWidth + ";";
				tableWidth += width;
			}

			// Only the detail page (context 2) places labels absolutely. Header cells keep their
			// table layout.
			if (!pageContext.equalsIgnoreCase("1")) {
				temp += " position:ABSOLUTE;";
			}
			// Adding text align property
			alignTblHdrStr = textObj.getAlignment();
			if (alignTblHdrStr != null) {
				// Alignment codes 0 to 3 map to CSS values. Any other code is written through
				// unchanged.
				if (alignTblHdrStr.equals("0")) {
					alignTblHdrStr = "LEFT";
				} else if (alignTblHdrStr.equals("1")) {
					alignTblHdrStr = "RIGHT";
				} else if (alignTblHdrStr.equals("2")) {
					alignTblHdrStr = "CENTER";
				} else if (alignTblHdrStr.equals("3")) {
					alignTblHdrStr = "JUSTIFY";
				}
				temp += " text-align:" + alignTblHdrStr + "; ";

			}


			// A label is shown only when visible is exactly "1". Any other value hides it with
			// display:none.
			isTextLabelVisible = (textObj.getVisible()).equals("1");

			if (!isTextLabelVisible)
				temp += " display:none; ";

			if (!isCssFile) {
				temp += "font-family:" + textObj.getFontFace();
				temp += " font-size:" + textObj.getFontHeight();
				temp += " border:" + textObj.getBorder() + "; ";
			}

			xslTextToBeAdded += temp;
			if (!isCssFile) {
				xslTextToBeAdded += "\"";
				// The label attribute holds the text up to its last colon, so "Item Code:" becomes
				// "Item Code". childValue must not be null here.
				xslTextToBeAdded += " label=\""
					+ (childValue.lastIndexOf(":") != -1 ? childValue
							.substring(0, childValue.lastIndexOf(":"))
							: childValue) + "\"";
				xslTextToBeAdded += ">";
				if (pageContext.equalsIgnoreCase("1")) {
					xslTextToBeAdded += "<nobr>";
				}

			} else {
				// The CSS branch closes the STYLE attribute that was opened with the class
				// attribute.
				xslTextToBeAdded += " \""
					+ " label=\""
					+ (childValue.lastIndexOf(":") != -1 ? childValue
							.substring(0, childValue.lastIndexOf(":"))
							: childValue);
				xslTextToBeAdded += "\">";
				if (pageContext.equalsIgnoreCase("1")) {
					xslTextToBeAdded += "<nobr>";
				}
			}

			if (pageContext.equalsIgnoreCase("1")) {
				xslTextToBeAdded += childValue + "<IMAGE id='" + currId
				+ textObjCntr
				+ "' style='visibility:hidden' src='../images/"
				+ displayTheme
				+ "/upsimple.png'/></nobr></TH>\n";
			
			} else if (pageContext.equalsIgnoreCase("2")) {
				// The mandatory marker goes on required fields only when the form is not in view
				// mode "V".
				if (checkRequireField(currId) && !editFlag.equalsIgnoreCase("V")) {
					xslTextToBeAdded += "<span class = \"mandatoryRedImg\"/>"
						+ childValue + "\n" + "</SPAN>\n";
				} else {
					xslTextToBeAdded += childValue + "\n" + "</SPAN>\n";
				}

			}
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:labelFieldFormDisplay"+e);
			throw new ITMException(e);
		}

		return xslTextToBeAdded;
	}
	
	String scanFlag = "";

	/** This method parses the metadata objects and
	 * builds the free form XSL from them.
	 */
	private String dataFieldFormDisplay(int editTmplt,UserInfoBean userInfo) throws ITMException {

		StringBuffer freeFormXSLBuff = new StringBuffer();
		StringBuffer dataBar = new StringBuffer();

		try{
			ArrayList objFormsDetail = null;
			objFormsDetail = getObjFormsDetailList(objName,userInfo);
			// objContext is 1-based. Element 7 of the matching form detail row holds the scan
			// flag.
			scanFlag = (String) (((ArrayList) objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7));

			BaseLogger.log("3",userInfo,null,"Scan Flag for " + objContext + " is ["
					+ scanFlag + "]");

			// The bar code input is added only on the detail page, when scanning is on and the
			// form is not in view mode.
			if ("Y".equalsIgnoreCase(scanFlag) && pageContext.equals("2")
					&& !editFlag.equalsIgnoreCase("V")) {
				dataBar
				.append("<SPAN NAME =\"barcode_input_t\" id = \"barcode_input_t\" class = \"editLabelClass\" STYLE = \" text-align:RIGHT;  left: 25;  top: 0;  width: 82; position:ABSOLUTE;\" label=\"Bar Code\">Bar Code:</SPAN>");
				dataBar
				.append("<INPUT type='text' NAME='barcode_input' id='barcode_input{@domID}' fontCase='any' TABINDEX='10' TABORDER='10' POPUPEXISTS='false' protect='{barcode_input/@protect}' protectExpr='' ISCHANGED='false' onFocus='gotFocus(this)' SRVCALLONCHANGE='true' onBlur='autoPopulateData(this)' REQUIRED='yes' class='editInputClass' style='position:absolute;top:0;left:111;width:200;;TYPE:string;text-align:LEFT' >");

				dataBar.append("<xsl:attribute name='value'>");
				dataBar.append("<xsl:value-of select='barcode_input'/>");
				dataBar.append("</xsl:attribute></INPUT>");

				freeFormXSLBuff.append(dataBar);
			}

			// yTextMap must be filled before the loop below. The TreeMaps return rows by ascending
			// Y and fields within a row by ascending X, which sets the output order.
			parseMetadataObjects(userInfo.getTransDB());

			// Iterating map and displaying elements

			// Column count, for displaying the labels properly
			int colObjCtr = 0;
			// Text count, for displaying the text properly
			int txtObjCtr = 0;

			for (Iterator yTextMapIt = yTextMap.keySet().iterator(); yTextMapIt
			.hasNext();) {
				Integer yCord = (Integer) yTextMapIt.next();
				TreeMap<Integer, I18NMetadataObject> xTextMap = (TreeMap<Integer, I18NMetadataObject>) yTextMap
				.get(yCord);
				if (xTextMap != null) {
					for (Iterator xTextMapIt = xTextMap.keySet().iterator(); xTextMapIt
					.hasNext();) {
						Integer xCord = (Integer) xTextMapIt.next();

						I18NMetadataObject xMetadataObj = (I18NMetadataObject) xTextMap
						.get(xCord);

						BaseLogger.log("3",userInfo,null,"xCord..." + xCord + "" + "xMetadataObj["
								+ xMetadataObj + "]");
						// Labels and input fields have separate 1-based counters. The label
						// counter becomes the sort column index and part of the sort image id.
						if ("Text".equalsIgnoreCase(xMetadataObj.getMetaType())) {
							BaseLogger.log("3",userInfo,null,"Text..." + txtObjCtr);
							txtObjCtr++;
							freeFormXSLBuff.append(labelFieldFormDisplay(
									txtObjCtr, xMetadataObj));
						} else {
							BaseLogger.log("3",userInfo,null,"Column..." + colObjCtr);
							colObjCtr++;
							freeFormXSLBuff.append(inputFieldFormDisplay(
									colObjCtr, xMetadataObj));
						}
					}
				}
			}

		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:dataFieldDisplay "+e);
			throw new ITMException(e);
		}

		return freeFormXSLBuff.toString();
	}

	private String inputFieldFormDisplay(int colObjCtr,I18NMetadataObject colObj)throws ITMException
	{
		return inputFieldFormDisplay(colObjCtr,colObj,null);
	}

}
