/*
 * Static access point returning the ConfigurationInfoImpl singleton through its interface, so
 * callers need not know the implementation class.
 */
package com.evtetec.config;

import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.impl.ConfigurationInfoImpl;

public class ConfigurationInfoFactory {

    public static ConfigurationInfo getConfigurationInfo() {
        return ConfigurationInfoImpl.getInstance();
    }
}
