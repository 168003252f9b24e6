package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app's installed ffmpeg executable. Every call returns the FFmpegExecution of one run:
 * its stderr is drained by FFmpegErrorReader (progress parser and log), times are in seconds.
 */
public final class FFmpegManager {

    public enum FFmpegResult {
        SUCCESS, OPERATION_ERROR, INSTALL_ERROR
    }

    public enum Transpose {
        NONE, CLOCK, CCLOCK
    }

    private FFmpegManager() {
    }

    private static File getFFmpegFile(Context context) {
        return new File(context.getFilesDir(), "ffmpeg");
    }

    /**
     * Copies the raw resource "ffmpeg" into the files folder, makes it executable and checks that
     * it answers -version. A working copy is kept.
     */
    public static FFmpegResult install(Context context) {
        File ffmpeg = getFFmpegFile(context);
        // An executable copy that answers -version is kept without copying again.
        if (ffmpeg.canExecute() && isWorking(ffmpeg)) {
            return FFmpegResult.SUCCESS;
        }
        if (!BatchFrameDumper.copyRawResource(context, com.dorvatro.editor.reversevideo.R.raw.ffmpeg, ffmpeg)
                || !isWorking(ffmpeg)) {
            Log.e("FFmpegManager", "Installing ffmpeg has failed");
            // A broken copy is deleted, so canExecute fails in execute and the next run installs
            // again.
            ffmpeg.delete();
            return FFmpegResult.INSTALL_ERROR;
        }
        return FFmpegResult.SUCCESS;
    }

    private static boolean isWorking(File ffmpeg) {
        try {
            // stderr is merged into stdout, so reading one stream drains all output and the
            // process cannot stall on a full pipe before waitFor.
            Process process = new ProcessBuilder(ffmpeg.getAbsolutePath(), "-version").redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            while (in.read() != -1) {
            }
            return process.waitFor() == 0;
        } catch (Exception e) {
            // Any failure, whether missing, not executable, interrupted or I/O, counts as not
            // working.
            return false;
        }
    }

    public static FFmpegProgressParser createParser(ProgressDeltaListener listener) {
        return new FFmpegProgressParser(listener);
    }

    /**
     * Runs ffmpeg with the given arguments (the executable is installed first if needed). A
     * non-zero exit code gives OPERATION_ERROR; an executable that cannot be installed or started
     * gives INSTALL_ERROR.
     */
    public static FFmpegExecution execute(Context context, List<String> args, FFmpegProgressParser parser) {
        List<String> command = new ArrayList<String>();
        command.add(getFFmpegFile(context).getAbsolutePath());
        // -nostdin keeps ffmpeg from reading input; -y overwrites outputs without asking, since
        // nobody can answer.
        command.add("-nostdin");
        command.add("-y");
        command.addAll(args);
        // The measured time includes an install made below.
        long start = System.nanoTime();
        // Installs only when the file is not executable; an executable file is run as it is.
        if (!getFFmpegFile(context).canExecute() && install(context) != FFmpegResult.SUCCESS) {
            // Time 0 and exit code -1 mark a run that never started.
            return new FFmpegExecution(command, "ffmpeg is not installed", 0, -1, FFmpegResult.INSTALL_ERROR);
        }
        StringBuilder log = new StringBuilder();
        int exitCode;
        try {
            Process process = new ProcessBuilder(command).start();
            // Nothing is fed to ffmpeg, so its stdin is closed at once.
            process.getOutputStream().close();
            // stderr is drained on its own thread while waitFor blocks, feeding the parser and the
            // log.
            Thread reader = new Thread(new FFmpegErrorReader(process, parser, log));
            reader.start();
            try {
                exitCode = process.waitFor();
                // Joined after the exit so the log holds every line before it is returned.
                reader.join();
            } catch (InterruptedException e) {
                Log.e("FFmpegManager", "Process interrupted!", e);
                process.destroy();
                // Any non-zero code gives OPERATION_ERROR below.
                exitCode = 15;
            }
        } catch (IOException e) {
            Log.e("FFmpegManager", "Starting ffmpeg has failed", e);
            // The exception's text is the log of a run that could not start.
            return new FFmpegExecution(command, log.append(e).toString(), (System.nanoTime() - start) / 1e9f, -1,
                    FFmpegResult.INSTALL_ERROR);
        }
        float time = (System.nanoTime() - start) / 1e9f;
        return new FFmpegExecution(command, log.toString(), time, exitCode,
                exitCode == 0 ? FFmpegResult.SUCCESS : FFmpegResult.OPERATION_ERROR);
    }

