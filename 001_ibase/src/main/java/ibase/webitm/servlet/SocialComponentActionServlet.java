/*
 * Serves one servlet endpoint whose action parameter selects a social-collaboration operation:
 * group and user posts, mail, calendar entries, reactions, comments, circles, groups, meetings,
 * user suggestions and post deletion. Most branches read request parameters and the USER_INFO
 * session bean. They then either call the social entity EJB, or build a save XML document, submit
 * it through a looked-up MasterStatefulRemote and read the TranID from its reply. Push
 * notifications and CLM sharing run on new threads, so the reply does not wait for them. Whatever
 * text a branch leaves in returnStr is written as the response at the end of doPost.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DocumentHandlerEJB;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.ejb.SocialEntEJB;
import ibase.webitm.ejb.SocialEntRemote;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.E12FollowUpActionEJB;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SocialComponentActionServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set in init and read by addFollowUpAction, which finds the shared pendingWrkflwMap as an
	 * attribute of this context. It is null until the container has called init.
	 */
	ServletContext servletContext = null ;

   ServletConfig servletConfig = null ;
   
	/**
	 * Keeps the container's config and its context in fields, so init must have run before any
	 * request reaches addFollowUpAction.
	 */
	public void init(ServletConfig servletConfig)
			throws ServletException 
	{
       this.servletConfig = servletConfig;
       servletContext = servletConfig.getServletContext();
   }
	/**
	 * GET requests go through the same action dispatch as POST, so every action can also be called
	 * with query parameters alone.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
		doPost(request, response);
   }

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		BaseLogger.log("2", null, null, "##############IN SocialComponentActionServlet#################");
		String returnStr = "";
		// A request with no action parameter fails with a NullPointerException at the first
		// comparison, before any branch runs. Most comparisons below ignore case, but
		// GET_REACTIONS_DATA, SEARCH_IN_UCG, GET_COMMENTS and MAKE_COMMENT must match exactly.
		String action = request.getParameter("action"); 
		// Read once and captured by the worker threads and by several branches below. It is null
		// when the session holds no USER_INFO, and any branch that dereferences it then throws.
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
		if (action.equalsIgnoreCase("Discussion"))
		{
		   String list="";
		   String fileName="";
         // The Discussion branch resolves the recipient list when notificationMsg is "true", then
         // saves the post. It links uploaded documents to the post through DOC_TRANSACTION_LINK,
         // stores the attachment count, and notifies recipients on a background thread.
         String collabGroupsGroupDescr = request.getParameter("collabGroupsGroupDescr");
		   String postData = request.getParameter("postData");
			String groupIdCollab = request.getParameter("groupIdCollab");
			String attachments = request.getParameter("attachments");
			String postOwner = request.getParameter("postOwner");
			String postOwnerName = request.getParameter("postOwnerName");
			BaseLogger.log("3", null, null, "@@@@@@@@@@@@ Owner Name : "+postOwnerName);
			String date = request.getParameter("postDate");
			String TempToList = "";
			String ccList = "";
			String tempPostType = "";
			// notificationMsg must be present. When it is not "true", toList and postType stay
			// empty, so the post is saved as a group post through the five-argument
			// postDiscussionDetails and recipients come from the group's membership.
			String isNotif =  request.getParameter("notificationMsg");
			if(isNotif.equalsIgnoreCase("true"))
			{
				TempToList = request.getParameter("userId");
				ccList = request.getParameter("taggedEntities");
				tempPostType = request.getParameter("postType");
				SocialEntRemote entRemote = getSocialEJBObject();
				// The tests run from most to least specific. "bu~:All" also contains "All" and
				// "bu~:", and "sp~:All" also contains "All" and "sp~:", so checking a shorter
				// marker first would send these lists down the wrong branch.
				if(TempToList.contains("bu~:All"))
				{
					TempToList = "";
					try 
					{
						// Every user on the current schedule becomes a recipient. Their spCode
						// values are joined with a leading comma that the substring below removes.
						String usersList=entRemote.getCurrentScheduledBuUsersList();
						JSONArray usersListArray = new JSONArray(usersList);
						int i =0;
						for(i=0;i<usersListArray.length();i++)
						{
							JSONObject usersObj = usersListArray.getJSONObject(i);
							TempToList = TempToList + ","+usersObj.getString("spCode");
						}
						// Drops the leading comma, so ",S01,S02" becomes "S01,S02". An empty user
						// array leaves "" here; substring(1) then throws, and the catch leaves the
						// list empty.
						TempToList = TempToList.substring(1);
						BaseLogger.log("0", null, null, "All scheduled users count = "+(i+1));
					} 
					catch (Exception e) 
					{
						BaseLogger.log("0", null, null, "Exception in getting team members id");
						e.printStackTrace();
					}
				}else if(TempToList.contains("sp~:All"))
				{
					// get all user of bu-admin given
					TempToList = "";
					try 
					{
						UserInfoBean loginUser=(UserInfoBean) request.getSession().getAttribute("USER_INFO");
						String loginEmpCode =loginUser.getEmpCode();
						// Recipients become every user returned by getAllUsersUnderBuAdmin for the
						// login user's employee code, joined the same way as the schedule list
						// above.
						String usersList=entRemote.getAllUsersUnderBuAdmin(loginEmpCode);
						JSONArray usersListArray = new JSONArray(usersList);
						int i =0;
						for(i=0;i<usersListArray.length();i++)
						{
							JSONObject usersObj = usersListArray.getJSONObject(i);
							TempToList = TempToList + ","+usersObj.getString("spCode");
						}
						TempToList = TempToList.substring(1);
						BaseLogger.log("0", null, null, "TempToList:"+TempToList);
						BaseLogger.log("0", null, null, "All scheduled users count = "+(i+1));
					} 
					catch (Exception e) 
					{
						BaseLogger.log("0", null, null, "Exception in getting team members id");
						e.printStackTrace();
					}
				}
				else if(TempToList.contains("All"))
				{
					// Removes the All token together with a neighbouring comma: first ",All", then
					// "All,", then a lone "All". So "E01,All,E02" becomes "E01,E02", and "All"
					// alone becomes "".
					TempToList = TempToList.replace(",All", "");
					TempToList = TempToList.replace("All,", "");
					TempToList = TempToList.replace("All", "");
					BaseLogger.log("0", null, null, "replaces all TempToList = "+TempToList);
					UserInfoBean loginUser=(UserInfoBean) request.getSession().getAttribute("USER_INFO");
					String loginEmpCode =loginUser.getEmpCode();
					// A set merges the subordinates with any explicit ids left in the list, so an
					// id that is both a subordinate and listed is sent once. The set's iteration
					// order is not defined, so neither is the order of the final list.
					Set<String> userSet =new HashSet<String>(); 
					// get ids of the subordinates
					try 
					{
						String usersList=entRemote.getSubordinates(loginEmpCode);
						JSONArray usersListArray = new JSONArray(usersList);
						for(int i =0;i<usersListArray.length();i++)
						{
							JSONObject usersObj = usersListArray.getJSONObject(i);
							String empCode = usersObj.getString("empCode");
							userSet.add(empCode.trim());
						}
						// get list from remaining string if any
						String []listAarr=TempToList.split(",");
						for(int i=0;i<listAarr.length;i++)
						{
							userSet.add(listAarr[i].trim());
						}
						// append iterated ids
						TempToList="";
						for(String newUserId :userSet)
						{
							// Prepends each id with a comma after it, so ids iterated as A then B
							// produce "B,A," with a trailing comma.
							TempToList=newUserId+","+TempToList;
						}
						BaseLogger.log("0", null, null, ""+usersListArray.length()+" all to team List = "+TempToList);
						// Drops the trailing comma. The next check drops one more when the empty
						// id from an empty remainder was iterated first, leaving "B,A,," before
						// this line and "B,A" after both.
						TempToList=TempToList.substring(0, TempToList.length()-1);
						if(TempToList.substring(TempToList.length()-1).equals(","))
						{
							TempToList=TempToList.substring(0, TempToList.length()-1);
						}
						BaseLogger.log("0", null, null, ""+usersListArray.length()+" 0TempToList = "+TempToList);
					} 
					catch (Exception e) 
					{
						BaseLogger.log("0", null, null, "Exception in getting team members id");
						e.printStackTrace();
					}	
				}
				else if(TempToList.contains("bu~:"))
				{
					// Strips every prefix, so "bu~:B1,bu~:B2" becomes "B1,B2", the comma list
					// passed to getUserListForGivenBuList.
					TempToList= TempToList.replace("bu~:","");
					try 
					{
						String usersList=entRemote.getUserListForGivenBuList(TempToList);
						JSONArray usersListArray = new JSONArray(usersList);
						TempToList = "";
						int i =0;
						for(i=0;i<usersListArray.length();i++)
						{
							JSONObject usersObj = usersListArray.getJSONObject(i);
							TempToList = TempToList + ","+usersObj.getString("spCode");
						}
						// Same leading-comma removal as above. An empty result array makes
						// substring throw, and the catch keeps the list empty.
						TempToList = TempToList.substring(1);
						BaseLogger.log("0", null, null, "All scheduled users count = "+(i+1));
					} 
					catch (Exception e) 
					{
						BaseLogger.log("0", null, null, "Exception in getting team members id");
						e.printStackTrace();
					}
				}
				else if(TempToList.contains("sp~:"))
				{
					// Explicit user entries only need the prefix removed, so "sp~:S01,sp~:S02"
					// becomes "S01,S02".
					TempToList= TempToList.replace("sp~:","");
				}
				// else return TempToList
				BaseLogger.log("0", null, null, "TempToList ["+TempToList+"]");
			}
			// Copies into locals that are never reassigned. The notification thread below can only
			// capture effectively final variables, and TempToList is reassigned above.
			String postType=tempPostType ;
			String toList=TempToList;
			BaseLogger.log("0", null, null, "TempToList  toList ["+toList+"]");
			// A missing noOfAttachments counts as zero. A non-numeric value makes parseInt throw a
			// NumberFormatException out of doPost.
			String attachment=request.getParameter("noOfAttachments");
			if(attachment == null)
				attachment ="0";
			
			if(Integer.parseInt(attachment)>0)
			{
				list = request.getParameter("attachmentList");
				fileName = request.getParameter("fileNameList");
				// The lists arrive in bracketed array form, so "[D1,D2]" becomes "D1,D2". Without
				// attachments, both stay empty strings.
				list = list.toString().replace("[", "").replace("]", "");
				fileName = fileName.toString().replace("[", "").replace("]", "");
			}
			String docIds = list;
			String fileNames = fileName;
			BaseLogger.log("3", null, null, "No of Attachments :::: "+attachment );
			// The same session bean as userInfo. It is used for the save and for the sender login
			// code of a message notification.
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
				// Type "M" posts a message to the resolved users and gets a JSON reply. Every
				// other type, empty included, posts to the group and gets the save XML reply.
				if("M".equalsIgnoreCase(postType))
				{
					returnStr = postDiscussionDetails(userInfoBean,postData,collabGroupsGroupDescr,groupIdCollab,toList,postType);
				}
				else
				{
					returnStr = postDiscussionDetails(userInfoBean,postData,collabGroupsGroupDescr,groupIdCollab,attachments);
				}
			String refId="";	
			Document dom=null;
			// An empty save reply leaves refId empty, and the later updates and the notification
			// still receive that empty value.
			if(!"".equals(E12GenericUtility.checkNull(returnStr)))
			{
				E12GenericUtility e12GenericUtility = new E12GenericUtility();
				try 
				{
					if("M".equalsIgnoreCase(postType))
					{
						// Reads the post id from the JSON built by the six-argument
						// postDiscussionDetails; optString gives "" when TranID is absent.
						refId = new JSONObject(returnStr).optString("TranID");
					}
					else
					{
						// Other replies are save XML. A reply that cannot be parsed leaves refId
						// empty through the catch below.
						dom = e12GenericUtility.parseString(returnStr);
						if(dom != null)
						{
							refId = e12GenericUtility.getColumnValue("TranID", dom); 
						}
					}
				}catch(Exception e){
					BaseLogger.log("0", null, null, "Exception In SocialComponentActionServlet :: doPost() : In Discussion Action : "+e.getStackTrace());
				}
			}
			
			// concatenate the doc ids coming from the client
			String tempRefId=refId+"~"+groupIdCollab;
			list.split(",");
			java.sql.Connection mConnection = null;
			java.sql.PreparedStatement mPstmt =null; 				
			try
			{
				// Turns "D1,D2" into "'D1','D2'" for the IN list. An empty list yields "", which
				// skips the link update.
				String formatedDocId = getFormattedDocId(E12GenericUtility.checkNull(list));
				ConnDriver mConnDriver = new ConnDriver();				
				String mSql ="";
				// Both updates run on the user's transaction database through this single
				// connection.
				mConnection = mConnDriver.getConnectDB(userInfo.getTransDB());
				BaseLogger.log("3", null, null, "List ::::::::: "+list);
				BaseLogger.log("3", null, null, "DOC_IDS ::::::::: "+docIds);
				BaseLogger.log("3", null, null, "fileNames ::::::::: "+fileNames);
				// update ref_id in doc_transaction_link
				if(!"".equals(formatedDocId))
				{
					// The ids are written into the SQL text because their count varies; only the
					// REF_ID value is bound as a parameter.
					mSql = "UPDATE DOC_TRANSACTION_LINK SET REF_ID = ? WHERE DOC_ID IN ("+formatedDocId+" )";					
					mPstmt = mConnection.prepareStatement(mSql);
					mPstmt.setString(1,tempRefId);	
					int updateCount =mPstmt.executeUpdate();	
					BaseLogger.log("3",null,null,"Update ref_id count ::: "+updateCount);
				}
				// update attachment count
				mSql = "UPDATE COLLAB_POSTS SET NO_ATTACHMENTS = ? WHERE POST_ID = ?";
				mPstmt = mConnection.prepareStatement(mSql);
				// The count is bound as the string taken from the request, e.g. "2", or "0" when
				// the parameter was missing.
				mPstmt.setString(1,attachment);
				mPstmt.setString(2,refId);
				int updateAttachCnt =mPstmt.executeUpdate();
				BaseLogger.log("3",null,null,"Update Attached Cnt ::: "+updateAttachCnt);
				// One commit covers both updates, after both have run.
				mConnection.commit();
				mPstmt.close();
				mPstmt =null;
			}
			catch(Exception ex)
			{
				BaseLogger.log("0", null, null, "Exception in SocialComponent [Discussion] : while update "+ex);
			}finally
			{
				if(mPstmt != null)
				{
					try {
						mPstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					mPstmt =null;
				}
				try {
					mConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				mConnection=null;
			}
			try
			{
				// A final copy of refId, so that the anonymous thread below can read it.
				final String finalRefId=refId;
				/*sending notification in one thread*/
				new Thread()
				{
					// Runs on its own thread, so every failure in here is only logged and cannot
					// change the reply already being written.
					public void run()
					{
						try 
						{
							UserInfoBean loginUser=userInfo; // the request may be over when this thread runs
							if("M".equalsIgnoreCase(postType))
							{
								// Needs at least two characters of recipient list, so an empty
								// list sends no message notification.
								if(toList.length()>1){
								String tolistArr[] = toList.split(",");
								new ArrayList<String>(Arrays.asList(tolistArr));
								ArrayList<String> userIdsListArr = new ArrayList<String> (Arrays.asList(tolistArr));
								SocialEntRemote entRemote = getSocialEJBObject();
								// The employee codes in toList are exchanged for user ids, and
								// these ids replace the split list above as the push targets.
								userIdsListArr =entRemote.getUseridListByEmpCode(toList);
								
								AppConnectParm appConnectParm = null;
								InitialContext context = null;
								PublishPushNotificationEJB notificationRemote = new PublishPushNotificationEJB();
								BaseLogger.log("0", null, null, "userlist to send message notification :"+toList+" count =:"+userIdsListArr.size());
								appConnectParm = new AppConnectParm();
								context = new InitialContext(appConnectParm.getProperty());
								// Message notifications use type "T" and carry the post text, the
								// target user ids and the sender's login code, with no group or
								// payload XML.
								notificationRemote.invockPushNotification(postData, "", "T", "", userIdsListArr,"", "", " ", userInfoBean.getLoginCode(), 0, loginUser);
								}
							}
							else
							{
								// Group posts go through sendPushNotification, which finds the
								// recipients among the group's members, excluding postOwner.
								sendPushNotification(postData, groupIdCollab, postOwner, postOwnerName, date, finalRefId, loginUser,null,null);
							}
						} catch (Exception ex) 
						{
							BaseLogger.log("0", null, null, "Exception in thread while sending notification : "+ex);
						}
					}
				}.start();
			}catch(Exception ex)
			{
				System.err.println("Exception In SocialComponentActionServlet :: doPost() : "+ex.getMessage());
			}
		} 
		else if(action.equalsIgnoreCase("Message"))
		{
			// Message only sends mail. sendMail uses the sender's login code with mailTo, mailCC
			// and mailBody, and its return value becomes the reply.
			String postData=request.getParameter("postData");
			String collabGroupsGroupDescr = request.getParameter("collabGroupsGroupDescr");
			String groupIdCollab = request.getParameter("groupIdCollab");
			String attachments=request.getParameter("attachments");
			String mailTo=request.getParameter("mailTo");
			String mailCC=request.getParameter("mailCC");
			String mailBody=request.getParameter("mailBody");
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			returnStr =sendMail(userInfoBean,postData,collabGroupsGroupDescr,groupIdCollab,attachments,mailTo,mailCC,mailBody);
		}
		else if(action.equalsIgnoreCase("Calender"))
		{
			// Calender first saves a group post. Only if that save reports success does it save a
			// soc_calendar row built from the event fields.
			String postData=request.getParameter("postData");
			String collabGroupsGroupDescr = request.getParameter("collabGroupsGroupDescr");
			String groupIdCollab = request.getParameter("groupIdCollab");
			String attachments=request.getParameter("attachments");
			String userId=request.getParameter("userId");
			String eventStartDate=request.getParameter("eventStartDate");
			String eventEndDate=request.getParameter("eventEndDate");
			String eventStartTime=request.getParameter("eventStartTime");
			String eventEndTime=request.getParameter("eventEndTime");
			String eventDesc=request.getParameter("eventDesc");
			String eventType=request.getParameter("eventType");
			String flag=request.getParameter("flag");
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			BaseLogger.log("3", userInfoBean, null, "postData"+postData+"collabGroupsGroupDescr"+collabGroupsGroupDescr+"groupIdCollab"+groupIdCollab+"attachments"+attachments);
			returnStr =postCalendarDetails(userInfoBean,postData,collabGroupsGroupDescr,groupIdCollab,attachments,userId,eventStartDate,eventEndDate,eventDesc,eventType,flag,eventStartTime,eventEndTime);
		}
		else if(action.equalsIgnoreCase("REACTION"))
		{
			
			// Inserts the reaction, then forwards to this servlet's GET_REACTIONS_DATA action with
			// the same post id, so the caller gets the post's reaction data.
			String postId = request.getParameter("POST_ID");
			String reactionId = request.getParameter("REACTION_ID");
			
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			BaseLogger.log("3", null, null, "Reaction :: postId :: "+ postId + " REACTION_ID :: "+reactionId);
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				
			returnStr=entRemote.insertReaction(userInfoBean,postId,reactionId);	
				
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: Reaction+"+e.getMessage());
				e.printStackTrace();
			}
			forwardRequest(request, response,postId);
			
			BaseLogger.log("2", null, null, "Reaction  returnStr :: "+returnStr);
		}
		else if("GET_REACTIONS_DATA".equals(action))
		{
			// Returns the reaction data for POST_ID as the session user's view. On failure, the
			// reply stays empty.
			String postId = request.getParameter("POST_ID");
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				
			returnStr=entRemote.getReactionsData(postId,userInfoBean);	
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: GET_REACTIONS_DATA +"+e.getMessage());
				e.printStackTrace();
			}
			BaseLogger.log("2", null, null, "Reactions data : "+ postId);
			
		}
		else if(action.equalsIgnoreCase("Update_ReactionData"))
		{
			// Replaces the user's previous reaction on the post with the new one, then forwards to
			// GET_REACTIONS_DATA like a new reaction does.
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String postId = request.getParameter("POST_ID");
			String prevReactionId = request.getParameter("PREV_REACTION_ID");
			String newReactionId = request.getParameter("NEW_REACTION_ID");
			BaseLogger.log("3", null, null, "Servlet :: Update_ReactionData() : newReactionID "+newReactionId);
			BaseLogger.log("3", null, null, "Servlet :: Update_ReactionData() : privious Reaction Id "+prevReactionId);
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				
			returnStr=entRemote.updateReaction(userInfoBean,postId,newReactionId,prevReactionId);
			
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: Update_ReactionData : "+e.getMessage());
				e.printStackTrace();
			}
		forwardRequest(request, response,postId);
			
		}
		else if(action.equalsIgnoreCase("Delete_Reaction"))
		{
			// Removes the reaction. A failure is only logged, and the request is still forwarded
			// to GET_REACTIONS_DATA.
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String postId = request.getParameter("POST_ID");
			String reactionId = request.getParameter("REACTION_ID");
			SocialEntRemote entRemote = getSocialEJBObject();
			try
			{
				returnStr=entRemote.deleteReaction(userInfoBean,postId,reactionId);
			}catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : Delete_Reaction "+e.getMessage());
			}
			forwardRequest(request, response,postId);
			
		}else if(action.equalsIgnoreCase("Share"))
		{
			// Share posts the same text and documents to every group in groupSet, links the
			// documents to each new post, and notifies each group on its own thread.
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String  groupIdName =  request.getParameter("groupSet").replace("[", "").replace("]", "");
			String postDescr = request.getParameter("postData");
			String postDescription =  request.getParameter("DocDescription");
			String postOwnerName=request.getParameter("postOwnerName");
			String attachments=request.getParameter("attachments");
			String docIds = request.getParameter("DocIds");
			String fileName = request.getParameter("fileNameList");
			String docTypeAttach  = request.getParameter("docTypeAttach");
			String fileTypeAttach = request.getParameter("fileTypeAttach");
			// groupSet and fileNameList are required; either one missing throws a
			// NullPointerException out of doPost, because both are read before the try below.
			fileName = fileName.toString().replace("[", "").replace("]", "");
			String fileNames = fileName;
			String postId = request.getParameter("postId");
			String postOwner = request.getParameter("postOwner");
			String date = request.getParameter("postDate");
			// The request's postId is replaced here, so updateDoc receives an empty post id for
			// every group.
			postId = "";
			String noOfAttachment=request.getParameter("noOfAttachment");
			String shareSource=request.getParameter("SHARE_SOURCE");
			String menu=request.getParameter("Menu");
			// The X-Forwarded-For header, or the client address when that header is absent, is
			// recorded as the change terminal.
			String chgTerm = request.getHeader("X-Forwarded-For");
			if(chgTerm == null)
				chgTerm=request.getRemoteAddr();
			SocialEntRemote entRemote = getSocialEJBObject();
			try 
			{
				// One DocumentHandlerEJB links the documents for every group in the loop.
				DocumentHandlerEJB docHandler = new DocumentHandlerEJB();
				String[] groupArr = groupIdName.split(",");
				String refId ="";
                String returnTemp ="";
                // Collects each cleaned group id for the CLM share thread after the loop.
                final String[] groupIds=new String[groupArr.length];
				for (int i = 0; i < groupArr.length; i++) 
				{
					String srr = groupArr[i];
					String groId[] = srr.split("~");
					// Keeps the id after "~" minus its last two characters, so "Sales~G0012XY"
					// gives descriptor "Sales" and id "G0012". An entry without "~" throws, and
					// the outer catch ends the whole loop.
					final String groupId =  groId[1].trim().substring(0, groId[1].trim().length()-2);
					// Each target group gets createMySpace before the post is saved to it.
					entRemote.createMySpace(groupId, chgTerm, userInfoBean);	
					groupIds[i]=groupId;
					returnTemp = postDiscussionDetails(userInfoBean,postDescr,groId[0].trim(),groupId.trim(),attachments);
					// The reply concatenates the save replies of all groups, in the order of
					// groupSet.
					returnStr += returnTemp;
					Document dom = null;
					if(!"".equals(E12GenericUtility.checkNull(returnTemp)))
					{
						E12GenericUtility e12GenericUtility = new E12GenericUtility();
						try 
						{
							// Parses this group's save reply for its TranID, which becomes the
							// post reference for the document link and the notification.
							dom = e12GenericUtility.parseString(returnTemp);
							if(dom != null)
							{
								refId = e12GenericUtility.getColumnValue("TranID", dom); 
								BaseLogger.log("3", null, null, "Ref Id after sharing : "+refId);
								
							}
								// Links the shared documents, their types and file names to the
								// post just created in this group.
								docHandler.updateDoc(docIds, postId, postDescription,refId ,groupId.trim(),noOfAttachment,docTypeAttach,fileNames,shareSource,userInfo);
							
						}catch(Exception e){
							BaseLogger.log("0", null, null, "SocialComponentActionServlet.doPost() in action = Share : "+e);
						}
					}
					
					try
					{
						final String finalRefId=refId;
						/*sending notification in one thread*/
						new Thread("Share-(Notification)")
						{
							public void run()
							{
								try 
								{
									// Each group gets its own notification thread, carrying this
									// group's id and the shared doc ids and file names, so the
									// payload lists the attachments.
									sendPushNotification(postDescr, groupId, postOwner, postOwnerName, date, finalRefId, userInfo,docIds,fileNames);
								} catch (Exception ex) 
								{
									BaseLogger.log("0", null, null, "SocialComponentActionServlet.doPost() in Share notification : "+ex);
								}
							}
						}.start();
					}catch(Exception ex)
					{
						System.err.println("Exception In SocialComponentActionServlet :: Share doPost() : "+ex.getMessage());
					}
				}
				
				String profileId = userInfoBean.getProfileId();
				// String.valueOf turns a null profile id into "null", so the comparison yields
				// false instead of throwing.
				boolean isAdmin = "SRVG_ADM".equalsIgnoreCase(String.valueOf(profileId));
				
				// Only a share from source UDC by a SRVG_ADM profile passes every doc id and every
				// collected group id to maybeShareInCLM, on a separate thread.
				if("UDC".equalsIgnoreCase(shareSource) && isAdmin)
				{
					Thread shareInCLMThread = new Thread("Share-(CLM Add)")
						{
						public void run()
							{
								String[] docIdsArray = docIds.split(",");
		             try 
		             {
		            	 // The return value is the affected row count, which is only logged.
		            	 int affectedRows = entRemote.maybeShareInCLM(docIdsArray, groupIds, userInfoBean);
		            	 BaseLogger.log("3", null, null,"Content share count: "+ affectedRows);
		             	 	} catch (Exception ex) 
									{
		            		 	BaseLogger.log("0", null, null, ex);
									}
							}// end of run method
						}; // end of thread initialization

				shareInCLMThread.start();
				}
			} 
			catch (Exception e) 
			{
				BaseLogger.log("0", null, null, "SocialComponentActionServlet [action = USERLIST ] "+e);
			}
		}
		else if(action.equals("SEARCH_IN_UCG"))
		{
			SocialEntRemote entRemote = getSocialEJBObject();
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			// empCode holds the login code, which getUserGroupList receives.
			String empCode=userInfoBean.getLoginCode();
			// Each letter in filter adds one section: U users, G groups, C circles, P profiles, S
			// sites, E employees, D departments. Sections come out in that fixed order whatever
			// the letter order, so "GU" and "UG" give the same XML.
			String filters=request.getParameter("filter");
			String menu=request.getParameter("Menu");
			BaseLogger.log("3", null, null, "Filter ::: "+filters);
			BaseLogger.log("3", null, null, "Menu ::: "+menu);
			try 
			{
				// The reply is one Root element holding a list per requested letter. Any failure
				// leaves returnStr empty rather than partly built, because the builder is copied
				// only at the end.
				StringBuilder builder = new StringBuilder();
				builder.append("<Root>");
				if(filters.contains("U"))
				{
					// With Menu "MySpace", the user section holds the friend list of the login
					// code instead of all users. A missing Menu throws when U is requested, and
					// the reply stays empty.
					if(menu.equalsIgnoreCase("MySpace"))
					{
						Map<String,String>userlistMap =entRemote.getFriendList(userInfoBean.getLoginCode(),userInfo);
						builder.append("<UserList>");
						for(String key : userlistMap.keySet())
						{
							builder.append("<User>");
							// Keys go into the id attribute and names into CDATA, so key "E01"
							// with name "A B" becomes <UserCode id="E01"><![CDATA[A
							// B]]></UserCode>.
							builder.append("<UserCode id=\""+key+"\">").append("<![CDATA["+ userlistMap.get(key)).append("]]></UserCode>");
							builder.append("</User>");
						}
						builder.append("</UserList>");
					}
					else
					{
						Map<String,String>userlistMap =entRemote.getUserList(userInfo);
						builder.append("<UserList>");
						for(String key : userlistMap.keySet())
						{
							builder.append("<User>");
							builder.append("<UserCode id=\""+key+"\">").append("<![CDATA["+ userlistMap.get(key)).append("]]></UserCode>");
							builder.append("</User>");
						}
						builder.append("</UserList>");
					}
				}
				// Groups are those of the login code; the remaining sections come from calls that
				// take only the session bean.
				if(filters.contains("G"))
				{
					Map<String,String> groupValMap =entRemote.getUserGroupList(empCode,userInfo); 
					builder.append("<GroupList>");
					for(String key : groupValMap.keySet())
					{
						builder.append("<Group>");
						builder.append("<GroupId id=\""+key+"\">").append("<![CDATA["+ groupValMap.get(key)).append("]]></GroupId>");
						builder.append("</Group>");
					}
					builder.append("</GroupList>");
				}
				if(filters.contains("C"))
				{
					Map<String,String> circleValMap =entRemote.getUserCircleList(userInfo); 
					builder.append("<CircleList>");
					for(String key : circleValMap.keySet())
					{
						builder.append("<Circle>");
						builder.append("<CircleId id=\""+key+"\">").append("<![CDATA["+ circleValMap.get(key)).append("]]></CircleId>");
						builder.append("</Circle>");
					}
					builder.append("</CircleList>");
				}
				if(filters.contains("P"))
				{
					Map<String,String> circleValMap =entRemote.getProfileList(userInfo); 
					builder.append("<ProfileList>");
					for(String key : circleValMap.keySet())
					{
						builder.append("<Profile>");
						builder.append("<ProfileId id=\""+key+"\">").append("<![CDATA["+ circleValMap.get(key)).append("]]></ProfileId>");
						builder.append("</Profile>");
					}
					builder.append("</ProfileList>");
				}
				if(filters.contains("S"))
				{
					Map<String,String> circleValMap =entRemote.getSiteList(userInfo); 
					builder.append("<SiteList>");
					for(String key : circleValMap.keySet())
					{
						builder.append("<Site>");
						builder.append("<SiteCode id=\""+key+"\">").append("<![CDATA["+ circleValMap.get(key)).append("]]></SiteCode>");
						builder.append("</Site>");
					}
					builder.append("</SiteList>");
				}
				if(filters.contains("E"))
				{
					Map<String,String> circleValMap =entRemote.getEmployeeList(userInfo); 
					builder.append("<EmployeeList>");
					for(String key : circleValMap.keySet())
					{
						builder.append("<Employee>");
						builder.append("<EmpCode id=\""+key+"\">").append("<![CDATA["+ circleValMap.get(key)).append("]]></EmpCode>");
						builder.append("</Employee>");
					}
					builder.append("</EmployeeList>");
				}
				if(filters.contains("D"))
				{
					Map<String,String> circleValMap =entRemote.getDepartmentList(userInfo); 
					builder.append("<DepartmentList>");
					for(String key : circleValMap.keySet())
					{
						builder.append("<Department>");
						builder.append("<DepCode id=\""+key+"\">").append("<![CDATA["+ circleValMap.get(key)).append("]]></DepCode>");
						builder.append("</Department>");
					}
					builder.append("</DepartmentList>");
				}
				builder.append("</Root>");
				returnStr = builder.toString();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : SEARCH_IN_UCG "+e.getMessage());
			}
		}
		else if("GET_COMMENTS".equals(action))  
		{
			try
			{
			   // Pages the comments of a reference with START and END. IS_TOP_LEVEL counts as true
			   // only for the exact string "true".
			   String refSer 	 = request.getParameter("REF_SER");
			   String refId  	 = request.getParameter("REF_ID");
			   String start   = request.getParameter("START");
			   String end    = request.getParameter("END");
			   String itl     = request.getParameter("IS_TOP_LEVEL");
			   boolean isTopLevel = "true".equals(itl)?true:false;
			   UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			   String tranDB 	= "";
			   
			   // Without a session bean, tranDB stays empty instead of failing.
			   if(userInfoBean != null){
				   tranDB 	=  userInfoBean.getTransDB();
			   }

			   // A missing or non-numeric START or END throws here, and the catch replaces the
			   // reply with an error object built from the exception message.
			   int iStart = Integer.parseInt(start); 
			   int iEnd = Integer.parseInt(end); 
		      // A new SocialEntEJB is constructed for this call instead of being looked up.
		      SocialEntEJB socialEntEJB = new SocialEntEJB();
		      returnStr = socialEntEJB.getComments(refSer, refId,iStart,iEnd,isTopLevel,tranDB);
		      socialEntEJB = null;
			}catch(Exception ex){
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : GET_COMMENTS "+ex);
				returnStr = "{\"error\" : "+ex.getMessage()+"}";
			}
		}
		else if("MAKE_COMMENT".equals(action))
		{
			try
			{
			   // Stores the comment for the object and reference given, attributed to the session
			   // user's employee code and name, on that user's transaction database.
			   String objName   	 = request.getParameter("OBJ_NAME");
			   String refSer 	 = request.getParameter("REF_SER");
			   String refId  	 = request.getParameter("REF_ID");
			   String commentText= request.getParameter("COMMENT_TEXT");
			   UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			   
			   if(userInfoBean != null)
			   {
				   String tranDB 	=  userInfoBean.getTransDB();
				   String userId  = userInfoBean.getEmpCode();
				   String userName= userInfoBean.getUserName();
				   SocialEntEJB socialEntEJB = new SocialEntEJB();
				   String commentData = socialEntEJB.makeComment(objName, refSer, refId, commentText,userId,userName,tranDB);
				   // The stored comment data is returned inside Description CDATA. Without a
				   // session bean, the reply is the INVALID_ACCESS error instead.
				   returnStr = "<Root><Description><![CDATA["+commentData+"]]></Description></Root>";
				   BaseLogger.log("3", null, null, "SocialComponentActionServlet :: doPost() : Comment saved succesfully. commentId ["+returnStr+"]");
				   socialEntEJB = null;
			   }
			   else
			   {
				   returnStr = "<Root><Errors><description><![CDATA[INVALID_ACCESS]]></description></Errors></Root>";
			   }
			}catch(NamingException ex)
			{
			   BaseLogger.log("0", null, null, "SocialComponentActionServlet :: doPost() : ["+ex+"]");
			   ex.printStackTrace();
			}
			catch(Exception ex){
			   BaseLogger.log("0", null, null, "SocialComponentActionServlet :: doPost() : ["+ex+"]");
			   ex.printStackTrace();
			}
		}
		else if(action.equalsIgnoreCase("ADD_CIRCLE"))
		{
			// ADD_CIRCLE creates the circle. When ACCEPT_OPT is "No" or "N", it then adds each
			// listed entity as a circle member with a follow-up action.
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String circleDetails = request.getParameter("CIRCLE_DETAILS");
			String objName=request.getParameter("OBJ_NAME");
			String acceptOpt = request.getParameter("ACCEPT_OPT");
			String randomNo = request.getParameter("randomStr");
			String chgIP = request.getHeader("X-Forwarded-For");
			if(chgIP == null)
				chgIP=request.getRemoteAddr();
			// A session bean is required: the login code and tranDB are read outside any try, so a
			// missing bean throws out of doPost.
			String userCode=userInfoBean.getLoginCode();
			String tranDB=userInfoBean.getTransDB();
			String xtraParams = getXtraParameter(userInfoBean);
			BaseLogger.log("3", null, null, "@@@@@@@@ Circle Details ----->" + circleDetails);
			BaseLogger.log("3", null, null, "@@@@@@@@ userCode --------->" + userCode);
			BaseLogger.log("3", null, null, "@@@@@@@@ acceptOpt --------->"+ acceptOpt);
			SocialEntRemote entRemote = getSocialEJBObject();
			Document dom = null;
			InputStream is = null;
			DocumentBuilder documentBuilder = null;
			Document doc = null;
			String circleId = "";
			String circleName = "";
			try 
			{
				is=new ByteArrayInputStream(circleDetails.getBytes());
				DocumentBuilderFactory documentBuilderfactory = DocumentBuilderFactory.newInstance();
				// client XML must not pull in external entities or DTDs
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentBuilder = documentBuilderfactory.newDocumentBuilder();
				// A parse failure leaves doc null, and the member additions below then throw into
				// the outer catch after the circle already exists.
				doc= documentBuilder.parse(is);
			} catch (Exception e1) {
				e1.printStackTrace();
				BaseLogger.log("0", null, null, "SocialComponentActionServlet.doPost() SAX:  "+e1);
			}
			try 
			{
				// createCircle receives the raw circle XML and the login code as creator and
				// change user. Its reply supplies the new circle's id and name.
				returnStr = entRemote.createCircle(objName,userCode,tranDB,circleDetails,userCode,userCode,chgIP,xtraParams,userInfo);
				if(!"".equals(E12GenericUtility.checkNull(returnStr)))
				{
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					try 
					{
						dom = e12GenericUtility.parseString(returnStr);
						if(dom != null)
						{
							// CircleId and CircleName are written into each member row. An
							// unparsable reply leaves both empty.
							circleId = e12GenericUtility.getColumnValue("CircleId", dom);
							circleName = e12GenericUtility.getColumnValue("CircleName", dom);
						}
					}catch(Exception e){
						BaseLogger.log("0", null, null, "SocialComponentActionServlet.groupEntityDetail() : "+e);
					}
				}
				// Only "No" or "N" adds members here, and a null ACCEPT_OPT throws into the catch.
				// Entries are "code~type", so "E01~U" passes type "U" and code "E01", and an entry
				// without "~" is skipped.
				if(acceptOpt.equalsIgnoreCase("No") || acceptOpt.equalsIgnoreCase("N"))
				{
					NodeList addColumnNodeList= doc.getElementsByTagName("add_entities");
					ArrayList<String> addColumnList = getEntityList(addColumnNodeList);
					BaseLogger.log("0", null, null, "Entity to add in UPDATE_CIRCLE Servlet : "+addColumnList);
					for(String entity : addColumnList)
					{
						String []entityIdType = entity.split("~");
						if(entityIdType.length > 1)
						{
							circleEntityDetail(userInfoBean,circleId,entityIdType[1],entityIdType[0],userCode,chgIP,xtraParams,randomNo,circleName);
						}
					}
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : ADD_CIRCLE "+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("UPDATE_CIRCLE"))
		{
			// UPDATE_CIRCLE updates the circle. Only for ACCEPT_OPT "No", in any case but not "N",
			// does it add the listed entities, using the circle id and name sent by the client.
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String circleDetails = request.getParameter("CIRCLE_DETAILS");
			String acceptOpt = request.getParameter("ACCEPT_OPT");
			String circleId = request.getParameter("CIRCLE_ID");
			String randNo = request.getParameter("randomStr");
			String circleName = request.getParameter("CIRCLE_NAME");
			String chgIP = request.getHeader("X-Forwarded-For");
			if(chgIP == null)
				chgIP=request.getRemoteAddr();
			String userCode=userInfoBean.getLoginCode();
			String xtraParams = getXtraParameter(userInfoBean);
			InputStream is = null;
			DocumentBuilder documentBuilder = null;
			Document doc = null;
			BaseLogger.log("3", null, null, "Accept OPt in CIRCLE SERVLET :: "+acceptOpt);
			BaseLogger.log("3", null, null, "circleId in CIRCLE SERVLET :: "+circleId );
			try 
			{
				is=new ByteArrayInputStream(circleDetails.getBytes());
				DocumentBuilderFactory documentBuilderfactory = DocumentBuilderFactory.newInstance();
				// client XML must not pull in external entities or DTDs
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentBuilder = documentBuilderfactory.newDocumentBuilder();
				doc= documentBuilder.parse(is);
			} catch (Exception e1) {
				e1.printStackTrace();
				BaseLogger.log("0", null, null, "SocialComponentActionServlet.doPost() SAX:  "+e1);
			}
			SocialEntRemote entRemote = getSocialEJBObject();
			try 
			{
				// updateCircle runs before the entity additions, so a failure while adding members
				// does not undo the update.
				entRemote.updateCircle(circleDetails,userCode,chgIP,xtraParams,acceptOpt,userInfoBean);
				if(acceptOpt.equalsIgnoreCase("No"))
				{
					NodeList addColumnNodeList= doc.getElementsByTagName("add_entities");
					ArrayList<String> addColumnList = getEntityList(addColumnNodeList);
					BaseLogger.log("3", null, null, "Entity to add in UPDATE_CIRCLE Servlet : "+addColumnList);
					for(String entity : addColumnList)
					{
						String []entityIdType = entity.split("~");
						if(entityIdType.length > 1)
						{
							circleEntityDetail(userInfoBean,circleId,entityIdType[1],entityIdType[0],userCode,chgIP,xtraParams,randNo,circleName);
						}
					}
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : UPDATE_CIRCLE "+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("GET_CIRCLE"))
		{
			String circleId = request.getParameter("CIRCLE_ID");
			String circleType = request.getParameter("CIRCLE_TYPE");
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String userCode=userInfoBean.getLoginCode();
			String xtraParams = getXtraParameter(userInfoBean);
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				// Passes CIRCLE_ID, CIRCLE_TYPE, the login code and the extra parameters string to
				// getCircle, and replies with its result.
				returnStr=entRemote.getCircle(circleId,circleType,userCode,xtraParams,userInfoBean);
			} catch (Exception e) {
				BaseLogger.log("3", null, null, "Exception in SocialComponentActionServlet :: doPost() : GET_CIRCLE "+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("GET_CIRCLE_ENTITY"))
		{
			String circleId = request.getParameter("CIRCLE_ID");
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				// Replies with the circle's entity list, or empty on failure.
				returnStr=entRemote.getCircleEntity(circleId,userInfo);
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : GET_CIRCLE_ENTITY "+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("CREATE_GROUP"))
		{
			// CREATE_GROUP parses GROUP_DETAILS into a map and saves the group. It takes the
			// save's TranID as the group id, then adds each listed entity with line numbers
			// starting at 1.
			String grpDetails = request.getParameter("GROUP_DETAILS");
			String randNo = request.getParameter("randomStr");
			BaseLogger.log("3", null, null, "Random NO ::: "+randNo);
			BaseLogger.log("3", null, null, "#### grpDetails ::: "+grpDetails);
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String chgTerm = request.getHeader("X-Forwarded-For");
			if(chgTerm == null)
				chgTerm=request.getRemoteAddr();
			String chgUser=userInfoBean.getLoginCode();
			String xtraParams = getXtraParameter(userInfoBean);
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				// getGroupDetails returns a map even when parsing fails. The missing keys then
				// surface below as null values.
				HashMap<String,String> grpHashMap = getGroupDetails(grpDetails,userInfoBean);
				// The group save reply becomes the response of this action.
				returnStr = groupDetail(userInfoBean,grpHashMap);
				String refId = "";
				Document dom = null;
				if(!"".equals(E12GenericUtility.checkNull(returnStr)))
				{
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					try 
					{
						dom = e12GenericUtility.parseString(returnStr);
						if(dom != null)
						{
							// The TranID of the group save becomes the group id of every member
							// row. An unparsable reply leaves it empty.
							refId = e12GenericUtility.getColumnValue("TranID", dom); 
						}
					}catch(Exception e){
						BaseLogger.log("0", null, null, "Exception In SocialComponentActionServlet :: doPost() : In Discussion Action : "+e.getStackTrace());
					}
				}
				// AddedUserList is a list's toString, e.g. "[x~E01~U, y~E02~C]". After the
				// brackets go, each comma entry gives the code at index 1 and the type at index 2,
				// so every entry needs three "~" fields. A missing list makes this line throw.
				String userId = grpHashMap.get("AddedUserList").replace("[","").replace("]","");
				String acceptance = grpHashMap.get("acceptance");
				BaseLogger.log("3", null, null, "AcceptaNCCCER :: "+acceptance);
				
				ArrayList<String> userList = new ArrayList<String>(Arrays.asList(userId.split(",")));
				for(int i =0 ; i < userList.size();i++)
				{
					String []userArrList =userList.get(i).split("~");
					String entityCode = userArrList[1];
					String entityType = userArrList[2];
					int lineNo=i+1;
					// Acceptance "Y" adds members directly through addGroupEntity. Any other value
					// goes through groupEntityDetail, which also records a follow-up action per
					// member.
					if(acceptance.equalsIgnoreCase("Y"))
						entRemote.addGroupEntity(refId,entityType,entityCode,grpHashMap.get("group_name"),lineNo,chgUser,chgTerm,xtraParams.trim(),userInfoBean);
					else
					{
						groupEntityDetail(userInfoBean,randNo,refId,entityType,entityCode,grpHashMap.get("group_name"),lineNo,chgUser,chgTerm);
					}
				}
				
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : CREATE_GROUP "+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("GET_GROUP_ENTITY"))
		{
			String groupId = request.getParameter("GROUP_ID");
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				// Replies with the group's entity list, or empty on failure.
				returnStr=entRemote.getGroupEntity(groupId,userInfo);
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : GET_CIRCLE_ENTITY "+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("UPDATE_GROUP"))
		{
			// UPDATE_GROUP replies with the group's line number from getLineNo. It updates the
			// group and, for ACCEPT_OPT "No", adds each listed entity under the next line numbers.
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String updateXml = request.getParameter("GROUP_DETAILS");
			String groupId = request.getParameter("GROUP_ID");
			String grpName = request.getParameter("GRP_NAME");
			String chgTerm = request.getHeader("X-Forwarded-For");
			if(chgTerm == null)
				chgTerm=request.getRemoteAddr();
			String chgUser=userInfoBean.getLoginCode();
			String xtraParams = getXtraParameter(userInfoBean);
			String randNo = request.getParameter("randomStr");
			String acceptOpt = request.getParameter("ACCEPT_OPT");
			BaseLogger.log("3", null, null, "Random NO ::: "+randNo);
			BaseLogger.log("3", null, null, "updateXml NO ::: "+updateXml);
			BaseLogger.log("3", null, null, "acceptOpt ::: "+acceptOpt);
			InputStream is = null;
			DocumentBuilder documentBuilder = null;
			Document doc = null;
			try 
			{
				is=new ByteArrayInputStream(updateXml.getBytes());
				DocumentBuilderFactory documentBuilderfactory = DocumentBuilderFactory.newInstance();
				// client XML must not pull in external entities or DTDs
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentBuilder = documentBuilderfactory.newDocumentBuilder();
				doc= documentBuilder.parse(is);
					BaseLogger.log("3", null, null, "Accept OPt in AServet:: "+acceptOpt);
				
			} catch (Exception e1) {
				e1.printStackTrace();
				BaseLogger.log("0", null, null, "SocialComponentActionServlet.doPost() SAX:  "+e1);
			}
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				returnStr=entRemote.getLineNo(groupId,userInfoBean);
				// New members continue the numbering: a reply of "3" gives 4 to updateGroup and to
				// the first added entity, and 5 to the next. A non-numeric reply throws before the
				// update.
				int lineNo = Integer.parseInt(returnStr)+1;
				entRemote.updateGroup(updateXml,grpName,lineNo,chgUser,chgTerm,xtraParams.trim(),acceptOpt,userInfoBean);
				if(acceptOpt.equalsIgnoreCase("No"))
				{
					NodeList addColumnNodeList= doc.getElementsByTagName("add_entities");
					ArrayList<String> addColumnList = getEntityList(addColumnNodeList);
					BaseLogger.log("3", null, null, "Entity to add in group Servlet : "+addColumnList);
					for(String entity : addColumnList)
					{
						String []entityIdType = entity.split("~");
						if(entityIdType.length > 1)
						{
							// Entries are "code~type" as in the circle branches, and lineNo
							// advances only for entries actually added.
							groupEntityDetail(userInfoBean,randNo,groupId,entityIdType[1],entityIdType[0],grpName,lineNo,chgUser,chgTerm);
							lineNo++;
						}
					
					}
					
				}
				
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: UPDATE_GROUP : "+e);
			}
		}else if(action.equalsIgnoreCase("Update_refId"))
		{
			String refId=request.getParameter("refId");
			SocialEntRemote entRemote = getSocialEJBObject();
			try 
			{
				// Passes refId unchanged to updateRefId; the reply stays empty.
				entRemote.updateRefId(refId,userInfo);
			} 
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: Update_refId :"+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("MY_SPACE"))
		{
			String singleEntityID = request.getParameter("USER_ID");
			String chgTerm = request.getHeader("X-Forwarded-For");
			if(chgTerm == null)
				chgTerm=request.getRemoteAddr();
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				// Calls createMySpace for USER_ID with the change terminal, and replies with its
				// result.
				returnStr=entRemote.createMySpace(singleEntityID,chgTerm,userInfo);
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : GET_CIRCLE_ENTITY "+e.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("SEND_NOTIFICATION"))
		{
			// SEND_NOTIFICATION saves a message post to userId as given, without the All or prefix
			// resolution of Discussion. It then pushes the post text to those ids on a thread.
			String collabGroupsGroupDescr = request.getParameter("collabGroupsGroupDescr");
			String postData = request.getParameter("postData");
			String groupIdCollab = request.getParameter("groupIdCollab");
			String TempToList = "";
			String tempPostType = "";
			UserInfoBean loginUser=(UserInfoBean) request.getSession().getAttribute("USER_INFO");
			TempToList = request.getParameter("userId");
			tempPostType = request.getParameter("postType");
			String postType=tempPostType ;
			final String toList=TempToList;
			
			// The reply is the JSON built by the six-argument postDiscussionDetails.
			returnStr = postDiscussionDetails(loginUser,postData,collabGroupsGroupDescr,groupIdCollab,toList,postType);
			
			try
			{
				
				new Thread()
				{
					public void run()
					{
						try 
						{
							// The ids are used as sent. Discussion, by contrast, first exchanges
							// employee codes for user ids.
							String tolistArr[] = toList.split(",");
							ArrayList<String> userListArr = new ArrayList<String> (Arrays.asList(tolistArr));
							
							AppConnectParm appConnectParm = null;
							InitialContext context = null;
							PublishPushNotificationEJB notificationRemote = null;
							BaseLogger.log("3", null, null, "userlist to send message notification :"+toList+" count =:"+userListArr.size());
							appConnectParm = new AppConnectParm();
							context = new InitialContext(appConnectParm.getProperty());
							notificationRemote = new PublishPushNotificationEJB();
							// Same type "T" message push as in the Discussion branch.
							notificationRemote.invockPushNotification(postData, "", "T", "", userListArr,"", "", " ", loginUser.getLoginCode(), 0, loginUser);
						} catch (Exception ex) 
						{
							BaseLogger.log("0", null, null, "Exception in thread while sending notification : "+ex);
						}
					}
				}.start();
			}catch(Exception ex)
			{
				System.err.println("Exception In SocialComponentActionServlet :: doPost() : "+ex.getMessage());
			}
		}
		else if(action.equalsIgnoreCase("GET_USERS"))
		{
			// refid names the request parameter that holds the search text, so refid=q1 with q1=ra
			// searches for "ra".
			UserInfoBean loginUser=(UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String refId=request.getParameter("refid");
			String q =  request.getParameter(refId);
			BaseLogger.log("3", null, null, "get users action="+action+" refId="+refId+"ref value"+q);
			JSONObject mainObject = new JSONObject();
			SocialEntRemote entRemote = getSocialEJBObject();
			JSONArray usersListArray = null;
			try 
			{
				String usersList = entRemote.getUsersSuggestion(q,loginUser.getLoginCode(),loginUser);
				usersListArray = new JSONArray(usersList);
				StringBuffer url = request.getRequestURL(); 
				String uri = request.getRequestURI();
				String host = url.substring(0,url.indexOf(uri));
				// The <empCode> token stays literal in imgUrl, like the tokens in chipMetadata and
				// suggestMetaData that name fields of each details entry.
				String imgUrl =  host + "/ibase/resource/images/users/" + "<empCode>" +".png";
				
				mainObject.put("chipMetadata", "<name>(<empCode>)");
				mainObject.put("suggestMetaData", "<name>(<empCode>)");
				mainObject.put("imgUrl", imgUrl);
				mainObject.put("valueField", "empCode");
				
				JSONArray detailsArr = new JSONArray();
				for(int i=0;i<usersListArray.length();i++)
				{
					JSONObject usersObj = usersListArray.getJSONObject(i);
					JSONObject detailObj = new JSONObject();
					String userName =usersObj.getString("userName");
					String empCode = usersObj.getString("empCode");
					detailObj.put("name", userName);
					detailObj.put("empCode", empCode);
					detailsArr.put(detailObj);
				}
				mainObject.put("details", detailsArr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// The reply is the JSON object even after a failure, then holding only what was put
			// before it, e.g. "{}".
			returnStr = mainObject.toString();
		}
		else if(action.equalsIgnoreCase("GET_MESSAGES"))
		{
			BaseLogger.log("0", null, null, "ge Messages action="+action);
			String userId=request.getParameter("USER_ID");
			String prevMessages = "";
			SocialEntRemote entRemote = getSocialEJBObject();
			try {
				// Previous messages are returned only when USER_ID, trimmed, matches the session
				// login code without regard to case. Otherwise the reply is empty.
				if(userInfo != null && E12GenericUtility.checkNull(userId).trim().equalsIgnoreCase(userInfo.getLoginCode()))
				{
					prevMessages = entRemote.getPreviousMessages(userId);
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : GET_MESSAGE "+e.getMessage());
			}
			
			returnStr = prevMessages;
		}else if(action.equalsIgnoreCase("GET_NOTIFY_USERS"))
		{
			// As in GET_USERS, refid names the parameter that holds the value. refid "toList",
			// "list" and any other value select different answers below.
			String refId=request.getParameter("refid");
			String q =  request.getParameter(refId);
			BaseLogger.log("0", null, null, "get notify users action["+action+"], refId["+refId+"]ref value["+q+"]");
			JSONObject mainObject = new JSONObject();
			SocialEntRemote entRemote = getSocialEJBObject();
			try 
			{
				UserInfoBean loginUser=(UserInfoBean) request.getSession().getAttribute("USER_INFO");
				String loginEmpCode =loginUser.getEmpCode();
				// The user type of the login user decides the branch. A null result throws at trim
				// into the catch, and the reply is then "{}".
				String userType = entRemote.getUserType(loginEmpCode);
				userType =userType.trim();
				BaseLogger.log("0", null, null, " userType: "+userType);
				// Any user type other than SUPER_ADMIN or BU_ADMIN takes this branch, so the else
				// branch always runs with one of those two types.
				if(!(userType.equalsIgnoreCase("SUPER_ADMIN") || userType.equalsIgnoreCase("BU_ADMIN")))
				{
					BaseLogger.log("0", null, null, "GET_NOTIFY_USERS for E12MOBILE");
					if(refId.equalsIgnoreCase("toList"))
					{
						String userList=request.getParameter(refId);
						// Any value containing "All" lists every subordinate of the login user
						// instead of resolving individual ids.
						if(userList.contains("All"))
						{
							BaseLogger.log("0", null, null, "E12MOBILE  toList for all subordinates");
							String usersList=entRemote.getSubordinates(loginEmpCode);
							JSONArray usersListArray = new JSONArray(usersList);
							JSONArray detailsArr = new JSONArray();
							for(int i=0;i<usersListArray.length();i++)
							{
								JSONObject usersObj = usersListArray.getJSONObject(i);
								JSONObject detailObj = new JSONObject();
								String spName =usersObj.getString("userName");
								String spCode = usersObj.getString("empCode");
								detailObj.put("spName", spName);
								detailObj.put("spCode", spCode);
								detailsArr.put(detailObj);
							}
							mainObject.put("details", detailsArr);
						}
						else	
						{
							BaseLogger.log("0", null, null, "E12MOBILE  toList given list");
							// Otherwise the given ids are looked up and returned with spName and
							// spCode.
							String usersList=entRemote.getUserDetailsList(userList);
							JSONArray usersListArray = new JSONArray(usersList);
							JSONArray detailsArr = new JSONArray();
							for(int i=0;i<usersListArray.length();i++)
							{
								JSONObject usersObj = usersListArray.getJSONObject(i);
								JSONObject detailObj = new JSONObject();
								String spName =usersObj.getString("spName");
								String spCode = usersObj.getString("spCode");
								detailObj.put("spName", spName);
								detailObj.put("spCode", spCode);
								detailsArr.put(detailObj);
							}
							mainObject.put("details", detailsArr);	
						}
					}
					else
					{
						// Other refid values give name suggestions for the search text.
						String usersList = entRemote.getUsersSuggestion(q,loginEmpCode);
						JSONArray usersListArray = new JSONArray(usersList);
						StringBuffer url = request.getRequestURL(); 
						String uri = request.getRequestURI();
						String host = url.substring(0,url.indexOf(uri));
						String imgUrl =  host + "/ibase/resource/images/users/" + "<empCode>" +".png";
						mainObject.put("chipMetadata", "<name>(<empCode>)");
						mainObject.put("suggestMetaData", "<name>(<empCode>)");
						mainObject.put("imgUrl", imgUrl);
						mainObject.put("valueField", "empCode");
						JSONArray detailsArr = new JSONArray();
						for(int i=0;i<usersListArray.length();i++)
						{
							JSONObject usersObj = usersListArray.getJSONObject(i);
							JSONObject detailObj = new JSONObject();
							String userName =usersObj.getString("userName");
							String empCode = usersObj.getString("empCode");
							detailObj.put("name", userName);
							detailObj.put("empCode", empCode);
							detailsArr.put(detailObj);
						}
						// append the "Team" entry when the query is a prefix of it
						q = q.toLowerCase();
						// Offers the Team entry, valued "All", when the lowercased text is a
						// prefix of "team": "te" matches at index 0, "am" gives 2 and does not,
						// and an empty text matches.
						int position = "team".indexOf(q);
						if(position ==0)
						{
							JSONObject detailObjDf = new JSONObject();
							detailObjDf.put("name", "Team");
							detailObjDf.put("empCode", "All");
							detailsArr.put(detailObjDf);
						}
						mainObject.put("details", detailsArr);
					}
				}
				else // for web user
				{
					BaseLogger.log("0", null, null, " userType: "+userType);
					
					// For admins, the toList value is resolved by the same markers as in the
					// Discussion branch, in the same order and for the same reason.
					if(refId.equalsIgnoreCase("toList"))
					{
						String userList=request.getParameter(refId);
						String TempToList = userList;
						ArrayList<String> spCodeList =new ArrayList<String>(); 
						//If bu~:All show all the current schedule users
						if(TempToList.contains("bu~:All"))
						{
							// Lists every currently scheduled user with spName and spCode.
							BaseLogger.log("0", null, null, "get bu~:All");
							TempToList = "";
							try 
							{
								String usersList=entRemote.getCurrentScheduledBuUsersList();
								
								JSONArray usersListArray = new JSONArray(usersList);
								JSONArray detailsArr = new JSONArray();
								int i =0;
								for(i=0;i<usersListArray.length();i++)
								{
									JSONObject usersObj = usersListArray.getJSONObject(i);
									JSONObject detailObj = new JSONObject();
									String spName =usersObj.getString("spName");
									String spCode = usersObj.getString("spCode");
									detailObj.put("spName", spName);
									detailObj.put("spCode", spCode);
									detailsArr.put(detailObj);
								}
								mainObject.put("details", detailsArr);
								BaseLogger.log("0", null, null, "All scheduled BU~:All users count = "+(i+1));
							} 
							catch (Exception e) 
							{
								BaseLogger.log("0", null, null, "Exception in getting team members id");
								e.printStackTrace();
							}
						}// Case sp~:All For BU_ADMIN selected then give all bu-admin subordinate
						else if(TempToList.contains("sp~:All"))
						{
							// Lists every user returned by getAllUsersUnderBuAdmin for the login
							// user.
							BaseLogger.log("0", null, null, "get sp~:All All BU_ADM subordinates");
							try 
							{
								String usersList=entRemote.getAllUsersUnderBuAdmin(loginEmpCode);
								JSONArray usersListArray = new JSONArray(usersList);
								JSONArray detailsArr = new JSONArray();
								int i =0;
								for(i=0;i<usersListArray.length();i++)
								{
									JSONObject usersObj = usersListArray.getJSONObject(i);
									JSONObject detailObj = new JSONObject();
									String spName =usersObj.getString("spName");
									String spCode = usersObj.getString("spCode");
									detailObj.put("spName", spName);
									detailObj.put("spCode", spCode);
									detailsArr.put(detailObj);
								}
								mainObject.put("details", detailsArr);
								BaseLogger.log("0", null, null, "All scheduled sp~:All users count = "+(i+1));
							} catch (Exception e) 
							{
								BaseLogger.log("0", null, null, "Exception in getting team members id");
								e.printStackTrace();
							}
						}
						else if(!TempToList.contains("bu~:"))
						{
							// No bu~: marker means an explicit user list, whose sp~: prefixes are
							// dropped before the details lookup.
							BaseLogger.log("0", null, null, "sp list of BU_ADM tolist");
							if(userList.contains("sp~:"))
							{
								BaseLogger.log("0", null, null, "Removing sp~: for to list in feed");
								userList = userList.replace("sp~:", "");
							}
							String validUserList ="";
							validUserList = entRemote.getUserDetailsList(userList);
							JSONArray usersListArray = new JSONArray(validUserList);
							JSONArray detailsArr = new JSONArray();
							for(int i=0;i<usersListArray.length();i++)
							{
								JSONObject usersObj = usersListArray.getJSONObject(i);
								JSONObject detailObj = new JSONObject();
								String spName =usersObj.getString("spName");
								String spCode = usersObj.getString("spCode");
								detailObj.put("spName", spName);
								detailObj.put("spCode", spCode);
								detailsArr.put(detailObj);
							}
							mainObject.put("details", detailsArr);	
						}
						else // GET users for particular bu
						{
							BaseLogger.log("0", null, null, "bu list to get users for toList");
							// Strips every bu~: prefix and lists the users of those codes.
							String bulist =TempToList.replace("bu~:", "");
							try 
							{
								String usersList=entRemote.getUserListForGivenBuList(bulist);
								JSONArray usersListArray = new JSONArray(usersList);
								TempToList = "";
								int userArrLen=usersListArray.length();
								JSONArray detailsArr = new JSONArray();
								for(int i=0;i<userArrLen;i++)
								{
									JSONObject usersObj = usersListArray.getJSONObject(i);
									JSONObject detailObj = new JSONObject();
									String spName =usersObj.getString("spName");
									String spCode = usersObj.getString("spCode");
									detailObj.put("spName", spName);
									detailObj.put("spCode", spCode);
									detailsArr.put(detailObj);
								}
								mainObject.put("details", detailsArr);
								BaseLogger.log("0", null, null, "All  Bu-users count = "+(userArrLen));
							} catch (Exception e) 
							{
								BaseLogger.log("0", null, null, "Exception in getting team members id");
								e.printStackTrace();
							}
						}
					}
					else if(refId.equalsIgnoreCase("list"))
					{
						// "list" checks ids typed into the chip field. SUPER_ADMIN checks them
						// with getValidUsers and BU_ADMIN with getValidUsersForBuAdmin, and ids
						// not returned are appended marked INVALID_DATA.
						String userList=request.getParameter(refId);
						String TempToList = userList;
						String validUserList ="";
						// remove sp~: in suggestion
						if(userList.contains("sp~:"))
						{
							BaseLogger.log("0", null, null, "Removing sp~: for to list in feed");
							userList = userList.replace("sp~:", "");
						}
						BaseLogger.log("0", null, null, "userList=:"+userList);
						if(userType.equalsIgnoreCase("SUPER_ADMIN"))
						{
							validUserList = entRemote.getValidUsers(userList);
							
						}
						else if(userType.equalsIgnoreCase("BU_ADMIN"))
						{
							validUserList = entRemote.getValidUsersForBuAdmin(loginEmpCode,userList);
						}
						JSONArray usersListArray = new JSONArray(validUserList);
						mainObject.put("chipMetadata", "<spName>(<spCode>)");
						mainObject.put("suggestMetaData", "<spName>(<spCode>)");
						mainObject.put("imgUrl", "");
						// The valueField carries the sp~: prefix, matching the prefix that the
						// toList and list branches strip from incoming ids.
						mainObject.put("valueField", "sp~:spCode");
						JSONArray detailsArr = new JSONArray();
						ArrayList<String> validUsersArr = new ArrayList<String>();
						for(int i=0;i<usersListArray.length();i++)
						{
							JSONObject usersObj = usersListArray.getJSONObject(i);
							JSONObject detailObj = new JSONObject();
							String spName =usersObj.getString("spName");
							String spCode = usersObj.getString("spCode");
							detailObj.put("spName", spName);
							detailObj.put("spCode", spCode);
							detailsArr.put(detailObj);
							validUsersArr.add(spCode);
						}
						//find invalid id
						// remove valid list from given list
						String[] userListArr = userList.split(",");
						ArrayList<String> allUsersArr = new ArrayList<String>(Arrays.asList(userListArr));
						// removeAll drops every occurrence of each valid code. Given "S01,S02,S03"
						// with S01 and S03 valid, only S02 is appended as INVALID_DATA.
						allUsersArr.removeAll(validUsersArr);
						BaseLogger.log("0", null, null, "Invalid users =: ");
						// append at last with name Invalid
						for(String spCode : allUsersArr)
						{
							JSONObject detailObj = new JSONObject();
							String spName ="INVALID_DATA";
							detailObj.put("spName", spName);
							detailObj.put("spCode", spCode);
							detailsArr.put(detailObj);
							validUsersArr.add(spCode);
						}
						mainObject.put("details", detailsArr);
					
					}
					else 
					{
						// Any other refid gives suggestions by user type. SUPER_ADMIN searches
						// getCurrentScheduledBuList, with values prefixed bu~:, and BU_ADMIN
						// searches getSuggestionForBuAdmin, with values prefixed sp~:.
						if(userType.equalsIgnoreCase("SUPER_ADMIN"))
						{
							BaseLogger.log("0", null, null, "SUPER_ADMIN FOR BULIST");
							String buList = entRemote.getCurrentScheduledBuList(q);
							JSONArray buListArray = new JSONArray(buList);
							StringBuffer url = request.getRequestURL(); 
							String uri = request.getRequestURI();
							String host = url.substring(0,url.indexOf(uri));
							String imgUrl =  host + "/ibase/resource/images/users/" + "<code>" +".png";
							mainObject.put("chipMetadata", "<descr>(<itemSer>)");
							mainObject.put("suggestMetaData", "<descr>(<itemSer>)");
							mainObject.put("imgUrl", imgUrl);
							mainObject.put("valueField", "bu~:itemSer");
							JSONArray detailsArr = new JSONArray();
							for(int i=0;i<buListArray.length();i++)
							{
								JSONObject usersObj = buListArray.getJSONObject(i);
								JSONObject detailObj = new JSONObject();
								String descr =usersObj.getString("descr");
								String itemSer = usersObj.getString("itemSer");
								detailObj.put("descr", descr);
								detailObj.put("itemSer", itemSer);
								detailsArr.put(detailObj);
							}
							// append the "All" entry when the query is a prefix of it
							q = q.toLowerCase();
							// An All entry is added when the lowercased text is a prefix of "all",
							// so "a" and "al" match and "ll" does not.
							int position = "all".indexOf(q);
							if(position ==0)
							{
								JSONObject detailObjDf = new JSONObject();
								detailObjDf.put("descr", "All");
								detailObjDf.put("itemSer", "All");
								detailsArr.put(detailObjDf);
							}
							mainObject.put("details", detailsArr);
						}
						else if(userType.equalsIgnoreCase("BU_ADMIN"))
						{
							BaseLogger.log("0", null, null, "BU_ADMIN FOR NAME:"+loginEmpCode);
							String usersList=entRemote.getSuggestionForBuAdmin(loginEmpCode,q);
							JSONArray usersListArray = new JSONArray(usersList);
							StringBuffer url = request.getRequestURL(); 
							String uri = request.getRequestURI();
							String host = url.substring(0,url.indexOf(uri));
							String imgUrl =  host + "/ibase/resource/images/users/" + "<empCode>" +".png";
							mainObject.put("chipMetadata", "<spName>(<salesPers>)");
							mainObject.put("suggestMetaData", "<spName>(<salesPers>)");
							mainObject.put("imgUrl", imgUrl);
							mainObject.put("valueField", "sp~:salesPers");
							JSONArray detailsArr = new JSONArray();
							for(int i=0;i<usersListArray.length();i++)
							{
								JSONObject usersObj = usersListArray.getJSONObject(i);
								JSONObject detailObj = new JSONObject();
								String spName =usersObj.getString("spName");
								String salesPers = usersObj.getString("salesPers");
								detailObj.put("spName", spName);
								detailObj.put("salesPers", salesPers);
								detailsArr.put(detailObj);
							}
							// append the "Team" entry when the query is a prefix of it
							q = q.toLowerCase();
							// Same Team rule as for other users, but the entry is keyed by
							// salesPers instead of empCode.
							int position = "team".indexOf(q);
							if(position ==0)
							{
								JSONObject detailObjDf = new JSONObject();
								detailObjDf.put("spName", "Team");
								detailObjDf.put("salesPers", "All");
								detailsArr.put(detailObjDf);
							}
							mainObject.put("details", detailsArr);
						}
					}
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : "+e);
				e.printStackTrace();
			}
			// The reply is the JSON object whatever happened. After an error it may lack the
			// details key.
			returnStr = mainObject.toString();
		}
		else if(action.equalsIgnoreCase("SESS_MEETING"))
		{
			// SESS_MEETING parses MEETING_INFO, saves the session plan, then saves each
			// participant under the plan's TranID. The reply is the last participant's save reply,
			// or the plan's reply when there are no participants.
			String meetingInfo = request.getParameter("MEETING_INFO");
			String randNo = request.getParameter("randomStr");
			BaseLogger.log("3", null, null, "meetingInfo:::[ "+meetingInfo+" ]");
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			try
			{
				org.json.simple.JSONObject meetingInfoObj = getMeetingInfoObj(meetingInfo);
				// sessionTime is passed on as the meeting type that decides, per participant,
				// whether the follow-up is recorded. A parse failure leaves the object null, and
				// this line throws into the catch.
				String meetingType=(String)meetingInfoObj.get("sessionTime");
				returnStr = addMeetingInfo(userInfoBean,meetingInfoObj);
				String tranId = "";
				Document dom = null;
				if(!"".equals(E12GenericUtility.checkNull(returnStr)))
				{
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					try 
					{
						dom = e12GenericUtility.parseString(returnStr);
						if(dom != null)
						{
							tranId = e12GenericUtility.getColumnValue("TranID", dom); 
						}
						BaseLogger.log("3", null, null, "Tran id:::[ "+tranId+" ]");
					}catch(Exception e){
						BaseLogger.log("0", null, null, "Exception In SocialComponentActionServlet :: doPost() : In Discussion Action : "+e.getStackTrace());
					}
				}
				String curStatus = (String)meetingInfoObj.get("currentStatus");
				String statusDate =(String)meetingInfoObj.get("statusDate");
				String sessDescr = (String)meetingInfoObj.get("descr");
				String sessPlanStart = (String)meetingInfoObj.get("meetingDate");
				BaseLogger.log("3", null, null, "sess Descr:::[ "+sessDescr+" ]"+"\nsessPlanStart:::[ "+sessPlanStart+" ]");
				// Epoch-millisecond strings become the application date-time format. Null values
				// go through checkNull instead of the conversion.
				statusDate = statusDate == null?E12GenericUtility.checkNull(statusDate):getDateTimeData(statusDate);
				sessPlanStart = sessPlanStart == null?E12GenericUtility.checkNull(sessPlanStart):getDateTimeData(sessPlanStart);
				org.json.simple.JSONArray partiCPantlist= (org.json.simple.JSONArray)meetingInfoObj.get("participant");
				// A missing participant array throws here into the catch after the plan is already
				// saved. Line numbers start at 1, in array order.
				for(int i=0;i<partiCPantlist.size();i++)
				{
					org.json.simple.JSONObject partCPantObj =(org.json.simple.JSONObject)partiCPantlist.get(i);
					 // Every participant row shares the status, status date, plan start and randNo
					 // editor id, and each reply overwrites returnStr.
					 returnStr = addParticipantList(userInfoBean,partCPantObj,curStatus,statusDate,i+1,tranId,randNo,sessDescr,sessPlanStart,meetingType);
				}
				
			}catch(Exception ae)
			{
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : MEETING "+ae.getMessage());
			}
		} else if(action.equalsIgnoreCase("DELETE_POST"))
		{
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String postId=request.getParameter("POST_ID");
			SocialEntRemote entRemote = getSocialEJBObject();
			try 
			{
			 // Replies "Success" when setDeleteStatus returns true and "Faile" when it returns
			 // false; if it throws, the reply stays empty.
			 boolean res =	entRemote.setDeleteStatus(postId,userInfoBean);
			 if(res)
			 {
				 returnStr="Success";
			 }
			 else
			 {
				 returnStr="Faile";
			 }
			}catch (Exception e) 
			{
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet :: doPost() : Delete_Reaction "+e.getMessage());
			}
		}
		else {
			// An unknown action only logs and replies with an empty body.
			BaseLogger.log("3", null, null, "Wrong Choice ");
		}

		// Every branch's reply, JSON replies included, goes out with the text/xml type and a
		// no-cache header.
		response.setContentType("text/xml");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write(returnStr);
	}
	 
	/**
	 * Forwards within this servlet to GET_REACTIONS_DATA for the same post. Parameters on a
	 * forward's query string take precedence over the request's own, which is why action becomes
	 * GET_REACTIONS_DATA. Forward failures are only logged.
	 */
	private void forwardRequest(HttpServletRequest request, HttpServletResponse response, String postId) 
	{
		 // postId is appended to the query string as given, without URL encoding.
		 RequestDispatcher requestDispatcher = 
		           request.getRequestDispatcher("SocialComponentActionServlet?action=GET_REACTIONS_DATA&POST_ID="+postId);
		       try {
				requestDispatcher.forward(request, response);
			} catch (ServletException e) {
				 BaseLogger.log("0", null, null, "ServletException in SocialComponentActionServlet :: forwardRequest : "+ e.getMessage());
			} catch (IOException e) {
				BaseLogger.log("0", null, null, "IOException SocialComponentActionServlet :: forwardRequest : "+ e.getMessage());
			}
	 }	
		
	 /**
	  * Quotes each comma-separated id for an SQL IN list: "D1,D2" becomes "'D1','D2'", and "O'X"
	  * becomes "'O''X'". An empty input returns "".
	  */
	 public String getFormattedDocId(String docId)
		{
			StringBuffer docIdStrBuff = new StringBuffer();
			if(!"".equalsIgnoreCase(docId))
			{
				String docIdArr[] = docId.split(",");
				int len = docIdArr.length;
				for(int counter = 0 ; counter < len;counter++)
				{
					// doc ids come from the request, so quotes are escaped
					docIdStrBuff.append("'").append(E12GenericUtility.checkNull(docIdArr[counter]).replace("'", "''")).append("'");
					// A comma follows every id except the last.
					if(counter < len - 1)
					{
						docIdStrBuff.append(",");
					}
				}
			}	
			if("".equalsIgnoreCase(docIdStrBuff.toString()))
			{
				docIdStrBuff.append("");
			}
			BaseLogger.log("2", null, null, "getFormattedDocId :["+docIdStrBuff.toString()+"]");
			return docIdStrBuff.toString();
		}
	 
	 /**
	  * Saves a post to a group through a colab_post_gwt save request with editFlag A and
	  * forcedSave true. Group description, group id and text go into CDATA, while post id, change
	  * fields and attachments are sent empty. Returns the save reply, or "" on failure.
	  */
	 private String postDiscussionDetails(UserInfoBean userInfoBean,String postData,String collabGroupsGroupDescr,String groupIdCollab,String attachments)
		{
			String retstr="";
			MasterStatefulRemote masterStateful = null;
			try 
			{
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				StringBuffer errStringXml = new StringBuffer();
				errStringXml.append("<Root>\r\n");
				errStringXml.append("<Header0>\r\n");
				errStringXml.append("<objName><![CDATA[colab_post_gwt]]></objName>\r\n");
				errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
				errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
				errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
				errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
				errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
				errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
				errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
				errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
				errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
				errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
				errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
				errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("</Header0>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("<Detail1 objContext=\"1\" objName=\"colab_post_gwt\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
				errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
				errStringXml.append("<attachments>").append("<![CDATA[]]>").append("</attachments>\r\n");
				errStringXml.append("<chg_date><![CDATA[]]></chg_date>\r\n");
				errStringXml.append("<chg_term><![CDATA[]]></chg_term>\r\n");
				errStringXml.append("<chg_user><![CDATA[]]></chg_user>\r\n");
			    errStringXml.append("<collab_groups_group_descr>").append("<![CDATA[").append(collabGroupsGroupDescr).append("]]>").append("</collab_groups_group_descr>\r\n");
			    errStringXml.append("<group_id__collab>").append("<![CDATA[").append(groupIdCollab).append("]]>").append("</group_id__collab>\r\n");
			     errStringXml.append(" <post_descr>").append("<![CDATA[").append(postData).append("]]>").append("</post_descr>\r\n"); 
			     errStringXml.append("<post_id><![CDATA[]]></post_id>\r\n");
				errStringXml.append(" </Detail1>\r\n");					
				errStringXml.append("</Root>\r\n");
				BaseLogger.log("3", null, null, "errStringXml"+errStringXml.toString());
				// A stateful bean is looked up per call and removed in the finally block, so each
				// call uses and releases its own instance.
				masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				retstr = masterStateful.processRequest(userInfoBean,errStringXml.toString(), false, null);
				BaseLogger.log("3", null, null, "retstr"+retstr);
			}catch(Exception e)
			{
				BaseLogger.log("0", null, null, "Exception postDiscussionDetails"+ e.getStackTrace());
				return retstr;
			}finally{
		    	 if(masterStateful != null)
		    	 {
		    		 masterStateful.remove();
		    		 masterStateful = null;
		    	 }
		   }
			return retstr;
		}

	 /**
	  * Sends a group-post push notification to the group's members other than postOwner, with an
	  * XML payload of group, message, sender, date and attached documents. Errors are logged and
	  * rethrown, and the JNDI context is closed either way.
	  */
	 private void sendPushNotification(String postMessage, String groupID,String postOwner, String postOwnerName, String date, String refId, UserInfoBean userInfo, String docIds, String fileNames) throws Exception, ITMException {
			BaseLogger.log("2", userInfo, null, "SocialComponentActionServlet.sendPushNotification() : groupID["+ groupID + "]");
			ArrayList<String> userIdList = null;
			AppConnectParm appConnectParm = null;
			InitialContext context = null;
			PublishPushNotificationEJB notificationRemote = null;
			try 
			{
				appConnectParm = new AppConnectParm();
				context = new InitialContext(appConnectParm.getProperty());
				notificationRemote = new PublishPushNotificationEJB();
				if (notificationRemote != null) 
				{
					/*retrieving userIdList for which notification need to be send*/
					userIdList = getUserIdList(groupID, postOwner, userInfo);
				}
				BaseLogger.log("3", userInfo, null, "@@@@@ SocialComponentActionServlet :: sendPushNotification() : userIdList["+ userIdList + "]");
				// A null recipient list sends nothing; an empty list still reaches
				// invockPushNotification.
				if (userIdList != null) 
				{
					// Group "G1" yields "<ROOT><GROUP_ID><![CDATA[G1]]></GROUP_ID>...</ROOT>".
					// POST_OWNER carries the session login code, while postOwner only excludes
					// recipients and is passed as the sender argument.
					StringBuilder xmlDataBuilder = new StringBuilder("<ROOT>");
					xmlDataBuilder.append(createXMLTag("GROUP_ID", groupID))
					.append(createXMLTag("POST_MSG", postMessage))
					.append(createXMLTag("POST_OWNER", userInfo.getLoginCode()))
					.append(createXMLTag("POST_OWNER_NAME", postOwnerName))
					.append(createXMLTag("POST_DATE", date))
					.append(createXMLTag("DOC_IDS", docIds))
					.append(createXMLTag("FILE_NAMES", fileNames))
					.append("</ROOT>");
					BaseLogger.log("3", userInfo, null, "@@@@@ SocialComponentActionServlet :: sendPushNotification() : XML[" + xmlDataBuilder.toString() + "]");
					// Group notifications use type "S" and code "COLPST", with the group id and
					// the post reference id.
					notificationRemote.invockPushNotification(postMessage, postOwnerName, "S", groupID, userIdList, xmlDataBuilder.toString(), refId, "COLPST", postOwner, 0, userInfo);
				}
			} 
			catch (Exception ex) 
			{
				BaseLogger.log("0", userInfo, null, "Exception in SocialComponentActionServlet.sendPushnotification() : "+ ex);
				throw ex;
			} 
			finally 
			{
				try
				{
					// A close failure is ignored, so it cannot replace the rethrown error.
					if(context != null)
					{
						context.close();
					}
				}
				catch(Exception e)
				{
				}
			}
		}

	 /**
	  * Wraps a value in CDATA inside the named tag. A null value becomes the text "null" through
	  * string concatenation.
	  */
	 String createXMLTag(String tagName, String value) 
		{
			return "<" + tagName + "><![CDATA[" + value + "]]></" + tagName + ">";
		}
	 
	 /**
	  * Uses two queries: the group's ENTITY_TYPE from collab_groups, then the ENTITY_CODE of every
	  * collab_entity row of that group and type whose code differs from currentUserID.
	  */
	 private ArrayList<String> getUserIdList(String groupID, String currentUserID, UserInfoBean userInfo) throws Exception, ITMException {

			ArrayList<String> entityTypeList = null;
			ArrayList<String> userIdList = new ArrayList<String>();
			String entityType = null;
			StringBuilder queryCondition = null;
			try {
				/*getting entityType from collab_groups*/
				// group and user ids come from the request, so quotes are escaped
				entityTypeList = getDBColumnValues("collab_groups", "ENTITY_TYPE", "WHERE group_id = '"+ String.valueOf(groupID).replace("'", "''") + "'", userInfo);
				BaseLogger.log("3", userInfo, null,"@@@@@ SocialComponentActionServlet :: getUserIdList() : entityTypeList Size["+ entityTypeList.size() + "]");
				// Only the first type is used. An unknown group gives an empty list, so get(0)
				// throws, and the error is logged and rethrown.
				entityType = entityTypeList.get(0);
				BaseLogger.log("3", userInfo, null,"@@@@@ SocialComponentActionServlet :: getUserIdList() : entityType["+ entityType + "]");
				queryCondition = new StringBuilder();
				// Group "G1", type "U" and user "E01" give " WHERE GROUP_ID = 'G1' AND ENTITY_TYPE
				// = 'U' AND ENTITY_CODE != 'E01'".
				queryCondition.append(" WHERE GROUP_ID = '").append(groupID.trim().replace("'", "''"))
						.append("' AND ENTITY_TYPE = '").append(E12GenericUtility.checkNull(entityType))
						.append("' AND ENTITY_CODE != '").append(String.valueOf(currentUserID).replace("'", "''") + "'");
				BaseLogger.log("3", userInfo, null,"@@@@@ SocialComponentActionServlet :: getUserIdList() : queryCondition["+ queryCondition.toString() + "]");
				/* Getting users from collab_entity */
				userIdList = getDBColumnValues("COLLAB_ENTITY","ENTITY_CODE", queryCondition.toString(),userInfo);
				BaseLogger.log("3",userInfo, null,"@@@@@ SocialComponentActionServlet :: getUserIdList() : UserID's ["+ userIdList.toString() + "]");
				return userIdList;
			} catch (Exception ex) {
				BaseLogger.log("0",userInfo, null,"####### Exception In SocialComponentActionServlet :: getUserIdList() : "+ ex.getMessage());
				throw ex;
			}
		}

	 /**
	  * Runs "SELECT column FROM table condition" on the user's transaction database and returns
	  * every value of that column. An SQLException is wrapped in ITMException; any other error is
	  * logged, and the values read so far are returned.
	  */
	 private ArrayList<String> getDBColumnValues(String tableName,String columnName, String condition, UserInfoBean userInfo)throws ITMException 
		{
			String sql = "";
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			Connection conn = null;
			ArrayList<String> columnValues = new ArrayList<String>();
			String transDB = "";
			try {
				 transDB = userInfo.getTransDB();
				ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(transDB);
				// The condition is appended after a space, so it must start with its own WHERE, as
				// both callers pass it.
				sql = " SELECT " + columnName + " FROM "+ tableName + " " + condition;
				BaseLogger.log("3", userInfo,null,"@@@@@ [SocialComponentActionServlet.getDBColumnValues()] Generated SQL Query : "+ sql);
				pstmt = conn.prepareStatement(sql);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					// Values are read by column name, so columnName must be a plain column name.
					columnValues.add(rs.getString(columnName));
				}
			} catch (SQLException e) {
				BaseLogger.log("0", userInfo, null,"Excepton in getDBColumnValues -- >"+ e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			} catch (Exception exp) {
				BaseLogger.log("0", userInfo, null,"Excepton in getDBColumnValues -- >"+ exp.getMessage());
				exp.printStackTrace();
			}
			finally{
				// Closes result set, statement and connection in that order. A close failure is
				// wrapped in ITMException.
				try {

				
				if (rs != null)
				{
					rs.close();
					rs = null;
				}

				if (pstmt != null)
				{
				pstmt.close();
				pstmt = null;
				}

				if (conn != null)
				{
				conn.close();
				conn = null;
				}
				}catch (SQLException e) {
					e.printStackTrace();
					throw new ITMException(e);

				} 
			
				}

				return columnValues;
		}
	 
	 /**
	  * Sends mail through SocialEntEJB with the login code as sender. Only mailTo, mailCC and
	  * mailBody go into the call, and a failure returns "".
	  */
	 private String sendMail(UserInfoBean userInfoBean,String postData,String collabGroupsGroupDescr,String groupIdCollab,String attachments,String mailTo,String mailCC,String mailBody)
	 {
			String retstr="";
			try 
			{
				BaseLogger.log("3", userInfoBean, null, "In sendMail");
				AppConnectParm appConnect = new AppConnectParm();
				BaseLogger.log("3", userInfoBean, null, "AppConnectParm");
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				BaseLogger.log("3", userInfoBean, null, "InitialContext");
				SocialEntEJB socialEntEJB = new SocialEntEJB(); 
				BaseLogger.log("3", userInfoBean, null, "emailComp");
				retstr = socialEntEJB.sendMail(userInfoBean.getLoginCode(), mailTo, mailCC, mailBody, userInfoBean); 
				BaseLogger.log("3", userInfoBean, null, "retstr");
			}catch(Exception e)
			{
				BaseLogger.log("0", userInfoBean, null, "Exception sendMail" + e.getMessage());
			}
			return retstr;
		}
	 
	 /**
	  * Saves a group post first. When the post reply contains "Success" after its first character,
	  * it also saves a soc_calendar entry with user, dates, times and type, using postData as the
	  * event description. Returns the calendar reply, or "" otherwise.
	  */
	 private String postCalendarDetails(UserInfoBean userInfoBean,String postData,String collabGroupsGroupDescr,String groupIdCollab,String attachments, String userId,	String eventStart, String eventEnd, String eventDescr,
				String eventType,String flag,String eventStartTime,String eventEndTime)
		{
			String retstr="";
			MasterStatefulRemote masterStateful = null;
			try 
			{
				String retString = postDiscussionDetails(userInfoBean,postData,collabGroupsGroupDescr,groupIdCollab,attachments);
				BaseLogger.log("3", userInfoBean, null, "retString"+retString);
				if(retString .indexOf("Success")>0)
				{	
					AppConnectParm appConnect = new AppConnectParm();
					InitialContext ctx = new InitialContext(appConnect.getProperty());
					StringBuffer errStringXml = new StringBuffer();
					errStringXml.append("<Root>\r\n");
					errStringXml.append("<Header0>\r\n");
					errStringXml.append("<objName><![CDATA[soc_calendar]]></objName>\r\n");
					errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
					errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
					errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
					errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
					errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
					errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
					errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
					errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
					errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
					errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
					errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
					errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
					errStringXml.append("<description>Header0 members</description>\r\n");
					errStringXml.append("</Header0>\r\n");
					errStringXml.append("<description>Header0 members</description>\r\n");
					errStringXml.append("<Detail1 objContext=\"1\" objName=\"soc_calendar\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
					errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
					errStringXml.append("<chg_date><![CDATA[]]></chg_date>\r\n");
					errStringXml.append("<chg_term><![CDATA[]]></chg_term>\r\n");
					errStringXml.append("<chg_user><![CDATA[]]></chg_user>\r\n");
				    errStringXml.append("<calendar_id><![CDATA[]]></calendar_id>\r\n");
				    errStringXml.append(" <user_id>").append("<![CDATA[").append(userId).append("]]>").append("</user_id>\r\n");
				    errStringXml.append(" <event_start>").append("<![CDATA[").append(eventStart).append("]]>").append("</event_start>\r\n");
				    errStringXml.append(" <event_end>").append("<![CDATA[").append(eventEnd).append("]]>").append("</event_end>\r\n");
				    errStringXml.append(" <event_start_time>").append("<![CDATA[").append(eventStartTime).append("]]>").append("</event_start_time>\r\n");
				    errStringXml.append(" <event_end_time>").append("<![CDATA[").append(eventEndTime).append("]]>").append("</event_end_time>\r\n");
				    errStringXml.append(" <event_description>").append("<![CDATA[").append(postData).append("]]>").append("</event_description>\r\n");
				    errStringXml.append(" <event_type>").append("<![CDATA[").append(eventType).append("]]>").append("</event_type>\r\n");
					errStringXml.append(" </Detail1>\r\n");					
					errStringXml.append("</Root>\r\n");
					BaseLogger.log("3", userInfoBean, null, "errStringXml"+errStringXml.toString());
					masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
					// The stateful bean used for the calendar save is removed in the finally
					// block.
					retstr = masterStateful.processRequest(userInfoBean,errStringXml.toString(), false, null);
				}
				BaseLogger.log("3", userInfoBean, null, "retstr"+retstr);
			}catch(Exception e)
			{
				BaseLogger.log("0", userInfoBean, null, "Exception postDiscussionDetails"+ e.getStackTrace());
				return retstr;
			}finally{
				if(masterStateful != null)
		    	 {
		    		 masterStateful.remove();
		    		 masterStateful = null;
		    	 }
		    }
			return retstr;
		}

	 /**
	  * Builds a SocialEntEJB directly and returns it as the remote interface. If construction
	  * throws, null is returned, and the caller fails on first use.
	  */
	 private SocialEntRemote getSocialEJBObject() 
		{
			SocialEntEJB socialEntEJB= null;
			try {
				socialEntEJB = new SocialEntEJB();
			}  catch (Exception ex) {
				ex.printStackTrace();
			} 
			return socialEntEJB;

		}
	 
	 /**
	  * Joins session fields as key=value pairs separated by "~~", e.g.
	  * "loginCode=U1~~loginEmpCode=E1~~...~~chgTerm=h". termId and chgTerm both take the remote
	  * host, and null fields appear as "null".
	  */
	 public String getXtraParameter(UserInfoBean userInfo)
		{
			String XTRA_PARAMS_SEPARATOR = "~~";
			StringBuffer xtraParamsBuff = new StringBuffer();
			xtraParamsBuff.append("loginCode=" + userInfo.getLoginCode());
			xtraParamsBuff.append( XTRA_PARAMS_SEPARATOR ).append( "loginEmpCode=" + userInfo.getEmpCode() );//login empCode
			xtraParamsBuff.append( XTRA_PARAMS_SEPARATOR ).append( "loginSiteCode=" + userInfo.getSiteCode() );
			xtraParamsBuff.append( XTRA_PARAMS_SEPARATOR ).append( "entityCode=" + userInfo.getEntityCode() );
			xtraParamsBuff.append( XTRA_PARAMS_SEPARATOR ).append( "profileId=" + userInfo.getProfileId() );
			xtraParamsBuff.append( XTRA_PARAMS_SEPARATOR ).append( "userType=" + userInfo.getUserType() );
			xtraParamsBuff.append( XTRA_PARAMS_SEPARATOR ).append( "termId=" + userInfo.getRemoteHost() );
			xtraParamsBuff.append( XTRA_PARAMS_SEPARATOR ).append( "chgTerm=" + userInfo.getRemoteHost() );
			
			return xtraParamsBuff.toString();
		}
	 
	 /**
	  * Saves a collab_groups row from the parsed map, with the login code as owner, and returns
	  * the save reply, whose TranID is the new group id. Failures are logged and return "".
	  */
	 private String groupDetail(UserInfoBean userInfoBean,HashMap<String,String> grpDetailsHM)
		{
			String retstr = "";
			try {
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				StringBuffer errStringXml = new StringBuffer();
				// A blank or missing entityType defaults to "U".
				String entityType = E12GenericUtility.checkNull(grpDetailsHM.get("entityType"));
				if(entityType.length() < 1)
				{
					entityType = "U";
				}
				errStringXml.append("<Root>\r\n");
				errStringXml.append("<Header0>\r\n");
				errStringXml.append("<objName><![CDATA[collab_groups]]></objName>\r\n");
				errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
				errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
				errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
				errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
				errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
				errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
				errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
				errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
				errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
				errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
				errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
				errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("</Header0>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("<Detail1 objContext=\"1\" objName=\"collab_groups\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
				errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
				errStringXml.append("<group_descr>").append("<![CDATA[").append(grpDetailsHM.get("group_name")).append("]]>").append("</group_descr>\r\n");
				errStringXml.append("<long_descr>").append("<![CDATA[").append(grpDetailsHM.get("group_descr")).append("]]>").append("</long_descr>\r\n");
				errStringXml.append("<owner>").append("<![CDATA[").append(userInfoBean.getLoginCode()).append("]]>").append("</owner>\r\n");
				errStringXml.append("<moderator>").append("<![CDATA[").append(grpDetailsHM.get("moderator")).append("]]>").append("</moderator>\r\n");
				errStringXml.append("<entity_type>").append("<![CDATA[").append(entityType).append("]]>").append("</entity_type>\r\n");
				errStringXml.append("<post_allow_to>").append("<![CDATA[").append(grpDetailsHM.get("allow_post")).append("]]>").append("</post_allow_to>\r\n");
				errStringXml.append("<is_aprv_req>").append("<![CDATA[").append(grpDetailsHM.get("approval")).append("]]>").append("</is_aprv_req>\r\n");
				errStringXml.append("<is_auto_download>").append("<![CDATA[").append(grpDetailsHM.get("download")).append("]]>").append("</is_auto_download>\r\n");
				errStringXml.append("<attach_mandatory>").append("<![CDATA[").append(grpDetailsHM.get("attachment")).append("]]>").append("</attach_mandatory>\r\n");
				errStringXml.append("<group_type>").append("<![CDATA[]]>").append("</group_type>\r\n");
				errStringXml.append("<group_image>").append("<![CDATA[").append(grpDetailsHM.get("doc_id")).append("]]>").append("</group_image>\r\n");
				errStringXml.append("<accept_opt>").append("<![CDATA[").append(grpDetailsHM.get("acceptance")).append("]]>").append("</accept_opt>\r\n");
				errStringXml.append("<group_stat>").append("<![CDATA[").append(grpDetailsHM.get("group_status")).append("]]>").append("</group_stat>\r\n");
				errStringXml.append("<chg_date><![CDATA[]]></chg_date>\r\n");
				errStringXml.append("<chg_term><![CDATA[]]></chg_term>\r\n");
				errStringXml.append("<chg_user><![CDATA[]]></chg_user>\r\n");
				errStringXml.append("<group_id><![CDATA[]]></group_id>\r\n");
				errStringXml.append(" </Detail1>\r\n");					
				errStringXml.append("</Root>\r\n");
				BaseLogger.log("3", userInfoBean, null, "groupDetailerrStringXml :: "+errStringXml.toString());
				MasterStatefulRemote masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				retstr = masterStateful.processRequest(userInfoBean,errStringXml.toString(), false, null);
				BaseLogger.log("3", userInfoBean, null, "retstr   ::: "+retstr);
			} catch (Exception e) {
				BaseLogger.log("0", userInfoBean, null, "Exception groupDetail  ::: "+e.getStackTrace());
			}
			return retstr;
		}
		
		/**
		 * Parses the GROUP_DETAILS XML into the map that groupDetail and CREATE_GROUP read: name,
		 * description, image doc id, added entities, moderator and flags. Any error is logged, and
		 * the map filled so far is returned.
		 */
		private HashMap<String,String>getGroupDetails(String grpDetails,UserInfoBean userInfoBean)
		{
			HashMap<String,String> grpDetailsHM = new HashMap<String,String>();
			try 
			{
				InputStream is=new ByteArrayInputStream(grpDetails.getBytes());
				DocumentBuilderFactory documentBuilderfactory = DocumentBuilderFactory.newInstance();
				// client XML must not pull in external entities or DTDs
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder documentBuilder = documentBuilderfactory.newDocumentBuilder();
				Document doc= documentBuilder.parse(is);
				NodeList groupNode =doc.getElementsByTagName("group_columns");
				int count = groupNode.getLength();
				// Each pass reads the first matching element of the whole document, so several
				// group_columns blocks all give the first block's values, and no block leaves the
				// name keys unset.
				for(int i =0 ;i < count; i++)
				{
					String grpName= getValue(doc,"group_name");
					String grpDesc= getValue(doc,"group_descr");
					String grpImg= getValue(doc,"doc_id");
					grpDetailsHM.put("group_name", grpName);
					grpDetailsHM.put("group_descr", grpDesc);
					grpDetailsHM.put("doc_id", grpImg);
				}
				// The first add_entities element must exist. Without it this throws, the remaining
				// keys stay unset, and CREATE_GROUP later fails on the missing AddedUserList.
				NodeList addedEnt  = (doc.getElementsByTagName("add_entities")).item(0).getChildNodes();
				int addCount =addedEnt.getLength();
				List<String> addedUserlist = new ArrayList<>();
				if(addedEnt != null)
				{
					
					for(int i = 0; i<addCount; i++)
					{
						String user=addedEnt.item(i).getFirstChild().getNodeValue();
						addedUserlist.add(user);
						// Stored on every pass, so the map ends with the full list's toString,
						// e.g. "[a~E01~U, b~E02~C]". With zero entries, the key is never set.
						grpDetailsHM.put("AddedUserList",addedUserlist.toString());
					}
				}
				
				// read the remaining group settings
				String mod = getValue(doc, "moderator");
				String approve = getValue(doc, "approval");
				String allow_post = getValue(doc, "allow_post");
				String attach = getValue(doc, "attachment");
				String download = getValue(doc, "download");
				String acceptance = getValue(doc, "acceptance");
				String group_status = getValue(doc, "group_stat");
				String entityType = getValue(doc, "entityType");
				// A blank moderator defaults to the login code.
				if(mod.trim().length() <= 0)
				{
					mod= userInfoBean.getLoginCode();
					grpDetailsHM.put("moderator", mod);
				}
				else
					grpDetailsHM.put("moderator", mod);
				grpDetailsHM.put("approval", approve);
				grpDetailsHM.put("allow_post", allow_post);
				grpDetailsHM.put("attachment",attach);
				grpDetailsHM.put("download",download);
				grpDetailsHM.put("acceptance", acceptance);
				grpDetailsHM.put("entityType", entityType);
				// group_stat "Y" maps to "Active"; anything else, missing included, maps to
				// "Inactive".
				if(group_status.equals("Y"))
				{
					grpDetailsHM.put("group_status","Active");
					
				}
				else
				{
					grpDetailsHM.put("group_status","Inactive");
				}
				BaseLogger.log("3", userInfoBean, null, "#### Moderator :: "+mod);
				BaseLogger.log("3", userInfoBean, null, "#### group_status :: "+group_status);
				BaseLogger.log("3", userInfoBean, null, "#### grpDetailsHM :: "+grpDetailsHM);
				return grpDetailsHM;
			} 
			catch (Exception e) 
			{
				BaseLogger.log("0", userInfoBean, null, "Exception in SocialComponentActionServlet ::: getGroupDetails() ::"+e.getMessage());
			}
			return grpDetailsHM;
		}
		
		/**
		 * Returns the text of the first element with the given name, or "" with a log line when
		 * there is no such element or it has no child.
		 */
		private String getValue(Document doc,String nodeName)
		{
			String val ="";
			try 
			{
				val =doc.getElementsByTagName(nodeName).item(0).getFirstChild().getNodeValue();
			} catch (Exception e) {
			val="";
				BaseLogger.log("0", null, null, "Exception in SocialComponentActionServlet ::: getValue() ::"+e.getMessage());
			}
			return val;
		}
		
		/**
		 * Saves one collab_entity membership row and records a follow-up action for it, keyed by
		 * the change user and the editor id randNo.
		 */
		private String groupEntityDetail(UserInfoBean userInfoBean,String randNo,String groupId,String entityType,String entityCode,String grpDescr,int lineNo,String chgUser,String chgTerm)
		{
			BaseLogger.log("2", userInfoBean, null, "Inside groupEntityDetail ::::::::::: Alex "+chgUser);
			String retstr = "";
			try {
				AppConnectParm appConnect = new AppConnectParm();
				E12GenericUtility genericUtility= new E12GenericUtility();
				// resp_date and chg_date both carry today's date in the application date format.
				SimpleDateFormat dateSdf = new SimpleDateFormat(genericUtility.getApplDateFormat()); 
				String currDate = dateSdf.format(new Date());
				BaseLogger.log("3", userInfoBean, null, "Current Date ::: "+currDate);
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				StringBuffer errStringXml = new StringBuffer();
				errStringXml.append("<Root>\r\n");
				errStringXml.append("<Header0>\r\n");
				errStringXml.append("<objName><![CDATA[collab_entity]]></objName>\r\n");
				errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
				errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
				errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
				errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
				errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
				errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
				errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
				errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
				errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
				errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
				errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
				errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("</Header0>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("<Detail1 objContext=\"1\" objName=\"collab_entity\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
				errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
				errStringXml.append("<group_id>").append("<![CDATA[").append(groupId).append("]]>").append("</group_id>\r\n");
				errStringXml.append("<entity_type>").append("<![CDATA[").append(entityType).append("]]>").append("</entity_type>\r\n");
				errStringXml.append("<entity_code>").append("<![CDATA[").append(entityCode).append("]]>").append("</entity_code>\r\n");
				errStringXml.append("<group_descr>").append("<![CDATA[").append(grpDescr).append("]]>").append("</group_descr>\r\n");
				errStringXml.append("<line_no>").append("<![CDATA[").append(lineNo).append("]]>").append("</line_no>\r\n");
				// The member equal to the change user, compared without case, gets resp_flag A;
				// everyone else gets P.
				if(chgUser.equalsIgnoreCase(entityCode))
				{
					errStringXml.append("<resp_flag>").append("<![CDATA[A]]>").append("</resp_flag>\r\n");
				}else
				{
					errStringXml.append("<resp_flag>").append("<![CDATA[P]]>").append("</resp_flag>\r\n");
				}
				errStringXml.append("<resp_date>").append("<![CDATA[").append(currDate).append("]]>").append("</resp_date>\r\n");
				errStringXml.append("<chg_date><![CDATA[").append(currDate).append("]]></chg_date>\r\n");
				errStringXml.append("<chg_term><![CDATA[]]></chg_term>\r\n");
				errStringXml.append("<chg_user><![CDATA[").append(chgUser).append("]]></chg_user>\r\n");
				errStringXml.append(" </Detail1>\r\n");					
				errStringXml.append("</Root>\r\n");
				BaseLogger.log("3", userInfoBean, null, "groupEntity DetailerrStringXml :: "+errStringXml.toString());
				MasterStatefulRemote masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				// The editor id is set before processRequest and is the same randNo that forms the
				// follow-up key.
				masterStateful.setEditorId(randNo);
				retstr = masterStateful.processRequest(userInfoBean,errStringXml.toString(), false, null);
				Document dom =null;
				String tranID = "";
				if(!"".equals(E12GenericUtility.checkNull(retstr)))
				{
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					try {
						dom = e12GenericUtility.parseString(retstr);
						if(dom!= null)
						{
							tranID = e12GenericUtility.getColumnValue("TranID", dom);
						}
					} catch (Exception e) {
						BaseLogger.log("0", userInfoBean, null, "SocialComponentActionServlet.groupEntityDetail() : "+e);
					}
				}
				BaseLogger.log("3", userInfoBean, null, "tranID - ["+tranID+"]");
				// Runs even when no TranID was found, and then passes an empty transaction id.
				addFollowUpAction(chgUser,randNo,tranID,"collab_entity", userInfoBean);
				BaseLogger.log("3", userInfoBean, null, "retstr groupEntity  ::: "+retstr);
			} catch (Exception e) {
				BaseLogger.log("0", userInfoBean, null, "Exception groupDetail  ::: "+e.getStackTrace());
			}
			
			return retstr;
		}
		/**
		 * Adds "userId~editorId" mapped to "objName~tranId", e.g. "U1~R7" to "collab_entity~T100",
		 * into the pendingWrkflwMap shared through the servlet context, then runs followUpAction
		 * for that key. When the attribute is absent, nothing is stored or run.
		 */
		private void addFollowUpAction(String userId, String editorId, String tranId, String objName, UserInfoBean userInfo){
			try{
				/*Inserting in pendingWrkflwMap*/
				String pendingWrkflwMapKey = userId + "~" + editorId;
				String pendingWrkflwMapValue = objName + "~" + tranId;

				Map<String, String> pendingWrkflwMap = new HashMap<String, String>();
				// The context's map is updated in place, so the entry persists across requests.
				if(servletContext.getAttribute("pendingWrkflwMap") != null){
					pendingWrkflwMap = (Map<String, String>) servletContext.getAttribute("pendingWrkflwMap");
					if(pendingWrkflwMap != null){
						pendingWrkflwMap.put(pendingWrkflwMapKey, pendingWrkflwMapValue);
					}
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					E12FollowUpActionEJB followUpActionLocal =  new E12FollowUpActionEJB();
					followUpActionLocal.followUpAction(pendingWrkflwMapKey,servletContext, userInfo);
				}
				BaseLogger.log("3",userInfo,editorId,"pendingWrkflwMap - "+servletContext.getAttribute("pendingWrkflwMap"));
			}
			catch(Exception e){
				BaseLogger.log("0",userInfo,editorId,"Exception - "+e.getMessage());
				e.printStackTrace();
			}
		}
		/**
		 * Collects the text of the first child of each child of each node, so an add_entities
		 * holding elements "E01~U" and "E02~C" gives ["E01~U","E02~C"]. Every child needs a first
		 * child; whitespace text between elements has none and makes this throw.
		 */
		public ArrayList<String> getEntityList(NodeList nodeList)
		{
			ArrayList<String> entityList = new ArrayList<String>();
			for(int ctr=0; ctr < nodeList.getLength(); ctr++)
			{
				Node currChild = nodeList.item(ctr);
				NodeList nextColumnNodeList= currChild.getChildNodes();
				for(int ctrNext=0; ctrNext < nextColumnNodeList.getLength(); ctrNext++)
				{
					Node nextChild = nextColumnNodeList.item(ctrNext);
					entityList.add(nextChild.getFirstChild().getNodeValue());	
				}
			}
			return entityList;
		}
		
		/**
		 * Same flow as groupEntityDetail, for a circle_entity row carrying circle id and name and
		 * no line number.
		 */
		private String circleEntityDetail(UserInfoBean userInfoBean,String circleId,String entityType,String entityCode,String userCode,String chgIP,String xtraParams,String randNo,String circleName)
		{
			BaseLogger.log("2", userInfoBean, null, "Inside circleEntityDetail ::::::::::: Alex "+userCode);
			String retstr = "";
			try {
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				StringBuffer errStringXml = new StringBuffer();
				E12GenericUtility genericUtility= new E12GenericUtility();
				SimpleDateFormat dateSdf = new SimpleDateFormat(genericUtility.getApplDateFormat()); 
				String currDate = dateSdf.format(new Date());
				errStringXml.append("<Root>\r\n");
				errStringXml.append("<Header0>\r\n");
				errStringXml.append("<objName><![CDATA[circle_entity]]></objName>\r\n");
				errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
				errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
				errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
				errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
				errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
				errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
				errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
				errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
				errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
				errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
				errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
				errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("</Header0>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("<Detail1 objContext=\"1\" objName=\"circle_entity\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
				errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
				errStringXml.append("<circle_id>").append("<![CDATA[").append(circleId).append("]]>").append("</circle_id>\r\n");
				errStringXml.append("<entity_type>").append("<![CDATA[").append(entityType).append("]]>").append("</entity_type>\r\n");
				errStringXml.append("<entity_code>").append("<![CDATA[").append(entityCode).append("]]>").append("</entity_code>\r\n");
				errStringXml.append("<circle_name>").append("<![CDATA[").append(circleName).append("]]>").append("</circle_name>\r\n");
				
				// The member equal to the circle's change user gets resp_flag A; everyone else
				// gets P.
				if(userCode.equalsIgnoreCase(entityCode))
				{
					errStringXml.append("<resp_flag>").append("<![CDATA[A]]>").append("</resp_flag>\r\n");
				}
				else
				{
					errStringXml.append("<resp_flag>").append("<![CDATA[P]]>").append("</resp_flag>\r\n");
				}
				errStringXml.append("<resp_date>").append("<![CDATA[").append(currDate).append("]]>").append("</resp_date>\r\n");
				errStringXml.append("<chg_date><![CDATA[").append(currDate).append("]]></chg_date>\r\n");
				errStringXml.append("<chg_term><![CDATA[]]></chg_term>\r\n");
				errStringXml.append("<chg_user><![CDATA[").append(userCode).append("]]></chg_user>\r\n");
				errStringXml.append(" </Detail1>\r\n");					
				errStringXml.append("</Root>\r\n");
				BaseLogger.log("3", userInfoBean, null, "circleEntity DetailerrStringXml :: "+errStringXml.toString());
				MasterStatefulRemote masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				// The editor id is set before processRequest and is the same randNo used in the
				// follow-up key below.
				masterStateful.setEditorId(randNo);
				retstr = masterStateful.processRequest(userInfoBean,errStringXml.toString(), false, null);
				Document dom =null;
				String tranID = "";
				if(!"".equals(E12GenericUtility.checkNull(retstr)))
				{
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					try 
					{
						dom = e12GenericUtility.parseString(retstr);
						if(dom!= null)
						{
							tranID = e12GenericUtility.getColumnValue("TranID", dom);
						}
					} catch (Exception e) {
						BaseLogger.log("0", userInfoBean, null, "SocialComponentActionServlet.groupEntityDetail() : "+e);
					}
				}
				BaseLogger.log("3", userInfoBean, null, "tranID - ["+tranID+"]");
				addFollowUpAction(userCode,randNo,tranID,"circle_entity", userInfoBean);
				BaseLogger.log("3", userInfoBean, null, "retstr groupEntity  ::: "+retstr);
			} catch (Exception e) {
				BaseLogger.log("0", userInfoBean, null, "Exception groupDetail ::: "+e.getStackTrace());
			}
			return retstr;
		}
	 
	 /**
	  * Saves a message post to the given users through colab_post_gwt with user_id and post_type
	  * set. It then turns the reply into JSON holding TranID, the sender's login code, the current
	  * time in milliseconds, the text under "dec" and the receivers' details. If building the JSON
	  * fails, the raw save reply is returned.
	  */
	 private String postDiscussionDetails(UserInfoBean userInfoBean,String postData,String collabGroupsGroupDescr,String groupIdCollab,String toList,String postType)
		{
			String retstr="";
			MasterStatefulRemote masterStateful = null;
			try 
			{
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				StringBuffer errStringXml = new StringBuffer();
				errStringXml.append("<Root>\r\n");
				errStringXml.append("<Header0>\r\n");
				errStringXml.append("<objName><![CDATA[colab_post_gwt]]></objName>\r\n");
				errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
				errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
				errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
				errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
				errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
				errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
				errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
				errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
				errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
				errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
				errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
				errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("</Header0>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("<Detail1 objContext=\"1\" objName=\"colab_post_gwt\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
				errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
				errStringXml.append("<attachments>").append("<![CDATA[]]>").append("</attachments>\r\n");
				errStringXml.append("<chg_date><![CDATA[]]></chg_date>\r\n");
				errStringXml.append("<chg_term><![CDATA[]]></chg_term>\r\n");
				errStringXml.append("<chg_user><![CDATA[]]></chg_user>\r\n");
			    errStringXml.append("<collab_groups_group_descr>").append("<![CDATA[").append(collabGroupsGroupDescr).append("]]>").append("</collab_groups_group_descr>\r\n");
			    errStringXml.append("<group_id__collab>").append("<![CDATA[").append(groupIdCollab).append("]]>").append("</group_id__collab>\r\n");
			     errStringXml.append("<post_descr>").append("<![CDATA[").append(postData).append("]]>").append("</post_descr>\r\n"); 
			     errStringXml.append("<user_id>").append("<![CDATA[").append(toList).append("]]>").append("</user_id>\r\n");
			    errStringXml.append("<post_type>").append("<![CDATA[").append(postType).append("]]>").append("</post_type>\r\n");
			    errStringXml.append("<tagged_entities>").append("<![CDATA[]]>").append("</tagged_entities>\r\n");
				errStringXml.append("<post_id><![CDATA[]]></post_id>\r\n");			   
				errStringXml.append("</Detail1>\r\n");					
				errStringXml.append("</Root>\r\n");
				BaseLogger.log("3", userInfoBean, null, "errStringXml"+errStringXml.toString());
				masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				// This call passes userInfoBean.toString(), whereas the five-argument version
				// passes the bean itself.
				retstr = masterStateful.processRequest(userInfoBean.toString(),errStringXml.toString(), false, null);
				BaseLogger.log("3", userInfoBean, null, "retstr"+retstr);
				JSONObject mainObject = new JSONObject();
				SocialEntRemote entRemote = getSocialEJBObject();
				try 
				{
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					Document saveDom = e12GenericUtility.parseString(retstr);
					if(saveDom != null)
					{
						mainObject.put("TranID", E12GenericUtility.checkNull(e12GenericUtility.getColumnValue("TranID", saveDom)));
					}
					// Receiver details come from getUserDetailsList for the same toList.
					String usersList = entRemote.getUserDetailsList(toList,userInfoBean);
					JSONArray jsonArr = new JSONArray(usersList);
					String senderId=userInfoBean.getLoginCode();
					mainObject.put("sender", senderId);
					mainObject.put("date", new Date().getTime());
					mainObject.put("dec", postData);
					mainObject.put("receivers", jsonArr);
					retstr = mainObject.toString();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			catch(Exception e)
			{
				BaseLogger.log("0", userInfoBean, null, "Exception postDiscussionDetails"+ e.getStackTrace());
				return retstr;
			}finally{
		    	 if(masterStateful != null)
		    	 {
		    		 masterStateful.remove();
		    		 masterStateful = null;
		    	 }
		    }
			return retstr;
		}
		/**
		 * Saves a session_plan row from the meeting JSON, with the login code as owner.
		 * meetingDate and metEndTime are epoch milliseconds converted by getDateTimeData. Returns
		 * the save reply, whose TranID becomes the session id of the invites.
		 */
		private String addMeetingInfo(UserInfoBean userInfoBean, org.json.simple.JSONObject meetingInfoObj) 
		{		
			String retstr = "";
			try {
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				StringBuffer errStringXml = new StringBuffer();
				errStringXml.append("<Root>\r\n");
				errStringXml.append("<Header0>\r\n");
				errStringXml.append("<objName><![CDATA[session_plan]]></objName>\r\n");
				errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
				errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
				errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
				errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
				errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
				errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
				errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
				errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
				errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
				errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
				errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
				errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("</Header0>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("<Detail1 objContext=\"1\" objName=\"session_plan\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
				errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
				errStringXml.append("<sess_id><![CDATA[]]></sess_id>\r\n");
				errStringXml.append("<descr>").append("<![CDATA[").append(meetingInfoObj.get("descr")).append("]]>").append("</descr>\r\n");
				errStringXml.append("<user_id__own>").append("<![CDATA[").append(userInfoBean.getLoginCode()).append("]]>").append("</user_id__own>\r\n");
				errStringXml.append("<sess_type>").append("<![CDATA[").append(meetingInfoObj.get("sessionType")).append("]]>").append("</sess_type>\r\n");
				errStringXml.append("<security>").append("<![CDATA[").append(meetingInfoObj.get("security")).append("]]>").append("</security>\r\n");
				errStringXml.append("<sess_state>").append("<![CDATA[").append(meetingInfoObj.get("sessionState")).append("]]>").append("</sess_state>\r\n");
				errStringXml.append("<sess_time>").append("<![CDATA[").append(meetingInfoObj.get("sessionTime")).append("]]>").append("</sess_time>\r\n");
				errStringXml.append("<plan_start>").append("<![CDATA[").append(getDateTimeData((String)meetingInfoObj.get("meetingDate"))).append("]]>").append("</plan_start>\r\n");
				errStringXml.append("<plan_end><![CDATA[").append(getDateTimeData((String)meetingInfoObj.get("metEndTime"))).append("]]></plan_end>\r\n");
				errStringXml.append("<CHG_DATE><![CDATA[]]></CHG_DATE>\r\n");
				errStringXml.append("<CHG_TERM><![CDATA[]]></CHG_TERM>\r\n");
				errStringXml.append("<CHG_USER><![CDATA[]]></CHG_USER>\r\n");
				errStringXml.append(" </Detail1>\r\n");					
				errStringXml.append("</Root>\r\n");
				BaseLogger.log("3", userInfoBean, null, "addMeetingInfo errStringXml :: "+errStringXml.toString());
				MasterStatefulRemote masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				retstr = masterStateful.processRequest(userInfoBean.toString(),errStringXml.toString(), false, null);
				BaseLogger.log("3", userInfoBean, null, "retstr   ::: "+retstr);
			} catch (Exception ae) {
				BaseLogger.log("0", userInfoBean, null, "Exception addMeetingInfo  ::: "+ae.getStackTrace());
			}
			return retstr;
		}
		
		/**
		 * Saves one sess_invites row for a participant, then records a follow-up action for it
		 * under the login code and randNo.
		 */
		private String addParticipantList(UserInfoBean userInfoBean, org.json.simple.JSONObject partCPantObj, String curStatus, String statusDate, int lineNo, String sessId, String randNo,String sessDescr, String sessPlanStart,String meetingType)
		{
			String retstr = "";
			try {
				BaseLogger.log("2", userInfoBean, null, "Meeting type::[ "+meetingType+" ]");
				String participantId=(String)partCPantObj.get("ptId");
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ctx = new InitialContext(appConnect.getProperty());
				StringBuffer errStringXml = new StringBuffer();
				errStringXml.append("<Root>\r\n");
				errStringXml.append("<Header0>\r\n");
				errStringXml.append("<objName><![CDATA[sess_invites]]></objName>\r\n");
				errStringXml.append("<pageContext><![CDATA[2]]></pageContext>\r\n");
				errStringXml.append("<editFlag><![CDATA[A]]></editFlag>\r\n");
				errStringXml.append("<focusedColumn><![CDATA[]]></focusedColumn>\r\n");
				errStringXml.append("<action><![CDATA[SAVE]]></action>\r\n");
				errStringXml.append("<elementName><![CDATA[]]></elementName>\r\n");
				errStringXml.append("<taxKeyValue><![CDATA[]]></taxKeyValue>\r\n");
				errStringXml.append("<taxInFocus><![CDATA[false]]></taxInFocus>\r\n");
				errStringXml.append("<objContext><![CDATA[1]]></objContext>\r\n");
				errStringXml.append("<forcedSave><![CDATA[true]]></forcedSave>\r\n");
				errStringXml.append("<keyValue><![CDATA[1]]></keyValue>\r\n");
				errStringXml.append("<pkValues><![CDATA[]]></pkValues>\r\n");
				errStringXml.append("<wrkflwProcInstId><![CDATA[]]></wrkflwProcInstId>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("</Header0>\r\n");
				errStringXml.append("<description>Header0 members</description>\r\n");
				errStringXml.append("<Detail1 objContext=\"1\" objName=\"sess_invites\" domID=\"1\" dbID=\"\" selected=\"Y\">\r\n");
				errStringXml.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />\r\n");
				errStringXml.append("<user_id>").append("<![CDATA[").append(participantId).append("]]>").append("</user_id>\r\n");
				errStringXml.append("<cur_stat>").append("<![CDATA[").append(curStatus).append("]]>").append("</cur_stat>\r\n");
				errStringXml.append("<stat_date>").append("<![CDATA[").append(statusDate).append("]]>").append("</stat_date>\r\n");
				errStringXml.append("<partc_role>").append("<![CDATA[").append(partCPantObj.get("ptRole")).append("]]>").append("</partc_role>\r\n");
				errStringXml.append("<line_no>").append("<![CDATA[").append(lineNo).append("]]>").append("</line_no>\r\n");
				errStringXml.append("<sess_id><![CDATA[").append(sessId).append("]]></sess_id>\r\n");
				errStringXml.append("<descr><![CDATA[").append(sessDescr).append("]]></descr>\r\n");
				errStringXml.append("<plan_start><![CDATA[").append(sessPlanStart).append("]]></plan_start>\r\n");
				errStringXml.append(" </Detail1>\r\n");					
				errStringXml.append("</Root>\r\n");
				BaseLogger.log("3", userInfoBean, null, "addParticipantList errStringXml :: "+errStringXml.toString());
				MasterStatefulRemote masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				// Uses setEditor, while the group and circle entity saves use setEditorId.
				masterStateful.setEditor(randNo);
				retstr = masterStateful.processRequest(userInfoBean.toString(),errStringXml.toString(), false, null);
				Document dom =null;
				String tranID = "";
				if(!"".equals(E12GenericUtility.checkNull(retstr)))
				{
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					try 
					{
						dom = e12GenericUtility.parseString(retstr);
						if(dom!= null)
						{
							tranID = e12GenericUtility.getColumnValue("TranID", dom);
						}
					}catch(Exception e){
						BaseLogger.log("0", userInfoBean, null, "SocialComponentActionServlet.groupEntityDetail() : "+e);
					}
				}
				BaseLogger.log("3", userInfoBean, null, "tranID - ["+tranID+"]");
				// Meeting type "N" skips the follow-up for the login user's own invite; any other
				// type records one for every participant.
				if(meetingType.equalsIgnoreCase("N"))
				{
					if(!userInfoBean.getLoginCode().equalsIgnoreCase(participantId))
					{
						addFollowUpAction(userInfoBean.getLoginCode(),randNo,tranID,"sess_invites", userInfoBean);
					}
				}
				else
				{
					addFollowUpAction(userInfoBean.getLoginCode(),randNo,tranID,"sess_invites", userInfoBean);
				}
				BaseLogger.log("3", userInfoBean, null, "retstr addParticipantList  ::: "+retstr);
			} catch (Exception ae) {
				BaseLogger.log("0", userInfoBean, null, "Exception addParticipantList  ::: "+ae.getStackTrace());
			}
			return retstr;
		}

		/**
		 * Parses with json-simple. Input that is not JSON, or not a JSON object, gives null after
		 * a log line.
		 */
		private org.json.simple.JSONObject getMeetingInfoObj(String meetingInfo) 
		{
			org.json.simple.JSONObject meetingListObj =null;
			try 
			{
				JSONParser parser = new JSONParser();
				meetingListObj = (org.json.simple.JSONObject) parser.parse(meetingInfo);
				return meetingListObj;
			}catch(Exception ae)
			{
				BaseLogger.log("0", null, null, "Exceptin in getMeetingInfoObj:::[ "+ae.getStackTrace()+" ]");
			}
			return meetingListObj;
			
		}
		/**
		 * Formats an epoch-millisecond string in the application date-time format: "0" gives the
		 * epoch start in the server's time zone, and "" gives the current time.
		 */
		private String getDateTimeData(String planDateTime)
		{
			BaseLogger.log("2", null, null, "planDateTime::[ "+planDateTime+" ]");
			String meetingPlanDtTime = null;
			 SimpleDateFormat sdf = null;
			try 
			{
				String applDateTimeFormat =  E12GenericUtility.checkNull(new E12GenericUtility().getApplDateTimeFormat());
				BaseLogger.log("3", null, null, "Application Format is::[  "+applDateTimeFormat+ " ]");
				sdf = new SimpleDateFormat(applDateTimeFormat);
				if(!planDateTime.equals(""))
				{
					Long plndtTime = Long.parseLong(planDateTime);
					meetingPlanDtTime = sdf.format(new Date(plndtTime));
				}
				else
				{
					meetingPlanDtTime = sdf.format(new Date());
				}
				BaseLogger.log("3", null, null, "meetingPlanDtTime:::[ "+meetingPlanDtTime+" ]");
				return meetingPlanDtTime;
			}catch(Exception ae)
			{
				// Failures return the exception message instead of a date, e.g. the
				// NumberFormatException message for a non-numeric input.
				return ae.getMessage();
			}
		}
}
