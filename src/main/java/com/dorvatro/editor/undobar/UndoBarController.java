package com.dorvatro.editor.undobar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatro.editor.reversevideo.R;

/**
 * A bar at the bottom of a screen showing a short message with an optional undo button. It hides
 * itself after the duration of the message's style, or when the button is clicked. A message
 * given while the bar animates waits for the animation's end.
 */
public class UndoBarController extends LinearLayout {

	/**
	 * The message last shown; null before the first.
	 */
	Message currentMessage;
	/**
	 * True while a message whose style has a button title is on show.
	 */
	boolean undoEnabled;

	private UndoBarMarker listener;
	private Animation currentAnimation;
	private boolean animating;
	private TextView messageView;
	private TextView undoButton;
	private final Handler hideHandler = new Handler();
	/**
	 * One instance, so removeCallbacks can cancel the pending hide.
	 */
	private final Runnable hideTask = new UndoBarHideTask(this);

	public UndoBarController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.messageView = (TextView) findViewById(R.id.undobar_message);
		this.undoButton = (TextView) findViewById(R.id.undobar_button);
		this.undoButton.setOnClickListener(new UndoBarClickListener(this));
	}

	/**
	 * Returns the screen's undo bar, adding it at the bottom of the screen's content the first
	 * time.
	 */
	public static UndoBarController getBar(Activity activity) {
		UndoBarController bar = (UndoBarController) activity.findViewById(R.id.undobar);
		// Found by id after the first call; the inflated bar must carry R.id.undobar, or each call
		// adds another bar.
		if (bar == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			// Inflated with the content as parent for its layout parameters, but added explicitly
			// below.
			bar = (UndoBarController) LayoutInflater.from(activity).inflate(R.layout.undobar, content, false);
			content.addView(bar);
		}
		return bar;
	}

	public void setListener(UndoBarMarker listener) {
		this.listener = listener;
	}

	/**
	 * Shows the message in the bar and hides it after its style's duration.
	 */
	public void showMessage(Message message) {
		if (this.animating) {
			// The message waits for the running animation's listener; a second call in the
			// meantime replaces the listener, so only the latest message waits.
			this.currentAnimation.setAnimationListener(new UndoBarAnimationListener(this, message));
			return;
		}
		// Cancels the earlier hide, so the new message gets its full duration.
		this.hideHandler.removeCallbacks(this.hideTask);
		this.currentMessage = message;
		UndoBarStyle style = message.style;
		this.messageView.setText(message.message);
		// A titleRes of 0 means the style has no button.
		this.undoEnabled = style.titleRes != 0;
		if (this.undoEnabled) {
			this.undoButton.setText(style.titleRes);
			// An iconRes of 0 shows the title with no icon.
			this.undoButton.setCompoundDrawablesWithIntrinsicBounds(style.iconRes, 0, 0, 0);
			this.undoButton.setVisibility(VISIBLE);
		} else {
			this.undoButton.setVisibility(GONE);
		}
		// A bgRes of 0 keeps whatever background the bar already has.
		if (style.bgRes != 0) {
			setBackgroundResource(style.bgRes);
		}
		setVisibility(VISIBLE);
		// An immediate message shows without fading in but still hides after its duration.
		if (!message.immediate) {
			startBarAnimation(android.R.anim.fade_in);
		}
		// The duration is in milliseconds.
		this.hideHandler.postDelayed(this.hideTask, style.duration);
	}

	private void startBarAnimation(int animationRes) {
		Animation animation = AnimationUtils.loadAnimation(getContext(), animationRes);
		// A listener with no message; showMessage may replace it with one carrying a waiting
		// message.
		animation.setAnimationListener(new UndoBarAnimationListener(this, null));
		this.currentAnimation = animation;
		// Set before the animation starts, so a message given meanwhile waits.
		this.animating = true;
		startAnimation(animation);
	}

	/**
	 * Hides the bar at once or fading out; the undo button no longer acts.
	 */
	static void hideUndoBar(UndoBarController controller, boolean immediate) {
		controller.hideHandler.removeCallbacks(controller.hideTask);
		// The button stops acting at once, even while the bar fades out.
		controller.undoEnabled = false;
		if (immediate) {
			controller.clearAnimation();
		} else {
			controller.startBarAnimation(android.R.anim.fade_out);
		}
		// set after the animation starts, so the parent still draws it fading out
		controller.setVisibility(GONE);
	}

	static UndoBarMarker getListener(UndoBarController controller) {
		return controller.listener;
	}

	static void setCurrentAnimation(UndoBarController controller, Animation animation) {
		controller.currentAnimation = animation;
	}

	static void setAnimating(UndoBarController controller, boolean animating) {
		controller.animating = animating;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only a visible bar saves its message; a hidden one restores nothing.
		return new UndoBar(super.onSaveInstanceState(),
				getVisibility() == VISIBLE ? this.currentMessage : null);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A state of another type goes to the base class unchanged.
		if (!(state instanceof UndoBar)) {
			super.onRestoreInstanceState(state);
			return;
		}
		UndoBar savedState = (UndoBar) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		if (savedState.message != null) {
			// Shown again with a fresh full duration, fading in unless the message is immediate.
			showMessage(savedState.message);
		}
	}

	/**
	 * One message for the undo bar: its text, the style of its button and how long it stays, the
	 * token of what can be undone, and whether it shows and hides without animation.
	 */
	public static class Message implements Parcelable {

		/**
		 * The creator rebuilds a message by reading the fields back in the order writeToParcel
		 * writes them.
		 */
		public static final Parcelable.Creator CREATOR = new UndoBarMessageCreator();

		final UndoBarStyle style;
		final CharSequence message;
		final Parcelable undoToken;
		final boolean immediate;

		public Message(UndoBarStyle style, CharSequence message, Parcelable undoToken,
				boolean immediate) {
			this.style = style;
			this.message = message;
			this.undoToken = undoToken;
			this.immediate = immediate;
		}

		Message(Parcel parcel) {
			// Reads in the order writeToParcel writes; a change on one side needs the same change
			// on the other.
			this.style = parcel.readParcelable(UndoBarStyle.class.getClassLoader());
			this.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
			this.undoToken = parcel.readParcelable(Message.class.getClassLoader());
			// 1 is read as true, any other value as false.
			this.immediate = parcel.readInt() == 1;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeParcelable(this.style, flags);
			TextUtils.writeToParcel(this.message, parcel, flags);
			parcel.writeParcelable(this.undoToken, flags);
			parcel.writeInt(this.immediate ? 1 : 0);
		}
	}

	/**
	 * The saved state of an undo bar: the message on show when the screen was saved, or null, so a
	 * recreated screen shows it again.
	 */
	public static class UndoBar extends View.BaseSavedState {

		/**
		 * The creator that readParcelable uses to rebuild this state.
		 */
		public static final Parcelable.Creator CREATOR = new UndoBarBarCreator();

		final Message message;

		UndoBar(Parcelable superState, Message message) {
			super(superState);
			this.message = message;
		}

		UndoBar(Parcel parcel) {
			super(parcel);
			// A null message was written as null and reads back as null.
			this.message = parcel.readParcelable(Message.class.getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeParcelable(this.message, flags);
		}
	}
}
