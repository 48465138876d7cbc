package ibase.wrkflw.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;

/**
 * &lt;Condition&gt;expression&lt;/Condition&gt; of a transition; the expression text is the first item of
 * the content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Condition
{
	/**
	 * Text nodes arrive as Strings, and child elements as DOM Elements, in document order.
	 */
	@XmlMixed
	@XmlAnyElement
	protected List<Object> content;

	/**
	 * This never returns null and is empty when the element has no content.
	 */
	public List getContent()
	{
		if (content == null)
		{
			content = new ArrayList<Object>();
		}
		return content;
	}
}
