package com.pelvitec.app;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Maps server error codes to the text shown to the user.
 */
public class ErrorMessageManager {
	private static ErrorMessageManager instance;

	private HashMap<Integer, String> messages = new HashMap<Integer, String>();

	/**
	 * One table for the process; the context is not kept, so callers may pass null.
	 */
	public static ErrorMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ErrorMessageManager();
		}
		return instance;
	}

	public void putMessage(int code, String message) {
		// A later put for the same code replaces the earlier text.
		messages.put(code, message);
	}

	/**
	 * Shows the registered text for the code, or the server's own message when the code has none.
	 */
	public void showError(Activity activity, int code, String msg) {
		// Registered text takes precedence over the server's message.
		String message = messages.get(code);
		if (message == null) {
			message = msg;
		}
		// When neither text exists, nothing is shown.
		if (message != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}
}
