package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.InfinispanLocal;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.InitialContext;

/**
 * Builds and caches DWObject instances, each constructed from an XML metadata file path derived
 * from a window name. A static block, run once when the class loads, looks up a shared Infinispan
 * cache bean through JNDI when CommonConstants.CACHE_OPT is non-zero. Lookups use that cache when
 * CACHE_OPT is 1 and the bean was found, and otherwise fall back to a per-instance HashMap. Names
 * are turned into file paths under the metadata directory with a containment check, and each new
 * object is initialized before it is cached.
 */
public class DWFactory 
{
	/**
	 * Passed to every DWObject this factory creates; null when the factory is built through the
	 * no-argument constructor.
	 */
	private UserInfoBean    userInfo            = null; 
	/**
	 * Created lazily by getDWFactory as a second factory, separate from this one, with its own
	 * map.
	 */
	public DWFactory        dwFactory;
	/**
	 * Per-instance cache keyed by window name, used only when the shared cache is off or missing;
	 * null after destroyDwName_ObjMaping until getDWFactory recreates it.
	 */
	HashMap                 dwName_ObjMaping;
	/**
	 * Shared by all instances; stays null when CACHE_OPT is 0 or the JNDI lookup fails.
	 */
	static  InfinispanLocal  infinispanLocalObj  = null;
	static Hashtable  jndiProperties             = null;
	static InitialContext ctx                    = null;
	
	String METADATA_FILE_PATH = "server" + File.separator + "default"
		+ File.separator + "deploy"
		+ File.separator + "ibase.ear" 
		+ File.separator + "metadata" 
		+ File.separator;

	static {

		try {

			// A failed lookup is only logged, so the class still loads and lookups fall back to
			// the per-instance map.
			if (CommonConstants.CACHE_OPT != 0){


				jndiProperties = new Hashtable();
				jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");  
				ctx = new InitialContext(jndiProperties);

				infinispanLocalObj = (InfinispanLocal) ctx.lookup ("ibase/InfinispanEJB/local");

				BaseLogger.log("1", null, null, "DWFactory infinispanLocalObj created.....");
			}
		}
		catch(Exception e){
			BaseLogger.log("0", null, null, "Exception in DWFactory static block:[" + e.getMessage() + "]");
			e.printStackTrace();
		}

	}

	public DWFactory() throws Exception {
		// Through getDWFactory this builds a nested factory with no user and creates this
		// instance's map; userInfo here stays null.
		this.getDWFactory( null );
	}

	public DWFactory( UserInfoBean userInfo) throws Exception {
		try
		{
			this.userInfo            = userInfo;
			this.dwName_ObjMaping    = new HashMap();

			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the alternate home is set before the exception is rethrown to the caller.
			CommonConstants.setBIHOME();
			throw e;
		}
	}

	public DWFactory getDWFactory( UserInfoBean userInfo ) throws ITMException
	{
		try 
		{
			// Only the first call creates the nested factory; later calls return that same one,
			// whatever userInfo they pass.
			if(this.dwFactory  == null)
				this.dwFactory            = new DWFactory( userInfo );
			else
				this.dwFactory            = this.dwFactory;

			// Recreates the map after destroyDwName_ObjMaping has cleared it.
			if (this.dwName_ObjMaping  == null )
				this.dwName_ObjMaping  = new HashMap();

		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DWFactory :getDWFactory :==>"+e.getMessage());
			throw new ITMException(e);
		}

		return this.dwFactory;
	}
	public static void setMETADATA_FILE_PATH(String filepath) {
	}

