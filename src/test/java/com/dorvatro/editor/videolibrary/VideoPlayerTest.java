/*
 * Drives VideoPlayer on a real 75-second clip that is written before each test. opened() gives the
 * host's VideoView the clip's duration and fires it as prepared. Tests touch the anchor view and
 * advance the main looper's clock with idle() to follow the controller's show and hide timing and
 * to work its seek bar and buttons. They also check sharing, deleting, leaving after the screen
 * went off, and internal videos. ScannerShadow replaces the media scanner so that a scan completes
 * within the call.
 */
package com.dorvatro.editor.videolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvatro.editor.TestMedia;
import com.dorvatro.editor.reversevideo.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayerTest.ScannerShadow.class)
public class VideoPlayerTest {
    /** The host's media scanner: reports each scanned path back without a content uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        /**
         * Answers only for paths[0], with a null uri, and calls the listener before returning, so
         * the scan's callback has run by the time scanFile returns.
         */
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener l) {
            l.onScanCompleted(paths[0], null);
        }
    }

    /**
     * Clip length in ms as measured by TestMedia.duration; it is checked to be 75000 because every
     * position and label asserted below rests on it.
     */
    int duration;
    File video;
    File thumb;

    @Before
    public void makeResult() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        video = new File(android.support.v4.content.a.getGalleryDirectory(ctx), "video_2024-03-05T08.30.00.mp4");
        thumb = new File(android.support.v4.content.a.getThumbsDirectory(ctx), "video_2024-03-05T08.30.00.jpg");
        // A 75-second test pattern at 2 frames a second; its length sets the positions and time
        // labels that the tests check.
        TestMedia.ffmpeg(video, "-f", "lavfi", "-i", "testsrc=duration=75:size=64x48:rate=2", "-c:v", "libx264",
                "-pix_fmt", "yuv420p");
        duration = (int) Math.round(TestMedia.duration(video, null) * 1000);
        assertEquals(75000, duration);
        // An empty file is enough, since the delete test only checks that the thumbnail goes away.
        assertTrue(thumb.createNewFile());
    }

    /** Opens the player as the chooser and the gallery do; the host prepares the clip with its real duration. */
    VideoPlayer open(boolean internal) {
        return opened(internal).get();
    }

    /**
     * Returns the controller as well as the activity, so a test can drive pause, stop, restart and
     * resume itself.
     */
    ActivityController<VideoPlayer> opened(boolean internal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("videopath", video.getPath()).putExtra("internalVideo", internal);
        ActivityController<VideoPlayer> c = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        VideoPlayer player = c.get();
        ShadowVideoView view = shadowOf(player.videoView);
        assertEquals(video.getPath(), view.getVideoPath());
        // The shadow VideoView does not read the file, so the measured duration is set on it
        // before the prepared callback is fired.
        view.setDuration(duration);
        view.getOnPreparedListener().onPrepared(new MediaPlayer());
        return c;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A single ACTION_DOWN at (10, 10) on the anchor view is the tap that shows the controller in
     * these tests.
     */
    static void touch(VideoPlayer player) {
        long t = SystemClock.uptimeMillis();
        player.anchorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void playsShowsControllerAndSeeks() {
        VideoPlayer player = open(false);
        VideoControllerView c = player.controller;
        assertTrue(player.isPlaying());
        // Shown at start, the controller is gone after 3100 ms; a touch shows it again with the
        // same timeout, so it is still visible at 2000 ms and gone by 3100 ms.
        idle(3100);
        assertFalse(c.isShowing());
        touch(player);
        assertTrue(c.isShowing());
        assertSame(player.anchorView, c.getParent());
        idle(2000);
        assertTrue(c.isShowing());
        idle(1100);
        assertFalse(c.isShowing());

        touch(player);
        SeekBar bar = (SeekBar) c.findViewById(R.id.controller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // The bar's maximum is 1000, which the full bar at completion reads, so 800 maps to 800 /
        // 1000 x 75000 = 60000 ms, shown as 1:00.
        bar.setProgress(800);
        drag.onProgressChanged(bar, 800, true);
        assertEquals(60000, player.getCurrentPosition());
        assertEquals("1:00", ((TextView) c.findViewById(R.id.controller_time_current)).getText().toString());
        // While a drag is in progress the hide timeout is held off, even after 5000 ms.
        idle(5000);
        assertTrue("no hide while dragging", c.isShowing());
        drag.onStopTrackingTouch(bar);
        // The total label shows the clip's 75000 ms as 1:15.
        assertEquals("1:15", ((TextView) c.findViewById(R.id.controller_time)).getText().toString());

        c.findViewById(R.id.controller_rewind).performClick();
        // Rewind goes back 5000 ms from 60000, and forward then goes on 15000 ms to 70000.
        assertEquals(55000, player.getCurrentPosition());
        c.findViewById(R.id.controller_forward).performClick();
        assertEquals(70000, player.getCurrentPosition());
        c.findViewById(R.id.controller_pause).performClick();
        assertFalse(player.isPlaying());
        c.findViewById(R.id.controller_pause).performClick();
        assertTrue(player.isPlaying());

        // At the end the bar stays full and the controller stays shown.
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(new MediaPlayer());
        idle(10000);
        assertTrue(c.isShowing());
        assertFalse(player.isPlaying());
        assertEquals(1000, bar.getProgress());
    }

    @Test
    public void afterTheScreenWasOffLeavingAgainStillKeepsPositionAndPlayback() {
        ActivityController<VideoPlayer> c = opened(false);
        VideoPlayer player = c.get();
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The first full leave and return after the screen-off broadcast sets up the case under
        // test: a second leave must still pause, and a return must still play on from the sought
        // position.
        c.pause().stop().restart().start().resume();
        player.seekTo(30000);
        c.pause();
        assertFalse("leaving pauses the video", player.isPlaying());
        c.stop().restart().start().resume();
        assertTrue("coming back plays it on", player.isPlaying());
        assertEquals(30000, player.getCurrentPosition());
    }

    @Test
    public void sharesWithChooserAndWarnsForInternalVideo() {
        for (boolean internal : new boolean[] {false, true}) {
            VideoPlayer player = open(internal);
            player.controller.show();
            player.controller.findViewById(R.id.controller_share).performClick();
            ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
            // Sharing opens the chooser for a result; the SEND intent inside carries the clip's
            // file uri as EXTRA_STREAM.
            assertEquals(297, started.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
            Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Clears the toast from the previous loop pass, so a missing warning reads as null.
            ShadowToast.reset();
            // On RESULT_OK only an internal video gets the share warning toast.
            shadowOf(player).receiveResult(started.intent, Activity.RESULT_OK, null);
            assertEquals(internal ? player.getString(R.string.internal_video_share_warning) : null,
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void deleteAsksThenRemovesVideoAndThumbAndCloses() {
        VideoPlayer player = open(false);
        player.controller.show();
        player.controller.findViewById(R.id.controller_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.gallery_delete_confirmation_dialog_message),
                shadowOf(dialog).getMessage().toString());
        assertTrue(video.exists());
        // Nothing is removed until the dialog's positive button is pressed, and the deletion is
        // complete once the main looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertFalse(thumb.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void internalVideoShowsNoticeAndWaits() {
        VideoPlayer player = open(true);
        // Opening an internal video raises the notice dialog and holds playback until the pause
        // button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(player.getString(R.string.internal_video_dialog_title), shadowOf(dialog).getTitle().toString());
        assertFalse(player.isPlaying());
        player.controller.show();
        player.controller.findViewById(R.id.controller_pause).performClick();
        assertTrue(player.isPlaying());
    }
}
