/*
 * Builds the rows of the video list: a 16:9 thumbnail scaled to the list width, a localized title
 * and a play badge. Entries with a videos map are treated as fetched episodes. Entries without
 * one, such as the fixed entries from EpisodesCallback, get a locale-specific thumbnail and an
 * empty title.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.player.model.VideoData;
import com.dalnoren.polarsea.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Адаптер для показа изображений в списке.
 *
 */
class VideoAdapter extends ArrayAdapter<VideoData> {
    public LayoutInflater inflater;
    final VideoListFragment owner;

    public VideoAdapter(VideoListFragment owner,Activity activity, LayoutInflater aInflater) {

        super(activity, R.layout.video_item, new ArrayList<VideoData>());
        this.owner = owner;
        inflater = aInflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Создание новой строки через inflate

        LinearLayout itemLayout = (LinearLayout) convertView;
        // Recycled rows are reused and only new rows are inflated, so every field below is set on
        // each call to replace the previous item's content.
        if (itemLayout == null) {
            itemLayout = (LinearLayout) inflater.inflate(R.layout.video_item, parent, false);
        }

        ImageView image = (ImageView) itemLayout.findViewById(R.id.video_image);
        TextView label = (TextView) itemLayout.findViewById(R.id.video_label);
        ImageView playImage = (ImageView) itemLayout.findViewById(R.id.play_image);


        VideoData videoData = getItem(position);

        String imageUrl;

        if ( videoData.videos != null) {
            label.setText(videoData.title.get(owner.getLocale()));
            imageUrl = "http://media.example/permanent/future/polar-sea/mobile/"+ videoData.slug +"/640.jpg";
        } else {
            imageUrl = "http://media.example/permanent/future/polar-sea/mobile/"+ videoData.slug +"/"+ owner.getLocale() +"_640.jpg";
            label.setText("");
        }

        // Width is the parent width minus 20 px, and height is 9/16 of that in integer division;
        // for example, a 1080 px parent gives 1060 x 596.
        int w = parent.getWidth() - 20;
        int h = w * 9 / 16;

        Picasso.with(owner.getActivity())
                .load(imageUrl)
                .placeholder(R.drawable.thumbnail_placeholder)
                .resize(w, h)
                .into(image);

        // Gives the badge the same minimum height as the thumbnail.
        playImage.setMinimumHeight(h);

        // The project-link entry shows a transparent image instead of the play badge.
        playImage.setImageResource("polarsea".equalsIgnoreCase(videoData.slug) ? R.drawable.transparent : R.drawable.video_thumb_play_selector);


        return itemLayout;
    }

}
