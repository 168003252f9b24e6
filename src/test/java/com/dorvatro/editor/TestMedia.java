package com.dorvatro.editor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test clips made with the machine's ffmpeg at test time, and readings of outputs (ffmpeg/ffprobe). */
public final class TestMedia {
    private TestMedia() {
    }

    /** Runs a tool and returns its stdout; fails the test on a non-zero exit. */
    public static byte[] run(String... command) throws IOException, InterruptedException {
        // Stderr is discarded so an unread pipe cannot fill up and block the tool.
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin keeps the tool from waiting for input.
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stdout is read to the end before waitFor; a full pipe would block the child and waitFor
        // would never return.
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        assertEquals("exit code of " + Arrays.toString(command), 0, p.waitFor());
        return out.toByteArray();
    }

    /** Runs ffmpeg with args (inputs and output options) writing out. */
    public static File ffmpeg(File out, String... args) throws IOException, InterruptedException {
        // -y overwrites an existing output; -nostdin stops ffmpeg from reading the console.
        List<String> c = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        c.addAll(Arrays.asList(args));
        // ffmpeg takes the last argument as the output path.
        c.add(out.getAbsolutePath());
        run(c.toArray(new String[0]));
        return out;
    }

    /**
     * 4 s testsrc 320x240 at 25 fps with a 440 Hz tone (H.264 + AAC in mp4); extraArgs are output
     * options, e.g. "-metadata:s:v:0", "rotate=90" or "-vf", "scale=1920:1080".
     */
    public static File clip(File dir, String name, String... extraArgs) throws IOException, InterruptedException {
        List<String> a = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4"));
        // Placed after both inputs and before the codec options, so they apply to the output.
        a.addAll(Arrays.asList(extraArgs));
        a.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac"));
        return ffmpeg(new File(dir, name), a.toArray(new String[0]));
    }

    /** ffprobe value of one entry, e.g. ("stream=width", "v:0") or ("format=duration", null). */
    public static String probe(File f, String entry, String streams) throws IOException, InterruptedException {
        List<String> c = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (streams != null) {
            c.addAll(Arrays.asList("-select_streams", streams));
        }
        // nw=1:nk=1 prints only the bare value, with no section wrapper and no key.
        c.addAll(Arrays.asList("-show_entries", entry, "-of", "default=nw=1:nk=1", f.getAbsolutePath()));
        return new String(run(c.toArray(new String[0]))).trim();
    }

    public static double duration(File f, String streams) throws IOException, InterruptedException {
        // With null streams the container's duration is read; otherwise the selected stream's
        // duration is read.
        return Double.parseDouble(probe(f, streams == null ? "format=duration" : "stream=duration", streams));
    }

    /** The frame shown at the given second (display orientation), as 80x60 grey bytes. */
    public static byte[] frame(File video, double at) throws IOException, InterruptedException {
        // An 80x60 grey frame is 4800 bytes, one per pixel. -ss before -i seeks the input.
        return run("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(at), "-i", video.getAbsolutePath(),
                "-frames:v", "1", "-vf", "scale=80:60", "-f", "rawvideo", "-pix_fmt", "gray", "-");
    }

    /** Mean absolute difference of two grey frames, 0..255. */
    public static double diff(byte[] a, byte[] b) {
        assertEquals(a.length, b.length);
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            // Masking with 0xff reads the bytes as unsigned 0..255.
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum / (double) a.length;
    }

    /** RMS (0..1) of the first audio stream over [start, start + length) seconds. */
    public static double loudness(File media, double start, double length) throws IOException, InterruptedException {
        byte[] pcm = run("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(start), "-t", String.valueOf(length),
                "-i", media.getAbsolutePath(), "-vn", "-ac", "1", "-ar", "8000", "-f", "s16le", "-");
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The low byte is masked and the high byte keeps its sign; dividing by 32768 gives
            // -1..1.
            double s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) / 32768.0;
            sum += s * s;
        }
        // Empty output gives 0; a trailing odd byte is ignored.
        return pcm.length < 2 ? 0 : Math.sqrt(sum / (pcm.length / 2));
    }
}
