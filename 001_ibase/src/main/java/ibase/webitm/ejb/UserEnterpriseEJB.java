/*
 * Produces a new enterprise code for a registering user and records it, either locally or through
 * a remote licence service. generateEnterpriseCode hands the user id and licence type to
 * callEXTWebService. That method first makes sure CommonConstants.TOMCAT_HOME is loaded, then
 * compares it with the licence address. On a match it runs getEnterpriseCode in this process;
 * otherwise it sends a GET to the service's getEnterpriseCode endpoint and returns the response
 * body unchanged. getEnterpriseCode takes the next sequence value through getEnterprise, and
 * insertEnterpriseInDB writes the ENTERPRISE row and one licence line.
 */
package ibase.webitm.ejb;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;

/** 
 * This class includes logic to generate enterprise code for the user 
 * while registering the user
 * 
 */
public class UserEnterpriseEJB extends ActionHandlerEJB {
	public UserEnterpriseEJB() {

	}
	
	/**
	 * This method calls EXTWebService endpoint to generate enterprise code
	 * 
	 */
	
	public String generateEnterpriseCode(String userId, String userLicType)
            throws ITMException {
		BaseLogger.log("2", null, null, "UserEnterpriseEJB called....");

        String responseMessage = "";
        try {
            if (userId == null && userId.trim().length()==0) {
                throw new ITMException(new Exception("User Id is null"));
            }
            // The result is whatever callEXTWebService returns: a new code or an error string from
            // local generation, or the raw body from the remote service.
            responseMessage = callEXTWebService(userId, userLicType);
        } 
        catch (ITMException e) {
            throw e;
        }
        return responseMessage;
    }
	
	/**
	 * This method calls EXT WebService endpoint to generate enterprise code,
	 * or generates it locally when running on the licence server itself
	 * 
	 */
	
	private String callEXTWebService(String userId, String userLicType) throws ITMException {
		BaseLogger.log("2", null, null, "Inside UserEnterpriseEJB::EXTWebService....");

		String returnValue = "";
		// This one base address has two uses: it is the root of the remote endpoint, and it is the
		// value TOMCAT_HOME is compared with to choose local generation.
		String LICENCE_AUTH_URL = "https://licence-server.example";
		try {
			// TOMCAT_HOME is loaded through setIBASEHOME on first use, so the comparison below
			// sees the configured value rather than an empty one.
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0) {
                CommonConstants.setIBASEHOME();
            }

			if (CommonConstants.TOMCAT_HOME.equals(LICENCE_AUTH_URL)) {
				returnValue = getEnterpriseCode(userId, userLicType);
			} else {
				String extWebServiceURI = "/ibase/rest/E12ExtService/getEnterpriseCode";
				extWebServiceURI = LICENCE_AUTH_URL + extWebServiceURI;
				BaseLogger.log("3", null, null,
						"[UserEnterpriseEJB]Service url :[" + extWebServiceURI + "]");

				String APPLICATION_JSON = "application/json";
				
				// The query string carries userId, usrLicType, a fixed appId of USERREG and the
				// endpoint name getEnterpriseCode.
				HttpRequest extServiceReq = Unirest.get(extWebServiceURI)
						.header("Content-Type", APPLICATION_JSON).queryString("userId", userId)
						.queryString("usrLicType", userLicType).queryString("appId", "USERREG")
						.queryString("endPoint", "getEnterpriseCode").getHttpRequest();
				
				// asString runs the request synchronously. The HTTP status is only logged, and the
				// body is returned whatever the status is.
				HttpResponse<String> extServiceResp = extServiceReq.asString();
				BaseLogger.log("3", null, null,
						"extServiceResp.getStatus()[" + extServiceResp.getStatus() + "]");
				BaseLogger.log("3", null, null,
						"extServiceResp.getBody()[" + extServiceResp.getBody() + "]");

				String extServiceObj = extServiceResp.getBody().toString();
				BaseLogger.log("3", null, null, "extServiceObj[" + extServiceObj + "]");

				returnValue = extServiceObj.toString();

			}
		}
		catch (UnirestException urex) {
            System.err.println("Exception :UserEnterpriseEJB :callEXTWebService :\n" + urex.getMessage());
            throw(new ITMException(urex));
        }
		catch (ITMException itme) {
            throw itme;
        }
        catch (Exception e) {
            System.err.println("Exception :UserEnterpriseEJB :callEXTWebService :\n" + e.getMessage());
            throw(new ITMException(e));
        }
		
