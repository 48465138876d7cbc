/*
 * Declares the remote business view of a session bean, so clients in another JVM call these
 * methods with arguments and results copied by serialization rather than shared. Most methods
 * return a String and take a UserInfoBean as the caller context. Every Map-returning lookup
 * declares BaseException instead of RemoteException. From getPreviousMessages onward, no method
 * takes a UserInfoBean. The interface fixes no call order, and each method is a separate round
 * trip.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface SocialEntRemote {

	/**
	 * Declares the broad Exception alongside RemoteException, so a caller must catch Exception to
	 * compile; the same holds for most String methods here.
	 */
	String getColabGroupInfo(String groupId,UserInfoBean userInfo) throws RemoteException,Exception;

	String getColabGroupPosts(String baseGroupName, String postStartIndex, UserInfoBean userInfo) throws RemoteException, Exception;

	String getCollabGroupContents(String baseGroupId, String userId, UserInfoBean userInfo)	throws RemoteException, Exception;

	String getColabGroupMembers(String baseGroupId, UserInfoBean userInfo) throws RemoteException, Exception;

	/**
	 * sendMail, saveResponse and deleteCollabPosts declare ITMException rather than Exception, so
	 * callers can catch that type alone without a catch-all.
	 */
	String sendMail(String fromId, String toIds, String subject, String mailBody, UserInfoBean userInfo) throws RemoteException, ITMException;

	String saveResponse(String responses, String surveyId, String dealId, String userId, UserInfoBean userInfo) throws RemoteException, ITMException;

	String deleteCollabPosts(String commChlId, String postIds, String commChlName, String userId, UserInfoBean userInfo) throws RemoteException, ITMException;

	String insertReaction(UserInfoBean userInfo,String baseGrpPostId,String reactionType) throws RemoteException, Exception;

	String getReactionsData(String baseGroupPostId, UserInfoBean userInfo) throws RemoteException, Exception;

	String updateReaction(UserInfoBean userInfo, String reactionId, String reactionType, String baseGrpPostId)throws RemoteException, Exception;

	String deleteReaction(UserInfoBean userInfo, String baseGrpPostId, String reactionId)throws RemoteException, Exception;

	/**
	 * One of the few methods without a UserInfoBean parameter; baseGrpPostId and baseGroupPostId
	 * are separate String arguments and must be passed in the declared order.
	 */
	String makeComment(String communityId, String baseGrpPostId, String comment, String baseGroupPostId, String userId,
			String replyId, String fileId) throws RemoteException,Exception;

	/**
	 * Unlike getColabGroupPosts, which receives its start position as a String, this takes int
	 * start and maxRecords plus a boolean flag, so paging values are typed here.
	 */
	String getComments(String baseGroupPostId, String baseGrpPostId, int start, int maxRecords, boolean reply, String userId)
			throws RemoteException, Exception;

	/**
	 * Takes the same int paging pair as getComments, plus two String arguments, newLineCh and
	 * fileDelimeter, ahead of the UserInfoBean.
	 */
	String getCollabGroupPostInRange(String groupId, String userId, int startPost, int maxRecords, String newLineCh, String fileDelimeter, UserInfoBean userInfo)
			throws RemoteException,Exception;

	/**
	 * Throws BaseException rather than RemoteException; through this remote view the returned Map
	 * is a serialized copy, so changing it does not affect the bean.
	 */
	Map<String, String> getUserList(UserInfoBean userInfo)
			throws BaseException, Exception;

	Map<String, String> getUserGroupList(String userId, UserInfoBean userInfo)
			throws BaseException, Exception;

	Map<String, String> getUserCircleList(UserInfoBean userInfo)
			throws BaseException, Exception;

	String createCircle(String circleName, String circleType,
			String circleDesc, String circleOwnerId, String status,
			String modifiedById, String createdDate, String lastModifiedDate, UserInfoBean userInfo)
			throws RemoteException, Exception;

	/**
	 * Returns nothing, so the caller learns of failure only through a thrown exception; the same
	 * applies to the other void methods below.
	 */
	void addCircleEntity(String isRefCall, String baseCircleId,
			String entityType, String entityId, String entityName,
			String status, UserInfoBean userInfo) throws RemoteException,
			Exception;

	void deleteCircle(String baseCircleId, String status, UserInfoBean userInfo) throws RemoteException, Exception;

	void deleteCircleEntity(String baseCircleId, String circleEntityId, UserInfoBean userInfo) throws RemoteException, Exception;

	void updateCircle(String circleName, String circleType, String circleDesc,
			String baseCircleId, String lastModifiedDate,
			UserInfoBean userInfo) throws RemoteException, Exception;

	String getCircle(String baseCircleName, String userId,
			String circleType, String onlyObject, UserInfoBean userInfo)
			throws RemoteException, Exception;

	String getCircleEntity(String baseCircleId, UserInfoBean userInfo)
			throws RemoteException, Exception;

	String acceptGroup(String baseGroup , String status , String entryNo, String entityType, String qcGroupMEntityId, String userId, String logname, UserInfoBean userInfo) throws RemoteException, Exception;

	/**
	 * listContent3 is an int here but a String in updateGroup, where listContent2 is the int;
	 * callers must match each signature separately.
	 */
	void addGroupEntity(String baseGroupId, String groupEntityType,
			String refCall, String baseEntityId, int listContent3, String entryNo,
			String groupEntityId, String createdDate, UserInfoBean userInfo)
			throws RemoteException, Exception;

	void updateGroup(String listContent4, String status, int listContent2,
			String baseGroupId, String listContent3, String entryNo,
			String lastModifiedDate, UserInfoBean userInfo)
			throws RemoteException, Exception;

	String getGroupEntity(String baseGroupId, UserInfoBean userInfo)
			throws RemoteException, Exception;

	String getLineNo(String baseGroupId, UserInfoBean userInfo) throws RemoteException, Exception;

	void deleteGroupEntity(String baseGroupId, String groupEntityId, UserInfoBean userInfo) throws RemoteException, Exception;

	void updateRefId(String baseGroupId, UserInfoBean userInfo) throws RemoteException, Exception;

	String createMySpace(String sesCode, String userId, UserInfoBean userInfo) throws RemoteException, Exception;

	Map<String, String> getFriendList(String sesCode, UserInfoBean userInfo)
			throws BaseException, Exception;

	String acceptCircle(String baseCircleId, String status, String entryNo, String entityType, String qcContIndivTypeId, String userId, String logname, UserInfoBean userInfo) throws RemoteException, Exception;

	/**
	 * Overloaded with the two-argument getUsersSuggestion further down, which omits the
	 * UserInfoBean; the argument count picks the version.
	 */
	String getUsersSuggestion(String searchText, String baseGroupId,
			UserInfoBean userInfo) throws RemoteException, Exception;

	/**
	 * Overloaded by arity with getUserDetailsList(String userId) below, so a one-String call never
	 * reaches this version.
	 */
	String getUserDetailsList(String postIds, UserInfoBean userInfo) throws RemoteException, Exception;

	boolean setDeleteStatus(String commChlId, UserInfoBean userInfo) throws RemoteException, ITMException;

	String getNewCollabGroupPosts(String baseGroupName, String lastPostId,						UserInfoBean userInfo, String blankTimeLine)
			throws RemoteException, ITMException;

	Map<String, String> getProfileList(UserInfoBean userInfo)
			throws BaseException, Exception;

	Map<String, String> getSiteList(UserInfoBean userInfo)
			throws BaseException, Exception;

	Map<String, String> getEmployeeList(UserInfoBean userInfo)
			throws BaseException, Exception;

	Map<String, String> getDepartmentList(UserInfoBean userInfo)
			throws BaseException, Exception;

	/**
	 * Takes two String arrays and returns an int count-style result rather than a String.
	 */
	int maybeShareInCLM(String[] documentIds, String[] documentSNos, UserInfoBean userInfo) throws RemoteException, Exception;
	
	/**
	 * This method and every one after it take no UserInfoBean, so any caller context must come
	 * from the String arguments alone.
	 */
	String getPreviousMessages(String userId)throws RemoteException, Exception;
	
	String getUsersSuggestion(String searchText,String baseGroupId) throws RemoteException, Exception;

	String getSubordinates(String userId) throws RemoteException, Exception;
	
	String getValidUsers(String userId) throws RemoteException, Exception;
	
	String getCurrentScheduledBuList(String userId)throws RemoteException, Exception;

	/**
	 * The only method in this group with no parameters at all.
	 */
	String getCurrentScheduledBuUsersList()throws RemoteException, Exception;
	
	String getUserListForGivenBuList(String buList) throws RemoteException, Exception;
	
	String getSuggestionForBuAdmin(String searchText, String userId)throws RemoteException, Exception;
	
	String getAllUsersUnderBuAdmin(String userId)throws RemoteException, Exception;

	String getValidUsersForBuAdmin(String userId, String buCode)throws RemoteException, Exception;
	
	String getUserType(String userId)throws RemoteException, Exception;

	String getUserDetailsList(String userId)throws RemoteException, Exception;

	/**
	 * Returns ArrayList<String>, the only list result in the interface; its single parameter is
	 * literally named string.
	 */
	ArrayList<String> getUseridListByEmpCode(String string)throws RemoteException, Exception;
}
