package ibase.wrkflw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A process definition: the root element &lt;WorkflowProcess Id="processId" Name="..."&gt; of the
 * definition file that WorkflowMetaDataManager reads.
 */
@XmlRootElement(name = "WorkflowProcess")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkflowProcess extends WorkflowProcessType
{
}
