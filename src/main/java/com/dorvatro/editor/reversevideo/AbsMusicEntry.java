package com.dorvatro.editor.reversevideo;

import java.io.FileInputStream;
import java.io.Serializable;

/**
 * A base class for music entries.
 */
public abstract class AbsMusicEntry implements Serializable
{
    /**
     * Version for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The entry name.
     */
    private String name;

    /**
     * Verification status of this entry (true if this entry was verified e.g. 
     * checked that audio stream exists).
     */
    private boolean verified;

    /**
     * Creates AbsMusicEntry with given name.
     */
    public AbsMusicEntry(String name)
    {
        // The name is also what toString returns, so it is the text the dialog lists show.
        this.name = name;
    }
    
    /**
     * @return The name of the entry.
     */
    public final String getName()
    {
        return name;
    }
    
    /**
     * Opens an input stream to read data from.
     * 
     * @return An open input stream, null by default.
     */
    public FileInputStream openInputStream()
    {
        // Subclasses that have a readable source override this; callers must handle null.
        return null;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Returns verification status.
     */
    public final boolean isVerified()
    {
        // This is false until a caller sets it, for example after a preview play attempt.
        return verified;
    }

    /**
     * Sets verification status.
     */
    public final void setVerified(boolean verified)
    {
        this.verified = verified;
    }
}
