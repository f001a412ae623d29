/*
 * fullHeight keeps the tallest height the layout has ever had, and each size change compares the
 * new height against it. isKeyboardVisible only reports the last comparison, so it reads false
 * until the first size change.
 */
package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Tells whether the soft keyboard is out: the window shrinks for it by more than a quarter of its full height. */
public class KeyboardAwareRelativeLayout extends RelativeLayout {

    private int fullHeight;
    private boolean keyboardVisible;

    public KeyboardAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fullHeight only ever grows, so a taller size seen later raises the reference for every
        // comparison after it.
        fullHeight = Math.max(fullHeight, h);
        // The test is strictly more than a quarter, using integer division. From 800, a height of
        // 500 leaves 300 > 200 and counts as out; a height of 600 leaves exactly 200 and counts as
        // hidden.
        keyboardVisible = fullHeight - h > fullHeight / 4;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }
}
