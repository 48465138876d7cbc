/*
 * Maps one row of USER_TASKS to an object that JPA/Hibernate persists, Hibernate Search indexes,
 * and JAXB can marshal under the root element userTasks. A row holds a task with its type, domain,
 * code, assigned user, expected completion date, current status and completion remarks. tranId
 * alone is the identifier, and refSer with refId are kept as two plain strings rather than a
 * mapped relation. Besides plain accessors, toJson and toString both build an org.json JSONObject
 * by reflecting over the public getters, so adding, renaming or removing a getter changes their
 * output.
 */
package ibase.hibernate.bean;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;
import org.json.JSONObject;

@Indexed
@Entity
@Table(name = "USER_TASKS")
@XmlRootElement(name = "userTasks")
public class UserTask {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored in the search index and not analyzed, so a task is matched only by its exact tranId,
	 * and the value can be read from the index directly.
	 */
	@Id
	@Field(store = Store.YES, analyze = Analyze.NO)
	@Column(name = "TRAN_ID")
	private String tranId;
	@Column(name = "TRAN_DATE")
	private Date tranDate;
	@Column(name = "USER_ID")
	private String userId;
	@Column(name = "TASK_DESCR")
	private String taskDescr;
	@Column(name = "TASK_TYPE")
	private String taskType;
	@Column(name = "TASK_DOMAIN")
	private String taskDomain;
	@Column(name = "TASK_CODE")
	private String taskCode;
	/**
	 * A second user column, separate from userId; the two are set independently, and nothing here
	 * requires them to differ.
	 */
	@Column(name = "USER_ID__ASSIGNED")
	private String userIdAssigned;
	@Column(name = "EXP_COMPL_DATE")
	private Date expComplDate;
	@Column(name = "CURR_STATUS")
	private String currStatus;
	@Column(name = "STATUS_DATE")
	private Date statusDate;
	@Column(name = "COMPL_REMARKS")
	private String complRemarks;
	@Column(name = "ADD_DATE")
	private Date addDate;
	@Column(name = "ADD_USER")
	private String addUser;
	/**
	 * refSer and refId are plain strings with no relationship mapping, so JPA neither loads nor
	 * checks the record they refer to.
	 */
	@Column(name = "REF_SER")
	private String refSer;
	@Column(name = "REF_ID")
	private String refId;
	@Column(name = "ADD_TERM")
	private String addTerm;
	@Column(name = "CHG_DATE")
	private Date chgDate;
	@Column(name = "CHG_USER")
	private String chgUser;
	@Column(name = "CHG_TERM")
	private String chgTerm;

	public String getAddTerm() {
		return addTerm;
	}

	public void setAddTerm(String addTerm) {
		this.addTerm = addTerm;
	}

	public String getRefId() {
		return refId;
	}

	public String getRefSer() {
		return refSer;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRefSer(String refSer) {
		this.refSer = refSer;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getTranId() {
		return tranId;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}

	public Date getTranDate() {
		return tranDate;
	}

	public void setTranDate(Date tranDate) {
		this.tranDate = tranDate;
	}

	public String getTaskDescr() {
		return taskDescr;
	}

	public void setTaskDescr(String taskDescr) {
		this.taskDescr = taskDescr;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskDomain() {
		return taskDomain;
	}

	public void setTaskDomain(String taskDomain) {
		this.taskDomain = taskDomain;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getUserIdAssigned() {
		return userIdAssigned;
	}

	public void setUserIdAssigned(String userIdAssigned) {
		this.userIdAssigned = userIdAssigned;
	}

	public Date getExpComplDate() {
		return expComplDate;
	}

	public void setExpComplDate(Date expComplDate) {
		this.expComplDate = expComplDate;
	}

	public String getCurrStatus() {
		return currStatus;
	}

	public void setCurrStatus(String currStatus) {
		this.currStatus = currStatus;
	}

	public Date getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	public String getComplRemarks() {
		return complRemarks;
	}

	public void setComplRemarks(String complRemarks) {
		this.complRemarks = complRemarks;
	}

	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public Date getChgDate() {
		return chgDate;
	}

	public void setChgDate(Date chgDate) {
		this.chgDate = chgDate;
	}

	public String getChgUser() {
		return chgUser;
	}

	public void setChgUser(String chgUser) {
		this.chgUser = chgUser;
	}

	public String getChgTerm() {
		return chgTerm;
	}

	public void setChgTerm(String chgTerm) {
		this.chgTerm = chgTerm;
	}

	/**
	 * Produces a line break, then "UserTask.toString >> [", then the JSON of this object, then
	 * "]". For tranId T1 and userId U1 this reads like [{"tranId":"T1","userId":"U1",...}], with
	 * no fixed key order. Getters that return null are left out of the JSON, and every public
	 * getter is called again on each call.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("\n UserTask.toString >> [")
				.append(new JSONObject(this).toString()).append("]").toString();

	}

	/**
	 * No-argument constructor used by JPA and JAXB to create an empty instance before filling in
	 * its fields.
	 */
	public UserTask() {

	}

	/**
	 * The parameter order differs from the field order: taskDescr comes before userId here, while
	 * the fields declare userId first, so callers must follow this signature rather than the field
	 * list.
	 */
	public UserTask(String tranId, Date tranDate, String taskDescr,
			String userId, String taskType, String taskDomain, String taskCode,
			String userIdAssigned, Date expComplDate, String currStatus,
			Date statusDate, String complRemarks, Date addDate,
			String addUser, String refSer, String refId, String addTerm,
			Date chgDate, String chgUser, String chgTerm) {
		super();
		this.tranId = tranId;
		this.tranDate = tranDate;
		this.userId = userId;
		this.taskDescr = taskDescr;
		this.taskType = taskType;
		this.taskDomain = taskDomain;
		this.taskCode = taskCode;
		this.userIdAssigned = userIdAssigned;
		this.expComplDate = expComplDate;
		this.currStatus = currStatus;
		this.statusDate = statusDate;
		this.complRemarks = complRemarks;
		this.addDate = addDate;
		this.addUser = addUser;
		this.refSer = refSer;
		this.refId = refId;
		this.addTerm = addTerm;
		this.chgDate = chgDate;
		this.chgUser = chgUser;
		this.chgTerm = chgTerm;
	}

	/**
	 * Builds a new JSONObject from the getters on every call, so later setter calls on this task
	 * do not change an object that was already returned.
	 */
	public JSONObject toJson() {
		return new JSONObject(this);
	}

}
