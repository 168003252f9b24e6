package com.dorvatro.editor.videolibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    private GalleryActivity activity;

    GalleryItemClickListener(final GalleryActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> aParent, final View aView, final int aPosition,
            final long aId) {
        // The adapter's items are GalleryItem; any other item type would throw ClassCastException
        // here.
        File thumb = ((GalleryItem) aParent.getItemAtPosition(aPosition)).thumb;
        // The video has the thumbnail's name with ".mp4", in the gallery folder or, for results
        // that could not be stored there, in the public movies folder.
        String videoName = thumb.getName().substring(0, thumb.getName().length() - 4) + ".mp4";
        File video = new File(android.support.v4.content.a.getGalleryDirectory(activity), videoName);
        if (!video.exists()) {
            video = new File(android.support.v4.content.a.getPublicMoviesDirectory(), videoName);
        }
        if (video.exists()) {
            Intent intent = ((VideoLibraryApp) activity.getApplication()).createVideoPlayerIntent();
            // The player reads the path under this same "videopath" key.
            intent.putExtra("videopath", video.getAbsolutePath());
            // Request code 1 reloads the gallery on return, since the player may delete the video.
            activity.startActivityForResult(intent, 1);
        } else {
            Bundle args = new Bundle();
            args.putString("thumb", thumb.getAbsolutePath());
            // Dialog 11 reads the thumbnail path from the "thumb" argument.
            activity.showDialog(11, args);
        }
    }
}
