package com.dorvatro.editor.videolibrary;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dorvatro.editor.reversevideo.R;

import java.io.File;

final class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private VideoPlayer player;

    ShareScanListener(final VideoPlayer aPlayer) {
        player = aPlayer;
    }

    @Override
    public final void onScanCompleted(final String aPath, final Uri aUri) {
        Uri videoUri;
        // With no content URI from the scanner, a file URI built from the scanned path is used
        // instead.
        if (aUri == null) {
            File newFile = new File(aPath);
            videoUri = Uri.fromFile(newFile);
        } else {
            videoUri = aUri;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, player.getString(R.string.share_text));
        player.startActivityForResult(Intent.createChooser(shareIntent,
                player.getString(R.string.share_dialog_title)), 297);
    }
}
