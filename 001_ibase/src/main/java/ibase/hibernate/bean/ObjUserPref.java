/*
 * Maps one OBJ_USER_PREF row: a preference value stored for a user, an object name and a
 * preference name, along with its value type, preference type and add/change audit fields. The
 * three names together form the key, so a user holds one value per preference per object. userName
 * is transient and never stored, so readers fill it separately. toString renders all getters,
 * userName included, as labelled JSON.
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
@Table(name = "OBJ_USER_PREF")
@XmlRootElement(name="objUserPref")

public class ObjUserPref implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Only userId is search-indexed, as stored unanalyzed text, so index lookups match whole user
	 * ids and not the object or preference name.
	 */
	@Id	
	@Column(name = "USER_ID")
	@Field(store = Store.YES, analyze = Analyze.NO)
	private String userId;

	@Id	
	@Column(name = "OBJ_NAME")
	private String objName;
	
	@Id	
	@Column(name = "PREF_NAME")
	private String prefName;
	
	@Lob 
	@Column(name = "PREF_VALUE")
	private String prefValue;
	
	@Column(name = "PREF_VAL_TYPE")
	private String prefValueType;
	
	/**
	 * Defaults to R for objects built with the no-arg constructor. The full constructor overwrites
	 * it with whatever is passed, null included.
	 */
	@Column(name = "PREF_TYPE")
	private String prefType = "R";
	
	/**
	 * Audit dates use java.util.Date. No code here sets them, so callers must fill the add and
	 * change fields themselves.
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
	
	/**
	 * Transient, so it is absent after a load until a caller sets it, yet it still appears in
	 * toString.
	 */
	@Transient
    private String userName;
	
	public ObjUserPref(){}

	/**
	 * Takes every field in declaration order, including the transient userName.
	 */
	public ObjUserPref(String userId, String objName, String prefName, String prefValue, String prefValueType, String prefType, Date addDate, String addUser, String addTerm, Date chgDate, String chgUser, String chgTerm, String userName) {
		super();
		this.userId = userId;
		this.objName = objName;
		this.prefName = prefName;
		this.prefValue = prefValue;
		this.prefValueType = prefValueType;
		this.prefType = prefType;
		this.addDate = addDate;
		this.addUser = addUser;
		this.addTerm = addTerm;
		this.chgDate = chgDate;
		this.chgUser = chgUser;
		this.chgTerm = chgTerm;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}
	
	public String getPrefName() {
		return prefName;
	}

	public void setPrefName(String prefName) {
		this.prefName = prefName;
	}

	public String getPrefValue() {
		return prefValue;
	}

	public void setPrefValue(String prefValue) {
		this.prefValue = prefValue;
	}
	
	public String getPrefValueType() {
		return prefValueType;
	}

	public void setPrefValueType(String prefValueType) {
		this.prefValueType = prefValueType;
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

	public String getPrefType() {
		return prefType;
	}

	public void setPrefType(String prefType) {
		this.prefType = prefType;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String toString()
	{
		return new StringBuilder("\n ObjUserPref.toString >> [").append((new JSONObject(this)).toString()).append("]").toString();
	}			
}
