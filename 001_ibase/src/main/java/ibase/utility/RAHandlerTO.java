package ibase.utility;

/**
 * One entry of the per-user list kept by RAHandler when caching is off: the key it was stored
 * under (ProcessServlet passes objName~login~enterprise~site), the user, a flag ("A"), the
 * object name and the data (a detail DOM string) to publish for that object.
 */
public class RAHandlerTO
{
	private String tranId = null;
	private String userId = null;
	private String flag = null;
	private String object = null;
	private String data = null;

	/**
	 * All fields stay null with this constructor; there are no setters, so only the full
	 * constructor fills an entry.
	 */
	public RAHandlerTO()
	{
	}

	public RAHandlerTO(String tranId, String userId, String flag, String object, String data)
	{
		this.tranId = tranId;
		this.userId = userId;
		this.flag = flag;
		this.object = object;
		this.data = data;
	}

	public String getTranId()
	{
		return tranId;
	}

	public String getObject()
	{
		return object;
	}

	public String getData()
	{
		return data;
	}

	/**
	 * Leaves out data, so logging an entry never prints the detail DOM string it carries.
	 */
	@Override
	public String toString()
	{
		return "RAHandlerTO[tranId=" + tranId + ", userId=" + userId + ", flag=" + flag + ", object=" + object + "]";
	}
}
