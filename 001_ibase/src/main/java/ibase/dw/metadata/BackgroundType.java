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
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The background element of a text or column object: its mode and color. Other child elements
 * and any attributes are kept as read and written back after these.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BackgroundType", propOrder = {"mode", "color", "any"})
public class BackgroundType
{
	// The propOrder writes mode, then color, then the kept children.
	@XmlElement(name = "mode")
	private String mode;

	@XmlElement(name = "color")
	private ColorType color;

	// Child elements not matched by mode or color land here, in the order read.
	@XmlAnyElement
	private List<Element> any = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	// mode is held as text, so a value read is written back exactly. This setter stores the
	// decimal text of the int.
	public void setMode(int mode)
	{
		this.mode = String.valueOf(mode);
	}

	public ColorType getColor()
	{
		return color;
	}

	public void setColor(ColorType color)
	{
		this.color = color;
	}
}
