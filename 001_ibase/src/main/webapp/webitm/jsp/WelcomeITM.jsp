<%@ page contentType="text/html; charset=UTF-8" import="ibase.utility.UserInfoBean" %><jsp:useBean id="userMenu" class="ibase.webitm.bean.UserMenuBean" scope="page" /><%
	// The ITM page of a signed-in user (the ITM tab of the dashboard): the menu tree of his profile,
	// webitm/menu/<profile>/tree.js, which UserMenuBean makes once with the sub-menu files that
	// MakeTreeServlet.getTreeChild hands out when a folder of the tree is expanded.
	UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
	if (userInfo == null)
	{
		out.print("SESSION_EXPIRED");
		return;
	}
	String profileId = userInfo.getProfileId().trim();
	userMenu.getMenuTree(userInfo.getLoginCode(), profileId, userInfo);
%><html>
<head><title>ITM</title></head>
<body>
<script type="text/javascript" src="<%= request.getContextPath() %>/webitm/menu/<%= profileId %>/tree.js"></script>
</body>
</html>
