package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

public class TaxCalculation
{
	Connection conn = null;
	HashMap instVarMap = null;
	
	double applyPerc = 0.0;
	String transRateCol = null;
	String transQtyCol = null;

	/**
	 * Looks up the rate row for the current tax set whose slab range contains slabAmt and stores
	 * type, rate and minimum amount in instVarMap. Returns "NOERROR" when a row is found and null
	 * when no tax set is on the tax node; if the tax set is present but no slab matches, it
	 * throws.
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
				// When ranges overlap, the last row returned wins, because each row overwrites the
				// map entries.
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
	 * Works out the amount used to pick a rate slab, based on the slab base read by getTaxBase.
	 * For example, with qty 10, rate 50 and disc 5, 'G' gives 500, 'N' gives 475, 'Q' gives 10 and
	 * 'R' gives 50. An unknown or missing slab base gives 0.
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
				// Net needs a quantity or discount node. Without either, the gross amount is used
				// so that the discount is not applied to a missing base.
				if( slabBase == 'N' ) {
					// should set slabBase as Gross Amount, if 
					// discount & qty nodes are not found.
					if( !isNodeFound(qtyFldStr ) && !isNodeFound("discount") ) {
						slabBase = 'G';
					}
				}
				switch( slabBase ) {
					case 'G'://Gross amount
						// With no quantity column named, the rate by itself is the gross amount.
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
	 * Reads the TAXBASE row for the tax base chosen by getTaxBase, caches its apply settings in
	 * instVarMap and returns the first character of APPLY_ON. It returns a blank when no tax base
	 * is set and throws when the tax base has no row.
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
	 * Computes the amount tax is charged on: a base picked by the apply-on code, scaled by
	 * APPLY_PERC. For example, with 'N', qty 10, rate 50, disc 5 and applyPerc 40, the base is 500
	 * - 25 = 475 and the result is 190.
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
			// Custom rate and quantity columns replace the passed field names only when both are
			// set.
			if(transRateCol != null && transQtyCol != null ) {
				rateFldStr = transRateCol;
				qtyFldStr = transQtyCol;
				isCustomColSet = true; 
			}
			// Must run before APPLY_PERC is read below, since it fills instVarMap with the apply
			// settings.
			char applyOn = this.getApplyOn();
	
			BaseLogger.log( "3", null, null, "Before qtyFldStr :["+qtyFldStr+"] rateFldStr :["+rateFldStr+"]");
			boolean isQtyFieldExists = isNodeFound(qtyFldStr);
			boolean isRateFieldExists = isNodeFound(rateFldStr);
			boolean isDiscountFieldExists = isNodeFound("discount");
			// Without a quantity node and without custom columns, the default "quantity" and
			// "rate" nodes are used.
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
						rateFldValueStr = (double) Double.parseDouble(rateFldStr) + "";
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
			// The fallbacks are checked in this order so that 'T' without a discount becomes 'E',
			// and then becomes 'G' if rate__Clg is also missing.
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
					// Without quantity, the "amount" node is used first, and the bare rate only
					// when amount is empty.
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
					// The discount is a percentage, so disc 5 takes 5% off the base.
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
	 * Finds the tax set and tax base for a tax code on taxDate and fills instVarMap with the tax
	 * set, slab base, accounting and recovery values. It throws if no query finds a tax base.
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
				// Parameters are bound in placeholder order, and each query binds a different set:
				// tax class only for queries 0 and 1, tax chapter only for queries 0 and 2.
				int paramIdx = 1;
				pstmt.setString( paramIdx++, taxCodeStr.trim() );
				if( queryCount == 0 || queryCount == 1 ) {
					pstmt.setString( paramIdx++, taxClassStr );
				}
				if( queryCount == 0 || queryCount == 2 ) {
					pstmt.setString( paramIdx++, taxChapStr );
				}
				// The tax table is bound as given for the first two queries and trimmed for the
				// last two.
				pstmt.setString( paramIdx++, queryCount < 2 ? taxTable : taxTable.trim() );
				// The same tax date goes to both EFF_FROM and VALID_UPTO, so only sets in effect
				// on that date match, and a null VALID_UPTO counts as open-ended.
				pstmt.setTimestamp( paramIdx++, Timestamp.valueOf(
									genericUtility.getValidDateTimeString(taxDate, 
									genericUtility.getApplDateFormat(), 
									genericUtility.getDBDateFormat() ) ) );
				pstmt.setTimestamp( paramIdx++, Timestamp.valueOf(
						genericUtility.getValidDateTimeString(taxDate, 
								genericUtility.getApplDateFormat(), 
								genericUtility.getDBDateFormat() ) ) );
				rsLocal = pstmt.executeQuery();
				// If several rows match, each overwrites the map, so the last row returned
				// supplies every value.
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
			// The tax set and trimmed tax base are written back to the tax node, where getTaxRate
			// later reads "tax_set".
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
}
