package ibase.webitm.utility;

import java.io.InputStream;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The work of DocumentViewerService, with the token rule of DocumentHandlerServiceUtility.
 */
public class DocumentViewerServiceUtility extends DocumentHandlerServiceUtility
{
	/**
	 * The preview image (DOC_CONTENTS.ICON, Base64) of the first document attached to transaction
	 * refId of series refSer: {"DOC_ID", "DOC_NAME", "PREVIEW_IMAGE"}; PREVIEW_IMAGE is "" when
	 * there is no such document or it has no preview.
	 */
	public JSONObject getPreviewImage(String objName, String refId, String tokenId, String refSer) throws Exception
	{
		if (!validateToken(tokenId, "DocumentViewerService"))
		{
			return getFailure();
		}
		// Preset to "", so the key is there when no document exists or it has no icon.
		JSONObject result = new JSONObject().put("PREVIEW_IMAGE", "");
		JSONArray documents = new JSONArray(getDocumentHandler().getDocUsageData(refId, refSer));
		if (documents.length() > 0)
		{
			// Only the first row of getDocUsageData is used; DOC_ID and DOC_NAME are absent when
			// there are no rows.
			String docId = documents.getJSONObject(0).getString("doc_id");
			result.put("DOC_ID", docId).put("DOC_NAME", documents.getJSONObject(0).getString("doc_name"));
			try (InputStream image = getDocumentHandler().getDocumentInputStream(docId, "ICON", userInfo, refSer))
			{
				result.put("PREVIEW_IMAGE", Base64.getEncoder().encodeToString(image.readAllBytes()));
			}
			catch (ITMException e)
			{
				// no preview image stored for the document
			}
		}
		return result;
	}
}
