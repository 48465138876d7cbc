package ibase.dw.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Root of a DataWindow definition exported as XML, the Sybase_eDataWindow element. Its children
 * are kept in document order in one list: TableDefinition, GroupBox, TextObject and
 * ColumnObject elements as objects of those classes, every other child (units, LineObject, ...)
 * as the DOM element read, so marshalling writes the definition back complete and in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Sybase_eDataWindow")
@XmlType(name = "")
public class SybaseEDataWindow
{
	/**
	 * With XmlAnyElement beside the references, matching children become objects of these classes
	 * and all others stay DOM elements. All of them sit in one list in document order.
	 */
	@XmlElementRefs({
		@XmlElementRef(type = TableDefinitionType.class),
		@XmlElementRef(type = GroupBox.class),
		@XmlElementRef(type = TextObject.class),
		@XmlElementRef(type = ColumnObject.class)
	})
	@XmlAnyElement
	private List<Object> groupBoxOrTextObjectOrLineObject = new ArrayList<Object>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * The first TableDefinition child, or null when the definition has none.
	 */
	public TableDefinitionType getTableDefinition()
	{
		// Only the first TableDefinition is answered; any later one stays in the list untouched.
		for (Object child : groupBoxOrTextObjectOrLineObject)
		{
			if (child instanceof TableDefinitionType)
			{
				return (TableDefinitionType) child;
			}
		}
		return null;
	}

	/**
	 * The live list of the definition's children in document order (see the class comment);
	 * callers pick the objects they want by class.
	 */
	public List<Object> getGroupBoxOrTextObjectOrLineObject()
	{
		// Adding, removing or reordering entries changes what marshalling writes.
		return groupBoxOrTextObjectOrLineObject;
	}
}
