package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;
import ibase.wrkflw.utility.WorkflowLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The two actionHandler overloads and the two generateEdi overloads all lead into
 * nfCreateEdiMultiLogic. getConnection, getUserInfo and setUserInfo are inherited from
 * ActionHandlerEJB, and every other value the export needs is held in the fields below.
 */
@Stateless
public class E12GenerateEDIEJB extends ActionHandlerEJB implements E12GenerateEDILocal, E12GenerateEDIRemote{
    /**
     * Filled by setInitialContext from the application connection properties; the handlers below
     * build their own local contexts instead of using it.
     */
    protected transient InitialContext initialContext = null;
    String termid = null;
    /**
     * Loop positions for the export: liLineNo is the current edi_control line, liFormno the
     * 1-based form number, liFormnoA the same form counted from 0 as stored in obj_sl__source, and
     * liFldNoS the source field number passed to nfEdiMapping.
     */
    int liLineNo,liFldNoS,liObjSlD,liFldNoD,liFormno,liEntform,liFormnoA,liSubPos;
    int liRet,liPos,liPos1,liPos2,liVal,liPos3,liPos4,liCtr,liPreformno;
    /**
     * Working copies of the current edi_control row. lsErrcode decides both the return value of
     * nfCreateEdiMultiLogic and whether its connection is committed, so any path that sets it also
     * suppresses the commit.
     */
    String lsEntity,lsEntitySource,lsEntitySourceRef,lsWinNameLoad,lsFindVal,lsEdiAddr,lsErrbuf,lsErrcode = null;
    /**
     * lsFlddata carries one field's value through constant handling, function calls, value mapping
     * and output; lsRetCode holds the last database function result.
     */
    String lsEntityCode,lsType,lsBatchno,lsFlddata,lsConstantVal,lsVal,lsFldval,lsFunc,lsTotFunc,lsRetCode,lsKeystr,lsThiswin;
    String[] lsSubjectInfo = null;
    String lsSubjectStr,lsSubject,lsTaxdata,lsEntityAddnl,lsEntityNext,lsTranidSer,lsKeystrSl,lsMailoption,lsStatOption;
    /**
     * lsTableName and lsTranIdentifier come from the first edi_control_det row of a form. They
     * give medium 4 its target table and the comma-separated key columns used to find rows to
     * replace.
     */
    String lsLineNo,lsFldNameDest = null,lsFldNameSrc = null, lsTableName = "", lsTranIdentifier = "";
    Timestamp ldToday = null;
    /**
     * llRowcount is the number of DetailN elements for the current form, and llRow is the 1-based
     * row being exported.
     */
    int llRowcount,llRow,llTotRows,ret,llCount,llTotfld;
    /**
     * lbFirstcolumn enables tax data for a row. It is switched on only for forms above 1, when
     * that form is met for the first time in the current line.
     */
    boolean lbLoop = true, lbSendconfirm = true, lbEdidetdefined = false;
    boolean lbFirstcolumn = true;
    String lsMailServer,lsMailBox,lsMailId,lsFilename,lsMailApplication,lsMailNo,lsMailName;
    String lsNull = null;
    /**
     * Per-line settings: lsTranser is the reference series used as tran_code for tax rows,
     * lsTranidcol the header column holding the transaction id, lsXfrtax is Y to include tax, and
     * lsEdimedium is the output medium code.
     */
    String lsTranser,lsTranidcol,lsXfrtax,lsEdimedium,lsColumnsep,lsNullInter;
    String lsTable,lsTran,lsTable1,lsTable2,lsTable3,lsSql,lsTranId,lsWhere;
    String[] lsTranid,lsTranValue;
    /**
     * File settings for medium 2. lsFile holds the '|'-separated pieces of the configured file
     * name; any piece equal to a source field number is replaced by that field's value.
     */
    String lsFileName,lsFilepath,lsFileNameOld,lspathonly;
    String[] lsFile;
    int liBound,liRow,liMaxcol,liMaxrow,i,j,liCnt,llFound;
    String lsDateFormat,lsSuffix,lsPrefix,lsAlignment,lsColumn,lsFilepathOld,lsVarValue,lsFilepath1;
    ArrayList lsStrg,lsTemp;
    /**
     * Number of obj_forms rows for the window; the form loop runs from 1 up to this count.
     */
    int aiMaxobj = 0;
    String lsString = null,lsStr = null;
    /**
     * liColWidth is the fixed width for medium 2 text; 0 or less leaves the value neither padded
     * nor cut.
     */
    int liFileNum,liFilewrite,liFileclose,liColWidth,liFileobjOld,liFileobj;

    String userid = null;

    /**
     * Shared statement and result set, reused by the main method's queries one after another. Each
     * query closes them before the next one starts, and the finally block closes whatever is still
     * open.
     */
    PreparedStatement pstmt                         = null;
    ResultSet         rs                            = null;
    String sql = null;
    EdiControlBean ediRow = null;
    ArrayList ediRowsList = null;
    ArrayList ediControlDetArr = null;
    /**
     * Rows of edi_control_file for the window, read back through the small Queue class.
     */
    Queue ediControlFileQue = null;
    EdiControlFileBean ediCtrlFile = null;
    /**
     * fldTypeMap maps an upper-case column name to its upper-case data type from the form
     * metadata; fldNameMap maps a column position such as "3" to its upper-case name.
     */
    HashMap fldTypeMap = null;
    HashMap fldNameMap = null;
    ArrayList lnvoData = null;
    EdiControlDet ediControlDet = null;
    EdiControlBean ediRows = null;

    String tranIdFile = null;

    E12GenericUtility genericUtility = new E12GenericUtility() ;
    String asWinname = null;

    /**
     * When this holds "B", nfCreateEdiMultiLogic returns an empty string before reading any
     * configuration.
     */
    String gsRunMode = null;

    /**
     * Statement and result set for edi_control_file lookups, kept as fields so the finally block
     * can close them.
     */
    PreparedStatement   ediFilePStmt        = null;
    ResultSet           ediFileRS           = null;
    /**
     * Plain-text output: the text of each exported field is appended, and a newline follows every
     * row.
     */
    StringBuffer        outPutStrBuff       = new StringBuffer();

    /**
     * batchLoadPstmt inserts one batchload header per edi_control line and is closed right after
     * that insert. batchLoadDetPstmt stays open for the whole run and inserts one batchloaddet row
     * per field.
     */
    PreparedStatement   batchLoadPstmt      = null;
    PreparedStatement   batchLoadDetPstmt   = null;
    /**
     * Connection shared by the main method and by the insert and delete helpers, so medium 4
     * writes join the same transaction that is committed or rolled back at the end.
     */
    Connection          conn                = null;
    
    
    /**
     * Batch header insert: tran_sl is fixed at 1 and load_stat at 'N'. The eight placeholders
     * take, in order, batch id, load window, EDI address, change date, user, terminal, load mode
     * and reference transaction id.
     */
    String insBatchLoad ="insert into batchload( "+
                         "batch_id, tran_sl, win_name, load_stat, edi_addr, chg_date, chg_user, chg_term, load_mode, "+
                         "tran_id__ref )"+
                         "  values( "+
                         "?, 1, ?, 'N', ?, ?, ?, ?, ?, ? )";
    /**
     * Batch detail insert, one row per exported field: batch id, tran_sl, destination object
     * number, row number as obj_ssl, field number, value, tax string and column name.
     */
    String  insBatchLoadDet = "insert into batchloaddet (batch_id,tran_sl,obj_sl, obj_ssl,fld_no, fld_data, fld_tax,col_name) "+
                         "\tvalues ( ?, ?, ?, ?, ?, ?, ?, ? ) ";


    String gsDatabase = CommonConstants.DB_NAME;
    protected InitialContext ctx = null;
    
/**
 * Entry point for an action that supplies no XML. It takes objName and loginCode from the extra
 * parameters, builds the user and lets generateEdi read the transaction itself; for example,
 * objName=abc~~loginCode=U1 gives object abc and user U1. A result of SUCCESS becomes
 * SEND_SUCCESS, error codes pass through unchanged, and any exception is wrapped in ITMException.
 */
@Override  public String actionHandler( String tranID, String xtraParams, String forcedFlag ) throws RemoteException, ITMException {
	  BaseLogger.log("9", null, null, new StringBuilder("EDI : 129 xtraParams [").append(xtraParams).append("]  \n tranID [").append(tranID).append("]").toString());
	  String responseStr = "";
	try {
		  String objName = "";
		  String userId = "";
		  String allRefID = "";

		  // Each part is matched with contains and split on '=', so the value is the text between
		  // the first and second '='. A part such as objName= with nothing after it throws an
		  // index exception, which is wrapped below.
		  String[] xtraParamsArray = xtraParams.split("~~");
		  for(int i=0; i< xtraParamsArray.length; i++){
		    if(xtraParamsArray[i].contains("objName=")){
		      String[] objNameArray = xtraParamsArray[i].split("=");
		      objName = objNameArray[1];
		    }
		    if(xtraParamsArray[i].contains("loginCode=")){
		      String[] loginCodeArray = xtraParamsArray[i].split("=");
		      userId = loginCodeArray[1];
		    }
		  }
		   AppConnectParm appConnect = new AppConnectParm();
		    InitialContext  ctx = new InitialContext( appConnect.getProperty());
		   CommonDBAccessEJB commonDBAccessLocal = new CommonDBAccessEJB();
		   UserInfoBean userInfo = commonDBAccessLocal.createUserInfo(userId);
		   BaseLogger.log("3", userInfo, null, new StringBuilder("EDI : userInfo [").append(userInfo.toString()).append("]").toString());

		   // refSer is passed empty; generateEdi replaces it with REF_SER from the object details
		   // when those are available.
		   responseStr = generateEdi(objName, tranID, "", userInfo, xtraParams);

		  if("SUCCESS".equalsIgnoreCase(responseStr)){
		    responseStr = "SEND_SUCCESS";
		  }

		}catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		  BaseLogger.log("2", null, null, new StringBuilder("EDI : responseStr [").append(responseStr).append("]").toString());

		return responseStr;

	  }

/**
 * Same flow as the other handler, but the caller's XML is forwarded, so generateEdi parses it
 * directly instead of fetching the transaction.
 */
@Override  public String actionHandler( String tranID, String xtraParams, String forcedFlag,String xmlDataAll ) throws RemoteException, ITMException 
  {
	  BaseLogger.log("3", null, null, new StringBuilder("EDI : 129 xtraParams [").append(xtraParams).append("]  \n tranID [").append(tranID).append("]").toString());
	  BaseLogger.log("9", null, null, new StringBuilder("EDI : 129 xmlDataAll [").append(xmlDataAll).append("] ").toString());
	  String responseStr = "";
	try {
		String objName = "";
		String userId = "";
		String allRefID = "";
		String[] xtraParamsArray = xtraParams.split("~~");
		for(int i=0; i< xtraParamsArray.length; i++){
		    if(xtraParamsArray[i].contains("objName=")){
		      String[] objNameArray = xtraParamsArray[i].split("=");
		      objName = objNameArray[1];
		    }
		    if(xtraParamsArray[i].contains("loginCode=")){
		      String[] loginCodeArray = xtraParamsArray[i].split("=");
		      userId = loginCodeArray[1];
		    }
		  }
		 AppConnectParm appConnect = new AppConnectParm();
		    InitialContext  ctx = new InitialContext( appConnect.getProperty());
		   
		   CommonDBAccessEJB commonDBAccessLocal = new CommonDBAccessEJB();
		   UserInfoBean userInfo = commonDBAccessLocal.createUserInfo(userId);
		   BaseLogger.log("3", userInfo, null, new StringBuilder("EDI : userInfo [").append(userInfo.toString()).append("]").toString());
		   
		   responseStr = generateEdi(objName, tranID, "", userInfo, xtraParams, xmlDataAll);

	   if("SUCCESS".equalsIgnoreCase(responseStr)){
	     responseStr = "SEND_SUCCESS";
	   }
		}catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		      BaseLogger.log("2", null, null, new StringBuilder("EDI : responseStr [").append(responseStr).append("]").toString());
		   
		return responseStr;
	  }
	  
  /**
   * Fetches the transaction as XML and exports it. With a usable transaction database name (not
   * null, not blank and not the text null), the form list and the object details are read in that
   * user's context; otherwise only the form list is read and the detail map stays empty. The XML
   * is requested in mode "2" with the form count, header key types, tax forms and reference
   * series, then parsed and passed on with the window name w_ followed by objName.
   */
  @Override public String generateEdi( String objName, String refId, String refSer, UserInfoBean userInfo, String xtraParams ) throws Exception,ITMException {
        AppConnectParm appConnect = new AppConnectParm();
        InitialContext  ctx = new InitialContext( appConnect.getProperty());
        DBAccessEJB dbAccess=new DBAccessEJB();
        String transDB = userInfo.getTransDB();
        
        ArrayList objFormsDetailList = null;
        
        HashMap objDetailMap = new HashMap(); 
                  
                ArrayList taxList =new ArrayList();
        if( transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0  ) {
           objFormsDetailList = dbAccess.getObjFormsDetailList( objName,  userInfo );
           objDetailMap            = dbAccess.getObjDetailMap(objName,userInfo);
          } else {
           objFormsDetailList = dbAccess.getObjFormsDetailList( objName );
          }
        
        if(objDetailMap != null){
        BaseLogger.log("3", userInfo, null, new StringBuilder("taxList:[").append(objDetailMap.get("TAX_FORMS")).append("]").toString());
        
        // TAX_FORMS is a comma-separated list and is split keeping empty entries, so "2,3" gives
        // the entries 2 and 3.
        taxList = getTokenList((String)objDetailMap.get("TAX_FORMS"),",");
        BaseLogger.log("3", userInfo, null, new StringBuilder("taxList::[").append(taxList).append("]").toString());
        // REF_SER from the object details replaces any refSer passed in, and a missing entry sets
        // it to null.
        refSer = objDetailMap.get("REF_SER") != null ?(String)objDetailMap.get("REF_SER") : null;
        BaseLogger.log("3", userInfo, null, new StringBuilder("refSer:[").append(refSer).append("]").toString());
        
        }
        
        MasterDataStatefulEJB masterDataStatefulEJB = new MasterDataStatefulEJB();
        // objFormsDetailList must be non-null here, because its size is the form count sent with
        // the request.
        String retXMLStr = masterDataStatefulEJB.getTransactionXMLForEdit( objName, "2", objFormsDetailList.size(), refId, getHeaderPKFieldTypes( objName, userInfo ), null, taxList, refSer, userInfo.toString() );
        BaseLogger.log("3", userInfo, null, new StringBuilder("Generate EDI : retXMLStr::").append(retXMLStr).toString());
        Document dom = parseString(retXMLStr);
        
        String result  = nfCreateEdiMultiLogic(dom,new StringBuilder("w_").append(objName).toString(), xtraParams);
        
        BaseLogger.log("3", userInfo, null, new StringBuilder("Result::").append(result).toString());
        
       
        masterDataStatefulEJB = null;
        dbAccess = null;

        return result;
              
    }

  /**
   * Exports XML the caller already holds, skipping every database read for the transaction. The
   * string must be a complete document, because parseString fails on malformed input.
   */
  @Override public String generateEdi( String objName, String refId, String refSer, UserInfoBean userInfo, String xtraParams, String xmlDataAll ) throws Exception,ITMException {
      String retXMLStr = xmlDataAll;
      Document dom = parseString(retXMLStr);
      String result  = nfCreateEdiMultiLogic(dom,new StringBuilder("w_").append(objName).toString(), xtraParams);
      BaseLogger.log("3", userInfo, null, new StringBuilder("Result::").append(result).toString());     
      return result;
  		}

    /**
     * Builds the header key type string from form 1's metadata, each type followed by a colon, so
     * the types char and number give "char:number:" with a trailing colon.
     */
    private String getHeaderPKFieldTypes( String objName, UserInfoBean userInfo ) throws Exception {
        DWObject dwObj = getDWObject( objName, 1, userInfo );
        ArrayList    primaryKeyDataTypeList          = dwObj.getPrimaryKeyDataTypeList();
        StringBuffer        headerPKFieldDataTypesBuff  = new StringBuffer();
        for( int i = 0 ; i < primaryKeyDataTypeList.size() ; i++ ) {
            headerPKFieldDataTypesBuff.append((String)primaryKeyDataTypeList.get( i )).append( ":" );
        }
        return headerPKFieldDataTypesBuff.toString();
    }
    
