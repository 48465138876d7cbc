/*
 * Turns a map of numbered query definitions into one SQL string. Each definition holds selected
 * logical names in four quadrants, where rows and calculation definitions. createSQL loads the
 * mappings and runs readQueryInfo for every query number. That method calls buildSelect,
 * buildWhere and buildFrom in that order and stores the assembled text in queryStringInfo.
 * buildSQL then substitutes subquery placeholders and appends the set-operation queries to query
 * 1. The per-query fields are written by buildSelect, getCalExpression and buildWhere and are
 * cleared at the end of each readQueryInfo, while whereCondition collects right operands across
 * all queries for getWhereCondition.
 */
package ibase.bi.ejb.session;

import ibase.bi.bean.DateBean;
import ibase.bi.common.system.config.DBInfo;
import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.UserConstants;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Stateful;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Declared stateful, so the whereCondition map filled during createSQL stays on this client's
 * instance and a later getWhereCondition call on the same instance returns it.
 */
@Stateful(name = "QueryBuilderEJB")
public class QueryBuilderEJB implements QueryBuilderRemote,QueryBuilderLocal
{
  
  private  String userID;
  private  String profileID;
  private  int baID;
  private  String baName;
  private String queryMode;
  private  XMLExplorer xe;
  /**
   * Query number (an Integer) to its parameter list. Elements 0 to 3 are the four quadrants of
   * selected names, 4 is the list of where rows and 5 is the calculation list. For query 1,
   * element 7 lists the set-operation queries that buildSQL appends.
   */
  private  HashMap queryInfo;
  private  HashMap logicalMap;
  private  HashMap nameMap;
  private  HashMap dbTableMap;
  private  HashMap javaTypeMappings;
  private  HashMap disPatternMappings;
  private  HashMap dbPatternMappings;
  private  HashMap expressionTypeMappings;
  /**
   * Values are table names; readJoinInfo walks them in the map's key order, so that order decides
   * the order of the join predicates.
   */
  private  TreeMap joinOrder;
  /**
   * Table name to its TableInfoBean, which supplies the foreign keys, primary keys and via table
   * used by readJoinInfo and addViaTables.
   */
  private HashMap joinInfo;
  /**
   * Tables that buildFrom lists. buildSelect, getCalExpression, buildWhere, readRowSecurity and
   * addViaTables append to it, and readQueryInfo clears it after each query.
   */
  private  ArrayList selectedTables;
  /**
   * Conditions whose left side is a window-function calculation; readQueryInfo applies them in a
   * WHERE of an outer query that wraps the built query.
   */
  private  ArrayList winFuncIDList;
  /**
   * Window-function calculations written as "expression AS id"; readQueryInfo adds any that the
   * select part lacks, so the outer WHERE can refer to the id.
   */
  private  ArrayList winFuncExpList;
  /**
   * Conditions on group-function calculations, joined with commas by readQueryInfo into the HAVING
   * clause.
   */
  private  ArrayList groupFuncIDList;
  /**
   * Physical columns used as parameters of aggregate calculations; they are added to the inner
   * GROUP BY and removed from the outer one.
   */
  private  ArrayList groupExcludeList;
  /**
   * Expression of the last group-function calculation met on the left side of a where row; it is
   * used as the left side of the HAVING condition.
   */
  private  String curGroupFuncExpression;
  private  ArrayList havingList;
  /**
   * Key "position~expression type" (for example "2~C") to the SQL text used in the inner select
   * list.
   */
  private OrderedMap selectedElements ;
  /**
   * Same keys as selectedElements, mapped to the name the outer query uses when the inner query is
   * wrapped.
   */
  private OrderedMap selectedFieldNames;
  /**
   * Outer select list; it ends with a space after buildSelect so that readQueryInfo can put "FROM
   * (" right after it.
   */
  private  StringBuffer newSelectBuffer;
  /**
   * Expressions collected for GROUP BY by buildSelect and buildWhere.
   */
  private  ArrayList toGroupElements;
  /**
   * Query number to the StringBuffer built by readQueryInfo; buildSQL reads these to resolve
   * subqueries and set operations.
   */
  private HashMap queryStringInfo;
  /**
   * Calculation definitions of the current query, taken from element 5 of its parameter list.
   */
  private  ArrayList calList;
  /**
   * Counter for prompt placeholders. It is reset only in initialize, so numbers keep rising across
   * all queries of one createSQL call.
   */
  private  int posPrompt;
  /**
   * True once a selected column has a type other than "C" or a calculation uses a group function;
   * it turns on the GROUP BY collection in buildSelect and buildWhere.
   */
  private  boolean isGroup;
  /**
   * Set by getCalExpression when a where row's calculation holds a window function; the row's
   * handling in buildWhere reads it and resets it.
   */
  private  boolean isWinFunction;
  /**
   * Set by getCalExpression when a where row's calculation holds a group function; buildWhere
   * consumes it for that row and resets it.
   */
  private  boolean isGroupFunction;
  /**
   * True when any calculation of the current query holds an aggregate function; it makes
   * readQueryInfo wrap the query and group the outer select. It is reset after each query.
   */
  private  boolean isAggFuncExists;
  /**
   * Expression text produced by getCalExpression for a calculation used inside a where row.
   */
  private  String calWhereString;
  private  StringBuffer havingClause;
  /**
   * Data type of the last calculation resolved; it decides whether constants compared with a
   * calculation are quoted.
   */
  private  String currFuncDataType;
  /**
   * Where right operands keyed by query prefix, left operand and row index; see updateWhereInputs.
   */
  private  HashMap whereCondition;
  private  String whereStmt = null;
  /**
   * Dimension name to the chosen hierarchy column, or the text "null" when no level is selected;
   * filled in getCalExpression and used in buildSelect.
   */
  private  HashMap dimMap;
  /**
   * Optional map used by buildSelect to turn names that are neither calculations, mapped columns
   * nor user constants into physical names.
   */
  private HashMap logicalPhysicalMap = null;
  
  /**
   * Container lifecycle hooks; both only write a log line.
   */
  @PostConstruct
  public void postConstructCallback()
  {
    BaseLogger.log("1",null,null,"QueryBuilderEJB PostConstruct -  ");
  }
  @PreDestroy
  public void preDestroyCallback()
  {
    BaseLogger.log("1",null,null,"QueryBuilderEJB  PreDestory -   ");
  }
  
  /**
   * Resets the per-call state before a createSQL run. It copies the mapping tables read for the
   * given business area and user, and it creates empty per-query collections. groupExcludeList,
   * whereCondition and dimMap are not created here; other methods create or clear them.
   */
  private  void initialize(int baID,
                                 String baName,
                                 String userID,
                                 String profileID,
                                 HashMap queryInfo,
                                 HashMap columnDefaultFunctionMap) throws Exception
  {
    try
    {
      BaseLogger.log("3",null,null,"\n\n\n\t\t Initializing .........");
      this.userID = userID;
      this.profileID = profileID;
      this.baID = baID;
      this.baName = baName;
      this.queryInfo = queryInfo;
      xe = new XMLExplorer();
      xe.parseXML(baName,userID);
      System.out.println("xe after parseXML ::::"+xe+" xe.dbTableMappings "+ xe.dbTableMappings);
      this.nameMap = xe.nameMappings;
      this.dbTableMap = xe.dbTableMappings;
      this.javaTypeMappings = xe.javaTypeMappings;
      this.disPatternMappings = xe.disPatternMappings;
      this.dbPatternMappings = xe.dbPatternMappings;
      this.expressionTypeMappings = new HashMap();
      // With no map passed in, the default expression types read by parseXML are used. With a map
      // passed in, a fresh map holds only its entries, and buildSelect falls back to the parsed
      // map for columns missing from it.
      if( columnDefaultFunctionMap == null )
        this.expressionTypeMappings = xe.expressionTypeMappings;
      else
        this.expressionTypeMappings.putAll(columnDefaultFunctionMap);
      this.joinOrder = xe.joinOrder;
      this.joinInfo = xe.joinInfo;
      this.selectedTables = new ArrayList();
      this.selectedElements = new OrderedMap();
      this.selectedFieldNames = new OrderedMap();
      this.toGroupElements = new ArrayList();
      this.queryStringInfo = new HashMap();
      this.calList = new ArrayList();
      this.winFuncIDList = new ArrayList();
      this.winFuncExpList = new ArrayList();
      this.groupFuncIDList = new ArrayList();
      // Prompt numbering restarts at zero for each createSQL call.
      this.posPrompt = 0;
    }
    catch(Exception e)
    {
      throw e;
    }
  }
  
  /**
   * Builds the SQL text for all numbered queries in queryInfo and returns the combined statement.
   * Any failure sets the BI error code to 0, prints the trace and rethrows.
   */
  public String createSQL(int baID,
                                String baName,
                                String userID,
                                String profileID,
                                HashMap queryInfo,
                                HashMap columnDefaultFunctionMap,
                                HashMap logicalPhysicalMap,
                                String queryMode) throws RemoteException, Exception
  {
    try
    {
      initialize(baID,
                 baName,
                 userID,
                 profileID,
                 queryInfo,
                 columnDefaultFunctionMap);
      // Keys must be Integer query numbers because of the cast below. HashMap order is not
      // defined, but that does not matter, since subqueries are only placed into their parents
      // later in buildSQL from the stored texts.
      Iterator itr = this.queryInfo.keySet().iterator();
      // Cleared so the map reflects only this call's where rows; updateWhereInputs recreates it
      // when the first row is recorded.
      whereCondition = null;
      // queryMode and logicalPhysicalMap must be set before readQueryInfo, because buildSelect
      // reads both.
      this.queryMode = queryMode; 
      this.logicalPhysicalMap = logicalPhysicalMap; 
        while(itr.hasNext())
           {
           Integer key = (Integer)itr.next();
           readQueryInfo(key);
       
           }
      // All query texts are stored in queryStringInfo by now, so buildSQL can resolve any
      // placeholder regardless of the order the queries were built in.
      String query = buildSQL();
 
      return query;
      
    }
    catch(Exception e)
    {
      BIException.setErrorCode(0);
      e.printStackTrace();
      throw e;
    }
  }
  
