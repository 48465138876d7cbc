/*
 * Returns the stored submenu XML for one tree node of the logged-in user's menu profile. It gets
 * the profile id from the `UserInfoBean` kept in the session under `USER_INFO`. It builds the
 * node's file path under that profile's `submenu` folder and returns the file's text line by line.
 * A missing file, or a name that resolves outside that folder, yields an empty string. An
 * exception yields its message.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MakeTreeServlet extends RemoteScriptingServlet
{
	public  static String getTreeChild(String element)
	{ 
		String retVal = "";
		StringBuffer treeString = new StringBuffer();
		BufferedReader br = null;
		FileInputStream fin = null;
		try {
			BaseLogger.log("3",null,null,"MakeTreeServlet invoked.........");
			UserInfoBean userInfo = (UserInfoBean)session.getAttribute("USER_INFO");
			String profileID 	  = userInfo.getProfileId();
		
			// Layout is `<APPLICATION_CONTEXT>webitm/menu/<profileId>/submenu`; the profile id is
			// trimmed so stray spaces do not change the folder name.
			File subMenuDir = new File(CommonConstants.APPLICATION_CONTEXT+"webitm"+File.separator+"menu"+File.separator+profileID.trim()+File.separator+"submenu");
			File xmlFile = new File(subMenuDir, element+".xml");
			// Canonical paths resolve `..` and links. Element `A` maps to `submenu/A.xml` and
			// passes this check. Element `../x` resolves to `<profileId>/x.xml`, fails the check,
			// and yields an empty string.
			boolean inSubMenuDir = xmlFile.getCanonicalPath().startsWith(subMenuDir.getCanonicalPath() + File.separator);
			
			BaseLogger.log("3",userInfo,null,"curr node xmlFile :["+xmlFile.getAbsolutePath()+"] exists :["+xmlFile.exists()+"]");
			
			if(inSubMenuDir && xmlFile.exists())
			{
				fin = new FileInputStream(xmlFile);
				br = new BufferedReader(new InputStreamReader(fin));
				String tempStr ="";
				while((tempStr=br.readLine())!=null)
				{
					// A newline follows every line, including the last, so non-empty results
					// always end in `\n`.
					treeString =treeString.append(tempStr);
					treeString =treeString.append("\n");
				}
			}
			retVal = treeString.toString();
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :MakeTreeServlet :getTreeChild :==>");
			// The caller gets the exception text in place of XML, which may be null.
			retVal = e.getMessage();
		} finally  {
			try 
			{
				if(br !=null)
				{
					br.close();
					br = null;
				}
			} catch(Exception e)
			{
				BaseLogger.log("0",null,null,"Exception in releasing file resource :");
				e.printStackTrace();
			}
		}
		return retVal;
	}
}
