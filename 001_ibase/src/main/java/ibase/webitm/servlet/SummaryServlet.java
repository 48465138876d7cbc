/*
 * Answers each HTTP request with either the stored form data for one object record or an HTML
 * preview made by an XSL transform. doGet hands over to doPost, which reads the request parameters
 * and loads the object's form details for the session user. It then branches on ACTION.
 * GET_All_FORM_DATA reads from the Infinispan cache when CACHE_OPT is nonzero; otherwise it
 * rebuilds the shared form-info map, derives the header primary-key types and asks
 * MasterDataStatefulEJB for the record XML. GET_SUMMARY_XML transforms the posted XML with a
 * stylesheet that getXSLFileName finds in the theme folder, and any other action yields an empty
 * response.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.utility.WorkflowLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SummaryServlet extends HttpServlet 
{
	// form number -> "formType;parentKeyCol;scrType;formName"
	private HashMap<String, String> objFromInfoMap = new HashMap<String, String>();
	/**
	 * String.split treats this as a regex, and a semicolon has no special meaning there.
	 */
	final String OBJ_INFO_SEPARATOR = ";";
	/**
	 * Stays null when CACHE_OPT is 0 or the lookup fails, and doPost checks for null before using
	 * it.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable jndiProperties=null;
	static InitialContext ctx = null;

	static {
		// Runs once at class load. A failure is only logged, which leaves the cache handle null,
		// so the cached branch then returns an empty string.
		try {
			if (CommonConstants.CACHE_OPT != 0) {
				jndiProperties = new Hashtable();
				jndiProperties
						.put("java.naming.factory.url.pkgs",
								"org.jboss.ejb.client.naming");
				ctx = new InitialContext(jndiProperties);

				infinispanLocalObj = (InfinispanLocal) ctx
						.lookup("ibase/InfinispanEJB/local"); // JNDI Name for
																// local
																// InfinispanEJB
				BaseLogger.log("3", null, null,
						"SummaryServlet infinispanLocalObj created.....");

			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in SummaryServlet static block:["
					+ e.getMessage() + "]");
			e.printStackTrace();
		}
	}
	
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// GET requests take exactly the same path as POST.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException 
	{
		BaseLogger.log("2",null,null,"XXXXXXXXXXXX SummaryServlet  XXXXXXXXXXXXXXXX");
		HttpSession sess = null;
		String transDomString = "";
		String transDB = null;
		// Each parameter defaults to an empty string, so the later equalsIgnoreCase calls and
		// concatenations never see null.
		String action = request.getParameter("ACTION") == null ? "" : request.getParameter("ACTION");
		String objName = request.getParameter("OBJ_NAME") == null ? "" : request.getParameter("OBJ_NAME");
		String refId = request.getParameter("PK_VALUES") == null ? "" : request.getParameter("PK_VALUES");
		String refSer = request.getParameter("REF_SER") == null ? "" : request.getParameter("REF_SER");
		String repeateAdd = request.getParameter("REPEATE_ADD") == null ? "" : request.getParameter("REPEATE_ADD");
		String responseString = request.getParameter("SUM_RESPONSE") == null ?"" : request.getParameter("SUM_RESPONSE");
		String callInterface = request.getParameter("CALLER_INTERFACE") == null ? "" : request.getParameter("CALLER_INTERFACE"); 
		String returnString = "";
		ArrayList objFormsDetailList = null;
		try {
			sess =  request.getSession();
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext initialContext = new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();
			// A missing USER_INFO session attribute makes this call throw, which sends the request
			// to the catch block before either branch's null check is reached.
			transDB = userInfo.getTransDB();
			MasterDataStatefulEJB masterdatastatefulEJB = new MasterDataStatefulEJB();
			BaseLogger.log("3",null,null,"\n\nsess.getId()............... :"+sess.getId());

			// Holds one inner list per form of the object. setObjFormInfoMap reads its columns,
			// and getXMLFromDBForEdit takes its size as the form count.
			objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
				
			if ("GET_All_FORM_DATA".equalsIgnoreCase(action))
			{
				if (userInfo != null) 
				{
					if (CommonConstants.CACHE_OPT != 0) {
						String infiStr = "";
						ArrayList<String> userIdList = null;
						// Cache key made from the object name and the key values, e.g. OBJ_NAME
						// "sales" and PK_VALUES "A1" give "sales_A1".
						String finalKey = objName + "_" + refId;

						if (infinispanLocalObj != null) {
							BaseLogger.log("3", null, null, "SummaryServlet Getting values inside infinispan object ["
										+ finalKey + "]");
							infiStr = infinispanLocalObj.getFormData(finalKey);
							userIdList = infinispanLocalObj.getUsers();

							BaseLogger.log("3", null, null, "SummaryServlet-----Data frm infi is [" + infiStr + "]");
							BaseLogger.log("3", null, null, "SummaryServlet ------ infi users [" + userIdList + "]");
	
						}
						// Only a non-empty cached value is returned; otherwise the response body
						// stays empty.
						if (!"".equalsIgnoreCase(infiStr) && infiStr.length() > 0)
						{
	
							returnString = infiStr;
							
						}
	
					} 
					else 
					{
						String headerPKFieldTypes = null;
						// getHeaderPKFieldTypes reaches getObjPropValue through getDWObject, so
						// the map must be refilled first. The lock keeps another request from
						// clearing it in between.
						synchronized (objFromInfoMap)
						{
							objFromInfoMap.clear();
							setObjFormInfoMap(objFormsDetailList);
							headerPKFieldTypes = this.getHeaderPKFieldTypes(objName, userInfo);
						}
						transDomString = masterdatastatefulEJB.getXMLFromDBForEdit(objName, "2", objFormsDetailList.size(), refId, headerPKFieldTypes, null, null, refSer, userInfo.toString(), objFormsDetailList);
						if(!"".equalsIgnoreCase(transDomString) && transDomString.length() > 0){
							returnString = transDomString;
						}
					}
				}
			}
			else if("GET_SUMMARY_XML".equalsIgnoreCase(action))
			{
				String modifiedTemplateFile = "";
				String xslFilePath = "";
				if(userInfo != null)
				{
					// The posted SUM_RESPONSE is the XML to transform; when it is empty, the
					// transform gets an empty string.
					if(!"".equalsIgnoreCase(responseString) && responseString.length() > 0)
					{
						transDomString = responseString;
					}
					BaseLogger.log("3",null,null,"Testing callInterface ["+callInterface+"]");
					
					// For example, objName "sales" looks for "sales_preview_MOBILE.xsl" on mobile
					// and "sales_preview.xsl" otherwise. The mobile path falls back to the plain
					// file further down.
					if(callInterface.equalsIgnoreCase("MOBILE"))
					{
						modifiedTemplateFile = objName+"_preview_MOBILE.xsl";
					}
					else{
						modifiedTemplateFile = objName+"_preview.xsl";
					}
					
					xslFilePath = getXSLFileName(modifiedTemplateFile);				
					BaseLogger.log("3",null,null,"xslFilePath:"+xslFilePath);

					if (xslFilePath != null)
					{
						// Output files from the transform go under the temp folder of the
						// application context.
						String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
						returnString = new E12GenericUtility().transformToString(xslFilePath, transDomString,targetDir, "Output", ".html");
					}
					else if(callInterface.equalsIgnoreCase("MOBILE"))
					{
						xslFilePath = getXSLFileName(objName+"_preview.xsl");
						if (xslFilePath != null)
						{
							String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
							returnString = new E12GenericUtility().transformToString(xslFilePath, transDomString,targetDir, "Output", ".html");
						}
						else
						{
							returnString = "<Root></Root>";
						}
					}
					else
					{
						// An empty root element is the reply whenever no stylesheet could be
						// resolved.
						returnString = "<Root></Root>";
					}
				}
			}
			
	       
			masterdatastatefulEJB = null;
			// No content type is set on the success path, and any action other than the two
			// handled sends an empty body.
			PrintWriter writer = response.getWriter();
			writer.write(returnString);
			writer.flush();
			writer.close();
			dbAccess = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try 
			{
				PrintWriter writer = response.getWriter();
				// The error reply carries the session's ERR_MSG attribute followed by the full
				// stack trace of the exception.
				response.setContentType("text/html; charset="+CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				e.printStackTrace(ps);
				String errMsg = (String)sess.getAttribute("ERR_MSG");
				response.setContentLength(baos.toString().length());
				writer.println("ERR_MSG :"+errMsg+"\n"+baos.toString());	
				writer.flush();
				writer.close();
				baos.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Joins form 1's primary-key data types, each followed by a colon, e.g. types "string" and
	 * "number" give "string:number:". An empty list gives "".
	 */
	private String getHeaderPKFieldTypes(String objName, UserInfoBean userInfo)throws Exception
	{
		DWObject dwObj = getDWObject(objName, 1, userInfo);
		ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
		StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();
		for (int i = 0; i < primaryKeyDataTypeList.size(); i++) 
		{
			headerPKFieldDataTypesBuff.append((String) primaryKeyDataTypeList.get(i)).append(":");
		}
		return headerPKFieldDataTypesBuff.toString();
	}

	/**
	 * Builds the metadata name as objName + "2" + formNo unless the map gives a FORM_NAME for that
	 * form. For example, "sales" with form 1 gives "sales21", or "sales2hdr" when the form name is
	 * "hdr". Blank names and the text "null" keep the numeric form.
	 */
	private DWObject getDWObject(String objName, int formNo, UserInfoBean userInfo) throws ITMException 
	{
		DWObject dwObject = null;
		try 
		{
			String metaDataFileName = "";
			String formName = "";
			if (objFromInfoMap != null) 
			{
				formName = getObjPropValue("" + formNo, "FORM_NAME");
			}

			metaDataFileName = objName + "2" + formNo;
			if (formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName)) 
			{
				metaDataFileName = objName + "2" + formName;
			}
			
			DWFactory dws = new DWFactory(userInfo);
			dwObject = dws.getDataWindow(metaDataFileName);
			return dwObject;
		}
		catch (Exception e) {
			// Every failure, including one from DWFactory, is rethrown wrapped in ITMException, so
			// doPost's catch block reports it.
			WorkflowLogger.info("Exception :SignManagerEJB :getDWObject :" + e);
			throw new ITMException(e);
		}
	}
	
	/**
	 * Resolves a file name inside <context>webitm/xsl/<THEME> and returns its absolute path, or
	 * null when it is missing or lies outside that folder.
	 */
	private String getXSLFileName(String fileName) throws ITMException 
	{
		BaseLogger.log("2",null,null,"getXSLFileName:fileName: "+fileName);
		String retFileName = null;
		try 
		{
			String defaultPath = null;
			if (CommonConstants.APPLICATION_CONTEXT != null) 
			{
				// No separator is added between the application context and "webitm".
				defaultPath = CommonConstants.APPLICATION_CONTEXT + "webitm";
				BaseLogger.log("3",null,null,"default Application context path:" + defaultPath);
			} 
			else 
			{
				defaultPath = ".." + File.separator + "webapps"	+ File.separator + "ibase"+ File.separator+"webitm"	+ File.separator;
			}

			if (!new File(defaultPath+File.separator+"xsl"+ File.separator + CommonConstants.THEME).exists()) 
			{
				// mkdir creates only the last folder level, so nothing is created when the xsl
				// folder itself is absent.
				new File(defaultPath+ File.separator + "xsl"	+ File.separator + CommonConstants.THEME).mkdir();
			}
			File xslDir = new File(defaultPath	+ File.separator + "xsl" + File.separator + CommonConstants.THEME);
			File xslFile = new File(xslDir, fileName);
			String xslDirPath = xslDir.getCanonicalPath();
			// Rejects names that resolve outside the theme folder, such as "../x.xsl", by
			// comparing canonical paths. The trailing separator stops a sibling folder such as
			// "<THEME>2" from matching as a prefix.
			if (!xslFile.getCanonicalPath().startsWith(xslDirPath.endsWith(File.separator) ? xslDirPath : xslDirPath + File.separator))
			{
				BaseLogger.log("3",null,null,"xslFile not within xsl folder :" + fileName);
				return null;
			}
			BaseLogger.log("3",null,null,"xslFile exists :" + xslFile.exists());
			// A file inside the folder that does not exist also yields null, which callers treat
			// the same as a rejected name.
			if (xslFile.exists()) 
			{
				retFileName = xslFile.getAbsolutePath();
			}
			else {
				BaseLogger.log("3",null,null,"Default file not found @ " + xslFile.getAbsolutePath());
			}
			return retFileName;
		} 
		catch (Exception e) 
		{
			throw new ITMException(e);
		}
	}
	
	
	/**
	 * Reads fixed column positions of each form row: 14 is the map key, and 15, 16, 18 and 32
	 * supply the value. An exception stops the loop and is only printed, leaving the map partly
	 * filled.
	 */
	private void setObjFormInfoMap(ArrayList dbValues)
	{
		try
		{
			for(int i =0; i< dbValues.size(); i++)
			{
				ArrayList currForm = (ArrayList)dbValues.get(i);
				String title =  (String)currForm.get(0);
				String objContext =  (String)currForm.get(14);
				String scrType =  (String)(currForm.get(15)==null ? "" : currForm.get(15));
				String dbFormType =  (String)(currForm.get(16)==null ? "" : currForm.get(16));
				String formName =  (String)(currForm.get(32)==null ? "" : currForm.get(32));
				String parentKeyCol =  (String)(currForm.get(18)==null ? "" : currForm.get(18));
				
				BaseLogger.log("3",null,null,"objContext =["+objContext+"], formName =["+formName+"]");
				// Rows with the same context overwrite one another. Empty parts keep their place
				// in the middle, but split drops trailing empty strings, e.g. "F;;S;" gives three
				// parts, so FORM_NAME falls through the length check to "".
				objFromInfoMap.put(objContext, dbFormType+OBJ_INFO_SEPARATOR+parentKeyCol+OBJ_INFO_SEPARATOR+scrType+OBJ_INFO_SEPARATOR+formName);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private String getObjPropValue(String formNo, String objPropName) 
	{
		String value = "";
		try 
		{
			if (objFromInfoMap == null) 
			{
				BaseLogger.log("3",null,null,objPropName+"= []");
				return value;
			}
			// A form number with no entry gives null here. The split then throws, the catch prints
			// it, and "" is returned.
			String objFromInfo = objFromInfoMap.get(formNo);
			String[] strArr = objFromInfo.split(OBJ_INFO_SEPARATOR);

			// Property names map to positions 0 to 3 of the stored value; any other name returns
			// "".
			if ("FORM_TYPE".equalsIgnoreCase(objPropName)) 
			{
				value = (strArr != null && strArr.length > 0 ? strArr[0]: "");
			}
			else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName)) 
			{
				value = (strArr != null && strArr.length > 1 ? strArr[1]: "");
			}
			else if ("SCR_FLAG".equalsIgnoreCase(objPropName)) 
			{
				value = (strArr != null && strArr.length > 2 ? strArr[2]: "");
			}
			else if ("FORM_NAME".equalsIgnoreCase(objPropName)) 
			{
				value = (strArr != null && strArr.length > 3 ? strArr[3]: "");
			}
			BaseLogger.log("3",null,null,objPropName+"= ["+value+"]");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		BaseLogger.log("2",null,null,objPropName+"= ["+value+"]");
		return value;
	}
}
