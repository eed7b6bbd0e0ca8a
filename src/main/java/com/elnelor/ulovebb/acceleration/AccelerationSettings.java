/*
 * Persists the user's acceleration request in private shared preferences and combines it with a
 * device capability check. toggle always allows turning off, but stores on only when supported,
 * otherwise returning UNSUPPORTED and leaving the flag off.
 */
package com.elnelor.ulovebb.acceleration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.webkit.WebViewFeature;

public final class AccelerationSettings {
    static final String PREFERENCES = "ulovebb_acceleration";
    private static final String ENABLED = "enabled";

    public enum ToggleResult { ENABLED, DISABLED, UNSUPPORTED }

    private AccelerationSettings() {}

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext()
            .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isRequestedEnabled(Context context) {
        return preferences(context).getBoolean(ENABLED, false);
    }

    public static boolean isSupported() {
        // Requires Android 9 and a WebView that supports proxy overrides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        try {
            return WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE);
        } catch (RuntimeException | LinkageError problem) {
            return false;
        }
    }

    /** The effective state: the persisted request and a capable WebView both matter. */
    public static boolean isEnabled(Context context) {
        return isRequestedEnabled(context) && isSupported();
    }

    public static ToggleResult toggle(Context context) {
        SharedPreferences preferences = preferences(context);
        // Disabling does not depend on support, so a stored request can always be cleared.
        if (preferences.getBoolean(ENABLED, false)) {
            preferences.edit().putBoolean(ENABLED, false).apply();
            return ToggleResult.DISABLED;
        }
        if (!isSupported()) return ToggleResult.UNSUPPORTED;
        preferences.edit().putBoolean(ENABLED, true).apply();
        return ToggleResult.ENABLED;
    }

}
