/*
 * Orders views by the screen y of their top edge, smallest first; ZoomTouchHook uses it to sort
 * image views top to bottom.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

import java.util.Comparator;

/**
 * Comparator class for comparing vertical position of views onscreen
 */
class ScreenYComparator implements Comparator {
    final ZoomTouchHook hook;

    ScreenYComparator(ZoomTouchHook hook) {
        this.hook = hook;
    }

    public int compareTopY(View v1, View v2) {
        int[] v1ScreenArray = new int[2];
        v1.getLocationOnScreen(v1ScreenArray);
        int[] v2ScreenArray = new int[2];
        v2.getLocationOnScreen(v2ScreenArray);

        // For example, tops of 300 and 120 give 180, so v1 sorts after v2.
        return v1ScreenArray[1] - v2ScreenArray[1];
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareTopY((View) object1, (View) object2);
    }
}
