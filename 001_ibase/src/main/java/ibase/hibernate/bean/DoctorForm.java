/*
 * Holds one doctor visit-place row for Hibernate to save. Callers fill it through setters, while
 * Hibernate reads and writes the annotated fields directly because the @Id marks sit on fields, so
 * the only getter is getLineNo. Both scCode and lineNo carry @Id, so a row is identified only by
 * the pair.
 */
package ibase.hibernate.bean;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A visit place and weekly visiting hours of a doctor (DOCTOR_VISIT_PLACE), one row per day of the
 * week, keyed by the doctor's code and a line number.
 */
@Entity
@Table(name = "DOCTOR_VISIT_PLACE")
public class DoctorForm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With lineNo below, this is one half of the two-part key: two rows may share a scCode as long
	 * as their lineNo differs.
	 */
	@Id
	@Column(name = "SC_CODE")
	private String scCode;

	@Id
	@Column(name = "LINE_NO")
	private String lineNo;

	/**
	 * Because this is an int, a row whose day was never set is stored as 0 rather than null.
	 */
	@Column(name = "DAYS")
	private int day;

	@Column(name = "VISIT_PLACE")
	private String visitPlace;

	@Column(name = "ADDR1")
	private String addr1;

	@Column(name = "ADDR2")
	private String addr2;

	@Column(name = "ADDR3")
	private String addr3;

	@Column(name = "CITY")
	private String city;

	@Column(name = "STATE")
	private String state;

	@Column(name = "GEO_POS")
	private String geoPos;

	@Column(name = "FROM_TIME")
	private Date fromTime;

	@Column(name = "TO_TIME")
	private Date toTime;

	@Column(name = "STATUS")
	private String status;

	/**
	 * chgDate, chgUser and chgTerm are stamped only by whoever calls their setters; nothing in
	 * this class fills them.
	 */
	@Column(name = "CHG_DATE")
	private Date chgDate;

	@Column(name = "CHG_USER")
	private String chgUser;

	@Column(name = "CHG_TERM")
	private String chgTerm;

	public void setScCode(String scCode) {
		this.scCode = scCode;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setVisitPlace(String visitPlace) {
		this.visitPlace = visitPlace;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public void setAddr3(String addr3) {
		this.addr3 = addr3;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setGeoPos(String geoPos) {
		this.geoPos = geoPos;
	}

	public void setfromTime(Date fromTime) {
		this.fromTime = fromTime;
	}

	public void setToTime(Date toTime) {
		this.toTime = toTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setChgDate(Date chgDate) {
		this.chgDate = chgDate;
	}

	public void setChgUser(String chgUser) {
		this.chgUser = chgUser;
	}

	public void setChgTerm(String chgTerm) {
		this.chgTerm = chgTerm;
	}
}
