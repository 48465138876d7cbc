/*
 * Binds one FormalParameter element. All four getters return the values as read, with null for any
 * attribute or child absent from the file.
 */
package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;FormalParameter Id="..." Index="1" Mode="IN"&gt;&lt;DataType&gt;...&lt;/DataType&gt;&lt;/FormalParameter&gt;:
 * one parameter an application takes, matched by position with the tool's actual parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FormalParameter
{
	@XmlAttribute(name = "Id", required = true)
	protected String id;

	/**
	 * Index and Mode stay strings. Nothing here parses Index as a number or checks Mode against a
	 * fixed set, so a caller that does must handle bad text.
	 */
	@XmlAttribute(name = "Index")
	protected String index;

	@XmlAttribute(name = "Mode")
	protected String mode;

	@XmlElement(name = "DataType")
	protected DataType dataType;

	public String getId()
	{
		return id;
	}

	public String getIndex()
	{
		return index;
	}

	public String getMode()
	{
		return mode;
	}

	public DataType getDataType()
	{
		return dataType;
	}
}
