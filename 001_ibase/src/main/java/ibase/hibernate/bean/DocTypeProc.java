/*
 * Maps one DOC_TYPE_PROC row that, for a document type and an entity, records an entity name, a
 * processing method code, a file type, and two large text values named as an AI processing
 * template and its variables. The row's key is the combination of document type, entity type and
 * entity code. Nothing here interprets the template or the variables; the class only carries them,
 * and toString dumps every getter as JSON.
 */
package ibase.hibernate.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Indexed;
import org.json.JSONObject;

@Indexed
@Entity
@Table(name = "DOC_TYPE_PROC")
@XmlRootElement(name="DocTypeProc")

public class DocTypeProc implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Id	
	@Column(name = "DOC_TYPE")
	private String docType;

	@Id	
	@Column(name = "ENT_TYPE")
	private String entType;
	
	@Id	
	@Column(name = "ENT_CODE")
	private String entCode;
	
	@Column(name = "ENT_NAME")
	private String entName;
	
	@Column(name = "PROC_MTD")
	private String procMtd;
	
	@Column(name = "FILE_TYPE")
	private String fileType;
	
	@Lob
	@Column(name = "AI_PROC_TEMPL")	
	private String aiProcTempl;
	
	@Lob
	@Column(name = "AI_PROC_VARIABLES")	
	private String aiProcVariables;
	
	public DocTypeProc(){}

	public DocTypeProc(String docType, String entType, String entCode, String entName, String procMtd, String fileType, String aiProcTempl, String aiProcVariables) {
		this.docType = docType;
		this.entType = entType;
		this.entCode = entCode;
		this.entName = entName;
		this.procMtd = procMtd;
		this.fileType = fileType;
		this.aiProcTempl = aiProcTempl;
		this.aiProcVariables = aiProcVariables;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getEntType() {
		return entType;
	}

	public void setEntType(String entType) {
		this.entType = entType;
	}

	public String getEntCode() {
		return entCode;
	}

	public void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getProcMtd() {
		return procMtd;
	}

	public void setProcMtd(String procMtd) {
		this.procMtd = procMtd;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getAiProcTempl() {
		return aiProcTempl;
	}

	public void setAiProcTempl(String aiProcTempl) {
		this.aiProcTempl = aiProcTempl;
	}

	public String getAiProcVariables() {
		return aiProcVariables;
	}

	public void setAiProcVariables(String aiProcVariables) {
		this.aiProcVariables = aiProcVariables;
	}

	/**
	 * The leading newline and label set the dump apart in log output. The JSON includes both large
	 * text fields in full.
	 */
	public String toString()
	{
		return new StringBuilder("\n DocTypeProc.toString >> [").append((new JSONObject(this)).toString()).append("]").toString();
	}				

}
