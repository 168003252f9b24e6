/*
 * Runs the examples gallery and the example video screen against configs and feeds served through
 * the StandIn rule. storedExamplesScreen downloads a two-example config through the application's
 * ConfigDataManager before building the gallery screen. Taps are checked by registering handlers
 * for intents and reading the activities that were started. feed builds an entry with one
 * media:content element per format and address pair, which ExampleVideoActivity reads to pick the
 * address to play.
 */
package com.dorvatro.editor.reversevideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.content.DownloadedContentTest;
import com.dorvatro.editor.key.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The examples gallery and the example video screen, with the config and the feed served here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamplesTest {
    /**
     * Watch page for example ex1, expected when the player is cancelled or unavailable and when a
     * feed lists no address.
     */
    static final String WATCH = "http://www.youtube.com/watch?v=ex1";

    @Rule public StandIn standIn = new StandIn();
    ReverseApp app;

    @Before
    public void setUp() {
        app = (ReverseApp) RuntimeEnvironment.getApplication();
    }

    private void serve(String address, String text) throws Exception {
        DownloadedContentTest.serve(standIn, address, text);
    }

    /**
     * Both entries share one 64 by 48 frame; the config is downloaded and fully stored before the
     * screen is built.
     */
    private ExamplesActivity storedExamplesScreen() throws Exception {
        DownloadedContentTest.servePng(standIn, "examples.example/f.png", 64, 48);
        serve("examples.example/example_videos/config.txt",
                "youtube_id=ex1\nname=Walking backwards\nframe1=https://examples.example/f.png\nframe2=https://examples.example/f.png\n\n"
                + "youtube_id=ex2\nname=Pouring up\nframe1=https://examples.example/f.png\nframe2=https://examples.example/f.png\n");
        ConfigDataManager manager = app.getConfigDataManager();
        // Passed null, so no listener receives the outcome; the test waits on isDownloadInProgress
        // instead.
        manager.downloadConfigurationAsync(null);
        StandIn.await(() -> !manager.isDownloadInProgress());
        ExamplesActivity a = Robolectric.buildActivity(ExamplesActivity.class).setup().get();
        // Runs posted tasks so the gallery's cells and images are in place before the test reads
        // them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void tapFirst(ExamplesActivity a) {
        Gallery gallery = a.findViewById(R.id.examples_gallery);
        // Clicks position 0 through the currently selected view.
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
    }

    @Test
    public void galleryShowsTheFramesAndNameAndATapStartsThePlayerThenTheWatchPage() throws Exception {
        ExamplesActivity a = storedExamplesScreen();
        Gallery gallery = a.findViewById(R.id.examples_gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        ViewGroup cell = (ViewGroup) gallery.getSelectedView();
        assertEquals(2, cell.getChildCount());
        // The cell's second child shows the 64-pixel frame as served.
        assertEquals(64, ((BitmapDrawable) ((ExamplesImageView) cell.getChildAt(1)).getDrawable()).getBitmap().getWidth());
        assertEquals("Walking backwards", a.nameView.getText().toString());

        // Registering a handler for the player intent with these arguments lets the tap start the
        // player for a result.
        resolvable(android.support.v4.content.a.createVideoIntent(a, "TODO", "ex1", 0, true, false));
        tapFirst(a);
        Intent player = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("ex1", player.getStringExtra("video_id"));
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH)));
        // A cancelled player result leads to the watch page.
        shadowOf(a).receiveResult(player, Activity.RESULT_CANCELED, null);
        assertEquals(WATCH, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutThePlayerTheWatchPageOpensAndWithoutAnyAppTheToast() throws Exception {
        ExamplesActivity a = storedExamplesScreen();
        tapFirst(a);
        // With no handler registered the tap starts nothing and shows the no-app toast.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.example_no_app_error), ShadowToast.getTextOfLatestToast());

        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH)));
        tapFirst(a);
        // Once the watch page can be handled, the same tap opens it.
        assertEquals(WATCH, shadowOf(a).getNextStartedActivity().getDataString());
    }

    private static String feed(String... formatsAndUrls) {
        StringBuilder s = new StringBuilder("<entry xmlns:media='http://search.yahoo.com/mrss/' "
                + "xmlns:yt='http://gdata.youtube.com/schemas/2007'><media:group>");
        for (int i = 0; i < formatsAndUrls.length; i += 2) {
            s.append("<media:content url='").append(formatsAndUrls[i + 1]).append("' yt:format='").append(formatsAndUrls[i]).append("'/>");
        }
        return s.append("</media:group></entry>").toString();
    }

    @Test
    public void videoScreenPlaysTheFeedsFormat1Address() throws Exception {
        // Format 1 is chosen although it is listed second among formats 5, 1 and 6.
        serve("gdata.youtube.com/feeds/api/videos/ex1", feed("5", "rtsp://v/5", "1", "rtsp://v/1", "6", "rtsp://v/6"));
        ExampleVideoActivity v = Robolectric.buildActivity(ExampleVideoActivity.class,
                new Intent(app, ExampleVideoActivity.class).putExtra("youtubeId", "ex1")).setup().get();
        StandIn.await(() -> shadowOf(v.videoView).getVideoURIString() != null);
        assertEquals("rtsp://v/1", shadowOf(v.videoView).getVideoURIString());
    }

    @Test
    public void feedReadingFallsBackToTheLastAddressOrTheWatchPageAndFailsToNull() throws Exception {
        serve("gdata.youtube.com/feeds/api/videos/ex1", feed("5", "rtsp://v/5", "6", "rtsp://v/6"));
        // Without format 1, the address of the last element, format 6, is taken.
        assertEquals("rtsp://v/6", ExampleVideoActivity.getYoutubeVideoUrl("ex1"));
        serve("gdata.youtube.com/feeds/api/videos/ex1", feed());
        // A feed with no elements gives the watch page.
        assertEquals(WATCH, ExampleVideoActivity.getYoutubeVideoUrl("ex1"));
        serve("gdata.youtube.com/feeds/api/videos/ex1", "<entry>");
        // A malformed feed gives null.
        assertNull(ExampleVideoActivity.getYoutubeVideoUrl("ex1"));
        // An id with no served feed also gives null.
        assertNull(ExampleVideoActivity.getYoutubeVideoUrl("missing"));
    }
}
