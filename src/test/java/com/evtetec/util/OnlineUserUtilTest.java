/*
 * Checks the OnlineUserUtil singleton's bookkeeping of signed-in sessions created through SignIn.
 * The first test follows one sign-in through the online count, the session lookup and logout; the
 * second signs one user in twice and checks that logging out the older session keeps the user
 * online and that stopSession then marks the newer session stopped.
 */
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
        // Counts are compared with this starting number, since the singleton is shared with every
        // other test.
        int n = users.getOnlineUserNumber();
        String sid = SignIn.sessionId(SignIn.signIn("admin", "admin"));
        assertEquals(n + 1, users.getOnlineUserNumber());
        assertTrue(users.getOnlineUsers().contains(sid));
        assertTrue(users.isLogin("admin"));
        HttpSession session = users.getSession(sid);
        assertNotNull(session);
        assertEquals("admin", SessionUtil.getLoginName(session));

        // Logout removes the user from every lookup, but the session itself still has to be
        // invalidated.
        users.logout(session);
        assertEquals(n, users.getOnlineUserNumber());
        assertFalse(users.getOnlineUsers().contains(sid));
        assertFalse(users.isLogin("admin"));
        assertNull(users.getSession(sid));
        session.invalidate();
    }

    @Test
    public void theOlderOfTwoSessionsOfAUserLeavesTheNewerOnline() throws Exception {
        OnlineUserUtil users = OnlineUserUtil.getInstance();
        HttpSession older = SignIn.session(SignIn.signIn("user1", "user1"));
        HttpSession newer = SignIn.session(SignIn.signIn("user1", "user1"));
        // Logging out the older session leaves the user online through the newer one.
        users.logout(older);
        assertTrue(users.isLogin("user1"));
        users.stopSession("user1");
        assertFalse(users.isLogin("user1"));
        assertTrue(users.isStopSession(newer.getId()));
        // A stopped session is still reported by isStopSession but can no longer be looked up by
        // its id.
        assertNull(users.getSession(newer.getId()));
        older.invalidate();
    }
}
