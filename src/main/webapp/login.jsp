<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.evtetec.util.StringUtil" %>
<%
    String gotoUrl = request.getParameter("gotoUrl");
    String stopSessionMsg = request.getParameter("stopSessionMsg");
    Object message = request.getAttribute("message");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>登录</h1>
<% if (stopSessionMsg != null) { %><p id="stopSessionMsg"><%= StringUtil.encode(stopSessionMsg) %></p><% } %>
<% if (message != null) { %><p id="message"><%= StringUtil.encode(message.toString()) %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/login">
  <input type="hidden" name="gotoUrl" value="<%= gotoUrl == null ? "" : StringUtil.encode(gotoUrl) %>">
  <p>登录名 <input type="text" name="loginName"></p>
  <p>密码 <input type="password" name="password"></p>
  <p><input type="submit" value="登录"></p>
</form>
</body>
</html>
