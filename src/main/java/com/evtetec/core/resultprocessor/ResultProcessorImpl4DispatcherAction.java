/*
 * Resolves a chain of action results before forwarding. Starting from the configured path, each
 * path that names a configured action re-runs that action through the ActionProcessor and follows
 * its result path. The chain ends at a JSP path, an unknown action, a repeated action or a failed
 * run. Request attributes held by the context setter are then copied onto the servlet request, and
 * the request is forwarded to the final path. Null is returned on success and a localized message
 * on failure.
 */
package com.evtetec.core.resultprocessor;

import com.evtetec.config.ConfigActionInfoFactory;
import com.evtetec.config.action.ConfigActionInfo;
import com.evtetec.config.action.ResultInfo;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.ContextSetter;
import com.evtetec.core.actionprocessor.ActionProcessor;
import com.evtetec.core.actionprocessor.ActionProcessorFactory;
import com.evtetec.util.LanguageUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 跳转到其它Action的实现
 * 
 */
public class ResultProcessorImpl4DispatcherAction implements ResultProcessor{
    private static final long serialVersionUID = 1L;

    public String process(ResultInfo ri,HttpServletRequest request,HttpServletResponse response) {
        // The same context setter is passed to every reProcess call and is read afterwards for
        // request attributes.
        ContextSetter cnxtSetter = ContextFactoryProxy.getAbstractContext();
        String configForwardUrl = ri.getPath();

        // A fresh map per call, so the loop guard covers only this chain.
        String forwardUrl = fireForward(configForwardUrl,new HashMap(),configForwardUrl,cnxtSetter);
        
        Map map = cnxtSetter.getRequestAttributesMap();
        
        // Attributes are copied before forwarding so the target can read them.
        setRequestAttribute(request,map);
        
        try {
            RequestDispatcher dispatcher = request.getRequestDispatcher(forwardUrl);
            dispatcher.forward(request,response);

            return null;
        } catch (ServletException e) {
            e.printStackTrace();

            // Error messages name the configured path, not the resolved forward path.
            return getMsg(request,configForwardUrl,"Servlet");
        } catch (IOException e) {
            e.printStackTrace();

            return getMsg(request,configForwardUrl,"IO");
        }
    }
    
    /**
     * 设置Request Attribute。
     * 
     * @param request
     * @param map 注意可能为null。
     */
    private void setRequestAttribute(HttpServletRequest request,Map map){
    
        // A null or empty map leaves the request untouched.
        if(map == null || map.size() == 0){
            return;
        }
        
        Iterator it = map.keySet().iterator();
        while(it.hasNext()){
            String key = (String)it.next();
            Object value = map.get(key);
            
            // A key already present as a request attribute is overwritten.
            request.setAttribute(key,value);
        }
    }

    /**
     * 实现到其它Action的连续跳转，通过递归进行。
     * 
     * @param url 结果提供的url
     * @param mapForwardedUrl 转移的Action集合，防止循环转移。（其中存放的就是actionName，而不是servletPath。）
     * @param preUrl 执行前的url，若无法连续转移则用于回滚。
     * @param cnxtSetter 处理上下文。
     * @return 实际跳转到的URl路径
     */
    private String fireForward(String url,Map mapForwardedUrl,String preUrl,ContextSetter cnxtSetter){
        if(url == null){
            // A null path falls back to the url that led here.
            return preUrl;
        }
        
        int jspition = url.lastIndexOf(".jsp");
        // A path containing '.jsp' after its first character ends the chain, so '/list.jsp' is
        // returned as is.
        if( jspition >0 ){
            return url;
        }

        String actionName = parseActionName(url);
        // A repeated action stops the chain at the previous url: '/a.action' to '/b.action' to
        // '/a.action' returns '/b.action'.
        if( mapForwardedUrl.containsKey(actionName) ){
            return preUrl;
        }
        
        ConfigActionInfo newCai = ConfigActionInfoFactory.getConfigActionInfo(actionName);
        // A path that names no configured action is returned unchanged and is forwarded to as is.
        if( newCai == null ){
            return url;
        }
        
        // 注意是将转移的actionName放入集合（而不是servletPath），以防止循环转移。
        mapForwardedUrl.put(actionName,actionName);

        ActionProcessor actionProcessr = ActionProcessorFactory.getInstance().getActionProcessor();
        boolean isOk = actionProcessr.reProcess(newCai,cnxtSetter);// 其中会进行Action执行，并产生ActionResult
        // If re-running the action fails, the previous url is returned rather than this action's
        // url.
        if( !isOk ){
            return preUrl;
        }        

        // The result name is read from the context after reProcess. Its path becomes the next url,
        // with the current url as the fallback.
        String resultName = ContextFactoryProxy.getAbstractContext().getResultName();
        ResultInfo ri = newCai.getResultInfo(resultName);
                    
        String newUrl = ri.getPath();
        
        return fireForward(newUrl,mapForwardedUrl,url,cnxtSetter);
    }
  
    /**
     * 分析得到ActionName
     * “/admin/role_list.action” 转换为 “/admin/role_list”；
     * 
     * @param servletPath
     * @return ActionName，如"/admin/role_list"。
     */
    private String parseActionName(String servletPath) {

        // Cuts at the last dot, so '/a.b.action' gives '/a.b'; a path with no dot is returned
        // whole.
        int position = servletPath.lastIndexOf(".");
        if (position < 0) {
            return servletPath;
        }
        return servletPath.substring(0, position);
    }
    
    private String getMsg(HttpServletRequest request,String url,String type){
        String msg = LanguageUtil.getInfo("horizon.core.resultprocessor.dispatcheraction.ex.Exception",request);
        if(msg == null){
            msg = "跳转到路径${url}时发生${type}异常。";
        }
        msg = LanguageUtil.replace(msg, "url", url);
        msg = LanguageUtil.replace(msg, "type", type);
        return msg;
    }
}
