/*
 * Fills in related fields and validates fields for form number 1 of an entry screen, running as a
 * stateless EJB. Both itemChanged and wfValData come as a pair of overloads: the String overload
 * parses the XML strings into DOM documents and hands them to the Document overload. That overload
 * opens its own connection, does its work, and closes the connection in a finally block.
 * itemChanged reads the changed column's value from Detail1, runs at most one lookup against
 * EMPLOYEE, CUSTOMER or SER_REQUEST, and returns an XML reply carrying the derived values.
 * wfValData walks every child of the form's Detail element and returns an error string from the
 * inherited getErrorString, or an empty string. Values such as userId, charEnc and loginEmpCode
 * are read from the xtraParams string through the shared genericUtility field.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
@Stateless
public class SQLChange extends ValidatorEJB implements SQLChangeLocal,SQLChangeRemote 
{
	/**
	 * Shared helper used by every method here to read xtraParams keys, read column values from a
	 * DOM, escape XML text and supply the database and application date formats.
	 */
	E12GenericUtility genericUtility = new E12GenericUtility();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();

	/**
	 * The no-argument forms of wfValData and itemChanged both return an empty string without
	 * touching the database; the overloads taking XML do the real work.
	 */
	@Override
	public String wfValData() throws RemoteException, ITMException 
	{
		return "";
	}

	@Override
	public String itemChanged() throws RemoteException, ITMException 
	{
		return "";
	}

	@Override
	public String itemChanged(String xmlString, String xmlString1,String xmlString2, String objContext,String currentColumn, String editFlag,String xtraParams) throws RemoteException, ITMException 
	{
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String valueXmlString = "";
		try 
		{
			dom = parseString(xmlString);
			System.out.println("xmlString :"+xmlString);
			dom1 = parseString(xmlString1);
			System.out.println("xmlString1 :"+xmlString1);
			// xmlString2 is optional, so dom2 stays null when it is blank. Wrapping it in a Root
			// element gives the fragment the single root element a parsable document needs, so it
			// may hold several sibling elements.
			if (xmlString2.trim().length() > 0) {
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");
			}
			// Any failure from parsing or from the Document overload reaches the catch below and
			// is passed on wrapped in an ITMException.
			valueXmlString = itemChanged(dom, dom1, dom2, objContext,currentColumn, editFlag, xtraParams);
		} 
		catch (Exception e) 
		{
			System.out.println("Exception : [SQLChangeEJB][itemChanged(String,String)] :==>\n"+ e.getMessage());
			throw new ITMException(e);
		}
		return valueXmlString;
	}

	@Override
	public String itemChanged(Document dom, Document dom1, Document dom2,String objContext, String currentColumn, String editFlag, String xtraParams)throws RemoteException, ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		StringBuffer valueXmlString = new StringBuffer();
		new StringBuffer();
		String errCode = "";
		String sql = "";
		String columnValue = "";
		String childNodeName = "";
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		int ctr = 0;
		int n = 0;
		int currentFormNo = 0;
		String userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userId");
		System.out.println("userId ::-"+ userId);
		
		try
		{
			conn = getConnection();
			// A blank or null objContext leaves the form number at 0, which matches no case, so
			// the reply holds only the header and an empty body. A non-numeric objContext throws
			// NumberFormatException, which is wrapped and passed on.
			if (objContext != null && objContext.trim().length() > 0) {
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("[SQLChangeEJB] [itemChanged] :currentFormNo ....."+ currentFormNo);
			
			// The reply is built in order: XML declaration with the charEnc encoding taken from
			// xtraParams, a header echoing editFlag, then an open Detail element that each column
			// branch appends to.
			valueXmlString.append("<?xml version=\"1.0\" encoding='"+ genericUtility.getValueFromXTRA_PARAMS(xtraParams, "charEnc")+ "'?><Root>").append("<header>");
			valueXmlString.append("<editFlag>").append(editFlag).append("</editFlag>").append("</header>");
			valueXmlString.append("<").append("Detail").append(">");
			
			 
			// A failed lookup throws ITMException, which the outer catch passes on to the caller.
			switch(currentFormNo )
			{
				case 1 :
					parentNodeList = dom.getElementsByTagName("Detail1");
					parentNode = parentNodeList.item(0);
					childNodeList = parentNode.getChildNodes();
					ctr = 0;
					int childNodeListLength = childNodeList.getLength();
					
					// find the value of the changed column
					while (true) 
					{
						childNode = childNodeList.item(ctr);
						childNodeName = childNode.getNodeName();
						
						if (childNodeName.equals(currentColumn))
						{
							if ((childNode.getFirstChild() != null)) 
							{
								columnValue = childNode.getFirstChild().getNodeValue().trim();
							}
						}
						// ctr is advanced before the length test, so the loop stops after the last
						// child or right after the child named currentColumn. If no child has that
						// name, or the element is empty, columnValue keeps its empty start value.
						// It is never null, so the null checks below always pass.
						if (++ctr >= childNodeListLength) 
						{
							break;
						}
						if (childNodeName.equals(currentColumn))
						{
							break;
						}
					//end while	
					}
					// Each branch below matches one column name. Any other column adds nothing
					// inside Detail.
					if (currentColumn.trim().equals("itm_default")) 
					{
						if (columnValue != null) 
						{
							try 
							{
								// On itm_default the changed value itself is not used. The
								// defaults come from the current date and the login employee code
								// in xtraParams.
								String applCurrDate = getCurrdateAppFormat();
								String empCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
								valueXmlString.append("<tran_date protect=\"1\">").append(applCurrDate).append("</tran_date>");
								// The login employee becomes emp_code__merge, and its names are
								// returned in the same _1 tags the emp_code__merge branch fills,
								// so both paths give the same reply for the same employee.
								valueXmlString.append("<emp_code__merge>").append(empCode).append("</emp_code__merge>");	
								
								String empFName = "", empMName = "", empLName = "", empDesc = "";
								if (columnValue != null) 
								{
									try 
									{
										sql ="SELECT EMP_FNAME,EMP_MNAME,EMP_LNAME FROM EMPLOYEE WHERE EMP_CODE = ?";
										pstmt = conn.prepareStatement(sql);
										pstmt.setString(1, empCode.trim());
										rs = pstmt.executeQuery();
										System.out.println("SQL....." + sql);
										// Only the first matching row is read. With no row, the
										// three names stay empty strings.
										if (rs.next()) 
										{
											empFName = rs.getString(1);
											empMName = rs.getString(2);
											empLName = rs.getString(3);
										}
										empDesc = empFName + " " + empMName + " "+ empLName;
										System.out.println("Employee Code ::- "+ columnValue);
										System.out.println("Employee First Name ::- "+ empFName);
										System.out.println("Employee Middle Name ::- "+ empMName);
										System.out.println("Employee Last Name ::- "+ empLName);
										valueXmlString.append("<employee_emp_fname_1>").append(E12GenericUtility.escapeXml(empFName)).append("</employee_emp_fname_1>");
										valueXmlString.append("<employee_emp_lname_1>").append(E12GenericUtility.escapeXml(empLName)).append("</employee_emp_lname_1>");
									} 
									catch (Exception e) 
									{	
										System.out.println("Exception :[SQLChangeEJB][itemChanged::case 1::order_type] :==>\n"+ e.getMessage());
										throw new ITMException(e);
									}
								}
							} 
							catch (Exception e) 
							{	
								System.out.println("Exception :[SQLChangeEJB][itemChanged::case 1::order_type] :==>\n"+ e.getMessage());
								throw new ITMException(e);
							}
						}
				   	}else if (currentColumn.trim().equals("itm_defaultedit")) 
				    {
					  // On itm_defaultedit the value is treated as a customer code, and the name
					  // goes into the same customer_cust_name tag the cust_code branch uses.
					  String custName = "";
					  if (columnValue != null) 
					  {
						try 
						{
							sql = "SELECT CUST_NAME FROM CUSTOMER WHERE CUST_CODE = ?";
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, columnValue.trim());
							rs = pstmt.executeQuery();
							System.out.println("SQL....." + sql);
							if (rs.next()) 
							{
								custName = rs.getString(1);
							}
							System.out.println("Customer Code ::- "+ columnValue);
							System.out.println("Customer Name ::- "+ custName);
							valueXmlString.append("<customer_cust_name>").append(E12GenericUtility.escapeXml(custName)).append("</customer_cust_name>");
						}catch (Exception e) 
						{	
							System.out.println("Exception :[SQLChangeEJB][itemChanged::case 1::order_type] :==>\n"+ e.getMessage());
							throw new ITMException(e);
						}
					  }
					}else if (currentColumn.trim().equals("req_id")) 
				    {
					  String custName = "";
					  String custCode = "";
					  String reqDate = "";
					  if (columnValue != null) 
					  {
						try 
						{
							// The join means a request whose customer code has no CUSTOMER row
							// gives no result. In that case custCode, custName and reqDate keep
							// their empty start values.
							sql = "SELECT A.CUST_CODE, B.CUST_NAME, A.REQ_DATE FROM SER_REQUEST A, CUSTOMER B WHERE A.CUST_CODE = B.CUST_CODE AND A.REQ_ID  = ?";
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, columnValue.trim());
							rs = pstmt.executeQuery();
							System.out.println("SQL....." + sql);
							if (rs.next()) 
							{
								custCode = rs.getString(1);
								custName = rs.getString(2);
								reqDate =  rs.getString(3);
							}
							System.out.println("Customer Code ::- "+ columnValue);
							System.out.println("Customer Name ::- "+ custName);
							// The protect attribute is set on cust_code here, and on tran_date and
							// req_date elsewhere, alongside the derived value.
							valueXmlString.append("<cust_code protect=\"1\">").append(custCode).append("</cust_code>");
							valueXmlString.append("<customer_cust_name>").append(E12GenericUtility.escapeXml(custName)).append("</customer_cust_name>");
							// The date is converted from the database date format to the
							// application format only when the lookup returned text. Otherwise an
							// empty req_date element is sent.
							if (reqDate != null && reqDate.length() > 0)
							{
								reqDate = genericUtility.getValidDateString(reqDate,genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat());
							}
							valueXmlString.append("<req_date protect=\"1\">").append(reqDate).append("</req_date>");
						}catch (Exception e) 
						{	
							System.out.println("Exception :[SQLChangeEJB][itemChanged::case 1::order_type] :==>\n"+ e.getMessage());
							throw new ITMException(e);
						}
					  }
					}else if (currentColumn.trim().equals("cust_code")) 
					{
						 String custName = "";
						  if (columnValue != null) 
						  {
							try 
							{
								sql = "SELECT CUST_NAME FROM CUSTOMER WHERE CUST_CODE = ?";
								pstmt = conn.prepareStatement(sql);
								pstmt.setString(1, columnValue.trim());
								rs = pstmt.executeQuery();
								System.out.println("SQL....." + sql);
								if (rs.next()) 
								{
									custName = rs.getString(1);
								}
								System.out.println("Customer Code ::- "+ columnValue);
								System.out.println("Customer Name ::- "+ custName);
								valueXmlString.append("<customer_cust_name>").append(E12GenericUtility.escapeXml(custName)).append("</customer_cust_name>");
							}catch (Exception e) 
							{	
								System.out.println("Exception :[SQLChangeEJB][itemChanged::case 1::order_type] :==>\n"+ e.getMessage());
								throw new ITMException(e);
							}
						  }
					
					
					} else if (currentColumn.trim().equals("emp_code__given")) 
				    {
					  String empFName = "", empMName = "", empLName = "", empDesc = "";
					  if (columnValue != null) 
					  {
						try 
						{
							// emp_code__given and emp_code__merge run the same EMPLOYEE query.
							// They differ only in the output tags: no suffix here, _1 in the merge
							// branch.
							sql = "SELECT EMP_FNAME,EMP_MNAME,EMP_LNAME FROM EMPLOYEE WHERE EMP_CODE = ?";
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, columnValue.trim());
							rs = pstmt.executeQuery();
							System.out.println("SQL....." + sql);
							if (rs.next()) 
							{
								empFName = rs.getString(1);
								empMName = rs.getString(2);
								empLName = rs.getString(3);
							}
							empDesc = empFName + " " + empMName + " "+ empLName;
							System.out.println("Employee Code ::- "+ columnValue);
							System.out.println("Employee First Name ::- "+ empFName);
							System.out.println("Employee Middle Name ::- "+ empMName);
							System.out.println("Employee Last Name ::- "+ empLName);
							valueXmlString.append("<employee_emp_fname>").append(E12GenericUtility.escapeXml(empFName)).append("</employee_emp_fname>");
							valueXmlString.append("<employee_emp_lname>").append(E12GenericUtility.escapeXml(empLName)).append("</employee_emp_lname>");
						}catch (Exception e) 
						{	
							System.out.println("Exception :[SQLChangeEJB][itemChanged::case 1::order_type] :==>\n"+ e.getMessage());
							throw new ITMException(e);
						}
					  }
					}else if (currentColumn.trim().equals("emp_code__merge")) 
				    {
					  String empFName = "", empMName = "", empLName = "", empDesc = "";
					  if (columnValue != null) 
					  {
						try 
						{
							sql = "SELECT EMP_FNAME,EMP_MNAME,EMP_LNAME FROM EMPLOYEE WHERE EMP_CODE = ?";
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, columnValue.trim());
							rs = pstmt.executeQuery();
							System.out.println("SQL....." + sql);
							if (rs.next()) 
							{
								empFName = rs.getString(1);
								empMName = rs.getString(2);
								empLName = rs.getString(3);
							}
							empDesc = empFName + " " + empMName + " "+ empLName;
							System.out.println("Employee Code ::- "+ columnValue);
							System.out.println("Employee First Name ::- "+ empFName);
							System.out.println("Employee Middle Name ::- "+ empMName);
							System.out.println("Employee Last Name ::- "+ empLName);
							valueXmlString.append("<employee_emp_fname_1>").append(E12GenericUtility.escapeXml(empFName)).append("</employee_emp_fname_1>");
							valueXmlString.append("<employee_emp_lname_1>").append(E12GenericUtility.escapeXml(empLName)).append("</employee_emp_lname_1>");
						}catch (Exception e) 
						{	
							System.out.println("Exception :[SQLChangeEJB][itemChanged::case 1::order_type] :==>\n"+ e.getMessage());
							throw new ITMException(e);
						}
					  }
					}
					// The Detail element is closed inside case 1, so only form 1 replies get a
					// closing Detail tag before Root is closed.
					valueXmlString.append("</").append("Detail").append(">");
					break;	
					
			 }//end switch 
			valueXmlString.append("</Root>");
		}catch (Exception e) 
		{
			System.out.println("Exception ::"+e.getMessage());
			throw new ITMException(e);
		}finally 
		{
			try 
			{
				// If getConnection itself failed, conn is still null. The close attempt then
				// throws, and the empty catch swallows it, so the original exception is what the
				// caller sees.
				conn.close();
				conn = null;
			}catch (Exception d) 
			{
			}
		}

		return (valueXmlString.toString());
	}
	
	/**
	 * This overload passes on a parsing or validation failure as an ITMException.
	 */
	@Override
	public String wfValData(String xmlString, String xmlString1,String xmlString2, String objContext, String editFlag,String xtraParams) throws RemoteException, ITMException 
	{
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String errString = null;
		System.out.println("Entering into  validations ...................");
		try
		{
			
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			// Same handling of the optional third string as itemChanged: blank means no dom2,
			// otherwise it is wrapped in Root before parsing.
			if (xmlString2.trim().length() > 0) 
			{
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");
			}
			errString = wfValData(dom, dom1, dom2, objContext, editFlag,xtraParams);
		}catch (Exception e) 
		{
			System.out.println("Exception : PayableOpeningsEJB : wfValData(String xmlString) : ==>\n"+ e.getMessage());
			throw new ITMException(e);
		}
		return errString;
	}

	/**
	 * Validates every child of Detail<objContext> and returns the error string for the last field
	 * that failed. An empty string means all fields passed. Only form 1 has rules, so for any
	 * other form number no field is checked. If no Detail element for the form is present, the
	 * exception is logged and passed on as an ITMException.
	 */
	@Override
	public String wfValData(Document dom, Document dom1, Document dom2,String objContext, String editFlag, String xtraParams)throws RemoteException, ITMException
	{
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String errString = "";
		String errCode = "";
		String sql = "";
		String userId = "";
		String custCode="";
		String empCodeGiven="";
		String empCodeMerge="";
		String childNodeName = "";
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		int currentFormNo = 0;
		try 
		{
			conn = getConnection();
			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userId");
			System.out.println("userId = " + userId);
			System.out.println("xtraParams = " + xtraParams);
			
			if (objContext != null && objContext.trim().length() > 0) 
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			// For example, objContext "1" selects the first Detail1 element in dom; a blank
			// objContext looks for Detail0.
			parentNodeList = dom.getElementsByTagName("Detail" + currentFormNo);
			parentNode = parentNodeList.item(0);
			childNodeList = parentNode.getChildNodes();
			int childNodeListLength = childNodeList.getLength();
			int ctr = 0;
			// every child node is validated; a later error overwrites an earlier one
			while (true) 
			{
				// Every child node is visited, including whitespace text nodes. Their names match
				// none of the field names, so they fall through to the final break.
				if(ctr < childNodeListLength) 
				{
					childNode = childNodeList.item(ctr);
					childNodeName = childNode.getNodeName();
				}else 
				{
					break;
				}
				
				// Each break inside this switch leaves only the switch, not the loop. After an
				// error, the rest of the checks for that child are skipped and validation moves on
				// to the next child.
				switch (currentFormNo) 
				{
					case 1:
						if (childNodeName.equals("cust_code")) 
						{
							System.out.println("childNodeName 1. : "+ childNodeName);
							// The value checked against CUSTOMER comes from getColumnValue on dom,
							// while the empty test uses this child node. An element with no text
							// gives VECUST2 and skips the lookup.
							custCode = genericUtility.getColumnValue("cust_code", dom);
							System.out.println("childNode.getFirstChild() 1. : "+ childNode.getFirstChild());
							if (childNode.getFirstChild() == null) 
							{
								errCode = "VECUST2";
								errString = getErrorString("cust_code",errCode, userId);
								break;
							} else if (custCode != null && custCode.trim().length() > 0) 
							{
								// COUNT(1) always returns exactly one row, so a count of 0 is what
								// marks an unknown customer code with VMCUSTCDX.
								sql = "SELECT COUNT(1) AS COUNT FROM CUSTOMER WHERE CUST_CODE = ?";
								pstmt = conn.prepareStatement(sql);
								pstmt.setString(1, custCode.trim());
								rs = pstmt.executeQuery();
								System.out.println("SQL......"+ sql);
								if (rs.next()) 
								{
									int cnt = rs.getInt("COUNT");
									if (cnt == 0) 
									{
										errCode = "VMCUSTCDX";
										errString = getErrorString("cust_code",errCode, userId);
										break;
									}
								}
							}
						}
						
						 if (childNodeName.equals("itm_ver")) 
						 {
								System.out.println("childNodeName 1. : "+ childNodeName);
								custCode = genericUtility.getColumnValue("itm_ver", dom);
								System.out.println("childNode.getFirstChild() 1. : "+ childNode.getFirstChild());
							   // itm_ver is only checked for presence of text. Its value is not
							   // looked up.
							   if (childNode.getFirstChild() == null) 
							   {
								errCode = "VTITMVER";
								errString = getErrorString("itm_ver",errCode, userId);
							   }
							break;
						}
						
						 if (childNodeName.equals("emp_code__given")) 
						 {
								System.out.println("childNodeName 1. : "+ childNodeName);
								empCodeGiven = genericUtility.getColumnValue("emp_code__given", dom);
								System.out.println("childNode.getFirstChild() 1. : "+ childNode.getFirstChild());
							   // Unlike cust_code, the employee value is tested after trimming, so
							   // a whitespace-only value also gives VTEMPNOEX rather than reaching
							   // the EMPLOYEE count.
							   if (empCodeGiven == null || empCodeGiven.trim().length() == 0) 
							   {
									errCode = "VTEMPNOEX";
									errString = getErrorString("emp_code__given",errCode, userId);
									break;
							    }else if (empCodeGiven != null && empCodeGiven.trim().length() > 0) 
								{
									sql = "SELECT COUNT(1) AS COUNT FROM EMPLOYEE WHERE EMP_CODE = ?";
									pstmt = conn.prepareStatement(sql);
									pstmt.setString(1, empCodeGiven.trim());
									rs = pstmt.executeQuery();
									System.out.println("SQL......"+ sql);
									if (rs.next()) 
									{
										int cnt = rs.getInt("COUNT");
										if (cnt == 0) 
										{
											errCode = "VMEMPCD1";
											errString = getErrorString("emp_code__given",errCode, userId);
										}
									}
								}
							break;
						}
						 
						 if (childNodeName.equals("emp_code__merge")) 
						 {
							System.out.println("childNodeName 1. : "+ childNodeName);
							empCodeMerge = genericUtility.getColumnValue("emp_code__merge", dom);
							System.out.println("childNode.getFirstChild() 1. : "+ childNode.getFirstChild());
						   // Same rules as emp_code__given, with the error reported against
						   // emp_code__merge.
						   if (empCodeMerge == null || empCodeMerge.trim().length() == 0) 
						   {
								errCode = "VTEMPNOEX";
								errString = getErrorString("emp_code__merge",errCode, userId);
								break;
						    }else if (empCodeMerge != null && empCodeMerge.trim().length() > 0) 
							{
								sql = "SELECT COUNT(1) AS COUNT FROM EMPLOYEE WHERE EMP_CODE = ?";
								pstmt = conn.prepareStatement(sql);
								pstmt.setString(1, empCodeMerge.trim());
								rs = pstmt.executeQuery();
								System.out.println("SQL......"+ sql);
								if (rs.next()) 
								{
									int cnt = rs.getInt("COUNT");
									if (cnt == 0) 
									{
										errCode = "VMEMPCD1";
										errString = getErrorString("emp_code__merge",errCode, userId);
									}
								}
							}
						break;
						}
						 
						 if (childNodeName.equals("req_id")) 
						 {
							 // req_id and req_date get presence checks only: an element with no
							 // first child gives INREQ12 or INREQ13.
							 if (childNode.getFirstChild() == null) 
							 {
								errCode = "INREQ12";
								errString = getErrorString("req_id",errCode, userId);
							 }
							break;
						 }
						 
						 if (childNodeName.equals("req_date")) 
						 {
							 System.out.println("Inside Request date ...");
							if (childNode.getFirstChild() == null) 
							{
								errCode = "INREQ13";
								errString = getErrorString("req_date",errCode, userId);
							}
							break;
						 }
						// Reached for any child name that has no rule, and after a cust_code check
						// that found no error.
						break;
				}//end switch
				// The counter advances only here, after the switch, so every exit path through the
				// switch moves on to the next child.
				ctr++;
			}//end While
		} catch (Exception e) 
		{
			System.out.println("Exception ::"+e);
			e.printStackTrace();
			throw new ITMException(e);
		}finally 
		{
			try 
			{
				System.out.println("Closing Connection.....");
				conn.close();
				conn = null;
			} catch (Exception e) 
			{
			}
		}
		// Because each failing field overwrites errString, only the error for the last failing
		// child in document order is returned.
		System.out.println("ErrString ::" + errString);
		return errString;
	}	
	
	/**
	 * Returns today's date at midnight, formatted in the application date format. On any failure
	 * it logs the message and returns an empty string.
	 */
	private String getCurrdateAppFormat() 
	{
		String currAppdate = "";
		Timestamp currDate = null;
		try 
		{
			Object date = null;
			currDate = new Timestamp(System.currentTimeMillis());
			System.out.println(genericUtility.getDBDateFormat());
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
			// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff.
			// SimpleDateFormat.parse reads from the start of the text and ignores what follows, so
			// with a date-only pattern the time part is dropped.
			date = sdf.parse(currDate.toString());
			// Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...]. This step succeeds
			// only when the database date format produces a year-month-day string with hyphens;
			// any other pattern throws here and leads to the empty return.
			currDate = Timestamp.valueOf(sdf.format(date).toString() + " 00:00:00.0");
			// The midnight timestamp is formatted with the application pattern, so only the date
			// fields that pattern names appear in the result.
			currAppdate = (new SimpleDateFormat(genericUtility.getApplDateFormat()).format(currDate)).toString();

		}catch (Exception e) 
		{
			System.out.println("Exception in :::calcFrsBal"+ e.getMessage());
		}
		return currAppdate;
	}

}
