/*
 * Migrates schedule definitions from an uploaded schedule XML file, or from a default
 * ScheduleProperties.xml under the application's setting directory, into the SCHEDULES_INFO table.
 * doPost (also reached through doGet) saves any uploaded file into a Migrate directory under
 * JBOSSHOME, passes the chosen path to migrateSchedules2DB and writes the HTML report it returns
 * to the response, then removes that directory with deleteDir. migrateSchedules2DB first loads
 * every existing SCHEDULE_ID, then walks the children of the SCHEDULES element, listing ids
 * already present as not migrated and inserting and committing the rest one row at a time. An
 * exception inside the migration stops the loop and becomes a final row of the failure table.
 */
package ibase.scheduler.servlet;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.Part;

import ibase.servlet.AuthenticateServlet;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Servlet that migrates schedules from an uploaded (or the default) schedule XML file into the database. */

public class ScheduleXML2DBServlet extends AuthenticateServlet
{

	/**
	 * A GET request runs exactly the same upload and migration path as a POST.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		doPost(request, response);
	}


	/**
	 * Method doPost.
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{

		// Any exception in the whole flow is only printed, so the client receives whatever had
		// already been written to the response before it occurred.
		try
		{

			BaseLogger.log("3", null, null, "In ScheduleXML2DBServlet" + request);

			String responseStr = null;
			String uploadFilePath = null;
			OutputStream outStream = null;
			String filePath = null;
			File DUMP_DIR = null;
			boolean deleteDUMP_DIR = false;
			// APPLICATION_CONTEXT is joined to "setting" with no separator, so it has to end with
			// one; for example, "/app/" gives "/app/setting/ScheduleProperties.xml".
			if (CommonConstants.APPLICATION_CONTEXT != null)
			{
				filePath = CommonConstants.APPLICATION_CONTEXT + "setting" + File.separator + "ScheduleProperties.xml";
			} else
			{
				filePath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator 
						+ "deploy" + File.separator + "ibase.ear" + File.separator + "ibase.war" + File.separator + "setting" + File.separator + "ScheduleProperties.xml"; 
			}
			// The parser is given a limit of 1024 * 1024 bytes, that is 1 MB, for the request it
			// reads.
			MultipartParser mp = new MultipartParser(request, 1024 * 1024); // 1MB
			Part part;
			// Every part is read, but only file parts are acted on. If several files are uploaded,
			// each is written to the dump directory and the last one's path is the one that gets
			// migrated.
			while ((part = mp.readNextPart()) != null)
			{
				String name = part.getName();
				if (part.isFile())
				{
					FilePart filePart = (FilePart) part;
					String fileName = filePart.getFileName();
					// A file field submitted with no file chosen has a null name; the "EMPTY"
					// marker written here stays at the front of the response, ahead of the report.
					if (fileName != null)
					{
						// The result of mkdir is ignored, so an existing Migrate directory is
						// simply reused. writeTo stores the part under its own file name inside
						// the directory, which is why uploadFilePath is rebuilt from the directory
						// and fileName.
						DUMP_DIR = new File(CommonConstants.JBOSSHOME + File.separator + "Migrate");
						// Make directory for schedules file dump .
						DUMP_DIR.mkdir();
						// copy the file content (bytes) into new file
						filePart.writeTo(DUMP_DIR);
						uploadFilePath = DUMP_DIR + File.separator + fileName;
					} else
					{
						outStream = response.getOutputStream();
						outStream.write(("file; name=" + name + "; EMPTY").getBytes());
					}
				}
			}

			// With no uploaded file the default settings file is migrated. When the upload path
			// matches the default path ignoring case, the default's spelling is kept.
			if (uploadFilePath != null)
			{
				if (filePath.equalsIgnoreCase(uploadFilePath))
				{
					uploadFilePath = filePath;
				}
			}
			else
			{
				uploadFilePath = filePath;
			}
			responseStr = migrateSchedules2DB(uploadFilePath);
			BaseLogger.log("3", null, null, "responseStr===\n\n\n\n\n" + responseStr);
			response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
			outStream = response.getOutputStream();
			outStream.write(responseStr.getBytes());
			outStream.flush();
			outStream.close();
			// deleteDUMP_DIR can only become true when a file was uploaded. Deleting removes the
			// whole Migrate directory, including any other files already in it.
			if (DUMP_DIR != null)
			{
				deleteDUMP_DIR = deleteDir(DUMP_DIR);
			}
			if (deleteDUMP_DIR)
			{
				BaseLogger.log("3", null, null, "DUMP_DIR[" + DUMP_DIR + "]  Successfully deleted");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * @return String
	 * @throws BaseException
	 */
	public String migrateSchedules2DB(String filePath) throws BaseException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// Two HTML tables are built side by side; the failure table reaches the output only when
		// countUnRegSchedules is above zero.
		StringBuffer registeredSchedulesBuff = new StringBuffer("<center><b>Schedules successfully migrated to Database</b><center><table border=1>"); // for success schedule id
		StringBuffer unRegisteredSchedulesBuff = new StringBuffer("Schedulers Not Migrated Successfully:::<br/><table border=1>"); // for failure schedule id
		int countUnRegSchedules = 0;
		try
		{
			String sql = null, schXMLString = null;
			int totalSch = 0, totalChldSch = 0,countSch = 0, existSchArrayIndex = 0, existingSchIndex = 0;
			Node schNode = null;
			Node schChildNode = null;
			NodeList schChildList = null;

			registeredSchedulesBuff.append("<b>").append("<tr><th><center>").append("Sr.No").append("</th></center>").append("<th><center>")
					.append("Sch ID").append("</center></th>").append("<th><center>").append("Sch Name").append("</center></th></tr>").append(
							"</b>");

			unRegisteredSchedulesBuff.append("<b>").append("<tr><th><center>").append("Sr.No").append("</th></center>").append("<th><center>")
					.append("Sch ID").append("</center></th>").append("<th><center>").append("Sch Name").append("</center></th></tr>").append(
							"</b>");

			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB("Driver");

			// method to read file

			StringBuffer appParamBuff = new StringBuffer();
			// The whole file is read into memory in 1024-character chunks; FileReader decodes it
			// with the platform default charset.
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1)
			{
				String readData = String.valueOf(buf, 0, numRead);
				appParamBuff.append(readData);
				buf = new char[1024];
			}
			reader.close();
			schXMLString = appParamBuff.toString();
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document schDoc = genericUtility.parseString(schXMLString);
			// Only the first SCHEDULES element is used. Its direct children include whitespace
			// text nodes, which the loop below skips. If there is no SCHEDULES element, item(0)
			// returns null and the resulting exception ends the migration with a failure row.
			NodeList schNodeList = schDoc.getElementsByTagName("SCHEDULES").item(0).getChildNodes();
			totalSch = schNodeList.getLength(); 

