/*
 * Returns the weigh reading for one machine code as plain text. GET is routed to POST. The
 * `MC_CODE` request parameter goes to the shared `WeighUtil` instance. Its result string is
 * written to the response body in `CommonConstants.ENCODING`.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.WeighUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MettlerCommServlet extends HttpServlet
{
	public void doGet (HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		doPost(req, res);
	}

	@Override
	public void doPost (HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		BaseLogger.log("2",null,null,"XXXXXXXXXXXXXXXXXXXXXX[ MettlerCommServlet]XXXXXXXXXXXXXXXXXXXX");
		String responseStr		= "";
		String responseSep		= "";
		String mcCode			="";
		
		try
		{
			res.setContentType("text/plain");
			responseSep			= req.getParameter("RESPONSE_SEP");
			// Missing, blank or literal `null` values all fall back to a comma. For example,
			// `RESPONSE_SEP=null` gives `,`.
			if(responseSep  == null || responseSep.trim().length() == 0 || "null".equalsIgnoreCase(responseSep))
			{
				responseSep = ",";
			}
			mcCode				= req.getParameter("MC_CODE");
			// `mcCode` is passed as received, so it may be null when the parameter is absent.
			responseStr=WeighUtil.getInstance().getWeighData(mcCode);
			BaseLogger.log("3",null,null,"mcCode["+mcCode+"]responseStr["+responseStr+"]");
			// This replaces the earlier content type so that the declared charset matches the
			// bytes written below.
			res.setContentType("text/plain; charset=" + CommonConstants.ENCODING);
			OutputStream outStream = res.getOutputStream();
			outStream.write(responseStr.getBytes(CommonConstants.ENCODING));
			outStream.flush();
			outStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception :MettlerCommServlet: doPost :==>");
			// The exception is wrapped and then caught right away, so it is only printed. It is
			// not rethrown, and nothing is written to the client on failure.
			try
			{
				throw new ITMException(e);
			}
			catch (ITMException e1)
			{
				e1.printStackTrace();
			}
		}
		catch (Error er)
		{
			BaseLogger.log("0",null,null,"Inside error");
			er.printStackTrace();
		}
	}
}
