/*
 * Maps one row of the user_pres table to an object that JPA/Hibernate persists, Hibernate Search
 * indexes, and JAXB can marshal under the root element UserPres. presId alone is the identifier.
 * The add and chg field groups hold a date, a user and a terminal for creation and for the last
 * change, but nothing here fills them in, so the caller must set them. presAudienceDetails is the
 * one field kept only in memory: it is not a constructor argument and is never written to or read
 * from the table.
 */
package ibase.hibernate.bean;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;
import org.json.JSONObject;

@Indexed
@Entity
@Table(name="user_pres")
@XmlRootElement(name="UserPres")
public class UserPres implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored in the search index and not analyzed, so the id is indexed as one whole token that
	 * matches only exact values, and it can be read back from the index without loading the row.
	 */
	@Id
	@Field(store=Store.YES, analyze=Analyze.NO)
	@Column(name="PRES_ID")
	private String presId;
	@Column(name="USER_ID")
	private String userId;
	@Column(name="PRES_PURPOSE")
	private String presPurpose;
	@Column(name="PRES_AUDIENCE")
	private String presAudience;
	@Transient
	private JSONObject presAudienceDetails;
	@Lob
	@Column(name="PRES_DETAIL")
	private String presDetail;
	/**
	 * The field name is singular but the column is PRES_NOTES: JPQL queries must use presNote, and
	 * native SQL must use PRES_NOTES.
	 */
	@Column(name="PRES_NOTES")
	private String presNote;
	@Column(name="PRES_DESCR")
	private String presDescr;
	@Column(name="PRES_FROM_DATE")
	private Date presFromDate;
	@Column(name="PRES_TO_DATE")
	private Date presToDate;
	@Column(name="ADD_DATE")
	private Date addDate;
	@Column(name="ADD_USER")
	private String addUser;
	@Column(name="ADD_TERM")
	private String addTerm;
	@Column(name="CHG_DATE")
	private Date chgDate;
	@Column(name="CHG_USER")
	private String chgUser;
	@Column(name="CHG_TERM")
	private String chgTerm;

	public UserPres() { }

	/**
	 * Sets every persisted field in parameter order; presAudienceDetails stays null here and has
	 * to be set afterwards through its setter.
	 */
	public UserPres(String presId, String userId, String presPurpose,
			String presAudience, String presDetail, String presNote,
			String presDescr, Date presFromDate, Date presToDate,
			Date addDate, String addUser, String addTerm, Date chgDate,
			String chgUser, String chgTerm) {
		super();
		this.presId = presId;
		this.userId = userId;
		this.presPurpose = presPurpose;
		this.presAudience = presAudience;
		this.presDetail = presDetail;
		this.presNote = presNote;
		this.presDescr = presDescr;
		this.presFromDate = presFromDate;
		this.presToDate = presToDate;
		this.addDate = addDate;
		this.addUser = addUser;
		this.addTerm = addTerm;
		this.chgDate = chgDate;
		this.chgUser = chgUser;
		this.chgTerm = chgTerm;
	}
	public String getPresId() {
		return presId;
	}
	public void setPresId(String presId) {
		this.presId = presId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPresPurpose() {
		return presPurpose;
	}
	public void setPresPurpose(String presPurpose) {
		this.presPurpose = presPurpose;
	}
	public String getPresAudience() {
		return presAudience;
	}
	public void setPresAudience(String presAudience) {
		this.presAudience = presAudience;
	}
	public String getPresDetail() {
		return presDetail;
	}
	public void setPresDetail(String presDetail) {
		this.presDetail = presDetail;
	}
	public String getPresNote() {
		return presNote;
	}
	public void setPresNote(String presNote) {
		this.presNote = presNote;
	}
	public String getPresDescr() {
		return presDescr;
	}
	public void setPresDescr(String presDescr) {
		this.presDescr = presDescr;
	}
	public Date getPresFromDate() {
		return presFromDate;
	}
	public void setPresFromDate(Date presFromDate) {
		this.presFromDate = presFromDate;
	}
	public Date getPresToDate() {
		return presToDate;
	}
	public void setPresToDate(Date presToDate) {
		this.presToDate = presToDate;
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
	/**
	 * Returns the held JSONObject reference directly, so edits made through it are seen by every
	 * holder of this instance.
	 */
	public JSONObject getPresAudienceDetails() {
		return presAudienceDetails;
	}
	public void setPresAudienceDetails(JSONObject presAudienceDetails) {
		this.presAudienceDetails = presAudienceDetails;
	}

}
