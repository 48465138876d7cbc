/*
 * Declares the business-intelligence session contract that BIControllerLocal and
 * BIControllerRemote both extend, so the local and remote bean views expose the same operations.
 * The methods fall into groups: setting up a session for a business area and report, changing
 * columns, filters, totals, prompts and drill state, running the report to a String or byte array,
 * and listing, publishing, saving, mailing or scheduling reports. Most methods declare both
 * RemoteException and Exception, so callers through either view must handle broad checked
 * failures. stopSession declares none and ends the session.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remove;

public interface BIController  {
	public String getSQLQuery() throws RemoteException,Exception;
	/**
	 * getHashMap, setHashMap and the other collection methods use raw HashMap or ArrayList, so
	 * element types are not checked by the compiler and callers must cast what they read out.
	 */
	public HashMap getHashMap() throws RemoteException, Exception;
	public void setHashMap(HashMap hashMap) throws RemoteException, Exception;
	/**
	 * The wildcard parameter accepts a list of any element type, while getArgumentList returns a
	 * raw ArrayList, so the argument list is untyped in both directions.
	 */
	public void setArgumentList(ArrayList<?> wherePartArrayList) throws RemoteException, Exception;
	public void editColumns(Column[] columns) throws RemoteException,Exception;
	/**
	 * Takes both the business-area name and its numeric id; getBAID later returns an int of the
	 * same kind.
	 */
	public void initializeBI(String baName, String userId, int baId, String serverName) throws RemoteException,Exception;
	public void openBI(String filefullName, String dataSource, String userId, String reportName,String successOrfailureMode) throws RemoteException,Exception;
	/**
	 * There are three execution entry points. The two executeBI overloads return a String, one of
	 * them taking SQL text from the caller, and executeBIGetBytes returns the result as a byte
	 * array.
	 */
	public String executeBI() throws RemoteException, Exception;
	public String executeBI(String sql) throws RemoteException, Exception;
	public byte[] executeBIGetBytes() throws RemoteException, Exception;
	public String generateHTML(String prompt) throws RemoteException, Exception;
	public String[] getBI(String baInfo) throws RemoteException, Exception;
	public ArrayList getUserBI(String userid, String ba, String dataSource) throws RemoteException, Exception;
	public ArrayList getSharedBI(String accessLevel, String grpRowId)throws RemoteException, Exception;
	public ArrayList getAllReports(String userid) throws RemoteException, Exception;
	public ArrayList getAllDeletedReports(String userid) throws RemoteException, Exception;
	public void publishBIReports(String xmlDoc) throws RemoteException,Exception;
	public void publishSharedBI(String grpRowIds) throws RemoteException,Exception;
	public void deleteDraftReports(String userid) throws RemoteException,Exception;
  public String[] getCommonBI() throws RemoteException,Exception;
	public void setExcepOccurred(boolean isErrorOccurred) throws RemoteException, Exception;
  public void setBIProperties(GenaralProp tableProperties) throws RemoteException,Exception;
	public GenaralProp getBIProperties() throws RemoteException,Exception;
	/**
	 * Unlike most methods here, the random-number accessors declare only Exception and not
	 * RemoteException; BIControllerRemote redeclares both with the same signatures.
	 */
	public String getRandomNo() throws Exception;
	public void setRandomNo(String randomNo) throws Exception;
	public String printBI() throws RemoteException,Exception;
	public void saveBI(String reportName) throws RemoteException,Exception;
	public String getBaName() throws RemoteException,Exception;
	public void interChangeColumns(String colId1,String colId2) throws RemoteException,Exception;
	public void deleteFiles(String fileName[]) throws RemoteException,Exception;
	public void renameFiles(String source, String dest) throws RemoteException,Exception;
	public void insertColumns(String colId1,String colId2) throws RemoteException,Exception;
	/**
	 * drillDown is overloaded: this form takes a column and a table alias and returns nothing,
	 * while the next form takes a data value and returns a String.
	 */
	public void drillDown(String tableName,String columnName, String tableAlias) throws RemoteException, Exception;
	public String drillDown(String tableName,String dataValue) throws RemoteException, Exception;
	public void drillReplace(String tableName, String dataValue, String tableAlias) throws RemoteException, Exception;
	public void drillInsert(String tableName, String dataValue, String tableAlias) throws RemoteException, Exception;
	public String drillUndo(String tableAlias) throws RemoteException, Exception;
	/**
	 * drillUp also has a second overload, near the end of the interface, that takes only a column
	 * and returns a String.
	 */
	public void drillUp(String tableName,String colName, String tableAlias) throws RemoteException, Exception;
	public String getGraphMode() throws RemoteException, Exception;
	public void setGraphMode(String graphMode)throws RemoteException, Exception;
  public void setXslCond(String tagName) throws RemoteException, Exception;
	public void crosstabToGroup(String rGroupList,String cGroupList) throws RemoteException, Exception;
	public ArrayList getFixedCols() throws RemoteException, Exception;
	public void setExceptions(String columnWithCondition, String color) throws RemoteException, Exception;
	public ArrayList getExceptions() throws RemoteException, Exception;
	public void showColumn(String columnName, String type) throws  RemoteException, Exception;
	public void hideColumn(String columnName) throws  RemoteException, Exception;
	public ArrayList getColumnDetails(String tableName)  throws  RemoteException, Exception;
	public void setPromptValues(ArrayList arrayList)  throws  RemoteException, Exception;
	public ArrayList getPromptValues()  throws  RemoteException, Exception;
	public void setCalculations(String calculationMode,String columnName)  throws  RemoteException, Exception;
	public void setTotals(String  calculationMode,String columnName) throws RemoteException, Exception;
	public Column[] getColumns()  throws  RemoteException, Exception;
	public ArrayList getTotals()throws  RemoteException, Exception;
	public ArrayList getCalculations()throws  RemoteException, Exception;
	/**
	 * Returns a two-dimensional array, unlike the one-dimensional getColumnTypes below, so callers
	 * index it twice.
	 */
	public String[][] getAllColumnNames()throws  RemoteException, Exception;
  public String[] getColumnTypes()throws RemoteException, Exception;
	public boolean getCheckColumn()throws RemoteException, Exception;
	public void swap()throws RemoteException, Exception;
  public boolean emailBIReport(String fileName,String userName, String dsName, String mode,String tomailId,String subject,String descriptions) throws RemoteException, Exception;
	public void setSortedVal(String val)throws RemoteException, Exception;
	public void startScheduler(String dsName, String fName,String cForm, String firstTime) throws RemoteException, Exception;
	public void stopScheduler(String schedId, String fName) throws RemoteException, Exception;
	public void pauseScheduler(String schedId, String prevName, String fName) throws RemoteException, Exception;
	public String getFilteredData(String tableName, String columnName)throws RemoteException, Exception;
	public String getFirstFilter()throws RemoteException, Exception;
	public void updateDrillAcrossMap(String prevDsName, String newDsName) throws RemoteException, Exception;
	
	/**
	 * Both schedule overloads declare BaseException instead of Exception, so callers only need to
	 * catch RemoteException and BaseException. One overload takes a map and the other takes a
	 * String source.
	 */
	public String schedule(HashMap<?, ?> hashSch)throws RemoteException, BaseException ;
	public String schedule(String source)throws RemoteException, BaseException ;
	public void setGraphXmlStr(String xml)throws RemoteException, Exception;
	public String generateGraphData(String entityCode)throws RemoteException, Exception;
	public String getGraphXmlStr()throws RemoteException, Exception;
	public ArrayList getAllColumnDetails()throws RemoteException, Exception;
	public boolean updateColumnDetails(String xmlString)throws RemoteException, Exception;
	public void executeQueryForEditSQL(String query)throws RemoteException, Exception;
	public String[] getUserXslList()throws RemoteException, Exception;
	public void changeDimension(String rDim, String cDim)throws RemoteException, Exception;
	public void setEditedQuery(String query)throws RemoteException, Exception;
	public String getEditedQuery()throws RemoteException, Exception;
	public ArrayList getArgumentList()throws RemoteException, Exception;
	public void updateFormattingProperties(String properties)throws RemoteException, Exception;
	public void setCustomSort(String customSort)throws RemoteException, Exception;
	public int getBAID()throws RemoteException, Exception;
	public String getSchedules(String schType, String prevName, String ba)throws RemoteException, Exception;
	public String getSelectedList()throws RemoteException, Exception;
	public String getColumnsArray()throws RemoteException, Exception;
	public ArrayList getReportDetails(String prevDsName, String tableName, String reportName)throws RemoteException, Exception;
	public void setFormatMode(String mode)throws RemoteException, Exception;
	public void updateArgumentListForEditSQL(String whereClause)throws RemoteException, Exception;
	/**
	 * This method has no public modifier, but interface methods are implicitly public, so its
	 * access matches the rest.
	 */
	void deleteXmlDataFiles(int baId, String userId, String dataSource)throws RemoteException, Exception;
	public void initialize(String userName, String repositoryPath) throws RemoteException, Exception ;
	/**
	 * Declares BIException rather than the general Exception used by its neighbours.
	 */
	public HashMap getWhereCondition() throws RemoteException, BIException;
	public String getFilterGroupData() throws RemoteException, Exception;
	public void setLocalVariables(String localVarriables)throws RemoteException, Exception;
	public ArrayList getLocVarNameList()throws RemoteException, Exception;
	public ArrayList getLocVarDetails()throws RemoteException, Exception;
	public void setSingleColSort(int val, String type)throws RemoteException, Exception;
	/**
	 * The page number is a long, unlike the int values used elsewhere in this interface.
	 */
	public void setPageNumber(long pageNumber)throws RemoteException, Exception;
	public String drillUp(String drillColumn)throws RemoteException, Exception;
	@Remove
	public void stopSession();
	/**
	 * Field-name lists are passed as raw ArrayLists, and the action is selected by an int code.
	 */
	public void invokeApplication(int actionType,ArrayList fieldNameList,ArrayList agrFieldNameList) throws RemoteException, Exception;
	public ArrayList getAllApplicationsList()throws RemoteException, Exception;
	public ArrayList getSelectedApplicationsList()throws RemoteException, Exception;
	public void setActualParameters(String actualParametersArray)throws RemoteException, Exception;
	public void setSaveType(String type)throws RemoteException, Exception;
	public void setClientIP(String clientIP)throws RemoteException, Exception;
	
}
