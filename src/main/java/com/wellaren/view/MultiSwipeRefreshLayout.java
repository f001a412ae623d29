/*
 * Replaces the one check SwipeRefreshLayout makes before a pull may start a refresh,
 * canChildScrollUp. setSwipeableChildren looks the given ids up among this layout's own views, so
 * it must be called after the children exist; until it is called, the default check applies. A
 * pull gets through as soon as one shown swipeable child has nothing above it to scroll to. Both
 * the child's own scrolling and that of any view nested inside it count.
 */
package com.wellaren.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** A SwipeRefreshLayout whose pull refreshes only while no swipeable child, or list in one, can scroll up. */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // An id that is not found leaves a null entry, which canChildScrollUp skips.
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null) {
            return super.canChildScrollUp();
        }
        for (View child : swipeableChildren) {
            // Null and hidden children are skipped. If every listed child is skipped, or no ids
            // were given, the loop finishes and the method returns true, so pulls do not refresh.
            if (child != null && child.isShown() && !canScrollUp(child)) {
                return false;
            }
        }
        return true;
    }

    private static boolean canScrollUp(View view) {
        // A direction of -1 asks whether the view can scroll towards its top.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // The recursion walks the whole subtree, so a list scrolled away from its top anywhere
        // inside a container blocks the pull.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
