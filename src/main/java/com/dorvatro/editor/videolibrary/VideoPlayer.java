/*
 * Activity that plays the video named by the videopath extra in a VideoView and serves as the
 * MediaPlayerControl behind a VideoControllerView. onCreate reads the extras, restores saved
 * state, sets up an optional interstitial ad and wires the touch, prepared, error and completion
 * listeners. The prepared listener then attaches the controller. onPause and onStart save and
 * restore position and play state, guarded by the screenOn flag that a screen-off receiver clears.
 * Dialogs 914 and 915 are the internal-video notice and the delete confirmation.
 */
package com.dorvatro.editor.videolibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dorvatro.editor.reversevideo.R;

import java.io.Serializable;

public class VideoPlayer extends BaseActivity implements MediaPlayerControl,
        InterstitialAdListener {

    /**
     * These fields are package-visible so the listener classes in this package can read and change
     * them directly.
     */
    VideoView videoView;
    VideoControllerView controller;
    /**
     * Created only for versions that are not full and only when an ad key is set; otherwise it
     * stays null, which every user checks.
     */
    InterstitialAd interstitialAd;
    FrameLayout anchorView;
    /**
     * Carried through the saved state, so a recreated activity does not show the interstitial a
     * second time.
     */
    boolean adShowed;
    String videoPath;
    private Bundle intentExtras;
    /**
     * Position in ms recorded in onPause and sought to in onStart.
     */
    private int savedPosition;
    /**
     * Decides whether onStart resumes playback; on a fresh start it is true for external videos
     * and false for internal ones.
     */
    private boolean wasPlaying;
    /**
     * Taken from the internalVideo extra; it triggers the notice on first creation and the toast
     * after sharing.
     */
    private boolean internalVideo;
    /**
     * True after playback completes; position then reads as the duration and isPlaying reads false
     * until start or seekTo clears it.
     */
    boolean playbackCompleted;
    /**
     * we check if we have an error to avoid displaying ads
     */
    boolean hasError;
    /**
     * Incremented on each fresh creation, overwritten from saved state, and -1 before the first
     * creation.
     */
    private static int instanceCount = -1;
    /**
     * False from a screen-off broadcast until the end of the next onStart, and also false on
     * creation if the screen is already off.
     */
    boolean screenOn;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

    @Override
    protected final void initAds() {
        // Only sets the player background drawable on the anchor frame, so anchorView must already
        // be assigned when this runs.
        VideoLibraryApp app = (VideoLibraryApp) getApplication();
        app.setBackgroundImage(anchorView, R.drawable.player_background);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 297 is the share chooser started by ShareScanListener; sharing an internal
        // video is followed by a warning toast.
        if (requestCode == 297 && internalVideo) {
            Toast.makeText(this, R.string.internal_video_share_warning, Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        // Dialog 914 is an OK-only notice about internal videos.
        if (id == 914) {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.internal_video_dialog_title)
                    .setMessage(R.string.internal_video_dialog_message)
                    .setPositiveButton(android.R.string.ok, null).create();
        } else if (id == 915) {
            // Dialog 915 asks for confirmation, and its yes button runs DeleteVideoDialogListener.
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.gallery_delete_confirmation_dialog_message)
                    .setPositiveButton(android.R.string.yes, new DeleteVideoDialogListener(this))
                    .setNegativeButton(android.R.string.no, null).create();

        } else {
            dialog = super.onCreateDialog(id, bundle);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the position saved in onPause, and only resumes if the video was playing and
        // the screen has not gone off. The player is in front again, so later pauses save again.
        videoView.seekTo(savedPosition);
        if (wasPlaying && screenOn) {
            start();
        }
        screenOn = true;
    }

    @Override
    protected void onPause() {
        Log.d("onPause", "isPlaying?" + videoView.isPlaying());
        // State is saved only while screenOn is true, so after a screen-off broadcast the values
        // from the previous save are kept.
        if (screenOn) {
            Log.d("onPause", "saving");
            if (videoView.isPlaying()) {
                wasPlaying = true;
                // Playback is paused here so it does not continue while the activity is in the
                // background.
                videoView.pause();
            } else {
                wasPlaying = false;
            }

            // A completed video is saved as position 0 so it restarts from the beginning; a video
            // paused at 12500 ms saves 12500.
            savedPosition = playbackCompleted ? 0 : videoView.getCurrentPosition();
        }
        super.onPause();
        Log.d("VideoPlayer", "onPause ended");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VideoPlayer", "onStop ended");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and releases the interstitial if one was
        // created.
        unregisterReceiver(screenOffReceiver);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        Log.d("VideoPlayer", "onDestroy ended");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.player);
        anchorView = (FrameLayout) findViewById(R.id.player_anchor);
        // The layout and anchorView are set before super.onCreate, so the anchor already exists if
        // the base class creation calls initAds.
        super.onCreate(savedInstanceState);
        VideoLibraryApp app = (VideoLibraryApp) getApplication();
        if (!UsageManager.isFullVersion(this) && app.getAdConfigKey() != "TODO") {
            // Instantiate an InterstitialAd object.
            interstitialAd = new InterstitialAd(this, app.getAdConfigKey());
            interstitialAd.setAdListener(this);
            // Load a new ad.
            interstitialAd.loadAd();
        }
        // The starting intent must carry extras; videopath names the file, and internalVideo
        // defaults to false.
        intentExtras = getIntent().getExtras();
        videoPath = intentExtras.getString("videopath");
        internalVideo = intentExtras.getBoolean("internalVideo", false);
        Log.i("test", "videoPlayerPath=" + videoPath);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
        // screenOn becomes true here only if the screen is already on; otherwise it stays false
        // until onStart sets it.
        if (manager.isScreenOn()) {
            screenOn = true;
        }
        boolean showInternalWarning = internalVideo;
        if (savedInstanceState != null) {
            // Restores the Save written by onSaveInstanceState, and clears the notice flag so that
            // recreation does not repeat the internal-video dialog.
            Save saved = (Save) savedInstanceState.getSerializable("videoPlayerSave");
            wasPlaying = saved.isMoviePlaying;
            savedPosition = saved.moviePosition;
            instanceCount = saved.entries;
            adShowed = saved.adShowed;
            showInternalWarning = false;
        } else {
            savedPosition = 0;
            // A fresh start autoplays external videos but leaves internal videos paused behind the
            // notice dialog.
            wasPlaying = !internalVideo;
            instanceCount++;
            adShowed = false;
        }

        videoView = (VideoView) findViewById(R.id.main_area);

        // The controller gets its player and anchor only later, in PlayerPreparedListener.
        controller = new VideoControllerView(this);
        anchorView.setOnTouchListener(new PlayerTouchListener(this));

        // The prepared listener is installed before setVideoPath starts loading the video.
        videoView.setOnPreparedListener(new PlayerPreparedListener(this));
        videoView.setVideoPath(videoPath);
        videoView.setOnErrorListener(new PlayerErrorListener(this));
        videoView.setOnCompletionListener(new PlayerCompletionListener(this));
        if (showInternalWarning) {
            showDialog(914);
        }
    }

    /**
     * Fits the video inside the video view's parent while keeping its aspect ratio, using the
     * smaller of the two ratios. E.g. a 1920x1080 video in a 1080x1920 parent gets scale
     * min(0.5625, 1.78) = 0.5625 and becomes 1080x607. It returns false and leaves the layout
     * unchanged when any size is zero or less, such as before layout.
     */
    protected final boolean adjustVideoSize(final int aVideoWidth, final int aVideoHeight) {
        boolean aResult = true;
        final int availableWidth = ((View) videoView.getParent()).getWidth();
        final int availableHeight = ((View) videoView.getParent()).getHeight();
        if (aVideoWidth > 0 && aVideoHeight > 0 && availableWidth > 0 && availableHeight > 0) {
            final float scale =
                    Math.min((float) availableWidth / aVideoWidth, (float) availableHeight
                            / aVideoHeight);
            final ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = (int) (aVideoWidth * scale);
            lp.height = (int) (aVideoHeight * scale);
            videoView.setLayoutParams(lp);
        } else {
            aResult = false;
        }
        return aResult;
    }

    /**
     * These ad callbacks are empty; the ad is shown from PlayerCompletionListener, which checks
     * isAdLoaded itself.
     */
    @Override
    public void onInterstitialDisplayed(final Ad ad) {
        // Interstitial ad displayed callback
    }

    @Override
    public void onInterstitialDismissed(final Ad ad) {
        // Interstitial dismissed callback
    }

    @Override
    public void onAdClicked(final Ad ad) {
        // Ad clicked callback
    }

    @Override
    public void onError(final Ad ad, final AdError error) {
    }

    @Override
    public void onAdLoaded(final Ad ad) {
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the values recorded by the last onPause, not the live player state, in one Save
        // object under videoPlayerSave, which onCreate reads back.
        Save saveState = new Save();
        saveState.isMoviePlaying = wasPlaying;
        saveState.moviePosition = savedPosition;
        saveState.entries = instanceCount;
        saveState.adShowed = adShowed;
        outState.putSerializable("videoPlayerSave", saveState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void start() {
        // Clearing the completed flag makes position and play state come from the VideoView again.
        playbackCompleted = false;
        videoView.start();
        controller.show();
    }

    @Override
    public final void pause() {
        videoView.pause();
    }

    @Override
    public final int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public final int getCurrentPosition() {
        // After completion it reports the full duration so the progress stays at the end; e.g. a
        // 30000 ms video reads 30000.
        return playbackCompleted ? videoView.getDuration() : videoView.getCurrentPosition();
    }

    @Override
    public final void seekTo(final int aPosition) {
        // Seeking after completion clears the flag, so the sought position is reported instead of
        // the duration.
        playbackCompleted = false;
        videoView.seekTo(aPosition);
    }

    @Override
    public final boolean isPlaying() {
        return playbackCompleted ? false : videoView.isPlaying();
    }

    @Override
    public final int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    @Override
    public final boolean canPause() {
        return videoView.canPause();
    }

    @Override
    public final boolean canSeekBackward() {
        return videoView.canSeekBackward();
    }

    @Override
    public final boolean canSeekForward() {
        return videoView.canSeekForward();
    }

    @Override
    public final void showDeleteDialog() {
        // Id 915 is the delete confirmation built in onCreateDialog.
        showDialog(915);
    }

    @Override
    public final void shareVideo() {
        // The file is scanned before sharing so the share intent can use the scanner's URI;
        // ShareScanListener then opens the chooser.
        MediaScannerConnection.scanFile(this, new String[] {videoPath}, new String[] {"video/*"},
                new ShareScanListener(this));
    }

    /** Player state kept in the saved instance state bundle. */
    private static class Save implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * These fields mirror wasPlaying, savedPosition, instanceCount and adShowed.
         */
        boolean isMoviePlaying;
        int moviePosition;
        int entries;
        boolean adShowed;
    }
}
