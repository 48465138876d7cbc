package ibase.system.config;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds one statement's SQL, timing, status ("dirty" after an execute, "clean" after close) and
 * call site. Entries live in the statement map of the ConnectionMonitor that the shared connection
 * cache holds for the statement's connection, keyed by statement id.
 */
public class StatementMonitor {

	private String connectionId;
	private String statementId;
	private String statementType;
	private String sql;
	private String status;
	private Date startTime;
	private Date endTime;
	private String className;
	private String methodName;
	private int lineNo;
	private String stackTrace;
	/**
	 * An instance field because SimpleDateFormat is not thread-safe; each monitor formats only its
	 * own dates.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat(CommonConstants.APPL_DATETIME_FORMAT);

	/**
	 * Nothing is checked here. Null text fields come out as "null" in toString.
	 */
	public StatementMonitor(String connectionId, String statementId, String statementType, String sql, String status, Date startTime, Date endTime, String className, String methodName, int lineNo, String stackTrace) {
		this.connectionId = connectionId;
		this.statementId = statementId;
		this.statementType = statementType;
		this.sql = sql;
		this.status = status;
		this.startTime = startTime;
		this.endTime = endTime;
		this.className = className;
		this.methodName = methodName;
		this.lineNo = lineNo;
		this.stackTrace = stackTrace;
	}

	public String getStatementId() {
		return statementId;
	}

	public String getStatementType() {
		return statementType;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Records this statement in the cached ConnectionMonitor of its connection. A statement already
	 * recorded keeps its first start time, and its SQL when this update carries none (close); the
	 * status, end time and call site are this update's. A connection that the cache does not hold
	 * is not tracked, so nothing is recorded for it. Failures are logged and swallowed, so
	 * monitoring never makes a statement call fail.
	 */
	public void updateStatementMonitorDetails() {
		try {
			// CACHE_OPT 0 means the connection cache is off, so nothing is recorded.
			if (CommonConstants.CACHE_OPT != 0) {
				// The cache bean is looked up once, in ConnectionMonitor's static block.
				if (ConnectionMonitor.infinispanLocalObj != null) {
					// Only connections registered on open have an entry; statements of any other
					// connection are dropped.
					if (ConnectionMonitor.infinispanLocalObj.containsConnInfo(connectionId)) {
						ConnectionMonitor connectionMonitor = ConnectionMonitor.infinispanLocalObj.getConnInfo(connectionId);
						if (connectionMonitor != null) {
							HashMap<String, StatementMonitor> statementMap = connectionMonitor.getStatementMap();
							StatementMonitor recordedMonitor = statementMap.get(statementId);
							if (recordedMonitor != null) {
								if (recordedMonitor.startTime != null) {
									// The first start time is kept, so the entry spans from the
									// first execute to the close.
									this.startTime = recordedMonitor.startTime;
								}
								// A close carries no SQL, so the SQL recorded at execute stays.
								if (this.sql == null || this.sql.length() == 0) {
									this.sql = recordedMonitor.sql;
								}
							}
							// Replaces any earlier entry of this id: the map holds one monitor per
							// statement id, always the latest update.
							statementMap.put(statementId, this);
							// Stored again so that a remote cache also gets the changed entry.
							ConnectionMonitor.infinispanLocalObj.putConnInfo(connectionId, connectionMonitor);
							recordedMonitor = null;
							statementMap = null;
							connectionMonitor = null;
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in updateStatementMonitorDetails:[" + e.getMessage() + "]");
			// Logged and printed only; the statement call that triggered the update goes on.
			e.printStackTrace();
		}
	}

	/**
	 * The inner part of the statementDetails element that ConnectionMonitor.toString writes.
	 */
	@Override
	public String toString() {
		// A missing time is written as an empty element, not as "null".
		String startTime = "";
		String endTime = "";

		if (this.startTime != null) {
			startTime = dateFormat.format(this.startTime);
		}
		if (this.endTime != null) {
			endTime = dateFormat.format(this.endTime);
		}

		StringBuffer statementMonitorDetailsBuf = new StringBuffer();
		statementMonitorDetailsBuf.append("<connectionId>");
			// Values are written raw inside CDATA, so the < and & of SQL text need no escaping.
			statementMonitorDetailsBuf.append("<![CDATA[" + connectionId + "]]>");
		statementMonitorDetailsBuf.append("</connectionId>");
		statementMonitorDetailsBuf.append("<sql>");
			statementMonitorDetailsBuf.append("<![CDATA[" + sql + "]]>");
		statementMonitorDetailsBuf.append("</sql>");
		statementMonitorDetailsBuf.append("<startTime>");
			statementMonitorDetailsBuf.append("<![CDATA[" + startTime + "]]>");
		statementMonitorDetailsBuf.append("</startTime>");
		statementMonitorDetailsBuf.append("<endTime>");
			statementMonitorDetailsBuf.append("<![CDATA[" + endTime + "]]>");
		statementMonitorDetailsBuf.append("</endTime>");
		statementMonitorDetailsBuf.append("<className>");
			statementMonitorDetailsBuf.append("<![CDATA[" + className + "]]>");
		statementMonitorDetailsBuf.append("</className>");
		statementMonitorDetailsBuf.append("<methodName>");
			statementMonitorDetailsBuf.append("<![CDATA[" + methodName + "]]>");
		statementMonitorDetailsBuf.append("</methodName>");
		statementMonitorDetailsBuf.append("<lineNo>");
			// lineNo is an int, so it is always written, 0 included.
			statementMonitorDetailsBuf.append("<![CDATA[" + lineNo + "]]>");
		statementMonitorDetailsBuf.append("</lineNo>");
		statementMonitorDetailsBuf.append("<stackTrace>");
			statementMonitorDetailsBuf.append("<![CDATA[" + stackTrace + "]]>");
		statementMonitorDetailsBuf.append("</stackTrace>");

		return statementMonitorDetailsBuf.toString();
	}
}
