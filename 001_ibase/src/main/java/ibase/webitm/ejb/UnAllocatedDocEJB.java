package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Singleton;

/**
 * Unallocated documents: documents stored in DOC_CONTENTS that are not yet linked to a transaction
 * (no DOC_TRANSACTION_LINK row with a REF_ID). They are kept as a map of document type (the object
 * the document is meant for) to the list of document ids. addDocument loads all of them and notes
 * the newest ADD_DATE; appendDocument returns those added since the last load.
 */
@Singleton
public class UnAllocatedDocEJB implements UnAllocatedDocEJBRemote, UnAllocatedDocEJBLocal
{
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * A link row whose REF_ID is null or blank still leaves the document unallocated, so unlinking
	 * by clearing REF_ID makes it unallocated again. Filters are added with AND after this text,
	 * so it must end with its WHERE clause.
	 */
	private static final String UNALLOC_SQL = "SELECT C.DOC_ID, C.DOC_TYPE, C.ADD_DATE FROM DOC_CONTENTS C"
			+ " WHERE NOT EXISTS (SELECT 1 FROM DOC_TRANSACTION_LINK L WHERE L.DOC_ID = C.DOC_ID"
			+ " AND L.REF_ID IS NOT NULL AND LENGTH(TRIM(L.REF_ID)) > 0)";

	/** Newest ADD_DATE seen by the last load, as text (DATE_FORMAT). */
	private String documentTime = "";

	/** The map this instance has built through getDocumentList, isDocumentExist and removeDocument. */
	private HashMap<String, ArrayList<String>> unAllocDocMap = new HashMap<String, ArrayList<String>>();

	public UnAllocatedDocEJB()
	{
	}

	/**
	 * Loads every unallocated document, grouped by document type, and notes the newest add date.
	 */
	public Map<String, ArrayList<String>> addDocument() throws ITMException
	{
		// Passing no filter lets this load move documentTime forward to the newest add date.
		HashMap<String, ArrayList<String>> docMap = loadDocuments(null, null, null);
		// The instance map is replaced as a whole, so entries merged in before are dropped.
		unAllocDocMap = docMap;
		return docMap;
	}

	/**
	 * Returns the unallocated documents added after the time of the last load; errors are only
	 * logged (the timer task that calls this has no error path) and give an empty map.
	 */
	public Map<String, ArrayList<String>> appendDocument()
	{
		HashMap<String, ArrayList<String>> docMap = new HashMap<String, ArrayList<String>>();
		try
		{
			// An empty documentTime means no load has set it yet, so every unallocated document is
			// read. mergeInto skips ids already held, so a document read again is not listed
			// twice.
			docMap = loadDocuments(documentTime.length() > 0 ? documentTime : null, null, null);
			mergeInto(unAllocDocMap, docMap);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :UnAllocatedDocEJB :appendDocument :==>" + e.getMessage());
		}
		return docMap;
	}

	/**
	 * Returns the map holding the given document under the given type when it is still
	 * unallocated; an allocated or unknown document gives an empty map.
	 */
	public Map<String, ArrayList<String>> appendDocument(String docId, String type) throws ITMException
	{
		// A filtered load never changes documentTime, so later time-based appends are unaffected.
		HashMap<String, ArrayList<String>> docMap = loadDocuments(null, docId, type);
		mergeInto(unAllocDocMap, docMap);
		return docMap;
	}

