/*
 * A frame whose background is a rounded panel in the highlight color, layered under an icon
 * drawable. Its content is padded in by twice the renderer's card spacing.
 */
package app.anim;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.widget.FrameLayout;
import app.model.BaseRenderer;

public class BorderedFrame extends FrameLayout {
	@SuppressWarnings("deprecation") // For setBackgroundDrawable(Drawable)
	public BorderedFrame(Context context, BaseRenderer renderer) {
		super(context);

		int spacing = renderer.cardSpacing;
		int padding = spacing * 2;
		IconDrawable icon = new IconDrawable(context.getResources(), renderer.popupImage, padding + 1);
		PaintDrawable backgroundBase = new PaintDrawable(renderer.highlightColor);
		backgroundBase.setCornerRadius(spacing - 1);
		Drawable background = new LayerDrawable(new Drawable[] {backgroundBase, icon});
		{
			// The panel layer is inset one pixel more than the spacing on each side. For example,
			// cardSpacing 4 gives padding 8, corner radius 3 and an inset of 5.
			spacing += 1;
			LayerDrawable layers = (LayerDrawable) background;
			layers.setLayerInset(0, spacing, spacing, spacing, spacing);
		}
		setBackgroundDrawable(background);
		setPadding(padding, padding, padding, padding);
	}
}