	private String getMetadataFilePath( String dwName ) throws Exception
	{
		// Example: name abc, trimmed first, maps to JBOSSHOME, then server, default, deploy,
		// ibase.ear, metadata and abc.xml, joined by the file separator.
		String filePath    = CommonConstants.JBOSSHOME + File.separator + METADATA_FILE_PATH + dwName.trim()+ ".xml";
		String basePath    = new File( CommonConstants.JBOSSHOME + File.separator + METADATA_FILE_PATH ).getCanonicalPath();
		String targetPath  = new File( filePath ).getCanonicalPath();
		// Both paths are canonicalized so that .. segments resolve, and a name such as ../x that
		// lands outside the directory is rejected. The separator is added to the base so that a
		// sibling directory whose name starts with metadata cannot pass the prefix test. The path
		// returned is the one that was not canonicalized.
		if ( !targetPath.startsWith( basePath.endsWith( File.separator ) ? basePath : basePath + File.separator ) )
		{
			throw new Exception( "Invalid data window name [" + dwName + "]" );
		}
		return filePath;
	}
	public DWObject getDataWindow( String dwName ) throws ITMException
	{
		BaseLogger.log("2",null,null,"dwName in getDataWindow:["+dwName+"]");

		DWObject dWindow      =    null;
		try {
			// The shared cache is used only when CACHE_OPT is exactly 1; other non-zero values
			// still do the JNDI lookup but read through the map.
			if(CommonConstants.CACHE_OPT ==1 && infinispanLocalObj != null)
			{
				// On a miss the object is built from its metadata file and initialized before it
				// is put, so the cache holds only initialized objects.
				if(!infinispanLocalObj.contains(dwName))
				{
					BaseLogger.log("3",null,null,"In DWFactory getDataWindow Object not created......!!!");

					if(dWindow == null )
					{
						dWindow                 = new         DWObject( getMetadataFilePath( dwName ), this.userInfo );
						dWindow.initialize();
						infinispanLocalObj.put(dwName, dWindow);
					}
				}
				else 
				{
					BaseLogger.log("3",null,null,"In DWFactory getDataWindow Object already created......!!!");
					dWindow = infinispanLocalObj.get(dwName);
				}
			}
			else
			{
				// If the map has been destroyed, this get throws a NullPointerException, which
				// reaches the caller wrapped as ITMException.
				dWindow             =   ( DWObject ) dwName_ObjMaping .get( dwName );
				if ( dWindow        ==  null )
				{
					dWindow         =   new DWObject( getMetadataFilePath( dwName ), this.userInfo );
					dWindow.initialize();
					dwName_ObjMaping.put(dwName, dWindow);
				}
			}
		}
		catch(Exception e){
			// Every failure, including a rejected name, reaches the caller as ITMException.
			BaseLogger.log("0",null,null,"Exception :DWFactory :getDataWindow :==>"+e.getMessage());
			throw new ITMException(e);
		}
		return dWindow;
	}

	public void destroyDwName_ObjMaping()
	{  
		// After this call, map-path lookups fail until getDWFactory sets a new map, and the
		// objects held in the old map are released.
		this.dwName_ObjMaping      =  null;
	}
	public DWObject getDataWindow( String objName, String pageContext, String objContext ) throws ITMException 
	{
		DWObject dWindow = null;
		try 
		{
			String formName        =  "";
			// An empty form name keeps the key as the object, page and context parts joined.
			dWindow                = getDataWindow( objName, pageContext, objContext, formName );
		} catch(Exception e) {
			BaseLogger.log("0",null,null,"Exception :DWFactory :getDataWindow(String objName, String pageContext, String objContext) :==>"+e.getMessage());
			throw new ITMException(e);
		}
		return dWindow;
	}

	public DWObject getDataWindow( String objName, String pageContext, String objContext, String formName) throws ITMException {
		DWObject dWindow =          null;
		String dwName    =          "";
		try {
			// Parts are joined with no separator: object ab, page 1 and context 2 give ab12. A
			// null part becomes the text null in the key.
			dwName          =        objName+pageContext+objContext;

			// A form name that is blank or the text null, in any case, is ignored; otherwise it
			// replaces the context, so form f in the example above gives ab1f.
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
			{
				dwName             = objName+pageContext+formName;
			}

			// For trv_tour, in any case, the lookup is done inline with the same cache logic as
			// the one-name method, without its logging; every other name goes through that method.
			if("trv_tour".equalsIgnoreCase(objName))
			{
				if(CommonConstants.CACHE_OPT ==1 && infinispanLocalObj != null)
				{
					if(!infinispanLocalObj.contains(dwName))
					{
						dWindow                 = new         DWObject( getMetadataFilePath( dwName ), this.userInfo );
						dWindow.initialize();
						infinispanLocalObj.put(dwName, dWindow);
					}
					else 
					{
						dWindow = infinispanLocalObj.get(dwName);
					}
				}
				else
				{
					dWindow            =   ( DWObject ) dwName_ObjMaping .get( dwName );
					if ( dWindow       ==  null )
					{
						dWindow        =   new DWObject( getMetadataFilePath( dwName ), this.userInfo );
						dWindow.initialize();
						dwName_ObjMaping.put(dwName, dWindow);
					}
				}
			}
			else 
			{
				dWindow = getDataWindow( dwName ); 
			}

		} catch(Exception e) {
			BaseLogger.log("0",null,null,"Exception :DWFactory :getDataWindow(String objName, String pageContext, String objContext) :==>"+e.getMessage());
			throw new ITMException(e);
		}
		return dWindow;
	}  
}
