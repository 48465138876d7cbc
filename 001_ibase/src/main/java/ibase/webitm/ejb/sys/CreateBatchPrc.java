/*
 * Loads a fixed-width flat file into the BATCHLOAD and BATCHLOADDET tables, using the layout rows
 * in EDI_CONTROL and EDI_CONTROL_DET for the chosen window with EDI_MEDIUM 2, then passes the last
 * batch number to MasterApply. The string process overload parses the XML and calls the DOM
 * overload, which reads the window name and file path and calls gfCreateBatch. gfCreateBatch uses
 * gfCheckcon to filter records, read to pull bytes from the file, generateBatchNo for batch ids
 * and udateBatchLoadNOR to store per-header record counts. Apart from generateBatchNo, the
 * database work runs on the connection opened in createCall. A process overload must run before
 * gfCreateBatch so that userId and xtraParam are set.
 */
package ibase.webitm.ejb.sys;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.File;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.annotation.PostConstruct;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The bean is stateless but keeps per-call values in instance fields, so those fields hold
 * whatever the latest call on this instance stored.
 */
@Stateless
public class CreateBatchPrc extends ProcessEJB implements CreateBatchPrcLocal,CreateBatchPrcRemote {
  
  /**
   * Opened once in createCall; the rollbacks and the final commit in gfCreateBatch act on this
   * connection, as do gfCheckcon and udateBatchLoadNOR.
   */
  Connection conn = null;
  /** The ITMDBAccessEJB */
  ITMDBAccessEJB itmDBAccessEJB = null;
  /**
   * bean constants.
   */
  CommonConstants commonConstants;
  /**
   * GenericUtility Object.
   */
  E12GenericUtility genericUtility = new E12GenericUtility();
  /**
   * Filled from xtraParams in the DOM process overload and written as both CHG_USER and CHG_TERM
   * of every BATCHLOAD row.
   */
  String userId = "";
  String logInSite = "";
  int tran_sl =0;
  /**
   * win_name and batch_id keep the last window name and batch number only for the summary printed
   * at the end of gfCreateBatch.
   */
  String win_name ="";
  String batch_id ="";
  /**
   * Holds the caller's extra parameters; gfCreateBatch passes them on to
   * MasterApply.applyMasterTable.
   */
  String xtraParam = "";

  /**
   * EJB's create method.
   * 
   * @throws RemoteException {@link java.rmi.RemoteException}
   */
  @PostConstruct
  public void createCall() throws RemoteException {
	  // If getConnection or a constructor throws, the error is only printed, so conn can stay null
	  // and the later database calls fail inside their own handlers.
	  try {
		  itmDBAccessEJB = new ITMDBAccessEJB();
		  conn = getConnection();
		  commonConstants = new CommonConstants();
		  System.out.println("CreateBatchPrcEJB ejbCreate called.........");
	  }catch (Exception e) {
		  System.out.println("Exception :CreateBatchPrcEJB :ejbCreate :==>"+e);
		  e.printStackTrace();
	  }
  }

  /**
   * EJB's process method,not implemented.
   * 
   * @throws RemoteException {@link java.rmi.RemoteException}
   * @throws ITMException {@link ibase.webitm.utility.ITMException}
   */
  @Override
  public String process() throws RemoteException, ITMException {
	  // Returns an empty string; loading runs only through the overloads that take XML.
	  return "";
  }

