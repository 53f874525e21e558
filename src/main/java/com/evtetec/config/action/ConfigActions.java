/*
 * Exposes configured actions and global results as maps, plus a lookup of one action by name.
 */
package com.evtetec.config.action;

import java.util.Map;

public interface ConfigActions {

    Map getConfigActions();

    Map getGlobalResults();

    ConfigActionInfo getConfigActionInfo(String name);

}
