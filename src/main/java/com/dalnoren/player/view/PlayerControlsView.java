/*
 * Keeps a bottom bar in step with a PlayerControl. showControls makes it visible and starts run(),
 * which reposts itself every 500 ms and refreshes the seek bar, time text and play icon until
 * hideControls removes the pending callback. Play clicks and user drags of the seek bar call into
 * the player and refresh at once, without waiting for the next tick. setAnchorView must place the
 * view in a layout before showing it means anything. release hides the bar, drops the player and
 * detaches the view.
 */
package com.dalnoren.player.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnoren.player.fullscreen.PlayerControl;
import com.dalnoren.polarsea.R;

import java.util.Locale;

/**
 * A controls bar at the bottom of the anchor layout: play/pause, a seek bar and the time, driving
 * a PlayerControl and kept current while shown. A touch on it runs the show runnable, so it stays
 * up.
 */
public class PlayerControlsView
extends FrameLayout
implements Runnable, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * view; run() is reposted there.
     */
    private final Handler handler = new Handler();
    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    private PlayerControl player;
    private Runnable showRunnable;

    public PlayerControlsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.player_controls, this, true);
        this.playButton = (ImageButton) this.findViewById(R.id.controls_play);
        this.seekBar = (SeekBar) this.findViewById(R.id.controls_seek);
        this.timeView = (TextView) this.findViewById(R.id.controls_time);
        this.playButton.setOnClickListener(this);
        // Progress counts thousandths of the duration, so 1000 is the end; updateControls and
        // onProgressChanged both depend on this scale.
        this.seekBar.setMax(1000);
        this.seekBar.setOnSeekBarChangeListener(this);
        // Stays hidden until showControls finds a player to drive.
        this.setVisibility(View.GONE);
    }

    public void setShowRunnable(Runnable runnable) {
        this.showRunnable = runnable;
    }

    public void setMediaPlayer(PlayerControl playerControl) {
        this.player = playerControl;
    }

    public void setAnchorView(FrameLayout anchor) {
        // Re-adding to the same anchor is skipped, and the view leaves any old parent first,
        // because addView throws for a view that already has a parent.
        if (this.getParent() != anchor) {
            if (this.getParent() != null) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /**
     * Shows only once there is a player to drive.
     */
    public void showControls() {
        if (this.player != null) {
            this.setVisibility(View.VISIBLE);
            // Dropping any pending post before run() reposts keeps a single refresh loop, even
            // when showControls is called repeatedly.
            this.handler.removeCallbacks(this);
            this.run();
        }
    }

    public void hideControls() {
        this.setVisibility(View.GONE);
        // Without this, run() would keep reposting itself while hidden.
        this.handler.removeCallbacks(this);
    }

    public void dismiss() {
        this.hideControls();
    }

    /**
     * Lets go of the player and leaves the anchor layout.
     */
    public void release() {
        this.hideControls();
        this.player = null;
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * Brings the controls up to date, then again every half second while shown.
     */
    @Override
    public void run() {
        this.updateControls();
        // Reposts unconditionally, so the loop ends only through removeCallbacks in hideControls.
        this.handler.postDelayed(this, 500);
    }

    private void updateControls() {
        if (this.player == null) {
            return;
        }
        int position = this.player.getCurrentPosition();
        int duration = this.player.getDuration();
        // 1000L makes the product long, so it cannot overflow int. For example, 90,000 ms of
        // 360,000 ms gives 250. A duration of zero or less shows 0 instead of dividing by it.
        this.seekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        this.timeView.setText(formatTime(position) + " / " + formatTime(duration));
        this.playButton.setImageResource(this.player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String formatTime(int milliseconds) {
        // Truncates to whole seconds, so 125,999 ms shows 2:05; minutes are not carried into
        // hours, so 3,725,000 ms shows 62:05.
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Runs before the event is passed on, so a touch anywhere on the bar renews the show
        // state, even if a child consumes the touch.
        if (this.showRunnable != null) {
            this.showRunnable.run();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onClick(View view) {
        if (this.player == null) {
            return;
        }
        if (this.player.isPlaying()) {
            this.player.pause();
        } else {
            this.player.start();
        }
        // Refreshes at once so the icon flips on the click, not up to 500 ms later.
        this.updateControls();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // setProgress in updateControls also fires this callback, with fromUser false; checking it
        // keeps those refreshes from triggering seeks.
        if (fromUser && this.player != null) {
            // Turns thousandths back into milliseconds in long arithmetic: progress 550 on a
            // 10,000 ms video seeks to 5,500.
            this.player.seekTo((int) ((long) this.player.getDuration() * progress / 1000));
            this.updateControls();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