  /**
   * overloaded method: accepts string values,converts them to dom and
   * calls the process method which accepts dom objects.
   * 
   * @param <code><b>xmlString</b></code> header xml.
   * @param <code><b>xmlString2</b></code> detail xml.
   * @param <code><b>windowName</b></code> current window name.
   * @param <code><b>xtraParams</b></code> value,extra parameter passed.
   * @throws RemoteException {@link java.rmi.RemoteException}
   * @throws ITMException {@link ibase.webitm.utility.ITMException}
   */
  @Override
  public String process(String xmlString, String xmlString2, String windowName,
			  String xtraParams) throws RemoteException, ITMException {
	  xtraParam = xtraParams;
	  String retStr = "";
	  Document detailDom = null, headerDom = null;
	  try {      
		  // converting the xml's to dom	  
		  if (xmlString != null && xmlString.trim().length() != 0) {        
			  headerDom = genericUtility.parseString(xmlString);      
			  }
		  if (xmlString2 != null && xmlString2.trim().length() != 0) {        
			  detailDom = genericUtility.parseString(xmlString2);      
			  }        
		  
		  // calling the overloaded method which accepts dom objects
		  retStr = process(headerDom, detailDom, windowName, xtraParams);      
		  } catch (Exception e) {     
			  // Any failure, including an ITMException already thrown by the DOM overload, is
			  // wrapped in a new ITMException.
			  System.out.println("Exception :CreateBatchPrcEJB :process(String xmlString, String xmlString2, String windowName, String xtraParams):"+e.getMessage()+":");   
			  e.printStackTrace();     
			  throw new ITMException(e);      
			  }      
		  return retStr;  
		  }
  /**
   * This method reads the window name and file path from the header dom
   * and creates the batch from that file.
   * 
   * @param <code><b>headerDom</b></code> header dom.
   * @param <code><b>detailDom</b></code> detail dom.
   * @param <code><b>windowName</b></code> current window name.
   * @param <code><b>xtraParams</b></code> value,extra parameter.
   * @throws RemoteException {@link java.rmi.RemoteException}
   * @throws ITMException {@link ibase.webitm.utility.ITMException}
   */
  @Override
  public String process(Document headerDom, Document detailDom, String windowName,
		  String xtraParams) throws RemoteException, ITMException {
	  String  childNodeName =  "", errCode = null, errString = null;
	  int parentNodeListLength = 0;
	  int childNodeListLength = 0;
	  NodeList parentNodeList = null;
	  NodeList childNodeList = null;
	  File file = null;
	  Node parentNode = null;
	  Node childNode = null;
	  String filePath = "";
	  String winName = "";
	  xtraParam = xtraParams;
	  // Both values are read before the try, so they are set even when the header DOM turns out to
	  // be null.
	  userId =    genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userId");
	  logInSite = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");		  

	  try {
		  // Every child named window_name or file_path overwrites the earlier value, so with
		  // several Detail1 rows the last one found wins; an empty element has no first child, and
		  // the resulting exception ends as an ITMException.
		  parentNodeList = headerDom.getElementsByTagName("Detail1");
		  parentNodeListLength = parentNodeList.getLength();
	  	  System.out.println("ParentNodeListLength:::::::::::::::::::::::"+parentNodeListLength);
	  	  for ( int selectedRow = 0; selectedRow < parentNodeListLength; selectedRow++ ) {		  
	  		  parentNode = parentNodeList.item( selectedRow );
	  		  childNodeList = parentNode.getChildNodes();
	  		  childNodeListLength = childNodeList.getLength();				  
	  		  System.out.println("ChildNodeListLength:::::::::::::: "+childNodeListLength);
	  		  for( int childRow = 0; childRow < childNodeListLength; childRow++ ) {
	  			  System.out.println("Inside for loop...........");
	  			  childNode = childNodeList.item( childRow );
	  			  childNodeName = childNode.getNodeName();
	  			  if(childNodeName.equals("window_name")){
	  				  winName = childNode.getFirstChild().getNodeValue().trim();
	  				  System.out.println("winName::::::::::: "+winName);
	  				  }
	  			  if(childNodeName.equals("file_path")){
	  				  filePath = childNode.getFirstChild().getNodeValue().trim();
	  				  System.out.println("file_path:::::::: "+filePath);
	  				  }				  
	  			  }				  
	  		  }
	  	  win_name =winName ;
	  	  // With no file_path child the path stays empty; a path that does not exist yields the
	  	  // VBFILEOPEN message text, which is returned rather than thrown.
	  	  file = new File(filePath.trim());
	  	  if (file.exists()) {
	  		  System.out.println("FILE FOUND");
	  		  errString = gfCreateBatch(file,winName);
	  		  System.out.println("errString"+errString);
	  		  }else{
	  			  System.out.println("File Not Found");
	  			  errCode = "VBFILEOPEN" ;
	  			  errString = itmDBAccessEJB.getErrorString("",errCode,"","",conn);
	  			  System.out.println("errString"+errString);
	  			  } 
	  	  // Either the text from gfCreateBatch, which is empty after a full load, or the
	  	  // VBFILEOPEN message.
	  	  return errString;
	  	  } catch (Exception e) {
	  		  System.out.println("Exception :process(String xmlString2, String xmlString2, String windowName, String xtraParams):"+e.getMessage()+":");
	  		  throw new ITMException(e);
	  		  }
	  } 

