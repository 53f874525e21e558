/*
 * Compares the same echo action reached through /test/filtered, where both filters are off, and
 * through /test/filtered/on, where the copies registered before the tests are on. The echo answer
 * reports whether the timer ran and its measured cost. The memory test seeds a signed-in session
 * with plain attributes and with SessionValueItem entries in the map stored under the session id,
 * then checks what each path leaves behind.
 */
package com.evtetec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.authority.SignIn;
import com.evtetec.module.SessionValueItem;
import com.evtetec.util.SessionUtil;

/**
 * BizProcessTimerFilter and SystemMemoryFilter: the shipped web.xml has them switched off on *.action; here they are
 * also registered switched on, as web.xml does but with their own init-params, for /test/filtered/on/*.
 */
public class SwitchedFiltersTest {

    @BeforeClass
    public static void registerSwitchedOn() throws Exception {
        WebAppContext app = TestWebApp.context();
        FilterHolder timer = new FilterHolder(BizProcessTimerFilter.class);
        timer.setInitParameter("Is_Start_Timer", "on");
        timer.setInitParameter("key", "PAGE_PROCESS_COST_TIME");
        FilterHolder memory = new FilterHolder(SystemMemoryFilter.class);
        memory.setInitParameter("Is_Start", "yes");
        // A session attribute (keepMe) and a map entry (keptValue) named here must both survive
        // the sweep, even with a space after the comma.
        memory.setInitParameter("Ignore_Session_Names", "keepMe, keptValue");
        // Entries stamped 120000 ms back are older than this 60000 ms limit, while one stamped now
        // is not.
        memory.setInitParameter("Session_Value_Timeout", "60000");
        for (FilterHolder h : new FilterHolder[] {timer, memory}) {
            app.getServletHandler().addFilterWithMapping(h, "/test/filtered/on/*", EnumSet.of(DispatcherType.REQUEST));
        }
    }

    @Test
    public void timerMeasuresTheRequestOnlyWhenSwitchedOn() throws Exception {
        // Switched off, the echo reports that no timer ran and a cost of -1.
        assertTrue(TestWebApp.get("/test/filtered/echo.action").text().startsWith("echo timer=false cost=-1"));
        String on = TestWebApp.get("/test/filtered/on/echo.action").text();
        // Switched on, the cost is a whole number, and trailing whitespace is allowed.
        assertTrue(on, on.matches("echo timer=true cost=\\d+\\s*"));
    }

    @Test
    public void memoryFilterDropsForeignAttributesAndStaleValuesOnlyWhenSwitchedOn() throws Exception {
        String cookie = SignIn.signIn("user1", "user1");
        HttpSession session = SignIn.session(cookie);
        // The session attribute keyed by the session id holds the map of SessionValueItem values
        // that the filter sweeps.
        Map map = (Map) session.getAttribute(session.getId());
        long old = System.currentTimeMillis() - 120000;
        session.setAttribute("foreign", "x");
        session.setAttribute("keepMe", "y");
        map.put("staleValue", new SessionValueItem("v", old));
        map.put("keptValue", new SessionValueItem("v", old));
        // HZ_SESSION_DEPT_NAME is as stale as staleValue and not in Ignore_Session_Names, yet the
        // test expects it to stay.
        map.put("HZ_SESSION_DEPT_NAME", new SessionValueItem("办公室", old));
        map.put("freshValue", new SessionValueItem("v", System.currentTimeMillis()));
        // Stale as well, but the request below sets it anew through EchoAction's refresh
        // parameter.
        map.put("refreshedValue", new SessionValueItem("v", old));

        // The switched-off path leaves both the foreign attribute and the stale entry in place.
        TestWebApp.request("GET", "/test/filtered/echo.action", null, null, cookie);
        assertEquals("x", session.getAttribute("foreign"));
        assertTrue(map.containsKey("staleValue"));

        TestWebApp.request("GET", "/test/filtered/on/echo.action?refresh=refreshedValue", null, null, cookie);
        // Polls up to 100 times at 20 ms, about two seconds, for the stale entry to go.
        for (int i = 0; i < 100 && map.containsKey("staleValue"); i++) {
            Thread.sleep(20); // stale values go after the forward has already sent the answer
        }
        assertNull(session.getAttribute("foreign"));
        assertEquals("y", session.getAttribute("keepMe"));
        // The value map under the session id itself is kept, though other attributes not named in
        // Ignore_Session_Names are removed.
        assertNotNull(session.getAttribute(session.getId()));
        assertFalse(map.containsKey("staleValue"));
        assertTrue(map.containsKey("keptValue") && map.containsKey("HZ_SESSION_DEPT_NAME") && map.containsKey("freshValue"));
        // The value written during the request is read back as "new", so the refresh was not
        // undone by the sweep.
        assertEquals("new", SessionUtil.getAttribute(session, "refreshedValue"));
        // Ends the signed-in session so it does not stay in the online user list.
        session.invalidate();
    }
}
