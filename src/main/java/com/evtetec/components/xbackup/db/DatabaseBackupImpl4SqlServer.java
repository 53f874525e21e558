/*
 * Backs up a SQL Server database by running BACKUP DATABASE through sqlcmd into a .bak file,
 * either in the backup path or in the cache path before an FTP upload. Connection details come
 * from JDBC metadata and the current catalog.
 */
package com.evtetec.components.xbackup.db;

import com.evtetec.components.xbackup.AbstractXBackupBase;
import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.CodrpFtpClient;
import com.evtetec.db.xconnection.ConnectionFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL SERVER数据库备份
 * 
 */
class DatabaseBackupImpl4SqlServer extends AbstractXBackupBase implements
        DataBaseMsg
{

    /**
     * 获取SQLSERVER连接信息
     */
    public List getDBMessage()
    {
        try {
            // [IP,SID,USER_NAME]
            List list = new ArrayList(3);
            // jdbc:sqlserver://localhost:1433;databaseName=dbname
            Connection conn = ConnectionFactory.getDefaultConnection();
            DatabaseMetaData metaData = conn.getMetaData();
            String userName = metaData.getUserName();

            list.add(metaData.getURL().split("//")[1].split("[:;/\\\\]")[0]);
            // The database name is taken from the connection's catalog, not from the URL.
            list.add(conn.getCatalog());
            list.add(userName);

            conn.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SQLSERVER本地备份(BACKUP DATABASE由数据库服务器写文件)
     */
    public boolean backup(Backup backup)
    {
        // 判断备份目录是否有删改权限
        if (!pathCanWrite(backup.getBackupPath())) {
            return false;
        }

        String fileName = getFileName(null) + ".bak";

        return execBackupCommand(getBackupCMD(backup, fileName));
    }

    /**
     * SQLSERVER备份到FTP上
     */
    public boolean backupFtp(Backup backup)
    {
        // 备份到缓存路径下
        backup.setBackupPath(getCachePath());

        String fileName = getFileName(null) + ".bak";

        boolean isOk = false;

        // 建立FTP连接
        CodrpFtpClient ftp = getFtpClient(backup);

        // The FTP check runs before the backup command, so nothing is written when the server is
        // unreachable.
        if (ftp != null && ftp.testConnect() && execBackupCommand(getBackupCMD(backup, fileName))) {
            // 上传FTP服务器
            String localFile = backup.getBackupPath() + File.separator + fileName;
            isOk = ftp.uploadFile(localFile, backup.getFtpFilePath(), fileName);
        }
        return isOk;
    }

    private String[] getBackupCMD(Backup backup, String fileName)
    {
        // Example: backup path /data/bk and name x.bak give DISK = N'/data/bk/x.bak'.
        String disk = new File(backup.getBackupPath(), fileName).getAbsolutePath();
        String sql = "BACKUP DATABASE [" + backup.getDbSid() + "] TO DISK = N'" + disk + "'";
        // -b makes sqlcmd exit with a nonzero code when the statement fails, so execBackupCommand
        // sees the failure. The SQL is passed as one array element, so its spaces need no quoting.
        return new String[] { "sqlcmd", "-b", "-S", backup.getDbHostName(), "-U", backup.getDbLoginName(),
                "-P", backup.getDbPassword(), "-Q", sql };
    }

}
