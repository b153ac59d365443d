/*
 * Shows the primary text when it fits on one line and the secondary text when the primary would
 * wrap. Each measure pass first puts the primary text back and measures it. If the resulting
 * layout has more than one line, it sets the secondary text and measures again.
 */
package app.anim;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

public class AlternateTextView extends TextView {
    private String primaryText;
    private String secondaryText;
    private boolean showingSecondary = false;

    public AlternateTextView(Context context) {
        super(context);
    }

    public void setTexts(String primary, String secondary) {
        primaryText = primary;
        secondaryText = secondary;
        setText(primary.subSequence(0, primary.length()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Restoring the primary text first lets a later, wider measure switch back to it. Without
        // this, the view would keep the secondary text once it had wrapped.
        if (showingSecondary) {
            setText(primaryText.subSequence(0, primaryText.length()));
            showingSecondary = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        // A missing layout or a single line means the primary text fits, so the first measurement
        // stands.
        if (layout == null || layout.getLineCount() <= 1)
            return;

        // Fall back to the secondary text when the primary one wraps
        setText(secondaryText.subSequence(0, secondaryText.length()));
        showingSecondary = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
