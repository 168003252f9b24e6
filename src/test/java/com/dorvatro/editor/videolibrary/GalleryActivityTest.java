/*
 * Checks the gallery of edited results against files made on disk. result() writes an mp4 and a
 * JPEG thumbnail of a chosen size, and each test then opens GalleryActivity and inspects its grid,
 * dialogs, toast or started intents. Thumbnails are decoded off the main thread into the static
 * thumbnailCache, so decoded() polls that cache and then idles the main looper. freshCache clears
 * the cache before each test so that no bitmap from an earlier test answers those polls.
 */
package com.dorvatro.editor.videolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvatro.editor.TestMedia;
import com.dorvatro.editor.reversevideo.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Both names follow the prefix_dateTtime pattern that getCreationDate reads; NEW carries the
     * later date, so a newest-first list puts it at position 0.
     */
    static final String OLD = "video_2024-01-02T10.00.00";
    static final String NEW = "video_2024-03-05T08.30.00";
    VideoLibraryApp app;

    @Before
    public void freshCache() {
        app = (VideoLibraryApp) RuntimeEnvironment.getApplication();
        GalleryActivity.thumbnailCache = null;
    }

    /** A result as the editor leaves it: its video and a JPEG thumbnail named after it. */
    File result(String name, int thumbW, int thumbH) throws Exception {
        File video = new File(android.support.v4.content.a.getGalleryDirectory(app), name + ".mp4");
        // The arguments ask ffmpeg for a one-second 64x48 test pattern at 5 frames a second,
        // encoded as H.264, so a real video file exists.
        TestMedia.ffmpeg(video, "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5", "-c:v", "libx264",
                "-pix_fmt", "yuv420p");
        File thumb = new File(android.support.v4.content.a.getThumbsDirectory(app), name + ".jpg");
        // The thumbnail's pixel size comes from the caller, so decodesThumbnailSampledToCellWidth
        // can hand the decoder a 1920-wide image.
        Bitmap b = Bitmap.createBitmap(thumbW, thumbH, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return thumb;
    }

    static GridView grid(GalleryActivity g) {
        return (GridView) g.findViewById(com.facebook.ads.R.style.Base_Widget_AppCompat_Button);
    }

    /** Waits for the loader thread to decode the thumbnail, then runs the UI thread's part. */
    static Bitmap decoded(File thumb) throws InterruptedException {
        // Polls at most 100 times with 50 ms between tries, about five seconds in all; if the
        // loader never caches the bitmap, the final lookup returns null and the caller's assertion
        // fails.
        for (int i = 0; i < 100 && GalleryActivity.thumbnailCache.getCachedBitmap(thumb) == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return GalleryActivity.thumbnailCache.getCachedBitmap(thumb);
    }

    @Test
    public void listsNewestFirstWithDatesAndPlaysTappedResult() throws Exception {
        File oldThumb = result(OLD, 160, 100);
        File newThumb = result(NEW, 160, 100);
        GalleryActivity g = Robolectric.setupActivity(GalleryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = grid(g);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newThumb, ((GalleryItem) grid.getAdapter().getItem(0)).thumb);
        assertEquals(oldThumb, ((GalleryItem) grid.getAdapter().getItem(1)).thumb);
        // Child 1 is the OLD result, so its date label must show the date part of the OLD name.
        TextView date = (TextView) grid.getChildAt(1).findViewById(R.id.gallery_item_date);
        assertEquals("2024-01-02", date.getText().toString());
        assertNotNull(decoded(newThumb));

        // Tapping position 0, the NEW result, must start VideoPlayer for a result with request
        // code 1 and the matching mp4 path in the videopath extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(VideoPlayer.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(new File(android.support.v4.content.a.getGalleryDirectory(app), NEW + ".mp4").getPath(),
                started.intent.getStringExtra("videopath"));
    }

    @Test
    public void missingVideoAsksThenDeletesThumbAndReloads() throws Exception {
        result(OLD, 160, 100);
        File newThumb = result(NEW, 160, 100);
        // Removing NEW's video leaves its thumbnail listed with nothing to play.
        assertTrue(new File(android.support.v4.content.a.getGalleryDirectory(app), NEW + ".mp4").delete());
        GalleryActivity g = Robolectric.setupActivity(GalleryActivity.class);
        GridView grid = grid(g);
        // The tap is given no view; it must not start the player, only raise the missing-video
        // dialog.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(g).getNextStartedActivityForResult());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(g.getString(R.string.gallery_missing_video_title), shadowOf(dialog).getTitle().toString());
        // Confirming deletes the orphan thumbnail; once the main looper runs, the grid, fetched
        // again, holds only OLD.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newThumb.exists());
        assertEquals(1, grid(g).getAdapter().getCount());
    }

    @Test
    public void unreadableVideoLeavesNoThumbnailSoALaterRunMakesIt() throws Exception {
        File thumb = result(NEW, 160, 100);
        assertTrue(thumb.delete());
        // doInBackground is called on the test thread, so the task's work is done before the next
        // line without any looper idling.
        new ThumbnailTask(Robolectric.buildActivity(GalleryActivity.class).get()).doInBackground();
        assertFalse("the host reads no frame of it yet", thumb.exists());
        File video = new File(android.support.v4.content.a.getGalleryDirectory(app), NEW + ".mp4");
        // the host's getFrameAtTime() reads the frame registered at 1 us
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Run again with the frame registered, the task writes the thumbnail file that the first
        // run left out.
        new ThumbnailTask(Robolectric.buildActivity(GalleryActivity.class).get()).doInBackground();
        assertTrue(thumb.length() > 0);
    }

    @Test
    public void emptyGalleryShowsHintAndCloses() {
        GalleryActivity g = Robolectric.setupActivity(GalleryActivity.class);
        // The toast text is the hint string formatted with the two start-button labels, and the
        // activity finishes instead of showing an empty grid.
        assertEquals(g.getString(R.string.gallery_no_videos_and_hint, g.getString(R.string.main_start0),
                g.getString(R.string.main_start1)), ShadowToast.getTextOfLatestToast());
        assertTrue(g.isFinishing());
    }

    @Test
    public void readsDateFromFileName() {
        String appName = app.getDisplayAppName();
        // Both the video_ prefix and the app's display name count as prefixes before the dated
        // part. A name with no date gives null, and so does a date that sits behind another prefix
        // and separator.
        assertEquals("2024-03-05", GalleryActivity.getCreationDate(app, new File(NEW + ".jpg")));
        assertEquals("2023-12-31", GalleryActivity.getCreationDate(app, new File(appName + "_2023-12-31T23.59.59.jpg")));
        assertNull(GalleryActivity.getCreationDate(app, new File("video_clip.jpg")));
        assertNull(GalleryActivity.getCreationDate(app, new File("holiday-2024-03-05.jpg")));
    }

    @Test
    public void decodesThumbnailSampledToCellWidth() throws Exception {
        // The cell is 45% of the 320 px screen (144 px): 1920 / 144 = 13 -> sample size 16.
        File thumb = result(NEW, 1920, 1088);
        Robolectric.setupActivity(GalleryActivity.class);
        Bitmap bitmap = decoded(thumb);
        // Sample size 16 divides 1920 x 1088 down to 120 x 68.
        assertEquals(120, bitmap.getWidth());
        assertEquals(68, bitmap.getHeight());
    }
}
