package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.XC_MethodHook;

/**
 * Marks the clipboard service as started after the hooked method
 */
class EnableZoomHook extends XC_MethodHook {
    final IgZoomHook module;

    EnableZoomHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        // This runs after the hooked method, so the flag is set only if that method returned
        // without throwing.
        IgZoomHook.setClipboardServiceStarted(true);
    }
}
