/*
 * Binds a Participant element: its required Id, its ParticipantType child and its
 * ExtendedAttributes child. getParticipantType1 may return null. getExtendedAttributes creates and
 * keeps an empty container when the file has none, so a role-code lookup needs no null check on
 * it.
 */
package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;Participant Id="..."&gt;: a performer of activities, with its &lt;ParticipantType&gt; and the
 * &lt;ExtendedAttributes&gt; (e.g. PRFMR_ROLE_CODE) that say who performs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Participant
{
	@XmlAttribute(name = "Id", required = true)
	protected String id;

	@XmlElement(name = "ParticipantType")
	protected ParticipantType1 participantType1;

	@XmlElement(name = "ExtendedAttributes")
	protected ExtendedAttributes extendedAttributes;

	public String getId()
	{
		return id;
	}

	public ParticipantType1 getParticipantType1()
	{
		return participantType1;
	}

	public ExtendedAttributes getExtendedAttributes()
	{
		if (extendedAttributes == null)
		{
			extendedAttributes = new ExtendedAttributes();
		}
		return extendedAttributes;
	}
}
