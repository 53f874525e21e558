<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" import="java.io.File,java.util.List,com.evtetec.file.fileupload.FileUpload4ApacheCommonsImpl" %><%
    FileUpload4ApacheCommonsImpl uploader = new FileUpload4ApacheCommonsImpl();
    uploader.setRequest(request);
    List files = uploader.upload();
    out.print("params=" + uploader.getParameterMap().keySet() + (files == null ? " refused" : "") + "\n");
    for (int i = 0; files != null && i < files.size(); i++) {
        out.print(((File) files.get(i)).getPath() + "\n");
    }
%>
