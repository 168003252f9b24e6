// Stand-in for the Batch unlock SDK (com.batch.android), not served by Maven Central.
// Called members only. Batch is a billing-type service and answers unpaid: it unlocks nothing.
// No redemption here reports error details, so none is ever made.
package com.batch.android;

public final class CodeErrorInfo {

	private CodeErrorInfoType type;

	public CodeErrorInfoType getType() {
		return type;
	}
}
