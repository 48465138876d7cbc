/*
 * Builds a SQL SELECT text from the text of the first "retrieve" element of an XML window
 * definition, and keeps the result in a .sql file named after the database and the window. makeSQL
 * either reads that file or calls parseSQL, which cuts the retrieve text into TABLE, COLUMN,
 * WHERE, JOIN, GROUP, ORDER, HAVING and ARG slices and passes each slice to a fill method that
 * appends its pieces to the instance lists. The make methods then render those lists as SELECT,
 * FROM, WHERE, GROUP BY, ORDER BY and HAVING, in that order. makeFrom calls makeJoin first, and
 * makeJoin sets main, oracle_joins, aliasTables, tableJoinList and tableAddedAsMaster, which
 * makeFrom and then makeWhere read. The lists are only ever appended to, so a second parse on the
 * same instance adds to the first parse's results.
 */
package ibase.webitm.utility;

import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This SQLMaker class makes an SQL statement from the retrieve definition of a XML file
 * 
 *
 */
public class SQLMaker{

	
	/**
	 * Each entry is "name alias" with one space when the TABLE entry has an ALIAS, or "name  name"
	 * with two spaces when it has none; makeFrom and makeJoin split on the space and count tokens.
	 */
	ArrayList tableList = new ArrayList();		//contains all tables  
	/**
	 * Keys are aliases, or the table name itself when there is no alias; makeJoin uses it to turn
	 * a joined alias back into the real table name.
	 */
	HashMap tableMap = new HashMap();		//maps table alias to table name  
	/**
	 * Holds main and the non-master table of each outer join; makeFrom compares whole tableList
	 * entries against these names.
	 */
	ArrayList tableJoinList = new ArrayList();		//contains tables without master 
	/**
	 * Masters that makeJoin wrote into the DB2 join text after a comma; makeFrom leaves them out
	 * of its own table list so they are not listed twice.
	 */
	ArrayList tableAddedAsMaster = new ArrayList();		//contains tables added to join as master
	/**
	 * Each entry is the text between the first and last double quote of one COLUMN( or COMPUTE(
	 * chunk, possibly given a generated alias.
	 */
	ArrayList columnList = new ArrayList();		//contains all columns 
	ArrayList joinList = new ArrayList();		//contains join 
	/**
	 * Entries are finished condition texts; an entry that had a LOGIC part carries "#~#" followed
	 * by the logic word, which makeWhere splits off.
	 */
	ArrayList whereList = new ArrayList();		//contains where
	ArrayList groupList = new ArrayList();		//contains group
	ArrayList orderList = new ArrayList();		//contains all order
	ArrayList havingList = new ArrayList();		//contains all having
	/**
	 * Entries have the form "name~value", built by fillArgDetails.
	 */
	ArrayList argList = new ArrayList();		//contains all arguments

	/**
	 * Each holds the raw slice that parseSQL handed to the matching fill method.
	 */
	String strTable = "";		//String value between TABLE( .....)
	String strColumns =  "";	//String value of the COLUMN( .....) part
	String strJoin = "";		//String value between JOIN( .....)
	String strWhere = "";		//String value of the WHERE part
	String strGroup = "";		//String value between GROUP( .....)
	String strArg = "";			//String value between ARG( .....)
	String strOrder = "";		//String value between ORDER( .....)
	String strHaving = "";		//String value of the HAVING part

	/**
	 * Filled by makeJoin with "(+)" outer-join conditions when DB2 is false; makeWhere appends it,
	 * so makeJoin must run before makeWhere.
	 */
	String oracle_joins = "";
	/**
	 * Default database, replaced in the constructor by the argument or by the enterprise lookup.
	 */
	String database = "oracle";
	/**
	 * Master table named in the most outer joins; set by makeJoin, then used by makeFrom to skip
	 * that table and as the first word of the DB2 join text.
	 */
	String main = "";
	boolean andFlag = false;
	/**
	 * Counts WHERE pieces that contain a lowercase "and"; fillWhereDetails resets it when it reads
	 * a LOGIC part.
	 */
	int andCount = 0; 
	/**
	 * Aliases found by makeJoin for outer-joined tables; makeFrom drops matching entries from the
	 * DB2 comma list.
	 */
	ArrayList aliasTables = new ArrayList(); 
	
	/**
	 * True for "DB2" or "mysql" in any case; selects ANSI OUTER JOIN text in FROM instead of "(+)"
	 * conditions in WHERE.
	 */
	boolean DB2 = false;
	
	/**
	 * To initialise class data members
	 * 
	 * @param database
	 * @param userinfo
	 */
	public SQLMaker(String database,UserInfoBean userinfo){//userinfo is used for retrieving Database name against enterprise
		
		// When a user is given, the DB_NAME stored for the user's enterprise in the ENTERPRISE
		// table, read through the user's transaction database, replaces the database argument.
		if(userinfo != null)
		{
			  CommonDBAccessEJB  commonDBAcc = new CommonDBAccessEJB();
					try
					{
						String enterprise = userinfo.getEnterprise();
						String sqlJDBC = "ENTERPRISE";
						String columnNames = "DB_NAME";
						String whereClause = "WHERE "+sqlJDBC+" = '"+enterprise+"'";
						String dbName = E12GenericUtility.checkNull(commonDBAcc.getDBColumnValue(sqlJDBC,columnNames,whereClause,userinfo.getTransDB()));
						
						// Only a non-empty looked-up name overrides the argument.
						if(dbName.length() > 0)
						{
							System.out.println("SQLMaker.SQLMaker() DB_NAME AGAINST ENTERPRISE : ["+dbName+"]");
							database = dbName;
						}
					}
					catch( ITMException e )
			        {
						// A failed lookup is printed and the constructor carries on with the
						// passed-in database name.
						e.printStackTrace();			        	
			        } 
		}
		
		// The test runs after the possible override, so the enterprise's stored name decides the
		// join style.
		if(database.equalsIgnoreCase("DB2") || database.equalsIgnoreCase("mysql"))
			DB2 = true; 
		this.database = database;
	}
	
	
	
