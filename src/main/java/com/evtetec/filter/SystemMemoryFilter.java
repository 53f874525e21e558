/*
 * When Is_Start enables it, this servlet filter prunes the current HTTP session on each request.
 * It expects a Map of user data stored under the session's own id, and it removes every other
 * session attribute that is not on the keep list. Entries of that map whose SessionValueItem
 * timestamp is older than the timeout are collected before the chain runs. After the chain they
 * are removed, but only if they are still stale. init turns the filter parameters into the flag,
 * the timeout and two name maps, which doFilter only reads.
 */
package com.evtetec.filter;

import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.module.SessionValueItem;
import com.evtetec.util.LanguageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <p>Title: 系统内存监控</p>
 *
 * <p>Description:</p>
 * <p>删除不符合session规则的session属性，并清理用户session数据中保留时间超过设定时长的值。</p>
 */
public class SystemMemoryFilter implements Filter {

    private static Logger logger = Logger.getLogger(SystemMemoryFilter.class);

    // 默认用户session值在服务器内存中保留 10 分钟以上，则自动清除
    private final int DEFAULT_SESSION_VALUE_TIMEOUT = 10 * 60 * 1000;

    /**
     * Keys inside the user map that are skipped by the age check; the values are always null and
     * only containsKey is used. It holds the configured names plus twelve fixed keys added at the
     * end of init.
     */
    private Map mapIgnoreSessionNames; // 非检测的用户session属性key

    /**
     * Session attribute names that survive the removal of attributes not named by the session id;
     * it holds the configured names plus "LoginNameKey".
     */
    private Map mapIgnoreUnsessionNames; // 非检测及非自动删除的用户session属性key

    /**
     * Stays false when Is_Start is missing.
     */
    private boolean isStart; // 是否启动此Filter

    private int sessionValueTimeout; // 用户session属性值在服务器内存中最多保留的时间：毫秒数

    public void init(FilterConfig filterConfig) throws ServletException {
    	String strIsStart = filterConfig.getInitParameter("Is_Start");
    	String ignoreSessionNames = filterConfig.getInitParameter("Ignore_Session_Names");
    	String strSessionValueTimeout = filterConfig.getInitParameter("Session_Value_Timeout");
    	if (strIsStart != null) {
    		strIsStart = strIsStart.trim().toLowerCase();
    		// Matching ignores case and surrounding spaces, so " YES " becomes "yes" and enables
    		// the filter; any other text, such as "false" or "2", disables it.
    		isStart = "true".equals(strIsStart) 
    				|| "yes".equals(strIsStart) 
    				|| "y".equals(strIsStart)
    				|| "on".equals(strIsStart)
    				|| "1".equals(strIsStart);
    	} else {
    		// 缺省设定为不启动状态
    		isStart = false;
    	}

    	// -1 marks the value as unset; a missing, blank or unparsable parameter leaves it at -1,
    	// so the default is used.
    	int iSessionValueTimeout = -1;
    	if (strSessionValueTimeout != null) {
    		strSessionValueTimeout = strSessionValueTimeout.trim();
    		if (strSessionValueTimeout.length() > 0) {
        		try {
        			iSessionValueTimeout = Integer.parseInt(strSessionValueTimeout);
        		} catch (NumberFormatException nfEx) {
        			logger.error("Session_Value_Timeout 配置了错误的值；使用默认值：" + DEFAULT_SESSION_VALUE_TIMEOUT);
        		}
    		}
    	}
    	// Values of 1000 or less fall back to the default, including 0 and negatives; for example
    	// "5000" gives 5000 ms, while "800" gives 600000 ms.
    	if (iSessionValueTimeout > 1000) {
    		sessionValueTimeout =  iSessionValueTimeout;
    	} else {
    		sessionValueTimeout = DEFAULT_SESSION_VALUE_TIMEOUT;
    	}
    	
    	if (ignoreSessionNames != null) {
    		ignoreSessionNames = ignoreSessionNames.trim();
    		// Names are comma separated; pieces that are empty after trimming are skipped, so
    		// "a,,b" yields a and b, and duplicates collapse into one key.
    		String[] names = ignoreSessionNames.split("\\,");
    		int len = names.length;
    		// Sized for the configured names plus the twelve default keys put below.
    		mapIgnoreSessionNames = new HashMap(len + 12);
    		mapIgnoreUnsessionNames = new HashMap(len + 1);
    		
    		for (int i = 0; i < len; i++) {
    			String name = names[i].trim();
    			if (name.length() > 0) {
    				
    				mapIgnoreSessionNames.put(name, null);
    				
    				// Each configured name goes into both maps, so it is exempt from the age check
    				// and also from attribute removal.
    				mapIgnoreUnsessionNames.put(name, null);
    			}
    		}
    	} else {
    		mapIgnoreSessionNames = new HashMap(12);
    		mapIgnoreUnsessionNames = new HashMap(1);
    	}

    	// 缺省的非监控属性key
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_USER_ID, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_USER_NAME, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_LOGIN_NAME, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_DEPT_ID, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_DEPT_NAME, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_USER_DEPT_STATUS, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_USER_STYLE, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_VERIFY_TYPE, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_CURRENT_POSITION_ID, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_USER_AUTH_RESULT, null);
    	mapIgnoreSessionNames.put(LanguageUtil.LANGUAGE_KEY, null);
    	mapIgnoreSessionNames.put(AppConstant.HZ_SESSION_EXPRESSION, null);
    	
