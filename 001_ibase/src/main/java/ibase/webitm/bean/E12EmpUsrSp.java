/*
 * Holds one employee record, together with the user-account and sales-person settings that go with
 * it, as plain strings, and turns that record into a fixed XML document. Callers fill the fields
 * through the setters in any order and then call toXml. toXml reads every field directly and
 * writes each one into its own element under a single Detail1 node. The bean keeps no state beyond
 * those fields and does no checking or conversion when a value is set. Because it is Serializable,
 * a filled instance can also be passed or stored as a whole before the XML is built.
 */
package ibase.webitm.bean;

import java.io.Serializable;

/**
 * Every property is a String, so dates, counts and flags keep exactly the text the caller supplied
 * and are copied verbatim into the XML. Nothing in the class parses or formats them.
 */
public class E12EmpUsrSp implements Serializable 
{

	/**
	 * emp_code is the first element inside Detail1 in toXml. Like every field it starts as null,
	 * and StringBuffer.append writes a null String as the text null, so an unset field appears as
	 * null inside its CDATA section.
	 */
	private String emp_code;
	private String emp_fname;
	private String emp_mname;
	private String emp_lname;
	private String short_name;
	private String mobile_no;
	private String email_id_off;
	private String email_id_per;
	/**
	 * Held as text rather than a date type, so toXml sends on whatever format the caller set.
	 * birth_date and last_pwd_chgdate follow the same rule.
	 */
	private String date_join;
	private String emp_site;
	private String name_prefix;
	private String sex;
	private String emp_type;
	private String design_code;
	private String designation;
	private String dept_code;
	private String grade;
	private String cadre;
	private String report_to;
	private String cur_add1;
	private String cur_add2;
	private String cur_add3;
	private String cur_city;
	private String cur_state;
	private String cur_pin;
	private String cur_tel1;
	private String cur_tel2;
	private String cur_tel3;
	private String birth_date;
	/**
	 * The double underscore is kept the same in the field, getter, setter and XML tag, so the
	 * element name toXml writes matches the field name exactly.
	 */
	private String stan_code__hq;
	private String hol_tblno;
	private String user_code;
	/**
	 * Stored and written as given: toXml places this value unchanged in the user_pwd element, so
	 * the XML carries whatever form the caller set.
	 */
	private String user_pwd;
	private String usr_lev;
	private String user_type;
	/**
	 * profile_id__res, profile_id__disp and profile_id are three separate values. toXml writes the
	 * first two next to each other and profile_id as the very last element of Detail1.
	 */
	private String profile_id__res;
	private String profile_id__disp;
	private String profile_id;

	/**
	 * These fields are also written by toXml, after the two fixed create flags. Counting the
	 * fields above, all 51 properties appear in the output, though in an order that differs from
	 * the order they are declared in.
	 */
	private String delay_prd;
	private String passwd_freq;
	private String last_pwd_chgdate;
	private String ascertain_attendance;
	private String acct_lock;
	private String login_first;
	/**
	 * Kept as a String, so toXml sends the count exactly as set, with no check that it is numeric.
	 */
	private String wrong_login_cnt;
	private String sales_pers;
	private String sp_type;
	private String item_ser;
	private String lock_status;
	private String active;
	private String auto_conf;
		
