package com.evtetec.db.xconnection;

/**
 * InvalidIdentifierException can be thrown by <code>ConnectionFactory.getConnection(String)</code> and 
 * <code>ConnectionFactory.getDefaultConnection()</code>.
 * @see com.evtetec.db.xconnection.ConnectionFactory
 * @see com.evtetec.config.info.DatabaseConnectionInfo
 */
public class InvalidIdentifierException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Create <code>InvalidIdentifierException</code> instance with default exception message.
	 */
	public InvalidIdentifierException(){
		// Used only for null or blank identifiers. Identifiers with no matching configuration go
		// through the message constructor instead.
		this("非法的数据库标识：null或空白字符串(Invalid database identifier: null or empty)");
	}
	
	/**
	 * Create <code>InvalidIdentifierException</code> instance with the appointed exception message.
	 * @param msg the appointed exception message.
	 */
	public InvalidIdentifierException(String msg){
		super(msg);
	}
}
