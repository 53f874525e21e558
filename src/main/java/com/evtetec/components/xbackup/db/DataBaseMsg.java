/*
 * Supplies the host, database name and login user of the default connection.
 */
package com.evtetec.components.xbackup.db;

import java.util.List;

/**
 * 得到数据库连接的基本参数: IP,SID,USER_NAME
 * 
 */
public interface DataBaseMsg {

	public List getDBMessage();

}