    /**
     * Loads the metadata object for a form, named objName followed by "2" and the form number, so
     * object abc and form 1 give abc21. Any failure is logged and rethrown as ITMException.
     */
    private DWObject getDWObject( String objName, int formNo, UserInfoBean userInfo ) throws ITMException {
        DWObject dwObject = null;
        try {
            String      metaDataFileName= "";
            String      formName        = "";

            metaDataFileName = new StringBuilder(String.valueOf(objName)).append("2").append(formNo).toString();

            if( formName != null && formName.trim().length() > 0 && ! "null".equalsIgnoreCase( formName ) ) {
                metaDataFileName = new StringBuilder(String.valueOf(objName)).append("2").append(formName).toString();
            }

           DWFactory dws = new DWFactory( userInfo);

           dwObject = dws.getDataWindow( metaDataFileName );
           return dwObject;


        } catch( Exception e ) {
            WorkflowLogger.info(new StringBuilder("Exception :SignManagerEJB :getDWObject :").append(e).toString());
            throw new ITMException( e );
        }
    }


    /**
     * Parses a string into a namespace-aware DOM and drops comments. The XML declaration is first
     * set by setXmlDec, and the text is encoded with the application encoding before parsing.
     * Parse errors are logged and rethrown as ITMException.
     */
    @Override
    public Document parseString (String xmlString) throws ITMException {
        Document dom = null;

        try {
            E12GenericUtility genericUtility=new E12GenericUtility();
            xmlString = genericUtility.setXmlDec(xmlString);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setIgnoringComments(true);
            // external entities are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            OutputStreamWriter out = new OutputStreamWriter(System.err,CommonConstants.ENCODING);
            ByteArrayInputStream baos = new ByteArrayInputStream( xmlString.getBytes( CommonConstants.ENCODING ) );
            dom = db.parse( baos );
        }catch(Exception e) {
            BaseLogger.log("0", null, null, new StringBuilder("Exception : MasterStatefulEJB : parseString :").append(e).toString());
            e.printStackTrace();
            throw new ITMException(e);
        }
        return dom;
    }
    
