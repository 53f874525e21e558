/*
 * This servlet filter decides whether a request may reach the servlet path it targets. Configured
 * exception paths always pass. Otherwise the caller needs a session and a user id, or the request
 * is forwarded to errorURL. The administrator login name and the system administrator role bypass
 * the resource check. Any other path is looked up in TP_HORIZON_resource by RES_URL and checked
 * with AuthenticationUtil. A path with no resource row is remembered in mapNoDefinedURL and let
 * through; the map is shared across requests and is emptied of a path once that path is
 * registered.
 */
package com.evtetec.filter;

import com.evtetec.authority.AuthenticationUtil;
import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.context.PageContextUtil;
import com.evtetec.db.Access;
import com.evtetec.db.xconstant.AppConstant;
import com.evtetec.module.Resource;
import com.evtetec.util.SessionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
 * <p>
 * Title: 用户操作资源（URL）权限
 * </p>
 * 
 * <p>
 * Description:
 * </p>
 * <p>
 * 处理用户访问的资源(URL)是否有合法的操作权限。
 * </p>
 * <p>
 * URL统一样式：以“/”开头。用相对路径，就是项目部署目录的下面紧跟的内容。此内容样式，同TP_HORIZON_RESOURCE 表的
 * RES_URL列。
 * </p>
 * <p>
 * <strong>有些需要增加以避免其它相干因素的URL<br>
 * 需要在web.xml 的相应过滤器中进行配置 Exceptive_URL 参数。<br>
 * 此配置参数的规则及样式处理同 init(FilterConfig filterConfig)方法</strong>
 * </p>
 */
public class UserOperResourcePriviFilter implements Filter {

	private static Logger logger = Logger
			.getLogger(UserOperResourcePriviFilter.class);

	/**
	 * Exact servlet paths that bypass every check; each key maps to itself.
	 */
	private Map mapExceptiveURL;

	/**
	 * Servlet paths that matched no resource row; requests add and remove entries concurrently,
	 * hence the ConcurrentHashMap created in init.
	 */
	private Map mapNoDefinedURL;

	/**
	 * Forward target for a missing session, a missing user id or a denied resource.
	 */
	private String errorURL;

	private String slash = "/";

	public void init(FilterConfig filterConfig) throws ServletException {

		int zero = 0;
		String exceptiveURL = filterConfig.getInitParameter("Exceptive_URL");
		// 配置的例外资源。用“;”分隔不同URL。如："/common/index.jsp;/portal1/portal.jsp"
		if (exceptiveURL == null || exceptiveURL.trim().length() <= zero) {
			mapExceptiveURL = new HashMap(zero);
		} else {
			exceptiveURL = exceptiveURL.trim();
			String dblslash = slash + slash;
			String semicolon = ";";
			// For example "/a//b.jsp" becomes "/a/b.jsp".
			exceptiveURL = exceptiveURL.replaceAll(dblslash, slash); // 合并重复的斜杠

			String[] urls = null;

			// indexOf >= 0 means the list contains at least one semicolon.
			if (exceptiveURL.indexOf(semicolon) >= zero) {
				// 包含多个资源路径
				urls = exceptiveURL.split(semicolon);
				mapExceptiveURL = new HashMap(urls.length);
				int posSlash = -1;
				int len = urls.length;
				for (int i = 0; i < len; i++) {
					String url = urls[i].trim();
					if (url.length() == zero) {
						continue;
					}
					if (url.indexOf(dblslash) >= zero) {
						url = url.replaceAll(dblslash, slash);
					}
					posSlash = url.indexOf(slash);
					// Covers both no slash (-1) and a slash later in the text, so
					// "common/index.jsp" becomes "/common/index.jsp".
					if (posSlash != zero) {
						url = slash + url;
					}
					mapExceptiveURL.put(url, url);
				}
			} else {
				// A single URL is stored only trimmed and slash-merged; no leading slash is added
				// on this branch.
				mapExceptiveURL = new HashMap(1);
				mapExceptiveURL.put(exceptiveURL, exceptiveURL);
			}
		}

		errorURL = filterConfig.getInitParameter("Error_URL");
		// 配置的出错后应跳转的资源URL。目前配置以 “/”开头的URL；或以项目部署目录下文件名为目标路径
		if (errorURL == null || errorURL.trim().length() <= zero) {
			errorURL = "/error.jsp";
		} else {
			errorURL = errorURL.trim();
			String dblslashError = slash + slash;
			if (errorURL.indexOf(dblslashError) >= zero) {
				errorURL = errorURL.replaceAll(dblslashError, slash);
			}
		}
		mapNoDefinedURL = new ConcurrentHashMap();
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain filterChain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		// Only a request without the parsed flag resets the thread's context, so a request that
		// already carries the flag keeps it.
		if (request.getAttribute(PageContextUtil.PARAM_PARSED_FLAG) == null) {
			ContextFactoryProxy.getAbstractContext().reset(); // 新请求：错误页面不显示上一请求留在线程中的信息
		}
		String ctx = request.getContextPath();
		if (ctx.equals(slash)) {
			ctx = "";
		}
		String servletPath = request.getServletPath(); // request.getRequestURI()返回的值多出项目根目录

		// Gives the path the leading-slash form that the exception keys and RES_URL use.
		if (!servletPath.startsWith(slash)) {
			servletPath = slash + servletPath;

		}
		boolean hasPrivilege = false;

		// 检测是否含有异常情况URL
		if (mapExceptiveURL.containsKey(servletPath)) {
			// 包含异常情况的url
			filterChain.doFilter(request, response);
			return;
		}

		// 不需要进行验证的url资源路径（已登录用户，且仍未定义为资源）
		if (mapNoDefinedURL.containsKey(servletPath) && request.getSession(false) != null
				&& hasValue(SessionUtil.getUserId(request.getSession(false)))
				&& getResourceIdByResUrl(servletPath) == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("访问未定义资源路径：" + servletPath);
			}
			filterChain.doFilter(request, response);
			return;
		}

