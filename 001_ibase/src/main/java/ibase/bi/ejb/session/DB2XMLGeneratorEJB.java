/*
 * Runs a report query and writes its rows to a new XML file, returning the file path, the row
 * count and a count status. executeQuery first expands each '?' into one placeholder per argument
 * value (getUpdatedSql), loads the secured column names (getSecureCols) and fills tMap
 * (parseDocument), then binds the values in the same order (setArgument). Each row becomes a
 * Detail element: its children hold CDATA values named from tMap, the Column array or the
 * result-set metadata, and its id joins the values of the key columns in vPK. tMap, vPK,
 * countStatus and resultFileName are instance fields shared by these steps within one call.
 * writeToFile names the file through setResultFileName and wraps the rows in a fixed skeleton,
 * while startElement and endElement are SAX callbacks that fill vPK and tMap from COLUMN elements.
 */
package ibase.bi.ejb.session;

import ibase.bi.bean.DateBean;
import ibase.bi.common.system.config.DBInfo;
import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/* This class fetches the result-set by executing the query received from the front-end
 * and writes the records as XML into a file under <BIHOME>/xmldatafiles.
 *
 * FileName of the generated XML-result-set is returned to the front-end.
 */

@Stateless
public class DB2XMLGeneratorEJB extends DefaultHandler implements
		DB2XMLGeneratorLocal {

	SessionContext cSessionContext;
	/**
	 * True between an opening and a closing COLUMNS element in the SAX callbacks.
	 */
	boolean columnsFlag;
	/**
	 * Maps "table.physicalColumn" to the element name used for that column in the output; filled
	 * by parseDocument or startElement and cleared near the end of executeQuery.
	 */
	TreeMap tMap = new TreeMap();
	/**
	 * Holds, as strings, the 1-based result-set positions (COLID) of key columns; the values at
	 * these positions form each Detail id.
	 */
	Vector vPK = new Vector(1, 1);
	/**
	 * Absolute path of the file created by the latest setResultFileName call; it stays null until
	 * the first write.
	 */
	String resultFileName = null;

	/**
	 * Parallel to entityArray: the character at index i corresponds to the entity string at the
	 * same index.
	 */
	static char[] symbolsArray = new char[] { '"', '\'', '\ufffd', '\ufffd', '\ufffd', '\ufffd' };
	static String[] entityArray = new String[] { "&quot;", "&#x2018;", "&euro;", "&pound;", "&sup3;", "&sup2;" };
	/**
	 * Logical names of the columns secured for the profile; startElement calls contains on it, so
	 * getSecureCols must run before any parse that uses this handler.
	 */
	ArrayList secureColList = null;

	public DB2XMLGeneratorEJB() {
	}

	public void ejbCreate() throws RemoteException, CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext mSessionContext) {
		cSessionContext = mSessionContext;
	}

	/**
	 * Set on each call to NORMAL, OVERFLOW or APPLICATIONOVERFLOW, then written into the
	 * Description element and returned.
	 */
	String countStatus = null;

	/** This method executes the query and stores the result-set in an XML file.
	 * @param SQL
	 * @param baName
	 * @param columns
	 * @param dbNames
	 * @return FileName of the result-set stored in XML format, the record count and the count status
	 * @throws Exception
	 */
	public String[] executeQuery(String SQL, String baName, ArrayList argumentList, Column[] columns, ArrayList dbNames, String profileID, int baID) throws RemoteException, Exception {

		Connection myCon = null;
		PreparedStatement pstmt = null;
		String[] returnArray = null;

		try {

			ArrayList newArgumentList = null;
			
			// Expansion must come before prepareStatement, so that the number of '?' matches the
			// number of values setArgument binds.
			if (argumentList != null) {
				SQL = getUpdatedSql(SQL, argumentList);
			}

			returnArray = new String[3];

			// Both limits come from constants, and parseInt throws NumberFormatException if either
			// is not numeric.
			int appMaxRows = Integer.parseInt(CommonConstants.APP_MAX_ROWS);
			boolean isUserMaxRows = false;
			int userMaxRows = Integer.parseInt(CommonConstants.USER_MAX_ROWS);
			this.countStatus = null;

			String xmlFile = CommonConstants.BI_RESOURCE_PATH + File.separator + "common" + File.separator + "xml" + File.separator + baName + ".xml";
			long starTimer = System.currentTimeMillis();

			// Both must run before any row is read, because tMap decides the element names chosen
			// below.
			getSecureCols(profileID, baID , baName);
			parseDocument(columns);

			long starTimer1 = System.currentTimeMillis();
			ConnDriver con = new ConnDriver();
			// The connection uses the data profile configured for this business area.
			myCon = con.getConnectDB(DBInfo.getDataProfileName(baName));

			pstmt = myCon.prepareStatement(SQL);

			ResultSet rs = null;
			String temp = "";
			int dbNamesSize = dbNames.size();

			// With a null or empty list nothing is bound, so the SQL must then contain no
			// placeholders.
			if (argumentList != null && argumentList.size() > 0) {
				setArgument(argumentList, pstmt);
			}

			BaseLogger.log("3", null, null,"\nExecuting Query.....\n[" + SQL + "]\n");

			long queryTimer = System.currentTimeMillis();

			rs = pstmt.executeQuery();

			BaseLogger.log("3", null, null,"Query Executed !!!!!!!!!!!  In :" + (System.currentTimeMillis() -  queryTimer));

			int size = tMap.size();
			int vSize = vPK.size();
			java.sql.ResultSetMetaData rsmdata = rs.getMetaData();
			long count = 0;
			String data = null;
			StringBuffer dataToBeAdded = new StringBuffer();

			BaseLogger.log("3", null, null,"Reading Record Set  ................");
			// count rises before the limit test: with USER_MAX_ROWS 500 and 600 rows, the loop
			// keeps 500 records, breaks with count 501, and 501 is the count returned.
			while (rs.next()) {
				count++;
				if(count > userMaxRows) {
					isUserMaxRows = true;
					break;
				}

				StringBuffer postBuffer = new StringBuffer();

				// Result-set column j is paired with dbNames[j-1] and columns[j-1], so all three
				// must list columns in the same order; the size of dbNames decides how many
				// columns are read.
				for (int j = 1; j <= dbNamesSize; j++) {
					StringBuffer recordDataBuffer = new StringBuffer();
					String dbName = (String) dbNames.get(j-1);

					int metaType = rsmdata.getColumnType(j);

					data = null;
					// Appending a null Date, Timestamp or String yields the text "null", which the
					// next test turns into an empty value.
					if(metaType == Types.DATE ) {
						data = new StringBuilder().append(rs.getDate(j)).toString(); 
					} else if(metaType == Types.TIMESTAMP) {
						data = new StringBuilder().append(rs.getTimestamp(j)).toString();
					} else {
						data = new StringBuilder().append(rs.getString(j)).toString();
					}

					// Both a SQL NULL and a stored text equal to "null" in any case end up as an
					// empty element.
					if ((data.length() > 0) && !data.equalsIgnoreCase("NULL")) {
						recordDataBuffer.append(data);
					} else {
						recordDataBuffer.append("");
					}

					// When column j is listed in vPK, its value plus "_" is added to the row key;
					// with no key columns the id stays empty.
					if (vSize != 0) {
						for (int vIndex = 0; vIndex < vSize; vIndex++) {
							if (j == Integer.parseInt((String) vPK.get(vIndex))) {
								temp = temp.concat(recordDataBuffer.toString() + "_");
							}
						}
					} else if (vSize == 0) {
						temp = "";
					}

					// With no tMap entry, the name comes from the Column's logical name, or from
					// the metadata column name when that Column is null; otherwise the mapped name
					// is used.
					if ((tMap.get(dbName) == null) && !"null".equalsIgnoreCase((String) tMap.get(dbName))) {
						if(columns[j-1] != null) { 
						postBuffer
								.append("<" + columns[j-1].getLogicalName() + ">")
								.append("<![CDATA["+ recordDataBuffer.toString()+ "]]>")
								.append("</" + columns[j-1].getLogicalName()+ ">").append("\n");
						} else {
							postBuffer
							.append("<" + rsmdata.getColumnName(j) + ">")
							.append("<![CDATA["+ recordDataBuffer.toString()+ "]]>")
							.append("</" + rsmdata.getColumnName(j)+ ">").append("\n");
						
						}
					} else {
						postBuffer
								.append("<" + (String) tMap.get(dbName) + ">")
								.append("<![CDATA["+ recordDataBuffer.toString()+ "]]>")
								.append("</" + (String) tMap.get(dbName)+ ">").append("\n");
					}

				}

				// The closing tag is appended first because the opening tag needs the id, which is
				// known only after every column has been read.
				postBuffer.append("</Detail>\n");
				StringBuffer preBuffer = new StringBuffer();

				if (temp.endsWith("_")) {
					temp = temp.substring(0, temp.length() - 1);
				}

				// Example: key values "A01" and "X 9" give "A01_X 9_", which loses its trailing
				// "_" and is cut at the first space to "A01_X", then XML-escaped into the id
				// attribute.
				preBuffer.append("<Detail id='"+ E12GenericUtility.escapeXml(temp.substring(0,(temp.indexOf(" ") != -1) ? temp.indexOf(" "): temp.length())) + "'>").append("\n");
				temp = "";
				dataToBeAdded.append(preBuffer.toString()).append( postBuffer.toString());
			
			}	//while (rs.next())

			// Closing and nulling here means the finally block only closes resources when an
			// exception skipped these lines.
			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

			myCon.close();
			myCon = null;
			
			// APPLICATIONOVERFLOW needs count, at most USER_MAX_ROWS+1, to reach APP_MAX_ROWS; in
			// that case every collected record is discarded and only the status is written.
			if(isUserMaxRows) {
				if(count >= appMaxRows) {
        			dataToBeAdded = dataToBeAdded.delete(0, dataToBeAdded.length());
        			countStatus = "APPLICATIONOVERFLOW";
    			} else {
    				countStatus = "OVERFLOW";
    			}
			} else {
				countStatus = "NORMAL";
			}
			
			// The bean is stateless and its instances can be reused, so these fields are cleared
			// so that the next call starts empty.
			vPK.clear();
			tMap.clear();

			writeToFile(dataToBeAdded.toString(), this.countStatus);

			returnArray[0] = getResultFileName();
			// The count includes the one extra row read when the limit was passed.
			returnArray[1] = new Long(count).toString();
			returnArray[2] = this.countStatus;

			return returnArray;

		} catch (Exception e) {

			// The error code is reset and the trace printed before the exception is thrown again
			// to the caller.
			BIException.setErrorCode(0);
			e.printStackTrace();

			throw e;

		} finally {

			if(myCon != null) {

				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				} 

				myCon.close();
				myCon = null;
			}

		}
	} // executeQuery

	/** Loads the names of the secured columns for the given profile and business area
	 * @param profileID
	 * @param baID
	 * @param baName
	 * @throws Exception
	 */
	private void getSecureCols(String profileID, int baID, String baName) throws Exception {
		// A new list is created on every call, so secured names from an earlier profile do not
		// carry over.
		secureColList = new ArrayList();

		try {

			AppConnectParm appConnect = new AppConnectParm("bi") ;
			Properties props = appConnect.getProperty();
			InitialContext ctx = new InitialContext(props);

			DBAccessEJB dBAccessEJB = new DBAccessEJB();
			// The returned XML is expected to hold one COL element per secured column, whose text
			// is the logical column name.
			String secureColXml = dBAccessEJB.getSecureColumns(profileID, baID, baName);

			ByteArrayInputStream bais = new ByteArrayInputStream(secureColXml.getBytes());
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Any input that declares a DOCTYPE is rejected, and the parse throws.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder  documentBuilder = documentBuilderFactory.newDocumentBuilder();
      		Document doc = documentBuilder.parse(new InputSource(bais));
      		NodeList nl = doc.getElementsByTagName("COL");
      		String col = null;
      		
      		for(int ctr = 0; ctr < nl.getLength(); ctr++) {
      			// A COL element with no child node makes getFirstChild return null, and this line
      			// throws.
      			col = nl.item(ctr).getFirstChild().getNodeValue();
      			secureColList.add(col);
      		}

		} catch (Exception e) {
			throw e;
		}
	}

	/** this method adds the tags to the retrieved data and then dumps the result into a file under <BIHOME>/xmldatafiles folder.
	 * @param dataToBeAdded
	 * @param countStatus
	 * @throws Exception
	 */
	private void writeToFile(String dataToBeAdded, String countStatus) throws Exception {

		FileOutputStream fout = null;
		BufferedWriter bw = null;

		try {

			BaseLogger.log("3", null, null,"Generating XML.........");

			// Every call creates a new file, so results from earlier calls are not overwritten.
			setResultFileName();

			fout = new FileOutputStream(getResultFileName());
			// The writer uses CommonConstants.ENCODING, the same encoding the XML declaration
			// below announces.
			bw = new BufferedWriter( new OutputStreamWriter(fout, CommonConstants.ENCODING));
			bw.write("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>\n");
			bw.write("<DocumentRoot>\n");
			bw.write("<description>Datawindow Root</description>\n<group0><description>Group0 description</description>\n");
			bw.write("<Header0>\n");
			bw.write("<Description>");
			// The count status is written before the records so that a reader can check for
			// overflow before reading any Detail.
			bw.write(countStatus);
			bw.write("</Description>\n");

			// For APPLICATIONOVERFLOW the buffer is empty, and the document holds only the
			// skeleton and its status.
			if(dataToBeAdded.length() > 0) {
				bw.write(dataToBeAdded);
			}

			bw.flush();

			bw.write("</Header0>\n");
			bw.write("</group0>\n");
			bw.write("</DocumentRoot>\n");
			bw.flush();
			BaseLogger.log("3", null, null,"XML Generated !!!!!!!!!!!!");

		} catch(Exception e) {
			throw e;
		} finally {
			// Closing the writer also closes fout; fout is closed directly only if the writer was
			// never created.
			if (bw != null) {
				bw.close();
			} else if (fout != null) {
				fout.close();
			}
		}

	}	//writeToFile

	private void setResultFileName() throws Exception {

		try {

			String file_Name = "DataSource_";
			// The current time in milliseconds becomes the prefix, which always has the three
			// characters createTempFile needs.
			file_Name = String.valueOf(System.currentTimeMillis());

			String fileName = CommonConstants.BIHOME + File.separator + "xmldatafiles" + File.separator + file_Name + ".xml";

			String prefix = file_Name;
			String suffix = ".xml";

			File tempDirectory = new File(CommonConstants.BIHOME + File.separator + "xmldatafiles");

			// createTempFile adds a unique part between the prefix and ".xml", so two calls in the
			// same millisecond still get different files; the xmldatafiles directory must already
			// exist.
			File tempFile = File.createTempFile(prefix, suffix, tempDirectory);
			fileName = tempFile.getAbsolutePath();

			resultFileName = fileName;

		} catch(Exception e) {
			throw e;
		}
	}

	private String getResultFileName() throws Exception {

		try {
			return this.resultFileName;
		} catch(Exception e) {
			throw e;
		}

	}

	/** Sets the run time parameters to the passed statement
	 * @param argumentList
	 * @param pstmt
	 * @throws Exception
	 */
	private void setArgument(ArrayList argumentList, PreparedStatement pstmt) throws Exception {

		try {

			DateBean dtbean = new DateBean();
			ArrayList argValueList = null;
			String argValue = null;
			String dataType = null;
			String displayPattern = null;
			String dbPattern = null;
			int valCount = 0;
			// cnt is the 1-based parameter index and runs across all arguments: a first argument
			// with three values binds 1 to 3, and the next argument starts at 4, matching what
			// getUpdatedSql produced.
			int cnt = 1;

			BaseLogger.log("3", null, null,"Setting Run Time Parameters..........");
			
			BaseLogger.log("3", null, null, "argumentList-->"+argumentList);
			BaseLogger.log("3", null, null, "Datatype :\tArgorder\tArgvalue");

			for(int ctrOrder = 0; ctrOrder < argumentList.size(); ctrOrder++) {

				argValueList = ((Argument)argumentList.get(ctrOrder)).getArgValue();
				dataType = ((Argument)argumentList.get(ctrOrder)).getDataType();
				displayPattern = ((Argument)argumentList.get(ctrOrder)).getDisplayPattern();
				dbPattern = ((Argument)argumentList.get(ctrOrder)).getDBPattern();

				// The data type is compared without regard to case, and both simple and fully
				// qualified names are accepted; any other type binds nothing and does not advance
				// cnt.
				if(dataType.equalsIgnoreCase("java.lang.String") || dataType.equalsIgnoreCase("String")) {

					for(valCount=0; valCount < argValueList.size() ; valCount++) {

						argValue = (String)argValueList.get(valCount);

						// One surrounding single quote is removed at each end, so "'ABC'" is bound
						// as ABC.
						if (argValue.startsWith("'"))
							argValue = argValue.substring(1, argValue.length()); 

						if (argValue.endsWith("'"))
							argValue = argValue.substring(0, argValue.length() - 1); 

						// The value is converted from the display pattern to the database pattern
						// only when a dbPattern is set and is not the text "null".
						if (!(dbPattern == null || (dbPattern.equalsIgnoreCase("null")))) {
							BaseLogger.log("3", null, null,"displayPattern ["+displayPattern+"], dbPattern ["+dbPattern+"]");
							argValue = dtbean.convertPattern(displayPattern, dbPattern, argValue);
						}
						
						BaseLogger.log("3", null, null,dataType + "\t" + cnt + "\t" + argValue);
						pstmt.setString(cnt, argValue);
						cnt++;

					}	//inner for loop

				} else if(dataType.equalsIgnoreCase("Double") || dataType.equalsIgnoreCase("java.lang.Double")
						|| dataType.equalsIgnoreCase("java.lang.Float") || dataType.equalsIgnoreCase("Float")) {

					for(valCount=0; valCount < argValueList.size() ; valCount++) {

						argValue = (String)argValueList.get(valCount);
						if (!(dbPattern == null || (dbPattern.equalsIgnoreCase("null")))) {
							BaseLogger.log("3", null, null,"displayPattern ["+displayPattern+"], dbPattern ["+dbPattern+"]");
							argValue = dtbean.convertPattern(displayPattern, dbPattern, argValue);
						}

						BaseLogger.log("3", null, null,dataType + "\t" + cnt + "\t" + argValue);
						pstmt.setDouble(cnt, Double.parseDouble(argValue));
						cnt++;
					}

				} else if (dataType.equalsIgnoreCase("Date") || dataType.equalsIgnoreCase("java.lang.Date") ||
						dataType.equalsIgnoreCase("java.sql.Date") ||	dataType.equalsIgnoreCase("java.sql.Timestamp") 
						 || dataType.equalsIgnoreCase("Timestamp")) {

					java.sql.Date date;
					java.sql.Timestamp timeStamp;
					// Date.valueOf accepts only yyyy-MM-dd, so every date is first converted into
					// that pattern.
					String argDisplay = "yyyy-MM-dd";
					for(valCount=0; valCount < argValueList.size() ; valCount++) {

						argValue = (String)argValueList.get(valCount);

						if (argValue.startsWith("'"))
							argValue = argValue.substring(1, argValue.length()); 

						if (argValue.endsWith("'"))
							argValue = argValue.substring(0, argValue.length() - 1); 
					
						if(dataType.equalsIgnoreCase("java.lang.Date") || dataType.equalsIgnoreCase("java.sql.Date") || dataType.equalsIgnoreCase("Date")) {
							BaseLogger.log("3", null, null,"displayPattern ["+displayPattern+"], dbPattern ["+argDisplay+"]");
							argValue = dtbean.convertPattern(displayPattern, argDisplay, argValue);
							date = Date.valueOf(argValue);
							BaseLogger.log("3", null, null,dataType + "\t" + cnt + "\t" + argValue);
							pstmt.setDate(cnt, date);
						}
						
						if(dataType.equalsIgnoreCase("java.sql.Timestamp") || dataType.equalsIgnoreCase("Timestamp")) {
							// The timestamp pattern carries a zero time, so that Timestamp.valueOf
							// gets the full "yyyy-MM-dd hh:mm:ss" form it requires.
							argDisplay = "yyyy-MM-dd 00:00:00";
							//Timestamp.valueOf fails if the converted value is not a date
							BaseLogger.log("3", null, null,"displayPattern ["+displayPattern+"], dbPattern ["+argDisplay+"]");
							argValue = dtbean.convertPattern(displayPattern, argDisplay, argValue);
							timeStamp = Timestamp.valueOf(argValue);
							BaseLogger.log("3", null, null,dataType + "\t" + cnt + "\t" + argValue);
							pstmt.setTimestamp(cnt, timeStamp);
						}
						
						// The index advances once per value, whichever of the date branches ran.
						cnt++;

					}

				} else if(dataType.equalsIgnoreCase("java.lang.Integer") || dataType.equalsIgnoreCase("Integer") ||
						dataType.equalsIgnoreCase("java.lang.Short") || dataType.equalsIgnoreCase("Short") ||
						dataType.equalsIgnoreCase("java.lang.Byte") || dataType.equalsIgnoreCase("Byte")) {

					for(valCount=0; valCount < argValueList.size() ; valCount++) {

						argValue = (String)argValueList.get(valCount);
						
						if (!(dbPattern == null || (dbPattern.equalsIgnoreCase("null")))) {
							BaseLogger.log("3", null, null,"displayPattern ["+displayPattern+"], dbPattern ["+dbPattern+"]");
							argValue = dtbean.convertPattern(displayPattern, dbPattern, argValue);
						}

						BaseLogger.log("3", null, null,dataType + "\t" + cnt + "\t" + argValue);
						// Short and Byte values are bound with setInt, and a value that is not an
						// integer throws NumberFormatException.
						pstmt.setInt(cnt, Integer.parseInt(argValue));
						cnt++;
					}
				} else if(dataType.equalsIgnoreCase("BigDecimal") || dataType.equalsIgnoreCase("java.math.BigDecimal")
						|| dataType.equalsIgnoreCase("BigInteger") || dataType.equalsIgnoreCase("java.math.BigInteger")) {

					for(valCount=0; valCount < argValueList.size() ; valCount++) {

						argValue = (String)argValueList.get(valCount);
						
						if (!(dbPattern == null || (dbPattern.equalsIgnoreCase("null")))) {
							BaseLogger.log("3", null, null,"displayPattern ["+displayPattern+"], dbPattern ["+dbPattern+"]");
							argValue = dtbean.convertPattern(displayPattern, dbPattern, argValue);
						}

						BaseLogger.log("3", null, null,dataType + "\t" + cnt + "\t" + argValue);
						// BigInteger arguments are also bound as BigDecimal, built from the text
						// of the value.
						pstmt.setBigDecimal(cnt, new BigDecimal(argValue));
						cnt++;
					}
				}

			} //outer for loop

		} catch(Exception e) {

			throw e;

		}
	}

	/** Stores the table names, physical column names and logical column names to parse the record-set
	 * @param columnArr
	 * @throws Exception
	 */
	private void parseDocument(Column[] columnArr) throws Exception {
		try {
			
			int noOfCols = columnArr.length;
			Column currCol = null;
			
			for (int ctr = 0; ctr < noOfCols; ctr++) {				  
				currCol = columnArr[ctr];
				// Columns whose physical name is null or the text "null" get no entry, so their
				// element name is taken from the Column or from the metadata.
				if (currCol.getPhysicalName() != null && !"null".equalsIgnoreCase(currCol.getPhysicalName())) {
					tMap.put(currCol.getTable() + "." + currCol.getPhysicalName(), currCol.getLogicalName());
				}
			}
			BaseLogger.log("3", null, null,"this.tMap :" + this.tMap);
		} catch (Exception e) {
			throw e;
		}
	}

	/** This method is invoked while XML is being parsed
	 *
	 */
	public void startElement(String uri, String localName, String rawName, Attributes attributes) throws SAXException {
		try {

			// Tag names are compared without regard to case.
			if (rawName.equalsIgnoreCase("COLUMNS")) {
				this.columnsFlag = true;
			} 
			else if (rawName.equalsIgnoreCase("COLUMN")) {

				String tableName = null;
				if (attributes != null) {
					// Without a DBTABLE attribute, tableName stays null and the key becomes
					// "null.<DBNAME>".
					int dbindex = attributes.getIndex("DBTABLE");
		            if (dbindex != -1) {
		            	tableName = attributes.getValue("DBTABLE");
		            }
		            
					int index = attributes.getIndex("KEY");
					if (index != -1) {
						// Only KEY="true" in any case adds the COLID; the COLID must be numeric,
						// because executeQuery parses it as a column position.
						if (attributes.getValue("KEY").equalsIgnoreCase("true")) {
							vPK.addElement(attributes.getValue("COLID"));
						}
					}
					String dbNameStr = attributes.getValue("DBNAME");
					String logName = attributes.getValue("NAME");
					
					// Secured columns get no tMap entry, so executeQuery names them from the
					// Column or from the metadata instead.
					if (!secureColList.contains(logName)) {
						tMap.put(tableName + "." + dbNameStr, logName);
					}
				}
			}

		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();

			throw new SAXException(e);
		}
	}

	public void endElement(String uri, String localName, String rawName)  throws SAXException {
		try {

			// Only the COLUMNS end tag changes state; all other end tags are ignored.
			if (rawName.equalsIgnoreCase("COLUMNS")) {
				columnsFlag = false;
			}

		} catch (Exception e) {

			BIException.setErrorCode(0);
			e.printStackTrace();

			throw new SAXException(e);
		}
	}

	/** Expands each '?' of the SQL into one placeholder per argument value, separated by comma
	 * @param SQL
	 * @param argumentList
	 * @return SQL
	 */
	private String getUpdatedSql(String SQL, ArrayList argumentList) {
		
		StringBuffer sqlBuffer = new StringBuffer(SQL);
		
		try {
			
			int index = 0; 
			int count = 0;
			
			// Each '?' in the SQL uses the next argument in order: with "a IN (?) AND b = ?" and
			// values [x,y,z] then [v], the result is "a IN (?,?,?) AND b = ?".
			while (index != -1) {
				index = sqlBuffer.toString().indexOf("?", index);
				if (index != -1) {
					// If the SQL has more '?' than arguments, get throws, and the SQL expanded so
					// far is returned.
					Argument argObj = (Argument) argumentList.get(count);
					ArrayList argValueList = argObj.getArgValue();
					String placeholders = "";
					BaseLogger.log("3", null, null,"argValueList :" + argValueList);
					for (int phcount=0; phcount < argValueList.size(); phcount++) {
						placeholders = placeholders + "?,";
					}
					// With an empty value list, substring(0, -1) throws, and the SQL expanded so
					// far is returned.
					sqlBuffer.replace(index, index + 1, placeholders.substring(0, (placeholders.length() - 1)));
					// The index moves past the inserted placeholders, so they are not expanded
					// again by the next search.
					index += placeholders.length();
					count++;
				} 
			}
			
		} catch (Exception e) {
			// The exception is printed rather than thrown, so the caller still receives a string.
			e.printStackTrace();
		}
		
		return sqlBuffer.toString(); 
	}

}
