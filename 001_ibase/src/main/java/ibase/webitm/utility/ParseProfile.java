/*
 * Reads a dashboard profile XML with SAX into a list of pages, one per TAB element, each holding
 * one component per SCREEN element, all tagged with the user id given to the constructor.
 * startElement creates the current page or component and turns POSITION X/Y attributes into grid
 * cells, while endElement sets text values on whichever page or component is current and adds
 * finished ones to their parent. The current page and component are kept in fields, so SCREEN and
 * its child elements must sit inside a TAB.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.webitm.bean.DashboradComponent;
import ibase.webitm.bean.DashboradPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseProfile extends DefaultHandler {

	/**
	 * Filled across parse calls; parse never clears it, so parsing a second file appends its pages
	 * after the first file's.
	 */
	private List<DashboradPage> tabdaos = new ArrayList<DashboradPage>();
	private DashboradPage tab = null;
	private DashboradComponent dashboardComp = null;
	private String tempVal;
	private String userId = null;

	private static final int DEAFULT_CELL_WIDTH = 200;
	private static final int DEAFULT_CELL_HEIGHT = 200;

	public ParseProfile(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns true whenever parsing completes; failures come out as exceptions, never as false.
	 */
	public boolean parse(File profileFile) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(profileFile, this);
		return true;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		tempVal = "";
		if (name.equalsIgnoreCase("TAB")) { // $NON-NLS-1$
			tab = new DashboradPage();
			tab.setUserId(userId);
		} else if (name.equalsIgnoreCase("SCREEN")) { // $NON-NLS-1$
			dashboardComp = new DashboradComponent();
			dashboardComp.setUserId(userId);
			// The component copies the page id at this point, so the page must already carry its
			// id when the SCREEN tag opens.
			dashboardComp.setTabId(tab.getTabId());
		} else if (name.equalsIgnoreCase("POSITION")) { //$NON-NLS-1$
			String x = attrs.getValue("X"); //$NON-NLS-1$
			String y = attrs.getValue("Y"); //$NON-NLS-1$
			if (x != null && !x.equals("")) { //$NON-NLS-1$
				// new Integer throws NumberFormatException on non-numeric text; an empty or
				// missing attribute leaves the column unset by this handler.
				dashboardComp.setColumnNo(getColumnPosition(new Integer(x)));
			}
			if (y != null && !y.equals("")) { //$NON-NLS-1$
				dashboardComp.setRowNo(getRowPosition(new Integer(y)));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equalsIgnoreCase("TAB")) { //$NON-NLS-1$
			tabdaos.add(tab);
		} else if (name.equalsIgnoreCase("SCREEN")) { //$NON-NLS-1$
			tab.addDashboardComp(dashboardComp);
		} else if (name.equalsIgnoreCase("TAB_TITLE")) { //$NON-NLS-1$
			tab.setTitle(this.tempVal);
		} else if (name.equalsIgnoreCase("TAB_URI")) { //$NON-NLS-1$
			tab.setUri(tempVal);
		} else if (name.equalsIgnoreCase("IMAGE")) { //$NON-NLS-1$
			tab.setImageUri(tempVal);
		} else if (name.equalsIgnoreCase("TITLE")) { //$NON-NLS-1$
			dashboardComp.setTitle(tempVal);
		} else if (name.equalsIgnoreCase("URI")) { //$NON-NLS-1$
			dashboardComp.setUri(tempVal);
		} else if (name.equalsIgnoreCase("WIDTH")) { //$NON-NLS-1$
			if (!tempVal.equals("")) { //$NON-NLS-1$
				// An empty WIDTH element is skipped rather than parsed; HEIGHT below follows the
				// same rule.
				dashboardComp.setWidth(new Integer(tempVal));
			}
		} else if (name.equalsIgnoreCase("HEIGHT")) { //$NON-NLS-1$
			if (!tempVal.equals("")) { //$NON-NLS-1$
				dashboardComp.setHeight(new Integer(tempVal));
			}
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {
		// All chunks of text from SAX are joined.
		tempVal += new String(buf, offset, len);
	}

	public List<DashboradPage> getTabdaos() {
		return tabdaos;
	}

	public void setTabdaos(List<DashboradPage> tabdaos) {
		this.tabdaos = tabdaos;
	}

	/**
	 * Pixel offset to grid column by integer division with a 200-pixel cell: X=450 gives 450/200 =
	 * 2, and any X from 0 to 199 gives column 0.
	 */
	private int getColumnPosition(int xpos) {
		BaseLogger.log("2", null, null, "Y Pos:" + xpos + ", Col Pos:" + (xpos / DEAFULT_CELL_WIDTH)); //$NON-NLS-1$ $NON-NLS-2$
		return (xpos / DEAFULT_CELL_WIDTH);
	}

	/**
	 * Same division for rows: Y=199 gives row 0 and Y=200 gives row 1.
	 */
	private int getRowPosition(int ypos) {
		BaseLogger.log("2", null, null, "X Pos:" + ypos + ", Row Pos:" + (ypos / DEAFULT_CELL_HEIGHT)); //$NON-NLS-1$ $NON-NLS-2$
		return (ypos / DEAFULT_CELL_HEIGHT);
	}
}
