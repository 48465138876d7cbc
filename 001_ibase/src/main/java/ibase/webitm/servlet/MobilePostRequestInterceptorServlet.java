/*
 * Accepts a mobile POST body and forwards the request to the mobile request handler. The body is
 * appended to the forward path as extra query parameters, so the handler reads them as request
 * parameters. On any failure it answers with `ERR_MSG :` followed by the error message.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobilePostRequestInterceptorServlet extends RequestHandlerServlet
{
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		doPost(request,response);
	}
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		try {
			InputStream is = request.getInputStream();
			StringBuffer sb = new StringBuffer();
			int c = -1;
			// Reading is byte by byte, and each byte becomes one char. Multi-byte characters
			// therefore arrive split into separate chars.
			while((c=is.read())!=-1)
			{
				sb.append((char)c);
			}
			BaseLogger.log("3",null,null,"Before RequestDispatcher :::::::::::::::::::::::");
			// The `?&` prefix makes the body, for example `a=1&b=2`, read as the parameters `a`
			// and `b` of the forwarded request.
			RequestDispatcher rd = request.getRequestDispatcher("/WebITMMobileRequestHandlerServlet?&"+sb.toString());
			rd.forward(request,response);
			return;
		} catch(Throwable t) {
			try {
				BaseLogger.log("0",null,null,"In throwable doPost["+t+"]");
				t.printStackTrace();
				PrintWriter out = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				String errMsg = "ERR_MSG :" + t.getMessage();
				response.setContentLength(errMsg.length());
				out.println(errMsg);
				out.flush();
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
