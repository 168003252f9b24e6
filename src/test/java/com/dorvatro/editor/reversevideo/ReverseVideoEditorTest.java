/*
 * Runs the main screen under Robolectric as a user would: the source picker, the option rows,
 * background music, the cookie notice and the rating prompt. setUp() fixes the SIM and network
 * country to us and gives the raw main music a 4 s length. It also stores each newly created
 * MediaPlayer in a field, so tests read the latest player. handle() installs a fake activity for
 * an intent so the screen finds an app to start; without one, the screen takes its missing-app
 * paths. Several tests start the screen more than once to check that a choice carries over to the
 * next instance.
 */
package com.dorvatro.editor.reversevideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatro.editor.TestMedia;
import com.dorvatro.editor.rating.RateDialog;
import com.dorvatro.editor.videolibrary.AboutActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The main screen as a user runs it: start buttons, source dialog, options, cookies, rating. */
@RunWith(RobolectricTestRunner.class)
public class ReverseVideoEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context app;
    /**
     * The last MediaPlayer created, set by the create listener in setUp().
     */
    MediaPlayer music;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A US SIM and network, where the cookie notice is not shown.
        country("us");
        // Media info for the raw music resource URI makes the shadow player report 4000 ms for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.main_music), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Each create overwrites the field, so it holds the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
    }

    @After
    public void releaseMusic() {
        com.facebook.a.a.c();
    }

    void country(String iso) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both the SIM and the network country ISO are set to the same value.
        shadowOf(tm).setSimCountryIso(iso);
        shadowOf(tm).setNetworkCountryIso(iso);
    }

    /** Installs an app that handles the intent (the host's part). */
    void handle(Intent intent) {
        // The component name is built from the action, so different intents get different fake
        // handlers.
        ComponentName c = new ComponentName("com.example.handler", "Handler" + intent.getAction());
        IntentFilter f = new IntentFilter(intent.getAction());
        f.addCategory(Intent.CATEGORY_DEFAULT);
        // A data scheme is added only when the intent has data, e.g. market for a store link.
        if (intent.getData() != null) {
            f.addDataScheme(intent.getData().getScheme());
        }
        // The activity is added only if absent, and then the filter is attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    static ActivityController<ReverseVideoEditor> run() {
        ActivityController<ReverseVideoEditor> c = Robolectric.buildActivity(ReverseVideoEditor.class).setup();
        // Setup creates, starts and resumes the screen; then the window is given focus.
        c.windowFocusChanged(true);
        return c;
    }

    static ReverseVideoEditor start() {
        return run().get();
    }

    static Dialog sourceDialog(ReverseVideoEditor e) {
        // The button with id more_apps_button opens the source dialog.
        e.findViewById(R.id.more_apps_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Picks from the gallery and returns the pick intent the editor started. */
    static Intent galleryPick(ReverseVideoEditor e) {
        sourceDialog(e).findViewById(R.id.gallery_source).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        shadowOf(e).clearNextStartedActivities();
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("video/*", inner.getType());
        return pick.intent;
    }

    static View option(ReverseVideoEditor e, int i) {
        // Option rows are children of main_options_linear by index: 0 examples, 1 about, 2 mute.
        return ((LinearLayout) e.findViewById(R.id.main_options_linear)).getChildAt(i);
    }

    static String optionText(ReverseVideoEditor e, int i) {
        return ((TextView) option(e, i).findViewById(R.id.option_text)).getText().toString();
    }

    /** Taps a dialog button; the dialog handles it on the main looper. */
    static void tap(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling delivers the dialog's click handling on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return app.getString(id);
    }

    @Test
    public void pickedGalleryVideoOpensFrameChooserWithItsPath() throws Exception {
        assertTrue(app instanceof ReverseApp);
        // A chooser handler must exist for the gallery pick to be started.
        handle(new Intent(Intent.ACTION_CHOOSER));
        ReverseVideoEditor e = start();
        // The pro label is hidden, and the go-pro dialog is opened and then dismissed.
        assertEquals(View.INVISIBLE, e.findViewById(R.id.pro_label).getVisibility());
        assertEquals(text(R.string.main_examples), optionText(e, 0));
        assertEquals(text(R.string.main_about), optionText(e, 1));
        e.findViewById(R.id.go_pro_button).performClick();
        ShadowDialog.getLatestDialog().dismiss();

        Intent pick = galleryPick(e);
        File clip = TestMedia.clip(tmp.getRoot(), "pick.mp4");
        // A file URI result goes straight to the chooser with the file's absolute path.
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent chooser = shadowOf(e).getNextStartedActivity();
        assertEquals(ReverseFrameChooser.class.getName(), chooser.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), chooser.getStringExtra("source_video_filepath"));
    }

    @Test
    public void contentVideoIsCopiedAndAFailedCopyShowsTheError() throws Exception {
        handle(new Intent(Intent.ACTION_CHOOSER));
        ReverseVideoEditor e = start();
        File clip = TestMedia.clip(tmp.getRoot(), "cloud.mp4");
        Uri cloud = Uri.parse("content://com.example.cloud/video/7");
        // The content resolver shadow serves the clip's bytes for this content URI.
        shadowOf(app.getContentResolver()).registerInputStream(cloud, new FileInputStream(clip));
        shadowOf(e).receiveResult(galleryPick(e), Activity.RESULT_OK, new Intent().setData(cloud));
        // The copy is made at the path this helper returns, and the chooser receives that path.
        File copy = android.support.v4.content.a.getCopiedMovieFile(e);
        assertEquals(copy.getAbsolutePath(), shadowOf(e).getNextStartedActivity().getStringExtra("source_video_filepath"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copy.toPath()));

        // No stream is registered for this URI, so the copy fails: no chooser starts, an
        // opening-error toast is shown, and the earlier copy file is removed.
        Uri gone = Uri.parse("content://com.example.cloud/video/8");
        shadowOf(e).receiveResult(galleryPick(e), Activity.RESULT_OK, new Intent().setData(gone));
        assertNull(shadowOf(e).getNextStartedActivity());
        assertEquals(text(R.string.movie_opening_error), ShadowToast.getTextOfLatestToast());
        assertFalse(copy.exists());
    }

    @Test
    public void muteStopsMusicSwitchesOptionAndIsRemembered() {
        ActivityController<ReverseVideoEditor> c = run();
        // Music plays after setup, stops on pause and starts again on resume.
        assertTrue(music.isPlaying());
        c.pause();
        assertFalse("music stops with the screen", music.isPlaying());
        c.resume();
        assertTrue(music.isPlaying());
        assertEquals(text(R.string.main_mute), optionText(c.get(), 2));
        // Option 2 toggles mute: the music stops and the row switches to the unmute text and
        // drawable.
        option(c.get(), 2).performClick();
        assertFalse(music.isPlaying());
        assertEquals(text(R.string.main_unmute), optionText(c.get(), 2));
        assertEquals(R.drawable.main_unmute_selector,
                shadowOf(option(c.get(), 2).findViewById(R.id.option_text).getBackground()).getCreatedFromResId());

        // A new screen keeps the mute choice: no music, and unmuting starts it again.
        ReverseVideoEditor again = start();
        assertFalse(music.isPlaying());
        assertEquals(text(R.string.main_unmute), optionText(again, 2));
        option(again, 2).performClick();
        assertTrue(music.isPlaying());
        assertEquals(text(R.string.main_mute), optionText(again, 2));
    }

    @Test
    public void missingAppsToastAndCameraConfirmationCanBeHidden() {
        ReverseVideoEditor e = start();
        // No gallery handler is installed, so picking from the gallery only shows a toast.
        sourceDialog(e).findViewById(R.id.gallery_source).performClick();
        assertEquals(text(R.string.gallery_app_not_found), ShadowToast.getTextOfLatestToast());

        // The camera button first asks for confirmation in a dialog with the resolution title.
        sourceDialog(e).findViewById(R.id.camera_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(text(R.string.resolution_dialog_title), shadowOf(confirm).getTitle().toString());
        ((CheckBox) confirm.findViewById(com.facebook.ads.R.style.Base_Widget_AppCompat_Button_Small)).setChecked(true);
        // Ticking the checkbox and confirming hides this dialog for later; with no camera app, a
        // toast follows.
        tap(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.camera_app_not_found), ShadowToast.getTextOfLatestToast());

        // With a capture handler, a new screen starts capture directly; the latest alert dialog is
        // still the old one, so no new confirmation was shown.
        handle(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        ReverseVideoEditor later = start();
        sourceDialog(later).findViewById(R.id.camera_button).performClick();
        assertSame("no confirmation once hidden", confirm, ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.IntentForResult capture = shadowOf(later).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
    }

    AlertDialog cookieNotice() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the latest alert only when it is showing the cookie message, otherwise null.
        return d != null && d.isShowing() && text(R.string.info_popup_message).equals(shadowOf(d).getMessage().toString())
                ? d : null;
    }

    @Test
    public void cookieNoticeWhereNeededUntilAcceptedAndBackClosesTheApp() {
        start();
        // In the US no notice is shown.
        assertNull("not needed in the US", cookieNotice());

        // An empty country gets the notice, and pressing back on it finishes the screen.
        country("");
        ReverseVideoEditor e = start();
        cookieNotice().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("unknown country: shown, back closes", e.isFinishing());

        // EE gets the notice; accepting it keeps it away on the next start.
        country("EE");
        start();
        tap(cookieNotice(), DialogInterface.BUTTON_POSITIVE);
        start();
        assertNull("accepted", cookieNotice());
    }

    void rateAfterBack(ReverseVideoEditor e, int stars) {
        // Back shows the rate dialog instead of finishing.
        e.onBackPressed();
        assertFalse(e.isFinishing());
        RateDialog d = (RateDialog) ShadowDialog.getLatestDialog();
        d.getRatingBar().setRating(stars);
        tap(d, DialogInterface.BUTTON_POSITIVE);
        // A rating of 3 or less finishes only after 2 s of looper time; a higher one finishes at
        // once.
        if (stars <= 3) {
            assertFalse("a low rating closes after its delay", e.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        assertTrue(e.isFinishing());
    }

    @Test
    public void backAfterFifteenMinutesAsksForRating() {
        ReverseVideoEditor early = start();
        // A first-run time of now means back leaves without asking.
        early.onBackPressed();
        assertTrue("first run just now: back leaves", early.isFinishing());

        // Moving the first run 16 minutes back passes the 15-minute mark.
        app.getSharedPreferences("rating_preferences", 0).edit()
                .putLong("rating_first_run_time", System.currentTimeMillis() - 16 * 60_000L).commit();
        rateAfterBack(start(), 2);
        // Two stars shows the low-rating toast.
        assertEquals(text(R.string.rate_low), ShadowToast.getTextOfLatestToast());

        // rating_hide is set to false so the prompt can show again for the next check.
        app.getSharedPreferences("rating_preferences", 0).edit().putBoolean("rating_hide", false).commit();
        // With a handler for the store link, five stars opens the app's store page.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        handle(store);
        ReverseVideoEditor e = start();
        rateAfterBack(e, 5);
        assertEquals(store.getData(), shadowOf(e).getNextStartedActivity().getData());

        // After the five-star rating, back leaves without a prompt.
        ReverseVideoEditor hidden = start();
        hidden.onBackPressed();
        assertTrue("hidden for good", hidden.isFinishing());
    }

    @Test
    public void optionsOpenExamplesAndAboutWhichListsOtherAppsStoreAndMail() {
        // A market handler is installed so the about screen's store links resolve.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")));
        ReverseVideoEditor e = start();
        option(e, 0).performClick();
        assertEquals(ExamplesActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        option(e, 1).performClick();
        Intent about = shadowOf(e).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the intent the main screen started.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        LinearLayout list = (LinearLayout) a.findViewById(com.facebook.ads.R.style.TextAppearance_StatusBar_EventContent_Time);
        assertEquals("two other apps, each with a spacer", 4, list.getChildCount());
        // The first child opens another app's store page; the mail item starts an intent whose
        // EXTRA_INTENT is an ACTION_SEND.
        list.getChildAt(0).performClick();
        assertEquals("market://details?id=com.dorvatro.editor.videovoicechanger",
                shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(com.facebook.ads.R.style.TextAppearance_StatusBar_EventContent_Info).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }
}
