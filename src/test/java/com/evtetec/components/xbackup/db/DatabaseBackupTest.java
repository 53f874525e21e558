package com.evtetec.components.xbackup.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.BackupService;
import com.evtetec.components.xbackup.CodrpFtpClient;
import com.evtetec.components.xbackup.TestFtpServer;
import com.evtetec.components.xbackup.inf.SystemBackup;

/** Oracle, DB2 and SQL Server backups through their own code, with the stand-in tools of stubs/ on PATH. */
public class DatabaseBackupTest {

    /**
     * A null dir is used for FTP-only cases and a null ftpFilePath for disk cases. An empty
     * password makes the tools refuse the logon.
     */
    private static Backup backup(String dir, String ftpFilePath, String password) {
        Backup b = new Backup();
        b.setBackupType("DB");
        b.setBackupPath(dir);
        b.setFtpUrl("127.0.0.1");
        b.setFtpLoginName("backup");
        b.setFtpPassword("backup");
        b.setFtpFilePath(ftpFilePath);
        b.setDbHostName("127.0.0.1");
        b.setDbLoginName("scott");
        b.setDbPassword(password);
        b.setDbSid("ORCL");
        return b;
    }

    private static SystemBackup type(String dbType) throws Exception {
        TestWebApp.start();
        return BackupService.getNewInstance().getDatabaseBackup(dbType);
    }

    private static String text(Path dir, String suffix) throws Exception {
        return new String(Files.readAllBytes(TestFtpServer.single(dir, suffix).toPath()), "UTF-8");
    }

    @Test
    public void oracleExportsToFtpButNeverToDiskOffWindows() throws Exception {
        Path ftpHome = TestFtpServer.start();
        SystemBackup oracle = type("ORACLE");
        assertTrue(oracle.backupFtp(backup(null, "oracle", "tiger")));
        // The dump lands under the ftpFilePath folder of the FTP home.
        assertTrue(text(ftpHome.resolve("oracle"), ".dmp").contains("USER scott"));
        // exp's EXP-00056 (logon refused) is a failure
        assertFalse(oracle.backupFtp(backup(null, "oracle2", "")));
        // and an FTP host given by name
        Backup byName = backup(null, "oracle3", "tiger");
        byName.setFtpUrl("localhost");
        assertFalse(oracle.backupFtp(byName));
        // SERVER first pings the host with Windows' "ping -n 2 -w 100" and looks for "Reply from"
        Path dir = Files.createTempDirectory(Paths.get("target"), "backup").toAbsolutePath();
        // Off Windows the ping output never holds "Reply from", so this fails whatever the
        // password is.
        assertFalse(oracle.backup(backup(dir.toString(), null, "tiger")));
    }

    @Test
    public void db2ZipsTheExportToDiskAndFtp() throws Exception {
        Path ftpHome = TestFtpServer.start();
        SystemBackup db2 = type("DB2");
        Path dir = Files.createTempDirectory(Paths.get("target"), "backup").toAbsolutePath();
        // The zip must hold the DDL named after the SID, the table list and the export messages.
        assertTrue(db2.backup(backup(dir.toString(), null, "pw")));
        try (ZipFile zip = new ZipFile(TestFtpServer.single(dir, ".zip"))) {
            assertNotNull(zip.getEntry("ORCL.sql"));
            assertNotNull(zip.getEntry("db2move.lst"));
            assertNotNull(zip.getEntry("EXPORT.out"));
        }
        assertTrue(db2.backupFtp(backup(null, "db2", "pw")));
        try (ZipFile zip = new ZipFile(TestFtpServer.single(ftpHome.resolve("db2"), ".zip"))) {
            assertNotNull(zip.getEntry("ORCL.sql"));
        }
        // db2move's SQLSTATE= line (no password) is a failure
        assertFalse(db2.backupFtp(backup(null, "db2x", "")));
        // so is a backup path that names a file (no zip can be written there) and an FTP host given by name
        assertFalse(db2.backup(backup(Files.createTempFile(Paths.get("target"), "backup", ".txt").toString(), null, "pw")));
        Backup byName = backup(null, "db2y", "pw");
        byName.setFtpUrl("localhost");
        assertFalse(db2.backupFtp(byName));
    }

    @Test
    public void ftpUploadRefusedByTheServerKeepsTheLocalFile() throws Exception {
        Path ftpHome = TestFtpServer.start();
        Files.createDirectories(ftpHome.resolve("taken").resolve("backup.dmp")); // a folder of that name on the server
        Path local = Files.write(Files.createTempFile(Paths.get("target"), "backup", ".dmp"), new byte[] {1, 2, 3});
        // A refused upload returns false, and the local file it came from must not be deleted.
        assertFalse(new CodrpFtpClient("127.0.0.1", 21, "backup", "backup").uploadFile(local.toString(), "taken", "backup.dmp"));
        assertTrue(Files.exists(local));
    }

    @Test
    public void sqlServerBacksUpToDiskAndFtp() throws Exception {
        Path ftpHome = TestFtpServer.start();
        SystemBackup sqlServer = type("SQLSERVER");
        Path dir = Files.createTempDirectory(Paths.get("target"), "backup").toAbsolutePath();
        assertTrue(sqlServer.backup(backup(dir.toString(), null, "pw")));
        // The .bak text names the database given as dbSid, ORCL.
        assertTrue(text(dir, ".bak").contains("DATABASE ORCL"));
        assertTrue(sqlServer.backupFtp(backup(null, "sqlserver", "pw")));
        assertTrue(text(ftpHome.resolve("sqlserver"), ".bak").contains("DATABASE ORCL"));
        // a refused logon (sqlcmd -b exits with 1) is a failure
        assertFalse(sqlServer.backupFtp(backup(null, "sqlserver2", "")));
    }
}
