package ibase.hibernate.dao;

import ibase.hibernate.bean.DocTransLink;
import ibase.hibernate.bean.RefSer;
import ibase.hibernate.bean.UserDocContent;
import ibase.hibernate.utility.HibernateUtil;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The content library of the users (USER_DOC_CONTENTS over DOC_CONTENTS): a user's documents, their
 * state, their links to transactions (DOC_TRANSACTION_LINK) and the users they are shared with
 * (DOC_SHARED_ACCESS). Table and column names of a transaction are used as the callers give them.
 */
public class ContentLibraryDao
{
	/**
	 * Only "I" hides a document. A null status counts as active.
	 */
	private static final String INACTIVE = "I";

	/** The documents of the user's library that are not deactivated, pinned first, newest first. */
	public List<UserDocContent> getUserDocContent(String loginCode, String tranDB)
	{
		// Each method uses its own session and closes it, so the returned entities are detached,
		// and later changes to them are not saved.
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			// "docStatus is null" is needed because NULL <> 'I' is not true in SQL and would drop
			// those rows.
			return session.createQuery("from UserDocContent where userId = :userId and (docStatus is null or docStatus <> :inactive)"
					+ " order by pinned desc, creaDate desc", UserDocContent.class)
				.setParameter("userId", loginCode).setParameter("inactive", INACTIVE).list();
		}
		finally
		{
			session.close();
		}
	}

	/** One document of the user's library, null when it is not there. */
	public UserDocContent getUserDocContent(String loginCode, String docId, String tranDB)
	{
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			return findUserDocContent(session, loginCode, docId);
		}
		finally
		{
			session.close();
		}
	}

	/**
	 * {"userDocContents":[...]}: for each document of docIdList (in its order) the library entry
	 * with the name, pages, adder, date and file metadata of the document.
	 */
	public JSONObject getUserDocContentsDetails(Map<String, UserDocContent> userDocContentMap, ArrayList<String> docIdList, String tranDB)
	{
		JSONArray contents = new JSONArray();
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			// All documents are read in one query and then matched per id. The output keeps the
			// order of docIdList, and an id with no DocContents row keeps only its library fields.
			List<Object[]> docs = session.createQuery("select docId, docName, docPages, addUser, addDate, fileMetadata from DocContents where docId in (:docIds)", Object[].class)
				.setParameterList("docIds", docIdList).list();
			for (String docId : docIdList)
			{
				JSONObject content = new JSONObject(userDocContentMap.get(docId));
				for (Object[] doc : docs)
				{
					if (docId.equals(doc[0]))
					{
						content.put("docName", doc[1]);
						content.put("docPages", doc[2]);
						content.put("addUser", doc[3]);
						// addDate is sent as its toString() text, or null when it has none.
						content.put("addDate", doc[4] == null ? null : doc[4].toString());
						content.put("fileMetadata", doc[5]);
					}
				}
				contents.put(content);
			}
		}
		finally
		{
			session.close();
		}
		return new JSONObject().put("userDocContents", contents);
	}

	/** The transaction series (REFSER) documents can be linked to. */
	public List<RefSer> getReferences()
	{
		Session session = HibernateUtil.getSessionFactory(null).openSession();
		try
		{
			return session.createQuery("from RefSer order by refSer", RefSer.class).list();
		}
		finally
		{
			session.close();
		}
	}

	/** Marks the document deactivated in the user's library and gives the entry, null when it is not there. */
	public UserDocContent deactivateDocContent(String docId, String loginCode, String tranDB)
	{
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			// The entry is loaded and changed in one transaction. The change to the loaded entity
			// is written at commit without an explicit update call.
			Transaction tx = session.beginTransaction();
			UserDocContent docContent = findUserDocContent(session, loginCode, docId);
			if (docContent != null)
			{
				docContent.setDocStatus(INACTIVE);
			}
			tx.commit();
			return docContent;
		}
		finally
		{
			session.close();
		}
	}

	/** Sets the pin ("pinned": "Y"/"N") and/or the status ("docStatus") of the document in the user's library from the JSON data. */
	public void updatePinned(String docId, String data, String loginCode, String tranDB)
	{
		JSONObject dataJson = new JSONObject(data);
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			Transaction tx = session.beginTransaction();
			UserDocContent docContent = findUserDocContent(session, loginCode, docId);
			if (docContent != null)
			{
				if (dataJson.has("pinned"))
				{
					// Only the first character is stored, so "Yes" becomes 'Y'. An empty string
					// throws before commit, and nothing is changed.
					docContent.setPinned(dataJson.getString("pinned").charAt(0));
				}
				if (dataJson.has("docStatus"))
				{
					docContent.setDocStatus(dataJson.getString("docStatus"));
				}
			}
			tx.commit();
		}
		finally
		{
			session.close();
		}
	}

	/** The user's last access to the document. */
	public void updateUserAccDate(Date accDate, String docId, String loginCode, String tranDB)
	{
		executeHql(tranDB, "update UserDocContent set lastUserAccDate = ?1 where docId = ?2 and userId = ?3", accDate, docId, loginCode);
	}

	/** The last access to the document by anyone, in every library holding it. */
	public void updatGenAccDate(Date accDate, String docId, String tranDB)
	{
		executeHql(tranDB, "update UserDocContent set lastGenAccDate = ?1 where docId = ?2", accDate, docId);
	}

	/**
	 * The objects a document of the type can be attached to (OBJ_ATTACH_CONFIG) with their series,
	 * table and key column (TRANSETUP), menu title and icon, and how many links the document has
	 * to transactions of each series (the fields of ObjDetails).
	 */
	public List<JSONObject> getAssociateData(String docType, String docId, String tranDB)
	{
		// TRANSETUP is joined by window name, e.g. object "xyz" matches window "w_xyz". MAX picks
		// one menu row when several share a window. The key column comes back as "trand_id_col",
		// spelled as written. Parameter order is ?1 docId, then ?2 docType.
		return selectRows(tranDB, "SELECT A.OBJ_NAME AS obj_name, (SELECT MAX(M.DESCR) FROM ITM2MENU M WHERE M.WIN_NAME = T.TRAN_WINDOW) AS descr,"
				+ " A.DESCR AS comments, T.REF_SER AS ref_ser, T.THUMB_OBJ AS thumb_obj, T.THUMB_IMAGE_COL AS thumb_image_col,"
				+ " T.THUMB_ALT_COL AS thumb_alt_col, T.TABLE_NAME AS table_name, T.TRAN_ID_COL AS trand_id_col,"
				+ " (SELECT COUNT(1) FROM DOC_TRANSACTION_LINK L WHERE L.DOC_ID = ?1 AND L.REF_SER = T.REF_SER) AS ref_ser_count,"
				+ " (SELECT MAX(M.ICON_PATH) FROM ITM2MENU M WHERE M.WIN_NAME = T.TRAN_WINDOW) AS icon_path"
				+ " FROM OBJ_ATTACH_CONFIG A INNER JOIN TRANSETUP T ON T.TRAN_WINDOW = CONCAT('w_', A.OBJ_NAME)"
				+ " WHERE A.DOC_TYPE = ?2 ORDER BY A.OBJ_NAME", docId, docType);
	}

	/**
	 * {"template":..., "details":[...]}: the transactions of the series the document is linked to,
	 * each row of the table with the link's description, document type and page information.
	 */
	public JSONObject getTransDetails(String docId, String docType, String refSer, String tranDB, String objName, String tableName, String tranIDCol)
	{
		// Table and column names cannot be bound as parameters, so they go into the SQL text as
		// given. Only docId and refSer are bound.
		List<JSONObject> details = selectRows(tranDB, "SELECT T.*, L.REF_DESCR AS ref_descr, L.DOC_TYPE_ATTACH AS doc_type_attach, L.PAGE_INFO AS page_info"
				+ " FROM DOC_TRANSACTION_LINK L INNER JOIN " + tableName + " T ON T." + tranIDCol + " = L.REF_ID"
				+ " WHERE L.DOC_ID = ?1 AND L.REF_SER = ?2 ORDER BY T." + tranIDCol, docId, refSer);
		return new JSONObject().put("template", getTemplate(objName, tranIDCol, tranDB)).put("details", details);
	}

	/**
	 * The link of the object to the target object (OBJ_LINKS) with the target's series, table and
	 * key column; empty when there is none.
	 */
	public JSONObject getObjLinksDetails(String objName, String targetObjName, String tranDB)
	{
		List<JSONObject> links = selectRows(tranDB, "SELECT L.OBJ_NAME AS obj_name, L.TARGET_OBJ_NAME AS target_obj_name, L.LINE_NO AS line_no,"
				+ " L.TITLE AS title, L.DESCR AS descr, L.RIGHTS_CHAR AS rights_char, T.REF_SER AS ref_ser, T.TABLE_NAME AS table_name,"
				+ " T.TRAN_ID_COL AS tran_id_col FROM OBJ_LINKS L LEFT JOIN TRANSETUP T ON T.TRAN_WINDOW = CONCAT('w_', L.TARGET_OBJ_NAME)"
				+ " WHERE L.OBJ_NAME = ?1 AND L.TARGET_OBJ_NAME = ?2 ORDER BY L.LINE_NO", objName, targetObjName);
		// Only the first link by LINE_NO is returned. With the LEFT JOIN, a link with no TRANSETUP
		// row still comes back, with ref_ser, table_name and tran_id_col as "".
		return links.isEmpty() ? new JSONObject() : links.get(0);
	}

	/**
	 * {"template":..., "details":[...]}: the transactions of the table whose key starts with qLike
	 * and that the document is not yet linked to; empty when there is none. The template is the
	 * display metadata of the object's first form, else its key column.
	 */
	public JSONObject getNewTransctionList(String docType, String qLike, String docId, String refSer, String tranDB, String objName, String tableName, String tranIDCol)
	{
		// qLike is a prefix: "A1" matches "A12". An empty qLike matches every row, and a % or _ in
		// it acts as a wildcard.
		List<JSONObject> details = selectRows(tranDB, "SELECT T.* FROM " + tableName + " T WHERE T." + tranIDCol + " LIKE ?1"
				+ " AND NOT EXISTS (SELECT 1 FROM DOC_TRANSACTION_LINK L WHERE L.DOC_ID = ?2 AND L.REF_SER = ?3 AND L.REF_ID = T." + tranIDCol + ")"
				+ " ORDER BY T." + tranIDCol, qLike + "%", docId, refSer);
		// When nothing matches, the answer has no template and no details.
		if (details.isEmpty())
		{
			return new JSONObject();
		}
		return new JSONObject().put("template", getTemplate(objName, tranIDCol, tranDB)).put("details", details);
	}

	/** Adds the new links of the document and sets the document type and pages of the existing ones; then its attachment count. */
	public void updateTransactionLink(List<DocTransLink> insertDocTranList, List<DocTransLink> docTranList, String tranDB)
	{
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			Transaction tx = session.beginTransaction();
			for (DocTransLink docTransLink : insertDocTranList)
			{
				session.save(docTransLink);
			}
			// The saved links are written before the updates and the native count below, so the
			// count sees them.
			session.flush();
			for (DocTransLink docTransLink : docTranList)
			{
				session.createQuery("update DocTransLink set docTypeAttach = ?1, pageInfo = ?2 where docId = ?3 and refSer = ?4 and refId = ?5")
					.setParameter(1, docTransLink.getDocTypeAttach()).setParameter(2, docTransLink.getPageInfo())
					.setParameter(3, docTransLink.getDocId()).setParameter(4, docTransLink.getRefSer()).setParameter(5, docTransLink.getRefId())
					.executeUpdate();
			}
			// The count covers every link of the document in all series. It is written to every
			// library row holding the document and is recomputed once per inserted link. When no
			// link is inserted, the count is not touched.
			for (DocTransLink docTransLink : insertDocTranList)
			{
				session.createNativeQuery("UPDATE USER_DOC_CONTENTS SET ATTACH_COUNT = (SELECT COUNT(1) FROM DOC_TRANSACTION_LINK L WHERE L.DOC_ID = ?1) WHERE DOC_ID = ?1")
					.setParameter(1, docTransLink.getDocId()).executeUpdate();
			}
			// Inserts, updates and counts commit together. An exception before this line leaves
			// the transaction uncommitted when the session closes.
			tx.commit();
		}
		finally
		{
			session.close();
		}
	}

	/**
	 * Shares the user's document with the users of the comma separated list, in place of those it
	 * was shared with by him: each gets the document in his library, those left out lose it.
	 */
	public String updateSharedUsersDetails(UserInfoBean userInfo, String docId, String usersList, String remarks)
	{
		String sharedBy = userInfo.getLoginCode();
		if (getUserDocContent(sharedBy, docId, userInfo.getTransDB()) == null)
		{
			return "Document [" + docId + "] is not in the library of [" + sharedBy + "]";
		}
		// " a , b,c " gives [a, b, c]. Each remove drops one occurrence, which takes the sharer
		// out of his own list.
		List<String> users = new ArrayList<String>(Arrays.asList(usersList.trim().split("\\s*,\\s*")));
		users.remove(sharedBy);
		users.remove("");
		Session session = HibernateUtil.getSessionFactory(userInfo.getTransDB()).openSession();
		try
		{
			Transaction tx = session.beginTransaction();
			// An empty IN list is not valid SQL, hence the one-element list when no user is left.
			// This delete must run before the next one, because its subquery finds the users in
			// the DOC_SHARED_ACCESS rows that the next delete removes.
			session.createNativeQuery("DELETE FROM USER_DOC_CONTENTS WHERE DOC_ID = :docId AND USER_ID NOT IN (:users)"
					+ " AND USER_ID IN (SELECT S.USER_ID FROM DOC_SHARED_ACCESS S WHERE S.DOC_ID = :docId AND S.SHARED_BY = :sharedBy)")
				.setParameter("docId", docId).setParameterList("users", users.isEmpty() ? Arrays.asList("") : users).setParameter("sharedBy", sharedBy)
				.executeUpdate();
			session.createNativeQuery("DELETE FROM DOC_SHARED_ACCESS WHERE DOC_ID = ?1 AND SHARED_BY = ?2").setParameter(1, docId).setParameter(2, sharedBy).executeUpdate();
			for (String user : users)
			{
				session.createNativeQuery("INSERT INTO DOC_SHARED_ACCESS (DOC_ID, USER_ID, SHARED_BY, REMARKS, SHARED_DATE) VALUES (?1, ?2, ?3, ?4, ?5)")
					.setParameter(1, docId).setParameter(2, user).setParameter(3, sharedBy).setParameter(4, remarks).setParameter(5, new Date())
					.executeUpdate();
				// INSERT IGNORE skips a user who already holds the document, so his row keeps its
				// own pin and status. New rows copy the sharer's row with status 'A', pin 'N' and
				// action 'SHARED'.
				session.createNativeQuery("INSERT IGNORE INTO USER_DOC_CONTENTS (USER_ID, DOC_ID, DOC_TYPE, ATTACH_COUNT, SH_DESCR, DESCR, DOC_STAT, PINNED,"
						+ " CREA_DATE, LAST_ACC_ACTION, EXP_DATE, CACHE_OPT, FILE_LOC, DOCUMENT_PATH, DMS_TENANT, DOC_UUID, UUID_REFID, PROC_STATUS)"
						+ " SELECT ?1, DOC_ID, DOC_TYPE, ATTACH_COUNT, SH_DESCR, DESCR, 'A', 'N', ?2, 'SHARED', EXP_DATE, CACHE_OPT, FILE_LOC, DOCUMENT_PATH,"
						+ " DMS_TENANT, DOC_UUID, UUID_REFID, PROC_STATUS FROM USER_DOC_CONTENTS WHERE USER_ID = ?3 AND DOC_ID = ?4")
					.setParameter(1, user).setParameter(2, new Date()).setParameter(3, sharedBy).setParameter(4, docId).executeUpdate();
			}
			tx.commit();
		}
		finally
		{
			session.close();
		}
		BaseLogger.log("3", userInfo, null, "ContentLibraryDao: document [" + docId + "] shared with " + users);
		// The count includes users who already had the document.
		return "Document shared with " + users.size() + " user(s)";
	}

	/** The users the document is shared with, by whom, when and why, as a JSON array text. */
	public String getSharedUsersDetails(UserInfoBean userInfo, String docId)
	{
		return new JSONArray(selectRows(userInfo.getTransDB(), "SELECT USER_ID AS user_id, SHARED_BY AS shared_by, REMARKS AS remarks,"
				+ " SHARED_DATE AS shared_date FROM DOC_SHARED_ACCESS WHERE DOC_ID = ?1 ORDER BY USER_ID", docId)).toString();
	}

	private UserDocContent findUserDocContent(Session session, String loginCode, String docId)
	{
		// uniqueResult gives null when there is no row and throws when there is more than one.
		return session.createQuery("from UserDocContent where userId = :userId and docId = :docId", UserDocContent.class)
			.setParameter("userId", loginCode).setParameter("docId", docId).uniqueResult();
	}

	private String getTemplate(String objName, String tranIDCol, String tranDB)
	{
		// Only the first form by FORM_NO is used. selectRows turns a null DISP_METADATA into "",
		// so both null and empty fall back, e.g. tranIDCol "TRAN_ID" gives "{{TRAN_ID}}".
		List<JSONObject> forms = selectRows(tranDB, "SELECT DISP_METADATA AS template FROM OBJ_FORMS WHERE WIN_NAME = ?1 ORDER BY FORM_NO", "w_" + objName);
		String template = forms.isEmpty() ? "" : forms.get(0).optString("template");
		return template.length() == 0 ? "{{" + tranIDCol + "}}" : template;
	}

	private void executeHql(String tranDB, String hql, Object... params)
	{
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			Transaction tx = session.beginTransaction();
			org.hibernate.query.Query<?> query = session.createQuery(hql);
			for (int i = 0; i < params.length; i++)
			{
				// Positional parameters count from 1, so params[0] binds ?1.
				query.setParameter(i + 1, params[i]);
			}
			query.executeUpdate();
			tx.commit();
		}
		finally
		{
			session.close();
		}
	}

	/** The rows of the SQL, each a JSON object of its column labels (lower case) and values as text. */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private List<JSONObject> selectRows(String tranDB, String sql, Object... params)
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Session session = HibernateUtil.getSessionFactory(tranDB).openSession();
		try
		{
			NativeQuery<Map<String, Object>> query = session.createNativeQuery(sql);
			for (int i = 0; i < params.length; i++)
			{
				query.setParameter(i + 1, params[i]);
			}
			query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
			for (Map<String, Object> row : query.list())
			{
				JSONObject rowJson = new JSONObject();
				for (Map.Entry<String, Object> column : row.entrySet())
				{
					// Labels are lower-cased because databases differ in the case they return for
					// aliases. A null becomes "", so every column has a key. Numbers and dates
					// become their toString() text.
					rowJson.put(column.getKey().toLowerCase(), column.getValue() == null ? "" : column.getValue().toString());
				}
				rows.add(rowJson);
			}
		}
		finally
		{
			session.close();
		}
		return rows;
	}
}
