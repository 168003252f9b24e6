/*
 * Holds constant int arrays built once, when the class loads; PullToRefresh is the only one kept
 * in a field.
 */
package com.dorvatro.editor.resources;

public final class ResourceIds {

	public static final int[] PullToRefresh;

	static {
		int[] googleAdViewExplorer = { 2130771986, 2130771987, 2130771988 };
		int[] googleAdViewExplorerMainTextColor = { 2130772023 };
		int[] googleAdViewLayout = { 2130771989, 2130771990, 2130771991 };
		int[] googleAdViewView = { 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007 };
		// Java requires this static final field to be assigned exactly once, which this static
		// block does.
		PullToRefresh = new int[] { 2130772024, 2130772025, 2130772026, 2130772027, 2130772028 };
		int[] pullToRefreshRefreshable = { 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035 };
		int[] pullToRefreshRefreshableBehaviour = { 2130772008, 2130772009, 2130772010, 2130772011 };
		int[] pullToRefreshRefreshableDesign = { 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022 };
	}
}
