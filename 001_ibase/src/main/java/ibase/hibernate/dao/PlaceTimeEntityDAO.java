/*
 * Reads, creates, updates and deletes PlaceTimeEntity rows through Hibernate. It uses the session
 * factory for the transaction database taken from the user info given to the constructor. Each
 * method opens its own session, so no session or transaction is shared between calls. String
 * inputs are spliced into HQL or native SQL only after quoteSafe doubles their single quotes. New
 * records get a ten-digit zero-padded key from a database sequence before saving, and delete-by-id
 * pads the id to ten characters, loads the entity, then removes it in a separate session.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.PlaceTimeEntity;
import ibase.hibernate.utility.HibernateUtil;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateError;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.NativeQuery;
import org.json.JSONArray;

public class PlaceTimeEntityDAO {
	/**
	 * Name handed to HibernateUtil to pick a session factory; the constructor replaces this
	 * initial value with the user's transaction database.
	 */
	private String siteTranDB = "DEFAULT";
	private UserInfoBean userInfoBean = null;
	String sql = "";

	/**
	 * userInfo must not be null, because getTransDB is called on it at once.
	 */
	public PlaceTimeEntityDAO(UserInfoBean userInfo) {
		this.userInfoBean = userInfo;
		siteTranDB = userInfoBean.getTransDB();
	}

	// Doubles single quotes so a value cannot break out of its quoted query literal
	private static String quoteSafe(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the first entity whose pteId matches exactly, or null when none matches or the query
	 * fails; failures are logged, not thrown. The finally block shuts down the factory for
	 * siteTranDB after every call, whether or not the query succeeded.
	 */
	public PlaceTimeEntity fetchDataByPteId(String pteId) {
		Session session = null;
		PlaceTimeEntity placeTimeEntity = null;
		try {
			BaseLogger.log("3", null, null, "Inside PlaceTimeEntityDAO class...");
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			Query query = session.createQuery(new StringBuilder("FROM PlaceTimeEntity WHERE pteId = '").append(quoteSafe(pteId))
					.append("'").toString());
			List<PlaceTimeEntity> placeTimeEntityList = query.list();
			// If several rows share the id, only the first returned is kept.
			if (placeTimeEntityList != null && placeTimeEntityList.size() > 0) {
				placeTimeEntity = placeTimeEntityList.get(0);
			}
			BaseLogger.log("3", null, null,
					new StringBuilder("placeTimeEntity data: [").append(placeTimeEntity).append("]").toString());
			session.close();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			HibernateUtil.shutdown(siteTranDB);
		}
		return placeTimeEntity;
	}

	/**
	 * An editFlag of "A", in any case, means add: a new key is drawn from the sequence and the
	 * entity is saved. Any other value, null included, updates an existing row. The same instance
	 * is returned, so after an add the caller can read the generated pteId from it.
	 */
	public PlaceTimeEntity insertOrUpdate(PlaceTimeEntity placeTimeEntity, String editFlag) {
		Transaction tx = null;
		Session session = null;
		try {
			BaseLogger.log("3", null, null, new StringBuilder("insertOrUpdate editFlag:").append(editFlag).toString());
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			tx = session.beginTransaction();
			if ("A".equalsIgnoreCase(editFlag)) {
				// If the sequence query fails, getNextSequence returns an empty string and that
				// becomes the id.
				placeTimeEntity.setPteId(getNextSequence());
				session.save(placeTimeEntity);
			} else {
				session.update(placeTimeEntity);
			}
			tx.commit();
			session.close();
		} catch (HibernateError e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
			e.printStackTrace();
		} finally {
			// The nested finally makes the factory shutdown run even if closing the session
			// throws.
			try {
				HibernateUtil.closeSession(session);
			} finally {
				HibernateUtil.shutdown(siteTranDB);
			}
		}
		return placeTimeEntity;
	}

	/**
	 * Errors are logged and swallowed, so the caller gets no exception whether or not a row was
	 * deleted.
	 */
	public void deletePteData(String pteId) {
		try {
			// Left-justifies to at least ten characters with trailing spaces, e.g. "A12" becomes
			// "A12" plus seven spaces; ids of ten or more characters are left unchanged.
			pteId = String.format("%-10s", pteId);
			PlaceTimeEntity placeTimeEntity = fetchDataByPteId(pteId);
			deletePteData(placeTimeEntity);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :");
			BaseLogger.log("0", null, null, e.getMessage());
		}
	}

	/**
	 * Deletes in its own session and transaction. The entity comes from a session that
	 * fetchDataByPteId has already closed, so it is detached when handed to delete.
	 */
	private void deletePteData(PlaceTimeEntity placeTimeEntity) {
		Session session = null;
		try {
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			session.beginTransaction();
			session.delete(placeTimeEntity);
			session.getTransaction().commit();
			session.close();
		} catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			HibernateUtil.closeSession(session);
		}
	}

	/**
	 * Reads the next pte_seq value and formats it as ten zero-padded digits, e.g. 42 becomes
	 * "0000000042". Returns an empty string when no value comes back or a HibernateException is
	 * caught.
	 */
	private String getNextSequence() {
		Session session = null;
		String squence = "";
		try {
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			Query query = session.createSQLQuery("SELECT pte_seq.nextVal FROM DUAL ");
			@SuppressWarnings("unchecked")
			List<BigDecimal> seqList = query.list();
			if (seqList != null && seqList.size() > 0) {
				int seq = seqList.get(0).intValue();
				BaseLogger.log("3", null, null, new StringBuilder("squence: [").append(seq).append("]").toString());
				// Builds the pattern "%010d"; the doubled %% yields a literal percent sign.
				String format = String.format("%%0%dd", 10);
				squence = String.format(format, seq);
			}
			BaseLogger.log("3", null, null,
					new StringBuilder("squence: [").append(squence).append("]").toString());
			session.close();
		}

		catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException :");
			BaseLogger.log("0", null, null, e.getMessage());
		}
		return squence;
	}

	/**
	 * Lists every entity whose userId equals the login code from the constructor's user info; on
	 * failure the empty list created above is returned.
	 */
	public List getAllPteData() {
		List<PlaceTimeEntity> placeTimeEntityList = new ArrayList();
		Session session = null;
		try {
			BaseLogger.log("3", null, null, "Inside getAllPteData method!!!!");
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			Query query = session.createQuery("from PlaceTimeEntity where userId = '" + quoteSafe(this.userInfoBean.getLoginCode()) + "'");
			placeTimeEntityList = query.list();
			BaseLogger.log("3", null, null, new StringBuilder("placeTimeEntityList''[").append(placeTimeEntityList).append("]").toString());

		} catch (Exception e) {
			BaseLogger.log("0", null, null, new StringBuilder("HibernateException :").append(e).toString());
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			try {
				// When opening the session failed, session is null and this throws; the empty
				// catch swallows that as well as any close error.
				session.close();
			} catch (Exception localException2) {
			}
		}
		return placeTimeEntityList;
	}
	/**
	 * Same as getAllPteData, but for the given user id and only rows with recStat 'Y'.
	 */
	public List getActivePteData(String userId) {
		List<PlaceTimeEntity> placeTimeEntityList = new ArrayList();
		Session session = null;
		try {
			BaseLogger.log("3", null, null, "Inside getActivePteData method!!!!");
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			Query query = session.createQuery("from PlaceTimeEntity where userId = '" + quoteSafe(userId) + "' and recStat = 'Y'");
			placeTimeEntityList = query.list();
			BaseLogger.log("3", null, null, new StringBuilder("getActivePteData placeTimeEntityList''[").append(placeTimeEntityList).append("]").toString());

		} catch (Exception e) {
			BaseLogger.log("0", null, null, new StringBuilder("HibernateException :").append(e).toString());
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			try {
				session.close();
			} catch (Exception localException2) {
			}
		}
		return placeTimeEntityList;
	}
	
	/**
	 * Sets REC_STAT on each of the user's PLACE_TIME_ENT rows to the STATUS of the STRG_SERIES row
	 * with the same entity code and this user as SALES_PERS. The subquery gives null where no such
	 * row exists and must return at most one row per entity, or the statement fails. On any error
	 * the transaction is not committed.
	 */
	public void updateRecStatus(String userId) {
		Session session = null;
		try {
			BaseLogger.log("3", null, null, "Inside getActivePteData method!!!!");
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			Transaction tx = session.beginTransaction();
			NativeQuery query = session.createNativeQuery(
					" UPDATE PLACE_TIME_ENT PTE SET REC_STAT = ( SELECT STATUS FROM STRG_SERIES WHERE SC_CODE = PTE.ENTITY_CODE and SALES_PERS = '"+quoteSafe(userId)+"')"
					+" WHERE PTE.USER_ID = '"+quoteSafe(userId)+"'"
					);
			int updateCount  = query.executeUpdate();
			BaseLogger.log("3", null, null, new StringBuilder("updateRecStatus updateCount''[").append(updateCount).append("]").toString());
			tx.commit();
			session.close();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, new StringBuilder("HibernateException :").append(e).toString());
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			try {
				// Closes a second time after a successful run; any exception from this is ignored.
				session.close();
			} catch (Exception localException2) {
			}
		}
	}
	
	/**
	 * Returns every entity with this exact pteId, unlike fetchDataByPteId, which keeps only the
	 * first; no padding is applied to the id.
	 */
	public List getPteDataByPteId(String pteId) {
		Session session = null;
		List<PlaceTimeEntity> placeTimeEntityList = new ArrayList();
		try {
			BaseLogger.log("3", null, null, "Inside getDataByJobId method!!!pteId is ==" + pteId);
			session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
			Query query = session.createQuery(
					"from PlaceTimeEntity where pteId = '" + quoteSafe(pteId) + "'");
			BaseLogger.log("3", null, null, new StringBuilder("query >>>").append(query).toString());
			placeTimeEntityList = query.list();

			BaseLogger.log("3", null, null, new StringBuilder("getDataByJobIdList::::::::").append(placeTimeEntityList).toString());
			session.close();
			// Runs after the session is closed and only reads ids already loaded, for logging.
			for (PlaceTimeEntity placeTimeEntity : placeTimeEntityList) {
				BaseLogger.log("3", null, null, new StringBuilder("****************").append(placeTimeEntity.getPteId()).toString());
			}

		} catch (Exception e) {
			BaseLogger.log("0", null, null, new StringBuilder("HibernateException :").append(e).toString());
			BaseLogger.log("0", null, null, e.getMessage());
		} finally {
			try {
				session.close();
			} catch (Exception localException1) {
			}
		}
		return placeTimeEntityList;
	}
	
	/**
	 * Returns the actions allowed on the place_time_entity object for the user's profile and level
	 * as a JSON array; a null user or any failure yields an empty array.
	 */
	public JSONArray getUserActions(UserInfoBean userInfo){
		String objName = "place_time_entity";
	     JSONArray objActionArray = new JSONArray();
	     if(userInfo != null){
	     try{
	         DBAccessEJB dbAccess = new DBAccessEJB();
	         String objActionStr = dbAccess.getAllActionsJson(objName,userInfo.getProfileId(),userInfo.getUserLevel(), userInfo);
	         objActionArray = new JSONArray(objActionStr);
	         BaseLogger.log("3", null, null,objActionArray);
	     }catch (Exception e) {
	         BaseLogger.log("0", null, null,"Exception In getUserActions:"+e);
	         BaseLogger.log("0", null, null, e.getMessage());
	     }
	     }
	     System.out.println("objActionArray in getUserActions()"+objActionArray);
	     return objActionArray;

	}
}
