package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID: tokens are made on the device, one per sender and
 * scope, kept until deleted.
 */
public class InstanceID {
	private final SharedPreferences mPref;

	private InstanceID(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences("standin_instance_id", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/**
	 * The token is made and kept on the device without any network call, where Play services'
	 * InstanceID fetches it from its server.
	 */
	public String getToken(String authorizedEntity, String scope) throws IOException {
		if (authorizedEntity == null || authorizedEntity.length() == 0)
			throw new IOException("INVALID_SENDER");
		String key = authorizedEntity + "/" + scope;
		String token = mPref.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			mPref.edit().putString(key, token).commit();
		}
		return token;
	}

	public void deleteToken(String authorizedEntity, String scope) throws IOException {
		mPref.edit().remove(authorizedEntity + "/" + scope).commit();
	}
}