    	// 缺省的非监控并非自动删除属性key
    	mapIgnoreUnsessionNames.put("LoginNameKey", null);
    }


    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException
    {

        // Non-HTTP requests, or a disabled filter, go straight to the chain in the else branch.
        if (servletRequest instanceof HttpServletRequest && isStart) {
        	
			HttpServletRequest request = (HttpServletRequest) servletRequest;
			// false means no session is created for a visitor who has none.
			HttpSession session = request.getSession(Boolean.FALSE.booleanValue());

			if (session == null) {
				// 未创建会话，则直接调用过滤链
				filterChain.doFilter(servletRequest, servletResponse);
				return;
			}
			String sessionId = session.getId();// 当前用户session的ID
			Object object = session.getAttribute(sessionId);
			if (object == null) {
				// 未初始化用户应存储的session数据
				filterChain.doFilter(servletRequest, servletResponse);
				return;

			} else if (!(object instanceof Map)) {
				logger.error("session中设置了不符合规则的资源（不可识别的session id所对应的对象）。");
				filterChain.doFilter(servletRequest, servletResponse);
				return;
			}
			
			// 将不符合现行session规则（即 key不是session id）的session属性值进行自动删除
			Enumeration e = session.getAttributeNames();
			// idx counts every attribute name, so a logged number is the attribute's position in
			// the enumeration, not a count of removals.
			int idx = 1;
			while (e.hasMoreElements()) {
				Object objKey = e.nextElement();				
				if (!mapIgnoreUnsessionNames.containsKey(objKey)) {
					String attrKey = (String) objKey;
					if (!sessionId.equals(attrKey)) {
						session.removeAttribute(attrKey);
						logger.warn(idx + ". 自动删除session属性值。 key: "+  attrKey);
						
					}
				}
				idx++;
			}	
			
			String stringClassName = String.class.getName();
			Object objKey;
			String keyClassName;
			// Taken once, so the stale check before the chain and the recheck after it compare
			// against the same instant.
			long timeMillis = System.currentTimeMillis();
			List lstDeleteKey = new ArrayList();

			Map userSessionMap = (Map) object;

			Iterator it = userSessionMap.keySet().iterator();
			while (it.hasNext()) {
				objKey = it.next();
				if (mapIgnoreSessionNames.containsKey(objKey)) {
					// 为忽略字段，则不进行时长监控
					continue;
				}
				// A key that is not a String is only logged; it is still age-checked below.
				keyClassName = objKey.getClass().getName();
				// 监控用户key的数据结构 
				if (!keyClassName.equals(stringClassName)) {
					// 非法的数据结构
					logger.error("非法的数据结构[主键不是String类型]。key-ClassName: " + keyClassName);// 强制设定为不正常情况，以引起关注
				}
				Object objValue = userSessionMap.get(objKey);

				if (objValue == null) {
					if (logger.isDebugEnabled()) {
						logger.debug("非法的数据结构[数据值为 null]。key: "+  objKey);// 表示不正常情况，以引起关注
					}
					continue;					
				} else if (!(objValue instanceof SessionValueItem)) {
					// 非法的数据结构
					logger.error("非法的数据结构[不是SessionValueItem对象]。key: "+  objKey);// 强制设定为不正常情况，以引起关注
					continue;
					
				} else {
					// 监控用户数据结构及其用户数据的时长
					SessionValueItem svi = (SessionValueItem) objValue;
					long time = svi.getTimeMillis();
					// With a timeout of 600000, an item stamped 700000 ms ago gives 700000 >
					// 600000 and is stale; one stamped exactly 600000 ms ago is kept.
					long delayTime = timeMillis - time;
					
					if (delayTime > sessionValueTimeout) {
						// 超时的值对象，则需要清理
						// 不进行直接的修改。从而避免“java.util.ConcurrentModificationException”异常发生
						lstDeleteKey.add(objKey);
					}
				}
			}

			// The chain runs between collection and removal, so the request itself can refresh an
			// item before it is deleted.
			filterChain.doFilter(servletRequest, servletResponse);
		
			// 请求处理后进行超时对象清理
			if (!lstDeleteKey.isEmpty()) {
				int size = lstDeleteKey.size();
				for (int i=0; i < size; i++) {
					objKey = lstDeleteKey.get(i);
					// Re-reads each key: an entry that was removed, replaced by something other
					// than a SessionValueItem, or given a newer timestamp during the request fails
					// this test and is left alone.
					Object objValue = userSessionMap.get(objKey);
					if (objValue instanceof SessionValueItem
							&& timeMillis - ((SessionValueItem) objValue).getTimeMillis() > sessionValueTimeout) {
						// 请求中未被刷新的值
						userSessionMap.remove(objKey);
					}
				}
				// 记录监控信息
				recordMonitorInfo();

				if (logger.isDebugEnabled()) {
					logger.debug("自动删除 用户session中的属性值。 keys: "+  lstDeleteKey);
					
				}
				lstDeleteKey.clear();
				
			}
			
			lstDeleteKey = null;			
		} else {
			filterChain.doFilter(servletRequest, servletResponse);
		} // 非HttpServletRequest或未启动
    }

    /**
     * 记录监控信息
     */
    protected void recordMonitorInfo() {
    	// 待处理
    }


    public void destroy() {
    	mapIgnoreSessionNames.clear();
    	mapIgnoreSessionNames = null;
    	logger = null;
    }	

}
