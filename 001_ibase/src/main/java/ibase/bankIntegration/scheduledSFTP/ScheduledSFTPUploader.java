/*
 * Scheduled job that reads the scheduler's XML, builds the user context from it, and picks the
 * BANK_CODE parameter. It then asks CommonMethods.uploadFileToSFTP to upload for that bank. Only
 * schedule(String) does any work, and every entry point returns null. bankCode is an instance
 * field, so when the XML carries no BANK_CODE parameter, the value from an earlier run on the same
 * instance (initially "") is used.
 */
package ibase.bankIntegration.scheduledSFTP;

import ibase.bankIntegration.CommonMethods;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduledSFTPUploader implements Schedule {

	E12GenericUtility e12GenericUtility = new E12GenericUtility();
	boolean bankCodeBool = false;
	String bankCode = "";
	UserInfoBean userInfoGlobal = new UserInfoBean();

	NodeList argNodeList = null;

	@Override
	public String schedule(HashMap args) throws Exception {

		return null;
	}

	@Override
	public String schedule(String name) throws Exception {
		BaseLogger.log("2", null, null, "ScheduledSFTPUploader gsb calling 123------------------");
		BaseLogger.log("3", null, null, "name::[ " + name + " ]");

		Document schdulerInfoDocument = e12GenericUtility.parseString(name);

		// Serializes the first child node of the first USERINFOXML element. If that element is
		// missing, item(0) yields null and the call fails.
		UserInfoBean userInfo = new UserInfoBean(e12GenericUtility.serializeDom(schdulerInfoDocument.getElementsByTagName("USERINFOXML").item(0).getChildNodes().item(0)));
		userInfoGlobal = userInfo;
		argNodeList = schdulerInfoDocument.getElementsByTagName("ACTUALPARAMETER");
		for (int i = 0; i < argNodeList.getLength(); i++) {
			Node childNode = argNodeList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode != null) {
				System.out.println("childNode gsb=[" + childNode + "]");

				// Matches the parameter's "name" attribute against BANK_CODE ignoring case. When
				// several parameters match, the last one's text wins.
				bankCodeBool = isParameterPresent(childNode, "BANK_CODE");
				if (bankCodeBool) {
					if (childNode.getAttributes().getNamedItem("name").getNodeValue().equalsIgnoreCase("BANK_CODE")) {
						// Takes the text of the element's first child, passed through checkNull.
						bankCode = E12GenericUtility.checkNull(childNode.getFirstChild().getNodeValue());
						System.out.println("BankCode = [" + bankCode + "]");
					}
				}
			}
		}

		String uploadFileToSFTPResult = "";
		CommonMethods commonMethods = new CommonMethods();
		// The upload result is only printed and is not returned.
		uploadFileToSFTPResult = commonMethods.uploadFileToSFTP(bankCode, userInfo);
		System.out.println("uploadFileToSFTPResult gsb=[" + uploadFileToSFTPResult + "]");
		return null;
	}

	@Override
	public String schedulePriority(String arg0) throws Exception {
		return null;
	}

	/**
	 * Returns true only when the node has an attribute map whose "name" attribute equals
	 * attribName, ignoring case. A missing "name" attribute makes the lookup fail, and that
	 * failure surfaces as ITMException.
	 */
	private boolean isParameterPresent(Node childNode, String attribName) throws ITMException {
		boolean attribFound = false;
		try {
			System.out.println("attribFound test= [" + childNode.getAttributes() + "]");
			if (childNode != null && (childNode.getAttributes() != null)) {
				System.out.println("attribFound name= [" + childNode.getAttributes().getNamedItem("name").getNodeValue() + "]");
				if (childNode.getAttributes().getNamedItem("name").getNodeValue().equalsIgnoreCase(attribName)) {
					attribFound = true;
				}
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
		System.out.println("attribFound = [" + attribFound + "]");
		return attribFound;
	}

}