			// The row count sizes existSchArray, and the second query then fills it with every
			// existing id for the duplicate check.
			countSch = 0;
			sql = "SELECT count(*) as count FROM SCHEDULES_INFO";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				countSch = rs.getInt("count");
			}
			sql = null;
			if (pstmt != null)
			{
				pstmt.close();
				pstmt = null;
			}
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			String[] existSchArray = new String[countSch];

			existSchArrayIndex = 0;
			sql = "SELECT SCHEDULE_ID FROM SCHEDULES_INFO";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				existSchArray[existSchArrayIndex] = rs.getString("SCHEDULE_ID");
				existSchArrayIndex++;
			}
			if (rs != null)
			{
				rs.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
				pstmt = null;
			}

			// Each schedule element is handled independently; a duplicate id only adds a failure
			// row, while an exception aborts all remaining schedules.
			for (int schCntr = 0; schCntr < totalSch; schCntr++)
			{
				int userInfoStart = 0, userInfoEnd = 0;
				int actParmStart = 0, actParmEnd = 0;
				String schID = null, schType = null, schNodeStr = null, schName = null;
				String ownerType  =null, owner = null, startDateStr  =null, startTimeStr  =null, schInterval  =null, runMode  =null;
				String schObjID  =null, schObjName  =null, schObjType  =null;
				String userInfoXMLStr  =null, actParmXMLStr  =null;
				String unRegSchName = null;
				boolean isSchExist = false;

				String busiEvent = null;

				schNode = schNodeList.item(schCntr);
				if (schNode.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				// The id and schtype attributes are required; if either is missing, getNamedItem
				// returns null and the migration stops at this schedule.
				schID = schNode.getAttributes().getNamedItem("id").getNodeValue();
				schType = schNode.getAttributes().getNamedItem("schtype").getNodeValue();

				// to convert Node to String

				StringWriter strWriter = new StringWriter();
				BaseLogger.log("3", null, null, "--strWriter--" + strWriter);

				Result result = new StreamResult(strWriter);
				Source source = new DOMSource(schNode);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.transform(source, result);
				schNodeStr = strWriter.toString();
				NodeList regSheduleList = schNode.getChildNodes();

				// A linear scan over the existing ids. A match counts the schedule as not migrated
				// and records its NAME text in the failure table.
				for (int existSchPos = 0; existSchPos < countSch; existSchPos++)
				{
					if (schID.equals(existSchArray[existSchPos]))
					{
						isSchExist = true;
						countUnRegSchedules++;
						int regSheduleListSize = regSheduleList.getLength();
						for (int chLen = 0; chLen < regSheduleListSize; chLen++)
						{
							Node chldNode = regSheduleList.item(chLen);
							if (chldNode.getNodeName().equalsIgnoreCase("NAME"))
							{
								unRegSchName = chldNode.getFirstChild().getNodeValue();
								unRegisteredSchedulesBuff.append("<tr><td>").append(countUnRegSchedules).append("</td>").append("<td>").append(schID).append(
										"</td><td>").append(unRegSchName).append("</td></tr>");
								break;
							}
						}
						break;
					}
				}
				BaseLogger.log("3", null, null, "isSchExist===" + isSchExist);
				if (!isSchExist)
				{
					BaseLogger.log("3", null, null, "isSchExist    after if " + isSchExist);
					// add details to database
					if (schNodeStr.indexOf("<USERINFOXML>") != -1)
					{
						userInfoStart = schNodeStr.indexOf("<USERINFOXML>");
						userInfoEnd = schNodeStr.lastIndexOf("</USERINFOXML>");
						userInfoXMLStr = schNodeStr.substring(userInfoStart, (userInfoEnd + ("</USERINFOXML>").length()));
					}else{
						userInfoXMLStr =  "<USERINFOXML/>";
					}
					if (schNodeStr.indexOf("<ACTUALPARAMETERS>") != -1)
					{
						actParmStart = schNodeStr.indexOf("<ACTUALPARAMETERS>");
						actParmEnd = schNodeStr.lastIndexOf("</ACTUALPARAMETERS>");
						actParmXMLStr = schNodeStr.substring(actParmStart, (actParmEnd + ("</ACTUALPARAMETERS>").length()));
					}else{
						actParmXMLStr =  "<ACTUALPARAMETERS/>";
					}
					schChildList = schNode.getChildNodes();
					totalChldSch = schChildList.getLength();
					// When an element repeats, the last one wins. Elements that are absent leave
					// their column null. An empty element other than BUSI_EVENT has no first child
					// and throws, which ends the migration; an empty BUSI_EVENT is stored as null.
					for(int chldSchCntr = 0;chldSchCntr < totalChldSch;chldSchCntr++)
					{
						schChildNode = schChildList.item(chldSchCntr);
						if (schChildNode.getNodeName().equalsIgnoreCase("NAME"))
						{
							schName = schChildNode.getFirstChild().getNodeValue();
						}
						if (schChildNode.getNodeName().equalsIgnoreCase("OWNER"))
						{
							ownerType = schChildNode.getAttributes().getNamedItem("TYPE").getNodeValue();
							owner = schChildNode.getFirstChild().getNodeValue();
						}
						if (schChildNode.getNodeName().equalsIgnoreCase("START_DATE"))
						{
							startDateStr = schChildNode.getFirstChild().getNodeValue();
						}
						if (schChildNode.getNodeName().equalsIgnoreCase("START_TIME"))
						{
							startTimeStr = schChildNode.getFirstChild().getNodeValue();
						}
						if (schChildNode.getNodeName().equalsIgnoreCase("INTERVAL"))
						{
							schInterval = schChildNode.getFirstChild().getNodeValue();	
						}
						if (schChildNode.getNodeName().equalsIgnoreCase("RUNMODE"))
						{
							runMode = schChildNode.getFirstChild().getNodeValue();
						}

						if (schChildNode.getNodeName().equalsIgnoreCase("SCHEDULE_OBJ"))
						{
							schObjID = schChildNode.getAttributes().getNamedItem("id").getNodeValue();
							schObjName = schChildNode.getAttributes().getNamedItem("name").getNodeValue();
							schObjType = schChildNode.getAttributes().getNamedItem("type").getNodeValue();
						}

						if (schChildNode.getNodeName().equalsIgnoreCase("BUSI_EVENT"))
						{
							if(schChildNode.getFirstChild() != null)
								busiEvent = schChildNode.getFirstChild().getNodeValue();
						}						
					}

					// Every value, including the start date and time, is bound as the string
					// exactly as it appears in the XML.
					sql = "INSERT INTO SCHEDULES_INFO" +
					" (SCHEDULE_ID,SCHEDULE_NAME,SCHEDULE_TYPE,OWNER,OWNER_TYPE,START_DATE,START_TIME,INTERVAL,RUNMODE,"
					+ "SCHEDULE_OBJ_ID,SCHEDULE_OBJ_NAME,SCHEDULE_OBJ_TYPE,USERINFO_XML,ACTUALPARAMETERS, BUSI_EVENT)"
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, schID);
					pstmt.setString(2, schName);
					pstmt.setString(3, schType);
					pstmt.setString(4, owner);
					pstmt.setString(5, ownerType);
					pstmt.setString(6, startDateStr);
					pstmt.setString(7, startTimeStr);
					pstmt.setString(8, schInterval);
					pstmt.setString(9, runMode);
					pstmt.setString(10, schObjID);
					pstmt.setString(11, schObjName);
					pstmt.setString(12, schObjType);
					pstmt.setString(13, userInfoXMLStr);
					pstmt.setString(14, actParmXMLStr);
					pstmt.setString(15, busiEvent);
					pstmt.executeUpdate();

					if (pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}

					// Committing after each insert makes every migrated row permanent on its own,
					// so an exception later in the loop does not undo earlier inserts.
					conn.commit();
					// existingSchIndex numbers only the inserted rows, separately from the failure
					// numbering.
					registeredSchedulesBuff.append("<tr><td>").append(++existingSchIndex).append("</td>").append("<td>").append(schID).append(
							"</td><td>").append(schName).append("</td></tr>");
				}
				
            }
			// Setting conn to null after closing it stops the finally block from closing it a
			// second time.
			if (conn != null)
			{
				conn.close();
				conn = null;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// the schedules listed above were migrated; the one that failed and those after it were not
			unRegisteredSchedulesBuff.append("<tr><td>").append(++countUnRegSchedules).append("</td><td colspan=2>").append(e.getMessage()).append("</td></tr>");
		}
		finally
		{

			// Cleanup errors are printed and swallowed, so the report below is still returned
			// after a failure.
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Both tables are closed here on every path. The failure table is appended after a gap
		// only when there were duplicates or an exception.
		unRegisteredSchedulesBuff.append("</table>");
		registeredSchedulesBuff.append("</table>");
		if (countUnRegSchedules > 0)
		{
			registeredSchedulesBuff.append("<br/><br/><br/><br/><br/>").append(unRegisteredSchedulesBuff.toString());
		}
		return registeredSchedulesBuff.toString();
	}

	/**
	 * Deletes depth first: the children are removed before the directory itself. It returns false
	 * at the first entry that cannot be deleted, leaving that entry and any not yet visited in
	 * place.
	 */
	public static boolean deleteDir(File dir)
	{
		if (dir.isDirectory()) 
		{
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) 
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) 
				{
					return false; 
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

}
