// Stand-in for the NineGridImageView library view, which no registry here serves: up to nine square cells
// in rows of three, one for each item of setImagesData, made and filled by the adapter.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class NineGridImageView<T> extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX_CELLS = 9;

    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private int cellSize;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, no gap or size attribute is read; the gap is fixed at 4dp.
        gap = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * The library hides itself for a null or empty list; here null throws and an empty list only
     * clears.
     */
    public void setImagesData(List<T> items) {
        removeAllViews();
        for (int i = 0; i < Math.min(items.size(), MAX_CELLS); i++) {
            ImageView cell = adapter.generateImageView(getContext());
            addView(cell);
            adapter.onDisplayImage(getContext(), cell, items.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        cellSize = (width - gap * (COLUMNS - 1)) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = rows == 0 ? 0 : rows * cellSize + (rows - 1) * gap;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % COLUMNS) * (cellSize + gap);
            int top = (i / COLUMNS) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
