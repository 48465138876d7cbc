package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local view of the social and collaboration service. Exceptions are not uniform across it: most
 * methods declare the broad Exception, some only ITMException, and the list methods BaseException.
 * Callers must handle the widest declared type. getUsersSuggestion and getUserDetailsList are
 * overloaded, with and without UserInfoBean, and they are distinguished only by argument count.
 * getComments takes startRowNo before maxRowCount, while getCollabGroupPostInRange takes
 * maxRowCount first. Two adjacent int arguments are easy to swap without a compile error, so
 * argument order must be checked against each signature. The list methods return maps keyed by id
 * with a display name as the value, as their comments state for users and circles. maybeShareInCLM
 * takes parallel arrays of post ids and user ids and returns an int. updateGroup takes oprCode as
 * an int, whereas updateCircle takes it as a String, so the two cannot share call code unchanged.
 * Several getters take only a user id and no UserInfoBean.
 */
@Local
public interface SocialEntLocal {

    /**
     * This method returns Collaboration Group Information
     *
     * @param groupId
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getColabGroupInfo(String groupId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * This method returns posts for Collaboration Group
     *
     * @param groupId
     * @param postId
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getColabGroupPosts(String groupId, String postId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *To get the post comments and reactions count
     * @param postId
     * @param userId
     * @param userInfo
     * @return @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getCollabGroupContents(String postId, String userId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * This method returns Collaboration Group Members
     *
     * @param groupId
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getColabGroupMembers(String groupId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * This method sends mail to requested user or group
     *
     * @param toList
     * @param subject
     * @param body
     * @param attachments
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws ibase.webitm.utility.ITMException
     */
    public String sendMail(String toList, String subject, String body, String attachments, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    /**
     * This method saves a response in
     * flo_social_htt_cmt_cfd/flo_social_htt_rea_cfd
     *
     * @param refId
     * @param actionId
     * @param response
     * @param resType
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    public String saveResponse(String refId, String actionId, String response, String resType, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    /**
     *
     * @param refId
     * @param configId
     * @param userId
     * @param refType
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    public String deleteCollabPosts(String refId, String configId, String userId, String refType, UserInfoBean userInfo) throws RemoteException, ITMException;

    /**
     * This method saves the reactions into
     * flo_social_htt_rea_cfd/flo_social_htt_rea_pst
     *
     * @param userInfo
     * @param refId
     * @param refType
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String insertReaction(UserInfoBean userInfo, String refId, String refType) throws RemoteException, Exception;

    /**
     * Method to get reactions for particular post/Comment/Reaction
     *
     * @param postId
     * @param userInfo
     * @return reactions results
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getReactionsData(String postId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Method to update data for particular reaction ID
     *
     * @param userInfo
     * @param refId
     * @param refType
     * @param reactionId
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String updateReaction(UserInfoBean userInfo, String refId, String refType, String reactionId) throws RemoteException, Exception;

    /**
     * Method to Delete reaction data for particular reaction ID
     *
     * @param userInfo
     * @param reactionId
     * @param refType
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String deleteReaction(UserInfoBean userInfo, String reactionId, String refType) throws RemoteException, Exception;

    /**
     *
     * @param refId
     * @param userId
     * @param comment
     * @param numcol
     * @param portalCode
     * @param tabId
     * @param configId
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public String makeComment(String refId, String userId, String comment, String numcol, String portalCode, String tabId, String configId)
            throws RemoteException, Exception;

    /**
     *
     * @param refId
     * @param refType
     * @param maxRowCount
     * @param startRowNo
     * @param sequential
     * @param userId
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public String getComments(String refId, String refType, int startRowNo, int maxRowCount, boolean sequential, String userId) throws RemoteException, Exception;

    /**
     *
     * @param groupId
     * @param postId
     * @param maxRowCount
     * @param startRowNo
     * @param numcol
     * @param portalCode
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public String getCollabGroupPostInRange(String groupId, String postId, int maxRowCount, int startRowNo, String numcol, String portalCode, UserInfoBean userInfo)
            throws RemoteException, Exception;

    /**
     * To get users list
     *
     * @param userInfo
     * @return returns map containing user_id, username
     * @throws ibase.utility.BaseException exception thrown when something is
     * wrong
     * @throws java.lang.Exception exception thrown when something is wrong
     */
    public Map<String, String> getUserList(UserInfoBean userInfo) throws BaseException, Exception;

    /**
     * To get user group list
     *
     * @param filterCondition
     * @param userInfo
     * @return returns map containing user_id, username
     * @throws ibase.utility.BaseException exception thrown when something is
     * wrong
     * @throws java.lang.Exception exception thrown when something is wrong
     */
    public Map<String, String> getUserGroupList(String filterCondition, UserInfoBean userInfo) throws BaseException, Exception;

    /**
     * To get user circle list
     *
     * @param userInfo
     * @return returns map containing circle_id, circle_name
     * @throws ibase.utility.BaseException exception thrown when something is
     * wrong
     * @throws java.lang.Exception exception thrown when something is wrong
     */
    public Map<String, String> getUserCircleList(UserInfoBean userInfo) throws BaseException, Exception;

    /**
     * Create Circle
     *
     * @param dateTime
     * @param status
     * @param setId
     * @param ctaDesc
     * @param siteCode
     * @param page
     * @param prevVal
     * @param remarks
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String createCircle(String dateTime, String status, String setId, String ctaDesc, String siteCode, String page, String prevVal, String remarks,
            UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param lineNo
     * @param ownerId
     * @param setId
     * @param ctaVal
     * @param dateTime
     * @param status
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void addCircleEntity(String lineNo, String ownerId, String setId, String ctaVal, String dateTime, String status, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Delete the Circle
     *
     * @param lineNo
     * @param setId
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void deleteCircle(String lineNo, String setId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Delete a Circle Entity
     *
     * @param lineNo
     * @param setId
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void deleteCircleEntity(String lineNo, String setId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Update a Circle
     *
     * @param variantabbr
     * @param oprCode
     * @param ctaDesc
     * @param siteCode
     * @param remarks
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void updateCircle(String variantabbr, String oprCode, String ctaDesc, String siteCode, String remarks, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param xtraParams
     * @param tranId
     * @param lineNo
     * @param ownerId
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getCircle(String xtraParams, String tranId, String lineNo, String ownerId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param setId
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getCircleEntity(String setId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Create Group
     *
     * @param dateTime
     * @param status
     * @param setId
     * @param ctaDesc
     * @param siteCode
     * @param page
     * @param remarks
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String acceptGroup(String dateTime, String status, String setId, String ctaDesc, String siteCode, String page, String remarks,
            UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param lineNo
     * @param ownerId
     * @param setId
     * @param ctaVal
     * @param seqNo
     * @param dateTime
     * @param status
     * @param remarks
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void addGroupEntity(String lineNo, String ownerId, String setId, String ctaVal, int seqNo, String dateTime, String status, String remarks, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Update a Group
     *
     * @param variantAbbr
     * @param lineNo
     * @param oprCode
     * @param ctaDesc
     * @param siteCode
     * @param remarks
     * @param page
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void updateGroup(String variantAbbr, String lineNo, int oprCode, String ctaDesc, String siteCode, String remarks, String page, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param setId
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getGroupEntity(String setId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param variantAbbr
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String getLineNo(String variantAbbr, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param lineNo
     * @param setId
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void deleteGroupEntity(String lineNo, String setId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param refId
     * @param userInfo
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public void updateRefId(String refId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     *
     * @param dateTime
     * @param status
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public String createMySpace(String dateTime, String status, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * To get Friend list of a user
     *
     * @param columnId column Name
     * @param userInfo
     * @return
     * @throws ibase.utility.BaseException
     * @throws java.lang.Exception
     */
    public Map<String, String> getFriendList(String columnId, UserInfoBean userInfo) throws BaseException, Exception;

    /**
     * Accept Circle Request
     *
     * @param dateTime
     * @param status
     * @param userId
     * @param siteCode
     * @param page
     * @param remarks
     * @param _window
     * @param userInfo
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception
     */
    public String acceptCircle(String dateTime, String status, String userId, String siteCode, String page, String remarks, String _window, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Method to get username based on search Text provided
     *
     * @param searchText
     * @param userId
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public String getUsersSuggestion(String searchText, String userId, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * Method to get user details List for by passing user Id List
     *
     * @param userIdList
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public String getUserDetailsList(String userIdList, UserInfoBean userInfo) throws RemoteException, Exception;

    /**
     * To set deleted status to a Post
     *
     * @param id
     * @param userInfo
     * @return
     * @throws RemoteException
     */
    public boolean setDeleteStatus(String id, UserInfoBean userInfo) throws RemoteException, ITMException;

    /**
     * To get new collaboration posts
     * @param groupId
     * @param postId
     * @param userInfo
     * @param portalCode
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    public String getNewCollabGroupPosts(String groupId, String postId, UserInfoBean userInfo, String portalCode) throws RemoteException, ITMException;
    
   /**
    * To get profile list
    * @param userInfo
    * @return
    * @throws BaseException
    * @throws Exception 
    */
    public Map<String,String> getProfileList(UserInfoBean userInfo) throws BaseException, Exception;
   
   /**
    * To get site list
    * @param userInfo
    * @return
    * @throws BaseException
    * @throws Exception 
    */
    public  Map<String,String> getSiteList(UserInfoBean userInfo) throws BaseException, Exception;
   
   /**
    * To get employee list
    * @param userInfo
    * @return
    * @throws BaseException
    * @throws Exception 
    */
    public Map<String,String> getEmployeeList(UserInfoBean userInfo) throws BaseException, Exception;
   
   /**
    * To get department list
    * @param userInfo
    * @return
    * @throws BaseException
    * @throws Exception 
    */
    public Map<String,String> getDepartmentList(UserInfoBean userInfo) throws BaseException, Exception;
    
   
   /**
    * Method to share post in user registered clm one to one
    * @param postIds
    * @param userIds
    * @param userInfo
    * @return
    * @throws RemoteException
    * @throws Exception 
    */
   public int maybeShareInCLM(String[] postIds, String[] userIds, UserInfoBean userInfo) throws RemoteException, Exception ;
   
   /**
     * This method returns all old messages of chat transaction
     *
     * @param transaction
     * @return
     * @throws java.rmi.RemoteException
     * @throws java.lang.Exception exception thrown when something is wrong
     */
    public String getPreviousMessages(String transaction) throws RemoteException, Exception ;
    
    
    /**
     * Method to get username based on search Text provided
     *
     * @param searchText
     * @param userId
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public String getUsersSuggestion(String searchText, String userId) throws RemoteException, Exception ;
    
    /**
     * Method to get user  List for BU and CM
     *
     * @param userId
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getSubordinates(String userId) throws RemoteException, Exception;
    
    
    /**
     * Method to get user  List for BU admin and All(CM, ENS, F_BUA)
     *
     * @param userId
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getValidUsers(String userId) throws RemoteException, Exception;
    
    
     /**
     * Method to get list of BU for EMP_CODE Assigned to superuser
     *
     * @param userId
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getCurrentScheduledBuList(String userId) throws RemoteException, Exception;
    
    
     /**
     * Method to get list of users for EMP_CODE Assigned to superuser
     *
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getCurrentScheduledBuUsersList() throws RemoteException, Exception;
        
    /**
     * Method to get user list for the sepcified BU
     *
     * @param buId
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getUserListForGivenBuList(String buId) throws RemoteException, Exception;
    
     /**
     * Method to get user details List for BU ADmin
     *
     * @param buAdminId
     * @param searchText
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getSuggestionForBuAdmin(String buAdminId, String searchText) throws RemoteException, Exception;
    
    
    /**
     * Method to get all users under bu admin
     *
     * @param buAdminId
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getAllUsersUnderBuAdmin(String buAdminId) throws RemoteException, Exception;
    
    
    
    /**
     * Method to get valid user details List for BU ADmin
     *
     * @param buAdminId
     * @param searchText
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getValidUsersForBuAdmin(String buAdminId, String searchText) throws RemoteException, Exception;
    
     /**
     * Method to get user type for CT
     *
     * @param userId
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getUserType(String userId) throws RemoteException, Exception;

    /**
     * Method to get user detail List for
     *
     * @param userId
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public String getUserDetailsList(String userId) throws RemoteException, Exception;

    /**
     * Method to userID list on basis of emp code
     *
     * @param empCode
     * @return
     * @throws RemoteException
     * @throws Exception  exception thrown when something is
     */
    public ArrayList<String> getUseridListByEmpCode(String empCode) throws RemoteException, Exception;

}
