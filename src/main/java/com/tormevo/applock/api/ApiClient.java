/*
 * Builds one lazily created Retrofit client for the theme API and hands out its ThemeService
 * proxy. The private constructor configures OkHttp with body-level logging, retry on connection
 * failure and a six-second connect timeout, and Gson turns JSON responses into beans.
 */
package com.tormevo.applock.api;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiClient {

    private static ApiClient instance;
    private ThemeService service;
    private ApiClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(logging);
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(6L, TimeUnit.SECONDS);
        builder.addNetworkInterceptor(logging);

        // The base URL comes from the applock.theme.server system property, with a built-in
        // default when it is unset.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("applock.theme.server", "http://www.themes-host.example"))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(ThemeService.class);
    }

    /**
     * Synchronized so that concurrent first calls still create only one client and one service.
     */
    public static synchronized ApiClient getInstance(){
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    public ThemeService getService() {
        return service;
    }
}
