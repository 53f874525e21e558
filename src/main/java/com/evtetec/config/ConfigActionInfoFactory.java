/*
 * Static lookups by name into the action and global-result maps of the ConfigActionsImpl
 * singleton; each returns null when the map is not loaded or has no entry for the name.
 */
package com.evtetec.config;

import com.evtetec.config.action.ConfigActionInfo;
import com.evtetec.config.action.ResultInfo;
import com.evtetec.config.action.impl.ConfigActionsImpl;

import java.util.Map;

public class ConfigActionInfoFactory {

    public static ConfigActionInfo getConfigActionInfo(String name) {
        Map actions = ConfigActionsImpl.getInstance().getConfigActions();
        return actions == null ? null : (ConfigActionInfo) actions.get(name);
    }

    public static ResultInfo getGlobalResultInfo(String name) {
        Map results = ConfigActionsImpl.getInstance().getGlobalResults();
        return results == null ? null : (ResultInfo) results.get(name);
    }
}
