/*
 * Serves a user's favourite menu as XML and switches a menu object's favourite flag on or off.
 * ACTION FAVOURITE reads the favourites through DBAccessEJB. When caching is on, it first checks
 * an Infinispan entry keyed by enterprise, profile, mobile flag, user level, transaction database
 * and login code. ACTION UPDATE calls addingMenuToFav, which writes the flag, commits, rebuilds
 * the list and stores it under the same key. Both actions take the user from the USER_INFO session
 * attribute, and the static block sets up the shared cache handle once per class load.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ME12FavouriteServlet extends HttpServlet 
{
	/**
	 * Shared by all requests; it stays null when CACHE_OPT is 0 or the lookup fails, and the
	 * FAVOURITE action then reads the database on every call.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable jndiProperties = null;
	static InitialContext ctx = null;

	static
	{
	    try
	    {
	      // The lookup runs only when caching is enabled; any error is logged and swallowed, so
	      // the class still loads without a cache.
	      if(CommonConstants.CACHE_OPT!=0)
	      {
	    	  jndiProperties = new Hashtable();
              // This property lets the InitialContext resolve names through the JBoss EJB client
              // naming package.
              jndiProperties.put("java.naming.factory.url.pkgs",
                                 "org.jboss.ejb.client.naming");
              ctx = new InitialContext(jndiProperties);
              infinispanLocalObj = (InfinispanLocal) ctx.lookup("ibase/InfinispanEJB/local");
              BaseLogger.log("3",null,null,"RIAWizardHandlerServlet infinispanLocalObj created.....");

	      }
	    }
	    catch(Exception e)
	    {
	        BaseLogger.log("0",null,null,"Exception in ME12FavouriteServlet static block:[" + e.getMessage() + "]");
	        e.printStackTrace();
	    }
	  }
	
	public void doGet (HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		// GET requests take exactly the same path as POST.
		doPost(req, res);
	}
	
	@Override
	public void doPost (HttpServletRequest req, HttpServletResponse res) throws IOException
	{
        	BaseLogger.log("2",null,null,"\nXXXXXX ME12FavouriteServlet Called XXXXXXXXXXXXXX");
			// ACTION picks the branch, compared case-insensitively; values other than FAVOURITE or
			// UPDATE match neither branch and leave the response body empty.
			String action                       =   req.getParameter("ACTION");
			HttpSession sess                    =   req.getSession();
			String applName                     =   req.getParameter("APPL_NAME");
			String loginMode                    =   req.getParameter("LOGIN_MODE");
			String objName                      =   req.getParameter("OBJ_NAME");
			String updatingData                 =   req.getParameter("UPDATE_FLAG");
			boolean isMobile 					=	false;
			// LOGIN_MODE ME marks a mobile login; the flag goes into both the cache key and the
			// favourite query, so mobile and desktop favourites are kept apart.
			if("ME".equalsIgnoreCase(loginMode)){
				isMobile 	= true;
			}
			// A literal "null" string sent by the client is treated as no application.
			if("null".equalsIgnoreCase(applName))
				applName = null;
			BaseLogger.log("2",null,null,"APPL_NAME in favourite servlet.."+applName+"\n loginMode ["+loginMode+"]");
			
			String LoginCode 					= "";
            String profileId                    = "";
            String userLevel                    = "";
			UserInfoBean userInfo				= (UserInfoBean)sess.getAttribute("USER_INFO");
			// Without a USER_INFO attribute the login code, profile and level stay empty strings.
			if(userInfo !=null){
				LoginCode	= userInfo.getLoginCode().trim();
                profileId 	= userInfo.getProfileId().trim();
			    userLevel 	= userInfo.getUserLevel().trim();
			}
			BaseLogger.log("2",userInfo,null," In favourite servlet.. LoginCode ["+LoginCode+"]  userProfileId ["+profileId+"]  userLevel["+userLevel+"]");
			
			String signFavData=null; 
			if (action.equalsIgnoreCase("FAVOURITE"))
			{
				try
				{
					AppConnectParm	appConnect 	= new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					DBAccessEJB   dbAccess  = new DBAccessEJB();
                    // For enterprise E1, profile P1, a desktop login, level 1, database DB1 and
                    // login U1 the key is Favourite_Menu_E1_P1_false_1_DB1_U1; addingMenuToFav
                    // builds the identical key so that an update replaces this entry.
                    String favMenuStorageKey= "Favourite_Menu_"+userInfo.getEnterprise()+"_"+profileId+"_"+isMobile+"_"+userLevel+"_"+userInfo.getTransDB()+"_"+LoginCode;
					BaseLogger.log("2",userInfo,null,"favMenuStorageKey 6594!!!["+favMenuStorageKey+"] CommonConstants.CACHE_OPT ["+CommonConstants.CACHE_OPT+"]");
					if(CommonConstants.CACHE_OPT!=0&&infinispanLocalObj!=null)
					{
						// A cache hit returns the stored XML without a database call; a miss loads
						// the data and caches it for later requests.
						if(infinispanLocalObj.contains(favMenuStorageKey))
                        {
                            signFavData=infinispanLocalObj.getFormData(favMenuStorageKey);
                        }
                        else
                        {
                            signFavData = dbAccess.getFavouriteData(LoginCode,applName,profileId,userLevel,isMobile, userInfo);
                            infinispanLocalObj.putFormData(favMenuStorageKey, signFavData);
                        }
					}
					else
					{
					    signFavData = dbAccess.getFavouriteData(LoginCode,applName,profileId,userLevel,isMobile, userInfo);
					}
					dbAccess.remove();
					dbAccess = null;
				} 
                catch (Exception e)
				{
					BaseLogger.log("0",userInfo,null,"Exception: " + e.getMessage());
					// On failure the exception message becomes the response body instead of the
					// favourite XML.
					signFavData = new ITMException(e).getMessage();
				}
				res.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				res.setHeader("Cache-Control", "no-cache");
				res.getWriter().write(signFavData);	    		
			}
			else if(action.equalsIgnoreCase("UPDATE"))
			{
				try
				{
					signFavData = addingMenuToFav(updatingData,userInfo,objName,profileId,userLevel,isMobile,LoginCode,applName);
					res.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					res.setHeader("Cache-Control", "no-cache");
					res.getWriter().write(signFavData);
				}
				catch (Exception e)
				{
					// Failures from addingMenuToFav are written as raw message text under the same
					// XML content type.
					String message = e.getMessage();
					res.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					res.setHeader("Cache-Control", "no-cache");
					res.getWriter().write(message);
				}
			}			
	}
	
	/**
	 * Sets or clears the favourite flag of objName for this user and returns the freshly rebuilt
	 * favourite XML; any failure rolls back and is rethrown wrapped in ITMException.
	 */
	public String addingMenuToFav(String updatingData,UserInfoBean userInfo,String objName, String profileId,String userLevel, boolean isMobile,String loginCode,String applName ) throws ITMException
	{
		Statement fStmt 		= null;
		ResultSet fResultSet 	= null;
		Connection mConnection	= null;
		String favouriteMenuData = null;
		PreparedStatement pstm=null;
		try
		{
			String updatingMenu    = "";
			ConnDriver mConnDriver = new ConnDriver();
			mConnection 	       = mConnDriver.getConnectDB(userInfo.getTransDB());
			// Only "true" marks the object as a favourite with 'Y'; any other value, null
			// included, clears the flag to null.
			if ("true".equalsIgnoreCase(updatingData) )
			{

				// The profile list is spliced into the SQL text by getFormattedProfileId, while
				// only OBJ_NAME and APPLICATION are bound parameters.
				updatingMenu = "UPDATE USER_RIGHTS SET FAV_OPTION = 'Y' where OBJ_NAME=? AND PROFILE_ID IN" + E12GenericUtility.getFormattedProfileId(profileId.trim())		
				+ " AND APPLICATION=?";
			}
			else
			{
				updatingMenu = "UPDATE USER_RIGHTS SET FAV_OPTION = null where OBJ_NAME=? AND PROFILE_ID IN" + E12GenericUtility.getFormattedProfileId(profileId.trim())		
				+ " AND APPLICATION=?";				
			}
			PreparedStatement updateStmt = mConnection.prepareStatement(updatingMenu);
			// fStmt holds the same statement so that the finally block closes it.
			fStmt = updateStmt;
			updateStmt.setString(1, objName);
			updateStmt.setString(2, applName);
			int updatecount = updateStmt.executeUpdate();
			// When no USER_RIGHTS row matched, the favourite is kept per user in USER_OBJ_FAV
			// instead; for example, a count of 0 with UPDATE_FLAG true inserts an (objName,
			// loginCode) row.
			if (updatecount==0 && "true".equalsIgnoreCase(updatingData)) 
			{
				String sql ="Insert into USER_OBJ_FAV (OBJ_NAME,USER_ID,CHG_DATE,CHG_USER,CHG_TERM) values (?,?,SYSDATE,?,'BASE')";
				pstm	= mConnection.prepareStatement(sql);
				pstm.setString(1, objName);
				pstm.setString(2, loginCode);
				pstm.setString(3, loginCode);
				int count=pstm.executeUpdate();
				if(count >0)
				{
					BaseLogger.log("2",userInfo,null,"Inserted by ["+loginCode+"] in USER_OBJ_FAV for ["+objName+"]");
				}
			} 
			else if(updatecount==0 && !"true".equalsIgnoreCase(updatingData))
			{
				String sqlDataDelData ="delete from USER_OBJ_FAV where OBJ_NAME=? and USER_ID=?";
				pstm	= mConnection.prepareStatement(sqlDataDelData);
				pstm.setString(1, objName);
				pstm.setString(2, loginCode);
				int count=pstm.executeUpdate();
				if(count >0)
				{
					BaseLogger.log("2",userInfo,null,"Deleted by ["+loginCode+"] in USER_OBJ_FAV for ["+objName+"]");
				}

			}

			if(pstm != null)
			{
				pstm.close();
				pstm = null;
			}
			// The commit comes before the list is rebuilt, so the list is read after the change is
			// final.
			mConnection.commit();
			DBAccessEJB   dbAccess  = new DBAccessEJB();
            String favMenuStorageKey= "Favourite_Menu_"+userInfo.getEnterprise()+"_"+profileId+"_"+isMobile+"_"+userLevel+"_"+userInfo.getTransDB()+"_"+loginCode;
            favouriteMenuData = dbAccess.getFavouriteData(loginCode, applName, profileId, userLevel, isMobile, userInfo);
            BaseLogger.log("2",userInfo,null,"signFavData 177!!!["+favouriteMenuData+"]");
			// Overwrites the cached entry so the next FAVOURITE request returns the updated list
			// instead of the stale one.
			if(infinispanLocalObj!=null)
				infinispanLocalObj.putFormData(favMenuStorageKey, favouriteMenuData);
            dbAccess.remove();
            dbAccess = null;
		}catch (Exception e) {
			try
			{
				// Rollback undoes the update, insert or delete; if the rollback itself fails, that
				// error is thrown instead of the original one.
				if (mConnection != null)
				{
					mConnection.rollback();
				}
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
				throw new ITMException(e1);
			}
			throw new ITMException(e);
		} finally {
			// pstm may already be null here after its early close; any close failure is rethrown
			// as ITMException and replaces an exception already propagating.
			try {
				if (fStmt != null) {
					fStmt.close();
					fStmt = null;
				}
				if (fResultSet != null) {
					fResultSet.close();
					fResultSet = null;
				}
				if(pstm != null)
				{
					pstm.close();
					pstm = null;
				}

				if (mConnection != null) {
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.out.println("Exception in finally block 184!!!!["
						+ e + "]");
				throw new ITMException(e);
			}
		}
		
		return favouriteMenuData;
	}
}
