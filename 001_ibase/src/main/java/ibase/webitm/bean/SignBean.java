/*
 * SignBean collects the parameters of one signature request (user, site, object, reference series
 * and id, line number, dates, operand and an optional XSL file name) through setters, most of
 * which turn the text "null" or an empty string into null. The list and map methods pass the
 * stored values to a SignManagerEJB, parse the returned XML by its "Detail" elements, and hand
 * callers lists or maps keyed by domID or by child element name. getHTMLData, getAjaxHTMLData and
 * getMobileData build on those maps: they parse the TRANS_INFO entry and run it through an XSLT
 * stylesheet, which comes either from the sign manager or from a file in the deployed xsl folder.
 * The setters must run before the fetching methods, since every call reads the fields, and the
 * sign manager is created on first use and kept in the signManager field. isValidUser and
 * isAttachmentPresent stand apart: they take all their input as arguments, one querying the
 * database directly and the other asking a DocumentHandlerEJB.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.DBAccessRemote;
import ibase.webitm.ejb.DocumentHandlerEJB;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.SignManagerEJB;
import ibase.wrkflw.SignManagerRemote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignBean {
	/**
	 * USER through OPERAND hold the request state that every fetch method sends to the sign
	 * manager; after the setters they are either null or non-empty text other than "null".
	 */
	String USER = null;
	String SITE_CODE = null;
	String OBJ_NAME = null;
	String REF_SER = null;
	String REF_ID = null;
	/**
	 * -1 means no line number was given; setLINE_NO stores -1 for null, "null" or blank input.
	 */
	int LINE_NO = -1;
	String XSL_FILE_NAME = null;
	String CREATE_DATE = null;
	String SIGN_DATE = null;
	String OPERAND = null;
	/**
	 * Filled lazily by getSignManager on its first call and kept for the life of the bean.
	 */
	InitialContext ctx = null;
	boolean refSerFlag = false;
	boolean refIDFlag = false;
	UserInfoBean userInfo = null;
	/**
	 * Cached by getSignManager, so every fetch on this bean goes through the same manager
	 * instance.
	 */
	SignManagerEJB signManager = null;
	/** 
	* @param userInfo
	* @throws ITMException
	*/

	public void setUserInfo(UserInfoBean userInfo) throws ITMException {
		try {
			// userInfo is passed to every log call, and getSignMap, getSignDetailMap and
			// getTransDetailMap send userInfo.toString() to the manager, so it must be set before
			// any of those run.
			this.userInfo = userInfo;

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception :SignBean :setUserInfo :==>\n" + e.getMessage());

			throw new ITMException(e);
		}

	}
	
	/** 
	 * @param user
	 * @throws ITMException
	 */
	
	public void setUSER(String user) throws ITMException {
		
		try {
			// The text "null" in any letter case and the empty string both become null; any other
			// value, including whitespace such as " ", is kept unchanged, and a null argument
			// stays null.
			USER = (!"null".equalsIgnoreCase(user) && !"".equalsIgnoreCase(user)) ? user : null;

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setUser :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}
	/**
	 * @return  string 
	 * @throws ITMException 
	 */
	
	public String getUSER() throws ITMException {
		return USER;
	}

	/** 
	 * @param siteCode
	 * @throws ITMException
	 */
	
	public void setSITE_CODE(String siteCode) throws ITMException {
		
		try {
			// Uses the same "null"/empty normalisation as setUSER; the site code is sent with each
			// sign and trans XML request.
			SITE_CODE = (!"null".equalsIgnoreCase(siteCode) && !"".equalsIgnoreCase(siteCode)) ? siteCode : null;

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setSITE_CODE :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * @return string
	 * @throws ITMException
	 */
	
	public String getSITE_CODE() throws ITMException {
		return SITE_CODE;
	}

	/**
	 * @param objName
	 * @throws ITMException
	 */
	
	public void setOBJ_NAME(String objName) throws ITMException {

		try {
			
			// Stored exactly as given, without the "null"/empty normalisation the other setters
			// apply, so the text "null" reaches the sign manager as it is.
			OBJ_NAME =  objName;

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setObjName :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * @return string
	 * @throws ITMException
	 */
	
	public String getOBJ_NAME() throws ITMException {
		return OBJ_NAME;
	}


	/**
	 * @param refSer
	 * @throws ITMException
	 */
	
	public void setREF_SER(String refSer) throws ITMException {

		try {
			
			// Same normalisation as setUSER; getHTMLData and its siblings also pass REF_SER when
			// asking the manager for a stylesheet.
			REF_SER =(!"null".equalsIgnoreCase(refSer) && !"".equalsIgnoreCase(refSer)) ? refSer : null ;

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setObjName :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * @return String
	 * @throws ITMException
	 */
	
	public String getREF_SER() throws ITMException {
		return REF_SER;
	}

	/** 
	 * @param refID
	 * @throws ITMException
	 */
	
	public void setREF_ID(String refID) throws ITMException {

		try {
			
			// Same normalisation as setUSER; REF_ID is used together with REF_SER and LINE_NO to
			// pick the transaction.
			REF_ID =(!"null".equalsIgnoreCase(refID) && !"".equalsIgnoreCase(refID)) ? refID : null ;

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setRefID :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * @return String
	 * @throws ITMException
	 */
	
	public String getREF_ID() throws ITMException {
		return REF_ID;
	}

	/** 
	 * @param lineNo
	 * @throws ITMException
	 */
	
	public void setLINE_NO(String lineNo) throws ITMException {

		try {
			BaseLogger.log("3", this.userInfo, null,
					"lineNo [" + lineNo + "]");
			// The value is trimmed before parsing, so " 12 " gives 12, while null, "NULL" and "
			// " give -1; text such as "abc" throws NumberFormatException, which is logged and
			// rethrown as ITMException.
			LINE_NO = lineNo != null
					&& !"null".equalsIgnoreCase(lineNo)
					&& (lineNo == null || !""
							.equals(lineNo.trim())) ? Integer.parseInt(lineNo
					.trim()) : -1;

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setLineNo :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 *  @return int
	 * @throws ITMException
	 */
	
	public int getLINE_NO() throws ITMException {
		return LINE_NO;
	}


	/** 
	 * @param xslFileName
	 * @throws ITMException
	 */
	
	public void setXSL_FILE_NAME(String xslFileName) throws ITMException {
		try {
			// A non-null name makes the HTML methods read that file through getXslFilePath instead
			// of asking the manager for a stylesheet.
			XSL_FILE_NAME =	(!"null".equalsIgnoreCase(xslFileName) && !"".equalsIgnoreCase(xslFileName) ) ? xslFileName : null;
			

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setLineNo :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 *  @return String
	 * @throws ITMException
	 */
	
	public String getXSL_FILE_NAME() throws ITMException {
		return XSL_FILE_NAME;
	}

	/** 
	 * @param createDate
	 * @throws ITMException
	 */
	
	public void setCREATE_DATE(String createDate) throws ITMException{
		
		try {
			// Same normalisation as setUSER; passed through unchanged to getSignXMLString.
			CREATE_DATE = (!"null".equalsIgnoreCase(createDate) && !"".equalsIgnoreCase(createDate)) ? createDate : null;
			
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setCREATE_DATE :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/** 
	 * @return String
	 * @throws ITMException
	 */
	
	public String getCREATE_DATE() throws ITMException{
		return CREATE_DATE;
	}

	/** 
	 * @param signDate
	 * @throws ITMException
	 */
	
	public void setSIGN_DATE(String signDate) throws ITMException{
		
		try {
			// Same normalisation as setUSER; passed through unchanged to getSignXMLString.
			SIGN_DATE = (!"null".equalsIgnoreCase(signDate) && !"".equalsIgnoreCase(signDate)) ? signDate : null;
			
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setSIGN_DATE :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/** 
	 * @return String
	 * @throws ITMException
	 */
	
	public String getSIGN_DATE() throws ITMException{
		return SIGN_DATE;
	}
	
	
	
	/** 
	 * @param operand
	 * @throws ITMException
	 */
	
	
	public void setOPERAND(String operand) throws ITMException{
		
		try {
			// Same normalisation as setUSER; passed through unchanged to getSignXMLString.
			OPERAND = ( !"null".equalsIgnoreCase(operand) && !"".equalsIgnoreCase(operand)) ? operand : null;
			
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :setOPERAND :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/** 
	 * @return string
	 * @throws ITMException
	 */
	
	public String getOPERAND() throws ITMException{
		return OPERAND;
	}
	/** 
	 * @param user
	 * @return  list [refSerList,refSerDescList,objNameList]
	 * @throws ITMException
	 */
	public ArrayList getRefSerInfoList(String user) throws ITMException {

		

		BaseLogger.log("2", this.userInfo, null, "[SignBean]Getting list of REF_SER desc for the current user :"+user+":");
		ArrayList refSerInfoList = null;
		
		try {

			// The XML comes from a fresh DBAccessEJB and is looked up only by the user argument,
			// not by the bean's fields.
			String xmlString = getDBAccessObj().getRefSerXMLStr(user);

			refSerInfoList = new ArrayList();
			// Null or empty XML leaves the result as an empty outer list rather than null.
			if (xmlString != null && xmlString.length() > 0 && xmlString != "") {

				Document doc = (new E12GenericUtility()).parseString(xmlString);

				NodeList detailNodeList = doc
						.getElementsByTagName("Detail");

				int detailNodeListLength = detailNodeList.getLength();

				ArrayList refSerList = new ArrayList();
				ArrayList refSerDescList = new ArrayList();
				ArrayList objNameList = new ArrayList();

				// Index i in one list matches index i in the others only when every Detail carries
				// all three children; a Detail missing one of them shifts the later entries of
				// that list.
				for (int ctr = 0; ctr < detailNodeListLength; ctr++) {

					Node detailNode = detailNodeList.item(ctr);
					NodeList detailChildList = detailNode.getChildNodes();
					int detailChildListLength = detailChildList.getLength();
					Node currChild = null;

					for (int dCtr = 0; dCtr < detailChildListLength; dCtr++) {

						currChild = detailChildList.item(dCtr);
						// Child names are matched ignoring case; a matching child with no text has
						// a null first child, and the resulting exception is rethrown as
						// ITMException.
						if (currChild.getNodeName().equalsIgnoreCase("REF_SER")) {

							refSerList.add(currChild.getFirstChild()
									.getNodeValue());
						} else if (currChild.getNodeName().equalsIgnoreCase(
								"REF_SER_DESC")) {
							refSerDescList.add(currChild.getFirstChild()
									.getNodeValue());
						} else if (currChild.getNodeName().equalsIgnoreCase(
								"OBJ_NAME")) {
							objNameList.add(currChild.getFirstChild()
									.getNodeValue());
						}
					}
				}//for ctr
				// The order is fixed: index 0 holds the REF_SER values, 1 the descriptions and 2
				// the object names.
				refSerInfoList.add(refSerList);
				refSerInfoList.add(refSerDescList);
				refSerInfoList.add(objNameList);

			} //if xmlString != null
		} catch (ITMException itme) {
			BaseLogger.log("0", this.userInfo, null,
					"ITMException :SignBean :getRefSerInfoList :==>\n"
							+ itme.getMessage());
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :getRefSerInfoList :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		}

		return refSerInfoList;
	} //getRefSerInfoList

	/**
	 * @param viewAll
	 * @return  map [ { domID,[0..n] attributes collected by XML } ]
	 * @throws ITMException
	 */
	public HashMap getSignMap(String viewAll) throws ITMException {

		BaseLogger.log("2", this.userInfo, null,
				"[SignBean]Getting sign information for foll param state \nUSER :"
				+ getUSER() 
				+ ": \nOBJ NAME :"
				+ getOBJ_NAME()
				+ ": \nREF SER :"
				+ getREF_SER()
				+ ": \nREF_ID :"
				+ getREF_ID() + ": \nLINE_NO :" + 
				getLINE_NO()+ ": \nVIEW_ALL :" + 
				viewAll + ":");
		
	
		HashMap signMap = null;
		
		
		try {
			
			// viewAll falls back to "false" for null, "null" or empty; Boolean.valueOf then gives
			// true only for "true" in any case, so "yes" also counts as false.
			viewAll = 
				(viewAll != null && 
					!viewAll.equalsIgnoreCase("null") && viewAll.length() != 0 )? viewAll : "false";
			
			String signXMLString = null;
			
			// Requests the summary form, passing false in the slot where getSignDetailMap passes
			// true, and sends viewAll as a boolean.
			signXMLString = getSignManager().getSignXMLString(getUSER(),getSITE_CODE(), getOBJ_NAME(), getREF_SER(),
						getREF_ID(), LINE_NO, false, Boolean.valueOf(viewAll) , getSIGN_DATE(), getCREATE_DATE(),getOPERAND(),
						userInfo.toString(), null);
			
			// Null or empty XML returns null, not an empty map, so callers must check before using
			// the result.
			if (signXMLString != null && signXMLString.length() > 0 && signXMLString != "") {

				signMap = new HashMap();

				Document doc = (new E12GenericUtility()).parseString(signXMLString);

				NodeList detailNodeList = doc
						.getElementsByTagName("Detail");

				String domID = "";
				int ctr, dCtr;
				int detailNodeListLength = detailNodeList.getLength();

				if (detailNodeListLength > 0) {
					// The refSerDesc attribute is read from the first Detail only and placed at
					// index 0 of every list; a first Detail without that attribute causes an
					// exception that surfaces as ITMException.
					String refSerDesc = detailNodeList.item(0).getAttributes().getNamedItem("refSerDesc").getNodeValue();

					for (ctr = 0; ctr < detailNodeListLength; ctr++) {
						ArrayList currSignList = new ArrayList();
						currSignList.add(refSerDesc);
						// domID becomes the map key, so a later Detail with the same domID
						// replaces the earlier list.
						domID = detailNodeList.item(ctr).getAttributes().getNamedItem("domID").getNodeValue();
						Node detailNode = detailNodeList.item(ctr);
						NodeList detailChildList = detailNode.getChildNodes();
						int detailChildListLength = detailChildList.getLength();
						Node currChild = null;

						for (dCtr = 0; dCtr < detailChildListLength; dCtr++) {

							currChild = detailChildList.item(dCtr);
							// Children named "attribute" are skipped; each other child adds its
							// text, or "" when empty, so the positions stay aligned. For example,
							// <A>x</A><attribute/><B/> gives [refSerDesc, "x", ""].
							if (currChild.getNodeName().equalsIgnoreCase("attribute")) {

							} else {
								if (currChild.getFirstChild() != null)
									currSignList.add(currChild.getFirstChild().getNodeValue());
								else currSignList.add("");
							}
						} //for dCtr
						signMap.put(domID,currSignList);
					} //for ctr
				}
			} //if signXMLString != null

		} catch (ITMException itme) {
			// ITMException passes through unlogged here, while other exceptions are printed and
			// wrapped.
			throw itme;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}

		
		BaseLogger.log("2", this.userInfo, null,
				"[SignBean]Sign info map build !!!!!!!!!!!");
		return signMap;

	} //getSignMap

	/**
	 * @return map[attributes collected by XML]
	 * @throws ITMException
	 */
	public HashMap getSignDetailMap() throws ITMException {

		BaseLogger.log("2", this.userInfo, null,
				"[SignBean]Creating signDetailList ................");
		HashMap signDetailMap = null;

		try {

			// Requests the detail form with viewAll fixed to false; all other values come from the
			// bean's fields.
			String signDetailXML = getSignManager().getSignXMLString(
						getUSER(),getSITE_CODE(), getOBJ_NAME(), getREF_SER(),getREF_ID(), LINE_NO, true, 
						false,getSIGN_DATE(), getCREATE_DATE(),getOPERAND(), userInfo.toString(), null);
			
			
			BaseLogger.log("3", this.userInfo, null	,"SignBean ==> signDetailXML received....");
			if (signDetailXML != null && signDetailXML.length() > 0 && signDetailXML != "") {
				E12GenericUtility genericUtility = new E12GenericUtility();
				Document doc = genericUtility.parseString(signDetailXML);

				NodeList detailNodeList = doc.getElementsByTagName("Detail");

				// Only the first Detail is read; if the XML has none, item(0) is null and the call
				// ends in ITMException.
				Node detailNode = detailNodeList.item(0);
				NodeList detailChildList = detailNode.getChildNodes();
				int detailChildListLength = detailChildList.getLength();
				int dCtr;
				Node currChild;

				// A Detail with no children leaves the map null, which getHTMLData will not
				// accept.
				if (detailChildListLength > 0)
					signDetailMap = new HashMap();

				for (dCtr = 0; dCtr < detailChildListLength; dCtr++) {

					currChild = detailChildList.item(dCtr);

					if (currChild.getNodeName().equalsIgnoreCase("attribute")) {
						continue;
					} else {
						if (currChild.getFirstChild() != null){
							// A child whose first child is an element is stored as serialized
							// markup, otherwise as its text; getHTMLData parses TRANS_INFO from
							// this map, so that entry is expected to hold XML.
							if(currChild.getFirstChild().getNodeType() == Node.ELEMENT_NODE)
								signDetailMap.put(currChild.getNodeName(),genericUtility.serializeDom(currChild, true));
							else signDetailMap.put(currChild.getNodeName(),	currChild.getFirstChild().getNodeValue());
						}else {
							signDetailMap.put(currChild.getNodeName(),"");
						}
					}
				}
			} //if signDetailXML != null

		} catch (ITMException itme) {

			BaseLogger.log("0", this.userInfo, null,
					"ITMException :SignBean :getSignDetailMap :==>\n"
							+ itme.getMessage());
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :getSignDetailMap :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		}

		BaseLogger.log("2", this.userInfo, null,
				"[SignBean]Sign detail Map created !!!!!");

		return signDetailMap;
	} //getSignDetailMap

	/**
	 * 
	 * @return String 
	 * @throws ITMException
	 */
	public String getHTMLData() throws ITMException {

		String retString = null;
		ByteArrayOutputStream bos = null;
		try {

			E12GenericUtility genericUtility = new E12GenericUtility();
			// Depends on getSignDetailMap returning a map that holds TRANS_INFO; a null map or a
			// missing entry ends in ITMException.
			String data = (String)getSignDetailMap().get("TRANS_INFO");
			Document dom = genericUtility.parseString(data);
			
			
			String xslString = null;

			// Stylesheet source: with no XSL_FILE_NAME it is fetched from the manager by REF_SER,
			// REF_ID, LINE_NO and the signing role; otherwise it is read from a file checked by
			// getXslFilePath.
			if(XSL_FILE_NAME == null){
				// The role code comes from a second call to getSignDetailMap, which asks the sign
				// manager again.
				xslString = getSignManager().getXSLString(REF_SER,REF_ID,LINE_NO,(String)getSignDetailMap().get("ROLE_CODE__SIGN"), null);
			}else{
				xslString = genericUtility.readFile(getXslFilePath(XSL_FILE_NAME));
			}

			if(xslString != null && xslString.length() > 0){
					// The property is set on the whole JVM, not just for this transformation.
					System.setProperty("javax.xml.transformer.TransformerFactory", 
			   		"org.apache.xalan.processor.TransformerFactoryImpl");
					TransformerFactory tFactory = TransformerFactory.newInstance();
		
					Transformer transformer;
					// Both the stylesheet bytes and the result string use the platform default
					// charset.
					transformer = tFactory.newTransformer(new StreamSource(new ByteArrayInputStream(xslString.getBytes())));
					bos = new ByteArrayOutputStream();
					transformer.transform(new DOMSource(dom), new StreamResult(bos));
					retString = bos.toString();
			}else{
				// With no stylesheet the TRANS_INFO document is returned as serialized XML instead
				// of HTML.
				BaseLogger.log("3", this.userInfo, null	,"[SignBean]System defined xsl file not found -- returning the same dom as xml string ......");
				retString = genericUtility.serializeDom(dom);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", this.userInfo, null	,"Exception : SignBean :getHTMLData :==>\n"+e.getMessage());
			throw new ITMException(e);
		}finally{
			// Runs on both the success and the failure path; a failure to close is only logged and
			// does not replace the result.
			try{
				if(bos != null){
					bos.close();
					bos = null;
				}
			}catch(Exception e){
				BaseLogger.log("0", this.userInfo, null	,"Exception in releasing file resource :");
				e.printStackTrace();
			}
		}
		// retString is non-null here because both branches set it and any exception has already
		// left the method.
		BaseLogger.log("2", this.userInfo, null	,"Returning Transformed String of length :["+retString.length()+"]");
		return retString;
	}//getHTMLData
	

	/**
	 * 
	 * @return String 
	 * @throws ITMException
	 */
	public String getWorkFlowOpt(String objName,UserInfoBean userInfo) throws ITMException {
		String wrkFlwOpt="";
		try{
				// Uses the userInfo argument, not the bean's field, both for the call and for
				// logging.
				wrkFlwOpt = getSignManager().getWorkFlowOpt(objName, userInfo);
		}catch(Exception e){
			e.printStackTrace();
			BaseLogger.log("0", userInfo, null	,"Exception : SignBean :applyXSL :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		return wrkFlwOpt;
	}
	public HashMap getUnsignedCountMap(String entityCode, UserInfoBean userInfo)throws ITMException {
		HashMap unsignedMap = new HashMap();
		try {
			// The empty map is replaced by whatever the manager returns, so the result may be null
			// if the manager returns null.
			unsignedMap = getSignManager().getUnsignedCountMap(entityCode, userInfo);
           
		} catch(Exception e){
				   BaseLogger.log("0", userInfo, null	,"Exception :SignBean :getUnsignedCountMap()" +" :==>\n"+e.getMessage());
			       throw new ITMException(e);
		   }
		return unsignedMap;
	  }
	
	
	/**
	 * @return map[attributes collected by XML]
	 * @throws ITMException
	 */
	public HashMap getTransDetailMap() throws ITMException {

		
		BaseLogger.log("2", this.userInfo, null,
				"[SignTransBean]Creating signTransDetailList ................");
		HashMap transDetailMap = null;

		try {

			// Uses the trans XML, which is keyed without object name, dates or operand; the
			// parsing below follows getSignDetailMap except that element-valued children are
			// serialized without the extra flag.
			String transDetailXML = getSignManager().getTransXMLString(
						getUSER(),getSITE_CODE(), getREF_SER(),getREF_ID(), LINE_NO,userInfo.toString(),null);
			
			
			BaseLogger.log("3", this.userInfo, null	,"SignTransBean ==> TransDetailXML received....");

			if (transDetailXML != null && transDetailXML.length() > 0 && transDetailXML != "") {

				E12GenericUtility genericUtility = new E12GenericUtility();
				Document doc = genericUtility.parseString(transDetailXML);

				NodeList detailNodeList = doc.getElementsByTagName("Detail");

				// As in getSignDetailMap, only the first Detail is read, and XML without a Detail
				// ends in ITMException.
				Node detailNode = detailNodeList.item(0);
				NodeList detailChildList = detailNode.getChildNodes();
				int detailChildListLength = detailChildList.getLength();
				int dCtr;
				Node currChild;

				// Left null when the Detail has no children; getAjaxHTMLData and getMobileData
				// then fail with ITMException.
				if (detailChildListLength > 0)
					transDetailMap = new HashMap();

				for (dCtr = 0; dCtr < detailChildListLength; dCtr++) {

					currChild = detailChildList.item(dCtr);

					if (currChild.getNodeName().equalsIgnoreCase("attribute")) {
						continue;
					} else {
						if (currChild.getFirstChild() != null){
							if(currChild.getFirstChild().getNodeType() == Node.ELEMENT_NODE)
								transDetailMap.put(currChild.getNodeName(),genericUtility.serializeDom(currChild));
							else transDetailMap.put(currChild.getNodeName(),	currChild.getFirstChild().getNodeValue());
						}else {
							transDetailMap.put(currChild.getNodeName(),"");
						}
					}
				}
			} //if transDetailXML != null

		} catch (ITMException itme) {

			BaseLogger.log("0", this.userInfo, null,
					"ITMException :SignTransBean :getTransDetailMap :==>\n"
							+ itme.getMessage());
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignTransBean :getTransDetailMap :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		}

		BaseLogger.log("2", this.userInfo, null,
				"[SignTransBean]Trans detail Map created !!!!!");

		return transDetailMap;
	} //getTransDetailMap
	
	
	/**
	 * 
	 * @return String 
	 * @throws ITMException
	 */
	public String getAjaxHTMLData() throws ITMException {

		String retString = null;

		try {			

			E12GenericUtility genericUtility = new E12GenericUtility();
			// Follows getHTMLData but takes TRANS_INFO and the role code from getTransDetailMap,
			// which is called twice when no XSL file is set.
			String data = (String)getTransDetailMap().get("TRANS_INFO");
			BaseLogger.log("3", this.userInfo, null	,"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX   TRANS INFO:  " +data);
			Document dom = genericUtility.parseString(data);
			String xslString = null;

			if(XSL_FILE_NAME == null){
				xslString = getSignManager().getXSLString(REF_SER,REF_ID,LINE_NO,(String)getTransDetailMap().get("ROLE_CODE__SIGN"), null);
			}else{
				xslString = genericUtility.readFile(getXslFilePath(XSL_FILE_NAME));
			}

			if(xslString != null && xslString.length() > 0){
					System.setProperty("javax.xml.transformer.TransformerFactory", 
			   		"org.apache.xalan.processor.TransformerFactoryImpl");
					TransformerFactory tFactory = TransformerFactory.newInstance();
		
					Transformer transformer;
					transformer = tFactory.newTransformer(new StreamSource(new ByteArrayInputStream(xslString.getBytes())));
					// The stream is local and is not closed in a finally block, unlike in
					// getHTMLData.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					transformer.transform(new DOMSource(dom), new StreamResult(bos));
					retString = bos.toString();
			}else{
				BaseLogger.log("3", this.userInfo, null	,"[SignBean] getAjaxHTMLData System defined xsl file not found -- returning the same dom as xml string ......");
				retString = genericUtility.serializeDom(dom);
			}

		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", this.userInfo, null	,"Exception : SignBean :getAjaxHTMLData :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		
		// Reached only when retString was set by one of the two branches.
		BaseLogger.log("2", this.userInfo, null	,"Returning Transformed String of length :["+retString.length()+"]");
		return retString;
	}//getAjaxHTMLData

		
	/**
	 * @return String
	 * @throws ITMException
	 */
	public String getMobileData() throws ITMException {

		String retString = null;

		try {			

			E12GenericUtility genericUtility = new E12GenericUtility();
			String data = (String)getTransDetailMap().get("TRANS_INFO");
			Document dom = genericUtility.parseString(data);
			String xslString = null;

			BaseLogger.log("3", this.userInfo, null	,"XSL_FILE_NAME ["+XSL_FILE_NAME+"]");
			if(XSL_FILE_NAME == null){
				// Asks for the mobile stylesheet, keyed like getXSLString by REF_SER, REF_ID,
				// LINE_NO and the signing role.
				xslString = getSignManager().getMobileXSLString(REF_SER,REF_ID,LINE_NO,(String)getTransDetailMap().get("ROLE_CODE__SIGN"), null);
			}else{
				BaseLogger.log("3", this.userInfo, null	," getting xslString from JBoss");
				// Reads the named file from the same checked xsl folder as the other HTML methods.
				xslString = genericUtility.readFile(getXslFilePath(XSL_FILE_NAME));
			}

			if(xslString != null && xslString.length() > 0){
				System.setProperty("javax.xml.transformer.TransformerFactory", 
		   		"org.apache.xalan.processor.TransformerFactoryImpl");
				TransformerFactory tFactory = TransformerFactory.newInstance();
	
				Transformer transformer;
				transformer = tFactory.newTransformer(new StreamSource(new ByteArrayInputStream(xslString.getBytes())));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				transformer.transform(new DOMSource(dom), new StreamResult(bos));
				retString = bos.toString();
			}else{
				BaseLogger.log("3", this.userInfo, null	,"[SignBean] getMobileData System defined xsl file not found -- returning the same dom as xml string ......");
				retString = genericUtility.serializeDom(dom);
			}

		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", this.userInfo, null	,"Exception : SignBean :getMobileData :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		// Returns the same XML-or-transformed string as getAjaxHTMLData, without logging its
		// length.
		return retString;
	}//getMobileData
		

	/**
	 * @param refSer
	 * @param refID
	 * @return map
	 * @throws ITMException
	 */
	public TreeMap getSignRemarks(String refSer, String refID) throws ITMException {

		TreeMap signMap = null;
				
		try {
				
            String retString=null;			
            // Uses the refSer and refID arguments, not the bean's fields.
            retString= getSignManager().getSignRemarks(refSer, refID);
		
			if (retString != null && retString.length() > 0 && retString != "") {

				// A TreeMap orders domIDs as strings, so "10" comes before "2" when callers walk
				// the entries.
				signMap = new TreeMap();

				Document doc = (new E12GenericUtility()).parseString(retString);

				NodeList detailNodeList = doc
						.getElementsByTagName("Detail");

				String domID = "";
				int ctr, dCtr;
				int detailNodeListLength = detailNodeList.getLength();

				if (detailNodeListLength > 0) {

					for (ctr = 0; ctr < detailNodeListLength; ctr++) {
						ArrayList currSignList = new ArrayList();
						domID = detailNodeList.item(ctr).getAttributes().getNamedItem("domID").getNodeValue();
						Node detailNode = detailNodeList.item(ctr);
						NodeList detailChildList = detailNode.getChildNodes();
						int detailChildListLength = detailChildList.getLength();
						Node currChild = null;

						for (dCtr = 0; dCtr < detailChildListLength; dCtr++) {

							currChild = detailChildList.item(dCtr);
							if (currChild.getNodeName().equalsIgnoreCase("attribute")) {
							} else {
								// Missing text, a null value or the literal text "null" all become
								// "", so every non-"attribute" child keeps its position in the
								// list.
								if (currChild.getFirstChild() != null && currChild.getFirstChild().getNodeValue() != null && !"null".equals(currChild.getFirstChild().getNodeValue())){
									currSignList.add(currChild.getFirstChild().getNodeValue());
								}
								else currSignList.add("");
							}

						} //for dCtr

						signMap.put(domID,currSignList);

						// Logs the whole map after each Detail, not once at the end.
						BaseLogger.log("3", this.userInfo, null	,"Map for Remarks created"+signMap);

					} //for ctr

				} //if detailNodeListLength > 0
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", this.userInfo, null	,"Exception : SignBean :getSignRemarks :==>\n"+e.getMessage());
			throw new ITMException(e);
		}

		
		BaseLogger.log("2", this.userInfo, null	,"Map for Remarks created");
		return signMap;

	} //getSignRemarks

	/**
	 * @param xslFileName
	 * @return path of the xsl file inside the deployed xsl folder
	 * @throws ITMException
	 */
	private String getXslFilePath(String xslFileName) throws ITMException {
		// The base is the xsl folder under JBOSSHOME/server/default/deploy/ibase.ear, joined with
		// the platform separator.
		String baseDir = CommonConstants.JBOSSHOME +
							File.separator+"server" + File.separator + 
							"default"+ File.separator+"deploy"+
							File.separator+"ibase.ear"+File.separator+
							"xsl";
		String filePath = baseDir + File.separator + xslFileName;
		String canonicalBase = null;
		String canonicalFile = null;
		try {
			// Canonical paths resolve "." and ".." and symbolic links, so a name such as
			// "../other.xsl" resolves outside the base and fails the check below.
			canonicalBase = new File(baseDir).getCanonicalPath();
			canonicalFile = new File(filePath).getCanonicalPath();
		} catch (IOException e) {
			throw new ITMException(e);
		}
		// The trailing separator is added so that a sibling folder such as "xsl2" does not pass as
		// being inside "xsl"; the non-canonical filePath is returned.
		if (!canonicalFile.startsWith(canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator)) {
			throw new ITMException(new Exception("Invalid xsl file name [" + xslFileName + "]"));
		}
		return filePath;
	} //getXslFilePath
	/** 
	 * @return InitialContext
	 * @throws ITMException
	 * This method used to create initial context
	 */
	private InitialContext getInitialContext() throws ITMException {
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			
			// Connection properties come from AppConnectParm; any failure other than ITMException
			// is logged and wrapped.
			ctx = new InitialContext(appConnect.getProperty());

		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :getInitialContext :");
			throw new ITMException(e);
		}
		
		return ctx;
	} //getInitialContext

	/** 
	 * @return SignManagerRemote object
	 * @throws ITMException
	 * This method used to instantiate EJB
	 */
	private SignManagerRemote getSignManager() throws ITMException {
		try {

			// Runs once per bean: the context is built first, then the manager is created with new
			// and reused by every later call.
			if (signManager == null) {
				if (ctx == null) {
					ctx = getInitialContext();
				}
				signManager = new SignManagerEJB();
			}

		}  catch (ITMException itme) {
			throw itme;
		}catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :getDBAccessRemote :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		}

		return signManager;
	} //getSignManager

	/** 
	 * @return DBAccessEJB object
	 * @throws ITMException
	 */
	private DBAccessRemote getDBAccessObj() throws ITMException {

		DBAccessEJB dbAccess = null;
		try {
			// A new instance is created on each call; nothing is cached.
			dbAccess = new DBAccessEJB();
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :SignBean :getDBAccessObj() :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		}
		return dbAccess;
	}
	public boolean isAttachmentPresent(String refId, String refSer,
			UserInfoBean userInfo) 
	{
		boolean flag = false;
		try {
			AppConnectParm appConn = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConn.getProperty()); 
			DocumentHandlerEJB docHandlerEJB=new DocumentHandlerEJB();
			// Returns false both when no attachment is found and when any step throws, since
			// exceptions are only logged.
			flag = docHandlerEJB.getAttachmentsInfo(refId, refSer, userInfo);
			ctx.close();
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", userInfo, null,
					"Exception : " + e.getMessage());
		}
		return flag;
	}
	public boolean isValidUser(String loginCode ,String refSeries ,String refId,String lineNo,String transDB) throws ITMException, RemoteException  {
		ConnDriver connDriver = new ConnDriver();
		Connection conn = null;
		boolean isValid = false;
		
		try {
			if (conn == null) {
				// A connection failure is only logged; the first prepareStatement below then fails
				// and surfaces as ITMException.
				conn = connDriver.getConnectDB(transDB);
			}
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,
					"Exception :==>" + e.getMessage());
		
		}
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String sql = "";
		String entityCode = "";
		String empCode = "";
		String entityRoleCode = "";
		String empRoleCode ="";
		String roleEntity = "";
		String userType="";
		String entity_Code ="";
		int count = 0;
		ArrayList<String> roleCodeList = new ArrayList();
		try {
			
			// lineNo is bound as a string, and only the first matching signing row is read; with
			// no row, all three values stay "".
			sql = "SELECT ENTITY_CODE,ROLE_CODE__SIGN,ROLE_ENTITY FROM OBJ_SIGN_TRANS WHERE REF_SER =  ? AND REF_ID = ? AND  LINE_NO = ? ";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, refSeries) ;
			pStmt.setString(2, refId) ;
			pStmt.setString(3, lineNo) ;
			rs =  pStmt.executeQuery();
			
			if(rs.next()){
				entityCode = E12GenericUtility.checkNull(rs.getString("ENTITY_CODE"));
				entityRoleCode = E12GenericUtility.checkNull(rs.getString("ROLE_CODE__SIGN"));
				roleEntity = E12GenericUtility.checkNull(rs.getString("ROLE_ENTITY"));
				
				BaseLogger.log("3", this.userInfo, null	,"entityCode :==>" + entityCode);
				BaseLogger.log("3", this.userInfo, null	,"entityRoleCode :==>" + entityRoleCode);
				BaseLogger.log("3", this.userInfo, null	,"ROLE_ENTITY :==>" + roleEntity);
				
			}
			
			if( rs != null ){
				rs.close();
				rs = null;
			}
			if( pStmt != null ){
				pStmt.close();
				pStmt = null;
			}
			
			// Reads the user's employee code, user type and entity code by login; with no row they
			// stay "".
			sql = "SELECT EMP_CODE,USER_TYPE,ENTITY_CODE FROM USERS WHERE CODE =  ? " ;
			
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, loginCode) ;
			rs =  pStmt.executeQuery();
			
			if(rs.next()){
				
				empCode = E12GenericUtility.checkNull(rs.getString("EMP_CODE"));
				userType = E12GenericUtility.checkNull(rs.getString("USER_TYPE"));
				entity_Code = E12GenericUtility.checkNull(rs.getString("ENTITY_CODE"));
				BaseLogger.log("3", this.userInfo, null	,"empCode :==>" + empCode);
			}
			if( rs != null ){
				rs.close();
				rs = null;
			}
			if( pStmt != null ){
				pStmt.close();
				pStmt = null;
			}
			// With no matching rows both sides stay "", so an empty entity code on the signing row
			// is never treated as a match.
			if(!entityCode.isEmpty() && entityCode.equals(entity_Code)  && roleEntity.equals(userType)){
				isValid = true;
				BaseLogger.log("3", this.userInfo, null	,"#### isValid is TRUE");
			}
			
			if(!isValid){
				// Rule two applies only when rule one fails: membership in a workflow role, with
				// the count query used to skip the role query for users who have no role rows.
				sql = "SELECT count(*) FROM WF_ROLE_USERS WHERE USERID =  ? ";
			
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, loginCode) ;
			rs =  pStmt.executeQuery();
			
			
			
			if(rs.next()){
				
				count = rs.getInt(1);
				
				BaseLogger.log("3", this.userInfo, null	,"count :==>" + count);
			if(count > 0){
				sql = "SELECT ROLE_CODE FROM WF_ROLE_USERS WHERE USERID =  ?";
				
				PreparedStatement pStmt1 = conn.prepareStatement(sql);
				pStmt1.setString(1, loginCode);
				ResultSet rs1 = pStmt1.executeQuery(); 
			
				while(rs1.next()){
					empRoleCode = "";
					
					// A null ROLE_CODE is stored in the list as "".
					empRoleCode = rs1.getString("ROLE_CODE")==null?"":E12GenericUtility.checkNull(rs1.getString("ROLE_CODE"));
					BaseLogger.log("3", this.userInfo, null	,"empRoleCode :==>" + empRoleCode);
					roleCodeList.add(empRoleCode);
					
				}
				if(rs1 != null)
				{
					rs1.close();
					rs1 = null;
				}
				if(pStmt1!=null){
				pStmt1.close();
				pStmt1 = null;
				}
				
				BaseLogger.log("3", this.userInfo, null	,"roleCodeList :==>" + roleCodeList);
				
				// Matches the signing row's ROLE_CODE__SIGN against the user's roles; for example,
				// "R1" against ["R2", "R1"] gives true.
				if(roleCodeList.contains(entityRoleCode)){
					isValid = true;
				}
			}
		}
			}
			BaseLogger.log("3", this.userInfo, null	,"isValid :==>" + isValid);
		}
		catch (Exception ex) {
			BaseLogger.log("0", this.userInfo, null
					, ":: [isValidUser ()] :: "+ ex.getMessage());
			throw new ITMException(ex);
		} 
		finally {
			// Closes the statement and result set still open along with the connection; a close
			// failure is rethrown and replaces any earlier exception or result.
			try {
				if( rs != null ){
					rs.close();
					rs = null;
				}
				if( pStmt != null ){
					pStmt.close();
					pStmt = null;
				}
				
				if  ( conn != null ) {
					conn.close() ;
					conn = null;
				}
			} 
			catch (SQLException ex) 
			{
				BaseLogger.log("0", this.userInfo, null
						,":: [isValidUser ()] [Finally] :: "+ ex.getMessage());
					ex.printStackTrace();
					throw new ITMException(ex);
			}
			
				
		}
		return isValid;
		
	}
	

	
	}