    /**
     * Reads the facts of a media file from ffmpeg's input description. ffmpeg exits with an error
     * when given no output, so the run succeeds when the input was recognised.
     */
    public static FFmpegExecution getVideoInfo(Context context, String path) {
        // No output is given, so ffmpeg exits non-zero even for a readable file; the result is
        // decided from the log instead.
        FFmpegExecution execution = execute(context, Arrays.asList("-i", path), null);
        if (execution.getResult() == FFmpegResult.INSTALL_ERROR) {
            return execution;
        }
        // Without "Input #0" the file was not opened as media.
        if (!execution.log.contains("Input #0")) {
            execution.setResult(FFmpegResult.OPERATION_ERROR);
            return execution;
        }
        VideoInfo info = new VideoInfo();
        // "Duration: 00:01:02.50" gives 0 * 3600 + 1 * 60 + 2.5 = 62.5 seconds; a field that is
        // not found keeps VideoInfo's default.
        Matcher m = Pattern.compile("Duration: (\\d+):(\\d\\d):(\\d\\d(?:\\.\\d+)?)").matcher(execution.log);
        if (m.find()) {
            info.duration = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Float.parseFloat(m.group(3));
        }
        // The first video stream's size; a space, comma, bracket or newline must follow, as in
        // "1920x1080 [SAR".
        m = Pattern.compile("Stream #0:\\d+.*?: Video: .*?, (\\d+)x(\\d+)[ ,\\[\\n]").matcher(execution.log);
        if (m.find()) {
            info.resolution = new Point(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        }
        // The rotation is the rotate tag value that gives the same display matrix when written
        // back with -metadata:s:v:0 rotate=N.
        m = Pattern.compile("rotate\\s*: (-?\\d+)").matcher(execution.log);
        Matcher matrix = Pattern.compile("displaymatrix: rotation of (-?[\\d.]+) degrees").matcher(execution.log);
        if (m.find()) {
            // The rotate tag wins over the display matrix; both are brought into 0..359: -90 gives
            // 270, 450 gives 90.
            info.rotation = (Integer.parseInt(m.group(1)) % 360 + 360) % 360;
        } else if (matrix.find()) {
            // "rotation of -90.00 degrees" rounds to -90 and gives 270.
            info.rotation = (Math.round(Float.parseFloat(matrix.group(1))) % 360 + 360) % 360;
        }
        // True when any input stream is audio.
        info.hasAudio = Pattern.compile("Stream #0:\\d+.*?: Audio: ").matcher(execution.log).find();
        execution.setData(info);
        execution.setResult(FFmpegResult.SUCCESS);
        return execution;
    }

    /**
     * Writes the frames of [start, start + duration) seconds at fps, scaled to width x height, as
     * JPEGs named by pattern and numbered from 1. Frames are not autorotated: they keep the coded
     * orientation.
     */
    public static FFmpegExecution extractFrames(Context context, String input, float start, float duration, float fps,
                                                int width, int height, File outDir, String pattern, FFmpegProgressParser parser) {
        // -ss and -t before -i seek in the input; -noautorotate keeps the coded orientation, -an
        // drops the sound and -q:v 2 sets the JPEG quality.
        return execute(context, Arrays.asList("-ss", seconds(start), "-t", seconds(duration), "-noautorotate", "-i", input,
                "-an", "-vf", "fps=" + seconds(fps) + ",scale=" + width + ":" + height, "-q:v", "2",
                new File(outDir, pattern).getAbsolutePath()), parser);
    }

    /**
     * Encodes the numbered images of pattern, from startNumber on, into an H.264 video.
     */
    public static FFmpegExecution makeVideo(Context context, String pattern, int startNumber, String output, float fps,
                                            int kbps, FFmpegProgressParser parser) {
        // Sizes are cut to even numbers for yuv420p, so 641x361 becomes 640x360; setsar=1 makes
        // square pixels like convertVideo.
        List<String> args = new ArrayList<String>(Arrays.asList("-framerate", seconds(fps), "-start_number",
                String.valueOf(startNumber), "-i", pattern, "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2,setsar=1"));
        args.addAll(videoEncoding(fps, kbps));
        args.add(output);
        return execute(context, args, parser);
    }

    /**
     * Turns the input by the two transposes, scales it to size and encodes it like makeVideo does,
     * so the result can be joined to its parts. No sound is kept.
     */
    public static FFmpegExecution convertVideo(Context context, String input, String output, Point size,
                                               Transpose first, Transpose second, float fps, int kbps,
                                               FFmpegProgressParser parser) {
        // The transposes come before the scale, so size is the size after turning; odd sizes are
        // cut to even: 721 gives 720.
        String filters = transposeFilter(first) + transposeFilter(second)
                + "scale=" + (size.x / 2 * 2) + ":" + (size.y / 2 * 2) + ",setsar=1";
        List<String> args = new ArrayList<String>(Arrays.asList("-i", input, "-an", "-vf", filters));
        args.addAll(videoEncoding(fps, kbps));
        args.add(output);
        return execute(context, args, parser);
    }

    private static String transposeFilter(Transpose transpose) {
        switch (transpose) {
            case CLOCK:
                return "transpose=1,";
            case CCLOCK:
                return "transpose=2,";
            default:
                return "";
        }
    }

    private static List<String> videoEncoding(float fps, int kbps) {
        // makeVideo and convertVideo share this encoding, so concat can join their outputs with
        // -c:v copy.
        return Arrays.asList("-r", seconds(fps), "-c:v", "libx264", "-preset", "veryfast", "-b:v", kbps + "k",
                "-pix_fmt", "yuv420p");
    }

    /**
     * Writes the sound of [start, start + duration) seconds of the input as 16-bit PCM WAV at the
     * given sample rate.
     */
    public static FFmpegExecution extractAudio(Context context, String input, float start, float duration,
                                               String output, int rate, FFmpegProgressParser parser) {
        // -vn drops the picture; the sound is written as 16-bit little-endian PCM.
        return execute(context, Arrays.asList("-ss", seconds(start), "-t", seconds(duration), "-i", input, "-vn",
                "-acodec", "pcm_s16le", "-ar", String.valueOf(rate), output), parser);
    }

    /**
     * The same as extractAudio, for a music file: at most duration seconds from start.
     */
    public static FFmpegExecution extractAudioSegment(Context context, String input, float start, float duration,
                                                      String output, int rate, FFmpegProgressParser parser) {
        // -t only caps the length, so a music shorter than duration gives a shorter file.
        return extractAudio(context, input, start, duration, output, rate, parser);
    }

    /**
     * Joins the videos of a concat list without re-encoding, adds the audio file (if any) and
     * writes the source rotation to the output.
     */
    public static FFmpegExecution concat(Context context, File listFile, File audioFile, int rotation, String output,
                                         FFmpegProgressParser parser) {
        return concatVideoAndAudio(context, listFile, audioFile, rotation, false, output, parser);
    }

    /**
     * As concat; with music the sound is padded with silence and the output ends with the video,
     * so a music filled up past the video is cut there and the outro is kept.
     */
    public static FFmpegExecution concatVideoAndAudio(Context context, File listFile, File audioFile, int rotation,
                                                      boolean hasMusic, String output, FFmpegProgressParser parser) {
        // -safe 0 lets the list name absolute paths.
        List<String> args = new ArrayList<String>(Arrays.asList("-f", "concat", "-safe", "0", "-i",
                listFile.getAbsolutePath()));
        if (audioFile != null) {
            // Video is taken only from the concat input and sound only from the audio file; the
            // video is copied and the sound encoded to AAC.
            args.addAll(Arrays.asList("-i", audioFile.getAbsolutePath(), "-map", "0:v:0", "-map", "1:a:0", "-c:a", "aac"));
            if (hasMusic) {
                // apad adds endless silence and -shortest ends at the video: an 8 s video with 5 s
                // of music gets 3 s of silence, and 12 s of music is cut at 8 s.
                args.addAll(Arrays.asList("-af", "apad", "-shortest", "-fflags", "+shortest", "-max_interleave_delta", "100M"));
            }
        } else {
            args.addAll(Arrays.asList("-map", "0:v:0"));
        }
        // The rotation is written back as a tag, since frames were processed in their coded
        // orientation.
        args.addAll(Arrays.asList("-c:v", "copy", "-metadata:s:v:0", "rotate=" + rotation, output));
        return execute(context, args, parser);
    }

    private static String seconds(float value) {
        // Locale.US keeps a dot as the decimal sign: 1.5 gives "1.500" and not "1,500"; values are
        // rounded to milliseconds.
        return String.format(Locale.US, "%.3f", value);
    }
}
