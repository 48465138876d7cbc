/*
 * Gathers stateless helpers for date arithmetic and truncation, hh.mm time conversion, remainders,
 * 1-based substring and search operations and number formatting, plus two lookups: counting detail
 * elements in a DOM and splicing a trace into an error message fetched through ITMDBAccessEJB. The
 * class has no fields, so calls share no state and need no particular order. Calendar-based date
 * work uses Calendar.getInstance, so results follow the default time zone, and several methods cut
 * values to midnight by formatting to yyyy-MM-dd and parsing the text back. Many methods wrap any
 * exception in ITMException, while leftTrim, rightTrim and convertToString return null on failure
 * instead. Some helpers build on others: isChar uses mid and pos, and convertMinutesToHours and
 * convertTimeInMin use mod.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UtilMethods {

	/**
	 * Builds a new object on each call rather than handing out a shared one; with no fields, any
	 * two instances behave the same.
	 */
	public static UtilMethods getInstance() {
		return new UtilMethods();
	}

	/**
	 * Shifts by calendar days, then formats to yyyy-MM-dd and parses back with a zero time, so the
	 * result is midnight whatever time the base carried. For example, a base at 18:40 on the last
	 * day of a 30-day month plus 1 gives midnight on day 1 of the next month. A negative noOfDays
	 * moves backwards.
	 */
	public Timestamp RelativeDate(Timestamp baseDate, int noOfDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		cal.add(Calendar.DATE, noOfDays);
		Date newDate = cal.getTime();
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
		return Timestamp.valueOf(sdt.format(newDate) + " 00:00:00.000");
	}

	/**
	 * Unlike the Timestamp overload, the base's time of day is kept and only the day count
	 * changes.
	 */
	public Date RelativeDate(Date baseDate, int noOfDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		cal.add(Calendar.DATE, noOfDays);
		Date newDate = cal.getTime();
		return newDate;
	}

	/**
	 * Calendar.add clamps the day to the target month's length, so day 31 plus one month in a
	 * non-leap year lands on day 28 of February; the time of day is kept.
	 */
	public Date AddMonths(Date baseDate, int noOfMonths) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		cal.add(Calendar.MONTH, noOfMonths);
		Date newDate = cal.getTime();
		return newDate;
	}

	/**
	 * Applies the same month shift as the Date overload, then drops the time through the
	 * yyyy-MM-dd round trip, giving midnight.
	 */
	public Timestamp AddMonths(Timestamp baseDate, int noOfMonths) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(baseDate);
		cal.add(Calendar.MONTH, noOfMonths);
		Date newDate = cal.getTime();
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
		return Timestamp.valueOf(sdt.format(newDate) + " 00:00:00.000");
	}

	/**
	 * Both timestamps are cut to midnight first, so only calendar days count: 23:59 on one day to
	 * 00:01 on the next gives 1. The gap in milliseconds is divided by 86,400,000 with integer
	 * truncation, and the result is negative when date2 is earlier than date1.
	 */
	public long DaysAfter(Timestamp date1, Timestamp date2) {
		Calendar calen = Calendar.getInstance();
		Calendar calen1 = Calendar.getInstance();
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
		long totDays = 0;
		date1 = Timestamp.valueOf(sdt.format(date1) + " 00:00:00.000");
		calen.setTime((Date) date1);
		date2 = Timestamp.valueOf(sdt.format(date2) + " 00:00:00.000");
		calen1.setTime((Date) date2);
		totDays = (calen1.getTime().getTime() - calen.getTime().getTime()) / (1000 * 60 * 60 * 24);
		return totDays;
	}

	// formats the value with the given number of decimal places
	public String getReqDecString(double actVal, int prec) {
		// The run of '#' ending in '0' keeps at least one integer digit, so 0.5 prints as "0.5"
		// rather than ".5", and it produces no grouping separators.
		String fmtStr = "############0";
		String strValue = null;
		if (prec > 0) {
			// prec takes that many forced '0' decimal places from the nine-character template, so
			// a prec above 9 makes substring throw, and a prec of zero or less leaves an
			// integer-only pattern. For example, 3.14159 with prec 2 gives "3.14".
			fmtStr = fmtStr + "." + "000000000".substring(0, prec);
		}
		DecimalFormat decFormat = new DecimalFormat(fmtStr);
		// DecimalFormat rounds half-even by default, so 2.5 with prec 0 gives "2" while 3.5 gives
		// "4"; the decimal symbol follows the default locale.
		return decFormat.format(actVal);
	}

	/* calculates no of months between date1 and date2 */
	public int MonthsBetween(Timestamp date1, Timestamp date2) {
		Calendar calen = Calendar.getInstance();
		Calendar calen1 = Calendar.getInstance();
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
		long totDays = 0;
		int startMonth = 0, endMonth = 0, startDay = 0, totMonths = 0, startYear = 0, endYear = 0;
		Timestamp tmpDate = null;

		// Both values are reduced to midnight so the time of day plays no part, and then ordered
		// so date1 is the earlier one; swapped arguments give the same count.
		date1 = Timestamp.valueOf(sdt.format(date1) + " 00:00:00.000");
		date2 = Timestamp.valueOf(sdt.format(date2) + " 00:00:00.000");
		if (date2.compareTo(date1) < 0) {
			tmpDate = date2;
			date2 = date1;
			date1 = tmpDate;
		}

		calen.setTime((Date) date1);
		calen1.setTime((Date) date2);
		// Only the start day affects rounding. The end day is never read, so any day in the end
		// month counts that month in full.
		startDay = calen.get(Calendar.DAY_OF_MONTH);
		startMonth = calen.get(Calendar.MONTH) + 1;
		endMonth = calen1.get(Calendar.MONTH) + 1;
		startYear = calen.get(Calendar.YEAR);
		endYear = calen1.get(Calendar.YEAR);
		System.out.println("start month before" + startMonth);
		// a start after the 15th is counted from the next month
		if (startDay > 15) {
			startMonth++;
			if (startMonth > 12) {
				// past December wraps to January of the next year
				startMonth = 1;
				startYear++;
			}
		}
		// Wraps across a year end: start month 11, end month 2 of the next year gives
		// 12 - 11 + 1 + 2 = 4; each further year adds 12. A start counted from after the end
		// month gives 0.
		if (startMonth > endMonth)
			totMonths = 12 - startMonth + 1 + endMonth + (endYear - startYear - 1) * 12;
		else
			totMonths = endMonth - startMonth + 1 + (endYear - startYear) * 12;
		// For example, a start on day 20 of month 1 and an end in month 3 of the same year make
		// startMonth 2, giving 3 - 2 + 1 = 2. A start on day 10 would give 3, because the start
		// and end months are both counted.
		return totMonths;
	}

	/* calculates elapsed time between date1 and date2 converts it into hh.mm */
	public double ElapsedTimeHHMM(Timestamp date1, Timestamp date2) {
		Calendar calen = Calendar.getInstance();
		Calendar calen1 = Calendar.getInstance();
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		double totHHMM = 0;
		long totalTime = 0, amills = 0, bmills = 0;
		int multiplier = +1;

		// if date2 is less than date 1 swap dates 
		if (date2.compareTo(date1) < 0) {
			Timestamp tmpDate = date2;
			date2 = date1;
			date1 = tmpDate;
			// multiplier records the swap so the final hh.mm value is negated, instead of being
			// built from a negative interval.
			multiplier = -1;
		}

		// Formatting to yyyy-MM-dd HH:mm and appending ":00.000" drops seconds and milliseconds
		// from both ends, so the difference is in whole minutes.
		date1 = Timestamp.valueOf(sdt.format(date1) + ":00.000");
		calen.setTime((Date) date1);
		date2 = Timestamp.valueOf(sdt.format(date2) + ":00.000");
		calen1.setTime((Date) date2);
		bmills = calen.getTimeInMillis();
		amills = calen1.getTimeInMillis();
		totalTime = amills - bmills;

		// Splits the whole seconds into hours and leftover minutes. For example, 09:15 to 11:05 is
		// 6600 seconds, which is 1 hour and 50 minutes.
		int totSecs = (int) (0.001 * totalTime);
		int totalHrs = (totSecs / (3600));
		int totlMts = (totSecs - totalHrs * 3600) / 60;
		totSecs = totSecs - (totalHrs * 3600 + totlMts * 60);

		// Minutes below 10 get a leading zero so the decimal part always has two digits: 1 hour 5
		// minutes becomes 1.05, not 1.5. The value is hh.mm notation, not a fraction of an hour,
		// so 1.50 means 1 h 50 min.
		totHHMM = Double.parseDouble(Integer.toString(totalHrs).trim() + "." + (totlMts < 10 ? "0" : "") + Integer.toString(totlMts).trim());
		totHHMM = totHHMM * multiplier;

		return totHHMM;
	}

	// Returns today
	public Date today() {
		// Setting HOUR_OF_DAY to 0 and clearing the smaller fields gives the start of the current
		// day in the default time zone.
		Calendar rightNow = Calendar.getInstance();
		rightNow.set(Calendar.HOUR_OF_DAY, 0);
		rightNow.clear(Calendar.MINUTE);
		rightNow.clear(Calendar.SECOND);
		rightNow.clear(Calendar.MILLISECOND);
		Date today = rightNow.getTime();
		return today;
	}
	// Returns today's java.sql.Date 
	public java.sql.Date todaySqlDate() {
		// Built from the current millisecond clock, so unlike today() the value still holds the
		// time of day, even though java.sql.Date prints only the date.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		return today;
	}

	// Returns the current java.sql.Time 
	public Time now() {
		// Holds the full current millisecond value; its toString shows hh:mm:ss.
		Time today = new Time(System.currentTimeMillis());
		return today;
	}

	// Returns the java.sql.Date
	public java.sql.Date getSqlDate(Timestamp ts1) throws ITMException {
		java.sql.Date sd = null;
		try {
			// Keeps the exact instant, time of day included; a null ts1 raises a
			// NullPointerException, which is rethrown as ITMException.
			sd = new java.sql.Date(ts1.getTime());
		} catch (Exception e) {
			throw new ITMException(e);
		}

		return sd;

	}

	// Returns the java.sql.Date
	public java.sql.Date date(Timestamp ts1) throws ITMException {
		// Does the same conversion as getSqlDate(Timestamp) under a shorter name.
		java.sql.Date sd = null;
		try {
			sd = new java.sql.Date(ts1.getTime());
		} catch (Exception e) {
			throw new ITMException(e);
		}

		return sd;

	}	

	/**
	 * month is 1-based here and is converted to Calendar's 0-based field. The default calendar is
	 * lenient, so out-of-range values roll over: month 13 becomes January of the next year, and
	 * day 0 becomes the last day of the previous month. The time is set to midnight.
	 */
	public java.sql.Date getSqlDate(int year, int month, int day) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		java.sql.Date today = null;
		try{
		rightNow.set(Calendar.DATE, day);
		rightNow.set(Calendar.MONTH, month - 1);
		rightNow.set(Calendar.YEAR, year);
		rightNow.set(Calendar.HOUR_OF_DAY, 0);
		rightNow.clear(Calendar.MINUTE);
		rightNow.clear(Calendar.SECOND);
		rightNow.clear(Calendar.MILLISECOND);
		Date dt = rightNow.getTime();
		today = new java.sql.Date(dt.getTime());
		return today;
		}catch(Exception e) {
			throw new ITMException(e);
		}


	}	

	/**
	 * Gives the same result as getSqlDate(int, int, int).
	 */
	public java.sql.Date date(int year, int month, int day) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		java.sql.Date today = null;
		try{
		rightNow.set(Calendar.DATE, day);
		rightNow.set(Calendar.MONTH, month - 1);
		rightNow.set(Calendar.YEAR, year);
		rightNow.set(Calendar.HOUR_OF_DAY, 0);
		rightNow.clear(Calendar.MINUTE);
		rightNow.clear(Calendar.SECOND);
		rightNow.clear(Calendar.MILLISECOND);
		Date dt = rightNow.getTime();
		today = new java.sql.Date(dt.getTime());
		return today;
		}catch(Exception e) {
			throw new ITMException(e);
		}
	}
	
	// Returns the year
	public int year(java.sql.Date sd) throws ITMException {	
		Calendar rightNow = Calendar.getInstance();
		int year=0;
		try{
		rightNow.setTime(sd);
		// The year is read in the default time zone, so an instant near midnight may fall in a
		// different year elsewhere.
		year = rightNow.get(Calendar.YEAR);
		return year;
		}
		catch(Exception e) {
			throw new ITMException(e);
		}
	}
	
