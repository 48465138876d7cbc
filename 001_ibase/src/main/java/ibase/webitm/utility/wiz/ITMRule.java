/*
 * Holds one validation rule as seven private string fields with getters and setters: a blank
 * option, a validation type, an object to validate from, a message, an error code, an object name
 * and a field name. Every field starts as null, and each setter stores its value unchanged. The
 * fields can be reached only through these accessors.
 */
package ibase.webitm.utility.wiz;

/**
 * Class holds the details for a particular rule.
 */
public class ITMRule {
	
	private String blankOpt =null;
	private String valType = null;
	/**
	 * The field name begins with a capital letter, but its accessors are named
	 * setValidateFromObjName and getValidateFromObjName.
	 */
	private String ValidateFromObjName =null;
	private String message= null;
	private String errorCode = null;
	private String objName = null;
	private String fieldName = null;
	
	public void setBlankOpt(String blankOpt)
	{
		this.blankOpt=blankOpt;
	}
	public String getBlankOpt()
	{
		return this.blankOpt;
	}
	public void setValType(String valType)
	{
		this.valType=valType;
	}
	public String getValType()
	{
		return this.valType;
	}
	public void setValidateFromObjName(String ValidateFromObjName)
	{
		this.ValidateFromObjName=ValidateFromObjName;
	}
	public String getValidateFromObjName()
	{
		return this.ValidateFromObjName;
	}
	public void setMessage(String message)
	{
		this.message=message;
	}
	public String getMessage()
	{
		return this.message;
	}
	public void setErrorCode(String errorCode)
	{
		this.errorCode=errorCode;
	}
	public String getErrorCode()
	{
		return this.errorCode;
	}
	public void setObjName(String objName)
	{
		this.objName=objName;
	}
	public String getObjName()
	{
		return this.objName;
	}
	public void setFieldName(String fieldName)
	{
		this.fieldName=fieldName;
	}
	public String getFieldName()
	{
		return this.fieldName;
	}
	
}
