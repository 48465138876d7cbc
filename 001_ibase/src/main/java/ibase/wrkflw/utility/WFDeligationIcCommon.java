/*
 * Supplies item-change values for a form with two employee codes, emp_code and emp_code__to. The
 * string form of itemChanged parses the three XML inputs and hands them to the Document form. That
 * form opens a connection, picks a branch by currentColumn and returns Root XML whose Detail1
 * holds the field values to set. For either code field, it reads first, middle and last name from
 * the employee table for the code found in dom2. Connection, statement and result set are instance
 * fields, set and cleared within one call.
 */
package ibase.wrkflw.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

/**
 * Stateless bean exposed through both the local and the remote validator interfaces.
 */
@Stateless
public class WFDeligationIcCommon extends  ValidatorEJB implements WFDeligationIcCommonLocal, WFDeligationIcCommonRemote
{

	/**
	 * Set by getConnection at the start of the Document itemChanged, then closed and cleared in
	 * its finally block.
	 */
	Connection conn = null; 
	E12GenericUtility genericUtility = new E12GenericUtility();

	ITMDBAccessEJB itmDBAccess =new ITMDBAccessEJB();
	PreparedStatement pstmt= null;
	ResultSet rs = null;
	String sql = null;

	String sundryType=null;

	public WFDeligationIcCommon() 

	{
		super();
	}


	/**
	 * Performs no checks and returns an empty string.
	 */
	public String wfValData() throws RemoteException, ITMException
	{
		return "";
	}

	/**
	 * Column default values and other attribute   
	 */

	public String itemChanged() throws RemoteException,ITMException 
	{ 
		return "";
	}

	/**
	 * dom2 stays null when xmlString2 is blank. Any exception, including one from the Document
	 * overload, is logged and swallowed, so the caller then receives an empty string instead of an
	 * error.
	 */
	public String itemChanged(String xmlString,String xmlString1,String xmlString2,String objContext,String currentColumn,String editFlag,String xtraParams) throws RemoteException, ITMException 
	{	
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String valueXmlString ="";
		try
		{
			dom = parseString(xmlString);
			BaseLogger.log("3",null,null,"xmlString"+xmlString);
			BaseLogger.log("3",null,null,"xmlString1 :: "+xmlString1);
			BaseLogger.log("3",null,null,"xmlString2 :: "+xmlString2);
			dom1 = parseString(xmlString1);
			if(xmlString2.trim().length() > 0)
			{
				dom2 = parseString(xmlString2);
			}
			valueXmlString = itemChanged(dom,dom1,dom2,objContext,currentColumn,editFlag,xtraParams);
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : [TaxFormRecoMultiIc][itemChanged(String,String)] :==>\n"+e.getMessage());
		}
		return valueXmlString;
	}

