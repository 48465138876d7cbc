/*
 * Stores and reads several kinds of values (DWObject, form data strings, a list of users,
 * connection monitors, image bytes, popup and intent metadata, DMS connection monitors and
 * stateful JSON data) through one cache with typed get, put, remove, clear and key-set operations.
 * CommonConstants.CACHE_OPT is read on every call: 1 uses the injected embedded container's
 * default cache, 2 uses the Hot Rod remote cache "myDefault" opened in initCache. In both modes
 * every typed field refers to that single cache, so all kinds share one key space, a clear of any
 * kind empties every kind, and reads test the value's class so a value of another kind is not
 * returned. initCache must have run before any operation, CACHE_OPT must keep the value it had
 * then, and releaseCache stops the remote manager. Key-by-key maintenance in clearCacheWithtype
 * and getCacheCount walks keys only in mode 1.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnectionMonitor;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.DMSConnLogMonitor;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.InfinispanLogger;
import ibase.webitm.utility.PopUpProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.Stateless;

import org.infinispan.Cache;
import org.infinispan.client.hotrod.RemoteCache;
import org.infinispan.client.hotrod.RemoteCacheManager;
import org.infinispan.client.hotrod.configuration.Configuration;
import org.infinispan.client.hotrod.configuration.ConfigurationBuilder;
import org.infinispan.manager.CacheContainer;
import org.json.JSONArray;

/**
 * Callers reach this bean through InfinispanLocal or InfinispanRemote. The setters below replace
 * the raw handles, so a setter call changes which store later operations of this instance use.
 */
@Stateless
public class InfinispanEJB implements InfinispanLocal,InfinispanRemote{

	/**
	 * Injected by JNDI name before initCache runs. In mode 1 every local field comes from this
	 * container's default cache, and getKeySets, clearCacheWithtype and removeFromCache also read
	 * that cache directly through it.
	 */
	@Resource(lookup = "java:jboss/infinispan/container/myCache")
	public CacheContainer container;
	
	/**
	 * Remote handles are set only when CACHE_OPT is 2. All nine come from
	 * rcm.getCache("myDefault"), so they address the same server cache and differ only in the
	 * value type the compiler assumes.
	 */
	private RemoteCache<String, DWObject> cache;
	private RemoteCache<String, String> formDataCache;
	private RemoteCache<String, ArrayList<String>> userCache;
	private RemoteCache<String, ConnectionMonitor> connectionCache;
	private RemoteCache<String, byte[]> imageCache;
	private RemoteCache<String, HashMap<String, PopUpProperties>> popupMetadataCache;
	private RemoteCache<String, JSONArray> remoteIntentMetadata;
	private RemoteCache<String, DMSConnLogMonitor> dmsConnectionCache;
	private RemoteCache<String, JSONArray> remoteStatefulDataCache;
	/**
	 * Kept so that releaseCache can stop it; it stays null in mode 1.
	 */
	private RemoteCacheManager remoteCacheManager;
	
	/**
	 * Embedded handles are set only when CACHE_OPT is 1. All nine come from container.getCache(),
	 * the default cache, so they share entries with each other and with the container.
	 */
	private Cache<String, DWObject> localCache;
	private Cache<String, String> localFormDataCache;
	private Cache<String, ArrayList<String>> localUserCache;
	private Cache<String, ConnectionMonitor> localConnectionCache;
	private Cache<String, byte[]> localImageCache;
	private Cache<String, HashMap<String, PopUpProperties>> localPopupMetadataCache;
	private Cache<String, JSONArray> localIntentMetadata;
	private Cache<String, DMSConnLogMonitor> dmsLocalConnectionCache;
	private Cache<String, JSONArray> statefulDataCache;
	
	/**
	 * These accessors hand out the raw handles. A caller using them goes past the CACHE_OPT checks
	 * and the instanceof tests of the typed methods below.
	 */
	@Override
	public CacheContainer getContainer() {
		return container;
	}

	@Override
	public void setContainer(CacheContainer container) {
		this.container = container;
	}

	@Override
	public RemoteCache<String,DWObject> getCache() {
		return cache;
	}

	@Override
	public void setCache(RemoteCache<String,DWObject> cache) {
		this.cache = cache;
	}

	@Override
	public RemoteCache<String, String> getFormDataCache() {
		return formDataCache;
	}

	@Override
	public void setFormDataCache(RemoteCache<String, String> formDataCache) {
		this.formDataCache = formDataCache;
	}
	
	@Override
	public RemoteCache<String, ArrayList<String>> getUserCache() {
		return userCache;
	}

	@Override
	public void setUserCache(RemoteCache<String, ArrayList<String>> userCache) {
		this.userCache = userCache;
	}

	@Override
	public RemoteCache<String,ConnectionMonitor> getConnectionCache() {
		return connectionCache;
	}

	@Override
	public void setConnectionCache(RemoteCache<String,ConnectionMonitor> connectionCache) {
		this.connectionCache = connectionCache;
	}
	
	@Override
	public RemoteCache<String,byte[]> getImageCache() {
		return imageCache;
	}

	@Override
	public void setImageCache(RemoteCache<String,byte[]> imageCache) {
		this.imageCache = imageCache;
	}
	@Override
	public RemoteCache<String, HashMap<String, PopUpProperties>> getPopupMetadataCache() {
		return popupMetadataCache;
	}

	@Override
	public void setPopupMetadataCache(RemoteCache<String, HashMap<String, PopUpProperties>> popupMetadataCache) {
		this.popupMetadataCache = popupMetadataCache;
	}
	
	@Override
	public RemoteCache<String, JSONArray> getRemoteIntentMetadata() {
		return remoteIntentMetadata;
	}

	@Override
	public void setRemoteIntentMetadata(RemoteCache<String, JSONArray> remoteIntentMetadata) {
		this.remoteIntentMetadata = remoteIntentMetadata;
	}
	
