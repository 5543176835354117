/*
 * Persists the API's credentials as one Gson JSON string under a single preference key, so each
 * store replaces the previous value and reset deletes it. Both edits use apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.valtavo.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.google.gson.Gson;

/**
 * Simple SharedPreferences CredentialsRepository implementation, the credentials stored as JSON
 */
public class CredentialsStore implements CredentialsRepository {

    private static final String KEY_CREDENTIALS = "com.anchorfree.caketubesdk.KEY_CREDENTIALS";

    private final SharedPreferences preferences;

    public CredentialsStore(Context context) {
        // Multi-process, as for PreferencesTokenRepository.
        preferences = context.getSharedPreferences("com.northghost.caketube.prefs", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void store(Credentials credentials) {
        // A new Gson is made on each call; this class only writes the JSON and never reads it
        // back.
        preferences.edit().putString(KEY_CREDENTIALS, new Gson().toJson(credentials)).apply();
    }

    @Override
    public void reset() {
        preferences.edit().remove(KEY_CREDENTIALS).apply();
    }
}
