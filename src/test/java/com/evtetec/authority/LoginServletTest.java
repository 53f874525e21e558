package com.evtetec.authority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.db.Access;
import com.evtetec.util.OnlineUserUtil;
import com.evtetec.util.SessionUtil;

public class LoginServletTest {

    private static TestWebApp.Response post(String form) throws Exception {
        // The cookie "" makes each login start without the shared manager session.
        return TestWebApp.request("POST", "/login", "application/x-www-form-urlencoded", form.getBytes("UTF-8"), "");
    }

    private static String loginLog() throws Exception {
        // Today's login-yyyyMMdd.log; "" until the first line is written.
        Path p = Paths.get("target/horizon/log", "login-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void signInFromTheLoginPageStoresTheUserAndLogsInAndOut() throws Exception {
        // [AND] stands for & inside gotoUrl and comes back as & in the redirect below.
        TestWebApp.Response page = TestWebApp.get("/login.jsp?gotoUrl=/filtered/secure.action?a=1[AND]b=2");
        assertTrue(page.text(), page.text().contains("action=\"/login\""));
        assertTrue(page.text(), page.text().contains("value=\"/filtered/secure.action?a=1[AND]b=2\""));

        // Only text written after this point is checked, so lines from earlier logins do not
        // count.
        int logLength = loginLog().length();
        TestWebApp.Response r = post("loginName=user1&password=user1&gotoUrl=/filtered/secure.action?a=1[AND]b=2");
        assertEquals(302, r.status);
        assertTrue(r.header("Location"), r.header("Location").endsWith("/filtered/secure.action?a=1&b=2"));
        HttpSession session = SignIn.session(SignIn.cookie(r));
        assertEquals("user_user1", SessionUtil.getUserId(session));
        assertEquals("用户一", SessionUtil.getUserName(session));
        assertEquals("user1", SessionUtil.getLoginName(session));
        assertEquals("hz_dept_office", SessionUtil.getDeptId(session));
        assertEquals("办公室", SessionUtil.getDeptName(session));
        // The login notified OnlineUserUtil, which shares state with the app through the common
        // class loader.
        assertTrue(OnlineUserUtil.getInstance().isLogin("user1"));
        assertEquals("horizon", SessionUtil.getTenantCode(session));
        assertEquals("horizon root_node_id",
                TestWebApp.request("GET", "/test/tenant.action", null, null, SignIn.cookie(r)).text());

        // Invalidating the session in this process must both log the logout and remove the user
        // from the online list.
        session.invalidate();
        assertFalse(OnlineUserUtil.getInstance().isLogin("user1"));
        String log = loginLog().substring(logLength);
        assertTrue(log, log.contains("\tLOGIN\tuser_user1\t用户一\tuser1\t办公室\t127.0.0.1"));
        assertTrue(log, log.contains("\tLOGOUT\tuser_user1\t用户一\tuser1\t办公室\t127.0.0.1"));
    }

    @Test
    public void wrongPasswordOrUnknownUserIsRefusedWithAMessage() throws Exception {
        TestWebApp.start();
        // the stored password is a salted hash, not the password itself
        String stored = (String) Access.getSingleMap("select password from TO_HORIZON_USER where login_name = ?",
                Collections.singletonList("user1")).get("password");
        for (String form : new String[] {"loginName=user1&password=wrong", "loginName=nobody&password=x",
                "loginName=user1&password=" + URLEncoder.encode(stored, "UTF-8")}) {
            TestWebApp.Response r = post(form);
            assertEquals(200, r.status);
            assertTrue(r.text(), r.text().contains("登录名或密码错误。"));
            String cookie = SignIn.cookie(r);
            // A failed login must not leave a live session behind any cookie it returns.
            assertNull(cookie == null ? null : SignIn.session(cookie));
        }
    }
}
