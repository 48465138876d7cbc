package ibase.dw.metadata;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the package for JAXBContext.newInstance("ibase.dw.metadata"): through the root
 * class it makes every class of the DataWindow definition known, and it creates the value
 * elements the resource modifier adds to objects that lack them.
 */
@XmlRegistry
public class ObjectFactory
{
	/**
	 * The root's element references bring TableDefinitionType, GroupBox, TextObject and
	 * ColumnObject into the context.
	 */
	public SybaseEDataWindow createSybaseEDataWindow()
	{
		return new SybaseEDataWindow();
	}

	public ColorType createColor()
	{
		return new ColorType();
	}

	/**
	 * The method declares JAXBException, so callers must handle it even though the constructor
	 * throws nothing checked.
	 */
	public VisibleType createVisible() throws JAXBException
	{
		return new VisibleType();
	}

	public ProtectType createProtect()
	{
		return new ProtectType();
	}
}
