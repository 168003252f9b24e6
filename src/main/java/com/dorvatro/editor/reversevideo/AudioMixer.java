package com.dorvatro.editor.reversevideo;

import android.content.Context;

import com.dorvatro.editor.videolibrary.FFmpegExecution;
import com.dorvatro.editor.videolibrary.FFmpegManager;
import com.dorvatro.editor.videolibrary.FFmpegProgressParser;

import java.io.File;
import java.util.Arrays;

/**
 * Audio steps of the reverse job, run with the app's ffmpeg; outputs are 16-bit PCM WAV.
 */
final class AudioMixer {

    private AudioMixer() {
    }

    /**
     * Joins the audio files of a concat list, one after the other.
     */
    static FFmpegExecution concat(Context context, File listFile, String output, FFmpegProgressParser parser) {
        // -f concat reads listFile as a list of input files; -safe 0 lets that list hold absolute
        // paths, which the concat demuxer refuses otherwise.
        return FFmpegManager.execute(context, Arrays.asList("-f", "concat", "-safe", "0", "-i",
                listFile.getAbsolutePath(), "-acodec", "pcm_s16le", output), parser);
    }

    /**
     * Mixes the second file into the first; the mix is as long as the first.
     */
    static FFmpegExecution mix(Context context, File first, File second, String output, FFmpegProgressParser parser) {
        // Both inputs go through amix; the output is cut to the first input's length.
        return FFmpegManager.execute(context, Arrays.asList("-i", first.getAbsolutePath(), "-i",
                second.getAbsolutePath(), "-filter_complex", "amix=inputs=2:duration=first", "-acodec", "pcm_s16le",
                output), parser);
    }
}
