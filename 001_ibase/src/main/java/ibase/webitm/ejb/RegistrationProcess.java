/*
 * Runs a registration wizard whose forms arrive as XML. It checks fields against lookup tables,
 * fills in defaults and looked-up codes when a column changes, and on save turns one registration
 * into organisation, site, employee, user and enterprise rows. wfValData and itemChanged both
 * choose their work from the form number in objContext, read values from the DOMs through
 * E12GenericUtility, and answer with XML strings. The static domID and lineNo are shared by every
 * instance and are reset at the start of each itemChanged call. postSave works on the caller's
 * connection, inserts its rows in a fixed order, and commits, or rolls back when an exception is
 * thrown. When regst_usr_dump is Y it commits early and starts a thread that imports a schema for
 * the new user, writes the matching driver, datasource and INI files, and mails the user;
 * otherwise it only sends the mail.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.webitm.bean.UserDtlBean;
import ibase.webitm.utility.INIFile;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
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

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Validation, item-change and save hooks for the registration forms, reachable through both the
 * local and the remote interface. parseString and getErrorString are called on this but are not
 * defined here, so they come from ValidatorEJB or above.
 */
@Stateless
public class RegistrationProcess extends ValidatorEJB implements RegistrationProcessLocal,RegistrationProcessRemote { 
     
	/**
	 * Reads column values out of the form DOMs (by name, optionally restricted to one form
	 * number), parses strings into DOMs and serialises them back; every method here goes through
	 * this one instance.
	 */
	private E12GenericUtility genericUtility= new E12GenericUtility();
	
	/**
	 * Shared by every bean instance and thread rather than per request. itemChanged sets it to 1
	 * on entry, getPrevFormValues sets it to 1 for form 1, and the form 3 branch of itemChanged
	 * writes it into the Detail3 domID attribute.
	 */
	static int domID=1;
	/**
	 * Static like domID; itemChanged resets it to 1 at the start of every call.
	 */
	static int lineNo=1;
	

	/**
	 * String entry point for validation: both XML strings are parsed and handed to the Document
	 * overload. Any failure, including malformed XML or a database error inside the overload,
	 * reaches the caller as a single ITMException.
	 */
	@Override
	public String wfValData(String xmlString, String xmlStringDom1,
			String objContext, String editFlag, String xtraParams)
			throws RemoteException, ITMException {
		System.out.println("In wfValDataXml :  ");
		String errString = null;
		Document dom = null;
		Document dom1 = null;

		try {
			System.out.println("**************** \n \n Val xmlString :: \n "
					+ xmlString);
			System.out
					.println("**************** \n\n Val xmlString1 ::\n "
							+ xmlStringDom1);
			dom = parseString(xmlString);
			dom1 = parseString(xmlStringDom1);
			System.out.println(" Value of Dom 1 in wfvaldata is <==> " + dom1);
			System.out.println("88888888 \n\n Dom  in  Enquiry wfValData :: \n"
					+ dom);
			System.out
					.println("88888888 \n\n Dom1  in  Enquiry wfValData :: \n"
							+ dom1);
			errString = this.wfValData(dom, dom1, objContext, editFlag,xtraParams );

		} catch (Exception e) {
			throw new ITMException(e);
		}
		return errString;
	}
	
