package com.evtetec.components.xbackup.db;

import com.evtetec.components.xbackup.AbstractXBackupBase;
import com.evtetec.components.xbackup.Backup;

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
        return null;
    }

    /**
     * MYSQL本地备份
     */
    public boolean backup(Backup backup)
    {
        return false;
    }

    /**
     * MYSQL备份到FTP上
     */
    public boolean backupFtp(Backup backup)
    {
        return false;
    }

}
