/*
 * The three calls ObservableRecyclerView makes during a gesture: onDownMotionEvent at the down,
 * then onScrollChanged on each scroll step (with firstScroll true only on the first), then
 * onUpOrCancelMotionEvent at the lift.
 */
package com.wellaren.view.observablescrollview;

public interface ObservableScrollViewCallbacks {
    /** The content scrolled to scrollY; firstScroll for the first change of a drag. */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    /** The finger lifted, or the gesture was cancelled, after a drag that scrolled the given way. */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
