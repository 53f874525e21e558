package com.evtetec.db.xconnection.provider;

import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.DatabaseConnectionInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * <p>Factory of ConnectionProvider: ensure every ConnectionProvider instance created corresponding to spedified database which described in
 * database-connection info of configuration info xml file. In addition, it support multiple databases. Thus, in process, ConnectionProviderFactory
 * only has one instance, but ConnectionProvider instance is not singleton, can be more than one at the same time because of multipe databases;
 * each database has one ConnectionProvider instance.
 * </p>
 */
public class ConnectionProviderFactory implements Observer {

	/**
	 * Created eagerly, so getInstance needs no locking. The providers themselves exist only after
	 * update has received a ConfigurationInfo.
	 */
	private static ConnectionProviderFactory instance = new ConnectionProviderFactory();

	private Map mapConnectionProvider;

	private ConnectionProvider defaultConnectionProvider;

	private String defaultConnectionIdentifier;

	private ConnectionProviderFactory() {
	}

	/**
	 * Get this singleton instance of <code>ConnectionProviderFactory</code>.
	 *
	 * @return ConnectionProviderFactory: this singleton instance of <code>ConnectionProviderFactory</code>
	 */
	public static ConnectionProviderFactory getInstance() {
		return instance;
	}

	/**
	 * Rebuilds every provider on each configuration change. Clearing the map drops identifiers
	 * that are no longer configured. The default provider is created separately, so it is a
	 * different instance from the map entry under the same identifier.
	 */
	private void init(ConfigurationInfo ci) {
		if(mapConnectionProvider == null) {
			mapConnectionProvider = new HashMap();
		}else{
			mapConnectionProvider.clear();
		}

		defaultConnectionIdentifier = ci.getDefaultDatabaseConnectionInfo().getIdentifier();
		defaultConnectionProvider = createProvider(ci.getDefaultDatabaseConnectionInfo());

		Iterator it = ci.getDatabaseConnectionInfoIdentifiers();
		while (it.hasNext()) {
			String identifier = (String) it.next();
			DatabaseConnectionInfo dbConnInfo = ci.getDatabaseConnectionInfo(identifier);

			// Keyed by the info's own identifier, not the iterator value. Lookups compare exact,
			// case-sensitive strings.
			mapConnectionProvider.put(dbConnInfo.getIdentifier(), createProvider(dbConnInfo));
		}
	}

	private ConnectionProvider createProvider(DatabaseConnectionInfo dbConnInfo) {
		ConnectionProvider provider;

		// JNDI entries need only the lookup name. Every other entry is treated as JDBC and gets
		// driver, URL, user and password.
		if(dbConnInfo.isJndiConnectionType()) {
			ConnectionProviderJNDI jndiProvider = new ConnectionProviderJNDI();
			jndiProvider.setDataSourceName(dbConnInfo.getJndiName());

			provider = jndiProvider;
		}else{
			ConnectionProviderJDBC jdbcProvider = new ConnectionProviderJDBC();

			jdbcProvider.setDriverClass(dbConnInfo.getDriverClass());
			jdbcProvider.setUrl(dbConnInfo.getUrl());
			jdbcProvider.setUserName(dbConnInfo.getUserName());
			jdbcProvider.setUserPassword(dbConnInfo.getUserPassword());

			provider = jdbcProvider;
		}

		return provider;
	}

	/**
	 * Get the <code>ConnectionProvider</code> instance according to the appointed database connection identifier.
	 * @param identifier the appointed database connection identifier.
	 * @return	ConnectionProvider, the corresponding <code>ConnectionProvider</code> instance
	 * @see com.evtetec.db.xconnection.ConnectionFactory
	 */
	public ConnectionProvider getConnectionProvider(String identifier) {
		// While a default provider is held, the default identifier bypasses the map. When it is
		// null, the map entry is returned and kept as the new default.
		if (defaultConnectionIdentifier.equals(identifier) && (defaultConnectionProvider != null)) {
			return defaultConnectionProvider;
		}

		ConnectionProvider cp = (ConnectionProvider) mapConnectionProvider.get(identifier);
		if(defaultConnectionIdentifier.equals(identifier)) {
			defaultConnectionProvider = cp;
		}

		return cp;
	}

	public void update(Observable o, Object arg) {
		// Notifications whose argument is not a ConfigurationInfo are ignored, and the current
		// providers stay in place.
		if(arg instanceof ConfigurationInfo){
			init((ConfigurationInfo)arg);
		}
	}
}
