/*
 * Drives the key and Batch unlock flows of the main screen started through the StandIn rule. enter
 * types a code into the latest alert dialog and presses its positive button; each test then waits
 * for the toast, the progress dialog state or the Batch callback that follows. Two tests stop the
 * server first to check the connection error path.
 */
package com.dorvatro.editor.key;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.dorvatro.editor.reversevideo.R;
import com.dorvatro.editor.reversevideo.ReverseVideoEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Key and Batch unlock: the licence stand-in refuses, the Batch stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Assumes the dialog's custom view is the EditText; it returns the dialog so callers can check
     * whether it closed.
     */
    static AlertDialog enter(String key) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(key);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return d;
    }

    @Test
    public void wellFormedKeyIsRefusedByTheKeyServer() throws Exception {
        ReverseVideoEditor e = standIn.start();
        e.showKeyUnlockDialog("proversion");
        AlertDialog d = enter("ABC123");
        // A well-formed key closes the entry dialog and shows a progress dialog while the request
        // runs.
        assertFalse(d.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        StandIn.awaitToast("Your key is incorrect or inactive.");
        // Once the refusal toast appears, the progress dialog is gone and the key task reference
        // is null again.
        assertFalse(progress.isShowing());
        assertNull(((KeyActivity) e).keyTask);
    }

    @Test
    public void malformedKeyStaysInTheDialog() {
        ReverseVideoEditor e = standIn.start();
        e.showKeyUnlockDialog("proversion");
        // "ab-12" is rejected locally: the dialog stays open, the malformed-key toast appears and
        // no key task is created.
        assertTrue(enter("ab-12").isShowing());
        assertEquals(KeyActivity.MALFORMED_KEY_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(((KeyActivity) e).keyTask);
    }

    @Test
    public void unreachableKeyServerGivesTheConnectionToast() throws Exception {
        ReverseVideoEditor e = standIn.start();
        // Stopped before the dialog opens, so the key request finds no server.
        standIn.server.stop();
        e.showKeyUnlockDialog("proversion");
        enter("ABC123");
        StandIn.awaitToast("Could not connect with server. Check your Internet connection.");
    }

    @Test
    public void batchCodeGivesTheKeyError() throws Exception {
        ReverseVideoEditor e = standIn.start();
        e.showBatchUnlockDialog(true, null);
        enter("CODE42");
        // The Batch failure uses the main screen's key-error string, not a Batch-specific one.
        StandIn.awaitToast(e.getString(R.string.key_unlock_key_error)); // the main screen's key-error words
        Dialog verifying = ShadowDialog.getLatestDialog();
        // The verifying progress dialog has been dismissed by the time the toast shows.
        assertTrue(verifying instanceof ProgressDialog && !verifying.isShowing());
    }

    @Test
    public void batchCodeFailureReachesTheCallback() throws Exception {
        ReverseVideoEditor e = standIn.start();
        // A one-element array so the anonymous callback can store a value the test reads.
        String[] failed = new String[1];
        e.unlockWithBatchCodeAsync("CODE42", false, new UnlockCallback() {
            public void onUnlockSuccess(String code) { fail(); }
            public boolean onUnlockFailed(String code, com.batch.android.FailReason reason) {
                failed[0] = code + " " + reason;
                return true;
            }
            public void onRestoreNeeded(String code) { fail(); }
        });
        StandIn.await(() -> failed[0] != null);
        // The callback receives the code and an INVALID_CODE reason, and with this callback
        // returning true no toast appears.
        assertEquals("CODE42 INVALID_CODE", failed[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
