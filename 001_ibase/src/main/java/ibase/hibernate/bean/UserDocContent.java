/*
 * Maps one row of USER_DOC_CONTENTS to an object that JPA/Hibernate persists, Hibernate Search
 * indexes, and JAXB can marshal under the root element ContentLibrary. The class only holds state.
 * The no-argument constructor lets the persistence and XML frameworks create empty instances, and
 * the full constructor builds a populated one in a single call. The accessors read and replace
 * single fields with no checks or conversion. Both userId and docId carry @Id, so a row is
 * identified by the pair of values rather than by either column alone.
 */
package ibase.hibernate.bean;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Indexed;

@Indexed
@Entity
@Table(name="USER_DOC_CONTENTS")
@XmlRootElement(name="ContentLibrary")
public class UserDocContent implements Serializable {
	/**
	 * Version tag for Java serialization; changing it makes instances serialized under the old
	 * value fail to deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * First half of the identifier; together with docId it picks out one row, so two instances
	 * with the same docId but different userId values are different entities.
	 */
	@Id
	@Column(name="USER_ID")
	private String userId;
	@Column(name="DOC_TYPE")
	private String docType;
	@Id
	@Column(name="DOC_ID")
	private String docId;
	/**
	 * Boxed Integer, so a missing attachment count stays null; callers must check for null before
	 * unboxing it into an int.
	 */
	@Column(name="ATTACH_COUNT")
	private Integer attachCount;
	@Column(name="SH_DESCR")
	private String shDescr;
	@Column(name="DESCR")
	private String descr;
	@Column(name="DOC_STAT")
	private String docStatus;
	@Column(name="PINNED")
	private char pinned;
	@Column(name="CREA_DATE")
	private Date creaDate;
	@Column(name="LAST_USER_ACC_DATE")
	private Date lastUserAccDate;
	@Column(name="LAST_ACC_ACTION")
	private String lastAccAction;
	@Column(name="LAST_GEN_ACC_DATE")
	private Date lastGenAccDate;
	@Column(name="EXP_DATE")
	private Date expDate;
	@Column(name="CACHE_OPT")
	private String cacheOpt;
	@Column(name="FILE_LOC")
	private String fileLoc;
	@Column(name="DOCUMENT_PATH")
	private String documentPath;
	@Column(name="DMS_TENANT")
	private String dmsTenant;
	@Column(name="DOC_UUID")
	private String docUUID;
	@Column(name="UUID_REFID")
	private String uuidRefid;
	@Column(name="PROC_STATUS")
	private String procStatus;

	public UserDocContent() { }

	/**
	 * Each argument is assigned to the field of the same name. With this many adjacent String and
	 * Date parameters, swapping two of them still compiles, so callers must match the parameter
	 * order exactly.
	 */
	public UserDocContent(String userId, String docType, String docId,
			Integer attachCount, String shDescr, String descr, String docStatus,
			char pinned, Date creaDate, Date lastUserAccDate,
			String lastAccAction, Date lastGenAccDate, Date expDate,
			String cacheOpt, String fileLoc, String documentPath,
			String dmsTenant, String docUUID, String uuidRefid,
			String procStatus) {
		super();
		this.userId = userId;
		this.docType = docType;
		this.docId = docId;
		this.attachCount = attachCount;
		this.shDescr = shDescr;
		this.descr = descr;
		this.docStatus = docStatus;
		this.pinned = pinned;
		this.creaDate = creaDate;
		this.lastUserAccDate = lastUserAccDate;
		this.lastAccAction = lastAccAction;
		this.lastGenAccDate = lastGenAccDate;
		this.expDate = expDate;
		this.cacheOpt = cacheOpt;
		this.fileLoc = fileLoc;
		this.documentPath = documentPath;
		this.dmsTenant = dmsTenant;
		this.docUUID = docUUID;
		this.uuidRefid = uuidRefid;
		this.procStatus = procStatus;
	}
	public String getUserId() {
		return this.userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDocType() {
		return this.docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public String getDocId() {
		return this.docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public Integer getAttachCount() {
		return this.attachCount;
	}
	public void setAttachCount(Integer attachCount) {
		this.attachCount = attachCount;
	}
	public String getShDescr() {
		return this.shDescr;
	}
	public void setShDescr(String shDescr) {
		this.shDescr = shDescr;
	}
	public String getDescr() {
		return this.descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getDocStatus() {
		return this.docStatus;
	}
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	public char getPinned() {
		return this.pinned;
	}
	public void setPinned(char pinned) {
		this.pinned = pinned;
	}
	/**
	 * Returns the stored Date object itself, not a copy, so changing it through the returned
	 * reference changes this entity; the other Date getters behave the same way.
	 */
	public Date getCreaDate() {
		return this.creaDate;
	}
	public void setCreaDate(Date creaDate) {
		this.creaDate = creaDate;
	}
	public Date getLastUserAccDate() {
		return this.lastUserAccDate;
	}
	public void setLastUserAccDate(Date lastUserAccDate) {
		this.lastUserAccDate = lastUserAccDate;
	}
	public String getLastAccAction() {
		return this.lastAccAction;
	}
	public void setLastAccAction(String lastAccAction) {
		this.lastAccAction = lastAccAction;
	}
	public Date getLastGenAccDate() {
		return this.lastGenAccDate;
	}
	public void setLastGenAccDate(Date lastGenAccDate) {
		this.lastGenAccDate = lastGenAccDate;
	}
	public Date getExpDate() {
		return this.expDate;
	}
	public void setExpDate(Date expDate) {
		this.expDate = expDate;
	}
	public String getCacheOpt() {
		return this.cacheOpt;
	}
	public void setCacheOpt(String cacheOpt) {
		this.cacheOpt = cacheOpt;
	}
	public String getFileLoc() {
		return this.fileLoc;
	}
	public void setFileLoc(String fileLoc) {
		this.fileLoc = fileLoc;
	}
	public String getDocumentPath() {
		return this.documentPath;
	}
	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath;
	}
	public String getDmsTenant() {
		return this.dmsTenant;
	}
	public void setDmsTenant(String dmsTenant) {
		this.dmsTenant = dmsTenant;
	}
	public String getDocUUID() {
		return this.docUUID;
	}
	public void setDocUUID(String docUUID) {
		this.docUUID = docUUID;
	}
	public String getProcStatus() {
		return this.procStatus;
	}
	public void setProcStatus(String procStatus) {
		this.procStatus = procStatus;
	}
	
}