  /*** private method to begin the query transform action                 ***/
  private void readQueryInfo(Integer queryNo) throws Exception
  {
    try
    {
      // The parts are built in the order select, where, from. buildSelect, getCalExpression and
      // buildWhere add tables to selectedTables, and buildFrom only lists them afterwards. If the
      // query number is absent, an empty buffer is stored.
      StringBuffer query = new StringBuffer();
      if(queryInfo.containsKey(queryNo))
      {
          /*** qPBean...Query Parameter Bean ***/
        ArrayList qPBean = (ArrayList)queryInfo.get(queryNo);
        // A list with fewer than six elements carries no calculation list, so calList keeps
        // whatever it held before.
        if(qPBean != null  && qPBean.size() >= 6)
        {
          calList = (ArrayList)qPBean.get(5);
        }
        /*** Build SELECT Part Info ***/
        String selectPart = buildSelect(qPBean);
        /*** Build WHERE Part Info ***/
        String wherePart = buildWhere((ArrayList)qPBean.get(4), queryNo.toString());
        /*** Build FROM Part Info ***/
        String fromPart = buildFrom();
        /*** Build WHERE Part for WINDOW FUNCTION ***/
        StringBuffer winFuncExpBuffer = new StringBuffer();
        // Window calculations referenced in where rows are added to the select list only when
        // their "expression AS id" text is not already in it, so the outer query can filter on the
        // id.
        for(int ctr=0; ctr < winFuncExpList.size(); ctr++)
        {
          String newElement = winFuncExpList.get(ctr).toString();
          if(selectPart.indexOf(newElement) == -1)
            winFuncExpBuffer.append(newElement+",");
        }
        // Removes the separator after the last expression.
        if(winFuncExpBuffer.toString().endsWith(","))
          winFuncExpBuffer = winFuncExpBuffer.deleteCharAt(winFuncExpBuffer.toString().lastIndexOf(","));
        StringBuffer winFuncIDBuffer = new StringBuffer();
        // Each entry already ends with its own logical connector, so plain concatenation gives a
        // chained condition.
        for(int ctr=0; ctr < winFuncIDList.size(); ctr++)
        {
          winFuncIDBuffer.append(winFuncIDList.get(ctr));
        }
        // Drops a dangling connector, so "(C1 > 3) AND" becomes "(C1 > 3)" before it is placed in
        // the outer WHERE.
        if(winFuncIDBuffer.toString().toUpperCase().endsWith(" AND"))
          winFuncIDBuffer = winFuncIDBuffer.delete(winFuncIDBuffer.toString().toUpperCase().lastIndexOf(" AND"),winFuncIDBuffer.toString().length());
          else if(winFuncIDBuffer.toString().toUpperCase().endsWith(" OR"))
          winFuncIDBuffer = winFuncIDBuffer.delete(winFuncIDBuffer.toString().toUpperCase().lastIndexOf(" OR"),winFuncIDBuffer.toString().length());
        /*** Build HAVING Part ***/
        StringBuffer havingExpBuffer = new StringBuffer();
        // Group-function conditions go into one HAVING clause, separated by commas.
        for(int ctr=0; ctr < groupFuncIDList.size(); ctr++)
        {
          String havingConditions = groupFuncIDList.get(ctr).toString();
          havingExpBuffer.append(havingConditions+",");
        }
        if(havingExpBuffer.toString().endsWith(","))
          havingExpBuffer = havingExpBuffer.deleteCharAt(havingExpBuffer.toString().lastIndexOf(","));
        /*** Build Final QUERY ***/
        if(selectPart != null && selectPart.length() > 0)
          if(winFuncExpBuffer != null && winFuncExpBuffer.length() > 0){
          // The else below pairs with the inner test on window expressions, so nothing is appended
          // when the select part is empty.
          query.append(selectPart+","+winFuncExpBuffer.toString()+" ");
          winFuncExpBuffer = null;
        }
        else
          query.append(selectPart+" ");
        if(fromPart != null && fromPart.length() > 0)
          query.append(fromPart+" ");
        if(wherePart != null && wherePart.length() > 0)
          query.append(wherePart+" ");
        if(havingExpBuffer != null && havingExpBuffer.length() > 0)
          query.append("HAVING "+havingExpBuffer.toString());
        // With window conditions, the whole query becomes a derived table named OFTab. The outer
        // query selects the names in newSelectBuffer and filters with the window conditions, for
        // example "SELECT A,B FROM (inner) OFTab WHERE (C1 > 3)".
        if(winFuncIDBuffer != null && winFuncIDBuffer.length() > 0)
        {
          query = new  StringBuffer("SELECT "+newSelectBuffer.toString()+"FROM ("+query+") OFTab WHERE "+winFuncIDBuffer.toString());
          newSelectBuffer = null;
          winFuncIDBuffer = null;
        }
        else
        if(isAggFuncExists)
        {
          // With aggregates, the inner query computes the function parameters and the outer query
          // applies the aggregates. newSelectBuffer already ends in a space, so "FROM (" follows
          // it directly.
          query = new  StringBuffer("SELECT "+newSelectBuffer.toString()+"FROM ("+query+") ");
          //** toGroupElements...Elements Group By ***/
          ArrayList groupFilterList = toGroupElements;
          // groupFilterList is the same list object as toGroupElements, so removals here also
          // shrink toGroupElements. Decrementing i after a removal keeps the next element from
          // being skipped.
          if(groupExcludeList != null)
            if(groupExcludeList.size() != 0)
          {
            for(int i = 0;i < groupFilterList.size(); i++){
              if(groupExcludeList.contains(groupFilterList.get(i))) {
                groupFilterList.remove(i--);
              }
            }
          }
          // The GROUP BY keyword is written only when elements remain after the excluded aggregate
          // parameters are removed.
          if(toGroupElements.size() > 0)
            query.append(" GROUP BY ");
          for(int ctr=0; ctr < groupFilterList.size(); ctr++)
          {
            String fieldName = (String)groupFilterList.get(ctr);
            // The outer query sees only the inner column names, so the table prefix is cut:
            // "EMP.DEPT_ID" becomes "DEPT_ID".
            query.append(fieldName.substring(fieldName.lastIndexOf(".")+1)+", ");
          }
          // Replaces the last separator with a space; for example " GROUP BY DEPT_ID, " ends as "
          // GROUP BY DEPT_ID  ".
          int index  = query.toString().lastIndexOf(",");
          if(groupFilterList.size() > 0)
            query.replace(index,index+1," ");
          newSelectBuffer = null;
          winFuncIDBuffer = null;
          // The exclude list is per query, and nothing else clears it between queries.
          if(groupExcludeList != null )
            groupExcludeList.clear();
        }
      } //*** End - if(queryInfo.containsKey(queryNo)) ***/
      // buildSQL reads this text back by the same Integer query number.
      queryStringInfo.put(queryNo,query);
      // Per-query state is reset so the next query number starts with no tables, elements, group
      // items or window and having conditions.
      newSelectBuffer = null;
      this.selectedTables.clear();
      this.selectedElements.clear();
      this.selectedFieldNames.clear();
      this.toGroupElements.clear();
      this.winFuncIDList.clear();
      this.winFuncExpList.clear();
      this.groupFuncIDList.clear();
      isAggFuncExists = false;
    }
    catch(Exception e)
    {
      throw e;
    }
  }
  
  /*** private method to build the SELECT part of the SQL ***/
  
