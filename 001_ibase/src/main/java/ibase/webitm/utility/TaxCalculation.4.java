package ibase.webitm.utility;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import org.w3c.dom.Node;

public class TaxCalculation {

	//variable to hold connection object
	Connection conn = null;

	//variable to hold the node
	Node dataNode = null;

	//variable to store tax method and corresponding attributes
	HashMap instVarMap = null;

	//variable to store tax percentage for each tax code of current transaction detail
	HashMap currTaxCodePercMap = null;

	//	***** Instance variables
	//variable to hold obj_name
	String objName = null;
	String refSerStr = null;
	String selDataObjCtx = "";
	String selDataDomId = "";

	ArrayList taxCodeSeqArrList = null;
	ArrayList taxAmtFromMethodType = null;
	ArrayList globalVarsList = null;

    
    
	//Function to count Tax Code for Tax Base
	private int countTaxCodesFromTaxBase(String taxBase) throws ITMException{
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
			
				if (getElementValueFromTaxNode(null, "tax_form") == null) {
					setTaxNodeValue("tax_form", rsLocal.getString(3));
					setTaxNodeValue("tax_form_date", rsLocal.getString(4));
				}
			}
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

				if(globalVarsList.contains(input)){
					BaseLogger.log("3", null, null,
							"Global var used as input :[" + input + "]....");
					
					if(input.equals("objectName")){
						tagValue = objName;
					}else if(input.equals("transactionSeries")){
						tagValue = refSerStr;
					}
				}else if (isInputAdv) {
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

}
