/*
 * Helpers for local files: an existence check that treats null or blank paths as absent, a stream
 * copy between two File objects, and creation of a directory under external storage. Failures come
 * back as return values and printed stack traces, not thrown exceptions.
 */
package com.pelvitec.app.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("WorldWriteableFiles")
public class FileUtils {

	private static String TAG = FileUtils.class.getSimpleName();

	/**
	 * 判断文件是否存在。
	 * 
	 * @param fileName
	 *            文件路径。
	 * @return 是否存在。
	 */
	public static boolean fileExists(String fileName) {
		boolean exists = false;
		// Whitespace-only names count as absent, so "  " returns false without touching the file
		// system.
		if (fileName != null && !"".equals(fileName.trim())) {
			File file = new File(fileName);
			exists = file.exists();

		}
		return exists;
	}

	/**
	 * Returns true only if the source exists and every read, write and close succeeds; an existing
	 * target file is overwritten.
	 */
	public static boolean copyFile(File oldFile, File newFile) {
		boolean bRet = true;
		FileInputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			// A missing source returns false without creating the target.
			bRet = oldFile.exists();
			if (bRet) {
				inStream = new FileInputStream(oldFile); // 读入原文件
				fs = new FileOutputStream(newFile);

				byte[] buffer = new byte[1444];
				int byteread = 0;
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}

				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			bRet = false;

		} finally {
			if (inStream != null) {

				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					bRet = false;
				}
			}
			if (fs != null) {

				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
					bRet = false;
				}
			}
		}
		return bRet;
	}

	public static String createExternalDir(String dirPath) {
		// dirPath is appended straight to the storage root, so it needs its own leading separator,
		// e.g. "/app" gives "<root>/app".
		String storagePath = Environment.getExternalStorageDirectory().toString() + dirPath;
		File dirStorage = new File(storagePath);
		if (!dirStorage.exists()) {
			dirStorage.mkdirs();
		}
		return storagePath;
	}
}
