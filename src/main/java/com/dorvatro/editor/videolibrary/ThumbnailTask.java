/*
 * Builds a JPEG thumbnail from a frame of each video whose thumbnail is not there yet. The videos
 * are every file from getGalleryDirectory plus the files in getPublicMoviesDirectory whose names
 * start with the app's display name and an underscore. Names of existing thumbnails are listed
 * once before the loop starts. Each video is then handled on its own, so a failure skips only that
 * one. When the run ends, the Activity reference is dropped.
 */
package com.dorvatro.editor.videolibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ThumbnailTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;

    public ThumbnailTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // Runs on a background thread, and the result is always null.
        return createThumbnails();
    }

    private Void createThumbnails() {
        List<File> videos = new ArrayList<>();
        File[] filesFromGallery = android.support.v4.content.a.getGalleryDirectory(activity).listFiles();
        // listFiles returns null when the directory is missing or unreadable, and that source is
        // then skipped.
        if (filesFromGallery != null) {
            for (File file : filesFromGallery)
                videos.add(file);
        }
        File[] filesFromPublic = android.support.v4.content.a.getPublicMoviesDirectory().listFiles();
        // With a display name of "Reverse", only files named "Reverse_..." are taken. The cast
        // needs the Application to be a VideoLibraryApp.
        String reversePrefix = ((VideoLibraryApp) activity.getApplication()).getDisplayAppName() + "_";
        if (filesFromPublic != null) {
            for (File file : filesFromPublic) {
                if (file.getName().startsWith(reversePrefix))
                    videos.add(file);
            }
        }

        // This snapshot does not grow during the run. So "a.mp4" and "a.mov", or equal names in
        // both directories, both map to "a.jpg", and the later write replaces the earlier one.
        String[] thumbsArray = android.support.v4.content.a.getThumbsDirectory(activity).list();
        List<String> thumbsList = Arrays.asList(thumbsArray == null ? new String[0] : thumbsArray);
        for (File video : videos) {
            // A name of four characters or fewer would leave nothing once the extension is cut, so
            // it is skipped.
            if (video.getName().length() > 4) {
                // thumbnail name: video name with its 4-character extension replaced by ".jpg"
                String thumbName = video.getName().substring(0, video.getName().length() - 4) + ".jpg";
                if (!thumbsList.contains(thumbName)) {
                    File thumb = new File(android.support.v4.content.a.getThumbsDirectory(activity), thumbName);
                    FileOutputStream stream = null;
                    MediaMetadataRetriever retriever = null;
                    try {
                        // Any failure, including a null frame from the retriever, is logged, the
                        // unfinished thumbnail is removed so a later run makes it again, and the
                        // loop moves on to the next video.
                        stream = new FileOutputStream(thumb);
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(video.getAbsolutePath());
                        Bitmap bitmap = retriever.getFrameAtTime();
                        if (!thumb.exists())
                            thumb.createNewFile();
                        // JPEG at quality 90 of 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        // Frees the pixel memory at once instead of leaving it to the garbage
                        // collector between videos.
                        bitmap.recycle();
                    } catch (Throwable t) {
                        Log.d("EditorTask", "cannot create thumb for video: " + t);
                        thumb.delete();
                    } finally {
                        // The retriever is released and the stream closed whether or not the
                        // thumbnail was written, and an IOException from close is ignored.
                        try {
                            if (retriever != null)
                                retriever.release();
                            if (stream != null)
                                stream.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        }
        // After this, the finished task holds no reference to the Activity.
        activity = null;
        return null;
    }
}
