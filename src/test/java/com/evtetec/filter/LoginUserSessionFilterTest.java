package com.evtetec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.junit.BeforeClass;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.authority.SignIn;
import com.evtetec.util.OnlineUserUtil;

public class LoginUserSessionFilterTest {

    /**
     * An empty cookie string stands for a request with no signed-in session.
     */
    private static TestWebApp.Response get(String path, String cookie) throws Exception {
        return TestWebApp.request("GET", path, null, null, cookie);
    }

    /** The shipped web.xml lists no exceptive URL: a second instance, as web.xml would declare it, on the pages /filtered/*. */
    @BeforeClass
    public static void registerWithExceptiveUrl() throws Exception {
        FilterHolder h = new FilterHolder(LoginUserSessionFilter.class);
        h.setInitParameter("Login_URL", "/login.jsp");
        h.setInitParameter("Exceptive_URL", "/filtered/echo.jsp");
        // The mapping covers REQUEST dispatches only, so forwards and includes inside the app are
        // not checked by this instance.
        TestWebApp.context().getServletHandler().addFilterWithMapping(h, "/filtered/*", EnumSet.of(DispatcherType.REQUEST));
    }

    @Test
    public void unsignedRequestIsRedirectedToTheLoginPageUnlessExceptive() throws Exception {
        TestWebApp.Response r = get("/filtered/secure.action?a=1?x&b=2", "");
        assertEquals(302, r.status);
        // In gotoUrl the query's own separators are rewritten so they stay inside one parameter:
        // a=1?x&b=2 becomes a=1[QUESTION]x[AND]b=2.
        assertEquals(TestWebApp.start() + "/login.jsp?gotoUrl=/filtered/secure.action?a=1[QUESTION]x[AND]b=2", r.header("Location"));
        assertEquals(302, get("/filtered/other.jsp", "").status);
        // echo.jsp matches Exceptive_URL and is served without any session.
        assertEquals(200, get("/filtered/echo.jsp", "").status);
    }

    @Test
    public void signedInSessionPassesUntilStopSessionEndsIt() throws Exception {
        String cookie = SignIn.signIn("user1", "user1");
        TestWebApp.Response r = get("/filtered/secure.action", cookie);
        assertTrue(r.text(), r.text().startsWith("echo"));

        OnlineUserUtil.getInstance().stopSession("user1");
        assertFalse(OnlineUserUtil.getInstance().isLogin("user1"));
        r = get("/filtered/secure.action", cookie);
        assertEquals(302, r.status);
        // The first request after stopSession gets the URL-encoded stop message ahead of gotoUrl.
        assertEquals(TestWebApp.start() + "/login.jsp?stopSessionMsg="
                + URLEncoder.encode("您的账号被重复登录，因此您已被强制退出，请重新登录。", "UTF-8")
                + "&gotoUrl=/filtered/secure.action", r.header("Location"));
        r = get("/filtered/secure.action", cookie);
        // The next request with the same cookie gets a plain login redirect, so the stop message
        // is shown once.
        assertEquals(TestWebApp.start() + "/login.jsp?gotoUrl=/filtered/secure.action", r.header("Location"));
    }
}
