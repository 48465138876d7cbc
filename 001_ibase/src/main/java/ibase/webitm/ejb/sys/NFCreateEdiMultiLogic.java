/*
 * Turns the data of a transaction document, a DOM whose rows are Detail1, Detail2 and so on, into
 * an outbound EDI batch, driven by setup rows in transetup, edi_control, edi_control_det,
 * edi_control_file and edi_mapping. nfCreateEdiMultiLogic loads the edi_control lines for a
 * window, resolves the partner's EDI address and generates a batch id for each line. It then walks
 * each form and row of the DOM, computing each field from a constant, an SQL function call or a
 * source column, and passes the result through nfEdiMapping. Values are written to batchload and
 * batchloaddet through two statements prepared once per call or, for file medium 2, formatted into
 * a padded text buffer. Most working values live in instance fields shared by the helpers, so one
 * instance carries state from one line, form and call to the next.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NFCreateEdiMultiLogic {

	
	/* Class Level Variable Declaration - Start */
	String termid = null;
	/**
	 * Working state shared by the main loop and its helpers. These values persist across
	 * edi_control lines, forms and calls unless the loop resets them; lsErrcode, lsSubjectInfo and
	 * liObjSlD, for example, are never reset by this class.
	 */
	int liLineNo,liFldNoS,liObjSlD,liFldNoD,liFormno,liEntform,liFormnoA,liSubPos,liRet,liPos,liPos1,liPos2, liVal,liPos3,liPos4,liCtr,liPreformno;
	String lsEntity,lsEntitySource,lsEntitySourceRef,lsWinNameLoad,lsFindVal,lsEdiAddr,lsErrbuf;
	String lsErrcode = null,lsEntityCode,lsType,lsBatchno,lsFlddata,lsConstantVal,lsVal,lsFldval,lsFunc,lsTotFunc,lsRetCode,lsKeystr,lsThiswin;
	String[] lsSubjectInfo;
	String lsSubjectStr;
	String   lsSubject,lsTaxdata,lsEntityAddnl,lsEntityNext,lsTranidSer,lsKeystrSl,lsMailoption,lsStatOption,lsLineNo ;
	String lsFldNameDest = null;
	Timestamp ldToday = null;
	int llRowcount,llRow,llTotRows,ret,llCount,llTotfld;
	boolean lbLoop = true,lbSendconfirm = true,lbEdidetdefined = false,lbFirstcolumn = true;
	String lsMailServer,lsMailBox, lsMailId,lsFilename,lsMailApplication,lsMailNo,lsMailName;
	String lsNull = null; 
	String  lsTranser,lsTranidcol,lsXfrtax,lsEdimedium,lsColumnsep,lsNullInter;
	String lsTable,lsTranid[],lsTran,lsTable1,lsTable2,lsTable3,lsSql,lsTranId,lsWhere,lsTranValue[];
	String lsFileName,lsFilepath,lsFileNameOld,lsFile[],lspathonly;
	int liBound, liRow, liMaxcol, liMaxrow, i, j, liCnt,llFound;
	String lsDateFormat,lsSuffix,lsPrefix,lsAlignment,lsColumn, lsFilepathOld,lsVarValue,lsFilepath1;
	ArrayList lsStrg, lsTemp;
	int aiMaxobj = 0;
	String lsString = null,lsStr = null;
	int liFileNum,liFilewrite, liFileclose,liColWidth,  liFileobjOld,liFileobj;
	/* Class Level Variable Declaration - End */
	
	String userid = null;
	/**
	 * Statement and result set shared by the sequential queries of the main method; each query
	 * closes them and sets them to null before the next query opens new ones.
	 */
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	String sql = null;
	EdiControlBean ediRow = null;
	ArrayList ediRowsList = null;
	ArrayList ediControlDetArr = null;
	/**
	 * Holds the edi_control_file rows read for the current line; only the first row polled becomes
	 * the output file.
	 */
	Queue ediControlFileQue = null;
	EdiControlFileBean ediCtrlFile = null;
	/**
	 * Maps column name to column type for the current form, filled by setMetaData; both keys and
	 * types are upper-cased.
	 */
	HashMap fldTypeMap = null; 
	ArrayList lnvoData = null;
	EdiControlDet ediControlDet = null;
	EdiControlBean ediRows = null;
	String tranIdFile = null;
	E12GenericUtility genericUtility= new E12GenericUtility();
	String asWinname = null;
	String gsRunMode = null;
	PreparedStatement ediFilePStmt = null;
	ResultSet ediFileRS = null;
	/**
	 * Collects the fixed-width text of every row processed; nothing in this class clears it, so it
	 * keeps growing across lines and calls.
	 */
	StringBuffer outPutStrBuff = new StringBuffer();
	/**
	 * Prepared at the start of each call from insBatchLoad and insBatchLoadDet, then rebound and
	 * executed once for every header and detail row.
	 */
	PreparedStatement batchLoadPstmt = null;
	PreparedStatement batchLoadDetPstmt = null;
		
	/**
	 * Returns SUCCESS, an empty string in run mode B, DOMNULL, or an error code such as VEDIFLENF,
	 * VEDIERR3, VEDIERR4, VSNOHDR, VEDIERR5, VTFUNCERR, VTFILLERR, VTNOTRNSER or VTNOTRNID.
	 * Database failures propagate as exceptions, most of them wrapped in ITMException. Winname
	 * selects every setup row, and xtraParams supplies termid and loginSiteCode.
	 */
	public String nfCreateEdiMultiLogic(Document dom, String Winname, String xtraParams, Connection conn) throws Exception, ITMException { 
		liPreformno = 0;
		lbFirstcolumn = false;
		asWinname = Winname;
		termid = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termid");
		// In run mode B the method returns an empty string before it prepares any statement or
		// reads any setup.
		if ("B".equalsIgnoreCase(gsRunMode)){
			return "";
		}
		try{
			// Both inserts are prepared once here and are reused for every batch header and detail
			// row written below.
			batchLoadPstmt = conn.prepareStatement(insBatchLoad);
			batchLoadDetPstmt = conn.prepareStatement(insBatchLoadDet);
			
			// Reads the transaction id column and the mail option for the window. lsTranidcol is
			// needed later when xfr_tax is Y; when no row matches, both keep whatever values the
			// fields already held.
			sql = "select tran_id_col, mail_option from transetup where upper(tran_window) = upper( ? )";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, asWinname);
			rs = pstmt.executeQuery();
			if(rs.next()){
				lsTranidcol = rs.getString("tran_id_col");
				lsMailoption = rs.getString("mail_option");
			}
			if(rs != null){
				rs.close();
			}
			rs = null;
			if(pstmt != null){
				pstmt.close();
			}
			pstmt = null;
		}catch(Exception ex){
			lsErrcode = "VTTRSET1";
			ex.printStackTrace();
			throw new ITMException(ex);
		}

		try{
			// The key string is looked up for the batch window I-BL first and taken from the
			// GENERAL row only when no I-BL row exists. lsKeystr stays unchanged when neither row
			// exists.
			lsThiswin = "I-BL";//ALWAYS
			sql = "select key_string from transetup  where upper(tran_window) = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, lsThiswin);
			rs = pstmt.executeQuery();
			if(rs.next()){
				lsKeystr = rs.getString("key_string");
			}else{
				if(rs != null){
					rs.close();
				}
				rs = null;
				if(pstmt != null){
					pstmt.close();
				}
				sql = "select key_string from transetup where tran_window = 'GENERAL' ";
				System.out.println("transetup :: "+sql);
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				if(rs.next()){
					lsKeystr = rs.getString("key_string");
				}
			}
			if(rs != null){
				rs.close();
			}
			rs = null;
			if(pstmt != null){
				pstmt.close();
			}
			pstmt = null;
		}catch(Exception ex){
			ex.printStackTrace();
			throw new ITMException(ex);
		}

		try{
			ediRowsList = new ArrayList();
			// Loads only edi_control rows that have no event or whose event equals the window
			// itself. All rows are buffered in ediRowsList first, so the shared pstmt and rs can
			// be reused by the queries inside the loop.
			sql = "select line_no, entity, entity_source, entity_source_ref, "
					+ " win_name__load, subject_str, entity_addnl, ref_ser, xfr_tax, stat_option, "
					+ " edi_medium,column_seprator,interpret_null "
					+ " from edi_control where win_name = ? "
					+ " and (edi_event is null or win_name = edi_event) ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, asWinname);
			rs = pstmt.executeQuery();
			while(rs.next()){
				ediRows = new EdiControlBean();
				ediRows.lineNo = rs.getInt("line_no");
				ediRows.entity = rs.getString("entity");
				ediRows.entitySource = rs.getString("entity_source");
				ediRows.entitySourceRef = rs.getString("entity_source_ref");
				ediRows.winNameLoad = rs.getString("win_name__load");
				ediRows.xfrTax = rs.getString("xfr_tax");
				ediRows.refSer = rs.getString("ref_ser");
				ediRows.subjectStr = rs.getString("subject_str");
				ediRows.entityAddnl = rs.getString("entity_addnl");
				ediRows.statOption = rs.getString("stat_option");
				ediRows.ediMedium = rs.getString("edi_medium");
				ediRows.columnSeprator = rs.getString("column_seprator");
				ediRows.interpretNull = rs.getString("interpret_null");
				ediRowsList.add(ediRows);
			}
			if(rs != null){
				rs.close();
			}
			rs = null;
			if(pstmt != null){
				pstmt.close();
			}
			pstmt = null;
		}catch(Exception ex){
			lsErrcode = "VTOPENCUR"; //Unable to open cursor
			throw new ITMException(ex);
		}

		int noOfEdiRows = 0;
		noOfEdiRows = ediRowsList.size();
		// Each edi_control line produces its own batch, with its own entity, address, batch id and
		// rows. An error code returned partway through stops the lines that remain.
		for(int cnt = 0; cnt < noOfEdiRows; cnt++){
			ediRows = (EdiControlBean)ediRowsList.get(cnt);
			liLineNo = ediRows.lineNo;
			lsEntity = ediRows.entity;
			lsEntitySource = ediRows.entitySource;
			lsEntitySourceRef = ediRows.entitySourceRef;
			lsWinNameLoad = ediRows.winNameLoad;
			lsXfrtax = ediRows.xfrTax;
			lsTranser = ediRows.refSer;
			lsSubjectStr = (ediRows.subjectStr);
			lsEntityAddnl = ediRows.entityAddnl;
			lsStatOption = ediRows.statOption;
			lsEdimedium = ediRows.ediMedium;
			lsColumnsep = ediRows.columnSeprator;
			lsNullInter = ediRows.interpretNull;
			// Reset so that, within this line, the first detail form above 1 sets lbFirstcolumn
			// again.
			liPreformno = 0;

			// A false result skips the line without creating a batch.
			if(!efCheckCondition(asWinname, liLineNo, dom, conn)){
				continue;
			} 
				
			String transetupSql = null;
			transetupSql = "SELECT transetup.table_name, "
					+ " transetup.table_name_det1,  "
					+ " transetup.table_name_det2, "
					+ " transetup.table_name_det3,"
					+ " transetup.tran_id_col  "
					+ " FROM transetup "
					+ " WHERE transetup.tran_window = ? ";
			try{
				pstmt = conn.prepareStatement(transetupSql);
				pstmt.setString(1, asWinname);
				rs = pstmt.executeQuery();
				if (rs.next()){
					lsTable = rs.getString("table_name");
					lsTable1 = rs.getString("table_name_det1");
					lsTable2 = rs.getString("table_name_det2");
					lsTable3 = rs.getString("table_name_det3");
					lsTranId = rs.getString("tran_id_col");
				}
				if(rs != null){
					rs.close();
				}
				rs = null;
				if(pstmt != null){
					pstmt.close();
				}
				pstmt = null;
			}catch(Exception ex){
				ex.printStackTrace();
				throw new ITMException(ex);
			}finally{
				try{
					if(rs != null){
						rs.close();
					}
					rs = null;
					if(pstmt != null){
						pstmt.close();
					}
					pstmt = null;
				}catch(Exception e){
					throw new ITMException(e);
				}
			}

			// Splits tran_id_col on commas, so 'tran_id,site_code' gives two names.
			// StringTokenizer drops empty pieces between separators.
			lsTranid = fGetTokens(lsTranId,",");

			// Medium 2 means file output. The edi_control_file rows for the window are read in
			// file_object order, missing directories are created, and the first row becomes the
			// current file.
			if ("2".equalsIgnoreCase(lsEdimedium)){
				String ediFileSql = null;
				ediFileSql = " SELECT edi_control_file.file_object, "
						+ " edi_control_file.file_name,  "
						+ " edi_control_file.file_path "
						+ " FROM edi_control_file "
						+ " WHERE ( edi_control_file.win_name = ? ) "
						+ " order by file_object ";

				ediFilePStmt = conn.prepareStatement(ediFileSql);
				ediFilePStmt.setString(1, asWinname);
				ediFileRS = ediFilePStmt.executeQuery();
				ediControlFileQue = new Queue();
				while(ediFileRS.next()){
					ediCtrlFile = new EdiControlFileBean();
					ediCtrlFile.liFileobj = ediFileRS.getInt("file_object");
					ediCtrlFile.lsFileName = ediFileRS.getString("file_name");
					ediCtrlFile.lsFilepath = ediFileRS.getString("file_path");
					lspathonly = ediCtrlFile.lsFilepath;
					// mkdirs also creates any missing parent directories of the configured path.
					File mkd = new File(lspathonly);
					if(!mkd.exists()){
						mkd.mkdirs();
					}
					mkd = null;
					ediControlFileQue.offer(ediCtrlFile);
				}
				if(ediFileRS != null){
					ediFileRS.close();
				}
				ediFileRS = null;
				if(ediFilePStmt != null){
					ediFilePStmt.close();
				}
				ediFilePStmt = null;
				// poll on a fresh Queue returns null only when no file row was read, and that ends
				// the whole call with VEDIFLENF.
				ediCtrlFile = (EdiControlFileBean)ediControlFileQue.poll();
				if(ediCtrlFile == null){
					lsErrcode = "VEDIFLENF";
					return lsErrcode;
				}
				liFileobj = ediCtrlFile.liFileobj;
				lsFileName = ediCtrlFile.lsFileName;
				lsFilepath = ediCtrlFile.lsFilepath;
				liFileobjOld = liFileobj;
				lsFileNameOld = lsFileName;
				lsFilepathOld = lsFilepath;
				liCnt =1;
				// Splits the file name on '|'. Any token equal to a source field number is later
				// replaced by that field's value; for example, INV|3|.txt with field 3 holding A12
				// becomes the tokens INV, A12 and .txt.
				lsFile = fGetTokens(lsFileName, "|");
				liCnt = lsFile.length;
			}
			// A blank reference becomes null, so the checks below treat it the same as a missing
			// reference.
			lsEntitySourceRef = ((lsEntitySourceRef != null) && (lsEntitySourceRef.trim().length() > 0)) ? lsEntitySourceRef.trim() : null;

			// Source P means the reference itself is the entity code. A leading digit from 0 to 6
			// names a zero-based form: '0' reads the reference column from row 1 of Detail1, and
			// '2' reads it from row 1 of Detail3.
			if ("P".equalsIgnoreCase(lsEntitySource)){
				lsEntityCode = lsEntitySourceRef;
			}else{
				// Only the first character is range-checked, and the whole string is then parsed
				// as an integer. Any other source ends the call with VEDIERR3.
				if((lsEntitySource.charAt(0) >= '0') && (lsEntitySource.charAt(0) <= '6')){
					liEntform = Integer.parseInt(lsEntitySource) + 1; 
					lsEntityCode = getColumnValueForLine(lsEntitySourceRef, dom, Integer.toString(liEntform), 1);
				}else{
					lsErrcode = "VEDIERR3";
					return lsErrcode;	
				}
			}

			// A line whose entity code resolves to blank is skipped quietly instead of failing.
			if((lsEntityCode == null) || (lsEntityCode.trim().length() == 0))
				continue;

			// Only the first character of entity selects the partner table used by
			// nfGetEdiAddress. A missing or blank address ends the call with VEDIERR4.
			lsEdiAddr = nfGetEdiAddress(lsEntity.charAt(0), lsEntityCode, conn);
			if((lsEdiAddr == null) || (lsEdiAddr.trim().length() == 0)){
				lsErrcode = "VEDIERR4";
				return lsErrcode;
			}
			String loginSiteCode = "";
			loginSiteCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
			// Each edi_control line gets a new batch id, generated with the login site taken from
			// xtraParams.
			lsBatchno = generateTranId("I-BL", loginSiteCode, conn);
			ldToday = new Timestamp(System.currentTimeMillis());
			// When no load window is configured, the batch is tagged with the source window.
			if((lsWinNameLoad == null) || (lsWinNameLoad.trim().length() == 0)){
				lsWinNameLoad = asWinname;
			}
			// A blank medium or medium 1 writes to the batchload tables. One header is written
			// here, and insBatchLoad fixes tran_sl to 1 and load_stat to N.
			if(lsEdimedium == null || lsEdimedium.trim().length() == 0 || lsEdimedium.trim().equalsIgnoreCase("1")){
				batchLoadPstmt.setString(1, lsBatchno);
				batchLoadPstmt.setString(2, lsWinNameLoad);
				batchLoadPstmt.setString(3, lsEdiAddr);
				batchLoadPstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				batchLoadPstmt.setString(5, userid);
				batchLoadPstmt.setString(6, termid);
				String asEditopt = null;
				batchLoadPstmt.setString(7, asEditopt);
				batchLoadPstmt.executeUpdate();
			}

			// The number of obj_forms rows for the window bounds the form loop. Forms are numbered
			// from 1 to aiMaxobj and match Detail1 to DetailN in the DOM.
			sql = "select count( * ) cnt from obj_forms where win_name = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, asWinname);
			rs = pstmt.executeQuery();
			if(rs.next()){
				aiMaxobj = rs.getInt("cnt");
			}	
			if(rs != null){
				rs.close();
			}
			rs = null;
			if(pstmt != null){
				pstmt.close();
			}
			pstmt = null;

			for(liFormno = 1; liFormno <= aiMaxobj; liFormno++){
				// edi_control_det and edi_mapping key forms from zero through obj_sl__source, so
				// form 1 is source 0.
				liFormnoA = liFormno - 1;
				long llDetcount = 0;
				sql = "select count(1) cnt from edi_control_det "
						+ "\twhere win_name = ? "
						+ " and line_no = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, asWinname);
				pstmt.setInt(2, liLineNo);
				rs = pstmt.executeQuery();
				if(rs.next()){
					llDetcount = rs.getInt("cnt");
				}
				if(rs != null){
					rs.close();
				}
				rs = null;
				if(pstmt != null){
					pstmt.close();
				}
				pstmt = null;

				// If the line has any detail definitions, a form without its own definitions is
				// skipped. If the line has none at all, every form is written column by column
				// through the generic path further down.
				if(llDetcount > 0){
					lbEdidetdefined = true;
					sql = "select count(1) cnt from edi_control_det "
							+ " where win_name = ? "
							+ "\tand line_no = ? "
							+ "\tand obj_sl__source = ? " ;
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, asWinname);
					pstmt.setInt(2, liLineNo);
					pstmt.setInt(3, liFormnoA);
					rs = pstmt.executeQuery();
					if(rs.next()){
						llDetcount = rs.getInt("cnt");
					}
					if(rs != null){
						rs.close();
					}
					rs = null;
					if(pstmt != null){
						pstmt.close();
					}
					pstmt = null;

					if(llDetcount <= 0){
						// no detail definition for this form, skip it
						continue;
					}
				}else{
					lbEdidetdefined = false;
				}

				sql = " select fld_no__source, constant_val, obj_sl__dest, fld_no__dest, subject_pos, "
						+ " col_width, date_format, suffix, prefix, "
						+ " alignment, FLD_NAME__SOURCE "
						+ " from edi_control_det "
						+ " where win_name =  ? "
						+ " and line_no = ? "
						+ " and obj_sl__source = ? "
						+ " order by fld_no__dest " ;
			
				// Detail definitions for this form, ordered by destination field number; this
				// order fixes the column order of the output.
				ediControlDetArr = new ArrayList();
				try{
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, asWinname);
					pstmt.setInt(2, liLineNo);
					pstmt.setInt(3, liFormnoA);
					rs = pstmt.executeQuery();
					while(rs.next()){
						ediControlDet = new EdiControlDet();
						ediControlDet.fldNameSource = rs.getString("FLD_NAME__SOURCE");
						ediControlDet.fldNoSource = rs.getInt("fld_no__source");
						ediControlDet.constantVal = rs.getString("constant_val");
						ediControlDet.objSlDest = rs.getInt("obj_sl__dest");
						ediControlDet.fldNoDest = rs.getInt("fld_no__dest");
						ediControlDet.subjectPos = rs.getInt("subject_pos");
						ediControlDet.colWidth = rs.getInt("col_width");
						ediControlDet.dateFormat = rs.getString("date_format");
						ediControlDet.suffix = rs.getString("suffix");
						ediControlDet.prefix = rs.getString("prefix");
						ediControlDet.alignment = rs.getString("alignment");
						ediControlDetArr.add(ediControlDet);
					}
					if(rs != null){
						rs.close();
					}
					rs = null;
					if(pstmt != null){
						pstmt.close();
					}
					pstmt = null;
				}catch(Exception ex){
					lsErrcode = "VTOPENCUR"; //Unable to open cursor
					ex.printStackTrace();
					throw new ITMException(ex);
				}
				
				//If simple method then below is the logic to write Child Data
				if (ediControlDetArr.size() > 0){
				
					lbEdidetdefined = true;
					int noOfEdiDetRows = 0;
					noOfEdiDetRows = ediControlDetArr.size(); 

					// The rows of the form are the DetailN elements found anywhere in the DOM.
					llRowcount = getRowCount(dom, liFormno);
				
					// The first form must have at least one row; without one, the call ends with
					// VSNOHDR.
					if((liFormno == 1) && llRowcount == 0){
						lsErrcode = "VSNOHDR";
						return lsErrcode;
					}

					// tax data is written only for the first column of a detail form
					if (liFormno > 1){	
						// liPreformno remembers the last detail form seen in this line.
						// lbFirstcolumn is therefore true on the first pass into each form above
						// 1, and it is always false for form 1.
						if (liPreformno != liFormno){
							lbFirstcolumn = true;
							liPreformno = liFormno;
						}
						else{
							lbFirstcolumn = false;
						}
					}else{
						lbFirstcolumn = false;
					}
					// Rebuilt for each form from that form's metadata file; types are looked up
					// with upper-cased column names.
					fldTypeMap = setMetaData(asWinname, Integer.toString(liFormno));
					for(llRow=1; llRow <= llRowcount; llRow++){
						for(int ediDetLine = 0; ediDetLine < noOfEdiDetRows; ediDetLine++){
							ediControlDet = (EdiControlDet)ediControlDetArr.get(ediDetLine);
							liFldNoS = ediControlDet.fldNoSource;
							lsConstantVal = ediControlDet.constantVal;
							liObjSlD = ediControlDet.objSlDest;
							liFldNoD = ediControlDet.fldNoDest;
							liSubPos = ediControlDet.subjectPos;
							liColWidth = ediControlDet.colWidth;
							lsDateFormat = ediControlDet.dateFormat;
							lsSuffix = ediControlDet.suffix;
							lsPrefix = ediControlDet.prefix;
							lsAlignment = ediControlDet.alignment;
							lsStrg = lsTemp;
							lsFlddata = ""; //assign
							lsConstantVal = ediControlDet.constantVal;
						
							// A non-blank constant_val is read in this order: an FN_ function, any
							// other text containing '(', or a plain literal. A constant starting
							// with ef_fill then replaces the result with blanks.
							if(lsConstantVal != null && lsConstantVal.trim().length() != 0 ){
								// When a source column is also named, its value is read first; the
								// branches below may overwrite it.
								if ((ediControlDet.fldNameSource != null) && (ediControlDet.fldNameSource.trim().length() > 0)){
									lsFlddata = getColumnValueForLine(ediControlDet.fldNameSource, dom, Integer.toString(liFormno), llRow);
								}else
									lsFlddata = lsConstantVal;
							
								// left returns size minus one characters, so left(x, 4) yields
								// three characters to compare with FN_, without regard to case.
								if(left(lsConstantVal, 4).equalsIgnoreCase("FN_")){
									// For the constant FN_X(a,b), liPos is 4 at the opening
									// bracket, liPos1 is 6 at the comma and liPos2 is 8 at the
									// closing bracket. pos returns 0 when no comma remains, and
									// that marks the last argument.
									liPos = lsConstantVal.indexOf("(");
									liPos1 = pos(lsConstantVal, ",", 0);
									liPos4 = liPos1;
									lsFindVal = "";
									lsFldval = "";
									liPos2 = lsConstantVal.indexOf(")");
									// left(x, liPos + 1) keeps the first liPos characters, which
									// is the function name without the bracket: FN_X in the
									// example.
									lsFunc = left(lsConstantVal, liPos + 1);
									lbLoop = true;
									while(lbLoop){
										if(liPos > 0 && liPos2 > 0){ 
											// On the last argument, liPos moves back to the
											// previous comma held in liPos3, and the end of the
											// argument becomes the closing bracket.
											if(liPos1 == 0){
												// last argument: it ends at the closing bracket
												if(liPos4 > 0){
													liPos = liPos3; 
												}
												liPos1 = liPos2;
												lbLoop = false;
											}else
												liPos3 = liPos1;
											// Tracing FN_X(a,b), the first pass takes substring(5,
											// 6), which is a. The second pass, with liPos at 6 and
											// liPos1 at 8, takes substring(7, 8), which is b.
											lsVal = mid(lsConstantVal, liPos + 1, liPos + liPos1 - liPos);
											// An argument that names a column of this form is
											// replaced by the current row's value, quoted or
											// formatted by column type. Any other argument is
											// passed on as raw SQL text.
											if(fldTypeMap.containsKey(lsVal.toUpperCase())){
												lsType =(String) fldTypeMap.get(lsVal.toUpperCase());
												lsFlddata = getColumnValueForLine(lsVal, dom, Integer.toString(liFormno),llRow);
												lsFldval = lsFlddata; 
												// Character values are single-quoted after embedded
												// quotes are doubled. Every argument after the first
												// is preceded by a comma.
												if(left(lsType, 5).equalsIgnoreCase("char")){
													if((lsFindVal != null) && (lsFindVal.trim().length() > 0)){
														lsFindVal = lsFindVal + ", '"+ escapeQuote(lsFldval) + "'";
													}else{
														lsFindVal = lsFindVal + "'"+ escapeQuote(lsFldval) + "'";
													}
												}else if(left(lsType, 5).equalsIgnoreCase("nume") ||
														left(lsType, 5).equalsIgnoreCase("long") || 
														left(lsType, 5).equalsIgnoreCase("inte") ||
														left(lsType, 5).equalsIgnoreCase("real") ||
														left(lsType, 5).equalsIgnoreCase("deci")){
													lsFldval = getColumnValueForLine(ediControlDet.fldNameSource, dom, Integer.toString(liFormno), llRow);
													lsFldval = numericLiteral(lsFldval);
													if(lsFindVal != null && lsFindVal.trim().length() > 0){
														lsFindVal = lsFindVal + "," + lsFldval;
													}else{
														lsFindVal = lsFindVal + lsFldval;
													}
												}else if(left(lsType, 9).equalsIgnoreCase("datetime")){
													lsFldval = getColumnValueForLine(ediControlDet.fldNameSource, dom, Integer.toString(liFormno), llRow);
													if((lsDateFormat != null) && (lsDateFormat.trim().length() > 0)){
														lsFldval = getDateInFormat(lsFldval, lsDateFormat);
													}else{
														lsFldval = getDateInFormat(lsFldval, "yyyy-mm-dd");
													}
												}else if(left(lsType, 5).equalsIgnoreCase("date")){
													lsFldval = getColumnValueForLine(ediControlDet.fldNameSource, dom, Integer.toString(liFormno), llRow);
													if(lsDateFormat != null && lsDateFormat.trim().length() > 0){
														lsFldval = getDateInFormat(lsFldval, lsDateFormat);
													}else{
														lsFldval = getDateInFormat(lsFldval, "yyyy-mm-dd");
													}
												}else{
													// Any other column type stops the whole call with
													// VEDIERR5.
													lsErrcode = "VEDIERR5";//Unsupported column type
													return lsErrcode;
												}
											}else{
												// Arguments that are not columns, such as 10 or 'X',
												// are copied exactly as written into the argument
												// list.
												if((lsFindVal != null) && (lsFindVal.trim().length() > 0)){
													lsFindVal = lsFindVal + ", " + lsVal;
												}else{
													lsFindVal = lsFindVal + lsVal;
												}
											}
											// The scan continues from the current comma. The
											// three-argument pos returns 0 once no further comma
											// exists, and that triggers the last-argument branch.
											liPos = liPos1;
											liPos1 = pos(lsConstantVal, ",", liPos1 + 1);
										}
									}
									String funcSql = null;
									// The call runs as a one-row select from dual. The argument
									// text becomes part of the SQL itself, which is why character
									// values go through escapeQuote and numbers through
									// numericLiteral.
									funcSql = " select " + lsFunc + "( " + lsFindVal + " ) from dual";
									PreparedStatement funcPStmt = null;
									ResultSet funcRS = null;
									try{
										funcPStmt = conn.prepareStatement(funcSql);
										funcRS = funcPStmt.executeQuery();
										if(funcRS.next()){
											lsRetCode = funcRS.getString(1);
										}
										if(funcRS != null){
											funcRS.close();
										}
										funcRS = null;
										if(funcPStmt != null){
											funcPStmt.close();
										}
										funcPStmt = null;
									}catch(Exception ex){
										ex.printStackTrace();
										throw new ITMException(ex);
									}finally{
										try{
											if(funcRS != null){
												funcRS.close();
											}
											funcRS = null;
											if(funcPStmt != null){
												funcPStmt.close();
											}
											funcPStmt = null;
										}catch(Exception e){
											e.printStackTrace();
										}
									}
									// A result starting with ERROR, in any case, ends the call
									// with VTFUNCERR; left(..., 6) gives those five characters. A
									// null result becomes an empty value.
									if((lsRetCode != null) && (lsRetCode.trim().length() > 0) && (left(lsRetCode.trim(), 6)).equalsIgnoreCase("ERROR")){
										lsErrcode = "VTFUNCERR";
										return lsErrcode;
									}
									lsFlddata = (lsRetCode == null) ? "" : lsRetCode;
								}else if(pos(lsConstantVal, "(") > 0 ){ // normal func
									liPos	= pos(lsConstantVal, "(");
									liPos1 = pos(lsConstantVal, ",", 0);
									liPos4 = liPos1;
									lsFindVal = "";
									lsFldval = "";
									liPos2 = pos(lsConstantVal, ")");
									lsFunc = left(lsConstantVal, liPos);
									lbLoop = true;
									while (lbLoop){
										if ((liPos > 0) && (liPos2 > 0)){ 
											if(liPos1 == 0){
												// last argument: it ends at the closing bracket
												if(liPos4 > 0){
													liPos = liPos3; 
												}
												liPos1 = liPos2;
												lbLoop = false;
											}else{
												liPos3 = liPos1;
											}
											lsVal = mid(lsConstantVal, liPos + 1, liPos1);

											if (isnumber(lsVal)){
												liVal = Integer.parseInt(lsVal);
												lsType = (String)(fldTypeMap.get(lsVal.toUpperCase()));
												lsFlddata = getColumnValueForLine(lsVal, dom, Integer.toString(liFormno), llRow);
												lsFldval = lsFlddata;

												if (left(lsType, 5).equalsIgnoreCase("char")){
													if ((lsFindVal != null) && (lsFindVal.trim().length() > 0)){
														lsFindVal = lsFindVal + ", '" + escapeQuote(lsFldval) + "'";
													}else{
														lsFindVal = lsFindVal + "'" + escapeQuote(lsFldval) + "'";
													}
												}else if (left(lsType, 5).equalsIgnoreCase("nume") ||
														left(lsType, 5).equalsIgnoreCase("long") ||
														left(lsType, 5).equalsIgnoreCase("inte") ||
														left(lsType, 5).equalsIgnoreCase("real") ||
														left(lsType, 5).equalsIgnoreCase("deci")){
													lsFldval = numericLiteral(lsFldval);
													if ((lsFindVal != null) && (lsFindVal.trim().length() > 0)){
														lsFindVal = lsFindVal + ',' + lsFldval; 
													}else{
														lsFindVal = lsFindVal + lsFldval;
													}
												}else if (left(lsType, 9).equalsIgnoreCase("datetime")){
													if (gsDatabase.equalsIgnoreCase("oracle")){	
														lsFldval = getColumnValueForLine(lsVal, dom, Integer.toString(liFormno), llRow);
													}else{
														lsFldval = getColumnValueForLine(lsVal, dom, Integer.toString(liFormno), llRow);
													}
													if ((lsFindVal != null) && (lsFindVal.trim().length() > 0)){
														lsFindVal = lsFindVal + ", '" + escapeQuote(lsFldval) + "'";
													}else{
														lsFindVal = lsFindVal + "'" + escapeQuote(lsFldval) + "'";
													}
												}else if (left(lsType, 5).equalsIgnoreCase("date")){
													if (gsDatabase.equalsIgnoreCase("oracle")){
														lsFldval = getColumnValueForLine(lsVal, dom, Integer.toString(liFormno), llRow);
													}else{
														lsFldval = getColumnValueForLine(lsVal, dom, Integer.toString(liFormno), llRow);
													}
													if ((lsFindVal != null) && (lsFindVal.trim().length() > 0)){
														lsFindVal = lsFindVal + ", '" + escapeQuote(lsFldval) + "'";
													}else{
														lsFindVal = lsFindVal + "'" + escapeQuote(lsFldval) + "'";
													}
												} 
											}else{
												if ((lsFindVal != null) && (lsFindVal.trim().length() > 0)){
													lsFindVal = lsFindVal + ", " + lsVal;
												}else{
													lsFindVal = lsFindVal + lsVal;
												}
											}
											liPos = liPos1;
											liPos1 = pos(lsConstantVal, ",", liPos1 + 1);
										}
									}
									// The statement is built from the name part, the joined
									// arguments and a closing bracket, then run as a select from
									// dual.
									lsTotFunc = lsFunc + lsFindVal + ")";
									lsTotFunc = "select " + lsTotFunc + " from dual";	

									PreparedStatement funcPStmt = null;
									ResultSet funcRS = null;
									try{
										funcPStmt = conn.prepareStatement(lsTotFunc);
										funcRS = funcPStmt.executeQuery();
										if(funcRS.next()){
											lsRetCode = funcRS.getString(1);
										}
										if(funcRS != null){
											funcRS.close();
										}
										funcRS = null;
										if(funcPStmt != null){
											funcPStmt.close();
										}
										funcPStmt = null;
									}catch(Exception ex){
										ex.printStackTrace();
										throw new ITMException(ex);
									}finally{
										try{
											if(funcRS != null){
												funcRS.close();
											}
											funcRS = null;
											if(funcPStmt != null){
												funcPStmt.close();
											}
											funcPStmt = null;
										}catch(Exception e){
											e.printStackTrace();
										}
									}
									// The function result is trimmed before it is used as the
									// field value.
									lsFlddata = lsRetCode.trim();
								}else{
									lsFlddata = lsConstantVal;
								}
								// left(..., 8) compares seven characters with ef_fill. ef_fill(5)
								// gives five blanks and ef_fill() gives an empty string; a
								// non-numeric count ends the call with VTFILLERR.
								if(left(lsConstantVal, 8).equalsIgnoreCase("ef_fill")){
									String noOfFill = null;
									int noOfBlank = 0; 
									noOfFill = lsConstantVal.substring(lsConstantVal.indexOf("(") + 1, lsConstantVal.indexOf(")"));
									if(noOfFill == null || noOfFill.trim().length() == 0){
										noOfFill = "0";
									}
									try{
										noOfBlank = Integer.parseInt(noOfFill.trim());
									}catch(Exception ex){
										lsErrcode = "VTFILLERR";//Error parsing the fill count
										ex.printStackTrace();
										return lsErrcode;
									}
									lsFlddata = space(noOfBlank);
								}
							}else{
								// Without a constant, the value is the source column of the
								// current row.
								lsType = (String) fldTypeMap.get(ediControlDet.fldNameSource);
								lsFlddata = getColumnValueForLine(ediControlDet.fldNameSource, dom, Integer.toString(liFormno), llRow);
							}
							// Null, blank and the text null all become empty before mapping.
							if(lsFlddata == null || lsFlddata.trim().length() == 0 || lsFlddata.equalsIgnoreCase("null")){
								lsFlddata = "";
							}
							// nfEdiMapping may swap the value for a fixed destination value
							// configured for this window, line, source form and source field.
							lsFlddata = nfEdiMapping(asWinname, liLineNo, liFormnoA, liFldNoS, lsFlddata, conn);
							// Tax data is attached only when xfr_tax is Y and lbFirstcolumn is
							// set. The reference series is required, and without it the call stops
							// with VTNOTRNSER.
							if (lbFirstcolumn && (lsXfrtax != null) && lsXfrtax.equalsIgnoreCase("Y")){
								if(lsTranser == null || lsTranser.trim().length() == 0){
									lsErrcode = "VTNOTRNSER";
									return lsErrcode;
								}else{
									// Here a missing transaction id column only records VTNOTRNID
									// and processing continues; the error check at the end of the
									// row returns it if nothing fails first.
									if(lsTranidcol == null || lsTranidcol.trim().length() == 0){
										lsErrcode = "VTNOTRNID";
									}
								}

								lsLineNo = getColumnValueForLine("line_no", dom, Integer.toString(liFormno), llRow);
								String tranIdVal = getColumnValueForLine(lsTranidcol, dom, Integer.toString(1), 1);
								// Tax lines are fetched for the transaction id from row 1 of
								// Detail1 and for this row's line_no, which must parse as an
								// integer.
								lsTaxdata = gfBatchTaxData(lsTranser, tranIdVal, dom, Integer.parseInt(lsLineNo), liFormnoA +1, conn);
							}else{
								lsTaxdata = "";
							}

							// Writes one batchloaddet row per field: obj_sl is the destination
							// object, obj_ssl is the row number and fld_no is the destination
							// field number.
							if ( lsEdimedium == null || lsEdimedium.trim().length() == 0 || lsEdimedium.equalsIgnoreCase("1") ){
								try{
									batchLoadDetPstmt.setString(1, lsBatchno);
									batchLoadDetPstmt.setInt(2, 1);
									batchLoadDetPstmt.setInt(3, liObjSlD);
									batchLoadDetPstmt.setInt(4, this.llRow);
									batchLoadDetPstmt.setInt(5, liFldNoD);
									batchLoadDetPstmt.setString(6,lsFlddata);
									batchLoadDetPstmt.setString(7, lsTaxdata);
									lsFldNameDest =  ediControlDet.fldNameSource;
									batchLoadDetPstmt.setString(8, lsFldNameDest);
									batchLoadDetPstmt.executeUpdate();
								}catch(Exception e){
									e.printStackTrace();
									throw new ITMException(e);
								}
							}
							// A subject_pos above 0 stores the value in that slot of lsSubjectInfo
							// and grows the array to fit; for example, position 3 on a two-slot
							// array copies it into four slots.
							if (liSubPos > 0){
								if (lsSubjectInfo == null || lsSubjectInfo.length <= liSubPos){
									lsSubjectInfo = (lsSubjectInfo == null) ? new String[liSubPos + 1] : Arrays.copyOf(lsSubjectInfo, liSubPos + 1);
								}
								lsSubjectInfo[liSubPos] = lsFlddata;
							}
							// Medium 2 formats the value as one piece of the fixed-width text
							// line.
							if (lsEdimedium != null && lsEdimedium.trim().equalsIgnoreCase("2")){
								lsStr = new String(lsFlddata);
								liCnt = 0;
								// Any file name token equal to this source field number is
								// replaced by the trimmed value, so the output file name is built
								// from the data.
								while (liCnt < lsFile.length){
									if (lsFile[liCnt].equalsIgnoreCase(Integer.toString(liFldNoS))){
										lsFile[liCnt] = lsStr.trim();
									}
									liCnt = liCnt + 1;
								}
								// The value is padded or cut to liColWidth. With width 5, ab
								// becomes three blanks followed by ab when right-aligned, and ab
								// followed by three blanks otherwise. abcdefg keeps cdefg when
								// right-aligned and abcde otherwise.
								if (liColWidth > 0){
									if (lsStr.length() < liColWidth){										
										if ((lsAlignment != null) && (lsAlignment.equalsIgnoreCase("R"))){
											lsStr = space(liColWidth - lsStr.length()) + lsStr;
										}else{
											lsStr = lsStr + space(liColWidth - lsStr.length());
										}
									}else{
										if ((lsAlignment != null) && (lsAlignment.equalsIgnoreCase("R"))){
											lsStr = mid(lsStr, lsStr.length() - liColWidth, lsStr.length());
										}else{
											lsStr = mid(lsStr, 0, liColWidth);
										}
									}
								}
								// At most one of suffix and prefix is applied; a non-blank suffix
								// takes precedence.
								if ( lsSuffix != null && lsSuffix.trim().length() > 0 ){
									lsStr = lsStr + lsSuffix;
								}else if ( lsPrefix != null  && lsPrefix.length() > 0){
									lsStr = lsPrefix + lsStr;
								}
							}
							// Appends lsStr, which is assigned in the medium 2 branch above.
							outPutStrBuff.append(lsStr);
						}
						// Each DOM row becomes one line of outPutStrBuff.
						outPutStrBuff.append("\n");
						// An error code recorded without an immediate return, such as VTNOTRNID,
						// ends the call once the row is complete.
						if(lsErrcode != null && lsErrcode.trim().length() > 0){
							return lsErrcode;
						}
					}
					// The generic path below is used only by forms that have no detail
					// definitions.
					continue;
				}
				lbEdidetdefined = false;

				// DOMNULL is returned when no document was passed.
				if(dom == null){
					return "DOMNULL";
				}

				llRowcount = getRowCount(dom, liFormno);
				if((liFormno == 1) && (llRowcount == 0)){
					lsErrcode = "VSNOHDR";
					return lsErrcode;
				}

				// No detail definition: write every column of the form
				for(int llRow=1; llRow <= llRowcount; llRow++){
					// In this path, a missing transaction id column stops the call at once with
					// VTNOTRNID.
					if(lsXfrtax != null && lsXfrtax.equalsIgnoreCase("Y")){
						if((lsTranser == null) || (lsTranser.trim().length() == 0)){
							lsErrcode = "VTNOTRNSER";
							return lsErrcode;
						}else{
							if((lsTranidcol == null) || (lsTranidcol.trim().length() == 0)){
								lsErrcode = "VTNOTRNID";
								return lsErrcode;
							}
						}
						lsLineNo = getColumnValueForLine("line_no", dom, Integer.toString(liFormno), llRow);
						String tranId = getColumnValueForLine(lsTranidcol, dom, Integer.toString(1), 1);
						lsTaxdata = gfBatchTaxData(lsTranser, tranId, dom, Integer.parseInt(lsLineNo), liFormnoA +1, conn);
					}else{
						lsTaxdata = "";
					}
					// Maps column name to text value for this row; absent or blank values arrive
					// as the string null.
					HashMap colValMap =  getColumnValueMap(dom, llRow, Integer.toString(liFormno));
					Iterator iteratorColVal = null;
					Map.Entry meColVal = null;
					Set setColVal = null;
					String lsColName = null;
					setColVal = colValMap.entrySet();
					iteratorColVal = setColVal.iterator();
					// liFldNoS is incremented before use, so the first column gets field number 2,
					// the second gets 3, and so on.
					liFldNoS = 1;
					while(iteratorColVal.hasNext()){
						meColVal = (Map.Entry)iteratorColVal.next();
						String value = null;
						lsColName = (String)meColVal.getKey();
						lsFlddata = (String)meColVal.getValue();
						liFldNoS = liFldNoS + 1;
						lsFlddata = nfEdiMapping(asWinname, liLineNo, liFormnoA, liFldNoS, lsFlddata, conn);
						// Only field number 2, the first column, keeps the tax data; every later
						// column of the row gets an empty tax string.
						if(liFldNoS != 2)
							lsTaxdata = "";
						// This path also treats the text null as medium 1.
						if(lsEdimedium == null || lsEdimedium.trim().length() == 0 || "null".equalsIgnoreCase(lsEdimedium) || "1".equalsIgnoreCase(lsEdimedium)){
							batchLoadDetPstmt.setString(1, lsBatchno);
							batchLoadDetPstmt.setInt(2, 1);
							// liObjSlD holds whatever the last detail definition or the previous
							// generic form left in it.
							batchLoadDetPstmt.setInt(3, liObjSlD);
							batchLoadDetPstmt.setInt(4, llRow);
							batchLoadDetPstmt.setInt(5, liFldNoS);
							batchLoadDetPstmt.setString(6,lsFlddata);
							batchLoadDetPstmt.setString(7, lsTaxdata);
							batchLoadDetPstmt.setString(8, lsColName);
							batchLoadDetPstmt.executeUpdate();
						}

						// In file mode, the formatting reuses the width, alignment, suffix and
						// prefix left by the last detail definition read, and each piece is
						// collected in lsStrg.
						if(lsEdimedium != null  && lsEdimedium.trim().equalsIgnoreCase("2")){
							lsStr = lsFlddata;
							int  fileListLen = lsFile.length;
							for(int liCnt = 0; liCnt < fileListLen; liCnt++){
								if(lsFile[liCnt].equalsIgnoreCase(Integer.toString(liFldNoS))){
									lsFile[liCnt] = lsStr.trim();
								}
							}
							if(liColWidth > 0){
								if(lsStr.length() < liColWidth){										
									if("R".equalsIgnoreCase(lsAlignment)){
										lsStr = space(liColWidth - lsStr.length()) + lsStr;
									}else{
										lsStr = lsStr + space(liColWidth - lsStr.length());
									}
								}else{
									if("R".equalsIgnoreCase(lsAlignment)){
										lsStr = mid(lsStr, lsStr.length() - liColWidth, lsStr.length());
									}else{
										lsStr = mid(lsStr, 1, liColWidth);
									}
								}
							}
							if(lsSuffix != null && lsSuffix.trim().length() > 0){
								lsStr = lsStr + lsSuffix;
							}else if(lsPrefix != null && lsPrefix.trim().length() > 0){
								lsStr = lsPrefix + lsStr;
							}
							System.out.println("lsStr::"+lsStr);
							if(lsStrg == null){
								lsStrg = new ArrayList();
							}
							lsStrg.add(lsStr);	
						}
						// While a subject position is still set, the mapped value is appended to
						// outPutStrBuff.
						if(liSubPos > 0){
							outPutStrBuff.append(lsFlddata);
						}
					}
				}
				// Only forms written through the generic path reach this step, because the detail
				// path ends with continue; each such form moves the destination object on by one.
				liObjSlD = liObjSlD + 1;
			}
		}
		// Returns SUCCESS unless lsErrcode still holds an error code, which may have been left by
		// an earlier call on the same instance.
		return (lsErrcode != null && lsErrcode.trim().length() > 0) ? lsErrcode : "SUCCESS";
	}

	/* Inner class for EdiControl table - Start */
	private class EdiControlBean{
		/**
		 * Holds one edi_control row. The main query fills the columns it selects and leaves
		 * winName, the chg fields, transferMode and the event fields null.
		 */
		String winName = null;
		int lineNo;
		String entity;
		String entitySource = null;
		String entitySourceRef = null;
		String winNameLoad = null;
		String chgUser = null;
		Timestamp chgDate = null;
		String chgTerm = null;
		String xfrTax = null;
		String refSer = null;
		String subjectStr = null;
		String entityAddnl = null;
		String statOption = null;
		String ediMedium = null;
		String columnSeprator = null;
		String interpretNull = null;
		String transferMode = null;
		String ediEvent = null;
		String ediEventRef = null;
	}
	/* Inner class for EdiControl table - End */

	/* Inner class for EdiControlDet table - Start */
	private class EdiControlDet{
		/**
		 * Holds one edi_control_det definition: which source field or constant feeds which
		 * destination object and field, and how the value is formatted in file output.
		 */
		int fldNoSource;
		String  constantVal = null;
		int objSlDest;
		int fldNoDest;
		int subjectPos;
		int colWidth;
		String dateFormat = null;
		String suffix = null;
		String prefix = null;
		String alignment;
		String fldNameSource = null;
	}
	/* Inner class for EdiControlDet table - End */

	/* Insert statements for the batch load tables */
	String insBatchLoad = "insert into batchload( batch_id, tran_sl, win_name, load_stat, edi_addr, chg_date, chg_user, chg_term, load_mode ) "
			+" values( ?, 1, ?, 'N', ?, ?, ?, ?, ? )";
	/**
	 * Parameter order for batchloaddet is batch id, tran_sl, obj_sl, obj_ssl, fld_no, fld_data,
	 * fld_tax and col_name; both callers bind tran_sl as 1.
	 */
	String insBatchLoadDet = "insert into batchloaddet (batch_id,tran_sl,obj_sl, obj_ssl,fld_no, fld_data, fld_tax,col_name) "
			+"	values ( ?, ?, ?, ?, ?, ?, ?, ? ) ";
	/**
	 * Database name from CommonConstants; the date branches of the plain function path compare it
	 * with oracle, ignoring case.
	 */
	String gsDatabase = CommonConstants.DB_NAME;

	/* Generates the batch id from the I-BL (or GENERAL) key string */
	private String generateTranId(String winName, String xsiteCode, Connection conn) throws Exception{
		// Reads the key string, id column and series from the I-BL transetup row, or from the
		// GENERAL row when I-BL is missing. It passes them to TransIDGenerator together with a
		// small XML holding the site and today's date.
		PreparedStatement lstmt = null;
		ResultSet lrs = null;
		String keyStringQuery = null, tranId = null, tranDate = null, tranSer = "", keyString = "", keyCol = "";
		
		try{
			sql = "select key_string, TRAN_ID_COL, REF_SER "
					+ " from transetup " 
					+ " where upper(tran_window) = 'I-BL' ";
			lstmt = conn.prepareStatement(sql);
			lrs = lstmt.executeQuery();
			if(lrs.next()){
				keyString = lrs.getString("key_string");
				keyCol = lrs.getString("TRAN_ID_COL");
				tranSer = lrs.getString("REF_SER");
			}else{
				if(lrs != null){
					lrs.close();
				}
				lrs = null;
				if(lstmt != null){
					lstmt.close();
				}
				sql = "select key_string, TRAN_ID_COL, REF_SER "
						+ " from transetup where tran_window = 'GENERAL' ";
				lstmt = conn.prepareStatement(sql);
			    lrs = lstmt.executeQuery();
			    if(lrs.next()){
			    	keyString = lrs.getString("key_string");
			    	keyCol = lrs.getString("TRAN_ID_COL");
			    	tranSer = lrs.getString("REF_SER");
			    }
			}
			if(lrs != null){
				lrs.close();
			}
			lrs = null;
			if(lstmt != null){
				lstmt.close();
			}
			lstmt = null;
			// Today's date in application date format, passed as tran_date.
			tranDate = getCurrdateAppFormat();
			String xmlValues = "";
			// Only Detail1 carries values; site_code comes from the caller as given, even when it
			// is empty.
			xmlValues = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>";
			xmlValues += "<Header></Header>";
			xmlValues += "<Detail1>";
			xmlValues += "<site_code>" +   xsiteCode + "</site_code>";
			xmlValues += "<tran_date>" +   tranDate + "</tran_date>";
			xmlValues += "</Detail1></Root>";
			TransIDGenerator tg = new TransIDGenerator(xmlValues, userid, CommonConstants.DB_NAME);
			// The generator builds the id from the series, id column and key string over the same
			// connection. Its exceptions are printed and rethrown to the caller.
			tranId = tg.generateTranSeqID(tranSer, keyCol, keyString, conn);
		}catch (SQLException se){
			se.printStackTrace();
			throw se;
		}catch (Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			if(lstmt != null){
				lstmt.close();
				lstmt = null;
			}
		}
		return tranId;
	}

	/**
	 * Builds a map from column name to column type for one form from a metadata XML file on disk.
	 * On any error it prints the trace and returns whatever it has collected so far, which may be
	 * an empty map.
	 */
	private HashMap setMetaData(String winName, String objContext){
		Document dom = null;
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		int parentNodeListLength = 0;
		int childNodeListLength = 0;
		String tagName = null;
		String tagValue = null;
		String colName = "";
		String colType = "";
		String childNodeName = "";
		String fldType = "";
		String ObjName = "";
		String filename = "";
		HashMap colTypeMap = null;
		try{
			colTypeMap = new HashMap();
			String metaPath=CommonConstants.JBOSSHOME;
			// Window w_sorder with context 2 gives sorder12.xml: the first two characters of the
			// window are dropped, then 1 and the form number are appended.
			ObjName = winName.substring(2, winName.length()) + "1" +objContext;
			filename = metaPath + File.separator + "bin" + File.separator + "metadata" + File.separator + ObjName.trim() +".xml";
			File file = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off, and entity references are
			// not expanded, before the file is parsed.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder parser1 = dbFactory.newDocumentBuilder();
			dom = parser1.parse(file);
			NodeList columnsNodeList = dom.getElementsByTagName("table_column");
			int tableColLength = columnsNodeList.getLength();
			for(int i = 0; i < tableColLength; i++){
				NodeList columnNodeList = columnsNodeList.item(i).getChildNodes();
				int tableColChildLength = columnNodeList.getLength();
				for(int j = 0; j < tableColChildLength; j++){
					Node colNode = columnNodeList.item(j);
					tagName = colNode.getNodeName();
					// Reads the type and name children of each table_column. If either child is
					// missing, the value from the previous column is reused.
					if (tagName.equals("type")){
						colType = colNode.getFirstChild().getNodeValue();
					}
					if (tagName.equals("name")){
						colName = colNode.getFirstChild().getNodeValue();
					}
				}
				// Key and type are both upper-cased, so callers look up with upper-cased names and
				// compare types without regard to case.
				colTypeMap.put(colName.trim().toUpperCase(), colType.trim().toUpperCase());
			}
			return colTypeMap;
		} catch (FileNotFoundException fileNotFound){
			fileNotFound.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return colTypeMap;
	}

	/**
	 * A plain substring that takes an end index, not a length: mid("abcdefg", 2, 7) gives cdefg.
	 */
	private String mid(String lsStr, int start, int liColWidth){
		return lsStr.substring(start, liColWidth); 
	}

	/**
	 * Returns the first size minus one characters, or an empty string when the text is shorter:
	 * left("FN_ABC", 4) gives FN_ and left("ab", 5) gives an empty string. size must be at least
	 * 1.
	 */
	private String left(String src, int size){
		if( src.length() < size - 1 ){
			return "";
		}
		return src.substring( 0, size - 1 );
	}

	/**
	 * Splits on any character of seperator and drops empty pieces, so a||b split on '|' gives a
	 * and b.
	 */
	private String [] fGetTokens( String str, String seperator ) {
		String val = null;
		ArrayList sArr = new ArrayList();
		StringTokenizer st = new StringTokenizer( str, seperator );
		while( st.hasMoreTokens() ) {
			val = st.nextToken();
			sArr.add( val );
		}
		st = null;
		int lenArr = 0;
		lenArr = sArr.size();
		String[] str1 = new String[ lenArr ];
		for( int cnt = 0;cnt < lenArr; cnt++ ) {
			str1[ cnt ] = ( String ) sArr.get( cnt );
		}
		return str1;
	}
	
	/**
	 * Appends asString to the file at asFilepath and returns an error code: VFLEIOERR for a failed
	 * write and VEFCLERR for a failed close.
	 */
	private String nfFileOpen(String asFilepath, String asString){
		String lsErrcode = null;
		File ediFile = null;
		FileWriter ediFileWtr = null;
		try{
			// Append mode keeps existing content and creates the file if it does not exist.
			ediFileWtr = new FileWriter(asFilepath, true);
			System.out.println("asString::"+asString);
			int iLength = asString.length();
			ediFile = null;
			if(ediFile == null){
				lsErrcode = "VBFILEOPEN";//Unable to open file
			}
			String lsWrite = asString;
			char[] writeCharArr = new char[lsWrite.length()];
			lsWrite.getChars(0, lsWrite.length(),writeCharArr,0);
			ediFileWtr.write(writeCharArr);
		}catch(Exception ex){
			lsErrcode = "VFLEIOERR";//File IO Error
			ex.printStackTrace();
		}finally{
			try{
				ediFileWtr.close();
				ediFileWtr = null;
				ediFile = null;
			}catch(Exception e){
				lsErrcode = "VEFCLERR";//Error in file close
				e.printStackTrace();
			}
		}
		return lsErrcode;
	}
	
	/**
	 * Translates one field value. If edi_mapping has a row for this window, line, source form,
	 * source field and trimmed value, and its type is F, value__dest is returned; otherwise the
	 * data comes back unchanged.
	 */
	private String nfEdiMapping(String asWinname, int aiLineNo, int aiFormnoA, int aiFldNoS, String asFlddata, Connection conn){
		// Returns value__dest for a fixed ('F') mapping of the trimmed value, otherwise the original data
		String lsValueDest = null;
		String lsDestValueType = null;
		String lsOrigData = null;
		lsOrigData = asFlddata; 
		asFlddata = asFlddata.trim();
		String sql = null;
		PreparedStatement mappingPStmt = null;
		ResultSet mappingRS = null;
		// A window with no mapping rows at all returns before the keyed lookup is made.
		sql = "select count( * ) cnt from edi_mapping "
				+ " where win_name = ? ";
		int countEdiMapping = 0;
		try{
			mappingPStmt = conn.prepareStatement(sql);
			mappingPStmt.setString(1, asWinname);
			mappingRS = mappingPStmt.executeQuery();
			if(mappingRS.next()){
				countEdiMapping = mappingRS.getInt("cnt");
			}	
			if(mappingRS != null){
				mappingRS.close();
			}
			mappingRS = null;
			if(mappingPStmt != null){
				mappingPStmt.close();
			}
			mappingPStmt = null;			
		}catch(Exception e){
			e.printStackTrace();
			return lsOrigData;
		}finally{
			try{
				if(mappingRS != null){
					mappingRS.close();
				}
				mappingRS = null;
				if(mappingPStmt != null){
					mappingPStmt.close();
				}
				mappingPStmt = null;
			}catch(Exception e){
			}
		}
		// This early return gives the trimmed value, while a missed lookup or a query failure
		// below returns the untrimmed original.
		if(countEdiMapping == 0){
			return asFlddata;
		}

		sql = "select value__dest, dest_value_type from edi_mapping "
				+ " where win_name = ? "
				+ " and line_no = ? "
				+ " and obj_sl__source = ? "
				+ " and fld_no__source = ? "
				+ " and value__source = ? ";
		try{
			mappingPStmt = conn.prepareStatement(sql);
			mappingPStmt.setString(1, asWinname);
			mappingPStmt.setInt(2, aiLineNo);
			mappingPStmt.setInt(3, aiFormnoA);
			mappingPStmt.setInt(4, aiFldNoS);
			mappingPStmt.setString(5, asFlddata);
			mappingRS = mappingPStmt.executeQuery();
			if(mappingRS.next()){
				lsValueDest = mappingRS.getString("value__dest");
				lsDestValueType = mappingRS.getString("dest_value_type");
			}else{
				// No mapping row for this exact value keeps the original, untrimmed data.
				return lsOrigData;
			}
			if(mappingRS != null){
				mappingRS.close();
			}
			mappingRS = null;
			if(mappingPStmt != null){
				mappingPStmt.close();
			}
			mappingPStmt = null;
		}catch(Exception e){
			e.printStackTrace();
			return lsOrigData;
		}finally{
			try{
				if(mappingRS != null){
					mappingRS.close();
				}
				mappingRS = null;
				if(mappingPStmt != null){
					mappingPStmt.close();
				}
				mappingPStmt = null;
			}catch(Exception e){
			}
		}
		// Only dest_value_type F substitutes the destination value; any other type keeps the
		// original.
		if("F".equalsIgnoreCase(lsDestValueType)){
			return lsValueDest;
		}else{
			return lsOrigData;
		}
	}

	/**
	 * Returns true for every line, so the caller never skips a line because of this check.
	 */
	private boolean efCheckCondition(String asWinname, int liLineNo, Document dom, Connection conn){
		String lsCompValue = null;
		String lsOper = null;
		String lsEdiMethod = null;
		String lsTotFunc = null;
		String lsRetCode = null;
		String mcoltype = null;
		String lsColOperator = null;
		boolean lbFlag = true;
		String lxChkValue = null;
		String lxCompValue = null;
		EdiValuesBean ediVal = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = null;
		return lbFlag;
	}

	private class EdiValuesBean{
		String winName = null;
		int lineNo;
		int colNo;
		String compOperator = null;
		String compValue = null;
		String ediMethod = null;
		int lineNoVal;
		String colOperator; 
	}

	/**
	 * The two-argument pos is plain indexOf: it gives -1 when the text is absent and 0 for a match
	 * at the start.
	 */
	private int pos(String str, String searchChar){ 
		return str.indexOf(searchChar);
	}
	
	/**
	 * The three-argument pos maps not found to 0, so 0 means no further match. A match at index 0
	 * also reads as 0.
	 */
	private int pos(String str, String searchChar ,int position){
		return (str.indexOf(searchChar,position)) == -1 ? 0 : str.indexOf(searchChar, position) ;
	}
	
	/**
	 * Returns noOfSpaces blanks; zero or a negative count gives an empty string.
	 */
	private String space(int noOfSpaces){
		String blankStr = null;
		blankStr = "";
		for(int cnt = 0; cnt < noOfSpaces; cnt++){
			blankStr = blankStr + " ";
		}
		return blankStr;
	}

	// Doubles single quotes so a value can be placed inside an SQL string literal
	private String escapeQuote(String val){
		// For example, it's becomes it''s; null stays null.
		return (val == null) ? val : val.replace("'", "''");
	}

	// Returns the value as a numeric SQL literal, or NULL when it is not a number
	private String numericLiteral(String val){
		// Blank or null text is returned unchanged, ' 12.5 ' becomes 12.5, and non-numeric text
		// becomes the SQL keyword null, so the built call receives NULL.
		if(val == null || val.trim().length() == 0){
			return val;
		}
		try{
			new BigDecimal(val.trim());
			return val.trim();
		}catch(NumberFormatException nex){
			return "null";
		}
	}
	
	/**
	 * Counts DetailN elements anywhere in the document, so formNo 2 counts Detail2 elements. A
	 * null document gives -1, which makes the caller's row loops run zero times.
	 */
	private int getRowCount(Document dom, int formNo){
		int rowCount = 0;
		NodeList detailList = null;
		String detail = null;
		detail = "Detail" + formNo;
		if(dom == null){
			return -1;
		}
		detailList = dom.getElementsByTagName(detail);
		rowCount = detailList.getLength();
		return rowCount; 
	}
	
	/* Inner EdiControlFileBean class - Start */
	private class EdiControlFileBean{
		int liFileobj;
		String lsFileName = null;
		String lsFilepath = null;
	}
	/* Inner EdiControlFileBean class - End */
	
	private boolean isnumber(String str)
	{
		// True only for text that Integer.parseInt accepts: 12 and -3 pass, while 12.5, ' 12' with
		// a leading blank and 3000000000 fail.
		try{
			Integer.parseInt(str);
	  		return true;
		}catch(NumberFormatException nex){
	  		return false;
		}catch(Exception ex){
			return false;
		}
	}

	/* This function returns the column value of the xml file for the given line
	 * number and the given form number.
	 */
	public String getColumnValueForLine(String colName,Document dom, String formNo,int lineNo)throws ITMException
	{
		Node elementName = null;
		Node parentNode = null;
		NodeList elementList = null;
		NodeList detailList = null;
		Element elementAttr = null;
		String columnName = "";
		String columnValue = null;
		boolean continueLoop = true;
		boolean isFormNo = false;
		E12GenericUtility genUtility = new E12GenericUtility();

		try
		{
			// formNo is parsed as an integer, so 01 and 1 both select Detail1.
			detailList = dom.getElementsByTagName("Detail"+Integer.parseInt(formNo));
        
			// lineNo is 1-based, so row 1 is item 0. Any failure while reading is wrapped in
			// ITMException.
			columnValue = genUtility.getColumnValueFromNode(colName,detailList.item(lineNo-1));
			return columnValue;
		}catch(Exception e){
			throw new ITMException(e);
		}
	} 
	
	/**
	 * Reformats a Timestamp from the database date pattern to the application date pattern; a
	 * parse failure gives an empty string.
	 */
	private String getCurrdateAppFormat(Timestamp ts){
		String dateAf = "";
		try{
			Object date = null;
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
			date = sdf.parse(ts.toString());
			dateAf = (new SimpleDateFormat(genericUtility.getApplDateFormat())).format(date).toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return dateAf;
	}
	
	/**
	 * Returns today's date at midnight in the application date format, or an empty string on
	 * failure.
	 */
	private String getCurrdateAppFormat(){
		String currAppdate = "";
		Timestamp currDate = null;
		try{
			Object date = null;
			currDate = new Timestamp(System.currentTimeMillis());
			System.out.println(genericUtility.getDBDateFormat());
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
			date = sdf.parse(currDate.toString());
			// Formatting through the database pattern drops the time, and 00:00:00.0 is appended.
			// Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss text, so the database pattern must
			// produce that date layout.
			currDate = Timestamp.valueOf((sdf.format(date).toString()) + " 00:00:00.0");
			currAppdate = (new SimpleDateFormat(genericUtility.getApplDateFormat())).format(currDate).toString(); 
		}catch(Exception e){
			e.printStackTrace();
		}
		return currAppdate;
	}

	/**
	 * A minimal FIFO over an ArrayList with a read position; items are never removed, only read
	 * past.
	 */
	private class Queue{
		ArrayList data = new ArrayList();
		int pos = 0;
		public void offer(Object dat){
			data.add(dat);
		}
		
		public Object poll(){
			// With two items, successive polls return item 0, item 1 and item 1 again, then null
			// once pos is greater than the size.
			if(data.size() == 0 || data.size() < pos){
				return null;
			}
			int t = pos; 
			// When pos equals the size, t steps back by one, so the last item is returned a second
			// time.
			t = t == data.size() ? pos - 1 : t;
			pos++;
			return data.get(t);
		}
	}
	
	/**
	 * Prints each element on its own line to standard output.
	 */
	private void printArray(String[] lsFile){
		for(int cnt = 0; cnt < lsFile.length; cnt++){
			System.out.println(lsFile[cnt]);
		}
	}
	
	/**
	 * Rewrites a date given as dd/MM/yyyy text into the given SimpleDateFormat pattern.
	 * Unparseable input prints the error and returns null.
	 */
	private String getDateInFormat(String date,String format)
	{
		String currDate = null;
		Date dt = null;
		SimpleDateFormat sdf = null;
		try{
			// The input pattern is fixed, whatever format the caller passes for the output.
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			dt = sdf.parse(date);
			sdf = new SimpleDateFormat(format);
			currDate = sdf.format(dt).toString();
			System.out.println(currDate);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception in getCurrdateWoTimeInDBFormat :::"+e.getMessage());
		}
		return currDate;
	}
	
	/**
	 * Chooses the partner table from the entity letter and returns its edi_addr for the code, or
	 * null when no row matches.
	 */
	private String nfGetEdiAddress(char asEntity, String asEntityCode, Connection conn) throws Exception{
		String sql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String lsEdiAddr = null;
		// C reads customer, O or the digit 0 reads site, S reads supplier and L reads loanparty.
		switch (asEntity)
		{
		case 'C' :
			sql = "select edi_addr from customer where cust_code = ? ";
			break;
		case 'O' :
		case '0' :
			sql = "select edi_addr from site where site_code = ? ";
			break;
		case 'S' : 
			sql = "select edi_addr from supplier where supp_code = ? ";
			break;
		case 'L' : 
			sql = "select edi_addr from loanparty where party_code = ? ";
			break;

		default :
			break;
		
		}
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, asEntityCode);
		rs = pstmt.executeQuery();
		if (rs.next()){
			lsEdiAddr = rs.getString("edi_addr");
		}		
		if (rs != null){
			rs.close();
		}
		rs = null;
		if(pstmt != null){
			pstmt.close();
		}
		pstmt = null;
		return lsEdiAddr;
	}

	/**
	 * Builds the tax string for one transaction line from taxtran. Each tax row contributes its
	 * code, percent, taxable amount, tax amount, change status, form, form date and account,
	 * separated by tabs, and the final tab is replaced by '|'.
	 */
	private String gfBatchTaxData(String asRefser, String asTranId, Document dom, int asLineno, int aiFormNo, Connection conn) throws Exception{
		String lsTaxstr = "", lsErrcode = null, lsTaxform = null, lsAcct = null, lsChgStat = null, lsPaytax = null;
		long llLen = 0;
		double lcTaxperc = 0, lcTaxableAmt = 0, lcTaxAmt = 0;
		Timestamp ldtTfdate = null;
		String lsTaxCode = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Form number 0 gives no tax data; the callers pass the 1-based form number.
		if(aiFormNo == 0){
			return "";
		}

		String sql = null;

		// Rows are ordered by line_no__tax within the line, which fixes the order of the segments
		// in the string.
		sql = "	select tax_perc,taxable_amt,tax_amt, chg_stat,tax_form,tax_form_date,acct_code,pay_tax,tax_code "
				+ " from taxtran "
				+ " where tran_code = ? "
				+ "		and tran_id = ? "
				+ "		and line_no = ?  order by tran_code, tran_id, line_no, line_no__tax ";
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1,  asRefser);
		pstmt.setString(2, asTranId);
		pstmt.setInt(3, asLineno);
		rs = pstmt.executeQuery();
		while (rs.next()){
			lcTaxperc = rs.getDouble("tax_perc");
			lcTaxableAmt = rs.getDouble("taxable_amt");
			lcTaxAmt = rs.getDouble("tax_amt");
			lsChgStat = rs.getString("chg_stat");
			lsTaxform = rs.getString("tax_form");
			ldtTfdate =	rs.getTimestamp("tax_form_date");
			lsAcct = rs.getString("acct_code");
			lsPaytax = rs.getString("pay_tax");
			lsTaxCode = rs.getString("tax_code");

			// A blank account or change status becomes empty, a missing form date becomes the
			// current time, and a blank pay_tax becomes N.
			if(lsAcct == null || lsAcct.trim().length() == 0){
				lsAcct = "";
			}
			if(lsChgStat == null || lsChgStat.trim().length() == 0){
				lsChgStat = "";
			}
			if(ldtTfdate == null){
				ldtTfdate = new Timestamp(System.currentTimeMillis());
			}
			if(lsPaytax == null || lsPaytax.trim().length() == 0){
				lsPaytax = "N";
			}
			// Numbers go through Double.toString, so 18 percent on 100 appears as 18.0 and 100.0.
			lsTaxstr = lsTaxstr + lsTaxCode + "\t" + Double.toString(lcTaxperc) + "\t" + Double.toString(lcTaxableAmt) + "\t" + Double.toString(lcTaxAmt)
			+ "\t" + lsChgStat + "\t" + lsTaxform + "\t" + ldtTfdate.toString() + "\t" + lsAcct + "\t";
		}
		llLen = (lsTaxstr != null) ? lsTaxstr.length() : 0;
		if((lsTaxstr != null) && (lsTaxstr.trim().length() > 0)){
			// Only the very last tab is cut and replaced, so segments from several tax rows stay
			// joined by tabs and only the end carries '|'.
			lsTaxstr = lsTaxstr.substring(0, (int)llLen - 1) + "|";
		}else{
			lsTaxstr = "";
		}
		return lsTaxstr;
	}

	/**
	 * Maps each element child of one DetailN row to its text. Form 1 always uses the first
	 * Detail1, whatever lineNo is; other forms use row lineNo, counted from 1. An error returns
	 * the map built so far.
	 */
	private HashMap getColumnValueMap(Document dom, int lineNo, String formNo){
		NodeList detailList = null;
		HashMap detailMap = new HashMap();
		NodeList detNodeList = null;
		try{
			detailList = dom.getElementsByTagName("Detail"+ formNo);
			if("1".equalsIgnoreCase(formNo)){
				detNodeList = detNodeList = detailList.item(0).getChildNodes();
			}else{
				detNodeList = detailList.item(lineNo-1).getChildNodes();
			}
			String colName = null;
			String colVal = null;
			Node colNode = null;
			int noOfColumns = detNodeList.getLength();
			for(int colIdx = 0; colIdx < noOfColumns; colIdx++){
				colNode = detNodeList.item(colIdx);
				if(colNode.getNodeType() == Node.ELEMENT_NODE){
					colName = colNode.getNodeName();
					// An element with no child, or with blank text, is stored as the string null.
					// HashMap does not keep the order of the elements.
					colVal = (colNode.getFirstChild() != null ? colNode.getFirstChild().getNodeValue() : "null" );
					detailMap.put(colName, (( colVal != null && colVal.trim().length() > 0 ) ? colVal : "null") );
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return detailMap;
	}
	
	private void printMap(HashMap hmap){
		Iterator iteratorMap = null;
		Set setMap = null;
		Map.Entry entry = null;
		setMap = hmap.entrySet();
		iteratorMap = setMap.iterator();
		while(iteratorMap.hasNext()){
			entry = (Map.Entry)iteratorMap.next();
			String tKey = null;
			String supplierCode = null;
			tKey = (String)entry.getKey();
		}
	}
}
