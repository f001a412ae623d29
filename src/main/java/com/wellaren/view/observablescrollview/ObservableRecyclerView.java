/*
 * scrollY is a running sum of every dy that onScrolled sees, starting at 0, so it is an offset
 * from where the list stood when it was created and not a measured position. A down event is
 * caught in onInterceptTouchEvent, which sees every down even when a row takes the touch. It marks
 * dragging and firstScroll and remembers scrollY. Each scroll step then reports the new scrollY to
 * the callbacks. An up or cancel that reaches onTouchEvent ends the drag and reports the direction
 * by comparing scrollY with the remembered value.
 */
package com.wellaren.view.observablescrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A RecyclerView that reports its drags and the scrolling they cause to ObservableScrollViewCallbacks. */
public class ObservableRecyclerView extends RecyclerView {

    private ObservableScrollViewCallbacks callbacks;
    private int scrollY;
    private int downScrollY;
    private boolean dragging;
    private boolean firstScroll;

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollY += dy;
        if (callbacks != null) {
            // dragging is false for scrolls after the finger lifts, such as a fling, so callbacks
            // can tell these apart from scrolls the finger drives.
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        // Cleared after each report, so only the first scroll after a down carries true, and
        // scrolls with no down before them carry false.
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            firstScroll = true;
            downScrollY = scrollY;
            if (callbacks != null) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // Example: a down at scrollY 300 and a lift at 600 give UP, a lift at 100 gives DOWN,
            // and a lift at 300 gives STOP.
            ScrollState state = scrollY > downScrollY ? ScrollState.UP
                    : scrollY < downScrollY ? ScrollState.DOWN : ScrollState.STOP;
            if (callbacks != null) {
                callbacks.onUpOrCancelMotionEvent(state);
            }
        }
        // The state is reported before the RecyclerView handles the lift itself, so a fling can
        // follow this callback.
        return super.onTouchEvent(e);
    }
}
