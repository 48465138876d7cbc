/*
 * Tracks live HTTP sessions and, when one ends or a user is logged out, tears down the per-session
 * server-side state. Creation stores the session id and its event in two static registries;
 * destruction removes them and then runs a chain of independent cleanup steps. These steps are
 * releasing the stateful components held as session attributes, updating login and geo-position
 * records through CommonDBAccessEJB, returning in-process documents to the unallocated list, and
 * marking the user's entry in the application-wide active-user map as destroyed.
 * removeUserInfoOfSession reuses the stored events to run part of that teardown on a session that
 * is still alive.
 */
package ibase.servlet;

import ibase.bean.EventLogInfoBean;
import ibase.bean.UserSessionInfoBean;
import ibase.bi.bean.QueryParamBuilder;
import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.InternalLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.E12TransEditorCoreModel;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.bean.wiz.ITMWizardBean;
import ibase.webitm.bean.wiz.RIAWizardBean;
import ibase.webitm.ejb.ITMWizardStatefulRemote;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.ejb.RIAWizardStatefulRemote;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.InitialContext;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Application Lifecycle Listener implementation class SessionListener
 *
 */
@WebListener
public class SessionListener implements HttpSessionListener{

        /**
         * Ids of sessions created but not yet destroyed. The field is static, so every listener
         * instance and every caller of getSessionIds share this one set.
         */
        private static Set<String> sessionIds = new HashSet<String>();
        /**
         * Maps a session id to the event delivered at its creation, so removeUserInfoOfSession can
         * reach a live HttpSession from nothing but its id.
         */
        private static HashMap<String,HttpSessionEvent> sessionIdMap = new HashMap<String,HttpSessionEvent>();

        /**
         * Returns the static map itself, not a copy, so entries a caller adds or removes change
         * the listener's own registry.
         */
        public static HashMap<String, HttpSessionEvent> getSessionIdMap() {
                return sessionIdMap;
        }
        /**
         * Returns the live static set, not a snapshot; it changes as sessionCreated and
         * sessionDestroyed run.
         */
        public static Set<String> getSessionIds() {
                  return sessionIds;
        }

        /**
         * Remove the UserInfo Object by the key session id
         * @param sessionId
         */
        public static void removeUserInfoOfSession(String sessionId){

        	// Runs the user-level part of session teardown without destroying the session itself.
        	// The method releases the stateful components, updates the login trace and drops
        	// USER_INFO, leaving the HttpSession valid. Failures are logged and swallowed, so
        	// callers never see an exception.
        	try{
	            // An unknown id, including null when no null key was stored, simply does nothing.
	            if( sessionIdMap != null && sessionIdMap.size()> 0 && sessionIdMap.containsKey(sessionId) ){
	                     UserInfoBean currentUserInfo = null;
	                     // USER_INFO is the attribute holding the logged-in user's UserInfoBean;
	                     // without it there is no login code to clean up against.
	                     if(sessionIdMap.get(sessionId).getSession().getAttribute("USER_INFO")!= null){
	                             currentUserInfo = (UserInfoBean)sessionIdMap.get(sessionId).getSession().getAttribute("USER_INFO");
	                             if(currentUserInfo != null){
	                                    String loginCode = currentUserInfo.getLoginCode();
	                                    InternalLogger.log("0", null, null, "loginCode ["+loginCode+"]");
	                                    // Components are released before USER_INFO is removed,
	                                    // because removeInstance needs the bean's transaction DB,
	                                    // host name and host IP.
	                                    removeInstance(sessionIdMap.get(sessionId).getSession(),loginCode,currentUserInfo);
	                                    CommonDBAccessEJB ejbObj=new CommonDBAccessEJB();
	                                    // The login trace is keyed by login code and session id,
	                                    // the same pair sessionDestroyed passes later when the
	                                    // session really ends.
	                                    ejbObj.updateLoginTrace(currentUserInfo.getLoginCode() ,  sessionIdMap.get(sessionId).getSession().getId());
	                                    // Removing USER_INFO last means a later sessionDestroyed
	                                    // for this session finds no user and runs with an empty
	                                    // login code.
	                                    sessionIdMap.get(sessionId).getSession().removeAttribute("USER_INFO");
	                             }
	                     }
	            }
        	} catch (BaseException e) {
        		// BaseException is caught ahead of the generic handler only to log a different
        		// marker; both paths swallow the error.
        		InternalLogger.log("0", null,null, "Exception inside removeUserInfoOfSession ==> "+e.toString());
        		e.printStackTrace ();
			}catch (Exception e) {
        		InternalLogger.log("0", null,null, "Exception inside removeUserInfoOfSession ===> "+e.toString());
        		e.printStackTrace ();
			}
        }

