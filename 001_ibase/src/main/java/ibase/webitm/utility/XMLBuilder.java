/*
 * Produces the empty "add" document for one form of an object. The object's column-metadata XML
 * file is run through an XSLT stylesheet built in memory, giving a DocumentRoot/group0/Header0
 * tree. Its Detail element holds one child per table column, each filled with that column's
 * initial value. The form name on Detail comes from the object's form-detail rows, which are read
 * through DBAccessEJB, packed into objFormInfoMap and read back by context. After the transform,
 * the form rows decide whether an empty barcode_input element is appended, and the user-aware
 * getDomForAdd also stamps fixed attributes on Detail. The instance keeps the last stylesheet, the
 * form map and the user bean between calls.
 */
package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLBuilder implements Serializable {

	/**
	 * Holds the stylesheet text; getXSL resets and rebuilds it on every call and returns it, so it
	 * only reflects the most recent object and context.
	 */
	String xslTextToBeAdded = "";

	/**
	 * Joins form type, parent key column, screen type and form name into one map value;
	 * getObjPropValue splits on it, so a value that itself contains this character shifts the
	 * later fields.
	 */
	private String OBJ_INFO_SEPARATOR = ";";

	/**
	 * Maps object context to the packed form info; null until getXSL first runs, then replaced by
	 * an empty map at the start of each getXSL call before getFormName refills it.
	 */
	private HashMap<String , String> objFormInfoMap = null;
	/**
	 * When set, getFormName fetches form rows through the user-aware lookup instead of the plain
	 * one; the four-argument getDomForAdd stores its argument here.
	 */
	private UserInfoBean userInfo = null;

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	// Builds the stylesheet that turns datawindow metadata into an empty add DOM
	private String getXSL(String objName, String objContext)
			throws ITMException {
		try {
			// The map is recreated here so entries from a previously processed object cannot
			// answer the form-name lookup for this one.
			objFormInfoMap = new HashMap<String , String>();
			E12GenericUtility genericUtility = new E12GenericUtility();
			xslTextToBeAdded = ""
					+ "<?xml version='1.0' encoding='" + CommonConstants.ENCODING
					+ "'?>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
					+ "\n";

			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:template match=\"/\">" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "<DocumentRoot>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded
					+ "<description>Datawindow Root</description>\n";
			xslTextToBeAdded = xslTextToBeAdded + "<group0>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded
					+ "<description>Group0 description</description>\n";
			xslTextToBeAdded = xslTextToBeAdded + "<Header0>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded
					+ "<description>Header0 members</description>\n";

			// For TAXTRAN, in any letter case, the column elements go under a Tax element without
			// form attributes; every other object gets a Detail element named by appending the
			// context, e.g. context "2" gives Detail2.
			if (objName.equalsIgnoreCase("TAXTRAN")){
				xslTextToBeAdded = xslTextToBeAdded + "<Tax domID=''>" + "\n";
			}
			else{
				// getFormName fills objFormInfoMap as a side effect and returns an empty string
				// when no row matches; checkNull keeps a null from reaching the attribute text.
				String formName = E12GenericUtility.checkNull(getFormName(objName, objContext));
				xslTextToBeAdded = xslTextToBeAdded + "<Detail"
						+ objContext + " dbID='' domID='' formName='"+formName+"' objName='"+objName+"' objContext = '"+objContext+"'>" + "\n";
			}

			// The same fixed attribute element, with empty pkNames, is written into every
			// generated add DOM; only the column elements below depend on the metadata.
			xslTextToBeAdded = xslTextToBeAdded
					+ "<attribute pkNames='' status='N' updateFlag='A' selected='N' />"
					+ "\n";
			// Loops over every column name in the metadata; xsl:element with {.} creates an
			// element named by the column text, so a name that is not a valid XML name makes the
			// transform fail.
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:for-each select=\"Sybase_eDataWindow/TableDefinition/table_column/name\">"
					+ "\n";
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:element name=\"{.}\">" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "<xsl:choose>" + "\n";
			// The initial value is trimmed and uppercased before comparison, so "spaces", " Spaces
			// " and "SPACES" all match.
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:when test=\"translate(normalize-space(../initial),'abcdefghijklmnopqrstuvwxyz','ABCDEFGHIJKLMNOPQRSTUVWXYZ')='SPACES'\">";
			// Emits as many blanks as the column's type/@size, but never more than the length of
			// the blank literal, since substring stops at the end of its string.
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:value-of select=\"substring('                    ',1,../type/@size)\"/>";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:when>" + "\n";
			// NULL and, below, EMPTY both leave the element without text; EMPTY only differs by
			// writing an explicit empty text node.
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:when test=\"translate(normalize-space(../initial),'abcdefghijklmnopqrstuvwxyz','ABCDEFGHIJKLMNOPQRSTUVWXYZ')='NULL'\">";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:when>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:when test=\"translate(normalize-space(../initial),'abcdefghijklmnopqrstuvwxyz','ABCDEFGHIJKLMNOPQRSTUVWXYZ')='EMPTY'\">";
			xslTextToBeAdded = xslTextToBeAdded + "<xsl:text></xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:when>" + "\n";
			// Uses contains rather than equality, so any initial expression with TODAY in it, in
			// any case, is replaced by the date alone.
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:when test=\"contains(translate(normalize-space(../initial),'abcdefghijklmnopqrstuvwxyz','ABCDEFGHIJKLMNOPQRSTUVWXYZ'),'TODAY')\">";
			// The date is fixed when the stylesheet is built: java.sql.Date's yyyy-MM-dd text is
			// converted to the application date format and written as literal text in this branch.
			Date currDate = new Date(System.currentTimeMillis());
			xslTextToBeAdded = xslTextToBeAdded
					+ genericUtility.getValidDateString(currDate.toString(),
							"yyyy-MM-dd", genericUtility.getApplDateFormat());
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:when>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded
					+ "<xsl:otherwise><xsl:value-of select=\"../initial\"/></xsl:otherwise>"
					+ "\n";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:choose>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:element>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:for-each>" + "\n";

			// For this object only, ten extra empty elements are added after the metadata columns,
			// inside the same Detail element.
			if (objName.equalsIgnoreCase("cash_vouch_gnl")) {
				xslTextToBeAdded = xslTextToBeAdded + "<report_to/>" + "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<bank_code_cash/>"
						+ "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<bank_code_chq/>" + "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<cr_term/>" + "\n";
				xslTextToBeAdded = xslTextToBeAdded
						+ "<acct_code__bal_cash/>" + "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<acct_code__bal_chq/>"
						+ "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<cctr_code__bal_cash/>"
						+ "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<cctr_code__bal_chq/>"
						+ "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<acct_code__ap/>" + "\n";
				xslTextToBeAdded = xslTextToBeAdded + "<tot_amount_words/>"
						+ "\n";
			}
			// The closing tag must mirror the opening choice above, using the same
			// case-insensitive TAXTRAN test, or the stylesheet would not be well-formed XML.
			if (objName.equalsIgnoreCase("TAXTRAN"))
				xslTextToBeAdded = xslTextToBeAdded + "</Tax>" + "\n";
			else
				xslTextToBeAdded = xslTextToBeAdded + "</Detail" + objContext
						+ ">" + "\n";

			xslTextToBeAdded = xslTextToBeAdded + "</Header0>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "</group0>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "</DocumentRoot>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:template>" + "\n";
			xslTextToBeAdded = xslTextToBeAdded + "</xsl:stylesheet>";
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null, "Exception: XMLBuilder: getXSL: GenericException==>\n" + e);
			// Any failure, including one from the date formatting, is logged and rethrown wrapped,
			// so callers never receive a stylesheet from a failed build.
			throw new ITMException(e);
		}
		return xslTextToBeAdded;
	}

	/**
	 * To get form name for xml generation
	 * @param objName object name
	 * @param formNo object context coming from getDomForAdd method
	 * @return form name for the object context
	 * @throws ITMException 
	 */
	public String getFormName(String objName , String formNo) throws ITMException
	{
		String formName = "";
		try
		{
			BaseLogger.log("3", userInfo, null, "[XMLBuilder]getFormName userInfo :[" + userInfo + "] getUserInfo [" +getUserInfo()+ "]" );
			ArrayList objFormsDetailList = null;
			// With userInfo set, form rows come from the user-aware overload; otherwise from the
			// plain one.
			if (userInfo != null) {
				objFormsDetailList = getObjFormsDetailList(objName , userInfo);
			} else {
				objFormsDetailList = getObjFormsDetailList(objName);
			}
			
			BaseLogger.log("3",null,null,"getFormName objFormsDetailList:: =["+objFormsDetailList+"]");
			if(objFormsDetailList != null)
			{
				setObjFormInfoMap(objFormsDetailList);
				// The form name is the fourth packed field stored for formNo.
				formName =  getObjPropValue(formNo, "FORM_NAME");
				BaseLogger.log("3",null,null,"getFormName formName =["+formName+"]");
			}
		}
		catch (Exception e) 
		{
			// Errors are logged and swallowed, so getXSL still builds the stylesheet, with an
			// empty formName attribute.
			BaseLogger.log("3",null,null,"Exception in getFormName =["+e.getMessage()+"]");
		}
		return formName;
	}

	/**
	 * Fills the form info map, keyed by object context, from the form detail rows.
	 * @param dbValues form detail rows
	 */
	private void setObjFormInfoMap(ArrayList dbValues)
	{
		try
		{
			// Relies on objFormInfoMap already existing, as created by getXSL. If it is null, the
			// first put throws, the exception is printed and the map stays null, so
			// getObjPropValue then returns empty strings.
			for(int i=0 ; i<dbValues.size() ; i++)
			{
				ArrayList currForm = (ArrayList)dbValues.get(i);
				BaseLogger.log("3",null,null,"currForm =[" + currForm + "], dbValues ["+ dbValues + "]");
				String title = (String)currForm.get(0);
				// Each row is a positional list: index 14 is the object context used as the key,
				// 15 is the screen type, 16 the form type, 18 the parent key column and 32 the
				// form name. A row with fewer than 33 entries throws and ends the loop, keeping
				// the rows already stored.
				String objContext = (String)currForm.get(14);
				String scrType = (String)(currForm.get(15) == null ? "" : currForm.get(15));
				String dbFormType = (String)(currForm.get(16) == null ? "" : currForm.get(16));
				String formName = (String)(currForm.get(32) == null ? "" : currForm.get(32));
				String parentKeyCol = (String)(currForm.get(18) == null ? "" : currForm.get(18));

				BaseLogger.log("3",null,null,i+":::objContext =["+objContext+"], formName =["+formName+"], scrType =["+scrType+"], dbFormType =["+dbFormType+"], parentKeyCol =["+parentKeyCol+"]");
				// A later row with the same context overwrites the earlier one. For example, form
				// type "M", parent key "tran_id", screen "S" and name "frmA" are stored as
				// "M;tran_id;S;frmA".
				objFormInfoMap.put(objContext , dbFormType + OBJ_INFO_SEPARATOR + parentKeyCol + OBJ_INFO_SEPARATOR + scrType + OBJ_INFO_SEPARATOR + formName);
			}
		}
		catch(Exception e){e.printStackTrace();}
		BaseLogger.log("2",null,null,"MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::"+objFormInfoMap);
	}

	/**
	 * @param formNo - Form NO
	 * @param objPropName property to read: FORM_TYPE, PARENT_KEY_COL, SCR_FLAG or FORM_NAME
	 * @return the property value, or an empty string if not found
	 */
	public String getObjPropValue(String formNo , String objPropName)
	{
		String value = "";

		try
		{
			// No map yet means getXSL has not run on this instance, so every property reads as
			// empty.
			if(objFormInfoMap == null)
			{
				BaseLogger.log("3",null,null,objPropName + "= []");
				return "";
			}

			String objFromInfo = objFormInfoMap.get(formNo);
			BaseLogger.log("3",null,null,"objFromInfo = [" + objFromInfo + "] objFormInfoMap [" + objFormInfoMap + "]");
			if(objFromInfo != null)
			{
				// String.split drops trailing empty fields, so "M;tran_id;S;" splits into three
				// parts and FORM_NAME returns empty through the length check; empty fields in the
				// middle keep their positions.
				String strArr[] = objFromInfo.split(OBJ_INFO_SEPARATOR);
				if("FORM_TYPE".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 0) ? strArr[0] : "";
				}
				else if("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 1) ? strArr[1] : "";
				}
				else if("SCR_FLAG".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 2) ? strArr[2] : "";
				}
				else if("FORM_NAME".equalsIgnoreCase(objPropName))
				{
					// Any property name other than the four handled leaves the value empty.
					value = (strArr != null && strArr.length > 3) ? strArr[3] : "";
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		BaseLogger.log("2",null,null,objPropName + "= [" + value + "]");
		return value;
	}

	/**
	 * Follows the same steps as the four-argument overload, but the scan-flag rows come from the
	 * plain lookup and Detail gets no id or status attributes; getFormName still uses any userInfo
	 * stored earlier.
	 */
	public String getDomForAdd(String objName, String objContext, String xml)
			throws TransformerException, TransformerConfigurationException,
			FileNotFoundException, IOException, ITMException {
		BaseLogger.log("2", null, null, "[XMLBuilder]Parsing XML file name :[" + xml + "]");
		ByteArrayOutputStream bos = null;
		String retAddDomString = null;
		try {
			// A bare name gets the .xml suffix and, if it has no path separator, is resolved under
			// the deployed metadata folder, e.g. "sorder" becomes
			// JBOSSHOME/server/default/deploy/ibase.ear/metadata/sorder.xml.
			if (!xml.endsWith(".xml")) {
				xml = xml + ".xml";
			}
			if (xml.indexOf(File.separator) == -1) {
				xml = CommonConstants.JBOSSHOME + File.separator + "server"
						+ File.separator + "default" + File.separator
						+ "deploy" + File.separator + "ibase.ear"
						+ File.separator + "metadata" + File.separator + xml;
			}
			BaseLogger.log("3", null, null,
					"[XMLBuilder]Transforming XML file name :[" + xml + "]");
			
			// When the transform setting is "2", the whole DOM comes from createITMAddDom, and
			// none of the stylesheet, form-map or barcode steps run.
			if ("2".equals(CommonConstants.TAB_XML_TRANSFORM)) {
				BaseLogger.log("3", null, null,
						" -------------3333333333333--------- Calling GenericUtility for creating ITMAddDom....");
				retAddDomString = new E12GenericUtility().createITMAddDom(objName, objContext, xml);
				BaseLogger.log("3",null,null," -------------888888  ******** 888888--------- retAddDomString:[" + retAddDomString + "]");
			} else {
				// getXSL must run before the transform, since it also rebuilds objFormInfoMap
				// through getFormName.
				String xsl = getXSL(objName, objContext);
				String scanFlag = "";
				TransformerFactory tFactory = TransformerFactory.newInstance();
				Transformer transformer = tFactory
						.newTransformer(new StreamSource(
								new ByteArrayInputStream(xsl.getBytes())));
				bos = new ByteArrayOutputStream();
				transformer.transform(new StreamSource(xml), new StreamResult(bos));

				// The output bytes are decoded with the same encoding that the stylesheet
				// declares.
				retAddDomString = bos.toString(CommonConstants.ENCODING);

				// This skip test is exact-case, unlike the case-insensitive test in getXSL, so
				// only "Taxtran" avoids the form lookup; other spellings still read the rows and
				// find no Detail element to extend.
				if (!"Taxtran".equals(objName)) {
					ArrayList objFormsDetail = getObjFormsDetailList(objName);
					// objContext must be a 1-based number into the form rows: context "2" reads
					// row index 1 and takes column 7 as the scan flag. A non-numeric context or
					// one past the list throws and surfaces as ITMException.
					scanFlag = (String) ((ArrayList) objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7);
					BaseLogger.log("3", null, null,"scanFlag for objContext [" + objContext + "]");

					// For a scan-enabled form, the transformed text is re-parsed so an empty
					// barcode_input element can be appended to the first Detail element, then
					// serialized back to text.
					if ("Y".equalsIgnoreCase(scanFlag)) {
						Document dom = new E12GenericUtility().parseString(retAddDomString);
						Element barCodeElement = dom
								.createElement("barcode_input");
						BaseLogger.log("9", null,
								null, "barCodeElement [" + barCodeElement + "]");
						Node detail = dom.getElementsByTagName(
								("Detail" + objContext)).item(0);
						BaseLogger.log("9", null,null,"detail[" + detail + "]");

						if (detail != null) {
							detail.appendChild(barCodeElement);
						}

						retAddDomString = new E12GenericUtility().serializeDom(dom);
					}
				}
				BaseLogger.log("3", null, null,
						" -------------8888888 +++++++++ 88888--------- retAddDomString:["
								+ retAddDomString + "]");
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception: XMLBuilder: getDomForAdd: ==>\n" + e);
			throw new ITMException(e);
		}
		return retAddDomString;
	}

	/**
	 * Each call creates a fresh DBAccessEJB and returns its rows as given; any failure is logged
	 * and wrapped in ITMException.
	 */
	public ArrayList getObjFormsDetailList(String objName) throws ITMException {
		ArrayList objFormList = new ArrayList();
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);

			DBAccessEJB dbAccess = new DBAccessEJB();
			objFormList = dbAccess.getObjFormsDetailList(objName);
			dbAccess = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Error In 18NLabel.getObjFormsDetailList()");
			throw new ITMException(e);
		}
		return objFormList;
	}

	public String getDomForAdd(String objName, String objContext, String xml, UserInfoBean userInfo) throws TransformerException, TransformerConfigurationException, FileNotFoundException, IOException, ITMException {
		BaseLogger.log("2", userInfo, null, "[XMLBuilder]Parsing XML file name :[" + xml + "]");
		ByteArrayOutputStream bos = null;
		String retAddDomString = null;
		try {
			if (!xml.endsWith(".xml")) {
				xml = xml + ".xml";
			}

			if (xml.indexOf(File.separator) == -1) {
				xml = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata" + File.separator + xml;
			}

			BaseLogger.log("3", userInfo, null,
					"[XMLBuilder]Transforming XML file name :[" + xml + "]");

			if ("2".equals(CommonConstants.TAB_XML_TRANSFORM)) {
				BaseLogger.log("3", userInfo, null,
						" -------------3333333333333--------- Calling GenericUtility for creating ITMAddDom....");
				retAddDomString = new E12GenericUtility().createITMAddDom(objName, objContext, xml);
				BaseLogger.log("3",userInfo,null," -------------888888  ******** 888888--------- retAddDomString:[" + retAddDomString + "]");
			} else {
				
				BaseLogger.log("3", userInfo, null,
						"[XMLBuilder]Transforming userInfo :[" + userInfo + "]");
				// Stores the bean before getXSL so that getFormName takes the user-aware lookup.
				// The bean stays on the instance for later calls, including the three-argument
				// overload.
				setUserInfo(userInfo);
				String xsl = getXSL(objName, objContext);
				String scanFlag = "";
				TransformerFactory tFactory = TransformerFactory.newInstance();
				Transformer transformer = tFactory.newTransformer(new StreamSource(new ByteArrayInputStream(xsl.getBytes())));
				bos = new ByteArrayOutputStream();
				transformer.transform(new StreamSource(xml), new StreamResult(bos));

				retAddDomString = bos.toString(CommonConstants.ENCODING);

				if (!"Taxtran".equals(objName)) {
					// Applies the same 1-based row rule as the other overload, but the rows come
					// from the user-aware lookup.
					ArrayList objFormsDetail = getObjFormsDetailList(objName, userInfo);
					scanFlag = (String) ((ArrayList) objFormsDetail.get(Integer.parseInt(objContext) - 1)).get(7);
					BaseLogger.log("3", userInfo, null,"scanFlag for objContext [" + objContext + "]");

					if ("Y".equalsIgnoreCase(scanFlag)) {
						Document dom = new E12GenericUtility().parseString(retAddDomString);
						Element barCodeElement = dom.createElement("barcode_input");
						BaseLogger.log("3", userInfo, null, "barCodeElement [" + barCodeElement + "]");
						Node detail = dom.getElementsByTagName(("Detail" + objContext)).item(0);
						BaseLogger.log("3", userInfo, null,"detail[" + detail + "]");

						if (detail != null) {
							detail.appendChild(barCodeElement);
						}

						retAddDomString = new E12GenericUtility().serializeDom(dom);
					}
					// Runs for every non-Taxtran object, whether scan-enabled or not. It re-parses
					// the text and sets id to NA and both valdatastat and taxcalcstat to 0 on the
					// first Detail element. A null parse result leaves the text as it was.
					Document dom = new E12GenericUtility().parseString(retAddDomString);
					
					if(dom !=null){
						
						Node detail = dom.getElementsByTagName(("Detail" + objContext)).item(0);
						if(detail !=null){
						((Element)detail).setAttribute("id","NA");
						((Element)detail).setAttribute("valdatastat","0");
						((Element)detail).setAttribute("taxcalcstat","0");
						}
						retAddDomString = new E12GenericUtility().serializeDom(dom);
					}
				}
				BaseLogger.log("3", userInfo, null,
						" -------------8888888 +++++++++ 88888--------- retAddDomString:["
								+ retAddDomString + "]");
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception: XMLBuilder: getDomForAdd: ==>\n" + e);
			throw new ITMException(e);
		}
		return retAddDomString;
	}

	/**
	 * Does the same as the single-argument lookup but passes the user bean on to DBAccessEJB;
	 * failures are likewise logged and wrapped.
	 */
	public ArrayList getObjFormsDetailList(String objName, UserInfoBean userInfo) throws ITMException {
		ArrayList objFormList = new ArrayList();
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);

			DBAccessEJB dbAccess = new DBAccessEJB();
			objFormList = dbAccess.getObjFormsDetailList(objName, userInfo);
			dbAccess = null;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Error In 18NLabel.getObjFormsDetailList()");
			throw new ITMException(e);
		}
		return objFormList;
	}
}
