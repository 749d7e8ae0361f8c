package com.lormerex.sohozload.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads what the app keeps in its SharedPreferences: the signed-in reseller's token, which the
 * sign-in screen stores under "logger_token" in the "store_management" preferences.
 */
public class StoreManagement {

    private SharedPreferences sharedPreferences;

    private StoreManagement(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("store_management", Context.MODE_PRIVATE);
    }

    public static StoreManagement getInstance(Context context) {
        return new StoreManagement(context);
    }

    public String getLoggerToken() {
        return sharedPreferences.getString("logger_token", null);
    }
}
