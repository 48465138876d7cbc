package ibase.webitm.ejb;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal {

	private String buildCollabPostQuery(String groupId, int fromNum, int range, String menuName, String userId) {
		StringBuilder queryBuilder = new StringBuilder();
		if ("MyStream".equalsIgnoreCase(menuName)) {
			if ("mysql".equals(CommonConstants.DB_NAME)) {
				queryBuilder.append(
						"SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.group_id__collab in(select group_id from collab_entity where entity_code='"
								+ userId + "') ")
						.append("ORDER BY CP.CHG_DATE DESC LIMIT ").append(fromNum).append(",").append(range);
			} else if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				BaseLogger.log("3", null, null, "inside the DB2");
				int to;
				if (fromNum > 1)
					to = (fromNum + range) - 1;
				else
					to = range;
				queryBuilder.append("SELECT CPR.* FROM (SELECT ROW_NUMBER() OVER(ORDER BY C_POST.CHG_DATE DESC) AS rownumber ,C_POST.* FROM ")
						.append("(SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED "+" FROM COLLAB_POSTS CP ")
						.append("INNER JOIN USERS U ON CP.CHG_USER=U.CODE WHERE CP.GROUP_ID__COLLAB in(select group_id from collab_entity where entity_code='" + userId + "')")
						.append(" ORDER BY CP.CHG_DATE DESC ) C_POST ) CPR WHERE rownumber BETWEEN  ").append(fromNum)
						.append(" AND ").append(to);
				BaseLogger.log("3", null, null, "inside the DB2" + queryBuilder);
			} else {
				int to;
				if (fromNum > 1) {
					to = (fromNum + range) - 1;
				} else {
					to = range;
				}
				queryBuilder.append("SELECT * FROM (").append("SELECT ROWNUM RN,\"_POSTS\".* FROM(")
						.append("SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.group_id__collab in(select group_id from collab_entity where entity_code='"
								+ userId + "') ")
						.append("ORDER BY CP.CHG_DATE DESC ").append(") \"_POSTS\"")
						.append(") WHERE RN BETWEEN ").append(fromNum).append(" AND ").append(to);
			}
		} else {
			if ("mysql".equals(CommonConstants.DB_NAME)) {
				queryBuilder.append(
						"SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.GROUP_ID__COLLAB='" + groupId + "' ")
						.append("ORDER BY CP.CHG_DATE DESC LIMIT ").append(fromNum).append(",").append(range);
			} else if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				BaseLogger.log("3", null, null, "inside the DB2 ***");
				int to;
				if (fromNum > 1)
					to = (fromNum + range) - 1;
				else
					to = range;
				queryBuilder.append("SELECT CPR.* FROM (SELECT ROW_NUMBER() OVER(ORDER BY C_POST.CHG_DATE DESC) AS rownumber ,C_POST.* FROM ")
						.append("(SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED FROM COLLAB_POSTS CP ")
						.append("INNER JOIN USERS U ON CP.CHG_USER=U.CODE WHERE CP.GROUP_ID__COLLAB='" + groupId + "' ")
						.append(" ORDER BY CP.CHG_DATE DESC ) C_POST ) CPR WHERE rownumber BETWEEN  ").append(fromNum)
						.append(" AND ").append(to);
				BaseLogger.log("3", null, null, "inside the DB2 ***" + queryBuilder);
			} else {
				int to;
				if (fromNum > 1) {
					to = (fromNum + range) - 1;
				} else {
					to = range;
				}
				queryBuilder.append("SELECT * FROM (").append("SELECT ROWNUM RN,\"_POSTS\".* FROM(")
						.append("SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME, CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.GROUP_ID__COLLAB='" + groupId + "' ")
						.append("ORDER BY CP.CHG_DATE DESC ").append(") \"_POSTS\"")
						.append(") WHERE RN BETWEEN ").append(fromNum).append(" AND ").append(to);
			}
		}
		return queryBuilder.toString();
	}
	private int getTotalCommentCount(String refSer, String refId, Connection conn) throws SQLException, Exception {
		int count = 0;
		String query = "SELECT COUNT(1) FROM COMMENTS WHERE REF_SER=? AND REF_ID=?";
		PreparedStatement st = conn.prepareStatement(query);
		st.setString(1, refSer);
		st.setString(2, refId);
		ResultSet rs = st.executeQuery();
		if (rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		st.close();
		return count;
	}
	private String buildCommentsQuery(String refSer, String refId, int start, int end) {
		StringBuilder sb = new StringBuilder();
		if ("mysql".equals(CommonConstants.DB_NAME)) {
			int l1 = start;
			int l2 = end - start;
			sb.append(
					"SELECT C.COMMENT_ID,C.COMM_TEXT,C.CHG_DATE,C.REF_ID,EMP.EMP_CODE as CODE,EMP.EMP_FNAME ||' '||  EMP.EMP_LNAME as NAME,")
					.append("(SELECT COUNT(1) FROM COMMENTS WHERE REF_SER='" + refSer + "' AND TRIM(REF_ID)=TRIM(C.COMMENT_ID)) AS \"REPLIES_COUNT\" FROM ")
					.append("COMMENTS C INNER JOIN EMPLOYEE EMP ON C.CHG_USER = EMP.EMP_CODE WHERE ")
					.append("C.REF_SER='" + refSer + "' AND C.REF_ID='" + refId + "' ORDER BY C.CHG_DATE DESC ")
					.append("LIMIT " + l1 + "," + l2);
		} else {
			sb.append("SELECT * FROM (").append("SELECT ROWNUM RN,\"COMMENTS\".* FROM (").append(
					"SELECT C.COMMENT_ID,C.COMM_TEXT,C.CHG_DATE,C.REF_ID,EMP.EMP_CODE as CODE,EMP.EMP_FNAME ||' '||  EMP.EMP_LNAME as NAME,")
					.append("(SELECT COUNT(1) FROM COMMENTS WHERE REF_SER='" + refSer
							+ "' AND TRIM(REF_ID)=TRIM(C.COMMENT_ID)) as \"REPLIES_COUNT\" FROM ")
					.append("COMMENTS C INNER JOIN EMPLOYEE EMP ON C.CHG_USER = EMP.EMP_CODE WHERE ")
					.append("C.REF_SER='" + refSer + "' AND C.REF_ID='" + refId + "' ORDER BY C.CHG_DATE DESC ")
					.append(") \"COMMENTS\" ").append(") WHERE RN BETWEEN ").append(start).append(" AND ").append(end);
		}
		return sb.toString();
	}
	@Override
	public String createCircle(String objName, String userId, String tranDB, String circleDetails, String owner,
							   String chgUser, String chgTerm, String xtraParams, UserInfoBean userInfo) throws RemoteException, Exception {
		String circleData = "", circleId = "";
		String circleName = "", circleDescr = "", circleImage = "", circleType = "";
		String acceptance="";
		try {
			circleId = E12GenericUtility.checkNull(this.getSequenceCircleID(userInfo));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(circleDetails.getBytes()));
			NodeList nList = doc.getElementsByTagName("circle_name");
			circleName = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("circle_descr");
			if (nList.item(0).getFirstChild() != null)
				circleDescr = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("doc_id");
			if (nList.item(0).getFirstChild() != null)
				circleImage = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("circle_type");
			circleType = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("accept_opt");
			if (nList.item(0).getFirstChild() != null)
				acceptance = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			NodeList addColumnNodeList = doc.getElementsByTagName("add_entities");
			ArrayList<String> entityList = getEntityList(addColumnNodeList);
			createCircle(circleId, circleName, circleDescr, circleImage, circleType, entityList, owner, chgUser,
					chgTerm, xtraParams,acceptance, userInfo);
			circleData = "<Root>" + "<CircleId><![CDATA[" + circleId + "]]></CircleId>"
					+ "<CircleName><![CDATA[" + circleName + "]]></CircleName>" + "<doc_id><![CDATA[" + circleImage
					+ "]]></doc_id>" + "</Root>";
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception  SocialEntEJB.createCircle() :::: " + e);
			e.printStackTrace();
		}
		return circleData;
	}
	public void createCircle(String circleId, String circleName, String circleDescr, String circleImage,
			String circleType, ArrayList<String> entityList, String owner, String chgUser, String chgTerm,
			String xtraParams,String accptance, UserInfoBean userInfo) throws RemoteException, Exception {
		BaseLogger.log("2", userInfo, null,"#### Accptance["+accptance+"]");
		String query = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			connection = getConnObject(userInfo);
			// Creating Circle at INITIAL LEVEL
			if (circleId.length() > 0) {
				query = "INSERT INTO CIRCLE (CIRCLE_ID, CIRCLE_NAME, DESCR, DOC_ID, OWNER, ENTITY_TYPE, CHG_DATE, CHG_USER, CHG_TERM,ACCEPT_OPT )"
						+ "  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				preparedStatement = connection.prepareStatement(query);
				preparedStatement.setString(1, circleId);
				preparedStatement.setString(2, circleName);
				preparedStatement.setString(3, circleDescr);
				preparedStatement.setString(4, circleImage);
				preparedStatement.setString(5, owner);
				preparedStatement.setString(6, circleType);
				preparedStatement.setTimestamp(7, currTime);
				preparedStatement.setString(8, chgUser);
				preparedStatement.setString(9, chgTerm);
				preparedStatement.setString(10, accptance);
				int noOfRows = preparedStatement.executeUpdate();
				preparedStatement.close();
				preparedStatement = null;
				connection.commit();
				BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: createCircle: noOfRows inserted " + noOfRows);
				if (noOfRows > 0) {
					// ADD LINES
					if (entityList != null) {
						for (String entity : entityList) {
							String[] entityIdType = entity.split("~");
							if (entityIdType.length > 1 && (accptance.equalsIgnoreCase("Y") || accptance.equalsIgnoreCase("Yes"))) {
								addCircleEntity(circleId, entityIdType[1], entityIdType[0], chgUser, chgTerm, xtraParams, userInfo);
							}
						}

						if (circleType.equalsIgnoreCase("C")) {
							addCircleEntity(chgUser, circleType, circleId, chgUser, chgTerm, xtraParams, userInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: createCircle() : " + e.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: createCircle(): generateLog :\n" + e.getMessage());
			}
		}

	}

	public String getSequenceCircleID(UserInfoBean userInfo) throws RemoteException, Exception {
		String circleId = "";
		PreparedStatement preparedStatement = null;
		ResultSet mResultSet = null;
		Connection connection = null;
		try {
			BaseLogger.log("3", userInfo, null, "SocialEntEJB : getSequenceCircleID");
			connection = getConnObject(userInfo);
			String nextCircleIDQuery = "SELECT CIRCLE_LINE_SEQ.NEXTVAL FROM DUAL";
			preparedStatement = connection.prepareStatement(nextCircleIDQuery);
			mResultSet = preparedStatement.executeQuery();
			if (mResultSet.next()) {
				circleId = mResultSet.getString(1);
			}
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "Fetched data for getSequenceCircleID sequence sucessfully...");
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: getSequenceCircleID() : " + e.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (mResultSet != null) {
					mResultSet.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: getSequenceCircleID(): generateLog :\n" + e.getMessage());
			}
		}
		return circleId;
	}
	@Override
	public void addCircleEntity(String circleId, String entityType, String entityCode, String chgUser, String chgTerm,
                                String xtraParam, UserInfoBean userInfo) throws RemoteException, Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = getConnObject(userInfo);
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			BaseLogger.log("3", userInfo, null, "circleId :: " +circleId+
					"\nentityCode :: "+ entityCode+"\nentityType :: "+ entityType);
			String retString = "";
			retString += circleId + ":" + entityCode;
			String query = "INSERT INTO CIRCLE_ENTITY (CIRCLE_ID, ENTITY_TYPE, ENTITY_CODE, CHG_DATE, CHG_USER, CHG_TERM, RESP_FLAG)"
					+ "  VALUES (?, ?, ?, ?, ?, ?, ?)";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setString(1, circleId);
			preparedStatement.setString(2, entityType);
			preparedStatement.setString(3, entityCode);
			preparedStatement.setTimestamp(4, currTime);
			preparedStatement.setString(5, chgUser);
			preparedStatement.setString(6, chgTerm);
			preparedStatement.setString(7, "A");
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: addCircleEntity: noOfRows inserted " + noOfRows);

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: addCircleEntity() : " + e.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: addCircleEntity(): generateLog :\n" + e.getMessage());
			}
		}
	}
}
