/*
 * Drives the /progress servlet with progress entries registered directly through ProgressInfoUtil
 * under a random session id and function type. The first test reads the JSON, aborts the entry and
 * sees the abort in the next answer. The second covers a function type with nothing registered.
 */
package com.evtetec.components.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import com.evtetec.TestWebApp;

public class ProgressInfoTest {

    @Test
    public void reportsRegisteredProgressAndAbortsIt() throws Exception {
        String sessionId = UUID.randomUUID().toString();
        ProgressInfo pi = ProgressInfoUtil.newProgressInfo();
        pi.setTotalProgress(10);
        pi.setProgress(3);
        pi.setProgressText("正在导入");
        ProgressInfoUtil.putProgressInfo(sessionId, "import", pi);
        String path = "/progress?functionType=import&sessionId=" + sessionId;

        String text = TestWebApp.get(path).text();
        // requestTimes is 1 on this first poll; startsWith stops before the later fields.
        assertTrue(text, text.startsWith("{\"totalProgress\":10,\"progress\":3,\"progressText\":\"正在导入\",\"requestTimes\":1,"));

        assertEquals("", TestWebApp.get(path + "&action=abort").text());
        assertTrue(pi.isAborted());
        text = TestWebApp.get(path).text();
        assertTrue(text, text.contains("\"progressText\":\"中止执行\""));
    }

    @Test
    public void answersDoneWhenNoneIsLeft() throws Exception {
        String path = "/progress?functionType=none&sessionId=" + UUID.randomUUID();
        // A fresh request for an unregistered function answers empty; the next poll reports done,
        // in single-quoted form unlike the JSON above.
        assertEquals("", TestWebApp.get(path + "&isFreshRequest=true").text());
        String text = TestWebApp.get(path).text();
        assertTrue(text, text.contains("'progressText':'完成'"));
    }
}
