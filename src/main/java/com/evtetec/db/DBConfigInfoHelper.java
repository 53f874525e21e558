/*
 * Reads per-database settings from the configuration object returned by ConfigurationInfoFactory,
 * fetching it again on every call and looking up the connection entry by identifier. The three
 * identifier-keyed getters share one pattern: they return the requested field when an entry
 * matches and throw InvalidIdentifierException otherwise. The default-identifier getter behaves
 * differently: it prints a message and returns null. Access calls it when the tenant settings
 * supply no tenant code.
 */
package com.evtetec.db;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.DatabaseConnectionInfo;
import com.evtetec.db.xconnection.InvalidIdentifierException;

/**
 * 为持久化层提供参数；因 {@link ConfigurationInfo} 在整个生命周期只存在一个实例；
 * 本类只能被持久化层内对象调用；<i>Access </i>调用
 */
public class DBConfigInfoHelper {

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private DBConfigInfoHelper(){}
	
	/**
	 * 根据数据库标识获取数据库系统标识，如：oracle、sqlserver、
	 * @param identifier 数据库标识
	 * @return database_type
	 * @throws InvalidIdentifierException
	 */
	public static String getDatabaseType(String identifier) throws InvalidIdentifierException{
		
		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		DatabaseConnectionInfo dbConnInfo = configInfo.getDatabaseConnectionInfo(identifier);
		// A null entry means no configured connection matches this exact identifier, so control
		// falls through to the exception.
		if(null!=dbConnInfo ){
			
			return dbConnInfo.getDatabaseType();
		}
		
		throw new InvalidIdentifierException("没有相应标识对应的数据库配置信息；请注意该标识区分大小写。(No suited db-config-info with the appointed identifier; Attention: the identifier is sensitive case)。identifier："+identifier);
	}
	
	/**
	 * 获取缺省数据库标识
	 * @return
	 */
	public static String getDefaultDatabaseIdentifier(){
		
		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		DatabaseConnectionInfo dbConnInfo = configInfo.getDefaultDatabaseConnectionInfo();
		if(null!=dbConnInfo)
		{
			return dbConnInfo.getIdentifier();
		}
		// Returns null instead of throwing; Access.getDefDbIdentifier passes that null on as the
		// database identifier for the query or update it delegates.
		System.out.println("[com.evtetec.db.DBConfigInfoHelper][getDefaultDatabaseIdentifier()] 未获得默认数据库标识，原因未知。");
		return null;
	}
	
	/**
	 * 返回数据库配置数据，大对象处理器类全名(lob_processor_class)<br/>
	 * @param identifier 数据库标识
	 * @return
	 * @throws InvalidIdentifierException
	 */
	public static String getLobProcessorClass(String identifier) throws InvalidIdentifierException{
		
		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		
		DatabaseConnectionInfo dbConnInfo = configInfo.getDatabaseConnectionInfo(identifier);
		// Same lookup as getDatabaseType; only the field returned differs.
		if(null!=dbConnInfo)
		{
			
			return dbConnInfo.getLobProcessorClass();
		}
		throw new InvalidIdentifierException("没有相应标识对应的数据库配置信息；请注意该标识区分大小写。(No suited db-config-info with the appointed identifier; Attention: the identifier is sensitive case)。identifier："+identifier);
	}
	
	/**
	 * 返回数据库配置数据，大对象处理器缓冲数据大小(lob_buffer_size)
	 * @param identifier 数据库标识
	 * @return
	 * @throws InvalidIdentifierException
	 */
	public static int getLobBufferSize(String identifier) throws InvalidIdentifierException{
		
		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		DatabaseConnectionInfo dbConnInfo = configInfo.getDatabaseConnectionInfo(identifier);
		if(null!=dbConnInfo)
		{

			// Returned as the int the connection entry holds, with no range check here.
			return dbConnInfo.getLobBufferSize();
		}
		throw new InvalidIdentifierException("没有相应标识对应的数据库配置信息；请注意该标识区分大小写。(No suited db-config-info with the appointed identifier; Attention: the identifier is sensitive case)。identifier："+identifier);
	}
	
}