  /**
   * this method creates batch.
   * 
   * @param <code><b>filePath</b></code>filepath.
   * @param <code><b>winName</b></code> current window name.
   * @throws RemoteException {@link java.rmi.RemoteException}
   * @throws ITMException {@link ibase.webitm.utility.ITMException}
   */
  public String gfCreateBatch(File filePath,String winName) throws RemoteException, ITMException  {
	  // For each EDI_CONTROL line of the window, creates a new batch and inserts a first BATCHLOAD
	  // header. It then walks the file record by record, stores each configured field as a
	  // BATCHLOADDET row, and opens a new header whenever the first object's identifier appears
	  // again. Returns an empty string on success, or the VTEDIVER or VTEDIIDT message when a
	  // version or identifier field does not match.
	  int fildNos = 0, fildNod = 0, objSld = 0, lisubPos = 0, colWidth = 0, store=0,lineNo =0, pos =0, pos1 = 0, pos2 = 0, pos4 = 0;
	  int liObjs = 0, row = 0, row1 = 0;
	  // Indexed from 1 by object row: row r describes source object r-1, because OBJ_SL__SOURCE
	  // counts from 0; index 0 is never filled, so at most 999 source objects fit.
	  int[] liObj = new int[1000]; 
	  int [] liRecWidth = new int[1000];
	  // brow is the OBJ_SSL sub-serial of a repeated object under one header; hdr is the TRAN_SL
	  // of the current header and starts at 1 to match the first BATCHLOAD row.
	  int brow = 0;
	  long fpos = 0;
	  int hdr = 1;
	  long flen = 0;
	  String constantVal = "", dateFormat = "", suffix = " ", prefix = "", alignment = "", version = "", identifier = "", fldData = "", totFunc = "", func = "", retCode = "";
	  String entity ="",entitySource = "", entitySourceRef = "", winNameLoad = "", SubjectSstr = "", entityAddnl = "", transer = "", xfrtax = "", statOption = "", edimedium=" ",columnSep="",nullInter="";
	  String query = " ", sql = " ",errCode ="" ,batchNo = "", errString = "",sqlbins ="";
	  String[] lsHeader = new String[1000];
	  PreparedStatement spstmt = null;
	  PreparedStatement pstmt =null;
	  PreparedStatement pstBatchDet =null;
	  ResultSet rs = null;
	  Statement stmt1 = null;
	  ResultSet rs1 = null;
	  long start = System.currentTimeMillis();
	  
	  System.out.println("Going To Insert in BatchLoad ...................");
	  // The highest OBJ_SL__SOURCE plus one is taken as the number of source objects, so they must
	  // be numbered from 0 without gaps; sources 0, 1 and 2 give liObjs 3. With no rows, MAX is
	  // SQL NULL, getInt returns 0 and the file-reading loop never runs.
	  query = "SELECT MAX(EDI_CONTROL_DET.OBJ_SL__SOURCE) + 1 "
		  + "FROM EDI_CONTROL_DET,EDI_CONTROL "
		  + " WHERE ( EDI_CONTROL_DET.WIN_NAME = ? ) AND ( EDI_CONTROL.WIN_NAME = EDI_CONTROL_DET.WIN_NAME ) AND ( EDI_CONTROL.LINE_NO = EDI_CONTROL_DET.LINE_NO ) AND "
		  + "( EDI_CONTROL.EDI_MEDIUM = 2 )";
	  try {
		  spstmt = conn.prepareStatement(query);
		  spstmt.setString(1,winName.trim());
		  rs = spstmt.executeQuery();
		  if (rs.next()) {
			  liObjs = rs.getInt(1);
			  }
		  rs.close();
		  spstmt.close();
		  }catch(SQLException ex){
			  // A failure is only logged; liObjs then stays 0 and no detail rows are read.
			  try{
				  conn.rollback();
			  }catch (Exception e) {
			  }
			  System.out.println("SQLException :[CreateBatchEJB]"
					  + "[Excuting Query Failed1]" + query
					  + ex.getMessage());
		  }catch(Exception ex){
			  try{
				  conn.rollback();
			  }catch (Exception e) {
			  }
			  System.out.println("Exception ::" + query
					  + ex.getMessage());
			  ex.printStackTrace();
		  }
	  // Each EDI_CONTROL row of the window is handled on its own, with its own batch number and a
	  // full read of the file from the start.
	  query = "SELECT LINE_NO, ENTITY, ENTITY_SOURCE, ENTITY_SOURCE_REF,"
		  + " WIN_NAME__LOAD, SUBJECT_STR, ENTITY_ADDNL, REF_SER, XFR_TAX, STAT_OPTION, EDI_MEDIUM,COLUMN_SEPRATOR,INTERPRET_NULL FROM EDI_CONTROL WHERE WIN_NAME = ? AND EDI_MEDIUM = 2 ";
	  try {
		  spstmt = conn.prepareStatement(query);	    
		  spstmt.setString(1, winName);
		  rs = spstmt.executeQuery();	    
		  while (rs.next()) {
			  // Detail rows queued for the previous control line must be executed and counted
			  // before batchNo is replaced below; otherwise udateBatchLoadNOR would count them
			  // under the wrong batch.
			  if (pstBatchDet != null) {
				  pstBatchDet.executeBatch();
				  pstBatchDet.close();
				  udateBatchLoadNOR(batchNo,winName);
			  }
			  // Comes from generateBatchNo, which returns null when generation fails.
			  batchNo = generateBatchNo();
			  batch_id = batchNo;
			  String ins = "";
			  lineNo = rs.getInt(1);
			  entity = rs.getString(2);

			  entitySource = rs.getString(3);
			  entitySourceRef = rs.getString(4);
			  winNameLoad = rs.getString(5);
			  SubjectSstr = rs.getString(6);

			  entityAddnl = rs.getString(7);
			  transer = rs.getString(8);
			  xfrtax = rs.getString(9);
			  statOption = rs.getString(10);
			  edimedium = rs.getString(11);
			  columnSep = rs.getString(12);
			  nullInter = rs.getString(13);
			  // Header 1 of the new batch, with load status N and load mode 0; later headers are
			  // inserted when the first object's identifier repeats.
			  ins = "INSERT INTO BATCHLOAD "
				  + "( BATCH_ID,TRAN_SL,WIN_NAME, LOAD_STAT, EDI_ADDR, CHG_DATE, CHG_USER, CHG_TERM, LOAD_MODE ) "
				  + "\t VALUES(?, ?,?,?, ?,?, ?,?, ?)";
			  Timestamp ts = new Timestamp(System.currentTimeMillis());
			  // The current time is formatted with the database date format and parsed back by
			  // Date.valueOf, which accepts only year-month-day with dashes. Any other format
			  // throws, and this header insert is skipped after a rollback.
			  SimpleDateFormat sdt = new SimpleDateFormat(genericUtility.getDBDateFormat());		      
			  try {
				  pstmt = conn.prepareStatement(ins);				  
				  pstmt.setString(1, batchNo);
				  pstmt.setInt(2, 1);
				  pstmt.setString(3, winName);
				  pstmt.setString(4, "N");

				  pstmt.setString(5, "");
				  pstmt.setDate(6, Date.valueOf(sdt.format(ts)));
				  pstmt.setString(7, userId);
				  
				  pstmt.setString(8, userId);
				  pstmt.setString(9, "0");

				  pstmt.executeUpdate();
				  pstmt.close();
				  System.out.println("Insert Batchload For Header :::::::::::::::::::::::::::::::::::::::::1");
				  }catch(SQLException se){
					  // Failures here are logged after a rollback, and the load goes on without
					  // this header row.
					  try{
						  conn.rollback();
					  }catch (Exception e) {
					  }
					  System.out.println("SQLException :[CreateBatchEJB]"
							  + "[Excuting Query Failed2]" + ins
							  + se.getMessage());
				  }catch(Exception ex){
					  try{
						  conn.rollback();
					  }catch (Exception e) {
					  }
					  System.out.println("Exception ::" 
							  + ex.getMessage());
					  ex.printStackTrace();
				  }

			  // record width of every source object
			  row = 1;
			  // The COL_WIDTH total of each source object is its record length; source 0 with
			  // widths 10, 5 and 20 gives liRecWidth[1] = 35, which the record filter later uses
			  // as its step.
			  while (row <= liObjs) {
				  int temp = row - 1;
				  sql = "SELECT EDI_CONTROL_DET.OBJ_SL__SOURCE,SUM(EDI_CONTROL_DET.COL_WIDTH)"
					  + " FROM EDI_CONTROL_DET,EDI_CONTROL "
					  + " WHERE EDI_CONTROL_DET.WIN_NAME = ? "
					  + " AND  ( EDI_CONTROL.WIN_NAME = EDI_CONTROL_DET.WIN_NAME ) AND  ( EDI_CONTROL.LINE_NO = EDI_CONTROL_DET.LINE_NO ) AND  ( EDI_CONTROL.EDI_MEDIUM = 2 )"
					  + "   AND OBJ_SL__SOURCE = ? GROUP BY OBJ_SL__SOURCE ";
				  try {
					  spstmt = conn.prepareStatement(sql);
					  spstmt.setString(1, winName);
					  spstmt.setInt(2, temp);
					  rs1 = spstmt.executeQuery();
					  while (rs1.next()) {			      
						  liObj[row] = rs1.getInt(1);
						  liRecWidth[row] = rs1.getInt(2);
						  }
					  rs1.close();
					  spstmt.close();
					  }catch(SQLException se){
						  try{
							  conn.rollback();
						  }catch (Exception e) {
						  }
						  System.out.println("SQLException :[CreateBatchEJB]"
								  + "[Excuting Query Failed3]" + sql
								  + se.getMessage());
					  }catch(Exception ex){
						  try{
							  conn.rollback();
						  }catch (Exception e) {
						  }
						  System.out.println("Exception ::" 
								  + ex.getMessage());
						  ex.printStackTrace();
					  }
				  row = row + 1;
				  }
			  // header identifier of every source object
			  row = 1;
			  // The CONSTANT_VAL of an object's FLD_NO__DEST 0 row marks where that object starts
			  // in the file. An empty string becomes "@@", and an object without such a row keeps
			  // a null entry, which the identifier match later skips.
			  while (row <= liObjs) {
				  try{
					  int temp = row - 1;
					  sql = " SELECT CONSTANT_VAL"
						  + "\tFROM EDI_CONTROL_DET"
						  + " WHERE WIN_NAME = ?"
						  + " AND FLD_NO__DEST = 0 "
						  + "\tAND OBJ_SL__SOURCE =?"
						  + "\tAND ROWNUM = 1 "
						  + " ORDER BY OBJ_SL__SOURCE,FLD_NO__DEST";
					  spstmt = conn.prepareStatement(sql);
					  spstmt.setString(1, winName);
					  spstmt.setInt(2, temp);
					  rs1 = spstmt.executeQuery();		      
					  while (rs1.next()) {
						  lsHeader[row] = rs1.getString(1);
						  if (lsHeader[row].length() == 0) {
							  lsHeader[row] = "@@";
							  }
						  }
					  rs1.close();
					  spstmt.close();
					  }catch (SQLException se) {
						  try{
							  conn.rollback();
						  }catch (Exception e) {
						  }
						  System.out.println("SQLException :[CreateBatchEJB]"
								  + "[Excuting Query Failed4]" + sql
								  + se.getMessage());
					  }catch (Exception ex) {
						  conn.rollback();
						  System.out.println("Exception ::" + ex.getMessage());
						  ex.printStackTrace();
					  }
				  row = row + 1;
				  }  
			  RandomAccessFile rf = null;
			  // The file is opened read-only for each control line and fpos restarts at 0, so
			  // every control line scans the whole file.
			  rf = new RandomAccessFile(filePath,"r");
			  flen = rf.length();
			  sql = "";
			  fpos = 0;
			  objSld = 0;
			  sqlbins = "INSERT INTO BATCHLOADDET"
				  + "\t(BATCH_ID,TRAN_SL,OBJ_SL,OBJ_SSL,FLD_NO,FLD_DATA) "
				  + "\t VALUES(?, ?,?,?, ?,?)";
			  // Detail inserts are queued here and executed only at the flush before the next
			  // control line or after the last one.
			  pstBatchDet = conn.prepareStatement(sqlbins);
			  // One pass walks the objects from row 1 to liObjs, but the identifier check after
			  // each object can set row to any matching object. That lets detail objects repeat
			  // before the next header begins.
			  while (liObjs > 0 && fpos < flen) {
				  row = 1;
				  while (row <= liObjs) {
					  // Only the first object is filtered: records failing gfCheckcon are skipped
					  // one record width at a time, so with width 35 a rejected record at 0 moves
					  // fpos to 35. A zero width sets fpos to the file length, so the loop cannot
					  // spin.
					  if(row == 1){
						  // skip records that do not satisfy the control conditions
						  while(fpos < flen){
							  fldData = read(fpos, liRecWidth[row], rf);
							  boolean booln = gfCheckcon(winName,lineNo,fldData);
							  if(booln == false){
								  if (liRecWidth[row] <= 0) {
									  fpos = flen;
								  }
								  fpos = fpos + liRecWidth[row];
								  System.out.println("calculate done for hdr...........");
							  }
							  else
							  {
								  System.out.println("enter else");
								  break;
							  }
						  }
						  // No accepted record remains, so the object loop stops, and the outer
						  // loop ends because fpos has reached the file length.
						  if (fpos >= flen) {
							  break;
						  }
						  
					  }
					  int temp = row - 1;
					  // Fields come in destination field order, and each consumes COL_WIDTH bytes
					  // from fpos, so the order of these rows must match the byte order in the
					  // file.
					  sql = "SELECT A.FLD_NO__SOURCE, A.CONSTANT_VAL, A.OBJ_SL__DEST, A.FLD_NO__DEST, A.SUBJECT_POS, A.COL_WIDTH, A.DATE_FORMAT, A.SUFFIX, A.PREFIX, "
						  + " A.ALIGNMENT, A.VERSION, A.TRAN_IDENTIFIER "
						  + " FROM EDI_CONTROL_DET A, EDI_CONTROL B"
						  + " WHERE A.WIN_NAME = B.WIN_NAME "
						  + "\tAND A.LINE_NO = B.LINE_NO "
						  + "\tAND B.WIN_NAME = ?"
						  + "\tAND A.OBJ_SL__SOURCE = ? AND B.EDI_MEDIUM = 2 "
						  + "ORDER BY A.OBJ_SL__SOURCE,A.FLD_NO__DEST";
					  try {
						  spstmt = conn.prepareStatement(sql);
						  spstmt.setString(1, winName);
						  spstmt.setInt(2, temp);
						  rs1 = spstmt.executeQuery();		      
						  while (rs1.next()) {
							  fildNos = rs1.getInt(1);
							  constantVal = rs1.getString(2);
							  objSld = rs1.getInt(3);					      
							  fildNod = rs1.getInt(4);
							  lisubPos = rs1.getInt(5);
							  colWidth = rs1.getInt(6);
							  dateFormat = rs1.getString(7);
							  suffix = rs1.getString(8);
							  prefix = rs1.getString(9);
							  alignment = rs1.getString(10);
							  version = rs1.getString(11);
							  identifier = rs1.getString(12);
							  fldData = read(fpos, colWidth, rf);
							  fpos = fpos + colWidth;

							  // A field with a VERSION must read exactly that value. On a mismatch
							  // the method returns the VTEDIVER message at once; the finally block
							  // still commits the headers already inserted, while detail rows
							  // queued for this control line are never executed and MasterApply is
							  // not called.
							  if (version != null) {
								  System.out.println("VersionCheck:::");
								  if(!version.trim().equals(fldData.trim())){
									  System.out.println("Version::::"+version);
									  System.out.println("fldData::::"+fldData);
									  errCode = "VTEDIVER";
									  errString = itmDBAccessEJB.getErrorString("", errCode,"", "", conn);
									  return errString;
									  }
								  } else if (identifier != null) {
									  if (colWidth == 0 || fldData.trim().length() == 0) {
										  fldData = constantVal.trim();
										  }
									  if (!identifier.trim().equals(fldData.trim())){ 
										  System.out.println("identifier::::"+identifier);
										  System.out.println("fldData::::"+fldData);
										  errCode = "VTEDIIDT";
										  errString = itmDBAccessEJB.getErrorString("", errCode,"", "", conn);
										  return errString;
										  }
									  }
							  // Only the first matching rule applies. A suffix keeps the first
							  // colWidth minus suffix-length characters (width 10 with suffix KG
							  // keeps 8), and a prefix drops its length from the front. A blank
							  // field becomes <NULL>, and a date field turns YYYYMMDD into
							  // YYYY-MM-DD whatever the DATE_FORMAT text is.
							  if (suffix != null && suffix.length() > 0) {
								  fldData = fldData.substring(0,colWidth-suffix.length());
								  } else if (prefix != null && prefix.length() > 0) {
									  fldData = fldData.substring(prefix.length());
									  } else if (fldData.trim().equals("")) {
										  fldData = "<NULL>";
									  } else if (dateFormat != null && dateFormat.length() > 0) {
										  fldData = fldData.substring(0,4) + "-"+ fldData.substring(4,6) + "-" + fldData.substring(6,8);
										  }
							  // A source field number of 0 marks a field that is only read or
							  // checked, not stored. Stored fields are keyed by batch, header,
							  // destination object, sub-serial and source field number.
							  if (fildNos != 0) {
								  try{
									  pstBatchDet.setString(1,batchNo);
									  pstBatchDet.setInt(2,hdr);
									  pstBatchDet.setInt(3,objSld);
									  pstBatchDet.setInt(4, brow);
									  pstBatchDet.setInt(5, fildNos);
									  pstBatchDet.setString(6, fldData);									  
									  pstBatchDet.addBatch();
									  System.out.println("SuccessEntryBLD " + "Header(" + hdr + ")" + "ObjSsl(" + brow + ")" + "ObjSL(" + objSld + ")"+ "FP(" + fpos + ")" + "Len(" + flen + ")");
									  // store remembers the destination object of the last stored
									  // field, so the identifier check can tell a repeated object
									  // from a new one.
									  store = objSld;
									  }catch(SQLException se){
										  conn.rollback();
										  System.out.println("SQLException :[CreateBatchEJB]"
												  + "[Excuting Query Failed5]" + sqlbins
												  + se.getMessage());
									  }catch(Exception ex){
										  conn.rollback();
										  System.out.println("Exception1 ::" + ex.getMessage());
										  ex.printStackTrace();
									  }				
								  }
							  }
							  rs1.close();
							  spstmt.close();
						  } catch (SQLException se) {
							  conn.rollback();
							  System.out.println("SQLException :[CreateBatchEJB]"
									  + "[Excuting Query Failed27]" + sql);
							  se.printStackTrace();
						  } catch (Exception ex) {
							  conn.rollback();
							  System.out.println("Exception23::" + ex.getMessage());
							  ex.printStackTrace();
							  }
					  // look for the identifier of the next object at the current position
					  row1 = 1;
					  while (row1 <=liObjs) {
						  int rowIndex1 = row1 - 1;
						  String selsql = " SELECT COL_WIDTH,OBJ_SL__DEST "
							  + "\tFROM EDI_CONTROL_DET "
							  + " WHERE WIN_NAME = ?"
							  + "\tAND OBJ_SL__SOURCE = ? AND FLD_NO__DEST = 0 "
							  + "\tAND ROWNUM = 1 "
							  + "\tORDER BY OBJ_SL__SOURCE,FLD_NO__DEST";
						  try {
							  spstmt = conn.prepareStatement(selsql);
							  spstmt.setString(1, winName);
							  spstmt.setInt(2, rowIndex1);
							  rs1 = spstmt.executeQuery();
							  if (rs1.next()) {
								  // colWidth and objSld take the identifier row's width and
								  // destination object; if no row exists, they keep their previous
								  // values.
								  colWidth = rs1.getInt(1);
								  objSld = rs1.getInt(2);
								  }
							  rs1.close();
							  spstmt.close();
							  }catch(SQLException se){
								  conn.rollback();
								  System.out.println("SQLException :[CreateBatchEJB]"
										  + "[Excuting Query Failed7]" + selsql);
								  se.printStackTrace();
							  }catch(Exception ex){
								  conn.rollback();
								  System.out.println("Exception3::" + ex.getMessage());
								  ex.printStackTrace();
							  }
						  fldData = read(fpos, colWidth, rf);
						  if (lsHeader[row1] != null && fldData.trim().equals(lsHeader[row1].trim())) {
							  row = row1 - 1;
							  // The first object's identifier starts a new transaction: hdr rises
							  // by one, brow restarts at 1, and a new BATCHLOAD row is inserted
							  // with TRAN_SL equal to hdr.
							  if (row1 == 1) {
								  hdr = hdr + 1;													
								  brow = 1;
								  String sqlins = " ";
								  sqlins = "INSERT INTO BATCHLOAD "
									  + "( BATCH_ID,TRAN_SL,WIN_NAME, LOAD_STAT, EDI_ADDR, CHG_DATE, CHG_USER, CHG_TERM, LOAD_MODE )"
									  + "\tVALUES "
									  + "\t( ?,?,?,?,?,?,?, ?,?)";
								  try{
									  pstmt = conn.prepareStatement(sqlins);
									  pstmt.setString(1, batchNo);
									  pstmt.setInt(2, hdr);
									  pstmt.setString(3, winName);
									  pstmt.setString(4, "N");
									  pstmt.setString(5, " ");
									  pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
									  pstmt.setString(7, userId);
									  pstmt.setString(8, userId);
									  pstmt.setString(9, "0");
									  pstmt.executeUpdate();
									  pstmt.close();
									  System.out.println("Insert Batchload For Header ::::::::::::::::::::::::::::::::::::::::" + hdr );
									  }catch(SQLException se){
										  conn.rollback();
										  System.out.println("SQLException :[CreateBatchEJB]"
												  + "[Excuting Query Failed6]" + sqlins
												  + se.getMessage());
									  }catch(Exception ex){
										  conn.rollback();
										  System.out.println("Exception2 ::" + ex.getMessage());
										  ex.printStackTrace();
									  }
								  }
							  else {
								  // An object mapping to the same destination as the last stored
								  // field is a repeat, so its sub-serial grows; three detail
								  // records in a row give OBJ_SSL 1, 2 and 3. A different
								  // destination restarts at 1.
								  if (objSld == store) {
									  brow = brow + 1; 
								  } else {
									  brow = 1; 
								  }
							  }
						  }
						  row1 = row1 + 1;
					  }
					  row = row + 1;
				  }
			  }
			  }
		  // The last control line's queued detail rows are executed and counted here, since the
		  // loop flushes only before starting a new line.
		  rs.close();
		  if (pstBatchDet != null) {
			  pstBatchDet.executeBatch();
			  pstBatchDet.close();
			  udateBatchLoadNOR(batchNo,winName);
		  }
		  
		  } catch (SQLException se) {
			  try {
				  conn.rollback();
			  } catch (Exception e) {
			  }
			  System.out.println("SQLException :[CreateBatchEJB]"
					  + "[Excuting Query Failed9]" + sql + se.getMessage());
			  throw new ITMException(se);
		  } catch (Exception ex) {
			  try {
				  conn.rollback();
			  } catch (Exception e) {
			  }
			  System.out.println("Exception5::" + ex.getMessage());
			  ex.printStackTrace();
			  throw new ITMException(ex);
		  } finally {
			  // Runs on every exit, including the early version and identifier returns and after a
			  // rollback, and commits whatever remains on the shared connection.
			  try {
				  System.out.println("Closing Connection......");
				  conn.commit();
				  spstmt.close();
			  } catch (SQLException e) {
				  
			  }
		  }
		  System.out.println("Successfully data load in to batchload!!!!!!!!!!!!!!!!!!!!!!!!!");
		  // Only the last batch number created is passed on, together with the caller's extra
		  // parameters; any failure here becomes an ITMException after the data has already been
		  // committed.
		  try{  					
			  InitialContext ctx1 = null;
			  MasterApply maObj = new MasterApply();	



			  AppConnectParm appConnect = new AppConnectParm();
			  ctx1 = new InitialContext(appConnect.getProperty());
			  System.out.println("batchNo::::::::::::::"+batchNo);
			  maObj.applyMasterTable(batchNo, xtraParam);
			  }catch(Exception exc){			
				  System.out.println(exc.getMessage());			
				  throw new ITMException(exc);
  				}
		  // Timing and summary output only; errString is still empty here because mismatches
		  // return earlier.
		  long end = System.currentTimeMillis();
		  System.out.println("                         [Loading Details]                   ");
		  System.out.println("__________________________________________________");
		  System.out.println("Load  in [" + (end - start) +"+]" + "MilliSecond");
		  System.out.println("WinDow name:::"+win_name);
		  System.out.println("BatchId name:::"+batch_id);
		  System.out.println("Total TranSl(Header):::"+tran_sl);
		  System.out.println("___________________________________________________");
		  return errString;
  		}
  
  
  
