/*
 * Keeps usage state in the UsagePreferences shared preferences: a full-version marker, a count of
 * processed movies, and the date of the last pro reminder stored as yyyy-MM-dd. As a progress
 * listener, it adds each position delta to the frame dumper's progress and passes that total and
 * the dumper's range length to the dumper's item listener.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UsageManager implements ProgressDeltaListener {
    private BatchFrameDumper dumper;

    UsageManager(BatchFrameDumper frameDumper) {
        this.dumper = frameDumper;
    }

    // The full version is marked by a fixed value stored in the preferences
    public static boolean isFullVersion(Context context) {
        // Any stored value other than the marker, including the default 0 when nothing is stored,
        // reads as not full.
        return context.getSharedPreferences("UsagePreferences", 0).getInt("fullVersion", 0) == 475931349;
    }

    public static void setFullVersion(Context context, boolean fullVersion) {
        context.getSharedPreferences("UsagePreferences", 0).edit().putInt("fullVersion", 475931349).commit();
    }

    public static int getProcessedMoviesCount(Context context) {
        return context.getSharedPreferences("UsagePreferences", 0).getInt("processedMoviesCount", 0);
    }

    public static void incrementProcessedMoviesCount(Context context) {
        // A missing count reads as 0, so the first call stores 1.
        context.getSharedPreferences("UsagePreferences", 0).edit().putInt("processedMoviesCount", getProcessedMoviesCount(context) + 1).commit();
    }

    public static void saveLastProReminderDate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UsagePreferences", 0).edit();
        Calendar now = Calendar.getInstance();
        editor.putString("lastProVersionReminderDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime())).commit();
    }

    public static boolean isProReminderDue(Context context) {
        // A missing or unparsable saved date gives null, so the reminder is not due.
        Calendar lastDate = parseDate(context.getSharedPreferences("UsagePreferences", 0).getString("lastProVersionReminderDate", ""));
        boolean isReminderDue = false;
        if (lastDate != null) {
            Calendar now = Calendar.getInstance();
            // The reminder is due only when the comparison of the saved date against now returns
            // zero or more.
            if (CalendarDateComparator.compareDates(lastDate, now) >= 0) {
                isReminderDue = true;
            }
        }
        return isReminderDue;
    }

    private static Calendar parseDate(String date) {
        // Uses the local default calendar; any parse failure is logged and returns null.
        Calendar d = Calendar.getInstance();
        try {
            d.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return d;
        } catch (Exception e) {
            Log.i("UsageManager", "dateFromString exception: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onProgressDelta(float newProgress, float oldProgress) {
        // Successive positions 2 and then 5 add 2 and then 3, so progress grows by the elapsed
        // time.
        dumper.progress = dumper.progress + newProgress - oldProgress;
        if (dumper.listener != null) {
            dumper.listener.updateItemProgress(dumper.progress, dumper.getRangeLength());
        }
    }
}