	/**
	 * Parsing the Input XML cotaining SQL in its childs
	 * thorough which diff values are fetched
	 * 
	 * @param xmlFileName
	 * @throws ITMException 
	 */
	private void parseSQL(String xmlFileName,boolean isAlassRequired) throws ITMException{
		// Fills the lists from the XML; each slice is cut from the same retrieve text by keyword
		// positions, and a missing keyword leaves its list empty.
		try{

			//create the object of the document builder factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are switched off, so the parser does not
			// pull in outside entity content.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			//create the document builder object from the factory
			DocumentBuilder dbr = dbf.newDocumentBuilder();
			Document document = dbr.parse(xmlFileName);

			// Only the first child node of the first retrieve element is read; with no retrieve
			// element nothing is filled and the make methods render from empty lists.
			NodeList SqlList = document.getElementsByTagName("retrieve");

			if(SqlList.item(0)!= null){
				String strSQL = SqlList.item(0).getFirstChild().getNodeValue();
				
				if(strSQL.indexOf("TABLE(")!=-1){
					// The slice runs from the first "TABLE(" to the first ")" after the last
					// "TABLE(", so it stops just before that final bracket.
					strTable = strSQL.substring(strSQL.indexOf("TABLE("), strSQL.indexOf(")", strSQL.lastIndexOf("TABLE(")));
					fillTableDetails(strTable);	
				}

				if(strSQL.indexOf("COLUMN")!=-1){
				
					// With JOIN or WHERE present, the column slice starts after the ")" that
					// closes the last TABLE entry and runs to that keyword, so COMPUTE entries in
					// between are included; otherwise it runs from the first "COLUMN" to the ")"
					// found from two characters past the last "COLUMN".
					if(strSQL.indexOf("JOIN")!=-1){
						strColumns = strSQL.substring(strSQL.indexOf(")", strSQL.lastIndexOf("TABLE(")) + 1, strSQL.indexOf("JOIN"));
					}else if(strSQL.indexOf("WHERE")!=-1){
						strColumns = strSQL.substring(strSQL.indexOf(")", strSQL.lastIndexOf("TABLE(")) + 1, strSQL.indexOf("WHERE"));
					}else{
						strColumns = strSQL.substring(strSQL.indexOf("COLUMN"), strSQL.indexOf(")", strSQL.lastIndexOf("COLUMN")+2));
					}
					fillColumnsDetails(strColumns.trim(),isAlassRequired);	
				}

				// The first marker found in the order GROUP(, HAVING, ORDER(, ARG( ends the WHERE
				// slice, so the text must place WHERE entries before all of them; with none, the
				// slice runs to the end.
				if(strSQL.indexOf("WHERE")!=-1){
					if(strSQL.indexOf("GROUP(")!=-1){
						strWhere  = strSQL.substring(strSQL.indexOf("WHERE"), strSQL.indexOf("GROUP("));
					}else if(strSQL.indexOf("HAVING")!=-1){
						strWhere  = strSQL.substring(strSQL.indexOf("WHERE"), strSQL.indexOf("HAVING"));
					}else if(strSQL.indexOf("ORDER(")!=-1){
						strWhere  = strSQL.substring(strSQL.indexOf("WHERE"), strSQL.indexOf("ORDER("));
					}else if(strSQL.indexOf("ARG(")!=-1){
						strWhere  = strSQL.substring(strSQL.indexOf("WHERE"), strSQL.indexOf("ARG("));
					}
					else{
						strWhere  = strSQL.substring(strSQL.indexOf("WHERE"),strSQL.length());
					}
					BaseLogger.log("3",null, null , "strWhere ["+strWhere +"]");
					fillWhereDetails(strWhere);	
				}

				// The join slice runs from the first "JOIN" to the first ")" after the last
				// "JOIN"; fillJoinDetails then splits it per entry.
				if(strSQL.indexOf("JOIN")!=-1){
					strJoin = strSQL.substring(strSQL.indexOf("JOIN"), strSQL.indexOf(")", strSQL.lastIndexOf("JOIN")));
					fillJoinDetails(strJoin);			
				}	
                      
				if(strSQL.indexOf("GROUP(")!=-1){
					strGroup = strSQL.substring(strSQL.indexOf("GROUP("), strSQL.indexOf(")", strSQL.lastIndexOf("GROUP(")));
					fillGroupDetails(strGroup);
				}
				if(strSQL.indexOf("ORDER(")!=-1){
					strOrder = strSQL.substring(strSQL.indexOf("ORDER("), strSQL.indexOf(")", strSQL.lastIndexOf("ORDER(")));
					fillOrderDetails(strOrder);
				}
				// HAVING runs to ARG( or to the end, so the text must keep HAVING after ORDER( and
				// before ARG(.
				if(strSQL.indexOf("HAVING")!=-1){
					if(strSQL.indexOf("ARG(")!=-1){
						strHaving = strSQL.substring(strSQL.indexOf("HAVING"), strSQL.indexOf("ARG("));
					}else{
						strHaving = strSQL.substring(strSQL.indexOf("HAVING"), strSQL.length());
					}
					fillHavingDetails(strHaving);

				}
				if(strSQL.indexOf("ARG(")!=-1){
					strArg = strSQL.substring(strSQL.indexOf("ARG("), strSQL.indexOf(")", strSQL.lastIndexOf("ARG(")));
					fillArgDetails(strArg);
				}
			}
		}catch(Exception e){
			BaseLogger.log("0",null, null , "Exception :SQLMaker :parseSQL :==>" +e);
			throw new ITMException(e);
		}
	}

	/**
	 * To fill all Table Details in the ArrayList
	 * 
	 * @param strTable
	 */
	private void fillTableDetails(String strTable){

		// Splitting on "(" yields one token per TABLE entry plus keyword-only tokens such as
		// "TABLE", which have no NAME and are skipped.
		StringTokenizer stkTable = new StringTokenizer(strTable, "(");
		try
		{
			while(stkTable.hasMoreTokens()){
				String strEachTable = stkTable.nextToken();
				if(strEachTable.indexOf("NAME")!=-1){
					
					if(strEachTable.indexOf("ALIAS")!=-1)
					{
						// The name runs from the first quote to two characters before "ALIAS=",
						// cutting the closing quote and the space; the alias starts seven
						// characters after "ALIAS=", past its opening quote. For NAME="CUSTOMER"
						// ALIAS="C" this gives "CUSTOMER C".
						String strAlias = strEachTable.substring(strEachTable.indexOf("\"")+1, strEachTable.indexOf("ALIAS=")-2);
												
						strAlias = strAlias + " " + strEachTable.substring(strEachTable.indexOf("ALIAS=")+7, strEachTable.lastIndexOf("\""));
						tableList.add(strAlias);
						
						
						// The same two cuts are made again to key the alias to the real name in
						// tableMap.
						String tblName = strEachTable.substring(strEachTable.indexOf("\"") + 1,strEachTable.indexOf("ALIAS=") - 2);
						String alias = strEachTable.substring(	strEachTable.indexOf("ALIAS=") + 7,strEachTable.lastIndexOf("\""));
						
						tableMap.put(alias, tblName);
						
						
						
					}	
					else
					{
						// Without an alias the name is written twice with two spaces, so later
						// code that splits on the first space still finds a name before it.
						String tableName  = strEachTable.substring(strEachTable.indexOf("\"")+1, strEachTable.lastIndexOf("\""));
						tableList.add(tableName+"  "+tableName);
						tableMap.put(tableName, tableName);
					}

				}			

			}
		}
		catch(Exception e)
		{
			// A failing entry stops the loop; tables already gathered stay in the lists.
			BaseLogger.log("0",null, null, "exception in fillColumnsDetails method: "+e.getMessage());
			
		}

	}

	/**
	 * To fill all Columns Details in the ArrayList
	 * 
	 * @param strColumns
	 */
	private void fillColumnsDetails(String strColumns, boolean isAlassRequired){
		
		// Only the text between the first and last double quote of each chunk is kept, so this
		// extra ")" never reaches columnList.
		strColumns = strColumns+")";
		String strEachColumns = null;

		
		try
		{
			while(strColumns.length() > 0)
			{
				// Searching from past the keyword length skips the keyword that opens the current
				// chunk, so the next "COLUMN(" or "COMPUTE(" marks where the chunk ends, or the
				// end of the string when there is none. For 'COLUMN(NAME="a.x")
				// COMPUTE(NAME="a.y+1")' the first chunk ends just before "COMPUTE(".
				int lastIndexColumn = strColumns.indexOf("COLUMN(", "COLUMN(".length());
				int lastIndexCompute = strColumns.indexOf("COMPUTE(", "COMPUTE(".length());
				lastIndexColumn=lastIndexColumn==-1?strColumns.length():lastIndexColumn;
				lastIndexCompute=lastIndexCompute==-1?strColumns.length():lastIndexCompute;
				
				int lastIndex = (lastIndexColumn<lastIndexCompute)?lastIndexColumn:lastIndexCompute;
				strEachColumns = strColumns.substring(0, lastIndex);
						
				// A "~\"" pair marks a quote inside a column; it becomes a bare quote, which stays
				// inside the extracted text because extraction uses the first and last quote.
				while(strEachColumns.indexOf("~\"")!=-1)
				{	
				
					StringBuffer strEachColumnsBuff = new StringBuffer(strEachColumns);
					int idx = strEachColumns.indexOf("~\"");
					strEachColumnsBuff.replace(idx, idx+2, "\"");
					strEachColumns = strEachColumnsBuff.toString();
				}

				// With aliasing on, a qualified plain column gets an upper-case alias with a
				// random number below 1000 appended. "cust.name" splits into "cust" and "name",
				// and yields "cust.NAME AS NAME42" when the draw is 42. CASE expressions and texts
				// holding "AS " are kept as they are.
				if(isAlassRequired){
					String columnName = strEachColumns.substring(strEachColumns.indexOf("\"") + 1, strEachColumns.lastIndexOf("\""));
					if((columnName.indexOf(".")!=-1) 
							&& !columnName.toUpperCase().startsWith("CASE")
							&& (columnName.toUpperCase().indexOf("AS ")==-1))
					{
						String[] arr = columnName.split("\\.");
						String columnStrg = arr[1]; 
						String columnAsAlass = columnStrg + " AS " + columnStrg.substring(columnStrg.indexOf(".")+1) + new Random().nextInt(1000);
						columnName =arr[0] + "."+columnAsAlass.toUpperCase();
					}
					columnList.add(columnName);
				}else
				{		
					columnList.add(strEachColumns.substring(strEachColumns.indexOf("\"") + 1, strEachColumns.lastIndexOf("\"")));
				}
				// Dropping the consumed chunk makes the loop end when lastIndex equals the length
				// and the remainder is empty.
				strColumns = strColumns.substring(lastIndex);

			}
		}
		catch(Exception e)
		{
			// A chunk without quotes makes substring throw here; the columns gathered before it
			// are kept.
			BaseLogger.log("0",null, null, "Exception in fillColumnsDetails method: "+e.getMessage());
		}
		
	}

