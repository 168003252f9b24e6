/*
 * Extracts a video's frames as numbered JPEGs through FFmpegManager, one time batch per dumpFrames
 * call, and sizes the first batch from free disk space. Static helpers beside it prepare a cached,
 * resized extra movie and install and run a sox binary for reversing and padding audio. Range,
 * frame size and frame rate must be set before the first dumpFrames call, because that call sets
 * framesDumped and locks them. Each successful batch moves startOffset forward by batchDuration,
 * so later calls continue where the last batch ended until the range is used up and null is
 * returned. The frames directory is emptied before every batch, so a batch's frames must be used
 * before the next one is requested.
 */
package com.dorvatro.editor.videolibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Extracts a video's frames as numbered JPEGs into one directory, one batch at a time; range,
 * frame size and frame rate can only be changed before the first dump.
 */
public class BatchFrameDumper{
	private final File videoFile;
	private final File framesDir;
	private boolean framesDumped =  false;
	private float frameRate = 25;
	private float batchDuration = 3;
	private float startOffset = 0;
	/**
	 * endOffset and rangeLength are in seconds and are derived from videoDuration by setRange.
	 */
	private float endOffset;
	float progress=0;
	private final float videoDuration;
    private float rangeLength;
    /**
     * Both stay -1 until setFrameSize is called and are passed unchanged to
     * FFmpegManager.extractFrames.
     */
    private int frameWidth=-1;
    private int frameHeight=-1;
    private final Context context;
    ItemProgressUpdater listener;
    
    
    /**
     * Counts the entries of /sys/devices/system/cpu that CpuDirFilter accepts; any exception gives
     * -1, including the one raised when the listing is null because the directory cannot be read.
     */
    public static int countCpuCores() {
        int cores;
        try {
            cores = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
        } catch(Exception e) {
            cores = -1;
        }
        return cores;
    }
	public BatchFrameDumper(Context context, File videoFile, File customDestDir, float videoDuration) {
		this.context = context;
		this.videoFile = videoFile;
		// The negated test catches NaN as well as zero and negative durations; the duration is
		// then read from metadata in milliseconds, so 12500 becomes 12.5 s.
		if (!(videoDuration > 0)) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(this.videoFile.getAbsolutePath());
			String durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				videoDuration = Integer.parseInt(durationString) / 1000f;
			} finally {
				// release() declares IOException from API 29 on; the duration is read either way.
				try {
					mmr.release();
				} catch (IOException e) {}
			}
		}
		this.videoDuration = videoDuration;
		// The whole video until setRange narrows it
		setRange(0, 1);
		// Prepare output dir
		if (customDestDir != null) {
			// custom output dir
			if (!customDestDir.exists() || !customDestDir.isDirectory()) {
				throw new IllegalArgumentException("FramesDir does not exist or is not a directory");
			}
			framesDir = customDestDir;
		} else {
			// internal output dir
			String framesDirName = videoFile.getName();
			// Only the last extension is stripped, and only when the dot is not the first
			// character: clip.v1.mp4 gives clip.v1, while .hidden stays .hidden.
			int dotIdx = framesDirName.lastIndexOf(".");
			if (dotIdx > 0) {
				framesDirName = framesDirName.substring(0, dotIdx);
			}
			framesDir = new File(this.context.getFilesDir(), framesDirName);
			framesDir.mkdirs();
		}
		// Removes frames left by an earlier run in the same directory; in a caller-supplied
		// directory this deletes every file it holds.
		clearFrames();
	}
	
	/**
	 * Returns the SharedPreferences where private preferences are saved.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("extraMoviePreferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the available space in bytes on the filesystem where the file is located.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableSpace(File file) {
	    StatFs stat = new StatFs(file.getPath());
	    long blockSize;
	    long availableBlocks;
	    long availableSpace;
	    // From API 18 StatFs reports bytes directly; older releases multiply available blocks by
	    // block size, and both values are held as long so the product does not overflow int on
	    // large volumes.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    	availableSpace = stat.getAvailableBytes();
	    } else {
		    blockSize = stat.getBlockSize();
		    availableBlocks = stat.getAvailableBlocks();
		    availableSpace = availableBlocks * blockSize;
	    }
	    return availableSpace;
	}
	
	private static void setExtraMovieConverted(Context context, boolean value) {
		// commit() writes synchronously, and its boolean result is not checked here.
		getPreferences(context).edit().putBoolean("extraMovieConverted", value).commit();
	}

	public static boolean isJellyBeanOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	/**
	 * Returns the converted extra movie only when the converted flag is set, its probed resolution
	 * equals targetResolution and the stored rotation equals targetRotation; in every other case
	 * it returns null, including when probing throws.
	 */
	public static File getConvertedExtraMovie(Context context, Point targetResolution, int targetRotation) {
		File extraMovie = null;
		if (getPreferences(context).getBoolean("extraMovieConverted", false)) {
			try {
				// extra movie converted: check resolution
				extraMovie = getConvertedMovieFile(context);
				boolean resolutionMatches = probeVideoInfo(context, extraMovie).resolution.equals(targetResolution);
				int rotation = getPreferences(context).getInt("extraMovieRotation", 0);
				if (resolutionMatches && rotation == targetRotation) {
					return extraMovie;
				}
			} catch (Throwable e) {}
		}
		return null;
	}
	
	private static SoxResult installSox(final Context context, boolean updateBinary) {
		File soxPath = getSoxFile(context);
		// Installs when the binary is missing, or when updateBinary is set and the present copy
		// fails its --version check; otherwise an existing file counts as success without being
		// run.
		if (!soxPath.exists() || (updateBinary && !isSoxWorking(context))) {
			// get right sox binary
			String arch = System.getProperty("os.arch").toLowerCase(Locale.US);
			android.util.Log.i("SoxManager", "os.arch=" + arch);
			SoxArchitecture architecture;
			// os.arch prefixes choose a binary family: armv7l gives ARM, and x86_64 gives X86
			// through its x86 prefix; anything else is UNKNOWN.
			if (arch.startsWith("arm")) {
				architecture = SoxArchitecture.ARM;
			} else if (arch.startsWith("i686") || arch.startsWith("x86") || arch.startsWith("i386") || arch.startsWith("x86_64")) {
				architecture = SoxArchitecture.X86;
			} else if (arch.startsWith("mips")) {
				architecture = SoxArchitecture.MIPS;
			} else {
				architecture = SoxArchitecture.UNKNOWN;
			}
			// installing
			boolean isJellyBeanOrNewer = isJellyBeanOrNewer();
			// On Jelly Bean and newer the soxPieResIds list is tried first; on older releases
			// soxResIds comes first.
			List<Integer> soxResIds = new ArrayList<Integer>(isJellyBeanOrNewer ? architecture.soxPieResIds : architecture.soxResIds);
			// add other binaries as fallback
			soxResIds.addAll(isJellyBeanOrNewer ? architecture.soxResIds : architecture.soxPieResIds);
			// Each candidate overwrites the same file and is kept as soon as it runs; a failed
			// copy stops the search with INSTALL_ERROR instead of moving on to the next candidate.
			for (int soxResId : soxResIds) {
				if (!copyRawResource(context, soxResId, soxPath)) {
					return SoxResult.INSTALL_ERROR;
				}
				if (isSoxWorking(context)) {
					return SoxResult.SUCCESS;
				}
			}
			// No candidate ran, so the last copied binary is removed; otherwise a later call with
			// updateBinary false would accept it as installed.
			soxPath.delete();
			return SoxResult.ARCHITECTURE_NOT_SUPPORTED;
		} else {
			return SoxResult.SUCCESS;
		}
	}
	
	private static boolean isSoxWorking(final Context context) {
		List<String> command = new LinkedList<String>();
		command.add(getSoxFile(context).getAbsolutePath());
		command.add("--version");
		try {
			// Exit code 0 from --version counts as working, and a process that fails to start
			// gives false.
			return runProcess(command, null) == 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the file the extra movie will be converted into.
	 */
	private static File getConvertedMovieFile(Context context) {
		return new File(android.support.v4.content.a.getInternalDirectory(context), "convertedExtraMovie.mp4");
	}

	/**
	 * Copies a raw resource to dest and marks it executable, returning false on IOException; both
	 * close calls swallow any exception, including the one raised when a stream was never opened.
	 */
	static boolean copyRawResource(Context context, int resid, File dest) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getResources().openRawResource(resid);
			os = new FileOutputStream(dest);
			copyStream(is, os);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
			try {
				os.close();
			} catch (Exception e) {}
		}
		dest.setExecutable(true);
		return true;
	}
	
	/**
	 * Copies the extraMovie.mp4 asset to the extra movie file and returns that file only when the
	 * copy and flush both finished; any exception yields null.
	 */
	private static File extractExtraMovie(Context context) {
		boolean copied = false;
		InputStream in = null;
		OutputStream out = null;
		try {
		    in = context.getAssets().open("extraMovie.mp4");
		    out = new FileOutputStream(android.support.v4.content.a.getExtraMovieFile(context).getAbsolutePath());
		    // Transfer bytes from in to out
		    byte[] buf = new byte[10 * 1024];
		    int len;
		    while ((len = in.read(buf)) != -1) {
		        out.write(buf, 0, len);
		    }
		    out.flush();
		    copied = true;
		} catch(Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
		return copied ? android.support.v4.content.a.getExtraMovieFile(context) : null;
	}
	
	public static File createExtraMovie(Context context, Point resolution, int rotation, float fps, int kbps, TaskProgressSetter progress) {
        // The flag is cleared first, so a failed or interrupted conversion never leaves
        // getConvertedExtraMovie returning a stale file.
        setExtraMovieConverted(context, false);
        // get extra movie file
        File extraMovie = extractExtraMovie(context);
        if (extraMovie == null) {
            return null;
        }
        // convert extra movie with proper resolution
        File convertedExtraMovie = getConvertedMovieFile(context);
        float duration;
        // Duration comes from metadata in seconds; if that throws, the probed duration is used
        // instead, and 1 s when probing also fails, so the progress listener always gets a
        // duration.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(extraMovie.getAbsolutePath());
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            duration = Integer.parseInt(durationString) / 1000f;
        } catch (Exception e) {
            // fallback method
            VideoInfo extraMovieInfo = probeVideoInfo(context, extraMovie);
            if (extraMovieInfo == null || extraMovieInfo.duration == null) {
                duration = 1;
            } else {
                duration = extraMovieInfo.duration;
            }
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {}
        }
        FFmpegManager.Transpose transposeHor = FFmpegManager.Transpose.NONE;
        FFmpegManager.Transpose transposeVer = FFmpegManager.Transpose.NONE;
        // Rotation is reduced modulo 360, so 450 becomes 90; for a portrait target (height greater
        // than width) that gives a counter-clockwise horizontal transpose, while a landscape
        // target is transposed twice only at 180 or 270.
        rotation %= 360;
        if (resolution.x >= resolution.y) {
            if (rotation == 180 || rotation == 270) {
                transposeHor = FFmpegManager.Transpose.CLOCK;
                transposeVer = FFmpegManager.Transpose.CLOCK;
            }
        } else {
            if (rotation == 0 || rotation == 90) {
                transposeHor = FFmpegManager.Transpose.CCLOCK;
            } else {
                transposeHor = FFmpegManager.Transpose.CLOCK;
            }
        }
        // The parser reports progress through FractionProgressListener, measured against the
        // duration found above.
        FFmpegProgressParser parser  = FFmpegManager.createParser(new FractionProgressListener(duration, progress));
        FFmpegExecution convertResult = FFmpegManager.convertVideo(context, extraMovie.getAbsolutePath(), convertedExtraMovie.getAbsolutePath(), resolution, transposeHor,transposeVer, fps,2500, parser);
        android.util.Log.i("createExtraMovie", "convertResult=" + convertResult.getResult());
        // On failure the partial output is deleted and null is returned; on success the converted
        // flag is set only if the rotation was committed, so getConvertedExtraMovie never sees the
        // flag without a matching rotation.
        if (convertResult.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
            convertedExtraMovie.delete();
            extraMovie = null;
            android.util.Log.e("createExtraMovie", "convertError=" + convertResult.log);
        } else{
			if(getPreferences(context).edit().putInt("extraMovieRotation", rotation).commit())
				setExtraMovieConverted(context, true);
		}
        return extraMovie == null ? null : convertedExtraMovie;
    }
	
	public static SoxResult ensureSoxInstalled(Context context) {
		// Passing true re-runs the --version check and reinstalls a binary that no longer works,
		// whereas runSox installs only when the file is missing.
		return installSox(context, true);
	}
	
	/**
	 * Offsets are fractions of videoDuration: for a 40 s video, setRange(0.25f, 0.5f) gives
	 * startOffset 10, endOffset 20 and rangeLength 10.
	 */
	public final void setRange(float startPerc, float endPerc) {
		ensureNotDumped();
		if (startPerc < 0 || endPerc > 1 || startPerc > endPerc) {
			throw new IllegalArgumentException("Wrong startPerc or endPerc. It should be 0 <= startPerc <= endPerc <= 1f");
		}
		startOffset = videoDuration * startPerc;
		endOffset = videoDuration * endPerc;
        rangeLength = endOffset - startOffset;
	}
	
	public final void setFrameSize(int width, int height) {
		ensureNotDumped();
		this.frameWidth = width;
		this.frameHeight = height;
	}
	public final void resetFrameRate(float frameRate){
    	ensureNotDumped();
    	// The argument is ignored; the frame rate is always set back to 25.
    	this.frameRate=25;
    }
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[10240];
        int len;
        // Copies until read returns 0 or -1; neither stream is closed here.
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
    }
    public final void setListener(ItemProgressUpdater listener){
    	this.listener=listener;
    }
	/**
	 * Runs sox with --temp tmpPath, the input, the output and the reverse effect, installing sox
	 * first if its file is missing; IOException propagates when the process cannot start.
	 */
	public static SoxResult reverseAudio(Context context, String inputPath, String outputPath, String tmpPath, PathCallback pathCallback) throws IOException {
		List<String> command = new LinkedList<String>();
		command.add(getSoxFile(context).getAbsolutePath());
		command.add("--temp");
		command.add(tmpPath);
		command.add(inputPath);
		command.add(outputPath);
		command.add("reverse");
		return runSox(context, command, pathCallback);
	}
	
	public static SoxResult padAudio(Context context, String inputPath, String outputPath, String tmpPath, float startPadding, PathCallback pathCallback) throws IOException {
		List<String> command = new LinkedList<String>();
		command.add(getSoxFile(context).getAbsolutePath());
		command.add("--temp");
		command.add(tmpPath);
		command.add(inputPath);
		command.add(outputPath);
		command.add("pad");
		command.add("0");
		// Locale.US keeps a dot as the decimal separator whatever the device locale, so 1.5 is
		// passed as 1.5000.
		command.add(String.format(Locale.US, "%.4f", startPadding));
		return runSox(context, command, null);
	}
	/**
	 * An install failure is returned without running the command; otherwise exit code 0 maps to
	 * SUCCESS and any other code maps to OPERATION_ERROR.
	 */
	private static SoxResult runSox(Context context, List<String> command, PathCallback pathCallback) throws IOException {
		// installing
		SoxResult installResult = installSox(context, false);
		if (installResult != SoxResult.SUCCESS) {
			return installResult;
		}
		// executing
		if (runProcess(command, pathCallback) == 0) {
			return SoxResult.SUCCESS;
		} else {
			return SoxResult.OPERATION_ERROR;
		}		
	}
	public final float getRangeLength() {
		return rangeLength;
	}
	private static File getSoxFile(Context context) {
		return new File(context.getFilesDir(), "sox");
	}
	private void ensureNotDumped() {
		if (framesDumped) {
			throw new IllegalStateException("This method is unavailable once first frames have been dumped");
		}		
	}
	
	public final ProcessingJob dumpFrames() throws FFmpegException {
		// The flag is set before dumping, so the settings stay locked even if this first dump
		// throws.
		framesDumped = true;
		return dumpBatch(true);
	}
	private static VideoInfo probeVideoInfo(Context context, File file) {
		FFmpegExecution videoAsset = FFmpegManager.getVideoInfo(context, file.getAbsolutePath());
		// Null unless FFmpeg reports SUCCESS, in which case the execution data is cast to
		// VideoInfo.
		return videoAsset.getResult() == FFmpegManager.FFmpegResult.SUCCESS ? (VideoInfo) videoAsset.getData() : null;
	}
	/**
	 * Each pass of the loop empties the directory, dumps frames from startOffset, and accepts the
	 * batch only if its last frame decodes; a failing batch longer than 3 s is retried once at 3 s
	 * before giving up with NotEnoughSpaceException.
	 */
	private ProcessingJob dumpBatch(boolean isFirstBatch) throws FFmpegException {
		FFmpegExecution dumpProcess;
		int frames;
		while (true) {
	        clearFrames();
	        // Get free space to size the batch
	        if (isFirstBatch) {
	        	final int MIN_BATCH_DURATION = 3;
	            // With 5 MiB free, 5242880/1024/100 is 51, divided by 25 fps is 2.04, truncated to
	            // 2 and raised to 3 s; with 500 MiB free the result is 204 s, capped by the video
	            // length.
	            long freeSpace = getAvailableSpace(framesDir);
	            // - segments are never less than 3 seconds
	            // - segments are never longer than the video
	            // - try to fit in 100KB frames
	            batchDuration = Math.min(videoDuration, Math.max(MIN_BATCH_DURATION, (long)(freeSpace/1024/100 / frameRate)));
	            // - may be required to shorten because of the range set
	        }
	        // Applied on every pass, so a batch never runs past endOffset; once startOffset
	        // reaches endOffset this becomes 0, and null signals that the range is finished.
	        batchDuration = Math.min(batchDuration, endOffset-startOffset);
			if (batchDuration <= 0) {
				return null;
			}
			android.util.Log.i("BatchFrameDumper", "batchDuration=" + batchDuration);
			// Frames are numbered from 1 in framesDir, which both the last-frame check and the
			// ProcessingJob start index rely on.
			dumpProcess = FFmpegManager.extractFrames(context, videoFile.getAbsolutePath(), startOffset, batchDuration, frameRate, frameWidth, frameHeight, framesDir, "frame%d.jpg", FFmpegManager.createParser(new UsageManager(this)));
	        FFmpegManager.FFmpegResult result = dumpProcess.getResult();
	        if (result != FFmpegManager.FFmpegResult.SUCCESS) {
	        	// INSTALL_ERROR is reported as NotEnoughSpaceException, a subclass, so callers
	        	// that catch FFmpegException still receive it.
	        	if (result == FFmpegManager.FFmpegResult.INSTALL_ERROR){
	        		throw new NotEnoughSpaceException(this, dumpProcess);
	        	}else{
	        		throw new FFmpegException(this, dumpProcess);
	        	}
	        }
	        // Every entry in the directory is counted, so with numbering from 1 the count is also
	        // the last frame's index: 3 s at 25 fps gives 75 files and frame75.jpg.
	        frames = countFrames();
			if (frames == 0) {
				return null;
			}
	        // Check that the last frame is readable
	        int templateFrames = countFrames();
    		File lastFrame = new File(framesDir, String.format(Locale.US, "frame%d.jpg", templateFrames));
    		// A last frame that does not decode is treated as a space failure; the bitmap is
    		// recycled at once because only its readability matters.
    		Bitmap b = BitmapFactory.decodeFile(lastFrame.getAbsolutePath());
    		boolean lastFrameOk = b != null;
			if (b != null) {
				b.recycle();
			}
			if (lastFrameOk) {
				break;
			}
			// Setting isFirstBatch to false stops the next pass from measuring free space again,
			// so that pass runs at 3 s, or shorter if the range is shorter.
			if (batchDuration > 3) {
				batchDuration = 3;
				isFirstBatch = false;
			} else {
	        	throw new NotEnoughSpaceException(this, dumpProcess);
	        }
		}

        // Move start past the dumped batch
		startOffset += batchDuration;

		// The job gets the printf-style frame pattern, first index 1 and the frame count; the
		// files last only until the next batch clears the directory.
		return new ProcessingJob(this, new File(framesDir, "frame%d.jpg").getAbsolutePath(), 1, frames,dumpProcess );
    }
	private int countFrames() {
		return framesDir.list().length;
	}
	/**
	 * Files are removed first because File.delete does not remove a directory that still has files
	 * in it.
	 */
	public final void deleteFramesDir() {
		if (framesDir != null) {
			clearFrames();
			framesDir.delete();
		}
	}
	private void clearFrames() {
		File[] files = framesDir != null ? framesDir.listFiles() : null;
		if (files != null) {
			for (File file : framesDir.listFiles()) {
				file.delete();
	        }
		}
	}
	/**
	 * Runs a ProcessErrorReader on its own thread alongside the process and joins it after exit;
	 * the process is destroyed in every case, even when waiting is interrupted.
	 */
	private static int runProcess(List<String> command, PathCallback pathCallback) throws IOException {
		// executing
		ProcessBuilder pb = new ProcessBuilder(command);
		Process process = pb.start();
		Thread thread = new Thread(new ProcessErrorReader(process, pathCallback));
		thread.start();
		// stays 15 if waiting for the process is interrupted
		int exitCode = 15;
		try {
			exitCode = process.waitFor();
			thread.join();
		} catch (InterruptedException e) {
			android.util.Log.e("SoxManager", "Process interrupted!", e);
			return exitCode;
		} finally {
			process.destroy();
		}
		return exitCode;
	}

	/**
	 * Carries the failed FFmpegExecution to callers; the dumper argument is not stored.
	 */
	public static class FFmpegException extends Exception{
		private static final long serialVersionUID = 1L;
		public final FFmpegExecution executionInfo;
		public FFmpegException(BatchFrameDumper batchFrameDumper, FFmpegExecution executionInfo) {
			super();
			this.executionInfo = executionInfo;
		}
	}

	public static class NotEnoughSpaceException extends FFmpegException {
		private static final long serialVersionUID = 2L;
		public NotEnoughSpaceException(BatchFrameDumper batchFrameDumper, FFmpegExecution executionInfo) {
			super(batchFrameDumper,executionInfo);
		}
	}
}
