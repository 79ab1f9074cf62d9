package com.Dorvadex.XposedModules.IgZoom;

/**
 * Two state flags, both false at construction.
 */
class ZoomFlags {

    final IgZoomHook module;

    public boolean isActive;
    public boolean isPending;

    ZoomFlags(IgZoomHook module) {
        this.module = module;

        isActive = false;
        isPending = false;
    }
}
