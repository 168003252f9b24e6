/*
 * Drives the frame chooser through its UI under Robolectric: the range bar, the options dialog,
 * the music picker, and the long-movie and error paths. open() feeds the shadow retriever each
 * clip's real duration and size. Static helpers lay the range bar out at a fixed width, turn bar
 * fractions into touch x positions, press dialog buttons and wait on the editor-running flag that
 * FrameChooser exposes statically. Because that flag is shared between tests, the @After hook
 * waits for any run to end. Results are read from the started player intent and by counting zero
 * crossings in the decoded sound.
 */
package com.dorvatro.editor.reversevideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvatro.editor.TestMedia;
import com.dorvatro.editor.videolibrary.FrameChooser;
import com.dorvatro.editor.videolibrary.RangeSeekBar;
import com.dorvatro.editor.videolibrary.VideoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReverseFrameChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Thumb radius of the range bar at density 1; the bar is laid out 1000 px wide between. */
    static final int PAD = 12;

    @After
    public void noRunLeft() throws Exception {
        // A run left going would keep the static running flag set into the next test; waiting here
        // lets it end first.
        waitForEditor();
    }

    /**
     * Opens the chooser on a picked clip as the main screen does; the host's retriever knows the
     * clip's duration and first frame, taken from the file.
     */
    static ReverseFrameChooser open(File clip) throws Exception {
        String path = clip.getAbsolutePath();
        // Uses the file's real length rounded to ms, e.g. 4.02 s is registered as "4020".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(TestMedia.duration(clip, null) * 1000)));
        // A blank frame of the clip's probed width and height is registered at time 1.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(
                Integer.parseInt(TestMedia.probe(clip, "stream=width", "v:0")),
                Integer.parseInt(TestMedia.probe(clip, "stream=height", "v:0")), Bitmap.Config.ARGB_8888));
        // The intent comes from the app's own factory method, so the test opens the same component
        // the app starts.
        Intent intent = ((ReverseApp) RuntimeEnvironment.getApplication()).createFrameChooserIntent()
                .putExtra("source_video_filepath", path);
        return Robolectric.buildActivity(ReverseFrameChooser.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static RangeSeekBar<Integer> bar(ReverseFrameChooser chooser) {
        // The range bar is looked up by id 123456 and laid out 1000 + 2 * PAD = 1024 px wide and
        // 40 px tall, so fraction f maps to x = 12 + 1000 f.
        RangeSeekBar<Integer> bar = (RangeSeekBar<Integer>) chooser.findViewById(123456);
        bar.layout(0, 0, 1000 + 2 * PAD, 40);
        return bar;
    }

    /** Drags a thumb from one fraction of the bar to another; up == false keeps it held. */
    static void drag(View bar, double from, double to, boolean up) {
        long t = SystemClock.uptimeMillis();
        // All events use y = 20, half the laid-out height; the move comes 10 ms after the down and
        // the up 20 ms after it.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(from), 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x(to), 20, 0));
        // Leaving out the up event keeps the thumb pressed, so a test can check what happens
        // before release.
        if (up) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x(to), 20, 0));
        }
    }

    static float x(double fraction) {
        // For example, x(0.25) = 12 + 250 = 262 px and x(1) = 1012 px.
        return (float) (PAD + fraction * 1000);
    }

    static void idle() {
        // Runs what is queued on the main looper, such as click handling and dialog posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // The newest dialog of any kind, cast to AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The start button of the chooser: opens the options dialog. */
    static AlertDialog options(ReverseFrameChooser chooser) {
        chooser.findViewById(com.facebook.ads.R.style.Base_Theme_AppCompat).performClick();
        return dialog();
    }

    /** Opens the music dialog from the options dialog, once its entries are listed. */
    static ListView musicList(AlertDialog options) throws Exception {
        options.findViewById(R.id.chooser_music).performClick();
        // Waits up to 30 s for the static music-loading future, then idles so the list dialog is
        // shown; that dialog must be a new one, not the options dialog.
        ReverseFrameChooser.loadingMusicTask.get(30, TimeUnit.SECONDS);
        idle();
        assertNotSame(options, dialog());
        return dialog().getListView();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is an AbsMusicEntry, and its name is collected in list order.
            names.add(((AbsMusicEntry) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    static void tap(ListView list, int position) {
        // A fresh item view from the adapter is passed, and the position also serves as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static void waitForEditor() throws InterruptedException {
        // Polls every 100 ms with idling for up to 300 s, then fails if the flag is still set.
        long end = System.currentTimeMillis() + 300_000;
        while (FrameChooser.isEditorRunning() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
        assertFalse("the run ends", FrameChooser.isEditorRunning());
    }

    /** The player intent the chooser started on success: its video path. */
    static File result(ReverseFrameChooser chooser) {
        // getNextStartedActivity consumes the intent, so this can be called once per run.
        Intent player = shadowOf(chooser).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("videopath"));
        assertTrue(video.getPath(), video.isFile());
        return video;
    }

    /** Sign changes per second of the mono sound over [start, start + 1). */
    static int crossings(File media, double start) throws Exception {
        // Decodes one second from start as mono 8 kHz signed 16-bit little-endian PCM on stdout.
        byte[] pcm = TestMedia.run("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(start), "-t", "1",
                "-i", media.getAbsolutePath(), "-vn", "-ac", "1", "-ar", "8000", "-f", "s16le", "-");
        int count = 0;
        // i steps over even byte offsets from the second sample on. pcm[i + 1] is that sample's
        // high byte and pcm[i - 1] is the previous sample's high byte, and a sample's sign is its
        // high byte's sign. A pure f Hz tone changes sign about 2f times a second, e.g. 660 for
        // 330 Hz.
        for (int i = 2; i + 1 < pcm.length; i += 2) {
            if ((pcm[i + 1] < 0) != (pcm[i - 1] < 0)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void trimChooseOptionsMusicAndRun() throws Exception {
        ReverseFrameChooser chooser = open(TestMedia.clip(tmp.getRoot(), "clip.mp4"));
        RangeSeekBar<Integer> bar = bar(chooser);
        // The preview, found by id and read as a VideoView below.
        View preview = chooser.findViewById(com.facebook.ads.R.style.Base_V21_Theme_AppCompat);

        // Either end of the range seeks the preview.
        drag(bar, 1, 0.9, true);
        // Dragging the end thumb from 1 to 0.9 leaves the preview at the new maximum.
        assertEquals(bar.getSelectedMaxValue().intValue(), ((android.widget.VideoView) preview).getCurrentPosition());
        drag(bar, 0, 0.25, true);
        int start = bar.getSelectedMinValue();
        assertEquals(start, ((android.widget.VideoView) preview).getCurrentPosition());
        // 0.9 − 0.25 = 0.65 of the bar; the expected 2.6 s follows from a clip about 4 s long.
        double rangeS = (bar.getSelectedMaxValue() - start) / 1000.0;
        assertEquals(2.6, rangeS, 0.1);

        AlertDialog options = options(chooser);
        ((RadioButton) options.findViewById(R.id.chooser_mode_original_reversed)).setChecked(true);
        ((CheckBox) options.findViewById(R.id.chooser_include_audio)).setChecked(false);

        // Music: none, then the bundled tones; a tap plays the entry, closing the dialog stops it.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created player's shadow is collected, and every data source is given 3000 ms of
        // media info.
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = musicList(options);
        // The first entry is "none", followed by the two bundled tones by name.
        assertEquals(List.of(chooser.getString(R.string.chooser_music_none), "tone_330hz", "tone_660hz"), names(list));
        tap(list, 1);
        // Tapping entry 1 starts tone_330hz on the first player created.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the music dialog ends that player, and the music button's text names the
        // chosen entry.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(chooser.getString(R.string.chooser_music, "tone_330hz"),
                ((Button) options.findViewById(R.id.chooser_music)).getText().toString());

        // Start in the options dialog begins the run at once for this short range.
        press(options, AlertDialog.BUTTON_POSITIVE);
        assertTrue(FrameChooser.isEditorRunning());
        waitForEditor();

        // Forward then backward: twice the range, then the outro; the sound is the 330 Hz music
        // alone (the clip's 440 Hz tone, alone or mixed, crosses zero 880 times a second).
        File video = result(chooser);
        double outro = TestMedia.duration(new File("src/main/assets/extraMovie.mp4"), null);
        // Forward plus backward range, then the outro, within 0.5 s.
        assertEquals(2 * rangeS + outro, TestMedia.duration(video, null), 0.5);
        // 660 ± 40 crossings in both halves means the 330 Hz music is heard alone.
        assertEquals(660, crossings(video, 0.5), 40);
        assertEquals(660, crossings(video, rangeS + 0.5), 40);
    }

    @Test
    public void shortRangeWarnsOnRelease() throws Exception {
        ReverseFrameChooser chooser = open(TestMedia.clip(tmp.getRoot(), "clip.mp4"));
        RangeSeekBar<Integer> bar = bar(chooser);
        // The end thumb is dragged onto the start and held, and no toast is shown yet.
        drag(bar, 1, 0, false);
        assertEquals(0, ShadowToast.shownToastCount());
        // The up event releases it; only then is the range corrected and the warning shown.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x(0), 20, 0));
        // The thumbs stay 950 ms apart.
        assertEquals(0, bar.getSelectedMinValue().intValue());
        // The thumbs end 950 ms apart, within 1 ms.
        assertEquals(950, bar.getSelectedMaxValue(), 1);
        assertEquals(chooser.getString(R.string.short_movie_warning), ShadowToast.getTextOfLatestToast());
    }

    /** A run whose source is gone by then ends with the error dialog. */
    static void assertRunFails(ReverseFrameChooser chooser) throws Exception {
        assertTrue(FrameChooser.isEditorRunning());
        waitForEditor();
        // The error dialog's title matches, and no player was started.
        assertEquals(chooser.getString(R.string.reversing_error_title), shadowOf(dialog()).getTitle().toString());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void longMovieWarnsUntilHidden() throws Exception {
        // 61 frames at 1 fps, 32x24, encoded with libx264: a 61 s source.
        File clip = TestMedia.ffmpeg(new File(tmp.getRoot(), "long.mp4"), "-f", "lavfi", "-i",
                "testsrc=duration=61:size=32x24:rate=1", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        ReverseFrameChooser chooser = open(clip);
        // The file is removed after open(), so any run that starts ends in the error dialog.
        assertTrue(clip.delete());
        press(options(chooser), AlertDialog.BUTTON_POSITIVE);
        // Start shows the long-movie warning instead of running.
        AlertDialog warning = dialog();
        assertEquals(chooser.getString(R.string.long_movie_warning_message),
                shadowOf(warning).getMessage().toString());
        assertFalse(FrameChooser.isEditorRunning());
        ((CheckBox) warning.findViewById(com.facebook.ads.R.style.Base_Widget_AppCompat_Button_Small)).setChecked(true);
        // With the checkbox found by id ticked, confirming the warning starts the run.
        press(warning, AlertDialog.BUTTON_POSITIVE);
        assertRunFails(chooser);

        // Hidden from now on: Start runs at once.
        press(options(chooser), AlertDialog.BUTTON_POSITIVE);
        // A second Start skips the warning and runs at once.
        assertRunFails(chooser);
    }

    @Test
    public void musicWithoutAudioWarns() throws Exception {
        ReverseFrameChooser chooser = open(TestMedia.clip(tmp.getRoot(), "clip.mp4"));
        // A 1 s video with no audio stream is written into the chooser's music folder.
        TestMedia.ffmpeg(new File(chooser.getMusicFolder(), "silent.mp4"), "-f", "lavfi", "-i",
                "testsrc=duration=1:size=32x24:rate=5", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        AlertDialog options = options(chooser);
        ListView list = musicList(options);
        // It is listed fourth, after "none" and the two tones.
        assertEquals("silent", names(list).get(3));
        list.setItemChecked(3, true);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Checking it and confirming shows the not-found warning toast.
        assertEquals(chooser.getString(R.string.revframechooser_music_not_found_warning), ShadowToast.getTextOfLatestToast());
        // The file stays chosen.
        assertEquals(chooser.getString(R.string.chooser_music, "silent"),
                ((Button) options.findViewById(R.id.chooser_music)).getText().toString());
    }

    @Test
    public void unreadableSourceCloses() throws Exception {
        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        // The shadow retriever throws for this path, so reading the source fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getAbsolutePath()),
                new IllegalArgumentException("setDataSource failed"));
        Intent intent = ((ReverseApp) RuntimeEnvironment.getApplication()).createFrameChooserIntent()
                .putExtra("source_video_filepath", bad.getAbsolutePath());
        ReverseFrameChooser chooser = Robolectric.buildActivity(ReverseFrameChooser.class, intent).setup().get();
        // The chooser finishes itself during setup and toasts the validating error.
        assertTrue(chooser.isFinishing());
        assertEquals(chooser.getString(R.string.movie_validating_error), ShadowToast.getTextOfLatestToast());
    }
}
