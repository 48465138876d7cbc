package ibase.webitm.notification.ejb;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One notification message as NotificationEJB stores it (NOTIFICATION_MSG, one NOTIFICATION_LOG
 * row per recipient): its id, text, sender, time, the reference it is about (series, id, line),
 * where it comes from (the open target, e.g. S social, W workflow, D data model) and its XML
 * data. The status is the one given to the recipients' log rows: 0, unread.
 */
public class NotificationMessage implements Serializable {

	/**
	 * Stays 0 until setId is called.
	 */
	private long id;
	private String message;
	private String fromCode;
	/**
	 * Null until setTime is called.
	 */
	private Timestamp time;
	private String refId;
	private String refSer;
	/**
	 * Stays 0 unless setLineNo is called.
	 */
	private int lineNo;
	private String msgOrigin;
	private String xmlData;
	/**
	 * There is no setter, so every instance reports 0 (unread), the status given to each
	 * recipient's log row.
	 */
	private int status = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFromCode() {
		return fromCode;
	}

	public void setFromCode(String fromCode) {
		this.fromCode = fromCode;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getRefSer() {
		return refSer;
	}

	public void setRefSer(String refSer) {
		this.refSer = refSer;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public String getMsgOrigin() {
		return msgOrigin;
	}

	public void setMsgOrigin(String msgOrigin) {
		this.msgOrigin = msgOrigin;
	}

	public String getXmlData() {
		return xmlData;
	}

	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}

	public int getStatus() {
		return status;
	}
}
