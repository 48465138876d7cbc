package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.UUID;

import javax.ejb.Stateless;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the tags users put on the HTML elements of a document (HTMLTaggingStorageServlet): one
 * HTML_TAG_STORAGE row per tag, located by reference series, reference id and element id, with
 * the tag's own fields as JSON (TAG_DATA, which carries the tag id as "id").
 */
@Stateless
public class HTMLTaggingStorageEJB implements HTMLTaggingStorageRemote
{
	/**
	 * Stores a new tag: tagData is the tag as JSON with REF_SER, REF_ID and ELEMENT_ID; the tag
	 * gets a new "id". Answers the stored tag with its locator.
	 */
	@Override
	public String insertTag(String tagData, String userId, String tranDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			JSONObject tag = new JSONObject(tagData);
			// The locator fields are removed so that TAG_DATA keeps only the tag's own fields.
			// They are put back for the answer. A missing field is stored as "".
			String refSer = tag.has("REF_SER") ? String.valueOf(tag.remove("REF_SER")) : "";
			String refId = tag.has("REF_ID") ? String.valueOf(tag.remove("REF_ID")) : "";
			String elementId = tag.has("ELEMENT_ID") ? String.valueOf(tag.remove("ELEMENT_ID")) : "";
			// Any "id" in the input is replaced by a new random UUID, which is also the TAG_ID
			// key.
			String tagId = UUID.randomUUID().toString();
			tag.put("id", tagId);
			conn = getConnection(tranDB);
			pstmt = conn.prepareStatement("INSERT INTO HTML_TAG_STORAGE (TAG_ID, REF_SER, REF_ID, ELEMENT_ID, TAG_DATA, CHG_USER, CHG_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)");
			pstmt.setString(1, tagId);
			pstmt.setString(2, refSer);
			pstmt.setString(3, refId);
			pstmt.setString(4, elementId);
			pstmt.setString(5, tag.toString());
			pstmt.setString(6, userId);
			pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			pstmt.executeUpdate();
			// The commit comes before the answer is built, so the answer describes a stored row.
			conn.commit();
			tag.put("REF_SER", refSer);
			tag.put("REF_ID", refId);
			tag.put("ELEMENT_ID", elementId);
			return tag.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :HTMLTaggingStorageEJB :insertTag() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
	}

	/**
	 * Replaces the fields of the tag whose "id" is in tagData at the given element. Answers the
	 * number of tags changed.
	 */
	@Override
	public int updateTag(String refSer, String refId, String elementId, String tagData, String userId, String tranDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			JSONObject tag = new JSONObject(tagData);
			conn = getConnection(tranDB);
			// All four keys must match. The tag id is the "id" in tagData, so tagData without "id"
			// matches nothing and gives 0. TAG_DATA is stored as given; locator keys in it are not
			// removed here, unlike in insertTag.
			pstmt = conn.prepareStatement("UPDATE HTML_TAG_STORAGE SET TAG_DATA = ?, CHG_USER = ?, CHG_DATE = ? WHERE TAG_ID = ? AND REF_SER = ? AND REF_ID = ? AND ELEMENT_ID = ?");
			pstmt.setString(1, tag.toString());
			pstmt.setString(2, userId);
			pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(4, tag.optString("id"));
			pstmt.setString(5, E12GenericUtility.checkNull(refSer));
			pstmt.setString(6, E12GenericUtility.checkNull(refId));
			pstmt.setString(7, E12GenericUtility.checkNull(elementId));
			// 0 means no tag matched. It is not an error.
			int count = pstmt.executeUpdate();
			conn.commit();
			return count;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :HTMLTaggingStorageEJB :updateTag() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
	}

	/**
	 * Deletes the tag tagId of the given element. Answers the number of tags deleted.
	 */
	@Override
	public int deleteTag(String refSer, String refId, String elementId, String tagId, String userId, String tranDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = getConnection(tranDB);
			// A tag id is deleted only at the element given. userId is used for the log only.
			pstmt = conn.prepareStatement("DELETE FROM HTML_TAG_STORAGE WHERE TAG_ID = ? AND REF_SER = ? AND REF_ID = ? AND ELEMENT_ID = ?");
			pstmt.setString(1, E12GenericUtility.checkNull(tagId));
			pstmt.setString(2, E12GenericUtility.checkNull(refSer));
			pstmt.setString(3, E12GenericUtility.checkNull(refId));
			pstmt.setString(4, E12GenericUtility.checkNull(elementId));
			int count = pstmt.executeUpdate();
			conn.commit();
			BaseLogger.log("3", null, null, "HTMLTaggingStorageEJB :deleteTag() :user [" + userId + "] tag [" + tagId + "] deleted [" + count + "]");
			return count;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :HTMLTaggingStorageEJB :deleteTag() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
	}

	/**
	 * The tags of a document (refSer, refId), of one element when elementId is given, as
	 * {"tags":[tag, ...]}, each tag with its locator, oldest first.
	 */
	@Override
	public String searchTags(String refSer, String refId, String elementId, String userId, String tranDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String element = E12GenericUtility.checkNull(elementId);
			conn = getConnection(tranDB);
			// The element filter is added only when elementId is given. Updates change CHG_DATE,
			// so "oldest first" means least recently changed. TAG_ID breaks ties between equal
			// timestamps.
			pstmt = conn.prepareStatement("SELECT REF_SER, REF_ID, ELEMENT_ID, TAG_DATA FROM HTML_TAG_STORAGE WHERE REF_SER = ? AND REF_ID = ?"
					+ (element.length() > 0 ? " AND ELEMENT_ID = ?" : "") + " ORDER BY CHG_DATE, TAG_ID");
			pstmt.setString(1, E12GenericUtility.checkNull(refSer));
			pstmt.setString(2, E12GenericUtility.checkNull(refId));
			if (element.length() > 0)
			{
				pstmt.setString(3, element);
			}
			rs = pstmt.executeQuery();
			JSONArray tags = new JSONArray();
			while (rs.next())
			{
				JSONObject tag = new JSONObject(E12GenericUtility.checkNull(rs.getString("TAG_DATA")));
				// The column values override any same-named keys inside TAG_DATA.
				tag.put("REF_SER", rs.getString("REF_SER"));
				tag.put("REF_ID", rs.getString("REF_ID"));
				tag.put("ELEMENT_ID", rs.getString("ELEMENT_ID"));
				tags.put(tag);
			}
			return new JSONObject().put("tags", tags).toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :HTMLTaggingStorageEJB :searchTags() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	private Connection getConnection(String tranDB) throws Exception
	{
		String transDB = E12GenericUtility.checkNull(tranDB).trim();
		return new ConnDriver().getConnectDB(transDB.length() > 0 ? transDB : "Driver");
	}
}
