package ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.gl.GlRenderSurfaceView;
import app.model.BaseRenderer;

/**
 * The activity's root view: the content (the launcher's host of splash and game screens) fills
 * what the banner slot below it leaves free.
 */
public class AdLayout extends LinearLayout {

	private final FrameLayout bannerSlot;
	private View content;
	/** The game screen shown; kept only. */
	private GlRenderSurfaceView glView;

	public AdLayout(Activity activity, BaseRenderer renderer) {
		super(activity);
		setOrientation(VERTICAL);
		bannerSlot = new FrameLayout(activity);
		addView(bannerSlot, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Puts view above the banner slot, in place of the earlier content. */
	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1f));
	}

	/** Shows banner (an ad view, or null for none) in the slot, centred. */
	public void setBanner(View banner) {
		bannerSlot.removeAllViews();
		if (banner != null) {
			if (banner.getParent() != null)
				((ViewGroup) banner.getParent()).removeView(banner);
			bannerSlot.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		}
	}

	/** Keeps the game screen now shown. */
	public void setGLView(GlRenderSurfaceView view) {
		glView = view;
	}
}
