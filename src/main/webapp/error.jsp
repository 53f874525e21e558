<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.evtetec.context.ContextFactory" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>错误</title></head>
<body>
<h1>错误</h1>
<p id="message"><%= ContextFactory.getContext().getMessage() %></p>
</body>
</html>
