/*
 * Carries one pop-up definition as private fields, each read and written through its own getter
 * and setter, with no field depending on another. Most setters store the string as given.
 * setWIDTH, setHEIGHT, setDEFAULT_COL and the private setPAGE_CONTEXT parse text into ints, with
 * an empty string meaning 0, and setSQL_INPUT turns an empty string into null. Most accessors wrap
 * their single statement in a try block whose catch sets the BIException error code to 0, prints
 * the stack trace and rethrows the same exception. Callers must therefore handle the declared
 * Exception even for plain getters.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;

import java.util.Date;

public class PopUpProperties
{	
	private String ID;
	private String FIELD_NAME;
	private String FIELD_TYPE; 
	private String MOD_NAME;
	private String SQL_STR;
	private String DW_OBJECT;
	private String  MSG_TITLE;
	/**
	 * The four int fields read 0 until their setters run, and 0 is also what those setters store
	 * for an empty string, so a value of 0 cannot tell "never set" apart from "set blank".
	 */
	private int WIDTH ;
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
	private int  PAGE_CONTEXT;
	private String  MULTI_OPT_POPUP;
	
	public String getID() throws Exception
	{try{
		return ID;
	}catch(Exception e)
	{
		// The error code is set before the trace is printed, and the exception is rethrown
		// unchanged, so the caller sees the original type and message.
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}
	
	}
	public void setID(String id) throws Exception {try{
		ID = id;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	
	public String getFIELD_NAME()throws Exception {try{
		return FIELD_NAME;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	/**
	 * Set by PopUpEJB from the FIELD_NAME attribute of the pop-up's definition.
	 */
	public void setFIELD_NAME(String fieldName) throws Exception
	{
		try{
		FIELD_NAME = fieldName;
	}catch(Exception e)
	{
		
		throw e;
	}
	}
	public String getFIELD_TYPE()throws Exception {try{
		return FIELD_TYPE;
	}catch(Exception e)
	{ 
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setFIELD_TYPE(String fieldType) throws Exception {try{
		FIELD_TYPE = fieldType;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getMOD_NAME()throws Exception {try{
		return MOD_NAME;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	/**
	 * Set by PopUpEJB from the MOD_NAME attribute of the pop-up's definition.
	 */
	public void setMOD_NAME(String modName) throws Exception {try{
		MOD_NAME = modName;
	}catch(Exception e)
	{

		throw e;
	}}
	public String getSQL_STR() throws Exception{try{
		return SQL_STR;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setSQL_STR(String sqlStr)throws Exception {try{
		SQL_STR = sqlStr;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getDW_OBJECT() throws Exception{try{
		return DW_OBJECT;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setDW_OBJECT(String dwObject)throws Exception {try{
		DW_OBJECT = dwObject;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getMSG_TITLE()throws Exception {try{
		return MSG_TITLE;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setMSG_TITLE(String msgTitle)throws Exception {try{
		MSG_TITLE = msgTitle;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}
	}
	public int getWIDTH()throws Exception {try{
		return WIDTH;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	/**
	 * Takes the width as text: "" gives 0 and "250" gives 250. A value such as "25px" makes
	 * parseInt throw NumberFormatException, which the catch reports and rethrows. A null argument
	 * fails at length() and goes through the same catch.
	 */
	public void setWIDTH(String width)throws Exception {try{
		
		if(width.length()==0)
		{
			WIDTH = 0;
		}else
		{
			WIDTH = Integer.parseInt(width);
		}
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public int getHEIGHT()throws Exception {try{
		return HEIGHT;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	/**
	 * Same rule as setWIDTH: "" becomes 0, "400" becomes 400, and anything parseInt rejects is
	 * rethrown after the error code is set to 0.
	 */
	public void setHEIGHT(String height) throws Exception {try{
		
		if(height.length()==0)
		{
			HEIGHT = 0;
		}else
		{
			HEIGHT = Integer.parseInt(height);
		}
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public Date getCHG_DATE() throws Exception{try{
		return CHG_DATE;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setCHG_DATE(String chgDate) throws Exception {try{
		if (chgDate.length() == 0) {
			CHG_DATE = null;
		} else {
			CHG_DATE = null;
		}
	} catch (Exception e) {
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getCHG_USER() throws Exception{try{
		return CHG_USER;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setCHG_USER(String chgUser)throws Exception {try{
		CHG_USER = chgUser;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getCHG_TERM() throws Exception{try{
		return CHG_TERM;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setCHG_TERM(String chgTerm) throws Exception{try{
		CHG_TERM = chgTerm;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getDIST_OPT() throws Exception{try{
		return DIST_OPT;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setDIST_OPT(String distOpt) throws Exception{try{
		DIST_OPT = distOpt;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getFILTER_STRING() throws Exception{try{
		return FILTER_STRING;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setFILTER_STRING(String filterString) throws Exception{try{
		FILTER_STRING = filterString;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public String getSQL_INPUT()throws Exception {try{
		return SQL_INPUT;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	/**
	 * Stores null instead of an empty string, so getSQL_INPUT returns null both for blank input
	 * and before any call. A null argument throws at length().
	 */
	public void setSQL_INPUT(String sqlInput)throws Exception {try{
		if (sqlInput.length() > 0) {
			SQL_INPUT = sqlInput;
		} else {
			SQL_INPUT = null;
		}
	} catch (Exception e) {
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public int getDEFAULT_COL() throws Exception{try{
		return DEFAULT_COL;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	/**
	 * Empty text maps to 0 and digits are parsed, so "3" gives 3. Integer.parseInt does not trim,
	 * so " 3" with a leading space throws and is rethrown.
	 */
	public void setDEFAULT_COL(String defaultCol)throws Exception {try{
		if(defaultCol.length()==0)
		{
			DEFAULT_COL = 0;
		}else
		{
			DEFAULT_COL = Integer.parseInt(defaultCol);
		}
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	
	public String getPOP_ALIGN()throws Exception {try{
		return POP_ALIGN;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	
	public void setPOP_ALIGN(String popAlign) throws Exception{try{
		POP_ALIGN = popAlign;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	
	public String getQUERY_MODE() throws Exception
	{try{
		return QUERY_MODE;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	public void setQUERY_MODE(String queryMode)throws Exception {try{

		QUERY_MODE = queryMode;

	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}
	}
	public int getPAGE_CONTEXT()throws Exception {try{
		return PAGE_CONTEXT;
	}catch(Exception e)
	{
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}}
	/**
	 * Private, so PAGE_CONTEXT can only be changed from inside this class. It follows the same
	 * parsing: "" gives 0 and "2" gives 2.
	 */
	private void setPAGE_CONTEXT(String pageContext) throws Exception
	{try{
		
		if(pageContext.length()==0)
		{
			PAGE_CONTEXT = 0;
		}else
		{
			PAGE_CONTEXT = Integer.parseInt(pageContext);
		}
	}catch(Exception e)
	{
		throw e;
	}}
	/**
	 * Unlike the other getters it declares no checked exception and has no try block, so callers
	 * need no handler here.
	 */
	public String getMultiOptionPopUp(){
		return MULTI_OPT_POPUP;
	}
	/**
	 * Stores the value as given; only this setter, setFIELD_NAME, setMOD_NAME and the private one
	 * skip the error code and stack trace.
	 */
	public void setMultiOptionPopUp(String multiOptPopup) throws Exception
	{try{
		MULTI_OPT_POPUP = multiOptPopup;
	
	}catch(Exception e)
	{
		throw e;
	}}
	
}
