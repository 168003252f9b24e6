package com.dorvatro.editor.videolibrary;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class FrameRangeController {
    final FrameChooser chooser;
    private Toast toast;

    FrameRangeController(FrameChooser chooser) {
        this.chooser = chooser;
        toast = Toast.makeText(chooser, com.dorvatro.editor.reversevideo.R.string.short_movie_warning, Toast.LENGTH_SHORT);
    }

    public void onRangeChanged(RangeSeekBar rangeSeekBar, Object minValue, Object maxValue,
                               boolean dragging) {
        updateRange((Integer) minValue, (Integer) maxValue, dragging);
    }

    /**
     * Only one preview seek per update: a moved start wins over a moved end.
     */
    public void updateRange(Integer startTimeMs, Integer endTimeMs, boolean dragging) {
        Log.i("FrameChooser", "startTimeMs=" + startTimeMs + ", endTimeMs=" + endTimeMs +
            ", durationMs=" + chooser.durationMs);

        if (startTimeMs.intValue() != chooser.startTimeMs) {
            chooser.seekPreviewTo(startTimeMs);
        } else if (endTimeMs.intValue() != chooser.endTimeMs) {
            chooser.seekPreviewTo(endTimeMs);
        }

        chooser.startTimeMs = startTimeMs;
        chooser.endTimeMs = endTimeMs;

        // Warns about ranges shorter than one second, but only when the thumb is released (dragging
        // is false), and not while the toast is already visible (from API 30 a text toast has no
        // view to ask).
        if (!dragging && chooser.endTimeMs - chooser.startTimeMs < 1000 && (toast == null || toast.getView() == null
                || toast.getView().getWindowVisibility() != View.VISIBLE)) {
            toast.show();
        }
    }
}
