/*
 * Serves both as the Hibernate mapping of one place-marker row and as its JSON form. Hibernate
 * reads and writes the annotated fields directly, since @Id sits on a field, while toJSONString
 * builds the JSON from the public getters. As a result every property with a getter, the two
 * transient display fields included, reaches the JSON, but only the columns reach the table.
 */
package ibase.hibernate.bean;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * A place marker (PLACE_TIME_ENT): a geofence of a user at a customer, supplier, employee or sales
 * person (entityType C, S, E, P; H is the user's own home), active while recStat is 'Y'. It is also
 * the JSON body and answer of PTEService; entityDescr and imgUrl are filled for display only.
 */
@Entity
@Table(name = "PLACE_TIME_ENT")
public class PlaceTimeEntity implements JSONString {
	/**
	 * This is the sole key column, so saves and lookups go by it alone.
	 */
	@Id
	@Column(name = "PTE_ID")
	private String pteId;

	@Column(name = "USER_ID")
	private String userId;

	/**
	 * Stored as a free string; nothing here limits it to the codes the class comment lists.
	 */
	@Column(name = "ENTITY_TYPE")
	private String entityType;

	@Column(name = "ENTITY_CODE")
	private String entityCode;

	@Column(name = "LOCATION_TYPE")
	private String locationType;

	@Column(name = "GEO_POS")
	private String geoPos;

	@Column(name = "DESCR")
	private String descr;

	/**
	 * fromTime and toTime are plain Dates, and nothing here orders them, so a toTime before
	 * fromTime is stored as given.
	 */
	@Column(name = "FROM_TIME")
	private Date fromTime;

	@Column(name = "TO_TIME")
	private Date toTime;

	@Column(name = "REC_STAT")
	private String recStat;

	/**
	 * The add and change stamps below are filled only by callers through their setters.
	 */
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

	@Transient
	private String entityDescr;

	@Transient
	private String imgUrl;

	public String getPteId() {
		return pteId;
	}

	public void setPteId(String pteId) {
		this.pteId = pteId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getLocationType() {
		return locationType;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public String getGeoPos() {
		return geoPos;
	}

	public void setGeoPos(String geoPos) {
		this.geoPos = geoPos;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public Date getFromTime() {
		return fromTime;
	}

	public void setFromTime(Date fromTime) {
		this.fromTime = fromTime;
	}

	public Date getToTime() {
		return toTime;
	}

	public void setToTime(Date toTime) {
		this.toTime = toTime;
	}

	public String getRecStat() {
		return recStat;
	}

	public void setRecStat(String recStat) {
		this.recStat = recStat;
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

	public String getAddTerm() {
		return addTerm;
	}

	public void setAddTerm(String addTerm) {
		this.addTerm = addTerm;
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

	public String getEntityDescr() {
		return entityDescr;
	}

	public void setEntityDescr(String entityDescr) {
		this.entityDescr = entityDescr;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * The marker as a JSON object of its properties, when put into an answer's JSONObject.
	 */
	@Override
	public String toJSONString() {
		// org.json's bean constructor turns each getX method into a key x and skips properties
		// whose value is null. For example, a marker with pteId P1, userId U1 and nothing else set
		// gives only the keys pteId and userId.
		return new JSONObject(this).toString();
	}
}
