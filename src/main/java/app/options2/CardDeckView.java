package app.options2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import app.model.BaseRenderer;

/**
 * The deck button of the menu bar (id 150): a snapshot of the completed suits and the stock that
 * the board renders, with a badge on the stock while dealing is possible. Disabled, it is drawn
 * faded.
 */
public class CardDeckView extends View
{
	private final BaseRenderer renderer;
	private final BoardBase board;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix flip = new Matrix();

	public CardDeckView(Context context, BaseRenderer renderer, BoardBase board)
	{
		super(context);
		this.renderer = renderer;
		this.board = board;
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The snapshot covers the waste area of the landscape layout: both piles side by side.
		int width = board.wasteSize.width > 0 ? board.wasteSize.width : renderer.scaleValue(160);
		int height = board.wasteSize.height > 0 ? board.wasteSize.height : renderer.scaleValue(80);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		paint.setColorFilter(enabled ? null : BaseRenderer.fadeFilter);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (getWidth() == 0 || getHeight() == 0)
			return;
		Bitmap snapshot = board.renderSnapshot(getWidth(), getHeight(), isEnabled());
		if (snapshot == null || snapshot.isRecycled())
			return;
		// GL rows come bottom first, so the image is flipped upright.
		flip.setScale(1.0f, -1.0f);
		flip.postTranslate(0, snapshot.getHeight());
		canvas.drawBitmap(snapshot, flip, paint);
	}
}
