/*
 * Holds the Type attribute of a ParticipantType element as an unchecked string; getType returns
 * null if the file omits it.
 */
package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * &lt;ParticipantType Type="ROLE"/&gt; of a participant (ROLE, HUMAN, SYSTEM ...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ParticipantType1
{
	@XmlAttribute(name = "Type", required = true)
	protected String type;

	public String getType()
	{
		return type;
	}
}
