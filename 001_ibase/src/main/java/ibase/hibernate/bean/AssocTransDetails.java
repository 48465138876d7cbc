/*
 * Carries nine string values for one attachment reference: a document id, the referenced series,
 * id and column, a file location, two attachment type codes, a description and a delete flag. The
 * class is declared a JPA entity, a search-indexed type and a JAXB root element named
 * AssocTransDetails. With no @Table, the JPA default ties it to a table named after the class. It
 * holds data only and checks nothing; callers fill it through the nine-argument constructor or the
 * setters.
 */
package ibase.hibernate.bean;

import javax.persistence.Entity;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Indexed;

@Indexed
@Entity
@XmlRootElement(name = "AssocTransDetails")
public class AssocTransDetails {
	 private String   docId               ;
	 private String   refSer              ;
	 private String   refId               ;
	 private String   refCol              ;
	 private String   fileLoc             ;
	 private String   docTypeAttach       ;
	 private String   fileTypeAttach      ;
	 private String   refDescr            ;
	 private String   deleteFlag          ;
		 
		 
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getRefSer() {
		return refSer;
	}
	public void setRefSer(String refSer) {
		this.refSer = refSer;
	}
	public String getRefId() {
		return refId;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public String getRefCol() {
		return refCol;
	}
	public void setRefCol(String refCol) {
		this.refCol = refCol;
	}
	public String getFileLoc() {
		return fileLoc;
	}
	public void setFileLoc(String fileLoc) {
		this.fileLoc = fileLoc;
	}
	public String getDocTypeAttach() {
		return docTypeAttach;
	}
	public void setDocTypeAttach(String docTypeAttach) {
		this.docTypeAttach = docTypeAttach;
	}
	public String getFileTypeAttach() {
		return fileTypeAttach;
	}
	public void setFileTypeAttach(String fileTypeAttach) {
		this.fileTypeAttach = fileTypeAttach;
	}
	public String getRefDescr() {
		return refDescr;
	}
	public void setRefDescr(String refDescr) {
		this.refDescr = refDescr;
	}
	public String getDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	/**
	 * Arguments are assigned in declaration order. A caller that swaps two of these same-typed
	 * strings gets no compile error, only values stored in the wrong fields.
	 */
	public AssocTransDetails(String docId, String refSer, String refId, String refCol, String fileLoc, String docTypeAttach, String fileTypeAttach, String refDescr, String deleteFlag) {
		this.docId = docId;
		this.refSer = refSer;
		this.refId = refId;
		this.refCol = refCol;
		this.fileLoc = fileLoc;
		this.docTypeAttach = docTypeAttach;
		this.fileTypeAttach = fileTypeAttach;
		this.refDescr = refDescr;
		this.deleteFlag = deleteFlag;
	}
	public AssocTransDetails() {
	}
	
}
