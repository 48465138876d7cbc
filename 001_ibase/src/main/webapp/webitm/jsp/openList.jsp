<%-- Opens the list of object OBJ_NAME for the signed-in user: keeps the list's model, with its
filter, in the session as itmTransHdrMdl (ITMDataServlet's list and global filter, ITMDownloadServlet
BROWDATA_XLS, and the editors opened from the list). --%><%@ page import="ibase.webitm.bean.ITMTransactionHeaderModel,ibase.utility.UserInfoBean" %><%
String objName = request.getParameter("OBJ_NAME");
ITMTransactionHeaderModel list = new ITMTransactionHeaderModel(objName);
list.setUserInfo((UserInfoBean) session.getAttribute("USER_INFO"));
list.setObjName(objName);
session.setAttribute("itmTransHdrMdl", list);
%>opened
