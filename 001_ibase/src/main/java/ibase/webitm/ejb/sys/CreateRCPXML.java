/*
 * Turns one transaction's stored rows into an XML document for a window. getTranXML finds the
 * window's form numbers in obj_forms, getFormSQL reads each form's query from a .sql file, and
 * prepareXML runs every query with the transaction id and writes each row as a DetailN element, N
 * being the form's 1-based position. The window name and SQL directory come from the two-argument
 * constructor. pstmt and rs are instance fields reused by each step and nulled after closing.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

public class CreateRCPXML {
	private String winName = null;
	private String tranIdCol = null;
	private String tranId = null;
	private String filePath = null;
	private PreparedStatement pstmt = null;
	private ResultSet rs = null;
	private String winSqls[] = null;
	/**
	 * Entries persist across calls, so a second getTranXML on the same instance appends the forms
	 * again and repeats their queries.
	 */
	private ArrayList formNos = new ArrayList();
	

	/**
	 * Leaves winName and filePath null, so getTranXML needs the two-argument constructor or
	 * getFormSQL fails on winName.substring.
	 */
	public CreateRCPXML(){}

	public CreateRCPXML(String winName,String tranIdCol) {
		this.winName = winName;
		this.tranIdCol = tranIdCol;
		// Ends with a separator so a file name can be appended, giving
		// JBOSSHOME/sql/DB_NAME/<name>.sql with platform separators.
		filePath = CommonConstants.JBOSSHOME + File.separator + "sql" + File.separator 
			+ CommonConstants.DB_NAME + File.separator;
	}
	/**
	 * The SQL array is sized from the lookup, so a window with no obj_forms rows yields only the
	 * empty wrapper elements.
	 */
	public String getTranXML(String tranId,Connection conn) throws Exception {
	
		String sql = "select form_no from obj_forms where win_name = ?";
		String xmlString = null;
		// Kept in the field because prepareXML binds this.tranId as each query's first parameter.
		this.tranId = tranId;
		
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, winName);
		rs = pstmt.executeQuery();
		while(rs.next()) {
			formNos.add(rs.getString("form_no"));
		}
		rs.close(); 
		rs = null;
		pstmt.close();
		pstmt = null;
		
		int noOfForms = formNos.size();
		winSqls = new String[noOfForms];
		
		for(int formIdx = 0; formIdx < noOfForms; formIdx++) {
			sql = getFormSQL( (String) formNos.get(formIdx)) ;
			winSqls[formIdx] = sql;
		}
		xmlString = prepareXML(winSqls,conn,tranId);
		return xmlString;
	}

	/**
	 * readLine drops line ends and the lines are joined with no separator, so a SQL file needs
	 * spaces at line edges to keep tokens apart. A missing file throws FileNotFoundException out
	 * of getTranXML.
	 */
	private String getFormSQL(String formNo) throws Exception {
		StringBuffer dataBuff = new StringBuffer();
		String lineStr = null;
		System.out.println("Test the files--------------------");
		// Form 1 is read from <object>21.sql, any other form from <object>1<formNo>.sql
		String fileName = winName.substring(2) + (formNo.equalsIgnoreCase("1") ? "21" : "1" + formNo );
		fileName = filePath + fileName + ".sql";
		System.out.println("FilePath for chk ["+fileName+"]");
		FileInputStream fin = new FileInputStream(fileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(fin));
	 
		while ((lineStr = br.readLine()) != null) {
			dataBuff.append(lineStr);
		}	
		fin.close(); 
		fin = null;
		br.close();
		br = null;
		return  dataBuff.toString();
	}

	/**
	 * Gives the same output as the three-argument overload, except that DetailN tags carry no dbID
	 * or domID and date columns are not reformatted.
	 */
	private String prepareXML(String[] formSQLs,Connection conn) throws Exception {

		StringBuffer tranXmlBuff = new StringBuffer(" <DocumentRoot>  <description>Datawindow Root</description>  <group0><description>Group0 description</description>  <Header0>" +
				"<description>Header0 members</description>  <DocumentRoot><description>Datawindow Root</description>  <group0><description>Group0 description</description>  <Header0>"+
				"<description>Header0 members</description> ");
		ResultSetMetaData rsmd = null;
		int numberOfColumns = 0;
		String colName = null;
		String colVal = null;
		String colXml = null;
		String detTag = null;
		String detEndTag = null;
		
		int noOfForms = formSQLs.length;

		for(int formSqlIdx=0; formSqlIdx < noOfForms; formSqlIdx ++ ) {
			
			pstmt = conn.prepareStatement(formSQLs[formSqlIdx]);
			
			pstmt.setString(1,tranId);
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();
			numberOfColumns = rsmd.getColumnCount();

			detTag = "<Detail" + (formSqlIdx+1) + ">";
			detEndTag = "</Detail" + (formSqlIdx+1) + ">";
			
			while(rs.next()) {
				tranXmlBuff.append("\n\t" + detTag);

				for(int rsIdx = 1; rsIdx <= numberOfColumns; rsIdx ++) {
					colName = rsmd.getColumnName(rsIdx);
					colVal = rs.getString(colName);
					
					colXml = "\n\t\t<" + colName.toLowerCase() + ">" + 
									"<![CDATA[" + 
									(colVal == null || colVal.trim().length() == 0 || colVal.equalsIgnoreCase("null") ? "" : colVal) +
									"]]>" + 
								 "</" + colName.toLowerCase() + ">";					
					tranXmlBuff.append( colXml );
				}
				
				tranXmlBuff.append("\t" + detEndTag);
			}
			
			rsmd = null;
			
			rs.close();
			rs=null;
			pstmt.close();
			pstmt = null;
		}
		
		tranXmlBuff.append("\t\t\t</Header0> \t\t</group0> \t</DocumentRoot> \t</Header0>  </group0> </DocumentRoot> ");
		
		return tranXmlBuff.toString();
	}

	private String prepareXML(String[] formSQLs,Connection conn,String tranId) throws Exception {

		System.out.println("tranId in prepareXML:["+tranId+"]");
		// The opening literal nests DocumentRoot, group0 and Header0 twice, and the closing
		// literal appended at the end mirrors it, so both must change together.
		StringBuffer tranXmlBuff = new StringBuffer(" <DocumentRoot>  <description>Datawindow Root</description>  <group0><description>Group0 description</description>  <Header0>" +
				"<description>Header0 members</description>  <DocumentRoot><description>Datawindow Root</description>  <group0><description>Group0 description</description>  <Header0>"+
				"<description>Header0 members</description> ");
		ResultSetMetaData rsmd = null;
		int numberOfColumns = 0;
		String colName = null;
		String colVal = null;
		String colXml = null;
		String detTag = null;
		String detEndTag = null;
		int rowcount=0;
		int noOfForms = formSQLs.length;

		for(int formSqlIdx=0; formSqlIdx < noOfForms; formSqlIdx ++ ) {
			
			pstmt = conn.prepareStatement(formSQLs[formSqlIdx]);
			
			pstmt.setString(1,this.tranId);
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();
			numberOfColumns = rsmd.getColumnCount();

			// Left unclosed so each row can add its own domID attribute before the tag is closed.
			detTag = "<Detail" + (formSqlIdx+1) + " "+ " dbID =\""+ tranId +"\"" ;
			detEndTag = "</Detail" + (formSqlIdx+1) + ">";
			
			// domID restarts at 1 for each form. For example, two rows of the second form for
			// tranId T1 give two Detail2 tags with dbID T1, the first with domID 1 and the second
			// with domID 2.
			rowcount=0;
			while(rs.next()) {
				rowcount++;
				tranXmlBuff.append("\n\t" + detTag + "  domID =\"" + rowcount + "\">");

				for(int rsIdx = 1; rsIdx <= numberOfColumns; rsIdx ++) {
					colName = rsmd.getColumnName(rsIdx);
					colVal = rs.getString(colName);
					
					String colType = rsmd.getColumnTypeName(rsIdx);
					// Date and datetime values are converted from the database date format to the
					// application date format, except when checkNull yields an empty string.
					if("date".equalsIgnoreCase(colType) || "datetime".equalsIgnoreCase(colType)) 
					{
						E12GenericUtility  e12GenericUtility = new E12GenericUtility();
						 colVal = E12GenericUtility.checkNull(colVal);
						 if(!"".equalsIgnoreCase(colVal)){							
							 colVal = e12GenericUtility.getValidDateString(colVal,e12GenericUtility.getDBDateFormat(),e12GenericUtility.getApplDateFormat());							
						 }
					}
					
					// Null, blank or the text null in any case becomes an empty CDATA section, and
					// tag names are the lower-cased column names.
					colXml = "\n\t\t<" + colName.toLowerCase() + ">" + 
									"<![CDATA[" + 
									(colVal == null || colVal.trim().length() == 0 || colVal.equalsIgnoreCase("null") ? "" : colVal) +
									"]]>" + 
								 "</" + colName.toLowerCase() + ">";					
					tranXmlBuff.append( colXml );
				}
				
				tranXmlBuff.append("\t" + detEndTag);
			}
			
			rsmd = null;
			
			rs.close();
			rs=null;
			pstmt.close();
			pstmt = null;
		}
		
		tranXmlBuff.append("\t\t\t</Header0> \t\t</group0> \t</DocumentRoot> \t</Header0>  </group0> </DocumentRoot> ");
		
		return tranXmlBuff.toString();
	}

}
