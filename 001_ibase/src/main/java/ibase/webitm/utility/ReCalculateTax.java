/*
 * Recalculates the tax lines attached to one transaction detail held in an XML DOM and returns the
 * changes as an XML string. setTaxTranDom must be called first: it stores the detail node and
 * collects the Tax children of the tax node, and reCalculate then walks those lines in document
 * order. For each line it reads quantity, rate, discount and similar values from the detail and
 * loads the TAXBASE row and the TBASSEQ code sequence to build the taxable amount. It adds the
 * amounts of other lines named in that sequence, optionally evaluates a JEP expression, applies
 * rate type, currency conversion, rounding and effect sign, and writes the results back into the
 * line. Fields carry state between the steps: the current line, the last TAXBASE row, the running
 * total and a connection that is opened lazily and closed again by each database helper.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.nfunk.jep.JEP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ReCalculateTax
{
	/**
	 * Running sum of the line amounts whose effect is not "N", rounded to 0.001 after each
	 * addition and written to the detail's tax_amt. It starts at 0 per instance and reCalculate
	 * adds to it without resetting it.
	 */
	double totalTax = 0;
	String taxBase = null;
	/**
	 * Tax child nodes of the tax node in document order; the index in this list is the loop
	 * counter used by reCalculate and getElementValueFromUpdatedNode.
	 */
	ArrayList taxArrLst=null;
	/**
	 * The tax line currently being recalculated; setTaxNodeValue and getElementValueFromTaxNode
	 * read and write only this node, so reCalculate sets it before any of those calls.
	 */
	Node workingTaxNode=null;
	/**
	 * Detail node supplying quantity, rate, amount, discount and similar inputs; its owner
	 * document is also searched by expression inputs.
	 */
	Node dataNode=null;
	/**
	 * Same node passed as taxNode to setTaxTranDom; getTaxFormValDataNode looks up tax_form values
	 * in it by domID.
	 */
	Node updatedTaxNode = null;
	/**
	 * Filled by getApplyOn with the TAXBASE row (applyOn, applyPerc, applyOperator, applyFormula,
	 * exprStr, exprStrInput). reCalculate reads it right after getApplyAmt, so that call must come
	 * first for each line.
	 */
	HashMap tempVarMap=null;
	/**
	 * Tax codes of the current tax base in SEQ_NO order, refilled by countTaxCodesFromTaxBase for
	 * every line.
	 */
	ArrayList taxCodeSeqArrList=null;
	/**
	 * Shared connection created on demand by getDBConnection; countTaxCodesFromTaxBase,
	 * getApplyOn, getMod and getExchangeRate all close it and set it to null in their finally
	 * blocks, so each of those calls opens a fresh one.
	 */
	Connection conn = null;
	Statement stmt = null;
	ResultSet rs =null;
	Document updatedTaxDom = null;
	/**
	 * Collects "<name>value</name>" fragments for every element setTaxNodeValue changes on the
	 * current line; reCalculate wraps them into one Tax element and then empties the buffer.
	 */
	StringBuffer taxChangeStrBuff = new StringBuffer();
	/**
	 * Set to the loop index and pre-incremented when the Tax element is built, so emitted domIDs
	 * run 1, 2, 3 for the lines in order.
	 */
	int domIdCtr =-1;
	/**
	 * Form number and domID of the selected detail; they fill empty parts of expression input
	 * descriptors and name the Detail element in the returned XML.
	 */
	String selDataObjCtx = "";
	String selDataDomId = "";
	JEP taxJEP;
	/**
	 * Transaction series code; getExchangeRate picks the buy, sell or plain exchange-rate column
	 * from it.
	 */
	String refSerStr = "";
	private UserInfoBean userInfo=null;
	/**
	 * Stores the detail and the selection context, builds taxArrLst from the Tax children of
	 * taxNode and keeps taxNode for tax form lookups. Exceptions are logged and rethrown
	 * unchanged.
	 */
	public void setTaxTranDom(Node detailNode,Node taxNode,String selDataObjCtx, String selDataDomId) throws Exception
	{
		try
		{
			BaseLogger.log("3",null,null,"Before Recalculating Tax.....................");
			BaseLogger.log("9",null,null,"Data Node :["+detailNode+"]");
			BaseLogger.log("9",null,null,"Tax Node :["+taxNode+"]");
			BaseLogger.log("3",null,null,".....................Before Recalculating Tax");
			this.dataNode = detailNode;
			this.selDataObjCtx = selDataObjCtx;
			this.selDataDomId = selDataDomId;
			setTaxArrLst(taxNode,"Tax");
			updatedTaxNode = taxNode;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ReCalculateTax : setTaxTranDom() : \n"+e);
			throw e;
		}
	}
	/**
	 * Only direct children are scanned and names are compared ignoring case, so "TAX" also
	 * matches; the list is replaced on each call, so an empty node yields an empty list and
	 * reCalculate then does nothing.
	 */
	private void setTaxArrLst(Node searchFrom,String tagName)throws ITMException
	{
		BaseLogger.log("2",null,null,"Setting TaxArrLst . . . . . . . . . . . . . .");
		try
		{
			NodeList childNodeList=searchFrom.getChildNodes();
			this.taxArrLst=new ArrayList();
			int childNodeListLength=childNodeList.getLength();
			for (int counter = 0 ; counter < childNodeListLength; counter ++)
			{
				Node childNode=childNodeList.item(counter);
				if (childNode.getNodeName().equalsIgnoreCase(tagName))
				{
					this.taxArrLst.add(childNode);
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ReCalculateTax: setTaxArrLst :==>\n"+e);
			throw new ITMException(e);
		}
	}
	/**
	 * Runs the TBASSEQ query for the base, stores each code in taxCodeSeqArrList in SEQ_NO order
	 * and returns how many rows were read, which equals the list size. An unknown base returns 0
	 * with an empty list.
	 */
	private int countTaxCodesFromTaxBase(String taxBase, UserInfoBean userInfo)throws ITMException// to count no. of taxcode associated with taxbase in TBASSEQ
	{
		int taxCnt=0;
		BaseLogger.log("2",userInfo,null,"\n==========");
		BaseLogger.log("2",userInfo,null,"  TAX_CODE       ");
		BaseLogger.log("2",userInfo,null,"===========");
		try
		{
			BaseLogger.log("3",userInfo,null," Tax Base \t :"+taxBase+":");
			String queryForTaxCode = "SELECT TAX_CODE FROM TBASSEQ WHERE TAX_BASE = ? ORDER BY SEQ_NO";
			BaseLogger.log("3",userInfo,null," queryForTaxCode : "+queryForTaxCode);			
			// Reuses the shared connection when one is open, otherwise opens one; the finally
			// block below closes it either way.
			conn=conn==null?getDBConnection(userInfo):conn;
			PreparedStatement pstmtTaxCode = conn.prepareStatement(queryForTaxCode);
			stmt = pstmtTaxCode;
			taxCodeSeqArrList = new ArrayList();
			pstmtTaxCode.setString(1, taxBase);
			rs=pstmtTaxCode.executeQuery();
			while(rs.next())
			{
				taxCnt++;
				taxCodeSeqArrList.add(rs.getString(1));
				BaseLogger.log("3",userInfo,null,"tax Code = "+rs.getString(1));
			}
			rs.close();
			rs=null;
			stmt.close();
			stmt=null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception : ReCalculateTax : countTaxCodesFromTaxBase() \n ");
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt=null;
				}
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return taxCnt;
	}
	/**
	 * Returns the tax_amt of the tax line whose tax_code equals taxCode, or 0 when no line matches
	 * or its tax_amt is empty. For example, with base sequence [A, B] and lines carrying tax_amt
	 * 10.000 and 0.200, reCalculate adds 10.2 to the taxable amount. cntTaxCodes is passed through
	 * to getParentNode, which only logs it.
	 */
	private double calcAppAmtForDiffTCodes(int cntTaxCodes, String taxCode) throws ITMException // to find & return other taxAmt that has chosen taxCode in its taxBase
	{
		String taxAmtStr = null ;
		BaseLogger.log("2",null,null," Tax Code from calcAppAmtForDiffTCodes : "+taxCode);
		double taxAmt = 0;		
		try
		{
			if(taxCode == null)
			{
				// getElementValue trims tagValue, so a null code is turned into "" first.
				taxCode = "";
			}
			taxAmtStr = getElementValue(cntTaxCodes,"tax_amt","tax_code",taxCode);  // tax_amt of the tax line carrying this tax code
			BaseLogger.log("3",null,null," \n Tax Amount from getElementValue in calcTaxAmt is : "+taxAmtStr);
			if(taxAmtStr != null)
			{
				taxAmt = Double.parseDouble(taxAmtStr.trim());
				BaseLogger.log("3",null,null,"Tax Amt is \t:"+taxAmt+":");
			}			
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null," Exception : TaxCalc : calcAppAmtForDiffTCodes : "+e);
			throw new ITMException(e);
		}
		return taxAmt;
	}
	/**
	 * Writes nodeValue into the first element child of the current tax line named nodeName (exact
	 * case). An empty element is replaced by a new one carrying a text node, since it has no text
	 * child to update. If no such element exists nothing changes and nothing is recorded, so the
	 * change string lists only fields the line already has.
	 */
	private void setTaxNodeValue(String nodeName,String nodeValue) throws ITMException
	//set the nodeValue in case of single node Tag
	{
		Document dom = this.workingTaxNode.getOwnerDocument();
		try
		{
			nodeValue=(nodeValue==null)?"":nodeValue;
			boolean nodeFound = false;
			NodeList childNodeList=this.workingTaxNode.getChildNodes();			
			for (int j =0 ; j < childNodeList.getLength(); j++) 
			{
				Node elementNode=childNodeList.item(j);
				if ((elementNode.getNodeType() == Node.ELEMENT_NODE) && (elementNode.getNodeName().equals(nodeName))) 
				{
					if(elementNode.getFirstChild() == null)
					{
						if(nodeValue!=null)
						{
							Element sourceElement=dom.createElement(nodeName);
							Text sourceText=dom.createTextNode(nodeValue);
							sourceElement.appendChild(sourceText);
							Node updatedNode=dom.importNode(sourceElement,true);
							this.workingTaxNode.replaceChild(updatedNode,elementNode);
						}
					}
					else
					{
						elementNode.getFirstChild().setNodeValue(nodeValue);
					}
					nodeFound = true;
				}
				// Placed inside the loop so the fragment is appended once, right after the
				// matching element, and the scan stops there.
				if(nodeFound){
					taxChangeStrBuff.append("<").append(nodeName).append(">").append(nodeValue).append("</").append(nodeName).append(">");
					break;
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null," Exception : TaxCalc : setNodeValue() \n "+e);
			throw new ITMException(e);
		}
	}
	/**
	 * Returns the text of the first non-empty child element of the current tax line whose name
	 * equals the trimmed elementName exactly, or null when it is missing or empty. reCalculate
	 * calls it repeatedly for the same field, each call rescanning the children.
	 */
	private String getElementValueFromTaxNode(String elementName)throws ITMException
	{
		String elementValue=null;
		try
		{
			NodeList childNodeList = this.workingTaxNode.getChildNodes();
			for(int j = 0; j < childNodeList.getLength() ; j++)
			{
				Node elementNode = childNodeList.item(j);
				if( (elementNode.getNodeType() == Node.ELEMENT_NODE) && ( elementNode.getNodeName().equals(elementName.trim())))
				{
					if (elementNode.getFirstChild() != null)
					{
						elementValue=elementNode.getFirstChild().getNodeValue();
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : taxCalc : getElementValueFromTaxNode() \n"+e);
			throw new ITMException(e);
		}
		return elementValue;
	}
	/**
	 * Reads tax_perc (name ignoring case) from the tax line at position count in taxArrLst,
	 * returning "" rather than null when the element is absent or empty. In reCalculate this runs
	 * before tax_perc is rewritten, so it sees the incoming rate.
	 */
	private String getElementValueFromUpdatedNode(int count)throws ITMException
	{
		String elementValue = "";
		String updatedTaxString = "";
		try
		{
			Node taxNode = (Node)this.taxArrLst.get(count);
			NodeList childNodeList = taxNode.getChildNodes();
			int childNodeListLen = childNodeList.getLength();
			for(int i = 0 ; i < childNodeListLen ; i++)
			{
				Node elementNode = childNodeList.item(i);
				if(elementNode != null && ((elementNode.getNodeType() == Node.ELEMENT_NODE) && (elementNode.getNodeName().equalsIgnoreCase("tax_perc")) ))
				{
					if (elementNode.getFirstChild() != null)
					{
						elementValue = elementNode.getFirstChild().getNodeValue();
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : taxCalc : getElementValueFromTaxNode() \n"+e);
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"Updated value (getElementValueFromUpdatedNode) :"+elementValue+": of count :"+count+":");
		return elementValue;
	}
	/**
	 * Returns the text of the first non-empty direct child of the detail whose name matches
	 * exactly, case included, or null. Unlike isNodeFound, "rate__Clg" here would not match
	 * "rate__clg".
	 */
	private String getNodeValue(String nodeName)throws ITMException
	{
		String tagValueStr=null;
		try
		{			
			NodeList taxElements=this.dataNode.getChildNodes();
			for(int j=0;j<taxElements.getLength();j++)
			{
				Node taxElement=taxElements.item(j);
				if (taxElement.getNodeType()==Node.ELEMENT_NODE && taxElement.getNodeName().equals(nodeName))
				{
					if (taxElement.getFirstChild() !=null)
					{
						tagValueStr=taxElement.getFirstChild().getNodeValue();
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : taxCalc : getNodeValue() \n"+e);
			throw new ITMException(e);
		}
		return tagValueStr;
	}
	/**
	 * Presence test only: true when the detail has a direct child with this name, compared
	 * ignoring case, whether or not it holds text.
	 */
	private boolean isNodeFound(String nodeName)throws ITMException // to find whether the node is present in the data node or not
	{
		boolean isFound = false;
		try
		{
			if(searchNode(this.dataNode,nodeName) != null)
			{
				isFound = true;
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : taxCalc : getNode() \n"+e);
			throw new ITMException(e);
		}				 
		return isFound;
	}	
	
	
	/**
	 * Finds the tax line whose tagName element holds tagValue, then returns the text of its first
	 * non-empty child named elementNodeName (exact case). Returns null when no line matches.
	 */
	private String getElementValue(int cntTaxCodes,String elementNodeName, String tagName, String tagValue) throws ITMException
	{
		Node ParentNode = null;
		String elementValueStr = null;
		try
		{
			ParentNode = getParentNode(cntTaxCodes, tagName.trim(), tagValue.trim());
			 
			if (ParentNode != null)
			{
				NodeList childNodeList = ParentNode.getChildNodes();
				for(int i = 0 ; i < childNodeList.getLength() ; i++)
				{
					Node elementNode = childNodeList.item(i);
					if(elementNode.getNodeName().equals(elementNodeName))
					{
						if(elementNode.getFirstChild() != null)
						{
							elementValueStr = elementNode.getFirstChild().getNodeValue();
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : taxCalc : getElementValue : "+e);
			throw new ITMException(e);
		}
		return elementValueStr ;
	}
	/**
	 * Returns the first direct child whose name matches ignoring case, or null; text nodes can
	 * match too since node type is not checked.
	 */
	private Node searchNode(Node searchFrom,String tagName)throws ITMException
	{
		Node currNode = null;
		try
		{
			NodeList childNodeList = searchFrom.getChildNodes();
			int childListLength = childNodeList.getLength();
			for(int iCtr = 0; iCtr < childListLength; iCtr++)
			{
				Node curChild = childNodeList.item(iCtr);
				if(curChild.getNodeName().equalsIgnoreCase(tagName))
				{
					currNode = curChild;
					break;
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ReCalculateTax:searchNode :==>\n"+e);
			throw new ITMException(e);
		}
		return currNode;	
	}
	/**
	 * Scans every tax line and compares trimmed texts of elements named elementName. The break
	 * only leaves the inner loop, so when several lines match, the last one in taxArrLst is
	 * returned; null when none match.
	 */
	private Node getParentNode(int cntTaxCodes, String elementName, String elementValue) throws ITMException // tax node whose element elementName holds elementValue
	{
		Node parentNode = null;
		int count = 0;
		try
		{
			BaseLogger.log("3",null,null,"cntTaxCodes :"+cntTaxCodes+"\n\t elementName :"+elementName+"\n\t elementValue :"+elementValue);
			for(int cntForTaxArrLst = 0; cntForTaxArrLst < this.taxArrLst.size(); cntForTaxArrLst++)
			{
				Node taxNode = (Node)this.taxArrLst.get(cntForTaxArrLst);
				NodeList taxNodeList = taxNode.getChildNodes();
				int taxNodeListLen = taxNodeList.getLength();
				for(int cntForNodeList = 0 ; cntForNodeList < taxNodeListLen; cntForNodeList++)
				{
					Node elementNode = taxNodeList.item(cntForNodeList);
					if((elementNode.getNodeType() == Node.ELEMENT_NODE) && 
						(elementNode.getNodeName().equals(elementName)) &&
						(elementNode.getFirstChild() != null))
					{
						String elementNodeValue = elementNode.getFirstChild().getNodeValue();
						if(elementNodeValue.trim().equals(elementValue.trim()))
						{
								parentNode	= elementNode.getParentNode();
								break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null," Exception : Taxcalc : getParentNode() : "+e);
			e.printStackTrace();
			throw new ITMException(e);
		}		
		return parentNode;
	}
	/**
	 * Rounds amt to a multiple of roundTo by the first character of round: X rounds up, R to
	 * nearest with halves up, P down, anything else leaves it. Example with 12.34 and 0.5: the
	 * remainder is 0.34, so X gives 12.5, R gives 12.5 because 0.34 is not below 0.25, and P gives
	 * 12.0. A negative amount is rounded on its absolute value and the sign is put back, so -12.3
	 * with R and 1 becomes -12.
	 */
	private double rndAmt(double amt,String round,double roundTo,UserInfoBean userInfo) throws ITMException
	{
		double rndAmt =0;
		double multiplier = 1;
		try
		{
			// For a negative amount the check on "N" in the branches below is skipped; a roundTo
			// of 0 keeps the amount.
			if(amt < 0)
			{
				if(roundTo == 0)
				{
					return amt;
				}
				multiplier = -1;
				amt = Math.abs(amt);
			}
			else if(amt == 0)
			{
				return amt;
			}
			else if(round.equals("N"))
			{
				return amt;
			}
			else if(roundTo == 0)
			{
				return amt;
			}
			// Only the first character of round is used, so "Round" and "R" behave the same.
			char rnd = round.charAt(0);
			// mod is taken from the database as % gives wrong results for decimals
			double modVal = getMod(amt,roundTo,userInfo);
			switch(rnd)
			{
				case 'X':
					if(modVal > 0)
					{
						rndAmt = (amt - modVal)+roundTo;
					}
					else
					{
						rndAmt=amt;
					}
				break;
				case 'R':
					if (modVal < roundTo/2)
					{
						rndAmt = (amt - modVal);
					}
					else
					{
						rndAmt = (amt - modVal)+roundTo;
					}
				break;
				case 'P':
					rndAmt = (amt - modVal);
				break;
				default :
					rndAmt = amt;
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception : TaxReCalcualtion : rndAmt() \n");
			throw new ITMException(e);
		}
		// multiplier is -1 only when the input was negative, restoring its sign after rounding the
		// absolute value.
		rndAmt = rndAmt*multiplier;
		return rndAmt;
	}
	
	/**
	 * Serializes every tax_perc child of detailNode and wraps the joined XML in the envelope built
	 * by getNormalizedString.
	 */
	private String getTaxDom(Node detailNode)throws java.rmi.RemoteException,ITMException
	
	{	
		StringBuffer taxStringBuff=new StringBuffer();
		String retString = "";
		Node taxNode = null;
		try
		{
			NodeList taxList=detailNode.getChildNodes();
			int taxLength=taxList.getLength();
			for (int count = 0; count < taxLength; count++)
			{
				if(taxList.item(count).getNodeName().equals("tax_perc")){
					taxStringBuff.append(serializeDom(taxList.item(count)));
				}
			}		
			retString = getNormalizedString(taxStringBuff.toString());			
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception:MasterStatefulEJB: getTaxDom:"+e);
			throw new ITMException(e);
		}
		return retString;
	}
	
	/**
	 * Parses an XML string into a namespace-aware DOM with comments dropped; the bytes come from
	 * String.getBytes, that is the platform default charset. Any parse error is logged and
	 * rethrown as ITMException.
	 */
	private Document parseString(String xmlString) throws ITMException
	{
		Document dom=null;
		ByteArrayInputStream baos =  null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// no DOCTYPE, so no external entities
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setIgnoringComments(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			OutputStreamWriter err = new OutputStreamWriter(System.err, CommonConstants.ENCODING);
			baos =  new ByteArrayInputStream(xmlString.getBytes());
			dom=db.parse(baos);
		}
		catch (Exception e)
		{
			dom = null;
			BaseLogger.log("0",null,null,"Exception :MasterStatefulEJB :parseString :==>\n"+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (baos != null)
				{
					baos.close();
					baos = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0",null,null,"Exception in releasing file resource :");
				e.printStackTrace();
			}
		}
		return dom;
	}
	
	/**
	 * Serializes a node to a string without an XML declaration, encoding and decoding with
	 * CommonConstants.ENCODING.
	 */
	private String serializeDom(Node dom)throws ITMException
	
	{
		String retString = null;
		ByteArrayOutputStream out = null;
		try
		{
			out = new ByteArrayOutputStream();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
			serializer.setOutputProperty(OutputKeys.ENCODING,CommonConstants.ENCODING);				
			serializer.transform(new DOMSource(dom), new StreamResult(out));
			retString = out.toString(CommonConstants.ENCODING);
			out.flush();
			out.close();
			out = null;
		}
		catch (Exception e)
		{
			retString = null;
			BaseLogger.log("0",null,null,"Exception :MasterStatefulEJB :serializeDom :==>\n"+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
					out = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0",null,null,"Exception in releasing file resource :]");
				e.printStackTrace();
			}
		}
		return retString;
	}
	
	/**
	 * Wraps the given XML fragment in a DocumentRoot, group0 and Header0 envelope, each level
	 * carrying a description element ahead of the fragment.
	 */
	private String getNormalizedString(String nodeString)throws ITMException
	{
		StringBuffer tempStringBuff = new StringBuffer();		
		try
		{
			tempStringBuff.append("<DocumentRoot>");
			tempStringBuff.append("<description>Datawindow Root</description>");
			tempStringBuff.append("<group0>");
			tempStringBuff.append("<description>Group0 description</description>");
			tempStringBuff.append("<Header0>");
			tempStringBuff.append("<description>Header0 members</description>");
			tempStringBuff.append(nodeString);
			tempStringBuff.append("</Header0>");
			tempStringBuff.append("</group0>");
			tempStringBuff.append("</DocumentRoot>");
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :MasterStatefulEJB :getNormalizedString :==>\n"+e);
			throw new ITMException(e);
		}
		return tempStringBuff.toString();
	}
	
	/**
	 * Evaluates a TAXBASE expression and combines it with applyAmt. exprStrInput is a
	 * comma-separated list of dotted descriptors; each binds a JEP variable named by its last
	 * token. After parsing, the result and applyAmt are rounded to 3 decimals and joined by
	 * applyOperator: A adds, S gives applyAmt minus result, M multiplies, D gives applyAmt divided
	 * by result. With no operator or another letter the result alone is returned; example: result
	 * 5, applyAmt 100, operator S gives 95. A parse error or a null value returns 0.
	 */
	private double applyAmtFromExpr(String exprStr,String exprStrInput, String applyOperatorStr, double applyAmt)throws ITMException
	{
		BaseLogger.log("2",null,null,"***************************  NEW WORK BY ORLEN    ******************************** ");
		BaseLogger.log("2",null,null,"exprStr ["+exprStr+"]");
		BaseLogger.log("2",null,null,"exprStrInput ["+exprStrInput+"]");
		BaseLogger.log("2",null,null,"applyOperatorStr ["+applyOperatorStr+"]");
		BaseLogger.log("2",null,null,"applyAmt ["+applyAmt+"]");

		double retVal = 0;
		// A new parser per call, so variables from an earlier tax line never leak into this one.
		taxJEP = new JEP();
		E12GenericUtility genericUtility = new E12GenericUtility();		
		try
		{
			taxJEP.addStandardFunctions();
			taxJEP.addStandardConstants();

			if(exprStrInput != null && exprStrInput.length() > 0 )
			{
				ArrayList exprStrInputList = getTokenList(exprStrInput,",");	
				
				BaseLogger.log("3",null,null,"ExprStrInputList :"+exprStrInputList);

				String firstToken = null;
				
				for(int ctr=0;ctr < exprStrInputList.size() ;ctr++ )
				{				
					String currVarName = null;
					String currVarValue = null;
					String varType = null;
					String tempExprInpStr = (String)exprStrInputList.get(ctr);			
					BaseLogger.log("3",null,null,"Current Expr :["+tempExprInpStr+"]");			
					
					ArrayList varDescTokenList = getTokenList(tempExprInpStr,".");		
					BaseLogger.log("3",null,null,"Var Desc Token List :"+varDescTokenList );
										
					if( varDescTokenList != null )
					{						
						if( varDescTokenList.size() > 0 )
						{
							// The variable name is always the last dotted token, whichever form
							// the descriptor takes.
							currVarName = (String)varDescTokenList.get(varDescTokenList.size()-1);		
						
							// [taxcode] or [taxcode_perc] refers to another tax line
							if(((String)varDescTokenList.get(0)).indexOf("[") != -1)
							{
								firstToken = (String)varDescTokenList.get(0);							
								// Drops the first and last characters, the brackets, leaving a tax
								// code or code_perc.
								firstToken = firstToken.substring(1,firstToken.length()-1);							
								BaseLogger.log("3",null,null,"ReCalculateTax.applyAmtFromExpr() firstToken :["+firstToken+"]");
																
								// "[A_perc].ap" binds ap to the tax_perc of the line whose
								// tax_code is A; "[A].am" binds am to that line's tax_amt; both
								// are typed D, which is parsed as a Double.
								if(firstToken.toLowerCase().endsWith("_perc"))
								{
									String currTaxCode = firstToken.substring(0, firstToken.indexOf("_perc")) ;
									currVarValue = getElementValueFromTaxesNode("tax_perc",currTaxCode);
									BaseLogger.log("3",null,null,"ReCalculateTax.applyAmtFromExpr() currVarValue in if :["+currVarValue+"]");
								}
								else
								{
									currVarValue = getElementValueFromTaxesNode("tax_amt",firstToken);
									BaseLogger.log("3",null,null,"ReCalculateTax.applyAmtFromExpr() currVarValue in else :["+currVarValue+"]");	
								
								}                        
								varType = "D";    
							}
							else
							{
								// Descriptor form is form.domID.type.name; "1.2.N.quantity" binds
								// quantity to the quantity of the Detail1 element whose domID is
								// 2, and "..N.quantity" uses the selected form and domID instead.
								firstToken = (String)varDescTokenList.get(0);
								firstToken = firstToken.length() == 0? selDataObjCtx : firstToken;
								
								// The detail is looked up in the whole owner document of the
								// current detail, so inputs can come from other details and forms.
								Document detailDom = this.dataNode.getOwnerDocument();
								String detailDomId = (String)varDescTokenList.get(1);
								detailDomId = detailDomId.length() == 0?selDataDomId:detailDomId;

								BaseLogger.log("3",null,null,"Form No. :["+firstToken+"] Dom Id :["+detailDomId+"]");
								Node curDetail = searchNode(detailDom,firstToken,detailDomId);

								currVarValue = getElementValueFromNode(currVarName,curDetail);
								varType = (String)varDescTokenList.get(2);
							}
							
							BaseLogger.log("3",null,null,"Var Name :["+currVarName+"]");
							BaseLogger.log("3",null,null,"Var Type :["+varType+"]");
							BaseLogger.log("3",null,null,"Var Value :["+currVarValue+"]");
														
							Object varValue = null;
							if(varType.equalsIgnoreCase("I"))
							{
								varValue = Integer.valueOf(currVarValue != null && currVarValue.length() != 0?currVarValue:"0");	
							}
							else if(varType.equalsIgnoreCase("N") || varType.equalsIgnoreCase("D"))
							{
								varValue = Double.valueOf(currVarValue != null && currVarValue.length() != 0?currVarValue:"0");
							}
							else
							{
								varValue = (currVarValue == null? "":currVarValue);
							}
							if(varValue != null)
							{
								BaseLogger.log("3",null,null,"********* Adding currVar ["+currVarName+"] with currVarValue ["+varValue.toString()+"] into taxJEP ");
								taxJEP.addVariableAsObject(currVarName,varValue);
							}						
						}
					}
				}
			}	

			taxJEP.parseExpression(exprStr);
			String errStr = taxJEP.getErrorInfo();
			BaseLogger.log("3",null,null,"********* After parseExpression errStr ["+errStr+"]");
			String expVal = "";
			if( errStr != null )
			{            
				expVal = errStr;                
				BaseLogger.log("3",null,null,"********* Error occured during Evaluation");
			}
			else
			{             
				if(taxJEP.getValueAsObject() != null)
				{
					expVal = (taxJEP.getValueAsObject()).toString();

					retVal = Double.parseDouble( (expVal != null && expVal.length() != 0?expVal:"0.0" ) );
					
					retVal = Double.parseDouble(genericUtility.formatDouble(retVal,3));
					applyAmt = Double.parseDouble(genericUtility.formatDouble(applyAmt,3));
					
					BaseLogger.log("3",null,null,"********* expVal ["+expVal+"]");            	
					BaseLogger.log("3",null,null,"********* retVal ["+retVal+"]");
					BaseLogger.log("3",null,null,"********* applyAmt ["+applyAmt+"]");
					BaseLogger.log("3",null,null,"********* applyOperatorStr ["+applyOperatorStr+"]");
					BaseLogger.log("3",null,null,"********* (applyOperatorStr.charAt(0)) ["+(applyOperatorStr != null && applyOperatorStr.length() > 0 ? String.valueOf(applyOperatorStr.charAt(0)) : "")+"]");
					if(applyOperatorStr != null && applyOperatorStr.length() > 0)
					{
						switch(applyOperatorStr.charAt(0))
						{
						case 'A':
							retVal = applyAmt + retVal;
							break;
						case 'S':
							retVal = applyAmt - retVal;
							break;
						case 'M':
							retVal = applyAmt * retVal;
							break;
						case 'D':
							retVal = applyAmt / retVal;
							break;
						}
					}
					BaseLogger.log("3",null,null,"********* After switch retVal ["+retVal+"]");
				}
				else
				{
					BaseLogger.log("3",null,null,"taxJEP.getValueAsObject() is null ");
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalulation : applyAmtFromFormula() \n");
			throw new ITMException(e);
		}
		return retVal;
	}
    
    
    /**
     * With a one-character delimiter the string is split at every occurrence, keeping empty tokens
     * and always adding the remainder: "1..N.qty" gives [1, "", N, qty] and "a" gives [a]. With
     * "[]", "{}" or "()" it returns the contents of each bracketed group, "[a][b]" giving [a, b],
     * taking the first character as the opening bracket. Null or empty input returns null; other
     * delimiters give an empty list.
     */
    private ArrayList getTokenList(String tokenString,String delimiter)throws Exception
    {
        BaseLogger.log("2",null,null,"Getting arraylist from the string :"+tokenString+": delimiter :"+delimiter+":");
        ArrayList returnList = null;
        if (tokenString != null && tokenString.length() > 0 && tokenString !="" )
        {
            returnList = new ArrayList();
                       
            if (delimiter.length() == 1)
            {
                while (tokenString.indexOf(delimiter) != -1)
                {
                    int endIndex = tokenString.indexOf(delimiter);
                    returnList.add(tokenString.substring(0,endIndex));
                    tokenString = tokenString.substring(endIndex+1,tokenString.length());
                }
				returnList.add(tokenString.substring(0,tokenString.length()));
            }
            else if(delimiter.length() == 2 && (delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()")) )
            {
                while(tokenString.indexOf(delimiter.substring(0,1)) != -1)
                {
                    int endIndex = tokenString.indexOf(delimiter.substring(1));
                    returnList.add(tokenString.substring(1,endIndex));
                    tokenString = tokenString.substring(endIndex+1,tokenString.length());
                }
            }
        }        
        return returnList;
    }
    
	/**
	 * Finds the tax line by tax_code through getParentNode, so the last matching line wins, and
	 * reads elementName from it. An unknown code leaves taxNode null, which fails in
	 * getElementValueFromNode and ends as an ITMException.
	 */
	private String getElementValueFromTaxesNode(String elementName,String taxCode)throws ITMException
	{
		String elementVal = "";
		try
		{
			Node taxNode = getParentNode(0,"tax_code",taxCode);
			elementVal = getElementValueFromNode(elementName,taxNode);
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNode :"+e);
			throw new ITMException(e);
		}
		return elementVal;
	}
	/**
	 * Returns the text of the first child whose name matches ignoring case and that has a child
	 * node, or "" when none does.
	 */
	private String getElementValueFromNode(String elementName,Node curNode)throws ITMException
    {
        BaseLogger.log("2",null,null,"********* getElementValueFromNode elementName ["+elementName+"]");
		String elementVal = "";
        try
        {
            NodeList curNodeList = curNode.getChildNodes();
            int curNodeListLength = curNodeList.getLength();
            for(int ctr=0;ctr < curNodeListLength;ctr++)
            {
                Node curChildNode = curNodeList.item(ctr);
                if( (curChildNode.getNodeName()).equalsIgnoreCase(elementName) && curChildNode.getFirstChild() != null)
                {					
                    elementVal = (curChildNode.getFirstChild()).getNodeValue();
										
                    BaseLogger.log("3",null,null,"********* getElementValueFromNode elementVal ["+elementVal+"]");
                    break;
                }
            }
        }
        catch(Exception e)
        {
            BaseLogger.log("0",null,null,"Exception : TaxCalculation : getElementValueFromNode :"+e);
            throw new ITMException(e);
        }
        return elementVal;
    }
    /**
     * Finds the element named "Detail" plus objContext anywhere in the document whose domID
     * attribute matches nodeID ignoring case; empty or null context and id both default to "1".
     * Every Detail element scanned must carry a domID attribute, otherwise the lookup fails with
     * an ITMException. Returns null when none matches.
     */
    private Node searchNode(Document dom,String objContext,String nodeID)throws ITMException
    {
        Node detailNode = null;
        try
        {
            objContext = objContext != null && objContext.length() != 0 ? objContext : "1";
            nodeID = nodeID != null && nodeID.length() != 0 ? nodeID : "1";
			BaseLogger.log("9",null,null,"serachNode : objContext :"+objContext+"nodeID :"+nodeID+": dom :"+dom);
            NodeList detailList = dom.getElementsByTagName("Detail"+objContext);
            int detListLength = detailList.getLength();
            for(int ctr = 0; ctr < detListLength; ctr ++)
            {
                Node curDetail = detailList.item(ctr);
                if( curDetail.getAttributes().getNamedItem("domID").getNodeValue().equalsIgnoreCase(nodeID) )
                {
                    detailNode = curDetail;
                    break;
                }
            }
        }
        catch(Exception e)
        {
            BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNode :"+e);
            throw new ITMException(e);
        }
        return detailNode;
    }	
    /**
     * Opens a connection to the user's transaction database, stores it in the shared conn field
     * and returns it.
     */
    private Connection getDBConnection(UserInfoBean userInfo) throws ITMException
    {
    	try
    	{
			String transDB = userInfo.getTransDB();        	    		
    		ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
    	}
    	catch(Exception e)
    	{
    		BaseLogger.log("0",userInfo,null,"Exception : ReCalculateTax : getDBConnection() : \n"+e);
    		throw new ITMException(e);
    	}
    	return  conn;
    }
    /**
     * Loads the TAXBASE row for the base into a new tempVarMap and returns its APPLY_ON. If
     * several rows match, the last one fills the map; if none match, the map is empty and null is
     * returned. A null base skips the query and leaves the previous map in place. A null
     * APPLY_PERC is read by getDouble as 0.
     */
    private String getApplyOn(String taxBaseStr,UserInfoBean userInfo) throws ITMException
	{
		String applyOnStr=null;
		BaseLogger.log("2",userInfo,null,"\n================================================");
		BaseLogger.log("2",userInfo,null,"apply_on  apply_perc apply_operator  apply_formula");
		BaseLogger.log("2",userInfo,null,"==================================================\n");
		try
		{
			if(taxBaseStr != null)
			{
				// exprStr & exprStrInput are fetched as well for the expression calculation
				String queryForApplyOn = "SELECT APPLY_ON, APPLY_PERC, APPLY_OPERATOR, APPLY_FORMULA, TAX_EXPR, TAX_EXPR_INP FROM TAXBASE WHERE TAX_BASE = ? ";
				BaseLogger.log("3",userInfo,null,"getApplyOn : query for apply on : "+queryForApplyOn); 
				conn=conn==null?getDBConnection(userInfo):conn;				
				PreparedStatement pstmtApplyOn = conn.prepareStatement(queryForApplyOn);
				stmt = pstmtApplyOn;
				pstmtApplyOn.setString(1, taxBaseStr);
				rs=pstmtApplyOn.executeQuery();
				tempVarMap=new HashMap();
				while(rs.next())
				{
					tempVarMap.put("applyOn", rs.getString(1));
					tempVarMap.put("applyPerc",new Double(rs.getDouble(2)));
					tempVarMap.put("applyOperator",rs.getString(3));
					tempVarMap.put("applyFormula",rs.getString(4));
					BaseLogger.log("3",userInfo,null,rs.getString(1)+" \t "+rs.getString(2)+" \t "+rs.getString(3)+" \t "+rs.getString(4));
					tempVarMap.put("exprStr",rs.getString(5));
					tempVarMap.put("exprStrInput",rs.getString(6));
				}
				applyOnStr=(String)tempVarMap.get("applyOn");
				rs.close();
				rs=null;
				stmt.close();
				stmt=null;
			}
		}
		catch (Exception e) 
		{
			BaseLogger.log("0",userInfo,null,"Exception : ReCalculateTax : getApplyOn() "+e);
			throw new ITMException(e);
		}
		finally{
			try{
				if (stmt != null)
				{
					stmt.close();
					stmt=null;
				}
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (Exception e){
				throw new ITMException(e);					
			}
		}
		return applyOnStr;
	}
	/**
	 * Computes the amount the tax applies to from the detail and the TAXBASE row: N uses quantity
	 * times rate less disc percent, G quantity times rate, E quantity times clgRate, T that less
	 * disc percent, Q quantity, R rate and A noOfArticle. Without a quantity, N and G fall back to
	 * the amount element and E and T to clgRate alone. A positive result is scaled by APPLY_PERC:
	 * quantity 10, rate 25, disc 4 and N with 100 give 250 minus 10 = 240. Zero or negative
	 * results are not scaled; unknown codes give 0.
	 */
	private double getApplyAmt(String taxBaseStr, double rate, float qty, double noOfArticle,double clgRate, double disc, String rateFldStr, String qtyFldStr, UserInfoBean userInfo)throws ITMException
	{
		double qtyFld = 0;
		double rateFld = 0;
		double applyAmt = 0;
		try
		{
			String applyOnStr=getApplyOn(taxBaseStr,userInfo);
			if(applyOnStr!= null)
			{
				applyOnStr= applyOnStr.trim();
				char applyOn=applyOnStr.charAt(0);
				BaseLogger.log("3",userInfo,null,"Before qtyFldStr :["+qtyFldStr+"] rateFldStr :["+rateFldStr+"]");
				
				boolean isQtyFieldExists = isNodeFound(qtyFldStr);
				boolean isRateFieldExists = isNodeFound(rateFldStr);
				boolean isDiscountFieldExists = isNodeFound("discount");
				
				String qtyFldValueStr  = null ;
				String rateFldValueStr = null ;
				
				// When the named rate field is absent, both values are read from the standard
				// quantity and rate elements instead of the named ones.
				if( isRateFieldExists == false )
				{
					qtyFldValueStr = getNodeValue("quantity");
					rateFldValueStr = getNodeValue("rate");
				}
				else
				{
					qtyFldValueStr = getNodeValue(qtyFldStr);
					rateFldValueStr = getNodeValue(rateFldStr);
				}
				// A present but blank quantity keeps isQtyFieldExists from isNodeFound with qtyFld
				// 0, so the products below come out 0 instead of falling back to amount.
				if(qtyFldValueStr != null && !"null".equalsIgnoreCase(qtyFldValueStr) && qtyFldValueStr.trim().length() > 0 )
				{
					isQtyFieldExists = true ;
					qtyFld = Double.parseDouble(qtyFldValueStr.trim());
				}
				if(rateFldValueStr != null && !"null".equalsIgnoreCase(rateFldValueStr) && rateFldValueStr.trim().length() > 0 )
				{
					isRateFieldExists = true;
					rateFld = Double.parseDouble(rateFldValueStr.trim());
				}
				BaseLogger.log("3",userInfo,null,"After qtyFldStr :["+qtyFldStr+"] rateFldStr :["+rateFldStr+"] qtyFld :["+qtyFld+"] rateFld :["+rateFld+"]");
				
				// Downgrades run in order: N becomes G and T becomes E without a discount element,
				// then E becomes G without a clearing rate element, so T with neither ends as G.
				if(applyOn == 'N' && !isDiscountFieldExists)
				{
					applyOn = 'G' ;
				}
				if(applyOn == 'T' && !isDiscountFieldExists)
				{
					applyOn = 'E' ;
				}
				if(applyOn == 'E' && !isNodeFound("rate__Clg"))
				{
					applyOn = 'G' ;
				}
				BaseLogger.log("3",userInfo,null,"Final applyOn :["+applyOn+"]");
				
				switch(applyOn)
				{
					case 'N' :
						if(!isQtyFieldExists)
						{
							String amtFldValueStr = getNodeValue("amount");
							
							if( amtFldValueStr != null )
							{
								applyAmt = Double.parseDouble(amtFldValueStr.trim()) ;
							}
						}
						else
						{
							applyAmt = qtyFld * rateFld ;
						}
						applyAmt -= (applyAmt * disc/100);
						break;

					case 'G' :
						if(!isQtyFieldExists)
						{
							String amtFldValueStr = getNodeValue("amount");
							
							if( amtFldValueStr != null )
							{
								applyAmt = Double.parseDouble(amtFldValueStr.trim()) ;
							}
							else if(isRateFieldExists)
							{
								BaseLogger.log("3",userInfo,null,":ReCalculateTax:["+isRateFieldExists+"]");
								applyAmt = rateFld ;
							}
						}
						else
						{
							applyAmt = qtyFld * rateFld ;
						}
						break;

					case 'E' :
						if(!isQtyFieldExists)
						{
							applyAmt = clgRate ;
						}
						else
						{
							applyAmt = qtyFld * clgRate ;
						}
						break;

					case 'T':
						if(!isQtyFieldExists)
						{
							applyAmt = clgRate ;
						}
						else
						{
							applyAmt = qtyFld * clgRate;
						}
						applyAmt -= (applyAmt * disc / 100) ;
						break;

					case 'Q':
						applyAmt = qtyFld;
						break;

					case 'R':
						applyAmt = rateFld;
						break;

					case 'A':
						applyAmt = noOfArticle;
						break;
				}
				if(applyAmt > 0)
	            {	
					Double applyPercDbl = (Double)tempVarMap.get("applyPerc");
					double applyPerc = applyPercDbl.doubleValue();
					applyAmt=applyAmt*(applyPerc ) /100;	
				} 
				BaseLogger.log("3",userInfo,null,"Final applyAmt :["+applyAmt+"]");
			}
			
		}
		catch (Exception e) 
		{
			BaseLogger.log("0",userInfo,null,"Exception : ReCalculateTax : getApplyAmt() "+e);
			throw new ITMException(e);
		}
		return applyAmt;
	}
	/**
	 * Recalculates every tax line collected by setTaxTranDom and returns an XML change string, or
	 * "" when there are no lines or the first line has no tax_base. Locals declared before the
	 * loop keep their values across lines, so a line lacking tax_base, tax_code, quantity,
	 * discount or similar inputs reuses the previous line's value. Each line updates its own
	 * elements in place, and the total is written to the detail once all lines are done.
	 */
	public String reCalculate(String qtyFldStr,String rateFldStr,UserInfoBean userInfo,String currCodeTranStr,String refSerStr, String taxCalcDate) throws ITMException
	{
		String taxChangeStr = "";
		try
		{
			this.userInfo = userInfo;
			this.refSerStr = refSerStr;
			E12GenericUtility genericUtility =  new E12GenericUtility();
			String taxBase=null;
			String taxCode=null;
			String currCodeTaxStr = null;
			double rate = 0;
			float qty = 0;
			double noOfArticle =0;
			double clgRate =0;
			double disc = 0;
			double applyAmt = 0;
			double taxAmt = 0;
			double taxAmtTcurr = 0;
			double exchRate = 0;
			String tempForTranDom = null;
			// The value is discarded, but the call requires the detail to carry an objContext
			// attribute; without it an ITMException is thrown.
			dataNode.getAttributes().getNamedItem("objContext").getNodeValue();
			int len = this.taxArrLst.size();
			BaseLogger.log("3",userInfo,null,"reCalculate : this.taxArrLst.size() :" + this.taxArrLst.size());
			for(int loopCounter = 0; loopCounter < len ;loopCounter++)
			{
            	domIdCtr = loopCounter;
				
				this.workingTaxNode=(Node)this.taxArrLst.get(loopCounter);
								
				if((getElementValueFromTaxNode("tax_base") != null) && (getElementValueFromTaxNode("tax_base").length() > 0))
				{
					taxBase = getElementValueFromTaxNode("tax_base");					
				}
            	BaseLogger.log("3",userInfo,null,"reCalculate : this.taxBase :["+taxBase+"]");
				
				currCodeTranStr = E12GenericUtility.checkNull(currCodeTranStr);
				
				if((getElementValueFromTaxNode("tax_code") != null) && (getElementValueFromTaxNode("tax_code").length() > 0))
				{
					taxCode = getElementValueFromTaxNode("tax_code");
					BaseLogger.log("3",userInfo,null,"reCalculate : this.taxCode :["+taxCode+"]");
					
	            	currCodeTaxStr = E12GenericUtility.checkNull(getTaxCurrCode(taxCode, userInfo));
	            	//Currency code of the Tax
	            	BaseLogger.log("3",userInfo,null,"reCalculate : currCodeTaxStr :["+currCodeTaxStr+"]");
	            	//Currency code of the Tran.
	            	BaseLogger.log("3",userInfo,null,"reCalculate : currCodeTranStr :["+currCodeTranStr+"]");
				}
				
				// A tax with no currency of its own is treated as being in the transaction
				// currency, so no conversion takes place.
				if(currCodeTaxStr == null || "".equals(currCodeTaxStr))
	            {
	            	//If currCodeTaxStr is null then we can treat it same as currCodeTranStr 
	            	currCodeTaxStr = currCodeTranStr;
	            }
				
				// rate starts as the line's tax_perc, is replaced below by the detail's rate
				// element when present, and in that form is passed to getApplyAmt; the tax rate
				// itself is read again from tax_perc further down.
				String rateFromUPdatedNode =  getElementValueFromUpdatedNode(loopCounter);

				if((rateFromUPdatedNode != null ) && (rateFromUPdatedNode.length() > 0))
				{
					rate = Double.parseDouble(rateFromUPdatedNode);
				}
				
				BaseLogger.log("3",userInfo,null,"Tovin : rate :"+rate+": loopCounter :"+ loopCounter + ":" );
			
				tempForTranDom = getNodeValue("rate");
				
				if((tempForTranDom !=null) && (!tempForTranDom.equals("")))
				{
					rate = Double.parseDouble(tempForTranDom);
					BaseLogger.log("3",userInfo,null,"first time rate  :" +rate);
				}
				
				tempForTranDom = null;
				
				// The exchange rate is fetched only when the currencies differ; otherwise exchRate
				// keeps its earlier value, which the conversion check further down ignores because
				// it also compares the currencies.
				if(!currCodeTranStr.equals(currCodeTaxStr))
	            {
	            	exchRate = getExchangeRate(currCodeTranStr,currCodeTaxStr,userInfo.getSiteCode(),taxCalcDate," ");        	
	        		BaseLogger.log("3",userInfo,null,"Exchange Rate from master:["+exchRate+"]");
	            }
				
				tempForTranDom = getNodeValue("quantity");
				
				if((tempForTranDom !=null) && (!tempForTranDom.equals("")))
				{
					qty  = Float.parseFloat(tempForTranDom);
				}
				
				tempForTranDom = null;
				
				tempForTranDom = getNodeValue("no_art");
				
				if((tempForTranDom !=null) && (!tempForTranDom.equals("")))
				{
					noOfArticle = Double.parseDouble(tempForTranDom);
				}
				
				tempForTranDom = null;
				if((getNodeValue("rate__clg") != null) && (getNodeValue("rate__clg").length() > 0))
				{
					tempForTranDom = getNodeValue("rate__clg");
				}
				
				if((tempForTranDom !=null) && (!tempForTranDom.equals("")))
				{
					clgRate =  Double.parseDouble(tempForTranDom);
				}
				
				tempForTranDom = null;
				
				tempForTranDom = getNodeValue("discount");
				
				if((tempForTranDom !=null) && (!tempForTranDom.equals("")))
				{
					disc =  Double.parseDouble(tempForTranDom);
				}
				
				// Later lines keep an earlier line's base, so this stops the loop only when no
				// line so far has supplied one.
				if(taxBase == null)
				{
					BaseLogger.log("3",userInfo,null," taxBase is null");
					break;
				}
				
				// getApplyAmt fills tempVarMap through getApplyOn; the formula and expression
				// reads below depend on this call happening first.
				applyAmt = getApplyAmt(taxBase, rate, qty, noOfArticle, clgRate, disc, rateFldStr,qtyFldStr, userInfo);
				BaseLogger.log("3",userInfo,null,"Apply Amount : "+applyAmt);
				
				int taxCnt=countTaxCodesFromTaxBase(taxBase,userInfo);
				BaseLogger.log("3",userInfo,null,"tax Count  : "+taxCnt); // returns the no. of taxcodes associated with taxBase
				BaseLogger.log("3",userInfo,null,"taxCodeSeqArrList : \t "+taxCodeSeqArrList);
				
				// Each line in the base sequence contributes its tax_amt as it stands in the DOM
				// at this moment: lines earlier in the loop already carry recalculated amounts,
				// later ones still their incoming values, so line order affects the result.
				for(int j=0;j<taxCnt;j++)
				{					
					BaseLogger.log("3",userInfo,null,"calcAppAmtForDiffTCodes() called ...... ");
					applyAmt = applyAmt+calcAppAmtForDiffTCodes(loopCounter,(String)taxCodeSeqArrList.get(j));// adds the tax amount of each tax code in the tax base sequence
				}
				BaseLogger.log("3",userInfo,null,"Apply Amount after function calling : "+applyAmt);
				String formulaStr=(String)tempVarMap.get("applyFormula");// formula for corresponding taxBase
				
				String funcArgExprStr = (String)tempVarMap.get("exprStr") ;
				String funcArgExprStrInput = (String)tempVarMap.get("exprStrInput") ;
								
				String funcArgApplyOpertorStr = (String)tempVarMap.get("applyOperator") ;
				
				double formulaAmt=0;
				BaseLogger.log("3",userInfo,null,"Condition formula formulaStr :"+formulaStr+":\n");

				// Runs only when TAX_EXPR is set, and its return value replaces applyAmt;
				// formulaStr is only logged.
				if(funcArgExprStr != null && funcArgExprStr.length() > 0  )
				{
					applyAmt = applyAmtFromExpr(funcArgExprStr,funcArgExprStrInput,funcArgApplyOpertorStr,applyAmt);
					
					BaseLogger.log("3",null,null,"After applyAmtFromExpr applyAmt ["+applyAmt+"]");
					
				}

				// The taxable amount is stored to 3 decimals before any rounding of the tax
				// itself.
				setTaxNodeValue("taxable_amt", genericUtility.formatDouble(applyAmt ,3));
				
				String round = getElementValueFromTaxNode("round");
				// Defaults to 1 so that, without round_to, rounding goes to whole units.
				double roundTo = 1;
				
				if((getElementValueFromTaxNode("round_to") != null) && (getElementValueFromTaxNode("round_to").length() > 0))
				{
					roundTo = Double.parseDouble(getElementValueFromTaxNode("round_to"));
				}
				
				String rateType = "";
				
				if((getElementValueFromTaxNode("rate_type") != null) && (getElementValueFromTaxNode("rate_type").length() > 0))
				{
					rateType = getElementValueFromTaxNode("rate_type");
				}
				
				// rate is taken from the updated node
				if(getElementValueFromUpdatedNode(loopCounter) != null && getElementValueFromUpdatedNode(loopCounter).length() > 0)
				{
					rate = Double.parseDouble(getElementValueFromUpdatedNode(loopCounter));
				}
				
				BaseLogger.log("3",userInfo,null,"rate :  "+rate);
				
				// Every tax line needs a non-empty rate_type; an empty one fails here and ends as
				// an ITMException.
				char rateTypeChar = rateType.charAt(0);

				// P treats rate as a percentage: applyAmt 240 at 12.5 gives 30. F uses the rate as
				// a fixed amount, S does the same but flips its sign for a negative quantity, and
				// any other type multiplies applyAmt by the rate.
				if(rateTypeChar == 'P')
				{
					taxAmt = (applyAmt * rate)/100;
					BaseLogger.log("3",userInfo,null,"taxable amt is : "+taxAmt);
				}
				else if(rateTypeChar == 'F')
				{
					taxAmt = rate;
				}else if(rateTypeChar =='S'){
					BaseLogger.log("3",userInfo,null,"ReCalculateTax.reCalculate() 1985 taxamt : ["+taxAmt+"]");
					BaseLogger.log("3",userInfo,null,"ReCalculateTax.reCalculate() 1985 rate : ["+rate+"]");
					BaseLogger.log("3",userInfo,null,"ReCalculateTax.reCalculate() 1985 qtyFldStr : ["+qtyFldStr+"]");
					taxAmt = rate;
					
					String qtyFldValueStr = null;
					double qtyVal = 0;
					boolean isQtyFieldExists = isNodeFound(qtyFldStr);
					if( isQtyFieldExists == false )
					{
						qtyFldValueStr = getNodeValue("quantity");
					}
					else
					{
						qtyFldValueStr = getNodeValue(qtyFldStr);
					}
					if(qtyFldValueStr != null && qtyFldValueStr.trim().length() > 0 )
					{
						qtyVal = Double.parseDouble(qtyFldValueStr.trim());
					}
					BaseLogger.log("3",userInfo,null,"ReCalculateTax.reCalculate() 1985 quantity : ["+qtyVal+"]");
					if( qtyVal < 0 )
					{
						taxAmt = taxAmt * -1 ;
					}
					BaseLogger.log("3",userInfo,null,"ReCalculateTax.reCalculate() 1985 taxamt for type S : ["+taxAmt+"]");
				}
				else
				{
					taxAmt = applyAmt * rate;
				}
				// Converts by dividing by the exchange rate: taxAmt 30 with exchRate 2 gives 15.
				// Without a positive rate or with equal currencies both amounts stay the same.
				if( exchRate > 0 && currCodeTaxStr != null && !"".equals(currCodeTaxStr) && !currCodeTaxStr.equals(currCodeTranStr) )
				{
					double exchRateTran = 1/exchRate;
					taxAmtTcurr = taxAmt*exchRateTran;
				}
				else
				{
					taxAmtTcurr = taxAmt;
				}
				// Both amounts are rounded with the line's own round and round_to, each call
				// running a MOD query and closing the shared connection.
				taxAmtTcurr = rndAmt(taxAmtTcurr, round, roundTo,userInfo);
				BaseLogger.log("3",userInfo,null,"recalculationtax:taxAmtTcurr:["+taxAmtTcurr+"]");
				
				
				taxAmt = rndAmt(taxAmt, round, roundTo,userInfo);	
				
				
				String effect = "";
				
				if((getElementValueFromTaxNode("effect") != null) && (getElementValueFromTaxNode("effect").length() > 0))
				{
					effect = getElementValueFromTaxNode("effect");
				}
				
				// A "-" effect makes positive rates and amounts negative; values already negative
				// are left alone.
				if(effect.trim().equals("-") && rate > 0)
				{
					BaseLogger.log("3",userInfo,null,"Condition 1");
					rate *= -1;
				}
				if(effect.trim().equals("-") && taxAmt > 0)
				{
					BaseLogger.log("3",userInfo,null,"Condition 2");
					taxAmt *= -1; 
					taxAmtTcurr *= -1;
				}

				// Lines with effect N are left out of the total; in the cross-currency case the
				// converted amount is added instead of taxAmt.
				if(effect!= null && !effect.trim().equalsIgnoreCase("N"))
				{
					BaseLogger.log("3",userInfo,null,"effect In :["+effect+"]");
					if(currCodeTaxStr!=null && !"".equals(currCodeTaxStr) && !currCodeTaxStr.equals(currCodeTranStr))
					{
						totalTax += taxAmtTcurr;
					}
					else
					{
						totalTax += taxAmt;
					}
					// Rounds the running total to the nearest 0.001 after each addition, again
					// through a MOD query.
					totalTax = rndAmt(totalTax, "R", 0.001,userInfo);
				}
				
				// Written with Double.toString, for example "12.5" or "-12.5", not through
				// formatDouble.
				setTaxNodeValue("tax_perc", (new Double(rate)).toString());
				
				// When currencies differ the converted amount goes to tax_amt and the unconverted
				// one to tax_amt__tcurr; otherwise the order is reversed, and both hold the same
				// rounded value.
				if(currCodeTaxStr!=null && !"".equals(currCodeTaxStr) && !currCodeTaxStr.equals(currCodeTranStr))
				{
					setTaxNodeValue("tax_amt", genericUtility.formatDouble(taxAmtTcurr,3));
					setTaxNodeValue("tax_amt__tcurr", genericUtility.formatDouble(taxAmt,3));
				}
				else
				{
					setTaxNodeValue("tax_amt", genericUtility.formatDouble(taxAmt,3));
					setTaxNodeValue("tax_amt__tcurr", genericUtility.formatDouble(taxAmtTcurr,3));
				}
				
				double recoPerc = 0 ;
				
				double recoAmt = 0 ;
				
				if(getElementValueFromTaxNode("reco_perc") != null )
				{
					String recoPercStr = getElementValueFromTaxNode("reco_perc");
					
					BaseLogger.log("3",userInfo,null,"ReCalculateTax.reCalculate() : recoPercStr :["+recoPercStr+"]");
					
					if(!"".equals(E12GenericUtility.checkNull(recoPercStr)))
					{
						Double recoPercDbl = Double.valueOf(recoPercStr) ;
						recoPerc = recoPercDbl.doubleValue();
						
						BaseLogger.log("3",userInfo,null,"ReCalculateTax.reCalculate() : recoPerc :["+recoPerc+"]");
					}
				}

				// Recovery is the given percentage of the converted or unconverted amount, rounded
				// with the line's rules; reco_amount is written only when the percentage is
				// positive.
				if(recoPerc > 0)
				{
					if(currCodeTaxStr!=null && !"".equals(currCodeTaxStr) && !currCodeTaxStr.equals(currCodeTranStr) )
					{
						recoAmt = taxAmtTcurr * recoPerc /100 ;
					}
					else
					{
						recoAmt = taxAmt * recoPerc /100 ;
					}
					recoAmt = rndAmt(recoAmt, round, roundTo,userInfo);
					setTaxNodeValue("reco_amount", Double.toString(recoAmt));
					BaseLogger.log("3",null,null,"ReCalculateTax.reCalculate() : Recovery Percentage : "+recoPerc);
					BaseLogger.log("3",null,null,"ReCalculateTax.reCalculate() : Recovery Amount : "+recoAmt);
				}
				
				// tax form for ServiceTax ST3 Form
				// Condition is that seqence of line of item == position of TaxLine, so that same taxform per lineitem in IntraStates case
				String taxForm = getTaxFormValDataNode(""+(domIdCtr+1));				
				BaseLogger.log("3",userInfo,null,"Setting taxForm as ["+taxForm+"] for DomID ["+(domIdCtr+1)+"] ");

				setTaxNodeValue("tax_form", taxForm);
				// The pre-increment makes the domID one-based: the second line is emitted as Tax
				// domID='2', carrying the fragments buffered by setTaxNodeValue.
				taxChangeStr = taxChangeStr + "<Tax domID='" + (++domIdCtr) + "' ><attribute pkNames=''"+" selected='N' "+"status='O' "+"updateFlag='A'"+"/>" + taxChangeStrBuff.toString() + "</Tax>";
				taxChangeStrBuff.delete(0,taxChangeStrBuff.length());
			}
			// Runs only when at least one line was emitted; the detail's tax_amt is updated only
			// if it already holds text, and the Taxes element is marked with status N.
			if(taxChangeStr.length() > 0)
			{
				String totTaxStr  = genericUtility.formatDouble(this.totalTax ,3);
				Node dataDomTaxAmtNode = searchNode(this.dataNode,"tax_amt");
				if((dataDomTaxAmtNode != null) && (dataDomTaxAmtNode.getFirstChild() != null))
				{
					dataDomTaxAmtNode.getFirstChild().setNodeValue(totTaxStr); //tax_amt
				}
	            Node dataDomTaxesNode = searchNode(this.dataNode,"Taxes");
				if((dataDomTaxesNode != null) && (dataDomTaxesNode.getAttributes().getNamedItem("status") != null))
				{
					dataDomTaxesNode.getAttributes().getNamedItem("status").setNodeValue("N");			
				}
				// Result shape: Root, then Detail plus the form number with the selected domID,
				// holding tax_amt with the 3-decimal total and a Taxes element wrapping the Tax
				// entries.
				taxChangeStr = "<Root><Detail" +selDataObjCtx+" domID='"+ selDataDomId+"'>" +"<tax_amt>"+totTaxStr+"</tax_amt>" +
								"<Taxes status='O'>" + taxChangeStr + "</Taxes></Detail" +selDataObjCtx+ "></Root>";
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception : taxCalc : reCalculate() \n"+e);
			throw new ITMException(e);
		}
		BaseLogger.log("2",userInfo,null,"ReCalculateTax : taxChangeStr :"+taxChangeStr);
		return taxChangeStr;
	}
	/**
	 * Looks up the tax's CURR_CODE on its own connection, separate from the shared conn, and
	 * closes everything in finally. Returns the first row's value, or null for an unknown code.
	 */
	private String getTaxCurrCode(String taxCode, UserInfoBean userInfo) throws ITMException
	{
		Connection connLocal = null;
		PreparedStatement pstmtLocal = null;
		ResultSet rsLocal = null;
		String currCode = null;
		try
		{
			connLocal = new ConnDriver().getConnectDB(userInfo.getTransDB());
			pstmtLocal = connLocal.prepareStatement("SELECT CURR_CODE FROM TAX WHERE TAX_CODE = ?");
			pstmtLocal.setString(1, taxCode);
			rsLocal = pstmtLocal.executeQuery();
			if(rsLocal.next())
			{
				currCode = rsLocal.getString(1);
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception : ReCalculateTax : getTaxCurrCode() : \n"+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rsLocal != null)
				{
					rsLocal.close();
				}
				if (pstmtLocal != null)
				{
					pstmtLocal.close();
				}
				if (connLocal != null)
				{
					connLocal.close();
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0",userInfo,null,"Exception in releasing resource :"+e);
			}
		}
		return currCode;
	}
	/**
	 * Returns the tax_form text of the child of the tax node whose domID matches ignoring case, or
	 * "" when that element is missing, empty or holds the text "null". The search stops at the
	 * first matching domID. An exception is printed and whatever value has been found so far is
	 * returned.
	 */
	private String getTaxFormValDataNode(String domID)
	{
		String taxForm = "";
		try
		{
			NodeList taxNodeList = this.updatedTaxNode.getChildNodes();
			int len = taxNodeList.getLength();
			for(int ctr = 0; ctr < len; ctr++)
			{
				Node currNode = taxNodeList.item(ctr);
				if(currNode != null && currNode.getAttributes() != null)
				{
					if( currNode.getAttributes().getNamedItem("domID") != null )
					{
						String currDomID = currNode.getAttributes().getNamedItem("domID").getNodeValue();
						
						BaseLogger.log("3",null,null,"currDomID ["+currDomID+"] domID ["+domID+"]");
						if(currDomID != null && currDomID.equalsIgnoreCase(domID) )
						{
							NodeList childNL = currNode.getChildNodes();
							int childNLLen = childNL.getLength();
							for(int locCtr = 0; locCtr < childNLLen;locCtr++)
							{
								Node childNode = childNL.item(locCtr);
						
								if(childNode != null )
								{
									String nodeName = childNode.getNodeName();
								
									if( nodeName != null && nodeName.equalsIgnoreCase("tax_form") )
									{
										// tax_form has no text child when the tax form is blank
										if(childNode.getFirstChild() != null)
										{
											taxForm = childNode.getFirstChild().getNodeValue() ;
										}
										else
										{
											// By the DOM specification getNodeValue on an element
											// is null, so an empty tax_form ends up as "" through
											// the branch below.
											taxForm = childNode.getNodeValue() ;
										}
										if( taxForm != null && !"null".equalsIgnoreCase(taxForm) )
										{
											break ;
										}
										else
										{
											taxForm = "";	
											break;
										}
									}
								}
							}
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        return taxForm ;
	}		
	/**
	 * Computes val1 modulo val2 in the database by placing the two doubles into the SQL text, for
	 * example "SELECT MOD(12.34, 0.5) FROM DUAL", or "SELECT 12.34%0.5" on MSSQL. Returns -1 when
	 * no row comes back and closes the shared connection in finally.
	 */
	private double getMod(double val1,double val2,UserInfoBean userInfo)throws Exception
	{
		Statement stmtLocal = null;
		ResultSet rsLocal = null;
		double modVal = -1;
		try
		{
			String qryStr = "SELECT MOD("+val1+", "+val2+") FROM DUAL";
			if("MSSQL".equalsIgnoreCase(CommonConstants.DB_NAME))
			{
				qryStr = "SELECT "+val1+"%"+val2+" ";	
			}
			conn=conn==null?getDBConnection(userInfo):conn;
			stmtLocal = conn.createStatement();
			BaseLogger.log("3",userInfo,null,"qryStr ["+qryStr+"]");
			rsLocal = stmtLocal.executeQuery(qryStr);
			while(rsLocal.next())
			{
				modVal = rsLocal.getDouble(1);
			}
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :TaxReCalculation: getMod :==>\n"+e);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (stmtLocal != null)
				{
					stmtLocal.close();
					stmtLocal=null;
				}
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);	
			}
		}
		return modVal;		
	}	
	
	/**
	 * Returns the rate between the transaction currency and the target currency on taxCalcDate, or
	 * today when the date is empty. Equal codes, compared trimmed and ignoring case, return 1. The
	 * lookup tries the series-specific column forward, then reversed and inverted, then plain
	 * EXCH_RATE in the same two ways: if only the reverse row exists with 4, the result is 0.25.
	 * If nothing matches, 0 is returned. The shared connection is closed in finally, even on the
	 * early return.
	 */
	private double getExchangeRate(String currCodeTranStr,String currCodeStr,String loginSiteStr,String taxCalcDate,String asType) throws ITMException      
	{
		BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() currCodeTranStr : ["+currCodeTranStr+"]"); 
		BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() currCodeStr : ["+currCodeStr+"]"); 
		BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() loginSiteStr : ["+loginSiteStr+"]"); 
		BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() taxCalcDate : ["+taxCalcDate+"]"); 
		BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() asType : ["+asType+"]"); 
		BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() refSerStr : ["+refSerStr+"]"); 

		String ls_fin_entity = "";
        String ls_curr_code__to = "";
        String var_value = "";
        String type = "";
        double lc_exch_rate =0.00;
        String sql ="";
        PreparedStatement stmtInner = null;                       
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        ResultSet rs=null;
        ResultSet rs1=null;
        Timestamp tranDate = null;
        E12GenericUtility genericUtility = new E12GenericUtility();
        
		try
		{
			conn=conn==null?getDBConnection(userInfo):conn;
			
			if (currCodeTranStr.trim().equalsIgnoreCase(currCodeStr.trim() )) 
            {
            	return 1 ;
            }
			
			if( taxCalcDate != null && taxCalcDate.length() > 0)
			{
				taxCalcDate = genericUtility.getValidDateString(taxCalcDate, genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
				tranDate = Timestamp.valueOf(taxCalcDate+" 00:00:00");
			}
			else
			{
				java.sql.Date todayDate = new java.sql.Date(System.currentTimeMillis());
				taxCalcDate = genericUtility.getValidDateString(todayDate.toString(), "yyyy-MM-dd", genericUtility.getDBDateFormat());
				tranDate = Timestamp.valueOf(taxCalcDate+" 00:00:00");
			}
			
			// An empty target currency is replaced by the currency of the finance entity of the
			// login site; a failure in that lookup is only logged and leaves the target empty.
			if (currCodeStr.equals("")) 
            {
	             try 
	             {
	                 sql = "SELECT FIN_ENTITY FROM SITE WHERE SITE_CODE = ?";
	                 PreparedStatement stmt = conn.prepareStatement(sql);
	                 stmt.setString(1, loginSiteStr.trim());
	                 rs = stmt.executeQuery();
	                 if (rs.next()) 
	                 {
	                	ls_fin_entity = rs.getString(1);
	        
	                    sql = "SELECT CURR_CODE FROM FINENT WHERE FIN_ENTITY = ?";
	                    stmtInner = conn.prepareStatement(sql);
	                    stmtInner.setString(1, ls_fin_entity.trim());
	                    rs = stmtInner.executeQuery();
	                    if (rs.next()) 
	                    {
	                    	ls_curr_code__to  = rs.getString(1);
	                    }
	                }
	                stmt.close();
	                stmt = null;
	                rs.close();
	                rs = null;
	             }
	             catch(Exception e)
	             {
	            	 BaseLogger.log("0",null,null,"Exception :: [][getDailyExchRateSellBuy] ::"+e);
	             }
            }
			else 
            {
            	ls_curr_code__to = currCodeStr ;
            }
			
			String colNameToGetExchRate = "EXCH_RATE";
			
			// buy rate for purchase side, sell rate for sales side transactions
			if(refSerStr != null && refSerStr.length() > 0)
			{
				if( refSerStr.trim().equalsIgnoreCase("VOUCH") || refSerStr.trim().equalsIgnoreCase("DRNPAY") 
					|| refSerStr.trim().equalsIgnoreCase("P-ORD") || refSerStr.trim().equalsIgnoreCase("P-RCP")
					|| refSerStr.trim().equalsIgnoreCase("P-RET") || refSerStr.trim().equalsIgnoreCase("P-CON")
					|| refSerStr.trim().equalsIgnoreCase("D-RCP") || refSerStr.trim().equalsIgnoreCase("P-ADV") 
					|| refSerStr.trim().equalsIgnoreCase("P-AMD") || refSerStr.trim().equalsIgnoreCase("P-RET")
					|| refSerStr.trim().equalsIgnoreCase("M-VOUC") )
				{
					colNameToGetExchRate = "EXCH_RATE__BUY";
				}
				else if( refSerStr.trim().equalsIgnoreCase("S-DSP") || refSerStr.trim().equalsIgnoreCase("S-INV") 
						|| refSerStr.trim().equalsIgnoreCase("S-ORD") || refSerStr.trim().equalsIgnoreCase("S-AMD")
						|| refSerStr.trim().equalsIgnoreCase("D-ORD") || refSerStr.trim().equalsIgnoreCase("D-ISS") 
						|| refSerStr.trim().equalsIgnoreCase("MDRCRC") || refSerStr.trim().equalsIgnoreCase("MDRCRD") 
						|| refSerStr.trim().equalsIgnoreCase("RCP") )
				{
					colNameToGetExchRate = "EXCH_RATE__SELL";
				}
				else
				{
					colNameToGetExchRate = "EXCH_RATE";
				}
			}
			
			BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() exchRateColName : ["+colNameToGetExchRate+"]"); 

            try
            {
            	sql = "SELECT "+colNameToGetExchRate+" "
                		+ "FROM DAILY_EXCH_RATE_SELL_BUY "
                		+ "WHERE CURR_CODE = ? "
		            	+ "AND CURR_CODE__TO = ? "
		            	+ "AND ? "
		            	+ "BETWEEN FROM_DATE AND TO_DATE";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, currCodeTranStr.trim());
				pstmt.setString(2, ls_curr_code__to.trim());
				pstmt.setTimestamp(3, tranDate);

				rs = pstmt.executeQuery();
				if (rs.next())
				{
					lc_exch_rate = rs.getDouble(1);
					
					BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() lc_exch_rate 3967 : ["+lc_exch_rate+"]"); 
				}
				// not found, try the reverse direction
				if(lc_exch_rate == 0 )
				{
					sql = "SELECT "+colNameToGetExchRate+" "
	                		+ "FROM DAILY_EXCH_RATE_SELL_BUY "
	                		+ "WHERE CURR_CODE = ? "
			            	+ "AND CURR_CODE__TO = ? "
			            	+ "AND ? "
			            	+ "BETWEEN FROM_DATE AND TO_DATE";
	                pstmt1 = conn.prepareStatement(sql);
	                pstmt1.setString(1, ls_curr_code__to.trim());
	                pstmt1.setString(2, currCodeTranStr.trim());
	                pstmt1.setTimestamp(3, tranDate);

	                rs1 = pstmt1.executeQuery();
	                if (rs1.next()) 
	                {
		                lc_exch_rate = rs1.getDouble(1);
		                
		                BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() lc_exch_rate 3979  : ["+lc_exch_rate+"]");
		                
		                if(lc_exch_rate != 0)
		                {
		                	lc_exch_rate = 1.0 / lc_exch_rate;
		                	BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() lc_exch_rate 3983 : ["+lc_exch_rate+"]");
		                }
	                }
	                rs1.close();
	                rs1 = null;
	                pstmt1.close();
	                pstmt1 = null;
				}
				
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
			}	
	        catch (SQLException e) 
	        {
	        	BaseLogger.log("0",null,null,"Exception :: [][getDailyExchRateSellBuy]" + sql + e);
	        	e.printStackTrace();
	        	throw new ITMException(e);
			} 
	        catch (Exception ex) 
	        {
				BaseLogger.log("0",null,null,"Exception []::" + ex.getMessage());
				ex.printStackTrace();
				throw new ITMException(ex);
			}
	        finally 
	        {
				try 
				{
					if (pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					if (rs != null)
					{
						rs.close();
						rs = null;
					}
					if (pstmt1 != null)
					{
						pstmt1.close();
						pstmt1 = null;
					}
					if (rs1 != null)
					{
						rs1.close();
						rs1 = null;
					}
					if (stmtInner != null)
					{
						stmtInner.close();
						stmtInner = null;
					}
				} 
	        	catch (Exception e) 
				{
					BaseLogger.log("0",null,null,"Exception []" + e.getMessage() + ":");
				}
			}
            // fall back to the plain EXCH_RATE column
            if (lc_exch_rate == 0) 
            {
               try 
               {
                   sql = "SELECT EXCH_RATE "
                		+ "FROM DAILY_EXCH_RATE_SELL_BUY "
                		+ "WHERE CURR_CODE = ? "
		            	+ "AND CURR_CODE__TO = ? "
		            	+ "AND ? "
		            	+ "BETWEEN FROM_DATE AND TO_DATE";
	                pstmt = conn.prepareStatement(sql);
	                pstmt.setString(1, currCodeTranStr.trim());
	                pstmt.setString(2, ls_curr_code__to.trim());
	                pstmt.setTimestamp(3, tranDate);
	                rs = pstmt.executeQuery();
	                if (rs.next()) 
	                {
		                lc_exch_rate = rs.getDouble(1);
		                BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() lc_exch_rate 4045 : ["+lc_exch_rate+"]");
	                }
	                if(lc_exch_rate == 0 )
	                {
	                    sql = "SELECT EXCH_RATE "
	                    		+ "FROM DAILY_EXCH_RATE_SELL_BUY "
	                    		+ "WHERE CURR_CODE = ? "
						    	+ "AND CURR_CODE__TO = ? "
						    	+ "AND ? "
						    	+ "BETWEEN FROM_DATE AND TO_DATE";
		                pstmt1 = conn.prepareStatement(sql);
		                pstmt1.setString(1, ls_curr_code__to.trim());
		                pstmt1.setString(2, currCodeTranStr.trim());
		                pstmt1.setTimestamp(3, tranDate);
	
		                rs1 = pstmt1.executeQuery();
		                if (rs1.next()) 
		                {
			                lc_exch_rate = rs1.getDouble(1);
			                BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() lc_exch_rate 4056 : ["+lc_exch_rate+"]");
			                
			                if(lc_exch_rate != 0)
			                {
			                	lc_exch_rate = 1.0 / lc_exch_rate;
			                	BaseLogger.log("2",userInfo,null,"Recalculate.getExchangeRate() lc_exch_rate 4060 : ["+lc_exch_rate+"]");
			                }
		                }
		                rs1.close();
		                rs1 = null;
		                pstmt1.close();
		                pstmt1 = null;
		            }
	                rs.close();
	                rs = null;
	                pstmt.close();
	                pstmt=null;
	            } 
	            catch (SQLException e) 
	            {
	        	BaseLogger.log("0",null,null,"Exception ::[][getDailyExchRateSellBuy]"+ sql + e);
	        	e.printStackTrace();
	        	throw new ITMException(e);
				} 
	            catch (Exception ex) 
	            {
					BaseLogger.log("0",null,null,"Exception []::" + ex.getMessage());
					ex.printStackTrace();
					throw new ITMException(ex);
				}
				finally 
				{
					try 
					{
						if (pstmt != null)
						{
							pstmt.close();
							pstmt = null;
						}
						if (rs != null)
						{
							rs.close();
							rs = null;
						}
						if (pstmt1 != null)
						{
							pstmt1.close();
							pstmt1 = null;
						}
						if (rs1 != null)
						{
							rs1.close();
							rs1 = null;
						}
					} 
					catch (Exception e) 
					{
						BaseLogger.log("0",null,null,"Exception []" + e.getMessage() + ":");
					}
				}
            }
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"ReCalculate:getExchangeRate:Exception []::" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}finally {
			try {
				
				if (conn != null) {
					conn.close();
					conn = null;
				}
				
			} catch (Exception e) {				
				throw new ITMException(e);
			}
		}
		
		return lc_exch_rate;
	}
}
