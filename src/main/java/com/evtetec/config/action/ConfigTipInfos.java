/*
 * Exposes the configured tip entries as one Map.
 */
package com.evtetec.config.action;

import java.util.Map;

public interface ConfigTipInfos {

    Map getConfigTipInfos();

}
