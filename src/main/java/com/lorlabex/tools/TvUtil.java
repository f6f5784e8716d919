/*
 * Shrinks a TextView's text size until a single line of the text fits the given box.
 */
package com.lorlabex.tools;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public final class TvUtil {

    /**
     * Sets the text and lowers its size, a pixel at a time, until one line of it fits in
     * maxWidth x maxHeight (less the padding).
     */
    public static void autoFitText(TextView tv, String text, int maxWidth, int maxHeight) {
        tv.setText(text);
        // Measuring with a copy leaves the view's own paint untouched until the final size is set
        // in pixels, so no density scaling is applied.
        Paint paint = new Paint(tv.getPaint());
        float size = paint.getTextSize();
        int width = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        int height = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        while (size > 1 && (paint.measureText(text) > width || paint.getFontSpacing() > height)) {
            size--;
            paint.setTextSize(size);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
