/*
 * Reports background job status to the caller as a string. With action GET_BACKGROUNDJOB_STATUS it
 * asks UploadFileEJB for the status of one upload batch; with any other action it asks
 * BckgrndProcessEJB for the background jobs of the session user from from_date, passing along the
 * object name and action.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.BckgrndProcessEJB;
import ibase.webitm.ejb.UploadFileEJB;
import ibase.webitm.utility.ITMException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

// *** Class to check background upload status
public class UploadStatusServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  public void doGet(HttpServletRequest request, HttpServletResponse response)
                                                throws IOException, ServletException
 {  
	BaseLogger.log("3", null, null,"Inside doGet....");

	this.doPost( request, response );
 }

 public void doPost(HttpServletRequest request, HttpServletResponse response)throws IOException
  {

	String action    = this.checkNull(request.getParameter("action"));
	String objName = this.checkNull(request.getParameter("obj_name"));

	String responseStr = "";

	HttpSession session = request.getSession();
	String fromDate = this.checkNull(request.getParameter("from_date"));
	UserInfoBean userInfo = (UserInfoBean)session.getAttribute("USER_INFO");

	try
	{

         // BATCH_ID is read only on this path, and from_date and obj_name only on the other.
         if("GET_BACKGROUNDJOB_STATUS".equals(action))
         {
            String batchId	= this.checkNull(request.getParameter("BATCH_ID"));
			UploadFileEJB uploadFile = new UploadFileEJB();
			responseStr = uploadFile.getUploadStatusDataArray(batchId, userInfo, null);
         }
		 else
		 {
			 BckgrndProcessEJB bckgrndJob	= new BckgrndProcessEJB();
			 responseStr = bckgrndJob.getAllBckgrndJobStatus(userInfo, fromDate, null, null,"Array",objName,action);
		 }
	}
	 catch ( ITMException e )
	 {
		e.printStackTrace();
	 }
    
	response.getWriter().write(responseStr);
  }

  private String checkNull(String nullStr)
  {
     return E12GenericUtility.checkNull(nullStr);
  }
}
