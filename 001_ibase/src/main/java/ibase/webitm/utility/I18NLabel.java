package ibase.webitm.utility;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.InfinispanLocal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I18NLabel implements Serializable
{
	 boolean isCssFile = false;
	 static final String outputEncoding = CommonConstants.ENCODING;



	 Locale currentLocale;
	 /**
	  * The bundle is transient, so it is not serialized and stays null after deserialization until
	  * setLocaleLabels runs again.
	  */
	 transient ResourceBundle labels;
	 boolean ignoreComments = true;
	 boolean resourceFound = false;
	//Parent Node Name for declaring XSL (eg. LHead,RHead,TabDesc,..)
	 String sub_nodeName = null;

	 Document doc = null;
	 boolean isUnits = false;

	 String language = new String("en");
	 String country = new String("US");
	 String var = new String("BLOC");
	 String labName = "";


	 static String xslTextToBeAdded = "";
	 static String nodeName = null;
	 
	 static NodeList nodes=null;
	
	
	 public String editFlag = "";
	 static Node node = null;

	 public static String objContext="1";
	 public static String pageContext="1";
	 public static String objName="";

	 boolean controlType = false;
	 boolean editMask = false;
	 
	 int zero = 0;
	 String pkHiddenField="";
	 
	 
	 
	 String keyFlag = null;
	 final String COLUMN_SEPARATOR = ":";
	 PopUpHandler popUpHandler;

	int tableWidth = 0;
	HashMap primarykeyMap,dataTypeMap,optionMap;
	String serverAddress = null;
	ArrayList itemChangeList = null;
	ArrayList globalColNameList = new ArrayList();
	
	String displayTheme			= null;
	boolean isTaxApp			= false;
	public HashMap<String, String> columnPrecisionMAP = new  HashMap<String, String>();

	static InfinispanLocal infinispanLocalObj;
	static Hashtable jndiProperties;
	static InitialContext ctx;

	 /**
	  * A failure while fetching the theme is printed and ignored, which leaves displayTheme null.
	  */
	 public I18NLabel()
	 {

		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			this.displayTheme = genericUtility.getThemeFormat();// Service to fetch the theme name
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}


	/**
	 * Parses the form metadata from the deployed metadata directory and loads the matching label
	 * bundle. Returns the parsed document, or the previous document if only the bundle is missing.
	 */
	public Document setLocaleLabels(String oName,String oContext,String language,String country,String pContext,String eFlag,String transDB)throws ITMException
	{
		BaseLogger.log("2",null,null,"Setting Locale lables.........");
 		
		try
		{	
			
			// pageContext, objContext and objName are static, so each call replaces the values
			// seen by every instance of this class.
			this.pageContext = pContext;
			this.objContext = oContext;
			this.objName = oName;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(this.ignoreComments);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			@SuppressWarnings("unused")
			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, I18NLabel.outputEncoding);
			
			File metadataDir = new File(CommonConstants.JBOSSHOME + 
                    File.separator + "server" + 
                    File.separator + "default" +
                    File.separator + "deploy" +
                    File.separator + "ibase.ear" +
                    File.separator + "metadata");
			File metadataFile = new File(CommonConstants.JBOSSHOME + 
                    File.separator + "server" + 
                    File.separator + "default" +
                    File.separator + "deploy" +
                    File.separator + "ibase.ear" +
                    File.separator + "metadata" +
                    File.separator + this.objName + pContext + oContext + ".xml");
			// The canonical path of the file built from the object name and contexts must resolve
			// under the metadata directory before parsing; names containing ".." that climb out of
			// it raise an IOException, which surfaces as an ITMException.
			checkInsideDir(metadataDir, metadataFile);
			this.doc = db.parse(metadataFile);

			NodeList unitList = this.doc.getElementsByTagName("units");
			if(unitList.getLength()>0)
			{
				if(unitList.item(0).getFirstChild()!=null)
				{
					// Units are flagged only when the first "units" element holds the exact text
					// "0". An empty element leaves isUnits false.
					if(unitList.item(0).getFirstChild().getNodeValue().equals("0"))
					{
						this.isUnits = true;
					}//end of if it the value is zero
				}//end of if unitList.item(0).getFirstChild() is not null
			}//end of unitList.getLength()>0
		 
			NodeList elements = null;

			this.var = this.objName + this.pageContext + this.objContext;

			this.country = country;
			this.language = language;
			this.currentLocale = new Locale(this.language,this.country,this.var);

			// The variant built from object name and contexts selects a form-specific label
			// bundle. A missing bundle is only logged, so the parsed document is still returned
			// while labels keeps its earlier value.
			this.labels = ResourceBundle.getBundle("Labels",this.currentLocale);
		}
		catch (java.util.MissingResourceException re)
		{
			BaseLogger.log("0",null,null,"Exception :I18NLabel :setLocaleLabels :==>MissingResourceException :"+re);
		}
		
		catch (Exception e)
		{
			throw new ITMException(e);
		}

		return this.doc;
	}
	
	/**
	 * Splits the combined profile and editor string, collects it with the user's login code, and
	 * delegates to the map-based overload.
	 */
	public Document setLocaleLabels(String oName,String oContext,String language,String country,String pContext,String eFlag,String profileIdRes, UserInfoBean userInfo)throws ITMException
	{
		String editor = "";
		try
		{			 
			profileIdRes = checkNull(profileIdRes);
			if(profileIdRes.length() > 0){
				// The input may carry the editor after "~~SEP~~". Only the first two parts are
				// used, and any further parts are ignored. Without the separator, the whole string
				// stays as the profile id and the editor stays empty.
				if(profileIdRes.indexOf("~~SEP~~")!=-1)
				{
					String[] profileIdResNEditor = profileIdRes.split("~~SEP~~");				
					for(int i=0;i<profileIdResNEditor.length;i++){		
						if(i==0)
							profileIdRes = checkNull(profileIdResNEditor[i]);						
						else if(i==1)
							editor = checkNull(profileIdResNEditor[i]);
					}				
				}
			}	
			
			HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();					
			propEditorInfoMap.put("PROFILE_ID_RES", profileIdRes);
			// The enterprise id is always passed as empty from this overload, so its cache keys
			// start with "-".
			propEditorInfoMap.put("ENTERPRISE_ID_RES", "");
			propEditorInfoMap.put("EDITOR", editor);		
			propEditorInfoMap.put("USER_ID", checkNull(userInfo.getLoginCode()));
			
			
			doc = setLocaleLabels(oName, oContext, language, country, pContext, eFlag, propEditorInfoMap, userInfo);
		}
	
		catch (java.util.MissingResourceException re)
		{
			BaseLogger.log("0",null,null,"Exception :I18NLabel :setLocaleLabels :==>MissingResourceException :"+re);
		}
		
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	return doc;
	}
	
	/**
	 * Loads the form metadata through the path lookup or the shared cache, then sets units, locale
	 * and labels the same way as the file-based overload.
	 */
	public Document setLocaleLabels(String oName, String oContext, String language, String country, String pContext, String eFlag, HashMap<String, String> propEditorInfoMap, UserInfoBean userInfo) throws ITMException {
		BaseLogger.log("2", null, null, "Setting Locale lables.........");
		try {
			this.pageContext = pContext;
			this.objContext = oContext;
			this.objName = oName;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(this.ignoreComments);
			DocumentBuilder db = dbf.newDocumentBuilder();
			@SuppressWarnings("unused")
			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err,I18NLabel.outputEncoding);

			E12GenericUtility genericUtility = new E12GenericUtility();
			ArrayList<String> levelList = getObjFormsDetailList(oName, userInfo);
			
			String xmlString = "";
			String profileIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("PROFILE_ID_RES"));
			String enterpriseIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("ENTERPRISE_ID_RES"));
			String editor = E12GenericUtility.checkNull(propEditorInfoMap.get("EDITOR"));
			String userId = E12GenericUtility.checkNull(propEditorInfoMap.get("USER_ID"));
			
			// The cache key combines enterprise, profile and user with the form identity. For
			// example, enterprise "", profile "P1", user "U9", object "sales", page context "1"
			// and object context "2" give "-P1-U9~~sales12". Different users therefore never share
			// a cached form.
			String cacheMetadataFileName = enterpriseIdRes+"-"+profileIdRes+"-"+userId+"~~"+oName + pContext + oContext;
			// The cache is used only when caching is switched on and the shared cache object has
			// been set. Otherwise the metadata file is read on every call.
			if(CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null){ 
				if(infinispanLocalObj.contains(cacheMetadataFileName)){ //check key
					xmlString = infinispanLocalObj.getFormData(cacheMetadataFileName); // reading form data(xml) from cache
				}
				else{ // reading metadata from file
					String metadataFilePath = genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext), propEditorInfoMap, userInfo.getTransDB());
					xmlString = readFile(metadataFilePath);
					// On a cache miss, the text read from disk is stored under the key, so later
					// calls with the same key skip the file read.
					infinispanLocalObj.putFormData(cacheMetadataFileName, xmlString); // putting data in cache as per key 
				}
			}
			else{ // reading metadata from file
				String metadataFilePath = genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext), propEditorInfoMap, userInfo.getTransDB());
				xmlString = readFile(metadataFilePath);
			}
			this.doc = genericUtility.parseString(xmlString);
			NodeList unitList = this.doc.getElementsByTagName("units");
			if (unitList.getLength() > 0)
				if (unitList.item(0).getFirstChild() != null)
				if (unitList.item(0).getFirstChild().getNodeValue()
				.equals("0")) {
					this.isUnits = true;
				}

			NodeList elements = null;

			this.var = this.objName + this.pageContext + this.objContext;

			this.country = country;
			this.language = language;
			this.currentLocale = new Locale(this.language, this.country,this.var);

			// The variant built from object name and contexts selects a form-specific label
			// bundle. A missing bundle is only logged, so the parsed document is still returned
			// while labels keeps its earlier value.
			this.labels = ResourceBundle.getBundle("Labels",this.currentLocale);
		} catch (java.util.MissingResourceException re) {
			BaseLogger.log("0", null, null,
			"Exception :I18NLabel :setLocaleLabels :==>MissingResourceException :" + re);
		} catch (Exception e) {
			throw new ITMException(e);
		}

		return this.doc;
	}
	/**
	 * Throws if the file does not resolve to a location inside baseDir after symbolic links and
	 * relative parts are resolved.
	 */
	private static void checkInsideDir(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is appended before the prefix test so that a sibling directory whose name
		// merely starts with the same text, such as "metadata2", is not accepted as inside
		// "metadata".
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
		{
			throw new IOException("Invalid metadata file name :[" + file.getName() + "]");
		}
	}

	/**
	 * Reads the whole file as text in the platform encoding constant. Failures are rethrown, and
	 * the reader is closed on both paths.
	 */
	public String readFile(String fileName) throws Exception{
		StringBuffer fileContent = new StringBuffer();
		BufferedReader bfr = null;
		try{
			FileInputStream fMainIn = new FileInputStream(fileName);
			bfr = new BufferedReader(new InputStreamReader(fMainIn, CommonConstants.ENCODING));
			String outTempStr = null;
			// readLine strips line terminators and the lines are joined with nothing between them,
			// so text that spans lines loses its line breaks.
			while ((outTempStr = bfr.readLine()) != null) {
				fileContent.append(outTempStr);
			}

			bfr.close();
			bfr = null;
		}
		catch(Exception e){
			throw e;
		}
		finally{
			try{
				if(bfr != null){
					bfr.close();
					bfr = null;
				}
			}
			catch(Exception e){
				BaseLogger.log("0", null, null, "Exception in releasing file resource :["+fileName+"]");
				e.printStackTrace();
			}
		}
		return fileContent.toString();
	}
}
