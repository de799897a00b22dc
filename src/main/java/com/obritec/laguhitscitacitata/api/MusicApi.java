/*
 * Retrofit declarations for the remote music API, each returning the raw ResponseBody so callers
 * parse the payload themselves. Relative paths resolve against the base URL set when Retrofit
 * builds the interface, and an @Url argument replaces that base entirely.
 */
package com.obritec.laguhitscitacitata.api;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface MusicApi
{
    /**
     * Unlike fetchFromUrl, this sends no Referer header.
     */
    @GET
    Call<ResponseBody> fetchSearchUrl(@Url String url);

    /**
     * Each map entry becomes one query parameter; the map's iteration order sets their order in
     * the URL.
     */
    @GET("api_search.php")
    @Headers("Referer: com.obritec.laguhitscitacitata")
    Call<ResponseBody> searchApi(@QueryMap HashMap<String, String> params);

    @GET
    @Headers("Referer: com.obritec.laguhitscitacitata")
    Call<ResponseBody> fetchFromUrl(@Url String url);

    @GET("api.php")
    @Headers("Referer: com.obritec.laguhitscitacitata")
    Call<ResponseBody> fetchApiData(@QueryMap HashMap<String, String> params);

    /**
     * Sends no Referer header, unlike the api.php and api_search.php calls.
     */
    @GET("tracks")
    Call<ResponseBody> fetchTracks(@QueryMap HashMap<String, String> params);
}