  /**
   * Decides whether a record meets the EDI_CONTROL_VALUES conditions of a window and control line,
   * and returns true when there are no condition rows. Each condition with a non-blank comparison
   * value recomputes flag, so the last such row decides the result. On an exception, the value
   * reached so far is returned.
   */
  boolean gfCheckcon(String winName,int lineNo,String data) {
	  int colNo = 0, count = 0, pos = 0, fldNod= 0,colWidth = 0;
	  String compValue = "", oper = "",ediMethod = "",totFunc = "",retCode = "";
	  String mcoltype = "", constantVal = "", chkValue = "";
	  boolean flag= true;
	  ResultSet lrs = null, lrs1 = null;
	  PreparedStatement pst = null,pst1 = null;
	  String sql1 = "";
	  String sql = "select col_no, comp_operator, comp_value, edi_method "
		  +"\tfrom edi_control_values a, edi_control b"
		  +" where a.win_name = b.win_name "
		  +"\tand a.line_no = b.line_no "
		  +"\tand b.win_name = ? and b.line_no =? and b.edi_medium = 2 ";
	  try{
		  pst = conn.prepareStatement(sql);
		  pst.setString(1,winName);
		  pst.setInt(2,lineNo);
		  lrs = pst.executeQuery();
		  while (lrs.next()) {			  
			  colNo = lrs.getInt(1);			  
			  oper = lrs.getString(2);
			  compValue = lrs.getString(3);
			  ediMethod = lrs.getString(4);
			  oper = oper.trim();
			  compValue = compValue.trim();
			  // Conditions with a blank comparison value are skipped and leave flag unchanged.
			  if (compValue.trim().length() != 0) {
				  try{
					  chkValue = "";
					  sql1 = "SELECT CONSTANT_VAL, FLD_NO__DEST, COL_WIDTH"
						  + " FROM EDI_CONTROL_DET "
						  + "WHERE WIN_NAME = ? "
						  + " AND OBJ_SL__SOURCE =0 AND OBJ_SL__DEST = 0 ORDER BY OBJ_SL__SOURCE,FLD_NO__DEST";
					  // The compared value is cut from the record using the fields of source
					  // object 0 with destination object 0, starting at index 1 and moving by each
					  // width. With widths 2 and 3 it reads data[1..3) and then data[3..6),
					  // keeping the last. A substring past the record's end throws and is logged
					  // after a rollback.
					  pos = 1;
					  pst1 = conn.prepareStatement(sql1);
					  pst1.setString(1, winName);
					  lrs1 = pst1.executeQuery();
					  while (lrs1.next()) {
						  constantVal= lrs1.getString(1);
						  fldNod = lrs1.getInt(2);
						  colWidth = lrs1.getInt(3);
						  chkValue = data.substring(pos,pos+colWidth);
						  pos = pos + colWidth;						 
						  }
					  pst1.close();
					  }catch(SQLException se1){
						  conn.rollback();
						  System.out.println("SQLException :[CreateBatchEJB]"
								  + "[Excuting Query Failed10]" + sql
								  + se1.getMessage());
					  }catch(Exception ex1){
						  conn.rollback();
						  System.out.println("Exception6 ::" + ex1.getMessage());
						  ex1.printStackTrace();
					  }
				  if (ediMethod != null && ediMethod.trim().length() > 0)
				  {
					  if(retCode.equals("N"))
						  flag = false;
					  else
						  chkValue = retCode;
					  
				  }			  

				  // These are plain string comparisons with the configured value on the left. For
				  // > with compValue "100" and a record value of "20", "100".compareTo("20") is
				  // negative, so the record passes.
				  if (oper.equals("=")) {			      
					  if(compValue.equals(chkValue))
						  flag = true;
					  else
						  flag = false;
				  }else if(oper.equals(">")){
					  if(compValue.compareTo(chkValue)<0)
						  flag = true;
					  else
						  flag = false;
				  }else if(oper.equals("<")){
					  if(compValue.compareTo(chkValue)>0)
						  flag = true;
					  else
						  flag = false;
				  }else if(oper.toLowerCase().equals("in")){
					  if(compValue.indexOf(chkValue)>0)
						  flag = true;
					  else
						  flag = false;
				  }else if(oper.toLowerCase().equals("not in")){
					  if(compValue.indexOf(chkValue)==0)
						  flag = true;
					  else
						  flag = false;
				  }else if(oper.equals("<>")){
					  if(!compValue.equals(chkValue))
						  flag = true;
					  else
						  flag = false;
				  }
			  }
		  }
		  pst.close();
		  return flag;
	  }catch(SQLException se){
		  System.out.println("SQLException :[CreateBatchEJB]"
				  + "[Excuting Query Failed11]" + sql
				  + se.getMessage());
	  }catch(Exception ex){
		  System.out.println("Exception7::" + ex.getMessage());
		  ex.printStackTrace();
	  }
	  return flag;
}
  
