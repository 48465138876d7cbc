/*
 * Builds an XML description of the columns shown on a window, keyed by the window's object name.
 * It reads the window's object type from ITM2MENU and its form numbers from OBJ_FORMS. For type R
 * it lists the visible arguments of a report XSD file. For any other type it parses one metadata
 * XML file per form number and condenses its TextObject and ColumnObject entries into two lookup
 * documents. It then joins each table_column with its display text, tab sequence, limit and
 * PBCATCOL comment. The result is Root/Details with one DetailN element per form, and Details
 * stays empty when the window has no menu row.
 */
package ibase.webitm.ejb.sys;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless session bean that offers the column lookup through both its local and remote
 * interfaces; all the work is done by the two-argument getColumnProperty.
 */
@Stateless
public class ColumnProperty extends ValidatorEJB implements ColumnPropertyLocal, ColumnPropertyRemote
{
	Connection conn = null;
	ConnDriver connDriver = null;
	/**
	 * The no-argument variant only logs the call and returns an empty string, without touching the
	 * database or any file.
	 */
	@Override
	public String getColumnProperty() throws RemoteException, ITMException
	{
		System.out.println("getColumnProperty Called...");
		return ("");
	}
	/**
	 * objName may be given with or without the w_ prefix. tomcatPath is joined directly to
	 * "webitm", so it must already end with a separator. Every SQL or other failure reaches the
	 * caller as an ITMException.
	 */
	@Override
	public String getColumnProperty(String objName, String tomcatPath) throws RemoteException, ITMException
	{
		String selSql = "", winName = "", objType = "";
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String type="", update="", key="", colName="", dbName="", dbSize="";
		String textObjName = "", textName = "";
		String colObjName = "", tabSeq = "", limit = "";
		String nameAttrib="",typeAttrib="",labelAttrib="",sizeAttrib="",xsdNodeName="";
		// Accumulates the whole reply; every branch closes Details and Root before returning it.
		StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>");
		StringBuffer textObjXmlStr = null, columnObjXmlStr = null;
		
		Document dom = null, textDom = null, columnDom = null;

		NodeList tableColNodeList = null, tableColChildNodeList = null;
		Node tableColChildNode = null;

		NodeList textObjNodeList = null, textObjChildNodeList = null;
		Node textObjChildNode = null, textObjNode = null;

		NodeList columnObjNodeList = null, columnObjChildNodeList = null;
		Node columnObjNode = null, columnObjChildNode = null;

		NodeList editStyleNodeList = null;
		Node editStyleNode = null;
		String editStyleNodeName = null;
		NamedNodeMap typeAttrMap = null;
		String childNodeName = null;
		
		int i = 0, j = 0, k = 0,l = 0;
		int tc = 0, co = 0, to = 0;
		ArrayList formNoList = new ArrayList();
		File filePtr = null, xmlFile = null;
		FileOutputStream fos = null;

		try
		{
			conn = getConnection();
			E12GenericUtility genericUtility = new E12GenericUtility(); 
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Ignoring comments keeps comment nodes out of the child lists, so getFirstChild below
			// sees the element's text rather than a comment.
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			DocumentBuilder db = null;

			db = dbf.newDocumentBuilder();
			
			valueXmlString.append("<Root>");
			valueXmlString.append("<Details>");

			// winName, always lower-cased with a w_ prefix, is the database key, while objName
			// keeps its case and is used in file names. For example, "w_SalesOrder" gives winName
			// w_salesorder and objName SalesOrder; "SalesOrder" gives the same winName and leaves
			// objName unchanged.
			if(objName.startsWith("w_"))
			{
				winName = objName.toLowerCase();
			
				objName = objName.substring(2);
			}
			else
			{
				winName = "w_" + objName.toLowerCase();
			}

			filePtr = new File(CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + "xml" + File.separator + objName + ".xml");
			
			// Only the first menu row matters, and without one the method skips both file reading
			// and the form query.
			selSql = "SELECT OBJ_TYPE FROM ITM2MENU WHERE WIN_NAME = ? ";
			System.out.println("selSql :: " + selSql);
			stmt = conn.prepareStatement(selSql);
			stmt.setString(1, winName);
			rs = stmt.executeQuery();
			if(rs.next())
			{
				objType = rs.getString("OBJ_TYPE");
				// The first statement and result set are closed before stmt and rs are reused, so
				// the finally block only has to close the latest ones.
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;

				// Form numbers come back in ascending order and are kept as strings. Each one
				// names a metadata file and a DetailN element in the output.
				selSql = "SELECT FORM_NO FROM OBJ_FORMS WHERE WIN_NAME = ? ORDER BY FORM_NO ";
				System.out.println("selSql :: " + selSql);
				stmt = conn.prepareStatement(selSql);
				stmt.setString(1, winName);
				rs = stmt.executeQuery();
				while(rs.next())
				{
					formNoList.add(rs.getString("FORM_NO"));
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;

				System.out.println("formNoList :: " + formNoList);

				// Reports ignore the form list entirely and always produce a single Detail1 built
				// from the arguments in the report's XSD file.
				if("R".equals(objType))
				{
					xmlFile = new File(tomcatPath + "webitm" + File.separator + "reports" + File.separator + "xsd" + File.separator + objName + ".xsd");
					System.out.println("xmlFile :: " + xmlFile);
					if(xmlFile != null)
					{
						dom = db.parse(xmlFile);

						valueXmlString.append("<Detail" + 1 + ">");
						
						NodeList xsdNodeList = null;
						NamedNodeMap xsdAttrMap = null;
						Node xsdNode = null;
						
						xsdNodeList = dom.getElementsByTagName("argument");
						System.out.println("xsdNodeList.getLength() :: " + xsdNodeList.getLength());
						for(int xd = 0; xd < xsdNodeList.getLength(); xd++)
						{
							xsdNode = xsdNodeList.item(xd);
							xsdNodeName=xsdNode.getNodeName();
							xsdAttrMap=xsdNode.getAttributes();
							
							// Only arguments whose visible attribute equals Y are emitted, and the
							// attribute is read without a null check. name, type, label and size
							// are not reset between arguments, so a missing one keeps the previous
							// argument's value.
							if((xsdAttrMap.getNamedItem("visible")).getNodeValue().equals("Y"))
							{
								valueXmlString.append("<Column>");
								if(xsdAttrMap.getNamedItem("name") != null)
								nameAttrib=(xsdAttrMap.getNamedItem("name")).getNodeValue();

								if((xsdAttrMap.getNamedItem("type")) != null)
								{
									typeAttrib = xsdAttrMap.getNamedItem("type").getNodeValue();					
									// Keeps the text after the last dot, so "java.lang.String"
									// becomes "String". A value without a dot is kept whole,
									// because lastIndexOf returns -1.
									typeAttrib = typeAttrib.substring(typeAttrib.lastIndexOf(".")+1,typeAttrib.length());
								}
								if(xsdAttrMap.getNamedItem("label") != null)
								{
									labelAttrib=(xsdAttrMap.getNamedItem("label")).getNodeValue();
								}

								if(xsdAttrMap.getNamedItem("size") != null)
								sizeAttrib=(xsdAttrMap.getNamedItem("size")).getNodeValue();

								valueXmlString.append("<display_name>").append(labelAttrib).append("</display_name>");
								valueXmlString.append("<internal_name>").append(nameAttrib).append("</internal_name>");
								// XSD arguments carry no tab sequence, update flag or database
								// name, so these are empty. The size attribute fills both limit
								// and db_size.
								valueXmlString.append("<tabsequence>").append("").append("</tabsequence>");
								valueXmlString.append("<limit>").append(sizeAttrib).append("</limit>");
								valueXmlString.append("<db_size>").append(sizeAttrib).append("</db_size>");
								valueXmlString.append("<update>").append("").append("</update>");	
								valueXmlString.append("<db_name>").append("").append("</db_name>");	
								valueXmlString.append("<type>").append(typeAttrib).append("</type>");	
								valueXmlString.append("</Column>");
							}
						}
						valueXmlString.append("</Detail" + 1 + ">");
					}
				}
				else
				{
					PreparedStatement pstmt = null;
					// A single prepared statement serves every form and column. Its parameters are
					// the upper-cased table name and column name, and the owner is fixed to STD.
					String sql = "SELECT PBC_CMNT FROM PBCATCOL WHERE PBC_TNAM = ? AND PBC_OWNR = 'STD' AND PBC_CNAM = ?";
					pstmt = conn.prepareStatement(sql);
					for(int m=0; m<formNoList.size(); m++)
					{
						xmlFile = null;
						
						// The file name is objName, then "1" for type P or "2" otherwise, then the
						// form number. For example, objName salesorder with form 1 gives
						// salesorder11.xml for P and salesorder21.xml otherwise.
						if("P".equals(objType))
						{
							xmlFile = new File(CommonConstants.JBOSSHOME + File.separator + "bin" + File.separator + "metadata" + File.separator + objName + "1" + formNoList.get(m) + ".xml" );
						}
						else
						{
							xmlFile = new File(CommonConstants.JBOSSHOME + File.separator + "bin" + File.separator + "metadata" + File.separator + objName + "2" + formNoList.get(m) + ".xml" );
						}

					
						System.out.println("xmlFile :: " + xmlFile);
						if(xmlFile != null)
						{
							// A missing or malformed metadata file throws here and aborts the
							// whole call, not just this form.
							dom = db.parse(xmlFile);

							//Prepare XML for Text Object
							textObjXmlStr = null;
							textObjXmlStr = new StringBuffer("<?xml version=\"1.0\"?>");
							textObjXmlStr.append("<Root>");
							textObjXmlStr.append("<TextDetails>");

							// Each TextObject becomes an element named after its lower-cased name
							// that holds its escaped text, for example
							// <cust_code_t>Customer</cust_code_t>. Those names therefore have to
							// be usable as XML element names.
							textObjNodeList = dom.getElementsByTagName("TextObject");
							for(to = 0; to < textObjNodeList.getLength(); to++)
							{
								textObjName = "";
								textName = "";

								textObjChildNodeList = textObjNodeList.item(to).getChildNodes();
								for(j = 0; j < textObjChildNodeList.getLength(); j++)
								{
									textObjChildNode = textObjChildNodeList.item(j);
									childNodeName = textObjChildNode.getNodeName();
									// Only children whose first node carries a value, in practice
									// a text node, are read. Empty elements leave the reset value
									// "" in place.
									if(textObjChildNode.getFirstChild() != null && textObjChildNode.getFirstChild().getNodeValue() != null)
									{
										if(childNodeName.equals("name"))
										{
											textObjName = textObjChildNode.getFirstChild().getNodeValue();	
											textObjName = textObjName.toLowerCase();
										}
										else if(childNodeName.equals("text"))
										{
											textName = textObjChildNode.getFirstChild().getNodeValue();	
										}
									}
								}
								textObjXmlStr.append("<").append(textObjName).append(">").append(E12GenericUtility.escapeXml(textName)).append("</").append(textObjName).append(">");
							}
							textObjXmlStr.append("</TextDetails>");
							textObjXmlStr.append("</Root>");
							// textDom is searched later by column name plus _t to find each
							// column's display label.
							textDom = genericUtility.parseString(textObjXmlStr.toString());
							
							//Prepare XML for Column Object
							columnObjXmlStr = null;
							columnObjXmlStr = new StringBuffer("<?xml version=\"1.0\"?>");
							columnObjXmlStr.append("<Root>");
							columnObjXmlStr.append("<ColumnDetails>");

							columnObjNodeList = dom.getElementsByTagName("ColumnObject");
							for(co = 0; co < columnObjNodeList.getLength(); co++)
							{
								colObjName = "";
								tabSeq = "";
								limit = "";

								columnObjChildNodeList = columnObjNodeList.item(co).getChildNodes();
								for(k = 0; k < columnObjChildNodeList.getLength(); k++)
								{
									columnObjChildNode = columnObjChildNodeList.item(k);
									childNodeName = columnObjChildNode.getNodeName();
									if(columnObjChildNode.getFirstChild() != null && columnObjChildNode.getFirstChild().getNodeValue() != null)
									{
										if(childNodeName.equals("name"))
										{
											colObjName = columnObjChildNode.getFirstChild().getNodeValue();	
											colObjName = colObjName.toLowerCase();
										}
										else if(childNodeName.equals("tabsequence"))
										{
											tabSeq = columnObjChildNode.getFirstChild().getNodeValue();	
										}
										else if(childNodeName.equals("EditStyle"))
										{
											editStyleNodeList = columnObjChildNode.getChildNodes();
											for(l = 0; l < editStyleNodeList.getLength(); l++)
											{
												editStyleNode = editStyleNodeList.item(l);
												editStyleNodeName = editStyleNode.getNodeName();
												// Only the first limit element with text inside
												// EditStyle is taken; the break stops the scan
												// there.
												if(editStyleNode.getFirstChild() != null && editStyleNode.getFirstChild().getNodeValue() != null && editStyleNodeName.equals("limit"))
												{
													limit = editStyleNode.getFirstChild().getNodeValue();	
													break;
												}
											}
										}
									}
								}
								// Each column becomes an element named after the lower-cased
								// column name holding "tabSeq:limit", for example
								// <cust_code>10:40</cust_code>. limit is reset per column, so
								// a column with no limit holds an empty value.
								columnObjXmlStr.append("<").append(colObjName).append(">").append(tabSeq).append(":").append(limit).append("</").append(colObjName).append(">");
							}
							columnObjXmlStr.append("</ColumnDetails>");
							columnObjXmlStr.append("</Root>");
							columnDom = genericUtility.parseString(columnObjXmlStr.toString());

							valueXmlString.append("<Detail" + formNoList.get(m) + ">");

							// The table used for the PBCATCOL lookup is the text of the update
							// child of the first TableDefinition. It stays empty when that child
							// is missing, and the last one wins when there are several.
							NodeList tableDefinition = dom.getElementsByTagName("TableDefinition");
							String tableName = "";
							if(tableDefinition !=null && tableDefinition.getLength()>0)
							{
								NodeList childList = tableDefinition.item(0).getChildNodes(); 
								int noOfChilds = childList.getLength();
								for(int ctnr = 0;ctnr<noOfChilds;ctnr++)
								{
									Node childNode =childList.item(ctnr); 
									String tableDefChildName = childNode.getNodeName();
									if(tableDefChildName.equalsIgnoreCase("update"))
									{
										if(childNode.getFirstChild() != null && childNode.getFirstChild().getNodeValue() != null)
										{
											tableName = childNode.getFirstChild().getNodeValue();
										}
									}
								}
							}
							String columnDescr = "";
							// Each table_column becomes one Column element, in document order,
							// inside the DetailN element of the current form.
							tableColNodeList = dom.getElementsByTagName("table_column");
							for(tc = 0; tc < tableColNodeList.getLength(); tc++)
							{
								valueXmlString.append("<Column>");
								
								tableColChildNodeList = tableColNodeList.item(tc).getChildNodes();
								// These values are reset per column so that a field missing from
								// one column does not carry over from the previous one.
								type = ""; update = ""; key = ""; colName = ""; dbName = ""; dbSize = "";
								columnDescr = "";
								for(i = 0; i < tableColChildNodeList.getLength(); i++)
								{
									tableColChildNode = tableColChildNodeList.item(i);
									childNodeName = tableColChildNode.getNodeName();
									if(tableColChildNode.getFirstChild() != null && tableColChildNode.getFirstChild().getNodeValue() != null)
									{
										if(childNodeName.equals("type"))
										{
											type = tableColChildNode.getFirstChild().getNodeValue();
											type = type.toLowerCase();
											
											// The database size comes from the size attribute on
											// the type element, not from its text.
											typeAttrMap = tableColChildNode.getAttributes();
											Node attrNameNode = typeAttrMap.getNamedItem("size");
											if(attrNameNode != null)
											{
												dbSize = attrNameNode.getNodeValue();
											}

										}
										else if(childNodeName.equals("update"))
										{
											update = tableColChildNode.getFirstChild().getNodeValue();
											update = update.toLowerCase();
										}
										else if(childNodeName.equals("name"))
										{
											colName = tableColChildNode.getFirstChild().getNodeValue();
											colName = colName.toLowerCase();
										}
										else if(childNodeName.equals("dbname"))
										{
											dbName = tableColChildNode.getFirstChild().getNodeValue();
											dbName = dbName.toLowerCase();
										}
									}
								}

								//Retrieve Column Description from PBCATCOL
								if(colName != null && colName.trim().length() > 0)
								{
									pstmt.setString(1, tableName.toUpperCase());
									pstmt.setString(2, colName.toUpperCase());
									rs = pstmt.executeQuery();
									if(rs.next())
									{
										// columnDescr is reset for each column, so a column
										// without a PBCATCOL row reports an empty description.
										columnDescr = rs.getString("PBC_CMNT");
									}
									pstmt.clearParameters();
									rs.close();
									rs = null;
								}

								
								textObjNodeList = null;
								textObjNode = null;
								childNodeName = null;

								//Retrieve Display Name from Text
								textObjNodeList = textDom.getElementsByTagName(colName+"_t");
								if(textObjNodeList != null && textObjNodeList.getLength() > 0)
								{
									textObjNode = textObjNodeList.item(0);
									childNodeName = textObjNode.getNodeName();
									if(textObjNode.getFirstChild() != null && textObjNode.getFirstChild().getNodeValue() != null && childNodeName.equals(colName+"_t"))
									{
										textName = textObjNode.getFirstChild().getNodeValue();
									}
									valueXmlString.append("<display_name>").append(E12GenericUtility.escapeXml(textName)).append("</display_name>");
									valueXmlString.append("<internal_name>").append(colName).append("</internal_name>");
									valueXmlString.append("<column_descr>").append(checkNull(columnDescr)).append("</column_descr>");
								}
								else
								{
									valueXmlString.append("<display_name>").append("").append("</display_name>");
									valueXmlString.append("<internal_name>").append(colName).append("</internal_name>");
									valueXmlString.append("<column_descr>").append(checkNull(columnDescr)).append("</column_descr>");
								}

								
								columnObjNodeList = null;
								columnObjNode = null;
								childNodeName = null;
								String nodeValue = "";
								
								//Retrieve Tab Sequence and Limit from ColumnObject in Form
								columnObjNodeList = columnDom.getElementsByTagName(colName);
								if(columnObjNodeList != null && columnObjNodeList.getLength() > 0)
								{
									columnObjNode = columnObjNodeList.item(0);
									childNodeName = columnObjNode.getNodeName();
									if(columnObjNode.getFirstChild() != null && columnObjNode.getFirstChild().getNodeValue() != null && childNodeName.equals(colName))
									{
										nodeValue = columnObjNode.getFirstChild().getNodeValue();
										tabSeq = nodeValue.substring(0, nodeValue.indexOf(":"));
										limit = nodeValue.substring(nodeValue.indexOf(":") + 1);
									}
									// A tab sequence of 32766 is reported as 0, and every other
									// value is passed through unchanged.
									valueXmlString.append("<tabsequence>").append(tabSeq.equals("32766")?"0":tabSeq).append("</tabsequence>");
									valueXmlString.append("<limit>").append(limit).append("</limit>");
								}
								else
								{
									valueXmlString.append("<tabsequence>").append("").append("</tabsequence>");
									valueXmlString.append("<limit>").append("").append("</limit>");
								}
								
								valueXmlString.append("<db_size>").append(dbSize).append("</db_size>");

								// An empty update flag is reported as "No"; otherwise the
								// lower-cased value from the file is reported.
								valueXmlString.append("<update>").append((update == null || update.trim().length() == 0)?"No":update).append("</update>");

								valueXmlString.append("<db_name>").append(dbName).append("</db_name>");
	
								valueXmlString.append("<type>").append(type).append("</type>");	

								valueXmlString.append("</Column>");
							}

							valueXmlString.append("</Detail" + formNoList.get(m) + ">");
						}
					}
				}
				// This return covers both the report branch and the form branch, once every form
				// has been processed.
				valueXmlString.append("</Details>");
				valueXmlString.append("</Root>");
				return valueXmlString.toString();
			}
			
			// No menu entry for the window: return the empty details
			valueXmlString.append("</Details>");
			valueXmlString.append("</Root>");
			System.out.println("valueXmlString.toString() :: " + valueXmlString.toString());
			return valueXmlString.toString();

		}
		catch(SQLException se)
		{
			System.out.println("Exception ::" +se);
			se.printStackTrace();
			throw new ITMException(se);
		}
		catch(Exception e)
		{
			System.out.println("Exception ::" +e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			// Runs on every return and every throw, closing the result set, statement and
			// connection in that order. An exception thrown while closing replaces any exception
			// already on its way out.
			try
			{
				System.out.println("Closing Connection...........");
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (Exception e)
			{
				System.out.println("Exception in Closing Connection :: " +e);
				throw new ITMException(e);
			}
		}
	}

	/**
	 * Turns null into an empty string. This matters for PBC_CMNT, because JDBC getString returns
	 * null for an SQL NULL.
	 */
	private String checkNull(String input)
	{
		if(input == null) input = "";
		return input;
	}
}
