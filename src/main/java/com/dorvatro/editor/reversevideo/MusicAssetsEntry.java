package com.dorvatro.editor.reversevideo;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A music entry bundled in the assets. It has no file path, so it is copied to a file before use.
 */
public final class MusicAssetsEntry extends AbsMusicEntry
{
    private static final long serialVersionUID = 1L;

    private final String assetPath;

    /**
     * Not serialized; an entry restored without it cannot be copied.
     */
    private final transient AssetManager assets;

    public MusicAssetsEntry(String name, String assetPath, AssetManager assets)
    {
        super(name);
        this.assetPath = assetPath;
        this.assets = assets;
    }

    /**
     * Copies the asset into folder under its own file name, replacing an earlier copy.
     *
     * @return The entry of the copy, with this entry's name.
     */
    public MusicFileEntry copyToFile(File folder) throws IOException
    {
        // Only the last path segment is kept: "music/a.mp3" is copied to folder/a.mp3, so assets
        // with the same name in different asset folders share one copy.
        File file = new File(folder, new File(assetPath).getName());
        // Opened before the output, so a missing asset throws before the target file is created or
        // emptied.
        InputStream in = assets.open(assetPath);
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                byte[] buffer = new byte[8192];
                int read;
                // Stops at end of stream, where read returns -1.
                while ((read = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, read);
                }
            }
            finally
            {
                // The nested finally blocks close both streams even when the copy throws.
                out.close();
            }
        }
        finally
        {
            in.close();
        }
        // The copy keeps this entry's name, not the file name.
        return new MusicFileEntry(getName(), file);
    }
}
