package com.evtetec.components.xbackup.inf;

import com.evtetec.components.xbackup.Backup;

import java.util.List;

/**
 * <p>Title: 系统备份接口</p>
 * <p>Description: 保存备份信息</p>
 */
public interface SystemBackup {

    /**
     * 获取所有文件的目录.
     * @return 文件目录集合List
     */
    List getDickes();

    /**
     * 备份数据库、文件
     * @param backup 需要备份的信息
     * @return true表示成功
     */
    boolean backup(Backup backup);

    /**
     * 通过FTP协议备份数据库、文件
     * @param backup 需要备份的信息
     * @return true表示成功
     */
    boolean backupFtp(Backup backup);

}
