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
 * A GroupBox element of the DataWindow definition: a titled frame around a group of fields.
 * Child elements not named here (band, x, y, font, ...) and any attributes are kept as read and
 * written back last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GroupBox")
@XmlType(name = "", propOrder = {"text", "name", "visible", "any"})
public class GroupBox
{
	// Only text, name and visible are mapped. band, x, y, font and the rest go to any.
	@XmlElement(name = "text")
	private String text;

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "visible")
	private VisibleType visible;

	// The kept children keep their order among themselves, but they are written after visible,
	// even if they came before text when read.
	@XmlAnyElement
	private List<Element> any = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public void setText(String text)
	{
		this.text = text;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	// Null when the group box had no visible child.
	public VisibleType getVisible()
	{
		return visible;
	}

	public void setVisible(VisibleType visible)
	{
		this.visible = visible;
	}
}
