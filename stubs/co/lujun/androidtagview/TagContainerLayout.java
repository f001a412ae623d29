// Stand-in for the TagContainerLayout library view, which no registry here serves: the post row holds one
// and shows no tags in it.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TagContainerLayout extends LinearLayout {

    /**
     * Ignores the library's tag styling attributes.
     */
    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
