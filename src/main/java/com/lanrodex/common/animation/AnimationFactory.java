package com.lanrodex.common.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Flip and fade transitions of the overlay, the banner and the detail screens.
 */
public class AnimationFactory {

	static final long DURATION_MS = 300;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * Shows the flipper's next child (after the last one, the first), sliding in the given
	 * direction when animated.
	 */
	public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction, boolean animated) {
		float from = direction == FlipDirection.RIGHT_LEFT ? 1f : -1f;
		viewFlipper.setInAnimation(animated ? slide(from, 0f) : null);
		viewFlipper.setOutAnimation(animated ? slide(0f, -from) : null);
		viewFlipper.showNext();
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(DURATION_MS);
		return animation;
	}

	/**
	 * Leaves the view VISIBLE, fading it in.
	 */
	public static void fadeIn(View view) {
		view.animate().cancel();
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1f).setDuration(DURATION_MS);
	}

	/**
	 * Fades the view out and leaves it GONE.
	 */
	public static void fadeOut(final View view) {
		view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(new Runnable() {
			public void run() {
				view.setVisibility(View.GONE);
			}
		});
	}
}
