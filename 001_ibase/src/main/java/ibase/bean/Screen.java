/*
 * Mutable serializable record of one dashboard screen; TabManagerBean reads its id, title, URI,
 * width, height, positions and column id to build one BI_PROFILE_DET row per screen.
 */
package ibase.bean;

import java.io.Serializable;

/**
 * One screen (panel) of a dashboard tab: its title, URI, size, position and column.
 */
public class Screen implements Serializable
{
	/**
	 * Sizes and positions are held as strings, not numbers; they reach setObject unchanged, so any
	 * conversion is left to the JDBC driver and database.
	 */
	private String height;
	private String isURIEditable;
	private String positionX;
	private String positionY;
	/**
	 * Nothing here stops two screens from sharing an id; each screen still becomes its own detail
	 * row.
	 */
	private String screenID;
	private String srnColId;
	private String title;
	private String uri;
	private String width;
	private String srnTabId;

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getHeight()
	{
		return height;
	}

	public void setIsURIEditable(String isURIEditable)
	{
		this.isURIEditable = isURIEditable;
	}

	public void setPositionX(String positionX)
	{
		this.positionX = positionX;
	}

	public String getPositionX()
	{
		return positionX;
	}

	public void setPositionY(String positionY)
	{
		this.positionY = positionY;
	}

	public String getPositionY()
	{
		return positionY;
	}

	public void setScreenID(String screenID)
	{
		this.screenID = screenID;
	}

	public String getScreenID()
	{
		return screenID;
	}

	public void setSrnColId(String srnColId)
	{
		this.srnColId = srnColId;
	}

	public String getSrnColId()
	{
		return srnColId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public String getUri()
	{
		return uri;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getWidth()
	{
		return width;
	}

	public void setsrnTabId(String srnTabId)
	{
		this.srnTabId = srnTabId;
	}
}
