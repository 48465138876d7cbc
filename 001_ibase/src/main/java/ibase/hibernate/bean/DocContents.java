/*
 * Maps one DOC_CONTENTS row holding a stored document's id, name, type, adding user and date, page
 * count, extracted text and file metadata. Only the id is search-indexed, as stored unanalyzed
 * text; the other columns are mapped without index fields. The seven-argument constructor and
 * toString both leave out fileMetadata, which is set only through its setter.
 */
package ibase.hibernate.bean;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

@Indexed
@Entity
@Table(name = "DOC_CONTENTS")
@XmlRootElement(name = "DocContents")
public class DocContents implements Serializable{
	@Id	
	@Field(store = Store.YES, analyze = Analyze.NO)
	@Column(name = "DOC_ID")
	private String docId;  
	@Column(name = "DOC_NAME")
	private String docName;  
	@Column(name = "DOC_TYPE")
	private String docType;
	@Column(name = "ADD_USER")
	private String addUser;
	/**
	 * This is java.sql.Date, so toString prints only the date part, in yyyy-mm-dd form.
	 */
	@Column(name = "ADD_DATE") 
	private Date addDate;
	/**
	 * A primitive int, so an object built with the no-arg constructor reports 0 pages until it is
	 * set.
	 */
	@Column(name = "DOC_PAGES") 
	private int docPages;
	@Column(name = "EXTRACTED_DATA") 
	private String extractedData;
	@Column(name = "FILE_METADATA") 
	private String fileMetadata;
	public String getExtractedData() {
		return extractedData;
	}
	public void setExtractedData(String extractedData) {
		this.extractedData = extractedData;
	}
	
	
	public String getFileMetadata() {
		return fileMetadata;
	}
	public void setFileMetadata(String fileMetadata) {
		this.fileMetadata = fileMetadata;
	}
	public DocContents() {
		
	}
	/**
	 * Arguments follow column order, except that fileMetadata is absent and stays null here.
	 */
	public DocContents(String docId, String docName, String docType,
			String addUser, Date addDate,int docPages, String extractedData) {
		super();
		this.docId = docId;
		this.docName = docName;
		this.docType = docType;
		this.addUser = addUser;
		this.addDate = addDate;
		this.docPages = docPages;
		this.extractedData = extractedData;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getDocType() {
		return docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public String getAddUser() {
		return addUser;
	}
	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}
	public Date getAddDate() {
		return addDate;
	}
	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}
	public int getDocPages() {
		return docPages;
	}
	public void setDocPages(int docPages) {
		this.docPages = docPages;
	}
	/**
	 * Prints the full extracted text, which can make the string long, and omits the file metadata.
	 */
	@Override
	public String toString() {
		return "docId:"+docId+", docName : "+docName+", docType : "+docType+", addUser : "+addUser+", addDate : "+addDate+", docPages :"+docPages+", extractedData : "+extractedData;
	}

}
