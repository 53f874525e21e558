package com.evtetec.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.authority.SignIn;
import com.evtetec.db.Access;

public class UserOperResourcePriviFilterTest {

    private static boolean passes(String path, String cookie) throws Exception {
        String text = TestWebApp.request("GET", path, null, null, cookie).text();
        // Any answer other than the echo page or the error page fails here, so a redirect or blank
        // page is not taken for a denial.
        assertTrue(text, text.startsWith("echo") || text.contains("<h1>错误</h1>"));
        return text.startsWith("echo");
    }

    @Test
    public void listedUrlsPassOnlyForHoldersAdminsAndAdministratorRole() throws Exception {
        String user1 = SignIn.signIn("user1", "user1");
        assertTrue(passes("/admin/granted.action", user1));
        assertFalse(passes("/admin/denied.action", user1));
        assertTrue(passes("/admin/unlisted.action", user1));
        assertTrue(passes("/admin/denied.action", SignIn.signIn("admin", "admin")));
        assertTrue(passes("/admin/denied.action", SignIn.signIn("manager", "manager")));
        // Each round sends a request without a cookie right before user1's denied request.
        for (int i = 0; i < 10; i++) { // a pool thread keeps the context of its earlier request
            TestWebApp.get("/nothing.action");
            String page = TestWebApp.request("GET", "/admin/denied.action", null, null, user1).text();
            // The denied page's message paragraph must stay empty in every round.
            assertTrue(page, page.contains("<p id=\"message\"></p>"));
        }
    }

    @Test
    public void anUnlistedUrlOnceListedIsCheckedFromThenOn() throws Exception {
        String user1 = SignIn.signIn("user1", "user1");
        assertTrue(passes("/admin/unlisted.action", user1));
        // The new row is seen on the very next request, with no restart.
        Access.executeUpdate("insert into TP_HORIZON_resource (ID, RES_URL) values (?, ?)",
                Arrays.asList("res_admin_unlisted", "/admin/unlisted.action"));
        try {
            assertFalse(passes("/admin/unlisted.action", user1));
        } finally {
            // The row is removed even when the assertion fails, and the URL passes again
            // afterwards.
            Access.executeUpdate("delete from TP_HORIZON_resource where ID=?", Arrays.asList("res_admin_unlisted"));
        }
        assertTrue(passes("/admin/unlisted.action", user1));
    }
}
