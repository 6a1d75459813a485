package com.fenvotor.android.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client per base URL, built on first use and shared afterwards. The second client
 * (getInstanceSecond) is a separate one with longer timeouts, for requests that make the server
 * wait on the camera.
 */
public class RetrofitClient {
    private static final HashMap<String, RetrofitClient> instances = new HashMap<>();
    private static final HashMap<String, RetrofitClient> secondInstances = new HashMap<>();

    private static final long SECOND_TIMEOUT_SECONDS = 60L;

    private final Api myApi;

    private RetrofitClient(String baseUrl, OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // callers update views from their callbacks: the main thread, as Retrofit gives on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        myApi = retrofit.create(Api.class);
    }

    public static synchronized RetrofitClient getInstance(String baseUrl) {
        RetrofitClient instance = instances.get(baseUrl);
        if (instance == null) {
            instance = new RetrofitClient(baseUrl, new OkHttpClient());
            instances.put(baseUrl, instance);
        }
        return instance;
    }

    public static synchronized RetrofitClient getInstanceSecond(String baseUrl) {
        RetrofitClient instance = secondInstances.get(baseUrl);
        if (instance == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(SECOND_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(SECOND_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(SECOND_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
            instance = new RetrofitClient(baseUrl, client);
            secondInstances.put(baseUrl, instance);
        }
        return instance;
    }

    public Api getMyApi() {
        return myApi;
    }
}
