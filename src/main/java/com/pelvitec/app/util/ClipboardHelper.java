package com.pelvitec.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardHelper
{
	private Context context;
	private static ClipboardHelper instance;
	
	/**
	 * The first caller's context is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static ClipboardHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ClipboardHelper(context);
		}
		return instance;
	}

	public ClipboardHelper(Context context)
	{
		this.context = context;
	}

	/**
	 * Method to decide which copy text should be used.
	 * 
	 * @param text
	 *            Text to be copied to clipboard.
	 */
	public void copyText(String text)
	{
		// API 11 introduced android.content.ClipboardManager; older devices only have the
		// android.text version.
		if (Build.VERSION.SDK_INT < 11)
		{
			copyTextLegacy(text);
		}
		else
		{
			copyTextModern(text);
		}
	}

	/**
	 * Method to copy text using 'old' legacy ClipboardManager, which is deprecated in Android API 11 or newer.
	 * 
	 * @param text
	 *            Text to be copied to clipboard.
	 */
	@SuppressWarnings("deprecation")
	private void copyTextLegacy(String text)
	{
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	/**
	 * Method to copy text using new ClipboardManager, which is available in Android API 11 or newer.
	 * 
	 * @param text
	 *            Text to be copied to clipboard.
	 */
	@SuppressLint("NewApi")
	private void copyTextModern(String text)
	{
		// On API 11 and newer the returned service is the android.content class, so this cast
		// matches the runtime type.
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
}
