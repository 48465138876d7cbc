/*
 * Wraps the BasicType child of a DataType element; getBasicType returns null when the file gives
 * no BasicType.
 */
package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;DataType&gt; of a formal parameter; holds its &lt;BasicType&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataType
{
	@XmlElement(name = "BasicType")
	protected BasicType basicType;

	public BasicType getBasicType()
	{
		return basicType;
	}
}
