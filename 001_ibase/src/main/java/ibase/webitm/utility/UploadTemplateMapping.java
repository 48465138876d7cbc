/*
 * Loads a per-object template that renames uploaded tags to form columns, then rewrites
 * transaction XML with it. setTemplateDetails must run first: it resets and fills the detail map,
 * fieldMap, objName and the auto-confirm flag, and applyTemplate reads fieldMap and objName. Both
 * methods report failure as error XML instead of throwing, and return "" (setTemplateDetails) or
 * the rewritten Detail elements (applyTemplate) on success.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Upload template of an object: maps the tags of uploaded JSON / XML data onto the columns of the
 * object's forms. A template is the file JBOSSHOME/UPLOAD/template/&lt;templateName&gt;.xml (the
 * folder of the upload templates of ITMUploadFileEJB):
 * <pre>
 * &lt;template objName="sorder" autoConfirm="Y"&gt;
 *   &lt;detail key="parentKey" value="Detail1"/&gt;     tag of the transaction's first form
 *   &lt;detail key="items" value="Detail2"/&gt;         source list tag -&gt; DetailN
 *   &lt;field detail="Detail1" source="customer" target="cust_code" default="" mandatory="Y"/&gt;
 * &lt;/template&gt;
 * </pre>
 * Fields without a field entry keep their tag.
 */
public class UploadTemplateMapping
{
	private UserInfoBean userInfo = null;
	private String objName = null;
	private boolean isAutoConfirm = false;
	/**
	 * Stays null until setTemplateDetails runs. It maps each detail key attribute to its value
	 * attribute.
	 */
	private HashMap<String, String> mappingSheetDetailMap = null;
	// DetailN -> (source tag -> {target, default, mandatory})
	private Map<String, List<String[]>> fieldMap = new LinkedHashMap<String, List<String[]>>();

