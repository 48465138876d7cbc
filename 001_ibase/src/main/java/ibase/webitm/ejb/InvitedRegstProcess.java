/*
 * Runs the server side of a multi-form registration wizard for a user who appears in USER_INVITE:
 * it validates forms, fills in fields when an item changes, and on save turns a registration row
 * into working user records. wfValData and itemChanged each parse XML form data, open their own
 * connection, branch on the form number passed as objContext, and return an XML string. Validation
 * collects error codes in two parallel lists and then turns them into error XML. itemChanged
 * rebuilds a Detail block from earlier form data, from defaults or from lookups by description.
 * postSave works on the caller's connection, writes the registration, employee, users and
 * user_site tables, creates a per-user connection file, sends a mail, and commits or rolls back in
 * its finally block.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.webitm.bean.UserDtlBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.simple.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Session Bean implementation class InvitedRegstProcess
 */
@Stateless
public class InvitedRegstProcess extends ValidatorEJB implements RegistrationProcessLocal, RegistrationProcessRemote {

	/**
	 * Shared helper used throughout for parsing XML strings, reading column values from a
	 * Document, reading xtraParams entries and serializing a Document.
	 */
	private E12GenericUtility genericUtility = new E12GenericUtility();
	/**
	 * Static, so one value is shared by every bean instance and every caller. itemChanged resets
	 * it to 1 on each call, getPrevFormValues sets it to 1 for form "1", and form 3 writes it into
	 * the Detail3 domID attribute.
	 */
	static int domID = 1;
	/**
	 * Static and shared like domID; itemChanged resets it to 1 at the start of each call.
	 */
	static int lineNo = 1;

	/**
	 * String entry point for validation: parses both XML payloads into Documents and hands them to
	 * the Document overload, which does all checks and database work.
	 */
	@Override
	public String wfValData(String xmlString, String xmlString1, String objContext, String editFlag, String xtraParams)
			throws RemoteException, ITMException {
		System.out.println("In wfValDataXml :  ");
		String errString = null;
		Document dom = null;
		Document dom1 = null;

		try {

			System.out.println("**************** \n \n Val xmlString :: \n " + xmlString);
			System.out.println("**************** \n\n Val xmlString1 ::\n " + xmlString1);
			// A malformed payload makes parseString throw here; the catch below wraps it, so
			// callers only ever see ITMException.
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			System.out.println(" Value of Dom 1 in wfvaldata is <==> " + dom1);
			System.out.println("88888888 \n\n Dom  in  Enquiry wfValData :: \n" + dom);
			System.out.println("88888888 \n\n Dom1  in  Enquiry wfValData :: \n" + dom1);
			// The result is whatever the Document overload built: an empty string when nothing
			// failed, or a Root/Errors XML string.
			errString = wfValData(dom, dom1, objContext, editFlag, xtraParams);
			return errString;

		}

		catch (Exception e) {
			// Every failure, from parsing or from the Document overload, is rethrown as
			// ITMException with the original as its cause.
			throw new ITMException(e);
		}
	}

