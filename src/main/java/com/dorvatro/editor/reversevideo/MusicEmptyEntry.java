package com.dorvatro.editor.reversevideo;

/**
 * The "no music" entry of the music list.
 */
public final class MusicEmptyEntry extends AbsMusicEntry
{
    /**
     * A fixed serial version keeps serialized entries readable while the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public MusicEmptyEntry(String name)
    {
        super(name);
    }
}
