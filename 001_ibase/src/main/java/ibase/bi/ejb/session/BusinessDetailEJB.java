/*
 * Turns the business detail XML that DBAccessEJB returns into group names and a JavaScript tree.
 * Both public methods parse that XML into a DOM and walk its COLUMNS elements in document order.
 * On any failure they log the exception, set the BIException error code to 0 and rethrow it.
 * getFunctionNames first maps the schema name to its BA_ID, while getBusinessDetailTree is handed
 * the id and also reads the profile's secure-column XML. No state is kept between calls.
 */
package ibase.bi.ejb.session;

import ibase.bi.common.system.config.DBInfo;
import ibase.bi.utility.BIException;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The detail of one business area (BusinessDetailJB): its groups (the tables it offers, COLUMNS
 * of the business detail XML) and their columns, as names and as the javascript tree the report
 * designer shows.
 */
public class BusinessDetailEJB {

	/**
	 * The display names of the groups of the business area whose schema name is baName.
	 */
	public ArrayList getFunctionNames(String baName, String userId) throws Exception
	{
		ArrayList names = new ArrayList();
		try
		{
			// A schema name with no BI_BUSI_AREAS row gives -1, so the list comes back empty
			// without calling DBAccessEJB.
			int baId = getBaId(baName);
			if (baId < 0)
			{
				return names;
			}
			Document doc = parse(new DBAccessEJB().getBusinessDetailXML(baId, baName, userId));
			// parse gives null for null XML, and that also ends in an empty list.
			if (doc != null)
			{
				NodeList groups = doc.getElementsByTagName("COLUMNS");
				for (int i = 0; i < groups.getLength(); i++)
				{
					names.add(((Element) groups.item(i)).getAttribute("DISPLAY_NAME").trim());
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :BusinessDetailEJB :getFunctionNames :==>"+e);
			BIException.setErrorCode(0);
			throw e;
		}
		return names;
	}

	/**
	 * The javascript tree of the business area: a node per group with its columns, without the
	 * columns secured from the profile; null when the area offers no table.
	 */
	public String getBusinessDetailTree(int baID, String baName, String userID, String profileID) throws Exception
	{
		StringBuffer js = new StringBuffer();
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			Document doc = parse(dbAccess.getBusinessDetailXML(baID, baName, userID));
			if (doc == null)
			{
				return null;
			}
			ArrayList secureCols = new ArrayList();
			// A column is left out of the tree when its DBNAME attribute equals the trimmed text
			// of any COL element read here.
			Document secureDoc = parse(dbAccess.getSecureColumns(profileID, baID, baName));
			NodeList cols = secureDoc.getElementsByTagName("COL");
			for (int i = 0; i < cols.getLength(); i++)
			{
				secureCols.add(cols.item(i).getTextContent().trim());
			}
			js.append("var tr; \n if (document.getElementById) {\n");
			js.append("var tree = new WebFXTree('" + jsText(baName) + "');\n");
			NodeList groups = doc.getElementsByTagName("COLUMNS");
			for (int i = 0; i < groups.getLength(); i++)
			{
				Element group = (Element) groups.item(i);
				// Each group becomes a JavaScript variable named by its index (g0, g1, ...), so
				// the column lines below add to the right node.
				js.append("var g" + i + " = new WebFXTreeItem('" + jsText(group.getAttribute("DISPLAY_NAME").trim()) + "');\n");
				js.append("tree.add(g" + i + ");\n");
				NodeList columns = group.getElementsByTagName("COLUMN");
				for (int j = 0; j < columns.getLength(); j++)
				{
					Element column = (Element) columns.item(j);
					if (secureCols.contains(column.getAttribute("DBNAME")))
					{
						continue;
					}
					js.append("g" + i + ".add(new WebFXTreeItem('" + jsText(column.getTextContent().trim()) + "'));\n");
				}
			}
			js.append("}\n");
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :BusinessDetailEJB :getBusinessDetailTree :==>"+e);
			BIException.setErrorCode(0);
			throw e;
		}
		return js.toString();
	}

	public void stopSession()
	{
	}

	private int getBaId(String baName) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(DBInfo.getDataProfileName("DriverBI"));
			pstmt = conn.prepareStatement("SELECT BA_ID FROM BI_BUSI_AREAS WHERE SCH_NAME = ?");
			pstmt.setString(1, baName);
			rs = pstmt.executeQuery();
			// Only the first matching row is read, and no row gives -1.
			return rs.next() ? rs.getInt(1) : -1;
		}
		finally
		{
			if (rs != null) rs.close();
			if (pstmt != null) pstmt.close();
			if (conn != null) conn.close();
		}
	}

	private Document parse(String xml) throws Exception
	{
		if (xml == null)
		{
			return null;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// With this feature set, a DOCTYPE in the XML makes parse throw instead of being
		// processed.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private String jsText(String text)
	{
		// Backslashes are doubled before quotes are escaped, because the other order would double
		// the backslash just put before each quote. For example, O'Neil\x becomes O\'Neil\\x.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}
}
