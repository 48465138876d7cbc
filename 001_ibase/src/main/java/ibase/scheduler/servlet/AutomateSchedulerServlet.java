/*
 * Registers scheduler definitions taken from an uploaded XML file, or from the default
 * ScheduleProperties.xml when nothing is uploaded, and merges the new ones into that default file.
 * doPost drives the whole flow. It backs up or restores the settings file, saves the upload under
 * a Migrate folder, and rewrites the upload through appendFromEmailID. It then parses both
 * documents, registers each schedule whose id is not already in the default file, and writes the
 * merged default document back. Finally it returns an HTML report of registered and skipped
 * schedules and deletes the upload folder; any failure yields an error body instead.
 */
package ibase.scheduler.servlet;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.Part;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.scheduler.ejb.ScheduleInfoRemote;
import ibase.scheduler.ejb.SchedulerEJB;
import ibase.scheduler.ejb.SchedulerRemote;
import ibase.servlet.AuthenticateServlet;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Servlet entry point for bulk schedule registration; authentication behaviour comes from
 * AuthenticateServlet.
 */
public class AutomateSchedulerServlet extends AuthenticateServlet {

	/**
	 * GET and POST are handled identically, so an upload can arrive by either method.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		BaseLogger
				.log("2", null, null, "AutomateSchedulerServlet called------------------------------");

		// Holds the failure message; it is used only by the Exception handler, which adds the id
		// and name of the schedule being processed.
		StringBuffer SheduleRegisteredFldBuff = new StringBuffer(
				"Registration Failed:::<br/>");
		// Both report tables are opened here and closed only after the loop. The not-registered
		// table is appended to the response only when at least one schedule was skipped.
		StringBuffer registeredSchedulesBuff = new StringBuffer(
				"Registered Successfully:::<br/><table border=1>");
		StringBuffer unRegisteredSchedulesBuff = new StringBuffer(
				"Schedulers Not Registered Successfully:::<br/><table border=1");

		// Declared outside the try block so the failure handler can report the schedule that was
		// being processed when the exception occurred.
		String regSchId = "";
		String regSchName = "";

		HttpSession sess = request.getSession();

		try {
			String filePath = null;
			String responseStr = null;
			String uploadFilePath = null;

			int countUnRegSchedules = 0;
			int existingSchIndex = 0;

			boolean deleteDUMP_DIR = false;
            
			OutputStream outStream = null;

			E12GenericUtility genericUtility = new E12GenericUtility();
			
			registeredSchedulesBuff.append("<b>").append("<tr><th><center>")
					.append("Sr.No").append("</th></center><th><center>")
					.append("Sch ID").append("</center></th><th><center>")
					.append("Sch Name").append("</center></th></tr>")
					.append("</b>");
			unRegisteredSchedulesBuff.append("<b>").append("<tr><th><center>")
					.append("Sr.No").append("</th></center><th><center>")
					.append("Sch ID").append("</center></th><th><center>")
					.append("Sch Name").append("</center></th></tr>")
					.append("</b>");;
			
			boolean isDefaultSchFile = true;
			
			// The default schedule file lives under the application context when that is set;
			// otherwise a fixed deploy path under the server home is used.
			if (CommonConstants.APPLICATION_CONTEXT != null) {
				filePath = (filePath == null) ? new StringBuilder(String
						.valueOf(CommonConstants.APPLICATION_CONTEXT))
						.append("setting").append(File.separator).append(
								"ScheduleProperties.xml").toString() : filePath;
			} else {
				filePath = (filePath == null) ? new StringBuilder(String
						.valueOf(CommonConstants.JBOSSHOME)).append(
						File.separator).append("server").append(
						File.separator).append("default").append(
						File.separator).append("deploy").append(
						File.separator).append("ibase.ear").append(
						File.separator).append("ibase.war").append(
						File.separator).append("setting").append(
						File.separator).append("ScheduleProperties.xml")
						.toString() : filePath;
			}
			
			BaseLogger.log("3", null, null,
					new StringBuilder("filePath [").append(filePath)
							.append("]").toString());

			// This parse happens before takeSchBackup and before the upload is read; defaultSchDom
			// is parsed again further down so it reflects any restore or rewrite done in between.
			Document defaultSchDom = genericUtility.parseFile(new File(
					filePath));

			// Runs before the upload is processed, so a valid settings file is backed up, or a
			// near-empty one restored, before anything is registered or written.
			takeSchBackup();

			// The parser is given a limit of 1024 * 1024 bytes, so a larger request fails and ends
			// in the failure branch.
			MultipartParser mp = new MultipartParser(request, 1024 * 1024);
			File DUMP_DIR = null;
			com.oreilly.servlet.multipart.Part part;
			while ((part = mp.readNextPart()) != null) {

				String partName = part.getName();
				BaseLogger.log("3", null, null,
						" partName== "
								+ new StringBuilder("").append(partName).append(
										"]").toString());
				// Only file parts are handled; form fields are skipped. When several files are
				// sent, each is written, but uploadFilePath keeps only the last one.
				if (part.isFile()) {
					com.oreilly.servlet.multipart.FilePart filePart = (com.oreilly.servlet.multipart.FilePart) part;
					String fileName = filePart.getFileName();
					BaseLogger.log("3", null, null, new StringBuilder(
							" fileName [").append(fileName).append("]")
							.toString());

					if (fileName != null) {
						// Uploads are saved under a Migrate folder in the server home; the folder
						// is created on demand and deleted again after a successful response.
						DUMP_DIR = new File(new StringBuilder(String
								.valueOf(CommonConstants.JBOSSHOME)).append(
								File.separator).append("Migrate").toString());
						if (!DUMP_DIR.exists()) {
							DUMP_DIR.mkdir();
						}

						filePart.writeTo(DUMP_DIR);

						uploadFilePath = DUMP_DIR + File.separator + fileName;
					} else {

						// A file input sent with no file gets a marker written straight to the
						// response stream; processing then continues with the default file.
						outStream = response.getOutputStream();

						outStream.write(new StringBuilder("file; name=").append(
								partName).append("; EMPTY").toString().getBytes());
					}
				}
			}

			BaseLogger
					.log("3", null, null, new StringBuilder("uploadFilePath [")
							.append(uploadFilePath).append("]").toString());

			// Rewrites the uploaded file in place to add the mail-from address to each schedule
			// before it is parsed. With no upload, the read fails inside appendFromEmailID and is
			// only printed.
			appendFromEmailID(CommonConstants.MAILFROM, uploadFilePath);

			Node defaultShedulesNode = null;
			// Reading the file to be read.
			defaultSchDom = genericUtility.parseFile(new File(filePath));

			Document allScheduleDom = null;
			// The default file is the source when nothing was uploaded or the upload path equals
			// the default path, ignoring case.
			isDefaultSchFile = ((uploadFilePath == null) || filePath
					.equalsIgnoreCase(uploadFilePath) );
			
			// Ids already present in the default file; a schedule from the source with one of
			// these ids is reported as not registered instead of being registered again. When the
			// source is the default file itself, every id is found here.
			NodeList existSchNodeList = defaultSchDom
					.getElementsByTagName("SCHEDULE");
			
			int schLength = existSchNodeList.getLength();
			// Initialization of String array
			String existSchArray[] = new String[schLength];
			Node existSchNode = null;

			for (int existSchCount = 0; existSchCount < schLength; existSchCount++) {
				existSchNode = defaultSchDom.getElementsByTagName("SCHEDULE")
						.item(existSchCount);
				// Every SCHEDULE element must carry an id attribute; a missing one throws and ends
				// in the failure branch.
				existSchArray[existSchCount] = existSchNode.getAttributes()
						.getNamedItem("id").getNodeValue();
			}
			
			if (isDefaultSchFile) {
				allScheduleDom = defaultSchDom;
			} else {
				// Reading the file to be read.
				allScheduleDom = genericUtility.parseFile(uploadFilePath);
				
				// Only needed when merging an upload: new schedules are imported under the first
				// SCHEDULES element of the default document.
				defaultShedulesNode = defaultSchDom
						.getElementsByTagName("SCHEDULES").item(0);
			}

			NodeList scheduleNodeList = allScheduleDom
					.getElementsByTagName("SCHEDULE");

			int scheduleLength = scheduleNodeList.getLength();

			BaseLogger
					.log("3", null, null, new StringBuilder("scheduleLength [")
							.append(scheduleLength).append("]").toString());

			Node regSheduleNode = null;
			String lastSchFiredOn = null;
			String nextSchDueDate = null;
			String lastFiredOn = null;
			String nextDueDate = null;
			String startDate = null;
			String startTime = null;
			String startDateTime = null;
			String strInterval = null;
			String unRegSchName = null;
			String owner = null;

			// These values, along with regSchName, owner and startDate, are kept across loop
			// iterations. A schedule that lacks one of the child elements therefore reuses the
			// value left by an earlier schedule.
			Long last_Fired_On = 0L;
			Long next_Due_Date = 0L;

			Long startDateTimeStamp = 0L;

			long lstSchFiredOn = 0;
			long nxtSchDueDate = 0;
			double interval = 0;
			for (int i = 0; i < scheduleLength; i++) {
				boolean isSchExist = false;
				BaseLogger.log("3", null, null, new StringBuilder("Calling ")
						.append(i).append("th Node").toString());
				regSheduleNode = allScheduleDom.getElementsByTagName(
						"SCHEDULE").item(i);
				regSchId = regSheduleNode.getAttributes().getNamedItem("id")
						.getNodeValue();
				NodeList regSheduleList = regSheduleNode.getChildNodes();
				
				// Linear search over the existing ids. The inner break stops at the first match,
				// so each skipped schedule is counted and listed once, using its first NAME child.
				for (int existSchPos = 0; existSchPos < schLength; existSchPos++) {
					if (regSchId.equals(existSchArray[existSchPos])) {
						isSchExist = true;
						countUnRegSchedules++;
						{
							int regSheduleListSize = regSheduleList.getLength();
							Node chldNode = null;
							for (int chLen = 0; chLen < regSheduleListSize; chLen++) {
								chldNode = regSheduleList.item(chLen);
								if (chldNode.getNodeName().equalsIgnoreCase(
										"NAME")) {
									unRegSchName = chldNode.getFirstChild()
											.getNodeValue();
									
									unRegisteredSchedulesBuff.append("<tr><td>")
									.append(countUnRegSchedules).append("</td>")
									.append("<td>").append(escapeHtml(regSchId))
									.append("</td><td>")
									.append(escapeHtml(unRegSchName)).append("</td></tr>");

									break;
								}
							}

							break;
						}

					}
				}
				// Fields are read from the children in document order. The loop stops at the
				// INTERVAL child, so elements after INTERVAL are not read for this schedule.
				if (!isSchExist) {
					int regSheduleListSize = regSheduleList.getLength();
					Node chldNode = null;
					int chLen = 0;
					for (; chLen < regSheduleListSize; chLen++) {
						chldNode = regSheduleList.item(chLen);
						regSchName = ((chldNode.getNodeName()
								.equalsIgnoreCase("NAME")) ? chldNode
								.getFirstChild().getNodeValue()
								: regSchName);
						owner = ((chldNode.getNodeName().equalsIgnoreCase(
								"OWNER")) ? chldNode.getFirstChild()
								.getNodeValue() : owner);

						if (chldNode.getNodeName().equalsIgnoreCase(
								"START_DATE")) {
							startDate = chldNode.getFirstChild()
									.getNodeValue();
							BaseLogger.log("3", null, null,
									new StringBuilder(
											"AutomateSchedulerServlet:dopost:startDate[")
											.append(startDate).append("]")
											.toString());

						}

						if (chldNode.getNodeName().equalsIgnoreCase(
								"START_TIME")) {
							startTime = chldNode.getFirstChild()
									.getNodeValue();
							// START_DATE must come before START_TIME. The two values are joined
							// with a space and parsed as dd-MM-yyyy HH:mm into epoch milliseconds.
							// If no date has been read yet, the text begins with "null" and
							// parsing throws.
							startDateTime = new StringBuilder(
									String.valueOf(startDate)).append(" ")
									.append(startTime).toString();
							Date date = new SimpleDateFormat(
									"dd-MM-yyyy HH:mm").parse(startDateTime);
							startDateTimeStamp = date.getTime();
						}

						if (chldNode.getNodeName().equalsIgnoreCase(
								"LAST_SCH_FIRE_ON")) {
							lastFiredOn = chldNode.getFirstChild()
									.getNodeValue();

							BaseLogger.log(
									"3",
									null,
									null,
									new StringBuilder("lastFiredOn *****")
											.append(lastFiredOn).toString());

							// LAST_SCH_FIRE_ON and NEXT_DUE_DATE hold epoch milliseconds as
							// decimal text; non-numeric text throws NumberFormatException and ends
							// the request in the failure branch.
							last_Fired_On = Long.valueOf(lastFiredOn);

							BaseLogger.log(
									"3",
									null,
									null,
									new StringBuilder(
											"***** last_Fired_On *****").append(
											last_Fired_On).toString());
						}

						if (chldNode.getNodeName().equalsIgnoreCase(
								"NEXT_DUE_DATE")) {

							nextDueDate = chldNode.getFirstChild()
									.getNodeValue();
							next_Due_Date = Long.valueOf(nextDueDate);									
						}

						// Every child other than INTERVAL goes on to the next child, so the
						// interval lookup runs at most once per schedule.
						if (!chldNode.getNodeName().equalsIgnoreCase("INTERVAL")) {
							continue;
						}
						strInterval = chldNode.getFirstChild()
								.getNodeValue();
						BaseLogger.log("3", null, null,
								new StringBuilder("strInterval [").append(
										strInterval).append("]th Node")
										.toString());

						// Blank or whitespace-only interval text is passed on as null; otherwise
						// the text is trimmed.
						strInterval = ((strInterval != null) && (strInterval
								.trim().length() > 0)) ? strInterval.trim()
								: null;

						// Connection properties are loaded and a naming context is built before
						// the scheduler bean is created directly with new.
						AppConnectParm appConnect = new AppConnectParm();
						Properties p = appConnect.getProperty();
						new InitialContext(p);
						SchedulerEJB sEJB = new SchedulerEJB();
						// Interval derived from the interval type, last fire time and start time.
						interval = sEJB.getInterval(strInterval,
								last_Fired_On, startDateTimeStamp)
								.longValue();
						BaseLogger.log(
								"3",
								null,
								null,
								new StringBuilder("interval [")
										.append(interval).append("]")
										.toString());
						break;
					}

					// seralize the DOM tree
					String schdlXmlString = genericUtility
							.serializeDom(regSheduleNode);
					if ((owner != null) && (owner.length() > 0)) {
						responseStr = getScheduleInfoComp().automateSchedule(
								schdlXmlString, owner);
						getScheduleInfoComp().getRegSchId();
					} else {
						responseStr = getScheduleInfoComp().automateSchedule(
								schdlXmlString, null);
						getScheduleInfoComp().getRegSchId();
					}

					// Merging copies the node into the default document with importNode, since a
					// node from the uploaded document cannot be appended there directly.
					if(!isDefaultSchFile){
						defaultShedulesNode.appendChild(defaultShedulesNode
								.getOwnerDocument().importNode(regSheduleNode, true));						
					}
					// The serial number counts only registered schedules; skipped ones are
					// numbered by countUnRegSchedules.
					registeredSchedulesBuff.append("<tr><td>").append(++existingSchIndex)
					.append("</td>").append("<td>").append(escapeHtml(regSchId))
					.append("</td><td>").append(escapeHtml(regSchName))
					.append("</td></tr>");
				}
			}

			registeredSchedulesBuff.append("</table>");
			// The merged document is written back over the default file before the report is sent,
			// so the file already holds the new schedules if the response write fails.
			defaultSchDom = (isDefaultSchFile) ? allScheduleDom : defaultSchDom;
			FileWriter fw = new FileWriter(filePath);
			fw.write(genericUtility.serializeDom(defaultSchDom));
			fw.flush();
			fw.close();
			unRegisteredSchedulesBuff.append("</table>");
			if(countUnRegSchedules > 0){
				registeredSchedulesBuff.append("<br/><br/><br/><br/><br/>").append(unRegisteredSchedulesBuff.toString());
			}
			responseStr = registeredSchedulesBuff.toString();
			response.setContentType(new StringBuilder("text/html; charset=")
					.append(CommonConstants.ENCODING).toString());
			outStream = response.getOutputStream();
			outStream.write(responseStr.getBytes());
			outStream.flush();
			outStream.close();

			// The upload folder is removed only on this success path; if an exception occurs
			// earlier, it and its files remain.
			if (DUMP_DIR != null) {
				deleteDUMP_DIR = deleteDir(DUMP_DIR);
			}

			if (deleteDUMP_DIR) {
				BaseLogger.log("3", null, null, new StringBuilder("DUMP_DIR[")
						.append(DUMP_DIR).append("]  Successfully deleted")
						.toString());
			}
		} catch (Exception e) {
			// Checked exceptions and runtime errors land here. The body names the schedule being
			// processed and the exception message, and the content length is counted in bytes of
			// the response's character encoding.
			try {
				SheduleRegisteredFldBuff.append("for--> id:").append(escapeHtml(regSchId))
						.append(":schName:").append(escapeHtml(regSchName)).append("<br/>");

				PrintWriter writer = response.getWriter();

				response.setContentType(new StringBuilder(
						"text/html; charset=").append(
						CommonConstants.ENCODING).toString());
				String errBody = new StringBuilder(String.valueOf(
						SheduleRegisteredFldBuff.toString())).append(
						e.getMessage()).append(
						System.getProperty("line.separator")).toString();
				response.setContentLength(errBody.getBytes(
						response.getCharacterEncoding()).length);

				writer.print(errBody);

				writer.flush();
				writer.close();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		} catch (Throwable t) {
			// Reached only for Errors, since Exceptions are caught above. The message includes any
			// ERR_MSG stored in the session; without one, the body is just the "ERR_MSG :" prefix.
			try {
				BaseLogger.log("3", null, null, new StringBuilder(
						"-------Exception-------").append(t.getMessage())
						.toString());

				PrintWriter writer = response.getWriter();

				response.setContentType(new StringBuilder(
						"text/html; charset=").append(
						CommonConstants.ENCODING).toString());
				String sessMsg = (String) sess.getAttribute("ERR_MSG");
				String errMsg = new StringBuilder("ERR_MSG :").append(
						sessMsg == null ? ""
								: new StringBuilder(String.valueOf(sessMsg))
										.append("\n").append(t.getMessage())
										.toString()).toString();
				// The length is the character count of errMsg, but println adds a line separator
				// after it.
				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		BaseLogger.log("2", null, null,
				"AutomateSchedulerServlet : doPost() completed ");
	}

	/**
	 * Escapes the five HTML-significant characters so schedule ids and names are shown as text in
	 * the report tables. For example, a name such as A<B & "C" becomes A&lt;B &amp; &quot;C&quot;.
	 * A null input returns null, which the StringBuffer then appends as the text "null".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a naming context from the application connection properties, then creates the bean
	 * with new rather than looking it up. Connection failures are wrapped in BaseException.
	 */
	private SchedulerRemote getSchedulerComp() throws BaseException {
		SchedulerEJB ejbObj = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			ejbObj = new SchedulerEJB();
		} catch (BaseException be) {
			throw be;
		} catch (Exception exp) {
			throw new BaseException(exp);
		}
		return ejbObj;
	}

	/**
	 * Same pattern as getSchedulerComp but for the schedule-info bean; each call returns a new
	 * instance.
	 */
	private ScheduleInfoRemote getScheduleInfoComp() throws BaseException {
		ScheduleInfoEJB ejbObj = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			ejbObj = new ScheduleInfoEJB();
		} catch (BaseException be) {
			throw be;
		} catch (Exception exp) {
			throw new BaseException(exp);
		}
		return ejbObj;
	}

	/**
	 * Keeps a backup copy beside ScheduleProperties.xml. A file longer than 20 bytes counts as
	 * valid and is copied over the backup. A shorter file is treated as damaged and is overwritten
	 * from the backup, if one exists. Every exception is printed and swallowed, so the request
	 * goes on even when backup fails.
	 */
	private synchronized void takeSchBackup() throws BaseException, Exception {
		try {

			String srcFile = new StringBuilder(String
					.valueOf(CommonConstants.APPLICATION_CONTEXT)).append(
					File.separator).append("setting").append(File.separator)
					.append("ScheduleProperties.xml").toString();

			String destFile = new StringBuilder(String
					.valueOf(CommonConstants.APPLICATION_CONTEXT)).append(
					File.separator).append("setting").append(File.separator)
					.append("SchedulePropertiesBackup.xml").toString();

			BaseLogger.log("3", null, null,
					"calling takeBackup...............");

			File schOri = new File(srcFile);
			File schBack = new File(destFile);

			if (schOri.exists()) {

				BaseLogger
						.log(
								"3",
								null,
								null,
								new StringBuilder(
										"SchedulerProperties.xml is exist.........................")
										.append(schOri.length()).append(
												"..........").toString());

				// Before copying, an existing backup is deleted and recreated empty, so the copy
				// starts from an empty file.
				if (schOri.length() > 20) {
					BaseLogger
							.log("3",
									null,
									null,
									"SchedulerProperties.xml length is greater than 10........................");

					if (schBack.exists()) {
						BaseLogger
								.log("3",
										null,
										null,
										"SchedulerPropertiesBackup.xml up exist which is deleted and createing new................");
						schBack.delete();
						schBack.createNewFile();
					}
					boolean isCopy = copySchFile(srcFile, destFile);
					if (isCopy) {
						BaseLogger
								.log("3",
										null,
										null,
										"Taken the File SchedulerProperties backup........................");
					}
				} else {
					// Restore direction: the backup is the source and the settings file is the
					// destination.
					if (schBack.exists()) {
						boolean isCopy = copySchFile(destFile, srcFile);
						if (isCopy) {
							BaseLogger
									.log("3",
											null,
											null,
											"Copy ScheudlerPropertiesBackup into the File SchedulerProperties ........................");
						}
					}
				}

			}

		} catch (FileNotFoundException fnfe) {
			BaseLogger.log("0", null, null,
					"[takeBackup] Method Exception::::::::");
			fnfe.printStackTrace();
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies text line by line. readLine strips line terminators, so the destination gets all
	 * lines joined with no separators. readLine also treats each byte as one character. Any
	 * exception is printed and reported by returning false.
	 */
	private synchronized boolean copySchFile(String srcFile, String destFile)
			throws Exception {
		try {
			RandomAccessFile schOriginal = new RandomAccessFile(srcFile, "r");
			// Mode "rw" creates the destination if it does not exist.
			RandomAccessFile schBackup = new RandomAccessFile(destFile, "rw");
			StringBuffer strBuff = new StringBuffer();
			String data = schOriginal.readLine();

			while (data != null) {
				strBuff.append(data);
				data = schOriginal.readLine();
			}

			if (strBuff.toString() != null) {
				schBackup.writeBytes(strBuff.toString());
			}

			schOriginal.close();
			schBackup.close();
			return true;

		} catch (FileNotFoundException fnfe) {
			BaseLogger.log("0", null, null,
					"[takeBackup] Method Exception::::::::");
			fnfe.printStackTrace();
			return false;
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return false;
		} catch (SecurityException se) {
			se.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Rebuilds the uploaded XML as ROOT/SCHEDULES holding only the SCHEDULE blocks, found by plain
	 * text search. In each block, after the third ACTUALPARAMETER element (index 2), a String
	 * ACTUALPARAMETER with the address in CDATA is inserted. Anything after the last
	 * ACTUALPARAMETER is replaced by fixed closing tags. Exceptions are printed and the file is
	 * left unchanged.
	 */
	private void appendFromEmailID(String EmailID, String uploadFilePath)
			throws Exception {
		char[] pBuf = null;
		try
		{
			BufferedReader buffReader = new BufferedReader(new FileReader(uploadFilePath));
								
			pBuf = new char[1024];
			int numRead = 0;
			
			StringBuffer appParamBuff = new StringBuffer();
			
			// Reads the whole file into memory in 1024-character chunks; only the first numRead
			// characters of each chunk are kept.
			while ( (numRead = buffReader.read(pBuf)) != -1) {
				String readData = String.valueOf(pBuf, 0, numRead);
				appParamBuff.append(readData);
				pBuf = new char[1024];
			}
			buffReader.close();
			pBuf = null;
			buffReader = null;
			
			StringBuffer finalParamBuff = new StringBuffer("<ROOT><SCHEDULES>");
			
			int endOfSch =0;
			int startOfSch=0;
			String schString =null;
			String firstString = null;

			
			int endOfActParam = 0;
			int startOfAct=0;
				
			int indexOfSch = 0;
			String actString = null;
			// Each pass takes the text from the first SCHEDULE opening tag to the first SCHEDULE
			// closing tag. It then deletes everything up to that closing tag, so the next pass
			// finds the following schedule.
			while ((startOfSch = appParamBuff.indexOf("<SCHEDULE id")) != -1) {
				
				endOfSch = appParamBuff.indexOf("</SCHEDULE>");
				schString = appParamBuff.substring(startOfSch, endOfSch + "</SCHEDULE>".length()).toString();
				
				indexOfSch = schString.indexOf("<ACTUALPARAMETER type=");
			
				if (indexOfSch != -1) {
					// Text before the first ACTUALPARAMETER, such as the name and other fields, is
					// copied unchanged.
					firstString = schString.substring(0,schString.indexOf("<ACTUALPARAMETER type="));
					startOfAct = schString.indexOf("<ACTUALPARAMETER type=");
					schString = schString.substring(startOfAct);
					finalParamBuff.append(firstString);
					for (int actParamCntr = 0; schString.indexOf("</ACTUALPARAMETER>") != -1; actParamCntr++) {
						
						endOfActParam = schString.indexOf("</ACTUALPARAMETER>");
						actString = schString.substring(0, endOfActParam + "</ACTUALPARAMETER>".length());
						
						// With three existing parameters, index 2 is the last one, so the output
						// holds the original third parameter followed by the new address
						// parameter. A schedule with only two parameters gets no address.
						if (actParamCntr == 2) {
							String value = actString;
							actString = "<ACTUALPARAMETER type=\"String\">";
							actString = actString.concat(new StringBuilder("<![CDATA[").append(EmailID).append("]]>").append("</ACTUALPARAMETER>").toString());
							finalParamBuff.append(value);
						}
						finalParamBuff.append(actString);
						// 18 is the length of the ACTUALPARAMETER closing tag, so the remaining
						// text starts right after the element just copied.
						schString = schString.substring(endOfActParam + 18);
					}
					// These closing tags assume the parameters sit inside ACTUALPARAMETERS within
					// SCHEDULE_OBJ; the original closing text is not copied.
					finalParamBuff.append("</ACTUALPARAMETERS></SCHEDULE_OBJ></SCHEDULE>");
				} else {
					// A schedule with no ACTUALPARAMETER element is copied unchanged.
					finalParamBuff.append(schString);
				}
				// 11 is the length of the SCHEDULE closing tag.
				appParamBuff.delete(0, endOfSch + 11);				
			}
			
			finalParamBuff.append("</SCHEDULES></ROOT>");
			
			// Overwrites the uploaded file, so the later parse in doPost reads this rebuilt
			// document.
			BufferedWriter out = new BufferedWriter(new FileWriter(uploadFilePath)); 
			String outText = finalParamBuff.toString();
			out.write(outText);
			out.close();

		}
		 catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Deletes all files and subdirectories under dir, then dir itself.
	// Returns true if all deletions were successful.
	// If a deletion fails, the method stops attempting to delete and returns
	// false.
	public static boolean deleteDir(File dir) {

		// Recursion is depth-first, so files are removed before their folder. A plain file skips
		// the loop and is deleted directly.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));

				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it

		return dir.delete();
	}
}
