/*
 * One pure function that picks black or white for text on a given background colour; the colour's
 * alpha plays no part.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorHelper {

    private ColorHelper() {
    }

    /** Black on a light colour, white on a dark one, judged by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        // The weights sum to 1, so brightness runs from 0 to 255.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // Example: a grey with all channels at 200 gives brightness 200 and returns BLACK; with
        // all channels at 50 it gives 50 and returns WHITE.
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
