/*
 * Base for fragments that need the app's shared state. applicationContext is filled in onAttach
 * and stays null before it. getTopOffset turns the theme's action bar size into pixels and needs
 * an attached activity.
 */
package com.wellaren.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

import com.wellaren.context.ApplicationContext;

/** What the app's fragments share. */
public abstract class BaseFragment extends Fragment {

    protected ApplicationContext applicationContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the app's Application is not an
        // ApplicationContext.
        applicationContext = (ApplicationContext) context.getApplicationContext();
    }

    /** The height of the toolbar that lies over the fragment's top. */
    protected int getTopOffset() {
        TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true);
        // Example: a theme value of 56dp on a screen of density 2 gives 112 pixels.
        return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
    }
}
