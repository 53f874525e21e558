/*
 * Answers whether a data-source identifier names the master server's data source under
 * multi-tenant mode, reading the shared configuration on every call. Instances carry no state and
 * can be created only through newInstance, because the constructor is private.
 */
package com.evtetec.tenant;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;

/**
 * 租户模式信息：依据 configuration.xml 的 tenant-mode 和 master-server-info 配置，
 * 判断指定数据源是否为多租户模式下主服务器(MasterServer)的数据源。
 * <p>
 * 主服务器数据源中的租户按服务器分布(TS_HORIZON_TENANT.TENANT_SERVER)，
 * 本服务器只加载当前服务器(TS_HORIZON_SERVER.ISCURRENT='1')的租户。
 * </p>
 * 配置示例：<br>
 * &lt;tenant-mode&gt;&lt;multi&gt;true&lt;/multi&gt;...&lt;/tenant-mode&gt;<br>
 * &lt;master-server-info&gt;&lt;db-identifier&gt;horizon&lt;/db-identifier&gt;&lt;/master-server-info&gt;
 */
public class HzTenantInfo {

	//master-server-info中主服务器数据源标识的配置项名称
	public static final String MASTER_DB_IDENTIFIER = "db-identifier";

	private HzTenantInfo() {
	}

	public static HzTenantInfo newInstance() {
		return new HzTenantInfo();
	}

	/**
	 * 是否为多租户模式下主服务器的数据源。
	 * @param dbIdentifier 数据源标识
	 * @return boolean 多租户模式(multi=true)且master-server-info指定的数据源为dbIdentifier时为true
	 */
	public boolean isMastTenant(String dbIdentifier) {
		ConfigurationInfo configInfo = ConfigurationInfoFactory.getConfigurationInfo();
		// Missing configuration or a null identifier yields false rather than an exception.
		if (configInfo == null || dbIdentifier == null) {
			return false;
		}
		// Only the exact lowercase string "true" enables multi-tenant mode; "TRUE" or a missing
		// value yields false.
		if (!"true".equals(configInfo.getTenantInfo("multi"))) {
			return false;
		}
		// The comparison is case-sensitive, and calling equals on dbIdentifier tolerates a null
		// configured value.
		return dbIdentifier.equals(configInfo.getMasterServerInfo(MASTER_DB_IDENTIFIER));
	}
}
