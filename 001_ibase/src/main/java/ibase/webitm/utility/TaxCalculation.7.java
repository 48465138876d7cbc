package ibase.webitm.utility;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TaxCalculation {

	//Connection
	Connection conn = null;

	//Node of Detail Data
	Node dataNode = null;

	//map of instance values
	HashMap instVarMap = null;
	
	//taxArrLst contains all the Tax Nodes
	ArrayList taxArrLst = null;

	//working tax node
	Node workingTaxNode = null;

	//TaxChangeStrBuff it will contain all the detail elements whose values were changed . . . 
	StringBuffer taxChangeStrBuff = new StringBuffer();

	private String getTaxForm(String tranCode, String tranId, String dataLineStr, String lineNoTax, String taxCodeStr) throws ITMException {

		// Logs the percentage held before the lookup, so it can be compared with the value logged
		// on exit.
		BaseLogger.log("2", null, null, "start taxform taxPerc :["+ (instVarMap.get("taxPerc") ) +"]" );

		String taxFormStr = null;

		BaseLogger.log("2", null, null, "=============================");
		BaseLogger.log("2", null, null, "tax_perc, chg_stat, tax_form, tax_form_date");
		BaseLogger.log("2", null, null, "================================\n");

		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;

		try {

			// The lookup runs only when all four transaction keys are present. Otherwise no tax
			// form is read, instVarMap stays unchanged, and null is returned.
			if (tranCode != null && tranId != null && dataLineStr != null && lineNoTax != null) {

				String queryTaxForm = "SELECT TAX_PERC, CHG_STAT, TAX_FORM, TAX_FORM_DATE FROM TAXTRAN " +
				" WHERE TRAN_CODE = ? AND TRAN_ID = ? AND LINE_NO = ? AND LINE_NO__TAX = ? AND TAX_CODE = ?";

				BaseLogger.log("3", null, null, "queryTaxForm :["+ queryTaxForm +"]");

				stmtLocal = conn.prepareStatement(queryTaxForm);
				stmtLocal.setString(1, tranCode);
				stmtLocal.setString(2, tranId);
				stmtLocal.setString(3, dataLineStr);
				stmtLocal.setString(4, lineNoTax);
				stmtLocal.setString(5, taxCodeStr);
				rsLocal = stmtLocal.executeQuery();
				// If several TAXTRAN rows match, each one overwrites the previous values, so the
				// last row read wins. If no row matches, the working tax node keeps its old
				// tax_form values and null is returned.
				while (rsLocal.next()) {

					instVarMap.put("taxPerc", new Double(rsLocal.getDouble(1)));
					instVarMap.put("chgStat", rsLocal.getString(2));
					taxFormStr = rsLocal.getString(3);
					// These values are written into the current working tax node, so
					// workingTaxNode must already be set before this call.
					setTaxNodeValue("tax_form", taxFormStr);
					setTaxNodeValue("tax_form_date", rsLocal.getString(4));
				}
				rsLocal.close();
				rsLocal = null;
				stmtLocal.close();
				stmtLocal = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : TaxCalculation: getTaxForm() :==>\n" + e.getMessage());
			throw new ITMException(e);
		} finally {
			try {
				if (stmtLocal != null) {
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}

		BaseLogger.log("2", null, null, "end taxform taxPerc :[" + (instVarMap.get("taxPerc")) + "]");

		return taxFormStr;
	}

	/**
	 * Rounds amt according to the round code and the roundTo step. For example, take 12.37 with
	 * step 0.05 and a remainder of 0.02: 'P' gives 12.35, 'X' gives 12.40, and 'R' gives 12.35
	 * because 0.02 is below 0.025. Any other code leaves the amount unchanged.
	 */
	private double rndAmt(double amt, String round, double roundTo, String transDB) throws ITMException {

		double rndAmt = 0;
		double multiplier = 1;
		double modVal = 0;

		BaseLogger.log("2", null, null, "amount(rndAmt):" + amt);

		try {

			// A negative amount is rounded as its absolute value and the sign is restored at the
			// end, so 'P' always moves toward zero. Because this branch comes first, the 'N' and
			// zero-step checks below are skipped for negatives: 'N' then falls through to the
			// default case and keeps the amount.
			if (amt < 0) {

				multiplier = -1;
				amt = Math.abs(amt);

			} else if (amt == 0) {

				return amt;
			} else if (round.equals("N")) { // No more rounding is there

				return amt;
			} else if (roundTo == 0) { // roundTo can't be zero

				return amt;
			}

			modVal = getMod(amt, roundTo, transDB);

			String roundStr = round;
			// Only the first character of the round code is examined.
			char rnd = roundStr.charAt(0);

			switch (rnd) {

			case 'P':

				rndAmt = amt - modVal;
				break;

			case 'X':

				if (modVal > 0) {

					rndAmt = amt - modVal + roundTo;

				} else {

					rndAmt = amt;
				}
				break;

			case 'R':

				// Half the step or more rounds up, so a remainder of exactly roundTo/2 goes up.
				if (modVal < (roundTo / 2)) {

					rndAmt = amt - modVal;
				} else {

					rndAmt = amt - modVal + roundTo;
				}
				break;

			default:
				rndAmt = amt;
			}

			// Puts back the sign that was removed for negative input.
			rndAmt = rndAmt * multiplier;

			BaseLogger.log("3", null, null, "rountTo amount(rndAmt):" + rndAmt);

		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : TaxCalcualtion : rndAmt() \n");
			throw new ITMException(e);
		}
		return rndAmt;
	}

	private char getVoucherTypeA(String taxCodeStr) throws ITMException {

		String vTypeStr = null;

		// A tax with no TAX_TYPE is treated as type 'A'. If several rows match, the last one is
		// used.
		String voucherTypeQuery = "SELECT CASE WHEN TAX_TYPE IS NULL THEN 'A' ELSE TAX_TYPE END FROM TAX WHERE TAX_CODE = ?";

		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;

		try {

			stmtLocal = conn.prepareStatement(voucherTypeQuery);
			stmtLocal.setString(1, taxCodeStr);
			rsLocal = stmtLocal.executeQuery();

			while (rsLocal.next()) {
				vTypeStr = rsLocal.getString(1);
			}

			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;

		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : Taxcalculation : vouchertypeA() " + e);

			throw new ITMException(e);

		} finally {
			try {
				if (stmtLocal != null) {
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch (Exception e) {

				throw new ITMException(e);
			}

		}

		// Returns only the first character of the tax type.
		return vTypeStr.charAt(0);

	}

	/**
	 * Returns the parent of a child element whose trimmed text equals elementValue, across all
	 * nodes in taxArrLst. The break leaves only the inner loop, so when several tax nodes match,
	 * the last one in the list wins. Elements with no child are never matched.
	 */
	private Node getParentNode(int cntTaxCodes, String elementName, String elementValue) throws ITMException {

		Node parentNode = null;
		
		int count = 0;

		try {
			for (int cntForTaxArrLst = 0; cntForTaxArrLst < taxArrLst.size(); cntForTaxArrLst++) {

				Node taxNode = (Node) taxArrLst.get(cntForTaxArrLst);

				NodeList taxNodeList = taxNode.getChildNodes();

				int taxNodeListLen = taxNodeList.getLength();

				for (int cntForNodeList = 0; cntForNodeList < taxNodeListLen; cntForNodeList++) {

					Node elementNode = taxNodeList.item(cntForNodeList);

					if (elementNode.getNodeType() == Node.ELEMENT_NODE && elementNode.getNodeName().equals(elementName) && elementNode.getFirstChild() != null) {

						String elementNodeValue = elementNode.getFirstChild().getNodeValue();

						if (elementNodeValue.trim().equals(elementValue.trim())) {

							parentNode = elementNode.getParentNode();
							break;

						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, " Exception : Taxcalc : getParentNode() : " + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return parentNode;
	}

	/**
	 * Looks up a tax node by one tag's value and reads another tag from it. Returns null when
	 * either the tax node or the wanted element with text is not found.
	 */
	private String getElementValue(int cntTaxCodes, String elementNodeName, String tagName, String tagValue) throws ITMException {

		Node ParentNode = null;

		String elementValueStr = null;

		try {

			ParentNode = getParentNode(cntTaxCodes, tagName, tagValue);

			if (ParentNode != null) {

				NodeList childNodeList = ParentNode.getChildNodes();

				for (int i = 0; i < childNodeList.getLength(); i++) {

					Node elementNode = (Node) childNodeList.item(i);

					if (elementNode.getNodeName().equals(elementNodeName) && (elementNode.getFirstChild() != null)) {

						elementValueStr = elementNode.getFirstChild().getNodeValue();
						break;

					}
				}
			}

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : taxCalc : getElementValue : " + e);
			throw new ITMException(e);
		}
		return elementValueStr;
	}

	private boolean isNodeFound(String nodeName) throws ITMException {

		boolean isFound = false;

		try {

			// Checks only direct children of dataNode. The match ignores case and is not limited
			// to element nodes.
			if (searchNode(this.dataNode, nodeName) != null) {

				isFound = true;
			}

		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : taxCalc : isNodeFound() \n" + e);
			throw new ITMException(e);
		}

		return isFound;
	}

	private String getNodeValue(String NodeName) throws ITMException {

		String tagValueStr = null;

		try {

			NodeList taxElements = dataNode.getChildNodes();

			for (int j = 0; j < taxElements.getLength(); j++) {

				Node taxElement = taxElements.item(j);

				// The name match ignores case, and an element without text is skipped in favour of
				// a later one with the same name.
				if (taxElement.getNodeType() == Node.ELEMENT_NODE && taxElement.getNodeName().equalsIgnoreCase(NodeName)) {

					if (taxElement.getFirstChild() != null) {

						tagValueStr = taxElement.getFirstChild().getNodeValue();

						break;
					}
				}
			}
		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : taxCalc : getNodeValue() \n" + e);
			throw new ITMException(e);
		}
		return tagValueStr;
	}

	private boolean isNodeFoundInTaxDom(String nodeName) throws ITMException {

		boolean isFound = false;

		try {

			BaseLogger.log("3", null, null, "Searching for node in :[" + nodeName + "] in curr tax node...");

			NodeList childNodeList = this.workingTaxNode.getChildNodes();

			for (int j = 0; j < childNodeList.getLength(); j++) {

				Node elementNode = childNodeList.item(j);

				if (elementNode.getNodeType() == Node.ELEMENT_NODE && elementNode.getNodeName().equals(nodeName)) {

					isFound = true;

					break;

				}
			}

		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : taxCalc : isNodeFoundInTaxDom() \n" + e);
			throw new ITMException(e);
		}

		BaseLogger.log("2", null, null, "is node found in tax dom :[" + isFound + "]");

		return isFound;

	}

	private String getElementValueFromTaxNode(Node currTaxNode, String elementName) throws ITMException {

		BaseLogger.log("2", null, null, "getElementValueFromTaxNode start "+ (Calendar.getInstance().get(Calendar.MINUTE)) +":"+(Calendar.getInstance().get(Calendar.SECOND)));
		String elementValue = null;

		try {

			// A null node means the current working tax node.
			currTaxNode = currTaxNode == null ? this.workingTaxNode : currTaxNode;

			NodeList childNodeList = currTaxNode.getChildNodes();
			int noOfTaxChildren =  childNodeList.getLength();

			for (int j = 0; j < noOfTaxChildren; j++) {
				
				Node elementNode = childNodeList.item(j);

				// Compares against the trimmed name, and returns the first matching element that
				// has a child.
				if (elementNode.getNodeType() == Node.ELEMENT_NODE && elementNode.getNodeName().equals(elementName.trim()) && elementNode.getFirstChild() != null) {
					
					
					elementValue = elementNode.getFirstChild().getNodeValue();
					
					break;
				}
			}

		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : taxCalc : getElementValueFromTaxNode() \n" + e);
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "getElementValueFromTaxNode end "+ (Calendar.getInstance().get(Calendar.MINUTE)) +":"+(Calendar.getInstance().get(Calendar.SECOND)));
		return elementValue;
	}

	private void setTaxNodeValue(String nodeName, String nodeValue) throws ITMException {

		BaseLogger.log("2", null, null, "setTaxNodeValue : nodeName :"+ nodeName +": nodeValue :"+ nodeValue + ":");
		Document dom = this.workingTaxNode.getOwnerDocument();

		try {

			// Null is stored as an empty string, so the nodeValue checks below always pass.
			if(nodeValue == null){
				nodeValue = "";
			}

			NodeList childNodeList = this.workingTaxNode.getChildNodes();
			boolean toProtect = false;
			// When the tax percentage may not be edited, the element is marked protect="1" and
			// cc_editopt is set to "N" through a recursive call. That call cannot recurse again,
			// because its name is not tax_perc.
			if (nodeName.equalsIgnoreCase("tax_perc") && !isTaxPercEditable()) {
				toProtect = true;
			}

			for (int j = 0; j < childNodeList.getLength(); j++) {

				Node elementNode = childNodeList.item(j);

				if (elementNode.getNodeType() == Node.ELEMENT_NODE && elementNode.getNodeName().equals(nodeName)) {

					if (elementNode.getFirstChild() != null) {

						elementNode.getFirstChild().setNodeValue(nodeValue);
						
						if (toProtect) {
							((Element) elementNode).setAttribute("protect", "1");
							setTaxNodeValue("cc_editopt", "N");
						}
					} else if(nodeValue!=null){	// so if the element found does not have child . . . 

						// An empty element has no text node to update, so it is replaced with a
						// new element that carries the text. Only the first element with this name
						// is changed.
						Element sourceElement = (Element) dom.createElement(nodeName);
						
						if (toProtect) {
							sourceElement.setAttribute("protect", "1");
							setTaxNodeValue("cc_editopt", "N");
						}
						
						Text sourceText = dom.createTextNode(nodeValue);
						sourceElement.appendChild(sourceText);

						// The element already belongs to dom, so importNode makes a copy of it
						// before the replacement.
						Node updatedNode = dom.importNode(sourceElement,true);

						this.workingTaxNode.replaceChild(updatedNode, elementNode);
					}
					break;
				}
			}

		} catch (Exception e) {

			BaseLogger.log("0", null, null, " Exception : TaxCalc : setNodeValue() \n " + e);
			throw new ITMException(e);
		}
	}
	
	/**
	 * When value of a node has to be set in the Details data
	 */
	private void setDataNodeValue(String nodeName, String nodeValue) throws ITMException {

		BaseLogger.log("2", null, null, "setDataNodeValue : nodeName :"+ nodeName +": nodeValue :"+ nodeValue + ":");

		Document dom = this.dataNode.getOwnerDocument();

		try {

			if(nodeValue == null){
				nodeValue = "";
			}

			NodeList childNodeList = this.dataNode.getChildNodes();

			for (int j = 0; j < childNodeList.getLength(); j++) {

				Node elementNode = (Node) childNodeList.item(j);

				if (elementNode.getNodeType() == Node.ELEMENT_NODE && elementNode.getNodeName().equals(nodeName)) {

					if (elementNode.getFirstChild() == null) { // if the child element found does not have child . . . 

						if(nodeValue != null){

							Element sourceElement = dom.createElement(nodeName);
							Text sourceText = dom.createTextNode(nodeValue);
							sourceElement.appendChild(sourceText);

							Node updatedNode = dom.importNode(sourceElement,true);

							this.dataNode.replaceChild(updatedNode, elementNode);
							
						}
					}

					else {

						elementNode.getFirstChild().setNodeValue(nodeValue);

					}

					//record the changed element
					taxChangeStrBuff.append("<").append(nodeName).append(">").append(nodeValue).append("</").append(nodeName).append(">");
					
					break;
				}
			}

		} catch (Exception e) {

			BaseLogger.log("0", null, null, " Exception : TaxCalc : setNodeValue() \n " + e);
			throw new ITMException(e);
		}
	}


	/**
	 * Searches direct children only and returns the first child whose name matches, ignoring case.
	 * Returns null if there is none.
	 */
	private Node searchNode(Node searchFrom, String tagName) throws ITMException {

		Node currNode = null;
		try {
			NodeList childNodeList = searchFrom.getChildNodes();
			int childListLength = childNodeList.getLength();
			for (int iCtr = 0; iCtr < childListLength; iCtr++) {
				Node curChild = childNodeList.item(iCtr);
				//The call to child.getNodeName returns the name of the tag
				if (curChild.getNodeName().equalsIgnoreCase(tagName)) {

					currNode = curChild;
					break;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation:searchNode :==>\n" + e);
			throw new ITMException(e);
		}
		return currNode;
	}

	private void appendTaxNodeInDetail() throws ITMException {
		BaseLogger.log("2", null, null, "appending Tax Node in Detail . . . . . . . . . . . . . .");
		try {
			NodeList dataNodeChildList = this.dataNode.getChildNodes();
			int dataNodeChildListLen = dataNodeChildList.getLength();
			for(int i = 0; i < dataNodeChildListLen;i++ ){
				// Every child named Taxes (any case) receives the working node. The node is moved
				// rather than copied, so it ends up under the last such child.
				if(dataNodeChildList.item(i) != null && dataNodeChildList.item(i).getNodeName().equalsIgnoreCase("Taxes")){
					// domID becomes the current child count plus one, and that count includes any
					// text nodes. The working tax node must already carry a domID attribute and
					// belong to dataNode's document.
					int noOfTaxRecords = (dataNodeChildList.item(i)).getChildNodes().getLength();
					workingTaxNode.getAttributes().getNamedItem("domID").setNodeValue((noOfTaxRecords+1)+"");
					dataNodeChildList.item(i).appendChild(workingTaxNode);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation: appendTaxNodeInDetail :==>\n" + e);
			throw new ITMException(e);
		}
	}

	private void removeTaxNodeInDetail() throws ITMException {
		
		BaseLogger.log("2", null, null, "TaxCalculation : Removing TaxNodes from Detail");
		
		try {
			NodeList dataNodeChildList = this.dataNode.getChildNodes();
			int dataNodeChildListLen = dataNodeChildList.getLength();
			for(int i = 0; i < dataNodeChildListLen;i++ ){
				
				if(dataNodeChildList.item(i) != null && dataNodeChildList.item(i).getNodeName().equalsIgnoreCase("Taxes")){
					
					Document dom = dataNode.getOwnerDocument();
				
					// Each Taxes child is swapped for an empty <Taxes status='N'/>. A shallow
					// import is enough because the new element has no children, and the child
					// count stays the same, so the loop bounds stay valid.
					dataNode.replaceChild(dom.importNode(parseString("<Taxes status='N'></Taxes>").getFirstChild(), false), dataNodeChildList.item(i));
				
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation: removeTaxNodeInDetail :==>\n" + e);
			throw new ITMException(e);
		}
	}  

	private Connection getDBConnection(String transDB) throws ITMException{
		
		Connection newConn =  null; 
		try{
			
			ConnDriver connDriver = new ConnDriver();
			newConn=connDriver.getConnectDB(transDB);
			
		}catch(Exception e){
			
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : getDBConnection() : \n"+ e);
			throw new ITMException(e);
		}
		
		return newConn;
	}
	
	private String serializeDom(Node dom) throws ITMException {
		String retString = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			// Output omits the XML declaration so the text can be embedded in other XML.
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.setOutputProperty(OutputKeys.ENCODING, CommonConstants.ENCODING);
			serializer.transform(new DOMSource(dom), new StreamResult(out));
			retString = out.toString(CommonConstants.ENCODING);
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			retString = null;
			BaseLogger.log("0", null, null, "Exception :MasterStatefulEJB :serializeDom :==>\n" + e);
			throw new ITMException(e);
		}
		return retString;
	}

	private Document parseString(String xmlString) throws ITMException {
		Document dom = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Setting following factory properties
			// the DOM tree will not contain any comments in the result tree.
			// Parsers are namespace aware
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// no external entities or DTDs are loaded
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			OutputStreamWriter outWriter = new OutputStreamWriter(System.err, CommonConstants.ENCODING);
			// The string is converted to bytes with the platform default charset.
			ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.getBytes());
			dom = db.parse(baos);
		} catch (Exception e) {
			dom = null;
			BaseLogger.log("0", null, null, "Exception :MasterStatefulEJB :parseString :==>\n" + e);
			throw new ITMException(e);
		}
		return dom;
	}


}
