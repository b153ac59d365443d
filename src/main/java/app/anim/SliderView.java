/*
 * A horizontal slider holding a value from 0 to 1, drawn as a rounded track with a circular thumb.
 * onSizeChanged derives the geometry from the view size and allocates an offscreen bitmap. onDraw
 * paints the track and thumb into that bitmap, then copies it to the screen, faded when disabled.
 * Touches near the thumb drag it and D-pad keys step it by 0.05, both through setValue, which
 * rejects values outside 0 to 1.
 */
package app.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.model.BaseRenderer;

public class SliderView extends View {
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private final View pressTarget;
    private final LockableScrollView scrollLock;
    private Canvas bufferCanvas;
    private Bitmap buffer;
    private int thumbRadius;
    private int trackHeight;
    private int trackWidth;
    private float value;

    public SliderView(Context context, final View pressTarget, final LockableScrollView scrollLock) {
        super(context);
        this.pressTarget = pressTarget;
        this.scrollLock = scrollLock;

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private int withAlpha(final int color, final float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Inverse of xFromValue: maps x to its fraction of the span between the leftmost and rightmost
     * thumb centers. For width 200 and height 40, x=20 gives 0, x=100 gives 0.5 and x=180 gives 1.
     * The result can fall outside 0 to 1, and callers clamp it.
     */
    private float valueFromX(float x) {
        final int offset = (getWidth() - trackWidth) / 2;
        x -= offset + thumbRadius;
        return x / (trackWidth - thumbRadius * 2);
    }

    private float xFromValue(final float value) {
        final int offset = (getWidth() - trackWidth) / 2;
        return offset + thumbRadius + value * (trackWidth - thumbRadius * 2);
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first size change creates the buffer.
        if (buffer == null)
            return;

        final int on = withAlpha(0xffffffff, 0.75f);
        final int off = withAlpha(0xffffffff, 0.25f);
        final int x0 = (getWidth() - trackWidth) / 2;
        final int y0 = (getHeight() - trackHeight) / 2;
        // Truncated to a whole pixel so the two track halves meet at the same x.
        final float xp = (int) xFromValue(value);
        final float yp = y0;

        final float r = trackHeight / 2.0f;
        buffer.eraseColor(0);
        // The shared paint may still carry the fade filter from an earlier disabled draw, so the
        // filter is cleared before drawing into the buffer.
        paint.setColorFilter(null);

        paint.setColor(on);
        // The part left of the thumb is drawn in 75% white and the rest in 25% white.
        rect.set(x0, yp, xp, y0 + trackHeight);
        bufferCanvas.drawRoundRect(rect, r, r, paint);

        paint.setColor(off);
        rect.set(xp, yp, x0 + trackWidth, y0 + trackHeight);
        bufferCanvas.drawRoundRect(rect, r, r, paint);

        paint.setColor(0xffffffff);
        bufferCanvas.drawCircle(xp, yp + r, thumbRadius, paint);

        // The filter applies only to the final copy, so the buffer contents stay unfaded.
        if (!isEnabled())
            paint.setColorFilter(BaseRenderer.fadeFilter);
        canvas.drawBitmap(buffer, 0, 0, paint);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                return false;

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                float v = value;
                // Snaps to the nearest 0.05 step, then moves one step down. For example, 0.37
                // rounds to step 7 and becomes 0.30; pressing right from 0.37 gives 0.40.
                v = (Math.round(v / 0.05f) - 1) * 0.05f;
                if (v < 0)
                    v = 0;
                setValue(v);
            }
                // Handled keys return true so the wrapping button does not also act on them.
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                float v = value;
                v = (Math.round(v / 0.05f) + 1) * 0.05f;
                if (v > 1)
                    v = 1;
                setValue(v);
            }
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For a 200x40 view, this gives thumb radius 10, track height 4 and track width 180,
        // leaving 10 px margins. Each value is floored at 1 for very small views.
        thumbRadius = h / 4;
        if (thumbRadius < 1)
            thumbRadius = 1;
        trackHeight = h / 10;
        if (trackHeight < 1)
            trackHeight = 1;
        trackWidth = w - h / 2;
        if (trackWidth < 1)
            trackWidth = 1;

        if (buffer != null)
            buffer.recycle();
        buffer = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A press more than one view height away from the thumb center is refused. The rest of
            // that gesture then never reaches this view, so the scroll view can still scroll.
            if (Math.abs(xFromValue(value) - event.getX()) > getHeight())
                return false;

            if (pressTarget != null)
                pressTarget.setPressed(true);
            if (scrollLock != null)
                scrollLock.lockTouch();
        }

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float v = valueFromX(event.getX());
            if (v < 0)
                v = 0;
            if (v > 1)
                v = 1;
            setValue(v);
        }

        // Cancel releases the button press without moving the value.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressTarget != null)
                pressTarget.setPressed(false);
        }
        return true;
    }

    public void setValue(float value) {
        if (value < 0 || value > 1)
            throw new IllegalArgumentException();
        this.value = value;
        invalidate();
    }
}
