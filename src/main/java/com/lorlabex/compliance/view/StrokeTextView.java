/*
 * Draws text with a black outline. Each draw first paints the text as a stroke of the given width,
 * then lets the normal TextView draw the filled text over it. A second TextView is kept in step
 * with this one: it receives the same layout params, text, measure specs and bounds.
 */
package com.lorlabex.compliance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {
    private final TextView outlineTextView;
    private final int mStrokeWidth;
    private TextPaint strokePaint;

    public StrokeTextView(Context context, int strokeWidth) {
        super(context);
        this.mStrokeWidth = strokeWidth;
        outlineTextView = new TextView(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence outlineText = outlineTextView.getText();
        // The text is copied, and a redraw requested, only when it differs, so repeated measures
        // with unchanged text do no extra work.
        if (outlineText == null || !outlineText.equals(this.getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }

        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke paint is created once and refreshed on each draw from the view's own paint,
        // so text size, flags and alpha follow any change made to the view.
        if (strokePaint == null) strokePaint = new TextPaint();
        TextPaint paint = this.getPaint();
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setAlpha(paint.getAlpha());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(mStrokeWidth);
        String text = getText().toString();
        // The outline is centred across the full view width on the fill's baseline; for a width of
        // 200 and text measuring 120, it starts at x 40. Drawing it before super.onDraw lets the
        // fill cover the inner part of the stroke, leaving the black edge visible.
        canvas.drawText(text, (getWidth() - strokePaint.measureText(text)) / 2f, getBaseline(), strokePaint);
        super.onDraw(canvas);
    }

}
