package ibase.webitm.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2XMLGenerator;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the records of an object's browse form (the list the editors show before one record is
 * opened) from its table as the editors' XML, through DB2XMLGenerator and the browse data window
 * (object name + page context + form).
 */
public class MasterDataEJB
{
	/**
	 * Only used to tag the log lines of this instance.
	 */
	private String editorId = "";
	/** The page of rows to read (DB2XMLGenerator row numbers); 0 for uptoRowNum reads all rows. */
	private int currentRowNum = 0;
	/**
	 * Both row fields stay set on the instance, so a page given once through the search overload
	 * also applies to later reads made by the same instance.
	 */
	private int uptoRowNum = 0;

	public MasterDataEJB()
	{
	}

	public void setEditorId(String editorId)
	{
		this.editorId = editorId;
	}

	/**
	 * The browse records of objName: the data window's query with argValues (':' separated, types
	 * in argTypes) for its arguments and filterString added to its condition; isMaxBrowCheck limits
	 * the rows to the configured maximum (MAX_BROW_ROW).
	 */
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String argValues, String argTypes, String filterString, UserInfoBean userInfo, boolean isMaxBrowCheck) throws ITMException
	{
		return getXMLFromDBForBrow(objName, objContext, pageContext, argValues, argTypes, filterString, userInfo, isMaxBrowCheck, null);
	}

	/**
	 * As above; with globalFilterFlag Y, filterString is the list's global filter: the text a row's
	 * values must hold (DB2XMLGenerator.isDataExist), not a condition of the query.
	 */
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String argValues, String argTypes, String filterString, UserInfoBean userInfo, boolean isMaxBrowCheck, String globalFilterFlag) throws ITMException
	{
		String xmlString = null;
		try
		{
			BaseLogger.log("2", userInfo, editorId, "MasterDataEJB.getXMLFromDBForBrow objName[" + objName + "] args[" + argValues + "] filter[" + filterString + "]");
			DB2XMLGenerator generator = new DB2XMLGenerator(objName);
			generator.setCurrentRowNum(currentRowNum);
			generator.setUptoRowNum(uptoRowNum);
			// The global filter is used only when the flag is exactly "Y". A null filterString
			// becomes "" here.
			String globalFilter = "Y".equals(globalFilterFlag) ? E12GenericUtility.checkNull(filterString) : "";
			// With a global filter, the query's condition is passed empty, so filterString never
			// acts as both. A null user is passed as the text form of a new UserInfoBean.
			String fileName = generator.createXML(objName, objContext, pageContext, argValues, argTypes, globalFilter.length() > 0 ? "" : filterString, (userInfo == null ? new UserInfoBean() : userInfo).toString(), globalFilter, isMaxBrowCheck);
			File dataFile = new File(CommonConstants.JBOSSHOME + File.separator + "xmldatafiles" + File.separator + fileName);
			xmlString = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
			dataFile.delete();
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, editorId, "Exception :MasterDataEJB :getXMLFromDBForBrow :==>\n" + e);
			throw new ITMException(e);
		}
		return xmlString;
	}

	/**
	 * As above for the search of the list: incrementSearchParam gives the page of rows to read
	 * (CURR_ROW_NUM, UPTO_ROW_NUM; UPTO_ROW_NUM 0 reads all rows) and, per other key (a column),
	 * the text its values must start with; searchParam is the search the list was opened with and
	 * is logged with the request.
	 */
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String argValues, String argTypes, String filterString, UserInfoBean userInfo, boolean isFilter, String searchParam, HashMap<String, String> incrementSearchParam, boolean isMaxBrowCheck) throws ITMException
	{
		StringBuffer filterBuff = new StringBuffer(E12GenericUtility.checkNull(filterString));
		if (incrementSearchParam != null)
		{
			Iterator<Map.Entry<String, String>> entries = incrementSearchParam.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry<String, String> entry = entries.next();
				String colName = E12GenericUtility.checkNull(entry.getKey()).trim();
				String value = E12GenericUtility.checkNull(entry.getValue());
				if ("CURR_ROW_NUM".equals(colName) || "UPTO_ROW_NUM".equals(colName))
				{
					// Only a string of digits is parsed, so an empty, negative or non-numeric
					// value gives 0. A digit string beyond int range throws NumberFormatException
					// out of this method.
					int rowNum = value.matches("[0-9]+") ? Integer.parseInt(value) : 0;
					if ("CURR_ROW_NUM".equals(colName))
					{
						currentRowNum = rowNum;
					}
					else
					{
						uptoRowNum = rowNum;
					}
					// The page keys set the row range only and never become a condition.
					continue;
				}
				// a column name is a plain (table.)identifier; anything else is not a column
				if (colName.length() == 0 || value.length() == 0 || !colName.matches("[A-Za-z0-9_$#.]+"))
				{
					continue;
				}
				// For key item_code and value ab'c this appends UPPER(item_code) LIKE 'AB''C%'.
				// That is a case-insensitive prefix match, with the quote doubled so it stays
				// inside the literal. Conditions are joined with AND.
				filterBuff.append(filterBuff.length() > 0 ? " AND " : "").append("UPPER(").append(colName).append(") LIKE '").append(value.toUpperCase().replace("'", "''")).append("%'");
			}
		}
		BaseLogger.log("3", userInfo, editorId, "MasterDataEJB.getXMLFromDBForBrow searchParam[" + searchParam + "] isFilter[" + isFilter + "] filter[" + filterBuff + "]");
		// A null flag makes the combined filter a query condition, never a global filter.
		return getXMLFromDBForBrow(objName, objContext, pageContext, argValues, argTypes, filterBuff.toString(), userInfo, isMaxBrowCheck, null);
	}
}
