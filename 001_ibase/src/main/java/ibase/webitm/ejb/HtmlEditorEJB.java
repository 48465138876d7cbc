/*
 * Reads and writes one HTML document per transaction line. htmlEditorProcessData joins content to
 * link by DOC_ID, filtering on REF_SER, tranId and lineNo, decodes the bytes as UTF-8 and wraps
 * them in a Root XML reply. updateRecord derives a DOC_ID from tranId and lineNo and tries an
 * UPDATE first. Only when no row changed does it insert the document and its link, in one
 * transaction. Each call opens its own connection from the user's transaction database, or the
 * default "Driver", and closes it in finally.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.ejb.Stateless;

/**
 * The HTML (rich-text) content of a transaction line, edited in the HTML form editor. It is kept
 * in the document store: a DOC_CONTENTS document of type HTML linked (DOC_TRANSACTION_LINK,
 * REF_SER 'HTML') to the transaction, with the line number as the link's description.
 */
@Stateless
public class HtmlEditorEJB implements HtmlEditorRemote, HtmlEditorLocal
{
	/**
	 * Used both in the query filter and in the link insert, so a saved line is found again only
	 * while the two agree.
	 */
	private static final String HTML_REF_SER = "HTML";

	public HtmlEditorEJB()
	{
	}

	/**
	 * The HTML content of line lineNo of transaction tranId, as XML; empty content when none was
	 * saved yet.
	 */
	public String htmlEditorProcessData(String tranId, String lineNo, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String htmlData = "";
		try
		{
			conn = getConnection(userInfo);
			pstmt = conn.prepareStatement("SELECT C.DOC_OBJECT FROM DOC_CONTENTS C INNER JOIN DOC_TRANSACTION_LINK L ON L.DOC_ID = C.DOC_ID"
					+ " WHERE L.REF_SER = ? AND L.REF_ID = ? AND L.REF_DESCR = ?");
			pstmt.setString(1, HTML_REF_SER);
			pstmt.setString(2, checkNull(tranId));
			pstmt.setString(3, checkNull(lineNo));
			rs = pstmt.executeQuery();
			// Only the first matching row is read. A row whose DOC_OBJECT is null leaves htmlData
			// empty, the same as no row at all.
			if (rs.next() && rs.getBytes(1) != null)
			{
				// UTF-8 matches the encoding updateRecord uses when it stores the bytes.
				htmlData = new String(rs.getBytes(1), StandardCharsets.UTF_8);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :HtmlEditorEJB :htmlEditorProcessData :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		// The reply is built after finally has closed the connection. On an exception no XML is
		// returned, and the ITMException propagates instead.
		StringBuffer xml = new StringBuffer("<Root>");
		xml.append("<tran_id><![CDATA[").append(checkNull(tranId)).append("]]></tran_id>");
		xml.append("<line_no><![CDATA[").append(checkNull(lineNo)).append("]]></line_no>");
		// A CDATA section cannot hold "]]>", so each occurrence is split across two sections. For
		// example, "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b".
		xml.append("<html_data><![CDATA[").append(htmlData.replace("]]>", "]]]]><![CDATA[>")).append("]]></html_data>");
		xml.append("</Root>");
		return xml.toString();
	}

	/**
	 * Saves htmlData as the HTML content of line lineNo of transaction tranId; true when saved.
	 */
	public boolean updateRecord(String tranId, String lineNo, String htmlData, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		// checkNull also trims, so " 7 " and "7" give the same doc id and the same link
		// description.
		tranId = checkNull(tranId);
		lineNo = checkNull(lineNo);
		// Example: tranId "SO001" and lineNo "2" give "HTML_SO001_2", which is 12 characters and
		// kept as is.
		String docId = "HTML_" + tranId + "_" + lineNo;
		if (docId.length() > 40)
		{
			// Over 40 characters, the id becomes "HTML_" plus the hex of the String hashCode of
			// "tranId_lineNo". That is at most 8 hex digits, so at most 13 characters.
			docId = "HTML_" + Integer.toHexString((tranId + "_" + lineNo).hashCode());
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			// Null htmlData is stored as zero bytes, not as null.
			byte[] content = checkNull(htmlData).getBytes(StandardCharsets.UTF_8);
			String user = userInfo != null ? checkNull(userInfo.getLoginCode()) : "";
			Timestamp now = new Timestamp(System.currentTimeMillis());
			conn = getConnection(userInfo);
			// Auto-commit is off so that the document insert and the link insert commit or roll
			// back together.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement("UPDATE DOC_CONTENTS SET DOC_OBJECT = ?, CHG_USER = ?, CHG_DATE = ? WHERE DOC_ID = ?");
			pstmt.setBytes(1, content);
			pstmt.setString(2, user);
			pstmt.setTimestamp(3, now);
			pstmt.setString(4, docId);
			// An existing document for this line is overwritten in place, and its link row is left
			// untouched.
			int cnt = pstmt.executeUpdate();
			pstmt.close();
			// Setting pstmt to null keeps finally from closing this statement again if the next
			// prepareStatement throws.
			pstmt = null;
			// A count of zero means this is the first save for the line, so the document is
			// created and then linked.
			if (cnt == 0)
			{
				pstmt = conn.prepareStatement("INSERT INTO DOC_CONTENTS (DOC_ID, DOC_NAME, DOC_TYPE, DOC_OBJECT, ADD_USER, ADD_DATE, DOC_PAGES) VALUES (?, ?, ?, ?, ?, ?, ?)");
				pstmt.setString(1, docId);
				pstmt.setString(2, tranId + "_" + lineNo + ".html");
				pstmt.setString(3, "HTML");
				pstmt.setBytes(4, content);
				pstmt.setString(5, user);
				pstmt.setTimestamp(6, now);
				pstmt.setInt(7, 1);
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, REF_DESCR) VALUES (?, ?, ?, ?)");
				pstmt.setString(1, docId);
				pstmt.setString(2, HTML_REF_SER);
				pstmt.setString(3, tranId);
				pstmt.setString(4, lineNo);
				pstmt.executeUpdate();
			}
			// Both the overwrite path and the first-save path reach this single commit.
			conn.commit();
			BaseLogger.log("3", userInfo, null, "HtmlEditorEJB.updateRecord saved [" + docId + "]");
			return true;
		}
		catch (Exception e)
		{
			// Rollback discards a document row whose link insert failed. A failing rollback is
			// ignored so that the original exception is the one rethrown.
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (Exception re)
			{
			}
			BaseLogger.log("0", userInfo, null, "Exception :HtmlEditorEJB :updateRecord :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
	}

	private Connection getConnection(UserInfoBean userInfo) throws Exception
	{
		// No user, or a blank TransDB, falls back to the default "Driver" connection.
		String transDB = userInfo != null ? checkNull(userInfo.getTransDB()) : "";
		return new ConnDriver().getConnectDB(transDB.length() > 0 ? transDB : "Driver");
	}

	private String checkNull(String value)
	{
		// Besides replacing null with "", this trims, which the doc id and the query parameters
		// rely on.
		return value == null ? "" : value.trim();
	}
}
