package com.dorvatro.editor.reversevideo;

import android.net.Uri;

/**
 * Looks up the stream address of the activity's video off the UI thread and plays it.
 */
final class VideoUrlFetcher implements Runnable
{
    private ExampleVideoActivity activity;

    VideoUrlFetcher(ExampleVideoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The lookup runs on this runnable's thread; the views below are only touched on the UI
        // thread.
        final String url = ExampleVideoActivity.getYoutubeVideoUrl(activity.youtubeId);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Nothing to play when the lookup failed
                if (url != null)
                {
                    activity.videoView.setVideoURI(Uri.parse(url));
                    activity.videoView.start();
                }
            }
        });
    }
}
