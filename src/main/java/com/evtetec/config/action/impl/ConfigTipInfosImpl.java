package com.evtetec.config.action.impl;

import com.evtetec.config.action.ConfigTipInfos;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the default implementation of <code>ConfigTipInfos</code>.
 */
public class ConfigTipInfosImpl implements ConfigTipInfos{

    private static final long serialVersionUID = 1L;

    /**
     * ConfigTipInfos的实例
     */
    private static ConfigTipInfosImpl instance = new ConfigTipInfosImpl();

    /**
     * key: 提示信息的name
     * value: 提示信息的内容
     */
    private Map mapConfigTipInfos = new HashMap(0);

    private ConfigTipInfosImpl(){}

    /**
     * Get a ConfigTipInfosImpl object.
     * @return ConfigTipInfosImpl
     */
    public static ConfigTipInfosImpl getInstance() {
        return instance;
    }

    /**
     * 获取提示信息.
     * @return 提示信息Map
     */
    public Map getConfigTipInfos() {
        // Returns the stored map itself, not a copy, so changes by callers affect every user of
        // the singleton.
        return mapConfigTipInfos;
    }

    /**
     * 设置提示信息.
     * @param mapInputConfigTipInfo 提示信息Map
     */
    public void setConfigTipInfos(Map mapInputConfigTipInfo) {
        if(mapInputConfigTipInfo != null)
        {
            // Keeps the caller's map directly, so later changes to it are visible here. A null map
            // is replaced by an empty one.
            mapConfigTipInfos = mapInputConfigTipInfo;
        }
        else
        {
            mapConfigTipInfos = new HashMap(0);
        }
    }
}
