/*
 * Maps one REFSER row that pairs a reference series code and a type with a description. The key
 * spans series and type, so one series code may appear once per type.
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
@Table(name = "REFSER")
@XmlRootElement(name = "RefSer")
public class RefSer implements Serializable {

		/**
		 * Both key parts and the description are indexed as stored, unanalyzed text, so searches
		 * match whole values exactly.
		 */
		@Id
		@Field(store = Store.YES, analyze = Analyze.NO)
		@Column(name = "REF_SER")
		private String refSer;		
		
		@Id
		@Field(store = Store.YES, analyze = Analyze.NO)
		@Column(name = "TYPE")
		private String refSerType;
		
		@Field(store = Store.YES, analyze = Analyze.NO)
		@Column(name = "DESCR")
		private String refSerDescr;

		/**
		 * No-arg constructor for the frameworks. The three-argument constructor sets series, type
		 * and description, in that order.
		 */
		public RefSer() {}

		public RefSer(String refSer, String refSerType, String refSerDescr) {
			this.refSer = refSer;
			this.refSerType = refSerType;
			this.refSerDescr = refSerDescr;
		}

		public String getRefSer() {
			return refSer;
		}

		public void setRefSer(String refSer) {
			this.refSer = refSer;
		}

		public String getRefSerType() {
			return refSerType;
		}

		public void setRefSerType(String refSerType) {
			this.refSerType = refSerType;
		}

		public String getRefSerDescr() {
			return refSerDescr;
		}

		public void setRefSerDescr(String refSerDescr) {
			this.refSerDescr = refSerDescr;
		}
		
		
}
