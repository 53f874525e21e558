/*
 * Receiver that prints each incoming object to standard output below a timestamped header naming
 * its runtime class, and always reports success.
 */
package com.evtetec.components.dataexchange.receiver;

import com.evtetec.components.dataexchange.AbstractDataExchangeConfigParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataReceiver4Console extends AbstractDataExchangeConfigParams implements DataReceiver
{
	private DateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss SSS]");
	
	public DataReceiver4Console()
	{
	}

	public boolean receive(Object data)
	{
		String dt = dateFormat.format(new Date());
		System.out.println(dt + "[" + this.getClass().getName() + "][receive(Object data)] data:");
		System.out.println(data);
		
		// Returns true even for null data, which println prints as the word null.
		return true;
	}

}
