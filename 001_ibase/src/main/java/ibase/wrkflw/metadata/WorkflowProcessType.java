/*
 * Binds the content of a WorkflowProcess element through JAXB field access. Each list and the
 * Participants object is created empty on first request when the file lacks it, so these getters
 * never return null. This lets WorkflowMetaDataManager loop over activities and transitions
 * directly.
 */
package ibase.wrkflw.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Content of a &lt;WorkflowProcess&gt; definition:
 * &lt;Participants&gt;, &lt;Applications&gt;&lt;Application/&gt;...&lt;/Applications&gt;,
 * &lt;Activities&gt;&lt;Activity/&gt;...&lt;/Activities&gt; and &lt;Transitions&gt;&lt;Transition/&gt;...&lt;/Transitions&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkflowProcessType
{
	@XmlAttribute(name = "Id", required = true)
	protected String id;

	@XmlAttribute(name = "Name")
	protected String name;

	@XmlElement(name = "Participants")
	protected Participants participants;

	/**
	 * XmlElementWrapper reads Application items from inside a single Applications element, so an
	 * Application placed directly under the process element is not bound here. Activities and
	 * Transitions below follow the same layout.
	 */
	@XmlElementWrapper(name = "Applications")
	@XmlElement(name = "Application")
	protected List<Application> applications;

	@XmlElementWrapper(name = "Activities")
	@XmlElement(name = "Activity")
	protected List<Activity> activities;

	@XmlElementWrapper(name = "Transitions")
	@XmlElement(name = "Transition")
	protected List<Transition> transitions;

	public String getId()
	{
		return id;
	}

	public Participants getParticipants()
	{
		if (participants == null)
		{
			participants = new Participants();
		}
		return participants;
	}

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes items changes the
	 * definition WorkflowMetaDataManager keeps in its cache.
	 */
	public List<Application> getApplications()
	{
		if (applications == null)
		{
			applications = new ArrayList<Application>();
		}
		return applications;
	}

	public List<Activity> getActivities()
	{
		if (activities == null)
		{
			activities = new ArrayList<Activity>();
		}
		return activities;
	}

	public List<Transition> getTransitions()
	{
		if (transitions == null)
		{
			transitions = new ArrayList<Transition>();
		}
		return transitions;
	}
}
