package ibase.dw.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The TableDefinition element of the DataWindow definition: its table_column children, the
 * retrieve SQL and the update settings. Children not named here (argument, ...) and any
 * attributes are kept as read and written back last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TableDefinition")
@XmlType(name = "TableDefinitionType", propOrder = {"tableColumn", "retrieve", "update", "updatewhere", "updatekeyinplace", "any"})
public class TableDefinitionType
{
	// All table_column children are collected in document order and written first, per propOrder.
	@XmlElement(name = "table_column")
	private List<TableColumnType> tableColumn = new ArrayList<TableColumnType>();

	@XmlElement(name = "retrieve")
	private String retrieve;

	@XmlElement(name = "update")
	private String update;

	@XmlElement(name = "updatewhere")
	private String updatewhere;

	@XmlElement(name = "updatekeyinplace")
	private String updatekeyinplace;

	// Children such as argument are kept in read order and written after updatekeyinplace.
	@XmlAnyElement
	private List<Element> any = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * The live list of table_column children, in document order.
	 */
	public List<TableColumnType> getTableColumn()
	{
		return tableColumn;
	}

	// A null value leaves the retrieve element out when written. The other setters here work the
	// same way.
	public void setRetrieve(String retrieve)
	{
		this.retrieve = retrieve;
	}

	public void setUpdate(String update)
	{
		this.update = update;
	}

	public void setUpdatewhere(String updatewhere)
	{
		this.updatewhere = updatewhere;
	}

	public void setUpdatekeyinplace(String updatekeyinplace)
	{
		this.updatekeyinplace = updatekeyinplace;
	}
}
