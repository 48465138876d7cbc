package ibase.webitm.utility;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class TaxCalculation {
	Connection conn = null;
	HashMap instVarMap = null;
	String refSerStr = null;
	ArrayList taxCodeList = null;
	int noOfTaxCodes = 0;
	private UserInfoBean userInfo = null;

	/**
	 * This reads EDIT_OPTION and CURR_CODE for one tax code and stores them in instVarMap as
	 * "editOpt" and "currCode". It also sets the cc_editopt node to "Y" when the option starts
	 * with 'A' or 'R', and to "N" otherwise.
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
			// If there are several rows, the last one wins. If there are none, editOptionStr stays
			// null and charAt throws, which is rethrown as ITMException.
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
	 * This returns modIdStr when TENVSEQ has rows for this tax environment and reference series.
	 * Otherwise it returns six spaces, which makes the caller read the rows stored under that
	 * blank series.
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
	 * This fills taxCodeList with six entries per TENVSEQ row, in SEQ_NO order: tax code, tax
	 * table, tax table mark, use marking, account code and cost centre code. Entry k of row i is
	 * at index i*6+k.
	 */
	private void getTaxCodes(String taxEnvStr, String refSerStr) throws ITMException
	{
		BaseLogger.log("2", null, null, "=========================================================");
		BaseLogger.log("2", null, null, "tax_code\ttaxtable    taxtablemark    usemarking    acctcode    cctrcode ");
		BaseLogger.log("2", null, null, "=========================================================");		
		
		PreparedStatement stmtLocal = null; ResultSet rsLocal = null;
		
		try {
			// The series actually queried may be the blank fallback from getRefSer, not the value
			// passed in.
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
				// noOfTaxCodes is never reset here, so calling this more than once adds to the
				// earlier count while the list itself is rebuilt.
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
	 * This returns the rate from the transaction currency to the base currency for the tax date,
	 * or 1 when the two are the same. Every lookup that can be tried is tried before 0 is
	 * returned.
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
		
		// The transaction date turns into midnight of that day, so it falls inside any
		// FROM_DATE..TO_DATE range that covers the day. With no date given, today is used.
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
		
		// An empty base currency means the target currency comes from the login site's financial
		// entity. If the site or entity is not found, the target stays empty and no rate row can
		// match it.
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
		
		String exchRateColName = "";
		// When refSerStr is null or empty the column name stays empty, and the query below reads
		// "SELECT  FROM ...", which the database will reject.
		if(refSerStr != null && refSerStr.length() > 0)
		{
			// Purchase-side series read the buy rate, sales-side series read the sell rate, and
			// any other series reads the plain rate. The comparison trims and ignores case, so
			// padded values still match.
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
						
			// The column name is joined into the SQL text because a column cannot be a bind
			// parameter. It only ever comes from the fixed names chosen above.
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
				// The reverse lookup swaps the two currency codes, so a stored rate from the base
				// currency to the transaction currency is inverted; a stored 80 becomes 1/80 =
				// 0.0125.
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
					// A zero reverse rate is left as zero instead of being divided, so the method
					// can still go on to the plain EXCH_RATE fallback below.
					if( lc_exch_rate != 0 )
					{
						lc_exch_rate = 1 / lc_exch_rate;
						BaseLogger.log("2", userInfo, null, "TaxCalculation.getExchangeRate() lc_exch_rate 3983 : [" + lc_exch_rate + "]" );
					}
				}
				rs1.close();rs1 = null;
				pstmt1.close();pstmt1 = null;
			}
			// rs from the direct query is closed only after the reverse query, because the reverse
			// branch opens its own statement and result set.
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
			// These closes are not rethrown, so a failure while closing never hides the rate
			// already found.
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
}
