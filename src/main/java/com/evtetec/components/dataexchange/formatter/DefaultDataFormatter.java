package com.evtetec.components.dataexchange.formatter;

import com.evtetec.components.dataexchange.AbstractDataExchangeConfigParams;

public class DefaultDataFormatter extends AbstractDataExchangeConfigParams implements DataFormatter {

	/**
	 * Returns the same object unchanged, so this step passes data through.
	 */
	public Object format(Object obj) {
		return obj;
	}

	public Object unformat(Object obj) {
		return obj;
	}
	
}
