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
 * A visible element of the DataWindow definition: 1 shows the object, 0 hides it. The text is
 * kept as read; any attribute of the element is kept as well.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VisibleType")
public class VisibleType
{
	@XmlValue
	private String value;

	/**
	 * Attributes the class does not map are gathered here, so JAXB writes them back out with the
	 * element.
	 */
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public void setValue(int value)
	{
		// Kept as decimal text: 1 becomes "1" and 0 becomes "0".
		this.value = String.valueOf(value);
	}
}
