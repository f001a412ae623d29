/*
 * Writes an exception and its stack trace to the error log under one fixed tag.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    public static void log(Exception ex) {
        // String.valueOf turns a null message into the text "null", so the log call always
        // receives a string.
        Log.e("Wellaren", String.valueOf(ex.getMessage()), ex);
    }
}
