package ibase.webitm.utility;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.InfinispanLocal;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.InitialContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I18NLabel implements Serializable
{
	static String nodeName = null;
	public static String objContext = "1";
	static InfinispanLocal infinispanLocalObj;
	static Hashtable jndiProperties;
	static InitialContext ctx;

		/**
		 * Reads the direct child elements of Root into a map. It never returns null, but the map
		 * may be empty or partly filled.
		 */
		private HashMap<String, String> createPophelpInfoMap(String popHelpInfo)
		{
			HashMap<String, String> popHelpInfoMap = new HashMap<String, String>();
			E12GenericUtility utility = new E12GenericUtility();
			try
			{
				BaseLogger.log("3", null, null, "popHelpInfo[" + popHelpInfo+"]");
				Document popHelpInfoDom = utility.parseString(popHelpInfo);

				// If there is no Root element, rootNode is null and the next line throws. The
				// exception is only logged and an empty map is returned.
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
							// An element's own node value is always null in DOM, so the text
							// actually comes from its first child. An empty element keeps null as
							// its value.
							String nodeValue = pophelpParamNode.getNodeValue();
							if (nodeValue == null
									&& pophelpParamNode.getFirstChild() != null)
							{
								nodeValue = pophelpParamNode.getFirstChild()
										.getNodeValue();
							}

							// Only these six tags are kept, matched case-insensitively and stored
							// under upper-case keys. A tag that repeats overwrites the earlier
							// value.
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
	 * Treats null, "null" and "undefined" as empty and trims the result, so the result is never
	 * null.
	 */
	private static String checkNull(String input)
	{
			if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input) )
					input = "";
		return input.trim();
	}

	private String OBJ_INFO_SEPARATOR = ";";
	private HashMap<String,String> objFormInfoMap = null;	

	// Looks up the Infinispan cache bean when caching is enabled
	static
	{
		infinispanLocalObj = null;
		jndiProperties = null;
		ctx = null;
		try
		{
			// The bean is looked up only when caching is on. If the lookup fails,
			// infinispanLocalObj stays null.
			if (CommonConstants.CACHE_OPT != 0)
			{
				jndiProperties = new Hashtable<>();
				jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
				ctx = new InitialContext(jndiProperties);
				infinispanLocalObj = (InfinispanLocal) ctx.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("1", null, null, "I18NLabel infinispanLocalObj created.....");
			}
		} catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in DWFactory static block:[" + e.getMessage() + "]");
			e.printStackTrace();
		}
	}
				
		private void setObjFormInfoMap(ArrayList dbValues) {
				try {
						// Each call replaces the whole map rather than merging into it. A row with
						// fewer than 33 entries throws, and the catch keeps the rows already put.
						objFormInfoMap = new HashMap<>();
						for (int i = 0; i < dbValues.size(); i++) {
								ArrayList currForm = (ArrayList)dbValues.get(i);
	
								String title = (String)currForm.get(0);
								// This local shadows the static objContext. Rows that share a
								// context value overwrite each other, so the last row wins.
								String objContext = (String)currForm.get(14);
								String scrType = (String)((currForm.get(15) == null) ? "" : currForm.get(15));
								String dbFormType = (String)((currForm.get(16) == null) ? "" : currForm.get(16));
								String formName = (String)((currForm.get(32) == null) ? "" : currForm.get(32));
								String parentKeyCol = (String)(currForm.get(18)== null ? "" : currForm.get(18));
								BaseLogger.log("3", null, null, "objContext =[" + objContext + "], formName =[" +  formName + "]");
								// Packs four fields as "formType;parentKeyCol;scrType;formName".
								// With type "T", no parent key, screen "S" and name "F" this
								// stores "T;;S;F", which getObjPropValue splits back into indexes
								// 0 to 3. A ";" inside any field would shift the later fields.
								objFormInfoMap.put(objContext,dbFormType  + OBJ_INFO_SEPARATOR +  parentKeyCol + OBJ_INFO_SEPARATOR + scrType + OBJ_INFO_SEPARATOR + formName);
						}
				} catch (Exception e)
				{
						e.printStackTrace();
				}
				BaseLogger.log("2", null, null, "MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::" + objFormInfoMap);
		}	
	
	private String getObjPropValue(String formNo,String objPropName){
			String value = "";
						try {
								String objFromInfo; 
								// Until setObjFormInfoMap has run, every property reads as "".
								if(objFormInfoMap == null){
										BaseLogger.log("3", null, null, objPropName+"= [" +""+"]");
										return "";
								}
								objFromInfo = objFormInfoMap.get(formNo);
								
								if(objFromInfo != null){
										// split drops trailing empty strings, so when the trailing
										// fields are empty the array is shorter; the length guards
										// below make a missing index return "" instead of
										// throwing.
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

	private String getFormName(String formNo){
			String formName = getObjPropValue( formNo,"FORM_NAME");
		  	 if(formName == null || formName.length() == 0){
				   formName = ""; 
			 }
			 return formName;
	}
}
