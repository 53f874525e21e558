package com.evtetec.config.action.impl;

import com.evtetec.config.action.ConfigActionInfo;
import com.evtetec.config.action.ConfigActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the default implementation of <code>ConfigActions</code>.
 */
public class ConfigActionsImpl implements ConfigActions {

    // ConfigActionsImpl对象
    private static ConfigActionsImpl instance = new ConfigActionsImpl( );

    /**
     * Map to hold all actions.
     * key: Action名称; value: ConfigActionInfo
     */
    private Map mapConfigActions;

    /**
     * The Map that holds global results.
     * key: 全局结果的名称; value: ResultInfo
     */
    private Map mapGlobalResults;

    private ConfigActionsImpl( ) { }

    /**
     * Get a ConfigActionsImpl object.
     * @return ConfigActionsImpl
     */
    public static ConfigActionsImpl getInstance( ) {
        return instance;
    }

    /**
     * Get all configured actions.
     * @return a <code>Map</code> that has all configured actions
     */
    public Map getConfigActions( ) {
        if (mapConfigActions == null) {
            mapConfigActions = new LinkedHashMap(0);
        }
        // Read-only view. Callers must go through setConfigActions to change the actions.
        return Collections.unmodifiableMap(mapConfigActions);
    }

    /**
     * Set all configured actions.
     * @param actions a <code>Map</code> that has all configured actions
     */
    public void setConfigActions(Map actions) {
        mapConfigActions = actions;
        if (actions == null || actions.isEmpty()) {
            mapConfigActions = new LinkedHashMap(0);
            return;
        }

        List lstActionNames = new ArrayList(actions.size());
        Iterator it = actions.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            lstActionNames.add(name);
        }
        // Natural String order, which is case-sensitive: "Zeta" sorts before "alpha".
        Collections.sort(lstActionNames, new Comparator() {
            public int compare(Object name1,Object name2) {
                String actionName1 = (String) name1;
                String actionName2 = (String) name2;
                return actionName1.compareTo(actionName2);
            }
        });

        // Rebuilt into a LinkedHashMap so that iteration follows the sorted names. The caller's
        // map is not kept.
        Map m = new LinkedHashMap(lstActionNames.size());
        int size = lstActionNames.size();
        for (int i = 0; i < size; i++) {
            String name = (String) lstActionNames.get(i);
            m.put(name, actions.get(name));
        }

        mapConfigActions = m;
    }

    /**
     * Get all configured global results.
     * @return a <code>Map</code> that has all configured global results
     */
    public Map getGlobalResults( ) {
        if (mapGlobalResults == null) {
            mapGlobalResults = new LinkedHashMap(0);
        }
        // Read-only view. getResultInfo in ConfigActionInfoImpl reads its fallbacks from here.
        return Collections.unmodifiableMap(mapGlobalResults);
    }

    /**
     * Set global location results.
     * @param globalResults a <code>Map</code> that contains all global locations
     */
    public void setGlobalResults(Map globalResults) {
        // Stored as given, without sorting or copying. A null map becomes empty on the next read.
        mapGlobalResults = globalResults;
    }

    /**
     * Get the configuration information for an action name.
     *
     * @param name the action name
     * @return the configuration information for this action, or null if none
     */
    public ConfigActionInfo getConfigActionInfo(String name) {
        // Calling this before setConfigActions or getConfigActions fails with a
        // NullPointerException. An unknown name gives null.
        return (ConfigActionInfo) mapConfigActions.get(name);
    }

}
