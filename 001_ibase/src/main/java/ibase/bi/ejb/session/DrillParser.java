package ibase.bi.ejb.session;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the drill dimensions of a business area from its definition file
 * <BI_RESOURCE_PATH>/common/xml/<baName>.xml (the file XMLExplorer reads), e.g.
 *   <DIMENSION NAME="Region">
 *     <LEVEL>Country</LEVEL>
 *     <LEVEL>State</LEVEL>
 *     <LEVEL>City</LEVEL>
 *   </DIMENSION>
 * A level is the logical name of a COLUMN of the business area (as text or NAME attribute of the LEVEL);
 * the levels are kept in the order of the file, from the top level down to the most detailed one.
 */
public class DrillParser extends DefaultHandler
{
	/** dimension name -> ArrayList of level logical names, top level first */
	private HashMap hierarchieMap = new HashMap();

	/**
	 * Levels of the DIMENSION now open. It is null outside one, so a LEVEL outside any dimension
	 * is ignored.
	 */
	private ArrayList currLevels = null;
	/**
	 * Text of the LEVEL now open. It is null outside one, so text between other elements is
	 * dropped.
	 */
	private StringBuffer levelText = null;

	public DrillParser(String baName) throws Exception
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// do not resolve external entities
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = spf.newSAXParser();
		CommonConstants.setBIHOME();
		String path = CommonConstants.BI_RESOURCE_PATH + File.separator + "common" + File.separator + "xml"
				+ File.separator + baName + ".xml";
		File baFile = new File(path);
		// A missing file leaves the map empty instead of failing the constructor.
		if (!baFile.exists())
		{
			BaseLogger.log("3", null, null, "DrillParser :no business area file [" + path + "]");
			return;
		}
		saxParser.parse(baFile, this);
		BaseLogger.log("3", null, null, "DrillParser :baName [" + baName + "] hierarchies " + hierarchieMap);
	}

	/** dimension name -> ArrayList of level logical names, top level first */
	public HashMap getHierarchieMap()
	{
		return hierarchieMap;
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equalsIgnoreCase("DIMENSION"))
		{
			currLevels = new ArrayList();
			String dimName = atts.getValue("NAME");
			// A dimension without NAME still collects its levels, but it is never put in the map.
			// A repeated name replaces the earlier dimension.
			if (dimName != null)
			{
				hierarchieMap.put(dimName.trim(), currLevels);
			}
		}
		else if (qName.equalsIgnoreCase("LEVEL") && currLevels != null)
		{
			levelText = new StringBuffer();
			String levelName = atts.getValue("NAME");
			if (levelName != null)
			{
				// The NAME attribute and the element text are joined, so a LEVEL should give only
				// one of them: NAME="City" with text City gives "CityCity".
				levelText.append(levelName);
			}
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (levelText != null)
		{
			// The parser may deliver one text node in several calls, so each piece is appended.
			levelText.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("LEVEL") && levelText != null)
		{
			String level = levelText.toString().trim();
			// A LEVEL that is empty or only whitespace adds no level.
			if (level.length() > 0)
			{
				currLevels.add(level);
			}
			levelText = null;
		}
		else if (qName.equalsIgnoreCase("DIMENSION"))
		{
			currLevels = null;
		}
	}
}
