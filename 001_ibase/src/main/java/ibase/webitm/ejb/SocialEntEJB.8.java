package ibase.webitm.ejb;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal {

	@Override
	public void updateGroup(String updateXml, String grpName, int lineNo, String chgUser, String chgTerm,
			String xtraParam, String acceptOpt, ibase.utility.UserInfoBean userInfo)
			throws RemoteException, Exception {

		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			conn = getConnObject(userInfo);
			BaseLogger.log("3", userInfo, null, "Before update Group...");
			InputStream is = new ByteArrayInputStream(updateXml.getBytes());
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so external entities cannot be resolved
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(is);

			NodeList grpNode = doc.getElementsByTagName("GROUP_ID");
			BaseLogger.log("3", userInfo, null, "NodeList ::::::::" + grpNode);
			String groupId = grpNode.item(0).getFirstChild().getNodeValue();
			BaseLogger.log("3", userInfo, null, "groupId ::::::::" + groupId);
			NodeList columnNodeList = doc.getElementsByTagName("GROUP_COLUMNS");

			BaseLogger.log("3", userInfo, null, "getElementsByTagName(group_columns) ::::::::" + columnNodeList);
			StringBuilder updateSql = new StringBuilder("UPDATE COLLAB_GROUPS SET ");
			List<String> paramValues = new ArrayList<String>();

			for (int ctr = 0; ctr < columnNodeList.getLength(); ctr++) {
				Node currChild = columnNodeList.item(ctr);

				NodeList nextColumnNodeList = currChild.getChildNodes();

				for (int ctrNext = 0; ctrNext < nextColumnNodeList.getLength(); ctrNext++) {
					Node nextChild = nextColumnNodeList.item(ctrNext);
					BaseLogger.log("3", userInfo, null, "nextChild ::::" + nextChild);
					String nodeVal = (nextChild.getFirstChild() != null)
							? nextChild.getFirstChild().getNodeValue()
							: "";
					BaseLogger.log("3", userInfo, null, "nextChild.getFirstChild() ::: " + nextChild.getFirstChild());
					BaseLogger.log("3", userInfo, null, "nodeVal ::: " + nodeVal);
					String columnName = nextChild.getNodeName();
					if (!isColumnName(columnName)) {
						throw new IllegalArgumentException("Invalid column name : " + columnName);
					}
					updateSql.append(columnName + " = ?, ");
					paramValues.add(nodeVal);

				}
			}
			String[] settingTags = { "MODERATOR", "POST_ALLOW_TO", "IS_APRV_REQ", "IS_AUTO_DOWNLOAD",
					"ATTACH_MANDATORY", "ACCEPT_OPT", "GROUP_STAT" };
			for (String settingTag : settingTags) {
				updateSql = updatedSettingVal(doc, updateSql, settingTag);
				String settingValue = settingVal(doc, settingTag);
				if (settingValue != null) {
					paramValues.add(settingValue);
				}
			}
		
			updateSql.append(
					" CHG_DATE=?, CHG_USER=?, CHG_TERM=? WHERE GROUP_ID = ? ");

			pStmt = conn.prepareStatement(updateSql.toString());

			int paramIdx = 1;
			for (String paramValue : paramValues) {
				pStmt.setString(paramIdx++, paramValue);
			}
			pStmt.setTimestamp(paramIdx++, currTime);
			pStmt.setString(paramIdx++, chgUser);
			pStmt.setString(paramIdx++, chgTerm);
			pStmt.setString(paramIdx, groupId);
			int noOfRows = pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			conn.commit();

			BaseLogger.log("3", userInfo, null, "####### acceptOpt (NOT SEND )###### " + acceptOpt);
			BaseLogger.log("3", userInfo, null, "####### noOfRows ###### " + noOfRows);

			if (noOfRows > 0) {

				NodeList addColumnNodeList = doc.getElementsByTagName("add_entities");
				ArrayList<String> addColumnList = getEntityList(addColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to add in group : " + addColumnList);

				NodeList deleteColumnNodeList = doc.getElementsByTagName("delete_entities");
				ArrayList<String> deleteColumnList = getEntityList(deleteColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to delete in group : " + deleteColumnList);

				for (String entity : addColumnList) {
					String[] entityIdType = entity.split("~");
					if (entityIdType.length > 1) {
						if(acceptOpt.equalsIgnoreCase("Yes")){
						addGroupEntity(groupId, entityIdType[1], entityIdType[0], grpName, lineNo, chgUser, chgTerm,
								xtraParam, userInfo);
						lineNo++;
						}
					}
				}

				for (String entity : deleteColumnList) {

					String[] entityIdType = entity.split("~");

					if (entityIdType.length > 1) {
						deleteGroupEntity(groupId, entityIdType[0], userInfo);
					}
				}
			}

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: updateGroup() : " + e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: updateCircle(): generateLog :\n" + e.getMessage());
			}
		}

	}

	private StringBuilder updatedSettingVal(Document doc, StringBuilder updateSql, String tagName) {
		NodeList nList = doc.getElementsByTagName(tagName);

		Node node = nList.item(0);
		if (node != null) {
			settingVal(doc, tagName);
			updateSql.append(tagName + " = ?, ");
		}

		return updateSql;

	}

	private String settingVal(Document doc, String tagName) {
		Node node = doc.getElementsByTagName(tagName).item(0);
		if (node == null) {
			return null;
		}
		String nodeVal = node.getFirstChild().getNodeValue();
		if (tagName.equalsIgnoreCase("GROUP_STAT")) {
			nodeVal = "Y".equals(nodeVal) ? "Active" : "Inactive";
		}
		return nodeVal;
	}

	private boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	@Override
	public String getLineNo(String groupId, ibase.utility.UserInfoBean userInfo)
			throws RemoteException, Exception {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet resultSet = null;
		String lineNo = "";
		try {
			conn = getConnObject(userInfo);
			String sqlQuery = "SELECT MAX(LINE_NO) AS LINE_NO FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
			pStmt = conn.prepareStatement(sqlQuery);
			pStmt.setString(1, groupId);

			resultSet = pStmt.executeQuery();
			while (resultSet.next()) {
				lineNo = checkNull(resultSet.getString("LINE_NO").trim());
			}
			resultSet.close();
			resultSet = null;
			pStmt.close();
			pStmt = null;

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocailEntEjb :::::::: getLineNo()" + e.getMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: updateCircle(): generateLog :\n" + e.getMessage());
			}
		}
		return lineNo;
	}

	@Override
	public void deleteGroupEntity(String groupId, String entityCode, ibase.utility.UserInfoBean userInfo)
			   throws RemoteException, Exception {

		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = getConnObject(userInfo);
			String sqlQuery = "";

			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				sqlQuery = "DELETE FROM COLLAB_ENTITY WHERE GROUP_ID=? AND ENTITY_CODE = ?";
			} else {
				sqlQuery = "DELETE FROM COLLAB_ENTITY WHERE ENTITY_CODE=?";
			}

			pStmt = conn.prepareStatement(sqlQuery);
			pStmt.setString(1, groupId);
			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				BaseLogger.log("3", userInfo, null, " ENTITY CODE GOING TO SET ::::: " + entityCode);
				pStmt.setString(2, entityCode);
			}
			int noOfRows = pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			conn.commit();
			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: deleteGroupEntity: noOfRows deleted " + noOfRows);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: deleteGroupEntity() : " + e.getMessage());
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
				} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: deleteCircleEntity(): generateLog :\n" + e.getMessage());
				}
		}

	}
		@Override
		public void updateRefId(String refId, ibase.utility.UserInfoBean userInfo) throws RemoteException, Exception {

	Connection conn = null;
	PreparedStatement pStmt = null;
	try {
	conn = getConnObject(userInfo);
	BaseLogger.log("3", userInfo, null, " updating refId..." + refId);
	String sqlQuery = "UPDATE DOC_TRANSACTION_LINK SET REF_ID = ? WHERE DOC_ID = ?";
	pStmt = conn.prepareStatement(sqlQuery);
	pStmt.setString(1, refId);
	pStmt.setString(2, refId);
	int noOfRows = pStmt.executeUpdate();
	pStmt.close();
	pStmt = null;
	conn.commit();
	BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: updateRefId: noOfRows updated " + noOfRows);
	} catch (Exception e) {
	BaseLogger.log("0", userInfo, null, "Exception in SocailEntEjb :: updateRefId : " + e.getMessage());
	} finally {
	try {
	if (pStmt != null) {
	pStmt.close();
	}
	if (conn != null) {
	conn.close();
	}
	} catch (Exception e) {
	System.err.println("Exception in SocialEntEJB :: deleteCircleEntity(): generateLog :\n" + e.getMessage());
	}
	}

	}

	@Override
	public String createMySpace(String singleEntityID, String chgTerm, ibase.utility.UserInfoBean userInfo) throws RemoteException, Exception {
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet resultSet = null;
		String SpaceId  = singleEntityID;
		int count=0;
		
		try {
			conn = getConnObject(userInfo);
			String sql="SELECT COUNT(1) FROM COLLAB_GROUPS WHERE GROUP_ID = ? ";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, SpaceId);
			resultSet = pStmt.executeQuery();
			if(resultSet.next()) {
				count = resultSet.getInt(1);
			}
			BaseLogger.log("3", userInfo, null, "Count ::: "+count);
			
			if(pStmt!=null) {
			pStmt.close();
			pStmt=null;
			}
			
			if(resultSet!=null) {
				resultSet.close();
				resultSet=null;
			}
			
			if(count == 0) {
				Timestamp currTime = new Timestamp(System.currentTimeMillis());
			String sqlQuery = "INSERT INTO COLLAB_GROUPS (GROUP_ID,GROUP_DESCR,LONG_DESCR,OWNER,MODERATOR,ENTITY_TYPE,POST_ALLOW_TO,"
					+ "IS_APRV_REQ,CHG_DATE,CHG_TERM,CHG_USER,IS_AUTO_DOWNLOAD,ATTACH_MANDATORY) VALUES "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			pStmt = conn.prepareStatement(sqlQuery);
			pStmt.setString(1, SpaceId);
			pStmt.setString(2, SpaceId);
			pStmt.setString(3, SpaceId);
			pStmt.setString(4, SpaceId);
			pStmt.setString(5, SpaceId);
			pStmt.setString(6, "E");
			pStmt.setString(7, "A");
			pStmt.setString(8, "NA");
			pStmt.setTimestamp(9, currTime);
			pStmt.setString(10, chgTerm);
			pStmt.setString(11, SpaceId);
			pStmt.setString(12, "Y");
			pStmt.setString(13, "N");
			
			int noOfRows = pStmt.executeUpdate();
			BaseLogger.log("3", userInfo, null, "Inserted row in collab_groups:: "+noOfRows);
			pStmt.close();
			pStmt = null;
			conn.commit();
			}
			
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB.createMySpace() : "+e);
		} finally {

			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				System.err.println("Exception in SocialEntEJB :: createMySpace() : finally [" + ex + "]");
			}
		}
		
		return count+"";
	}

	
}
