package com.tormevo.applock.api;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import u2be.ufe76;

/**
 * Process-wide holder of one Retrofit-backed ThemeService; build it once and reuse it.
 */
public class ApiClient {

    private static ApiClient instance;
    private ThemeService service;
    private ApiClient() {
        u2be.u640u640.u2bb_2 logging = new u2be.u640u640.u2bb_2();
        logging.ʾ(u2be.u640u640.u2bb_2.u2bb_3.BODY);
        ufe76.u2bc_2 builder = new ufe76.u2bc_2();
        builder.ʻ(logging);
        builder.ˆ(true);
        builder.ʿ(6L, TimeUnit.SECONDS);
        builder.ʼ(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://www.themes-host.example")
                .client(builder.ʽ())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Built once here; getService always returns this same instance.
        service = retrofit.create(ThemeService.class);
    }

    /**
     * Synchronized so concurrent first calls cannot construct two clients.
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
