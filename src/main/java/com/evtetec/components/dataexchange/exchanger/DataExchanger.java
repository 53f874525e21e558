/*
 * Contract for a configurable component that delivers one data object and reports success as a
 * boolean.
 */
package com.evtetec.components.dataexchange.exchanger;

import com.evtetec.components.dataexchange.DataExchangeConfigParams;

public interface DataExchanger extends DataExchangeConfigParams{

	public boolean exchange(Object dataContent);
}
