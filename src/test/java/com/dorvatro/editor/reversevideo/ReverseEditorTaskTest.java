/*
 * Runs the reverse editing task end to end under Robolectric on clips made with ffmpeg, then
 * checks the output by probing streams, comparing frames and measuring loudness. The task is
 * reached in two ways. start() clicks through the chooser's start button and options dialog and
 * polls the shared editor-running flag. reverse() builds the task directly and polls its AsyncTask
 * status. Both idle the main looper while they wait, with a 180 s deadline, and every expected
 * video length adds the bundled outro's duration to the reversed range.
 */
package com.dorvatro.editor.reversevideo;

import static com.dorvatro.editor.TestMedia.clip;
import static com.dorvatro.editor.TestMedia.diff;
import static com.dorvatro.editor.TestMedia.duration;
import static com.dorvatro.editor.TestMedia.ffmpeg;
import static com.dorvatro.editor.TestMedia.frame;
import static com.dorvatro.editor.TestMedia.loudness;
import static com.dorvatro.editor.TestMedia.probe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.a;
import android.widget.ProgressBar;

import com.dorvatro.editor.videolibrary.FrameChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReverseEditorTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A clip whose tone sounds only in its first second, so the order of the sound can be read. */
    private File toneFirst() throws Exception {
        // The volume filter mutes every sample from t = 1 s on, so only 0–1 s of the clip carries
        // the tone; after reversing a 4 s range that tone should land in the last second.
        return clip(tmp.getRoot(), "src.mp4", "-af", "volume=0:enable='gte(t,1)'");
    }

    /** The chooser as the main screen opens it on a picked clip; the host's media facts are registered. */
    private ReverseFrameChooser open(File clip) {
        // The shadow retriever decodes nothing, so the duration the chooser reads is answered with
        // 4000 ms here; this matches the 4000 that reverse() passes as the full clip length.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // One 320x240 bitmap is registered for frame times -1 and 0, so frame requests at those
        // times get a picture.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), -1, bitmap);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, bitmap);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReverseFrameChooser.class)
                .putExtra("source_video_filepath", clip.getPath());
        // setup() runs create, start and resume, so the returned chooser is on screen with the
        // picked path.
        return Robolectric.buildActivity(ReverseFrameChooser.class, intent).setup().get();
    }

    /** The chooser's start button, then Start in its options dialog (defaults: reversed, with sound); waits for the run. */
    private void start(ReverseFrameChooser chooser) throws Exception {
        chooser.findViewById(com.facebook.ads.R.style.Base_Theme_AppCompat).performClick();
        // The newest alert dialog is the options dialog opened by the click above, and its
        // positive button is Start with the default options.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the queued click handling; the running flag must already be set at this
        // point, before any polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FrameChooser.isEditorRunning());
        // Polls for up to 180 s, idling the main looper every 20 ms so results the background run
        // posts there are delivered and the flag can clear.
        long end = System.currentTimeMillis() + 180000;
        while (FrameChooser.isEditorRunning()) {
            assertTrue("run timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the task the chooser would create with these options over [startMs, endMs) of a 4 s clip. */
    private File reverse(File clip, Point size, int rotation, int startMs, int endMs,
                         ReverseFrameChooser.ReversingMode mode, boolean audio, File music) throws Exception {
        ReverseFrameChooser chooser = open(clip);
        // Built with the range [startMs, endMs) and 4000 as the full clip length in ms; the opened
        // chooser is passed as the task's first argument.
        ReverseEditorTask task = new ReverseEditorTask(chooser, clip, startMs, endMs, 4000, size, rotation, mode, audio, music);
        task.execute();
        long end = System.currentTimeMillis() + 180000;
        // Unlike start(), this waits on the task's own status, which becomes FINISHED only after
        // its main-thread completion has run, hence the idling.
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            assertTrue("run timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one file is expected, so a leftover output from an earlier call in the same test
        // would fail here.
        File[] out = a.getGalleryDirectory(chooser).listFiles();
        assertEquals(1, out.length);
        return out[0];
    }

    private static void assertSame(File a, double at, File b, double bt) throws Exception {
        // A frame difference under 3 counts as the same picture; the message names both files and
        // times so a failure shows which pair drifted.
        double d = diff(frame(a, at), frame(b, bt));
        assertTrue(a.getName() + "@" + at + " vs " + b.getName() + "@" + bt + ": " + d, d < 3);
    }

    private static double outro() throws Exception {
        // Length of the bundled outro's video stream v:0, added after the reversed part in each
        // expected video length below.
        return duration(new File("src/main/assets/extraMovie.mp4"), "v:0");
    }

    @Test
    public void reversesTheClipFromTheChooserStart() throws Exception {
        File src = toneFirst();
        ReverseFrameChooser chooser = open(src);
        start(chooser);

        // On success the chooser starts the player with the output path as the videopath extra.
        Intent player = shadowOf(chooser).getNextStartedActivity();
        File out = new File(player.getStringExtra("videopath"));
        assertEquals(a.getGalleryDirectory(chooser), out.getParentFile());
        // The name is video_ followed by digits, dashes, T and dots; the thumbnail directory holds
        // only the same name with .jpg.
        assertTrue(out.getName(), out.getName().matches("video_[-0-9T.]+\\.mp4"));
        assertArrayEquals(new String[] {out.getName().replace(".mp4", ".jpg")}, a.getThumbsDirectory(chooser).list());
        ProgressBar bar = chooser.findViewById(com.facebook.ads.R.style.Base_TextAppearance_AppCompat_Widget_PopupMenu_Small);
        // The progress bar, found by its id, is full when the run ends.
        assertEquals(bar.getMax(), bar.getProgress());
        // A successful run leaves the internal temp directory empty.
        assertEquals(0, a.getInternalProcessingTempDirectory(chooser).list().length);

        assertEquals("320\n240", probe(out, "stream=width,height", "v:0"));
        // 4 s reversed plus the outro, within 0.15 s.
        assertEquals(4 + outro(), duration(out, "v:0"), 0.15);
        // Output at 0 s matches the source near its end (3.96 s), and output at 3.96 s matches the
        // source's start.
        assertSame(out, 0, src, 3.96);
        assertSame(out, 3.96, src, 0);
        // The output's first frame differs clearly from the source's first frame, so the matches
        // above come from reversing and not from a static picture.
        assertTrue(diff(frame(out, 0), frame(src, 0)) > 6);
        // The source's sound comes back reversed: its first second is now the last.
        assertEquals(4, duration(out, "a:0"), 0.15);
        // The audio track covers only the 4 s range, not the outro; the window starting at 0.2 s
        // stays under 0.005 and the one starting at 3.2 s, inside the last second, rises above
        // 0.03.
        assertTrue(loudness(out, 0.2, 2.5) < 0.005);
        assertTrue(loudness(out, 3.2, 0.6) > 0.03);
    }

    /** Several threads and a trimmed range of a 1078x1080 clip tagged rotate=90: scaled to 539x540, encoded at 538x540. */
    @Test
    public void framesOfTheRangeComeBackwardsInOrderWithTheSourceOrientation() throws Exception {
        // Gives the StatFs shadow figures for / before this larger clip is run.
        ShadowStatFs.registerStats("/", 4000000, 4000000, 4000000);
        // Scales the test clip to 1078x1080 and then copies it without re-encoding, tagging the
        // video stream rotate=90.
        File big = clip(tmp.getRoot(), "big.mp4", "-vf", "scale=1078:1080");
        File src = ffmpeg(new File(tmp.getRoot(), "rotated.mp4"), "-i", big.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90");
        // Range 1000–3000 ms, the size and rotation the source reports, no clip sound and no
        // music.
        File out = reverse(src, new Point(1078, 1080), 90, 1000, 3000, ReverseFrameChooser.ReversingMode.REVERSED, false, null);

        assertEquals("538\n540", probe(out, "stream=width,height", "v:0"));
        // The rotation side data is carried into the output.
        assertEquals("90", probe(out, "stream_side_data=rotation", "v:0"));
        assertEquals(2 + outro(), duration(out, "v:0"), 0.15);
        // t runs 0, 0.48, 0.96, 1.44 and 1.92, and each output time t matches source time 2.96 −
        // t. So output 0 s is the source just before 3 s and output 1.92 s is the source at 1.04
        // s: the range played backwards.
        for (double t = 0; t < 2; t += 0.48) {
            assertSame(out, t, src, 2.96 - t);
        }
        // With sound off and no music the output has no audio stream.
        assertEquals("", probe(out, "stream=index", "a"));
    }

    @Test
    public void dualModesPlayTheRangeTwiceInTheirOrderWithTheSound() throws Exception {
        File src = toneFirst();
        // ORIGINAL_REVERSED plays the 4 s range forward and then backward, 8 s plus the outro.
        File out = reverse(src, new Point(320, 240), 0, 0, 4000, ReverseFrameChooser.ReversingMode.ORIGINAL_REVERSED, true, null);
        assertEquals(8 + outro(), duration(out, "v:0"), 0.15);
        // The forward half starts on the source's start, the backward half at 4 s starts on the
        // source's end, and 7.96 s is back at the source's first frame.
        assertSame(out, 0, src, 0);
        assertSame(out, 4, src, 3.96);
        assertSame(out, 7.96, src, 0);
        // The tone sounds at 0–1 s going forward, the middle stays quiet, and the tone returns in
        // the last second (7–8 s) going backward.
        assertTrue(loudness(out, 0.2, 0.6) > 0.03);
        assertTrue(loudness(out, 1.5, 5) < 0.005);
        assertTrue(loudness(out, 7.2, 0.6) > 0.03);

        // Removes the first output so the next reverse() call again finds exactly one file.
        a.getGalleryDirectory(RuntimeEnvironment.getApplication()).listFiles()[0].delete();
        out = reverse(src, new Point(320, 240), 0, 0, 4000, ReverseFrameChooser.ReversingMode.REVERSED_ORIGINAL, true, null);
        assertEquals(8 + outro(), duration(out, "v:0"), 0.15);
        // REVERSED_ORIGINAL swaps the halves. The reversed tone at 3–4 s meets the forward tone at
        // 4–5 s, so the window from 3.2 s is loud and the window from 5.5 s is quiet.
        assertSame(out, 0, src, 3.96);
        assertSame(out, 4, src, 0);
        assertTrue(loudness(out, 0.2, 2.5) < 0.005);
        assertTrue(loudness(out, 3.2, 1.6) > 0.03);
        assertTrue(loudness(out, 5.5, 2) < 0.005);
    }

    /**
     * A 3 s music (2 s tone, 1 s silence) is repeated for a 4 s range, no clip sound; a 10 s music
     * is cut; either way the outro is kept and the sound lasts as long as the video.
     */
    @Test
    public void musicIsRepeatedOrCutToTheRangeAndTheOutroKept() throws Exception {
        // An 880 Hz sine for 2 s padded with 1 s of silence gives 3 s of music.
        File music = ffmpeg(new File(tmp.getRoot(), "music.wav"), "-f", "lavfi", "-i", "sine=frequency=880:duration=2", "-af", "apad=pad_dur=1");
        File src = clip(tmp.getRoot(), "src.mp4");
        // Clip sound is off and music is given.
        File out = reverse(src, new Point(320, 240), 0, 0, 4000, ReverseFrameChooser.ReversingMode.REVERSED, false, music);
        assertEquals(4 + outro(), duration(out, "v:0"), 0.15);
        // The music track runs for the whole video length, outro included.
        assertEquals(duration(out, "v:0"), duration(out, "a:0"), 0.15);
        // cycle takes the values 0 and 3; in each repeat of the 3 s music, the tone is loud from
        // cycle + 0.2 s.
        for (double cycle = 0; cycle < 4; cycle += 3) {
            assertTrue(loudness(out, cycle + 0.2, 1.5) > 0.03);
        }
        // 2.2 s falls in the silent last second of the first repeat.
        assertTrue(loudness(out, 2.2, 0.6) < 0.005);

        // Deleted so the second run passes the one-file check in reverse().
        out.delete();
        music = ffmpeg(new File(tmp.getRoot(), "long.wav"), "-f", "lavfi", "-i", "sine=frequency=880:duration=10");
        // Clip sound is on here and music is given; the 10 s music is longer than the video and
        // ends with it.
        out = reverse(src, new Point(320, 240), 0, 0, 4000, ReverseFrameChooser.ReversingMode.REVERSED, true, music);
        assertEquals(4 + outro(), duration(out, "v:0"), 0.15);
        assertEquals(duration(out, "v:0"), duration(out, "a:0"), 0.15);
    }

    /** The clip's sound ends after 1 s of its 4 s: it is padded with silence to 4 s before reversing. */
    @Test
    public void shortSoundIsPaddedToTheRangeBeforeReversing() throws Exception {
        // atrim keeps only the first second of the clip's sound.
        File out = reverse(clip(tmp.getRoot(), "src.mp4", "-af", "atrim=0:1"), new Point(320, 240), 0, 0, 4000,
                ReverseFrameChooser.ReversingMode.REVERSED, true, null);
        // Padded to the 4 s range and then reversed, the one second of tone comes out last.
        assertEquals(4, duration(out, "a:0"), 0.15);
        assertTrue(loudness(out, 0.2, 2.5) < 0.005);
        assertTrue(loudness(out, 3.2, 0.6) > 0.03);
    }

    @Test
    public void unreadableInputShowsTheErrorAndLeavesNoOutput() throws Exception {
        File src = clip(tmp.getRoot(), "src.mp4");
        ReverseFrameChooser chooser = open(src);
        // The source is overwritten after open(), which succeeded on the registered metadata, so
        // the failure happens only during the run.
        Files.write(src.toPath(), "not a video".getBytes());
        start(chooser);

        // A failed run shows the reversing error dialog, leaves the gallery, thumbnail and temp
        // directories empty, and starts no player.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(chooser.getString(R.string.reversing_error_title), shadowOf(dialog).getTitle().toString());
        assertEquals(0, a.getGalleryDirectory(chooser).list().length);
        assertEquals(0, a.getThumbsDirectory(chooser).list().length);
        assertEquals(0, a.getInternalProcessingTempDirectory(chooser).list().length);
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }
}
