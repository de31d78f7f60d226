/*
 * Declares Retrofit endpoints: a theme listing whose map entries become query parameters, and a
 * download from an absolute URL.
 */
package com.tormevo.applock.api;

import com.tormevo.applock.bean.ThemeResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface ThemeService {

    @GET("/api/getThemes.php")
    Call<ThemeResponse> getThemes(@QueryMap Map<String, String> args);

    /**
     * Streaming leaves the body unbuffered so a large archive can be read incrementally.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadTheme(@Url String themeUrl);
}
