package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.XC_MethodHook;

/**
 * Hook that resets the status flags after the hooked method
 */
class ResetFlagsHook extends XC_MethodHook {
    final IgZoomHook module;

    ResetFlagsHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        super.afterHookedMethod(param);

        // Both flags are cleared after the hooked method returns, so the next status check starts
        // again from a disabled state.
        IgZoomHook.statusChecked = false;
        IgZoomHook.resumeChecked = false;
    }
}
