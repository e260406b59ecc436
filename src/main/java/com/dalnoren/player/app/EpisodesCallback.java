/*
 * Retrofit callback that fills the owning fragment's video list from the episodes response. It
 * places the fetched videos between a fixed intro entry at the top and a project-link entry at the
 * bottom. A failure leaves the list as it was.
 */
package com.dalnoren.player.app;

import com.dalnoren.player.model.DynamicResponse;
import com.dalnoren.player.model.VideoData;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class EpisodesCallback implements Callback {
    final VideoListFragment owner;

    EpisodesCallback(VideoListFragment owner)
    {
        this.owner = owner;
    }

    public void populateList(DynamicResponse response,Response rawResponse)
    {
        // Clearing first makes a repeated response replace the list instead of appending to it.
        // The two fixed entries carry only a slug, and the adapter and click handler branch on
        // that slug.
        owner.adapter.clear();

        VideoData data = new VideoData();
        data.slug = "vrintro";

        owner.adapter.add(data);

        if (response.videos != null)
            owner.adapter.addAll(response.videos);

        data = new VideoData();
        data.slug = "polarsea";

        owner.adapter.add(data);
    }

    @Override
    public void success(Object model, Response response) {
        populateList((DynamicResponse)model, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {

    }
}
