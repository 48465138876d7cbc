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
 * The html element of a text or column object. Child elements other than valueishtml, and any
 * attributes, are kept as read and written back after it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HtmlType", propOrder = {"valueishtml", "any"})
public class HtmlType
{
	// The only mapped child. Everything else under html goes to any, in read order, and is written
	// after it.
	@XmlElement(name = "valueishtml")
	private String valueishtml;

	@XmlAnyElement
	private List<Element> any = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	// Stores the decimal text of the int, e.g. 1 becomes "1".
	public void setValueishtml(int valueishtml)
	{
		this.valueishtml = String.valueOf(valueishtml);
	}
}
