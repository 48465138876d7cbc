package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import javax.ejb.Stateful;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The document store of the transactions' attachments. A document is a DOC_CONTENTS row (name,
 * type, content in DOC_OBJECT, preview image in ICON, who added it and when); DOC_TRANSACTION_LINK
 * links it to a transaction (REF_SER = the object's reference series, REF_ID = the transaction id).
 * Comments on transactions are COMMENTS rows; the users' content library is USER_DOC_CONTENTS.
 * Documents handed out as files are written under CommonConstants.CONTENT_MGMT_HOME (or the
 * application's temp folder when that is not set).
 */
@Stateful
public class DocumentHandlerWrapperEJB implements DocumentHandlerWrapperRemote, DocumentHandlerWrapperLocal
{
	private static final String DOC_LINK_SQL = "SELECT C.DOC_ID, C.DOC_NAME, C.DOC_TYPE, C.ADD_USER, C.ADD_DATE, L.REF_SER, L.REF_ID, L.REF_DESCR"
			+ " FROM DOC_TRANSACTION_LINK L INNER JOIN DOC_CONTENTS C ON C.DOC_ID = L.DOC_ID";

	private UserInfoBean userInfo = null;

	public DocumentHandlerWrapperEJB()
	{
	}

	/**
	 * Releases what this instance holds.
	 */
	public void remove()
	{
		userInfo = null;
	}

	public void setUserInfo(UserInfoBean userInfoBean)
	{
		this.userInfo = userInfoBean;
	}

	public UserInfoBean getUserInfo()
	{
		return userInfo;
	}

	/**
	 * The comments of transaction tranId of series refSer, as XML.
	 */
	public String getComment(String refSer, String tranId, String transDB) throws RemoteException, ITMException
	{
		ArrayList<LinkedHashMap<String, String>> rows = selectRows(transDB,
				"SELECT COMMENT_ID, LINE_NO, COMM_TEXT, CHG_USER, CHG_DATE FROM COMMENTS WHERE REF_SER = ? AND REF_ID = ? ORDER BY LINE_NO, CHG_DATE",
				refSer, tranId);
		return rowsToXml("comment", rows);
	}

	/**
	 * Adds a comment (commentText) by userCode to transaction tranId of series refSer.
	 */
	public String saveComment(String refSer, String tranId, String commentText, String userCode, String transDB) throws RemoteException, ITMException
	{
		String lineNo = selectValue(transDB, "SELECT COALESCE(MAX(LINE_NO), 0) + 1 FROM COMMENTS WHERE REF_SER = ? AND REF_ID = ?", refSer, tranId);
		String commentId = newId("C");
		executeUpdate(transDB, "INSERT INTO COMMENTS (COMMENT_ID, REF_SER, REF_ID, COMM_TEXT, CHG_DATE, CHG_USER, CHG_TERM, LINE_NO) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				commentId, refSer, tranId, commentText, new Timestamp(System.currentTimeMillis()), userCode, userInfo != null ? userInfo.getRemoteHost() : "",
				Integer.valueOf(lineNo));
		return statusXml("Success", "<comment_id><![CDATA[" + commentId + "]]></comment_id><line_no>" + lineNo + "</line_no>");
	}

	/**
	 * The documents linked to transaction tranId of series refSer, as XML; refCol is echoed.
	 */
	public String getDocumentInfoList(String refSer, String tranId, String refCol, String transDB) throws RemoteException, ITMException
	{
		ArrayList<LinkedHashMap<String, String>> rows = selectRows(transDB, DOC_LINK_SQL + " WHERE L.REF_SER = ? AND L.REF_ID = ? ORDER BY C.ADD_DATE, C.DOC_ID",
				refSer, tranId);
		StringBuffer xml = new StringBuffer("<Root>");
		xml.append("<ref_ser><![CDATA[").append(checkNull(refSer)).append("]]></ref_ser>");
		xml.append("<ref_id><![CDATA[").append(checkNull(tranId)).append("]]></ref_id>");
		xml.append("<ref_col><![CDATA[").append(checkNull(refCol)).append("]]></ref_col>");
		xml.append("<doc_count>").append(rows.size()).append("</doc_count>");
		appendRows(xml, "document", rows);
		xml.append("</Root>");
		return xml.toString();
	}

	/**
	 * getDocumentInfoList for several transactions (refIds comma separated).
	 */
	public String getMultiDocumentInfoList(String refSer, String refIds, String refCol, String transDB) throws RemoteException, ITMException
	{
		StringBuffer xml = new StringBuffer("<Root>");
		int total = 0;
		for (String tranId : splitIds(refIds))
		{
			ArrayList<LinkedHashMap<String, String>> rows = selectRows(transDB, DOC_LINK_SQL
					+ " WHERE L.REF_SER = ? AND L.REF_ID = ? ORDER BY C.ADD_DATE, C.DOC_ID", refSer, tranId);
			total += rows.size();
			appendRows(xml, "document", rows);
		}
		xml.append("<doc_count>").append(total).append("</doc_count></Root>");
		return xml.toString();
	}

	public byte[] getDocument(String docId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getContent(getTransDB(userInfo), "SELECT DOC_OBJECT FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
	}

	/**
	 * The newest document of the given name and type.
	 */
	public byte[] getDocument(String docName, String docType, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getContent(getTransDB(userInfo), "SELECT DOC_OBJECT FROM DOC_CONTENTS WHERE DOC_NAME = ? AND DOC_TYPE = ? ORDER BY ADD_DATE DESC", docName,
				docType);
	}

	public byte[] getDocument(String docName, UserInfoBean userInfo, String docType) throws RemoteException, ITMException
	{
		return getDocument(docName, docType, userInfo);
	}

	/**
	 * The newest document of the given name and type that is linked to series refSerId.
	 */
	public byte[] getDocument(String docName, String docType, UserInfoBean userInfo, String refSerId) throws RemoteException, ITMException
	{
		return getContent(getTransDB(userInfo), "SELECT C.DOC_OBJECT FROM DOC_CONTENTS C INNER JOIN DOC_TRANSACTION_LINK L ON L.DOC_ID = C.DOC_ID"
				+ " WHERE C.DOC_NAME = ? AND C.DOC_TYPE = ? AND L.REF_SER = ? ORDER BY C.ADD_DATE DESC", docName, docType, refSerId);
	}

	public InputStream getDocumentInputStream(String contentName, String contentType, UserInfoBean userInfo, String refSerId) throws RemoteException,
			ITMException
	{
		return getDocumentInputStream(contentName, contentType, userInfo, refSerId, null);
	}

	/**
	 * The content of document contentName (its id) as a stream; contentType "ICON" gives the
	 * preview image. A docPath names a file of the document store to read instead.
	 */
	public InputStream getDocumentInputStream(String contentName, String contentType, UserInfoBean userInfo, String refSerId, String docPath)
			throws RemoteException, ITMException
	{
		try
		{
			BaseLogger.log("3", userInfo, null, "DocumentHandlerWrapperEJB.getDocumentInputStream docId [" + contentName + "] content [" + contentType
					+ "] from [" + refSerId + "] docPath [" + docPath + "]");
			if (checkNull(docPath).length() > 0)
			{
				File docFile = new File(getStoreDir(), new File(docPath).getName());
				if (docFile.isFile())
				{
					return new ByteArrayInputStream(Files.readAllBytes(docFile.toPath()));
				}
			}
			String column = "ICON".equalsIgnoreCase(checkNull(contentType)) ? "ICON" : "DOC_OBJECT";
			byte[] content = getContent(getTransDB(userInfo), "SELECT " + column + " FROM DOC_CONTENTS WHERE DOC_ID = ?", contentName);
			if (content == null)
			{
				throw new ITMException(new Exception("Document [" + contentName + "] not found"));
			}
			return new ByteArrayInputStream(content);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DocumentHandlerWrapperEJB :getDocumentInputStream :==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Stores a document. docData is the XML of its details (DocumentRoot/.../header with doc_name,
	 * doc_type, created_by and optionally ref_ser, ref_id, ref_descr); the content and the preview
	 * image are the byte arrays. Returns XML with the new document id.
	 */
	public String addDocument(String docData, byte[] docObjectArray, byte[] videoFrameByteArray, UserInfoBean userInfo) throws RemoteException,
			ITMException
	{
		try
		{
			Document dom = E12GenericUtility.parseString(docData);
			String docName = tagValue(dom, "doc_name");
			String docType = tagValue(dom, "doc_type");
			if (docType.length() == 0)
			{
				docType = tagValue(dom, "document_type");
			}
			if (docType.length() == 0 && docName.lastIndexOf('.') != -1)
			{
				docType = docName.substring(docName.lastIndexOf('.') + 1);
			}
			String addUser = tagValue(dom, "created_by");
			if (addUser.length() == 0 && userInfo != null)
			{
				addUser = checkNull(userInfo.getLoginCode());
			}
			String docId = insertDocument(getTransDB(userInfo), docName, docType, addUser, docObjectArray, videoFrameByteArray);
			String refSer = tagValue(dom, "ref_ser");
			String refId = tagValue(dom, "ref_id");
			if (refSer.length() > 0 || refId.length() > 0)
			{
				executeUpdate(getTransDB(userInfo), "INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, REF_DESCR) VALUES (?, ?, ?, ?)", docId, refSer,
						refId, tagValue(dom, "ref_descr"));
			}
			return statusXml("Success", "<doc_id><![CDATA[" + docId + "]]></doc_id><doc_name><![CDATA[" + docName + "]]></doc_name>");
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DocumentHandlerWrapperEJB :addDocument :==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Stores the file as a document of type docType; returns the new document id.
	 */
	public String addDocument(String docType, File file, String transDB) throws RemoteException, ITMException
	{
		try
		{
			byte[] content = Files.readAllBytes(file.toPath());
			return insertDocument(transDB, file.getName(), docType, userInfo != null ? userInfo.getLoginCode() : "", content, null);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DocumentHandlerWrapperEJB :addDocument(file) :==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Removes document docId from transaction tranId of series refSer: its link and the document
	 * itself. Returns XML with status Success, or Failure when no such document was linked there.
	 */
	public String removeAttach(String docId, String refSer, String tranId, String objName, String dataVal, UserInfoBean userInfo) throws RemoteException,
			ITMException
	{
		String transDB = getTransDB(userInfo);
		int cnt = executeUpdate(transDB, "DELETE FROM DOC_TRANSACTION_LINK WHERE DOC_ID = ? AND REF_SER = ? AND REF_ID = ?", docId, refSer, tranId);
		if (cnt == 0)
		{
			return statusXml("Failure", "<doc_id><![CDATA[" + checkNull(docId) + "]]></doc_id>");
		}
		executeUpdate(transDB, "DELETE FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
		executeUpdate(transDB, "DELETE FROM USER_DOC_CONTENTS WHERE DOC_ID = ?", docId);
		return statusXml("Success", "<doc_id><![CDATA[" + checkNull(docId) + "]]></doc_id>");
	}

	/**
	 * Removes several documents (ids comma separated) from transaction tranId of series refSer.
	 */
	public String removeMultiAttach(String docIds, String refSer, String tranId, String objName, String fileUPFName, String loginCode,
			String chgTerm, String transDB, UserInfoBean userInfoBean) throws RemoteException, ITMException
	{
		int removed = 0;
		for (String docId : splitIds(docIds))
		{
			int cnt = executeUpdate(transDB, "DELETE FROM DOC_TRANSACTION_LINK WHERE DOC_ID = ? AND REF_SER = ? AND REF_ID = ?", docId, refSer, tranId);
			if (cnt > 0)
			{
				executeUpdate(transDB, "DELETE FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
				executeUpdate(transDB, "DELETE FROM USER_DOC_CONTENTS WHERE DOC_ID = ?", docId);
				removed++;
			}
		}
		BaseLogger.log("3", userInfoBean, null, "DocumentHandlerWrapperEJB.removeMultiAttach removed [" + removed + "] by [" + loginCode + "] term [" + chgTerm + "]");
		return statusXml(removed > 0 ? "Success" : "Failure", "<count>" + removed + "</count>");
	}

	/**
	 * A document may be edited by the user who added it (refSer, the reference series it is
	 * attached under, is used only for the log).
	 */
	public boolean isEditable(String docId, String refSer, UserInfoBean userInfo) throws ITMException
	{
		String addUser = selectValue(getTransDB(userInfo), "SELECT ADD_USER FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
		BaseLogger.log("3", userInfo, null, "DocumentHandlerWrapperEJB.isEditable docId [" + docId + "] refSer [" + refSer + "] addUser [" + addUser + "]");
		return userInfo != null && addUser.length() > 0 && addUser.equalsIgnoreCase(checkNull(userInfo.getLoginCode()));
	}

	/**
	 * Replaces the content of document docId.
	 */
	public String updateDocument(String docId, byte[] docObjectArray, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		int cnt = executeUpdate(getTransDB(userInfo), "UPDATE DOC_CONTENTS SET DOC_OBJECT = ?, CHG_USER = ?, CHG_DATE = ? WHERE DOC_ID = ?",
				docObjectArray, userInfo != null ? userInfo.getLoginCode() : "", new Timestamp(System.currentTimeMillis()), docId);
		return statusXml(cnt > 0 ? "Success" : "Failure", "<doc_id><![CDATA[" + checkNull(docId) + "]]></doc_id>");
	}

	/**
	 * Stores docData as the field input (extracted) details of document docId, entered for the
	 * transaction docUpdTran.
	 */
	public String updateFieldInputDetails(String docId, String docData, String docUpdTran, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		int cnt = executeUpdate(getTransDB(userInfo), "UPDATE DOC_CONTENTS SET EXTRACTED_DATA = ?, CHG_USER = ?, CHG_DATE = ? WHERE DOC_ID = ?", docData,
				userInfo != null ? userInfo.getLoginCode() : "", new Timestamp(System.currentTimeMillis()), docId);
		return statusXml(cnt > 0 ? "Success" : "Failure", "<doc_id><![CDATA[" + checkNull(docId) + "]]></doc_id><tran_code><![CDATA[" + checkNull(docUpdTran)
				+ "]]></tran_code>");
	}

	/**
	 * The file name of document docId.
	 */
	public String getDocumentName(String docId, String transDB) throws RemoteException, ITMException
	{
		return selectValue(transDB, "SELECT DOC_NAME FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
	}

	/**
	 * The documents attached to transaction refId of series refSer of object objName, as XML.
	 */
	public String getAttachmentsInfoList(String refSer, String refId, String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		ArrayList<LinkedHashMap<String, String>> rows = selectRows(getTransDB(userInfo), DOC_LINK_SQL
				+ " WHERE L.REF_SER = ? AND L.REF_ID = ? ORDER BY C.ADD_DATE, C.DOC_ID", refSer, refId);
		StringBuffer xml = new StringBuffer("<Root>");
		xml.append("<obj_name><![CDATA[").append(checkNull(objName)).append("]]></obj_name>");
		xml.append("<attach_count>").append(rows.size()).append("</attach_count>");
		appendRows(xml, "attachment", rows);
		xml.append("</Root>");
		return xml.toString();
	}

	/**
	 * Whether transaction refId of series refSer has attachments.
	 */
	public boolean getAttachmentsInfo(String refId, String refSer, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		String cnt = selectValue(getTransDB(userInfo), "SELECT COUNT(1) FROM DOC_TRANSACTION_LINK WHERE REF_ID = ? AND REF_SER = ?", refId, refSer);
		return Integer.parseInt(cnt.length() > 0 ? cnt : "0") > 0;
	}

	/**
	 * The document types (DOC_TYPE), as XML.
	 */
	public String getDocType(UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return rowsToXml("document_type", selectRows(getTransDB(userInfo), "SELECT DOC_TYPE, DEF_PROC_MTD FROM DOC_TYPE ORDER BY DOC_TYPE"));
	}

	/**
	 * Writes document docId into the document store folder and returns the file's path.
	 */
	public String getDocumentFile(String docId, String transDB) throws RemoteException, ITMException
	{
		FileOutputStream fos = null;
		try
		{
			String docName = selectValue(transDB, "SELECT DOC_NAME FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
			byte[] content = getContent(transDB, "SELECT DOC_OBJECT FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
			if (content == null)
			{
				throw new ITMException(new Exception("Document [" + docId + "] not found"));
			}
			File docFile = new File(getStoreDir(), new File(checkNull(docId) + "_" + docName).getName());
			fos = new FileOutputStream(docFile);
			fos.write(content);
			fos.flush();
			return docFile.getAbsolutePath();
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DocumentHandlerWrapperEJB :getDocumentFile :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * With removeFlag the attachments of transaction refId of series refSer are removed (links and
	 * documents); without it their links are brought up to date: the attachment counts of the
	 * documents in the users' content libraries are recounted.
	 */
	public void updateAttachments(String refId, String refSer, boolean removeFlag, UserInfoBean userInfo) throws ITMException
	{
		String transDB = getTransDB(userInfo);
		ArrayList<LinkedHashMap<String, String>> rows = selectRows(transDB, "SELECT DOC_ID FROM DOC_TRANSACTION_LINK WHERE REF_ID = ? AND REF_SER = ?", refId,
				refSer);
		for (LinkedHashMap<String, String> row : rows)
		{
			String docId = row.get("doc_id");
			if (removeFlag)
			{
				executeUpdate(transDB, "DELETE FROM DOC_TRANSACTION_LINK WHERE DOC_ID = ?", docId);
				executeUpdate(transDB, "DELETE FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
				executeUpdate(transDB, "DELETE FROM USER_DOC_CONTENTS WHERE DOC_ID = ?", docId);
			}
			else
			{
				executeUpdate(transDB, "UPDATE USER_DOC_CONTENTS SET ATTACH_COUNT = (SELECT COUNT(1) FROM DOC_TRANSACTION_LINK L WHERE L.DOC_ID = ?) WHERE DOC_ID = ?",
						docId, docId);
			}
		}
	}

	/**
	 * Whether the user may delete document docId: he added it.
	 */
	public boolean isAuthorizedToDelete(String docId, String profile_id, String user_id, String callID, String currWindowName, String transDB)
			throws RemoteException, ITMException
	{
		String addUser = selectValue(transDB, "SELECT ADD_USER FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
		BaseLogger.log("3", null, null, "DocumentHandlerWrapperEJB.isAuthorizedToDelete docId [" + docId + "] user [" + user_id + "] addUser [" + addUser
				+ "] window [" + currWindowName + "]");
		return addUser.length() > 0 && addUser.equalsIgnoreCase(checkNull(user_id));
	}

	/**
	 * Links the shared documents (ids comma separated in docIds) to the post refId: REF_DESCR
	 * becomes the post description and REF_SER the group. The remaining arguments (post id,
	 * count, types, file names, source) are logged.
	 */
	public void updateDoc(String docIds, String postId, String postDescription, String refId, String groupId, String noOfAttachment, String docTypeAttach,
			String fileNames, String shareSource, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		String transDB = getTransDB(userInfo);
		BaseLogger.log("3", userInfo, null, "DocumentHandlerWrapperEJB.updateDoc docIds [" + docIds + "] postId [" + postId + "] refId [" + refId
				+ "] group [" + groupId + "] count [" + noOfAttachment + "] types [" + docTypeAttach + "] files [" + fileNames + "] source [" + shareSource + "]");
		for (String id : splitIds(docIds))
		{
			int cnt = executeUpdate(transDB, "UPDATE DOC_TRANSACTION_LINK SET REF_SER = ?, REF_ID = ?, REF_DESCR = ? WHERE DOC_ID = ?", groupId, refId,
					postDescription, id);
			if (cnt == 0)
			{
				executeUpdate(transDB, "INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, REF_DESCR) VALUES (?, ?, ?, ?)", id, groupId, refId,
						postDescription);
			}
		}
	}

	/**
	 * Who added document docId.
	 */
	public String docAddedBy(String docId, String transDB) throws RemoteException, ITMException
	{
		return selectValue(transDB, "SELECT ADD_USER FROM DOC_CONTENTS WHERE DOC_ID = ?", docId);
	}

	/**
	 * Sets the type of a document: dataMap holds DOC_ID and DOC_TYPE.
	 */
	public String updateDocumentType(HashMap dataMap, String transDB) throws RemoteException, ITMException
	{
		String docId = checkNull((String) dataMap.get("DOC_ID"));
		String docType = checkNull((String) dataMap.get("DOC_TYPE"));
		int cnt = executeUpdate(transDB, "UPDATE DOC_CONTENTS SET DOC_TYPE = ? WHERE DOC_ID = ?", docType, docId);
		return statusXml(cnt > 0 ? "Success" : "Failure", "<doc_id><![CDATA[" + docId + "]]></doc_id>");
	}

	/**
	 * Recounts the attachments of the documents docIds (ids comma separated) in the content
	 * library, on the caller's connection (the caller commits).
	 */
	public void updateCountOfAttachments(String docIds, String profile_id, String user_id, Connection conn, String chgTerm) throws ITMException
	{
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement("UPDATE USER_DOC_CONTENTS SET ATTACH_COUNT = (SELECT COUNT(1) FROM DOC_TRANSACTION_LINK L WHERE L.DOC_ID = ?)"
					+ " WHERE DOC_ID = ?");
			for (String docId : splitIds(docIds))
			{
				pstmt.setString(1, docId);
				pstmt.setString(2, docId);
				pstmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DocumentHandlerWrapperEJB :updateCountOfAttachments :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, null);
		}
	}

	/**
	 * Removes document docId from the user's content library.
	 */
	public String removeFromContentLibrary(String docId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		int cnt = executeUpdate(getTransDB(userInfo), "DELETE FROM USER_DOC_CONTENTS WHERE DOC_ID = ? AND USER_ID = ?", docId,
				userInfo != null ? userInfo.getLoginCode() : "");
		return statusXml(cnt > 0 ? "Success" : "Failure", "<doc_id><![CDATA[" + checkNull(docId) + "]]></doc_id>");
	}

	/**
	 * Links the documents docIds (comma separated) to transaction refId of object objName.
	 * Returns the number of links changed.
	 */
	public int updateAttachRefId(String objName, String refId, String docIds, String transDB) throws ITMException
	{
		String objRefSer = getRefSer(transDB, objName);
		int cnt = 0;
		for (String id : splitIds(docIds))
		{
			int upd = executeUpdate(transDB, "UPDATE DOC_TRANSACTION_LINK SET REF_SER = ?, REF_ID = ? WHERE DOC_ID = ?", objRefSer, refId, id);
			if (upd == 0)
			{
				upd = executeUpdate(transDB, "INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID) VALUES (?, ?, ?)", id, objRefSer, refId);
			}
			cnt += upd;
		}
		return cnt;
	}

	/**
	 * Moves the documents attached under the temporary id attachIds (the editor's id, made while
	 * the transaction had no id yet) to transaction refId of object objName. Returns the number of
	 * links changed.
	 */
	public int updateAttachIdRefId(String objName, String refId, String attachIds, String transDB) throws ITMException
	{
		String objRefSer = getRefSer(transDB, objName);
		int cnt = 0;
		for (String tempId : splitIds(attachIds))
		{
			cnt += executeUpdate(transDB, "UPDATE DOC_TRANSACTION_LINK SET REF_SER = ?, REF_ID = ? WHERE REF_ID = ?", objRefSer, refId, tempId);
		}
		return cnt;
	}

	/**
	 * The name, type and metadata of the documents attached to transaction refId of series
	 * refSer, as XML; docPath is echoed.
	 */
	public String getAttachmentsMetaData(String refSer, String refId, UserInfoBean userInfo, String docPath) throws RemoteException, ITMException
	{
		ArrayList<LinkedHashMap<String, String>> rows = selectRows(getTransDB(userInfo),
				"SELECT C.DOC_ID, C.DOC_NAME, C.DOC_TYPE, C.DOC_PAGES, C.FILE_METADATA, C.ADD_USER, C.ADD_DATE FROM DOC_TRANSACTION_LINK L"
						+ " INNER JOIN DOC_CONTENTS C ON C.DOC_ID = L.DOC_ID WHERE L.REF_SER = ? AND L.REF_ID = ? ORDER BY C.ADD_DATE", refSer, refId);
		StringBuffer xml = new StringBuffer("<Root>");
		xml.append("<doc_path><![CDATA[").append(checkNull(docPath)).append("]]></doc_path>");
		appendRows(xml, "attachment", rows);
		xml.append("</Root>");
		return xml.toString();
	}

	/**
	 * Links the documents docId (ids comma separated) to the object refId.
	 */
	public void updateRefId(String docId, String refId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		for (String id : splitIds(docId))
		{
			executeUpdate(getTransDB(userInfo), "UPDATE DOC_TRANSACTION_LINK SET REF_ID = ? WHERE DOC_ID = ?", refId, id);
		}
	}

	public void updateNoOfAttachmnets(String docId, String attachmentsCount, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		executeUpdate(getTransDB(userInfo), "UPDATE USER_DOC_CONTENTS SET ATTACH_COUNT = ? WHERE DOC_ID = ?", Integer.valueOf(checkNull(attachmentsCount)),
				docId);
	}

	/**
	 * The documents used by transaction usageID of series usageCategory, as JSON.
	 */
	public String getDocUsageData(String usageID, String usageCategory) throws RemoteException, Exception
	{
		ArrayList<LinkedHashMap<String, String>> rows = selectRows(getTransDB(userInfo), DOC_LINK_SQL
				+ " WHERE L.REF_ID = ? AND L.REF_SER = ? ORDER BY C.DOC_ID", usageID, usageCategory);
		return new JSONArray(rows).toString();
	}

	/**
	 * Saves document usages: docUsageData is a JSON object or array of objects with doc_id,
	 * ref_ser, ref_id and ref_descr. Returns the number saved.
	 */
	public int saveDocUsageData(String docUsageData, UserInfoBean userInfoBean) throws RemoteException, Exception
	{
		String data = checkNull(docUsageData);
		JSONArray usages = data.startsWith("[") ? new JSONArray(data) : new JSONArray().put(new JSONObject(data));
		int cnt = 0;
		for (int i = 0; i < usages.length(); i++)
		{
			JSONObject usage = usages.getJSONObject(i);
			cnt += saveUsage(getTransDB(userInfoBean), usage.optString("doc_id"), usage);
		}
		return cnt;
	}

	/**
	 * Puts the documents the user added into his content library (USER_DOC_CONTENTS) when they
	 * are not there yet; true when the library was checked.
	 */
	public boolean checkAndSaveUserDocumentContents(String userId) throws RemoteException, Exception
	{
		executeUpdate(getTransDB(userInfo), "INSERT INTO USER_DOC_CONTENTS (USER_ID, DOC_ID, DOC_TYPE, DESCR, SH_DESCR, ATTACH_COUNT, DOC_STAT, CREA_DATE)"
				+ " SELECT C.ADD_USER, C.DOC_ID, C.DOC_TYPE, C.DOC_NAME, C.DOC_NAME, (SELECT COUNT(1) FROM DOC_TRANSACTION_LINK L WHERE L.DOC_ID = C.DOC_ID), 'A', C.ADD_DATE"
				+ " FROM DOC_CONTENTS C WHERE C.ADD_USER = ? AND NOT EXISTS (SELECT 1 FROM USER_DOC_CONTENTS U WHERE U.DOC_ID = C.DOC_ID AND U.USER_ID = C.ADD_USER)",
				userId);
		return true;
	}

	/**
	 * The user's content library with the link to view each document, as XML; errors are logged
	 * and give an empty string.
	 */
	public String getUserDocContentsLinkByUserId(String userId, String transDb)
	{
		try
		{
			ArrayList<LinkedHashMap<String, String>> rows = selectRows(transDb,
					"SELECT DOC_ID, DOC_TYPE, DESCR, SH_DESCR, ATTACH_COUNT, DOC_STAT, CREA_DATE FROM USER_DOC_CONTENTS WHERE USER_ID = ? ORDER BY CREA_DATE, DOC_ID",
					userId);
			for (LinkedHashMap<String, String> row : rows)
			{
				row.put("link", "DocumentViewerServlet?ACTION=GET_DOCUMENT&DOC_ID=" + row.get("doc_id"));
			}
			return rowsToXml("document", rows);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DocumentHandlerWrapperEJB :getUserDocContentsLinkByUserId :==>" + e.getMessage());
			return "";
		}
	}

	/**
	 * Where document docID is used (its transaction links), as JSON.
	 */
	public String getDocUsage(String docID, String transDB) throws RemoteException, Exception
	{
		return new JSONArray(selectRows(transDB, "SELECT DOC_ID, REF_SER, REF_ID, REF_DESCR FROM DOC_TRANSACTION_LINK WHERE DOC_ID = ?", docID)).toString();
	}

	/**
	 * Saves the usage (JSON with ref_ser, ref_id, ref_descr) of document docID as its
	 * transaction link.
	 */
	public String saveToDocTransLink(String docUsageData, String docID) throws RemoteException, Exception
	{
		int cnt = saveUsage(getTransDB(userInfo), docID, new JSONObject(checkNull(docUsageData)));
		return statusXml(cnt > 0 ? "Success" : "Failure", "<doc_id><![CDATA[" + checkNull(docID) + "]]></doc_id>");
	}

	/**
	 * Copies a content column: the value of columnName of the sourceTableName row whose
	 * whereClause1 column equals where1Value is written to columnName2 of the targetTableName rows
	 * whose whereClause2 column has that value. sourceConDb/targetConDb name the connection
	 * settings (sourceDB/targetDB are used when those are empty). Returns the number of rows
	 * written, as XML.
	 */
	public String documentMigration(String sourceConDb, String sourceTableName, String columnName, String targetConDb, String targetTableName,
			String columnName2, String whereClause1, String where1Value, String whereClause2, UserInfoBean userInfo, String sourceDB, String targetDB)
			throws ITMException
	{
		for (String name : new String[] { sourceTableName, columnName, targetTableName, columnName2, whereClause1, whereClause2 })
		{
			if (!checkNull(name).matches("[A-Za-z0-9_$#.]+"))
			{
				throw new ITMException(new Exception("Invalid name [" + name + "]"));
			}
		}
		String srcDb = checkNull(sourceConDb).length() > 0 ? sourceConDb : sourceDB;
		String tgtDb = checkNull(targetConDb).length() > 0 ? targetConDb : targetDB;
		byte[] content = getContent(srcDb, "SELECT " + columnName + " FROM " + sourceTableName + " WHERE " + whereClause1 + " = ?", where1Value);
		int cnt = executeUpdate(tgtDb, "UPDATE " + targetTableName + " SET " + columnName2 + " = ? WHERE " + whereClause2 + " = ?", content, where1Value);
		BaseLogger.log("3", userInfo, null, "DocumentHandlerWrapperEJB.documentMigration rows [" + cnt + "]");
		return statusXml(cnt > 0 ? "Success" : "Failure", "<count>" + cnt + "</count>");
	}

	/**
	 * The attachment settings of object configType (OBJ_ATTACH_CONFIG), as JSON.
	 */
	public String getFileConfigurationsMetadata(String configType, String transDB) throws RemoteException, ITMException
	{
		return new JSONArray(selectRows(transDB,
				"SELECT OBJ_NAME, LINE_NO, DOC_TYPE, DESCR, MANDATORY, MAX_SIZE, FILE_TYPES FROM OBJ_ATTACH_CONFIG WHERE OBJ_NAME = ? ORDER BY LINE_NO", configType))
				.toString();
	}

	/**
	 * The attachments of the transactions tranIds (ids comma separated) of series refSer, as
	 * XML.
	 */
	public String getBulkAttachment(String refSer, String tranIds, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		StringBuffer xml = new StringBuffer("<Root>");
		for (String id : splitIds(tranIds))
		{
			appendRows(xml, "attachment", selectRows(getTransDB(userInfo), DOC_LINK_SQL + " WHERE L.REF_SER = ? AND L.REF_ID = ? ORDER BY C.DOC_ID",
					refSer, id));
		}
		xml.append("</Root>");
		return xml.toString();
	}

	/**
	 * Removes every attachment of the transactions tranIds (ids comma separated) of series
	 * refSer.
	 */
	public String deleteBulkAttachments(String refSer, String tranIds, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		for (String id : splitIds(tranIds))
		{
			updateAttachments(id, refSer, true, userInfo);
		}
		return statusXml("Success", "");
	}

	/**
	 * Completes the results of a document search with each document's name and type, grouped
	 * by document type: [{"doc_type": ..., "lookup_type": searchType, "documents": [...]}]. A
	 * result is a document id or an object holding doc_id.
	 */
	public JSONArray getDocTypeList(JSONArray resultData, String searchType, UserInfoBean userInfo) throws ITMException
	{
		LinkedHashMap<String, JSONArray> byType = new LinkedHashMap<String, JSONArray>();
		for (int i = 0; i < resultData.length(); i++)
		{
			Object item = resultData.get(i);
			JSONObject doc = item instanceof JSONObject ? (JSONObject) item : new JSONObject().put("doc_id", String.valueOf(item));
			String docId = doc.optString("doc_id", doc.optString("DOC_ID"));
			ArrayList<LinkedHashMap<String, String>> rows = selectRows(getTransDB(userInfo), "SELECT DOC_NAME, DOC_TYPE FROM DOC_CONTENTS WHERE DOC_ID = ?",
					docId);
			if (rows.isEmpty())
			{
				continue;
			}
			doc.put("doc_id", docId);
			doc.put("doc_name", rows.get(0).get("doc_name"));
			String docType = rows.get(0).get("doc_type");
			if (!byType.containsKey(docType))
			{
				byType.put(docType, new JSONArray());
			}
			byType.get(docType).put(doc);
		}
		JSONArray typeList = new JSONArray();
		for (Iterator<String> it = byType.keySet().iterator(); it.hasNext();)
		{
			String docType = it.next();
			typeList.put(new JSONObject().put("doc_type", docType).put("lookup_type", checkNull(searchType)).put("documents", byType.get(docType)));
		}
		return typeList;
	}

	// ---------------------------------------------------------------- helpers

	private int saveUsage(String transDB, String docId, JSONObject usage) throws ITMException
	{
		String refSer = usage.optString("ref_ser"), refId = usage.optString("ref_id"), refDescr = usage.optString("ref_descr");
		int cnt = executeUpdate(transDB, "UPDATE DOC_TRANSACTION_LINK SET REF_SER = ?, REF_ID = ?, REF_DESCR = ? WHERE DOC_ID = ?", refSer, refId, refDescr,
				docId);
		if (cnt == 0)
		{
			cnt = executeUpdate(transDB, "INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, REF_DESCR) VALUES (?, ?, ?, ?)", docId, refSer, refId,
					refDescr);
		}
		return cnt;
	}

	private String insertDocument(String transDB, String docName, String docType, String addUser, byte[] content, byte[] icon) throws ITMException
	{
		String docId = newId("D");
		executeUpdate(transDB, "INSERT INTO DOC_CONTENTS (DOC_ID, DOC_NAME, DOC_TYPE, DOC_OBJECT, ICON, ADD_USER, ADD_DATE, DOC_PAGES) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				docId, checkNull(docName), checkNull(docType), content, (icon != null && icon.length > 0) ? icon : null, checkNull(addUser),
				new Timestamp(System.currentTimeMillis()), Integer.valueOf(1));
		return docId;
	}

	private String getRefSer(String transDB, String objName) throws ITMException
	{
		String refSer = selectValue(transDB, "SELECT REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
		return refSer.length() > 0 ? refSer : checkNull(objName);
	}

	private String newId(String prefix)
	{
		return prefix + new SimpleDateFormat("yyMMddHHmmss").format(new java.util.Date()) + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
	}

	private File getStoreDir()
	{
		String base = CommonConstants.CONTENT_MGMT_HOME;
		if (checkNull(base).length() == 0)
		{
			base = CommonConstants.APPLICATION_CONTEXT != null ? CommonConstants.APPLICATION_CONTEXT + File.separator + "temp" : System.getProperty("java.io.tmpdir");
		}
		File dir = new File(base, "documents");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return dir;
	}

	private String getTransDB(UserInfoBean userInfo)
	{
		UserInfoBean info = userInfo != null ? userInfo : this.userInfo;
		return info != null ? checkNull(info.getTransDB()) : "";
	}

	private Connection getConnection(String transDB) throws Exception
	{
		return new ConnDriver().getConnectDB(checkNull(transDB).length() > 0 ? transDB : "Driver");
	}

	private String tagValue(Document dom, String tagName)
	{
		NodeList nodes = dom.getElementsByTagName(tagName);
		return nodes.getLength() > 0 ? checkNull(nodes.item(0).getTextContent()) : "";
	}

	private ArrayList<String> splitIds(String ids)
	{
		ArrayList<String> idList = new ArrayList<String>();
		for (String id : checkNull(ids).split(","))
		{
			if (id.trim().length() > 0)
			{
				idList.add(id.trim());
			}
		}
		return idList;
	}

	private void setParams(PreparedStatement pstmt, Object... params) throws Exception
	{
		for (int i = 0; i < params.length; i++)
		{
			if (params[i] instanceof byte[])
			{
				pstmt.setBytes(i + 1, (byte[]) params[i]);
			}
			else if (params[i] == null)
			{
				pstmt.setNull(i + 1, java.sql.Types.BLOB);
			}
			else
			{
				pstmt.setObject(i + 1, params[i]);
			}
		}
	}

	private int executeUpdate(String transDB, String sql, Object... params) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = getConnection(transDB);
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			setParams(pstmt, params);
			int cnt = pstmt.executeUpdate();
			conn.commit();
			return cnt;
		}
		catch (Exception e)
		{
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (Exception re)
			{
			}
			BaseLogger.log("0", userInfo, null, "Exception :DocumentHandlerWrapperEJB :executeUpdate [" + sql + "] :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
	}

	private ArrayList<LinkedHashMap<String, String>> selectRows(String transDB, String sql, Object... params) throws ITMException
	{
		ArrayList<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(transDB);
			pstmt = conn.prepareStatement(sql);
			setParams(pstmt, params);
			rs = pstmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next())
			{
				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				for (int c = 1; c <= meta.getColumnCount(); c++)
				{
					row.put(meta.getColumnLabel(c).toLowerCase(), checkNull(rs.getString(c)));
				}
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DocumentHandlerWrapperEJB :selectRows [" + sql + "] :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return rows;
	}

	private String selectValue(String transDB, String sql, Object... params) throws ITMException
	{
		ArrayList<LinkedHashMap<String, String>> rows = selectRows(transDB, sql, params);
		return rows.isEmpty() ? "" : rows.get(0).values().iterator().next();
	}

	private byte[] getContent(String transDB, String sql, Object... params) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(transDB);
			pstmt = conn.prepareStatement(sql);
			setParams(pstmt, params);
			rs = pstmt.executeQuery();
			return rs.next() ? rs.getBytes(1) : null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DocumentHandlerWrapperEJB :getContent [" + sql + "] :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	private String rowsToXml(String rowTag, ArrayList<LinkedHashMap<String, String>> rows)
	{
		StringBuffer xml = new StringBuffer("<Root>");
		appendRows(xml, rowTag, rows);
		xml.append("</Root>");
		return xml.toString();
	}

	private void appendRows(StringBuffer xml, String rowTag, ArrayList<LinkedHashMap<String, String>> rows)
	{
		for (LinkedHashMap<String, String> row : rows)
		{
			xml.append("<").append(rowTag).append(">");
			for (String col : row.keySet())
			{
				xml.append("<").append(col).append("><![CDATA[").append(row.get(col)).append("]]></").append(col).append(">");
			}
			xml.append("</").append(rowTag).append(">");
		}
	}

	private String statusXml(String status, String detail)
	{
		return "<Root><status><![CDATA[" + status + "]]></status>" + detail + "</Root>";
	}

	private String checkNull(String value)
	{
		return value == null ? "" : value.trim();
	}
}
