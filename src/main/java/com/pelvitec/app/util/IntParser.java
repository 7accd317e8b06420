/*
 * Parses a decimal int, falling back to defaultValue and printing the trace on null or malformed
 * input such as "12a".
 */
package com.pelvitec.app.util;

public class IntParser {

	public static int parseIntOrDefault(String input, int defaultValue)
	{
		int result = defaultValue;
		try
		{
			result = Integer.parseInt(input);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
