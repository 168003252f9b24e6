/*
 * Handles clicks in the music list dialog by previewing the checked entry through the static
 * loadingMusicTask shared with ReverseFrameChooser. An empty entry stops playback; any other entry
 * is played and marked verified according to whether playback succeeded.
 */
package com.dorvatro.editor.reversevideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;

final class MusicPlayClickListener implements DialogInterface.OnClickListener
{
    /**
     * The main chooser activity.
     */
    private ReverseFrameChooser chooser;
    
    /**
     * Creates MusicPlayClickListener with given chooser activity.
     */
    MusicPlayClickListener(ReverseFrameChooser chooser)
    {
        this.chooser = chooser;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Get the selected entry
        ListView listView = ((AlertDialog) dialog).getListView();
        // The item comes from the list view's checked position, not from which.
        AbsMusicEntry item = (AbsMusicEntry) 
        		listView.getItemAtPosition(
        				listView.getCheckedItemPosition());

        // For empty entries just stop playing
        if (item instanceof MusicEmptyEntry)
        {
            if (ReverseFrameChooser.loadingMusicTask != null)
            {
                // Stopping is skipped when no playback task exists.
                ReverseFrameChooser.loadingMusicTask.stopAudio();
            }
        }
        else
        {
            // Play the selected entry and store whether it could be played
            boolean result = false;
            try
            {
                result = ReverseFrameChooser.loadingMusicTask.playAudio(item);
            }
            catch (IOException exception)
            {
                Log.e("test", "music play has failed with exception: ", exception);
            }

            if (!result)
            {
                Toast.makeText(
                        chooser.getApplicationContext(), 
                        R.string.options_music_play_error, 
                        Toast.LENGTH_SHORT).show();
            }
            
            // Both failure paths, an IOException or playAudio returning false, leave result false,
            // so a failed entry is marked unverified.
            item.setVerified(result);
        }
    }
}
