package com.evtetec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.authority.SignIn;
import com.evtetec.util.OnlineUserUtil;

public class LoginUserSessionFilterTest {

    private static TestWebApp.Response get(String path, String cookie) throws Exception {
        return TestWebApp.request("GET", path, null, null, cookie);
    }

    @Test
    public void unsignedRequestIsRedirectedToTheLoginPageUnlessExceptive() throws Exception {
        TestWebApp.Response r = TestWebApp.get("/issue4/secure.action?a=1?x&b=2");
        assertEquals(302, r.status);
        assertEquals(TestWebApp.start() + "/login.jsp?gotoUrl=/issue4/secure.action?a=1[QUESTION]x[AND]b=2", r.header("Location"));
        assertEquals(200, TestWebApp.get("/test/issue4/echo.action").status);
        assertTrue(TestWebApp.get("/nothing.action").text().contains("未获得对应的Action配置信息对象"));
    }

    @Test
    public void signedInSessionPassesUntilStopSessionEndsIt() throws Exception {
        String cookie = SignIn.signIn("user1", "user1");
        TestWebApp.Response r = get("/issue4/secure.action", cookie);
        assertTrue(r.text(), r.text().startsWith("echo"));

        OnlineUserUtil.getInstance().stopSession("user1");
        assertFalse(OnlineUserUtil.getInstance().isLogin("user1"));
        r = get("/issue4/secure.action", cookie);
        assertEquals(302, r.status);
        assertEquals(TestWebApp.start() + "/login.jsp?stopSessionMsg="
                + URLEncoder.encode("您的账号被重复登录，因此您已被强制退出，请重新登录。", "UTF-8")
                + "&gotoUrl=/issue4/secure.action", r.header("Location"));
        r = get("/issue4/secure.action", cookie);
        assertEquals(TestWebApp.start() + "/login.jsp?gotoUrl=/issue4/secure.action", r.header("Location"));
    }
}
