/*
 * Describes an object by name: its description, comments, reference series, thumbnail source and
 * columns, table name, id column, a series count kept as text, and an icon path. Only obj_name
 * carries a JPA annotation. Because that annotation sits on a field, the provider reads and writes
 * the other fields directly, and those unannotated fields take default mappings to columns of the
 * same names. With no @Table, the default table name is the entity name.
 */
package ibase.hibernate.bean;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.search.annotations.Indexed;

@Indexed
@Entity
@XmlRootElement(name = "ObjDetails")
public class ObjDetails {

    /**
     * The only key and the only annotated field, so each object name stands for at most one row.
     */
    @Id
    private String   obj_name    ;
    private String   descr       ;
    private String   comments    ;
    private String   ref_ser     ;
    private String   thumb_obj   ;
    private String   thumb_image_col;
    private String   thumb_alt_col;
    private String   table_name  ;
    private String   trand_id_col;
    /**
     * Held as a String rather than a number, so callers must parse it when they need a count.
     */
    private String   ref_ser_count;
	private String   icon_path;
	public String getObj_name() {
		return obj_name;
	}
	public void setObj_name(String obj_name) {
		this.obj_name = obj_name;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getRef_ser() {
		return ref_ser;
	}
	public void setRef_ser(String ref_ser) {
		this.ref_ser = ref_ser;
	}
	public String getThumb_obj() {
		return thumb_obj;
	}
	public void setThumb_obj(String thumb_obj) {
		this.thumb_obj = thumb_obj;
	}
	public String getThumb_image_col() {
		return thumb_image_col;
	}
	public void setThumb_image_col(String thumb_image_col) {
		this.thumb_image_col = thumb_image_col;
	}
	
	
	public String getThumb_alt_col() {
		return thumb_alt_col;
	}
	public void setThumb_alt_col(String thumb_alt_col) {
		this.thumb_alt_col = thumb_alt_col;
	}
	public String getTable_name() {
		return table_name;
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
	public String getTrand_id_col() {
		return trand_id_col;
	}
	public void setTrand_id_col(String trand_id_col) {
		this.trand_id_col = trand_id_col;
	}
	public String getRef_ser_count() {
		return ref_ser_count;
	}
	public void setRef_ser_count(String ref_ser_count) {
		this.ref_ser_count = ref_ser_count;
	}
	public String getIcon_path() {
		return icon_path;
	}
	public void setIcon_path(String icon_path) {
		this.icon_path = icon_path;
	}
	/**
	 * Eleven same-typed strings in declaration order. A swapped pair compiles but stores values in
	 * the wrong fields.
	 */
	public ObjDetails(String obj_name, String descr, String comments, String ref_ser, String thumb_obj, String thumb_image_col, String thumb_alt_col, String table_name, String trand_id_col, String ref_ser_count, String icon_path) {
		this.obj_name = obj_name;
		this.descr = descr;
		this.comments = comments;
		this.ref_ser = ref_ser;
		this.thumb_obj = thumb_obj;
		this.thumb_image_col = thumb_image_col;
		this.thumb_alt_col = thumb_alt_col;
		this.table_name = table_name;
		this.trand_id_col = trand_id_col;
		this.ref_ser_count = ref_ser_count;
		this.icon_path = icon_path;
	}
	public ObjDetails() {
	}
	
}
