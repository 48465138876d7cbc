/*
 * Holds the settings that describe one popup window as a serializable bean whose values other code
 * reads through its getters. Most setters store the value unchanged. The setters for the int
 * fields WIDTH, HEIGHT, DEFAULT_COL and PAGE_CONTEXT take text and turn an empty string into 0,
 * and setSQL_INPUT turns an empty string into null. MULTI_OPT_POPUP, HELP_OPTION and AUTO_FILL_LEN
 * are set directly as ints and start at 0. toString renders every getter's value as JSON for
 * logging.
 */
package ibase.webitm.utility;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class PopUpProperties implements Serializable{
	private String ID;	
	private String FIELD_NAME;
	private String MOD_NAME;
	private String SQL_STR;
	private String DW_OBJECT;
	private String MSG_TITLE; 
	/**
	 * WIDTH and HEIGHT stay 0 until their setters run, and those setters store 0 for an empty
	 * string, so 0 stands for both "never set" and "set to blank".
	 */
	private int WIDTH;
	private int HEIGHT;
	private Date CHG_DATE;
	private String CHG_USER;
	private String CHG_TERM;
	private String DIST_OPT;
	private String FILTER_STRING;
	private String SQL_INPUT;
	private int DEFAULT_COL;
	private String POP_ALIGN;
	private String QUERY_MODE;
	private int PAGE_CONTEXT;
	private String  POPUP_XSL_NAME;
	private String POPHELP_SOURCE;
	private String POPHELP_COLS;
	
	/** support multiple selection on grid popup window */
	private int MULTI_OPT_POPUP = 0;
	
	/**
	 * Like MULTI_OPT_POPUP, this is an int option that starts at 0 and is set as an int, with no
	 * parsing from text.
	 */
	private int HELP_OPTION = 0;
	
	private int AUTO_FILL_LEN = 0;
	
	private String THUMB_OBJ;
	private String THUMB_IMAGE_COL;
	private String THUMB_ALT_COL;
	
	
	private String  OBJ_NAME__DS;
	private String 	DATA_MODEL_NAME;
	private String 	FILTER_EXPR;
	private String	LAYOUT;
    private String	VALIDATE_DATA;
    private String 	ITEM_CHANGE;
    
    private String XML_STR;

    
	public String getFILTER_EXPR() {
		return FILTER_EXPR;
	}
	public void setFILTER_EXPR(String filter_expr) {
		FILTER_EXPR = filter_expr;
	}
	public String getID() {		
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getFIELD_NAME() {
		return FIELD_NAME;
	}
	public void setFIELD_NAME(String FIELD_NAME) {
		this.FIELD_NAME = FIELD_NAME;
	}
	public String getMOD_NAME() {
		return MOD_NAME;
	}
	public void setMOD_NAME(String MOD_NAME) {
		this.MOD_NAME = MOD_NAME;
	}
	public String getSQL_STR() {
		return SQL_STR;
	}
	public void setSQL_STR(String SQL_STR) {
		this.SQL_STR = SQL_STR;
	}
	public String getDW_OBJECT() {
		return DW_OBJECT;
	}
	public void setDW_OBJECT(String DW_OBJECT) {
		this.DW_OBJECT = DW_OBJECT;
	}
	public String getMSG_TITLE() {
		return MSG_TITLE;
	}
	public void setMSG_TITLE(String MSG_TITLE) {
		this.MSG_TITLE = MSG_TITLE;
	}	
	public int getWIDTH() {
		return WIDTH;
	}
	/**
	 * An empty string gives 0, and other text goes through Integer.parseInt, so "120" gives 120.
	 * Text such as " 120" or "12.5" throws NumberFormatException, and null throws
	 * NullPointerException. In both cases the exception reaches the caller and WIDTH keeps its old
	 * value.
	 */
	public void setWIDTH(String WIDTH) {
		if(WIDTH.length() == 0)
			this.WIDTH = 0;
		else
			this.WIDTH = Integer.parseInt(WIDTH);
	}
	public int getHEIGHT() {
		return HEIGHT;
	}
	/**
	 * This follows the same rule as setWIDTH: an empty string gives 0, and text that is not a
	 * plain integer, or null, throws before HEIGHT changes.
	 */
	public void setHEIGHT(String HEIGHT) {
		if(HEIGHT.length() == 0)
			this.HEIGHT = 0;
		else		
			this.HEIGHT = Integer.parseInt(HEIGHT);		
	}
	public Date getCHG_DATE() {
		return CHG_DATE;
	}
	public void setCHG_DATE(String CHG_DATE) {
		if(CHG_DATE.length() == 0)
			this.CHG_DATE = null;
		else
			this.CHG_DATE = null;		
	}
	public String getCHG_USER() {
		return CHG_USER;
	}
	public void setCHG_USER(String CHG_USER) {
		this.CHG_USER = CHG_USER;
	}
	public String getCHG_TERM() {
		return CHG_TERM;
	}
	public void setCHG_TERM(String CHG_TERM) {
		this.CHG_TERM = CHG_TERM;
	}
	public String getDIST_OPT() {
		return DIST_OPT;
	}
	public void setDIST_OPT(String DIST_OPT) {
		this.DIST_OPT = DIST_OPT;
	}
	public String getFILTER_STRING() {
		return FILTER_STRING;
	}
	public void setFILTER_STRING(String FILTER_STRING) {
		this.FILTER_STRING = FILTER_STRING;
	}
	public String getSQL_INPUT() {
		return SQL_INPUT;
	}
	/**
	 * An empty string is stored as null, so getSQL_INPUT never returns "" and callers must test
	 * for null to know whether an input was given. A null argument throws NullPointerException at
	 * length().
	 */
	public void setSQL_INPUT(String SQL_INPUT) {
		if(SQL_INPUT.length() > 0)
			this.SQL_INPUT = SQL_INPUT;
		else
			this.SQL_INPUT = null;	
	}
	public int getDEFAULT_COL() {
		return DEFAULT_COL;
	}
	/**
	 * This uses the setWIDTH rule: an empty string gives 0, otherwise Integer.parseInt, whose
	 * failure leaves DEFAULT_COL unchanged.
	 */
	public void setDEFAULT_COL(String DEFAULT_COL) {
		if(DEFAULT_COL.length() == 0)
			this.DEFAULT_COL = 0;
		else				
			this.DEFAULT_COL = Integer.parseInt(DEFAULT_COL);
	}
	public String getPOP_ALIGN() {
		return POP_ALIGN;
	}
	public void setPOP_ALIGN(String POP_ALIGN) {
		this.POP_ALIGN = POP_ALIGN;
	}
	public String getQUERY_MODE() {
		return QUERY_MODE;
	}
	public void setQUERY_MODE(String QUERY_MODE) {
		this.QUERY_MODE = QUERY_MODE;
	}
	public int getPAGE_CONTEXT() {
		return PAGE_CONTEXT;
	}
	/**
	 * An empty string gives 0, otherwise Integer.parseInt; "3" stores 3, and non-numeric text
	 * throws before PAGE_CONTEXT changes.
	 */
	public void setPAGE_CONTEXT(String PAGE_CONTEXT) {
		if(PAGE_CONTEXT.length() == 0)
			this.PAGE_CONTEXT = 0;
		else				
			this.PAGE_CONTEXT = Integer.parseInt(PAGE_CONTEXT);		
	}
	public String getPOPUP_XSL_NAME() {
		return POPUP_XSL_NAME;
	}
	public void setPOPUP_XSL_NAME(String popupxslname) {
		this.POPUP_XSL_NAME = popupxslname;
	}

	public String getPOPHELP_SOURCE() {
		return POPHELP_SOURCE;
	}
	public void setPOPHELP_SOURCE(String POPHELP_SOURCE) {
		this.POPHELP_SOURCE = POPHELP_SOURCE;
	}
	
	public String getPOPHELP_COLS() {
		return POPHELP_COLS;
	}
	public void setPOPHELP_COLS(String POPHELP_COLS) {
		this.POPHELP_COLS = POPHELP_COLS;
	}

	/**
	 * Unlike the string-taking numeric setters, this stores the int as given, so any value,
	 * including a negative one, is kept.
	 */
	public void setMultiOptionPopUp(int iOption){
		MULTI_OPT_POPUP = iOption;
	}
	
	public int getMultiOptionPopUp(){
		return MULTI_OPT_POPUP;
	}

	public void setHELP_OPTION(int iOption){
		HELP_OPTION = iOption;
	}
	
	public int getHELP_OPTION(){
		return HELP_OPTION;
	}

	public void setAUTO_FILL_LEN(int iOption){
		AUTO_FILL_LEN = iOption;
	}
	
	public int getAUTO_FILL_LEN(){
		return AUTO_FILL_LEN;
	}

	public String getTHUMB_OBJ() {
		return THUMB_OBJ;
	}
	public void setTHUMB_OBJ(String tHUMB_OBJ) {
		THUMB_OBJ = tHUMB_OBJ;
	}
	public String getTHUMB_IMAGE_COL() {
		return THUMB_IMAGE_COL;
	}
	public void setTHUMB_IMAGE_COL(String tHUMB_IMAGE_COL) {
		THUMB_IMAGE_COL = tHUMB_IMAGE_COL;
	}
	public String getTHUMB_ALT_COL() {
		return THUMB_ALT_COL;
	}
	public void setTHUMB_ALT_COL(String tHUMB_ALT_COL) {
		THUMB_ALT_COL = tHUMB_ALT_COL;
	}
	public String getOBJ_NAME__DS() {
		return OBJ_NAME__DS;
	}
	public void setOBJ_NAME__DS(String oBJ_NAME__DS) {
		OBJ_NAME__DS = oBJ_NAME__DS;
	}
	public String getDATA_MODEL_NAME() {
		return DATA_MODEL_NAME;
	}
	public void setDATA_MODEL_NAME(String dATA_MODEL_NAME) {
		DATA_MODEL_NAME = dATA_MODEL_NAME;
	}
	public String getITEM_CHANGE() {
		return ITEM_CHANGE;
	}
	public void setITEM_CHANGE(String iTEM_CHANGE) {
		ITEM_CHANGE = iTEM_CHANGE;
	}
	public String getVALIDATE_DATA() {
		return VALIDATE_DATA;
	}
	public void setVALIDATE_DATA(String vALIDATE_DATA) {
		VALIDATE_DATA = vALIDATE_DATA;
	}
	public String getXML_STR() {
		return XML_STR;
	}
	public void setXML_STR(String xML_STR) {
		XML_STR = xML_STR;
	}
	public String getLAYOUT() {
		return LAYOUT;
	}
	public void setLAYOUT(String lAYOUT) {
		LAYOUT = lAYOUT;
	}
	@Override
	public String toString() {
		// new JSONObject(this) finds the public getters by reflection and adds one key for each
		// getter whose value is not null. A getter or setter added here therefore shows up in this
		// output without further change.
		return "\n PopupProperties.toString >> ["+new JSONObject(this).toString()+"]";
	}
	
}
