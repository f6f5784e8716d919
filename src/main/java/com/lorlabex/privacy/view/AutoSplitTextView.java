/*
 * Wraps text at any character by splitting it into lines itself. setText() records the caller's
 * text, and each layout splits that text to the current width and sets the result back, while the
 * splitting flag keeps the split text from replacing the original.
 */
package com.lorlabex.privacy.view;

import android.content.Context;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Breaks its lines at any character, not only between words, so that each line fills the width.
 */
public class AutoSplitTextView extends TextView {

    /**
     * The caller's text before splitting. The split works on its plain string, so spans in it are
     * not kept in what is shown.
     */
    private CharSequence mRawText;
    private boolean splitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!splitting) {
            // A null text is stored as "", so onLayout always has a string to split.
            mRawText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first measure the width is 0 and nothing is split.
        if (width <= 0 || mRawText == null) {
            return;
        }
        String split = split(mRawText.toString(), getPaint(), width);
        // Setting only changed text stops the cycle of layout, setText and a new layout from
        // repeating forever.
        if (!split.equals(getText().toString())) {
            splitting = true;
            setText(split);
            splitting = false;
        }
    }

    static String split(String text, TextPaint paint, int width) {
        StringBuilder out = new StringBuilder();
        // \r is dropped and the limit of -1 keeps empty paragraphs, so "a\n\nb" keeps its blank
        // line.
        for (String paragraph : text.replace("\r", "").split("\n", -1)) {
            if (out.length() > 0) {
                out.append('\n');
            }
            StringBuilder line = new StringBuilder();
            for (char c : paragraph.toCharArray()) {
                // A character goes onto a new line only when the current line is not empty. If the
                // width fits three characters, "abcdefg" becomes "abc\ndef\ng", and a character
                // wider than the width still gets its own line.
                if (line.length() > 0 && paint.measureText(line.toString() + c) > width) {
                    out.append(line).append('\n');
                    line.setLength(0);
                }
                line.append(c);
            }
            out.append(line);
        }
        return out.toString();
    }
}
