/*
 * A plain Thread placed in the given group that runs the given Runnable.
 */
package com.dorvatro.editor.billing;

final class RestoreThread extends Thread {
	public RestoreThread(ThreadGroup threadGroup, Runnable runnable) {
		super(threadGroup, runnable);
	}
}
