package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

/**
 * Base class of the validator components (form validation, item change defaulting and the save
 * hooks). Every hook answers "" (no errors, nothing to change) until a subclass overrides it; the
 * overloads that take XML text parse it and hand the documents to the Document overload, and the
 * overloads that take a UserInfoBean store it and call the overload without it, so a subclass only
 * overrides the forms it implements.
 */
@Stateless
public class ValidatorEJB implements ValidatorLocal, ValidatorRemote
{
	/**
	 * Set by every overload that takes a UserInfoBean and left in place afterwards, so later calls
	 * on this instance that take no UserInfoBean still use it until the next setUserInfo.
	 */
	private UserInfoBean userInfo = null;

	public ValidatorEJB()
	{
	}

	public UserInfoBean getUserInfo()
	{
		return this.userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	// ---------------------------------------------------------------- itemChanged

	public String itemChanged() throws RemoteException, ITMException
	{
		return "";
	}

	/**
	 * xmlString: the current form, xmlString1: the header form; parsed and passed to the
	 * two-document overload.
	 */
	public String itemChanged(String xmlString, String xmlString1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return itemChanged(parseXml(xmlString), parseXml(xmlString1), objContext, currentColumn, editFlag, xtraParams);
	}

	/**
	 * xmlString2 holds all the details of the transaction (sibling elements), so it is wrapped in
	 * Root before parsing.
	 */
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return itemChanged(parseXml(xmlString), parseXml(xmlString1), parseDetails(xmlString2), objContext, currentColumn, editFlag, xtraParams);
	}