	/**
	 * Validates one form, chosen by the number in objContext: form 1 checks the organisation
	 * fields of Detail1, form 3 checks the extra phone numbers of Detail3, and any other number
	 * checks nothing. Each failed check records a message code and a field name. After the loop
	 * each code becomes error XML, and the loop stops after the first code whose MESSAGES type is
	 * E. The result is an empty string when nothing failed, otherwise
	 * <Root><Errors>…</Errors></Root>.
	 */
	@Override
	public String wfValData(Document dom, Document dom1, String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException {
		NodeList parentNodeList	= null;
		NodeList childNodeList	= null;
		Node parentNode			= null;
		Node childNode			= null;
		String errorType		= "";
		String childNodeName	= null;

		String errString		= "";
		String errCode			= "";
		int childNodeListLength	= 0;
		String userId			="";
		String orgType          ="";
		String lineOfBusiness   ="";
		int countCode			= 0;
		String countryCode      ="";
		
		int ctr					= 0;
		int cnt					= 0;
		int formNo				= 0;
		// errList and errFields are filled in step, one add to each per failed check, so index i
		// in both lists describes the same error; any new check must add to both.
		ArrayList<String> errList = new ArrayList<String>();
		ArrayList<String> errFields = new ArrayList<String>();
	
		String sql				= "";
	    Connection conn			= null;
		PreparedStatement pstmt = null;
		ResultSet rs 			= null;
		ConnDriver connDriver	= new ConnDriver();
		// Header of the error document. It is closed with </Errors></Root> only when at least one
		// error was found; otherwise the buffer is replaced by an empty one, so the method returns
		// "" for a valid form.
		StringBuffer errStringXml = new StringBuffer("<?xml version = \"1.0\"?> \r\n <Root> <Errors>");
		try{
			// A separate connection with auto-commit off, used only for SELECTs against the lookup
			// tables and MESSAGES; nothing is committed, and the finally block closes it.
			conn = new ConnDriver().getConnectDB("Driver");
			conn.setAutoCommit(false);
			connDriver =null;
		
		// The form number is parsed from objContext. A non-numeric value throws
		// NumberFormatException, which the catch below wraps; a null or blank value leaves formNo
		// at 0, which matches no case.
		if (objContext != null && objContext.trim().length() > 0)
			formNo = Integer.parseInt(objContext);

		switch (formNo) {

		case 1:
			System.out.println("******************** 1 ******************");
			// Only the first Detail1 element is walked. If the DOM has none, item(0) is null and
			// getChildNodes throws, which surfaces as ITMException.
			parentNodeList	= dom.getElementsByTagName("Detail1");
			parentNode		= parentNodeList.item(0);
			childNodeList 	= parentNode.getChildNodes();
			childNodeListLength = childNodeList.getLength();
            
			// The children include whitespace text nodes; only nodes whose names match one of the
			// checks below do anything, and each matching element is checked once per occurrence.
			for(ctr = 0; ctr < childNodeListLength; ctr++) {
				childNode = childNodeList.item(ctr);
				childNodeName = childNode.getNodeName();
                
				if (childNodeName.equalsIgnoreCase("org_name")) {
					// The value is fetched by column name through genericUtility from the whole
					// DOM, not from childNode itself. checkNull followed by trim turns a missing
					// or null value into "", so an absent or all-blank org_name is reported as
					// VMORGNME.
					String orgName = checkNull(genericUtility.getColumnValue("org_name", dom)).trim();

					if(orgName.length() == 0 || orgName.equals("")){
						System.out.println("in code case 1 org_name");
						errCode = "VMORGNME";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
				}
				 // A standalone if rather than part of the else-if chain; the field names are
				 // distinct, so at most one branch matches any node. COUNT always returns one row,
				 // so countCode holds the number of country rows with this code, and zero gives
				 // VMCOUNT1.
				 if (childNodeName.equalsIgnoreCase("count_code")) {
					countryCode = checkNull(genericUtility.getColumnValue("count_code", dom)).trim();
					sql		="Select count(count_code) as count from country where count_code = ?";
					pstmt	= conn.prepareStatement(sql);
					pstmt.setString(1,countryCode);
					rs		= pstmt.executeQuery();
					if (rs.next()) {
						countCode	=  rs.getInt("count");
					}
					System.out.println("countCode :"+countCode);
					if(countCode == 0){
						System.out.println("in code case 1");
						errCode = "VMCOUNT1";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
					
					// The statement and result set are closed right after each lookup and set to
					// null, so the finally block closes only what a thrown exception left open.
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				 }
				
                 // A blank org_type is rejected without a query. Otherwise it must exist in
                 // gencodes under mod_name W_REGISTRATION and fld_name ORG_TYPE; both failures
                 // report the same code, VMORGTPE.
                 if (childNodeName.equalsIgnoreCase("org_type")) {
					orgType = checkNull(genericUtility.getColumnValue("org_type", dom)).trim();
					System.out.println("orgType :"+orgType);
					String orgTypeDesc = checkNull(genericUtility.getColumnValue("org_type", dom)).trim();
					System.out.println("orgTypeDesc :"+orgTypeDesc);
					if(orgTypeDesc.length() == 0 || orgTypeDesc.equals("") ){
						errCode = "VMORGTPE";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}else{
						// gencodes acts as the list of allowed values for a registration field,
						// selected by mod_name and fld_name; only the count of matching fld_value
						// rows matters here.
						sql		="Select count(fld_value) as count from gencodes where mod_name = 'W_REGISTRATION' and fld_NAME = 'ORG_TYPE' and fld_value=? ";
						pstmt	= conn.prepareStatement(sql);
						pstmt.setString(1,orgType);
						rs		= pstmt.executeQuery();
						countCode	= 0;
						if (rs.next()) {
							countCode	=  rs.getInt("count");
						}
						System.out.println("countCode for org type :"+countCode);
						if(countCode == 0){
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
					 // Unlike org_type there is no separate blank check: the trimmed value goes
					 // straight into the gencodes count for LINE_OF_BUSINESS, and a zero count
					 // gives VMLINBUSS.
					 lineOfBusiness = checkNull(genericUtility.getColumnValue("line_of_business", dom)).trim();
					System.out.println("lineOfBusiness :"+lineOfBusiness);
					sql		="Select count(fld_value) as count from gencodes where mod_name = 'W_REGISTRATION' and fld_NAME = 'LINE_OF_BUSINESS' and fld_value=? ";
					pstmt	= conn.prepareStatement(sql);
					pstmt.setString(1,lineOfBusiness);
					rs		= pstmt.executeQuery();
					countCode	= 0;
					if (rs.next()) {
						countCode	=  rs.getInt("count");
					}
					System.out.println("countCode for line_of_business :"+countCode);
					if(countCode == 0){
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
					// state_code must match a STATE.STATE_CODE row; a zero count gives VMSTATCOD.
					String stateCode = checkNull(genericUtility.getColumnValue("state_code", dom)).trim();
					System.out.println("stateCode :"+stateCode);
					sql		="SELECT count(STATE_CODE) as count  FROM STATE WHERE STATE_CODE =? ";
					pstmt	= conn.prepareStatement(sql);
					pstmt.setString(1,stateCode);
					rs		= pstmt.executeQuery();
					countCode	= 0;
					if (rs.next()) {
						countCode	=  rs.getInt("count");
					}
					System.out.println("countCode for state_code :"+countCode);
					if(countCode == 0){
						System.out.println("in code case state_code ");
						errCode = "VMSTATCOD";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				}else if (childNodeName.equalsIgnoreCase("city")) {
					// The city field holds a station code and is checked against
					// STATION.STAN_CODE, matching the STAN_CODE that itemChanged writes into city;
					// a zero count gives VMCITYCD.
					String city = checkNull(genericUtility.getColumnValue("city", dom)).trim();
					System.out.println("city :"+city);
					sql		="SELECT COUNT(STAN_CODE) as count FROM STATION WHERE STAN_CODE =? ";
					pstmt	= conn.prepareStatement(sql);
					pstmt.setString(1,city);
					rs		= pstmt.executeQuery();
					countCode	= 0;
					if (rs.next()) {
						countCode	=  rs.getInt("count");
					}
					System.out.println("countCode for city :"+countCode);
					if(countCode == 0){
						System.out.println("in code case city ");
						errCode = "VMCITYCD";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				}else if (childNodeName.equalsIgnoreCase("year_end")) {
					// Only the exact string -1 is rejected, as VMYREND; every other value, blank
					// included, passes.
					String yearEnd = checkNull(genericUtility.getColumnValue("year_end", dom)).trim();
					System.out.println("year_end :"+yearEnd);
					if("-1".equals(yearEnd)){
						System.out.println("in code case year_end ");
						errCode = "VMYREND";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
				}else if (childNodeName.equalsIgnoreCase("tele1")) {
					// An empty tele1 is allowed. Any other value must parse as a double:
					// 9876543210 passes, 98-765 fails with VMTELENO, and 1e5 also passes because
					// Double.parseDouble accepts exponent notation.
					String tele1 = checkNull(genericUtility.getColumnValue("tele1", dom)).trim();
					System.out.println("tele1 :"+tele1);
					
					if (tele1.length() > 0 && !this.isNumeric(tele1)) {
						System.out.println("Not Valid Number");
						errCode = "VMTELENO";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
				}
			}
			break;
			
		// Form 3 applies the tele1 rule to tele2 and tele3 in the first Detail3 element; both
		// failures report VMTELENO under their own field names.
		case 3:
			System.out.println("******************** 3 ******************");
			parentNodeList	= dom.getElementsByTagName("Detail3");
			parentNode		= parentNodeList.item(0);
			childNodeList 	= parentNode.getChildNodes();
			childNodeListLength = childNodeList.getLength();
            
			for(ctr = 0; ctr < childNodeListLength; ctr++) {
				childNode = childNodeList.item(ctr);
				childNodeName = childNode.getNodeName();
				if (childNodeName.equalsIgnoreCase("tele2")) {
					String tele2 = checkNull(genericUtility.getColumnValue("tele2", dom)).trim();
					System.out.println("tele2 :"+tele2);
					
					if (tele2.length() > 0 && !this.isNumeric(tele2)) {
						System.out.println("Not Valid Number");
						errCode = "VMTELENO";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
				} else if (childNodeName.equalsIgnoreCase("tele3")) {
					String tele3 = checkNull(genericUtility.getColumnValue("tele3", dom)).trim();
					System.out.println("tele3 :"+tele3);
					
					if (tele3.length() > 0 && !this.isNumeric(tele3)) {
						System.out.println("Not Valid Number");
						errCode = "VMTELENO";
						errList.add(errCode);
						errFields.add(childNodeName.toLowerCase());
					}
				}
			}
			break;
		}
		// Error assembly. It runs only when at least one check failed, in the order the fields
		// appeared in the form.
		int errListSize = errList.size();
		cnt			= 0;
		String errFldName = null;
		
		if (errList != null && errListSize > 0) {
			for (cnt = 0; cnt < errListSize; cnt++) {
				errCode	 = errList.get(cnt);
				errFldName = errFields.get(cnt);
				System.out.println("errCode .........."+errCode);
				// getErrorString builds the error XML for one field and message code; userId is
				// still the empty string it was initialised with.
				errString = getErrorString(errFldName, errCode, userId);

				// The message type is read on the same open connection; errorType returns "" when
				// the code is not in MESSAGES, and "" never stops the loop.
				errorType = errorType(conn, errCode);
				if (errString.length() > 0) {
					
					// Keeps everything between <Errors> and <trace>, plus everything from after
					// </trace> up to </Errors>; the 8 skipped characters are the lengths of
					// <Errors> and </trace>. For
					// <Root><Errors><error><a/><trace>t</trace><b/></error></Errors></Root> the
					// appended text is <error><a/><b/></error>. A string lacking any of these tags
					// makes indexOf return -1 and substring throw.
					String bifurErrString = errString.substring(errString.indexOf("<Errors>") + 8, errString.indexOf("<trace>"));
					bifurErrString += errString.substring(errString.indexOf("</trace>") + 8, errString.indexOf("</Errors>")); 
					errStringXml.append(bifurErrString);
					errString = "";

				}
				// The break comes after the append, so the E-type error itself is reported. With
				// codes [W1, E1, W2] where only E1 has type E, the output holds W1 and E1 and
				// drops W2.
				if (errorType.equalsIgnoreCase("E")) {
					break;
				}
			}
			errList.clear();
			errList = null;
			errFields.clear();
			errFields = null;
			errStringXml.append("</Errors> </Root> \r\n");
		}else{
			// An empty buffer, so the caller receives "" and treats the form as valid.
			errStringXml = new StringBuffer("");
		}

	}catch(Exception e){
		e.printStackTrace();
		errString = e.getMessage();
		throw new ITMException(e);
	}finally {
		
		// Closes whatever is still open and then the connection. A failure while closing is
		// rethrown as ITMException, even after a successful validation.
		try {
			if (conn != null) {
				if(pstmt != null){
					pstmt.close();
				}
				if(rs != null){
					rs.close();
				}
				rs = null;
				pstmt = null;
				conn.close();
				conn = null;
			}
		} catch (Exception d) {
			d.printStackTrace();
			throw new ITMException(d);
		
		}
		conn = null;
	}
	errString = errStringXml.toString();
	return errString;
 }

	/**
	 * String entry point for item change. All three XML strings are parsed and the Document
	 * overload does the work. Unlike wfValData, an exception here is only printed, and the caller
	 * receives an empty string instead of an ITMException.
	 */
	@Override
	public String itemChanged(String xmlString, String xmlStringDom1,
			String xmlStringDom2, String objContext, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException,
			ITMException {
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String valueXmlString = "";

		try {
			System.out.println("xmlString :: " + xmlString);
			System.out.println("xmlString1 :: " + xmlStringDom1);
			System.out.println("xmlString2 :: " + xmlStringDom2);
			dom = parseString(xmlString);
			dom1 = parseString(xmlStringDom1);
			dom2 = parseString(xmlStringDom2);
			valueXmlString = this.itemChanged(dom, dom1, dom2,
					objContext, currentColumn, editFlag, xtraParams);
		} catch (Exception e) {
			System.out.println("Exception : [JvVal][itemChanged( String, String )] :==>\n"
							+ e.getMessage());
		}
		return valueXmlString;
	}
	
	/**
	 * Builds the reply for a changed column on form 1, 2 or 3. Whatever the branch, the reply has
	 * the shape <Root><header><editFlag>…</editFlag></header><DetailN …>…</DetailN></Root>. The
	 * itm_default column supplies a full set of defaults. A column ending in _descr is mapped back
	 * to its code through a lookup on the description read from dom2. dom is used to detect and
	 * copy values already entered on the current form.
	 */
	@Override
    public String itemChanged(Document dom, Document dom1, Document dom2,
			String objContext, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException, ITMException {
		StringBuffer valueXmlString = new StringBuffer();
		String sql = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnDriver connDriver = new ConnDriver();
		Document previousDom = null;
		// Both static counters are reset on every call; since they are class-wide, the reset is
		// seen by all instances.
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
		String regstUsrDump = "";

		try {

			conn = new ConnDriver().getConnectDB("Driver");
			conn.setAutoCommit(false);
			connDriver = null;
			
			System.out.println("currentColumn =[" + currentColumn
					+ "]");
			// The transaction id from xtraParams keys the user_registration lookup in the form 1
			// default branch.
			tranId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
					"tranId");
			System.out.println("itemChanged::TranId:" + tranId);
			
			System.out.println("******************Inside ItemChange***********");
			
			int currentFormNo = 0;
			// Same form-number rule as wfValData; 0 or an unknown number produces a reply holding
			// only the header and </Root>.
			if (objContext != null && objContext.trim().length() > 0) {
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("************ currentFormNo ******** "+ currentFormNo);
			// editFlag is echoed back inside the header for every form.
			valueXmlString = new StringBuffer(
					"<?xml version = \"1.0\"?> <Root> <header> <editFlag>").append(editFlag)
					.append("</editFlag> </header>");
				
			switch (currentFormNo) {
		
				case 1:

					System.out.println("*************** in Case 1 ************* ");
					// Detail1 is always emitted with domID 1, independent of the static domID.
					valueXmlString.append("<Detail1 domID='1'>");
				
				   // Default branch for form 1. It first adds the country row with the fixed
				   // COUNT_CODE (code, description and currency) and the fixed W_REGISTRATION
				   // time-zone row. If the form already holds values it echoes them back;
				   // otherwise it sends a blank skeleton plus the user fields of the registration
				   // found by tranId. A null currentColumn throws here and is wrapped as
				   // ITMException.
				   if (currentColumn.trim().equalsIgnoreCase("itm_default")){
					System.out.println("In itm_default Method dom2 :" + dom2);
					 email_addr 		= checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
					 System.out.println("email_addr dom in if loop  :1:"+email_addr);
					 
					 // If no country row has this fixed code, no country tags are added at this
					 // point.
					 sql = "SELECT COUNT_CODE, DESCR AS COUNT_DESCR, CURR_CODE  FROM COUNTRY WHERE COUNT_CODE='IND'";
					 pstmt = conn.prepareStatement(sql);
					 rs = pstmt.executeQuery();
					 if(rs.next())
					 {
						count_code  = checkNull(rs.getString("COUNT_CODE")).trim();
						System.out.println("count_code==" + count_code);
						
						countDescr   = checkNull(rs.getString("COUNT_DESCR")).trim();
						
						String currency_code=checkNull(rs.getString("CURR_CODE")).trim();
						valueXmlString.append("<count_code>").append("<![CDATA[").append(count_code).append("]]>").append("</count_code>\r\n");
						valueXmlString.append("<count_descr>").append("<![CDATA[").append(countDescr).append("]]>").append("</count_descr>\r\n");
						valueXmlString.append("<curr_code>").append("<![CDATA[").append(currency_code).append("]]>").append("</curr_code>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
					// Fixed TIME_ZONE entry under W_REGISTRATION; both its code and its
					// description are sent when the row exists.
					sql = "SELECT FLD_VALUE AS TIME_ZONE, DESCR AS TIME_ZONE_DESCR FROM GENCODES " +
						  "WHERE FLD_NAME='TIME_ZONE' AND MOD_NAME='W_REGISTRATION' " +
						  "and FLD_VALUE='232'";
					pstmt = conn.prepareStatement(sql);
					rs = pstmt.executeQuery();
					if(rs.next())
					 {
						System.out.println("time_zone_descr==" + checkNull(rs.getString("TIME_ZONE_DESCR")).trim().toString());
						valueXmlString.append("<time_zone>").append("<![CDATA[").append(checkNull(rs.getString("TIME_ZONE")).trim()).append("]]>").append("</time_zone>\r\n");
						valueXmlString.append("<time_zone_descr>").append("<![CDATA[").append(checkNull(rs.getString("TIME_ZONE_DESCR")).trim()).append("]]>").append("</time_zone_descr>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
					// preDomExists is true when any child of Detail1 in dom has text. In that case
					// the entered values are sent back so the defaults do not wipe them, and
					// count_code, count_descr, curr_code, time_zone and time_zone_descr then
					// appear twice: first with the looked-up defaults, then with the form's
					// values.
					boolean blnPre = preDomExists(dom, Integer.toString(currentFormNo));
					if(blnPre)
					{
						email_addr 		= checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
						System.out.println("email_addr dom :1:"+email_addr);
						// getPrevFormValues returns the serialised Detail1 elements without an
						// enclosing root. Wrapping them in <Root> again gives a single document
						// that getColumnValue can read with form number 1.
						preFormDet = getPrevFormValues(dom, currentFormNo + "", "email_id");
						System.out.println("preFormDet :<Root>"+preFormDet+"</Root>");
						previousDom = parseString("<Root>"+preFormDet+"</Root>");
						email_addr = checkNull(genericUtility.getColumnValue("email_id", previousDom, "1"));
						org_name = checkNull(genericUtility.getColumnValue("org_name", previousDom, "1"));
						count_code = checkNull(genericUtility.getColumnValue("count_code", previousDom, "1"));
						countDescr = checkNull(genericUtility.getColumnValue("count_descr", previousDom, "1"));
						System.out.println("email_addr :"+email_addr+" --- org_name :"+org_name+" --- count_code :"+count_code+" --- countDescr :"+countDescr);
						valueXmlString.append("<email_id>").append("<![CDATA[").append(email_addr).append("]]>").append("</email_id>\r\n");
						valueXmlString.append("<org_name>").append("<![CDATA[").append(org_name).append("]]>").append("</org_name>\r\n");
						valueXmlString.append("<count_code>").append("<![CDATA[").append(count_code).append("]]>").append("</count_code>\r\n");
						valueXmlString.append("<count_descr>").append("<![CDATA[").append(countDescr).append("]]>").append("</count_descr>\r\n");
						valueXmlString.append("<display_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("display_name", previousDom, "1"))).append("]]>").append("</display_name>\r\n");
						valueXmlString.append("<legal_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("legal_name", previousDom, "1"))).append("]]>").append("</legal_name>\r\n");
						valueXmlString.append("<org_type>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_type", previousDom, "1"))).append("]]>").append("</org_type>\r\n");
						valueXmlString.append("<org_type_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_type_descr", previousDom, "1"))).append("]]>").append("</org_type_descr>\r\n");
						valueXmlString.append("<line_of_business>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("line_of_business", previousDom, "1"))).append("]]>").append("</line_of_business>\r\n");
						valueXmlString.append("<line_of_buss_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("line_of_buss_descr", previousDom, "1"))).append("]]>").append("</line_of_buss_descr>\r\n");
						valueXmlString.append("<addr1>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr1", previousDom, "1"))).append("]]>").append("</addr1>\r\n");
						valueXmlString.append("<addr2>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr2", previousDom, "1"))).append("]]>").append("</addr2>\r\n");
						valueXmlString.append("<addr3>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr3", previousDom, "1"))).append("]]>").append("</addr3>\r\n");
						valueXmlString.append("<curr_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("curr_code", previousDom, "1"))).append("]]>").append("</curr_code>\r\n");
						valueXmlString.append("<state_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("state_code", previousDom, "1"))).append("]]>").append("</state_code>\r\n");
						valueXmlString.append("<state_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("state_descr", previousDom, "1"))).append("]]>").append("</state_descr>\r\n");
						valueXmlString.append("<city>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("city", previousDom, "1"))).append("]]>").append("</city>\r\n");
						valueXmlString.append("<station_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("station_descr", previousDom, "1"))).append("]]>").append("</station_descr>\r\n");
						valueXmlString.append("<time_zone>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("time_zone", previousDom, "1"))).append("]]>").append("</time_zone>\r\n");
						valueXmlString.append("<time_zone_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("time_zone_descr", previousDom, "1"))).append("]]>").append("</time_zone_descr>\r\n");
						valueXmlString.append("<year_end>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("year_end", previousDom, "1"))).append("]]>").append("</year_end>\r\n");
						valueXmlString.append("<tele1>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("tele1", previousDom, "1"))).append("]]>").append("</tele1>\r\n");
						valueXmlString.append("<pin>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("pin", previousDom, "1"))).append("]]>").append("</pin>\r\n");
						valueXmlString.append("<user_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("user_name", previousDom, "1"))).append("]]>").append("</user_name>\r\n");
						valueXmlString.append("<last_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("last_name", previousDom, "1"))).append("]]>").append("</last_name>\r\n");
						valueXmlString.append("<status>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("status", previousDom, "1"))).append("]]>").append("</status>\r\n");
						valueXmlString.append("<pass_wd_sha>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("pass_wd_sha", previousDom, "1"))).append("]]>").append("</pass_wd_sha>\r\n");
						// contact_pers is filled from user_name, not from a contact_pers column;
						// the registration branch below does the same with USER_NAME.
						valueXmlString.append("<contact_pers>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("user_name", previousDom, "1"))).append("]]>").append("</contact_pers>\r\n");
						valueXmlString.append("<contact_no>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_no", previousDom, "1"))).append("]]>").append("</contact_no>\r\n");
						valueXmlString.append("<user_id>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("user_id", previousDom, "1"))).append("]]>").append("</user_id>\r\n");
						valueXmlString.append("<site_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("site_code", previousDom, "1"))).append("]]>").append("</site_code>\r\n");
						valueXmlString.append("<regst_usr_dump>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("regst_usr_dump", previousDom, "1"))).append("]]>").append("</regst_usr_dump>\r\n");
						
					}
					else
					{
						
						// The literal EmailAddress is a placeholder value; postSave sends no
						// registration mail in its non-import path when email_id still equals it,
						// ignoring case.
						valueXmlString.append("<email_id>").append("<![CDATA[EmailAddress]]>").append("</email_id>\r\n");
						valueXmlString.append("<org_name>").append("<![CDATA[]]>").append("</org_name>\r\n");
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
						valueXmlString.append("<line_of_buss_descr>").append("<![CDATA[]]>").append("</line_of_buss_descr>\r\n");
						valueXmlString.append("<curr_descr>").append("<![CDATA[]]>").append("</curr_descr>\r\n");
						valueXmlString.append("<curr_code>").append("<![CDATA[]]>").append("</curr_code>\r\n");
					
						valueXmlString.append("<pin>").append("<![CDATA[]]>").append("</pin>\r\n");
						valueXmlString.append("<tele1>").append("<![CDATA[]]>").append("</tele1>\r\n");
						
						System.out.println("<---- tranId --- >"+ tranId);
						// Every column of the registration row whose tran_id matches the tranId
						// from xtraParams; with no match, none of the user fields below are added.
						sql = "Select * from user_registration where tran_id= ?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, tranId);
						rs = pstmt.executeQuery();
						if(rs.next()) {
							valueXmlString.append("<user_name>").append("<![CDATA[").append(checkNull(rs.getString("USER_NAME")).trim()).append("]]>").append("</user_name>\r\n");
							valueXmlString.append("<last_name>").append("<![CDATA[").append(checkNull(rs.getString("LAST_NAME")).trim()).append("]]>").append("</last_name>\r\n");
							valueXmlString.append("<status>").append("<![CDATA[").append(checkNull(rs.getString("STATUS")).trim()).append("]]>").append("</status>\r\n");
							valueXmlString.append("<pass_wd_sha>").append("<![CDATA[").append(checkNull(rs.getString("PASS_WD_SHA")).trim()).append("]]>").append("</pass_wd_sha>\r\n");
							valueXmlString.append("<contact_pers>").append("<![CDATA[").append(checkNull(rs.getString("USER_NAME")).trim()).append("]]>").append("</contact_pers>\r\n");
							valueXmlString.append("<contact_no>").append("<![CDATA[").append(checkNull(rs.getString("contact_no")).trim()).append("]]>").append("</contact_no>\r\n");
							
							valueXmlString.append("<user_id>").append("<![CDATA[").append(checkNull(rs.getString("user_id")).trim()).append("]]>").append("</user_id>\r\n");
							valueXmlString.append("<site_code>").append("<![CDATA[").append(checkNull(rs.getString("site_code")).trim()).append("]]>").append("</site_code>\r\n");
							valueXmlString.append("<email_id>").append("<![CDATA[").append(checkNull(rs.getString("EMAIL_ID")).trim()).append("]]>").append("</email_id>\r\n");
							valueXmlString.append("<contact_no>").append("<![CDATA[").append(checkNull(rs.getString("CONTACT_NO")).trim()).append("]]>").append("</contact_no>\r\n");
						}
						pstmt.close();
						rs.close();
						pstmt = null;
						rs = null;
						
						// regstUsrDump is never assigned in this method, so this tag is always
						// sent empty. postSave starts the schema import only when the field equals
						// Y, ignoring case.
						valueXmlString.append("<regst_usr_dump>").append("<![CDATA[").append(regstUsrDump).append("]]>").append("</regst_usr_dump>\r\n");
					    
						 // Fixed defaults for password frequency, the attendance and lock flags,
						 // and the wrong-login count; postSave copies them from the form into the
						 // PASSWD_FREQ, ASCERTAIN_ATTENDANCE, ACCT_LOCK and WRONG_LOGIN_CNT
						 // columns of the new users row.
						 valueXmlString.append("<passwd_freq>").append("<![CDATA[").append("120").append("]]>").append("</passwd_freq>\r\n");
						 valueXmlString.append("<ascertain_attendance>").append("<![CDATA[").append("N").append("]]>").append("</ascertain_attendance>\r\n");
						 valueXmlString.append("<acct_lock>").append("<![CDATA[").append("N").append("]]>").append("</acct_lock>\r\n");	
						 valueXmlString.append("<wrong_login_count>").append("<![CDATA[").append("3").append("]]>").append("</wrong_login_count>\r\n");
						System.out.println("regstUsrDump = "+ regstUsrDump);
			        }
				}
			   else if (currentColumn.trim().equalsIgnoreCase("count_descr"))
			   {
				   // The country description is read from dom2 (form 1) and mapped to count_code
				   // by an exact match on COUNTRY.DESCR. The currency is then read for that code,
				   // so one change to the description fills both count_code and curr_code. If no
				   // country matches, an empty count_code tag is sent.
				   System.out.println(" in  count_descr item chnage");
				   countDescr = genericUtility.getColumnValue("count_descr", dom2, "1");

				   sql = "select count_code  from COUNTRY where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						count_code = checkNull(rs.getString("count_code")).trim();
						valueXmlString.append("<count_code>").append("<![CDATA[").append(checkNull(rs.getString("count_code")).trim()).append("]]>").append("</count_code>\r\n");
					}
					else
					valueXmlString.append("<count_code>").append("<![CDATA[]]>").append("</count_code>\r\n");
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
					
					// Runs even when the first lookup found nothing; count_code then keeps the
					// value it was initialised with, and an empty curr_code tag is sent when no
					// currency row comes back.
					sql = "Select curr_code from country where count_code= ? ";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, count_code);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<curr_code>").append("<![CDATA[").append(checkNull(rs.getString("curr_code")).trim()).append("]]>").append("</curr_code>\r\n");
					}
					else
					valueXmlString.append("<curr_code>").append("<![CDATA[]]>").append("</curr_code>\r\n");
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
					
					
				}
			   
              else if(currentColumn.trim().equalsIgnoreCase("state_descr"))
		      {
				   // Exact match on STATE.DESCR; if several states share a description, whichever
				   // row the database returns first is used.
				   stateDescr = genericUtility.getColumnValue("state_descr", dom2, "1");
				   System.out.println(" in  state_descr item chnage  stateDescr is="+stateDescr);

				   sql = "SELECT STATE_CODE  FROM STATE WHERE DESCR= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, stateDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<state_code>").append("<![CDATA[").append(checkNull(rs.getString("STATE_CODE")).trim()).append("]]>").append("</state_code>\r\n");
					}
					else
					valueXmlString.append("<state_code>").append("<![CDATA[]]>").append("</state_code>\r\n");
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
		      }
              else if(currentColumn.trim().equalsIgnoreCase("station_descr"))
		     {
            	 // The station description maps to STAN_CODE, which is written into the city tag;
            	 // wfValData later checks city against STATION.STAN_CODE.
            	 stationDescr = genericUtility.getColumnValue("station_descr", dom2, "1");
				 System.out.println(" in  station_descr item chnage  stationDescr is="+stationDescr);

				 sql = "SELECT STAN_CODE FROM STATION WHERE DESCR= ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, stationDescr);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					valueXmlString.append("<city>").append("<![CDATA[").append(checkNull(rs.getString("STAN_CODE")).trim()).append("]]>").append("</city>\r\n");
				}
				else
				valueXmlString.append("<city>").append("<![CDATA[]]>").append("</city>\r\n");
				pstmt.close();
				rs.close();
				pstmt = null;
				rs = null;
		      }
               else if(currentColumn.trim().equalsIgnoreCase("line_of_buss_descr"))
		      {
				   // The description is looked up in gencodes by descr alone and the FLD_VALUE
				   // comes back under the alias LINE_OF_BUSINESS; countDescr is only reused as a
				   // holder for the description.
				   System.out.println(" in  line_of_buss_descr item chnage");
				   countDescr = genericUtility.getColumnValue("line_of_buss_descr", dom2, "1");

				   sql = "select FLD_VALUE as LINE_OF_BUSINESS from gencodes where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						// JDBC matches column labels without regard to case, so the lower-case
						// name finds the LINE_OF_BUSINESS alias.
						valueXmlString.append("<line_of_business>").append("<![CDATA[").append(checkNull(rs.getString("line_of_business")).trim()).append("]]>").append("</line_of_business>\r\n");
					}
					else
					valueXmlString.append("<line_of_business>").append("<![CDATA[]]>").append("</line_of_business>\r\n");
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
		      }
               else if(currentColumn.trim().equalsIgnoreCase("org_type_descr"))
		       {
				   // Same pattern as line_of_buss_descr: the gencodes descr maps to FLD_VALUE
				   // under the alias ORG_TYPE.
				   System.out.println(" in  org_type_descr item chnage");
				   countDescr = genericUtility.getColumnValue("org_type_descr", dom2, "1");

				   sql = "select FLD_VALUE as ORG_TYPE from gencodes where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<org_type>").append("<![CDATA[").append(checkNull(rs.getString("ORG_TYPE")).trim()).append("]]>").append("</org_type>\r\n");
					}
					else
					valueXmlString.append("<org_type>").append("<![CDATA[]]>").append("</org_type>\r\n");
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
		      }
               else if(currentColumn.trim().equalsIgnoreCase("curr_descr"))
		     {
			      // Currency description to curr_code via the currency table; an empty tag is sent
			      // when nothing matches.
			      System.out.println(" in  curr_descr item chnage");
			      countDescr = genericUtility.getColumnValue("curr_descr", dom2, "1");

				   sql = "Select curr_code from currency where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<curr_code>").append("<![CDATA[").append(checkNull(rs.getString("curr_code")).trim()).append("]]>").append("</curr_code>\r\n");
					}
					else
					valueXmlString.append("<curr_code>").append("<![CDATA[]]>").append("</curr_code>\r\n");
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
		      }
				else if(currentColumn.trim().equalsIgnoreCase("time_zone_descr"))
		       {
				   // Time-zone description to FLD_VALUE via gencodes; an empty time_zone tag is
				   // sent when nothing matches.
				   System.out.println(" in  time_zone_descr item chnage");
				   countDescr = genericUtility.getColumnValue("time_zone_descr", dom2, "1");

				   sql = "Select FLD_VALUE as time_zone from gencodes where descr= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, countDescr);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						valueXmlString.append("<time_zone>").append("<![CDATA[").append(checkNull(rs.getString("time_zone")).trim()).append("]]>").append("</time_zone>\r\n");
					}
					else
					valueXmlString.append("<time_zone>").append("<![CDATA[]]>").append("</time_zone>\r\n");
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
		      }
			   
			   					
						// Closes Detail1 whichever column changed; a column with no branch above
						// yields an empty Detail1.
						valueXmlString.append("</Detail1>");
						System.out.println(" valueXmlString  in cae 1 is="+valueXmlString.toString());
						break;

		// Form 2 answers only itm_default, and then with empty values for the organisation fields;
		// any other column gets an empty Detail2.
		case 2:
			System.out.println("*************** in Case 2 ************* ");
			valueXmlString.append("<Detail2 domID='1'>");
		    // Every field listed here is sent as an empty CDATA section, clearing it on the form.
		    if (currentColumn.trim().equalsIgnoreCase("itm_default"))
			 {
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
				valueXmlString.append("<line_of_buss_descr>").append("<![CDATA[]]>").append("</line_of_buss_descr>\r\n");
				valueXmlString.append("<curr_descr>").append("<![CDATA[]]>").append("</curr_descr>\r\n");
				valueXmlString.append("<time_zone_descr>").append("<![CDATA[]]>").append("</time_zone_descr>\r\n");
			 }
					valueXmlString.append("</Detail2>");
					System.out.println(" valueXmlString  in cae 2 is="+valueXmlString.toString());
					break;
	
			case 3:
				System.out.println("*************** in Case 3 ************* ");
				// count is set but not read in this branch.
				count = 0;
				// The domID attribute takes the static counter, which this call has just reset to
				// 1; selected is fixed at N.
				valueXmlString.append("<Detail3 domID='"+domID+"' selected='N'>");
				// A fixed attribute element carrying empty pkNames, status N, updateFlag A and
				// selected N; it is sent for every form 3 reply, not only for itm_default.
				valueXmlString.append("<attribute pkNames='' status='N' updateFlag='A' selected='N' />\r\n");
				if (currentColumn.trim().equalsIgnoreCase("itm_default")) {
					
				email_addr = checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
				System.out.println("IN case 3 email_addr outer dom :1:"+email_addr);
				// If Detail3 already holds any value, the entered values are echoed back.
				// Otherwise the form is pre-filled from the form 1 values in dom2 and from the
				// user_registration row matching that email.
				if(preDomExists(dom, Integer.toString(currentFormNo)))
				{
					previousDom = null;
					email_addr 		= checkNull(genericUtility.getColumnValue("email_id", dom, "1"));
					System.out.println("IN case 3 email_addr dom :1:"+email_addr);
					preFormDet = getPrevFormValues(dom, currentFormNo + "", "email_id");
					System.out.println("preFormDet :<Root>"+preFormDet+"</Root>");
					previousDom = parseString("<Root>"+preFormDet+"</Root>");
					// Each field is read from the copy of Detail3 with form number 3, so values
					// entered earlier on this step survive an itm_default.
					valueXmlString.append("<user_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("user_name", previousDom, "3"))).append("]]>").append("</user_name>\r\n");
					valueXmlString.append("<last_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("last_name", previousDom, "3"))).append("]]>").append("</last_name>\r\n");
					valueXmlString.append("<pass_wd_sha>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("pass_wd_sha", previousDom, "3"))).append("]]>").append("</pass_wd_sha>\r\n");
					valueXmlString.append("<email_id>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("email_id", previousDom, "3"))).append("]]>").append("</email_id>\r\n");
					valueXmlString.append("<status>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("status", previousDom, "3"))).append("]]>").append("</status>\r\n");
					valueXmlString.append("<org_type>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_type", previousDom, "3"))).append("]]>").append("</org_type>\r\n");
					valueXmlString.append("<org_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_name", previousDom, "3"))).append("]]>").append("</org_name>\r\n");
					valueXmlString.append("<display_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("display_name", previousDom, "3"))).append("]]>").append("</display_name>\r\n");
					valueXmlString.append("<legal_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("legal_name", previousDom, "3"))).append("]]>").append("</legal_name>\r\n");
					valueXmlString.append("<line_of_business>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("line_of_business", previousDom, "3"))).append("]]>").append("</line_of_business>\r\n");
					valueXmlString.append("<addr1>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr1", previousDom, "3"))).append("]]>").append("</addr1>\r\n");
					valueXmlString.append("<addr2>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr2", previousDom, "3"))).append("]]>").append("</addr2>\r\n");
					valueXmlString.append("<addr3>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr3", previousDom, "3"))).append("]]>").append("</addr3>\r\n");
					valueXmlString.append("<city>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("city", previousDom, "3"))).append("]]>").append("</city>\r\n");
					valueXmlString.append("<state_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("state_code", previousDom, "3"))).append("]]>").append("</state_code>\r\n");
					valueXmlString.append("<pin>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("pin", previousDom, "3"))).append("]]>").append("</pin>\r\n");
					valueXmlString.append("<count_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("count_code", previousDom, "3"))).append("]]>").append("</count_code>\r\n");
					valueXmlString.append("<contact_pers>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_pers", previousDom, "3"))).append("]]>").append("</contact_pers>\r\n");
					valueXmlString.append("<contact_no>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_no", previousDom, "3"))).append("]]>").append("</contact_no>\r\n");
					valueXmlString.append("<contact_email>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_email", previousDom, "3"))).append("]]>").append("</contact_email>\r\n");
					valueXmlString.append("<tele1>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("tele1", previousDom, "3"))).append("]]>").append("</tele1>\r\n");
					valueXmlString.append("<tele2>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("tele2", previousDom, "3"))).append("]]>").append("</tele2>\r\n");
					valueXmlString.append("<tele3>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("tele3", previousDom, "3"))).append("]]>").append("</tele3>\r\n");
					valueXmlString.append("<curr_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("curr_code", previousDom, "3"))).append("]]>").append("</curr_code>\r\n");
					valueXmlString.append("<time_zone>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("time_zone", previousDom, "3"))).append("]]>").append("</time_zone>\r\n");
					valueXmlString.append("<year_end>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("year_end", previousDom, "3"))).append("]]>").append("</year_end>\r\n");
					valueXmlString.append("<count_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("count_descr", previousDom, "3"))).append("]]>").append("</count_descr>\r\n");
					valueXmlString.append("<state_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("state_descr", previousDom, "3"))).append("]]>").append("</state_descr>\r\n");
					valueXmlString.append("<station_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("station_descr", previousDom, "3"))).append("]]>").append("</station_descr>\r\n");
					valueXmlString.append("<line_of_buss_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("line_of_buss_descr", previousDom, "3"))).append("]]>").append("</line_of_buss_descr>\r\n");
					valueXmlString.append("<org_type_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_type_descr", previousDom, "3"))).append("]]>").append("</org_type_descr>\r\n");
					valueXmlString.append("<time_zone_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("time_zone_descr", previousDom, "3"))).append("]]>").append("</time_zone_descr>\r\n");
					valueXmlString.append("<contact_addr1>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_addr1", previousDom, "3"))).append("]]>").append("</contact_addr1>\r\n");
					valueXmlString.append("<contact_addr2>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_addr2", previousDom, "3"))).append("]]>").append("</contact_addr2>\r\n");
					valueXmlString.append("<contact_addr3>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_addr3", previousDom, "3"))).append("]]>").append("</contact_addr3>\r\n");
				}else{
				 // These four values come from dom2 for form 1; only email_addr is used further,
				 // as the key of the registration lookup.
				 email_addr = genericUtility.getColumnValue("email_id", dom2, "1"); 
				 org_name = genericUtility.getColumnValue("org_name", dom2, "1");
				 count_code = genericUtility.getColumnValue("count_code", dom2, "1");
				 countDescr = genericUtility.getColumnValue("count_descr", dom2, "1");
					
				 System.out.println("******** email_addr ********** :" + email_addr);
				 System.out.println("******** org_name ********** :" + org_name);
				 System.out.println("******** count_code ********** :" + count_code);
				 System.out.println("******** count_descr ********** :" + countDescr);
					// With no registration row for this email, the user fields (email, names,
					// status, password hash, contact) are left out of the reply.
					sql = "Select * from user_registration where email_id= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, email_addr);
					rs = pstmt.executeQuery();
					if (rs.next()) 
					{
						valueXmlString.append("<email_id>").append("<![CDATA[").append(checkNull(rs.getString("EMAIL_ID")).trim()).append("]]>").append("</email_id>\r\n");
						
						valueXmlString.append("<user_name>").append("<![CDATA[").append(checkNull(rs.getString("USER_NAME")).trim()).append("]]>").append("</user_name>\r\n");
						valueXmlString.append("<last_name>").append("<![CDATA[").append(checkNull(rs.getString("LAST_NAME")).trim()).append("]]>").append("</last_name>\r\n");
						valueXmlString.append("<status>").append("<![CDATA[").append(checkNull(rs.getString("STATUS")).trim()).append("]]>").append("</status>\r\n");
						valueXmlString.append("<pass_wd_sha>").append("<![CDATA[").append(checkNull(rs.getString("PASS_WD_SHA")).trim()).append("]]>").append("</pass_wd_sha>\r\n");
						valueXmlString.append("<contact_pers>").append("<![CDATA[").append(checkNull(rs.getString("USER_NAME")).trim()).append("]]>").append("</contact_pers>\r\n");
						valueXmlString.append("<contact_no>").append("<![CDATA[").append(checkNull(rs.getString("contact_no")).trim()).append("]]>").append("</contact_no>\r\n");
					}
					pstmt.close();
					rs.close();
					pstmt = null;
					rs = null;
				
					// The remaining organisation fields are copied unchanged from form 1 in dom2,
					// so form 3 starts with what was entered on form 1.
					valueXmlString.append("<count_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("count_code", dom2, "1"))).append("]]>").append("</count_code>\r\n");
					valueXmlString.append("<org_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_name", dom2, "1"))).append("]]>").append("</org_name>\r\n");
					valueXmlString.append("<count_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("count_descr", dom2, "1"))).append("]]>").append("</count_descr>\r\n");
					valueXmlString.append("<display_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("display_name", dom2, "1"))).append("]]>").append("</display_name>\r\n");
					valueXmlString.append("<legal_name>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("legal_name", dom2, "1"))).append("]]>").append("</legal_name>\r\n");
					valueXmlString.append("<addr1>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr1", dom2, "1"))).append("]]>").append("</addr1>\r\n");
					valueXmlString.append("<addr2>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr2", dom2, "1"))).append("]]>").append("</addr2>\r\n");
					valueXmlString.append("<addr3>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("addr3", dom2, "1"))).append("]]>").append("</addr3>\r\n");
					valueXmlString.append("<curr_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("curr_code", dom2, "1"))).append("]]>").append("</curr_code>\r\n");
					valueXmlString.append("<org_type>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_type", dom2, "1"))).append("]]>").append("</org_type>\r\n");
					valueXmlString.append("<line_of_business>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("line_of_business", dom2, "1"))).append("]]>").append("</line_of_business>\r\n");
					valueXmlString.append("<org_type_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("org_type_descr", dom2, "1"))).append("]]>").append("</org_type_descr>\r\n");
					valueXmlString.append("<line_of_buss_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("line_of_buss_descr", dom2, "1"))).append("]]>").append("</line_of_buss_descr>\r\n");
					valueXmlString.append("<time_zone_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("time_zone_descr", dom2, "1"))).append("]]>").append("</time_zone_descr>\r\n");
					valueXmlString.append("<time_zone>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("time_zone", dom2, "1"))).append("]]>").append("</time_zone>\r\n");
					valueXmlString.append("<year_end>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("year_end", dom2, "1"))).append("]]>").append("</year_end>\r\n");
					valueXmlString.append("<state_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("state_descr", dom2, "1"))).append("]]>").append("</state_descr>\r\n");
					valueXmlString.append("<station_descr>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("station_descr", dom2, "1"))).append("]]>").append("</station_descr>\r\n");
					valueXmlString.append("<city>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("city", dom2, "1"))).append("]]>").append("</city>\r\n");
					valueXmlString.append("<station_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("station_code", dom2, "1"))).append("]]>").append("</station_code>\r\n");
					valueXmlString.append("<state_code>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("state_code", dom2, "1"))).append("]]>").append("</state_code>\r\n");
					valueXmlString.append("<tele1>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("tele1", dom2, "1"))).append("]]>").append("</tele1>\r\n");
					valueXmlString.append("<pin>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("pin", dom2, "1"))).append("]]>").append("</pin>\r\n");
					valueXmlString.append("<contact_email>").append("<![CDATA[").append(checkNull(genericUtility.getColumnValue("contact_email", dom2, "1"))).append("]]>").append("</contact_email>\r\n");
				}
			           
					}
					valueXmlString.append("</Detail3>\r\n");
					break;
			}

			// Closes the document for every form, including forms with no case, where only the
			// header precedes it.
			valueXmlString.append("</Root>");
		} catch (Exception e) {
			// Errors are rethrown here; the string overload of itemChanged catches them and
			// returns "".
			e.printStackTrace();
			System.out.println("Exception ::" + e.getMessage());
			throw new ITMException(e);
		} finally {
			// Closes any statement and result set left open by an exception, then the connection;
			// errors while closing are only printed.
			try {
				if (conn != null) {
					if(pstmt != null){
						pstmt.close();
					}
					if(rs != null){
						rs.close();
					}
					rs = null;
					pstmt = null;
					conn.close();
					conn = null;
				}
			} catch (Exception d) {
				d.printStackTrace();
			}
		}
		System.out.println("\n****ValueXmlString :" + valueXmlString.toString()
				+ ":********");
		return valueXmlString.toString();
	}
	
	/**
	 * Parses the saved XML and reads email_id from form 1, then returns an empty string; a parse
	 * failure is rethrown as ITMException. The connection belongs to the caller and is neither
	 * committed nor closed here.
	 */
	@Override
	public String preSave(String domString, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException {
		String retString = "";
		PreparedStatement pstmt 	= null;
		ResultSet rs			 	= null;
		Document dom 				= null;
		String sql 					= "";
		int count 					= 0;
		String status 				= "";
		try {
			dom 						= genericUtility.parseString(domString);

			String emailID 	= genericUtility.getColumnValue("email_id", dom, "1");
			System.out.println("emailID in pre Save :" + emailID);
			if(emailID != null && emailID.length() >0){
				
			}

		}catch(Exception e){
			System.out.println("Exception :RegistrationProcess : :==>\n"+ e.getMessage());
			throw new ITMException(e);
		}finally{
			try {
				if (conn != null) {
					if(rs != null){
						rs.close();
					}
					rs = null;
					if(pstmt != null){
						pstmt.close();
					}
					pstmt = null;
				}
			} catch (Exception e) {
				System.out.println("Exception :RegistrationProcess : :==>\n"	+ e.getMessage());
				throw new ITMException(e);
			}
		}
		return retString;
	}

	// Looks up the message type; the caller's connection stays open
	private String errorType(Connection conn, String errorCode)
	{
		// Stays "" when no MESSAGES row matches or the query fails.
		String msgType = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String sql = " SELECT MSG_TYPE FROM MESSAGES WHERE MSG_NO =   ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, errorCode);
			rs = pstmt.executeQuery();
			// If several rows share the message number, the value from the last row read is kept.
			while (rs.next())
			{
				msgType = rs.getString("MSG_TYPE");
			}
		}
		catch (Exception ex)
		{
			// A query failure is printed and swallowed, so wfValData treats the message as having
			// no type and continues.
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					if (rs != null)
					{
						rs.close();
					}
					rs = null;
					if (pstmt != null)
					{
						pstmt.close();
					}
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return msgType;
	}

	/**
	 * Turns the saved registration into live records on the caller's connection. It reads the form
	 * 1 fields from the XML, picks the next enterprise name, and requires that enterprise's
	 * settings file to exist. It reloads user details from user_registration and generates the
	 * site code from TRANSETUP. It then updates user_registration and inserts finent, site,
	 * employee, users, user_site and enterprise rows in that order, updates user_registration once
	 * more, and either starts the schema import thread or sends the registration mail. Success
	 * commits in finally; any exception rolls back and is rethrown as ITMException.
	 */
	@Override
	public String postSave(String domString, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException {
		System.out.println("In PostSave domString is= ... " + domString);
		Document dom = null;
		String newUserName ="";
		String dbDumpName ="";
		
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
		String emailId ="";
		String lastName="";
		String mobileNo = "";
		String empCode = "";
		String siteCode = "";
		String passWdSha = "";
		int count =0;
		
		String addr1 = "";
		String addr2 = "";
		String addr3 = "";
		String countCode = "";
		String tele1="";
		String tele2="";
		String tele3="";
		String pin="";
		
		// Set only in the catch block; the finally block commits when it is false and rolls back
		// when it is true.
		boolean isError = false;
		String userLvl 	= "0";
		String profileId ="";
		String docPrefix ="";
		
		try {
			dom					= genericUtility.parseString(domString);
			// One java.sql.Date for the current day, used for every change, join, create, verify
			// and registration date written below.
			Date currentDate 	= new Date(new java.util.Date().getTime());
			System.out.println("currentDate :"+currentDate);
			
			// These camelCase copies feed the finent, site, employee and users inserts; userName,
			// lastName and passWdSha are replaced later by the values stored in user_registration.
			emailId         = genericUtility.getColumnValue("email_id", dom, "1");
			userName        = genericUtility.getColumnValue("user_name", dom, "1");
			orgType         = genericUtility.getColumnValue("org_type", dom, "1");
			lineOfBusiness  = genericUtility.getColumnValue("line_of_business", dom, "1");
			stateCode       = genericUtility.getColumnValue("state_code", dom, "1");
			stanCode        = genericUtility.getColumnValue("city", dom, "1");
			currCode        = genericUtility.getColumnValue("curr_code", dom, "1");
			mobileNo        = genericUtility.getColumnValue("contact_no", dom, "1");
			lastName        = genericUtility.getColumnValue("last_name", dom, "1");
			passWdSha       = genericUtility.getColumnValue("pass_wd_sha", dom, "1");
			addr1           = genericUtility.getColumnValue("addr1", dom, "1");
			addr2           = genericUtility.getColumnValue("addr2", dom, "1");
			addr3           = genericUtility.getColumnValue("addr3", dom, "1");
			countCode       = genericUtility.getColumnValue("count_code", dom, "1");
			tele1           = genericUtility.getColumnValue("tele1", dom, "1");
			tele2           = genericUtility.getColumnValue("tele2", dom, "1");
			tele3           = genericUtility.getColumnValue("tele3", dom, "1");
			pin             = genericUtility.getColumnValue("pin", dom, "1");
			   // These snake_case copies of the same columns are bound unchanged into the first
			   // user_registration update, so that update writes what the form holds, not the
			   // values reloaded from the table.
			   String twitter_link     = genericUtility.getColumnValue("twitter_link", dom, "1"); 
				String last_name     = genericUtility.getColumnValue("last_name", dom, "1");
				String pass_wd_sha     = genericUtility.getColumnValue("pass_wd_sha", dom, "1");
				String fin_entity     = genericUtility.getColumnValue("fin_entity", dom, "1");
				String org_type     = genericUtility.getColumnValue("org_type", dom, "1");
				String valid_upto     = genericUtility.getColumnValue("valid_upto", dom, "1");
				String wrong_login_cnt     = genericUtility.getColumnValue("wrong_login_cnt", dom, "1");
				String contact_email     = genericUtility.getColumnValue("contact_email", dom, "1");
				String reg_date     = genericUtility.getColumnValue("reg_date", dom, "1");
				String user_name     = genericUtility.getColumnValue("user_name", dom, "1");
				String count_code     = genericUtility.getColumnValue("count_code", dom, "1");
				String max_user     = genericUtility.getColumnValue("max_user", dom, "1");
				String contact_no     = genericUtility.getColumnValue("contact_no", dom, "1");
				String time_zone     = genericUtility.getColumnValue("time_zone", dom, "1");
				String city     = genericUtility.getColumnValue("city", dom, "1");
				String state_code     = genericUtility.getColumnValue("state_code", dom, "1");
				String org_name     = genericUtility.getColumnValue("org_name", dom, "1");
				String img_path     = genericUtility.getColumnValue("img_path", dom, "1");
				String user_id     = genericUtility.getColumnValue("user_id", dom, "1");
				String db_dump_name     = genericUtility.getColumnValue("db_dump_name", dom, "1");
				String email_id     = genericUtility.getColumnValue("email_id", dom, "1");
				String curr_code     = genericUtility.getColumnValue("curr_code", dom, "1");
				String linkedin_link     = genericUtility.getColumnValue("linkedin_link", dom, "1");
				String status     = genericUtility.getColumnValue("status", dom, "1");
				String contact_pers      = genericUtility.getColumnValue("contact_pers", dom, "1");
				String line_of_business  = genericUtility.getColumnValue("line_of_business", dom, "1");
				String site_code     = genericUtility.getColumnValue("site_code", dom, "1");
				String display_name     = genericUtility.getColumnValue("display_name", dom, "1");
				String legal_name     = genericUtility.getColumnValue("legal_name", dom, "1");
				String group_code     = genericUtility.getColumnValue("group_code", dom, "1");
				String create_date     = genericUtility.getColumnValue("create_date", dom, "1");
				String contact_addr3     = genericUtility.getColumnValue("contact_addr3", dom, "1");
				String contact_addr2     = genericUtility.getColumnValue("contact_addr2", dom, "1");
				String verify_date     = genericUtility.getColumnValue("verify_date", dom, "1");
				String contact_addr1     = genericUtility.getColumnValue("contact_addr1", dom, "1");
				String google_link     = genericUtility.getColumnValue("google_link", dom, "1");
				String year_end     = genericUtility.getColumnValue("year_end", dom, "1");
				String fb_link     = genericUtility.getColumnValue("fb_link", dom, "1");
				
				
				String passwd_freq         = genericUtility.getColumnValue("passwd_freq", dom, "1");
				String ascertain_attendance= genericUtility.getColumnValue("ascertain_attendance", dom, "1");
				String wrong_login_count   = genericUtility.getColumnValue("wrong_login_count", dom, "1");
				String acct_lock           = genericUtility.getColumnValue("acct_lock", dom, "1");
				
				// chgTerm is read from xtraParams, not the form; it fills CHG_TERM and ADD_TERM in
				// the user_site and enterprise rows.
				String chgTerm = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
				
				// ent_type is written unchanged into ENTERPRISE.ENT_TYPE.
				String entType = genericUtility.getColumnValue("ent_type", dom, "1");
				System.out.println("** entType** " + entType);
				
				System.out.println("** ascertain_attendance** " + ascertain_attendance);
				System.out.println("** wrong_login_count** " + wrong_login_count);
				System.out.println("** acct_lock** " + acct_lock);
				System.out.println("** passwd_freq** " + passwd_freq);
				
				// getEnterprise opens its own connection and returns the fixed prefix plus one
				// more than the number of enterprises starting with it: with VIS1 and VIS2 present
				// the result is VIS3. The same name is stored on the site, users and enterprise
				// rows.
				String enterprise = this.getEnterprise("VIS");
				
				// The settings directory must already contain an XML file named after the new
				// enterprise; otherwise the thrown Exception is caught below, rolled back and
				// rethrown, and nothing is inserted.
				if(this.checkTransDBFileExist(enterprise)){
					
				}else{
					throw new Exception("Contact Administrator. Unable to proceed with Registration.");
				}
				
				// Only Y, ignoring case, starts the background schema import; any other value,
				// null included, sends the mail directly.
				String regstUsrDump = genericUtility.getColumnValue("regst_usr_dump", dom, "1");
				System.out.println("regstUsrDump genric "+regstUsrDump);
				
						
				String mobile_no = genericUtility.getColumnValue("mobile_no", dom, "1");
				System.out.println("mobile_no genric "+mobile_no);
				
				System.out.println("email_id "+email_id);
				System.out.println("contact_no "+contact_no);
				
				// The registration is found by email when email_id is not null, otherwise by
				// contact_no. If both are null, pstmt stays null, executeQuery throws, and the
				// whole save is rolled back.
				if(email_id != null){
					
					sql = "Select * from user_registration where email_id= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, email_id);
				}else if(contact_no != null){
					sql = "Select * from user_registration where contact_no= ?";
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, contact_no);
				}
				
				rs = pstmt.executeQuery();
				// When a row is found, its user name, last name, password hash and user id
				// override the form values; the contact number is taken from the row only when the
				// form gave none.
				if (rs.next()) {
					
					userName			 = checkNull(rs.getString("USER_NAME")).trim();
					lastName			 = checkNull(rs.getString("LAST_NAME")).trim();
					passWdSha			 = checkNull(rs.getString("PASS_WD_SHA")).trim();
					user_id              = checkNull(rs.getString("USER_ID")).trim();
					if(mobileNo ==null){
					     mobileNo			 = checkNull(rs.getString("CONTACT_NO")).trim();
					}
					
				}
				
				pstmt.close();
				rs.close();
			
			System.out.println("***** passWdSha ***** :"+passWdSha);
			System.out.println("***** lineOfBusiness ***** :"+lineOfBusiness);
			System.out.println("***** stanCode ***** :"+stanCode);
			System.out.println("***** stateCode ***** :"+stateCode);
			System.out.println("***** lastName ***** :"+lastName);
			
			// The registration's user id, upper-cased, becomes the code of the new user and
			// employee and also fills CHG_USER and CHG_TERM on most inserts.
			empCode = user_id;
			// The site code comes from the TRANSETUP row for the window w_registration_site_code,
			// with the user name and organisation type given to the generator as document values.
			siteCode = generateTranId("w_registration_site_code", userName, orgType, conn);
			// The financial entity code is the site code followed by the line of business: a site
			// code S0001 with line of business MF gives S0001MF.
			finEntity = siteCode + lineOfBusiness;
			empCode = empCode.toUpperCase();
			System.out.println("finEntity :"+finEntity);
			
			System.out.println("********** emp_code ********* :"+empCode);
			System.out.println("********** siteCode ********* :"+siteCode);
			
			 // update the registration fields in user_registration
			 
				sql = "UPDATE USER_REGISTRATION SET twitter_link = ?,fin_entity = ?,org_type = ?,valid_upto = ?,wrong_login_cnt = ?," +
				"addr3 = ?,contact_email = ?,addr2 = ?,addr1 = ?,reg_date = ?,count_code = ?,max_user = ?,time_zone = ?,city = ?," +
				"state_code = ?,org_name = ?,img_path = ?,user_id = ?,db_dump_name = ?,email_id = ?,curr_code = ?,linkedin_link = ?," +
				"pin = ?,line_of_business = ?,tele3 = ?,site_code = ?,tele2 = ?,tele1 = ?,display_name = ?,legal_name = ?,group_code = ?," +
				"create_date = ?,contact_addr3 = ?,contact_addr2 = ?,verify_date = ?,contact_addr1 = ?,google_link = ?,year_end = ?," +
				"fb_link = ? WHERE email_id = ?";

			  // Forty positional parameters: the first thirty-nine follow the SET list in order
			  // and the fortieth is the WHERE key. Adding or removing a column means renumbering
			  // every setString after it; the affected row count goes into count and is not
			  // checked.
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
					count = pstmt.executeUpdate();
					pstmt.close();
					pstmt = null;
			
			// start for finent
					
						sql = "insert into finent (FIN_ENTITY, DESCR, CURR_CODE, CHG_DATE, CHG_USER, CHG_TERM,ADDR1,Addr2,Addr3,PIN,state_code,tele1,tele2,tele3) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						// The financial entity row uses finEntity as both key and description and
						// takes address, PIN, state and phone numbers from the form.
						pstmt = conn.prepareStatement(sql);
	
						pstmt.setString(1, finEntity);
						pstmt.setString(2, finEntity);
						pstmt.setString(3, currCode);
						pstmt.setDate(4, currentDate);
						pstmt.setString(5, empCode);
						pstmt.setString(6, empCode);
						pstmt.setString(7, addr1);
						pstmt.setString(8, addr2);
						pstmt.setString(9, addr3);
						pstmt.setString(10, pin);
						pstmt.setString(11, stateCode);
						pstmt.setString(12, tele1);
						pstmt.setString(13, tele2);
						pstmt.setString(14, tele3);
						
						count = 0;
						pstmt.executeQuery();
	
						pstmt.close();
	
						pstmt = null;
						rs = null;
						
						// end for finent
						
						// start for site insert
						
						sql = "insert into site (SITE_CODE, DESCR, STATE_CODE, STAN_CODE, CHG_DATE, CHG_USER,  CHG_TERM,Add1,Add2,pin,tele1,tele2,tele3,fin_entity,doc_prefix, enterprise)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						// The site row is described by finEntity and links back to it through
						// fin_entity; only addr1 and addr2 are stored, in Add1 and Add2.
						// enterprise ties the site to the enterprise row inserted later in this
						// method.
						pstmt = conn.prepareStatement(sql);
	
						pstmt.setString(1, siteCode);
						pstmt.setString(2, finEntity);
						pstmt.setString(3, stateCode);
						pstmt.setString(4, stanCode);
						pstmt.setDate(5, currentDate);
						pstmt.setString(6, empCode);
						pstmt.setString(7, empCode);
						pstmt.setString(8, addr1);
						pstmt.setString(9, addr2);
						pstmt.setString(10, pin);
						pstmt.setString(11, tele1);
						pstmt.setString(12, tele2);
						pstmt.setString(13, tele3);
						pstmt.setString(14, finEntity);
						docPrefix = siteCode.substring(0, 1); // document prefix is the first letter of the site code
						pstmt.setString(15, docPrefix);
						pstmt.setString(16, enterprise);
						pstmt.executeQuery();
	
						pstmt.close();
						pstmt = null;
						rs = null;
						
						System.out.println("-------- inserted site -------");
						
						// end for site insert
			
						// inserting data in employee table
						
							sql = "insert into employee (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME, CHG_DATE, CHG_USER, CHG_TERM, DATE_JOIN,DEPT_CODE , EMP_FNAME_LONG , EMP_MNAME_LONG , EMP_LNAME_LONG) values (?, ?, ?, ?, ?, ?, ?, ?, ? ,? , ? , ?) ";
							// The employee row uses the reloaded first and last names, a dash as
							// middle name in both the short and long name columns, today as the
							// joining date, and a fixed department code.
							pstmt = conn.prepareStatement(sql);
	
							pstmt.setString(1, empCode);
							pstmt.setString(2, userName);
							pstmt.setString(3, "-");
							pstmt.setString(4, lastName);
							pstmt.setDate(5, currentDate);
							pstmt.setString(6, empCode);
							pstmt.setString(7, empCode);
							pstmt.setDate(8, currentDate);
							pstmt.setString(9, "D011");
							pstmt.setString(10, userName);
							pstmt.setString(11, "-");
							pstmt.setString(12, lastName);
							
							pstmt.executeQuery();
	
							pstmt.close();
	
							pstmt = null;
							System.out.println("count :"+count);
							
							System.out.println("-------- inserted users -------");
							
							// ended for employe table data inserting
							 
							// start inserting into users table
							sql = "insert into users (CODE, NAME, PASS_WD, USR_LEV, EMP_CODE, CHG_DATE,CHG_USER,CHG_TERM,MOBILE_NO,NO_SESSION_ALLOW,PASS_WD_SHA,SITE_CODE__DEF,USER_THEME,PROFILE_ID,ENTITY_CODE,EMAIL_ID , USER_TYPE, PASSWD_FREQ, LOGIN_FIRST, GRACE_LOGIN_CNT, WRONG_LOGIN_CNT, TRANS_DB , ENTERPRISE, ACCT_LOCK, ASCERTAIN_ATTENDANCE ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
							// Twenty-five positional parameters. The new user's code, employee
							// code and entity code are all empCode; the password hash comes from
							// the registration; its default site is the new site; and the password
							// frequency, wrong-login count, lock and attendance flags come from
							// the form. The remaining values are fixed literals.
							pstmt = conn.prepareStatement(sql);
	
							pstmt.setString(1, empCode);
							pstmt.setString(2, userName);
							pstmt.setString(3, empCode);
							pstmt.setString(4, "2");
							pstmt.setString(5, empCode);
							pstmt.setDate(6, currentDate);
							pstmt.setString(7, empCode);
							pstmt.setString(8, empCode);
							pstmt.setString(9, mobileNo);
							pstmt.setString(10, "9");
							pstmt.setString(11, passWdSha);
							pstmt.setString(12, siteCode);
							pstmt.setString(13, "galaxy");
							pstmt.setString(14, "ADM");
							pstmt.setString(15, empCode);
							pstmt.setString(16, emailId);
							pstmt.setString(17, "E");
							pstmt.setString(18, passwd_freq);
							pstmt.setString(19, "0");
							pstmt.setString(20, "5");
							pstmt.setString(21, wrong_login_count);
							
							//transaction db
							
							 	String transDB = this.getTranDB("VIS");
							 	// getTranDB opens its own connection and returns the fixed prefix
							 	// plus one more than the number of distinct TRANS_DB values
							 	// starting with it. With VIS1, VIS1 and VIS2 in users the count is
							 	// 2 and the result is VIS3. The row being inserted here is not
							 	// committed yet, so it is not counted.
							 	pstmt.setString(22, transDB);
							 	pstmt.setString(23, enterprise);
							 	pstmt.setString(24, acct_lock);
							 	pstmt.setString(25, ascertain_attendance);
								                          
	
							pstmt.executeQuery();
	
							pstmt.close();
	
							pstmt = null;
							rs = null;
							System.out.println("-------- inserted user_site -------");

							count = 0;
							// Second update of the registration: it stores the generated user,
							// site and entity codes, sets the create, verify and registration
							// dates to today, and sets a fixed status. It is keyed on the
							// camelCase email from the form.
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
							System.out.println("count :"+count);
							
							pstmt.close();
	
							pstmt = null;
							rs = null;
							
							// start for insert into user site
							
							String userSite =		 "Insert into user_site (USER_ID,SITE_CODE,CHG_DATE,PROFILE_ID,CHG_USER,CHG_TERM) values (?,?,?,?,?,?)";
									// Links the new user to the new site; profileId is still the
									// empty string it was initialised with, and chgTerm comes from
									// xtraParams.
									pstmt =conn.prepareStatement(userSite);
									//for table USER_SITE
									pstmt.setString(1, empCode);
									pstmt.setString(2, siteCode);
									pstmt.setDate(3,currentDate);
									pstmt.setString(4, profileId);
									pstmt.setString(5, empCode);
									pstmt.setString(6, chgTerm);
									pstmt.executeQuery();
									pstmt.close();
					System.out.println("-------- inserted user_site -------");
									
			        // end for insert into user site
									
					// start for insert into enterprise
					
					// ENTERPRISE_DESCR is the organisation name, cut to 60 characters
					String enterpriseDescr = 				 org_name;
					// The length test uses the trimmed name but the cut keeps the untrimmed text:
					// a 75-character name is stored as its first 60 characters, and a null name is
					// stored as null.
					if(org_name != null && org_name.trim().length() > 60){
						enterpriseDescr=org_name.substring(0, 60);
					}else{	
						enterpriseDescr=org_name;							
					}
					
					// The enterprise row uses the name chosen by getEnterprise, the shortened
					// organisation name as description, and the new user as both adding and
					// changing user.
					String enterpriseQuery="Insert into ENTERPRISE (ENTERPRISE,ENTERPRISE_DESCR,ADD_DATE,ADD_USER,ADD_TERM,CHG_DATE,CHG_USER,CHG_TERM,ENT_TYPE) values (?,?,?,?,?,?,?,?,?)";
							pstmt =conn.prepareStatement(enterpriseQuery);
							
							//for table ENTERPRISE
							pstmt.setString(1,enterprise);
							pstmt.setString(2, enterpriseDescr);
							pstmt.setDate(3,currentDate);
							pstmt.setString(4, empCode);
							pstmt.setString(5, chgTerm);
							pstmt.setDate(6,currentDate);
							pstmt.setString(7, empCode);
							pstmt.setString(8, chgTerm);
							pstmt.setString(9, entType);
							pstmt.executeQuery();
							pstmt.close();
											
					// end for insert into enterprise
		
					dbDumpName = "proteus";
					System.out.println("-------- before SCHEMA_IMPORT -------");
					
					String udfStr1 = "";
				    // UDF_STR1 of the W_REGISTRATION LINE_OF_BUSINESS entry names the dump that
				    // SCHEMA_IMPORT loads into the new user's schema.
				    sql 	= "SELECT UDF_STR1 FROM GENCODES WHERE FLD_NAME = ? AND MOD_NAME = ? AND  FLD_VALUE = ? ";
				    pstmt	= conn.prepareStatement(sql);
				    pstmt.setString(1,"LINE_OF_BUSINESS");
				    pstmt.setString(2,"W_REGISTRATION");
				    pstmt.setString(3,lineOfBusiness);
				    rs = pstmt.executeQuery();
				    if(rs.next()){
				    	udfStr1	= rs.getString("UDF_STR1");
				    }
				    if(rs != null){
				    	rs.close();
				    	rs = null;
				    }
				    if(pstmt != null){
				    	pstmt.close();
				    	pstmt = null;
				    }
				    dbDumpName = udfStr1;
				    
				
					if("Y".equalsIgnoreCase(regstUsrDump)){
						
						      // The anonymous thread can capture only final locals, so the values
						      // it needs are copied into final variables first.
						      final String empCodeNew	 	= empCode;
						      final String dbDumpNameNew 	= dbDumpName;
						      final String emailIdNew		= emailId;
						      // Opened on the calling thread as a fallback for the thread in case
						      // its own getConnectDB returns null; the thread's finally closes it
						      // unless it became connThread.
						      final Connection con1 = new ConnDriver().getConnectDB("Driver");
							       Thread thd = new Thread() {
									Connection connThread = null;
									@Override
									public void run() {
										try {
											// The thread does its work on its own connection; the
											// caller's connection is owned by the request and is
											// not used after postSave returns.
											connThread = new ConnDriver().getConnectDB("Driver");
											System.out.println(" Inside Thread ...  empCodeNew["+empCodeNew+"]dbDumpNameNew["+dbDumpNameNew+"]" );		
											if (connThread != null) {}
											else{
												connThread = con1;
												System.out.println(" Null found connection reset");
											}
											
											// One random password serves the database user, the
											// datasource entry and the INI file, so all three hold
											// the same credentials.
											String dbPass = getPasswordGenerator(empCodeNew);
											
											// Imports the named dump into a schema for the new
											// user id; this must run before the password change
											// and the grants that follow.
											String sql = "{call SYSTEM.SCHEMA_IMPORT (?,?)}"; 
											CallableStatement cstmt = connThread.prepareCall(sql);
											cstmt.setString(1, empCodeNew);
											cstmt.setString(2,dbDumpNameNew);
											System.out.println("cstm="+cstmt);							
											cstmt.execute();
											System.out.println(" SYSTEM.SCHEMA_IMPORT Procedure execute succesfully");
											cstmt.close();
										
											
											sql = "alter user "+quoteIdentifier(empCodeNew)+" identified by "+dbPass;
											PreparedStatement pstmtPass = connThread.prepareStatement(sql);
											pstmtPass.executeQuery();
											if(pstmtPass != null) {
												pstmtPass.close();
												pstmtPass = null;
											}
											System.out.println("Alter user executed succesfully");
											
											// SCHEMA_RGT runs after the user exists and has its
											// password.
											sql = "{call SYSTEM.SCHEMA_RGT (?)}"; 
											cstmt = connThread.prepareCall(sql);
											cstmt.setString(1, empCodeNew);
											System.out.println("cstm2="+cstmt);							
											cstmt.execute();
											cstmt.close();
											System.out.println("SYSTEM.SCHEMA_RGT Procedure execute succesfully");
											
											// createDriverFile writes <empCode>.xml and returns
											// oracleDS plus empCode, the name the new datasource
											// entry receives. The INI file is named after empCode,
											// and the registration mail is sent last, after all
											// the files exist.
											String dsName = createDriverFile(empCodeNew);
											addDataSourceToOracleds(dsName ,empCodeNew, dbPass);
											createIniFile(empCodeNew,empCodeNew, dbPass);
											sendRegistSuccEmail(emailIdNew,connThread);
											
											if (connThread!= null){ connThread.close();}
											
										} catch (Exception e) {
											// Failures inside the thread are only printed; the
											// registration rows were committed before the thread
											// started and are not rolled back.
											System.out.println("Exception Block1" + e.getMessage());
											e.printStackTrace();
										} finally {
											try{
												// con1 is closed only when it is not the connection
												// the thread used, so it is never closed twice.
												if (con1 != null && con1 != connThread){ con1.close();}
												if (connThread!= null){ connThread.close();}
											}catch (Exception e) {
												System.out.println("Exception Block2" + e.getMessage());
												e.printStackTrace();
											}
										}
										
									}
								};
								// the thread reads the registration on its own connection
								conn.commit();
								// postSave returns without waiting for the import; its finally
								// block commits again, with nothing pending.
								thd.start();
					}else{
						System.out.println("HIEEEEEEEE");
						// In this path the mail is read and sent on the caller's uncommitted
						// connection, so it sees the updated registration. A mail failure throws
						// ITMException, which rolls back every insert of this save.
						if(!"EmailAddress".equalsIgnoreCase(emailId)){
						sendRegistSuccEmail(emailId,conn);
						}
						System.out.println("HIEEEEEEEE");
					}
			
    }catch(Exception e){
    	// Any failure lands here. isError makes the finally block roll back all work not yet
    	// committed on the caller's connection before the exception is rethrown as ITMException.
    	isError = true;
    	System.out.println("Exception :RegistrationProcess : :==>\n"+ e.getMessage());
    	e.printStackTrace();
    	throw new ITMException(e);
    }finally {
			
			try {
				// The commit happens here rather than at the end of the try block, so the success
				// path commits exactly once in the non-import case.
				if 	(!isError){
					System.out.println("commmit");
					conn.commit();
				}else if (isError)
				{
					System.out.println("rollback");
					conn.rollback();
				}
				
				if(rs != null){
					rs.close();
					rs = null;
				}
				
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			
				
			} catch (Exception e) {
				
				System.out.println("Exception :RegistrationProcess : :==>\n"+ e.getMessage());
				try {
					System.out.println("Before rollback");
					conn.rollback();
				} catch (SQLException sqle) {
					System.out.println(sqle);
				}
				throw new ITMException(e);
			}
		}
				// A successful save always returns an empty string.
				return "";
    }
	
	/**
	 * Sends the registration mail from the MAIL_FORMAT template E12_REGST_SUCCESS. The
	 * registration row for the address is loaded into a JSON object keyed by lower-case column
	 * label. SEND_TO is used as a key into that object, so it names the column holding the
	 * address, while COPY_TO and BLIND_COPY are used as literal addresses. The body placeholders
	 * are filled from the same object and the mail goes out as text/html through EMail.sendMail.
	 */
	private void sendRegistSuccEmail(String emailAddress, Connection conn) throws ITMException {
		ArrayList<String> mailInfo = null;
		String uri = "";
		ResultSet rs = null;
		String sql = "";
		PreparedStatement pstmt = null;
		JSONObject jsonObj = new JSONObject();
		String colName 		= "";
		String to 		   ="";
		String cc 		   ="";
		String bcc 		   ="";
		String sub         ="";
		String body        ="";
		EMail email   = new EMail();
		try{
			
			   // If no template row exists, to, cc, bcc, subject and body keep their initial
			   // values.
			   String userSql = "SELECT SEND_TO,COPY_TO,BLIND_COPY,SUBJECT,BODY_TEXT FROM MAIL_FORMAT WHERE FORMAT_CODE = ? ";

				pstmt = conn.prepareStatement(userSql);
				pstmt.setString(1,"E12_REGST_SUCCESS");
				rs = pstmt.executeQuery();
				if (rs.next()) {
					 to   =   rs.getString("SEND_TO");
					 cc   =   rs.getString("COPY_TO");
					 bcc  =   rs.getString("BLIND_COPY");
					 sub  =   rs.getString("SUBJECT");
					 body =   rs.getString("BODY_TEXT");
				}	
		
				pstmt.close();
				rs.close();
         
			
			   
				// Every column of the matching registration row goes into jsonObj, so any column
				// can be named in SEND_TO or in a body placeholder.
				sql = "SELECT * FROM USER_REGISTRATION WHERE EMAIL_ID = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, emailAddress);
				rs = pstmt.executeQuery();
				if (rs.next()) 
				{
					
					// Labels are lower-cased, so a column EMAIL_ID becomes the key email_id;
					// SEND_TO and placeholders must use lower-case names to match.
					int total_rows = rs.getMetaData().getColumnCount();
					for (int i = 0; i < total_rows; i++) {
						colName = rs.getMetaData().getColumnLabel(i + 1)
								.toLowerCase();

						// Values keep the type JDBC returns, such as numbers or dates;
						// getFormatedEmailBody turns them into text with toString.
						jsonObj.put(colName, rs.getObject(i + 1));
					}
				}
			
				System.out.println("jsonObj:" +jsonObj);
			   // With SEND_TO holding email_id, the TO address is the registration row's email_id
			   // value.
			   String mailXmlData = "<root>"+
						 "<TO_ADD>"+"<![CDATA["+jsonObj.get(to)+"]]></TO_ADD>";
				  
				
					// CC and BCC tags are added only when the template gives a value that is not
					// blank.
					if(cc != null && cc.trim().length()  > 0 ){
						mailXmlData +=   "<CC_ADD>"+"<![CDATA["+cc+"]]></CC_ADD>";
					}
					
					if(bcc != null && bcc.trim().length()  > 0 ){
						mailXmlData +=   "<BCC_ADD>"+"<![CDATA["+bcc+"]]></BCC_ADD>";
					}
					
					mailXmlData +=
					 "<SUBJECT>"+"<![CDATA["+sub+"]]></SUBJECT>"+
					 "<MESSAGE>"+"<![CDATA["+this.getFormatedEmailBody(body,jsonObj)+"]]></MESSAGE>"+
					 "<MESSAGE_TYPE>"+"<![CDATA[text/html]]></MESSAGE_TYPE>"+
					 "</root>";
			   System.out.println("RegistrationProcess:mailXmlData:"+mailXmlData);
				// The result of sendMail is only printed; a failure inside sendMail that does not
				// throw does not stop the registration.
				System.out.println(email.sendMail(mailXmlData,null));
			
			pstmt.close();
			rs.close();
		
		}catch (Exception e) {
			System.out.println("RegistrationProcess.sendRegistSuccEmail()");
			e.printStackTrace();
		
			throw new ITMException(e);
		} finally {
			
			try {
				if (rs != null) {
					rs.close();
				}
				rs = null;

				if (pstmt != null) {
					pstmt.close();
				}
				pstmt = null;
			} catch (Exception d) {
				d.printStackTrace();
				System.out
						.println("Exception in : sendOrganisationFormLink : sendOrganisationFormLink():"
								+ d.getMessage());
			}
		}
		
	}

	/**
	 * Fills #:name:# placeholders in the template body with values from jsonObj, then replaces
	 * every #TOMCATE_HOME# with CommonConstants.TOMCAT_HOME. A null body is returned unchanged. A
	 * name not in jsonObj, or mapped to null, is replaced by an empty string.
	 */
	private String getFormatedEmailBody(String bodyTextData, JSONObject jsonObj) throws ITMException {
		
		String formattedEmailBody = bodyTextData;
		String startFindStr =  "#:";
		String endFindStr	=  ":#";
		String colFullName = "";
		String colName     =""; 
		String currColVal = "";
		int currentIndex   = 0;
		int nextSearchIndex=0;
		try
		{
			if (formattedEmailBody != null) 
		     {	
		 	 	// replace each #:column:# placeholder with the column's value
		 	 	while (formattedEmailBody.indexOf(startFindStr,nextSearchIndex) != -1) 
		 	 	{
		 		
		 			System.out.println(nextSearchIndex);

		         currColVal = "";
		   		 
		   		 // For the body Hi #:user_name:#! with user_name Ann, the marker is found at index
		   		 // 3, firstPart is Hi , and lastPart is #:user_name:#!.
		   		 currentIndex = formattedEmailBody.indexOf(startFindStr,nextSearchIndex);
		   		 String firstPart       = formattedEmailBody.substring(0,currentIndex);
		   		 String lastPart = formattedEmailBody.substring(currentIndex,formattedEmailBody.length());
		   		 // The 2 added to the index of :# keeps the closing marker: in #:user_name:#! the
		   		 // :# sits at 11, so colFullName is the first 13 characters, #:user_name:#. A #:
		   		 // with no :# after it makes the next substring throw, which surfaces as
		   		 // ITMException.
		   		 colFullName = lastPart.substring(0, lastPart.indexOf(endFindStr)+2  );
		   		System.out.println("colFullName:"+colFullName);
		   		
		   		 // Strips the two-character markers on both sides, leaving user_name as the JSON
		   		 // key.
		   		 colName = colFullName.substring(startFindStr.length(), colFullName.lastIndexOf(endFindStr));
		   		
		   		System.out.println("colName:"+colName);
		   		 
		   		 currColVal = jsonObj.get(colName) == null ? "" : jsonObj.get(colName).toString();
		   		 
			     // replaceFirst acts on lastPart only, so text before the current marker is never
			     // touched; the example becomes Hi Ann!.
			     formattedEmailBody = firstPart + lastPart.replaceFirst(colFullName, currColVal) ;
			     // Searching resumes after the inserted value (3 + 3 = 6 in the example), so a
			     // value that itself contains #: is not expanded again.
			     nextSearchIndex = currentIndex + currColVal.length();
			     System.out.println("bodyTextData:"+formattedEmailBody);
		 	 	}
		 	 	formattedEmailBody= formattedEmailBody.replaceAll("#TOMCATE_HOME#",CommonConstants.TOMCAT_HOME);
				System.out.println("Formatted bodyTextData"+ formattedEmailBody);
		   	}   
		   }
		   catch(Exception e)
		   {	
		          throw new ITMException(e);
		   }
		  return formattedEmailBody;
	}

	/**
	 * Produces the next code for a window from its TRANSETUP row. KEY_STRING, TRAN_ID_COL and
	 * REF_SER, together with a small XML document carrying the name and organisation type under
	 * Detail1, go to TransIDGenerator, which generates the sequence on the caller's connection.
	 * postSave uses the result as the site code.
	 */
	public String generateTranId(String windowName, String emp_Fname, String orgType,Connection conn) throws ITMException{
		PreparedStatement pstmt		= null;
		ResultSet rs				= null;
		String selSql				= "";
		String tranId				= "";
		String tranSer				= "";
		String keyString			= "";
		String keyCol				= "";
		String xmlValues			= "";
		
		try{
			
			// With no TRANSETUP row for the window, the key string, column and series stay empty
			// and are passed to the generator as they are.
			selSql	= "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ? ";
			pstmt	= conn.prepareStatement(selSql);
			pstmt.setString(1,windowName);
			rs		= pstmt.executeQuery();
			if (rs.next()) {
				keyString	= rs.getString("KEY_STRING");
				keyCol		= rs.getString("TRAN_ID_COL");
				tranSer		= rs.getString("REF_SER");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			System.out.println("keyString :"+keyString);
			System.out.println("keyCol :"+keyCol);
			System.out.println("tranSer :"+tranSer);
			// The name and organisation type are placed into the XML as raw text, and emp_code is
			// left empty for the generator.
			xmlValues	= "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>";
			xmlValues	+= "<Header></Header>";
			xmlValues	+= "<Detail1>";
			xmlValues	+= "<emp_code></emp_code>";
			xmlValues	+= "<emp_fname>"+emp_Fname+"</emp_fname>";
			xmlValues	+= "<org_type>"+orgType+"</org_type>";
			xmlValues	+= "</Detail1></Root>";
			System.out.println("xmlValues  :["+xmlValues+"]");
			// BASE and the configured database name are passed to the generator; the caller's
			// connection goes to generateTranSeqID, so the new number takes part in the caller's
			// transaction.
			TransIDGenerator tg	= new TransIDGenerator(xmlValues,"BASE",CommonConstants.DB_NAME);
			tranId				= tg.generateTranSeqID(tranSer, keyCol, keyString, conn);
			System.out.println("tranId :"+tranId);
		}catch (SQLException ex) {
			System.out.println("Exception ::" + selSql + ex.getMessage() + ":");
			ex.printStackTrace();
			throw new ITMException(ex);
		}catch (Exception e) {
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
	
			} catch (Exception e) {
	
			}
		}
		return tranId;
	}

	/**
	 * Reads login details by email on its own read-only connection, which is always closed. With
	 * action users it joins the registration to users on user_id = code and takes the password
	 * hash from users. With usersRegistrn it reads the registration alone and also fills the first
	 * name. Any other action, or an empty or null email, returns an empty bean.
	 */
	@Override
	public UserDtlBean getUserDtlBeanByEmail(String emailId, String action)	throws RemoteException, ITMException {
		ResultSet rs 			= null;
		PreparedStatement pstmt = null;
		Connection authConn		= null;
		
		ConnDriver connDriver	= new ConnDriver();
		UserDtlBean userDtlBean = new UserDtlBean();
		String sql				= "";
		try{
			authConn = new ConnDriver().getConnectDB("Driver");
			authConn.setAutoCommit(false);
			connDriver = null;
			System.out.println("************* action in getUserDtlBeanByEmail ********** : " + action );
			// A null action with a non-empty email throws here and is rethrown as ITMException.
			if(emailId != null && emailId.length() > 0  && action.equals("users")){
				sql ="Select ur.user_id ,ur.status,us.pass_wd_sha from user_registration ur, users us  where ur.user_id=us.code and ur.email_id = ?";
				pstmt=authConn.prepareStatement(sql);
				pstmt.setString(1,emailId);
				rs=pstmt.executeQuery();
				if(rs.next()){
					userDtlBean.setUserId(rs.getString("user_id"));
					userDtlBean.setPassWdSha(rs.getString("pass_wd_sha"));
					userDtlBean.setStatus(rs.getString("status"));
				}
			}else if(emailId != null && emailId.length() > 0  && action.equals("usersRegistrn")){
				sql = "Select user_id ,pass_wd_sha, status, user_name from user_registration  where  email_id = ? ";
				pstmt=authConn.prepareStatement(sql);
				pstmt.setString(1,emailId);
				rs=pstmt.executeQuery();
				if(rs.next()){
					userDtlBean.setUserId(rs.getString("user_id"));
					userDtlBean.setPassWdSha(rs.getString("pass_wd_sha"));
					userDtlBean.setStatus(rs.getString("status"));
					userDtlBean.setUserFName(rs.getString("user_name"));
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			
			throw new ITMException(e);
		} finally {
			try {
				if (authConn != null) {
					if(rs != null){rs.close();rs = null;}
					if (pstmt != null) {pstmt.close();pstmt = null;}
					authConn.close();authConn = null;
				}
			} catch (Exception d) {
				d.printStackTrace();
				System.out.println("Exception in :RegistrationProcess : getUserDtlListByEmail :"+ d.getMessage());
				throw new ITMException(d);
			}
			authConn = null;
		}
		return userDtlBean;
	}
	
	
	/**
	 * Turns null into an empty string so callers can trim and compare without null checks; other
	 * values are returned unchanged.
	 */
	private String checkNull(String value)
	{
		if(value == null)
		{
			value = "";
		}	
		return value;
	}

	/**
	 * Turns a name into a double-quoted identifier for the alter user statement. Null or empty
	 * names, and names containing a double quote or a NUL character, are rejected with
	 * SQLException. A quoted name keeps its case exactly, so ABC1 must match the upper-cased
	 * empCode used for SCHEMA_IMPORT.
	 */
	private static String quoteIdentifier(String name) throws SQLException
	{
		if(name == null || name.length() == 0 || name.indexOf('"') >= 0 || name.indexOf('\0') >= 0)
		{
			throw new SQLException("Invalid user name [" + name + "]");
		}
		return "\"" + name + "\"";
	}

	/**
	 * Tells whether a form already holds input. Only the first Detail<n> element is checked, and a
	 * missing element gives false.
	 */
	public boolean preDomExists(Document dom, String currentFormNo)	throws ITMException {
		System.out.println("in preDomExists dom :"+ dom.toString()+ "---- currentFormNo :"	+ currentFormNo);
		NodeList parentList = null;
		NodeList childList = null;
		Node childNode = null;
		boolean selected = false;
		
		try {
			parentList = dom.getElementsByTagName("Detail"+ currentFormNo);
			System.out.println("parentList :"+parentList);
			if(parentList.item(0) != null){
				childList = parentList.item(0).getChildNodes();
				for (int ctr = 0; ctr < childList.getLength(); ctr++) {
					childNode = childList.item(ctr);
					
					// A child counts as filled when its first child has a value, which holds for a
					// text or CDATA child. Whitespace text nodes have no children and are skipped,
					// so <Detail1><email_id/><org_name>X</org_name></Detail1> is true at org_name
					// while <Detail1><email_id/></Detail1> is false.
					if(childNode.getFirstChild() == null|| childNode.getFirstChild().getNodeValue() == null)
					{
						continue;
					}
					else
					{	
						System.out.println("Column found!!!"+ childNode.getNodeName());
						selected = true;
						break;
					}
				}	
			}	
		} catch (Exception e) {
			System.out.println("Exception :StrgMeetOtcWizardEJB :preDomExists :==>\n"+ e.getMessage());
			throw new ITMException(e);
		}
		System.out.println("selected :"+selected);
		return selected;
	}

	/**
	 * Copies every Detail<n> element of the DOM into a new document and returns their serialised
	 * XML without the enclosing root, or "" when the DOM has no such element; itemChanged wraps
	 * the result in <Root> again before parsing it.
	 */
	public String getPrevFormValues(Document dom,String currentFormNo, String colName)	throws ITMException {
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
		int prvntCtr = 0;
		try {

			// A fresh <Root/> document receives the copies, so the caller's DOM is left
			// unmodified.
			chgPreDom = genericUtility.parseString("<Root/>");
			System.out.println("currentFormNo ["+ currentFormNo+ "]");
			parentList = dom.getElementsByTagName("Detail"+ currentFormNo);
			int parentNodeListLength = parentList.getLength();
			System.out.println("parentlistlength["+ parentNodeListLength+ "]");
			for (prvntCtr = 0; prvntCtr < parentNodeListLength; prvntCtr++) {
				parentNode = parentList.item(prvntCtr);
				childList = parentNode.getChildNodes();
				
				// importNode with deep set to true copies the whole element, children included,
				// into chgPreDom before it is appended.
				Node importedNode = chgPreDom.importNode(parentNode, true);
				chgPreDom.getDocumentElement().appendChild(importedNode);
				System.out.println("chgPreDom :"+chgPreDom.toString());
			}
			

			// For form 1 the shared static domID is set back to 1.
			if(currentFormNo.equals("1"))
			{
				domID=1;
			}
			
			returnPrevStr = genericUtility.serializeDom(chgPreDom);
			System.out.println("**** returnPrevStr ****  :"+returnPrevStr);
			// Keeps what lies between the first > and the last </. For the serialisation
			// <Root><Detail1><a>x</a></Detail1></Root> that is <Detail1><a>x</a></Detail1>.
			if(returnPrevStr.indexOf("Detail"+currentFormNo) != -1)
			{
				returnPrevStr = returnPrevStr.substring(returnPrevStr.indexOf(">")+1,returnPrevStr.lastIndexOf("</"));
			}
			// If the trimmed text no longer names Detail<n>, nothing was copied, and "" is
			// returned.
			returnPrevStr=returnPrevStr.indexOf("Detail"+currentFormNo) != -1?returnPrevStr:"";
			 
			return returnPrevStr;

		} catch (Exception e) {
			System.out.println("Exception :StrgMeetOtcWizardEJB :getPrevFormValues :==>\n"+ e.getMessage());
			throw new ITMException(e);
		}
	}
	
	 /**
	  * True when Double.parseDouble accepts the text, so 12.5, -5, 1e3, 12d, NaN and Infinity all
	  * count as numeric. A null value throws NullPointerException, which is not caught; callers
	  * pass values already passed through checkNull.
	  */
	 public boolean isNumeric(String value) {
			try {
				@SuppressWarnings("unused")
				double dblData = Double.parseDouble(value);
				return true;
			} catch (NumberFormatException nfe) {
				return false;
			}
		}

		/** Copy physical File **/
		private void copyDriverITMFile(File referanceConn, File userWiseConn) throws IOException {
			InputStream input = null;
			OutputStream output = null;
			try {
				input 	= new FileInputStream(referanceConn);
				output 	= new FileOutputStream(userWiseConn);

				byte[] buf = new byte[1024];
				int bytesRead;
				while ((bytesRead = input.read(buf)) > 0) {
					output.write(buf, 0, bytesRead);
				}
				System.out.println("********** DB File Create Successfully ************ ");
			} catch (Exception e) {
				e.printStackTrace();

			} finally {

				input.close();
				output.close();

			}

		}

		private void createDriverITM(String empCode) {
			String refConnFilePath 	= CommonConstants.JBOSSHOME + File.separator+"server"+File.separator+"default"+File.separator+"deploy" + File.separator+"ibase.ear"+File.separator+"ibase.war"+File.separator+"setting"+File.separator;
			File refConnFile 		= new File(refConnFilePath+"DriverITM.xml");
			File userWiseConnFile 	= new File(refConnFilePath+empCode+".xml");
			try{
			copyDriverITMFile(refConnFile, userWiseConnFile);
			String filepath = refConnFilePath+empCode+".xml";
			
			
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(filepath);
			
			Node database = doc.getElementsByTagName("DATABASE").item(0);
			NodeList list = database.getChildNodes();
			for(int i=0;i< list.getLength();i++){
				Node node = list.item(i);
				if("LOGID".equals(node.getNodeName())){
					node.setTextContent(empCode);
				}
				if("LOGPASSWORD".equals(node.getNodeName())){
					node.setTextContent(empCode);
				}
			}
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(filepath));
            transformer.transform(source, result);
            System.out.println("********** DB File Update Successfully ************ ");
            
			}catch(ParserConfigurationException pce){
				pce.printStackTrace();
			}catch(TransformerException tfe) {
		        tfe.printStackTrace();
		    }catch(IOException ioe) {
		        ioe.printStackTrace();
		    }catch(SAXException sae) {
		        sae.printStackTrace();
		    }
		}
		
		public String getColValFrmDb(Connection conn,String retColName,String tableName, String whrColName,String whrColvalue) throws Exception{
			PreparedStatement pstmt 			= null;
			ResultSet rs 						= null;
			String sql 							= "";
			String findValue 						= "";
			sql = "SELECT " +retColName+ " from "+tableName+" where "+whrColName+"= ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,whrColvalue);
			rs  = pstmt.executeQuery();
			if(rs.next())
			{
				findValue = rs.getString(1);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			
			System.out.println("returning String from getColumnDescr "+findValue);
			
			return checkNull(findValue);
		}

		/**
		 * Returns a fresh random database password on every call, using SecureRandom.
		 */
		private String getPasswordGenerator(String empCode) throws NoSuchAlgorithmException {
			System.out.println("Inside getPasswordGenerator...");
			String symbols[] = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};
			int length = symbols.length;
			String password = "";
			SecureRandom random = new SecureRandom();
		    StringBuilder sb = new StringBuilder(length);
		    
			// The loop runs symbols.length times, 16 draws, each picking one of the 16 lower-case
			// hex symbols.
			for (int i = 0; i < length; i++) {
		         System.out.println(i);
		         int indexRandom = random.nextInt(symbols.length);
		         sb.append(symbols[indexRandom]);
		        }
			
			// A fixed q is put in front, giving 17 characters that start with a letter, such as
			// q0a1b2c3d4e5f6071.
			password = ("q"+sb.toString());
			password = password.replaceAll(" ", "");
		    
		   	return  password;
		}

		/**
		 * Makes a per-user copy of the template itm2.ini in the directory named by ISS_INI_PATH in
		 * ibase.xml, named <dsName>.ini, and sets the user id, database password, LogId and
		 * LogPassword of its database section. Any failure is rethrown as ITMException. postSave
		 * passes empCode as both dsName and userName.
		 */
		private static void  createIniFile(String dsName, String userName, String password) throws ITMException{
		System.out.println("Inside createIniFile...");
		try{
			
			String iniFilePath = "";
			E12GenericUtility utility=new E12GenericUtility();
			// The settings file is read from the fixed path File.separator + IBASEHOME +
			// File.separator + ibase.xml.
			String fileName = File.separator+"IBASEHOME"+File.separator+"ibase.xml";
			Document ibaseDom = utility.parseFile(fileName);
			iniFilePath	= utility.getColumnValue("ISS_INI_PATH" ,ibaseDom);
			System.out.println("iniFilePath:"+iniFilePath);
			String iniFileName = "itm2.ini";
			String iniFile=iniFilePath + File.separator + iniFileName;
			String newIniFile=iniFilePath + File.separator +  dsName+".ini";
			// Apache Commons FileUtils.copyFile replaces an existing file of the same name, so
			// registering the same user again resets the INI file to the template before the new
			// credentials are written.
			FileUtils.copyFile(new File(iniFile), new File(newIniFile));
			INIFile objINI = null;
			objINI	= new INIFile(newIniFile);
		    objINI.setStringProperty("database", "userid", userName, "");
			objINI.setStringProperty("database", "dbpass", password, "");
		    objINI.setStringProperty("database", "LogId", userName, "");
			objINI.setStringProperty("database", "LogPassword", password, "");
			objINI.save();
			objINI = null;
			System.out.println("Creaded ["+dsName+"] INI file");
		}catch(Exception e){
			e.printStackTrace();
			throw new ITMException(e);
		}
	     
}
		
		/**
		 * Makes a per-user copy of DriverITM.xml in the setting directory under
		 * APPLICATION_CONTEXT. The first DATASOURCENAME gets oracleDS plus transDB, the copy is
		 * written as <transDB>.xml, and that datasource name is returned. For transDB ABC1 this
		 * writes ABC1.xml and returns oracleDSABC1.
		 */
		private static String createDriverFile(String transDB) throws ITMException{
			System.out.println("Inside createDriverFile...");
			String applContext = CommonConstants.APPLICATION_CONTEXT;
			String driverPath = applContext + File.separator+"setting";
			String driverName = transDB;
			
			String oracleDsName = "oracleDS"+transDB;
			String driverXml = "";
			try{
				E12GenericUtility utility=new E12GenericUtility();
				String fileName = driverPath+File.separator+"DriverITM.xml";
				Document driverDoc = utility.parseFile(fileName);
				// Only the first DATASOURCENAME element is changed. If it has no text child,
				// getFirstChild is null, setNodeValue throws, and the failure is rethrown as
				// ITMException.
				NodeList dataSrcNodeList	= driverDoc.getElementsByTagName("DATASOURCENAME");
				Node dataSrcNode			= null;
				if(dataSrcNodeList != null){
					dataSrcNode				= dataSrcNodeList.item(0);
					if(dataSrcNode != null){
						dataSrcNode.getFirstChild().setNodeValue(oracleDsName);
					}
				}
				driverXml = utility.serializeDom(driverDoc);
				File driverFile = new File(driverPath+File.separator+driverName+".xml");
				// getBytes without a charset uses the platform default encoding for the file
				// contents.
				byte buffer[] = driverXml.getBytes();
		        int bytes = buffer.length;
		        FileOutputStream fos = new FileOutputStream(driverFile);
		        fos.write(buffer, 0, bytes);
		        fos.flush();
		        fos.close();
		        fos = null;
		        String retFileName = driverFile.getAbsolutePath();
		        System.out.println("Creaded ["+transDB+"] Driver Xml:"+retFileName);
		        return oracleDsName;
			}catch(DOMException e){
				System.out.println("DOMException:"+e);
				e.printStackTrace();
				throw new ITMException(e);
			}catch(ITMException e){
				System.out.println("ITMException:"+e);
				e.printStackTrace();
				throw new ITMException(e);
			}catch(Exception e){
				System.out.println("Exception:"+e);
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		
		/**
		 * Adds a datasource for the new user to oracle-ds.xml in the deploy directory under
		 * JBOSSHOME. The first datasource element is copied, given the new jndi-name and
		 * pool-name, and its security section gets new credentials; the copy is appended to
		 * datasources and the file is rewritten. Every failure is only printed, so postSave goes
		 * on to create the INI file either way.
		 */
		private static void addDataSourceToOracleds(String dsName, String userName, String password) {
			System.out.println("Inside addDataSourceToOracleds...");
			String jbossHome = CommonConstants.JBOSSHOME;
			String dataSrcPath= jbossHome+File.separator+"server"+File.separator+"default"+File.separator+"deploy";
			try{
				String dsFileName = dataSrcPath+File.separator+"oracle-ds.xml" ;
				
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document dsDoc = docBuilder.parse(dsFileName);
				
				// The copy is appended to the first datasources element, next to the datasource it
				// was copied from.
				Node dataSrcNodeListParent	= dsDoc.getElementsByTagName("datasources").item(0);
				NodeList dataSrcNodeList    = dsDoc.getElementsByTagName("datasource");
				Node dataSrcNode			= null;
				NodeList dsChildList = null;
				Node dsChildNode = null;
				NodeList dsSecurityChildList = null;
				Node dsSecurityChildNode = null;
				if(dataSrcNodeList != null){
					// The first datasource is used as the template; the others are left as they
					// are.
					dataSrcNode				= dataSrcNodeList.item(0); //default connection
					if(dataSrcNode != null){
						System.out.println(dataSrcNode.getNodeName());
						Node importedNode = dsDoc.importNode(dataSrcNode, true);
						// importNode on the same document gives a detached deep copy, so the
						// template is unchanged. For dsName oracleDSABC1 the copy gets jndi-name
						// java:/oracleDSABC1 and pool-name oracleDSABC1; a template lacking either
						// attribute throws here and the error is only printed.
						importedNode.getAttributes().getNamedItem("jndi-name").setNodeValue("java:/"+dsName);
						importedNode.getAttributes().getNamedItem("pool-name").setNodeValue(dsName);
						dsChildList = importedNode.getChildNodes();
						for(int cntr = 0; cntr < dsChildList.getLength(); cntr++){
							dsChildNode = dsChildList.item(cntr);
							if(dsChildNode.getNodeName().equalsIgnoreCase("security")){
								dsSecurityChildList = dsChildNode.getChildNodes();
								for(int sCntr = 0; sCntr < dsSecurityChildList.getLength(); sCntr++){//remove security-domain, user-name and password
									dsSecurityChildNode = dsSecurityChildList.item(sCntr);
									if(dsSecurityChildNode.getNodeName().equalsIgnoreCase("security-domain")){
										dsChildNode.removeChild(dsSecurityChildNode);
									}
									if(dsSecurityChildNode.getNodeName().equalsIgnoreCase("user-name")){
										dsChildNode.removeChild(dsSecurityChildNode);
									}
									if(dsSecurityChildNode.getNodeName().equalsIgnoreCase("password")){
										dsChildNode.removeChild(dsSecurityChildNode);
									}
								}
								// The old credential elements are removed, then the new user-name
								// and password elements are appended with whitespace text nodes so
								// the rewritten file stays indented.
								dsChildNode.appendChild(dsDoc.createTextNode("\t"));
								Node userNameNode = dsDoc.createElement("user-name");
								userNameNode.appendChild(dsDoc.createTextNode(userName));
								dsChildNode.appendChild(userNameNode);
								dsChildNode.appendChild(dsDoc.createTextNode("\n\t\t\t"));
								Node passwordNode = dsDoc.createElement("password");
								passwordNode.appendChild(dsDoc.createTextNode(password));
								dsChildNode.appendChild(passwordNode);
								dsChildNode.appendChild(dsDoc.createTextNode("\n\t\t"));
							}
						}
						importedNode.appendChild(dsDoc.createTextNode("\n"));
						dataSrcNodeListParent.appendChild(importedNode);
						dataSrcNodeListParent.appendChild(dsDoc.createTextNode("\n"));
					}
				}
				// The whole document is written back over the same file with a default
				// Transformer.
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
		        Transformer transformer = transformerFactory.newTransformer();
		        DOMSource source = new DOMSource(dsDoc);
		        StreamResult result = new StreamResult(new File(dsFileName).getPath());
		        transformer.transform(source, result);
		        System.out.println("Added Datasource [" + dsName +"] in oracle ds:"+dsFileName);
			}catch(DOMException e){
				System.out.println("DOMException:"+e);
				e.printStackTrace();
			}catch(Exception e){
				System.out.println("Exception:"+e);
				e.printStackTrace();
			}
		}	
		
		/**
		 * Returns the prefix followed by one more than the number of distinct TRANS_DB values in
		 * users that start with it, on a connection of its own. An SQLException is printed and
		 * null is returned; the count == 0 branch gives the same prefix + 1 as the general rule.
		 */
		private String getTranDB(String line_of_business)throws Exception
	     {
			System.out.println(" *** In getTranDB Method *** " + line_of_business);
			PreparedStatement pstmt 			= null;
			ResultSet rs 						= null;
			ConnDriver connDriver 				= new ConnDriver();
			Connection conn 					= null;
			int count=0;
			String transDB = null;
			try
			{
			String sql = "select count(distinct TRANS_DB) as count from users where TRANS_DB like ? ";
		    conn =  connDriver.getConnectDB("Driver");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, line_of_business + "%");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt("count");
			}
			if(count == 0){
				transDB = line_of_business + "1";
			}else{
				transDB = line_of_business + (count + 1);
			}
			
			}catch(SQLException e)
			{
			e.printStackTrace();	
			}finally
			{
				if (rs != null) { rs.close(); }
				if (pstmt != null) { pstmt.close(); }
				if (conn != null) { conn.close(); }
			}
			return transDB;
	     }
		
		/**
		 * Same scheme as getTranDB applied to ENTERPRISE: prefix plus one more than the number of
		 * enterprise names starting with it, on its own connection; an SQLException is printed and
		 * null is returned.
		 */
		private String  getEnterprise(String line_of_business)throws Exception
	     {
			System.out.println("***** In getEnterprise Method ****"+ line_of_business);
			PreparedStatement pstmt 			= null;
			ResultSet rs 						= null;
			ConnDriver connDriver 				= new ConnDriver();
			Connection conn 					= null;
			int count=0;
			String enterprise = null;
			try
			{
			// COUNT here counts rows rather than distinct values, as ENTERPRISE names are compared
			// directly.
			String sql = "select count(ENTERPRISE) as count from ENTERPRISE where ENTERPRISE like ? ";
			conn =  new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, line_of_business + "%");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getInt("count");
			}
			if(count == 0){
				enterprise = line_of_business + "1";
			}else{
				enterprise = line_of_business + (count + 1);
			}
			
			}catch(SQLException e)
			{
			e.printStackTrace();
			}finally
			{
				if (rs != null) { rs.close(); }
				if (pstmt != null) { pstmt.close(); }
				if (conn != null) { conn.close(); }
			}
			return enterprise;
	     }
	
		/**
		 * True when <setting dir>/<name>.xml exists. The directory is setting under
		 * APPLICATION_CONTEXT when that is set, which is the same place createDriverFile writes.
		 * Otherwise it is the setting folder of ibase.war under the deploy directory of JBOSSHOME.
		 */
		private boolean checkTransDBFileExist(String xmlFileName){
			System.out.println("Setting Connection Params with xmlfile ............."+xmlFileName);
			boolean isExist = false;

			String dirPath = "";
			if(CommonConstants.APPLICATION_CONTEXT != null)
			{
				dirPath = CommonConstants.APPLICATION_CONTEXT+File.separator+"setting";
			}
			else
			{
				dirPath = CommonConstants.JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+File.separator+"ibase.war"+File.separator+"setting";
			}
			
			try{
				// Any error while checking is printed and reported as false, so postSave then
				// refuses the registration.
				File xmlFile = new File(dirPath + File.separator+ xmlFileName + ".xml");
				if(!xmlFile.exists()){
					System.out.println("xml file Not Exist : " + xmlFileName);
					isExist = false;
				}else{
					System.out.println("xml file Exist : " + xmlFileName);
					isExist = true;
				}
			}catch (Throwable e) {
				System.out.println("Exception in CommonConstants.setConnParams with xmlfile [" + e.getMessage() + "]");
				e.printStackTrace();
			}
			return isExist;
		}
}
