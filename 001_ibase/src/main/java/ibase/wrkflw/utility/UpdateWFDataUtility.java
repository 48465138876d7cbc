/*
 * Rebuilds a master-data record's edit-form XML and stores it as the process data of a workflow
 * instance. updateWFPrcData splits the process instance id into a process id and an instance id.
 * It fetches the record's XML through MasterDataStatefulEJB, using the header key types from
 * getHeaderPKFieldTypes and getDWObject, and passes the serialized root element to
 * updateXMLTypeStr. That method writes it into WF_PRC_DATA through a temporary CLOB. The
 * connection is opened and closed in updateWFPrcData, so updateXMLTypeStr must be given a live
 * one.
 */
package ibase.wrkflw.utility;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import javax.naming.InitialContext;

import oracle.sql.CLOB;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateWFDataUtility {

	/**
	 * Returns an empty string whenever it does not throw; whether a row was updated is only
	 * logged. Any failure is wrapped in ITMException, and the connection is closed in the finally
	 * block either way.
	 */
	public String updateWFPrcData(String prcInstId, String objName, String refId, String refSer) throws RemoteException, ITMException {
		String query =null;
		ArrayList objFormsDetailList = null;
		ArrayList bindVarValues = new ArrayList();
		ArrayList bindVarTypes = new ArrayList();
		boolean updateStatus = false;
		String xmlData  = null;

		ConnDriver connDriver = null;
		Connection conn = null;
		Document dataDom = null;
		Element docElement = null;
		E12GenericUtility genericUtility = null;
		PreparedStatement pStmt = null;
		String returnStr = "";


		try{

			BaseLogger.log("3", null, null, "updateWFPrcData :: prcInstId =[" + prcInstId + "], objName =[" + objName + "], refId =[" + refId + "], refSer =[" + refSer + "]");

			genericUtility = new E12GenericUtility();
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");

			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());

			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(prcInstId);
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(prcInstId);

			BaseLogger.log("3", null, null, "updateWFPrcData :: processId =[" + processId + "], instanceId =[" + instanceId + "]");
			DBAccessEJB dbAccessEJB = new DBAccessEJB();
			objFormsDetailList = dbAccessEJB.getObjFormsDetailList(objName);
			dbAccessEJB = null;

			MasterDataStatefulEJB masterdatastatefulEJB = new MasterDataStatefulEJB();
			String transDomString = masterdatastatefulEJB.getXMLFromDBForEdit(objName, "2", objFormsDetailList.size(), refId, getHeaderPKFieldTypes(objName), null, null, refSer,"");
			dataDom = genericUtility.parseString(transDomString);

			if(dataDom != null) {
				docElement = dataDom.getDocumentElement();//return first level element.
			}
			xmlData = genericUtility.serializeDom(docElement);

			// The XML text fills the first placeholder and is bound by updateXMLTypeStr as a CLOB.
			// The three values added below fill the second to fourth placeholders in that order,
			// each typed "String".
			query = "UPDATE WF_PRC_DATA SET ARGUMENT_VALUE_XML = XMLType(?)  WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ARGUMENT_ID = ?";

			bindVarValues.clear();
			bindVarValues.add(processId.trim());
			bindVarValues.add(instanceId.trim());
			bindVarValues.add("$XML_DATA_ALL");

			bindVarTypes.clear();
			bindVarTypes.add("String");
			bindVarTypes.add("String");
			bindVarTypes.add("String");

			updateStatus = updateXMLTypeStr(conn, query, xmlData, bindVarValues, bindVarTypes);//update the entire xml string data(xmlString) in XMLTYPE column(table: wf_prc_data; column: argument_value_xml)

			masterdatastatefulEJB = null;

			BaseLogger.log("3", null, null, "@@@@ updateCnt in updateXMLType :: => ["+updateStatus+"]");

		}catch(Exception e){
			throw new ITMException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnStr;
	}//End of updateWFPrcData

	public String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input)){
			input= "";
		}
		return input.trim();
	}//End of checkNull

	/**
	 * Appends a colon after each primary-key type of form 1, so a list [A, B] gives "A:B:" and an
	 * empty list gives an empty string.
	 */
	private String getHeaderPKFieldTypes(String objName) throws Exception
	{
		DWObject dwObj = getDWObject(objName,1);
		ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
		StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();
		for(int i=0; i<primaryKeyDataTypeList.size(); i++) {
			headerPKFieldDataTypesBuff.append((String)primaryKeyDataTypeList.get(i)).append(":");	
		}
		return headerPKFieldDataTypesBuff.toString();
	}//getHeaderPKFieldTypes

	/**
	 * The data window name is objName, then "2", then the form number, so objName "abc" with
	 * formNo 1 looks up "abc21". A lookup failure is logged and rethrown.
	 */
	private DWObject getDWObject(String objName,int formNo) throws ITMException {
		DWObject dwObject = null;
		try {
			String metaDataFileName   = objName +"2"+formNo ;
			DWFactory dws = new DWFactory();
			dwObject=dws.getDataWindow(metaDataFileName);
		}catch(Exception e) {
			WorkflowLogger.info("Exception :UpdateWFDataUtility :getDWObject :"+e);
			throw new ITMException(e);
		}
		return dwObject;

	}//end of getDWObject

	/**
	 * Returns true only when executeUpdate reports at least one changed row; zero matching rows
	 * gives false, not an exception. bindVarTypes must have at least as many entries as
	 * bindVarValues.
	 */
	private boolean updateXMLTypeStr(Connection con, String query, String dataStr, ArrayList bindVarValues, ArrayList bindVarTypes) throws RemoteException, ITMException {
		WorkflowLogger.info("updateXMLTypeStr :: query [" + query + "]");
		WorkflowLogger.info("updateXMLTypeStr :: bindVarTypes [" + bindVarTypes + "]");
		WorkflowLogger.info("updateXMLTypeStr :: bindVarValues [" + bindVarValues + "]");
		boolean updStatus = false;
		E12GenericUtility genericUtility = null;
		PreparedStatement pStmt = null;
		CLOB dataStrXml = null;
		int updateCnt = 0;

		try {
			genericUtility =new E12GenericUtility();
			dataStr = genericUtility.remAllXmlDec(dataStr);
			// Cuts off anything after the first closing root tag; 15 and 7 are the lengths of
			// "</DocumentRoot>" and "</Root>", so the tag itself is kept. "<Root>x</Root>junk"
			// becomes "<Root>x</Root>". DocumentRoot is checked first.
			if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>") != -1){
				dataStr = dataStr.substring(0, dataStr.indexOf("</DocumentRoot>") + 15);
			} else if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</Root>") != -1) {
				dataStr = dataStr.substring(0, dataStr.indexOf("</Root>") + 7);
			}

			int ctr = 0;
			pStmt = con.prepareStatement(query);
			// A session-duration temporary CLOB carries the XML, so text of any length can be
			// bound to the XMLType(?) placeholder.
			dataStrXml = oracle.sql.CLOB.createTemporary(con.getMetaData().getConnection(), true, oracle.sql.CLOB.DURATION_SESSION);

			dataStrXml.putString(1, dataStr);

			pStmt.setClob(1, dataStrXml);
			ctr = 0;
			// Placeholder 1 already holds the CLOB, so entry i goes to placeholder i + 2, and ctr
			// always equals i. A type containing "String" binds as text and one containing "Int"
			// is parsed to an int. Any other type leaves that placeholder unbound.
			for (int i = 0; i < bindVarValues.size(); i++) {
				if (((String) bindVarTypes.get(ctr)).indexOf("String") != -1) {
					pStmt.setString(i + 2, (String) bindVarValues.get(ctr));
				} else if (((String) bindVarTypes.get(ctr)).indexOf("Int") != -1) {
					pStmt.setInt(i + 2, Integer.parseInt((String) bindVarValues.get(ctr)));
				}
				ctr ++;
			}
			updateCnt = pStmt.executeUpdate();
			BaseLogger.log("3", null, null, "@@@@ updateXMLTypeStr :: updateCnt in updateXMLType =[" + updateCnt + "]");

			if (updateCnt > 0) {
				updStatus = true;
			} 

			pStmt.close();
			pStmt = null;
			dataStrXml = null;

		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			// Closes the statement only when an exception skipped the close above; a failure here
			// is rethrown as ITMException.
			try {
				if (pStmt != null){
					pStmt.close();
					pStmt = null;
				}
				dataStrXml = null;
			} catch (Exception e) {	
				System.err.println("Exception :UpdateWFDataUtility :updateXMLType :==>finally\n"+e.getMessage());
				throw new ITMException(e);
			}
		}

		return updStatus;
	}
}
