package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;

/**
 * Data access bean for the messages of the application: builds the error XML that callers show
 * to the user from the MESSAGES table. Callers use it through its EJB views or create it with new.
 * Also the common master checks of the transactions (site, bank, customer, item, finance entity,
 * cost centre, account, period), their parameters (DISPARM, FINPARM), exchange rates, rounding and
 * unit conversion; the checks answer "" when the value is right, else the MESSAGES code of the
 * error. The methods given a connection use it and leave it open.
 */
@Stateless
public class ITMDBAccessEJB implements ITMDBAccessLocal, ITMDBAccessRemote
{
	/**
	 * Returns the message errCode of the MESSAGES table as error XML:
	 * {@code <Root><Errors><error id="errCode" type="MSG_TYPE" column_name="fieldName">} with
	 * message (MSG_STR), description (MSG_DESCR), type, time, alarm, source, trace and redirect.
	 * An unknown errCode gives an error of type E whose message is the code itself. The message
	 * is read on the user's database (USERS.TRANS_DB of userId), else on the default one
	 * (Driver); winName is given back as the source of the error.
	 */
	public String getErrorString(String fieldName, String errCode, String userId, String winName) throws RemoteException, ITMException
	{
		// A line number of -1 means the error XML gets no line_no attribute.
		return getErrorString(fieldName, errCode, userId, winName, -1, null, null);
	}

