/*
 * Checks the global error page for an unknown action and the error result of a registered action
 * whose lookup fails.
 */
package com.evtetec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evtetec.TestWebApp;

public class StartUpTest {

    @Test
    public void unknownActionGetsTheGlobalErrorPageWithItsOwnMessageOnly() throws Exception {
        // Each round follows a failing download request, so a reused pool thread would still hold
        // that request's message; the page must show the unknown-action message.
        for (int i = 0; i < 10; i++) { // a pool thread keeps the context of its earlier request
            TestWebApp.get("/file/download.action?id=missing");
            TestWebApp.Response r = TestWebApp.get("/nothing.action");
            assertEquals(200, r.status);
            assertTrue(r.text(), r.text().contains("<h1>错误</h1>"));
            assertTrue(r.text(), r.text().contains("<p id=\"message\">未获得对应的Action配置信息对象：/nothing</p>"));
        }
    }

    @Test
    public void registeredActionReachesItsOwnResult() throws Exception {
        TestWebApp.Response r = TestWebApp.get("/file/download.action?id=missing");
        assertTrue(r.text(), r.text().contains("<h1>错误</h1>"));
        assertTrue(r.text(), r.text().contains("没有对应的附件记录"));
    }
}
