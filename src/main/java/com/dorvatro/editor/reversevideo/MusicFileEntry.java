package com.dorvatro.editor.reversevideo;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A music entry read from a file.
 */
public final class MusicFileEntry extends AbsMusicEntry
{
    private static final long serialVersionUID = 1L;

    private final File musicFile;

    public MusicFileEntry(String name, File musicFile)
    {
        super(name);
        // Whether the file exists is not checked here; a missing file shows only in
        // openInputStream.
        this.musicFile = musicFile;
    }

    public File getMusicFile()
    {
        return musicFile;
    }

    /**
     * @return A stream on the music file, null if it cannot be opened.
     */
    @Override
    public FileInputStream openInputStream()
    {
        try
        {
            // The caller owns the stream and must close it.
            return new FileInputStream(musicFile);
        }
        catch (FileNotFoundException e)
        {
            Log.e("MusicFileEntry", "cannot open " + musicFile, e);
            // Callers must check for null; the cause is only logged.
            return null;
        }
    }
}
