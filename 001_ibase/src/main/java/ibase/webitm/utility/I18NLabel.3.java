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

public class I18NLabel implements Serializable {

    boolean isCssFile = false;// this variable determines
                                // the style for text objects
    Document doc = null;
    boolean isUnits = false;
    public String editFlag = "";
    /**
     * These fields are static, so their values are shared by every instance and every caller.
     */
    public static String objContext = "1";
    public static String pageContext = "1";
    public static String objName = "";
    int tableWidth = 0;
    HashMap dataTypeMap;

    /**
     * Builds the header and label markup for every TextObject in doc. Page context 1 produces
     * table header cells and page context 2 produces absolutely positioned SPAN labels. When
     * isUnits is set, X, Y and WIDTH values are converted through callWebservice first. Any
     * exception is logged and rethrown as ITMException.
     */
    private String staticTextDisplay(UserInfoBean userInfo) throws ITMException {
        String xslTextToBeAdded = "";
        try {
            NodeList txtList = doc.getElementsByTagName("TextObject");
            doc.getElementsByTagName("table_column");
            Node txtNode = null;
            NodeList txtNodeDet = null;
            Node subNode = null;
            Node childNode = null;

            String sub_nodes_name = null;
            String temp = "";
            String temp_width = "";
            String currId = "";
            boolean flag = false;
            String childValue = "";
            String height = "";
            String scanFlag = "";
            String alignTblHdrStr = null;
            boolean isTextLabelVisible = true;

            ArrayList objFormsDetail = getObjFormsDetailList(objName, userInfo);
            // This reads entry 0 of the forms detail list, so it fails when that list is empty.
            BaseLogger.log("3", userInfo, null, "!!!!!!!!!!!!!!!!!!!!!!![" + (ArrayList) objFormsDetail.get(0) + "]");

            HashMap<Integer, Node> textObjMap = new HashMap<Integer, Node>();
            TreeMap<Integer, Node> sortedTextObjMap = null;
            Set<Integer> sortedNodeKeys = null;
            ArrayList<Node> sortedTextNodeList = new ArrayList<Node>();

            for (int i = 0; i < txtList.getLength(); i++) {
                Node eachText = (Node) txtList.item(i);
                NodeList eachTextDetail = eachText.getChildNodes();

                for (int j = 0; j < eachTextDetail.getLength(); j++) {
                    Node eachElement = eachTextDetail.item(j);

                    if (eachElement.getNodeName().equalsIgnoreCase("X")) {
                        // a repeated X position gets a distinct key by appending the digit 1
                        if (textObjMap.containsKey(new Integer(eachElement.getTextContent()))) {
                            // Keys are built by string concatenation before parsing. A second text
                            // object at X "120" gets key 1201, not 121, so it sorts after every
                            // position up to 1200. A third object at "120" replaces the second in
                            // the map.
                            textObjMap.put(new Integer(eachElement.getTextContent() + 1), eachText);
                        } else {
                            textObjMap.put(new Integer(eachElement.getTextContent()), eachText);
                        }
                    }
                }
            }

            sortedTextObjMap = new TreeMap<Integer, Node>(textObjMap);
            sortedNodeKeys = sortedTextObjMap.keySet();

            for (Integer eachNodeKey : sortedNodeKeys) {
                sortedTextNodeList.add(sortedTextObjMap.get(eachNodeKey));
            }

            // objContext is 1-based, so "1" reads entry 0 of objFormsDetail. Element 7 of that
            // entry holds the scan flag.
            scanFlag = (String)(((ArrayList) objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7));

            BaseLogger.log("3", userInfo, null, "Scan Flag for " + objContext + " is [" + scanFlag + "]");

            // The barcode label appears only on page context 2 and only when editFlag is not "V".
            // It sits at top 0, which is why the labels below are shifted down when scanning.
            if ("Y".equalsIgnoreCase(scanFlag) && pageContext.equals("2") && !editFlag.equalsIgnoreCase("V")) {
                xslTextToBeAdded =
                    "<SPAN NAME =\"barcode_input_t\" id = \"barcode_input_t\" class = \"editLabelClass\" STYLE = \" text-align:RIGHT; "
                    + " left: 25; " + " top: 0; " + " width: 82; position:ABSOLUTE;\" label=\"Bar Code\">Bar Code:</SPAN>";
            }
            // Objects are emitted in ascending X order, so i is the left-to-right column position.
            // The ts_resortTable call and the image id both receive that i.
            for (int i = 0; i < txtList.getLength(); i++) {
                flag = false;
                txtNode = (Node) sortedTextNodeList.get(i);
                txtNodeDet = txtNode.getChildNodes();
                temp = "";
                temp_width = "";
                currId = "";
                isTextLabelVisible = true;

                for (int j = 0; j < txtNodeDet.getLength(); j++) {
                    // Whitespace text nodes between elements are skipped.
                    if (!txtNodeDet.item(j).getNodeName().equalsIgnoreCase("#text")) {
                        // Empty elements are skipped, because every branch below reads
                        // getFirstChild.
                        if (txtNodeDet.item(j).getFirstChild() != null) {
                            flag = true;
                            sub_nodes_name = (txtNodeDet.item(j)).getNodeName();
                            subNode = txtNodeDet.item(j);

                            if (sub_nodes_name.equalsIgnoreCase("name")) {
                                childNode = subNode;
                                String tempStr = "";

                                if (pageContext.equalsIgnoreCase("1")) {
                                    String oName = childNode.getFirstChild().getNodeValue();

                                    if (oName.length()>2){
                                        // The last two characters are dropped to get the column
                                        // name for the data type lookup, so "qty_t" becomes "qty".
                                        // Names of two characters or fewer are kept as they are
                                        // and are not added to globalColNameList.
                                        oName = oName.substring(0, oName.length()-2);
                                        globalColNameList.add(oName);
                                    }

                                    String lsDataType = (String) dataTypeMap.get(oName);
                                    String type = "";

                                    // A missing type or "String" sorts as text and "datetime"
                                    // sorts as date. Every other type sorts as number.
                                    if (lsDataType == null) {
                                        type = "text";
                                    } else if ("String".equalsIgnoreCase(lsDataType)) {
                                        type = "text";
                                    } else if ("datetime".equalsIgnoreCase(lsDataType)) {
                                        type = "date";
                                    } else {
                                        type = "number";
                                    }

                                    // TAXTRAN headers get no click-to-sort handler.
                                    if (!objName.equalsIgnoreCase("TAXTRAN")) {
                                        tempStr =
                                                " onClick=\"ts_resortTable(this," + i + ",'" + type + "')\" ";
                                    }

                                    xslTextToBeAdded += "<TH ";
                                } else if (pageContext.equalsIgnoreCase("2")) {
                                    xslTextToBeAdded += "<SPAN ";
                                }

                                xslTextToBeAdded += "NAME =\"" + childNode.getFirstChild().getNodeValue() + "\"";
                                currId = childNode.getFirstChild().getNodeValue();
                                xslTextToBeAdded += " id = \"" + currId + "\"";
                                xslTextToBeAdded += tempStr;

                                if (isCssFile) {
                                    if (pageContext.equalsIgnoreCase("2")) {
                                        xslTextToBeAdded += " class = \"editLabelClass\" STYLE = \"";
                                    } else {
                                        xslTextToBeAdded += " class = \"thClass\" STYLE = \"";
                                    }
                                }

                                if (!isCssFile) {
                                    // Without a CSS file, the colour and font settings are written
                                    // inline into the style attribute.
                                    xslTextToBeAdded += " style=\"color:#COCOCO;background:#COCOCO;";
                                }
                            } else if (sub_nodes_name.equalsIgnoreCase("text")) {
                                childNode = subNode;
                                childValue = childNode.getFirstChild().getNodeValue();

                                if (childValue != null) {
                                    // A bare ampersand would break the generated XSL, so it is
                                    // escaped before use.
                                    childValue = childValue.replaceAll("&", "&amp;");
                                }
                            } else if (sub_nodes_name.equalsIgnoreCase("X")) {
                                // left Value
                                childNode = subNode;
                                temp += " " + "left: " + (isUnits ? callWebservice(childNode.getFirstChild().getNodeValue(), "X") : childNode.getFirstChild().getNodeValue()) + "; ";
                            } else if (sub_nodes_name.equalsIgnoreCase("Y")) {
                                // top Value
                                childNode = subNode;
                                int yPos = Integer.parseInt(isUnits ? callWebservice(childNode.getFirstChild().getNodeValue(), "Y") : childNode.getFirstChild().getNodeValue());
                                yPos = updateYPOS(yPos);

                                if ("Y".equalsIgnoreCase(scanFlag)) {
                                    // With the scan flag on, every label moves 20 down to make
                                    // room for the barcode row. A Y of 40 becomes top 60.
                                    temp += " " + "top: " + (yPos + 20) + "; ";
                                } else {
                                    temp += " " + "top: " + yPos + "; ";
                                }
                            } else if (sub_nodes_name.equalsIgnoreCase("WIDTH")) {
                                // width Values
                                childNode = subNode;
                                String tempWidth =
                                        isUnits ? callWebservice(childNode.getFirstChild().getNodeValue(), "X") : childNode.getFirstChild().getNodeValue();

                                if (tempWidth != null) {
                                    temp += " " + "width: " + tempWidth + ";";
                                    // tableWidth is a field and is not reset here, so it keeps
                                    // adding the width of every label across calls.
                                    tableWidth += Integer.parseInt(tempWidth);
                                }

                                // Only page context 2 needs absolute positioning. Table headers
                                // take their place from the column order instead.
                                if (!pageContext.equalsIgnoreCase("1")) {
                                    temp += " " + "position:ABSOLUTE;";
                                }
                            }
                            else if ("ALIGNMENT".equalsIgnoreCase(sub_nodes_name)) {
                                childNode = subNode;
                                alignTblHdrStr = childNode.getFirstChild().getNodeValue();

                                if (alignTblHdrStr != null) {
                                    // Alignment codes 0 to 3 map to CSS keywords. Any other value
                                    // is written into text-align unchanged.
                                    if (alignTblHdrStr.equals("0")) {
                                        alignTblHdrStr = "LEFT";
                                    } else if (alignTblHdrStr.equals("1")) {
                                        alignTblHdrStr = "RIGHT";
                                    } else if (alignTblHdrStr.equals("2")) {
                                        alignTblHdrStr = "CENTER";
                                    } else if (alignTblHdrStr.equals("3")) {
                                        alignTblHdrStr = "JUSTIFY";
                                    }

                                    temp += " " + "text-align:" + alignTblHdrStr + "; ";
                                }
                            }
                            else if ("visible".equalsIgnoreCase(sub_nodes_name)) {
                                childNode = subNode;
                                // Only the exact value "1" makes the label visible. Every other
                                // value hides it with display:none.
                                isTextLabelVisible =
                                        (childNode.getFirstChild().getNodeValue().equals("1")) ? true : false;

                                if (!isTextLabelVisible) {
                                    temp += " " + "display:none; ";
                                }
                            }

                            if (!isCssFile) {
                                if (sub_nodes_name.equalsIgnoreCase("FONT")) {
                                    childNode = subNode;

                                    // The font properties are read from the children of the FONT
                                    // element's first child, not from FONT itself.
                                    NodeList fontProperties = childNode.getFirstChild().getChildNodes();

                                    for (int k = 0; k < fontProperties.getLength();) {
                                        if ((fontProperties.item(k)).getNodeName().equalsIgnoreCase("face")) {
                                            temp += "font-family:" + ((fontProperties.item(k)).getNodeValue());
                                        } else if ((fontProperties.item(k)).getNodeName().equalsIgnoreCase("height")) {
                                            height = fontProperties.item(k).getNodeValue();
                                            temp += " " + "font-size:" + height;
                                        }

                                        k++;
                                    }
                                } else if (sub_nodes_name.equalsIgnoreCase("BORDER")) {
                                    childNode = subNode;
                                    temp += " " + "border:" + (childNode.getFirstChild().getNodeValue() + "; ");
                                }
                            }
                        }
                    }
                }

                xslTextToBeAdded += temp;

                if (!isCssFile) {
                    xslTextToBeAdded += "\"";
                    // The label attribute drops everything from the last colon on, so "Item Code:"
                    // becomes "Item Code". The visible text keeps the colon.
                    xslTextToBeAdded += " " + "label=\"" + ((childValue.lastIndexOf(":") != -1) ? childValue.substring(0, childValue.lastIndexOf(":")) : childValue) + "\"";
                    xslTextToBeAdded += ">";

                    if (pageContext.equalsIgnoreCase("1")) {
                        xslTextToBeAdded += "<nobr>";
                    }
                } else {
                    // In the CSS case the STYLE attribute opened with class is closed here, just
                    // before the label attribute.
                    xslTextToBeAdded += " \"" + " " + "label=\"" + ((childValue.lastIndexOf(":") != -1) ? childValue.substring(0, childValue.lastIndexOf(":")) : childValue);
                    xslTextToBeAdded += "\">";

                    if (pageContext.equalsIgnoreCase("1")) {
                        xslTextToBeAdded += "<nobr>";
                    }
                }

                if (pageContext.equalsIgnoreCase("1")) {
                    // The sort-indicator image id joins the element id and the column index, so
                    // "qty_t" in column 2 gives "qty_t2".
                    xslTextToBeAdded +=
                            childValue + "<IMAGE id='" + currId + i + "' style='visibility:hidden' src='../images/" + displayTheme + "/upsimple.png'/></nobr></TH>\n";
                } else if (pageContext.equalsIgnoreCase("2")) {
                    if (checkRequireField(currId) && !editFlag.equalsIgnoreCase("V")) {
                        xslTextToBeAdded +=
                                "<span class = \"mandatoryRedImg\"/>" + childValue + "\n" + "</SPAN>\n";
                    } else {
                        xslTextToBeAdded +=
                                childValue + "\n" + "</SPAN>\n";
                    }
                }
            }
        } catch (Exception e) {
            BaseLogger.log("0", userInfo, null, "Exception:[I18NLabel]:staticTextDisplay" + e);
            throw new ITMException(e);
        }

        return xslTextToBeAdded;
    }

