/*
 * Runs the more-apps list, the promo window and the example-videos download against files written
 * under the StandIn rule's temporary folder, which serve and servePng place at "host/path" and
 * which requests then reach through the proxy settings the rule installs. unreachable sends chosen
 * schemes to a port that was just closed, so those downloads fail. setUp clears the static
 * ConfigDataManager fields of two screens, so each test builds its managers for the current
 * application. Each test writes its configs, triggers a download through a screen, a receiver or a
 * static entry point, and waits with StandIn.await. It then inspects views, dialogs, started
 * intents, alarms and notifications, and tearDown puts back the locale the promo test changes.
 */
package com.dorvatro.editor.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatro.editor.ads.AdHelper;
import com.dorvatro.editor.ads.AdsWindowActivity;
import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.key.StandIn;
import com.dorvatro.editor.moreapps.MoreAppsActivity;
import com.dorvatro.editor.reversevideo.ExampleEntry;
import com.dorvatro.editor.reversevideo.ExampleVideosBootReceiver;
import com.dorvatro.editor.reversevideo.ExampleVideosWifiReceiver;
import com.dorvatro.editor.reversevideo.ExamplesActivity;
import com.dorvatro.editor.reversevideo.R;
import com.dorvatro.editor.reversevideo.ReverseApp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import javax.imageio.ImageIO;

