/*
 * Redeem-outcome hooks; returning true from onUnlockFailed skips the activity's generic error
 * handling.
 */
package com.dorvatro.editor.key;

import com.batch.android.FailReason;

public interface UnlockCallback {

    void onUnlockSuccess(String code);

    boolean onUnlockFailed(String code, FailReason reason);

    void onRestoreNeeded(String code);
}
