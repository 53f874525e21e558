/*
 * Checks the configuration parsers of the running test web app. It covers reloads after edits on
 * disk, messages for duplicated names, the interface-impl factory, error-code texts and the
 * language choice of messages. Edits go to the app's own parsed copies of the files, found through
 * getParsedPath. withChangedFile and reloadFailure both write the change and reload. In a finally
 * block they restore the text and reload again, so a failing assertion still leaves later tests
 * with the original configuration.
 */
package com.evtetec.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.config.parse.ConfigActionParser;
import com.evtetec.config.parse.ConfigInfoParser;
import com.evtetec.config.parse.ConfigTipInfoParser;
import com.evtetec.config.parse.ConfigurationException;
import com.evtetec.config.parse.ConfigurationParser;
import com.evtetec.exception.ApplicationException;
import com.evtetec.file.FileNameGeneratorDrpImpl;

public class ConfigurationTest {

    /** Replaces text in the running app's copy of a parsed file, reloads, runs the check, then restores it. */
    static void withChangedFile(ConfigInfoParser parser, Path file, String from, String to, Runnable check) throws Exception {
        // readString and writeString use UTF-8, matching the Chinese text in these files.
        String original = Files.readString(file);
        Files.writeString(file, original.replace(from, to));
        try {
            // The edited file must reload; a false return fails here and the finally block still
            // restores it.
            assertTrue(parser.reloadConfigInfo());
            check.run();
        } finally {
            Files.writeString(file, original);
            // The result is not checked here, so the restore runs even after the check failed.
            parser.reloadConfigInfo();
        }
    }

    @Test
    public void developModeReloadPicksUpChangedFiles() throws Exception {
        TestWebApp.start();
        ConfigInfoParser configuration = ConfigurationParser.getInstance();
        // Inserts a new interface-impl before the closing tag; two lookups of it must give
        // different objects, unlike the FileNameGenerator singleton checked further down.
        withChangedFile(configuration, new File(configuration.getParsedPath()).toPath(), "</interface-impls>",
                "<interface-impl name=\"Reloaded\"><class>com.evtetec.file.FileNameGeneratorDrpImpl</class></interface-impl></interface-impls>",
                () -> assertNotSame(InterfaceImplFactory.getInstance().getInterfaceImplObject("Reloaded"),
                        InterfaceImplFactory.getInstance().getInterfaceImplObject("Reloaded")));

        // The test controller's action file sits next to the main parsed action file.
        Path actions = new File(ConfigActionParser.getInstance().getParsedPath()).toPath()
                .resolveSibling("configAction-test-controller.xml");
        withChangedFile(ConfigActionParser.getInstance(), actions, "\"/test/global\"", "\"/test/reloaded\"", () -> {
            try {
                assertTrue(TestWebApp.get("/test/reloaded.action").text().contains("<h1>成功</h1>"));
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so the failure is wrapped.
                throw new AssertionError(e);
            }
        });
        // After the restore and reload the renamed path is gone again, so the app answers with the
        // no-action-configured message.
        assertTrue(TestWebApp.get("/test/reloaded.action").text().contains("未获得对应的Action配置信息对象"));
    }

    @Test
    public void duplicatedNamesAreReportedWithTheFilesAndTheName() throws Exception {
        TestWebApp.start();
        Path actions = new File(ConfigActionParser.getInstance().getParsedPath()).toPath()
                .resolveSibling("configAction-test-controller.xml");
        // Renames the test action to a path already declared in configAction-horizon.xml; the
        // message must name the duplicate and both files.
        String message = reloadFailure(ConfigActionParser.getInstance(), actions, "\"/test/global\"", "\"/file/download\"");
        assertTrue(message, message.contains("action 标签的 name 属性值重复，重复的名称：/file/download")
                && message.contains("configAction-horizon.xml") && message.contains("configAction-test-controller.xml"));
        ConfigInfoParser configuration = ConfigurationParser.getInstance();
        // A second FileNameGenerator entry; its class does not matter, since the duplicate name is
        // what gets refused.
        message = reloadFailure(configuration, new File(configuration.getParsedPath()).toPath(), "</interface-impls>",
                "<interface-impl name=\"FileNameGenerator\"><class>java.lang.Object</class></interface-impl></interface-impls>");
        assertTrue(message, message.contains("接口实现（interface-impl）的 name 属性值（FileNameGenerator）重复。"));
        ConfigInfoParser tips = ConfigTipInfoParser.getInstance();
        // Tip files sit per language under the tip parser's path; here a message name is
        // duplicated within the zh-cn core file.
        message = reloadFailure(tips, new File(tips.getParsedPath(), "zh-cn/horizon-core.xml").toPath(),
                "\"horizon.core.controller.ft.InvalidRequestURL\"", "\"horizon.core.controller.ft.NotGetActionInfoObject\"");
        assertTrue(message, message.contains("信息名称 horizon.core.controller.ft.NotGetActionInfoObject 在 horizon-core.xml 文件中重复"));
    }

    /** What a reload of a refused file reports: the parsers print its ConfigurationException, or throw it. */
    private static String reloadFailure(ConfigInfoParser parser, Path file, String from, String to) throws Exception {
        String original = Files.readString(file);
        Files.writeString(file, original.replace(from, to));
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A parser that prints the exception writes it to System.err, captured here. One that
        // throws is caught below and printed into the same buffer, so both ways end up in the
        // returned text.
        System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            // When the reload does not throw, it must at least answer false.
            assertFalse(parser.reloadConfigInfo());
        } catch (ConfigurationException e) {
            e.printStackTrace();
        } finally {
            System.setErr(err);
            Files.writeString(file, original);
            // The restored file must reload again, which confines the failure to the edit.
            assertTrue(parser.reloadConfigInfo());
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void interfaceImplsGiveTheConfiguredSingleton() throws Exception {
        TestWebApp.start();
        Object generator = InterfaceImplFactory.getInstance().getInterfaceImplObject("FileNameGenerator");
        assertTrue(generator instanceof FileNameGeneratorDrpImpl);
        // The same instance comes back on each lookup.
        assertSame(generator, InterfaceImplFactory.getInstance().getInterfaceImplObject("FileNameGenerator"));
    }

    @Test
    public void applicationExceptionCarriesTheTextOfItsCode() throws Exception {
        TestWebApp.start();
        assertEquals("服务器内部错误", new ApplicationException(500).getMessage());
        // The code may be given as an int or as a string.
        assertEquals("请求的资源不存在", new ApplicationException("404").getMessage());
        // An unknown code gives a message naming that code instead of failing.
        assertEquals("没有错误代码 999 对应的错误信息对象", new ApplicationException(999).getMessage());
    }

    @Test
    public void messagesFollowTheAcceptLanguageElseTheDefault() throws Exception {
        // An English Accept-Language gets the English text; French falls back to the default
        // Chinese text.
        String[][] cases = { { "en-US,en;q=0.9", "No action is configured for: /nothing" },
                             { "fr-FR", "未获得对应的Action配置信息对象：/nothing" } };
        for (String[] c : cases) {
            // A raw connection lets the test set Accept-Language; the signed-in cookie is sent
            // along.
            HttpURLConnection con = (HttpURLConnection) new URL(TestWebApp.start() + "/nothing.action").openConnection();
            con.setRequestProperty("Accept-Language", c[0]);
            con.setRequestProperty("Cookie", TestWebApp.signedIn());
            String page = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(c[0] + ": " + page, page.contains(c[1]));
        }
    }
}
