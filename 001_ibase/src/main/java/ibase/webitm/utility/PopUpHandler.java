/*
 * Wraps a PopUpEJB object to serve field popup and pop-help lookups as strings. Each constructor
 * reads connection properties from AppConnectParm, builds an InitialContext from them and creates
 * the PopUpEJB directly; the transDB and UserInfoBean forms then call createPopUpList with their
 * argument. Constructor failures are logged and swallowed, and the lookup methods catch every
 * exception and return null, so callers must treat null as failure.
 */
package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.PopUpEJB;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.InitialContext;

public class PopUpHandler implements Serializable {
	/**
	 * Stays null if a constructor fails before creating it; the lookups then fail inside their try
	 * block and return null.
	 */
	public PopUpEJB popUp = null;

	public PopUpHandler(String transDB) {
		BaseLogger.log("1", null, null, "PopUpHandler Created");

		Properties props = null;
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			props = appConnect.getProperty();
			ctx = new InitialContext(props);
			BaseLogger.log("3", null, null, "Looking Up for PopUp EJB with Properties==>\n" + props);
			popUp = new PopUpEJB();
			popUp.createPopUpList(transDB);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :PopUpHandler :PopUpHandler");
			e.printStackTrace();
		}
	}

	public PopUpHandler() {
		BaseLogger.log("1", null, null, "PopUpHandler Created");

		Properties props = null;
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			props = appConnect.getProperty();
			ctx = new InitialContext(props);
			BaseLogger.log("3", null, null, "Looking Up for PopUp EJB with Properties==>\n" + props);
			popUp = new PopUpEJB();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :PopUpHandler :PopUpHandler");
			e.printStackTrace();
		}

	}

	/**
	 * pageContext must parse as an int; text such as "abc" raises NumberFormatException, which is
	 * caught here, so the method returns null.
	 */
	public String getFieldPopUpXML(String fieldName, String modName, String pageContext) {
		String popUpInfoString = "";
		try {
			int pgContext = Integer.parseInt(pageContext);
			popUpInfoString = popUp.getFieldPopUpString(fieldName, modName, pgContext);
		}

		catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: PopUpHandler: getFieldPopUpXML: ==>\n" + e);
			e.printStackTrace();
			popUpInfoString = null;
		}
		return popUpInfoString;
	}

	/**
	 * Same contract as getFieldPopUpXML, but asks the EJB for the pop-help columns and source
	 * instead.
	 */
	public String getPopHelpColsNSrc(String fieldName, String modName, String pageContext) {
		String popUpInfoString = "";
		BaseLogger.log("2", null, null, "In PopUpHandler: getPopHelpColsNSrc->");
		try {
			int pgContext = Integer.parseInt(pageContext);
			BaseLogger.log("3", null, null, "Calling PopupEJB's getPopHelpColsNSrc() method--->");
			popUpInfoString = popUp.getPopHelpColsNSrc(fieldName, modName, pgContext);
		}

		catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: PopUpHandler: getPopHelpColsNSrc: ==>\n" + e);
			e.printStackTrace();
			popUpInfoString = null;
		}
		return popUpInfoString;
	}

	public PopUpHandler(UserInfoBean userInfo) {
		BaseLogger.log("2", userInfo, null, "PopUpHandler Created2");
		Properties props = null;
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			props = appConnect.getProperty();
			ctx = new InitialContext(props);
			BaseLogger.log("3", userInfo, null, "Looking Up for PopUp EJB with Properties==>\n" + props);
			popUp = new PopUpEJB();

			BaseLogger.log("3", userInfo, null, "PopUpEJB created");
			popUp.createPopUpList(userInfo);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :PopUpHandler :PopUpHandler");
			e.printStackTrace();
		}
	}

	/**
	 * Merges both lookups into one document: the field popup string is wrapped in POPUPPARAMETERS
	 * and placed before the closing Root tag of the pop-help string.
	 */
	public String getPophelpFieldXML(String fieldName, String modName, String pageContext) {
		String popUpInfoString = "";
		BaseLogger.log("2", null, null, "In PopUpHandler: getPophelpFieldXML->");
		try {
			int pgContext = Integer.parseInt(pageContext);
			BaseLogger.log("3", null, null, "Calling PopupEJB's getFieldPopUpString() method--->");
			String popupParam = popUp.getFieldPopUpString(fieldName, modName, pgContext);
			popupParam = "<POPUPPARAMETERS>" + popupParam + "</POPUPPARAMETERS>";
			// For "<Root><C/></Root>" and parameters "p" the result is
			// "<Root><C/><POPUPPARAMETERS>p</POPUPPARAMETERS></Root>"; replace acts on every
			// "</Root>", a string without one comes back unchanged, and a null here makes replace
			// throw, so the method returns null.
			popUpInfoString = popUp.getPopHelpColsNSrc(fieldName, modName, pgContext);
			// append the popup parameters inside the root element
			popUpInfoString = popUpInfoString.replace("</Root>", popupParam + "</Root>");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: PopUpHandler: getFieldPopUpXML: ==>\n" + e);
			e.printStackTrace();
			popUpInfoString = null;
		}
		BaseLogger.log("2", null, null, "Out from PopUpHandler: getPophelpFieldXML->[" + popUpInfoString + "]");
		return popUpInfoString;
	}

}
