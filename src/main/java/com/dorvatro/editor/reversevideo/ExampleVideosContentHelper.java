package com.dorvatro.editor.reversevideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorvatro.editor.content.ContentHelper;

import java.util.List;

/**
 * Content helper for example videos that keeps download counts and the dialog flag in private
 * SharedPreferences.
 */
public class ExampleVideosContentHelper extends ContentHelper
{
    /**
     * Version for serialization.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Name of the SharedPreferences for the example videos data.
     */
    private static final String PREFERENCES_NAME = "exampleVideosPreferences";

    /**
     * The key in SharedPreferences for storing downloaded video count.
     */
    private static final String PREFERENCES_COUNT_KEY = "exampleVideosDownloadedCount";

    /**
     * The key value in the SharedPreferences for storing downloaded video count load difference.
     */
    private static final String PREFERENCES_DIFF_KEY = "exampleVideosDownloadedDiff";

    /**
     * The key in SharedPreferences for storing whether the downloaded videos dialog should be shown.
     */
    private static final String PREFERENCES_DOWNLOADED_KEY = "showExampleVideosDownloadedDialog";
    
    /**
     * Creates ExampleVideosContentHelper.
     */
    public ExampleVideosContentHelper()
    {
        super(0, new ExampleVideosManagerFactory());
        setDataListener(new ContentDataListener()
        {
            /**
             * Version for serialization.
             */
            private static final long serialVersionUID = 1L;

            @SuppressWarnings("rawtypes")
            @Override
            public List filterEntries(List newEntries)
            {
                // Do nothing for this content type
                return newEntries;
            }
            
            @SuppressWarnings("rawtypes")
            @Override
            public void onContentPersisted(Context context, List entries)
            {
                // Overrides the count each time
                int previousCount = getDownloadedCount(context);
                int count = entries.size();
                // The stored count is read again here, but the value equals previousCount.
                int diff = count - getDownloadedCount(context);
                
                // Store counts
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(PREFERENCES_DIFF_KEY, diff).commit();
                // The count is written after the diff, so the diff is computed against the old
                // count. Example: going from 5 to 8 stores diff 3 and count 8.
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(PREFERENCES_COUNT_KEY, count).commit();
                // This only notifies on growth; a shrinking or unchanged list stores the diff but
                // posts nothing.
                if (count > previousCount)
                {
                    // Notify about the new videos; clicking the notification 
                    // launches the editor.
                    Intent notificationIntent = new Intent(context, ReverseVideoEditor.class);
                    notificationIntent.setAction(Intent.ACTION_MAIN);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Assign the pending intent to a notification builder
                    NotificationCompat.Builder builder;
                    builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.example_videos_notification_text))
                        .setContentIntent(pendingIntent).setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND);
                    
                    // Display a notification
                    NotificationManager notificationManager = 
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id 1 makes a newer notification replace an older one instead of
                    // stacking.
                    notificationManager.notify(1, builder.getNotification());
                }
                
                // Show dialog on app launch after download service finishes
                setShowDownloadedDialog(context, true);
            }

            @Override
            public void onContentDownloadFailed() 
            {
                // Do nothing for this content type
            }
        });
    }

    /**
     * @return The stored downloaded video count.
     */
    public static int getDownloadedCount(Context context)
    {
        // This returns 0 before any download has been persisted.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(PREFERENCES_COUNT_KEY, 0);
    }

    /**
     * @return Downloaded diff.
     */
    public static int getDownloadedDiff(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(PREFERENCES_DIFF_KEY, 0);
    }

    /**
     * Stores whether the downloaded videos dialog should be shown. 
     * 
     * @param context
     *          The application context.
     * @param show
     *          True if the dialog should be shown.
     */
    public static void setShowDownloadedDialog(Context context, boolean show)
    {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(PREFERENCES_DOWNLOADED_KEY, show).commit();
    }

    /**
     * @return If dialogs should show.
     */
    public static boolean shouldShowDownloadedDialog(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(PREFERENCES_DOWNLOADED_KEY, false);
    }
}