  private String buildSelect(ArrayList qPBean) throws Exception
  {
    try
    {
        // Builds the inner select list and, in newSelectBuffer, the matching outer list, over
        // three passes. The first pass resolves each selected name into selectedElements and
        // selectedFieldNames. The second pass collects GROUP BY items. The third pass resolves
        // dimension references and removes duplicates.
        StringBuffer selectBuffer = new StringBuffer();
        newSelectBuffer = new StringBuffer();
      /*** run through each possible values for the final select statement ***/
      UserConstants uc = new UserConstants();
      uc.parseUserConstantsXML(userID);
      // Dimension choices are made afresh for each query, by getCalExpression during the first
      // pass.
      this.dimMap = new HashMap();
      // Positions run on across quadrants starting at 1: with two names in the first quadrant and
      // one in the second, they get 1, 2 and 3. The position prefix keeps keys distinct and keeps
      // them in select order.
      int pos = 0;
      // Reset here so that only this query's columns and calculations can turn grouping on.
      isGroup = false;
      ArrayList logicalNameList = new ArrayList();
      /*** build the select statement quadrant by quadrant ***/
      for(int ctr1=0; ctr1<4; ctr1++)
      {
        // Only the first four elements are quadrants; elements 4 and 5 are the where rows and
        // calculations.
        ArrayList eachQuadrant = (ArrayList)qPBean.get(ctr1);
        for(int ctr2=0; ctr2<eachQuadrant.size(); ctr2++)
        {
          System.out.println("edit mode  for query " +(queryMode.equalsIgnoreCase("EDIT")));
          pos++;
            String logName = ((String)eachQuadrant.get(ctr2)).trim();
        
        // Names are kept in position order; the second pass reads them back by index to build
        // aliases.
        logicalNameList.add(logName);
          
          //** Calculation Column **
          if(logName.indexOf("CALCULATION") != -1 && queryMode.equalsIgnoreCase("GUI"))
            getCalExpression(logName,pos,false);
          //** Mapped Column **
          else if(queryMode != null && queryMode.equalsIgnoreCase("GUI") && nameMap.containsKey(logName))
          {
            // A mapped name becomes its physical "TABLE.COLUMN"; the part after the last dot is
            // the outer name.
            String phyName = ((String)nameMap.get(logName)).trim();
            String fieldName = phyName.substring(phyName.lastIndexOf(".")+1);
            String tableName = (String)dbTableMap.get(logName);
            // The override map passed to createSQL is checked first, and the parsed default map is
            // the fallback.
            String expressionType = (String)expressionTypeMappings.get(phyName);
            if(expressionType == null && xe.expressionTypeMappings != null)
              expressionType = (String)xe.expressionTypeMappings.get(phyName);
            // Any mapped column whose type is not "C" makes the query a grouping query.
            if(!expressionType.equals("C"))
            {
              isGroup = true;
            }
            selectedElements.put(pos+"~"+expressionType,phyName);
            selectedFieldNames.put(pos+"~"+expressionType,fieldName);
            // DUAL is never added to the FROM list, because buildFrom already falls back to it
            // when no table is selected.
            if(!selectedTables.contains(tableName) &&
               !tableName.equalsIgnoreCase("DUAL") &&
               tableName.indexOf("DUAL.") == -1)
            {
              selectedTables.add(tableName);
            }
          }
          else if(uc.isUserConstant(logName))
          {
            // A user constant is written as ":NAME: AS NAME" with type "C", so the second pass
            // groups it by the part before " AS ".
            selectedElements.put(pos+"~"+"C", ":"+logName+": AS "+logName);
            selectedFieldNames.put(pos+"~"+"C",logName);
          }
          else
          {
            // When logicalPhysicalMap is supplied, the name is looked up there; otherwise the name
            // is used as is. The type is "G" either way.
            String physicalName = logName;
            if(logicalPhysicalMap != null) {
              physicalName = (String)logicalPhysicalMap.get(logName);
            }
            selectedElements.put(pos+"~"+"G",physicalName);
            selectedFieldNames.put(pos+"~"+"G",physicalName);
          }
        } //*** End - for(int 2=0; ctr2<*.size(); ctr2++) ***/
      } //*** End - for(int ctr1=0; ctr1<4; ctr1++) ***/
      
      // Second pass: only when grouping is on, each unaliased plain column becomes a GROUP BY
      // item, a column with a function type is wrapped in that function, and aliased calculations
      // or constants are grouped by their expression.
      ArrayList iter = this.selectedElements.keySet() ;
      for(int k = 0 ; k < iter.size(); k++)
        {
      String  key = (String)iter.get(k);
        BaseLogger.log("9",null,null,"Key :"+key); 
      // The type is whatever follows the tilde in the key, for example "C", "G", "X" or a name
      // ending in "()".
      String expressionType = key.substring(key.indexOf("~")+1);
        BaseLogger.log("9",null,null,"expressionType :"+expressionType); 
      String value = null;
      if((String)selectedElements.get(key) != null)
      value = ((String)selectedElements.get(key)).trim();
        BaseLogger.log("9",null,null,"value :"+value); 
        BaseLogger.log("9",null,null,"isGroup :"+isGroup); 
      if(isGroup)
      {
      // Values without an alias are plain columns, and values with " AS " are calculations or user
      // constants.
      if(value.indexOf(" AS ") == -1)
      {
      // "C", "G" and empty types are grouped as they stand after any "DUAL." prefix is removed, so
      // "DUAL.X" is grouped as "X".
      if(expressionType.equalsIgnoreCase("C") ||
 expressionType.equalsIgnoreCase("G") ||
 expressionType.length() == 0)
{
int index3 = value.indexOf("DUAL.");
if(index3 != -1)
value = value.substring(0,index3)+
   value.substring(index3+5,value.length());
else
if(value.indexOf(" AS ") != -1)
value = value.substring(0,value.indexOf(" AS "));
// Dimension references are left out of GROUP BY, because they are resolved to a column only in the
// third pass.
if(value.indexOf("DIM[") == -1)
toGroupElements.add(value);
}
else
if(expressionType.indexOf("()") != -1)
{
   String fieldValue = value.substring(value.lastIndexOf(".")+1);
   String defaultFunctionName = expressionType.substring(0,expressionType.length()-2);
   selectedElements.put(key,defaultFunctionName+
                                          "("+value+") "+"AS "+
                                          defaultFunctionName+"_"+logicalNameList.get(k).toString());
   if(isAggFuncExists)
   selectedFieldNames.put(key,defaultFunctionName+"("+
                                              defaultFunctionName+"_"+logicalNameList.get(k).toString()+")");
           else
         selectedFieldNames.put(key,defaultFunctionName+"_"+logicalNameList.get(k).toString());
}
}
else
{
           // An aliased calculation ("X") or user constant ("C") is grouped by its expression, the
           // text before " AS ".
           int index4 = value.indexOf("DUAL.");
          if(index4 != -1)
                    value = value.substring(0,index4)+
                    value.substring(index4+5,value.length());
         
          if(expressionType.equalsIgnoreCase("X"))
          toGroupElements.add(value.substring(0,value.indexOf(" AS ")));
      else
      if(expressionType.equalsIgnoreCase("C"))
      toGroupElements.add(value.substring(0,value.indexOf(" AS ")));
      }
      }
        }
        BaseLogger.log("9",null,null,"selectedElements :"+selectedElements); 
        BaseLogger.log("9",null,null,"selectedFieldNames :"+selectedFieldNames); 
        BaseLogger.log("9",null,null,"toGroupElements :"+toGroupElements); 
      // Third pass: it builds the inner list in selectBuffer and the outer list in
      // newSelectBuffer. The two lists of texts already added keep either list from getting
      // duplicates.
      ArrayList iter1 = this.selectedElements.keySet() ;
      ArrayList inSelectBuffList = new ArrayList();
      ArrayList inNewSelBuffList = new ArrayList();
        BaseLogger.log("9",null,null,"iter1 :"+iter1); 
      for(int p = 0; p < iter1.size(); p++)
        {
      String logicalName = (String)iter1.get(p);
      String selElm = (String)this.selectedElements.get(logicalName);
        BaseLogger.log("9",null,null,"selElm :"+selElm); 
      String selFieldName = (String)this.selectedFieldNames.get(logicalName);
        BaseLogger.log("9",null,null,"selFieldName :"+selFieldName); 
      String columnNameInSel = "";
      String fieldName = "";
      if(selElm != null)
      columnNameInSel = selElm.trim();
      if(selFieldName != null)
      fieldName = selFieldName.trim();
      int index = columnNameInSel.indexOf("DUAL.");
      if(index != -1)
      columnNameInSel = columnNameInSel.substring(0,index)+
                          columnNameInSel.substring(index+5,columnNameInSel.length());
      int dimStartIndex=0;
      int dimEndIndex=-1;
      // Each "DIM[name]" in the inner text is replaced by the column that dimMap picked, or
      // removed when dimMap holds the text "null". For example, "DIM[Time]" with Time mapped to
      // "T.MONTH" becomes "T.MONTH".
      while(columnNameInSel.indexOf("DIM[")!= -1)
      {
           dimStartIndex=columnNameInSel.indexOf("DIM[",0);
           dimEndIndex=columnNameInSel.indexOf("]",dimStartIndex);
           String dimName=columnNameInSel.substring(dimStartIndex+4,dimEndIndex);
          String colName=dimMap.get(dimName).toString();
          StringBuffer tempBuff=new StringBuffer(columnNameInSel);
          if(!colName.equals("null"))
              tempBuff.replace(dimStartIndex,dimEndIndex+1,colName);
          else
              tempBuff.replace(dimStartIndex,dimEndIndex+1,"");
          
          columnNameInSel=tempBuff.toString();
          dimStartIndex=dimEndIndex;
          BaseLogger.log("3",null,null,"columnNameInSel after replacing:"+columnNameInSel);
      }
      // In the outer name, a dimension becomes the quoted column text followed by its bare column,
      // so "DIM[Time]" becomes "'T.MONTH',MONTH".
      while(fieldName.indexOf("DIM[") != -1)
      {
           dimStartIndex=fieldName.indexOf("DIM[",0);
           dimEndIndex=fieldName.indexOf("]",dimStartIndex);
            String dimName=fieldName.substring(dimStartIndex+4,dimEndIndex);
            String colName=dimMap.get(dimName).toString();
            StringBuffer tempBuff=new StringBuffer(fieldName);
            tempBuff.replace(dimStartIndex,dimEndIndex+1,"'"+colName+"',"+colName.substring(colName.lastIndexOf(".")+1));
            fieldName=tempBuff.toString();
            dimStartIndex=dimEndIndex;
            BaseLogger.log("3",null,null,"fieldName after replacing:"+fieldName);
      }
      // In aggregate mode, inner parts are checked against the text built so far with a substring
      // search, and comma-separated parameter lists are added one part at a time.
      if(isAggFuncExists)
      {
         if(columnNameInSel.indexOf(",") == -1)
         {
            if(selectBuffer.toString().indexOf(columnNameInSel) == -1)
             {
               selectBuffer.append(columnNameInSel+",");
             }
         }
         else
         if(columnNameInSel.indexOf(",") != -1)
         {
            StringTokenizer st = new StringTokenizer(columnNameInSel,",");
                while(st.hasMoreTokens())
                {
                      String str = st.nextToken().trim();
                      if(selectBuffer.toString().indexOf(str) == -1)
                      selectBuffer.append(str+",");
                       
                }
         }
         // The outer name is added whole when its text is not yet in the outer list; otherwise its
         // comma-separated parts are tried one by one.
         if(newSelectBuffer.toString().indexOf(fieldName) == -1)
         {
                  newSelectBuffer.append(fieldName+",");
         }
         else
         if(fieldName.indexOf(",") != -1)
         {
                    StringTokenizer st = new StringTokenizer(fieldName,",");
                        while(st.hasMoreTokens())
                        {
                              String str = st.nextToken().trim();
                              if(newSelectBuffer.toString().indexOf(str) == -1)
                              newSelectBuffer.append(str+",");
                       
                        }
         }
         inSelectBuffList.add(columnNameInSel);
         inNewSelBuffList.add(fieldName);
      }
      else
      {
          // Without aggregates, duplicates are found by exact match against the lists of texts
          // already added.
          if(!inSelectBuffList.contains(columnNameInSel))
            {
              selectBuffer.append(columnNameInSel+",");
              inSelectBuffList.add(columnNameInSel); 
            }
          if(!inNewSelBuffList.contains(fieldName))
            {
              newSelectBuffer.append(fieldName+",");
              inNewSelBuffList.add(fieldName); 
            }
      }
      
      if(!inSelectBuffList.contains(columnNameInSel))
        {
          selectBuffer.append(columnNameInSel+",");
          inSelectBuffList.add(columnNameInSel); 
        }
        
      if(!inNewSelBuffList.contains(fieldName))
        {
          newSelectBuffer.append(fieldName+",");
          inNewSelBuffList.add(fieldName); 
        }
        
      }
      
      /*** build the SELECT Statement ***/
      
      int index = selectBuffer.toString().lastIndexOf(",");
      // The final separator is replaced rather than dropped, so the outer list ends with a space
      // before the "FROM (" that readQueryInfo appends.
      selectBuffer.replace(index,index+1," ");
      
      index = newSelectBuffer.toString().lastIndexOf(",");
      newSelectBuffer.replace(index,index+1," ");
      
      // Only the inner list is returned; the outer list stays in newSelectBuffer for
      // readQueryInfo.
      String _sqlSelectPart = "SELECT "+selectBuffer.toString();
      System.out.println("QueryBuilderEJB : buildSelect "+_sqlSelectPart);
      return _sqlSelectPart;
    }
    catch(Exception e)
    {
      throw e;
    }
  }
  
