package com.Dorvadex.XposedModules.IgZoom;

import android.app.Dialog;

import de.robv.android.xposed.XC_MethodHook;

/**
 * Tracks dialogs by storing the hooked dialog in a static variable in IgZoomHook while the link flow runs
 */
class DialogTrackHook extends XC_MethodHook {
    final IgZoomHook module;

    DialogTrackHook(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        super.beforeHookedMethod(param);

        if(IgZoomHook.linkFlowStarted && param.thisObject != null) {
            if (param.thisObject instanceof Dialog) {
                // The stored dialog is later passed to the click listener in DialogClickHook, so
                // it has to be tracked before that hook fires.
                IgZoomHook.dialog = (Dialog) param.thisObject;
            }
        }
    }
}
