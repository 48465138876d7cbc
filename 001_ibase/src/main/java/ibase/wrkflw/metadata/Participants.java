/*
 * Binds the Participant children in file order. getParticipant returns a raw List, which is
 * created empty and kept on the first call when the file had no Participant elements.
 */
package ibase.wrkflw.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;Participants&gt; of a process.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Participants
{
	@XmlElement(name = "Participant")
	protected List<Participant> participant;

	public List getParticipant()
	{
		if (participant == null)
		{
			participant = new ArrayList<Participant>();
		}
		return participant;
	}
}