  /*** private method to build the WHERE (Join Part,Where Part & Calculation Where Part) ***/
  
      private  String buildWhere(ArrayList userWhereList,String queryNo) throws Exception
      {
        // Turns each where row into a condition, then joins the join predicates, row security and
        // user conditions with AND and appends the GROUP BY list. Conditions on window and group
        // calculations are routed to winFuncIDList and groupFuncIDList instead of the WHERE text.
        // It returns null when there is neither a WHERE nor a GROUP BY part.
        try
  {
          System.out.println("buildWhere  NEW"+userWhereList);
          // Used to convert constant dates from the display pattern to the database pattern.
          DateBean dtbean = new DateBean(); 
          StringBuffer whereBuffer = new StringBuffer();
          StringBuffer groupByBuffer = new StringBuffer();
          StringBuffer userWhereBuffer = new StringBuffer();
          // Numbers the subqueries of this query from 1, forming the placeholders that buildSQL
          // later resolves.
          int subQueryCount = 1;
          /*** genwhere...General Where ***/ 
          for(int ctr=0; ctr < userWhereList.size(); ctr++)
          {
            //** Field Valid Values
            //** 0-lOperand,1-operator,2-type,3-rOperand,4-fnName,5-colName,6-Logical Operator
            ArrayList eachUserWhereInfo = (ArrayList)userWhereList.get(ctr);
            String lOperand = ((String)eachUserWhereInfo.get(0)).trim();
            // The logical name is kept for the pattern and type lookups below and as the reference
            // in window-function conditions.
            String oriLOperand = lOperand;
            System.out.println("lOperand "+lOperand);
            boolean flag = false;
            boolean nullCheck = false;
            if(lOperand.indexOf("CALCULATION") == -1)
            {
              if(nameMap.containsKey(lOperand))
              {
                System.out.println("dbTableMap new  "+dbTableMap);
                String tableName = (String)this.dbTableMap.get(lOperand);
                lOperand = (String)nameMap.get(lOperand);
                lOperand = lOperand.trim();
                // Columns under DUAL lose that prefix and add no table; every other mapped column
                // adds its table to the FROM list.
                int index1 = lOperand.indexOf("DUAL.");
                if(index1 != -1)
                lOperand = lOperand.substring(0,index1)+
                lOperand.substring(index1+5,lOperand.length());
                else
                {
                  if(!this.selectedTables.contains(tableName))
                  {
                    this.selectedTables.add(tableName);
                  }
                }
              }
              else
              {
                // An unmapped, non-calculation name is wrapped in colons, the same form used for
                // user constants.
                lOperand = ":"+lOperand+":";
              }
              
            }//*** End - if(lOperand.indexOf("CALCULATION") == -1) ***/
            else
            {
              // A calculation on the left is expanded through getCalExpression with the window
              // check on. This sets calWhereString, currFuncDataType and possibly isWinFunction or
              // isGroupFunction. It also stores the calculation under position 0 in
              // selectedElements, which the group pass below reads.
              this.calWhereString = "";
              getCalExpression(lOperand,0,true);
              lOperand = this.calWhereString;
            }
            String operator = ((String)eachUserWhereInfo.get(1)).trim();
            String userWhereType = ((String)eachUserWhereInfo.get(2)).trim(); 
            String rOperand = (String)eachUserWhereInfo.get(3);
             /** stroing the constant values as an ArrayList in rOperand **/
             ArrayList rOperandList = null;
            // "Exists" is written as IN. Both IN forms get their right side wrapped in parentheses
            // further down, and "IS" marks the first constant for the NULL check.
            if (operator.equalsIgnoreCase("Exists"))
            {
              flag = true;
              operator =  "IN";
            }else
            if (operator.equalsIgnoreCase("IS"))
            {
            nullCheck = true;
            }else
            if (operator.equalsIgnoreCase("NOT IN"))
            {
            flag = true;
            }
            // A prompt becomes a numbered placeholder "&&n.name&&".
            if(userWhereType.equalsIgnoreCase("Prompt"))
            {
               
                  if (operator.equalsIgnoreCase("Between")){
                        // For example, a Between prompt "From" with posPrompt 0 yields "&&0.From&&
                        // AND &&1.And&&" and leaves posPrompt at 2.
                        rOperand = "&&"+(posPrompt++)+"."+rOperand+"&&"+" AND "+"&&"+(posPrompt++)+".And&&";
                  }else
                  rOperand = "&&"+(posPrompt++)+"."+rOperand+"&&";
            }
            else if(userWhereType.equalsIgnoreCase("Constant"))
            { 
              // Constants arrive as one tilde-separated string; each value is formatted, and the
              // results are joined with commas.
              rOperandList = getROperandList(rOperand);
              StringBuffer rOperandBuffer = new StringBuffer();
              if(oriLOperand.indexOf("CALCULATION") == -1 )
              { 
                String javaType =null;
                String dispattern=null;
                String dbpattern=null;
                String tempVal = null;
                // Pattern and type mappings are looked up by the untrimmed logical name of the
                // row.
                if(this.disPatternMappings.get((String)eachUserWhereInfo.get(0)) != null)
                {
                  dispattern =(String)this.disPatternMappings.get ((String)eachUserWhereInfo.get(0));
                }
                if(this.dbPatternMappings.get((String)eachUserWhereInfo.get(0)) != null)
                {
                  dbpattern =(String)this.dbPatternMappings.get((String)eachUserWhereInfo.get(0));
                }
                if(this.javaTypeMappings.get((String)eachUserWhereInfo.get(0)) != null)
                {
                  javaType  = (((String)this.javaTypeMappings.get(((String)eachUserWhereInfo.get(0)).trim())).trim());
                }else
                javaType  = "";
                // Any type other than Double or BigDecimal is quoted, and embedded single quotes
                // are doubled, so "it's~ok" becomes "'it''s','ok'".
                if (javaType.indexOf("Double")==-1 && javaType.indexOf("BigDecimal")==-1)
              {
                  for(int x=0;x < rOperandList.size();x++)
                    {
                    // With IS, only the first value is examined, and it is kept only when it reads
                    // NULL or NOT NULL; later values are formatted like ordinary constants.
                    if (nullCheck)
                    {
                        if (((String)rOperandList.get(x)).trim().equalsIgnoreCase("NULL") ||((String)rOperandList.get(x)).equalsIgnoreCase("NOT NULL") )
                          {
                          rOperandBuffer.append((String)rOperandList.get(x)).append(",");
                          }
                       nullCheck = false;
                    }else
                    if ((((String)rOperandList.get(x)).indexOf(" AND ") == -1) && ((String)rOperandList.get(x)).indexOf(" and ") == -1 )
                      {
                      tempVal = (String)rOperandList.get(x);
                      // Date text is converted only when both pattern mappings exist and the value
                      // contains no "@@".
                      if (dispattern != null && dbpattern != null)
                    {
                        if (tempVal.indexOf("@@")==-1)
                        tempVal = dtbean.convertPattern(dispattern,dbpattern,tempVal);
                    }
                    rOperandBuffer.append("'").append(tempVal.replace("'", "''")).append("'").append(",");
                 }else
                    {
                        // A value with " AND " or " and " is a range; each bound is converted and
                        // quoted separately, so "1 AND 5" becomes "'1' AND '5'".
                        String subrOperandString1 = "";
                        String subrOperandString2 = "";
                        String rOperandString = (String)rOperandList.get(x);
                        if (((String)rOperandList.get(x)).indexOf(" AND ") != -1)
                        {
                          subrOperandString1 = rOperandString.substring(0,rOperandString.indexOf(" AND "));
                          subrOperandString2 = rOperandString.substring(rOperandString.indexOf(" AND ")+5,rOperandString.length());
                        }
                         if (((String)rOperandList.get(x)).indexOf(" and ") != -1)
                        {
                          subrOperandString1 = rOperandString.substring(0,rOperandString.indexOf(" and "));
                          subrOperandString2 = rOperandString.substring(rOperandString.indexOf(" and ")+5,rOperandString.length());
                        }
                        String tempVal1= subrOperandString1.trim();
                        String tempVal2= subrOperandString2.trim();
                        if  (dispattern != null && dbpattern != null)
                          {
                            if (tempVal1.indexOf("@@")==-1)
                            tempVal1 = dtbean.convertPattern(dispattern,dbpattern,tempVal1);
                            if (tempVal2.indexOf("@@")==-1)
                            tempVal2 = dtbean.convertPattern(dispattern,dbpattern,tempVal2);
                          }
                        String finalrOperandString = "'"+tempVal1.replace("'", "''")+"'"+" AND "+"'"+tempVal2.replace("'", "''")+"'";
                        rOperandBuffer.append(finalrOperandString).append(",");
                   }
                }
              }else
                     {
                      // Double and BigDecimal values are written unquoted, after the same pattern
                      // conversion.
                      for(int x=0;x < rOperandList.size();x++)
                        {
                            tempVal = (String)rOperandList.get(x);
                            if  (dispattern != null && dbpattern != null)
                            {
                              if (tempVal.indexOf("@@")==-1)
                              tempVal = dtbean.convertPattern(dispattern,dbpattern,tempVal);
                            }
                            rOperandBuffer.append(tempVal).append(",");
                       }
                }
              } 
                else if(this.currFuncDataType.toUpperCase().indexOf("NUMBER") != -1    )
                {
                    // For a calculation on the left, the data type from getCalExpression decides
                    // the format: a type containing NUMBER is unquoted, and anything else is
                    // quoted with single quotes doubled.
                    for(int x=0;x < rOperandList.size();x++)
                        {   
                              rOperandBuffer.append(((String)rOperandList.get(x))).append(",");
                        }
                }
                else
                {
                    for(int x=0;x < rOperandList.size();x++)
                        {
                          rOperandBuffer.append("'").append(((String)rOperandList.get(x)).replace("'", "''")).append("'").append(",");
                        }
                 }
              // Removes the comma after the last value.
              rOperand = rOperandBuffer.deleteCharAt(rOperandBuffer.length()-1).toString();
            }
            else if(userWhereType.equalsIgnoreCase("Subquery"))
            {
              // The placeholder joins the query number and the subquery count: query "1" gives
              // "~11~" and then "~12~", which buildSQL replaces with queries 11 and 12.
              rOperand = "~"+queryNo+(subQueryCount++)+"~";
            }
            else if(userWhereType.equalsIgnoreCase("Function"))
            {
              String fnName = ((String)eachUserWhereInfo.get(4)).trim();
              String colName = ((String)eachUserWhereInfo.get(5)).trim();
              // SYSDATE is used as it stands; any other function is looked up to learn its type.
              if(fnName.equalsIgnoreCase("SYSDATE"))
              {
                rOperand = fnName;
              }
              else
              {
                DBInfo.newInstance(xe.dbName);
                String expressionType = DBInfo.getFunctionType(fnName);
                // The type is the text between the third character and the last dot of the
                // function key.
                expressionType = expressionType.substring(2,expressionType.lastIndexOf("."));
                colName = (String)nameMap.get(colName);
                colName = colName.trim();
                
                // A group function becomes a scalar subquery over the column's table: "MAX" on
                // "EMP.SAL" gives "( SELECT MAX(EMP.SAL) FROM EMP )". Other functions are applied
                // in place.
                if(expressionType.equalsIgnoreCase("G"))
                    rOperand = "( SELECT "+fnName+"("+colName+") FROM "+
                          colName.substring(0,colName.lastIndexOf("."))+" )";
                else
                    rOperand = fnName+"("+colName+") ";
                    // Only the first statement belongs to the else, so the "DUAL." removal applies
                    // to both forms.
                    int index2 = rOperand.indexOf("DUAL.");
                    if(index2 != -1)
                         rOperand = rOperand.substring(0,index2)+
                         rOperand.substring(index2+5,rOperand.length());
              }
            }
            else if(userWhereType.equalsIgnoreCase("Column"))
            {
              String colName = ((String)eachUserWhereInfo.get(5)).trim();
              System.out.println("rOperand colName "+colName);
              String tempcolName = colName;
              // A mapped column becomes its physical name, and a calculation is expanded like a
              // left-side calculation.
              if(colName.indexOf("CALCULATION") == -1)
              {
                colName = (String)nameMap.get(colName);
                colName = colName.trim();
                rOperand = colName;
              }
              else rOperand = colName;
              
              // The "DUAL." position is taken before any calculation expansion but is used only in
              // the DUAL branch.
              int index = rOperand.indexOf("DUAL.");
              if(rOperand.indexOf("CALCULATION") != -1)
              {
                this.calWhereString = "";
                getCalExpression(rOperand,0,true);
                rOperand = this.calWhereString;
              }
              else if(index != -1)
                rOperand = rOperand.substring(0,index)+
                rOperand.substring(index+5,rOperand.length());
                else
                {
                System.out.println("tempcolName dbTableMap "+dbTableMap+
                                   " tempcolName "+tempcolName);
                // The table is found by the logical column name, not the physical one.
                String tableName = (String)this.dbTableMap.get(tempcolName);
                System.out.println("tempcolName tableName "+tableName);
                if(!this.selectedTables.contains(tableName))
                  {
                    this.selectedTables.add(tableName);
                  }
                }
            }
            else if(userWhereType.equalsIgnoreCase("User Constants"))
            {
              // The right side names a user constant by colon wrapping, matching the form used for
              // unmapped names.
              rOperand = ":"+((String)eachUserWhereInfo.get(5)).trim()+":";
            }
            
            // Exists and NOT IN need a parenthesised list.
            if(flag)
            {
              rOperand = "("+rOperand+") ";
              flag = false;
            }
            // Every row is recorded before the routing below, so window and group conditions are
            // recorded too; subquery rows are skipped inside updateWhereInputs.
            updateWhereInputs(((String)eachUserWhereInfo.get(0)).trim(),
            rOperand,
            ctr,
            queryNo);
            String logOperator = ((String)eachUserWhereInfo.get(6)).trim();
            // Ordinary rows go into the WHERE text, for example "(EMP.SAL > '100') AND ". The
            // connector is written as given, so the caller's connectors must balance the
            // parentheses. Rows whose connector matches none of the listed forms get no connector.
            if(!this.isWinFunction && !this.isGroupFunction)
            {
              if(logOperator.equalsIgnoreCase("AND") || logOperator.equalsIgnoreCase("OR"))
              {
                userWhereBuffer.append("("+lOperand+" "+operator+" "+rOperand+") "+logOperator+" ");
              }
              else if(logOperator.equalsIgnoreCase("AND (") || logOperator.equalsIgnoreCase("OR ("))
              {
                userWhereBuffer.append("("+lOperand+" "+operator+" "+rOperand+") "+logOperator+" ");
              }
              else if(logOperator.equalsIgnoreCase(") AND") || logOperator.equalsIgnoreCase(") OR"))
              {
                userWhereBuffer.append("("+lOperand+" "+operator+" "+rOperand+") "+logOperator+" ");
              }
              else if(logOperator.equalsIgnoreCase(")"))
              {
                userWhereBuffer.append("("+lOperand+" "+operator+" "+rOperand+") "+logOperator+" ");
              }
              else
              userWhereBuffer.append("("+lOperand+" "+operator+" "+rOperand+") ");
            }
            else
            {
              // On the last row, when it is a window or group condition, a trailing "And " or "Or
              // " left by earlier rows is cut. This matches only that exact letter case.
              if (userWhereBuffer != null)
            if ( (ctr +1 )  == userWhereList.size())
            {
                String tempString = userWhereBuffer.toString();
                if (tempString.endsWith("And "))
                {
               userWhereBuffer = new StringBuffer(tempString.substring(0,tempString.lastIndexOf("And")));
           }
            if (tempString.endsWith("Or "))
            {
               userWhereBuffer = new StringBuffer(tempString.substring(0,tempString.lastIndexOf("Or")));
           }
              }
              // The outer WHERE refers to the calculation by its id, which is the alias in the
              // inner select.
              if(this.isWinFunction)
              {
                if(logOperator.equalsIgnoreCase("AND") || logOperator.equalsIgnoreCase("OR"))
                {
                  winFuncIDList.add("("+oriLOperand+" "+operator+" "+rOperand+") "+logOperator);
                }
                else
                {
                  winFuncIDList.add("("+oriLOperand+" "+operator+" "+rOperand+")");
                }
                this.isWinFunction = false;
              }
              else if(this.isGroupFunction)
              {
                // The HAVING condition uses the calculation's expression, because an alias cannot
                // be used there.
                groupFuncIDList.add("("+this.curGroupFuncExpression+" "+operator+" "+rOperand+") ");
                this.isGroupFunction = false;
              }
            }
          }//*** For loop For user Where Condition finished *** /
 
          /*** Row Level Security Part ***/
        
          String rowSecurityWhere = this.readRowSecurity();
          /*** JOIN Part ***/
          String joinPredicates = this.readJoinInfo();
          // Join predicates come first, then row security, then the user conditions in
          // parentheses. readRowSecurity runs before readJoinInfo, so tables forced by security
          // also get their joins.
          if(joinPredicates != null)
            whereBuffer.append(joinPredicates);
          if(rowSecurityWhere != null)
          {
            if(whereBuffer.length() > 0)
              whereBuffer.append(" AND ");
            whereBuffer.append(rowSecurityWhere);
          } 
          /*** genwhere...General Where ***/
        
            
          if(userWhereBuffer != null && userWhereBuffer.length() > 0)
          {
            if(whereBuffer.length() > 0)
              whereBuffer.append(" AND ");
            whereBuffer.append("("+userWhereBuffer.toString()+")");
            
          }
        // When window expressions or aggregates exist, the group items are collected again from
        // selectedElements, which now includes calculations added during the where rows.
        if(winFuncExpList.size() > 0 || isAggFuncExists)
      {
      ArrayList iter = this.selectedElements.keySet() ;
      for(int k = 0 ; k < iter.size(); k++)
        {
      String  key = (String)iter.get(k);
      String expressionType = key.substring(key.indexOf("~")+1);
      String value = null;
      value = ((String)selectedElements.get(key)).trim();
      if(isGroup)
      {
      if(value.indexOf(" AS ") == -1)
      {
      if(expressionType.equalsIgnoreCase("C") ||
      expressionType.equalsIgnoreCase("G") ||
      expressionType.length() == 0)
      {
          int index3 = value.indexOf("DUAL.");
          if(index3 != -1)
               value = value.substring(0,index3)+
               value.substring(index3+5,value.length());
           else
           if(value.indexOf(" AS ") != -1)
                         value = value.substring(0,value.indexOf(" AS "));
          // Comma-separated expressions are split, so "A,B" adds "A" and "B"; parts holding
          // dimension references are skipped.
          while(value.indexOf(",") != -1)
          {
           String str = value.substring(0,value.indexOf(","));
           if(str.indexOf("DIM[") == -1)
                toGroupElements.add(str);
           value = value.substring(value.indexOf(",")+1);
          }
        
          if(value.indexOf("DIM[") == -1)
                 toGroupElements.add(value);
      }
      }
      else
{
int index4 = value.indexOf("DUAL.");
if(index4 != -1)
value = value.substring(0,index4)+
   value.substring(index4+5,value.length());
   if(expressionType.equalsIgnoreCase("X"))
toGroupElements.add(value.substring(0,value.indexOf(" AS ")));
else
if(expressionType.equalsIgnoreCase("C"))
toGroupElements.add(value.substring(0,value.indexOf(" AS ")));
}
}
}
}
           
          /*** Build Group By Elements ***/
          if(toGroupElements.size() > 0)
          { 
            // Duplicates and dimension references are dropped, and first occurrence order is kept.
            groupByBuffer = new StringBuffer();
            String currValue = null;
            ArrayList inGroupBuffList = new ArrayList();
            for(int ctr=0; ctr < toGroupElements.size(); ctr++)
            { 
               currValue = ((String)toGroupElements.get(ctr)).trim();
                   if(!inGroupBuffList.contains(currValue) && currValue.indexOf("DIM[") == -1)
                  { 
                       groupByBuffer.append(currValue+",");
                       inGroupBuffList.add(currValue); 
                    }
            }
            // In aggregate mode, each aggregate parameter not already a group item is added to the
            // inner GROUP BY, so the inner query yields it per group for the outer aggregate.
            if(this.isAggFuncExists && this.groupExcludeList != null)
            {
                if(this.groupExcludeList.size() > 0){
                  BaseLogger.log("3",null,null,"this.groupExcludeList :"+this.groupExcludeList.size());
                  BaseLogger.log("3",null,null,"this.toGroupElements :"+this.toGroupElements.size());
                  for(int ctr=0; ctr < groupExcludeList.size(); ctr++)
                  {
                     if(!this.toGroupElements.contains(groupExcludeList.get(ctr)))
                     groupByBuffer.append(((String)groupExcludeList.get(ctr)).trim()+",");
                  }
                }
             }
              // Replaces the final comma, so "A,B," becomes "A,B " before trimming.
              int index  = groupByBuffer.toString().lastIndexOf(',');
            if(index != -1)
              groupByBuffer.replace(index,index+1," ");
          }
          
          
          /*** Build the Where Statement above components ***/
          String _sqlWherePart = "";
          // Gives "WHERE ... GROUP BY ...", "WHERE ..." alone, or " GROUP BY ..." alone;
          // readQueryInfo skips a null result.
          if(whereBuffer != null && whereBuffer.length() > 0)
          {
            if(groupByBuffer != null && groupByBuffer.length() > 0)
              _sqlWherePart = "WHERE "+whereBuffer.toString().trim()+" GROUP BY "+groupByBuffer.toString().trim();
            else
              _sqlWherePart = "WHERE "+whereBuffer.toString().trim();
          }
          else if(groupByBuffer != null && groupByBuffer.length() > 0)
          {
            _sqlWherePart = " GROUP BY "+groupByBuffer.toString().trim();
          }
          else
          {
            _sqlWherePart = null;
          }
          System.out.println("QueryBuilderEJB : buildWhere "+_sqlWherePart);
          return _sqlWherePart;
        }
        catch(Exception e)
        {
          throw e;
        }
      }
  /**
   * Records a where row's right operand under the query prefix, left operand and row index. For
   * example, lOperand "Sales" at row 0 gives "Sales0" for query "1" and "2Sales0" for query "2".
   * Subquery placeholders are left out, and single quotes are turned into spaces, so "'100'"
   * becomes " 100 ".
   */
  private void updateWhereInputs(String lOperand,
        	       		               String rOperand,
                        		       int whereCtr,
                        		       String queryNo) throws Exception
  {
    /** DONT ADD SUB QUERY TO THE HASH MAP SUBQUERY WILL BE RESOLVED BY SYSTEM ITSELF ***/
    if(rOperand.indexOf("~") != -1)
      return;
    // The map is created on the first recorded row after createSQL clears it.
    whereCondition =  whereCondition == null ? new HashMap() : whereCondition;
    rOperand = rOperand.replace('\'',' ');
    String strNo = null;
    // The main query's keys carry no prefix.
    if ( queryNo.equalsIgnoreCase("1")){
        strNo="";
    }else
    {
        strNo = queryNo;
    }
    whereCondition.put(strNo+lOperand+whereCtr,rOperand);
  }
          
