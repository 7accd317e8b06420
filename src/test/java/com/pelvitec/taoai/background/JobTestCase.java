package com.pelvitec.taoai.background;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.LoginActivity;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.Robolectric;

/**
 * Tests of issue 11's jobs: a login made on the login screen, and the server's own view of its data.
 */
public abstract class JobTestCase extends AppTestCase {

	/** Logs in on LoginActivity with the seed password and waits until it closes. */
	protected void login(String mobile) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.al_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.al_passowrd)).setText("123456");
		login.findViewById(R.id.al_login).performClick();
		// Login finishes asynchronously and closes its screen when done.
		waitUntil(() -> login.isFinishing());
	}

	/** Calls the server directly (as another device would) with name, value pairs. */
	protected JsonObject post(String api, String... fields) throws Exception {
		// Fields are name, value pairs, and an odd count throws at fields[i + 1]. Only values are
		// URL-encoded, so names must already be safe in a form.
		StringBuilder body = new StringBuilder("api=" + api);
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// Reading the response sends the request. The reply must be a JSON object, or
		// getAsJsonObject throws.
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}
}
