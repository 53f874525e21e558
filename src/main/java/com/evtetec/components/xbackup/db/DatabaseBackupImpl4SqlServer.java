package com.evtetec.components.xbackup.db;

import com.evtetec.components.xbackup.AbstractXBackupBase;
import com.evtetec.components.xbackup.Backup;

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
        return null;
    }

    public boolean backup(Backup backup)
    {
        return false;
    }

    public boolean backupFtp(Backup backup)
    {
        return false;
    }

}
