/*
 * Checks the fault-data servlet at /faultdata. For a signed-in user it saves data for a page URL
 * (actionType 1), looks it up (2) and deletes it (3); it also checks the refusal when no session
 * cookie is sent. Answers are XML with result-code and data elements, parsed by call. The test
 * also reads the per-user file under WEB-INF/faultdatas to check that neither the data nor the URL
 * appears there in plain text.
 */
package com.evtetec.components.faultdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.authority.SignIn;

public class FaultDataServiceServletTest {

    /** Calls the servlet and gives its answer as the parsed (so well-formed) root element. */
    private static Element call(String cookie, String actionType, String url, String data) throws Exception {
        // Both values are URL-encoded because the URL carries its own & and = and the data holds
        // Chinese text and markup; the data field is left out entirely when null.
        String form = "actionType=" + actionType + "&url=" + URLEncoder.encode(url, StandardCharsets.UTF_8)
                + (data == null ? "" : "&data=" + URLEncoder.encode(data, StandardCharsets.UTF_8));
        TestWebApp.Response r = TestWebApp.request("POST", "/faultdata", "application/x-www-form-urlencoded; charset=UTF-8",
                form.getBytes(StandardCharsets.UTF_8), cookie);
        // parseText throws on malformed XML, so an answer with unescaped data fails the test here.
        return DocumentHelper.parseText(r.text()).getRootElement();
    }

    @Test
    public void signedInUserSavesSearchesAndDeletesData() throws Exception {
        String cookie = SignIn.signIn("user1", "user1");
        String url = "/page/" + UUID.randomUUID() + ".action?a=1&b=2";
        String data = "表单<b>&x";

        assertEquals("OK", call(cookie, "1", url, data).elementText("result-code"));
        Element found = call(cookie, "2", url, null);
        assertEquals("OK", found.elementText("result-code"));
        assertEquals(data, found.elementText("data"));

        // The file name is the encrypted form of "user_" plus the login name, computed with the
        // servlet's own utility.
        File file = new File("target/test-webapp/WEB-INF/faultdatas/" + FaultDataServiceUtil.encrypt("user_user1") + ".xml");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(stored, stored.contains("表单") || stored.contains("/page/"));

        assertEquals("OK", call(cookie, "3", url, null).elementText("result-code"));
        // After the delete, a lookup of the same URL answers NONE instead of OK.
        assertEquals("NONE", call(cookie, "2", url, null).elementText("result-code"));
    }

    @Test
    public void requestWithoutSignedInUserIsRefused() throws Exception {
        // An empty cookie string carries no session.
        Element answer = call("", "2", "/page/x", null);
        assertEquals("ERROR", answer.elementText("result-code"));
        assertEquals("用户未登录或会话已过期。", answer.elementText("data"));
    }
}