	/**
	 * The error XML of getErrorString(fieldName, errCode, userId, winName), the message read on
	 * conn (left open) or, without conn, on the database of userInfo or else of the user; a line
	 * number of 0 or more is given back as the line_no of the error.
	 */
	private String getErrorString(String fieldName, String errCode, String userId, String winName, int lineNo, UserInfoBean userInfo, Connection givenConn) throws RemoteException, ITMException
	{
		StringBuffer errorXml = new StringBuffer();
		Connection conn = givenConn;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String msgNo = checkNull(errCode);
			String msgStr = "", msgDescr = "", msgType = "";
			boolean isFound = false;

			if (conn == null)
			{
				ConnDriver connDriver = new ConnDriver();
				// A non-blank TransDB of userInfo wins. Otherwise USERS is read on the default
				// database, which falls back to "Driver".
				conn = connDriver.getConnectDB(userInfo != null && checkNull(userInfo.getTransDB()).length() > 0 ? userInfo.getTransDB() : getTransDB(checkNull(userId)));
				connDriver = null;
			}
			pstmt = conn.prepareStatement("SELECT MSG_STR, MSG_DESCR, MSG_TYPE FROM MESSAGES WHERE MSG_NO = ?");
			pstmt.setString(1, msgNo);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				isFound = true;
				msgStr = checkNull(rs.getString("MSG_STR"));
				msgDescr = checkNull(rs.getString("MSG_DESCR"));
				msgType = checkNull(rs.getString("MSG_TYPE"));
			}
			// Closed and set to null here so that the finally block does not close them a second
			// time.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			if (!isFound)
			{
				BaseLogger.log("2", null, null, "ITMDBAccessEJB :getErrorString() message [" + msgNo + "] not found in MESSAGES");
				// An unknown code still yields a usable error: its message is the code itself, and
				// its type becomes E below.
				msgStr = msgNo;
			}
			if (msgType.length() == 0)
			{
				msgType = "E";
			}
			String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date());

			errorXml.append("<?xml version=\"1.0\"?>\r\n<Root><Errors>\r\n");
			// checkNull runs before escapeAttr because escapeAttr would fail on null; msgNo is
			// already non-null.
			errorXml.append("<error id=\"").append(escapeAttr(msgNo)).append("\" type=\"").append(escapeAttr(msgType));
			errorXml.append("\" column_name=\"").append(escapeAttr(checkNull(fieldName)));
			// A line number of 0 is written; only negative values leave the attribute out.
			if (lineNo >= 0)
			{
				errorXml.append("\" line_no=\"").append(lineNo);
			}
			errorXml.append("\">\r\n");
			// The CDATA texts are not escaped, unlike the attributes above.
			errorXml.append("<message><![CDATA[").append(msgStr).append("]]></message>");
			errorXml.append("<description><![CDATA[").append(msgDescr).append("]]></description>");
			errorXml.append("<type><![CDATA[").append(msgType).append("]]></type>");
			errorXml.append("<time><![CDATA[").append(time).append("]]></time>");
			errorXml.append("<alarm><![CDATA[]]></alarm>");
			errorXml.append("<source><![CDATA[").append(checkNull(winName)).append("]]></source>");
			errorXml.append("<trace><![CDATA[]]></trace>");
			errorXml.append("<redirect><![CDATA[1]]></redirect>");
			errorXml.append("</error>\r\n</Errors></Root>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :getErrorString() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				// Only a connection opened here is closed. A given connection stays open for its
				// caller.
				if (givenConn == null && conn != null && !conn.isClosed())
				{
					conn.close();
				}
			}
			catch (SQLException se)
			{
				BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :getErrorString() :==>\n" + se.getMessage());
				// A close failure throws even after the XML was built, so the caller gets no XML.
				throw new ITMException(se);
			}
		}
		return errorXml.toString();
	}

	/**
	 * getErrorString with the message read on conn (left open).
	 */
	public String getErrorString(String fieldName, String errCode, String userId, String winName, Connection conn) throws RemoteException, ITMException
	{
		return getErrorString(fieldName, errCode, userId, winName, -1, null, conn);
	}

	/**
	 * getErrorString with no window name.
	 */
	public String getErrorString(String fieldName, String errCode, String userId) throws RemoteException, ITMException
	{
		return getErrorString(fieldName, errCode, userId, "", -1, null, null);
	}

	/**
	 * getErrorString for the line lineNo of the detail (line_no of the error).
	 */
	public String getErrorString(String fieldName, String errCode, String userId, int lineNo) throws RemoteException, ITMException
	{
		return getErrorString(fieldName, errCode, userId, "", lineNo, null, null);
	}

	/**
	 * getErrorString with the message read on the database of userInfo.
	 */
	public String getErrorString(String fieldName, String errCode, String userId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getErrorString(fieldName, errCode, userId, "", -1, userInfo, null);
	}

	/**
	 * getErrorString for the line lineNo, read on the database of userInfo.
	 */
	public String getErrorString(String fieldName, String errCode, String userId, int lineNo, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getErrorString(fieldName, errCode, userId, "", lineNo, userInfo, null);
	}

	/**
	 * A connection to the default database (Driver); the caller closes it.
	 */
	public Connection getConnection() throws RemoteException, ITMException
	{
		try
		{
			return new ConnDriver().getConnectDB("Driver");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :getConnection() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * A connection to the user's database (Driver when none); the caller closes it.
	 */
	public Connection getConnection(UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			// Unlike getErrorString, this never reads USERS. Without a TransDB it always uses
			// "Driver".
			return new ConnDriver().getConnectDB(userInfo != null && checkNull(userInfo.getTransDB()).length() > 0 ? userInfo.getTransDB() : "Driver");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ITMDBAccessEJB :getConnection() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * The tax chapter of the item (ITEM.TAX_CHAP), "" when none; the party, tax class, tax
	 * environment and date are logged.
	 */
	public String getTaxChapter(String itemCode, String arCode, char taxClass, String taxEnv, String tranDate, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: getTaxChapter item [" + itemCode + "] party [" + arCode + "] class [" + taxClass + "] env [" + taxEnv + "] date [" + tranDate + "]");
		// The logged arguments do not change the result; only itemCode is queried.
		return checkNull(queryValue(conn, "SELECT TAX_CHAP FROM ITEM WHERE ITEM_CODE = ?", checkNull(itemCode)));
	}

	/**
	 * The item series of the item (ITEM.ITEM_SER), "" when none.
	 */
	public String getItemSeries(String itemCode, String lotNo, String tranType, String refNo, char postedInd, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: getItemSeries item [" + itemCode + "] lot [" + lotNo + "] type [" + tranType + "] ref [" + refNo + "] posted [" + postedInd + "]");
		return checkNull(queryValue(conn, "SELECT ITEM_SER FROM ITEM WHERE ITEM_CODE = ?", checkNull(itemCode)));
	}

	/**
	 * The tax class of the party: C the customer's (CUSTOMER.TAX_CLASS), S the supplier's
	 * (SUPPLIER.TAX_CLASS); "" for others or none.
	 */
	public String getTaxClass(char arInd, String taxChapter, String arCode, String tranId, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: getTaxClass [" + arInd + "] party [" + arCode + "] chapter [" + taxChapter + "] tran [" + tranId + "]");
		if (arInd == 'C' || arInd == 'c')
		{
			return checkNull(queryValue(conn, "SELECT TAX_CLASS FROM CUSTOMER WHERE CUST_CODE = ?", checkNull(arCode)));
		}
		if (arInd == 'S' || arInd == 's')
		{
			return checkNull(queryValue(conn, "SELECT TAX_CLASS FROM SUPPLIER WHERE SUPP_CODE = ?", checkNull(arCode)));
		}
		return "";
	}

	/**
	 * The tax environment (TAX_ENV) of the transaction tranId of tableName, its key column from
	 * TRANSETUP; "" when none. The bank, cost centre and currency are logged.
	 */
	public String getTaxEnv(String bankCode, String cctrCode, String currCode, String tableName, String tranId, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: getTaxEnv table [" + tableName + "] tran [" + tranId + "] bank [" + bankCode + "] cctr [" + cctrCode + "] curr [" + currCode + "]");
		// UPPER on both sides makes the table name match regardless of case.
		String tranIdCol = checkNull(queryValue(conn, "SELECT TRAN_ID_COL FROM TRANSETUP WHERE UPPER(TABLE_NAME) = UPPER(?)", checkNull(tableName)));
		if (tranIdCol.length() == 0)
		{
			return "";
		}
		// tableName and the TRANSETUP column go into the SQL text and only tranId is bound.
		// tableName must name a table that has a TAX_ENV column.
		return checkNull(queryValue(conn, "SELECT TAX_ENV FROM " + checkNull(tableName) + " WHERE " + tranIdCol + " = ?", checkNull(tranId)));
	}

	/**
	 * "" when the bank is in BANK (a blank one when allowBlank is Y); else VMBANKCD2 (blank) or
	 * VMBANKCD1 (unknown).
	 */
	public String isBankCode(String bankCode, String allowBlank, String effectiveDate, Connection conn) throws RemoteException, ITMException
	{
		if (checkNull(bankCode).length() == 0)
		{
			// Only a blank code reaches allowBlank. A non-blank code is always looked up.
			return "Y".equalsIgnoreCase(checkNull(allowBlank)) ? "" : "VMBANKCD2";
		}
		return exists(conn, "SELECT COUNT(*) FROM BANK WHERE BANK_CODE = ?", bankCode) ? "" : "VMBANKCD1";
	}

	/**
	 * "" when the site is in SITE, else VMSITECD1; applyTo is logged.
	 */
	public String isSiteCode(String siteCode, String applyTo, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: isSiteCode [" + siteCode + "] for [" + applyTo + "]");
		return exists(conn, "SELECT COUNT(*) FROM SITE WHERE SITE_CODE = ?", siteCode) ? "" : "VMSITECD1";
	}

	/**
	 * "" when the cost centre is in COSTCTR, else VMCCTRCD1.
	 */
	public String isCctrCode(String cctrCode, String userName, String projEnv, Connection conn) throws RemoteException, ITMException
	{
		return exists(conn, "SELECT COUNT(*) FROM COSTCTR WHERE CCTR_CODE = ?", cctrCode) ? "" : "VMCCTRCD1";
	}

	/**
	 * "" when the account is in ACCOUNTS, else VMACCTCD1.
	 */
	public String isAcctCode(String acctCode, String userName, String projEnv, Connection conn) throws RemoteException, ITMException
	{
		return exists(conn, "SELECT COUNT(*) FROM ACCOUNTS WHERE ACCT_CODE = ?", acctCode) ? "" : "VMACCTCD1";
	}

	/**
	 * "" when the finance entity is in FINENT, else VMFINENT1.
	 */
	public String isFinEntity(String finEntityCode, String effectiveDate, Connection conn) throws RemoteException, ITMException
	{
		return exists(conn, "SELECT COUNT(*) FROM FINENT WHERE FIN_ENTITY = ?", finEntityCode) ? "" : "VMFINENT1";
	}

	/**
	 * "" when the date lies in an accounting period (PERIOD, of the fiscal year ACCT_PRD when
	 * given) open for finance; VTPRDNF when no period has it, VTPRDCLS when it is closed for
	 * finance (STAT_FIN Y). The finance entity is logged.
	 */
	public String nfCheckPeriod(String fiscalYear, Date tranDate, String finEntityCode, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: nfCheckPeriod year [" + fiscalYear + "] date [" + tranDate + "] entity [" + finEntityCode + "]");
		if (tranDate == null)
		{
			return "VTPRDNF";
		}
		java.sql.Date date = new java.sql.Date(tranDate.getTime());
		// queryRow keeps the first matching row only, so overlapping periods give whichever row
		// comes first.
		String[] period = checkNull(fiscalYear).length() > 0
			? queryRow(conn, "SELECT CODE, STAT_FIN FROM PERIOD WHERE ? BETWEEN FR_DATE AND TO_DATE AND ACCT_PRD = ?", date, checkNull(fiscalYear))
			: queryRow(conn, "SELECT CODE, STAT_FIN FROM PERIOD WHERE ? BETWEEN FR_DATE AND TO_DATE", date);
		if (period == null)
		{
			return "VTPRDNF";
		}
		// A null or blank STAT_FIN counts as open.
		return "Y".equalsIgnoreCase(checkNull(period[1])) ? "VTPRDCLS" : "";
	}

	/**
	 * Confirms the transaction tranID of targetTableName: its TRANSETUP confirm column set to
	 * the confirm value (Y when not set). "" when done; VTCONFTBL when TRANSETUP has no confirm
	 * column for the table, VTCONFNF when there is no such transaction.
	 */
	public String confirmRecord(String tranID, String targetTableName, Connection conn) throws RemoteException, ITMException
	{
		String[] setup = queryRow(conn, "SELECT TRAN_ID_COL, CONFIRM_COL, CONFIRM_VAL FROM TRANSETUP WHERE UPPER(TABLE_NAME) = UPPER(?) AND CONFIRM_COL IS NOT NULL AND TRAN_ID_COL IS NOT NULL", checkNull(targetTableName));
		if (setup == null)
		{
			return "VTCONFTBL";
		}
		// A blank CONFIRM_VAL confirms with Y.
		String confirmVal = checkNull(setup[2]).length() > 0 ? checkNull(setup[2]) : "Y";
		// Table and column names come from the caller and TRANSETUP and go into the SQL text. Only
		// the values are bound.
		int count = update(conn, "UPDATE " + checkNull(targetTableName) + " SET " + checkNull(setup[1]) + " = ? WHERE " + checkNull(setup[0]) + " = ?", confirmVal, checkNull(tranID));
		// Nothing is committed here; whether the update holds depends on the transaction of conn.
		// Updating several rows still gives "".
		return count > 0 ? "" : "VTCONFNF";
	}

	/**
	 * The distribution parameter varName of the product prdCode (DISPARM.VAR_VALUE), "" when
	 * not set.
	 */
	public String getEnvDis(String prdCode, String varName, Connection conn) throws RemoteException, ITMException
	{
		return checkNull(queryValue(conn, "SELECT VAR_VALUE FROM DISPARM WHERE PRD_CODE = ? AND VAR_NAME = ?", checkNull(prdCode), checkNull(varName)));
	}

	/**
	 * The finance parameter varName of the product prdCode (FINPARM.VAR_VALUE), "" when not set.
	 */
	public String getEnvFin(String prdCode, String varName, Connection conn) throws RemoteException, ITMException
	{
		return checkNull(queryValue(conn, "SELECT VAR_VALUE FROM FINPARM WHERE PRD_CODE = ? AND VAR_NAME = ?", checkNull(prdCode), checkNull(varName)));
	}

	/**
	 * "" when the customer is in CUSTOMER, else VMCUSTCD1; the currency and date are logged.
	 */
	public String isCustomer(String customerCode, String currCode, String effectiveDate, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: isCustomer [" + customerCode + "] curr [" + currCode + "] date [" + effectiveDate + "]");
		return exists(conn, "SELECT COUNT(*) FROM CUSTOMER WHERE CUST_CODE = ?", customerCode) ? "" : "VMCUSTCD1";
	}

	/**
	 * "" when the item is in ITEM, else VMITEMCD1.
	 */
	public String isItem(String itemCode, String userName, String projEnv, Connection conn) throws RemoteException, ITMException
	{
		return exists(conn, "SELECT COUNT(*) FROM ITEM WHERE ITEM_CODE = ?", itemCode) ? "" : "VMITEMCD1";
	}

	/**
	 * The rate of currency fcurr in currency tcurr on the date (DAILY_EXCH_RATE_SELL_BUY, CURR_CODE
	 * fcurr, CURR_CODE__TO tcurr): codType S the selling rate (EXCH_RATE__SELL), B the buying rate
	 * (EXCH_RATE__BUY), else EXCH_RATE. Without such a row the rate of the other direction is
	 * inverted when flConv is Y. The same currency gives 1, no rate 0.
	 */
	public double getDailyExchRateSellBuy(String tcurr, String fcurr, String codType, Date curDate, char flConv, Connection conn) throws RemoteException, ITMException
	{
		tcurr = checkNull(tcurr);
		fcurr = checkNull(fcurr);
		// The comparison ignores case, so two blank currencies also give 1.
		if (tcurr.equalsIgnoreCase(fcurr))
		{
			return 1;
		}
		String column = "S".equalsIgnoreCase(checkNull(codType)) ? "EXCH_RATE__SELL" : "B".equalsIgnoreCase(checkNull(codType)) ? "EXCH_RATE__BUY" : "EXCH_RATE";
		// A null date means the current time.
		Timestamp date = new Timestamp(curDate == null ? System.currentTimeMillis() : curDate.getTime());
		// ORDER BY FROM_DATE DESC makes the range that started last win when ranges overlap.
		String sql = "SELECT " + column + " FROM DAILY_EXCH_RATE_SELL_BUY WHERE CURR_CODE = ? AND CURR_CODE__TO = ? AND ? BETWEEN FROM_DATE AND TO_DATE ORDER BY FROM_DATE DESC";
		String rate = queryValue(conn, sql, fcurr, tcurr, date);
		// A stored rate of 0 counts as no rate.
		if (rate != null && Double.parseDouble(rate) != 0)
		{
			return Double.parseDouble(rate);
		}
		if (flConv == 'Y' || flConv == 'y')
		{
			rate = queryValue(conn, sql, tcurr, fcurr, date);
			if (rate != null && Double.parseDouble(rate) != 0)
			{
				// Example: no INR to USD row, but USD to INR is 80, gives 1 / 80 = 0.0125.
				return 1 / Double.parseDouble(rate);
			}
		}
		return 0;
	}

	/**
	 * amount rounded to a multiple of roundOff: rndType P up, M down, R (or X) to the nearest,
	 * any other (N) not rounded; a roundOff of 0 leaves the amount.
	 */
	public double getRndamt(double amount, char rndType, double roundOff) throws RemoteException, ITMException
	{
		// Checked first because dividing by a zero BigDecimal would throw.
		if (roundOff == 0)
		{
			return amount;
		}
		// The sign of roundOff is ignored.
		java.math.BigDecimal multiple = java.math.BigDecimal.valueOf(Math.abs(roundOff));
		// Example: 1234.56 / 0.5 = 2469.12 units; P gives 2470 units = 1235.0, while M and R give
		// 2469 units = 1234.5.
		java.math.BigDecimal units = java.math.BigDecimal.valueOf(amount).divide(multiple, 10, java.math.RoundingMode.HALF_UP);
		java.math.RoundingMode mode;
		switch (Character.toUpperCase(rndType))
		{
			case 'P':
				// CEILING and FLOOR go towards plus and minus infinity, so for a negative amount P
				// moves towards zero.
				mode = java.math.RoundingMode.CEILING;
				break;
			case 'M':
				mode = java.math.RoundingMode.FLOOR;
				break;
			case 'R':
			case 'X':
				mode = java.math.RoundingMode.HALF_UP;
				break;
			default:
				// N and any unknown type return the amount unrounded.
				return amount;
		}
		return units.setScale(0, mode).multiply(multiple).doubleValue();
	}

	/**
	 * quantity in unit unitFrom converted to unitTo for the item: [converted quantity, factor]
	 * as Doubles. The factor is convFact when above 0, 1 for the same unit, else UOMCONV of the
	 * item (or of any item) from unitFrom to unitTo, or the inverse of the other direction; no
	 * factor is an ITMException (VTUOMCONV).
	 */
	public ArrayList getConvQuantityFact(String itemCode, String unitFrom, String unitTo, double quantity, double convFact, Connection conn) throws RemoteException, ITMException
	{
		double fact = convFact;
		unitFrom = checkNull(unitFrom);
		unitTo = checkNull(unitTo);
		// A positive convFact is used as given, with no lookup.
		if (fact <= 0)
		{
			if (unitFrom.equalsIgnoreCase(unitTo))
			{
				fact = 1;
			}
			else
			{
				// Rows of the item sort before rows with no item, so an item's own factor wins
				// over a general one.
				String sql = "SELECT FACT FROM UOMCONV WHERE UNIT__FR = ? AND UNIT__TO = ? AND (ITEM_CODE = ? OR ITEM_CODE IS NULL) ORDER BY CASE WHEN ITEM_CODE IS NULL THEN 1 ELSE 0 END";
				String value = queryValue(conn, sql, unitFrom, unitTo, checkNull(itemCode));
				if (value != null && Double.parseDouble(value) != 0)
				{
					fact = Double.parseDouble(value);
				}
				else
				{
					value = queryValue(conn, sql, unitTo, unitFrom, checkNull(itemCode));
					if (value == null || Double.parseDouble(value) == 0)
					{
						// This is an exception whose text starts with the code. It is not the
						// MESSAGES error XML.
						throw new ITMException(new Exception("VTUOMCONV: no conversion from [" + unitFrom + "] to [" + unitTo + "] for item [" + itemCode + "]"));
					}
					// Example: only BOX to NOS = 12 is stored; NOS to BOX gives 1/12, so 24 NOS
					// becomes 2 BOX.
					fact = 1 / Double.parseDouble(value);
				}
			}
		}
		ArrayList result = new ArrayList();
		// The quantity is not rounded.
		result.add(Double.valueOf(quantity * fact));
		result.add(Double.valueOf(fact));
		return result;
	}

	/**
	 * Checks the manufacturing site ctlocation: "" when SITE has it, else the error XML of
	 * errCode for fieldName (read on conn); mode is logged.
	 */
	public String getMfgSiteCode(String mode, String fieldName, String errCode, String userId, String winName, String ctlocation, Connection conn) throws RemoteException, ITMException
	{
		BaseLogger.log("3", null, null, "ITMDBAccessEJB :: getMfgSiteCode mode [" + mode + "] site [" + ctlocation + "]");
		// A blank site is always an error, with no query made.
		if (checkNull(ctlocation).length() > 0 && exists(conn, "SELECT COUNT(*) FROM SITE WHERE SITE_CODE = ?", ctlocation))
		{
			return "";
		}
		return getErrorString(fieldName, errCode, userId, winName, conn);
	}

	/**
	 * The description (DESCR) of code in entity: of GENCODES the row of field field_name with
	 * value code (module group_name when given); of any other table (named by the caller) the
	 * row whose field_name is code. "" when none.
	 */
	public String getDescription(String entity, String field_name, String code, String group_name, Connection conn) throws RemoteException, ITMException
	{
		if ("GENCODES".equalsIgnoreCase(checkNull(entity)))
		{
			return checkNull(checkNull(group_name).length() > 0
				? queryValue(conn, "SELECT DESCR FROM GENCODES WHERE FLD_NAME = ? AND FLD_VALUE = ? AND MOD_NAME = ?", checkNull(field_name), checkNull(code), checkNull(group_name))
				: queryValue(conn, "SELECT DESCR FROM GENCODES WHERE FLD_NAME = ? AND FLD_VALUE = ?", checkNull(field_name), checkNull(code)));
		}
		// entity and field_name go into the SQL text; only code is bound.
		return checkNull(queryValue(conn, "SELECT DESCR FROM " + checkNull(entity) + " WHERE " + checkNull(field_name) + " = ?", checkNull(code)));
	}

	private boolean exists(Connection conn, String sql, String value) throws ITMException
	{
		String count = queryValue(conn, sql, checkNull(value));
		// COUNT(*) always returns one row. Duplicate rows still mean "exists".
		return count != null && Integer.parseInt(count.trim()) > 0;
	}

	private String queryValue(Connection conn, String sql, Object... params) throws ITMException
	{
		String[] row = queryRow(conn, sql, params);
		// No row and a null first column both give null. Callers cannot tell them apart, and
		// checkNull turns both into "".
		return row == null ? null : row[0];
	}

	private String[] queryRow(Connection conn, String sql, Object... params) throws ITMException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(sql);
			bind(pstmt, params);
			rs = pstmt.executeQuery();
			if (!rs.next())
			{
				return null;
			}
			// Every column is read as text; numbers are parsed by the callers.
			String[] row = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = rs.getString(i + 1);
			}
			return row;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :queryRow() [" + sql + "] :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			// This runs after both returns too. Close failures are only logged here, unlike in
			// getErrorString.
			closeQuietly(rs, pstmt);
		}
	}

	private int update(Connection conn, String sql, Object... params) throws ITMException
	{
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement(sql);
			bind(pstmt, params);
			return pstmt.executeUpdate();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :update() [" + sql + "] :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			closeQuietly(null, pstmt);
		}
	}

	private void bind(PreparedStatement pstmt, Object... params) throws SQLException
	{
		for (int i = 0; i < params.length; i++)
		{
			// A plain java.util.Date would be bound as its toString text, so callers convert it
			// first, as nfCheckPeriod and getDailyExchRateSellBuy do.
			if (params[i] instanceof Timestamp)
			{
				pstmt.setTimestamp(i + 1, (Timestamp) params[i]);
			}
			else if (params[i] instanceof java.sql.Date)
			{
				pstmt.setDate(i + 1, (java.sql.Date) params[i]);
			}
			else
			{
				// A null parameter is bound as a null string.
				pstmt.setString(i + 1, params[i] == null ? null : params[i].toString());
			}
		}
	}

	private void closeQuietly(ResultSet rs, PreparedStatement pstmt)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
		catch (SQLException se)
		{
			BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :close() :==>\n" + se.getMessage());
		}
	}

	/**
	 * Returns USERS.TRANS_DB of the user, or "Driver" when the user is blank, unknown or has none.
	 */
	private String getTransDB(String userId) throws Exception
	{
		String transDB = "";
		// A blank user skips the query and falls back to "Driver".
		if (userId.length() > 0)
		{
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try
			{
				ConnDriver connDriver = new ConnDriver();
				// USERS is always read on the default database, through a connection of its own
				// that is closed below.
				conn = connDriver.getConnectDB("Driver");
				connDriver = null;
				pstmt = conn.prepareStatement("SELECT TRANS_DB FROM USERS WHERE CODE = ?");
				pstmt.setString(1, userId);
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					transDB = checkNull(rs.getString("TRANS_DB"));
				}
			}
			finally
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			}
		}
		return transDB.length() > 0 ? transDB : "Driver";
	}

	private String escapeAttr(String value)
	{
		// & is replaced first; otherwise the &quot; made next would become &amp;quot;. This covers
		// what breaks a double-quoted attribute.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private String checkNull(String input)
	{
		// The text "null", in any case and with spaces around it, counts as empty. Every result is
		// trimmed.
		if (input == null || "null".equalsIgnoreCase(input.trim()))
		{
			return "";
		}
		return input.trim();
	}
}
