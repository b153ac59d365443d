package app.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import app.gl.GlRenderSurfaceView;
import java.util.ArrayList;

/**
 * The animations a GL view plays together. Each runs from the start time its caller set; update()
 * advances them on the UI thread (GlRenderSurfaceView.renderFrame), drops the finished ones and,
 * once none is left, reports completion. A stop reports an abort instead.
 */
public class AnimationSequence {
	public interface Callback {
		void onComplete(AnimationSequence s);

		void onAbort(AnimationSequence s);
	}

	private final GlRenderSurfaceView view;
	private final ArrayList<Animation> animations = new ArrayList<Animation>();
	private final Transformation transformation = new Transformation();
	private Callback callback;
	private boolean running;

	public AnimationSequence(GlRenderSurfaceView view) {
		this.view = view;
	}

	public void add(Animation animation) {
		animations.add(animation);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		running = true;
		view.requestRedraw();
	}

	public void stop() {
		animations.clear();
		running = false;
		if (callback != null)
			callback.onAbort(this);
	}

	public void update() {
		if (!running)
			return;
		final long now = System.currentTimeMillis();
		// A copy, because an animation's listener may add the next animation while this loop runs.
		for (Animation animation : new ArrayList<Animation>(animations)) {
			transformation.clear();
			if (!animation.getTransformation(now, transformation))
				animations.remove(animation);
		}
		if (animations.isEmpty()) {
			// Cleared before the callback, which may hand the view a new sequence or restart this one.
			running = false;
			if (callback != null)
				callback.onComplete(this);
		} else {
			view.requestRedraw();
		}
	}

	public boolean hasPending() {
		return !animations.isEmpty();
	}

	/** Plays the first animation to its end at once; its listener may add more. */
	public void runNext() {
		final Animation animation = animations.remove(0);
		if (animation.getStartTime() == Animation.START_ON_FIRST_FRAME)
			animation.setStartTime(System.currentTimeMillis());
		transformation.clear();
		animation.getTransformation(animation.getStartTime() + animation.getStartOffset() + animation.getDuration(), transformation);
	}
}
