package com.pelvitec.app.util;

public class FloatParser
{
    public static float parseFloatOrDefault(String input, float defaultValue)
    {
        float result = defaultValue;
        try
        {
            // Null input also throws NumberFormatException, so it returns the default.
            result = Float.parseFloat(input);
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
