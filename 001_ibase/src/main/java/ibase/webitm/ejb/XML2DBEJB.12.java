package ibase.webitm.ejb;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.JMSSender;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import oracle.sql.CLOB;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal
{
	String				objName				= null;
	String				hdrEdiFlag			= null;
	String				refSer				= null;
	String				database			= "oracle";						// mssql, db2 or oracle
	String				headerPKFieldValues	= null;
	Connection			con					= null;
	String				xtraParams			= null;

	private String		editorId			= "";

	/**
	 * Locks the header row with the current connection and reports whether the transaction counts
	 * as confirmed. Returns false when the object has no confirmation setup.
	 */
	private boolean isConfirmed(UserInfoBean userInfo) throws ITMException
	{
		boolean isConfirmed = false;

		PreparedStatement pStamt = null;
		ResultSet rs = null;
		String currPKName = "";
		boolean isLockSuccess = false;
		String confColValDB = "";

		DBAccessEJB dbAccess = null;
		AppConnectParm appConnect = null;

		String selQuery;
		StringBuffer selQueryBuff = null;
		E12GenericUtility genericUtility = null;
		String headerPKFieldNames = "";
		String headerPKFieldDataTypes = "";

		final String COLON_SEPARATOR = ":";
		final String TILDE_SEPARATOR = "~";

		// Defaults to ':'; switched below when the key values are joined with '~'.
		String COLUMN_SEPARATOR = COLON_SEPARATOR;
		try
		{
			appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());

			dbAccess = new DBAccessEJB();

			HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);				// Get ObjDetailmap for this objectName
			String colName = ((String) objDetailMap.get("CONFIRM_COL"));
			String cofColVal = ((String) objDetailMap.get("CONFIRM_VAL"));
			String tranIdCol = ((String) objDetailMap.get("TRAN_ID_COL"));
			String tableName = ((String) objDetailMap.get("TABLE_NAME"));

			// if objectname is not defined in transetup then return false as it is a bad flow for confirmation
			if (cofColVal == null || colName == null || tranIdCol == null || tableName == null)
			{
				BaseLogger.log("3", userInfo, null, "Warning : Confirmation logic not defined ... Check TRANSETUP table for below columns :");
				BaseLogger.log("3", userInfo, null, "Check for CONFIRM_COL, CONFIRM_VAL, TRAN_ID_COL, TABLE_NAME");
				return false;
			}

			// header Primary key is concatenated with COLUMN_SEPARATOR & that is what we are stripping by using COLUMN_SEPARATOR
			COLUMN_SEPARATOR = COLON_SEPARATOR;
			// Key values joined with '~' switch the separator for names, types and values alike;
			// otherwise ':' is used. A value containing the other separator is not split on it.
			if (headerPKFieldValues != null)
			{
				if (headerPKFieldValues.indexOf(TILDE_SEPARATOR) != -1)
				{
					COLUMN_SEPARATOR = TILDE_SEPARATOR;
				}
			}
			DWObject dwObj = getDWObject(objName, "1", userInfo);

			ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
			ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();

			StringBuffer headerPKFieldNamesBuff = new StringBuffer();
			StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();

			for (int i = 0; i < primaryKeyLogNameList.size(); i++)
			{
				headerPKFieldNamesBuff.append(((String) primaryKeyLogNameList.get(i))).append(COLUMN_SEPARATOR);
				headerPKFieldDataTypesBuff.append(((String) primaryKeyDataTypeList.get(i))).append(COLUMN_SEPARATOR);
			}

			// Only the trailing separator of the names is removed; the data type list keeps its
			// trailing separator for the per-parameter substring step below.
			if (headerPKFieldNamesBuff.length() > 0)
			{
				headerPKFieldNamesBuff.deleteCharAt(headerPKFieldNamesBuff.length() - 1);
			}

			headerPKFieldNames = headerPKFieldNamesBuff.toString();
			headerPKFieldDataTypes = headerPKFieldDataTypesBuff.toString();

			BaseLogger.log("3", userInfo, null, "@@@ COLUMN_SEPARATOR[" + COLUMN_SEPARATOR + "]" + "headerPKFieldNames[" + headerPKFieldNames
					+ "]" + "headerPKFieldValues[" + headerPKFieldValues + "]" + "headerPKFieldDataTypes[" + headerPKFieldDataTypes + "]");

			selQueryBuff = new StringBuffer();
			if ("mssql".equalsIgnoreCase(database))
			{
				// The UPDLOCK hint follows the table name, so the select keeps the row locked for
				// the rest of the transaction on SQL Server.
				selQueryBuff.append("SELECT ").append(colName).append("  FROM ").append(tableName).append(" (UPDLOCK) WHERE ");
			}
			else
			{
				selQueryBuff.append("SELECT ").append(colName).append(" FROM ").append(tableName).append(" WHERE ");
			}

			int pkCount = 0;
			StringTokenizer pkNameTokens = new StringTokenizer(headerPKFieldNames, COLUMN_SEPARATOR);
			while (pkNameTokens.hasMoreTokens())
			{
				pkCount++;
				currPKName = pkNameTokens.nextToken();
				if (pkCount == 1)
				{
					selQueryBuff.append(currPKName).append(" = ").append("?");
				}
				else
				{
					selQueryBuff.append(" AND ").append(currPKName).append(" = ").append("?");
				}
			}

			// DB2 and Oracle take the row lock through a trailing clause, while SQL Server takes
			// it through the table hint added above.
			if ("db2".equalsIgnoreCase(database))
			{
				selQueryBuff.append(" FOR UPDATE WITH RS ");
			}
			else if ("oracle".equalsIgnoreCase(database))
			{
				// NOWAIT makes Oracle fail at once when another session holds the row; the error
				// reaches the caller as an ITMException.
				selQueryBuff.append(" FOR UPDATE NOWAIT ");
			}

			if (selQueryBuff.length() > 0)
			{
				selQuery = selQueryBuff.toString();

				genericUtility = new E12GenericUtility();
				// Display the SQL query
				BaseLogger.log("3", userInfo, null, "selQuery [" + selQuery.toString() + "]");

				pStamt = con.prepareStatement(selQuery);

				if (headerPKFieldValues != null)
				{
					int pCount = 0;
					// Each key value is bound in the order of the key names; tokens beyond the
					// placeholder count would fail on an out-of-range index.
					if (selQuery.indexOf("?") != -1)
					{
						StringTokenizer qryParamTokens = new StringTokenizer(headerPKFieldValues, COLUMN_SEPARATOR);
						pCount = 1;
						while (qryParamTokens.hasMoreTokens())
						{
							// Passing the separator to nextToken keeps the delimiter fixed for
							// every later token of this tokenizer.
							String testParam = qryParamTokens.nextToken(COLUMN_SEPARATOR);
							if (headerPKFieldDataTypes != null)
							{
								// The type list still ends with a separator, so indexOf finds one
								// for every key column; the matching substring at the end of the
								// loop consumes one type per value.
								String testParamType = headerPKFieldDataTypes.substring(0, headerPKFieldDataTypes.indexOf(COLUMN_SEPARATOR));
								BaseLogger.log("3", userInfo, null, "Setting Param value :[" + testParam + "] Type :[" + testParamType
										+ "] position :[" + pCount + "]");
								// Only DATETIME,DATE,DECIMAL & CHAR types handled
								if (testParamType.equalsIgnoreCase("DATETIME"))
								{
									testParam = genericUtility.getValidDateTimeString(testParam, genericUtility.getDispDateFormat(),
											genericUtility.getDBDateFormat());
									pStamt.setTimestamp(pCount, java.sql.Timestamp.valueOf(testParam));
								}
								else if (testParamType.equalsIgnoreCase("DATE"))
								{
									testParam = getValidDateString(testParam, genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
									pStamt.setDate(pCount, java.sql.Date.valueOf(testParam));
								}
								else if (testParamType.equalsIgnoreCase("DECIMAL"))
								{
									pStamt.setDouble(pCount, Double.parseDouble(testParam));
								}
								else
								{ // pStamt.setString() bydefault for (`CHAR || VARCHAR' )
									pStamt.setString(pCount, testParam);
								}
								headerPKFieldDataTypes = headerPKFieldDataTypes.substring(headerPKFieldDataTypes.indexOf(COLUMN_SEPARATOR) + 1);
							}
							else
							{ // pStamt.setString() bydefault 
								pStamt.setString(pCount, testParam);
							}
							pCount++;
						}
					}
				}
			}

			rs = pStamt.executeQuery();
			if (rs.next())
			{
				isLockSuccess = true;
				// A null confirm column is compared as an empty string.
				confColValDB = rs.getString(colName) == null ? "" : rs.getString(colName).trim();
			}
			rs.close();
			rs = null;

			// Check for confirmation Logic
			cofColVal = (cofColVal == null ? "" : cofColVal.trim());

			// A missing row also counts as confirmed, so only a row whose confirm column differs
			// from the configured value returns false.
			if (!isLockSuccess || confColValDB.equals(cofColVal))
			{
				isConfirmed = true;
			}
			BaseLogger.log("3", userInfo, null, "isConfirmed [" + isConfirmed + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : XML2DBEJB : isConfirmed :" + e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pStamt != null)
				{
					pStamt.close();
					pStamt = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception : XML2DBEJB : isConfirmed : Finally:" + e.getMessage());
			}
		}
		BaseLogger.log("2", userInfo, null, "Return from isConfirmed [" + isConfirmed + "]");
		return isConfirmed;
	}

	/**
	 * The metadata name joins the object name, the digit 2 and the form name; for object "abc" and
	 * form name "1" this gives "abc21".
	 */
	private DWObject getDWObject(String objName, String formNo, UserInfoBean userInfo) throws ITMException
	{
		DWObject dwObject = null;
		try
		{
			String formName = getObjPropValue(formNo + "", "FORM_NAME");
			// Falls back to the form number when no form name is configured.
			if (formName == null || formName.trim().length() == 0)
			{
				formName = formNo + "";
			}
			String metaDataFileName = objName + "2" + formName;

			DWFactory dws = new DWFactory(userInfo);
			dwObject = dws.getDataWindow(metaDataFileName);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : XML2DBEJB : getDWObject :" + e);
			throw new ITMException(e);
		}

		return dwObject;
	}

	/**
	 * Reads the first attach_ids element, a comma list with one trailing character, and links ids
	 * marked "A-" or removes ids marked "D-" for the given reference.
	 */
	private void updateAttachmentRefId(Document document, String objName, String refId, String loginCode, String transDB, UserInfoBean userInfo)
			throws ITMException, Exception
	{
		try
		{
			if (document != null)
			{
				NodeList attachIdList = document.getElementsByTagName("attach_ids");
				if (attachIdList.getLength() > 0 && attachIdList.item(0) != null)
				{
					Node attachIdNode = (Node) attachIdList.item(0);
					if (attachIdNode.getFirstChild() != null)
					{
						String attachIds = E12GenericUtility.checkNull(attachIdNode.getFirstChild().getNodeValue());
						if (attachIds.length() > 0)
						{
							// Drops the last character of the list, which is expected to be a
							// trailing comma.
							String attachId = attachIds.substring(0, attachIds.length() - 1);
							String attachIdArr[] = attachId.split(",");
							String updateDocIds = "";
							String deleteDocIds = "";
							for (int i = 0; i < attachIdArr.length; i++)
							{
								String id = attachIdArr[i];
								if (id.indexOf("A-") != -1)
								{
									id = id.replaceAll("A-", "");
									// Each id is quoted and inner quotes doubled because the list
									// is passed on as comma-separated quoted values.
									updateDocIds += "'" + id.replace("'", "''") + "',";
								}
								else if (id.indexOf("D-") != -1)
								{
									id = id.replaceAll("D-", "");
									deleteDocIds += "'" + id.replace("'", "''") + "',";
								}
							}
							BaseLogger.log("3", null, null, "uploadId - [" + updateDocIds + "] : deleteId - [" + deleteDocIds + "]");
							// The reference id is stored with '~' between key parts rather than
							// ':'.
							refId = refId.replaceAll(":", "~");
							BaseLogger.log("3", null, null, "refId - [" + refId + "]");
							int updateCnt = 0;
							String deleteStatus = "";

							AppConnectParm appConnect = new AppConnectParm();
							InitialContext ctx = new InitialContext(appConnect.getProperty());
							DocumentHandlerWrapperEJB docHandler = new DocumentHandlerWrapperEJB();
							if (E12GenericUtility.checkNull(updateDocIds).length() > 0)
							{
								updateDocIds = updateDocIds.substring(0, updateDocIds.length() - 1);
								updateCnt = docHandler.updateAttachRefId(objName, refId, updateDocIds, transDB);
							}
							if (E12GenericUtility.checkNull(deleteDocIds).length() > 0)
							{
								deleteDocIds = deleteDocIds.substring(0, deleteDocIds.length() - 1);
								String chgTerm = new E12GenericUtility().getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
								deleteStatus = docHandler.removeMultiAttach(deleteDocIds, refSer, refId, objName, "", loginCode, chgTerm, transDB,
										userInfo);
							}

							// With no marked ids, a list naming this object with an underscore is
							// linked as a whole.
							if (E12GenericUtility.checkNull(updateDocIds).length() == 0
									&& E12GenericUtility.checkNull(deleteDocIds).length() == 0
									&& attachIds.indexOf(objName + "_") != -1)
							{
								updateCnt = docHandler.updateAttachIdRefId(objName, refId, attachIds, transDB);
							}

							BaseLogger.log("3", null, null, "updateCnt - [" + updateCnt + "] : deleteStatus - [" + deleteStatus + "]");
							docHandler = null;
						}
					}
				}
			}
			
			BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() this.editorID:["+editorId+"]");
			BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() this.hdrEdiFlag:["+hdrEdiFlag+"]");
			// link the editor's attachments to the newly added transaction
			if( !("".equals(E12GenericUtility.checkNull(editorId))) && "A".equalsIgnoreCase(hdrEdiFlag)) 
			{
				BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() objName:["+objName+"]");
				BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() refId:["+refId+"]");
				BaseLogger.log("0",userInfo,null,"XML2DBEJB.updateAttachmentRefId() transDB:["+transDB+"]");
				DocumentHandlerWrapperEJB docHandler = new DocumentHandlerWrapperEJB();
				docHandler.updateAttachIdRefId(objName, refId, editorId, transDB);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :XML2DBEJB :updateAttachmentRefId :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Writes the XML into expr_process_det when a step template is given, otherwise into
	 * expr_process, and commits only when a row changed.
	 */
	@Override
	public String saveXformXMLData(String tranId, String exprNo, String operationNo, String stepTemplate, String xmlStr, UserInfoBean userInfo)
			throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "tranId:" + tranId + ",exprNo:" + exprNo + ",operationNo:" + operationNo + ",stepTemplate:"
				+ stepTemplate + "\nupdatedXMLStr:" + xmlStr);
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String statusMsg = "";
		CLOB xmlClob = null;
		String query = null;
		String transDB = "";
		try
		{
			connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			// The temporary CLOB carries XML strings that may be too long for a plain string bind;
			// it is freed in finally.
			xmlClob = CLOB.createTemporary(conn.getMetaData().getConnection(), true, oracle.sql.CLOB.DURATION_SESSION);
			xmlClob.setString(1, xmlStr);
			if (stepTemplate != null && !"".equalsIgnoreCase(stepTemplate))
			{
				query = "update expr_process_det set step_parm = XMLTYPE( ? ) where tran_id = ? and step_template = ?";
				pstmt = conn.prepareStatement(query);
				pstmt.setClob(1, xmlClob);
				pstmt.setString(2, tranId);
				pstmt.setString(3, stepTemplate);
			}
			else
			{
				query = " update expr_process set observ_parm = XMLTYPE( ? ) where tran_id = ? and expr_no = ? and operation = ? ";
				pstmt = conn.prepareStatement(query);
				pstmt.setClob(1, xmlClob);
				pstmt.setString(2, tranId);
				pstmt.setString(3, exprNo);
				pstmt.setString(4, operationNo);
			}
			int result = pstmt.executeUpdate();
			BaseLogger.log("3", userInfo, null, "result:" + result);
			// Zero updated rows is reported as "Error" and rolled back rather than thrown.
			if (result > 0)
			{
				if (!conn.isClosed())
				{
					conn.commit();
				}
				statusMsg = "Success";
			}
			else
			{
				if (!conn.isClosed())
				{
					conn.rollback();
				}
				statusMsg = "Error";
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterStatefulEJB :saveXformXMLData :==>\n" + e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (xmlClob != null)
				{
					xmlClob.freeTemporary();
					xmlClob = null;
				}
				if (conn != null)
				{
					if (pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					if (!conn.isClosed())
					{
						conn.close();
					}
					conn = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception :MasterStatefulEJB :saveXformXMLData :==>finally\n" + e);
				e.printStackTrace();
			}
		}
		BaseLogger.log("2", userInfo, null, "[MasterStatefulEJB]Returing statusMsg :" + statusMsg);
		return statusMsg;
	}
	
	private HashMap<String, String> objFormInfoMap	= null;
	
	/**
	 * Returns one field of the ';' separated form info for a form number, or an empty string when
	 * the map, the entry or the field is missing.
	 */
	private String getObjPropValue(String formNo, String objPropName)
	{
		String value = "";
		try
		{
			if (objFormInfoMap == null)
			{
				BaseLogger.log("3", null, null, objPropName + "= []");
				return "";
			}

			// form info is ';' separated: form type, parent key column, scr flag, form name
			String objFromInfo = (String) objFormInfoMap.get(formNo);
			if (objFromInfo != null)
			{
				String strArr[] = objFromInfo.split(";");
				if ("FORM_TYPE".equalsIgnoreCase(objPropName))
				{
					// Each property reads a fixed position, so the order of fields in the stored
					// string must stay as described above.
					value = (strArr != null && strArr.length > 0) ? strArr[0] : "";
				}
				else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 1) ? strArr[1] : "";
				}
				else if ("SCR_FLAG".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 2) ? strArr[2] : "";
				}
				else if ("FORM_NAME".equalsIgnoreCase(objPropName))
				{
					value = (strArr != null && strArr.length > 3) ? strArr[3] : "";
				}
			}
			BaseLogger.log("3", null, null, objPropName + "= [" + value + "]");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		BaseLogger.log("2", null, null, objPropName + "= [" + value + "]");
		return value;
	}

	/**
	 * Sends the object name, data, form count and user info as one '!~~!' joined JMS message; send
	 * failures are only logged.
	 */
	private void checkForDataModels(String inputObjName, String dataString, int noOfForms, UserInfoBean userInfo)
	{
		try
		{
			BaseLogger.log("3", userInfo, null, "$$$$$$$$$$$$ current data is  inputObjName [" + inputObjName + "] nof of forms [" + noOfForms + "]");
			try
			{
				String jmsData = inputObjName + "!~~!" + dataString + "!~~!" + noOfForms + "!~~!" + userInfo.toString();
				JMSSender jmsSender = new JMSSender(userInfo);
				jmsSender.getMessage().setJMSType("UPDATE_DIRTY_DATAMODEL");
				jmsSender.send(jmsData);
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "XML2DBEJB.checkForDataModels() JMS Exception :[" + E12GenericUtility.getStackTrace(e) + "]");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
