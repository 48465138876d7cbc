/*
 * Declares the in-process EJB view of a String-keyed cache service built on Infinispan. Key-based
 * operations cover DWObject entries, form-data Strings, user lists, ConnectionMonitor and
 * DMSConnLogMonitor entries, image bytes, popup metadata maps and JSONArray metadata or stateful
 * data. Accessor pairs hand out the underlying caches in two forms: a Hot Rod RemoteCache and an
 * embedded Cache for each of nine value kinds. Count and clear-by-type methods can throw
 * ITMException. The interface extends Serializable, so every implementing class is serializable by
 * type.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnectionMonitor;
import ibase.webitm.utility.DMSConnLogMonitor;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.PopUpProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

import org.infinispan.Cache;
import org.infinispan.client.hotrod.RemoteCache;
import org.infinispan.manager.CacheContainer;
import org.json.JSONArray;

@Local
public interface InfinispanLocal extends Serializable
{
	/**
	 * get, put, remove, clearCache, contains, replaceValue and getKeySet make up the DWObject
	 * group. The form-data, connection and image groups repeat this shape under their own
	 * suffixes; the DMS group has no replace method.
	 */
	public DWObject get(String s);
	public void put(String str, DWObject dWObject);
	public void remove(String s);
	public void clearCache(String s);
	public boolean contains(String s);
	public void replaceValue(String s,DWObject oValue,DWObject nValue);
	public Set<String> getKeySet();
	
	public String getFormData(String s);
	public void putFormData(String str, String popHelpXml);
	
	/**
	 * Users are passed one String at a time to setUsers and removeUsers, while getUsers takes no
	 * key and returns the whole ArrayList.
	 */
	public void setUsers(String str);
	public ArrayList<String> getUsers();
	
	public void removeFormData(String s);
	public void clearFormDataCache(String s);
	public boolean FormDataContains(String s);
	public void replaceFormDataValue(String s,String oValue,String nValue);
	public Set<String> getFormDataKeySet();
	public void removeUsers(String str);
	
	//watchdog start
	public ConnectionMonitor getConnInfo(String arg0);
	public void putConnInfo(String arg0, ConnectionMonitor arg1);
	public Set<String> getConnInfoKeySet();
	public void removeConnInfo(String arg0);
	public void clearConnInfoCache(String arg0);
	public boolean containsConnInfo(String arg0);
	public void replaceConnInfoValue(String arg0, ConnectionMonitor arg1, ConnectionMonitor arg2);
	/**
	 * Returns the connection entries together as a Map keyed by String rather than one value per
	 * call.
	 */
	public Map<String, ConnectionMonitor> getConnInfoBulk();
	
	/**
	 * Images are raw byte arrays keyed by String; replaceImage takes the key followed by two
	 * arrays.
	 */
	public byte[] getImage(String arg0);
	public void putImage(String arg0, byte[] image_obj);
	public void removeImage(String arg0);
	public void clearImageCache(String arg0);
	public boolean containsImage(String arg0);
	public void replaceImage(String arg0, byte[] arg1, byte[] arg2);
	public Set<String> getImageKeySet();
	
	/**
	 * Popup metadata moves as a whole HashMap of PopUpProperties per key; no method here reads or
	 * writes a single PopUpProperties entry.
	 */
	public HashMap<String, PopUpProperties> getPopupMetadata(String userId);
	public void setPopupMetadata(String userId, HashMap<String, PopUpProperties> collPopupMetadataMap);
	
	/**
	 * Selects what to clear by a String type, reports the outcome as a boolean and may throw
	 * ITMException.
	 */
	public boolean clearCacheWithtype(String type) throws ITMException;
	
	public void setIntentMetadata(String fileName, JSONArray intentMetadata);
	public JSONArray getIntentMetadata(String fileName);
	
	public void setDistionaryMetadata(String userId, JSONArray disMetadata);
	public JSONArray getDistionaryMetadata(String userId);
	
	//DMSConnLogMonitor getting
	public DMSConnLogMonitor getDMSConnInfo(String arg0);
	public void putDMSConnInfo(String arg0, DMSConnLogMonitor arg1);
	public Set<String> getDMSConnInfoKeySet();
	public void removeDMSConnInfo(String arg0);
	public void clearDMSConnInfoCache(String arg0);
	public boolean containsDMSConnInfo(String arg0);
	
	//statefull-caching
	public void setStatefulDataCache(String emp_id, JSONArray instanceIds);
	/**
	 * getStatefulDataCache(String) returns one key's JSONArray, while the no-argument
	 * getStatefulDataCache near the end returns the whole Cache. setStatefulDataCache is
	 * overloaded the same way, so the argument list alone decides which operation runs.
	 */
	public JSONArray getStatefulDataCache(String emp_id);
	public boolean containsStatefulDataCache(String emp_id);
	
	// getCacheCount
	public HashMap<String, Integer>getCacheCount() throws ITMException;
	/**
	 * getCacheCount gives a count per String name and may throw ITMException; getAllCacheCount
	 * gives one boxed Integer and declares no checked exception.
	 */
	public Integer getAllCacheCount();
	
	/**
	 * From here on the interface exposes the cache objects themselves, so callers holding them
	 * work on the caches directly rather than through the key-based methods above.
	 */
	public CacheContainer getContainer();
	public void setContainer(CacheContainer container);
	/**
	 * Each of the nine value kinds has a RemoteCache getter and setter in this block and a
	 * matching embedded Cache pair after the local-mode marker. All of them are String-keyed.
	 */
	public RemoteCache<String, DWObject> getCache();
	public void setCache(RemoteCache<String, DWObject> cache);
	public RemoteCache<String, String> getFormDataCache();
	public void setFormDataCache(RemoteCache<String, String> formDataCache);
	public RemoteCache<String, ArrayList<String>> getUserCache();
	public void setUserCache(RemoteCache<String, ArrayList<String>> userCache);
	
	public RemoteCache<String, ConnectionMonitor> getConnectionCache();
	public void setConnectionCache(RemoteCache<String, ConnectionMonitor> connectionCache);
	
	public  RemoteCache<String, byte[]> getImageCache();
	public  void setImageCache(RemoteCache<String, byte[]> imageCache);
	//watchdog end
	
	public RemoteCache<String, HashMap<String, PopUpProperties>> getPopupMetadataCache();
	public void setPopupMetadataCache(RemoteCache<String, HashMap<String, PopUpProperties>> popupMetadataCache);
	
	public RemoteCache<String, JSONArray> getRemoteIntentMetadata();
	public void setRemoteIntentMetadata(RemoteCache<String, JSONArray> intentMetadataCache);
	
	public RemoteCache<String, DMSConnLogMonitor> getDmsConnectionCache();
	public void setDmsConnectionCache(RemoteCache<String, DMSConnLogMonitor> dmsConnectionCache);
	
	public RemoteCache<String, JSONArray> getRemoteStatefulDataCache();
	public void setRemoteStatefulDataCache(RemoteCache<String, JSONArray> statefulDataCache);
	
	//########################Local Mode Getter and setters #########################################//
	public Cache<String, DWObject> getLocalCache();
	/**
	 * Embedded counterpart of setCache, typed Cache rather than RemoteCache for the same DWObject
	 * values.
	 */
	public void setLocalCache(Cache<String, DWObject> cache);
	
	public Cache<String, String> getLocalFormDataCache();
	public void setLocalFormDataCache(Cache<String, String> formDataCache);
	
	public Cache<String, ArrayList<String>> getLocalUserCache();
	public void setLocalUserCache(Cache<String, ArrayList<String>> userCache);

	public Cache<String, ConnectionMonitor> getLocalConnectionCache();
	public void setLocalConnectionCache(Cache<String, ConnectionMonitor> connectionCache);

	public Cache<String, byte[]> getLocalImageCache();
	public void setLocalImageCache(Cache<String, byte[]> imageCache);
	
	public Cache<String, HashMap<String, PopUpProperties>> getLocalPopupMetadataCache();
	public void setLocalPopupMetadataCache(Cache<String, HashMap<String, PopUpProperties>> popupMetadataCache);
	
	public Cache<String, JSONArray> getLocalIntentMetadata();
	public void setLocalIntentMetadata(Cache<String, JSONArray> intentMetadataCache);
	
	public Cache<String, DMSConnLogMonitor> getDmsLocalConnectionCache();
	public void setDmsLocalConnectionCache(Cache<String, DMSConnLogMonitor> dmsConnectionCache);
	
	public Cache<String, JSONArray> getStatefulDataCache();
	/**
	 * Shares its name with setStatefulDataCache(String, JSONArray) above; this overload replaces
	 * the whole embedded cache instead of one key's entry.
	 */
	public void setStatefulDataCache(Cache<String, JSONArray> statefulDataCache);
}