	public UploadTemplateMapping(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * Reads the template of the object.
	 * @return "" when read, else the error XML (&lt;Errors&gt;)
	 */
	public String setTemplateDetails(String objName, String templateName, UserInfoBean userInfo)
	{
		E12GenericUtility genericUtility = new E12GenericUtility();
		if (userInfo != null)
		{
			this.userInfo = userInfo;
		}
		this.objName = objName;
		this.mappingSheetDetailMap = new HashMap<String, String>();
		this.fieldMap.clear();
		try
		{
			File templateFile = new File(CommonConstants.JBOSSHOME + File.separator + "UPLOAD" + File.separator + "template"
					+ File.separator + templateName + ".xml");
			BaseLogger.log("3", this.userInfo, null, "UploadTemplateMapping template file [" + templateFile.getAbsolutePath() + "]");
			// A missing, unknown or ".."-containing name yields the not-found error XML rather
			// than an exception.
			if (templateName == null || templateName.indexOf("..") != -1 || !templateFile.exists())
			{
				return genericUtility.getErrorString("", "Upload template [" + templateName + "] not found", "Template not found", "");
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A template that declares a DOCTYPE fails to parse. That failure is caught below and
			// returned as error XML.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document dom = dbf.newDocumentBuilder().parse(templateFile);
			Element root = dom.getDocumentElement();
			String templObjName = root.getAttribute("objName");
			// The object check applies only when both the template and the caller name an object,
			// and it ignores case.
			if (templObjName.length() > 0 && objName != null && !templObjName.equalsIgnoreCase(objName))
			{
				return genericUtility.getErrorString("", "Upload template [" + templateName + "] is not a template of object [" + objName + "]",
						"Invalid template", "");
			}
			// Only "Y" or "true" turn auto-confirm on, in any case.
			this.isAutoConfirm = "Y".equalsIgnoreCase(root.getAttribute("autoConfirm")) || "true".equalsIgnoreCase(root.getAttribute("autoConfirm"));
			NodeList details = root.getElementsByTagName("detail");
			for (int i = 0; i < details.getLength(); i++)
			{
				Element detail = (Element) details.item(i);
				// getElementsByTagName also finds nested elements. When a key repeats, the later
				// entry wins.
				this.mappingSheetDetailMap.put(detail.getAttribute("key"), detail.getAttribute("value"));
			}
			NodeList fields = root.getElementsByTagName("field");
			for (int i = 0; i < fields.getLength(); i++)
			{
				Element field = (Element) fields.item(i);
				// A field without a detail attribute belongs to Detail1. A field without a target
				// keeps its source tag as the column name.
				String detail = field.getAttribute("detail").length() > 0 ? field.getAttribute("detail") : "Detail1";
				String source = field.getAttribute("source");
				String target = field.getAttribute("target").length() > 0 ? field.getAttribute("target") : source;
				List<String[]> list = this.fieldMap.get(detail);
				if (list == null)
				{
					list = new ArrayList<String[]>();
					this.fieldMap.put(detail, list);
				}
				// The array layout is {source, target, default, mandatory}. Missing attributes
				// read as "" per the DOM contract, and entries keep template order within each
				// detail.
				list.add(new String[] { source, target, field.getAttribute("default"), field.getAttribute("mandatory") });
			}
			BaseLogger.log("3", this.userInfo, null, "UploadTemplateMapping detail map [" + mappingSheetDetailMap + "] autoConfirm [" + isAutoConfirm + "]");
			return "";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", this.userInfo, null, "UploadTemplateMapping.setTemplateDetails : " + e.getMessage());
			return genericUtility.createErrorString(e);
		}
	}

	public boolean isAutoConfirm()
	{
		return this.isAutoConfirm;
	}

	/** Source tag -> Detail tag of the template (keys parentKey / rootKey name the transaction and root tags). */
	public HashMap<String, String> getMappingSheetDetailMap()
	{
		return this.mappingSheetDetailMap;
	}

	/**
	 * Applies the field mapping to one transaction &lt;Root&gt;&lt;Detail1&gt;..&lt;/Detail1&gt;&lt;Detail2&gt;..&lt;/Root&gt;.
	 * @return the Detail elements with the object's column names, or the error XML (&lt;Errors&gt;)
	 */
	public String applyTemplate(String xmlString)
	{
		E12GenericUtility genericUtility = new E12GenericUtility();
		try
		{
			Document dom = E12GenericUtility.parseString(xmlString);
			StringBuffer result = new StringBuffer();
			Map<String, Integer> domIds = new HashMap<String, Integer>();
			NodeList children = dom.getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node child = children.item(i);
				// Only direct Detail* children of the root are rewritten. Anything else at that
				// level is dropped.
				if (child.getNodeType() != Node.ELEMENT_NODE || !child.getNodeName().startsWith("Detail"))
				{
					continue;
				}
				String detailName = child.getNodeName();
				String formNo = detailName.substring("Detail".length());
				// Records are numbered per Detail name in order of appearance. For example,
				// Detail1, Detail2, Detail2 get domIDs 1, 1 and 2.
				int domId = domIds.containsKey(detailName) ? domIds.get(detailName) + 1 : 1;
				domIds.put(detailName, domId);
				// field values of the uploaded record
				Map<String, String> values = new LinkedHashMap<String, String>();
				NodeList fields = child.getChildNodes();
				for (int f = 0; f < fields.getLength(); f++)
				{
					Node field = fields.item(f);
					// Any incoming attribute element is skipped, because a fresh one is written
					// for every record below.
					if (field.getNodeType() == Node.ELEMENT_NODE && !"attribute".equals(field.getNodeName()))
					{
						values.put(field.getNodeName(), field.getTextContent());
					}
				}
				Map<String, String> mapped = new LinkedHashMap<String, String>();
				List<String[]> mappings = fieldMap.get(detailName);
				List<String> mappedSources = new ArrayList<String>();
				if (mappings != null)
				{
					for (String[] mapping : mappings)
					{
						String value = values.get(mapping[0]);
						mappedSources.add(mapping[0]);
						// The default applies when the value is absent or blank. The mandatory
						// check runs only after that, so a mandatory field with a non-blank
						// default never fails.
						if (value == null || value.trim().length() == 0)
						{
							value = mapping[2];
						}
						if ((value == null || value.trim().length() == 0) && "Y".equalsIgnoreCase(mapping[3]))
						{
							// A single missing mandatory value aborts the whole call. Records
							// already built are discarded.
							return genericUtility.getErrorString(mapping[1], "Value of [" + mapping[0] + "] is required in " + detailName + " record " + domId,
									"Mandatory value missing", "");
						}
						mapped.put(mapping[1], value == null ? "" : value);
					}
				}
				for (Map.Entry<String, String> entry : values.entrySet())
				{
					// Unmapped tags pass through under their own name. Tags that were a mapping
					// source are not copied, and neither are tags whose name is already taken by a
					// mapped target.
					if (!mappedSources.contains(entry.getKey()) && !mapped.containsKey(entry.getKey()))
					{
						mapped.put(entry.getKey(), entry.getValue());
					}
				}
				Node dbIdAttr = child.getAttributes().getNamedItem("dbID");
				result.append("<").append(detailName).append(" dbID=\"").append(dbIdAttr == null ? "" : dbIdAttr.getNodeValue())
					.append("\" domID=\"").append(domId).append("\" objName=\"").append(objName == null ? "" : objName)
					.append("\" objContext=\"").append(formNo).append("\">");
				result.append("<attribute pkNames=\"\" status=\"N\" updateFlag=\"A\" selected=\"N\"/>");
				for (Map.Entry<String, String> entry : mapped.entrySet())
				{
					result.append("<").append(entry.getKey()).append("><![CDATA[").append(entry.getValue().replace("]]>", "]]]]><![CDATA[>"))
						.append("]]></").append(entry.getKey()).append(">");
				}
				result.append("</").append(detailName).append(">");
			}
			return result.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", this.userInfo, null, "UploadTemplateMapping.applyTemplate : " + e.getMessage());
			return genericUtility.createErrorString(e);
		}
	}
}
