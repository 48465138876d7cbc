package ibase.webitm.utility.wiz;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Customized class for sorting data with respect to the data type of the 
 * column that is clicked by the user on the grid.
 */
public class DataComparator implements Comparator{
	
	/**
	 * Uses the default locale's collation for text columns.
	 */
	Collator    collator = Collator.getInstance(Locale.getDefault());
	private String datatype = "";
	private int colNo = 0;
	private int sortType = 0;  	//0 for Ascending and 1 for descending
	
	/*
	 * Constructor for DataComparator, this takes the datatype, column Number and the 
	 * sortType 
	 * @param datatype columns datatype
	 * @param colNo column Number
	 * @param sortType 0 for Ascending and 1 for descending
	 */
	public DataComparator(String datatype,int colNo,int sortType){
		// Only the log call can fail here; fields are already set before it.
		try
		{
			this.datatype = datatype;
			this.colNo = colNo;
			this.sortType = sortType;
			BaseLogger.log("3",null,null,"Calling Compare Method From DataComperator ");
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Parses the given value, returning null when it is not in the expected format.
	 */
	private Date parseOrNull(SimpleDateFormat format, String value){
		try{
			return format.parse(value);
		}catch(ParseException e){
			return null;
		}
	}
	
	
	/**
	 * The comparator which will be called internally when <code>java.util.Arrays.sort</code>
	 * is called.
	 * @param o1 First row to be compared
	 * @param o2 Second row to be compared.
	 * @return 0 if they are equal, otherwise a negative or positive value according to the sort order
	 */
	public int compare(Object o1,Object o2){
		// Each row is an ArrayList of Strings, and colNo indexes the column being sorted.
		ArrayList rowList1 = (ArrayList)o1;
		ArrayList rowList2 = (ArrayList)o2;
		// Date values are always parsed; datetime values only when both cells are non-empty,
		// otherwise they fall to the text comparison below.
		if(datatype.equals("date") || (datatype.equals("datetime") 
				&&(((String)rowList1.get(colNo)).length() > 0 && 
						((String)rowList2.get(colNo)).length() > 0))){
			Date date1=null, date2=null;
			int value = 0;
			try{
				SimpleDateFormat simpleDateFormat=new SimpleDateFormat(CommonConstants.DB_DATETIME_FORMAT);
				
				String datC1 = (String)rowList1.get(colNo);
				// A value with no colon is taken as date-only and gets midnight appended, e.g. a
				// date becomes "date 00:00:00", so it fits the datetime pattern.
				if (datC1.indexOf(":") == -1) {
					datC1 += " 00:00:00";		
				}
				String datC2 =(String)rowList2.get(colNo);
				if (datC2.indexOf(":") == -1) {
					datC2 += " 00:00:00";
				}																										
				
				date1 = parseOrNull(simpleDateFormat, datC1);
				date2 = parseOrNull(simpleDateFormat, datC2);
				// Blank or unparsable dates are placed before all valid dates.
				if (date1 == null || date2 == null)
					value = (date1 == null ? 0 : 1) - (date2 == null ? 0 : 1);
				else if( sortType == 0) 
					value = date1.compareTo(date2);				
				else {
					value = date2.compareTo(date1); 
					}
				
			}catch(Exception e){
				// Any other failure leaves value at 0, so those rows compare equal.
				e.printStackTrace();
			}
			
			return value;
		}
		else{
			if(sortType == 0){
		 		// Number values must parse as int; a blank or decimal cell throws
		 		// NumberFormatException out of the sort.
		 		if(datatype.equalsIgnoreCase("Number"))
		 			return (new Integer(((String)(rowList1.get(colNo))))).compareTo(new Integer(((String)(rowList2.get(colNo)))));
		 		else if(datatype.equalsIgnoreCase("decimal") || datatype.equalsIgnoreCase("real") || datatype.equalsIgnoreCase("long"))
		 			return (new Double(((String)(rowList1.get(colNo))))).compareTo(new Double(((String)(rowList2.get(colNo)))));
		 		else{
					// Ascending text comparison does not trim, but descending does, so padded
					// values can order differently by direction.
					return collator.compare(((String)(rowList1.get(colNo))),((String)(rowList2.get(colNo))));		 			
		 		}
		 	}
		 	else{
		 		// Descending order swaps the operands rather than negating the result.
		 		if(datatype.equalsIgnoreCase("Number")) {
		 			return (new Integer(((String)(rowList2.get(colNo))))).compareTo(new Integer(((String)(rowList1.get(colNo)))));
		 			}
		 		else if(datatype.equalsIgnoreCase("decimal") 
		 				|| datatype.equalsIgnoreCase("real") 
		 				|| datatype.equalsIgnoreCase("long")){
		 			return (new Double(((String)(rowList2.get(colNo))))).compareTo(new Double(((String)(rowList1.get(colNo)))));
		 		}
		 		else{
		 			return collator.compare(((String)(rowList2.get(colNo))).trim(),((String)(rowList1.get(colNo))).trim());
		 		}
		 	}
		}
		
		
	}
	
}
