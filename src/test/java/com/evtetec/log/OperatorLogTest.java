/*
 * Checks that the test actions log0, log1 and log2 append operator log lines to the daily file
 * under target/horizon/log. logLinesOf notes the file length before the request and returns only
 * the lines added after it, so earlier lines of the day are ignored. Lines are tab-separated: log0
 * writes one line with type 0 and an empty {} ending, log1 one line with type 1 ending in the
 * bound SQL, and log2 one of each, in that order.
 */
package com.evtetec.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import com.evtetec.TestWebApp;

public class OperatorLogTest {

    /** The lines that the request adds to log-info's store-path (save-type 0). */
    static String[] logLinesOf(String action, String id) throws Exception {
        TestWebApp.start();
        // File.length gives 0 for a file that does not exist yet, so the first request of the day
        // reads the file from its start.
        File f = new File("target/horizon/log/operator-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        long before = f.length();
        assertEquals("logged", TestWebApp.get(action + "?id=" + id).text());
        byte[] all = Files.readAllBytes(f.toPath());
        // Only the appended bytes are decoded, for example before 1000 and a 1150-byte file give
        // 150 bytes; trim drops the final newline so split yields no empty last line.
        return new String(all, (int) before, (int) (all.length - before), StandardCharsets.UTF_8).trim().split("\n");
    }

    @Test
    public void writeLogActionsSaveTheOperatorLogForEachExecOrder() throws Exception {
        String id = UUID.randomUUID().toString();
        // The type-1 lines end with the statement and its bound parameter in brackets, the id
        // passed in the request.
        String sql = "{delete from TA_HORIZON_INFO where id=?=[" + id + "]}";

        String[] lines = logLinesOf("/test/log0.action", id);
        assertEquals(1, lines.length);
        assertTrue(lines[0], lines[0].matches("\\S+ \\S+\t0\t.*\t127.0.0.1\t.*\tGET\t/test/log0.action\tnull\torder0\t\\{\\}"));

        lines = logLinesOf("/test/log1.action", id);
        assertEquals(1, lines.length);
        assertTrue(lines[0], lines[0].matches(".*\t1\t.*\t127.0.0.1\t.*\t/test/log1.action\t1\torder1\t.*")
                && lines[0].endsWith(sql));

        lines = logLinesOf("/test/log2.action", id);
        // log2 writes two lines, the type-0 line first.
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches(".*\t0\t.*\t/test/log2.action\tnull\torder2\t\\{\\}"));
        assertTrue(lines[1], lines[1].matches(".*\t1\t.*\t/test/log2.action\t1\torder2\t.*") && lines[1].endsWith(sql));
    }
}
