package ibase.webitm.bean;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.utility.ITMException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Per-request state of the simple transaction editor: the signed-in user, the HTTP session,
 * the object being edited and the beans that read its metadata and blank detail doms.
 */
public class SimpleTransactionEditorBean {

	private final String XTRA_PARAMS_SEPARATOR = "~~";

	private String objName = "";

	private HttpSession session = null;

	private UserInfoBean userInfo = null;

	private String editor = "WebSimpleEditor";

	private DBAccessEJB dbAccess = null;

	private MasterDataStatefulEJB masterDataStatefulEJB = null;

	/**
	 * Both EJBs are created once per bean; if either fails, construction fails with ITMException.
	 */
	public SimpleTransactionEditorBean() throws ITMException {
		try {
			dbAccess = new DBAccessEJB();
			masterDataStatefulEJB = new MasterDataStatefulEJB();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :SimpleTransactionEditorBean :" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// Sets the user info from the USER_INFO attribute of the request's session
	public void setUserInfo(HttpServletRequest request) throws ITMException {
		try {
			// getSession creates a session when the request has none, so a new session leaves
			// userInfo null.
			HttpSession reqSession = request.getSession();
			if (reqSession == null) {
				throw new Exception("Invalid Session");
			}
			this.userInfo = (UserInfoBean) reqSession.getAttribute("USER_INFO");
			// A null user info is accepted here; SimpleTransactionEditorModel.getXtraParams
			// refuses it later.
			if (this.userInfo != null) {
				BaseLogger.log("3", this.userInfo, null, "SimpleTransactionEditorBean user [" + this.userInfo.getLoginCode() + "]");
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	public UserInfoBean getUserInfo() {
		return this.userInfo;
	}

	public void setSession(HttpSession session) {
		// Set on its own; setUserInfo does not keep the request's session.
		this.session = session;
	}

	public HttpSession getSession() {
		return this.session;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	// Separator of the key=value pairs in the extra parameters sent with system events
	public String getXTRA_PARAMS_SEPARATOR() {
		return this.XTRA_PARAMS_SEPARATOR;
	}

	public DBAccessEJB getDbAccess() {
		return this.dbAccess;
	}

	public MasterDataStatefulEJB getMasterDataStatefulLocal() {
		return this.masterDataStatefulEJB;
	}

	public String getEditor() {
		return this.editor;
	}
}
