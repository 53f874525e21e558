<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.evtetec.util.SessionUtil, com.evtetec.util.StringUtil" %>
<% String userName = SessionUtil.getUserName(request.getSession()); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Horizon</title></head>
<body>
<h1>Horizon</h1>
<% if (userName != null) { %><p id="user"><%= StringUtil.encode(userName) %></p><% } else { %>
<p><a href="<%= request.getContextPath() %>/login.jsp">登录</a></p><% } %>
</body>
</html>
