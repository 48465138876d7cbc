/*
 * Plain holder for one document entry of a brand: reference ids, document id, name, type, page
 * count, attachment type and page info. It is not mapped to a table. getDocType trims on read, and
 * toString renders the bean as JSON through its getters.
 */
package ibase.hibernate.bean;

import org.json.JSONObject;

public class BrandContents {

	int docPages;
	String refId,docId;
	String docName;
	String docType;
	String refSer,docTypeAttach;

	String pageInfo;
	
	public BrandContents() {}

	public BrandContents(String refId,String docId,String docName,String docType,int docPages,String refSer,String docTypeAttach,String pageInfo) {
		this.refId = refId;
		this.docId = docId;
		this.docName = docName;
		this.docType = docType;
		this.docPages = docPages;
		this.refSer = refSer;
		this.docTypeAttach = docTypeAttach;
		this.pageInfo = pageInfo;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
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

	/**
	 * Trims on read and stores the trimmed value back, so later reads and the JSON form see it
	 * without padding; null stays null.
	 */
	public String getDocType() {
		if ( this.docType != null ) {
			this.docType = this.docType.trim();
		}
 		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public int getDocPages() {
		return docPages;
	}

	public void setDocPages(int docPages) {
		this.docPages = docPages;
	}

	public String getRefSer() {
		return refSer;
	}

	public void setRefSer(String refSer) {
		this.refSer = refSer;
	}

	public String getDocTypeAttach() {
		return docTypeAttach;
	}

	public void setDocTypeAttach(String docTypeAttach) {
		this.docTypeAttach = docTypeAttach;
	}
	
	public String getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(String pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * org.json builds the object from the public getters, so the output uses the trimmed doc type,
	 * and docPages shows 0 when never set.
	 */
	public String toString()
	{
		return new JSONObject(this).toString();
	}
	
}
