/*
 * Loads a DataWindow metadata XML file (the path held in filename) into a SybaseEDataWindow object
 * with JAXB, passes it through ResourceModifier to apply profile, enterprise, editor or form
 * resource packs, and returns the result as serialized XML. Every export rereads the source file
 * and writes the modified object under the server resource folder. It then marshals the object
 * again into a DOM for the returned string. When CACHE_OPT is non-zero and the Infinispan lookup
 * in the static block succeeded, the returned XML is also stored in that cache under a key built
 * from the profile and object names.
 */
package ibase.webitm.utility;

import ibase.dw.metadata.SybaseEDataWindow;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.InfinispanLocal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DWObject extends MetaDataObject {

	/**
	 * Cache bean shared by all instances; it stays null when CACHE_OPT is zero or the JNDI lookup
	 * fails, and each cache write checks for null first.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable<String, String> jndiProperties = null;
	static InitialContext ctx = null;
	static {
		try {
			// The lookup runs once, when the class loads; with CACHE_OPT zero no JNDI context is
			// created at all.
			if (CommonConstants.CACHE_OPT != 0) {
				jndiProperties = new Hashtable<String, String>();

				jndiProperties.put("java.naming.factory.url.pkgs",
						"org.jboss.ejb.client.naming");
				ctx = new InitialContext(jndiProperties);
				infinispanLocalObj = (InfinispanLocal) ctx
						.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("1", null, null, "DWObject infinispanLocalObj created.....");
			}
		} catch(Exception e) {
			// A failed lookup is only logged, so the class still loads and exports simply skip
			// caching.
			BaseLogger.log("0", null, null, "Exception in DWObject static block:["+e.getMessage()+"]");
			e.printStackTrace();
		}
	}

	public DWObject(String filename, UserInfoBean userInfo) throws ITMException {
		super(filename, userInfo);
	}
	
	
	/**
	 * Splits an optional editor suffix off profileIdRes, applies that profile's resource pack, and
	 * returns the modified metadata as an XML string, caching it when caching is on. Any failure,
	 * including one while saving, is rethrown wrapped in UnmarshalException.
	 */
	public String exportToXML(String profileIdRes,String objName,String objContext,
			String pageContext,String formName,String transDB, String userId) throws UnmarshalException {
		String xmlSting = null;
		SybaseEDataWindow processPkg = null;
		try {
			BaseLogger.log("3", null, null, "In DWObject - profileIdRes - [" + profileIdRes + "]" );
			String editor = "";
			String profileId = "";
			// profileIdRes may carry the editor after a ~~SEP~~ marker: "P1~~SEP~~E1" gives
			// profileIdRes "P1" and editor "E1". Parts after the second are ignored, and
			// "P1~~SEP~~" splits to one element because split drops trailing empty strings,
			// leaving editor empty.
			if (profileIdRes != null && profileIdRes.indexOf("~~SEP~~") != -1) {
				String[] profileIdResNEditor = profileIdRes.split("~~SEP~~");
				for (int i=0; i < profileIdResNEditor.length ; i++) {
					if (i == 0) {
							profileIdRes = checkNull(profileIdResNEditor[i]);
						} else if ( i == 1 ) {
							editor =  checkNull(profileIdResNEditor[i]);
						} 
				}
			}
			
			BaseLogger.log("3", null, null, "profileIdRes - [" + profileIdRes + "], editor - ["+ editor+ "]" );
			// profileId is always empty on this path, so ResourceModifier gets only the profile
			// resource name and the editor.
			processPkg = applyResourcePack(profileIdRes,objName,objContext,pageContext,profileId,editor,formName,transDB,userId);
			
			Document doc = getXMLMetaDataDoc(processPkg);
			BaseLogger.log("3", null, null, "Document generated");
			xmlSting = (new E12GenericUtility()).serializeDom(doc);
			
			// For example profileIdRes P1, objName obj, pageContext pg and objContext ctx give
			// "P1~~objpgctx"; formName does not take part, so exports differing only by form share
			// one key.
			String standardNameForXML = profileIdRes+ "~~" + objName + pageContext + objContext;
			if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
				infinispanLocalObj.putFormData(standardNameForXML,xmlSting );
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnmarshalException(e);
		}
		return xmlSting;
	}

	/**Overloaded function that exports without a form name
	 * @param profileIdRes
	 * @param objName
	 * @param objContext
	 * @param pageContext
	 * @param transDB
	 * @param userId
	 * @return
	 * @throws UnmarshalException
	 */
	public String exportToXML(String profileIdRes,String objName,String objContext,
			String pageContext, String transDB, String userId) throws UnmarshalException {
		String xmlSting = null;
		String formName="";
		try {
			// Passing an empty formName makes applyResourcePack choose the modifyResource overload
			// without a form name.
			xmlSting = exportToXML(profileIdRes,objName,objContext, pageContext,formName,transDB,userId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnmarshalException(e);
		}
		return xmlSting;
	}

	/**
	 * Reads the source metadata fresh, applies the resource pack for one profile resource, and
	 * saves the result as <JBOSSHOME>/resource/<profileIdRes>/<base name of filename> before
	 * returning it. The save happens before the caller builds the returned XML, so a failed write
	 * aborts the whole export.
	 */
	private SybaseEDataWindow applyResourcePack(String profileIdRes, String objName, String objContext, String pageContext, String profileId, String editor,String formName, String transDB,String userId) throws UnmarshalException {

		String defaultPath = CommonConstants.JBOSSHOME + File.separator+ "resource" + File.separator;
		String savedPath = null;
		SybaseEDataWindow processPkg = null;
		UserInfoBean userInfo = null;
		try {
			BaseLogger.log("3", userInfo, null,"applyResourcePack >> this.filename ::" + this.filename);
			processPkg = getMetadaLibrary();
			ResourceModifier resModifier = new ResourceModifier();
			// A form name counts only when it is non-blank and not the text "null"; otherwise the
			// overload without formName is used.
			if (formName != null && formName.trim().length() > 0 && ! "null".equalsIgnoreCase(formName)) {
			processPkg = resModifier.modifyResource(processPkg, profileIdRes,objName,objContext,pageContext,profileId,editor,formName,transDB,userId);
			} else {
				processPkg = resModifier.modifyResource(processPkg, profileIdRes,objName,objContext,pageContext,profileId,editor,transDB,userId);
			}
			JAXBContext jc = JAXBContext.newInstance("ibase.dw.metadata");
			Marshaller m = jc.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));
			BaseLogger.log("3", userInfo, null,"Setting JAXB_ENCODING ["+CommonConstants.JAXB_ENCODING+"]");
			// JAXB_ENCODING sets the encoding named in the XML declaration, while the bytes come
			// from the writer below using CommonConstants.ENCODING; the saved file matches its
			// declaration only when the two agree.
			m.setProperty(Marshaller.JAXB_ENCODING, CommonConstants.JAXB_ENCODING);
			savedPath = defaultPath + profileIdRes;
			File fileObj = new File(savedPath);

			// mkdirs also creates any missing parent folders, so a new profile folder needs no
			// setup.
			if (!fileObj.exists()) {
				fileObj.mkdirs();
			}
			File newFile = new File(this.filename);
			// Only the base name of the source is kept: a source of /x/y/form.xml with
			// profileIdRes P1 is written to <JBOSSHOME>/resource/P1/form.xml, replacing any
			// earlier copy.
			String file = savedPath + File.separator + newFile.getName();

			OutputStream os = new FileOutputStream(file);
			OutputStreamWriter osWrite = new OutputStreamWriter(os,CommonConstants.ENCODING);
			m.marshal(processPkg, osWrite);
			// Closing the writer flushes the marshalled text; this line is reached only when
			// marshal succeeds.
			osWrite.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new UnmarshalException(e);
		}
		return processPkg;
	}

	/**
	 * Unmarshals the file at filename into a new SybaseEDataWindow on every call, so resource
	 * packs are applied to the unmodified source rather than to an earlier result.
	 */
	private SybaseEDataWindow getMetadaLibrary() throws UnmarshalException {
		File fileObj = null;
		SybaseEDataWindow processPkg = null;
		try {
			fileObj = new File(this.filename);
			JAXBContext jc = JAXBContext.newInstance("ibase.dw.metadata");
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			unmarshaller.setValidating(true);

			processPkg = (SybaseEDataWindow) unmarshaller.unmarshal(fileObj);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnmarshalException(e);
		}
		return processPkg;
	}

	/**
	 * Marshals the modified object into a new namespace-aware DOM so namespaced elements survive
	 * serialization. On any exception it prints the trace and returns null instead of throwing.
	 */
	private Document getXMLMetaDataDoc(SybaseEDataWindow processPkg) {
		Document doc = null;
		try {
			JAXBContext jc = JAXBContext.newInstance("ibase.dw.metadata");
			Marshaller m = jc.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			m.marshal(processPkg, doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * Normalizes request text: null, and "null" or "undefined" in any letter case, become an empty
	 * string, and anything else is trimmed, so callers never get null back.
	 */
	private static String checkNull(String input) {
		String retString = input;
		if (retString == null || "null".equalsIgnoreCase(retString) || "undefined".equalsIgnoreCase(retString)) {
			retString = "";
		}
		return retString.trim();
	}
	
	/**
	 * Variant taking lists of enterprise and profile resource packs, with the editor, resource
	 * ids, profile id and user id read from propEditorInfoMap. The result is saved under
	 * exportFolderName and cached under a key that also holds the enterprise and the user.
	 */
	public String exportToXML(String exportFolderName,String objName,String objContext,
			String pageContext,String formName,ArrayList<String> profileResList,
			ArrayList<String> enterpriseResList, HashMap<String,String> propEditorInfoMap, String transDB) 
			throws UnmarshalException {
		String xmlSting = null;
		SybaseEDataWindow processPkg = null;
		String profileId = "";
		String editor = "";
		String newObjContext = "";
		try {
			// Missing map keys become empty strings through checkNull, but a null map throws here
			// and is rethrown as UnmarshalException.
			editor = checkNull(propEditorInfoMap.get("EDITOR"));
			String profileIdRes = checkNull(propEditorInfoMap.get("PROFILE_ID_RES"));
			String enterpriseIdRes = checkNull(propEditorInfoMap.get("ENTERPRISE_ID_RES"));
			profileId = checkNull(propEditorInfoMap.get("PROFILE_ID"));
			String userId = checkNull(propEditorInfoMap.get("USER_ID"));
			
			BaseLogger.log("3", null, null, "exportFolderName - [" + exportFolderName + "]," +
					" profileResList - [" + profileResList + "]," +
					" enterprise - [" + enterpriseResList + "],"+
					" editor - ["+ editor+ "], profileId ["+profileId+"]" );
			processPkg = applyResourcePacks(exportFolderName,objName,objContext,pageContext,profileId,editor,formName,profileResList,enterpriseResList,transDB,userId);
			
			Document doc = getXMLMetaDataDoc(processPkg);
			BaseLogger.log("3", null, null, "Document generated");
			xmlSting = (new E12GenericUtility()).serializeDom(doc);
			// The form name, when given, replaces objContext in the cache key, so each form of an
			// object gets its own entry.
			if (formName != null && formName.trim().length() > 0 && ! "null".equalsIgnoreCase(formName)) {
				newObjContext = formName;
			} else {
				newObjContext = objContext;
			}
			// For example enterpriseIdRes E1, profileIdRes P1, userId U1, objName obj, pageContext
			// pg and formName frm give "E1-P1-U1~~objpgfrm".
			String cacheMetadataFileName = enterpriseIdRes+ "-" + profileIdRes + "-" + userId +"~~" + objName + pageContext + newObjContext;
			if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
				infinispanLocalObj.putFormData(cacheMetadataFileName, xmlSting);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnmarshalException(e);
		}
		return xmlSting;
	}
	
	/**
	 * Applies every enterprise pack first and then every profile pack on top of that result, so
	 * profile changes come last. It then saves to <JBOSSHOME>/resource/<exportFolderName>/<base
	 * name of filename>.
	 */
	private SybaseEDataWindow applyResourcePacks(String exportFolderName, String objName, String objContext, String pageContext, String profileId, String editor,String formName, ArrayList<String>profileResList, ArrayList<String>enterpriseResList, String transDB, String userId) throws UnmarshalException {

		String defaultPath = CommonConstants.JBOSSHOME + File.separator+ "resource" + File.separator;
		String savedPath = null;
		SybaseEDataWindow processPkg = null;
		UserInfoBean userInfo = null;
		try {
			BaseLogger.log("3", userInfo, null,"applyResourcePack >> this.filename ::" + this.filename);
			processPkg = getMetadaLibrary();
			ResourceModifier resModifier = new ResourceModifier();
			if (enterpriseResList != null && enterpriseResList.size() > 0) {
				processPkg = resModifier.modifyResource(processPkg, enterpriseResList, objName, objContext, pageContext, profileId, editor, formName, transDB, userId);
			}
			if (profileResList != null && profileResList.size() > 0) {
				processPkg = resModifier.modifyResource(processPkg, profileResList, objName, objContext, pageContext, profileId, editor, formName, transDB, userId);
			}
			// When neither list holds items, modifyResource is still called once, with
			// profileResList passed as given, whether null or empty.
			if ((enterpriseResList == null || enterpriseResList.size() == 0) && (profileResList == null || profileResList.size() == 0)) {
				processPkg = resModifier.modifyResource(processPkg,profileResList, objName, objContext, pageContext, profileId, editor, formName, transDB, userId);
			}
		
			JAXBContext jc = JAXBContext.newInstance("ibase.dw.metadata");
			Marshaller m = jc.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));
			BaseLogger.log("3", userInfo, null,"Setting JAXB_ENCODING ["+CommonConstants.JAXB_ENCODING+"]");
			m.setProperty(Marshaller.JAXB_ENCODING, CommonConstants.JAXB_ENCODING);
			// Unlike the single-pack path, the folder is named by exportFolderName rather than by
			// a profile resource.
			savedPath = defaultPath + exportFolderName;
			File fileObj = new File(savedPath);
			 
			if (!fileObj.exists()) {
				fileObj.mkdirs();
			}
			File newFile = new File(this.filename);
			String file = savedPath + File.separator + newFile.getName();

			OutputStream os = new FileOutputStream(file);
			OutputStreamWriter osWrite = new OutputStreamWriter(os,CommonConstants.ENCODING);
			m.marshal(processPkg, osWrite);
			osWrite.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new UnmarshalException(e);
		}
		return processPkg;
	}

}
