package com.dorvatro.editor.content;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvatro.standin.MakerServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The maker's hosts served from a folder by the stand-in server, reached through the JVM's proxy. */
public final class Served {
    public final File folder;
    private MakerServer server;

    public Served(File folder) throws Exception {
        this.folder = folder;
        server = MakerServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    /** Stops the server; the proxy still points at its port, so every address is unreachable. */
    public void stop() {
        server.stop(); // the port stays set: connections are refused
    }

    public void close() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Serves text at "host/path". */
    public void text(String address, String text) throws Exception {
        File f = new File(folder, address);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a w x h PNG at "host/path". */
    public void png(String address, int w, int h) throws Exception {
        File f = new File(folder, address);
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
