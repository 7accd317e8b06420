/*
 * Parses a decimal long: "42" gives 42, while null, "" or "4.2" print a stack trace and return
 * defaultValue.
 */
package com.pelvitec.app.util;

public class LongParser
{
    public static long parseLongOrDefault(String input, long defaultValue)
    {
        long result = defaultValue;
        try
        {
            result = Long.parseLong(input);
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
