/*
 * Binds one TextObject label element through JAXB field access. The label's text, position, size
 * and name are plain element text; color, html, visible, font and background are nested element
 * objects. The int setters store decimal text, so setWidth(120) writes <width>120</width>. The
 * getters hand back the nested objects themselves, so a caller changes them in place. A field left
 * null is left out when the object is written.
 */
package ibase.dw.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * A TextObject element of the DataWindow definition: a label, such as the caption of column
 * emp_code in the text object named emp_code_t. Child elements not named here and any
 * attributes are kept as read and written back last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TextObject")
@XmlType(name = "", propOrder = {"band", "alignment", "text", "border", "color", "x", "y", "height", "width",
		"html", "name", "visible", "font", "background", "any"})
public class TextObject
{
	@XmlElement(name = "band")
	private String band;

	@XmlElement(name = "alignment")
	private String alignment;

	// The caption shown on screen, stored as given; propOrder writes it after alignment and before
	// border.
	@XmlElement(name = "text")
	private String text;

	@XmlElement(name = "border")
	private String border;

	@XmlElement(name = "color")
	private ColorType color;

	@XmlElement(name = "x")
	private String x;

	@XmlElement(name = "y")
	private String y;

	@XmlElement(name = "height")
	private String height;

	@XmlElement(name = "width")
	private String width;

	@XmlElement(name = "html")
	private HtmlType html;

	// The object's name, which is how a caller finds this label among the definition's children.
	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "visible")
	private VisibleType visible;

	@XmlElement(name = "font")
	private FontType font;

	@XmlElement(name = "background")
	private BackgroundType background;

	// Children not bound above; as the last propOrder entry they are written after background.
	@XmlAnyElement
	private List<Element> any = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public void setBand(String band)
	{
		this.band = band;
	}

	// setAlignment(1) stores "1"; there is no getter, so the value is only written.
	public void setAlignment(int alignment)
	{
		this.alignment = String.valueOf(alignment);
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setBorder(int border)
	{
		this.border = String.valueOf(border);
	}

	// Null when the label had no color child; a new one can come from ObjectFactory.createColor
	// and be set with setColor.
	public ColorType getColor()
	{
		return color;
	}

	public void setColor(ColorType color)
	{
		this.color = color;
	}

	public void setX(int x)
	{
		this.x = String.valueOf(x);
	}

	public void setY(int y)
	{
		this.y = String.valueOf(y);
	}

	public void setHeight(int height)
	{
		this.height = String.valueOf(height);
	}

	public void setWidth(int width)
	{
		this.width = String.valueOf(width);
	}

	public HtmlType getHtml()
	{
		return html;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	// Null when the label had no visible child; setVisible adds one, as ColumnObject does.
	public VisibleType getVisible()
	{
		return visible;
	}

	public void setVisible(VisibleType visible)
	{
		this.visible = visible;
	}

	// There is no setter for font or background, so only a label that already has them can be
	// changed through these getters; otherwise they return null.
	public FontType getFont()
	{
		return font;
	}

	public BackgroundType getBackground()
	{
		return background;
	}
}
