package ibase.webitm.bean;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One dashboard page (tab): its id, title, URI and image, whose row it is
 * (entityType/entityCode/userId) and its components. ProfileServiceEJB marshals each page (fields)
 * with JAXB into the tabs XML and saves pages with their components; ParseProfile builds them from
 * a profile file.
 */
@XmlRootElement(name = "tab")
@XmlAccessorType(XmlAccessType.FIELD)
public class DashboradPage
{
	private long tabId = 0;
	private String userId = null;
	private String entityType = null;
	private String entityCode = null;
	private String title = null;
	private String uri = null;
	private String imageUri = null;
	private String compType = null;
	/**
	 * Each component is written as a "screen" element inside the tab, the same name
	 * DashboradComponent has as a root element.
	 */
	@XmlElement(name = "screen")
	private Set<DashboradComponent> dashboardComp = new LinkedHashSet<DashboradComponent>();

	public long getTabId()
	{
		return tabId;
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

	public String getImageUri()
	{
		return imageUri;
	}

	public void setImageUri(String imageUri)
	{
		this.imageUri = imageUri;
	}

	public String getCompType()
	{
		return compType;
	}

	public void setCompType(String compType)
	{
		this.compType = compType;
	}

	public Set<DashboradComponent> getDashboardComp()
	{
		// Returns the live set; changes to it change this page.
		return dashboardComp;
	}

	public void setDashboardComp(Set<DashboradComponent> dashboardComp)
	{
		// Keeps the caller's set itself, not a copy; a null set makes addDashboardComp throw.
		this.dashboardComp = dashboardComp;
	}

	/** Adds a component at the end of the page's components. */
	public void addDashboardComp(DashboradComponent component)
	{
		dashboardComp.add(component);
	}
}
