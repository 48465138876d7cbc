package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Remote;

/**
 * Remote view of HTMLTaggingStorageEJB: the tags stored on the HTML elements of a document
 * (reference series, reference id, element id), as JSON.
 */
@Remote
public interface HTMLTaggingStorageRemote
{
	/**
	 * insertTag answers the stored tag JSON. updateTag and deleteTag answer row counts, which are
	 * 0 when nothing matched.
	 */
	public String insertTag(String tagData, String userId, String tranDB) throws ITMException;

	public int updateTag(String refSer, String refId, String elementId, String tagData, String userId, String tranDB) throws ITMException;

	public int deleteTag(String refSer, String refId, String elementId, String tagId, String userId, String tranDB) throws ITMException;

	public String searchTags(String refSer, String refId, String elementId, String userId, String tranDB) throws ITMException;
}
