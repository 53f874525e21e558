/*
 * Serves connections from a JNDI DataSource that is looked up lazily on the first getConnection
 * call and then reused. generateDataSource tries three lookup forms in turn and returns null if
 * all fail. generateConnection then throws a HorizonException, and because dataSource stays null
 * the lookup is tried again on the next call. Problems are printed to standard output in a
 * log-like line.
 */
package com.evtetec.db.xconnection.provider;

import com.evtetec.exception.HorizonException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

class ConnectionProviderJNDI implements ConnectionProvider {

	private String dataSourceName;

	private DataSource dataSource;

	public Connection getConnection(){
		if(dataSource != null){
			return generateConnection();
		}

		// The check outside the lock lets later calls skip locking once the DataSource is set. The
		// check inside stops two threads from both doing the lookup. The lock is the class, so all
		// instances share it.
		synchronized(ConnectionProviderJNDI.class){
			if(dataSource == null){
				dataSource = generateDataSource();
			}
		}

		return generateConnection();
	}

	/**
	 * set the dataSourceName from configuration file, which is not as same as the dataSourceName looked by programmer.
	 * Thus, here need to trim it before the dataSourceName be used.
	 * @param dataSourceName the jndi name of the database connection configed in database-connection-info of configuration file.
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName.trim();
	}

	private Connection generateConnection(){
		if(dataSource == null){
			throw new HorizonException("未找到数据源。(The data source is not found) dataSourceName: " + dataSourceName);
		}
		try{
			Connection conn = dataSource.getConnection();
			// A closed or null connection is only reported here, not rejected, and is still
			// returned to the caller.
			if(conn != null){
				if(conn.isClosed()){
					String msg = "Unknown reason that the database connection has already closed.";
					int lineNumber = 52;
					showFormatedErrorInfo("generateConnection", lineNumber, msg);
				}
			}else{
				String msg = "The database connection is null.";
				int lineNumber = 57;
				showFormatedErrorInfo("generateConnection", lineNumber, msg);
			}

			return conn;
		}catch(SQLException sqlEx){
			sqlEx.printStackTrace();
		}

		throw new HorizonException("未获得数据库连接。(Can't get the database connection) dataSourceName: " + dataSourceName);
	}

	private DataSource generateDataSource(){
		NamingException nEx1 = null;
		NamingException nEx2 = null;
		NamingException nEx3 = null;

		Context ctx = null;
		// First try: look the name up inside the java:/comp/env environment context, so jdbc/app
		// resolves as jdbc/app within that context.
		try {
			ctx =  new InitialContext();
			Context envCtx = (Context) ctx.lookup("java:/comp/env");

			return (DataSource) envCtx.lookup(dataSourceName);
		} catch (NamingException nEx) {
			nEx1 = nEx;
		}

		try{
			//Fall back to looking up the name directly in the initial context.
			if(ctx == null){
				// ctx is still null here only when creating the InitialContext failed in the first
				// try.
				ctx = new InitialContext();
			}
			return (DataSource) ctx.lookup(dataSourceName);
		} catch (NamingException nEx) {
			nEx2 = nEx;
		}

		try{
			if(ctx == null){
				ctx = new InitialContext();
			}
			// Third try: the prefix and the name are joined into one composite name and looked up
			// on the initial context.
			return (DataSource) ctx.lookup("java:/comp/env/" + dataSourceName);
		} catch (NamingException nEx) {
			nEx3 = nEx;
		}

		String msg = "Can't get the DataSource object by dataSourceName: " + dataSourceName;
		int lineNumber = 113;

		showFormatedErrorInfo("generateDataSource", lineNumber, msg);

		// Each saved lookup error is printed after the summary line.
		if(nEx1 != null){
			nEx1.printStackTrace();
		}
		if(nEx2 != null){
			nEx2.printStackTrace();
		}
		if(nEx3 != null){
			nEx3.printStackTrace();
		}

		return null;
	}

	private void showFormatedErrorInfo(String methodName, int lineNumber, String msg){
		String infoType = "ERROR";
		showFormatedInfo(methodName, lineNumber, msg, infoType);
	}

	private void showFormatedInfo(String methodName, int lineNumber, String msg, String infoType){

		String fullClassName = this.getClass().getName();
		// Builds a line of the form [timestamp ERROR] full.ClassName.method(ClassName.java:n) -
		// msg. The simple class name is the text after the last dot.
		String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);

		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss,SSS");
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(df.format(new Date())).append(" ").append(infoType).append("] ");
		sb.append(fullClassName).append(".").append(methodName).append("(").append(className).append(".java:").append(lineNumber).append(") - ").append(msg);

		System.out.println(sb.toString());
	}
}
