/*
 * Maps one obj_attach_config row giving a document type and a document purpose for an object name.
 * The class only carries these three strings. Its no-arg constructor serves the JPA and JAXB
 * frameworks, while callers use the three-argument one.
 */
package ibase.hibernate.bean;

import java.io.Serializable;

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
@Table(name = "obj_attach_config")
@XmlRootElement(name="ObjAttachConfig")
public class ObjAttachConfig implements Serializable {

	private static final long serialVersionUID = 1L;

		/**
		 * obj_name is the only key, so this mapping allows one document type and purpose per
		 * object name. It is indexed unanalyzed, for exact matching.
		 */
		@Id
    	@Field(store = Store.YES, analyze = Analyze.NO)
    	@Column(name = "obj_name")
		private String obj_name;       

		@Column(name = "doc_type")
		private String doc_type;

		@Column(name = "doc_purpose")
		private String doc_purpose;
		
		public ObjAttachConfig(){}

		public ObjAttachConfig(String obj_name, String doc_type, String doc_purpose) {
			this.obj_name = obj_name;
			this.doc_type = doc_type;
			this.doc_purpose = doc_purpose;
		}
			
		public String getObj_name() {
			return obj_name;
		}

		public void setObj_name(String obj_name) {
			this.obj_name = obj_name;
		}

		public String getDoc_type() {
			return doc_type;
		}

		public void setDoc_type(String doc_type) {
			this.doc_type = doc_type;
		}

		public String getDoc_purpose() {
			return doc_purpose;
		}

		public void setDoc_purpose(String doc_purpose) {
			this.doc_purpose = doc_purpose;
		}

}
