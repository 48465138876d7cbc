package ibase.wrkflw.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;ActualParameters&gt; of a tool: the text of each &lt;ActualParameter&gt;, which may hold "$" names
 * or &lt;Detail...&gt; references that the engine replaces.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ActualParameters
{
	@XmlElement(name = "ActualParameter")
	protected List<String> actualParameter;

	/**
	 * This never returns null. The list is created on first call and kept, so changes made through
	 * it stay.
	 */
	public List getActualParameter()
	{
		if (actualParameter == null)
		{
			actualParameter = new ArrayList<String>();
		}
		return actualParameter;
	}
}
