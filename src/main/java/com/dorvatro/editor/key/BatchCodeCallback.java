/*
 * Reacts to the outcome of redeeming a code through the Batch SDK listener. On success it hands
 * the offer's features to the activity and notifies the optional callback. On failure it picks one
 * of three paths: restore handling, the callback's own handling, or the activity's generic error
 * handling. When showDialog is set, both outcomes end by calling the activity's
 * hideBatchVeryfingDialog.
 */
package com.dorvatro.editor.key;

import android.util.Log;

import com.batch.android.BatchCodeListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.CodeErrorInfoType;
import com.batch.android.FailReason;
import com.batch.android.Offer;

final class BatchCodeCallback implements BatchCodeListener {

    private BatchActivity activity;
    private final UnlockCallback unlockCallback;
    private final boolean showDialog;

    BatchCodeCallback(BatchActivity activity, UnlockCallback unlockCallback, boolean showDialog) {
        this.activity = activity;
        this.unlockCallback = unlockCallback;
        this.showDialog = showDialog;
    }

    public final void onRedeemCodeSuccess(String code, Offer offer) {
        Log.i("batch", "onRedeemCodeSuccess");
        activity.handleUnlockedFeatures(offer.getFeatures(), false);
        if (unlockCallback != null) {
            unlockCallback.onUnlockSuccess(code);
        }
        if (showDialog) {
            activity.hideBatchVeryfingDialog();
        }
    }

    public final void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo error) {
        boolean handled = false;
        // An already-consumed code goes to restore handling and counts as handled even with no
        // callback, so handleBatchError is not called for it.
        if (reason == FailReason.INVALID_CODE && error != null && error.getType() == CodeErrorInfoType.ALREADY_CONSUMED) {
            activity.onBatchFeatureRestoreNeeded();
            handled = true;
            if (unlockCallback != null) {
                unlockCallback.onRestoreNeeded(code);
            }
        } else if (unlockCallback != null && unlockCallback.onUnlockFailed(code, reason)) {
            handled = true;
        }
        if (!handled) {
            activity.handleBatchError(reason);
        }
        if (showDialog) {
            activity.hideBatchVeryfingDialog();
        }
    }
}
