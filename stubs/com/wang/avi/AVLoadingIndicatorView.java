// Stand-in for the AVLoadingIndicatorView library view, which no registry here serves: the rows hold one
// and never start it, so it draws nothing.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    /**
     * Indicator attributes are ignored, unlike in the library view.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