	/**
	 * Checks that the document is still unallocated for the type; the instance map is updated
	 * accordingly (added when it is, removed when it is not).
	 */
	public void isDocumentExist(String docId, String type)
	{
		try
		{
			HashMap<String, ArrayList<String>> docMap = loadDocuments(null, docId, type);
			if (docMap.isEmpty())
			{
				// The document is dropped from every type's list, not only from type.
				removeDocument(docId, null);
			}
			else
			{
				mergeInto(unAllocDocMap, docMap);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :UnAllocatedDocEJB :isDocumentExist :==>" + e.getMessage());
		}
	}

	/**
	 * Reloads the list of unallocated documents of one type into the instance map.
	 */
	public void getDocumentList(String type)
	{
		try
		{
			HashMap<String, ArrayList<String>> docMap = loadDocuments(null, null, type);
			// The loaded map's keys are trimmed DOC_TYPE values, so the type is trimmed the same
			// way. A null type loads every type but keeps only the list stored under "".
			ArrayList<String> docList = docMap.get(checkNull(type));
			// An empty list replaces the earlier one, so documents allocated since the last reload
			// disappear from it.
			unAllocDocMap.put(checkNull(type), docList != null ? docList : new ArrayList<String>());
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :UnAllocatedDocEJB :getDocumentList :==>" + e.getMessage());
		}
	}

	/**
	 * Drops the document from every list of the instance map (it has been allocated to tranId).
	 */
	public void removeDocument(String docId, String tranId)
	{
		BaseLogger.log("3", null, null, "UnAllocatedDocEJB.removeDocument docId [" + docId + "] tranId [" + tranId + "]");
		for (ArrayList<String> docList : unAllocDocMap.values())
		{
			// ArrayList.remove drops only the first equal id. mergeInto adds each id to a list
			// only once.
			docList.remove(checkNull(docId));
		}
	}

	/**
	 * The newest add date of the documents loaded so far (empty when none was loaded).
	 */
	public String getDocumentTime()
	{
		return documentTime;
	}

	/**
	 * Links the document documentNo to the transaction vchNo of the series tranType, on the
	 * caller's connection (the caller commits and closes it). tranFld is kept as the description of
	 * the link. forCall "D" (delete) unlinks the document again. Returns the number of rows changed.
	 */
	public String updateDocTransactionLink(String documentNo, String tranType, String tranFld, String forCall, String vchNo, Connection conn,
			UserInfoBean userInfo) throws RemoteException, ITMException
	{
		PreparedStatement pstmt = null;
		int updCnt = 0;
		try
		{
			BaseLogger.log("3", userInfo, null, "UnAllocatedDocEJB.updateDocTransactionLink documentNo [" + documentNo + "] tranType [" + tranType
					+ "] tranFld [" + tranFld + "] forCall [" + forCall + "] vchNo [" + vchNo + "]");
			// Any value other than "D", null included, links the document.
			if ("D".equalsIgnoreCase(checkNull(forCall)))
			{
				// The row is kept with its REF_SER and REF_DESCR. The document is not put back
				// into the instance map here.
				pstmt = conn.prepareStatement("UPDATE DOC_TRANSACTION_LINK SET REF_ID = NULL WHERE DOC_ID = ?");
				pstmt.setString(1, checkNull(documentNo));
				updCnt = pstmt.executeUpdate();
			}
			else
			{
				// Every link row of the document is updated. An insert follows only when none
				// exists.
				pstmt = conn.prepareStatement("UPDATE DOC_TRANSACTION_LINK SET REF_SER = ?, REF_ID = ?, REF_DESCR = ? WHERE DOC_ID = ?");
				pstmt.setString(1, checkNull(tranType));
				pstmt.setString(2, checkNull(vchNo));
				pstmt.setString(3, checkNull(tranFld));
				pstmt.setString(4, checkNull(documentNo));
				updCnt = pstmt.executeUpdate();
				if (updCnt == 0)
				{
					pstmt.close();
					pstmt = conn.prepareStatement("INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, REF_DESCR) VALUES (?, ?, ?, ?)");
					pstmt.setString(1, checkNull(documentNo));
					pstmt.setString(2, checkNull(tranType));
					pstmt.setString(3, checkNull(vchNo));
					pstmt.setString(4, checkNull(tranFld));
					updCnt = pstmt.executeUpdate();
				}
				// The map is updated before the caller commits, so a rollback leaves the document
				// missing from the map.
				removeDocument(documentNo, vchNo);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :UnAllocatedDocEJB :updateDocTransactionLink :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		// For "D" this can be "0" when the document had no link row.
		return String.valueOf(updCnt);
	}

	/**
	 * Reads the unallocated documents, optionally only those added after fromTime, only one
	 * document, or only one type; notes the newest add date seen.
	 */
	private HashMap<String, ArrayList<String>> loadDocuments(String fromTime, String docId, String type) throws ITMException
	{
		HashMap<String, ArrayList<String>> docMap = new HashMap<String, ArrayList<String>>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer(UNALLOC_SQL);
			ArrayList<Object> params = new ArrayList<Object>();
			if (fromTime != null)
			{
				sql.append(" AND C.ADD_DATE > ?");
				// fromTime must match DATE_FORMAT. A parse error ends as an ITMException.
				params.add(new Timestamp(new SimpleDateFormat(DATE_FORMAT).parse(fromTime).getTime()));
			}
			if (docId != null)
			{
				sql.append(" AND C.DOC_ID = ?");
				params.add(docId);
			}
			if (type != null)
			{
				sql.append(" AND C.DOC_TYPE = ?");
				params.add(type);
			}
			// Each list holds its documents in the order they were added.
			sql.append(" ORDER BY C.ADD_DATE, C.DOC_ID");
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++)
			{
				pstmt.setObject(i + 1, params.get(i));
			}
			rs = pstmt.executeQuery();
			Timestamp maxTime = null;
			while (rs.next())
			{
				// Documents with no type are grouped under "".
				String docType = checkNull(rs.getString("DOC_TYPE"));
				ArrayList<String> docList = docMap.get(docType);
				if (docList == null)
				{
					docList = new ArrayList<String>();
					docMap.put(docType, docList);
				}
				docList.add(checkNull(rs.getString("DOC_ID")));
				Timestamp addDate = rs.getTimestamp("ADD_DATE");
				// A row without ADD_DATE is listed but does not move the time.
				if (addDate != null && (maxTime == null || addDate.after(maxTime)))
				{
					maxTime = addDate;
				}
			}
			// Only loads without a document or type filter set the time. A filtered load would set
			// it from a subset, and later appends would skip the rest.
			if (maxTime != null && docId == null && type == null)
			{
				String maxTimeStr = new SimpleDateFormat(DATE_FORMAT).format(maxTime);
				// The time only moves forward, even when this load saw older rows only.
				if (documentTime.length() == 0 || maxTimeStr.compareTo(documentTime) > 0)
				{
					documentTime = maxTimeStr;
				}
			}
			BaseLogger.log("3", null, null, "UnAllocatedDocEJB.loadDocuments [" + docMap + "] documentTime [" + documentTime + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :UnAllocatedDocEJB :loadDocuments :==>" + e.getMessage());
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
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return docMap;
	}

	private void mergeInto(HashMap<String, ArrayList<String>> target, HashMap<String, ArrayList<String>> source)
	{
		for (Map.Entry<String, ArrayList<String>> entry : source.entrySet())
		{
			ArrayList<String> docList = target.get(entry.getKey());
			if (docList == null)
			{
				// A copy is stored, so the target never shares a list with the map it came from.
				target.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
			}
			else
			{
				for (String id : entry.getValue())
				{
					if (!docList.contains(id))
					{
						docList.add(id);
					}
				}
			}
		}
	}

	private String checkNull(String value)
	{
		return value == null ? "" : value.trim();
	}
}
