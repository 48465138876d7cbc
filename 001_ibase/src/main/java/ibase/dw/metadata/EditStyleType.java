/*
 * Binds the known children of an EditStyle element as text fields written in propOrder sequence.
 * setLimit and setImemode store decimal text, while the other setters store their strings
 * unchanged. There are no getters, so values go in through this class but are not read back. A
 * field left null is omitted on output.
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
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The EditStyle element of a column object. Its style attribute (edit, editmask, ddlb,
 * checkbox and so on) and the child elements not named here (autovscroll, password, ...) are
 * kept as read; those children are written back after the ones named here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EditStyleType", propOrder = {"limit", "caseValue", "focusrectangle", "autoselect", "imemode", "mask", "format", "required", "any"})
public class EditStyleType
{
	@XmlElement(name = "limit")
	private String limit;

	// case is a Java keyword, so the element case maps to the field caseValue; propOrder uses the
	// field name and setCase the element name.
	@XmlElement(name = "case")
	private String caseValue;

	@XmlElement(name = "focusrectangle")
	private String focusrectangle;

	@XmlElement(name = "autoselect")
	private String autoselect;

	@XmlElement(name = "imemode")
	private String imemode;

	@XmlElement(name = "mask")
	private String mask;

	@XmlElement(name = "format")
	private String format;

	@XmlElement(name = "required")
	private String required;

	// Children not bound above; as the last propOrder entry they follow required in the output.
	@XmlAnyElement
	private List<Element> any = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	// setLimit(0) stores "0", which is still written; only a null field is left out.
	public void setLimit(int limit)
	{
		this.limit = String.valueOf(limit);
	}

	public void setCase(String caseValue)
	{
		this.caseValue = caseValue;
	}

	public void setFocusrectangle(String focusrectangle)
	{
		this.focusrectangle = focusrectangle;
	}

	public void setAutoselect(String autoselect)
	{
		this.autoselect = autoselect;
	}

	public void setImemode(int imemode)
	{
		this.imemode = String.valueOf(imemode);
	}

	public void setMask(String mask)
	{
		this.mask = mask;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setRequired(String required)
	{
		this.required = required;
	}
}
