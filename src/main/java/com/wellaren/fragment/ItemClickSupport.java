/*
 * addTo registers an attach listener on the RecyclerView. Every row view, new or recycled, gets
 * the same click listener when it attaches, which replaces any click listener the row had set
 * itself. A tap reads the row's adapter position at click time and passes it to
 * onItemClickListener; nothing happens while that field is null. The click listener reads the
 * field through this instance, so the RecyclerView keeps the instance reachable.
 */
package com.wellaren.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Hands a tap on a RecyclerView's row to onItemClickListener with the row's adapter position. */
public final class ItemClickSupport {

    public OnItemClickListener onItemClickListener;

    private ItemClickSupport(final RecyclerView recyclerView) {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row
                    // being removed or not yet bound, and that value is passed on unchanged.
                    onItemClickListener.onItemClick(recyclerView.getChildAdapterPosition(v));
                }
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set again on every attach, so rows recycled from another position still carry
                // it.
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