	@Override
	public RemoteCache<String, DMSConnLogMonitor> getDmsConnectionCache() {
		return dmsConnectionCache;
	}

	@Override
	public void setDmsConnectionCache(RemoteCache<String, DMSConnLogMonitor> dmsConnectionCache) {
		this.dmsConnectionCache = dmsConnectionCache;
	}

	@Override
	public RemoteCache<String, JSONArray> getRemoteStatefulDataCache() {
		return remoteStatefulDataCache;
	}

	@Override
	public void setRemoteStatefulDataCache(RemoteCache<String, JSONArray> remoteStatefulDataCache) {
		this.remoteStatefulDataCache = remoteStatefulDataCache;
	}

	@Override
	public Cache<String, DWObject> getLocalCache() {
		return localCache;
	}

	@Override
	public void setLocalCache(Cache<String, DWObject> localCache) {
		this.localCache = localCache;
	}

	@Override
	public Cache<String, String> getLocalFormDataCache() {
		return localFormDataCache;
	}

	@Override
	public void setLocalFormDataCache(Cache<String, String> localFormDataCache) {
		this.localFormDataCache = localFormDataCache;
	}

	@Override
	public Cache<String, ArrayList<String>> getLocalUserCache() {
		return localUserCache;
	}

	@Override
	public void setLocalUserCache(Cache<String, ArrayList<String>> localUserCache) {
		this.localUserCache = localUserCache;
	}

	@Override
	public Cache<String, ConnectionMonitor> getLocalConnectionCache() {
		return localConnectionCache;
	}

	@Override
	public void setLocalConnectionCache(Cache<String, ConnectionMonitor> localConnectionCache) {
		this.localConnectionCache = localConnectionCache;
	}

	@Override
	public Cache<String, byte[]> getLocalImageCache() {
		return localImageCache;
	}

	@Override
	public void setLocalImageCache(Cache<String, byte[]> localImageCache) {
		this.localImageCache = localImageCache;
	}

	@Override
	public Cache<String, HashMap<String, PopUpProperties>> getLocalPopupMetadataCache() {
		return localPopupMetadataCache;
	}

	@Override
	public void setLocalPopupMetadataCache(Cache<String, HashMap<String, PopUpProperties>> localPopupMetadataCache) {
		this.localPopupMetadataCache = localPopupMetadataCache;
	}

	@Override
	public Cache<String, JSONArray> getLocalIntentMetadata() {
		return localIntentMetadata;
	}

	@Override
	public void setLocalIntentMetadata(Cache<String, JSONArray> localIntentMetadata) {
		this.localIntentMetadata = localIntentMetadata;
	}

	@Override
	public Cache<String, DMSConnLogMonitor> getDmsLocalConnectionCache() {
		return dmsLocalConnectionCache;
	}

	@Override
	public void setDmsLocalConnectionCache(Cache<String, DMSConnLogMonitor> dmsLocalConnectionCache) {
		this.dmsLocalConnectionCache = dmsLocalConnectionCache;
	}
	

	@Override
	public Cache<String, JSONArray> getStatefulDataCache() {
		return statefulDataCache;
	}

	@Override
	public void setStatefulDataCache(Cache<String, JSONArray> statefulDataCache) {
		this.statefulDataCache = statefulDataCache;
	}


	/**
	 * Runs once per bean instance after injection and picks the backing store from CACHE_OPT. The
	 * remote branch builds a new RemoteCacheManager for every bean instance and stops it when the
	 * instance is destroyed.
	 * Any mode other than 1 or 2 throws, so the bean cannot be created when caching is turned off.
	 */
	@PostConstruct
	public void initCache() throws ITMException{
		
		InfinispanLogger.log("2", null, null, "In initCache CommonConstants.CACHE_OPT:[" + CommonConstants.CACHE_OPT + "]");
		if(CommonConstants.CACHE_OPT == 1)
		{
			// The generic type on each field is not checked at runtime, so any field can see
			// values written through any other field of this group.
			localCache = container.getCache();
			localFormDataCache = container.getCache();
			localUserCache = container.getCache();
			localConnectionCache = container.getCache();
			localImageCache = container.getCache();
			localPopupMetadataCache = container.getCache();
			localIntentMetadata  = container.getCache();
			dmsLocalConnectionCache = container.getCache();
			statefulDataCache = container.getCache();
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			//Fetching the ipaddress of the server of the container on which infinispan container jar is placed
			String host = CommonConstants.INFINISPAN_SERVER_HOST;
			//Fetching the port number of the server of the container on which infinispan container jar is placed
			int port = CommonConstants.INFINISPAN_SERVER_PORT;
			
			//Configuration that connects to Infinispan container
			Configuration config = new ConfigurationBuilder().addServer().host(host).port(port).build();

			//Remote CacheManager configured by above configuration
			RemoteCacheManager rcm = new RemoteCacheManager(config);
			remoteCacheManager = rcm;
			
			// Every field gets the same named cache. A key written by put is visible to
			// getFormData, getImage and the rest, which is why the typed reads test the value's
			// class.
			cache = rcm.getCache("myDefault");
			formDataCache = rcm.getCache("myDefault");
			userCache = rcm.getCache("myDefault");
			connectionCache = rcm.getCache("myDefault");
			imageCache = rcm.getCache("myDefault");
			popupMetadataCache = rcm.getCache("myDefault");
			remoteIntentMetadata  = rcm.getCache("myDefault");
			dmsConnectionCache = rcm.getCache("myDefault");
			remoteStatefulDataCache = rcm.getCache("myDefault");
			
		}
		else
		{
			throw new ITMException(new Exception("Disable Infinispan Cache."));
		} 
		
	}

