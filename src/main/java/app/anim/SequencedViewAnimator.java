/*
 * A ViewAnimator that swallows input while a child switch is animating or an attached
 * AnimationSequence is running. Switching children with an in-animation set marks the view as
 * animating and registers it as that animation's listener. The flag is cleared when the animation
 * ends.
 */
package app.anim;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ViewAnimator;

public class SequencedViewAnimator extends ViewAnimator implements AnimationListener {
	private AnimationSequence sequence;
	private boolean animating;

	public SequencedViewAnimator(Context context) {
		super(context);
		animating = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (animating || (sequence != null && sequence.isRunning()))
			return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (animating || (sequence != null && sequence.isRunning()))
			return false;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public void setAnimationSequence(AnimationSequence sequence) {
		this.sequence = sequence;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		Animation animation = getInAnimation();
		if (animation != null) {
			// The listener is attached before the switch so that onAnimationEnd of this run clears
			// the flag.
			animation.setAnimationListener(this);
			animating = true;
		}
		super.setDisplayedChild(whichChild);
	}
}
