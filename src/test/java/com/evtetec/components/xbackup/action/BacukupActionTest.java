/*
 * Runs the app and database backup actions of the test web app against local disk and the embedded
 * FTP server, then opens what was written. An app backup should produce a zip holding
 * WEB-INF/web.xml, and a database backup a mysqldump .sql file. Each request answers "1" on
 * success and "0" on failure. Every disk backup goes to a new temp folder under target, so single
 * finds exactly one file.
 */
package com.evtetec.components.xbackup.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.TestFtpServer;
import com.evtetec.components.xbackup.appfile.AppFileBackup;

public class BacukupActionTest {

    /**
     * No leading &, so this fragment goes first in a form; DB starts with & and goes last.
     */
    private static final String FTP = "backupLayType=FTP&ftpUrl=127.0.0.1&ftpLoginName=backup&ftpPassword=backup";
    private static final String DB = "&dbHostName=127.0.0.1&dbLoginName=horizon&dbSid=horizon";

    /**
     * A new folder on each call; the space-in-name case below calls it twice so the backup path
     * and the root path stay apart.
     */
    private static Path dir() throws Exception {
        return Files.createTempDirectory(Paths.get("target"), "backup").toAbsolutePath();
    }

    @Test
    public void appBackupZipsTheWebAppToDiskAndFtp() throws Exception {
        Path ftpHome = TestFtpServer.start();
        Path dir = dir();
        assertEquals("1", TestWebApp.post("/xbackup/appBackup.action",
                "backupLayType=SERVER&backupType=APP&backupPath=" + dir).text());
        try (ZipFile zip = new ZipFile(TestFtpServer.single(dir, ".zip"))) {
            assertNotNull(zip.getEntry("WEB-INF/web.xml"));
        }
        assertEquals("1", TestWebApp.post("/xbackup/appBackup.action", FTP + "&backupType=APP&ftpFilePath=app").text());
        try (ZipFile zip = new ZipFile(TestFtpServer.single(ftpHome.resolve("app"), ".zip"))) {
            assertNotNull(zip.getEntry("WEB-INF/web.xml"));
        }
        // a web app folder with a space in its name
        Backup b = new Backup();
        b.setBackupType("APP");
        b.setBackupPath(dir().toString());
        // Creates <tmp>/my app/WEB-INF and passes its parent, the folder with the space, as the
        // root path.
        b.setRootPath(Files.createDirectories(dir().resolve("my app").resolve("WEB-INF")).getParent().toString());
        assertTrue(new AppFileBackup().backup(b));
        try (ZipFile zip = new ZipFile(TestFtpServer.single(Paths.get(b.getBackupPath()), ".zip"))) {
            // The folder entry WEB-INF/ is the one thing the empty web app folder can contribute
            // to the zip.
            assertNotNull(zip.getEntry("WEB-INF/"));
        }
    }

    @Test
    public void dbBackupDumpsTheMySqlDatabaseToDiskAndFtp() throws Exception {
        Path ftpHome = TestFtpServer.start();
        Path dir = dir();
        assertEquals("1", TestWebApp.post("/xbackup/dbBackup.action",
                "backupLayType=SERVER&dbPassword=horizon&backupPath=" + dir + DB).text());
        String dump = new String(Files.readAllBytes(TestFtpServer.single(dir, ".sql").toPath()), "UTF-8");
        // Database: horizon comes from the mysqldump header, and CREATE TABLE shows that the
        // schema was dumped.
        assertTrue(dump, dump.contains("Database: horizon") && dump.contains("CREATE TABLE"));
        assertEquals("1", TestWebApp.post("/xbackup/dbBackup.action", FTP + "&dbPassword=horizon&ftpFilePath=mysql" + DB).text());
        dump = new String(Files.readAllBytes(TestFtpServer.single(ftpHome.resolve("mysql"), ".sql").toPath()), "UTF-8");
        assertTrue(dump, dump.contains("CREATE TABLE"));
        // mysqldump refuses a wrong password: "0", and nothing goes to FTP
        assertEquals("0", TestWebApp.post("/xbackup/dbBackup.action", FTP + "&dbPassword=wrong&ftpFilePath=mysql2" + DB).text());
        // The mysql2 folder was never created, so a failed dump uploads nothing.
        assertTrue(!Files.exists(ftpHome.resolve("mysql2")));
    }

    @Test
    public void getDbMessageShowsTheDefaultConnectionAndWritableRoots() throws Exception {
        String page = TestWebApp.get("/xbackup/getDbMessage.action").text();
        // The default connection is listed as host, login name and sid.
        assertTrue(page, page.contains("<p id=\"dbMsg\">[127.0.0.1, horizon, horizon]</p>"));
        assertTrue(page, page.contains("<p id=\"lstDickes\">[/]</p>"));
    }
}
