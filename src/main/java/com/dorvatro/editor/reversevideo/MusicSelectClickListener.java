package com.dorvatro.editor.reversevideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvatro.editor.videolibrary.FFmpegExecution;
import com.dorvatro.editor.videolibrary.FFmpegManager;
import com.dorvatro.editor.videolibrary.VideoInfo;

import java.io.IOException;

/**
 * Dialog click listener that stores the checked music choice on the chooser and then notifies it.
 */
final class MusicSelectClickListener implements DialogInterface.OnClickListener
{
    /**
     * The main chooser activity.
     */
    private ReverseFrameChooser chooser;
    
    /**
     * Creates MusicSelectClickListener with given chooser activity.
     */
    MusicSelectClickListener(ReverseFrameChooser chooser)
    {
        this.chooser = chooser;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Get the selected entry
        ListView listView = ((AlertDialog) dialog).getListView();
        AbsMusicEntry item = (AbsMusicEntry) 
        		listView.getItemAtPosition(
        				listView.getCheckedItemPosition());

        // If the selected entry was sdcard file check if it contains audio stream
        if (item instanceof MusicFileEntry)
        {
            // Keep the file name for music processing
            chooser.musicFileEntry = (MusicFileEntry) item;
            
            // Entries that already played once are not probed again, which saves an FFmpeg run.
            if (!item.isVerified())
            {
                // Check for audio stream
                FFmpegExecution execution = FFmpegManager.getVideoInfo(
                        chooser, chooser.musicFileEntry.getMusicFile().getAbsolutePath());

                // If the probe fails, the file is still kept as the selection with no warning;
                // only a successful probe that reports no audio warns.
                if (execution.getResult() == FFmpegManager.FFmpegResult.SUCCESS)
                {
                    VideoInfo info = (VideoInfo)execution.getData();
                    if (!info.hasAudio)
                    {
                        Toast.makeText(chooser, 
                        		R.string.revframechooser_music_not_found_warning, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // If the selected entry was asset file
        else if (item instanceof MusicAssetsEntry)
        {   
            // Asset entries have no file path, so they are copied into the music folder and the
            // copy becomes the selection.
            try
            {
                // Assets need to be copied to a file in the music folder
            	chooser.musicFileEntry = ((MusicAssetsEntry) item).copyToFile(chooser.getMusicFolder());
            }
            catch (IOException exception)
            {
                // On copy failure the selection is cleared rather than left pointing at a partial
                // file.
                Log.e("ReverseFrameChooser", "Copying music from assets has failed with exception: ", exception);
                
                // In case of failure indicate that no music was selected
                chooser.musicFileEntry = null;
            }
        }
        else
        {
            // Indicate that no music was selected
            chooser.musicFileEntry = null;
        }
        
        // This is called on every branch, including when the selection was cleared to null.
        chooser.onMusicSelected();
    }
}
