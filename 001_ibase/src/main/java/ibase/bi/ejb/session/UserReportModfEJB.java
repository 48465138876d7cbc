package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;
import java.rmi.RemoteException;

import javax.ejb.Stateful;

/**
 * A user's modified copy of a report object is kept as the HTML file
 * BIHOME/userreports/&lt;objType&gt;/&lt;objName&gt;.html. setUserReportModf selects the object,
 * getUserRepModfHtmlFileName gives the file name of the selected object (null before one is
 * selected), removeUserModfReport deletes the copy and answers "SUCCESS", or "NOT_FOUND" when the
 * object has no modified copy.
 */
@Stateful
public class UserReportModfEJB implements UserReportModfRemote
{
	/**
	 * Kept between calls of this stateful bean. It is null until setUserReportModf succeeds and
	 * stays unchanged when that call throws.
	 */
	private String htmlFileName = null;

	public void setUserReportModf(String objType, String objName) throws RemoteException, Exception
	{
		try
		{
			this.htmlFileName = getHtmlFileName(objType, objName);
			BaseLogger.log("3", null, null, "UserReportModfEJB.setUserReportModf htmlFileName [" + htmlFileName + "]");
		}
		catch (Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getUserRepModfHtmlFileName() throws RemoteException, Exception
	{
		return this.htmlFileName;
	}

	public String removeUserModfReport(String objType, String objName) throws RemoteException, Exception
	{
		String status = "NOT_FOUND";
		try
		{
			File htmlFile = new File(getHtmlFileName(objType, objName));
			// A delete that fails also answers NOT_FOUND.
			if (htmlFile.exists() && htmlFile.delete())
			{
				status = "SUCCESS";
			}
			BaseLogger.log("3", null, null, "UserReportModfEJB.removeUserModfReport [" + htmlFile + "] status [" + status + "]");
		}
		catch (Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return status;
	}

	private String getHtmlFileName(String objType, String objName) throws Exception
	{
		// A blank type or name is rejected before any path is built.
		if (objType == null || objType.trim().length() == 0 || objName == null || objName.trim().length() == 0)
		{
			throw new Exception("Object type and name are required");
		}
		// Both paths are made canonical so that ".." segments and links are resolved before the
		// prefix test below.
		File baseDir = new File(CommonConstants.BIHOME + File.separator + "userreports").getCanonicalFile();
		File htmlFile = new File(baseDir, objType.trim() + File.separator + objName.trim() + ".html").getCanonicalFile();
		// The appended separator keeps a sibling such as userreports2, and the base directory
		// itself, from passing the test.
		if (!htmlFile.getPath().startsWith(baseDir.getPath() + File.separator))
		{
			throw new Exception("Invalid object name [" + objName + "]");
		}
		return htmlFile.getPath();
	}
}
