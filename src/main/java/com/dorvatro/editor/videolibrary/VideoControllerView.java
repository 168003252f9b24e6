package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvatro.editor.reversevideo.R;

import java.util.Locale;

/**
 * The player's controls (rewind, play/pause, forward, share, delete, seek bar and times), shown
 * over the bottom of the anchor view. Handler message 1 hides it, message 2 refreshes the progress.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Package-private so the click listeners and the handler can reach it; it stays null until
     * setMediaPlayer is called.
     */
    MediaPlayerControl player;
    boolean dragging;
    boolean showing;
    ControllerHandler handler = new ControllerHandler(this);
    TextView currentTimeView;
    private FrameLayout anchor;
    private SeekBar progressBar;
    private TextView endTimeView;
    private ImageButton pauseButton;

    public VideoControllerView(final Context aContext) {
        super(aContext);
    }

    public final void setMediaPlayer(final MediaPlayerControl aPlayer) {
        player = aPlayer;
        updatePlayPauseButton();
    }

    /**
     * Builds the controls; show() then adds this view to the bottom of the anchor.
     */
    public final void setAnchorView(final FrameLayout aView) {
        anchor = aView;
        // Clears the previous controls so a second call does not stack them.
        removeAllViews();
        // Inflated with no parent, so the layout parameters come from the addView call below.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, null);
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOnClickListener(new ControllerShowListener(this));
        pauseButton = (ImageButton) root.findViewById(R.id.controller_pause);
        pauseButton.setOnClickListener(new PauseClickListener(this));
        root.findViewById(R.id.controller_rewind).setOnClickListener(new RewindClickListener(this));
        root.findViewById(R.id.controller_forward).setOnClickListener(new ForwardClickListener(this));
        root.findViewById(R.id.controller_share).setOnClickListener(new ShareClickListener(this));
        root.findViewById(R.id.controller_delete).setOnClickListener(new ShowDeleteClickListener(this));
        progressBar = (SeekBar) root.findViewById(R.id.controller_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // Must match the 0..1000 scale used in updateProgress.
        progressBar.setMax(1000);
        currentTimeView = (TextView) root.findViewById(R.id.controller_time_current);
        endTimeView = (TextView) root.findViewById(R.id.controller_time);
        updatePlayPauseButton();
    }

    /** Shows the controls for 3 seconds. */
    public final void show() {
        show(3000);
    }

    /**
     * Shows the controls and hides them after aTimeout ms; 0 keeps them shown until hide().
     */
    public final void show(final int aTimeout) {
        // Added only once, since adding a view that already has a parent throws
        // IllegalStateException.
        if (!showing && anchor != null) {
            updateProgress();
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
        }
        updatePlayPauseButton();
        handler.sendEmptyMessage(2);
        // Drops the earlier hide, so only the latest timeout counts.
        cancelFadeOut();
        if (aTimeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1), aTimeout);
        }
    }

    public final void hide() {
        if (anchor == null) {
            return;
        }
        anchor.removeView(this);
        // Stops the progress refresh; a pending hide message 1 stays queued.
        handler.removeMessages(2);
        showing = false;
    }

    public final boolean isShowing() {
        return showing;
    }

    /** Drops a pending hide. */
    public final void cancelFadeOut() {
        handler.removeMessages(1);
    }

    /**
     * Moves the bar and the times to the player's position; returns the position in ms.
     */
    final int updateProgress() {
        if (player == null || dragging) {
            // While the user drags, the bar is left under their finger.
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // The bar spans 0..1000; for example 15000 of 60000 ms gives 250.
                progressBar.setProgress((int) (1000L * position / duration));
            }
            // Buffer percentage 0..100 times 10 fits the 0..1000 scale.
            progressBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        }
        if (endTimeView != null) {
            endTimeView.setText(stringForTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(stringForTime(position));
        }
        return position;
    }

    final void updatePlayPauseButton() {
        if (pauseButton == null || player == null) {
            return;
        }
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    /**
     * Formats ms as m:ss, or h:mm:ss from one hour; for example 75000 gives "1:15".
     */
    final String stringForTime(final int aTimeMs) {
        // Truncates: 59999 gives "0:59". 3725000 gives "1:02:05". Locale.US keeps the digits
        // ASCII.
        int totalSeconds = aTimeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
