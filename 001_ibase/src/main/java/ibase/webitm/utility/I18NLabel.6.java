package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.webitm.bean.I18NMetadataObject;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I18NLabel implements Serializable {
    Document doc = null;

    /**
     * Builds the client-side script as one string; the eFlag argument is not read. Any exception
     * is rethrown wrapped in ITMException.
     */
    private String addJavaScript(String eFlag) throws ITMException {
        String javaScript = "";
        try {

            javaScript += "<script language=\"Javascript\" src=\"../js/jsrsClient.js\"/>\n";
            javaScript += "<script language=\"Javascript\" src=\"../js/validateColumn.js\"/>\n";
            javaScript += "<script language=\"Javascript\">\n";
            // CDATA keeps the "<" in the loops below from being read as markup, since the script
            // sits inside an XML/XHTML page.
            javaScript += "<![CDATA[\n";

            javaScript += "var oldVal;\n";
            javaScript += "var xmldoc;\n";
            javaScript += "var objCur;\n";

            javaScript += "function assignValue(value)\n";
            javaScript += "{\n";
            javaScript += "document.getElementById(objCur).value=value;\n";
            javaScript += "gotBlur(document.getElementById(objCur));\n";
            javaScript += "}\n";
            javaScript += "function disableFld()\n";
            javaScript += "{\n";
            javaScript += "var elemArr = document.forms[0].elements;\n";
            javaScript += "for (var i=0; i < elemArr.length; i++)\n";
            javaScript += "{\n";
            javaScript += "var curObj = elemArr[i];\n";
            javaScript += "if(curObj.protect ==1)\n";
            javaScript += "{\n";
            javaScript += "curObj.disabled=\"true\";\n";
            javaScript += "}\n";
            javaScript += "}\n";
            javaScript += "}\n";

            javaScript += "function gotBlur(obj)";
            javaScript += "\n{";
            // A field stays marked changed once ISCHANGED is set, so later blurs still count as
            // changes even when the value matches oldVal again.
            javaScript += "\n\tif((oldVal != obj.value) || (obj.ISCHANGED == \"true\"))";
            javaScript += "\n\t{";
            javaScript += "\n\t\tif(parent.isFormValidated == true)\n{\n\tparent.isFormValidated = false;\n}";
            javaScript += "\n\t\tobj.ISCHANGED = \"true\";";
            // The server is notified only for fields that carry the SRVCALLONCHANGE attribute.
            javaScript += "\n\t\tif(obj.getAttribute('SRVCALLONCHANGE'))";
            javaScript += "\n\t\t{";
            javaScript += "\n\t\t\tparent.eventHandler('ITEM_CHANGE', obj.name);";
            javaScript += "\n\t\t}";
            javaScript += "\n\t}";
            javaScript += "\n}";

            javaScript += "function gotFocus(column)\n";
            javaScript += "{\n";
            javaScript += "objCur=column.name;\n";
            javaScript += "oldVal=column.value;\n";
            // The shared popup icon is hidden on every focus and shown again only when the focused
            // column has POPUPEXISTS set to "true".
            javaScript += "document.getElementById('PopUpIcon').style.visibility='hidden';\n";
            javaScript += "displayPopUpIcon(column);\n";
            javaScript += "}\n";
            javaScript += "function displayPopUpIcon(column)\n";
            javaScript += "{";
            javaScript += "\n";
            javaScript += "if(column.POPUPEXISTS == \"true\")\n{\n";
            javaScript += "var icon=document.getElementById('PopUpIcon');\n";
            javaScript += "icon.style.position='relative';\n";
            // The icon is placed 10px above the field and 1px past its right edge, using the
            // field's inline pixel styles.
            javaScript += "icon.style.top=parseInt(column.style.top)-10;\n";
            javaScript += "icon.style.left=parseInt(column.style.left) + parseInt(column.style.width) + 1;\n";
            javaScript += "icon.CUR_POPUP_PARAM=column.POPUPPARAMETERS;\n";
            javaScript += "icon.CUR_FIELD_NAME=column.name;\n";
            javaScript += "icon.style.visibility=\"visible\";\n";
            javaScript += "}\n";
            javaScript += "}\n";

            javaScript += "function getListOfValues()\n";
            javaScript += "{\n";

            javaScript += "document.getElementById('PopUpIcon').style.visibility=\"hidden\";\n";
            javaScript += "var icon=document.getElementById('PopUpIcon');\n";
            javaScript += "if(icon.CUR_POPUP_PARAM!=\"\")\n";
            javaScript += "{\n";
            javaScript += "var popUpParamString=icon.CUR_POPUP_PARAM.toLowerCase();\n";
            javaScript += "var curFieldName=icon.CUR_FIELD_NAME;\n";
            javaScript += "oldVal=document.getElementById(curFieldName).value;\n";
            javaScript += "var urlParamString=\"\";\n";
            javaScript += "if(popUpParamString==\"null\")\n";
            javaScript += "{\n";
            javaScript += "urlParamString=\"\";\n";
            javaScript += "}\n";
            javaScript += "else\n";
            javaScript += "{\n";
            javaScript += "var paramFieldArray=popUpParamString.split(\":\");\n";
            // Starts at 1 because element 0 of the colon-separated string is not a field name. For
            // each later entry, only the text after its first dot is used as the field id.
            javaScript += "for(ctr=1;ctr<paramFieldArray.length;ctr++)\n";
            javaScript += "{\n";
            javaScript += "if(paramFieldArray[ctr].indexOf(\".\") != -1)";
            javaScript += "{";
            javaScript += "paramFieldArray[ctr]=paramFieldArray[ctr].substring(paramFieldArray[ctr].indexOf(\".\")+1);";
            javaScript += "}";
            javaScript += "urlParamString += paramFieldArray[ctr] + \"=\" + escape((document.getElementById(paramFieldArray[ctr]) != undefined)?document.getElementById(paramFieldArray[ctr]).value:\"\")+\"&\";\n";

            javaScript += "}\n";
            javaScript += "}\n";
            // Drops the trailing "&". When no parameters were added the string is empty and stays
            // empty.
            javaScript += "urlParamString = urlParamString.substring(0, urlParamString.length - 1);\n";
            javaScript += "var url = \"PopUp.jsp?FIELDNAME=\"+escape(curFieldName)+\"&KEYSTRING=\"+popUpParamString+\"&\"+urlParamString;\n";
            // The popup is half the screen width plus 130px wide and 70px shorter than the screen.
            javaScript += "var fullwidth = eval(screen.width)/2+130;\n";
            javaScript += "var fullheight = screen.height - 70;\n";
            javaScript += "window.open(url,\"\",\"toolbar=no,status=yes,resizable=yes,scrollbars=yes,left=250,top=0,width=\"+fullwidth+\",height=\"+fullheight);\n";

            javaScript += "}\n";
            javaScript += "}\n";
            javaScript += "]]>\n";
            javaScript += "</script>\n";

        } catch (Exception e) {
            throw new ITMException(e);
        }
        return javaScript;
    }

    /**
     * Adds 3 plus one for every full step of 5 that yPos exceeds. For example, 12 passes 5 and 10,
     * so it returns 12+5=17. Any value up to 5, including 0 or a negative, just gains 3.
     */
    private int updateYPOS(int yPos) {

        int step = 5;
        int cnt = 3;
        while (yPos > step) {
            step += 5;
            cnt++;
        }
        yPos = yPos + cnt;
        return yPos;
    }

    /**
     * Layout grid keyed by row (y) and then column (x). TreeMap keeps both levels in ascending
     * order, which the shifting pass below relies on.
     */
    TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>> yTextMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();
    HashMap<String, String> mandatoryFields = new HashMap<String, String>();

    /**
     * Rebuilds both maps from scratch on every call, so results from an earlier document do not
     * carry over.
     */
    private void parseMetadataObjects(String transDB) {

        yTextMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();
        mandatoryFields = new HashMap<String, String>();
        NodeList txtList = doc.getElementsByTagName("TextObject");

        for (int i = 0; i < txtList.getLength(); i++) {
            Node eachText = txtList.item(i);
            I18NMetadataObject textObject = parseMetaObjectNode(eachText,
                    transDB);
            textObject.setMetaType("Text");

            Integer xCordKey = textObject.getIntXCord();
            Integer yCordKey = textObject.getIntYCord();
            yCordKey = updateYCord(yCordKey);
            textObject.setYCord(yCordKey);

            TreeMap<Integer, I18NMetadataObject> xTxtMap = yTextMap
                    .get(yCordKey);
            if (xTxtMap == null) {
                xTxtMap = new TreeMap<Integer, I18NMetadataObject>();
                // An object with the same y and x as an earlier one replaces it. Column objects
                // are read after text objects, so a column wins over a label at the same spot.
                xTxtMap.put(xCordKey, textObject);
                yTextMap.put(yCordKey, xTxtMap);
            } else {
                xTxtMap.put(xCordKey, textObject);
                yTextMap.put(yCordKey, xTxtMap);
            }
        }

        NodeList colList = doc.getElementsByTagName("ColumnObject");
        for (int i = 0; i < colList.getLength(); i++) {

            Node eachText = colList.item(i);
            I18NMetadataObject colObject = parseMetaObjectNode(eachText,
                    transDB);
            colObject.setMetaType("Column");

            Integer xCordKey = colObject.getIntXCord();
            Integer yCordKey = colObject.getIntYCord();
            yCordKey = updateYCord(yCordKey);
            colObject.setYCord(yCordKey);

            TreeMap<Integer, I18NMetadataObject> xTxtMap = yTextMap
                    .get(yCordKey);

            if (xTxtMap == null) {
                xTxtMap = new TreeMap<Integer, I18NMetadataObject>();
                xTxtMap.put(xCordKey, colObject);
                yTextMap.put(yCordKey, xTxtMap);
            } else {
                xTxtMap.put(xCordKey, colObject);
                yTextMap.put(yCordKey, xTxtMap);
            }
            // Keyed by column name, so a repeated name keeps the last column's required flag.
            mandatoryFields.put(colObject.getName(), colObject.getRequired());
        }

        // Smallest right edge (plus 5) of a leading text label seen so far. It stays 0 until a row
        // starting with text has been processed.
        int firstColElemLeftPos = 0;

        // Shift objects sharing a row so that they do not overlap horizontally
        Iterator<Integer> yTextMapIt = yTextMap.keySet().iterator();
        while (yTextMapIt.hasNext()) {
            Integer yCord = yTextMapIt.next();
            TreeMap<Integer, I18NMetadataObject> xTextMap = yTextMap.get(yCord);

            int xElemSize = xTextMap.size();
            BaseLogger.log("3", null, null, "xElemSize[" + xElemSize);

            if (xTextMap != null && xElemSize > 1) {
                Iterator<Integer> xTextMapIt = xTextMap.keySet().iterator();

                int xCnt = 0;
                I18NMetadataObject prevXCordObj = null;
                while (xTextMapIt.hasNext()) {
                    Integer xCord = xTextMapIt.next();
                    I18NMetadataObject currXCordObj = xTextMap.get(xCord);
                    if (xCnt == 0) {
                        // The width is widened by 25 before the right edge is computed, so the
                        // edge includes the extra width. For example, x=10 with width 55 becomes
                        // width 80, giving an edge of 95.
                        if ("Text".equalsIgnoreCase(currXCordObj.getMetaType())) {
                            currXCordObj.setWidth(currXCordObj.getIntWidth()
                                    + 25);

                            int minXCord = currXCordObj.getIntXCord()
                                    + currXCordObj.getIntWidth() + 5;

                            if (firstColElemLeftPos == 0
                                    || minXCord < firstColElemLeftPos) {
                                firstColElemLeftPos = minXCord;
                            }
                        } else {
                            // A row that starts with a column is aligned to the edge gathered from
                            // earlier, lower-y rows only. If there are none yet, it moves to x=0.
                            currXCordObj.setXCord(firstColElemLeftPos);
                        }
                    } else {
                        int currXPos = currXCordObj.getIntXCord();
                        int newXPos = prevXCordObj.getIntXCord();
                        // The comparison uses the previous object's possibly shifted x, while the
                        // map key keeps the original x. For example, with the previous object at
                        // x=100 and width 80, a current x of 120 is moved to 185.
                        if ((currXPos + 5) > newXPos) {
                            // The previous object's width already includes the +25 if it is text,
                            // so the gap accounts for that widening.
                            newXPos = newXPos + prevXCordObj.getIntWidth() + 5;
                            currXCordObj.setXCord(newXPos);
                        }
                        if ("Text".equalsIgnoreCase(currXCordObj.getMetaType())) {
                            currXCordObj.setWidth(currXCordObj.getIntWidth()
                                    + 25);
                        }
                    }
                    xTextMap.put(xCord, currXCordObj);
                    prevXCordObj = currXCordObj;
                    xCnt++;
                }
            }
            yTextMap.put(yCord, xTextMap);
        }
    }
}
