package ibase.webitm.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2XMLGenerator;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the data of a transaction (all the forms of an object) from its tables as the editors'
 * transaction XML: DocumentRoot / group0 / Header0 holding one DetailN element per record of form N,
 * each with its dbID (the record's key values), domID and an attribute element. The forms are read
 * by DB2XMLGenerator with the data window of each form (object name + page context + form).
 * Also gives the blank record of a form for adding a new one.
 */
public class MasterDataStatefulEJB
{
	/**
	 * Separates the values of a multi-column key, as in "A:B".
	 */
	static final String COLUMN_SEPARATOR = ":";

	public MasterDataStatefulEJB()
	{
	}

	/**
	 * The transaction XML of the record whose header key values are pkValue (separated by ':'),
	 * all forms 1..noOfForms; each form's data window takes the key values as its arguments (the
	 * header form, whose query has none, is filtered on its key columns).
	 */
	public String getXMLFromDBForEdit(String objName, String pageContext, int noOfForms, String pkValue, String pkValueType, String filterString, ArrayList taxList, String refSer, String userInfoStr, ArrayList objFormsDetailList) throws ITMException
	{
		StringBuffer detailBuff = new StringBuffer();
		// A user string that cannot be parsed throws here, before anything is logged.
		UserInfoBean userInfo = toUserInfo(userInfoStr);
		try
		{
			BaseLogger.log("2", userInfo, null, "MasterDataStatefulEJB.getXMLFromDBForEdit objName[" + objName + "] noOfForms[" + noOfForms + "] pkValue[" + pkValue + "]");
			// The forms' list is read once and shared by every form read below.
			if (objFormsDetailList == null)
			{
				objFormsDetailList = new DBAccessEJB().getObjFormsDetailList(objName, userInfo);
			}
			// Forms are numbered from 1. A noOfForms of 0 or less reads nothing and gives an empty
			// Header0.
			for (int formNo = 1; formNo <= noOfForms; formNo++)
			{
				String formXML = readFormXML(objName, String.valueOf(formNo), pageContext, pkValue, pkValueType, filterString, userInfo, objFormsDetailList);
				appendDetails(formXML, detailBuff);
			}
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :getXMLFromDBForEdit :==>\n" + e);
			throw new ITMException(e);
		}
		// The wrapping is outside the try because it cannot fail.
		return wrapDetails(detailBuff.toString());
	}

	/**
	 * Same as the overload with the forms' list, the list being read from OBJ_FORMS.
	 */
	public String getXMLFromDBForEdit(String objName, String pageContext, int noOfForms, String pkValue, String pkValueType, String filterString, ArrayList taxList, String refSer, String userInfoStr) throws ITMException
	{
		return getXMLFromDBForEdit(objName, pageContext, noOfForms, pkValue, pkValueType, filterString, taxList, refSer, userInfoStr, null);
	}

	/**
	 * The transaction XML for editing as getXMLFromDBForEdit reads it, with the forms listed in
	 * taxList (the object's TAX_FORMS) carrying their tax lines (object Taxtran, read with the
	 * reference series and the transaction key) as a Taxes element inside each detail record.
	 */
	public String getTransactionXMLForEdit(String objName, String pageContext, int noOfForms, String pkValue, String pkValueType, String filterString, ArrayList taxList, String refSer, String userInfoStr) throws ITMException
	{
		String xmlString = getXMLFromDBForEdit(objName, pageContext, noOfForms, pkValue, pkValueType, filterString, taxList, refSer, userInfoStr, null);
		// No tax forms: the XML is returned as read, without being parsed again.
		if (taxList == null || taxList.isEmpty())
		{
			return xmlString;
		}
		UserInfoBean userInfo = toUserInfo(userInfoStr);
		try
		{
			Document dom = E12GenericUtility.parseString(xmlString);
			for (int ctr = 0; ctr < taxList.size(); ctr++)
			{
				String formNo = E12GenericUtility.checkNull((String) taxList.get(ctr)).trim();
				NodeList detList = dom.getElementsByTagName("Detail" + formNo);
				for (int detCtr = 0; detCtr < detList.getLength(); detCtr++)
				{
					Node detNode = detList.item(detCtr);
					String lineKey = detNode.getAttributes().getNamedItem("dbID") != null ? detNode.getAttributes().getNamedItem("dbID").getNodeValue() : "";
					// The arguments are the reference series, then the record's dbID, e.g. "AB"
					// and "7:2" give "AB:7:2". objContext "" keeps readFormXML from building a key
					// filter.
					String taxXML = readFormXML("Taxtran", "", "", E12GenericUtility.checkNull(refSer) + COLUMN_SEPARATOR + lineKey, "", null, userInfo, null);
					Node taxesNode = E12GenericUtility.parseString(taxXML).getElementsByTagName("Taxes").item(0);
					// A tax read with no Taxes element leaves the record unchanged.
					if (taxesNode != null)
					{
						// The node belongs to another Document and must be imported first;
						// appending it directly throws a DOM WRONG_DOCUMENT_ERR.
						detNode.appendChild(dom.importNode(taxesNode, true));
					}
				}
			}
			xmlString = E12GenericUtility.serializeDom(dom);
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :getTransactionXMLForEdit :==>\n" + e);
			throw new ITMException(e);
		}
		return xmlString;
	}

	/**
	 * A transaction XML with one new, empty record of form objContext: every column of the form's
	 * data window (the window of formName when given) with an empty value, the record marked as
	 * added (updateFlag A, status N) with domID 1 and no dbID yet.
	 */
	public String getBlankDomForAdd(String objName, String objContext, String pageContext, String domId, String userInfoStr, String editor, String formName) throws ITMException
	{
		UserInfoBean userInfo = toUserInfo(userInfoStr);
		StringBuffer detailBuff = new StringBuffer();
		DWObject dw = null;
		try
		{
			// The domId given is used, trimmed; only a null or blank one gives "1".
			String currDomId = (domId == null || domId.trim().length() == 0) ? "1" : domId.trim();
			DWFactory dws = new DWFactory(userInfo);
			dw = dws.getDataWindow(objName, pageContext, objContext, formName);
			ArrayList logicalNames = dw.getLogicalNameList();
			ArrayList pkNames = dw.getPrimaryKeyLogNameList();
			StringBuffer pkNameBuff = new StringBuffer();
			for (int ctr = 0; ctr < pkNames.size(); ctr++)
			{
				// Every key name is followed by the separator, so keys A and B give "A:B:".
				pkNameBuff.append((String) pkNames.get(ctr)).append(COLUMN_SEPARATOR);
			}
			detailBuff.append("<Detail").append(objContext).append(" domID='").append(currDomId).append("' dbID='' objName='").append(objName).append("' objContext='").append(objContext).append("'>\n");
			detailBuff.append("<attribute pkNames='").append(pkNameBuff).append("' status='N' updateFlag='A' selected='N' />\n");
			for (int ctr = 0; ctr < logicalNames.size(); ctr++)
			{
				String name = (String) logicalNames.get(ctr);
				// Columns without a logical name get no element.
				if (name != null && name.length() > 0)
				{
					// The empty CDATA makes the field present with an empty value rather than
					// absent.
					detailBuff.append("<").append(name).append("><![CDATA[]]></").append(name).append(">\n");
				}
			}
			detailBuff.append("</Detail").append(objContext).append(">\n");
			BaseLogger.log("3", userInfo, null, "MasterDataStatefulEJB.getBlankDomForAdd objName[" + objName + "] objContext[" + objContext + "] editor[" + editor + "]");
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :getBlankDomForAdd :==>\n" + e);
			throw new ITMException(e);
		}
		return wrapDetails(detailBuff.toString());
	}

	/**
	 * Reads one form of an object through DB2XMLGenerator and answers the XML it wrote (the file is
	 * removed once read). Arguments are the ':' separated values for the '?' of the form's query;
	 * a query without arguments is filtered on its key columns with these values (the header form
	 * read for one record), unless a filter is given.
	 */
	static String readFormXML(String objName, String objContext, String pageContext, String args, String argTypes, String filterString, UserInfoBean userInfo, ArrayList objFormsDetailList) throws Exception
	{
		if (userInfo == null)
		{
			userInfo = new UserInfoBean();
		}
		String filter = filterString;
		// A key filter is built only when no filter is given, there are arguments and a form, and
		// the form's query has no '?' of its own.
		if ((filter == null || filter.trim().length() == 0) && args != null && args.length() > 0 && objContext.length() > 0)
		{
			DWObject dw = new DWFactory(userInfo).getDataWindow(objName, pageContext, objContext);
			String query = dw.getQueryString();
			if (query.indexOf("?") == -1)
			{
				ArrayList pkPhyNames = dw.getPrimaryKeyPhyNameList();
				String table = dw.getTableToBeUpdated();
				StringBuffer filterBuff = new StringBuffer();
				// split drops trailing empty values, so "A:" counts as one argument.
				int noOfArgs = args.split(COLUMN_SEPARATOR).length;
				// Conditions stop at the shorter of key columns and arguments. Keys CODE and SITE
				// of table T with args "A:B" give "T.CODE = ? AND T.SITE = ?".
				for (int ctr = 0; ctr < pkPhyNames.size() && ctr < noOfArgs; ctr++)
				{
					String colName = (String) pkPhyNames.get(ctr);
					// Names that already carry a table are kept as they are.
					if (colName.indexOf(".") == -1 && table != null && table.length() > 0)
					{
						colName = table + "." + colName;
					}
					filterBuff.append(ctr > 0 ? " AND " : "").append(colName).append(" = ?");
				}
				filter = filterBuff.toString();
			}
		}
		DB2XMLGenerator generator = new DB2XMLGenerator(objName);
		if (objFormsDetailList != null)
		{
			generator.setObjFormsDetailList(objFormsDetailList);
		}
		// Without types, every argument is passed as a string.
		String fileName = generator.createXML(objName, objContext, pageContext, args, (argTypes == null || argTypes.length() == 0) ? "string" : argTypes, filter, userInfo.toString());
		File dataFile = new File(CommonConstants.JBOSSHOME + File.separator + "xmldatafiles" + File.separator + fileName);
		String xmlString = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		// The data file is read fully and then removed, so it is never read twice.
		dataFile.delete();
		return xmlString;
	}

	/**
	 * Appends the serialized Detail elements of a form's XML to the buffer.
	 */
	static void appendDetails(String formXML, StringBuffer detailBuff) throws ITMException
	{
		Document formDom = E12GenericUtility.parseString(formXML);
		Node headerNode = formDom.getElementsByTagName("Header0").item(0);
		// A form XML without Header0 adds no records.
		if (headerNode == null)
		{
			return;
		}
		NodeList childList = headerNode.getChildNodes();
		for (int ctr = 0; ctr < childList.getLength(); ctr++)
		{
			Node child = childList.item(ctr);
			// Only element children named Detail... are copied; text and description nodes are
			// skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().startsWith("Detail"))
			{
				detailBuff.append(E12GenericUtility.serializeDom(child, true)).append("\n");
			}
		}
	}

	/**
	 * The Detail elements given, inside the transaction XML's DocumentRoot / group0 / Header0.
	 */
	static String wrapDetails(String details)
	{
		StringBuffer xmlBuff = new StringBuffer();
		xmlBuff.append("<?xml version='1.0' encoding='").append(CommonConstants.ENCODING).append("'?>\n");
		xmlBuff.append("<DocumentRoot>\n<description>Datawindow Root</description>\n<group0>\n<description>Group0 description</description>\n");
		xmlBuff.append("<Header0>\n<description>Header0 members</description>\n");
		xmlBuff.append(details);
		xmlBuff.append("</Header0>\n</group0>\n</DocumentRoot>\n");
		return xmlBuff.toString();
	}

	static UserInfoBean toUserInfo(String userInfoStr) throws ITMException
	{
		try
		{
			// A null or blank user string gives a default UserInfoBean instead of failing.
			if (userInfoStr != null && userInfoStr.trim().length() > 0)
			{
				return new UserInfoBean(userInfoStr);
			}
			return new UserInfoBean();
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}
}
