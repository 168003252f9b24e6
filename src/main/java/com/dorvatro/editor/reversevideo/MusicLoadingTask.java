package com.dorvatro.editor.reversevideo;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the music entries off the UI thread and hands them to the chooser's music dialog: no
 * music, the bundled music (assets folder "music") and the files of the chooser's music folder.
 * It also plays the preview of an entry.
 */
public final class MusicLoadingTask extends AsyncTask<Void, Void, List<AbsMusicEntry>>
{
    /**
     * The assets folder of the bundled music.
     */
    static final String ASSETS_FOLDER = "music";

    private final ReverseFrameChooser chooser;

    private MediaPlayer player;

    MusicLoadingTask(ReverseFrameChooser chooser)
    {
        this.chooser = chooser;
    }

    @Override
    protected List<AbsMusicEntry> doInBackground(Void... params)
    {
        List<AbsMusicEntry> entries = new ArrayList<AbsMusicEntry>();
        entries.add(new MusicEmptyEntry(chooser.getString(R.string.chooser_music_none)));

        List<String> assetNames = new ArrayList<String>();
        try
        {
            String[] names = chooser.getAssets().list(ASSETS_FOLDER);
            // Sorted so the bundled music is listed by name in a stable order.
            Arrays.sort(names);
            for (String name : names)
            {
                entries.add(new MusicAssetsEntry(withoutExtension(name), ASSETS_FOLDER + "/" + name, chooser.getAssets()));
                // Full file names, extension included, since the folder's files are matched
                // against them by exact name below.
                assetNames.add(name);
            }
        }
        catch (IOException e)
        {
            // On failure the list keeps the "none" entry and goes on with the folder's files.
            Log.e("MusicLoadingTask", "listing bundled music has failed", e);
        }

        File[] files = chooser.getMusicFolder().listFiles();
        // listFiles gives null when the folder cannot be read; then only "none" and the bundled
        // entries are listed.
        if (files != null)
        {
            Arrays.sort(files);
            for (File file : files)
            {
                // Copies of bundled music (made when one is played or selected) are already
                // listed as the bundled entry.
                if (file.isFile() && !assetNames.contains(file.getName()))
                {
                    entries.add(new MusicFileEntry(withoutExtension(file.getName()), file));
                }
            }
        }
        return entries;
    }

    @Override
    protected void onPostExecute(List<AbsMusicEntry> entries)
    {
        chooser.showMusicDialog(entries);
    }

    private static String withoutExtension(String fileName)
    {
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole: "song.mp3" gives "song",
        // "a.b.ogg" gives "a.b", ".mp3" stays ".mp3".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Stops any preview, then plays the entry once.
     *
     * @return false if the entry has nothing to read from.
     */
    public boolean playAudio(AbsMusicEntry entry) throws IOException
    {
        stopAudio();

        // Bundled music has no file to play, so it is copied as selecting it does.
        if (entry instanceof MusicAssetsEntry)
        {
            // From here on the entry is the copied file, so the preview reads the copy.
            entry = ((MusicAssetsEntry) entry).copyToFile(chooser.getMusicFolder());
        }
        FileInputStream in = entry.openInputStream();
        if (in == null)
        {
            return false;
        }
        try
        {
            // The player is stored before prepare, so if prepare or start throws, stopAudio can
            // still release it.
            player = new MediaPlayer();
            player.setDataSource(in.getFD());
            player.prepare();
            player.start();
        }
        finally
        {
            // The stream is closed whether playing succeeded or threw.
            in.close();
        }
        return true;
    }

    public void stopAudio()
    {
        // Calling this with no preview, or twice, does nothing.
        if (player != null)
        {
            player.release();
            player = null;
        }
    }
}
