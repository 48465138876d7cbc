/*
 * Turns a form's layout metadata XML into the text of an XSLT stylesheet that renders the form's
 * rows as HTML. Page context "1" gives a browse grid whose headings sort on click, and "2" gives a
 * detail form of positioned fields. A setLocaleLabels overload must run first: it loads the
 * metadata into doc and loads the Labels resource bundle. The metadata comes from a file under the
 * deployed metadata directory or, in the cache-aware overload, from the shared cache or a path
 * supplied by a utility. getXSL then writes the page shell into xslTextToBeAdded and fills the key
 * and type maps from table_column nodes. Next it hands the TextObject and ColumnObject nodes to
 * the heading and field builders: browse pages sort them by X, while detail pages group them into
 * rows by Y with a tolerance and spread each row so objects do not overlap. The builders share
 * instance state such as tableWidth, globalColNameList, scanFlag and the column maps, so one
 * instance serves one form at a time.
 */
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
import java.util.Set;
import java.util.TreeMap;
import ibase.system.config.AppConnectParm;
import ibase.webitm.ejb.DBAccessEJB;
import java.util.Properties;
import javax.xml.rpc.ParameterMode;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.w3c.dom.NamedNodeMap;
import ibase.webitm.bean.I18NMetadataObject;
import java.util.Iterator;

/**
 * This class generates the XSL used to display browse and detail pages.
 *
 * Builds XSL fragments for a form's fields from a layout document; the generated text accumulates
 * in this instance's xslTextToBeAdded.
 */
public class I18NLabel implements Serializable
{
	 // this variable determines
	 // the style for text objects
	 boolean isCssFile = false;
	 /**
	  * Encoding for the System.err writer that the file-based setLocaleLabels overloads create;
	  * the same CommonConstants.ENCODING also names the encoding in the XML declaration of every
	  * generated stylesheet.
	  */
	 static final String outputEncoding = CommonConstants.ENCODING;



	 /**
	  * Built in setLocaleLabels from language, country and var, so the variant part of the locale
	  * is the form key and the bundle lookup can pick a Labels bundle made for this one form.
	  */
	 Locale currentLocale;
	 /**
	  * Transient, so it is left out when an instance is serialized and is null after
	  * deserialization until a setLocaleLabels overload runs again; it also stays unset when no
	  * Labels bundle is found.
	  */
	 transient ResourceBundle labels;
	 /**
	  * Passed to DocumentBuilderFactory.setIgnoringComments, so with the default true the parsed
	  * metadata holds no comment nodes and the child loops below meet only elements and whitespace
	  * text.
	  */
	 boolean ignoreComments = true;
	 boolean resourceFound = false;
	//Parent Node Name for declaring XSL (eg. LHead,RHead,TabDesc,..)
	 String sub_nodeName = null;

	 /**
	  * Parsed metadata of the current form; every display method reads it through
	  * getElementsByTagName, so a setLocaleLabels overload has to succeed before getXSL, otherwise
	  * the first access fails and getXSL rethrows it as an ITMException.
	  */
	 Document doc = null;
	 /**
	  * Set only when the text of the first units element is exactly "0"; then every X, Y and WIDTH
	  * value is passed through callWebservice before use. Nothing in this class sets it back to
	  * false.
	  */
	 boolean isUnits = false;

	 /**
	 Holds language string
	  */
	 String language = new String("en");
	 /**
	 Holds country string
	  */
	 String country = new String("US");
	 /**
	  * Locale variant, rebuilt as objName + pageContext + objContext; for objName "abc", page "2"
	  * and context "1" it is "abc21", the same key the metadata file name is built from.
	  */
	 String var = new String("BLOC");
	 String labName = "";


	 /**
	 Holds xsl text that is generated at runtime.
	  */
	 String xslTextToBeAdded = "";
	 static String nodeName = null;
	 
	 static NodeList nodes=null;
	
	
	 /**
	 Holds mode value.
	  */
	 public String editFlag = "";
	 static Node node = null;

	 /**
	 Holds object context value.
	  */
	 public String objContext="1";
	 /**
	 Holds page context value.
	  */
	 public String pageContext="1";
	 /**
	 Holds object window name for which we have to generate xsl file.
	  */
	 public String objName="";

	 boolean controlType = false;
	 boolean editMask = false;
	 
	 int zero = 0;
	 String pkHiddenField="";
	 
	 
	 
	 /**
	 Holds key flag value.
	  */
	 String keyFlag = null;
	 final String COLUMN_SEPARATOR = ":";
	 /**
	  * Replaced by a new PopUpHandler for each editable or read-only input built in
	  * dataFieldDisplay; the detail-form path makes its own handler inside parseMetaObjectNode
	  * instead.
	  */
	 PopUpHandler popUpHandler;

	/**
	 * Sum of heading widths added up by staticTextDisplay and labelFieldFormDisplay; getXSL writes
	 * it into the browse table's width once the headings are built. Nothing in this class sets it
	 * back to zero.
	 */
	int tableWidth = 0;
	/**
	 * setProperties fills primarykeyMap with column name to "true" or "false" and dataTypeMap with
	 * column name to String, datetime or number; getOptionString fills optionMap with column name
	 * to option XSL. A column missing from a map reads as null.
	 */
	HashMap primarykeyMap,dataTypeMap,optionMap;
	/**
	 * Base URL of the unit conversion service, read from the settings file on the first
	 * callWebservice call and reused for the life of the instance.
	 */
	String serverAddress = null;
	/**
	 * Names of columns whose change needs a server call; getXSL fetches it only in A or E mode,
	 * and those are the only modes in which a column becomes editable and reads this list.
	 */
	ArrayList itemChangeList = null;
	/**
	 * Heading names with their last two characters removed, appended in heading order on browse
	 * pages. The data-field builders take the entry at a column's position as the field NAME, so
	 * headings and columns must line up by position. The list only grows.
	 */
	ArrayList globalColNameList = new ArrayList();
	
	/**
	 * Theme folder name from the constructor; it selects the CSS file checked in getXSL, the href
	 * of the stylesheet link and the folder of the sort arrow image.
	 */
	String displayTheme			= null;
	boolean isTaxApp			= false;
	/**
	 * Field name to the precision attribute of its type element, filled by setProperties;
	 * inputFieldFormDisplay uses it to give number inputs a precision attribute and a setPrecision
	 * key handler.
	 */
	public HashMap<String, String> columnPrecisionMAP = new  HashMap<String, String>();

	/**
	 * Shared by all instances and set once in the static block; null when caching is off or the
	 * lookup failed, and then the cache-aware setLocaleLabels reads the metadata file on every
	 * call.
	 */
	static InfinispanLocal infinispanLocalObj;
	static Hashtable jndiProperties;
	static InitialContext ctx;