/** More apps, the promo window and the example videos download, with configs served here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadedContentTest {
    /**
     * Listener that records how a download ended: persisted keeps the list passed to
     * onConfigEntriesPersisted and failed turns true on failure, so tests wait until one of the
     * two is set; onConfigEntriesObtained returns the entries it is given unchanged.
     */
    static class Result implements ConfigDataManager.ConfigDataListener {
        List<?> persisted;
        boolean failed;
        public List onConfigEntriesObtained(ConfigDataManager m, List entries) { return entries; }
        public void onConfigEntriesPersisted(ConfigDataManager m, List entries) { persisted = entries; }
        public void onConfigDownloadingFailed(ConfigDataManager m) { failed = true; }
    }

    /**
     * Before each test the rule starts the server on a fresh temporary folder and points the http
     * and https proxy properties at it; after each test it restores them.
     */
    @Rule public StandIn standIn = new StandIn();
    Context app;
    /**
     * Captured when the test instance is created, before any test body calls Locale.setDefault, so
     * tearDown can put the default back.
     */
    Locale locale = Locale.getDefault();

    /** Serves the text at "host/path" of the stand-in. */
    public static void serve(StandIn standIn, String address, String text) throws Exception {
        // The address is used as a path relative to the folder root, so "moreapps.example/a.png"
        // becomes the file a.png inside a directory named moreapps.example.
        File f = new File(standIn.tmp.getRoot(), address);
        // Creates the host and path directories; without them Files.write fails on the first file
        // written for a new host.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a w x h PNG at "host/path" of the stand-in. */
    public static void servePng(StandIn standIn, String address, int w, int h) throws Exception {
        File f = new File(standIn.tmp.getRoot(), address);
        f.getParentFile().mkdirs();
        // Writes a blank RGB image of w by h pixels; the tests read back only the bitmap width, so
        // distinct widths such as 30, 40, 60 and 80 show which file was loaded.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    /** The proxies of these schemes then point at a closed port: nothing is reachable over them (the rule restores it). */
    static void unreachable(String... schemes) throws Exception {
        // Port 0 binds a free port, and the try-with-resources closes the socket before any
        // request is made, so connections to that port are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            for (String scheme : schemes) {
                System.setProperty(scheme + ".proxyPort", "" + s.getLocalPort());
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the screens keep their managers in static fields, made for the first application seen
        for (Class<?> c : new Class<?>[] {AdsWindowActivity.class, MoreAppsActivity.class}) {
            // Every field of type ConfigDataManager is cleared, so each one must be static:
            // Field.set with a null target throws NullPointerException for an instance field.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == ConfigDataManager.class) {
                    // Needed because the fields may be private; without it Field.set throws
                    // IllegalAccessException.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Joins the key=value lines and ends with an empty line, which separates entries in a config;
     * entry("type=market", "package=x") gives "type=market\npackage=x\n\n".
     */
    private static String entry(String... fields) {
        return String.join("\n", fields) + "\n\n";
    }

    /**
     * Registers an activity for an ACTION_VIEW intent with exactly this uri, so the package
     * manager reports that it can be handled; before this call, no handler exists for it.
     */
    private void resolvable(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Throws ClassCastException if the view holds no BitmapDrawable, and NullPointerException if
     * it holds no drawable at all.
     */
    private static int bitmapWidth(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void mainScreenDownloadsMoreAppsOverHttpsAndTheyShowTheirBannersAndOpenTheAppPage() throws Exception {
        servePng(standIn, "moreapps.example/a.png", 60, 20);
        // Four entries follow a "#" line: a market entry for another app, a "video" entry, a
        // market entry with no link, and a market entry for this app itself.
        serve(standIn, "moreapps.example/more_apps/config.txt", "# more apps\n"
                + entry("type=market", "link=market://details?id=com.other", "package=com.other", "banner=https://moreapps.example/a.png")
                + entry("type=video", "link=http://moreapps.example/", "banner=https://moreapps.example/a.png")
                + entry("type=market", "package=com.nolink", "banner=https://moreapps.example/a.png")
                + entry("type=market", "link=market://details?id=" + app.getPackageName(), "package=" + app.getPackageName(),
                        "banner=https://moreapps.example/a.png"));
        standIn.start();
        // The test treats any value appearing in these preferences as the sign that the downloaded
        // entries have been stored.
        StandIn.await(() -> !app.getSharedPreferences("more_apps_preferences_2", 0).getAll().isEmpty());

        // The screen is built only after the download has been stored, so it reads the downloaded
        // entries.
        MoreAppsActivity a = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        ViewGroup banners = a.findViewById(R.id.more_apps_banners_layout);
        // the unknown type is skipped, the entry without a link is dropped, this app is left out
        assertEquals(1, banners.getChildCount());
        ImageView banner = (ImageView) ((ViewGroup) banners.getChildAt(0)).getChildAt(0);
        // A width of 60 matches a.png as served, showing that the banner came from the download.
        assertEquals(60, bitmapWidth(banner));
        resolvable("market://details?id=com.other");
        banner.performClick();
        // The click starts an intent whose data is the entry's link.
        assertEquals("market://details?id=com.other", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerGivesTheFailureAndTheBundledDefaults() throws Exception {
        // Both schemes fail, so the promo config cannot be fetched at all.
        unreachable("http", "https");
        Result r = new Result();
        AdsWindowActivity.downloadAdsAsync((ReverseApp) app, r);
        // Waits for either outcome, so a success would end the wait and fail the next assertion
        // rather than time out.
        StandIn.await(() -> r.persisted != null || r.failed);
        assertTrue(r.failed);

        MoreAppsActivity a = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // With nothing persisted, the screen still shows three banners.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.more_apps_banners_layout)).getChildCount());
        ExamplesActivity e = Robolectric.buildActivity(ExamplesActivity.class).setup().get();
        // The promo window still opens, with the tattoo_ad text and an image.
        assertTrue(e.showAdsWindow());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tattoo_ad), ((TextView) d.findViewById(R.id.ads_text)).getText().toString());
        assertNotNull(((ImageView) d.findViewById(R.id.ads_image)).getDrawable());
    }

    @Test
    public void promoWindowShowsTheLanguagesBannerAndTextOfAnAppNotInstalledAndOpensItsLink() throws Exception {
        // German makes the entry's "bannerde" and "textde" fields apply instead of "banner" and
        // "text".
        Locale.setDefault(Locale.GERMAN);
        unreachable("http"); // the promo config and its banners come over https
        servePng(standIn, "ads.example/i.png", 30, 20);
        servePng(standIn, "ads.example/a.png", 40, 20);
        servePng(standIn, "ads.example/a_de.png", 80, 20);
        serve(standIn, "ads.example/more_apps/ads_config.txt",
                entry("type=market", "link=market://details?id=com.installed", "package=com.installed",
                        "banner=https://ads.example/i.png", "text=Installed")
                + entry("type=webpage", "link=http://ads.example/page", "package=com.promo", "banner=https://ads.example/a.png",
                        "bannerde=https://ads.example/a_de.png", "text=Hello", "textde=Hallo"));
        // Installing com.installed makes the first entry the one for an installed app, so the
        // window has to show the second.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Result r = new Result();
        AdsWindowActivity.downloadAdsAsync((ReverseApp) app, r);
        StandIn.await(() -> r.persisted != null || r.failed);

        ExamplesActivity e = Robolectric.buildActivity(ExamplesActivity.class).setup().get();
        assertTrue(e.showAdsWindow());
        Dialog d = ShadowDialog.getLatestDialog();
        // "Hallo" and the 80-pixel a_de.png show that both the German text and the German banner
        // were chosen; a.png would give 40 and i.png 30.
        assertEquals("Hallo", ((TextView) d.findViewById(R.id.ads_text)).getText().toString());
        assertEquals(80, bitmapWidth((ImageView) d.findViewById(R.id.ads_image)));
        resolvable("http://ads.example/page");
        ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("http://ads.example/page", shadowOf(e).getNextStartedActivity().getDataString());
    }

    @Test
    public void promoWindowShowsAtMostTwiceInTenMinutes() {
        ExamplesActivity e = Robolectric.buildActivity(ExamplesActivity.class).setup().get();
        // The first show goes through AdHelper and the second through showAdsWindow; both count
        // towards the same limit, so the third and fourth calls are refused.
        assertTrue(AdHelper.showFirstAvailableAd(e));
        assertTrue(e.showAdsWindow());
        assertFalse(AdHelper.showFirstAvailableAd(e));
        assertFalse(e.showAdsWindow());
        // Eleven minutes ago is outside the ten-minute window.
        long old = System.currentTimeMillis() - 11 * DateUtils.MINUTE_IN_MILLIS;
        // Overwrites the stored history with two old timestamps, so no recent show is counted;
        // commit writes synchronously, so the next call sees the new value.
        app.getSharedPreferences("ads_settings", 0).edit().putString("history", old + "," + old).commit();
        assertTrue(e.showAdsWindow());
    }

    private void serveExamples(int count) throws Exception {
        StringBuilder config = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Example i gets its own 32 by 24 frame, used as both frame1 and frame2; with count 2
            // the config lists ex1 and then ex2.
            servePng(standIn, "examples.example/f" + i + ".png", 32, 24);
            config.append(entry("youtube_id=ex" + i, "name=Example " + i, "frame1=https://examples.example/f" + i + ".png",
                    "frame2=https://examples.example/f" + i + ".png"));
        }
        serve(standIn, "examples.example/example_videos/config.txt", config.toString());
    }

    /** Runs the download service the receiver started, until its download has ended. */
    private void runStartedService() throws Exception {
        // The receiver only asks for the service to start; the test picks up that recorded intent,
        // checks its target and runs onHandleIntent itself on the test thread.
        Intent intent = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(ContentDownloadingService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ContentDownloadingService.class, intent).create().get().onHandleIntent(intent);
        ConfigDataManager manager = ((ReverseApp) app).getConfigDataManager();
        // onHandleIntent can return while the manager is still downloading, so this waits until
        // the download has ended.
        StandIn.await(() -> !manager.isDownloadInProgress());
    }

    private long nextAlarmDelay() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Delay from now until the next scheduled alarm; callers compare it with a tolerance of
        // 60000 ms.
        return shadowOf(am).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void wifiDownloadsTheExamplesNotifiesOnMoreAndSchedulesTheNextDay() throws Exception {
        serveExamples(2);
        // A connected Wi-Fi network, carried in the state-change broadcast that the receiver
        // handles.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        Intent wifiIntent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi);
        new ExampleVideosWifiReceiver().onReceive(app, wifiIntent);
        runStartedService();

        List<ExampleEntry> entries = android.support.v4.content.a.getExamplesEntries(app);
        // Both served examples are stored in config order, each with two frame files written to
        // disk.
        assertEquals(2, entries.size());
        assertEquals("ex2", entries.get(1).getYoutubeId());
        assertEquals(2, entries.get(1).getFramePaths().size());
        assertTrue(new File(entries.get(1).getFramePaths().get(0)).isFile());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.example_videos_notification_text),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        // After a successful download the next alarm is set about one day ahead.
        assertEquals(DateUtils.DAY_IN_MILLIS, nextAlarmDelay(), 60000);

        // as many examples as before: stored again, no notification
        nm.cancelAll();
        // Clearing this preference file removes lastDownloadTime, which lets the receiver download
        // again instead of only rescheduling.
        app.getSharedPreferences("contentPreferences_0", 0).edit().clear().commit();
        new ExampleVideosWifiReceiver().onReceive(app, wifiIntent);
        runStartedService();
        // The second download brings the same two examples, so no notification is posted.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void bootWithinADayOfTheLastDownloadSetsTheAlarmAgainWithoutDownloading() throws Exception {
        serveExamples(1);
        // A download time of now puts the boot within a day of the last download.
        app.getSharedPreferences("contentPreferences_0", 0).edit().putLong("lastDownloadTime", System.currentTimeMillis()).commit();
        new ExampleVideosBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedService();
        // The alarm is set about one hour ahead, and although an example is served, nothing is
        // stored, so no download ran.
        assertEquals(DateUtils.HOUR_IN_MILLIS, nextAlarmDelay(), 60000);
        assertTrue(android.support.v4.content.a.getExamplesEntries(app).isEmpty());
    }

    @Test
    public void bootDownloadFailureSchedulesTheNextHourAndStoresNothing() throws Exception {
        // With both schemes refused the download fails: the alarm is set one hour ahead, and
        // nothing is stored or notified.
        unreachable("http", "https");
        new ExampleVideosBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedService();
        assertEquals(DateUtils.HOUR_IN_MILLIS, nextAlarmDelay(), 60000);
        assertTrue(android.support.v4.content.a.getExamplesEntries(app).isEmpty());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
