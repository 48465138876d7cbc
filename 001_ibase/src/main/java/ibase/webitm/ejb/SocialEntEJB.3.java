package ibase.webitm.ejb;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.Stateless;
import javax.naming.InitialContext;
import org.json.JSONArray;
import org.json.JSONObject;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal
{


	public String deleteCollabPosts(String collabPostId, String objName, String refSer, String docId, UserInfoBean userInfo) throws RemoteException,ITMException
	{
		String 					retString 		= "";
		Connection 				conn 			= null;
		ConnDriver 				mConnDriver		= null;
		PreparedStatement		mPstmt			= null;

		String deleteSql	= null;
		String transDB		= null;

		try
		{
			mConnDriver		= new ConnDriver();
			transDB			= userInfo.getTransDB();
			conn			= mConnDriver.getConnectDB(transDB);
			mConnDriver		= null;

			boolean updateSuccess	= true;
			int noOfRows			= 0;

			//Delete the post from collab_posts table
			deleteSql			= "DELETE FROM COLLAB_POSTS WHERE POST_ID = ?";

			mPstmt				= conn.prepareStatement(deleteSql);
			mPstmt.setString(1,collabPostId);
			noOfRows			= mPstmt.executeUpdate();
			mPstmt.close();
			mPstmt				= null;

			BaseLogger.log("3",userInfo,null,"["+noOfRows+"] - ROW DELETED.");

			if(noOfRows == 0)
			{
				updateSuccess	= false;
			}

			if(updateSuccess)	//Delete the attachment if exists
			{
				if(checkNull(docId).length() > 0)
				{			
					AppConnectParm appConnect		= new AppConnectParm();
					new InitialContext(appConnect.getProperty());

					DocumentHandlerWrapperEJB docHandler	= null;
					
					if(checkNull(refSer).length() == 0)
					{
						DBAccessEJB dbAccess	= new DBAccessEJB();
						refSer					= dbAccess.getRefSer(conn,objName);
						dbAccess				= null;
					}

					docHandler					= new DocumentHandlerWrapperEJB();
					String deleteStatus			= docHandler.removeAttach(docId,refSer,collabPostId,objName,null,userInfo);
					BaseLogger.log("3",userInfo,null,"deleteStatus - ["+deleteStatus+"]");
					if(deleteStatus.indexOf("Failure") == -1)
					{
						updateSuccess	= false;
					}

					docHandler					= null;
				}
			}

			if(updateSuccess)
			{
				conn.commit();
			}
			retString		= "<Root><Detail>Success</Detail></Root>";
			BaseLogger.log("3",userInfo,null,"retString - ["+retString+"]");
		}
		catch(SQLException ie)
		{
			BaseLogger.log("0",userInfo,null,"SQLException :deleteCollabPosts:==>"+ie.getMessage());
			ie.printStackTrace();
			throw new ITMException(ie);
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :deleteCollabPosts:==>"+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(mPstmt != null)
				{
					mPstmt.close();
					mPstmt = null;
				}
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			}catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return retString;
	}
	
	/*
	* Insert reaction will store the reaction data of any user for posts
	* */
	public String insertReaction( UserInfoBean userInfoBean, String postId, String reactionId )
			throws RemoteException, Exception
			{
		BaseLogger.log( "2", null, null, "Inside insertReaction" );
		ConnDriver	connDriver		= null;
		Connection	connection      = null;
		PreparedStatement preparedStatement = null;
		int affectedRows				= 0;
		String sqlQuery		= "INSERT INTO COLLAB_POST_REACTION (POST_ID, USER_ID, REACTION_ID, CHG_DATE) VALUES (?,?,?,?)";
		try{
			connDriver 		= new ConnDriver();
			connection 		= connDriver.getConnectDB(userInfoBean.getTransDB());
			preparedStatement = connection.prepareStatement( sqlQuery );

			Timestamp currDate		= new Timestamp( System.currentTimeMillis() );
			BaseLogger.log( "3", null, null,
					"Timestamp(System.currentTimeMillis()) :: "+new Timestamp( System.currentTimeMillis() ) );
			preparedStatement.setString( 1, postId.trim() );
			preparedStatement.setString( 2, userInfoBean.getLoginCode().trim() );
			preparedStatement.setString( 3, reactionId.trim() );
			preparedStatement.setTimestamp( 4, currDate );
			affectedRows	= preparedStatement.executeUpdate();
			BaseLogger.log( "3", null, null, "affectedRows :: "+affectedRows );
			if ( affectedRows > 0 )
			{
				connection.commit();		
			} 
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}
				if ( connection != null )
				{
					connection.close();
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :generateLog :\n" + e.getMessage() );
			}
		}
		/* The new reaction is counted (+1) in the post's JSON reaction summary
		 * by updateReationSummary() */
		updateReationSummary( postId, reactionId, userInfoBean.getTransDB() );
		return String.valueOf( affectedRows );
	}

	/*
	 * updateReationSummary counts a new reaction of the given reaction id on a post and stores
	 * the JSON object of counts per reaction id with the post
	 * */
	private void updateReationSummary( String postId, String reactionId, String driver ) throws ITMException
	{
		ConnDriver	connDriver		= null;
		Connection	connection      = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try
		{
			connDriver 		= new ConnDriver();
			connection 		= connDriver.getConnectDB(driver );
			String sqlQuery = "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID=?";
			preparedStatement = connection.prepareStatement( sqlQuery );
			preparedStatement.setString( 1, postId );
			resultSet = preparedStatement.executeQuery();
			String reactionSummary	= null;
			if ( resultSet.next() )
			{
				reactionSummary = resultSet.getString( "REACTION_SUMMARY" );
			}
			preparedStatement.close();
			preparedStatement = null;
			if( reactionSummary == null )
			{
				JSONObject object	= new JSONObject();
				// every reaction starts at zero
				object.put( "1", 0 );
				object.put( "2", 0 );
				object.put( "3", 0 );
				object.put( "4", 0 );
				object.put( "5", 0 );
				object.put( "6", 0 );
				object.put( reactionId, 1 );
				BaseLogger.log( "3", null, null, "JSON DATA SET FOR NULL : "+object );
				String SQL	= "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
				preparedStatement = connection.prepareStatement( SQL );
				BaseLogger.log( "3", null, null, "UPDATE FOR NULL "+preparedStatement );
				preparedStatement.setString( 1, object.toString());
				preparedStatement.setString( 2, postId);
				preparedStatement.executeUpdate();
				connection.commit();
			}
			else
			{
				JSONObject object  = new JSONObject( reactionSummary );
				int count	= object.getInt( reactionId );
				count++;
				object.put( reactionId, count );
				BaseLogger.log( "3", null, null, "JSON DATA FOR NOT NULL : "+object );
				String SQL	= "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
				preparedStatement = connection.prepareStatement( SQL );
				BaseLogger.log( "3", null, null, "COLLAB_POST UPDATE FOR NOT NULL   "+preparedStatement );
				preparedStatement.setString( 1, object.toString() );
				preparedStatement.setString( 2, postId );
				preparedStatement.executeUpdate();
				connection.commit();
			}
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			BaseLogger.log("0",null,null,"SQLException in updateReationSummary : " +e.getMessage());
			throw new ITMException(e);
		}
		catch( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception in updateReationSummary :" +e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if ( resultSet != null )
				{
					resultSet.close();
				}
				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}
				if ( connection != null )
				{
					connection.close();
				}
			}
			catch (SQLException e) 
			{
				BaseLogger.log("0",null,null,"Exception SocailEntEJb :: updateReationSummary : connection_not_Closed"+e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
	}
	
	/*
	 * Returns the reaction counts of a post, each with the list of users
	 * who gave that reaction, as JSON
	 */
	@SuppressWarnings( "resource" )
	public String getReactionsData( String postId, UserInfoBean userInfoBean 	)
			throws RemoteException, Exception
			{
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		ConnDriver	connDriver	 = null;
		String sqlQuery	     	= "";
		String returnString= null;

		Map<String,JSONArray> tempMap	= new HashMap<String,JSONArray>();

		try 
		{
			connDriver	= new ConnDriver();
			conn		= connDriver.getConnectDB( userInfoBean.getTransDB() );
			sqlQuery	= "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID=?";
			st 			= conn.prepareStatement( sqlQuery );
			st.setString( 1, postId );
			rs 			= st.executeQuery();
			String reactionSummury	= null;
			if (rs.next()) 
			{
				reactionSummury	= rs.getString("REACTION_SUMMARY");
			}

			if( reactionSummury != null && !"".equals( reactionSummury.trim() ) )
			{
				JSONObject summeryData  = new JSONObject( reactionSummury );
				JSONObject finalObject 	= new JSONObject();
				Iterator<String> keysIter0	= summeryData.keys();
				while (keysIter0.hasNext() ) 
				{
					String key	= keysIter0.next();
					JSONObject jObj = new JSONObject();
					jObj.put( "count", summeryData.getInt( key ) );
					finalObject.put( key, jObj );
				}
				StringBuilder builder = new StringBuilder();
				builder.append("SELECT collab_post_reaction.reaction_id, collab_post_reaction.user_id, users.name, collab_post_reaction.chg_date from ")
				.append("collab_post_reaction INNER JOIN users ")
				.append("ON trim(collab_post_reaction.user_id) = trim(users.code) ")
				.append("where post_id = ?");

				sqlQuery	= builder.toString();
				st.close();
				st = null;
				rs.close();
				rs = null;
				st = conn.prepareStatement( sqlQuery );
				st.setString( 1, postId );
				rs = st.executeQuery();

				while (rs.next()) 
				{
					String rectionId = rs.getString("reaction_id");
					String userId = rs.getString("user_id");
					String userName = rs.getString("name");
					long time = rs.getDate("chg_date").getTime(); 
					JSONArray jArray;
					jArray = tempMap.get(rectionId);
					if(jArray == null)
					{
						jArray	= new JSONArray();
					}

					JSONObject userObject = new JSONObject();
					userObject.put("userId", userId);
					userObject.put("userName", userName);
					userObject .put("addTimestamp", time);
					jArray.put(userObject);
					tempMap.put(rectionId, jArray);
				}
				Iterator<String> keysIter1	= finalObject.keys();
				while (keysIter1.hasNext()) 
				{
					String key = keysIter1.next();
					JSONObject object = finalObject.getJSONObject(key);
					JSONArray usersListArray = tempMap.get(key);
					object.put("usersList", usersListArray);
				}

				returnString	= finalObject.toString();
				BaseLogger.log( "3", null, null, "Final Data : "+returnString);
			}
		}
		catch (Exception ex)
		{
			BaseLogger.log("0", null, null, "Exception in :: SocialEntEJB: getReactionsData() "+ex );
			return "{}";
		}
		finally
		{
			try 
			{
				if ( rs != null )
				{
					rs.close();
				}
				if ( st != null )
				{
					st.close();
				}
				if ( conn != null )
				{
					conn.close();
				}
			}
			catch (Exception e) 
			{
			}
		}

		return returnString;
	}
	
	/*
	 * Replaces a user's reaction on a collab doc post, so that each user keeps
	 * a single entry for each collab doc in the table.
	 * */
	public String updateReaction( UserInfoBean userInfoBean, String postId, String newReactionId, String prevReactionId ) 
			throws RemoteException, Exception
			{
		Connection			connection	= null;
		PreparedStatement	preparedStatement	= null;
		ConnDriver			connDriver	= null;
		int returnupdateReaction 		= 0;
		try
		{
			connDriver	= new ConnDriver();
			connection 	= connDriver.getConnectDB(userInfoBean.getTransDB());
			String sqlQuery	= "UPDATE COLLAB_POST_REACTION SET REACTION_ID = ?," +
			"CHG_DATE = SYSDATE WHERE POST_ID=? AND " +
			"USER_ID=?";
			preparedStatement	= connection.prepareStatement( sqlQuery );
			preparedStatement.setString( 1, newReactionId.trim() );
			preparedStatement.setString( 2, postId.trim() );
			preparedStatement.setString( 3, userInfoBean.getLoginCode().trim() );
			returnupdateReaction	= preparedStatement.executeUpdate();
			connection.commit();
			updateReactionCount( userInfoBean, postId, prevReactionId, newReactionId );
			BaseLogger.log( "3", null, null, "In SocialEnt EJB :: updateReaction : NewReactionId"+newReactionId );
		}
		catch( Exception e )
		{
			BaseLogger.log("0", null, null, "Exception in SocialEntEJB :: updateReaction() : "+e.getMessage() );
		}
		finally
		{
			try
			{
				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}

				if ( connection != null )
				{
					connection.close();
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :generateLog :\n" + e.getMessage() );
			}
		}
		return	String.valueOf( returnupdateReaction );
			}

	/*
	 * updateReactionCount moves one count in the post's JSON reaction summary from the
	 * previous reaction id (never below zero) to the new reaction id
	 * */
	private String updateReactionCount( UserInfoBean userInfoBean, String postId, String prevReactionId,
			String newReactionId )
			{
		ConnDriver	connDriver		 	= null;
		Connection 	connection			= null;
		PreparedStatement preparedStatement	= null;
		ResultSet resultSet 				= null;
		String summary	 					= null;
		String sqlQuery 					= null;
		try 
		{
			connDriver 	= new ConnDriver();
			connection 	= connDriver.getConnectDB(userInfoBean.getTransDB() );
			sqlQuery	= "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID = ?";
			preparedStatement	= connection.prepareStatement( sqlQuery );
			preparedStatement.setString( 1, postId.trim() );
			resultSet	= preparedStatement.executeQuery();
			if( resultSet.next() )
			{
				summary	= resultSet.getString( "REACTION_SUMMARY" );
			}  
			preparedStatement.close(); 
			preparedStatement	= null;
			if( summary != null )
			{
				JSONObject jsonObject	= new JSONObject( summary );
				int oldCount	= jsonObject.getInt( prevReactionId );
				if( oldCount > 0 )
				{
					oldCount--;
				}
				jsonObject.put( prevReactionId, oldCount );
				int newCount = jsonObject.getInt( newReactionId );
				newCount++;
				jsonObject.put( newReactionId, newCount );
				String sqlUpadte = "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
				preparedStatement = connection.prepareStatement( sqlUpadte );
				preparedStatement.setString( 1, jsonObject.toString().trim() );
				preparedStatement.setString( 2, postId.trim() );
				preparedStatement.executeUpdate();
				connection.commit();

			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in SocialEntEJB ::updateReactionCount(): "+e.getMessage() );
		}
		finally
		{
			try
			{
				if ( resultSet != null )
				{
					resultSet.close();
				}

				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}

				if ( connection != null )
				{
					connection.close();
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :generateLog :\n" + e.getMessage() );
			}
		}
		return resultSet+"";
			}
	
}
