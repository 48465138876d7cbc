<%-- The runs of the last month (SchedulerExecutionDetailServlet): the schedulers that ran
(schedulerNameList); with a schedulerName, that scheduler (schedulerlist), its number of runs (count,
absent when none) and its runs, newest first (schedulerDetailsList); these three are absent without
a schedulerName. --%><%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %><%
List names = (List) request.getAttribute("schedulerNameList");
List schedulers = (List) request.getAttribute("schedulerlist");
List runs = (List) request.getAttribute("schedulerDetailsList");
%><html>
<head><title>Scheduler execution detail</title></head>
<body>
<table class="schedulers"><tr><th>Scheduler</th></tr>
<% for (int i = 0; names != null && i < names.size(); i++) { %><tr><td><%= names.get(i) %></td></tr>
<% } %></table>
<% if (schedulers != null) { %><table class="scheduler"><tr><th>Schedule</th><th>Name</th><th>Type</th><th>Frequency</th><th>Next due</th><th>Runs</th></tr>
<% for (int i = 0; i < schedulers.size(); i++) { pageContext.setAttribute("sch", schedulers.get(i)); %><tr><td>${sch.scheduleID}</td><td>${sch.schedulerName}</td><td>${sch.schType}</td><td>${sch.repfrec}</td><td>${sch.nextDueDate}</td><td>${empty count ? 0 : count}</td></tr>
<% } %></table>
<table class="runs"><tr><th>Run</th><th>Type</th><th>Start</th><th>End</th><th>Result</th><th>Error</th><th>User</th><th>Terminal</th></tr>
<% for (int i = 0; runs != null && i < runs.size(); i++) { pageContext.setAttribute("run", runs.get(i)); %><tr><td>${run.tranId}</td><td>${run.schType}</td><td>${run.startDate}</td><td>${run.endDate}</td><td>${run.endResult}</td><td>${run.errInfo}</td><td>${run.execUser}</td><td>${run.execTerm}</td></tr>
<% } %></table>
<% } %></body>
</html>
