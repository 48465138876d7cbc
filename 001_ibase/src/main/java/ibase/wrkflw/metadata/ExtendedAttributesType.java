/*
 * Holds the ExtendedAttribute children bound by JAXB field access. getExtendedAttribute returns
 * that list, or a new empty list kept in the field when none were read.
 */
package ibase.wrkflw.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Content of an &lt;ExtendedAttributes&gt; element: the list of its &lt;ExtendedAttribute&gt; children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtendedAttributesType
{
	@XmlElement(name = "ExtendedAttribute")
	protected List<ExtendedAttribute> extendedAttribute;

	/**
	 * The raw List return type means callers must cast each item to ExtendedAttribute.
	 */
	public List getExtendedAttribute()
	{
		if (extendedAttribute == null)
		{
			extendedAttribute = new ArrayList<ExtendedAttribute>();
		}
		return extendedAttribute;
	}
}
