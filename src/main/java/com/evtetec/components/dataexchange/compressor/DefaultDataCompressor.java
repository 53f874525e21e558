/*
 * Pass-through compressor: both methods return the given object unchanged, so null in gives null
 * out.
 */
package com.evtetec.components.dataexchange.compressor;

import com.evtetec.components.dataexchange.AbstractDataExchangeConfigParams;

public class DefaultDataCompressor extends AbstractDataExchangeConfigParams implements DataCompressor {

	public Object compress(Object obj) {
		return obj;
	}

	public Object decompress(Object obj) {
		return obj;
	}

}
