/*
 * When enabled, measures how long the rest of the filter chain takes for each request and logs the
 * client address, elapsed milliseconds and URI at debug level. The timer is stored as a request
 * attribute before the chain runs, so code further down can read the elapsed time with the static
 * getTime(request). The attribute name lives in a static field shared by all instances and set in
 * init.
 */
package com.evtetec.filter;

import java.io.IOException;
import java.util.Random;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 记录页面业务处理的执行时间
 */
public class BizProcessTimerFilter implements Filter {
	private static Logger logger = Logger.getLogger(BizProcessTimerFilter.class);
	private static final String clientIP = "client IP: ";
	private static final String costTime = ", cost-time: ";
	private static final String uri = " ms, URI: ";
	
	//计时请求存储键名称
	private static String requestAttributeKey;
	//如果等于true, 即计时
	private boolean isStartTimer = Boolean.FALSE;
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		requestAttributeKey = filterConfig.getInitParameter("key");
		if(requestAttributeKey == null || requestAttributeKey.trim().length() == 0){
			// With no "key" parameter, a random number below 1,000,000 is appended. Because the
			// field is static, the last instance initialised decides the key that hasTimer and
			// getTime use.
			requestAttributeKey = new StringBuffer().append("PAGE_PROCESS_COST_TIME.").append(Math.abs(new Random().nextInt(1000000))).toString();
		}
		String strStartTimer = filterConfig.getInitParameter("Is_Start_Timer");
		if(strStartTimer != null){
			strStartTimer = strStartTimer.trim().toLowerCase();
			if(strStartTimer.trim().length() > 0){
				// Compared case-insensitively after trimming: "true", "yes", "on" or "1" enable
				// timing, any other non-blank value disables it, and a missing value leaves it
				// off.
				isStartTimer = "true".equals(strStartTimer) || "yes".equals(strStartTimer) || "on".equals(strStartTimer) ||"1".equals(strStartTimer);
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
		throws IOException, ServletException {

		if(isStartTimer){//需要计时
			HttpServletRequest request = (HttpServletRequest) servletRequest;
			BizTimer timer=new BizTimer();
			// Set before the chain runs so that downstream code can find it through
			// getTime(request).
			request.setAttribute(requestAttributeKey, timer);
			timer.start();
			filterChain.doFilter(servletRequest, servletResponse);// Logic operation
			if (logger.isDebugEnabled()){
				// If downstream code already called getTime(request), this logs the time stopped
				// at that call, not the time the chain finished.
				logger.debug(new StringBuffer()
						.append(clientIP).append(request.getRemoteAddr())
						.append(costTime).append(timer.getTime()).append(uri)
						.append(request.getRequestURI()).toString());
			} 
		}else{//不需要计时
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		requestAttributeKey = null;
	}

	/**
	 * page request has timer 
	 * @param request
	 * @return
	 */
	public static boolean hasTimer(HttpServletRequest request) {
		if(request == null){
			return false;
		}
		return request.getAttribute(requestAttributeKey) != null;
	}
	
	/**
	 * get page cost time
	 * @param request
	 * @return
	 */
	public static long getTime(HttpServletRequest request) {
		if(request == null){
			return -1;
		}
		Object obj = request.getAttribute(requestAttributeKey);
		if(obj != null){
			BizTimer timer = (BizTimer)obj;
			// Stops again on each call, so each call returns the time from start until now; -1
			// marks a null request or a request with no timer.
			timer.stop();
			return timer.getTime();
		}
		return -1;
	}

	//bussiness process Timer
	class BizTimer {
		private long startTime = 0;
		private long stopTime;
		private boolean isNotCalledStop = Boolean.TRUE;
		
		public BizTimer() {
		}
	
		void start() {
			startTime = System.currentTimeMillis();
		}
	
		public void stop() {
			isNotCalledStop = Boolean.FALSE;
			stopTime = System.currentTimeMillis();			
		}
		
		public long getTime() {
			// The first call made without an earlier stop() fixes the end time; later calls return
			// that same value.
			if(isNotCalledStop){
				stop();
			}
			return stopTime - startTime;
		}
	}
}
