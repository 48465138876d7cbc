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
 * The font element of a text or column object (face, height, weight, family, pitch, charset).
 * Other child elements, such as underline or italic, and any attributes are kept as read and
 * written back after these.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FontType", propOrder = {"face", "height", "weight", "family", "pitch", "charset", "any"})
public class FontType
{
	// Written in the order face, height, weight, family, pitch, charset, then the kept children.
	@XmlElement(name = "face")
	private String face;

	@XmlElement(name = "height")
	private String height;

	@XmlElement(name = "weight")
	private String weight;

	@XmlElement(name = "family")
	private String family;

	@XmlElement(name = "pitch")
	private String pitch;

	@XmlElement(name = "charset")
	private String charset;

	// Children such as underline and italic are kept here, in read order.
	@XmlAnyElement
	private List<Element> any = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public void setFace(String face)
	{
		this.face = face;
	}

	// Stores the decimal text, so a negative height such as -10 becomes "-10". The other int
	// setters work the same way.
	public void setHeight(int height)
	{
		this.height = String.valueOf(height);
	}

	public void setWeight(int weight)
	{
		this.weight = String.valueOf(weight);
	}

	public void setFamily(int family)
	{
		this.family = String.valueOf(family);
	}

	public void setPitch(int pitch)
	{
		this.pitch = String.valueOf(pitch);
	}

	public void setCharset(int charset)
	{
		this.charset = String.valueOf(charset);
	}
}
