package com.dorvatro.editor.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * App data bundled with the app: its banner and text are resources.
 */
public class DefaultAppData extends AppData {
	private final int bannerResource;
	private final int textResource;

	public DefaultAppData(int id, String bannerUrl, Type type, String link, int bannerResource) {
		// A text resource of 0 makes getText return null.
		this(id, bannerUrl, type, link, bannerResource, 0);
	}

	/**
	 * @param textResource
	 *            The string resource of the text, or 0 for none.
	 */
	public DefaultAppData(int id, String bannerUrl, Type type, String link, int bannerResource, int textResource) {
		super(id, bannerUrl, type, link);
		this.bannerResource = bannerResource;
		this.textResource = textResource;
	}

	@Override
	public Drawable getBannerDrawable(Context context) {
		// An unknown bannerResource id throws Resources.NotFoundException.
		return context.getResources().getDrawable(bannerResource);
	}

	@Override
	public String getText(Context context) {
		// 0 is never a valid resource id, so it serves as "no text".
		return textResource != 0 ? context.getString(textResource) : null;
	}
}
