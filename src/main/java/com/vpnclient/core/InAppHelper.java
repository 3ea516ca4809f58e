/*
 * Process-wide holder created by init with the application context. It stores a single boolean,
 * "purchased", in the private "in_app" preferences. isPurchased defaults to false, and
 * savePurchase only ever sets the flag to true.
 */
package com.vpnclient.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the premium purchase was made, across starts. Only a purchase that the API
 * verified records it.
 */
public class InAppHelper {
    private static InAppHelper instance;
    private final SharedPreferences preferences;

    private InAppHelper(Context context) {
        preferences = context.getSharedPreferences("in_app", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps no activity alive. Calling init again replaces the
        // instance, but the new one reads the same preferences file.
        instance = new InAppHelper(context.getApplicationContext());
    }

    /**
     * Gives null until init has run.
     */
    public static InAppHelper getInstance() {
        return instance;
    }

    public boolean isPurchased() {
        return preferences.getBoolean("purchased", false);
    }

    public void savePurchase() {
        preferences.edit().putBoolean("purchased", true).apply();
    }
}
