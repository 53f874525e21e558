/*
 * Covers the result types of the test actions: dispatcher forwards, action chains, redirects,
 * fallback to global results, and stream results from several kinds of source. Each test checks
 * the body, status or headers of single requests.
 */
package com.evtetec.core.resultprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.TestWebApp.Response;

public class ResultsTest {

    @Test
    public void dispatcherForwardsWithTheActionsRequestAttributes() throws Exception {
        // b=null shows that this direct forward carries no attribute b; the chain below supplies
        // it.
        assertEquals("a=A-1;b=null", TestWebApp.get("/test/attrs.action?v=1").text().trim());
    }

    @Test
    public void dispatcherActionRunsTheChainUpToThePage() throws Exception {
        // A later action in the chain sets b from a, so both reach the page.
        assertEquals("a=A-2;b=B-A-2", TestWebApp.get("/test/chainStart.action?v=2").text().trim());
    }

    @Test
    public void redirectAndRedirectActionSendTheClientOn() throws Exception {
        Response r = TestWebApp.get("/test/redirect.action");
        assertEquals(302, r.status);
        // Location only has to contain the target, so both absolute and context-relative forms
        // pass.
        assertTrue(r.header("Location"), r.header("Location").contains("/success.jsp"));
        r = TestWebApp.get("/test/redirectAction.action");
        assertEquals(302, r.status);
        assertTrue(r.header("Location"), r.header("Location").contains("/test/attrs.action"));
    }

    @Test
    public void undeclaredResultNamesFallBackToTheGlobalResults() throws Exception {
        assertTrue(TestWebApp.get("/test/global.action").text().contains("<h1>成功</h1>"));
        // The action does not declare the result name error, so it is found among the global
        // results.
        assertTrue(TestWebApp.get("/test/undeclared.action?r=error").text().contains("<h1>错误</h1>"));
        String page = TestWebApp.get("/test/boom.action").text();
        // An exception thrown by the action shows the global error page with the exception's
        // message.
        assertTrue(page, page.contains("<h1>错误</h1>") && page.contains("消息内容：bar boom"));
    }

    @Test
    public void streamSendsStringBytesInputStreamAndFile() throws Exception {
        Response r = TestWebApp.request("GET", "/test/stream.action?kind=text", null, null, null);
        assertEquals("文本", r.text());
        assertEquals("text", r.header("X-Kind"));
        assertNull("request headers must not come back", r.header("Cookie"));
        assertEquals("字节", TestWebApp.get("/test/stream.action?kind=bytes").text());
        assertEquals("流", TestWebApp.post("/test/stream.action", "kind=input").text());
        assertEquals("流水", TestWebApp.get("/test/stream.action?kind=parts").text());

        File f = File.createTempFile("stream", ".txt", new File("target"));
        Files.write(f.toPath(), "文件".getBytes(StandardCharsets.UTF_8));
        String path = "/test/stream.action?kind=file&path=" + f.getAbsolutePath();
        assertEquals("文件", TestWebApp.get(path).text());
        assertTrue(f.exists());
        assertEquals("文件", TestWebApp.get(path + "&delete=true").text());
        // Polls up to 50 times at 20 ms, about one second, before asserting that the file was
        // deleted.
        for (int i = 0; i < 50 && f.exists(); i++) {
            Thread.sleep(20); // the file is deleted right after the body is sent
        }
        assertFalse(f.exists());
    }
}
