// Stand-in for the Batch unlock SDK (com.batch.android), not served by Maven Central.
// Called members only. Batch is a billing-type service and answers unpaid: it unlocks nothing.
package com.batch.android;

import java.util.List;

public interface BatchRestoreListener {

	void onRestoreSucceed(List<Feature> features);

	void onRestoreFailed(FailReason reason);
}
