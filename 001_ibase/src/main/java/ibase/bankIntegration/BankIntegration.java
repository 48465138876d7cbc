/*
 * Finds the bank recorded on a miscellaneous payment transaction and checks whether that bank is
 * flagged for integration. If it is, it fires a system event on the "misc_pay" object, using the
 * transaction's record rendered as XML. The event code is the bank's payment service. isIntegrated
 * stores that service in the shared bankBean field, and executeSystemEvent reads it back, so
 * isIntegrated must run first on the same instance. Each database lookup opens and closes its own
 * connection to the user's transaction database.
 */
package ibase.bankIntegration;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.MasterStatefulLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class BankIntegration extends ActionHandlerEJB {

	/**
	 * Always returns an empty string; the event result is only logged, and any failure is printed
	 * and rethrown as ITMException.
	 */
	public String confirmfual(String tranID, String xtraParam, Connection conn) throws ITMException 
	{
		String result = "";
		System.out.println(" Inside BankIntegration GSB confirm tranID ["+ tranID +"] xtraParam ["+xtraParam+"]");
		try {
			// Yields an empty string when the transaction has no MISC_PAYMENT row, and
			// isIntegrated then looks up that empty code.
			String bankCode =	getBankCodeFromTranID(tranID, getUserInfo());
			BaseLogger.log("3",getUserInfo(), null, "bankCode in [MiscPayConfirm]: ["+ bankCode +"]");
			Boolean isIntegrated = isIntegrated(bankCode, getUserInfo());
			BaseLogger.log("3",getUserInfo(), null, "isItegrated in [MiscPayConfirm]: ["+ isIntegrated +"]");
			if(isIntegrated) {
				BaseLogger.log("3",getUserInfo(), null, "getUserInfo() ["+getUserInfo() +"]");
					BaseLogger.log("3",getUserInfo(), null, "Bank Integration is configured!");
					// The event code comes from bankBean, which the isIntegrated call just above
					// filled.
					String executeSystemEventFromBIres = executeSystemEvent(tranID, getUserInfo(), xtraParam);
					BaseLogger.log("3",getUserInfo(), null, "testres in [MiscPayConfirm] "+ executeSystemEventFromBIres );
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		return result;
	}
	
	// Holds the payment service read by isIntegrated, used later as the event code
	BankBean bankBean= new BankBean();
	/**
	 * Returns true if any matching BANK row has IS_INTEGRATED equal to "Y" in any letter case.
	 * Every row overwrites bankBean, so the last row's PAY_INT_SERVICE is kept. With no rows,
	 * bankBean keeps whatever an earlier call on this instance stored.
	 */
	public boolean isIntegrated(String bankCode, UserInfoBean userInfo) throws SQLException {

		boolean result = false;
		BaseLogger.log("3",null, null,  "Inside isIntegrated method of BankIntegration class ...");
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(userInfo.getTransDB());
			
			String isIntegratedSQL = "SELECT IS_INTEGRATED, PAY_INT_SERVICE FROM BANK WHERE BANK_CODE = ?";

			pstmt = connection.prepareStatement(isIntegratedSQL);
			pstmt.setString(1, bankCode);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String isIntegrated = rs.getString("IS_INTEGRATED");
				String payIntService = rs.getString("PAY_INT_SERVICE");
				BaseLogger.log("3",null, null,  "Inside isIntegrated method of BankIntegration class isIntegrated ["+ isIntegrated +"]");
				BaseLogger.log("3",null, null,  "Inside isIntegrated method of BankIntegration class payIntService ["+ payIntService +"]");
				bankBean.setPayInitService(payIntService);
				// A null IS_INTEGRATED leaves the result as it stood.
				if ("Y".equalsIgnoreCase(isIntegrated)) {
					result = true;
				}
			}
		} catch(Exception exp) {
			exp.printStackTrace();
			// Any failure, including one while obtaining the connection, reaches the caller as an
			// SQLException wrapping the original.
			throw new SQLException(exp);
		}finally {
			// Cleanup happens only once a connection was obtained, and closes the result set, then
			// the statement, then the connection.
			if (connection != null) {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (connection != null) {
					connection.close();
					connection = null;
				}
			}
		}

		return result;
	}

	/**
	 * Returns "" when no MISC_PAYMENT row matches, and null when the BANK_CODE column itself is
	 * null. If several rows match, the last one read wins.
	 */
	public String getBankCodeFromTranID(String tranID, UserInfoBean userInfo) throws SQLException {

		String bankCode = "";
		BaseLogger.log("3",null, null,  "Inside getBankCodeFromTranID method of BankIntegration class ...");
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(userInfo.getTransDB());

			String getBankCodeSQL = "SELECT BANK_CODE FROM MISC_PAYMENT WHERE TRAN_ID = ?";

			pstmt = connection.prepareStatement(getBankCodeSQL);
			pstmt.setString(1, tranID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				bankCode  = rs.getString("BANK_CODE");
				BaseLogger.log("3",null, null,  "Inside isIntegrated method of BankIntegration class bankCode ["+ bankCode +"]");
			} 
		}catch(Exception exp) {
			exp.printStackTrace();
			throw new SQLException(exp);
		}finally {
			if (connection != null) {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (connection != null) {
					connection.close();
					connection = null;
				}
			}
		}
		return bankCode;
	}
	
	public String executeSystemEvent(String tranID,UserInfoBean userInfo, String xtraParams) throws ITMException {
		BaseLogger.log("3",null, null,  "Inside isIntegrated method of BankIntegration class tranID gsb ["+ tranID +"]");
		String result = "";
		// The event code is an empty string if isIntegrated has not yet run on this instance.
		String eventCode = bankBean.getPayInitService();
		BaseLogger.log("3",null, null,  "Inside executeSystemEvent method of BankIntegration class eventCode ["+ eventCode +"]");
		try {
			// Renders the misc_pay record whose key is tranID in context "1" with edit flag "V".
			// The same XML string is then passed in all three XML argument positions of the event
			// call.
			String xmlString = getDetailXMLDomString("misc_pay", "1", "V", tranID, null, userInfo);
			BaseLogger.log("3",null, null,  "Inside executeSystemEvent method of BankIntegration class xmlString ["+ xmlString +"]");
			EventManagerEJB eventManagerEJB = new EventManagerEJB();
			result = eventManagerEJB.executeSystemEvent("misc_pay", eventCode, xmlString, xmlString, xmlString, xtraParams, "1", userInfo);
		} catch (RemoteException | ITMException e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		return result;
	}
	
	/**
	 * Obtains a stateful bean by a JNDI lookup and tags it with a random integer editor id, which
	 * may be negative. The bean gives back the XML, and the finally block removes it whether or
	 * not the call succeeded.
	 */
	private String getDetailXMLDomString(String objName, String objContext, String editFlag, String pkValues, String argFieldValues, UserInfoBean userInfo) throws RemoteException, ITMException, ITMException
	{
		String resultString = "";
		MasterStatefulLocal masterStateful = null;
		try
		{
			masterStateful = (MasterStatefulLocal) getInitialContext().lookup("ibase/MasterStatefulEJB/local");
			int randInt = new Random().nextInt();
			masterStateful.setEditorId(""+randInt);
			masterStateful.setUserInfo(userInfo);
			resultString = masterStateful.getDetailXMLDomString(objName, objContext, editFlag, pkValues, argFieldValues);
		}
		catch(NamingException e)
		{
			BaseLogger.log("0",null, null,  "NamingException :: getDetailXMLDomString() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			if(masterStateful != null)
			{
				masterStateful.remove();
				masterStateful = null;
			}
		}
		return resultString;
	}
	
	/**
	 * Builds the JNDI context from AppConnectParm properties. An ITMException passes through
	 * unchanged, and any other failure is wrapped in one.
	 */
	private InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;

		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null, null,  "ITMException : getInitialContext : "+itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null, null,  "Exception : getInitialContext : "+e.getMessage());
			throw new ITMException(e);
		}

		return ctx;
	}
}
