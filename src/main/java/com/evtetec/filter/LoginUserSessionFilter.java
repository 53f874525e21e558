/*
 * Redirects requests that have no logged-in session to the configured login page, passing the
 * requested URI and query back as gotoUrl. init reads the login URL, which is required, and a
 * semicolon-separated list of exempt paths. doFilter lets exempt paths, and sessions that carry an
 * attribute under their own id, through; everything else is redirected. If OnlineUserUtil reports
 * the requested session id as stopped, a stopSessionMsg parameter is added once. The URL-encoded
 * message text is cached in a field after its first use.
 */
package com.evtetec.filter;

import com.evtetec.util.LanguageUtil;
import com.evtetec.util.OnlineUserUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 登录用户会话过滤器
 */
public class LoginUserSessionFilter implements Filter
{
    private static final Logger LOGGER = Logger.getLogger(LoginUserSessionFilter.class);
    
    private static final String SLASH = "/";
    private static final String MARK_QUESTION = "?";
    private static final String MARK_AND ="&";
    
    //例外地址列表
    private Map mapExceptiveURL;
    
    //登录页面URL。此处为相对路径<br>
    //需注意配置项: Login_Url的设置:<br>
    //1、如果配置的为"/login"，<br>
    //未登录时，URL被跳转至"contextPath + /login"<br>
    //2、如果配置的为"login/login.action"<br>
    //未登录时，URL被跳转至"contextPath + login/login.action"<br>
    private String loginUrl;

    //登录用户会话被终止时的提示信息<br>
    private String stopSessionMsg;
    
    /* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
    public void init( FilterConfig filterConfig ) throws ServletException
    {
        loginUrl = filterConfig.getInitParameter("Login_URL");
        if (loginUrl == null || loginUrl.trim().length() == 0) {
        	String msg = "登录用户会话过滤器初始化失败: 登录地址为null或空。(配置项: Login_URL)";
            LOGGER.error(msg);
            // Throwing here keeps the filter from being put into service.
            throw new ServletException(msg);
        }
        
        //初始化例外地址, 即该例外地址不做过滤器
        String exceptiveURL = filterConfig.getInitParameter("Exceptive_URL");
        if(exceptiveURL!= null && exceptiveURL.trim().length() > 0){
        	exceptiveURL = exceptiveURL.trim();
        	//不存在双斜线的URL
        	final String dblslash = "//";
        	final String semicolon = ";";
        	//替换掉双斜线改成单斜线
        	exceptiveURL = exceptiveURL.replaceAll(dblslash, SLASH);
        	String[] urls = null;
        	//为多于一个例外地址
        	if(exceptiveURL.indexOf(semicolon) >= 0){
        		urls = exceptiveURL.split(semicolon);
        		mapExceptiveURL = new HashMap(urls.length);
        		
        		int posSlash = -1;
        		final int zero = 0;
        		String url;
        		int len = urls.length;
        		for(int i=0; i<len; i++){
        			url = urls[i].trim();
        			// Skips the empty pieces that ";;" or a trailing ";" produce.
        			if(url.length() == 0){
        				continue;
        			}
        			if(url.indexOf(dblslash) >= 0){
        				url = url.replaceAll(dblslash, SLASH);
        			}
        			posSlash = url.indexOf(SLASH);
        			// Each entry gets a leading slash, so "a/b;//c" yields the keys "/a/b" and
        			// "/c".
        			if(posSlash != zero){
        				url = SLASH + url;
        			}
        			mapExceptiveURL.put(url, url);
        		}
        	}
        	else{//只有唯一的1个例外地址
        		// A single entry is kept as written after trimming, with no leading slash added.
        		mapExceptiveURL = new HashMap(1);
        		mapExceptiveURL.put(exceptiveURL, exceptiveURL);
        	}
        }
        else{
        	// An empty map spares doFilter a null check.
        	mapExceptiveURL = new HashMap(0);
        	if(LOGGER.isDebugEnabled()){
        		LOGGER.debug("未配置例外地址项。(配置项: Exceptive_URL)");
        	}
        }
        return;
    }

    /* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
    public void doFilter( ServletRequest req, ServletResponse resp, FilterChain filterChain ) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)resp;
        
        //判断URL是否例外
        String path = request.getServletPath();
        if(mapExceptiveURL.containsKey(path)){//检测到例外地址URL
        	filterChain.doFilter(req, resp);
           	return;
        }
        else{
        	//循环判断是否为例外地址URL
        	Iterator it = mapExceptiveURL.keySet().iterator();
        	String url;
        	while(it.hasNext()){
        		url = (String)it.next();
        		// This is a prefix match: any servlet path that starts with an entry passes, so
        		// "/css" lets "/css/site.css" through.
        		if(path.startsWith(url)){//检测到例外地址URL
        			filterChain.doFilter(req, resp);
                   	return;
                }
        	}
        }
        
        String sessionId = request.getRequestedSessionId();       
        // Passing false keeps this check from creating a session.
        HttpSession session = request.getSession(false);
		// Passes only when a session exists and holds an attribute stored under its own session
		// id; that attribute is what marks a logged-in user here.
		if (session != null && (session == null || session.getAttribute(session.getId()) != null)) {
			filterChain.doFilter(req, resp);
			return;
		}
		
        String strStopSessionMsg = null;
        // Uses the id the client sent, which can name a session the server no longer holds.
        if (sessionId != null) {
        	//取出OnlineUserUtil实例
            OnlineUserUtil ouUtil = OnlineUserUtil.getInstance();
            //判断是否为该已终止的会话
            if (ouUtil.isStopSession(sessionId)) { 
            	//从已终止会话列表中移除
            	ouUtil.removeStopSession(sessionId); //一次性
            	
            	// Cached in the field at the first stopped session, so the text resolved for that
            	// request's language is reused for later requests.
            	if (stopSessionMsg == null) {//懒加载
            		//获取被强制退出的提示信息
            		stopSessionMsg = getStopSessionMsg(request);
            	}
            	
            	//重置提示信息变量：用于界面提示登录用户会话终止原因
            	strStopSessionMsg = stopSessionMsg;
            }
        }
        
        //构造完整的登录URI(含参数)后重定向
        String fullLoginUrl = getCompleteLoginUrl(request, strStopSessionMsg);
        // Both a missing session and a stopped one end in this redirect; the chain is not called.
        response.sendRedirect(fullLoginUrl);
    }

    /* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
    public void destroy()
    {
    	loginUrl = null;
    	stopSessionMsg = null;
    }
    
    /**
     * 获取被强制退出的提示信息
     * @param request
     * @return
     */
    private String getStopSessionMsg(HttpServletRequest request){
    	//获取被强制退出的提示信息
		String msg = LanguageUtil.getInfo("horizon.login.ft.session.ForcedToStopUserSession", request);
		//encode with utf-8
		try {
			if(msg == null || msg.trim().length() == 0){//置默认
				// URL-encoded here because getCompleteLoginUrl puts the text into the query string
				// unchanged.
				msg = URLEncoder.encode("您的账号被重复登录，因此您已被强制退出，请重新登录。", "UTF-8");
			}
			else{
				//encode with utf-8
				msg = URLEncoder.encode(msg.trim(), "UTF-8");
			}
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch does not run in
			// practice; if it did, msg would be returned unencoded.
			LOGGER.error("不支持的编码类型: UTF-8");
			e.printStackTrace();
		}
		return msg;
    }
    
