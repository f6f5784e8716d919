/*
 * Converts text containing line breaks into styled HTML text. Each newline becomes a <br> first,
 * because HTML parsing would otherwise collapse it. Null or empty input is returned unchanged.
 */
package com.lorlabex.compliance.util;

import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

public class StringUtil {

    public static CharSequence getHtml(String content) {
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("\n", "<br>");
            return HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT);
        }
        return content;
    }
}