		HttpSession session = request.getSession(Boolean.FALSE.booleanValue());
		if (session == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("未创建会话");
			}
			request.getRequestDispatcher(errorURL).forward(request, response);
			return;
		}

		String loginName = SessionUtil.getLoginName(session);

		// Checked before the user id, so this login name passes even without one.
		if (AppConstant.ADMINISTRATOR.equals(loginName)) {
			// 管理员拥有访问非异常非登录资源的所有权限
			filterChain.doFilter(request, response);
			return;
		}

		// 从服务器得到用户ID
		String userId = SessionUtil.getUserId(session);

		if (!hasValue(userId)) {
			if (logger.isDebugEnabled()) {
				logger.debug("未获得用户ID：未登录或会话超时等异常情况");
			}
			request.getRequestDispatcher(errorURL).forward(request, response);
			return;
		}

		// 验证系统管理员属性
		boolean hasAdminRole = AuthenticationUtil.validateUserRole(userId,
				AppConstant.ROLE_CODE_SYSTEM_ADMINISTRATOR);
		if (hasAdminRole) {
			// 管理员拥有访问非异常非登录资源的所有权限
			filterChain.doFilter(request, response);
			return;
		}

		String resourceId = getResourceIdByResUrl(servletPath);
		if (resourceId == null) {
			// 未定义的资源路径，在下面记录后放行
		} else {
			// The path now has a resource row, so it leaves the unregistered cache.
			if (mapNoDefinedURL.containsKey(servletPath)) {
				mapNoDefinedURL.remove(servletPath);
			}
			// 在过滤器中验证是否有相应的权限
			hasPrivilege = AuthenticationUtil.validateResId(request, resourceId);

			if (hasPrivilege == Boolean.FALSE.booleanValue()) {
				if (logger.isDebugEnabled()) {
					logger.debug("没有权限操作：");
				}
				request.getRequestDispatcher(errorURL).forward(request,
						response);
				return;
			} else {
				filterChain.doFilter(request, response);
				return;
			}
		}
		// Remembered so that later requests from logged-in users take the shortcut above and skip
		// the role check.
		if (!mapNoDefinedURL.containsKey(servletPath)) {
			if (logger.isDebugEnabled()) {
				logger.debug("未定义资源路径：" + servletPath);
			}
			mapNoDefinedURL.put(servletPath, servletPath);
		}
		filterChain.doFilter(request, response);
	}

	public void destroy() {
		logger = null;

		mapExceptiveURL.clear();
		mapExceptiveURL = null;
		mapNoDefinedURL.clear();
		mapNoDefinedURL = null;
	}

	/**
	 * Runs a parameterised query for the row whose RES_URL equals the path and returns its ID, or
	 * null when no row is found.
	 */
	private String getResourceIdByResUrl(String resUrl) {
		String sql = "select r.ID from TP_HORIZON_resource r where r.RES_URL=?";
		List lstParmer = new ArrayList(1);
		lstParmer.add(resUrl);
		Resource resource = (Resource) Access.getSingleObject(sql, lstParmer,
				Resource.class);
		if (resource != null) {
			return resource.getId();
		}
		return null;
	}


	/**
	 * Treats null, blank text and the literal string "null" as having no value.
	 */
	private boolean hasValue(String value) {
		return (value != null && value.trim().length() > 0 && !value
				.equals("null"));
	}

}
