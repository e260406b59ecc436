/*
 * Plain full-screen player for the URL in the intent extras, using a VideoView behind the shared
 * fullscreen controller. Playback starts in onCreate, PlaybackCompletionListener handles the end
 * of the video, and any pause finishes the activity.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;
import com.dalnoren.player.fullscreen.FullscreenController;
import com.dalnoren.polarsea.R;

public class SimplePlayerActivity extends Activity {

    FullscreenController controller = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both requests come
        // first.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activty_simpleplayer);

        FrameLayout anchorLayout = (FrameLayout) findViewById(R.id.anchor_layout);

        controller = FullscreenController.createController(this, anchorLayout, 6);
        controller.setup();
        controller.setCallback(new SimplePlayerVisibilityListener(this));
        controller.enterFullscreen();

        // Any failure here, such as missing extras, a bad URI or a missing view, is swallowed and
        // leaves the screen open with no video.
        try
        {
            VideoView videoView = (VideoView)findViewById(R.id.video_view);
            String url = getIntent().getExtras().getString("url");

            videoView.setVideoURI(Uri.parse(url));
            videoView.requestFocus();
            videoView.start();

            // The completion listener is attached after start() and receives the activity.
            videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
        } catch (Throwable e) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // Finishing on every pause means an interrupted video is never resumed; returning lands on
        // the previous screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
