/*
 * Handles the login form post: the LoginAuthenticatorUtil singleton checks the credentials, and a
 * non-null message sends the user back to the login page, while null means success and a redirect.
 */
package com.evtetec.authority;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * stand-in(登录入口): 登录页(LoginUserSessionFilter 的 Login_URL)以 loginName、password、gotoUrl 提交到这里。
 * 成功时重定向到 gotoUrl(还原过滤器编码的 [QUESTION] 与 [AND]), 否则带提示信息回到登录页。
 */
public class LoginServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // Must run before the first getParameter call, or the container may already have decoded
        // the form with its default charset.
        request.setCharacterEncoding("UTF-8");
        String msg = LoginAuthenticatorUtil.getInstance().login(request,
            request.getParameter("loginName"), request.getParameter("password"));
        if (msg != null) {
            request.setAttribute("message", msg);
            request.getRequestDispatcher("/login.jsp").forward(request, response);
            return;
        }
        String gotoUrl = request.getParameter("gotoUrl");
        // Only a path starting with a single slash is kept; null, relative or scheme-relative
        // values such as //host fall back to the context root.
        if (gotoUrl == null || !gotoUrl.startsWith("/") || gotoUrl.startsWith("//")) {
            gotoUrl = request.getContextPath() + "/";
        }
        // Runs after the path check, so the restored query marks do not change which targets are
        // accepted.
        response.sendRedirect(gotoUrl.replace("[QUESTION]", "?").replace("[AND]", "&"));
    }
}
