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
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.utility.E12GenericUtility;
import bsh.InterpreterError;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.StringTokenizer;
import java.sql.SQLException;
import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import java.sql.Statement;

/**
 * Calculates the taxes of a transaction detail line and writes them into its
 * tax nodes and the data node.
 */
public class TaxCalculation {

	/**
	 * Running sum of the tax amounts whose effect is not N, in transaction currency; taxCalc adds
	 * to it per code, rounds it to a step of 0.001 and writes it to the line's tax_amt. No code in
	 * this class sets it back to zero, so a second taxCalc call on the same instance starts from
	 * the earlier total.
	 */
	double totalTax = 0.0;
	/**
	 * Receives totalTax at the end of taxCalc and is rounded there to a step of 0.01, e.g. 310.004
	 * becomes 310.00; like totalTax it is not reset between calls.
	 */
	double netAmt = 0.0;
	//variable to hold connection object
	//Connection
	Connection conn = null;
	//variable to hold the node
	//Node of Detail Data
	Node dataNode = null;

	double totTax = 0.0;
	//variable to store tax method and corresponding attributes
	//map of instance values
	HashMap instVarMap = null;
	//variable to store tax percentage for each tax code of current transaction detail
	HashMap currTaxCodePercMap = null;	// user updated tax code and perc
	/**
	 * Maps the trimmed tax code to the tax_form of each Tax node that setUpdatedTaxDom found with
	 * chg_stat F. taxCalc writes the looked-up value into the tax node's tax_form, so a code the
	 * user did not edit gets an empty tax_form at that step.
	 */
	HashMap currTaxCodeFormMap = null;	// user updated tax form code
	/**
	 * Tax environment from the line's tax_env element; when that element is missing or empty,
	 * taxCalc clears the line's taxes, sets tax_amt to 0 and returns before any table lookup.
	 */
	String taxEnvStr = null;
	/**
	 * Tax class of the line, or five spaces when the line has no tax_class value; five spaces is
	 * the blank class that the generic TAXSET queries in getTaxBase match.
	 */
	String taxClassStr = null;
	/**
	 * Tax chapter of the line, or ten spaces when the line has none, matching the blank chapter in
	 * the generic TAXSET queries.
	 */
	String taxChapStr = null;
	//	***** Instance variables
	//variable to hold obj_name
	String objName = null;
	/**
	 * Transaction series; it keys the TENVSEQ lookup, the DISPARM setting names built as TA_ plus
	 * the series, the tax node's tran_code and the choice of exchange rate column.
	 */
	String refSerStr = null;
	/**
	 * Transaction id written to each tax node's tran_id; taxCalc strips colons from the passed id
	 * and keeps the earlier value when the id passed is null.
	 */
	String tranIdStr = null;
	/**
	 * Line number of the detail, right-aligned in three characters: "7" becomes "  7" and "1234"
	 * keeps its last three characters, "234". taxCalc parses it back to an int for the
	 * previous-line lookup, so the line needs a numeric line_no once a rate is found.
	 */
	String dataLineStr = null;
	/**
	 * Form number of the current detail; Detail elements are found by the tag "Detail" plus this
	 * value, and the value is also wrapped into the XML that taxCalc returns.
	 */
	String selDataObjCtx = "";
	/**
	 * domID attribute of the current detail; it is used to find the detail among its Detail
	 * elements and, parsed as an int, as the upper bound in getPrevMaxDomId.
	 */
	String selDataDomId = "";
	/**
	 * Date string for the tax set lookups, in the application date format; it comes from the
	 * taxDate argument or from the line's date column named by tranDateColumnName.
	 */
	String taxDateStr = null;
	/**
	 * Lot value from lot_sl, used as the tax table when a TENVSEQ row has use marking Y; it keeps
	 * an earlier value when the current line has none.
	 */
	String lotSl = null;
	/**
	 * Transaction currency; it is written to each tax node and used as the tax currency for codes
	 * whose TAX row has no currency.
	 */
	String currCodeTranStr = null;
	/**
	 * Site code that getExchangeRate uses to find the site's financial entity when the tax
	 * currency is blank.
	 */
	String loginSiteStr = null;
	/**
	 * Name of the detail column holding the transaction date, read from TRANSETUP.TRAN_DATE_COL at
	 * construction; null when there is no row or the lookup failed.
	 */
	String tranDateColumnName = null;

	/**
	 * Serialized and reparsed copy of the node passed to setTaxDom; it is a separate Document, so
	 * edits to it do not reach the caller.
	 */
	Document taxDom = null;
	Document detailDom = null;
	Document dataDom = null;
	/**
	 * Copy of the node passed to setUpdatedTaxDom; setUpdatedTaxDom and getValueFromUpdTaxDom read
	 * the Tax children of its root element.
	 */
	Document updatedTaxDom = null;

	/**
	 * Flat list with six entries per TENVSEQ row in SEQ_NO order: tax code, tax table, tax table
	 * mark, use marking, account code and cost centre. The n-th code, counting from zero, starts
	 * at index 6n, so the second code's use marking sits at 9 and its cost centre at 11.
	 */
	ArrayList taxCodeList = null;
	/**
	 * Tax codes of the current tax base from TBASSEQ in SEQ_NO order; taxCalc creates a new list
	 * for each code before countTaxCodesFromTaxBase fills it.
	 */
	ArrayList taxCodeSeqArrList = null;
	/**
	 * Per-code triples appended in order: tax code, tax amount as Double, and the local taxPerc
	 * value as Double; recreated at each taxCalc call.
	 */
	ArrayList taxCodeForTaxAmtList = null;
	/**
	 * First-column values of the rows returned by the tax method SQL, as strings; rebuilt by each
	 * taxAmtFromMethodType call.
	 */
	ArrayList taxAmtFromMethodType = null;

	//taxArrLst contains all the Tax Nodes
	ArrayList taxArrLst = null;
	Document lineNoTaxDom = null;
	//working tax node
	Node workingTaxNode = null;
	/**
	 * Deep copy of the working tax node, taken before that node is filled and added to the end of
	 * taxArrLst. With one template node, code 0 fills index 0 and adds an unfilled copy at index
	 * 1, which code 1 then fills, and so on.
	 */
	Node cloneTaxNode = null;

	Date taxDate = null;

	/**
	 * Count of TENVSEQ rows read by getTaxCodes; it is only ever incremented and bounds the
	 * taxCalc loop.
	 */
	int noOfTaxCodes = 0;

	/**
	 * Value of rate__clg, used as the rate for apply-on letters T and E.
	 */
	double clgRate = 0.0;
	/**
	 * Value of the line's rate element; this and the numeric fields below keep their earlier value
	 * when the matching element is missing or blank.
	 */
	double rateFld = 0.0;
	double applyPerc = 0.0;
	/**
	 * Discount percentage from the line; e.g. 10 takes 10% off for apply-on and slab-base letter
	 * N.
	 */
	double disc = 0.0;
	double qty = 0.0;
	/**
	 * Number of articles from no_art, used as the apply amount for apply-on letter A.
	 */
	double noOfArticle = 0.0;

	/**
	 * BeanShell interpreter, created fresh in each applyAmtFromExpr call so the variables of one
	 * expression do not reach the next.
	 */
	Interpreter interpreter = null;
	/**
	 * Names that a tax method input may use instead of a field: objectName binds objName and
	 * transactionSeries binds the series.
	 */
	ArrayList globalVarsList = null;

	//TaxChangeStrBuff it will contain all the detail elements whose values were changed . . .
	StringBuffer taxChangeStrBuff = new StringBuffer();

	/**
	 * Rate column name; getApplyAmt uses it and transQtyCol instead of its arguments when both are
	 * non-null. taxCalc sets it from its argument, then setRateNQtyCol may replace it with the
	 * OBJ_FORMS value.
	 */
	String transRateCol = null;
	/**
	 * Quantity column name; it also decides whether the type-S rate branches read the quantity
	 * from this column or from quantity.
	 */
	String transQtyCol = null;

	boolean isLocalConn = false;
	private UserInfoBean userInfo = null;

