/*
 * Answers each request with the plain text "allow" or "notallow", based on a user count looked up
 * for the logged-in session user. GET is handed to the POST handler, which reads the user bean
 * from the session, asks E12RegistnUserCreate for the count using the login code and trans
 * database, and writes the verdict. Any failure is logged and becomes a 500 if no output was sent
 * yet.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.E12RegistnUserCreate;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.OutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class E12RegiMessageServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}

	/**
	 * Writes "notallow" when the logged in user has already reached the maximum user count,
	 * otherwise "allow".
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		InitialContext context = null;
		AppConnectParm appConnectParm = new AppConnectParm();
		HttpSession session = request.getSession(true);

		try
		{
			response.setContentType("text/html");

			context = new InitialContext(appConnectParm.getProperty());

			String loginCode = "";
			int maxCount = 0;
			String returnStr = "";

			// If the session holds no "USER_INFO" bean, the next line throws, and the catch block
			// below sends a 500.
			UserInfoBean userBean = (UserInfoBean) session.getAttribute("USER_INFO");

			loginCode = userBean.getLoginCode();
			System.out.println("************ loginCode ************ :" + loginCode);

			E12RegistnUserCreate e12RegistnUserCreate = new E12RegistnUserCreate();
			maxCount = e12RegistnUserCreate.getMaxUserCount(loginCode, userBean.getTransDB());
			System.out.println("maxCount :" + maxCount);
			// The cut-off is inclusive: a count of 4 gives "allow", while 5 or more gives
			// "notallow".
			if (maxCount >= 5)
			{
				returnStr = "notallow";
			} else
			{
				returnStr = "allow";
			}

			OutputStream outStream = response.getOutputStream();
			outStream.write(returnStr.getBytes());
			outStream.flush();
			outStream.close();

			e12RegistnUserCreate = null;
		}

		catch (Exception e)
		{
			System.out.println("Exception : E12RegiMessageServlet :doPost(HttpServletRequest request, HttpServletResponse response) :" + e.getMessage());
			try
			{
				throw new ITMException(e);
			} catch (ITMException e1)
			{
				e1.printStackTrace();
			}
			// Once the body has been flushed the status can no longer change, so the error is sent
			// only before that point.
			if (!response.isCommitted())
			{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

	}

}
