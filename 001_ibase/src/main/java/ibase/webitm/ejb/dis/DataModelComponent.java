package ibase.webitm.ejb.dis;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.E12DataModelComponent;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The data-model component DataModelService loads by name: a data model's data as JSON, for all
 * its rows or for one value of its scope field.
 */
public class DataModelComponent extends E12DataModelComponent
{
	/**
	 * The details and data of the data model (prepareDataModelDetailsJSON) for the user of
	 * userInfoXml; fieldValue, when given, is the value of the model's scope field
	 * (DATA_MODEL.SCOPE_NAME).
	 */
	public String getDMDataJson(String dataModelName, String fieldValue, String userInfoXml) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			UserInfoBean userInfo = new UserInfoBean(userInfoXml);
			String scopeParams = "";
			// The scope lookup, and so the connection, happens only when a scope value is given.
			// Otherwise the whole model's data is requested and the three references stay null.
			if (fieldValue != null && fieldValue.length() > 0)
			{
				conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				pstmt = conn.prepareStatement("SELECT SCOPE_NAME FROM DATA_MODEL WHERE DATA_MODEL = ?");
				pstmt.setString(1, dataModelName);
				rs = pstmt.executeQuery();
				// With no DATA_MODEL row or a null SCOPE_NAME, fieldValue is dropped and all rows
				// come back. For example, SCOPE_NAME SITE_CODE and fieldValue S01 give
				// "&SITE_CODE=S01".
				if (rs.next() && rs.getString("SCOPE_NAME") != null)
				{
					scopeParams = "&" + rs.getString("SCOPE_NAME") + "=" + fieldValue;
				}
			}
			BaseLogger.log("3", userInfo, null, "DataModelComponent.getDMDataJson dataModelName [" + dataModelName + "] scopeParams [" + scopeParams + "]");
			return prepareDataModelDetailsJSON(userInfo.getLoginCode(), userInfo.getProfileId(), null, false, userInfo, dataModelName, scopeParams, "JSON", "");
		}
		catch (ITMException ie)
		{
			// Rethrown as is so an ITMException is not wrapped a second time.
			throw ie;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		finally
		{
			// This runs after prepareDataModelDetailsJSON has returned, so the lookup connection
			// stays open while the data is built.
			ConnDriver.close(rs, pstmt, conn);
		}
	}
}
