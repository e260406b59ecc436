/*
 * Video list section. onCreateView attaches a VideoAdapter and click listener, reports the screen
 * view, and requests episodes, which EpisodesCallback later fills in. A tap reaches playVideo,
 * which chooses by slug: the project entry opens a web page, the intro streams in the simple
 * player, and any other episode opens the VR or touch panorama player according to a stored
 * preference.
 */
package com.dalnoren.player.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnoren.player.model.PolarSeaAPI;
import com.dalnoren.player.model.VideoData;
import com.dalnoren.polarsea.R;

import org.parceler.Parcels;

import retrofit.RestAdapter;

/**
 * A scrollable list of the available videos.
 */
public class VideoListFragment extends SectionFragment {

    /**
     * Field initializers build the REST client when the fragment object is created, before any
     * view exists.
     */
    RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint("http://media.example")
            .build();

    PolarSeaAPI api = restAdapter.create(PolarSeaAPI.class);

    VideoAdapter adapter;
    ListView listView;

    final void playVideo(int position)
    {
        VideoData data = adapter.getItem(position);

        String locale = getLocale();

        // If an episode's videos map lacks the current locale, the first key in the map's
        // iteration order is used instead. Entries without a map keep the app locale.
        if (data.videos != null && data.videos.get(locale) == null) {
            for (String key : data.videos.keySet()) {
                locale = key;
                break;
            }
        }

        if ("polarsea".equalsIgnoreCase(data.slug)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.project.example/")));
        } else if ("vrintro".equalsIgnoreCase(data.slug)) {
            Intent intent = new Intent(getActivity(), SimplePlayerActivity.class);
            intent.putExtra("url", "http://media.example/permanent/future/polar-sea/mobile/vrintro/"+
                    locale +"/master.m3u8");
            getActivity().startActivity(intent);

        } else {

            String videoUrl = "http://media.example/permanent/future/polar-sea/mobile/"+ data.slug +"/"+ locale +"/1920.mp4";

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

            // The "vr_mode" flag in "prefs" defaults to false, so the touch player opens until it
            // is set.
            boolean vrMode = sharedPreferences.getBoolean("vr_mode", false);

            final Intent intent = new Intent(getActivity(), vrMode ? PanoramaActivityVR.class : PanoramaActivity.class );

            intent.putExtra("url", videoUrl);
            intent.putExtra("slug", data.slug);
            // Both player activities receive the same extras; of the two, only PanoramaActivity
            // reads video_data.
            intent.putExtra("video_data", Parcels.wrap(data));
            getActivity().startActivity(intent);

        }


    }



    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        listView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.fragment_projects, container, false);

        adapter = new VideoAdapter(this, getActivity(), inflater);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new VideoItemClickListener(this));

        DalnorenApp.trackScreen(getActivity(), "/videos");

        api.episodes(new EpisodesCallback(this));

        return listView;
    }
}
