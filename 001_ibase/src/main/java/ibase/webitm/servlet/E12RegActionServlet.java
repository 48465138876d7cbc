/*
 * Handles registration and invited-user sign-in requests. It first copies the submitted email,
 * names, mobile number and password hash into a registration bean. It picks a verification type
 * from which of email and mobile were sent, stores the bean in the session, and then branches on
 * the actionName parameter. Each action calls E12LoginRegistration or RegistrationProcess to check
 * or update the user. On success it puts a UserInfoBean into the session under USER_INFO and
 * either redirects to a JSP page or writes a small HTML page with a script alert. Exceptions are
 * printed and wrapped, and no error page is written.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.E12RegistrationBean;
import ibase.webitm.bean.UserDtlBean;
import ibase.webitm.ejb.E12LoginRegistration;
import ibase.webitm.ejb.RegistrationProcess;
import ibase.webitm.ejb.RegistrationProcessLocal;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.OutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class E12RegActionServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private String user_lang = "en";
	private String user_country = "US";

	/**
	 * GET requests take the same path as POST, so every action can also be triggered by
	 * query-string parameters.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}

	/**
	 * Handles the registration actions (REGISTER_USER, CREATE_USER, CREATE_INVITED_USER,
	 * AUTHENTICATE_INVITE_USER) passed in the "actionName" request parameter and redirects
	 * the User to the matching page.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		System.out.println("in Servlet :  E12RegActionServlet");

		InitialContext context = null;

		AppConnectParm appConnectParm = new AppConnectParm();

		String actionName = "";

		// getSession(true) creates a session when none exists, because the bean and, on success,
		// USER_INFO are stored in it below.
		HttpSession session = request.getSession(true);

		String emailId = "";
		String password = "";
		RegistrationProcessLocal registrationProcessLocal = null;
		String newPwdSHA256 = "";
		String authenticationMode = "";
		String applName = "";

		String isSHA256Appld = "";
		String loginMode = "";
		String userId = "";
		String status = "";
		String passWDSha = "";
		UserDtlBean userDtlBean = null;

		String erpLoginUrl = "";
		String responseStr = "";
		UserInfoBean userInfo = null;
		E12RegistrationBean e12RegistrationBean = null;
	
		try
		{

			System.out.println("Inside try of E12RegActionServlet");


			response.setContentType("text/html");

			// The USER_INFO value read here is only a starting point; each successful branch
			// replaces it with a new or updated UserInfoBean before storing it back.
			userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
			System.out.println("userInfo in  E12RegActionServlet userInfo" + request);
			System.out.println("userInfo in  E12RegActionServlet request" + request);
			e12RegistrationBean = new E12RegistrationBean();

			emailId = request.getParameter("emailId");
			String frstNamelaue = request.getParameter("firstName");
			String lastNameVlaue = request.getParameter("lastName");
			String contactVlaue = request.getParameter("mobileNo");
			String passwrdShaVlaue = request.getParameter("newPwdSHA256");
			
			System.out.println("emailIdVlaue==>" + emailId + " frstNamelaue==>" + frstNamelaue + " lastNameVlaue==>" + lastNameVlaue + " contactVlaue==>" + contactVlaue);

            String verificationType = null;
            
            String transDb = request.getParameter("transDB");
          
			
			
            System.out.println("in transDb -enterprise 88888:  E12RegActionServlet"+transDb);
            
            // When transDB is absent or empty, the bean falls back to the data source name
            // "Driver". REGISTER_USER later passes this name to getNextSequence.
            if(transDb==null || transDb.equals(""))
            {
                e12RegistrationBean.setDataSourceName("Driver");
            }
            else
            {
                e12RegistrationBean.setDataSourceName(transDb);
            }
            
            
			// The three checks run in order and the last match wins: email only gives EMAIL,
			// mobile only gives OTP, and both give ALL (for example, emailId=a@b with mobileNo=98
			// ends as ALL). Neither leaves verificationType null. A parameter sent empty still
			// counts as present, since only null is tested.
			if (emailId != null)
			{
			    System.out.println("Inside if of E12RegActionServlet"+emailId);
				e12RegistrationBean.setEmailId(emailId);
				 verificationType="EMAIL";
			}
			if (contactVlaue != null)
			{
				 verificationType="OTP";
			}
			if((emailId != null) && (contactVlaue != null) )
			{
			    verificationType="ALL";
			    
			}
			e12RegistrationBean.setVerificationType(verificationType);
			e12RegistrationBean.setUserName(frstNamelaue);
			e12RegistrationBean.setLastName(lastNameVlaue);
            e12RegistrationBean.setContactNo(contactVlaue);

		
			
			e12RegistrationBean.setPassWdSha(passwrdShaVlaue);
			System.out.println("Inside try of E12RegActionServlet e12RegistrationBean" +e12RegistrationBean);

			actionName = request.getParameter("actionName");
			System.out.println("Inside try of E12RegActionServlet actionName" + actionName);

			// The bean is stored before dispatch so the pages reached by the redirects can read
			// it. Later reassignments of the local variable do not update this attribute; only the
			// invite-authentication branch stores a fresh bean.
			session.setAttribute("e12RegistrationBean", e12RegistrationBean);

			context = new InitialContext(appConnectParm.getProperty());
			E12LoginRegistration e12LoginRegistration = new E12LoginRegistration();

			// actionName is compared without regard to case. If the parameter is missing, this
			// call throws NullPointerException, which the catch block below logs, and no redirect
			// is sent. An unknown action name also ends with no redirect.
			if (actionName.equalsIgnoreCase("REGISTER_USER"))
			{

			    // A new id is drawn from the user_reg_seq sequence in the chosen data source and
			    // set as the transaction id before getUserExist runs. The bean it returns
			    // therefore carries that id into the success page.
			    String seq=e12LoginRegistration.getNextSequence("user_reg_seq", e12RegistrationBean.getDataSourceName());
                System.out.println("get seq for  genartion" +seq );
                e12RegistrationBean.setTranID(seq);
                System.out.println("set seq in user registration" + e12RegistrationBean);
				e12RegistrationBean = e12LoginRegistration.getUserExist(e12RegistrationBean);
				System.out.println("getUserExist in user registration" + e12RegistrationBean);

				// isValid on the bean returned by getUserExist decides the page. Success.jsp
				// receives the verification type in the query string, while failure returns to the
				// registration form with message=failed.
				if (e12RegistrationBean.isValid())
				{
					// success code
					response.sendRedirect("/ibase/E12Registration/jsp/Success.jsp?verificationType="+e12RegistrationBean.getVerificationType()  );

				}
				else
				{
					response.sendRedirect("/ibase/E12Registration/jsp/Registration.jsp?message=failed");
				}

			}

			else if (actionName.equalsIgnoreCase("CREATE_USER"))
			{
			    
			    // The password update depends on how the user is verified: EMAIL and ALL go
			    // through updatePassordUsingEmail, and OTP goes through updatePassordUsingOTP. A
			    // null verificationType (neither email nor mobile sent) throws here and ends in
			    // the catch block.
			    if(verificationType.equals("EMAIL") || verificationType.equals("ALL"))
			    {
			        System.out.println("If verification type is EMAIL");
	              e12RegistrationBean = e12LoginRegistration.updatePassordUsingEmail(e12RegistrationBean);
			    }
			   if(verificationType.equals("OTP"))
			   {
			       System.out.println("If verification type is OTP");
			       e12RegistrationBean = e12LoginRegistration.updatePassordUsingOTP(e12RegistrationBean);
               }

				// When the update leaves the bean invalid, this branch writes nothing to the
				// response.
				if (e12RegistrationBean.isValid())
				{
				    System.out.println("Inside if condition if REGISTER_USER is valid 111"+e12RegistrationBean.getOtpValue());
					userInfo = new UserInfoBean();
					userInfo.setEmailIdOff(e12RegistrationBean.getEmailId());
					// Country and language are fixed to US and en for the new session user rather
					// than taken from the request.
					userInfo.setUserCountry("US");
					userInfo.setUserLanguage("en");
					System.out.println("userInfo Inside if condition if REGISTER_USER is valid" + userInfo);
					session.setAttribute("USER_INFO", userInfo);
					
					System.out.println("sendOrganisationFormLink METHDO start inside if condition if REGISTER_USER is valid" );
					
					// The organisation form link is mailed only for EMAIL. ALL updates through the
					// email path but sends no link here.
					if(verificationType.equals("EMAIL"))
					{
					    e12LoginRegistration.sendOrganisationFormLink(emailId, e12RegistrationBean, "E12_REGST_USER");
					}
					
					System.out.println("sendOrganisationFormLink METHDO End inside if condition if REGISTER_USER is valid" );

					ServletConfig conf = getServletConfig();
					// Sets the application-wide context path from the servlet context's real path
					// of the web root. This is a static setting shared by every request, not a
					// per-session value.
					CommonConstants.setAPPLICATION_CONTEXT(conf.getServletContext().getRealPath("/"));
					System.out.println("session.getId() in CREATE_USER  is = " + session.getId());

					System.out.println(" ***tranID***= " + e12RegistrationBean.getTranID());
					// Exactly one of the three following blocks matches a non-null
					// verificationType, and each builds the wizard URL from the identifiers that
					// type has. EMAIL carries emailId, OTP carries mobileNo and the type, and ALL
					// carries both. All of them pass the password hash as token along with the
					// tranID.
					String redirectUrl="";
					if(verificationType.equals("EMAIL"))
					{  
					    System.out.println("verificationType during redirection using email "+verificationType);
					    redirectUrl = "/ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=registration&amp;FORM_NO=1&emailId=" + emailId + "&token=" + e12RegistrationBean.getPassWdSha() + "&tranID=" + e12RegistrationBean.getTranID();
					
	                    System.out.println("redirectUrl in EMail==> "+redirectUrl);
					}
					if(verificationType.equals("OTP"))
					{
                        System.out.println("verificationType during redirection using OTP chh "+verificationType);
                        redirectUrl="/ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=registration&amp;FORM_NO=1&mobileNo="+contactVlaue+"&token="+e12RegistrationBean.getPassWdSha()+"&verificationType="+verificationType+"&tranID="+e12RegistrationBean.getTranID();
                      
                        System.out.println("redirectUrl in OTP==> "+redirectUrl);
					}
					 if(verificationType.equals("ALL"))
                    {
					     System.out.println("verificationType during redirection using ALL "+verificationType);
					     redirectUrl="/ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=registration&amp;FORM_NO=1&mobileNo="+contactVlaue+"&emailId="+emailId+"&token="+e12RegistrationBean.getPassWdSha()+"&tranID="+e12RegistrationBean.getTranID();
                        
                          System.out.println("redirectUrl in ALL==> "+redirectUrl);
                        
                    }

					response.sendRedirect(redirectUrl);


				}
			}

			else if (actionName.equalsIgnoreCase("CREATE_INVITED_USER"))
			{

				// Invited users go through two steps that must both succeed: the password update,
				// then CreateNewUser on the bean it returns. Only when both are valid is USER_INFO
				// set and the success page shown with moduleName=organisation. A failed
				// CreateNewUser shows moduleName=UserInviteFailed, and a failed password update
				// writes no response.
				e12RegistrationBean = e12LoginRegistration.updateInvitedUsrPassord(e12RegistrationBean);

				if (e12RegistrationBean.isValid())
				{
				    
					e12RegistrationBean = e12LoginRegistration.CreateNewUser(e12RegistrationBean);

					if (e12RegistrationBean.isValid())
					{

						userInfo = new UserInfoBean();
						userInfo.setEmailIdOff(e12RegistrationBean.getEmailId());
						userInfo.setUserCountry("US");
						userInfo.setUserLanguage("en");

						session.setAttribute("USER_INFO", userInfo);

						ServletConfig conf = getServletConfig();
						CommonConstants.setAPPLICATION_CONTEXT(conf.getServletContext().getRealPath("/"));
						System.out.println("session.getId() in CREATE_USER  is = " + session.getId());

						response.sendRedirect("/ibase/E12Registration/jsp/E12LiteSuccess.jsp?moduleName=organisation");

					} else
					{
						System.out.println("error else");
						response.sendRedirect("/ibase/E12Registration/jsp/E12LiteSuccess.jsp?moduleName=UserInviteFailed");
					}

				} else
				{
					System.out.println("UpdateInvitedUsrPassord is invalid");
				}

			}

			else if (actionName.equalsIgnoreCase("AUTHENTICATE_INVITE_USER"))
			{

				// This branch re-reads emailId and the submitted hash and checks them against the
				// stored user record looked up by email in usersRegistrn, rather than using the
				// bean built above.
				RegistrationProcess registrationProcessEjb = new RegistrationProcess();
				emailId = request.getParameter("emailId");
				System.out.println("emailId from  Autheticate user" + emailId);

				password = request.getParameter("password");
				newPwdSHA256 = request.getParameter("newPwdSHA256");

				System.out.println("session.getId() in CREATE_INVITED_USER  is = " + session.getId());
				System.out.println("Login From Index Page  emailId :" + emailId
						+ "-------- authenticationMode is=" + authenticationMode + "-------- loginMode is=" + loginMode);

				userDtlBean = new UserDtlBean();
				userDtlBean = registrationProcessEjb.getUserDtlBeanByEmail(emailId, "usersRegistrn");
				userId = userDtlBean.getUserId();
				passWDSha = userDtlBean.getPassWdSha();
				status = userDtlBean.getStatus();
				System.out.println("userId :" + userId + "----- status :" + status);

				// A login passes only when the stored password value equals the submitted
				// newPwdSHA256 exactly. Any mismatch sends a script page that shows an alert and
				// returns the browser to UserLogin.html.
				if (!(passWDSha.equals(newPwdSHA256)))
				{
					// An empty user id together with an empty stored password value is treated as
					// an unknown user and gets its own alert text.
					if (userId.isEmpty() && passWDSha.isEmpty())
					{
						System.out.println("********in username and password is empty********");
						
						responseStr = "<HTML><HEAD><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
								+ "<SCRIPT language=JAVASCRIPT>alert('You are not valid User');"
								+ "window.location.href = '/ibase/E12Registration/jsp/UserLogin.html'" + "</SCRIPT></HEAD></HTML>";
						System.out.println("writeReponse    responseString    " + responseStr);
						// The buffer size is set to the page's character count before the body is
						// written as bytes in the platform default charset.
						response.setBufferSize(responseStr.length());
						response.setContentType("text/html; charset=UTF8," + ibase.utility.CommonConstants.ENCODING);
						OutputStream outputStream = response.getOutputStream();
						outputStream.write(responseStr.getBytes());
						outputStream.flush();
						outputStream.close();
					}

					System.out.println("********in if 1111********");
					
					responseStr = "<HTML><HEAD><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
							+ "<SCRIPT language=JAVASCRIPT>alert('Please enter the valid User Name and Password');"
							+ "window.location.href = '/ibase/E12Registration/jsp/UserLogin.html'" + "</SCRIPT></HEAD></HTML>";
					System.out.println("writeReponse    responseString    " + responseStr);
					response.setBufferSize(responseStr.length());
					response.setContentType("text/html; charset=UTF8," + ibase.utility.CommonConstants.ENCODING);
					OutputStream outputStream = response.getOutputStream();
					outputStream.write(responseStr.getBytes());
					outputStream.flush();
					outputStream.close();
				}
				else
				{
					// An existing USER_INFO is reused and updated so that any other attributes
					// already in it are kept; otherwise a fresh bean is created.
					if (session.getAttribute("USER_INFO") == null)
					{
						System.out.println("***** User Info bean Object is not present in sesson ********** ");
						userInfo = new UserInfoBean();
					} else
					{
						System.out.println("User Info bean Object is  present in session");
						userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
					}

					userInfo.setLoginCode(userId);

					userInfo.setEmailIdOff(emailId);

					userInfo.setLoginPwd(newPwdSHA256);
					// The authenticated invited user is given profile ADM with fixed country US
					// and language en.
					userInfo.setProfileId("ADM");
					userInfo.setUserCountry("US");
					userInfo.setUserLanguage("en");
					session.setAttribute("USER_INFO", userInfo);

					ServletConfig conf = getServletConfig();
					CommonConstants.setAPPLICATION_CONTEXT(conf.getServletContext().getRealPath("/"));

					// A new registration bean replaces the session copy with the email, first name
					// and stored password value of the looked-up user, for the invited_regist
					// wizard page reached by the redirect.
					e12RegistrationBean = new E12RegistrationBean();
					e12RegistrationBean.setEmailId(emailId);
					e12RegistrationBean.setUserName(userDtlBean.getUserFName());
					e12RegistrationBean.setPassWdSha(passWDSha);
					session.setAttribute("e12RegistrationBean", e12RegistrationBean);

					response.sendRedirect("/ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=invited_regist&amp;FORM_NO=1&emailId=" + emailId);
				}

			}

		}

		catch (Exception e)
		{
			// Every exception from the branches ends here. It is printed and wrapped in an
			// ITMException whose stack trace is printed, and it is not rethrown, so the container
			// sees a normal return and the client gets no error page.
			System.out.println("Exception : E12RegActionServlet :doPost(HttpServletRequest request, HttpServletResponse response) :" + e.getMessage());
			try
			{
				throw new ITMException(e);
			} catch (ITMException e1)
			{
				e1.printStackTrace();
			}
		} finally
		{
			System.out.println("in Finally block for E12RegActionServlet ");
		}

	}

}
