/*
 * Acts as a JUnit rule that, for each test, serves the files of a fresh temporary folder through
 * MakerServer and routes the JVM's http and https proxy settings to it at 127.0.0.1. before saves
 * each property's previous value and after restores it, so later tests and code outside the rule
 * see the settings they had. Tests write files under tmp for the server to return and read with
 * stored what it kept, start launches the main screen with a US telephony country and playable
 * music, and await and awaitToast poll the main looper until a condition holds.
 */
package com.dorvatro.editor.key;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorvatro.editor.reversevideo.R;
import com.dorvatro.editor.reversevideo.ReverseVideoEditor;
import com.dorvatro.standin.MakerServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The maker's servers stand-in, reached through the JVM's proxy setting, and the app's launcher. */
public class StandIn extends ExternalResource {
    /**
     * Created and deleted by this rule itself, so the folder exists before the server is started
     * on it.
     */
    public final TemporaryFolder tmp = new TemporaryFolder();
    public MakerServer server;
    /**
     * Previous values as returned by System.setProperty, null when a property was unset.
     */
    private String oldHost, oldPort, oldHttpsHost, oldHttpsPort;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        // Asked for port 0; the ports actually used are read back with getPort and getHttpsPort.
        server = MakerServer.start(0, tmp.getRoot());
        oldHost = System.setProperty("http.proxyHost", "127.0.0.1");
        oldPort = System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        oldHttpsHost = System.setProperty("https.proxyHost", "127.0.0.1");
        oldHttpsPort = System.setProperty("https.proxyPort", String.valueOf(server.getHttpsPort()));
    }

    @Override
    protected void after() {
        // Some tests stop the server themselves to simulate an unreachable host; after still calls
        // stop for every test.
        server.stop();
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        restore("https.proxyHost", oldHttpsHost);
        restore("https.proxyPort", oldHttpsPort);
        com.facebook.a.a.c();
        tmp.delete();
    }

    private static void restore(String key, String value) {
        // A null value means the property was unset before, so it is cleared; System.setProperty
        // rejects a null value with NullPointerException.
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    /** The main screen as the app starts it. */
    public ReverseVideoEditor start() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both the SIM and the network country are set to "us" for the screen that start builds.
        shadowOf(tm).setSimCountryIso("us");
        shadowOf(tm).setNetworkCountryIso("us");
        // Registers the main_music resource as a 4000 ms clip, so the shadow media player has
        // media info for the sound the main screen plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.main_music), new ShadowMediaPlayer.MediaInfo(4000, 0));
        return Robolectric.buildActivity(ReverseVideoEditor.class).setup().get();
    }

    public String stored(String path) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // Returns the file's content as UTF-8 text, or null when nothing was written at that path.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling and a 15 ms sleep, roughly 15 seconds plus idle time, before
        // the test fails.
        for (int i = 0; i < 1000; i++) {
            // Runs the tasks that background threads have posted to the main thread, so callbacks
            // delivered there can change what the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(15);
        }
        fail("timed out");
    }

    public static void awaitToast(String text) throws InterruptedException {
        // Compares the latest toast's text exactly; while no toast has been shown the latest text
        // is null and the condition stays false.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
