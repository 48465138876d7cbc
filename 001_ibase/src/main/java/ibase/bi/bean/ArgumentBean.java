package ibase.bi.bean;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.ejb.ArgumentEJB;
import ibase.webitm.utility.ITMException;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Metadata of the arguments of a report or a filter.
 * <p>
 * For an ITM object (setObjName + setColumnsInfo) it holds the physical column names of the
 * object's data window and, at the same positions, the type each column takes in a user filter.
 * For a BI report (constructed with the business area name) it tells which report arguments have
 * a pop-up help (POPHELP) in a module, and the pop-up's input parameters and window size.
 */
public class ArgumentBean
{
	private String baName = "";
	private String objName = "";
	/**
	 * Parallel with userFilterTypeList: index i of both lists describes the same column.
	 */
	private ArrayList physicalNameList = new ArrayList();
	private ArrayList userFilterTypeList = new ArrayList();
	// pop-up details per column name, filled by getPopUpList
	private HashMap<String, String> sqlInputMap = new HashMap<String, String>();
	/**
	 * "width,height" per column, for example "400,300". A NULL size in POPHELP reads as 0.
	 */
	private HashMap<String, String> windowSizeMap = new HashMap<String, String>();

	public ArgumentBean()
	{
	}

	public ArgumentBean(String baName)
	{
		this.baName = (baName == null) ? "" : baName;
	}

	public void setObjName(String objName)
	{
		this.objName = (objName == null) ? "" : objName.trim();
	}

	/**
	 * Reads the column information of the object's data window (ArgumentEJB.getColumnsInfo) and
	 * fills the physical name list and the user filter type list (same order).
	 */
	public void setColumnsInfo() throws ITMException
	{
		// New lists replace the old ones, so lists handed out earlier keep their former content.
		physicalNameList = new ArrayList();
		userFilterTypeList = new ArrayList();
		try
		{
			String colInfoXml = new ArgumentEJB().getColumnsInfo(objName);
			// Empty column info leaves both lists empty without an error.
			if (colInfoXml == null || colInfoXml.trim().length() == 0)
			{
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The column info is a run of COLINFO elements with no single root. The parser needs
			// one, so the text is wrapped in <Root>.
			Document doc = builder.parse(new InputSource(new StringReader("<Root>" + colInfoXml + "</Root>")));
			NodeList colInfoList = doc.getElementsByTagName("COLINFO");
			for (int ctr = 0; ctr < colInfoList.getLength(); ctr++)
			{
				Element colInfo = (Element) colInfoList.item(ctr);
				// A missing attribute gives an empty string, so both lists still grow together.
				physicalNameList.add(colInfo.getAttribute("physicalName").trim());
				userFilterTypeList.add(toUserFilterType(colInfo.getAttribute("type")));
			}
			BaseLogger.log("3", null, null, "ArgumentBean :setColumnsInfo :objName [" + objName + "] physicalNames " + physicalNameList + " types " + userFilterTypeList);
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", null, null, "ITMException :ArgumentBean :setColumnsInfo :==>" + itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ArgumentBean :setColumnsInfo :==>" + e);
			throw new ITMException(e);
		}
	}

	public ArrayList getPhysicalNameList()
	{
		return physicalNameList;
	}

	public ArrayList getUserFilterTypeList()
	{
		return userFilterTypeList;
	}

