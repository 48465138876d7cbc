package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The &lt;ExtendedAttributes&gt; element of an application, tool, participant or transition.
 */
@XmlRootElement(name = "ExtendedAttributes")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtendedAttributes extends ExtendedAttributesType
{
}
