package ibase.ai.entityid;

import org.json.JSONObject;

/**
 * The trail of one document's processing (InvoiceReader): one entry per step of the document
 * type's processing method, each telling what was sent to the step, what came back and the error,
 * if any.
 */
public class DocumentProcessTrail
{
	/**
	 * The trail before any step ran: each step of procMethods (the "-" separated parts of
	 * procApiName) with an empty entry.
	 */
	public JSONObject createDocTrailJSON(String[] procMethods, String procApiName) throws Exception
	{
		// A null procMethods gives an empty trail.
		JSONObject trail = new JSONObject();
		for (int i = 0; procMethods != null && i < procMethods.length; i++)
		{
			// Null or blank step names get no entry. A repeated name keeps one entry, because put
			// replaces it.
			if (procMethods[i] != null && procMethods[i].trim().length() > 0)
			{
				trail.put(procMethods[i], new JSONObject());
			}
		}
		return trail;
	}

	/** The trail entry of one step: its request parameters, its data and its error. */
	public JSONObject setProcTrailJSON(String procApiName, String data, String reqParams, String error) throws Exception
	{
		JSONObject entry = new JSONObject();
		// Null arguments are stored as empty strings, so every entry has all five keys.
		entry.put("proc_mtd", procApiName == null ? "" : procApiName);
		entry.put("req_params", reqParams == null ? "" : reqParams);
		entry.put("data", data == null ? "" : data);
		entry.put("error", error == null ? "" : error);
		// "S" when there is no error text, else "E". An empty error counts as success.
		entry.put("status", (error == null || error.length() == 0) ? "S" : "E");
		return entry;
	}
}
