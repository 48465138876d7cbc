/*
 * A local EJB view of a database-access service. It declares methods to get connections, look up
 * error strings, validate codes such as bank, site, cost-centre, account, financial-entity,
 * customer and item codes, look up tax data, get exchange rates, round amounts and fetch
 * descriptions. Every method declares RemoteException and ITMException. Callers of a local view
 * share object references with the bean, including any Connection they pass in.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Local;

@Local
public interface ITMDBAccessLocal {


	/**
	 * Takes no arguments. The overload that takes a UserInfoBean is declared further down.
	 */
	public Connection getConnection()  throws RemoteException, ITMException;

	
	/**
	 * This getErrorString overload is the one that takes a caller-supplied Connection as its last
	 * argument.
	 */
	public String getErrorString(String fieldName,String errCode,String userId,String winName,java.sql.Connection conn)  throws RemoteException, ITMException;


	/**
	 * Java picks among the getErrorString overloads by argument count and type. This one takes
	 * three Strings, the next takes four, and the one after that swaps the fourth String for an
	 * int line_no.
	 */
	public String getErrorString(String fieldName,String errCode,String language)  throws RemoteException, ITMException;

	
	public String getErrorString(String fieldName,String errCode,String userId,String winName)  throws RemoteException, ITMException;

	

	public String getErrorString(String fieldName,String errCode,String language,int line_no)  throws RemoteException, ITMException;


	public String getTaxChapter(String chapterNo,String arCode,char taxClass, String taxEnv, String tranDate, java.sql.Connection conn)  throws RemoteException, ITMException;


	public String getItemSeries(String itemCode,String lotNo,String tranType,String refNo,char postedInd,java.sql.Connection conn)  throws RemoteException, ITMException;


	public String getTaxClass(char arInd, String taxChapter, String arCode, String tranId, java.sql.Connection conn)  throws RemoteException, ITMException;


	public String getTaxEnv(String bankCode, String cctrCode, String currCode, String tableName, String tranId, java.sql.Connection conn)  throws RemoteException, ITMException;

	
		
	public String isBankCode(String bankCode, String allowBlank, String effectiveDate, java.sql.Connection conn)  throws RemoteException, ITMException;
	
	
	public String isSiteCode(String sitecode, String applyTo, java.sql.Connection conn)  throws RemoteException, ITMException;

	

	
	public String isCctrCode(String cctrCode, String userName, String projEnv, java.sql.Connection conn)  throws RemoteException, ITMException;

	
			
	public String isAcctCode(String acctCode, String userName, String projEnv, java.sql.Connection conn)  throws RemoteException, ITMException;

	
	
	public String isFinEntity(String finEntityCode, String effectiveDate, java.sql.Connection conn)  throws RemoteException, ITMException;

	

	/**
	 * tranDate is a java.util.Date, not a java.sql.Date, so callers can pass a plain Date.
	 */
	public String nfCheckPeriod(String fiscalYear, Date tranDate, String finEntityCode, java.sql.Connection conn)  throws RemoteException, ITMException;

	

	public String confirmRecord(String tranID, String targetTableName, java.sql.Connection conn)  throws RemoteException, ITMException;


	public String getEnvDis(String userName, String projEnv, java.sql.Connection conn)  throws RemoteException, ITMException;
	


	public String isCustomer(String customerCode, String currCode, String effectiveDate, java.sql.Connection conn)  throws RemoteException, ITMException;

	
	public String isItem(String itemCode, String userName, String projEnv, java.sql.Connection conn)  throws RemoteException, ITMException;

	
	public double getDailyExchRateSellBuy(String tcurr, String fcurr, String codType, Date curDate, char flConv, java.sql.Connection conn) throws RemoteException, ITMException;
	
	
	/**
	 * Unlike most methods here, it takes no Connection: it works only from the amount, the
	 * rounding type and the round-off value.
	 */
	public double getRndamt(double amount,char rndType,double roundOff)  throws RemoteException,ITMException;

	public String getEnvFin(String pParm,String pRemarks,java.sql.Connection conn) throws RemoteException, ITMException;

	
	/**
	 * The returned ArrayList is raw, so the element type is not declared and callers must cast
	 * each element.
	 */
	public ArrayList getConvQuantityFact(String itemCode, String lotNo, String tranType, double 
				quantity,double convFact, java.sql.Connection conn)  throws RemoteException, ITMException;

	
	public String getMfgSiteCode(String mode, String fieldName, String errCode, String userId, String winName,String ctlocation, 
			java.sql.Connection conn) throws RemoteException, ITMException;


	public String getDescription(String entity , String field_name , String code , String group_name , java.sql.Connection conn) throws RemoteException,ITMException;

	//For Methods with UserInfo Object

		public Connection getConnection(UserInfoBean userInfo)  throws RemoteException, ITMException;
		
		/**
		 * The parameters errCode and errcode differ only in letter case. Callers must keep their
		 * order as declared.
		 */
		public String getErrorString(String errCode,String errcode,String language,UserInfoBean userInfo)  throws RemoteException, ITMException;

		/**
		 * Has the same argument list as the four-argument int line_no overload, plus a trailing
		 * UserInfoBean.
		 */
		public String getErrorString(String fieldName,String errCode,String language,int line_no,UserInfoBean userInfo)  throws RemoteException, ITMException;

}
