/*
 * Maps an Application element to an object. getExtendedAttributes never returns null, while
 * getFormalParameters returns null when the element is absent from the file.
 */
package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;Application Id="..." Name="..."&gt; of a process: a component the tools call, with its
 * &lt;FormalParameters&gt; and &lt;ExtendedAttributes&gt; (COMP_NAME, METHOD_NAME, APPLN_TYPE, EXEC_MODE).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Application
{
	@XmlAttribute(name = "Id", required = true)
	protected String id;

	@XmlAttribute(name = "Name")
	protected String name;

	@XmlElement(name = "FormalParameters")
	protected FormalParameters formalParameters;

	@XmlElement(name = "ExtendedAttributes")
	protected ExtendedAttributes extendedAttributes;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public FormalParameters getFormalParameters()
	{
		return formalParameters;
	}

	/**
	 * On the first call, creates and keeps an empty ExtendedAttributes when the file had none, so
	 * callers can read the attribute list without a null check. Later calls return that same
	 * object.
	 */
	public ExtendedAttributes getExtendedAttributes()
	{
		if (extendedAttributes == null)
		{
			extendedAttributes = new ExtendedAttributes();
		}
		return extendedAttributes;
	}
}
