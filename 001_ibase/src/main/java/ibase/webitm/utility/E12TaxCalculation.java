/*
 * Holds one parsed detail document and rebuilds the tax rows of a single detail record inside it.
 * setDetailDom must run first, since every other method reads detailDom. calculateTax swaps the
 * record's Taxes child for a blank one built from the Taxtran metadata and passes the record and
 * that node to TaxCalculation. It then wraps the changed columns, the record's Taxes and the
 * calculator's own output in one Root reply. reCalculateTax instead hands the record and its
 * existing Taxes node to ReCalculateTax. Both methods take the reference series and date column
 * from the object detail map, and the currency and date from record 1 of form 1, and both share
 * the currRecordNode and taxNode fields.
 */
package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.naming.InitialContext;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class E12TaxCalculation
{
	/**
	 * Stays null, or keeps the earlier document, when parsing in setDetailDom fails; the lookups
	 * in every other method then fail on it.
	 */
	private Document detailDom;
	private Node taxNode;
	private Node currRecordNode;
	private E12GenericUtility utility = new E12GenericUtility();
	
	/**
	 * A parse failure is only printed and does not reach the caller, so the caller cannot tell
	 * that the document was not replaced.
	 */
	public void setDetailDom(String detailString,String xtraParams)
	{
		try
		{
			BaseLogger.log("3",null,null,detailString+"]");
			detailDom = utility.parseString(detailString);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the record by form number xtraParams and domID currDomID and passes it with its
	 * current Taxes node, unchanged, to ReCalculateTax. The reference series, date and currency
	 * are fed in beside the quantity and rate field names, and its result is returned as is. Any
	 * failure is wrapped in ITMException.
	 */
	public String reCalculateTax(String quantityFldStr, String rateFldStr,
			String xtraParams, String currDomID, 
			UserInfoBean userInfo, String objName) throws ITMException
	{
		String data = "";
		try
		{
		ReCalculateTax reCalcTax = new ReCalculateTax();
		
		// The record and its tax node are looked up again on every call to this object.
		currRecordNode = searchNode(detailDom, xtraParams, currDomID);
		// Null when the record has no Taxes child; ReCalculateTax receives that null.
		taxNode = getCurrTaxNode(xtraParams, currDomID);
		reCalcTax.setTaxTranDom(currRecordNode, taxNode,xtraParams,currDomID);
		DBAccessEJB dbAccess = new DBAccessEJB();
		HashMap objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
		String refSer = "";
		String tranDateCol = "";
		
		if(objDetailMap!=null)
		{
			// A missing REF_SER turns refSer into null, not the initial empty string. A missing
			// TRAN_DATE_COL becomes "", which matches no child element, so taxDate ends up null.
			refSer = objDetailMap.get("REF_SER")!=null?(String)objDetailMap.get("REF_SER"):null;
			tranDateCol = objDetailMap.get("TRAN_DATE_COL")!=null?(String)objDetailMap.get("TRAN_DATE_COL"):"";
		}
		// Header values always come from form 1, domID 1, whatever currDomID is. If that record is
		// absent, searchNode returns null and getValueOfField throws, which surfaces as
		// ITMException.
		Node currNode = searchNode(detailDom,"1","1");
		String taxDate = getValueOfField(currNode, tranDateCol);
			data = reCalcTax.reCalculate(quantityFldStr, rateFldStr, userInfo,getValueOfField(searchNode(detailDom,"1","1"),"curr_code"),refSer, taxDate);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		return data;
	}

	/**
	 * Answers with a Root document holding, in order, the changed columns per record, the current
	 * record's Taxes and the children of the tax calculator's reply. When the calculator reports
	 * Errors, its string is returned alone.
	 */
	public String calculateTax(String objName, String xtraParams,
			String currDomID, UserInfoBean userInfo) throws ITMException
	{
		StringBuffer data = new StringBuffer();
		data = new StringBuffer("<Root>");
		
		try
		{
			
			String refSer = "";
			String rateCol = "";
			String qtyCol = "";
			String tranDateCol = "";
			
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			
			DBAccessEJB dbAccess = new DBAccessEJB();
			
			HashMap objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
			
			if(objDetailMap!=null)
			{
				refSer = objDetailMap.get("REF_SER")!=null?(String)objDetailMap.get("REF_SER"):null;
				rateCol = objDetailMap.get("RATE_COL")!=null?(String)objDetailMap.get("RATE_COL"):null;
				qtyCol = objDetailMap.get("QTY_COL")!=null?(String)objDetailMap.get("QTY_COL"):null;
				tranDateCol = objDetailMap.get("TRAN_DATE_COL")!=null?(String)objDetailMap.get("TRAN_DATE_COL"):"";
			}
			Node currNode = searchNode(detailDom,"1","1");
			String taxDate = getValueOfField(currNode, tranDateCol);
			
			BaseLogger.log("3",userInfo,null,"taxDate :["+taxDate+"]refSer["+refSer+"]rateCol["+rateCol+"]qtyCol["+qtyCol+"]tranDateCol["+tranDateCol+"]");
			
			NodeList detailNodeList = detailDom.getElementsByTagName("Detail"+xtraParams);
			if(detailNodeList!=null)
			{
				BaseLogger.log("3",userInfo,null,"[E12TaxCalculation]CALCULATING TAX.................. for objContext["+xtraParams+"]currDomID["+currDomID+"]");
				// Also sets currRecordNode to the chosen record, so the calculation below starts
				// from an empty Taxes node rather than the old tax rows.
				appendOrReplaceTaxesNode(xtraParams, currDomID);
				// currRecordNode is set in appendOrReplaceTaxesNode on every call; a record
				// without a dbID attribute throws here.
				String headerPKFieldValues = currRecordNode.getAttributes().getNamedItem("dbID").getNodeValue();
				BaseLogger.log("3",userInfo,null,"headerPKFieldValues["+headerPKFieldValues+"]");
				
				TaxCalculation taxCal = new TaxCalculation(objName,userInfo);
				// Both setters get the same freshly inserted Taxes node, because getCurrTaxNode
				// reads it from currRecordNode each time.
				taxCal.setUpdatedTaxDom(getCurrTaxNode());
				Node currTaxNode = getCurrTaxNode();
				taxCal.setTaxDom(currTaxNode);
				taxCal.setDataNode(currRecordNode,xtraParams,currDomID);
							
				// Currency and exchange rate come from record 1 of form 1, and site and
				// transaction database come from userInfo; the rate__stduom and quantity__stduom
				// names are passed beside the object's own rate and quantity columns.
				String taxChgStr = taxCal.taxCalc(refSer, headerPKFieldValues, taxDate, "rate__stduom", "quantity__stduom", rateCol, qtyCol, getValueOfField(searchNode(detailDom,"1","1"),"curr_code"), userInfo.getSiteCode(), xtraParams,userInfo.getTransDB(),"","",getValueOfField(currNode,"exch_rate"));
				
				// The error reply goes back without Root wrapping, and the blank Taxes node stays
				// in detailDom.
				if(taxChgStr!= null && taxChgStr.length() >0 && taxChgStr.indexOf("<Errors>") != -1)
				{
					return taxChgStr;
				}
				Hashtable<String, Node> changedDataMap = new Hashtable<String, Node>();
				if(taxChgStr!=null && taxChgStr.length()>0)
				{
					Document chgDataDom = utility.parseString(taxChgStr);
					if(chgDataDom.getElementsByTagName("Root").item(0)!=null)
					{
						Node rootNode = chgDataDom.getElementsByTagName("Root").item(0);
						NodeList chgDataNodeList = rootNode.getChildNodes();
						int noOfChgDataNodes = chgDataNodeList.getLength();
						for (int i = 0; i < noOfChgDataNodes; i++)
						{
							Node chgDataDetailNode = chgDataNodeList.item(i);
							String tagName = chgDataDetailNode.getNodeName();
							String formNo = null;
							String domIdStr = null;
							
							BaseLogger.log("3",userInfo,null,"tagName ["+tagName+"]");
							if(tagName.startsWith("Detail"))
							{
								// A bare "Detail" tag counts as form 1, so "Detail" and "Detail1"
								// map to the same form.
								formNo = tagName.length()>"Detail".length()?tagName.substring("Detail".length()):"1";
								if(chgDataDetailNode.getAttributes().getNamedItem("domID")!=null)
								{
									domIdStr = chgDataDetailNode.getAttributes().getNamedItem("domID").getNodeValue();
								}
								
								NodeList chgColNodeList = chgDataDetailNode.getChildNodes();
								int noOfChgColNodes = chgColNodeList.getLength();
								for (int j = 0; j < noOfChgColNodes; j++)
								{
									Node chgColNode = chgColNodeList.item(j);
									if(chgColNode!=null && chgColNode.getNodeType()==Node.ELEMENT_NODE)
									{
										// Key format formNo_domID_column, for example tag Detail2
										// with domID 3 and child tax_amt gives "2_3_tax_amt". A
										// later node with the same key overwrites the earlier one.
										// A missing domID yields "null" in the key, which
										// getChangedXMLString cannot parse.
										changedDataMap.put(formNo+"_"+domIdStr+"_"+chgColNode.getNodeName(), chgColNode);
									}
								}
							}
						}
					}
				}
				currTaxNode  = getCurrTaxNode();
				
				String changedXMLString = getChangedXMLString(changedDataMap, xtraParams, currDomID, true);
				// The inner Root tags are stripped so both fragments can sit inside the single
				// Root opened in data.
				changedXMLString = changedXMLString.replace("<Root>", "");
				changedXMLString = changedXMLString.replace("</Root>", "");
				data.append(changedXMLString);
				
				taxChgStr = taxChgStr.replace("<Root>", "");
				taxChgStr = taxChgStr.replace("</Root>", "");
				data.append(taxChgStr);
				
				BaseLogger.log("3",userInfo,null,"\n\n\n\n\n\n\n taxChgStr :["+taxChgStr+"]getChangedXMLString["+changedXMLString);
			}
			data.append("</Root>");
			dbAccess = null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception : E12TaxCalculation : calculateTax :"+e);
			throw new ITMException(e);
		}
		return data.toString();
	}
	
	
	/**
	 * Groups the serialized column nodes by form number and domID and writes one Detail element
	 * per record in form, then domID, order. Only form numbers 1 and 2 have slots; any other form
	 * number throws and is wrapped in ITMException.
	 */
	private String getChangedXMLString(Hashtable<String, Node> changedDataMap, String objContext, String detailDomId,boolean isTaxChanged) throws ITMException
	{
		BaseLogger.log("2",null,null,"Building Changed XML String for ChaNge Data Map size :["+changedDataMap.size()+"]");
	
		String retString = "";
		int noOfForms = 2;
		try
		{
			StringBuffer changedXMLStrBuff = new StringBuffer("<Root>\n");
	
			if (changedDataMap.size() > 0)
			{
				Set keySet = changedDataMap.keySet();
				Iterator iterator = keySet.iterator();
				String domID = null;
				int i = 1;
				ArrayList allList = new ArrayList(noOfForms);
				
				for (int ctr = 0; ctr < noOfForms; ctr++)
				{
					allList.add(null);
				}
				
				while (iterator.hasNext())
				{
					String id = (String) iterator.next();
	
					// key format: formNo_domID_tagName
					String currObjContext = id.substring(0,id.indexOf("_"));
					// Splits on the first two underscores only, so the column name keeps its own
					// underscores. For "2_3_tax_amt", form is "2", domID is "3" and tagName is
					// "tax_amt", so a domID must contain no underscore.
					int domIdLen = id.indexOf("_",id.indexOf("_")+1);
					String currDomID = id.substring(id.indexOf("_")+1, domIdLen);
					String tagName = id.substring(domIdLen+1);
	
					Node curDetChild = changedDataMap.get(id);
					BaseLogger.log("9",null,null,"tagName["+tagName+"]changedDataMap["+changedDataMap+"]curDetChild["+utility.serializeDom(curDetChild)+"]");
					ArrayList currFormList = (ArrayList) allList.get(Integer.parseInt(currObjContext)-1);
					if(currFormList==null)
					{
						currFormList = new ArrayList();
						allList.set(Integer.parseInt(currObjContext)-1, currFormList);
					}
					int currFormListSize = currFormList.size();
					// Pads the record list with nulls so that index domID-1 exists; for example,
					// an empty list and domID 3 gives three null entries.
					if(Integer.parseInt(currDomID) > currFormListSize)
					{
						for (int ctr = currFormListSize; ctr < Integer.parseInt(currDomID); ctr++)
						{
							currFormList.add(null);
						}
					}
					StringBuffer currRecordColBuffer = (StringBuffer) currFormList.get(Integer.parseInt(currDomID)-1);
					if(currRecordColBuffer==null)
					{
						currRecordColBuffer = new StringBuffer();
					}
					// Column order inside a record follows Hashtable iteration, not document
					// order.
					currFormList.set(Integer.parseInt(currDomID)-1, currRecordColBuffer.append(utility.serializeDom(curDetChild)));
				}
				
				for (int formCtr = 0; formCtr < noOfForms; formCtr++)
				{
					ArrayList currFormList = (ArrayList) allList.get(formCtr);
					if(currFormList!=null)
					{
						int noOfRecs = currFormList.size();
						for (int recCtr = 0; recCtr < noOfRecs; recCtr++)
						{
							// Records with no changed columns are left out entirely, so domIDs in
							// the output can have gaps.
							if(currFormList.get(recCtr)!=null)
							{
								changedXMLStrBuff.append("<Detail" + (formCtr+1) +"  domID='" + (recCtr + 1) + "'>");
								changedXMLStrBuff.append(currFormList.get(recCtr).toString());
								// The current record's Taxes are added once, inside that record's
								// Detail element, and clearing the flag stops the fallback below
								// from adding them again.
								if(isTaxChanged && (formCtr+1)==Integer.parseInt(objContext) && (recCtr + 1)==Integer.parseInt(detailDomId))
								{
									changedXMLStrBuff.append(getAllTaxesXMLString(objContext,detailDomId));
									isTaxChanged = false;
								}
								changedXMLStrBuff.append("</Detail" + (formCtr+1) + ">");
							}
						}
					}
				}
			}
			if(isTaxChanged)// taxes still go out when no changed children were found for the record
			{
				changedXMLStrBuff.append("<Detail" + (objContext) +"  domID='" + (detailDomId) + "'>");
				changedXMLStrBuff.append(getAllTaxesXMLString(objContext,detailDomId));
				changedXMLStrBuff.append("</Detail" + (objContext) + ">");
			}
			changedXMLStrBuff.append("</Root>\n");
	
			retString = changedXMLStrBuff.toString();
			return retString;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :MasterStatefulEJB : getChangedXMLString :"+ e);
			throw new ITMException(e);
		}
	}
	
	/**
	 * Serializes every Taxes child of each Detail<objContext> whose domID matches without regard
	 * to case, one per line. It returns an empty string when there are none, and a Detail without
	 * a domID attribute throws.
	 */
	private String getAllTaxesXMLString(String objContext ,String domID) throws ITMException 
	{
		
		BaseLogger.log("2",null,null,"[MasterStatefulEJB]Getting all taxes string for objContext :"+objContext+":");
		
		StringBuffer taxXmlBuff = new StringBuffer();
		String taxesXmlString = "";
		try
		{
			NodeList detailList = detailDom.getElementsByTagName("Detail"+objContext);
			for (int i = 0; i < detailList.getLength(); i++)
			{
				Node currDetail = detailList.item(i);
				if (currDetail.getAttributes().getNamedItem("domID").getNodeValue().equalsIgnoreCase(domID))
				{
					NodeList currDetailList = currDetail.getChildNodes();
					for (int j = 0; j < currDetailList.getLength(); j++)
					{
						Node currChild = currDetailList.item(j);
						if(currChild.getNodeName().equalsIgnoreCase("Taxes"))
						{
							taxXmlBuff.append(utility.serializeDom(currChild)).append("\n");
						}
					}
				}
			}
			taxesXmlString = taxXmlBuff.toString();
			
		} catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :MasterStatefulEJB :getAllTaxesString :==>"+e);
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"changed all taxesXmlString.length() :["+taxesXmlString.length()+"]");
		return taxesXmlString;
	}	
	
	/**
	 * Points currRecordNode at the record and replaces its first Taxes child with a blank one, or
	 * appends one when there is none. A missing record makes getChildNodes throw, which is wrapped
	 * in ITMException.
	 */
	private void appendOrReplaceTaxesNode(String objContext, String domID) throws ITMException 
	{
		boolean found = false;
		try
		{
			String blankTaxString = getBlankTaxDomForAdd(objContext);
			currRecordNode = searchNode(detailDom, objContext, domID);
			NodeList dataNodeChildList = currRecordNode.getChildNodes();
			int dataNodeChildListLen = dataNodeChildList.getLength();
			for(int i = 0; i < dataNodeChildListLen; i++)
			{
				if(dataNodeChildList.item(i)!=null && dataNodeChildList.item(i).getNodeName().equalsIgnoreCase("Taxes"))
				{
					// The blank node is parsed into a separate Document, so it must be imported
					// into the detail document before it can be inserted there.
					currRecordNode.replaceChild(currRecordNode.getOwnerDocument().importNode(utility.parseString(blankTaxString).getFirstChild(), true), dataNodeChildList.item(i));
					found = true;
					break;
				}
			}
			if(!found)
			{
				currRecordNode.appendChild(currRecordNode.getOwnerDocument().importNode(utility.parseString(blankTaxString).getFirstChild(), true));
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :TaxCalculation: removeTaxNodeInDetail :==>\n"+e);
			throw new ITMException(e);
		}
	}

	/**
	 * Builds "<Taxes status='N'>" around every Tax child of Header0 in the Taxtran metadata
	 * template, read from ./metadata/Taxtran.xml relative to the working directory.
	 */
	public String getBlankTaxDomForAdd(String objContext) throws Exception
	{
		XMLBuilder xmlBuilder;
		Document blankTaxDom;
		NodeList headerChildList;
		CDATASection cDataSection;
		String standardNameForXML;
		String defaultPathForMetadataXML;
		int len;
		StringBuffer blankTaxStringBuff = new StringBuffer("<Taxes status='N'>");

		try
		{
			xmlBuilder = new XMLBuilder();
			defaultPathForMetadataXML = "."+File.separator+"metadata"+File.separator;
			standardNameForXML = "Taxtran.xml";
			String blankTaxString = xmlBuilder.getDomForAdd("Taxtran","",defaultPathForMetadataXML+standardNameForXML);
			
			blankTaxDom = utility.parseString(blankTaxString);
			headerChildList = blankTaxDom.getElementsByTagName("Header0").item(0).getChildNodes();
			len = headerChildList.getLength();
			
			for(int i = 0; i < len; i++)
			{
				if(headerChildList.item(i).getNodeName().equalsIgnoreCase("Tax"))
				{
					cDataSection = null;
					// The form number is written as CDATA into the template's first form_no
					// element before the Tax node is serialized, so the blank row carries
					// objContext.
					cDataSection = blankTaxDom.createCDATASection(objContext);
					if(blankTaxDom.getElementsByTagName("form_no") != null && blankTaxDom.getElementsByTagName("form_no").item(0) != null)
					{
						blankTaxDom.getElementsByTagName("form_no").item(0).appendChild(cDataSection);
					}
					blankTaxStringBuff.append(utility.serializeDom(headerChildList.item(i)));
				}
			}
			blankTaxStringBuff.append("</Taxes>");
		}catch(ITMException itme){
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return blankTaxStringBuff.toString();
	}	
	

	/**
	 * Returns the value of the first child of the first element whose name matches without regard
	 * to case and which has content, whether that child is text or CDATA. It returns null when no
	 * such element exists or the element is empty, and a null node throws.
	 */
	private String getValueOfField(Node node, String currFieldName) throws Exception 
	{
		String currFieldValue = null;
		NodeList childNodeList = node.getChildNodes();
		int noOfChilds = childNodeList.getLength();
		for (int ctr = 0; ctr < noOfChilds; ctr++)
		{
			Node currChild = childNodeList.item(ctr);
			if (currChild.getNodeName().equalsIgnoreCase(currFieldName) && currChild.getFirstChild()!=null)
			{
				currFieldValue = currChild.getFirstChild().getNodeValue();
				break;
			}
		}
		
		return currFieldValue;
	}	
	
	/**
	 * Empty or null arguments default to "1", so ("", null) finds Detail1 with domID 1. It returns
	 * the first match on domID without regard to case, or null.
	 */
	public Node searchNode(Document dom, String objContext, String nodeID) throws ITMException
	{
		Node detailNode = null;
		NodeList detailList;
		try
		{
			objContext = (objContext == null || objContext.length() == 0)?"1":objContext;
			nodeID = (nodeID == null || nodeID.length() == 0)?"1":nodeID;
			detailList = dom.getElementsByTagName("Detail"+objContext);
			int detListLength = detailList.getLength();
			for(int ctr = 0; ctr < detListLength; ctr++)
			{
				Node curDetail = detailList.item(ctr);
				if(curDetail.getAttributes().getNamedItem("domID").getNodeValue().equalsIgnoreCase(nodeID)){
					detailNode = curDetail;
					break;
				}
			}
		}catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : E12TaxCalculation : searchNode :"+e);
			throw new ITMException(e);
		}
		return detailNode;
	}	

	/**
	 * Reads the currRecordNode field, so it only works after appendOrReplaceTaxesNode or
	 * reCalculateTax has set it. With several Taxes children, the loop keeps the last one.
	 */
	private Node getCurrTaxNode() throws Exception 
	{
		Node taxNode = null;
		try
		{
			NodeList currRecordChildList = currRecordNode.getChildNodes();
			int childListLength = currRecordChildList.getLength();
			for(int i = 0; i < childListLength; i++)
			{
				if(currRecordChildList.item(i).getNodeName().equalsIgnoreCase("Taxes"))
				{
					taxNode = currRecordChildList.item(i);
				}
			}
		}				
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception:E12TaxCalculation: getCurrTaxNode:"+e);
			throw new ITMException(e);
		}
		return taxNode;
	}
	
	/**
	 * Looks the record up afresh instead of using currRecordNode, and returns null when either the
	 * record or its Taxes child is missing.
	 */
	public Node getCurrTaxNode(String objContext, String domID) throws Exception 
	{
		Node taxNode = null;
		 
		try
		{
			BaseLogger.log("3",null,null,"E12TaxCalculation : getCurrTaxNode : objContext :"+objContext+": domID :"+domID+":");
			Node currNode = searchNode(this.detailDom,objContext, domID);
			
			if(currNode != null )
			{
				NodeList currRecordChildList = currNode.getChildNodes();
				int childListLength = currRecordChildList.getLength();
				for(int i = 0; i < childListLength; i++)
				{
					if(currRecordChildList.item(i).getNodeName().equalsIgnoreCase("Taxes"))
					{
						taxNode = currRecordChildList.item(i);
					}
				}
			}
			
		}				
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception:E12TaxCalculation: getCurrTaxNode(String objContext, String domID):"+e);
			throw new ITMException(e);
		}
		return taxNode;
	}
}
