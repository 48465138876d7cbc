/*
 * Binds a Transition element whose From and To hold activity ids. getCondition and
 * getExtendedAttributes return null when those children are absent, since no empty default is
 * created.
 */
package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;Transition Id="..." From="activityId" To="activityId"&gt; with an optional &lt;Condition&gt; and
 * &lt;ExtendedAttributes&gt; (VAR_NAMES: the variables the condition uses).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Transition
{
	@XmlAttribute(name = "Id", required = true)
	protected String id;

	/**
	 * WorkflowMetaDataManager matches this value against activity ids. With transitions A to B and
	 * B to C, getTransitionsFromActivity for B returns the second transition, and
	 * getEndActivitiesList returns only C, because C never appears as From.
	 */
	@XmlAttribute(name = "From", required = true)
	protected String from;

	@XmlAttribute(name = "To", required = true)
	protected String to;

	@XmlElement(name = "Condition")
	protected Condition condition;

	@XmlElement(name = "ExtendedAttributes")
	protected ExtendedAttributes extendedAttributes;

	public String getId()
	{
		return id;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}

	public Condition getCondition()
	{
		return condition;
	}

	public ExtendedAttributes getExtendedAttributes()
	{
		return extendedAttributes;
	}
}
