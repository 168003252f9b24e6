package com.dorvatro.editor.videolibrary;

import android.graphics.Point;

/**
 * Facts of a media file read by FFmpegManager.getVideoInfo; fields stay null/0/false when ffmpeg
 * does not report them.
 */
public final class VideoInfo {
    /** Seconds. */
    public Float duration;
    /** Coded size of the first video stream, before any rotation. */
    public Point resolution;
    /** Degrees, 0..359; the rotate tag that keeps the file's orientation. */
    public int rotation;
    /**
     * Stays false when ffmpeg reports no audio stream.
     */
    public boolean hasAudio;
}
