/*
 * Binds the FormalParameter children in file order. getFormalParameter returns a raw List,
 * creating and keeping an empty one the first time none were read, so it never returns null.
 */
package ibase.wrkflw.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * &lt;FormalParameters&gt; of an application.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FormalParameters
{
	@XmlElement(name = "FormalParameter")
	protected List<FormalParameter> formalParameter;

	public List getFormalParameter()
	{
		if (formalParameter == null)
		{
			formalParameter = new ArrayList<FormalParameter>();
		}
		return formalParameter;
	}
}