//	Returns the year
	public int year(Date sd) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		int year=0;
		try{
		rightNow.setTime(sd);
		year = rightNow.get(Calendar.YEAR);
		return year;
		}
		catch(Exception e) {
			throw new ITMException(e);
		}
	}
	
	// Returns the year
	public int year(Timestamp st) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		int year=0;
		try{
		rightNow.setTime(st);
		year = rightNow.get(Calendar.YEAR);
		return year;
		}
		catch(Exception e) {
			throw new ITMException(e);
		}
	}

	// Returns the month
	public int month(java.sql.Date sd) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		int month=0;
		try {
		rightNow.setTime(sd);
		// Calendar.MONTH counts from 0, so 1 is added to report January as 1 and December as 12;
		// the other month overloads do the same.
		month = rightNow.get(Calendar.MONTH) + 1;
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		return month;
	}
	
	// Returns the month
	public int month(Date sd) throws ITMException{ 
		Calendar rightNow = Calendar.getInstance();
		int month=0;
		try {
		rightNow.setTime(sd);
		month = rightNow.get(Calendar.MONTH) + 1;
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		return month;
	}
	
	// Returns the month
	public int month(Timestamp st) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		int month=0;
		try {
		rightNow.setTime(st);
		month = rightNow.get(Calendar.MONTH) + 1;
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		return month;
	}	

	public int day(java.sql.Date sd) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		int day=0;
		try{
		rightNow.setTime(sd);
		// Calendar.DATE is the day of the month, from 1 to 31.
		day = rightNow.get(Calendar.DATE);
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		return day;
	}
	
	// Returns the day
	public int day(Date sd) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		int day=0;
		try{
		rightNow.setTime(sd);
		day = rightNow.get(Calendar.DATE);
		}
		catch(Exception e){
			throw new ITMException(e);
		}	
		return day;
	}

	// Returns the day
	public int day(Timestamp st) throws ITMException{
		Calendar rightNow = Calendar.getInstance();
		int day=0;
		try{
		rightNow.setTime(st);
		day = rightNow.get(Calendar.DATE);
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		return day;
	}

	// Returns the date as java.util.Date
	public Date getUtilDate(Date date) throws ITMException {
		// Takes the calendar date in the default time zone and returns midnight of it as a new
		// Date, without changing the argument.
		Calendar rightNow = Calendar.getInstance();
		Date today = null;
		try{
		rightNow.setTime(date);
		rightNow.set(Calendar.HOUR_OF_DAY, 0);
		rightNow.clear(Calendar.MINUTE);
		rightNow.clear(Calendar.SECOND);
		rightNow.clear(Calendar.MILLISECOND);
		today = rightNow.getTime();
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		return today;
	}
	
	// Returns the date as java.util.Date
	public Date date(Date date) throws ITMException {
		// Gives the same result as getUtilDate(Date).
		Calendar rightNow = Calendar.getInstance();
		Date today = null;
		try{
		rightNow.setTime(date);
		rightNow.set(Calendar.HOUR_OF_DAY, 0);
		rightNow.clear(Calendar.MINUTE);
		rightNow.clear(Calendar.SECOND);
		rightNow.clear(Calendar.MILLISECOND);
		today = rightNow.getTime();
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		return today;
	}

	// Returns the date as Timestamp
	public Timestamp dateTime(Date ud) throws ITMException{
		// Returns midnight of ud's day as a Timestamp with zero nanoseconds.
		Calendar rightNow = Calendar.getInstance();
		Date today = null;
		Timestamp ts = null;
		try {
		rightNow.setTime(ud);
		rightNow.set(Calendar.HOUR_OF_DAY, 0);
		rightNow.clear(Calendar.MINUTE);
		rightNow.clear(Calendar.SECOND);
		rightNow.clear(Calendar.MILLISECOND);
		today = rightNow.getTime();
		ts = new Timestamp(today.getTime());
		} catch(Exception e){
			throw new ITMException(e);
		}
		return ts;
	}

	/**
	 * Drops any time of day the java.sql.Date still carries, as dateTime(Date) does.
	 */
	public Timestamp dateTime(java.sql.Date sd) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		Date today = null;
		Timestamp ts = null;
		try {
		rightNow.setTime(sd);
		rightNow.set(Calendar.HOUR_OF_DAY, 0);
		rightNow.clear(Calendar.MINUTE);
		rightNow.clear(Calendar.SECOND);
		rightNow.clear(Calendar.MILLISECOND);
		today = rightNow.getTime();
		ts = new Timestamp(today.getTime());
		} catch (Exception e){
			throw new ITMException(e);
		}
		return ts;

	}

	public Timestamp dateTime(java.sql.Date sd, Time sqlTime) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		Date today = null;
		String timeStr = "";
		Timestamp ts = null;
		try {
		// Time.toString yields hh:mm:ss, so the split gives three fields. Only sqlTime's clock
		// reading is laid onto sd, and milliseconds are zeroed: any day combined with 14:05:30
		// gives that day at 14:05:30.000.
		timeStr = sqlTime.toString();
		String str[] = timeStr.split(":");
		rightNow.setTime(sd);
		rightNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str[0]));
		rightNow.set(Calendar.MINUTE, Integer.parseInt(str[1]));
		rightNow.set(Calendar.SECOND, Integer.parseInt(str[2]));
		rightNow.set(Calendar.MILLISECOND, 0);
		today = rightNow.getTime();
		ts = new Timestamp(today.getTime());
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return ts;

	}
	
	/**
	 * Does the same as the java.sql.Date overload for a java.util.Date, whose own time of day is
	 * replaced.
	 */
	public Timestamp dateTime(Date ud, Time sqlTime) throws ITMException {
		Calendar rightNow = Calendar.getInstance();
		Date today = null;
		String timeStr = "";
		Timestamp ts = null;
		try {
		timeStr = sqlTime.toString();
		String str[] = timeStr.split(":");
		rightNow.setTime(ud);
		rightNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str[0]));
		rightNow.set(Calendar.MINUTE, Integer.parseInt(str[1]));
		rightNow.set(Calendar.SECOND, Integer.parseInt(str[2]));
		rightNow.set(Calendar.MILLISECOND, 0);
		today = rightNow.getTime();
		ts = new Timestamp(today.getTime());
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return ts;
	}

	// Helper Functions
	public double mod(double value1, double value2) {
		// Java's % keeps the sign of value1: mod(-7, 3) is -1.0 and mod(7.5, 2) is 1.5. A zero
		// divisor gives NaN rather than an exception.
		double res = value1 % value2;
		return res;
	}

	public double mod(double value1, Double value2) throws ITMException {
		double d1=0.0;
		try {
		// value2 is unboxed, so a null throws NullPointerException, which is rethrown as
		// ITMException.
		d1 = value1 % value2;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
		
		
		
	}

	public double mod(double value1, int value2) {
		// value2 is widened to double, so a zero divisor gives NaN.
		double res = value1 % value2;
		return res;
	}

	public double mod(double value1, Integer value2) throws ITMException {
		double d1=0.0;
		try {
		// The remainder is computed in double because value1 is double, so a zero value2 gives
		// NaN; a null value2 ends as ITMException.
		d1 = value1 % value2.intValue();
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(int value1, int value2) {
		// Both operands are int, so the integer remainder is taken before widening: mod(7, 2) is
		// 1.0. A zero value2 throws ArithmeticException, which this overload does not wrap.
		double res = value1 % value2;
		return res;
	}

	public double mod(int value1, Integer value2) throws ITMException {
		double d1=0.0;
		try {
		// Integer remainder: a zero divisor's ArithmeticException and a null's
		// NullPointerException both become ITMException.
		d1 = value1 % value2.intValue();
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(int value1, double value2) {
		// value1 is widened to double: mod(7, 2.5) is 2.0.
		double res = value1 % value2;
		return res;
	}

	public double mod(int value1, Double value2) throws ITMException {
		double d1=0.0;
		try {
		d1 = value1 % value2;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(Integer value1, Integer value2) throws ITMException {
		double d1=0.0;
		try {
		// Both values are unboxed to int, so the remainder is integral; a zero or null divisor
		// ends as ITMException.
		d1 = value1.intValue() % value2.intValue();
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(Integer value1, int value2) throws ITMException {
		double d1=0.0;
		try {
		d1 = value1.intValue() % value2;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;	
	}

	public double mod(Integer value1, double value2) throws ITMException {
		double d1=0.0;
		try {
		// The remainder is taken in double, so mod(7, 2.5) is 2.0 and a zero divisor gives NaN.
		d1 = value1.intValue() % value2;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(Integer value1, Double value2) throws ITMException {
		double d1=0.0;
		try{
		d1 = value1.intValue() % value2;}
		catch(Exception e){
			throw new ITMException(e);
		}
	return d1;
	}

	public double mod(Double value1, Double value2) throws ITMException {
		double d1=0.0;
		try {
		// Both values are unboxed; a null in either place ends as ITMException.
		d1 = value1 % value2;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(Double value1, double value2) throws ITMException {
		double d1=0.0;
		try {
		d1 = value1 % value2;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(Double value1, int value2) throws ITMException {
		double d1=0.0;
		try{
		// value1 is a double, so the remainder is computed in double and a zero value2 gives NaN
		// rather than an exception.
		d1 = value1 % value2;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public double mod(Double value1, Integer value2) throws ITMException {
		double d1=0.0;
		try {
		d1 = value1 % value2.intValue();
		}catch(Exception e){
			throw new ITMException(e);
		}
		return d1;
	}

	public String mid(String lsStr, int start, int liColWidth) throws ITMException{
		String str1=null;
		try{
			// start is 1-based and liColWidth is a length, not an end index. mid("ABCDEF", 2, 3)
			// moves start to 1, sets the end to min(1 + 3, 6) = 4 and returns "BCD". When
			// liColWidth is not smaller than the string's length, the whole string is returned and
			// start is ignored.
			if(liColWidth < lsStr.length())
			{
				// A start of 0 is treated the same as 1.
				if(start > 0)
					start=start-1;

				if(liColWidth > 0)
					liColWidth = Math.min(start + liColWidth, lsStr.length());

				str1=lsStr.substring(start,liColWidth);
			}
			else 
				str1=lsStr;
			}
		catch(Exception e){
			throw new ITMException(e);
		}
		return str1;
	}

	public String mid(String lsStr, int start) throws ITMException {
		String str1=null;
		try {
		// start is 1-based, so mid("ABCDEF", 3) gives "CDEF"; a start beyond the length plus one
		// makes substring throw, which is reported as ITMException.
		if(start > 0)start=start-1;
		str1=lsStr.substring(start);
		}catch(Exception e){
			throw new ITMException(e);
		}
		return str1;
	}
	
	// gets the left part of the string for specified no of chars (int size)
	public String left(String src, int size)  throws ITMException {
		String str1 = null;
		try {
		// A size larger than the string returns the whole string; a negative size makes substring
		// throw, and that ends as ITMException.
		if(src.length() < size ) size = src.length(); 
		str1 = src.substring(0,size);
		}catch(Exception e){
			throw new ITMException(e);
		}
		return str1;
	}
	
	// gets the right part of the string for specified string size (int size)
	public String right(String src, int size) throws ITMException {
		String str1 = null;
		try {
		// A size longer than the string yields an empty string, not the whole string: right("AB",
		// 3) is "", while right("ABCD", 2) is "CD".
		if(src.length() < size) str1 = "";
		else	str1 = src.substring(src.length() - size); 
		}catch(Exception e){
			throw new ITMException(e);
		}
		return str1;
	}

	// returns the 1-based position of first occurrence of the specified char (searchChar)
	// returns 0 if it is not found
	public int pos(String str, String searchChar) throws ITMException{
		int i1=0;
		try{
		// A 0-based index becomes 1-based and -1 maps to 0: pos("a,b", ",") is 2. A null argument
		// ends as ITMException.
		i1 = str.indexOf(searchChar) == -1 ? 0 : str.indexOf(searchChar) + 1;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return i1;
	}
	
	//	returns the position of first occurrence of the specified char (searchChar)
	//  after specified position (position) 
	public int pos(String str, String searchChar, int position) throws ITMException {
		int i1=0;
		try{
		// position goes straight to indexOf, so it is a 0-based start while the result is 1-based:
		// pos("a,b,c", ",", 2) searches from index 2, finds index 3 and returns 4. A negative
		// position searches from the beginning.
		i1 = str.indexOf(searchChar, position) == -1 ? 0 : str.indexOf(searchChar, position) + 1;
		}catch(Exception e){
			throw new ITMException(e);
		}
		return i1;
	}

	// returns a string of the given number of spaces
	public String space(int noOfSpaces) {
		String blankStr = null;
		blankStr = "";
		// A zero or negative count gives "".
		for (int cnt = 0; cnt < noOfSpaces; cnt++)
			blankStr += " ";
		return blankStr;
	}

	public int getRowCount(Document dom, int formNo) throws ITMException {
		int rowCount = 0;
		NodeList detailList = null;
		String detail = null;
		try {
		// Matches elements named "Detail" plus the form number at any depth, so formNo 2 counts
		// every Detail2 element. No match gives 0, and a null dom ends as ITMException.
		detail = "Detail" + formNo;
		detailList = dom.getElementsByTagName(detail);
		rowCount = detailList.getLength();
		}catch(Exception e){
			throw new ITMException(e);
		}
		return rowCount;
	}

	public boolean isnumber(String str) {
		try {
			// Only whole numbers that fit in an int pass: "42" and "-7" give true, while "12.5", "
			// 42", "3000000000" and null give false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException nex) {
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	public String leftTrim(String str) throws ITMException {
		String returnStr=null;
		try {
			// A null input gives null, and a string that trim() leaves empty gives "".
			if (str == null) {
				returnStr = null;
			} else if (str != null && str.trim().length() != 0) {
				StringBuilder sb = new StringBuilder(str);
				// Leading characters are removed while Character.isWhitespace holds. Any exception
				// in this block yields null rather than an ITMException.
				while (Character.isWhitespace(sb.charAt(0))) {
					sb.deleteCharAt(0);
				}
				returnStr = sb.toString();
			} else{ returnStr = "";}
		}catch(Exception e){
			returnStr=null;	
		}
		return returnStr;
	}

	public String rightTrim(String str) throws ITMException {
		String returnStr=null;
		try { 
			if (str == null) {
				returnStr = null;
			} else if (str != null && str.trim().length() != 0) {
				
				StringBuilder sb= new StringBuilder(str);
				// Mirrors leftTrim by deleting from the end while the last character is
				// whitespace; an exception here also yields null.
				while (Character.isWhitespace(sb.charAt(sb.length()-1))) {
					sb.deleteCharAt(sb.length()-1);
				}
	            returnStr = sb.toString();
	     } else{ returnStr = "";	}
		
		}	catch(Exception e){
			returnStr=null;	
		}
	
		return returnStr;
	}
	

	public String convertToString(int ival) throws ITMException {
		String returnStr = null;
		try {
		returnStr = String.valueOf(ival);
		} catch(Exception e){
			returnStr=null;
		}
		return returnStr;

	}

	public String convertToString(double dval) throws ITMException {
		String returnStr = null;
		try {
		// String.valueOf uses Java's double rendering, so 5 becomes "5.0" and 1e7 becomes "1.0E7".
		returnStr = String.valueOf(dval);
		} catch(Exception e){
			returnStr=null;	
		}
		return returnStr;

	}
	public String convertToString(Integer ival) throws ITMException {
		String returnStr = null;
		try {
		// A null ival makes toString throw, and the catch turns that into a null result.
		returnStr = ival.toString();
		} catch(Exception e){
			returnStr=null;	
		}	
		return returnStr;

	}
	public int DaysAfter(Date d1, Date d2) throws ITMException {
		int noDays=0;
		try{
		// These values are not cut to midnight. The raw millisecond gap is divided by 86,400,000
		// and truncated toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
		noDays = (int)((d2.getTime()-d1.getTime())/(1000 * 60 * 60 * 24));
		}catch(Exception e){
			throw new ITMException(e);
		}	
		return noDays;
	}
	public int DaysAfter(java.sql.Date d1, java.sql.Date d2) throws ITMException {
		int noDays=0;
			try {
			// Uses the same arithmetic for java.sql.Date values, which may still carry a time of
			// day.
			noDays = (int)((d2.getTime()-d1.getTime())/(1000 * 60 * 60 * 24));
			}
			catch(Exception e){
				throw new ITMException(e);
			}
			return noDays;				
	}
	// convert mins into hrs.mins
	public double convertMinutesToHours(int min ) throws ITMException{
		double hrs=0, dReminder=0;
		int i1=0, iSign=1;
		try{
			// Zero skips the work and returns 0. For 135 minutes, the remainder is 15 and the
			// hours are (135 - 15) / 60 = 2, so the result is 2 + 15 / 100 = 2.15 in hh.mm form. A
			// negative input is made positive first and the sign is restored at the end.
			if (min != 0){
				if (min < 0){ iSign = -1; min = min*-1;}
				// With an int divisor the mod(int, int) overload is chosen, so the remainder is
				// integral.
				dReminder = mod(min,60);
				i1 = (min - (int) dReminder)/60;
				hrs = i1 + dReminder/100;
			}
		}catch(Exception e){
			throw new ITMException(e);
		}
		return hrs*iSign;
	}
	
	// convert hrs.mins into mins
	public int convertTimeInMin(double dTime) throws ITMException {
		double dReminder=0;
		int min=0, iSign=1;
		try{
			if (dTime != 0) {
				if (dTime < 0) {
					iSign = -1;
					dTime = dTime * -1;
				}
				
				// Reverses convertMinutesToHours: mod(dTime, 1) takes the fraction as minutes
				// divided by 100, so 2.15 gives 2 * 60 + 15 = 135. Math.round absorbs binary error
				// in the fraction. The fraction is not checked against 60, so 2.75 gives 195.
				dReminder = mod(dTime, 1);
				min = (int) Math.round((dTime - dReminder) * 60 + dReminder * 100);
			}
		}catch(Exception e){
			throw new ITMException(e);
		}
		
		return min*iSign;
	}
	
	// pads the string to hh:mm:ss before converting it to java.sql.Time
	public Time stringToTime(String str) throws ITMException{
		Time sTime=null;
		try{
		String [] s = str.split(":");
		// Pads the string to hh:mm:ss: "09" becomes "09:00:00" and "09:30" becomes "09:30:00",
		// while three-part strings pass unchanged. Time.valueOf throws IllegalArgumentException on
		// a malformed string, which ends as ITMException.
		if (s.length < 2) str = str+":00:00";
		else if (s.length < 3) str = str+":00";
		System.out.println("\r\nTime String :::"+str+"\r\n");
		sTime = Time.valueOf(str);
		} catch(Exception e){
			throw new ITMException(e);
		}
		return sTime;
	}

	// get length of an array
	public int upperBound(String[] strArr) throws ITMException {
		int iLength=0;	    
	    try{
	    	// Returns the element count, not the last index: a three-element array gives 3. A null
	    	// array ends as ITMException, and the other upperBound overloads behave the same way.
	    	iLength = strArr.length; 		
	    }catch(Exception e) {		
			throw new ITMException(e);
		}		
		return iLength;
	}

	// get length of an array
	public int upperBound(int[] intArr) throws ITMException{
		int iLength=0;
		try {
			 iLength = intArr.length;
		} catch(Exception e) {
			throw new ITMException(e);
		}
		return iLength;
	}

	// get length of an array
	public int upperBound(Timestamp[] tsArr) throws ITMException {
		int iLength=0;	    
	    try{
	    	iLength = tsArr.length; 		
	    }catch(Exception e) {		
			throw new ITMException(e);
		}		
		return iLength;
	}

	// get length of an array
	public int upperBound(java.sql.Date[] sdArr) throws ITMException {			    
		int iLength=0;
	    try{
	    	iLength = sdArr.length; 		
	    }catch(Exception e) {		
			throw new ITMException(e);
		}		
		return iLength;
	}
	// convert sql.Time into minutes
	public int convertTimeInMin(Time sqlTime) throws ITMException {
		int min = 0, iSign = 1;
		String timeStr = "";

		try {
				// Only hours and minutes are used and seconds are dropped, so 01:30:45 gives 90.
				timeStr = sqlTime.toString();
				String str[] = timeStr.split(":");
				min = Integer.parseInt(str[0])* 60 + Integer.parseInt(str[1]);
			}		
		catch (Exception e) { throw new ITMException(e); }
		return min * iSign;
	}
		// get absolute value of input 
		public int abs(int intVal) throws ITMException{
			try{
				if(intVal < 0) intVal = intVal*-1;
			}catch(Exception e){
				throw new ITMException(e);
			}
			return intVal;
		}
		
		public double abs(double dblVal) throws ITMException{
			try{
				if(dblVal < 0 ) dblVal = dblVal * -1;
			}catch(Exception e){
				throw new ITMException(e);
			}
			return dblVal;
		}
		// checks whether the part of the input string is a letter
		// start indicates the location at which to start checking 
		// lengthStr indicates length of the part to check
		public boolean isChar(String inputStr, int start, int lengthStr ) throws ITMException {
			boolean result=false;
			int resultStr = 0;
			String firstChar = "";
			String inputStrChar = "";
			try{
				// Chars   
			inputStrChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz"; 
			// The slice comes from mid, so start is 1-based and lengthStr is a length.
			firstChar = mid(inputStr,start,lengthStr);
			System.out.println("firstChar::::::["+firstChar+"]");
			// pos looks for the slice as a substring of the 52 ASCII letters, so a single ASCII
			// letter gives true. A longer slice passes only if it is a consecutive run of that
			// string: "AB" gives true, "BA" false. Digits and non-ASCII letters give false.
			resultStr =	pos(inputStrChar,firstChar);
			System.out.println("resultStr::::["+resultStr+"]");
			if(resultStr > 0 )
			{ result = true;
			} else{
			result = false; }
			} catch(Exception e){
				throw new ITMException(e);
			}
			System.out.println("result::::["+result+"]");
			return result;
		}
		
		public String getMsg(String trace, String Code, Connection conn) throws ITMException,Exception {
			
			String mainStr = "";

			try {
				ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
				String errString = "";
				// Only Code and conn are passed with values; the other arguments are empty
				// strings.
				errString = itmDBAccessEJB.getErrorString("", Code, "", "", conn);
				// Keeps everything up to and including "<message>" (9 characters), then inserts
				// trace, closes the message and description tags, and appends the rest following
				// "</description>".
				String begPart = errString.substring(0, errString.indexOf("<message>") + 9);
				String tmpString = errString.substring(0, errString.indexOf("<description>") + 13);
				String endDesc = errString.substring(errString.indexOf("</description>") + 14);
				// Everything in errString between the end of "<message>" and the end of
				// "</description>" is discarded and replaced by trace and the two closing tags.
				mainStr = begPart + trace +" </message> </description>";
				mainStr += endDesc;	
				begPart=null;
				itmDBAccessEJB = null;
		
			} catch (Exception e) {
				// The stack trace goes to standard error before the exception is rethrown as
				// ITMException.
				e.printStackTrace();
				throw new ITMException(e);
			}
			return mainStr;
		}
		
		//Returns the day as per the period type	
		public int day(java.sql.Date sd, String periodType) throws ITMException {
			Calendar rightNow = Calendar.getInstance();
			int day = 0;
			try {
			System.out.println("sql.Date sd :::>>" + sd);
			System.out.println("periodType :::>>" + periodType);
			rightNow.setTime(sd);
			// "W" gives DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday; "M" gives the day of the
			// month; "Y" gives the day of the year, from 1 to 366. Matching ignores case, and any
			// other periodType, null included, returns 0.
			if ("W".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_WEEK);
			} else if ("M".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_MONTH);	
			} else if ("Y".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_YEAR);	
			}
			} catch(Exception e){
				throw new ITMException(e);
			}
			return day;
		}
		
		//Returns the day as per the period type	
		public int day(Date sd, String periodType) throws ITMException {
			Calendar rightNow = Calendar.getInstance();
			int day=0;
			try{
			System.out.println("util.Date sd :::>>" + sd);
			System.out.println("periodType :::>>" + periodType);
			rightNow.setTime(sd);
			// Uses the same letter selection as the java.sql.Date overload, applied to a
			// java.util.Date.
			if ("W".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_WEEK);
			} else if ("M".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_MONTH);	
			} else if ("Y".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_YEAR);	
			}
			} catch(Exception e){
				throw new ITMException(e);
			}
			return day;
		}
		
		//Returns the day as per the period type
		public int day(Timestamp st, String periodType) throws ITMException {
			Calendar rightNow = Calendar.getInstance();
			int day=0;
			try{
			System.out.println("sql.Timestamp st :::>>" + st);
			System.out.println("periodType :::>>" + periodType);
			rightNow.setTime(st);
			// Uses the same letter selection for a Timestamp; the time of day does not affect the
			// result.
			if ("W".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_WEEK);
			} else if ("M".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_MONTH);	
			} else if ("Y".equalsIgnoreCase(periodType)) {
				day = rightNow.get(Calendar.DAY_OF_YEAR);	
			}
			}catch(Exception e){
				throw new ITMException(e);
			}
			return day;
		}
}
