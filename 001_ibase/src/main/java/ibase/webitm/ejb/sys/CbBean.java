/*
 * Plain holder for four string properties, fldName, compName, methName and formNo. Each starts as
 * an empty string and is read or replaced only through its getter and setter pair.
 */
package ibase.webitm.ejb.sys;

public class CbBean 
{	
	private String fldName = "";
	private String compName = "";
	private String methName = "";
	private String formNo = "";
	
	public void setFldName(String fldNm)
	{
		this.fldName = fldNm;
	}
	public String getFldName()
	{
		return this.fldName ; 
	}
	public void setCompName(String compNm)
	{
		this.compName = compNm;
	}
	public String getCompName()
	{
		return this.compName ; 
	}
	public void setMethName(String methNm)
	{
		this.methName = methNm;
	}
	public String getMethName()
	{
		return this.methName;
	}
	public String getFormNo() {
		return formNo;
	}
	public void setFormNo(String formNo) {
		this.formNo = formNo;
	}
}
