/*
 * Forwards GestureImageView scale events to MainActivity, passing the zoomed flag together with
 * the image view's scale read at the moment of the callback.
 */
package com.Dorvadex.XposedModules.IgZoom;

import com.Dorvadex.XposedModules.IgZoom.GestureImageView.ScaleListener;

class ScaleChangeListener implements ScaleListener {
	final MainActivity activity;

	ScaleChangeListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onScaleChanged (final boolean isZoomed) {
		activity.onZoomStateChanged(isZoomed, activity.imageView.getScale());
	}
}
