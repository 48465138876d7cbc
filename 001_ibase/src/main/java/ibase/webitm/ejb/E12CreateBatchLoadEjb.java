package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Puts transaction data into the batch loader: each transaction (a Detail1 node with the
 * Detail2.. nodes that follow it, or a whole uploaded record) becomes one BATCHLOAD row (load status 'N', pending), and
 * every field of it a BATCHLOADDET row (OBJ_SL = the detail level, OBJ_SSL = the occurrence of
 * that level, FLD_NO = the position of the field, COL_NAME = its tag, FLD_DATA = its text).
 * The scheduled upload (ITMUploadFileEJB) and the batch load screens pick the rows up from there.
 */
@Stateless
@LocalBean
public class E12CreateBatchLoadEjb
{
	/**
	 * xtraParams is a list of name=value pairs joined by this separator, for example
	 * "loginCode=U1~~termId=T1". getXtraParam splits on it.
	 */
	private static final String XTRA_PARAMS_SEPARATOR = "~~";

	private static final String INS_BATCHLOAD = "INSERT INTO BATCHLOAD (BATCH_ID, TRAN_SL, WIN_NAME, LOAD_STAT, EDI_ADDR, LOAD_MODE,"
			+ " DATA_FILE_NAME, SUBJECT, LOAD_ORDER, ADD_DATE, ADD_USER, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, 'N', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String INS_BATCHLOADDET = "INSERT INTO BATCHLOADDET (BATCH_ID, TRAN_SL, OBJ_SL, OBJ_SSL, FLD_NO, FLD_DATA, COL_NAME)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Stores the transactions of detailDataMap (key: the transaction's id in the upload, value: the
	 * transaction XML) as batch batchId of window w_objName, one TRAN_SL per entry in map order.
	 * A blank batchId gets a new id of the I-BL series. Gives "SUCCESS", or an error XML string.
	 */
	public String insertBatchData(HashMap<String, String> detailDataMap, String editFlag, String batchId, String objName,
			String fileName, String xtraParams, UserInfoBean userInfo) throws ITMException, SQLException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			conn = getConnection(userInfo);
			// The user in userInfo takes precedence. The login code is read from xtraParams only
			// when no userInfo is passed.
			String userId = userInfo != null ? checkNull(userInfo.getLoginCode()) : getXtraParam(xtraParams, "loginCode");
			String chgTerm = getXtraParam(xtraParams, "chgTerm");
			// chgTerm falls back to termId when it is missing or blank.
			if (chgTerm.length() == 0)
			{
				chgTerm = getXtraParam(xtraParams, "termId");
			}
			batchId = checkNull(batchId);
			// A batch id that is passed in is reused as given. Only a blank one draws a new number
			// from the I-BL series for the site.
			if (batchId.length() == 0)
			{
				String siteCode = userInfo != null ? userInfo.getSiteCode() : getXtraParam(xtraParams, "loginSiteCode");
				batchId = new DBAccessEJB().generateTranId("I-BL", siteCode, userId, conn);
			}
			BaseLogger.log("3", userInfo, null, "E12CreateBatchLoadEjb insertBatchData batchId [" + batchId + "] objName [" + objName + "] rows [" + detailDataMap.size() + "]");
			// The map keys are dropped. HashMap iteration order is not defined, so TRAN_SL
			// numbering does not follow the keys.
			ArrayList<String> xmlList = new ArrayList<String>(detailDataMap.values());
			insertBatch(xmlList, batchId, objName, editFlag, fileName, null, null, userId, chgTerm, conn);
			// Nothing is committed until every transaction is written, so any failure rolls back
			// the whole batch.
			conn.commit();
			retString = "SUCCESS";
		}
		catch (Exception e)
		{
			ConnDriver.rollback(conn);
			BaseLogger.log("0", userInfo, null, "Exception : E12CreateBatchLoadEjb : insertBatchData :==>\n" + e.getMessage());
			// Failures are returned as an error XML string, not thrown.
			retString = getErrorString(e.getMessage());
		}
		finally
		{
			ConnDriver.close(null, null, conn);
		}
		return retString;
	}

	/**
	 * Stores the transactions of a document (Detail1 nodes and their Detail2.. followers) as a new
	 * batch of window winName. When conn is null a connection of its own is opened, committed and
	 * closed; a given connection is left to the caller. Gives "SUCCESS".
	 */
	public String createBatchLoad(Document dom, String winName, String editFlag, String xtraParams, Connection conn) throws Exception, ITMException
	{
		boolean isLocalConn = false;
		try
		{
			// A connection opened here is committed and closed here. A caller's connection is
			// neither committed, rolled back nor closed.
			if (conn == null)
			{
				conn = new ConnDriver().getConnectDB("Driver");
				isLocalConn = true;
			}
			String userId = getXtraParam(xtraParams, "loginCode");
			String chgTerm = getXtraParam(xtraParams, "termId");
			String objName = checkNull(winName);
			// insertBatch adds "w_" back for WIN_NAME. Without this strip, "w_sorder" would be
			// stored as "w_w_sorder".
			if (objName.startsWith("w_"))
			{
				objName = objName.substring(2);
			}
			String batchId = new DBAccessEJB().generateTranId("I-BL", getXtraParam(xtraParams, "loginSiteCode"), userId, conn);
			ArrayList<String> xmlList = splitTransactions(dom);
			BaseLogger.log("3", null, null, "E12CreateBatchLoadEjb createBatchLoad batchId [" + batchId + "] winName [" + winName + "] rows [" + xmlList.size() + "]");
			insertBatch(xmlList, batchId, objName, editFlag, null, null, null, userId, chgTerm, conn);
			if (isLocalConn)
			{
				conn.commit();
			}
			return "SUCCESS";
		}
		catch (Exception e)
		{
			if (isLocalConn)
			{
				ConnDriver.rollback(conn);
			}
			BaseLogger.log("0", null, null, "Exception : E12CreateBatchLoadEjb : createBatchLoad :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			if (isLocalConn)
			{
				ConnDriver.close(null, null, conn);
			}
		}
	}

	/**
	 * Stores the INPUT_DATA of an EDI message (XML, or JSON turned into XML) as a new batch; the
	 * object is the XML's objName, else the ENDPOINT. The rows get EDI_ADDR = the API file
	 * destination (or "fileSystem") and SUBJECT = the message's REF_ID. Gives the batch id, or ""
	 * when nothing was stored.
	 */
	public String processFileData(JSONObject dataJson, UserInfoBean userInfo) throws ITMException
	{
		Connection conn = null;
		String batchId = "";
		try
		{
			String inputData = E12GenericUtility.getJSONValue(dataJson, "INPUT_DATA");
			String objName = E12GenericUtility.getJSONValue(dataJson, "ENDPOINT");
			String refId = dataJson.has("REF_ID") ? E12GenericUtility.getJSONValue(dataJson, "REF_ID") : "";
			String fileName = E12GenericUtility.getJSONValue(dataJson, "EDI_FILE_NAME");
			inputData = checkNull(inputData).trim();
			if (inputData.length() == 0)
			{
				return "";
			}
			// Input that does not start with "<" is read as a JSON object and turned into XML
			// under a Root element. Input that is not a JSON object throws and ends in "".
			if (!inputData.startsWith("<"))
			{
				inputData = XML.toString(new JSONObject(inputData), "Root");
			}
			Document dom = E12GenericUtility.parseString(inputData);
			NodeList objNameList = dom.getElementsByTagName("objName");
			// The text of the first objName element overrides ENDPOINT. An empty objName element
			// leaves ENDPOINT in place.
			if (objNameList.getLength() > 0 && objNameList.item(0).getFirstChild() != null)
			{
				objName = objNameList.item(0).getFirstChild().getNodeValue();
			}
			ArrayList<String> xmlList = splitTransactions(dom);
			// When there is no Detail1, no connection is opened and no batch id is drawn.
			if (xmlList.size() == 0)
			{
				return "";
			}
			conn = getConnection(userInfo);
			String userId = checkNull(userInfo.getLoginCode());
			batchId = new DBAccessEJB().generateTranId("I-BL", userInfo.getSiteCode(), userId, conn);
			String ediAddr = checkNull(CommonConstants.API_FILE_DESTINATION).length() > 0 ? CommonConstants.API_FILE_DESTINATION : "fileSystem";
			insertBatch(xmlList, batchId, objName, "A", fileName, ediAddr, refId, userId, checkNull(userInfo.getRemoteHost()), conn);
			conn.commit();
		}
		catch (Exception e)
		{
			ConnDriver.rollback(conn);
			BaseLogger.log("0", userInfo, null, "Exception : E12CreateBatchLoadEjb : processFileData :==>\n" + e.getMessage());
			// A failure returns "", the same answer as when nothing was stored.
			batchId = "";
		}
		finally
		{
			ConnDriver.close(null, null, conn);
		}
		return batchId;
	}

	/**
	 * The transactions of a document: each Detail1 element with the Detail2.. elements after it,
	 * serialized one after another.
	 */
	private ArrayList<String> splitTransactions(Document dom) throws ITMException
	{
		ArrayList<String> xmlList = new ArrayList<String>();
		// getElementsByTagName finds Detail1 at any depth, in document order. For example, Detail1
		// A, Detail2, Detail2, Detail1 B, Detail2 gives two strings: A with both Detail2 nodes,
		// and B with one.
		NodeList detail1List = dom.getElementsByTagName("Detail1");
		for (int i = 0; i < detail1List.getLength(); i++)
		{
			Node node = detail1List.item(i);
			StringBuffer tranBuff = new StringBuffer(E12GenericUtility.serializeDom(node, true));
			Node next = node.getNextSibling();
			// Only following siblings are taken. Text nodes and non-Detail elements between them
			// are skipped.
			while (next != null && !"Detail1".equals(next.getNodeName()))
			{
				if (next.getNodeType() == Node.ELEMENT_NODE && next.getNodeName().startsWith("Detail"))
				{
					tranBuff.append(E12GenericUtility.serializeDom(next, true));
				}
				next = next.getNextSibling();
			}
			xmlList.add(tranBuff.toString());
		}
		return xmlList;
	}

	/**
	 * Writes one BATCHLOAD row per non-blank string, with TRAN_SL and LOAD_ORDER both equal to a
	 * running count from 1. Blank strings use no number. All rows share one timestamp. The
	 * connection is not committed here.
	 */
	private void insertBatch(ArrayList<String> xmlList, String batchId, String objName, String editFlag, String fileName,
			String ediAddr, String subject, String userId, String chgTerm, Connection conn) throws Exception
	{
		PreparedStatement batchLoadPstmt = null;
		PreparedStatement batchLoadDetPstmt = null;
		try
		{
			Timestamp now = new Timestamp(System.currentTimeMillis());
			batchLoadPstmt = conn.prepareStatement(INS_BATCHLOAD);
			batchLoadDetPstmt = conn.prepareStatement(INS_BATCHLOADDET);
			int tranSl = 0;
			for (String xmlString : xmlList)
			{
				if (xmlString == null || xmlString.trim().length() == 0)
				{
					continue;
				}
				tranSl++;
				batchLoadPstmt.setString(1, batchId);
				batchLoadPstmt.setInt(2, tranSl);
				batchLoadPstmt.setString(3, "w_" + objName);
				batchLoadPstmt.setString(4, ediAddr);
				// LOAD_MODE is "A" when editFlag is blank.
				batchLoadPstmt.setString(5, checkNull(editFlag).length() > 0 ? editFlag : "A");
				batchLoadPstmt.setString(6, fileName);
				batchLoadPstmt.setString(7, subject);
				batchLoadPstmt.setInt(8, tranSl);
				batchLoadPstmt.setTimestamp(9, now);
				batchLoadPstmt.setString(10, userId);
				batchLoadPstmt.setTimestamp(11, now);
				batchLoadPstmt.setString(12, userId);
				batchLoadPstmt.setString(13, chgTerm);
				batchLoadPstmt.executeUpdate();

				// an uploaded record comes whole (<Root><header>..</header><Detail1>..</Root>, as ITMUploadFileEJB builds
				// it), a split transaction as its Detail nodes only
				String tranXml = stripDeclaration(xmlString);
				// A split transaction has several top-level Detail nodes, so it needs one Root
				// around it to parse. The declaration is stripped first, because it would not
				// parse once wrapped, and it would hide a leading "<Root".
				Document tranDom = E12GenericUtility.parseString(tranXml.startsWith("<Root") ? tranXml : "<Root>" + tranXml + "</Root>");
				HashMap<Integer, Integer> levelCount = new HashMap<Integer, Integer>();
				// Only direct children of the root are read, so Detail nodes nested under header
				// are ignored.
				Node detail = tranDom.getDocumentElement().getFirstChild();
				for (; detail != null; detail = detail.getNextSibling())
				{
					if (detail.getNodeType() != Node.ELEMENT_NODE || !detail.getNodeName().startsWith("Detail"))
					{
						continue;
					}
					// The level is the tag's number, so Detail2 gives 2. A tag such as "Detail" or
					// "DetailX" throws NumberFormatException and fails the whole call.
					int objSl = Integer.parseInt(detail.getNodeName().substring("Detail".length()));
					Integer objSsl = levelCount.get(objSl);
					// Occurrences are counted per level within one transaction. Detail1, Detail2,
					// Detail2 give (1,1), (2,1), (2,2).
					objSsl = objSsl == null ? 1 : objSsl + 1;
					levelCount.put(objSl, objSsl);
					// Field numbers restart at 1 for each Detail node and count element children
					// only.
					int fldNo = 0;
					for (Node field = detail.getFirstChild(); field != null; field = field.getNextSibling())
					{
						if (field.getNodeType() != Node.ELEMENT_NODE)
						{
							continue;
						}
						fldNo++;
						batchLoadDetPstmt.setString(1, batchId);
						batchLoadDetPstmt.setInt(2, tranSl);
						batchLoadDetPstmt.setInt(3, objSl);
						batchLoadDetPstmt.setInt(4, objSsl);
						batchLoadDetPstmt.setInt(5, fldNo);
						// getTextContent joins the text of any nested elements.
						batchLoadDetPstmt.setString(6, field.getTextContent());
						batchLoadDetPstmt.setString(7, field.getNodeName());
						batchLoadDetPstmt.addBatch();
					}
				}
				batchLoadDetPstmt.executeBatch();
				batchLoadDetPstmt.clearBatch();
			}
		}
		finally
		{
			if (batchLoadPstmt != null)
			{
				batchLoadPstmt.close();
			}
			if (batchLoadDetPstmt != null)
			{
				batchLoadDetPstmt.close();
			}
		}
	}

	/**
	 * Removes every leading "<?...?>" instruction, not only the first.
	 */
	private String stripDeclaration(String xmlString)
	{
		String xml = xmlString.trim();
		while (xml.startsWith("<?"))
		{
			xml = xml.substring(xml.indexOf("?>") + 2).trim();
		}
		return xml;
	}

	private Connection getConnection(UserInfoBean userInfo) throws Exception
	{
		if (userInfo != null && checkNull(userInfo.getTransDB()).length() > 0)
		{
			return new ConnDriver().getConnectDB(userInfo.getTransDB());
		}
		return new ConnDriver().getConnectDB("Driver");
	}

	/**
	 * Names match case-insensitively after trimming, the first match wins, and the value is
	 * trimmed. A pair with no name before "=" is ignored. An absent name gives "".
	 */
	private String getXtraParam(String xtraParams, String name)
	{
		if (xtraParams == null)
		{
			return "";
		}
		for (String pair : xtraParams.split(XTRA_PARAMS_SEPARATOR))
		{
			int pos = pair.indexOf('=');
			if (pos > 0 && pair.substring(0, pos).trim().equalsIgnoreCase(name))
			{
				return checkNull(pair.substring(pos + 1)).trim();
			}
		}
		return "";
	}

	private String getErrorString(String message)
	{
		return new E12GenericUtility().getErrorString("", "Batch load failed", checkNull(message), "E12CreateBatchLoadEjb");
	}

	private static String checkNull(String value)
	{
		return E12GenericUtility.checkNull(value);
	}
}
