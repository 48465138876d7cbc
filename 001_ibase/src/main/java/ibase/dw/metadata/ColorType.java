package ibase.dw.metadata;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.namespace.QName;

/**
 * A color element of the DataWindow definition, such as &lt;color&gt;33554432&lt;/color&gt;. The
 * text is kept as read, so a value that is not a plain number is written back unchanged; any
 * attribute of the element is kept as well.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColorType")
public class ColorType
{
	@XmlValue
	private String value;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * Stores the decimal text of the int, e.g. 33554432 becomes "33554432".
	 */
	public void setValue(int value)
	{
		this.value = String.valueOf(value);
	}
}
