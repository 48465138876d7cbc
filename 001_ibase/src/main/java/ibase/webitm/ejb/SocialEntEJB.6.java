package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal{

	@Override
	public void deleteCircle(String circleId, String userId, UserInfoBean userInfo) throws RemoteException, Exception {
		String sqlQuery = "";
		PreparedStatement preparedStatement = null;
		Connection connection = null;
		try {
			connection = getConnObject(userInfo);
			sqlQuery = "DELETE FROM CIRCLE WHERE CIRCLE_ID=? AND OWNER=?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			preparedStatement.setString(2, userId);
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			deleteCircleEntity(circleId,null, userInfo);

			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: deleteCircle: noOfRows deleted " + noOfRows);
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: deleteCircle() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: deleteCircle(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
	}

	@Override
	public void deleteCircleEntity(String circleId, String entityCode, UserInfoBean userInfo) throws RemoteException,
			Exception {

		String sqlQuery = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = getConnObject(userInfo);
			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				sqlQuery = "DELETE FROM CIRCLE_ENTITY WHERE CIRCLE_ID=? AND ENTITY_CODE=?";
			} else {
				sqlQuery = "DELETE FROM CIRCLE_ENTITY WHERE CIRCLE_ID=?";
			}
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				preparedStatement.setString(2, entityCode);
			}
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: deleteCircleEntity: noOfRows deleted " + noOfRows);
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: deleteCircleEntity() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: deleteCircleEntity(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
	}

	public Connection getConnObject(UserInfoBean userInfo) throws Exception {
		ConnDriver connDriver = new ConnDriver();
		return connDriver.getConnectDB(userInfo.getTransDB());
	}

	@Override
	public void updateCircle(String updateXml, String chgUser, String chgTerm, String xtraParams, String acceptOpt,
			UserInfoBean userInfo) throws RemoteException, Exception {

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			connection = getConnObject(userInfo);

			InputStream is = new ByteArrayInputStream(updateXml.getBytes());
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity expansion
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(is);
			NodeList circleNode = doc.getElementsByTagName("circle_id");
			String circleId = circleNode.item(0).getFirstChild().getNodeValue();
			NodeList columnNodeList = doc.getElementsByTagName("circle_columns");
			StringBuilder updateSql = new StringBuilder("UPDATE CIRCLE SET ");
			List<String> columnValues = new ArrayList<String>();
			for (int ctr = 0; ctr < columnNodeList.getLength(); ctr++) {
				Node currChild = columnNodeList.item(ctr);
				NodeList nextColumnNodeList = currChild.getChildNodes();
				for (int ctrNext = 0; ctrNext < nextColumnNodeList.getLength(); ctrNext++) {
					Node nextChild = nextColumnNodeList.item(ctrNext);
					String nodeVal = nextChild.getFirstChild() != null ? nextChild.getFirstChild().getNodeValue() : "";

					// column values are bound as parameters
					updateSql.append(toColumnName(nextChild.getNodeName()) + " = ?, ");
					columnValues.add(nodeVal);
				}
			}
			updateSql.append(" CHG_DATE=?, CHG_USER=?, CHG_TERM=? WHERE CIRCLE_ID = ? ");

			preparedStatement = connection.prepareStatement(updateSql.toString());
			int paramIdx = 1;
			for (String columnValue : columnValues) {
				preparedStatement.setString(paramIdx++, columnValue);
			}
			preparedStatement.setTimestamp(paramIdx++, currTime);
			preparedStatement.setString(paramIdx++, chgUser);
			preparedStatement.setString(paramIdx++, chgTerm);
			preparedStatement.setString(paramIdx, circleId);
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "####### noOfRows ###### " + noOfRows);
			if (noOfRows > 0) {
				NodeList addColumnNodeList = doc.getElementsByTagName("add_entities");
				ArrayList<String> addColumnList = getEntityList(addColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to add in circle : " + addColumnList);

				NodeList deleteColumnNodeList = doc.getElementsByTagName("delete_entities");
				ArrayList<String> deleteColumnList = getEntityList(deleteColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to delete in circle : " + deleteColumnList);

				Iterator<String> iterator = addColumnList.iterator();
				while (iterator.hasNext()) {
					String entity = iterator.next();
					final String[] entityIdType = entity.split("~");
					if (entityIdType.length > 1 && acceptOpt.equalsIgnoreCase("Yes")) {
						addCircleEntity(circleId, entityIdType[1], entityIdType[0], chgUser, chgTerm, xtraParams,
								userInfo);
					}
				}
				for (String entity : deleteColumnList) {
					final String[] entityIdType = entity.split("~");
					if (entityIdType.length > 1) {
						deleteCircleEntity(circleId, entityIdType[0], userInfo);
					}
				}
			}
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: updateCircle() : " + ex);
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: updateCircle(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
	}

	private static String toColumnName(String name) throws Exception {
		if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
			throw new Exception("Invalid column name [" + name + "]");
		}
		return name;
	}

	public ArrayList<String> getEntityList(NodeList nodeList) {
		ArrayList<String> entityList = new ArrayList<String>();
		for (int ctr = 0; ctr < nodeList.getLength(); ctr++) {
			Node currChild = nodeList.item(ctr);
			NodeList nextColumnNodeList = currChild.getChildNodes();
			for (int ctrNext = 0; ctrNext < nextColumnNodeList.getLength(); ctrNext++) {
				Node nextChild = nextColumnNodeList.item(ctrNext);
				entityList.add(nextChild.getFirstChild().getNodeValue());
			}
		}
		return entityList;
	}

	@Override
	public String getCircle(String circleId, String entityType, String userId, String xtraParam, UserInfoBean userInfo)
			throws RemoteException, Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		JSONObject circleJson = new JSONObject();
		try {
			connection = getConnObject(userInfo);
			String sqlQuery = "SELECT * FROM CIRCLE WHERE CIRCLE_ID=? AND ENTITY_TYPE=?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			preparedStatement.setString(2, entityType);
			resultSet = preparedStatement.executeQuery();
			boolean hasValue = false;
			if (resultSet.next()) {
				hasValue = true;
				circleJson.put("CIRCLE_NAME", checkNull(resultSet.getString("CIRCLE_NAME")));
				circleJson.put("DESCR", checkNull(resultSet.getString("DESCR")));
				circleJson.put("OWNER", checkNull(resultSet.getString("OWNER")));
				circleJson.put("CIRCLE_IMAGE", checkNull(resultSet.getString("DOC_ID")));
				circleJson.put("ACCEPTANCE", checkNull(resultSet.getString("ACCEPT_OPT")));
			}
			resultSet.close();
			resultSet = null;
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();

			if (hasValue) {
				JSONObject jsonCircleEntity = new JSONObject(checkNull(getCircleEntity(circleId, userInfo)));
				circleJson.put("ENTITIY",jsonCircleEntity);
			} else {
				if (entityType.equals("D")) {
					createCircle(circleId, circleId, circleId, circleId, "D", new ArrayList<String>(), userId, "SYSTEM", "SYSTEM", xtraParam, "Y", userInfo);
				}
			}
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: getCircle() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: getCircle(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
		return circleJson.toString();
	}

	@Override
	public String getCircleEntity(String circleId,UserInfoBean userInfo) throws RemoteException,Exception {
		return getCircleEntity(circleId, null, null, userInfo);
	}

	public String getCircleEntity(String circleId, String userCode, String chgTerm, UserInfoBean userInfo)
			throws RemoteException, Exception {

		JSONObject entityJson = new JSONObject();
		List<JSONObject> entiryList = new LinkedList<JSONObject>();
		Connection connection = null, mConnection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		ResultSet entityRs = null;
		Statement entityStmt = null;
		try {
			connection = getConnObject(userInfo);
			String sqlQuery = "SELECT * FROM CIRCLE_ENTITY WHERE CIRCLE_ID=?";

			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			resultSet = preparedStatement.executeQuery();
			
			String entitySQL = "";
			while (resultSet.next()) {
				String entityCode = checkNull(resultSet.getString("ENTITY_CODE")).trim();
				String entityType = checkNull(resultSet.getString("ENTITY_TYPE")).trim();
				String owner = checkNull(resultSet.getString("CHG_USER")).trim();
				String respFlag = checkNull(resultSet.getString("RESP_FLAG")).trim();
				
				BaseLogger.log("3", userInfo, null, "#### Response Flag[" + respFlag + "]");

				String entType = "";
				if ("C".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT CIRCLE_ID AS MEMBER_ID, CIRCLE_NAME AS MEMBER_NAME, OWNER, DOC_ID FROM CIRCLE"
							+ " WHERE CIRCLE_ID = ?";
					entType = "C";
				} else if ("E".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT EMP_CODE AS MEMBER_ID, EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME"
							+ " FROM EMPLOYEE WHERE EMP_CODE = ?";
					entType = "E";
				} else if ("P".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT SALES_PERS AS MEMBER_ID, SP_NAME AS MEMBER_NAME FROM SALES_PERS"
							+ " WHERE SALES_PERS = ?";
					entType = "P";
				} else if ("U".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT CODE AS MEMBER_ID, NAME AS MEMBER_NAME FROM USERS" + " WHERE CODE = ?";
					entType = "U";
				} else if ("D".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT EMP_CODE AS MEMBER_ID, EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME"
							+ " FROM EMPLOYEE WHERE DEPT_CODE = ?";
					entType = "E";
				} else if ("F".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT CODE AS MEMBER_ID, NAME AS MEMBER_NAME FROM USERS" + " WHERE PROFILE_ID = ?";
					entType = "U";
				}

				BaseLogger.log("3", userInfo, null, "entitySQL : " + entitySQL);

				mConnection = getConnObject(userInfo);
				PreparedStatement entityPstmt = mConnection.prepareStatement(entitySQL);
				entityStmt = entityPstmt;
				entityPstmt.setString(1, entityCode);
				entityRs = entityPstmt.executeQuery();

				while (entityRs.next()) {
					JSONObject entityJsonObj = new JSONObject();
					entityJsonObj.put("MEMBER_ID", checkNull(entityRs.getString("MEMBER_ID")));
					entityJsonObj.put("MEMBER_NAME", checkNull(entityRs.getString("MEMBER_NAME")));
					entityJsonObj.put("MEMBER_TYPE", entType);
					entityJsonObj.put("RESP_FLAG", respFlag);
					if ("C".equalsIgnoreCase(entityType)) {
						entityJsonObj.put("CIRCLE_IMAGE", checkNull(entityRs.getString("DOC_ID")));
						entityJsonObj.put("OWNER", checkNull(entityRs.getString("OWNER")));
					} else {
						entityJsonObj.put("OWNER", owner);
					}
					entiryList.add(entityJsonObj);
				}
				mConnection.close();
				mConnection = null;
				entityRs.close();
				entityRs = null;
				entityStmt.close();
				entityStmt = null;
			}
			JSONArray jsonEntityArray = new JSONArray(entiryList);
			entityJson.put("MEMBERS", jsonEntityArray);
			resultSet.close();
			resultSet = null;
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: getCircleEntity() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: getCircleEntity(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
		return entityJson.toString();
	}
}
