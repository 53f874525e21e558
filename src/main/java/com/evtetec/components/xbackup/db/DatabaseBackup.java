/*
 * Chooses the backup implementation for a database type and hands it out either as a SystemBackup
 * or as a DataBaseMsg. The type is either passed in or read from the default database
 * configuration. Each call builds a fresh implementation object.
 */
package com.evtetec.components.xbackup.db;

import com.evtetec.components.xbackup.inf.SystemBackup;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.exception.HorizonException;
import com.evtetec.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * 生成备份时DB连接对象
 * 
 */
public class DatabaseBackup {

	private static Logger logger = Logger.getLogger(DatabaseBackup.class);

	private String dbType;

	public DatabaseBackup() {
		// The type is read at construction, and an InvalidIdentifierException surfaces as a
		// HorizonException.
		getDBType();
	}

	public DatabaseBackup(String dbType) {
		this.dbType = dbType;
	}

	public SystemBackup getDatabaseBackup() {
		return (SystemBackup) getObject();
	}

	public DataBaseMsg getDBMessage() {
		return (DataBaseMsg) getObject();
	}

	private Object getObject() {
		if (StringUtil.hasValue(dbType)) {

			// Example: " Sql Server " becomes "SQLSERVER", and the field keeps this form for later
			// calls.
			dbType = dbType.trim().replaceAll(" ", "").toUpperCase();

			if ("ORACLE".equals(dbType)) {
				return new DatabaseBackupImpl4Oracle();
			} else if ("SQLSERVER".equals(dbType)) {
				return new DatabaseBackupImpl4SqlServer();
			} else if ("MYSQL".equals(dbType)) {
				return new DatabaseBackupImpl4MySql();
			} else if ("DB2".equals(dbType)) {
				return new DatabaseBackupImpl4DB2();
			}
		}
		// Reached for an empty type or for any name other than the four above.
		logger.error("Unknown database type: " + dbType);
		throw new HorizonException("Unknown database type: " + dbType);
	}

	private String getDBType() {
		try {
			String strIdentifier = DBConfigInfoHelper
					.getDefaultDatabaseIdentifier();
			dbType = DBConfigInfoHelper.getDatabaseType(strIdentifier);
		} catch (InvalidIdentifierException e) {
			throw new HorizonException(e.getMessage(), e);
		}

		return dbType;
	}
}
