/*
 * Wraps the private "funtube" SharedPreferences, and the constructor writes pkgId and deviceId
 * only when they are absent. Because of that, the UUID is created once and every later
 * FuntubePreference reads the same values.
 */
package com.garvalix.funtube;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored values. "pkgId" (this app's package name) and "deviceId" (a random UUID) are
 * stored on first use, so every request sends them.
 */
public class FuntubePreference {

	private SharedPreferences mPref;

	public FuntubePreference(Context context) {
		mPref = context.getSharedPreferences("funtube", Context.MODE_PRIVATE);
		if (!mPref.contains("pkgId")) {
			// commit() writes to disk before it returns, so a getString made right after
			// construction already sees the seeded value.
			mPref.edit().putString("pkgId", context.getPackageName()).commit();
		}
		if (!mPref.contains("deviceId")) {
			mPref.edit().putString("deviceId", UUID.randomUUID().toString()).commit();
		}
	}

	/** "" when the key is not stored. */
	public String getString(String key) {
		return mPref.getString(key, "");
	}
}
