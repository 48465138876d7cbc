/*
 * Holds the settings of one wizard form as plain fields with getters and setters. These cover its
 * number, transaction name and title, the cross-update expression and its field information, the
 * tax and ITM default flags, and the scan, weigh and external command settings. The defaults
 * differ: formNo starts as "-1", scanFlag and autoAcceptScan start as "N", and the scan, weigh,
 * property and external fields start as "". transName, title, editName and the expression fields
 * start as null. The setters store their values unchanged, with no checks.
 */
package ibase.webitm.utility.wiz;

public class Form{
	
	/**
	 * A string "-1" until setFormNo is called, not a number.
	 */
	String formNo = "-1";
	/**
	 * These stay null until set, unlike the fields below that start as "" or "N", so a reader must
	 * allow for null here.
	 */
	String transName = null;
	String title = null;
	/**
	 * Has no accessor in this class; code in this package reads the field directly.
	 */
	String editName = null;
	String crossUpdateExpr = null;
	String exprFldInfo = null;
	String targetFldInfo = null;
	String exprComment = null;
	/**
	 * These flags start as false until their setters are called.
	 */
	boolean taxApplicable = false;
	boolean isITMDefault = false;
	boolean isITMDefaultEdit = false;
	/**
	 * Starts as "N" and stays so until setScanFlag stores another value.
	 */
	String scanFlag = "N";
	String scanMetadata = "";
	/**
	 * Starts as "N", like scanFlag.
	 */
	String autoAcceptScan="N"; 
	/**
	 * The remaining strings start as "" rather than null, so their getters return "" for a form
	 * that never set them.
	 */
	String propertyInfo = "";
	String weighAfterSave = "";
	String weighColumnOnSave="";
	String extCom = "";
	String extMetadata = "";
	String extSetUp = "";
	String scanDelimiter = "";
	String autoAcceptWeighdata = "";
	
	public void setFormNo(String formNo){
		this.formNo = formNo;
	}
	public String getFormNo(){
		return this.formNo;
	}
	
	public void setTransName(String transName){
		this.transName = transName;
	}
	public String getTransName(){
		return this.transName;
	}

	public void setTitle(String title){
		this.title = title;
	}
	public String getTitle(){
		return this.title;
	}
	
	public void setCrossUpdateExpr(String crossUpdateExpr)
	{
		this.crossUpdateExpr = crossUpdateExpr;
	}
	public String getCrossUpdateExpr()
	{
		return this.crossUpdateExpr;
	}
	
	public void setExprFldInfo(String exprFldInfo)
	{
		this.exprFldInfo = exprFldInfo;
	}
	public String getExprFldInfo()
	{
		return this.exprFldInfo;
	}
	
	public void setTargetFldInfo(String targetFldInfo)
	{
		this.targetFldInfo = targetFldInfo;
	}
	public String getTargetFldInfo()
	{
		return this.targetFldInfo;
	}
	
	public void setExprComment(String exprComment)
	{
		this.exprComment = exprComment;
	}
	public String getExprComment()
	{
		return this.exprComment;
	}
	
	public void setTaxApplicable(boolean tax_applicable){

		// The parameter tax_applicable is stored in the field taxApplicable.
		this.taxApplicable = tax_applicable;
	}
	public boolean isTaxApplicable(){
		return this.taxApplicable;
	}
	
	public void setITMDefault(boolean isITMDefault){
		this.isITMDefault = isITMDefault;
	}
	public boolean isITMDefault(){
		return this.isITMDefault;
	}

	public void setITMDefaultEdit(boolean isITMDefaultEdit){
		this.isITMDefaultEdit = isITMDefaultEdit;
	}
	public boolean isITMDefaultEdit(){
		return this.isITMDefaultEdit;
	}
	
	public void setScanFlag(String strScanFlag){

		this.scanFlag = strScanFlag;
	}
	public String getScanFlag(){
		return this.scanFlag;
	}
	
	
	public void setScanMetadata(String strScanMetadata)
	{
		this.scanMetadata = strScanMetadata;
	}
	public String getScanMetadata()
	{
		return this.scanMetadata;
	}
	public void setAutoAcceptScan(String strAutoAccept)
	{
		this.autoAcceptScan = strAutoAccept;
	}
	public String getAutoAcceptScan()
	{
		return this.autoAcceptScan;
	}


	public void setPropertyInfo(String strPropertyInfo){

		this.propertyInfo = strPropertyInfo;
	}
	public String getPropertyInfo(){
		return this.propertyInfo;
	}

//	External Command
	public void setExtCom(String strExtCom)
	{
		this.extCom = strExtCom;
	}
	public String getExtCom()
	{
		return this.extCom;
	}
	
	public void setExtMetadata(String strExtMetadata)
	{
		this.extMetadata = strExtMetadata;
	}
	public String getExtMetadata()
	{
		return this.extMetadata;
	}
	public void setExtSetUp(String extCom)
	{
		// The parameter is named extCom but is stored in extSetUp; the extCom field is left
		// unchanged.
		this.extSetUp = extCom;
	}
	public String getExtSetUp()
	{
		return this.extSetUp;
	}
	
	public void setWeighAfterSave(String strWeighAfterSave)
	{
		this.weighAfterSave = strWeighAfterSave;
	}
	public String getWeighAfterSave()
	{
		return this.weighAfterSave;
	}
	public void setWeighColumnOnSave(String strWeighColumnOnSave)
	{
		this.weighColumnOnSave = strWeighColumnOnSave;
	}
	public String getWeighColumnOnSave()
	{
		return this.weighColumnOnSave;
	}
	
	public void setScanDelimiter(String strScanDelimiter){
		// Stored exactly as given, with no check on its length or content.
		this.scanDelimiter = strScanDelimiter;
	}
	
	public String getScanDelimiter(){
		return this.scanDelimiter;
	}
	
	public void setAutoAcceptWeighdata(String strAutoAcceptWeighdata){
		// Stored as given; the default is "", not "N" as for autoAcceptScan.
		this.autoAcceptWeighdata = strAutoAcceptWeighdata;
	}
	
	public String getAutoAcceptWeighdata(){
		return this.autoAcceptWeighdata;
	}
	
}