	/**
	 * Validates one wizard form, chosen by objContext: "1" checks the Detail1 fields and "3"
	 * checks the phone fields of Detail3, and any other number runs no checks. Each failed field
	 * adds an error code and a field name to two lists kept at equal length; after the switch,
	 * each pair is turned into an error fragment. The fragments are gathered into one XML reply,
	 * and a blank reply means the form passed.
	 */
	@Override
	public String wfValData(Document dom, Document dom1, String objContext, String editFlag, String xtraParams)
			throws RemoteException, ITMException {

		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;

		String errorType = "";
		String childNodeName = null;

		String errString = "";
		String errCode = "";
		String userId = "";

		String orgType = "";
		String lineOfBusiness = "";
		int countCode = 0;
		String countryCode = "";

		int ctr = 0;
		int cnt = 0;
		int currentFormNo = 0;

		// errList and errFields are index-aligned: entry i of errFields is the lower-cased field
		// name that produced code i of errList. Every add below pushes to both lists so the
		// pairing holds.
		ArrayList<String> errList = new ArrayList<String>();
		ArrayList<String> errFields = new ArrayList<String>();

		String sql = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnDriver connDriver = new ConnDriver();

		// Opening of the error reply. It is completed with closing tags only when at least one
		// error exists; otherwise it is replaced by an empty buffer.
		StringBuffer errStringXml = new StringBuffer("<?xml version = \"1.0\"?> \r\n <Root> <Errors>");

		try {
			// The method takes its own connection and turns autocommit off. It only runs SELECTs
			// and closes the connection in finally without committing.
			conn = this.getConnection();
			conn.setAutoCommit(false);
			connDriver = null;

			// A null or blank objContext leaves currentFormNo at 0, which matches no case and
			// yields an empty (passing) reply. A non-numeric value throws NumberFormatException,
			// which surfaces as ITMException.
			if (objContext != null && objContext.trim().length() > 0) {
				currentFormNo = Integer.parseInt(objContext);
			}

			switch (currentFormNo) {

			case 1:

				System.out.println("******************** 1 ******************");
				// Only the first Detail1 element is walked. If the document has none, item(0)
				// returns null and the next line throws, which ends as ITMException.
				parentNodeList = dom.getElementsByTagName("Detail1");
				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();
				int childNodeListLength = childNodeList.getLength();
				// Every child node is visited, text nodes included; those are named "#text" and
				// match none of the field names, so they are skipped.
				for (ctr = 0; ctr < childNodeListLength; ctr++) {
					childNode = childNodeList.item(ctr);
					childNodeName = childNode.getNodeName();
					if (childNodeName.equalsIgnoreCase("org_name")) {
						// The value is read from the whole dom by column name, not from childNode
						// itself; the loop only decides which checks run, based on which elements
						// are present.
						String orgName = checkNull(genericUtility.getColumnValue("org_name", dom)).trim();
						// A blank organisation name, including one made only of spaces since the
						// value is trimmed, records VMORGNME.
						if (orgName.length() == 0 || (orgName.equals(""))) {
							System.out.println("in code case 1 org_name");
							errCode = "VMORGNME";
							errList.add(errCode);
							errFields.add(childNodeName.toLowerCase());
						}
					}
					if (childNodeName.equalsIgnoreCase("count_code")) {
						countryCode = checkNull(genericUtility.getColumnValue("count_code", dom)).trim();
						// COUNT always returns exactly one row, so rs.next() is true and countCode
						// holds the number of matching country rows. Zero means the code is
						// unknown and records VMCOUNT1.
						sql = "Select count(count_code) as count from country where count_code = ?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, countryCode);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							countCode = rs.getInt("count");
						}
						System.out.println("countCode :" + countCode);
						if (countCode == 0) {
							System.out.println("in code case 1");
							errCode = "VMCOUNT1";
							errList.add(errCode);
							errFields.add(childNodeName.toLowerCase());
						}
						pstmt.close();
						rs.close();
						pstmt = null;
						rs = null;
					}
					// org_name and count_code are independent ifs, but from here on the checks
					// form one else-if chain, so each child matches at most one of these branches.
					if (childNodeName.equalsIgnoreCase("org_type")) {
						orgType = checkNull(genericUtility.getColumnValue("org_type", dom)).trim();
						System.out.println("orgType :" + orgType);

						// org_type is mandatory
						String orgTypeDesc = checkNull(genericUtility.getColumnValue("org_type", dom)).trim();
						System.out.println("orgTypeDesc :" + orgTypeDesc);
						// An empty org_type records VMORGTPE at once, without a query. A non-empty
						// value must exist in GENCODES under module W_REGISTRATION and field
						// ORG_TYPE, or the same code is recorded.
						if (orgTypeDesc.length() == 0 || orgTypeDesc.equals("")) {
							errCode = "VMORGTPE";
							errList.add(errCode);
							errFields.add(childNodeName.toLowerCase());
						} else {
							sql = "Select count(fld_value) as count from gencodes where mod_name = 'W_REGISTRATION' and fld_NAME = 'ORG_TYPE' and fld_value=? ";
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, orgType);
							rs = pstmt.executeQuery();
							// countCode is shared by every check in this loop, so it is reset
							// before each lookup; a count left over from an earlier field can then
							// never pass a later one.
							countCode = 0;
							if (rs.next()) {
								countCode = rs.getInt("count");
							}
							System.out.println("countCode for org type :" + countCode);
							if (countCode == 0) {
								System.out.println("in code case org_code ");
								errCode = "VMORGTPE";
								errList.add(errCode);
								errFields.add(childNodeName.toLowerCase());
							}
							pstmt.close();
							rs.close();
							pstmt = null;
							rs = null;
						}
					} else if (childNodeName.equalsIgnoreCase("line_of_business")) {
						lineOfBusiness = checkNull(genericUtility.getColumnValue("line_of_business", dom)).trim();
						System.out.println("lineOfBusiness :" + lineOfBusiness);
						// Line of business must be a GENCODES value under W_REGISTRATION /
						// LINE_OF_BUSINESS. Unlike org_type there is no separate blank check, so a
						// blank value is judged only by this lookup.
						sql = "Select count(fld_value) as count from gencodes where mod_name = 'W_REGISTRATION' and fld_NAME = 'LINE_OF_BUSINESS' and fld_value=? ";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, lineOfBusiness);
						rs = pstmt.executeQuery();
						countCode = 0;
						if (rs.next()) {
							countCode = rs.getInt("count");
						}
						System.out.println("countCode for line_of_business :" + countCode);
						if (countCode == 0) {
							System.out.println("in code case line_of_business ");
							errCode = "VMLINBUSS";
							errList.add(errCode);
							errFields.add(childNodeName.toLowerCase());
						}
						pstmt.close();
						rs.close();
						pstmt = null;
						rs = null;
					} else if (childNodeName.equalsIgnoreCase("state_code")) {
						String stateCode = checkNull(genericUtility.getColumnValue("state_code", dom)).trim();
						System.out.println("stateCode :" + stateCode);
						// The state code must exist in the STATE master; a zero count records
						// VMSTATCOD.
						sql = "SELECT count(STATE_CODE) as count  FROM STATE WHERE STATE_CODE =? ";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, stateCode);
						rs = pstmt.executeQuery();
						countCode = 0;
						if (rs.next()) {
							countCode = rs.getInt("count");
						}
						System.out.println("countCode for state_code :" + countCode);
						if (countCode == 0) {
							System.out.println("in code case state_code ");
							errCode = "VMSTATCOD";
							errList.add(errCode);
							errFields.add(childNodeName.toLowerCase());
						}
						pstmt.close();
						rs.close();
						pstmt = null;
						rs = null;
					} else if (childNodeName.equalsIgnoreCase("city")) {

						// validate city against the station master
						String city = checkNull(genericUtility.getColumnValue("city", dom)).trim();
						System.out.println("city :" + city);
						// The city field carries a station code, so it is matched against
						// STATION.STAN_CODE; a zero count records VMCITYCD.
						sql = "SELECT COUNT(STAN_CODE) as count FROM STATION WHERE STAN_CODE =? ";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, city);
						rs = pstmt.executeQuery();
						countCode = 0;
						if (rs.next()) {
							countCode = rs.getInt("count");
						}
						System.out.println("countCode for city :" + countCode);
						if (countCode == 0) {
							System.out.println("in code case city ");
							errCode = "VMCITYCD";
							errList.add(errCode);
							errFields.add(childNodeName.toLowerCase());
						}
						pstmt.close();
						rs.close();
						pstmt = null;
						rs = null;
					} else if (childNodeName.equalsIgnoreCase("year_end")) {
						String yearEnd = checkNull(genericUtility.getColumnValue("year_end", dom)).trim();
						System.out.println("year_end :" + yearEnd);
						// Only the exact value "-1" is rejected with VMYREND. A blank or any other
						// year_end value passes this check.
						if ("-1".equals(yearEnd)) {
							System.out.println("in code case year_end ");
							errCode = "VMYREND";
							errList.add(errCode);
							errFields.add(childNodeName.toLowerCase());
						}
					} else if (childNodeName.equalsIgnoreCase("tele1")) {
						String tele1 = checkNull(genericUtility.getColumnValue("tele1", dom)).trim();
						System.out.println("tele1 :" + tele1);
						// A blank phone number is allowed. A non-blank one must parse as a double,
						// so "9876543210" passes while "98 76" fails because of the inner space.
						if ((tele1.length()) > 0) {
							if (!isNumeric(tele1)) {
								System.out.println("Not Valid Number");
								errCode = "VMTELENO";
								errList.add(errCode);
								errFields.add(childNodeName.toLowerCase());
							}
						}
					}
				}
				break;
			// Form 3 checks only tele2 and tele3, with the same rule as tele1: blank passes, and a
			// non-blank value must be numeric or VMTELENO is recorded.
			case 3:
				System.out.println("******************** 3 ******************");
				parentNodeList = dom.getElementsByTagName("Detail3");
				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();
				int childNodeListLength2 = childNodeList.getLength();
				for (ctr = 0; ctr < childNodeListLength2; ctr++) {
					childNode = childNodeList.item(ctr);
					childNodeName = childNode.getNodeName();
					if (childNodeName.equalsIgnoreCase("tele2")) {
						String tele2 = checkNull(genericUtility.getColumnValue("tele2", dom)).trim();
						System.out.println("tele2 :" + tele2);
						if ((tele2.length()) > 0) {
							if (!isNumeric(tele2)) {
								System.out.println("Not Valid Number");
								errCode = "VMTELENO";
								errList.add(errCode);
								errFields.add(childNodeName.toLowerCase());
							}
						}
					} else if (childNodeName.equalsIgnoreCase("tele3")) {
						String tele3 = checkNull(genericUtility.getColumnValue("tele3", dom)).trim();
						System.out.println("tele3 :" + tele3);
						if ((tele3.length()) > 0) {
							if (!isNumeric(tele3)) {
								System.out.println("Not Valid Number");
								errCode = "VMTELENO";
								errList.add(errCode);
								errFields.add(childNodeName.toLowerCase());
							}
						}

					}
				}
				break;
			}
			/*
			 * code to generate the error xml file.................
			 */

			int errListSize = errList.size();
			cnt = 0;
			String errFldName = null;

			// Builds the reply from the collected pairs. The loop can stop early, so only the
			// errors up to and including the first error of type "E" reach the reply.
			if (errList != null && errListSize > 0) {
				for (cnt = 0; cnt < errListSize; cnt++) {
					errCode = errList.get(cnt);
					errFldName = errFields.get(cnt);
					System.out.println("errCode .........." + errCode);
					// getErrorString, inherited from ValidatorEJB, builds the message XML for one
					// field and code; userId is still the empty string set at the top of the
					// method.
					errString = getErrorString(errFldName, errCode, userId);
					// Looks up the code's MSG_TYPE in MESSAGES with the same connection; an
					// unknown code or a failed lookup gives "", which never stops the loop.
					errorType = errorType(conn, errCode);
					if (errString.length() > 0) {
						// Keeps the text between the opening Errors tag and the trace element,
						// then the text after the trace element up to the closing Errors tag. For
						// a string such as
						// "<Errors><error><msg>M</msg><trace>T</trace></error></Errors>" the
						// appended piece is "<error><msg>M</msg></error>"; the offset 8 is the
						// length of both "<Errors>" and "</trace>".
						String bifurErrString = errString.substring(errString.indexOf("<Errors>") + 8,
								errString.indexOf("<trace>"));
						bifurErrString += errString.substring(errString.indexOf("</trace>") + 8,
								errString.indexOf("</Errors>"));
						errStringXml.append(bifurErrString);
						errString = "";
					}
					// Once a message of type "E" has been appended, the remaining codes are
					// dropped, so at most one such error reaches the reply and it is always the
					// last entry.
					if (errorType.equalsIgnoreCase("E")) {
						break;
					}
				}
				errList.clear();
				errList = null;
				errFields.clear();
				errFields = null;
				// Closes the Errors and Root elements opened when the buffer was created; this is
				// reached only when at least one code was collected.
				errStringXml.append("</Errors> </Root> \r\n");
			} else {
				// With no errors the opening XML is thrown away, so callers receive an empty
				// string instead of an empty Errors element.
				errStringXml = new StringBuffer("");
			}
		} catch (Exception e) {
			// Any SQL or DOM failure during the checks is printed and rethrown as ITMException;
			// the finally block still releases the statement and the connection.
			e.printStackTrace();
			errString = e.getMessage();
			throw new ITMException(e);

		} finally {
			// Cleanup runs only when a connection was obtained. A failure while closing is itself
			// rethrown as ITMException.
			try {
				if (conn != null) {
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					rs = null;
					pstmt = null;
					conn.close();
					conn = null;
				}
			}

			catch (Exception d) {
				d.printStackTrace();
				throw new ITMException(d);
			}
			conn = null;
		}

		// Returns either "" or the complete error XML built above.
		errString = errStringXml.toString();
		return errString;
	}

	/**
	 * String entry point for item change: parses the three XML payloads and delegates to the
	 * Document overload. On any failure, including ITMException from that overload, it prints the
	 * message and returns an empty string instead of throwing.
	 */
	@Override
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext,
			String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException {
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String valueXmlString = "";

		try {
			System.out.println("xmlString :: " + xmlString);
			System.out.println("xmlString1 :: " + xmlString1);
			System.out.println("xmlString2 :: " + xmlString2);
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			dom2 = parseString(xmlString2);
			// The current form data goes in as dom, the previous form data as dom1 and the full
			// wizard data as dom2, in that order.
			valueXmlString = itemChanged(dom, dom1, dom2, objContext, currentColumn, editFlag, xtraParams);
		} catch (Exception e) {
			// The exception is only printed, so valueXmlString stays "" and the caller receives an
			// empty reply.
			System.out.println("Exception : [JvVal][itemChanged( String, String )] :==>\n" + e.getMessage());
		}
		return valueXmlString;
	}

	/**
	 * Builds the XML reply for a field change or a form default on one wizard form. The reply is a
	 * Root element with an editFlag header and a single DetailN block, whose content depends on
	 * the form number and on currentColumn. itm_default fills the whole form, either from data
	 * already entered for that form or from defaults and user_registration. Each description
	 * column is turned back into its code through a single lookup on the matching master table.
	 */
	@Override
	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException, ITMException {

		StringBuffer valueXmlString = new StringBuffer();
		String sql = "";
		int currentFormNo = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnDriver connDriver = new ConnDriver();

		Document previousDom = null;
		// The static counters are reset at the start of each call, so form 3's domID attribute
		// always begins at 1.
		domID = 1;
		lineNo = 1;
		int count = 0;

		String email_addr = "";
		String org_name = "";
		String count_code = "";
		String countDescr = "";
		String stateDescr = "";
		String stationDescr = "";

		String preFormDet = "";
		String tranId = "";

		try {
			// The method opens and closes its own connection and only reads, so the autocommit
			// setting does not affect any writes here.
			conn = this.getConnection();
			conn.setAutoCommit(false);
			connDriver = null;

			System.out.println("currentColumn =[" + currentColumn + "]");

			// The tranId entry of xtraParams is used further down as the email key for the
			// user_registration lookup in form 1's default branch.
			tranId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "tranId");
			System.out.println("itemChanged::TranId:" + tranId);

			System.out.println("******************Inside ItemChange***********");

			if (objContext != null && objContext.trim().length() > 0) {
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("************ currentFormNo ******** " + currentFormNo);
			// The editFlag argument is echoed into the header as given; each case then appends one
			// Detail element and the tail appends the closing Root tag.
			valueXmlString = new StringBuffer("<?xml version = \"1.0\"?> <Root> <header> <editFlag>");
			valueXmlString.append(editFlag).append("</editFlag> </header>");

			switch (currentFormNo) {

			case 1:
				System.out.println("*************** in Case 1 ************* ");
				// Every form 1 response uses domID '1'; only the columns appended for the current
				// change appear inside it.
				valueXmlString.append("<Detail1 domID='1'>");
				// itm_default fills the whole form when it opens. Other currentColumn values below
				// each derive one code from a description the user picked.
				if (currentColumn.trim().equalsIgnoreCase("itm_default")) {
					System.out.println("In itm_default Method dom2 :" + dom2);
					email_addr = checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
					System.out.println("email_addr dom in if loop  :1:" + email_addr);

					// When dom already holds a Detail1 element with at least one valued column,
					// the user has filled this form before, so those values are returned instead
					// of defaults.
					if (preDomExists(dom, Integer.toString(currentFormNo))) {
						email_addr = checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
						System.out.println("email_addr dom :1:" + email_addr);
						// getPrevFormValues returns the Detail1 elements as text without a root
						// element; wrapping them in Root makes the text parse as one document.
						preFormDet = getPrevFormValues(dom, currentFormNo + "", "email_id");
						System.out.println("preFormDet :<Root>" + preFormDet + "</Root>");
						previousDom = parseString("<Root>" + preFormDet + "</Root>");

						// Every value in this branch comes from previousDom for form "1", and
						// checkNull turns a missing column into an empty CDATA section.
						email_addr = checkNull(genericUtility.getColumnValue("email_id", previousDom, "1"));
						org_name = checkNull(genericUtility.getColumnValue("org_name", previousDom, "1"));
						count_code = checkNull(genericUtility.getColumnValue("count_code", previousDom, "1"));
						countDescr = checkNull(genericUtility.getColumnValue("count_descr", previousDom, "1"));

						System.out.println("email_addr :" + email_addr + " --- org_name :" + org_name + " --- count_code :"
								+ count_code + " --- countDescr :" + countDescr);
						valueXmlString.append("<email_id>").append("<![CDATA[" + email_addr + "]]>")
								.append("</email_id>\r\n");
						valueXmlString.append("<org_name>").append("<![CDATA[" + org_name + "]]>")
								.append("</org_name>\r\n");

						valueXmlString.append("<count_code>").append("<![CDATA[" + count_code + "]]>")
								.append("</count_code>\r\n");
						valueXmlString.append("<count_descr>").append("<![CDATA[" + countDescr + "]]>")
								.append("</count_descr>\r\n");
						valueXmlString.append("<display_name>").append("<![CDATA[" + checkNull(
								genericUtility.getColumnValue("display_name", previousDom, "1")) + "]]>");
						valueXmlString.append("</display_name>\r\n");
						valueXmlString.append("<legal_name>").append("<![CDATA[" + checkNull(
								genericUtility.getColumnValue("legal_name", previousDom, "1")) + "]]>");
						valueXmlString.append("</legal_name>\r\n");

						valueXmlString.append("<org_type>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("org_type", previousDom, "1")));
						valueXmlString.append("]]>").append("</org_type>\r\n");
						valueXmlString.append("<org_type_descr>").append("<![CDATA[" + checkNull(
								genericUtility.getColumnValue("org_type_descr", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</org_type_descr>\r\n");
						valueXmlString.append("<line_of_business>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("line_of_business", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</line_of_business>\r\n");
						valueXmlString.append("<line_of_buss_descr>").append("<![CDATA["
								+ checkNull(
										genericUtility.getColumnValue("line_of_buss_descr", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</line_of_buss_descr>\r\n");
						valueXmlString.append("<addr1>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr1", previousDom, "1")));
						valueXmlString.append("]]>").append("</addr1>\r\n");
						valueXmlString.append("<addr2>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr2", previousDom, "1")));
						valueXmlString.append("]]>").append("</addr2>\r\n");
						valueXmlString.append("<addr3>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr3", previousDom, "1")));
						valueXmlString.append("]]>").append("</addr3>\r\n");
						valueXmlString.append("<curr_code>").append("<![CDATA[" + checkNull(
								genericUtility.getColumnValue("curr_code", previousDom, "1")) + "]]>");

						valueXmlString.append("</curr_code>\r\n");
						valueXmlString.append("<state_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("state_code", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</state_code>\r\n");
						valueXmlString.append("<state_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("state_descr", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</state_descr>\r\n");
						valueXmlString.append("<city>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("city", previousDom, "1")));
						valueXmlString.append("]]>").append("</city>\r\n");
						valueXmlString.append("<station_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("station_descr", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</station_descr>\r\n");
						valueXmlString.append("<time_zone>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("time_zone", previousDom, "1")));
						valueXmlString.append("]]>").append("</time_zone>\r\n");
						valueXmlString.append("<time_zone_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("time_zone_descr", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</time_zone_descr>\r\n");
						valueXmlString.append("<year_end>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("year_end", previousDom, "1")));
						valueXmlString.append("]]>").append("</year_end>\r\n");
						valueXmlString.append("<tele1>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("tele1", previousDom, "1")));
						valueXmlString.append("]]>").append("</tele1>\r\n");
						valueXmlString.append("<pin>")
								.append("<![CDATA[" + checkNull(genericUtility.getColumnValue("pin", previousDom, "1")));
						valueXmlString.append("]]>").append("</pin>\r\n");

						valueXmlString.append("<user_name>").append("<![CDATA[" + checkNull(
								genericUtility.getColumnValue("user_name", previousDom, "1")) + "]]>");
						valueXmlString.append("</user_name>\r\n");

						valueXmlString.append("<last_name>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("last_name", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</last_name>\r\n");

						valueXmlString.append("<status>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("status", previousDom, "1")));
						valueXmlString.append("]]>").append("</status>\r\n");
						valueXmlString.append("<pass_wd_sha>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("pass_wd_sha", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</pass_wd_sha>\r\n");
						// contact_pers is filled from the stored user_name column; this form has
						// no contact_pers value of its own to copy.
						valueXmlString.append("<contact_pers>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("user_name", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</contact_pers>\r\n");
						valueXmlString.append("<contact_no>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_no", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</contact_no>\r\n");

						valueXmlString.append("<user_id>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("user_id", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</user_id>\r\n");

						valueXmlString.append("<site_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("site_code", previousDom, "1"))
								+ "]]>");
						valueXmlString.append("</site_code>\r\n");

					} else {
						// First visit: email_id gets the literal text EmailAddress and the company
						// fields are sent back empty, clearing whatever the client held.
						valueXmlString.append("<email_id>").append("<![CDATA[EmailAddress]]>")
								.append("</email_id>\r\n");
						valueXmlString.append("<org_name>").append("<![CDATA[]]>").append("</org_name>\r\n");
						valueXmlString.append("<count_code>").append("<![CDATA[]]>").append("</count_code>\r\n");
						valueXmlString.append("<count_descr>").append("<![CDATA[]]>").append("</count_descr>\r\n");
						valueXmlString.append("<display_name>").append("<![CDATA[]]>").append("</display_name>\r\n");
						valueXmlString.append("<legal_name>").append("<![CDATA[]]>").append("</legal_name>\r\n");
						valueXmlString.append("<org_type>").append("<![CDATA[]]>").append("</org_type>\r\n");
						valueXmlString.append("<line_of_business>").append("<![CDATA[]]>").append("</line_of_business>\r\n");
						valueXmlString.append("<time_zone>").append("<![CDATA[]]>").append("</time_zone>\r\n");
						valueXmlString.append("<year_end>").append("<![CDATA[]]>").append("</year_end>\r\n");
						valueXmlString.append("<addr1>").append("<![CDATA[]]>").append("</addr1>\r\n");
						valueXmlString.append("<addr2>").append("<![CDATA[]]>").append("</addr2>\r\n");
						valueXmlString.append("<addr3>").append("<![CDATA[]]>").append("</addr3>\r\n");
						valueXmlString.append("<org_type_descr>").append("<![CDATA[]]>").append("</org_type_descr>\r\n");
						valueXmlString.append("<line_of_buss_descr>").append("<![CDATA[]]>")
								.append("</line_of_buss_descr>\r\n");
						valueXmlString.append("<curr_descr>").append("<![CDATA[]]>").append("</curr_descr>\r\n");
						valueXmlString.append("<time_zone_descr>").append("<![CDATA[]]>")
								.append("</time_zone_descr>\r\n");
						valueXmlString.append("<pin>").append("<![CDATA[]]>").append("</pin>\r\n");
						valueXmlString.append("<tele1>").append("<![CDATA[]]>").append("</tele1>\r\n");

						// The user fields come from the registration row whose email_id equals the
						// tranId taken from xtraParams. With no such row, these elements are left
						// out of the reply.
						sql = "Select * from user_registration where email_id= ?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, tranId);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							valueXmlString.append("<user_name>").append(
									"<![CDATA[" + checkNull(rs.getString("USER_NAME")).trim() + "]]>");
							valueXmlString.append("</user_name>\r\n");
							valueXmlString.append("<last_name>").append(
									"<![CDATA[" + checkNull(rs.getString("LAST_NAME")).trim() + "]]>");
							valueXmlString.append("</last_name>\r\n");
							valueXmlString.append("<status>")
									.append("<![CDATA[" + checkNull(rs.getString("STATUS")).trim() + "]]>");
							valueXmlString.append("</status>\r\n");
							valueXmlString.append("<pass_wd_sha>").append(
									"<![CDATA[" + checkNull(rs.getString("PASS_WD_SHA")).trim() + "]]>");
							valueXmlString.append("</pass_wd_sha>\r\n");
							valueXmlString.append("<contact_pers>").append(
									"<![CDATA[" + checkNull(rs.getString("USER_NAME")).trim() + "]]>");
							valueXmlString.append("</contact_pers>\r\n");
							valueXmlString.append("<contact_no>").append(
									"<![CDATA[" + checkNull(rs.getString("contact_no")).trim() + "]]>");
							valueXmlString.append("</contact_no>\r\n");
							valueXmlString.append("<user_id>")
									.append("<![CDATA[" + checkNull(rs.getString("user_id")).trim() + "]]>");
							valueXmlString.append("</user_id>\r\n");
							valueXmlString.append("<site_code>").append(
									"<![CDATA[" + checkNull(rs.getString("site_code")).trim() + "]]>");
							valueXmlString.append("</site_code>\r\n");
						}
						pstmt.close();
						rs.close();
						pstmt = null;
						rs = null;
					}
				} else if (currentColumn.trim().equalsIgnoreCase("count_descr")) {
					System.out.println(" in  count_descr item chnage");

					// The chosen country description is read from dom2; the first COUNTRY row with
					// that description gives count_code, and no match sends back an empty
					// count_code.
					countDescr = genericUtility.getColumnValue("count_descr", dom2, "1");
					sql = "select count_code  from COUNTRY where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						count_code = checkNull(rs.getString("count_code")).trim();
						valueXmlString.append("<count_code>").append(
								"<![CDATA[" + checkNull(rs.getString("count_code")).trim() + "]]>");
						valueXmlString.append("</count_code>\r\n");
					} else {
						valueXmlString.append("<count_code>").append("<![CDATA[]]>").append("</count_code>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
					// currency of the selected country
					sql = "Select curr_code from country where count_code= ? ";
					pstmt = conn.prepareStatement(sql);
					// Uses the count_code found by the query above. When no description matched,
					// count_code keeps its initial empty value and curr_code is usually sent back
					// empty.
					pstmt.setString(1, count_code);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<curr_code>").append(
								"<![CDATA[" + checkNull(rs.getString("curr_code")).trim() + "]]>");
						valueXmlString.append("</curr_code>\r\n");
					} else {
						valueXmlString.append("<curr_code>").append("<![CDATA[]]>").append("</curr_code>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;

				}
				else if (currentColumn.trim().equalsIgnoreCase("state_descr")) {

					// Turns the chosen state description into its STATE_CODE. Only the first
					// matching row is used, and no match gives an empty state_code.
					stateDescr = genericUtility.getColumnValue("state_descr", dom2, "1");
					System.out.println(" in  state_descr item chnage  stateDescr is=" + stateDescr);
					sql = "SELECT STATE_CODE  FROM STATE WHERE DESCR= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, stateDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<state_code>").append(
								"<![CDATA[" + checkNull(rs.getString("STATE_CODE")).trim() + "]]>");
						valueXmlString.append("</state_code>\r\n");
					} else {
						valueXmlString.append("<state_code>").append("<![CDATA[]]>").append("</state_code>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				}
				else if (currentColumn.trim().equalsIgnoreCase("station_descr")) {

					// A station description fills the city element with the station's STAN_CODE,
					// the same value that wfValData later checks against STATION.
					stationDescr = genericUtility.getColumnValue("station_descr", dom2, "1");
					System.out.println(" in  station_descr item chnage  stationDescr is=" + stationDescr);
					sql = "SELECT STAN_CODE FROM STATION WHERE DESCR= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, stationDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<city>").append(
								"<![CDATA[" + checkNull(rs.getString("STAN_CODE")).trim() + "]]>");
						valueXmlString.append("</city>\r\n");
					} else {
						valueXmlString.append("<city>").append("<![CDATA[]]>").append("</city>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				}
				else if (currentColumn.trim().equalsIgnoreCase("line_of_buss_descr")) {

					System.out.println(" in  line_of_buss_descr item chnage");

					// The lookup filters GENCODES by description alone, with no module or field
					// filter, so the first row with that description is used whatever field it
					// belongs to.
					countDescr = genericUtility.getColumnValue("line_of_buss_descr", dom2, "1");
					sql = "select FLD_VALUE as LINE_OF_BUSINESS from gencodes where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<line_of_business>").append(
								"<![CDATA[" + checkNull(rs.getString("line_of_business")).trim() + "]]>");
						valueXmlString.append("</line_of_business>\r\n");
					} else {
						valueXmlString.append("<line_of_business>").append("<![CDATA[]]>")
								.append("</line_of_business>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				} else if (currentColumn.trim().equalsIgnoreCase("org_type_descr")) {

					System.out.println(" in  org_type_descr item chnage");

					countDescr = genericUtility.getColumnValue("org_type_descr", dom2, "1");
					// Like the line-of-business lookup, this matches GENCODES on description only;
					// the FLD_VALUE of the first matching row becomes org_type.
					sql = "select FLD_VALUE as ORG_TYPE from gencodes where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<org_type>")
								.append("<![CDATA[" + checkNull(rs.getString("ORG_TYPE")).trim() + "]]>");
						valueXmlString.append("</org_type>\r\n");
					} else {
						valueXmlString.append("<org_type>").append("<![CDATA[]]>").append("</org_type>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				}

				else if (currentColumn.trim().equalsIgnoreCase("curr_descr")) {

					System.out.println(" in  curr_descr item chnage");

					countDescr = genericUtility.getColumnValue("curr_descr", dom2, "1");
					// The currency code comes from the CURRENCY master by description; no match
					// sends back an empty curr_code.
					sql = "Select curr_code from currency where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<curr_code>")
								.append("<![CDATA[" + checkNull(rs.getString("curr_code")).trim() + "]]>");
						valueXmlString.append("</curr_code>\r\n");
					} else {
						valueXmlString.append("<curr_code>").append("<![CDATA[]]>").append("</curr_code>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				}

				else if (currentColumn.trim().equalsIgnoreCase("time_zone_descr")) {

					System.out.println(" in  time_zone_descr item chnage");

					countDescr = genericUtility.getColumnValue("time_zone_descr", dom2, "1");
					// The time zone code is the FLD_VALUE of the first GENCODES row with this
					// description, with the same description-only match as the other GENCODES
					// lookups.
					sql = "Select FLD_VALUE as time_zone from gencodes where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<time_zone>")
								.append("<![CDATA[" + checkNull(rs.getString("time_zone")).trim() + "]]>");
						valueXmlString.append("</time_zone>\r\n");
					} else {
						valueXmlString.append("<time_zone>").append("<![CDATA[]]>").append("</time_zone>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				}

				// A currentColumn that matches none of the branches leaves Detail1 empty, which
				// tells the client nothing changed.
				valueXmlString.append("</Detail1>");
				System.out.println(" valueXmlString  in cae 1 is=" + valueXmlString.toString());
				break;

			case 2:
				System.out.println("*************** in Case 2 ************* ");
				// Form 2 only answers itm_default, with a fixed set of empty company fields; any
				// other column gets an empty Detail2.
				valueXmlString.append("<Detail2 domID='1'>");
				if (currentColumn.trim().equalsIgnoreCase("itm_default")) {
					valueXmlString.append("<email_id>").append("<![CDATA[]]>").append("</email_id>\r\n");
					valueXmlString.append("<org_name>").append("<![CDATA[]]>").append("</org_name>\r\n");
					valueXmlString.append("<count_code>").append("<![CDATA[]]>").append("</count_code>\r\n");
					valueXmlString.append("<count_descr>").append("<![CDATA[]]>").append("</count_descr>\r\n");
					valueXmlString.append("<display_name>").append("<![CDATA[]]>").append("</display_name>\r\n");
					valueXmlString.append("<legal_name>").append("<![CDATA[]]>").append("</legal_name>\r\n");
					valueXmlString.append("<org_type>").append("<![CDATA[]]>").append("</org_type>\r\n");
					valueXmlString.append("<line_of_business>").append("<![CDATA[]]>").append("</line_of_business>\r\n");
					valueXmlString.append("<time_zone>").append("<![CDATA[]]>").append("</time_zone>\r\n");
					valueXmlString.append("<year_end>").append("<![CDATA[]]>").append("</year_end>\r\n");
					valueXmlString.append("<addr1>").append("<![CDATA[]]>").append("</addr1>\r\n");
					valueXmlString.append("<addr2>").append("<![CDATA[]]>").append("</addr2>\r\n");
					valueXmlString.append("<addr3>").append("<![CDATA[]]>").append("</addr3>\r\n");
					valueXmlString.append("<org_type_descr>").append("<![CDATA[]]>").append("</org_type_descr>\r\n");
					valueXmlString.append("<line_of_buss_descr>").append("<![CDATA[]]>")
							.append("</line_of_buss_descr>\r\n");
					valueXmlString.append("<curr_descr>").append("<![CDATA[]]>").append("</curr_descr>\r\n");
					valueXmlString.append("<time_zone_descr>").append("<![CDATA[]]>").append("</time_zone_descr>\r\n");
				}
				valueXmlString.append("</Detail2>");
				System.out.println(" valueXmlString  in cae 2 is=" + valueXmlString.toString());
				break;

			case 3:
				System.out.println("*************** in Case 3 ************* ");
				count = 0;
				// The domID attribute comes from the static counter, which was reset to 1 at the
				// start of this call.
				valueXmlString.append("<Detail3 domID='").append(domID).append("' selected='N'>");
				// An attribute element is written ahead of the columns with status N, updateFlag A
				// and selected N on every form 3 reply.
				valueXmlString.append("<attribute pkNames='' status='N' updateFlag='A' selected='N' />\r\n");
				if (currentColumn.trim().equalsIgnoreCase("itm_default")) {

					email_addr = checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
					System.out.println("IN case 3 email_addr outer dom :1:" + email_addr);

					// A form 3 that was filled before is returned from its own saved values, read
					// as form "3" from the serialized Detail3 elements.
					if (preDomExists(dom, Integer.toString(currentFormNo))) {
						previousDom = null;
						email_addr = checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
						System.out.println("IN case 3 email_addr dom :1:" + email_addr);
						preFormDet = getPrevFormValues(dom, currentFormNo + "", "email_id");
						System.out.println("preFormDet :<Root>" + preFormDet + "</Root>");
						previousDom = parseString("<Root>" + preFormDet + "</Root>");
						valueXmlString.append("<user_name>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("user_name", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</user_name>\r\n");
						valueXmlString.append("<last_name>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("last_name", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</last_name>\r\n");
						valueXmlString.append("<pass_wd_sha>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("pass_wd_sha", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</pass_wd_sha>\r\n");
						valueXmlString.append("<email_id>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("email_id", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</email_id>\r\n");
						valueXmlString.append("<status>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("status", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</status>\r\n");
						valueXmlString.append("<org_type>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("org_type", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</org_type>\r\n");
						valueXmlString.append("<org_name>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("org_name", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</org_name>\r\n");
						valueXmlString.append("<display_name>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("display_name", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</display_name>\r\n");
						valueXmlString.append("<legal_name>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("legal_name", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</legal_name>\r\n");
						valueXmlString.append("<line_of_business>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("line_of_business", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</line_of_business>\r\n");
						valueXmlString.append("<addr1>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr1", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</addr1>\r\n");
						valueXmlString.append("<addr2>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr2", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</addr2>\r\n");
						valueXmlString.append("<addr3>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr3", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</addr3>\r\n");
						valueXmlString.append("<city>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("city", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</city>\r\n");
						valueXmlString.append("<state_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("state_code", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</state_code>\r\n");
						valueXmlString.append("<pin>")
								.append("<![CDATA[" + checkNull(genericUtility.getColumnValue("pin", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</pin>\r\n");
						valueXmlString.append("<count_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("count_code", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</count_code>\r\n");
						valueXmlString.append("<contact_pers>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_pers", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</contact_pers>\r\n");
						valueXmlString.append("<contact_no>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_no", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</contact_no>\r\n");
						valueXmlString.append("<contact_email>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_email", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</contact_email>\r\n");
						valueXmlString.append("<tele1>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("tele1", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</tele1>\r\n");
						valueXmlString.append("<tele2>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("tele2", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</tele2>\r\n");
						valueXmlString.append("<tele3>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("tele3", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</tele3>\r\n");
						valueXmlString.append("<curr_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("curr_code", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</curr_code>\r\n");
						valueXmlString.append("<time_zone>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("time_zone", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</time_zone>\r\n");
						valueXmlString.append("<year_end>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("year_end", previousDom, "3"))
										+ "]]>");
						valueXmlString.append("</year_end>\r\n");
						valueXmlString.append("<count_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("count_descr", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</count_descr>\r\n");
						valueXmlString.append("<state_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("state_descr", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</state_descr>\r\n");
						valueXmlString.append("<station_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("station_descr", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</station_descr>\r\n");
						valueXmlString.append("<line_of_buss_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("line_of_buss_descr", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</line_of_buss_descr>\r\n");
						valueXmlString.append("<org_type_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("org_type_descr", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</org_type_descr>\r\n");
						valueXmlString.append("<time_zone_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("time_zone_descr", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</time_zone_descr>\r\n");
						valueXmlString.append("<contact_addr1>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_addr1", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</contact_addr1>\r\n");
						valueXmlString.append("<contact_addr2>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_addr2", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</contact_addr2>\r\n");
						valueXmlString.append("<contact_addr3>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_addr3", previousDom, "3"))
								+ "]]>");
						valueXmlString.append("</contact_addr3>\r\n");
					} else {
						// First visit to form 3: the values come from dom2, the wizard-wide data,
						// read with form number "1", so the company details entered on form 1 are
						// carried forward.
						email_addr = genericUtility.getColumnValue("email_id", dom2, "1");
						org_name = genericUtility.getColumnValue("org_name", dom2, "1");
						count_code = genericUtility.getColumnValue("count_code", dom2, "1");
						countDescr = genericUtility.getColumnValue("count_descr", dom2, "1");

						System.out.println("******** email_addr ********** :" + email_addr);
						System.out.println("******** org_name ********** :" + org_name);
						System.out.println("******** count_code ********** :" + count_code);
						System.out.println("******** count_descr ********** :" + countDescr);

						// The registration row is found by the email_id from dom2. Its user fields
						// are added only when a row exists, and contact_pers again takes
						// USER_NAME.
						sql = "Select * from user_registration where email_id= ?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, email_addr);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							valueXmlString.append("<email_id>")
									.append("<![CDATA[" + checkNull(rs.getString("EMAIL_ID")).trim() + "]]>");
							valueXmlString.append("</email_id>\r\n");
							valueXmlString.append("<user_name>").append(
									"<![CDATA[" + checkNull(rs.getString("USER_NAME")).trim() + "]]>");
							valueXmlString.append("</user_name>\r\n");
							valueXmlString.append("<last_name>").append(
									"<![CDATA[" + checkNull(rs.getString("LAST_NAME")).trim() + "]]>");
							valueXmlString.append("</last_name>\r\n");
							valueXmlString.append("<status>")
									.append("<![CDATA[" + checkNull(rs.getString("STATUS")).trim() + "]]>");
							valueXmlString.append("</status>\r\n");
							valueXmlString.append("<pass_wd_sha>").append(
									"<![CDATA[" + checkNull(rs.getString("PASS_WD_SHA")).trim() + "]]>");
							valueXmlString.append("</pass_wd_sha>\r\n");
							valueXmlString.append("<contact_pers>").append(
									"<![CDATA[" + checkNull(rs.getString("USER_NAME")).trim() + "]]>");
							valueXmlString.append("</contact_pers>\r\n");
							valueXmlString.append("<contact_no>").append(
									"<![CDATA[" + checkNull(rs.getString("contact_no")).trim() + "]]>");
							valueXmlString.append("</contact_no>\r\n");
						}
						pstmt.close();
						rs.close();
						pstmt = null;
						rs = null;
						// The company fields that follow are copied from dom2 whether or not the
						// registration row was found.
						valueXmlString.append("<count_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("count_code", dom2, "1")) + "]]>");
						valueXmlString.append("</count_code>\r\n");
						valueXmlString.append("<org_name>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("org_name", dom2, "1")) + "]]>");
						valueXmlString.append("</org_name>\r\n");
						valueXmlString.append("<count_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("count_descr", dom2, "1")) + "]]>");
						valueXmlString.append("</count_descr>\r\n");
						valueXmlString.append("<display_name>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("display_name", dom2, "1")) + "]]>");
						valueXmlString.append("</display_name>\r\n");
						valueXmlString.append("<legal_name>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("legal_name", dom2, "1")) + "]]>");
						valueXmlString.append("</legal_name>\r\n");
						valueXmlString.append("<addr1>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr1", dom2, "1")) + "]]>");
						valueXmlString.append("</addr1>\r\n");
						valueXmlString.append("<addr2>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr2", dom2, "1")) + "]]>");
						valueXmlString.append("</addr2>\r\n");
						valueXmlString.append("<addr3>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("addr3", dom2, "1")) + "]]>");
						valueXmlString.append("</addr3>\r\n");
						valueXmlString.append("<curr_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("curr_code", dom2, "1")) + "]]>");
						valueXmlString.append("</curr_code>\r\n");
						valueXmlString.append("<org_type>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("org_type", dom2, "1")) + "]]>");
						valueXmlString.append("</org_type>\r\n");
						valueXmlString.append("<line_of_business>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("line_of_business", dom2, "1")) + "]]>");
						valueXmlString.append("</line_of_business>\r\n");
						valueXmlString.append("<org_type_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("org_type_descr", dom2, "1")) + "]]>");
						valueXmlString.append("</org_type_descr>\r\n");
						valueXmlString.append("<line_of_buss_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("line_of_buss_descr", dom2, "1")) + "]]>");
						valueXmlString.append("</line_of_buss_descr>\r\n");
						valueXmlString.append("<time_zone_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("time_zone_descr", dom2, "1")) + "]]>");
						valueXmlString.append("</time_zone_descr>\r\n");
						valueXmlString.append("<time_zone>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("time_zone", dom2, "1")) + "]]>");
						valueXmlString.append("</time_zone>\r\n");
						valueXmlString.append("<year_end>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("year_end", dom2, "1")) + "]]>");
						valueXmlString.append("</year_end>\r\n");
						valueXmlString.append("<state_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("state_descr", dom2, "1")) + "]]>");
						valueXmlString.append("</state_descr>\r\n");
						valueXmlString.append("<station_descr>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("station_descr", dom2, "1")) + "]]>");
						valueXmlString.append("</station_descr>\r\n");
						valueXmlString.append("<city>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("city", dom2, "1")) + "]]>");
						valueXmlString.append("</city>\r\n");
						// station_code is copied as its own column, alongside city, from whatever
						// dom2 holds under that name.
						valueXmlString.append("<station_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("station_code", dom2, "1")) + "]]>");
						valueXmlString.append("</station_code>\r\n");
						valueXmlString.append("<state_code>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("state_code", dom2, "1")) + "]]>");
						valueXmlString.append("</state_code>\r\n");
						valueXmlString.append("<tele1>").append(
								"<![CDATA[" + checkNull(genericUtility.getColumnValue("tele1", dom2, "1")) + "]]>");
						valueXmlString.append("</tele1>\r\n");
						valueXmlString.append("<pin>")
								.append("<![CDATA[" + checkNull(genericUtility.getColumnValue("pin", dom2, "1")) + "]]>");
						valueXmlString.append("</pin>\r\n");
						valueXmlString.append("<contact_email>").append("<![CDATA["
								+ checkNull(genericUtility.getColumnValue("contact_email", dom2, "1")) + "]]>");
						valueXmlString.append("</contact_email>\r\n");
					}
				}
				valueXmlString.append("</Detail3>\r\n");
				break;

			}// end of switch case

			// A form number other than 1, 2 or 3 falls through the switch and gives a reply
			// holding only the header.
			valueXmlString.append("</Root>");
		} catch (Exception e) {
			// Failures are wrapped in ITMException. Note that the String overload above catches
			// these and returns an empty string.
			e.printStackTrace();
			System.out.println("Exception ::" + e.getMessage());
			throw new ITMException(e);

		} finally {
			// Statement and connection are closed here. Errors while closing are only printed, so
			// they never replace the result or an earlier exception.
			try {

				if (conn != null) {
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
					rs = null;
					pstmt = null;
					conn.close();
					conn = null;
				}
			}

			catch (Exception d) {
				d.printStackTrace();
			}
		}
		System.out.println("\n****ValueXmlString :" + valueXmlString.toString() + ":********");
		return valueXmlString.toString();
	}

	/**
	 * Hook run before saving. It parses the document and reads email_id, and always returns an
	 * empty string when parsing succeeds.
	 */
	@Override
	public String preSave(String domString, String editFlag, String xtraParams, Connection conn)
			throws RemoteException, ITMException {
		String retString = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Document dom = null;
		String sql = "";
		int count = 0;
		String status = "";
		try {
			// A document that fails to parse ends as ITMException through the catch below.
			dom = genericUtility.parseString(domString);

			String emailID = genericUtility.getColumnValue("email_id", dom, "1");
			System.out.println("emailID in pre Save :" + emailID);
			if (emailID != null && emailID.length() > 0) {

			}
		} catch (Exception e) {
			System.out.println("Exception :RegistrationProcess : :==>\n" + e.getMessage());
			throw new ITMException(e);
		} finally {
			// Only the statement objects would be closed here; the connection belongs to the
			// caller and is left open.
			try {
				if (conn != null) {
					if (rs != null) {
						rs.close();
					}
					rs = null;
					if (pstmt != null) {
						pstmt.close();
					}
					pstmt = null;
				}
			} catch (Exception e) {
				System.out.println("Exception :RegistrationProcess : :==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return retString;
	}

	/**
	 * Returns MESSAGES.MSG_TYPE for a message number on the caller's connection. When there is no
	 * row or the query fails it returns "".
	 */
	private String errorType(Connection conn, String errorCode) {
		String msgType = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = " SELECT MSG_TYPE FROM MESSAGES WHERE MSG_NO =   ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, errorCode);
			rs = pstmt.executeQuery();
			// A while loop rather than an if: if several rows share the number, the last one read
			// decides the type.
			while (rs.next()) {
				msgType = rs.getString("MSG_TYPE");
			}
		} catch (Exception ex) {
			// Errors are printed and swallowed, so the caller sees "" and carries on as if the
			// message were not of type "E".
			ex.printStackTrace();
		} finally {
			try {
				// the connection belongs to the caller and stays open
				if (conn != null) {
					if (rs != null) {
						rs.close();
					}
					rs = null;
					if (pstmt != null) {
						pstmt.close();
					}
					pstmt = null;
				}
				// Only clears the local reference; the caller's connection stays open for its
				// further lookups.
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msgType;
	}

	/**
	 * Turns null into "" so later trim(), length() and CDATA building never see null; other
	 * strings are returned as given.
	 */
	private String checkNull(String str) {
		if (str == null) {
			str = "";
		}
		return str;
	}

	/**
	 * Completes a registration on the caller's connection. The stored user_registration row
	 * overrides the submitted user name, last name, password hash, user id and site code. Level
	 * and profile come from USER_INVITE and the financial entity from SITE. It then updates the
	 * registration, inserts the employee, users and user_site rows, marks the invite, writes a
	 * connection file and mails the user. Everything runs in one transaction that the finally
	 * block commits, or rolls back after an exception.
	 */
	@Override
	public String postSave(String domString, String editFlag, String xtraParams, Connection conn)
			throws RemoteException, ITMException {
		System.out.println("In PostSave domString is= ... " + domString);
		Document dom = null;
		String newUserName = "";
		String dbDumpName = "";
		String sql = "";
		CallableStatement cstmt = null;
		String userName = "";
		String orgType = "";
		String lineOfBusiness = "";
		String stanCode = "";
		String stateCode = "";
		String finEntity = "";
		String currCode = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String emailId = "";
		String lastName = "";
		String mobileNo = "";
		String empCode = "";
		String siteCode = "";
		String passWdSha = "";
		int count = 0;
		String addr1 = "";
		String addr2 = "";
		String addr3 = "";
		String countCode = "";
		String tele1 = "";
		String tele2 = "";
		String tele3 = "";
		String pin = "";
		boolean isError = false;

		String userLvl = "0";
		String profileId = "";

		try {

			// Every column below is read from this parsed document with form number "1"; missing
			// columns come back as whatever getColumnValue returns for them.
			dom = genericUtility.parseString(domString);
			// A single java.sql.Date for today is used for every date column written below, so all
			// rows of one registration share the same day.
			Date currentDate = new Date((new java.util.Date()).getTime());
			System.out.println("currentDate :" + currentDate);
			emailId = genericUtility.getColumnValue("email_id", dom, "1");
			userName = genericUtility.getColumnValue("user_name", dom, "1");
			orgType = genericUtility.getColumnValue("org_type", dom, "1");
			lineOfBusiness = genericUtility.getColumnValue("line_of_business", dom, "1");
			stateCode = genericUtility.getColumnValue("state_code", dom, "1");
			stanCode = genericUtility.getColumnValue("city", dom, "1");
			currCode = genericUtility.getColumnValue("curr_code", dom, "1");
			mobileNo = genericUtility.getColumnValue("contact_no", dom, "1");
			lastName = genericUtility.getColumnValue("last_name", dom, "1");
			passWdSha = genericUtility.getColumnValue("pass_wd_sha", dom, "1");

			addr1 = genericUtility.getColumnValue("addr1", dom, "1");
			addr2 = genericUtility.getColumnValue("addr2", dom, "1");
			addr3 = genericUtility.getColumnValue("addr3", dom, "1");
			countCode = genericUtility.getColumnValue("count_code", dom, "1");

			tele1 = genericUtility.getColumnValue("tele1", dom, "1");
			tele2 = genericUtility.getColumnValue("tele2", dom, "1");
			tele3 = genericUtility.getColumnValue("tele3", dom, "1");
			pin = genericUtility.getColumnValue("pin", dom, "1");

			// These underscore-named locals feed the first UPDATE; user_id, site_code and
			// fin_entity among them are replaced by database values before it runs.
			String twitter_link = genericUtility.getColumnValue("twitter_link", dom, "1");
			genericUtility.getColumnValue("last_name", dom, "1");
			genericUtility.getColumnValue("pass_wd_sha", dom, "1");
			String fin_entity = genericUtility.getColumnValue("fin_entity", dom, "1");
			String org_type = genericUtility.getColumnValue("org_type", dom, "1");
			String valid_upto = genericUtility.getColumnValue("valid_upto", dom, "1");
			String wrong_login_cnt = genericUtility.getColumnValue("wrong_login_cnt", dom, "1");
			String contact_email = genericUtility.getColumnValue("contact_email", dom, "1");
			String reg_date = genericUtility.getColumnValue("reg_date", dom, "1");
			genericUtility.getColumnValue("user_name", dom, "1");
			String count_code = genericUtility.getColumnValue("count_code", dom, "1");
			String max_user = genericUtility.getColumnValue("max_user", dom, "1");
			genericUtility.getColumnValue("contact_no", dom, "1");
			String time_zone = genericUtility.getColumnValue("time_zone", dom, "1");
			String city = genericUtility.getColumnValue("city", dom, "1");
			String state_code = genericUtility.getColumnValue("state_code", dom, "1");
			String org_name = genericUtility.getColumnValue("org_name", dom, "1");
			String img_path = genericUtility.getColumnValue("img_path", dom, "1");
			String user_id = genericUtility.getColumnValue("user_id", dom, "1");
			String db_dump_name = genericUtility.getColumnValue("db_dump_name", dom, "1");
			String email_id = genericUtility.getColumnValue("email_id", dom, "1");
			String curr_code = genericUtility.getColumnValue("curr_code", dom, "1");
			String linkedin_link = genericUtility.getColumnValue("linkedin_link", dom, "1");
			genericUtility.getColumnValue("status", dom, "1");
			genericUtility.getColumnValue("contact_pers", dom, "1");
			String line_of_business = genericUtility.getColumnValue("line_of_business", dom, "1");
			String site_code = genericUtility.getColumnValue("site_code", dom, "1");
			String display_name = genericUtility.getColumnValue("display_name", dom, "1");
			String legal_name = genericUtility.getColumnValue("legal_name", dom, "1");
			String group_code = genericUtility.getColumnValue("group_code", dom, "1");
			String create_date = genericUtility.getColumnValue("create_date", dom, "1");
			String contact_addr3 = genericUtility.getColumnValue("contact_addr3", dom, "1");
			String contact_addr2 = genericUtility.getColumnValue("contact_addr2", dom, "1");
			String verify_date = genericUtility.getColumnValue("verify_date", dom, "1");
			String contact_addr1 = genericUtility.getColumnValue("contact_addr1", dom, "1");
			String google_link = genericUtility.getColumnValue("google_link", dom, "1");
			String year_end = genericUtility.getColumnValue("year_end", dom, "1");
			String fb_link = genericUtility.getColumnValue("fb_link", dom, "1");
			// chgTerm from xtraParams is used only as CHG_TERM of the user_site row; the employee
			// and users rows take empCode instead.
			String chgTerm = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "chgTerm");

			// registration data stored in the database takes precedence
			sql = "Select * from user_registration where email_id= ?";
			// The stored registration row is found by the submitted email_id. If none exists, the
			// values read from the document are kept.
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, email_id);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				userName = checkNull(rs.getString("USER_NAME")).trim();
				lastName = checkNull(rs.getString("LAST_NAME")).trim();
				passWdSha = checkNull(rs.getString("PASS_WD_SHA")).trim();
				user_id = checkNull(rs.getString("USER_ID")).trim();
				site_code = checkNull(rs.getString("SITE_CODE")).trim();
			}
			if ((mobileNo == null)) {

				mobileNo = checkNull(rs.getString("CONTACT_NO")).trim();
			}
			pstmt.close();
			rs.close();

			// The invite row is keyed by the registration's user id. Without a match, userLvl
			// keeps "0" and profileId stays "".
			sql = "Select * from user_invite where code= ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, user_id);
			rs = pstmt.executeQuery();
			if (rs.next()) {

				userLvl = checkNull(rs.getString("USR_LEV")).trim();
				profileId = checkNull(rs.getString("PROFILE_ID")).trim();
			}
			pstmt.close();
			rs.close();

			System.out.println("***** lineOfBusiness ***** :" + lineOfBusiness);
			System.out.println("***** stanCode ***** :" + stanCode);
			System.out.println("***** stateCode ***** :" + stateCode);
			System.out.println("***** lastName ***** :" + lastName);

			// The employee code is the registration user id. It is also used as the user code,
			// login, password, change user and connection file name below.
			empCode = user_id;
			siteCode = site_code;
			// Looks up the site's FIN_ENTITY; checkNull in getColValFrmDb gives "" when the site
			// code has no row.
			fin_entity = getColValFrmDb(conn, "fin_entity", "site", "site_code", siteCode);

			finEntity = fin_entity;
			// Upper-casing happens after the invite lookup, so a stored user id "ab12" matched
			// USER_INVITE.CODE as "ab12" but is written from here on as "AB12".
			empCode = empCode.toUpperCase();

			System.out.println("finEntity :" + finEntity);
			System.out.println("********** emp_code ********* :" + empCode);
			System.out.println("********** siteCode ********* :" + siteCode);

			// Stores the submitted wizard values on the registration row, matched by email.
			// Parameter 18 still holds the stored user id in its original case, and the later
			// update replaces it with empCode.
			sql = "UPDATE USER_REGISTRATION SET twitter_link = ?,fin_entity = ?,org_type = ?,valid_upto = ?,wrong_login_cnt = ?,addr3 = ?,contact_email = ?,addr2 = ?,addr1 = ?,reg_date = ?,count_code = ?,max_user = ?,time_zone = ?,city = ?,state_code = ?,org_name = ?,img_path = ?,user_id = ?,db_dump_name = ?,email_id = ?,curr_code = ?,linkedin_link = ?,pin = ?,line_of_business = ?,tele3 = ?,site_code = ?,tele2 = ?,tele1 = ?,display_name = ?,legal_name = ?,group_code = ?,create_date = ?,contact_addr3 = ?,contact_addr2 = ?,verify_date = ?,contact_addr1 = ?,google_link = ?,year_end = ?,fb_link = ? WHERE email_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, twitter_link);
			pstmt.setString(2, fin_entity);
			pstmt.setString(3, org_type);
			pstmt.setString(4, valid_upto);
			pstmt.setString(5, wrong_login_cnt);
			pstmt.setString(6, addr3);
			pstmt.setString(7, contact_email);
			pstmt.setString(8, addr2);
			pstmt.setString(9, addr1);
			pstmt.setString(10, reg_date);
			pstmt.setString(11, count_code);
			pstmt.setString(12, max_user);
			pstmt.setString(13, time_zone);
			pstmt.setString(14, city);
			pstmt.setString(15, state_code);
			pstmt.setString(16, org_name);
			pstmt.setString(17, img_path);
			pstmt.setString(18, user_id);
			pstmt.setString(19, db_dump_name);
			pstmt.setString(20, email_id);
			pstmt.setString(21, curr_code);
			pstmt.setString(22, linkedin_link);
			pstmt.setString(23, pin);
			pstmt.setString(24, line_of_business);
			pstmt.setString(25, tele3);
			pstmt.setString(26, site_code);
			pstmt.setString(27, tele2);
			pstmt.setString(28, tele1);
			pstmt.setString(29, display_name);
			pstmt.setString(30, legal_name);
			pstmt.setString(31, group_code);
			pstmt.setString(32, create_date);
			pstmt.setString(33, contact_addr3);
			pstmt.setString(34, contact_addr2);
			pstmt.setString(35, verify_date);
			pstmt.setString(36, contact_addr1);
			pstmt.setString(37, google_link);
			pstmt.setString(38, year_end);
			pstmt.setString(39, fb_link);
			pstmt.setString(40, email_id);

			count = 0;
			// The number of updated rows is not checked. A missing registration row updates
			// nothing and the method carries on to the inserts.
			count = pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;

			// employee master entry for the new user
			sql = "insert into employee (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME, CHG_DATE, CHG_USER, CHG_TERM, DATE_JOIN) values (?, ?, ?, ?, ?, ?, ?, ?) ";
			// The middle name is the literal "-", CHG_USER and CHG_TERM are empCode, and both
			// CHG_DATE and DATE_JOIN are today.
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			pstmt.setString(2, userName);
			pstmt.setString(3, "-");
			pstmt.setString(4, lastName);
			pstmt.setDate(5, currentDate);
			pstmt.setString(6, empCode);
			pstmt.setString(7, empCode);
			pstmt.setDate(8, currentDate);
			count = pstmt.executeUpdate();
			pstmt = null;

			System.out.println("count :" + count);

			// login entry for the new user
			sql = "insert into users (CODE, NAME, PASS_WD, USR_LEV, EMP_CODE, CHG_DATE,CHG_USER,CHG_TERM,MOBILE_NO,NO_SESSION_ALLOW,PASS_WD_SHA,SITE_CODE__DEF,USER_THEME,PROFILE_ID,ENTITY_CODE,EMAIL_ID , USER_TYPE, PASSWD_FREQ, LOGIN_FIRST, GRACE_LOGIN_CNT, WRONG_LOGIN_CNT, TRANS_DB) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			// Creates the login: code, password, employee and entity code are all empCode, and
			// USR_LEV and PROFILE_ID come from the invite. The session, user type, password
			// frequency, first-login, grace and wrong-login columns get fixed values ("9", "E",
			// "60", "0", "5", "0").
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			pstmt.setString(2, userName);
			pstmt.setString(3, empCode);
			pstmt.setString(4, userLvl);
			pstmt.setString(5, empCode);
			pstmt.setDate(6, currentDate);
			pstmt.setString(7, empCode);
			pstmt.setString(8, empCode);
			pstmt.setString(9, mobileNo);
			pstmt.setString(10, "9");
			pstmt.setString(11, passWdSha);
			pstmt.setString(12, siteCode);
			// USER_THEME is always set to the same fixed theme name for new users.
			pstmt.setString(13, "galaxy");
			pstmt.setString(14, profileId);
			pstmt.setString(15, empCode);
			pstmt.setString(16, emailId);
			pstmt.setString(17, "E");
			pstmt.setString(18, "60");
			pstmt.setString(19, "0");
			pstmt.setString(20, "5");
			pstmt.setString(21, "0");
			pstmt.setString(22, empCode);

			count = pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			rs = null;
			System.out.println("count :" + count);
			count = 0;

			// Finalises the registration row: user_id becomes the upper-cased empCode, the create,
			// verify and registration dates become today, and STATUS becomes "2".
			sql = "update user_registration set user_id = ?, site_code = ?, fin_entity = ?, CREATE_DATE = ?, VERIFY_DATE = ?, REG_DATE = ?, STATUS = ? where email_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, empCode);
			pstmt.setString(2, siteCode);
			pstmt.setString(3, finEntity);

			pstmt.setDate(4, currentDate);
			pstmt.setDate(5, currentDate);
			pstmt.setDate(6, currentDate);
			pstmt.setString(7, "2");

			pstmt.setString(8, emailId);
			count = pstmt.executeUpdate();

			System.out.println("count :" + count);

			pstmt.close();
			pstmt = null;
			rs = null;

			// Marks the invite with REGST_STAT "R", matched on the upper-cased empCode rather than
			// the stored user id used in the earlier lookup.
			String userSql = "UPDATE USER_INVITE SET REGST_STAT = ? WHERE CODE = ?";
			pstmt = conn.prepareStatement(userSql);
			pstmt.setString(1, "R");
			pstmt.setString(2, empCode);
			pstmt.executeQuery();
			pstmt.close();

			// Grants the user their default site with the invite's profile; CHG_USER is empCode
			// and CHG_TERM comes from xtraParams.
			String userSite = "Insert into user_site (USER_ID,SITE_CODE,CHG_DATE,PROFILE_ID,CHG_USER,CHG_TERM) values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(userSite);
			pstmt.setString(1, empCode);
			pstmt.setString(2, siteCode);
			pstmt.setDate(3, currentDate);
			pstmt.setString(4, profileId);
			pstmt.setString(5, empCode);
			pstmt.setString(6, chgTerm);
			pstmt.executeQuery();
			pstmt.close();

			// File work runs outside the database transaction: the file is written now and is not
			// removed if a later step triggers the rollback.
			createDriverITM(empCode);

			dbDumpName = "proteus";
			System.out.println("-------- before SCHEMA_IMPORT -------");

			String udfStr1 = "";

			// Reads UDF_STR1 for the chosen line of business into dbDumpName; a missing row leaves
			// it as "".
			sql = "SELECT UDF_STR1 FROM GENCODES WHERE FLD_NAME = ? AND MOD_NAME = ? AND  FLD_VALUE = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "LINE_OF_BUSINESS");
			pstmt.setString(2, "W_REGISTRATION");
			pstmt.setString(3, lineOfBusiness);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				udfStr1 = rs.getString("UDF_STR1");
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			dbDumpName = udfStr1;

			// Runs before the commit on the same connection, so its read of USER_REGISTRATION sees
			// this transaction's user id, dates and status "2". A mail failure throws and rolls
			// all of it back.
			sendRegistSuccEmail(emailId, conn);

		} catch (Exception e) {
			// Setting isError before rethrowing is what makes the finally block roll back instead
			// of commit.
			isError = true;
			System.out.println("Exception :RegistrationProcess : :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				// Success commits every write of this call together; any exception in the try
				// block rolls them all back.
				if (!isError) {
					System.out.println("commmit");
					conn.commit();
				} else if (isError) {
					System.out.println("rollback");
					conn.rollback();

				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
				// If commit, rollback or closing fails, one more rollback is tried and the cleanup
				// error is thrown, taking the place of any exception already in flight.
				System.out.println("Exception :RegistrationProcess : :==>\n" + e.getMessage());
				try {
					System.out.println("Before rollback");
					conn.rollback();
				} catch (SQLException ce) {

					System.out.println(ce);
				}
				throw new ITMException(e);
			}

		}

		// Always returns "" on success; failures reach the caller only as ITMException.
		return "";
	}

	/**
	 * Sends the registration success mail. The template comes from MAIL_FORMAT and the data from
	 * the user's USER_REGISTRATION row, which also fills the template placeholders. Any failure is
	 * rethrown as ITMException, which makes postSave roll back.
	 */
	private void sendRegistSuccEmail(String emailAddress, Connection conn) throws ITMException {
		ArrayList<String> mailInfo = null;
		String uri = "";
		ResultSet rs = null;
		String sql = "";
		PreparedStatement pstmt = null;
		JSONObject jsonObj = new JSONObject();
		String to = "";
		String cc = "";
		String bcc = "";
		String sub = "";
		String body = "";
		EMail email = new EMail();
		try {

			String userSql = "SELECT SEND_TO,COPY_TO,BLIND_COPY,SUBJECT,BODY_TEXT FROM MAIL_FORMAT WHERE FORMAT_CODE = ? ";
			pstmt = conn.prepareStatement(userSql);
			// The template is the MAIL_FORMAT row with format code E12_REGST_SUCCESS; with no such
			// row, recipient, copies, subject and body stay "".
			pstmt.setString(1, "E12_REGST_SUCCESS");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				to = rs.getString("SEND_TO");
				cc = rs.getString("COPY_TO");
				bcc = rs.getString("BLIND_COPY");
				sub = rs.getString("SUBJECT");
				body = rs.getString("BODY_TEXT");
			}
			pstmt.close();
			rs.close();

			// Loads the whole registration row for this email so that SEND_TO and the body
			// placeholders can name any of its columns.
			sql = "SELECT * FROM USER_REGISTRATION WHERE EMAIL_ID = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, emailAddress);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				int total_rows = rs.getMetaData().getColumnCount();
				for (int i = 0; i < total_rows; i++) {
					// Keys are lower-cased column labels, so SEND_TO and every #:name:#
					// placeholder must be written in lower case to find a value. For example,
					// SEND_TO "email_id" sends to that row's EMAIL_ID.
					jsonObj.put(rs.getMetaData().getColumnLabel(i + 1).toLowerCase(), rs.getObject(i + 1));
				}
			}
			System.out.println("jsonObj:" + jsonObj);
			// SEND_TO names the registration column that holds the recipient
			String mailXmlData = "<root>" + "<TO_ADD><![CDATA[" + jsonObj.get(to) + "]]></TO_ADD>";
			// CC and BCC are used as literal addresses from the template, not as column names, and
			// are left out when blank.
			if (cc != null && cc.trim().length() > 0) {
				mailXmlData += "<CC_ADD><![CDATA[" + cc + "]]></CC_ADD>";
			}
			if (bcc != null && bcc.trim().length() > 0) {
				mailXmlData += "<BCC_ADD><![CDATA[" + bcc + "]]></BCC_ADD>";
			}
			// The subject is sent as stored, while the body goes through placeholder substitution.
			// The message is always marked text/html.
			mailXmlData += "<SUBJECT><![CDATA[" + sub + "]]></SUBJECT>" + "<MESSAGE><![CDATA["
					+ getFormatedEmailBody(body, jsonObj) + "]]></MESSAGE>"
					+ "<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>" + "</root>";
			System.out.println("RegistrationProcess:mailXmlData:" + mailXmlData);
			// The mail XML goes to EMail.sendMail with a null second argument; its result is
			// printed, not checked.
			System.out.println(email.sendMail(mailXmlData, null));

			pstmt.close();
			rs.close();

		} catch (Exception e) {
			System.out.println("RegistrationProcess.sendRegistSuccEmail()");
			e.printStackTrace();
			// Any database, JSON or mail error is rethrown, so in postSave it leads to a rollback.
			throw new ITMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				rs = null;
				if (pstmt != null)
					pstmt.close();
				pstmt = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in : sendOrganisationFormLink : sendOrganisationFormLink():"
						+ d.getMessage());
			}
		}
	}

	// replaces every #:column:# placeholder with the matching value from jsonObj
	private String getFormatedEmailBody(String bodyTextData, JSONObject jsonObj) throws ITMException {
		// Works forward through the body: each pass finds the next "#:" at or after
		// nextSearchIndex, cuts the marker up to the next ":#", and puts the column value in its
		// place. A "#:" with no closing ":#" makes the substring calls throw, which surfaces as
		// ITMException.
		String startFindStr = "#:";
		String endFindStr = ":#";
		String colFullName = "";
		String colName = "";
		String currColVal = "";
		int currentIndex = 0;
		int nextSearchIndex = 0;
		try {
			if (bodyTextData != null) {
				// The loop ends when no "#:" is left at or after nextSearchIndex.
				while (bodyTextData.indexOf(startFindStr, nextSearchIndex) != -1) {
					System.out.println(nextSearchIndex);
					currColVal = "";
					currentIndex = bodyTextData.indexOf(startFindStr, nextSearchIndex);
					String firstPart = bodyTextData.substring(0, currentIndex);
					String lastPart = bodyTextData.substring(currentIndex, bodyTextData.length());
					// lastPart starts at the marker, so the full marker runs from index 0 to the
					// first ":#" plus its two characters.
					colFullName = lastPart.substring(0, lastPart.indexOf(endFindStr) + 2);
					System.out.println("colFullName:" + colFullName);
					colName = colFullName.substring(startFindStr.length(), colFullName.lastIndexOf(endFindStr));
					System.out.println("colName:" + colName);
					// A column that is missing or null in the row becomes an empty string, so the
					// marker simply disappears from the body.
					currColVal = (jsonObj.get(colName) != null) ? jsonObj.get(colName).toString() : "";
					// The replacement is applied only to lastPart, which starts at the marker, so
					// text before the marker is never touched.
					bodyTextData = firstPart + lastPart.replaceFirst(colFullName, currColVal);
					// The search resumes after the inserted value, so a value that itself contains
					// "#:" is not expanded. For "Hi #:user_name:#!" with user_name "Ann",
					// currentIndex is 3, the body becomes "Hi Ann!" and the next search starts at
					// 6.
					nextSearchIndex = currentIndex + currColVal.length();
					System.out.println("bodyTextData:" + bodyTextData);
				}
				// After the placeholders, every #TOMCATE_HOME# token is replaced with
				// CommonConstants.TOMCAT_HOME.
				bodyTextData = bodyTextData.replaceAll("#TOMCATE_HOME#", CommonConstants.TOMCAT_HOME);
				System.out.println("Formatted bodyTextData" + bodyTextData);
				return bodyTextData;
			} else {
				// A null body is returned as null without any processing.
				return bodyTextData;
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * Generates a transaction id for a window. It reads the key string, id column and series from
	 * TRANSETUP, builds a small Detail1 XML holding the first name and organisation type, and
	 * passes both to TransIDGenerator on the given connection.
	 */
	private String generateTranId(String windowName, String emp_Fname, String orgType, Connection conn)
			throws ITMException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String selSql = "";
		String tranId = "";
		String tranSer = "";
		String keyString = "";
		String keyCol = "";
		String xmlValues = "";

		try {

			// Select the Transaction sequence code from Transetup.
			selSql = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ? ";
			pstmt = conn.prepareStatement(selSql);
			pstmt.setString(1, windowName);
			rs = pstmt.executeQuery();
			// With no TRANSETUP row for the window, the key string, key column and series stay ""
			// and are passed on unchanged.
			if (rs.next()) {
				keyString = rs.getString("KEY_STRING");
				keyCol = rs.getString("TRAN_ID_COL");
				tranSer = rs.getString("REF_SER");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			System.out.println("keyString :" + keyString);
			System.out.println("keyCol :" + keyCol);
			System.out.println("tranSer :" + tranSer);

			// emp_code is left empty and the two values are inserted without escaping, so a first
			// name containing XML markup changes the document given to the generator.
			xmlValues = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>";
			xmlValues = xmlValues + "<Header></Header>";
			xmlValues = xmlValues + "<Detail1>";
			xmlValues = xmlValues + "<emp_code></emp_code>";
			xmlValues = xmlValues + "<emp_fname>" + emp_Fname + "</emp_fname>";
			xmlValues = xmlValues + "<org_type>" + orgType + "</org_type>";
			xmlValues = xmlValues + "</Detail1></Root>";

			System.out.println("xmlValues  :[" + xmlValues + "]");
			TransIDGenerator tg = null;
			// The generator gets the XML, the literal "BASE" and CommonConstants.DB_NAME, and the
			// sequence call runs on the caller's connection.
			tg = new TransIDGenerator(xmlValues, "BASE", CommonConstants.DB_NAME);
			tranId = tg.generateTranSeqID(tranSer, keyCol, keyString, conn);

			System.out.println("tranId :" + tranId);

		} catch (SQLException ex) {
			System.out.println("Exception ::" + selSql + ex.getMessage() + ":");
			ex.printStackTrace();
			throw new ITMException(ex);
		} catch (Exception e) {
			System.out.println("Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}

			catch (Exception e) {
			}
		}
		return tranId;
	}

	/**
	 * Fetches id, password hash and status for an email address on its own connection. action
	 * "users" joins USERS; "usersRegistrn" joins USER_INVITE. A blank email or any other action
	 * returns an empty bean.
	 */
	@Override
	public UserDtlBean getUserDtlBeanByEmail(String emailId, String action) throws RemoteException, ITMException {

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		UserDtlBean userDtlBean = new UserDtlBean();
		String sql = "";

		try {

			// Opens a private connection that is only read from and is closed in finally.
			conn = this.getConnection();
			conn.setAutoCommit(false);
			connDriver = null;

			System.out.println("************* action in getUserDtlBeanByEmail ********** : " + action);

			// When emailId is non-empty, action must not be null: action.equals would throw, and
			// the exception is rethrown as ITMException.
			if ((emailId != null) && (emailId.length() > 0) && (action.equals("users"))) {

				// Only registrations that already have a login row are found. The hash comes from
				// USERS and the status from USER_REGISTRATION, and only the first row is used.
				sql = "Select ur.user_id ,ur.status,us.pass_wd_sha from user_registration ur, users us  where ur.user_id=us.code and ur.email_id = ?";

				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, emailId);
				rs = pstmt.executeQuery();

				if (rs.next()) {
					userDtlBean.setUserId(rs.getString("user_id"));
					// password hash from the users table
					userDtlBean.setPassWdSha(rs.getString("pass_wd_sha"));
					userDtlBean.setStatus(rs.getString("status"));

				}
			}
			else if ((emailId != null) && (emailId.length() > 0) && (action.equals("usersRegistrn"))) {
				// Only registrations whose user id matches an invite code are found; in this
				// branch the password hash comes from USER_REGISTRATION.
				sql = "Select ur.user_id ,ur.pass_wd_sha, ur.status, ui.code from user_registration ur,user_invite ui  where  ur.user_id = ui.code and ur.email_id = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, emailId);
				rs = pstmt.executeQuery();

				if (rs.next()) {
					userDtlBean.setUserId(rs.getString("user_id"));
					userDtlBean.setPassWdSha(rs.getString("pass_wd_sha"));
					userDtlBean.setStatus(rs.getString("status"));

				}
				System.out.println("Result set next out " + rs.next());

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {

				// Result set and statement are closed before the connection; a close failure is
				// rethrown as ITMException.
				if (conn != null) {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}

					conn.close();
					conn = null;
				}
			}

			catch (Exception d) {
				d.printStackTrace();
				System.out
						.println("Exception in :RegistrationProcess : getUserDtlListByEmail :" + d.getMessage());
				throw new ITMException(d);
			}
			conn = null;

		}

		return userDtlBean;
	}

	// true when the Detail node of the given form has at least one column with a value
	public boolean preDomExists(Document dom, String currentFormNo) throws ITMException {
		// Reports whether a form was already filled in, judged only from the first Detail<n>
		// element of the document.
		System.out.println("in preDomExists dom :" + dom.toString() + "---- currentFormNo :" + currentFormNo);

		NodeList parentList = null;
		NodeList childList = null;
		Node childNode = null;
		boolean selected = false;

		try {

			// The tag name is built from the form number, e.g. "Detail3" for form "3".
			parentList = dom.getElementsByTagName("Detail" + currentFormNo);
			System.out.println("parentList :" + parentList);
			// With no such Detail element the method returns false and callers use their
			// first-visit defaults.
			if (parentList.item(0) != null) {
				childList = parentList.item(0).getChildNodes();
				for (int ctr = 0; ctr < childList.getLength(); ctr++) {
					childNode = childList.item(ctr);
					// A column counts when its first child has a node value, such as a text or
					// CDATA child; a column with no children or with an element as first child
					// does not count.
					if (childNode.getFirstChild() != null) {
						if (childNode.getFirstChild().getNodeValue() != null) {
							System.out.println("Column found!!!" + childNode.getNodeName());
							selected = true;
							break;
						}
					}
				}// for
			}
		} catch (Exception e) {
			System.out.println("Exception :StrgMeetOtcWizardEJB :preDomExists :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		System.out.println("selected :" + selected);
		return selected;
	}

	// returns the serialized Detail nodes of the given form, or an empty string
	public String getPrevFormValues(Document dom, String currentFormNo, String colName) throws ITMException {
		// Copies every Detail<n> element of the document under a fresh root, serializes it, and
		// returns the serialized Detail elements without that root. When none exist it returns "".
		// The colName argument is not read.
		System.out.println("***************************** getPrevFormValues ***********************************");

		NodeList parentList = null;
		NodeList childList = null;
		Node parentNode = null;
		Node childNode = null;
		Element elementAttr = null;
		String childNodeName = "";
		String columnValue = "";
		String returnPrevStr = "";
		Document chgPreDom = null;

		try {
			// A new empty document is needed because nodes from dom must be imported before they
			// can be added to another document.
			chgPreDom = genericUtility.parseString("<Root/>");
			System.out.println("currentFormNo [" + currentFormNo + "]");
			parentList = dom.getElementsByTagName("Detail" + currentFormNo);
			int parentNodeListLength = parentList.getLength();
			System.out.println("parentlistlength[" + parentNodeListLength + "]");
			for (int prntCtr = 0; prntCtr < parentNodeListLength; prntCtr++) {
				parentNode = parentList.item(prntCtr);
				childList = parentNode.getChildNodes();
				// importNode with deep=true copies each Detail element with all its columns, so
				// later changes to chgPreDom never touch dom.
				Node importedNode = chgPreDom.importNode(parentNode, true);
				chgPreDom.getDocumentElement().appendChild(importedNode);
				System.out.println("chgPreDom :" + chgPreDom.toString());

			}
			// Asking for form "1" also resets the shared static domID to 1.
			if (currentFormNo.equals("1"))
				domID = 1;
			returnPrevStr = genericUtility.serializeDom(chgPreDom);
			System.out.println("**** returnPrevStr ****  :" + returnPrevStr);

			// Keeps the text between the first '>' and the last "</", dropping the serialized
			// wrapper around the Detail elements; callers wrap the result in Root again before
			// parsing.
			if (returnPrevStr.indexOf("Detail" + currentFormNo) != -1)
				returnPrevStr = returnPrevStr.substring(returnPrevStr.indexOf(">") + 1,
						returnPrevStr.lastIndexOf("</"));
			// A result that no longer mentions the Detail tag is turned into "", so callers can
			// tell "nothing stored" from real content.
			returnPrevStr = (returnPrevStr.indexOf("Detail" + currentFormNo) != -1) ? returnPrevStr : "";

		} catch (Exception e) {
			System.out.println("Exception :StrgMeetOtcWizardEJB :getPrevFormValues :==>\n" + e.getMessage());
			throw new ITMException(e);
		}

		return returnPrevStr;
	}

	/**
	 * True when Double.parseDouble accepts the string. Digits pass, and so do forms such as "-5",
	 * "1.5" and "1e3"; text with inner spaces fails. A null string throws NullPointerException
	 * instead of returning false.
	 */
	public boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Copies a file byte for byte in 1 KB blocks. Errors during the copy are printed and
	 * swallowed, while errors from closing the streams propagate as IOException.
	 */
	private void copyDriverITMFile(File referanceConn, File userWiseConn) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(referanceConn);
			output = new FileOutputStream(userWiseConn);
			byte[] buf = new byte[1024];
			int bytesRead;
			// read returns -1 at end of file, so the loop stops there; each pass writes only the
			// bytesRead bytes actually filled.
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
			System.out.println("********** DB File Create Successfully ************ ");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here, whether or not the copy succeeded.
			input.close();
			output.close();

		}
	}

	// copies DriverITM.xml to <empCode>.xml and sets the login id and password to empCode
	private void createDriverITM(String empCode) {
		// Makes a connection settings file for a new user. All checked XML, parser, transformer
		// and I/O errors are printed and swallowed, so postSave carries on without the file.
		String refConnFilePath = "";

		// The settings directory is built from CommonConstants.JBOSSHOME plus a fixed path into
		// the deployed web module; both the template and the new file live there.
		refConnFilePath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator
				+ "deploy" + File.separator + "ibase.ear" + File.separator + "ibase.war" + File.separator + "setting"
				+ File.separator;
		File refConnFile = new File(refConnFilePath + "DriverITM.xml");

		File userWiseConnFile = new File(refConnFilePath + empCode + ".xml");
		try {
			// Compares canonical paths so the target file must resolve inside the settings
			// directory. A code such as "../x" resolves outside it, so the IOException is thrown,
			// caught below and no file is written.
			String settingDirPath = new File(refConnFilePath).getCanonicalPath() + File.separator;
			if (!userWiseConnFile.getCanonicalPath().startsWith(settingDirPath)) {
				throw new IOException("Invalid user code for connection file: " + empCode);
			}
			// The template is copied first and then edited in place, so every other setting in the
			// template carries over unchanged.
			copyDriverITMFile(refConnFile, userWiseConnFile);

			String filepath = refConnFilePath + empCode + ".xml";

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(filepath);
			// Only the first DATABASE element is edited. If the template has none, item(0) is null
			// and the NullPointerException is not one of the caught types, so it reaches postSave.
			Node database = doc.getElementsByTagName("DATABASE").item(0);

			NodeList list = database.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				// Only direct children of DATABASE are matched by exact name; LOGID and
				// LOGPASSWORD are both set to the employee code.
				if ("LOGID".equals(node.getNodeName())) {
					node.setTextContent(empCode);
				}
				if ("LOGPASSWORD".equals(node.getNodeName())) {
					node.setTextContent(empCode);
				}
			}

			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(filepath));
			// The edited document overwrites the copied file using the transformer's default
			// output settings.
			transformer.transform(source, result);

			System.out.println("********** DB File Update Successfully ************ ");

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
		}
	}

	/**
	 * Returns one column of the first row whose whrColName equals whrColvalue, or "" when no row
	 * matches or the value is null. SQL errors propagate to the caller.
	 */
	public String getColValFrmDb(Connection conn, String retColName, String tableName, String whrColName,
			String whrColvalue) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		String findValue = "";

		// Column and table names are pasted into the SQL text and only the value is bound;
		// postSave passes the fixed names fin_entity, site and site_code.
		sql = "SELECT " + retColName + " from " + tableName + " where " + whrColName + "= ?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, whrColvalue);
		rs = pstmt.executeQuery();
		// Only the first row is read, so if several rows match, the database's row order decides
		// the result.
		if (rs.next()) {
			findValue = rs.getString(1);
		}
		rs.close();
		rs = null;
		pstmt.close();
		pstmt = null;

		System.out.println("returning String from getColumnDescr " + findValue);
		// checkNull turns both "no row" and a NULL column into "", so callers cannot tell the two
		// apart.
		return checkNull(findValue);

	}

}
