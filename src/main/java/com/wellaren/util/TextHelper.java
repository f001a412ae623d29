/*
 * One static helper that turns text from the server into display text; a null input becomes an
 * empty string.
 */
package com.wellaren.util;

import android.text.Html;

import com.wellaren.context.ApplicationContext;

public final class TextHelper {

    private TextHelper() {
    }

    /** The text as it is shown: HTML entities and tags, as names come from the server, become plain text. */
    public static String getDisplayText(ApplicationContext applicationContext, String text) {
        // Example: " News &amp; Views " parses to " News & Views ", and trim then drops the outer
        // spaces.
        return text == null ? "" : Html.fromHtml(text).toString().trim();
    }
}
