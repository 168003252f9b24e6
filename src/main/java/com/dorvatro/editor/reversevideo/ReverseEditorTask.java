/*
 * Builds a reversed video from a selected segment by overriding the frame, audio, listing and
 * concat hooks of EditorTask. Extracted frames in each batch are renamed into descending order,
 * and the parts are listed last-to-first, so the concatenated result plays backwards. In the two
 * dual modes, a forward-order video is also encoded from each part's frames, and the original
 * audio is joined to the reversed audio, so the output is twice the segment length. Audio is
 * reversed with sox and may be mixed with a music track that is extracted once, looped to the
 * output length, and cached in musicFile.
 */
package com.dorvatro.editor.reversevideo;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.support.v4.content.a;
import android.util.Log;

import com.dorvatro.editor.videolibrary.BatchFrameDumper;
import com.dorvatro.editor.videolibrary.EditorTask;
import com.dorvatro.editor.videolibrary.EditorTask.MakeVideoException;
import com.dorvatro.editor.videolibrary.EditorTask.Result;
import com.dorvatro.editor.videolibrary.EditorTask.SoxException;
import com.dorvatro.editor.videolibrary.FFmpegExecution;
import com.dorvatro.editor.videolibrary.FFmpegManager;
import com.dorvatro.editor.videolibrary.FFmpegManager.FFmpegResult;
import com.dorvatro.editor.videolibrary.FFmpegProgressParser;
import com.dorvatro.editor.videolibrary.FrameChooser;
import com.dorvatro.editor.videolibrary.ProcessingJob;
import com.dorvatro.editor.videolibrary.SoxResult;
import com.dorvatro.editor.videolibrary.VideoInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public final class ReverseEditorTask extends EditorTask {
	/**
	 * Selects single reversal or one of the two dual modes (original then reversed, or reversed
	 * then original); it drives the output duration, the space estimate, audio concatenation and
	 * list order.
	 */
	private ReverseFrameChooser.ReversingMode reversingMode;
	private boolean includeAudio;
	/**
	 * Optional music track; when non-null, music is extracted and mixed in even if includeAudio is
	 * false.
	 */
	private File musicSource;
	/**
	 * Prepared music, cached across prepareAudio attempts; it stays null when no music is used or
	 * the extracted snippet was shorter than 0.1 s, in which case a later attempt extracts again.
	 */
	private File musicFile;

	/**
	 * Set only by prepareAudio on its last attempt, and reported by onSuccess so that an audio
	 * failure is still logged when the video itself succeeds.
	 */
	private Exception lastException;

	/**
	 * Read by prepareAudio right after music extraction; its default of 0 falls under the 0.1 s
	 * threshold, so music is ignored unless a value has been stored here.
	 */
	protected float extractedMusicDuration;

	public ReverseEditorTask(FrameChooser frameChooser, File inputFile, int startTime, int endTime, int totalDuration,
			Point size, int rotation, ReverseFrameChooser.ReversingMode reversingMode, boolean includeAudio,
			File musicSource) {
		super(frameChooser, inputFile, startTime, endTime, totalDuration, size, rotation);

		this.reversingMode = reversingMode;
		this.includeAudio = includeAudio;
		this.musicSource = musicSource;

		reservedFraction = 0.1f;
	}

	private boolean isDualReversing() {
		return reversingMode == ReverseFrameChooser.ReversingMode.ORIGINAL_REVERSED
				|| reversingMode == ReverseFrameChooser.ReversingMode.REVERSED_ORIGINAL;
	}

	/**
	 * Dual modes play the segment twice, once in each direction; for example, a 4 s segment gives
	 * 8 s of output.
	 */
	protected final float getOutputDuration() {
		return isDualReversing() ? 2 * segmentDuration : segmentDuration;
	}

	/**
	 * Dual modes add room for the extra audio, the forward videos and their lists. With a duration
	 * of 10 s: video is 70000 × 10 = 700000 bytes, audio is 2500 × 1024 / 8 × 10 = 3200000 bytes,
	 * plus 2 × 700000, so 5300000 bytes on top of the base estimate.
	 */
	@Override
	protected final long estimateNeededSpace(float duration, boolean needsExtraMovie) {
		long needed = super.estimateNeededSpace(duration, needsExtraMovie);

		if (isDualReversing()) {
			long bytesPerSecond = 70000;
			long bytesInOriginalVideo = (long) (bytesPerSecond * duration);

			float audioBitRate = 2500;
			float bytesPerSecondAudio = audioBitRate * 1024 / 8;
			long bytesInAudio = (long) (bytesPerSecondAudio * duration);

			needed += bytesInAudio;
			needed += bytesInOriginalVideo;

			// one for batch + one more for each frame listFile
			needed += 2 * bytesInOriginalVideo;
		}

		return needed;
	}

	@Override
	protected final void recordSpaceAvailable() {
		SharedPreferences preferences = getPreferences();

		// A pending flag in preferences is counted once and then cleared; commit writes it
		// synchronously, so the same flag is not counted twice.
		if (preferences.getBoolean("ffmpegExitCode9", false)) {
			incrementExitCode9Count();
			preferences.edit().putBoolean("ffmpegExitCode9", false).commit();
		}

		// Leftovers from earlier runs are removed before the base class records free space, so
		// that they are not mistaken for used space.
		File audio = new File(a.getInternalDirectory(activity), "audio.wav");
		deleteRecursively(audio);

		File reversedAudio = new File(a.getInternalDirectory(activity), "reversedAudio.wav");
		deleteRecursively(reversedAudio);

		// Frame directories are deleted by fixed index from 0 to 7; directories with higher
		// indexes are not touched here.
		for (int i = 0; i < 8; i++) {
			File framesDir = new File(a.getInternalDirectory(activity), "frames_" + i);
			deleteRecursively(framesDir);
		}

		File videosDir = new File(a.getInternalDirectory(activity), "videos");
		deleteRecursively(videosDir);

		super.recordSpaceAvailable();
	}

	private File getSoxTempDir() {
		File dir = new File(a.getInternalProcessingTempDirectory(activity), "soxTemp");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Swaps inputFile before the base processing runs, so every later step reads from the chosen
	 * source, which may be a copy.
	 */
	@Override
	protected final void processVideo(float itemDuration, float startPerc, float endPerc, float duration, Point size,
			int rotation, File extraMovie) {
		Log.i("ReverseEditorTask", "applyTransformation begin");
		inputFile = chooseSourceVideo();
		Log.i("ReverseEditorTask", "sourceVideo used: " + inputFile.getAbsolutePath());
		customDataLogger.putCustomData("sourceVideoPath", inputFile.getAbsolutePath());

		super.processVideo(itemDuration, startPerc, endPerc, duration, size, rotation, extraMovie);
	}

	/**
	 * 50 × 1024 × 1024 = 52428800 bytes; files larger than this skip the decode test and are never
	 * copied.
	 */
	private static final long MAX_SUPPORTED_MULTI_SEGMENT_VIDEO_SIZE = 50 * 1024l * 1024l;

	/**
	 * Test-decodes 0.1 s of frames starting at startTime / 1000 seconds. Only if ffmpeg fails is
	 * the file copied and the copy used instead. A copy failure is logged, and the original is
	 * returned.
	 */
	private File chooseSourceVideo() {
		long fileSize = inputFile.length();
		customDataLogger.putCustomData("sourceVideoSize", fileSize);

		File sourceFile = inputFile;

		boolean sourceVideoOpenable = true;

		// if the source file size is too big, then use it directly without copying
		if (fileSize > MAX_SUPPORTED_MULTI_SEGMENT_VIDEO_SIZE) {
			return sourceFile;
		}

		// try to use ffmpeg to decode the source video directly, see if there is any error
		File testFramesPath = new File(a.getInternalProcessingTempDirectory(activity), "copyTestFrames");
		testFramesPath.mkdirs();
		// Any result other than SUCCESS, not only a crash, marks the source as not openable and
		// stores the ffmpeg log.
		FFmpegExecution execution = FFmpegManager.extractFrames(activity, inputFile.getAbsolutePath(),
				startTime / 1000f, 0.1f, 1f, sourceSize.x, sourceSize.y, testFramesPath, "frame%d.jpg", null);
		if (execution.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
			sourceVideoOpenable = false;
			customDataLogger.putCustomData("isSourceVideoOpenable", execution.log);
		}

		// if cannot decode properly, then work on a copy of the source.
		// if copying fails, continue using the original source.
		if (!sourceVideoOpenable) {
			try {
				File copiedSourceVideo = new File(a.getInternalProcessingTempDirectory(activity), "copiedSourceVideo.mp4");
				copyFile(sourceFile, copiedSourceVideo);
				sourceFile = copiedSourceVideo;
			} catch (IOException e) {
				Log.e("ReverseEditorTask", "copying source video has failed", e);
				customDataLogger.putCustomData("copySourceVideo", stackTraceToString(e));
			}
		}

		return sourceFile;
	}

	/**
	 * Returns the audio to place in the output, or null. Music is prepared once and cached; the
	 * video audio is reversed when includeAudio is set; the two are mixed when both exist. Any
	 * exception yields null, and on the last attempt it is kept for onSuccess to report.
	 */
	@Override
	protected final File prepareAudio(File videoAudioFile, boolean lastAttempt) {
		try {
			File audioFileToDump = null;

			// When neither music nor video audio is wanted, this stays false and the method
			// returns null without running any tool.
			boolean mixVideoAndMusic = musicSource != null || includeAudio;

			if (mixVideoAndMusic) {
				// prepare music if needed
				if (musicSource != null && this.musicFile == null) {
					File extractedMusicFile = new File(a.getInternalProcessingTempDirectory(activity), "extractedMusic.wav");

					// Music is cut starting at 0 s and with the full output duration, so in the
					// dual modes it is long enough for both halves.
					FFmpegExecution extractMusicResult = FFmpegManager.extractAudioSegment(activity,
							musicSource.getAbsolutePath(), 0, getOutputDuration(), extractedMusicFile.getAbsolutePath(),
							bitrate, FFmpegManager.createParser(new MusicExtractionListener(this)));

					Log.i("extractMusic", "extractMusicResult=" + extractMusicResult.getResult() + ", time="
							+ extractMusicResult.runningTime * 1000);

					customDataLogger.putCustomData("extractMusic", extractMusicResult);

					if (extractMusicResult.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
						Log.e("extractMusic", "extractMusicError, log=" + extractMusicResult.log);
						throw new AudioException(
								"Music extraction failed with exitCode=" + extractMusicResult.exitCode);
					} else {
						File preparedMusic = null;

						if (extractedMusicFile != null) {
							// Three cases follow. Under 0.1 s, the music is dropped. Within 0.1 s
							// of the output, it is used as is; for example, output 10 s and music
							// 9.95 s differ by 0.05. Otherwise it is looped.
							float musicInputSegmentDuration = extractedMusicDuration;
							// if music segment duration is smaller than threshold value, ignore that music.
							if (musicInputSegmentDuration < 0.1f) {
								preparedMusic = null;
							}
							// if the music segment already covers the output duration,
							// no concatenation is needed, just use the music file.
							else if (getOutputDuration() - musicInputSegmentDuration < 0.1f) {
								preparedMusic = extractedMusicFile;
							} else {
								// we need to concatenate the same music snippet as many times as needed to fill up the output duration
								int cycles = (int) Math.ceil(getOutputDuration() / musicInputSegmentDuration);
								File musicListFile = writeMusicList(a.getInternalProcessingTempDirectory(activity),
										extractedMusicFile, cycles);

								if (musicListFile == null) {
									throw new AudioException("Create music list file failed");
								} else {
									File concatMusicFile = new File(
											a.getInternalProcessingTempDirectory(activity), "preparedMusic.wav");
									FFmpegExecution concatMusicResult = AudioMixer.concat(activity,
											musicListFile, concatMusicFile.getAbsolutePath(), null);

									Log.i("test", "prepareExtractedMusic log=" + concatMusicResult.log);
									Log.i("prepareExtractedMusic", "result=" + concatMusicResult.getResult() + ", time="
											+ concatMusicResult.runningTime * 1000 + " ms");
									customDataLogger.putCustomData("prepareExtractedMusic", concatMusicResult);
									musicListFile.delete();

									if (concatMusicResult.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
										throw new AudioException(
												"Music concat failed with exitCode=" + concatMusicResult.exitCode);
									}

									preparedMusic = concatMusicFile;
								}
							}
							// The snippet is deleted once it has been concatenated or dropped, and
							// kept only when it is itself the prepared music.
							if (preparedMusic != extractedMusicFile) {
								extractedMusicFile.delete();
							}
						}

						this.musicFile = preparedMusic;
					}
				}

				// prepare video audio, if needed
				if (includeAudio) {
					// reverseAudio throws on failure, which the outer catch turns into a null
					// result.
					File reversedAudioFile = reverseAudio(videoAudioFile);

					// a reversed file that does not exist is treated as missing
					if (reversedAudioFile != null && !reversedAudioFile.exists()) {
						reversedAudioFile = null;
					}

					// missing reversed audio is only accepted on the last attempt
					if (!lastAttempt && reversedAudioFile == null) {
						return null;
					}

					audioFileToDump = reversedAudioFile;
				}
			}

			// Cases: both present means a mix; music alone is used directly; reversed audio alone
			// passes through unchanged; neither gives null.
			if (mixVideoAndMusic && (audioFileToDump != null || musicFile != null)) {
				if (audioFileToDump != null && musicFile != null) {
					File audioAndMusicMixFile = new File(a.getInternalProcessingTempDirectory(activity), "mixedAudio.wav");
					FFmpegExecution mixMusicResult = AudioMixer.mix(activity,
							audioFileToDump, musicFile, audioAndMusicMixFile.getAbsolutePath(), null);

					Log.i("mixAudio", "mixAudio=" + mixMusicResult.getResult() + ", time="
							+ mixMusicResult.runningTime * 1000);
					customDataLogger.putCustomData("mixAudio", mixMusicResult);

					// When the mix fails, the music is also dropped rather than used alone,
					// because audioFileToDump becomes null.
					if (mixMusicResult.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
						audioFileToDump = audioAndMusicMixFile;
					} else {
						// a failed mix is not fatal, continue without audio
						audioFileToDump = null;
					}
				} else if (audioFileToDump == null && musicFile != null) {
					audioFileToDump = musicFile;
				}
			}

			return audioFileToDump;
		} catch (Exception e) {
			if (lastAttempt) {
				lastException = e;
			}
			return null;
		}
	}

	/**
	 * Reverses the given audio with sox into reversedAudio.wav. In the dual modes it then
	 * concatenates the original and reversed audio in mode order into concatAudio.wav. Any failure
	 * deletes the output and throws.
	 */
	private File reverseAudio(File audioToReverse) {
		File soxTmp = getSoxTempDir();
		File reversedAudioFile = new File(a.getInternalProcessingTempDirectory(activity), "reversedAudio.wav");
		// Removes any stale output first, so a file left from an earlier run is never returned as
		// this run's result.
		reversedAudioFile.delete();
		StringBuilder log = new StringBuilder();
		EditorTask.SoxException soxException = null;
		// Starts as an error, so the IOException path, which never assigns a result, still counts
		// as a failure.
		SoxResult reverseResult = SoxResult.OPERATION_ERROR;

		try {
			SoxResult installResult = BatchFrameDumper.ensureSoxInstalled(activity);

			if (installResult != SoxResult.SUCCESS) {
				reverseResult = installResult;
				soxException = new EditorTask.SoxException("Installation failed, result=" + installResult);
			} else {
				reverseResult = BatchFrameDumper.reverseAudio(activity, audioToReverse.getAbsolutePath(),
						reversedAudioFile.getAbsolutePath(), soxTmp.getAbsolutePath(),
						new ReverseAudioLogCollector(this, log));
			}
		} catch (IOException e) {
			soxException = new EditorTask.SoxException(e);
		}

		Log.i("reverseAudio", "reverseResult=" + reverseResult);

		// A stack trace replaces the sox log whenever an exception was captured, because the log
		// is then incomplete or empty.
		String reverseLog = soxException == null ? log.toString() : stackTraceToString(soxException);

		customDataLogger.putCustomData("reverseAudio", "Result=" + reverseResult + ", log="
				+ reverseLog);

		if (reverseResult != SoxResult.SUCCESS) {
			reversedAudioFile.delete();

			// A failure without an exception comes from sox itself and is reported as an
			// AudioException; install and I/O failures rethrow the captured SoxException.
			if (soxException == null) {
				throw new AudioException("VideoMagic audio failed");
			} else {
				throw soxException;
			}
		} else {
			if (isDualReversing()) {
				File audiosList = null;

				// The list order sets the playback order: ORIGINAL_REVERSED lists the original
				// audio first, and REVERSED_ORIGINAL lists the reversed audio first.
				if (reversingMode == ReverseFrameChooser.ReversingMode.ORIGINAL_REVERSED) {
					audiosList = writeAudioList(a.getInternalProcessingTempDirectory(activity), audioToReverse,
							reversedAudioFile);
				} else if (reversingMode == ReverseFrameChooser.ReversingMode.REVERSED_ORIGINAL) {
					audiosList = writeAudioList(a.getInternalProcessingTempDirectory(activity), reversedAudioFile,
							audioToReverse);
				}

				if (audiosList == null) {
					throw new AudioException("Create audio list file failed");
				} else {
					File concatAudioFile = new File(a.getInternalProcessingTempDirectory(activity), "concatAudio.wav");
					FFmpegExecution concatAudioResult = AudioMixer.concat(activity,
							audiosList, concatAudioFile.getAbsolutePath(), null);
					Log.i("concatAudio", "result=" + concatAudioResult.getResult() + ", time="
							+ concatAudioResult.runningTime * 1000 + " ms");
					customDataLogger.putCustomData("concatAudio", concatAudioResult);

					if (concatAudioResult.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
						reversedAudioFile = concatAudioFile;
					} else {
						throw new AudioException(
								"Dual mode concat failed with exitCode=" + concatAudioResult.exitCode);
					}
				}
			}

			return reversedAudioFile;
		}
	}

	/**
	 * Writes a two-entry concat list; it returns null after logging when writing fails, and
	 * callers treat that null as an error.
	 */
	private File writeAudioList(File baseDir, File firstAudio, File secondAudio) {
		File audiosListFile = new File(baseDir, "audiosList.txt");
		BufferedWriter audiosList = null;

		try {
			audiosList = new BufferedWriter(new FileWriter(audiosListFile));

			audiosList.write(toConcatEntry(firstAudio.getAbsolutePath()));
			audiosList.write(toConcatEntry(secondAudio.getAbsolutePath()));

			audiosList.flush();
			return audiosListFile;
		} catch (IOException e) {
			Log.e("EditorTask", "making audio list file has failed", e);
			customDataLogger.putCustomData("createAudioListFile", stackTraceToString(e));
			return null;
		} finally {
			try {
				audiosList.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected final FFmpegExecution extractAudio(final String inputVideo, float inputStart, float inputDuration,
			File outputFile) {
		// Runs the base extraction, then turns ffmpeg's "Output file is empty" last line into a
		// failure. On success, it pads audio with silence when it is noticeably shorter than
		// requested, so the audio matches the video length.
		FFmpegExecution execution = super.extractAudio(inputVideo, inputStart, inputDuration, outputFile);

		// if ffmpeg reports that the output is empty, mark the extraction as failed
		int lastNewline = execution.log.lastIndexOf("\n");
		// Finds the start of the line before the final newline. For "a\nOutput file is empty,
		// nothing was encoded\n", lastLine begins with that message. A log with fewer than two
		// newlines leaves previousNewline at -1 and is not checked.
		int previousNewline = execution.log.lastIndexOf("\n", lastNewline - 1);
		int lastLineStart = previousNewline + 1;
		if (previousNewline >= 0 && lastLineStart <= execution.log.length()) {
			String lastLine = execution.log.substring(lastLineStart);

			if (lastLine.startsWith("Output file is empty, nothing was encoded")) {
				Log.w("ReverseEditorTask", "extractAudio warning=" + lastLine);
				execution.setResult(FFmpegManager.FFmpegResult.OPERATION_ERROR);
			}
		}

		if (execution.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
			// pad the output audio when it is noticeably shorter than the requested duration
			FFmpegExecution probeExtractedAudio = FFmpegManager.getVideoInfo(activity, outputFile.getAbsolutePath());
			if (probeExtractedAudio.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
				VideoInfo videoInfo = (VideoInfo) probeExtractedAudio.getData();
				Float extractedAudioDuration = videoInfo.duration;

				// Padding needs a duration above 0.1 s that is more than 0.25 s short; for
				// example, requesting 5.0 s and getting 4.6 s pads 0.4 s.
				if (extractedAudioDuration != null && extractedAudioDuration > 0.1f
						&& inputDuration - extractedAudioDuration > 0.25f) {
					float paddingAmount = inputDuration - extractedAudioDuration;
					File paddedFile = new File(outputFile.getParentFile(), "paddedAudioFile.wav");


					SoxResult result;

					try {
						BatchFrameDumper.ensureSoxInstalled(activity);
						result = BatchFrameDumper.padAudio(activity, outputFile.getAbsolutePath(),
								paddedFile.getAbsolutePath(), getSoxTempDir().getAbsolutePath(), paddingAmount, null);
					} catch (IOException e) {
						result = SoxResult.OPERATION_ERROR;
					}

					// The original is deleted before the rename. If the delete fails, the padded
					// file is discarded and the unpadded audio stays, still reported as success.
					boolean success = false;
					if (result == SoxResult.SUCCESS) {
						success = outputFile.delete();
					}
					if (success) {
						success = paddedFile.renameTo(outputFile);

						// At this point the original has been deleted, so a failed rename leaves
						// no output file, and the extraction is marked as failed.
						if (!success) {
							execution.setResult(FFmpegManager.FFmpegResult.OPERATION_ERROR);
						}
						Log.w("ReverseEditorTask", "audio padding success=" + success);
					} else {
						paddedFile.delete();

						Log.w("ReverseEditorTask", "audio padding has failed");
					}
				}
			}
		}

		return execution;
	}

	/**
	 * Writes the same snippet path cycles times into one concat list; it returns null after
	 * logging when writing fails.
	 */
	private File writeMusicList(File baseDir, File musicSnippet, int cycles) {
		File musicListFile = new File(baseDir, "musicList.txt");
		BufferedWriter musicList = null;

		try {
			musicList = new BufferedWriter(new FileWriter(musicListFile));

			for (int j = 0; j < cycles; j++) {
				musicList.write(toConcatEntry(musicSnippet.getAbsolutePath()));
			}

			musicList.flush();
			return musicListFile;
		} catch (IOException e) {
			Log.e("EditorTask", "making music list file has failed", e);
			customDataLogger.putCustomData("createPrepareMusicListFile", stackTraceToString(e));
			return null;
		} finally {
			try {
				musicList.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Only in the dual modes: encodes a video from the part's frames at job.path into
	 * org_video_<thread>_<iteration>.mp4, which writeOriginalVideos later lists. A failure sets
	 * result, checks the log for a full disk, and aborts by throwing.
	 */
	@Override
	protected final void onPartCreated(ProcessingJob job, int thread, int iteration, float duration) {
		if (isDualReversing()) {
			FFmpegExecution execution = makeVideoFromFrames(thread, duration, job.path,
					getOriginalVideoPath(thread, iteration));

			Log.e("time", "makeOriginalVideoTime=" + execution.runningTime * 1000);
			Log.i("makeVideo", "makeOriginalVideoResult=" + execution.getResult());
			customDataLogger.putCustomData("makeOriginalVideoFromFrames" + thread + "_" + iteration, execution);

			if (execution.getResult() != FFmpegManager.FFmpegResult.SUCCESS) {
				Log.e("makeVideo", "makeOriginalVideo error, log=" + execution.log);
				result = EditorTask.Result.FFMPEG_ERROR;
				checkDiskFull(execution.log);
				throw new EditorTask.MakeVideoException(execution.exitCode);
			}
		}
	}

	@Override
	protected final FFmpegProgressParser createMakeVideoParser(int thread, float duration) {
		// in the dual modes the parser measures progress against twice the duration
		return super.createMakeVideoParser(thread, isDualReversing() ? 2 * duration : duration);
	}

	/**
	 * Renames frames from job.frameCount down to job.mode as out1.jpg, out2.jpg and so on. For
	 * example, frameCount 5 and mode 1 turns frame5 into out1 through frame1 into out5, reversing
	 * the order.
	 */
	@Override
	protected final void onBatchExtracted(ProcessingJob job) {
		int frameNumber = job.frameCount;
		int outNumber = 1;

		// rename the frames in reverse order as out1.jpg, out2.jpg, ...
		for (; frameNumber >= job.mode; frameNumber--) {
			File frame = new File(String.format(Locale.US, job.path, frameNumber));
			frame.renameTo(new File(frame.getParentFile(), String.format(Locale.US, "out%d.jpg", outNumber)));
			outNumber++;
		}
	}

	/**
	 * Points batch input at the renamed out%d.jpg frames in the same directory as job.path, so the
	 * part is built from the reversed sequence.
	 */
	@Override
	protected final String getBatchInputPath(ProcessingJob job) {
		return new File(new File(job.path).getParentFile(), "out%d.jpg").getAbsolutePath();
	}

	private String getOriginalVideoPath(int thread, int iteration) {
		return new File(workDir, String.format(Locale.US, "org_video_%d_%d.mp4", thread, iteration)).getAbsolutePath();
	}

	/**
	 * Lists the reversed parts from the last thread to the first and from the last part to the
	 * first, with the forward videos placed before or after according to the mode, and the audio
	 * last. For example, with threadCount 2 and partCounts [2, 1], the order is (1,0), (0,1),
	 * (0,0).
	 */
	@Override
	protected final void writeListEntries(BufferedWriter videoList, File audioFile) throws IOException {
		if (reversingMode == ReverseFrameChooser.ReversingMode.ORIGINAL_REVERSED) {
			writeOriginalVideos(videoList);
		}

		for (int i = threadCount - 1; i >= 0; i--) {
			for (int j = (Integer) partCounts.get(i) - 1; j >= 0; j--) {
				videoList.write(toConcatEntry(getPartPath(i, j)));
			}
		}

		if (reversingMode == ReverseFrameChooser.ReversingMode.REVERSED_ORIGINAL) {
			writeOriginalVideos(videoList);
		}

		if (audioFile != null) {
			videoList.write(toConcatEntry(audioFile.getAbsolutePath()));
		}
	}

	/**
	 * Lists the original-order videos in forward order.
	 */
	private void writeOriginalVideos(BufferedWriter videoList) throws IOException {
		// Uses the same thread and iteration indexes as onPartCreated, so each listed path matches
		// a video encoded there.
		for (int i = 0; i < threadCount; i++) {
			for (int j = 0; j < (Integer) partCounts.get(i); j++) {
				videoList.write(toConcatEntry(getOriginalVideoPath(i, j)));
			}
		}
	}

	/**
	 * Tells ffmpeg whether prepared music is present; audioFile is passed through unchanged.
	 */
	@Override
	protected final FFmpegExecution concatFiles(File concatList, File audioFile, File outputFile, int rotation) {
		boolean hasMusic = musicFile != null;
		return FFmpegManager.concatVideoAndAudio(activity, concatList, audioFile, rotation, hasMusic,
				outputFile.getAbsolutePath(), FFmpegManager.createParser(new ConcatFilesListener(this)));
	}

	@Override
	protected final void onSuccess() {
		if (lastException != null) {
			customDataLogger.sendReport(lastException);
		}
	}

	/**
	 * Signals an audio-stage failure; prepareAudio catches it and treats it as missing audio.
	 */
	public static class AudioException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public AudioException(String message)
		{
			super(message);
		}
	}
}
