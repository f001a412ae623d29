/*
 * Checks every scroll step. A step counts only when it moves towards the end (positive dy) and the
 * last adapter position is on screen. The listener keeps no memory, so onEndReached fires again on
 * each further step while the last row stays visible, and implementations must tolerate repeated
 * calls.
 */
package com.wellaren.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Calls onEndReached when a scroll towards the end shows the list's last row. */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Example: with 13 rows and last visible position 12, which is 13 - 1, a downward step
        // calls onEndReached; an upward step (dy < 0) never does.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            onEndReached();
        }
    }

    public abstract void onEndReached();
}
