package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * &lt;BlockActivity/&gt;: marks an activity that stands for a block of activities.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BlockActivity
{
}
