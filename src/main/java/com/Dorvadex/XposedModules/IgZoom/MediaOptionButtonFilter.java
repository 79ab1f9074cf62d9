/*
 * Accepts only ImageViews whose resource name, as resolved by the module, is "media_option_button"
 * in any case.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

/**
 * View filter for ImageView class whose resource name is media_option_button
 */
class MediaOptionButtonFilter implements ViewFilter {
    final IgZoomHook module;

    MediaOptionButtonFilter(IgZoomHook module) {
        this.module = module;
    }

    @Override
    public boolean accepts(View v) {
        if(v instanceof ImageView) {
            String resourceName = module.getResourceName(v);
            // A null or empty name is rejected before the comparison, so views without a
            // resolvable name fail.
            if(!TextUtils.isEmpty(resourceName) && resourceName.equalsIgnoreCase("media_option_button")) {
                return true;
            }
        }

        return false;
    }
}
