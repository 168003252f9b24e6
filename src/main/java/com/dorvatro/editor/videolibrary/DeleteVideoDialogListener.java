/*
 * Yes-button handler of the delete confirmation dialog. It stops playback and deletes the file at
 * the player's path. Only if that deletion succeeds does it hide the controls, delete the matching
 * thumbnail and finish the player.
 */
package com.dorvatro.editor.videolibrary;

import android.content.DialogInterface;

import java.io.File;

final class DeleteVideoDialogListener implements DialogInterface.OnClickListener {
    private VideoPlayer player;

    DeleteVideoDialogListener(final VideoPlayer aPlayer) {
        player = aPlayer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.videoView.stopPlayback();
        File currentFile = new File(player.videoPath);
        boolean success = currentFile.delete();
        if (success) {
            player.controller.hide();
            // Cuts the last four characters, a dot and a three-letter extension, and appends .jpg;
            // e.g. clip.mp4 becomes clip.jpg.
            String fileName =
                    currentFile.getName().substring(0, currentFile.getName().length() - 4)
                            + ".jpg";
            File thumbFile = new File(android.support.v4.content.a.getThumbsDirectory(player), fileName);
            // The result of the thumbnail delete is not checked.
            thumbFile.delete();
            player.finish();
        }
    }
}
