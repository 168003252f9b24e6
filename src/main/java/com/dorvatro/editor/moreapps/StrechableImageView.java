/*
 * Image view whose measured height follows the drawable's aspect ratio scaled by 1.2, using the
 * full width the parent offers. It keeps the last drawable passed to setImageDrawable so onMeasure
 * can read its intrinsic size.
 */
package com.dorvatro.editor.moreapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

class StrechableImageView extends ImageView {
	/**
	 * Updated only through setImageDrawable; other ways of setting the image leave it unchanged.
	 */
	private Drawable drawable;

	public StrechableImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public StrechableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrechableImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		this.drawable = drawable;
		super.setImageDrawable(drawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (drawable != null) {
			int bannerWidth = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 500 and a 600x200 drawable give 1.2 * 500 * 200 / 600 = 200.
			int bannerHeight = (int) (1.2f * bannerWidth
					* drawable.getIntrinsicHeight()
					/ drawable.getIntrinsicWidth());
			setMeasuredDimension(bannerWidth, bannerHeight);
		} else {
			// Without a drawable, default ImageView measurement applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
}
