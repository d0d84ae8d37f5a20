package com.rentanix.adlib;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Adlib's HandlerLoader: fetches a URL off the main thread (POST when postData is
 * given) and sends the handler what 0 with the body, or what -1 on failure.
 */
public class HandlerLoader {
	private final Handler mHandler;

	public HandlerLoader(Handler handler) {
		mHandler = handler;
	}

	public void load(final String url, final String postData) {
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				if (postData != null) {
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(postData.getBytes("UTF-8"));
					out.close();
				}
				InputStream in = c.getInputStream();
				String body = new String(in.readAllBytes(), "UTF-8");
				in.close();
				mHandler.sendMessage(Message.obtain(mHandler, 0, body));
			} catch (Exception e) {
				mHandler.sendMessage(Message.obtain(mHandler, -1, e.toString()));
			}
		}).start();
	}
}