    /**
     * 构造完整的登录URI(含参数)
     * @param request HttpServletRequest
     * @param stopSessionMsg 登录用户会话被终止时的提示信息
     * @return   真实的登录URI:
     *  <br>1、如果进入页面带参数，则登录URI: 登录地址?gotoUrl=页面名称?param=xxx[AND]param2=xxxx
     *  <br>2、如果进入页面不带参数，则登录URI: 登录地址?gotoUrl=页面名称
     */
    private String getCompleteLoginUrl(HttpServletRequest request, String stopSessionMsg){
    	//包含项目名称
    	//request.getRequestURL()的格式如：http://<ip>:<port>/horizon/manager/badortop.do
    	//request.getRequestURI()的格式如：/horizon/manager/badortop.do
    	//此处不宜使用getRequestURL，否则重定向后，还会进该过滤器
        String gotoUri = request.getRequestURI();
        String queryString = request.getQueryString();
        //包含了?参数
        if (queryString != null && queryString.trim().length() > 0) {
        	//将首次出现的"?"这个特殊符，换成"[QUESTION]"字符串
        	if(queryString.indexOf(MARK_QUESTION) > 0){
        		queryString = queryString.replaceFirst("\\?", "[QUESTION]");
        	}
        	//将所有的"&"这个特殊符，都换成"[AND]"字符串
        	if(queryString.indexOf(MARK_AND) > 0){
        		// Marking "?" and "&" keeps the original parameters inside the single gotoUrl
        		// value instead of splitting them into login page parameters; the query "a=1&b=2"
        		// becomes "a=1[AND]b=2".
        		queryString = queryString.replaceAll("\\&", "[AND]");
        	}
        	
        	if(gotoUri.indexOf(MARK_QUESTION) > 0) {//如：xx.do?a=a&b=x&......
        		gotoUri = gotoUri + MARK_AND+ queryString;
        	}else{//如: xxx.do
        		// getRequestURI carries no query string, so this is the branch normally taken,
        		// giving for example "/app/x.do?a=1[AND]b=2".
        		gotoUri = gotoUri+ MARK_QUESTION+ queryString;
        	}
        }
        
        String ctx = request.getContextPath();
        // A context path of "/" is dropped so the result does not start with "//".
        if(SLASH.equals(ctx)){
        	ctx = "";
        }
        
        String fullLoginUrl = null;
        if(stopSessionMsg == null){
	        // With context "/app" and Login_URL "/login" this gives
	        // "/app/login?gotoUrl=/app/x.do?a=1[AND]b=2"; gotoUri already includes the context
	        // path.
	        fullLoginUrl = ctx+ loginUrl+ "?gotoUrl="+ gotoUri;
        }
        else{
	        // The stop message comes first and is already URL-encoded; gotoUri itself is not
	        // encoded.
	        fullLoginUrl = ctx+ loginUrl+ "?stopSessionMsg="+stopSessionMsg+ "&gotoUrl="+ gotoUri;
        }
        return fullLoginUrl;
    }
}
