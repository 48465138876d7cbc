package ibase.bankIntegration;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

/**
 * Methods shared by the bank integration: uploads the bank files waiting in a bank's local folder
 * to the bank's SFTP server. The server, its credentials and both folders are the SFTP settings
 * of the bank's row in BANK.
 */
public class CommonMethods
{
	/** Sub-folder of the local folder that receives each file once it is uploaded. */
	private static final String UPLOADED_DIR = "uploaded";

	/**
	 * Uploads every file of the bank's local folder (BANK.SFTP_LOCAL_PATH) to the folder
	 * BANK.SFTP_REMOTE_PATH of the server BANK.SFTP_HOST:SFTP_PORT (user SFTP_USER, password
	 * SFTP_PWD), then moves it into the local sub-folder "uploaded" so that it is sent once.
	 * Returns "SUCCESS:" with the number of files uploaded, or "ERROR:" with the reason.
	 */
	public String uploadFileToSFTP(String bankCode, UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "CommonMethods : uploadFileToSFTP : bankCode [" + bankCode + "]");
		String host = "", user = "", password = "", remotePath = "", localPath = "";
		int port = 22;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		boolean bankFound = false;
		try
		{
			String transDB = userInfo == null ? "" : E12GenericUtility.checkNull(userInfo.getTransDB());
			conn = new ConnDriver().getConnectDB(transDB.length() == 0 ? "Driver" : transDB);
			pStmt = conn.prepareStatement("SELECT SFTP_HOST, SFTP_PORT, SFTP_USER, SFTP_PWD, SFTP_REMOTE_PATH, SFTP_LOCAL_PATH FROM BANK WHERE BANK_CODE = ?");
			pStmt.setString(1, bankCode);
			rs = pStmt.executeQuery();
			if (rs.next())
			{
				bankFound = true;
				host = E12GenericUtility.checkNull(rs.getString("SFTP_HOST")).trim();
				if (rs.getInt("SFTP_PORT") > 0)
				{
					port = rs.getInt("SFTP_PORT");
				}
				user = E12GenericUtility.checkNull(rs.getString("SFTP_USER")).trim();
				password = E12GenericUtility.checkNull(rs.getString("SFTP_PWD"));
				remotePath = E12GenericUtility.checkNull(rs.getString("SFTP_REMOTE_PATH")).trim();
				localPath = E12GenericUtility.checkNull(rs.getString("SFTP_LOCAL_PATH")).trim();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : CommonMethods : uploadFileToSFTP : " + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (Exception e)
			{
				throw new ITMException(e);
			}
		}
		if (!bankFound)
		{
			return "ERROR:Bank [" + bankCode + "] not found";
		}
		if (host.length() == 0 || localPath.length() == 0)
		{
			return "ERROR:SFTP host or local folder not set for bank [" + bankCode + "]";
		}
		File[] files = new File(localPath).listFiles(File::isFile);
		if (files == null || files.length == 0)
		{
			return "SUCCESS:0";
		}
		int uploaded = 0;
		Session session = null;
		ChannelSftp sftpChannel = null;
		try
		{
			// a bank server listed in known_hosts must show the key listed there
			Properties config = new Properties();
			session = E12GenericUtility.getSftpSession(user, host, port, config);
			session.setPassword(password);
			session.setConfig(config);
			session.connect();
			sftpChannel = (ChannelSftp) session.openChannel("sftp");
			sftpChannel.connect();
			if (remotePath.length() > 0)
			{
				sftpChannel.cd(remotePath);
			}
			File uploadedDir = new File(localPath, UPLOADED_DIR);
			uploadedDir.mkdirs();
			for (File file : files)
			{
				sftpChannel.put(file.getAbsolutePath(), file.getName());
				BaseLogger.log("3", userInfo, null, "CommonMethods : uploadFileToSFTP : uploaded [" + file.getName() + "] to [" + host + ":" + port + "/" + remotePath + "]");
				file.renameTo(new File(uploadedDir, file.getName()));
				uploaded++;
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : CommonMethods : uploadFileToSFTP : " + e.getMessage());
			return "ERROR:" + e.getMessage();
		}
		finally
		{
			if (sftpChannel != null)
			{
				sftpChannel.disconnect();
			}
			if (session != null)
			{
				session.disconnect();
			}
		}
		return "SUCCESS:" + uploaded;
	}
}
