package com.lormerex.sohozload.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that talks to the recharge server at BASE_URL. Callbacks run on the main
 * thread, as the dialogs they touch need.
 */
public class ApiClient {

    /** The recharge server; by default the stand-in in stubs/ on this machine. */
    public static String BASE_URL = "http://localhost:8080/";

    public static Retrofit getApi() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
