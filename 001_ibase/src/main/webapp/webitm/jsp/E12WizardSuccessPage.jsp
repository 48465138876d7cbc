<%-- Where ITMWizardHandlerServlet sends the browser on finish: the values it hands on (OBJ_NAME,
the wizard's message arguments, EVENT_DATE and SALES_PERS of form 1, EDITOR_ID), one row each. --%><%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,org.apache.commons.lang.StringEscapeUtils" %><html>
<head><title>Wizard finished</title></head>
<body>
<table class="values">
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) { String name = (String) names.nextElement(); %><tr><th><%= StringEscapeUtils.escapeHtml(name) %></th><td><%= StringEscapeUtils.escapeHtml(request.getParameter(name)) %></td></tr>
<% } %></table>
</body>
</html>
