<%@ page contentType="text/plain; charset=UTF-8" import="com.evtetec.util.tree.memory.MemoryTree"
%><%-- test page: are the ServletContext's tree attributes the maps held by MemoryTree? --%><%
MemoryTree mt = MemoryTree.getInstance();
out.print(application.getAttribute("HZ_APP_TREE_MENU") == mt.getMenuMapTree());
out.print(application.getAttribute("HZ_APP_TREE_DEPT") == mt.getDeptMapTree());
out.print(application.getAttribute("HZ_APP_TREE_DICT") == mt.getDictMapTree());
%>
