package com.pelvitec.app.util;

public class FloatParser
{
    public static float parseFloatOrDefault(String input, float defaultValue)
    {
        float result = defaultValue;
        try
        {
            // Null input throws NullPointerException, which also returns the default.
            result = Float.parseFloat(input);
        }
        catch(NumberFormatException | NullPointerException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
