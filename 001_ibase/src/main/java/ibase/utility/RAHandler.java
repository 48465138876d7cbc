package ibase.utility;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory store used instead of the Infinispan cache when CommonConstants.CACHE_OPT is 0:
 * per login code, the list of RAHandlerTO entries recorded by ProcessServlet. Readers
 * (ProcessServlet.getSummaryXMLString, ITMValidatorServlet) take the newest (last) entry.
 * The map is shared by the whole application, so it is static and thread safe.
 */
public class RAHandler
{
	private static final Map<String, ArrayList<RAHandlerTO>> USER_RA_TO = new ConcurrentHashMap<String, ArrayList<RAHandlerTO>>();

	/**
	 * The store itself: login code to the user's entries, oldest first.
	 */
	public static Map<String, ArrayList<RAHandlerTO>> getUserRATO()
	{
		return USER_RA_TO;
	}

	/**
	 * Records an entry for the user. An earlier entry with the same key (tranId) is replaced, and
	 * the new one becomes the newest (last) of the list. A null user or entry is ignored.
	 */
	public static void updateRA(String userId, RAHandlerTO raHandlerTO)
	{
		if (userId == null || raHandlerTO == null)
		{
			BaseLogger.log("3", null, null, "RAHandler.updateRA : nothing to record for user [" + userId + "]");
			return;
		}
		// The get, copy and put must run as one step. Without the lock, two updates for the same
		// user could each copy the old list, and one entry would be lost.
		synchronized (USER_RA_TO)
		{
			ArrayList<RAHandlerTO> raHandlerTOs = USER_RA_TO.get(userId);
			ArrayList<RAHandlerTO> newList = new ArrayList<RAHandlerTO>();
			if (raHandlerTOs != null)
			{
				for (RAHandlerTO existing : raHandlerTOs)
				{
					// Two entries with a null tranId count as the same key, so only one of them is
					// kept.
					boolean sameKey = existing.getTranId() == null ? raHandlerTO.getTranId() == null : existing.getTranId().equals(raHandlerTO.getTranId());
					if (!sameKey)
					{
						newList.add(existing);
					}
				}
			}
			newList.add(raHandlerTO);
			// A new list is put each time, so readers holding the old list never see it change.
			USER_RA_TO.put(userId, newList);
		}
		BaseLogger.log("3", null, null, "RAHandler.updateRA : user [" + userId + "] entry [" + raHandlerTO + "]");
	}
}