	/**
	 * Runs when the container discards this instance. Stopping the manager ends its client to the
	 * server. In mode 1 nothing is released here, because the embedded cache belongs to the
	 * container.
	 */
	@PreDestroy
	private void releaseCache() {
		if(remoteCacheManager != null)
			remoteCacheManager.stop();
	}
	/************************************************************************************************************/
	// BEGINS ### DWObject cache
	/************************************************************************************************************/
	
	@Override
	public DWObject get(String key) {
		// The instanceof test guards the return. The shared cache may hold a String or byte[]
		// under this key, and returning that as DWObject would throw ClassCastException. A missing
		// key gives null, as does any CACHE_OPT other than 1 or 2.
		if(CommonConstants.CACHE_OPT == 1)
		{
			if(localCache.get(key) instanceof DWObject)
				return localCache.get(key);
			return null;
		}
		if(CommonConstants.CACHE_OPT == 2)
		{
			if(cache.get(key) instanceof DWObject)
				return cache.get(key);
			return null;
		}
		return null;
	}

	@Override
	public void put(String key, DWObject obj) {
		// With CACHE_OPT outside 1 and 2 this and the other writers do nothing, without an error.
		if(CommonConstants.CACHE_OPT == 1)
		{
			localCache.put(key, obj);
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			cache.put(key, obj);
		}
		
	}

	@Override
	public void remove(String key) {
		if(CommonConstants.CACHE_OPT == 1)
		{
			localCache.remove(key);
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			cache.remove(key);
		}
		
		
	}

	/**
	 * The key argument is not used. clear() empties the whole shared cache, so form data, users,
	 * images, connections and metadata are removed along with the DWObjects.
	 */
	@Override
	public void clearCache(String key) 
	{
		if(CommonConstants.CACHE_OPT == 1)
		{
			localCache.clear();
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			cache.clear();
		}	
		
	}

	/**
	 * containsKey is true for a value of any kind under the key, not only a DWObject, because the
	 * cache is shared.
	 */
	@Override
	public boolean contains(String key) {
		
		if(CommonConstants.CACHE_OPT == 1)
		{
			return localCache.containsKey(key);
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			return cache.containsKey(key);
		}	
		return false;
	}

	/**
	 * The two modes differ. In mode 1 oldObj is ignored and the value is replaced whenever the key
	 * exists. In mode 2 the replacement happens only if the current value equals oldObj. A missing
	 * key leaves the cache unchanged in both modes.
	 */
	@Override
	public void replaceValue(String key, DWObject oldObj, DWObject newObj) {
		if(CommonConstants.CACHE_OPT == 1)
			localCache.replace(key,newObj);
		else if(CommonConstants.CACHE_OPT == 2)
			cache.replace(key,oldObj, newObj);
	}

	/**
	 * Returns the keys of the whole shared cache, whatever kind of value they hold. Returns null
	 * when CACHE_OPT is neither 1 nor 2.
	 */
	@Override
	public Set<String> getKeySet() {
		if(CommonConstants.CACHE_OPT == 1)
			return localCache.keySet();
		else if(CommonConstants.CACHE_OPT == 2)
			return cache.keySet();
		return null;
		
	}
	
	/************************************************************************************************************/
	// BEGINS ### FormData cache
	/************************************************************************************************************/
	
	@Override
	public String getFormData(String key) 
	{
		// checkNull is applied to the key here and in putFormData, so a value stored by one is
		// found by the other. removeFormData and FormDataContains use the key as given.
		key = E12GenericUtility.checkNull(key);
		InfinispanLogger.log("2", null, null, "In InfinispanEJB getformdata() cache storage key : ["+key+"]");
		if(CommonConstants.CACHE_OPT == 1)
		{
			// Only a String value is returned. A key that holds another kind, or no value at all,
			// falls through to null.
			if(localFormDataCache.get(key) instanceof String)
			{	
				InfinispanLogger.log("2", null, null, "In InfinispanEJB getformdata() cache storage value : ["+localFormDataCache.get(key)+"]");
				return localFormDataCache.get(key);
			}
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			if(formDataCache.get(key) instanceof String)
			{	
				InfinispanLogger.log("2", null, null, "In InfinispanEJB getformdata() cache storage value : ["+formDataCache.get(key)+"]");
				return formDataCache.get(key);
			}
		}
		return null;
	}

	@Override
	public void putFormData(String key, String obj) 
	{
		key = E12GenericUtility.checkNull(key);
		InfinispanLogger.log("2", null, null, "In InfinispanEJB putFormData() cache storage key : ["+key+"]");
		InfinispanLogger.log("2", null, null, "In InfinispanEJB putFormData() cache storage value : ["+obj+"]");
		if(CommonConstants.CACHE_OPT == 1)
			localFormDataCache.put(key, obj);
		else if(CommonConstants.CACHE_OPT == 2)
			formDataCache.put(key, obj);
		
	}

	@Override
	public void removeFormData(String key) {	
		if(CommonConstants.CACHE_OPT == 1)
			localFormDataCache.remove(key);
		else if(CommonConstants.CACHE_OPT == 2)
			formDataCache.remove(key);
	}

	/**
	 * As with clearCache, the key is ignored and every entry of every kind is cleared.
	 */
	@Override
	public void clearFormDataCache(String key) 
	{
		if(CommonConstants.CACHE_OPT == 1)
			localFormDataCache.clear();
		else if(CommonConstants.CACHE_OPT == 2)
			formDataCache.clear();
	}

	@Override
	public boolean FormDataContains(String key) 
	{
		if(CommonConstants.CACHE_OPT == 1)
			return localFormDataCache.containsKey(key);
		else if(CommonConstants.CACHE_OPT == 2)
			return formDataCache.containsKey(key);
		return false;
	}

