package ibase.wrkflw.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;Implementation&gt; of an activity: the tools it runs, in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Implementation
{
	@XmlElement(name = "Tool")
	protected List<Tool> tool;

	/**
	 * This never returns null, and it is empty for an Implementation with no Tool. The tools keep
	 * document order.
	 */
	public List getTool()
	{
		if (tool == null)
		{
			tool = new ArrayList<Tool>();
		}
		return tool;
	}
}