	/**
	 * A component that does not look at the other details implements the two-document form; the
	 * details document is left out for it.
	 */
	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		// The details document dom2 is dropped here, so overriding only the two-document form
		// never sees it.
		return itemChanged(dom, dom1, objContext, currentColumn, editFlag, xtraParams);
	}

	/**
	 * Nothing to change: the base answers "".
	 */
	public String itemChanged(Document dom, Document dom1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return "";
	}

	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		// The user is stored before the string form parses and dispatches, so every overload it
		// reaches sees the new user.
		return itemChanged(xmlString, xmlString1, xmlString2, objContext, currentColumn, editFlag, xtraParams);
	}

	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return itemChanged(dom, dom1, dom2, objContext, currentColumn, editFlag, xtraParams);
	}

	// ---------------------------------------------------------------- wfValData

	public String wfValData() throws RemoteException, ITMException
	{
		return "";
	}

	public String wfValData(String xmlString, String xmlString1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return wfValData(parseXml(xmlString), parseXml(xmlString1), objContext, editFlag, xtraParams);
	}

	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return wfValData(parseXml(xmlString), parseXml(xmlString1), parseDetails(xmlString2), objContext, editFlag, xtraParams);
	}

	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		// Same rule as itemChanged: dom2 is dropped when only the two-document form is overridden.
		return wfValData(dom, dom1, objContext, editFlag, xtraParams);
	}

	/**
	 * No errors: the base answers "".
	 */
	public String wfValData(Document dom, Document dom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return "";
	}

	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return wfValData(xmlString, xmlString1, xmlString2, objContext, editFlag, xtraParams);
	}

	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return wfValData(dom, dom1, dom2, objContext, editFlag, xtraParams);
	}

	// ---------------------------------------------------------------- pageValidate

	public String pageValidate() throws RemoteException, ITMException
	{
		return "";
	}

	public String pageValidate(String xmlString, String xmlString1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return pageValidate(parseXml(xmlString), parseXml(xmlString1), objContext, editFlag, xtraParams);
	}

	public String pageValidate(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return pageValidate(parseXml(xmlString), parseXml(xmlString1), parseDetails(xmlString2), objContext, editFlag, xtraParams);
	}

	public String pageValidate(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		// Same rule as itemChanged: dom2 is dropped when only the two-document form is overridden.
		return pageValidate(dom, dom1, objContext, editFlag, xtraParams);
	}

	/**
	 * No errors: the base answers "".
	 */
	public String pageValidate(Document dom, Document dom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return "";
	}

	public String pageValidate(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return pageValidate(xmlString, xmlString1, xmlString2, objContext, editFlag, xtraParams);
	}

	public String pageValidate(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return pageValidate(dom, dom1, dom2, objContext, editFlag, xtraParams);
	}

	// ---------------------------------------------------------------- save hooks
	// The forms with a Connection run in the caller's transaction and answer "" (save may go on)
	// until overridden. The forms without one open a connection for the user set on the bean, run
	// the Connection form, commit when it reports no error (roll back otherwise) and close it.

	public String preSave(String domString, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			conn = getConnection();
			// If the hook throws, endTransaction is skipped and the open work is rolled back by
			// closeConnection in the finally.
			retString = preSave(domString, editFlag, xtraParams, conn);
			endTransaction(conn, retString);
		}
		finally
		{
			closeConnection(conn);
		}
		// The hook's text is returned even after a rollback, so the caller still receives the
		// error XML.
		return retString;
	}

	public String preSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			conn = getConnection();
			retString = preSaveForm(xmlString, domId, objContext, editFlag, xtraParams, conn);
			endTransaction(conn, retString);
		}
		finally
		{
			closeConnection(conn);
		}
		return retString;
	}

	public String preSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			conn = getConnection();
			retString = preSaveRec(xmlString, domId, objContext, editFlag, xtraParams, conn);
			endTransaction(conn, retString);
		}
		finally
		{
			closeConnection(conn);
		}
		return retString;
	}

	public String postSave(String domString, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			conn = getConnection();
			retString = postSave(domString, editFlag, xtraParams, conn);
			endTransaction(conn, retString);
		}
		finally
		{
			closeConnection(conn);
		}
		return retString;
	}

	public String postSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			conn = getConnection();
			retString = postSaveForm(xmlString, domId, objContext, editFlag, xtraParams, conn);
			endTransaction(conn, retString);
		}
		finally
		{
			closeConnection(conn);
		}
		return retString;
	}

	public String postSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			conn = getConnection();
			retString = postSaveRec(xmlString, domId, objContext, editFlag, xtraParams, conn);
			endTransaction(conn, retString);
		}
		finally
		{
			closeConnection(conn);
		}
		return retString;
	}

	public String preSave(String domString, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException
	{
		return "";
	}

	public String preSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException
	{
		return "";
	}

	public String preSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException
	{
		return "";
	}

	public String postSave(String domString, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException
	{
		return "";
	}

	public String postSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException
	{
		return "";
	}

	public String postSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException
	{
		return "";
	}

	public String preSave(String domString, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return preSave(domString, editFlag, xtraParams);
	}

	public String preSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return preSaveForm(xmlString, domId, objContext, editFlag, xtraParams);
	}

	public String preSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return preSaveRec(xmlString, domId, objContext, editFlag, xtraParams);
	}

	public String postSave(String domString, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return postSave(domString, editFlag, xtraParams);
	}

	public String postSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return postSaveForm(xmlString, domId, objContext, editFlag, xtraParams);
	}

	public String postSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return postSaveRec(xmlString, domId, objContext, editFlag, xtraParams);
	}

	public String preSave(String domString, String editFlag, String xtraParams, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return preSave(domString, editFlag, xtraParams, conn);
	}

	public String preSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return preSaveForm(xmlString, domId, objContext, editFlag, xtraParams, conn);
	}

	public String preSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return preSaveRec(xmlString, domId, objContext, editFlag, xtraParams, conn);
	}

	public String postSave(String domString, String editFlag, String xtraParams, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return postSave(domString, editFlag, xtraParams, conn);
	}

	public String postSaveForm(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return postSaveForm(xmlString, domId, objContext, editFlag, xtraParams, conn);
	}

	public String postSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return postSaveRec(xmlString, domId, objContext, editFlag, xtraParams, conn);
	}

	/**
	 * The save hook given the saved transaction's id as well (postSave event with tranId).
	 */
	public String postSave(String xmlString, String tranId, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException
	{
		return "";
	}

	// ---------------------------------------------------------------- checks

	/**
	 * True when the XML carries at least one error element of type "E" (a blocking error);
	 * warnings and messages (other types), empty text and XML without errors give false.
	 */
	public boolean isError(String xmlString) throws RemoteException, ITMException
	{
		// A new utility instance is made for each check. No state is kept between calls.
		return new E12GenericUtility().isErrorNodeFound(xmlString);
	}

	public boolean isError(String xmlString, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		setUserInfo(userInfo);
		return isError(xmlString);
	}

	/**
	 * Value of the column in the Detail&lt;formNo&gt; element whose domID is rowNo; "" when there is
	 * no such column.
	 */
	public String getColumnValue(String columnName, Document dom, String formNo, String rowNo) throws RemoteException, ITMException
	{
		return new E12GenericUtility().getColumnValue(columnName, dom, formNo, rowNo);
	}

	/**
	 * The error XML for the message errorType (MESSAGES.MSG_NO), not tied to a column, for the
	 * user set on the bean.
	 */
	public String buildErrorString(String errorType) throws RemoteException, ITMException
	{
		// Without a user the login code is "", and getErrorString then takes the path that does
		// not pass a UserInfoBean.
		return getErrorString("", errorType, this.userInfo == null ? "" : this.userInfo.getLoginCode());
	}

	/**
	 * Whether the accounts of the transaction are posted. This application keeps no ledger of its
	 * own (no table records postings), so no transaction is ever posted here.
	 */
	public boolean accPosted(String tranType, String batchNo, String tranId, Connection conn) throws RemoteException
	{
		// The log and the false answer depend only on tranType and tranId. batchNo and conn are
		// not read.
		BaseLogger.log("3", userInfo, null, "ValidatorEJB.accPosted tranType [" + tranType + "] tranId [" + tranId + "] : no postings kept");
		// Callers always get false, so any branch they keep for posted transactions never runs
		// from this base.
		return false;
	}

	/**
	 * Checks that dateStr is a date in the application date format and gives it back in the
	 * database date format; "" for an empty date. A string that is not such a date is an error.
	 */
	public String validateDateString(String dateStr) throws RemoteException, ITMException
	{
		if (dateStr == null || dateStr.trim().length() == 0)
		{
			return "";
		}
		try
		{
			SimpleDateFormat applFormat = new SimpleDateFormat(getApplDateFormat());
			// Non-lenient parsing rejects out-of-range fields, such as month 13 or day 31 in a
			// 30-day month, instead of rolling them into the next month.
			applFormat.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			// Parsing with a ParsePosition stops at the first character that does not fit the
			// format without failing. Only comparing the end index with the length rejects
			// trailing text, such as extra characters after a complete date.
			Date date = applFormat.parse(dateStr.trim(), position);
			if (date == null || position.getIndex() != dateStr.trim().length())
			{
				// When the parse succeeds but stops early, the error index is -1. The exception
				// only carries the message into the ITMException below.
				throw new ParseException("Not a date in format [" + getApplDateFormat() + "] : [" + dateStr + "]", position.getErrorIndex());
			}
			// Worked example: if the application format were dd/MM/yyyy and the database format
			// yyyy-MM-dd, "05/03/2024" would come back as "2024-03-05".
			return new SimpleDateFormat(new E12GenericUtility().getDBDateFormat()).format(date);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : [ValidatorEJB][validateDateString] :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- helpers for subclasses

	/**
	 * Parses an XML string into a document.
	 */
	public Document parseString(String xmlString) throws RemoteException, ITMException
	{
		// Unlike parseXml, blank text is not turned into null here and goes straight to the
		// parser.
		return E12GenericUtility.parseString(xmlString);
	}

	/**
	 * Value of a name=value entry of the "~"-separated extra parameters; "-1" when the entry is
	 * not there, "" when its value is the text null or undefined.
	 */
	public String getValueFromXTRA_PARAMS(String xtraParams, String searchParam)
	{
		String argument = "-1";
		if (xtraParams == null || searchParam == null)
		{
			return argument;
		}
		// Worked example: for "loginCode=A1~empCode=null~x=1" and searchParam "empCode", the
		// result is "". For "site" it is "-1". An empty xtraParams gives one empty entry and so
		// "-1".
		String[] entries = xtraParams.split("~");
		for (int ctr = 0; ctr < entries.length; ctr++)
		{
			// Entries without "=" are skipped. Only the first "=" divides name from value, so a
			// value may itself contain "=".
			int equalsPos = entries[ctr].indexOf("=");
			// The name is trimmed before comparing but the value is returned untrimmed.
			if (equalsPos != -1 && entries[ctr].substring(0, equalsPos).trim().equals(searchParam))
			{
				argument = entries[ctr].substring(equalsPos + 1);
				// Only the exact text null or undefined, in any case, is cleared. Padded forms
				// such as " null" are returned as they are.
				if ("null".equalsIgnoreCase(argument) || "undefined".equalsIgnoreCase(argument))
				{
					argument = "";
				}
				// When a name repeats, the first entry wins.
				break;
			}
		}
		return argument;
	}

	/**
	 * The error XML (Root/Errors/error) for message msgNo of the MESSAGES table, reported on
	 * columnName; the message is read in the database of the user set on the bean, or of userId
	 * when none is set.
	 */
	public String getErrorString(String columnName, String msgNo, String userId) throws RemoteException, ITMException
	{
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		// With a user set, the message is looked up through that user. userId is still passed on
		// in both cases.
		if (this.userInfo != null)
		{
			return itmDBAccessEJB.getErrorString(columnName, msgNo, userId, this.userInfo);
		}
		return itmDBAccessEJB.getErrorString(columnName, msgNo, userId);
	}

	/**
	 * The application date format (the format dates travel in within the form XML).
	 */
	public String getApplDateFormat() throws ITMException
	{
		return new E12GenericUtility().getApplDateFormat();
	}

	// ---------------------------------------------------------------- connection

	/**
	 * A connection to the transaction database of the user set on the bean; the caller closes it.
	 */
	public Connection getConnection() throws RemoteException, ITMException
	{
		Connection conn = null;
		try
		{
			// A UserInfoBean must be set through setUserInfo or a UserInfoBean overload before any
			// connection is made. Without it every connection-less save hook fails here.
			if (this.userInfo == null)
			{
				BaseLogger.log("3", userInfo, null, "ValidatorEJB :: UserInfo is null :: no connection can be made");
				throw new ITMException(new Exception("UserInfo is null."));
			}
			BaseLogger.log("3", userInfo, null, "ValidatorEJB getConnection :: transDB :: [" + this.userInfo.getTransDB() + "]");
			conn = new ConnDriver().getConnectDB(this.userInfo);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : [ValidatorEJB][getConnection] :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return conn;
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Parses an XML string; null or blank text gives null (no document).
	 */
	private Document parseXml(String xmlString) throws ITMException
	{
		if (xmlString == null || xmlString.trim().length() == 0)
		{
			// Overrides of the Document forms can therefore receive null for any form that arrived
			// empty.
			return null;
		}
		return E12GenericUtility.parseString(xmlString);
	}

	/**
	 * The details arrive as sibling elements without a common root.
	 */
	private Document parseDetails(String xmlString) throws ITMException
	{
		if (xmlString == null || xmlString.trim().length() == 0)
		{
			return null;
		}
		// An XML document needs a single root element, so sibling Detail elements such as two
		// Detail2 rows only parse once they are wrapped. Subclasses find the rows as children of
		// Root.
		return E12GenericUtility.parseString("<Root>" + xmlString + "</Root>");
	}

	private void endTransaction(Connection conn, String retString) throws ITMException
	{
		try
		{
			// Under auto-commit every statement is already committed, and JDBC does not allow
			// commit or rollback in that mode, so nothing is ended then.
			if (conn != null && !conn.getAutoCommit())
			{
				// Only a type "E" error rolls back. A result that holds only warnings or messages
				// is committed.
				if (isError(retString))
				{
					conn.rollback();
				}
				else
				{
					conn.commit();
				}
			}
		}
		catch (ITMException e)
		{
			// An ITMException from isError is passed on as it is rather than wrapped a second
			// time.
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : [ValidatorEJB][endTransaction] :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	private void closeConnection(Connection conn)
	{
		try
		{
			if (conn != null)
			{
				try
				{
					// With auto-commit off, anything still uncommitted is rolled back before
					// closing. This covers a hook that threw before endTransaction ran, and a
					// failed commit. After a successful commit or rollback this has nothing left
					// to undo.
					if (!conn.getAutoCommit())
					{
						conn.rollback();
					}
				}
				finally
				{
					// Close sits in its own finally so the connection is closed even when
					// getAutoCommit or rollback throws.
					conn.close();
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : [ValidatorEJB][closeConnection] :==>\n" + e.getMessage());
		}
	}
}