	/**
	 * The mode difference is the same as in replaceValue: the old value is checked only in mode 2.
	 */
	@Override
	public void replaceFormDataValue(String key, String oldObj, String newObj) 
	{
		if(CommonConstants.CACHE_OPT == 1)
			localFormDataCache.replace(key,newObj);
		else if(CommonConstants.CACHE_OPT == 2)
			formDataCache.replace(key,oldObj, newObj);
	}


	/**
	 * This is the same shared key set that getKeySet returns, not only the keys that hold form
	 * data.
	 */
	@Override
	public Set<String> getFormDataKeySet() {
		if(CommonConstants.CACHE_OPT == 1)
			return localFormDataCache.keySet();
		else if(CommonConstants.CACHE_OPT == 2)
			return formDataCache.keySet();
		return null;
		
	}
	/************************************************************************************************************/
	// BEGINS ### User cache
	/************************************************************************************************************/
	@Override
	public void setUsers(String value) {
		// All users are kept as one list under the fixed key BASE_USERS. The list is read,
		// extended and written back as a whole.
		try {
			
			ArrayList<String> userList = null;
			if(CommonConstants.CACHE_OPT == 1)
			{
				userList = localUserCache.get("BASE_USERS"); 
				// The first call finds no list and starts an empty one.
				if(userList==null)
					userList = new ArrayList<String>();
				// Keeps entries unique, so removeUsers finds at most one entry equal to a given
				// value.
				if(!userList.contains(value))
					userList.add(value);
				// The put stores the change. In mode 2 the list that was read is a deserialized
				// copy, so changing it without the put would not reach the server.
				localUserCache.put("BASE_USERS",userList);
			}
			else if(CommonConstants.CACHE_OPT == 2)
			{
				userList = userCache.get("BASE_USERS"); 
				if(userList==null)
					userList = new ArrayList<String>();
				if(!userList.contains(value))
					userList.add(value);
				userCache.put("BASE_USERS",userList);
			}
		} catch (Exception e) {
			// Any failure, including a cache error, is printed and swallowed, so the caller gets
			// no sign that the user was not added.
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<String> getUsers() {
		// Returns null until setUsers has stored the list.
		if(CommonConstants.CACHE_OPT == 1)
			return localUserCache.get("BASE_USERS");
		else if(CommonConstants.CACHE_OPT == 2)
			return userCache.get("BASE_USERS");
		return null;
	}

	@Override
	public void removeUsers(String value) {
		try {
			
			ArrayList<String> userList = null;
			if(CommonConstants.CACHE_OPT == 1)
			{
				userList = localUserCache.get("BASE_USERS");
				// Nothing is written when the list is missing or empty.
				if(userList != null && !userList.isEmpty())
				{
					// Entries are compared with the trimmed value. For example, with the list [a,
					// b] and the value " b ", the trim gives "b", index 1 matches, and [a] is
					// written back.
					for(int i=0; i<userList.size() ; i++)
					{
						if(value.trim().equals(userList.get(i)))
						
							userList.remove(i);
					}
					// write the updated list back so the removal is stored in the cache
					localUserCache.put("BASE_USERS",userList);
				}
					return;
			}
			else if(CommonConstants.CACHE_OPT == 2)
			{
				userList = userCache.get("BASE_USERS");
				if(userList != null  && !userList.isEmpty())
				{
					for(int i=0; i<userList.size() ; i++)
					{
						if(value.trim().equals(userList.get(i)))
						
						userList.remove(i);
					}
					// write the updated list back so the removal is stored in the cache
					userCache.put("BASE_USERS",userList);
				}
					return;
				
			}
			
			
		} catch (Exception e) {
			// A null value makes value.trim() throw a NullPointerException, which is printed and
			// swallowed like any other error.
			e.printStackTrace();	
		}
		
	}

	/************************************************************************************************************/
	// BEGINS ### Connection info cache
	/************************************************************************************************************/
	
	@Override
	public ConnectionMonitor getConnInfo(String key) {
		
		if(CommonConstants.CACHE_OPT == 1)
		{
			// The same class test as in get. A ConnectionMonitor is returned only when that is
			// what the key holds, otherwise null.
			if(localConnectionCache.get(key) instanceof ConnectionMonitor)
			{
				return localConnectionCache.get(key) ;
			}
		}
		
		else if(CommonConstants.CACHE_OPT == 2)
		{
			if(connectionCache.get(key) instanceof ConnectionMonitor)
			{
				return connectionCache.get(key);	
			}
		}
		return null;
	}


	@Override
	public void putConnInfo(String key, ConnectionMonitor value) {
		if(CommonConstants.CACHE_OPT == 1)
			localConnectionCache.put(key,value);
		else if(CommonConstants.CACHE_OPT == 2)
			connectionCache.put(key, value);
	}


	@Override
	public void  removeConnInfo(String key) {
		if(CommonConstants.CACHE_OPT == 1)
			localConnectionCache.remove(key);
		else if(CommonConstants.CACHE_OPT == 2)
			connectionCache.remove(key);
	}

	/**
	 * The key is ignored, and the whole shared cache is cleared, not only connection entries.
	 */
	@Override
	public void  clearConnInfoCache(String key) {
		if(CommonConstants.CACHE_OPT == 1)
			localConnectionCache.clear();
		else if(CommonConstants.CACHE_OPT == 2)
			connectionCache.clear();
		
	}

	/**
	 * Result stays false for an unknown CACHE_OPT. Otherwise it is true for any value under the
	 * key.
	 */
	@Override
	public boolean containsConnInfo(String key) {
		boolean result = false;
		if(CommonConstants.CACHE_OPT == 1)
			result =  localConnectionCache.containsKey(key);
		else if(CommonConstants.CACHE_OPT == 2)
			result =  connectionCache.containsKey(key);
		return result;
	}

	/**
	 * In mode 1 oldObj is not compared; in mode 2 the replacement needs the current value to equal
	 * oldObj.
	 */
	@Override
	public void replaceConnInfoValue(String key, ConnectionMonitor oldObj, ConnectionMonitor newObj) {
		if(CommonConstants.CACHE_OPT == 1)
			localConnectionCache.replace(key,newObj);
		else if(CommonConstants.CACHE_OPT == 2)
			connectionCache.replace(key,oldObj, newObj);
	}

	/**
	 * Holds every key of the shared cache. Null when CACHE_OPT is neither 1 nor 2.
	 */
	@Override
	public Set<String> getConnInfoKeySet() {
		Set<String> connInfoKeySet = null;
		if(CommonConstants.CACHE_OPT == 1)
			connInfoKeySet = localConnectionCache.keySet();
		else if(CommonConstants.CACHE_OPT == 2)
			connInfoKeySet = connectionCache.keySet();
		return connInfoKeySet;
	}
	
	/**
	 * Only mode 2 is served; mode 1 returns null. getBulk fetches every entry of the shared remote
	 * cache, so the map can carry values of any kind under its ConnectionMonitor type.
	 */
	@Override
	public Map<String, ConnectionMonitor> getConnInfoBulk() {
		Map<String, ConnectionMonitor> connInfo = null;
		if(CommonConstants.CACHE_OPT == 2)
			   connInfo = connectionCache.getBulk();

		return connInfo;
	}
	
	
	/************************************************************************************************************/
	// BEGINS ### Image cache
	/************************************************************************************************************/
	@Override
	public byte[] getImage(String key) {
		if(CommonConstants.CACHE_OPT == 1)
		{	
			// Only a byte[] value is returned. A miss or a value of another kind falls through to
			// the empty array below.
			if(localImageCache.get(key) instanceof byte[])
				return localImageCache.get(key);
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			if(imageCache.get(key) instanceof byte[])
			{
				return imageCache.get(key);
			}
		}
		// A miss returns an empty array, never null. clearCacheWithtype tests length > 0 to tell
		// whether an image is stored.
		byte[] byteArray = new byte[ 0 ];
		return byteArray;
	}

	@Override
	public void putImage(String key, byte[] obj) {
		if(CommonConstants.CACHE_OPT == 1)
			localImageCache.put(key,obj);
		else  if(CommonConstants.CACHE_OPT == 2)
			imageCache.put(key, obj);
	}

	@Override
	public void removeImage(String key) {
		if(CommonConstants.CACHE_OPT == 1)
			localImageCache.remove(key);
		else if(CommonConstants.CACHE_OPT == 2)
			imageCache.remove(key);
		
	}

	/**
	 * The key is ignored, and every entry of the shared cache is removed.
	 */
	@Override
	public void clearImageCache(String key) {
		if(CommonConstants.CACHE_OPT == 1)
			localImageCache.clear();
		else if(CommonConstants.CACHE_OPT == 2)
			imageCache.clear();
	}

	@Override
	public boolean containsImage(String key) {

		if(CommonConstants.CACHE_OPT == 1)
			return localImageCache.containsKey(key);
		else if(CommonConstants.CACHE_OPT == 2)
			return imageCache.containsKey(key);
		return false;
	}

	/**
	 * In mode 1 the new bytes replace any existing value; in mode 2 only a current value equal to
	 * oldObj is replaced.
	 */
	@Override
	public void replaceImage(String key, byte[] oldObj, byte[] newObj) {

		if(CommonConstants.CACHE_OPT == 1)
			localImageCache.replace(key,newObj);
		else  if(CommonConstants.CACHE_OPT == 2)
			imageCache.replace(key,oldObj, newObj);
	}

	/**
	 * Gives the shared key set, or null for an unknown CACHE_OPT.
	 */
	@Override
	public Set<String> getImageKeySet() {

		if(CommonConstants.CACHE_OPT == 1)
			return localImageCache.keySet();
		else if(CommonConstants.CACHE_OPT == 2)
			return imageCache.keySet();
		return null;
	}

	
	/*********************************************************************
	 *                 BEGINS ### Popup metadata cache
	 *********************************************************************/
	@Override
	public void setPopupMetadata(String popupMetadataKey, HashMap<String, PopUpProperties> popupMetadataMap) {
		
		if(CommonConstants.CACHE_OPT == 1)
			localPopupMetadataCache.put(popupMetadataKey, popupMetadataMap);
		else if(CommonConstants.CACHE_OPT == 2)
			popupMetadataCache.put(popupMetadataKey, popupMetadataMap);
	}

	@Override
	public HashMap<String, PopUpProperties> getPopupMetadata(String popupMetadataKey) {
		// Mode 1 returns null for a value that is not a HashMap. Mode 2 returns the stored value
		// without a type test.
		if(CommonConstants.CACHE_OPT == 1)
			return localPopupMetadataCache.get(popupMetadataKey) instanceof HashMap ? localPopupMetadataCache.get(popupMetadataKey) : null;
		else if(CommonConstants.CACHE_OPT == 2)
			return popupMetadataCache.get(popupMetadataKey);
		return null;
	}
	
	/*********************************************************************
	 * BEGINS ### Clearing caches
	 *********************************************************************/
	
	@Override
	public boolean clearCacheWithtype(String type) throws ITMException {
		
		// Stays false on every normal return. A failure is logged and rethrown as ITMException, so
		// the caller never receives true.
		boolean isError = false;
		try
		{
			// The key set comes only from the embedded default cache. In mode 2 getKeySets returns
			// null, the loop is skipped, and the cache is left as it was.
			Set<Object> setMap = getKeySets();
			
			InfinispanLogger.log("3", null, null, "inside ClearAconnInfoCache...679[" + (setMap != null ? setMap.size() : 0)+"]");
			if(setMap != null)
			{
				Iterator<Object> iteratorMap = setMap.iterator();
				while(iteratorMap.hasNext())
				{
					// Every key in the shared cache is expected to be a String; the cast depends
					// on it.
					String key = (String) iteratorMap.next();
					// type selects one branch. Each typed getter returns null (or an empty array
					// for images) for a value of another kind, so only keys holding that kind are
					// removed. For example, with type "Image", k1 holding byte[3] and k2 holding a
					// String: getImage(k1).length is 3, so k1 is removed; getImage(k2) is empty,
					// so k2 stays.
					if("Connection".equalsIgnoreCase(type) && getConnInfo(key) != null)
					{
						if(getConnInfo(key) instanceof ConnectionMonitor)
						{
							DMSConnLogMonitor dmsConnLogMonitor = getDMSConnInfo(key);
							dmsConnLogMonitor = null;
							removeConnInfo(key);
						}
						
					}
					else if ("DWObject".equalsIgnoreCase(type) && get(key) != null)
					{
						if(get(key) instanceof DWObject)
						{
							DWObject dwObject = get(key);
							dwObject = null;
							remove(key);
						}
					}
					else if ("FormData".equalsIgnoreCase(type) && getFormData(key) != null)
					{
						if(getFormData(key) instanceof String)
						{
							String formData = getFormData(key);
							formData = null;
							removeFormData(key);
							
						}
					}
					else if("Image".equalsIgnoreCase(type) && getImage(key).length > 0)
					{
						if(getImage(key) instanceof byte[])
						{
							byte[] imageByteArray = getImage(key);
							imageByteArray = null;
							removeImage(key);
						}
					}
					else if("User".equalsIgnoreCase(type) && getUsers() != null && getContainer().getCache().get(key) instanceof ArrayList)
					{
						
						ArrayList<String> userList = null;
						if(CommonConstants.CACHE_OPT == 1)
						{
							userList = localUserCache.get(key); 
							userList = null;
							localUserCache.remove(key);	
						}
						else if(CommonConstants.CACHE_OPT == 2)
						{
							userList = userCache.get(key); 
							userList = null;
							userCache.remove(key);
						}
					}
					else if("DMSConnection".equalsIgnoreCase(type) && getDMSConnInfo(key) != null)
					{
						if(getDMSConnInfo(key) instanceof DMSConnLogMonitor)
						{
							DMSConnLogMonitor dmsConnLogMonitor = getDMSConnInfo(key);
							dmsConnLogMonitor = null;
							removeDMSConnInfo(key);
						}
					}
					else if("PopupMetadata".equalsIgnoreCase(type) && getPopupMetadata(key) != null)
					{
						if(getPopupMetadata(key) instanceof HashMap)
						{
							HashMap<String, PopUpProperties> popupMap = getPopupMetadata(key);
							
							Iterator<String> iterator = popupMap.keySet().iterator();
							while(iterator.hasNext()) 
							{
								String popupMapKey = iterator.next();
								PopUpProperties popUpProperties = popupMap.get(popupMapKey);
								popUpProperties = null;
							}
							
							popupMap = null;
							// removeFromCache deletes the key from the shared cache, which is
							// where every popup entry lives.
							removeFromCache(key);
						}
					}
					else if("IntentMetadata".equalsIgnoreCase(type) && getIntentMetadata(key) != null)
					{
						if(getIntentMetadata(key) instanceof JSONArray)
						{
							JSONArray intentJsonArray = getIntentMetadata(key);
							intentJsonArray = null;
							
							JSONArray statefulJsonArray = getStatefulDataCache(key);
							statefulJsonArray = null;

							// One removal covers both the intent data and the stateful data,
							// because both handles read the same key in the same cache.
							removeFromCache(key);
						}
					}
					else if("All".equalsIgnoreCase(type))
					{
						// For "All" every key is removed whatever its value. The instanceof chain
						// only reads the value before the removeFromCache call at the end of this
						// branch.
						if(getContainer().getCache().get(key) instanceof HashMap)
						{
							HashMap<String, PopUpProperties> popupMap = getPopupMetadata(key);
							
							Iterator<String> iterator = popupMap.keySet().iterator();
							while(iterator.hasNext()) 
							{
								String popupMapKey = iterator.next();
								PopUpProperties popUpProperties = popupMap.get(popupMapKey);
								popUpProperties = null;
							}
							
							popupMap = null;
						}
						else if(getContainer().getCache().get(key) instanceof byte[])
						{
							byte[] imageByteArray = getImage(key);
							imageByteArray = null;
						}
						else if(getContainer().getCache().get(key) instanceof ConnectionMonitor)
						{
							ConnectionMonitor connectionMonitor = getConnInfo(key);
							connectionMonitor = null;
						}
						else if(getContainer().getCache().get(key) instanceof DMSConnLogMonitor)
						{
							DMSConnLogMonitor dmsConnLogMonitor = getDMSConnInfo(key);
							dmsConnLogMonitor = null;
						}
						else if(getContainer().getCache().get(key) instanceof DWObject)
						{
							DWObject dwObject = get(key);
							dwObject = null;
						}
						else if(getContainer().getCache().get(key) instanceof JSONArray)
						{
							JSONArray intentJsonArray = getIntentMetadata(key);
							intentJsonArray = null;
							
							JSONArray statefulJsonArray = getStatefulDataCache(key);
							statefulJsonArray = null;
						}
						else if(getContainer().getCache().get(key) instanceof ArrayList)
						{
							ArrayList<String> userList = null;
							if(CommonConstants.CACHE_OPT == 1)
							{
								userList = localUserCache.get(key); 
							}
							else if(CommonConstants.CACHE_OPT == 2)
							{
								userList = userCache.get(key); 
							}
							userList = null;
						}
						else if(getContainer().getCache().get(key) instanceof String)
						{
							String formData = getFormData(key);
							formData = null;
						}
						removeFromCache(key);
					}
				}
				InfinispanLogger.log("3", null, null, "inside ClearAconnInfoCache...738[" + setMap.size()+"]");
			}
		}
		catch (Exception e) 
		{
			// Logs only the message, not the stack, before wrapping the exception.
			InfinispanLogger.log("0", null, null, "Exception in clearCacheWithtype...[" + e.getMessage() + "]");
			isError =  true;
			throw new ITMException (e);
		}
		isError = false;
		return isError;
	}
	
	/**
	 * Only mode 1 has a key source here. The unchecked cast widens the String key set so that
	 * callers iterate Objects and cast each key back to String.
	 */
	public Set<Object> getKeySets() {
		
		if(CommonConstants.CACHE_OPT == 1)
			return (Set<Object>) container.getCache().keySet();
		return null;
	}
	
	/************************************************************************************************************/
	// BEGINS ### Intent metadata cache
	/************************************************************************************************************/

	@Override
	public void setIntentMetadata(String intentKey, JSONArray intentsJsonArr) {
		if(CommonConstants.CACHE_OPT == 1)
			localIntentMetadata.put(intentKey, intentsJsonArr);
		else if(CommonConstants.CACHE_OPT == 2)
			remoteIntentMetadata.put(intentKey, intentsJsonArr);
	}

	@Override
	public JSONArray getIntentMetadata(String intentKey) {
		// Mode 1 returns null for a value that is not a JSONArray; mode 2 returns the stored value
		// without a test.
		if(CommonConstants.CACHE_OPT == 1)
			return localIntentMetadata.get(intentKey) instanceof JSONArray ? localIntentMetadata.get(intentKey) : null;
		else if(CommonConstants.CACHE_OPT == 2)
			return remoteIntentMetadata.get(intentKey);
		return null;
	}

	/************************************************************************************************************/
	// BEGINS ### Dictionary metadata cache
	/************************************************************************************************************/
	

	@Override
	public void setDistionaryMetadata(String intentKey, JSONArray intentsJsonArr) {
		// Writes through the intent metadata handles. A dictionary key and an intent key with the
		// same name therefore overwrite each other.
		if(CommonConstants.CACHE_OPT == 1)
			localIntentMetadata.put(intentKey, intentsJsonArr);
		else if(CommonConstants.CACHE_OPT == 2)
			remoteIntentMetadata.put(intentKey, intentsJsonArr);
	}

	@Override
	public JSONArray getDistionaryMetadata(String intentKey) {
		// Neither mode tests the value's class here, unlike getIntentMetadata.
		if(CommonConstants.CACHE_OPT == 1)
			return localIntentMetadata.get(intentKey);
		else if(CommonConstants.CACHE_OPT == 2)
			return remoteIntentMetadata.get(intentKey);
		return null;
	}

	
	@Override
	public DMSConnLogMonitor getDMSConnInfo (String key)
	{
		if(CommonConstants.CACHE_OPT == 1)
		{
			// Returns the monitor only when the key holds a DMSConnLogMonitor, otherwise null.
			if(dmsLocalConnectionCache.get(key) instanceof DMSConnLogMonitor)
			{
				return dmsLocalConnectionCache.get(key) ;
			}
		}
		
		else if(CommonConstants.CACHE_OPT == 2)
		{
			if(dmsConnectionCache.get(key) instanceof DMSConnLogMonitor)
			{
				return dmsConnectionCache.get(key);	
			}
		}
		return null;
		
	}

	@Override
	public void putDMSConnInfo(String key, DMSConnLogMonitor value) {
		if(CommonConstants.CACHE_OPT == 1)
			dmsLocalConnectionCache.put(key,value);
		else if(CommonConstants.CACHE_OPT == 2)
			dmsConnectionCache.put(key, value);		
	}
	
	@Override
	public void  removeDMSConnInfo(String key) {
		if(CommonConstants.CACHE_OPT == 1)
			dmsLocalConnectionCache.remove(key);
		else if(CommonConstants.CACHE_OPT == 2)
			dmsConnectionCache.remove(key);
	}

	/**
	 * The key is ignored, and the whole shared cache is cleared.
	 */
	@Override
	public void  clearDMSConnInfoCache(String key) {
		if(CommonConstants.CACHE_OPT == 1)
			dmsLocalConnectionCache.clear();
		else if(CommonConstants.CACHE_OPT == 2)
			dmsConnectionCache.clear();
		
	}

	@Override
	public boolean containsDMSConnInfo(String key) {
		boolean result = false;
		if(CommonConstants.CACHE_OPT == 1)
			result =  dmsLocalConnectionCache.containsKey(key);
		else if(CommonConstants.CACHE_OPT == 2)
			result =  dmsConnectionCache.containsKey(key);
		return result;
	}
	
	/**
	 * Returns the shared key set, or null for an unknown CACHE_OPT.
	 */
	@Override
	public Set<String> getDMSConnInfoKeySet() {
		Set<String> connInfoKeySet = null;
		if(CommonConstants.CACHE_OPT == 1)
			connInfoKeySet = dmsLocalConnectionCache.keySet();
		else if(CommonConstants.CACHE_OPT == 2)
			connInfoKeySet = dmsConnectionCache.keySet();
		return connInfoKeySet;
	}

	@Override
	public void setStatefulDataCache(String dataCacheKey, JSONArray dataCacheMap) 
	{
		// Key, value and mode are printed to standard output on every call, outside
		// InfinispanLogger.
		System.out.println("dataCacheKey : ["+dataCacheKey+"]");
		System.out.println("dataCacheMap : ["+dataCacheMap+"]");
		System.out.println("CommonConstants.CACHE_OPT : ["+CommonConstants.CACHE_OPT+"]");
		if(CommonConstants.CACHE_OPT == 1)
			statefulDataCache.put(dataCacheKey, dataCacheMap);
		else if(CommonConstants.CACHE_OPT == 2)
			remoteStatefulDataCache.put(dataCacheKey, dataCacheMap);
		
	}

	@Override
	public JSONArray getStatefulDataCache(String dataCacheKey) 
	{
		// Returns the stored value without a class test; null for a missing key or an unknown
		// CACHE_OPT.
		if(CommonConstants.CACHE_OPT == 1)
			return statefulDataCache.get(dataCacheKey);
		else if(CommonConstants.CACHE_OPT == 2)
			return remoteStatefulDataCache.get(dataCacheKey);
		return null;
	}
	
	@Override
	public boolean containsStatefulDataCache (String key)
	{
		boolean result = false;
		// True for any value under the key, because the stateful handles share the one cache.
		if(CommonConstants.CACHE_OPT == 1)
		{
			result =  statefulDataCache.containsKey(key);
		}
		else if(CommonConstants.CACHE_OPT == 2)
		{
			result =  remoteStatefulDataCache.containsKey(key);
		}
		return result;
	}
	
	@Override
	public HashMap<String,Integer> getCacheCount() throws ITMException
	{
		HashMap<String,Integer> cacheWiseCountMap= new HashMap<String,Integer>();
		Integer DWObjectCacheCount = 0;
		Integer FormDataCacheCount = 0;
		Integer UserCacheCount = 0;
		Integer ConnectionCacheCount = 0;
		Integer ImageCacheCount = 0;
		Integer IntentMetadataCacheCount = 0;
		Integer PopupMetadataCacheCount = 0;
		Integer DMSConnectionCacheCount = 0; 
		Integer StatefulDataCacheCount = 0; 
		try 
		{
			// Only mode 1 supplies keys. In mode 2 every per-kind count stays 0 and only Total is
			// filled.
			Set<Object> setMap = getKeySets();
			InfinispanLogger.log("3", null, null, "Inside getCacheCount : ["+(setMap != null ? setMap.size() : 0)+"]");
			
			if(setMap != null)
			{
				Iterator<Object> iteratorMap = setMap.iterator();
				while(iteratorMap.hasNext())
				{	
					String key = (String) iteratorMap.next();
					// Each key is counted once, under the first branch whose getter returns that
					// class, so the order of the chain decides the kind. For example, a key
					// holding a DWObject gets null from getConnInfo, then get returns it, and the
					// DWObject count goes from 0 to 1.
					if(getConnInfo(key) instanceof ConnectionMonitor)
					{
						ConnectionCacheCount = ConnectionCacheCount + 1;
					}
					else if(get(key) instanceof DWObject)
					{
						DWObjectCacheCount = DWObjectCacheCount + 1;
					}
					else if(getFormData(key) instanceof String)
					{
						FormDataCacheCount = FormDataCacheCount + 1;
					}
					else if(getImage(key) instanceof byte[])
					{
						ImageCacheCount = ImageCacheCount + 1;
					}
					else if(getStatefulDataCache(key) instanceof JSONArray)
					{
						StatefulDataCacheCount = StatefulDataCacheCount + 1;
					}
					else if(getDMSConnInfo(key) instanceof DMSConnLogMonitor)
					{
						DMSConnectionCacheCount = DMSConnectionCacheCount + 1;
					}
					else if(localUserCache.get(key) instanceof ArrayList)
					{
						UserCacheCount = UserCacheCount + 1;
					}
					else if(getPopupMetadata(key) instanceof HashMap)
					{
						PopupMetadataCacheCount = PopupMetadataCacheCount + 1;
					}
				}
			}
			// Total is the size of the whole shared cache, so it counts entries of every kind, not
			// only DWObjects.
			cacheWiseCountMap.put("Total",getAllCacheCount());
			cacheWiseCountMap.put("DWObject",DWObjectCacheCount);
			cacheWiseCountMap.put("FormData",FormDataCacheCount);
			cacheWiseCountMap.put("User",UserCacheCount);
			cacheWiseCountMap.put("Connection",ConnectionCacheCount);
			cacheWiseCountMap.put("Image",ImageCacheCount);
			cacheWiseCountMap.put("IntentMetadata",IntentMetadataCacheCount);
			cacheWiseCountMap.put("PopupMetadataCache",PopupMetadataCacheCount);
			cacheWiseCountMap.put("DMSConnection",DMSConnectionCacheCount);
			cacheWiseCountMap.put("StatefulData",StatefulDataCacheCount);
			
			System.out.println("InfinispanEJB.getCacheCount() cacheWiseCountMap : ["+cacheWiseCountMap+"]");
		}
		catch (Exception e) {
			// The error is logged and swallowed. Entries are put only after the loop, so a failure
			// while counting returns an empty map.
			InfinispanLogger.log("0", null, null, "Exception in getCacheCount...[" + E12GenericUtility.getStackTrace(e) + "]");
		}
		
		
		return cacheWiseCountMap;
	}
	
	@Override
	public Integer getAllCacheCount()
	{
		Integer cacheCount = 0;
		// Both handles see the shared cache, so this is the number of entries of all kinds. It is
		// 0 for an unknown CACHE_OPT.
		if(CommonConstants.CACHE_OPT == 1)
			cacheCount = localCache.size();
		else if(CommonConstants.CACHE_OPT == 2)
			cacheCount = cache.size();
		return cacheCount;
	}
	
	public void removeFromCache(String key)
	{
		// Removes the key from the one shared cache whatever kind of value it holds. Mode 1 goes
		// through the container directly, which is the same default cache that the local fields
		// use.
		if(CommonConstants.CACHE_OPT == 1)
			container.getCache().remove(key);
		else if(CommonConstants.CACHE_OPT == 2)
			cache.remove(key);
	}

}
