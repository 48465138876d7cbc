package ibase.webitm.utility;

import bsh.Interpreter;
import bsh.InterpreterError;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaxCalculation
{
	Connection conn = null;
	Node dataNode = null;
	HashMap instVarMap = null;
	
	HashMap currTaxCodePercMap=null ;
	String selDataObjCtx = "";
	String selDataDomId  = "";
	
	Document detailDom = null;
	Document updatedTaxDom = null;
	Interpreter interpreter = null;
	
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
		
			// Each matching TAX row overwrites the same instVarMap keys, so the last row wins. The
			// method returns "" when at least one row matched and null when none did, which tells
			// callers whether the tax code exists.
			while(rs.next())
			{
				
				error="";
				
				instVarMap.put("round",rs.getString(1));
				// getDouble returns 0 for a SQL NULL, so a missing ROUND_TO, MAX_RATE or MIN_RATE
				// is stored as 0.0.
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
	private void setTaxPercFromPreviousLine(String taxCodeStr)throws ITMException
	{
		BaseLogger.log("2", null, null, "Setting Tax Perc from previous line for taxCodeStr :[" + taxCodeStr + "]");
		 int countRec = 0;
		 String prevLineNoStr = null;
		
		 try
		 {
			String prevMaxDomId = getPrevMaxDomId();

			// This compares references, not contents, so the branch is skipped only when
			// getPrevMaxDomId returns the very same "-1" instance; an equal string built elsewhere
			// still enters the branch.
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
					
					
	// Only a previous-line tax with the same code whose chg_stat is "F" is copied; the first such
	// match wins, and its percentage is cached in currTaxCodePercMap so getTaxPerc reuses it for
	// this code.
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
	    	
            	// If several rows match, the last non-null CHG_STAT wins. When there is no row the
            	// result is "".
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

	private String getTaxPerc(String taxCode)throws ITMException
	{
		String taxPerct = null;
		BaseLogger.log("2", null, null, "setting taxPerc from taxDom for taxCode :" + taxCode);
		String debugMsg = "";
		try
		{
			taxCode = taxCode != null ? taxCode.trim() : taxCode;
			// The code is trimmed before lookup, so the keys must have been stored trimmed as
			// well. A cached percentage marks the line "F" (taken from an earlier line); otherwise
			// the line is marked "N".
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
	private String getValueFromUpdTaxDom(String elementName)throws ITMException
	{
		String elementValue = "";
		BaseLogger.log("2", null, null, "Setting taxPerc from taxDom");
		
		try
		{
			// Only the first child of the root is examined, and only when it is named "Tax". The
			// method returns the first non-empty element with the given name, or "".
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
		// A new interpreter is created on every call so that variables set for one expression do
		// not carry over into the next.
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
					// Each comma-separated input has the form form.domId.type.name, or starts with
					// a bracketed tax token. The last part is always used as the variable name
					// given to the interpreter.
					ArrayList varDescTokenList = getTokenList(tempExprInpStr, ".");
					if (varDescTokenList != null && varDescTokenList.size() > 0) 
					{
						currVarName = (String) varDescTokenList.get(varDescTokenList.size() - 1);
						if (((String) varDescTokenList.get(0)).indexOf("[") != -1) //Tax tokens are there
						{
							firstToken = (String) varDescTokenList.get(0);
							// Drops the first and last characters, assuming the token is exactly
							// wrapped in "[" and "]". For example "[X_perc]" becomes "X_perc",
							// which reads tax_perc for code X.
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
							// An empty form or DOM id part falls back to the currently selected
							// detail (selDataObjCtx / selDataDomId).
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
							// A missing or empty value is set as 0 so the expression still
							// evaluates; a value that is not numeric throws NumberFormatException.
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
				// Both the result and applyAmt are rounded through formatDouble to 3 decimals
				// before the operator is applied, so the operator works on the rounded values.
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
			// Each pass moves the text before "[" into applyFormulaStr, then takes the text
			// between "[" and "]" as a tax token and replaces it with that tax's value. For
			// example "[...X]" with a tax_amt of 10 for code X adds "10". The loop relies on
			// getToken returning the remainder in index 1 until the text is used up.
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
					// substring(1, 1) always yields an empty string, so typeStr is never null here
					// and typeStr.charAt(0) throws; the catch below wraps this as ITMException
					// whenever a bracketed token is present.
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
				// taxAmtStr is not reset between passes, so a pass with an empty token appends the
				// value left over from the previous pass, or "0" on the first pass.
				applyFormulaStr = applyFormulaStr + taxAmtStr.trim();
			}


			BaseLogger.log("3", null, null,
					"Apply Formula : " + applyFormulaStr);

			if (applyFormulaStr != null && applyFormulaStr.trim().length() > 0) 
			{
				// After substitution the whole formula must parse as one plain number; text such
				// as "10+5" makes parseDouble throw, and that surfaces as ITMException.
				computeAmt = Double.parseDouble(applyFormulaStr.trim());
				// An operator other than A, S, M or D leaves applyAmt unchanged. An empty
				// applyOperatorStr makes charAt(0) throw.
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
					// With double arithmetic, dividing by a zero computeAmt gives Infinity or NaN,
					// not an exception.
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
	
	private double calcAppAmtForDiffTCodes(int cntTaxCodes,String taxCode) throws ITMException
	{
		String taxAmtStr = null;
		BaseLogger.log("2", null, null, "Tax Code from calcAppAmtForDiffTCodes : "+taxCode);
		BaseLogger.log("2", null, null, "cnt Tax Code from calcAppAmtForDiffTCodes : "+cntTaxCodes);
		
		double taxAmt = 0.0;

		try
		{
			// A null code is looked up as "". A missing or blank amount yields 0.0, while a
			// non-numeric amount throws.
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
}