		return returnValue;
	}
	
	/**
	 * This method generates a new enterprise code and inserts it into
	 * the enterprise tables
	 * 
	 */
	public String getEnterpriseCode(String userId,String usrLicType) throws JSONException,ITMException {

        BaseLogger.log("2", null, null,"userId["+userId+"]"+"usrLicType["+usrLicType+"]");

        String responseString = "";
        
        try {
				// A null or blank code from getEnterprise means no code could be built. The caller
				// then receives the string getErrorString returns for message VTENTFAIL, and
				// nothing is inserted.
				responseString = getEnterprise();
				
				if (responseString == null || responseString.trim().length()==0) {
					ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
					String msgNo = "VTENTFAIL";
					responseString = itmDbAccess.getErrorString("", msgNo, userId);
					
				} else {
						BaseLogger.log("3", null, null,"valid Request - insertEnterpriseInDB");
						// Rows are inserted only for a non-blank code. If insertion fails the
						// exception becomes ITMException, so the caller never gets a code back.
						insertEnterpriseInDB(userId,responseString,usrLicType);
				}			   
        }catch (Exception e) {
            throw new ITMException(e);
        }
			
        BaseLogger.log("2", null, null,"responseString["+responseString+"]");
        return responseString;
    }
	
	/**
	 * Reads schemaid_seq.nextval on the Driver connection, left-pads it with zeros to nine
	 * characters, and prefixes V. For example, nextval 42 gives 000000042 and so V000000042. With
	 * no row the result is just V. A SQLException raised before the code is built is printed and
	 * leaves the result null.
	 */
	private String getEnterprise() throws Exception {
		System.out.println("***** In getEnterpriseCode Method ****");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		String sql = "";
		String seqCount = "";
		String enterprise = null;
		String enterpriseCode = "V";

		try {
			sql = "select lpad(to_char(schemaid_seq.nextval),9,'0') from dual";

			ConnDriver conDriver = new ConnDriver();
			conn = conDriver.getConnectDB("Driver");

			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				seqCount = rs.getString(1);
			}

			enterprise = enterpriseCode + seqCount;
			System.out.println("enterprise::[" + enterprise + "]");
			
			pstmt.close();
			pstmt = null;
			rs.close();
			rs = null;
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				if (pstmt != null) { pstmt.close(); pstmt = null;}
				if (rs != null) { rs.close(); rs = null;}				
				conn.close();conn = null;
			}
		}
		
		return enterprise;

	}
	/**
	 * This method inserts into enterprise and ENTP_USERS_LICENCE tables
	 * 
	 */
	
	private void insertEnterpriseInDB(String userId,String entpCode,String userLicType) throws ITMException {
		PreparedStatement pstmt = null;
		Connection autConn = null;
		String sql = "";
		try {
			ConnDriver conDriver = new ConnDriver();
			autConn = conDriver.getConnectDB("Driver");

			// The same current date is used for both ADD_DATE and CHG_DATE.
			Date currentDate = new Date(new java.util.Date().getTime());
			System.out.println("currentDate :"+currentDate);
			
			sql = "Insert into ENTERPRISE"
					+ " (ENTERPRISE,ENTERPRISE_DESCR,ADD_DATE,ADD_USER,ADD_TERM,CHG_DATE,CHG_USER,CHG_TERM"
					+ ",ENT_TYPE,SMTP_FALLBACK)"
					+ " values (?,?,?,?,?,?,?,?,?,?)";

			pstmt = autConn.prepareStatement(sql);
			
			// The code is stored as its own description. ADD_USER and CHG_USER are the registering
			// user, both terminals are USER_REG, ENT_TYPE is 0 and SMTP_FALLBACK is Y.
			pstmt.setString(1, entpCode);
			pstmt.setString(2, entpCode);
			pstmt.setDate(3, currentDate);
			pstmt.setString(4, userId);
			pstmt.setString(5, "USER_REG");
			pstmt.setDate(6, currentDate);
			pstmt.setString(7, userId);
			pstmt.setString(8, "USER_REG");
			pstmt.setString(9, "0");
			pstmt.setString(10, "Y");

			pstmt.executeUpdate();
			pstmt.close();
			autConn.commit();
			pstmt.close(); pstmt = null;

			sql = "Insert into entp_users_licence"
					+ " (ENTERPRISE,LINE_NO,USER_LIC_TYPE,LIC_USERS)"
					+ " values (?,?,?,?)";
			
			pstmt = autConn.prepareStatement(sql);
			// A single licence line, LINE_NO 1, is written for the requested licence type, with
			// LIC_USERS fixed at 5.
			pstmt.setString(1, entpCode);
			pstmt.setInt(2, 1);
			pstmt.setString(3, userLicType);
			pstmt.setInt(4, 5);
			pstmt.executeUpdate();
			pstmt.close();
			autConn.commit();
			pstmt.close(); pstmt = null;
			autConn.close();autConn = null;
		}
		catch (ITMException itme) {
			BaseLogger.log("0", null, null, "ITMException :E12ExtService :insertEnterpriseInDB :==>");
            throw itme;
		}
		catch (SQLException ie) {
            BaseLogger.log("0", null, null, "SQLException ::E12ExtService :insertEnterpriseInDB :==>"+ie);
            throw new ITMException(ie);
		}
		catch (Exception e) {
            BaseLogger.log("0", null, null, "Exception ::E12ExtService :insertEnterpriseInDB :==>"+e);
            throw new ITMException(e);
		}
		finally {
			// Unlike the other methods here, a failure while closing is thrown as ITMException
			// rather than only logged.
			try {
				if(autConn != null) {
					if(pstmt != null) { pstmt.close(); pstmt = null;}
					autConn.close(); autConn = null;					
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
	}
}
