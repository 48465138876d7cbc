package ibase.dw.metadata;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.namespace.QName;

/**
 * The protect element of a column object, such as
 * &lt;protect expression="0"&gt;0&lt;/protect&gt;: the value, and in the expression attribute
 * the expression the screens read to decide whether the column can be edited.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProtectType")
public class ProtectType
{
	@XmlValue
	private String value;

	/**
	 * Only expression is mapped as an attribute. Any other attribute goes to otherAttributes.
	 */
	@XmlAttribute(name = "expression")
	private String expression;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * Stores the decimal text of the int, e.g. 0 becomes "0".
	 */
	public void setValue(int value)
	{
		this.value = String.valueOf(value);
	}

	/**
	 * A null expression leaves the attribute out when written.
	 */
	public void setExpression(String expression)
	{
		this.expression = expression;
	}
}
