package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One name/value pair of a process definition, written as
 * &lt;ExtendedAttribute Name="COMP_NAME" Value="ibase.utility.EMail"/&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtendedAttribute
{
	@XmlAttribute(name = "Name", required = true)
	protected String name;

	/**
	 * Value is optional, so getValue may return null while getName carries the required name.
	 */
	@XmlAttribute(name = "Value")
	protected String value;

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
