// Stand-in for the NineGridImageView library (see NineGridImageView): makes and fills the grid's cells.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public abstract class NineGridImageViewAdapter<T> {

    /** Shows the item in its cell; a cell that is not filled keeps its grey placeholder. */
    protected void onDisplayImage(Context context, ImageView imageView, T item) {
    }

    /**
     * A plain grey-backed ImageView here; the library's cell is center-cropped.
     */
    protected ImageView generateImageView(Context context) {
        ImageView cell = new ImageView(context);
        cell.setBackgroundColor(Color.LTGRAY);
        return cell;
    }
}
