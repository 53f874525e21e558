package com.evtetec.db.xconnection;

import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.xconnection.provider.ConnectionProvider;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;

import java.sql.Connection;

/**
 * ConnectionFactory: Responsible for creating database connection which will be managed by programmer.
 * @see com.evtetec.db.xconnection.provider.ConnectionProviderFactory
 */
public class ConnectionFactory {

	private ConnectionFactory(){
	}

	/**
	 * Get {@link java.sql.Connection} which need be managed by developer.
	 * Namely, the developer need to commit/rollback the transaction and at the sometime, close the connection too.
	 * @param identifier the identifier in 'database-connection info' of configuration info.
	 * @return {@link java.sql.Connection}
	 * @throws InvalidIdentifierException if the identifier is null, blank or has no matching database configuration.
	 */
	public static Connection getConnection(String identifier) throws InvalidIdentifierException{
		// Null and blank identifiers are rejected before any lookup. The no-argument exception
		// already carries the "null or empty" message.
		if(identifier == null || identifier.trim().length() == 0){
			throw new InvalidIdentifierException();
		}
		// Trimmed because providers are matched by exact, case-sensitive identifiers, so " main "
		// and "main" must resolve to the same entry.
		identifier = identifier.trim();

		ConnectionProviderFactory cpFactory = ConnectionProviderFactory.getInstance();
		ConnectionProvider cp = cpFactory.getConnectionProvider(identifier);
		
		// A null provider means no configured database has this identifier. The message quotes the
		// trimmed value.
		if(cp != null){
			return cp.getConnection();
		}
		throw new InvalidIdentifierException("没有相应标识对应的数据库配置信息；请注意该标识区分大小写。(No suited db-config-info with the appointed identifier; Attention: the identifier is sensitive case)。identifier：" + identifier);
	}

	/**
	 * Get the default {@link java.sql.Connection} which need be managed by developer.
	 * @return {@link java.sql.Connection}
	 * @throws InvalidIdentifierException if the default identifier is invalid.
	 */
	public static Connection getDefaultConnection() throws InvalidIdentifierException{
		// Delegates so the default identifier gets the same blank check and trimming as any other.
		String defaultIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		return getConnection(defaultIdentifier);
	}
}
