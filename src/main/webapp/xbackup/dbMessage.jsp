<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 数据库备份信息页: 显示 BacukupAction.getDbMessage 放入请求的连接信息 [主机, 数据库, 用户] 和可写入的磁盘根路径 --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据库备份</title></head>
<body>
<h1>数据库备份</h1>
<p id="dbMsg"><%= request.getAttribute("dbMsg") %></p>
<p id="lstDickes"><%= request.getAttribute("lstDickes") %></p>
</body>
</html>
