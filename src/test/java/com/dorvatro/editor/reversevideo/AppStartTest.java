/*
 * Builds the launcher activity without the StandIn rule and checks the application class, error
 * reporting, the logger's stored lines and the main screen's views.
 */
package com.dorvatro.editor.reversevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts with the application of the manifest and shows the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsWithReverseAppAndShowsItsViews() {
        ReverseVideoEditor editor = Robolectric.buildActivity(ReverseVideoEditor.class).setup().get();
        assertTrue(editor.getApplication() instanceof ReverseApp);
        // ACRA is initialised and the logger writes the lines that the reports include.
        assertNotNull(ACRA.getErrorReporter());
        // The logger keeps its lines as values in these preferences, and onCreate of the main
        // screen adds one.
        assertTrue(editor.getSharedPreferences("loggerPreferences", Context.MODE_PRIVATE).getAll()
                .containsValue("ReverseVideoEditor onCreate"));

        assertNotNull(editor.findViewById(R.id.root_main).getBackground());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.more_apps_button).getVisibility());
        assertEquals(editor.getString(R.string.main_start1),
                ((TextView) editor.findViewById(R.id.go_pro_button)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gallery_button).getVisibility());
        LinearLayout options = (LinearLayout) editor.findViewById(R.id.main_options_linear);
        // The options row has three entries, the first labelled with the main_examples string.
        assertEquals(3, options.getChildCount());
        assertEquals(editor.getString(R.string.main_examples),
                ((TextView) options.getChildAt(0).findViewById(R.id.option_text)).getText().toString());
    }
}
