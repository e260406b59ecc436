/*
 * Touch-driven full-screen panorama video player. onCreate reads the URL, slug and optional
 * parcelled VideoData from the intent extras. It then wires the fullscreen controller, overlay and
 * panorama view through shared helper runnables, and starts loading the title image and both
 * caption tracks; onPostCreate opens the video afterwards. The activity is also the PlayerControl
 * that forwards play, pause and seek to the panorama view, and the frame listener that schedules
 * overlay updates. Stopping releases the player and finishes the activity.
 */
package com.dalnoren.player.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.facebook.AppEventsLogger;
import com.dalnoren.player.fullscreen.FullscreenController;
import com.dalnoren.player.fullscreen.PlayerControl;
import com.dalnoren.player.model.PolarSeaAPI;
import com.dalnoren.player.model.VideoData;
import com.dalnoren.player.view.Captions;
import com.dalnoren.player.view.FrameUpdateListener;
import com.dalnoren.player.view.PanoramaView;
import com.dalnoren.player.view.PlayerControlsView;
import com.dalnoren.polarsea.R;

import org.parceler.Parcels;

import retrofit.RestAdapter;

public class PanoramaActivity extends Activity implements PlayerControl, FrameUpdateListener {

    private static String TAG = "PanoramaActivity";

    FullscreenController controller = null;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();

    PanoramaView panoramaView;
    ImageView instructionsView;
    ProgressBar progressBar;
    ImageView titleView;
    Captions subtitles;
    Captions infoTitles;
    PlayerControlsView overlay;

    private RestAdapter restAdapter;
    private PolarSeaAPI api;

    long startTime = System.currentTimeMillis();

    private String videoUrl;
    private String slug;
    private VideoData videoData;

    /**
     * Asks for one caption track for the current slug and locale, and CaptionsCallback later
     * applies the result to the given view. This needs api and slug, which onCreate sets before
     * calling it.
     */
    private void loadCaptions(final String type,final Captions view) {
        api.captions(slug, getCurrentLocale(), type, new CaptionsCallback(this, view));
    }

    protected void prepareVideo() {

        // A failure here is logged and closes the screen, as there is no video to show.
        try {
            panoramaView.setDataSource(videoUrl);
        } catch(Throwable e) {
            Log.d("Activity", "Cannot open " + videoUrl, e);
            finish();
        }

        // The initial heading is applied only when the intent carried parcelled video data;
        // otherwise the view keeps its default yaw.
        if (videoData != null)
            panoramaView.setYawOffset(videoData.initialYaw);
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Wraps the base context so that inflated views use the font configured in onCreate.
        super.attachBaseContext(new uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper(newBase));
    }


    /**
     * The capabilities reported to the controls are fixed: pause and both seek directions are
     * allowed, the buffer percentage is 0, and the player never reports fullscreen.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Comes from a string resource, so the captions and title image follow the app's resource
     * locale, not the device setting.
     */
    public String getCurrentLocale() {
        return getString(R.string.locale);
    }

    @Override
    public int getCurrentPosition() {
        return panoramaView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return panoramaView.getDuration();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return this.panoramaView.isPlaying();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault("fonts/Gotham-Medium.ttf", R.attr.fontPath);

        Bundle extras = getIntent().getExtras();

        videoUrl = extras.getString("url");
        slug = extras.getString("slug");

        // A missing or unreadable parcel is ignored and leaves videoData null; the plain extras
        // are then the only source.
        try {
            videoData = Parcels.unwrap(extras.getParcelable("video_data"));
        } catch(Throwable e) {
            // Do nothing
        }

        // A slug in the parcelled data overrides the plain extra, and tracking, captions and the
        // title image all use the result.
        if (videoData != null && videoData.slug != null)
            slug = videoData.slug;

        DalnorenApp.trackScreen(this, "/videos/"+ slug);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Window features must be requested before setContentView; otherwise the platform throws.
        window.requestFeature(Window.FEATURE_RIGHT_ICON);
        setContentView(R.layout.activity_panorama);

        FrameLayout anchorLayout = (FrameLayout) findViewById(R.id.anchor_layout);

        controller = FullscreenController.createController(this, anchorLayout, 6);
        controller.setup();

        // One touch runnable, which holds the hide runnable, is handed to the controller callback,
        // the overlay and the panorama view, so all three use the same show logic.
        final PanoramaHideRunnable hideRunnable = new PanoramaHideRunnable(this);

        PanoramaTouchRunnable panoramaTouchRunnable = new PanoramaTouchRunnable(this, hideRunnable);

        controller.setCallback(new VisibilityRunnableCallback(this, panoramaTouchRunnable));
        controller.enterFullscreen();

        overlay = new PlayerControlsView(this);
        overlay.setShowRunnable(panoramaTouchRunnable);

        progressBar = (ProgressBar) findViewById(R.id.activity_indicator);

        panoramaView  = (PanoramaView) findViewById(R.id.fullscreen_content);
        instructionsView = (ImageView) findViewById(R.id.instructions);
        titleView = (ImageView)findViewById(R.id.episode_title);
        subtitles = (Captions)findViewById(R.id.subtitles);
        infoTitles = (Captions)findViewById(R.id.infotitles);

        // The activity is passed in as the playback options, so the view queries the PlayerControl
        // methods of this class.
        panoramaView.setPlaybackOptions(this);
        panoramaView.setPlayerListener(new PanoramaControllerListener(this, anchorLayout));
        panoramaView.setShowRunnable(panoramaTouchRunnable);

        // Separate client from the list fragment's, built against the same media endpoint.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://media.example")
                .build();

        api = restAdapter.create(PolarSeaAPI.class);


        String titleUrl = "http://media.example/permanent/future/polar-sea/mobile/"+ slug +"/"+ getCurrentLocale() +"/title.png";
        Picasso.with(this).load(titleUrl).into(titleView);

        loadCaptions("subtitles", subtitles);
        loadCaptions("infotitles", infoTitles);

    }

    @Override
    public void onFrameUpdate( double seconds ) {
        // Each frame time, in seconds, is posted to the main-thread handler, so the overlay
        // runnable runs on the UI thread whatever thread calls this.
        handler.post(new PanoramaOverlayRunnable(this, seconds));
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoramaView.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        prepareVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoramaView.onResume();
        AppEventsLogger.activateApp(this);
    }

    /**
     * Leaving the screen dismisses the overlay, releases the player and finishes the activity, so
     * playback is never resumed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        overlay.dismiss();
        panoramaView.release();
        finish();
    }

    @Override
    public void pause() {
        panoramaView.pause();
    }

    @Override
    public void seekTo(int milliseconds) {
        // Position is in milliseconds and is passed straight to the panorama view.
        panoramaView.seekTo(milliseconds);
    }

    @Override
    public void start() {
        panoramaView.start();
    }

    @Override
    public void toggleFullScreen() {
        // Do nothing
    }
}