	 /**
	  * Fetches the theme name once per instance. If the utility throws, the stack trace is printed
	  * and displayTheme stays null, so getXSL checks the plain webitm/css/default.css path instead
	  * of a themed one.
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
	 * Reads the file named objName + pContext + oContext + ".xml" from the deployed metadata
	 * directory, then builds the locale and loads the Labels bundle. A missing bundle is only
	 * logged, so the parsed document is still returned with labels unset; any other failure,
	 * including a name that leads outside the directory, becomes an ITMException.
	 */
	public Document setLocaleLabels(String oName,String oContext,String language,String country,String pContext,String eFlag,String transDB)throws ITMException
	{
		BaseLogger.log("2",null,null,"Setting Locale lables.........");
 		
		try
		{	
			
			// Set before the file name is built and before getXSL runs, because both read these
			// fields rather than the parameters.
			this.pageContext = pContext;
			this.objContext = oContext;
			this.objName = oName;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(this.ignoreComments);
			// Both features are switched off so entity references declared in the metadata are not
			// resolved from outside files or URLs during parsing.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			@SuppressWarnings("unused")
			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, I18NLabel.outputEncoding);
			
			// CommonConstants.JBOSSHOME/server/default/deploy/ibase.ear/metadata; used only as the
			// base for the containment check below.
			File metadataDir = new File(CommonConstants.JBOSSHOME + 
                    File.separator + "server" + 
                    File.separator + "default" +
                    File.separator + "deploy" +
                    File.separator + "ibase.ear" +
                    File.separator + "metadata");
			// For objName "abc", pContext "2" and oContext "1" this resolves to the file abc21.xml
			// in that directory; the three parts are joined without any separator.
			File metadataFile = new File(CommonConstants.JBOSSHOME + 
                    File.separator + "server" + 
                    File.separator + "default" +
                    File.separator + "deploy" +
                    File.separator + "ibase.ear" +
                    File.separator + "metadata" +
                    File.separator + this.objName + pContext + oContext + ".xml");
			// Runs before parse: a name that canonicalises to some other place, such as an objName
			// of "../x", throws an IOException here, which the catch below rethrows as an
			// ITMException, and the file is never opened.
			checkInsideDir(metadataDir, metadataFile);
			this.doc = db.parse(metadataFile);

			// Only the first units element counts; an empty element (no first child) or any text
			// other than "0" leaves isUnits as it was.
			NodeList unitList = this.doc.getElementsByTagName("units");
			if(unitList.getLength()>0)
			{
				if(unitList.item(0).getFirstChild()!=null)
				{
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
			// Language and country come from the caller while the variant is the form key, so
			// getBundle tries the bundle for language, country and variant first and falls back
			// through less specific ones, then throws MissingResourceException if none exists.
			this.currentLocale = new Locale(this.language,this.country,this.var);

			this.labels = ResourceBundle.getBundle("Labels",this.currentLocale);
		}
		catch (java.util.MissingResourceException re)
		{
			// Logged only: execution falls through to return this.doc, so callers still get the
			// parsed form without labels.
			BaseLogger.log("0",null,null,"Exception :I18NLabel :setLocaleLabels :==>MissingResourceException :"+re);
		}
		
		catch (Exception e)
		{
			throw new ITMException(e);
		}

		return this.doc;
	}
	
	/**
	 * Accepts the profile id and editor packed in one string, e.g. "P1~~SEP~~E1", unpacks them
	 * into the map the main overload expects and delegates to it. The enterprise id is always sent
	 * empty and the user id is taken from the login code.
	 */
	public Document setLocaleLabels(String oName,String oContext,String language,String country,String pContext,String eFlag,String profileIdRes, UserInfoBean userInfo)throws ITMException
	{
		String editor = "";
		try
		{			 
			// checkNull turns null, "null" or "undefined" into "", so a missing profile skips the
			// split and goes through as an empty profile id.
			profileIdRes = checkNull(profileIdRes);
			if(profileIdRes.length() > 0){
				if(profileIdRes.indexOf("~~SEP~~")!=-1)
				{
					// Only the first two parts are used: "P1~~SEP~~E1~~SEP~~X" gives profile "P1"
					// and editor "E1", and "~~SEP~~E1" gives an empty profile with editor "E1".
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
			propEditorInfoMap.put("ENTERPRISE_ID_RES", "");
			propEditorInfoMap.put("EDITOR", editor);		
			// userInfo must not be null; a null here fails at getLoginCode and surfaces as an
			// ITMException.
			propEditorInfoMap.put("USER_ID", checkNull(userInfo.getLoginCode()));
			
			
			// The delegate also stores the document in this.doc, so the returned value and the
			// field end up the same.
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
	 * Gives the same result as the file overload, but the metadata text may come from the shared
	 * cache. The file path comes from E12GenericUtility.getMetaDataFilePath using the profile,
	 * enterprise and editor entries of propEditorInfoMap and the user's transaction database. A
	 * missing bundle is logged and the document is still returned.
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
			// Called for its side effect: the first call loads the form rows and fills
			// objFormInfoMap, which getFormName(oContext) reads below; without it the form name
			// passed to the path lookup would be empty.
			ArrayList<String> levelList = getObjFormsDetailList(oName, userInfo);
			
			String xmlString = "";
			String profileIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("PROFILE_ID_RES"));
			String enterpriseIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("ENTERPRISE_ID_RES"));
			String editor = E12GenericUtility.checkNull(propEditorInfoMap.get("EDITOR"));
			String userId = E12GenericUtility.checkNull(propEditorInfoMap.get("USER_ID"));
			
			// The key joins enterprise, profile and user with "-", then "~~" and the form key,
			// e.g. "-P1-u1~~abc21" for an empty enterprise id, so each user and profile pair has
			// its own cached copy of a form.
			String cacheMetadataFileName = enterpriseIdRes+"-"+profileIdRes+"-"+userId+"~~"+oName + pContext + oContext;
			// Caching needs both a non-zero CACHE_OPT and a bean found by the static block; if
			// either is missing, every call reads the file.
			if(CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null){ 
				if(infinispanLocalObj.contains(cacheMetadataFileName)){ //check key
					// On a hit the file is not read, so a changed file is not picked up while this
					// key stays in the cache.
					xmlString = infinispanLocalObj.getFormData(cacheMetadataFileName); // reading form data(xml) from cache
				}
				else{ // reading metadata from file
					String metadataFilePath = genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext), propEditorInfoMap, userInfo.getTransDB());
					xmlString = readFile(metadataFilePath);
					// A miss reads the file and stores its text under the key, so later calls for
					// the same user, profile and form take the branch above.
					infinispanLocalObj.putFormData(cacheMetadataFileName, xmlString); // putting data in cache as per key 
				}
			}
			else{ // reading metadata from file
				String metadataFilePath = genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext), propEditorInfoMap, userInfo.getTransDB());
				xmlString = readFile(metadataFilePath);
			}
			// readFile joins lines without separators, so this parses the metadata as one long
			// string.
			this.doc = genericUtility.parseString(xmlString);
			// Same units rule as the file overload: only the first units element, and only its
			// exact text "0", switches on unit conversion.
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

			this.labels = ResourceBundle.getBundle("Labels",this.currentLocale);
		} catch (java.util.MissingResourceException re) {
			// MissingResourceException is swallowed with a log line; every other exception,
			// including a failed cache call or an unreadable file, becomes an ITMException.
			BaseLogger.log("0", null, null,
			"Exception :I18NLabel :setLocaleLabels :==>MissingResourceException :" + re);
		} catch (Exception e) {
			throw new ITMException(e);
		}

		return this.doc;
	}
	/**
	 * Throws unless file lies inside baseDir after both paths are made canonical, which resolves
	 * "." and ".." parts and symbolic links. The separator is appended before the prefix test, so
	 * for base /a/metadata a sibling such as /a/metadata2/x.xml does not pass.
	 */
	private static void checkInsideDir(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// If the canonical base already ends with a separator, as a root such as "/" does, it is
		// used as it is, so the prefix never gets a doubled separator.
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
		{
			throw new IOException("Invalid metadata file name :[" + file.getName() + "]");
		}
	}

	/**
	 * Returns the whole file as one string decoded with CommonConstants.ENCODING and with the line
	 * breaks dropped: lines "<a>" and "</a>" come back as "<a></a>". A read error is rethrown
	 * after the reader is closed.
	 */
	public String readFile(String fileName) throws Exception{
		StringBuffer fileContent = new StringBuffer();
		BufferedReader bfr = null;
		try{
			FileInputStream fMainIn = new FileInputStream(fileName);
			bfr = new BufferedReader(new InputStreamReader(fMainIn, CommonConstants.ENCODING));
			String outTempStr = null;
			while ((outTempStr = bfr.readLine()) != null) {
				// readLine strips the line terminator and nothing is added back, so text that
				// spans lines is joined directly: lines "a" and "b" become "ab".
				fileContent.append(outTempStr);
			}

			// Closing and nulling here means the finally block does nothing on the normal path; it
			// closes the reader only when an exception left it open.
			bfr.close();
			bfr = null;
		}
		catch(Exception e){
			throw e;
		}
		finally{
			// A failure while closing is logged and printed but not thrown, so it does not replace
			// the original exception or the result.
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

	/**
	 * Returns the XSL String to be added to generate new XSL file.
	 * 
	 * @param eFlag  Flag Value.
	 * @param appContext  Application Context.
	 * @param paramMap Parameter Values.
	 * @param userInfo  Bean containing user information
	 * 
	 * @return String
	 * 
	 * @throws ITMException
	 */
    
	public String getXSL( String eFlag, String appContext, HashMap paramMap, UserInfoBean userInfo ) throws ITMException 
	{
		// Needs a setLocaleLabels call first, for doc, objName and the contexts. paramMap must
		// hold IS_TAX_APPL as a Boolean and EDIT_TMPLT, plus KEY_FLAG and, for browse, CONFIRM_COL
		// and CONFIRM_VAL. The result is one complete stylesheet; it is also left in
		// xslTextToBeAdded, which is reset at the start of each call.
		BaseLogger.log("2",userInfo,null,"Creating XSL file for :["+ objName +"]["+ pageContext +"]["+ objContext +"]["+ language +"]["+ country +"]["+ eFlag +"]");
		
		// Stored in the field because the helpers (option lists, editability, required markers)
		// read editFlag rather than a parameter; "E" and "A" allow editing, and "V" marks view
		// mode.
		editFlag = eFlag;		
	
		try
		{
			// A missing key or a non-Boolean value throws here, before any output, and ends as an
			// ITMException from the catch at the bottom.
			boolean isTaxApplicable = ((Boolean) paramMap.get("IS_TAX_APPL")).booleanValue();
			this.isTaxApp = isTaxApplicable;
						
			keyFlag = (String)paramMap.get("KEY_FLAG");
			// Any value whose toString is an integer works, e.g. the Integer 3 or the string "3";
			// it is echoed into the EDIT_TMPLT hidden field and passed to the field builders.
			int editTmplt = (new Integer(paramMap.get("EDIT_TMPLT").toString())).intValue();
			
			
			BaseLogger.log("3",userInfo, null,"isTaxApplicable :[" +isTaxApplicable +"]" +
					" keyFlag :[" +keyFlag +"]" +
					" editTmplt :[" +editTmplt +"]"
					);

		    String tempForTableWidth = "";
				
			// Assigned rather than appended, so each call starts a fresh stylesheet and drops any
			// text left from an earlier call on the same instance.
			xslTextToBeAdded =	"<?xml version='1.0' encoding='"+ CommonConstants.ENCODING +"'?>\n";
			xslTextToBeAdded = xslTextToBeAdded+	"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n";
			// Templates that serialize an element and its attributes as escaped markup text
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:template match=\"*\" mode=\"serialize\">";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:text>&lt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:value-of select=\"name()\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:apply-templates select=\"@*\" mode=\"serialize\" />";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:choose>";
			// An element with children gets a full end tag and one without gets a self-closing
			// tag, so <Taxes><Tax a="1"/></Taxes> is written out as the escaped text <Taxes><Tax
			// a="1" /></Taxes>; the tax hidden inputs use this to carry the Taxes subtree as a
			// string.
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:when test=\"node()\">";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:text>&gt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:apply-templates mode=\"serialize\" />";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text>&lt;/</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:value-of select=\"name()\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text>&gt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:when>";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:otherwise>";
			xslTextToBeAdded = xslTextToBeAdded+"   <xsl:text> /&gt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:otherwise>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:choose>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:template>";
			// Writes one attribute as a leading space, the name, =, and the value in double
			// quotes.
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:template match=\"@*\" mode=\"serialize\">";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text> </xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:value-of select=\"name()\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text>=\"</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"   <xsl:value-of select=\".\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"   <xsl:text>\"</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:template>";

			// Everything from here to the closing template is the page, produced once for the root
			// of the data document.
			xslTextToBeAdded = xslTextToBeAdded+"<xsl:template match=\"/\">\n";
			xslTextToBeAdded = xslTextToBeAdded+"<html>\n";		


			xslTextToBeAdded = xslTextToBeAdded+"<head>\n";		
			// Default stylesheet location checked on disk; appContext must end with a separator
			// because it is joined directly with "webitm".
			String file = (appContext+"webitm"+File.separator+"css"+File.separator+"default.css");
			
			BaseLogger.log("3",userInfo, null,"I18NLabel :: getXSL :: this.displayTheme[" +this.displayTheme +"]");
			
			// A non-empty theme moves the check to webitm/css/<theme>/default.css.
			if( this.displayTheme != null && this.displayTheme.length() > 0 )
			{
				
				file = ( (appContext+ "webitm"+ File.separator+"css"+ File.separator + this.displayTheme +File.separator+ "default.css" ) );
				BaseLogger.log("3",userInfo, null,"I18NLabel :: getXSL :: this.displayTheme ::file[" +file +"]");
			}

			
			// isCssFile decides, for the whole page, whether elements get CSS classes (file
			// present) or inline colours and fonts (file absent); the link itself points at the
			// themed URL.
			File cssFile = new File( file );
			isCssFile = cssFile.exists();
			if( cssFile.exists() )
			{
				xslTextToBeAdded = xslTextToBeAdded+"<link type=\"text/css\" rel=\"stylesheet\" href=\"/ibase/webitm/css/"+ this.displayTheme +"/default.css\"/>\n";		
			}
			xslTextToBeAdded = xslTextToBeAdded+"</head>\n";
		
			
			if(pageContext.equals("2")) //detail
			{				
				
				// In edit or add mode the detail body calls disableFld on load; other modes get an
				// empty handler.
				if( eFlag.equalsIgnoreCase("E") || eFlag.equalsIgnoreCase("A") )
					xslTextToBeAdded = xslTextToBeAdded+"<body class='headerDetailBody' onload='disableFld();'>\n";		
				else
					xslTextToBeAdded = xslTextToBeAdded+"<body class='headerDetailBody' onload=''>\n";
			}
			else if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"<body id='groupDiv'  bgcolor='#E7E7ED' >";
			}


			// Editable fields need this list to set SRVCALLONCHANGE; the database is queried only
			// in the modes where fields can be edited.
			if(editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A"))
			{
				itemChangeList = getElemItemChangeList(objName, objContext, userInfo);		
			}

		
			// Browse pages post to fwd.jsp and every other page context posts to MasterSave.jsp.
			if(pageContext.equalsIgnoreCase("1")) //brow
				xslTextToBeAdded = xslTextToBeAdded+"<FORM id=\"brow\" METHOD=\"POST\" ACTION=\"fwd.jsp\">\n";
			else 
				xslTextToBeAdded = xslTextToBeAdded+"<FORM id=\"detail\" METHOD=\"POST\" ACTION=\"MasterSave.jsp\">\n";

		
			// These hidden fields send the form key, mode and template back with every submit.
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='OBJ_NAME' value='"+objName+"'/>\n";
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='PAGE_CONTEXT' value='"+pageContext+"'/>\n";
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='OBJ_CONTEXT' value='"+objContext+"'/>\n";		
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='EDIT_FLAG' value='"+editFlag+"'/>\n";
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='EDIT_TMPLT' value='"+editTmplt+"'/>\n";
		
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='DOM_ID' value=''/>\n";		
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='DB_ID' value=''/>\n";
				// Packs the confirmation column and value as "col~val"; missing entries come out
				// as the text "null", e.g. "null~null".
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='CONFIRM_ID' value='"+(String)paramMap.get("CONFIRM_COL")+"~"+(String)paramMap.get("CONFIRM_VAL")+"'/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='COL_NAME' value=''/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='ORDER' value='ascending'/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='DATATYPE' value='text'/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='REFRESH_MODE' value='false'/>\n";			
			}
				
		
			// Opens two nested loops, over group0 and then its Header0 children; both are closed
			// together near the end, after the inner row loop.
			xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"/DocumentRoot/group0\">\n";
		
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:variable name=\"col_name\" select=\"../col_name\"/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:variable name=\"datatype\" select=\"../datatype\"/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:variable name=\"sort_order\" select=\"../order\"/>\n";
			
				xslTextToBeAdded = xslTextToBeAdded+"<script>\n";
				xslTextToBeAdded = xslTextToBeAdded+"var sortOrder='<xsl:value-of select=\"$sort_order\"/>';\n";
				xslTextToBeAdded = xslTextToBeAdded+"var isAnyRecordSelected = false;\n";
				xslTextToBeAdded = xslTextToBeAdded+"</script>\n";
			}
		
			xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"./Header0\">\n";		
		
			// Opens the scrolling div and starts the TABLE tag but leaves its style attribute
			// open; it is finished after staticTextDisplay has summed tableWidth, since the width
			// is not known yet.
			if(pageContext.equals("1")) //brow
			{	
				if( isCssFile )
				{
					if( objName.equalsIgnoreCase("Taxtran") )
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" class=\"browDataDiv\">";		
					else
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" class=\"browDataDiv\">";		
				}
				else
				{
					if( objName.equalsIgnoreCase("TAXTRAN") )
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" style=\"left:.5%;top:1%;width:99%;height:97.5%;position:absolute;overflow:auto;\">";		
					else
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" style=\"left:.5%;top:1%;width:99%;height:97.5%;position:absolute;overflow:auto;\">";				
				}
				
				xslTextToBeAdded = xslTextToBeAdded+"\n<TABLE name=\"main\" id=\"main\" ";	
				
				if( isCssFile )
				{
					xslTextToBeAdded = xslTextToBeAdded+" class=\"tableClass\" ";				
					xslTextToBeAdded = xslTextToBeAdded+" style=\"";					
				}
				else
					xslTextToBeAdded = xslTextToBeAdded+" style=\"";				
			}

			// tabContentHTML collects the detail body so it can be wrapped in the tab container
			// when tax applies; finalFormXSLBuff holds the wrapped or bare result.
			StringBuffer tabContentHTML = new StringBuffer();
			StringBuffer finalFormXSLBuff = new StringBuffer();
			if( pageContext.equals("2") ) //detail
			{ 
				if(!objName.equalsIgnoreCase("TAXTRAN"))
				{
					// Row loop for the detail page: one pass per Detail<objContext> element, e.g.
					// ./Detail2 for context "2", skipping rows whose attribute child has
					// updateFlag 'D'. TAXTRAN loops over Tax elements instead.
					xslTextToBeAdded =	xslTextToBeAdded + "<xsl:for-each select=\"./Detail"+this.objContext+"[attribute/@updateFlag!='D']\">\n";
				}
				else
				{
					xslTextToBeAdded =	xslTextToBeAdded + "<xsl:for-each select=\"./Tax[attribute/@updateFlag!='D']\">\n";
				}
				// Each row's DOM and database ids are filled in from the row's domID and dbID
				// attributes at transform time.
				xslTextToBeAdded =	xslTextToBeAdded + "<INPUT type='hidden' name='DOM_ID' value='{@domID}'/>\n";		
				xslTextToBeAdded =	xslTextToBeAdded + "<INPUT type='hidden' name='DB_ID' value='{@dbID}'/>\n";
				
				if(objName.equalsIgnoreCase("TAXTRAN"))
				{
					xslTextToBeAdded =	xslTextToBeAdded + "<SPAN name=\"detailTabName\" id=\"detailTabId\" class=\"detailTabImg\" onclick=\"parent.eventHandler('SHOW_DATA')\">"+
					"<CENTER>Detail</CENTER>\n"+
                    "</SPAN>\n";
					xslTextToBeAdded =	xslTextToBeAdded + "<SPAN name=\"taxTabName\" id=\"taxTabId\" class=\"taxTabImg\">"+
					"<CENTER>Tax</CENTER>\n"+
					"</SPAN>\n";
				}
			
				// Detail fields sit inside this div, together with a shared popup button and
				// calendar button that start hidden; the client script moves and shows them next
				// to the focused field.
				tabContentHTML.append("<div  id=\"dataDivID2"+objContext+"\" class=\"detailDataDiv\">\n");
			
				tabContentHTML.append("<SPAN name=\"PopUpIcon\" id=\"PopUpIcon\"  class=\"pophelp-Span\" style=\"z-index:1;visibility:hidden;width:20;height:20;border:none;\" CUR_POPUP_PARAM=\"\">\n");
				tabContentHTML.append("<div title=\"Click to see list of values for this column in a pop up window\" onclick=\"getListOfValues();\" class=\"pophelp-Btn\" border=\"0\" z-index=\"1\"></div>");
				tabContentHTML.append("</SPAN>\n");
		

				tabContentHTML.append("<SPAN name=\"calender\" id=\"calender\" class=\"calender-Span\" style=\"z-index:1;visibility:hidden;width:30;height:30;border:none;\" CUR_POPUP_PARAM=\"\">");
				tabContentHTML.append("<div title=\"Click to see calender\" onclick=\"setDate();\" class=\"calender-Btn\" border=\"0\" z-index=\"1\"></div>");
				tabContentHTML.append("</SPAN>\n");		
			}
		
			// Must come before any heading or field is built: it refills primarykeyMap and
			// dataTypeMap and adds to columnPrecisionMAP, all read by those builders.
			setProperties();
			
			if(pageContext.equals("1")) //brow
			{
				// Headings are built before the data cells because this pass fills
				// globalColNameList and tableWidth, both used right after.
				String columnHeading = staticTextDisplay(userInfo);
				// Closes the TABLE style attribute left open above and writes the summed width:
				// three headings 100, 80 and 120 wide give width:300.
				xslTextToBeAdded = xslTextToBeAdded+" class:header_css;position:relative;top:"+(0)+";width:"+tableWidth+";\">";
				xslTextToBeAdded = xslTextToBeAdded+"<THEAD class='table-head'>" ;
				xslTextToBeAdded = xslTextToBeAdded+columnHeading ;
				xslTextToBeAdded = xslTextToBeAdded+"</THEAD>" ;
			
				if( objName.equalsIgnoreCase("TAXTRAN") )
				{
					xslTextToBeAdded = xslTextToBeAdded+"<TBODY class='table-body'>\n";
					xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"./Taxes/Tax[attribute/@updateFlag!='D']\">\n";
				}
				else
				{
					xslTextToBeAdded = xslTextToBeAdded+"<TBODY class='table-body'>\n";
					xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"./Detail"+this.objContext+"[attribute/@updateFlag!='D']\">\n";
				}
			
				// Only the first context of a non-TAXTRAN object opens a record on double click
				// through invokeAction(0,'S'); other rows only select and offer the context menu.
				if(objContext.equalsIgnoreCase("1"))
				{
					if( objName.equalsIgnoreCase("TAXTRAN") )
					{
						xslTextToBeAdded = xslTextToBeAdded+"<TR id=\"{@dbID}\" name=\"{@domID}\" class=\"trClass \"  onClick=\"setSelection(this)\" onContextMenu=\"showContexMenu(event);setSelection(this);return false;\" >";
					}
					else
					{
						xslTextToBeAdded = xslTextToBeAdded+"<TR id=\"{@dbID}\" name=\"{@domID}\" class=\"trClass \"  onClick=\"setSelection(this)\" onContextMenu=\"showContexMenu(event);setSelection(this);return false;\" onDblClick=\"invokeAction(0,\'S\')\" >";
					}
				}
				else
				{
					xslTextToBeAdded = xslTextToBeAdded+"<TR id=\"{@dbID}\" name=\"{@domID}\" class=\"trClass \"  onClick=\"setSelection(this)\" onContextMenu=\"showContexMenu(event);setSelection(this);return false;\">";
				}
				
				if( isTaxApplicable )
				{
					tabContentHTML.append(" \n<input type=\"hidden\" value=\"\" name=\"Taxes\" id=\"td_Taxes{@domID}\" >");
					tabContentHTML.append("\n<xsl:attribute name=\"value\">");
					tabContentHTML.append("\n<xsl:apply-templates select=\"Taxes\" mode=\"serialize\" />");
					tabContentHTML.append("\n</xsl:attribute>");					
					tabContentHTML.append("\n</input>");		
				}	
			}
			
			if( pageContext.equals("2") )
			{ 
				if( isTaxApplicable )
				{
					// Adds a hidden Taxes input whose value is the row's Taxes subtree turned into
					// text by the serialize templates, so the client can read the whole subtree
					// from one field.
					tabContentHTML.append(" \n<input type=\"hidden\" value=\"\" name=\"Taxes\" id=\"Taxes{@domID}\" >");
					tabContentHTML.append("\n<xsl:attribute name=\"value\">");
					tabContentHTML.append("\n<xsl:apply-templates select=\"Taxes\" mode=\"serialize\" />");
					tabContentHTML.append("\n</xsl:attribute>");					
					tabContentHTML.append("\n</input>");		
				}	
				
				// The detail body comes back as a string and goes into tabContentHTML; on any
				// other page context dataFieldDisplay runs instead and appends its cells straight
				// to xslTextToBeAdded.
				tabContentHTML.append(dataFieldFormDisplay(editTmplt,userInfo))	;
				tabContentHTML.append("</div>"); //End #dataDivID2
		
				// The tax tab's content div starts empty and hidden.
				if(isTaxApplicable)
				{
					tabContentHTML.append("<div  id=\"taxDataDivID2"+objContext+"\" class=\"taxDataDiv\" style=\"display:none\"></div>");
				}
			}		
			else
				dataFieldDisplay(editTmplt,userInfo) ;	
		
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"\n</TR>" ;
			}		
			else //detail
			{
				// With tax, the body is wrapped in the tab container and handleBug() is called
				// after it; without tax the body is appended as it is.
				if( isTaxApplicable )
				{
					finalFormXSLBuff.append("<!-- tabs -->");
					finalFormXSLBuff.append("<div class='pcss3t pcss3t-effect-scale pcss3t-theme-1'>");
					finalFormXSLBuff.append( tabContentHTML );
					
				    finalFormXSLBuff.append("</div>");
				    
				    finalFormXSLBuff.append("<script type='text/javascript' >");
				    finalFormXSLBuff.append("handleBug();");
				    finalFormXSLBuff.append("</script>");
				    
				    finalFormXSLBuff.append("<!-- tabs -->");
				}
				else
					finalFormXSLBuff.append( tabContentHTML );
				xslTextToBeAdded = xslTextToBeAdded+finalFormXSLBuff.toString();
			}
		
			// Closes the per-row loop over the Detail or Tax rows.
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:for-each>\n";

			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"</TBODY>\n</TABLE>\n";
				// Writes the NoOfRows value of each Header0 after its table.
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:value-of select='NoOfRows'/>\n";
			}
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"</div>\n";
			}	
		
			// These close the Header0 and group0 loops opened before the form fields.
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:for-each>\n";
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:for-each>\n";
		
			if(this.objName.equalsIgnoreCase("resume"))
			{
				xslTextToBeAdded = xslTextToBeAdded+"<input type='button' name='save_button' value='SAVE' id='save_button' onClick='document.forms[0].submit()'/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<input type='reset' name='cancel_button' value='CANCEL' id='cancel_button'/>\n";
			}

			// Only a first-context detail page in edit mode lists the document's Message elements
			// after the form.
			if(pageContext.equals("2") && objContext.equals("1") && eFlag.equalsIgnoreCase("E"))
				xslTextToBeAdded = xslTextToBeAdded+"\n</FORM>\n<xsl:for-each select=\"/DocumentRoot/Message\">\n"+"<xsl:value-of select='.'/>"+"</xsl:for-each>";
			else
				xslTextToBeAdded = xslTextToBeAdded+"\n</FORM>";
		
			xslTextToBeAdded = xslTextToBeAdded+"\n</body>";
		
			
			// The detail page declares isTaxAppl only when tax applies; otherwise the script block
			// is empty.
			if(pageContext.equals("2"))
			{

				xslTextToBeAdded = xslTextToBeAdded+"<script>" ;
				xslTextToBeAdded = xslTextToBeAdded+"<![CDATA[" ;
				if( isTaxApplicable )
				{
					xslTextToBeAdded = xslTextToBeAdded+"var isTaxAppl = true;\n";
				}
				xslTextToBeAdded = xslTextToBeAdded+"]]>" ;
				xslTextToBeAdded = xslTextToBeAdded+"</script>" ;
			}

			xslTextToBeAdded = xslTextToBeAdded+"</html>\n";
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:template>\n" ;
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:stylesheet>\n" ;
			
			// The finished text is returned and also kept in xslTextToBeAdded until the next call.
			return xslTextToBeAdded;

		}
		catch(Exception ex)
		{

			// Every failure above, including the casts of paramMap values, is logged and rethrown
			// as an ITMException.
			BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:"+ex);	
			throw new ITMException(ex);
		}
	}

    /**
     * Builds the browse column headings as TH cells, or positioned SPAN labels for page "2", one
     * per TextObject sorted left to right by X. As a side effect it adds each heading's width to
     * tableWidth and records trimmed heading names in globalColNameList. In this class it is
     * called from getXSL's browse branch.
     */
    private String staticTextDisplay(UserInfoBean userInfo) throws ITMException {
        // Local that shadows the field, so the headings are returned to getXSL instead of appended
        // to the stylesheet.
        String xslTextToBeAdded = "";
        try {
            NodeList txtList = doc.getElementsByTagName("TextObject");
            doc.getElementsByTagName("table_column");
            Node txtNode = null;
            NodeList txtNodeDet = null;
            Node subNode = null;
            Node childNode = null;

            String sub_nodes_name = null;
            String temp = "";
            String temp_width = "";
            String currId = "";
            boolean flag = false;
            String childValue = "";
            String height = "";
            String scanFlag = "";
            String alignTblHdrStr = null;
            boolean isTextLabelVisible = true;

            // The form rows are cached after the first call, so this usually does no database
            // work.
            ArrayList objFormsDetail = getObjFormsDetailList(objName, userInfo);
            // Reads the first row only for the log; an empty form list fails here and ends as an
            // ITMException.
            BaseLogger.log("3", userInfo, null, "!!!!!!!!!!!!!!!!!!!!!!![" + (ArrayList) objFormsDetail.get(0) + "]");

            HashMap<Integer, Node> textObjMap = new HashMap<Integer, Node>();
            TreeMap<Integer, Node> sortedTextObjMap = null;
            Set<Integer> sortedNodeKeys = null;
            ArrayList<Node> sortedTextNodeList = new ArrayList<Node>();

            // Each TextObject is keyed by its X text, which must be an integer, and each needs an
            // X child, because the output loop below runs txtList.getLength() times over the
            // sorted list.
            for (int i = 0; i < txtList.getLength(); i++) {
                Node eachText = txtList.item(i);
                NodeList eachTextDetail = eachText.getChildNodes();

                for (int j = 0; j < eachTextDetail.getLength(); j++) {
                    Node eachElement = eachTextDetail.item(j);

                    if (eachElement.getNodeName().equalsIgnoreCase("X")) {
                        // a repeated X position gets a distinct key by appending the digit 1
                        if (textObjMap.containsKey(new Integer(eachElement.getTextContent()))) {
                            // Keys are built by string concatenation before parsing. A second text
                            // object at X "120" gets key 1201, not 121, so it sorts after every
                            // position up to 1200. A third object at "120" takes the next free
                            // key, 1202.
                            int xKey = Integer.parseInt(eachElement.getTextContent() + 1);
                            while (textObjMap.containsKey(new Integer(xKey))) {
                                xKey++;
                            }
                            textObjMap.put(new Integer(xKey), eachText);
                        } else {
                            textObjMap.put(new Integer(eachElement.getTextContent()), eachText);
                        }
                    }
                }
            }

            // TreeMap keeps its keys in ascending order, so the headings come out left to right by
            // X.
            sortedTextObjMap = new TreeMap<Integer, Node>(textObjMap);
            sortedNodeKeys = sortedTextObjMap.keySet();

            for (Integer eachNodeKey : sortedNodeKeys) {
                sortedTextNodeList.add(sortedTextObjMap.get(eachNodeKey));
            }

            // The form row for this context sits at index objContext - 1, so context "2" uses the
            // second row, and the row's value at index 7 is the scan flag.
            scanFlag = (String)(((ArrayList) objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7));

            BaseLogger.log("3", userInfo, null, "Scan Flag for " + objContext + " is [" + scanFlag + "]");

            // Scan forms get a fixed Bar Code label on detail pages outside view mode.
            if ("Y".equalsIgnoreCase(scanFlag) && pageContext.equals("2") && !editFlag.equalsIgnoreCase("V")) {
                xslTextToBeAdded =
                    "<SPAN NAME =\"barcode_input_t\" id = \"barcode_input_t\" class = \"editLabelClass\" STYLE = \" text-align:RIGHT; "
                    + " left: 25; " + " top: 0; " + " width: 82; position:ABSOLUTE;\" label=\"Bar Code\">Bar Code:</SPAN>";
            }
            // Walks the sorted list by position, so the i-th heading written is the object with
            // the i-th smallest X key.
            for (int i = 0; i < txtList.getLength(); i++) {
                flag = false;
                txtNode = sortedTextNodeList.get(i);
                txtNodeDet = txtNode.getChildNodes();
                temp = "";
                temp_width = "";
                currId = "";
                isTextLabelVisible = true;

                for (int j = 0; j < txtNodeDet.getLength(); j++) {
                    // Skips whitespace text nodes and empty elements, so a child such as <WIDTH/>
                    // adds nothing to the style.
                    if (!txtNodeDet.item(j).getNodeName().equalsIgnoreCase("#text")) {
                        if (txtNodeDet.item(j).getFirstChild() != null) {
                            flag = true;
                            sub_nodes_name = (txtNodeDet.item(j)).getNodeName();
                            subNode = txtNodeDet.item(j);

                            if (sub_nodes_name.equalsIgnoreCase("name")) {
                                childNode = subNode;
                                String tempStr = "";

                                // Browse headings drop the last two characters of the name before
                                // the type lookup, so "qty_t" becomes "qty". A name of two
                                // characters or fewer is looked up unchanged and not added to
                                // globalColNameList, which shifts the positions of later entries.
                                if (pageContext.equalsIgnoreCase("1")) {
                                    String oName = childNode.getFirstChild().getNodeValue();

                                    if (oName.length()>2){
                                        oName = oName.substring(0, oName.length()-2);
                                        globalColNameList.add(oName);
                                    }

                                    // Turns the column type into the sort kind passed to
                                    // ts_resortTable: unknown or String sorts as text, datetime as
                                    // date, anything else as number.
                                    String lsDataType = (String) dataTypeMap.get(oName);
                                    String type = "";

                                    if (lsDataType == null) {
                                        type = "text";
                                    } else if ("String".equalsIgnoreCase(lsDataType)) {
                                        type = "text";
                                    } else if ("datetime".equalsIgnoreCase(lsDataType)) {
                                        type = "date";
                                    } else {
                                        type = "number";
                                    }

                                    if (!objName.equalsIgnoreCase("TAXTRAN")) {
                                        // The sort call gets the heading's position i in X order;
                                        // TAXTRAN headings get no click handler.
                                        tempStr =
                                                " onClick=\"ts_resortTable(this," + i + ",'" + type + "')\" ";
                                    }

                                    xslTextToBeAdded += "<TH ";
                                } else if (pageContext.equalsIgnoreCase("2")) {
                                    xslTextToBeAdded += "<SPAN ";
                                }

                                // NAME and id both carry the full heading name, e.g. "qty_t", not
                                // the trimmed one.
                                xslTextToBeAdded += "NAME =\"" + childNode.getFirstChild().getNodeValue() + "\"";
                                currId = childNode.getFirstChild().getNodeValue();
                                xslTextToBeAdded += " id = \"" + currId + "\"";
                                xslTextToBeAdded += tempStr;

                                // With a CSS file the class is set and a STYLE attribute is
                                // opened; without one an inline style with fixed colours is opened
                                // instead. Either way the attribute is closed after the child
                                // loop.
                                if (isCssFile) {
                                    if (pageContext.equalsIgnoreCase("2")) {
                                        xslTextToBeAdded += " class = \"editLabelClass\" STYLE = \"";
                                    } else {
                                        xslTextToBeAdded += " class = \"thClass\" STYLE = \"";
                                    }
                                }

                                if (!isCssFile) {
                                    xslTextToBeAdded += " style=\"color:#COCOCO;background:#COCOCO;";
                                }
                            } else if (sub_nodes_name.equalsIgnoreCase("text")) {
                                childNode = subNode;
                                // Only & is escaped, e.g. "P & L" becomes "P &amp; L", so the
                                // label text stays well-formed inside the generated XSL.
                                childValue = childNode.getFirstChild().getNodeValue();

                                if (childValue != null) {
                                    childValue = childValue.replaceAll("&", "&amp;");
                                }
                            } else if (sub_nodes_name.equalsIgnoreCase("X")) {
                                // left Value
                                childNode = subNode;
                                // In unit mode the X goes through callWebservice; a failed call
                                // leaves null or an empty value after "left:".
                                temp += " " + "left: " + (isUnits ? callWebservice(childNode.getFirstChild().getNodeValue(), "X") : childNode.getFirstChild().getNodeValue()) + "; ";
                            } else if (sub_nodes_name.equalsIgnoreCase("Y")) {
                                // top Value
                                childNode = subNode;
                                // Y is converted if needed and then moved down by updateYPOS: 12
                                // becomes 17, and on scan forms 20 more, 37, to leave room for the
                                // barcode row.
                                int yPos = Integer.parseInt(isUnits ? callWebservice(childNode.getFirstChild().getNodeValue(), "Y") : childNode.getFirstChild().getNodeValue());
                                yPos = updateYPOS(yPos);

                                if ("Y".equalsIgnoreCase(scanFlag)) {
                                    temp += " " + "top: " + (yPos + 20) + "; ";
                                } else {
                                    temp += " " + "top: " + yPos + "; ";
                                }
                            } else if (sub_nodes_name.equalsIgnoreCase("WIDTH")) {
                                // width Values
                                childNode = subNode;
                                // Each width is added to tableWidth; a null from a failed
                                // conversion skips both the style part and the sum, while text
                                // that is not an integer throws.
                                String tempWidth =
                                        isUnits ? callWebservice(childNode.getFirstChild().getNodeValue(), "X") : childNode.getFirstChild().getNodeValue();

                                if (tempWidth != null) {
                                    temp += " " + "width: " + tempWidth + ";";
                                    tableWidth += Integer.parseInt(tempWidth);
                                }

                                // Only detail labels are positioned absolutely; browse headings
                                // flow in the table.
                                if (!pageContext.equalsIgnoreCase("1")) {
                                    temp += " " + "position:ABSOLUTE;";
                                }
                            }
                            else if ("ALIGNMENT".equalsIgnoreCase(sub_nodes_name)) {
                                childNode = subNode;
                                // Alignment codes 0 to 3 become LEFT, RIGHT, CENTER and JUSTIFY;
                                // any other value is written unchanged.
                                alignTblHdrStr = childNode.getFirstChild().getNodeValue();

                                if (alignTblHdrStr != null) {
                                    if (alignTblHdrStr.equals("0")) {
                                        alignTblHdrStr = "LEFT";
                                    } else if (alignTblHdrStr.equals("1")) {
                                        alignTblHdrStr = "RIGHT";
                                    } else if (alignTblHdrStr.equals("2")) {
                                        alignTblHdrStr = "CENTER";
                                    } else if (alignTblHdrStr.equals("3")) {
                                        alignTblHdrStr = "JUSTIFY";
                                    }

                                    temp += " " + "text-align:" + alignTblHdrStr + "; ";
                                }
                            }
                            else if ("visible".equalsIgnoreCase(sub_nodes_name)) {
                                childNode = subNode;
                                // Any visible value other than "1" hides the heading with
                                // display:none, while the TH stays in the markup, so column
                                // positions still match the data cells.
                                isTextLabelVisible =
                                        (childNode.getFirstChild().getNodeValue().equals("1")) ? true : false;

                                if (!isTextLabelVisible) {
                                    temp += " " + "display:none; ";
                                }
                            }

                            // Font and border are written inline only without a CSS file; with one
                            // the class supplies them.
                            if (!isCssFile) {
                                if (sub_nodes_name.equalsIgnoreCase("FONT")) {
                                    childNode = subNode;

                                    // face and height are read as nodes below FONT's first child.
                                    NodeList fontProperties = childNode.getFirstChild().getChildNodes();

                                    for (int k = 0; k < fontProperties.getLength();) {
                                        if ((fontProperties.item(k)).getNodeName().equalsIgnoreCase("face")) {
                                            temp += "font-family:" + ((fontProperties.item(k)).getNodeValue());
                                        } else if ((fontProperties.item(k)).getNodeName().equalsIgnoreCase("height")) {
                                            height = fontProperties.item(k).getNodeValue();
                                            temp += " " + "font-size:" + height;
                                        }

                                        k++;
                                    }
                                } else if (sub_nodes_name.equalsIgnoreCase("BORDER")) {
                                    childNode = subNode;
                                    temp += " " + "border:" + (childNode.getFirstChild().getNodeValue() + "; ");
                                }
                            }
                        }
                    }
                }

                // The collected style parts go into the attribute opened above.
                xslTextToBeAdded += temp;

                if (!isCssFile) {
                    xslTextToBeAdded += "\"";
                    // The label attribute keeps the text up to its last colon: "Item Code:" gives
                    // "Item Code" and "A:B:" gives "A:B"; text without a colon is kept whole.
                    xslTextToBeAdded += " " + "label=\"" + ((childValue.lastIndexOf(":") != -1) ? childValue.substring(0, childValue.lastIndexOf(":")) : childValue) + "\"";
                    xslTextToBeAdded += ">";

                    if (pageContext.equalsIgnoreCase("1")) {
                        xslTextToBeAdded += "<nobr>";
                    }
                } else {
                    // With CSS the STYLE value is closed by the space and quote at the start of
                    // this string, and label follows.
                    xslTextToBeAdded += " \"" + " " + "label=\"" + ((childValue.lastIndexOf(":") != -1) ? childValue.substring(0, childValue.lastIndexOf(":")) : childValue);
                    xslTextToBeAdded += "\">";

                    if (pageContext.equalsIgnoreCase("1")) {
                        xslTextToBeAdded += "<nobr>";
                    }
                }

                if (pageContext.equalsIgnoreCase("1")) {
                    // Each TH ends with a hidden arrow image whose id is the heading name followed
                    // by its index, e.g. "qty_t2", taken from the theme's images folder.
                    xslTextToBeAdded +=
                            childValue + "<IMAGE id='" + currId + i + "' style='visibility:hidden' src='../images/" + displayTheme + "/upsimple.png'/></nobr></TH>\n";
                } else if (pageContext.equalsIgnoreCase("2")) {
                    // Detail labels of required fields get a red marker span before the text,
                    // except in view mode.
                    if (checkRequireField(currId) && !editFlag.equalsIgnoreCase("V")) {
                        xslTextToBeAdded +=
                                "<span class = \"mandatoryRedImg\"/>" + childValue + "\n" + "</SPAN>\n";
                    } else {
                        xslTextToBeAdded +=
                                childValue + "\n" + "</SPAN>\n";
                    }
                }
            }
        } catch (Exception e) {
            BaseLogger.log("0", userInfo, null, "Exception:[I18NLabel]:staticTextDisplay" + e);
            throw new ITMException(e);
        }

        return xslTextToBeAdded;
    }

    /**
     * Column name to its required value, refilled by parseMetadataObjects for each detail build
     * and read by checkRequireField.
     */
    HashMap<String, String> mandatoryFields = new HashMap<String, String>();

    /**
     * Scan flag of the current form, set by dataFieldFormDisplay and read by the detail label and
     * input builders; staticTextDisplay and dataFieldDisplay read their own local copies.
     */
    String scanFlag = "";

    /**
     * Returns true when the id, with a trailing "_t" removed if present, maps to "YES" in any
     * letter case in mandatoryFields, so "qty_t" checks "qty". A null id gives false.
     */
    private boolean checkRequireField(String currId) {
        BaseLogger.log("2", null, null, "checkRequireField::mandatoryFieldsMap:" + mandatoryFields);

        String inputId = "";
        boolean result = false;

        if (currId != null) {
            String postFix = "_t";
            String checkId = currId;
            String checkStr = "";

            // Requiring a length greater than the suffix keeps an id of exactly "_t" from being
            // cut down to an empty name.
            if (currId.length() > postFix.length()) {
                checkStr = currId.substring(currId.length() - postFix.length());

                if (checkStr.equalsIgnoreCase(postFix))
                    checkId = currId.substring(0, currId.length() - postFix.length());
            }

            BaseLogger.log("3", null, null, "checkId:" + checkId);

            if (mandatoryFields.containsKey(checkId))
                ;

            if (mandatoryFields.get(checkId) != null && mandatoryFields.get(checkId).equalsIgnoreCase("YES")) {
                result = true;
            }
        }
        BaseLogger.log("2", null, null, "checkRequireField::Result:" + result);

        return result;
    }

		/**
		 * Builds the browse table cells, or inputs where a column is editable, one per
		 * ColumnObject in X order, and appends them straight to xslTextToBeAdded instead of
		 * returning them. Each column's settings are read from its child elements; its key flag
		 * and type come from the maps setProperties filled, and they decide the kind of markup.
		 */
		private void dataFieldDisplay(int editTmplt,UserInfoBean userInfo) throws ITMException
		{
			// Added to text inputs and text areas so the client can show a tooltip on hover.
			String tooltipAttrib = "  onmouseover=\" showToolTip(this); \"  ";
			StringBuffer dataFieldDisBuff = null;
			StringBuffer dataBar = new StringBuffer();
			StringBuffer styleStrBuff = null;
			StringBuffer addAttrBuff = null;

			try
			{
				ArrayList objFormsDetail = getObjFormsDetailList(objName, userInfo);
				// Same lookup as staticTextDisplay: row objContext - 1, value at index 7.
				String scanFlag = (String)((ArrayList)objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7);
				BaseLogger.log("3", userInfo, null,"Scan Flag for " + objContext + " is [" + scanFlag + "]");
				
				// scan forms get a barcode input on the detail page unless in view mode
				if ("Y".equalsIgnoreCase(scanFlag) && pageContext.equals("2")  && !editFlag.equalsIgnoreCase("V"))
				{
					dataBar.append("<INPUT type='text' NAME='barcode_input' id='barcode_input{@domID}' fontCase='any' TABINDEX='10' TABORDER='10' POPUPEXISTS='false' protect='{barcode_input/@protect}' protectExpr='' ISCHANGED='false' onFocus='gotFocus(this)' SRVCALLONCHANGE='true' onBlur='autoPopulateData(this)' REQUIRED='yes' class='editInputClass' style='position:absolute;top:0;left:111;width:200;;TYPE:string;text-align:LEFT' >");
					
					dataBar.append("<xsl:attribute name='value'>");
					dataBar.append("<xsl:value-of select='barcode_input'/>");
					dataBar.append("</xsl:attribute></INPUT>");
					xslTextToBeAdded = xslTextToBeAdded + dataBar.toString();		

				}
				
				// All ColumnObject nodes in document order; sorted by X below so that each
				// column's position matches the heading at the same position in globalColNameList.
				NodeList columnObjNodeList = doc.getElementsByTagName("ColumnObject");

				HashMap<Integer, Node> textColObjMap = new HashMap<Integer,Node>();

				TreeMap<Integer, Node> sortedColObjMap = null;
				Set<Integer>			sortedNodeKeys = null;
				ArrayList<Node> sortedColNodeList = new ArrayList<Node>();
				
				// order the column objects by their X position; a repeated X gets a "1" appended to its key
				for (int i=0; i<columnObjNodeList.getLength(); i++)
				{
					Node eachCol = columnObjNodeList.item(i);
					NodeList eachColDetail = eachCol.getChildNodes();
					for (int j=0; j<eachColDetail.getLength(); j++)
					{
						Node eachElement = eachColDetail.item(j);
						if (eachElement.getNodeName().equalsIgnoreCase("X"))
						{
							// The text is concatenated before parsing, so a repeated X of "120" is
							// stored under key 1201. A third column with the same X takes the
							// next free key, 1202.
							if ( textColObjMap.containsKey(new Integer(eachElement.getTextContent())) )
							{
								int xKey = Integer.parseInt(eachElement.getTextContent()+1);
								while ( textColObjMap.containsKey(new Integer(xKey)) )
									xKey++;
								textColObjMap.put(new Integer(xKey), eachCol);
							}
							else
								textColObjMap.put(new Integer(eachElement.getTextContent()), eachCol);
						}					
					}
				}
				sortedColObjMap = new TreeMap<Integer, Node>(textColObjMap);
				sortedNodeKeys = sortedColObjMap.keySet();

				for ( Integer eachNodeKey : sortedNodeKeys )
					sortedColNodeList.add(sortedColObjMap.get(eachNodeKey));

				
				// The loop bound is the raw node count; the sorted list holds one entry per node.
				int noOfColumnObjNodes = columnObjNodeList.getLength();

				for (int colObjCtr = 0; colObjCtr<noOfColumnObjNodes; colObjCtr++)
				{
					// Columns are visited left to right, so colObjCtr is a column's position and
					// also its index into globalColNameList.
					Node currColumnObjNode = sortedColNodeList.get(colObjCtr);
					NodeList columnObjChildNodeList = currColumnObjNode.getChildNodes();
					
					String currentNodeValue = "";
					String colName = "";
					String elemType = "text";
					boolean isEditableCol = false;
					String dataType = "";
					boolean isPrimaryKey =false;
					boolean popUpTobeAdded =false, isVisible=false;
					int tabIndex = -1,xPos = -1,yPos = -1,width = -1,limit = -1;
					int noOfRows=-1;
					String autoVScroll="";
					String caseString = "";
					String protectString = "";
					String optionString = "";
					String requiredString = "";
					String maskStr = "";
					String alignStr = null;

					int noOfColumnObjChilds = columnObjChildNodeList.getLength();

					for (int j=0; j<noOfColumnObjChilds; j++)
					{
						Node currColCurrChild = columnObjChildNodeList.item(j);
						// Whitespace text and empty elements are skipped; currentNodeValue keeps
						// the text of the last child read, and the non-CSS editable branch later
						// writes it as the class.
						if((!currColCurrChild.getNodeName().equalsIgnoreCase("#text")) && (currColCurrChild.getFirstChild() != null))
						{
							currentNodeValue = currColCurrChild.getFirstChild().getNodeValue();
							if (currColCurrChild.getNodeName().equalsIgnoreCase("NAME"))
							{
								colName = currentNodeValue;
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("TABSEQUENCE"))
							{

								// On scan forms ordinary tab positions move 10 later, so 5 becomes
								// 15 and the barcode input fixed at tab 10 comes first; 0 and
								// 32766 are kept as they are.
								if ( "Y".equalsIgnoreCase(scanFlag) && (Integer.parseInt(currentNodeValue) != 0) && (Integer.parseInt(currentNodeValue) != 32766) )
									tabIndex = Integer.parseInt(currentNodeValue) + 10;
								else
									tabIndex=Integer.parseInt(currentNodeValue);
							}
							else if (pageContext.equalsIgnoreCase("2") && currColCurrChild.getNodeName().equalsIgnoreCase("X"))
							{
								// Position and width are read only on detail pages; on browse
								// pages they stay -1 and are not written.
								xPos = Integer.parseInt( isUnits ? callWebservice(currentNodeValue, "X") : currentNodeValue);
							}
							else if (pageContext.equalsIgnoreCase("2") && currColCurrChild.getNodeName().equalsIgnoreCase("Y"))
							{
								yPos = Integer.parseInt( isUnits ? callWebservice(currentNodeValue, "Y") : currentNodeValue);
								// The same downward adjustment the headings get, so labels and
								// fields on one row stay aligned.
								yPos=updateYPOS(yPos);
								
							}
							else if (pageContext.equalsIgnoreCase("2") && currColCurrChild.getNodeName().equalsIgnoreCase("WIDTH"))
							{
								width = Integer.parseInt(isUnits ? callWebservice(currentNodeValue, "X") : currentNodeValue);
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("EDITSTYLE"))
							{
								// The style attribute of EDITSTYLE, such as ddlb, checkbox or
								// editmask, picks the control kind; without it the column stays
								// plain text.
								Node styleAttrNode = currColCurrChild.getAttributes().getNamedItem("style");
								if (styleAttrNode != null)
								{
									elemType = styleAttrNode.getNodeValue();
								}
								NodeList editStyleChildNodeList = currColCurrChild.getChildNodes();
								int noOfEditStyleChilds = editStyleChildNodeList.getLength();
								for (int k=0; k<noOfEditStyleChilds; k++)
								{
											Node editStyleCurrChild = editStyleChildNodeList.item(k);
											// For an edit mask the mask length becomes the limit,
											// e.g. "##,###.##" gives 9; a LIMIT child read later
											// in the loop overrides it.
											if ((editStyleCurrChild.getNodeName().equalsIgnoreCase("MASK")) && elemType.equalsIgnoreCase("editmask"))
											{
												maskStr = editStyleCurrChild.getFirstChild().getNodeValue();
												if (maskStr != null)
												{
													limit = maskStr.length();
												}
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("LIMIT"))
											{
												limit = Integer.parseInt(editStyleCurrChild.getFirstChild().getNodeValue());
											}
											// A PASSWORD child with yes makes the control a
											// password input, whatever the style attribute said.
											if((editStyleCurrChild.getNodeName().equalsIgnoreCase("PASSWORD")) && ("yes".equalsIgnoreCase(editStyleCurrChild.getFirstChild().getNodeValue())) )
											{
												elemType = "password";
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("case"))
											{
												caseString = editStyleCurrChild.getFirstChild().getNodeValue();
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("required"))
											{
												requiredString = editStyleCurrChild.getFirstChild().getNodeValue();
											}
											if (editStyleCurrChild.getNodeName().equalsIgnoreCase("AUTOVSCROLL"))
											{
												autoVScroll = editStyleCurrChild.getFirstChild().getNodeValue();
											}
								}
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("PROTECT"))
							{
								// PROTECT must carry an expression attribute; without it this
								// throws and the whole build fails as an ITMException.
								protectString = currColCurrChild.getAttributes().getNamedItem("expression").getNodeValue();
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("visible"))
							{
								//this is  to set the value for VISIBLE.
								isVisible =(currentNodeValue.equals("1"));
								BaseLogger.log("3",userInfo, null,"Setting isVisible["+isVisible+"] dataFieldDisplay(I, UI)");
							}
							else if (currColCurrChild.getNodeName().equalsIgnoreCase("HEIGHT"))
							{
								// Text area rows are the height divided by 15 with integer
								// division: 45 gives 3 and 20 gives 1.
								noOfRows=Integer.parseInt(currentNodeValue)/15;
							}
							else if(currColCurrChild.getNodeName().equalsIgnoreCase("ALIGNMENT"))
							{
								alignStr = currColCurrChild.getFirstChild().getNodeValue();
								if(alignStr.equals("0"))
								{
									alignStr="LEFT";
								}
								else if(alignStr.equals("1"))
								{							
									alignStr="RIGHT";
								}
								else if(alignStr.equals("2"))
								{
									alignStr="CENTER";
								}
								else if(alignStr.equals("3"))
								{
									alignStr="JUSTIFY";
								}

							 }	
						}
					}
				
					// A column missing from the map gives Boolean.valueOf(null), which is false.
					isPrimaryKey = Boolean.valueOf((String)primarykeyMap.get(colName)).booleanValue();
					dataType = (String)dataTypeMap.get(colName);
					if(elemType.equalsIgnoreCase("ddlb"))
					{
						// getOptionString rebuilds optionMap for every table column each time a
						// ddlb column is met, using this column's key flag and tab index for all
						// of them.
						getOptionString(isPrimaryKey,tabIndex);
						optionString = (String)optionMap.get(colName);
					}
					dataFieldDisBuff = new StringBuffer();
					styleStrBuff = new StringBuffer();
					addAttrBuff = new StringBuffer();

					// use the global column name for this position when one is available
					String newColName = ((globalColNameList.size() != 0) && (globalColNameList.size()>colObjCtr)) ? (String)globalColNameList.get(colObjCtr) : colName;
					// NAME takes the heading name at the same position when one exists, e.g.
					// heading "qty_t" trimmed to "qty"; otherwise the column's own name is used.
					addAttrBuff.append(" NAME=\"").append(newColName).append("\"");
					// Browse cells get a td_ prefix on the id, and the row's domID is appended at
					// transform time, so "qty" in row 7 gets the id td_qty7.
					String tempColName = pageContext.equals("1") ? "td_"+newColName: newColName;
					addAttrBuff.append(" id=\"").append(tempColName).append("{@domID}\"");
					addAttrBuff.append(new StringBuilder (" fontCase=\"").append(caseString).append("\"").toString());
					// Inline colours are used only without a CSS file; detail inputs with a CSS
					// file get an absolute position instead, 20 lower on scan forms.
					if(pageContext.equals("1"))
					{
						if(!isCssFile)
						{
							styleStrBuff.append("color:#330000;background:#FFFFFF;");
						}
					}
					else
					{
						if(!isCssFile)
						{
							styleStrBuff.append("color:#COCOCO;background:#FFFFFF;");
						}
						else
						{
							if ( "Y".equalsIgnoreCase(scanFlag) )
								styleStrBuff.append(new StringBuilder ("position:absolute;top:").append(yPos+20).append(";left:").append(xPos).append(";width:").append(width).append(";").toString());
							else
								styleStrBuff.append(new StringBuilder ("position:absolute;top:").append(yPos).append(";left:").append(xPos).append(";width:").append(width).append(";").toString());
						}
					}
					// Numbers are right aligned and every other type left aligned.
					String textAlign = "number".equalsIgnoreCase(dataType) ? "RIGHT" : "LEFT";
					// A key column of the first context is editable only in add mode with KEY_FLAG
					// "M"; other columns are editable in A or E mode unless their tab sequence is
					// 32766. Everything else is read-only.
					if (objContext.equals("1") && isPrimaryKey)
					{
						if (editFlag.equalsIgnoreCase("A") && keyFlag.equalsIgnoreCase("M"))
						{
							isEditableCol=true;
						}
					}
					else if(tabIndex != 32766)
					{
						if ((editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A")))
					  	{
							isEditableCol = true;
						}
					}
					// Text-like columns with a non-zero limit get MAXLENGTH set to the limit.
					// Read-only columns get the negated tab index, so 4 becomes -4.
					if(!"datetime".equalsIgnoreCase(dataType) && !"date".equalsIgnoreCase(dataType) && limit != 0)
					{
						if(isEditableCol == false)
						{
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(-tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(-tabIndex).append("\"").toString()).append(new StringBuilder (" MAXLENGTH=\"").append(limit).append("\"").toString());
						}
						else
						{
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(tabIndex).append("\"").toString()).append(new StringBuilder (" MAXLENGTH=\"").append(limit).append("\"").toString());
						}
						// On detail pages of objects other than taxtran, a tax_amt column runs the
						// tax calculation on click.
						if (colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp && pageContext.equals("2"))
						{
							addAttrBuff.append(" onClick = \"calculateTaxAmt();\"");
						}
					}
					else
					{
						if(isEditableCol == false)
						{
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(-tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(-tabIndex).append("\"").toString());
						}
						else
						{
							addAttrBuff.append(new StringBuilder (" TABINDEX=\"").append(tabIndex).append("\"").toString()).append(new StringBuilder (" TABORDER=\"").append(tabIndex).append("\"").toString());
						}
						// derive time, datetime or date from the edit mask
						if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType))
						{
							// A mask of "hh:mm:ss" gives time, "dd/mm/yy hh:mm" gives datetime and
							// "dd/mm/yy" gives date.
							if(maskStr.toLowerCase().startsWith("hh:mm:ss"))
							{
								dataType = "time";
							}
							else if(maskStr.toLowerCase().indexOf("hh:mm")!=-1)
							{
								dataType = "datetime";
							}
							else
							{
								dataType = "date";
							}
						}
					}
					// Editable columns: the style carries TYPE and alignment, a popup lookup
					// decides POPUPEXISTS, and the protect, blur and focus hooks are added before
					// the control kind is chosen.
					if(isEditableCol)
					{
						styleStrBuff.append(new StringBuilder (";TYPE:").append(dataType).append(";").toString()).append(new StringBuilder ("text-align:").append(textAlign).toString());
						popUpHandler = new PopUpHandler(userInfo);
						String popUpString = popUpHandler.getFieldPopUpXML(colName,objName,pageContext);
						if(popUpString != null)
						{
							addAttrBuff.append(" POPUPEXISTS=\"true\"");
		
							// NOPARAM means a popup with no parameters, written as the text NULL;
							// any other string is passed through as the parameter list.
							if (popUpString.equalsIgnoreCase("NOPARAM"))
							{
								addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
							}
							else
							{
								addAttrBuff.append(new StringBuilder (" POPUPPARAMETERS=\"").append(popUpString).append("\"").toString());
							}
						}
						else
						{
							addAttrBuff.append(" POPUPEXISTS=\"false\"");
						}					
						// protect is read from each row's <column>/@protect at transform time,
						// while protectExpr carries the PROTECT expression from the metadata.
						addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"").append(new StringBuilder (" protectExpr=\"").append(protectString).append("\"").toString());
						addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
						// Columns in the item change list ask for a server call when their value
						// changes.
						if(itemChangeList.contains(colName))
						{
							addAttrBuff.append(" SRVCALLONCHANGE=\"true\"");								
						}
						if(pageContext.equals("1"))
						{
							dataFieldDisBuff.append("<TD>\n");
						}
						else
						{
							addAttrBuff.append(new StringBuilder (" REQUIRED=\"").append(requiredString).append("\"").toString());
							if(!isCssFile)
							{
								addAttrBuff.append(new StringBuilder (" class=\"").append(currentNodeValue).append("\"").toString());
							}
							else
							{
								addAttrBuff.append(" class=\"editInputClass\"");
							}
						}
						if(isVisible)
						{
							// AUTOVSCROLL yes turns the field into a text area whose row count
							// comes from HEIGHT.
							if(autoVScroll.equalsIgnoreCase("yes"))
							{
								addAttrBuff.append(new StringBuilder (" rows=\"").append(noOfRows).append("\" ").toString());
								dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
								dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</TEXTAREA>\n");
								dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));
							}
							else if(elemType.equalsIgnoreCase("ddlb"))
							{
								// For ddlb the option XSL from getOptionString goes inside the
								// SELECT and decides at transform time which option is selected.
								dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								dataFieldDisBuff.append(optionString).append("\n");
								dataFieldDisBuff.append("</SELECT>\n");
							}
							else
							{
								if (elemType.equalsIgnoreCase("checkbox"))
								{
									dataFieldDisBuff.append("<INPUT type=\"checkbox\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								}
								else if (elemType.equalsIgnoreCase("password"))
								{
									dataFieldDisBuff.append("<INPUT type=\"password\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								}
								else
								{
									dataFieldDisBuff.append("<INPUT type=\"text\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
								}
								
								dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
								dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</xsl:attribute>\n");
								dataFieldDisBuff.append("</INPUT>\n");
							}
							if(pageContext.equals("1"))
							{
								dataFieldDisBuff.append("</TD>\n");
							}
						}
						else
						{
							// Hidden editable columns still post their value through a
							// display:none input, with elementType read from the row data.
							dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
							dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
							dataFieldDisBuff.append("</xsl:attribute>\n");
							dataFieldDisBuff.append("</INPUT>\n");
						}
					}
					else if (pageContext.equals("1"))
					{
								if(isVisible)
								{
									// An alignment becomes an align attribute, e.g. RIGHT gives
									// align="RIGHT"; without one no attribute is added.
									if(alignStr != null && alignStr.length()>0)
									{
										
										alignStr=" align=\""+alignStr+"\" ";
										BaseLogger.log("3",userInfo,null,"setting align ["+alignStr+"]");
									}

									dataFieldDisBuff.append("<TD").append(alignStr == null ? "" : alignStr).append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append(new StringBuilder ("TYPE:").append(dataType).append("\">\n<NOBR>\n").toString());
									
								if(dataType.equalsIgnoreCase("number"))
								{
									if(maskStr != null && maskStr.length()>0)
									{
										// Numbers with a mask go through format-number, so mask
										// "#,##0.00" shows 1234.5 as 1,234.50; a value that is not
										// a number gives NaN and the cell shows only a
										// non-breaking space.
										dataFieldDisBuff.append(new StringBuilder ("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n").toString());//no i18n
										dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");//no i18n
										dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");//no i18n
										dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");//no i18n
										dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");//no i18n
									}
									else
									{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString());
									}
									dataFieldDisBuff.append("</NOBR>\n</TD>\n");
								}
								else
								{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString()).append("</NOBR>\n</TD>\n");
								}
							}
							else
							{
								
								if(alignStr != null && alignStr.length()>0)
								{
									
									alignStr=" align=\""+alignStr+"\" ";
									 BaseLogger.log("3",userInfo,null,"setting align ["+alignStr+"]");
								}

								// Hidden columns keep a cell with display:none so cell positions
								// still match the headings.
								dataFieldDisBuff.append("<TD").append(alignStr == null ? "" : alignStr).append(addAttrBuff.toString()).append(new StringBuilder (" style=\"display:none; TYPE:").append(dataType).append("\">\n<NOBR>\n").toString());
								
								if(dataType.equalsIgnoreCase("number"))
								{
									if(maskStr != null && maskStr.length()>0)
									{
										dataFieldDisBuff.append(new StringBuilder ("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n").toString());//no i18n
										dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");//no i18n
										dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");//no i18n
										dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");//no i18n
										dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");//no i18n
									}
									else
									{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString());
									}
									dataFieldDisBuff.append("</NOBR>\n</TD>\n");
								}
								else
								{
										dataFieldDisBuff.append(new StringBuilder ("&#160;<xsl:value-of select='").append(newColName).append("'/>\n").toString()).append("</NOBR>\n</TD>\n");
								}
							}
					}
					else
					{
						// Read-only inputs get the same popup and hook attributes as editable ones
						// but are marked readOnly, or disabled for ddlb.
						styleStrBuff.append(new StringBuilder (";TYPE:").append(dataType).append(";").toString()).append(new StringBuilder ("text-align:").append(textAlign).toString());
						popUpHandler = new PopUpHandler(userInfo);
						String popUpString = popUpHandler.getFieldPopUpXML(colName,objName,pageContext);
						if(popUpString != null)
						{
							addAttrBuff.append(" POPUPEXISTS=\"true\"");
							if (popUpString.equalsIgnoreCase("NOPARAM"))
							{
								addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
							}
							else
							{
								addAttrBuff.append(new StringBuilder (" POPUPPARAMETERS=\"").append(popUpString).append("\"").toString());
							}
						}
						else
						{
							addAttrBuff.append(" POPUPEXISTS=\"false\"");
						}
						addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"").append(new StringBuilder (" protectExpr=\"").append(protectString).append("\"").toString());
						addAttrBuff.append(" ISCHANGED=\"false\"").append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
						if (elemType.equalsIgnoreCase("ddlb"))
						{
							// A SELECT is disabled rather than marked readOnly because HTML
							// defines no readonly attribute for select elements.
							addAttrBuff.append(" disabled=\"disabled\" class=\"editDisplayClass\"");
						}
						else if(colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp)
						{
							addAttrBuff.append(" readOnly=\"true\" class=\"editDisplayClass taxAmountClass\"");
						}
						else
						{
							addAttrBuff.append(" readOnly=\"true\" class=\"editDisplayClass\"");
						}

						if(isVisible)
						{
							if(autoVScroll.equalsIgnoreCase("yes"))
							{
								addAttrBuff.append(new StringBuilder (" rows=\"").append(noOfRows).append("\" ").toString());
								dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
								dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</TEXTAREA>\n");
								dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));
							}
							else
							{
								if (elemType.equalsIgnoreCase("password"))
								{
									dataFieldDisBuff.append("<INPUT type='password' ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
									dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
								}
								else if(elemType.equalsIgnoreCase("ddlb"))
								{
									dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");										
								}
								else
								{
									dataFieldDisBuff.append("<INPUT ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
									dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
								}
								if(elemType.equalsIgnoreCase("ddlb"))
								{
									dataFieldDisBuff.append(optionString);
									dataFieldDisBuff.append("</SELECT>\n");
								}
								else
								{
									dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
									dataFieldDisBuff.append("</xsl:attribute>\n");
									dataFieldDisBuff.append("</INPUT>\n");
								}
							}
						}
						else
						{
							if(elemType.equalsIgnoreCase("ddlb"))
							{
								dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								dataFieldDisBuff.append(optionString);
								dataFieldDisBuff.append("</SELECT>\n");
							}
							else
							{
							dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append(new StringBuilder ("\"  coltype=\"").append(dataType).append("\">\n").toString());
							dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
							dataFieldDisBuff.append("</xsl:attribute>\n");
							dataFieldDisBuff.append("</INPUT>\n");
							}
						}
					}
					// Each column's markup is appended to the page as soon as it is built.
					xslTextToBeAdded = xslTextToBeAdded + dataFieldDisBuff.toString();
					addAttrBuff.delete(0,addAttrBuff.length());
					styleStrBuff.delete(0,styleStrBuff.length());
					dataFieldDisBuff.delete(0,dataFieldDisBuff.length());
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:dataFieldDisplay " + e);
				throw new ITMException(e);
			}
		}// end of dataFieldDisplay

	/**
	 * Returns a script placed right after a text area. The CDATA is closed around an xsl:value-of
	 * so the row's domID is filled in at transform time, giving a lookup such as
	 * getElementById('td_qty7'); when the user agent matches, the script lowers that text area's
	 * rows by one.
	 */
	private String dataFieldDisplayAddForFirefoxBug(String tempColName){
		StringBuffer dataFieldDisplayAfterString = new StringBuffer();
		
		dataFieldDisplayAfterString.append("<SCRIPT type='text/javascript'><![CDATA[");
		dataFieldDisplayAfterString.append("if (navigator.userAgent.indexOf('Firefox') != -1) {");
		dataFieldDisplayAfterString.append("var textAreaField = document.getElementById('");
		
		dataFieldDisplayAfterString.append(tempColName);
		dataFieldDisplayAfterString.append("]]>");
		dataFieldDisplayAfterString.append("<xsl:value-of select='@domID' />");
		dataFieldDisplayAfterString.append("<![CDATA[');");
		dataFieldDisplayAfterString.append("var rows = parseInt(textAreaField.rows);");
		dataFieldDisplayAfterString.append("textAreaField.rows = rows - 1;");
		dataFieldDisplayAfterString.append("}");
		dataFieldDisplayAfterString.append("]]>");
		dataFieldDisplayAfterString.append("</SCRIPT>");
		
		return dataFieldDisplayAfterString.toString();
	}

	//*****Method Added for Converting  Unit Conversion -START ************//
	 
		private String callWebservice(String units,String value)
		{
		// Asks the remote unit conversion service to turn a metadata value into pixels: the first
		// argument is the raw value, the second the axis, "X" or "Y". It returns the service's
		// text, null when the service answers "-1", and "" when the call fails; callers that parse
		// the result then throw NumberFormatException.
		String ret="";

		  try{
		    // The server address is read on the first call only, from the first TOMCAT_SERVER
		    // element of the settings file under CommonConstants.APPLICATION_CONTEXT, trimmed.
		    if(serverAddress==null)//UNIT CONVERSION
		    {

		 	   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			   DocumentBuilder db = dbf.newDocumentBuilder();
			   Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "TomcatAddress.xml");
			   NodeList serApp = doc.getElementsByTagName("TOMCAT_SERVER");
			   serverAddress =serApp.item(0).getFirstChild().getNodeValue().trim();
		     }
		      // The endpoint is the stored address plus /axis/services/PixelConverterService,
		      // called as unitsToPixels with a SOAP action in the same namespace.
		      String endpoint =serverAddress+"/axis/services/PixelConverterService" ;
	          String methodName = "unitsToPixels" ;
		      Service service = new Service();
		      Call call = (Call) service.createCall();
		      call.setTargetEndpointAddress(new java.net.URL( endpoint));
		      call.setOperationName(
		                new javax.xml.namespace.QName("http://NvoServiceurl.org", methodName));
		      call.setUseSOAPAction( true );
		      call.setSOAPActionURI("http://NvoServiceurl.org/"+methodName);
		      // The two values are sent as string parameters named units and value, in the order
		      // of the addParameter calls.
		      Object[] objArr=new Object[2];
		      objArr[0] =(Object)units;
		      call.addParameter(new javax.xml.namespace.QName("http://NvoServiceurl.org", "units"),
		              XMLType.XSD_STRING, ParameterMode.IN);
		      objArr[1] =(Object)value;
		      call.addParameter(new javax.xml.namespace.QName("http://NvoServiceurl.org", "value"),
		              XMLType.XSD_STRING, ParameterMode.IN);
		      call.setReturnType( XMLType.XSD_STRING ); // The type of return is string
		       ret = (String) call.invoke(objArr); // invoke the call with argument as parameter
		       // "-1" from the service becomes null so callers can tell a refused conversion apart
		       // from a value.
		       if(ret.equals("-1"))
		    	   ret = null;
		  }catch(Exception e)
		  {    	  
			   // Exceptions and Errors are both logged and swallowed; ret keeps "" if the failure
			   // came before the result was assigned.
			   BaseLogger.log("0", null, null, " Exception :I18NLabel :callWebservice :==>" + e);
			   e.printStackTrace();
		  }
		  catch(Error e)
		  {    	 
			   BaseLogger.log("0", null, null, "Error :I18NLabel :callWebservice :==> " + e);
			   e.printStackTrace();
		  }
		  return ret;
		}
		
    //***********Converting  Unit Conversion -END *******************//
 private void setProperties() throws ITMException
 {
	// Rebuilds the key and type maps from scratch on every call, so columns of an earlier form do
	// not survive; columnPrecisionMAP is not cleared and keeps entries from earlier calls.
	primarykeyMap = new HashMap();
	dataTypeMap = new HashMap();
	optionMap= new HashMap();	
  try
  {
	  
	// For each table_column, the type is reduced to String (char or String), datetime, or number
	// for anything else, a key child marks it as a key, and name gives the map key.
	// <name>rate</name><type precision="2">decimal</type> stores rate as number with precision 2.
	NodeList table_column = doc.getElementsByTagName("table_column");
	for (int i = 0; i < table_column.getLength(); i++)
	{
		Node eachColumn = table_column.item(i);
		NodeList eachColumnDetail = eachColumn.getChildNodes();

		// Local that shadows the keyFlag field; it holds only this column's key marker.
		String keyFlag = "false";
		String pkValue = "";
		String columntype = "";
		String optString="";
		for (int j=0;j < eachColumnDetail.getLength(); j++)
		{
			if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("#text") == false && eachColumnDetail.item(j).getFirstChild() != null)
			{
				if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("type"))
				{
					columntype = eachColumnDetail.item(j).getFirstChild().getNodeValue();
					
					if(columntype.equalsIgnoreCase("char") || columntype.equalsIgnoreCase("String"))
					{
						columntype = "String";
					}
					else if(columntype.equalsIgnoreCase("datetime"))
					{
						columntype = "datetime";
					}
					else
					{
						columntype = "number";
					}
				}
				else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("key"))
				{
					// Only the presence of a non-empty key element counts; its text is not read.
					keyFlag = "true";
					
				}
				else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name"))
				{
					pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();
				}
				
			}
		}
				// A column without a name child is stored under "", and a repeated name replaces
				// the earlier entry.
				primarykeyMap.put(new String(pkValue), new String(keyFlag)); 
				dataTypeMap.put(new String(pkValue), new String(columntype));
		
		//************* Added for column precision - START     ****************//				
		new E12GenericUtility();
		
		String fieldName = "";
		String precision = "";
		
		for (int k=0;k < eachColumnDetail.getLength(); k++)
		{
			Node currentChildNode = eachColumnDetail.item(k);
			
			if(currentChildNode != null
					&& (currentChildNode.getNodeType() == Node.ELEMENT_NODE))
			{ // Element Node 1
                String nodeName = currentChildNode.getNodeName();
                String nodeValue = "";
                if(currentChildNode.getFirstChild() != null)
                {
                    nodeValue = currentChildNode.getFirstChild().getNodeValue();
                }
                
                // Precision comes only from a type element's precision attribute; both it and a
                // non-empty name are needed before anything is stored.
                if("type".equalsIgnoreCase(nodeName )
                        && currentChildNode.getAttributes().getNamedItem("precision") != null)
                {
                	precision = currentChildNode.getAttributes().getNamedItem("precision").getNodeValue();   
                }
                else if("name".equalsIgnoreCase( nodeName )
                        && currentChildNode.getFirstChild() != null)
                {
                	fieldName = currentChildNode.getFirstChild().getNodeValue();   
                }
                
			}	
		}
		
		if(!"".equals(fieldName) && !"".equals(precision))
		{
			columnPrecisionMAP.put(fieldName, precision);
		}
		
		//************* Added for column precision - END   **********************//	
	}    
   }
  catch(Exception e)
  {
      e.printStackTrace();        
	  // Errors are logged but not rethrown, so getXSL carries on with whatever the maps hold so
	  // far.
	  BaseLogger.log("0", null, null," Error in I18NLabel:setProperties()" + e);	    
  }  
}
 /**
  * For every table_column with a values list, builds XSL that declares a variable holding the
  * row's value and, per item, an xsl:if that matches it. In A or E mode each match writes the
  * whole option list with that item selected; in browse, view, tab 32766 or key cases it writes
  * only the matching display text. The result goes into optionMap under the column name.
  */
 private void getOptionString(boolean isPrimaryKey, int tabIndex) throws ITMException 
{	
		try
        {    			 
			int ctr1,ctr2,ctr3; 
			NodeList tableColumn= doc.getElementsByTagName("table_column");
	       	
	       	for (int i = 0; i < tableColumn.getLength(); i++)
    		{
	       		Node eachColumn = tableColumn.item(i);
	       		NodeList eachColumnDetail = eachColumn.getChildNodes();
	       		String keyFlag1 = "false";
	       		String pkValue = "";//primaryKey
	       		String columntype = "";
	       		String optString="";
	       		for (int j=0;j < eachColumnDetail.getLength(); j++)
        		{	       			
	       			// The variable is named after the column, so the name child must come before
	       			// values; otherwise the variable and the tests use "".
	       			if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name"))
	       			{	       				
	       				pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();
	       			} 
	       			else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("values"))
	       			{
	       				Node opt = eachColumnDetail.item(j);
	       				NodeList values = opt.getChildNodes();
	       				boolean isBlankOptionExist=false;
	       				// Column "uom" gives <xsl:variable name="uom" select="uom"/>, followed by
	       				// tests such as $uom='KG'.
	       				optString=optString +"<xsl:variable name=\""+pkValue+"\" select=\""+pkValue+"\"/>";
	       				boolean flag = true;
	       				for(ctr1=0; ctr1< values.getLength();ctr1++)
        				{
        					if(values.item(ctr1).getNodeName().equals("item"))
        					{
        						NamedNodeMap nMap1 =values.item(ctr1).getAttributes();
	        					String data1 =nMap1.getNamedItem("data").getNodeValue();
	        					// A blank data item means the list already has an empty choice, so
	        					// no extra empty-value block is added below.
	        					if(data1.equalsIgnoreCase(""))
	        					{
	        						isBlankOptionExist=true;

	        					}
       					    	optString = optString +"<xsl:if test=\"$"+pkValue+"='"+data1+"'\">";
        					
        						// In add or edit mode the matching test repeats the whole list
        						// with the item at the same position (ctr1 == ctr2) marked
        						// selected: items KG and LB with value LB give KG, then LB
        						// selected.
        						if(editFlag.equalsIgnoreCase("A") || editFlag.equalsIgnoreCase("E"))
    				       			{
				       				for(ctr2=0; ctr2< values.getLength();ctr2++)
					        		{
					        					
				        				if(values.item(ctr2).getNodeName().equals("item"))
				        					{
				        				
					       					   NamedNodeMap nMap =values.item(ctr2).getAttributes();		            						
					        				   String data =nMap.getNamedItem("data").getNodeValue();
					        							
					        				   if(ctr1 ==ctr2)
				        					   {
					        						optString =optString +"\n<OPTION selected=\"Yes\" value=\""+data+"\"><![CDATA["+nMap.getNamedItem("display").getNodeValue()+"]]></OPTION>"; 
					        							
				        					   }
					        				   else
				        					   {
					        						optString =optString +"\n<OPTION value=\""+data+"\"><![CDATA["+nMap.getNamedItem("display").getNodeValue()+"]]></OPTION>"; 
					        				   }
				        						
    				        			}	        				
					        		}				        								        						        			
				        		} 
        						else if(pageContext.equalsIgnoreCase("1") || editFlag.equalsIgnoreCase("V")||tabIndex==32766||isPrimaryKey)
        					
        						{							        							
	       							// Display text is wrapped in CDATA so characters such as & or
	       							// < in labels do not break the XSL.
	       							optString = optString +"<OPTION><![CDATA["+nMap1.getNamedItem("display").getNodeValue()+"]]></OPTION>";

        						}
	       						optString = optString +"\n</xsl:if>";
        					
	       					}
	       				}
        				// When no item has blank data and the list is editable, an extra block for
        				// an empty value lists an empty option first and then every item, so an
        				// empty field still offers the choices.
        				if((pageContext.equalsIgnoreCase("1") || editFlag.equalsIgnoreCase("V")||tabIndex==32766)==false&&isBlankOptionExist==false)
						{
        						optString = optString +"\n<xsl:if test=\"$"+pkValue+"=''\">";
        			        	optString = optString + "\n<OPTION value=\"\"></OPTION>";
        				       	for(ctr3=0; ctr3< values.getLength();ctr3++)
        		        		{
        		        			if(values.item(ctr3).getNodeName().equals("item"))
        		        			{
        		        					NamedNodeMap nMap =values.item(ctr3).getAttributes();
        		        					String data =nMap.getNamedItem("data").getNodeValue();
        		        					optString =optString +"\n<OPTION value=\""+data+"\"><![CDATA["+nMap.getNamedItem("display").getNodeValue()+"]]></OPTION>";
        		        					  
        		       				}
        		        	   }						
        				       	optString = optString +"</xsl:if>";
			       				
			        	}        				        					
	       			}
	        	}
	       		// Columns without values are stored with an empty string.
	       		optionMap.put(new String(pkValue), new String(optString)); 
	      	}
       }	
       catch(Exception e)
       {	    	  
    	   BaseLogger.log("0", null, null,"Error In 18NLabel.getOptionString()");
    	   throw new ITMException(e);   
       }
  }
	/**
	 * Asks DBAccessEJB for the columns of form formNo of objName whose change needs a server-side
	 * item change call. A new list comes back on each call; any failure is logged and becomes an
	 * ITMException.
	 */
	public ArrayList getElemItemChangeList(String objName,String formNo, UserInfoBean userInfo)throws ITMException {
	    ArrayList itemChangeList = new ArrayList();
	    try {    	
		        
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
	        // An InitialContext is built from the connection properties before the bean is used;
	        // the context object itself is not kept.
	        new InitialContext(p);
			DBAccessEJB dbAccess = new DBAccessEJB();		
	        itemChangeList =  dbAccess.getItemChangeElementList(objName,formNo, userInfo);	                       
	        dbAccess = null;
	    }
	    catch (Exception e) {
	    	BaseLogger.log("0", userInfo, null,"Error In 18NLabel.getElemItemChangeList()");
	    	throw new ITMException(e);
		    
	    }    
	    return itemChangeList;
	}
	/**
	 * Form rows for the object, cached on first load; each row is a list whose fixed positions are
	 * read by index elsewhere.
	 */
	private ArrayList<Object> objFormList = null;
	/**
	 * Loads once per instance: later calls return the cached rows whatever objName they pass. The
	 * first load also fills objFormInfoMap for getFormName.
	 */
	public ArrayList getObjFormsDetailList(String objName,UserInfoBean userInfo)throws ITMException {
	    try {
	    	if (objFormList == null){
			    AppConnectParm appConnect = new AppConnectParm();
			    Properties p = appConnect.getProperty();
			    new InitialContext(p); 			  
				 DBAccessEJB dbAccess = new DBAccessEJB();		 
			       objFormList =  dbAccess.getObjFormsDetailList(objName, userInfo);
			       setObjFormInfoMap(objFormList);
			        dbAccess = null;
            }	         
	    }
	    catch (Exception e) {
	    	BaseLogger.log("0", userInfo, null,"Error In 18NLabel.getObjFormsDetailList()"); 	                   
	    	 throw new ITMException(e);
	    }		
	    return objFormList;
	}

    /**
     * Builds client script: focus remembers the old value and shows the popup icon beside the
     * field, and blur marks the field changed and asks the parent for an item change when
     * SRVCALLONCHANGE is set. getListOfValues opens PopUp.jsp with the field name and the current
     * values of the popup parameter fields.
     */
    private String addJavaScript(String eFlag) throws ITMException {
        String javaScript = "";
        try {

            javaScript += "<script language=\"Javascript\" src=\"../js/jsrsClient.js\"/>\n";
            javaScript += "<script language=\"Javascript\" src=\"../js/validateColumn.js\"/>\n";
            javaScript += "<script language=\"Javascript\">\n";
            javaScript += "<![CDATA[\n";

            javaScript += "var oldVal;\n";
            javaScript += "var xmldoc;\n";
            javaScript += "var objCur;\n";

            javaScript += "function assignValue(value)\n";
            javaScript += "{\n";
            javaScript += "document.getElementById(objCur).value=value;\n";
            javaScript += "gotBlur(document.getElementById(objCur));\n";
            javaScript += "}\n";
            // Disables every form element whose protect property is 1.
            javaScript += "function disableFld()\n";
            javaScript += "{\n";
            javaScript += "var elemArr = document.forms[0].elements;\n";
            javaScript += "for (var i=0; i < elemArr.length; i++)\n";
            javaScript += "{\n";
            javaScript += "var curObj = elemArr[i];\n";
            javaScript += "if(curObj.protect ==1)\n";
            javaScript += "{\n";
            javaScript += "curObj.disabled=\"true\";\n";
            javaScript += "}\n";
            javaScript += "}\n";
            javaScript += "}\n";

            // A change is any difference from the value saved on focus, or ISCHANGED already true;
            // it also clears the parent's isFormValidated flag.
            javaScript += "function gotBlur(obj)";
            javaScript += "\n{";
            javaScript += "\n\tif((oldVal != obj.value) || (obj.ISCHANGED == \"true\"))";
            javaScript += "\n\t{";
            javaScript += "\n\t\tif(parent.isFormValidated == true)\n{\n\tparent.isFormValidated = false;\n}";
            javaScript += "\n\t\tobj.ISCHANGED = \"true\";";
            javaScript += "\n\t\tif(obj.getAttribute('SRVCALLONCHANGE'))";
            javaScript += "\n\t\t{";
            javaScript += "\n\t\t\tparent.eventHandler('ITEM_CHANGE', obj.name);";
            javaScript += "\n\t\t}";
            javaScript += "\n\t}";
            javaScript += "\n}";

            javaScript += "function gotFocus(column)\n";
            javaScript += "{\n";
            javaScript += "objCur=column.name;\n";
            javaScript += "oldVal=column.value;\n";
            javaScript += "document.getElementById('PopUpIcon').style.visibility='hidden';\n";
            javaScript += "displayPopUpIcon(column);\n";
            javaScript += "}\n";
            javaScript += "function displayPopUpIcon(column)\n";
            javaScript += "{";
            javaScript += "\n";
            javaScript += "if(column.POPUPEXISTS == \"true\")\n{\n";
            javaScript += "var icon=document.getElementById('PopUpIcon');\n";
            javaScript += "icon.style.position='relative';\n";
            // Places the icon 10 above the field's top and 1 past its right edge, using the
            // field's own style values.
            javaScript += "icon.style.top=parseInt(column.style.top)-10;\n";
            javaScript += "icon.style.left=parseInt(column.style.left) + parseInt(column.style.width) + 1;\n";
            javaScript += "icon.CUR_POPUP_PARAM=column.POPUPPARAMETERS;\n";
            javaScript += "icon.CUR_FIELD_NAME=column.name;\n";
            javaScript += "icon.style.visibility=\"visible\";\n";
            javaScript += "}\n";
            javaScript += "}\n";

            javaScript += "function getListOfValues()\n";
            javaScript += "{\n";

            javaScript += "document.getElementById('PopUpIcon').style.visibility=\"hidden\";\n";
            javaScript += "var icon=document.getElementById('PopUpIcon');\n";
            javaScript += "if(icon.CUR_POPUP_PARAM!=\"\")\n";
            javaScript += "{\n";
            javaScript += "var popUpParamString=icon.CUR_POPUP_PARAM.toLowerCase();\n";
            javaScript += "var curFieldName=icon.CUR_FIELD_NAME;\n";
            javaScript += "oldVal=document.getElementById(curFieldName).value;\n";
            javaScript += "var urlParamString=\"\";\n";
            javaScript += "if(popUpParamString==\"null\")\n";
            javaScript += "{\n";
            javaScript += "urlParamString=\"\";\n";
            javaScript += "}\n";
            javaScript += "else\n";
            javaScript += "{\n";
            // Parameters are split on ':' with the first part skipped and any prefix up to a '.'
            // dropped, so "x:t.a:b" gives a=<value of a>&b=<value of b>, with missing fields sent
            // empty.
            javaScript += "var paramFieldArray=popUpParamString.split(\":\");\n";
            javaScript += "for(ctr=1;ctr<paramFieldArray.length;ctr++)\n";
            javaScript += "{\n";
            javaScript += "if(paramFieldArray[ctr].indexOf(\".\") != -1)";
            javaScript += "{";
            javaScript += "paramFieldArray[ctr]=paramFieldArray[ctr].substring(paramFieldArray[ctr].indexOf(\".\")+1);";
            javaScript += "}";
            javaScript += "urlParamString += paramFieldArray[ctr] + \"=\" + escape((document.getElementById(paramFieldArray[ctr]) != undefined)?document.getElementById(paramFieldArray[ctr]).value:\"\")+\"&\";\n";

            javaScript += "}\n";
            javaScript += "}\n";
            // Drops the trailing & left by the loop.
            javaScript += "urlParamString = urlParamString.substring(0, urlParamString.length - 1);\n";
            javaScript += "var url = \"PopUp.jsp?FIELDNAME=\"+escape(curFieldName)+\"&KEYSTRING=\"+popUpParamString+\"&\"+urlParamString;\n";
            javaScript += "var fullwidth = eval(screen.width)/2+130;\n";
            javaScript += "var fullheight = screen.height - 70;\n";
            javaScript += "window.open(url,\"\",\"toolbar=no,status=yes,resizable=yes,scrollbars=yes,left=250,top=0,width=\"+fullwidth+\",height=\"+fullheight);\n";

            javaScript += "}\n";
            javaScript += "}\n";
            javaScript += "]]>\n";
            javaScript += "</script>\n";

        } catch (Exception e) {
            throw new ITMException(e);
        }
        return javaScript;
    }

    /**
     * Moves a Y value down by 3 plus one for each step of 5 after the first: 5 gives 8, 12 gives
     * 17 and 100 gives 122; values of 5 or less, including 0 and negatives, gain 3.
     */
    private int updateYPOS(int yPos) {

        int step = 5;
        int cnt = 3;
        while (yPos > step) {
            step += 5;
            cnt++;
        }
        yPos = yPos + cnt;
        return yPos;
    }

    // Used for y-cord comparision
    TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>> yTextMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();

    /**
     * Builds yTextMap for the detail form. Every TextObject and ColumnObject is parsed, snapped to
     * an existing row within DIFF_YCORD_FACTOR of its Y and stored by X within that row, and
     * column required flags go into mandatoryFields. A second pass then spreads the objects in
     * each row so they do not overlap.
     */
    private void parseMetadataObjects(String transDB) {

        // Both maps are replaced so each detail build starts clean; updateYCord reads yTextMap
        // while it is being filled.
        yTextMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();
        mandatoryFields = new HashMap<String, String>();
        NodeList txtList = doc.getElementsByTagName("TextObject");

        for (int i = 0; i < txtList.getLength(); i++) {
            Node eachText = txtList.item(i);
            I18NMetadataObject textObject = parseMetaObjectNode(eachText,
                    transDB);
            textObject.setMetaType("Text");

            Integer xCordKey = textObject.getIntXCord();
            Integer yCordKey = textObject.getIntYCord();
            // Snapping before insert puts objects a few pixels apart into one row, so a Y of 104
            // joins a row at 100.
            yCordKey = updateYCord(yCordKey);
            textObject.setYCord(yCordKey);

            // Within a row objects are keyed by their own X, so a later object with the same row
            // and X replaces the earlier one; columns are stored after texts and win such ties.
            TreeMap<Integer, I18NMetadataObject> xTxtMap = yTextMap
                    .get(yCordKey);
            if (xTxtMap == null) {
                xTxtMap = new TreeMap<Integer, I18NMetadataObject>();
                xTxtMap.put(xCordKey, textObject);
                yTextMap.put(yCordKey, xTxtMap);
            } else {
                xTxtMap.put(xCordKey, textObject);
                yTextMap.put(yCordKey, xTxtMap);
            }
        }

        NodeList colList = doc.getElementsByTagName("ColumnObject");
        for (int i = 0; i < colList.getLength(); i++) {

            Node eachText = colList.item(i);
            I18NMetadataObject colObject = parseMetaObjectNode(eachText,
                    transDB);
            colObject.setMetaType("Column");

            Integer xCordKey = colObject.getIntXCord();
            Integer yCordKey = colObject.getIntYCord();
            yCordKey = updateYCord(yCordKey);
            colObject.setYCord(yCordKey);

            TreeMap<Integer, I18NMetadataObject> xTxtMap = yTextMap
                    .get(yCordKey);

            if (xTxtMap == null) {
                xTxtMap = new TreeMap<Integer, I18NMetadataObject>();
                xTxtMap.put(xCordKey, colObject);
                yTextMap.put(yCordKey, xTxtMap);
            } else {
                xTxtMap.put(xCordKey, colObject);
                yTextMap.put(yCordKey, xTxtMap);
            }
            mandatoryFields.put(colObject.getName(), colObject.getRequired());
        }

        // Smallest column start found so far, carried across rows in Y order; 0 means none has
        // been found yet.
        int firstColElemLeftPos = 0;

        // Shift objects sharing a row so that they do not overlap horizontally
        Iterator<Integer> yTextMapIt = yTextMap.keySet().iterator();
        while (yTextMapIt.hasNext()) {
            Integer yCord = yTextMapIt.next();
            TreeMap<Integer, I18NMetadataObject> xTextMap = yTextMap.get(yCord);

            int xElemSize = xTextMap.size();
            BaseLogger.log("3", null, null, "xElemSize[" + xElemSize);

            // Rows holding a single object are left unchanged.
            if (xTextMap != null && xElemSize > 1) {
                Iterator<Integer> xTextMapIt = xTextMap.keySet().iterator();

                int xCnt = 0;
                I18NMetadataObject prevXCordObj = null;
                while (xTextMapIt.hasNext()) {
                    Integer xCord = xTextMapIt.next();
                    I18NMetadataObject currXCordObj = xTextMap.get(xCord);
                    if (xCnt == 0) {
                        // A text that starts a row is widened by 25 and sets the column start to
                        // its new right edge plus 5, keeping the smallest such value: x 10 with
                        // width 100 becomes width 125 and a start of 140.
                        if ("Text".equalsIgnoreCase(currXCordObj.getMetaType())) {
                            currXCordObj.setWidth(currXCordObj.getIntWidth()
                                    + 25);

                            int minXCord = currXCordObj.getIntXCord()
                                    + currXCordObj.getIntWidth() + 5;

                            if (firstColElemLeftPos == 0
                                    || minXCord < firstColElemLeftPos) {
                                firstColElemLeftPos = minXCord;
                            }
                        } else {
                            // A column that starts a row is moved to the column start found so
                            // far, which is still 0 if no earlier row began with a text.
                            currXCordObj.setXCord(firstColElemLeftPos);
                        }
                    } else {
                        int currXPos = currXCordObj.getIntXCord();
                        int newXPos = prevXCordObj.getIntXCord();
                        // Each later object is compared with the previous one's X, which may
                        // already be shifted; unless it starts more than 5 to the left of it, it
                        // moves to the previous X plus its width plus 5, so a previous object at
                        // 140 and 80 wide puts it at 225.
                        if ((currXPos + 5) > newXPos) {
                            newXPos = newXPos + prevXCordObj.getIntWidth() + 5;
                            currXCordObj.setXCord(newXPos);
                        }
                        // Texts after the first are widened by 25 after being placed, so the next
                        // object is pushed by the wider width.
                        if ("Text".equalsIgnoreCase(currXCordObj.getMetaType())) {
                            currXCordObj.setWidth(currXCordObj.getIntWidth()
                                    + 25);
                        }
                    }
                    // Keys stay the original X even when the object's X has changed, so output
                    // order follows the metadata positions, not the shifted ones.
                    xTextMap.put(xCord, currXCordObj);
                    prevXCordObj = currXCordObj;
                    xCnt++;
                }
            }
            yTextMap.put(yCord, xTextMap);
        }
    }

	/**parseMetaObjectNode() parses the each metadata node and is set into I18NMetadataObject
	 */
	private I18NMetadataObject parseMetaObjectNode(Node eachText,
			String transDB) {
		// Copies every non-empty child of one TextObject or ColumnObject into an
		// I18NMetadataObject. X, Y, WIDTH and HEIGHT must parse as integers, and X, Y and WIDTH go
		// through unit conversion when isUnits is set. A name child also pulls the column type
		// from dataTypeMap and popup help from a PopUpHandler.
		String alignment = null;
		I18NMetadataObject metaObj = new I18NMetadataObject();

		NodeList eachTextDetail = eachText.getChildNodes();

		for (int j = 0; j < eachTextDetail.getLength(); j++)// details of each
		// text object -
		// Eg., x, y,
		// font, etc.
		{
			if (!eachTextDetail.item(j).getNodeName().equalsIgnoreCase(
					"#text")
					&& eachTextDetail.item(j).getFirstChild() != null) {
				Node childNode = eachTextDetail.item(j);

				String sub_nodes_name = childNode.getNodeName();
				if ("name".equalsIgnoreCase(sub_nodes_name)) {
					String colName = childNode.getFirstChild()
							.getNodeValue();
					metaObj.setName(colName);

					if (dataTypeMap.containsKey(colName)) {
						String dataType = (String) dataTypeMap
								.get(colName);
						metaObj.setDataType(dataType);
					}

					// Popup help is fetched for every named object, texts included, through a
					// handler built from transDB.
					PopUpHandler popUpHandler = new PopUpHandler(transDB);
					String popUpString = popUpHandler.getPophelpFieldXML(
							colName, objName, pageContext);
					metaObj.setPophelpInfo(popUpString);
				} else if ("text".equalsIgnoreCase(sub_nodes_name)) {
					String text = childNode.getFirstChild()
							.getNodeValue();
					metaObj.setText(text);
				} else if ("X".equalsIgnoreCase(sub_nodes_name)) {
					int xPos;
					xPos = Integer.parseInt(isUnits ? callWebservice(
							childNode.getFirstChild().getNodeValue(), "X")
							: childNode.getFirstChild().getNodeValue());

					metaObj.setXCord(xPos);
				} else if ("Y".equalsIgnoreCase(sub_nodes_name)) {
					int yPos;
					yPos = Integer.parseInt(isUnits ? callWebservice(
							childNode.getFirstChild().getNodeValue(), "Y")
							: childNode.getFirstChild().getNodeValue());

					metaObj.setYCord(yPos);
				} else if ("WIDTH".equalsIgnoreCase(sub_nodes_name)) {
					int width;
					width = Integer.parseInt(isUnits ? callWebservice(
							childNode.getFirstChild().getNodeValue(), "X")
							: childNode.getFirstChild().getNodeValue());

					metaObj.setWidth(width);
				} else if ("ALIGNMENT".equalsIgnoreCase(sub_nodes_name)) {
					alignment = childNode.getFirstChild().getNodeValue();
					// Alignment is stored as the raw code; the display builders turn 0 to 3 into
					// names.
					metaObj.setAlignment(alignment);
				} else if ("visible".equalsIgnoreCase(sub_nodes_name)) {
					String visible = childNode.getFirstChild().getNodeValue();
					metaObj.setVisible(visible);
				} else if ("FONT".equalsIgnoreCase(sub_nodes_name)) {
					// FONT Face
					NodeList fontProperties = childNode.getFirstChild()
							.getChildNodes();
					// face and height are read as nodes below FONT's first child.
					for (int k = 0; k < fontProperties.getLength(); k++) {
						Node propNode = fontProperties.item(k);
						if ("face".equalsIgnoreCase(propNode.getNodeName())) {
							String fontFace = propNode.getNodeValue();
							metaObj.setFontFace(fontFace);
						} else if ("height".equalsIgnoreCase(propNode
								.getNodeName())) {
							String fontHeight = propNode.getNodeValue();
							metaObj.setFontHeight(fontHeight);
						}
					}
				} else if ("BORDER".equalsIgnoreCase(sub_nodes_name)) {
					String border = childNode.getFirstChild().getNodeValue();
					metaObj.setBorder(border);
				} else if ("TABSEQUENCE".equalsIgnoreCase(sub_nodes_name)) {
					String tabIndex = childNode.getFirstChild()
							.getNodeValue();
					metaObj.setTabIndex(tabIndex);
				} else if ("EDITSTYLE".equalsIgnoreCase(sub_nodes_name)) {
					Node styleAttrNode = childNode.getAttributes()
							.getNamedItem("style");
					String editStyle = "text";
					if (styleAttrNode != null)
						editStyle = styleAttrNode.getNodeValue();
					metaObj.setEditStyle(editStyle);

					NodeList editStyleChildNodeList = childNode.getChildNodes();
					int noOfEditStyleChilds = editStyleChildNodeList.getLength();

					for (int k = 0; k < noOfEditStyleChilds; k++) {
						Node editStyleCurrChild = editStyleChildNodeList.item(k);
						String editStyleChildNodeName = editStyleCurrChild.getNodeName();

						// The mask length becomes the limit for edit masks, as in
						// dataFieldDisplay; a LIMIT child read later overrides it.
						if ("MASK".equalsIgnoreCase(editStyleChildNodeName)
								&& editStyle.equalsIgnoreCase("editmask")) {
							String maskStr = editStyleCurrChild.getFirstChild()
									.getNodeValue();
							if(maskStr!=null)
							{
								int limit = maskStr.length();
								metaObj.setLimit(limit);
							}
							metaObj.setMask(maskStr);
						}
						if ("LIMIT".equalsIgnoreCase(editStyleChildNodeName)) {
							int limit = Integer.parseInt(editStyleCurrChild
									.getFirstChild().getNodeValue());
							metaObj.setLimit(limit);
						}

						if ("PASSWORD".equalsIgnoreCase(editStyleChildNodeName)
								&& "yes"
								.equalsIgnoreCase(editStyleCurrChild
										.getFirstChild().getNodeValue())) {
							editStyle = "password";
							metaObj.setEditStyle(editStyle);
						}

						if ("CASE".equalsIgnoreCase(editStyleChildNodeName)) {
							String caseString = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setCase(caseString);
						}

						if ("REQUIRED"
								.equalsIgnoreCase(editStyleChildNodeName)) {
							String required = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setRequired(required);
						}

						if ("AUTOVSCROLL"
								.equalsIgnoreCase(editStyleChildNodeName)) {
							String autoScroll = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setAutoScroll(autoScroll);
						}

						// A text child inside EDITSTYLE, used as the checkbox label, and an outer
						// text child both set the object's text, so whichever is read last wins.
						if ("text".equalsIgnoreCase(editStyleChildNodeName)
								&& editStyleCurrChild.getFirstChild() != null) {
							String checkboxlabel = editStyleCurrChild
									.getFirstChild().getNodeValue();
							metaObj.setText(checkboxlabel);
						}
					}
				} else if ("PROTECT".equalsIgnoreCase(sub_nodes_name)) {
					// PROTECT without an expression attribute throws, and this method does not
					// catch it.
					String protect = childNode.getAttributes()
							.getNamedItem("expression").getNodeValue();
					metaObj.setProtect(protect);
				} else if ("HEIGHT".equalsIgnoreCase(sub_nodes_name)) {
					String currentNodeValue = childNode.getFirstChild()
							.getNodeValue();
					// HEIGHT is stored as text area rows, the height divided by 15: 60 gives 4.
					int noOfRows = Integer.parseInt(currentNodeValue) / 15;
					metaObj.setHeight(noOfRows);
				} else if ("FORMAT".equalsIgnoreCase(sub_nodes_name)) {
					String format = childNode.getFirstChild().getNodeValue();
					BaseLogger.log("3",null,null,"Format in set::" + format);
					metaObj.setFormat(format);
				}
			}
		}
		return metaObj;
	}

	/**
	 * Row tolerance in pixels: Y values within 10 of an existing row join that row.
	 */
	private final int DIFF_YCORD_FACTOR = 10;
	/** This function is to get the correct Y Cord
	 * of the metaobject
	 * Tolerance factor added.
	 */
	private int updateYCord(int yCordKey) {
		// Returns the first existing row key, in ascending order, that lies within 10 of the given
		// Y, or the Y itself. With rows 100 and 115, a Y of 108 snaps to 100 even though 115 is
		// also close; a Y of 111 with only row 100 starts a new row at 111.
		Integer pre_yCordKey, diff_yCord;
		for (Iterator yTextMapIt = yTextMap.keySet().iterator(); yTextMapIt
		.hasNext();) {
			pre_yCordKey = (Integer) yTextMapIt.next();

			diff_yCord = Math.abs(pre_yCordKey.intValue() - yCordKey);
			if (diff_yCord.intValue() <= DIFF_YCORD_FACTOR){
				BaseLogger.log("3",null,null,"@@@DIFF_YCORD_FACTOR[" + pre_yCordKey
						+ " - " + yCordKey + "]diff_yCord[" + diff_yCord + "]");

				return pre_yCordKey;

			}
		}
		return yCordKey;
	}
	private String labelFieldFormDisplay(int textObjCntr,I18NMetadataObject textObj) throws ITMException
	{
		// Overload with no user, used by dataFieldFormDisplay, so the builder's log lines carry no
		// user.
		return labelFieldFormDisplay(textObjCntr,textObj,null);	
	}
	/** labelFieldFormDisplay() gets all the text objects
	 * and display the metadata values in XSL format.
	 */
	private String labelFieldFormDisplay(int textObjCntr,I18NMetadataObject textObj,UserInfoBean userInfo) throws ITMException {
		// Builds one heading or label from a parsed text object in the same shape
		// staticTextDisplay produces: a TH on browse, a positioned SPAN on detail. The label
		// attribute is cut at the last colon, and detail labels of required fields get a marker.
		// It also adds the width to tableWidth.
		String xslTextToBeAdded = "";
		
		try{
			String childValue = "";
			String alignTblHdrStr = null;
			String temp = "";
			String temp_width = "";
			String currId = "";
			boolean isTextLabelVisible = true;
			String tempStr = "";
			if (pageContext.equalsIgnoreCase("1")) {
				String oName = textObj.getName();
				// Same trim as in staticTextDisplay: the last two characters go, and only names
				// longer than two characters are recorded in globalColNameList.
				if (oName.length() > 2) {
					oName = oName.substring(0, oName.length() - 2);
					globalColNameList.add(oName);
				}

				String lsDataType = (String) dataTypeMap.get(oName);
				String type = "";
				if (lsDataType == null) {
					type = "text";
				} else if ("String".equalsIgnoreCase(lsDataType)) {
					type = "text";
				} else if ("datetime".equalsIgnoreCase(lsDataType)) {
					type = "date";
				} else {
					type = "number";
				}
				if(!(objName.equalsIgnoreCase("TAXTRAN"))){
					tempStr = " onClick=\"ts_resortTable(this," + textObjCntr
					+ ",'" + type + "')\" ";
				}
				xslTextToBeAdded += "<TH ";
			} else if (pageContext.equalsIgnoreCase("2")) {
				xslTextToBeAdded += "<SPAN ";
			}

			xslTextToBeAdded += "NAME =\"" + textObj.getName() + "\"";

			currId = textObj.getName();

			xslTextToBeAdded += " id = \"" + currId + "\"";
			xslTextToBeAdded += tempStr;

			if (isCssFile) {
				if (pageContext.equalsIgnoreCase("2")) {
					xslTextToBeAdded += " class = \"editLabelClass\" STYLE = \"";
				} else {
					xslTextToBeAdded += " class = \"thClass\" STYLE = \"";
				}
			}

			// Inline colours are used only without a CSS file.
			if (!isCssFile)
				xslTextToBeAdded += " style=\"color:#COCOCO;background:#COCOCO;";

			childValue = textObj.getText();

			// Only & is escaped, so "A & B" becomes "A &amp; B".
			if (childValue != null)
				childValue = childValue.replaceAll("&", "&amp;");

			// Setting the co-ordinate positions for the element
			int xPos;
			// X and Y are parsed as integers from the stored text, converted through
			// callWebservice when isUnits is set.
			xPos = Integer.parseInt(isUnits ? callWebservice(textObj
					.getXCord(), "X") : textObj.getXCord());

			temp += " left: " + xPos + "; ";

			int yPos;
			yPos = Integer.parseInt(isUnits ? callWebservice(textObj
					.getYCord(), "Y") : textObj.getYCord());
			// Same downward adjustment as the other labels, plus 20 on scan forms, so 12 becomes
			// 17, or 37.
			yPos = updateYPOS(yPos);
			if ("Y".equalsIgnoreCase(scanFlag)) {
				temp += "" + " top: " + (yPos + 20) + "; ";
			}else{
				temp += " top: " + yPos + "; ";
			}

			// The width is also added to the tableWidth
			int width = textObj.getIntWidth();
			// In unit mode the width is converted through callWebservice, yet tableWidth still
			// grows by the raw width.
			String tempWidth = (isUnits ? callWebservice(textObj.getWidth(),
			"X") : width + "");
			// A failed conversion gives null and skips both the width style and the tableWidth
			// sum.
			if (tempWidth != null) {
				temp += " width: " + tempWidth + ";";
				tableWidth += width;
			}

			if (!pageContext.equalsIgnoreCase("1")) {
				temp += " position:ABSOLUTE;";
			}
			// Adding text align property
			alignTblHdrStr = textObj.getAlignment();
			if (alignTblHdrStr != null) {
				if (alignTblHdrStr.equals("0")) {
					alignTblHdrStr = "LEFT";
				} else if (alignTblHdrStr.equals("1")) {
					alignTblHdrStr = "RIGHT";
				} else if (alignTblHdrStr.equals("2")) {
					alignTblHdrStr = "CENTER";
				} else if (alignTblHdrStr.equals("3")) {
					alignTblHdrStr = "JUSTIFY";
				}
				temp += " text-align:" + alignTblHdrStr + "; ";

			}


			// visible must have been set on the object; any value other than "1" hides the label.
			isTextLabelVisible = (textObj.getVisible()).equals("1");

			if (!isTextLabelVisible)
				temp += " display:none; ";

			if (!isCssFile) {
				temp += "font-family:" + textObj.getFontFace();
				temp += " font-size:" + textObj.getFontHeight();
				temp += " border:" + textObj.getBorder() + "; ";
			}

			xslTextToBeAdded += temp;
			if (!isCssFile) {
				xslTextToBeAdded += "\"";
				// Same colon rule as staticTextDisplay: "Rate:" gives the label "Rate".
				xslTextToBeAdded += " label=\""
					+ (childValue.lastIndexOf(":") != -1 ? childValue
							.substring(0, childValue.lastIndexOf(":"))
							: childValue) + "\"";
				xslTextToBeAdded += ">";
				if (pageContext.equalsIgnoreCase("1")) {
					xslTextToBeAdded += "<nobr>";
				}

			} else {
				xslTextToBeAdded += " \""
					+ " label=\""
					+ (childValue.lastIndexOf(":") != -1 ? childValue
							.substring(0, childValue.lastIndexOf(":"))
							: childValue);
				xslTextToBeAdded += "\">";
				if (pageContext.equalsIgnoreCase("1")) {
					xslTextToBeAdded += "<nobr>";
				}
			}

			// Browse headings carry the hidden sort arrow whose id is the name plus the counter,
			// which starts at 1 here.
			if (pageContext.equalsIgnoreCase("1")) {
				xslTextToBeAdded += childValue + "<IMAGE id='" + currId
				+ textObjCntr
				+ "' style='visibility:hidden' src='../images/"
				+ displayTheme
				+ "/upsimple.png'/></nobr></TH>\n";
			
			} else if (pageContext.equalsIgnoreCase("2")) {
				// Required fields are looked up in mandatoryFields, which parseMetadataObjects
				// fills before any label is built.
				if (checkRequireField(currId) && !editFlag.equalsIgnoreCase("V")) {
					xslTextToBeAdded += "<span class = \"mandatoryRedImg\"/>"
						+ childValue + "\n" + "</SPAN>\n";
				} else {
					xslTextToBeAdded += childValue + "\n" + "</SPAN>\n";
				}

			}
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:labelFieldFormDisplay"+e);
			throw new ITMException(e);
		}

		return xslTextToBeAdded;
	}
	
	/** This method parses the metadata objects and
	 * builds the free form XSL from them.
	 */
	private String dataFieldFormDisplay(int editTmplt,UserInfoBean userInfo) throws ITMException {

		// Returns the whole detail body: the barcode row on scan forms, then every label and field
		// from yTextMap, top row first and left to right within a row.
		StringBuffer freeFormXSLBuff = new StringBuffer();
		StringBuffer dataBar = new StringBuffer();

		try{
			ArrayList objFormsDetail = null;
			objFormsDetail = getObjFormsDetailList(objName,userInfo);
			// Stored in the field, not a local, because labelFieldFormDisplay and
			// inputFieldFormDisplay read scanFlag to shift positions and tab indexes.
			scanFlag = (String) (((ArrayList) objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7));

			BaseLogger.log("3",userInfo,null,"Scan Flag for " + objContext + " is ["
					+ scanFlag + "]");

			// Scan forms outside view mode start with a Bar Code label and a required barcode
			// input at tab 10, whose blur calls autoPopulateData.
			if ("Y".equalsIgnoreCase(scanFlag) && pageContext.equals("2")
					&& !editFlag.equalsIgnoreCase("V")) {
				dataBar
				.append("<SPAN NAME =\"barcode_input_t\" id = \"barcode_input_t\" class = \"editLabelClass\" STYLE = \" text-align:RIGHT;  left: 25;  top: 0;  width: 82; position:ABSOLUTE;\" label=\"Bar Code\">Bar Code:</SPAN>");
				dataBar
				.append("<INPUT type='text' NAME='barcode_input' id='barcode_input{@domID}' fontCase='any' TABINDEX='10' TABORDER='10' POPUPEXISTS='false' protect='{barcode_input/@protect}' protectExpr='' ISCHANGED='false' onFocus='gotFocus(this)' SRVCALLONCHANGE='true' onBlur='autoPopulateData(this)' REQUIRED='yes' class='editInputClass' style='position:absolute;top:0;left:111;width:200;;TYPE:string;text-align:LEFT' >");

				dataBar.append("<xsl:attribute name='value'>");
				dataBar.append("<xsl:value-of select='barcode_input'/>");
				dataBar.append("</xsl:attribute></INPUT>");

				freeFormXSLBuff.append(dataBar);
			}

			// Must run before the loop: it fills yTextMap and mandatoryFields from doc, using the
			// dataTypeMap that setProperties filled.
			parseMetadataObjects(userInfo.getTransDB());

			// Iterating map and displaying elements

			// Column count, for displaying the labels properly
			int colObjCtr = 0;
			// Text count, for displaying the text properly
			int txtObjCtr = 0;

			for (Iterator yTextMapIt = yTextMap.keySet().iterator(); yTextMapIt
			.hasNext();) {
				Integer yCord = (Integer) yTextMapIt.next();
				TreeMap<Integer, I18NMetadataObject> xTextMap = yTextMap
				.get(yCord);
				if (xTextMap != null) {
					for (Iterator xTextMapIt = xTextMap.keySet().iterator(); xTextMapIt
					.hasNext();) {
						Integer xCord = (Integer) xTextMapIt.next();

						I18NMetadataObject xMetadataObj = xTextMap
						.get(xCord);

						BaseLogger.log("3",userInfo,null,"xCord..." + xCord + "" + "xMetadataObj["
								+ xMetadataObj + "]");
						if ("Text".equalsIgnoreCase(xMetadataObj.getMetaType())) {
							BaseLogger.log("3",userInfo,null,"Text..." + txtObjCtr);
							// Counters are raised before the call, so the first text and the first
							// column both get 1.
							txtObjCtr++;
							freeFormXSLBuff.append(labelFieldFormDisplay(
									txtObjCtr, xMetadataObj));
						} else {
							BaseLogger.log("3",userInfo,null,"Column..." + colObjCtr);
							colObjCtr++;
							freeFormXSLBuff.append(inputFieldFormDisplay(
									colObjCtr, xMetadataObj));
						}
					}
				}
			}

		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:dataFieldDisplay "+e);
			throw new ITMException(e);
		}

		return freeFormXSLBuff.toString();
	}

	private String inputFieldFormDisplay(int colObjCtr,I18NMetadataObject colObj)throws ITMException
	{
		// Overload with no user; the log lines it writes carry none.
		return inputFieldFormDisplay(colObjCtr,colObj,null);
	}

  /**
   * Builds the input, select, text area, checkbox or display cell for one parsed column object. It
   * follows the same editability and tab rules as dataFieldDisplay, but reads its values from the
   * object and its popup help from the object's XML, and it adds cases for the multiLayout format
   * and number precision.
   */
  private String inputFieldFormDisplay(int colObjCtr,I18NMetadataObject colObj,UserInfoBean userInfo) throws ITMException {
	String xslInputToBeAdded="";
	try{
		
	   StringBuffer dataFieldDisBuff=null;
	   StringBuffer styleStrBuff=null;
	   StringBuffer addAttrBuff=null;
	   String tooltipAttrib="  onmouseover=\" showToolTip(this); \"  ";

	   StringBuffer chkBoxSpanBuff=null;

	   String colName ="";
	   String elemType="text";
	   boolean isEditableCol=false;
	   String dataType="";
	   boolean isPrimaryKey=false;
	   boolean isVisible=false;
	   int tabIndex=-1;
	   int xPos=-1;
	   int yPos=-1;
	   int width=-1;
	   int limit=-1;
	   int noOfRows=-1;
	   String autoVScroll="";
	   String caseString = "";
	   
	   String protectString = "";
	   String optionString = "";
	   String requiredString = "";
	   
	   String maskStr="";
	   String alignStr=null;

	   String format =colObj.getFormat();
	   BaseLogger.log("3", userInfo, null,"format:::4837::[" + format+"]");

	   String checkboxLblVal = colObj.getText();
	   colName = colObj.getName();
	   // The tab sequence must be set and numeric; on scan forms 5 becomes 15, while 0 and 32766
	   // stay as they are.
	   String tabIndexStr=colObj.getTabIndex();

		// In scan mode, ordinary tab indexes are shifted by 10
		if(("Y".equalsIgnoreCase(scanFlag)) && (Integer.parseInt(tabIndexStr) != 0) && (Integer.parseInt(tabIndexStr) != 32766))
		{
		  tabIndex = Integer.parseInt(tabIndexStr) + 10;
		}else{
		  tabIndex = Integer.parseInt(tabIndexStr);
		}

	   if(pageContext.equalsIgnoreCase("2"))
	   {
	 		String xCordStr=colObj.getXCord();
	 		// Position and width are read only on detail pages, which is the only page this
	 		// builder is reached from in this class.
	 		xPos=Integer.parseInt(isUnits == true ? callWebservice(xCordStr,"X"):xCordStr);

	 		String yCordStr=colObj.getYCord();
	 		yPos=Integer.parseInt(isUnits == true ? callWebservice(yCordStr,"Y") : yCordStr);
	 		// Same downward adjustment as the labels, so a field at Y 12 sits at 17, level with
	 		// its label.
	 		yPos=updateYPOS(yPos);
	 		String widthStr=colObj.getWidth();
	 		width=Integer.parseInt(isUnits == true ? callWebservice(widthStr,"X") : widthStr);
	   }

	   elemType=colObj.getEditStyle();
	   limit=colObj.getLimit();

	   caseString = colObj.getCase();
	   requiredString = colObj.getRequired();

	   autoVScroll = colObj.getAutoScroll();

	   protectString = colObj.getProtect();

	   // visible must be set on the object; anything other than "1" hides the field.
	   isVisible=colObj.getVisible().equals("1")?true:false;

	   BaseLogger.log("3", userInfo, null,"Setting isVisible[" + isVisible+"] dataFieldDisplay(I)");

	   noOfRows = colObj.getHeight();

	   alignStr=colObj.getAlignment();
			maskStr=colObj.getMask();

	    // Alignment must be set, since equals is called on it; codes 0 to 3 become names and other
	    // values stay.
	    if(alignStr.equals("0")){
			alignStr="LEFT";
		}else if(alignStr.equals("1")){
  			alignStr="RIGHT";
		}else if(alignStr.equals("2")){
			alignStr="CENTER";
		}else if(alignStr.equals("3")){
			alignStr="JUSTIFY";
		}

	   isPrimaryKey=Boolean.valueOf((String)primarykeyMap.get(colName)).booleanValue();
	   dataType=(String)dataTypeMap.get(colName);
	   // As in dataFieldDisplay, every table column's options are rebuilt and this column's are
	   // picked out.
	   if(elemType.equalsIgnoreCase("ddlb")){
		 getOptionString(isPrimaryKey,tabIndex);
		 optionString = (String)optionMap.get(colName);
		}
	

	  
	   dataFieldDisBuff = new StringBuffer();
	   styleStrBuff = new StringBuffer();
	   addAttrBuff = new StringBuffer();
	   chkBoxSpanBuff = new StringBuffer();

		// Picks the heading name at position colObjCtr, which starts at 1, when the list is
		// non-empty and holds at least that many entries. On a detail page labelFieldFormDisplay
		// adds nothing to the list, so a new instance falls back to colName.
		String newColName=(globalColNameList.size()!=0 && (globalColNameList.size() >= colObjCtr))?(String)globalColNameList.get(colObjCtr):colName;
		addAttrBuff.append(" NAME=\"").append(newColName).append("\"");

	   // td_ prefix keeps the element id distinct from the column name in grid view
	   String tempColName=pageContext.equals("1")?"td_"+newColName:newColName;
	   // Detail ids are the column name plus the row's domID, e.g. qty7.
	   addAttrBuff.append(" id=\"").append(tempColName).append("{@domID}\"");

		 addAttrBuff.append(" fontCase=\"" + caseString + "\"");

	   if(pageContext.equals("1")){
		if(!isCssFile)
		styleStrBuff.append("color:#330000;background:#FFFFFF;");
	   }
	   else{
				if(!isCssFile)
				    styleStrBuff.append("color:#COCOCO;background:#FFFFFF;");
				else{
            		// With a CSS file, scan forms place the field 20 lower. Editable checkboxes
            		// get a 12px box and a label span 20 to its right, so a box at left 100 has
            		// its label at 120.
            		if("Y".equalsIgnoreCase(scanFlag))
            		{
            			styleStrBuff.append("position:absolute;").append("top:").append(yPos+20)
						.append(";left:").append(xPos)
						.append(";width:").append(width).append(";");
            		}
				    else if(elemType.equalsIgnoreCase("checkbox") && ((editFlag.equalsIgnoreCase("E")) || (editFlag.equalsIgnoreCase("A")))){
				     chkBoxSpanBuff.append(styleStrBuff);
				    chkBoxSpanBuff.append("position:absolute;").append("top:").append(yPos)
					.append(";left:").append(xPos+20)
					.append(";");
					styleStrBuff.append("position:absolute;").append("top:").append(yPos)
					.append(";left:").append(xPos)
					.append(";width:").append(12).append("px;");
		   }
				    else
				    styleStrBuff.append("position:absolute;").append("top:").append(yPos)
					.append(";left:").append(xPos)
					.append(";width:").append(width).append(";");
				}

	   }

	   String textAlign = "LEFT";

		 if("number".equalsIgnoreCase(dataType)){
		   textAlign = "RIGHT";
	   }
	   // Same editability rule as dataFieldDisplay: first-context key columns only in add mode
	   // with KEY_FLAG "M", other columns in A or E mode unless the tab sequence is 32766.
	   if(objContext.equals("1") && isPrimaryKey){
					if(editFlag.equalsIgnoreCase("A") && keyFlag.equalsIgnoreCase("M")){
							isEditableCol = true;
					}

	   }else if (tabIndex !=32766 && (editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A"))){
						isEditableCol = true;
	   }

			   if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || limit == 0){
					 // Non-editable columns get a negative tab index
					 if(isEditableCol == false){
						 addAttrBuff.append(" TABINDEX=\"" + -tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + -tabIndex+"\"");
					 }else{
						 addAttrBuff.append(" TABINDEX=\"" + tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + tabIndex+"\"");
					 }

				if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType)){

					if(maskStr.toLowerCase().startsWith("hh:mm:ss")){
							dataType="time";
					}else if(maskStr.toLowerCase().indexOf("hh:mm")!=-1){
							dataType="datetime";
					}else{
							dataType="date";
					}
				}
			   }else{
					  if(isEditableCol == false){
						 addAttrBuff.append(" TABINDEX=\"" + -tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + -tabIndex+"\"");
					  }else{
						 addAttrBuff.append(" TABINDEX=\"" + tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + tabIndex+"\"");
					 }
					// Text-like columns with a non-zero limit get MAXLENGTH set to the object's
					// limit.
					addAttrBuff.append(" MAXLENGTH=\""+limit+"\"");
			   }

			   // On detail pages of objects other than taxtran, a tax_amt input runs the tax
			   // calculation when clicked.
			   if(colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp && (pageContext.equals("2"))){
			   addAttrBuff.append(" onClick = \"calculateTaxAmt();\"");  
			   }
			
			
					// Base id with the domID placeholder, also used for the multiLayout
					// placeholder, e.g. qty{@domID}-multiLayout.
					StringBuffer id = new StringBuffer(tempColName).append("{@domID}");
					
					BaseLogger.log("3", userInfo, null,"Custom format id:[" + id + "]");
					
			
			   if (isEditableCol){
				   styleStrBuff.append(";TYPE:").append(dataType).append(";text-align:").append(textAlign);
				   String popUpString = colObj.getPophelpInfo();
				   
					// A null or malformed popup XML gives an empty map, which is treated as no
					// popup.
					HashMap<String, String> pophelpInfoMap = createPophelpInfoMap(popUpString);
					
					
					if(pophelpInfoMap != null && !pophelpInfoMap.isEmpty()){
						String popupParams = pophelpInfoMap.get("POPUPPARAMETERS");
					     // The text "null" in POPUPPARAMETERS means no popup; NOPARAM means a
					     // popup without parameters.
					     if("null".equalsIgnoreCase(popupParams)){
					    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
					     }else{
					    	 addAttrBuff.append(" POPUPEXISTS=\"true\"");
					    	 if("NOPARAM".equalsIgnoreCase(popupParams)){
					    		 addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
					    	 }else{
					    		 addAttrBuff.append(" POPUPPARAMETERS=\"").append(popupParams).append("\"");
					    	 } 
					    	 String helpOption = pophelpInfoMap.get("HELP_OPTION");
						    	 addAttrBuff.append(" HELPOPTION=\"").append(helpOption).append("\"");
						    	 // Help option 2 adds autocomplete: the minimum length comes from
						    	 // AUTO_FILL_LEN and each key release calls getAutocompleteData.
						    	 if("2".equalsIgnoreCase(helpOption)){
						    		 addAttrBuff.append(" MINLENGTHAUTO=\"").append(pophelpInfoMap.get("AUTO_FILL_LEN")).append("\"");
						    		 addAttrBuff.append(" onkeyup=\"getAutocompleteData(this);\"");
						    	 }
					     }
					}else{
				    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
				    } 
				   
				   

				   addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"");
				   addAttrBuff.append(" protectExpr=\"").append(protectString).append("\"");
				   addAttrBuff.append(" ISCHANGED=\"false\"");
				   addAttrBuff.append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
				   // Item change columns ask the server to recompute when changed; getXSL fetched
				   // this list for A and E mode, the only modes that reach this branch.
				   if(itemChangeList.contains(colName)){
				        addAttrBuff.append(" SRVCALLONCHANGE=\"true\"");
				   }

					if(pageContext.equals("1")){
					  dataFieldDisBuff.append("<TD>\n");
				   }else{
				      addAttrBuff.append(" REQUIRED=\"").append(requiredString).append("\"");
					 if(!isCssFile){
						 // Without a CSS file detail inputs get an empty class.
						 addAttrBuff.append(" class=\"\"");
					 } else {
					   	 addAttrBuff.append(" class=\"editInputClass\"");
					 }
				  }
				   if(isVisible){
					   // The [multiLayout] format draws an empty DIV placeholder, with objContext
					   // for the client script, and keeps the value in a hidden input so it still
					   // posts with the form.
					   if("[multiLayout]".equalsIgnoreCase(format)){
						   dataFieldDisBuff.append("<DIV id=\"").append(id).append("-multiLayout\" class=\"multiLayout\" objContext=\"").append(objContext).append("\"").append(" style=\"").append(styleStrBuff.toString()).append("\"").append("></DIV>\n");
						   dataFieldDisBuff.append("<Input ").append(addAttrBuff.toString()).append(" type=\"hiddden\" style=\"").append(styleStrBuff.toString()).append(";display: none;\">");
						   dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
						   dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
						   dataFieldDisBuff.append("</xsl:attribute>\n");
						   dataFieldDisBuff.append("</Input>");
						   BaseLogger.log("3", userInfo, null,"dataFieldDisBuff 5129:" + dataFieldDisBuff.toString()); 
					    }
					    else if(autoVScroll.equalsIgnoreCase("yes")){
				                addAttrBuff.append(" rows=\"").append(noOfRows).append("\" ");
							    dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
							    dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</TEXTAREA>\n");	
								dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));
							  
						}else{
							if(elemType.equalsIgnoreCase("ddlb")){
										dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
										dataFieldDisBuff.append(optionString).append("\n");
										dataFieldDisBuff.append("</SELECT>\n");
							} else {

								   if( elemType.equalsIgnoreCase("checkbox") ){
									    dataFieldDisBuff.append("<INPUT type=\"checkbox\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								  }
								  else if( elemType.equalsIgnoreCase("password") ){
									    dataFieldDisBuff.append("<INPUT type=\"password\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								  } 
								  else{
									  BaseLogger.log("3", userInfo, null,"dataType.............5193[" + dataType+"]");
									  // Number columns become number inputs; a known precision
									  // adds a precision attribute and a setPrecision key handler.
									  if("number".equalsIgnoreCase(dataType)){
										  
										  String precision = "";
										  if(columnPrecisionMAP.containsKey(colName)){
											 precision = columnPrecisionMAP.get(colName);
										  }
										  if(!"".equals(precision)){
											  dataFieldDisBuff.append("<INPUT precision=\"").append(precision).append("\" onkeyup=\" setPrecision(this); \" type=\"number\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
										  } else {
											  dataFieldDisBuff.append("<INPUT type=\"number\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
										  }
									  }
									  else{
									  dataFieldDisBuff.append("<INPUT type=\"text\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
									  }
								  }

									dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
									dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
									dataFieldDisBuff.append("</xsl:attribute>\n");

											    // The checkboxval variable is written for every
											    // input kind here; only checkboxes use it below.
											    dataFieldDisBuff.append("<xsl:variable name=\"checkboxval\">\n");
												dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
												dataFieldDisBuff.append("</xsl:variable>\n");

											// A non-empty value marks the checkbox as checked
											if(elemType.equalsIgnoreCase("checkbox")){
												dataFieldDisBuff.append("<xsl:if test=\"$checkboxval != '' \"> ");
												dataFieldDisBuff.append("<xsl:attribute name=\"checked\">");
												dataFieldDisBuff.append("true");
												dataFieldDisBuff.append("</xsl:attribute>\n");
												dataFieldDisBuff.append("</xsl:if>\n");
											}
									   dataFieldDisBuff.append("</INPUT>\n");
								   if(elemType.equalsIgnoreCase("checkbox")){
									  // The checkbox label span is written only when the label
									  // text is non-empty after checkNull; otherwise a log line
									  // notes it.
									  if(checkNull(checkboxLblVal).length() > 0){								
										dataFieldDisBuff.append("<SPAN name=\"checkbox\"").append(" style=\"").append(chkBoxSpanBuff.toString()).append("\">\n").append(checkboxLblVal);
									    dataFieldDisBuff.append("</SPAN>\n");
										
									  } else {
										  BaseLogger.log("3", userInfo, null, " Unable to Get CheckBox Label ");
									  }
                               }
							}
						}
					  if(pageContext.equals("1")){
					  dataFieldDisBuff.append("</TD>\n");
				   }
				}else{
					// Hidden editable columns keep a display:none text input so their values still
					// post, with elementType taken from the row data.
					dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
					dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
					dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
					dataFieldDisBuff.append("</xsl:attribute>\n");
					dataFieldDisBuff.append("</INPUT>\n");
				}
			}else{ // non-editable column
				// Non-editable columns: browse pages get a formatted cell and detail pages a
				// read-only control.
				if(pageContext.equals("1")){
					if(isVisible){
					   if(alignStr!=null && alignStr.length()>0){
				            alignStr=" align=\""+alignStr+"\" ";
							BaseLogger.log("3", userInfo, null,"setting align [" + alignStr+"]");
					   }
					dataFieldDisBuff.append("<TD").append(alignStr).append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("TYPE:").append(dataType).append("\">\n<NOBR>\n");
					if(dataType.equalsIgnoreCase("number")){
						 if(maskStr!=null && maskStr.length()>0){
							dataFieldDisBuff.append("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n");
							dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");
							dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");
							dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");
							dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");
						}else{
						   dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n");
						}

						dataFieldDisBuff.append("</NOBR>\n</TD>\n");
					}else{
					   dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n").append("</NOBR>\n</TD>\n");
					}

				}else{
					// Hidden browse columns keep a display:none cell so positions still line up
					// with the headings.
					if(alignStr!=null && alignStr.length()>0){
				            alignStr=" align=\""+alignStr+"\" ";
							BaseLogger.log("3", userInfo, null,"setting align [" + alignStr+"]");
					 }
					dataFieldDisBuff.append("<TD").append(alignStr).append(addAttrBuff.toString())
					.append(" style=\"display:none; TYPE:").append(dataType).append("\">\n<NOBR>\n");

					if(dataType.equalsIgnoreCase("number")){
						if(maskStr!=null && maskStr.length()>0){
							dataFieldDisBuff.append("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n");
							dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");
							dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");
							dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");
							dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");
						}else{
						 dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n");
						}

					       dataFieldDisBuff.append("</NOBR>\n</TD>\n");
					}else{
				    	   dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n").append("</NOBR>\n</TD>\n");
					}


				}
			}else{
						
						// Read-only detail control: it gets the same style, popup and hook
						// attributes as an editable one, but is marked readOnly, or disabled for
						// ddlb.
						styleStrBuff.append(";TYPE:").append(dataType).append(";text-align:").append(textAlign);
						
						String popUpString = colObj.getPophelpInfo();
			
						 HashMap<String, String> pophelpInfoMap = createPophelpInfoMap(popUpString);
							
							if(pophelpInfoMap != null && !pophelpInfoMap.isEmpty()){
								String popupParams = pophelpInfoMap.get("POPUPPARAMETERS");
							    if("null".equalsIgnoreCase(popupParams)){
							    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
							     }else{
							    	 addAttrBuff.append(" POPUPEXISTS=\"true\"");
							    	 if("NOPARAM".equalsIgnoreCase(popupParams)){
							    		 addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
							    	 }else{
							    		 addAttrBuff.append(" POPUPPARAMETERS=\"").append(popupParams).append("\"");
							    	 } 
							    	 String helpOption = pophelpInfoMap.get("HELP_OPTION");
								    	 addAttrBuff.append(" HELPOPTION=\"").append(helpOption).append("\"");
								    	 if("2".equalsIgnoreCase(helpOption)){
								    		 addAttrBuff.append(" MINLENGTHAUTO=\"").append(pophelpInfoMap.get("AUTO_FILL_LEN")).append("\"");
								    		 addAttrBuff.append(" onkeyup=\"getAutocompleteData(this);\"");
								    	 }
							     }
							}else{
						    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
						    }
						
						addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"");
						addAttrBuff.append(" protectExpr=\"").append(protectString).append("\"");
						addAttrBuff.append(" ISCHANGED=\"false\"");
						addAttrBuff.append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
						
						String displayEditClass="editDisplayClass";
						 if(colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp){
		     					displayEditClass= "editDisplayClass taxAmountClass"; 
		     			}
		     			else{
		     					displayEditClass="editDisplayClass";
		     			}

				 // Key columns get the pkField class, which replaces the tax class chosen just
				 // above.
				 if(isPrimaryKey)
				 {
						displayEditClass="pkField-editDisplayClass";
				 }
				 // SELECT elements are disabled because HTML defines no readonly attribute for
				 // select.
				 if(elemType.equalsIgnoreCase("ddlb")){
					 addAttrBuff.append(" disabled=\"disabled\" class=\"").append(displayEditClass).append("\"");
				 }else{
					addAttrBuff.append(" readOnly=\"true\" class=\"").append(displayEditClass).append("\"");
				}
				if(isVisible){
					if("[multiLayout]".equalsIgnoreCase(format)){
						   dataFieldDisBuff.append("<DIV id=\"").append(id).append("-multiLayout\" class=\"multiLayout\" objContext=\"").append(objContext).append("\"").append(" style=\"").append(styleStrBuff.toString()).append("\"").append("></DIV>\n");
						   dataFieldDisBuff.append("<Input ").append(addAttrBuff.toString()).append(" type=\"hiddden\" style=\"").append(styleStrBuff.toString()).append(";display: none;\">");
						   dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
						   dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
						   dataFieldDisBuff.append("</xsl:attribute>\n");
						   dataFieldDisBuff.append("</Input>");
						   BaseLogger.log("3", userInfo, null,"dataFieldDisBuff 5354:" + dataFieldDisBuff.toString()); 
					    }
					else{
					 if (autoVScroll.equalsIgnoreCase("yes")){
							addAttrBuff.append(" rows=\"").append(noOfRows).append("\" ");
							dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
							dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
							dataFieldDisBuff.append("</TEXTAREA>\n");
					 		dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));

					 }else{
							if(elemType.equalsIgnoreCase("password")){
								dataFieldDisBuff.append("<INPUT type='password' ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
							    // Adding the value atrribute for the loading the values in the text box.
							     dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							     
							}else if(elemType.equalsIgnoreCase("ddlb")){
							     
								dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
							}
							else{
								
								dataFieldDisBuff.append("<INPUT ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
							    // Adding the value atrribute for the loading the values in the text box.
							     dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							   
							}
							if(elemType.equalsIgnoreCase("ddlb")){
							     dataFieldDisBuff.append(optionString);
							     dataFieldDisBuff.append("</SELECT>\n"); 
							}
							else{
								  dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								  dataFieldDisBuff.append("</xsl:attribute>\n");
								  dataFieldDisBuff.append("</INPUT>\n");
							}
					   }
				       }
					}else{
					    if(elemType.equalsIgnoreCase("ddlb")){
					    dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
						dataFieldDisBuff.append(optionString);
						dataFieldDisBuff.append("</SELECT>\n");
					}else{
				    dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
					dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
					dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
					dataFieldDisBuff.append("</xsl:attribute>\n");

					dataFieldDisBuff.append("</INPUT>\n");
					}
				}
				}
			}

	 // The column's markup is returned; dataFieldFormDisplay appends it to the detail body.
	 xslInputToBeAdded = dataFieldDisBuff.toString();
	}catch(Exception e)
   		{
   		BaseLogger.log("0", userInfo, null, "Exception:[I18NLabel]:inputFieldFormDisplay"+e);
		throw new ITMException(e);
   		}
	   return xslInputToBeAdded;


	 }// inputFieldFormDisplay

		/**
		 * Parses the popup help XML and copies the text of six known children of its Root element
		 * into a map under the same names.
		 * <Root><HELP_OPTION>2</HELP_OPTION><AUTO_FILL_LEN>3</AUTO_FILL_LEN></Root> gives
		 * HELP_OPTION 2 and AUTO_FILL_LEN 3. Any failure, such as a null input or no Root element,
		 * is logged and the map returned is empty.
		 */
		private HashMap<String, String> createPophelpInfoMap(String popHelpInfo)
		{
			HashMap<String, String> popHelpInfoMap = new HashMap<String, String>();
			E12GenericUtility utility = new E12GenericUtility();
			try
			{
				BaseLogger.log("3", null, null, "popHelpInfo[" + popHelpInfo+"]");
				Document popHelpInfoDom = utility.parseString(popHelpInfo);

				Node rootNode = popHelpInfoDom.getElementsByTagName("Root")
						.item(0);
				NodeList pophelpParamsList = rootNode.getChildNodes();
				if (pophelpParamsList != null)
				{
					int len = pophelpParamsList.getLength();
					for (int ctr = 0; ctr < len; ctr++)
					{
						Node pophelpParamNode = pophelpParamsList.item(ctr);
						if (pophelpParamNode != null
								&& pophelpParamNode.getNodeType() == Node.ELEMENT_NODE)
						{
							String nodeName = pophelpParamNode.getNodeName();
							// Element nodes have no node value of their own, so the text comes
							// from the first child; an empty element stores null.
							String nodeValue = pophelpParamNode.getNodeValue();
							if (nodeValue == null
									&& pophelpParamNode.getFirstChild() != null)
							{
								nodeValue = pophelpParamNode.getFirstChild()
										.getNodeValue();
							}

							if ("POPUPPARAMETERS".equalsIgnoreCase(nodeName))
							{
								popHelpInfoMap.put("POPUPPARAMETERS",
										nodeValue);
							} else if ("POPHELP_COLS"
									.equalsIgnoreCase(nodeName))
							{
								popHelpInfoMap.put("POPHELP_COLS", nodeValue);
							} else if ("POPHELP_SOURCE"
									.equalsIgnoreCase(nodeName))
							{
								popHelpInfoMap
										.put("POPHELP_SOURCE", nodeValue);
							} else if ("MULTI_OPT_POPUP"
									.equalsIgnoreCase(nodeName))
							{
								popHelpInfoMap.put("MULTI_OPT_POPUP",
										nodeValue);
							} else if ("HELP_OPTION"
									.equalsIgnoreCase(nodeName))
							{
								popHelpInfoMap.put("HELP_OPTION", nodeValue);
							} else if ("AUTO_FILL_LEN"
									.equalsIgnoreCase(nodeName))
							{
								popHelpInfoMap.put("AUTO_FILL_LEN", nodeValue);
							}
						}
					}
				}
				BaseLogger.log("3", null, null, "popHelpInfoMap[" + popHelpInfoMap+"]");
			} catch (Exception e) {
				BaseLogger.log("0",null,null,"createPophelpInfoMap exception : " + e.getMessage());
				e.printStackTrace();
			}
			return popHelpInfoMap;
		}
	
	/**
	 * Returns "" for null, "null" or "undefined" in any letter case, and the trimmed text
	 * otherwise, so " P1 " gives "P1".
	 */
	private static String checkNull(String input)
	{
			if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input) )
					input = "";
		return input.trim();
	}

	/**
	 * Separator between the four parts kept per form in objFormInfoMap.
	 */
	private String OBJ_INFO_SEPARATOR = ";";
	/**
	 * Form context to "formType;parentKeyCol;scrType;formName", built from the form rows on first
	 * load and null until then.
	 */
	private HashMap<String,String> objFormInfoMap = null;	

	// Looks up the Infinispan cache bean when caching is enabled
	static
	{
		// Runs once when the class loads; with CACHE_OPT 0 nothing is looked up and the cache
		// reference stays null.
		infinispanLocalObj = null;
		jndiProperties = null;
		ctx = null;
		try
		{
			if (CommonConstants.CACHE_OPT != 0)
			{
				jndiProperties = new Hashtable<>();
				jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
				ctx = new InitialContext(jndiProperties);
				// Looks up the local cache bean by its JNDI name through the EJB client naming
				// package; on failure the reference stays null and metadata is read from files
				// instead.
				infinispanLocalObj = (InfinispanLocal) ctx.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("1", null, null, "I18NLabel infinispanLocalObj created.....");
			}
		} catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in DWFactory static block:[" + e.getMessage() + "]");
			e.printStackTrace();
		}
	}
				
		/**
		 * Indexes each form row by its context value at position 14 as
		 * "type;parentKey;scrType;formName" from positions 16, 18, 15 and 32, with null parts
		 * turned into "". Type "M", no parent key, scrType "S" and form name "f1" give "M;;S;f1".
		 */
		private void setObjFormInfoMap(ArrayList dbValues) {
				try {
						objFormInfoMap = new HashMap<>();
						for (int i = 0; i < dbValues.size(); i++) {
								ArrayList currForm = (ArrayList)dbValues.get(i);
	
								String title = (String)currForm.get(0);
								// This local shadows the field objContext. Rows that share a
								// context value overwrite each other, so the last row wins.
								String objContext = (String)currForm.get(14);
								String scrType = (String)((currForm.get(15) == null) ? "" : currForm.get(15));
								String dbFormType = (String)((currForm.get(16) == null) ? "" : currForm.get(16));
								String formName = (String)((currForm.get(32) == null) ? "" : currForm.get(32));
								String parentKeyCol = (String)(currForm.get(18)== null ? "" : currForm.get(18));
								BaseLogger.log("3", null, null, "objContext =[" + objContext + "], formName =[" +  formName + "]");
								objFormInfoMap.put(objContext,dbFormType  + OBJ_INFO_SEPARATOR +  parentKeyCol + OBJ_INFO_SEPARATOR + scrType + OBJ_INFO_SEPARATOR + formName);
						}
				} catch (Exception e)
				{
						// A row that is too short or holds a non-string at these positions stops
						// the loop; rows already read stay in the map.
						e.printStackTrace();
				}
				BaseLogger.log("2", null, null, "MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::" + objFormInfoMap);
		}	
	
	/**
	 * Splits the stored entry on ";" and returns the part for the property: FORM_TYPE 0,
	 * PARENT_KEY_COL 1, SCR_FLAG 2, FORM_NAME 3. split drops trailing empty parts, so "M;k;;"
	 * yields two parts and both SCR_FLAG and FORM_NAME come back "" through the length checks. An
	 * unknown form or property, or an unloaded map, gives "".
	 */
	private String getObjPropValue(String formNo,String objPropName){
			String value = "";
						try {
								String objFromInfo; 
								if(objFormInfoMap == null){
										BaseLogger.log("3", null, null, objPropName+"= [" +""+"]");
										return "";
								}
								objFromInfo = objFormInfoMap.get(formNo);
								
								if(objFromInfo != null){
										String strArr[] = objFromInfo.split(OBJ_INFO_SEPARATOR);
										if("FORM_TYPE".equalsIgnoreCase(objPropName)){
												value =  ((strArr != null) && (strArr.length > 0)) ? strArr[0] : "";
										}else if("PARENT_KEY_COL".equalsIgnoreCase(objPropName)){
												value =  ((strArr != null) && (strArr.length > 1)) ? strArr[1] : "";
										}else if("SCR_FLAG".equalsIgnoreCase(objPropName)){
												value =  ((strArr != null) && (strArr.length > 2)) ? strArr[2] : "";
										}else if("FORM_NAME".equalsIgnoreCase(objPropName)){
												value =  ((strArr != null) && (strArr.length > 3)) ? strArr[3] : "";
										}
								}

						} catch (Exception e){
								e.printStackTrace();
						}
			BaseLogger.log("2", null, null, objPropName+"= [" +value+"]");
			return value;
	}

	/**
	 * Returns the FORM_NAME part for a form context, or "" when objFormInfoMap has not been loaded
	 * or has no entry for that form.
	 */
	private String getFormName(String formNo){
			String formName = getObjPropValue( formNo,"FORM_NAME");
		  	 if(formName == null || formName.length() == 0){
				   formName = ""; 
			 }
			 return formName;
	}
}
