/*
 * Drives the main screen's newsletter dialog against the StandIn server, which stores the
 * subscribed addresses as a file. subscribe types an address into the latest alert dialog and
 * presses its positive button. The tests cover invalid and valid addresses, a dialog kept through
 * recreation of the screen, the negative button and an unreachable host, checking the toasts, the
 * stored file and the hide flag that decides whether the dialog may show again.
 */
package com.dorvatro.editor.mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.dorvatro.editor.key.StandIn;
import com.dorvatro.editor.reversevideo.ReverseVideoEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The newsletter dialog: the address goes to the newsletter host, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class MailDialogTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Assumes the dialog's custom view is the EditText; it returns the dialog so callers can check
     * whether it is still showing.
     */
    static AlertDialog subscribe(String address) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(address);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return d;
    }

    @Test
    public void validAddressIsSubscribedAndTheDialogStaysHidden() throws Exception {
        ReverseVideoEditor e = standIn.start();
        assertTrue(e.showMailDialogIfNotHidden());
        // "no address" fails the address check: the dialog stays open with the invalid-address
        // toast and nothing is sent.
        assertTrue(subscribe("no address").isShowing());
        assertEquals(MailActivity.MAIL_DIALOG_INVALID_ADDRESS, ShadowToast.getTextOfLatestToast());

        assertFalse(subscribe(" fan@mail.example ").isShowing());
        StandIn.awaitToast(MailActivity.MAIL_DIALOG_SUCCESS);
        assertEquals("fan@mail.example\n", standIn.stored("newsletter.example/emails.txt"));
        assertTrue(e.isMailDialogHideFlagSet());
        // After a successful subscription the hide flag is set, so showMailDialogIfNotHidden
        // returns false.
        assertFalse(e.showMailDialogIfNotHidden());
    }

    @Test
    public void dialogRestoredWithARecreatedScreenStillSubscribes() throws Exception {
        standIn.start();
        ActivityController<ReverseVideoEditor> c = Robolectric.buildActivity(ReverseVideoEditor.class).setup();
        c.get().showMailDialog();
        // After recreation the latest alert dialog belongs to the recreated screen, and
        // subscribing through it still reaches the host.
        c.recreate();
        assertFalse(subscribe("fan@mail.example").isShowing());
        StandIn.awaitToast(MailActivity.MAIL_DIALOG_SUCCESS);
        assertEquals("fan@mail.example\n", standIn.stored("newsletter.example/emails.txt"));
    }

    @Test
    public void noThanksHidesTheDialog() {
        ReverseVideoEditor e = standIn.start();
        e.showMailDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the tasks posted by the click before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(e.isMailDialogHideFlagSet());
    }

    @Test
    public void unreachableNewsletterHostLeavesTheDialogShowable() throws Exception {
        ReverseVideoEditor e = standIn.start();
        standIn.server.stop();
        e.showMailDialog();
        subscribe("fan@mail.example");
        StandIn.awaitToast(MailActivity.MAIL_DIALOG_NETWORK_ERROR);
        // A network failure shows its toast and leaves the hide flag unset, so the dialog can be
        // shown again.
        assertFalse(e.isMailDialogHideFlagSet());
    }
}