        /* (non-Javadoc)
         * @see javax.servlet.http.HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
         */
        @Override
        public void sessionCreated(HttpSessionEvent se) {

                // Registers the new session in both static registries. Each entry stays there
                // until sessionDestroyed removes it.
                InternalLogger.log("0", null,null, "Session created by Id : "+se.getSession().getId());
                // The lock is this listener instance, shared with the matching block in
                // sessionDestroyed, so the set and the map are updated together.
                synchronized (this) {
                        sessionIds.add(se.getSession().getId());
                        sessionIdMap.put(se.getSession().getId(), se);
                }
        }

        /*
         * (non-Javadoc)
         * @see javax.servlet.http.HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
         */
        @Override
        public void sessionDestroyed(HttpSessionEvent anEvent) {

                // Cleanup order matters: the registries are cleared first, then components and
                // database records in the try, then the finally steps. Those finally steps each
                // have their own catch, so one failing does not skip the rest.
                InternalLogger.log("0", null, null, "<<<<<<<<<<<Inside SessionListener>>>>>>>>>>");

                // Keys of this map have the form "loginCode:sessionId", for example "ADMIN:8F3A".
                HashMap applLevUserInfo = null;
                HttpSession session = null;
                // Stays empty when the session carries no USER_INFO. Later steps treat an empty
                // login code as an unauthenticated session.
                String loginCode = "";
                String currentGeoPos = "";
                String dataMode = "";
                // key of the map which maintains the active user list for site wise concurrent use
                String userIdAndSesId = "" ;
                // Any exception here falls to the catch, which dumps the stack trace to a
                // per-session file. The finally block still runs afterwards.
                try {
                        InternalLogger.log("0", null,null, "Session destroyed by Id : "+anEvent.getSession().getId());
                        synchronized (this) {
                                // Removing the id first keeps removeUserInfoOfSession from acting
                                // on a session that is already being destroyed.
                                sessionIds.remove(anEvent.getSession().getId());
                                sessionIdMap.remove(anEvent.getSession().getId());
                                InternalLogger.log("0", null, null, "sessionIds when destroy session ++> "+sessionIds);
                                InternalLogger.log("0", null, null,"sessionIdMap when destroy session ++> "+sessionIdMap);
                         }
                        session = anEvent.getSession();

                        // applLevUserInfo is an application-wide context attribute, not a
                        // per-session one. userIdAndSesId is built below from this session's
                        // login code and id.
                        applLevUserInfo = (HashMap) session.getServletContext().getAttribute("applLevUserInfo");
                        InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() userIdAndSesId :["+userIdAndSesId+"]");

                        // USER_INFO can be absent, for example after removeUserInfoOfSession has
                        // already run or if the session never logged in.
                        UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
                        InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() userInfo :["+userInfo+"]");
                        if (userInfo != null) {
                                loginCode = userInfo.getLoginCode();
                                // The login code is trimmed before building the key, matching the
                                // trimmed key used for removal in the finally block.
                                userIdAndSesId = loginCode.trim() + ":" + session.getId();
                                currentGeoPos = userInfo.getCurrentGeoPOS();
                                dataMode = userInfo.getDataMode();
                        }
                        // The session's header-data cache lives in a directory named by the
                        // session id. Any Throwable from deleting it is swallowed, so a missing or
                        // locked folder does not stop the rest of the teardown.
                        E12GenericUtility e12GenericUtility = new E12GenericUtility();
                     	 try {
           	        		String path = CommonConstants.RIA_HDR_DATA_XMLFILE +File.separator+"session_cache" +File.separator + session.getId();
           	    		    e12GenericUtility.deleteDir(path);
                     	 }catch (Throwable th) {
							th.printStackTrace();
						 }

                     	// Called even when userInfo is null; removeInstance then still removes
                     	// attributes but cannot record editor activity.
                     	removeInstance(session,loginCode,userInfo);
                     	// The lookup context is built from the connection properties returned by
                     	// AppConnectParm before the database updates below.
                     	AppConnectParm appConnect = new AppConnectParm();
                	    Properties p = appConnect.getProperty();
                	    InitialContext ctx = new InitialContext(p);
                	    InternalLogger.log("0", null,null,"Looking Up for CommonDBAccess EJB with Properties==>\n"+p);

                        CommonDBAccessEJB ejbObj=new CommonDBAccessEJB();
                        // With no USER_INFO this is called with an empty login code.
                        ejbObj.updateLoginTrace(loginCode , session.getId());

                        // Passes the geo position and data mode read from USER_INFO, both empty
                        // when the session had no user, plus an empty final argument.
                        ejbObj.updateCurrentGeoPos(loginCode, session.getId(), currentGeoPos, dataMode, "");
                } catch (Exception e) {
                        // Besides printing, the failure is written to its own file so it can be
                        // matched to a user and session afterwards.
                        e.printStackTrace();
                        try
                        {
                                // The folder sits under the JBoss home's server/default/log tree
                                // in a subfolder named SessionDestroy. Only that last folder is
                                // created here if absent.
                                String errorFolderPath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator
                                        + "log" + File.separator + "SessionDestroy";

                                // Math.random()*10000000 gives 0 to 9999999. Its first six digits
                                // become a suffix: 4823917 gives "482391", which keeps file names
                                // for the same user and session distinct.
                                int randNum = (int) (Math.random()*10000000);
                                String randNumStr = "" + randNum ;
                                randNumStr = randNumStr.substring(0,6);

                                // File name is loginCode_sessionId_suffix.txt, for example
                                // "ADMIN_8F3A_482391.txt". It starts with "_" when the login code
                                // is empty.
                                File errorLog   = new java.io.File( errorFolderPath +File.separator+ loginCode +"_"+ session.getId() +"_"+randNumStr+".txt");
                                File userFolder = new File(errorFolderPath);
                                boolean isDirExist = false;
                                // mkdir creates only the last folder; if a parent is missing it
                                // returns false and no log file is written.
                                if(!userFolder.exists()){
                                        isDirExist =  userFolder.mkdir();
                                }else{
                                        isDirExist = true;
                                }
                                if(isDirExist){
                                        // createNewFile returns false if the file already exists,
                                        // so an existing log with the same name is never
                                        // overwritten.
                                        if(errorLog.createNewFile()){
                                                StringWriter errors = new StringWriter();
                                                // The stack trace is rendered into a string first,
                                                // so it can be written to the file in one call.
                                                e.printStackTrace(new PrintWriter(errors));
                                                FileWriter fos = new FileWriter(errorLog);
                                                fos.write(errors.toString());
                                                fos.flush();
                                                fos.close();
                                                InternalLogger.log("0", null, null, "Session Distroy Error Log set to :"+errorLog);
                                        }
                                }
                        }
                        catch(Exception localException)
                        {
                                localException.printStackTrace();
                        }
                } finally {
                        // Every step below runs whether or not the main cleanup succeeded, and
                        // each has its own catch.
                        InternalLogger.log("0", null,null, "Inside Finally.....");
                        try 
                        {
                                // Must run while loginCode is known, because the in-process map is
                                // keyed by "loginCode:sessionId".
                                this.removeDocIdFromInprocessMap(session,loginCode);
                        } 
                        catch (Exception ex) 
                        {
                                InternalLogger.log("0", null, null,"SessionListener.sessionDestroyed() Exception in removing docid from InProcessMap :[" +E12GenericUtility.getStackTrace(ex)+"]");
                                ex.printStackTrace();
                        }
                        // Delete all downloaded attachments of the session
                        try 
                        {
                                // Downloaded attachments are removed by login code and session id,
                                // so with an empty login code only the session id identifies them.
                                InternalLogger.log("0", null, null, "------- SessionListnerServlet :: Delete the attachment -------- ");
                                AppConnectParm appConnect = new AppConnectParm();
                                Properties p = appConnect.getProperty();
                                InitialContext ctx = new InitialContext(p);
                                CommonDBAccessEJB commonDBAccess = new CommonDBAccessEJB();
                                commonDBAccess.deleteDownloadedAttachment(loginCode, session.getId());
                        } catch (Exception ex) {
                                InternalLogger.log("0", null, null, "SessionListener.sessionDestroyed() Exception in delete download attachment :["+E12GenericUtility.getStackTrace(ex)+"]");
                                ex.printStackTrace();
                        }
                        InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() loginCode :["+loginCode+"]");
                        InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() session.getId() :["+session.getId()+"]");
                        InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() userIdAndSesId :["+userIdAndSesId+"]");
                        InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() applLevUserInfo :["+applLevUserInfo+"]");
                        try {
                                // The context attribute may never have been set, in which case
                                // there is no active-user entry to update.
                                if(applLevUserInfo != null){
                                        // The entry is flagged as destroyed with a timestamp
                                        // before any removal below.
                                        UserSessionInfoBean usrSessInfoBean = (UserSessionInfoBean)applLevUserInfo.get(userIdAndSesId);
                                        if (usrSessInfoBean != null) {
                                                usrSessInfoBean.setSessionDestroy("Y");
                                                usrSessInfoBean.setDestroyTime(System.currentTimeMillis());
                                        }
                                        // Without a login code the exact key cannot be built, so
                                        // every key containing this session id is treated as
                                        // belonging to it.
                                        if (loginCode.length() <= 0) { // logingCode will be blank for non authenticated login
                                                ArrayList<String> cntnsKeyList = new ArrayList<String> ();
                                                // Matching keys are collected into a separate list
                                                // first, because removing from the map while
                                                // iterating its key set would break the iteration.
                                                Set keys = applLevUserInfo.keySet();
                                                Iterator keyIT = keys.iterator();
                                                while(keyIT.hasNext()){
                                                        String key = (String) keyIT.next();
                                                        // This is a substring match: a key such as "X:8F3A"
                                                        // matches session id "8F3A".
                                                        if (key.contains(session.getId())) {
                                                                cntnsKeyList.add(key);
                                                        }
                                                }
                                                InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() cntnsKeyList :["+cntnsKeyList+"]");
                                                for (String key : cntnsKeyList) {
                                                        // removing the key from map containing login code and session id
                                                        applLevUserInfo.remove(key);
                                                        UserSessionInfoBean userSessInfoBean = (UserSessionInfoBean)applLevUserInfo.get(key);
                                                        if (userSessInfoBean != null) {
                                                                userSessInfoBean.setSessionDestroy("Y");
                                                                userSessInfoBean.setDestroyTime(System.currentTimeMillis());
                                                        }
                                                }
                                        } else {
                                                // With a known login code only the exact
                                                // "loginCode:sessionId" key is removed, matching the
                                                // key built earlier from USER_INFO.
                                                InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() finally key for remove :["+(loginCode.trim())+":"+session.getId()+"]");
                                                applLevUserInfo.remove(loginCode.trim()+":"+session.getId());
                                                UserSessionInfoBean userSessInfoBean = (UserSessionInfoBean)applLevUserInfo.get(loginCode.trim()+":"+session.getId());
                                                if (userSessInfoBean != null) {
                                                        userSessInfoBean.setSessionDestroy("Y");
                                                        userSessInfoBean.setDestroyTime(System.currentTimeMillis());
                                                }
                                        }
                                }
                                
                        } catch (Exception e) {
                                InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() Exception in removing sesion info from map :["+E12GenericUtility.getStackTrace(e)+"]");
                                e.printStackTrace();
                        }
                        // Remove the rows of session activity
                        try {
                             
                              // Session activity rows are removed through an EventLogInfoBean
                              // created for this login code, which may be empty.
                              EventLogInfoBean eventInfoBean	= new EventLogInfoBean(loginCode);
                              eventInfoBean.removeSessionActivity(session.getId());
                        } catch (Exception e) {
                                InternalLogger.log("0", null,null, "SessionListener.sessionDestroyed() Exception in removing sesion Activity :["+E12GenericUtility.getStackTrace(e)+"]");
                                e.printStackTrace();
                        }
                        // Drops the context-level TRANLOCK_<sessionId> attribute. Being outside
                        // any try, it runs last even if earlier finally steps failed.
                        session.getServletContext().removeAttribute("TRANLOCK_"+session.getId());
                 }
        }
        
