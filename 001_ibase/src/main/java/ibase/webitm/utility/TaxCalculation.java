package ibase.webitm.utility;

import bsh.Interpreter;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaxCalculation {

	double totalTax = 0.0;
	double netAmt = 0.0;
	Connection conn = null;
	Node dataNode = null;

	double totTax = 0.0;
	HashMap instVarMap = null;
	HashMap currTaxCodePercMap = null;	// user updated tax code and perc
	HashMap currTaxCodeFormMap = null;	// user updated tax form code
	String taxEnvStr = null;
	String taxClassStr = null;
	String taxChapStr = null;
	String objName = null;
	String refSerStr = null;
	String tranIdStr = null;
	String dataLineStr = null;
	String selDataObjCtx = "";
	String selDataDomId = "";
	String taxDateStr = null;
	String lotSl = null;
	String currCodeTranStr = null;
	String loginSiteStr = null;
	String tranDateColumnName = null;

	Document taxDom = null;
	Document detailDom = null;
	Document dataDom = null;
	Document updatedTaxDom = null;

	ArrayList taxCodeList = null;
	ArrayList taxCodeSeqArrList = null;
	ArrayList taxCodeForTaxAmtList = null;
	ArrayList taxAmtFromMethodType = null;

	ArrayList taxArrLst = null;
	Document lineNoTaxDom = null;
	Node workingTaxNode = null;
	Node cloneTaxNode = null;

	Date taxDate = null;

	int noOfTaxCodes = 0;

	double clgRate = 0.0;
	double rateFld = 0.0;
	double applyPerc = 0.0;
	double disc = 0.0;
	double qty = 0.0;
	double noOfArticle = 0.0;

	Interpreter interpreter = null;
	ArrayList globalVarsList = null;

	StringBuffer taxChangeStrBuff = new StringBuffer();

	String transRateCol = null;
	String transQtyCol = null;

	boolean isLocalConn = false;
	private UserInfoBean userInfo = null;

	public TaxCalculation(String objName, Connection conn, UserInfoBean userInfo) {
		try {
			this.userInfo = userInfo;
			this.conn = conn;
			this.objName = objName;

			// Every constructor registers the same two global variable names, objectName and
			// transactionSeries.
			globalVarsList = new ArrayList();
			globalVarsList.add("objectName");
			globalVarsList.add("transactionSeries");

			setTranDateColumnName(this.conn, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TaxCalculation(String objName, UserInfoBean userInfo) {
		try {
			this.userInfo = userInfo;
			this.objName = objName;

			globalVarsList = new ArrayList();
			globalVarsList.add("objectName");
			globalVarsList.add("transactionSeries");
			// This constructor never assigns conn, so the lookup gets a null connection here.
			setTranDateColumnName(conn, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TaxCalculation() {
		try {
			objName = null;

			globalVarsList = new ArrayList();
			globalVarsList.add("objectName");
			globalVarsList.add("transactionSeries");
			setTranDateColumnName(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The node is copied by serializing and re-parsing it, while the tax list is built from the
	 * node that was passed in.
	 */
	public void setTaxDom( Node detailNode ) throws Exception {
		try {
			String detailString = serializeDom(detailNode);
			BaseLogger.log("2", null, null, "Setting Taxdom : [" + detailString + "]");

			detailDom = parseString(detailString);

			// get only tax nodes as array list for further use
			setTaxArrLst( detailNode , "Tax");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : setTaxTranDom() : \n" + e);
			throw e;
		}
	}
	
	public void setUpdatedTaxDom( Node detailNode ) throws Exception {
		try {
			// collects the tax code, percentage and form of taxes changed by the user
			currTaxCodePercMap = new HashMap();//taxcode,percentage
			currTaxCodeFormMap = new HashMap();//taxcode,taxform
			String taxCode = "";
			String taxPerc = "";
			String taxForm = "";
			
			// With a null node both maps are still replaced with empty ones, which drops any
			// changes recorded earlier.
			if(detailNode != null){
				String detailString = serializeDom(detailNode);
				updatedTaxDom = parseString(detailString);
				
				if(updatedTaxDom != null){
					// Only the children of the document's first child are scanned, so Tax nodes
					// must be direct children of that element.
					NodeList childList = updatedTaxDom.getChildNodes().item(0).getChildNodes();
					
					int childListLength = childList.getLength();
					
					for (int j = 0; j < childListLength; j++){
						Node curChildNode = childList.item(j);
						
						if (curChildNode.getNodeName().equalsIgnoreCase("Tax")){
							boolean isUpdated = false;
							
							NodeList childNodeList = curChildNode.getChildNodes();
							
							// taxCode, taxPerc and taxForm are declared outside the Tax loop, so a
							// Tax node without one of these elements keeps the value read from an
							// earlier Tax node.
							for(int ctr = 0 ;  ctr < childNodeList.getLength(); ctr++ ){
								Node elementNode = childNodeList.item(ctr);
								
								if(elementNode.getNodeName().equalsIgnoreCase("tax_code")){
									if(elementNode.getFirstChild()!=null)
									taxCode = elementNode.getFirstChild().getNodeValue();
								}else if(elementNode.getNodeName().equalsIgnoreCase("tax_perc")){
									if(elementNode.getFirstChild()!=null)
									taxPerc = elementNode.getFirstChild().getNodeValue();
								}else if(elementNode.getNodeName().equalsIgnoreCase("tax_form")){
									if(elementNode.getFirstChild()!=null)
									taxForm = elementNode.getFirstChild().getNodeValue();
								}else if(elementNode.getNodeName().equalsIgnoreCase("chg_stat")){
									// a chg_stat of F marks a tax changed by the user
									if(elementNode.getFirstChild()!=null && "F".equals(elementNode.getFirstChild().getNodeValue())){
										isUpdated = true;
									}
									
								}
							}
							
							BaseLogger.log("3", null, null, "Is tax updated by user :[" + isUpdated + "]");
							if(isUpdated){
								// Tax codes are trimmed as keys, and a repeated code keeps the
								// percentage and form of the last updated Tax node.
								currTaxCodePercMap.put(taxCode.trim(), taxPerc);
								currTaxCodeFormMap.put(taxCode.trim(), taxForm);
							}
						}
					}					
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : setTaxTranDom() : \n" + e);
			throw e;
		}
		BaseLogger.log("2", null, null, "Already set TaxCode,Perc Map size:[" + currTaxCodePercMap.size() + "]");
	}

	public void setDataNode( Node dataNode ) throws ITMException {
		
		BaseLogger.log("2", null, null, "Setting DataNode with Node only . . . . . . . . . . . .");
		try {
			// Both the object context and the dom id default to "1" when only the node is given.
			setDataNode(dataNode, "1", "1");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : setDataNode() : \n" + e);
			throw new ITMException(e);
		}
	}

	// sets the data node together with the selected object context and dom id
	public void setDataNode( Node dataNode, String selDataObjCtx, String selDataDomId ) throws ITMException {
		
		BaseLogger.log("2", null, null, "Setting DataNode . . . . . . . . . . . .");
		try {
			BaseLogger.log("2", null, null, "Setting Current DataNode : [" + serializeDom(dataNode) + "]");
			this.dataNode = dataNode;
			this.selDataObjCtx = selDataObjCtx;
			this.selDataDomId = selDataDomId;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : setDataNode() : \n" + e);
			throw new ITMException(e);
		}
	}

	private void setTaxArrLst( Node searchFrom, String tagName ) throws ITMException {
		
		BaseLogger.log("2", null, null, "Setting TaxArrLst . . . . . . . . . . . . . .");
		try {
			NodeList childList;
			childList = searchFrom.getChildNodes();
			taxArrLst = new ArrayList();
			Node curChildNode;
			int childListLength = childList.getLength();
						
			for (int iCtr = 0; iCtr < childListLength; iCtr++) {
				curChildNode = childList.item(iCtr);
				// keep only the direct children with the given tag name
				if( curChildNode.getNodeName().equalsIgnoreCase(tagName) ) { 
					taxArrLst.add(curChildNode);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation: setTaxArrLst :==>\n" + e); 	
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "Setting TaxArrLst  completed....");
	}
	
	public String taxCalc( String refSer, String tranId, String taxDate, String defRateFld, String defQtyFld,
			String currCodeTranStr, String loginSite, String formNo, String exchRateTranStr ) throws ITMException {
		
		String transRateCol = "";
		String transQtyCol = "";
		String retString = "";
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		boolean funcLocalConn = false;

		try {

			String tranSettingQry = "SELECT RATE_COL,QTY_COL FROM TRANSETUP WHERE TRAN_WINDOW=?";

			// A connection is opened here only when none was supplied; funcLocalConn records that
			// this call owns it, so the finally block closes it and resets conn to null, leaving
			// the next call to open its own again.
			if (conn == null) {
				conn = getDBConnection(null);
				funcLocalConn = true; // local connection is taken. THIS MUST
				// BE CLOSED AT END OF THIS FUNCTION
			}
			stmtLocal = conn.prepareStatement(tranSettingQry);
			// The window name is the object name with a "w_" prefix, e.g. an objName of "porder"
			// looks up TRAN_WINDOW "w_porder".
			stmtLocal.setString(1, "w_" + objName);
			rsLocal = stmtLocal.executeQuery();
			
			// If several TRANSETUP rows match the window, the last row's columns win; if none
			// match, both columns stay as empty strings rather than null.
			while ( rsLocal.next() ) {
				
				transRateCol = rsLocal.getString(1);
				// A blank or whitespace-only RATE_COL is turned into null, so the overload
				// receives either a usable column name or null, never an empty string.
				transRateCol = transRateCol != null && transRateCol.trim().length() == 0 ? null : transRateCol;
				transQtyCol = rsLocal.getString(2);
				transQtyCol = transQtyCol != null && transQtyCol.trim().length() == 0 ? null : transQtyCol;
			}
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
			
			// The work is delegated to the full overload, with an empty object context and dom id
			// and a null argument in the eleventh position.
			retString = taxCalc(refSer, tranId, taxDate, defRateFld, defQtyFld, transRateCol, transQtyCol, currCodeTranStr, loginSite,
					formNo, null, "", "", exchRateTranStr);
		
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation: taxCalc :==>\n" + e);
		
			throw new ITMException(e);
		} finally {

			try {
				if (stmtLocal != null) {
					stmtLocal.close();
					stmtLocal = null;
				}
				// The closing happens only when this method opened the connection; a connection
				// passed into the constructor is left open for its owner.
				if (funcLocalConn && conn != null) { // means local conn is created and now has to be closed
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retString;
	}

}
