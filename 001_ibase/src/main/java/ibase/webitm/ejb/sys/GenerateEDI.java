/*
 * Runs NFCreateEdiMultiLogic for a window in one of two ways: on an XML string the caller
 * supplies, or on XML that CreateRCPXML builds for a transaction id. In both cases the XML is
 * parsed into a DOM only when it is non-blank, so blank or missing XML passes a null DOM on. The
 * caller's connection is passed through and is neither opened nor closed here, and failures are
 * printed and wrapped in ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

@Stateless
public class GenerateEDI extends ActionHandlerEJB implements GenerateEDILocal,
		GenerateEDIRemote {
	/**
	 * One parser utility is created per bean instance and used by both overloads.
	 */
	E12GenericUtility genericUtility = new E12GenericUtility();

	@Override
	public String genEDI() throws RemoteException, ITMException {
		// Returns an empty string without doing any work.
		return "";
	}

	@Override
	public String genEDI(String winName, String editFlag, String xmlString,
			String xtraParams, Connection conn) throws RemoteException,
			ITMException {
		System.out.println("Generate Edi called");
		Document dom = null;
		String retString = null;
		try {
			try {
				if (xmlString != null && xmlString.trim().length() > 0) {
					System.out.println("XML String :" + xmlString);
					dom = genericUtility.parseString(xmlString); // Parsing
																	// the
																	// Create
																	// XML
																	// String
																	// to
																	// Dom
																	// Object
				}
				NFCreateEdiMultiLogic createEdi = new NFCreateEdiMultiLogic();
				retString = createEdi.nfCreateEdiMultiLogic(dom, winName,
						xtraParams, conn);
				return retString;
			} catch (Exception e) {
				System.out.println("Exception :GenerateEDIEJB :"
						+ e.getMessage() + ":");
				e.printStackTrace();
				throw new ITMException(e);
			}
		} finally {
		}

	}

	@Override
	public String genEDI(String winName, String tranId, String xtraParams,
			Connection conn) throws RemoteException, ITMException {
		Document dom = null;
		String xmlString = null;
		String retString = null;
		try {
			try {
				CreateRCPXML tranXmlObj = new CreateRCPXML(winName, "");
				// The transaction XML is read through the caller's connection, using the window
				// name given to CreateRCPXML.
				xmlString = tranXmlObj.getTranXML(tranId, conn);
				if (xmlString != null && xmlString.trim().length() > 0) {
					dom = genericUtility.parseString(xmlString); // Parsing
																	// the
																	// Create
																	// XML
																	// String
																	// to
																	// Dom
																	// Object
				}

				NFCreateEdiMultiLogic createEdi = new NFCreateEdiMultiLogic();
				retString = createEdi.nfCreateEdiMultiLogic(dom, winName,
						xtraParams, conn);
				return retString;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ITMException(e);
			}
		} finally {
		}
	}
}
