/*
 * Collects the description of an application call (name, component, type, method, parameters and
 * extended attributes), with setters that validate their input and report any failure as a
 * BaseException. The no-argument constructor fills fixed upper-case tables of allowed application
 * types, parameter data types and modes. setApplnType and addParam check input against these
 * tables ignoring case, and store it upper-cased. Parameters build up in paramList as one map per
 * call, in the order added. Getters hand out the live list and map, and clone shares them with the
 * copy.
 */
package ibase.utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationParams implements Cloneable,Serializable
{
	/**
	 * Starts at -1 and addParam raises it by one per accepted parameter, so after three parameters
	 * it holds 2, one less than paramList.size().
	 */
	int paramCount=-1;
	String applnName=null,compName=null,applnType=null,methodName=null;
	/**
	 * The first three lists are allowed-value tables that are only read after the constructor
	 * fills them; paramList gets one HashMap per accepted addParam call.
	 */
	ArrayList applnTypeList=null,paramDataTypeList=null,paramModeList=null,paramList=null;
	String schedulable=null,inputEditor=null,lookupName=null,activityType=null;
	/**
	 * Free-form name/value pairs from addExtenedParam; putting a name again replaces its earlier
	 * value.
	 */
	HashMap extendedAttribMap = null;
	/**
	 * Starts as an empty string rather than null and is set without any check.
	 */
	String applnId="";

	/**
	 * The tables are filled in upper case, which is why setApplnType and addParam upper-case their
	 * input before calling contains.
	 */
	public ApplicationParams()
	{
		applnTypeList=new ArrayList();
		applnTypeList.add("EJB");
		applnTypeList.add("JB");
		applnTypeList.add("NVO");

		paramDataTypeList=new ArrayList();
		paramDataTypeList.add("STRING");
		paramDataTypeList.add("CHAR");
		paramDataTypeList.add("VARCHAR");
		paramDataTypeList.add("VARCHAR2");
		paramDataTypeList.add("NUMBER");
		paramDataTypeList.add("INTEGER");
		paramDataTypeList.add("LONG");
		paramDataTypeList.add("DECIMAL");
		paramDataTypeList.add("DOUBLE");
		paramDataTypeList.add("FLOAT");
		paramDataTypeList.add("DATE");
		paramDataTypeList.add("DATETIME");
		paramDataTypeList.add("TIMESTAMP");
		paramDataTypeList.add("XML");

		paramModeList=new ArrayList();
		paramModeList.add("IN");
		paramModeList.add("OUT");

		paramList =new ArrayList();
		
		extendedAttribMap = new HashMap();


	}

	public ApplicationParams(String applnParamXML){

	}

	/**
	 * Rejects only null and the empty string, so a name made of spaces is accepted; the stored
	 * name is also what toString returns.
	 */
	public void setApplnName(String value) throws BaseException{
		try{
			if(value == null){
				throw new Exception("Application Name cannot be null");
			}else if(value.length()==0){
				throw new Exception("Invalid Application Name :["+value+"]");
			}else{
				this.applnName = value;
				BaseLogger.log("3", null, null,"Inside ApplicationParams::setApplnName()::"+applnName);
			}
		}catch(BaseException be){
			// Rethrowing a BaseException unchanged keeps it from being wrapped twice. The plain
			// Exceptions thrown above go through BaseException(Exception), which turns the message
			// into formatted error text and may write it to a log file; the other setters follow
			// the same pattern.
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	public String getApplnName(){
		return this.applnName;
	}



	public void setCompName(String value) throws BaseException{
		try{
			if(value == null){
				throw new Exception("Component Name cannot be null");
			}else if(value.length()==0){
				throw new Exception("Invalid Component Name :["+value+"]");
			}else{
				this.compName = value;
			}
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	public String getCompName(){
		return this.compName;
	}

	/**
	 * Matching ignores case and the upper-cased form is stored: "ejb" is kept as "EJB", while ""
	 * or "web" is rejected with a message listing EJB, JB and NVO.
	 */
	public void setApplnType(String value) throws BaseException{
		try{
			if(value == null){
				throw new Exception("Application Type cannot be null");
			}else if(applnTypeList.contains(value.toUpperCase())==false){
				throw new Exception("Unsupported Application Type- Possible Values "+applnTypeList);
			}else{
				this.applnType = value.toUpperCase();
			}
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	public String getApplnType(){
		return this.applnType;
	}

	public void setMethodName(String value) throws BaseException{
		try{
			if(value == null){
				throw new Exception("Method Name cannot be null");
			}else if(value.length()==0){
				throw new Exception("Method Application Name :["+value+"]");
			}else{
				this.methodName = value;
			}
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	public String getMethodName(){
		return this.methodName;
	}


	/**
	 * Only null is rejected; any other string, including "", is stored unchanged and returned by
	 * isSchedulable.
	 */
	public void setSchedulable(String value) throws BaseException{
		try{
			if(value == null){
				throw new Exception("schedulable value should be 0 or 1");
			}else{
				this.schedulable = value;
			}
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	/**
	 * Null is rejected but an empty string is stored.
	 */
	public void setInputEditor(String value) throws BaseException{
		try{
			if(value == null){
				throw new Exception("Url cannot be null");
			}else{
				this.inputEditor	= value;
			}
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	/**
	 * Checks run in the order data type, index, mode, and the first failure is thrown; name, value
	 * and paramType are not checked and may be null. A repeated name or index is not detected, so
	 * both entries are kept in insertion order. Returns 1 whenever it returns, because every
	 * failure throws. Example: ("qty","number",1,"in","5",null) stores PARAM_DATA_TYPE "NUMBER",
	 * PARAM_INDEX Integer 1 and PARAM_MODE "IN".
	 */
	public int addParam(String name, String dataType, int index, String mode, String value, String paramType)throws BaseException{
		try{
			HashMap param = new HashMap();
			if(dataType == null){
				throw new Exception("Param Data Type cannot be null");
			}else if(paramDataTypeList.contains(dataType.toUpperCase())==false){
				throw new Exception("Unsupported Data Type- Possible Values "+paramDataTypeList);
			}else if(index <= 0){
				throw new Exception("Invalid Param Index");
			}else if(mode == null){
				throw new Exception("Param Mode cannot be null");
			}else if(paramModeList.contains(mode.toUpperCase())==false){
				throw new Exception("Invalid Param Mode- Possible Values "+paramModeList);
			}else{
				param.put("PARAM_NAME",name);
				param.put("PARAM_DATA_TYPE",dataType.toUpperCase());
				param.put("PARAM_INDEX",new Integer(index));
				param.put("PARAM_MODE",mode.toUpperCase());
				param.put("PARAM_VALUE",value);
				param.put("PARAM_TYPE",paramType);
				paramList.add(param);
				paramCount++;
				return 1;
			}
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	/**
	 * Returns the list this object holds, not a copy, so a caller adding or removing entries
	 * changes this object's parameters.
	 */
	public ArrayList getParamList(){
		return this.paramList;
	}

	private void sortParams()throws BaseException{
		try{
			throw new BaseException(new Exception());
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}
	
	public String isSchedulable(){
		return this.schedulable;
	}

	public String getInputEditor(){
		return this.inputEditor;
	}

	/**
	 * Null is rejected and an empty string is accepted; the plain Exception is wrapped the same
	 * way as in the other setters.
	 */
	public void setLookupName(String name) throws BaseException{
		try{
			if(name == null){
				throw new Exception("lookupName cannot be null");
			}else{
				this.lookupName= name;
			}
		}catch(Exception e){
			throw new BaseException(e);
		}
	}

	public String getLookupName(){
		return this.lookupName;
	}
	
	public String getActivityType(){
		return this.activityType;
	}
	public void setActivityType(String value) throws BaseException{
		try{
			if(value == null){
				throw new Exception("activityType cannot be null");
			}else{
				this.activityType = value;
			}
		}catch(BaseException be){
			throw be;
		}catch(Exception e){
			throw new BaseException(e);
		}
	}
	
	/**
	 * Only the name is checked; a null value is stored as a mapping to null.
	 */
	public void addExtenedParam(String extdName,String value) throws BaseException
	{
		try
		{
			if (extdName == null)
			{
				throw new Exception("extdName cannot be null");
			}
			else
			{
				this.extendedAttribMap.put(extdName,value);
			}
		}
		catch(BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}
	}
	
	
	public HashMap getExtendedAttribMap()
	{
		return this.extendedAttribMap;
	}
	
	/**
	 * super.clone copies field references, so the copy shares paramList, the lookup lists and
	 * extendedAttribMap with the original; a parameter added through either one shows up in both.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		ApplicationParams appParam = (ApplicationParams) super.clone();
		
		
		return appParam;
	}


	/**
	 * Returns null until setApplnName has been called.
	 */
	public String toString()
	{
		return this.getApplnName();
	}
	
	public String getApplnId()
	{
		return applnId;
	}
	
	/**
	 * Unlike the other setters, this accepts any value, null included, and throws nothing.
	 */
	public void setApplnId(String applnId)
	{
		this.applnId=applnId;
	}


}
