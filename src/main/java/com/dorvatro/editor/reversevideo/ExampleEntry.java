package com.dorvatro.editor.reversevideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One example video of the downloaded examples configuration.
 */
public class ExampleEntry
{
    /**
     * Config key of the video's Youtube ID.
     */
    public static final String YOUTUBE_ID_LABEL = "youtube_id";

    /**
     * Config key of the shown name.
     */
    public static final String NAME_LABEL = "name";

    /**
     * Config keys of the frame image addresses are this plus 1..FRAME_COUNT; the downloaded
     * files are recorded under the same key plus FILEPATH_SUFFIX.
     */
    public static final String FRAME_LABEL = "frame";
    public static final String FILEPATH_SUFFIX = "_filepath";
    public static final int FRAME_COUNT = 2;

    private String youtubeId;
    private String name;
    private List<String> framePaths = new ArrayList<String>();

    /**
     * Creates ExampleEntry from its persisted config entry.
     */
    public ExampleEntry(Map<String, String> data)
    {
        // Either field is null when its key is absent; a null youtube id keeps the entry out of
        // the examples.
        youtubeId = data.get(YOUTUBE_ID_LABEL);
        name = data.get(NAME_LABEL);
        // Looks up "frame1_filepath" and "frame2_filepath"; a missing one is skipped, so the list
        // can be shorter than FRAME_COUNT and a list index need not match n.
        for (int n = 1; n <= FRAME_COUNT; n++)
        {
            String path = data.get(FRAME_LABEL + n + FILEPATH_SUFFIX);
            if (path != null)
            {
                framePaths.add(path);
            }
        }
    }

    public String getYoutubeId()
    {
        return youtubeId;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return The paths of the downloaded frame images, in order.
     */
    public List<String> getFramePaths()
    {
        // The entry's own list, not a copy.
        return framePaths;
    }
}