	/**
	 * Each getter returns the field as stored, and each setter overwrites it and accepts null. No
	 * setter trims or validates, so the bean holds exactly what was last set until the next setter
	 * call.
	 */
	public String getEmp_code() {
		return emp_code;
	}
	public void setEmp_code(String emp_code) {
		this.emp_code = emp_code;
	}
	public String getEmp_fname() {
		return emp_fname;
	}
	public void setEmp_fname(String emp_fname) {
		this.emp_fname = emp_fname;
	}
	public String getEmp_mname() {
		return emp_mname;
	}
	public void setEmp_mname(String emp_mname) {
		this.emp_mname = emp_mname;
	}
	public String getEmp_lname() {
		return emp_lname;
	}
	public void setEmp_lname(String emp_lname) {
		this.emp_lname = emp_lname;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	public String getMobile_no() {
		return mobile_no;
	}
	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}
	public String getEmail_id_off() {
		return email_id_off;
	}
	public void setEmail_id_off(String email_id_off) {
		this.email_id_off = email_id_off;
	}
	public String getEmail_id_per() {
		return email_id_per;
	}
	public void setEmail_id_per(String email_id_per) {
		this.email_id_per = email_id_per;
	}
	public String getDate_join() {
		return date_join;
	}
	public void setDate_join(String date_join) {
		this.date_join = date_join;
	}
	public String getEmp_site() {
		return emp_site;
	}
	public void setEmp_site(String emp_site) {
		this.emp_site = emp_site;
	}
	public String getName_prefix() {
		return name_prefix;
	}
	public void setName_prefix(String name_prefix) {
		this.name_prefix = name_prefix;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmp_type() {
		return emp_type;
	}
	public void setEmp_type(String emp_type) {
		this.emp_type = emp_type;
	}
	public String getDesign_code() {
		return design_code;
	}
	public void setDesign_code(String design_code) {
		this.design_code = design_code;
	}
	public String getDesignation() {
		return designation;
	}
	public void setDesignation(String designation) {
		this.designation = designation;
	}
	public String getDept_code() {
		return dept_code;
	}
	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getCadre() {
		return cadre;
	}
	public void setCadre(String cadre) {
		this.cadre = cadre;
	}
	public String getReport_to() {
		return report_to;
	}
	public void setReport_to(String report_to) {
		this.report_to = report_to;
	}
	public String getCur_add1() {
		return cur_add1;
	}
	public void setCur_add1(String cur_add1) {
		this.cur_add1 = cur_add1;
	}
	public String getCur_add2() {
		return cur_add2;
	}
	public void setCur_add2(String cur_add2) {
		this.cur_add2 = cur_add2;
	}
	public String getCur_add3() {
		return cur_add3;
	}
	public void setCur_add3(String cur_add3) {
		this.cur_add3 = cur_add3;
	}
	public String getCur_city() {
		return cur_city;
	}
	public void setCur_city(String cur_city) {
		this.cur_city = cur_city;
	}
	public String getCur_state() {
		return cur_state;
	}
	public void setCur_state(String cur_state) {
		this.cur_state = cur_state;
	}
	public String getCur_pin() {
		return cur_pin;
	}
	public void setCur_pin(String cur_pin) {
		this.cur_pin = cur_pin;
	}
	public String getCur_tel1() {
		return cur_tel1;
	}
	public void setCur_tel1(String cur_tel1) {
		this.cur_tel1 = cur_tel1;
	}
	public String getCur_tel2() {
		return cur_tel2;
	}
	public void setCur_tel2(String cur_tel2) {
		this.cur_tel2 = cur_tel2;
	}
	public String getCur_tel3() {
		return cur_tel3;
	}
	public void setCur_tel3(String cur_tel3) {
		this.cur_tel3 = cur_tel3;
	}
	public String getBirth_date() {
		return birth_date;
	}
	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}
	public String getStan_code__hq() {
		return stan_code__hq;
	}
	public void setStan_code__hq(String stan_code__hq) {
		this.stan_code__hq = stan_code__hq;
	}
	public String getHol_tblno() {
		return hol_tblno;
	}
	public void setHol_tblno(String hol_tblno) {
		this.hol_tblno = hol_tblno;
	}
	public String getUser_code() {
		return user_code;
	}
	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}
	public String getUser_pwd() {
		return user_pwd;
	}
	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}
	public String getUsr_lev() {
		return usr_lev;
	}
	public void setUsr_lev(String usr_lev) {
		this.usr_lev = usr_lev;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getProfile_id__res() {
		return profile_id__res;
	}
	public void setProfile_id__res(String profile_id__res) {
		this.profile_id__res = profile_id__res;
	}
	public String getProfile_id__disp() {
		return profile_id__disp;
	}
	public void setProfile_id__disp(String profile_id__disp) {
		this.profile_id__disp = profile_id__disp;
	}
	public String getProfile_id() {
		return profile_id;
	}
	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}
	public String getDelay_prd() {
		return delay_prd;
	}
	public void setDelay_prd(String delay_prd) {
		this.delay_prd = delay_prd;
	}
	public String getPasswd_freq() {
		return passwd_freq;
	}
	public void setPasswd_freq(String passwd_freq) {
		this.passwd_freq = passwd_freq;
	}
	public String getLast_pwd_chgdate() {
		return last_pwd_chgdate;
	}
	public void setLast_pwd_chgdate(String last_pwd_chgdate) {
		this.last_pwd_chgdate = last_pwd_chgdate;
	}
	public String getAscertain_attendance() {
		return ascertain_attendance;
	}
	public void setAscertain_attendance(String ascertain_attendance) {
		this.ascertain_attendance = ascertain_attendance;
	}
	public String getAcct_lock() {
		return acct_lock;
	}
	public void setAcct_lock(String acct_lock) {
		this.acct_lock = acct_lock;
	}
	public String getLogin_first() {
		return login_first;
	}
	public void setLogin_first(String login_first) {
		this.login_first = login_first;
	}
	public String getWrong_login_cnt() {
		return wrong_login_cnt;
	}
	public void setWrong_login_cnt(String wrong_login_cnt) {
		this.wrong_login_cnt = wrong_login_cnt;
	}
	public String getSales_pers() {
		return sales_pers;
	}
	public void setSales_pers(String sales_pers) {
		this.sales_pers = sales_pers;
	}
	public String getSp_type() {
		return sp_type;
	}
	public void setSp_type(String sp_type) {
		this.sp_type = sp_type;
	}
	public String getItem_ser() {
		return item_ser;
	}
	public void setItem_ser(String item_ser) {
		this.item_ser = item_ser;
	}
	public String getLock_status() {
		return lock_status;
	}
	public void setLock_status(String lock_status) {
		this.lock_status = lock_status;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public String getAuto_conf() {
		return auto_conf;
	}
	public void setAuto_conf(String auto_conf) {
		this.auto_conf = auto_conf;
	}
	/**
	 * Builds the whole document in one chained expression: a DocumentRoot with group0 and Header0
	 * wrappers, each carrying a fixed description element. Next comes a Detail1 element with
	 * constant attributes: dbID empty, domID and objContext both 1, and a fixed objName. Inside
	 * Detail1 every field becomes an element holding its value in a CDATA section. For example,
	 * emp_code set to E001 yields <emp_code><![CDATA[E001]]></emp_code>, and an unset mobile_no
	 * yields <mobile_no><![CDATA[null]]></mobile_no>.
	 */
	public String toXml()
	{
		// The buffer is local to this call, so each call starts empty and repeated calls return
		// the same text as long as no field has changed.
		StringBuffer xmlStrBuff = new StringBuffer();
		// The order of this chain, not the field declaration order, sets the order of elements in
		// the output. create_user is always written as N and create_sales_pers always as Y,
		// whatever the fields hold, and these two are the only elements not taken from a field. A
		// new field needs an append here as well as a getter and setter, or it will be left out of
		// the XML.
		xmlStrBuff.append("<DocumentRoot>")
		.append("<description>Datawindow Root</description>")
		.append("<group0>")
		.append("<description>Group0 description</description>")
		.append("<Header0>")
		.append("<description>Header0 members</description>")
		.append("<Detail1 dbID=\"\" domID=\"1\" objContext=\"1\" objName=\"wsfa_emp_usr_sp\">")
		.append("<emp_code><![CDATA[").append(this.emp_code).append("]]></emp_code>")
		.append("<emp_fname><![CDATA[").append(this.emp_fname).append("]]></emp_fname>")
		.append("<emp_mname><![CDATA[").append(this.emp_mname).append("]]></emp_mname>")
		.append("<emp_lname><![CDATA[").append(this.emp_lname).append("]]></emp_lname>")
		.append("<name_prefix><![CDATA[").append(this.name_prefix).append("]]></name_prefix>")
		.append("<dept_code><![CDATA[").append(this.dept_code).append("]]></dept_code>")
		.append("<design_code><![CDATA[").append(this.design_code).append("]]></design_code>")
		.append("<designation><![CDATA[").append(this.designation).append("]]></designation>")
		.append("<grade><![CDATA[").append(this.grade).append("]]></grade>")
		.append("<cadre><![CDATA[").append(this.cadre).append("]]></cadre>")
		.append("<report_to><![CDATA[").append(this.report_to).append("]]></report_to>")
		.append("<sex><![CDATA[").append(this.sex).append("]]></sex>")
		.append("<birth_date><![CDATA[").append(this.birth_date).append("]]></birth_date>")
		.append("<short_name><![CDATA[").append(this.short_name).append("]]></short_name>")
		.append("<cur_add1><![CDATA[").append(this.cur_add1).append("]]></cur_add1>")
		.append("<cur_add2><![CDATA[").append(this.cur_add2).append("]]></cur_add2>")
		.append("<cur_add3><![CDATA[").append(this.cur_add3).append("]]></cur_add3>")
		.append("<cur_city><![CDATA[").append(this.cur_city).append("]]></cur_city>")
		.append("<cur_state><![CDATA[").append(this.cur_state).append("]]></cur_state>")
		.append("<cur_pin><![CDATA[").append(this.cur_pin).append("]]></cur_pin>")
		.append("<cur_tel1><![CDATA[").append(this.cur_tel1).append("]]></cur_tel1>")
		.append("<cur_tel2><![CDATA[").append(this.cur_tel2).append("]]></cur_tel2>")
		.append("<cur_tel3><![CDATA[").append(this.cur_tel3).append("]]></cur_tel3>")
		.append("<mobile_no><![CDATA[").append(this.mobile_no).append("]]></mobile_no>")
		.append("<email_id_off><![CDATA[").append(this.email_id_off).append("]]></email_id_off>")
		.append("<email_id_per><![CDATA[").append(this.email_id_per).append("]]></email_id_per>")
		.append("<emp_type><![CDATA[").append(this.emp_type).append("]]></emp_type>")
		.append("<hol_tblno><![CDATA[").append(this.hol_tblno).append("]]></hol_tblno>")
		.append("<date_join><![CDATA[").append(this.date_join).append("]]></date_join>")
		.append("<emp_site><![CDATA[").append(this.emp_site).append("]]></emp_site>")
		.append("<stan_code__hq><![CDATA[").append(this.stan_code__hq).append("]]></stan_code__hq>")
		.append("<create_user><![CDATA[N]]></create_user>")
		.append("<create_sales_pers><![CDATA[Y]]></create_sales_pers>")
		.append("<user_code><![CDATA[").append(this.user_code).append("]]></user_code>")
		.append("<user_pwd><![CDATA[").append(this.user_pwd).append("]]></user_pwd>")
		.append("<usr_lev><![CDATA[").append(this.usr_lev).append("]]></usr_lev>")
		.append("<delay_prd><![CDATA[").append(this.delay_prd).append("]]></delay_prd>")
		.append("<user_type><![CDATA[").append(this.user_type).append("]]></user_type>")
		.append("<passwd_freq><![CDATA[").append(this.passwd_freq).append("]]></passwd_freq>")
		.append("<last_pwd_chgdate><![CDATA[").append(this.last_pwd_chgdate).append("]]></last_pwd_chgdate>")
		.append("<ascertain_attendance><![CDATA[").append(this.ascertain_attendance).append("]]></ascertain_attendance>")
		.append("<acct_lock><![CDATA[").append(this.acct_lock).append("]]></acct_lock>")
		.append("<login_first><![CDATA[").append(this.login_first).append("]]></login_first>")
		.append("<wrong_login_cnt><![CDATA[").append(this.wrong_login_cnt).append("]]></wrong_login_cnt>")
		.append("<profile_id__res><![CDATA[").append(this.profile_id__res).append("]]></profile_id__res>")
		.append("<profile_id__disp><![CDATA[").append(this.profile_id__disp).append("]]></profile_id__disp>")
		.append("<sales_pers><![CDATA[").append(this.sales_pers).append("]]></sales_pers>")
		.append("<sp_type><![CDATA[").append(this.sp_type).append("]]></sp_type>")
		.append("<item_ser><![CDATA[").append(this.item_ser).append("]]></item_ser>")
		.append("<lock_status><![CDATA[").append(this.lock_status).append("]]></lock_status>")
		.append("<active><![CDATA[").append(this.active).append("]]></active>")
		.append("<auto_conf><![CDATA[").append(this.auto_conf).append("]]></auto_conf>")
		.append("<profile_id><![CDATA[").append(this.profile_id).append("]]></profile_id>")
		.append("</Detail1>")
		.append("</Header0>")
		.append("</group0>")
		.append("</DocumentRoot>");
		// Returns the finished text with no XML declaration line, so the result starts directly
		// with <DocumentRoot> and ends with its closing tag.
		return xmlStrBuff.toString();
	}

}
