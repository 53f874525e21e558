/*
 * Forwards the request through the servlet RequestDispatcher to the path configured in the result.
 * A null return means the forward happened. Any failure is printed and turned into a localized
 * message that names the path and the kind of failure.
 */
package com.evtetec.core.resultprocessor;

import com.evtetec.config.action.ResultInfo;
import com.evtetec.util.LanguageUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 跳转到JSP页面等进行结果处理的服务
 * 
 */
public class ResultProcessorImpl4Dispatcher implements ResultProcessor{
    private static final long serialVersionUID = 1L;

    public String process(ResultInfo ri,HttpServletRequest request,HttpServletResponse response) {
        String configForwardUrl = ri.getPath();// 配置于资源文件中的String值
            try {
                RequestDispatcher dispatcher = request.getRequestDispatcher(configForwardUrl);
                dispatcher.forward(request,response);
              
                return null;
            } catch (ServletException e) {
                e.printStackTrace();

                // ServletException, IOException and any other exception map to the type labels
                // Servlet, IO and 未知 respectively.
                return getMsg(request,configForwardUrl,"Servlet");
            } catch (IOException e) {
                e.printStackTrace();

                return getMsg(request,configForwardUrl,"IO");
            } catch (Exception e) {
                e.printStackTrace();

                return getMsg(request,configForwardUrl,"未知");
        }        
    }
    
    private String getMsg(HttpServletRequest request,String url,String type){
        // Uses the localized template for this processor when present, otherwise the default text.
        // In both cases the url and type placeholders are replaced, so the default reads like
        // '跳转到路径/a.jsp时发生IO异常。'.
        String msg = LanguageUtil.getInfo("horizon.core.resultprocessor.dispatcher.ex.Exception",request);
        if(msg == null){
            msg = "跳转到路径${url}时发生${type}异常。";
        }
        msg = LanguageUtil.replace(msg, "url", url);
        msg = LanguageUtil.replace(msg, "type", type);
        return msg;
    }
}
