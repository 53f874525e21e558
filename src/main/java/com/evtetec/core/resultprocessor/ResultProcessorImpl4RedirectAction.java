/*
 * Redirects the client to another action path prefixed with the context path; nothing from the
 * current processing context is carried over. Null means the redirect was sent, and an IO failure
 * yields a localized message.
 */
package com.evtetec.core.resultprocessor;

import com.evtetec.config.action.ResultInfo;
import com.evtetec.util.LanguageUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重定向到其它Action的实现，无处理结果上下文处理状态。
 * 
 */
public class ResultProcessorImpl4RedirectAction implements ResultProcessor{
    private static final long serialVersionUID = 1L;

    public String process(ResultInfo ri,HttpServletRequest request,HttpServletResponse response) {
        String configForwardUrl = ri.getPath();// 配置于资源文件中的String值
          try {
              String ctx = request.getContextPath();
              // Unlike the plain redirect, the context path is prepended unconditionally and the
              // URL is not passed through encodeRedirectURL. For a root application the servlet
              // API returns an empty context path, so the configured path is used unchanged.
              response.sendRedirect(ctx + configForwardUrl);

              return null;
          } catch (IOException e) {
              e.printStackTrace();

              // The message names the configured path without the context prefix.
              return getMsg(request,configForwardUrl,"IO");
          }
    }
    
    private String getMsg(HttpServletRequest request,String url,String type){
        String msg = LanguageUtil.getInfo("horizon.core.resultprocessor.redirectaction.ex.Exception",request);
        if(msg == null){
            msg = "重定向到路径${url}时发生${type}异常。";
        }
        msg = LanguageUtil.replace(msg, "url", url);
        msg = LanguageUtil.replace(msg, "type", type);
        return msg;
    }
}
