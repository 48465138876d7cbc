/*
 * Maps one row of the brand table, keyed by brand_code, and also carries two transient collections
 * of brand contents that callers fill rather than the table. Apart from plain accessors, only
 * getTag_line has logic: it logs, picks a fallback display line and writes that choice back into
 * the field.
 */
package ibase.hibernate.bean;

import ibase.utility.BaseLogger;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;
import org.json.JSONArray;

@Indexed
@Entity
@Table(name = "brand")
@XmlRootElement(name = "brand")
public class Brand implements Serializable {

	private static final long serialVersionUID = 1L;

		/**
		 * The key is indexed as stored, unanalyzed text, so a search matches the whole code
		 * exactly rather than its tokens.
		 */
		@Id
    	@Field(store = Store.YES, analyze = Analyze.NO)
    	@Column(name = "brand_code")
		private String brand_code;
        
		@Column(name = "description")
		private String description;

		@Column(name = "sh_descr")
		private String sh_descr;

		@Column(name = "item_ser")
		private String item_ser;
		
		@Column(name = "tag_line")
		private String tag_line;
		
		@Column(name = "pitch_priority")
		private String pitch_priority;

		@Column(name = "must_pitch")
		private String must_pitch;
		
		/**
		 * Transient, like the list below, so neither is written to or read from the table.
		 */
		@Transient
		private JSONArray brandContents;
		
		@Transient
		private List<BrandContents> brandContentList;
		
		public Brand() {}
		
		public Brand(String brand_code, String description, String sh_descr, String item_ser, String tag_line,String pitch_priority,String must_pitch) {
			this.brand_code = brand_code;
			this.description = description;
			this.sh_descr = sh_descr;
			this.item_ser = item_ser;
			this.tag_line = tag_line;
			this.pitch_priority = pitch_priority;
			this.must_pitch = must_pitch;
		}

		public String getBrand_code() {
			return brand_code;
		}

		public void setBrand_code(String brand_code) {
			this.brand_code = brand_code;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getSh_descr() {
			return sh_descr;
		}

		public void setSh_descr(String sh_descr) {
			this.sh_descr = sh_descr;
		}

		public String getItem_ser() {
			return item_ser;
		}

		public void setItem_ser(String item_ser) {
			this.item_ser = item_ser;
		}

		/**
		 * A non-blank tag line is returned as is. A null or blank tag line takes the description
		 * whenever the description is non-null, and takes the brand code only when the description
		 * is null. For example, tag line " " with description "Cold Drinks" returns "Cold Drinks",
		 * while the same tag line with a null description returns the brand code.
		 */
		public String getTag_line() {
			
			// Logged before any fallback, so the log shows the stored values rather than the one
			// returned.
			BaseLogger.log("2", null, null,"getTag_line ["+tag_line+"]["+description+"]");
			if ( ((tag_line != null && tag_line.trim().length() != 0) || description == null)  ) {
				// no usable tag line and no description: fall back to the brand code
				if ((tag_line == null || tag_line.trim().length() == 0) && (description == null || description.trim().length() == 0)) {
					tag_line = brand_code;
				}
			} else {
				// Reached only when the tag line is blank and the description is non-null. The
				// chosen value replaces the field, so later calls return it directly.
				tag_line = description;
			}
			return tag_line;
		}

		public void setTag_line(String tag_line) {
			this.tag_line = tag_line;
		}

		public String getPitch_priority() {
			return pitch_priority;
		}

		public void setPitch_priority(String pitch_priority) {
			this.pitch_priority = pitch_priority;
		}

		public JSONArray getBrandContents() {
			return brandContents;
		}

		public void setBrandContents(JSONArray brandContents) {
			this.brandContents = brandContents;
		}

		public String getMust_pitch() {
			return must_pitch;
		}

		public void setMust_pitch(String must_pitch) {
			this.must_pitch = must_pitch;
		}

		public List<BrandContents> getBrandContentList() {
			return brandContentList;
		}

		public void setBrandContentList(List<BrandContents> brandContentList) {
			this.brandContentList = brandContentList;
		}
}
