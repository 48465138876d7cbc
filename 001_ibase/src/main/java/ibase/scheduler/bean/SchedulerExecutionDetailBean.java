package ibase.scheduler.bean;

/**
 * This class contains the scheduler execution details such as scheduler Name, execution details, ..
 */
public class SchedulerExecutionDetailBean
{
	private String tranId;
	private String schId;
	private String schedulerName;
	private String schType;
	private String paramInfo;
	/**
	 * The upper-case name is used as is. The curStatus setter and getter map onto it, so a rename
	 * must keep both accessors in step.
	 */
	private String CurStatus;
	/**
	 * Kept as text exactly as supplied. No parsing or ordering against endDate happens here.
	 */
	private String startDate;
	private String endDate;
	private String endResult;
	private String errInfo;
	private String execUser;
	private String execTerm;
	/**
	 * Kept separately from schId, and nothing here keeps the two equal. Callers must fill
	 * whichever one the reader expects.
	 */
	private String scheduleID;
	/**
	 * Stored without interpretation. The setter and getter only copy the value.
	 */
	private String repfrec;
	/**
	 * Plain text like the other dates, so comparing or sorting by it needs parsing elsewhere.
	 */
	private String nextDueDate;
	
	/**
     * Method for setting the transaction ID
     * @param  tranId
     */	
	public void setTranId(String tranId) {
		this.tranId = tranId;
	}
	
	/**
     * Method for getting the transaction ID
     * @return tranId
     */	
	public String getTranId() {
		return tranId;
	}
	
	/**
     * Method for setting Scheduler Name
     * @param  schedulerName
     */	
	public void setSchedulerName(String schedulerName) {
		this.schedulerName = schedulerName;
	}
	
	/**
     * Method for getting Scheduler name
     * @return schedulerName
     */	
	public String getSchedulerName() {
		return schedulerName;
	}
	
	/**
     * Method for setting Scheduler id
     * @param   schId
     */	
	public void setSchId(String schId) {
		this.schId = schId;
	}
	
	
	/**
     * Method for getting Scheduler id 
     * @return   schId
     */	
	public String getSchId() {
		return schId;
	}
	
	/**
     * Method for setting Schedule type
     * @param    schType
     */	
		
	public void setSchType(String schType) {
		this.schType = schType;
	}
	
	/**
     * Method for get Scheduler Type
     * @return   schType
     */		

	public String getSchType() {
		return schType;
	}
	
	/**
     * Method for setting Parameter values
     * @param  paramInfo
     */	
	public void setParamInfo(String paramInfo) {
		this.paramInfo = paramInfo;
	}
	
	/**
     * Method for getting Parameter info
     * @return   paramInfo
     */	
	public String getParamInfo() {
		return paramInfo;
	}
	
	/**
     * Method for setting the CurrentStatus
     * @param  curStatus
     */	
	public void setCurStatus(String curStatus) {
		CurStatus = curStatus;
	}
	
	/**
     * Method for getting the Current Status
     * @return  CurStatus
     */	
	public String getCurStatus() {
		return CurStatus;
	}
	
	/**
     * Method for setting the scheduler Start date
     * @param  startDate
     */	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	/**
     * Method for getting the Start Date
     * @return  startDate
     */	
	public String getStartDate() {
		return startDate;
	}
	
	/**
     * Method for setting the scheduler End date
     * @param  endDate
     */	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	/**
     * Method for getting the End Date
     * @return  endDate
     */	
	public String getEndDate() {
		return endDate;
	}
	
	/**
     * Method for setting the End Result
     * @param endResult
     */	
	public void setEndResult(String endResult) {
		this.endResult = endResult;
	}
		
	/**
     * Method for getting the End Result
     * @return endResult
     */	
		
	public String getEndResult() {
		return endResult;
	}
	
	/**
     * Method for setting the Error Info
     * @param  errInfo
     */	
	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}
	
	/**
     * Method for getting the Error Info
     * @return  errInfo
     */	
	public String getErrInfo() {
		return errInfo;
	}
	
	/**
     * Method for setting the executing user
     * @param  execUser
     */	
	public void setExecUser(String execUser) {
		this.execUser = execUser;
	}
	
	/**
     * Method for getting the executing user
     * @return  execUser
     */	
	public String getExecUser() {
		return execUser;
	}
	
	/**
     * Method for setting the Execution term
     * @param  execTerm
     */	
	public void setExecTerm(String execTerm) {
		this.execTerm = execTerm;
	}
	
	/**
     * Method for getting the Execution term
     * @return  execTerm
     */	
	public String getExecTerm() {
		return execTerm;
	}

	/**
     * Method for setting the Schedule id
     * @param   scheduleID
     */	
	public void setScheduleID(String scheduleID) {
		this.scheduleID = scheduleID;
	}
	
	/**
     * Method for getting the Schedule id
     * @return  scheduleID
     */	
	public String getScheduleID() {
		return scheduleID;
	}
	
	/**
     * Method for setting the repfrec
     * @param   repfrec
     */	
	public void setRepfrec(String repfrec) {
		this.repfrec = repfrec;
	}
	
	/**
     * Method for getting the repfrec
     * @return  repfrec
     */	
	public String getRepfrec() {
		return repfrec;
	}

	/**
     * Method for setting the next due date 
     * @param   nextDueDate
     */	
	public void setNextDueDate(String nextDueDate) {
		this.nextDueDate = nextDueDate;
	}
	
	/**
     * Method for getting next due date
     * @return  nextDueDate
     */	
	public String getNextDueDate() {
		return nextDueDate;
	}


}
