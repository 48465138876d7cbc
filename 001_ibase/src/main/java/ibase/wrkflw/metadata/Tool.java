package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;Tool Id="applicationId" Type="APPLICATION"&gt; of an activity's implementation: the call of an
 * application of the process with its actual parameters and extended attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Tool
{
	/**
	 * WorkflowMetaDataManager.getApplication resolves this id and throws when no application of
	 * the process has it.
	 */
	@XmlAttribute(name = "Id", required = true)
	protected String id;

	@XmlAttribute(name = "Type")
	protected String type;

	@XmlElement(name = "ActualParameters")
	protected ActualParameters actualParameters;

	@XmlElement(name = "ExtendedAttributes")
	protected ExtendedAttributes extendedAttributes;

	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Both getters may return null when their element is absent, unlike
	 * Application.getExtendedAttributes.
	 */
	public ActualParameters getActualParameters()
	{
		return actualParameters;
	}

	public ExtendedAttributes getExtendedAttributes()
	{
		return extendedAttributes;
	}
}
