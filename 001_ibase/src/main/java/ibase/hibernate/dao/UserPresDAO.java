/*
 * Manages a user's presentation records and the brand catalogue shown with them, through Hibernate
 * sessions and plain JDBC on the database named by tranDB. Reads fetch UserPres rows and enrich
 * each one with a JSON map of its audience codes to names; getPresAudienceDetails builds that map
 * with getDBColumnValues. addOrUpdateUserPres looks up an existing record, creates one with an ID
 * from generatePresID when none exists, saves it, then reads it back. getBrands gathers brand
 * codes with a native query, loads the Brand entities, and attaches each brand's document
 * contents. Every method opens and closes its own session or connection, and nothing is shared
 * between calls.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.Brand;
import ibase.hibernate.bean.BrandContents;
import ibase.hibernate.bean.UserPres;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserPresDAO {
	
	/**
	 * Returns the user's presentations whose end date is today or later, each with its audience
	 * details filled in. On a HibernateException the error is logged and the list is returned as
	 * it stands, which is empty if the query failed.
	 */
	public List<UserPres> getAllUsersPresentation(String userId, String tranDB) {
		List<UserPres> userPresList = new ArrayList<UserPres>();
		Session session = null;
		try {
			BaseLogger.log("3", null, null, "Inside getAllUsersPresentation userId Start: [" + userId + "]");
			session = HibernateUtil.getSessionFactory(tranDB).openSession();
			BaseLogger.log("3", null, null, "Inside getAllUsersPresentation userId: [" + userId + "]");
			Query query = session.createQuery("from UserPres where userId = :userId and pres_to_date >= sysdate");
			query.setParameter("userId", userId);
			userPresList = query.getResultList();
			
			// Each row triggers its own audience lookup, and each lookup opens a separate JDBC
			// connection.
			for(UserPres userPres : userPresList) {
				JSONObject presAudienceDetails = getPresAudienceDetails(userPres, tranDB);
				userPres.setPresAudienceDetails(presAudienceDetails);
			}
			
			BaseLogger.log("3", null, null, "getAllUsersPresentation to getAllPresntaion of user END ::" + userPresList);
		} catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return userPresList;
	}
	
	
	/**
	 * Returns every presentation matching both presId and userId, with no date filter and no
	 * audience enrichment. The result is an empty list when nothing matches or Hibernate fails.
	 */
	public List<UserPres> getUsersPresentation(String presId, String userId, String tranDB) {
		List<UserPres> userPresList = new ArrayList<UserPres>();
		Session session = null;
		try {
			BaseLogger.log("3", null, null, "Inside getUsersPresentation presId Start: [" + presId + "]");
			session = HibernateUtil.getSessionFactory(tranDB).openSession();
			BaseLogger.log("3", null, null, "Inside getAllUsersPresentation presId: [" + presId + "]");
			Query query = session
					.createQuery("from UserPres where presId = :presId and userId = :userId");
			query.setParameter("presId", presId);
			query.setParameter("userId", userId);
			userPresList = query.getResultList();
			BaseLogger.log("3", null, null, "getAllUsersPresentation to getAllPresntaion of user END ::" + userPresList);
		} catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return userPresList;
	}

	/**
	 * Loads the rows matching presId and userId, then deletes all of them in a single transaction.
	 * When nothing matches, an empty transaction is committed.
	 */
	public void deleteUserPres(String presId, String userId, String tranDB) {
		BaseLogger.log("2", null, null, " updateUserPres IN DAO: PRES ID:[" + presId + "]" + " USER ID:[" + userId + "]");
		List<UserPres> userPresList = new ArrayList<UserPres>();
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSessionFactory(tranDB).openSession();
			BaseLogger.log("3", null, null, "Inside getuserPres presId: [" + presId + "] userId: [" + userId + "]");
			Query query = session.createQuery("from UserPres where presId = :presId and " + " userId = :userId");
			query.setParameter("presId", presId);
			query.setParameter("userId", userId);
			userPresList = query.getResultList();
			BaseLogger.log("3", null, null, "deleteUserPres  ::" + userPresList);
			// The transaction opens only after the read, so it covers just the deletes. Either all
			// of them commit together or none of them do.
			tx = session.beginTransaction();
			for (UserPres userPresDoc : userPresList) {
				BaseLogger.log("3", null, null, "deleteUserPres of delete  ::");
				session.delete(userPresDoc);
			}
			tx.commit();
		} catch (HibernateException e) {
			// The rollback is guarded because the exception may come from the query before
			// beginTransaction, while tx is still null.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Inserts a presentation when presId finds no row for this user, and updates the row
	 * otherwise. It returns the stored record as read back by getPresentation, or null when any
	 * step throws.
	 */
	public UserPres addOrUpdateUserPres(JSONObject data, String userId, String tranDB) throws ITMException{
		// optString yields an empty string for a missing key. The lookup then matches nothing, and
		// a new record with a generated ID is created.
		String presId = data.optString("presId");
		BaseLogger.log("2", null, null, " updateUserPres IN DAO: PRES ID:[" + userId + "]" + " USER ID:[" + userId + "]"
				+ " DATA:[" + data + "]");
		UserPres userPresDoc = null;
		UserPres updatedPres = null;
		try {
			Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
			BaseLogger.log("3", null, null, "Inside getuserPres userId: [" + userId + "]");
			// The lookup uses its own session, which it closes before returning. A found record is
			// therefore detached from this session when it is saved.
			userPresDoc = getPresentation(presId, userId, tranDB);
			BaseLogger.log("3", null, null, "userPresDoc in updateStatus ::" + userPresDoc);
			Transaction tx = session.beginTransaction();
			if(userPresDoc == null) {
				userPresDoc = new UserPres();
				// If generatePresID fails it returns an empty string, and the new record is saved
				// with that as its ID.
				presId = generatePresID(userId, tranDB);
				userPresDoc.setPresId(presId);
				userPresDoc.setUserId(userId);
				userPresDoc.setAddDate(new java.util.Date());
				userPresDoc.setAddUser(userId);
				userPresDoc.setAddTerm(userId);
			}
			
			// Every field is replaced from data, so a key missing from data overwrites the stored
			// value with an empty string.
			userPresDoc.setPresPurpose(data.optString("presPurpose"));
			userPresDoc.setPresAudience(data.optString("presAudience"));
			userPresDoc.setPresDetail(data.optString("presDetail"));
			userPresDoc.setPresNote(data.optString("presNote"));
			userPresDoc.setPresDescr(data.optString("presDescr"));
			userPresDoc.setPresFromDate(getDateObj(data.optString("presFromDate")));
			userPresDoc.setPresToDate(getDateObj(data.optString("presToDate")));
			userPresDoc.setChgDate(new java.util.Date());
			userPresDoc.setChgUser(userId);
			userPresDoc.setChgTerm(userId);
			// saveOrUpdate inserts the new object. For a found record, it reattaches the detached
			// object and issues an update.
			session.saveOrUpdate(userPresDoc);
			tx.commit();
			session.close();
			// presId now holds the generated ID for a new record, so the read-back finds the row
			// that was just inserted.
			updatedPres = getPresentation(presId, userId, tranDB);
		} catch(HibernateException  e) {
			BaseLogger.log("0", null, null, "HibernateException inside addOrUpdateUserPres:");
			BaseLogger.log("0", null, null, e.getMessage());
			
		} catch(Exception  e) {
			BaseLogger.log("0", null, null, "Exception inside addOrUpdateUserPres:");
			BaseLogger.log("0", null, null, e.getMessage());
		}

		return updatedPres;
	}

	/**
	 * Returns the first presentation matching presId and userId, with its audience details
	 * attached. It returns null when there is no match or Hibernate fails.
	 */
	public UserPres getPresentation(String presId, String userId, String tranDB) {
		UserPres userPresDoc = null;
		try {
			Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
			BaseLogger.log("3", null, null, "Inside getPresentation userId: [" + userId + "]");
			Query query = session.createQuery("from UserPres where presId = :presId and " + " userId = :userId");
			query.setParameter("presId", presId);
			query.setParameter("userId", userId);
			List<UserPres> userPresList = query.getResultList();
			BaseLogger.log("3", null, null, "contentList in updateStatus ::" + userPresList);
			if(userPresList.size() > 0) {
				userPresDoc = userPresList.get(0);
				JSONObject presAudienceDetails = getPresAudienceDetails(userPresDoc, tranDB);
				userPresDoc.setPresAudienceDetails(presAudienceDetails);
			}
			session.close();
		} catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		}
		return userPresDoc;
	}
	
	/**
	 * Collects brand codes in two ways. It takes brands of the given item series, and it adds
	 * brands linked through strg_product to any of the listed sc codes whose validity window
	 * contains today. It then returns the Brand entities for those codes, ordered by
	 * pitch_priority, each with its document contents attached.
	 */
	public List<Brand> getBrands(String tranDB, String itemSer, String scCodeStr) {
		List<Brand> brandList = new ArrayList<Brand>();
		BaseLogger.log("2", null, null, "scCodeStr [" + scCodeStr + "]");
		Session session = null;
		try {
			BaseLogger.log("3", null, null, "Inside getUsersPresentation presId Start: [" + itemSer + "]");
			session = HibernateUtil.getSessionFactory(tranDB).openSession();
			BaseLogger.log("3", null, null, "Inside getBrands itemSer: [" + itemSer + "]");
			// UNION ALL keeps duplicate codes, but the IN list built later matches each brand row
			// only once.
			Query query = session.createNativeQuery("select b.brand_code from brand b where b.item_ser = :itemSer " +
			"UNION ALL " + 
			"select b.brand_code " + 
			"from brand b, strg_product sp " + 
			"where b.brand_code = sp.brand_code " + 
			"and sp.sc_code in (:scCodes) " + 
			"and sp.brand_code not in (select brand_code from brand where b.item_ser = :itemSer) " + 
			"and sp.valid_from <= sysdate " + 
			"and sp.valid_to >= sysdate ");
			query.setParameter("itemSer", itemSer);
			// The codes arrive as one comma-separated string. getCodeList turns them into a list
			// of bind values for the IN clause.
			query.setParameterList("scCodes", getCodeList(scCodeStr));
			List<String> brandCodeList = query.getResultList();
			BaseLogger.log("3", null, null, "getAllUsersPresentation to getAllPresntaion of user END ::" + brandCodeList);
			// With no codes, the entity query is skipped and the empty list is returned.
			if(brandCodeList.size() > 0) {
				String brandCodeStr = getEnclosedString(brandCodeList);
				// The codes are inlined as quoted literals rather than bound. getEnclosedString
				// doubles any single quote inside a code.
				Query brandListQuery = session.createQuery("from Brand where brand_code in ("+brandCodeStr+") order by pitch_priority ");
				brandList = brandListQuery.getResultList();
				if(brandList != null) {
					for(Brand brand : brandList) {
						// Brands with a null code get neither contents field set.
						if(brand.getBrand_code() != null) {
							JSONArray brandContentsArray = new JSONArray();
							List<BrandContents> brandContents = getBrandContents(tranDB, brand.getBrand_code());
							if(brandContents != null) {
								BaseLogger.log("3", null, null, "BrandContents : ["+brandContents+"]["+brandContents.size()+"]");
								for(BrandContents brandContent : brandContents) {
									brandContentsArray.put(new JSONObject(brandContent));
								}
							}
							BaseLogger.log("3", null, null, "brandContentsArray["+brandContentsArray+"]");
							// The contents are stored twice: as a JSONArray of bean-derived
							// objects, and as the original list.
							brand.setBrandContents(brandContentsArray);
							brand.setBrandContentList(brandContents);
						}
					}
				}
			}
		} catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return brandList;
	}
	
	/**
	 * Splits a comma-separated string into trimmed codes and strips one pair of surrounding single
	 * quotes, turning doubled quotes back into single ones. For example, "'A1', 'B''C',D" gives
	 * A1, B'C and D.
	 */
	private List<String> getCodeList(String codeStr) {
		List<String> codeList = new ArrayList<String>();
		if (codeStr != null) {
			for (String code : codeStr.split(",")) {
				code = code.trim();
				if (code.length() >= 2 && code.startsWith("'") && code.endsWith("'")) {
					code = code.substring(1, code.length() - 1).replace("''", "'");
				}
				codeList.add(code);
			}
		}
		// The list is empty only when codeStr is null, because split always yields at least one
		// element for a non-null string. The single empty string keeps the IN list from being
		// empty.
		if (codeList.isEmpty()) {
			codeList.add("");
		}
		return codeList;
	}
	
	/**
	 * Returns the documents attached to a brand through the doc link table, limited to doc types
	 * configured for the product object with purpose P. The result is an empty list when Hibernate
	 * fails.
	 */
	private  List<BrandContents> getBrandContents(String tranDB, String brandCode) {
		List<BrandContents> brandContents = new ArrayList<BrandContents>();
		try {
			Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
			// aliasToBean copies each aliased column into the BrandContents property of the same
			// name. Every alias must therefore match a property on that bean.
			org.hibernate.Query query = session.createQuery(
					" SELECT dtl.refId as refId, dc.docId as docId, dc.docName as docName, dc.docType as docType, "
							+ " dc.docPages as docPages, dtl.refSer as refSer, dtl.docTypeAttach as docTypeAttach, dtl.pageInfo as pageInfo "
							+ " FROM DocContents dc, DocTransLink dtl, ObjAttachConfig oac "
							+ " where dc.docId = dtl.docId "
							+ " and dtl.refSer = 'BRAND' "
							+ " and dtl.refId = :refId "
							+ " and dtl.docTypeAttach = oac.doc_type "
							+ " and oac.obj_name = 'product' "
							+ " and oac.doc_purpose = 'P' "
							+ " order by dtl.refId, dtl.docId ")
							.setParameter("refId", brandCode.trim())
							.setResultTransformer(Transformers.aliasToBean(BrandContents.class));
			brandContents = query.list();
			if(brandContents != null) {
				BaseLogger.log("3", null, null,
						"BrandContents : [" + brandContents + "][" + brandContents.size() + "]");
			}
			session.close();
		} catch (HibernateException e) {
			BaseLogger.log("3", null, null, "HibernateException :");
			BaseLogger.log("3", null, null, e.getMessage());
		}
		return brandContents;
	}
	
	
	/**
	 * Builds a SQL IN-list body from the codes, trimmed and quoted, with inner quotes doubled. For
	 * example, B1 and " O'X " become 'B1','O''X'.
	 */
	private String getEnclosedString(List<String> docIdList) {
		StringBuffer buffer = new StringBuffer();
		int len = 0; 
		for(String docId : docIdList) {
			buffer.append("'").append(docId.trim().replace("'", "''")).append("'");
			len++;
			if(len < docIdList.size()) {
				buffer.append(",");
			}
		}
		// An empty list yields '' so that the caller's IN () still parses.
		if(buffer.length() == 0) {
			buffer.append("''");
		}
		BaseLogger.log("2", null, null, "Inside getEnclosedString buffer: [" + buffer + "]");
		return buffer.toString();
	}
	
	/**
	 * Parsing is delegated to E12GenericUtility.getDateObject. The string and the resulting Date
	 * are logged.
	 */
	public Date getDateObj(String dateStr) throws  ITMException {
		E12GenericUtility e12Utility = new E12GenericUtility();
        Date dateObj = e12Utility.getDateObject(dateStr);
        BaseLogger.log("2", null, null,
                "Date String :: [" + dateStr + " ] " + "Date Object:" + dateObj);
        return dateObj;
	}
	
	/**
	 * Produces a new presentation ID from the TRANSETUP row for window w_user_pres. Its REF_SER
	 * and KEY_STRING values, with nulls turned into empty strings, are passed to TransIDGenerator
	 * on the same connection. It returns an empty string when the connection is null or any step
	 * throws.
	 */
	private String generatePresID(String userId, String tranDB) {
		 String presentationID = "";
		 PreparedStatement pStmt = null;
	     ResultSet rSet = null;
	     String refSer = "";
	     String tranIdCol = "";
	     String keyString = "";
	     Connection conn = null;
	     try {

	            ConnDriver mConnDriver =new ConnDriver();
	            conn  = mConnDriver.getConnectDB(tranDB);

	            if (conn != null) {
	                // Only the first row is read. When no row exists, refSer and keyString stay
	                // empty and are passed to the generator that way.
	                String transSql = "SELECT REF_SER,TRAN_ID_COL,KEY_STRING FROM TRANSETUP WHERE TRAN_WINDOW  = 'w_user_pres'";
	                pStmt = conn.prepareStatement(transSql);
	                rSet = pStmt.executeQuery();
	                if (rSet.next()) {
	                    refSer = rSet.getString("REF_SER") == null ? "" : rSet.getString("REF_SER").trim();
	                    keyString = rSet.getString("KEY_STRING") == null ? "" : rSet.getString("KEY_STRING").trim();
	                }

	               BaseLogger.log("3", null,null,"refSer[" + refSer + "]" + "tranIdCol[" + tranIdCol
	                        + "]" + "keyString[" + keyString + "]");

	                TransIDGenerator tranIDGenerator = new TransIDGenerator("<Root></Root>", userId, CommonConstants.DB_NAME);
	                presentationID = tranIDGenerator.generateTranSeqID(refSer, tranIdCol, keyString, conn);
	            }
	     }catch (Exception exp) {
	    	 BaseLogger.log("0", null, null, "Exception In generatePresID......");
	    	 exp.printStackTrace();
	    }finally {
	        try {
	            
	        	if (rSet != null) {
	                rSet.close();
	                rSet.close();
	            }
	            if (pStmt != null) {
	                pStmt.close();
	                pStmt.close();
	            }

	            if (conn != null) {
	                // The commit comes before close, so any changes the generator made on this
	                // connection are kept.
	                conn.commit();
	                conn.close();
	                conn = null;
	            }
	          
	        } catch(Exception expRsc) {
	        	BaseLogger.log("0", null, null, "Exception In generatePresID...Finally...");
	            expRsc.printStackTrace();
	        }
	    }
	     BaseLogger.log("2", null, null,
                 "Return presentationID......[" + presentationID + "]");
	     return presentationID;
	}
	
	/**
	 * Maps the presentation's audience codes to display names, with the lookup chosen by
	 * presPurpose. A purpose of 2 looks up customers, 3 customer classes and 4 specialities.
	 * Purpose 1 and any other value leave the object empty.
	 */
	private JSONObject getPresAudienceDetails(UserPres userPres, String transDB) {
		JSONObject presAudienceDetails = new JSONObject();
		try {
			
			if(userPres != null) {
				String presPurpose = userPres.getPresPurpose();
				String presAudience = userPres.getPresAudience();
				String tableName = "";
				String columnNames="";
				String condition = "";
				String enclosedStr = "";
				
				// A null purpose makes the switch throw NullPointerException. The catch below logs
				// it and returns the empty object.
				switch(presPurpose) {
				case "1" :
					break;
					
				case "2" :  // Customer
					tableName = " STRG_CUSTOMER ";
					columnNames = " SC_CODE, FIRST_NAME || ' ' || LAST_NAME AS SC_NAME ";
					// Customer names are built as FIRST_NAME, a space, then LAST_NAME. The
					// resulting map is keyed by SC_CODE.
					condition = " WHERE SC_CODE IN ("+getEnclosedString(presAudience)+") ";
					presAudienceDetails = getDBColumnValues(tableName, columnNames, condition, transDB);
					break;
					
				case "3" : // Customer Class
					enclosedStr = getEnclosedString(presAudience);
					tableName = " STRG_CUST_CLASS ";
					columnNames = " CLASS_CODE, CLASS_CODE_DESCR ";
					condition = " WHERE CLASS_CODE IN ("+getEnclosedString(presAudience)+") ";
					presAudienceDetails = getDBColumnValues(tableName, columnNames, condition, transDB);
					break;
					
				case "4" : // Speciality
					tableName = " SPECIALITY ";
					columnNames = " SPL_CODE, DESCR ";
					condition = " WHERE SPL_CODE IN ("+getEnclosedString(presAudience)+") ";
					presAudienceDetails = getDBColumnValues(tableName, columnNames, condition, transDB);
					break;
					
				}
			}
		} catch(Exception e) {
			BaseLogger.log("0", null, null, "Exception In getPresAudienceDetails...");
			e.printStackTrace();
		}
		BaseLogger.log("2", null, null,
                " presAudienceDetails[" + presAudienceDetails + "]");
		return presAudienceDetails;
	}
	
	/**
	 * Works like the list version but splits a comma-separated string first. For example, "C1, C2"
	 * becomes 'C1','C2'.
	 */
	private String getEnclosedString(String commaSepValues) {
		StringBuffer buffer = new StringBuffer();
		int len = 0; 
		String[] docIdList = commaSepValues.split(",");
		for(String docId : docIdList) {
			buffer.append("'").append(docId.trim().replace("'", "''")).append("'");
			len++;
			if(len < docIdList.length) {
				buffer.append(",");
			}
		}
		// This applies when split yields no elements. For example, "," gives an empty array and so
		// returns ''. An empty input instead yields one empty element, which the loop itself
		// writes as ''.
		if(buffer.length() == 0) {
			buffer.append("''");
		}
		BaseLogger.log("0", null, null, "Inside getEnclosedString buffer: [" + buffer + "]");
		return buffer.toString();
	}
	
	/**
	 * Runs SELECT with the given columns, table and condition, and maps the first column of each
	 * row, trimmed, to the second. Nothing runs when transDB is null, blank or the literal text
	 * null, and the object is then returned empty.
	 */
	private JSONObject getDBColumnValues(String tableName, String columnsName, String condition, String transDB) throws ITMException {
		String sql = "";
		JSONObject returnValueObj = new JSONObject();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {

			ConnDriver connDriver = new ConnDriver();
			if (transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0) {
				conn = connDriver.getConnectDB(transDB);
				sql = " SELECT " + columnsName + " FROM " + tableName + " " + condition;

				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					String columnName = rs.getString(1);
					String columnValue = rs.getString(2);
					// JSONObject.put overwrites an existing key, so a repeated code keeps the
					// value from its last row.
					returnValueObj.put(columnName.trim(), columnValue);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}

		} catch (Exception exp) {

			BaseLogger.log("0", null, null, "Excepton in getDBColumnValues -- >" + exp.getMessage());
			exp.printStackTrace();

		} finally {

			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException se) {
				BaseLogger.log("0", null, null, "Excepton in getDBColumnValues ... Finally-- >");
				se.printStackTrace();
				throw new ITMException(se);
			}

		}
		return returnValueObj;
	}


}
