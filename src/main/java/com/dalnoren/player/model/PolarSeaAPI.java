/*
 * Retrofit interface for episode data. episodes() and episode() parse JSON into a DynamicResponse;
 * captions() returns the raw Response for an .srt file. Each {name} segment takes the matching
 * @Path argument, and results arrive through the callback.
 */
package com.dalnoren.player.model;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface PolarSeaAPI {

	@GET("/permanent/future/polar-sea/mobile/episodes.json")
    void episodes(Callback<DynamicResponse> callback);

	@GET("/permanent/future/polar-sea/mobile/{episode}/info.json")
    void episode(@Path("episode") String id, Callback<DynamicResponse> callback);

	@GET("/permanent/future/polar-sea/mobile/{episode}/{lang}/{type}.srt")
    void captions(@Path("episode") String id, @Path("lang") String lang, @Path("type") String type,
    		Callback<Response> callback);
}
