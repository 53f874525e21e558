/*
 * Builds a fresh operator-log record for one request and stores it, together with the client
 * address and servlet path, in the given context setter. User fields are filled only when a
 * session already exists, because getSession(false) never creates one.
 */
package com.evtetec.log;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.evtetec.context.ContextSetter;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;

/**
 * 为每个请求建立操作日志上下文
 */
public class InitOperatorLogContext {

    public static void init(HttpServletRequest request, ContextSetter contextSetter) {
        OperatorLogContext olc = new OperatorLogContext();
        HttpSession session = request.getSession(false);
        if (session != null) {
            olc.setUserId(SessionUtil.getUserId(session));
            olc.setUserName(SessionUtil.getUserName(session));
            olc.setDeptName(SessionUtil.getDeptName(session));
        }
        olc.setIp(request.getRemoteAddr());
        // The operation time is captured as text in yyyy-MM-dd HH:mm:ss at the moment of this
        // call.
        olc.setOperTime(DateUtil.getNow());
        olc.setServletPath(request.getServletPath());
        olc.setHttpRequestType(request.getMethod());
        olc.setHttpRequestResource(request.getRequestURI());
        // getHeader returns null when the header is absent, so the referrer and the user agent may
        // be null.
        olc.setHttpReferrerURL(request.getHeader("Referer"));
        olc.setUserAgent(request.getHeader("User-Agent"));
        contextSetter.setOperatorLogContext(olc);
        contextSetter.setIP(request.getRemoteAddr());
        contextSetter.setServletPath(request.getServletPath());
    }
}
