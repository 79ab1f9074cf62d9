package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.XC_MethodHook;

/**
 * Marks the clipboard service as stopped after the hooked method
 */
class DisableZoomHook extends XC_MethodHook {
    final IgZoomHook module;

    DisableZoomHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        // This runs after the hooked method, so the flag is cleared only if that method returned
        // without throwing.
        IgZoomHook.setClipboardServiceStarted(false);
    }
}
