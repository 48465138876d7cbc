package ibase.webitm.utility;

import java.io.Serializable;

/**
 * Record of one document management system (DMS) connection's use, kept in the shared
 * connection cache (InfinispanEJB) under the connection's key. It is Serializable because the
 * remote cache stores it in serialized form.
 */
public class DMSConnLogMonitor implements Serializable
{
	/**
	 * Serialized copies already held by the cache stay readable only while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
