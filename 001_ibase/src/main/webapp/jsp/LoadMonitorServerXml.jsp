<%-- The answer of the server monitor's insert2DB (E12MonitorServersServlet, action getResponse): the
status log it kept in the session as responseString (Success; empty when nothing was recorded). --%><%= session.getAttribute("responseString") %>
