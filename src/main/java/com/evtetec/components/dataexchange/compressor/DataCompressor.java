/*
 * Contract for a configurable pair of inverse transforms, compress and decompress, over arbitrary
 * objects.
 */
package com.evtetec.components.dataexchange.compressor;

import com.evtetec.components.dataexchange.DataExchangeConfigParams;

public interface DataCompressor extends DataExchangeConfigParams{

	public Object compress(Object obj);
	public Object decompress(Object obj);
	
}
