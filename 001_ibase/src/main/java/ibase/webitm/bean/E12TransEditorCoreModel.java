package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;

import javax.naming.InitialContext;

/**
 * Use a Core Model where you need to interact with the Server side (EJB) 
 * for most of the Operations.
 */

public class E12TransEditorCoreModel implements Serializable 
{
	/**
	 * Core Model holds the following info
	 * UserInfo, Editor, ObjName, coreModelId
	 */
	private UserInfoBean userInfo = null;
	/**
	 * The no-arg constructor sets this to null, so the "" default only lasts until the constructor
	 * body runs.
	 */
	private String objName = "";
	/**
	 * This editor name is sent to the stateful EJB in setUserInfo unless setEditor is called
	 * before it.
	 */
	private String editor = "MobEditor";
	/**
	 * -1 means no id has been set yet. It is only copied to the EJB when the stateful bean is
	 * first created, so later calls to setCoreModelId do not reach it.
	 */
	private int coreModelId = -1;
	private MasterStatefulRemote masterStateful = null;

	public E12TransEditorCoreModel() {
		this( null );
	}
	
	public E12TransEditorCoreModel(String objName) {
		this.objName = objName;
	}
	
	/**
	 * Method to get the Object for the Logged in User
	 * @return UserInfoBean
	 */
	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	/**
	 * This will create the Stateful from the EJB Call
	 */
	public void setUserInfo(UserInfoBean userInfo) throws ITMException {
		
		// The remote stateful bean is looked up only once per model. Later calls replace the local
		// userInfo but do not push it to the existing bean.
		try {
			BaseLogger.log( "3", userInfo, null, "In E12TransEditorCoreModel : setUserInfo" );
			// Throw an Exception if userInfo is NULL
			if( userInfo == null )
				throw new Exception("Invalid UserInfo");
			else
				this.userInfo = userInfo;
	
			if( this.masterStateful == null ) {
				BaseLogger.log( "3", userInfo, null, "In E12TransEditorCoreModel : setUserInfo : masterStateful is null" );
				//===========================================================================================
				// Getting Reference to MasterStatefulEJB
				//===========================================================================================
				InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
				// JNDI name of the remote stateful bean; the lookup needs the connection
				// properties from AppConnectParm.
				masterStateful = (MasterStatefulRemote)ctx.lookup("ibase/MasterStatefulEJB/remote");
				
				//===========================================================================================
				// Set the UserInfo at the MasterStatefulEJB
				//===========================================================================================
				masterStateful.setUserInfo( userInfo );
				
				//===========================================================================================
				// Set the CoreModelID and the Editor in MasterStatefulEJB
				//===========================================================================================
				masterStateful.setCoreModelId( coreModelId );
				masterStateful.setEditor( getEditor() );
			}
		}
		catch(ITMException itme) {
			// Rethrown as is, so an ITMException is not wrapped a second time.
			throw itme;
		} catch(Exception e){
			throw new ITMException(e);
		}
	}

	/**
	 * Method to get the Object assigned for the this Model
	 * @return String
	 */
	public String getObjName() {
		return objName;
	}

	/**
	 * Setting the Object assigned for the Model
	 * @param objName
	 * @throws ITMException
	 */
	public void setObjName(String objName) throws ITMException {
		try {
			this.objName = objName;
			BaseLogger.log( "3", userInfo, null, "In E12TransEditorCoreModel : setObjName" );
		} catch(Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * Method to get a unique ModelID for the CoreModel Actions
	 * @return int
	 */
	public int getCoreModelId() {
		return coreModelId;
	}

	/**
	 * Method to set a unique ModelID for the CoreModel Actions
	 * @param coreModelId
	 */
	public void setCoreModelId(int coreModelId) {
		try {
			this.coreModelId = coreModelId;
		} catch(Exception e) {
			e.printStackTrace( );
		}
	}

	/**
	 * Method self explanatory, removes all the resources
	 */
	public void remove() {
		
		// Clears local state first. The remote bean is released only if one was created, and any
		// failure is just printed, so remove() never throws.
		try {
			userInfo = null;
			objName = null;
			if(masterStateful != null) {
				masterStateful.remove();
				masterStateful = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This will return the Instance of the Object
	 * @return MasterStatefulRemote
	 */
	public MasterStatefulRemote getMasterStateful() {
		return masterStateful;
	}

	/**
	 * This will set the Instance of the Object	 
	 */
	public void setMasterStateful(MasterStatefulRemote masterStateful) {
		this.masterStateful = masterStateful;
	}
	
	/**
	 * Returns the Editor
	 * @return String
	 */
	public String getEditor() {
		return editor;
	}
	/**
	 * Sets the Editor Value
	 * @param editor
	 */
	public void setEditor(String editor) {
		this.editor = editor;
	}

}