    /**
     * Runs the export for one window against a parsed transaction. For each edi_control line that
     * passes efCheckCondition, it creates a batch number and possibly a batchload header, then
     * walks every form and row of the DOM and writes values by the line's medium: blank or 1 to
     * batchloaddet, 2 to padded text, 3 to an XML file named after the batch, 4 to direct inserts.
     * It returns SUCCESS, an empty string in batch run mode, or the first error code raised.
     */
    @Override
    public String nfCreateEdiMultiLogic(Document dom,String Winname,String xtraParams) throws Exception ,ITMException {
        // Per-run resets; the other fields keep values from earlier runs on this instance until
        // they are overwritten.
        liPreformno = 0;
        lsErrcode = null;
        lbFirstcolumn = false;
    	String fldName = "";
    	asWinname = Winname;
    	// termId is read with this spelling; the lower-case termid key is read only when the I-BL
    	// key string is missing.
    	termid = genericUtility.getValueFromXTRA_PARAMS( xtraParams, "termId");
    	String userId = genericUtility.getValueFromXTRA_PARAMS( xtraParams, "loginCode");
    	  BaseLogger.log("2", null, null, new StringBuilder("GenerateEDI : termid [").append(termid).append("] asWinname [").append(asWinname).append("]").toString());
    	  if("B".equalsIgnoreCase(gsRunMode)){
    	      return "";
    	    }
 
    	try{
    	    
    		// Reuses the inherited user if one is set; otherwise it builds the user from the login
    		// code and stores it for later calls.
    		UserInfoBean userInfo = getUserInfo();
    	     if (userInfo == null) {
    	     DBAccessEJB dbAccessEJB = new DBAccessEJB();
    	       userInfo = dbAccessEJB.createUserInfo(userId);
    	       setUserInfo(userInfo);
    	     	}
    	    
    	    // Both insert statements are prepared on the shared connection before any line is
    	    // processed; the detail statement is reused for every field.
    	    conn = getConnection();
    	    batchLoadPstmt = conn.prepareStatement(insBatchLoad);
    	      batchLoadDetPstmt = conn.prepareStatement(insBatchLoadDet);
    	    
    	    // tran_id_col names the header column that holds the transaction id; tax lookups stop
    	    // with an error code when it is blank.
    	    sql = "select tran_id_col, mail_option from transetup where upper(tran_window) = upper( ? )";
    	    pstmt = this.conn.prepareStatement(sql);
    	    pstmt.setString( 1, asWinname );
    	    rs = pstmt.executeQuery();
    	    if (rs.next()) {
    	      lsTranidcol = rs.getString("tran_id_col");
    	      lsMailoption = rs.getString("mail_option");
    	    }
    	    rs.close();rs = null;pstmt.close();pstmt = null;
    	    
    	    
    	    // The I-BL setup row supplies the key string; when it has no row, the GENERAL row is
    	    // used instead.
    	    lsThiswin = "I-BL";
    	    
    	    sql = "select key_string from transetup "+
    	    " where upper(tran_window) = ? ";
    	    pstmt = this.conn.prepareStatement(sql);
    	    pstmt.setString(1, lsThiswin);
    	    rs = pstmt.executeQuery();
    	    if (rs.next()) {
    	    	lsKeystr = rs.getString("key_string");
    	    } else {
    	    	termid = genericUtility.getValueFromXTRA_PARAMS( xtraParams, "termid");
    	    	if( rs != null ){
    	    		rs.close();
    	    	}
    	    	rs = null;
    	    	if( pstmt != null ){
    	    		pstmt.close();
    	    	}
    	    	sql = "select key_string from transetup where tran_window = 'GENERAL' ";
    	    	pstmt = this.conn.prepareStatement(sql);
    	    	rs = pstmt.executeQuery();
    	    	if (rs.next()) {
    	    		lsKeystr = rs.getString("key_string");
    	    	}
    	    }
    	    rs.close();rs = null;pstmt.close();pstmt = null;
    	    
    	    // Only lines with no event, or with an event equal to the window itself, are exported
    	    // here.
    	    ediRowsList = new ArrayList();
    	    sql = "select line_no, entity, entity_source, entity_source_ref,  win_name__load, subject_str, entity_addnl, ref_ser, xfr_tax, stat_option,  edi_medium,column_seprator,interpret_null  from edi_control where win_name = ? "+
    	    " and (edi_event is null or win_name = edi_event) ";
    	    pstmt = this.conn.prepareStatement(sql);
    	    pstmt.setString(1, asWinname);
    	    
    	    rs = pstmt.executeQuery();
    	    while ( rs.next() ){
    	    	ediRows = new EdiControlBean ();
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
    	    rs.close();rs = null;pstmt.close();pstmt = null;
    	    
    	    int noOfEdiRows = 0, cnt =  0;
    	    noOfEdiRows = ediRowsList.size();
    	    sql = "select count( * ) cnt from obj_forms where win_name = ? ";
    	    pstmt = this.conn.prepareStatement( sql );
    	    pstmt.setString( 1, asWinname );
    	    rs = pstmt.executeQuery();
    	    if ( rs.next() ) {
    	    	aiMaxobj = rs.getInt("cnt");
    	    }
    	    rs.close();rs = null;
    	    pstmt.close();pstmt = null;
    	    // One pass per edi_control line. Its row values are copied into fields because the
    	    // helpers and later steps read them from there.
    	    for ( cnt = 0; cnt < noOfEdiRows; cnt++) {
    	    	ediRows = (EdiControlBean)ediRowsList.get(cnt);
    	    	liLineNo = ediRows.lineNo;
    	    	lsEntity = ediRows.entity;
    	    	lsEntitySource = ediRows.entitySource;
    	    	lsEntitySourceRef = ediRows.entitySourceRef;
    	    	lsWinNameLoad = ediRows.winNameLoad;
    	    	lsXfrtax = ediRows.xfrTax;
    	    	lsTranser = ediRows.refSer;
    	    	lsSubjectStr = ediRows.subjectStr;
    	    	lsEntityAddnl = ediRows.entityAddnl;
    	    	lsStatOption = ediRows.statOption;
    	    	lsEdimedium = ediRows.ediMedium;
    	    	lsColumnsep = ediRows.columnSeprator;
    	    	lsNullInter = ediRows.interpretNull;
    	      
    	    	// Reset so that the first detail form of each line counts as newly visited.
    	    	liPreformno = 0;
    	 	    // Lines whose edi_control_values conditions fail are skipped entirely, with no
    	 	    // batch number or header created.
    	 	    if ( efCheckCondition(asWinname, liLineNo, dom, conn) ){
 	    		   	StringBuffer xmlOutPutBuff = new StringBuffer();
 	    		   	
 	        	    StringBuffer sqlBuff = null;
 	        	    StringBuffer fieldNamesBuff = null;
 	        	    StringBuffer fieldValuesBuff = null;
 	        	    String insertQuery = "";
 	        	    
 	        	    StringBuffer selectSqlBuff = null;
 	        	    String selectQuery = "";
 	        	    
 	        	    StringBuffer deleteSqlBuff = null;
 	        	    String deletetQuery = "";
 	        	    
 	        	    // Key columns of the target table for medium 4, filled from tran_identifier in
 	        	    // the first det row of a form.
 	        	    ArrayList<String> primaryKeyList = new ArrayList<String>();
 	        	   
 	    		    // Medium 3 builds a whole XML document in memory for each line. Rows are added
 	    		    // as DetailN elements, and the root is closed after the last form.
 	    		    if("3".equalsIgnoreCase(lsEdimedium))
 	    		       {
 	    		         xmlOutPutBuff.append("<root>");
 	    		       } 
 	    		    
 	    		     // Table names and the transaction id column for the window; the id column is
 	    		     // split on commas into lsTranid.
 	    		     String transetupSql = null;
 	    		     transetupSql="SELECT transetup.table_name,  transetup.table_name_det1,  transetup.table_name_det2,  transetup.table_name_det3,  transetup.tran_id_col   FROM transetup  WHERE transetup.tran_window = ? ";
 	    		     pstmt = this.conn.prepareStatement(transetupSql);
 	   	    	     pstmt.setString(1, asWinname);
 	   	    	     rs = pstmt.executeQuery();
 	   	    	     if (rs.next()) {
 	   	    	    	 lsTable    = rs.getString("table_name");
		   	    	     lsTable1    = rs.getString("table_name_det1");
		   	    	     lsTable2    = rs.getString("table_name_det2");
		   	    	     lsTable3    = rs.getString("table_name_det3");
		   	    	     lsTranId    = rs.getString("tran_id_col");
 	   	    	     }
 	   	    		rs.close();
 	   	    		rs = null;
 	   	    		pstmt.close();
 	   	    		pstmt = null;
 	   	    		 lsTranid  = fGetTokens(lsTranId,",");
 	   	    	     BaseLogger.log("3", null, null, new StringBuilder("GenerateEDI : lsTranid [").append(lsTranid).append("] lsEdimedium [").append(lsEdimedium).append("]").toString());
 	   	    	     
 	   	    	      // Medium 2 takes only the first edi_control_file row, in file_object order,
 	   	    	      // as its output file settings.
 	   	    	      if ("2".equalsIgnoreCase (lsEdimedium)) {
 	   	    	    	
 	   	    	    	String ediFileSql = null;
 	   		    		ediFileSql = " SELECT edi_control_file.file_object,  edi_control_file.file_name,  edi_control_file.file_path "+
 	   		    		" FROM edi_control_file  "+
 	   		    		" WHERE ( edi_control_file.win_name = ? )  "+
 	   		    		" order by file_object ";
 	   		    		  
 	   		    		ediFilePStmt = this.conn.prepareStatement(ediFileSql);
 	   		    		
 	   		    		ediFilePStmt.setString(1, asWinname);     
 	   		                       
 	   		    		ediFileRS = ediFilePStmt.executeQuery();
 	   		    		ediControlFileQue = new Queue();
 	   		    		
 	   		    		if ( ediFileRS.next() ) {
 	   		    			ediCtrlFile = new EdiControlFileBean();
 	   		    			ediCtrlFile.liFileobj = ediFileRS.getInt("file_object");
 	   		    			ediCtrlFile.lsFileName = ediFileRS.getString("file_name");
 	   		    			ediCtrlFile.lsFilepath = ediFileRS.getString("file_path");
 	   		    		lspathonly = ediCtrlFile.lsFilepath;
 	   		    		  
 	   		    			ediControlFileQue.offer( ediCtrlFile );
 	   		    		}
 	   		    		
 	   		    		ediFileRS.close();
		 		      	ediFileRS = null;
		 		      	ediFilePStmt.close();
		 		        ediFilePStmt = null;
 	   		    		
 	   		    		// The first poll returns that first row, or null when the window has no
 	   		    		// file rows.
 	   		    		ediCtrlFile = (EdiControlFileBean)ediControlFileQue.poll();
 	 	   		    		
 	   		    		if ( ediCtrlFile != null ) {
 	   		    			
 	   		    			liFileobj = ediCtrlFile.liFileobj;
 	   		    			lsFileName = ediCtrlFile.lsFileName;
 	   		    			lsFilepath = ediCtrlFile.lsFilepath;
 	   		    		}
 	 	   		    		
 	   		    		// A blank file path falls back to the outbound_edi_xml element of the
 	   		    		// application configuration file.
 	   		    		if("".equalsIgnoreCase(E12GenericUtility.checkNull(ediCtrlFile.lsFilepath)))
						{
							DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
							DocumentBuilder db=dbf.newDocumentBuilder();
							
							Document document= db.parse("/IBASEHOME/ibase.xml"); 
							
							lsFilepath=document.getElementsByTagName("outbound_edi_xml").item(0).getFirstChild().getNodeValue();

						}
 	 	 
 	 	   		      	File mkd = null;
 	 	 			 	try
 	 	 				 	{
 	 	 					// Missing directories are created. A failure here aborts the run
 	 	 					// through the outer catch, which rolls back.
 	 	 					mkd = new File(lsFilepath);
 	 	 					if(!mkd.exists())
 	 	 					{   
 	 	 						mkd.mkdirs();
 	 	 					}
 	 	 				}catch(Exception e)
 	 	 				{
 	 	 					BaseLogger.log("0", null, null, new StringBuilder("Exception :RunMRPPrcEJB :setValuesInBrow():").append(e.getMessage()).append(":").toString());
 	 	 					e.printStackTrace();
 	 	 					throw new ITMException(e);
 	 	 				}
 	 	 			 	mkd = null;
 	  	 		     
 	 	 				liFileobjOld = liFileobj;
 	 	 				lsFileNameOld = lsFileName;
 	 	 				lsFilepathOld = lsFilepath;

 	 	 				liCnt = 1;
 	 	 				// The file name is split on '|' with empty pieces dropped, so INV|3|.txt
 	 	 				// gives INV, 3 and .txt. A piece equal to a source field number is later
 	 	 				// replaced by that field's value.
 	 	 				lsFile = fGetTokens( lsFileName, "|");             
 	 	 				liCnt = lsFile.length;
 	 	 				
 	   		    	}
    	    		
 	   	    		// A blank entity reference is treated as absent (null).
 	   	    		lsEntitySourceRef = (lsEntitySourceRef != null && lsEntitySourceRef.trim().length() > 0) ? lsEntitySourceRef.trim() : null;
 	   	    		
 	   	            // Entity source P means the reference itself is the entity code. A leading
 	   	            // digit 0 to 6 names a form counted from 0, so "0" reads the reference column
 	   	            // from the first Detail1 row. Any other value returns an error code at once;
 	   	            // because lsErrcode is set, the finally block skips the commit. A null entity
 	   	            // source throws and is rolled back by the outer catch.
 	   	            if ("P".equalsIgnoreCase(lsEntitySource)) {
 	   	            	lsEntityCode = lsEntitySourceRef;
 	   	            } else if (lsEntitySource.charAt(0) >= '0' && lsEntitySource.charAt(0) <= '6') {
 	   	            	liEntform = Integer.parseInt(lsEntitySource) + 1;
 	   	            	lsEntityCode = getColumnValueForLine( lsEntitySourceRef,dom, Integer.toString(liEntform),1);
 	   	            }  else {
 	   	                lsErrcode = "VEDIERR3";
 	   	                return lsErrcode;
 	   	            }
 	   	            
 	   	            
 	   	         
 	   	 		String loginSiteCode = genericUtility.getValueFromXTRA_PARAMS( xtraParams, "loginSiteCode");
 	   	    		
 	   	    		
 	   	    		// Every line gets its own batch number from the I-BL numbering setup and the
 	   	    		// login site. It becomes the batch_id of all rows written for the line and,
 	   	    		// for medium 3, the output file name.
 	   	    		lsBatchno = generateTranId(  "I-BL", loginSiteCode, this.conn);
 	   	    		
 	   	    		ldToday = new Timestamp(System.currentTimeMillis());
 	   	    		
 	   	    		// Without a load window, the rows are tagged with the exporting window.
 	   	    		if (lsWinNameLoad == null  || lsWinNameLoad.trim().length() == 0) {
 	   	    			lsWinNameLoad = asWinname;
 	   	    		}
 	   	    		
 	   	    		//To get the dbID from detail1
 	   	         NodeList detailNodeList = dom.getElementsByTagName("Detail1");
 	   	         // The first Detail1 element must exist and carry a dbID attribute, otherwise this
 	   	         // lookup throws and the run is rolled back; its value becomes the header's
 	   	         // reference id.
 	   	         Node detailNode = detailNodeList.item(0);
 	   	         String tranIdRef = checkNull(detailNode.getAttributes().getNamedItem("dbID").getNodeValue());
 	   	         BaseLogger.log("3", null, null, new StringBuilder("tranIdRef:[").append(tranIdRef).append("]").toString());
 	   	    			
 	   	    		// Mediums blank, 1, 3 and 4 get a batchload header, and medium 2 does not. The
 	   	    		// header statement is closed after its single insert and prepared again here
 	   	    		// for the next line.
 	   	    		if ( lsEdimedium == null || lsEdimedium.trim().length() == 0 || lsEdimedium.trim().equalsIgnoreCase("1") || lsEdimedium.trim().equalsIgnoreCase("3") || "4".equalsIgnoreCase(lsEdimedium)) {
 	   	    			
 	   	    		if ( batchLoadPstmt == null ) {
 	   	    			batchLoadPstmt = conn.prepareStatement(insBatchLoad);
 	   	    		}
 	   	    		batchLoadPstmt.setString(1, lsBatchno);
 	   	    		batchLoadPstmt.setString(2, lsWinNameLoad);
 	   	    		batchLoadPstmt.setString(3, lsEdiAddr);
 	   	    		batchLoadPstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
 	   	    		batchLoadPstmt.setString(5, userid);
 	   	    		batchLoadPstmt.setString(6, termid);
 	   	    		
 	   	    		String asEditopt = null;
 	   	    		// The load mode is always bound as SQL null.
 	   	    		batchLoadPstmt.setString(7, asEditopt);
 	   	    		batchLoadPstmt.setString(8, tranIdRef);
 	   	    		
 	   	    		batchLoadPstmt.executeUpdate(); 
 	   	    		batchLoadPstmt.close();    
 	   	    		batchLoadPstmt = null;
 	   	    		
 	   	    		}
 	   	    		  
 	   	    		
 	   	    		// Forms are numbered from 1, as in the DetailN tags, while edi_control_det and
 	   	    		// edi_mapping store them from 0, hence liFormnoA.
 	   	    		liFormno = 1;
 	   	    		while ( liFormno <= aiMaxobj ) {
 	   	    			
 	   	    			liFormnoA =  liFormno - 1;
 	   	    			
 	   	    			// If the line has any det rows, forms without det rows of their own are
 	   	    			// skipped. If it has none at all, every form goes to the unmapped branch,
 	   	    			// which exports all columns.
 	   	    			long llDetcount = 0;
 	   	    			sql = "select count(1) cnt from edi_control_det "+
 	   	    			"\twhere win_name = ?  "+
 	   	    			" and line_no = ? ";
 	   		                  
 	   	    			pstmt = this.conn.prepareStatement( sql );
 	   	    			pstmt.setString( 1, asWinname );
 	   	    			pstmt.setInt( 2, liLineNo);
 	   		                    
 	   	    		    rs = pstmt.executeQuery();
 	   	    		    
 	   	    		    if ( rs.next() ) {
 	   	    		    	llDetcount = rs.getInt("cnt");
 	   	    		    }
 	   	    		    rs.close();rs = null;
 	   	    		    pstmt.close();pstmt = null;
 	   		                  
 	   	    		    if ( llDetcount > 0 ) {
 	   	    		    	lbEdidetdefined = true;
 	   	    		    	sql = "select count(1) as cnt from edi_control_det "+
 	   	    		    	" where win_name = ? "+
 	   	    		    	"\tand line_no = ? "+
 	   	    		    	"\tand obj_sl__source = ? ";
 	   	    		    	pstmt = this.conn.prepareStatement( sql );
 	   	    		    	pstmt.setString( 1, asWinname );
 	   	    		    	pstmt.setInt( 2, liLineNo );
 	   	    		    	pstmt.setInt( 3, liFormnoA );
 	   		                        
 	   	    		    	rs = pstmt.executeQuery();
 	   		                        
 	   	    		    	if ( rs.next() ) {
 	   	    		    		llDetcount = rs.getInt("cnt");
 	   	    		    	}
 	   	    		    	rs.close();rs = null;
 	   	    		    	pstmt.close();pstmt = null;
 	   		                        
 	   		                        
 	   	    		    	if ( llDetcount <= 0 ) { 
 	   	    		    		liFormno++;
 	   	    		    		continue;
 	   	    		    	}
 	   	    		    }else {
 	   	    		    	lbEdidetdefined = false;
 	   	    		    }
 	   		                  
 	   		                  
 	   	    		    // Ordered by destination field number, so output columns follow
 	   	    		    // destination order.
 	   	    		    sql = " select fld_no__source, constant_val, obj_sl__dest, fld_no__dest, subject_pos, "+
 	   	    		    " col_width, date_format, suffix, prefix, "+
 	   	    		    " alignment, FLD_NAME__SOURCE, FLD_NAME__DEST , table_name, tran_identifier "+
 	   	    		    " from edi_control_det "+
 	   	    		    " where win_name =  ? "+
 	   	    		    " and line_no = ? "+
 	   	    		    " and obj_sl__source = ? "+
 	   	    		    " order by fld_no__dest ";
 	   	    		    
 	   	    		    ediControlDetArr = new ArrayList();
 	   		                  
 	   	    		    try {
 	   		                        
 	   		  
 	   	    		    	pstmt = this.conn.prepareStatement( sql );
 	   	    		    	pstmt.setString( 1, asWinname );
 	   	    		    	pstmt.setInt( 2, liLineNo );
 	   	    		    	pstmt.setInt( 3, liFormnoA );
 	   		                        
 	   	    		    	rs = pstmt.executeQuery();
 	   		  
 	   	    		    	
 	   	    		    	while( rs.next() ) {
 	   	    		    		//set table name and primary key
 	   	    		    		if(rs.isFirst())
 	   	    		    		{
 	   	    		    			// Target table and key columns are read from the first det row
 	   	    		    			// only; for example, tran_identifier "tran_id,line_no" gives
 	   	    		    			// the keys tran_id and line_no. An empty value leaves the key
 	   	    		    			// list from the previous form of this line in place.
 	   	    		    			lsTableName = checkNull(rs.getString("table_name")).trim();
 		    	    		    		BaseLogger.log("3", null, null, new StringBuilder("Table Name:[").append(lsTableName).append("]").toString());
 		    	    		    		
 		    	    		    		lsTranIdentifier = checkNull(rs.getString("tran_identifier")).trim();
 		    	    		    		BaseLogger.log("3", null, null, new StringBuilder("Primary Key:[").append(lsTranIdentifier).append("]").toString());
 		    	    		    		if(!"".equalsIgnoreCase(lsTranIdentifier))
 		    	    		    		{
 		    	    		    			String[] primaryKeyArray = lsTranIdentifier.split(",");
 		    	    		    			primaryKeyList = new ArrayList<String>();
 		    	    		    			for(int i = 0;i < primaryKeyArray.length;i++)
 		    	    		    			{
 		    	    		    				primaryKeyList.add(primaryKeyArray[i]);
 		    	    		    			}
 		    	    		    		}
 	   	    		    			
 	   	    		    		}
 	   	    		    		ediControlDet = new EdiControlDet();
 	   	    		    		ediControlDet.fldNameSource  = rs.getString("FLD_NAME__SOURCE");
 	   		            		ediControlDet.fldNoSource  = rs.getInt("fld_no__source");
 	   		            	
 	   		            		ediControlDet.constantVal  = rs.getString("constant_val");
 	   		            		ediControlDet.objSlDest  = rs.getInt("obj_sl__dest");
 	   		            		ediControlDet.fldNoDest  = rs.getInt("fld_no__dest");
 	   		            		ediControlDet.subjectPos  = rs.getInt("subject_pos");
 	   		            		ediControlDet.colWidth  = rs.getInt("col_width");
 	   		            		ediControlDet.dateFormat  = rs.getString("date_format");
 	   		            		ediControlDet.suffix  = rs.getString("suffix");
 	   		            		ediControlDet.prefix  = rs.getString("prefix");
 	   		            		ediControlDet.alignment  = rs.getString("alignment");
 	   		            		ediControlDet.fldNameDest  = rs.getString("FLD_NAME__DEST"); 
 	   		            		ediControlDet.tableName  = rs.getString("table_name");
 	   		            		ediControlDet.tranIdentifier = rs.getString("tran_identifier");
 	   		            		ediControlDetArr.add( ediControlDet );
 	   	    		    	}
 	   	    		    	rs.close();rs = null;
 	   	    		    	pstmt.close();pstmt = null;
 	   	    		    	
 	   	    		    }catch( Exception ex ) {
 	   	    		        lsErrcode = "VTOPENCUR";
 	   	    		        ex.printStackTrace();
 	   		                        
 	   	    		        throw new ITMException(ex);
 	   		                       
 	   	    		    }
 	   	    		    
 	   	    		    // Configured branch: each det row picks one value from each DOM row.
 	   	    		    if ( ediControlDetArr.size() > 0 ) {
 	   	    		    	lbEdidetdefined = true;
 	   	    		    	int noOfEdiDetRows = 0;
 	   	    		    	noOfEdiDetRows = ediControlDetArr.size();
 	   	    		    	llRowcount = getRowCount( dom, liFormno);
 	   		                        
 	   		                        
 	   	    		    	// A header form with no Detail1 element stops the run with an error
 	   	    		    	// code.
 	   	    		    	if ( ( liFormno == 1 ) && ( llRowcount == 0 ) ) {
 	   	    		    		lsErrcode = "VSNOHDR";
 	   	    		    		return lsErrcode;
 	   	    		    	}
 	   		                        
 	   	    		    	// lbFirstcolumn is true for forms above 1 on their first visit in this
 	   	    		    	// line and stays true for all their rows; form 1 never gets tax data
 	   	    		    	// here.
 	   	    		    	if (liFormno > 1) {
 	   	    		    		if ( liPreformno != liFormno ) {
 	   	    		    			lbFirstcolumn = true;
 	   	    		    			liPreformno = liFormno;
 	   	    		    		}else {
 	   	    		    			lbFirstcolumn = false;
 	   	    		    		}
 	   	    		    	}else {
 	   	    		    		lbFirstcolumn = false;
 	   	    		    	}
 	   		                        
 	   	    		    	// Column types and positions come from this form's metadata file;
 	   	    		    	// getColumTypeMap explains how the file is named.
 	   	    		    	fldTypeMap = getColumTypeMap( asWinname, Integer.toString( liFormno ));
 	   	    		    	fldNameMap = getColumnNameMap( asWinname, Integer.toString( liFormno ));
 	   		                  
 	   	    		    	// Rows are 1-based; DOM lookups use llRow - 1 because
 	   	    		    	// getElementsByTagName indexes from 0.
 	   	    		    	for (llRow = 1;llRow <= llRowcount; llRow++) {
 	   	    		    		
 	   	    		    		//to get the attribute node for each line
								if("3".equalsIgnoreCase(lsEdimedium))
								{
									String objname = lsWinNameLoad;
									BaseLogger.log("3", null, null, new StringBuilder("GenerateEDI : objname::").append(objname).toString());
									if(objname.startsWith("w_"))
									{
										objname=objname.substring(2);
									}
									else if (objname.startsWith("w"))
									{
										objname=objname.substring(1);
									}
									// Medium 3 opens a DetailN element per row that carries the
									// same attributes as the source row, then adds an attribute
									// element copied from the row-th attribute element of the
									// whole document.
									String detailAttributes = getAttributeNode(dom,new StringBuilder("Detail").append(liFormno).toString(),llRow-1);
 									xmlOutPutBuff.append("<Detail").append(liFormno).append(new StringBuilder(" ").append(detailAttributes).toString()).append(" >");
									String attributes = getAttributeNode(dom,"attribute",llRow-1);
									xmlOutPutBuff.append("<attribute ").append(attributes).append(" />");
								}
								if("4".equalsIgnoreCase(lsEdimedium))
								{
									// Medium 4 starts fresh INSERT, SELECT COUNT and DELETE
									// builders for each row; key clauses are appended as fields
									// are processed.
									fieldNamesBuff = new StringBuffer();
									fieldValuesBuff = new StringBuffer();
									sqlBuff = new StringBuffer("INSERT INTO ");
									insertQuery = "";
									
									selectSqlBuff = new StringBuffer(new StringBuilder("SELECT COUNT(1) AS COUNT FROM ").append(lsTableName).append(" WHERE ").toString());
									selectQuery = "";
									
									deleteSqlBuff = new StringBuffer(new StringBuilder("DELETE FROM ").append(lsTableName).append(" WHERE ").toString());
									deletetQuery = "";
								}

 	   	    		    		// Each det row yields one field value, transformed in this order:
 	   	    		    		// source or constant, FN_ or ef_fill handling, blank clean-up,
 	   	    		    		// value mapping, tax, then output.
 	   	    		    		for ( int ediDetLine = 0; ediDetLine < noOfEdiDetRows; ediDetLine++ ) {
 	   	    		    			ediControlDet = (EdiControlDet)ediControlDetArr.get( ediDetLine );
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
 	   	    		    			lsFldNameDest = checkNull(ediControlDet.fldNameDest).trim();
 	   	    		    			lsFldNameSrc = checkNull(ediControlDet.fldNameSource).trim();
 	   	    		    			lsStrg = lsTemp;
 	   	    		    			lsFlddata = "";
 	   	    		    			lsConstantVal = ediControlDet.constantVal;
 	   		                        
 	   	    		    			if( lsConstantVal == null || lsConstantVal.trim().length() == 0 ) {
 	   	    		    				// Without a constant, the value is the source column of
 	   	    		    				// the current row.
 	   	    		    				lsType = (String)fldTypeMap.get( ediControlDet.fldNameSource );
 	   	    		    				lsFlddata = getColumnValueForLine(  ediControlDet.fldNameSource,dom, Integer.toString(liFormno),llRow);
 	   	    		    			}else {
 	   	    		    				// With a constant, the source column still wins when a
 	   	    		    				// source name is given; otherwise the constant text is the
 	   	    		    				// value. FN_ and ef_fill constants then replace it.
 	   	    		    				if(ediControlDet.fldNameSource !=null && ediControlDet.fldNameSource.trim().length() > 0 )
								    	{
									    	lsFlddata =getColumnValueForLine( ediControlDet.fldNameSource,dom, Integer.toString(liFormno),llRow);
								    	}
								    	else
								    	{
									    	lsFlddata = lsConstantVal;
								    	}
 	   	    		    				// left(s, 4) returns the first three characters, so this
 	   	    		    				// matches any constant that starts with FN_ in any case.
 	   	    		    				// The function name is the text before '(' and the
 	   	    		    				// arguments are the text up to the next ')', so
 	   	    		    				// FN_GETX(2,'A') gives FN_GETX and 2,'A'.
 	   	    		    				if (left(lsConstantVal,4).equalsIgnoreCase("FN_")) {
 	   	    		    					liPos = lsConstantVal.indexOf("(");
 	   	    		    					lsFunc = left(lsConstantVal,liPos+1);
 	   	    		    					String lsArgsStr = lsConstantVal.substring(liPos+1);
 	   	    		    					liPos = lsArgsStr.indexOf(")");
 	   	    		    					lsArgsStr = left(lsArgsStr,liPos+1);
 	   	    		    					lsFindVal = "";
 	   	    		    					lsFldval = "";
 	   	    		    					ArrayList<String> funcArgs = new ArrayList<String>();
 		    		                            
 	   	    		    					// Arguments are split on commas without trimming, so
 	   	    		    					// "2, 3" yields " 3"; isnumber rejects it, and it is
 	   	    		    					// appended as literal SQL text. Numeric arguments are
 	   	    		    					// column positions looked up in fldNameMap.
 	   	    		    					String[] argStrings = lsArgsStr.split(",");
 	   	    		    					for ( int i = 0; i < argStrings.length; i++ ) {
 	   	    		    						lsVal = argStrings[i];
 	   	    		    						if ( isnumber( lsVal ) ) {
 	   	    		    							//Get column name from column number
 	   	    		    							fldName = (String)fldNameMap.get(lsVal);
 	   	    		    							if ( fldTypeMap.containsKey(fldName.toUpperCase()) ) {
 	   	    		    								lsType = (String)fldTypeMap.get(fldName.toUpperCase());
 	   	    		    								lsFlddata = getColumnValueForLine(  fldName,dom, Integer.toString(liFormno),llRow);
														lsFldval = lsFlddata;
 	   	    		    								// Types are compared by their leading characters
 	   	    		    								// (left returns size - 1 of them), so CHAR and
 	   	    		    								// CHARACTER both match char. A char column adds a ?
 	   	    		    								// placeholder whose value is bound later; with
 	   	    		    								// FN_GETX(2,'A') and a char column 2, the call
 	   	    		    								// becomes select FN_GETX( ?, 'A' ) from dual.
 	   	    		    								if (left( lsType,5 ).equalsIgnoreCase( "char" ) ) {
															if ( lsFindVal != null  && lsFindVal.trim().length()>0 ) {
																lsFindVal = lsFindVal +", ?"; // adding cola separator values
															}else {
																lsFindVal = lsFindVal + "?";
															}
															funcArgs.add(lsFldval);
 	   	    		    		                	}else if(left( lsType,5 ).equalsIgnoreCase( "nume" ) ||
					                        		                	left( lsType,5 ).equalsIgnoreCase( "long" ) ||
					                        		                	left( lsType,5 ).equalsIgnoreCase( "inte" ) ||
					                        		                	left( lsType,5 ).equalsIgnoreCase( "real" ) || 
					                        		                	left( lsType,5 ).equalsIgnoreCase( "deci" ) ) {
					                        		                        
 	   	    		    		                	        lsFldval = getColumnValueForLine(  ediControlDet.fldNameSource,dom, Integer.toString(liFormno),llRow);
					                        		                        
					                        		                        if ( lsFindVal != null  && lsFindVal.trim().length()>0 ) {
					                        		                        	lsFindVal = lsFindVal + ",?";
					                        		                        }else {
					                        		                        	lsFindVal = lsFindVal + "?";
					                        		                        }
					                        		                        funcArgs.add(lsFldval);
 	   	    		    		                	    }else if(left( lsType ,9 ).equalsIgnoreCase( "datetime" ) ) {
					                        		                        
					                        		                        lsFldval = getColumnValueForLine(  ediControlDet.fldNameSource,dom, Integer.toString(liFormno),llRow);
					                        		                        
					                        		                        if( lsDateFormat != null &&  lsDateFormat.trim().length()>0 ) {
					                        		                        	lsFldval = getDateInFormat( lsFldval, lsDateFormat );
					                        		                        }else {
					                        		                         	lsFldval = getDateInFormat( lsFldval, "yyyy-mm-dd" );
					                        		                        }
 	   	    		    		                	    }else if(left( lsType,5 ).equalsIgnoreCase( "date" ) ) {
					                        		                        
					                        		                        lsFldval = getColumnValueForLine(  ediControlDet.fldNameSource,dom, Integer.toString(liFormno),llRow);
					                        		                        
					                        		                        if( lsDateFormat != null &&  lsDateFormat.trim().length()>0 ) {
					                        		                        	lsFldval = getDateInFormat( lsFldval, lsDateFormat );
					                        		                        }else {
					                        		                            lsFldval = getDateInFormat( lsFldval, "yyyy-mm-dd" );
					                        		                        }
 	   	    		    		                	    }else {
 	   	    		    		                	        // A column type outside the handled families ends
 	   	    		    		                	        // the run with an error code and no commit.
 	   	    		    		                	        lsErrcode = "VEDIERR5";
 	   	    		    		                	        return lsErrcode;
 	   	    		    		                	    }
 	   	    		    							}
 	   	    		    						}else{  // appending constant to the sql
	   	    		    		                	        // Non-numeric arguments are inserted into the SQL
	   	    		    		                	        // text exactly as written, separated by a comma and
	   	    		    		                	        // a space.
	   	    		    		                	        if ( lsFindVal != null  && lsFindVal.trim().length()>0 ) {
	   	    		    		                	        	lsFindVal = lsFindVal + ", " + lsVal;
	   	    		    		                	        }else {
	   	    		    		                	        	lsFindVal = lsFindVal + lsVal ;
	   	    		    		                	        }
												                        
												                    }
 	   	    		    						
 	   	    		    					}
											String funcSql = null;
 	   	    		    					funcSql =  new StringBuilder(" select ").append(lsFunc).append("( ").append(lsFindVal).append(" ) from dual").toString();
 	   	    		    					PreparedStatement funcPStmt = null;
 	   	    		    					 ResultSet funcRS = null;
											 try {
											      funcPStmt = this.conn.prepareStatement( funcSql );
											      // Placeholders are bound in the order they were
											      // added, always as strings.
											      for ( int argIdx = 0; argIdx < funcArgs.size(); argIdx++ ) {
											    	  funcPStmt.setString( argIdx + 1, funcArgs.get( argIdx ) );
											      }
											      funcRS = funcPStmt.executeQuery();
											      if ( funcRS.next() ) {
											    	  lsRetCode = funcRS.getString( 1 );
											      }
											      funcRS.close();
											      funcRS = null;
											      funcPStmt.close();
											      funcPStmt = null;
											    } catch ( Exception ex ) {
											      ex.printStackTrace();
											      throw new ITMException(ex);
											    }finally{
													try{
														if( funcRS != null ){
															funcRS.close();
														}
														funcRS = null;
														if( funcPStmt != null ){
															funcPStmt.close();
														}
														
													}catch(Exception e){
																e.printStackTrace();
																throw new ITMException(e);
														} 
													funcPStmt = null;
											 	 }
 		                                
 	   	    		    					
					                            // A result whose first five characters are ERROR, in
					                            // any case, becomes an error code; a null result
					                            // becomes an empty value.
					                            if(     lsRetCode != null
					                            		&&  lsRetCode.trim().length() > 0
					                            		&& ( left( lsRetCode.trim(), 6 )).equalsIgnoreCase( "ERROR" ) ) {
					                            		                                
					                            	     lsErrcode = "VTFUNCERR";
					                            	     return lsErrcode;
					                            }
					                                
					                            lsFlddata = (lsRetCode == null ) ? "" : lsRetCode;
		                                
 	   	    		    				}else if( left(lsConstantVal, 8).equalsIgnoreCase( "ef_fill" ) ) {
 	   	    		    					// left(s, 8) compares seven characters, so any ef_fill
 	   	    		    					// prefix matches. The number in parentheses sets a
 	   	    		    					// count of spaces: a blank number counts as 0, and a
 	   	    		    					// non-integer gives an error code.
 	   	    		    					String noOfFill = null;
 	   	    		    					int noOfBlank = 0;
 	   	    		    					noOfFill = lsConstantVal.substring( lsConstantVal.indexOf("(")+1, lsConstantVal.indexOf( ")" ));
 	   		                                
 	   	    		    					if ( noOfFill == null || noOfFill.trim().length() == 0 ) {
 	   	    		    						noOfFill = "0";
 	   	    		    					}
 	   		                                
 	   	    		    					try {
 	   		                                    
 	   	    		    						noOfBlank = Integer.parseInt( noOfFill.trim());
 	   		                                    
 	   	    		    					}catch ( Exception ex ) {
 	   	    		    						lsErrcode = "VTFILLERR";
 	   	    		    						ex.printStackTrace();
 	   		                                    
 	   	    		    						return lsErrcode;
 	   		                                    
 	   	    		    					}
 	   	    		    					lsFlddata = this.space( noOfBlank );
 	   	    		    				}
 	   		                        
 	   	    		    			}
 	   		                        
 	   	    		    			// Text that is empty after trimming, including all-space text,
 	   	    		    			// and the word null in any case are set to an empty string
 	   	    		    			// before mapping.
 	   	    		    			if ( lsFlddata == null || lsFlddata.trim().length() == 0 || lsFlddata.equalsIgnoreCase("null")) {
 	   	    		    				lsFlddata = "";
 	   	    		    			}
 	   		                        
 	   	    		    			// edi_mapping may replace the value; the lookup uses the
 	   	    		    			// zero-based form number and the source field number.
 	   	    		    			lsFlddata = nfEdiMapping(  this.asWinname, this.liLineNo, this.liFormnoA, liFldNoS, lsFlddata, this.conn );
 	   	    		    			
 	   	    		    			// Tax data applies only to rows flagged by lbFirstcolumn on
 	   	    		    			// lines with xfr_tax Y; a missing reference series or id
 	   	    		    			// column stops the run with an error code.
 	   	    		    			if ( lbFirstcolumn && lsXfrtax != null && lsXfrtax.equalsIgnoreCase("Y") ) {
 	   		                           
 	   	    		    				if ( lsTranser == null || lsTranser.trim().length() == 0 ) {
 	   	    		    					lsErrcode = "VTNOTRNSER";
 	   	    		    					return lsErrcode;
 	   	    		    				}
 	   		                        
 	   	    		    				if ( lsTranidcol == null || lsTranidcol.trim().length() == 0 ) {
 	   	    		    					lsErrcode = "VTNOTRNID";
 	   	    		    					return lsErrcode;
 	   	    		    				}
 	   		                        
 	   	    		    				// line_no of the current row must parse as an integer, and
 	   	    		    				// the transaction id is taken from the first Detail1 row.
 	   	    		    				lsLineNo = getColumnValueForLine( "line_no", dom,Integer.toString(liFormno), llRow);
 	   	    		    				String tranIdVal = getColumnValueForLine( lsTranidcol, dom, Integer.toString(1),1); 
 	   		                            
 	   	    		    				BaseLogger.log("3", null, null, new StringBuilder("tranIdVal in if ::[").append(tranIdVal).append("]").toString());
 	   	    		    				lsTaxdata = this.gfBatchTaxData(lsTranser, tranIdVal,  dom, Integer.parseInt( lsLineNo.trim()),liFormnoA + 1,conn);
 	   	    		    			}else {
 	   	    		    				lsTaxdata = "";
 	   	    		    			}
 		                        
 	   	    		    			// Blank or 1 medium writes one batchloaddet row per field,
 	   	    		    			// using the det row's destination object and field numbers and
 	   	    		    			// the row number as obj_ssl. A failed insert aborts the run
 	   	    		    			// and rolls back.
 	   	    		    			if ( lsEdimedium == null || lsEdimedium.trim().length() == 0 || lsEdimedium.equalsIgnoreCase("1") ) {
 		                            
 	   	    		    				try{
 	   	    		    					batchLoadDetPstmt.setString(1,lsBatchno);
 	   	    		    					batchLoadDetPstmt.setInt(2,1);
 	   	    		    					batchLoadDetPstmt.setInt(3,liObjSlD);
 	   	    		    					batchLoadDetPstmt.setInt(4, llRow);
 	   	    		    					batchLoadDetPstmt.setInt(5,liFldNoD);
 	   	    		    					batchLoadDetPstmt.setString(6,lsFlddata);
 	   	    		    					batchLoadDetPstmt.setString(7, lsTaxdata);
 	   	    		    					batchLoadDetPstmt.setString(8, lsFldNameSrc);
 	   	    		    					batchLoadDetPstmt.executeUpdate();
 	   	    		    					
 	   	    		    				}catch(Exception e) {
 	   	    		    					e.printStackTrace();
 	   	    		    					throw new ITMException(e);
 	   	    		    				}
 	   		                        
 	   	    		    			}
 		                        
 	   	    		    			// Medium 2 works on a copy. File-name pieces equal to the
 	   	    		    			// source field number are replaced by the trimmed value, so
 	   	    		    			// pieces INV, 3, .txt with field 3 and value A1 become INV,
 	   	    		    			// A1, .txt.
 	   	    		    			if ( lsEdimedium != null && lsEdimedium.trim().equalsIgnoreCase("2")) {
 	   		                            
 	   	    		    				lsStr = new String(lsFlddata);
 	   	    		    				liCnt = 0;
 	   		                            
 	   	    		    				while ( liCnt < lsFile.length ) {
 	   	    		    					if ( lsFile[liCnt].equalsIgnoreCase( Integer.toString(liFldNoS) )) {
 	   	    		    						lsFile[liCnt] = lsStr.trim();
 	   	    		    					}
 	   	    		    					liCnt++;
 	   	    		    				}
 		                                
 		                                
 	   	    		    				// A fixed width pads or cuts to exactly liColWidth. With
 	   	    		    				// width 5, the value AB gives "AB   ", or "   AB" when
 	   	    		    				// right-aligned; ABCDEFG gives ABCDE, or CDEFG when
 	   	    		    				// right-aligned. Any alignment other than R is treated as
 	   	    		    				// left.
 	   	    		    				if ( liColWidth > 0 ) {
 	   		                                     
 	   	    		    					if ( lsStr.length() < liColWidth ) {
 	   		                                        
 	   	    		    						if ( lsAlignment != null && lsAlignment.equalsIgnoreCase("R") ) {
 	   		                                            
 	   	    		    							lsStr = this.space(liColWidth - lsStr.length()) + lsStr; 
 	   		                                            
 	   	    		    						}else{
 	   		                                            
 	   	    		    							lsStr = lsStr + this.space(liColWidth - lsStr.length()); 
 	   		                                            
 	   	    		    						}
 	   		                                        
 	   	    		    					}else{
 	   		                                        
 	   	    		    						if ( lsAlignment != null && lsAlignment.equalsIgnoreCase("R")) {
 	   		                                            
 	   	    		    							lsStr = this.mid( lsStr, lsStr.length() - liColWidth,liColWidth);
 	   		                                            
 	   	    		    						}else{
 	   		                                            
 	   	    		    							lsStr = this.mid( lsStr, 0, liColWidth );
 	   		                                           
 	   	    		    						}
 	   		                                        
 	   	    		    					}
 	   	    		    				}
 		                            
 	   	    		    				// Only one of suffix and prefix is applied, and a
 	   	    		    				// non-blank suffix wins.
 	   	    		    				if ( lsSuffix != null && lsSuffix.trim().length() > 0 ) {
 	   	    		    					lsStr = lsStr + lsSuffix;
 	   	    		    				}else if ( lsPrefix != null && lsPrefix.length() > 0  ) {
 	   	    		    					lsStr = lsPrefix + lsStr;
 	   	    		    				}
 	   	    		    			}
 	   		                        
 	   	    		    			outPutStrBuff.append(lsStr);
 	   	    		    			
									// Medium 3 writes each field as an element named after the
									// source column with the value in CDATA, for example
									// <item_code><![CDATA[X1]]></item_code>. The attribute column
									// is skipped because its data was already written as
									// attributes.
									if("3".equalsIgnoreCase(lsEdimedium))
									{
										lsFlddata = checkNull(lsFlddata);
										if(!"attribute".equalsIgnoreCase(lsFldNameSrc))
										{
											xmlOutPutBuff.append("<").append(lsFldNameSrc).append("><![CDATA[").append(lsFlddata).append("]]></").append(lsFldNameSrc).append(">");
										}
									}
									
									// Medium 4 collects destination column names and literal
									// values; fields without a destination name are left out of
									// the insert.
									if("4".equalsIgnoreCase(lsEdimedium)){
										if(!"attribute".equalsIgnoreCase(lsFldNameDest))
										{
											lsFldNameDest = checkNull(lsFldNameDest).trim();
											if(!"".equalsIgnoreCase(lsFldNameDest))
											{
												fieldNamesBuff.append(lsFldNameDest).append(",");
												// quotes are doubled for the SQL string literals
												lsFlddata = checkNull(lsFlddata).replace("'", "''");
												// Date and datetime values are converted from the
												// application date format to the database format and
												// wrapped in TO_DATE with that format, while blank
												// dates are inserted as ''. Other types, and columns
												// missing from the type map, are quoted as text.
												if(fldTypeMap.containsKey(lsFldNameSrc.toUpperCase()))
												{
													lsType = (String) fldTypeMap.get(lsFldNameSrc.toUpperCase());
													E12GenericUtility e12GenericUtility = new E12GenericUtility();
													// Checked before the plain date branch, because
													// left(lsType, 5) would also match DATETIME.
													if (left( lsType ,9 ).equalsIgnoreCase( "datetime" ) ) 
													{
														if("".equals(lsFlddata.trim())){
															fieldValuesBuff.append("'").append(lsFlddata).append("'").append(",");
														}else{
														lsFlddata = e12GenericUtility.getValidDateString( lsFlddata,e12GenericUtility.getApplDateFormat(),e12GenericUtility.getDBDateFormat());
														BaseLogger.log("3", null, null, new StringBuilder("date after format:[").append(lsFlddata).append("]").toString());
														lsFlddata = new StringBuilder("TO_DATE('").append(lsFlddata).append("','").append(e12GenericUtility.getDBDateFormat()).append("')").toString();														
														fieldValuesBuff.append(lsFlddata).append(",");
														}
													}else if( left(lsType , 5 ).equalsIgnoreCase( "date" ) ) 
													{
														if("".equals(lsFlddata.trim())){
														fieldValuesBuff.append("'").append(lsFlddata).append("'").append(",");
														}else{
														lsFlddata = e12GenericUtility.getValidDateString( lsFlddata,e12GenericUtility.getApplDateFormat(),e12GenericUtility.getDBDateFormat());
														BaseLogger.log("3", null, null, new StringBuilder("date after format::[").append(lsFlddata).append("]").toString());
														lsFlddata = new StringBuilder("TO_DATE('").append(lsFlddata).append("','").append(e12GenericUtility.getDBDateFormat()).append("')").toString();														
														fieldValuesBuff.append(lsFlddata).append(",");
														}
													}
													else
													{
														fieldValuesBuff.append("'").append(lsFlddata).append("'").append(",");
													}
												}
												else
												{
													fieldValuesBuff.append("'").append(lsFlddata).append("'").append(",");
												}
												
												// A key column adds col='value' AND to both the
												// lookup and the delete; for example, key tran_id
												// with value T1 adds tran_id='T1' AND.
												if(primaryKeyList.contains(lsFldNameDest))
												{
													selectSqlBuff.append(new StringBuilder(lsFldNameDest).append("='").append(lsFlddata).append("' AND ").toString());
													
													deleteSqlBuff.append(new StringBuilder(lsFldNameDest).append("='").append(lsFlddata).append("' AND ").toString());
												}			
												
											}
										}
									}
									
 	   	    		    		}
 	   		                    
								if("3".equalsIgnoreCase(lsEdimedium))
								{
									// With tax transfer on a detail form, the row's Taxes child
									// element is serialized into the row before DetailN is closed;
									// the row is found by its position among all DetailN elements.
									if ( liFormno > 1 && lsXfrtax != null && lsXfrtax.equalsIgnoreCase("Y") ) 
									{
									Node detail = dom.getElementsByTagName(new StringBuilder("Detail").append(liFormno).toString()).item(llRow - 1);
		   	    		    		
									NodeList detailList = detail.getChildNodes();
							           int length = detailList.getLength();
							           String taxStr = "";
							           for(int i=0;i<length;i++){
							            Node colNode = detailList.item(i);
							            if(colNode.getNodeType()==Node.ELEMENT_NODE){
							              String colName = colNode.getNodeName();
							              BaseLogger.log("3", null, null, new StringBuilder("colName::[").append(colName).append("]").toString());
							              if("Taxes".equals(colName)){
							                E12GenericUtility e12GenericUtility = new E12GenericUtility();
							                taxStr = e12GenericUtility.serializeDom(colNode);
							                BaseLogger.log("3", null, null, new StringBuilder("taxStr::[").append(taxStr).append("]").toString());
							                xmlOutPutBuff.append(taxStr);
							              }
							            }
							          }
									}
									xmlOutPutBuff.append("</").append("Detail").append(liFormno).append(">");
									BaseLogger.log("3", null, null, new StringBuilder("xmlOutPutBuff in if ::[").append(xmlOutPutBuff.toString()).append("]").toString());
								}
								
								if("4".equalsIgnoreCase(lsEdimedium))
								{
									int existRecordCount = 0;
									// Rows are replaced rather than duplicated. When any key
									// clause was added, the trailing AND (four characters) is cut,
									// matching rows are counted and, if any exist, deleted before
									// the insert; with key tran_id='T1' the lookup becomes SELECT
									// COUNT(1) AS COUNT FROM T WHERE tran_id='T1'.
									if(primaryKeyList.size()>0 && !selectSqlBuff.toString().endsWith(" WHERE ") && !deleteSqlBuff.toString().endsWith(" WHERE ")){
									selectSqlBuff = selectSqlBuff.delete(selectSqlBuff.length()-4, selectSqlBuff.length());
									selectQuery = selectSqlBuff.toString();
		                            
									BaseLogger.log("3", null, null, new StringBuilder("Select Query:[").append(selectQuery).append("]").toString());
									PreparedStatement selectPstmt = this.conn.prepareStatement( selectQuery );
									ResultSet selectRS = selectPstmt.executeQuery();
									if(selectRS.next())
									{
										existRecordCount = selectRS.getInt("COUNT");
										BaseLogger.log("3", null, null, new StringBuilder("Existing Record Count:[").append(existRecordCount).append("]").toString());
									}
									selectRS.close();
									selectRS = null;
									selectPstmt.close();
									selectPstmt = null;
									
									if(existRecordCount>0)
									{
									deleteSqlBuff = deleteSqlBuff.delete(deleteSqlBuff.length()-4, deleteSqlBuff.length());
									deletetQuery = deleteSqlBuff.toString();
									BaseLogger.log("3", null, null, new StringBuilder("Delete Query:[").append(deletetQuery).append("]").toString());
									delete(deletetQuery);
									}
									}
									
									
									// The trailing commas are removed, so columns a and b with
									// values 1 and x give INSERT INTO table(a,b) VALUES ('1','x').
									fieldNamesBuff=fieldNamesBuff.deleteCharAt(fieldNamesBuff.length()-1);
									fieldValuesBuff=fieldValuesBuff.deleteCharAt(fieldValuesBuff.length()-1);
									sqlBuff.append(lsTableName).append("(");
									sqlBuff.append(fieldNamesBuff.toString()).append(") VALUES (").append(fieldValuesBuff.toString()).append(")");
									insertQuery = sqlBuff.toString();
									BaseLogger.log("3", null, null, new StringBuilder("Insert Querry:[").append(insertQuery).append("]").toString());
									insert(insertQuery);
								}
 		                        
 	   	    		    			// A newline ends every row in the plain-text output.
 	   	    		    			outPutStrBuff.append("\n");
 	   	    		    		
 	   	    		    			// Stops after the row in which an error code was set.
 	   	    		    			if ( lsErrcode != null && lsErrcode.trim().length() > 0 ) {
 	   	    		    				return lsErrcode;
 	   	    		    			}
 	 	    		  
 	   	    		      
 	   	    		    		}
 	   	    		    			
 	   	    		    	}else{
								// Unmapped branch: this line has no det rows, so every column of
								// every row is exported and field numbers are assigned in map
								// order.
								BaseLogger.log("3", null, null, "In else 1154!!!!!");
 	   	    		    		lbEdidetdefined = false;
 	   		                          
 	   	    		    		// DOMNULL is returned directly rather than through lsErrcode.
 	   	    		    		if ( dom == null)  {
 	   	    		    			return "DOMNULL";
 	   	    		    		}
 	   		                        
 	   	    		    		llRowcount = getRowCount( dom, liFormno );
 	   		                        
 	   	    		    		if ( ( liFormno == 1 ) && ( llRowcount == 0 ) ) {
 	   	    		    			lsErrcode = "VSNOHDR";
 	   	    		    			return lsErrcode;
 	   	    		    		}
 	   		                        
 	   	    		    		String objname = "";
 	   	    		    		if("3".equalsIgnoreCase(lsEdimedium)) {
 	   		                           
 	   	    		    			objname = lsWinNameLoad;
 	   	    		    			BaseLogger.log("3", null, null, new StringBuilder("GenerateEDI : objname::").append(objname).toString());
 	   	    		    			if(objname.startsWith("w_")) {
 	   	    		    				objname=objname.substring(2);
 	   	    		    			}else if (objname.startsWith("w")) {
 	   	    		    				objname=objname.substring(1);
 	   	    		    			}
 	   	    		    		}
 	   		                        
 	   	    		    		// For each row: an optional DetailN wrapper for medium 3, the tax
 	   	    		    		// string for detail forms, then every column.
 	   	    		    		for (int llRow = 1;llRow <= llRowcount; llRow++) {
 		                                                       
 	   	    		    			if("3".equalsIgnoreCase(lsEdimedium)) {
 		                                
 	   	    		    			String detailAttributes = getAttributeNode(dom,new StringBuilder("Detail").append(liFormno).toString(),llRow-1);
 	   	    		    				xmlOutPutBuff.append("<Detail").append(liFormno).append(new StringBuilder(" ").append(detailAttributes).toString()).append(" >");
 	   	    		    				String attributes = getAttributeNode(dom,"attribute",llRow-1);
 	   	    		    				xmlOutPutBuff.append("<attribute ").append(attributes).append(" />");
 	   	    		    			}		
 		                                   
 	   	    		    			// Unlike the configured branch, tax data here depends only on
 	   	    		    			// xfr_tax being Y and the form being above 1.
 	   	    		    			if ( lsXfrtax != null && lsXfrtax.equalsIgnoreCase("Y") && liFormno >  1) {
 		                                
 	   	    		    				if ( lsTranser == null || lsTranser.trim().length() == 0 ) {
 	   	    		    					lsErrcode = "VTNOTRNSER";
 	   	    		    					return lsErrcode;
 	   	    		    				}
 		                                
 	   	    		    				if ( lsTranidcol == null || lsTranidcol.trim().length() == 0 ) {
 	   	    		    					lsErrcode = "VTNOTRNID";
 	   	    		    					return lsErrcode;
 	   	    		    				}
 		                                
 	   	    		    				lsLineNo = getColumnValueForLine("line_no", dom, Integer.toString(liFormno),llRow);
 										String tranId = getColumnValueForLine(lsTranidcol, dom, Integer.toString(1), 1); //tran id column value of the first header line
 										BaseLogger.log("3", null, null, new StringBuilder("1367 ----tranId [").append(tranId).append("] lsTranser [").append(lsTranser).append("] dom [").append(dom).append("] lsLineNo [").append(lsLineNo).append("] liFormnoA [").append(liFormnoA).append("] conn [").append(conn).append("]").toString());
 	   	    		    				try {
 	   	    		    					lsTaxdata = this.gfBatchTaxData( lsTranser, tranId , dom, Integer.parseInt( lsLineNo.trim()),liFormnoA + 1 , conn);
 	   	    		    				}catch (Exception e) {
											BaseLogger.log("0", null, null, new StringBuilder("1375 : Exception : [").append(e.getMessage()).append("]").toString());
											e.printStackTrace();
 	   	    		    					throw new ITMException(e);
 	   	    		    				}
 		                                
 	   	    		    			}else {
 	   	    		    				lsTaxdata = "";
 	   	    		    			}
 		                                
 	   	    		    			// Columns come from a HashMap, whose iteration order is
 	   	    		    			// unspecified, so field numbers follow that order rather than
 	   	    		    			// the order in the XML.
 	   	    		    			HashMap colValMap = getColumnValueMap(dom,llRow, Integer.toString( liFormno));
 	   	    		    			Iterator iteratorColVal = null;
 	   	    		    			Map.Entry meColVal = null;
 	   	    		    			Set setColVal = null;
 	   		                        
 	   	    		    			setColVal = colValMap.entrySet();
 	   	    		    			iteratorColVal = setColVal.iterator();
 	   	    		    			// Numbering starts at 1 and is incremented before use, so the
 	   	    		    			// first exported column gets field number 2.
 	   	    		    			liFldNoS = 1;
 	   	    		    			while(iteratorColVal.hasNext()) {
 	   	    		    				meColVal = (Map.Entry)iteratorColVal.next();
 	   	    		    				String lsColName = null;
 	   	    		    				String value = null;
 	   	    		    				try {
 	   	    		    					lsColName = (String)meColVal.getKey();
 	   		                          
 	   	    		    					lsFlddata = (String)meColVal.getValue();
 										// Taxes elements are copied into the XML buffer as
 										// serialized XML when tax transfer is on for a detail
 										// form, and skipped otherwise.
 										if (liFormno > 1 && lsXfrtax != null && lsXfrtax.equalsIgnoreCase("Y") && "Taxes".equals(lsColName)){
											xmlOutPutBuff.append(lsFlddata);
										continue;
									}
										if(!"Taxes".equals(lsColName)){
		                                    liFldNoS++;
	   	    		    					lsFlddata = this.nfEdiMapping( this.asWinname, this.liLineNo, liFormnoA, liFldNoS, lsFlddata, conn );
		                                    
		                                    // The tax string travels only with field number 2, the
		                                    // first exported column; later columns get an empty
		                                    // tax value.
		                                    if(liFldNoS != 2){
		                                        lsTaxdata="";
		                                    }
		                                    
		                                    // Here obj_sl comes from liObjSlD, which increases by
		                                    // one after each form this branch exports.
		                                    if(lsEdimedium == null || lsEdimedium.trim().length() == 0 || "null".equalsIgnoreCase(lsEdimedium) || "1".equalsIgnoreCase(lsEdimedium)) {
		                                    	batchLoadDetPstmt.setString(1,lsBatchno);
												batchLoadDetPstmt.setInt(2,1);
												batchLoadDetPstmt.setInt(3,liObjSlD);
												batchLoadDetPstmt.setInt(4,llRow);
												batchLoadDetPstmt.setInt(5,liFldNoS);
												batchLoadDetPstmt.setString(6,lsFlddata);
												batchLoadDetPstmt.setString(7, lsTaxdata);
												batchLoadDetPstmt.setString(8, lsColName);
												batchLoadDetPstmt.executeUpdate();
		                                    }
		                                    
		                                    // Applies the same width, alignment and suffix or
		                                    // prefix rules as the configured branch, using the
		                                    // width and alignment fields as they currently stand.
		                                    if(lsEdimedium != null && lsEdimedium.trim().equalsIgnoreCase("2")) {
		                                        
		                                        this.lsStr = lsFlddata;
		                                        
		                                        int fileListLen = lsFile.length;
		                                        
		                                        for(int liCnt = 0; liCnt < fileListLen; liCnt++) {
		                                            if(lsFile[liCnt].equalsIgnoreCase(Integer.toString(liFldNoS))) {
		                                                lsFile[liCnt] = this.lsStr;
		                                            }
		                                        }
		                                        
		                                        if(liColWidth > 0) {
		                                            if(this.lsStr.length() < liColWidth) {
		                                                if("R".equalsIgnoreCase(lsAlignment)) {
		                                                    lsStr = this.space(liColWidth - this.lsStr.length()) + this.lsStr;
		                                                }else {
		                                                    lsStr = this.lsStr + this.space(liColWidth - this.lsStr.length());
		                                                }
		                                            }else {
		                                                if("R".equalsIgnoreCase(lsAlignment)) {
		                                                    lsStr = this.mid( this.lsStr, this.lsStr.length() - liColWidth , liColWidth);
		                                                }else {
		                                                    lsStr = this.mid( this.lsStr, 0 , liColWidth);
		                                                }
		                                            }
		                                        }
		                                        if(lsSuffix != null && lsSuffix.trim().length()>0) {
		                                            lsStr = this.lsStr + lsSuffix;
		                                        }else if(lsPrefix != null && lsPrefix.trim().length()>0) {
		                                            lsStr = lsPrefix + this.lsStr;
		                                        }
		                                        
		                                        // lsStrg gathers this branch's formatted values in
		                                        // order and is created on first use.
		                                        if ( lsStrg == null ) {
		                                            lsStrg = new ArrayList();
		                                        }
		                                        lsStrg.add(lsStr);
		                                    }
		                                    
		                                    outPutStrBuff.append(lsFlddata);
		                                    
		                                    
											if("3".equalsIgnoreCase(lsEdimedium))
											{
												lsFlddata = checkNull(lsFlddata);
												if(!"attribute".equalsIgnoreCase(lsColName))
												{
													xmlOutPutBuff.append("<").append(lsColName).append("><![CDATA[").append(lsFlddata).append("]]></").append(lsColName).append(">");

												}
											}
										}
	   	    		    				}catch (Exception e) {
	   	    		    					e.printStackTrace();
	   	    		    					throw new ITMException(e);
	   	    		    				}
 	   		      
 	   	    		    			}
 										
									if("3".equalsIgnoreCase(lsEdimedium))
									{
										xmlOutPutBuff.append("</").append("Detail").append(liFormno).append(">");
									}
 	   		                        
 	   	    		    		}
 	   		                    // Advances the destination object number once per form handled by
 	   		                    // the unmapped branch.
 	   		                    liObjSlD++;
 	   	    		    	}
 	   	    		
 	   	    		    liFormno++;
 	   	    		}
 	   	    		
 	   		            
 	   	    		// After all forms, medium 3 closes the root and writes the document as the
 	   	    		// batch number plus .xml into the configured directory.
 	   	    		if ( "3".equalsIgnoreCase( lsEdimedium )) {
 	   	    			xmlOutPutBuff.append("</root>");
						BaseLogger.log("3", null, null, "In lsEdimedium 3....");
 	   		            	
 	   	    			String ediFileSql = null;
 	   		    		ediFileSql = " SELECT edi_control_file.file_object,  edi_control_file.file_name,  edi_control_file.file_path "+
 	   		    		" FROM edi_control_file  "+
 	   		    		" WHERE ( edi_control_file.win_name = ? )  "+
 	   		    		" order by file_object ";
 	   		    		  
 	   		    		ediFilePStmt = this.conn.prepareStatement(ediFileSql);
 	   		            
 	   		    		ediFilePStmt.setString(1, asWinname);
 	   		                  
 	   		    		
 	   		    		ediFileRS = ediFilePStmt.executeQuery();
 	   		    		ediControlFileQue = new Queue();
 	   		    		// Unlike medium 2, all file rows are read here, and the last one read
 	   		    		// supplies the path; a blank path falls back to the configuration file.
 	   		    		while( ediFileRS.next() ) {
 	   		    			ediCtrlFile = new EdiControlFileBean();
 	   		    			ediCtrlFile.liFileobj = ediFileRS.getInt("file_object");
 	   		    			ediCtrlFile.lsFileName = ediFileRS.getString("file_name");
 	   		    			ediCtrlFile.lsFilepath = ediFileRS.getString("file_path");
 	   		    			lspathonly = ediCtrlFile.lsFilepath;
 	   		    			ediControlFileQue.offer( ediCtrlFile );
 	   		    		}
 	   		    		
 	   		    		ediFileRS.close();
		 		      	ediFileRS = null;
		 		      	ediFilePStmt.close();
		 		        ediFilePStmt = null;
 	   		    		
 	 	   		    		if ( ediCtrlFile != null ) {
 	   		    			lsFilepath = ediCtrlFile.lsFilepath;
 	 	   		    		}
 	 	   		    		
 	   		    		if("".equalsIgnoreCase(E12GenericUtility.checkNull(lsFilepath)))
						{
							DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
							DocumentBuilder db=dbf.newDocumentBuilder();
							
							Document document= db.parse("/IBASEHOME/ibase.xml"); 
							
							lsFilepath=document.getElementsByTagName("outbound_edi_xml").item(0).getFirstChild().getNodeValue();

						}
 	 	 
 	 	   		      	File mkd = null;
 	 	 			 	try
 	 	 				 	{
 	 	 					
 	 	 					BaseLogger.log("3", null, null, new StringBuilder("lsFilepath in nfCreateEdiMultiLogic for lsEdimedium 3::[").append(lsFilepath).append("]").toString());
 	 	 					mkd = new File(lsFilepath);
 	 	 					if(!mkd.exists())
 	 	 					{   
 	 	 						mkd.mkdirs();
 	 	 					}
 	 	 				}catch(Exception e)
 	 	 				{
 	 	 					BaseLogger.log("0", null, null, new StringBuilder("Exception :RunMRPPrcEJB :setValuesInBrow():").append(e.getMessage()).append(":").toString());
 	 	 					e.printStackTrace();
 	 	 					throw new ITMException(e);
 	 	 				}
 	 	 			 	mkd = null;
 	 	 			 	
 	 	 			BaseLogger.log("3", null, null, new StringBuilder("lsBatchno in lsEdimedium 3:[").append(lsBatchno).append("]").toString());
 	 	 			 	
						// writeToFile parses the content again, so malformed XML here fails the
						// run and rolls back.
						writeToFile(lsFilepath,lsBatchno,xmlOutPutBuff.toString());
 	   		       }
 	   	    	}
 	    	}
    	    
    	}catch ( Exception e ) {
    		// On any exception the work is rolled back and the connection closed and cleared, so
    		// the finally block does not commit it.
    		if( conn != null ){
    			conn.rollback();
    			conn.close();
    			conn = null;
    			BaseLogger.log("0", null, null, "Rollback changes..........");
    		}
    		
    		e.printStackTrace();
    		throw new ITMException(e);
    	}finally{

    			// Closes the shared statements whichever way the method leaves.
    			closeStatement(  pstmt, rs );
    	      
    	    	closeStatement( batchLoadPstmt, null );
    	    	closeStatement( batchLoadDetPstmt, null );
    	    	
    	    	closeStatement( ediFilePStmt, ediFileRS );
    	    	
        
    		if( conn != null ){
    			try{
    				// The commit happens only when no error code was set, so early error returns
    				// are never committed here. The connection is closed in both cases, and close
    				// errors are only logged.
    				if(lsErrcode == null || lsErrcode.trim().length() <= 0 ){
    					conn.commit();
    					BaseLogger.log("3", null, null, "Commiting changes..........");
    				}
    				conn.close();
    				conn = null;
    				
    				
    			}catch(Exception e){
    				BaseLogger.log("0", null, null, new StringBuilder("Exception while closing connection : ").append(e.getMessage()).append("]").toString());
    			}
    		}

        }
    	  BaseLogger.log("2", null, null, new StringBuilder("1703 : return valur from EDI method : lsErrcode [").append(lsErrcode).append("]").toString());
    	  
    	  return (lsErrcode != null && lsErrcode.trim().length() > 0) ? lsErrcode : "SUCCESS";         
    }
    /**
     * Writes XML content to folderName/fileName.xml with an XML declaration prepended. The text is
     * parsed to a DOM and serialized by an identity transform, so content that is not well-formed
     * throws before any file is written; folder /out and batch B1 give /out/B1.xml where the
     * separator is a slash.
     */
    public static void writeToFile(String folderName, String fileName,String content) throws Exception   
	{
    	BaseLogger.log("2", null, null, "In writeToFile ");
    	BaseLogger.log("2", null, null, new StringBuilder("folderName::::").append(folderName).toString());
    	BaseLogger.log("2", null, null, new StringBuilder("FileName::::").append(fileName).toString());
    	BaseLogger.log("2", null, null, new StringBuilder("Content::::::").append(content).toString());
		BufferedWriter bw = null;
		FileWriter fw = null;
		try 
		{
			String prefix="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			String filePath = new StringBuilder(String.valueOf(folderName)).append(File.separator).append(fileName).append(".xml").toString();
			String xmlString=new StringBuilder(prefix).append(content).toString();
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder=factory.newDocumentBuilder();
			org.w3c.dom.Document document=builder.parse(new InputSource(new StringReader(xmlString)));
			TransformerFactory tranFactory= TransformerFactory.newInstance();
			Transformer aTransformer=tranFactory.newTransformer();
			Source src=new DOMSource(document); Result dest=new StreamResult(new File(filePath));
			aTransformer.transform(src,dest);
			BaseLogger.log("3", null, null, new StringBuilder(String.valueOf(fileName)).append("generated xml..").toString());
		} 
		catch (Exception e) {
				e.printStackTrace();
				throw new ITMException(e);
		}
			finally {
  
				try {
					if(bw != null)
					{
						bw.close();
					}
					if(fw != null)
					{
						fw.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		
			}
	}
    /**
     * Builds initialContext from the application connection properties; failures are logged and
     * wrapped in ITMException.
     */
    private void setInitialContext() throws ITMException {
    	 try {
    		 AppConnectParm appConnect = new AppConnectParm();
    	    initialContext = new InitialContext(appConnect.getProperty());  
    	  }
    	  catch (Exception e) {
    	    BaseLogger.log("0", null, null, "Exception :MasterStatefulBean :setInitialContext :");
    	    throw new ITMException(e);
    	  }
    	}
  
    
    /**
     * One edi_control row as read for the current window; fields not selected by that query keep
     * their defaults.
     */
    private class EdiControlBean {
        String winName = null;
        int    lineNo;
        String entity;
        String entitySource = null;
        String entitySourceRef = null;
        String winNameLoad = null;
        String chgUser = null;
        Timestamp chgDate = null;
        String chgTerm  = null;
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
  
/**
 * One edi_control_det mapping: which source field or constant feeds which destination object and
 * field, and how medium 2 formats the value.
 */
@SuppressWarnings("unused")
private class EdiControlDet {
    int fldNoSource;
        String constantVal = null;
        int objSlDest;
        int fldNoDest;
        int subjectPos;
        int colWidth;
        String dateFormat = null;
        String suffix = null;
        String prefix = null;
        String alignment;
        String fldNameSource = null;
        String fldNameDest = null;
        String tableName = "";
        String tranIdentifier = "";
    }

    
    /**
     * Generates a new batch id. The numbering setup is read from the I-BL transetup row, or from
     * the GENERAL row when that is missing, and passed to TransIDGenerator with a small XML
     * holding the site code and today's date in application format. Any failure is wrapped in
     * ITMException, and the statements are closed in finally.
     */
    private String generateTranId( String  winName, String xsiteCode, Connection conn ) throws Exception{
        PreparedStatement   lstmt = null;
        ResultSet           lrs = null;
        String  keyStringQuery  = null;
        String  tranId  = null;
        String  tranDate = null;
        String  tranSer = "";
        String  keyString = "";
        String keyCol = "";
        
        try {
            sql = "select key_string, TRAN_ID_COL, REF_SER  from transetup " +
              " where upper(tran_window) = 'I-BL' ";
            lstmt = conn.prepareStatement( sql );

            lrs = lstmt.executeQuery();

            if( lrs.next() ) {
                keyString = lrs.getString("key_string");
                keyCol    = lrs.getString("TRAN_ID_COL");
                tranSer   = lrs.getString("REF_SER");
            }else {
            	if( lrs != null ){
            		lrs.close();
            	}
            	lrs = null;
            	if( lstmt != null ){
            		lstmt.close();
            	}
            	
            	sql = "select key_string, TRAN_ID_COL, REF_SER  from transetup where tran_window = 'GENERAL' ";
            	lstmt = conn.prepareStatement( sql );

            	lrs = lstmt.executeQuery();

            	if( lrs.next() ) {
            		keyString = lrs.getString("key_string");
            		keyCol    = lrs.getString("TRAN_ID_COL");
            		tranSer   = lrs.getString("REF_SER");
            	}
            }
            lrs.close();lrs = null;
            lstmt.close();lstmt = null;

            tranDate = getCurrdateAppFormat(  );
            
            String xmlValues = "";
            xmlValues = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>";
            xmlValues = xmlValues + "<Header>" + "</Header>";
            xmlValues = xmlValues + "<Detail1>";
            xmlValues = xmlValues + "<site_code>" + xsiteCode + "</site_code>";
            xmlValues = xmlValues + "<tran_date>" + tranDate + "</tran_date>";
            xmlValues = xmlValues + "</Detail1></Root>";
            TransIDGenerator tg = new TransIDGenerator(xmlValues,userid,CommonConstants.DB_NAME);
            tranId = tg.generateTranSeqID(tranSer,keyCol,keyString,conn);
           
            
        }catch( SQLException se ) {
            se.printStackTrace();
            throw new ITMException(se);
        }catch(Exception ex) {
          ex.printStackTrace();			  
          
          throw new ITMException(ex);
        }finally {
        	closeStatement( lstmt, lrs );
        }
        return tranId;
    }

    /**
     * Reads column types from a form's metadata file. The name drops the first two characters of
     * the window and appends 2 then the form for form 1, otherwise 1 then the form, so w_abc gives
     * abc21 for form 1 and abc13 for form 3. Each table_column contributes its upper-case name and
     * type, and a column missing one of them reuses the previous column's value. A missing file
     * raises ITMException, while other errors are only printed and the map built so far is
     * returned.
     */
    private HashMap getColumTypeMap( String winName, String objContext ) throws Exception {
        Document dom = null;
        NodeList parentNodeList = null;
        NodeList childNodeList = null;
        Node parentNode = null;
        Node childNode = null;
        int parentNodeListLength = 0;
        int childNodeListLength  = 0;
        String tagName = null;
        String tagValue = null;
        String colName     = "";
        String colType     = "";
        String childNodeName = "";
        String fldType = "";
        String ObjName = "";
        String filename = "";
        HashMap colTypeMap = null;
        File file = null;
        DocumentBuilder parser1 = null;
        
        try{
            colTypeMap = new HashMap();
            
            if("1".equals(objContext)){
                ObjName = new StringBuilder(winName.substring(2,winName.length())).append("2").append(objContext).toString();
            }else { 
                ObjName = new StringBuilder(winName.substring(2,winName.length())).append("1").append(objContext).toString();
            }
            filename ="";
             
            filename = CommonConstants.JBOSSHOME + File.separator +"server" +File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+ File.separator + "metadata" + File.separator +ObjName.trim()+ ".xml";
            
            file = new File(filename);
            parser1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            dom = parser1.parse(file);
            
            NodeList columnsNodeList = dom.getElementsByTagName("table_column");
            
            int tableColLength = columnsNodeList.getLength();
            
            for(int i=0; i<tableColLength; i++){
                NodeList columnNodeList = columnsNodeList.item(i).getChildNodes();
                
                int tableColChildLength = columnNodeList.getLength();
                for (int j=0; j< tableColChildLength; j++){
                    Node colNode = columnNodeList.item(j);
                    
                    tagName = colNode.getNodeName();
                    if(tagName.equals("type")){
                        colType = colNode.getFirstChild().getNodeValue();
                    }
                    if(tagName.equals("name")){
                        colName = colNode.getFirstChild().getNodeValue();
                    }
                }
                
                colTypeMap.put(colName.trim().toUpperCase(),colType.trim().toUpperCase());
            } 
        }catch(FileNotFoundException fileNotFound){
            fileNotFound.printStackTrace();
            throw new ITMException(fileNotFound);
        }catch(Exception e){
            e.printStackTrace();
        } 
        return colTypeMap;
    }
      
    /**
     * Returns width characters from start, so mid("ABCDEFG", 2, 5) is CDEFG. Callers use it only
     * when the text is at least width long, because substring throws past the end.
     */
    private String mid (String lsStr,int start,int liColWidth) throws Exception{
        return lsStr.substring(start,start + liColWidth);
    }

    /**
     * Returns the first size - 1 characters, or an empty string when the text is shorter than
     * that, so left("FN_GETX", 4) is FN_. Callers pass one more than the length of the prefix they
     * test.
     */
    private String left (String src,int size) throws Exception{
        if(src.length()<size-1){
                        return "";
        }
        return src.substring(0,size-1);
    }

    /**
     * Splits on any of the separator characters with StringTokenizer, which drops empty pieces, so
     * "a||b" gives a and b.
     */
    private String[] fGetTokens(String str, String seperator) throws Exception{
        String val = null;
        ArrayList sArr = new ArrayList();
        StringTokenizer st = new StringTokenizer(str,seperator);
        while ( st.hasMoreTokens()) {
            val = st.nextToken();
            sArr.add(val);
        }
        st = null;
        int lenArr = 0;
        lenArr = sArr.size();
        String[] str1 = new String[lenArr];
        for ( int cnt = 0 ; cnt < lenArr ; cnt++ ){
            str1[cnt] = (String)sArr.get(cnt);
        }
        return str1;
    }

    @SuppressWarnings("unused")
	private String nfFileOpen (String asFilepath, String asString) throws Exception{
        String lsErrcode = null;
        File ediFile = null;
        FileWriter ediFileWtr = null;
        try {
            ediFileWtr = new FileWriter( asFilepath,true );
            BaseLogger.log("3", null, null, new StringBuilder("asString::").append(asString).toString());
            int llLen = asString.length();
            if( ediFile == null ) {
                lsErrcode = "VBFILEOPEN";
            }
                
                String lsWrite = asString;               
                char[] writeCharArr = new char[lsWrite.length()];
             
                lsWrite.getChars(0, lsWrite.length(), writeCharArr, 0);
                 
                ediFileWtr.write(writeCharArr);
        } catch( Exception ex) {
            lsErrcode = "VFLEIOERR";
            ex.printStackTrace();
            throw new ITMException(ex);
        }finally {
            try {
                ediFileWtr.close();
                ediFileWtr = null;
                ediFile = null;
            }catch(Exception e) {
                lsErrcode = "VEFCLERR";
                e.printStackTrace();
            }
        }
        return lsErrcode;
    }

    /**
     * Translates a field value through edi_mapping. A count of mapping rows for the window comes
     * first, and with none the value is returned as is. Otherwise the row matching window, line,
     * zero-based form, source field number and exact source value is read; its value__dest
     * replaces the data only when dest_value_type is F, so KG can become KGM. Any database error
     * or missing row returns the original value.
     */
    private String nfEdiMapping( String asWinname, int aiLineNo, int aiFormnoA, int aiFldNoS, String asFlddata, Connection conn ) throws Exception{
        String lsValueDest = null;
        String lsDestValueType = null;
        String lsOrigData = null;
        lsOrigData = asFlddata;
        String sql = null;
        PreparedStatement mappingPStmt = null;
        ResultSet mappingRS = null;
        BaseLogger.log("2", null, null, "2016 inside nfEditMapping");
        sql = "select count( * ) cnt from edi_mapping "+
        " where win_name = ? ";
        int countEdiMapping = 0;
        try {
            mappingPStmt = conn.prepareStatement( sql );
            mappingPStmt.setString( 1, asWinname );
            mappingRS = mappingPStmt.executeQuery();
            if ( mappingRS.next() ) {
                countEdiMapping = mappingRS.getInt( "cnt" );
            }
            mappingRS.close();
            mappingRS = null;
            mappingPStmt.close();
            mappingPStmt = null;
        } catch( Exception e ) {
            e.printStackTrace();
            return lsOrigData;
        } finally {
        	
        	try{
        		if( mappingRS != null ){
        			mappingRS.close();
        		}
        		mappingRS = null;
        		if( mappingPStmt != null ){
        			mappingPStmt.close();
        		}
        		mappingPStmt = null;
        	}catch(Exception e) {
        		
        	}
        	
        } 
        if ( countEdiMapping == 0 ) 
            return asFlddata;
        
        sql = "select value__dest, dest_value_type from edi_mapping "+
        " where  win_name = ? "+
        " and line_no = ? "+
        " and obj_sl__source = ? "+
        " and fld_no__source = ? "+
        " and value__source = ? ";
        
        try {
            mappingPStmt = conn.prepareStatement( sql );
            mappingPStmt.setString( 1, asWinname );
            mappingPStmt.setInt( 2, aiLineNo );
            mappingPStmt.setInt( 3, aiFormnoA );
            mappingPStmt.setInt( 4, aiFldNoS );
            mappingPStmt.setString( 5, asFlddata );
            mappingRS = mappingPStmt.executeQuery();
            if ( mappingRS.next() ) {
                lsValueDest = mappingRS.getString( "value__dest" );
                lsDestValueType = mappingRS.getString( "dest_value_type" );
            } else {
                return lsOrigData;
            }
            mappingRS.close();
            mappingRS = null;
            mappingPStmt.close();
            mappingPStmt = null;
            
        } catch(Exception e) {
            e.printStackTrace();
            return lsOrigData;
        }finally{
        	try{
        		if( mappingRS != null ){
        			mappingRS.close();
        		}
        		mappingRS = null;
        		if( mappingPStmt != null ){
        			mappingPStmt.close();
        		}
        		mappingPStmt = null;
        	}catch(Exception e) {
        		
        	}
        }  
        
        if ( lsDestValueType.equalsIgnoreCase( "F" ) ) {
            return lsValueDest;
        } else {
            return lsOrigData;
        }
    }

    /**
     * Maps each column's position in the metadata file, counted from 1, to its upper-case name, so
     * a third table_column named item_code gives "3" to ITEM_CODE. The file is chosen as in
     * getColumTypeMap, and any error is wrapped in ITMException.
     */
    private HashMap getColumnNameMap( String winName, String objContext ) throws Exception {
        Document dom = null;
        NodeList parentNodeList = null;
        NodeList childNodeList = null;
        Node parentNode = null;
        Node childNode = null;
        int parentNodeListLength = 0;
        int childNodeListLength  = 0;
        String tagName = null;
        String tagValue = null;
        String colName     = "";
        String colType     = "";
        String childNodeName = "";
        String fldType = "";
        String ObjName = "";
        String filename = "";
        HashMap colNameMap = null;
        
        File file = null;
        DocumentBuilder parser1 = null;
        try{

            colNameMap = new HashMap();
            if("1".equals(objContext)) {
                ObjName = new StringBuilder(winName.substring(2,winName.length())).append("2").append(objContext).toString();
            }else { 
                ObjName = new StringBuilder( winName.substring(2,winName.length())).append("1").append(objContext).toString();
            }
            filename = "";
            
            filename = CommonConstants.JBOSSHOME + File.separator +"server" +File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+ File.separator + "metadata" + File.separator +ObjName.trim()+ ".xml";
            file = new File(filename);
            parser1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            dom = parser1.parse( file );
            
            NodeList columnsNodeList = dom.getElementsByTagName("table_column");
            int tableColLength = columnsNodeList.getLength();
            for(int i=0; i<tableColLength; i++){
                NodeList columnNodeList = columnsNodeList.item(i).getChildNodes();
                int tableColChildLength = columnNodeList.getLength();
                for (int j=0; j< tableColChildLength; j++){
                    Node colNode = columnNodeList.item(j);
                    tagName = colNode.getNodeName();
                    if(tagName.equals("name")){
                        colName = colNode.getFirstChild().getNodeValue();
                    }
                }
                colNameMap.put(new StringBuilder().append(i+1).toString(),colName.trim().toUpperCase());
            } 
        }catch(FileNotFoundException fileNotFound){
            fileNotFound.printStackTrace();
            throw new ITMException(fileNotFound);
        }catch(Exception e){
            e.printStackTrace();
            throw new ITMException(e);
        } 
        return colNameMap;
    }

    /**
     * Decides whether an edi_control line applies to the transaction. The edi_control_values rows
     * for the window and line are checked in order and all must pass, stopping at the first
     * failure; with no rows the line applies. Check values come from the first Detail1 row, either
     * a column picked by col_no or the result of an FN_ database function, and are compared as
     * strings using the row's operator.
     */
    private boolean efCheckCondition( String asWinName, int liLineNo, Document dom, Connection conn) throws Exception {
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
        HashMap fldTypeMap = null;
        HashMap fldNameMap = null;
        try {
            
            sql = "\tselect col_no, comp_operator, comp_value, edi_method, col_operator "+
            " from edi_control_values "+
            " where win_name = ? "+
            " and \tline_no  = ? ";
      
            pstmt = conn.prepareStatement( sql );
            pstmt.setString( 1, asWinName );
            pstmt.setInt( 2, liLineNo );
            rs = pstmt.executeQuery();
            ArrayList<EdiValuesBean> ediValArr = new ArrayList<EdiValuesBean>();
            
            
            while( rs.next() ) {
                ediVal = new EdiValuesBean();
                ediVal.colNo = rs.getInt( "col_no" );
                ediVal.compOperator = rs.getString( "comp_operator" );
                ediVal.compValue = rs.getString( "comp_value" );
                ediVal.ediMethod = rs.getString( "edi_method" );
                ediVal.colOperator = rs.getString( "col_operator" );
                
                ediValArr.add( ediVal );
            }
            rs.close();rs = null;
            pstmt.close();pstmt = null;
            
            if ( ediValArr.size() == 0) {
             return true;   
            }
            int ediValArrSize = 0;
            ediValArrSize = ediValArr.size();
            if ( ediValArrSize > 0 ) {
                fldTypeMap = getColumTypeMap( asWinname, Integer.toString( 1 ));
                fldNameMap = getColumnNameMap( asWinname, Integer.toString( 1 ));
                for( int ediCtrlValCnt = 0; ediCtrlValCnt < ediValArrSize; ediCtrlValCnt++) {
                    ediVal = ediValArr.get( ediCtrlValCnt );
                    
                    int llColNo = ediVal.colNo;
                    lsOper = ediVal.compOperator;
                    lsCompValue = ediVal.compValue;
                    lsEdiMethod = ediVal.ediMethod;
                    lsColOperator = ediVal.colOperator;
                         
                    lsOper = lsOper.trim();
                    lsCompValue = lsCompValue.trim();
                    String fldName = null;
                    // Without an edi_method, the check value is the column at position col_no in
                    // form 1.
                    if( lsEdiMethod == null || lsEdiMethod.trim().length() == 0 ){
                        fldName = (String) fldNameMap.get(new StringBuilder().append(llColNo).toString());
                        BaseLogger.log("3", null, null, new StringBuilder("efCheckCondition fldName [").append(fldName).append("]").toString());
                        if ( fldTypeMap.containsKey(fldName.toUpperCase()) ) {
                            String lsType = (String) fldTypeMap.get(fldName.toUpperCase());
                            lxChkValue = getColumnValueForLine(  fldName,dom, Integer.toString( 1),1);
                            lxCompValue = lsCompValue;
                            BaseLogger.log("3", null, null, new StringBuilder("efCheckCondition - I lsType [").append(lsType).append("] lxChkValue [").append(lxChkValue).append("]lxCompValue [").append(lxCompValue).append("]").toString());
                        }
                    }else {
                        lxCompValue = lsCompValue;
                        if (left( lsEdiMethod, 4 ).equalsIgnoreCase( "FN_" ) ) {
                            ArrayList<String> funcArgs = new ArrayList<String>();
                            // With arguments, numeric ones become bound column values and the
                            // others are written into the SQL. Without parentheses, the function
                            // gets one bound argument, the col_no column, so FN_X becomes select
                            // FN_X(?) from dual.
                            if ( pos( lsEdiMethod,"(" ) > 0 ) {
                                
                                String lsConstantVal = lsEdiMethod;
                                int liPos = lsConstantVal.indexOf("(");
                                String lsFunc = left(lsConstantVal,liPos+1);
        		                    
        		                    
                                String lsArgsStr = lsConstantVal.substring(liPos+1);
        		                    
                                liPos = lsArgsStr.indexOf(")");
                                lsArgsStr = left(lsArgsStr,liPos+1);
        		                    
                                String lsFindVal = "";
                                String lsFldval = "";
                                String[] argStrings = lsArgsStr.split(",");
                                for ( int i = 0; i < argStrings.length; i++ ) {
                                    String lsVal = argStrings[i];
                                    if ( isnumber( lsVal ) ) {
                                        fldName = (String)fldNameMap.get(lsVal);
                                        if ( fldTypeMap.containsKey(fldName.toUpperCase()) ) {
                                            String lsType = (String)fldTypeMap.get(fldName.toUpperCase());
        		                            		    
                                            lsFldval =getColumnValueForLine( fldName,dom, Integer.toString( 1 ),1);
                                                
                                        }
        		                            
        		                            		
                                        if ( lsFindVal != null && lsFindVal.trim().length() > 0 ) {
                                            lsFindVal = lsFindVal +",?";
                                        }else {
                                            lsFindVal = lsFindVal +"?";
                                        }
                                        funcArgs.add(lsFldval);
                                    }else {
                                    
                                        if ( lsFindVal != null  && lsFindVal.trim().length()>0 ) {
                                            lsFindVal = lsFindVal + ",'"+ lsVal+"'";// adding cola separator values
                                        }else {
                                            lsFindVal =lsFindVal + lsVal ; 
                                        }
        		                            
                                    }
            		                            
        		                            
                                }
        		                    
                                lsTotFunc = lsFunc +"("+lsFindVal+")";
                            }else  {
                                fldName = (String) fldNameMap.get( new StringBuilder().append(llColNo).toString() );
                                lxChkValue = getColumnValueForLine( fldName,dom, Integer.toString(1 ),1);
        		                    	          
                                lsTotFunc = new StringBuilder(lsEdiMethod).append("(?)").toString();
                                funcArgs.add(lxChkValue);
                            }
                            
                            
        		                
                            String funcSql = null;
                            
                            funcSql = new StringBuilder(" select ").append(lsTotFunc).append(" from dual").toString();
                            PreparedStatement funcPStmt = null;
                            ResultSet funcRS = null;
                            
                            funcPStmt = conn.prepareStatement( funcSql );
                            for ( int argIdx = 0; argIdx < funcArgs.size(); argIdx++ ) {
                                funcPStmt.setString( argIdx + 1, funcArgs.get( argIdx ) );
                            }
                            funcRS = funcPStmt.executeQuery();
                            if( funcRS.next() ) {
                                lsRetCode = funcRS.getString( 1 );
                            }
                            funcRS.close();
                            funcRS = null;
                            funcPStmt.close();
                            funcPStmt = null;
                            // A function result of N fails the line at once; any other result,
                            // trimmed, becomes the value compared below. A null result throws and
                            // is wrapped.
                            if(lsRetCode.equalsIgnoreCase("N")) {
                                lbFlag = false; 
                                break;
                            }
                            
                            
                            lxChkValue = lsRetCode.trim();
                            
                        }
                        
                        
                    }
                    // Comparisons are textual: > passes when the check value sorts after the
                    // comparison value, so a check value of 10 against 9 fails because "10" sorts
                    // before "9". An operator not listed here leaves the flag as it was.
                    if( lsOper.equals( "=" ) ) {
                        if ( !lxCompValue.equalsIgnoreCase(lxChkValue) ) {
                            lbFlag = false; 
                            break;
                        }else {
                            lbFlag = true;
                        }
                        
                    }else if( lsOper.equalsIgnoreCase(">") ) {
                        if( lxCompValue.compareTo(lxChkValue) >= 0 ) {
                            lbFlag = false; 
                            break;
                        }else {
                            lbFlag = true;
                        }
                        
                    }else if( lsOper.equalsIgnoreCase("<") ) {
                        if( lxCompValue.compareTo(lxChkValue) <= 0 ) {
                            lbFlag = false; 
                            break;
                        }else {
                            lbFlag = true;
                        }
                        
                    }else if( lsOper.equalsIgnoreCase("in") ) {
                        // For in and not in, the comparison value is searched as plain text for
                        // the check value, so the list A,B,C contains B.
                        if( pos( lxCompValue,lxChkValue )<= 0 ) {
                            lbFlag = false; 
                            break;
                        }else {
                            lbFlag = true;
                        }
                        
                    }else if( lsOper.equalsIgnoreCase("not in") ) {
                        
                        if ( pos( lxCompValue,lxChkValue ) >= 0 ) {
                            lbFlag = false;  
                            break;
                        }else {
                            lbFlag = true;
                        }
                        
                    }else if( lsOper.equalsIgnoreCase("<>")) {
                        if(lxCompValue.equalsIgnoreCase(lxChkValue)) {
                            lbFlag = false; 
                            break;
                        }else {
                            lbFlag = true;
                        }
                    }
                    
                }
            }
            return lbFlag;
        }catch(Exception e) {
          e.printStackTrace();
          throw new ITMException(e);
        } finally {
          closeStatement(  pstmt, rs );
        }
    }

    private class EdiValuesBean{
        String winName = null;
        int    lineNo;
        int    colNo;
        String compOperator = null;
        String compValue = null;
        String ediMethod = null;
        int lineNoVal;
        String colOperator;
    }
  
    /**
     * Wraps indexOf: -1 when absent, otherwise the 0-based index.
     */
    private int pos( String str, String searchChar ) {
        return str.indexOf( searchChar );
    }
  
  
    /**
     * Same search from a start position, but it returns 0 instead of -1 when the text is absent.
     */
    private int pos( String str, String searchChar, int position ){
        return 
            str.indexOf( searchChar, position ) == -1 ? 0 : str.indexOf( searchChar, position );
    }
  
    /**
     * Builds a string of the given number of spaces; a zero or negative count gives an empty
     * string.
     */
    private String space( int noOfSpaces ){
        String blankStr = null;
        blankStr = "";
        for (int cnt = 0; cnt < noOfSpaces; cnt++) {
            blankStr = new StringBuilder(blankStr).append(" ").toString();
        }
        return blankStr;
    }

    /**
     * Counts DetailN elements anywhere in the document, so three Detail2 elements give 3 for form
     * 2; a null document gives -1.
     */
    private int getRowCount( Document dom, int formNo ) throws Exception {
        int rowCount = 0;
        NodeList detailList = null;
        String detail = null;
        
        detail = new StringBuilder("Detail").append(formNo).toString();
        
        if( dom == null ){
            return -1;
        }
        
        detailList = dom.getElementsByTagName(detail);
        rowCount = detailList.getLength();
        
        return rowCount;
    }

    /**
     * One edi_control_file row: object number, file name pattern and directory.
     */
    private class EdiControlFileBean {
        int liFileobj ;
        String lsFileName = null;
        String lsFilepath = null;
    }

    /**
     * True only when the whole string parses as an int, so " 3" and "3.0" are not numbers.
     */
    private boolean isnumber( String str ) throws Exception {
        try {
            Integer.parseInt( str );
            return true;
        }catch( NumberFormatException nex ) {
            return false;
        }catch( Exception ex ) {
          return false;
        }
    }
  
    
     
	/**
	 * Reads one column of one row of a form. The lineNo-th DetailN element (1-based) is located,
	 * and the lower-cased column name is read from it by getColumnValueFromNode. formNo is parsed
	 * as an integer, so "01" also means Detail1; a missing row or a bad number is logged and
	 * wrapped in ITMException.
	 */
	public String getColumnValueForLine(String colName, Document dom, String formNo, int lineNo) throws ITMException {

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

	try {

	colName = colName.trim();

			BaseLogger.log("3", null, null, new StringBuilder("EDI : getColumnValueForLine (colName, formNo, lineNo ) :: ( ").append(colName).append(", ").append(formNo).append(", ").append(lineNo).append(" )").toString());
			detailList = dom.getElementsByTagName(new StringBuilder("Detail")
					.append(Integer.parseInt(formNo)).toString());
			
			columnValue = genUtility.getColumnValueFromNode(colName.toLowerCase(),
                    detailList.item(lineNo - 1));
			BaseLogger.log("3", null, null, new StringBuilder("columnValue in getColumnValueForLine :: ").append(columnValue).toString());
			return columnValue;

			} catch (Exception e) {
BaseLogger.log("0", null, null, new StringBuilder("2748 EDI :Exception : [GenericUtility][getColumnValue(2)] :==>\n").append(e.getMessage()).toString());
throw new ITMException(e);
}
}
	/**
	 * Reformats a timestamp's text from the database date format to the application date format;
	 * the parse reads only as much of the text as the database pattern covers.
	 */
	private String getCurrdateAppFormat( Timestamp ts ) throws Exception{
        String dateAf = "";
        
        try {
            Object date = null;
            SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
            date = sdf.parse(ts.toString());
            dateAf = new SimpleDateFormat(genericUtility.getApplDateFormat()).format(date).toString();
        }catch (Exception e) {
            e.printStackTrace();
            throw new ITMException(e);
        }
        return dateAf;
    }

    
    /**
     * Returns today's date at midnight in the application format. The current time is read with
     * the database pattern, reformatted, given a 00:00:00.0 time and then formatted;
     * Timestamp.valueOf needs year-month-day text, so the database pattern must produce that
     * layout.
     */
    private String getCurrdateAppFormat(  ) throws Exception{
        String currAppdate = "";
        Timestamp currDate = null;
        
        try {
            Object date = null;
            currDate    = new Timestamp(System.currentTimeMillis());
            BaseLogger.log("3", null, null, genericUtility.getDBDateFormat());
            SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
            date = sdf.parse(currDate.toString());
            currDate = Timestamp.valueOf(new StringBuilder(sdf.format(date).toString()).append(" 00:00:00.0").toString());
            
            currAppdate = new SimpleDateFormat(genericUtility.getApplDateFormat()).format(currDate).toString();
            
        }catch (Exception e) {
            e.printStackTrace();
            throw new ITMException(e);
        }
        
        return currAppdate;
    }
     
    /**
     * Minimal queue over a list with a read position: offer appends, and poll returns the items in
     * order. After the last item, poll returns that item once more and then null; an empty queue
     * returns null.
     */
    private class Queue {
        ArrayList data;
        int pos;
        
        Queue( ){
            data = new ArrayList();
            pos = 0;
        }
        
        public void offer( Object dat ){
            data.add(dat);
        }
         
        public Object poll( ){ 
            if( data.size() == 0 ){
                return null;
            }else {
                if( data.size() >= pos ){
                    int t = pos;
                    t = ( t == data.size() ) ? pos-1 : t;
                    pos++;
                    return data.get(t);
                }else {
                    return null;
                }
            }
        }
    }

    /**
     * Logs each element of the array.
     */
    private void printArray( String[] lsFile ) throws Exception {
        for (int cnt = 0; cnt < lsFile.length; cnt++) {
            BaseLogger.log("3", null, null, lsFile[cnt]);
        }
    }
    /**
     * Reformats a date given as day/month/year with slashes into the requested SimpleDateFormat
     * pattern; input in any other layout throws ITMException.
     */
    private String getDateInFormat(String date, String format)throws Exception {

        String currDate = null;
        Date dt = null;
        SimpleDateFormat sdf = null;
        try
        {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            dt = sdf.parse(date);
            sdf = new SimpleDateFormat(format);
            currDate = sdf.format(dt).toString();
            BaseLogger.log("3", null, null, new StringBuilder("formated date value:[").append(currDate).append("]").toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            BaseLogger.log("3", null, null, new StringBuilder("Exception in getCurrdateWoTimeInDBFormat :::").append(e.getMessage()).toString());
            throw new ITMException(e);
        }

    return currDate;
    }
    @SuppressWarnings("unused")
	private String nfGetEdiAddress (char asEntity, String asEntityCode, Connection conn) throws Exception {
        String sql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String lsEdiAddr = null;
            switch(asEntity){
            case 'C':
                sql = "select edi_addr from customer where cust_code = ? ";
                break;
            case 'L':
                sql = "select edi_addr from loanparty where party_code = ? ";
                break;
            case 'O':
                sql = "select edi_addr from site where site_code = ? ";
                break;
            case 'S':
                sql = "select edi_addr from supplier where supp_code = ? ";
                break;
            }
            
        
            pstmt = conn.prepareStatement( sql );
            pstmt.setString( 1, asEntityCode );
            rs = pstmt.executeQuery();
            if ( rs.next() ) {
                lsEdiAddr = rs.getString( "edi_addr" );
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch( Exception e ) {
          BaseLogger.log("0", null, null, new StringBuilder("2796 : Exception :EDI : ").append(e.getMessage()).append("]").toString());
          e.printStackTrace();
          throw new ITMException(e);
        } finally {
          closeStatement(  pstmt, rs );
        }
     return lsEdiAddr;   
    }

    /**
     * Builds the tax string for one transaction line from taxtran, matching the reference series
     * as tran_code, the transaction id and the line number, in tax line order. Each tax row adds
     * tax code, percentage, taxable amount, tax amount, change status, tax form, form date and
     * account, each followed by a tab, and the final tab is replaced by '|'. A form number of 0,
     * or no rows, gives an empty string.
     */
    private String gfBatchTaxData( String asRefser, String asTranId, Document dom, int asLineno, int aiFormNo, Connection conn) throws Exception{
        String sql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String lsTaxstr = null;
        try {
            String lsErrcode = null;
            String lsTaxform = null;
            String lsAcct = null;
            String lsChgStat = null;
            String lsPaytax = null;
            long llLen = 0;
            double lcTaxperc = 0;
            double lcTaxableAmt = 0;
            double lcTaxAmt = 0;
            Timestamp ldtTfdate = null;
            String lsTaxCode = null;
            
            if ( aiFormNo == 0) 
                return "";
            
            
            sql = "\tselect tax_perc,taxable_amt,tax_amt, chg_stat, "+
            " tax_form,tax_form_date,acct_code,pay_tax,tax_code "+
            " from taxtran "+
            " where tran_code = ? "+
            "\t\tand tran_id = ? "+
            "\t\tand line_no = ? "+
                            " order by tran_code, tran_id, line_no, line_no__tax ";
            pstmt = conn.prepareStatement( sql );
            pstmt.setString( 1, asRefser );
            pstmt.setString( 2, asTranId );
            pstmt.setInt( 3, asLineno );
            rs = pstmt.executeQuery();
            while( rs.next() ){
             BaseLogger.log("3", null, null, "inside gfBatchTaxData : 2946");
            lcTaxperc = rs.getDouble( "tax_perc" );
            lcTaxableAmt = rs.getDouble ( "taxable_amt" );
            lcTaxAmt = rs.getDouble ( "tax_amt" );
            lsChgStat = rs.getString( "chg_stat" );
            lsTaxform = rs.getString( "tax_form" );
            ldtTfdate = rs.getTimestamp( "tax_form_date" );
            lsAcct = rs.getString( "acct_code" );
            lsPaytax = rs.getString( "pay_tax" );
            lsTaxCode = rs.getString( "tax_code" );
            
            // Defaults: a blank account and status become empty, a missing form date becomes the
            // current time, and a blank pay_tax becomes N, although pay_tax is not written to the
            // string.
            if ( lsAcct == null || lsAcct.trim().length() == 0 ) {
            lsAcct = "";
            }
            if ( lsChgStat == null || lsChgStat.trim().length() == 0 ) {
            lsChgStat = "";
            }
            if ( ldtTfdate == null ) {
            ldtTfdate = new Timestamp(System.currentTimeMillis());
            }
            if ( lsPaytax == null || lsPaytax.trim().length() == 0 ) {
            lsPaytax = "N";
            }
            // One row with code T1, rate 5, taxable 100, tax 5, empty status, no tax form and
            // account A gives T1, 5.0, 100.0, 5.0, an empty field, null, the date and A, each
            // followed by a tab; a null tax form appears as the text null.
            lsTaxstr = (lsTaxstr == null ? "" : lsTaxstr) + lsTaxCode + "\t" + Double.toString( lcTaxperc ) + "\t" + Double.toString( lcTaxableAmt ) + "\t" + Double.toString( lcTaxAmt ) + "\t" + lsChgStat + "\t" + lsTaxform + "\t" + ldtTfdate.toString() + "\t" + lsAcct + "\t" ;
                             
            
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
            // Removing the last character drops the trailing tab of the last row; rows are joined
            // with no separator other than their own tabs.
            llLen = lsTaxstr != null ? lsTaxstr.length() : 0;
            if ( lsTaxstr != null && lsTaxstr.trim().length()>0 ) {
            lsTaxstr = lsTaxstr.substring( 0, (int)llLen -1 );
            lsTaxstr = lsTaxstr + "|";
            
            }else {
            lsTaxstr = "";
            }
                 
            
        } catch( Exception e ) {
          BaseLogger.log("0", null, null, new StringBuilder("2990 : Exception :EDI : ").append(e.getMessage()).append("]").toString());
          e.printStackTrace();
          throw new ITMException(e);
        } finally {
          try
        	{
        		closeStatement(  pstmt, rs );
        	}
        	catch (Exception e1)
        	{
        		e1.printStackTrace();
        		throw e1;
        	}

        }
        return lsTaxstr;
        
    }
    
    /**
     * Maps each element child of one row to its text. Form 1 always uses the first Detail1 element
     * whatever lineNo is, and other forms use the lineNo-th DetailN. Taxes children are serialized
     * as XML, other columns take their first child's value, and a missing or blank value becomes
     * the text null; a repeated element name keeps its last value.
     */
    private HashMap getColumnValueMap(Document dom, int lineNo,String formNo) throws Exception {
        NodeList detailList = null;
        HashMap detailMap = new HashMap();
        NodeList detNodeList = null;
      try {
        BaseLogger.log("3", null, null, new StringBuilder("inside getColumnValueMap formNo [").append(formNo).append("]").toString());
        detailList = dom.getElementsByTagName(new StringBuilder("Detail").append(formNo).toString());
       if("1".equalsIgnoreCase(formNo)){
          detNodeList = detNodeList = detailList.item(0).getChildNodes();
        }
        else{
          detNodeList = detailList.item(lineNo-1).getChildNodes();
        }
        
         int noOfColumns = detNodeList.getLength();
         for(int colIdx = 0;colIdx < noOfColumns;colIdx++){
           Node colNode = detNodeList.item(colIdx);
           if(colNode.getNodeType() == Node.ELEMENT_NODE ){
             String colName = colNode.getNodeName();
             String colVal  = "";
             if("Taxes".equals(colName)){
               E12GenericUtility e12GenericUtility = new E12GenericUtility();
               colVal = e12GenericUtility.serializeDom(colNode);
               BaseLogger.log("3", null, null, new StringBuilder("taxStr:[").append(colVal).append("]").toString());
             }
             else{
               colVal  = (colNode.getFirstChild() != null ) ? colNode.getFirstChild().getNodeValue() :"null";
             }
             detailMap.put(colName,(colVal != null && colVal.trim().length() > 0 ) ? colVal :"null");
           }
         }
         
      } catch( Exception e ) {
        e.printStackTrace();
        throw new ITMException(e);
      }
    return detailMap;
    }
 
    @SuppressWarnings("unused")
	private void printMap( HashMap hmap) throws Exception {
        Iterator iteratorMap = null;
        Set setMap = null;
        Map.Entry entry = null;
        
        setMap = hmap.entrySet();
        iteratorMap = setMap.iterator();
        
        while(iteratorMap.hasNext()) {
            entry = (Map.Entry)iteratorMap.next();
            String tKey = null;
            String supplierCode = null;
            tKey = (String)entry.getKey();
        }
    
    }
     /**
      * return "" if the passed string is null
      * @param String
      * @return String
      * @throws Exception
      */
    public static String checkNull(String value) throws Exception{
        // Also treats the text null in any case as missing; other text, including blanks, is
        // returned untouched.
        if( value == "undefined" || value == null || "null".equalsIgnoreCase( value ) ){
            value = "";
        }
        return value;
    } 
    
  /**
   * Returns the attributes of the pos-th element with the given tag as name="value" pairs, each
   * followed by a space, so dbID="5" gives dbID="5" and a trailing space. An element without
   * attributes gives an empty string.
   */
  public String getAttributeNode(Document document, String nodeName,int pos){
	    
	    BaseLogger.log("2", null, null, new StringBuilder("Pos in getAttributeNode::[").append(pos).append("]").toString());
	    NodeList detailNodeList = document.getElementsByTagName(nodeName);
	    Node detailNode = detailNodeList.item(pos);
	    
	    StringBuffer attributes = new StringBuffer();
	    if(detailNode.hasAttributes())
	    {
	      NamedNodeMap nodeMap = detailNode.getAttributes();
	    
	      for(int i=0;i<nodeMap.getLength();i++){
	        Node tempNode = nodeMap.item(i);
	      attributes.append(tempNode.getNodeName()).append("=\"").append(tempNode.getNodeValue()).append("\" ");
	      }
	      BaseLogger.log("3", null, null, new StringBuilder("Attributes::[").append(attributes.toString()).append("]").toString());
	    }
	    
	    return attributes.toString();
	  }
    
    /**
     * Closes the result set and then the statement when present. Assigning null to the parameters
     * changes only the local copies, so callers keep their references; close errors are rethrown.
     */
    public void closeStatement( PreparedStatement preparedStatement, ResultSet resultSet ) throws Exception{
    	try
    	{
    		if (resultSet != null) 
        	{
        		resultSet.close();
        		resultSet = null;
        	}
        
        	if (preparedStatement != null) 
        	{
        		preparedStatement.close();
        		preparedStatement = null;
        	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
        
    }
    /**
     * Splits a string into a list. A one-character delimiter keeps empty pieces and the remainder,
     * so "A,,B" gives A, an empty piece and B. The pairs [] {} () collect the text inside each
     * group when the string starts with its opener, so "[a][b]" gives a and b. When the text after
     * checkNull is empty the result is null, and any other delimiter gives an empty list.
     */
    private ArrayList getTokenList(String tokenString, String delimiter) throws Exception{
        
        BaseLogger.log("2", null, null, new StringBuilder("[E12GeneratEDIEJB]Getting arraylist from the string :").append(tokenString).append(": delimiter :").append(delimiter).append(":").toString());
        
        ArrayList returnList = null;
        int index = 0;
        tokenString = E12GenericUtility.checkNull(tokenString);
        if(tokenString != null && tokenString.length()>0 && tokenString != ""){
          returnList = new ArrayList();
          if(delimiter.length() == 1){
            while((index = tokenString.indexOf(delimiter))!= -1){
              returnList.add(tokenString.substring(0,index));
              tokenString = tokenString.substring(index+1,tokenString.length() );
            }
          returnList.add(tokenString.substring(0,tokenString.length()));
          }
          else if(delimiter.length() == 2 && (delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()"))){
            while((index = tokenString.indexOf(delimiter.substring(0,1)))!= -1){
              int endIndex = tokenString.indexOf(delimiter.substring(1));
              returnList.add(tokenString.substring(1,endIndex));
              tokenString = tokenString.substring(endIndex+1,tokenString.length());
            }
          }
        }
        return returnList;
      }
    
    /**
     * Runs a complete SQL statement on the shared connection, so the insert joins the export's
     * transaction and is committed or rolled back with it. The statement is closed whether or not
     * the update succeeds.
     */
    private void insert( String insertSQL ) throws ITMException, SQLException{
       
    	BaseLogger.log("2", null, null, "Into InsertSQL@@@@@");
    	PreparedStatement insertPreStamt = null;
    	try
    	{
        	insertPreStamt = conn.prepareStatement( insertSQL );
        	int insertCnt = insertPreStamt.executeUpdate();
        	BaseLogger.log("3", null, null, new StringBuilder("Insert Count:[").append(insertCnt).append("]").toString());
    		
    		if (insertPreStamt != null) 
        	{
        		insertPreStamt.close();
        		insertPreStamt = null;
        	}
    	}
    	finally
    	{
    		if (insertPreStamt != null) 
        	{
        		insertPreStamt.close();
        		insertPreStamt = null;
        	}
    	}
    }
    
    /**
     * Runs a complete delete on the shared connection inside the export's transaction, and closes
     * the statement whether or not the update succeeds.
     */
    private void delete( String deleteSQL ) throws ITMException, SQLException
    {
    	BaseLogger.log("2", null, null, "Into DeleteSQL@@@@@");
    	PreparedStatement deletePreStamt = null;
    	try
    	{
    		deletePreStamt = conn.prepareStatement( deleteSQL );
        	int deleteCnt = deletePreStamt.executeUpdate();
        	BaseLogger.log("3", null, null, new StringBuilder("Delete Count:[").append(deleteCnt).append("]").toString());
    		
    		if (deletePreStamt != null) 
        	{
        		deletePreStamt.close();
        		deletePreStamt = null;
        	}
    	}
    	finally
    	{
    		if (deletePreStamt != null) 
        	{
        		deletePreStamt.close();
        		deletePreStamt = null;
        	}
    	}
    }

}
