/*
 * Holds one named transformation with its configured text arguments and applies it to a value by
 * calling, through reflection, the method of that name on PreprocessorFunctionsImpl. Overloads are
 * chosen by argument count, because every parameter is looked up as String. If any step fails, the
 * value is returned unchanged.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;

import java.lang.reflect.Method;

public class PreprocessorFunction {
	public String functionName;
	public String[] arguments;
	public PreprocessorFunction(){}
	public PreprocessorFunction(String functionName,String[] argumaents){
		this.functionName = functionName;
		this.arguments = argumaents;
	}
	
	
	
	
	
	@Override
	public String toString() {
		// This only logs the name and arguments; the string returned is Object's default.
		BaseLogger.log("3",null,null,"functionName : "+functionName+", argumaents : "+String.join(",",this.arguments));
		return super.toString();
	}
	public String getFunctionName() {
		return functionName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	public String[] getArgumaents() {
		return arguments;
	}
	public void setArgumaents(String[] argumaents) {
		this.arguments = argumaents;
	}
	/**
	 * For functionName "bill_amt" with arguments ["2"], args becomes [sourceValue, "2"], which
	 * selects bill_amt(String, String). A fresh PreprocessorFunctionsImpl instance is created on
	 * every call.
	 */
	public String invoke(String sourceValue) {
		try {
			
			Class preprocessorFunctions = PreprocessorFunctionsImpl.class;
			Object instance = preprocessorFunctions.newInstance();
			
			// source value goes first, followed by the configured arguments
			String args[] = new String[arguments.length+1];
		
			args[0] = sourceValue;
			for(int i = 0 ; i < arguments.length ; i++)
				args[i+1] = arguments[i];
			
			BaseLogger.log("3",null,null,"functionName : "+functionName+" , args: "+String.join(",",args));
			// Only a public method whose parameters are all String and whose count equals
			// args.length matches; a different signature fails the lookup with
			// NoSuchMethodException.
			Method m = preprocessorFunctions.getMethod(this.functionName, getClassArr(args.length));
			m.setAccessible(true);
			sourceValue = (String) m.invoke(instance, args);
			
		} catch (Exception ex) {
			// Errors from reflection, from the called method, or from a null arguments array all
			// end here, and sourceValue is then returned as it came in.
			ex.printStackTrace();
			BaseLogger.log("0",null,null,"Exception in PreprocessorFunction :: invoke  "+ex);
		}
		return sourceValue;
	}
	public Class[] getClassArr(int count) {
		Class[] classes = new Class[count];
		
		for(int i = 0 ; i < count ; i++)
			classes[i] = String.class;
	
		return classes;
	}
	
	
}
