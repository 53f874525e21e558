/*
 * Static access point returning the SystemConfigInfoImpl singleton as a SystemConfigInfo.
 */
package com.evtetec.config;

import com.evtetec.config.info.SystemConfigInfo;
import com.evtetec.config.info.impl.SystemConfigInfoImpl;

public class SystemConfigInfoFactory {

    public static SystemConfigInfo getSystemConfigInfo() {
        return SystemConfigInfoImpl.getInstance();
    }
}
