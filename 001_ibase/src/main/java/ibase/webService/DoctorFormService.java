/*
 * Serves session-based endpoints at the root path. One POST stores doctor-form data read from the
 * raw request body, and three GETs return locality, default-city and state/visit default data as
 * strings. Each reads the UserInfoBean from the session attribute USER_INFO. The GET handlers
 * first store it in the instance field userInfo, and a DAO or Appointment call supplies the
 * response body. Every response uses status 200, so failures show only in the body text or as an
 * empty body.
 */
package ibase.webService;

import ibase.hibernate.bean.DoctorForm;
import ibase.hibernate.dao.DoctorFormDAO;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.crm.Appointment;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/")
public class DoctorFormService {
	/**
	 * Used by addDoctorData; the GET handlers create their own DoctorFormDAO instances instead.
	 */
	private DoctorFormDAO doctorFormDAO = new DoctorFormDAO();
	private UserInfoBean userInfo=null;
	
	/**
	 * Injected by JAX-RS and read by addDoctorData and getUserInfo; the GET methods use their own
	 * request parameter.
	 */
	@Context
	HttpServletRequest request;
	
		@POST
		@Path("/doctorformsubmit")
		@Produces(MediaType.APPLICATION_JSON)
		public Response addDoctorData() throws IOException {
			
			
			String errorMessage="";
			// The whole body is read before the session check, so the stream is consumed even when
			// the request is then rejected.
			String params=E12GenericUtility.readStreamAsString(request.getInputStream());
			// A request without a session user is answered with an error message body.
			UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			BaseLogger.log("3", null, null, "USER_INFO : [" + userInfo + "]");
			if (userInfo == null) {
				return Response.status(200).entity("User session not found").build();
			}
			if (params.length() == 0) {
					
				StringBuffer paramString = new StringBuffer();
				params = paramString.toString();
			}
			
			DoctorForm doctorForm=null;
			String loginCode = userInfo.getLoginCode();
			try {
				doctorForm= doctorFormDAO.addDoctorDetails(loginCode, params);
			}
			catch(Exception e) {
				System.out.println("DoctorFormService.addDoctorData() :: e >>"+e);
				System.out.println("DoctorFormService.addDoctorData()"+e.getMessage());
				// Falls back to toString when the exception has no message, so the body text is
				// never null.
				errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
				return Response.status(200).entity(errorMessage).build(); 
			}
			
			// On success errorMessage is still empty, so a 200 with an empty body means the DAO
			// call returned without throwing.
			return Response.status(200).entity(errorMessage).build(); 
		}	
		
		
		@GET
		@Path("/getLocalityList")
		@Produces(MediaType.APPLICATION_JSON)
		public Response getLocalityList(@Context HttpServletRequest request) {
			System.out.println("getLocalityList ");
			System.out.println(">>>>>>>> Inside getLocalityList <<<<<<<<");

			String resultStr = "";

			try {
				// The session user is stored in the instance field before the null check; later
				// reads in this method go through that field.
				this.userInfo = (UserInfoBean) request.getSession()
						.getAttribute("USER_INFO");
				System.out.println("USER_INFO : [" + userInfo + "]");
				if (this.userInfo != null) {
					DoctorFormDAO  doctorFormDAO = new DoctorFormDAO();
					resultStr = doctorFormDAO.getLocalityList(userInfo);
					System.out.println("###resultStr" +resultStr );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// resultStr stays empty when there is no session user or when the DAO throws.
			return Response.status(200).entity(resultStr).build();
		}
		
		
		@GET
		@Path("/getByDefaultCity")
		@Produces(MediaType.APPLICATION_JSON)
		public Response getByDefaultCity(@Context HttpServletRequest request) {
			System.out.println(">>>>>>>> Inside getByDefaultCity <<<<<<<<"); 
			
			String retStr ="";
			try {
				userInfo = (UserInfoBean) request.getSession().getAttribute(
						"USER_INFO");
				System.out.println("USER_INFO : [" + userInfo + "]");
								if (this.userInfo != null) {
					DoctorFormDAO  doctorFormDAO = new DoctorFormDAO();
					retStr = doctorFormDAO.byDefaultCity(userInfo);
					System.out.println("###retStr::"+retStr);
				}
			} 

				catch (Exception e) {
				e.printStackTrace();
			}
			// As in getLocalityList, an empty string is returned for a missing user or a caught
			// exception.
			return Response.status(200).entity(retStr).build();
		}
		
		
	     @GET
			@Path("/getStateList")
			@Produces(MediaType.APPLICATION_JSON)
			public Response getCountryList(@Context HttpServletRequest request) {
				// This log line sees whatever user the field held before this request, because the
				// field is refreshed only on the next lines.
				BaseLogger.log("2", this.userInfo, null, " -- Inside getCountryList -- ");

				String resultStr = "";

				try {
					this.userInfo = (UserInfoBean) request.getSession()
							.getAttribute("USER_INFO");
					BaseLogger.log("3", this.userInfo, null, "USER_INFO : ["
							+ userInfo + "]");
					// There is no null check on the user here; Appointment receives it as read,
					// and any exception leaves the body empty.
					Appointment appt = new Appointment();
					resultStr = appt.getMyVisitDefaultData(userInfo);
					System.out.println("StateList..................."+resultStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return Response.status(200).entity(resultStr).build();
			}



		/**
		 * Builds a new UserInfoBean from the session object's string form instead of casting it.
		 * Returns null when there is no session user or when the constructor throws BaseException.
		 */
		private UserInfoBean getUserInfo() {
		    UserInfoBean userInfo = null;				
		    HttpSession session = request.getSession();
			Object userObj = session.getAttribute("USER_INFO");

			if (userObj != null) {
				try {
					userInfo = new UserInfoBean(userObj.toString());
				} catch (BaseException e) {
					
					e.printStackTrace();
				}
			}
			return userInfo;
		}

}
