package com.dorvatro.editor.videolibrary;

/**
 * A music activity whose ads area is its background image.
 */
public abstract class LikeActivity extends BaseMusicActivity {

	protected abstract void applyBackground();

	@Override
	protected void initAds() {
		// The area kept for ads shows only the background image.
		applyBackground();
	}
}
