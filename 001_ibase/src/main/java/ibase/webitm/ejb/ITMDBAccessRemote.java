/*
 * A remote EJB view of the same database-access service. Each of its methods has the same name,
 * return type, parameter types in the same order, and exceptions as a method in the local
 * interface. Many parameter names differ, so the names alone don't show which argument maps to
 * which local one. Calls through a remote view pass their arguments by value, not by reference.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Remote;

@Remote
public interface ITMDBAccessRemote {

	/**
	 * Returns a Connection across a remote interface, while the remote overload further down also
	 * takes a UserInfoBean.
	 */
	public Connection getConnection()  throws RemoteException, ITMException;

	
	/**
	 * The local equivalent names these parameters fieldName, errCode, userId and winName. The
	 * types line up position by position.
	 */
	public String getErrorString(String errType,String errCode,String userId,String tableName,Connection conn)  throws RemoteException, ITMException;


	public String getErrorString(String errType,String errCode,String userId) throws RemoteException, ITMException;

	
	public String getErrorString(String errType,String errCode,String userId,String errorClass) throws RemoteException, ITMException;

	

	public String getErrorString(String errType,String errCode,String userId,int arrSize) throws RemoteException, ITMException;


	/**
	 * The local interface calls the first parameter chapterNo. The argument order is what links
	 * the two views.
	 */
	public String getTaxChapter(String addRsnCode,String arCode,char taxClass, String taxEnv, String tranDate, Connection conn)  throws RemoteException, ITMException;


	public String getItemSeries(String noSeries,String lotNo,String sLog,String userId,char useItem, Connection conn)  throws RemoteException, ITMException;


	public String getTaxClass(char arInd, String taxChapter, String arCode, String tranId, Connection conn)  throws RemoteException, ITMException;


	public String getTaxEnv(String bankCode, String cctrCode, String currCode, String tableName, String tranId, Connection conn)  throws RemoteException, ITMException;

	
		
	public String isBankCode(String bankCode, String allowBlank, String effectiveDate, Connection conn)  throws RemoteException, ITMException;
	

	public String isSiteCode(String sitecode, String applyTo, Connection conn)  throws RemoteException, ITMException;

	

	
	public String isCctrCode(String cctrCode, String userName, String projEnv, Connection conn)  throws RemoteException, ITMException;

	
			
	public String isAcctCode(String acctCode, String userName, String projEnv, Connection conn)  throws RemoteException, ITMException;

	
	
	public String isFinEntity(String finEntityCode, String effectiveDate, Connection conn)  throws RemoteException, ITMException;

	

	public String nfCheckPeriod(String fiscalYear, Date tranDate, String finEntityCode, Connection conn)  throws RemoteException, ITMException;

	

	public String confirmRecord(String tranID, String targetTableName, Connection conn)  throws RemoteException, ITMException;


	/**
	 * The parameters are named code and userName here, while the local view uses userName and
	 * projEnv. Both take two Strings and then a Connection.
	 */
	public String getEnvDis(String code, String userName, Connection conn)  throws RemoteException, ITMException;
	


	public String isCustomer(String customerCode, String currCode, String effectiveDate, Connection conn)  throws RemoteException, ITMException;

	
	public String isItem(String itemCode, String userName, String projEnv, Connection conn)  throws RemoteException, ITMException;

	
	public double getDailyExchRateSellBuy(String tcurr, String fcurr, String codType, Date curDate, char flConv, Connection conn) throws RemoteException, ITMException;
	
	
	/**
	 * Takes no Connection, just like the local getRndamt. It works only on the three values passed
	 * in.
	 */
	public double getRndamt(double amount,char rndType,double roundOff)  throws RemoteException,ITMException;

	public String getEnvFin(String code,String chqDate,Connection conn) throws RemoteException, ITMException;

	
	/**
	 * The first three Strings are named fromItem, toItem and fromCharPack here, but itemCode,
	 * lotNo and tranType in the local view. The raw ArrayList result must be cast by callers.
	 */
	public ArrayList getConvQuantityFact(String fromItem, String toItem, String fromCharPack, double 
				quantity,double convFact, Connection conn)  throws RemoteException, ITMException;

	
	public String getMfgSiteCode(String mode, String sqNo, String lotNo, String enteredBy, String winName,String ctlocation, 
			Connection conn) throws RemoteException, ITMException;


	public String getDescription(String tabnm , String fldnm , String site , String errordate , Connection conn) throws RemoteException,ITMException;

	//For Methods with UserInfo Object

		public Connection getConnection(UserInfoBean userInfo)  throws RemoteException, ITMException;
		
		/**
		 * Has the same types as the local getErrorString that takes three Strings and a
		 * UserInfoBean.
		 */
		public String getErrorString(String errType,String errCode,String userId,UserInfoBean userInfo)  throws RemoteException, ITMException;

		public String getErrorString(String errType,String errCode,String userId,int arrSize,UserInfoBean userInfo)  throws RemoteException, ITMException;
}
