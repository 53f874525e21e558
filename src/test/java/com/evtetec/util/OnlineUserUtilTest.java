package com.evtetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.evtetec.authority.SignIn;

public class OnlineUserUtilTest {

    @Test
    public void onlineUsersReflectWhoIsSignedInAndLogoutRemovesTheUser() throws Exception {
        OnlineUserUtil users = OnlineUserUtil.getInstance();
        int n = users.getOnlineUserNumber();
        String sid = SignIn.sessionId(SignIn.signIn("admin", "admin"));
        assertEquals(n + 1, users.getOnlineUserNumber());
        assertTrue(users.getOnlineUsers().contains(sid));
        assertTrue(users.isLogin("admin"));
        HttpSession session = users.getSession(sid);
        assertNotNull(session);
        assertEquals("admin", SessionUtil.getLoginName(session));

        users.logout(session);
        assertEquals(n, users.getOnlineUserNumber());
        assertFalse(users.getOnlineUsers().contains(sid));
        assertFalse(users.isLogin("admin"));
        assertNull(users.getSession(sid));
        session.invalidate();
    }
}
