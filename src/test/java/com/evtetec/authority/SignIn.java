package com.evtetec.authority;

import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpSession;

import com.evtetec.TestWebApp;
import com.evtetec.util.OnlineUserUtil;

/** Test helper: signs in through POST /login and gives the session cookie and the session. */
public final class SignIn {
    public static String cookie(TestWebApp.Response r) {
        String c = r.header("Set-Cookie");
        return c == null ? null : c.split(";")[0];
    }

    public static String signIn(String loginName, String password) throws Exception {
        TestWebApp.Response r = TestWebApp.post("/login", "loginName=" + loginName + "&password=" + password);
        assertEquals(302, r.status);
        return cookie(r);
    }

    /** The session of a cookie "JSESSIONID=id.worker", as OnlineUserUtil holds it. */
    public static HttpSession session(String cookie) {
        return OnlineUserUtil.getInstance().getSession(sessionId(cookie));
    }

    public static String sessionId(String cookie) {
        return cookie.substring(cookie.indexOf('=') + 1).replaceFirst("\\..*$", "");
    }
}
