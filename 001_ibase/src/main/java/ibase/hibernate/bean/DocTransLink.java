package ibase.hibernate.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A document's link to a transaction (DOC_TRANSACTION_LINK), keyed by the document, the series and
 * the transaction id; pageInfo holds the pages of the document that belong to the transaction.
 */
@Entity
@Table(name = "DOC_TRANSACTION_LINK")
@XmlRootElement(name = "DocTransLink")
public class DocTransLink implements Serializable
{
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "DOC_ID")
	private String docId;
	@Id
	@Column(name = "REF_SER")
	private String refSer;
	@Id
	@Column(name = "REF_ID")
	private String refId;
	/**
	 * docTypeAttach and pageInfo are the only fields updateTransactionLink changes on an existing
	 * link.
	 */
	@Column(name = "DOC_TYPE_ATTACH")
	private String docTypeAttach;
	@Column(name = "PAGE_INFO")
	private String pageInfo;

	public String getDocId()
	{
		return docId;
	}
	public void setDocId(String docId)
	{
		this.docId = docId;
	}
	public String getRefSer()
	{
		return refSer;
	}
	public void setRefSer(String refSer)
	{
		this.refSer = refSer;
	}
	public String getRefId()
	{
		return refId;
	}
	public void setRefId(String refId)
	{
		this.refId = refId;
	}
	public String getDocTypeAttach()
	{
		return docTypeAttach;
	}
	public void setDocTypeAttach(String docTypeAttach)
	{
		this.docTypeAttach = docTypeAttach;
	}
	public String getPageInfo()
	{
		return pageInfo;
	}
	public void setPageInfo(String pageInfo)
	{
		this.pageInfo = pageInfo;
	}
}
