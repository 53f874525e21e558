/*
 * Starts one embedded Apache FtpServer per test JVM, shared by the backup tests, and returns its
 * home folder so tests can inspect uploads directly on disk. start is synchronized and checks the
 * static server field, so repeated calls reuse the running server and the same home. The server is
 * not stopped here. single lets a test find the one backup file a run produced without knowing its
 * generated name.
 */
package com.evtetec.components.xbackup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** Test helper: Apache FtpServer on 127.0.0.1:21 (the port the backup code fixes), user backup/backup. */
public final class TestFtpServer {
    private static FtpServer server;
    private static Path home;

    public static synchronized Path start() throws Exception {
        if (server == null) {
            Files.createDirectories(Paths.get("target"));
            // A fresh temp folder per JVM keeps uploads from earlier runs from giving single more
            // than one match.
            home = Files.createTempDirectory(Paths.get("target"), "ftp-home").toAbsolutePath();
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(21);
            factory.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName("backup");
            user.setPassword("backup");
            user.setHomeDirectory(home.toString());
            // WritePermission lets the backup user create folders and store files.
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
            server = factory.createServer();
            server.start();
        }
        return home;
    }

    /** The only file ending with the suffix in a folder (fails unless exactly one). */
    public static File single(Path dir, String suffix) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            // Matches the suffix on the whole path string, so a subfolder whose name ends with it
            // counts too.
            Object[] found = files.filter(p -> p.toString().endsWith(suffix)).toArray();
            if (found.length != 1) {
                // Zero matches and several matches both fail, with the count and the folder in the
                // message.
                throw new AssertionError(found.length + " files *" + suffix + " in " + dir);
            }
            return ((Path) found[0]).toFile();
        }
    }
}
