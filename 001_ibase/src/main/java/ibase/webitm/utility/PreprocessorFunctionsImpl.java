/*
 * Provides the text transformations that PreprocessorFunction calls by name, with the value to
 * transform always passed as the first String argument. The bill_amt overloads parse their limits
 * and reformat a number through NumberFormat, removing commas from both the input and the output.
 * bill_date reformats a date from one SimpleDateFormat pattern to another. When a date cannot be
 * parsed, the input is returned unchanged, but number and limit parsing errors are thrown to the
 * caller.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreprocessorFunctionsImpl {
	
	
	/**
	 * The input must be an integer once commas are removed: "1,234" becomes 1234 and is passed on
	 * with a fraction limit of -1, giving "1234". Input such as "12.50" makes Integer.parseInt
	 * throw.
	 */
	public String bill_amt(String number){
		
		BaseLogger.log("3",null,null," bill_amt ["+number+"]");
		
		int srcNumber = Integer.parseInt(number.replace(",", ""));
		return bill_amt(srcNumber+"","-1");
	}
	/**
	 * With -1 for the integer limit, only the fraction digits are limited; "1234.5678" with "2"
	 * gives "1234.57".
	 */
	public String bill_amt(String number,String floatCountStr){
		BaseLogger.log("3",null,null,"bill number["+number+"], floatCountStr["+floatCountStr+"]");
		
		int floatCount  = Integer.parseInt(floatCountStr);
		return extractNumericDataFromString(number,floatCount,-1);
	}
	/**
	 * The integer limit drops leading digits instead of rounding: "12345" with limits "0" and "3"
	 * formats as "345".
	 */
	public String bill_amt(String number,String floatCountStr,String intCountStr){
		BaseLogger.log("3",null,null,"bill number["+number+"], floatCountStr["+floatCountStr+"], intCountStr ["+intCountStr+"]");
		
		int floatCount  = Integer.parseInt(floatCountStr);
		int intCount 		= Integer.parseInt(intCountStr);
		
		return extractNumericDataFromString(number,floatCount,intCount);
	}
	/**
	 * A negative limit leaves that NumberFormat setting alone. Input of length 0 or 1 is returned
	 * as is, without parsing. The value is parsed as a BigDecimal, so all its digits are kept.
	 */
	public String extractNumericDataFromString(String numberStr,int decLimit,int intLimit) {
		
		
		BaseLogger.log("3",null,null,"convertNumbersFromString :: numberStr ["+numberStr+"], decLimit["+decLimit+"], intLimit["+intLimit+"]");
		
			
		String number = numberStr;
		if(numberStr.length() > 1) {
			numberStr = numberStr.replace(",", "");

			// Text that is not a number after commas are removed, such as "12a", makes the
			// BigDecimal constructor throw NumberFormatException, which is not caught in this
			// method.
			BigDecimal decimalNumber = new BigDecimal(numberStr.trim());
			
			
			// The instance uses the default locale. A fraction limit of -1 keeps its default
			// maximum of three fraction digits, so "1.23456" becomes "1.235".
			NumberFormat numFormat = NumberFormat.getInstance();
			
	        
			// Set limits Floating Decimal number
			
			if(decLimit >= 0)
				numFormat.setMaximumFractionDigits(decLimit);
			
			// SET limit to integer part of the number 
			if(intLimit >= 0)
				numFormat.setMaximumIntegerDigits(intLimit);
	        
	        number = numFormat.format(decimalNumber);
			
			// Only ',' grouping marks are removed. In a locale that groups with another character,
			// that character stays in the result, so the output depends on the default locale.
			number = number.replace(",", "");
			
			
			
		}
		BaseLogger.log("3",null,null,"Processd number "+number);
		return number;
	}
	
	
	//bill_date
	
	public String bill_date(String sourceDate, String sourceDateFormat,String targetDateFormat){
		
		BaseLogger.log("3",null,null,"bill_date sourceDate["+sourceDate+"], sourceDateFormat ["+sourceDateFormat+"], targetDateFormat["+targetDateFormat+"]");
		
		
		
		
		return getExtractDateFromSourceFormatToTargetFormat(sourceDate,sourceDateFormat,targetDateFormat);
	}
	
	public String getExtractDateFromSourceFormatToTargetFormat(String sourceDate,String sourceDateFormat,String targetDateFormat) {
		
        
        BaseLogger.log("3",null,null,"extractDate Converting dateStr :["+sourceDate+"] From format :["+sourceDateFormat+"] To Format :["+targetDateFormat+"]");
        
        Date date 	= null;  
        String retDateStr = "";
        String copyDateStr = sourceDate;
        SimpleDateFormat sdfOutput = null;
        try {
        	
        	// When the two patterns are equal, ignoring case, the source text is returned as is,
        	// without being parsed or checked.
        	if(!sourceDateFormat.equalsIgnoreCase(targetDateFormat)) {
	        	
	        	
	        	
	        	if(sourceDateFormat.indexOf("/") != -1)
	        		sourceDate.replace('/', '-');
	        	else if(sourceDateFormat.indexOf(".") != -1)
	        		sourceDate.replace('.', '-');
	        	
	        	// A source pattern that contains a time is used as is. A source value with no ':'
	        	// gets " 00:00:00" appended, so date-only input still matches the pattern.
	        	if(sourceDateFormat.toLowerCase().indexOf("hh:mm:ss") != -1) {
	       	    	
	       		 	if(sourceDate.indexOf(":") == -1)
	       		 		date 		= new SimpleDateFormat(sourceDateFormat).parse(sourceDate+" 00:00:00");
	       		 	else
	       		 		date 		= new SimpleDateFormat(sourceDateFormat).parse(sourceDate);
	       		 	
	       		 	// When the target format has no time part, " HH:mm:ss" is appended, so the
	       		 	// time is always printed once.
	       		 	if(targetDateFormat.toLowerCase().indexOf("hh:mm:ss") == -1) 
	       		 		sdfOutput 	= new SimpleDateFormat(targetDateFormat+" HH:mm:ss");
	       		 	else
	       			 	sdfOutput 	= new SimpleDateFormat(targetDateFormat);
	        		 
	       		 	retDateStr 	= sdfOutput.format(date);
	       	    }
	       		else {
	       		 	
	       		 	// A source pattern without a time gets " HH:mm:ss" appended for parsing. For
	       		 	// example, with source "dd/MM/yyyy" and target "yyyy-MM-dd", the input is
	       		 	// parsed with "dd/MM/yyyy HH:mm:ss" after " 00:00:00" is appended, and is
	       		 	// printed as "yyyy-MM-dd HH:mm:ss" ending in "00:00:00".
	       		 	if(sourceDate.indexOf(":") == -1)
	       		 		date 		= new SimpleDateFormat(sourceDateFormat+" HH:mm:ss").parse(sourceDate+" 00:00:00");
	       		 	else
	       		 		date 		= new SimpleDateFormat(sourceDateFormat+" HH:mm:ss").parse(sourceDate);
	       		 	
	       		 
	       		 	// This test is the same as the one above: a target without a time gets "
	       		 	// HH:mm:ss" appended, and a target that already has one is used as is.
	       		 	if(targetDateFormat.toLowerCase().indexOf("hh:mm:ss") == -1) 
	       		 		sdfOutput 	= new SimpleDateFormat(targetDateFormat+" HH:mm:ss");
	       		 	else
	       			 	sdfOutput 	= new SimpleDateFormat(targetDateFormat);
	        		 
	       		 	retDateStr 	= sdfOutput.format(date);
	       		    
	       		}
        	}
        	else
        		retDateStr = sourceDate;
        	
        } catch (Exception e) {
        	
        	// Any parse error, or a null pattern, falls back to the original source text, so
        	// callers receive the input rather than an exception.
        	retDateStr = copyDateStr;
        	BaseLogger.log("0",null,null,"Exception in PreprocessorFunctionsImpl :: getExtractDateFromSourceFormatToTargetFormat :==> "+e.getMessage());
        }

        return retDateStr;
    }
}