  /** Returns the where conditions collected while building the query
      *
      * @return   map of where condition keys to their right operands
   ***/
  public HashMap getWhereCondition()  throws RemoteException, Exception
  {
    try
    { 
      // Holds the rows recorded by the most recent createSQL on this instance, and is null before
      // any call.
      return whereCondition;
    }
    catch(Exception e)
    {
      BIException.setErrorCode(0);
      e.printStackTrace();
      throw e;
    }
  }

  /*** private method to build the FROM part of the SQL ***/
  private  String buildFrom() throws Exception
  {
    try
    {
      BaseLogger.log("3",null,null,"Selected Tables :"+selectedTables);
      // Joins the selected tables with commas in insertion order: [EMP, DEPT] gives "FROM
      // EMP,DEPT".
      StringBuffer fromBuffer = new StringBuffer();
      for(int ctr = 0; ctr < selectedTables.size(); ctr++)
      {
        fromBuffer.append(selectedTables.get(ctr)+",");
      }
      /*** build the SQL From Statement ***/
      if(fromBuffer != null && fromBuffer.length() > 0)
      {
        int index  = fromBuffer.toString().lastIndexOf(',');
        if(index != -1)
          fromBuffer.replace(index,index+1," ");
        return "FROM "+fromBuffer.toString().trim();
      }
      // With no table selected, the query reads from DUAL.
      return "FROM DUAL";
    }
    catch(Exception e)
    {
      throw e;
    }
  }
  /**
   * Fetches the row-security XML for this business area, user and profile, and maps each TABLE
   * element's NAME attribute to the text of its first child. An empty XML string returns null.
   */
  private  HashMap getBIRowSecurity() throws Exception
  {
    try
    {
      BaseLogger.log("3",null,null,"\n\n getBIRowSecurity");
      String xml = "";
      String driverInfo = xe.driverInfo;
      String driverUsed = null;
      
      AppConnectParm appConnect = new AppConnectParm("bi");
      Properties props = appConnect.getProperty();
      new InitialContext(props);
      DBAccessEJB dBAccessEJB = new DBAccessEJB();
      // The driver information read by parseXML is preferred, and the business-area name is the
      // fallback.
      driverUsed = (driverInfo != null) ? driverInfo : baName;
        xml = dBAccessEJB.getRowSecurity(baID,userID,this.profileID,driverUsed);
      
      if(!xml.equals(""))
      {
        HashMap rowSecurityInfo = new HashMap();
        ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
        DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
        // The parser is set to resolve no external entities, no XInclude and no entity references
        // while it reads the returned XML.
        documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentbuilderfactory.setXIncludeAware(false);
        documentbuilderfactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = documentbuilderfactory.newDocumentBuilder();
        Document doc = documentBuilder.parse(new InputSource(bais));
        NodeList nl = doc.getElementsByTagName("TABLE");
        for (int ctr=0; ctr < nl.getLength(); ctr++)
        {
          nl.item(ctr).getAttributes().getNamedItem("LINE_NO").getNodeValue();
          String tableName = nl.item(ctr).getAttributes().getNamedItem("NAME").getNodeValue();
          String condition = nl.item(ctr).getFirstChild().getNodeValue();
          // With repeated NAME values, the last element wins.
          rowSecurityInfo.put(tableName,condition);
        }
        return rowSecurityInfo;
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    return null;
  }
  
  /**
   * Builds one AND-joined, parenthesised condition from the security map. A condition is included
   * when its table is already selected. It is also included when its flag is "F", and that table
   * is then added to the selection. It returns null when nothing applies.
   */
  private  String readRowSecurity() throws Exception
  {
    try
    {
      StringBuffer securityBuffer = new StringBuffer();
        /*** check for the previleged of security for the current connected user ***/
      HashMap rowSecurityInfo = getBIRowSecurity();
      String isForced = null;
      String temp = null;
      String tableName = null;
      if(rowSecurityInfo != null)
      {
        Iterator iter = rowSecurityInfo.keySet().iterator();
        while(iter.hasNext())
        {
          temp = (String)iter.next();
          // The key splits at the first dot: the part before is the force flag and the rest is the
          // table name, so "F.EMP" gives flag "F" and table "EMP".
          int index = temp.indexOf('.');
          isForced  = temp.substring(0,index);
          tableName = temp.substring(index + 1);
          if(selectedTables.contains(tableName))
          {
            securityBuffer.append((String)rowSecurityInfo.get(temp)+" AND ");
          }
          else if (isForced != null && isForced.equalsIgnoreCase("F"))
          {
            securityBuffer.append((String)rowSecurityInfo.get(temp)+" AND ");
            selectedTables.add(tableName);
          }
        }
      }
      /** build the Row Level Security Where Condition ***/
      if(securityBuffer != null && securityBuffer.length() > 0)
      {
        // Replaces the last " AND " with a space before the result is wrapped in parentheses.
        int index  = securityBuffer.toString().lastIndexOf(" AND ");
        if(index != -1)
          securityBuffer.replace(index,index+5," ");
        return "("+securityBuffer.toString().trim()+")";
      }
      return null;
    }
    catch(Exception e)
    {
      throw e;
    }
  }


  /**
   * Builds the join predicates between selected tables from the foreign keys in joinInfo. It
   * returns them AND-joined in parentheses, or null when there are none.
   */
  private  String readJoinInfo() throws Exception
  {
    try
    {
      // Intermediate via tables are added first, so chains of joins through unselected tables are
      // complete.
      addViaTables();
      // Prepares DBInfo for this database so OUTER_JOIN holds its outer-join marker.
      DBInfo.newInstance(xe.dbName);
      StringBuffer joinWhere = new StringBuffer();
      Iterator iter = joinOrder.keySet().iterator();
      while(iter.hasNext())
      {
        String curTableName = (String)joinOrder.get(iter.next());
        curTableName = curTableName.trim();
        if(selectedTables.contains(curTableName) &&
        joinInfo.containsKey(curTableName))
        {
          TableInfoBean currInfo = (TableInfoBean)joinInfo.get(curTableName);
          ArrayList forKey = currInfo.getForeignKeys();
          for(int ctr=0; ctr < forKey.size(); ctr++)
          {
            /*** KEY_ID#REF_TABLE#FOREIGN_KEY#JOIN_TYPE ***/
            StringTokenizer tokens = new StringTokenizer((String)forKey.get(ctr),"#");
            // Each foreign key reads as key id, referenced table, foreign-key column and join
            // type, separated by "#".
            String lhsKeyID = tokens.nextToken();
            String refTableName = tokens.nextToken();
            String forKeyName = tokens.nextToken();
            String joinType = tokens.nextToken();
            if(selectedTables.contains(refTableName))
            {
              TableInfoBean refInfo = (TableInfoBean)joinInfo.get(refTableName);
              ArrayList priKey = refInfo.getPrimaryKeys();
              for(int ctr1=0; ctr1 < priKey.size(); ctr1++)
              {
                String arrValue = (String)priKey.get(ctr1);
                // The column is the text after the last "#" of the primary-key entry; its id comes
                // from the referenced table's bean.
                String pK = arrValue.substring(arrValue.lastIndexOf("#")+1);
                String rhsKeyID = refInfo.getID(arrValue);
                if(rhsKeyID.equalsIgnoreCase(lhsKeyID))
                {
                  // For example, EMP with "K1#DEPT#DEPT_ID#I" and a DEPT primary key with id K1
                  // ending in "#ID" gives "EMP.DEPT_ID = DEPT.ID".
                  if(joinType.equalsIgnoreCase("I"))
                  {
                    joinWhere.append(curTableName + "."+ forKeyName + " = " +
                    refTableName + "."+ pK +" AND ");
                  }
                  else if(joinType.equalsIgnoreCase("RO"))
                  {/*** ((IBASEDB.FK_EMP_DEPT = IBASEDB.ID_DEPT(+))***/
                    // "RO" puts the outer-join marker after the referenced column and "LO" puts it
                    // after the foreign-key column. Both are skipped when the database has no
                    // marker.
                    if(DBInfo.OUTER_JOIN != null)
                      joinWhere.append(curTableName + "."+ forKeyName + " = " +
                      refTableName + "."+ pK + DBInfo.OUTER_JOIN +" AND ");
                  }
                  else if(joinType.equalsIgnoreCase("LO"))
                  {
                    if(DBInfo.OUTER_JOIN != null)
                      joinWhere.append(curTableName + "."+ forKeyName +
                      DBInfo.OUTER_JOIN + " = " + refTableName + "."+ pK + " AND ");
                  }
                }
              }
              refInfo = null;
            }
          }
          currInfo = null;
        }
      }

      if(joinWhere != null && joinWhere.length() > 0)
      {
        // Replaces the last " AND " with a space before the result is wrapped.
        int index = joinWhere.toString().lastIndexOf(" AND ");
        if(index != -1)
          joinWhere.replace(index,index+5," ");
        return "("+joinWhere.toString().trim()+")";
      }
      return null;
    }
    catch(Exception e)
    {
      throw e;
    }
  }
  /**
   * Adds the tables that link each selected table to another selected table through its chain of
   * via tables.
   */
  private  void addViaTables() throws Exception
  {
    try
    {
      TableInfoBean tabInfoObj;
      // The size is taken once, so tables appended here are not walked again.
      int size = selectedTables.size();
      for(int ctr = 0; ctr < size; ctr++)
      {
        tabInfoObj = (TableInfoBean)joinInfo.get((String)selectedTables.get(ctr));
        if(tabInfoObj != null)
        {
          String viaTableName = tabInfoObj.getViaTableName();
          ArrayList tempSelectedList = new ArrayList();
          // The chain is followed until it reaches a selected table or runs out. For example, with
          // A and D selected, A via B, B via C and C via D, the walk collects B and C.
          while(viaTableName != null && !selectedTables.contains(viaTableName))
          {
            tempSelectedList.add(viaTableName);
            tabInfoObj = (TableInfoBean)joinInfo.get(viaTableName);
            viaTableName = null;
            if(tabInfoObj != null)
            {
              viaTableName = tabInfoObj.getViaTableName();
            }
          }
          // Intermediate tables are added only when the chain ended at a selected table; a chain
          // ending nowhere adds nothing.
          if(viaTableName != null &&
          selectedTables.contains(viaTableName))
          {
            if(tempSelectedList.size() > 0)
            {
              for(int ctr1=0; ctr1 < tempSelectedList.size(); ctr1++)
              {
                selectedTables.add((String)tempSelectedList.get(ctr1));
              }
            }
          }
        }
        tabInfoObj = null;
      }
    }
    catch(Exception e)
    {
      throw e;
    }
  }
  /**
   * Expands calculation calID into SQL and stores it under "pos~type" in selectedElements and
   * selectedFieldNames, with the type defaulting to "X". It marks tokens "~kNAME(" for functions
   * and "~tNAME~t" for columns. It also sets the window, group and aggregate flags, the data type,
   * and, for where use, calWhereString.
   */
  private  void getCalExpression(String calID,
  int pos,
  boolean toCheckWinFunc) throws Exception
  {
    try
    {
        BaseLogger.log("9",null,null,"(START getCalExpression)THIS.SELECTED ELEMENTS :"+this.selectedElements); 
      boolean isCurGroupFunc = false;
      boolean isCurAggFunc = false;
      boolean isCurWinFunc = false;
      boolean isDim=false;
      this.currFuncDataType = null;
      StringBuffer expression = null;
      StringBuffer tempExpression = null;
      // Takes the type of the first function found; a later nested function of type "G" overrides
      // it.
      String expressionType = "";//will be used for aggregation;
      String calName = "";
      for(int ctr=0; ctr < calList.size(); ctr++)
      {
        ArrayList calInfo = (ArrayList)calList.get(ctr);
        if(calID.equals(((String)calInfo.get(0)).trim()))
        {
          calName = ((String)calInfo.get(1)).trim();
          expression = new StringBuffer();
          tempExpression = new StringBuffer();
          // Elements 0 and 1 are the id and name, the last element is the data type, and the
          // elements between are expression parts.
          for(int ctr1=2; ctr1 < calInfo.size()-1; ctr1++)
          {
            String curValue = (String)calInfo.get(ctr1);
            /*** check for the functions ***/
            while(curValue.indexOf("~k") != -1)
            {
              StringBuffer curValueBuff = new StringBuffer(curValue);
              int startIndex = curValue.indexOf("~k");
              // The function name runs from after "~k" to the next "(", or to the end of the text
              // when there is no "(".
              int endIndex = curValue.indexOf("(",startIndex+1);
              String funcName = null;
              if(endIndex != -1)
              {
                funcName = curValueBuff.substring(startIndex+2,endIndex);
              }
              else
              {
                funcName = curValueBuff.substring(startIndex+2);
                if(funcName.indexOf(')') != -1)
                {
                  funcName = funcName.substring(0,funcName.indexOf(')')-1);
                }
              }
              DBInfo.newInstance(xe.dbName);
              String functionKey = DBInfo.getFunctionType(funcName);
              //** prepare the function statement part **/
             String physicalName = "";
              if(functionKey != null)
              {
                
                // The function key's text after the last dot is the name written into SQL, and the
                // text from the third character to that dot is the expression type.
                physicalName = functionKey.substring(functionKey.lastIndexOf(".")+1,functionKey.length());
                if(expressionType.equals(""))
                  expressionType = functionKey.substring(2,functionKey.lastIndexOf("."));
                else
                {
                  String nestExpType = functionKey.substring(2,functionKey.lastIndexOf("."));
                  // ** a nested group function makes the whole expression a group expression
                  if ("G".equals(nestExpType))
                        expressionType = nestExpType;
                }
              }
              else
              {
                // An unknown function keeps its own name and is not classed as window or
                // aggregate.
                physicalName = funcName;
                functionKey = funcName;
              }
              
              // Removes the "~k" marker and puts the SQL name in place of the function name.
              curValueBuff.delete(startIndex,startIndex+2);
              int funNIndex = curValueBuff.toString().indexOf(funcName);
              curValueBuff.replace(funNIndex,funNIndex+funcName.length(),physicalName);
              curValue = curValueBuff.toString();
              // A key starting with "1" marks a window function, and one starting with "2" an
              // aggregate, which also marks the whole query as aggregating.
              String winFunctionStr = functionKey.substring(0,1);
              BaseLogger.log("9",null,null,"winFunctionStr :"+winFunctionStr); 
              if(winFunctionStr.equals("1"))
                isCurWinFunc = true;
              else if(winFunctionStr.equals("2"))
              {
                isCurAggFunc = true;
                this.isAggFuncExists = true;
              }
              // A group-type function turns grouping on for the query.
              if(expressionType.equalsIgnoreCase("G"))
              {
                this.isGroup = true;
                isCurGroupFunc = true;
              }
            }
            StringBuffer funcParams = new StringBuffer();
            while(curValue.indexOf("~t") != -1)
            {
              StringBuffer curValueBuff = new StringBuffer(curValue);
              int startIndex = curValue.indexOf("~t");
              int endIndex = curValue.indexOf("~t",startIndex + 1);
              // The text between the paired markers is the logical name, so "~tSales~t" gives
              // "Sales".
              String logName = curValueBuff.substring(startIndex+2,endIndex);
              String physicalName = null;
              String fieldName = null;
              if(nameMap.containsKey(logName))
              {
                physicalName = (String)nameMap.get(logName);
                fieldName = physicalName.substring(physicalName.lastIndexOf(".")+1);
                funcParams.append(physicalName+",");
                // Aggregate parameters are noted for removal from the outer GROUP BY; dimension
                // references are never noted.
                if(isCurAggFunc)
                {
                  if(this.groupExcludeList == null)
                  groupExcludeList = new ArrayList();
                  if(!this.groupExcludeList.contains(physicalName) && physicalName.indexOf("DIM[") == -1)
                    groupExcludeList.add(physicalName);
                }
                String tableName = (String)this.dbTableMap.get(logName);
                if(!selectedTables.contains(tableName))
                {
                  selectedTables.add(tableName);
                }
                // Inside an aggregate, the bare field name is used, because the expression is
                // applied in the outer query over the inner column.
                if(isCurAggFunc)
                  curValueBuff.replace(startIndex,endIndex+2,fieldName);
                else
                  curValueBuff.replace(startIndex,endIndex+2,physicalName);
                   
              }
              else
              {
                
                  // A dimension reference is resolved by scanning its hierarchy from the last
                  // level to the first. The first level whose physical name appears in a selected
                  // element is recorded in dimMap; if no level matches, the text "null" is
                  // recorded.
                  if(logName.indexOf("DIM") != -1)
                   {
                      isDim=true;
                      boolean isExist=false;
                       String dimName=logName.substring(logName.indexOf("[")+1,logName.indexOf("]"));
                        DrillParser drillParser=new DrillParser(baName);
                        HashMap hierarchieMap=drillParser.getHierarchieMap();
                        ArrayList hierarchieList=(ArrayList)hierarchieMap.get(dimName);
                        int size=hierarchieList.size()-1;
                        for(int i=size;i>=0;i--) {
                            String phyName=nameMap.get(hierarchieList.get(i)).toString().trim();
                            ArrayList selElemList = this.selectedElements.values;
                            for(int j = 0;j < selElemList.size();j++) {
                                 String str  = selElemList.get(j).toString().trim();
                                  if(str.indexOf(phyName) != -1) {
                                      isExist=true;
                                      this.dimMap.put(dimName,phyName);
                                      break;
                                  }else {
                                      if(i==size)
                                        this.dimMap.put(dimName,"null");
                                  }
                            }
                            if(isExist)
                                  break;
                        }
                        physicalName=logName;
                        if(isCurAggFunc)
                          funcParams.append(logName+",");
                      BaseLogger.log("9",null,null," **** dimMap **** :"+this.dimMap); 
                   }else {
                    // Any other unknown name is colon-wrapped, the form used for user constants.
                    physicalName = ":"+logName+":";
                   }
                 curValueBuff.replace(startIndex,endIndex+2,physicalName);
              }
              curValue = curValueBuff.toString();
            }
            // Commas in function arguments come in as "^" and are restored here.
            while(curValue.indexOf('^') != -1)
            curValue = curValue.replace('^',',');
            int index  = funcParams.toString().lastIndexOf(",");
            if(index != -1)
              funcParams.replace(index,index+1," ");
              
            // With an aggregate, the inner select gets only the comma-separated parameters. The
            // outer name becomes "SUM(expression) AS id", where the expression refers to the inner
            // columns.
            if(isCurAggFunc){
              expression.append(funcParams.toString());
              tempExpression.append("SUM("+curValue+")").append(" AS "+calID);
            }
              else {
                  // Without an aggregate, the expression itself is the inner text and is also left
                  // for a where caller.
                  expression.append(curValue);
                  this.calWhereString = expression.toString();
              }
          }
          this.currFuncDataType = ((String)calInfo.get(calInfo.size()-1)).trim();
        }
      }
      
      // A non-aggregate calculation's outer name is its id, which is the alias given in the inner
      // select.
      if(!isCurAggFunc)
        {
          
          tempExpression.append(calID);
        }
      // Only where-row callers ask for the check; they use these flags and expressions to route
      // the condition.
      if(toCheckWinFunc)
      {
        if(isCurWinFunc)
        {
          isWinFunction = true;
          winFuncExpList.add(expression.toString()+" AS "+calID);
        }
        else if(isCurGroupFunc)
        {
          isGroupFunction = true;
          curGroupFuncExpression = expression.toString();
        }
      }
      // A non-aggregate calculation is aliased by its id, which the outer query and the window
      // conditions refer to.
      if(!isCurAggFunc)
              expression.append(" AS "+calID);
      if(expressionType.length() > 0)
    {
        selectedElements.put(pos+"~"+expressionType,expression.toString());
        selectedFieldNames.put(pos+"~"+expressionType,tempExpression.toString());
    }
      else
    {
        selectedElements.put(pos+"~"+"X",expression.toString());
        selectedFieldNames.put(pos+"~"+"X",tempExpression.toString());
    }
      BaseLogger.log("9",null,null,"Inner expression :"+expression.toString()); 
      BaseLogger.log("9",null,null,"Outer expression :"+tempExpression.toString()); 
        BaseLogger.log("9",null,null,"(END getCalExpression)THIS.SELECTED ELEMENTS :"+this.selectedElements); 
        BaseLogger.log("9",null,null,"(END getCalExpression)THIS.SELECTED FIELD NAMES :"+this.selectedFieldNames); 
    }
    catch(Exception e)
    {
      throw e;
    }
  }
  /*** Query Builder has completed its build ***/
  /*** Now its time for building the real query from the subquery formed ***/
  private String buildSQL() throws Exception
{
    // Query 1 is always the main query, and the set-operation queries follow it in the order
    // listed.
    ArrayList queries = new ArrayList();
    /*** Main Query ***/
    queries.add("1");
    try
    {
      // Element 7 of query 1 lists the set operations; entries from index 1 on that contain one of
      // the operation words are taken.
      ArrayList sub =
      (ArrayList)( (ArrayList)this.queryInfo.get(new Integer(1)) ).get(7);
      for(int i = 1 ; i < sub.size(); i++)
      {
        if( ((String)sub.get(i)).trim().indexOf("u") != -1 ||
        ((String)sub.get(i)).trim().indexOf("In") != -1 ||
        ((String)sub.get(i)).trim().indexOf("UnionAll") != -1||
        ((String)sub.get(i)).trim().indexOf("minus") != -1 )
        {
          queries.add( ((String)sub.get(i)).trim() );
        }
      }
      /*** loop through the sqls and prepare the final query ***/
      StringBuffer finalString = new StringBuffer();
      // The k-th entry uses the stored text of query k+1, so set-operation queries are expected to
      // be numbered from 2 in list order.
      for(int k = 0 ; k < queries.size(); k++)
      {
        /*** get the current query ***/
        StringBuffer finalQuery = (StringBuffer) queryStringInfo.get(new Integer(k+1));
        BaseLogger.log("3",null,null,"finalQuery :"+finalQuery);
        /*** replace the subquery ***/
        while ( finalQuery.toString().indexOf(126) != -1 )
        {
          // Each delimited query number is replaced by that query's text in parentheses. The text
          // is scanned again after each replacement, so placeholders inside an inserted subquery
          // are resolved as well.
          int startIndex = finalQuery.toString().indexOf(126);
          int endIndex = finalQuery.toString().indexOf(126,startIndex+1);
          String qNo = finalQuery.substring(startIndex+1,endIndex);
          /*** get the query for the current subquery ***/
          StringBuffer subQuery = (StringBuffer) queryStringInfo.get(new Integer(qNo));
          finalQuery.replace(startIndex,endIndex+1,("("+subQuery.toString()+")"));
        }
        // The ending of the entry picks the set operator placed before the query: "u" gives UNION,
        // "In" INTERSECT, "UnionAll" UNION ALL and "minus" MINUS. The main query gets none.
        if( ((String)queries.get(k)).endsWith("u") )
        {
          finalString.append(" UNION ");
          finalString.append(finalQuery);
        }
        else if( ((String)queries.get(k)).endsWith("In") )
        {
          finalString.append(" INTERSECT ");
          finalString.append(finalQuery);
        }
        else if( ((String)queries.get(k)).endsWith("UnionAll") )
        {
          finalString.append(" UNION ALL ");
          finalString.append(finalQuery);
        }
        else if( ((String)queries.get(k)).endsWith("minus") )
        {
          finalString.append(" MINUS ");
          finalString.append(finalQuery);
        }
        else
        {
          finalString.append(finalQuery);
        }
      }
      return finalString.toString();
    }
    catch(Exception e)
    {
      throw e;
    }
}
  private ArrayList getROperandList(String rOperand)
  throws Exception
{
    ArrayList rOperandList = null;
    try
    {
      rOperandList = new ArrayList();
      // Splits on tildes, and empty pieces are dropped, so "A~~B" gives ["A", "B"].
      StringTokenizer strTokenizer = new StringTokenizer(rOperand,"~");
      while(strTokenizer.hasMoreTokens())
      {
        rOperandList.add(strTokenizer.nextToken());
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    return rOperandList;
  }
  
  public String getWhereStmt() throws RemoteException, Exception{
      return "";
  }
}