	/**
	 * To fill all Where Details in the ArrayList
	 * 
	 * @param strWhere
	 */
	private void fillWhereDetails(String strWhere) throws ITMException{

		// Splits the WHERE slice at every "WHERE". The slice starts with WHERE, so the first piece
		// is empty, and later pieces start at "HERE" because each search resumes one character
		// past the match; "WHERE(a)WHERE(b)" gives "", "HERE(a)", "HERE(b)".
		ArrayList tempList = new ArrayList();
		int index = 0;
		int lastIndex = strWhere.indexOf("WHERE",index);
		String eachWhere;
		String tempWhere = null; 
		try
		{
			if(lastIndex == -1)
				tempList.add(strWhere);

			while(lastIndex!=-1){
				tempWhere = strWhere.substring(index,lastIndex);
				tempList.add(tempWhere);
				
				// Counts pieces containing a lowercase "and"; any count of one or more sets
				// andFlag below.
				if(tempWhere.indexOf("and")!=-1){
					andCount++;
				}
				index = lastIndex+1;
				lastIndex = strWhere.indexOf("WHERE",index);
				if(lastIndex == -1){
					tempWhere = strWhere.substring(index,strWhere.length());
					tempList.add(tempWhere);
					if(tempWhere.indexOf("and")!=-1){
						andCount++;
					}
				}
			}
			if(andCount>=1)
				andFlag = true;
			int count = 0;
			for(int i = 0; i< tempList.size();i++){
				eachWhere = tempList.get(i).toString(); 
				BaseLogger.log("3",null, null , "\n\neachWhere :\n" +eachWhere+"\n\n");
				if(eachWhere!=null){
					String strTemp = "";
					String bindVariable = ""; 
					// The EXP1 value starts seven characters after "EXP1 =", past its opening
					// quote, and runs to "OP ="; its quotes are turned into spaces at the end of
					// the loop.
					if(eachWhere.indexOf("EXP1")!=-1 && eachWhere.indexOf("OP =")!=-1){
						bindVariable = eachWhere.substring(eachWhere.indexOf("EXP1 =")+7,eachWhere.indexOf("OP ="));
						// For function calls, each comma-separated argument that begins with ":"
						// becomes "?" inside the argument text, so "fn_total(:code, a.x)" becomes
						// "fn_total(?, a.x)".
						if(bindVariable.startsWith("fn_") || bindVariable.startsWith("FN_") || bindVariable.startsWith("ddf_") || bindVariable.startsWith("DDF_"))
						{
							// replace the bind variables among the function arguments with ?
							int startIdx = bindVariable.indexOf("(");
							String bindVariableFields = bindVariable.substring(startIdx+1, bindVariable.lastIndexOf(")"));
							String oldString = bindVariableFields;
							String[] bindVariableFieldsArray = bindVariableFields.split(",");
							for(int j = 0; j < bindVariableFieldsArray.length; j++)
							{
								if(bindVariableFieldsArray[j].startsWith(":") || bindVariableFieldsArray[j].startsWith(" :")){
									bindVariableFields = bindVariableFields.replace(bindVariableFieldsArray[j], "?");
								}
							}
							bindVariable = bindVariable.replace(oldString, bindVariableFields);
							strTemp = strTemp + bindVariable;
						}else{
							// Any colon elsewhere makes the whole EXP1 value a single "?"
							// placeholder.
							if(bindVariable.indexOf(":")!=-1)
								strTemp = strTemp +" "+"?"+ " ";
							else 
								strTemp = strTemp + bindVariable;
						}
					}
					if(eachWhere.indexOf("OP =")!=-1 && eachWhere.indexOf("EXP2")!=-1){
						strTemp = strTemp + eachWhere.substring(eachWhere.indexOf("OP =")+5,eachWhere.indexOf("EXP2"));
					}
					
					// With a LOGIC part after it, EXP2 holding a colon becomes " ? " followed by
					// one ")" for each ")" in the value, so ":code))" gives " ? ))".
					if(eachWhere.indexOf("EXP2")!=-1 && eachWhere.indexOf("LOGIC")!=-1){
						bindVariable = eachWhere.substring(eachWhere.indexOf("EXP2 =")+7,eachWhere.indexOf("LOGIC"));
						if(bindVariable.indexOf(":")!=-1){
							strTemp = strTemp +" "+"?"+ " ";
							// keep the closing braces that followed the bind variable
							int endBraceIdx = bindVariable.indexOf(")");
							while(endBraceIdx != -1)
							{
								strTemp = strTemp + ")";
							
								endBraceIdx = bindVariable.indexOf(")",endBraceIdx+1);
							}
						}else
							strTemp = strTemp + bindVariable;
					}
					BaseLogger.log("3",null, null , "DDDDD33333 strTemp ["+strTemp+"]");
					BaseLogger.log("3",null, null , "DDDDD33333 bindVariable ["+bindVariable+"]");

					// "#~#" separates the condition from its logic word so makeWhere can split
					// them; the text taken runs up to the last quote in the piece.
					if(eachWhere.indexOf("LOGIC")!=-1){
						strTemp = strTemp + "#~#";
						strTemp = strTemp + eachWhere.substring(eachWhere.indexOf("LOGIC")+7,eachWhere.lastIndexOf("\""));

						// Subtracting the count from itself sets andCount back to zero once a
						// LOGIC part is read.
						if(eachWhere.indexOf("and")!=-1){
							andCount = andCount - andCount;
						}
					}
					else if(eachWhere.indexOf("EXP2")!=-1)
					{
						// Without LOGIC, this is a closing condition; the EXP2 value runs from
						// seven characters after "EXP2 =" to the last quote.
						bindVariable = eachWhere.substring(eachWhere.indexOf("EXP2 =")+7,eachWhere.lastIndexOf("\""));
						BaseLogger.log("3",null, null , "After EXP2 bindVariable ["+bindVariable+"]");
										
						if(bindVariable.indexOf(":")!=-1)
						{
							int startIdx = 0;
							int lastIdx = 0;
							StringBuffer bindVarBuff = new StringBuffer();
							bindVarBuff.append(bindVariable);
							// Each ":name" is replaced, up to the next space or to the last
							// character, by " ? ". ":code" becomes " ? ", and ":a and x" becomes "
							// ? and x". The replacement also swallows trailing brackets of the
							// value, which the next step adds back.
							while(bindVariable.indexOf(":")!=-1){
								startIdx = bindVariable.indexOf(":");
								lastIdx = bindVariable.indexOf(" ", startIdx)!=-1?bindVariable.indexOf(" ", startIdx):bindVariable.length()-1;
									
								BaseLogger.log("3",null, null , "lastIdx "+lastIdx);
								if(lastIdx == 0){
									lastIdx = bindVariable.indexOf(" ", startIdx);
								}
								bindVarBuff.replace(startIdx,lastIdx+1," ? ");
								BaseLogger.log("3",null, null , "bindVarBuff "+bindVarBuff.toString());
								bindVariable = bindVarBuff.toString();
							}
						}
						strTemp = strTemp + bindVariable;
						
						// add the closing braces when opening and closing braces do not match
						int startIdx = eachWhere.indexOf(":");	
						if(startIdx == -1){
							startIdx = eachWhere.indexOf("'");
						}
						
						if(startIdx != -1)
						{
							String endBraceStr = eachWhere.substring(startIdx, eachWhere.lastIndexOf("\""));
							BaseLogger.log("3",null, null , "endBraceStr ["+endBraceStr+"]");
							BaseLogger.log("3",null, null , "strTemp ["+strTemp+"]");
							int endBraceIdx = endBraceStr.indexOf(")");
							
							int startBraceCnt = charCount(strTemp,'(');
							int endBraceCnt = charCount(endBraceStr,')');
							BaseLogger.log("3",null, null , "startBraceCnt ["+startBraceCnt+"]");
							BaseLogger.log("3",null, null , "endBraceCnt ["+endBraceCnt+"]");
							
							// When the '(' count of the built condition differs from the ')' count
							// of that text, one ')' is appended per ')' in it; two '(' against one
							// ')' appends one.
							if(startBraceCnt != endBraceCnt)
							{
								
								while(endBraceIdx != -1)
								{
									strTemp = strTemp + ")";
								
									endBraceIdx = endBraceStr.indexOf(")",endBraceIdx+1);
								}								
							}
						}
					}

					// Remaining double quotes from the XML attribute syntax become spaces.
					strTemp = strTemp.replace('"',' ');
					BaseLogger.log("3",null, null , "\n\nstrTemp 3 ["+strTemp+"]");	

					// On the last piece, andFlag is cleared when andCount has been reset and the
					// condition has a bracket.
					if(i == tempList.size()-1)
					{
						if(andCount == 0 && andFlag)
							if(strTemp.indexOf("(")!=-1)
								andFlag=false;
					}					

					whereList.add(strTemp);
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null, null, "exception in fillWhereDetails method: "+e.getMessage());
			// a WHERE left part-built would widen the query; no query is made
			throw new ITMException(e);
		}

	}

	/**
	 * To fill all JOIN Details in the ArrayList
	 *   
	 * @param strJoin
	 */
	private void fillJoinDetails(String strJoin){

		// Splitting on ")" gives one token per JOIN entry; the text after "JOIN (" is kept with
		// its quotes turned into spaces, so a ")" inside a join condition would split it.
		StringTokenizer stkJoin = new StringTokenizer(strJoin, ")");
		try
		{
			while(stkJoin.hasMoreTokens()){
				String eachJoin = stkJoin.nextToken();
				if(eachJoin!=null && eachJoin.indexOf("JOIN")!=-1 ){
					String tempJoin = eachJoin.substring(eachJoin.indexOf("JOIN (")+6);				
					tempJoin = tempJoin.replace('"',' ');
					joinList.add(tempJoin);
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null, null, "exception in fillJoinDetails method: "+e.getMessage());
		
		}
	}

	/**
	 * To fill all Group Details in the ArrayList
	 *  
	 * @param strGroup
	 */
	private void fillGroupDetails(String strGroup){

		// Splitting on "=" leaves each quoted value in its own token; 'NAME="a.x" NAME="a.y"'
		// yields "a.x" and "a.y".
		StringTokenizer stkGroup = new StringTokenizer(strGroup, "=");
		try
		{
			while(stkGroup.hasMoreTokens()){
				String strEachGroup = stkGroup.nextToken();
				if(strEachGroup.indexOf("\"")!=-1){
					groupList.add(strEachGroup.substring(strEachGroup.indexOf("\"")+1, strEachGroup.lastIndexOf("\"")));
				}			
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null, null, "exception in fillGroupDetails method: "+e.getMessage());
		}
	}

	/**
	 * To fill all Order-by Details in the ArrayList
	 * 
	 * @param strOrder
	 */
	private void fillOrderDetails(String strOrder){

		// Each "("-token with an '=' gives its quoted column plus ASC when the text after its last
		// '=' trims to YES in any case, and DESC for anything else.
		StringTokenizer stkOrder = new StringTokenizer(strOrder, "(");
		try
		{
			while(stkOrder.hasMoreTokens())
			{
				String eachOrder = stkOrder.nextToken();
				boolean flag;
				String str = "";
				if(eachOrder.indexOf("=")!=-1){
					str = str+ eachOrder.substring(eachOrder.indexOf("\"")+1, eachOrder.lastIndexOf("\""));
					flag = eachOrder.substring(eachOrder.lastIndexOf("=")+1).trim().equalsIgnoreCase("YES");
					BaseLogger.log("3",null, null , "flag>>>>>>> ["+flag+"]");
					if(flag){
						str = str +" "+"ASC";
					}
					else{
						str = str +" "+"DESC";
					}
					orderList.add(str);
					BaseLogger.log("3",null, null , "orderList ========>"+orderList.toString());
				}
			}
		}
		catch(Exception e)
		{				
			BaseLogger.log("0",null, null, "exception in fillOrderDetails method: "+e.getMessage());
			
		}
	}

	/**
	 * To fill all Having Details in the ArrayList
	 * 
	 * @param strHaving
	 */
	private void fillHavingDetails(String strHaving){
		

	
		ArrayList tempList = new ArrayList();
		int index = 0;
		// Searching from index 1 skips the HAVING that opens the slice; later pieces begin with
		// "AVING" because each search resumes one character past the match.
		int lastIndex = strHaving.indexOf("HAVING",index+1);
		try
		{
			if(lastIndex == -1){
				tempList.add(strHaving);
			}
			while(lastIndex!=-1){
				String StrTemp = strHaving.substring(index,lastIndex);
				tempList.add(StrTemp);
				index = lastIndex+1;

				lastIndex = strHaving.indexOf("HAVING",index);

				if(lastIndex == -1){
					tempList.add(strHaving.substring(index,strHaving.length()));
				}
			}

			for(int i = 0; i< tempList.size();i++){
				if(tempList.get(i) != null){
					String str = "";
					String strTemp =tempList.get(i).toString();  
					str = str + "( ";
					// Each part is cut from seven or five characters past its key to two
					// characters before the next key, dropping the quote and space, and the three
					// parts are wrapped as "( EXP1 OP EXP2 )".
					str = str + strTemp.substring(strTemp.indexOf("EXP1 =")+7,strTemp.indexOf("OP =")-2);
					str = str + strTemp.substring(strTemp.indexOf("OP =")+5,strTemp.indexOf("EXP2 =")-2);
					str = str + strTemp.substring(strTemp.indexOf("EXP2 =")+7,strTemp.indexOf("LOGIC")-2);
					str = str + " )";
					// Any logic value longer than one character appends "and" and a newline,
					// whatever the word is.
					String strLogic = strTemp.substring(strTemp.indexOf("LOGIC")+8, strTemp.lastIndexOf("\""));

					if(strLogic.length()>1)
						str = str +"and"+"\n";
					havingList.add(str);
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null, null, "exception in fillHavingDetails method: "+e.getMessage());
		
		}
	}
	
	/**
	 * To fill all ARGuments Details in the ArrayList
	 * 
	 * @param strArg
	 */
	private void fillArgDetails(String strArg){
	   		
    	// Splitting on ")" gives one token per ARG entry; the name is the quoted text and the
    	// value is the trimmed text after the last '='.
    	StringTokenizer stkArg = new StringTokenizer(strArg, ")");
		
		try
		{
			while(stkArg.hasMoreTokens()){
				String strEachArg = stkArg.nextToken();
				if(strEachArg.indexOf("\"")!=-1){

					StringBuffer tempArg = new StringBuffer();
					tempArg.append(strEachArg.substring(strEachArg.indexOf("\"")+1, strEachArg.lastIndexOf("\"")));
					tempArg.append("~");
					tempArg.append(strEachArg.substring(strEachArg.lastIndexOf("=")+1
							).trim());

					argList.add(tempArg.toString());
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null, null, "exception in fillArgDetails method: "+e.getMessage());
		
		}
	}

	/**
	 * Make already parsed XML into a SQL and write it to file Returns SQL 
	 * if Data input xml file already exists 
	 * 
	 * @param xmlFileName
	 * @return
	 * @throws ITMException 
	 */
	public String makeSQL(String xmlFileName, boolean isAlassRequired) throws ITMException{
		StringBuffer sqlBuffer = new StringBuffer();
		String sqlQry ="";
		try
		{
			// The window name is the file name between the last separator and the last dot;
			// "/forms/cust_edit.xml" with database oracle maps to
			// JBOSSHOME/sql/oracle/cust_edit.sql.
			String windowName = xmlFileName.substring(xmlFileName.lastIndexOf(File.separator)+1,xmlFileName.lastIndexOf('.'));
			String dbName = this.database;
			String sqlFileName = CommonConstants.JBOSSHOME + File.separator +"sql"+File.separator+dbName+File.separator +windowName + ".sql";
			File queryFile = new File(sqlFileName) ; 
			// An existing cache file is returned without parsing, so the XML is not read again
			// while the file exists.
			if(queryFile.exists()){
				sqlQry =  readFile(sqlFileName);
			}
			else
			{
				if(!queryFile.getParentFile().exists())
					queryFile.getParentFile().mkdirs();
		
				// Parsing must come first. makeFrom must come before makeWhere because its
				// makeJoin call fills oracle_joins. Sections are appended in the order shown, with
				// HAVING after ORDER BY.
				parseSQL(xmlFileName,isAlassRequired);
				sqlBuffer.append(makeSelect());
				sqlBuffer.append(makeFrom());
				sqlBuffer.append(makeWhere());
				sqlBuffer.append(makeGroup());
				sqlBuffer.append(makeOrder());
				sqlBuffer.append(makeHaving());
				
				// The written text is read back, so a fresh build returns the same line-joined
				// form as a cache hit.
				FileWriter sqlWriter =  new FileWriter(sqlFileName);
				sqlWriter.write(sqlBuffer.toString());
				sqlWriter.close();
				sqlQry =  readFile(sqlFileName);
			}
		}
		catch(Exception e)
		{
			// Any failure, including an I/O or parse error, is rethrown wrapped, and no SQL is
			// returned.
			BaseLogger.log("0",null, null , "Exception : SQLMaker : readFile :==>" +e.getMessage());
			throw new ITMException(e);
		}
		return sqlQry;
	}



	/**
	 * This method reads the file specified by file parameter
	 * 
	 * @param file
	 * @return
	 */
	private String readFile(String file) throws ITMException{
		// Lines are joined with no separator, so newlines written by the make methods vanish: "
		// GROUP BY a,\nb" reads back as " GROUP BY a,b", and keywords stay apart only because each
		// section begins with a space.
		String sqlQry ="";
		BufferedReader br =null;
		try
		{
			FileInputStream fin = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(fin));		
			String tempStr="";
		 while((tempStr = br.readLine()) != null){
	
		 		sqlQry = sqlQry +tempStr;
		 			
	           
		 	}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null, null , "Exception : SQLMaker : readFile :==>" +e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			// The reader is closed in the finally block whether reading succeeded or not; a close
			// failure is only logged.
			try
			{
			if(br != null)
				br.close();
				br = null;
			}
			catch(Exception e)
			{
				BaseLogger.log("0",null, null ,"Exception in releasing file resource :");
				e.printStackTrace();
			}
		}
		return sqlQry;
	}

	/**
	 * To make Select statement using the ArrayList
	 * 
	 * @return
	 */
	private String makeSelect(){
		// Columns are joined by commas with none after the last index, and the text ends in a
		// newline before FROM.
		StringBuffer sbSelect = new StringBuffer("SELECT ");
		for(int i = 0 ; i < columnList.size();i++){
			if(columnList.get(i) != null){
				sbSelect.append(columnList.get(i));
				if(i !=  columnList.size()-1)
					sbSelect.append(",");
			}
		}
		return sbSelect.toString()+"\n"; 
	}

	/**
	 * To make FROM statement using the ArrayList
	 * 
	 * @return
	 */
	private String makeFrom(){
		String str = "";
		String strFrom = "";
		StringBuffer sbFrom = new StringBuffer();
		// makeJoin runs here, before the table loop, because it fills tableJoinList, aliasTables,
		// tableAddedAsMaster and main, which the loop reads.
		String strJoins = makeJoin();
		ArrayList tempColumns = new ArrayList();
		StringBuffer sbFrom_oracle  = new StringBuffer();
		ArrayList tableNames = new ArrayList();
		
		for(int i = 0 ; i < tableList.size();i++)
		{
			if(tableList.get(i) != null)
			{
				// sbFrom_oracle lists every table entry, used unchanged when DB2 is false.
				sbFrom_oracle.append(tableList.get(i));
				
				if(i !=  tableList.size()-1)
					sbFrom_oracle.append(",");
				tableNames.add(tableList.get(i));
				boolean flag = false;
				// An entry equal to a name in tableJoinList is treated as part of the join text
				// and skipped from the DB2 list.
				for(int j = 0 ;j  < tableJoinList.size();j++){
					if(tableJoinList.get(j) != null){
					
						if(tableList.get(i).equals(tableJoinList.get(j))){
							flag= true;
							break;
						}
					}
				}
				if(!flag){

					String tempTableString = "";
					boolean addFlag = false;
					// The check runs once per alias, so with aliasTables empty addFlag stays false
					// and every non-join entry is kept; otherwise entries naming an alias or main,
					// or whose name is in tableAddedAsMaster, are dropped.
					for(int count=0; count < aliasTables.size(); count++)
					{
						
						tempTableString = tableList.get(i).toString();
						// The table name is the text before the first space of the entry.
						String tableName =tempTableString.substring(0, tempTableString.indexOf(" "));
						boolean isAdded= tableAddedAsMaster.contains(tableName); 
						
						if(tempTableString.indexOf(aliasTables.get(count).toString())!=-1 || tempTableString.indexOf(main)!=-1 || isAdded){
							addFlag = true;
							break;
						}
					}
					if(!addFlag){
						tempColumns.add(tableList.get(i));
					}
				}
			}
		}
		for(int k = 0 ;k < tempColumns.size(); k++){
			if(tempColumns.get(k) != null){
				// Entries whose text already appears in the DB2 join string are skipped as well.
				if(strJoins.indexOf(tempColumns.get(k).toString())==-1){
					sbFrom.append(tempColumns.get(k));
					if(k !=  tempColumns.size()-1)
						sbFrom.append(",");
				}
			}
		}
		// Without DB2 all tables are comma-listed and the joins go to WHERE through oracle_joins;
		// with DB2 the join string comes first, then a comma and the remaining tables, or either
		// part alone.
		if(!this.DB2){
			str = str + " FROM " + sbFrom_oracle.toString()+ "\n";
		}
		else if(strJoins.length() > 0 && sbFrom.length() > 0){
			str = str + " FROM " + strJoins+ ","+sbFrom.toString()+ "\n";
		}
		else if(strJoins.length() > 0 && sbFrom.length() < 1){
			str = str + " FROM " + strJoins + "\n";
		}
		else{
			str = str + " FROM " + sbFrom.toString()+ "\n";
		}
		BaseLogger.log("2",null, null , "str ["+str+"]");
		return str;
	}


	/**
	 * To make WHERE statement using the ArrayList
	 * 
	 * @return
	 */
	private String makeWhere(){
		String str = "";
		String strInnerJoin = "";
		StringBuffer sb = new StringBuffer();
		StringBuffer sbInnerJoin = new StringBuffer();
		boolean checkAnd = true;
		// Each entry is split at "#~#" into condition and logic word, and the word is written with
		// spaces and a newline. Without a separator, an " in " condition gets brackets around its
		// right side: "a.x in  ? " becomes "a.x in(  ? )".
		for(int i = 0; i < whereList.size(); i++){
			if(whereList.get(i) != null){
				String strLogic = null;
				String temp = whereList.get(i).toString();
				
				if(temp.indexOf("#~#")!= -1){
					sb.append(temp.substring(0, temp.indexOf("#~#")));
					strLogic = temp.substring(temp.indexOf("#~#") + 3,temp.length());
				}
				else if(temp.toLowerCase().indexOf(" in ") != -1){
					String inStr = new String(temp);
					int indexOfIn = temp.indexOf(" in ");
					inStr = inStr.substring(0,indexOfIn + 3);
					inStr+='(';
					inStr+=temp.substring(indexOfIn +3);
					inStr += ')';
					sb.append(inStr);
				}
				else{
					sb.append(temp);
				}

				if(strLogic!=null){
					sb.append(" "+strLogic+" ");
					sb.append("\n");
				}
			
		}
		
	}

		// Joins without OUTER become "( left op right )" conditions joined by " AND "; checkAnd
		// records whether the last entry already wrote a trailing AND.
		for(int j=0; j < joinList.size(); j++){
			checkAnd = true;
			if(joinList.get(j) != null){
				String temp = joinList.get(j).toString();

				if(temp.indexOf("OUTER")==-1){
					sbInnerJoin.append("( ");
					sbInnerJoin.append(temp.substring(temp.indexOf("LEFT")+6,temp.indexOf("OP")));
					sbInnerJoin.append(temp.substring(temp.indexOf("OP =")+4,temp.indexOf("RIGHT")));
					sbInnerJoin.append(temp.substring(temp.indexOf("RIGHT=")+7));
					sbInnerJoin.append(" )");
					if(j != joinList.size()-1 ){
						sbInnerJoin.append(" AND ");
						sbInnerJoin.append("\n");
						checkAnd = false;
					}

				}
			}
		}

				// The Oracle outer-join conditions follow the inner ones, with " AND " added only
				// when the last entry did not already write one.
				if(oracle_joins.length() > 0 ){
					if(sbInnerJoin.length() > 0 && checkAnd)
						sbInnerJoin.append(" AND \n");
					sbInnerJoin.append(oracle_joins);
				}

				// Inner and outer join conditions come first, then " AND " and the conditions from
				// whereList; with neither, the result is empty and no WHERE is written.
				if (sbInnerJoin.length() > 0 && sb.length() > 0  ) {
			
					str = " WHERE " + sbInnerJoin.toString()+"\n"+" AND "+ sb.toString()+"\n";
				}
				else if(sbInnerJoin.length() > 0 && sb.length() < 1 ){
					str = " WHERE " + sbInnerJoin.toString()+"\n";
				}
				else if(sb.length() > 0)
				{
					str = " WHERE " + sb.toString()+"\n";
				}
				// Leftover '~' characters become spaces.
				if(str.indexOf("~")!=-1)
				{
					str = str.replace('~',' ');
				}
				return str;
			}
	
	/**
	 * To make JOIN statement using the ArrayList for DB2,
	 * collects the outer joins as oracle joins for other databases
	 * 
	 * @return
	 */
	private String makeJoin(){
		
		
		// Parallel lists hold, for each OUTER join in order, the left and right column, the
		// operator, the text after the OUTER key, the master table cut at the last '.', and the
		// join type cut from OUTER up to the last '='.
		ArrayList left = new ArrayList();
		ArrayList right = new ArrayList();
		ArrayList operator = new ArrayList();
		ArrayList outer = new ArrayList();
		ArrayList mainTable = new ArrayList();
		ArrayList joinType = new ArrayList();
		
		int max = 0;
		String str = "";
		this.oracle_joins = "";
		String newTableName = "";
		String aliasTableName = "";
		try{
		// JOIN ("LEFT="+ column +" OP "+opr+" RIGHT="+ column +" OUTER1="+table+" ") 
		for(int i = 0 ; i < joinList.size(); i++){
			if(joinList.get(i) != null){
				String temp = joinList.get(i).toString();
				if(temp.indexOf("OUTER")!=-1){
					//LEFT=Customer.fin_custno OP =: RIGHT=Customer.custcode OUTER1=Customer
					left.add(temp.substring(temp.indexOf("LEFT")+6, temp.indexOf("OP")).trim());
					operator.add(temp.substring(temp.indexOf("OP =")+4,temp.indexOf("RIGHT")).trim());
					right.add(temp.substring(temp.indexOf("RIGHT")+6,temp.indexOf("OUTER")).trim());
					outer.add(temp.substring(temp.indexOf("OUTER")+9, temp.length()).trim());
					mainTable.add(temp.substring(temp.indexOf("OUTER")+9,temp.lastIndexOf(".")).trim());
					joinType.add(temp.substring(temp.indexOf("OUTER"),temp.lastIndexOf("=")).trim());
				}
			}
		}
		
		// main becomes the master named most often; a tie keeps the earlier one because the count
		// must be strictly greater. With no outer joins, main keeps its earlier value.
		for(int j = 0 ; j < mainTable.size(); j++){
			int count = 0;
			if(mainTable.get(j) != null){
				String temp = mainTable.get(j).toString();
				for(int k = 0 ;k < mainTable.size(); k++){
					if(temp.equals(mainTable.get(k))){
						count++;
					}
				}
				if(count > max){
					max = count;
					main = mainTable.get(j).toString();
				}
			}
		}
				
		tableJoinList.add(main);
		
		boolean sameTables = false;
		boolean firstColumn = true;
		String curLeft = null;
		String curRight = null;
		String nextLeft = null;
		String nextRight = null;
		for(int ctr = 0; ctr < outer.size(); ctr++){
			String tempTable = "";
			String temp = "";
			String outerType = joinType.get(ctr).toString();
			String master = mainTable.get(ctr).toString();

			// The joined table is the prefix before the '.' of whichever side's column text does
			// not contain the master name; when both contain it, tempTable stays empty.
			if(left.get(ctr).toString().indexOf(master) == -1){
				temp = left.get(ctr).toString();
				tempTable = temp.substring(0, temp.indexOf("."));
				tableJoinList.add(tempTable);
			}
			else if(right.get(ctr).toString().indexOf(master) == -1){
				temp = right.get(ctr).toString();
				tempTable = temp.substring(0, temp.indexOf("."));
					tableJoinList.add(tempTable);
			}
			
			// An entry with exactly two space-separated tokens that contains tempTable sets
			// newTableName to tableMap's real name and aliasTableName to tempTable. An empty
			// tempTable is found in every entry. Both names live outside the ctr loop, so a join
			// with no match reuses the previous join's names.
			for(int tableCnt=0; tableCnt < tableList.size(); tableCnt++)
			{
				String tableString = (String)tableList.get(tableCnt);
				int tokenCount=0;

				tableString.trim();
				StringTokenizer st = null;
				
				if(tableString.indexOf(" ")!=-1)
				{
					st = new StringTokenizer(tableString," ");
					while(st.hasMoreTokens())
					{
						tokenCount++;
						st.nextToken();
					}
				}
					if(tableString.indexOf(tempTable)!=-1 && tokenCount == 2)
					{
						newTableName = tableString.substring(0, tableString.indexOf(" "));
						newTableName=(String)tableMap.get(tempTable);
						aliasTableName = tableString.substring(tableString.indexOf(" "), tableString.length());
						
						aliasTableName= tempTable;
						
						
						this.aliasTables.add(aliasTableName);
					}
			}
			// Without DB2, OUTER1 puts "(+)" after the right column and any other type puts it
			// after the left: left a.x, operator =, right b.y gives "( a.x=b.y(+))" for OUTER1.
			if(!this.DB2){
				if(outerType.equals("OUTER1")){
					this.oracle_joins += "( "+left.get(ctr).toString()+operator.get(ctr).toString()+right.get(ctr).toString()+"(+))";
				}else{
					this.oracle_joins += "( "+left.get(ctr).toString()+"(+) "+operator.get(ctr).toString()+right.get(ctr).toString()+" ) ";
				}
				if(ctr != outer.size()-1)
					this.oracle_joins += " AND "+"\n";
				else
					this.oracle_joins +="\n";

			}
			
			else{
			// With DB2 the join text is built as ANSI joins; sameTables and firstColumn are both
			// set at the end of each step from the next join, so consecutive joins between the
			// same pair of tables share one ON clause.
			if(outerType.equals("OUTER1")){
				// LEFT OUTER JOIN 
				if("".equalsIgnoreCase(newTableName)){
					if(sameTables)
					{
						
						if(!sameTables || (sameTables && firstColumn))
						{
							if(tempTable.equals("") || tempTable.equals(" ")){
								str +=" LEFT OUTER JOIN "+ right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf("."))+ " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
								curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
								curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
							}else {
								str +=" LEFT OUTER JOIN "+ tempTable + " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
								curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
								curRight = tempTable;
							}
						}
						else if(sameTables && !firstColumn){
							if(tempTable.equals("") || tempTable.equals(" ")){
								str +=" AND "+ left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
								curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
								curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
							}else{
								str +=" AND "+ left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
								curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
								curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
							}
						}
				
					
					}else {
					
						if(tempTable.equals("") || tempTable.equals(" ")){
							str +=" LEFT OUTER JOIN "+ right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf("."))+ " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
							curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
							curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
						}else {
							str +=" LEFT OUTER JOIN "+ tempTable + " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
							curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
							curRight = tempTable;
						}
					}
				}
				else{
					
					// Before a join on an aliased table, a master not yet written into str and not
					// equal to main is written after a comma and recorded, so makeFrom does not
					// list it again.
					if(str.length() > 0 && (str.indexOf(" "+master+" ") == -1) && !main.trim().equalsIgnoreCase(master))
						{
						str += ", "+master+" ";
						this.tableAddedAsMaster.add(master);
						}
				
					if(sameTables)
					{	
						if(!sameTables || (sameTables && firstColumn))
						{
							
							curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
							
							if(newTableName != null && newTableName.trim().length() != 0){
								curRight = newTableName;
							}else{
							curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
							}
							// Writes the real table name, the alias, and the opening of the ON
							// clause; the bracket is closed at the end of the step.
							str +=" LEFT OUTER JOIN "+ curRight +"  "+ aliasTableName +" ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
									
						}
						else if(sameTables && !firstColumn){
					
							str +=" AND "+ left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
							curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
							curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
								
							
						}
						
					
					
					}else{
						curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
						
						
						if(newTableName != null && newTableName.trim().length() != 0){
							curRight = newTableName;
						}else{
						curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
						}
						
						str +=" LEFT OUTER JOIN "+ curRight +"  "+ aliasTableName +" ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
					
					}
				}
			}else{

				// RIGHT OUTER JOIN 
				if(newTableName.equalsIgnoreCase("")){
					if(sameTables && !firstColumn){
						str +=" AND "+ left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
						curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
						curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
					}
					else if(!sameTables || (sameTables && firstColumn)){
						if(tempTable.equals("") || tempTable.equals(" ")){
							str +=" RIGHT OUTER JOIN "+ right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf("."))+ " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
							curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
							curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
						}else {

							str +=" RIGHT OUTER JOIN "+ tempTable + " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
							curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
							curRight = tempTable;
						}
					
					}	
					
				}
				else{
					if(sameTables && !firstColumn){
						str +=" AND "+ left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
						curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
						curRight = right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf(".") );
					}else{
					str +=" RIGHT OUTER JOIN "+ newTableName +" ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" ";
					curLeft = left.get(ctr).toString().substring(0, left.get(ctr).toString().indexOf(".") );
					curRight = newTableName;
					}
				}
			}

			// close the ON clause unless the next join is on the same tables
			if(ctr >= outer.size()-1 ){
				sameTables = false;
				firstColumn = true;
				str +=" )";
			}
			else{
				// The next join's table prefixes are compared with curLeft and curRight ignoring
				// case and surrounding spaces. a.x=b.x followed by a.y=b.y gives one "ON (a.x=b.x
				// AND a.y=b.y  )".
				nextLeft = left.get(ctr+1).toString().substring(0, left.get(ctr+1).toString().indexOf(".") );
				nextRight = right.get(ctr+1).toString().substring(0, right.get(ctr+1).toString().indexOf(".") );
				
				if(curLeft.trim().equalsIgnoreCase(nextLeft.trim()) && curRight.trim().equalsIgnoreCase(nextRight.trim())){
					sameTables = true;
					firstColumn = false;
				}else{
					sameTables = false;
					firstColumn = true;
					str +=" )";
				}
			}

			str +="\n";

			
		}
		}
		// Without DB2 the ANSI text is discarded, since the joins were written into oracle_joins;
		// with DB2, main is put before the join clauses, so the text reads like "cust LEFT OUTER
		// JOIN ...".
		if(str.length()>0){
			if(!this.DB2)
				str = "";
			else
			str = main+str;
		}
		
		}
		
		catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * To make JOIN statement using the ArrayList for DB2 with one ON condition per join
	 * 
	 * @return
	 */
	private String makeJoinOld(){
		
		// Parses the outer joins and sets main, tableJoinList, aliasTables, tableAddedAsMaster and
		// oracle_joins as makeJoin does, but gives each DB2 outer join its own closed ON clause
		// instead of merging conditions between the same tables.
		ArrayList left = new ArrayList();
		ArrayList right = new ArrayList();
		ArrayList operator = new ArrayList();
		ArrayList outer = new ArrayList();
		ArrayList mainTable = new ArrayList();
		ArrayList joinType = new ArrayList();
		
		int max = 0;
		String str = "";
		this.oracle_joins = "";
		String newTableName = "";
		String aliasTableName = "";
		
		for(int i = 0 ; i < joinList.size(); i++){
			if(joinList.get(i) != null){
				String temp = joinList.get(i).toString();
				if(temp.indexOf("OUTER")!=-1){
					left.add(temp.substring(temp.indexOf("LEFT")+6, temp.indexOf("OP")).trim());
					operator.add(temp.substring(temp.indexOf("OP =")+4,temp.indexOf("RIGHT")).trim());
					right.add(temp.substring(temp.indexOf("RIGHT")+6,temp.indexOf("OUTER")).trim());
					outer.add(temp.substring(temp.indexOf("OUTER")+9, temp.length()).trim());
					mainTable.add(temp.substring(temp.indexOf("OUTER")+9,temp.lastIndexOf(".")).trim());
					joinType.add(temp.substring(temp.indexOf("OUTER"),temp.lastIndexOf("=")).trim());
				}
			}
		}
		
		for(int j = 0 ; j < mainTable.size(); j++){
			int count = 0;
			if(mainTable.get(j) != null){
				String temp = mainTable.get(j).toString();
				for(int k = 0 ;k < mainTable.size(); k++){
					if(temp.equals(mainTable.get(k))){
						count++;
					}
				}
				if(count > max){
					max = count;
					main = mainTable.get(j).toString();
				}
			}
		}
		
		tableJoinList.add(main);
		
		// newTableName and aliasTableName are declared outside this loop too, so a join with no
		// matching table entry uses the names found for an earlier one.
		for(int ctr = 0; ctr < outer.size(); ctr++){
			String tempTable = "";
			String temp = "";
			String outerType = joinType.get(ctr).toString();
			String master = mainTable.get(ctr).toString();

			if(left.get(ctr).toString().indexOf(master) == -1){
				temp = left.get(ctr).toString();
				tempTable = temp.substring(0, temp.indexOf("."));
				tableJoinList.add(tempTable);
			}
			else if(right.get(ctr).toString().indexOf(master) == -1){
				temp = right.get(ctr).toString();
				tempTable = temp.substring(0, temp.indexOf("."));
				tableJoinList.add(tempTable);
			}
			
			for(int tableCnt=0; tableCnt < tableList.size(); tableCnt++)
			{
				String tableString = (String)tableList.get(tableCnt);
				int tokenCount=0;

				tableString.trim();
				
				if(tableString.indexOf(" ")!=-1)
				{
					StringTokenizer st = new StringTokenizer(tableString," ");
					while(st.hasMoreTokens())
					{
						tokenCount++;
						st.nextToken();
					}
				}
				if(tableString.indexOf(tempTable)!=-1 && tokenCount == 2)
				{
					newTableName = tableString.substring(0, tableString.indexOf(" "));
					newTableName=(String)tableMap.get(tempTable);
					aliasTableName = tableString.substring(tableString.indexOf(" "), tableString.length());
					
					aliasTableName= tempTable;
					
					this.aliasTables.add(aliasTableName);
				}
			}
			if(!this.DB2){
				if(outerType.equals("OUTER1")){
					this.oracle_joins += "( "+left.get(ctr).toString()+operator.get(ctr).toString()+right.get(ctr).toString()+"(+))";
				}else{
					this.oracle_joins += "( "+left.get(ctr).toString()+"(+) "+operator.get(ctr).toString()+right.get(ctr).toString()+" ) ";
				}
				if(ctr != outer.size()-1)
					this.oracle_joins += " AND "+"\n";
				else
					this.oracle_joins +="\n";

			}
			else{
				if(outerType.equals("OUTER1")){
					// LEFT OUTER JOIN 
					if(newTableName.equalsIgnoreCase("")){
						if(!tempTable.equals("") && !tempTable.equals(" ")){
							str +=" LEFT OUTER JOIN "+ tempTable + " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" )";
						}else {
							str +=" LEFT OUTER JOIN "+ right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf("."))+ " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" )";
						}
					}
					else{
						if(str.length() > 0 && (str.indexOf(" "+master+" ") == -1) && !main.trim().equalsIgnoreCase(master))
						{
							str += ", "+master+" ";
							this.tableAddedAsMaster.add(master);
						}
						str +=" LEFT OUTER JOIN "+ newTableName +"  "+ aliasTableName +" ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" )";
					}
				}
				else if(newTableName.equalsIgnoreCase("")){
					// RIGHT OUTER JOIN 
					if(!tempTable.equals("") && !tempTable.equals(" ")){
						str +=" RIGHT OUTER JOIN "+ tempTable + " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" )";
					}else {
						str +=" RIGHT OUTER JOIN "+ right.get(ctr).toString().substring(0, right.get(ctr).toString().indexOf("."))+ " ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" )";
					}
				}
				else{
					str +=" RIGHT OUTER JOIN "+ newTableName +" ON (" + left.get(ctr).toString() + operator.get(ctr).toString() + right.get(ctr).toString()+" )";
				}
				str +="\n";
			}
		}
		// As in makeJoin, the text is kept only for DB2, with main put before it.
		if(str.length()>0){
			if(!this.DB2)
				str = "";
			else
				str = main+str;
		}
		return str;
	}
	
	/**
	 * To make GROUP_BY statement using the Arraylist
	 *  
	 * @return
	 */
	private String makeGroup(){
		StringBuffer sb = new StringBuffer();
		String str = "";
		// Group columns are joined with a comma and newline, which readFile later turns into a
		// plain comma.
		for(int i= 0 ; i < groupList.size(); i++){
			if(groupList.get(i)!= ""){
				sb.append(groupList.get(i));
				if(i != groupList.size()-1){
					sb.append(",");
					sb.append("\n");
				}
			}
		}
		if(sb.length() > 0)
		{
			str = " GROUP BY " + sb.toString()+ "\n";
		}
		
		return str;
	}

	/**
	 * To make ORDER-BY statement using the ArrayList
	 * 
	 * @return
	 */
	private String makeOrder(){
		String str = "";
		StringBuffer sb = new StringBuffer();
		// Each order item is followed by a newline, with a comma before it except after the last.
		for(int i= 0 ; i < orderList.size(); i++){
			if(orderList.get(i)!= ""){
				sb.append(orderList.get(i).toString());
				if(i != orderList.size()-1){
					sb.append(",");
				}
				sb.append("\n");
			}
		}
		if(sb.length() > 0)
		{
			str = " ORDER BY " + sb.toString()+ "\n";
		}
		return str;
	}


	/**
	 * To make HAVINGstatement using the ArrayList
	 * 
	 * @return
	 */
	private String makeHaving(){
		
		// Every condition is written, including one from a piece whose logic value was blank, and
		// the block is omitted when havingList is empty.
		String str = "";
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < havingList.size(); i++){
			sb.append(havingList.get(i));
			// HAVING conditions are separated by spaces. Each one already carries its "and" from
			// fillHavingDetails.
			if(i != havingList.size()-1){
				sb.append(" ");
			}
			sb.append("\n");
		}
		if(sb.length() > 0)
		{
			str = " HAVING " + sb.toString()+ "\n";
		}
		return str;
	}
	
	/**
	 * Counts occurrences of a character by repeated indexOf; charCount("f(a(b))", '(') is 2, and a
	 * null target prints the exception and returns 0.
	 */
	private int charCount(String targetStr, char findChar){
		
		int count = 0;
		try
		{
			int idx = targetStr.indexOf(findChar);
			while( idx != -1 )
			{
				count++;
				idx = targetStr.indexOf(findChar,idx+1);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return count;
	}
     
	/**@param filename
	 * @return
	 */
	public ArrayList getTableList(String filename){
			
		// Parses without column aliasing; a failure is only logged, so the caller can receive a
		// partial or empty list.
		try{
			parseSQL(filename,false);
		}catch(Exception e){
			BaseLogger.log("0",null, null , "Exception : SQLMaker : getTableList :==>" +e.getMessage());
		}
		BaseLogger.log("2",null, null , "SQLMaker tableList[" + tableList +"]");
		// The instance's own list is returned, so a later parse on the same instance adds to what
		// the caller holds.
		return tableList;
	}
    
	/**@param filename
	 * @return
	 */
	public HashMap<String, String> getComputeColumns(String filename){
		
		// Maps each computed column's lower-case output name to its source expression with spaces,
		// brackets and RTRIM/LTRIM removed; entries containing CASE, NVL( or a sub-select are
		// skipped.
		HashMap<String, String> computColumns = new HashMap<String, String>();
		int computeColvalueIndex=0;
		try{
			parseSQL(filename,false);
			BaseLogger.log("3",null, null , "columnList ::"+columnList);
			
			for(int cl=0; cl < columnList.size(); cl++){
				String computeColvalue = (String)columnList.get(cl);
				BaseLogger.log("3",null, null , "computeColvalue["+computeColvalue+"]");
				if(computeColvalue.toUpperCase().indexOf("CASE")==-1 && computeColvalue.toUpperCase().indexOf("NVL(")==-1)
				{
				String COMPUTE_COL ="";
				
				if(computeColvalue.toUpperCase().indexOf("SELECT ")!=-1)
				{
					BaseLogger.log("3",null, null , "computeColvalue [SELECT SUB QUERY]>>>>>["+ computeColvalue+"]");
				}else
				{
				
				// The output name is the text after " AS ", or after the last ")" when there is no
				// AS; lastIndexOf("") is the string length, so the cut runs to the end.
				// "a.qty*a.rate AS amt" gives name "amt" and expression "a.qty*a.rate".
				if(computeColvalue.toUpperCase().indexOf(" AS ")!=-1){
				 COMPUTE_COL = computeColvalue.substring(computeColvalue.toUpperCase().indexOf(" AS ")+4, computeColvalue.lastIndexOf(""));
				 COMPUTE_COL = COMPUTE_COL.replace(" ","");
				 BaseLogger.log("3",null, null , "COMPUTE_COL [IF]>>>>>["+ COMPUTE_COL+"]");
				 computeColvalueIndex = computeColvalue.toUpperCase().indexOf(" AS ");
				 computeColvalue = computeColvalue.substring(0,computeColvalueIndex);
				 BaseLogger.log("3",null, null , "computeColvalue [IF]>>>>>["+ computeColvalue+"]");
				}
				else if(computeColvalue.indexOf(")")!=-1){
					COMPUTE_COL = computeColvalue.substring(computeColvalue.lastIndexOf(")")+1, computeColvalue.lastIndexOf(""));
					COMPUTE_COL = COMPUTE_COL.replace(" ","");
					BaseLogger.log("3",null, null , "COMPUTE_COL [ELSE IF] = ["+ COMPUTE_COL+"]");
					computeColvalueIndex = computeColvalue.lastIndexOf(")");
					computeColvalue = computeColvalue.substring(0,computeColvalueIndex);
					
					BaseLogger.log("3",null, null , "computeColvalue [ELSE IF] = ["+ computeColvalue+"]");
				}
				
				// "rtrim(a.code) code" is cut to "rtrim(a.code", loses its brackets to
				// "rtrima.code", and is upper-cased when RTRIM is removed, giving "A.CODE".
				computeColvalue = computeColvalue.replace(" ","");
				
				// The "||''||" form is replaced first, so an empty literal between pipes becomes a
				// single separator: "a.x||''||a.y" gives "a.x~COLSEP~a.y".
				if(computeColvalue.indexOf("||''||")!=-1)
					computeColvalue = computeColvalue.replace("||''||","~COLSEP~");
				if(computeColvalue.indexOf("||")!=-1)
					computeColvalue = computeColvalue.replace("||","~COLSEP~");
				if(computeColvalue.indexOf("(")!=-1)
					computeColvalue = computeColvalue.replace("(","");	
				if(computeColvalue.indexOf(")")!=-1)
					computeColvalue = computeColvalue.replace(")","");				
				
				if(computeColvalue.toUpperCase().indexOf("RTRIM")!=-1)
					computeColvalue = computeColvalue.toUpperCase().replace("RTRIM","");	
				if(computeColvalue.toUpperCase().indexOf("LTRIM")!=-1)	
					computeColvalue = computeColvalue.toUpperCase().replace("LTRIM","");	
				
				//remove double quotes from column name
				computeColvalue = computeColvalue.replaceAll("\"", "");
				BaseLogger.log("3",null, null , "\n\n@@@@@@@@@computeColvalue---"+computeColvalue+"\n\n");
				// Columns with no output name are left out of the map; a quoted name is reduced to
				// the text between its quotes.
				if(COMPUTE_COL != null && COMPUTE_COL.trim().length() > 0){
					
					// take the column name from between the double quotes
					if(COMPUTE_COL.indexOf("\"")!=-1){
						int indexFirst=COMPUTE_COL.indexOf("\"");
						int indexLast=COMPUTE_COL.lastIndexOf("\"");
						COMPUTE_COL=COMPUTE_COL.substring(indexFirst+1, indexLast);
					}
					

					computColumns.put(checkNull(COMPUTE_COL).toLowerCase(), checkNull(computeColvalue));
				}
				}
			} 
			
			}
		}catch(Exception e){
			// An error is logged and the map built so far is returned.
			BaseLogger.log("0",null, null , "Exception : SQLMaker : getComputeColumns :==>" +e.getMessage());
		}
		BaseLogger.log("2",null, null , "SQLMaker computColumnsMap[" + computColumns.toString() +"]");
		return computColumns; 
	}
	/**
	 * Returns the trimmed value, or an empty string for null or blank input.
	 */
	private String checkNull(String value){
		if(value!= null && value.trim().length()!= 0){
			value = value.trim();
		}else{
			value = "";
		}
		return value;
	}
}