    ArrayList globalColNameList = new ArrayList();
    String displayTheme = null;

    HashMap<String, String> mandatoryFields = new HashMap<String, String>();

    String scanFlag = "";

    /**
     * Returns true only when the id, less one trailing "_t" (compared ignoring case), is mapped to
     * "YES" in any case. The suffix is stripped only when the id is longer than two characters, so
     * "_t" itself is looked up unchanged. A null id gives false.
     */
    private boolean checkRequireField(String currId) {
        BaseLogger.log("2", null, null, "checkRequireField::mandatoryFieldsMap:" + mandatoryFields);

        String inputId = "";
        boolean result = false;

        if (currId != null) {
            String postFix = "_t";
            String checkId = currId;
            String checkStr = "";

            if (currId.length() > postFix.length()) {
                checkStr = currId.substring(currId.length() - postFix.length());

                if (checkStr.equalsIgnoreCase(postFix))
                    checkId = currId.substring(0, currId.length() - postFix.length());
            }

            BaseLogger.log("3", null, null, "checkId:" + checkId);

            if (mandatoryFields.containsKey(checkId))
                ;

            if (mandatoryFields.get(checkId) != null && mandatoryFields.get(checkId).equalsIgnoreCase("YES")) {
                result = true;
            }
        }
        BaseLogger.log("2", null, null, "checkRequireField::Result:" + result);

        return result;
    }

}
