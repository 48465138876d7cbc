/*
 * Renders the chain of linked transactions around one record, identified by a reference series and
 * id, for display in a web client. TRANSETUP and REFSER rows say where each series keeps its id,
 * date, confirmation and summary columns. TRAN_LINKS rows say how one series joins to another. The
 * two recursive addTransaction methods follow these links down to children and up to parents,
 * query each linked record and concatenate its markup. One entry point first climbs to the top
 * ancestor and returns accordion HTML plus collected action XML; the other returns nested Node
 * elements. Per-call values travel through bean fields.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

@Stateless
public class TransactionLinksEJB implements TransactionLinksRemote, TransactionLinksLocal {

	TreeMap dataMap = new TreeMap();
	/**
	 * Raised by 100 before each child pass; before each parent pass it is reset to 50000 if it has
	 * changed, then lowered by 100.
	 */
	int pos = 50000;
	String returnXML = "";
	/**
	 * Starting level passed to the top HTML addTransaction call; each level of recursion adds 2,
	 * so the root gets 3 and its direct children get 5.
	 */
	int indentationLevel = 3;
	/**
	 * Passed as isFirstCall for the root node only, which keeps the 'accordion First' button
	 * class; recursive calls pass false and get 'accordion bubble'.
	 */
	boolean firstCall = true;
	/**
	 * Result holder for getParentTransaction, which writes the keys refSer and refId into it and
	 * returns this same map; as a field it keeps its last values between calls.
	 */
	HashMap<String,String> parentTransactionMap = new HashMap<String,String>();
	
	/**
	 * Set at the start of the UserInfoBean entry point and read later by logging, getDWObject and
	 * the private helpers, so those helpers expect that entry point to have run first.
	 */
	UserInfoBean userInfo;
	/**
	 * Collects one actions_data XML block per transaction rendered by the HTML addTransaction; it
	 * is emptied at the start of each UserInfoBean request and appended after the '~~' separator
	 * in the result.
	 */
	StringBuffer objActionsBuff = new StringBuffer();
	
	@Resource
	private SessionContext sessionContext;

	public TransactionLinksEJB() {
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}
	
	public void ejbPassivate() {
	}
		
	/**
	 * Entry point for the HTML view: it resets the action buffer, replaces the given series and id
	 * with the top ancestor found by getParentTransaction, then renders from that ancestor in both
	 * directions. The result is the accordion HTML, then '~~', then the concatenated actions_data
	 * blocks. It is an empty string when the ancestor lookup yields a null series or id.
	 */
	@Override
	public String getTransactionLinksData(String refSer, String refId, UserInfoBean userInfoObj) throws RemoteException, ITMException {
		
		String retVal = "" ;
		try 
		{
			userInfo = userInfoObj;
			// Must run before rendering because the buffer is a field and would otherwise still
			// hold actions from the previous request.
			objActionsBuff.setLength(0);
			// Climbs parent links first so that the tree is built from the top; a record with a
			// linked parent comes back as that parent's series and id.
			HashMap<String,String> tempMap = getParentTransaction(refSer, refId,userInfo);
			refSer = tempMap.get("refSer");
			refId = tempMap.get("refId");
			
			if(refId != null && refSer != null){
				
				// The root key is just 'series:id'; recursive calls extend it into a path.
				retVal = addTransaction(refSer, refId, refSer + ":" + refId, "Both", "", indentationLevel, firstCall, userInfo) ;
				BaseLogger.log("3", userInfo, null, "objActionsBuff.toString()[" + objActionsBuff.toString()+ "]");
				// The '~~' separator lets the client split the markup from the action list; the
				// buffer is filled during addTransaction, so this append has to come after that
				// call.
				retVal += "~~" + objActionsBuff.toString();
				BaseLogger.log("3", userInfo, null, "Finla retVal [" + retVal  + "]");
			}
			return retVal ;			
		}			
		catch(ITMException itme) 
		{
            BaseLogger.log("0", userInfo, null, "ITMException :ArgumentEJB :getArguments :==>");
            throw itme;
        }
		catch(Exception e) 
		{
            BaseLogger.log("0", userInfo, null, "Exception :ArgumentEJB :getArguments :==>" + e);
            throw new ITMException(e);
        }
	}

	/**
	 * Builds the HTML for one transaction and, depending on childParent ('Child', 'Parent' or
	 * 'Both'), for the transactions linked below and above it, recursing once per linked record.
	 * childNodes is markup already built for a descendant; it is appended after this node's own
	 * markup, so the descendant ends up after its ancestor. Each call opens its own connection and
	 * holds it while its recursive calls run, so a chain of depth n uses n connections at once.
	 * Recursion stops only when the link queries return no rows.
	 */
	private String addTransaction(String refSer, String refId, String key, String childParent, String childNodes, int indentationLevel, boolean isFirstCall, UserInfoBean userInfo)
			throws ITMException 
	{
		String tranIDCol = null;
		String transDataSql = null;
		String currentNode = "";
		String objTitle = "";
		String transDB = "";
		Connection connection = null;
		PreparedStatement preparedStmt = null;
		PreparedStatement preparedStatementInner = null;
		ResultSet resultSet = null;
		ResultSet resultSetInner = null;
		boolean tagClosed = false;
		String qryTranSetup = null;
		try {
			
			ConnDriver connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			connection = connDriver.getConnectDB(transDB);
			String tranDateCol = null;
			// The ORDER BY puts OBJ_TYPE 'C' rows first, then 'O', then the rest; only the first
			// row is read, so when a series has several setup rows this ordering decides which one
			// is used.
			qryTranSetup = "SELECT TRAN_ID_COL, TRAN_DATE_COL, CONFIRM_COL, CONFIRM_VAL, CONFIRM_BY_COL, CONFIRM_DATE_COL, TABLE_NAME, DISP_META_DATA, TRAN_WINDOW, REFSER.DESCR AS REFDESCR, THUMB_OBJ,THUMB_IMAGE_COL,THUMB_ALT_COL, DEFAULT_EDITOR, CANCEL_COL, CANCEL_VAL, CLOSE_COL, CLOSE_VAL  from TRANSETUP, REFSER  where TRIM(TRANSETUP.REF_SER) = ? AND TRIM(TRANSETUP.REF_SER) = TRIM(REFSER.REF_SER) ORDER BY CASE WHEN OBJ_TYPE='C' THEN 1 WHEN OBJ_TYPE='O' THEN 2 ELSE 3 END";
			preparedStmt = connection.prepareStatement(qryTranSetup);
			preparedStmt.setString(1, refSer);
			resultSet = preparedStmt.executeQuery();
			// Without a setup row no markup or action block is produced for this node.
			if (resultSet.next()) 
			{
				tranIDCol = resultSet.getString("TRAN_ID_COL");
				tranDateCol = resultSet.getString("TRAN_DATE_COL");
				String confirmCol = resultSet.getString("CONFIRM_COL");
				String confirmVal = resultSet.getString("CONFIRM_VAL");
				String confirmByCol = resultSet.getString("CONFIRM_BY_COL");
				String confirmDateCol = resultSet.getString("CONFIRM_DATE_COL");
				String metaData = resultSet.getString("DISP_META_DATA");
				String table1 = resultSet.getString("TABLE_NAME");
				String refDescr = checkNull(resultSet.getString("REFDESCR"));
				String tranWindow = checkNull(resultSet.getString("TRAN_WINDOW"));
				
				tranWindow = tranWindow == null ? tranWindow : tranWindow.trim();
				// The window name minus its first two characters is the object name; a window
				// 'w_abc' gives 'abc'.
				String objName = tranWindow.substring(2,tranWindow.length());
				
				String thumnbObj = resultSet.getString("THUMB_OBJ");
				String thumnbImgCol = resultSet.getString("THUMB_IMAGE_COL");
				String thumnbImgAltCol = resultSet.getString("THUMB_ALT_COL");
				String defaultEditor = checkNull(resultSet.getString("DEFAULT_EDITOR"));
				
				String cancelCol = resultSet.getString("CANCEL_COL");
				String cancelVal = resultSet.getString("CANCEL_VAL");
				String closeCol = resultSet.getString("CLOSE_COL");
				String closeVal = resultSet.getString("CLOSE_VAL");
				
				
				// True when a confirmation column is configured, that is when CONFIRM_COL is
				// non-null and not blank after trimming.
				boolean isConfimAppl = (confirmCol != null && (confirmCol == null || confirmCol.trim().length() != 0));

				// The select list order is fixed: id, date, confirm flag, summary expression,
				// confirm date, confirm user, cancel flag, close flag. getTransactionData reads
				// these by positions 1 to 8 and the thumbnail columns as 9 and 10. The configured
				// names are concatenated into the text, so each must be a valid column or
				// expression of TABLE_NAME; only the id is bound as a parameter.
				transDataSql = "SELECT " + tranIDCol + " , " + tranDateCol + ", " + confirmCol + ", " + metaData + ", "
								+ confirmDateCol + ", " + confirmByCol + ", " + cancelCol + ", " + closeCol 
								+ " FROM " + table1 + " WHERE " + tranIDCol + " = ?";
				
				BaseLogger.log("3", userInfo, null,"Creating currentNode for refSer [" + refSer+ "] refID [" + refId + "] ");
				
				// Two extra columns that getTransactionData inserts before FROM; when the setup
				// leaves them null the text becomes ', null, null', which the database reads as
				// two NULL literals.
				String thumbImgSqlStr = ", " +  thumnbImgCol +   ", " + thumnbImgAltCol ;
				
				// retry without the thumbnail columns if the first query yields nothing
				HashMap<String,String> transDataMap = getTransactionData(transDataSql,thumbImgSqlStr,refId,thumnbObj,true,connection);
				// getTransactionData returns null both when no row matches and when the query
				// fails before a row is read, so an invalid thumbnail column also ends up at the
				// plain query here; the plain pass leaves the thumbnail keys out of the map.
				if(transDataMap == null || transDataMap.size() == 0)
				{
					transDataMap = getTransactionData(transDataSql,"",refId,thumnbObj,false,connection);
				}
				// If neither query returns the record, this node contributes no markup and no
				// action block, yet the child and parent passes below still run for it.
				if(transDataMap != null && transDataMap.size() > 0)
				{
				
				String buttonClassStr = "accordion First";
				String UXInterface = "";
				String sql = "";
				String confImgTag = "";
				String transactionImg = "errMenu.png";
				PreparedStatement pstmt = null ;
				ResultSet rs = null ;
				
				if(!isFirstCall)
				{
					buttonClassStr = "accordion bubble";
				}
				
				// getTransactionData always stores 'confirmed' (empty when the column is blank),
				// so toString gets a value; the tick and date appear only when that flag equals
				// CONFIRM_VAL, ignoring case.
				if(confirmCol !=null && confirmVal !=null && 
						confirmVal.equalsIgnoreCase(transDataMap.get("confirmed").toString()))
				{
					confImgTag = "<img src='"+CommonConstants.TOMCAT_HOME+"/ibase/images/galaxy/greenTick.png' class='confTickImg' / >" 
									+ " Confirmed on " +escapeHtml(transDataMap.get("confDate"));
				
				}
							
				// Looks up the menu entry for the window, comparing upper-cased names, to take its
				// icon and title; without a row the icon stays errMenu.png and the title stays
				// empty.
				sql = "SELECT ICON_PATH, DESCR FROM ITM2MENU WHERE UPPER(WIN_NAME) = ?";
				pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, tranWindow.toUpperCase());
				rs = pstmt.executeQuery();
				
				if(rs.next())
				{
					transactionImg = checkNull(rs.getString("ICON_PATH")).trim();
					objTitle = checkNull(rs.getString("DESCR")).trim();
				}
				
				if(pstmt !=null){
					pstmt.close();
					pstmt = null;
				}
				if(rs !=null){
					rs.close();
					rs = null;
				}
				
				UXInterface = userInfo.getUxInterface();
				BaseLogger.log("3", userInfo, null, "TransactionLinksEJB uxInterface[" + UXInterface+" ]transactionImg[" + transactionImg + "]");
								
				// The button is the accordion header: icon, series description with id,
				// transaction date, confirmation line and the confirming user's picture, whose
				// onError calls createDynamicImage with the user code. The panel that follows
				// holds the summary and action button from getTransDataHTML, then one block per
				// sign entry from getObjSignTransData. Database values go through escapeHtml, and
				// through escapeJs first when they sit inside a JavaScript string in an attribute.
				currentNode = "<button class='" + buttonClassStr + "' onclick='openAccordion(this);' expanded='false'" + " objName='" + escapeHtml(objName) + "' refId='" + escapeHtml(refId) + "' refSer='"+ escapeHtml(refSer) + "'>"
						+ "<div class='transactionImgDiv'><img src='"+CommonConstants.TOMCAT_HOME+"/ibase/images/menuImages/web/" +escapeHtml(UXInterface)+ "/"+escapeHtml(transactionImg)+"' onError=\"this.src='"+CommonConstants.TOMCAT_HOME+"/ibase/images/galaxy/web/errMenu.png'\" class='transactionImg' /></div>"
						+ "<div class='leftHdrDiv' >"
						+ "<div class=\"primaryText\"><div class='leftDiv'>"+ escapeHtml(refDescr) + " " + escapeHtml(refId) + "</div><div class='rightDiv'>"+ escapeHtml(transDataMap.get("tranDate")) +"</div></div>"
						+ "<div class=\"secondayText\"><div class='leftDiv leftSecDiv'>"+ confImgTag +"</div></div>" + "</div>"
						+ "<div class='rightHdrDiv'  userName='" + escapeHtml(transDataMap.get("confUser").trim())  + "'>"
						+"<div class='confUserImg' id='"+ escapeHtml(refId.trim()) +"'><img src='"+CommonConstants.TOMCAT_HOME+"/ibase/resource/images/users/"+ escapeHtml(transDataMap.get("confUser").trim()) +".png' onError= \"createDynamicImage('"+escapeHtml(escapeJs(transDataMap.get("confUser").trim()))+"',this);\" /></div>"
						+"</div>"
						+"</button>"
						+ "<div class='panel' >" + getTransDataHTML(transDataMap,objName, refId, refSer, connection, confirmCol,confirmVal, cancelCol, cancelVal, closeCol, closeVal) 
						+ getObjSignTransData(refSer.trim(),refId.trim(),connection) + "</div>";
				
				// added for object actions
				
				String objActionXmlStr = "";
				// One XML block per rendered node, with each value in CDATA; getHeaderPKFieldNames
				// reads the object's form 1 metadata, and a failure there propagates as
				// ITMException out of the whole request.
				objActionXmlStr += "<actions_data>";
				objActionXmlStr += "<obj_name><![CDATA[" + objName + "]]></obj_name>";
				objActionXmlStr += "<ref_id><![CDATA[" + refId + "]]></ref_id>";
				objActionXmlStr += "<ref_ser><![CDATA[" + refSer + "]]></ref_ser>";
				objActionXmlStr += "<default_editor><![CDATA[" + defaultEditor + "]]></default_editor>";
				objActionXmlStr += "<pk_field_names><![CDATA[" + getHeaderPKFieldNames(objName) + "]]></pk_field_names>";
				objActionXmlStr += "<obj_icon><![CDATA[" + transactionImg + "]]></obj_icon>";
				objActionXmlStr += "<obj_title><![CDATA[" + objTitle + "]]></obj_title>";
				objActionXmlStr += "</actions_data>";
				objActionsBuff.append(objActionXmlStr);
				
				}

			}
			// The setup cursor is closed before the link passes, which reuse preparedStmt and
			// resultSet for their own queries.
			resultSet.close();
			resultSet = null;
			preparedStmt.close();
			preparedStmt = null;
			
			// Child pass: each TRAN_LINKS row whose REF_SER is this series names a child series
			// (REF_SER__LINK), the child table and column that hold the join value (REF_TABLE,
			// REF_COL), and the column of this record that supplies it (SRC_TABLE, SRC_COL). Rows
			// are taken in SEQ_NO order.
			if ("Child".equalsIgnoreCase(childParent) || "Both".equalsIgnoreCase(childParent)) 
			{
				pos = pos + 100;
				String query = "SELECT REF_SER__LINK, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL, FILT_CONDN FROM TRAN_LINKS WHERE TRIM( REF_SER ) = ? ORDER BY SEQ_NO";
				preparedStmt = connection.prepareStatement(query);
				BaseLogger.log("3", userInfo, null, "Getting Child [" + query + "]");
				preparedStmt.setString(1, refSer);
				resultSet = preparedStmt.executeQuery();
				while (resultSet.next()) 
				{
					String srcTable = resultSet.getString("SRC_TABLE");
					String srcColumn = resultSet.getString("SRC_COL");
					String joinColValue = null;

					// When the link joins on something other than this record's id, the join value
					// is read from SRC_TABLE for this id, falling back to the id itself when
					// SRC_TABLE has no row for it. When SRC_COL is the id column, the child query
					// simply matches REF_COL against refId.
					if (!tranIDCol.equalsIgnoreCase(srcColumn))
					{
						String qrySourceCols = "SELECT "+ srcTable +"."+ srcColumn +" FROM "+ srcTable +" WHERE "+ tranIDCol +"= ? ";
						BaseLogger.log("3", userInfo, null, "! tranIDCol.equalsIgnoreCase( srcColumn ) qrySourceCols ["+ qrySourceCols +"]");
						preparedStatementInner = connection.prepareStatement(qrySourceCols);
						preparedStatementInner.setString( 1, refId );
						resultSetInner = preparedStatementInner.executeQuery();
						if (resultSetInner.next()) 
						{
							joinColValue = resultSetInner.getString(1);
						}
						else
						{
							joinColValue = refId;
						}
						resultSetInner.close();
						resultSetInner = null;
						preparedStatementInner.close();
						preparedStatementInner = null;
					}
					else
					{
						joinColValue = refId;
					}

					String childRefSer = resultSet.getString("REF_SER__LINK");
					// A missing series, or the text 'null', becomes an empty string, which matches
					// no TRANSETUP row and leaves refTranIDCol empty.
					childRefSer = (childRefSer != null && ! "null".equalsIgnoreCase( childRefSer ) ) ? childRefSer.trim() : "";
					BaseLogger.log("3", userInfo, null, "childRefSer[" + childRefSer + "]");

					String refTransetup = "Select TRAN_ID_COL from TRANSETUP where TRIM( REF_SER ) = ?";
					BaseLogger.log("3", userInfo, null, "refTransetup :");
					preparedStatementInner = connection.prepareStatement(refTransetup);
					preparedStatementInner.setString(1, childRefSer);
					resultSetInner = preparedStatementInner.executeQuery();
					String refTranIDCol = "";
					if (resultSetInner.next()) 
					{
						refTranIDCol = resultSetInner.getString(1);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;

					String refTable = resultSet.getString("REF_TABLE");
					String refCol = resultSet.getString("REF_COL");
					String filtCondn = checkNull(resultSet.getString("FILT_CONDN"));
					BaseLogger.log("3", userInfo, null, "filtCondn [" + filtCondn + "]");
					
					// FILT_CONDN is appended after the bound parameter as raw SQL, so it must be
					// empty or a valid continuation of the WHERE clause, for example one starting
					// with AND.
					String childTranIDSql = "SELECT " + refTranIDCol + " FROM " + refTable + " WHERE " + refCol + " = ? " + filtCondn;
					BaseLogger.log("3", userInfo, null, "childTranIDSql :");
					preparedStatementInner = connection.prepareStatement(childTranIDSql);
					preparedStatementInner.setString(1, E12GenericUtility.checkNull(joinColValue));
					resultSetInner = preparedStatementInner.executeQuery();
					// Every matching child row is rendered recursively with the child direction
					// only, two more indentation levels and the non-root button class; their
					// markup is appended after this node's, in row order.
					while (resultSetInner.next()) 
					{
						String childRefID = resultSetInner.getString(1);
	
						// The key records the path from the root, with ':C:' marking a child step:
						// 'A:1' with child series B, id 7 becomes 'A:1:C:B:7'.
						String childKey = key + ":C:" + childRefSer + ':' + childRefID;
						BaseLogger.log("3", userInfo, null, " Calling  addTransaction for ( " + childRefSer + ", " + childRefID + ", " + childKey + ", Child); ");
						currentNode = currentNode
								+ addTransaction(childRefSer, childRefID, childKey, "Child", "", indentationLevel + 2, false, userInfo);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;
				}
				
				if (preparedStmt != null) {
					preparedStmt.close();
					preparedStmt = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
			}

			// Whatever the child pass did to pos, the parent pass always starts from 50000.
			pos = (pos != 50000)? 50000: pos;
			// Parent pass: the same link table read the other way, taking rows whose REF_SER__LINK
			// is this series, each of which names a parent series in REF_SER.
			if ("Parent".equalsIgnoreCase(childParent) || "Both".equalsIgnoreCase(childParent)) 
			{

				pos = pos - 100;
				String query = "SELECT REF_SER, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL FROM TRAN_LINKS WHERE TRIM( REF_SER__LINK ) = ? ORDER BY SEQ_NO";
				preparedStmt = connection.prepareStatement(query);
				BaseLogger.log("3", userInfo, null, "Getting Parent :");
				preparedStmt.setString(1, refSer);
				resultSet = preparedStmt.executeQuery();
				while (resultSet.next()) 
				{
					String srcTable = resultSet.getString("SRC_TABLE");
					String srcColumn = resultSet.getString("SRC_COL");
					
					String refTable = resultSet.getString("REF_TABLE");
					String refCol = resultSet.getString("REF_COL");
					
					String joinColValue = null;
					// Here the join value comes from REF_TABLE.REF_COL of this record unless
					// REF_COL is the id column itself. A value that is null, blank or the text
					// 'null' leaves joinColValue null, while no row at all falls back to refId.
					if (!tranIDCol.equalsIgnoreCase(refCol))
					{
						String qryRefCols = "SELECT "+ refTable +"."+ refCol +" FROM "+ refTable +" WHERE "+ tranIDCol +"= ? ";
						BaseLogger.log("3", userInfo, null, "! tranIDCol.equalsIgnoreCase( srcColumn ) qryRefCols :");
						preparedStatementInner = connection.prepareStatement(qryRefCols);
						preparedStatementInner.setString( 1, refId );
						resultSetInner = preparedStatementInner.executeQuery();
						if (resultSetInner.next()) 
						{
							String tempColValue = resultSetInner.getString(1);
							if(tempColValue != null && ! tempColValue.equalsIgnoreCase("null") && ! tempColValue.trim().equalsIgnoreCase(""))
							{
								joinColValue = tempColValue; 
							}
						}
						else
						{
							joinColValue = refId;
						}
						resultSetInner.close();
						resultSetInner = null;
						preparedStatementInner.close();
						preparedStatementInner = null;
					}
					else
					{
						joinColValue = refId;
					}

					String parentRefSer = resultSet.getString("REF_SER");
					parentRefSer = (parentRefSer != null && ! "null".equalsIgnoreCase( parentRefSer ) ) ? parentRefSer.trim() : "";
					BaseLogger.log("3", userInfo, null, "parentRefSer[" + parentRefSer + "]");

					String refTransetup = "Select TRAN_ID_COL from TRANSETUP where TRIM( REF_SER ) = ?";
					BaseLogger.log("3", userInfo, null, "refTransetup :");
					preparedStatementInner = connection.prepareStatement(refTransetup);
					preparedStatementInner.setString(1, parentRefSer);
					resultSetInner = preparedStatementInner.executeQuery();
					String parentTranIDCol = "";
					if (resultSetInner.next()) 
					{
						parentTranIDCol = resultSetInner.getString(1);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;

					// Only the first parent record matching SRC_COL is taken, whereas the child
					// pass follows every match.
					String parentTranIDSql = "SELECT " + parentTranIDCol + " FROM " + srcTable + " WHERE " + srcColumn + " = ?";
					BaseLogger.log("3", userInfo, null, "refTransetup :");
					preparedStatementInner = connection.prepareStatement(parentTranIDSql);
					preparedStatementInner.setString(1, E12GenericUtility.checkNull(joinColValue));
					resultSetInner = preparedStatementInner.executeQuery();
					if (resultSetInner.next()) 
					{
						String parentRefID = resultSetInner.getString(1);

						String childKey = key + ":P:" + parentRefSer + ':' + parentRefID;
						BaseLogger.log("3", userInfo, null, " Calling  addTransaction for ( " + parentRefSer + ", " + parentRefID + ", " + childKey + ", Parent); ");
						// When a parent exists, this node plus the descendant markup is handed up
						// as childNodes and the parent's result replaces currentNode, so the
						// returned text starts with the topmost ancestor. A second matching link
						// row wraps that result again. tagClosed stops the final step from
						// appending childNodes a second time.
						tagClosed = true;
						currentNode = currentNode + childNodes;
						BaseLogger.log("3", userInfo, null, " Adding Child with Parent.. ");
						currentNode = addTransaction(parentRefSer, parentRefID, childKey, "Parent", currentNode, indentationLevel + 2, false, userInfo);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;
					
				}
				if (preparedStmt != null) {
					preparedStmt.close();
					preparedStmt = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
			}

			// No parent was found, so the descendant markup handed in goes after this node's own
			// markup and children.
			if (!tagClosed) 
			{
				currentNode = currentNode + childNodes;
			}
		}
		catch (Exception e) 
		{
			throw new ITMException(e);
		} 
		finally 
		{
			// Cleanup also runs after an exception; a failure while closing replaces any exception
			// already in flight with a new ITMException.
			try {
				if (resultSetInner != null) {
					resultSetInner.close();
					resultSetInner = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (preparedStatementInner != null) {
					preparedStatementInner.close();
					preparedStatementInner = null;
				}
				if (preparedStmt != null) {
					preparedStmt.close();
					preparedStmt = null;
				}

				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}

		BaseLogger.log("2", userInfo, null, " Returning TranLinks currentNode [" + currentNode + "] ");
		return currentNode;
	}

	/**
	 * Renders the bordered table used by the Node view, reading columns by position from
	 * transDataSql: 1 id, 2 date, 3 confirm flag, 4 summary, 5 confirm date, 6 confirm user. Dates
	 * are converted from the database format to the application format and are blank when null.
	 * With no matching row the table is empty, but the sign entries are still appended.
	 */
	private String getTransData(String transDataSql, String refSer, String refDescr, String refID, boolean isConfimAppl, Connection connection) throws ITMException
	{
		PreparedStatement preparedStmt = null;
		ResultSet resultSet = null;
		StringBuffer dataBuffer = new StringBuffer("<TABLE border='1'>");
		try
		{
			preparedStmt = connection.prepareStatement(transDataSql);
			preparedStmt.setString(1, refID);
			resultSet = preparedStmt.executeQuery();
			if (resultSet.next()) 
			{
				dataBuffer.append("<TR><TD>ID :</TD><TD COLSPAN='2'>").append(refDescr).append(" / ").append(checkNull(resultSet.getString(1)));
				E12GenericUtility  genericUtility = new E12GenericUtility();
				Date tempDate = resultSet.getDate(2);
				String data = "";
				if(tempDate != null){
					data = genericUtility.getValidDateString( tempDate.toString(),genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat());
				}
				dataBuffer.append("</TD><TD>Date :</TD><TD>").append(data);
				dataBuffer.append("</TD></TR>");
				dataBuffer.append("<TR><TD COLSPAN='5'>").append(checkNull(resultSet.getString(4)));
				dataBuffer.append("</TD></TR>");
				String confMsg = "";
				// A flag of 'Y', ignoring case and surrounding spaces, reads as confirmed and any
				// other value as pending; when no confirmation column is configured the text is
				// 'NA'.
				if (isConfimAppl) {
					String confVal = checkNull(resultSet.getString(3));
					BaseLogger.log("3", userInfo, null, " confVal [" + confVal + "]");
					confMsg = "Y".equalsIgnoreCase( confVal.trim() ) ? Messages.getString("TransactionLinksEJB_confirmed") : Messages.getString("TransactionLinksEJB_confirmationPending");
				}
				else if("".equals(confMsg))
				{
					confMsg = "NA";
				}
				dataBuffer.append("<TR><TD COLSPAN='3'>").append(confMsg).append("</TD><TD>"+Messages.getString("TransactionLinksEJB_confirmDate")).append("</TD><TD>");
				tempDate = resultSet.getDate(5);
				data = "";
				if(tempDate != null){
					data = genericUtility.getValidDateString( tempDate.toString(),genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat());
				}
				dataBuffer.append(data).append("</TD></TR>");
				dataBuffer.append("<TR><TD COLSPAN='5'>"+Messages.getString("TransactionLinksEJB_confirmBy")).append(checkNull(resultSet.getString(6)));
				dataBuffer.append("</TD></TR>");
			}
			dataBuffer.append("</TABLE>");

			dataBuffer.append(getObjSignTransData(refSer, refID, connection));
		} 
		catch (Exception e) 
		{
			throw new ITMException(e);
		} 
		finally 
		{
			try 
			{
				if (resultSet != null) 
				{
					resultSet.close();
					resultSet = null;
				}
				if (preparedStmt != null) 
				{
					preparedStmt.close();
					preparedStmt = null;
				}
			} 
			catch (Exception e) 
			{
				throw new ITMException(e);
			}
		}
		return dataBuffer.toString();
	}

	/**
	 * Produces one workflow block per OBJ_SIGN_TRANS row of this series and id, or an empty string
	 * when there are none. The (+) marks an Oracle outer join, so sign rows whose user code has no
	 * USERS entry still appear, with a blank name.
	 */
	private String getObjSignTransData(String refSer, String refID, Connection connection) throws ITMException
	{
		PreparedStatement preparedStmt = null;
		ResultSet resultSet = null;
		StringBuffer dataBuffer = new StringBuffer();
		try
		{
			String transDataSql = "SELECT USER_ID__SIGN, USERS.NAME AS USER_NAME , SIGN_STATUS, SIGN_REMARKS AS REMARKS, SIGN_DATE FROM OBJ_SIGN_TRANS, USERS WHERE REF_SER =? AND REF_ID=? AND USERS.CODE(+) = OBJ_SIGN_TRANS.USER_ID__SIGN";
			preparedStmt = connection.prepareStatement(transDataSql);
			preparedStmt.setString(1, refSer);
			preparedStmt.setString(2, refID);
			
			resultSet = preparedStmt.executeQuery();
			while (resultSet.next()) 
			{
				String apprvUsrCode = checkNull(resultSet.getString("USER_ID__SIGN"));
				String apprvUserName = checkNull(resultSet.getString("USER_NAME"));
				String signStatus = checkNull(resultSet.getString("SIGN_STATUS"));
				String signStatusStr = "";
				// Statuses map as S approved, U pending and R rejected; any other status leaves
				// the headline empty while the date and remarks still show.
				if("S".equalsIgnoreCase(signStatus)){
					signStatusStr = "Approved by " + apprvUserName;
				}
				else if("U".equalsIgnoreCase(signStatus)){
					signStatusStr = "Workflow is pending";
				}
				else if("R".equalsIgnoreCase(signStatus)){
					signStatusStr = "Rejected by " + apprvUserName;
				}
				String remarks = checkNull(resultSet.getString("REMARKS"));
				String tempDate = checkNull(resultSet.getString("SIGN_DATE"));
				// SIGN_DATE is read as text and converted from the database date format to the
				// application format; a blank value gives an empty date.
				String signDate = (tempDate != null && tempDate.trim().length() > 0) ?
						new E12GenericUtility().getValidDateString(tempDate,new E12GenericUtility().getDBDateFormat(),new E12GenericUtility().getApplDateFormat()):"";
								
				//HTML for Workflow Details window piece
				dataBuffer.append("<div class='workFlowDataDiv'>");
				// The picture file is named after the user code; if it fails to load,
				// createDynamicImage receives the user name instead.
				dataBuffer.append("<div class='wfAprvUserImgDiv'><img src='"+CommonConstants.TOMCAT_HOME+"/ibase/resource/images/users/"+ escapeHtml(apprvUsrCode.trim()) +".png' onError= \"createDynamicImage('"+escapeHtml(escapeJs(apprvUserName.trim()))+"',this);\"/></div>");
				dataBuffer.append("<div class='wfDetailDataDiv'>");
				dataBuffer.append("<div class='primaryText'>");
				dataBuffer.append("<div class='leftPriDiv'>" + escapeHtml(signStatusStr) + "</div>");
				dataBuffer.append("<div class='rightPriDiv'>" + escapeHtml(signDate) + "</div>");
				dataBuffer.append("</div>");
				dataBuffer.append("<div class='secondayText'>" + escapeHtml(remarks) + "</div>");
				dataBuffer.append("</div>");
				dataBuffer.append("</div>");
			}  // End of while resultset
		} 
		catch (Exception e) 
		{
			throw new ITMException(e);
		} 
		finally 
		{
			try 
			{
				if (resultSet != null) 
				{
					resultSet.close();
					resultSet = null;
				}
				if (preparedStmt != null) 
				{
					preparedStmt.close();
					preparedStmt = null;
				}
			} 
			catch (Exception e) 
			{
				throw new ITMException(e);
			}
		}
		return dataBuffer.toString();
	}

	/**
	 * Maps null to an empty string and leaves every other value, including whitespace, unchanged.
	 */
	private String checkNull(String data)
	{
		data = data == null ? "" : data;
		return data;
	}

	/**
	 * Replaces the five characters that matter in HTML text and in quoted attributes with
	 * entities, so O'Neil & Co becomes O&#39;Neil &amp; Co. String.valueOf turns null into the
	 * four letters null, and a char argument is handled the same way.
	 */
	private String escapeHtml(Object value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String escapeJs(Object value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Delegates to getAttachmentsInfoList on a directly constructed DocumentHandlerEJB and returns
	 * its text; the InitialContext built from the AppConnectParm properties is not kept. Any
	 * failure is wrapped in ITMException.
	 */
	private String getAttachementsInfo(String refSer, String refId, String objName, UserInfoBean userInfo) throws ITMException
	{
		String attachDataStr = null ;
		try
		{
			AppConnectParm appConnectParm =new AppConnectParm();
			new InitialContext(appConnectParm.getProperty());
			DocumentHandlerEJB docHandlerEJB = new DocumentHandlerEJB();
			attachDataStr = docHandlerEJB.getAttachmentsInfoList(refSer, refId, objName, userInfo);
		}
		catch (Exception e) 
		{
			throw new ITMException(e);
		} 
		return attachDataStr ;
	}
	
	/**
	 * Entry point for the Node view: unlike the UserInfoBean overload, it starts at the given
	 * record without climbing to the top ancestor and returns only the Node markup, with no action
	 * list. Logging here goes through the userInfo field, which this overload does not set.
	 */
	@Override
	public String getTransactionLinksData(String refSer, String refId, String userInfoStr) throws RemoteException, ITMException {
		
		String retVal = "" ;
		try 
		{
			
			retVal = addTransaction(refSer, refId, refSer + ":" + refId, "Both", "", userInfoStr) ;
			BaseLogger.log("3", userInfo, null, "Finla retVal [" + retVal  + "]");

			return retVal ;			
			
		}			
		catch(ITMException itme) 
		{
            BaseLogger.log("0", userInfo, null, "ITMException :ArgumentEJB :getArguments :==>");
            throw itme;
        }
		catch(Exception e) 
		{
            BaseLogger.log("0", userInfo, null, "Exception :ArgumentEJB :getArguments :==>" + e);
            throw new ITMException(e);
        }
		
	}
	
	/**
	 * Node-view counterpart of the HTML addTransaction, with the same link traversal and one
	 * connection per call. Each record becomes a Node element whose id is 'description:id' and
	 * whose parentId is the path key, with its table and attachment list in CDATA. Before a parent
	 * is visited this node is closed with </Node> and passed up, so the parent's Node encloses it;
	 * children are nested inside before the closing tag.
	 */
	private String addTransaction(String refSer, String refId, String key, String childParent, String childNodes, String userInfoStr)
			throws ITMException 
	{
		String tranIDCol = null;
		String transDataSql = null;
		String currentNode = "";
		Connection connection = null;
		PreparedStatement preparedStmt = null;
		PreparedStatement preparedStatementInner = null;
		ResultSet resultSet = null;
		ResultSet resultSetInner = null;
		UserInfoBean userInfoBean = null;
		boolean tagClosed = false;
		try {
			
			// The user bean is rebuilt from its string form on every recursive call, because only
			// the string is passed down.
			userInfoBean = new UserInfoBean(userInfoStr);
			String transDB = userInfoBean.getTransDB();
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			String qryTranSetup = "SELECT TRAN_ID_COL, TRAN_DATE_COL, CONFIRM_COL, CONFIRM_VAL, CONFIRM_BY_COL, CONFIRM_DATE_COL, TABLE_NAME, DISP_META_DATA, TRAN_WINDOW, REFSER.DESCR AS REFDESCR  from TRANSETUP, REFSER  where TRIM(TRANSETUP.REF_SER) = ? AND TRIM(TRANSETUP.REF_SER) = TRIM(REFSER.REF_SER) ";
			
			preparedStmt = connection.prepareStatement(qryTranSetup);
			preparedStmt.setString(1, refSer);
			resultSet = preparedStmt.executeQuery();
			if (resultSet.next()) 
			{
				tranIDCol = resultSet.getString("TRAN_ID_COL");
				String tranDateCol = resultSet.getString("TRAN_DATE_COL");
				String confirmCol = resultSet.getString("CONFIRM_COL");
				resultSet.getString("CONFIRM_VAL");
				String confirmByCol = resultSet.getString("CONFIRM_BY_COL");
				String confirmDateCol = resultSet.getString("CONFIRM_DATE_COL");
				String metaData = resultSet.getString("DISP_META_DATA");
				String table1 = resultSet.getString("TABLE_NAME");
				String refDescr = checkNull(resultSet.getString("REFDESCR"));
				String tranWindow = resultSet.getString("TRAN_WINDOW");
				
				// Dropping the first two characters of TRAN_WINDOW gives the object name used for
				// the attachment lookup.
				String objName = tranWindow.substring(2,tranWindow.length());
				
				boolean isConfimAppl = (confirmCol != null && (confirmCol == null || confirmCol.trim().length() != 0));
				// Same positional layout as the HTML view but without the cancel and close
				// columns, matching the six positions that getTransData reads.
				transDataSql = "SELECT " + tranIDCol + " , " + tranDateCol + ", " + confirmCol + ", " + metaData + ", " + confirmDateCol + ", " + confirmByCol + " FROM " + table1 + " WHERE " + tranIDCol + " = ?";

				BaseLogger.log("3", userInfo, null,"Creating currentNode for refSer [" + refSer + "] refID [" + refId+ "] ");
				// The Node is left open here; its closing tag is added either before a parent is
				// visited or at the end of this method.
				currentNode = "<Node id='" + escapeHtml(refDescr) + ':' + escapeHtml(refId) + "' parentId='" + escapeHtml(key) + "'><![CDATA[" + getTransData(transDataSql, refSer, refDescr, refId, isConfimAppl, connection) + getAttachementsInfo(refSer,refId,objName,userInfoBean) +"]]>";
			}
			resultSet.close();
			resultSet = null;
			preparedStmt.close();
			preparedStmt = null;

			if ("Child".equalsIgnoreCase(childParent) || "Both".equalsIgnoreCase(childParent)) 
			{
				pos = pos + 100;
				String query = "SELECT REF_SER__LINK, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL, FILT_CONDN FROM TRAN_LINKS WHERE TRIM( REF_SER ) = ? ORDER BY SEQ_NO";
				preparedStmt = connection.prepareStatement(query);
				BaseLogger.log("3", userInfo, null, "Getting Child [" + query + "]");
				preparedStmt.setString(1, refSer);
				resultSet = preparedStmt.executeQuery();
				while (resultSet.next()) 
				{
					String srcTable = resultSet.getString("SRC_TABLE");
					String srcColumn = resultSet.getString("SRC_COL");

					String refTable = null;
					String refCol = null;
					String joinColValue = null;

					if (!tranIDCol.equalsIgnoreCase(srcColumn)) {
						String qrySourceCols = "SELECT "+ srcTable +"."+ srcColumn +" FROM "+ srcTable +" WHERE "+ tranIDCol +"= ? ";
						BaseLogger.log("3", userInfo, null, "! tranIDCol.equalsIgnoreCase( srcColumn ) qrySourceCols ["+ qrySourceCols +"]");
						preparedStatementInner = connection.prepareStatement(qrySourceCols);
						preparedStatementInner.setString( 1, refId );
						resultSetInner = preparedStatementInner.executeQuery();
						if (resultSetInner.next()) 
						{
							joinColValue = resultSetInner.getString(1);
						}
						else
						{
							joinColValue = refId;
						}
						resultSetInner.close();
						resultSetInner = null;
						preparedStatementInner.close();
						preparedStatementInner = null;
					}
					else
					{
						joinColValue = refId;
					}

					String childRefSer = resultSet.getString("REF_SER__LINK");
					childRefSer = (childRefSer != null && ! "null".equalsIgnoreCase( childRefSer ) ) ? childRefSer.trim() : "";
					BaseLogger.log("3", userInfo, null, "childRefSer[" + childRefSer + "]");

					String refTransetup = "Select TRAN_ID_COL from TRANSETUP where TRIM( REF_SER ) = ?";
					BaseLogger.log("3", userInfo, null, "refTransetup :");
					preparedStatementInner = connection.prepareStatement(refTransetup);
					preparedStatementInner.setString(1, childRefSer);
					resultSetInner = preparedStatementInner.executeQuery();
					String refTranIDCol = "";
					if (resultSetInner.next()) {
						refTranIDCol = resultSetInner.getString(1);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;

					refTable = resultSet.getString("REF_TABLE");
					refCol = resultSet.getString("REF_COL");
					String filtCondn = checkNull(resultSet.getString("FILT_CONDN"));
					BaseLogger.log("3", userInfo, null, "filtCondn [" + filtCondn + "]");
					
					String childTranIDSql = "SELECT " + refTranIDCol + " FROM " + refTable + " WHERE " + refCol + " = ? " + filtCondn;
					BaseLogger.log("3", userInfo, null, "childTranIDSql :");
					preparedStatementInner = connection.prepareStatement(childTranIDSql);
					// Unlike the HTML view, the join value is bound directly, so a null value is
					// sent as a SQL NULL, which matches no rows in an equality comparison.
					preparedStatementInner.setString(1, joinColValue);
					resultSetInner = preparedStatementInner.executeQuery();
					while (resultSetInner.next()) {
						String childRefID = resultSetInner.getString(1);
	
						String childKey = key + ":C:" + childRefSer + ':' + childRefID;
						BaseLogger.log("3", userInfo, null, " Calling  addTransaction for ( " + childRefSer + ", " + childRefID + ", " + childKey + ", Child); ");
						currentNode = currentNode + addTransaction(childRefSer, childRefID, childKey, "Child", "", userInfoStr);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;
				}
				
				if (preparedStmt != null) {
					preparedStmt.close();
					preparedStmt = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
			}

			pos = (pos != 50000)? 50000: pos;
			if ("Parent".equalsIgnoreCase(childParent) || "Both".equalsIgnoreCase(childParent)) 
			{

				pos = pos - 100;
				String query = "SELECT REF_SER, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL FROM TRAN_LINKS WHERE TRIM( REF_SER__LINK ) = ? ORDER BY SEQ_NO";
				preparedStmt = connection.prepareStatement(query);
				BaseLogger.log("3", userInfo, null, "Getting Parent :");
				preparedStmt.setString(1, refSer);
				resultSet = preparedStmt.executeQuery();
				while (resultSet.next()) 
				{
					
					String srcTable = resultSet.getString("SRC_TABLE");
					String srcColumn = resultSet.getString("SRC_COL");
					
					String refTable = resultSet.getString("REF_TABLE");
					String refCol = resultSet.getString("REF_COL");
					
					String joinColValue = null;
					if (!tranIDCol.equalsIgnoreCase(refCol))
					{
						String qryRefCols = "SELECT "+ refTable +"."+ refCol +" FROM "+ refTable +" WHERE "+ tranIDCol +"= ? ";
						BaseLogger.log("3", userInfo, null, "! tranIDCol.equalsIgnoreCase( srcColumn ) qryRefCols :");
						preparedStatementInner = connection.prepareStatement(qryRefCols);
						preparedStatementInner.setString( 1, refId );
						resultSetInner = preparedStatementInner.executeQuery();
						if (resultSetInner.next()) 
						{
							String tempColValue = resultSetInner.getString(1);
							if(tempColValue != null && ! tempColValue.equalsIgnoreCase("null") && ! tempColValue.trim().equalsIgnoreCase(""))
							{
								joinColValue = tempColValue; 
							}
						}
						else
						{
							joinColValue = refId;
						}
						resultSetInner.close();
						resultSetInner = null;
						preparedStatementInner.close();
						preparedStatementInner = null;
					}
					else
					{
						joinColValue = refId;
					}

					String parentRefSer = resultSet.getString("REF_SER");
					parentRefSer = (parentRefSer != null && ! "null".equalsIgnoreCase( parentRefSer ) ) ? parentRefSer.trim() : "";
					BaseLogger.log("3", userInfo, null, "parentRefSer[" + parentRefSer + "]");

					String refTransetup = "Select TRAN_ID_COL from TRANSETUP where TRIM( REF_SER ) = ?";
					BaseLogger.log("3", userInfo, null, "refTransetup :");
					preparedStatementInner = connection.prepareStatement(refTransetup);
					preparedStatementInner.setString(1, parentRefSer);
					resultSetInner = preparedStatementInner.executeQuery();
					String parentTranIDCol = "";
					if (resultSetInner.next()) 
					{
						parentTranIDCol = resultSetInner.getString(1);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;

					String parentTranIDSql = "SELECT " + parentTranIDCol + " FROM " + srcTable + " WHERE " + srcColumn + " = ?";
					BaseLogger.log("3", userInfo, null, "refTransetup :");
					preparedStatementInner = connection.prepareStatement(parentTranIDSql);
					preparedStatementInner.setString(1, joinColValue);
					resultSetInner = preparedStatementInner.executeQuery();
					if (resultSetInner.next()) 
					{
						String parentRefID = resultSetInner.getString(1);

						String childKey = key + ":P:" + parentRefSer + ':' + parentRefID;
						BaseLogger.log("3", userInfo, null, " Calling  addTransaction for ( " + parentRefSer + ", " + parentRefID + ", " + childKey + ", Parent); ");
						tagClosed = true;
						// The closing tag is added here so this node reaches the parent as a
						// complete element to be nested.
						currentNode = currentNode + childNodes + "</Node>";
						BaseLogger.log("3", userInfo, null, " Adding Child with Parent.. ");
						currentNode = addTransaction(parentRefSer, parentRefID, childKey, "Parent", currentNode, userInfoStr);
					}
					resultSetInner.close();
					resultSetInner = null;
					preparedStatementInner.close();
					preparedStatementInner = null;
				}
				if (preparedStmt != null) {
					preparedStmt.close();
					preparedStmt = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
			}

			if (!tagClosed) 
			{
				// Closes this node after its children and any descendant markup passed in.
				currentNode = currentNode + childNodes + "</Node>";
			}

		}
		catch (Exception e) 
		{
			throw new ITMException(e);
		} 
		finally 
		{
			try {
				if (resultSetInner != null) {
					resultSetInner.close();
					resultSetInner = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (preparedStatementInner != null) {
					preparedStatementInner.close();
					preparedStatementInner = null;
				}
				if (preparedStmt != null) {
					preparedStmt.close();
					preparedStmt = null;
				}

				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}

		BaseLogger.log("2", userInfo, null, " Returning TranLinks currentNode [" + currentNode + "] ");
		return currentNode;
	}
	
	/**
	 * Runs the transaction query for one record and copies its columns into a map keyed tranId,
	 * tranDate, confirmed, tranSummary, confDate, confUser, canceled and closed. When isThumbImg
	 * is true it adds thumbImgCol and thumbImgAltCol, plus thumbObj from the argument. Blank or
	 * null columns are stored as empty strings, and dates are reformatted to the application
	 * format. It returns null when no row matches or when the query throws before a row is read,
	 * since exceptions are only logged.
	 */
	private HashMap<String, String> getTransactionData(String tranSql, String thumnImgSqlStr ,String refID, String thumbObj,boolean isThumbImg, Connection conn) throws ITMException {
		
		HashMap<String, String> transDataMap = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		E12GenericUtility genricUtility = null;
		String sql = "";
		String tempDate = "";
		String dbDateFormat = "";
		String applDateFormat = "";
		try {
			
			genricUtility = new E12GenericUtility();
			dbDateFormat = genricUtility.getDBDateFormat();
			applDateFormat = genricUtility.getApplDateFormat();
			
			// thumbnail columns are inserted right before the FROM clause
			String beginPart = tranSql.substring(0, tranSql.indexOf(" FROM "));
			String endPart = tranSql.substring(tranSql.indexOf(" FROM "));
			
			// Example: 'SELECT ID , DT, ... FROM T WHERE ID = ?' with ', IMG, ALT' becomes 'SELECT
			// ID , DT, ..., IMG, ALT FROM T WHERE ID = ?'; the split happens at the first ' FROM '
			// in the text.
			sql = beginPart + thumnImgSqlStr + endPart;
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, refID);
			rs = pstmt.executeQuery();
			if(rs.next()){
				
				transDataMap = new HashMap<String,String>();
				
				if( rs.getString(1) !=null && checkNull(rs.getString(1)).trim().length() > 0 ){
					transDataMap.put("tranId", checkNull(rs.getString(1)));
				}else{
					transDataMap.put("tranId", "");
				}
				
				// Dates are read as strings and reformatted, whereas getTransData reads them as
				// java.sql.Date.
				tempDate = checkNull(rs.getString(2));
				if( tempDate !=null && tempDate.trim().length() > 0 ){
					transDataMap.put("tranDate",genricUtility.getValidDateString(tempDate, dbDateFormat, applDateFormat));
				}else{
					transDataMap.put("tranDate", "");
				}
				
				if( rs.getString(3) !=null && checkNull(rs.getString(3)).trim().length() > 0 ){
					transDataMap.put("confirmed", checkNull(rs.getString(3)));
				}else{
					transDataMap.put("confirmed", "");
				}
				
				if( rs.getString(4) !=null && checkNull(rs.getString(4)).trim().length() > 0 ){
					transDataMap.put("tranSummary", checkNull(rs.getString(4)));
				}else{
					transDataMap.put("tranSummary", "");
				}
				
				tempDate = checkNull(rs.getString(5));
				if( tempDate !=null && tempDate.trim().length() > 0 ){
					transDataMap.put("confDate",genricUtility.getValidDateString(tempDate, dbDateFormat, applDateFormat));
				}else{
					transDataMap.put("confDate", "");
				}
				
				if( rs.getString(6) !=null && checkNull(rs.getString(6)).trim().length() > 0 ){
					transDataMap.put("confUser", checkNull(rs.getString(6)));
				}else{
					transDataMap.put("confUser", "");
				}
		
				if( rs.getString(7) !=null && checkNull(rs.getString(7)).trim().length() > 0 ){
					transDataMap.put("canceled", checkNull(rs.getString(7)));
				}else{
					transDataMap.put("canceled", "");
				}
				
				if( rs.getString(8) !=null && checkNull(rs.getString(8)).trim().length() > 0 ){
					transDataMap.put("closed", checkNull(rs.getString(8)));
				}else{
					transDataMap.put("closed", "");
				}
				
				if(isThumbImg){
					if( rs.getString(9) !=null && checkNull(rs.getString(9)).trim().length() > 0 ){
						transDataMap.put("thumbImgCol", checkNull(rs.getString(9)).trim());
					}else{
						transDataMap.put("thumbImgCol", "");
					}
					
					if( rs.getString(10) !=null && checkNull(rs.getString(10)).trim().length() > 0 ){
						transDataMap.put("thumbImgAltCol", checkNull(rs.getString(10)).trim());
					}else{
						transDataMap.put("thumbImgAltCol", "");
					}
				}
				
				// A null THUMB_OBJ makes trim throw here; the catch then returns the map filled so
				// far, without a thumbObj key.
				if(thumbObj.trim().length() > 0){
					transDataMap.put("thumbObj", thumbObj.trim());
				}else{
					transDataMap.put("thumbObj", "");
				}
				
			}
			BaseLogger.log("3", userInfo, null, "TransFlow transDataMap[" + transDataMap +"]");
		} catch(Exception e) {
			BaseLogger.log("0", userInfo, null, "TransactionLinksEJB.getHeaderData()");
			e.printStackTrace();
		} finally 
		{
			try 
			{
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		return transDataMap;
	}
	
	/**
	 * Builds the panel body: an optional thumbnail, the summary, the 'more' button and an empty
	 * attachments container. The thumbnail appears only when both thumbImgCol and thumbImgAltCol
	 * are non-empty, so maps from the plain fallback query, which lack thumbImgCol, never show
	 * one. Exceptions are logged and whatever was appended so far is returned.
	 */
	private String getTransDataHTML(HashMap<String, String> transDataMap, String objName,String refId, String refSer,
								Connection connection, String confirmCol, String confirmVal, String cancelCol, String cancelVal,
								String closeCol, String closeVal) {
	
		StringBuffer htmlDataBuffer = new StringBuffer();
		String thumbObj = "";
		String thumbImgCol = "";
		String thumbImgAltCol = "";
		
		try {
			
		if( transDataMap.size() > 0 ){
				
				thumbObj = transDataMap.get("thumbObj");
				if(transDataMap.containsKey("thumbImgCol"))
					thumbImgCol = transDataMap.get("thumbImgCol");
				
				// Without the alt key, the series code becomes the fallback text for
				// createDynamicImage.
				if(transDataMap.containsKey("thumbImgAltCol"))
					thumbImgAltCol = transDataMap.get("thumbImgAltCol");
				else
					thumbImgAltCol = refSer.trim();
				
				htmlDataBuffer.append("<div class='transDataDiv'>");
				
				if(!"".equals(E12GenericUtility.checkNull(thumbImgCol)) && !"".equals(E12GenericUtility.checkNull(thumbImgAltCol))){
					
					htmlDataBuffer.append("<div class='transSumarryImg'><img src='"+CommonConstants.TOMCAT_HOME+"/ibase/resource/"+ escapeHtml(thumbObj) +"/"+ escapeHtml(thumbImgCol) +".png' onError=\"createDynamicImage('"+ escapeHtml(escapeJs(thumbImgAltCol)) +"',this);\" /></div>");
					// tranSummary is inserted without escaping, so markup produced by the
					// configured DISP_META_DATA expression renders as HTML.
					htmlDataBuffer.append("<div class='transSummaryDetDivWithImg' >" + checkNull(transDataMap.get("tranSummary")) + "</div>");				
				}
				else{
					htmlDataBuffer.append("<div class='transSummaryDetDiv' style='padding: 0 8px 0 44px !important;'>" + checkNull(transDataMap.get("tranSummary")) + "</div>");
				}
				
				// showObjActionsInGWT receives the id, object name and series, then, for confirm,
				// cancel and close in turn, the configured column, the configured value and this
				// record's current value, followed by the click event. Null configuration values
				// arrive as the text null because of String.valueOf.
				htmlDataBuffer.append("<div class='moreImgClass' onclick=\"showObjActionsInGWT('"+ escapeHtml(escapeJs(refId)) +"','"+ escapeHtml(escapeJs(objName.trim())) +"','"+ escapeHtml(escapeJs(refSer.trim())) +"','"+escapeHtml(escapeJs(confirmCol))+"','"+escapeHtml(escapeJs(confirmVal))+"','"+escapeHtml(escapeJs(transDataMap.get("confirmed")))+"','"+escapeHtml(escapeJs(cancelCol))+"','"+escapeHtml(escapeJs(cancelVal))+"','"+escapeHtml(escapeJs(transDataMap.get("canceled")))+"','"+escapeHtml(escapeJs(closeCol))+"','"+escapeHtml(escapeJs(closeVal))+"','"+escapeHtml(escapeJs(transDataMap.get("closed")))+"', event);\" ><img src='"+CommonConstants.TOMCAT_HOME+"/ibase/images/galaxy/more.png' class='moreImg' /></div>");
				// The id attachImageDiv plus the trimmed refId gives the client a target element
				// per record, such as attachImageDiv123.
				htmlDataBuffer.append("<div id='attachImageDiv"+ escapeHtml(refId.trim()) +"' class='attachmentWrapper'></div>"); // for attachemnts
				htmlDataBuffer.append("</div>");
			}
			
		} catch(Exception e) {
			
			BaseLogger.log("0", userInfo, null, "TransactionLinksEJB.getTransDataHTML()");
			e.printStackTrace();
			
		}
		return htmlDataBuffer.toString();
	}
	
	/**
	 * Lists the OBJ_ACTIONS titles for an object as clickable lines, each with a badge showing the
	 * title's first character; of the selected columns only TITLE is used. An empty or null title
	 * makes charAt(0) throw; this is logged, and the returned text then lacks the closing div.
	 */
	private String getObjActionsDiv(String objName, Connection connection) {
		
		StringBuffer objActionHtmlDiv = new StringBuffer("<div class='objActionDiv'>");
		String sql = "";
		PreparedStatement pstmt = null ;
		ResultSet rs = null ;
		try {
			
			sql = "SELECT FORM_NO, RIGHTS_CHAR, TITLE, INTERACTIVE, SERVICE_CODE, IMAGE, SERVICE_HANDLER, PLACEMENT, ACTION_TYPE, IS_CONFIRMATION_REQ, SEP_DUTY_OPT, RE_AUTH_OPT, SHOW_IN_PANEL, SWIPE_POSITION, ACTION_ID, MULTI_ROW_OPT FROM OBJ_ACTIONS WHERE OBJ_NAME= ? ORDER BY ACTION_TYPE, LINE_NO";
			
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, objName);
			rs = pstmt.executeQuery();
			
			while(rs.next()){
				
				String actionTitle = checkNull(rs.getString("TITLE"));
				char firstChar = actionTitle.charAt(0);
				
				objActionHtmlDiv.append("<div onclick='hideObjActionDiv(this)' class='actionLineDiv'><div style='float:left;' class='dynamicImgDiv'>"+ escapeHtml(firstChar) +"</div><div class='actionText'>"+ escapeHtml(actionTitle) +"</div></div>"); 
			}
			objActionHtmlDiv.append("</div>");
			
		} catch(Exception e) {
			
			BaseLogger.log("0", userInfo, null, "TransactionLinksEJB.getObjActionsDiv()");
			e.printStackTrace();
			
		}finally {
			try {
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
		return objActionHtmlDiv.toString();
	}
	
	/**
	 * Climbs from a record to its topmost ancestor using only the first TRAN_LINKS row, by SEQ_NO,
	 * whose REF_SER__LINK is the series. Each step reads REF_TABLE.REF_COL of the current record
	 * as the parent's id and recurses with the parent series. It stops when the series has no link
	 * row or the value read is null, and stores the last series and id in parentTransactionMap.
	 */
	private HashMap<String, String> getParentTransaction(String refSer, String refId, UserInfoBean userInfo)
	{
		PreparedStatement pstmt = null;
		PreparedStatement pstmtInner = null;
		ResultSet rs = null;
		ResultSet rsInner = null; 
		Connection conn = null;
		String sql = "";
		String sqlInner = "";
		String tranIdCol = "";
		boolean isParentFound = false ;
		String prvRefSer = "";
		String prvRefId = "";
		String transDB = "";
		
		try{
			
			prvRefSer = refSer;
			prvRefId = refId;
			
			BaseLogger.log("3", userInfo, null, "TranscationLinkEjb prvRefSer :::{"+prvRefSer+"} prvRefId {::"+prvRefId+"}");
			
			ConnDriver connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			
			sql = "SELECT REF_SER, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL FROM TRAN_LINKS WHERE TRIM( REF_SER__LINK ) = ? ORDER BY SEQ_NO";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, refSer);
			rs = pstmt.executeQuery();
			
			// Example: for series B, id 7, with a link row naming parent A, table T and column C,
			// and with ID as B's id column, it runs SELECT T.C FROM T WHERE ID = ? with 7. A
			// result of 3 recurses with (A, 3), and if A has no link row the map ends as refSer A,
			// refId 3.
			if(rs.next()){
				
				isParentFound = true;
				String parentRefSer = checkNull(rs.getString("REF_SER")).trim();
				String refTable = checkNull(rs.getString("REF_TABLE"));
				String refCol = checkNull(rs.getString("REF_COL"));
				
				sqlInner = "SELECT TRAN_ID_COL FROM TRANSETUP WHERE TRIM( REF_SER ) = ?";
				pstmtInner = conn.prepareStatement(sqlInner);
				pstmtInner.setString(1, refSer.trim());
				rsInner = pstmtInner.executeQuery();
				
				if(rsInner.next())
				{
					tranIdCol = rsInner.getString("TRAN_ID_COL");
				}
				if(pstmtInner !=null){
					pstmtInner.close();
					pstmtInner = null;
				}
				if(rsInner != null){
					rsInner.close();
					rsInner = null;
				}	
			
				// The current record is located in REF_TABLE by the current series' id column, so
				// that table must have this column.
				sqlInner = "SELECT "+ refTable +"."+ refCol +" FROM "+ refTable +" WHERE "+ tranIdCol +" = ?";
				pstmtInner = conn.prepareStatement(sqlInner);
				pstmtInner.setString(1, refId);
				rsInner = pstmtInner.executeQuery();
				
				if(rsInner.next()){
					refId = rsInner.getString(1);
				}
				if(pstmtInner !=null){
					pstmtInner.close();
					pstmtInner = null;
				}
				if(rsInner != null){
					rsInner.close();
					rsInner = null;
				}
				
				// If the lookup found no row, refId keeps the current id and the climb still moves
				// to the parent series with it; only a null column value ends the climb here.
				if(refId != null){
					
					if(pstmt != null){
						pstmt.close();
						pstmt = null;
					}
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					// The statement, cursor and connection are closed before recursing so each
					// level holds at most one connection; the finally block then finds them null
					// and skips them.
					if(conn != null){
						conn.close();
						conn = null;
					}
					return getParentTransaction( parentRefSer, refId, userInfo);
				} 
				
				BaseLogger.log("3", userInfo, null, "inside if Final refSer [" + prvRefSer + "] and refId ["	+ prvRefId + "]");
				// Reached when the value read was null: the current series and id are kept as the
				// top.
				parentTransactionMap.put("refSer", prvRefSer);
				parentTransactionMap.put("refId", prvRefId);
			}
			
			if(pstmt != null){
				pstmt.close();
				pstmt = null;
			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
			
			// No link row exists, so this series and id are the top.
			if(!isParentFound ){
				BaseLogger.log("3", userInfo, null, "Final refSer [" + prvRefSer + "] and refId ["	+ prvRefId + "]");
				parentTransactionMap.put("refSer", prvRefSer);
				parentTransactionMap.put("refId", prvRefId);
				
			}
		} catch(Exception e){
			// Exceptions are only printed; the map is then returned holding whatever an earlier
			// call or level left in it.
			e.printStackTrace();
		} finally{
			try {
				if(conn != null){
					conn.close();
					conn = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parentTransactionMap;
	}
	
	/**
	 * Returns the refSer for the given object name.
	 */
	public String getRefSerFromObjName(String objName,UserInfoBean userInfo)
	{
		String refSer = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		String modName = "";
		String transDB = "";
		try{
			// Object names are upper-cased and prefixed with W_, so sorder becomes W_SORDER, and
			// are compared with the upper-cased TRAN_WINDOW, so the match ignores case. Returns an
			// empty string when no row matches or an error occurs; when several rows match, the
			// first one returned is used.
			modName = "W_" + objName.toUpperCase();
			ConnDriver connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			sql = "SELECT REF_SER FROM TRANSETUP WHERE UPPER(TRAN_WINDOW) = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, modName);
			rs = pstmt.executeQuery();
			if(rs.next()){
				refSer = checkNull(rs.getString("REF_SER"));
			}
		} catch(Exception e){
			BaseLogger.log("0", userInfo, null, "TransactionLinksEJB.getRefSerFromObjName()");
			e.printStackTrace();
		}
		finally{
			try {
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				if(conn != null && !conn.isClosed()){
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return refSer;
	}
	
	/**
	 * Joins the logical primary key names from form 1 of the object's metadata with colons, so
	 * [ORDER_ID, LINE_NO] gives ORDER_ID:LINE_NO; an empty list gives an empty string. The
	 * trailing colon left by the loop is removed afterwards.
	 */
	private String getHeaderPKFieldNames(String objName) throws Exception {

		BaseLogger.log("2", userInfo, null, "[TransactionLinksEJB] getting header primary key field names ..........");
		DWObject dwObj = getDWObject(objName, 1);
	
		String headerPKFieldNames = "";
		ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
		StringBuffer headerPKFieldNamesBuff = new StringBuffer();	
		for(int i = 0;i < primaryKeyLogNameList.size();i++) {
			headerPKFieldNamesBuff.append((String)primaryKeyLogNameList.get(i)).append(":");
		}
		if(headerPKFieldNamesBuff.length() > 0)
			headerPKFieldNamesBuff.deleteCharAt(headerPKFieldNamesBuff.length()-1);
	
		headerPKFieldNames = headerPKFieldNamesBuff.toString();
		BaseLogger.log("2", userInfo, null, "[TransactionLinksEJB] Header primary key field names :" + headerPKFieldNames + ": !!!!!!");

		return headerPKFieldNames;
	}
	
	private DWObject getDWObject(String objName, int formNo) throws ITMException {
		DWObject dwObject = null;
		try {
			// The metadata name is the object name, the digit 2 and the form number, so form 1 of
			// abc becomes abc21. DWFactory is built from the userInfo field, so that field must
			// already be set.
			String metaDataFileName = objName + "" + "2" + "" + formNo;
			DWFactory dws = new DWFactory(userInfo);
			dwObject = dws.getDataWindow(metaDataFileName);
			
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : MasterStatefulEJB : getDWObject :" + e);
			throw new ITMException(e);
		} 
		return dwObject;

	}
}
