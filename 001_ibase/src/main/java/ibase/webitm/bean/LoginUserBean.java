/*
 * Holds a login user's employee details and builds that user's default preference page from
 * profile XML. getEmpInfo fills the employee fields from the array returned by
 * DBAccessEJB.getEmpInfo. setUserProfile fetches the profile XML by ID, writes it to
 * xml/usertype/<user type>.xml under the base path, then calls setDefaultPreferences, which parses
 * that same file with this object as the SAX handler. The SAX callbacks share flag fields and one
 * StringBuffer, and turn only the content of the PROFILE whose ID matches profileID into script,
 * iframe and window markup. That markup is saved to resource/<user>/defaultpref.htm, so path, user
 * and profileID must be set before parsing, as setUserProfile does.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LoginUserBean extends DefaultHandler implements Serializable
{
	public String user;
	public String password;
	public String siteCode;
	public String siteDescr;
	public String empNo;
	public String empName;
	public String reportTo;
	public String deptNo;
	public String deptName;
	public String entitycode;
	public String userlevel;
	public String usertype;
	/**
	 * Base directory used to build the xml and resource file paths; it is set by setUserProfile
	 * and read by setDefaultPreferences, so it stays null if that method was not called first.
	 */
	private String path;
	private String profileID;

	private String title;
	private String uri;
	private String width;
	private String height;
	private String colorSchem;
	private String positionX;
	private String positionY;
	private int maxScreen;
	private int screenCnt;

	/**
	 * Collects the generated HTML and script while parsing; startDocument replaces it with a new
	 * buffer, so each parse starts from empty and the output of only the latest parse gets
	 * written.
	 */
	private StringBuffer welcomeStr;

	/**
	 * Each flag marks the element whose text is currently being read; startElement sets one and
	 * endElement clears all of them, so characters knows which value it is looking at.
	 */
	private boolean screenNoFlag;
	private boolean screenFlag;
	private boolean titleFlag;
	private boolean uriFlag;
	private boolean widthFlag;
	private boolean heightFlag;
	private boolean colorFlag;
	private boolean positionFlag;
	private boolean profileFlag;
	private boolean fwidthFlag;
	private boolean fheightFlag;

	public void setUser(String user)
	{
		this.user = user;
	}
	public void setPassword (String password)
	{
		this.password = password;
	}

	public void setEmpNo(String empNo)
	{
		this.empNo = empNo;
	}

	public void setEmpName (String empName)
	{
		this.empName = empName;
	}

	public void setReportTo(String reportTo)
	{
		this.reportTo = reportTo;
	}

	public void setDeptNo (String deptNo)
	{
		this.deptNo = deptNo;
	}

	public void setDeptName(String deptName)
	{
		this.deptName = deptName;
	}

	public void setSiteCode(String siteCode)
	{
		this.siteCode = siteCode;
	}

	public void setSiteDescr(String siteDescr)
	{
		this.siteDescr = siteDescr;
	}

	public void setEntityCode(String entitycode)
	{
		this.entitycode = entitycode;
	}

	public void setUserType(String usertype)
	{
		this.usertype = usertype;
	}

	public void setUserLevel(String userlevel)
	{
		this.userlevel = userlevel;
	}

	public void setProfileID(String profileID)	
	{	
		this.profileID = profileID;
	}	

	////////////////////////////// GETTER fOR Employee Information
	public String getUser()
	{
		return user;
	}


	public String getPassword()
	{
		return password;
	}

	public String getEmpNo()
	{
		return empNo;
	}

	public String getEmpName()
	{
		return empName;
	}

	public String getReportTo()
	{
		return reportTo;
	}

	public String getDeptNo()
	{
		return deptNo;
	}

	public String getDeptName()
	{
		return deptName;
	}

	public String getSiteCode()
	{
		return siteCode;
	}

	public String getSiteDescr()
	{
		return siteDescr;
	}

	public String getEntityCode()
	{
		return entitycode;
	}

	public String getUserLevel()
	{
		return userlevel;
	}

	public String getUserType()
	{
		return usertype;
	}
	public String getProfileID()
	{	
		return profileID;
	}	

	////////////////////////////// GETTER fOR Employee Information ends
	/*********************************************************************
	* setUserProfile : Method Calls DBAccessEJB.getUserProfileXML(String);
	*                  and Writes the XML returned.
	**********************************************************************/
	public boolean setUserProfile(String user,String profileID,String path) throws ITMException
	{
		// The method returns false only when profileID is null; otherwise it returns true or
		// throws.
		String retStr = null;
		this.path = path;
		String uType = null;
		try
		{
			DBAccessEJB ejbObj = new DBAccessEJB();
			this.profileID=profileID;
			this.user = user;
			if(this.profileID != null)
			{
				uType = ejbObj.getUserType(user);
				BaseLogger.log("3", null, null, "uType :" +uType + ":");
				// The trimmed ID is used for the lookup, and startElement compares the trimmed ID
				// too, so padding from the caller does not stop the PROFILE from matching.
				retStr = ejbObj.getUserProfileXML(profileID.trim());
				String xmlPath = path + "xml"+ File.separator +"usertype"+ File.separator +uType +".xml";
				BaseLogger.log("3", null, null, "xmlPath:" +xmlPath);
				// The XML must be written before setDefaultPreferences runs, because that method
				// computes the same usertype path and parses the file written here.
				writeDocument(retStr,xmlPath);
				setDefaultPreferences(profileID.trim());
				BaseLogger.log("3", null, null, "User Authenticated" );
				return true;
			}
			else
			{
				BaseLogger.log("3", null, null, "User Not Authenticated" );
				return false;
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", null, null, "ITMException: loginUserB:==>\n" + itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception: loginUserB:==>\n" + e);
			throw new ITMException(e);
		}
	}
	/*********************************************************************
	* startDocument : Method sets the initial parameters as globals for DocumentHandler
	**********************************************************************/
	@Override
	public void startDocument()
	{
		welcomeStr = new StringBuffer();
		title = "";
		uri = "";
		width = "";
		height ="";
		colorSchem = "";
		positionX = "";
		positionY = "";
		maxScreen = 0;
		screenCnt = 0;
		profileFlag = false;

		screenNoFlag = false;
		screenFlag = false;
		titleFlag = false;
		uriFlag = false;
		widthFlag = false;
		heightFlag = false;
		colorFlag = false;
		positionFlag = false;
		fwidthFlag = false;
		fheightFlag = false;
	}

	/*********************************************************************
	* startElement : Method sets the flags for the elements of the matching
	*                PROFILE and starts the script and window markup.
	**********************************************************************/
	@Override
	public void startElement(String uri, String localName, String rawName, Attributes attributes)
	{
		if(rawName.equals("PROFILE"))
		{
			String prfID = attributes.getValue("ID");
			// profileID must be non-null here; setUserProfile guarantees this by returning early
			// when it is null.
			if(profileID.trim().equals(prfID))
			{
				profileFlag=true;
			}
		}

		// Elements outside the matching PROFILE set no flags, so profiles for other IDs in the
		// same file produce no output.
		if(profileFlag)
		{
			if(rawName.equals("NO_OF_SCREEN"))
			{
				screenNoFlag = true;
			}
			else if(rawName.equals("SCREEN"))
			{
				// Opens a script block that the TITLE text closes in characters.
				welcomeStr.append("<script>\n");
				screenFlag = true;
				// Numbers the iframes: the second SCREEN gives screenCnt 2, so its iframe is named
				// window2.
				screenCnt++;
			}
			else if(rawName.equals("URI"))
			{
				uriFlag = true;
			}
			else if(rawName.equals("TITLE"))
			{
				titleFlag = true;
			}
			else if(rawName.equals("WIDTH"))
			{
				widthFlag = true;
			}
			else if(rawName.equals("HEIGHT"))
			{
				heightFlag = true;
			}
			else if(rawName.equals("FWIDTH"))
			{
				fwidthFlag=true;
			}
			else if(rawName.equals("FHEIGHT"))
			{
				fheightFlag=true;
			}
			else if(rawName.equals("COLOR_SCHEM"))
			{
				colorFlag = true;
			}
			else if(rawName.equals("POSITION"))
			{
				positionFlag = true;
				// A missing X or Y attribute yields null, which jsNumber writes as the literal
				// null.
				positionX = attributes.getValue("X");
				positionY = attributes.getValue("Y");

				welcomeStr.append(" <script>document.write(endWin())\n");
				// Uses the width and height stored from the WIDTH and HEIGHT text, so those
				// elements must come before POSITION. Otherwise the values are left over from the
				// previous screen, or are empty strings from startDocument. For example, X=10,
				// Y=20, width 300 and height 200 give
				// create_window(wins-1,Number("10"),Number("20"),Number("300"),Number("200")).
				welcomeStr.append(" create_window(wins-1,"+jsNumber(positionX)+","+jsNumber(positionY)+","+jsNumber(width)+","+jsNumber(height)+")\n");
				welcomeStr.append(" </script>\n");
			}

		}

	}

	/*********************************************************************
	* characters : Method appends the element content of the matching
	*              PROFILE to the welcome markup.
	**********************************************************************/
	@Override
	public void characters(char[] characters, int start, int length)
	{
		if(profileFlag)
		{
			String tagContent = new String(characters,start,length);
			if(titleFlag)
			{
				// Example: the title Sales Report gives addWindow("Sales Report"); followed by
				// </script>, which closes the block opened at SCREEN.
				welcomeStr.append("addWindow(\""+escapeJs(tagContent)+"\");\n");
				welcomeStr.append("</script>\n");
			}
			if(uriFlag)
			{
				// The iframe tag stays open here; FWIDTH adds the width attribute, and FHEIGHT
				// adds the height and closes the tag. That means URI, FWIDTH and FHEIGHT must
				// arrive in that order for the tag to be complete.
				welcomeStr.append("<iframe name=\"window"+screenCnt+"\" src=\""+escapeHtml(tagContent)+"\" scrolling=yes");
			}
			if(widthFlag)
			{
				// WIDTH and HEIGHT only store their values here; they are written out later, when
				// POSITION builds the create_window call.
				width = tagContent;
				}
			if(heightFlag)
			{
				height = tagContent;
			}
			if(fwidthFlag)
			{
				welcomeStr.append(" width=\""+escapeHtml(tagContent)+"\"");
			}
			if(fheightFlag)
			{
				welcomeStr.append(" height=\""+escapeHtml(tagContent)+"\""+"  border=0></iframe>\n");
			}
		}
	}

	private static String escapeHtml(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				// The & has its own case, so each char is replaced once and entities added for the
				// other characters are never escaped again. For example, <a> becomes &lt;a&gt;.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',' || c == '-' || c == '_')
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private static String jsNumber(String value)
	{
		// Wraps the trimmed value in a JavaScript Number call, so " 120 " becomes Number("120").
		// An empty string becomes Number(""), which JavaScript evaluates to 0.
		return value == null ? "null" : "Number(\"" + escapeJs(value.trim()) + "\")";
	}

	/*********************************************************************
	* endElement : Method resets the element flags.
	**********************************************************************/
	@Override
    public void endElement(String uri, String localName, String rawName)
	{
		// All element flags are cleared on any end tag, including the end of a nested child. As a
		// result, text only counts while its own element is the innermost open one.
		screenFlag = false;
		screenNoFlag = false;
		titleFlag = false;
		uriFlag = false;
		widthFlag = false;
		heightFlag = false;
		colorFlag = false;
		positionFlag = false;
		fwidthFlag=false;
		fheightFlag=false;
		if(rawName.equals("PROFILE"))
		{
			// Leaving the matching PROFILE stops all further output, even if later elements share
			// the same names.
			profileFlag=false;
		}
	}

	@Override
    public void endDocument()
	{
	}

	/*********************************************************************
	* setDefaultPreferences : Method imports the XML document and giving the
	*                         user default prferences.
	**********************************************************************/
	public void setDefaultPreferences(String preference) throws Exception, ITMException
	{
		FileWriter fos;
		// Output goes to resource/<user>/defaultpref.htm under the base path, and any earlier file
		// there is overwritten.
		String defaultPref = path + "resource"+ File.separator + user+ File.separator+ "defaultpref.htm";
		String uType = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties props = appConnect.getProperty();
			new InitialContext(props);
			BaseLogger.log("3", null, null, "Looking Up for DBAccess EJB with Properties==>\n" + props);
			DBAccessEJB dbAccess = new DBAccessEJB();
			BaseLogger.log("3", null, null, "DBAccessEJB Created" );
			uType = dbAccess.getUserType (user);

			// The type is looked up again here, so the result matches the usertype file that
			// setUserProfile just wrote, as long as the user's type is unchanged.
			String xmlTemplete = path + "xml"+ File.separator +"usertype"+ File.separator +uType +".xml";

			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// external entities and DTDs are not resolved
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser =  saxFactory.newSAXParser();
			// Passing this object as the handler fills welcomeStr through the callbacks above; the
			// buffer is complete once parse returns.
			saxParser.parse(xmlTemplete,this);
			File file = new File(path + "resource" + File.separator +user );
			// File.mkdir creates only the last directory level, so the resource directory under
			// the base path must already exist.
			if(file.exists()==false)
			{
				file.mkdir();
				BaseLogger.log("3", null, null, "Creating Directory = "+file);
			}
			// The markup is written only after a successful parse; a parse error goes to the catch
			// blocks and no file is written.
			fos = new FileWriter(defaultPref);
			fos.write(welcomeStr.toString());
			fos.flush();
			fos.close();
			dbAccess = null;
			BaseLogger.log("3", null, null, "Default Preferences written to file ==>"+ defaultPref);
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", null, null, "ITMException: loginUserJB: setDefaultPreferences: ==>\n" + itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception: loginUserJB: setDefaultPreferences: ==>\n" + e);
			throw new ITMException(e);
		}
	}

	/*********************************************************************
	* writeDocument : Method writes the string to fileName specified
	**********************************************************************/
	public boolean writeDocument(String str,String path) throws ITMException
	{
		try
		{
			File file = new File(path);
			FileWriter fw = new FileWriter(file);
			fw.write(str);
			fw.flush();
			fw.close();
			BaseLogger.log("3", null, null, "User Profile XML File Written to ==>" + file.getAbsolutePath());
			return true;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in making usertype xml : " + e);
			throw new ITMException(e);
		}
	}

	/*************************************************************
	* getEmpInfo : Method sets the User and Employee Information to setter methods.
	*************************************************************/
	public boolean getEmpInfo(String user, String siteCode)	throws ITMException
	{
		String[] emp = new String[7];
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);
			BaseLogger.log("3", null, null, "Looking Up for DBAccess EJB with Properties==>\n" + p);
			DBAccessEJB ejbObj = new DBAccessEJB();
			// The returned array is read at indexes 0 to 10 below: employee number, name,
			// report-to, department number and name, site code and description, user level, user
			// type, entity code and profile ID.
			emp = ejbObj.getEmpInfo(user,siteCode,null);
			empNo = emp[0];
			// An empty employee number means no employee was found for this user and site; the
			// method returns false and leaves the other fields unchanged.
			if(empNo.equals(""))
			{
				BaseLogger.log("3", null, null, "Employee Information Not Set");
				return false;
			}
			else
			{
				setEmpName(emp[1]);
				setReportTo(emp[2]);
				setDeptNo(emp[3]);
				setDeptName(emp[4]);
				setSiteCode(emp[5]);
				setSiteDescr(emp[6]);
				setUserLevel(emp[7]);
				setUserType(emp[8]);
				setEntityCode(emp[9]);
				// Stores the profile ID, which a later call to setUserProfile needs to find the
				// matching PROFILE.
				setProfileID(emp[10]);

				BaseLogger.log("3", null, null, "Employee Information Set");

				return true;
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", null, null, "ITMException: LoginUserBean: getEmpInfo: ==>while collecting employee information\n" + itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception: LoginUserBean: getEmpInfo: ==>while collecting employee information\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}

	}
}
