/*
 * Passes a view exactly when it is an IgZoomButton or a subclass; null fails the instanceof test.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

/**
 * View filter that accepts IgZoomButton class
 */
class IgZoomButtonFilter implements ViewFilter {
    final IgZoomHook module;

    IgZoomButtonFilter(IgZoomHook module) {
        this.module = module;
    }

    @Override
    public boolean accepts(View v) {
        return v instanceof IgZoomButton;
    }
}
