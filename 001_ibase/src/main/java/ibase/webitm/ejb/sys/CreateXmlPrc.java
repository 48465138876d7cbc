/*
 * Passes one referenced transaction of a window to E12GenerateEDIEJB.generateEdi. The String
 * process parses non-blank header and detail strings into DOMs and hands them to the Document
 * process. That method reads win_name and ref_id from the children of the header's Detail1
 * elements and builds user info for the loginCode taken from the extra parameters. It then calls
 * generateEdi with the window name minus its first two characters and the ref id. The fields hold
 * per-call values (extra parameters, login user and site) that are set at the start of each call.
 */
package ibase.webitm.ejb.sys;

import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.E12GenerateEDIEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class CreateXmlPrc extends ProcessEJB implements CreateXmlPrcLocal, CreateXmlPrcRemote {


	Connection conn = null;
	ITMDBAccessEJB itmDBAccessEJB = null;
	CommonConstants commonConstants;
	E12GenericUtility genericUtility = null;

	String userId = "";
	String logInSite = "";
	String xtraParam = "";
	@Override
	public String process() throws RemoteException, ITMException {

		return "";
	}
	@Override
	public String process(String headerData, String detailData,
			String windowName, String xtraParams) throws RemoteException,
			ITMException {
		xtraParam = xtraParams;
		String retStr = "";
		Document detailDom = null;
		Document headerDom = null;

		try {
			genericUtility = new E12GenericUtility();

			// A null or blank string leaves its DOM null. A null header then fails in the Document
			// process when it looks up Detail1 elements, and the failure surfaces as ITMException.
			if(headerData != null && headerData.trim().length() != 0) {
				headerDom = genericUtility.parseString(headerData);
			}

			if(detailData != null && detailData.trim().length() != 0) {
				detailDom = genericUtility.parseString(detailData);
			}

			retStr = process(headerDom,detailDom,windowName,xtraParams);
			genericUtility = null;
		}
		catch(Exception e) {
			System.out.println("Exception :CreateBatchPrcEJB :process(String xmlString, String xmlString2, String windowName, String xtraParams):"+e.getMessage()+":");
			e.printStackTrace();

			throw new ITMException(e); 
		}

		return retStr;
	}
	@Override
	public String process(Document headerDom, Document detailDom,
			String windowName, String xtraParams) throws RemoteException,
			ITMException {

		String childNodeName="";
		String errCode = null;
		String errString = null;
		int parentNodeListLength=0;
		int childNodeListLength=0;
		NodeList parentNodeList=null;
		NodeList childNodeList=null;
		File file = null;
		Node parentNode=null;
		Node childNode=null;
		String refId = "";
		String winName = "";
		String objName = "";	
		xtraParam = xtraParams;
		try	{
			itmDBAccessEJB = new ITMDBAccessEJB();
			commonConstants = new CommonConstants();
			genericUtility = new E12GenericUtility();
			UserInfoBean userInfo = null;
			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginCode");
			logInSite = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginSiteCode");
			parentNodeList = headerDom.getElementsByTagName("Detail1");
			parentNodeListLength = parentNodeList.getLength();
			System.out.println("ParentNodeListLength:::::::::::::::::::::::"+parentNodeListLength);

			// Every Detail1 element is scanned and later values overwrite earlier ones, so with
			// several rows the last win_name and ref_id found are used.
			for(int selectedRow = 0 ; selectedRow<parentNodeListLength ; selectedRow++){
				parentNode= parentNodeList.item(selectedRow);
				childNodeList = parentNode.getChildNodes();
				childNodeListLength = childNodeList.getLength();
				System.out.println("ChildNodeListLength:::::::::::::: "+childNodeListLength);

				for(int childRow = 0 ; childRow<childNodeListLength ; childRow++){
					childNode=childNodeList.item(childRow);
					childNodeName = childNode.getNodeName();	

					if(childNodeName.equals("win_name")){
						// An empty win_name or ref_id element has no first child, so getFirstChild
						// returns null and the call throws, ending in ITMException.
						winName = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("winName::::::::::: "+winName);
					}
					if(childNodeName.equals("ref_id")){
						refId = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("refId ["+refId+"]");
					}
				}	
			}

			// For example, w_sorder becomes sorder. If no win_name was found, winName is still
			// empty and substring(2) throws StringIndexOutOfBoundsException.
			objName = winName.substring(2);
			// Generate the EDI output for the referenced transaction
			CommonDBAccessEJB commonDBAccessLocal = new CommonDBAccessEJB();
			// User info is looked up from the loginCode value read above, and is both set on the
			// generator and passed to generateEdi.
			userInfo = commonDBAccessLocal.createUserInfo(userId);
			System.out.println("EDI : userInfo ["+userInfo.toString()+"]");
			E12GenerateEDIEJB generateEDILocal = new E12GenerateEDIEJB();
			generateEDILocal.setUserInfo(userInfo);
			generateEDILocal.generateEdi(objName, refId, "", userInfo, xtraParams);
			generateEDILocal=null;
		}
		catch(Exception e) {
			System.out.println("Exception :process(String xmlString2, String xmlString2, String windowName, String xtraParams):"+e.getMessage()+":");
			throw new ITMException(e);
		}
		finally{
			try{
				if(genericUtility != null)
					genericUtility = null;
			}
			catch(Exception e){}		
		}
		// A completed call returns null, since errString keeps its initial value, and failures
		// reach the caller only as ITMException.
		return errString;
	}

}
