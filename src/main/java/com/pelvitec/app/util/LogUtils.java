/*
 * Writes debug lines through one SLF4J logger, named by the app tag when the class loads.
 */
package com.pelvitec.app.util;

import com.pelvitec.app.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 打印调试信息。
 * 
 */
public class LogUtils {

	private static final Logger logger = LoggerFactory.getLogger(AppConfig.getInstance().getTag());

	/**
	 * Debug级别日志。
	 */
	public static void logDebug(String tag, String message) {
		// A null or blank tag or message drops the line; otherwise it reads
		// "appTag---tag---message".
		if (tag != null && message != null && !"".equals(tag.trim()) && !"".equals(message.trim())) {
		    logger.debug(AppConfig.getInstance().getTag() + "---" + tag + "---" + message);			
		}
	}

}
