package com.evtetec.components.xbackup.db;

import com.evtetec.components.xbackup.AbstractXBackupBase;
import com.evtetec.components.xbackup.Backup;
import com.evtetec.components.xbackup.CodrpFtpClient;
import com.evtetec.db.xconnection.ConnectionFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * MySQL数据库备份 
 *
 */
class DatabaseBackupImpl4MySql extends AbstractXBackupBase implements DataBaseMsg
{

    private static Logger logger = Logger.getLogger(DatabaseBackupImpl4MySql.class);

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

        return excuteBackup(getBackupCMD(backup, fileName));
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

        if (ftp != null && ftp.testConnect() && excuteBackup(getBackupCMD(backup, fileName))) {
            // 上传FTP服务器
            String localFile = backup.getBackupPath() + File.separator + fileName;
            isOk = ftp.uploadFile(localFile, backup.getFtpFilePath(), fileName);
        }
        return isOk;
    }

    /**
     * 执行mysqldump命令, 退出码为0表示成功
     */
    private boolean excuteBackup(String backcmd)
    {
        logger.info("MYSQLDUMP CMD ...");
        try {
            Process process = Runtime.getRuntime().exec(backcmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = br.readLine()) != null) {
                logger.info(line);
            }
            int exitValue = process.waitFor();
            logger.info("END......... " + exitValue);
            br.close();
            process.destroy();
            return exitValue == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getBackupCMD(Backup backup, String fileName)
    {
        StringBuffer dumpCMD = new StringBuffer("mysqldump --no-tablespaces");
        dumpCMD.append(" -h ");
        dumpCMD.append(backup.getDbHostName());
        dumpCMD.append(" -u ");
        dumpCMD.append(backup.getDbLoginName());
        dumpCMD.append(" --password=");
        dumpCMD.append(backup.getDbPassword());
        dumpCMD.append(" -r ");
        dumpCMD.append(backup.getBackupPath());
        dumpCMD.append("/");
        dumpCMD.append(fileName);
        dumpCMD.append(" ");
        dumpCMD.append(backup.getDbSid());
        return dumpCMD.toString();
    }

}