	/**
	 * The column names (as the report shows them: the part after WHERE / the last '.') of those
	 * arguments that have a pop-up help defined in POPHELP for the module. The pop-up input and
	 * window size of each are kept for getDataSensitiveParameters and getWindowSize.
	 */
	public ArrayList getPopUpList(ArrayList argumentList, String modName) throws ITMException
	{
		ArrayList popUpList = new ArrayList();
		// Returns an empty list without opening a connection.
		if (argumentList == null || argumentList.isEmpty())
		{
			return popUpList;
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement("SELECT SQL_INPUT, WIDTH, HEIGHT FROM POPHELP WHERE MOD_NAME = ? AND UPPER(FIELD_NAME) = ?");
			for (int ctr = 0; ctr < argumentList.size(); ctr++)
			{
				String colName = columnName(argumentList.get(ctr));
				// Blank names are skipped, and a name already found is looked up once.
				if (colName.length() == 0 || popUpList.contains(colName))
				{
					continue;
				}
				pstmt.setString(1, modName == null ? "" : modName.trim());
				// FIELD_NAME is matched without regard to case. MOD_NAME must match exactly.
				pstmt.setString(2, colName.toUpperCase());
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					String sqlInput = rs.getString(1);
					int width = rs.getInt(2);
					int height = rs.getInt(3);
					popUpList.add(colName);
					sqlInputMap.put(colName, sqlInput == null ? "" : sqlInput.trim());
					windowSizeMap.put(colName, width + "," + height);
				}
				// Closed per argument because the statement is reused for the next one.
				rs.close();
				rs = null;
				pstmt.clearParameters();
			}
			BaseLogger.log("3", null, null, "ArgumentBean :getPopUpList :baName [" + baName + "] modName [" + modName + "] popUpList " + popUpList);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ArgumentBean :getPopUpList :==>" + e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :ArgumentBean :getPopUpList :closing :==>" + e);
			}
		}
		// The maps keep entries from earlier calls on this bean as well.
		return popUpList;
	}

	/**
	 * The input parameters (POPHELP.SQL_INPUT) the pop-up of the column depends on; empty when the
	 * column has no pop-up or no inputs.
	 */
	public String getDataSensitiveParameters(String colName)
	{
		String sqlInput = (colName == null) ? null : sqlInputMap.get(colName);
		return (sqlInput == null) ? "" : sqlInput;
	}

	/**
	 * The pop-up window size of the column as "width,height" (POPHELP.WIDTH, HEIGHT); empty when
	 * the column has no pop-up.
	 */
	public String getWindowSize(String colName)
	{
		String size = (colName == null) ? null : windowSizeMap.get(colName);
		return (size == null) ? "" : size;
	}

	/**
	 * Column name of a report argument, taken from its getColName() the way the report shows it:
	 * the part after WHERE, then after the last '.'.
	 */
	private String columnName(Object argument) throws Exception
	{
		if (argument == null)
		{
			return "";
		}
		String colName = null;
		if (argument instanceof String)
		{
			colName = (String) argument;
		}
		else
		{
			// the report arguments are ibase.bi.ejb.session.Argument objects
			Method getColName = argument.getClass().getMethod("getColName");
			colName = (String) getColName.invoke(argument);
		}
		if (colName == null)
		{
			return "";
		}
		colName = colName.trim();
		// Only the upper-case word WHERE is matched. For example, "X WHERE E.SITE_CODE" gives
		// "SITE_CODE", "EMP.EMP_CODE" gives "EMP_CODE", and quotes are dropped.
		int pos = colName.indexOf("WHERE");
		if (pos != -1)
		{
			colName = colName.substring(pos + 5).trim();
		}
		pos = colName.lastIndexOf(".");
		if (pos != -1)
		{
			colName = colName.substring(pos + 1).trim();
		}
		return colName.replace("'", "");
	}

	/**
	 * The type a column takes in a user filter: the data window type in lower case without its
	 * size, e.g. "char(10)" gives "char".
	 */
	private String toUserFilterType(String colType)
	{
		// A missing type, or the text "null", gives an empty type.
		if (colType == null || colType.equalsIgnoreCase("null"))
		{
			return "";
		}
		// For example, "Number(10,2)" gives "number".
		colType = colType.trim().toLowerCase();
		int pos = colType.indexOf("(");
		if (pos != -1)
		{
			colType = colType.substring(0, pos).trim();
		}
		return colType;
	}
}
