/*
 * Passes a list tap to the owning fragment, which chooses the player by the tapped row's position.
 */
package com.dalnoren.player.app;

import android.view.View;
import android.widget.AdapterView;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final VideoListFragment owner;

    VideoItemClickListener(VideoListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.playVideo(position);
    }

}
