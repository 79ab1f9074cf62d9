package com.Dorvadex.XposedModules.IgZoom;

import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;

/**
 * Runs the original method unless the link flow runs, in which case the state is reset instead
 */
class ZoomToggleReplacement extends XC_MethodReplacement {
    final IgZoomHook module;

    ZoomToggleReplacement(IgZoomHook module) {
        this.module = module;
    }

    @Override
    protected Object replaceHookedMethod(MethodHookParam param) throws Throwable {
        if (!IgZoomHook.linkFlowStarted) {
            // The original method is called with null arguments, so this hook fits only methods
            // that take no parameters.
            XposedBridge.invokeOriginalMethod(param.method, param.thisObject, null);
        }
        else {
            // While the link flow runs the original method is not run and the module state is reset
            // instead.
            module.resetState();
        }

        return null;
    }
}