  /**
   * Reads len bytes from offset and casts each byte to a char, so only single-byte text maps one
   * to one. A read past the end throws, is logged, and returns the characters read so far; a len
   * of 0 or less returns an empty string.
   */
  String read(long offset, int len,RandomAccessFile refRf) {
	  String str = "";
	  try {
	      refRf.seek(offset);
	      for (int i = 1; i <= len; i++) {
	        char c = (char) refRf.readByte();
	        str = str + c;
	      	}
	      return str;
		  } catch (Exception e) {
		      System.out.println("Exception in reading File" + e.getMessage());
		      }
		  return str;
	 }
  
  
	/**
	 * Takes the key settings from the TRANSETUP row for window I-BL, falling back to GENERAL, and
	 * passes them with a minimal XML document to TransIDGenerator. It opens its own connection
	 * through getConnection, commits, and closes it in the finally block; any failure is logged
	 * and null is returned.
	 */
	public String generateBatchNo() {
		System.out.println("Generating in batchload!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Connection conn1= null;
		Statement lstmt = null;
		ResultSet lrs = null;
		String keyStringQuery = null;
		String tranId = null;
		try {
			conn1 = getConnection();
			keyStringQuery = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE UPPER(TRAN_WINDOW) = 'I-BL'";
			System.out.println("keyStringQuery::" + keyStringQuery);
			lstmt = conn1.createStatement();
			    lrs = lstmt.executeQuery(keyStringQuery);
			    String tranSer = "";
			    String keyString = "";
			    String keyCol = "";
			    if (lrs.next()) {
				      keyString = lrs.getString(1);
				      keyCol = lrs.getString(2);
				      tranSer = lrs.getString(3);
			      } else {
			    	  lstmt.close();
			    	  keyStringQuery = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE UPPER(TRAN_WINDOW) = 'GENERAL'";
			    	  System.out.println("keyStringQuery::" + keyStringQuery);
			    	  lstmt = conn1.createStatement();
			    	  lrs = lstmt.executeQuery(keyStringQuery);
			    	  if (lrs.next()) {
			    		  keyString = lrs.getString(1);
			    		  keyCol = lrs.getString(2);
			    		  tranSer = lrs.getString(3);
			    	  }
			      }
			    System.out.println("keyString :" + keyString);
			    System.out.println("keyCol :" + keyCol);
			    System.out.println("tranSer :" + tranSer);
			    String xmlValues = "";
			    xmlValues = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>";
			    xmlValues += "<Header></Header>";
			    xmlValues += "<Detail1>";
			    xmlValues += "</Detail1></Root>";
			    System.out.println("xmlValues  :["+xmlValues+"]");
			    TransIDGenerator tg = new TransIDGenerator(xmlValues, "SUN",CommonConstants.DB_NAME);
			    tranId = tg.generateTranSeqID(tranSer, keyCol, keyString,conn1);
			    conn1.commit();
			    System.out.println("tranId ::"+tranId);
		} catch (SQLException se) {
			System.out.println("SQLException :Generating id[failed] : \n"
					+ se.getMessage());
		} catch (Exception ex) {
			System.out.println("Exception8:Generating id [failed]:\n"
					+ ex.getMessage());
		} finally {
			ConnDriver.close(null, lstmt, conn1);
		}
		return tranId;
	}
  
  
  /**
   * Counts the BATCHLOAD headers of a batch and window, then for each TRAN_SL from 1 to that count
   * stores the number of its BATCHLOADDET rows in NO_OF_RECORDS; two headers with 5 and 3 detail
   * rows get 5 and 3. It uses the shared connection, so it sees rows executed earlier in the same
   * load, and assumes TRAN_SL values run 1, 2, 3 without gaps.
   */
  private void udateBatchLoadNOR(String batchNo,String winName){
	  PreparedStatement pstmt = null;
	  ResultSet rs = null;
	  PreparedStatement psUpdateBl = null;
	  String sqlTotTranSl = "SELECT COUNT(*)  FROM BATCHLOAD WHERE BATCH_ID = ? AND  WIN_NAME = ?";
	  String sqlCountTotDetRec = "SELECT COUNT(*)  FROM BATCHLOADDET WHERE BATCH_ID = ? AND TRAN_SL = ?";
	  String update = "UPDATE  BATCHLOAD SET  NO_OF_RECORDS   = ?  WHERE BATCH_ID =? AND TRAN_SL=? ";
	  int totTranSl = 0;
	  int totalDetRec = 0;
	  
	  try{
		  pstmt = conn.prepareStatement(sqlTotTranSl);
		  pstmt.setString(1,batchNo.trim());
		  pstmt.setString(2,winName.trim());
		  rs = pstmt.executeQuery();
		  if (rs.next()) {
			  totTranSl = rs.getInt(1);
		  }
		  rs.close();
		  pstmt.close();
	  }catch(SQLException se){
		  System.out.println("SQLException :[CreateBatchPrcEJB][udateBatchLoad()]"
				  + "[Excuting Query Failed(count tot transl from batchload)]" + sqlTotTranSl
				  + se.getMessage());
	  }catch(Exception ex){
			System.out.println("Exception3[CreateBatchPrcEJB][udateBatchLoad()][Excuting Query Failed(count tot transl from batchload)] ::" + sqlTotTranSl
					+ ex.getMessage());
			ex.printStackTrace();
	  }
	  System.out.println("TOTALHEADER IN BATCHLOAD ::::"+totTranSl);
	  for(int transl = 1; transl <=totTranSl; transl++){
		  
		  try{
			  // Reset on each pass, so a failed count writes 0 rather than the previous header's
			  // count.
			  totalDetRec = 0;
			  pstmt = conn.prepareStatement(sqlCountTotDetRec);
			  pstmt.setString(1,batchNo.trim());
			  pstmt.setInt(2,transl);
			  rs = pstmt.executeQuery();
			  if (rs.next()) {
				   totalDetRec = rs.getInt(1);
			  }
			  rs.close();
			  pstmt.close();
		  }catch(SQLException se){
			  System.out.println("SQLException :[CreateBatchPrcEJB][udateBatchLoad()]"
					  + "[Excuting Query Failed(count det rec)]" + sqlCountTotDetRec
					  + se.getMessage());
		  }catch(Exception ex){
				System.out.println("Exception3[CreateBatchPrcEJB][udateBatchLoad()] ::" + sqlCountTotDetRec
						+ ex.getMessage());
				ex.printStackTrace();
		  }
		  
		  try{
				psUpdateBl = conn.prepareStatement(update);
				psUpdateBl.setInt(1,totalDetRec);
				psUpdateBl.setString(2, batchNo.trim());
				psUpdateBl.setInt(3, transl);
				psUpdateBl.executeUpdate();
				psUpdateBl.close();
			}catch(SQLException seUpdate){
				System.out.println("SQLException(Update Batchload) :[domCreation][Excuting Query Failed ]" + update
						+ seUpdate.getMessage());
			}catch(Exception exUpdate){
				System.out.println("Exception3(Update Batchload) ::" + update
						+ exUpdate.getMessage());
				exUpdate.printStackTrace();
			}
	  }
  }
 }
