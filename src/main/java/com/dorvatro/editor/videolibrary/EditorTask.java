/*
 * Runs a video edit on a background AsyncTask: it cuts a time range from the input file and splits
 * that range across up to three extraction threads, each of which dumps frames in batches and
 * encodes every batch into a numbered part video. While those threads run, the calling worker
 * thread extracts the audio and, if needed, builds the extra movie, then joins the threads and
 * concatenates every part, the extra movie and the audio into one mp4. Shared state is the result
 * field, which any stage may downgrade and later stages check, the first recorded error, and
 * per-thread progress maps. reportProgress weights each stage and combines them into a 0..1000
 * value for the progress bar. onPostExecute then hands the output path to the listener or sends
 * the collected diagnostics.
 */
package com.dorvatro.editor.videolibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.a;
import android.util.Log;
import android.widget.ProgressBar;

import com.dorvatro.editor.common.AcraLogger;
import com.dorvatro.editor.videolibrary.FFmpegManager.FFmpegResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Uses a raw AsyncTask whose background result is always null; the outcome travels through the
 * result field, outputFile and storedInternally, which onPostExecute reads.
 */
public class EditorTask extends
        AsyncTask {
  /**
   * Upper bound for the working frame size; runProcessing scales the input down to fit it with the
   * aspect ratio kept, and never scales up.
   */
  private static Point maxResolution = new Point(960, 540);
  protected static int bitrate = 16000;
  /**
   * Collects key/value diagnostics through the whole run; onPostExecute sends them only on
   * failure.
   */
  protected final AcraLogger customDataLogger;
  private ProgressBar progressBar;
  /**
   * Starts as SUCCESS; any stage on any thread may overwrite it, and later stages run only while
   * it is still SUCCESS.
   */
  protected Result result = Result.SUCCESS;
  /**
   * Guards error so that recordError keeps only the first throwable reported by any thread.
   */
  private Object errorLock = new Object();
  private Throwable error;
  /**
   * Held while testing and setting exitCode9Reported, so one task bumps the persisted exit code 9
   * counter at most once even if several threads fail.
   */
  private Object spaceLock = new Object();
  private boolean noSpaceLeft = false;
  private boolean exitCode9Reported = false;
  private FrameChooserCallback listener;
  /**
   * Holds the part videos and list.txt; processVideo deletes it after concatenation.
   */
  protected final File workDir;
  /**
   * Set only when the final movie could be kept in the internal temp movie file alone; it skips
   * the thumbnail and media scan and is passed to the listener.
   */
  private boolean storedInternally;
  private Thread[] threads;
  /**
   * Same unit as totalDuration, which runProcessing divides by 1000 to get seconds.
   */
  protected final int startTime;
  private int endTime;
  private int totalDuration;
  protected final Activity activity;
  protected File inputFile;
  private Point inputSize;
  private File outputFile;
  private File thumbFile;
  private int rotation;
  /**
   * The fraction of progress reserved for the final concatenation.
   */
  protected float reservedFraction = 0.05f;
  /**
   * Stage weights computed in runProcessing; together with reservedFraction they add up to 1.
   */
  private float firstPassWeight;
  private float secondPassWeight;
  private float extraMovieWeight;
  private float audioWeight;
  /**
   * Stage progress values in 0..1, set to 1.0 once the stage finishes.
   */
  protected float audioProgress;
  protected float extraMovieProgress;
  /**
   * Thread index to number of part videos produced; processPart stores it only after its batch
   * loop ends, and writeListEntries needs an entry for every index below threadCount.
   */
  protected final Map partCounts = Collections
          .synchronizedMap(new HashMap());
  /**
   * Per-thread progress values in 0..1, written from extraction threads and read by
   * reportProgress, hence the synchronized maps.
   */
  protected final Map makeVideoProgress = Collections
          .synchronizedMap(new HashMap());
  protected final Map extractProgress = Collections
          .synchronizedMap(new HashMap());
  public float concatProgress;
  /**
   * Set in processVideo before any thread starts; averageProgress divides by it and
   * writeListEntries loops to it.
   */
  protected int threadCount = 1;
  protected float segmentDuration;
  /**
   * Frame size after scaling to maxResolution, used for the extraction threads and the extra
   * movie.
   */
  protected Point sourceSize;


  /**
   * Empties the directory returned by a.getInternalProcessingTempDirectory before recreating its
   * "videos" child as workDir, so nothing from an earlier run reaches the concat list. The output
   * and thumbnail names share one timestamp so they pair up. This runs on the calling thread and
   * does file I/O.
   */
  private EditorTask(Activity activity,
                     File inputFile,
                     int startTime,
                     int endTime,
                     int totalDuration,
                     Point size,
                     int rotation) {
    this.customDataLogger = new AcraLogger("\nCUSTOMDATA_");
    customDataLogger.setMaxCustomDataLength(3500, 500);
    this.startTime = startTime;
    this.endTime = endTime;
    this.totalDuration = totalDuration;
    this.activity = activity;
    this.inputFile = inputFile;
    this.inputSize = size;
    this.rotation = rotation;
    deleteRecursively(
            a.getInternalProcessingTempDirectory(this.activity));
    File tmpDir = new File(
            a.getInternalProcessingTempDirectory(this.activity),
            "videos");
    deleteRecursively(tmpDir);
    // mkdirs is needed because the deletes above removed the directory.
    tmpDir.mkdirs();
    this.workDir = tmpDir;
    String timestamp = generateTimestamp();
    this.outputFile = new File(
            a.getGalleryDirectory(this.activity),
            "video_" + timestamp + ".mp4");
    this.thumbFile = new File(
            a.getThumbsDirectory(this.activity),
            "video_" + timestamp + ".jpg");
    logDebug("constructor called");
  }

  /**
   * The FrameChooser is cast to Activity, so it must be an Activity subclass or a
   * ClassCastException is thrown here.
   */
  public EditorTask(FrameChooser frameChooser,
                    File inputFile,
                    int startTime,
                    int endTime,
                    int totalDuration,
                    Point size,
                    int rotation) {
    this((Activity) frameChooser,
            inputFile,
            startTime,
            endTime,
            totalDuration,
            size,
            rotation);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return runProcessing();
  }

  /**
   * Builds the colon-free timestamp that makes output and thumbnail names unique per run.
   */
  private static String generateTimestamp() {
    SimpleDateFormat ISO8601DATEFORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH.mm.ss",
                    Locale.US);
    return ISO8601DATEFORMAT.format(new Date()).replace(':',
            '.');
  }

  /**
   * Returns true only when the activity is a BaseActivity and so has a logger to write to.
   */
  private boolean logDebug(String message) {
    boolean logged;
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).getLogger().log(
              EditorTask.class.getSimpleName() + ": " + message);
      logged = true;
    } else {
      logged = false;
    }
    return logged;
  }

  /**
   * Computes the clip range and stage weights, installs FFmpeg, runs processVideo, then makes the
   * thumbnail and media scan on success or deletes the output on failure. Any throwable is caught
   * and turned into UNKNOWN_ERROR.
   */
  private Void runProcessing() {
    logDebug("doInBackground started");
    long time = System.nanoTime();
    try {
      recordSpaceAvailable();
      // Example: startTime 2000, endTime 8000, totalDuration 10000 give startPerc 0.2 and endPerc
      // 0.8; endPerc is clamped to at least startPerc, so the range is never negative.
      float startPerc =
              Math.max(0.0F, Math.min(1.0F, startTime
                      / (float) totalDuration));
      float endPerc =
              Math.max(startPerc, Math.min(1.0F, endTime
                      / (float) totalDuration));
      customDataLogger.putCustomData("startPerc", startPerc);
      customDataLogger.putCustomData("endPerc", endPerc);
      // totalDuration is divided by 1000 to get seconds; with the example above itemDuration is 10
      // s and the clip is 6 s long.
      float itemDuration =
              totalDuration
                      / 1000.0F;
      customDataLogger.putCustomData("movieDuration", itemDuration);
      segmentDuration = (endPerc - startPerc) * itemDuration;
      FFmpegResult installInfo =
              FFmpegManager.install(activity);
      customDataLogger.putCustomData("installInfo",
              installInfo);
      // Nothing can run without FFmpeg, so the task returns early with FFMPEG_ERROR and
      // onPostExecute reports the failure.
      if (installInfo != FFmpegResult.SUCCESS) {
        Log.e("install", installInfo + "");
        result = Result.FFMPEG_ERROR;
        return null;
      }

      sourceSize = new Point(inputSize);
      // Example: 1920x1080 gives min(0.5, 0.5) = 0.5 and so 960x540; 640x480 gives a scale above 1
      // and stays unchanged.
      float scale =
              Math.min((float) maxResolution.x
                      / (float) inputSize.x,
                      (float) maxResolution.y
                              / (float) inputSize.y);
      if (scale < 1.0F) {
        sourceSize.set((int) (scale * (float)
                        inputSize.x),
                (int) (scale * (float)
                        inputSize.y));
      }

      customDataLogger.putCustomData("sourceResolution",
              "width=" + sourceSize.x + ", height="
                      + sourceSize.y + ", rotation=" + rotation);
      customDataLogger.putCustomData("outputResolution",
              "width=" + sourceSize.x + ", height="
                      + sourceSize.y);

      Log.i("EditorTask", "width=" + sourceSize.x
              + ", height=" + sourceSize.y);


      File extraMovie =
              BatchFrameDumper.getConvertedExtraMovie(activity,
                      sourceSize, rotation);
      customDataLogger.putCustomData("getConvertedExtraMovie",
              extraMovie);
      // True when getConvertedExtraMovie returned null, in which case processVideo builds the
      // extra movie itself.
      boolean needsExtraMovie = extraMovie == null;
      float duration =
              (endPerc - startPerc) * itemDuration;

      // Relative costs: frame extraction, encoding and audio scale with the clip length, while the
      // extra movie is a fixed 2 units. Example with 6 s and no extra movie to build: 3.06, 5.04
      // and 0.9 sum to 9.0, giving weights 0.34, 0.56 and 0.1, each times 0.95, that is 0.323,
      // 0.532 and 0.095.
      float work1 = 0.51F * duration;



      float work2 = 0.84000002F * duration;
      float work3 = 0.15F * duration;
      float work4 = (needsExtraMovie ? 2.0F : 0.0F);
      float sum = work4 + work1 + work2 + work3;
      firstPassWeight =
              (work1 / sum) * (1.0F - reservedFraction);
      secondPassWeight =
              ((work2)

                      / sum)
                      * (1.0F - reservedFraction);

      extraMovieWeight =
              (work4 / sum) * (1.0F - reservedFraction);
      audioWeight =
              (work3 / sum) * (1.0F - reservedFraction);

      processVideo(itemDuration, startPerc, endPerc,
              duration, sourceSize, rotation, extraMovie);
      if (result == Result.SUCCESS) {
        // An internally stored movie gets neither a thumbnail nor a media scan broadcast.
        if (!storedInternally) {
          Boolean success =
                  createThumbnail(outputFile, thumbFile);
          // createThumbnail returns null on an exception and false when JPEG compression fails; in
          // both cases the bundled default thumbnail is used.
          if (success == null || !success) {
            copyDefaultThumb(thumbFile);
          }

          Intent scanFileIntent =
                  new Intent(
                          Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          scanFileIntent.setData(Uri
                  .fromFile(outputFile));
          activity.sendBroadcast(scanFileIntent);
        }
      } else {

        // Removes any partial output so a failed run leaves no broken video in the gallery.
        outputFile.delete();
      }
      // Fills the bar whether the run succeeded or not.
      publishProgress(new Integer[]{1000, 1000});
    } catch (Throwable throwable) {
      customDataLogger.putCustomData(
              "doInBackgroundThrowable",
              stackTraceToString(throwable));
      result = Result.UNKNOWN_ERROR;
      Log.e(EditorTask.class.getSimpleName(),
              "Exception caught in method doInBackground",
              throwable);
      // Keeps the throwable as the report error unless an extraction thread recorded one first.
      recordError(throwable);
    }
    Log.i(EditorTask.class.getSimpleName(),
            "processing time=" +
                    (System.nanoTime() - time)
                            / 1000000 + " ms");
    // Runs after normal completion and after a caught throwable, removing frames, audio and
    // temporary parts.
    deleteRecursively(
            a.getInternalProcessingTempDirectory(activity));
    logDebug("doInBackground ended");
    return null;
  }

  /**
   * Starts the extraction threads, does the audio and extra movie work on this thread while they
   * run, joins them, then concatenates if every stage kept SUCCESS.
   */
  protected void processVideo(float itemDuration,
                              float startPerc,
                              float endPerc,
                              float duration,
                              Point size,
                              int rotation,
                              File extraMovie) {
    long neededSpace =
            estimateNeededSpace(duration, extraMovie == null);
    customDataLogger.putCustomData("neededSpace", neededSpace);
    long spaceAvailable =
            BatchFrameDumper.getAvailableSpace(a.getInternalDirectory(activity));
    customDataLogger.putCustomData("spaceAvailable", spaceAvailable);
    int cores = BatchFrameDumper.countCpuCores();
    customDataLogger.putCustomData("cores", cores);
    // One thread when the estimate exceeds free internal space or the clip is under 1 s; otherwise
    // one per core, or 2 if the core count is not positive. Any persisted exit code 9 caps it at
    // 2, and it is always capped at 3. Example: 8 cores, enough space, 6 s clip, no history gives
    // 3.
    int threadsNum =
            (neededSpace > spaceAvailable)
                    || (duration < 1.0F) ? 1 : (cores > 0 ? cores
                    : 2);
    if (getExitCode9Count() > 0) {
      threadsNum = Math.min(threadsNum, 2);
    }
    threadsNum = Math.min(threadsNum, 3);
    threadCount = threadsNum;
    customDataLogger.putCustomData("threadsNum", threadCount);
    threads = new Thread[threadsNum];
    // Ranges are fractions of the whole video. Example: 0.2..0.8 with 3 threads gives slices of
    // 0.2 starting at 0.2, 0.4 and 0.6.
    float divisions = endPerc - startPerc;
    for (int i = 0; i < threadsNum; ++i) {
      float starting = startPerc + i * (divisions / threadsNum);
      threads[i] =
              new Thread(new FrameExtractionTask(this, i,
                      starting, divisions / threadsNum, startPerc,
                      endPerc, size,
                      itemDuration));
      // The handler is attached before start so it covers the thread's whole run.
      threads[i].setUncaughtExceptionHandler(
              new ExtractionExceptionHandler(this, i));
      threads[i].start();
    }

    long start = System.nanoTime();
    final String inputFileAbs = inputFile.getAbsolutePath();
    File tempDir =
            a.getInternalProcessingTempDirectory(activity);
    File audio = new File(tempDir, "audio.wav");
    // The start in seconds is startPerc times itemDuration, for example 0.2 times 10 s = 2 s.
    FFmpegExecution audioFormatResult =
            extractAudio(inputFileAbs, startPerc * itemDuration,
                    duration, audio);
    Log.i("extractAudio", "extractAudioResult="
            + audioFormatResult.getResult());
    customDataLogger.putCustomData("extractAudio",
            audioFormatResult);
    // A failed audio extraction is not fatal; audio becomes null and the parts are concatenated
    // without it.
    if (audioFormatResult.getResult() != FFmpegResult.SUCCESS) {
      Log.e("extractAudio", "extractAudioError, log="
              + audioFormatResult.log);
      audio = null;
    } else {
      audioProgress = 1.0F;
      reportProgress();
    }

    File preparedAudio = null;
    if (audio != null) {
      preparedAudio = prepareAudio(audio, false);
    }

    Log.e("time", "audioTime=" +
            (System.nanoTime() - start) / 1000000);
    start = System.nanoTime();
    // Built here only when none was found, using the same frame rate and bitrate values as
    // makeVideoFromFrames.
    if (extraMovie == null) {
      extraMovie =
              BatchFrameDumper.createExtraMovie(activity, size,
                      rotation, 25.0F,
                      2500,
                      new TaskProgressSetter(this));
      customDataLogger.putCustomData("convertExtraMovie",
              extraMovie);
      extraMovieProgress = 1.0F;
      reportProgress();
    }
    Log.e("time", "extraMovieTime=" +
            (System.nanoTime() - start) / 1000000);
    // All threads must finish before partCounts is read; an interruption is logged and the loop
    // goes on to the next thread.
    for (Thread thread : threads) {
      try {
        thread.join();
      } catch (InterruptedException exception) {
        Log.e(EditorTask.class.getSimpleName(),
                "Thread interrupted", exception);
      }
    }

    // The second prepareAudio call, with lastAttempt set to true, runs only after all extraction
    // threads have joined, and only if the first call returned null.
    if (result == Result.SUCCESS) {
      if ((preparedAudio == null) && (audio != null)) {

        start = System.nanoTime();
        preparedAudio = prepareAudio(audio, true);
        Log.e("time", "secondReverseTime=" + (System.nanoTime() - start)
                / 1000000);
      }
    }

    if (result == Result.SUCCESS) {
      File concatList = writeConcatList(extraMovie);
      start = System.nanoTime();
      concatParts(concatList, preparedAudio,
              rotation);
      Log.e("time", "concatTime=" +
              (System.nanoTime() - start) / 1000000);
      // workDir is removed once concatParts returns, whether or not it succeeded.
      deleteRecursively(workDir);
      if (concatList != null) {
        concatList.delete();
      }
    }
  }

  /**
   * Estimates bytes needed for frames at 25 fps and 102400 bytes each, parts at 2500 kbit/s,
   * 100000 bytes per second of audio work and 2 MiB for an extra movie, plus 15 %. Example for 6 s
   * without the extra movie: 15360000 + 1920000 + 600000 = 17880000, times 1.15 = 20562000.
   */
  protected long estimateNeededSpace(float duration, boolean needsExtraMovie) {
    long neededRawData = (long) (25.0F * duration * 102400.0F);
    long neededEncodedData = (long) (2500.0F * duration
            * 1024.0F / 8.0F);
    long neededExtraMovie = needsExtraMovie ? 2 * 1024 * 1024 : 0;
    long neededSoxData = (long) (100000.0F * duration);
    return (long) (1.15F * (neededExtraMovie
            + (neededRawData + neededEncodedData +
            neededSoxData)));
  }

  /**
   * Deletes children before the directory itself, since a directory must be empty to be deleted;
   * failed deletes are ignored.
   */
  protected final void deleteRecursively(File file) {
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      for (File child : children) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }

  protected static String stackTraceToString(Throwable e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);

    return sw.toString();
  }

  /**
   * Each thread uses its own frames_N directory. Each batch the dumper returns is encoded into
   * video_thread_iteration.mp4, and the count is stored in partCounts after the loop. A failed
   * encode throws MakeVideoException out of the thread after setting FFMPEG_ERROR. FFmpegException
   * is caught and turned into a result code, and the frames directory is removed on every exit
   * path.
   */
  protected final void processPart(int thread,
                                   float starting,
                                   float part,
                                   Point size,
                                   float videoDuration) {
    File framesDir =
            new File(a.getInternalProcessingTempDirectory(activity),
                    "frames_" + thread);
    framesDir.mkdirs();
    // The end is clamped to 1.0 so the last slice cannot run past the end of the video.
    float ending = Math.min(1.0F, starting + part);
    BatchFrameDumper dumper =
            new BatchFrameDumper(activity, inputFile,
                    framesDir, videoDuration);
    dumper.resetFrameRate(25.0F);
    dumper.setRange(starting, ending);
    dumper.setListener(new ItemProgressUpdater(this, thread));
    dumper.setFrameSize(size.x, size.y);
    ProcessingJob item;
    // The range length is passed as the duration to the progress parser for every batch of this
    // thread.
    float allTimeToJoin = dumper.getRangeLength();
    customDataLogger.putCustomData("allTimeToJoin"
            + thread, allTimeToJoin);
    int iteration = 0;
    long start = System.nanoTime();
    try {
      while ((item = dumper.dumpFrames()) != null) {
        customDataLogger.putCustomData("batch" + thread + "_"
                + iteration, item.execution);
        onPartCreated(item, thread, iteration, allTimeToJoin);
        onBatchExtracted(item);
        FFmpegExecution makeVideoResult =
                makeVideoFromFrames(thread, allTimeToJoin,
                        getBatchInputPath(item),
                        getPartPath(thread, iteration));
        Log.e("time", "makeVideoTime="
                + 1000f * makeVideoResult.runningTime);

        Log.i("makeVideo", "makeVideoResult="
                + makeVideoResult.getResult());
        customDataLogger.putCustomData(
                "makeVideoFromFrames" + thread + "_"
                        + iteration, makeVideoResult);
        if (makeVideoResult.getResult() != FFmpegResult.SUCCESS) {
          Log.e("makeVideo", "makeVideo error, log="
                  + makeVideoResult.log);
          this.result = Result.FFMPEG_ERROR;
          checkDiskFull(makeVideoResult.log);
          throw new MakeVideoException(makeVideoResult.exitCode);
        }

        ++iteration;
      }

      partCounts.put(thread, iteration);
    } catch (BatchFrameDumper.FFmpegException ffmpegException) {
      String exceptionName = ffmpegException.getClass().getName();
      Log.e("EditorTask", exceptionName + ", log=" +
              ffmpegException.executionInfo.log);
      customDataLogger.putCustomData("extractionThread" +
              thread, exceptionName + ", batchInfo: " +
              ffmpegException.executionInfo);
      // Exit code 9 is counted in SharedPreferences, so later tasks use at most 2 threads.
      if (ffmpegException.executionInfo.exitCode == 9) {
        synchronized (spaceLock) {
          if (!exitCode9Reported) {
            exitCode9Reported = true;
            incrementExitCode9Count();
          }
        }

      }
      recordError(ffmpegException);
      // NOT_ENOUGH_MEMORY together with noSpaceLeft stops onPostExecute from sending a report.
      if (ffmpegException instanceof BatchFrameDumper.NotEnoughSpaceException) {
        result = Result.NOT_ENOUGH_MEMORY;
        noSpaceLeft = true;
      } else {
        result = Result.FFMPEG_ERROR;
      }
    } finally {
      dumper.deleteFramesDir();
    }

    Log.e("time", "partVideosTime=" +
            (System.nanoTime() - start) / 1000000);
  }

  /**
   * Empty hook; for each batch it is called after onPartCreated and before the batch is encoded.
   */
  protected void onBatchExtracted(ProcessingJob item) {
  }

  protected void onPartCreated(ProcessingJob item, int thread,
                               int iteration, float allTimeToJoin) {
  }

  /**
   * By default frames are encoded from the dumper's directory; overrides can point at another
   * path.
   */
  protected String getBatchInputPath(ProcessingJob job) {
    return job.path;
  }

  /**
   * Encodes a batch at 25 fps and bitrate 2500, reporting progress through a parser created for
   * this thread.
   */
  protected final FFmpegExecution makeVideoFromFrames(int thread,
                                                      float duration, String dir, String outputPath) {
    return FFmpegManager.makeVideo(activity, dir, 1,
            outputPath, 25.0F, 2500,
            createMakeVideoParser(thread, duration));
  }

  protected FFmpegProgressParser createMakeVideoParser(int thread,
                                                   float duration) {
    return FFmpegManager.createParser(new ItemProgressListener(
            this, thread, duration));
  }

  /**
   * The first throwable wins; later ones are dropped so the report shows the earliest failure.
   */
  protected final void recordError(Throwable throwable) {
    synchronized (errorLock) {
      if (error == null) {
        error = throwable;
      }
    }
  }

  /**
   * Example: thread 1, iteration 2 gives workDir/video_1_2.mp4; Locale.US keeps ASCII digits.
   * writeListEntries rebuilds the same names, so both must stay in sync.
   */
  protected final String getPartPath(int thread, int iteration) {
    return new File(workDir, String.format(Locale.US,
            "video_%d_%d.mp4",
            thread, iteration))
            .getAbsolutePath();
  }

  /**
   * Writes list.txt in workDir; on an IOException it sets UNKNOWN_ERROR and returns null. The
   * close is wrapped because the writer is null if FileWriter failed.
   */
  private File writeConcatList(File extraMovie) {
    File outFile = new File(workDir, "list.txt");
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(outFile));
      writeListEntries(writer, extraMovie);
      writer.flush();
      return outFile;
    } catch (IOException e) {
      Log.e("EditorTask", "making list file has failed", e);
      customDataLogger.putCustomData(
              "createVideosPartsListFile", stackTraceToString(e));
      result = Result.UNKNOWN_ERROR;
      return null;
    } finally {
      try {
        writer.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Thread order matches time order, because thread i covers the i-th slice, and the extra movie
   * is always appended last.
   */
  protected void writeListEntries(BufferedWriter writer,
                                  File extraMovie) throws IOException {
    for (int thread = 0; thread < threadCount; ++thread) {
      for (int iteration = 0; iteration < ((Integer) partCounts
              .get(thread)).intValue(); ++iteration) {
        writer.write(toConcatEntry(getPartPath(thread,
                iteration)));
      }
    }
    if (extraMovie != null) {
      writer.write(toConcatEntry(extraMovie.getAbsolutePath()));
    }
  }

  /**
   * Produces one line of the form file '/abs/path' followed by a newline.
   */
  protected static String toConcatEntry(String absolutePath) {
    return "file '" + absolutePath + "'" + "\n";
  }

  protected FFmpegExecution extractAudio(String inputFileAbs,
                                         float starting,
                                         float duration,
                                         File wav) {
    return FFmpegManager.extractAudio(activity, inputFileAbs,
            starting, duration, wav.getAbsolutePath(),
            bitrate,
            FFmpegManager
                    .createParser(new TaskProgressListener(this, duration)));
  }

  /**
   * By default the audio is passed through unchanged. The lastAttempt flag is ignored here.
   */
  protected File prepareAudio(File audio, boolean lastAttempt) {
    return audio;
  }

  /**
   * Tries outputFile directly first. If that fails it concatenates into the internal temp movie
   * and copies it to outputFile, then, if that copy fails, to a new app-named file in the public
   * movies directory. If that copy fails too, it keeps the temp file, makes it world-readable and
   * sets storedInternally.
   */
  private boolean concatParts(File concatList, File audio,
                              int rotation) {
    // Storage state is logged before any attempt so a failed concat report shows why.
    customDataLogger.putCustomData("concatOutputParentExists",
            outputFile.getParentFile().exists());
    customDataLogger.putCustomData(
            "concatOutputParentCanWrite", outputFile.getParentFile()
                    .canWrite());
    customDataLogger.putCustomData(
            "concatExternalStorageState",
            Environment.getExternalStorageState());
    File moviesDir =
            Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    if (moviesDir != null) {
      moviesDir.mkdirs();
      customDataLogger.putCustomData(
              "publicMoviesDirectoryExists", moviesDir.exists());
      customDataLogger.putCustomData(
              "publicMoviesDirectoryCanWrite",
              moviesDir.canWrite());
    }

    FFmpegExecution concatResult =
            concatWithLog(concatList, audio, outputFile, rotation,
                    "concatInfo", false);
    if (concatResult.getResult() == FFmpegResult.SUCCESS) {
      return true;
    } else {
      // Deletes any stale temp movie before it is rewritten.
      File tempMovieFile =
              a.getInternalMovieFile(activity, ".mp4");
      tempMovieFile.delete();
      // Only this internal attempt passes reportProblem true, so only its failure downgrades
      // result.
      FFmpegExecution internalConcatResult =
              concatWithLog(concatList, audio, tempMovieFile,
                      rotation, "internalConcatInfo", true);
      if (internalConcatResult.getResult() == FFmpegResult.SUCCESS) {
        try {


          copyFile(tempMovieFile, outputFile);
          tempMovieFile.delete();
          return true;
        } catch (java.io.IOException exception) {
          Log.e("internalConcat",
                  "Copying to gallery has failed", exception);
          outputFile.delete();

          String timestamp = generateTimestamp();

          String appName =
                  ((VideoLibraryApp) activity.getApplication())
                          .getDisplayAppName();

          String outputFileName = appName + '_' + timestamp + ".mp4";
          // thumbFile is renamed too, so the thumbnail made later pairs with the new movie name.
          outputFile =
                  new File(a.getPublicMoviesDirectory(),
                          outputFileName);

          String thumbFileName = appName + '_' + timestamp + ".jpg";
          thumbFile =
                  new File(a.getThumbsDirectory(activity),
                          thumbFileName);
          try {


            copyFile(tempMovieFile, outputFile);
            tempMovieFile.delete();
            return true;
          } catch (java.io.IOException exception1) {
            Log.e("internalConcat",
                    "Copying to public movies directory has failed",
                    exception1);
            outputFile.delete();
            outputFile = tempMovieFile;
            outputFile.setReadable(true, false);
            storedInternally = true;
            return false;
          }
        }
      } else {
        tempMovieFile.delete();
        return false;
      }
    }
  }

  /**
   * Runs one concat and logs its outcome under propertiesKey. With reportProblem set, a failure
   * sets FFMPEG_ERROR, checks the log for a full disk and records a ConcatException.
   */
  private FFmpegExecution concatWithLog(File concatList,
                                        File audio, File outputFile, int rotation,
                                        String propertiesKey, boolean reportProblem) {
    FFmpegExecution concatResult =
            concatFiles(concatList, audio, outputFile, rotation);
    Log.i(propertiesKey, "concatResult=" +
            concatResult.getResult());
    customDataLogger.putCustomData(propertiesKey,
            concatResult);
    if (concatResult.getResult() != FFmpegResult.SUCCESS) {
      Log.e(propertiesKey, "concat error, log="
              + concatResult.log);
      if (reportProblem) {
        result = Result.FFMPEG_ERROR;
        checkDiskFull(concatResult.log);
        recordError(new ConcatException(concatResult.exitCode));
      }
    }
    return concatResult;
  }

  /**
   * Override point for the concat call itself; the last argument to FFmpegManager.concat is null
   * here.
   */
  protected FFmpegExecution concatFiles(File concatList, File audio, File outputFile, int rotation) {
    return



            FFmpegManager.concat(activity,
                    concatList,
                    audio, rotation, outputFile.getAbsolutePath(),
                    null);

  }

  /**
   * Copies with a single transferTo and treats a short transfer as out of space. Any IOException
   * whose message contains "no space left on device", in any case, is rethrown as
   * NoSpaceLeftException, and all other IOExceptions are rethrown as they are. The parent
   * directories of dst are created first.
   */
  protected static void copyFile(File src, File dst)
          throws IOException {
    FileInputStream inChannel = null;
    FileOutputStream outChannel = null;
    try {
      inChannel = new FileInputStream(src);
      dst.getParentFile().mkdirs();
      outChannel = new FileOutputStream(dst);
      FileChannel fin = inChannel.getChannel();
      FileChannel fout = outChannel.getChannel();
      long fileSize = fin.size();
      long transferred = fin.transferTo(0, fileSize, fout);
      if (fileSize != transferred) {
        throw new NoSpaceLeftException(
                "File not copied properly: input size is "
                        + fileSize + " bytes, while output size is "
                        + (transferred) + " bytes.");
      }
    } catch (IOException ioException) {
      String message =
              (ioException.getMessage() != null ? ioException
                      .getMessage() : "");
      if (message.toLowerCase(Locale.US).contains(
              "no space left on device")) {
        throw new NoSpaceLeftException(ioException);
      }
      throw ioException;
    } finally {
      // Either stream may still be null if opening failed; the resulting exception is swallowed.
      try {
        inChannel.close();
      } catch (Exception e) {
      }
      try {
        outChannel.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Returns null if anything throws, otherwise the result of compressing the frame as JPEG at
   * quality 90. The output stream is opened first, so the thumb file may exist even when no frame
   * was read, and copyDefaultThumb then overwrites it.
   */
  private Boolean createThumbnail(File video, File thumb) {
    FileOutputStream out = null;
    Boolean result = null;
    MediaMetadataRetriever retriever = null;
    try {
      out = new FileOutputStream(thumb);
      retriever =
              new MediaMetadataRetriever();
      retriever.setDataSource(video.getAbsolutePath());
      Bitmap bitmap = retriever.getFrameAtTime();
      if (!thumb.exists()) {
        thumb.createNewFile();
      }
      result =
              bitmap.compress(Bitmap.CompressFormat.JPEG,
                      90, out);
      bitmap.recycle();
    } catch (Throwable e) {
      Log.d("EditorTask", "cannot create thumb for video: " + e);
      customDataLogger.putCustomData("createThumb",
              stackTraceToString(e));
    } finally {
      if (retriever != null) {
        try {
          retriever.release();
        } catch (IOException e) {
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }
    return result;
  }

  /**
   * Streams the bundled default thumbnail into thumbFile in 10 KiB chunks; read returns -1 at the
   * end, which stops the loop.
   */
  private boolean copyDefaultThumb(File thumbFile) {
    boolean result = false;
    InputStream is = null;
    OutputStream os = null;
    byte[] buffer = new byte[10240];
    try {
      is =
              activity.getResources().openRawResource(
                      com.dorvatro.editor.reversevideo.R.drawable.default_thumb);
      os = new FileOutputStream(thumbFile);
      int bytesRead = is.read(buffer);
      while (bytesRead > 0) {
        os.write(buffer, 0, bytesRead);
        bytesRead = is.read(buffer);
      }
      result = true;
    } catch (Exception e) {
      Log.e(EditorTask.class.getSimpleName(),
              "Exception while creating default thumb", e);
    } finally {
      try {
        is.close();
      } catch (Exception e) {
      }
      try {
        os.close();
      } catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * Example with weights 0.323, 0.532 and 0.095: extraction done (1.0), encoding half done (0.5),
   * audio done and concat not started give 0.323 + 0.266 + 0.095 = 0.684, published as 684 of
   * 1000.
   */
  public final void reportProgress() {
    int overallProgress =
            (int) (((extraMovieWeight * extraMovieProgress)
                    + (firstPassWeight * averageProgress(
                    extractProgress, threadCount))
                    + (secondPassWeight * averageProgress(
                    makeVideoProgress, threadCount))
                    + (audioWeight * audioProgress) + (reservedFraction *
                    concatProgress)) * 1000.0F);
    publishProgress(new Integer[]{overallProgress, 1000});
  }

  /**
   * Divides by threadCount rather than the number of entries, so threads that have not reported
   * count as 0: for 3 threads and {0: 1.0, 1: 0.5} the result is 0.5. Iterating a synchronizedMap
   * view requires holding its lock.
   */
  private static float averageProgress(Map progress,
                                       int divisor) {
    synchronized (progress) {
      Iterator iterator = progress.values().iterator();
      float result = 0;
      while (iterator.hasNext()) {
        result += ((Float) iterator.next()).floatValue();
      }
      return result / divisor;
    }
  }

  /**
   * On success it runs onSuccess and passes the listener the output path and storedInternally. On
   * failure the listener gets null, and a report is sent unless the disk was full or this task
   * recorded the very first exit code 9.
   */
  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute((Void) result);
    Log.d("EditorTask", "OnPostExecute");
    logDebug("onPostExecute");
    boolean singleCallReport =
            (this.exitCode9Reported)
                    && (getExitCode9Count() == 1);
    if (this.result == Result.SUCCESS) {
      onSuccess();
      if (listener != null) {
        listener.onResultWithStatus(
                outputFile.getAbsolutePath(), storedInternally,
                null);
      }
    } else {
      if(listener != null) {
        listener.onResult(null);
      }
      if (!noSpaceLeft) {
        if (!singleCallReport) {
          customDataLogger.sendReport(error);
        }
      }
    }
  }

  protected void onSuccess() {
  }

  /**
   * Example: 684 of 1000 on a bar with max 100 sets 68.
   */
  @Override
  protected void onProgressUpdate(Object... progress) {
    Integer[] tmpProgress = (Integer[])progress;
    if (this.progressBar != null) {
      this.progressBar.setProgress((int) ((float) tmpProgress[0].intValue()
              / tmpProgress[1].intValue() * this.progressBar
              .getMax()));
    }
  }

  public final void setListener(FrameChooserCallback frameChooserCallback) {
    this.listener = frameChooserCallback;
  }

  public final void setProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  /**
   * Matching here is case-sensitive, unlike the lowercase check in copyFile.
   */
  protected final void checkDiskFull(String log) {
    if ((log != null)
            && (log.contains("No space left on device"))) {
      noSpaceLeft = true;
    }
  }

  /**
   * Private preferences shared by every task in the app, so counters survive across runs.
   */
  protected final SharedPreferences getPreferences() {
    return activity.getSharedPreferences(
            "processingPreferences",
            Context.MODE_PRIVATE);
  }

  private int getExitCode9Count() {
    return getPreferences().getInt(
            "ffmpegExitCode9Occurrences", 0);
  }

  /**
   * Read, then write; commit writes synchronously and returns whether it succeeded. processPart
   * calls it while holding spaceLock.
   */
  protected final boolean incrementExitCode9Count() {
    int occurrences = getExitCode9Count();
    return getPreferences().edit()
            .putInt("ffmpegExitCode9Occurrences",
                    occurrences + 1)

            .commit();
  }

  /**
   * Any failure leaves "info not available" as the logged value.
   */
  protected void recordSpaceAvailable() {
    String space = "info not available";
    try {
      space =
              BatchFrameDumper.getAvailableSpace(outputFile.getParentFile())

                      + "";
    } catch (Throwable e) {
    }
    customDataLogger.putCustomData("spaceAvailableForOutput",
            space);
  }

  public static class SoxException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SoxException(String msg) {
      super(msg);
    }

    public SoxException(Throwable t) {
      super(t);
    }
  }

  /**
   * Subclasses IOException so that catch blocks for IOException, such as those in concatParts,
   * also handle it.
   */
  public static class NoSpaceLeftException extends IOException {
    private static final long serialVersionUID = 1L;

    public NoSpaceLeftException(String msg) {
      super(msg);
    }

    public NoSpaceLeftException(Throwable t) {
      super(t);
    }
  }

  /**
   * Thrown from processPart when encoding a batch fails, with FFmpeg's exit code in the message.
   */
  public static class MakeVideoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MakeVideoException(int exitCode) {
      super("ExitCode=" + exitCode);
    }
  }

  /**
   * Recorded as the report error by concatWithLog rather than thrown.
   */
  public static class ConcatException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConcatException(int exitCode) {
      super("ExitCode=" + exitCode);
    }
  }

  /**
   * Values stored in result; onPostExecute treats only SUCCESS as success.
   */
  public enum Result {
    SUCCESS, NOT_ENOUGH_MEMORY, FFMPEG_ERROR, SOX_ERROR, UNKNOWN_ERROR, CODER_ERROR
  }
}
