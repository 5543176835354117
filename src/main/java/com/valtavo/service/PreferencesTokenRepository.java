/*
 * Persists the API access token under one key in a multi-process preferences file, so the API
 * client can store, read, check and clear it from more than one process.
 */
package com.valtavo.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.caketube.TokenRepository;

/**
 * Simple SharedPreferences TokenStorage implementation
 */
public class PreferencesTokenRepository implements TokenRepository {

    private static final String KEY_ACCESS_TOKEN = "com.anchorfree.caketubesdk.KEY_ACCESS_TOKEN";

    private final SharedPreferences preferences;

    public PreferencesTokenRepository(Context context){
        // Multi-process, so the VPN service process reads the same token.
        preferences = context.getSharedPreferences("com.northghost.caketube.prefs", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void store(String token) {
        preferences.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    @Override
    public String getAccessToken() {
        // A missing token comes back as an empty string rather than null, which isValid treats as
        // not logged in.
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public void reset() {
        // Removing the key makes the next getAccessToken return the empty default.
        preferences.edit().remove(KEY_ACCESS_TOKEN).apply();
    }
}
