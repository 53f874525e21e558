/*
 * Each call loads the configured driver class and opens a new connection through DriverManager
 * with the stored url, user name and password. Any failure is wrapped, with its cause, in a
 * HorizonException. The four setters must be called before getConnection, as
 * ConnectionProviderFactory does.
 */
package com.evtetec.db.xconnection.provider;

import com.evtetec.exception.HorizonException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

class ConnectionProviderJDBC implements ConnectionProvider {

	private String driverClass;
	private String url;
	private String userName;
	private String userPassword;

	private Exception exception;

	public Connection getConnection() throws HorizonException{
		// The field is cleared first so the wrapped cause is always from this attempt, not an
		// earlier failed call.
		exception = null;

		try{
			Class.forName(driverClass);

			return DriverManager.getConnection(url, userName, userPassword);
		}catch(ClassNotFoundException cnfEx){
			exception = cnfEx;
		}catch(SQLException sqlEx){
			exception = sqlEx;
		}catch(Exception ex){
			exception = ex;
		}

		throw new HorizonException("未获得数据库连接。(Can't get database connection)", exception);
	}

	/**
	 * @param driverClass The driverClass to set.
	 */
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	/**
	 * @param url The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param userName The userName to set.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param userPassword The userPassword to set.
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
}
