/*
 * Contract for a configurable pair of inverse transforms, format and unformat, over arbitrary
 * objects.
 */
package com.evtetec.components.dataexchange.formatter;

import com.evtetec.components.dataexchange.DataExchangeConfigParams;

public interface DataFormatter extends DataExchangeConfigParams{

	public Object format(Object obj);
	public Object unformat(Object obj);
	
}
