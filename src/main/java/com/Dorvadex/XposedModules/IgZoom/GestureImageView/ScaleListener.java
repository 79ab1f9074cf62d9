package com.Dorvadex.XposedModules.IgZoom.GestureImageView;

/**
 * Not called for scale changes that stay within the zoomed range.
 */
public interface ScaleListener {

    /**
     * Called when the image goes from unzoomed to zoomed or back.
     */
    void onScaleChanged(boolean isZoomed);
}
