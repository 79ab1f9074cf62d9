package com.Dorvadex.XposedModules.IgZoom;

import android.graphics.Bitmap;

/**
 * Callers must check for null before using the bitmap.
 */
interface BitmapCallback {
    /**
     * Called on the UI thread with the downloaded image, or null when it could not be had.
     */
    void onDownloadCompleted(Bitmap bitmap);
}
