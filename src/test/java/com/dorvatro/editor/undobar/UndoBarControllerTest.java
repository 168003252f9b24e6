/*
 * Drives the undo bar of the started editor on the main looper's clock. Each test builds a Message
 * with message(), shows it with showMessage and advances time with idle() to watch it hide, wait
 * behind a fading bar or survive a parcel round trip. The listener's two callbacks write into an
 * array, so the test can tell which one fired and with which token.
 */
package com.dorvatro.editor.undobar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;
import android.view.View;
import android.widget.TextView;

import com.dorvatro.editor.key.StandIn;
import com.dorvatro.editor.reversevideo.R;
import com.dorvatro.editor.reversevideo.ReverseVideoEditor;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The undo bar on the main screen: shows a message, hides after its time or on undo, telling its listener. */
@RunWith(RobolectricTestRunner.class)
public class UndoBarControllerTest {
    @Rule
    public StandIn standIn = new StandIn();

    static UndoBarController.Message message(String text, boolean immediate) {
        Bundle token = new Bundle();
        token.putString("file", "clip.mp4");
        // The bar is still shown at 2900 ms and gone by 3100 ms in the first test, which fits the
        // 3000 given here as the style's last argument.
        return new UndoBarController.Message(new UndoBarStyle(0, R.string.undobar_undo, 3000), text, token, immediate);
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due, so the
     * bar's delayed hide fires without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void messageShowsAndHidesAfterItsTimeOrOnUndo() {
        ReverseVideoEditor e = standIn.start();
        UndoBarController bar = UndoBarController.getBar(e);
        assertSame(bar, UndoBarController.getBar(e));
        // Slot 0 holds the token given to onUndo and slot 1 the one given to onHide; an array lets
        // the anonymous listener write them.
        Parcelable[] told = new Parcelable[2];
        bar.setListener(new UndoBarEvent() {
            public void onUndo(Parcelable token) { told[0] = token; }
            public void onHide(Parcelable token) { told[1] = token; }
        });
        UndoBarController.Message deleted = message("Video deleted", false);
        bar.showMessage(deleted);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Video deleted", ((TextView) bar.findViewById(R.id.undobar_message)).getText().toString());
        TextView undo = (TextView) bar.findViewById(R.id.undobar_button);
        assertEquals("Undo", undo.getText().toString());
        idle(2900);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(200);
        assertEquals(View.GONE, bar.getVisibility());
        assertSame(deleted.undoToken, told[1]);
        assertNull(told[0]);

        // A message given while the bar fades waits for the fade, so this pause lets the next
        // message show at once, as the next check expects.
        idle(1000);
        UndoBarController.Message moved = message("Moved", true);
        bar.showMessage(moved);
        assertEquals(View.VISIBLE, bar.getVisibility());
        undo.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(bar.undoEnabled);
        assertSame(moved.undoToken, told[0]);
    }

    @Test
    public void messageGivenWhileTheBarFadesShowsAfterTheFade() {
        ReverseVideoEditor e = standIn.start();
        UndoBarController bar = UndoBarController.getBar(e);
        bar.showMessage(message("first", false));
        bar.showMessage(message("second", false));
        assertEquals("first", bar.currentMessage.message);
        idle(1000);
        assertEquals("second", bar.currentMessage.message);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void parcelCreatorsRoundTripMessageAndBar() {
        UndoBarController.Message m = message("Video deleted", true);
        Parcel p = Parcel.obtain();
        new UndoBarController.UndoBar(AbsSavedState.EMPTY_STATE, m).writeToParcel(p, 0);
        // Rewinds the parcel so CREATOR reads from the first byte that writeToParcel wrote.
        p.setDataPosition(0);
        UndoBarController.Message back = ((UndoBarController.UndoBar) UndoBarController.UndoBar.CREATOR.createFromParcel(p)).message;
        assertEquals(m.style, back.style);
        assertEquals("Video deleted", back.message.toString());
        assertEquals("clip.mp4", ((Bundle) back.undoToken).getString("file"));
        assertTrue(back.immediate);
        p.recycle();
    }
}
