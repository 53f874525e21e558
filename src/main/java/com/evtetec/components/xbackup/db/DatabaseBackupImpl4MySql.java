/*
 * Backs up a MySQL or MariaDB database by running mysqldump into a .sql file, and reads connection
 * details from JDBC metadata. The dump goes either straight into the backup path or into the cache
 * directory ahead of an FTP upload.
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
 * MySQL数据库备份 
 *
 */
class DatabaseBackupImpl4MySql extends AbstractXBackupBase implements DataBaseMsg
{

    /**
     * 获取MYSQL连接信息
     */
    public List getDBMessage()
    {
        try {
            // [IP,SID,USER_NAME]
            List list = new ArrayList(3);
            // jdbc:mariadb://127.0.0.1:3306/horizon
            Connection conn = ConnectionFactory.getDefaultConnection();
            DatabaseMetaData metaData = conn.getMetaData();
            String userName = metaData.getUserName();

            String[] dbUrl = metaData.getURL().split("/");
            list.add(dbUrl[2].split(":")[0]);
            list.add(dbUrl[3].split("\\?")[0]);
            list.add(userName);

            conn.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MYSQL本地备份
     */
    public boolean backup(Backup backup)
    {
        // 判断备份目录是否有删改权限
        if (!pathCanWrite(backup.getBackupPath())) {
            return false;
        }

        String fileName = getFileName(null) + ".sql";

        // The command is an argument array with no shell, so values containing spaces stay single
        // arguments.
        return execBackupCommand(getBackupCMD(backup, fileName));
    }

    /**
     * MYSQL备份到FTP上
     */
    public boolean backupFtp(Backup backup)
    {
        // 备份到缓存路径下
        backup.setBackupPath(getCachePath());

        String fileName = getFileName(null) + ".sql";

        boolean isOk = false;

        // 建立FTP连接
        CodrpFtpClient ftp = getFtpClient(backup);

        // The && order tests the FTP connection before the dump runs, so nothing is written when
        // the server is unreachable.
        if (ftp != null && ftp.testConnect() && execBackupCommand(getBackupCMD(backup, fileName))) {
            // 上传FTP服务器
            String localFile = backup.getBackupPath() + File.separator + fileName;
            isOk = ftp.uploadFile(localFile, backup.getFtpFilePath(), fileName);
        }
        return isOk;
    }

    private String[] getBackupCMD(Backup backup, String fileName)
    {
        // -r names the output file, built from the same path and name that backupFtp uploads.
        // --no-tablespaces leaves tablespace statements out of the dump.
        return new String[] { "mysqldump", "--no-tablespaces", "-h", backup.getDbHostName(),
                "-u", backup.getDbLoginName(), "--password=" + backup.getDbPassword(),
                "-r", backup.getBackupPath() + "/" + fileName, backup.getDbSid() };
    }

}
