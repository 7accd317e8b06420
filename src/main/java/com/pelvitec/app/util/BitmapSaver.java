/*
 * Decodes the drawable resource resId and writes it as a PNG at quality 100 to filename inside
 * path, deleting any file already there first. The result is true only when compressing, flushing
 * and closing all finish without an IOException.
 */
package com.pelvitec.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
	public static boolean saveBitmap(Context context, int resId, String path, String filename) {
		boolean bRet = false;
		File file = new File(path,filename); 
		if(file.exists()){
			file.delete();
		}
		FileOutputStream out = null; 
		try {
			out = new FileOutputStream(file);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
			out.flush();  
			out.close(); 
			bRet = true;
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure in the final close turns an earlier success into false.
				bRet = false;
			} 
		}
		return bRet;
	}
}
