/*
 * Shared string codes for the backup module: three backup types, and three places a file can lie
 * (server, local or FTP).
 */
package com.evtetec.components.xbackup.inf;

/**
 * <p>Title: 备份数据、文件接口</p>
 */
public interface BackupConstant {

    String BACKUP_TYPE_DB = "DB";
    String BACKUP_TYPE_APPFILE = "APP";  //APPLICATION PUBLIC FILE
    String BACKUP_TYPE_AUTO = "AUTO";  //自动备份

    static final String FILE_LAYTYPE_ISSERVER = "SERVER";
    static final String FILE_LAYTYPE_ISLOCAL = "LOCAL";
    static final String FILE_LAYTYPE_ISFTP = "FTP";

}
