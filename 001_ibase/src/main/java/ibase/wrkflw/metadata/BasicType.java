package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * &lt;BasicType Type="STRING"/&gt;: the data type of a formal parameter (STRING, INTEGER, FLOAT, DATETIME ...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BasicType
{
	/**
	 * The text is kept as written, and nothing here checks it against the known type names.
	 */
	@XmlAttribute(name = "Type", required = true)
	protected String type;

	public String getType()
	{
		return type;
	}
}
