package ibase.webitm.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One component (screen) of a dashboard page: its place in the page's grid (rowNo, columnNo), its
 * size, title and URI, whose row it is (entityType/entityCode/userId) and the DBR resource it
 * shows. ProfileServiceEJB reads and saves these from the dashboard tables, ParseProfile from a
 * profile file; they are marshalled (fields) inside their DashboradPage.
 */
@XmlRootElement(name = "screen")
@XmlAccessorType(XmlAccessType.FIELD)
public class DashboradComponent
{
	/**
	 * Field access means JAXB writes every field, including tabId, userId, entityType, entityCode
	 * and defaultAppl, which have setters but no getters here.
	 */
	private long screenId = 0;
	/**
	 * Without a getter this value is read back only through the marshalled XML.
	 */
	private long tabId = 0;
	private String userId = null;
	private String entityType = null;
	private String entityCode = null;
	private String title = null;
	private String uri = null;
	private int width = 0;
	private int height = 0;
	/**
	 * rowNo and columnNo stay 0 until set, so components never placed all share the first grid
	 * cell.
	 */
	private int rowNo = 0;
	private int columnNo = 0;
	private String compType = null;
	private String compName = null;
	private String defaultAppl = null;
	private String dbrResource = null;

	public long getScreenId()
	{
		return screenId;
	}

	public void setScreenId(long screenId)
	{
		this.screenId = screenId;
	}

	public void setTabId(long tabId)
	{
		this.tabId = tabId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setEntityType(String entityType)
	{
		this.entityType = entityType;
	}

	public void setEntityCode(String entityCode)
	{
		this.entityCode = entityCode;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getRowNo()
	{
		return rowNo;
	}

	public void setRowNo(int rowNo)
	{
		this.rowNo = rowNo;
	}

	public int getColumnNo()
	{
		return columnNo;
	}

	public void setColumnNo(int columnNo)
	{
		this.columnNo = columnNo;
	}

	public String getCompType()
	{
		return compType;
	}

	public void setCompType(String compType)
	{
		this.compType = compType;
	}

	public String getCompName()
	{
		return compName;
	}

	public void setCompName(String compName)
	{
		this.compName = compName;
	}

	public void setDefaultAppl(String defaultAppl)
	{
		this.defaultAppl = defaultAppl;
	}

	public String getDbrResource()
	{
		return dbrResource;
	}

	public void setDbrResource(String dbrResource)
	{
		this.dbrResource = dbrResource;
	}
}
