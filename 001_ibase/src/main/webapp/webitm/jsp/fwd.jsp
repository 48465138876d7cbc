<%-- Opens the editor of object OBJ_NAME (the list's form posts here, see DW2XSLGenerator) in mode
EDIT_FLAG for the signed-in user, on the record of key DB_ID (the list row's dbID), if given: keeps
the editor's core model in the session under CORE_MDL_ID, and the object's MasterBean as
<OBJ_NAME>Bean (RSItemChange, RSSave, RSActions). With INTERFACE BROWSER or MOBILE the core model is the browser editor's, kept under CORE_MDL_ID and the user's
login code (ServiceHandlerServlet3). --%><%@ page import="ibase.webitm.bean.*,ibase.utility.UserInfoBean" %><%
UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
String objName = request.getParameter("OBJ_NAME");
String coreModelId = request.getParameter("CORE_MDL_ID");
String clientInterface = request.getParameter("INTERFACE");
if ("BROWSER".equalsIgnoreCase(clientInterface) || "MOBILE".equalsIgnoreCase(clientInterface))
{
	E12TransEditorCoreModel editor = new E12TransEditorCoreModel(objName);
	editor.setUserInfo(userInfo);
	editor.getMasterStateful().getContextTitlesList(objName, userInfo);
	session.setAttribute(coreModelId + userInfo.getLoginCode(), editor);
}
else
{
	ITMTransactionCoreModel editor = new ITMTransactionCoreModel(objName);
	editor.setUserInfo(userInfo);
	editor.setEditFlag(request.getParameter("EDIT_FLAG"));
	editor.setPKValues(request.getParameter("DB_ID"));
	editor.masterStateful.setTransInfo(request.getParameter("DB_ID"), null);
	editor.masterStateful.getContextTitlesList(objName, userInfo);
	session.setAttribute(coreModelId, editor);
	MasterBean masterBean = new MasterBean();
	masterBean.setUserInfo(userInfo);
	masterBean.setObjName(objName);
	session.setAttribute(objName + "Bean", masterBean);
}
%>opened
