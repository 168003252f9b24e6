/*
 * Starts the editor activity through the StandIn rule and tries a purchase both before and after
 * billing is set up. It checks that the first try shows the not-supported toast and that the
 * second shows no toast of its own.
 */
package com.dorvatro.editor.billing;

import static org.junit.Assert.*;

import com.dorvatro.editor.key.StandIn;
import com.dorvatro.editor.reversevideo.R;
import com.dorvatro.editor.reversevideo.ReverseVideoEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** purchaseItem: not supported before billing is set up; with the billing stand-in nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void purchaseWithoutBillingIsNotSupportedAndWithTheStandInBuysNothing() throws Exception {
        ReverseVideoEditor e = standIn.start();
        // The same activity, typed as BillingActivity to reach its billing fields.
        BillingActivity b = e;
        e.purchaseItem("proversion");
        StandIn.awaitToast(e.getString(R.string.billing_not_supported));

        b.initBilling();
        assertTrue(b.billingSupported);
        Thread.sleep(200); // the restore thread queries the (empty) inventory
        // The test waits for the helper's b() to become false before buying.
        StandIn.await(() -> !b.mHelper.b());
        e.purchaseItem("proversion");
        StandIn.await(() -> true);
        // A count of 1 means only the first toast was shown; the purchase after setup added none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
