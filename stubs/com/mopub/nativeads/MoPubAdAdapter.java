// Stand-in for MoPub's MoPubAdAdapter (com.mopub.nativeads), not served by Maven Central.
// Called members only. No ad is ever loaded: it shows exactly the wrapped adapter's items.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class MoPubAdAdapter extends BaseAdapter {

	private final Adapter originalAdapter;

	/**
	 * The activity and positioning are dropped, while MoPub's adapter uses them to load and place
	 * ads.
	 */
	public MoPubAdAdapter(Activity activity, Adapter originalAdapter, y positioning) {
		this.originalAdapter = originalAdapter;
	}

	public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
	}

	/** Loads no ads. */
	public void loadAds(String adUnitId) {
	}

	/** Destroys the adapter; there are no ads to release. */
	public void a() {
	}

	@Override
	public int getCount() {
		return originalAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return originalAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return originalAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return originalAdapter.getView(position, convertView, parent);
	}
}
