package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * &lt;Route/&gt;: marks an activity that only routes the flow on to its transitions and runs nothing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Route
{
}