        // Moves the in-process documents of the session back to the unallocated document list
      private void removeDocIdFromInprocessMap(HttpSession session,String loginCode) throws Exception
      {
            // Same key layout as the active-user map. With an empty login code the key is
            // ":sessionId".
            String inProcessDocMapKey = loginCode+":"+session.getId();
            String inProcessDocIds="";
            Map<String, ArrayList<String>> mapList = new HashMap<String, ArrayList<String>> ();
            Map<String, ArrayList<String>> inProcessMapList = new HashMap<String, ArrayList<String>> ();
            try
            {
                  // inProcessUnAllocDocMap is a context-wide map from "loginCode:sessionId" to the
                  // document entries this session has in process.
                  if(session.getServletContext().getAttribute("inProcessUnAllocDocMap") != null)
                  {
                      inProcessMapList = (Map) session.getServletContext().getAttribute("inProcessUnAllocDocMap");
                      String docId = "";
                      // An empty or absent map means the session holds no documents, and nothing
                      // is changed.
                      if(inProcessMapList != null && !inProcessMapList.isEmpty())
                      {
                            InternalLogger.log("0", null, null, "--------------- In SessionListener ---------------");
                            // Entries in the list are strings with at least one ':'; the part
                            // after the first ':' is the document id.
                            ArrayList<String> value = inProcessMapList.get(inProcessDocMapKey);
                            if (value != null && !value.isEmpty()) 
                            {
                              // Iterates over a copy, because entries are removed from the live
                              // list inside the loop and indexes would otherwise shift.
                              ArrayList<String> docIds = new ArrayList<String>(value);
                              for(int i=0;i<docIds.size();i++)
                              {
                                  docId=docIds.get(i);
                                  // Removal uses the trimmed string. An entry stored with
                                  // surrounding spaces is then not matched and is logged as not
                                  // removed, yet it is still handed back to the unallocated list
                                  // below.
                                  boolean flag=value.remove(docId.trim());
                                  if(flag)
                                  {
                                        InternalLogger.log("0", null,null,"From DocMapKey = [" + inProcessDocMapKey + "] DocId = [" + docId +"] Removed.");
                                        InternalLogger.log("0", null,null,"["+docId+"] : Removed from inProcessMap");
                                  }
                                  else
                                  {
                                         InternalLogger.log("0", null,null,"["+docId+"] : Not Removed from inProcessMap");
                                  }
                                  if(docId != null && docId != "")
                                  {
                                        // Splitting "A:D100" gives ["A", "D100"], and index 1 is
                                        // used. An entry without ':' throws here, which is caught
                                        // below and rethrown.
                                        String[] inProcessDocMapValue = docId.split("\\:");
                                        if(session.getServletContext().getAttribute("unAllocDocMap") != null)
                                        {
                                                   InternalLogger.log("0", null,null,"Getting UnAllocated document map");
                                                   // Reread from the context on every pass, so the map
                                                   // stored by the previous pass is the one extended.
                                                   mapList = (Map) session.getServletContext().getAttribute("unAllocDocMap");
                                        }
                                        else
                                        {
                                                   InternalLogger.log("0", null,null,"Creating UnAllocated document Map as not found in servletContext");
                                                   // A fresh map is used when the context has none; the
                                                   // setAttribute call below then publishes it.
                                                   mapList = new HashMap<String, ArrayList<String>>();
                                        }
                                        // All returned documents go under the single
                                        // "supplier_bill" key.
                                        if(!mapList.isEmpty() && mapList.containsKey("supplier_bill"))
                                        {
                                             ArrayList<String> oldArrayList = mapList.get("supplier_bill");
                                             // The duplicate check uses the untrimmed id while the
                                             // add uses the trimmed one, so they agree only when
                                             // the id has no surrounding spaces.
                                             if (!oldArrayList.contains(inProcessDocMapValue[1])) 
                                             {
                                                 oldArrayList.add(inProcessDocMapValue[1].trim());
                                                 InternalLogger.log("0", null,null,"["+inProcessDocMapValue[1]+"] Document added UnAllocated list in IF");
                                                 InternalLogger.log("0", null,null,"["+inProcessDocMapValue[1]+"] : Added in unAllocMap");
                                             }
                                             // Putting the same list back is harmless; the list
                                             // was already modified in place.
                                             mapList.put("supplier_bill", oldArrayList);
                                        }
                                        else
                                        {
                                               ArrayList<String> inProcessValue = new ArrayList<String>();
                                               inProcessValue.add(inProcessDocMapValue[1].trim());
                                               InternalLogger.log("0", null,null,"["+inProcessDocMapValue[1]+"] Document added UnAllocated list in ELSE");
                                               InternalLogger.log("0", null,null,"["+inProcessDocMapValue[1]+"] : Added in unAllocMap");
                                               mapList.put("supplier_bill", inProcessValue);
                                        }
                                        // Storing the map publishes it when it was newly created.
                                        // Otherwise the stored attribute is the same map that was
                                        // just modified.
                                        session.getServletContext().setAttribute("unAllocDocMap",mapList);
                                        if(session.getServletContext().getAttribute("inProcessDocIds") != null)
                                        {
                                               inProcessDocIds = (String) session.getServletContext().getAttribute("inProcessDocIds");
                                        }
                                        // inProcessDocIds is a string of quoted, comma-terminated
                                        // ids. Removing "'D100'," from "'D99','D100'," leaves
                                        // "'D99',".
                                        String removeString = "'"+inProcessDocMapValue[1]+"',";
                                        InternalLogger.log("0", null, null,"inProcessDocIds = ["+inProcessDocIds+"]");
                                        InternalLogger.log("0", null, null, "removeString = ["+ removeString + "]");
                                        // String.replace removes every occurrence of the quoted
                                        // id, not only the first.
                                        inProcessDocIds = inProcessDocIds.replace(removeString, "");
                                        InternalLogger.log("0", null, null, "After remooving inProcessDocIds = [" + inProcessDocIds +"]");
                                        session.getServletContext().setAttribute("inProcessDocIds",inProcessDocIds);
                                  }
                              }
                            }
                      }
                  }
            }
            catch(Exception e)
            {
               InternalLogger.log("0", null,null, "Exception: removeDocIdFromInprocessMap: "+e.getMessage());
               InternalLogger.log("0", null,null, "Exception: ["+e.getMessage()+"]");
               e.printStackTrace();
               // Failures are wrapped and rethrown so sessionDestroyed's finally block can log
               // them with the full stack trace.
               throw new Exception(e);
            }
      }
	/**
	 * Walks every session attribute and releases the ones holding server-side components by
	 * calling remove() on them. Each released attribute is dropped from the session, and a summary
	 * of what was released is written out. The instanceof branches are tested in order and the
	 * first match wins. A Throwable while releasing one attribute is caught inside its branch, so
	 * the loop moves on and that attribute stays in the session.
	 */
	private static void removeInstance(HttpSession session,String loginCode,UserInfoBean userInfo)
	  {
		// Builds up a list of released component kinds, for example " ITMTransactionCoreModel,
		// QueryParamBuilder, ". The two stateful remote branches and the final else branch do not
		// add to it.
		String compRemoveName ="";
		try
		{
			// Both callers pass the login code taken from the same userInfo, or an empty code with
			// a null userInfo; the summary at the end relies on that pairing.
			Enumeration   e = session.getAttributeNames();
			 while (e.hasMoreElements()) 
	  		{
				String name = (String) e.nextElement();
		  		Object value = session.getAttribute(name);
		  		
		  		System.out.println("removeInstance :: name ["+ name+"], value ["+value+"]");
                // Transaction models also have their editor activity record removed, keyed by
                // object name, session id, attribute name and the user's transaction DB.
                if(value instanceof ITMTransactionCoreModel)
                {
					
                	  ITMTransactionCoreModel itmTransCoreMdl=(ITMTransactionCoreModel) value;
                       if(itmTransCoreMdl!=null)
                       {
                            try
                            {
                            	EventLogInfoBean 		eventInfoBean 	= new EventLogInfoBean(loginCode);
	                          // Needs a non-null userInfo. With a null one the
	                          // NullPointerException lands in the Throwable catch, and the model
	                          // is neither removed nor detached from the session.
	                          eventInfoBean.removeEditorActivity(itmTransCoreMdl.getObjName(),session.getId(),name ,userInfo.getTransDB());
	                          // remove() is called before the attribute is dropped, so a failure
	                          // in remove() leaves the attribute in place.
	                          itmTransCoreMdl.remove();
	                          itmTransCoreMdl=null;
	                                 System.out.print("After remove MasterStateFul Instance on SessionTimeout");
	                          compRemoveName = compRemoveName +" ITMTransactionCoreModel, ";
	                          // The attribute is removed only after a successful release.
	                          session.removeAttribute(name);
                            }
                            catch(Throwable thrwabl)
                            {
                                 InternalLogger.log("0", null,null, " SessionListener :: itmTransCoreMdl :  IN CATCH BLOCK [Throwable] " );
                                 thrwabl.printStackTrace();
                            }
                       }
                }
                else if(value instanceof QueryParamBuilder)
                {
                     // Query builders need no activity cleanup; they are only removed and
                     // detached.
                     QueryParamBuilder queryParamBuilder=(QueryParamBuilder) value;
                     try
                     {
                           if(queryParamBuilder!=null)
                           {
                                   queryParamBuilder.remove();
                                   queryParamBuilder=null;
                                 System.out.print("Remove queryParamBuilder Instance on SessionTimeout");
                                 compRemoveName = compRemoveName +" QueryParamBuilder, "; 
                                 session.removeAttribute(name);
                           }
                     }
                     catch(Throwable thrwabl)
                     {
                           InternalLogger.log("0", null,null, " SessionListener :: QueryParamBuilder :  IN CATCH BLOCK [Throwable] " );
                           thrwabl.printStackTrace();
                      }
              }
              else if(value instanceof ITMWizardBean)
              {
                   ITMWizardBean itmWizardBean=(ITMWizardBean) value;
                   try
                   {
                   	
                       if(itmWizardBean!=null)
                       {
                            // The wizard release is written out in two forms: with the session id
                            // when there is no user, and with the user's login code otherwise.
                            if(userInfo==null)
                            {
                            	new E12GenericUtility().writeFile("ITMWizardComp", " \n ITMWizardBean has been removed from SessionListener class : "+
                              			  "UserId [, blank because userInfo is null, ] "+
                              			  "sessionId [,"+session.getId()+",] objName[,"+itmWizardBean.getObjName()+",] "+
                              			  "Time [,"+new Date()+",] ClassId [,"+itmWizardBean.getClassId()+",] hostName[,"+itmWizardBean.getHostName()+",] hostIP[,"+itmWizardBean.getHostIP()+",]");
                            }else{
                            	 new E12GenericUtility().writeFile("ITMWizardComp", " \n ITMWizardBean has been removed from SessionListener class : "+
                              			  "UserId [,"+userInfo.getLoginCode()+",] "+
                         				  "objName[,"+itmWizardBean.getObjName()+",] "+
                         				  "Time [,"+new Date()+",] ClassId [,"+itmWizardBean.getClassId()+",] hostName[,"+itmWizardBean.getHostName()+",] hostIP[,"+itmWizardBean.getHostIP()+",]");
                              		 
                            }
                            // The description is written before remove(), so a release that then
                            // fails is still recorded as removed.
                            itmWizardBean.remove();
                            itmWizardBean=null;
                            System.out.print("Remove ITMWizardStatefulEJB Instance on SessionTimeout");
                            compRemoveName = compRemoveName +" ITMWizardBean, "; 
                            session.removeAttribute(name);
                   }
                 }
                 catch(Throwable thrwabl)
                 {
                	 	// The full stack trace is written out together with the login code, which
                	 	// may be empty.
                	 	StringWriter errors = new StringWriter();
                        thrwabl.printStackTrace(new PrintWriter(errors));
							
                        new E12GenericUtility().writeFile("ITMWizardCompException", " \n SessionListener :: Exception has been coming while removing ejb component in SsessionListener :  ["+
                                errors.toString()+"],  UserId [,"+loginCode+",] ");
                	 
                        InternalLogger.log("0", null,null, " SessionListener :: ITMWizardBean :  IN CATCH BLOCK [Throwable] " );
                        thrwabl.printStackTrace();
                 }
            }
            else  if(value instanceof MasterStatefulRemote)
            {
            	// A plain master stateful remote is released without any activity or file record.
            	MasterStatefulRemote masterBean=(MasterStatefulRemote) value;
                 try
                 {
                       if(masterBean!=null)
                       {
                    	   masterBean.remove();
                           masterBean=null;
                          System.out.print("Remove MasterStatefulRemote Instance on SessionTimeout");
                          compRemoveName = compRemoveName +" MasterStatefulRemote, "; 
                          session.removeAttribute(name);
                      }
                 }
                 catch(Throwable thrwabl)
                 {
                      InternalLogger.log("0", null,null, " SessionListener :: MasterStatefulRemote :  IN CATCH BLOCK [Throwable] " );
                      thrwabl.printStackTrace();      
                 }
            }
            else if(value instanceof E12TransEditorCoreModel)
            {
            	
            	// Same sequence as ITMTransactionCoreModel: remove the editor activity first, then
            	// the component, then the attribute, and again it needs a non-null userInfo.
            	E12TransEditorCoreModel transCoreMdl=(E12TransEditorCoreModel) value;
                if(transCoreMdl!=null)
                {
                     try
                     {
                    	 EventLogInfoBean 		eventInfoBean 	= new EventLogInfoBean(loginCode);
                            eventInfoBean.removeEditorActivity(transCoreMdl.getObjName(),session.getId(),name ,userInfo.getTransDB());
                            transCoreMdl.remove();
                            transCoreMdl=null;
                            System.out.print("After remove E12TransEditorCoreModel.MasterStateFul Instance on SessionTimeout");
                            compRemoveName = compRemoveName +" E12TransEditorCoreModel, ";
                            session.removeAttribute(name);
                     }
                     catch(Throwable thrwabl)
                     {
                          InternalLogger.log("0", null,null, "SessionListener :: E12TransEditorCoreModel :  IN CATCH BLOCK [Throwable] " );
                          thrwabl.printStackTrace();
                     }
                }
            }
            else if(value instanceof RIAWizardBean)
            {
            	 try
            	 {
            	 // The cast sits inside the try, so an unexpected Throwable during the cast or the
            	 // release is handled the same way.
            	 RIAWizardBean riaWizardBean = (RIAWizardBean) value;
	             if(riaWizardBean != null)
	             {
	                  if(userInfo ==  null )
	                  {
	                	  new E12GenericUtility().writeFile("RIAWizardComp", " \n RIAWizardBean has been removed from SessionListener class : "+
	                      			  "UserId [, blank because userInfo is null ,] "+
	                      			  "sessionId[,"+session.getId()+",] objName[,"+riaWizardBean.getObjName()+",] "+
	                      			  "Time [,"+new Date()+",] ClassId [,"+riaWizardBean.getClassId()+",] hostName[,"+riaWizardBean.getHostName()+",] hostIP[,"+riaWizardBean.getHostIP()+",]");
	                      		 
	                  }else{
	                	  new E12GenericUtility().writeFile("RIAWizardComp", " \n RIAWizardBean has been removed from SessionListener class : "+
                    			  "UserId [,"+userInfo.getLoginCode()+",] "+
               				      " objName[,"+riaWizardBean.getObjName()+",] "+
               				      "Time [,"+new Date()+",] ClassId [,"+riaWizardBean.getClassId()+",]hostName[,"+riaWizardBean.getHostName()+",] hostIP[,"+riaWizardBean.getHostIP()+",]");
                    		 
                  }
	                  riaWizardBean.remove();
                      riaWizardBean=null;
                      System.out.print("Remove RIAWizardStatefulEJB Instance on SessionTimeout");
                      compRemoveName = compRemoveName +" RIAWizardBean, ";
	                  session.removeAttribute(name);
	             }
            }
            catch(Throwable thrwabl)
            {
            	StringWriter errors = new StringWriter();
                thrwabl.printStackTrace(new PrintWriter(errors));
            	new E12GenericUtility().writeFile("RIAWizardCompException", " \n SessionListener :: Exception has been coming while removing ejb component in SsessionListener :  ["+
                        errors.toString()+"],  UserId [,"+loginCode+",] ");
                InternalLogger.log("0", null,null, " SessionListener :: itmTransCoreMdl :  IN CATCH BLOCK [Throwable] " );
                thrwabl.printStackTrace();
            }
         }
         else if(value instanceof ITMWizardStatefulRemote)
         {
       		  try
       		  {
                 // Stateful wizard remotes are released and detached, but not added to
                 // compRemoveName.
                 ITMWizardStatefulRemote itmWizStateful = (ITMWizardStatefulRemote) value;
                 if(itmWizStateful!=null)
                 {
	                 if(userInfo ==  null )
	                  {
	                	  new E12GenericUtility().writeFile("ITMWizardComp", " \n ITMWizardStatefulRemote has been removed from SessionListener class : "+
	                      			  "UserId [, blank because userInfo is null ,] "+
	                      			  "sessionId[,"+session.getId()+",] "+
	                      			  "Time [,"+new Date()+",] ");
	                      		 
	                  }else{
	                	  new E12GenericUtility().writeFile("ITMWizardComp", " \n ITMWizardStatefulRemote has been removed from SessionListener class : "+
                    			  "UserId [,"+userInfo.getLoginCode()+",]  "+
                    			  "Time [,"+new Date()+",] hostName[,"+userInfo.getHostName()+",] hostIP[,"+userInfo.getHostIP()+",]");
                    		 
                  }
	                 itmWizStateful.remove();
                     itmWizStateful=null;
                     // Unlike the bean branches, nothing is printed after removal.
                     session.removeAttribute(name);
                     
	    		  }
	    		 }
	    		 catch(Throwable thrwabl)
	    		 {
	    			 StringWriter errors = new StringWriter();
	    			 thrwabl.printStackTrace(new PrintWriter(errors));
						
	    			 new E12GenericUtility().writeFile("ITMWizardCompException", " \n SessionListener :: Exception has been coming while removing ejb component in SsessionListener :  ["+
                               errors.toString()+"],  UserId [,"+loginCode+",] ");
	    			 InternalLogger.log("0", null, null, " SessionListener :: itmWizStateful :  IN CATCH BLOCK [Throwable] " );
	    			 thrwabl.printStackTrace();
	    		 } 
                 
         }
         else if(value instanceof RIAWizardStatefulRemote)
         {
       		  try
       		  {
                 RIAWizardStatefulRemote riaWizStateful = (RIAWizardStatefulRemote) value;
                 if(riaWizStateful!=null)
                 {
	                 if(userInfo ==  null )
	                  {
	                	  new E12GenericUtility().writeFile("RIAWizardComp", " \n RIAWizardStatefulRemote has been removed from SessionListener class : "+
	                      			  "UserId [, blank because userInfo is null ,] "+
	                      			  "sessionId[,"+session.getId()+",] "+
	                      			  "Time [,"+new Date()+",] ");
	                      		 
	                  }else{
	                	  new E12GenericUtility().writeFile("RIAWizardComp", " \n RIAWizardStatefulRemote has been removed from SessionListener class : "+
                    			  "UserId [,"+userInfo.getLoginCode()+",]  "+
                    			  "Time [,"+new Date()+",] hostName[,"+userInfo.getHostName()+",] hostIP[,"+userInfo.getHostIP()+",]");
                    		 
                  }
	                 riaWizStateful.remove();
	                 riaWizStateful=null;
                     session.removeAttribute(name);
                     
	    		  }
	    		 }
	    		 catch(Throwable thrwabl)
	    		 {
	    			 StringWriter errors = new StringWriter();
	    			 thrwabl.printStackTrace(new PrintWriter(errors));
	    			 new E12GenericUtility().writeFile("ITMWizardCompException", " \n SessionListener :: Exception has been coming while removing ejb component in SsessionListener :  ["+
                               errors.toString()+"],  UserId [,"+loginCode+",] ");
	    			 InternalLogger.log("0", null, null, " SessionListener :: riaWizStateful :  IN CATCH BLOCK [Throwable] " );
	    			 thrwabl.printStackTrace();
	    		 } 
                 
         }
         else
         {
        	 	
        	 	// Every attribute that is not a known component type is described in the output
        	 	// and removed unconditionally, so after this loop the session holds no attributes
        	 	// apart from components whose release failed.
        	 	new E12GenericUtility().writeFile("SessionListenerComp", " \n All session attributes of else part, sessionId[,"+session.getId()+",] "+
                			  "Time[,"+new Date()+",] "+
                			  "name [,"+name+",] value[,"+value+",]");
        	 	session.removeAttribute(name);
         }
         // Logged for every attribute, released or not, with its runtime class.
         InternalLogger.log("0", null,null, "SessionListener:AttributeName ["+name+"]  SessionListener:getClass() ["+value.getClass()+"]");
	  }
      // A non-empty login code implies userInfo was non-null in both callers, which is what makes
      // the host name and IP calls here safe to reach.
      if(loginCode.length()>0) 
		{
    	  	
			new E12GenericUtility().writeFile("SessionListenerComp", " \n SessionListener has been fired  "+
        			  "UserId [,"+loginCode+",] "	+"sessionId[,"+session.getId()+",] "+
        			  "Time[,"+new Date()+",] "	+
        			  "compRemoveName[,"+compRemoveName+",] hostName[,"+userInfo.getHostName()+",] hostIP[,"+userInfo.getHostIP()+"]");
         }
      else
      {
    	  
    	  	// The empty-code branch avoids userInfo entirely, so it also covers sessions destroyed
    	  	// without a logged-in user.
    	  	new E12GenericUtility().writeFile("SessionListenerComp", " \n SessionListener has been fired  "+
        			  "UserId [, blank because UserInfo is null, ] "+
        			  " sessionId[,"+session.getId()+",]  Time [,"+new Date()+",] "+
        			  "compRemoveName[,"+compRemoveName+",]");
      }
	      }
		catch(Exception e)
		{
		  // Catches failures outside the per-attribute handlers, such as reading the attribute
		  // names; the error is logged and not rethrown.
		  InternalLogger.log("0", null,null, "Exception in removeInstance ["+e.getMessage()+"]");
		  e.printStackTrace();
		}
	  }
}
