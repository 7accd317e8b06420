/*
 * Shows short or long toasts and tests whether a value counts as empty.
 */
package com.pelvitec.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class ToastUtils {
    
    public static void showShortToast(Context context, String tips) {
        // 0 is the value of Toast.LENGTH_SHORT.
        Toast.makeText(context, tips, 0).show();
    }
    
    public static boolean isEmpty(Object o) {
        // True for null, the empty string, a zero-length object array, or an empty List or Map;
        // anything else, including " " or an empty Set, is false.
        if (o == null || "".equals(o)) {
            return true;
        } else {
            if(o.getClass().isArray()){
                Object[] oa = (Object[])o;
                if(oa.length==0){
                    return true;
                }
            }
            if(o instanceof List<?>){
                return ((List<?>)o).isEmpty();
            }
            if(o instanceof Map<?,?>){
                return ((Map<?,?>)o).isEmpty();
            }
            return false;
        }
    }
    
    public static boolean isEmpty2(Object o) {
        // Gives exactly the isEmpty result.
        return isEmpty(o);
    }
    
    public static void showLongToast(Activity context, String message){
     Toast toast = Toast.makeText(context, message,
     Toast.LENGTH_LONG);   
     toast.show();
  }  
    
    
}
