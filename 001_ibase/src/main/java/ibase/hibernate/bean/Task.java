package ibase.hibernate.bean;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task (TASKS) owned by one user and assigned to another, attached to a reference (REF_SER, REF_ID).
 */
@Entity
@Table(name = "TASKS")
public class Task {

	/**
	 * taskId has no generator and must be set before saving.
	 */
	@Id
	@Column(name = "TASK_ID")
	private String taskId;

	@Column(name = "REF_SER")
	private String refSer;

	@Column(name = "REF_ID")
	private String refId;

	@Column(name = "DESCR")
	private String descr;

	@Column(name = "USER_ID__OWN")
	private String userIdOwn;

	@Column(name = "USER_ID__ASG")
	private String userIdAsg;

	@Column(name = "STATUS")
	private String status;

	@Column(name = "ADD_DATE")
	private Date addDate;

	@Column(name = "ADD_USER")
	private String addUser;

	@Column(name = "ADD_TERM")
	private String addTerm;

	@Column(name = "CHG_DATE")
	private Date chgDate;

	@Column(name = "CHG_USER")
	private String chgUser;

	@Column(name = "CHG_TERM")
	private String chgTerm;

	/**
	 * The mapping is on fields, so Hibernate does not need the getters that are absent here.
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setRefSer(String refSer) {
		this.refSer = refSer;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public void setUserIdOwn(String userIdOwn) {
		this.userIdOwn = userIdOwn;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public void setAddTerm(String addTerm) {
		this.addTerm = addTerm;
	}

	public void setChgTerm(String chgTerm) {
		this.chgTerm = chgTerm;
	}

	/**
	 * Copies the task's fields given in the JSON (descr, userIdAsg, status) and stamps the change
	 * with the user and the time.
	 */
	public void toTask(JSONObject taskData, String loginCode) throws JSONException {
		// optString falls back to the current value when the key is absent or JSON null, so a
		// partial JSON changes only the keys it has. Other JSON values are stored as text, e.g.
		// status 1 becomes "1".
		descr = taskData.optString("descr", descr);
		userIdAsg = taskData.optString("userIdAsg", userIdAsg);
		status = taskData.optString("status", status);
		// The change is stamped even when no field changed. chgTerm is left as it was.
		chgUser = loginCode;
		chgDate = new Date();
	}
}
