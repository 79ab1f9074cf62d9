package com.Dorvadex.XposedModules.IgZoom;

/**
 * Whether the down and the up event of a synthetic tap were handled, both false at construction.
 */
class ZoomFlags {

    final IgZoomHook module;

    public boolean downHandled;
    public boolean upHandled;

    ZoomFlags(IgZoomHook module) {
        this.module = module;

        downHandled = false;
        upHandled = false;
    }
}
