package ibase.dw.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A table_column element of the TableDefinition: one column of the DataWindow's result set
 * (type, update, updatewhereclause, key, name, dbname, initial, validation, validationmsg,
 * values, ...). The readers of the written file depend on the order of these children (type
 * before name, name before values), so the children are kept as read, in their order, and the
 * values below are read from and written into them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableColumnType")
public class TableColumnType
{
	/**
	 * Children that come before initial, validation and validationmsg, in that order; a child
	 * that is missing is added after the last of the names before it that the column has.
	 */
	private static final String[] CHILD_ORDER = {"name", "dbname", "initial", "validation", "validationmsg"};

	/**
	 * No child has a named field; all of them stay DOM elements so their order survives the round
	 * trip.
	 */
	@XmlAnyElement
	private List<Element> content = new ArrayList<Element>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	public String getName()
	{
		Element nameElement = getChild("name");
		return nameElement == null ? null : nameElement.getTextContent();
	}

	public void setInitial(String initial)
	{
		setChildText("initial", initial);
	}

	public void setValidation(String validation)
	{
		setChildText("validation", validation);
	}

	public void setValidationmsg(String validationmsg)
	{
		setChildText("validationmsg", validationmsg);
	}

	private Element getChild(String childName)
	{
		for (Element child : content)
		{
			// getLocalName is null for elements created without namespace support, so the node
			// name is used instead.
			String localName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
			// Only the first child with the name is answered; any duplicate is left untouched.
			if (childName.equals(localName))
			{
				return child;
			}
		}
		return null;
	}

	private void setChildText(String childName, String value)
	{
		Element child = getChild(childName);
		if (child == null)
		{
			Document ownerDoc = null;
			if (content.size() > 0)
			{
				// The new element is created from the document of the existing children, so it
				// belongs to the same document.
				ownerDoc = content.get(0).getOwnerDocument();
			}
			else
			{
				try
				{
					// With no children there is no document to borrow, so a fresh one is made. A
					// parser setup failure surfaces as IllegalStateException.
					ownerDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			}
			// The element is created with no namespace, so getLocalName answers childName for it
			// later.
			child = ownerDoc.createElementNS(null, childName);
			content.add(getInsertIndex(childName), child);
		}
		// setTextContent replaces everything under the element with the text. A null value leaves
		// it empty.
		child.setTextContent(value);
	}

	/**
	 * Position for a new child: after the last existing child named before it in CHILD_ORDER,
	 * else at the end.
	 */
	private int getInsertIndex(String childName)
	{
		int insertIndex = content.size();
		// Example: for children type, name, values, inserting validation checks name, dbname and
		// initial. name is found at index 1, so validation goes at index 2, before values. A name
		// not in CHILD_ORDER checks all five.
		for (int orderCtr = 0; orderCtr < CHILD_ORDER.length && !CHILD_ORDER[orderCtr].equals(childName); orderCtr++)
		{
			Element previous = getChild(CHILD_ORDER[orderCtr]);
			if (previous != null)
			{
				// A later name that is found overrides an earlier one, so the position follows the
				// last preceding name the column has.
				insertIndex = content.indexOf(previous) + 1;
			}
		}
		return insertIndex;
	}
}
