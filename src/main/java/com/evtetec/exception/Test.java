/*
 * Turns any parse failure of the given text, such as "abc", into an ApplicationException with code
 * 500.
 */
package com.evtetec.exception;

import java.io.FileNotFoundException;

public class Test {
	public String TestError(String num) throws ApplicationException, FileNotFoundException{
		try {
			Integer.parseInt(num);
			return "";
		} catch (Exception ex) {
			throw new ApplicationException(500);
		}
	}
}
