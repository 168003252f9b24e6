// Stand-in for MoPub's native ads ViewBinder (com.mopub.nativeads), not served by Maven Central.
// Called members only; the builder's setters keep the short names the callers use. Ads show
// nothing here, so the ids are only kept.
package com.mopub.nativeads;

public final class ViewBinder {

	final int layoutId;
	final int titleId;
	final int callToActionId;
	final int mainImageId;
	final int iconImageId;
	final int privacyImageId;

	ViewBinder(Builder builder) {
		this.layoutId = builder.layoutId;
		this.titleId = builder.titleId;
		this.callToActionId = builder.callToActionId;
		this.mainImageId = builder.mainImageId;
		this.iconImageId = builder.iconImageId;
		this.privacyImageId = builder.privacyImageId;
	}

	public static final class Builder {

		final int layoutId;
		int titleId;
		int callToActionId;
		int mainImageId;
		int iconImageId;
		int privacyImageId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		/** Title view id. */
		public final Builder a(int id) {
			this.titleId = id;
			return this;
		}

		/** Call-to-action view id. */
		public final Builder b(int id) {
			this.callToActionId = id;
			return this;
		}

		/** Main image view id. */
		public final Builder c(int id) {
			this.mainImageId = id;
			return this;
		}

		/** Icon image view id. */
		public final Builder d(int id) {
			this.iconImageId = id;
			return this;
		}

		/** Privacy information image view id. */
		public final Builder e(int id) {
			this.privacyImageId = id;
			return this;
		}

		/** Builds the binder. */
		public final ViewBinder a() {
			return new ViewBinder(this);
		}
	}
}
