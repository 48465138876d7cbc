/*
 * Holds the layout of one group box: its band, text and name, its font settings, its position and
 * size, a border, a visibility value, a background mode and two colours. All of these are plain
 * fields with matching getters and setters that store values unchanged. The strings, fontFace
 * among them, start as null. The int and long fields start at 0.
 */
package ibase.webitm.utility.wiz;

public class GroupBox{
		
	/**
	 * These stay null until set, so getText and getName can return null.
	 */
	String band = null;
	String text = null;
	String fontFace;
	String name = null;
	/**
	 * The int fields start at 0, so an unset box has zero position, width and height.
	 */
	int border;
	int x;
	int y;
	int height;
	int width;
	int visible;
	int fontHeight;
	int fontWeight;
	int fontFamily;
	int fontPitch;
	int fontCharset;
	int bgMode;
	/**
	 * The colours are long values, not int, and are stored exactly as given.
	 */
	long bgColor;
	long color;
	
	
	//Setters and Getters for GroupBox 
	public void setBand(String band)
	{
		this.band = band;
	}
	public String getBand()
	{
		return this.band;
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public String getText()
	{
		return this.text;
	}
	
	public void setFontPitch(int fontPitch)
	{
		this.fontPitch = fontPitch;
	}
	public int getFontPitch()
	{
		return this.fontPitch;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return this.name;
	}
	public void setFontFace(String fontFace)
	{
		this.fontFace = fontFace;
	}
	public String getFontFace()
	{
		return this.fontFace;
	}
	
	public void setBorder(int border)
	{
		this.border = border;
	}
	public int getBorder()
	{
		return this.border;
	}
	public void setX(int x)
	{
		this.x = x;
	}
	public int getX()
	{
		return this.x;
	}
	public void setY(int y)
	{
		this.y = y;
	}
	public int getY()
	{
		return this.y;
	}
	public void setHeight(int height)
	{
		this.height = height;
	}
	public int getHeight()
	{
		return this.height;
	}
	public void setWidth(int width)
	{
		this.width = width;
	}
	public int getWidth()
	{
		return this.width;
	}
	public void setVisible(int visible)
	{
		// visible is an int, not a boolean, and is stored exactly as given.
		this.visible = visible;
	}
	public int getVisible()
	{
		return this.visible;
	}
	
	public void setFontHeight(int fontHeight)
	{
		this.fontHeight = fontHeight;
	}
	public int getFontHeight()
	{
		return this.fontHeight;
	}
	public void setFontWeight(int fontWeight)
	{
		this.fontWeight = fontWeight;
	}
	public int getFontWeight()
	{
		return this.fontWeight;
	}
	public void setFontFamily(int fontFamily)
	{
		this.fontFamily = fontFamily;
	}
	public int getFontFamily()
	{
		return this.fontFamily;
	}
	public void setFontCharset(int fontCharset)
	{
		this.fontCharset = fontCharset;
	}
	public int getFontCharset()
	{
		return this.fontCharset;
	}
	public void setBgMode(int bgMode)
	{
		this.bgMode = bgMode;
	}
	public int getBgMode()
	{
		return this.bgMode;
	}
	public void setBgColor(long bgColor)
	{
		this.bgColor = bgColor;
	}
	public long getBgColor()
	{
		return this.bgColor;
	}
	public void setColor(long color)
	{
		this.color = color;
	}
	public long getColor()
	{
		return this.color;
	}
}