	/**
	 * Keeps the caller's connection, so taxCalc neither opens nor closes one, and TRAN_DATE_COL is
	 * read through it. An Exception here is printed, not thrown.
	 */
	public TaxCalculation(String objName, Connection conn, UserInfoBean userInfo) {
		try {
			this.userInfo = userInfo;
			this.conn = conn;
			this.objName = objName;

			globalVarsList = new ArrayList();
			globalVarsList.add("objectName");
			globalVarsList.add("transactionSeries");

			setTranDateColumnName(this.conn, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no connection, setTranDateColumnName opens one from userInfo.getTransDB() for the
	 * TRANSETUP read and closes it, and each taxCalc call later opens and closes its own.
	 */
	public TaxCalculation(String objName, UserInfoBean userInfo) {
		try {
			this.userInfo = userInfo;
			this.objName = objName;

			globalVarsList = new ArrayList();
			globalVarsList.add("objectName");
			globalVarsList.add("transactionSeries");
			setTranDateColumnName(conn, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no user info, the connection call inside setTranDateColumnName fails and is printed
	 * there, leaving tranDateColumnName null; objName also stays null, so queries built from it
	 * use the window "w_null".
	 */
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
	 * Copies the detail into detailDom but takes the tax templates from the passed node itself, so
	 * the tax nodes that taxCalc fills and appends belong to the caller's document.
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
	
	/**
	 * Must run before taxCalc, since it creates both maps that taxCalc and getTaxPerc read. Only
	 * Tax children whose chg_stat is F are recorded, keyed by the trimmed tax_code; e.g. a Tax
	 * with tax_code " GST", tax_perc "18" and chg_stat F yields GST→18. A null node leaves both
	 * maps empty.
	 */
	public void setUpdatedTaxDom( Node detailNode ) throws Exception {
		try {
			// collects the tax code, percentage and form of taxes changed by the user
			currTaxCodePercMap = new HashMap();//taxcode,percentage
			currTaxCodeFormMap = new HashMap();//taxcode,taxform
			String taxCode = "";
			String taxPerc = "";
			String taxForm = "";
			
			if(detailNode != null){
				String detailString = serializeDom(detailNode);
				updatedTaxDom = parseString(detailString);
				
				if(updatedTaxDom != null){
					// The document's first child is the detail element; its direct children are
					// scanned and Tax is matched case-insensitively.
					NodeList childList = updatedTaxDom.getChildNodes().item(0).getChildNodes();
					
					int childListLength = childList.getLength();
					
					for (int j = 0; j < childListLength; j++){
						Node curChildNode = childList.item(j);
						
						if (curChildNode.getNodeName().equalsIgnoreCase("Tax")){
							boolean isUpdated = false;
							
							NodeList childNodeList = curChildNode.getChildNodes();
							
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
							// A code present in currTaxCodePercMap is later treated by getTaxPerc
							// as frozen, and its percentage overrides rates found in the tables.
							if(isUpdated){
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

	/**
	 * Same as the three-argument form with form "1" and domID "1".
	 */
	public void setDataNode( Node dataNode ) throws ITMException {
		
		BaseLogger.log("2", null, null, "Setting DataNode with Node only . . . . . . . . . . . .");
		try {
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
			// The reference is kept, not a copy, so setDataNodeValue, removeTaxNodeInDetail and
			// appendTaxNodeInDetail change the caller's document.
			this.dataNode = dataNode;
			this.selDataObjCtx = selDataObjCtx;
			this.selDataDomId = selDataDomId;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : setDataNode() : \n" + e);
			throw new ITMException(e);
		}
	}

	/**
	 * Rebuilds taxArrLst from the direct children of searchFrom whose name matches
	 * case-insensitively; deeper descendants are not searched.
	 */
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
	
	/**
	 * Reads RATE_COL and QTY_COL of TRANSETUP for the window "w_" plus objName, with the last row
	 * winning and blank values becoming null. It then runs the full overload with no transDB, an
	 * empty editor id and action mode, and these columns.
	 */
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

			// With no connection set, one is opened here and closed in finally; the inner overload
			// then sees a connection and does not open a second one.
			if (conn == null) {
				conn = getDBConnection(null);
				funcLocalConn = true; // local connection is taken. THIS MUST
				// BE CLOSED AT END OF THIS FUNCTION
			}
			stmtLocal = conn.prepareStatement(tranSettingQry);
			stmtLocal.setString(1, "w_" + objName);
			rsLocal = stmtLocal.executeQuery();
			
			while ( rsLocal.next() ) {
				
				transRateCol = rsLocal.getString(1);
				// Blank becomes null, e.g. "  " gives null; getApplyAmt takes the custom columns
				// only when both are non-null.
				transRateCol = transRateCol != null && transRateCol.trim().length() == 0 ? null : transRateCol;
				transQtyCol = rsLocal.getString(2);
				transQtyCol = transQtyCol != null && transQtyCol.trim().length() == 0 ? null : transQtyCol;
			}
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
			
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

	/**
	 * Loops over the TENVSEQ codes of the line's tax environment. For each code it gets the tax
	 * set and base from TAXSET, the apply and slab amounts, the rate from TAXRATE, a frozen
	 * percentage from user edits, ancestor rows or the previous line, the method SQL, the
	 * expression, rounding, accounts and currencies, and then appends the node. The loop stops
	 * early when a code's node has no tax set or the code has no TAX row. It returns the data-node
	 * changes wrapped in Root and Detail elements, or an error string when an exchange rate is
	 * zero.
	 */
	public String taxCalc(String refSer, String tranId, String taxDate, String rateFldStr, String qtyFldStr,
			String transRateCol, String transQtyCol, String currCodeTranStr, String loginSite, String formNo,
			String transDB, String editorId, String actionMode, String exchRateTranStr) throws ITMException {
		String retString = null;
		BaseLogger.log("2", null, null, "Inside taxCalc .............");

		StringBuffer taxDetails = new StringBuffer();

		double amountFromFormula = 0.0;
		double excRateTax, excRateTran;
		double taxTranCurrency, taxCurrency;
		double applyAmt = 0, slabAmt = 0, applyPerc = 0, taxPerc = 0, minAmt = 0;
		double taxAmt = 0, rndTo = 0, rate = 0;
		int line = 0;
		String sLineStr = null;
		String isNullStr = null;
		String tempTrCodeStr = null;
		String currCodeStr = null;
		String tmpTrCodeStr = null;
		String trCodeStr = null;
		String tempTrIdStr = null;
		String tempTrLineStr = null;
		String taxCodeStr = null;
		String tempForTranDom = null;
		String tmpTrIdValueStr = null;
		String tmpTrLineValueStr = null;
		long timeFrom = 0;
		long timeTo = 0;
		boolean isQtyFieldExists;
		int count = 0;
		int cntTaxCodes = 0;

		excRateTax = 0.0;
		excRateTran = 0.0;
		taxTranCurrency = 0.0;
		taxCurrency = 0.0;

		String taxCalcDate = null;

		String ancEnvSetting = null;
		String ancIdKeySetting = null;
		String ancIdLineSetting = null;
		String prevLineSetting = null;

		E12GenericUtility genericUtility = new E12GenericUtility();
		this.transRateCol = transRateCol;
		this.transQtyCol = transQtyCol;

		boolean funcLocalConn = false;
		java.util.Date startTime = new java.util.Date();
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();

		try {

			// A connection for the given transDB is opened when none is set; funcLocalConn makes
			// finally close it and reset conn to null.
			if (conn == null) {

				conn = getDBConnection(transDB);
				funcLocalConn = true;
			}

			// May replace the column names just stored with the OBJ_FORMS values for this window
			// and formNo.
			setRateNQtyCol(formNo);

			// instVarMap carries per-code values between helpers: getTaxBase, getApplyOn,
			// getTaxRate, setRoundInfo and others put entries and later steps read them. It is
			// cleared at the end of each code, so every entry belongs to the current code.
			this.instVarMap = new HashMap();
			this.taxCodeForTaxAmtList = new ArrayList();
			// Only the first code sees this default; after the map is cleared, later codes have no
			// chgStat until getTaxPerc or an ancestor lookup sets one.
			this.instVarMap.put("chgStat", "N");

			tempForTranDom = getNodeValue("tax_env");
			if (tempForTranDom != null && tempForTranDom.length() != 0) {
				taxEnvStr = tempForTranDom;
			} else {
				// No tax environment: clear the taxes of the line
				removeTaxNodeInDetail();
				setDataNodeValue("tax_amt", "0");
				// The returned changes hold <tax_amt>0</tax_amt> when the line has a tax_amt
				// element; without that element nothing is recorded.
				retString = "<Root><Detail" + selDataObjCtx + " domID='" + selDataDomId + "' >" + taxChangeStrBuff.toString()
						+ "</Detail" + selDataObjCtx + "></Root>";
				return retString;
			}

			tempForTranDom = null;
			tempForTranDom = getNodeValue("tax_class");
			if (tempForTranDom != null) {
				taxClassStr = tempForTranDom;
			} else {
				taxClassStr = "     ";
			}

			tempForTranDom = null;
			tempForTranDom = getNodeValue("tax_chap");
			if (tempForTranDom != null) {
				taxChapStr = tempForTranDom;
			} else {
				taxChapStr = "          ";
			}

			tempForTranDom = null;
			tempForTranDom = getNodeValue("line_no");
			if (tempForTranDom != null) {
				dataLineStr = tempForTranDom;
				dataLineStr = "   " + dataLineStr;
				if (dataLineStr.length() > 3) {
					dataLineStr = dataLineStr.substring(dataLineStr.length() - 3, dataLineStr.length());
				}
			}

			if (refSer != null) {
				refSerStr = refSer;
			}

			BaseLogger.log("2", null, null,
					new StringBuilder("TaxCalculation.taxCalc() taxDate:[" ).append(taxDate).append("]" ).toString());
			if (taxDate != null) {
				taxDateStr = taxDate;
				taxCalcDate = taxDate;
			}

			// When no date is passed, the value of the line's date column is used; getExchangeRate
			// treats a null date as today.
			if (taxCalcDate == null) {
				if (tranDateColumnName != null) {
					taxCalcDate = getNodeValue(tranDateColumnName);
					BaseLogger.log("2", null, null,
							new StringBuilder("TaxCalculation.taxCalc() taxCalcDate:[" ).append(taxCalcDate)
									.append("]" ).toString());
					taxDateStr = taxCalcDate;
				}
			}

			tempForTranDom = null;
			// rate__clg is parsed as a double; a non-numeric value throws and ends the call
			// through the catch below.
			tempForTranDom = getNodeValue("rate__clg");
			if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
				Double clgRateDbl = new Double(tempForTranDom);
				this.clgRate = clgRateDbl;
			}

			// Fills taxCodeList and noOfTaxCodes; when TENVSEQ has no rows for this series, the
			// six-space series is used instead (see getRefSer).
			getTaxCodes(taxEnvStr, refSerStr);

			int taxCodeCnt = 0;
			// Fails when setTaxDom has not been called, because taxArrLst is then still null.
			taxArrLst.size();
			// Replaces the line's Taxes element with an empty one before any code is appended;
			// taxArrLst still holds the templates set by setTaxDom, so they stay usable.
			removeTaxNodeInDetail();

			// Read once per call; "NULLFOUND" when DISPARM has no value for TA_PREVLINE_ plus the
			// series, which turns the previous-line fallback off.
			prevLineSetting = getEnvDescription("999999", "TA_PREVLINE_" + refSerStr);

			// One iteration per TENVSEQ row: taxCodeCnt steps by six through taxCodeList, and
			// cntTaxCodes steps by one through taxArrLst.
			while (cntTaxCodes < this.noOfTaxCodes) {
				BaseLogger.log("3", null, null, "Calculating taxCode counter :[" + cntTaxCodes + "]");
				rate = 0.0;
				applyAmt = 0;
				slabAmt = 0;
				taxAmt = 0;
				taxTranCurrency = 0.0;
				taxCurrency = 0.0;

				tempTrCodeStr = null;
				tmpTrCodeStr = "";
				trCodeStr = null;
				tempTrIdStr = null;
				tempTrLineStr = null;
				taxCodeStr = null;
				taxCodeSeqArrList = new ArrayList();

				// e.g. for the second code taxCodeCnt is 6, so the tax code is at index 6 and the
				// tax table at index 7.
				this.instVarMap.put("taxTable", (String) this.taxCodeList.get(taxCodeCnt + 1));
				this.instVarMap.put("taxCode", (String) this.taxCodeList.get(taxCodeCnt));
				count = count + 1;
				if (this.noOfTaxCodes >= count) {
					// Every setTaxNodeValue call writes to workingTaxNode; its clone becomes the
					// template for the next code.
					this.workingTaxNode = (Node) taxArrLst.get(cntTaxCodes);
					cloneTaxNode = workingTaxNode.cloneNode(true);
					taxArrLst.add(cloneTaxNode);
				}

				// Tax line numbers count from 1 and are padded to three characters, so the first
				// is "  1".
				line++;
				sLineStr = "   " + line;

				if (sLineStr.length() > 3) {
					sLineStr = sLineStr.substring(sLineStr.length() - 3, sLineStr.length());
				}
				BaseLogger.log("3", null, null, "(1). Calculated line no :[" + sLineStr + "]");
				taxCodeStr = (String) this.instVarMap.get("taxCode");

				BaseLogger.log("3", null, null, "*************Start of Iteration for current Tax Code :["
						+ taxCodeStr.trim() + "]***********");

				// Reads EDIT_OPTION and CURR_CODE from TAX, sets cc_editopt and puts currCode and
				// editOpt; a code missing from TAX fails there.
				setTaxCodeStatus(taxCodeStr);

				currCodeStr = (String) this.instVarMap.get("currCode");
				if (currCodeTranStr != null) {
					this.currCodeTranStr = currCodeTranStr;
				}
				if (loginSite != null) {
					loginSiteStr = loginSite;
				}
				// The value is null for codes the user did not edit, and setTaxNodeValue then
				// writes an empty tax_form.
				setTaxNodeValue("tax_form", (String) this.currTaxCodeFormMap.get((String) this.taxCodeList
						.get(taxCodeCnt)));

				// A tax with no currency of its own uses the transaction currency, and its node
				// records that currency.
				if (currCodeStr == null) {
					setTaxNodeValue("curr_code__tax", this.currCodeTranStr);
					currCodeStr = this.currCodeTranStr;
				}

				// Exchange rates are looked up in both directions: excRateTax from the transaction
				// to the tax currency, excRateTran back. A zero from either returns the error
				// string at once and ends the loop, while finally still closes a local connection.
				// The else branch sets both to 1.
				if (currCodeStr != this.currCodeTranStr) {
					BaseLogger.log("3", null, null, "In taxCalc exchRateTranStr[" + exchRateTranStr + "]");
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					excRateTax = getExchangeRate(this.currCodeTranStr, currCodeStr, loginSiteStr, taxCalcDate, " ");
					if (excRateTax == 0) {
						String errorStringRate = e12GenericUtility.getErrorString("exch_rate", "VTEXCHRTBL", userInfo
								.getLoginCode());
						return errorStringRate;
					}
					excRateTran = getExchangeRate(currCodeStr, this.currCodeTranStr, loginSiteStr, taxCalcDate, " ");
					if (excRateTran == 0) {
						String errorStringRate = e12GenericUtility.getErrorString("exch_rate_tran", "VTEXCHRTBL",
								userInfo.getLoginCode());
						return errorStringRate;
					}
					BaseLogger.log("3", null, null, "excRateTax[" + excRateTax + "]excRateTran[" + excRateTran
							+ "]");
				} else {
					excRateTax = 1;
					excRateTran = 1;
				}

				setTaxNodeValue("tran_code", refSerStr.trim());

				if (tranId != null && tranId != "null") {
					// replace removes every colon, so "SO001:" becomes "SO001" and "A:B:" becomes
					// "AB".
					if (tranId.endsWith(":")) {
						tranId = tranId.replace(":", "");
					}
					tranIdStr = tranId.trim();
				}

				setTaxNodeValue("tran_id", tranIdStr);
				setTaxNodeValue("line_no", dataLineStr);
				setTaxNodeValue("line_no__tax", sLineStr);

				if (taxCodeStr != null) {
					setTaxNodeValue("tax_code", taxCodeStr.trim());
				}

				setTaxNodeValue("tax_class", taxClassStr);
				setTaxNodeValue("tax_chap", taxChapStr);
				setTaxNodeValue("tax_env", taxEnvStr);
				// Index +3 is the use marking; with Y, the line's lot_sl replaces the tax table
				// for the TAXSET lookup.
				String useMarking = (String) this.taxCodeList.get(taxCodeCnt + 3);
				BaseLogger.log("3", null, null, "(2). Checking for Use Marking :[" + useMarking + "]");
				if ("Y".equals(useMarking)) {
					String lotSlValue = getNodeValue("lot_sl");
					if (lotSlValue != null) {
						this.lotSl = lotSlValue;
					}
					if (this.lotSl != null && this.lotSl.length() != 0) {
						this.instVarMap.put("taxTable", this.lotSl);
					}
				}

				BaseLogger.log("3", null, null, "(3). Tax table based on Use Marking [" + useMarking + "] :["+ this.instVarMap.get("taxTable") + "]");

				// getTaxBase throws when no TAXSET row matches, so a code without a tax set ends
				// the whole call with an exception.
				String taxBase = getTaxBase(taxCodeStr, taxClassStr, taxChapStr, taxDateStr);

				BaseLogger.log("3", null, null, "(4). Tax Base [" + taxBase + "]");
				if (taxBase == null) {
					taxCodeCnt = taxCodeCnt + 6;
					break;
				}

				tempForTranDom = null;
				// A missing or blank rate, quantity, no_art or discount keeps the value from the
				// earlier code or call; non-numeric text throws.
				tempForTranDom = getNodeValue("rate");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					Double rateDbl = new Double(tempForTranDom);
					this.rateFld = rateDbl;
				}

				tempForTranDom = null;
				tempForTranDom = getNodeValue("quantity");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					Double qtyDbl = new Double(tempForTranDom);
					this.qty = qtyDbl;
				}
				tempForTranDom = null;
				tempForTranDom = getNodeValue("no_art");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					this.noOfArticle = Double.parseDouble(tempForTranDom);
				}
				tempForTranDom = null;
				tempForTranDom = getNodeValue("discount");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					this.disc = Double.parseDouble(tempForTranDom);
				}

				BaseLogger.log("3", null, null, "(5). Getting tax perc.....");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				String tempTaxPerct = "";
				if (taxCodeStr != null && taxCodeStr.length() > 0) {
					// Returns the user-edited percentage for the code, or null. As a side effect
					// it sets the node's chg_stat to F or N and, for user-edited codes, puts
					// chgStat F and taxPerc into the map.
					tempTaxPerct = getTaxPerc(taxCodeStr);
				}
				BaseLogger.log("3", null, null, "(6). tax perc from current line :[" + tempTaxPerct + "]");

				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
				BaseLogger.log("3", null, null, "(7). Calculating apply amt..");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				// Apply amount from the TAXBASE apply-on letter, scaled by the TAXBASE apply
				// percentage.
				applyAmt = getApplyAmt(this.rateFld, this.qty, this.noOfArticle, this.clgRate, this.disc, qtyFldStr,
						rateFldStr, tempTaxPerct);

				BaseLogger.log("3", null, null, "(8). applyAmt :[" + applyAmt + "]");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				BaseLogger.log("3", null, null, "(9). Calculating SlabBaseAmt...");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				// Slab amount from the TAXSET slab base; it selects the TAXRATE row below.
				slabAmt = getSlabBaseAmt(this.disc, qtyFldStr, rateFldStr);

				BaseLogger.log("3", null, null, "(10). slabAmt :[" + slabAmt + "]");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				// getTaxRate returns null only when the working node has no tax_set value; it
				// throws when the set has no slab covering slabAmt.
				isNullStr = getTaxRate(slabAmt);
				if (isNullStr != null) {
					// Rate from the matched TAXRATE row, replaced by a user-edited percentage when
					// one exists.
					rate = ((Double) (this.instVarMap.get("rate"))).doubleValue();

					if (taxCodeStr != null && taxCodeStr.length() > 0) {
						String tempRate = getTaxPerc(taxCodeStr);
						if (tempRate != null && tempRate.trim().length() > 0) {
							rate = (new Double(tempRate)).doubleValue();
						}
					}

					// Read from DISPARM once per call: the comma list of ancestor series, or
					// NULLFOUND.
					if (ancEnvSetting == null) {
						ancEnvSetting = getEnvDescription("999999", "TA_" + refSerStr);
					}
					BaseLogger.log("3", null, null, "(14). Parameter value for reading from ancestor :["
							+ ancEnvSetting + "]");
					BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
					trCodeStr = ancEnvSetting;
					// Turns the list into quoted SQL values: "P-ORD,P-RCP" builds
					// "'P-ORD','P-RCP'," and the last comma is dropped, giving "'P-ORD','P-RCP'".
					// With edit option R, the node's cc_editopt becomes N.
					if (!trCodeStr.equals("NULLFOUND")) {
						String str[] = new String[2];
						while (true) {
							if (trCodeStr.length() > 0) {
								str = getToken(trCodeStr, ",");
								tempTrCodeStr = str[0];
								tmpTrCodeStr = tmpTrCodeStr + "'" + tempTrCodeStr + "',";
								trCodeStr = str[1];
							} else {
								if (tmpTrCodeStr.endsWith(",")) {
									trCodeStr = tmpTrCodeStr.substring(0, tmpTrCodeStr.length() - 1);
								}

								String edOptStr = (String) this.instVarMap.get("editOpt");
								char edOptChar = edOptStr.charAt(0);
								if (edOptChar == 'R') {
									setTaxNodeValue("cc_editopt", "N");
								}
								break;
							}
						}
					}

					// A frozen code (chgStat F) keeps its frozen percentage as rate, and the
					// ancestor lookups are skipped.
					if (((String) this.instVarMap.get("chgStat")) != null
							&& ((String) this.instVarMap.get("chgStat")).equals("F")) {
						BaseLogger.log("3", null, null, "(15). Considering tax perc from current line for frozen");
						Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");
						if (tempTaxPerc != null) {
							rate = (tempTaxPerc).doubleValue();

							if (taxCodeStr != null && taxCodeStr.length() > 0) {
								String tempRate = getTaxPerc(taxCodeStr);
								if (tempRate != null && tempRate.trim().length() > 0) {
									rate = (new Double(tempRate)).doubleValue();
								}
							}

						}
					} else {
						// For a code that is not frozen, the quoted list is rebuilt, the
						// ancestor's id and line are read from the line fields named by TA_IDKEY_
						// and TA_IDLINE_, and setTaxFromAncestor looks for a frozen TAXTRAN row of
						// the same code.
						BaseLogger.log("3", null, null, "(16). Considering tax perc from ancestor");
						BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
						trCodeStr = ancEnvSetting;
						tmpTrCodeStr = "";
						if (!trCodeStr.equals("NULLFOUND")) {
							String str[] = new String[2];
							int cn = 0;
							while (true) {
								cn = cn + 1;
								if (trCodeStr.length() > 0) {
									str = getToken(trCodeStr, ",");
									tempTrCodeStr = str[0];
									tmpTrCodeStr = tmpTrCodeStr + "'" + tempTrCodeStr + "',";
									trCodeStr = str[1];
								} else {
									if (tmpTrCodeStr.endsWith(",")) {
										trCodeStr = tmpTrCodeStr.substring(0, tmpTrCodeStr.length() - 1);
									}

									if (ancIdKeySetting == null) {
										ancIdKeySetting = getEnvDescription("999999", "TA_IDKEY_" + refSerStr);

									}
									tempTrIdStr = ancIdKeySetting;

									if (ancIdLineSetting == null) {
										ancIdLineSetting = getEnvDescription("999999", "TA_IDLINE_" + refSerStr);
									}
									tempTrLineStr = ancIdLineSetting;
									BaseLogger.log(
											"3",
											null,
											null,
											"(17). Settings for reading from ancestor TA_" + refSerStr + " :["
													+ ancEnvSetting + "] TA_IDKEY_" + refSerStr + " :["
													+ ancIdKeySetting + "] TA_IDLINE_" + refSerStr + " :["
													+ ancIdLineSetting + "]");
									BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc")
											+ "]");
									// Values are read only when the named field exists on the
									// line; otherwise these variables keep the values from an
									// earlier code.
									if (isNodeFound(tempTrIdStr)) {
										tmpTrIdValueStr = getNodeValue((tempTrIdStr.toLowerCase()));
									}
									if (isNodeFound(tempTrLineStr)) {
										tmpTrLineValueStr = getNodeValue((tempTrLineStr.toLowerCase()));
									}
									BaseLogger.log("3", null, null,
											"(18). Setting tax perc from Ancestor for key id :[" + tmpTrIdValueStr
													+ "] line no :[" + tmpTrLineValueStr + "]");
									BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc")
											+ "]");
									setTaxFromAncestor(trCodeStr, tmpTrIdValueStr, tmpTrLineValueStr, taxCodeStr);
									String chgStatStr = (String) this.instVarMap.get("chgStat");
									if (chgStatStr != null) {
										char chgStatChar = chgStatStr.charAt(0);
										if (chgStatChar == 'F') {
											Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");
											if (tempTaxPerc != null) {
												rate = (tempTaxPerc).doubleValue();
												if (taxCodeStr != null && taxCodeStr.length() > 0) {
													String tempRate = getTaxPerc(taxCodeStr);
													if (tempRate != null && tempRate.trim().length() > 0) {
														rate = (new Double(tempRate)).doubleValue();
													}

												}
											}
											BaseLogger.log("3", null, null, "BEFORE 13.5taxPerc :["
													+ this.instVarMap.get("taxPerc") + "]");
											// A frozen ancestor is followed by a lookup of the
											// current transaction's own TAXTRAN row for this line
											// and tax line; when that row has a tax form, a
											// user-edited percentage, if any, replaces taxPerc.
											String taxFormStr = getTaxForm(refSerStr, tranIdStr, dataLineStr,
													sLineStr, taxCodeStr);
											BaseLogger.log("3", null, null, "(13.5). taxPerc :["
													+ this.instVarMap.get("taxPerc") + "] trCodeStr :[" + trCodeStr
													+ "] taxFormStr :[" + taxFormStr + "]");
											if (taxFormStr != null && taxFormStr.length() > 0) {
												BaseLogger.log("3", null, null, "Setting inside TaxForm");
												String tempRate = getTaxPerc(taxCodeStr);
												if (tempRate != null && tempRate.trim().length() > 0) {
													this.instVarMap.put("taxPerc", new Double(tempRate));
												}
											}
										}
									}
									break;
								}
							}
						}
					}

					BaseLogger.log("3", null, null, "(11). Getting tax method type....");
					BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
					// Loads the TAX method and its TAXMETHOD row into the map; returns null when
					// the tax has no method.
					String taxMethodType = getTaxMethodType();
					BaseLogger.log("3", null, null, "(12). Calculating tax amount based on  taxMethodType :["
							+ taxMethodType + "]");

					// Method SQL runs only when no frozen percentage exists and the method type
					// starts with S. Each non-blank row recomputes taxAmt and apply_perc, so the
					// last one wins. The rate-type step below recomputes taxAmt from rate, so what
					// carries forward is rate, set to the last row's value.
					if (this.instVarMap.get("taxPerc") == null && taxMethodType != null && taxMethodType.charAt(0) == 'S') {
						taxAmtFromMethodType();

						String taxAmtStr = null;

						for (int j = 0; j < this.taxAmtFromMethodType.size(); j++) {

							if ((String) this.taxAmtFromMethodType.get(j) != null) {
								taxAmtStr = (String) this.taxAmtFromMethodType.get(j);
								if (taxAmtStr != null && taxAmtStr.trim().length() > 0) {
									taxAmt = Double.parseDouble(taxAmtStr.trim());
									rate = taxAmt;
									String type = (String) this.instVarMap.get("type");
									char typeChar = type.trim().charAt(0);
									// Rate type letters: P takes a percent of the apply amount,
									// e.g. 1000 at 18 gives 180; F is a fixed amount; S is a fixed
									// amount signed by the quantity; any other letter multiplies
									// the apply amount by the rate.
									if (typeChar == 'P') {
										taxAmt = (applyAmt * rate) / 100;
									} else if (typeChar == 'F') {
										taxAmt = rate;
									} else if (typeChar == 'S') {
										BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 994 taxamt : ["
												+ taxAmt + "]");
										BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 994 rate : ["
												+ rate + "]");
										BaseLogger.log("3", userInfo, null,
												"TaxCalculation.taxCalc() 994 this.transQtyCol : ["
														+ this.transQtyCol + "]");
										taxAmt = rate;
										String qtyFldValueStr = null;
										double qtyVal = 0.0;
										isQtyFieldExists = isNodeFound(this.transQtyCol);
										if (!isQtyFieldExists) {
											qtyFldValueStr = getNodeValue("quantity");
										} else {
											qtyFldValueStr = getNodeValue(this.transQtyCol);
										}
										if (qtyFldValueStr != null && qtyFldValueStr.trim().length() > 0) {
											qtyVal = Double.parseDouble(qtyFldValueStr.trim());
										}
										BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 994 quantity : ["
												+ qtyVal + "]");

										// e.g. rate 5 with quantity -3 gives -5, so lines with
										// negative quantity carry negative tax.
										if (qtyVal < 0)
											taxAmt = -1 * taxAmt;
										BaseLogger.log("3", userInfo, null,
												"TaxCalculation.taxCalc() 994 taxamt for type S : [" + taxAmt + "]");

									} else {// else of (!!!typeChar == P &&
											// !!!typeChar == F)
										taxAmt = applyAmt * rate;
									}// end of (!!!typeChar == P &&
										// !!!typeChar == F)
									setTaxNodeValue("apply_perc", rate + "");
								}
							}
						}// end of for loop
					}
					BaseLogger.log("3", null, null, "(13). Calculated tax amount based on  taxMethodType");
					BaseLogger.log("3", null, null,
							"(19). taxPerc :[" + this.instVarMap.get("taxPerc") + "] trCodeStr :[" + trCodeStr + "]");
					// Previous-line fallback runs only when no percentage is set yet, no ancestor
					// series is configured and TA_PREVLINE_ plus the series has a value.
					if (((Double) this.instVarMap.get("taxPerc")) == null && trCodeStr.equals("NULLFOUND")) {
						BaseLogger
								.log("3", null, null, "(20). Setting tax perc from Previous line for parameter setting TA_PREVLINE_"
										+ refSerStr + " :[" + prevLineSetting + "]");
						if (prevLineSetting != null && !prevLineSetting.equals("NULLFOUND")) {

							setTaxPercFromPreviousLine(taxCodeStr);

							String chgStatStr = (String) this.instVarMap.get("chgStat");
							if (chgStatStr != null) {
								char chgStatChar = chgStatStr.charAt(0);
								if (chgStatChar == 'F') {
									Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");
									if (tempTaxPerc != null) {
										rate = (tempTaxPerc).doubleValue();
										if (taxCodeStr != null && taxCodeStr.length() > 0) {
											String tempRate = getTaxPerc(taxCodeStr);
											if (tempRate != null && tempRate.trim().length() > 0) {
												rate = (new Double(tempRate)).doubleValue();
											}
										}
									}
								}
							}
						}

					}
					String tmpTaxForm = (String) this.instVarMap.get("taxForm");
					int dLine = Integer.parseInt(dataLineStr.trim());

					if ((tmpTaxForm == null || tmpTaxForm.length() == 0) && dLine > 1) {
						String acctCode = null;
						String prevLineNoStr = null;
						prevLineNoStr = "   " + (dLine - 1);

						if (prevLineNoStr.length() > 3) {
							prevLineNoStr = prevLineNoStr.substring(prevLineNoStr.length() - 3, prevLineNoStr
									.length());
						}

						setTaxFormFromExcise(refSerStr, tranIdStr, prevLineNoStr, taxCodeStr);
					}

					// Adds the tax amounts of the codes that TBASSEQ lists for this base, as found
					// in the tax nodes already filled; e.g. an apply amount of 1000 plus a listed
					// code's 120 gives 1120, and a listed code with no node adds 0.
					int taxCnt = countTaxCodesFromTaxBase((String) this.instVarMap.get("taxBase"));
					for (int j = 0; j < taxCnt; j++) {

						String taxCodeString = (String) this.taxCodeSeqArrList.get(j);
						applyAmt = applyAmt + calcAppAmtForDiffTCodes(cntTaxCodes, taxCodeString);

					}

					String lineNoStr = "1";

					String funcArgApplyFormulaStr = (String) this.instVarMap.get("applyFormula");
					String funcArgApplyOpertorStr = (String) this.instVarMap.get("applyOperator");
					String funcArgExprStr = (String) this.instVarMap.get("exprStr");
					String funcArgExprStrInput = (String) this.instVarMap.get("exprStrInput");
					// A TAXBASE expression takes over: applyAmtFromExpr evaluates it and combines
					// the result with applyAmt through the apply operator.
					if (funcArgExprStr != null && funcArgExprStr.length() > 0) {
						applyAmt = applyAmtFromExpr(funcArgExprStr, funcArgExprStrInput, funcArgApplyOpertorStr,
								applyAmt);
						BaseLogger.log("3", null, null, "After applyAmtFromExpr applyAmt [" + applyAmt + "]");
					}
					BaseLogger.log("3", null, null, "???????????????????????????????????");
					// taxable_amt is written before the currency conversion further down.
					setTaxNodeValue("taxable_amt", new Double(applyAmt).toString());
					taxDetails = new StringBuffer();

					// Record of the inputs of this calculation, sent to UserEventLogEJB as a Tax
					// Base Calculation event marked Success.
					taxDetails.append("<tax_base_cal_details>");
					taxDetails.append("<objName>").append(objName).append("</objName>");
					taxDetails.append("<refSer>").append(refSer + "").append("</refSer>");
					taxDetails.append("<refId>").append(tranIdStr + "").append("</refId>");
					taxDetails.append("<formNo>").append(formNo).append("</formNo>");
					taxDetails.append("<line_no>").append(selDataDomId).append("</line_no>");
					taxDetails.append("<line_no__tax>").append(sLineStr).append("</line_no__tax>");
					taxDetails.append("<tax_class>").append(taxClassStr).append("</tax_class>");
					taxDetails.append("<tax_chap>").append(taxChapStr).append("</tax_chap>");
					taxDetails.append("<tax_env>").append(taxEnvStr).append("</tax_env>");
					taxDetails.append("<tax_base>").append(taxBase).append("</tax_base>");
					taxDetails.append("<taxPerc>").append(taxPerc).append("</taxPerc>");
					taxDetails.append("<rate>").append(this.rateFld).append("</rate>");
					taxDetails.append("<quantity>").append(this.qty).append("</quantity>");
					taxDetails.append("<discount>").append(this.disc).append("</discount>");
					taxDetails.append("<tempTaxPerc>").append(tempTaxPerct).append("</tempTaxPerc>");
					taxDetails.append("<quantityFldName>").append(qtyFldStr).append("</quantityFldName>");
					taxDetails.append("<rateFldName>").append(rateFldStr).append("</rateFldName>");
					taxDetails.append("<taxable_amt>").append(applyAmt).append("</taxable_amt>");
					taxDetails.append("</tax_base_cal_details>");

					BaseLogger.log("3", null, null, "tax detail string :[" + taxDetails.toString() + "]");

					userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), editorId,
							actionMode, "Tax Base Calculation", startTime, new java.util.Date(), taxDetails
									.toString(), tranIdStr, "Success", "SA", "");
					if (currCodeStr == null) {
						currCodeStr = this.currCodeTranStr;
					}

					// Same letter rules as in the method branch; e.g. P with apply amount 2000 and
					// rate 18 gives 360, and S with quantity -2 and rate 40 gives -40.
					String rateType = (String) this.instVarMap.get("type");
					char rateTypeChar = rateType.charAt(0);
					if (rateTypeChar == 'P') {
						taxAmt = (applyAmt * rate) / 100;
					} else if (rateTypeChar == 'F') {
						taxAmt = rate;
					} else if (rateTypeChar == 'S') {
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 taxamt : [" + taxAmt + "]");
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 rate : [" + rate + "]");
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 this.transQtyCol : ["
								+ this.transQtyCol + "]");
						taxAmt = rate;
						String qtyFldValueStr = null;
						double qtyVal = 0;
						isQtyFieldExists = isNodeFound(this.transQtyCol);
						if (!isQtyFieldExists) {
							qtyFldValueStr = getNodeValue("quantity");
						} else {
							qtyFldValueStr = getNodeValue(this.transQtyCol);
						}
						if (qtyFldValueStr != null && qtyFldValueStr.trim().length() > 0) {
							qtyVal = Double.parseDouble(qtyFldValueStr.trim());
						}
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 quantity : [" + qtyVal
								+ "]");
						if (qtyVal < 0)
							taxAmt = -1 * taxAmt;
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 taxamt for type S : ["
								+ taxAmt + "]");
					} else {
						taxAmt = applyAmt * rate;
					}

					if (currCodeStr == null) {
						currCodeStr = this.currCodeTranStr;
					}
					// taxCurrency keeps the amount in tax currency; taxTranCurrency and applyAmt
					// are converted by excRateTran, e.g. 100 at 82.5 gives 8250.
					taxCurrency = taxAmt;
					BaseLogger.log("3", null, null, "taxCurrency 1258:[" + taxCurrency + "]");
					if (currCodeStr != this.currCodeTranStr) {
						BaseLogger.log("3", null, null, "taxTranCurrency before :[" + taxTranCurrency + "]");
						taxTranCurrency = taxAmt * excRateTran;
						BaseLogger.log("3", null, null, "taxTranCurrency after :[" + taxTranCurrency + "]");
						BaseLogger.log("3", null, null, "taxAmt :[" + taxAmt + "]");
						BaseLogger.log("3", null, null, "applyAmt before:[" + applyAmt + "]");
						applyAmt = applyAmt * excRateTran;
						BaseLogger.log("3", null, null, "applyAmt after :[" + applyAmt + "]");
					}

					isNullStr = null;
					// A code missing from TAX stops the loop, and its node is not appended.
					isNullStr = setRoundInfo(taxCodeStr);

					if (isNullStr == null) {

						taxCodeCnt = taxCodeCnt + 6;
						break;
					}

					// Account precedence: the TAXSET account, else the TENVSEQ account at index
					// +4, else the TAX account.
					String acctCode = (String) this.instVarMap.get("exciseAcctCode");
					String tmpAcctCode = null;
					String acctCodeFromTaxList = null;
					String acctCodeFromRoundTo = null;
					if (acctCode != null) {
						if (acctCode.length() > 0) {
							tmpAcctCode = acctCode;
							this.instVarMap.put("taxBaseAcctCode", tmpAcctCode);
						}
					} else {

						if (((String) this.instVarMap.get("taxBaseAcctCode")) == null) {

							acctCodeFromTaxList = (String) this.taxCodeList.get(taxCodeCnt + 4);
							if (acctCodeFromTaxList != null && acctCodeFromTaxList.length() != 0) {
								tmpAcctCode = acctCodeFromTaxList;
								this.instVarMap.put("taxBaseAcctCode", tmpAcctCode);
							} else {
								acctCodeFromRoundTo = (String) this.instVarMap.get("acctCodeRd");
								tmpAcctCode = acctCodeFromRoundTo;
								this.instVarMap.put("taxBaseAcctCode", tmpAcctCode);
							}

						} else {
							tmpAcctCode = (String) this.instVarMap.get("taxBaseAcctCode");
						}
					}
					String tempCctr = null;
					String cctrCode = (String) this.instVarMap.get("taxBaseCctrCode");
					String cctrCodeRd = (String) this.instVarMap.get("cctrCodeRd");
					String cctrCodeFromTaxCodeList = (String) this.taxCodeList.get(taxCodeCnt + 5);

					// The cost centre is filled only when the tax base did not supply one.
					// Otherwise the tax base's cost centre is written.
					if (!(cctrCode != null)) {

						// Fallback order: the TENVSEQ cost centre at index +5, then the TAX cost
						// centre.
						if (cctrCodeFromTaxCodeList != null && cctrCodeFromTaxCodeList.length() != 0) {
							tempCctr = cctrCodeFromTaxCodeList;
							this.instVarMap.put("taxBaseCctrCode", tempCctr);
						} else {
							tempCctr = cctrCodeRd;
							this.instVarMap.put("taxBaseCctrCode", tempCctr);
						}
					} else {
						tempCctr = cctrCode;
					}

					setTaxNodeValue("acct_code", tmpAcctCode);
					setTaxNodeValue("cctr_code", tempCctr);

					// Rounding comes from TAX: the first letter of ROUND and the step ROUND_TO; a
					// NULL ROUND_TO reads as 0, which leaves the amounts unchanged.
					String roundStr = (String) this.instVarMap.get("round");
					Double roundToDBL = (Double) this.instVarMap.get("roundTo");
					double roundToDbl = roundToDBL.doubleValue();
					taxAmt = rndAmt(taxAmt, roundStr, roundToDbl, transDB);
					taxCurrency = rndAmt(taxCurrency, roundStr, roundToDbl, transDB);
					taxTranCurrency = rndAmt(taxTranCurrency, roundStr, roundToDbl, transDB);

					setTaxNodeValue("exch_rate", Double.toString(excRateTax));
					setTaxNodeValue("exch_rate_tran", Double.toString(excRateTran));
					setTaxNodeValue("round", roundStr);
					setTaxNodeValue("round_to", roundToDBL.toString());
					setTaxNodeValue("rate_type", (String) this.instVarMap.get("type"));
					// An effect starting with - turns a positive rate and its amounts negative,
					// e.g. rate 5 and tax 50 become -5 and -50.
					String effect = (String) this.instVarMap.get("effect");
					if (effect.trim().charAt(0) == '-' && rate > 0) {
						rate = rate * -1;
						taxAmt = taxAmt * -1;
						taxCurrency = taxCurrency * -1;
						taxTranCurrency = taxTranCurrency * -1;
					}
					String voucherTypeStr = null;
					char voucherTypeChar = ' ';
					if (voucherTypeStr != null) {
						voucherTypeChar = voucherTypeStr.charAt(0);
					}
					if (voucherTypeChar == 'A') {
						char vTypeChar = getVoucherTypeA(taxCodeStr);
						if (vTypeChar != 'T') {
							rate = 0.0;
							taxAmt = 0;
						}
					}
					// tax_perc gets the frozen percentage, else the rate; a non-empty user-edited
					// string from getTaxPerc then overwrites both. When the percentage is not
					// editable, setTaxNodeValue marks the element protected.
					Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");

					BaseLogger.log("3", null, null, "after step 37 tempTaxPerc :[" + tempTaxPerc + "]");
					if (tempTaxPerc == null) {

						BaseLogger.log("3", null, null, "setting on dom taxPerc=rate :[" + rate + "]");
						setTaxNodeValue("tax_perc", Double.toString(rate));

					} else {

						BaseLogger.log("3", null, null, "setting on dom taxPerc=tempTaxPerc :[" + tempTaxPerc + "]");
						double taxperc = (tempTaxPerc).doubleValue();
						setTaxNodeValue("tax_perc", Double.toString(taxperc));
					}
					if (tempTaxPerct != null && tempTaxPerct.length() > 0) {
						setTaxNodeValue("tax_perc", tempTaxPerct);
					}

					String Effect = (String) this.instVarMap.get("effect");
					setTaxNodeValue("effect", Effect);

					// tax_amt holds the transaction-currency amount and tax_amt__tcurr the
					// tax-currency amount, each passed through formatDouble with 3.
					if (currCodeStr != this.currCodeTranStr) {
						setTaxNodeValue("tax_amt", genericUtility.formatDouble(taxTranCurrency, 3));
						setTaxNodeValue("tax_amt__tcurr", genericUtility.formatDouble(taxAmt, 3));
					} else {
						setTaxNodeValue("tax_amt", genericUtility.formatDouble(taxAmt, 3));
						setTaxNodeValue("tax_amt__tcurr", genericUtility.formatDouble(taxCurrency, 3));
					}
					setTaxNodeValue("curr_code__tran", this.currCodeTranStr);
					setTaxNodeValue("curr_code__tax", currCodeStr);
					setTaxNodeValue("tax_descr", (String) this.instVarMap.get("descr"));
					setTaxNodeValue("pay_tax", (String) this.instVarMap.get("payTax"));
					// Minimum and maximum rate come from the TAX row read by setRoundInfo; a code
					// with no such row has already stopped the loop.
					Double maxRate = (Double) this.instVarMap.get("maxrate");
					Double minRate = (Double) this.instVarMap.get("minrate");
					BaseLogger.log("3", null, null, "Inside TaxCalculation maxRate 1431!!!! [" + maxRate
							+ "] minRate !!!!![" + minRate + "] this.instVarMap [" + this.instVarMap.toString() + "]");
					setTaxNodeValue("max_rate", maxRate.toString());
					setTaxNodeValue("min_rate", minRate.toString());

					// Start of Reco Amt Calculation
					Double recoPercDbl = (Double) this.instVarMap.get("recoPerc");
					double recoPerc = recoPercDbl.doubleValue();
					double recoAmt = 0;
					if (recoPerc > 0) {
						if (currCodeStr != this.currCodeTranStr) {
							recoAmt = (taxTranCurrency * recoPerc) / 100;
						} else {
							recoAmt = (taxAmt * recoPerc) / 100;
						}
						recoAmt = rndAmt(recoAmt, roundStr, roundToDbl, transDB);
						setTaxNodeValue("reco_perc", recoPercDbl.toString());
						setTaxNodeValue("reco_amount", Double.toString(recoAmt));
						setTaxNodeValue("acct_code__reco", (String) this.instVarMap.get("acctCodeReco"));
						setTaxNodeValue("cctr_code__reco", (String) this.instVarMap.get("cctrCodeReco"));
						BaseLogger.log("3", null, null, " Recovery Percentage : " + recoPerc);
						BaseLogger.log("3", null, null, " Recovery Amount : " + recoAmt);
					}
					// End of Reco Amt Calculation

					appendTaxNodeInDetail();

					// The node is now inside Taxes with a new domID and also stays in taxArrLst,
					// so later codes of the same base can read its tax_amt.
					BaseLogger.log("3", null, null, "effect :Out [" + effect + "]");
					// Only effects other than N add to the total, e.g. +360 and -50 give 310; a
					// null effect adds nothing.
					if (!(effect == null || effect.trim().equalsIgnoreCase("N"))) {
						BaseLogger.log("3", null, null, "effect In :[" + effect + "]");
						BaseLogger.log("3", null, null, "taxAmt :[" + taxAmt + "]");
						BaseLogger.log("3", null, null, "taxCurrency :[" + taxCurrency + "]");
						BaseLogger.log("3", null, null, "taxTranCurrency :[" + taxTranCurrency + "]");
						BaseLogger.log("3", null, null, "totalTax before:[" + totalTax + "]");
						if (currCodeStr != this.currCodeTranStr) {
							totalTax = totalTax + taxTranCurrency;
						} else {
							totalTax = totalTax + taxAmt;
						}
						BaseLogger.log("3", null, null, "totalTax after:[" + totalTax + "]");
					}
					String taxTableMark = (String) this.instVarMap.get("taxTableMark");
					BaseLogger.log("3", null, null, "taxTableMark :[" + taxTableMark + "]");
					this.taxCodeForTaxAmtList.add(taxCodeStr);
					this.taxCodeForTaxAmtList.add(new Double(taxAmt));
					this.taxCodeForTaxAmtList.add(new Double(taxPerc));

					BaseLogger.log("3", null, null, "\n\n\t\t   fetch next row   \n\n  ");
				} else {
					// No tax rate found: stop processing the remaining tax codes
					taxCodeCnt = taxCodeCnt + 6;
					break;
				}
				taxCodeCnt = taxCodeCnt + 6;

				// Clearing drops every per-code entry; values kept in fields or locals, such as
				// rateFld or tmpTrIdValueStr, survive into the next code.
				this.instVarMap.clear();
				this.workingTaxNode = null;

				BaseLogger.log("3", null, null, "*************End of Iteration for current Tax Code :["
						+ taxCodeStr.trim() + "]***********");
				BaseLogger.log("3", null, null, "TaxCode,Perc Map :[" + this.currTaxCodePercMap + "]");
				cntTaxCodes = cntTaxCodes + 1;
			}

			// The total is rounded to 0.001 with R, e.g. 310.0004 becomes 310.000, before it is
			// formatted and written.
			totalTax = rndAmt(totalTax, "R", 0.001, transDB);
			String totTaxStr = genericUtility.formatDouble(totalTax, 3);
			BaseLogger.log("3", null, null, "totTaxStr ************:" + totTaxStr);
			setDataNodeValue("tax_amt", totTaxStr);

			netAmt = netAmt + totalTax;
			netAmt = rndAmt(netAmt, "R", 0.01, transDB);
			Node taxNode = null;

			// The buffer is an instance field filled by setDataNodeValue; it is not emptied here,
			// so it also holds changes from earlier calls on this instance.
			retString = "<Root><Detail" + selDataObjCtx + " domID='" + selDataDomId + "' >" + taxChangeStrBuff.toString()
					+ "</Detail" + selDataObjCtx + "></Root>";

		} catch (Exception e) {
			Node currNode = null;
			String currNodeName = "";

			// Remove the tax nodes appended to the data node
			NodeList headerNodes = dataNode.getChildNodes();
			int headerNodesCount = headerNodes.getLength();
			for (int i = 0; i < headerNodesCount; i++) {
				if (headerNodes.item(i) != null) {
					currNode = headerNodes.item(i);
					currNodeName = currNode.getNodeName();
					if ("Taxes".equalsIgnoreCase(currNodeName)) {
						Node firstTaxNode = currNode.getFirstChild();
						if (firstTaxNode != null) {
							do {
								currNode.removeChild(firstTaxNode);
							} while ((firstTaxNode = firstTaxNode.getNextSibling()) != null);
						}
					}
				}
			}
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : taxCalc() : \n" + e);
			throw new ITMException(e);
		} finally {
			try {
				// Closes only a connection this call opened, and resets conn so the next call
				// opens a fresh one.
				if (funcLocalConn && conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retString;

	} // end of taxCalc method

	/**
	 * Loads rounding, description, effect, accounts, pay tax, edit option, series edit and minimum
	 * and maximum rate from TAX. Returns "" when a row exists and null when none does, which stops
	 * the taxCalc loop; with several rows the last one wins. NULL numeric columns read as 0.
	 */
	private String setRoundInfo(String tax_code)throws ITMException
	{
		PreparedStatement stmt = null;
		ResultSet rs =null;
		String error=null;
		try
		{
			String sql = "SELECT ROUND, ROUND_TO, DESCR,EFFECT, ACCT_CODE, CCTR_CODE, PAY_TAX, " +
					" EDIT_OPTION, SERIES_EDIT,MAX_RATE,MIN_RATE FROM TAX WHERE TAX_CODE = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tax_code);
			rs = stmt.executeQuery();
		
			while(rs.next())
			{
				
				error="";
				
				instVarMap.put("round",rs.getString(1));
				instVarMap.put("roundTo",new Double(rs.getDouble(2)));
				instVarMap.put("descr",rs.getString(3));
				instVarMap.put("effect",rs.getString(4));
				
				
				instVarMap.put("acctCodeRd",rs.getString(5));
				instVarMap.put("cctrCodeRd",rs.getString(6));
				instVarMap.put("payTax",rs.getString(7));
				instVarMap.put("editOption",rs.getString(8));
				instVarMap.put("seriesEdit",rs.getString(9));
				
				instVarMap.put("maxrate",new Double(rs.getDouble(10)));
				instVarMap.put("minrate",new Double(rs.getDouble(11)));

				BaseLogger.log("3", null, null, "this.instVarMap :[" + instVarMap + "]");
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt=null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : TaxCalculation : setRoundInfo() : \n "+e);
			throw new ITMException(e);
		}
		finally 
		{
			try 
			{
				if(stmt != null)
				{	
				stmt.close();
				stmt = null;
				}
			}
			catch (Exception e) 
			{
				throw new ITMException(e);
			}
		}
		return error;
	}	
	/**
	 * Takes the nearest earlier line by LINE_NO, then looks in its Taxes element for a tax with
	 * the same code and chg_stat F. That percentage is copied into taxPerc, chgStat, the node's
	 * chg_stat and currTaxCodePercMap, so getTaxPerc later reports it as user-set.
	 */
	private void setTaxPercFromPreviousLine(String taxCodeStr)throws ITMException
	{
		BaseLogger.log("2", null, null, "Setting Tax Perc from previous line for taxCodeStr :[" + taxCodeStr + "]");
		 int countRec = 0;
		 String prevLineNoStr = null;
		
		 try
		 {
			String prevMaxDomId = getPrevMaxDomId();

			if(prevMaxDomId != "-1")//prevMaxDomId is not -1
			 {
				Node curDetail  = searchNode(dataNode.getOwnerDocument(), selDataObjCtx, prevMaxDomId);
				NodeList currDetailChildList = curDetail.getChildNodes();
				int childListLength = currDetailChildList.getLength();
				Node currDetailChild = null;
				Node taxesNode=null;
				//this first loop is to find the taxes node
				for (int i = 0; i < childListLength; i++)
				{
				// If no child is named Taxes, the loop ends on the last child and that node is
				// scanned instead.
				currDetailChild=currDetailChildList.item(i);
				taxesNode=currDetailChild;
				if(currDetailChild.getNodeName().equalsIgnoreCase("Taxes"))
				{
					break;
				}
				}
				BaseLogger.log("3", null, null, "Found taxes node in prev transaction line....");
			
				NodeList taxNodeList = taxesNode.getChildNodes();//get tax childnodes i.e. tax1 tax2 tax3 tax4.......
				int noOfTaxNodes=taxNodeList.getLength();//get number of tax nodes
				Node currTaxNode = null;
				for(int taxCtr = 0; taxCtr < noOfTaxNodes; taxCtr++)//loops over every tax node
				{
					currTaxNode = taxNodeList.item(taxCtr);
					BaseLogger.log("3", null, null, "Checking for tax record with same tax code as current :[" + taxCodeStr + "]");
					
					
	if(taxCodeStr.equals(getElementValueFromTaxNode(currTaxNode,"tax_code")) && "F".equals(getElementValueFromTaxNode(currTaxNode, "chg_stat")))
					{
						String taxPercStr=getElementValueFromTaxNode(currTaxNode,"tax_perc");
						instVarMap.put("taxPerc",new Double(taxPercStr));
						instVarMap.put("chgStat","F");
						setTaxNodeValue("chg_stat","F");
						currTaxCodePercMap.put(taxCodeStr,taxPercStr);
						break;
					}
				}					
		     }	
			 else
			 {
				BaseLogger.log("3", null, null, "WARNING : Previous Max Id is -1 ");
			 }
		  }
		  catch(Exception e)
		   {
		  	  BaseLogger.log("0", null, null, "Exception : Taxcalculation : setTaxPercFromPreviousLine() " +e);
			throw new ITMException(e);
		   }
		  
	}
	/**
	 * Returns the CHG_STAT of the last TAXTRAN row for the transaction and line that has a
	 * non-null value, or "" when there is none.
	 */
	private String getChgState (String tranCode, String tranId, String lineNo)throws ITMException
	{
		String chgState =  "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
   		String queryTaxForm = "SELECT CHG_STAT FROM TAXTRAN WHERE TRAN_CODE = ? AND TRAN_ID = ? AND LINE_NO = ? ";
            try 
            {
            	BaseLogger.log("3", null, null, queryTaxForm);
            	stmt = conn.prepareStatement(queryTaxForm);
            	stmt.setString(1, tranCode);
            	stmt.setString(2, tranId);
            	stmt.setString(3, lineNo);
            	rs = stmt.executeQuery();
	    	
            	while(rs.next()) 
            	{
            		if(rs.getString("CHG_STAT") != null)
            		{
            			chgState = rs.getString("CHG_STAT");
            		}
            	}
            	rs.close();
            	rs = null;
            	stmt.close();
            	stmt = null;
            	BaseLogger.log("3", null, null, "CHG_STAT from getChgState() :"+chgState);//out of the loop
            	
            }
            catch (Exception e) 
            {
            	BaseLogger.log("0", null, null, "Exception : TaxCalculation: getChgState() :==>\n"+e.getMessage());
                throw new ITMException(e);
            }
            finally
            { 
            	try 
            	{
            		if(stmt != null)
            		{
            			stmt.close();
            			stmt = null;
            		}
            	
            	}
            	catch (Exception e) 
            	{
            		throw new ITMException(e);
            	}
            }
		return chgState;
	}

	/**
	 * Looks up the trimmed code in currTaxCodePercMap. When found, taxPerc becomes the parsed
	 * string, chgStat and the node's chg_stat become F, and the string is returned; e.g. " GST "
	 * finds "18". When not found, only the node's chg_stat becomes N and null is returned. A
	 * non-numeric stored percentage throws.
	 */
	private String getTaxPerc(String taxCode)throws ITMException
	{
		String taxPerct = null;
		BaseLogger.log("2", null, null, "setting taxPerc from taxDom for taxCode :" + taxCode);
		String debugMsg = "";
		try
		{
			taxCode = taxCode != null ? taxCode.trim() : taxCode;
			if(currTaxCodePercMap.containsKey(taxCode))
			{
					debugMsg = "dom";
					taxPerct = (String) currTaxCodePercMap.get(taxCode);
					BaseLogger.log("3", null, null, "Setting chg status as 'F' for taxCode :[" + taxCode + "] taxPerct from Dom :[" + taxPerct + "]");
					instVarMap.put("chgStat","F");
					instVarMap.put("taxPerc",new Double (taxPerct));
					setTaxNodeValue("chg_stat","F");
					
			}
    			
			if(taxPerct == null)
			{
				debugMsg = "TAXTRAN";
				BaseLogger.log("3", null, null, "Setting chg status as 'N' for taxCode :[" + taxCode + "] for perc not found in dom");
				setTaxNodeValue("chg_stat","N");
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : getTaxPerc \n" + e);
			throw new ITMException(e);
		}
	    BaseLogger.log("2", null, null, "returning from "+ debugMsg +" getTaxPerc  :" + taxPerct);
	    return taxPerct;
	}
	/**
	 * Reads only the first child of updatedTaxDom's root: when that child is a Tax element,
	 * returns the text of the named element, else "". It needs setUpdatedTaxDom to have run with a
	 * non-null node.
	 */
	private String getValueFromUpdTaxDom(String elementName)throws ITMException
	{
		String elementValue = "";
		BaseLogger.log("2", null, null, "Setting taxPerc from taxDom");
		
		try
		{
			NodeList childList = updatedTaxDom.getChildNodes().item(0).getChildNodes();
			int childListLength = childList.getLength();
			Node curChildNode = childList.item(0);
	    		
			if (curChildNode.getNodeName().equalsIgnoreCase("Tax"))
			{
				NodeList childNodeList  = curChildNode.getChildNodes();
				for(int ctr = 0; ctr < childNodeList.getLength(); ctr ++)
				{
					Node elementNode = childNodeList.item(ctr);
					if(elementNode.getNodeName().equalsIgnoreCase(elementName))
					{
						if(elementNode.getFirstChild()!= null)//checking the element has a value, if so break the loop
						{
							elementValue = elementNode.getFirstChild().getNodeValue();
							break;//This Method going to return elementValue
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : getValueFromUpdTaxDom \n" + e);
			throw new ITMException(e);
		}
		return elementValue; 
	}//end of method getValueFromUpdTaxDom
	
	private double applyAmtFromExpr(String exprStr,	String exprStrInput,String applyOperatorStr,double applyAmt) throws ITMException 
	{
		BaseLogger.log("2", null, null, "***************************  NEW WORK BY MORGAN    ******************************** ");
		BaseLogger.log("2", null, null, "exprStr [" + exprStr + "] exprStrInput [" + exprStrInput + "] applyOperatorStr ["
					+ applyOperatorStr + "] applyAmt [" + applyAmt + "]");

		double retVal = 0.0;
		interpreter=new Interpreter();
		try
		{
			if (exprStrInput != null && exprStrInput.length() > 0) 
			{
				ArrayList exprStrInputList = getTokenList(exprStrInput, ",");
				BaseLogger.log("3", null, null, "ExprStrInputList :" + exprStrInputList);

				String firstToken = null;
				for (int ctr = 0; ctr < exprStrInputList.size(); ctr++)//this loop starts from zero i.e. first expression of template
				{
					String currVarName = null;
					String currVarValue = null;
					String varType = null;

					String tempExprInpStr = (String) exprStrInputList.get(ctr);//take the Current Expr, which is separated by comma
					BaseLogger.log("3", null, null, "Current Expr :[" + tempExprInpStr + "]");
					ArrayList varDescTokenList = getTokenList(tempExprInpStr, ".");
					if (varDescTokenList != null && varDescTokenList.size() > 0) 
					{
						currVarName = (String) varDescTokenList.get(varDescTokenList.size() - 1);
						// A token with [ is a tax reference: its brackets are stripped, and a name
						// ending in _perc reads tax_perc of the code written before that suffix.
						if (((String) varDescTokenList.get(0)).indexOf("[") != -1) //Tax tokens are there
						{
							firstToken = (String) varDescTokenList.get(0);
							firstToken = firstToken.substring(1,firstToken.length() - 1);//Removing '[' and ']' from token text.
							BaseLogger.log("3", null, null, "TaxCalculation.applyAmtFromExpr() firstToken :[" + firstToken + "]");
							if (firstToken.toLowerCase().endsWith("_perc"))//this branch for tax%
							{
								String currTaxCode = firstToken.substring(0,firstToken.indexOf("_perc"));
								currVarValue = getElementValueFromTaxesNode("tax_perc",currTaxCode);
								BaseLogger.log("3", null, null, "TaxCalculation.applyAmtFromExpr() currVarValue in if :[" + currVarValue + "]");
							} 
							else
							{
								currVarValue = getElementValueFromTaxesNode("tax_amt", firstToken);//first token is the taxcode for which you want value
								BaseLogger.log("3", null, null, "TaxCalculation.applyAmtFromExpr() currVarValue else :["+ currVarValue+ "]");
							}
							varType = "D";
						} 
						else//its not a tax token
						{
							firstToken = (String) varDescTokenList.get(0);
							// A blank form means the current form, a blank dom id the current
							// detail, and the third token gives the type.
							firstToken = firstToken.length() == 0 ? selDataObjCtx: firstToken;
							Document detailDom = dataNode.getOwnerDocument();
							String detailDomId = (String) varDescTokenList.get(1);
							detailDomId = detailDomId.length() == 0 ? selDataDomId: detailDomId;
							BaseLogger.log("3", null, null, "Form No. :[" + firstToken + "] Dom Id :["+ detailDomId + "]");
							Node curDetail = searchNode(detailDom,firstToken, detailDomId);
							currVarValue = getElementValueFromNode(currVarName,curDetail);
							varType = (String) varDescTokenList.get(2);
						}

						BaseLogger.log("3", null, null, "Var Name :[" + currVarName + "] Var Type :["+ varType + "] Var Value :[" + currVarValue + "]");
						Object varValue = null;
						if (varType.equalsIgnoreCase("I"))
						{
							varValue = Integer.valueOf(currVarValue != null&& currVarValue.length() != 0 ? currVarValue: "0");
						} 
						else if (varType.equalsIgnoreCase("N")|| varType.equalsIgnoreCase("D"))
						{
							varValue = Double.valueOf(currVarValue != null&& currVarValue.length() != 0 ? currVarValue: "0");
						} 
						else
						{
							varValue = currVarValue == null ? "": currVarValue;
						}
						if (varValue != null) 
						{
							BaseLogger.log("3", null, null, "********* Adding currVar ["+ currVarName+ "] with currVarValue ["+ varValue.toString()+ "] into interpreter ")  ;
							interpreter.set(currVarName,varValue);
						}
					}
				}
			}
			
			// The result and applyAmt are cut to three decimals; operator A adds, S subtracts the
			// result from applyAmt, M multiplies, D divides, and no operator returns the result
			// alone. e.g. "[GST].g" with GST's amount 120.0, expression "g*2" and A on 1000 gives
			// 1240.0. An InterpreterError gives 0.0; other evaluation failures throw.
			String expVal="";
			boolean flag = true;
			try
			{	
				expVal=interpreter.eval(exprStr).toString();//Catching Interpreter Exception
				flag=true;
			}
			catch(InterpreterError inte)
			{
				BaseLogger.log("0", null, null, "******** Error occured during Evaluation--Interpreter Exception: ==>\n"+inte);
				expVal = inte.getMessage();
				flag=false;
			}
			if (flag) 
			{
				retVal = Double.parseDouble(expVal != null&& expVal.length() != 0 ? expVal : "0.0");
				E12GenericUtility genericUtility = new E12GenericUtility();
				retVal=Double.parseDouble(genericUtility.formatDouble(retVal,3));
				applyAmt=Double.parseDouble(genericUtility.formatDouble(applyAmt,3));
				if (applyOperatorStr != null && applyOperatorStr.length() > 0) 
				{	
					switch (applyOperatorStr.charAt(0)) 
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
			} 
			else
			{
				BaseLogger.log("3", null, null, "taxJEP.getValueAsObject() is null ");
			}
			
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,"Exception : TaxCalulation : applyAmtFromFormula() \n");
			throw new ITMException(e);
		}
		return retVal;
	}

	/**
	 * Splits the formula at square brackets with getToken, joining the outside text and one value
	 * string per step, then parses the joined text as one number. Operator A, S, M or D is then
	 * applied to applyAmt; any other letter leaves it unchanged.
	 */
	private double applyAmtFromApplyFormula(int cntTaxCodes,String applyFormulaStr, String applyOperatorStr,double applyAmt)throws ITMException 
	{
		double computeAmt = 0.0;
		String localApplyFormulaStr = null;
		String localApplyFormulaStrArr[] = new String[2];
		String taxCodeStr = null;
		String typeStr = null;
		String taxAmtStr = "0";
		localApplyFormulaStr = applyFormulaStr;
		applyFormulaStr = "";
		int index = 0;
		try 
		{
			while (localApplyFormulaStr.length() > 0) 
			{
				localApplyFormulaStrArr = getToken(localApplyFormulaStr, "[");
				applyFormulaStr = applyFormulaStr+ localApplyFormulaStrArr[0];
				localApplyFormulaStr = localApplyFormulaStrArr[1];

				localApplyFormulaStrArr = getToken(localApplyFormulaStr, "]");
				taxCodeStr = localApplyFormulaStrArr[0];
				localApplyFormulaStr = localApplyFormulaStrArr[1];
				if (taxCodeStr != null && taxCodeStr.length() > 0) 
				{
					typeStr = taxCodeStr.substring(1, 1);
					taxCodeStr = taxCodeStr.substring(2);
					if (taxCodeStr == null) taxCodeStr = "";
					if (typeStr != null) 
					{
						if (typeStr.charAt(0) == '%') 
						{
							taxAmtStr = getElementValue(cntTaxCodes,"tax_perc", "tax_code", taxCodeStr);

						} 
						else 
						{
							taxAmtStr = getElementValue(cntTaxCodes,"tax_amt", "tax_code", taxCodeStr);
						}
						if (taxAmtStr == null) {
							taxAmtStr = "0";
						}
					}
				}
				applyFormulaStr = applyFormulaStr + taxAmtStr.trim();
			}


			BaseLogger.log("3", null, null,
					"Apply Formula : " + applyFormulaStr);

			if (applyFormulaStr != null && applyFormulaStr.trim().length() > 0) 
			{
				computeAmt = Double.parseDouble(applyFormulaStr.trim());
				switch (applyOperatorStr.charAt(0)) 
				{

				case 'A':
					applyAmt = applyAmt + computeAmt;
					break;
				case 'S':
					applyAmt = applyAmt - computeAmt;
					break;
				case 'M':
					applyAmt = applyAmt * computeAmt;
					break;
				case 'D':
					applyAmt = applyAmt / computeAmt;
					break;
				}
			}

		}

		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,
					"Exception : TaxCalulation : applyAmtFromFormula() \n");
			throw new ITMException(e);
		}
		return applyAmt;
	}
	
	/**
	 * Looks up tax_amt in the tax node whose tax_code equals taxCode ignoring surrounding spaces;
	 * a missing or blank value gives 0.0, and a null code searches for "".
	 */
	private double calcAppAmtForDiffTCodes(int cntTaxCodes,String taxCode) throws ITMException
	{
		String taxAmtStr = null;
		BaseLogger.log("2", null, null, "Tax Code from calcAppAmtForDiffTCodes : "+taxCode);
		BaseLogger.log("2", null, null, "cnt Tax Code from calcAppAmtForDiffTCodes : "+cntTaxCodes);
		
		double taxAmt = 0.0;

		try
		{
			if (taxCode == null) { taxCode = ""; }

			taxAmtStr = getElementValue(cntTaxCodes,"tax_amt","tax_code",taxCode);
		
			BaseLogger.log("3", null,null,	"Tax Amount from getElementValue in calcTaxAmt is : " 
					+ taxAmtStr);

			if (taxAmtStr != null && taxAmtStr.trim().length() > 0) 
			{
				taxAmt=Double.parseDouble(taxAmtStr);
				
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null,null," Exception : TaxCalc : calcAppAmtForDiffTCodes : "+e);		
			throw new ITMException(e);
		}

	      return taxAmt;
	}//end of method calcAppAmtForDiffTCodes

	//Function to count Tax Code for Tax Base
	private int countTaxCodesFromTaxBase(String taxBase) throws ITMException{
		// Appends each TBASSEQ code of the base to taxCodeSeqArrList in SEQ_NO order and returns
		// how many were added; taxCalc reads exactly that many entries.
		int taxCnt=0;
		
		BaseLogger.log("2", null, null, "==========");
		BaseLogger.log("2", null, null, "  TAX_CODE"); 
		BaseLogger.log("2", null, null, "===========");

		PreparedStatement stmtLocal = null;
		String queryForTaxCode = null;
		ResultSet rsLocal = null;

		
		try {
			BaseLogger.log("3", null, null, "Tax Base \t :" +taxBase);

			queryForTaxCode = "SELECT TAX_CODE FROM TBASSEQ WHERE TAX_BASE = ? ORDER BY SEQ_NO";

			BaseLogger.log("3", null, null, "queryForTaxCode : " +queryForTaxCode);

			stmtLocal = conn.prepareStatement(queryForTaxCode);
			stmtLocal.setString(1, taxBase);
			rsLocal = stmtLocal.executeQuery();

			while(rsLocal.next()){
				taxCnt ++;
				taxCodeSeqArrList.add(rsLocal.getString(1));
				BaseLogger.log("9", null, null, "tax Code = " + rsLocal.getString(1));
			}
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
		}catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : TaxCalculation : countTaxCodesFromTaxBase() \n ");
			throw new ITMException(e);
		} finally {
			try{
				if(stmtLocal != null){
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return taxCnt;
	}

	//Function to get tax_form, tax_form_date from Taxtran, if it is found at currTran 
	private void setTaxFormFromExcise(String tranCodeStr, String tranIdStr, String prevLineNoStr, String taxCodeStr) throws ITMException {
		
		// The last TAXTRAN row wins; with no row both map values are null, and setTaxNodeValue
		// writes empty text for them.
		BaseLogger.log("2", null, null, "=============================");
		BaseLogger.log("2", null, null, " TAX_FORM   TAX_FORM_DATE  ACCT_CODE ");
		BaseLogger.log("2", null, null, "================================\n");

		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		String sqlExcise = null;
		try {
			sqlExcise = "SELECT TAX_FORM, TAX_FORM_DATE FROM TAXTRAN" 
					+ " WHERE TRAN_CODE = ?"
					+ " AND TRAN_ID = ?"
					+ " AND LINE_NO = ?"
					+ " AND TAX_CODE = ?";
			
			stmtLocal = conn.prepareStatement(sqlExcise);
			stmtLocal.setString(1, tranCodeStr);
			stmtLocal.setString(2, tranIdStr);
			stmtLocal.setString(3, prevLineNoStr);
			stmtLocal.setString(4, taxCodeStr);
			rsLocal = stmtLocal.executeQuery();

			while (rsLocal.next()) {
				instVarMap.put("taxForm",rsLocal.getString(1));
				instVarMap.put("taxFormDate",rsLocal.getString(2));
				BaseLogger.log("3", null, null, rsLocal.getString(1)
						+ " \t " + rsLocal.getString(2));
			}
			setTaxNodeValue("tax_form", (String)instVarMap.get("taxForm"));
			setTaxNodeValue("tax_form_date", (String)instVarMap.get("taxFormDate"));
			
			BaseLogger.log("3", null, null, "Tax Method : "+(String)instVarMap.get("taxForm")+ " taxFormDate : "+(String)instVarMap.get("taxFormDate"));
			
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception : TaxCalculation: setTaxFormFromExcise() :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		} finally {
			try{
				if(stmtLocal != null){
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch(Exception e){
				throw new ITMException(e);
			}
		}
	}

	//Function to get tax_perc from Taxtran, if it is found at currTran & currTran tax frozen
	private void setTaxFromAncestor(String tranCode, String tranId, String lineNo, String taxCode) throws ITMException {

		// tranCode is placed inside IN (...) and must already be a quoted comma list such as
		// 'P-ORD','P-RCP'. lineNo is padded like the other line numbers, e.g. "5" becomes "  5".
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		String queryTaxForm = "";

		try {
			lineNo = "   " + lineNo;
			if(lineNo.length() > 3)
				lineNo = lineNo.substring(lineNo.length() - 3, lineNo.length());

			queryTaxForm = "SELECT TAX_PERC, CHG_STAT, TAX_FORM, TAX_FORM_DATE FROM TAXTRAN "
				+ "WHERE TRAN_CODE IN ("
				+ tranCode
				+ ") "
				+ "AND TRAN_ID = ? "
				+ "AND LINE_NO = ? "
				+ "AND TAX_CODE = ? AND CHG_STAT='F'";


			BaseLogger.log("3", null, null, queryTaxForm);

			double taxPercDbl = 0.0d;
			boolean isAncFrozen = false;
			stmtLocal = conn.prepareStatement(queryTaxForm);
			stmtLocal.setString(1, tranId);
			stmtLocal.setString(2, lineNo);
			stmtLocal.setString(3, taxCode);
			rsLocal = stmtLocal.executeQuery();
			while (rsLocal.next()) {
				isAncFrozen = true;
				taxPercDbl = rsLocal.getDouble(1);
				instVarMap.put("taxPerc", new Double(taxPercDbl));
				instVarMap.put("chgStat",rsLocal.getString(2));
			
				// The ancestor's tax form is copied only when the working node has no tax_form
				// value yet.
				if (getElementValueFromTaxNode(null, "tax_form") == null) {
					setTaxNodeValue("tax_form", rsLocal.getString(3));
					setTaxNodeValue("tax_form_date", rsLocal.getString(4));
				}
			}
			// For a frozen ancestor the percentage, e.g. "12.5", goes into currTaxCodePercMap so
			// later getTaxPerc calls return it, and the node's chg_stat becomes F.
			if (isAncFrozen) {
				currTaxCodePercMap.put(taxCode.trim(), taxPercDbl + "");
				setTaxNodeValue("chg_stat", "F");
			}
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
			BaseLogger.log("3", null, null,
			"Tax Percentage from setTaxFromAncestor() \n " + (Double)instVarMap.get("taxPerc"));
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception : TaxCalculation: setTaxFromAncestor() :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		} finally {
			try{
				if(stmtLocal != null){
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch(Exception e){
				throw new ITMException(e);
			}
		}
	}

	/**
	 * Splits at the first separator: "A,B,C" gives "A" and "B,C"; with no separator the rest is
	 * "". A null source throws.
	 */
	private String[] getToken(String source, String seperator) throws ITMException {
		String[] retSourceStr = new String[2];
		try{
			int p = source.indexOf(seperator);
			if (p == -1) {
				retSourceStr[0] = source;
				retSourceStr[1] = "";
			} else {
				retSourceStr[0] = source.substring(0, p);
				retSourceStr[1] = source.substring(p + 1);
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception : TaxCalc() :getToken() "+e);
			throw new ITMException(e);
		}
		return retSourceStr;
	}

	// Function to get Parameter values  from DISPARM
	private String getEnvDescription(String prdCode, String varName) throws ITMException {
		// The last matching DISPARM row wins; null or blank yields "NULLFOUND", which callers test
		// for instead of null.
		String varValue = null;
		String queryForVarValue = null;
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;

		try{
			queryForVarValue = "SELECT VAR_VALUE FROM DISPARM WHERE PRD_CODE = ? AND VAR_NAME = ?";

			stmtLocal = conn.prepareStatement(queryForVarValue);
			stmtLocal.setString(1, prdCode);
			stmtLocal.setString(2, varName);
			rsLocal = stmtLocal.executeQuery();

			while(rsLocal.next()){
				varValue = rsLocal.getString(1);
			}
			if(varValue == null || (varValue != null && varValue.trim().length() == 0)){
				varValue = "NULLFOUND";
			}
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
			BaseLogger.log("3", null, null, "Retrieved Parameter value from DISPARM for varName ["+ varName + "] for period ["+ prdCode + "] :["+ varValue+ "]");
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception : Taxcalculation : getEnvDescription() "+e);
			throw new ITMException(e);
		}finally{
			try{
				if(stmtLocal != null){
					stmtLocal.close();
					stmtLocal = null;
				}
			}catch(Exception e){
				throw new ITMException(e);
			}
		}
		return varValue;
	}

	// Function to calculate tax amount for tax method type
	private void taxAmtFromMethodType() throws ITMException{
		// methodDet holds the SQL text with ? placeholders, and each parameter takes the next
		// comma-separated input name. The parameter count is the number of ?-separated tokens
		// minus one, e.g. "... A=? AND B=? ORDER BY C" gives three tokens and two parameters.
		PreparedStatement pStmt = null;
		ResultSet rsLocal = null;
		String input = null;
		String tagValue = null;
		try {
			taxAmtFromMethodType = new ArrayList();
			String methodDetailStr = (String)instVarMap.get("methodDet");
			String methodInputStr = (String)instVarMap.get("methodInputAdv");
			boolean isInputAdv = true;

			if ((methodInputStr == null) || ("".equals(methodInputStr))) {
				isInputAdv = false;
				methodInputStr = (String)instVarMap.get("methodInput");
			}
			BaseLogger.log("3", null, null,
					"Calculating tax amount for tax method type for methodDet :["
					+ methodDetailStr
					+ "] methodInput :["
					+ (String)instVarMap.get("methodInput")
					+ "] methodInputAdv :["
					+ (String)instVarMap.get("methodInputAdv") + "]");

			String[] inputs = new String[2];

			StringTokenizer methodDetailStk = new StringTokenizer(methodDetailStr, "?");


			pStmt = conn.prepareStatement(methodDetailStr);
			int noOfParams = methodDetailStk.countTokens()-1;

			BaseLogger.log("3", null, null,
					"No. of params in Tax method SQL :[" + noOfParams + "]");

			for(int i = 1; i <= noOfParams; i++){
				inputs = getToken(methodInputStr, ",");
				input = inputs[0];
				methodInputStr = inputs[1];

				String dataType = "S";

				Node curDetail = null;
				ArrayList tokenList = null;

				// objectName binds objName and transactionSeries binds the series.
				if(globalVarsList.contains(input)){
					BaseLogger.log("3", null, null,
							"Global var used as input :[" + input + "]....");
					
					if(input.equals("objectName")){
						tagValue = objName;
					}else if(input.equals("transactionSeries")){
						tagValue = refSerStr;
					}
				}else if (isInputAdv) {
					// Advanced input is "form.rec.type.field": a T in the form part marks a
					// tax-node field, a blank form or rec means the current detail, and a blank
					// type keeps S. e.g. "2.1.D.rate" reads rate from Detail2 with domID 1 as a
					// double.
					BaseLogger.log("3", null, null,
					"Advance input used....");
					tokenList = getTokenList(input, ".");
					
					String formNo = (String)tokenList.get(0);
					boolean isTaxElement = false;
					if(formNo.toUpperCase().indexOf("T") != -1){
						isTaxElement = true;
						formNo = formNo.substring(0, formNo.toUpperCase().indexOf("T"));
					}
					formNo = (formNo.length() == 0) ? selDataObjCtx : formNo;
					
					String recNo = (String)tokenList.get(1);
					recNo = (recNo.length() == 0) ? selDataDomId : recNo;

					String tempDataType = (String)tokenList.get(2);
					if(tempDataType != null && tempDataType.length() > 0){
						dataType = tempDataType; 
					}
					input = (String)tokenList.get(3);
					BaseLogger.log("3", null, null,
							"Form No. :["+ formNo + "] Dom Id :[" + recNo + "] input field name :["
									+ input + "] isTaxElement :["+isTaxElement+"]");

					if(!isTaxElement){
						curDetail = searchNode(dataNode.getOwnerDocument(),formNo, recNo);
						if(curDetail != null){
							tagValue = getElementValueFromNode(input.trim(), curDetail);
						}
					}else{
						if(isNodeFoundInTaxDom(input) && getElementValueFromTaxNode(null, input.trim()) != null){
							tagValue = getElementValueFromTaxNode(null, input.trim());
						}
					}
				}else{
					// Plain input looks in the working tax node first, then in the line; if
					// neither has a value, tagValue keeps the previous parameter's value.
					if(isNodeFoundInTaxDom(input)){
						if(getElementValueFromTaxNode(null, input.trim()) != null){
							tagValue = getElementValueFromTaxNode(null, input.trim());
						}
					}else if(isNodeFound(input) && getNodeValue(input.trim()) != null){
						tagValue = getNodeValue(input.trim());
					}
				}

				BaseLogger.log("3", null, null,
						"Setting param [" + i + "] for datatype :["
								+ dataType + "] value :["
								+ tagValue + "]");

				if (dataType.toUpperCase().equals("I") || dataType.toUpperCase().equals("N")) {
					pStmt.setInt(i, Integer.parseInt(tagValue));
				} else if (dataType.toUpperCase().equals("D") || dataType.toUpperCase().equals("F")) {
					pStmt.setDouble(i, Double.parseDouble(tagValue));
				} else if (dataType.toUpperCase().equals("S")) {
					pStmt.setString(i, tagValue);
				} else if (dataType.toUpperCase().equals("T")) {
					if(tagValue != null && tagValue.length() > 0){
						E12GenericUtility genericUtility = new E12GenericUtility();
						tagValue = genericUtility.getValidDateTimeString(tagValue, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
						pStmt.setTimestamp(i, Timestamp.valueOf(tagValue));
					}else{
						pStmt.setNull(i, Types.NULL);
					}
				}
			}
			rsLocal = pStmt.executeQuery();

			while (rsLocal.next()) {
				BaseLogger.log("3", null, null,"Records found for Tax Method query....");
				taxAmtFromMethodType.add(rsLocal.getString(1));
			}
			BaseLogger.log("3", null, null,"taxAmtFromMethodType :" + taxAmtFromMethodType);
			rsLocal.close();
			rsLocal = null;
			pStmt.close();
			pStmt = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception : TaxCalculation : taxAmtFromMethodType() \n" + e);
			throw new ITMException(e);
		} finally {
			try{
				if(pStmt != null){
					pStmt.close();
					pStmt = null;
				}
			} catch(Exception e){
				throw new ITMException(e);
			}
		}
	}

	//Function to Get TaxMethod
	private String getTaxMethod() throws ITMException{

		// The last TAX row wins, and the method, possibly null, is also stored as taxMethod.
		String taxMethodStr = null;
		String taxCode = null;
		BaseLogger.log("2", null, null, "=============");
		BaseLogger.log("2", null, null, "TAX_METHOD");
		BaseLogger.log("2", null, null, "=============\n");

		PreparedStatement stmtLocal = null;
		String queryForTaxMethod = null;
		ResultSet rsLocal = null;

		try{

			taxCode = (String)instVarMap.get("taxCode");

			queryForTaxMethod = "SELECT TAX_METHOD FROM TAX WHERE TAX_CODE = ?";

			stmtLocal = conn.prepareStatement(queryForTaxMethod);
			stmtLocal.setString(1, taxCode);
			rsLocal = stmtLocal.executeQuery();

			while(rsLocal.next()){
				taxMethodStr = rsLocal.getString(1);
			}

			BaseLogger.log("3", null, null, "Tax Method is : " +taxMethodStr);
			instVarMap.put("taxMethod", taxMethodStr);
			rsLocal.close();
			rsLocal = null;
			stmtLocal.close();
			stmtLocal = null;
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception : Taxcalculation : getTaxMethod() "+e);
			throw new ITMException(e);
		}finally{
			try{
				if(stmtLocal != null){
					stmtLocal.close();
					stmtLocal = null;
				}
			}catch(Exception e){
				throw new ITMException(e);
			}
		}
		return taxMethodStr;
	}

	//Fetch MethodType from TaxMethod
	private  String getTaxMethodType() throws ITMException{
		
		// Returns null when the tax has no method, otherwise the METHOD_TYPE of the last TAXMETHOD
		// row after storing its SQL and inputs; a method without a TAXMETHOD row throws.
		String taxMethodTypeStr = null;
		String queryForTaxMethodType = null;
				
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		String taxMethodStr = null;
		try{
			taxMethodStr = getTaxMethod();
			BaseLogger.log("2", null, null, "=============");
			BaseLogger.log("2", null, null, "METHOD TYPE");
			BaseLogger.log("2", null, null, "=============\n");

			if(taxMethodStr != null){
				queryForTaxMethodType = "SELECT METHOD_TYPE, METHOD_DET, METHOD_INPUT,METHOD_INPUT_ADV FROM TAXMETHOD"
					+ "\tWHERE TAX_METHOD = ?";
				boolean isTaxMethodDefn = false;
				
				stmtLocal = conn.prepareStatement(queryForTaxMethodType);
				stmtLocal.setString(1, taxMethodStr);
				rsLocal = stmtLocal.executeQuery();

				while(rsLocal.next()){
					isTaxMethodDefn = true;
					taxMethodTypeStr = rsLocal.getString(1);
					instVarMap.put("methodType", taxMethodTypeStr);
					instVarMap.put("methodDet", rsLocal.getString(2));
					instVarMap.put("methodInput", rsLocal.getString(3));
					instVarMap.put("methodInputAdv", rsLocal.getString(4));
				}
				
				rsLocal.close();
				rsLocal = null;
				stmtLocal.close();
				stmtLocal = null;
				
				if(!isTaxMethodDefn)
					throw new Exception("Tax Method not defined for Tax Method :[" +taxMethodStr+"]");
			}
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception : Taxcalculation : getTaxMethodType() "+e);
			throw new ITMException(e);
		}finally{
			try{
				if(stmtLocal != null){
					stmtLocal.close();
					stmtLocal = null;
				}
			}catch(Exception e){
				throw new ITMException(e);
			}
		}
		return taxMethodTypeStr;
	}

	/**
	 * Finds the TAXRATE row of the node's tax set whose slab range holds slabAmt, bounds included;
	 * with slabs 0–500 and 500–1000, 500 matches both and the last row read wins. Returns
	 * "NOERROR" on a match, null when the node has no tax_set, and throws when no slab matches.
	 */
	private String getTaxRate (double slabAmt) throws ITMException
	{
		String errStr = null;
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		BaseLogger.log( "2", null, null, "===============================" );
		BaseLogger.log( "2", null, null, "TYPE       RATE           MIN_AMT" );
		BaseLogger.log( "2", null, null, "================================\n" );
		try {
			String taxSet =	getElementValueFromTaxNode( null, "tax_set" );
			if( taxSet != null ) {
				String queryForTaxRate = "SELECT TYPE, RATE, MIN_AMT FROM TAXRATE WHERE TAX_SET = ? " 
										+"AND MIN_SLAB <= ? AND MAX_SLAB >= ?";
				BaseLogger.log( "3", null, null, "queryForTaxRate :"+queryForTaxRate
								+" taxSet :["+taxSet+"] slabAmt :["+slabAmt+"]" );
				stmtLocal = conn.prepareStatement( queryForTaxRate );
				stmtLocal.setString( 1, taxSet );
				stmtLocal.setDouble( 2, slabAmt );
				stmtLocal.setDouble( 3, slabAmt );
				rsLocal = stmtLocal.executeQuery();
				while( rsLocal.next() ) {
					errStr = "NOERROR";
					instVarMap.put( "type", rsLocal.getString(1) );
					instVarMap.put( "rate", new Double( rsLocal.getDouble(2)) );
					instVarMap.put( "minAmt", new Double( rsLocal.getDouble(3)) );
					BaseLogger.log( "3", null, null, 
									rsLocal.getString(1) +" \t "+ rsLocal.getString(2) 
									+" \t "+ rsLocal.getString(3) );
				}
				rsLocal.close();
				rsLocal = null;
				stmtLocal.close();
				stmtLocal = null;
				if( errStr == null ) {
					throw new Exception( "Tax Rate not found Tax Set :["+taxSet+"]" );
				}
			}
		}
		catch( Exception e ) {
			BaseLogger.log( "0", null, null, "Exception : Taxcalculation : getTaxRate() " +e );
			throw new ITMException( e );
		}
		finally {
			try {
				if( stmtLocal != null ) {
					stmtLocal.close();
					stmtLocal = null;
				}
			}
			catch( Exception e ) {
				throw new ITMException( e );
			}
		}
		return errStr;
	}


	/**
	 * Slab base letters: G is rate × quantity, or the rate alone when no quantity field is named;
	 * N is rate × quantity less discount, e.g. 100 × 5 with 10% gives 450; Q is the quantity and R
	 * the rate. N becomes G when neither the quantity field nor discount exists; other letters or
	 * no slab base give 0. Field names come from the arguments, not the custom columns.
	 */
	private double getSlabBaseAmt ( double disc,String qtyFldStr, String rateFldStr )
	throws ITMException
	{
		double qtyFld = 0.0,rateFld = 0.0;
		String qtyFldValueStr = null,rateFldValueStr = null;
		double slabAmt = 0.0;
		try {
			String slabBaseStr = (String)instVarMap.get("slabBase");
			if( slabBaseStr != null ) {
				char slabBase = slabBaseStr.charAt(0);
				if( qtyFldStr != null ){
					qtyFldValueStr = getNodeValue(qtyFldStr);
					if(qtyFldValueStr != null && qtyFldValueStr.trim().length()>0 ) {
						qtyFld = Double.parseDouble(qtyFldValueStr.trim());
					}
				}
				if( rateFldStr != null ){
					rateFldValueStr = getNodeValue(rateFldStr);
					if(rateFldValueStr != null && rateFldValueStr.trim().length()>0 ) {
						rateFld =  Double.parseDouble(rateFldValueStr.trim());
					}
				}
				if( slabBase == 'N' ) {
					// should set slabBase as Gross Amount, if 
					// discount & qty nodes are not found.
					if( !isNodeFound(qtyFldStr ) && !isNodeFound("discount") ) {
						slabBase = 'G';
					}
				}
				switch( slabBase ) {
					case 'G'://Gross amount
						if(qtyFldStr==null || qtyFldStr.trim().length() == 0) {
							slabAmt = rateFld;
						}
						else {
							slabAmt = rateFld * qtyFld;
						}
					break;
	
					case 'N'://Net amount excluding discount
						slabAmt = rateFld * qtyFld;
						slabAmt = slabAmt - ( slabAmt * disc / 100 );
					break;
	
					case 'Q': //Quantity
						slabAmt =   qtyFld;
					break;
						case 'R': //Rate
						slabAmt = rateFld;
					break;
				}
			}
		}
		catch( Exception e ) {
			BaseLogger.log( "0", null, null, "Exception : Taxcalculation :  () " +e );
			throw new ITMException( e );
		}

		return slabAmt;
	}



	/**
	 * Reads the TAXBASE row of the current tax base into the map and returns the first letter of
	 * APPLY_ON; returns ' ' when no base is set and throws when the base has no row.
	 */
	private char getApplyOn() throws ITMException
	{
		String applyOnStr = null;
		char applyOnChar = ' ';
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		BaseLogger.log( "2", null, null, "======================================" );
		BaseLogger.log( "2", null, null, "apply_on  apply_perc apply_operator  apply_formula" );
		BaseLogger.log( "2", null, null, "======================================\n" );
		try {
			String taxBaseStr =(String)instVarMap.get("taxBase");
			if( taxBaseStr != null ) {
				String queryForApplyOn = "SELECT APPLY_ON, APPLY_PERC, APPLY_OPERATOR," 
										+" APPLY_FORMULA, TAX_EXPR, TAX_EXPR_INP " 
										+"FROM TAXBASE WHERE TAX_BASE = ?" ;
				BaseLogger.log( "3", null, null, " query for apply on : "+queryForApplyOn
								+" taxBase :["+taxBaseStr+"]" );
				boolean isTaxBaseExists = false;
				stmtLocal = conn.prepareStatement(queryForApplyOn);
				stmtLocal.setString( 1, taxBaseStr );
				rsLocal = stmtLocal.executeQuery();
				while( rsLocal.next() ) {
					isTaxBaseExists = true;
					instVarMap.put( "applyOn", rsLocal.getString(1) );
					instVarMap.put( "applyPerc", new Double(rsLocal.getDouble(2)) );
					instVarMap.put( "applyOperator", rsLocal.getString(3) );
					instVarMap.put( "applyFormula", rsLocal.getString(4) );
					instVarMap.put( "exprStr", rsLocal.getString(5) );
					instVarMap.put( "exprStrInput", rsLocal.getString(6) );
				}
				if( isTaxBaseExists ){
					applyOnStr = (String)instVarMap.get("applyOn");
					applyOnChar = applyOnStr.charAt(0);
					rsLocal.close();
					rsLocal = null;
					stmtLocal.close();
					stmtLocal = null;
				}
				else {
					throw new Exception( "Invalid Tax Base, setting not found in TAXBASE "+
										 "for Tax Base :["+taxBaseStr+"]" );
				}
			}
		}
		catch( Exception e ) {
			BaseLogger.log( "0", null, null, "Exception : Taxcalculation : getApplyOn() " +e );
			throw new ITMException( e );
		}
		finally {
			try {
				if( stmtLocal != null ) {
					stmtLocal.close();
					stmtLocal = null;
				}
			}
			catch( Exception e ) {
				throw new ITMException( e );
			}
		}
		BaseLogger.log( "2", null, null, "this.instVarMap :["+instVarMap + "]");
		return applyOnChar;
	}

	/**
	 * Apply amount by letter: A articles, G gross, N gross less discount, T rate__clg based less
	 * discount, E rate__clg based, Q quantity, R rate. The result is then scaled by the TAXBASE
	 * apply percentage, e.g. quantity 10, rate 25, G and 100% give 250; a NULL apply percentage
	 * reads as 0 and gives 0.
	 */
	private double getApplyAmt(double rate,double qty, double noOfArticle, double clgRate, 
			 				   double disc,String qtyFldStr, String rateFldStr, String tempTaxPerc) 
	throws ITMException
	{
		double qtyFld = 0.0, rateFld = 0.0;
		double applyAmt = 0;
		String amtFldValueStr = null;
		String qtyFldValueStr = null, rateFldValueStr = null;
		boolean isCustomColSet = false;
		try {
			// With both custom columns set, they replace the argument field names, and a rate
			// column that is not a field may hold a literal number.
			if(transRateCol != null && transQtyCol != null ) {
				rateFldStr = transRateCol;
				qtyFldStr = transQtyCol;
				isCustomColSet = true; 
			}
			char applyOn = this.getApplyOn();
	
			BaseLogger.log( "3", null, null, "Before qtyFldStr :["+qtyFldStr+"] rateFldStr :["+rateFldStr+"]");
			boolean isQtyFieldExists = isNodeFound(qtyFldStr);
			boolean isRateFieldExists = isNodeFound(rateFldStr);
			boolean isDiscountFieldExists = isNodeFound("discount");
			if( !isQtyFieldExists && !isCustomColSet) {
				qtyFldValueStr = this.getNodeValue("quantity");
				rateFldValueStr = this.getNodeValue("rate");
			}
			else {
				qtyFldValueStr = this.getNodeValue(qtyFldStr);
				rateFldValueStr = this.getNodeValue(rateFldStr);
				// the configured rate column may hold a literal number instead of a field name
				if( rateFldValueStr == null && isCustomColSet ) {
					try {
						rateFldValueStr = Double.parseDouble(rateFldStr) + "";
					}
					catch( NumberFormatException nfe ) {
						BaseLogger.log( "0", null, null, "Rate field set in Transetup is not a number" );
						rateFldValueStr = null;
					}
				}
			}
			if(qtyFldValueStr != null && qtyFldValueStr.trim().length()>0 ) {
				isQtyFieldExists = true;
				qtyFld = Double.parseDouble(qtyFldValueStr.trim());
			}
			if( rateFldValueStr != null && rateFldValueStr.trim().length()>0 ) {
				isRateFieldExists = true; 
				rateFld =  Double.parseDouble(rateFldValueStr.trim());
			}
			BaseLogger.log( "3", null, null, "After qtyFldStr :["+qtyFldStr+"] "
					+"rateFldStr :["+rateFldStr+"] qtyFld :["+qtyFld+"] " 
					+"rateFld :["+rateFld+"]");
			// The fallbacks are checked in order, so T without discount becomes E, and E without
			// rate__Clg then becomes G; field names match case-insensitively.
			if( applyOn == 'N' ) {
				if( !isDiscountFieldExists ) {
					applyOn = 'G';
				}
			}
			if( applyOn == 'T' ) {
				if( !isDiscountFieldExists ) {
					applyOn = 'E';
				}
			}
			if( applyOn == 'E' ){
				boolean isRate_clgFieldExists = isNodeFound("rate__Clg");
				if( !isRate_clgFieldExists ) {
					applyOn = 'G';
				}
			}
			BaseLogger.log( "3", null, null, "Final applyOn :["+applyOn+"]");
			switch( applyOn ) {
				case 'A'://No of Articles
					applyAmt = noOfArticle ;
					break;
				case 'G'://Gross amount   
					// Without a quantity, the amount field is used, else the rate alone; e.g.
					// amount "500" gives 500.
					if(!isQtyFieldExists) {
						amtFldValueStr = this.getNodeValue("amount");
						if(amtFldValueStr!=null && amtFldValueStr.trim().length()>0) {
							applyAmt = Double.parseDouble(amtFldValueStr.trim());
						}
						//rate should be set as taxbase amount, 
						//if quantity & amount fields are not found
						else {
							if( isRateFieldExists ) {
								applyAmt = rateFld;
							}
						}
					}
					else {
						applyAmt = qtyFld * rateFld;
					}
					break;
				case 'N'://Net amount excluding discount
					if(!isQtyFieldExists) {
						amtFldValueStr = this.getNodeValue("amount");
						if(amtFldValueStr!=null && amtFldValueStr.trim().length()>0) {
							applyAmt = Double.parseDouble(amtFldValueStr.trim());
						}
					}
					else {
						applyAmt =  qtyFld * rateFld;
					}
					applyAmt = applyAmt - ( applyAmt * (disc/100) );
					break;
				case 'T'://Net amount 
					BaseLogger.log( "3", null, null, "777777777777777 applyAmt:["+
							applyAmt+"] isQtyFieldExists :["+isQtyFieldExists+"] clgRate :["+clgRate+"]");
					if( !isQtyFieldExists ) {
						applyAmt = clgRate;
					}
					else {
						applyAmt =  qtyFld * clgRate;
					}
					applyAmt = applyAmt - ( applyAmt * (disc/100) );
					break;
				case 'E' : //Rate for dispatch
					if( isQtyFieldExists == false ) {
						applyAmt = clgRate;
					}
					else {
						applyAmt = qtyFld * clgRate;
					}
					break;
				case 'Q' :  //Quantity
					applyAmt = qtyFld;
					break;	
				case 'R' :  // Rate
					applyAmt = rateFld;
					break;	
			}
			Double applyPercDbl = (Double) instVarMap.get("applyPerc");
			double applyPerc = applyPercDbl.doubleValue();
			BaseLogger.log( "3", null, null, "Penukltimate applyAmt :["+applyAmt+"] "
					+"applyPerc :["+applyPerc+"]");
			applyAmt = (applyAmt * applyPerc )/100;
			BaseLogger.log( "3", null, null, "Final applyAmt :["+applyAmt+"]");
		}
		catch( Exception e ) {
			BaseLogger.log( "0", null, null, "Exception : Taxcalculation : getApplyAmt() " +e );
			throw new ITMException( e );
		}
		return applyAmt;
	}

	/**
	 * Runs up to four TAXSET queries and stops at the first that returns a row. Parameters bind in
	 * order: code, class (queries 0 and 1), chapter (0 and 2), table (trimmed for 2 and 3), then
	 * the date twice. It never returns null, because no match throws; on a match tax_set and
	 * tax_base are written to the node.
	 */
	private String getTaxBase(String taxCodeStr, String taxClassStr, String taxChapStr,
			String taxDate)
	throws ITMException
	{

		BaseLogger.log( "2", null, null, "TaxCalculation.getTaxBase() taxCodeStr:["+taxCodeStr+"]");
		BaseLogger.log( "2", null, null, "TaxCalculation.getTaxBase() taxClassStr:["+taxClassStr+"]");
		BaseLogger.log( "2", null, null, "TaxCalculation.getTaxBase() taxChapStr:["+taxChapStr+"]");
		BaseLogger.log( "2", null, null, "TaxCalculation.getTaxBase() taxDate:["+taxDate+"]");
		String taxBaseStr = null;
		String taxSetStr = null;
		String queryForTaxSlab[] = new String[4];
		PreparedStatement pstmt = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		ResultSet rsLocal = null;
		try {
			String taxTable = (String)instVarMap.get("taxTable");
			queryForTaxSlab[0] =  "SELECT TAX_SET, TAX_BASE, SLAB_BASE, ACCT_CODE, CCTR_CODE,"
				+" RECO_PERC, ACCT_CODE__RECO, CCTR_CODE__RECO FROM TAXSET "
				+"WHERE TAX_CODE = ? AND TAX_CLASS = ?"
				+" AND TAX_CHAP = ? AND TAX_TABLE = ?" 
				+" AND EFF_FROM <= ? AND ( VALID_UPTO >= ? OR VALID_UPTO is null )";
			queryForTaxSlab[1] =  "SELECT TAX_SET, TAX_BASE, SLAB_BASE, ACCT_CODE, CCTR_CODE, RECO_PERC, " +
			"ACCT_CODE__RECO, CCTR_CODE__RECO FROM TAXSET WHERE TAX_CODE = ?"
				+" AND TAX_CLASS = ? AND TAX_CHAP = '          '"
				+" AND TAX_TABLE = ? AND EFF_FROM <= ? AND ( VALID_UPTO >= ? OR VALID_UPTO is null )";
			queryForTaxSlab[2] =  "SELECT TAX_SET, TAX_BASE, SLAB_BASE, ACCT_CODE, CCTR_CODE, RECO_PERC, "
				+"ACCT_CODE__RECO, CCTR_CODE__RECO FROM TAXSET WHERE TAX_CODE = ?"
				+" AND TAX_CLASS = '     '  AND TAX_CHAP = ?"
				+" AND TAX_TABLE = ? AND EFF_FROM <= ? "
				+"AND ( VALID_UPTO >= ? OR VALID_UPTO is null )";
			queryForTaxSlab[3] =  "SELECT TAX_SET, TAX_BASE, SLAB_BASE, ACCT_CODE, CCTR_CODE,"
				+" RECO_PERC, ACCT_CODE__RECO, CCTR_CODE__RECO FROM TAXSET "
				+"WHERE TAX_CODE = ? AND TAX_CLASS = '     '"
				+" AND TAX_CHAP = '          ' \tAND TAX_TABLE = ?" 
				+" AND EFF_FROM <= ? AND ( VALID_UPTO >= ? OR VALID_UPTO is null )";
			// try from the most specific to the most generic tax set until a tax base is found
			for( int queryCount = 0; queryCount < 4 && taxBaseStr == null; queryCount++ ) {
				BaseLogger.log( "3", null, null, "executing query : "+queryForTaxSlab[queryCount]);
				pstmt = conn.prepareStatement( queryForTaxSlab[queryCount] );
				int paramIdx = 1;
				pstmt.setString( paramIdx++, taxCodeStr.trim() );
				if( queryCount == 0 || queryCount == 1 ) {
					pstmt.setString( paramIdx++, taxClassStr );
				}
				if( queryCount == 0 || queryCount == 2 ) {
					pstmt.setString( paramIdx++, taxChapStr );
				}
				pstmt.setString( paramIdx++, queryCount < 2 ? taxTable : taxTable.trim() );
				// The date is converted from the application to the database format; the row must
				// be effective from this date and valid up to it or open-ended.
				pstmt.setTimestamp( paramIdx++, Timestamp.valueOf(
									genericUtility.getValidDateTimeString(taxDate, 
									genericUtility.getApplDateFormat(), 
									genericUtility.getDBDateFormat() ) ) );
				pstmt.setTimestamp( paramIdx++, Timestamp.valueOf(
						genericUtility.getValidDateTimeString(taxDate, 
								genericUtility.getApplDateFormat(), 
								genericUtility.getDBDateFormat() ) ) );
				rsLocal = pstmt.executeQuery();
				// The last row of the first matching query fills the map; a NULL RECO_PERC reads
				// as 0, which turns recovery off.
				while( rsLocal.next() ) {
					taxBaseStr = rsLocal.getString(2);
					taxSetStr = rsLocal.getString(1);
					instVarMap.put("taxSet", taxSetStr );
					instVarMap.put( "taxBase", taxBaseStr );
					instVarMap.put( "slabBase", rsLocal.getString(3) );
					instVarMap.put( "taxBaseAcctCode", rsLocal.getString(4) );
					instVarMap.put( "taxBaseCctrCode", rsLocal.getString(5) );
					instVarMap.put( "recoPerc", new Double( rsLocal.getDouble(6)) );
					instVarMap.put( "acctCodeReco", rsLocal.getString(7) );
					instVarMap.put( "cctrCodeReco", rsLocal.getString(8) );
				}
				if( pstmt != null ) {
					pstmt.close();
					pstmt = null;
				}
			}
			BaseLogger.log( "3", null, null, " record set from get TaxBase : \n"+taxBaseStr);
			if( taxBaseStr != null ) {
				setTaxNodeValue("tax_set",(String) instVarMap.get("taxSet"));
				setTaxNodeValue("tax_base",taxBaseStr.trim());
				BaseLogger.log( "3", null, null, "TaxSet   : "+  (String) instVarMap.get("taxSet") );
				BaseLogger.log( "3", null, null, "TaxBase  : "+  taxBaseStr );
				BaseLogger.log( "3", null, null, "InstVarMap  : "+ instVarMap );
			}
			else if( taxBaseStr == null ) { 
				throw new Exception( "Tax Base not found for Tax Code :["+taxCodeStr
									+"] Tax Class :["+taxClassStr+"] Tax Chapter :["+taxChapStr
									+"] Tax Table :["+taxTable+"] for the given date :["+taxDate+"]" );
			}
			else if( taxSetStr == null ) { 
				throw new Exception( "Tax Set not found for Tax Code :["+taxCodeStr
									+"] Tax Class :["+taxClassStr+"] Tax Chapter :["+taxChapStr
									+"] Tax Table :["+taxTable+"] for the given date :["+taxDate+"]" );
			}
			rsLocal.close();
			rsLocal = null;
			if( pstmt != null ) {
				pstmt.close();
				pstmt = null;
			}
		}
		catch( Exception e ) {
			BaseLogger.log( "0", null, null, "Exception : Taxcalculation : getTaxBase() " +e );
			throw new ITMException( e );
		}
		finally {
			try {
				if( pstmt != null ) {
					pstmt.close();
					pstmt = null;
				}
			}
			catch( Exception e ) {
				throw new ITMException( e );
			}
		}

		return taxBaseStr;
	}

	/**
	 * A NULL EDIT_OPTION reads as N; A or R set cc_editopt to Y, other values to N. The currency
	 * may be null, which taxCalc replaces with the transaction currency. A code with no TAX row
	 * fails here because no edit option is read.
	 */
	private void setTaxCodeStatus(String taxCode) throws ITMException
	{
		String queryForTaxStatusStr = null;
		PreparedStatement stmtLocal = null; ResultSet rsLocal = null;
		String editOptionStr = null, currCodeTaxStr = null;
		
		try {
			queryForTaxStatusStr = "SELECT " +
									" CASE WHEN EDIT_OPTION IS NULL THEN 'N' ELSE EDIT_OPTION END, " +
							   		" CURR_CODE" +
							   " FROM " +
							   		" TAX " +
							   " WHERE " +
							   		" TAX_CODE = ?";
			BaseLogger.log("3", null, null, "TaxCalculation : setTaxCodeStatus : queryForTaxStatusStr :"+queryForTaxStatusStr+"\n");
			BaseLogger.log("3", null, null, "======================");
			BaseLogger.log("3", null, null, "EDIT_OPTION CURR_CODE");
			BaseLogger.log("3", null, null, "======================\n");
			
			stmtLocal = conn.prepareStatement(queryForTaxStatusStr);
			stmtLocal.setString(1, taxCode);
			rsLocal = stmtLocal.executeQuery();
			while(rsLocal.next())
			{
				editOptionStr = rsLocal.getString(1);
				currCodeTaxStr = rsLocal.getString(2);
			}
			
			char editOptChar = editOptionStr.charAt(0);
			if(editOptChar == 'A' || editOptChar == 'R')
				setTaxNodeValue("cc_editopt", "Y");
			else
				setTaxNodeValue("cc_editopt", "N");
			
			instVarMap.put("currCode", currCodeTaxStr);	
			
			instVarMap.put("editOpt", editOptionStr);
			
			rsLocal.close(); rsLocal = null;
			stmtLocal.close(); stmtLocal = null;
			
		} catch(Exception e) {
			BaseLogger.log("0", null, null, "Exception : Taxcalculation : setTaxCodeStatus() "+e);
			throw new ITMException(e);
		} finally {
			try {
				if(stmtLocal != null)
				{
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch(Exception e) {
				throw new ITMException(e);
			}
		}
		return;
	}
	
	/**
	 * Returns modIdStr when TENVSEQ has rows for the environment and series, else six spaces, the
	 * generic series; e.g. series S-INV with no rows gives "      ".
	 */
	private String getRefSer(String taxEnvStr, String modIdStr) throws ITMException
	{
		String queryForCountTaxCodes = null, refSerStr = modIdStr;
		PreparedStatement stmtLocal = null; ResultSet rsLocal = null;
		int countRec=0;
		
		queryForCountTaxCodes = "SELECT " +
									" COUNT(1) " +
								" FROM " +
									" TENVSEQ " +
								" WHERE " +
									" TAX_ENV=?" +
									" AND REF_SER=?";
		BaseLogger.log("2", null, null, "TaxCalculation : getRefSer : queryForCountTaxCodes :"+queryForCountTaxCodes+"\n");
		try {
			stmtLocal = conn.prepareStatement(queryForCountTaxCodes);
			stmtLocal.setString(1, taxEnvStr);
			stmtLocal.setString(2, modIdStr);
			rsLocal = stmtLocal.executeQuery();
			BaseLogger.log("3", null, null, "refrence Series for which we are searching  no. of records in tenvseq table  : " +refSerStr);
			while(rsLocal.next())
				countRec = rsLocal.getInt(1);
			if(countRec==0)
				refSerStr = "      ";
			
			rsLocal.close(); rsLocal = null;
			stmtLocal.close();stmtLocal = null;
			BaseLogger.log("3", null, null, "NO. of Records for current tax Environment and refrence Series are : "+countRec);
			BaseLogger.log("3", null, null, "refrence Series returns on the basis of  searching  no. of records in tenvseq table  : " +refSerStr);
		} catch(Exception e) {
			BaseLogger.log("0", null, null, "Exception : TaxCalc : countTaxCodes : \n"+e);
			throw new ITMException(e);
		} finally {
			try {
				if(stmtLocal != null)
				{
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch(Exception e) {
				throw new ITMException(e);
			}
		}
		return refSerStr;
	}
	
	/**
	 * Reads the environment's codes in SEQ_NO order, six values per row, into taxCodeList;
	 * noOfTaxCodes counts the rows.
	 */
	private void getTaxCodes(String taxEnvStr, String refSerStr) throws ITMException
	{
		BaseLogger.log("2", null, null, "=========================================================");
		BaseLogger.log("2", null, null, "tax_code\ttaxtable    taxtablemark    usemarking    acctcode    cctrcode ");
		BaseLogger.log("2", null, null, "=========================================================");		
		
		PreparedStatement stmtLocal = null; ResultSet rsLocal = null;
		
		try {
			String modIdStr = getRefSer(taxEnvStr, refSerStr); 
			taxCodeList = new ArrayList();
			
			String queryForTaxCodes = "SELECT" +
											" TAX_CODE,TAX_TABLE,TAX_TABLE__MARK, USE_MARKING, ACCT_CODE, CCTR_CODE " +
									  "	FROM " +
											"TENVSEQ " +
									  " WHERE " +
											"TAX_ENV=?" +
											" AND REF_SER=?" + " ORDER BY SEQ_NO";
			
			stmtLocal = conn.prepareStatement(queryForTaxCodes);
			stmtLocal.setString(1, taxEnvStr);
			stmtLocal.setString(2, modIdStr);
			rsLocal = stmtLocal.executeQuery();
			while(rsLocal.next())
			{
				noOfTaxCodes++;
				taxCodeList.add(rsLocal.getString(1));
				taxCodeList.add(rsLocal.getString(2));
				taxCodeList.add(rsLocal.getString(3));
				taxCodeList.add(rsLocal.getString(4));
				taxCodeList.add(rsLocal.getString(5));
				taxCodeList.add(rsLocal.getString(6));
			}
			rsLocal.close(); rsLocal=null;
			stmtLocal.close(); stmtLocal=null;
		} catch(Exception e) {
			BaseLogger.log("0", null, null, "Exception : TaxCalculation : getTaxCodes : \n"+e);
			throw new ITMException(e);
		} finally {
			try {
				if(stmtLocal != null)
				{
					stmtLocal.close();
					stmtLocal = null;
				}
			} catch(Exception e) {
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", null, null, "this.taxCodeList :"+this.taxCodeList);
		
	}
	
	/**
	 * Returns the rate from currCodeTranStr to currCodeStr. Codes equal ignoring case and spaces
	 * give 1. Otherwise the date (application format, or today) selects a DAILY_EXCH_RATE_SELL_BUY
	 * row: the series chooses the buy, sell or plain column, a missing direct row uses the
	 * inverted reverse rate, and both steps are retried with EXCH_RATE. No rate returns 0.
	 */
	private double getExchangeRate(String currCodeTranStr, String currCodeStr, String loginSiteStr, String taxCalcDate, String asType)
	throws ITMException
{
	BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() currCodeTranStr : [" + currCodeTranStr + "]" );
	BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() currCodeStr : [" + currCodeStr + "]" );
	BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() loginSiteStr : [" + loginSiteStr + "]" );
	BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() taxCalcDate : [" + taxCalcDate + "]" );
	BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() asType : [" + asType + "]" );
	BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() refSerStr : [" + refSerStr + "]" );
	
	String ls_fin_entity = "";
	String ls_curr_code__to = "";
	String var_value = "";
	String type = "";
	double lc_exch_rate=0;
	
	PreparedStatement stmtInner = null;
	String sql = "";
	PreparedStatement pstmt = null;
	PreparedStatement pstmt1 = null;
	ResultSet rs = null;
	ResultSet rs1 = null;
	Timestamp tranDate = null;
	
	E12GenericUtility genericUtility = new E12GenericUtility();
	try {
		
		// same transaction and base currency: rate is 1
		if (currCodeTranStr.trim().equalsIgnoreCase(currCodeStr.trim()) ) 
		{
			return 1;
		}
		
		if (taxCalcDate != null && taxCalcDate.length() > 0) 
		{
			//Transfer docdate into the valid date format of the database
			taxCalcDate = genericUtility.getValidDateString ( taxCalcDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat() );			
			tranDate = Timestamp.valueOf( taxCalcDate + " 00:00:00" );			
		}
		else 
		{
			Date todayDate = new Date(System.currentTimeMillis());
			taxCalcDate = genericUtility.getValidDateString ( todayDate.toString(), "yyyy-MM-dd", genericUtility.getDBDateFormat() ); 
			tranDate = Timestamp.valueOf( taxCalcDate + " 00:00:00" );
		}
		
		// A blank tax currency means the currency of the login site's financial entity; if that is
		// not found, the target stays "".
		if(currCodeStr.equals(""))
		{  //basecurr Blank case: take the currency of the site's financial entity
			try
			{
				sql = "SELECT FIN_ENTITY FROM SITE WHERE SITE_CODE = ?";
				PreparedStatement stmt = conn.prepareStatement( sql );
				stmt.setString( 1, loginSiteStr.trim() );
				rs = stmt.executeQuery();
				if( rs.next() )
				{
					ls_fin_entity = rs.getString(1);
								
					// finent currcode
					sql = "SELECT CURR_CODE FROM FINENT WHERE FIN_ENTITY = ?";
					stmtInner = conn.prepareStatement( sql );
					stmtInner.setString( 1, ls_fin_entity.trim() );
					rs = stmtInner.executeQuery();
					if( rs.next() )
					{
						ls_curr_code__to = rs.getString(1);
					}
				}
				stmt.close(); stmt = null;	
				rs.close(); rs = null;
			}
			catch( Exception e )
			{
				BaseLogger.log("0", null, null, "Exception :: [][getDailyExchRateSellBuy] ::"+e);
			}
		}
		else{
			ls_curr_code__to = currCodeStr;
		}
		
		// e.g. P-ORD reads EXCH_RATE__BUY and S-INV reads EXCH_RATE__SELL; a series in neither
		// list reads EXCH_RATE.
		String exchRateColName = "";
		if(refSerStr != null && refSerStr.length() > 0)
		{
			if( refSerStr.trim().equalsIgnoreCase("VOUCH") 
				||	refSerStr.trim().equalsIgnoreCase("DRNPAY")
				||	refSerStr.trim().equalsIgnoreCase("P-ORD")
				||	refSerStr.trim().equalsIgnoreCase("P-RCP")
				||	refSerStr.trim().equalsIgnoreCase("P-RET")
				||	refSerStr.trim().equalsIgnoreCase("P-CON")
				||	refSerStr.trim().equalsIgnoreCase("D-RCP")
				||	refSerStr.trim().equalsIgnoreCase("P-ADV")
				||	refSerStr.trim().equalsIgnoreCase("P-AMD")
				||	refSerStr.trim().equalsIgnoreCase("P-RET")
				||	refSerStr.trim().equalsIgnoreCase("M-VOUC")
			  )
			{
				exchRateColName = "EXCH_RATE__BUY" ; 
			}
			else if(	refSerStr.trim().equalsIgnoreCase("S-DSP")
					|| refSerStr.trim().equalsIgnoreCase("S-INV")
					|| refSerStr.trim().equalsIgnoreCase("S-ORD")
					|| refSerStr.trim().equalsIgnoreCase("S-AMD")
					|| refSerStr.trim().equalsIgnoreCase("D-ORD")
					|| refSerStr.trim().equalsIgnoreCase("D-ISS")
					|| refSerStr.trim().equalsIgnoreCase("MDRCRC")
					|| refSerStr.trim().equalsIgnoreCase("MDRCRD")
					|| refSerStr.trim().equalsIgnoreCase("RCP")
				)
			{
				exchRateColName = "EXCH_RATE__SELL"  ;			
			}
			else
			{
				exchRateColName = "EXCH_RATE"  ;
			}
		} 
		BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() exchRateColName : [" + exchRateColName + "]" );		
		
		try
		{
						
			sql = "SELECT "+ exchRateColName + " FROM DAILY_EXCH_RATE_SELL_BUY "
				+ "WHERE CURR_CODE = ? "
				+ "AND CURR_CODE__TO = ? "
				+ "AND ? BETWEEN FROM_DATE AND TO_DATE";
			pstmt = conn.prepareStatement( sql );
			pstmt.setString ( 1, currCodeTranStr.trim());
			pstmt.setString ( 2, ls_curr_code__to.trim());
			pstmt.setTimestamp ( 3, tranDate);
			rs = pstmt.executeQuery();
			
			if(rs.next())
			{
				lc_exch_rate = rs.getDouble( 1 );
				BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() lc_exch_rate 3967 : [" + lc_exch_rate + "]" );				
			}
			
			// no direct rate: use the inverse of the reverse rate
			if( lc_exch_rate == 0)
			{
				sql = "SELECT "+ exchRateColName + " FROM DAILY_EXCH_RATE_SELL_BUY "
					+"WHERE CURR_CODE = ? "
					+"AND CURR_CODE__TO = ? "
					+"AND ? BETWEEN FROM_DATE AND TO_DATE";
				pstmt1 = conn.prepareStatement( sql );
				pstmt1.setString ( 1, ls_curr_code__to.trim());
				pstmt1.setString ( 2, currCodeTranStr.trim());
				pstmt1.setTimestamp ( 3, tranDate);
				rs1 = pstmt1.executeQuery();
				if( rs1.next() )
				{
					lc_exch_rate = rs1.getDouble( 1 );
					BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() lc_exch_rate 3979  : [" + lc_exch_rate + "]" );					
					if( lc_exch_rate != 0 )
					{
						// e.g. a reverse rate of 80 gives 1/80 = 0.0125.
						lc_exch_rate = 1 / lc_exch_rate;
						BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() lc_exch_rate 3983 : [" + lc_exch_rate + "]" );
					}
				}
				rs1.close();rs1 = null;
				pstmt1.close();pstmt1 = null;
			}
			rs.close();rs = null;
			pstmt.close();pstmt = null;
		}
		catch( SQLException e )
		{
			BaseLogger.log("0", null, null, "Exception :: [][getDailyExchRateSellBuy]"+sql+e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		catch( Exception ex )
		{
			BaseLogger.log("0", null, null, "Exception []::"  + ex.getMessage() );
			ex.printStackTrace();
			throw new ITMException(ex);
		}
		finally
		{
			try{
				if( pstmt != null ){pstmt.close();pstmt=null;}
				if( rs != null ){rs.close(); rs=null;};
				if( pstmt1 != null ){pstmt1.close(); pstmt1=null;}
				if( rs1 != null ){rs1.close();rs1=null;}
					
				if( stmtInner != null) { stmtInner.close(); stmtInner = null; }
			}
			catch( Exception e )
			{
				BaseLogger.log("0", null, null, "Exception []" +e.getMessage() +":" );
			}
		}

		// fall back to the plain EXCH_RATE column
		if( lc_exch_rate == 0)
		{
			try
			{
				sql = "SELECT EXCH_RATE FROM DAILY_EXCH_RATE_SELL_BUY "
					+ "WHERE CURR_CODE = ? "
					+ "AND CURR_CODE__TO = ? "
					+ "AND ? BETWEEN FROM_DATE AND TO_DATE";
				pstmt = conn.prepareStatement( sql );
				pstmt.setString ( 1, currCodeTranStr.trim());
				pstmt.setString ( 2, ls_curr_code__to.trim());
				pstmt.setTimestamp ( 3, tranDate);
				rs = pstmt.executeQuery();
				
				if(rs.next()){
					lc_exch_rate = rs.getDouble( 1 );
					BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() lc_exch_rate 4045 : [" + lc_exch_rate + "]" );					
				}
			
				if( lc_exch_rate == 0)
				{
					sql = "SELECT EXCH_RATE FROM DAILY_EXCH_RATE_SELL_BUY "
						+ "WHERE CURR_CODE = ? "
						+ "AND CURR_CODE__TO = ? "
						+ "AND ? BETWEEN FROM_DATE AND TO_DATE";
					pstmt1 = conn.prepareStatement( sql );
					pstmt1.setString ( 1, ls_curr_code__to.trim());
					pstmt1.setString ( 2, currCodeTranStr.trim());
					pstmt1.setTimestamp ( 3, tranDate);
					rs1 = pstmt1.executeQuery();
					
					if( rs1.next() )
					{
						lc_exch_rate = rs1.getDouble( 1 );
						BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() lc_exch_rate 4056 : [" + lc_exch_rate + "]" );						
						if( lc_exch_rate != 0 )
						{
							lc_exch_rate = 1/lc_exch_rate;
							BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() lc_exch_rate 4060 : [" + lc_exch_rate + "]" );
						}
					}
					rs1.close();rs1 = null;
					pstmt1.close();pstmt1 = null;
				}
				rs.close();rs = null;
				pstmt.close();pstmt = null;
			}
			catch( SQLException e )
			{
				BaseLogger.log("0", null, null, "Exception ::[][getDailyExchRateSellBuy]"+sql+e);
				e.printStackTrace();
				throw new ITMException(e);
			}
			catch( Exception ex )
			{
				BaseLogger.log("0", null, null, "Exception []::"  + ex.getMessage() );
				ex.printStackTrace();
				throw new ITMException(ex);
			}
			finally
			{
				try{
					if( pstmt != null ) { pstmt.close(); pstmt = null; }
					if( rs != null ) { rs.close(); rs = null; }
					if( pstmt1 != null ) { pstmt1.close(); pstmt1 = null; }
					if( rs1 != null ) { rs1.close(); rs1 = null; }
				}
				catch( Exception e )
				{
					BaseLogger.log("0", null, null, "Exception []" +e.getMessage() +":" );
				}
			}
		}
		return lc_exch_rate;		
	}
	catch(Exception e)
	{
		BaseLogger.log("0", null, null, "TaxCalculation:getExchangeRate:Exception []::"  + e.getMessage() );
		e.printStackTrace();
		throw new ITMException(e); 
	}
}

	/**
	 * Reads the current transaction's TAXTRAN row for this line, tax line and code; when found, it
	 * stores the percentage and change status in the map and copies tax form and date to the node,
	 * with the last row winning. Returns the form, or null when there is no row or any key is
	 * null.
	 */
	private String getTaxForm(String tranCode, String tranId, String dataLineStr, String lineNoTax, String taxCodeStr) throws ITMException {

		BaseLogger.log("2", null, null, "start taxform taxPerc :["+ (instVarMap.get("taxPerc") ) +"]" );

		String taxFormStr = null;

		BaseLogger.log("2", null, null, "=============================");
		BaseLogger.log("2", null, null, "tax_perc, chg_stat, tax_form, tax_form_date");
		BaseLogger.log("2", null, null, "================================\n");

		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;

		try {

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
				while (rsLocal.next()) {

					instVarMap.put("taxPerc", new Double(rsLocal.getDouble(1)));
					instVarMap.put("chgStat", rsLocal.getString(2));
					taxFormStr = rsLocal.getString(3);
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
	 * Rounds amt to a multiple of roundTo by the first letter: P down, X up, R to the nearest with
	 * halves going up. With step 0.05, R gives 12.37 → 12.35 and 12.38 → 12.40, P gives 12.38 →
	 * 12.35, and X gives 12.31 → 12.35 while keeping 12.35. Other letters keep the amount; the
	 * remainder comes from getMod.
	 */
	private double rndAmt(double amt, String round, double roundTo, String transDB) throws ITMException {

		double rndAmt = 0;
		double multiplier = 1;
		double modVal = 0;

		BaseLogger.log("2", null, null, "amount(rndAmt):" + amt);

		try {

			// A negative amount is rounded as its absolute value and the sign is restored at the
			// end, so 'P' always moves toward zero. A zero step keeps the amount. Because this
			// branch comes first, the 'N' check below is skipped for negatives: 'N' then falls
			// through to the default case and keeps the amount.
			if (amt < 0) {

				if (roundTo == 0) { // roundTo can't be zero

					return amt;
				}
				multiplier = -1;
				amt = Math.abs(amt);

			} else if (amt == 0) {

				return amt;
			} else if (round.equals("N")) { // No more rounding is there

				return amt;
			} else if (roundTo == 0) { // roundTo can't be zero

				return amt;
			}

			// The remainder from the database decides the branch; e.g. MOD(12.38, 0.05) of about
			// 0.03 is not below 0.025, so R rounds up.
			modVal = getMod(amt, roundTo, transDB);

			String roundStr = round;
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

				if (modVal < (roundTo / 2)) {

					rndAmt = amt - modVal;
				} else {

					rndAmt = amt - modVal + roundTo;
				}
				break;

			default:
				rndAmt = amt;
			}

			rndAmt = rndAmt * multiplier;

			BaseLogger.log("3", null, null, "rountTo amount(rndAmt):" + rndAmt);

		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : TaxCalcualtion : rndAmt() \n");
			throw new ITMException(e);
		}
		return rndAmt;
	}

	/**
	 * Returns the first letter of TAX_TYPE for the code, or 'A' when the column is NULL; a code
	 * with no TAX row throws.
	 */
	private char getVoucherTypeA(String taxCodeStr) throws ITMException {

		String vTypeStr = null;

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

		return vTypeStr.charAt(0);

	}

	/**
	 * Searches every node in taxArrLst for a direct child element named elementName whose trimmed
	 * text equals the trimmed elementValue. The inner break stops only that node's scan, so with
	 * several matches the last node in the list wins. Returns null when nothing matches.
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
	 * Returns the text of the first elementNodeName child of the matching node, or null when no
	 * node matches or the element is empty.
	 */
	private String getElementValue(int cntTaxCodes, String elementNodeName, String tagName, String tagValue) throws ITMException {

		Node ParentNode = null;

		String elementValueStr = null;

		try {

			ParentNode = getParentNode(cntTaxCodes, tagName, tagValue);

			if (ParentNode != null) {

				NodeList childNodeList = ParentNode.getChildNodes();

				for (int i = 0; i < childNodeList.getLength(); i++) {

					Node elementNode = childNodeList.item(i);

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

	/**
	 * True when dataNode has a direct child of that name, compared case-insensitively and of any
	 * node type; a null name gives false.
	 */
	private boolean isNodeFound(String nodeName) throws ITMException {

		boolean isFound = false;

		try {

			if (searchNode(this.dataNode, nodeName) != null) {

				isFound = true;
			}

		} catch (Exception e) {

			BaseLogger.log("0", null, null, "Exception : taxCalc : isNodeFound() \n" + e);
			throw new ITMException(e);
		}

		return isFound;
	}

	/**
	 * Text of the first direct element child of the line whose name matches case-insensitively and
	 * which has content; an empty element is skipped and the search goes on. Null when none
	 * matches, including for a null name.
	 */
	private String getNodeValue(String NodeName) throws ITMException {

		String tagValueStr = null;

		try {

			NodeList taxElements = dataNode.getChildNodes();

			for (int j = 0; j < taxElements.getLength(); j++) {

				Node taxElement = taxElements.item(j);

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

	/**
	 * Exact, case-sensitive match among the working tax node's direct element children; the
	 * element may be empty.
	 */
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

	/**
	 * A null currTaxNode means the working tax node. Returns the text of the first direct child
	 * element with the trimmed name, matched case-sensitively, that has content, or null.
	 */
	private String getElementValueFromTaxNode(Node currTaxNode, String elementName) throws ITMException {

		BaseLogger.log("2", null, null, "getElementValueFromTaxNode start "+ (Calendar.getInstance().get(Calendar.MINUTE)) +":"+(Calendar.getInstance().get(Calendar.SECOND)));
		String elementValue = null;

		try {

			currTaxNode = currTaxNode == null ? this.workingTaxNode : currTaxNode;

			NodeList childNodeList = currTaxNode.getChildNodes();
			int noOfTaxChildren =  childNodeList.getLength();

			for (int j = 0; j < noOfTaxChildren; j++) {
				
				Node elementNode = childNodeList.item(j);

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

	/**
	 * Updates only an element that already exists in the working node; an absent name changes
	 * nothing and is not reported. A null value becomes empty text, and an empty element is
	 * replaced by a new one. For tax_perc, when isTaxPercEditable is false, the element gets
	 * protect="1" and cc_editopt is set to N.
	 */
	private void setTaxNodeValue(String nodeName, String nodeValue) throws ITMException {

		BaseLogger.log("2", null, null, "setTaxNodeValue : nodeName :"+ nodeName +": nodeValue :"+ nodeValue + ":");
		Document dom = this.workingTaxNode.getOwnerDocument();

		try {

			if(nodeValue == null){
				nodeValue = "";
			}

			NodeList childNodeList = this.workingTaxNode.getChildNodes();
			boolean toProtect = false;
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

						Element sourceElement = dom.createElement(nodeName);
						
						if (toProtect) {
							sourceElement.setAttribute("protect", "1");
							setTaxNodeValue("cc_editopt", "N");
						}
						
						Text sourceText = dom.createTextNode(nodeValue);
						sourceElement.appendChild(sourceText);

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

		// Each write that finds its element on the line appends "<name>value</name>" to
		// taxChangeStrBuff, which taxCalc returns; an absent element is neither written nor
		// recorded.
		BaseLogger.log("2", null, null, "setDataNodeValue : nodeName :"+ nodeName +": nodeValue :"+ nodeValue + ":");

		Document dom = this.dataNode.getOwnerDocument();

		try {

			if(nodeValue == null){
				nodeValue = "";
			}

			NodeList childNodeList = this.dataNode.getChildNodes();

			for (int j = 0; j < childNodeList.getLength(); j++) {

				Node elementNode = childNodeList.item(j);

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
	 * First direct child of any node type whose name matches case-insensitively, or null; nested
	 * nodes are not searched.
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

	/**
	 * Appends the working node to each Taxes child of the line, setting its domID to that
	 * element's child count plus one, e.g. "1" in an empty Taxes, then "2". The template node must
	 * carry a domID attribute or this throws; if the line has no Taxes element, nothing is
	 * appended.
	 */
	private void appendTaxNodeInDetail() throws ITMException {
		BaseLogger.log("2", null, null, "appending Tax Node in Detail . . . . . . . . . . . . . .");
		try {
			NodeList dataNodeChildList = this.dataNode.getChildNodes();
			int dataNodeChildListLen = dataNodeChildList.getLength();
			for(int i = 0; i < dataNodeChildListLen;i++ ){
				if(dataNodeChildList.item(i) != null && dataNodeChildList.item(i).getNodeName().equalsIgnoreCase("Taxes")){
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

	/**
	 * Replaces each Taxes child with a new empty Taxes element carrying status="N"; the shallow
	 * import takes the element and its attribute but no children. A line without Taxes is left
	 * unchanged.
	 */
	private void removeTaxNodeInDetail() throws ITMException {
		
		BaseLogger.log("2", null, null, "TaxCalculation : Removing TaxNodes from Detail");
		
		try {
			NodeList dataNodeChildList = this.dataNode.getChildNodes();
			int dataNodeChildListLen = dataNodeChildList.getLength();
			for(int i = 0; i < dataNodeChildListLen;i++ ){
				
				if(dataNodeChildList.item(i) != null && dataNodeChildList.item(i).getNodeName().equalsIgnoreCase("Taxes")){
					
					Document dom = dataNode.getOwnerDocument();
				
					dataNode.replaceChild(dom.importNode(parseString("<Taxes status='N'></Taxes>").getFirstChild(), false), dataNodeChildList.item(i));
				
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TaxCalculation: removeTaxNodeInDetail :==>\n" + e);
			throw new ITMException(e);
		}
	}  

	/**
	 * New connection from ConnDriver for the given database name; the caller owns it and must
	 * close it.
	 */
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
	
	/**
	 * Serializes without an XML declaration in CommonConstants.ENCODING; a failure throws
	 * ITMException.
	 */
	private String serializeDom(Node dom) throws ITMException {
		String retString = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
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

	/**
	 * Parses the string into a new namespace-aware Document with comments dropped and external
	 * entities and DTDs off; the bytes come from String.getBytes(), which uses the platform
	 * default charset.
	 */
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
			ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.getBytes());
			dom = db.parse(baos);
		} catch (Exception e) {
			dom = null;
			BaseLogger.log("0", null, null, "Exception :MasterStatefulEJB :parseString :==>\n" + e);
			throw new ITMException(e);
		}
		return dom;
	}

	/**
	 * Null or blank input returns null. A one-character delimiter splits at every occurrence and
	 * keeps empty tokens: "a..b" on "." gives a, "", b, and ".x" gives "", x. A bracket pair such
	 * as "[]" collects each enclosed text, so "[a][b]" gives a, b. Other delimiters give an empty
	 * list.
	 */
	private ArrayList getTokenList(String tokenString,String delimiter) throws Exception
	{
BaseLogger.log("2",null,null,"Getting arraylist from the string :"+ tokenString + ": delimiter :"+delimiter+":");
		ArrayList returnList=null;
		
		if(tokenString==null || "".equals(tokenString.trim()))
			return returnList;
		else returnList = new ArrayList();
		
		if(delimiter.length()==1)
		{
			int endIndex = 0;
			while(tokenString.indexOf(delimiter)!=-1)
			{
				endIndex = tokenString.indexOf(delimiter);
				returnList.add(tokenString.substring(0,endIndex));
				tokenString = tokenString.substring(endIndex+1,tokenString.length());
			}
			returnList.add(tokenString.substring(0,tokenString.length()));
		
		}
		else if(delimiter.length()==2)
		{
			if(delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()"))
			{
				int endIndex = 0;
				while(tokenString.indexOf(delimiter.substring(0,1)) !=-1)
				{
					endIndex = tokenString.indexOf(delimiter.substring(1));
					returnList.add(tokenString.substring(1,endIndex));
					tokenString = tokenString.substring(endIndex+1,tokenString.length());
				}
			}
		}
		
		
		return returnList;
	
	}
	

	/**
	 * A blank context or id means "1". Looks at every element named "Detail" plus the context in
	 * the document and returns the first whose domID equals nodeID ignoring case, or null; a
	 * Detail element without domID throws.
	 */
	private Node searchNode( Document dom, String objContext,  String nodeID ) throws ITMException 
	{
		Node detailNode = null;
		try 
		{
			objContext = ( objContext == null || objContext.length() == 0 ) ? "1" : objContext;
			nodeID = ( nodeID  == null || nodeID.length() == 0 ) ? "1" : nodeID;
		
			// get Detail list
			NodeList detailList = dom.getElementsByTagName( "Detail" + objContext ); 
	
			int detListLength = detailList.getLength();
			
			// get  parent node with  attribute domId = nodeId
			for ( int ctr = 0; ctr< detListLength; ctr++ )
			{
				Node curDetail = detailList.item(ctr);
			
				if ( curDetail.getAttributes().getNamedItem( "domID" ).getNodeValue().equalsIgnoreCase( nodeID ) ) 
				{
BaseLogger.log("3",null,null,"Found node...");
					detailNode = curDetail;
					break;
				}
			} // end of for ctr
		} //	end of try
		catch ( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNode :"+ e );
			throw new ITMException(e); 
		}
		return detailNode;
	}
	
	
	
	/**
	 * A null context means "1", but an empty one is kept, which gives the tag "Detail".
	 */
	private NodeList searchNodes( Document dom, String objContext ) throws ITMException 
	{
		NodeList detailList = null;
		try 
		{
			objContext = ( objContext == null ) ? "1" : objContext;
			
			// get Detail list
			detailList = dom.getElementsByTagName( "Detail" + objContext ); 
		} //	end of try
		catch ( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNodes :"+ e );
			throw new ITMException(e); 
		}
		return detailList;
	}
	
	/**
	 * Finds the tax node in taxArrLst whose tax_code matches and reads the named element, "" when
	 * absent; a code with no node makes the read throw.
	 */
	private String getElementValueFromTaxesNode( String elementName,String taxCode) throws ITMException
	 {
BaseLogger.log("2",null,null,"getElementValueFromTaxesNode start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		String elementVal = "";
		try// get the node holding the given tax code
		{

			
BaseLogger.log("9",null,null,"this.detailDom::::::::"+this.detailDom);
BaseLogger.log("3",null,null,"Searching for node with Tax code :[" + taxCode +"]");		
			Node taxNode = this.getParentNode(0,"tax_code",taxCode);

	        elementVal = getElementValueFromNode(elementName,taxNode);
			
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNode :"+ e );
			throw new ITMException(e); 
		}
BaseLogger.log("2",null,null,"getElementValueFromTaxesNode end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		return elementVal;
	}

	/**
	 * Text of the first direct child named elementName, compared case-insensitively, that has
	 * content; "" when there is none.
	 */
	private String getElementValueFromNode( String elementName,Node curNode)throws  ITMException
	{
BaseLogger.log("2",null,null,"getElementValueFromNode start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
BaseLogger.log("2",null,null,"********* getElementValueFromNode elementName ["+ elementName+"]");
		String elementVal = "";
		try
		{
			
			NodeList  curNodeList	= curNode.getChildNodes();
			int curNodeListLength	= curNodeList.getLength();
			
			Node curChildNode		= null;
			
			for ( int ctr = 0; ctr < curNodeListLength; ctr++ )
			{
				curChildNode =  curNodeList.item( ctr );
				
				if ( curChildNode.getNodeName().equalsIgnoreCase( elementName ) )
				{
				//	Takes care of Blank values ,Null Values
					if ( curChildNode.getFirstChild() != null )
					{
						elementVal = curChildNode.getFirstChild().getNodeValue();
BaseLogger.log("3",null,null,"********* getElementValueFromNode elementVal ["+ elementVal+"]");
						break;
					}
				}
			} // end of for ctr
			
		} //	end of try
		catch ( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : getElementValueFromNode :"+ e  );
			throw new ITMException( e ); 
		}
BaseLogger.log("2",null,null,"getElementValueFromNode end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));

		return elementVal;
	
	}	
	
		
//Checks whether the tax percentage is editable for the reference series and edit option
	private boolean isTaxPercEditable( ) throws ITMException
	{
// Edit option A allows edits only for series in SERIES_EDIT and R only for series outside it; with
// no list, A allows all and R or any other value allows none. e.g. list "S-ORD,S-INV" with series
// S-INV: A is editable, R is not. Tokens are not trimmed, so "S-ORD, S-INV" does not match S-INV.
BaseLogger.log("2",null,null,"isTaxPercEditable start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		boolean isEditable = false;
		try
		{
			String editOption = (String)instVarMap.get("editOption");

			String seriesEdit = (String) instVarMap.get("seriesEdit");

			ArrayList seriesEditList = getTokenList(seriesEdit,",");
			
			String refSer = (refSerStr != null) ? refSerStr.trim() : refSerStr ;
			
			if (seriesEdit != null && seriesEdit.trim().length() > 0)
			{
				if( "A".equalsIgnoreCase(editOption) && seriesEdit != null && ((seriesEditList.contains(refSer)))  )
				{
					isEditable = true;
				}
				else if("R".equalsIgnoreCase(editOption) && seriesEdit != null && ((seriesEditList.contains(refSer)) == false) )
				{
					isEditable = true;
				}
			}
			else
			{
				if( "A".equalsIgnoreCase(editOption)  )
				{
					isEditable = true;
				}
				else if("R".equalsIgnoreCase(editOption)  )
				{
					isEditable = false;
				}
			}

		
		} catch(Exception e)
		{
			throw new ITMException(e); 
		}
		
		
BaseLogger.log("2",null,null,"Returning isTaxPercEditable :[" + isEditable + "]");
BaseLogger.log("2",null,null,"isTaxPercEditable end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		return isEditable;
	}


	
	
		/**Gets the Dom Id of the nearest previous detail (by line number)
	to set the tax code from the ancestor
	 */
	private String getPrevMaxDomId(  ) throws ITMException
	{
BaseLogger.log("2",null,null,"getPrevMaxDomId start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
BaseLogger.log("2",null,null,"Getting previous max dom id with tax for setting from ancestor");
		String maxDomId = "-1";
		try
		{
			//get all detail nodes from the data dom
			NodeList detailList =  searchNodes(  dataNode.getOwnerDocument() ,this.selDataObjCtx);

			int detailListLength = detailList.getLength();
			Node currDetailNode = null;
			NodeList currDetailChildNodeList = null;
			int maxLineNo = 0;
			int currLineNo = -1;
			
BaseLogger.log("3",null,null,"detailListLength [" + detailListLength+"]");
			for(int detailCtr = 0; detailCtr < detailListLength; detailCtr++)
			{
				currDetailNode = detailList.item( detailCtr );

				currDetailChildNodeList = currDetailNode.getChildNodes();

				int noOfDetailChildren = currDetailChildNodeList.getLength();

				for(int detailChildCtr =0; detailChildCtr < noOfDetailChildren; detailChildCtr++)
				{
					 Node detailChildNode = currDetailChildNodeList.item( detailChildCtr );
					
					if (detailChildNode.getNodeName().equalsIgnoreCase("LINE_NO") &&  detailChildNode.getFirstChild() != null)
					{
						String currLineNoStr = detailChildNode.getFirstChild().getNodeValue();

						if (currLineNoStr != null)
							currLineNo = Integer.parseInt(currLineNoStr.trim());
						
						if ( currLineNo < Integer.parseInt(this.selDataDomId) &&(currLineNo > maxLineNo) )
						{
							maxLineNo = currLineNo;
							maxDomId = currDetailNode.getAttributes().getNamedItem("domID").getNodeValue() ;
							break;
						}
					}
				} //	end of for detailChldCntr
			}  // end of for ctr of detail nodes
BaseLogger.log("3",null,null,"Rerturning maxDomId :["+ maxDomId +"] maxLineNo :[" + maxLineNo +"]");
		} //end of starting try
		catch(Exception e)
		{
			throw new ITMException(e);
		}
BaseLogger.log("2",null,null,"getPrevMaxDomId end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		return maxDomId;
	}
	
	
	/**Sets the tran date column name from the Trans Setup
	setTranDateColumnName()
	**/
	private void setTranDateColumnName(Connection connPassed,UserInfoBean userInfo) throws ITMException 
	{

// Reads TRAN_DATE_COL for the window, adding the "w_" prefix when objName lacks it, and the first
// row wins. Errors are printed and swallowed, leaving the column name unchanged, and a connection
// opened here is closed.
BaseLogger.log("2",userInfo,null,"setTranDateColumnName start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		boolean isFuncLocalConn = false;
		try
		{
			if(connPassed == null)
			{
				connPassed = this.getDBConnection(userInfo.getTransDB());
				isFuncLocalConn = true;
			}
			
			if(objName != null)
			{
				String winName = objName.startsWith("w_") ? objName : "w_"+objName;
				sql = "SELECT TRAN_DATE_COL " 
					+ "FROM TRANSETUP WHERE TRAN_WINDOW = ?";

				stmt = connPassed.prepareStatement(sql);
				stmt.setString(1, winName);

				rs = stmt.executeQuery();
				if( rs.next())
				{
					this.tranDateColumnName = rs.getString("TRAN_DATE_COL");
BaseLogger.log("2",null,null,"TaxCalculation.setTranDateColumnName() tranDateColumnName:[" + this.tranDateColumnName+"]");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if( rs != null)
				{
					rs.close();
					rs = null;
				}
				if( stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				
				if(isFuncLocalConn && connPassed != null)
				{
					connPassed.close();
					connPassed =null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
BaseLogger.log("2",userInfo,null,"setTranDateColumnName end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));

	}
	

	/**
	 * For the window "w_" plus objName and this form, a non-blank RATE_COL or QTY_COL from
	 * OBJ_FORMS replaces transRateCol or transQtyCol; blank values leave them as taxCalc set them.
	 */
	private void setRateNQtyCol(String formNo) throws Exception 
	{
		
BaseLogger.log("2",null,null,"setRateNQtyCol start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		try
		{
			String varRateColName = "";
			String varQtyColName = "";
			
			String qryStr = "SELECT RATE_COL, QTY_COL FROM OBJ_FORMS WHERE "
							+"WIN_NAME = ? AND FORM_NO = ? ";
			
			stmtLocal = conn.prepareStatement(qryStr);
			stmtLocal.setString(1, "w_"+objName);
			stmtLocal.setString(2, formNo);
BaseLogger.log("3",null,null,"qryStr ["+qryStr+"]");
			rsLocal = stmtLocal.executeQuery();
			
			while(rsLocal.next())
			{
				varRateColName = rsLocal.getString("RATE_COL");
				varQtyColName = rsLocal.getString("QTY_COL");
				
				if(varRateColName != null && varRateColName.trim().length() > 0)
				{
					transRateCol = varRateColName;
				}
				if(varQtyColName != null && varQtyColName.trim().length() > 0)
				{
					transQtyCol = varQtyColName;
				}
BaseLogger.log("3",null,null,"Setting RATE_COL QTY_COL FROM OBJ_FORMS for "+ this.objName );
			}
			rsLocal.close();
			rsLocal = null;
			
			
			stmtLocal.close();
			stmtLocal = null;
		}
		catch(Exception e)
		{
BaseLogger.log("0",null,null,"Exception :TaxCalculation: taxCalc :==>\n"+e);
			throw e;
		}
		finally 
		{
			try 
			{
				if (stmtLocal != null) 
				{
					stmtLocal.close();
					stmtLocal = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException( e );
			}

		
		}
BaseLogger.log("2",null,null,"setRateNQtyCol end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
			
	}




	/**
	 * Computes val1 mod val2 in the database with MOD(...) FROM DUAL, or with the % operator on
	 * MSSQL, writing both values into the SQL text as Java double strings. Each call opens and
	 * closes its own connection for transDB; -1 is returned if no row comes back.
	 */
	private double getMod(double val1,double val2,String transDB) throws Exception 
	{

		Statement stmtLocal = null;
		ResultSet rsLocal = null;
		Connection conn = null;
		double modVal = -1;

		try
		{
			String qryStr = "SELECT MOD("+ val1 + ", " + val2 + ") FROM DUAL";
			
			if("MSSQL".equalsIgnoreCase(CommonConstants.DB_NAME))
			{
				qryStr = "SELECT "+val1 + "%" + val2 + " "; 
			}
			
				
			conn = this.getDBConnection(transDB);

			stmtLocal = conn.createStatement();
BaseLogger.log("3",null,null,"qryStr ["+qryStr+"]");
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
BaseLogger.log("0",null,null,"Exception :TaxCalculation: getMod :==>\n"+e);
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
					stmtLocal = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException( e );
			}

		
		}
		return modVal;
	}
}
