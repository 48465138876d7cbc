/*
 * Binds one Activity element to an object that is read only through getters. FIELD access makes
 * JAXB fill the protected fields directly, and no getter creates a default, so any child element
 * missing from the file reads as null.
 */
package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;Activity Id="..." Name="..."&gt; of a process: its &lt;Performer&gt; (a participant id) and one of
 * &lt;Implementation&gt;, &lt;Route/&gt; or &lt;BlockActivity/&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Activity
{
	@XmlAttribute(name = "Id", required = true)
	protected String id;

	@XmlAttribute(name = "Name")
	protected String name;

	@XmlElement(name = "Route")
	protected Route route;

	@XmlElement(name = "Implementation")
	protected Implementation implementation;

	@XmlElement(name = "BlockActivity")
	protected BlockActivity blockActivity;

	/**
	 * Kept as plain text, so the matching Participant must be looked up by this id separately.
	 */
	@XmlElement(name = "Performer")
	protected String performer;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Route getRoute()
	{
		return route;
	}

	public Implementation getImplementation()
	{
		return implementation;
	}

	public BlockActivity getBlockActivity()
	{
		return blockActivity;
	}

	public String getPerformer()
	{
		return performer;
	}
}