	/**
	 * The header echoes editFlag. A currentColumn matching none of the three branches yields only
	 * the header and an empty Detail1.
	 */
	public String itemChanged(Document dom,Document dom1,Document dom2,String objContext,String currentColumn,String editFlag,String xtraParams) throws RemoteException, ITMException
	{
		StringBuffer valueXmlString = new StringBuffer();
		String empFName = null, empMName = null, empLName = null;
		String empCodeTo = null, empFNameTo = null, empMNameTo = null, empLNameTo = null;

		valueXmlString.append("<?xml version=\"1.0\"?><Root><header><editFlag>")
	 	.append(editFlag)
	 	.append("</editFlag></header>");
		//main Detail1
		valueXmlString.append("<Detail1 domID='1'>");
		ConnDriver connDriver = new ConnDriver();

		try {
			
			conn = getConnection();
			
			// No lookup runs in this branch, so every name variable is still null. All eleven tags
			// go out empty, clearing both employees and the reference fields.
			if(currentColumn.trim().equalsIgnoreCase("itm_default")) {
				
				valueXmlString.append("<emp_code>").append("").append("</emp_code>\r\n");
				valueXmlString.append("<emp_fname>").append(empFNameTo == null?"":empFNameTo).append("</emp_fname>\r\n");
				valueXmlString.append("<emp_mname>").append(empMNameTo == null?"":empMNameTo).append("</emp_mname>\r\n");
				valueXmlString.append("<emp_lname>").append(empLNameTo == null ?"":empLNameTo).append("</emp_lname>\r\n");
				
				valueXmlString.append("<emp_code__to>").append("").append("</emp_code__to>\r\n");
				valueXmlString.append("<emp_fname__to>").append(empFNameTo == null?"":empFNameTo).append("</emp_fname__to>\r\n");
				valueXmlString.append("<emp_mname__to>").append(empMNameTo == null ?"":empMNameTo).append("</emp_mname__to>\r\n");
				valueXmlString.append("<emp_lname__to>").append(empLNameTo == null ?"":empLNameTo).append("</emp_lname__to>\r\n");
				
				valueXmlString.append("<ref_series>").append("").append("</ref_series>\r\n");
				valueXmlString.append("<ref_id>").append("").append("</ref_id>\r\n");
				valueXmlString.append("<line_no>").append("").append("</line_no>\r\n");
				
			} else if(currentColumn.trim().equalsIgnoreCase("emp_code")) {
				
					// Reads the code from dom2; a blank or missing code skips the query and clears
					// the three name tags.
					String empcode=genericUtility.getColumnValue("emp_code",dom2);
					
					if (empcode != null && empcode.trim().length() != 0){
						
						sql=" select emp_fname,emp_mname, emp_lname from employee where emp_code = ?";
						pstmt=conn.prepareStatement(sql);
						pstmt.setString(1, empcode);
						rs=pstmt.executeQuery();
						// An unknown code leaves the names null, and they are written as empty
						// tags, the same result as a blank code.
						if(rs.next()){
							empFName=rs.getString(1);
							empMName=rs.getString(2);
							empLName=rs.getString(3);
						}
						rs.close(); rs = null;
						pstmt.close(); pstmt = null;
						
						valueXmlString.append("<emp_fname>").append(empFName == null?"":empFName).append("</emp_fname>\r\n");
						valueXmlString.append("<emp_mname>").append(empMName == null?"":empMName).append("</emp_mname>\r\n");
						valueXmlString.append("<emp_lname>").append(empLName == null ?"":empLName).append("</emp_lname>\r\n");
						
					} else {
						valueXmlString.append("<emp_fname>").append("").append("</emp_fname>\r\n");
						valueXmlString.append("<emp_mname>").append("").append("</emp_mname>\r\n");
						valueXmlString.append("<emp_lname>").append("").append("</emp_lname>\r\n");
					}
			} else if(currentColumn.trim().equalsIgnoreCase("emp_code__to")) {
					// Same lookup as the emp_code branch, but the names go into the __to tags, so
					// each change refreshes only its own employee's names.
					empCodeTo=genericUtility.getColumnValue("emp_code__to",dom2);
					
					if (empCodeTo != null && empCodeTo.trim().length() != 0){
						
						sql=" select emp_fname,emp_mname, emp_lname from employee where emp_code = ?";
						pstmt=conn.prepareStatement(sql);
						pstmt.setString(1, empCodeTo);
						rs=pstmt.executeQuery();
						if(rs.next()){
							empFNameTo=rs.getString(1);
							empMNameTo=rs.getString(2);
							empLNameTo=rs.getString(3);
						}
						rs.close(); rs = null;
						pstmt.close(); pstmt = null;
						
						valueXmlString.append("<emp_fname__to>").append(empFNameTo == null?"":empFNameTo).append("</emp_fname__to>\r\n");
						valueXmlString.append("<emp_mname__to>").append(empMNameTo == null?"":empMNameTo).append("</emp_mname__to>\r\n");
						valueXmlString.append("<emp_lname__to>").append(empLNameTo == null ?"":empLNameTo).append("</emp_lname__to>\r\n");
						
					} else {
						valueXmlString.append("<emp_fname__to>").append("").append("</emp_fname__to>\r\n");
						valueXmlString.append("<emp_mname__to>").append("").append("</emp_mname__to>\r\n");
						valueXmlString.append("<emp_lname__to>").append("").append("</emp_lname__to>\r\n");
					}
			}
			// The closing tags are only appended when no exception occurred; on failure the
			// exception is passed on to the caller.
			valueXmlString.append("</Detail1>");
			//end Detail1
			valueXmlString.append("</Root>");
		} catch(Exception e) {
			e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception ::"+e.getMessage());	
			throw new ITMException(e);
		} finally {
			// Runs even when a branch threw; a failure here is ignored, so it cannot replace the
			// exception passed to the caller.
			try {conn.close();conn=null;} catch(Exception e){}
		}
		BaseLogger.log("2",null,null,"valueXmlString:::::"+valueXmlString.toString());
		return valueXmlString.toString();
	}
}
