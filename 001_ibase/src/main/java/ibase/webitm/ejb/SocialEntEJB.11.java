package ibase.webitm.ejb;

import ibase.hibernate.bean.UserDocContent;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.ejb.Stateless;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal 
{
	/**
	 * Shares docContent with userId as a new UserDocContent row. Returns false without writing
	 * anything if that user already has the same docId, and true after the insert commits. The
	 * passed object is modified in place: its userId is replaced and its three dates are cleared
	 * before saving.
	 */
	private boolean mayInsertContentInCLM(UserDocContent docContent, String userId, String transDB) throws Exception {
		Session session = null;
		BaseLogger.log("3", null, "SocialEntEJB.mayInsertContentInCLM()", String.format("Sharing content [%s] to user [%s]", docContent.getDocId(), userId));
		try {
			session = HibernateUtil.getSessionFactory(transDB).openSession();
			String checkContentExistsQuery = "select udc.docId from UserDocContent udc where userId=:userId and docId=:docId"; 
			Query query = session.createQuery(checkContentExistsQuery);
			query.setParameter("userId", userId);
			query.setParameter("docId", docContent.getDocId());
			List<UserDocContent> existingContents = query.getResultList();
			if (existingContents.size() > 0) {
				BaseLogger.log("3", null, "SocialEntEJB.mayInsertContentInCLM()", "Document exists for user: " + userId);
				return false;
			}
			// The transaction starts only after the duplicate check, so the read and the insert
			// are separate steps rather than one atomic check-and-insert.
			Transaction tx = session.beginTransaction();
			docContent.setUserId(userId);
			docContent.setCreaDate(null);
			docContent.setLastUserAccDate(null);
			docContent.setLastGenAccDate(null);
			session.save(docContent);
			tx.commit();
			BaseLogger.log("3", null, "SocialEntEJB.mayInsertContentInCLM()", "Content shared successfully to user: " + userId);
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Returns a JSON array string of the messages (POST_TYPE 'M') whose CHG_USER is userId, newest
	 * first. Each entry holds POST_DESCR, CHG_DATE in milliseconds, CHG_USER and toList. toList is
	 * the recipient codes in USER_ID resolved to "first last(code)" names, joined by commas.
	 */
	@Override
	public String getPreviousMessages(String userId) throws RemoteException, Exception {

		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtForToList = null;
		JSONArray prevMsgArray = new JSONArray();
		JSONObject msgDetails = null;
		String selectQry = null;
		ResultSet toListRs = null;
		ResultSet rs = null;
		

		try {
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			selectQry = "SELECT POST_DESCR,CHG_DATE,CHG_USER, USER_ID FROM COLLAB_POSTS WHERE POST_TYPE='M' AND CHG_USER=? order by CHG_DATE desc";
		
			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, userId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String msg = rs.getString("POST_DESCR");
				// CHG_DATE is sent as epoch milliseconds. A null CHG_DATE throws here, and the
				// outer catch turns that into an ITMException for the whole call.
				Long chgDate = rs.getDate("CHG_DATE").getTime();
				String chgUser = rs.getString("CHG_USER");

				String toList = "";
				toList = checkNull(rs.getString("USER_ID"));
				System.out.println("prev toList: " + toList);
				if (toList.length() > 0);
				// An empty or null USER_ID becomes "", and splitting "" gives one empty element.
				// The IN list then gets a single "" parameter and normally matches no employee, so
				// toList comes back empty.
				String[] toListArr = toList.split(",");
				
				// resolve the recipient codes into "first last(code)" display names
				String noOfq = "";
				for (int i = 0; i < toListArr.length; i++) {
					noOfq += ",?";
				}
				// Strip the leading comma from the built placeholder list. For 3 recipients
				// ",?,?,?" becomes "?,?,?". At least one "?" is always present here, because split
				// on a string with no commas still yields a one-element array, even for "".
				noOfq = noOfq.substring(1);
				String qry = "select emp_fname,emp_lname,emp_code from employee  where  emp_code in(" + noOfq + ")";
				System.out.println("qry for tolist:"+qry);
				try {

					pstmtForToList = mConnection.prepareStatement(qry);
					for (int i = 0; i < toListArr.length; i++) {
						pstmtForToList.setString(i + 1, toListArr[i]);
					}
					// toList is cleared before the lookup runs, so a recipient code with no
					// employee row simply drops out of the display list. If the query fails,
					// toList keeps the empty string, because the exception is only logged.
					toList = "";
					toListRs = pstmtForToList.executeQuery();
					while (toListRs.next()) {
						String empFName = checkNull(toListRs.getString("emp_fname"));
						String empLName = checkNull(toListRs.getString("emp_lname"));
						String empCode = checkNull(toListRs.getString("emp_code"));
						String empName = empFName + " " + empLName + "(" + empCode + ")";
						toList += "," + empName;
					}
					// Each name was appended with a leading comma, so one is removed when at least
					// one name was found. With no matches toList stays "". Names come in database
					// order, not in the order of the stored USER_ID codes.
					if (toList.length() > 1) {
						toList = toList.substring(1);
					}
				} catch (Exception e) {
					System.out.println("Exception in geting users details: " + e);
					e.printStackTrace();
				} finally {
					// These statements are reopened once per message row, so they are closed and
					// nulled here on every iteration. The outer finally then finds them null and
					// does not close them again.
					try {
						if (toListRs != null) {
							toListRs.close();
							toListRs = null;
						}
						if (pstmtForToList != null) {
							pstmtForToList.close();
							pstmtForToList = null;
						}
					} catch (Exception e) {
						System.err.println("frnally Exception in geting users details:"+ e.getMessage());
						throw new ITMException(e);
					}
				}
				msgDetails = new JSONObject();
				msgDetails.put("POST_DESCR", checkNull(msg));
				msgDetails.put("CHG_DATE", chgDate);
				msgDetails.put("CHG_USER", checkNull(chgUser));
				msgDetails.put("toList", checkNull(toList));
				prevMsgArray.put(msgDetails);

			}

			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getPreviousMessages :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getPreviousMessages :==>" + e);
			throw new ITMException(e);
		} finally {
			// Closing is guarded by mConnection, so statements are only closed here when a
			// connection was obtained. A failure while closing is rethrown as an ITMException, and
			// that replaces any exception already in flight.
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if(pstmtForToList != null) {
						pstmtForToList.close();
						pstmtForToList = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getPreviousMessages :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}

		return prevMsgArray.toString();
	}

	/**
	 * Returns a JSON array of {userName, empCode} for employees in userId's reporting tree, with
	 * userId itself at the root, whose first name starts with nameLike. The match ignores case.
	 */
	@Override
	public String getUsersSuggestion(String nameLike, String userId) throws RemoteException, Exception {
		System.out.println(" --------------- getUsersSuggestion called -------------------");
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		// Turns the input into a prefix pattern: "ra" becomes "ra%". A null nameLike becomes
		// "null%".
		nameLike += "%";
		JSONObject userDetails = null;
		try {
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			// START WITH / CONNECT BY walks the hierarchy from the given employee down through
			// report_to, so only that employee and everyone below them can be returned.
			selectQry = "select * from " + "(SELECT * FROM "
					+ "(SELECT emp_code,emp_fname,emp_lname,report_to,level lvl FROM employee"
					+ " where upper(emp_fname) like upper(?)" + " START WITH emp_code=? "
					+ " CONNECT BY Prior Emp_Code = Report_To )" + ")";

			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, nameLike);
			pstmt.setString(2, userId);
			rs = pstmt.executeQuery();
			System.out.println("selectQry =:" + selectQry);
			while (rs.next()) {

				String lname = rs.getString("emp_lname");
				String fnameName = rs.getString("emp_fname");
				String userName = fnameName + " " + lname;
				String empCode = rs.getString("emp_code");
				userDetails = new JSONObject();
				userDetails.put("userName", checkNull(userName));
				userDetails.put("empCode", checkNull(empCode));
				usersList.put(userDetails);
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getUsersSuggestion :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUsersSuggestion :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getUsersSuggestion :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println(" Row count" + usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Returns a JSON array of {userName, empCode} for loginEmpCode and every employee below it in
	 * the report_to hierarchy. userName holds only the first name.
	 */
	@Override
	public String getSubordinates(String loginEmpCode) throws RemoteException, Exception {
		
		System.out.println( " ------------------ getSubordinates  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		
		JSONObject userDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				selectQry = "select * from (SELECT * FROM (SELECT emp_code,emp_fname,report_to,level lvl FROM employee  "
								+ " START WITH emp_code=?"
								+ " CONNECT BY Prior Emp_Code = Report_To ))";
				pstmt = mConnection.prepareStatement(selectQry);
				pstmt.setString(1, loginEmpCode);
				
				System.out.println("selectQry="+selectQry);
				rs = pstmt.executeQuery();
				while (rs.next()) {

					String userName = rs.getString("emp_fname");
					String empCode = rs.getString("EMP_CODE"); 
			
					userDetails = new JSONObject();
					userDetails.put("userName", checkNull(userName));
					userDetails.put("empCode", checkNull(empCode));
					usersList.put(userDetails);
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getsubordinates :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getsubordinates :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getsubordinates :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Filters a comma-separated list of sales_pers codes down to those that are active and have an
	 * open scheduled period. Returns {spCode, spName} for each.
	 */
	@Override
	public String getValidUsers(String userList) throws RemoteException, Exception {
		
		System.out.println(" ------------------ Valid users-list  -------------------"+ userList);
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		
		JSONObject userDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				// ITEMSER and SALES_PERS are listed without a join condition. Every active sales
				// person is therefore repeated once for each item series that has an event period
				// ending after SYSDATE.
				selectQry = "SELECT sales_pers.sales_pers as sales_pers ,sales_pers.sp_name as sp_name "+
						    " FROM ITEMSER,SALES_PERS"+
						    " WHERE ITEMSER.ITEM_SER IN ( select  distinct e.item_ser from event_strg e,PERIOD p "+ 
                            " where  p.code=e.period_to and SYSDATE < p.to_date ) AND SALES_PERS.ACTIVE_YN='Y' and sales_pers.sales_pers in ";

				// One bind parameter is added per code. For "A,B" the clause ends "in (?,?)".
				// Codes are not trimmed, so "A, B" binds " B".
				String[] userListArr = userList.split(",");
				int listLen = userListArr.length;
				
				String noOfqtn = "";
				for(int i=0; i<listLen; i++) {
					noOfqtn+= ",?"; 
				}				
				
				noOfqtn = noOfqtn.substring(1);
				selectQry+= "(" +noOfqtn + ")";
				System.out.println("selectQry="+selectQry);
				
				pstmt = mConnection.prepareStatement(selectQry);
				for(int i=0; i<listLen; i++) {
					pstmt.setString(i+1, userListArr[i]);
						}				
				rs = pstmt.executeQuery();
				while (rs.next()) {

					String spCode = rs.getString("sales_pers");
					String spName = rs.getString("sp_name"); 
					userDetails = new JSONObject();
					userDetails.put("spCode", checkNull(spCode));
					userDetails.put("spName", checkNull(spName));
					usersList.put(userDetails);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getValidUsers :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getValidUsers :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getValidUsers :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + usersList.length());
		return usersList.toString();
	}

	/**
	 * Returns {descr, itemSer} for item series that have an event period ending after now and
	 * whose description starts with qr, ignoring case. For example, qr "ph" matches "Pharma".
	 */
	@Override
	public String getCurrentScheduledBuList(String qr) throws RemoteException, Exception {
		System.out.println( " ------------------ getCurrentScheduledBuList  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray buList = new JSONArray();
		ResultSet rs = null;
		qr += "%";
		JSONObject buDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				selectQry = "SELECT ITEM_SER,DESCR FROM ITEMSER WHERE ITEM_SER IN (select  distinct e.item_ser from event_strg e,PERIOD p where  p.code=e.period_to and SYSDATE < p.to_date) and UPPER(DESCR) like UPPER(?)";
				System.out.println("selectQry="+selectQry);
				pstmt = mConnection.prepareStatement(selectQry);
				pstmt.setString(1, qr);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					String descr = rs.getString("DESCR");
					String itemSer = rs.getString("ITEM_SER");
					buDetails = new JSONObject();
					buDetails.put("descr", checkNull(descr));
					buDetails.put("itemSer", checkNull(itemSer));
					buList.put(buDetails);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getCurrentScheduledBuList :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getCurrentScheduledBuList :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getCurrentScheduledBuList :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + buList.length());
		return buList.toString();
	}
	
	/**
	 * Same filter as getValidUsers but with no code list. It returns every active sales person
	 * under the same rule.
	 */
	@Override
	public String getCurrentScheduledBuUsersList() throws RemoteException, Exception {
		
		System.out.println(" ------------------ getCurrentScheduledBuUsersList  All -------------------");
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		JSONObject userDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				selectQry = "SELECT sales_pers.sales_pers as sales_pers ,sales_pers.sp_name as sp_name "+
						    " FROM ITEMSER,SALES_PERS  WHERE ITEMSER.ITEM_SER IN ( select  distinct e.item_ser from event_strg e,PERIOD p "+ 
                            " where  p.code=e.period_to and SYSDATE < p.to_date ) AND SALES_PERS.ACTIVE_YN='Y' ";
				System.out.println("selectQry="+selectQry);
				pstmt = mConnection.prepareStatement(selectQry);
				rs = pstmt.executeQuery();
				while (rs.next()) {

					String spCode = rs.getString("sales_pers");
					String spName = rs.getString("sp_name"); 
					userDetails = new JSONObject();
					userDetails.put("spName", checkNull(spName));
					userDetails.put("spCode", checkNull(spCode));
					usersList.put(userDetails);
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getCurrentScheduledBuUsersList :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getCurrentScheduledBuUsersList :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getCurrentScheduledBuUsersList :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + usersList.length());
		return usersList.toString();
	}
}
